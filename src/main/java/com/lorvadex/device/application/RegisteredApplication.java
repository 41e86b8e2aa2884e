/*
 * Stores the application instance and context statically in onCreate, so getRegistrationId can
 * reach ApplicationRegistrar without a caller's context; onCreate must have run first.
 */
package com.lorvadex.device.application;

import android.app.Application;
import android.content.Context;

public class RegisteredApplication extends Application {

    protected static Context _context;
    protected static RegisteredApplication _instance;

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;
        _context = getApplicationContext();
    }

    public static String getRegistrationId() {
        return ApplicationRegistrar.getRegistrationId(_context);
    }
}
