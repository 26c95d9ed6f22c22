// Stand-in SDK server: the paths that the start reaches (online parameters, login ways, the
// install report, crash reports).
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class CoreRoutes {
	static void register(SdkServer s) {
		s.route("/v1/config/client.do", p -> new JSONObject(s.data.getJSONObject("onlineParameters").toString())
				.put("isTestDevice", s.testDevices.contains(p.get("clientId")) ? 1 : 0).put("code", 200).put("msg", "ok"));
		// a crash this client already reported (same time) is a repeat: 4022; one without its trace: 400
		s.route("/v1/crash_report.do", p -> {
			for (Map<String, String> c : s.crashes) {
				if (c.get("clientId").equals(p.get("clientId")) && c.get("crashTimestamp").equals(p.get("crashTimestamp"))) {
					return new JSONObject().put("code", 4022).put("message", "repeated crash report");
				}
			}
			if (p.get("exceptionInfo").isEmpty()) {
				return new JSONObject().put("code", 400).put("message", "no exception info");
			}
			s.crashes.add(p);
			return SdkServer.ok().put("message", "ok");
		});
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
