/*
 * Holds one enqueued asset download: the owning manager, its pack and the source URI.
 */
package com.valdedex.effects_sdk;

import android.net.Uri;

class QueuedDownload {

	final EffectsAssetManager	manager;
	Pack						pack;
	Uri							assetUri;

	protected QueuedDownload(EffectsAssetManager manager, Pack pack, Uri assetUri) {
		this.manager = manager;
		this.pack = pack;
		this.assetUri = assetUri;
	}

	@Override
	public String toString() {
		return String.format("%s complete, %s", assetUri, pack);
	}

	/**
	 * Compares only the asset URI, so the same URI queued for a different pack counts as a
	 * duplicate when the manager looks up pending values.
	 */
	@Override
	public boolean equals(Object o) {
		boolean ret = false;

		if (!(o instanceof QueuedDownload)) {
			ret = false;
		} else {
			QueuedDownload otherDownload = (QueuedDownload) o;
			ret = this.assetUri.equals(otherDownload.assetUri);
		}

		return ret;
	}

}
