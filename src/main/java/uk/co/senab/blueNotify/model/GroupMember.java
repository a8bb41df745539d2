/*
 * Turns the "data" array of a JSON response into GroupMember objects holding just an ID and a
 * name. parseMembers walks the array and hands each element to parseMember.
 */
package uk.co.senab.blueNotify.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMember implements IGraphObject {

	private static final long serialVersionUID = 8526159664348654955L;
	private String id;
	private String name;

	public GroupMember(String id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public final String getId() {
		return id;
	}

	@Override
	public final String getName() {
		return name;
	}

	/**
	 * Returns null when "data" is empty. If "data" is missing, it returns the empty list it
	 * started with. If an error happens partway through, it returns the members added before that
	 * point.
	 */
	public static List<GroupMember> parseMembers(JSONObject jResults) {
		List<GroupMember> list = new ArrayList<GroupMember>();

		try {
			JSONArray jsonArray = jResults.getJSONArray("data");
			if (jsonArray.length() == 0) {
				list = null;
			} else {
				final int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					// A member that fails to parse is added as a null element, so the list keeps
					// one entry per array element.
					list.add(parseMember(jsonArray.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	private static GroupMember parseMember(JSONObject jsonObj) {
		GroupMember newObj;
		try {
			String theID = jsonObj.getString("id");
			String theName = jsonObj.getString("name");
			newObj = new GroupMember(theID, theName);
		} catch (JSONException e) {
			e.printStackTrace();
			newObj = null;
		}

		return newObj;
	}
}
