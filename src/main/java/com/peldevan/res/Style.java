/*
 * Declares fixed int ids for named style and theme entries. Most widget names come in a plain and
 * a Light form, each with its own id. The GreenDroid_Animation names form PopDown and PopUp
 * families with Center, Left and Right members. All are compile-time constants, so callers hold
 * copies of the values and need recompiling after any change.
 */
package com.peldevan.res;

public final class Style {
	public static final int Internal_Widget_Sherlock_ActionBar =
			0x7f0d001e;

	public static final int Internal_Widget_Sherlock_Light_ActionBar =
			0x7f0d001f;

	public static final int TextAppearance_Large =
			0x7f0d0028;

	public static final int TextAppearance_Medium =
			0x7f0d0029;

	public static final int TextAppearance_Small =
			0x7f0d002a;

	public static final int TextAppearance =
			0x7f0d0027;

	public static final int TextAppearance_Widget_Title =
			0x7f0d001c;

	public static final int TextAppearance_Widget_Subtitle =
			0x7f0d001d;

	/**
	 * Theme_Sherlock holds 0x7f0d0000, the lowest value in this class. No constant here uses
	 * 0x7f0d0020 to 0x7f0d0026.
	 */
	public static final int Theme_Sherlock =
			0x7f0d0000;

	public static final int Theme_Sherlock_Light_DarkActionBar =
			0x7f0d001a;

	public static final int Theme_Sherlock_Light =
			0x7f0d000d;

	/**
	 * A Light form is not a fixed offset from its plain form. TabBar goes from 0x7f0d0001 to
	 * 0x7f0d000e, a step of 13, but ActionButton_Home goes from 0x7f0d0007 to 0x7f0d0012, a step
	 * of 11, so always choose the variant by name.
	 */
	public static final int Widget_Sherlock_ActionBar_TabBar =
			0x7f0d0001;

	public static final int Widget_Sherlock_Light_ActionBar_TabBar =
			0x7f0d000e;

	public static final int Widget_Sherlock_ActionBar_TabView =
			0x7f0d0002;

	public static final int Widget_Sherlock_Light_ActionBar_TabView =
			0x7f0d000f;

	public static final int Widget_Sherlock_ActionBar_TabText =
			0x7f0d0003;

	public static final int Widget_Sherlock_Light_ActionBar_TabText =
			0x7f0d0010;

	public static final int Widget_Sherlock_Light_ActionBar_TabText_Inverse =
			0x7f0d001b;

	public static final int Widget_Sherlock_ActionButton =
			0x7f0d0004;

	public static final int Widget_Sherlock_Light_ActionButton =
			0x7f0d0011;

	public static final int Widget_Sherlock_Light_ActionButton_Home =
			0x7f0d0012;

	public static final int Widget_Sherlock_Light_ActionButton_Overflow =
			0x7f0d0013;

	public static final int Widget_Sherlock_Light_TextView_SpinnerItem_ActionBar =
			0x7f0d0014;

	public static final int Widget_Sherlock_Light_Spinner =
			0x7f0d0015;

	public static final int Widget_Sherlock_Light_ActionButton_CloseMode =
			0x7f0d0016;

	public static final int Widget_Sherlock_Light_ListView_DropDown =
			0x7f0d0017;

	public static final int Widget_Sherlock_Light_ListPopupWindow =
			0x7f0d0018;

	public static final int Widget_Sherlock_Light_PopupMenu =
			0x7f0d0019;

	public static final int Widget_Sherlock_ActionButton_Home =
			0x7f0d0007;

	public static final int Widget_Sherlock_ActionButton_Overflow =
			0x7f0d0008;

	public static final int Widget_Sherlock_ActionButton_CloseMode =
			0x7f0d0006;

	public static final int Widget_Sherlock_Spinner =
			0x7f0d0005;

	public static final int Widget_Sherlock_ListPopupWindow =
			0x7f0d000a;

	public static final int Widget_Sherlock_ListView_DropDown =
			0x7f0d000b;

	public static final int Widget_Sherlock_PopupMenu =
			0x7f0d000c;

	public static final int Widget_Sherlock_TextView_SpinnerItem_ActionBar =
			0x7f0d0009;

	public static final int GreenDroid_Widget_QuickAction =
			0x7f0d002d;

	public static final int GreenDroid_Widget_QuickAction_Bar =
			0x7f0d002e;

	public static final int GreenDroid_Widget_QuickAction_Grid =
			0x7f0d002f;

	public static final int GreenDroid_Widget_QuickAction_Item =
			0x7f0d0030;

	/**
	 * Grid_Item is 0x7f0d0032 and Bar_Item is 0x7f0d0031, the reverse of their declaration order.
	 */
	public static final int GreenDroid_Widget_QuickAction_Grid_Item =
			0x7f0d0032;

	public static final int GreenDroid_Widget_QuickAction_Bar_Item =
			0x7f0d0031;

	public static final int GreenDroid_Animation =
			0x7f0d0033;

	public static final int GreenDroid_Animation_PopDown =
			0x7f0d0034;

	/**
	 * Within each pop family, Left, Right and Center take rising values in that order; for PopDown
	 * these are 0x7f0d0035, 0x7f0d0036 and 0x7f0d0037, though Center is declared first.
	 */
	public static final int GreenDroid_Animation_PopDown_Center =
			0x7f0d0037;

	public static final int GreenDroid_Animation_PopDown_Left =
			0x7f0d0035;

	public static final int GreenDroid_Animation_PopDown_Right =
			0x7f0d0036;

	public static final int GreenDroid_Animation_PopUp =
			0x7f0d0038;

	public static final int GreenDroid_Animation_PopUp_Center =
			0x7f0d003b;

	public static final int GreenDroid_Animation_PopUp_Left =
			0x7f0d0039;

	public static final int GreenDroid_Animation_PopUp_Right =
			0x7f0d003a;

	public static final int GreenDroid =
			0x7f0d002b;

	/**
	 * The three theme ids count down as declared: NoTitleBar is 0x7f0d003e, Light is 0x7f0d003d
	 * and the unsuffixed one is 0x7f0d003c.
	 */
	public static final int Theme_GreenDroid_NoTitleBar =
			0x7f0d003e;

	public static final int Theme_GreenDroid_Light =
			0x7f0d003d;

	public static final int Theme_GreenDroid =
			0x7f0d003c;

	public static final int GreenDroid_Widget =
			0x7f0d002c;
}
