// Stand-in for basic-http-client (com.turbomanage.httpclient.android): the obfuscated name of AndroidHttpClient.
package com.turbomanage.httpclient.android;

public class a_2 extends AndroidHttpClient {
}
