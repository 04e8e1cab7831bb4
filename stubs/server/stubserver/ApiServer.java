package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * A stand-in for the app's web API, written for this project (JDK only). It answers every path the app calls from
 * the catalog file it is given (stubs/server/catalog.tsv), serves the preview images, the file bytes and the
 * update apk its answers point at, keeps likes and ratings per file and device, and writes uploads to a folder.
 * Run alone from the project root: java stubs/server/stubserver/ApiServer.java PORT [VERSION]
 */
public class ApiServer {
	static final int PAGE = 20;
	static final long HOUR = 3600_000L;

	record Category(String id, String parent, int ord, String name) {}

	record Item(String id, String category, String ext, long date, int downloads, int likes, int dislikes, int kb, String name) {}

	final HttpServer server;
	final ExecutorService pool = Executors.newCachedThreadPool();
	final int version;
	final File uploadDir;
	final String base;
	final Map<String, Category> categories = new LinkedHashMap<>();
	final List<Item> items = new ArrayList<>();
	/** Keyed by file id + " " + device id: like state (1 like, 2 dislike) and rating (twice the stars). */
	final Map<String, Integer> likeState = new ConcurrentHashMap<>(), rating = new ConcurrentHashMap<>();
	final Map<String, byte[]> previews = new ConcurrentHashMap<>();
	/** For tests that need a slow transfer: milliseconds to wait before each 1,000 bytes of a files/ answer (0 = none). */
	public volatile long fileChunkDelay;

	public static void main(String[] args) throws IOException {
		File catalog = new File("stubs/server/catalog.tsv").exists() ? new File("stubs/server/catalog.tsv") : new File("catalog.tsv");
		File uploads = Files.createTempDirectory("api-uploads").toFile();
		ApiServer s = start(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 1, catalog, uploads);
		System.out.println("API on " + s.base + " (version " + s.version + ", uploads in " + uploads + ")");
	}

	/** Starts serving on 127.0.0.1:port (0 = any free port). Dates in the catalog count back from now. */
	public static ApiServer start(int port, int version, File catalog, File uploadDir) throws IOException {
		return new ApiServer(port, version, catalog, uploadDir);
	}

