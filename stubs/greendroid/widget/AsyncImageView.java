package greendroid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

import greendroid.util.GDUtils;

/**
 * Stand-in for GreenDroid's AsyncImageView (the app's fork): shows the default image, fetches the image of its
 * URL over HTTP off the main thread into the file cache (greendroid.a.c), then shows it.
 */
public class AsyncImageView extends ImageView {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private String url;
	private Drawable defaultDrawable;
	private Bitmap defaultBitmap;
	private boolean loaded;
	private Future<?> request;
	private b loadListener;
	private a_2 viewLoadListener;

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnImageViewLoadListener(b listener) {
		loadListener = listener;
	}

	public void setOnImageViewLoadListener(a_2 listener) {
		viewLoadListener = listener;
	}

	public void setDefaultImageBitmap(Bitmap bitmap) {
		defaultBitmap = bitmap;
		defaultDrawable = null;
		if (!loaded) {
			showDefault();
		}
	}

	public void setDefaultImageDrawable(Drawable drawable) {
		defaultDrawable = drawable;
		defaultBitmap = null;
		if (!loaded) {
			showDefault();
		}
	}

	public boolean isImageLoaded() {
		return loaded;
	}

	/** Stops loading the current URL. */
	public void e() {
		if (request != null) {
			request.cancel(true);
			request = null;
		}
	}

	public void setUrl(String url) {
		load(url, null, null, false);
	}

	/** Loads a Graph API picture with the access token that it asks for. */
	public void setUrl(String url, String accessToken) {
		load(url, null, accessToken, false);
	}

	/** Loads the URL, fetching it anew when reload is set even if it is in the cache. */
	public void setUrl(String url, String accessToken, boolean reload) {
		load(url, null, accessToken, reload);
	}

	/** Loads the URL, or the fallback URL when that fails. */
	public void setUrl(String url, String fallbackUrl, String accessToken) {
		load(url, fallbackUrl, accessToken, false);
	}

	private void load(final String newUrl, final String fallbackUrl, final String accessToken, boolean reload) {
		if (newUrl != null && newUrl.equals(url) && !reload && (loaded || request != null)) {
			return;
		}
		e();
		url = newUrl;
		loaded = false;
		showDefault();
		if (newUrl == null) {
			return;
		}
		if (reload) {
			greendroid.a.c.a().b(newUrl).delete();
		}
		Bitmap cached = greendroid.a.c.a().a(newUrl);
		if (cached != null) {
			show(cached);
			return;
		}
		if (loadListener != null) {
			loadListener.a();
		}
		if (viewLoadListener != null) {
			viewLoadListener.a();
		}
		request = GDUtils.getExecutor(getContext()).submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = fetch(newUrl, accessToken);
				if (bitmap == null && fallbackUrl != null) {
					bitmap = fetch(fallbackUrl, accessToken);
				}
				final Bitmap result = bitmap;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (newUrl.equals(url)) {
							request = null;
							show(result);
						}
					}
				});
			}
		});
	}

	/** Fetches the image into the cache (unless it is there) and reads it; null when that fails. */
	private static Bitmap fetch(String imageUrl, String accessToken) {
		Bitmap bitmap = greendroid.a.c.a().a(imageUrl);
		if (bitmap != null) {
			return bitmap;
		}
		String requestUrl = imageUrl;
		if (accessToken != null) {
			requestUrl += (imageUrl.contains("?") ? "&" : "?") + "access_token=" + Uri.encode(accessToken);
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
			try {
				if (connection.getResponseCode() / 100 != 2) {
					return null;
				}
				InputStream in = connection.getInputStream();
				try {
					greendroid.a.b.a(imageUrl, in);
				} finally {
					in.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
		return greendroid.a.c.a().a(imageUrl);
	}

	private void show(Bitmap bitmap) {
		if (bitmap == null) {
			if (loadListener != null) {
				loadListener.c();
			}
			if (viewLoadListener != null) {
				viewLoadListener.b();
			}
			return;
		}
		loaded = true;
		setImageBitmap(bitmap);
		if (loadListener != null) {
			loadListener.b();
		}
		if (viewLoadListener != null) {
			viewLoadListener.a(this);
		}
	}

	private void showDefault() {
		if (defaultBitmap != null) {
			setImageBitmap(defaultBitmap);
		} else {
			setImageDrawable(defaultDrawable);
		}
	}
}
