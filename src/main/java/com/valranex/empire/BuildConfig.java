package com.valranex.empire;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
