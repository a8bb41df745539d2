package com.valdedex.effects_sdk;

public final class R$raw {
	public final static  int shaders = 2131099648;
}
