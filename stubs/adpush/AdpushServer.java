/*
 * Stand-in for the adpush promo server, on loopback: it answers what AdpushLoader and
 * SelteNixAdPush send (replace, applied, respone, display, clicked) and serves the promo page in
 * stubs/adpush/page with its images. It keeps the requests it received, path and body.
 */
package adpush;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdpushServer {

	public static final String PAGE_ID = "1001";
	public static final String LINK_URL = "http://promo.example/theline";

	private final HttpServer server;
	private final File pageDir;
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** When set, what /applied answers instead of the page's parameters. */
	public volatile String applied = null;

	public AdpushServer(File pageDir) throws IOException {
		this.pageDir = pageDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The adpush base URL that /replace hands out and the app stores as adpush_url or PushUrl. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/adpush";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(exchange.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
		String page = "http://127.0.0.1:" + server.getAddress().getPort() + "/page/index.html";
		if (path.endsWith("/replace")) {
			send(exchange, 200, "text/plain", url().getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/applied")) {
			send(exchange, 200, "application/json", (applied != null ? applied : "{\"result\":0,\"loadurl\":\"" + page
					+ "\",\"linkurl\":\"" + LINK_URL + "\",\"pageid\":\"" + PAGE_ID + "\"}").getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/respone") || path.endsWith("/display") || path.endsWith("/clicked")) {
			send(exchange, 200, "application/json", "{\"result\":0}".getBytes(StandardCharsets.UTF_8));
		} else {
			File file = new File(pageDir, path.replaceFirst("^/page/", ""));
			if (path.startsWith("/page/") && file.isFile() && file.getCanonicalPath().startsWith(pageDir.getCanonicalPath())) {
				send(exchange, 200, path.endsWith(".png") ? "image/png" : "text/html", Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}
