package com.obderen.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.EnumSet;

/**
 * Define interstitial sizes by type of advertisement.
 */
public enum InterstitialSize implements Parcelable {
  /**
   * Parcels carry the ordinal. Reordering or inserting constants changes how a parcel written by
   * other code decodes.
   */
  SIZE_300x250(300, 250, 6),
  SIZE_320x480(320, 480, 7),
  SIZE_480x320(480, 320, 8),
  SIZE_768x1024(768, 1024, 9),
  SIZE_1024x768(1024, 768, 10);

  /**
   * This set holds every constant, like EnumSet.allOf. A new constant is not added here
   * automatically.
   */
  public static final EnumSet<InterstitialSize> standardSizes =
      EnumSet.of(InterstitialSize.SIZE_300x250, InterstitialSize.SIZE_320x480,
                 InterstitialSize.SIZE_480x320, InterstitialSize.SIZE_768x1024,
                 InterstitialSize.SIZE_1024x768);

  /**
   * Serialize this instance.
   *
   * @param dest Parcel to write to.
   */
  @Override
  public final void writeToParcel(final Parcel dest, final int flags) {
    // Only the ordinal is written. createFromParcel indexes values() with it, so both sides need
    // the same constant order.
    dest.writeInt(this.ordinal());
  }

  /**
   * @return Human readable description of InterstitialSize.
   */
  @Override
  public final String toString() {
    return String.format("[InterstitialSize width=%d height=%d adTypeId=%d]", width, height,
                         adTypeId);
  }

  /**
   * Instance just implements <code>writeToParcel</code>, so this always returns 0.
   */
  @Override
  public final int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<InterstitialSize> CREATOR =
          new Creator<InterstitialSize>() {
            public final InterstitialSize createFromParcel(final Parcel source) {
              // An int outside 0..4 throws ArrayIndexOutOfBoundsException.
              return InterstitialSize.values()[source.readInt()];
            }

            public final InterstitialSize[] newArray(final int size) {
              return new InterstitialSize[size];
            }
          };

  /**
   * These fields are set only in the constructor.
   */
  private int width;
  private int height;
  private int adTypeId;

  /**
   * Private constructor so no additional instances can be created.
   *
   * @param width    Width in pixels.
   * @param height   Height in pixels.
   * @param adTypeId Ad server canonical id.
   */
  private InterstitialSize(final int width, final int height, final int adTypeId) {
    this.width = width;
    this.height = height;
    this.adTypeId = adTypeId;
  }

  /**
   * @return width in pixels.
   */
  public final int getWidth() {
    return width;
  }

  /**
   * @return height in pixels.
   */
  public final int getHeight() {
    return height;
  }
}
