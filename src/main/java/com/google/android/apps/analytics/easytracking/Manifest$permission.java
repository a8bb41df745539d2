/*
 * Holds one permission name string, for cloud-to-device messages, as a constant.
 */
package com.google.android.apps.analytics.easytracking;

public final class Manifest$permission {
    public static final String C2D_MESSAGE = "uk.co.senab.blueNotify.permission.C2D_MESSAGE";
}
