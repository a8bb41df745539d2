package com.viewpagerindicator;

/**
 * Stand-in for ViewPagerIndicator 2.2's TitleProvider: a pager adapter that names its pages for a
 * TitlePageIndicator.
 */
public interface TitleProvider {

	String getTitle(int position);
}
