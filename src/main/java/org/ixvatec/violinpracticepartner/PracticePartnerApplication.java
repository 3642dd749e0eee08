/*
 * On startup stores two static fields and then creates the purchase manager, in that order,
 * because the manager's first query loads the catalogue through these fields.
 */
package org.ixvatec.violinpracticepartner;

import android.app.Application;
import android.content.Context;

import org.ixvatec.violinpracticepartner.h.InAppPurchaseManager;

/**
 * Holds the application context for the singletons and starts the first purchase query.
 */
public class PracticePartnerApplication extends Application {

    /**
     * Null until onCreate runs; CatalogTest replaces it to feed the catalogue loader other
     * resources.
     */
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        AppInfo.appId = getPackageName();
        // Comes last so that appContext, which the catalogue loader reads its resources through,
        // is already set when this first query loads the catalogue.
        InAppPurchaseManager.getInstance();
    }
}
