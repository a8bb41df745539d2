/*
 * Holds one tag on a photo (user id, name and an x/y position) and parses the data array of a JSON
 * string into a list of them.
 */
package uk.co.senab.blueNotify.model;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoTag implements Serializable {

	private static final long serialVersionUID = -8010993536670627451L;
	
	private String name;
	private String uid;
	private double xPerc;
	private double yPerc;
	
	public PhotoTag() {
	}
	
	public PhotoTag(String uid, String name, double x, double y) {
		this.uid = uid;
		this.name = name;
		this.xPerc = x;
		this.yPerc = y;
	}
	
	public final String getName() {
		return name;
	}

	public final double getXPerc() {
		return xPerc;
	}

	public final double getYPerc() {
		return yPerc;
	}
	
	public final String getUid() {
		return uid;
	}
	
	public static ArrayList<PhotoTag> parseTags(String json) throws FacebookError {
		ArrayList<PhotoTag> results = null;
		try {
			// A FacebookError from Util.parseJson propagates to the caller, while a JSONException
			// is caught and printed.
			JSONObject jSonResults = Util.parseJson(json);
			JSONArray tags = jSonResults.getJSONArray("data");
			results = new ArrayList<PhotoTag>();
			int length = tags.length();
			// Each tag needs id, name, x and y; the first incomplete tag stops parsing and the
			// tags read so far are returned, or null if data itself was missing.
			for (int i = 0; i < length; i++) {
				JSONObject tag =  tags.getJSONObject(i);
				
				results.add(new PhotoTag(tag.getString("id"), tag.getString("name"), tag.getDouble("x"), tag.getDouble("y")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return results;
	}
}
