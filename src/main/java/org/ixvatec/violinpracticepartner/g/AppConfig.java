/*
 * Supplies app-wide settings: a lazily created shared instance tied to the application context,
 * the app id with a built-in fallback when AppInfo has none, a pieces folder under the app's
 * private files directory, and an API base URL read from the default shared preferences.
 */
package org.ixvatec.violinpracticepartner.g;

import android.content.Context;
import android.preference.PreferenceManager;

import org.ixvatec.violinpracticepartner.AppInfo;
import org.ixvatec.violinpracticepartner.PracticePartnerApplication;

public class AppConfig {

    private static AppConfig instance;

    private Context context;

    public AppConfig(Context context) {
        this.context = context;
    }

    /**
     * Lazily created and not synchronized; it uses PracticePartnerApplication.appContext, which
     * must already be set when this is first called.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig(PracticePartnerApplication.appContext);
        }
        return instance;
    }

    public static String getAppId() {
        return AppInfo.appId != null ? AppInfo.appId : "org.ixvatec.cellopracticepartner";
    }

    public String getPiecesDir() {
        return context.getFilesDir() + "/pieces";
    }

    public String getApiBaseUrl() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("apiBaseUrl", "https://appapi.example");
    }
}
