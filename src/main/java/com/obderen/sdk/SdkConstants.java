package com.obderen.sdk;

/**
 * General internally used constants for the SDK.
 */
public final class SdkConstants {

  /** Extra containing the fully qualified URL to an AppWall gallery. */
  static final String APP_WALL_URL_EXTRA = "com.obderen.sdk.APP_WALL_URL_EXTRA";

  /** Extra containing a boolean value for if hardware acceleration should be enabled. */
  static final String APP_WALL_ENABLE_HW_ACCEL_EXTRA =
          "com.obderen.sdk.APP_WALL_ENABLE_HW_ACCEL_EXTRA";

  /** Extra containing cached markup for the app wall. */
  static final String APP_WALL_MARKUP_CACHE_EXTRA = "com.obderen.sdk.APP_WALL_MARKUP_CACHE_EXTRA";

  /**
   * Extra containing the base URL for the cached content, which is used to resolve resources that
   * are specified with relative paths.
   */
  static final String APP_WALL_CACHE_BASE_URL_EXTRA =
          "com.obderen.sdk.APP_WALL_CACHE_BASE_URL_EXTRA";

  /** Extra containing indicator if cache display is enabled */
  static final String APP_WALL_CACHE_INDICATOR_ENABLED =
          "com.obderen.sdk.APP_WALL_CACHE_INDICATOR_ENABLED";
}
