package com.pelrofen.businesscertificatesdk;

import java.io.Serializable;

public class CardInfo implements Serializable {
	/*名称*/
	private String name;
	/*经营者*/
	private String owner;
	/*组织形式*/
	private String form;
	/*有限期限*/
	private String period;
	/*地址*/
	private String address;
	/*经营范围*/
	private String scope;
	/*注册号*/
	private String num;
	/*社会统一信用码*/
	private String credit_code;
	/*注册资本*/
	private String reg_capital;
	/*实收资本*/
	private String paid_capital;
	/*成立日期*/
	private String start_time;
	/*起始日期*/
	private String period_start;
	/*截止日期*/
	private String period_end;
	/*核准日期*/
	private String approval_time;
	/*发证机关*/
	private String reg_authority;
	/*机构代码(信用代码)*/
	private String org_num;
	/*负责人*/
	private String duty;
	/*纳税人识别号*/
	private String taxpayer_num;
	/*国税登记号*/
	private String irs_num;
	/*地税登记号*/
	private String rent_tax_num;
	/*税务机关*/
	private String tax_num;
	/*有效期*/
	private String validity;
	/*机构代码证*/
	private String doc_num;
	/*发证机关(国)*/
	private String issued_org;
	/*类型*/
	private String type;
	/*注册号(老)*/
	private String reg_num;
	/*状态*/
	private String status;

	final void setType(String str) {
		type = str;
	}

	final void setName(String str) {
		name = str;
	}

	final void setOwner(String str) {
		owner = str;
	}

	final void setForm(String str) {
		form = str;
	}

	final void setAddress(String str) {
		address = str;
	}

	final void setScope(String str) {
		scope = str;
	}

	final void setRegNum(String str) {
		reg_num = str;
	}

	/**
	 * Get address
	 * 
	 * @return address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Get approval date
	 * 
	 * @return approval date
	 */
	public String getApprovalDate() {
		return approval_time;
	}

	/**
	 * Get credit code
	 * 
	 * @return credit code
	 */
	public String getCreditCode() {
		return credit_code;
	}

	/**
	 * Get document id
	 * 
	 * @return document id
	 */
	public String getDocNum() {
		return doc_num;
	}

	/**
	 * Get duty
	 * 
	 * @return duty
	 */
	public String getDuty() {
		return duty;
	}

	/**
	 * Get organization form
	 * 
	 * @return organization form
	 */
	public String getForm() {
		return form;
	}

	/**
	 * Get state tax registration number
	 * 
	 * @return state tax registration number
	 */
	public String getIRSNum() {
		return irs_num;
	}

	/**
	 * Get organization that issued the document
	 * 
	 * @return organization that issued the document
	 */
	public String getIssuedOrg() {
		return issued_org;
	}

	public String getName() {
		return name;
	}

	/**
	 * Get number
	 * 
	 * @return number
	 */
	public String getNum() {
		return num;
	}

	/**
	 * Get organization identifier code
	 * 
	 * @return organization identifier code
	 */
	public String getOrgNum() {
		return org_num;
	}

	/**
	 * Get owner
	 * 
	 * @return owner / legal person / principal
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * Get paid in capital
	 * 
	 * @return paid in capital
	 */
	public String getPaidCapital() {
		return paid_capital;
	}

	/**
	 * Get period
	 * 
	 * @return period
	 */
	public String getPeriod() {
		return period;
	}

	/**
	 * Get period end
	 * 
	 * @return period end
	 */
	public String getPeriodEnd() {
		return period_end;
	}

	/**
	 * 
	 * Get period start
	 * 
	 * @return period start
	 */
	public String getPeriodStart() {
		return period_start;
	}

	/**
	 * 
	 * Get registration authority
	 * 
	 * @return registration authority
	 */
	public String getRegAuthority() {
		return reg_authority;
	}

	/**
	 * 
	 * Get registered capital
	 * 
	 * @return registered capital
	 */
	public String getRegCapital() {
		return reg_capital;
	}

	/**
	 * 
	 * Get registration number
	 * 
	 * @return registration number
	 */
	public String getRegNum() {
		return reg_num;
	}

	/**
	 * 
	 * Get rent tax number
	 * 
	 * @return rent tax number
	 */
	public String getRentNum() {
		return rent_tax_num;
	}


	/**
	 * 
	 * Get scope of business
	 * 
	 * @return scope of business
	 */
	public String getScope() {
		return scope;
	}

	/**
	 * 
	 * Get start time
	 * 
	 * @return start time
	 */
	public String getStartTime() {
		return start_time;
	}

	/**
	 * 
	 * Get current state
	 * 
	 * @return current state
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * 
	 * Get tax number
	 * 
	 * @return tax number
	 */
	public String getTaxNum() {
		return tax_num;
	}

	/**
	 * 
	 * Get taxpayer identification number
	 * 
	 * @return taxpayer identification number
	 */
	public String getTaxpayerNum() {
		return taxpayer_num;
	}


	/**
	 * 
	 * Get type
	 * 
	 * @return type
	 */
	public String getType() {
		return type;
	}

	/**
	 * 
	 * Get validity
	 * 
	 * @return validity
	 */
	public String getValidity() {
		return validity;
	}

	final void setNum(String str) {
		num = str;
	}

	final void setRegCapital(String str) {
		reg_capital = str;
	}

	final void setPaidCapital(String str) {
		paid_capital = str;
	}

	final void setOrgNum(String str) {
		org_num = str;
	}

	final void setTaxNum(String str) {
		tax_num = str;
	}

	final void setPeriodStart(String str) {
		period_start = str;
	}

	final void setPeriodEnd(String str) {
		period_end = str;
	}

	final void setRegAuthority(String str) {
		reg_authority = str;
	}

	final void setApprovalTime(String str) {
		approval_time = str;
	}

	final void setStartTime(String str) {
		start_time = str;
	}

	final void setStatus(String str) {
		status = str;
	}

	final void setDuty(String str) {
		duty = str;
	}

	public void setPeriod(String str) {
		period = str;
	}

	final void setTaxpayerNum(String str) {
		taxpayer_num = str;
	}

	final void setIrsNum(String str) {
		irs_num = str;
	}

	final void setRentTaxNum(String str) {
		rent_tax_num = str;
	}

	final void setDocNum(String str) {
		doc_num = str;
	}

	final void setValidity(String str) {
		validity = str;
	}

	final void setIssuedOrg(String str) {
		issued_org = str;
	}

	final void setCreditCode(String str) {
		credit_code = str;
	}
}
