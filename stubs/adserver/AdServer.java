/*
 * STAND-IN, not the real ad server: a small HTTP server on a loopback port that lets the SDK's
 * own code run here. The SDK's fixed server host is never called: point the JVM's
 * http.proxyHost/http.proxyPort at this server (use()) and every request the SDK makes reaches it.
 * It answers PushAdLoader's ad request with ads.txt's ads for the posted app code, serves the
 * creatives and the download those ads name, and records the show, click and download reports.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class AdServer {
	/** The host the ads' own addresses name; reached, like the SDK's host, through the proxy. */
	static final String HOST = "http://ads.stub";

	private final HttpServer server;
	private final Path data;
	private final Path download;
	private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	/** The token seed this server hands out; shows and clicks must be signed with it. */
	private final String seed = Long.toHexString(System.nanoTime() | 1L << 60).substring(0, 14);

	public AdServer(Path data, Path download) throws IOException {
		this.data = data;
		this.download = download;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The server on ads.txt beside this file, whose download is the build's plug-in APK. */
	public static AdServer start() throws IOException {
		return new AdServer(Paths.get("stubs/adserver/ads.txt"), Paths.get("target/android/plugin.apk"));
	}

	/** Sends this JVM's plain HTTP to the stand-in. */
	public void use() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	/** Each report received, as "show", "click" or "download" and its form fields. */
	public List<String> reports() {
		synchronized (reports) {
			return new ArrayList<String>(reports);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
		try {
			if (path.equals("/data/pushchaping.php")) {
				send(ex, 200, "text/plain", reply(form.get("code")).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/report/")) {
				String token = form.containsKey("so") ? (form.get("so").equals(token(form.get("t"))) ? " token ok" : " token bad") : "";
				reports.add(path.substring(8) + " " + form + token);
				send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/creative/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", image("png"));
			} else if (path.startsWith("/creative/") && path.endsWith(".gif")) {
				send(ex, 200, "image/gif", image("gif"));
			} else if (path.startsWith("/page/")) {
				send(ex, 200, "text/html", ("<html><body><h1>Ad " + path.substring(6)
						+ "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/download/")) {
				sendRange(ex, Files.readAllBytes(download));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** "{GUOMOB<config>,<item>,...}" for the app's ads; "{GUOMOB0}" when it has none. */
	String reply(String code) throws IOException {
		List<String> items = new ArrayList<String>();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (line.startsWith("#") || f.length < 5 || !f[0].equals(code)) {
				continue;
			}
			items.add(item(f[1], f[2], f[3], f[4]));
		}
		if (items.isEmpty()) {
			return "{GUOMOB0}";
		}
		long now = System.currentTimeMillis() / 1000;
		StringBuilder schedule = new StringBuilder();
		Calendar slot = Calendar.getInstance();
		for (int i = 0; i < items.size() + 1; i++) {
			slot.add(Calendar.MINUTE, 1);
			schedule.append(i == 0 ? "" : "_").append(slot.get(Calendar.HOUR_OF_DAY)).append(':').append(slot.get(Calendar.MINUTE));
		}
		String config = String.join("|", HOST + "/report/click", HOST + "/report/show", "1", "300_250",
				"0", "1", "1", "0", "1", HOST + "/report/download", "00" + seed,
				String.valueOf(now), schedule.toString());
		return "{GUOMOB" + config + "," + String.join(",", items) + "}";
	}

	/** md5(first 14 hex digits of md5(seed) + time), as a show or click report is signed. */
	String token(String time) {
		return md5(md5(seed).substring(0, 14) + time);
	}

	private static String md5(String text) {
		try {
			byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new java.math.BigInteger(1, digest));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String item(String id, String kind, String priority, String name) {
		String creative = HOST + "/creative/" + id + ".png";
		int type = 1;
		if (kind.equals("gif")) {
			creative = HOST + "/creative/" + id + ".gif";
			type = 3;
		} else if (kind.equals("page")) {
			creative = HOST + "/page/" + id + ".html";
			type = 2;
		}
		boolean download = kind.equals("download");
		String target = download ? HOST + "/download/app" + id + ".apk" : HOST + "/page/" + id + ".html";
		return String.join("|", name, target, download ? "2" : "1", String.valueOf(type), "2", id, creative,
				"15", "2", priority, "1", "0", "1_2_3_4_5", "1_2_3_4_5");
	}

	private static byte[] image(String format) throws IOException {
		BufferedImage img = new BufferedImage(60, 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(format.equals("gif") ? Color.ORANGE : Color.BLUE);
		g.fillRect(0, 0, 60, 50);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	/** The whole file, or from N on for "Range: bytes=N-". */
	private static void sendRange(HttpExchange ex, byte[] file) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = 0;
		if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
			from = Math.min(file.length, Integer.parseInt(range.substring(6, range.length() - 1)));
		}
		byte[] part = java.util.Arrays.copyOfRange(file, from, file.length);
		if (from > 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
		}
		send(ex, from > 0 ? 206 : 200, "application/vnd.android.package-archive", part);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> parseForm(String body) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
