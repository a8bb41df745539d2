package com.valdedex.effects_sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Accessors for public information on a device
 */
class DeviceInfo 
{
    /**
     * Wrapper for the android model property
     * @return Build.MODEL
     */
    public static String getModel()
    {
        return Build.MODEL;
    }

    /**
     * Wrapper for the android manufacturer property
     * @return Build.MANUFACTURER
     */
    public static String getManufacturer()
    {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * Build UA string describing the calling app and the device
     * @param callerApplication an app can specify it's own unique ID string here
     * @param callerVersion an app can specify it's own version string here
     * @return user agent
     */
    public static String getUserAgent(String callerApplication, String callerVersion)
    {
        // Either caller part may be null and is then left out. Example: "MyApp/1.2 (Android
        // 4.1.2;en_US;<product>;Jelly Bean 4.1)".
        StringBuilder ua = new StringBuilder();

        if(callerApplication != null)
            ua.append(callerApplication).append("/");
        if(callerVersion != null)
            ua.append(callerVersion);

        ua.append(" (Android ").append(android.os.Build.VERSION.RELEASE).append(";");
        ua.append(Locale.getDefault().toString()).append(";");
        ua.append(android.os.Build.PRODUCT).append(";");

        // Only the listed SDK levels append a release name. Other levels add nothing after the
        // product.
        switch (android.os.Build.VERSION.SDK_INT)
        {
            case Build.VERSION_CODES.FROYO:
                ua.append("Froyo)");
                break;

            case Build.VERSION_CODES.GINGERBREAD:
                ua.append("Gingerbread 2.3)");
                break;

            case Build.VERSION_CODES.GINGERBREAD_MR1:
                ua.append("Gingerbread 2.3.3)");
                break;

            case Build.VERSION_CODES.HONEYCOMB:
                ua.append("Honeycomb 3.0)");
                break;

            case Build.VERSION_CODES.HONEYCOMB_MR1:
                ua.append("Honeycomb 3.1)");
                break;

            case Build.VERSION_CODES.HONEYCOMB_MR2:
                ua.append("Honeycomb 3.2)");
                break;

            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                ua.append("ICS 4.0)");
                break;

            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                ua.append("ICS 4.0.03)");
                break;

            case Build.VERSION_CODES.JELLY_BEAN:
                ua.append("Jelly Bean 4.1)");
                break;

            case Build.VERSION_CODES.ECLAIR:
                ua.append("Eclair 2.0)");
                break;

            case Build.VERSION_CODES.ECLAIR_0_1:
                ua.append("Eclair 2.0.1)");
                break;

            case Build.VERSION_CODES.ECLAIR_MR1:
                ua.append("Eclair 2.1)");
                break;
        }
        return ua.toString();
    }

    /**
     * Name of the android version this device runs
     * @return version name, or null for versions not listed
     */
    public static String getSDKVersion()
    {
        // Stays null for any SDK level without a case, such as those above JELLY_BEAN or below
        // ECLAIR.
        String version = null;

        switch (android.os.Build.VERSION.SDK_INT)
        {
            case Build.VERSION_CODES.FROYO:
                version = "Froyo";
                break;

            case Build.VERSION_CODES.GINGERBREAD:
                version = "Gingerbread 2.3";
                break;

            case Build.VERSION_CODES.GINGERBREAD_MR1:
                version = "Gingerbread 2.3.3";
                break;

            case Build.VERSION_CODES.HONEYCOMB:
                version = "Honeycomb 3.0";
                break;

            case Build.VERSION_CODES.HONEYCOMB_MR1:
                version = "Honeycomb 3.1";
                break;

            case Build.VERSION_CODES.HONEYCOMB_MR2:
                version = "Honeycomb 3.2";
                break;

            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                version = "ICS 4.0";
                break;

            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                version = "ICS 4.0.03";
                break;

            case Build.VERSION_CODES.JELLY_BEAN:
                version = "Jelly Bean 4.1";
                break;

            case Build.VERSION_CODES.ECLAIR:
                version = "Eclair 2.0";
                break;

            case Build.VERSION_CODES.ECLAIR_0_1:
                version = "Eclair 2.0.1";
                break;

            case Build.VERSION_CODES.ECLAIR_MR1:
                version = "Eclair 2.1";
                break;

        }

        return version;
    }

    /**
     * Wrapper for the android sdk version property, returns SDK_INT as a string
     * @return Build.VERSION.SDK_INT
     */
    public static String getSDKVersionNumber()
    {
        // For example "16" on Jelly Bean 4.1.
        return String.valueOf(android.os.Build.VERSION.SDK_INT);
    }

    /**
     * Get a unique subscriber id representing the user
     * @param context using application context to get the telephony manager service
     * @return subscriber ID
     */
    public static String getSubscriberId(Context context)
    {
        // Unlike the wifi and location accessors, this makes no permission check, although the
        // platform requires READ_PHONE_STATE for the subscriber ID.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getSubscriberId();
    }

    /**
     * Get the phone type
     * @param context using application context to get the telephony manager service
     * @return phone type (as an int)
     */
    public static int getPhoneType(Context context)
    {
        // One of the TelephonyManager.PHONE_TYPE_* constants.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getPhoneType();
    }

    /**
     * Get the unique identifier of this device
     * @param context used to get the content resolver
     * @return device id string
     */
    public static String getDeviceId(Context context)
    {
        // Read from secure settings; no runtime permission is involved.
        return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * Get the ISO country code of the current network operator's country.
     * @param context using application context to get the telephony manager service
     * @return two char countryCodes
     */
    public static String getNetworkCountryIso(Context context)
    {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A lowercase ISO 3166-1 alpha-2 code, e.g. "us".
        return manager.getNetworkCountryIso();
    }

    /**
     * Get network operator as MCC + MNC
     * @param context using application context to get the telephony manager service
     * @return operatorName
     */
    public static String getNetworkOperator(Context context)
    {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // MCC and MNC joined as digits, e.g. MCC 310 with MNC 260 gives "310260".
        return manager.getNetworkOperator();
    }

    /**
     * Get the name of the current network operator
     * @param context using application context to get the telephony manager service
     * @return operator name
     */
    public static String getNetworkOperatorName(Context context)
    {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    /**
     * Get the network type
     * @param context using application context to get the telephony manager service
     * @return network type as int
     */
    public static int getNetworkType(Context context)
    {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // One of the TelephonyManager.NETWORK_TYPE_* constants.
        return manager.getNetworkType();
    }

    /**
     * Get the default locale of the device
     * @return locale as string
     */
    public static String getLocale()
    {
        // For example "en_US", the same text used in the user agent.
        return Locale.getDefault().toString();
    }

    /**
     * Determine if wifi is enabled
     * @param context used to get the wifi manager service
     * @return true if wifi is enabled
     */
    public static boolean isWifiEnabled(Context context)
    {
        // Unlike getWifiState, there is no permission check here, although WifiManager needs
        // ACCESS_WIFI_STATE.
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return manager.isWifiEnabled();
    }

    /**
     * Returns -1 when ACCESS_WIFI_STATE is not granted. This lies outside the
     * WifiManager.WIFI_STATE_* values, so callers can tell it apart.
     */
    public static int getWifiState(Context context)
    {
        if(context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED)
        {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            return manager.getWifiState();
        }
        return -1;
    }

    /**
     * Returns null when ACCESS_WIFI_STATE is not granted.
     */
    public static String getMacAddress(Context context)
    {
        if(context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED)
        {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            return manager.getConnectionInfo().getMacAddress();
        }
        return null;
    }

    /**
     * Uses the network provider under ACCESS_COARSE_LOCATION. Returns null without that permission
     * or when the provider has no last fix.
     */
    public static Location getLastKnownCoarseLocation(Context context)
    {
        if(context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return null;
    }

    /**
     * Uses the GPS provider under ACCESS_FINE_LOCATION. Returns null without that permission or
     * when there is no last GPS fix.
     */
    public static Location getLastKnownFineLocation(Context context)
    {
        if(context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        return null;
    }
}
