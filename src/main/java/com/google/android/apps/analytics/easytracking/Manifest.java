/*
 * Declares an empty final class that has no members or behavior.
 */
package com.google.android.apps.analytics.easytracking;

public final class Manifest {
}
