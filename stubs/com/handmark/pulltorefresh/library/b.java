package com.handmark.pulltorefresh.library;

/**
 * Stand-in for Android-PullToRefresh 1.x's OnLastItemVisibleListener (obfuscated name kept): told when a list
 * has scrolled to its last item, so that the next page can be loaded.
 */
public interface b {

	void a();
}
