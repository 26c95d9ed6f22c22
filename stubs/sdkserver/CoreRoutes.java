// Stand-in SDK server: the paths that the start reaches (online parameters, login ways, the
// install report).
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

class CoreRoutes {
	static void register(SdkServer s) {
		s.route("/v1/config/client.do", p -> new JSONObject(s.data.getJSONObject("onlineParameters").toString())
				.put("code", 200).put("msg", "ok"));
		s.route("/v2/login_way.do", p -> {
			JSONArray ways = new JSONArray();
			JSONArray names = s.data.getJSONArray("loginWays");
			for (int i = 0; i < names.length(); i++) {
				ways.put(new JSONObject().put("platform", names.getString(i)).put("logoUrl", ""));
			}
			return SdkServer.ok().put("size", ways.length()).put("data", ways);
		});
		s.route("/v1/event/install/first_launch.do", p -> {
			s.reports.add(p);
			return SdkServer.ok();
		});
	}
}
