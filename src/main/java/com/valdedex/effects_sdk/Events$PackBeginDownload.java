package com.valdedex.effects_sdk;

/** Event payload to indicate a pack has started the download process. */
public class Events$PackBeginDownload {
    public final String packId;

    public Events$PackBeginDownload(String packId) {
        this.packId = packId;
    }
}
