package com.almero.app.c2dm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
