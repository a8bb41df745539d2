/*
 * Maps a Manifest to a JSON object holding id, application_id and one array of packs per name in
 * Pack.ALL_PACK_TYPES, and back again. Packs are converted with manager.gson rather than the
 * context. That sends serialization through PackTypeAdapter and deserialization through Gson's
 * reflective handling of exposed fields.
 */
package com.valdedex.effects_sdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

class ManifestTypeAdapter implements JsonDeserializer<Manifest>, JsonSerializer<Manifest> {

    ManifestTypeAdapter(ManifestManager manager) {
        this.manager = manager;
    }

    @Override
    public JsonElement serialize(Manifest src,
                                 Type typeOfSrc, JsonSerializationContext context) {
        JsonObject container = new JsonObject();

        container.addProperty("id", src.id);
        container.addProperty("application_id", src.application_id);
        for (String packTypeP : Pack.ALL_PACK_TYPES) {
            JsonArray thisPackType = new JsonArray();
            // Every pack type must have a list in allPacks; a missing one makes this loop throw.
            for (Pack pack : src.allPacks.get(packTypeP)) {
                thisPackType.add(manager.gson.toJsonTree(pack));
            }
            container.add(packTypeP, thisPackType);
        }

        return container;
    }

    final ManifestManager manager;

    @Override
    public Manifest deserialize(JsonElement json,
                                          Type typeOfT, JsonDeserializationContext jdc) {
        JsonObject jdcWrapped = json.getAsJsonObject();
        Manifest ret = new Manifest();

        // id, application_id and every pack type key must be present in the JSON; for a missing
        // key, get returns null and the call throws.
        ret.id = jdcWrapped.get("id").getAsString();
        ret.application_id = jdcWrapped.get("application_id").getAsString();

        for (String packTypeP : Pack.ALL_PACK_TYPES) {
            List<Pack> thisPackType = new ArrayList<>();
            JsonArray thisPackTypeJson = jdcWrapped.get(packTypeP).getAsJsonArray();
            for (int i = 0; i < thisPackTypeJson.size(); ++i) {
                JsonObject packJson = thisPackTypeJson.get(i).getAsJsonObject();
                Pack pack = manager.gson.fromJson(packJson, Pack.class);
                // The pack type comes from the array the pack sits in, not from the pack's own
                // JSON.
                pack.setType(Pack.TYPE.getType(packTypeP));
                for (Item item : pack.items) {
                    item.pack = pack;
                    // Each item is linked to its pack before setFilterActionsBaseDir runs on it.
                    item.setFilterActionsBaseDir();
                }
                thisPackType.add(pack);
            }
            ret.allPacks.put(packTypeP, thisPackType);
        }

        return ret;
    }
}
