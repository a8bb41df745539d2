/*
 * Holds one markup string under the instance lock. After cacheRemover runs, getMarkup throws
 * CacheExpiredException; clear drops the markup and cancels any pending expiryTask.
 */
package com.obderen.sdk;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * Cache and invalidate gallery markup.
 */
final class MarkupCache {
  private final String logTag = "com.obderen.sdk";
  boolean expired;
  private boolean markupLoaded;
  private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
  ScheduledFuture<?> expiryTask;
  private String markup;

  /**
   * Runs on the scheduler thread; after it, getMarkup throws rather than returning null.
   */
  final Runnable cacheRemover = new Runnable() {
    public void run() {
      clearMarkup();
      expired = true;
      SdkLog.debug(logTag, "CacheRemover has run and has removed expired cache");
    }
  };

  MarkupCache() {
  }

  /**
   * Before expiry this may return null when no markup is held.
   */
  public final String getMarkup() {
    synchronized (this) {
      if (expired) {
        throw new CacheExpiredException("Markup is expired and had been removed from storage");
      }

      return markup;
    }
  }

  final void clearMarkup() {
    synchronized (this) {
      markup = null;
      markupLoaded = false;
      SdkLog.debug(logTag, "Markup cache cleared");
    }
  }

  public final void clear() {
    synchronized (this) {
      clearMarkup();
      if (expiryTask != null) {
        // cancel(true) also interrupts the remover if it is already running.
        expiryTask.cancel(true);
      }
    }
  }
}
