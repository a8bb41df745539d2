package uk.co.senab.blueNotify;

/**
 * The outcome of the Facebook login dialog, handed to the screen that waits for it.
 */
public final class LoginEvents {

	public interface Listener {
		void onLoginSuccess();

		void onLoginError(String message);
	}

	/**
	 * One listener at a time: a new one replaces the old, and null detaches it. Events with no
	 * listener are dropped.
	 */
	private static Listener listener;

	public static void setListener(Listener l) {
		listener = l;
	}

	public static void onLoginSuccess() {
		if (listener != null) {
			listener.onLoginSuccess();
		}
	}

	public static void onLoginError(String message) {
		if (listener != null) {
			listener.onLoginError(message);
		}
	}
}
