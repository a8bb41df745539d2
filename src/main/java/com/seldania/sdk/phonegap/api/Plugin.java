package com.seldania.sdk.phonegap.api;

import org.json.JSONArray;

/**
 * A native service the ad page's script can call: an action with its arguments.
 */
public abstract class Plugin {

    /**
     * Callers that take the result as the return value pass null for callbackId.
     */
    public abstract PluginResult execute(String action, JSONArray data, String callbackId);
}
