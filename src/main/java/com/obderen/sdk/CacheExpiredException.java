package com.obderen.sdk;

/**
 * Exception used to signal an "expired" cache value. Typically used during storage of markup for
 * the gallery/AppWall.
 */
public final class CacheExpiredException extends RuntimeException {
  /**
   * Unchecked, so callers of getMarkup need not catch it. AppWall catches it to fall back to a
   * fresh request.
   */
  public CacheExpiredException() {
    super();
  }

  public CacheExpiredException(final String detailMessage,
                               final Throwable throwable) {
    super(detailMessage, throwable);
  }

  public CacheExpiredException(final String detailMessage) {
    super(detailMessage);
  }

  public CacheExpiredException(final Throwable throwable) {
    super(throwable);
  }
}
