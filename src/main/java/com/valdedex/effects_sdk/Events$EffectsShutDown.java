package com.valdedex.effects_sdk;

/** Event payload to trigger closing of sdk entirely. */
public class Events$EffectsShutDown {}
