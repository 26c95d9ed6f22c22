// Stand-in SDK server: accounts (WA login, token refresh, the mobile-number account paths).
// s.accounts: userId -> fields; a login identity is stored as platform -> platform user id
// (GUEST -> the device's clientId), plus "mobile" and "password" (MD5 hex) for mobile accounts.
// s.tokens: token -> userId. s.codes: mobile -> the code "sent" by SMS (read by tests only).
package sdkserver;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Each route checks the request's parameters in a fixed order, changes the shared s.accounts,
 * s.tokens and s.codes maps, and answers with the JSON from SdkServer.ok() or an error holding a
 * code and message. Sign-up, password update and mobile binding need a code stored first by
 * send_validate_code.do, and each of these removes the code once it succeeds. Every login adds a
 * new token without removing older ones, while fast_sign_in.do uses up the token it is given.
 */
class UserRoutes {
	private static final Random RANDOM = new Random();

	static void register(SdkServer s) {
		s.route("/v2/init.do", p -> {
			String platform = p.getOrDefault("platform", "");
			String puserId = "GUEST".equals(platform) ? p.get("clientId") : p.get("puserId");
			if (empty(puserId) || !"GUEST".equals(platform) && empty(p.get("accessToken"))) {
				return error(4013, "platform account not verified");
			}
			String userId = find(s, platform, puserId);
			if (userId == null) {
				userId = newAccount(s);
				s.accounts.get(userId).put(platform, puserId);
			}
			return login(s, userId);
		});
		s.route("/v2/refresh_token.do", p -> {
			String userId = p.get("userId");
			if (userId == null || !userId.equals(s.tokens.get(p.get("ghwToken")))) {
				return error(4014, "token invalid");
			}
			s.tokens.remove(p.get("ghwToken"));
			return SdkServer.ok().put("ghwToken", newToken(s, userId));
		});
		s.route("/v1/send_validate_code.do", p -> {
			String mobile = p.get("mobile");
			boolean known = find(s, "mobile", mobile) != null;
			if (empty(mobile)) {
				return error(400, "mobile is empty");
			}
			if ("2".equals(p.get("sendType")) && known) {
				return error(4015, "mobile already registered");
			}
			if ("1".equals(p.get("sendType")) && !known) {
				return error(4017, "user not found");
			}
			s.codes.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
			return SdkServer.ok();
		});
		s.route("/v1/validate_code.do", p -> codeOk(s, p) ? SdkServer.ok() : error(400, "wrong code"));
		s.route("/v1/sign_up.do", p -> {
			String mobile = p.get("mobile");
			if (!codeOk(s, p)) {
				return error(400, "wrong code");
			}
			if (find(s, "mobile", mobile) != null) {
				return error(4015, "mobile already registered");
			}
			String userId = newAccount(s);
			s.accounts.get(userId).put("mobile", mobile);
			s.accounts.get(userId).put("password", p.get("password"));
			s.codes.remove(mobile);
			return login(s, userId);
		});
		s.route("/v1/sign_in.do", p -> {
			String userId = find(s, "mobile", p.get("userName"));
			if (userId == null) {
				return error(4017, "user not found");
			}
			if (!String.valueOf(s.accounts.get(userId).get("password")).equals(p.get("password"))) {
				return error(4014, "wrong password");
			}
			return login(s, userId);
		});
		s.route("/v1/update_pwd.do", p -> {
			String userId = find(s, "mobile", p.get("mobile"));
			if (!codeOk(s, p)) {
				return error(400, "wrong code");
			}
			if (userId == null) {
				return error(4017, "user not found");
			}
			s.accounts.get(userId).put("password", p.get("password"));
			s.codes.remove(p.get("mobile"));
			return login(s, userId);
		});
		s.route("/v1/bind_mobile.do", p -> {
			String mobile = p.get("mobile");
			// sendType 3: the visitor of this device; 4: the account signed in by name
			String userId = "3".equals(p.get("sendType")) ? find(s, "GUEST", p.get("clientId")) : find(s, "mobile", p.get("userName"));
			if (!codeOk(s, p)) {
				return error(400, "wrong code");
			}
			if (userId == null) {
				return error(4017, "user not found");
			}
			String owner = find(s, "mobile", mobile);
			if (owner != null && !owner.equals(userId)) {
				return error(4018, "mobile bound by another user");
			}
			s.accounts.get(userId).put("mobile", mobile);
			if (!empty(p.get("password"))) {
				// the client sends this password unhashed; it is kept as sign_in.do will send it
				s.accounts.get(userId).put("password", md5(p.get("password")));
			}
			s.codes.remove(mobile);
			return SdkServer.ok();
		});
		s.route("/v1/fast_sign_in.do", p -> {
			String userId = s.tokens.remove(p.getOrDefault("ghwToken", ""));
			return userId == null ? error(4014, "token invalid") : login(s, userId);
		});
		// account manager: the user's identities (platform -> puserId) are its bindings
		s.route("/v2/bind_list.do", p -> {
			Map<String, String> acc = authed(s, p);
			if (acc == null) {
				return error(4014, "token invalid");
			}
			org.json.JSONArray data = new org.json.JSONArray();
			for (Map.Entry<String, String> e : acc.entrySet()) {
				if (!"mobile".equals(e.getKey()) && !"password".equals(e.getKey())) {
					data.put(new JSONObject().put("platform", e.getKey()).put("puserId", e.getValue()));
				}
			}
			return SdkServer.ok().put("data", data);
		});
		s.route("/v2/binding.do", p -> {
			Map<String, String> acc = s.accounts.get(p.get("userId"));
			String platform = p.get("platform"), puserId = p.get("puserId");
			if (acc == null) {
				return error(4017, "user not found");
			}
			if (empty(platform) || empty(puserId) || empty(p.get("accessToken"))) {
				return error(4013, "platform account not verified");
			}
			if (acc.containsKey(platform)) {
				return error(4015, "platform already bound");
			}
			if (find(s, platform, puserId) != null) {
				return error(4018, "account bound by another user");
			}
			acc.put(platform, puserId);
			return SdkServer.ok().put("puserId", puserId);
		});
		s.route("/v2/disbind.do", p -> {
			Map<String, String> acc = authed(s, p);
			if (acc == null) {
				return error(4014, "token invalid");
			}
			// the account must keep another way to log in
			if (empty(p.get("pUserId")) || !p.get("pUserId").equals(acc.get(p.get("platform")))
					|| acc.size() - (acc.containsKey("password") ? 1 : 0) < 2) {
				return error(4024, "unable to disbind");
			}
			acc.remove(p.get("platform"));
			return SdkServer.ok();
		});
		s.route("/v2/new_account.do", p -> {
			if (p.containsKey("ghwToken") && authed(s, p) == null) {
				return error(4014, "token invalid");
			}
			return login(s, newAccount(s));
		});
		s.route("/v2/user_list.do", p -> {
			org.json.JSONArray data = new org.json.JSONArray();
			for (String puserId : p.getOrDefault("puserIds", "").split(",")) {
				String userId = find(s, p.get("platform"), puserId);
				if (userId != null) {
					data.put(new JSONObject().put("puserId", puserId).put("userId", userId));
				}
			}
			return SdkServer.ok().put("data", data);
		});
	}

