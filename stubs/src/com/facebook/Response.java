/*
 * Stand-in for the Facebook Android SDK 3 Response: the Graph object a request answered with,
 * null when the request failed (no open session, or a path the stand-in does not serve).
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}
}
