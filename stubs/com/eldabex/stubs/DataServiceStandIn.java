package com.eldabex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in of the data web service that the built-in stock, exchange-rate and news tags ask
 * (com.eldabex.webservice), written from those clients. It answers plain UTF-8 text from the data
 * files in its folder, read again at each request; it has no answer of its own.
 *
 * GET /stock?code=C       the line "name|point|price|rate" of stock.txt's line "C|name|point|price|rate"
 * GET /rate               the lines of rate.txt, "name|symbol|basePrice|fBuyPrice|mBuyPrice|sellPrice"
 * GET /rss?catid=K        the lines of rss-K.txt, one news title a line
 * GET /rssversion?catid=K the first line of rssversion-K.txt, "yyyy-MM-dd HH:mm:ss"
 *
 * Blank lines and lines starting with '#' are left out. A missing file or entry answers 404.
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
		server.createContext("/stock", new Answer(folder) {
			List<String> answer(String query) throws IOException {
				String code = param(query, "code");
				for (String line : lines("stock.txt")) {
					int bar = line.indexOf('|');
					if (bar > 0 && line.substring(0, bar).trim().equals(code))
						return List.of(line.substring(bar + 1));
				}
				return null;
			}
		});
		server.createContext("/rate", new Answer(folder) {
			List<String> answer(String query) throws IOException {
				return lines("rate.txt");
			}
		});
		server.createContext("/rss", new Answer(folder) {
			List<String> answer(String query) throws IOException {
				return lines("rss-" + key(param(query, "catid")) + ".txt");
			}
		});
		server.createContext("/rssversion", new Answer(folder) {
			List<String> answer(String query) throws IOException {
				List<String> lines = lines("rssversion-" + key(param(query, "catid")) + ".txt");
				return lines == null || lines.isEmpty() ? null : lines.subList(0, 1);
			}
		});
		server.start();
		return server;
	}

	private abstract static class Answer implements HttpHandler {
		private final File folder;

		Answer(File folder) {
			this.folder = folder;
		}

		/** The lines to answer, or null for 404. */
		abstract List<String> answer(String query) throws IOException;

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			int status = 200;
			StringBuilder body = new StringBuilder();
			try {
				// the contexts match by prefix, so "/rssversion" would also reach "/rss"
				if (!exchange.getHttpContext().getPath().equals(exchange.getRequestURI().getPath())) {
					status = 404;
				} else {
					List<String> lines = answer(exchange.getRequestURI().getRawQuery());
					if (lines == null)
						status = 404;
					else
						for (String line : lines)
							body.append(line).append('\n');
				}
			} catch (IllegalArgumentException e) {
				status = 400;
				body.append(e.getMessage()).append('\n');
			}
			byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}

		/** The data lines of a file in the folder, or null when it does not exist. */
		List<String> lines(String fileName) throws IOException {
			File file = new File(folder, fileName);
			if (!file.isFile())
				return null;
			List<String> lines = new ArrayList<String>();
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				if (!line.trim().isEmpty() && !line.startsWith("#"))
					lines.add(line.trim());
			}
			return lines;
		}

		static String param(String query, String name) {
			if (query != null) {
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0 && pair.substring(0, eq).equals(name))
						return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				}
			}
			throw new IllegalArgumentException(name + " cannot null");
		}

		/** A key usable in a file name: no path separators, not starting with '.'. */
		static String key(String value) {
			if (value.isEmpty() || value.startsWith(".") || value.contains("/") || value.contains("\\"))
				throw new IllegalArgumentException("bad catid: " + value);
			return value;
		}
	}
}
