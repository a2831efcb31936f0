/*
 * Declares this package's C2D_MESSAGE permission name as a string constant.
 */
package com.ea.monopolymillionaire_row;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.ea.monopolymillionaire_row.permission.C2D_MESSAGE";
    }
}
