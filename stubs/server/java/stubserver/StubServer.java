/*
 * Stand-in for the car dealer's backend, which can't be had. It serves, on a loopback port, every
 * address the app calls (index.php?mod=M&code=C, the version check, pictures and the update
 * package), answering from records held in memory and loaded from a data file at start. Reads
 * filter and page the records, writes change them; nothing is canned. See Endpoints for the table.
 *
 * Start, from the project folder:
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.StubServer -Dexec.arguments=8090,stubs/server/data.json
 * then run the app with the system property cst.server=http://127.0.0.1:8090. A test starts it with
 * StubServer.start(0, path) and reads url().
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StubServer {

	static final long LATENCY_MS = 50;

	private final HttpServer http;
	final Store store;

	private StubServer(HttpServer http, Store store) {
		this.http = http;
		this.store = store;
	}

	/** Starts the server on 127.0.0.1:port (0 picks a free port) with the records of the data file. */
	public static StubServer start(int port, Path data) throws IOException {
		Store store = Store.load(data);
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		StubServer s = new StubServer(http, store);
		http.createContext("/", s::handle);
		http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The address to give the app as the system property cst.server. */
	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: StubServer PORT DATAFILE");
			System.exit(2);
		}
		StubServer s = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("stand-in backend on " + s.url() + " (data " + args[1] + ")");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "127.0.0.1:" + port();
			}
			if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", Pictures.png(path));
				return;
			}
			if (path.startsWith("/files/") && path.endsWith(".html")) {
				send(ex, 200, "text/html; charset=utf-8", page(path));
				return;
			}
			if (path.startsWith("/files/")) {
				send(ex, 200, "application/vnd.android.package-archive", apk(path));
				return;
			}
			// answers come a little later, as from a backend across a network: the app's screens
			// start their request thread just before they make the handler that takes the answer
			Thread.sleep(LATENCY_MS);
			Req r = new Req(host);
			r.parse(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
				r.parse(new String(body, StandardCharsets.UTF_8));
			}
			JSONObject reply;
			synchronized (store) {
				reply = Endpoints.answer(store, path, r);
			}
			send(ex, 200, "text/html; charset=utf-8", JSON.toJSONString(absolute(reply, host),
					SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException | Error | InterruptedException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Pictures and packages are named by a path in the records; the reply names them on this server. */
	private static Object absolute(Object o, String host) {
		if (o instanceof String && (((String) o).startsWith("/img/") || ((String) o).startsWith("/files/"))) {
			return "http://" + host + o;
		}
		if (o instanceof Map) {
			JSONObject copy = new JSONObject();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				copy.put(e.getKey(), absolute(e.getValue(), host));
			}
			return copy;
		}
		if (o instanceof List) {
			JSONArray copy = new JSONArray();
			for (Object x : (List<?>) o) {
				copy.add(absolute(x, host));
			}
			return copy;
		}
		return o;
	}

	/** The update package named by the version record: a small zip made on the spot. */
	private byte[] apk(String path) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(String.valueOf(store.version).getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	/** A web page the records name (the points rules): its title and text from the data. */
	private byte[] page(String path) {
		synchronized (store) {
			for (JSONObject p : store.rows("pages")) {
				if (p.getString("path").equals(path)) {
					return ("<html><head><meta charset=\"utf-8\"><title>" + p.getString("title") + "</title></head><body><h3>"
							+ p.getString("title") + "</h3><p>" + p.getString("body") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
				}
			}
		}
		return "<html><body>页面不存在</body></html>".getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** A request: query and form fields in one map, plus the Host it came to. */
	static final class Req {
		final Map<String, String> p = new LinkedHashMap<>();
		final String host;

		Req(String host) {
			this.host = host;
		}

		void parse(String s) {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				String v = i < 0 ? "" : pair.substring(i + 1);
				p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}

		String get(String k) {
			return p.get(k);
		}

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		boolean has(String k) {
			return p.get(k) != null && !p.get(k).isEmpty();
		}
	}

	/** A refusal: answered as a ret other than 100 with a Chinese msg. */
	static final class Refuse extends RuntimeException {
		final int ret;

		Refuse(int ret, String msg) {
			super(msg);
			this.ret = ret;
		}
	}

	/** The records, by kind, as the data file holds them. */
	static final class Store {
		final Map<String, List<JSONObject>> kinds = new LinkedHashMap<>();
		JSONObject version;

		static Store load(Path data) throws IOException {
			JSONObject all = JSON.parseObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8),
					com.alibaba.fastjson.parser.Feature.OrderedField);
			Store s = new Store();
			for (String k : all.keySet()) {
				Object v = dates(all.get(k));
				if (v instanceof JSONArray) {
					List<JSONObject> list = new ArrayList<>();
					for (Object o : (JSONArray) v) {
						list.add((JSONObject) o);
					}
					s.kinds.put(k, list);
				} else if ("version".equals(k)) {
					s.version = (JSONObject) v;
				}
			}
			return s;
		}

		List<JSONObject> rows(String kind) {
			return kinds.computeIfAbsent(kind, k -> new ArrayList<>());
		}

		/** A new record goes first, as the newest; its key field gets the next free number. */
		JSONObject add(String kind, String key, JSONObject rec) {
			long max = 0;
			for (JSONObject o : rows(kind)) {
				try {
					max = Math.max(max, Long.parseLong(o.getString(key)));
				} catch (RuntimeException e) {
					// keys that are not numbers take no part
				}
			}
			if (!rec.containsKey(key)) {
				rec.put(key, String.valueOf(max + 1));
			}
			rows(kind).add(0, rec);
			return rec;
		}
	}

	// Dates in the data file are written relative to today, so that the records stay recent:
	// "@d-2 10:30" is a "yyyy-MM-dd HH:mm" text two days back, "@d-2" a day, "@ms-2 10:30" the
	// same moment in milliseconds and "@s-2 10:30" in seconds.
	private static final Pattern REL = Pattern.compile("@(d|ms|s)([+-]\\d+)?(?: (\\d\\d):(\\d\\d))?");

	static Object dates(Object o) {
		if (o instanceof String) {
			Matcher m = REL.matcher((String) o);
			if (!m.matches()) {
				return o;
			}
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
			if (m.group(3) != null) {
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(3)));
				c.set(Calendar.MINUTE, Integer.parseInt(m.group(4)));
			}
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			switch (m.group(1)) {
			case "ms":
				return c.getTimeInMillis();
			case "s":
				return c.getTimeInMillis() / 1000;
			default:
				return new SimpleDateFormat(m.group(3) == null ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm").format(c.getTime());
			}
		}
		if (o instanceof JSONObject) {
			JSONObject j = (JSONObject) o;
			for (String k : new ArrayList<>(j.keySet())) {
				j.put(k, dates(j.get(k)));
			}
			return j;
		}
		if (o instanceof JSONArray) {
			JSONArray a = (JSONArray) o;
			for (int i = 0; i < a.size(); i++) {
				a.set(i, dates(a.get(i)));
			}
			return a;
		}
		return o;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
