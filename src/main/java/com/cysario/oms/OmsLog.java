/*
 * Static helpers for debug logging under the tag OMS, a wall-clock timeout check, choosing the
 * event API URL, and UTF-8 text reading and writing of app-private files. The only state is the
 * public debug switch, which log reads on each call.
 */
package com.cysario.oms;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Scanner;

public final class OmsLog {
    public static boolean debug = false;

    public static boolean hasElapsed(long startingTime, long timeoutInMillis) {
        // The comparison is strict: with start 1000 and timeout 500, the result is true only once
        // the clock passes 1500.
        boolean timedOut = (startingTime + timeoutInMillis) < System.currentTimeMillis();
        return timedOut;
    }

    public static void log(String message) {
        if (debug) {
            Log.d("OMS", message);
        }
    }

    /**
     * Gets the event API url for the given server mode.
     *
     * @param mode
     *            0 for development, 1 for QA, anything else for production
     * @return A string with the URL
     */
    public static String getServerUrl(int mode) {
        String url;

        switch (mode) {
        case 0:
            url = "https://mss-dev.oms-service.example/oms/client/event/select.json";
            break;
        case 1:
            url = "https://mss-qa.oms-service.example/oms/client/event/select.json";
            break;
        case 2:
            url = "https://mss.oms-service.example/oms/client/event/select.json";
            break;
        case 3:
        default:
            url = "https://mss.oms-service.example/oms/client/event/select.json";
        break;
        }

        // A set fplus.oms.url property overrides mode entirely. The path is appended directly, so
        // the property needs its own trailing slash.
        String server = System.getProperty("fplus.oms.url");
        return server != null ? server + "oms/client/event/select.json" : url;
    }

    public static void writeFile(Context context, String path, String data) throws IOException {
        Writer writer = null;
        try {
            // MODE_PRIVATE replaces any existing file rather than appending to it.
            writer = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(path, Context.MODE_PRIVATE), "UTF-8"));
            writer.write(data);
        } finally {
            // The writer is null only when opening the file threw, and then there is nothing to
            // close.
            if (writer != null) {
            	writer.flush();
                writer.close();
            }
        }
    }

    public static String readFile(Context context, String path) throws FileNotFoundException {
        StringBuilder fileContents = new StringBuilder();

        String lineSep = System.getProperty("line.separator");
        // A missing file throws here, before the try, so there is no scanner to close.
        Scanner scanner = new Scanner(context.openFileInput(path), "UTF-8");

        try {
            while (scanner.hasNextLine()){
            	// A separator follows every line, including the last, so a file without a final
            	// newline gains one. An empty file yields an empty string.
            	fileContents.append(scanner.nextLine()).append(lineSep);
            }
        } finally {
            scanner.close();
        }
        return fileContents.toString();
    }
}
