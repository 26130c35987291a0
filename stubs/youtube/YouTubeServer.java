// Replacement for YouTube's servers, which can't be reached here: a small HTTP server on a loopback
// port that answers from catalogue.json beside this file. It serves the Data API's search and videos
// under /youtube/v3/, the stream list that the extractor stand-in asks for (/streams?v=ID), the media
// files (/media/ID/ITAG, bytes made up to the catalogue's size) and thumbnails (/vi/ID/default.png).
// start(port) points the app (youtube.api.base) and the extractor (youtube.base) at it.
package youtube;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class YouTubeServer {
	static class Stream {
		int itag;
		String ext;
		int height;
		int audioBitrate;
		boolean dash;
		long size;
	}

	static class Video {
		String id;
		String title;
		String description;
		String duration;
		List<Stream> streams;
	}

	private final Gson gson = new Gson();
	private final List<Video> catalogue;
	private final HttpServer server;
	private final String base;
	private final byte[] thumbnail;

	private YouTubeServer(int port) throws IOException {
		try (Reader in = new FileReader("stubs/youtube/catalogue.json", StandardCharsets.UTF_8)) {
			catalogue = gson.fromJson(in, new TypeToken<List<Video>>() {}.getType());
		}
		// Every thumbnail is the same plain 120 by 90 PNG, where YouTube serves each video's own
		// JPEG at that size.
		BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 90; y++) {
				image.setRGB(x, y, Color.ORANGE.getRGB());
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		thumbnail = png.toByteArray();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
	}

	public static YouTubeServer start(int port) throws IOException {
		YouTubeServer server = new YouTubeServer(port);
		System.setProperty("youtube.api.base", server.base + "youtube/v3/");
		System.setProperty("youtube.base", server.base);
		return server;
	}

	public String getBase() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	private Video find(String id) {
		for (Video video : catalogue) {
			if (video.id.equals(id)) {
				return video;
			}
		}
		return null;
	}

	private Map<String, Object> snippet(Video video) {
		Map<String, Object> snippet = new HashMap<>();
		snippet.put("title", video.title);
		snippet.put("description", video.description);
		snippet.put("thumbnails", Map.of("default", Map.of("url", base + "vi/" + video.id + "/default.png")));
		return snippet;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
		String route = String.join("/", path);
		List<Object> items = new ArrayList<>();
		Video listed = route.equals("streams") ? find(query.get("v")) : null;
		Stream media = path.length == 3 && path[0].equals("media") ? media(find(path[1]), path[2]) : null;
		// Every word of q must occur in the title or description, case aside, and matches keep
		// catalogue order, unlike the Data API's ranked search; a search without q gets 404 here.
		if (route.equals("youtube/v3/search") && query.containsKey("q")) {
			for (Video video : catalogue) {
				String text = (video.title + " " + video.description).toLowerCase(Locale.ROOT);
				boolean match = true;
				for (String word : query.get("q").toLowerCase(Locale.ROOT).split("\\s+")) {
					match &= text.contains(word);
				}
				if (match) {
					items.add(Map.of("id", Map.of("kind", "youtube#video", "videoId", video.id), "snippet", snippet(video)));
				}
			}
			sendJson(exchange, Map.of("items", items));
		} else if (route.equals("youtube/v3/videos")) {
			Video video = find(query.get("id"));
			if (video != null) {
				// The part parameter is ignored: snippet and contentDetails always come back,
				// whereas the API returns only the parts asked for.
				items.add(Map.of("id", video.id, "snippet", snippet(video), "contentDetails", Map.of("duration", video.duration)));
			}
			sendJson(exchange, Map.of("items", items));
		} else if (listed != null) {
			for (Stream stream : listed.streams) {
				items.add(Map.of("url", base + "media/" + listed.id + "/" + stream.itag, "meta", stream));
			}
			sendJson(exchange, Map.of("title", listed.title, "streams", items));
		} else if (path.length == 3 && path[0].equals("vi") && path[2].equals("default.png") && find(path[1]) != null) {
			send(exchange, "image/png", thumbnail);
		} else if (media != null) {
			sendMedia(exchange, media);
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		}
	}

	private Stream media(Video video, String itag) {
		for (Stream stream : video == null ? new ArrayList<Stream>() : video.streams) {
			if (String.valueOf(stream.itag).equals(itag)) {
				return stream;
			}
		}
		return null;
	}

	// Streams the file's bytes at about 8 MB/s, as a media server would, so a download takes a while
	private void sendMedia(HttpExchange exchange, Stream stream) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", stream.ext.equals("m4a") ? "audio/mp4" : "video/" + stream.ext);
		exchange.getResponseHeaders().set("Content-Length", String.valueOf(stream.size));
		if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			return;
		}
		// A Range header is ignored and the whole body is always sent with status 200, unlike
		// YouTube's media servers, which serve byte ranges.
		exchange.sendResponseHeaders(200, stream.size);
		byte[] chunk = new byte[16384];
		try (OutputStream out = exchange.getResponseBody()) {
			for (long sent = 0; sent < stream.size; sent += chunk.length) {
				for (int i = 0; i < chunk.length; i++) {
					chunk[i] = (byte) (sent + i);
				}
				out.write(chunk, 0, (int) Math.min(chunk.length, stream.size - sent));
				Thread.sleep(2);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void sendJson(HttpExchange exchange, Object json) throws IOException {
		send(exchange, "application/json; charset=UTF-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
	}

	private void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
