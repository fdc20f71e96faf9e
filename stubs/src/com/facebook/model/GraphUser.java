/*
 * Stand-in for the Facebook Android SDK 3 GraphUser: the Graph "me" object with typed getters.
 * getLocation gives the location object ({"name": ...}) in place of the SDK's GraphPlace.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return string("id");
	}

	public String getName() {
		return string("name");
	}

	public String getFirstName() {
		return string("first_name");
	}

	public String getLastName() {
		return string("last_name");
	}

	public String getLink() {
		return string("link");
	}

	public String getBirthday() {
		return string("birthday");
	}

	public GraphObject getLocation() {
		JSONObject location = getInnerJSONObject().optJSONObject("location");
		return location == null ? null : new GraphObject(location);
	}

	private String string(String name) {
		Object value = getProperty(name);
		return value == null ? null : value.toString();
	}
}
