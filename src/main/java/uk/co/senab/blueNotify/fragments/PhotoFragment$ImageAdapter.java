package uk.co.senab.blueNotify.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Collection;
import java.util.HashMap;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Photo;
import uk.co.senab.blueNotify.views.NotificationItemAdapter;
import uk.co.senab.blueNotify.views.TouchWebImageView;

public class PhotoFragment$ImageAdapter extends NotificationItemAdapter {

	private greendroid.a.c imageCache;
	private LayoutInflater inflater;
	private HashMap<Integer, View> cachedViews;
	final PhotoFragment fragment;

	public PhotoFragment$ImageAdapter(PhotoFragment fragment, Context paramContext) {
		this.fragment = fragment;
		inflater = (LayoutInflater) paramContext.getSystemService("layout_inflater");
		cachedViews = new HashMap<Integer, View>();
		fragment.getActivity();
		imageCache = greendroid.a.c.a();
	}

	@Override
	public void destroyItem(View paramViewGroup, int paramInt, Object paramObject) {
		cachedViews.remove(Integer.valueOf(paramInt));
		((TouchWebImageView) ((View) paramObject).findViewById(R.id.photo)).releaseImage();
		super.destroyItem(paramViewGroup, paramInt, paramObject);
	}

	public final View getCachedView(int paramInt) {
		return cachedViews.get(Integer.valueOf(paramInt));
	}

	public final Collection<View> getCachedViews() {
		return cachedViews.values();
	}

	@Override
	public int getCount() {
		return fragment.photos.size();
	}

	public final Object getPhotoAt(int paramInt) {
		return fragment.photos != null && paramInt >= 0 && paramInt < fragment.photos.size()
				? fragment.photos.get(paramInt) : null;
	}

	@Override
	public final View instantiateItem(int paramInt) {
		View localView1 = inflater.inflate(R.layout.layout_view_photo, null);
		TouchWebImageView localTouchWebImageView = (TouchWebImageView) localView1.findViewById(R.id.photo);
		localTouchWebImageView.setLongClickable(true);
		localTouchWebImageView.setOnTouchListener(fragment);
		fragment.attachImageView(localTouchWebImageView);
		ProgressBar localProgressBar = (ProgressBar) localView1.findViewById(R.id.progress_bar);
		Photo localphoto = (Photo) getPhotoAt(paramInt);
		if (localphoto != null) {
			localTouchWebImageView.resetImage();
			localTouchWebImageView.setOnImageViewLoadListener(new PhotoFragmentImageAdapterClosure(this, localProgressBar));
			// The cached thumbnail is only shown while the full-size image is not cached yet
			localTouchWebImageView.setDefaultImageBitmap(!imageCache.b(localphoto.getSrcNormal()).exists()
					&& imageCache.b(localphoto.getSrcThumb()).exists() ? imageCache.a(localphoto.getSrcThumb()) : null);
			localTouchWebImageView.setUrl(localphoto.getSrcNormal());
			String title = localphoto.getCaption();
			TextView captionLabel = (TextView) localView1.findViewById(R.id.captionText);
			if ((title != null) && (title.length() > 0)) {
				captionLabel.setText(title);
				localTouchWebImageView.setContentDescription(fragment.getString(R.string.photo_with_caption) + title);
				if (fragment.actionBarVisible)
					captionLabel.setVisibility(0);
				else
					captionLabel.setVisibility(8);
			} else {
				captionLabel.setVisibility(8);
			}
		}
		cachedViews.put(paramInt, localView1);

		return localView1;
	}
}
