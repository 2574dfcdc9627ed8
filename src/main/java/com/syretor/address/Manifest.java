/*
 * Declares this app's own C2D_MESSAGE permission name as a string constant.
 */
package com.syretor.address;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.syretor.address.permission.C2D_MESSAGE";
    }
}
