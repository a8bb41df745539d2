package com.cysario.oms;

import android.content.SharedPreferences;
import android.os.Build;

/**
 * Saves preference changes, in the background where the platform can.
 */
final class EditorCommitter {

	static void commit(SharedPreferences.Editor editor) {
		// apply() exists from API level 9; earlier releases only have the blocking commit().
		if (Build.VERSION.SDK_INT >= 9) {
			editor.apply();
		} else {
			editor.commit();
		}
	}
}
