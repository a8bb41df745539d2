/*
 * Gathers device identifiers into a RequestParams that AdRequestFactory hands to each AdRequest.
 * Each private getter wraps its platform call in a try block, logs on any exception and returns
 * null. The two builders then add a key only for a non-null, non-empty value, so a missing or
 * failing source drops its key rather than stopping the build.
 */
package com.obderen.sdk;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obderen.request.RequestParams;

public final class ParameterBuilder {

	/**
	 * Adds the same three identifier keys as buildParams, plus referrer and packageName; referrer
	 * is only null-checked, so an empty referrer is still put.
	 */
	public static RequestParams buildParamsWithReferrer(Context context, String referrer) {
		RequestParams params = new RequestParams();

		// build library specific parameters
		if (referrer != null) {
			params.put("referrer", referrer);
		}
		String androidId = getAndroidId(context);
		// Null and empty are both skipped, so androidId is never sent empty.
		if ((androidId != null) && (androidId.length() > 0)) {
			params.put("androidId", androidId);
		} else {
			SdkLog.debug("ParameterBuilder", "Android ID is not available");
		}

		String imei = getImei(context);
		if ((imei != null) && (imei.length() > 0)) {
			params.put("handsetId", imei);
		} else {
			SdkLog.debug("ParameterBuilder", "IMEI/ESN is not available");
		}

		String macAddress = getMacAddress(context);
		if ((macAddress != null) && (macAddress.length() > 0)) {
			params.put("macAddress", macAddress);
		} else {
			SdkLog.debug("ParameterBuilder", "MAC Address is not available");
		}

		String packageName = getPackageName(context);
		if ((packageName != null) && (packageName.length() > 0)) {
			params.put("packageName", packageName);
		} else {
			SdkLog.debug("ParameterBuilder", "Package Name is not available");
		}

		return params;
	}

	/**
	 * Example: if getImei throws, handsetId is left out while androidId and macAddress are still
	 * added when present.
	 */
	public static RequestParams buildParams(Context context) {
		RequestParams params = new RequestParams();

		String androidId = getAndroidId(context);
		if ((androidId != null) && (androidId.length() > 0)) {
			params.put("androidId", androidId);
		} else {
			SdkLog.debug("ParameterBuilder", "Android ID is not available");
		}

		String imei = getImei(context);
		if ((imei != null) && (imei.length() > 0)) {
			params.put("handsetId", imei);
		} else {
			SdkLog.debug("ParameterBuilder", "IMEI/ESN is not available");
		}

		String macAddress = getMacAddress(context);
		if ((macAddress != null) && (macAddress.length() > 0)) {
			params.put("macAddress", macAddress);
		} else {
			SdkLog.debug("ParameterBuilder", "MAC Address is not available");
		}

		return params;
	}

	private static String getMacAddress(Context context) {
		String macAddress = null;
		try {
			// A null WifiManager or WifiInfo raises a NullPointerException that the catch below
			// turns into a null result.
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			macAddress = wifiInfo.getMacAddress();
		} catch (Exception e) {
			SdkLog.warn("ParameterBuilder", "Unable to get MAC. " + e.getMessage());
		}

		return macAddress;
	}

	private static String getPackageName(Context context) {
		String packageName = null;
		try {
			Context appContext = context.getApplicationContext();
			// A null application context leaves packageName null without going through the catch.
			if (appContext != null) {
				packageName = appContext.getPackageName();
			}
		} catch (Exception e) {
			SdkLog.debug("ParameterBuilder", "Unable to get package name. " + e.getMessage());
		}
		return packageName;
	}

	private static String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Without phone-state permission getDeviceId throws SecurityException, which is caught
			// here and yields null.
			imei = telephonyManager.getDeviceId();
		} catch (Exception e) {
			SdkLog.warn("ParameterBuilder", "Unable to get IMEI/ESN. " + e.getMessage());
		}
		return imei;
	}

	@SuppressWarnings("deprecation")
	private static String getAndroidId(Context context) {
		String androidId = null;
		try {
			// Reads the ANDROID_ID secure setting through the content resolver.
			androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			SdkLog.warn("ParameterBuilder", "Unable to get Android ID. " + e.getMessage());
		}
		return androidId;
	}
}
