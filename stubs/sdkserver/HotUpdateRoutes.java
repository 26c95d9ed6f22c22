// Stand-in SDK server: the hot-update paths. The check answers the newest patch of server-data.json's
// "patches" above the patchVersion sent; the status callbacks are kept in `reports`.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

class HotUpdateRoutes {
	static void register(SdkServer s) {
		s.route("/v1/patch/update/check.do", p -> {
			int version = Integer.parseInt(p.getOrDefault("patchVersion", "0"));
			JSONObject newest = null;
			JSONArray patches = s.data.getJSONArray("patches");
			for (int i = 0; i < patches.length(); i++) {
				JSONObject patch = patches.getJSONObject(i);
				if (patch.getInt("patchVersion") > version) {
					version = patch.getInt("patchVersion");
					newest = patch;
				}
			}
			JSONObject answer = SdkServer.ok().put("upgrated", newest != null);
			if (newest != null) {
				for (Iterator<String> keys = newest.keys(); keys.hasNext(); ) {
					String key = keys.next();
					answer.put(key, newest.get(key));
				}
			}
			return answer;
		});
		s.route("/v1/patch/update/callback.do", p -> {
			s.reports.add(p);
			return SdkServer.ok();
		});
	}
}
