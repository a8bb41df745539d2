package com.obderen.sdk;

/**
 * Interstitial markup cached for one InterstitialSize (held by InterstitialCacheMap; no interstitial is loaded yet).
 */
final class AsyncInterstitialCache {
}