	ApiServer(int port, int version, File catalog, File uploadDir) throws IOException {
		this.version = version;
		this.uploadDir = uploadDir;
		long now = System.currentTimeMillis();
		for (String line : Files.readAllLines(catalog.toPath())) {
			String[] f = line.split("\t");
			if (f[0].equals("C")) categories.put(f[1], new Category(f[1], f[2], Integer.parseInt(f[3]), f[4]));
			if (f[0].equals("F")) items.add(new Item(f[1], f[2], f[3], now - Long.parseLong(f[4]) * HOUR, Integer.parseInt(f[5]),
					Integer.parseInt(f[6]), Integer.parseInt(f[7]), Integer.parseInt(f[8]), f[9]));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "application/json", "{\"status\":\"0\",\"message\":\"Server error\"}".getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
		server.setExecutor(pool);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		int page = Integer.parseInt(q.getOrDefault("data", "0"));
		long now = System.currentTimeMillis();
		Comparator<Item> newest = Comparator.comparingLong(i -> -i.date), mostDownloaded = Comparator.comparingInt(i -> -i.downloads);
		String json;
		switch (path) {
			case "category_list_1.php" -> json = categoryList();
			case "files_data.php" -> json = rows(page, newest, i -> within(i.category, q.get("category")) && matches(i, q));
			case "global_search.php" -> json = rows(page, newest, i -> matches(i, q));
			case "recent_videos.php" -> json = rows(page, newest, i -> true);
			case "todays_most.php" -> json = rows(page, mostDownloaded, i -> now - i.date < 24 * HOUR);
			case "yesterday_top.php" -> json = rows(page, mostDownloaded, i -> now - i.date >= 24 * HOUR && now - i.date < 48 * HOUR);
			case "weeks_top.php" -> json = rows(page, mostDownloaded, i -> now - i.date < 7 * 24 * HOUR);
			case "months_top.php" -> json = rows(page, mostDownloaded, i -> now - i.date < 30 * 24 * HOUR);
			case "popular_videos.php" -> json = rows(page, Comparator.comparingInt(i -> -totals(i)[0]), i -> true);
			case "most_downloaded_videos.php" -> json = rows(page, mostDownloaded, i -> true);
			case "random_data.php" -> json = "[" + row(items.get(new Random().nextInt(items.size()))) + "]";
			case "similar_data.php" -> {
				Item of = item(q.get("file_id"));
				json = of == null ? null : rows(page, Comparator.comparing((Item i) -> !i.category.equals(of.category)).thenComparing(mostDownloaded),
						i -> i != of && (i.category.equals(of.category) || i.ext.equals(of.ext)));
			}
			case "getversion.php" -> json = "{\"version\":" + version + ",\"path\":" + str(base + "apk/update-" + version + ".apk") + "}";
			case "like_get.php", "like.php", "user_rating.php" -> json = like(path, q);
			case "video_mail_send.php" -> json = upload(ex);
			default -> json = null;
		}
		if (json != null) {
			send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("preview/") && path.endsWith(".png")) {
			send(ex, 200, "image/png", previews.computeIfAbsent(path, ApiServer::png));
		} else if (path.startsWith("files/") && item(path.substring(6, path.lastIndexOf('.'))) != null) {
			Item i = item(path.substring(6, path.lastIndexOf('.')));
			String type = Map.of("mp4", "video/mp4", "3gp", "video/3gpp", "avi", "video/x-msvideo", "mp3", "audio/mpeg").getOrDefault(i.ext, "application/octet-stream");
			sendBytes(ex, type, bytes(i.id.hashCode(), i.kb * 1000));
		} else if (path.equals("apk/update-" + version + ".apk")) {
			sendBytes(ex, "application/vnd.android.package-archive", bytes(version, 20_000));
		} else {
			send(ex, 404, "application/json", "{\"status\":\"0\",\"message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8));
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	Item item(String id) {
		for (Item i : items) if (i.id.equals(id)) return i;
		return null;
	}

	/** Whether category id lies in the tree under root (root itself included). */
	boolean within(String id, String root) {
		for (Category c = categories.get(id); c != null; c = categories.get(c.parent)) if (c.id.equals(root)) return true;
		return false;
	}

	/** The search text (in the name, any case) and the file type, where the request gives them. */
	static boolean matches(Item i, Map<String, String> q) {
		String search = q.getOrDefault("search", "").trim().toLowerCase(), type = q.getOrDefault("file", "");
		return i.name.toLowerCase().contains(search) && (type.isEmpty() || i.ext.equalsIgnoreCase(type));
	}

	String categoryList() {
		StringBuilder sb = new StringBuilder("[");
		for (Category c : categories.values()) {
			long files = items.stream().filter(i -> within(i.category, c.id)).count();
			if (sb.length() > 1) sb.append(',');
			sb.append("{\"id\":").append(str(c.id)).append(",\"category_name\":").append(str(c.name)).append(",\"parents\":").append(str(c.parent))
					.append(",\"preview\":").append(str(base + "preview/c" + c.id + ".png")).append(",\"files\":").append(str("" + files))
					.append(",\"ord\":").append(c.ord).append('}');
		}
		return sb.append(']').toString();
	}

	/** Page "page" (20 rows a page) of the items that pass the filter, in the given order. */
	String rows(int page, Comparator<Item> order, Predicate<Item> filter) {
		List<Item> list = items.stream().filter(filter).sorted(order.thenComparing(Item::id)).skip((long) page * PAGE).limit(PAGE).toList();
		StringBuilder sb = new StringBuilder("[");
		for (Item i : list) sb.append(sb.length() > 1 ? "," : "").append(row(i));
		return sb.append(']').toString();
	}

	String row(Item i) {
		return "{\"status\":\"1\",\"id\":" + str(i.id) + ",\"file_name\":" + str(i.name) + ",\"extension\":" + str(i.ext)
				+ ",\"url\":" + str(base + "files/" + i.id + "." + i.ext) + ",\"preview\":" + str(base + "preview/" + i.id + ".png")
				+ ",\"size\":" + str(i.kb + " kB") + ",\"category_name\":" + str(categories.get(i.category).name)
				+ ",\"download\":" + str("" + i.downloads) + "}";
	}

	/** Likes and dislikes of an item: the catalog's plus those the devices gave. */
	int[] totals(Item i) {
		int[] t = {i.likes, i.dislikes};
		likeState.forEach((key, state) -> {
			if (key.startsWith(i.id + " ") && state > 0) t[state - 1]++;
		});
		return t;
	}

	String like(String path, Map<String, String> q) {
		Item i = item(q.get("file_id"));
		if (i == null) return null;
		if (path.equals("like.php")) likeState.put(i.id + " " + q.get("device_id"), Integer.parseInt(q.get("status")));
		if (path.equals("user_rating.php")) rating.put(i.id + " " + q.get("token_id"), Math.round(Float.parseFloat(q.get("rating"))));
		String key = i.id + " " + q.getOrDefault("device_id", q.get("token_id"));
		int[] t = totals(i);
		return "{\"status\":" + likeState.getOrDefault(key, 0) + ",\"total_like\":" + t[0] + ",\"total_unlike\":" + t[1]
				+ ",\"rating\":" + rating.getOrDefault(key, 0) + "}";
	}

	/** Keeps the multipart part "video" under its file name in the upload folder. */
	String upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		int part = type == null || !type.contains("boundary=") ? -1 : body.indexOf("name=\"video\"");
		if (part < 0) return "{\"status\":\"0\",\"message\":\"No video received\"}";
		String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		int start = body.indexOf("\r\n\r\n", part) + 4, end = body.indexOf("\r\n--" + boundary, start);
		int nameAt = body.indexOf("filename=\"", part);
		String name = nameAt < 0 || nameAt > start ? "video.mp4" : new File(body.substring(nameAt + 10, body.indexOf('"', nameAt + 10))).getName();
		uploadDir.mkdirs();
		Files.write(new File(uploadDir, name).toPath(), body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
		return "{\"status\":\"1\",\"message\":" + str("Video uploaded: " + name) + "}";
	}

	static String str(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}

	/** Deterministic content of the given length. */
	static byte[] bytes(int seed, int length) {
		byte[] b = new byte[length];
		new Random(seed).nextBytes(b);
		return b;
	}

	/** Serves bytes whole, or the part a "Range: bytes=N-[M]" header asks for. */
	void sendBytes(HttpExchange ex, String type, byte[] all) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, type, all);
			return;
		}
		String[] r = range.substring(6).split("-", -1);
		int from = Integer.parseInt(r[0]), to = r[1].isEmpty() ? all.length - 1 : Math.min(Integer.parseInt(r[1]), all.length - 1);
		if (from >= all.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
			send(ex, 416, type, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
		send(ex, 206, type, Arrays.copyOfRange(all, from, to + 1));
	}

	void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", "" + body.length);
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		boolean slow = fileChunkDelay > 0 && ex.getRequestURI().getPath().startsWith("/files/");
		int chunk = slow ? 1000 : Math.max(1, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			for (int at = 0; at < body.length; at += chunk) {
				if (slow) try {
					Thread.sleep(fileChunkDelay);
				} catch (InterruptedException e) {
					throw new IOException("server stopped");
				}
				out.write(body, at, Math.min(chunk, body.length - at));
				out.flush();
			}
		}
	}

	/** A 64x48 PNG in a colour taken from the name, with a white band at the bottom. */
	static byte[] png(String name) {
		int w = 64, h = 48, rgb = name.hashCode() & 0xFFFFFF;
		ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int c = y >= h * 3 / 4 ? 0xFFFFFF : rgb;
				raw.write(c >> 16);
				raw.write(c >> 8 & 255);
				raw.write(c & 255);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			raw.writeTo(d);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(type.getBytes(StandardCharsets.ISO_8859_1));
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
