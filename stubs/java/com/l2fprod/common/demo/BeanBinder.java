/** Stands in for l2fprod's demo BeanBinder: hands on to the served com.l2fprod.common.beans.BeanBinder. */
package com.l2fprod.common.demo;

import com.l2fprod.common.beans.DefaultBeanInfoResolver;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import java.beans.BeanInfo;

public class BeanBinder extends com.l2fprod.common.beans.BeanBinder {

	public BeanBinder(Object bean, PropertySheetPanel sheet, BeanInfo beanInfo) {
		super(register(bean, beanInfo), sheet);
	}

	private static Object register(Object bean, BeanInfo beanInfo) {
		DefaultBeanInfoResolver.addBeanInfo(bean.getClass(), beanInfo);
		return bean;
	}
}
