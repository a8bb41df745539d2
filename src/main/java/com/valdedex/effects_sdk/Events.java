package com.valdedex.effects_sdk;

import com.valdedex.effects_sdk.playstoreutil.IabHelper;

class Events {

    /** Event payload to trigger closing of sdk entirely. */
    public static class EffectsShutDown {}

    /**
     * Hands an IabHelper to whoever receives the event.
     */
    public static class IabHelperReady {

        public final IabHelper helper;

        public IabHelperReady(IabHelper helper) {
            this.helper = helper;
        }
    }

    /** Event payload to indicate a pack has started the download process. */
    public static class PackBeginDownload {
        public final String packId;

        public PackBeginDownload(String packId) {
            this.packId = packId;
        }
    }

    /**
     * Carries the id of the pack this event is about.
     */
    public static class PackDownloaded {
        public final String packId;

        public PackDownloaded(String packId) {
            this.packId = packId;
        }
    }

    /**
     * Carries no data; the event's arrival is the whole signal.
     */
    public static class PackListReady {

    }
}
