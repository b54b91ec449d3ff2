/*
 * Reports the product name and version as one fixed string.
 */
package com.ralvanix.rapidSpell.desktop;

public class Version {
	public static String getVersion(){
		return "RapidSpellDesktop 3.0.0";
	}
}
