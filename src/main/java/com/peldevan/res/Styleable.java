/*
 * Pairs attribute arrays with index constants. Each int[] field lists attribute ids in a fixed
 * order, and each Name_attr constant is a position within the array Name, so looking up an
 * attribute means reading the slot its index gives. The arrays are filled once by the static
 * initializer, which runs before any outside code can read them. The index constants are
 * compile-time values copied into callers, while the arrays are shared objects.
 */
package com.peldevan.res;

public final class Styleable {
    /**
     * Has five slots. The index constants below cover 0 to 4, with title at 2 and type at 3, even
     * though homeDrawable, at 4, is declared before them.
     */
    public static final int[] ActionBar;

    public static final int ActionBar_dividerDrawable =
            0x0;

    public static final int ActionBar_dividerWidth =
            0x1;

    public static final int ActionBar_homeDrawable =
            0x4;

    public static final int ActionBar_title =
            0x2;

    public static final int ActionBar_type =
            0x3;

    /**
     * Declaration order is not index order here: url is 1 and inDensity is 2, so a lookup through
     * AsyncImageView_inDensity reads the third slot.
     */
    public static final int[] AsyncImageView;

    public static final int AsyncImageView_defaultSrc =
            0x0;

    public static final int AsyncImageView_inDensity =
            0x2;

    public static final int AsyncImageView_url =
            0x1;

    /**
     * Built as an empty array with no index constants, so it names no attributes and no index into
     * it is valid. LongTextItem and SeparatorItem are the same.
     */
    public static final int[] DescriptionItem;

    public static final int[] DrawableItem;

    public static final int DrawableItem_drawable =
            0x0;

    public static final int[] Item;

    public static final int Item_enabled =
            0x0;

    public static final int[] LongTextItem;

    public static final int[] ProgressItem;

    public static final int ProgressItem_isInProgress =
            0x0;

    /**
     * Holds the same two values as the first two slots of ActionBar. So
     * SegmentedBar_dividerDrawable and ActionBar_dividerDrawable, both 0, resolve to the same
     * attribute id.
     */
    public static final int[] SegmentedBar;

    public static final int SegmentedBar_dividerDrawable =
            0x0;

    public static final int SegmentedBar_dividerWidth =
            0x1;

    public static final int[] SegmentedHost;

    public static final int SegmentedHost_segmentedBar =
            0x0;

    public static final int SegmentedHost_segmentedContentView =
            0x1;

    public static final int[] SeparatorItem;

    /**
     * Has 41 slots, 0 to 40, and the 41 SherlockTheme_ index constants below cover each slot
     * exactly once. The highest, abItemPadding at 0x28, is 40, the last slot.
     */
    public static final int[] SherlockTheme;

    public static final int SherlockTheme_abBackground =
            0x20;

    public static final int SherlockTheme_abBackgroundStacked =
            0x21;

    public static final int SherlockTheme_abCustomNavigationLayout =
            0x22;

    public static final int SherlockTheme_abDisplayOptions =
            0x18;

    public static final int SherlockTheme_abDivider =
            0x1f;

    /**
     * Worked example: abHeight is 0x23, which is 35, so it selects the value stored in
     * sherlockThemeAttrs[35] below.
     */
    public static final int SherlockTheme_abHeight =
            0x23;

    public static final int SherlockTheme_abHomeLayout =
            0x24;

    public static final int SherlockTheme_abIcon =
            0x1d;

    public static final int SherlockTheme_abIndeterminateProgressStyle =
            0x26;

    public static final int SherlockTheme_abItemPadding =
            0x28;

    public static final int SherlockTheme_abLogo =
            0x1e;

    public static final int SherlockTheme_abNavigationMode =
            0x17;

    public static final int SherlockTheme_abProgressBarPadding =
            0x27;

    public static final int SherlockTheme_abProgressBarStyle =
            0x25;

    public static final int SherlockTheme_abSubtitle =
            0x1a;

    public static final int SherlockTheme_abSubtitleTextStyle =
            0x1c;

    public static final int SherlockTheme_abTitle =
            0x19;

    public static final int SherlockTheme_abTitleTextStyle =
            0x1b;

    public static final int SherlockTheme_actionBarSize =
            0x7;

    public static final int SherlockTheme_actionBarTabBarStyle =
            0x3;

    public static final int SherlockTheme_actionBarTabStyle =
            0x2;

    public static final int SherlockTheme_actionBarTabTextStyle =
            0x4;

    public static final int SherlockTheme_actionButtonStyle =
            0x1;

    public static final int SherlockTheme_actionDropDownStyle =
            0x0;

    public static final int SherlockTheme_actionHomeButtonStyle =
            0x6;

    public static final int SherlockTheme_actionMenuTextAppearance =
            0x8;

    public static final int SherlockTheme_actionMenuTextColor =
            0x9;

    public static final int SherlockTheme_actionModeBackground =
            0xb;

    public static final int SherlockTheme_actionModeCloseButtonStyle =
            0xa;

    public static final int SherlockTheme_actionModeCloseDrawable =
            0xc;

    public static final int SherlockTheme_actionOverflowButtonStyle =
            0x5;

    public static final int SherlockTheme_actionSpinnerItemStyle =
            0x12;

