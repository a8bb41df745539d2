/*
 * Turns a script-side "sendRequest" call into an HTTP request and returns the response to the
 * plugin caller as JSON. execute dispatches on the action name. sendRequest unpacks a four-element
 * array, createRequest builds a GET or POST, and setHeaders copies caller headers onto it.
 * executeRequest then runs the request through a new GzippingHttpClient and converts the reply
 * with responseToJson. Failures surface as ERROR results rather than propagating out of execute.
 */
package com.seldania.sdk.phonegap;

import com.seldania.sdk.phonegap.api.Plugin;
import com.seldania.sdk.phonegap.api.PluginResult;
import com.seldania.sdk.phonegap.api.PluginResult.Status;
import com.seldania.sdk.util.BtLog;
import com.seldania.sdk.util.Util;
import com.seldania.sdk.util.http.GzippingHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpPlugin extends Plugin
{
	private static final String SEND_REQUEST_ACTION = "sendRequest";
	
	/**
	 * Exceptions thrown while parsing or building the request, including a failed cast or the
	 * unsupported-method IllegalArgumentException, are caught here and their message becomes the
	 * ERROR payload.
	 */
	@Override
	public PluginResult execute(String pAction, JSONArray pData, String pCallbackId) 
	{
		PluginResult retval;
		
		try 
		{			
			if (SEND_REQUEST_ACTION.equals(pAction))
			{
				retval = sendRequest(pData);
			}
			else
			{
				retval = new PluginResult(Status.ERROR, String.format("HttpPlugin does not have the specified action, action=\"%s\"", pAction));
			}
		}
		catch (Exception e) 
		{
			BtLog.log(5, "An exception occurred while invoking the HttpPlugin", e);
			retval = new PluginResult(Status.ERROR, e.getMessage());
		}
    	
		return retval;
	}

	/**
	 * Expects pData to be a JSON array with 4 params:
	 * 		[0] hrefString:  String.  The url hyperlink.  Ex, http://www.google.com
	 * 		[1] method:  String.  The HTTP method.  Ex, GET, POST
	 * 		[2] payload:  String or null.  The form-encoded payload.  Ex, username=jdoe
	 * 		[3] headers:  JSONObject or null.  The HTTP headers.  Ex, {"Accept":"text/html"}
	 */
	private PluginResult sendRequest(JSONArray pData) throws JSONException, UnsupportedEncodingException
	{
		String url = (String)pData.get(0);
		// Uppercasing lets "get" or "post" match the exact comparisons in createRequest.
		String method = ((String) pData.get(1)).toUpperCase();
		// JSON null arrives as the JSONObject.NULL sentinel rather than Java null, so it is
		// checked by identity and mapped to null.
		String payload = (pData.get(2) == JSONObject.NULL) ? null : (String)pData.get(2);
		JSONObject headers = (pData.get(3) == JSONObject.NULL) ? null : (JSONObject)pData.get(3);
		
		HttpUriRequest request = createRequest(url, method, payload);
		
		// Headers are applied after createRequest, so a caller-supplied Content-Type replaces the
		// POST default because setHeader overwrites.
		if (headers != null)
		{
			setHeaders(request, headers);
		}
		
		return executeRequest(request);
	}
	
	private PluginResult executeRequest(HttpUriRequest pRequest)
	{
		PluginResult retval;
		
		// A fresh client is made per call; an execute failure and a wrapped exception from
		// responseToJson both end in the same generic message.
		HttpClient client = new GzippingHttpClient();
    	try
    	{
    		HttpResponse response = client.execute(pRequest);
    		retval = new PluginResult(Status.OK, responseToJson(response));
    	}
    	catch (Exception e)
    	{
    		retval = new PluginResult(Status.ERROR, "Connection could not be established");
    	}
    	
    	return retval;
	}
	
	private void setHeaders(HttpUriRequest pRequest, JSONObject pHeaders) throws JSONException
	{
		@SuppressWarnings("unchecked")
		Iterator<String> keys = pHeaders.keys();
		
		while (keys.hasNext())
		{
			String key = keys.next();
			// Values are stringified, so a JSON value of 5 becomes the header text "5".
			pRequest.setHeader(key, pHeaders.get(key).toString());
		}
	}
	
	private HttpUriRequest createRequest(String pUrl, String pMethod, String pPayload) throws UnsupportedEncodingException
	{
		HttpUriRequest retval;
		
		if ("GET".equals(pMethod))
		{
			retval = new HttpGet(pUrl);
		}
		else if ("POST".equals(pMethod))
		{
			HttpPost post = new HttpPost(pUrl);
			
			post.setEntity(new StringEntity(pPayload));
			post.setHeader("Content-Type", "application/x-www-form-urlencoded");
			
			retval = post;
		}
		else
		{
			throw new IllegalArgumentException("Method not supported, method=\"" + pMethod + "\"");
		}
		
		return retval;
	}
	
	private static final JSONObject responseToJson(HttpResponse pResponse)
	{
		try
		{
			JSONObject retval = new JSONObject();
			JSONObject headers = new JSONObject();
			
			for (Header header : pResponse.getAllHeaders())
			{
				// JSONObject.put replaces existing keys, so for a repeated header name only its
				// last value is kept.
				headers.put(header.getName(), header.getValue());
			}
			
			// The result has the shape {"httpCode":200,"headers":{...},"responseBody":"..."}, with
			// the body read fully into a string.
			retval.put("httpCode", pResponse.getStatusLine().getStatusCode());
			retval.put("headers", headers);
			retval.put("responseBody", Util.toString(pResponse.getEntity().getContent()));
			
			return retval;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
