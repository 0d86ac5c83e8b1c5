/*
 * Builds objects and calls static methods by reflection with access checks switched off, turning
 * every failure into a PDFException with code 8. createInstance needs a declared (long, boolean)
 * constructor. A static method returning null is reported the same way as a failed call.
 */
package com.zaltero.sdk.pdf.signature;

import com.zaltero.sdk.common.PDFException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

class ReflectiveInvoker {

	protected static Object createInstance(Class<?> clazz, long nativePtr,boolean autoCloseable) throws PDFException
	{
		if(clazz == null) throw new PDFException(8);
		Object object = null;
		Constructor<?> constructor = null;
		try {
			Class<?>[] params = new Class<?>[]{long.class, boolean.class};
			constructor = clazz.getDeclaredConstructor(params);
			constructor.setAccessible(true);
			object = constructor.newInstance(nativePtr,autoCloseable);
			constructor.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(object == null) throw new PDFException(8);
		return object;
	}
	
	/**
	 * The lookup uses the argument's exact runtime class, so a method declared with a supertype or
	 * primitive parameter is not found.
	 */
	protected static Object invokeStatic(Class<?> clazz, String methodName, Object param) throws PDFException{
		if(clazz == null) throw new PDFException(8);
		Object result = null;
		Method method = null;
		// A null param throws here, outside the try, rather than becoming a PDFException.
		Class<?>[] params = new Class<?>[]{param.getClass()};
		try {
			method = clazz.getDeclaredMethod(methodName, params);
			method.setAccessible(true);
			result = method.invoke(null, param);
			method.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(result == null) throw new PDFException(8);
		return result;
	}
}
