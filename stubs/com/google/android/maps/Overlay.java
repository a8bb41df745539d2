package com.google.android.maps;

/**
 * Stand-in for Google Maps v1's Overlay: something laid over a MapView.
 */
public abstract class Overlay {
}
