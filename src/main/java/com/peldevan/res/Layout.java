/*
 * Declares fixed int ids for named layout entries, all compile-time constants copied into callers.
 * The abs__ values fill 0x7f030000 to 0x7f03000a with no gap, while the gd_ ones sit apart at
 * 0x7f03005a to 0x7f03005d.
 */
package com.peldevan.res;

public final class Layout {
    public static final int abs__action_bar =
            0x7f030000;

    public static final int abs__action_bar_home =
            0x7f030001;

    public static final int abs__action_bar_tab_layout =
            0x7f030003;

    public static final int abs__action_menu_item_layout =
            0x7f030005;

    /**
     * Its value 0x7f030002 falls between abs__action_bar_home and abs__action_bar_tab_layout,
     * though it is declared after both.
     */
    public static final int abs__action_bar_inline =
            0x7f030002;

    public static final int abs__screen_action_bar =
            0x7f030007;

    public static final int abs__screen_action_bar_overlay =
            0x7f030008;

    public static final int abs__screen_simple =
            0x7f030009;

    public static final int abs__action_bar_title_item =
            0x7f030004;

    public static final int abs__action_menu_layout =
            0x7f030006;

    public static final int abs__simple_spinner_item =
            0x7f03000a;

    public static final int gd_quick_action_bar =
            0x7f03005a;

    public static final int gd_quick_action_bar_item =
            0x7f03005b;

    public static final int gd_quick_action_grid =
            0x7f03005c;

    public static final int gd_quick_action_grid_item =
            0x7f03005d;
}
