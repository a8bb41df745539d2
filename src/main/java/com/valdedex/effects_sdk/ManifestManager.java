package com.valdedex.effects_sdk;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.s;
import com.android.volley.toolbox.q;
import com.google.a.c.a;
import com.google.a.f;
import com.google.a.h;
import com.google.a.o;

import java.io.StringWriter;
import java.util.List;

import org.json.JSONObject;

class ManifestManager {
    private static ManifestManager sInstance;

    private static final String PREF_CACHED_MANIFEST = "cachedmanifest";

    Manifest activeManifest;

    private ManifestManager() {
        h builder = new h();
        builder.a(new a<List<FilterAction>>(){}.getType(), new FilterActionTypeAdapter(this));
        builder.a(Manifest.class, new ManifestTypeAdapter(this));
        builder.a(Pack.class, new PackTypeAdapter(this));
        builder.a();
        gson = builder.b();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(R1PhotoEffectsSDK.getManager().ApplicationContext);
        if (prefs.contains(PREF_CACHED_MANIFEST)) {
            String manifestPref = prefs.getString(PREF_CACHED_MANIFEST, null);
            activeManifest = gson.a(manifestPref, Manifest.class);
        }
    }

    /**
     * Clear all saved default preferences, including the cached manifest
     */
    public void clearSavedPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(R1PhotoEffectsSDK.getManager().ApplicationContext);
        SharedPreferences.Editor editor = prefs.edit();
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
        final String[] allTypes = new String[] { "stickerpacks", "filterpacks", "textpacks", "borderpacks" };
        for (String typeName : allTypes) {
            List<Pack> listOfType = getPacksByType(typeName);
            if (listOfType == null) { return null; }
            for (Pack thisPack : listOfType) {
                if (thisPack.product_id.equals(packId)) {
                    return thisPack;
                }
            }
        }

        return null;
    }

    public boolean ready() { return getManifest() != null; }

    f gson;

    protected void storeManifestInSharedPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(R1PhotoEffectsSDK.getManager().ApplicationContext);
        SharedPreferences.Editor editor = prefs.edit();
        Manifest manifest = getManifest();
        String manifestJson;
        if (manifest == null) {
            // no manifest is stored as a JSON null
            StringWriter writer = new StringWriter();
            gson.a(o.a, writer);
            manifestJson = writer.toString();
        } else {
            StringWriter writer = new StringWriter();
            gson.a(manifest, manifest.getClass(), writer);
            manifestJson = writer.toString();
        }
        editor.putString(PREF_CACHED_MANIFEST, manifestJson);
        editor.commit();
    }

    public void loadAvailablePacks() {
        String providerId = R1PhotoEffectsSDK.getManager().getAppToken();
        String manifestUrl = R1Net.getInstance().getUrl(String.format("applications/%s/manifest.json", providerId));
        // method 0 is a GET request
        q manifestRequest = new q(0, manifestUrl, null, new s<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (getManifest() != null) {
                            Manifest newManifest = gson.a(response.toString(), Manifest.class);
                            newManifest.mergeWithManifest(getManifest());
                            activeManifest = newManifest;
                        } else {
                            activeManifest = gson.a(response.toString(), Manifest.class);
                        }
                        activeManifest.reconcileWithStore();
                        storeManifestInSharedPrefs();
                        R1PhotoEffectsSDK.getManager().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                EffectsAssetManager.getInstance().queueAssetDownloads();
                                BusProvider.getInstance().c(new Events.PackListReady());
                            }
                        });
                    }
                }).start();
            }
        }, null);
        R1Net.getInstance().getQueue().a(manifestRequest);
    }

    public Pack packFromJSON(JSONObject jsonPack) {
        Pack pack = gson.a(jsonPack.toString(), Pack.class);
        for (Item item : pack.items) {
            item.pack = pack;
        }
        return pack;
    }

}
