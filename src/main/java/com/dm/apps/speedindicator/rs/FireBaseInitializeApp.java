/*
 * Application class that keeps a static reference to itself and initializes FastSave at start.
 * Both static methods depend on onCreate having run first, because app and FastSave are set up
 * there.
 */
package com.dm.apps.speedindicator.rs;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

public class FireBaseInitializeApp extends Application {

    private static FireBaseInitializeApp app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        FastSave.init(getApplicationContext());
    }

    // True when the Play Store installed this app
    public static boolean IsGooglePlayUser() {
        String installer = app.getPackageManager().getInstallerPackageName(app.getPackageName());
        return "com.android.vending".equals(installer);
    }

    /**
     * Reads the REMOVE_ADS flag from FastSave and gives false when nothing was stored.
     */
    public static boolean IsAdPurchased() {
        return FastSave.getInstance().getBoolean("REMOVE_ADS", false);
    }
}
