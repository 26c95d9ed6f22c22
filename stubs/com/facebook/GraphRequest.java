// Stand-in for the Facebook SDK's Graph request (com.facebook.GraphRequest). It answers from
// FacebookSdk.graph with the current token only: GET of a node gives the node, GET of a list gives
// a page (`limit`, default 2, from the `after` cursor) with paging and summary; DELETE /{id}
// removes that object from the list that holds it.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

public class GraphRequest {
	private AccessToken accessToken;
	private String graphPath;
	private HttpMethod httpMethod = HttpMethod.GET;
	private Bundle parameters = new Bundle();

	public GraphRequest() {
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void setGraphPath(String graphPath) {
		this.graphPath = graphPath;
	}

	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * Answers from FacebookSdk.graph with no network call, and only for the device's current
	 * token, where the Graph API takes any valid token.
	 */
	public GraphResponse executeAndWait() {
		AccessToken current = AccessToken.getCurrentAccessToken();
		if (accessToken == null || current == null || !current.getToken().equals(accessToken.getToken())) {
			return new GraphResponse(null, new FacebookRequestError(400, "Invalid OAuth access token."));
		}
		try {
			synchronized (FacebookSdk.graph) {
				return answer();
			}
		} catch (Exception e) {
			return new GraphResponse(null, new FacebookRequestError(500, e.toString()));
		}
	}

	private GraphResponse answer() throws Exception {
		JSONObject graph = FacebookSdk.graph;
		if (httpMethod == HttpMethod.DELETE) {
			for (Iterator<String> keys = graph.keys(); keys.hasNext(); ) {
				JSONArray list = graph.optJSONArray(keys.next());
				for (int i = 0; list != null && i < list.length(); i++) {
					if (("/" + list.getJSONObject(i).optString("id")).equals(graphPath)) {
						list.remove(i);
						return new GraphResponse(new JSONObject().put("success", true), null);
					}
				}
			}
			return new GraphResponse(null, new FacebookRequestError(404, "Unknown object " + graphPath));
		}
		Object node = graph.opt(graphPath);
		if (node instanceof JSONObject) {
			return new GraphResponse((JSONObject) node, null);
		}
		if (!(node instanceof JSONArray)) {
			return new GraphResponse(null, new FacebookRequestError(404, "Unknown path " + graphPath));
		}
		JSONArray list = (JSONArray) node;
		// Cursors are plain list indexes (after=2 starts at the third item), unlike the Graph
		// API's opaque cursors.
		int from = Integer.parseInt(parameters.getString("after", "0"));
		int to = Math.min(list.length(), from + Integer.parseInt(parameters.getString("limit", "2")));
		JSONArray data = new JSONArray();
		for (int i = from; i < to; i++) {
			data.put(list.get(i));
		}
		JSONObject paging = new JSONObject().put("cursors", new JSONObject().put("before", String.valueOf(from)).put("after", String.valueOf(to)));
		if (to < list.length()) {
			paging.put("next", "https://graph.facebook.com" + graphPath + "?after=" + to);
		}
		return new GraphResponse(new JSONObject().put("data", data).put("paging", paging)
				.put("summary", new JSONObject().put("total_count", list.length())), null);
	}
}
