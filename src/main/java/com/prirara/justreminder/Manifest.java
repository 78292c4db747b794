/*
 * Holds this app's own permission name as a string constant that other code can reference.
 */
package com.prirara.justreminder;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.prirara.justreminder.permission.C2D_MESSAGE";
    }
}
