package com.valdedex.effects_sdk;

public final class R$anim {
	public final static  int linear_interpolator = 2130968593;
	public final static  int progress = 2130968595;
	public final static  int progress_rect = 2130968596;
	public final static  int push_right =  2130968597;
	public final static  int rotation =  2130968598;
	public final static  int fadein =  2130968577;
	public final static  int fadeout =  2130968578;
}
