/*
 * Stand-in for the app's backend, which cannot be reached here: the content API
 * (side.video.vendor.example/sourceProgram/tv), the chat service (webchat.msg.video.vendor.example),
 * the daily-user ping (api.vendor.example) and the picture hosts named in the data.
 *
 * It is an HTTP proxy on a loopback port: clients reach it through the JVM's http.proxyHost and
 * http.proxyPort (see useAsProxy), send absolute-form request lines, and it routes on the Host
 * header. It answers from the files of a data folder (stubs/data/backend for the start command):
 *   live.json              getLiveList.php. Every "systime" is stamped with the server's clock,
 *                          {now+N} / {now-N} become the time N minutes from now (yyyy-MM-dd HH:mm:ss)
 *                          and {day+N} the date N days from today (yyyyMMdd).
 *   picked.json            getCarefullyChosen.php
 *   content/<cardid>.json  getContent.php?cardid=<cardid>
 *   chat/<channel>.json    comet/query.json?channel=&seq=&size=: {"interval":s,"dataList":[...]},
 *                          messages in order, each with a numeric "seq"; a channel without a file
 *                          has no messages.
 *   pictures/<path>        any other host: the file at the URL's path
 * A missing file or an unknown path is a 404. Daily-user pings are recorded in pings and logged.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

	private static final String JSON_TYPE = "application/json; charset=utf-8";
	private static final String TEXT_TYPE = "text/plain; charset=utf-8";
	private static final String SIDE = "side.video.vendor.example/sourceProgram/tv/";
	private static final String CHAT = "webchat.msg.video.vendor.example/comet/query.json";
	private static final String DAU = "api.vendor.example/util/client_dau.json";
	private static final Set<String> API_HOSTS = Set.of("side.video.vendor.example",
			"webchat.msg.video.vendor.example", "api.vendor.example");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern SYSTIME = Pattern.compile("\"systime\"\\s*:\\s*\"[^\"]*\"");
	private static final Pattern TOKEN = Pattern.compile("\\{(now|day)([+-]\\d+)?\\}");

	private final File dataDir;
	private final HttpServer server;
	/** The query string of each daily-user ping, in the order they came. */
	public final List<String> pings = new CopyOnWriteArrayList<String>();

	private BackendServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server for dataDir on a free loopback port. */
	public static BackendServer start(File dataDir) throws IOException {
		return new BackendServer(dataDir);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Points this JVM's HTTP clients at the server. */
	public BackendServer useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		String type = JSON_TYPE;
		byte[] body;
		try {
			Map<String, String> query = parseQuery(uri.getRawQuery());
			String route = host + uri.getPath();
			if (route.equals(SIDE + "getLiveList.php")) {
				body = liveList();
			} else if (route.equals(SIDE + "getCarefullyChosen.php")) {
				body = read("picked.json");
			} else if (route.equals(SIDE + "getContent.php")) {
				body = read("content/" + query.get("cardid") + ".json");
			} else if (route.equals(CHAT)) {
				body = chat(query.get("channel"), Long.parseLong(query.get("seq")), Integer.parseInt(query.get("size")));
			} else if (route.equals(DAU)) {
				pings.add(String.valueOf(uri.getRawQuery()));
				System.out.println("backend: daily-user ping " + uri.getRawQuery());
				body = "{}".getBytes(StandardCharsets.UTF_8);
			} else if (API_HOSTS.contains(host)) {
				body = null;
			} else {
				body = read("pictures" + uri.getPath());
				type = URLConnection.guessContentTypeFromName(uri.getPath());
			}
		} catch (Exception e) {
			send(exchange, 500, e.toString());
			return;
		}
		if (body == null) {
			send(exchange, 404, "not found: " + host + uri.getPath());
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		respond(exchange, 200, body);
	}

	private void send(HttpExchange exchange, int status, String text) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", TEXT_TYPE);
		respond(exchange, status, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
		System.out.println("backend: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The file's bytes, or null if the data folder has no such file. */
	private byte[] read(String name) throws IOException {
		File file = new File(dataDir, name);
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	private byte[] liveList() throws IOException {
		byte[] raw = read("live.json");
		if (raw == null) {
			return null;
		}
		LocalDateTime now = LocalDateTime.now().withNano(0);
		String text = SYSTIME.matcher(new String(raw, StandardCharsets.UTF_8))
				.replaceAll("\"systime\":\"" + now.format(TIME) + "\"");
		Matcher token = TOKEN.matcher(text);
		StringBuilder out = new StringBuilder();
		while (token.find()) {
			int n = token.group(2) == null ? 0 : Integer.parseInt(token.group(2));
			token.appendReplacement(out, token.group(1).equals("now") ? now.plusMinutes(n).format(TIME)
					: LocalDate.now().plusDays(n).format(DateTimeFormatter.BASIC_ISO_DATE));
		}
		return token.appendTail(out).toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The channel's messages after seq, at most size, with the seq of the last one sent. */
	private byte[] chat(String channel, long seq, int size) throws IOException {
		byte[] raw = read("chat/" + channel + ".json");
		JSONObject stored = raw == null ? new JSONObject() : JSON.parseObject(new String(raw, StandardCharsets.UTF_8));
		JSONArray page = new JSONArray();
		String lastSeq = String.valueOf(seq);
		JSONArray messages = stored.getJSONArray("dataList");
		for (int i = 0; messages != null && i < messages.size() && page.size() < size; i++) {
			JSONObject message = messages.getJSONObject(i);
			if (Long.parseLong(message.getString("seq")) > seq) {
				page.add(message);
				lastSeq = message.getString("seq");
			}
		}
		JSONObject answer = new JSONObject();
		// The poll interval in seconds; 3 for a channel that has no file.
		answer.put("interval", stored.containsKey("interval") ? stored.getIntValue("interval") : 3);
		answer.put("status", 0);
		answer.put("seq", lastSeq);
		answer.put("channel", channel);
		answer.put("dataList", page);
		return answer.toJSONString().getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}
}
