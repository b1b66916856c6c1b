package com.almero.app.c2dm;

public final class Manifest {
    public static final class permission {
        /**
         * Permission string under this application's own package name.
         */
        public static final String C2D_MESSAGE="com.almero.app.c2dm.permission.C2D_MESSAGE";
    }
}
