package com.seldania.sdk.phonegap.api;

import org.json.JSONObject;

/**
 * The answer of a plugin call, handed back to the page's script as JSON.
 */
public class PluginResult {

    public enum Status {
        OK, ERROR
    }

    private final Status status;
    private final String message;

    public PluginResult(Status status, String message) {
        this.status = status;
        // quote makes a JSON string literal, with quotes and escapes, so message is always a valid
        // JSON value.
        this.message = JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.message = message.toString();
    }

    public String getJSONString() {
        // status goes out as its ordinal, OK 0 and ERROR 1, so reordering the enum changes what
        // scripts receive.
        return "{\"status\":" + status.ordinal() + ",\"message\":" + message + "}";
    }
}
