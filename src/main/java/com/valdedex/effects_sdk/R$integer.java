package com.valdedex.effects_sdk;

public final class R$integer {
	public final static  int abs__max_action_buttons = 2131492864;
}
