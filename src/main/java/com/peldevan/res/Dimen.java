/*
 * Declares fixed int ids for named size entries, split by the abs__ and gd_ name prefixes. Each is
 * a compile-time constant that Java copies into any class reading it, so changing a value means
 * recompiling every user.
 */
package com.peldevan.res;

public final class Dimen {
	public static final int abs__action_bar_default_height =
			0x7f080003;

	public static final int abs__action_bar_title_text_size =
			0x7f080004;

	public static final int abs__action_bar_subtitle_text_size =
			0x7f080005;

	public static final int abs__action_bar_subtitle_top_margin =
			0x7f080006;

	public static final int abs__action_bar_subtitle_bottom_margin =
			0x7f080007;

	public static final int gd_item_view_height =
			0x7f080014;

	public static final int gd_item_view_half_height =
			0x7f080015;

	/**
	 * Declaration order is not value order: this constant is 0x7f080012, below the two
	 * gd_item_view ones above it. No two constants in this class share a value.
	 */
	public static final int gd_separator_item_view_height =
			0x7f080012;

	public static final int gd_separator_item_view_padding_left =
			0x7f080013;

	public static final int gd_item_view_padding_left =
			0x7f080016;

	public static final int gd_drawable_width =
			0x7f080017;

	public static final int gd_drawable_height =
			0x7f080018;

	public static final int gd_drawable_margin =
			0x7f080019;

	public static final int gd_progress_bar_width =
			0x7f08001a;

	public static final int gd_progress_bar_height =
			0x7f08001b;

	public static final int gd_progress_bar_margin =
			0x7f08001c;

	public static final int gd_action_bar_height =
			0x7f08001d;

	public static final int gd_arrow_offset =
			0x7f08001e;
}
