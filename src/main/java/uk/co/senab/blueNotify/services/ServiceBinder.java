/*
 * Binder returned by PhotoUploadService.onBind; getService gives bound clients the service itself,
 * so they can enqueue uploads and set a listener.
 */
package uk.co.senab.blueNotify.services;

import android.os.Binder;

public final class ServiceBinder extends Binder {

	final PhotoUploadService service;

	public ServiceBinder(PhotoUploadService photouploadservice) {
		service = photouploadservice;
	}

	public final PhotoUploadService getService() {
		return service;
	}
}
