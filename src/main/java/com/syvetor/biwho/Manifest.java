/*
 * Holds the custom C2D_MESSAGE permission name as a compile-time string constant for code to
 * reference.
 */
package com.syvetor.biwho;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "com.syvetor.biwho.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
