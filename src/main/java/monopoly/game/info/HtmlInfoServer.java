/*
 * Starts an HTTP server on the loopback address and the configured port. Each writers key becomes
 * a context path, and its requests go to that writer together with the decoded query parameters.
 * setPort and setWriters must be called before initialize.
 */
package monopoly.game.info;

import com.sun.net.httpserver.HttpServer;

import core.net.http.HttpRequestData;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Admin HTTP server (localhost only): each path is served by its HtmlInfoWriter */
public class HtmlInfoServer {

	private int port;
	private Map<String, HtmlInfoWriter> writers;

	public void initialize() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		for (Map.Entry<String, HtmlInfoWriter> entry : writers.entrySet()) {
			HtmlInfoWriter writer = entry.getValue();
			server.createContext(entry.getKey(), exchange -> writer.write(exchange, parse(exchange.getRequestURI().getRawQuery())));
		}
		server.start();
	}

	/**
	 * Splits the raw query on & and each pair at its first =, URL-decoding both sides as UTF-8. A
	 * missing query yields empty data, and a pair without = gets an empty value, so a=1&b gives
	 * a→1 and b→empty.
	 */
	private static HttpRequestData parse(String query) {
		HttpRequestData data = new HttpRequestData();
		if (query == null) return data;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			data.urlVariables.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return data;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setWriters(Map<String, HtmlInfoWriter> writers) {
		this.writers = writers;
	}
}
