/*
 * Returns the product name and build number as one fixed string.
 */
package com.ralvanix.rapidSpell.desktop.fx;

public class Version {

  public static String getVersion() {
    return "RapidSpellDesktop 3.0.1.140527";
  }

}
