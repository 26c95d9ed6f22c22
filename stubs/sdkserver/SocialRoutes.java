// Stand-in SDK server: invite rewards. `invites` keeps the sent invites (create_invite.do's fields);
// an install reward is given once per invitee (the ids it sends that match a kept request count as
// its inviters), an event reward once per invitee and event.
package sdkserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SocialRoutes {
	static final List<Map<String, String>> invites = new ArrayList<>();
	static final Set<String> rewards = new HashSet<>();

	static void register(SdkServer s) {
		s.route("/v2/create_invite.do", p -> {
			if (empty(p.get("userId")) || empty(p.get("requestId"))) {
				return error("userId and requestId needed");
			}
			invites.add(p);
			return SdkServer.ok();
		});
		s.route("/v2/invite_install.do", p -> {
			if (!rewards.add(p.get("platform") + ":" + p.get("inviteeUserId"))) {
				return error("install reward already given");
			}
			int inviters = 0;
			List<String> ids = Arrays.asList(p.getOrDefault("inviteIds", "").split(","));
			for (Map<String, String> invite : invites) {
				for (String id : ids) {
					if (!id.isEmpty() && (id.equals(invite.get("requestId")) || id.startsWith(invite.get("requestId") + "_"))) {
						inviters++;
						break;
					}
				}
			}
			return SdkServer.ok().put("inviters", inviters);
		});
		s.route("/v2/invite_reward.do", p -> rewards.add(p.get("platform") + ":" + p.get("inviteeUserId") + ":" + p.get("eventName"))
				? SdkServer.ok() : error("event reward already given"));
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static JSONObject error(String msg) throws Exception {
		return new JSONObject().put("code", 400).put("msg", msg);
	}
}
