package com.neusoft.quickprint;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
