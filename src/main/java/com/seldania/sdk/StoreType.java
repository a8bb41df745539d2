package com.seldania.sdk;

/**
 * Indicates the type of store from which apps can be purchased and the platform from which the SDK is being run.
 */
public enum StoreType {
    /**
     * The Google Play store
     */
    GOOGLE_PLAY(null),

    /**
     * The Amazon app store
     */
    AMAZON_APPSTORE("amazon");

    /**
     * Null leaves the store-type parameter out of ad requests.
     */
    public String parameterValue;

    private StoreType(String parameterValue) {
        this.parameterValue = parameterValue;
    }
}