	/** The account of userId when ghwToken is its token, else null. */
	private static Map<String, String> authed(SdkServer s, Map<String, String> p) {
		String userId = p.get("userId");
		return userId != null && userId.equals(s.tokens.get(p.get("ghwToken"))) ? s.accounts.get(userId) : null;
	}

	private static String find(SdkServer s, String key, String value) {
		for (Map.Entry<String, Map<String, String>> e : s.accounts.entrySet()) {
			if (!empty(value) && value.equals(e.getValue().get(key))) {
				return e.getKey();
			}
		}
		return null;
	}

	private static String newAccount(SdkServer s) {
		String userId = String.valueOf(100001 + s.accounts.size());
		s.accounts.put(userId, new HashMap<>());
		return userId;
	}

	private static String newToken(SdkServer s, String userId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		s.tokens.put(token, userId);
		return token;
	}

	private static JSONObject login(SdkServer s, String userId) throws Exception {
		return SdkServer.ok().put("userId", userId).put("token", newToken(s, userId))
				.put("isBindMobile", s.accounts.get(userId).containsKey("mobile") ? 1 : 0);
	}

	private static boolean codeOk(SdkServer s, Map<String, String> p) {
		String code = s.codes.get(p.get("mobile"));
		return code != null && code.equals(p.get("validateCode"));
	}

	private static JSONObject error(int code, String msg) throws Exception {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	private static boolean empty(String v) {
		return v == null || v.isEmpty();
	}

	private static String md5(String v) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(v.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, d));
	}
}
