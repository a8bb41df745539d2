package com.valdedex.effects_sdk;

public final class R$color {
	public final static  int abs__item_focused = 2131427328;
	public final static  int white = 2131427344;
	public final static  int applyFilterTabEndGradientColor = 2131427348;
	public final static  int applyFilterTabStartGradientColor = 2131427347;
	public final static  int transparent = 2131427346;
	public final static  int abs__item_bg = 2131427409;
	public final static  int black = 2131427345;
	public final static  int abs__tab_text_color_dark = 2131427410;
	public final static  int dragImageBorderColor = 2131427349;
	public final static  int semiTransparentWhite = 2131427350;
	public final static  int semiTransparentBlack = 2131427351;
	public final static  int abs__tab_text_color_light = 2131427411;
	public final static  int cropButtonTextColor = 2131427352;
	public final static  int stickerTextColor = 2131427355;
	public final static  int cropButtonTextColorSelected = 2131427353;
	public final static  int stickerTitleColor = 2131427354;
	public final static  int buttonBackgroundColor = 2131427356;
	public final static  int red = 2131427357;
}
