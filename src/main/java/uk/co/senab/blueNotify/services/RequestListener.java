/*
 * Request outcome callback: onError receives the throwable and its request type.
 */
package uk.co.senab.blueNotify.services;

import uk.co.senab.blueNotify.RequestType;

public interface RequestListener {

	public void onError(Throwable t, RequestType r);

	public void onComplete();

}
