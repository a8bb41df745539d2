/*
 * Converts a list of filter actions to and from a JSON array of flat objects, one object per
 * action, for the Gson instances built by ManifestManager and PackTypeAdapter. Each object holds
 * the action's type under "name", its parameters as sibling keys, and its curve points as a string
 * array. Type names map to enum values by position. FILTER_STRINGS must list names in the same
 * order as FilterActionType's constants, because serialize indexes it by ordinal and deserialize
 * turns an index back into values()[index].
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
import java.util.Map;

class FilterActionTypeAdapter implements JsonDeserializer<List<FilterAction>>, JsonSerializer<List<FilterAction> > {

    FilterActionTypeAdapter(ManifestManager manager) {
        this.manager = manager;
    }

    @Override
    public JsonElement serialize(List<FilterAction> src,
                                 Type typeOfSrc, JsonSerializationContext context) {
        JsonArray actions = new JsonArray();
        for (FilterAction action : src) {
            JsonObject actionContainer = new JsonObject();
            FilterActionType type = action.getType();
            String typeName = FilterAction.FILTER_STRINGS.get(type.ordinal());
            actionContainer.addProperty("name", typeName);
            for (String parm : action.parms.keySet()) {
                // On a round trip, parms also holds the "name" key that deserialize copied in,
                // which rewrites the same value here.
                actionContainer.addProperty(parm, action.parms.get(parm));
            }
            // The array key is left out when there are no curve points, so plain actions serialize
            // without it.
            if (!action.curveChannelParams.isEmpty()) {
                JsonArray points = new JsonArray();
                for (String point : action.curveChannelParams) {
                    points.add(point);
                }
                actionContainer.add("CurveChannelParams", points);
            }
            actions.add(actionContainer);
        }
        return actions;
    }

    final ManifestManager manager;

    @Override
    public List<FilterAction> deserialize(JsonElement json,
                                          Type typeOfT, JsonDeserializationContext jdc) {
        ArrayList<FilterAction> ret = new ArrayList<>();
        for (JsonElement actionContainerE : json.getAsJsonArray()) {
            JsonObject actionContainer = actionContainerE.getAsJsonObject();
            JsonElement nameElt = actionContainer.get("name");
            String name = nameElt.getAsString();
            FilterAction newAction = new FilterAction(R1PhotoEffectsSDK.getManager().ApplicationContext);
            // An unknown name gives -1 and the action is dropped, so the returned list can be
            // shorter than the JSON array. A missing "name" key makes nameElt null and throws
            // before this point.
            int type = FilterAction.FILTER_STRINGS.indexOf(name);
            if (type < 0) {
                continue;
            }
            newAction.setType(FilterActionType.values()[type]);
            for (Map.Entry<String, JsonElement> parm : actionContainer.getAsJsonObject().entrySet()) {
                // Any array-valued key is read as curve points whatever its name, and several
                // arrays would be appended into one list.
                if (parm.getValue().isJsonArray()) {
                    // the points of a curve
                    for (JsonElement point : parm.getValue().getAsJsonArray()) {
                        newAction.curveChannelParams.add(point.getAsString());
                    }
                } else {
                    // Every other key, "name" included, is kept as a string: a JSON number 0.5 is
                    // stored as "0.5". A nested object would make getAsString throw.
                    newAction.parms.put(parm.getKey(), parm.getValue().getAsString());
                }
            }
            ret.add(newAction);
        }
        return ret;
    }
}
