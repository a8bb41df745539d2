/*
 * Declares fixed int ids for individual view and mode entries under the abs__, gd_, gdi_ and
 * unprefixed names. Each is a compile-time constant copied into callers. No two share a value, so
 * equality alone tells any one apart from the rest.
 */
package com.peldevan.res;

public final class Id {
	/**
	 * Layout also declares a constant named abs__action_bar, with the different value 0x7f030000,
	 * so references must be qualified by class to get this one.
	 */
	public static final int abs__action_bar =
			0x7f07003d;

	public static final int abs__action_bar_container =
			0x7f07003c;

	public static final int abs__action_bar_title =
			0x7f070038;

	public static final int abs__action_bar_subtitle =
			0x7f070039;

	public static final int abs__imageButton =
			0x7f07003a;

	public static final int abs__textButton =
			0x7f07003b;

	public static final int abs__actions =
			0x7f07002d;

	public static final int abs__iprogress =
			0x7f07002e;

	public static final int abs__custom =
			0x7f070030;

	public static final int abs__nav_list =
			0x7f07002f;

	public static final int abs__nav_tabs =
			0x7f070031;

	public static final int abs__home_wrapper =
			0x7f07002c;

	public static final int abs__home =
			0x7f070033;

	public static final int abs__nav_tabs_layout =
			0x7f070034;

	public static final int abs__tab_icon =
			0x7f070035;

	public static final int abs__tab_custom =
			0x7f070037;

	public static final int abs__tab =
			0x7f070036;

	public static final int abs__up =
			0x7f070032;

	public static final int abs__content =
			0x7f07003e;

	public static final int abs__action_menu_presenter =
			0x7f070010;

	/**
	 * normal through showCustom take the eight consecutive values 0x7f070008 to 0x7f07000f,
	 * directly after wrap_content at 0x7f070007. Callers should still compare against each name
	 * rather than rely on that run.
	 */
	public static final int normal =
			0x7f070008;

	public static final int listMode =
			0x7f070009;

	public static final int tabMode =
			0x7f07000a;

	public static final int useLogo =
			0x7f07000b;

	public static final int showHome =
			0x7f07000c;

	public static final int homeAsUp =
			0x7f07000d;

	public static final int showTitle =
			0x7f07000e;

	public static final int showCustom =
			0x7f07000f;

	public static final int wrap_content =
			0x7f070007;

	public static final int gdi_header =
			0x7f0700fb;

	public static final int gdi_arrow_up =
			0x7f0700fc;

	public static final int gdi_scroll =
			0x7f0700fd;

	public static final int gdi_rack =
			0x7f0700fe;

	/**
	 * gdi_footer is 0x7f070100 while gdi_quick_action_items is 0x7f0700ff, so the gdi_ values do
	 * not rise in declaration order.
	 */
	public static final int gdi_footer =
			0x7f070100;

	public static final int gdi_quick_action_items =
			0x7f0700ff;

	public static final int gdi_arrow_down =
			0x7f070101;

	public static final int gdi_grid =
			0x7f070102;

	public static final int gd_segmented_bar =
			0x7f07001c;

	public static final int gd_segmented_content_view =
			0x7f07001d;

	public static final int gd_action_bar_host =
			0x7f07001f;

	public static final int gd_action_bar =
			0x7f07001e;

	public static final int gd_action_bar_content_view =
			0x7f070020;

	public static final int dashboard =
			0x7f070016;

	public static final int empty =
			0x7f070017;

	public static final int ldpi =
			0x7f070018;

	public static final int mdpi =
			0x7f070019;

	public static final int hdpi =
			0x7f07001a;

	public static final int xhdpi =
			0x7f07001b;
}
