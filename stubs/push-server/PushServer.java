/*
 * Stand-in for the push server, which can't be had here: a small HTTP server on this machine, JDK
 * only, doing the server's work for the calls the app makes under /interface/ (all POST, form
 * body) and serving uploaded files back at GET /files/NAME. It prints one line per request with
 * its answer.
 *
 * Run: java stubs/push-server/PushServer.java PORT [SENDER_ID]
 */
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class PushServer {
	/** Registrations one device may hold. */
	public static final int MAX_REGISTRATIONS = 5;

	private static final String[] MESSAGE_TEXT_KEYS = { "receiverPackage", "service", "sender", "title", "intentType", "intentData" };
	private static final String[] MESSAGE_JSON_KEYS = { "notiType", "intentCategories", "intentExtras" };

	private final HttpServer server;
	private final String senderId;
	/** Every request as printed: "name.php {fields} -> answer". */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private final Map<String, Set<String>> registrations = new HashMap<>();
	private final Map<String, String> registrationIds = new HashMap<>();
	private final Map<String, String> messages = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();

	public PushServer(int port, String senderId) throws IOException {
		this.senderId = senderId;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/interface/", this::handleCall);
		server.createContext("/files/", this::handleFile);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		new PushServer(port, args.length > 1 ? args[1] : "1234567890");
		System.out.println("push server on http://localhost:" + port);
	}

	public void stop() {
		server.stop(0);
	}

	private void handleCall(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, String> fields = parseForm(name.equals("upload_file.php")
				? exchange.getRequestURI().getRawQuery() : new String(body, StandardCharsets.UTF_8));
		String answer;
		synchronized (this) {
			answer = answer(name, fields, body);
		}
		respond(exchange, name + " " + fields + " -> " + answer, 200, answer.getBytes(StandardCharsets.UTF_8));
	}

	private String answer(String name, Map<String, String> f, byte[] body) {
		String uid = f.get("uid");
		switch (name) {
		case "get_senderid.php":
			return senderId;
		case "app_insert.php": {
			if (missing(f, "senderid", "regid", "service", "receiverid", "uid")) return "ERR_NULL_PARAM";
			Set<String> services = registrations.computeIfAbsent(uid, k -> new LinkedHashSet<>());
			String key = f.get("service") + "/" + f.get("receiverid");
			if (services.contains(key)) return "E_DB_EXIST";
			if (services.size() >= MAX_REGISTRATIONS) return "E_TOO_MANY_REGI";
			services.add(key);
			registrationIds.put(uid, f.get("regid"));
			return "OK";
		}
		case "app_delete.php":
			if (missing(f, "service", "uid")) return "ERR_NULL_PARAM";
			registrations.getOrDefault(uid, new LinkedHashSet<>()).removeIf(k -> k.startsWith(f.get("service") + "/"));
			return "OK";
		case "reg_update.php":
			if (missing(f, "new", "uid")) return "ERR_NULL_PARAM";
			registrationIds.put(uid, f.get("new"));
			return "OK";
		case "reg_delete.php":
			if (missing(f, "uid")) return "ERR_NULL_PARAM";
			registrationIds.remove(uid);
			return "OK";
		case "push_msg.php":
			if (missing(f, "receiverPackage", "service", "sender", "notiType")) return "ERR_NULL_PARAM";
			// The sender may name the message's guid; else it gets a new one.
			String guid = f.containsKey("guid") ? f.get("guid") : UUID.randomUUID().toString();
			messages.put(guid, messageJson(f));
			return guid;
		case "recv_msg.php":
			if (missing(f, "msg", "guid")) return "ERR_NULL_PARAM";
			return messages.getOrDefault(f.get("guid"), "\"ERR_NO_MSG\"");
		case "upload_file.php":
			if (missing(f, "uid", "name")) return "ERR_NULL_PARAM";
			files.put(f.get("name"), body);
			return "OK";
		default:
			return "ERR_INVALID_QUERY";
		}
	}

	/** The message as recv_msg.php gives it, with the time it was put, in milliseconds. */
	private static String messageJson(Map<String, String> f) {
		StringBuilder json = new StringBuilder("{");
		for (String key : MESSAGE_TEXT_KEYS) {
			if (f.get(key) != null) json.append(quote(key)).append(':').append(quote(f.get(key))).append(',');
		}
		for (String key : MESSAGE_JSON_KEYS) {
			if (f.get(key) != null) json.append(quote(key)).append(':').append(f.get(key)).append(',');
		}
		return json.append("\"timestamp\":").append(System.currentTimeMillis()).append('}').toString();
	}

	private void handleFile(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] file;
		synchronized (this) {
			file = files.get(path.substring("/files/".length()));
		}
		if (file == null) {
			respond(exchange, "GET " + path + " -> 404", 404, new byte[0]);
		} else {
			respond(exchange, "GET " + path + " -> " + file.length + " bytes", 200, file);
		}
	}

	private void respond(HttpExchange exchange, String line, int status, byte[] bytes) throws IOException {
		System.out.println(line);
		calls.add(line);
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static boolean missing(Map<String, String> fields, String... names) {
		for (String name : names) {
			String value = fields.get(name);
			if (value == null || value.isEmpty() || value.equals("null")) return true;
		}
		return false;
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> fields = new TreeMap<>();
		if (form == null) return fields;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static String quote(String text) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') quoted.append('\\').append(c);
			else if (c < ' ') quoted.append(String.format("\\u%04x", (int) c));
			else quoted.append(c);
		}
		return quoted.append('"').toString();
	}
}
