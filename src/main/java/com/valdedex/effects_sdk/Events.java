package com.valdedex.effects_sdk;

class Events {}
