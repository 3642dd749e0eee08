/*
 * Holds the app's package name in a static field, so code without a Context can read it.
 */
package org.ixvatec.violinpracticepartner;

/**
 * Set by PracticePartnerApplication.onCreate to the package name.
 */
public class AppInfo {

    public static String appId;
}
