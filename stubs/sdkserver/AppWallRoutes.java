// Stand-in SDK server: the app wall. app_wall.do answers the page asked for (pageNo, pageSize) of
// server-data.json's "apps", with its "banners"; app_wall_tracking.do records the install click in
// `reports`.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

class AppWallRoutes {
	static void register(SdkServer s) {
		s.route("/v1/app_wall.do", p -> {
			JSONArray apps = s.data.getJSONArray("apps");
			int no = Integer.parseInt(p.get("pageNo"));
			int size = Integer.parseInt(p.get("pageSize"));
			int pages = (apps.length() + size - 1) / size;
			JSONArray page = new JSONArray();
			for (int i = (no - 1) * size; i < Math.min(no * size, apps.length()); i++) {
				page.put(apps.get(i));
			}
			return SdkServer.ok().put("banner", s.data.getJSONArray("banners")).put("appList", new JSONObject()
					.put("pageNo", no).put("pageSize", size).put("totalNum", apps.length()).put("totalPageNum", pages)
					.put("hasNext", no < pages).put("empty", page.length() == 0).put("pageData", page));
		});
		s.route("/v1/event/install/app_wall_tracking.do", p -> {
			s.reports.add(p);
			return SdkServer.ok();
		});
	}
}
