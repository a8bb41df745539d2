/* Stand-in for the Facebook Android SDK's AsyncFacebookRunner: only its RequestListener (the app's renamed fork) is used. */
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	/** Receives the answer of a request, or the error that stopped it. */
	public interface RequestListener {
		void a(String response);

		void a(FileNotFoundException e);

		void a(IOException e);

		void a(MalformedURLException e);
	}
}
