/*
 * Base for admin pages: write makes a fresh printer for the exchange, lets the subclass's
 * writeInfo append HTML to it, and always closes it, which sends the page. write is synchronized
 * because the printer sits in a field shared by every request to the same writer.
 */
package monopoly.game.info;

import com.sun.net.httpserver.HttpExchange;

import core.net.http.HttpRequestData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** A page of the admin HTTP server; writers are shared, so requests are written one at a time */
public abstract class HtmlInfoWriter {

	protected HtmlInfoPrinter htmlInfoPrinter;

	public abstract void writeInfo(HttpRequestData httpRequestData);

	synchronized void write(HttpExchange exchange, HttpRequestData httpRequestData) {
		htmlInfoPrinter = new HtmlInfoPrinter(exchange);
		try {
			writeInfo(httpRequestData);
		} finally {
			// In finally, so a writeInfo that throws still sends what it printed so far and the
			// exchange is closed.
			htmlInfoPrinter.close();
		}
	}

	public static class HtmlInfoPrinter {
		private final HttpExchange exchange;
		private final StringBuilder page = new StringBuilder("<html><body>");
		private boolean closed;

		HtmlInfoPrinter(HttpExchange exchange) {
			this.exchange = exchange;
		}

		public void print(String text) {
			page.append(text);
		}

		public void br() {
			page.append("<br>");
		}

		/** sends the page (once) */
		public void close() {
			if (closed) return;
			closed = true;
			// The content length is the UTF-8 byte count, not the character count, since non-ASCII
			// text takes more than one byte.
			byte[] bytes = page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
			try {
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				exchange.close();
			}
		}
	}
}
