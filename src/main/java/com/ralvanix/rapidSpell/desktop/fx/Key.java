/*
 * Sets ver to evaluation when a given classpath resource exists, and leaves it as full otherwise.
 */
package com.ralvanix.rapidSpell.desktop.fx;

import java.net.URLConnection;

class Key {
    public static String ver = "full";

    public static void init() {
        try {
            // A missing resource makes getResource return null, so this call throws and ver stays
            // full.
            URLConnection connection = Key.class.getResource("/META-INF/MANIFEST-FX-Eval.MF").openConnection();

            if (connection != null) {
                ver = "evaluation";

            }
        }
        catch (Exception f) {
        }
    }
}
