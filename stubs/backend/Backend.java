/*
 * Stand-in for the app's own backend: the two HTTP servers behind RequestPath.url and BuyRequestPath.url, which
 * can't be had. One small server (the JDK's com.sun.net.httpserver) on a loopback port serves the paths of both.
 * It reads query strings, urlencoded and multipart forms (uploads are kept and served back by URL under /upload/),
 * answers JSON in the shapes the screens parse, keeps its data in memory, and loads a JSON seed file of catalogue
 * data when given one. Handlers, one per path, live in the *Api classes, grouped by area. A path it doesn't serve
 * gets the failure answer {"success":"false","data":"","message":...}. A handler's answer that starts with "<" is
 * served as an HTML page (the app's web pages).
 *
 * Alone: java -cp <classes> backend.Backend [port] [seed.json]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {

	/** One path's handler: the parsed form in, the whole JSON answer out. */
	public interface Handler {
		Object handle(Form form) throws Exception;
	}

	/** A request's fields (query string and form body) and its uploads (field name to served URL). */
	public static class Form {
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, String> uploads = new LinkedHashMap<String, String>();

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	public final Store store = new Store();
	private final HttpServer server;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Gson gson = new Gson();

	private Backend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		AccountApi.register(this);
		HomeApi.register(this);
		ScanApi.register(this);
		CircleApi.register(this);
		DatingApi.register(this);
		PublicApi.register(this);
		ShopApi.register(this);
		PersonalApi.register(this);
		ChatApi.register(this);
	}

	/** Starts a server on the port (0: a free one), seeded from the file when it is not null. */
	public static Backend start(int port, String seedFile) throws IOException {
		Backend backend = new Backend(port);
		if (seedFile != null) {
			backend.store.seed(new String(Files.readAllBytes(new File(seedFile).toPath()), StandardCharsets.UTF_8));
		}
		backend.server.start();
		return backend;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Pushes a custom message to a user through the push service (the JPush stand-in; the app sets the user name as
	 * its alias) and keeps it in table "pushes" (userName, message, extras, time) for the screens that list them.
	 */
	public void push(String userName, String message, Map<String, Object> extras) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("pushId", store.nextId());
		row.put("userName", userName);
		row.put("message", message);
		row.put("extras", extras);
		row.put("time", now());
		store.table("pushes").add(row);
		try {
			cn.jpush.android.api.JPushInterface.deliver(userName, message, json(extras));
		} catch (LinkageError e) {
			// run alone, with no app in this JVM: the push is only kept
		}
	}

	/** The time as the screens show it: yyyy-MM-dd HH:mm:ss. */
	public static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	/** The rows of one page; page counts from 1, a missing or bad page or size reads as 1 and the default size. */
	public static <T> List<T> page(List<T> rows, String page, String pageSize, int defaultSize) {
		int p = number(page, 1), size = number(pageSize, defaultSize);
		int from = Math.min(rows.size(), Math.max(0, (p - 1) * size));
		return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	private static int number(String text, int otherwise) {
		try {
			int n = Integer.parseInt(text.trim());
			return n > 0 ? n : otherwise;
		} catch (Exception e) {
			return otherwise;
		}
	}

	public void on(String path, Handler handler) {
		handlers.put(path, handler);
	}

	/** The handler registered for the path so far, or null: an area that serves one kind of a shared path wraps it. */
	public Handler handler(String path) {
		return handlers.get(path);
	}

	public void stop() {
		server.stop(0);
	}

	public static Map<String, Object> answer(boolean success, Object data, String message) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("success", success ? "true" : "false");
		answer.put("data", data);
		answer.put("message", message);
		return answer;
	}

	public static Map<String, Object> ok(Object data) {
		return answer(true, data, "");
	}

	public static Map<String, Object> fail(String message) {
		return answer(false, "", message);
	}

	public String json(Object o) {
		return gson.toJson(o);
	}

	private synchronized void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json;charset=UTF-8";
		if (path.startsWith("/upload/") && files.containsKey(path)) {
			body = files.get(path);
			type = "application/octet-stream";
		} else {
			Object result;
			Handler handler = handlers.get(path);
			try {
				result = handler == null ? fail("no such service: " + path) : handler.handle(readForm(exchange));
			} catch (Exception e) {
				result = fail(String.valueOf(e));
			}
			String text = result instanceof String ? (String) result : json(result);
			if (text.startsWith("<")) {
				type = "text/html;charset=UTF-8";
			}
			body = text.getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private Form readForm(HttpExchange exchange) throws IOException {
		Form form = new Form();
		parseUrlEncoded(exchange.getRequestURI().getRawQuery(), form);
		byte[] body = readAll(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), form);
		} else {
			parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
		}
		return form;
	}

	private static void parseUrlEncoded(String text, Form form) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			form.params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private void parseMultipart(byte[] body, String boundary, Form form) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			int next = indexOf(body, delimiter, headersStart);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			byte[] content = new byte[next - 2 - (headersEnd + 4)];
			System.arraycopy(body, headersEnd + 4, content, 0, content.length);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (fileName == null) {
				form.params.put(name, new String(content, StandardCharsets.UTF_8));
			} else {
				form.uploads.put(name, keep(fileName, content));
			}
			start = next;
		}
	}

	/** Keeps an uploaded file and answers the URL it is served at. */
	public String keep(String fileName, byte[] content) {
		String served = "/upload/" + (files.size() + 1) + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(served, content);
		return url() + served;
	}

	private static String attribute(String headers, String name) {
		int i = headers.indexOf(" " + name + "=\"");
		if (i < 0) {
			i = headers.indexOf(";" + name + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int from = i + name.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** The in-memory data: named tables of rows, and the seed's catalogue tables. */
	public class Store {
		private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
		private int lastId = 1000;

		public synchronized List<Map<String, Object>> table(String name) {
			List<Map<String, Object>> rows = tables.get(name);
			if (rows == null) {
				rows = new ArrayList<Map<String, Object>>();
				tables.put(name, rows);
			}
			return rows;
		}

		/** The first row of the table whose column holds the value, or null. */
		public synchronized Map<String, Object> find(String table, String column, String value) {
			for (Map<String, Object> row : table(table)) {
				if (value != null && value.equals(String.valueOf(row.get(column)))) {
					return row;
				}
			}
			return null;
		}

		public synchronized String nextId() {
			return String.valueOf(++lastId);
		}

		void seed(String json) {
			Map<String, List<Map<String, Object>>> seed = gson.fromJson(json,
					new TypeToken<Map<String, List<Map<String, Object>>>>() {
					}.getType());
			for (Map.Entry<String, List<Map<String, Object>>> entry : seed.entrySet()) {
				table(entry.getKey()).addAll(entry.getValue());
			}
		}
	}

	public static void main(String[] args) throws IOException {
		Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
		System.out.println("backend stand-in at " + backend.url());
	}
}
