package com.valdedex.effects_sdk;

public class Events$PackDownloaded {
    public final String packId;

    public Events$PackDownloaded(String packId) {
        this.packId = packId;
    }
}
