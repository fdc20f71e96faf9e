package com.tallalio.utill;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Google Places Autocomplete answer: one map per prediction, with its "description".
 */
public class GooglePlaceApi_JsonParser {

	/** Throws when the answer has no "predictions" array (e.g. an error page). */
	public List<HashMap<String, String>> parse(JSONObject jObject) throws JSONException {
		JSONArray predictions = jObject.getJSONArray("predictions");
		List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < predictions.length(); i++) {
			HashMap<String, String> place = new HashMap<String, String>();
			place.put("description", predictions.getJSONObject(i).getString("description"));
			places.add(place);
		}
		return places;
	}
}
