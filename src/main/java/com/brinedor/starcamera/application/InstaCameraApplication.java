package com.brinedor.starcamera.application;

import android.app.Application;
import android.content.Context;

/**
 * The application. Its context is kept in a static field so helpers without a Context of their
 * own (preferences, storage, toasts) can reach it.
 */
public class InstaCameraApplication extends Application {
    public static Context appContext;
    private static InstaCameraApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
    }

    public static InstaCameraApplication getInstance() {
        return instance;
    }
}
