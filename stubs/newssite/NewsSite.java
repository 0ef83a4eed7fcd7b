/*
 * Stand-in for the news site, which can't be reached here: a small HTTP server on loopback.
 * The app's URLs stay as they are; the JVM proxy settings (http.proxyHost, http.proxyPort)
 * send them here, each request with its whole URL. From news.tsv (path, id, title, url,
 * thumb, description, copyfrom, inputtime, images) it serves each category's feed, PAGE items
 * a page, as GBK-encoded JSON at /<path>/<page>_json.html (a page past the end is an empty
 * list, an unknown path a 404), each item's article page, and the files under img/ and app/.
 */
package newssite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsSite {
	static final String DIR = "stubs/newssite/";
	static final int PAGE = 3;
	static final Pattern FEED = Pattern.compile("/(\\w+)/(\\d+)_json\\.html");
	private static HttpServer server;
	private static List<String[]> items = new ArrayList<String[]>();

	/** Starts the server, once, on loopback at the port that http.proxyPort names. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			for (String line : Files.readAllLines(new File(DIR + "news.tsv").toPath(), StandardCharsets.UTF_8)) {
				items.add(line.split("\t", -1));
			}
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
					Integer.getInteger("http.proxyPort")), 0);
			server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			});
			server.start();
		}
	}

	public static void main(String[] args) throws IOException {
		start();
	}

	static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String type = "text/html; charset=gbk";
		String text = null;
		byte[] body = null;
		Matcher feed = FEED.matcher(path);
		File file = new File(DIR + path);
		if (feed.matches()) {
			int first = (Integer.parseInt(feed.group(2)) - 1) * PAGE;
			List<String> page = new ArrayList<String>();
			int n = 0;
			for (String[] item : items) {
				if (item[0].equals(feed.group(1)) && n++ >= first && page.size() < PAGE) {
					page.add(json(item));
				}
			}
			if (n > 0) {
				type = "application/json; charset=gbk";
				text = "[" + String.join(",", page) + "]";
			}
		} else if (file.isFile()) {
			type = "image/png";
			body = Files.readAllBytes(file.toPath());
		} else {
			for (String[] item : items) {
				if (URI.create(item[3]).getPath().equals(path)) {
					String img = item[4].isEmpty() ? "" : "<img src=\"" + item[4] + "\">";
					text = "<html><head><meta charset=\"gbk\"><title>" + item[2] + "</title></head><body><h1>"
							+ item[2] + "</h1><div id=\"content\">" + img + "<p>" + item[5] + "</p></div></body></html>";
				}
			}
		}
		if (text != null) {
			body = text.getBytes("GBK");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	static String json(String[] item) {
		List<String> images = new ArrayList<String>();
		for (String image : item[8].split(" ")) {
			if (!image.isEmpty()) {
				images.add("{\"url\":\"" + image + "\"}");
			}
		}
		return String.format("{\"id\":\"%s\",\"title\":\"%s\",\"url\":\"%s\",\"thumb\":\"%s\",\"description\":\"%s\","
				+ "\"copyfrom\":\"%s\",\"inputtime\":\"%s\",\"images\":[%s]}", item[1], item[2], item[3], item[4],
				item[5], item[6], item[7], String.join(",", images));
	}
}
