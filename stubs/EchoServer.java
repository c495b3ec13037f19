/*
 * Stand-in for the app's backend server, which can't be had here: an echo server for trying the
 * library. Start it with `java stubs/EchoServer.java [port]` (8080 when none); it listens on
 * 127.0.0.1 only. Every request gets 200 with the request's body (gunzipped first when the request
 * says Content-Encoding: gzip), or, when the body is empty, the request's path and query; a gzip
 * request gets a gzip reply. It prints one line per request.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class EchoServer {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String target = exchange.getRequestURI().toString();
			boolean gzip = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"));
			byte[] body = exchange.getRequestBody().readAllBytes();
			System.out.println(exchange.getRequestMethod() + " " + target
					+ " Authorization=" + exchange.getRequestHeaders().getFirst("Authorization")
					+ " Cookie=" + exchange.getRequestHeaders().getFirst("Cookie")
					+ " User-Agent=" + exchange.getRequestHeaders().getFirst("User-Agent"));
			if (gzip && body.length > 0)
				body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
			if (body.length == 0)
				body = target.getBytes(StandardCharsets.UTF_8);
			if (gzip) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try (GZIPOutputStream gos = new GZIPOutputStream(baos)) {
					gos.write(body);
				}
				body = baos.toByteArray();
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("EchoServer on http://127.0.0.1:" + port);
	}
}
