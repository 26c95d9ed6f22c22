// Stand-in SDK server: the track server's path (<com.wa.sdk.track.BASE_URL>/v3.do), one JSON event
// a request, printed and kept in `events`.
package sdkserver;

import org.json.JSONObject;

class TrackRoutes {
	static void register(SdkServer s) {
		s.route("/track/v3.do", p -> {
			System.out.println("track <- " + p.get("_body"));
			s.events.add(new JSONObject(p.get("_body")));
			return SdkServer.ok();
		});
	}
}
