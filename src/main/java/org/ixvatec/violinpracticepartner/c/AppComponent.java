/*
 * Lazily creates one shared instance that owns a single EntitlementChecker, so every caller gets
 * the same checker.
 */
package org.ixvatec.violinpracticepartner.c;

import org.ixvatec.violinpracticepartner.e.EntitlementChecker;

/**
 * Hands out the objects that are shared across the app.
 */
public class AppComponent {

    private static AppComponent instance;

    private EntitlementChecker entitlementChecker = new EntitlementChecker();

    /**
     * AppTest clears the field named instance by reflection after each test, so the field must
     * keep that name.
     */
    public static AppComponent getInstance() {
        if (instance == null) {
            instance = new AppComponent();
        }
        return instance;
    }

    public EntitlementChecker getEntitlementChecker() {
        return entitlementChecker;
    }
}
