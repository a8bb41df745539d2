/*
 * Builds the SDK's server URLs from EnvironmentInfo and a loaded ParamsFile. The params-file
 * address format is fixed once in the constructor. The beacon, conversion, app wall and banner
 * getters then combine the ParamsFile's base or app wall URL with device details. getOpenXParamMap
 * supplies the shared device and app query values, which appendParams writes as encoded key=value&
 * pairs through encodeParamPart. Each call draws fresh random cache busters, so repeated URLs
 * differ.
 */
package com.seldania.sdk;

import android.net.Uri;

import com.seldania.sdk.params.ParamsFile;
import com.seldania.sdk.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;

public class UrlBuilder {

    // Formats
    private static final String PARAMS_FILE_URL_FORMAT_DEBUG = "http://stage-params.adnetwork.example/%s.params.xml";
    private static final String PARAMS_FILE_URL_FORMAT_RELEASE = "http://params.adnetwork.example/%s.params.xml";

    private static final String CONVERSION_URL_FORMAT = "%s/w/1.0/rai?cvid=%s&cb=%s&xid=%s";
    private static final String LAUNCH_BEACON_URL_FORMAT = "%s/ma/1.0/arx?%s";

    // Params
    public static final String CONVERSION_ID_PARAM_NAME = "cvid";
    public static final String XID_PARAM_NAME = "xid";
    public static final String COOKIE_STATE_PARAM_NAME = "cs";
    public static final String CACHE_BUSTER_PARAM_NAME = "cb";

    public static final String AD_UNIT_PARAM_NAME = "auid";

    public static final String TIMINGS_PARAM_NAME = "c.timing";

    public static final String APP_WALL_TYPE_PARAM_NAME = "c.app_wall_type";
    public static final String CUSTOM_APPWALL_TYPE = "custom_appwall";

    public static final String APP_ID_PARAM_NAME = "c.app_id";
    public static final String USER_DEVICE_PARAM_NAME = "c.userdevice";
    public static final String USER_OS_PARAM_NAME = "c.useros";
    public static final String USER_PLATFORM_PARAM_NAME = "c.userplatform";
    public static final String SCREEN_SIZE_PARAM_NAME = "c.screen_size";
    public static final String SDK_VERSION_PARAM_NAME = "c.sdk_version";
    public static final String STORE_TYPE_PARAM_NAME = "c.store_type";
    public static final String HOST_PLATFORM_PARAM_NAME = "c.host_platform";

    private static final String LAUNCH_TYPE = "launch";
    public static final String BANNER_TYPE = "banner";

    // Instance fields
    private final EnvironmentInfo envInfo;
    private final String paramsFileUrlFormat;

    // Constructor
    public UrlBuilder(EnvironmentInfo envInfo) {
        this.envInfo = envInfo;

        // A set system property overrides both built-in formats and is used as a raw prefix, so a
        // value ending in a slash yields prefix, app id, then .params.xml. Otherwise the debug
        // flag picks the staging or the release format.
        String server = System.getProperty("fplus.seldania.url");
        paramsFileUrlFormat = server != null ? server + "%s.params.xml"
                : envInfo.debug.fetchParamsFromStaging ? PARAMS_FILE_URL_FORMAT_DEBUG
                : PARAMS_FILE_URL_FORMAT_RELEASE;
    }

    // Public methods
    public String getParamsUrl() {
        return String.format(paramsFileUrlFormat, envInfo.seldaNiaAppId);
    }

    public String getLaunchBeaconUrl(ParamsFile params) {
        StringBuilder launchBeaconParams = new StringBuilder();
        // Every pair ends in '&', so customRequestArgs is appended directly after the last one,
        // and without custom args the query ends in a trailing '&'.
        Map<String, String> paramMap = getOpenXParamMap(LAUNCH_TYPE);
        paramMap.put(AD_UNIT_PARAM_NAME, params.launchBeaconAuid);
        appendParams(launchBeaconParams, paramMap);
        if (params.customRequestArgs != null) {
            launchBeaconParams.append(params.customRequestArgs);
        }
        String launchBeaconUrl = String.format(LAUNCH_BEACON_URL_FORMAT, params.baseServerUrl,
                launchBeaconParams.toString());

        return launchBeaconUrl;
    }

