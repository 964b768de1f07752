// Stand-in for the app's backend (the server behind api.service.example, api.backend.example,
// api.learning.example and api.app-backend.example, which can't be reached here): a small HTTP
// server on 127.0.0.1:80 that keeps its state in memory, seeded from seed.json beside this file, and
// answers every call of ApiRequests and ApiClient with JSON computed from that state.
package com.demo.app.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves JSON calls over HTTP from shared static state. start() runs reset() once and then binds
 * the server. reset() loads the seed JSON, dates items by daysAgo and replaces image names with
 * URLs of generated blank PNGs. handle() merges query, urlencoded and multipart fields into one
 * map plus a list of {part, file name, bytes}, then, under the class lock, looks up ROUTES by the
 * path with any /api/ prefix removed. Paths under /files/ return stored bytes and Article/Page
 * returns HTML; other paths run their Action, where a failed check() becomes code 10001, an
 * unknown path gives 404 and any other exception gives 500. The static block registers the routes
 * and the RSA key pair once, while the upload and SMS maps are cleared on each reset().
 */
public final class BackendServer {
	/** One call: its query/form parameters and its uploaded files ({part name, file name, bytes}). */
	interface Action {
		JsonObject run(Map<String, String> q, List<Object[]> files) throws Exception;
	}

	/** A refused call: answered with code 10001 and this message. */
	static final class Refusal extends RuntimeException {
		Refusal(String msg) {
			super(msg);
		}
	}

	private static final Gson GSON = new Gson();
	private static final String HOST = "http://api.backend.example";
	private static final Map<String, Action> ROUTES = new HashMap<>();
	private static final Map<String, byte[]> FILES = new HashMap<>();
	private static final Map<String, String> SMS = new HashMap<>();
	private static final Map<String, List<String>> CERT_PICS = new HashMap<>();
	private static final Random RANDOM = new Random();
	private static BackendServer running;
	private static JsonObject state;
	private static int nextId;
	private static String privateKey;
	private static String publicKey;

	private final HttpServer server;

	/** Starts the server once (binding 127.0.0.1:80) and returns the running instance. */
	public static synchronized BackendServer start() {
		if (running == null) {
			reset();
			try {
				running = new BackendServer();
			} catch (IOException e) {
				throw new IllegalStateException("cannot listen on 127.0.0.1:80", e);
			}
		}
		return running;
	}

	public static void main(String[] args) {
		start();
		System.out.println("Backend stand-in listening on 127.0.0.1:80, seeded from " + seedPath());
	}

