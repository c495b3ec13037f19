/*
 * One HTTP server, started lazily on a free loopback port, shared by all network tests through
 * static fields. Tests set status, reply and delay before a call and read uri, headers, body and
 * requests after it. The gzip, gunzip and md5 helpers compute the expected values independently of
 * the library.
 */
package cn.valnolix.network;

import cn.valnolix.model.MobileUserAgent;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The tests' HTTP server on 127.0.0.1: it keeps the last request and answers with status and reply,
 * after delay milliseconds.
 */
class TestServer {
	/**
	 * The User-Agent value tests expect is this toString result, "test-agent".
	 */
	static final MobileUserAgent UA = new MobileUserAgent() {
		@Override
		public String toString() {
			return "test-agent";
		}
	};

	/**
	 * These fields are volatile because the handler writes them on pool threads while the test
	 * thread reads and sets them.
	 */
	static volatile int status = 200;
	static volatile byte[] reply = new byte[0];
	static volatile long delay;
	/**
	 * GzipHelperTest compares this count before and after a call to show that no request went out.
	 */
	static volatile int requests;
	static volatile String uri;
	static volatile Headers headers;
	static volatile byte[] body;
	private static HttpServer server;

	/**
	 * Synchronized so that the first concurrent calls create one server. Port 0 lets the system
	 * choose a free port, which is read back for the URL.
	 */
	static synchronized String url(String path) throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				// The request is recorded before the delay, so its fields are set even when the
				// client gives up waiting.
				uri = exchange.getRequestURI().toString();
				headers = exchange.getRequestHeaders();
				body = exchange.getRequestBody().readAllBytes();
				requests++;
				try {
					// The sleep comes before any response header, so the client receives nothing
					// until the delay has passed.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				// -1 tells HttpServer there is no body for an empty reply; otherwise a fixed
				// length is sent.
				exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
			});
			// A cached pool lets a sleeping handler run alongside the next request instead of
			// blocking it.
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	static byte[] gzip(String text) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try (GZIPOutputStream gos = new GZIPOutputStream(baos)) {
			gos.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return baos.toByteArray();
	}

	static String gunzip(byte[] data) throws IOException {
		return new String(new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes(), StandardCharsets.UTF_8);
	}

	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		// BigInteger(1, …) reads the digest as positive, and %032x pads to 32 digits, so a digest
		// starting with 0x00 keeps its leading "00".
		return String.format("%032x", new BigInteger(1, digest));
	}
}
