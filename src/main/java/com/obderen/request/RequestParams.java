package com.obderen.request;

import java.util.LinkedHashMap;

/**
 * The device parameters sent with a request, by name.
 */
public final class RequestParams extends LinkedHashMap<String, String> {
	/**
	 * Being a LinkedHashMap, the parameters reach the query in the order they were put.
	 */
	private static final long serialVersionUID = 1L;
}
