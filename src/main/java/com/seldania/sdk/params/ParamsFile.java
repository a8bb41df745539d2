package com.seldania.sdk.params;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's params file: where its ads are served and what to report on launch. Cached between launches until validUntil.
 */
public class ParamsFile implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Each string stays null when its element is missing from the file.
     */
    public String baseServerUrl;
    public String appWallUrl;
    public String launchBeaconAuid;
    public String customRequestArgs;
    /**
     * Starts empty; the parser adds one entry per conversionId element, duplicates included.
     */
    public List<String> conversionIds = new ArrayList<String>();
    /** Time in ms after which the params file is fetched again. */
    public long validUntil;
}
