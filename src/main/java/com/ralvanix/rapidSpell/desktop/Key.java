package com.ralvanix.rapidSpell.desktop;

import java.net.URLConnection;

/**
 * Holds the edition name; it stays "full" unless init finds the evaluation manifest.
 */
class Key
{
	public static String ver = "full";

	// Switches to the evaluation version when the evaluation manifest is present
	public static void init()
	{
		try {
			// A missing resource makes getResource return null and openConnection throw; the empty
			// catch then leaves the version as "full".
			URLConnection ufc = Key.class.getResource("/META-INF/MANIFEST-Desktop-Eval.MF").openConnection();
			if( ufc != null)
				ver = "evaluation";
		} catch (Exception e) { }
	}
}
