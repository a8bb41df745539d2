package com.seldania.sdk;

import com.seldania.sdk.util.http.GzippingHttpClient;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;

/**
 * The client for the ad server's params, beacon and conversion requests, sent as this device.
 */
public class OpenXHttpClient extends GzippingHttpClient {
    private final EnvironmentInfo envInfo;

    public OpenXHttpClient(EnvironmentInfo envInfo) {
        this.envInfo = envInfo;
    }

    /** Executes the request and reads its answer whole, which frees the connection for the next request. */
    @SneakyThrows
    public HttpResponse executeOpenXRequest(HttpUriRequest request) {
        // The result reads as SeldaNia/VERSION (Android osVersion; deviceName), replacing any
        // User-Agent already set.
        request.setHeader("User-Agent", String.format("SeldaNia/%s (Android %s; %s)", SeldaNia.VERSION,
                envInfo.osVersion, envInfo.deviceName));
        // An IOException from execute is rethrown undeclared through @SneakyThrows.
        HttpResponse response = execute(request);
        if (response.getEntity() != null) {
            // BufferedHttpEntity reads the body into memory now, releasing the connection, and
            // lets callers read the body more than once.
            response.setEntity(new BufferedHttpEntity(response.getEntity()));
        }
        return response;
    }
}
