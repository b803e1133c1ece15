package com.eldabex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * A stand-in of the data web service that the built-in stock, exchange-rate and news tags ask
 * (com.eldabex.webservice), written from those clients. It answers plain UTF-8 text from the data
 * files in its folder, read again at each request; it has no answer of its own.
 *
 * GET /stock?code=C       the line "name|point|price|rate" of stock.txt's line "C|name|point|price|rate"
 * GET /rate               the lines of rate.txt, "name|symbol|basePrice|fBuyPrice|mBuyPrice|sellPrice"
 * GET /rss?catid=K        the lines of rss-K.txt, one news title a line
 * GET /rssversion?catid=K the lines of rssversion-K.txt, the first being "yyyy-MM-dd HH:mm:ss"
 *
 * Lines are served as they are in the files. A missing file or entry answers 404.
 * Start: java -cp target/classes com.eldabex.stubs.DataServiceStandIn <port> <dataFolder>
 */
public class DataServiceStandIn {

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: DataServiceStandIn <port> <dataFolder>");
			System.exit(2);
		}
		File folder = new File(args[1]);
		start(Integer.parseInt(args[0]), folder);
		System.out.println("data service stand-in on port " + args[0] + ", data from " + folder.getAbsolutePath());
	}

	/**
	 * Starts the stand-in on localhost:port (0 takes a free port; see getAddress()) and returns
	 * it running; stop it with stop(0).
	 */
	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> answer(exchange, folder));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, File folder) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		List<String> lines = null; // null, as for any other path, answers 404
		switch (exchange.getRequestURI().getPath()) {
		case "/stock":
			String code = param(query, "code");
			List<String> stocks = lines(folder, "stock.txt");
			if (stocks != null)
				for (String line : stocks) {
					int bar = line.indexOf('|');
					if (bar > 0 && line.substring(0, bar).trim().equals(code)) {
						lines = List.of(line.substring(bar + 1));
						break;
					}
				}
			break;
		case "/rate":
			lines = lines(folder, "rate.txt");
			break;
		case "/rss":
			lines = lines(folder, "rss-" + param(query, "catid") + ".txt");
			break;
		case "/rssversion":
			lines = lines(folder, "rssversion-" + param(query, "catid") + ".txt");
			break;
		}
		StringBuilder body = new StringBuilder();
		if (lines != null)
			for (String line : lines)
				body.append(line).append('\n');
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(lines == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The lines of a file in the folder, or null when it does not exist. */
	private static List<String> lines(File folder, String fileName) throws IOException {
		File file = new File(folder, fileName);
		return file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : null;
	}

	/** The decoded value of the query parameter, or null. */
	private static String param(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(name))
					return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}
}
