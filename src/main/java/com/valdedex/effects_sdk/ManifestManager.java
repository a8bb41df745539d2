/*
 * Owns the single active Manifest: it restores it from the default SharedPreferences at creation,
 * refreshes it from the server and writes it back after each refresh. The Gson built here routes
 * Manifest, Pack and List<FilterAction> through the three adapters, which read manager.gson back
 * when they handle nested packs. A refresh runs as fetch, parse, merge with the old manifest,
 * store reconciliation and persisting, then asset downloads and a PackListReady event on the main
 * thread.
 */
package com.valdedex.effects_sdk;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;

import java.io.StringWriter;
import java.util.List;

import org.json.JSONObject;

class ManifestManager {
    /**
     * getInstance creates the instance on first call without locking. Construction reads the SDK
     * manager's ApplicationContext, so that must already be set.
     */
    private static ManifestManager sInstance;

    private static final String PREF_CACHED_MANIFEST = "cachedmanifest";

    /**
     * Null until a cached or downloaded manifest is parsed; ready() reports whether it is set.
     */
    Manifest activeManifest;

    private ManifestManager() {
        GsonBuilder builder = new GsonBuilder();
        // The adapters receive this before gson is assigned, which works because they only read
        // manager.gson when they serialize or deserialize.
        builder.registerTypeAdapter(new TypeToken<List<FilterAction>>(){}.getType(), new FilterActionTypeAdapter(this));
        builder.registerTypeAdapter(Manifest.class, new ManifestTypeAdapter(this));
        builder.registerTypeAdapter(Pack.class, new PackTypeAdapter(this));
        builder.excludeFieldsWithoutExposeAnnotation();
        gson = builder.create();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(R1PhotoEffectsSDK.getManager().ApplicationContext);
        if (prefs.contains(PREF_CACHED_MANIFEST)) {
            String manifestPref = prefs.getString(PREF_CACHED_MANIFEST, null);
            // A cache written for a null manifest holds the text null, which Gson parses back to
            // null, so activeManifest stays unset.
            activeManifest = gson.fromJson(manifestPref, Manifest.class);
        }
    }

    /**
     * Clear all saved default preferences, including the cached manifest
     */
    public void clearSavedPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(R1PhotoEffectsSDK.getManager().ApplicationContext);
        SharedPreferences.Editor editor = prefs.edit();
        // Clears every key in the default preferences file, not only the cached manifest, and
        // leaves activeManifest in memory as it is.
        editor.clear();
        editor.commit();
    }

    protected synchronized Manifest getManifest() {
        return activeManifest;
    }

    public static ManifestManager getInstance() {
        if (sInstance == null) {
            sInstance = new ManifestManager();
        }
        return sInstance;
    }

    public List<Pack> getPacksByType(String packType) {
        return getManifest() == null ? null : getManifest().allPacks.get(packType);
    }

    public Pack getPackById(String packId) {
        // Only these four type names are searched. If there is no manifest, or the list for one of
        // these types is absent, the search ends with null without checking the later types.
        final String[] allTypes = new String[] { "stickerpacks", "filterpacks", "textpacks", "borderpacks" };
        for (String typeName : allTypes) {
            List<Pack> listOfType = getPacksByType(typeName);
            if (listOfType == null) { return null; }
            for (Pack thisPack : listOfType) {
                // product_id must be non-null on every pack checked before a match.
                if (thisPack.product_id.equals(packId)) {
                    return thisPack;
                }
            }
        }

        return null;
    }

    public boolean ready() { return getManifest() != null; }

    Gson gson;

    protected void storeManifestInSharedPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(R1PhotoEffectsSDK.getManager().ApplicationContext);
        SharedPreferences.Editor editor = prefs.edit();
        Manifest manifest = getManifest();
        String manifestJson;
        if (manifest == null) {
            // no manifest is stored as a JSON null
            StringWriter writer = new StringWriter();
            // Writes the JSON literal null, which the constructor reads back as no manifest.
            gson.toJson(JsonNull.INSTANCE, writer);
            manifestJson = writer.toString();
        } else {
            StringWriter writer = new StringWriter();
            // Passing the runtime class routes a Manifest through ManifestTypeAdapter, which
            // serializes each pack with PackTypeAdapter.
            gson.toJson(manifest, manifest.getClass(), writer);
            manifestJson = writer.toString();
        }
        editor.putString(PREF_CACHED_MANIFEST, manifestJson);
        // commit writes synchronously and blocks the caller; the refresh path calls this from its
        // background thread.
        editor.commit();
    }

    public void loadAvailablePacks() {
        String providerId = R1PhotoEffectsSDK.getManager().getAppToken();
        String manifestUrl = R1Net.getInstance().getUrl(String.format("applications/%s/manifest.json", providerId));
        // method 0 is a GET request
        JsonObjectRequest manifestRequest = new JsonObjectRequest(0, manifestUrl, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                // Parsing, merging and storing run on a new thread, so the response listener
                // returns at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (getManifest() != null) {
                            Manifest newManifest = gson.fromJson(response.toString(), Manifest.class);
                            // The new manifest takes over state from the one it replaces, such as
                            // owned downloaded packs and download flags, before it becomes active.
                            newManifest.mergeWithManifest(getManifest());
                            activeManifest = newManifest;
                        } else {
                            activeManifest = gson.fromJson(response.toString(), Manifest.class);
                        }
                        // Store reconciliation is started before the manifest is persisted.
                        activeManifest.reconcileWithStore();
                        storeManifestInSharedPrefs();
                        // Asset downloads are queued and listeners notified only after the
                        // manifest is active and persisted.
                        R1PhotoEffectsSDK.getManager().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                EffectsAssetManager.getInstance().queueAssetDownloads();
                                BusProvider.getInstance().post(new Events.PackListReady());
                            }
                        });
                    }
                }).start();
            }
        }, null);
        // The request has no error listener, so a failed fetch leaves the manifest unchanged and
        // posts no PackListReady.
        R1Net.getInstance().getQueue().add(manifestRequest);
    }

    public Pack packFromJSON(JSONObject jsonPack) {
        Pack pack = gson.fromJson(jsonPack.toString(), Pack.class);
        // Items get a link back to their pack. Unlike ManifestTypeAdapter, this neither sets the
        // pack type nor calls setFilterActionsBaseDir.
        for (Item item : pack.items) {
            item.pack = pack;
        }
        return pack;
    }

}
