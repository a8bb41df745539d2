package uk.co.senab.blueNotify.fragments;

import uk.co.senab.blueNotify.model.Photo;

public abstract interface PhotoFragment$OnPhotoRetrievedListener {
	public abstract void onPhotoRetrieved(Photo photo);
}
