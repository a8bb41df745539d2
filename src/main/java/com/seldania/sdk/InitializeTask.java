/*
 * Runs the SDK's start-up network work on an AsyncTask background thread. It obtains a params file
 * from the cache or the params URL and hands it to the completion listener on the UI thread. It
 * then waits until EnvironmentInfo has a device id, sends the launch beacon, sends one conversion
 * request per conversion id on first launch, and finally writes the params file back to the cache.
 * Every request goes through an HttpHelper subclass that delegates to this task's HTTP client, and
 * any exception stops the remaining steps and is logged and recorded as a debug event instead of
 * propagating.
 */
package com.seldania.sdk;

import android.os.AsyncTask;
import android.util.Log;

import com.seldania.sdk.except.RetriesExhaustedException;
import com.seldania.sdk.params.ParamsFile;
import com.seldania.sdk.params.ParamsFileParser;
import com.seldania.sdk.util.BtLog;
import com.seldania.sdk.util.http.HttpHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Work the SDK performs in the background after initialization.
 *
 * Retrieves the params file, sends the launch beacon and, on first launch, the conversions, then caches the params file.
 */
public class InitializeTask extends AsyncTask<String, ParamsFile, Void> {

    /**
     * Name of the serialized params file in the app's cache directory, used by both the read and
     * the write path.
     */
    private static final String CACHED_PARAMS_FILE_NAME = "cachedParamsFile";

    private final OpenXHttpClient httpClient;
    private final UrlBuilder urlBuilder;
    private final EnvironmentInfo envInfo;
    private final CompletionListener completionListener;
    private final HttpHelper httpHelper;

    public InitializeTask(UrlBuilder urlBuilder, EnvironmentInfo envInfo, CompletionListener completionListener) {
        httpClient = new OpenXHttpClient(envInfo);
        this.urlBuilder = urlBuilder;
        this.envInfo = envInfo;
        this.completionListener = completionListener;
        // The helper's request hook casts the client to the type created above, so these two must
        // stay paired.
        httpHelper = new InitializeTaskHttpHelper();
    }

