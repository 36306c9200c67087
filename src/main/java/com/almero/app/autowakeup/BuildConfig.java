package com.almero.app.autowakeup;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
