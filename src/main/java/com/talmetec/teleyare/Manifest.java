/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.talmetec.teleyare;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "ir.kanoon.app.social.permission.C2D_MESSAGE";
    }
}
