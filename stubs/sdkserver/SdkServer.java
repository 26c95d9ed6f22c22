// Stand-in for the SDK's HTTP server (accounts, payment, configuration, tracking back end):
// a JDK HttpServer on 127.0.0.1:18765 (the manifest's com.wa.sdk.HTTP_BASE_URL), in-memory state,
// served data from stubs/sdkserver/server-data.json. It checks no request signature (osign); of a Google pay
// report it checks the purchase's signature (PayRoutes, pay_result.do).
//
// Adding routes: put them in your area's class (CoreRoutes, UserRoutes, PayRoutes, TrackRoutes...)
// as `static void register(SdkServer s) { s.route("/v1/x.do", p -> ...); }` and call its register
// from the constructor below. A route gets the form/query parameters (the raw body under "_body")
// and returns what is sent back (a JSONObject or a String: JSON, or HTML when it starts with "<";
// a byte[]: a PNG). Keep state in the
// maps/lists below (or add one) and read served data from `data`. reset() empties the state.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SdkServer {
	public interface Route {
		Object answer(Map<String, String> params) throws Exception;
	}

	public static final int PORT = 18765;
	private static SdkServer server;

	public final JSONObject data;
	private final Map<String, Route> routes = new HashMap<>();
	public final Map<String, Map<String, String>> accounts = new HashMap<>();
	public final Map<String, String> tokens = new HashMap<>();
	public final Map<String, String> codes = new HashMap<>();
	public final Map<String, Map<String, String>> orders = new HashMap<>();
	public final List<JSONObject> events = new ArrayList<>();
	public final List<Map<String, String>> reports = new ArrayList<>();
	public final List<Map<String, String>> crashes = new ArrayList<>();
	/** Client ids the server counts as test devices. */
	public final Set<String> testDevices = new HashSet<>();
	/** Web pay goes through (tests only). */
	public boolean paid;

	private SdkServer() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/sdkserver/server-data.json")), StandardCharsets.UTF_8));
		CoreRoutes.register(this);
		UserRoutes.register(this);
		HotUpdateRoutes.register(this);
		SocialRoutes.register(this);
		PayRoutes.register(this);
		TrackRoutes.register(this);
		AppWallRoutes.register(this);
	}

	/** Starts the server once per JVM; later calls return the running one. */
	public static synchronized SdkServer start() throws Exception {
		if (server == null) {
			SdkServer s = new SdkServer();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			http.createContext("/", s::handle);
			http.createContext("/files/", UpdateFiles::serve);
			http.start();
			server = s;
		}
		return server;
	}

	public synchronized void reset() {
		accounts.clear();
		tokens.clear();
		codes.clear();
		orders.clear();
		events.clear();
		reports.clear();
		crashes.clear();
		testDevices.clear();
		paid = false;
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	private synchronized void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			ex.getRequestBody().transferTo(buf);
			String body = buf.toString("UTF-8");
			Map<String, String> params = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), params);
			if (!body.startsWith("{")) {
				parse(body, params);
			}
			params.put("_body", body);
			System.out.println("server <- " + path);
			Route route = routes.get(path);
			int status = 200;
			Object answer;
			if (route == null) {
				status = 404;
				answer = new JSONObject().put("code", 404).put("msg", "not found: " + path);
			} else {
				try {
					answer = route.answer(params);
				} catch (Exception e) {
					status = 500;
					answer = new JSONObject().put("code", 500).put("msg", String.valueOf(e));
				}
			}
			byte[] out = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png"
					: String.valueOf(answer).startsWith("<") ? "text/html;charset=utf-8" : "application/json;charset=utf-8");
			ex.sendResponseHeaders(status, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static void parse(String s, Map<String, String> params) throws Exception {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	/** {"code":200,"msg":"ok"}, for routes to add their fields to. */
	public static JSONObject ok() throws Exception {
		return new JSONObject().put("code", 200).put("msg", "ok");
	}
}
