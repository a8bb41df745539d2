package com.obderen.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Data structure for storing AsyncInterstitialCaches accessible by InterstitialSize.
 */
final class InterstitialCacheMap {
  /**
   * Map keys are unique, so each size holds at most one cache. HashMap is not synchronized.
   */
  private final Map<InterstitialSize, AsyncInterstitialCache> cacheMap =
          new HashMap<InterstitialSize, AsyncInterstitialCache>();
}
