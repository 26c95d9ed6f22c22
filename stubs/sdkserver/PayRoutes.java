// Stand-in SDK server: payment. The products and their pay channels come from server-data.json
// ("products"; productName, amountMicros, currency and gameCurrency are the server's own fields).
// do_pay.do keeps a web-pay order in s.orders (its fields plus "status") and answers a plain page
// whose links lead to failure.do or cancel.do: nothing is paid, unless a test sets s.paid, when the
// order is paid and the pay link leads to success.do. Paid orders are listed by order_list.do until
// clt_status_done.do marks them "done". create_order.do keeps a Google order (its fields) in s.orders;
// pay_result.do records the report and, for a known order, answers the status it was sent, except that a GOOGLE
// report of a paid order (status 1) gets status 4 unless its extVerifyInfo's dataSignature verifies over its
// purchaseData (SHA1withRSA) with the app's google_base64EncodedPublicKey (src/main/res/values/google.xml), the
// public half of the key the billing stand-in signs with. Channel logos are solid PNGs of the colour `rgb` asks for.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class PayRoutes {
	static void register(SdkServer s) {
		s.route("/v2/pay/products.do", p -> SdkServer.ok().put("productList", s.data.getJSONArray("products")));
		s.route("/v2/pay/do_pay.do", p -> {
			String id = "WP" + (s.orders.size() + 1);
			Map<String, String> order = new HashMap<>(p);
			order.put("status", s.paid ? "paid" : "unpaid");
			s.orders.put(id, order);
			String page = "http://127.0.0.1:" + SdkServer.PORT + "/v2/pay/";
			return "<html><body><h3>" + p.get("channel") + ": " + p.get("productId") + "</h3><a href=\"" + page
					+ (s.paid ? "success" : "failure") + ".do?orderId=" + id + "\">Pay</a> <a href=\"" + page
					+ "cancel.do?orderId=" + id + "\">Cancel</a></body></html>";
		});
		for (String result : new String[] {"success", "failure", "cancel"}) {
			s.route("/v2/pay/" + result + ".do", p -> "<html><body>" + result + "</body></html>");
		}
		s.route("/v2/pay/order_list.do", p -> {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Map<String, String>> e : s.orders.entrySet()) {
				Map<String, String> o = e.getValue();
				if ("paid".equals(o.get("status")) && p.get("userId").equals(o.get("userId"))) {
					JSONObject product = product(s, o.get("productId"));
					list.put(new JSONObject().put("orderId", e.getKey()).put("channel", o.get("channel"))
							.put("productName", product.get("productName")).put("defaultAmountMicros", product.get("amountMicros"))
							.put("defaultCurrency", product.get("currency")).put("gameAmount", product.get("gameCurrencyAmount"))
							.put("gameCurrency", product.get("gameCurrency")));
				}
			}
			return SdkServer.ok().put("orderIdList", list);
		});
		s.route("/v2/pay/clt_status_done.do", p -> {
			for (String id : p.get("orderIds").split(",")) {
				Map<String, String> o = s.orders.get(id);
				if (o != null && p.get("userId").equals(o.get("userId"))) {
					o.put("status", "done");
				}
			}
			return SdkServer.ok();
		});
		s.route("/v3/pay/create_order.do", p -> {
			JSONObject product = product(s, p.get("productId"));
			if (!product.has("productId")) {
				return new JSONObject().put("code", 400).put("msg", "no such product");
			}
			String id = "GG" + (s.orders.size() + 1);
			s.orders.put(id, new HashMap<>(p));
			return SdkServer.ok().put("orderId", id).put("defaultCurrency", product.get("currency"))
					.put("defaultAmountMicro", product.get("amountMicros")).put("virtualCoinAmount", product.get("gameCurrencyAmount"))
					.put("virtualCurrency", product.get("gameCurrency"));
		});
		s.route("/v1/pay/pay_result.do", p -> {
			s.reports.add(p);
			if (!s.orders.containsKey(p.get("orderId"))) {
				return new JSONObject().put("code", 404).put("msg", "no such order");
			}
			int status = Integer.parseInt(p.get("status"));
			if (status == 1 && "GOOGLE".equals(p.get("channel")) && !signed(p.get("extVerifyInfo"))) {
				status = 4;
			}
			return SdkServer.ok().put("status", status);
		});
		s.route("/v2/pay/logo.png", p -> {
			BufferedImage img = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
			Graphics g = img.getGraphics();
			g.setColor(new Color(Integer.parseInt(p.get("rgb"), 16)));
			g.fillRect(0, 0, 120, 60);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			return png.toByteArray();
		});
	}

	/** Whether extVerifyInfo ({"purchaseData", "dataSignature"}) holds a purchase signed with the billing stand-in's key. */
	private static boolean signed(String extVerifyInfo) throws Exception {
		String res = new String(Files.readAllBytes(Paths.get("src/main/res/values/google.xml")), StandardCharsets.UTF_8);
		Matcher key = Pattern.compile("\"google_base64EncodedPublicKey\"[^>]*>([^<]+)<").matcher(res);
		key.find();
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(key.group(1)))));
		try {
			JSONObject info = new JSONObject(extVerifyInfo);
			s.update(info.getString("purchaseData").getBytes(StandardCharsets.UTF_8));
			return s.verify(Base64.getDecoder().decode(info.getString("dataSignature")));
		} catch (Exception e) {
			return false; // extVerifyInfo missing or malformed, or a signature that does not verify
		}
	}

	private static JSONObject product(SdkServer s, String productId) throws Exception {
		JSONArray products = s.data.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			if (products.getJSONObject(i).getString("productId").equals(productId)) {
				return products.getJSONObject(i);
			}
		}
		return new JSONObject();
	}
}
