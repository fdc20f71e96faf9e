/*
 * Stand-in for the Facebook Android SDK 3 Request: Graph API reads of "me" answered from the user
 * signed in on the Session stand-in. The "fields" parameter picks fields (plus "id"); without it
 * the basic profile is answered. Callbacks run on the main thread, as the SDK's do.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class Request {
	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final Callback callback;

	/** Only GET is served, so the method is not kept. */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject graphObject = response.getGraphObject();
				callback.onCompleted(graphObject == null ? null
						: new GraphUser(graphObject.getInnerJSONObject()), response);
			}
		});
	}

	public static void executeBatchAsync(Request... requests) {
		new RequestBatch(requests).executeAsync();
	}

	/** Answers the request and hands the response to its callback. */
	void complete() {
		Response response = new Response(answer());
		if (callback != null)
			callback.onCompleted(response);
	}

	private GraphObject answer() {
		JSONObject me = session == null ? null : session.getUser();
		if (me == null || !"me".equals(graphPath))
			return null;
		try {
			JSONObject result = new JSONObject();
			String fields = parameters == null ? null : parameters.getString("fields");
			if (fields != null) {
				result.put("id", me.get("id"));
				for (String field : fields.split(",")) {
					if (me.has(field.trim()))
						result.put(field.trim(), me.get(field.trim()));
				}
			} else {
				// Basic profile: everything but the picture and cover edges.
				Iterator<String> keys = me.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					if (!key.equals("picture") && !key.equals("cover"))
						result.put(key, me.get(key));
				}
			}
			return new GraphObject(result);
		} catch (JSONException e) {
			return null;
		}
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}
}
