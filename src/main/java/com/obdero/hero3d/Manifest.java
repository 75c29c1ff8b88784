/*
 * Holds one permission name as a nested static string constant.
 */
package com.obdero.hero3d;

public final class Manifest {

	public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.mngo.knights.permission.C2D_MESSAGE";
    }
	
}
