/*
 * Application subclass whose onCreate only calls the base implementation.
 */
package com.elravo.yukongolddemo;

import android.app.Application;

public class YukonGoldApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
