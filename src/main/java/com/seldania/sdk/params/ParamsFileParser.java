/*
 * Pulls the params fields out of an XML stream into a new ParamsFile, matching start tags by name
 * wherever they sit in the tree; unknown tags are skipped, a repeated tag overwrites the earlier
 * value, and each conversionId is appended to the list.
 */
package com.seldania.sdk.params;

import android.util.Xml;

import java.io.InputStream;

import lombok.SneakyThrows;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a params file: {@code <params>} holding baseServerUrl, appWallUrl, launchBeaconAuid, customRequestArgs,
 * any number of conversionId, and validFor (seconds).
 */
public class ParamsFileParser {

    @SneakyThrows
    public ParamsFile parse(InputStream input) {
        ParamsFile params = new ParamsFile();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(input, "UTF-8");
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("baseServerUrl".equals(name)) {
                params.baseServerUrl = parser.nextText();
            } else if ("appWallUrl".equals(name)) {
                params.appWallUrl = parser.nextText();
            } else if ("launchBeaconAuid".equals(name)) {
                params.launchBeaconAuid = parser.nextText();
            } else if ("customRequestArgs".equals(name)) {
                params.customRequestArgs = parser.nextText();
            } else if ("conversionId".equals(name)) {
                params.conversionIds.add(parser.nextText());
            } else if ("validFor".equals(name)) {
                // validFor is taken as seconds from now: a value of 3600 read at time t gives
                // validUntil = t + 3,600,000 ms. Surrounding whitespace is trimmed; a value that
                // is not a number throws out of parse.
                params.validUntil = System.currentTimeMillis() + 1000L * Long.parseLong(parser.nextText().trim());
            }
        }
        return params;
    }
}
