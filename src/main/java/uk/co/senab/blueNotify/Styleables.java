package uk.co.senab.blueNotify;

/** The styleables of the app's own views: their attributes at the indices the views read (res/values/attrs.xml). */
public final class Styleables {

	/**
	 * The same array as R.styleable.PopupButton, not a copy, so attribute indices follow it.
	 */
	public static final int[] PopupButton = R.styleable.PopupButton;
}
