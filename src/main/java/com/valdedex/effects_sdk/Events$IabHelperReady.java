package com.valdedex.effects_sdk;

import com.valdedex.effects_sdk.playstoreutil.IabHelper;

public class Events$IabHelperReady {
    
    public final IabHelper helper;
    
    public Events$IabHelperReady(IabHelper helper) {
        this.helper = helper;
    }
}
