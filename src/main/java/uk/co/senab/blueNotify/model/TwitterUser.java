/*
 * Models a Twitter account parsed from a JSON users array. parseUsers turns each array entry into
 * a user through parseUser and indexes the results by id in a map. Equality and hashing use only
 * the id, while compareTo orders users by name, so sorting and set or map membership rely on
 * different keys.
 */
package uk.co.senab.blueNotify.model;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterUser implements Comparable, IGraphObject {

    private static final long serialVersionUID = -8651895380503198760L;

    /**
     * Returns null for an empty users array. It returns an empty map when the array is missing,
     * and a partial map if an entry that is not an object stops the loop. A later user with a
     * repeated id replaces the earlier one.
     */
    public static HashMap<String, TwitterUser> parseUsers(JSONObject content) {
        HashMap<String, TwitterUser> users = null;
        try {
            users = new HashMap<String, TwitterUser>();
            JSONArray array = content.getJSONArray("users");
            if (array.length() == 0) {
                return null;
            }

            int count = array.length();

            for (int i = 0; i < count; i++) {
                // For each child as a TwitterUser
                TwitterUser twUser = parseUser(array.getJSONObject(i));
                if (twUser != null) {

                    users.put(twUser.id, twUser);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
    }

    private static TwitterUser parseUser(JSONObject user) {
        TwitterUser item = null;
        try {
            // The follower and following flags stay false, and lastUpdated is the parse time in
            // milliseconds. A missing id, name or screen_name yields null.
            item = new TwitterUser(user.getString("id"), user.getString("name"),
                    user.getString("screen_name"), System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    private String id, name, screenName;
    private long lastUpdated;
    private boolean follower, following;

    public TwitterUser(String id, String name, String screenName,
                       long lastUpdated, boolean follower, boolean following) {
        this.id = id;
        this.name = name;
        this.screenName = screenName;
        this.lastUpdated = lastUpdated;
        this.follower = follower;
        this.following = following;

    }

    public TwitterUser(String id, String name, String screenName, long lastUpdated) {
        this.id = id;
        this.name = name;
        this.screenName = screenName;
        this.lastUpdated = lastUpdated;
    }

    public TwitterUser() {
    }

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException for anything that is not a TwitterUser, and
        // NullPointerException when either name is null. The comparison is case-sensitive, so
        // "Zed" sorts before "amy".
        TwitterUser other = (TwitterUser) another;
        return this.name.compareTo(other.name);
    }

    @Override
    public final String getId() {
        return this.id;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    public final void setFollower(boolean isFollower) {
        this.follower = isFollower;
    }

    public final void markFollowing() {
        this.following = true;
    }

    /**
     * Gives the screen name, which is null for a user built with the no-argument constructor.
     */
    public String toString() {
        return screenName;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash depends only on id, to agree with equals; a null id hashes to 31.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // getClass is used rather than instanceof, so a subclass instance never equals a plain
        // TwitterUser.
        if (getClass() != obj.getClass()) {
            return false;
        }
        TwitterUser other = (TwitterUser) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }
}
