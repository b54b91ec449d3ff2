/*
 * Supplies JavaBeans introspection data for RapidSpellGUI: a plain bean descriptor, the
 * superclass's introspected BeanInfo as additional information, and an icon loaded from the
 * classpath root according to the requested icon kind.
 */
package com.ralvanix.rapidSpell.desktop;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;

import javax.swing.ImageIcon;

public class RapidSpellGUIBeanInfo extends SimpleBeanInfo {
	private final Class beanClass = RapidSpellGUI.class;

	public BeanInfo[] getAdditionalBeanInfo()
	{
		try
		{
			// Introspecting the superclass lets builder tools see inherited properties;
			// IntrospectionException is rethrown as an Error because this overridden method cannot
			// declare it.
			BeanInfo[] bi = { Introspector.getBeanInfo(beanClass.getSuperclass()) };
			return bi;
		} catch (IntrospectionException e) { throw new Error( e.toString() ); }
	}

	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		return bd;
	}

	public Image getIcon(int nIconKind)
	{
		Image img;
		// Any icon kind other than the four BeanInfo constants keeps this default resource name.
		String fileName = "/mono-icon-16.gif";
		if( nIconKind == BeanInfo.ICON_MONO_16x16) fileName = "/gui-mono-icon-16.gif";
		if( nIconKind == BeanInfo.ICON_MONO_32x32) fileName = "/gui-mono-icon-32.gif";
		if( nIconKind == BeanInfo.ICON_COLOR_16x16) fileName = "/gui-icon-16.gif";
		if( nIconKind == BeanInfo.ICON_COLOR_32x32) fileName = "/gui-icon-32.gif";
		img = new ImageIcon(RapidSpellGUIBeanInfo.class.getResource(fileName)).getImage();
		return img;
	}


}
