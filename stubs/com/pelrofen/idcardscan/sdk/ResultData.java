/*
 * Stand-in for the ID card SDK's scan result (com.pelrofen.idcardscan.sdk.ResultData): the card's
 * fields and image paths, with the getters that IDCardScanner calls.
 */
package com.pelrofen.idcardscan.sdk;

import java.io.Serializable;

public class ResultData implements Serializable {
    private final boolean front;
    private final String name;
    private final String sex;
    private final String national;
    private final String birthday;
    private final String address;
    private final String id;
    private final String issueauthority;
    private final String validity;
    private final String oriImagePath;
    private final int angel;
    private final String trimImagePath;
    private final String avatarPath;

    public ResultData(boolean front, String name, String sex, String national, String birthday,
                      String address, String id, String issueauthority, String validity,
                      String oriImagePath, int angel, String trimImagePath, String avatarPath) {
        this.front = front;
        this.name = name;
        this.sex = sex;
        this.national = national;
        this.birthday = birthday;
        this.address = address;
        this.id = id;
        this.issueauthority = issueauthority;
        this.validity = validity;
        this.oriImagePath = oriImagePath;
        this.angel = angel;
        this.trimImagePath = trimImagePath;
        this.avatarPath = avatarPath;
    }

    public boolean isFront() {
        return front;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getNational() {
        return national;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAddress() {
        return address;
    }

    public String getId() {
        return id;
    }

    public String getIssueauthority() {
        return issueauthority;
    }

    public String getValidity() {
        return validity;
    }

    public String getOriImagePath() {
        return oriImagePath;
    }

    public int getAngel() {
        return angel;
    }

    public String getTrimImagePath() {
        return trimImagePath;
    }

    public String getAvatarPath() {
        return avatarPath;
    }
}
