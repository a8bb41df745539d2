/*
 * Serializes a Pack with its own Gson and drops the "items" key when the pack has no items. That
 * Gson registers only the filter action adapter, not this class. So toJsonTree on a Pack uses
 * reflection over exposed fields instead of calling back into serialize without end.
 */
package com.valdedex.effects_sdk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

class PackTypeAdapter implements JsonSerializer<Pack> {
    private Gson gson;

    protected PackTypeAdapter(ManifestManager manager) {
        this.manager = manager;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(new TypeToken<List<FilterAction>>(){}.getType(), new FilterActionTypeAdapter(manager));
        builder.excludeFieldsWithoutExposeAnnotation();
        gson = builder.create();
    }

    @Override
    public JsonElement serialize(Pack src,
                                 Type typeOfSrc, JsonSerializationContext context) {
        JsonObject packJson = gson.toJsonTree(src).getAsJsonObject();
        // An empty list would otherwise be written as an empty items array.
        if (src.items.size() == 0) { packJson.remove("items"); }
        return packJson;
    }

    final ManifestManager manager;
}
