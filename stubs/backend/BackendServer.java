/*
 * Stand-in for the app's backend server (not available): a small HTTP server on loopback that does the
 * work of every endpoint the app calls, on its own data file (data.json beside this file, read afresh at
 * each start; changes live in memory) and the pictures under UploadFiles/.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.util.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class BackendServer {
	private static final String DIR = "stubs/backend/";
	private static final String[] PLANT_FILTERS = { "categoryApp", "color", "viewtimeSeason", "sunshineValue", "waterValue", "cold" };
	private static final List<String> requests = new ArrayList<String>();
	private static HttpServer server;
	private static JSONObject data;
	private static long lastAnswer;

	public static void start(int port) throws IOException {
		stop();
		synchronized (BackendServer.class) {
			requests.clear();
			data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(DIR + "data.json")), "UTF-8"));
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			});
			server.start();
		}
	}

	/** Each request served since the start, as its path and its fields. */
	public static synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** Stops serving; a request being answered may still finish, so the lock is not held meanwhile. */
	public static void stop() {
		HttpServer running;
		synchronized (BackendServer.class) {
			running = server;
			server = null;
		}
		if (running != null) {
			running.stop(0);
		}
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		try {
			if (path.startsWith("UploadFiles/")) {
				synchronized (BackendServer.class) {
					requests.add(path);
				}
				// one picture serves as itself and as its thumbnail
				Path file = Paths.get(DIR + "UploadFiles", Paths.get(path.replace("thumbnail_", "")).getFileName().toString());
				if (Files.exists(file)) {
					send(exchange, 200, "image/png", Files.readAllBytes(file));
				} else {
					send(exchange, 404, "text/plain", "no such picture".getBytes("UTF-8"));
				}
				return;
			}
			Map<String, String> form = form(exchange);
			Object answer;
			synchronized (BackendServer.class) {
				requests.add(path + " " + new TreeMap<String, String>(form));
				answer = answer(path, form);
			}
			if (answer == null) {
				send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			} else if (answer instanceof String) {
				send(exchange, 200, "text/html; charset=utf-8", ((String) answer).getBytes("UTF-8"));
			} else {
				send(exchange, 200, "application/json; charset=utf-8", JSON.toJSONString(answer).getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private static Object answer(String path, Map<String, String> form) {
		if ("s_checkstudent.action".equals(path)) {
			return checkStudent(form);
		} else if ("s_submitstudent.action".equals(path)) {
			return submitStudent(form);
		} else if ("s_getplantlist.action".equals(path)) {
			return plantList(form);
		} else if ("s_checkplantfavstatus.action".equals(path)) {
			return status(favs(form.get("userId")).contains(form.get("plantId")) ? "1" : "0");
		} else if ("s_setplantfavstatus.action".equals(path)) {
			JSONArray favs = favs(form.get("userId"));
			favs.remove(form.get("plantId"));
			if ("1".equals(form.get("status"))) {
				favs.add(form.get("plantId"));
			}
			return status(form.get("status"));
		} else if ("s_getbchinfolist.action".equals(path)) {
			JSONArray items = new JSONArray();
			for (JSONObject item : rows("bchinfo")) {
				if (item.getString("plantId").equals(form.get("plantId")) && item.getString("type").equals(form.get("type"))) {
					items.add(item);
				}
			}
			return list(items);
		} else if ("s_getbchquestiondetail.action".equals(path)) {
			JSONObject question = find("questions", "ids", form.get("questionId"));
			if (question == null) {
				return status("0");
			}
			// pages of 20: the question and its first answers, then the answers after a publishtime
			JSONArray items = new JSONArray();
			String after = form.get("publishtime");
			if (after == null) {
				items.add(entry(question));
			}
			for (Object reply : question.getJSONArray("answers")) {
				if (items.size() < 20 && (after == null || ((JSONObject) reply).getString("publishtime").compareTo(after) > 0)) {
					items.add(entry((JSONObject) reply));
				}
			}
			return list(items);
		} else if ("s_getbchquestionlist.action".equals(path)) {
			return questionList(form);
		} else if ("s_submitbchanswer.action".equals(path)) {
			JSONObject question = find("questions", "ids", form.get("questionId"));
			if (question == null || find("users", "ids", form.get("userId")) == null) {
				return status("0");
			}
			JSONObject reply = new JSONObject();
			reply.put("ids", UUID.randomUUID().toString());
			reply.put("userId", form.get("userId"));
			lastAnswer = Math.max(System.currentTimeMillis(), lastAnswer + 1);
			reply.put("publishtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(lastAnswer)));
			reply.put("question", form.get("question"));
			reply.put("pictures", new JSONArray());
			question.getJSONArray("answers").add(reply);
			return status("1");
		} else if ("hhccplant0002_appdetail.action".equals(path)) {
			return plantPage(find("plants", "id", form.get("itemId")), true);
		} else if ("plant_share.action".equals(path)) {
			return plantPage(find("plants", "id", form.get("itemId")), false);
		} else if ("bchinfo_appdetail.action".equals(path)) {
			JSONObject item = find("bchinfo", "ids", form.get("itemId"));
			return item == null ? null : page(item.getString("title"), "<h2>" + item.getString("title") + "</h2><p>"
					+ item.getString("content") + "</p><img src=\"UploadFiles/" + item.getString("picture") + "\">");
		}
		return null;
	}

	/** Login by account or phone number: status 1 with the user, 2 wrong account or password, 5 not yet activated. */
	private static JSONObject checkStudent(Map<String, String> form) {
		for (JSONObject user : rows("users")) {
			String account = form.get("account");
			if ((account.equals(user.getString("account")) || account.equals(user.getString("mobilephone")))
					&& user.getString("password").equals(form.get("password"))) {
				if (!user.getBooleanValue("activated")) {
					return status("5");
				}
				JSONObject shown = (JSONObject) user.clone();
				shown.remove("password");
				shown.remove("activated");
				return status("1").fluentPut("data", shown);
			}
		}
		return status("2");
	}

	/** Registration: status 3 when the account is taken, 4 the phone, 5 the email; else the user is stored, not activated. */
	private static JSONObject submitStudent(Map<String, String> form) {
		String[][] unique = { { "account", "3" }, { "mobilephone", "4" }, { "email", "5" } };
		for (String[] field : unique) {
			if (find("users", field[0], form.get(field[0])) != null) {
				return status(field[1]);
			}
		}
		JSONObject user = new JSONObject();
		for (String field : new String[] { "username", "account", "password", "mobilephone", "email", "location" }) {
			user.put(field, form.get(field));
		}
		user.put("ids", UUID.randomUUID().toString());
		user.put("roleflag", "0");
		user.put("picture", "");
		user.put("activated", false);
		data.getJSONArray("users").add(user);
		return status("1");
	}

	private static JSONObject plantList(Map<String, String> form) {
		List<JSONObject> plants = new ArrayList<JSONObject>();
		String title = form.get("title");
		for (JSONObject plant : rows("plants")) {
			boolean keep = title == null || (plant.getString("title") + " " + plant.getString("titleEn") + " "
					+ plant.getString("titlePy")).toLowerCase().contains(title.toLowerCase());
			for (String field : PLANT_FILTERS) {
				keep &= !form.containsKey(field) || form.get(field).equals(plant.getString(field));
			}
			if ("1".equals(form.get("favFlag"))) {
				keep &= favs(form.get("userId")).contains(plant.getString("id"));
			}
			if (keep) {
				plants.add(plant);
			}
		}
		final String order = "1".equals(form.get("orderType")) ? "titleEn" : "titlePy";
		Collections.sort(plants, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.getString(order).compareToIgnoreCase(b.getString(order));
			}
		});
		return list(new JSONArray(new ArrayList<Object>(plants)));
	}

	/** Questions older than publishtime (all when it is empty), newest first, rows at most; userId keeps one user's. */
	private static JSONObject questionList(Map<String, String> form) {
		List<JSONObject> questions = new ArrayList<JSONObject>();
		String before = form.get("publishtime");
		for (JSONObject question : rows("questions")) {
			if ((before == null || before.isEmpty() || question.getString("publishtime").compareTo(before) < 0)
					&& (form.get("userId") == null || form.get("userId").equals(question.getString("userId")))) {
				questions.add(question);
			}
		}
		Collections.sort(questions, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.getString("publishtime").compareTo(a.getString("publishtime"));
			}
		});
		JSONArray items = new JSONArray();
		int rows = Integer.parseInt(form.get("rows"));
		for (int i = 0; i < questions.size() && i < rows; i++) {
			items.add(entry(questions.get(i)));
		}
		return list(items);
	}

	/** A question or answer as the app shows it: with its writer, its pictures as JSON text and its pest or disease. */
	private static JSONObject entry(JSONObject stored) {
		JSONObject user = find("users", "ids", stored.getString("userId"));
		JSONObject bch = find("bchinfo", "ids", stored.getString("bchId"));
		JSONArray pictures = new JSONArray();
		for (Object file : stored.getJSONArray("pictures")) {
			pictures.add(new JSONObject().fluentPut("file", file));
		}
		JSONObject shown = new JSONObject();
		for (String field : new String[] { "ids", "userId", "publishtime", "question" }) {
			shown.put(field, stored.getString(field));
		}
		for (String field : new String[] { "username", "location", "roleflag", "picture" }) {
			shown.put(field, user.getString(field));
		}
		shown.put("pictures", pictures.toJSONString());
		shown.put("bchId", bch == null ? "" : bch.getString("ids"));
		shown.put("bchTitle", bch == null ? "" : bch.getString("title"));
		return shown;
	}

	/** The plant's page in the app (with links to the app's Q_Object), or the page a share points to. */
	private static String plantPage(JSONObject plant, boolean inApp) {
		if (plant == null) {
			return null;
		}
		StringBuilder body = new StringBuilder();
		body.append("<h2>").append(plant.getString("title")).append("</h2><p><i>").append(plant.getString("titleEn"))
				.append("</i></p><img src=\"UploadFiles/").append(plant.getString("picture")).append("\"><p>")
				.append(plant.getString("category")).append("，").append(plant.getString("color")).append("，观赏期 ")
				.append(plant.getString("viewtime")).append("，").append(plant.getString("cold")).append("</p><p>")
				.append(plant.getString("intro")).append("</p>");
		if (inApp) {
			String[][] links = { { "share_wechat_friend", "微信好友" }, { "share_wechat_group", "微信朋友圈" },
					{ "share_sina_weibo", "新浪微博" }, { "share_qq_friend", "QQ好友" }, { "share_qzone", "QQ空间" },
					{ "about", "关于" } };
			for (String[] link : links) {
				body.append("<a href=\"javascript:Q_Object.").append(link[0]).append("()\">").append(link[1]).append("</a> ");
			}
		}
		return page(plant.getString("title"), body.toString());
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
				+ "</body></html>";
	}

	private static JSONObject status(String status) {
		return new JSONObject().fluentPut("result", "1").fluentPut("status", status);
	}

	private static JSONObject list(JSONArray items) {
		return new JSONObject().fluentPut("result", "1").fluentPut("data", items);
	}

	private static List<JSONObject> rows(String table) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object row : data.getJSONArray(table)) {
			rows.add((JSONObject) row);
		}
		return rows;
	}

	private static JSONObject find(String table, String field, String value) {
		for (JSONObject row : rows(table)) {
			if (value != null && value.equals(row.getString(field))) {
				return row;
			}
		}
		return null;
	}

	/** The ids of a user's favourite plants, kept in the data. */
	private static JSONArray favs(String userId) {
		JSONObject favs = data.getJSONObject("favs");
		if (!favs.containsKey(userId)) {
			favs.put(userId, new JSONArray());
		}
		return favs.getJSONArray(userId);
	}

	/** The query's fields and, for a POST, the multipart form's. */
	private static Map<String, String> form(final HttpExchange exchange) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		if ("POST".equals(exchange.getRequestMethod())) {
			RequestContext request = new RequestContext() {
				public String getCharacterEncoding() {
					return "UTF-8";
				}

				public String getContentType() {
					return exchange.getRequestHeaders().getFirst("Content-Type");
				}

				public int getContentLength() {
					return -1;
				}

				public InputStream getInputStream() {
					return exchange.getRequestBody();
				}
			};
			FileItemIterator items = new FileUpload().getItemIterator(request);
			while (items.hasNext()) {
				FileItemStream item = items.next();
				form.put(item.getFieldName(), Streams.asString(item.openStream(), "UTF-8"));
			}
		}
		return form;
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
