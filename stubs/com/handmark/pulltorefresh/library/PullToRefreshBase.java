package com.handmark.pulltorefresh.library;

/**
 * Stand-in for Android-PullToRefresh 1.x's PullToRefreshBase: here only its Mode, the direction a list refreshes
 * in (the app's own PullToRefreshListView does the pulling).
 */
public abstract class PullToRefreshBase {

	public enum Mode {
		PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH
	}
}
