/*
 * Holds permission name strings as constants under the nested permission class.
 */
package com.ixtevan.ucbconnect;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ixtevan.ucbconnect.permission.C2D_MESSAGE";
        public static final String PushHandlerActivity="com.ixtevan.ucbconnect.permission.PushHandlerActivity";
	}
}
