package com.valdedex.effects_sdk;

public final class R$layout {
	public final static  int abs__action_bar = 2130903040;
	public final static  int abs__action_bar_home = 2130903041;
	public final static  int abs__action_bar_inline = 2130903042;
	public final static  int abs__action_bar_tab_layout = 2130903043;
	public final static  int abs__action_bar_title_item = 2130903044;
	public final static  int abs__action_menu_item_layout = 2130903045;
	public final static  int abs__action_menu_layout = 2130903046;
	public final static  int abs__screen_action_bar = 2130903047;
	public final static  int abs__screen_action_bar_overlay = 2130903048;
	public final static  int abs__screen_simple = 2130903049;
	public final static  int abs__simple_spinner_item = 2130903050;
	public final static  int activity_main = 2130903078;
	public final static  int filter_slider = 2130903117;
	public final static  int main = 2130903146;
	public final static  int cropimage = 2130903112;
	public final static  int effectschooser = 2130903115;
	public final static  int store = 2130903165;
	public final static  int text_edit_popup = 2130903168;
}
