package com.obderen.sdk;

import android.content.Context;
import android.content.Intent;

import com.obderen.request.AdRequest;
import com.obderen.request.RequestUrlBuilder;

import java.net.URL;
import java.util.Properties;

/**
 * AppWall gallery interface. This class is a singleton.
 */
public class AppWall {
	private static AppWall instance = null;

	private int siteId;

	private final MarkupCache markupCache = new MarkupCache();

	@SuppressWarnings("unused")
	private final InterstitialCacheMap interstitialCaches = new InterstitialCacheMap();

	/** Enable a visual indication if the cached mode is used */
	private boolean cacheIndicatorEnabled = false;

	private boolean hwAccelEnabled = true;
	private String appwallUrl;
	private String adServerUrl;
	private String loyalUserUrl;
	
	private ParameterBuilder parameterBuilder = new ParameterBuilder();

	protected final String getAppwallUrl() {
		return appwallUrl;
	}

	private AppWall() {
		// A missing resource gives a null URL. openStream then throws, and the catch below applies
		// the defaults.
		URL propUrl = AppWall.class.getResource("/com/obderen/config/ObderenConfig.properties");
		Properties props = new Properties();

		// attempt to load properties
		try {
			props.load(propUrl.openStream());
			appwallUrl = props.getProperty("appwall.url");
			// Each blank or missing key falls back on its own, so the file may override just one
			// URL.
			if ((appwallUrl == null) || appwallUrl.trim().equals("")) {
				appwallUrl = "http://appwall.example";
			}
			adServerUrl = props.getProperty("adserver.url");
			if ((adServerUrl == null) || adServerUrl.trim().equals("")) {
				adServerUrl = "http://adserver.example/v2/getAds.jsp";
			}
			loyalUserUrl = props.getProperty("loyal.user.url");
			if ((loyalUserUrl == null) || loyalUserUrl.trim().equals("")) {
				loyalUserUrl = "http://userdata.example/";
			}
		} catch (Exception exception) {
			// Any load failure resets all three URLs, including ones already read.
			SdkLog.error("com.obderen.sdk",
				"Property initialization error: " + exception.getMessage());
			SdkLog.info("com.obderen.sdk", "Using default production servers for Obderen configuration");
			appwallUrl = "http://appwall.example";
			adServerUrl = "http://adserver.example/v2/getAds.jsp";
			loyalUserUrl = "http://userdata.example/";
		}
	}

	/**
	 * AppWall is a singleton
	 * 
	 * @return The AppWall instance.
	 */
	public static AppWall getInstance() {
		// Created lazily on first call. The constructor reads the bundled properties, so that
		// first call pays the cost.
		if (instance == null) {
			instance = new AppWall();
		}
		return instance;
	}

	/**
	 * Launch the AppWall.
	 * 
	 * @param context
	 */
	public final void displayWall(Context context) {
		// Zero, the value until a site id is set, is rejected here too.
		if (this.siteId <= 0) {
			throw new IllegalStateException(
					"siteId must have a value greater than 0 before displayWall can be used");
		}

		boolean clearCacheNeeded = false;
		try {
			String cachedMarkup = null;
			try {
				// An expired cache is treated like an empty one, so a fresh request URL is built
				// below.
				cachedMarkup = markupCache.getMarkup();
			} catch (CacheExpiredException cee) {
				SdkLog.warn("com.obderen.sdk",
						"AppWall cache has expired and will not be used during display");
			}

			Intent intent = new Intent(context, DisplayAppWallActivity.class);
			// This flag is needed when the Context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(SdkConstants.APP_WALL_ENABLE_HW_ACCEL_EXTRA, hwAccelEnabled);

			// if cached markup is available, pass along the base url and markup
			if (cachedMarkup != null) {
				// The markup is read a second time. If it expires between the two reads, the
				// exception reaches the outer catch and no activity starts.
				intent.putExtra(SdkConstants.APP_WALL_MARKUP_CACHE_EXTRA, markupCache.getMarkup());
				intent.putExtra(SdkConstants.APP_WALL_CACHE_BASE_URL_EXTRA, appwallUrl);
				intent.putExtra(SdkConstants.APP_WALL_CACHE_INDICATOR_ENABLED,
						cacheIndicatorEnabled);
				// The cache is single use and is cleared only once the intent has been handed off.
				clearCacheNeeded = true;

				// if no markup is available, create a request and add that context for loading
			} else {
				RequestUrlBuilder requestUrlBuilder = new RequestUrlBuilder();
				AdRequest request = AdRequestFactory.createRequest(context);
				intent.putExtra(SdkConstants.APP_WALL_URL_EXTRA, requestUrlBuilder
						.buildUrl(request));
			}

			context.startActivity(intent);
		} catch (Exception exception) {
			// a failed display keeps the cached markup
			clearCacheNeeded = false;
			SdkLog.error("com.obderen.sdk", "Exception displaying AppWall: "
							+ exception.getMessage());
		} finally {
			// clear the cache if we have sent off the displayed instance
			if (clearCacheNeeded) {
				markupCache.clear();
			}
		}
	}

	public final int getSiteId() {
		return siteId;
	}

	public final void useDefaultSiteId() {
		// Replaces any site id already set.
		siteId = 3441;
	}
}
