// Stand-in for Google Analytics' EasyTracker add-on TrackedActivity: a plain Activity (no page views are tracked).
package com.google.android.apps.analytics.easytracking;

import android.app.Activity;

public class TrackedActivity extends Activity {
}
