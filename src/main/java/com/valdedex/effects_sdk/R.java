package com.valdedex.effects_sdk;

public final class R {
}