    public String getConversionUrl(ParamsFile params, String conversionId) {
        // The conversion id is inserted unencoded while the device id is URL-encoded; the cache
        // buster is a random number from 0 to 9999999.
        String conversionUrl = String.format(CONVERSION_URL_FORMAT, params.baseServerUrl,
                conversionId, generateCacheBuster(), encodeParamPart(envInfo.deviceId));
        return conversionUrl;
    }

    public String getAppWallUrl(ParamsFile params, boolean adWallWidget) {
        // Replaces every {platform} placeholder with the encoded screen tag; for example, a
        // 320x480 dp device gives android-320x480.
        String uriStr = params.appWallUrl.replace("{platform}",
                encodeParamPart(getAndroidPlatformPathPart()));
        // Non-widget walls get header=0 appended as a query parameter, and any existing query is
        // kept.
        if (!adWallWidget) {
            // request the page without its header
            Uri uri = Uri.parse(uriStr);
            uri = uri.buildUpon().appendQueryParameter("header", "0").build();
            uriStr = uri.toString();
        }

        return uriStr;
    }

    public String getBannerUrl(ParamsFile params) {
        // Builds on the widget variant, so no header=0 is added, then appends a banner path
        // segment after the existing path and before any query.
        Uri uri = Uri.parse(getAppWallUrl(params, true));
        uri = uri.buildUpon().appendPath(BANNER_TYPE).build();

        return uri.toString();
    }

    public Map<String, String> getOpenXParamMap(String adType, Long... timings) {
        // cs and cb receive two independent random values, and the screen size is the lowercased
        // string form of getScreenSize.
        Map<String, String> map = Util.mapWithKeysValues(COOKIE_STATE_PARAM_NAME,
                generateCacheBuster(), CACHE_BUSTER_PARAM_NAME, generateCacheBuster(),
                USER_DEVICE_PARAM_NAME, envInfo.deviceName, USER_OS_PARAM_NAME,
                envInfo.osVersion, USER_PLATFORM_PARAM_NAME, "Android",
                APP_ID_PARAM_NAME, envInfo.seldaNiaAppId, SDK_VERSION_PARAM_NAME,
                "1.2.1", APP_WALL_TYPE_PARAM_NAME, adType,
                XID_PARAM_NAME, envInfo.deviceId, SCREEN_SIZE_PARAM_NAME,
                envInfo.getScreenSize().toString().toLowerCase());
        // GOOGLE_PLAY carries a null parameter value, so c.store_type is sent only for
        // AMAZON_APPSTORE.
        if (envInfo.storeType.parameterValue != null) {
            map.put(STORE_TYPE_PARAM_NAME, envInfo.storeType.parameterValue);
        }
        if (EnvironmentInfo.hostingPlatform != null) {
            map.put(HOST_PLATFORM_PARAM_NAME, EnvironmentInfo.hostingPlatform);
        }
        // Launch beacons send no timings; every other ad type gets the timings joined with commas.
        if (!LAUNCH_TYPE.equals(adType)) {
            map.put(TIMINGS_PARAM_NAME, Util.join(",", timings));
        }
        return map;
    }

    // protected methods

    protected String getAndroidPlatformPathPart() {
        return "android-" + envInfo.deviceWidthInDp + "x" + envInfo.deviceHeightInDp;
    }

    protected static String generateCacheBuster() {
        // A new Random is made on each call, and the result is the decimal string of a value from
        // 0 to 9999999.
        return "" + new Random().nextInt(10000000);
    }

    protected static void appendParams(StringBuilder builder, Map<String, String> paramMap) {
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            builder.append(encodeParamPart(entry.getKey())).append('=')
                    .append(encodeParamPart(entry.getValue())).append('&');
        }
    }

    protected static String encodeParamPart(String part) {
        String encodedPart = "";
        try {
            // Null becomes an empty value, and if UTF-8 is refused the exception is swallowed and
            // an empty string is returned; spaces encode as '+'.
            encodedPart = URLEncoder.encode(part != null ? part : "", "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return encodedPart;
    }
}
