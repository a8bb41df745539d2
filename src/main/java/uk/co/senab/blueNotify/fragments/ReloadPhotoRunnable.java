/*
 * Runnable that reloads the photo given to setPhoto through a LoadPhotoTask, leaving the photo
 * list untouched. setPhoto must be called before run, since run reads the photo's id.
 */
package uk.co.senab.blueNotify.fragments;

import uk.co.senab.blueNotify.model.Photo;

final class ReloadPhotoRunnable implements Runnable {
	final PhotoFragment fragment;
	private Photo photo;

	private ReloadPhotoRunnable(PhotoFragment fragment) {
		this.fragment = fragment;
	}

	ReloadPhotoRunnable(PhotoFragment fragment, byte b) {
		this(fragment);
	}

	public final void setPhoto(Photo photo) {
		this.photo = photo;
	}

	public final void run() {
		new LoadPhotoTask(this.fragment, false).execute(this.photo.getId());
	}
}
