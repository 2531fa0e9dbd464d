// Stand-in for the app's server (www.shopsvc.example, 203.0.113.10, api.dianping.com), which can't be had.
// Answers the requests the app's code makes from the data in data.json beside it.
// Endpoints live in Routes.java, grouped by the path's php file.
package yijuantong.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONObject;

public class AppServer {
	public static final int[] PORTS = {9999, 7302, 7502, 80};
	private static final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "AppServer"); t.setDaemon(true); return t; });
	private static HttpServer inner;
	private static final java.util.List<ServerSocket> sockets = new java.util.ArrayList<ServerSocket>();
	private static JSONObject store;

	/** Starts listening on 127.0.0.1 at 9999, 7302, 7502 and 80; a second call does nothing. */
	public static synchronized void start() {
		if (inner != null) return;
		if (store == null) reset();
		// A copy of this class in another class loader (another Robolectric sandbox) gives the ports up first.
		Object other = System.getProperties().get("yijuantong.server.stop");
		if (other instanceof Runnable) ((Runnable) other).run();
		System.getProperties().put("yijuantong.server.stop", (Runnable) AppServer::stop);
		try {
			inner = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
			inner.createContext("/", AppServer::handle);
			inner.setExecutor(pool);
			inner.start();
			for (int port : PORTS) {
				ServerSocket ss = new ServerSocket();
				ss.setReuseAddress(true);
				ss.bind(new InetSocketAddress("127.0.0.1", port), 50);
				sockets.add(ss);
				pool.execute(() -> accept(ss));
			}
		} catch (Exception e) {
			throw new RuntimeException("AppServer: can't listen: " + e, e);
		}
	}

	private static synchronized void stop() {
		if (inner == null) return;
		inner.stop(0);
		inner = null;
		for (ServerSocket ss : sockets) try { ss.close(); } catch (Exception ignored) { }
		sockets.clear();
	}

	/**
	 * The app sends query text unencoded (raw UTF-8 bytes, spaces), which HttpServer refuses; each public port
	 * %-encodes such bytes in the request line and hands the connection on to the HttpServer.
	 */
	private static void accept(ServerSocket ss) {
		while (true) {
			try {
				Socket c = ss.accept();
				pool.execute(() -> {
					try (Socket in = c; Socket out = new Socket("127.0.0.1", inner.getAddress().getPort())) {
						InputStream ci = in.getInputStream();
						ByteArrayOutputStream line = new ByteArrayOutputStream();
						for (int b; (b = ci.read()) >= 0 && b != '\n'; ) if (b != '\r') line.write(b);
						out.getOutputStream().write(requestLine(line.toByteArray()));
						pool.execute(() -> { try { ci.transferTo(out.getOutputStream()); } catch (Exception ignored) { } });
						out.getInputStream().transferTo(in.getOutputStream());
					} catch (Exception ignored) {
					}
				});
			} catch (Exception e) {
				return;
			}
		}
	}

	static byte[] requestLine(byte[] b) {
		String s = new String(b, StandardCharsets.ISO_8859_1);
		int a = s.indexOf(' '), z = s.lastIndexOf(" HTTP/");
		if (a < 0 || z <= a) return (s + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
		StringBuilder t = new StringBuilder(s.substring(0, a + 1));
		for (int i = a + 1; i < z; i++) {
			char c = s.charAt(i);
			boolean pct = c == '%' && i + 2 < z && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2));
			if (c > 126 || c <= 32 || "\"<>{}|\\^`".indexOf(c) >= 0 || (c == '%' && !pct)) t.append(String.format("%%%02X", (int) c));
			else t.append(c);
		}
		return (t + s.substring(z) + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
	}

	/** Reloads the store from data.json (found on the class path, else beside this file). */
	public static synchronized void reset() {
		try (InputStream in = open("data.json")) {
			store = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException("AppServer: can't read data.json: " + e, e);
		}
	}

	/** The live store: what the server holds and what requests changed. */
	public static JSONObject data() {
		if (store == null) reset();
		return store;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("AppServer listening on 127.0.0.1 ports 9999 7302 7502 80");
		Thread.currentThread().join();
	}

	static InputStream open(String name) throws java.io.IOException {
		InputStream in = AppServer.class.getResourceAsStream(name);
		if (in == null) in = new java.io.FileInputStream("stubs/server/yijuantong/server/" + name);
		return in;
	}

	private static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			String file = path.substring(path.lastIndexOf('/') + 1);
			byte[] body;
			String type = "text/html; charset=utf-8";
			if (path.startsWith("/img/")) {
				try (InputStream in = open("img/" + file)) { body = in.readAllBytes(); }
				type = "image/png";
			} else {
				Object reply;
				synchronized (AppServer.class) { reply = Routes.answer(path, q); }
				body = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.getResponseHeaders().set("Connection", "close");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) { out.write(body); }
		} catch (Exception e) {
			try {
				byte[] b = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Connection", "close");
				ex.sendResponseHeaders(404, b.length);
				try (OutputStream out = ex.getResponseBody()) { out.write(b); }
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/**
	 * Query parameters; the first value of a name wins, except "session" (the last, the one CNetTaskDaemonSvc appends).
	 * Values arrive %-encoded (by the app or by accept()); bytes that are no valid UTF-8 are read as GBK
	 * (request_is_gbk=yes); a value encoded twice is decoded twice.
	 */
	static Map<String, String> params(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = decode(i < 0 ? pair : pair.substring(0, i)), v = i < 0 ? "" : decode(pair.substring(i + 1));
			if (v.matches(".*%[0-9A-Fa-f]{2}.*")) v = decode(v);
			if (!q.containsKey(k) || k.equals("session")) q.put(k, v);
		}
		return q;
	}

	static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+') b.write(' ');
			else if (c < 256) b.write(c);
			else { byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8); b.write(u, 0, u.length); }
		}
		byte[] bytes = b.toByteArray();
		try {
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return new String(bytes, Charset.forName("GBK"));
		}
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}
}
