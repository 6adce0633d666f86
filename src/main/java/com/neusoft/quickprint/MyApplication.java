/*
 * Keeps the running Application in a static field set in onCreate, so code without a Context can
 * reach it; getInstance returns null until onCreate has run.
 */
package com.neusoft.quickprint;

import android.app.Application;

/**
 * The application object. Settings, device tables and print jobs reach the running context through
 * getInstance().
 */
public class MyApplication extends Application {
    private static MyApplication instance = null;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
