package com.valdedex.effects_sdk;

public final class R$bool {
	public final static  int abs__config_allowActionMenuItemTextWithIcon = 2131361792;
}