    public static final int SherlockTheme_dropDownListViewStyle =
            0xf;

    public static final int SherlockTheme_dropdownListPreferredItemHeight =
            0x11;

    public static final int SherlockTheme_homeAsUpIndicator =
            0xd;

    public static final int SherlockTheme_popupMenuStyle =
            0x10;

    public static final int SherlockTheme_selectableItemBackground =
            0xe;

    public static final int SherlockTheme_windowActionBar =
            0x14;

    public static final int SherlockTheme_windowActionBarOverlay =
            0x15;

    public static final int SherlockTheme_windowActionModeOverlay =
            0x16;

    public static final int SherlockTheme_windowNoTitle =
            0x13;

    public static final int[] SubtextItem;

    public static final int SubtextItem_subtext =
            0x0;

    public static final int[] SubtitleItem;

    public static final int SubtitleItem_subtitle =
            0x0;

    public static final int[] TextItem;

    public static final int TextItem_text =
            0x0;

    public static final int[] ThumbnailItem;

    public static final int ThumbnailItem_thumbnail =
            0x0;

    static {
        // Each final array field must be assigned exactly once in this block, or the class does
        // not compile. SherlockTheme is filled slot by slot in a local array and assigned only
        // afterwards, so the field goes straight from unset to complete.
        int[] sherlockThemeAttrs = new int[41];
        // Slots 0 to 40 hold consecutive integers rising by one, so slot i holds the slot-0 value
        // plus i.
        sherlockThemeAttrs[0] = 2130771976;
        sherlockThemeAttrs[1] = 2130771977;
        sherlockThemeAttrs[2] = 2130771978;
        sherlockThemeAttrs[3] = 2130771979;
        sherlockThemeAttrs[4] = 2130771980;
        sherlockThemeAttrs[5] = 2130771981;
        sherlockThemeAttrs[6] = 2130771982;
        sherlockThemeAttrs[7] = 2130771983;
        sherlockThemeAttrs[8] = 2130771984;
        sherlockThemeAttrs[9] = 2130771985;
        sherlockThemeAttrs[10] = 2130771986;
        sherlockThemeAttrs[11] = 2130771987;
        sherlockThemeAttrs[12] = 2130771988;
        sherlockThemeAttrs[13] = 2130771989;
        sherlockThemeAttrs[14] = 2130771990;
        sherlockThemeAttrs[15] = 2130771991;
        sherlockThemeAttrs[16] = 2130771992;
        sherlockThemeAttrs[17] = 2130771993;
        sherlockThemeAttrs[18] = 2130771994;
        sherlockThemeAttrs[19] = 2130771995;
        sherlockThemeAttrs[20] = 2130771996;
        sherlockThemeAttrs[21] = 2130771997;
        sherlockThemeAttrs[22] = 2130771998;
        sherlockThemeAttrs[23] = 2130771999;
        sherlockThemeAttrs[24] = 2130772000;
        sherlockThemeAttrs[25] = 2130772001;
        sherlockThemeAttrs[26] = 2130772002;
        sherlockThemeAttrs[27] = 2130772003;
        sherlockThemeAttrs[28] = 2130772004;
        sherlockThemeAttrs[29] = 2130772005;
        sherlockThemeAttrs[30] = 2130772006;
        sherlockThemeAttrs[31] = 2130772007;
        sherlockThemeAttrs[32] = 2130772008;
        sherlockThemeAttrs[33] = 2130772009;
        sherlockThemeAttrs[34] = 2130772010;
        sherlockThemeAttrs[35] = 2130772011;
        sherlockThemeAttrs[36] = 2130772012;
        sherlockThemeAttrs[37] = 2130772013;
        sherlockThemeAttrs[38] = 2130772014;
        sherlockThemeAttrs[39] = 2130772015;
        sherlockThemeAttrs[40] = 2130772016;
        SherlockTheme = sherlockThemeAttrs;
        // These empty arrays are non-null with length 0, so a loop over them runs zero times.
        DescriptionItem = new int[0];
        Item = new int[] {2130772101};
        ProgressItem = new int[] {2130772103};
        LongTextItem = new int[0];
        SeparatorItem = new int[0];
        // Slot order must match the ActionBar_ index constants: 0 dividerDrawable, 1 dividerWidth,
        // 2 title, 3 type, 4 homeDrawable. Reordering these values without changing those
        // constants would make each index read another attribute.
        ActionBar = new int[] {2130772108, 2130772109, 2130772112, 2130772113, 2130772114};
        SegmentedBar = new int[] {2130772108, 2130772109};
        // The three values rise by one each, matching defaultSrc at 0, url at 1 and inDensity at
        // 2.
        AsyncImageView = new int[] {2130772115, 2130772116, 2130772117};
        SubtextItem = new int[] {2130772106};
        SubtitleItem = new int[] {2130772105};
        TextItem = new int[] {2130772102};
        ThumbnailItem = new int[] {2130772107};
        DrawableItem = new int[] {2130772104};
        // SegmentedHost_segmentedBar reads slot 0 and SegmentedHost_segmentedContentView reads
        // slot 1.
        SegmentedHost = new int[] {2130772110, 2130772111};
    }
}