	/** Drops all state and reloads the seed (path: system property backend.seed, else stubs/server/seed.json). */
	public static synchronized void reset() {
		try (Reader reader = new InputStreamReader(new FileInputStream(seedPath()), StandardCharsets.UTF_8)) {
			state = JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + seedPath(), e);
		}
		FILES.clear();
		SMS.clear();
		nextId = 1000;
		long now = now();
		for (String key : Arrays.asList("users", "ads", "articles", "messages", "posts", "logs", "subscribes",
				"withdrawals", "feedback")) {
			if (!state.has(key)) state.add(key, new JsonArray());
			for (JsonObject o : list(key)) {
				if (o.has("daysAgo")) o.addProperty("time", now - (long) (d(o, "daysAgo") * 86400000L));
				for (String field : Arrays.asList("img", "photo")) {
					if (!s(o, field).isEmpty()) o.addProperty(field, placeholder(s(o, field)));
				}
				if (o.has("photos")) {
					JsonArray urls = new JsonArray();
					for (JsonElement name : o.getAsJsonArray("photos")) urls.add(placeholder(name.getAsString()));
					o.add("photos", urls);
				}
			}
		}
	}

	/** The SMS code last issued to a phone (what the user would read on the phone). */
	public static synchronized String smsCode(String phone) {
		return SMS.get(phone);
	}

	/** The whole in-memory state (users, logs, posts, messages, ...), for inspection. */
	public static JsonObject state() {
		return state;
	}

	private BackendServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String type = "application/json; charset=utf-8";
		int status = 200;
		JsonObject answer = null;
		byte[] out = null;
		try {
			Map<String, String> q = new HashMap<>();
			List<Object[]> files = new ArrayList<>();
			form(ex.getRequestURI().getRawQuery(), q);
			body(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes(), q, files);
			synchronized (BackendServer.class) {
				Action action = ROUTES.get(path.replaceFirst("^/api/", ""));
				if (path.startsWith("/files/") && FILES.containsKey(path.substring(7))) {
					out = FILES.get(path.substring(7));
					type = path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg";
				} else if (path.equals("/api/Article/Page") && find("articles", "id", p(q, "id")) != null) {
					JsonObject a = find("articles", "id", p(q, "id"));
					out = ("<html><head><meta charset=\"utf-8\"><title>" + s(a, "title") + "</title></head><body><h3>"
							+ s(a, "title") + "</h3><p>" + s(a, "body") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=utf-8";
				} else if (action == null) {
					status = 404;
					answer = fail("没有这个接口");
				} else {
					answer = action.run(q, files);
				}
			}
		} catch (Refusal e) {
			answer = fail(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			answer = fail("服务器错误");
		}
		if (answer != null) out = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	// ---- request parsing

	private static void form(String raw, Map<String, String> q) {
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** Form bodies add to the parameters; multipart bodies are split on their boundary. */
	private static void body(String contentType, byte[] body, Map<String, String> q, List<Object[]> files) {
		if (contentType == null || body.length == 0) return;
		if (contentType.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8), q);
		String boundary = match(contentType, "boundary=\"?([^\";]+)");
		if (!contentType.startsWith("multipart/") || boundary == null) return;
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) continue;
			String head = part.substring(0, split);
			String content = part.substring(split + 4);
			byte[] bytes = content.substring(0, content.length() - (content.endsWith("\r\n") ? 2 : 0))
					.getBytes(StandardCharsets.ISO_8859_1);
			String name = match(head, "name=\"([^\"]*)\"");
			String fileName = match(head, "filename=\"([^\"]*)\"");
			if (fileName != null) {
				files.add(new Object[] { name, fileName, bytes });
			} else if (name != null) {
				q.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String match(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? m.group(1) : null;
	}

	// ---- state and answer helpers

	private static long now() {
		return new Date().getTime();
	}

	private static String fmt(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	private static String iso(JsonObject o) {
		return fmt("yyyy-MM-dd'T'HH:mm:ss", o.get("time").getAsLong());
	}

	private static String id() {
		return String.valueOf(nextId++);
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static double d(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsDouble() : 0;
	}

	private static int i(JsonObject o, String key) {
		return (int) d(o, key);
	}

	private static String p(Map<String, String> q, String key) {
		String v = q.get(key);
		return v == null ? "" : v.trim();
	}

	private static int pi(Map<String, String> q, String key, int def) {
		try {
			return Integer.parseInt(p(q, key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Refuses the call with msg unless ok holds. */
	private static void check(boolean ok, String msg) {
		if (!ok) throw new Refusal(msg);
	}

	private static JsonObject need(JsonObject o, String msg) {
		check(o != null, msg);
		return o;
	}

	private static List<JsonObject> list(String key) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : state.getAsJsonArray(key)) l.add(e.getAsJsonObject());
		return l;
	}

	private static JsonObject find(String key, String field, String value) {
		for (JsonObject o : list(key)) {
			if (!value.isEmpty() && s(o, field).equals(value)) return o;
		}
		return null;
	}

	/** The user named by a parameter: by id, or by name. */
	private static JsonObject user(Map<String, String> q, String key) {
		JsonObject u = find("users", "id", p(q, key));
		return need(u != null ? u : find("users", "userName", p(q, key)), "用户不存在");
	}

	/** Items whose field equals value, newest first. */
	private static List<JsonObject> newest(String key, String field, String value) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : list(key)) {
			if (field == null || s(o, field).equals(value)) l.add(o);
		}
		l.sort(Comparator.comparingLong((JsonObject o) -> o.get("time").getAsLong()).reversed());
		return l;
	}

	private static JsonObject obj(Object... keyValues) {
		JsonObject o = new JsonObject();
		for (int n = 0; n < keyValues.length; n += 2) o.add((String) keyValues[n], GSON.toJsonTree(keyValues[n + 1]));
		return o;
	}

	private static JsonObject answer(int code, String msg, JsonElement data) {
		JsonObject a = obj("code", code, "msg", msg);
		if (data != null) a.add("data", data);
		return a;
	}

	private static JsonObject ok(String msg, JsonElement data) {
		return answer(10000, msg, data);
	}

	private static JsonObject fail(String msg) {
		return answer(10001, msg, null);
	}

	/** One page of items as {pagecount, key: [...]}, pageindex 1-based. */
	private static JsonObject page(List<JsonObject> items, Map<String, String> q, String key,
			Function<JsonObject, JsonElement> view) {
		int size = Math.max(1, pi(q, "pagesize", 10));
		int index = Math.max(1, pi(q, "pageindex", 1));
		JsonArray a = new JsonArray();
		for (int n = (index - 1) * size; n < Math.min(items.size(), index * size); n++) a.add(view.apply(items.get(n)));
		return obj("pagecount", (items.size() + size - 1) / size, key, a);
	}

	private static void add(String key, JsonObject item) {
		state.getAsJsonArray(key).add(item);
	}

	private static void message(JsonObject user, String text) {
		add("messages", obj("id", id(), "uid", s(user, "id"), "msg", text, "time", now()));
	}

	private static String store(Object[] file) {
		String fileName = (String) file[1];
		String name = "f" + id() + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".jpg");
		FILES.put(name, (byte[]) file[2]);
		return HOST + "/files/" + name;
	}

	/** A seeded image: a small plain PNG served under the given name. */
	private static String placeholder(String name) {
		if (name.startsWith("http")) return name;
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		FILES.put(name, png.toByteArray());
		return HOST + "/files/" + name;
	}

	private static String seedPath() {
		return System.getProperty("backend.seed", "stubs/server/seed.json");
	}

	/** Checks (and uses up) the SMS code issued to the phone. */
	private static void smsCheck(String phone, String code) {
		check(!code.isEmpty() && code.equals(SMS.get(phone)), "验证码错误");
		SMS.remove(phone);
	}

	private static JsonObject userJson(JsonObject u, boolean withTokens) {
		JsonObject j = obj("userId", s(u, "id"), "userName", s(u, "userName"), "mobile", s(u, "phone"),
				"userType", i(u, "userType"), "isPass", i(u, "isPass"), "photo", s(u, "photo"),
				"score", String.valueOf(i(u, "score")), "VisitNumLastTime", s(u, "visit"),
				"isOnline", i(u, "online"), "balance", d(u, "balance"), "leftCount", i(u, "leftCount"));
		if (withTokens) {
			j.addProperty("token", s(u, "token"));
			j.addProperty("nimToken", s(u, "nimToken"));
		}
		return j;
	}

	private static JsonObject teacherJson(JsonObject u) {
		return obj("tearcherId", s(u, "id"), "userName", s(u, "userName"), "teacherName", s(u, "teacherName"),
				"photo", s(u, "photo"), "idcardpic", s(u, "idcardpic1"), "teachercardpic", s(u, "teachercardpic1"),
				"ispass", i(u, "isPass"), "profesion", i(u, "profesion"), "company", s(u, "company"),
				"isonline", i(u, "online"), "areaId", s(u, "areaId"), "star", i(u, "star"), "hits", i(u, "hits"),
				"idcard", s(u, "idcard"), "phone", s(u, "phone"), "datail", s(u, "detail"));
	}

	private static JsonObject disabilityJson(JsonObject u) {
		return obj("ispass", i(u, "isPass"), "leftcount", i(u, "leftCount"), "isvip", i(u, "isVip"));
	}

	private static JsonObject postJson(JsonObject post) {
		JsonObject u = find("users", "id", s(post, "uid"));
		List<String> praise = new ArrayList<>();
		for (JsonElement name : post.getAsJsonArray("praise")) praise.add(name.getAsString());
		return obj("id", s(post, "id"), "userName", s(u, "userName"), "userPic", s(u, "photo"),
				"detail", s(post, "detail"), "addTime", fmt("yyyy-MM-dd HH:mm:ss", post.get("time").getAsLong()),
				"photos", post.get("photos"), "praise", String.join(",", praise), "comments", post.get("comments"));
	}

	private static JsonObject post(Map<String, String> q) {
		return need(find("posts", "id", p(q, "did")), "动态不存在");
	}

	/**
	 * Certification details: "set" stores the fields (all needed) and moves isPass to 1; "cert"
	 * needs the table's photos uploaded and moves isPass to 2 (under review).
	 */
	private static JsonObject certify(Map<String, String> q, String table, String... fields) {
		JsonObject u = user(q, "username");
		check(i(u, "isPass") != 2, "认证资料审核中，请耐心等待");
		check(i(u, "isPass") != 3, "您已通过认证");
		if (p(q, "action").equals("set")) {
			for (int n = 0; n < fields.length; n += 2) check(!p(q, fields[n]).isEmpty(), "请填写完整的认证资料");
			for (int n = 0; n < fields.length; n += 2) u.addProperty(fields[n + 1], p(q, fields[n]));
			u.addProperty("isPass", 1);
			return ok("保存成功", null);
		}
		check(p(q, "action").equals("cert"), "参数错误");
		for (String pic : CERT_PICS.get(table)) check(!s(u, pic.toLowerCase()).isEmpty(), "请先上传证件照片");
		u.addProperty("isPass", 2);
		message(u, "您的认证资料已提交，请等待审核");
		return ok("提交成功，请等待审核", null);
	}

	private static void on(String path, Action action) {
		ROUTES.put(path, action);
	}

	static {
		CERT_PICS.put("sign_DisabilityInfo", Arrays.asList("IdCardPic1", "IdCardPic2", "DisableCardPic1", "DisableCardPic2"));
		CERT_PICS.put("sign_TeacherInfo", Arrays.asList("IdCardPic1", "TeacherCardPic1"));
		CERT_PICS.put("sign_UnitInfo", Arrays.asList("LicensePicture"));
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			KeyPair pair = generator.generateKeyPair();
			privateKey = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
			publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}

		// ---- users
		on("User/GetSmsCode", (q, f) -> {
			String phone = p(q, "phone");
			check(phone.matches("1\\d{10}"), "手机号码格式不正确");
			SMS.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
			System.out.println("[backend] SMS code for " + phone + ": " + SMS.get(phone));
			return ok("验证码已发送", null);
		});
		on("User/Register", (q, f) -> {
			String name = p(q, "username");
			int type = pi(q, "usertype", 0);
			check(!name.isEmpty() && p(q, "pwd").length() >= 6, "请输入用户名和至少6位的密码");
			check(type >= 1 && type <= 4, "用户类型不正确");
			check(find("users", "userName", name) == null, "用户名已存在");
			check(find("users", "phone", p(q, "phone")) == null, "该手机号已注册");
			smsCheck(p(q, "phone"), p(q, "code"));
			JsonObject u = obj("id", id(), "userName", name, "pwd", p(q, "pwd"), "phone", p(q, "phone"), "userType", type,
					"isPass", 0, "leftCount", i(state, "freeCalls"), "star", 1, "profesion", 1);
			add("users", u);
			message(u, "欢迎注册，" + name);
			return ok("注册成功", null);
		});
		on("User/Login", (q, f) -> {
			JsonObject u = need(find("users", "userName", p(q, "username")), "用户不存在");
			check(s(u, "pwd").equals(p(q, "pwd")), "密码错误");
			u.addProperty("token", UUID.randomUUID().toString());
			u.addProperty("nimToken", UUID.randomUUID().toString().replace("-", ""));
			u.addProperty("online", 1);
			return ok("登录成功", userJson(u, true));
		});
		on("User/Logout", (q, f) -> {
			user(q, "uid").addProperty("online", 0);
			return ok("已退出", null);
		});
		on("User/GetUserInfo", (q, f) -> {
			JsonObject u = p(q, "username").isEmpty() ? find("users", "token", p(q, "token")) : find("users", "userName", p(q, "username"));
			return ok("", userJson(need(u, "用户不存在"), true));
		});
		on("User/FetchUserInfo", (q, f) -> {
			user(q, "username");
			JsonObject other = user(q, "othername");
			if (i(other, "online") == 0) {
				return answer(10005, "翻译员[" + s(other, "userName") + "]当前不在线", userJson(other, false));
			}
			return ok("", userJson(other, false));
		});
		on("User/ResetPassword", (q, f) -> {
			JsonObject u = need(find("users", "phone", p(q, "phone")), "该手机号未注册");
			check(p(q, "pwd").length() >= 6, "密码至少6位");
			smsCheck(p(q, "phone"), p(q, "code"));
			u.addProperty("pwd", p(q, "pwd"));
			return ok("密码已重置", null);
		});
		on("User/Visit", (q, f) -> {
			JsonObject u = user(q, "uid");
			check(!s(u, "visit").startsWith(fmt("yyyy/MM/dd", now())), "今天已签到");
			u.addProperty("visit", fmt("yyyy/MM/dd HH:mm:ss", now()));
			u.addProperty("score", i(u, "score") + 1);
			return ok("签到成功", null);
		});
		on("User/Feedback", (q, f) -> {
			check(!p(q, "content").isEmpty(), "请输入反馈内容");
			add("feedback", obj("uid", p(q, "uid"), "content", p(q, "content"), "time", now()));
			return ok("感谢您的反馈", null);
		});
		on("Message/GetMessageList", (q, f) -> {
			// type 1 (the background service's poll): only messages not delivered yet, then marked delivered
			boolean poll = pi(q, "type", 0) == 1;
			List<JsonObject> msgs = newest("messages", "uid", s(user(q, "uid"), "id"));
			msgs.removeIf(m -> poll && i(m, "delivered") == 1);
			if (msgs.isEmpty()) return answer(10001, "暂无消息", obj("pagecount", 0, "msgs", new JsonArray()));
			return ok("", page(msgs, q, "msgs", m -> {
				if (poll) m.addProperty("delivered", 1);
				return obj("msgId", s(m, "id"), "msg", s(m, "msg"), "addTime", iso(m));
			}));
		});

		// ---- uploads
		on("Upload/HeadImg", (q, f) -> {
			JsonObject u = user(q, "uid");
			check(!f.isEmpty(), "请选择图片");
			u.addProperty("photo", store(f.get(0)));
			return answer(1, "头像上传成功", obj("filepath", s(u, "photo")));
		});
		on("Upload/CertImg", (q, f) -> {
			String name = match(p(q, "where"), "username='([^']*)'");
			JsonObject u = need(name == null ? null : find("users", "userName", name), "用户不存在");
			List<String> pics = CERT_PICS.get(p(q, "table"));
			check(pics != null && pics.contains(p(q, "field")) && !f.isEmpty(), "参数错误");
			String url = store(f.get(0));
			u.addProperty(p(q, "field").toLowerCase(), url);
			return ok("上传成功", obj("filepath", url));
		});
		on("Upload/PostMultiFormData", (q, f) -> {
			JsonObject u = user(q, "uid");
			check(!p(q, "detail").isEmpty() || !f.isEmpty(), "请输入内容");
			JsonArray photos = new JsonArray();
			for (Object[] file : f) photos.add(store(file));
			JsonObject post = obj("id", id(), "uid", s(u, "id"), "detail", p(q, "detail"), "photos", photos,
					"time", now(), "praise", new JsonArray(), "comments", new JsonArray());
			add("posts", post);
			return ok("发布成功", obj("id", s(post, "id")));
		});

		// ---- teachers, certification
		on("Teacher/GetTeacherList", (q, f) -> {
			List<JsonObject> teachers = new ArrayList<>();
			for (JsonObject u : list("users")) {
				if (i(u, "userType") == 3 && i(u, "isPass") == 3
						&& (p(q, "areaid").isEmpty() || s(u, "areaId").equals(p(q, "areaid")))) teachers.add(u);
			}
			if (pi(q, "type", 0) == 1) { // home page: online first, then by stars and hits
				teachers.sort(Comparator.comparingInt((JsonObject u) -> i(u, "online") * 1000000 + i(u, "star") * 10000
						+ Math.min(i(u, "hits"), 9999)).reversed());
			}
			return ok("", page(teachers, q, "teachers", BackendServer::teacherJson));
		});
		on("Teacher/GetTeacherDetail", (q, f) -> {
			JsonObject u = need(find("users", "userName", p(q, "username")), "翻译员不存在");
			check(i(u, "userType") == 3, "翻译员不存在");
			JsonArray teachers = new JsonArray();
			teachers.add(teacherJson(u));
			return ok("", obj("pagecount", 1, "teachers", teachers));
		});
		on("Teacher/UpdateHits", (q, f) -> {
			JsonObject u = need(find("users", "id", p(q, "tid")), "翻译员不存在");
			check(i(u, "userType") == 3, "翻译员不存在");
			u.addProperty("hits", i(u, "hits") + 1);
			return ok("", null);
		});
		on("Teacher/SetTeacherInfo", (q, f) -> certify(q, "sign_TeacherInfo", "teachername", "teacherName",
				"idcard", "idcard", "company", "company", "detail", "detail"));
		on("Teacher/GetUserLevelList", (q, f) -> ok("", obj("levels", state.get("levels"))));
		on("Disability/SetDisabilityInfo", (q, f) -> certify(q, "sign_DisabilityInfo", "realname", "realname",
				"idcard", "idcard", "disablecard", "disablecard"));
		on("Unit/SetUnitInfo", (q, f) -> certify(q, "sign_UnitInfo", "unitname", "unitname",
				"contactperson", "contactperson", "phone", "tel", "license", "license"));
		on("Disability/GetDisabilityDetail", (q, f) -> ok("", disabilityJson(user(q, "username"))));
		on("Disability/GetCallInfo", (q, f) -> { // may the user call: certified, and vip or free calls left
			JsonObject u = user(q, "username");
			if (i(u, "isPass") != 3) {
				return answer(10001, i(u, "isPass") == 2 ? "认证资料审核中，请耐心等待" : "请先完成残疾人认证", disabilityJson(u));
			} else if (i(u, "isVip") == 0 && i(u, "leftCount") <= 0) {
				return answer(10001, "免费通话次数已用完，请开通服务", disabilityJson(u));
			}
			return ok("", disabilityJson(u));
		});

		// ---- calls and their records
		on("ServiceLog/AddServiceLog", (q, f) -> {
			JsonObject u = user(q, "uid");
			JsonObject teacher = user(q, "teachername");
			JsonObject log = obj("id", id(), "user", s(u, "userName"), "teacher", s(teacher, "userName"),
					"duration", Math.max(0, pi(q, "duration", 0)), "color", p(q, "color"), "eval", 0, "time", now());
			add("logs", log);
			if (i(u, "isVip") == 0) u.addProperty("leftCount", Math.max(0, i(u, "leftCount") - 1));
			return ok(s(log, "id"), null); // the id comes back with the evaluation
		});
		on("ServiceLog/Evaluate", (q, f) -> {
			JsonObject log = need(find("logs", "id", p(q, "lid")), "记录不存在");
			int eval = pi(q, "eval", 0);
			check(eval >= 1 && eval <= 3, "评价不正确");
			check(i(log, "eval") == 0, "已评价");
			log.addProperty("eval", eval);
			return ok("评价成功", null);
		});
		on("ServiceLog/GetServiceLogList", (q, f) -> {
			boolean receive = p(q, "type").equals("receive");
			List<JsonObject> logs = newest("logs", receive ? "teacher" : "user", p(q, "username"));
			int[] evals = new int[4];
			for (JsonObject log : logs) evals[i(log, "eval")]++;
			LocalDate today = LocalDate.now();
			long dayStart = today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
			long weekStart = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
					.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
			JsonObject data = page(logs, q, "all", log -> {
				long time = log.get("time").getAsLong();
				JsonObject teacher = find("users", "userName", s(log, "teacher"));
				String other = receive ? "用户：" + s(log, "user") : "翻译员：" + s(teacher, "teacherName");
				return obj("remark", other + "  通话" + i(log, "duration") / 60 + "分" + i(log, "duration") % 60 + "秒  "
						+ fmt("yyyy-MM-dd HH:mm", time), "eva", new String[] { "未评价", "差评", "中评", "好评" }[i(log, "eval")],
						"timeName", "", "timeType", time >= dayStart ? "1" : time >= weekStart ? "2" : "3");
			});
			JsonArray[] groups = { new JsonArray(), new JsonArray(), new JsonArray() };
			for (JsonElement e : data.getAsJsonArray("all")) groups[i(e.getAsJsonObject(), "timeType") - 1].add(e);
			return ok("", obj("pagecount", data.get("pagecount"), "eval1", evals[1], "eval2", evals[2],
					"eval3", evals[3], "list1", groups[0], "list2", groups[1], "list3", groups[2]));
		});

		// ---- services, payment, bookings, withdrawals
		on("Service/GetServiceList", (q, f) -> ok("", page(list("services"), q, "services", o -> o)));
		on("Service/GetAlipayConfig", (q, f) -> {
			JsonObject pay = state.getAsJsonObject("alipay").deepCopy();
			pay.addProperty("PartnerPrivKey", privateKey);
			pay.addProperty("AlipayPubKey", publicKey);
			return ok("", pay);
		});
		on("Subscribe/AddSubscribe", (q, f) -> {
			JsonObject u = user(q, "uid");
			for (String key : Arrays.asList("phone", "ordertime", "address", "timelen", "remark")) {
				check(!p(q, key).isEmpty(), "请填写完整的预约信息");
			}
			Date date = null;
			for (String pattern : Arrays.asList("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")) {
				try {
					date = date != null ? date : new SimpleDateFormat(pattern).parse(p(q, "ordertime").replace('/', '-'));
				} catch (ParseException e) {
					// try the next form
				}
			}
			check(date != null, "预约时间格式不正确，例如 2024-05-01 09:30");
			add("subscribes", obj("id", id(), "uid", s(u, "id"), "realname", p(q, "username").isEmpty() ? s(u, "userName")
					: p(q, "username"), "mobile", p(q, "phone"), "address", p(q, "address"), "remark", p(q, "remark"),
					"timelen", p(q, "timelen"), "subscribeDate", fmt("yyyy-MM-dd'T'HH:mm:ss", date.getTime()),
					"status", 1, "time", now()));
			message(u, "您的预约已提交：" + fmt("yyyy-MM-dd HH:mm", date.getTime()) + " " + p(q, "address"));
			return ok("预约成功", null);
		});
		on("Subscribe/GetSubscribeList", (q, f) -> ok("", page(newest("subscribes", "uid", p(q, "uid")), q, "info",
				o -> obj("realname", s(o, "realname"), "mobile", s(o, "mobile"), "address", s(o, "address"),
						"remark", s(o, "remark"), "timelen", s(o, "timelen"), "subscribeDate", s(o, "subscribeDate"),
						"status", i(o, "status")))));
		on("Withdrawal/AddWithdrawal", (q, f) -> {
			JsonObject u = user(q, "uid");
			double money;
			try {
				money = Math.round(Double.parseDouble(p(q, "money")) * 100) / 100.0;
			} catch (NumberFormatException e) {
				money = 0;
			}
			check(money > 0, "请输入正确的提现金额");
			check(money <= d(u, "balance"), "余额不足");
			check(!p(q, "alipayno").isEmpty(), "请输入支付宝账号");
			u.addProperty("balance", Math.round((d(u, "balance") - money) * 100) / 100.0);
			add("withdrawals", obj("id", id(), "uid", s(u, "id"), "alipayno", p(q, "alipayno"), "money", money,
					"remark", p(q, "remark").isEmpty() ? "提现" + money + "元" : p(q, "remark"), "status", 1, "time", now()));
			message(u, "您的提现申请（" + money + "元）已提交");
			return ok("提现申请已提交", null);
		});
		on("Withdrawal/GetWithdrawalList", (q, f) -> ok("", page(newest("withdrawals", "uid", p(q, "uid")), q, "info",
				o -> obj("remark", s(o, "remark"), "addTime", iso(o), "status", i(o, "status")))));

		// ---- home content
		on("Common/GetAreaList", (q, f) -> ok("", obj("areas", state.get("areas"))));
		on("Common/GetAdvList", (q, f) -> {
			JsonArray advs = new JsonArray();
			for (JsonObject ad : list("ads")) {
				if (s(ad, "categoryId").equals(p(q, "categoryid"))) {
					advs.add(obj("advName", s(ad, "advName"), "img", s(ad, "img"), "url", s(ad, "url")));
				}
			}
			return ok("", obj("advs", advs));
		});
		on("Article/GetArticleList", (q, f) -> ok("", page(newest("articles", null, null), q, "article",
				a -> obj("id", s(a, "id"), "title", s(a, "title"), "img", s(a, "img"),
						"content", HOST + "/api/Article/Page?id=" + s(a, "id"), "addTime", iso(a)))));

		// ---- community
		on("Community/GetCommunityList", (q, f) -> ok("", page(newest("posts", null, null), q, "info",
				BackendServer::postJson)));
		on("Community/GetUserCommunityList", (q, f) -> ok("", page(newest("posts", "uid", s(user(q, "username"), "id")),
				q, "info", BackendServer::postJson)));
		on("Community/GetCommunityDeleteMsg", (q, f) -> {
			state.getAsJsonArray("posts").remove(post(q));
			return ok("删除成功", null);
		});
		on("Community/GetCommunityComment", (q, f) -> {
			JsonArray comments = post(q).getAsJsonArray("comments");
			if (p(q, "action").equals("add")) {
				check(!p(q, "uname").isEmpty() && !p(q, "comment").isEmpty(), "请输入评论内容");
				JsonObject comment = obj("commentid", id(), "username", p(q, "uname"), "comment", p(q, "comment"));
				comments.add(comment);
				return ok("评论成功", comment);
			}
			for (JsonElement c : comments) {
				if (s(c.getAsJsonObject(), "commentid").equals(p(q, "cid"))) {
					comments.remove(c);
					return ok("删除成功", null);
				}
			}
			return fail("评论不存在");
		});
		on("Community/GetCommunityPraise", (q, f) -> {
			JsonArray praise = post(q).getAsJsonArray("praise");
			JsonElement name = GSON.toJsonTree(user(q, "uname").get("userName").getAsString());
			praise.remove(name);
			if (p(q, "action").equals("add")) praise.add(name);
			return ok("", null);
		});
	}
}
