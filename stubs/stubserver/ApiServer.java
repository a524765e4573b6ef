/*
 * Stand-in for the app's API server, which can't be had here: a small HTTP server with the real
 * protocol and real, in-memory state seeded from data.json beside this file.
 *
 * Request: GET base?Method=M&Params=P&Sign=S (or a multipart POST of the same three fields and a
 * file), where P = DesEncrypt(JSON of the parameters, key) and S = Md5(key+"Method"+M+"Params"+P+key).
 * The server knows every key the app signs with, takes the one whose Sign matches and answers in it:
 * DesEncrypt(URLEncoder.encode({"total":n,"msg":"…","data":[…]}), key); total 0 with msg is a refusal.
 * A GET of house/verify, house/list or house/detail?id= answers the H5 house page as HTML.
 * Any other GET (or HEAD) serves a stored file by its path: uploads and the update APK, with ranges.
 * The app names its hosts; runs and tests point them here with http.proxyHost/http.proxyPort, so the
 * requests arrive with absolute URIs. Verification codes go to this server's log instead of an SMS.
 *
 * Start it alone: java -cp target/classes:<gson> stubserver.ApiServer [port]
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.taltetro.colorkeepr.net.HttpTask;
import com.taltetro.colorkeepr.utils.Algorithm;
import com.taltetro.colorkeepr.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

public class ApiServer {

	/** Every key the app signs with. */
	static final String[] KEYS = { HttpTask.KEY, Constants.KEY, "SECRET_KEY", "YOUR_DES_KEY", "YOUR_SIGN_KEY" };
	public static final String APK_PATH = "apk/colorkeepr.apk";

	private final HttpServer server;
	private final JsonObject state;
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private int nextId = 5000;

	public static void main(String[] args) throws Exception {
		ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[stub-server] listening on 127.0.0.1:" + server.port());
	}

	public static ApiServer start(int port) throws Exception {
		return new ApiServer(port);
	}

	private ApiServer(int port) throws Exception {
		InputStream in = ApiServer.class.getResourceAsStream("data.json");
		state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		in.close();
		// The update package served at APK_PATH is 64 KiB of bytes from a Random seeded with 1, so
		// it is identical on every start and is not an installable app package like the one a real
		// update server would deliver.
		byte[] apk = new byte[64 * 1024];
		new Random(1).nextBytes(apk);
		files.put(APK_PATH, apk);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The state, to read in checks and to change for a case (for example the served app version). */
	public JsonObject state() {
		return state;
	}

	/** The last code sent to this mobile, as the SMS would carry it. */
	public synchronized String code(String mobile) {
		return codes.get(mobile);
	}

	private void handle(HttpExchange exchange) {
		try {
			Map<String, String> fields = new HashMap<String, String>();
			byte[] file = null;
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
			}
			if ("POST".equals(exchange.getRequestMethod())) {
				file = parseMultipart(exchange, fields);
			}
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/house/")) {
				exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
				send(exchange, 200, page(path, fields).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (!fields.containsKey("Method")) {
				serveFile(exchange);
				return;
			}
			String method = fields.get("Method");
			String params = fields.get("Params");
			String key = null;
			for (String k : KEYS) {
				if (Algorithm.Md5Encrypt(k + "Method" + method + "Params" + params + k).equals(fields.get("Sign"))) {
					key = k;
				}
			}
			if (key == null) {
				send(exchange, 403, "bad sign".getBytes(StandardCharsets.UTF_8));
				return;
			}
			JsonObject p = JsonParser.parseString(Algorithm.DesDecrypt(params, key)).getAsJsonObject();
			JsonObject answer;
			synchronized (this) {
				answer = call(method, p, file);
			}
			System.out.println("[stub-server] " + method + " " + p + " -> " + answer);
			String body = Algorithm.DesEncrypt(URLEncoder.encode(answer.toString(), "UTF-8"), key);
			send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(exchange, 500, new byte[0]);
			} catch (Exception ignored) {
			}
		}
	}

	/** The H5 house pages: to verify (no opinion yet), verified (real 1 or 2), and one house. */
	private synchronized String page(String path, Map<String, String> fields) {
		StringBuilder html = new StringBuilder("<html><body>");
		for (JsonElement e : state.getAsJsonArray("houses")) {
			JsonObject h = e.getAsJsonObject();
			double real = num(h, "real");
			if (path.equals("/house/detail") && str(h, "id").equals(fields.get("id"))) {
				html.append("<h1>").append(str(h, "name")).append("</h1><p>").append(str(h, "opinion")).append("</p>");
			} else if (path.equals("/house/verify") && !h.has("opinion") || path.equals("/house/list") && (real == 1 || real == 2)) {
				html.append("<p><a href=\"").append(Constants.H5PATH).append("house/detail?id=").append(str(h, "id"))
						.append("\">").append(str(h, "name")).append("</a></p>");
			}
		}
		return html.append("</body></html>").toString();
	}

	private void serveFile(HttpExchange exchange) throws Exception {
		byte[] data = files.get(exchange.getRequestURI().getPath().substring(1));
		if (data == null) {
			send(exchange, 404, new byte[0]);
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().add("Content-Length", String.valueOf(data.length));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		} else if (range != null && range.startsWith("bytes=")) {
			String[] se = range.substring(6).split("-");
			int start = Integer.parseInt(se[0]);
			int end = se.length > 1 ? Math.min(Integer.parseInt(se[1]), data.length - 1) : data.length - 1;
			exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
			send(exchange, 206, java.util.Arrays.copyOfRange(data, start, end + 1));
		} else {
			send(exchange, 200, data);
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws Exception {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Reads the form fields into fields and returns the file's bytes. */
	private static byte[] parseMultipart(HttpExchange exchange, Map<String, String> fields) throws Exception {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(buf);
		byte[] body = buf.toByteArray();
		byte[] file = null;
		int pos = indexOf(body, boundary, 0);
		while (pos >= 0) {
			int next = indexOf(body, boundary, pos + boundary.length);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), pos);
			String header = new String(body, pos, headerEnd - pos, StandardCharsets.UTF_8);
			byte[] value = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			int name = header.indexOf("name=\"") + 6;
			if (header.contains("filename=")) {
				file = value;
			} else {
				fields.put(header.substring(name, header.indexOf('"', name)), new String(value, StandardCharsets.UTF_8));
			}
			pos = next;
		}
		return file;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- the methods ----

	private JsonObject call(String method, JsonObject p, byte[] file) {
		JsonObject user = find("users", "uid", str(p, "uid"));
		switch (method) {
		case "get.code.act": {
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(str(p, "mobile"), code);
			System.out.println("[stub-server] 验证码 " + str(p, "mobile") + ": " + code);
			return ok();
		}
		case "set.oauser.register": {
			if (!useCode(p, "vercode")) {
				return refuse("验证码错误");
			}
			if (find("users", "mobile", str(p, "mobile")) != null) {
				return refuse("该手机号已注册");
			}
			JsonObject u = new JsonObject();
			u.addProperty("uid", String.valueOf(nextId++));
			u.addProperty("mobile", str(p, "mobile"));
			u.addProperty("password", str(p, "password"));
			state.getAsJsonArray("users").add(u);
			return ok();
		}
		case "upd.oauser.register": {
			if (!useCode(p, "vercode")) {
				return refuse("验证码错误");
			}
			JsonObject u = find("users", "mobile", str(p, "mobile"));
			if (u == null) {
				return refuse("该手机号未注册");
			}
			u.addProperty("password", str(p, "password"));
			return ok();
		}
		case "get.oauser.login": {
			JsonObject u = find("users", "mobile", str(p, "mobile"));
			if (u == null || !str(u, "password").equals(str(p, "password"))) {
				return refuse("手机号或密码错误");
			}
			JsonObject login = new JsonObject();
			login.addProperty("uid", str(u, "uid"));
			login.addProperty("mobile", str(u, "mobile"));
			return ok(login);
		}
		case "get.oauser.info":
			return user == null ? refuse("用户不存在") : ok(info(user));
		case "set.oauser.info": {
			for (String k : new String[] { "realname", "idcard", "email", "toregion", "introduce" }) {
				user.addProperty(k, str(p, k));
			}
			for (String k : new String[] { "sex", "areacode", "citycode", "districtcode", "isbroker", "ischarter" }) {
				user.addProperty(k, p.get(k).getAsInt());
			}
			user.addProperty("allow", 1);
			return ok();
		}
		case "set.oauser.icon":
		case "set.oauser.idcard": {
			if (file == null || user == null) {
				return refuse("上传失败");
			}
			String path = "upload/" + str(p, "uid") + "_" + str(p, "name");
			files.put(path, file);
			user.addProperty(method.equals("set.oauser.icon") ? "icon" : "realphoto", path);
			return ok();
		}
		case "get.oauser.bankcard": {
			JsonObject card = find("cards", "uid", str(p, "uid"));
			return card == null ? refuse("") : ok(card);
		}
		case "set.oauser.bankcard": {
			JsonObject card = find("cards", "uid", str(p, "uid"));
			if (card == null) {
				card = new JsonObject();
				state.getAsJsonArray("cards").add(card);
			}
			for (String k : new String[] { "uid", "cardname", "card", "bankname", "bankcity" }) {
				card.addProperty(k, str(p, k));
			}
			return ok();
		}
		case "set.oauser.withdraw": {
			double sum = p.get("sum").getAsDouble();
			if (!str(p, "code").equals(codes.get(str(p, "mobile")))) {
				return refuse("验证码错误");
			}
			if (sum <= 0 || sum > num(user, "balance")) {
				return refuse("余额不足");
			}
			codes.remove(str(p, "mobile"));
			user.addProperty("balance", Math.round((num(user, "balance") - sum) * 100) / 100.0);
			return ok();
		}
		case "set.oauser.phone":
			if (user == null) {
				return refuse("用户不存在");
			}
			user.addProperty("userid", str(p, "userid"));
			user.addProperty("channelid", str(p, "channelid"));
			user.addProperty("ostype", str(p, "ostype"));
			return ok();
		case "get.area.list": {
			int act = p.get("act").getAsInt();
			int head = act == 0 ? 0 : p.get("headid").getAsInt();
			JsonArray list = new JsonArray();
			for (JsonElement e : state.getAsJsonArray("areas")) {
				JsonObject a = e.getAsJsonObject();
				if (a.get("level").getAsInt() == act && a.get("head").getAsInt() == head) {
					list.add(a);
				}
			}
			return list.size() == 0 ? refuse("暂无地区") : ok(list);
		}
		case "get.order.list": {
			JsonArray pool = select("orders", "taken", null);
			return pool.size() == 0 ? refuse("暂无工单") : ok(pool);
		}
		case "set.order.list": {
			JsonObject order = find("orders", "id", str(p, "orderid"));
			if (order == null || order.has("taken")) {
				return refuse("该工单已被抢");
			}
			order.addProperty("taken", str(p, "uid"));
			JsonObject work = order.deepCopy();
			work.remove("taken");
			work.remove("lefttime");
			work.addProperty("uid", str(p, "uid"));
			work.addProperty("enabled", 1);
			work.addProperty("hascontract", 0);
			work.addProperty("constractid", "");
			work.addProperty("tradeinfo", "");
			state.getAsJsonArray("works").add(work);
			return ok();
		}
		case "get.work.count": {
			JsonObject count = new JsonObject();
			count.addProperty("ordercount", select("orders", "taken", null).size());
			count.addProperty("workcount", works(str(p, "uid"), false).size());
			return ok(count);
		}
		case "get.work.list": {
			JsonArray list = works(str(p, "uid"), false);
			return list.size() == 0 ? refuse("暂无待办事项") : ok(list);
		}
		case "get.work.info": {
			JsonObject work = find("works", "id", str(p, "workid"));
			return work == null ? refuse("工单不存在") : ok(work);
		}
		case "set.work.complete": {
			JsonObject work = find("works", "id", str(p, "workid"));
			if (work == null || !str(p, "uid").equals(str(work, "uid")) || work.has("done")) {
				return refuse("工单不存在");
			}
			work.addProperty("done", true);
			if (work.get("enabled").getAsInt() != 0) {
				double commission = num(work, "commission");
				user.addProperty("totalnum", (int) num(user, "totalnum") + 1);
				user.addProperty("totalincome", num(user, "totalincome") + commission);
				user.addProperty("balance", num(user, "balance") + commission);
			}
			return ok();
		}
		case "get.work.complete": {
			JsonArray list = works(str(p, "uid"), true);
			return list.size() == 0 ? refuse("暂无已完成工单") : ok(list);
		}
		case "get.hero.rank": {
			List<JsonObject> users = new ArrayList<JsonObject>();
			for (JsonElement e : state.getAsJsonArray("users")) {
				users.add(e.getAsJsonObject());
			}
			users.sort((a, b) -> Double.compare(num(b, "totalincome"), num(a, "totalincome")));
			JsonArray list = new JsonArray();
			JsonObject mine = null;
			for (int i = 0; i < users.size(); i++) {
				JsonObject r = new JsonObject();
				r.addProperty("rank", i + 1);
				r.addProperty("realname", str(users.get(i), "realname").isEmpty() ? "未认证" : str(users.get(i), "realname"));
				r.addProperty("income", num(users.get(i), "totalincome"));
				list.add(r);
				if (users.get(i) == user) {
					mine = r.deepCopy();
				}
			}
			if (mine == null) {
				return refuse("用户不存在");
			}
			list.add(mine);
			return ok(list);
		}
		case "get.complaint.info": {
			JsonArray list = select("complaints", "uid", str(p, "uid"));
			return list.size() == 0 ? refuse("暂无投诉") : ok(list);
		}
		case "set.complaint.reply": {
			JsonObject complaint = find("complaints", "id", str(p, "complaint_id"));
			if (complaint == null) {
				return refuse("投诉不存在");
			}
			complaint.addProperty("reply", str(p, "reply"));
			return ok();
		}
		case "set.house.opinion": {
			JsonObject house = find("houses", "id", str(p, "houseid"));
			if (house == null) {
				return refuse("房源不存在");
			}
			house.addProperty("real", p.get("real").getAsInt());
			house.addProperty("opinion", str(p, "opinion"));
			house.addProperty("verifier", str(p, "uid"));
			return ok();
		}
		case "get.app.upgrading":
			return ok(state.getAsJsonObject("app"));
		default:
			return refuse("未知接口");
		}
	}

	/** The user's profile as get.oauser.info gives it, with the area names filled in. */
	private JsonObject info(JsonObject user) {
		JsonObject info = user.deepCopy();
		info.remove("password");
		String[][] areas = { { "areacode", "provice" }, { "citycode", "city" }, { "districtcode", "district" } };
		for (String[] a : areas) {
			JsonObject area = find("areas", "id", info.has(a[0]) ? str(info, a[0]) : "");
			info.addProperty(a[1], area == null ? "" : str(area, "name"));
		}
		for (String k : new String[] { "icon", "realname", "idcard", "email", "realphoto", "toregion", "introduce" }) {
			info.addProperty(k, str(info, k));
		}
		for (String k : new String[] { "totalnum", "totalincome", "totalrange", "balance", "allow", "sex", "areacode",
				"citycode", "districtcode", "isbroker", "ischarter" }) {
			info.addProperty(k, info.has(k) ? info.get(k).getAsNumber() : 0);
		}
		return info;
	}

	private JsonArray works(String uid, boolean done) {
		JsonArray list = new JsonArray();
		for (JsonElement e : select("works", "uid", uid)) {
			if (e.getAsJsonObject().has("done") == done) {
				list.add(e);
			}
		}
		return list;
	}

	private boolean useCode(JsonObject p, String field) {
		String mobile = str(p, "mobile");
		if (codes.get(mobile) == null || !codes.get(mobile).equals(str(p, field))) {
			return false;
		}
		codes.remove(mobile);
		return true;
	}

	/** The first record of the list whose field has this value. */
	private JsonObject find(String list, String field, String value) {
		JsonArray found = select(list, field, value);
		return found.size() == 0 ? null : found.get(0).getAsJsonObject();
	}

	/** The records whose field has this value; a null value selects those without the field. */
	private JsonArray select(String list, String field, String value) {
		JsonArray found = new JsonArray();
		for (JsonElement e : state.getAsJsonArray(list)) {
			JsonObject o = e.getAsJsonObject();
			if (value == null ? !o.has(field) : (o.has(field) && str(o, field).equals(value))) {
				found.add(o);
			}
		}
		return found;
	}

	private static String str(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static double num(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
	}

	private static JsonObject ok(JsonElement... data) {
		JsonObject r = new JsonObject();
		JsonArray arr = new JsonArray();
		for (JsonElement d : data) {
			if (d.isJsonArray()) {
				arr.addAll(d.getAsJsonArray());
			} else {
				arr.add(d);
			}
		}
		r.addProperty("total", data.length == 0 ? 1 : Math.max(arr.size(), 1));
		r.addProperty("msg", "成功");
		r.add("data", arr);
		return r;
	}

	private static JsonObject refuse(String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("total", 0);
		r.addProperty("msg", msg);
		r.add("data", new JsonArray());
		return r;
	}
}
