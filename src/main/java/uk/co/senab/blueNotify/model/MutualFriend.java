/*
 * Holds the id and name of a mutual friend as an IGraphObject and builds one from a JSON object.
 */
package uk.co.senab.blueNotify.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MutualFriend implements IGraphObject {
    private static final long serialVersionUID = -5744228393376420854L;

    private String name;
    private String id;

    public MutualFriend(String id, String name) {
        this.name = name;
        this.id = id;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getId() {
        return id;
    }

    /**
     * Returns null, after printing the stack trace, when id or name is missing from the JSON
     * object.
     */
    public static MutualFriend fromJson(JSONObject jsonObject) {
        MutualFriend friend = null;

        try {
            String id = jsonObject.getString("id");
            String name = jsonObject.getString("name");

            friend = new MutualFriend(id, name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return friend;
    }
}
