package com.valdedex.effects_sdk;

import android.support.v4.app.Fragment;

/** Used to communicate from Fragment to parent activity
 * 
 */
interface FragmentListener {
		/**
		 * Asks the parent activity to add the fragment. The meaning of extras is left to the
		 * implementer.
		 */
		public void addFragment(Fragment fragment, Object extras);
}