    @Override
    protected Void doInBackground(String... params) {
        // Runs off the UI thread and ignores its arguments. The "Initialization" end event is
        // recorded only when every step succeeds; otherwise a single "Error initializing" event is
        // recorded.
        envInfo.debug.recordStartEvent("Initialization");
        try {
            initializeSdk();
            envInfo.debug.recordEndEvent("Initialization");
        } catch (RetriesExhaustedException ree) {
            BtLog.log(Log.ERROR, "Failed to initialize. No more retries");
            envInfo.debug.recordOneTimeEvent("Error initializing");
        } catch (Exception e) {
            BtLog.log(Log.ERROR, "An exception occurred while attempting to initialize");
            BtLog.log(Log.ERROR, Log.getStackTraceString(e));
            envInfo.debug.recordOneTimeEvent("Error initializing");
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(ParamsFile... values) {
        // Runs on the UI thread after the single publishProgress in initializeSdk, so the listener
        // gets the params file before the beacon and conversions go out.
        if (completionListener != null && values.length > 0) {
            completionListener.onInitializationComplete(values[0]);
        }
    }

    private void initializeSdk() {
        ParamsFile paramsFile = fetchParamsFile();
        // Published before any beacon, so the listener still receives the params file even if a
        // later request fails.
        publishProgress(paramsFile);
        // Blocks this background thread until setDeviceId has been called on envInfo's future; the
        // beacon goes out only after that.
        ensureDeviceIdPresent();
        sendLaunchBeacon(paramsFile);

        // Conversions are sent before the flag is written, so if a conversion request throws, the
        // flag stays unset and the next run sends conversions again.
        if (envInfo.isFirstLaunch()) {
            sendConversions(paramsFile);
            envInfo.setFirstLaunch(true);
        }

        // Caching comes last, so a failure in any earlier step leaves the cache file as it was.
        cacheParamsFile(paramsFile);
    }

    @SneakyThrows
    protected ParamsFile fetchParamsFile() {
        // The cache is read only when debug.paramsCacheEnabled is set, although cacheParamsFile
        // writes it regardless.
        ParamsFile paramsFile = envInfo.debug.paramsCacheEnabled ? getCachedParamsFile() : null;
        // A missing, unreadable or expired cached file leads to a network fetch.
        if (paramsFile == null || hasParamsFileExpired(paramsFile)) {
            envInfo.debug.recordStartEvent("Fetch params file");
            String paramsUrl = urlBuilder.getParamsUrl();
            try {
                BtLog.log(Log.DEBUG, String.format("Loading params file, url=\"%s\"", paramsUrl));
                HttpGet request = new HttpGet(paramsUrl);
                HttpResponse response = httpHelper.executeHttpRequest(httpClient, request);
                paramsFile = parseParamsFromStream(response.getEntity().getContent());
            } catch (Exception e) {
                BtLog.log(Log.ERROR, "Unable to fetch params file");
                throw e;
            }
            envInfo.debug.recordEndEvent("Fetch params file");
            BtLog.log(Log.INFO, "Params file fetched, url=\"" + paramsUrl + "\"");
        } else {
            BtLog.log(Log.INFO, "Using cached params file");
        }
        return paramsFile;
    }

    private boolean hasParamsFileExpired(ParamsFile paramsFile) {
        long expireTimeMillis = paramsFile.validUntil;
        long currentTimeMillis = System.currentTimeMillis();
        // validUntil is compared as epoch milliseconds, and equality counts as expired, so
        // validUntil equal to the current time forces a refetch.
        return expireTimeMillis <= currentTimeMillis;
    }

    /**
     * Returns null when the file is absent or cannot be deserialized, and fetchParamsFile then
     * falls back to the network.
     */
    private ParamsFile getCachedParamsFile() {
        ParamsFile cachedParamsFile = null;
        File dir = envInfo.context.getCacheDir();
        File paramsFile = new File(dir, CACHED_PARAMS_FILE_NAME);
        if (paramsFile.exists()) {
            ObjectInputStream objectInputStream = null;
            try {
                FileInputStream fileInputStream = new FileInputStream(paramsFile);
                objectInputStream = new ObjectInputStream(fileInputStream);
                cachedParamsFile = (ParamsFile) objectInputStream.readObject();
            } catch (Exception ex) {
                BtLog.log(Log.WARN, "An exception occurred while attempting to deserialize the cached params file");
                BtLog.log(Log.WARN, Log.getStackTraceString(ex));
                BtLog.log(Log.WARN, "Falling back on fetching params file from web");
            } finally {
                try {
                    if (objectInputStream != null) {
                        // Closing the object stream also closes the file stream underneath it.
                        objectInputStream.close();
                    }
                } catch (Exception ex) { /* ignore safely */ }
            }
        }
        return cachedParamsFile;
    }

    /**
     * Overwrites the previous file each run; a failure here is only logged and does not change the
     * task's outcome.
     */
    private void cacheParamsFile(ParamsFile paramsFile) {
        File dir = envInfo.context.getCacheDir();
        File cachedParamsFile = new File(dir, CACHED_PARAMS_FILE_NAME);
        ObjectOutputStream objectOutputStream = null;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(cachedParamsFile);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(paramsFile);
        } catch (Exception ex) {
            BtLog.log(Log.WARN, "An exception occurred while attempting to serialize and cache the params file");
            BtLog.log(Log.WARN, Log.getStackTraceString(ex));
        } finally {
            try {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            } catch (Exception ex) { /* ignore safely */ }
        }
    }

    private void ensureDeviceIdPresent() {
        envInfo.__getInitializerRequirementFuture().getDeviceId(); //block until device id set
    }

    protected void sendLaunchBeacon(ParamsFile paramsFile) {

        BtLog.log(Log.INFO, "Sending launch beacon, launchBeaconAuid=" + paramsFile.launchBeaconAuid);
        envInfo.debug.recordStartEvent("Send launch beacon");
        HttpGet launchBeaconRequest = new HttpGet(urlBuilder.getLaunchBeaconUrl(paramsFile));
        httpHelper.executeHttpRequest(httpClient, launchBeaconRequest);
        envInfo.debug.recordEndEvent("Send launch beacon");
        BtLog.log(Log.INFO, "Launch beacon sent");
    }

    protected void sendConversions(ParamsFile paramsFile) {
        envInfo.debug.recordStartEvent("Send conversions");
        // Requests are sent one at a time in list order, an empty list sends nothing, and the
        // first failure stops the loop and propagates.
        for (String conversionId : paramsFile.conversionIds) {
            sendConversion(paramsFile, conversionId);
        }
        envInfo.debug.recordEndEvent("Send conversions");
    }

    protected void sendConversion(ParamsFile paramsFile, String conversionId) {

        BtLog.log(Log.INFO, "Sending conversion, conversionId=" + conversionId);

        HttpGet conversionBeaconRequest = new HttpGet(urlBuilder.getConversionUrl(paramsFile, conversionId));
        httpHelper.executeHttpRequest(httpClient, conversionBeaconRequest);

        BtLog.log(Log.INFO, "Conversion sent");
    }

    protected ParamsFile parseParamsFromStream(InputStream responseStream) {
        ParamsFileParser paramsFileParser = new ParamsFileParser();
        // A new parser is created for each call and reads the whole response body.
        return paramsFileParser.parse(responseStream);
    }

    /**
     * Starts a new initialization task through {@link SeldaNia#beginInitializeTask()}.
     */
    public static void __beginTask() {
        SeldaNia.beginInitializeTask();
    }

    /**
     * Called on the UI thread from onProgressUpdate with the params file published in
     * initializeSdk.
     */
    public interface CompletionListener {
        void onInitializationComplete(ParamsFile paramsFile);
    }

    class InitializeTaskHttpHelper extends HttpHelper {

        @Override
        protected HttpResponse _executeHttpRequest(HttpClient httpClient, HttpUriRequest request) {
            // The cast holds only because this task builds its httpClient field as that type.
            return ((OpenXHttpClient) httpClient).executeOpenXRequest(request);
        }
    }
}
