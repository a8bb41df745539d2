package com.valdedex.effects_sdk;

public final class R$dimen {
	public final static  int abs__action_bar_default_height = 2131230723;
	public final static  int abs__action_bar_title_text_size = 2131230724;
	public final static  int abs__action_bar_subtitle_text_size = 2131230725;
	public final static  int abs__action_bar_subtitle_top_margin = 2131230726;
	public final static  int abs__action_bar_subtitle_bottom_margin = 2131230727;
	public final static  int cropHeight = 2131230751;
}
