/*
 * Feature switches for offline mode and trial, both hard-wired to off.
 */
package org.ixvatec.violinpracticepartner.g;

public class FeatureFlags {

    public static boolean isOfflineEnabled() {
        return false;
    }

    public static boolean isTrialEnabled() {
        return false;
    }
}
