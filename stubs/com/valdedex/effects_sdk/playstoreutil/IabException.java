/*
 * Stand-in for Google Play in-app billing: a failed billing call (see IabHelper).
 */
package com.valdedex.effects_sdk.playstoreutil;

public class IabException extends Exception {
	private final IabResult mResult;

	public IabException(IabResult result) {
		super(result.getMessage());
		mResult = result;
	}

	public IabResult getResult() {
		return mResult;
	}
}
