/*
 * Checks GzipHelper against TestServer. The request body must go out gzipped with protobuf and
 * gzip headers, the agent and the cookie, and the gzip reply must come back uncompressed. A null
 * body must send nothing, and a server slower than the client's timeout must give null.
 */
package cn.valnolix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GzipHelperTest {

	@Test
	public void postGzipSendsGzipProtobufAndUncompressesTheReply() throws Exception {
		// TestServer's fields are static and shared by every test, so each test sets status and
		// reply itself.
		TestServer.status = 200;
		TestServer.reply = TestServer.gzip("pong");
		String url = TestServer.url("/post");

		byte[] result = GzipHelper.postGzip(url, TestServer.UA, "ping".getBytes(StandardCharsets.UTF_8), "c=1");

		assertEquals("pong", new String(result, StandardCharsets.UTF_8));
		assertEquals("ping", TestServer.gunzip(TestServer.body));
		assertEquals("application/protobuf", TestServer.headers.getFirst("Content-Type"));
		assertEquals("gzip", TestServer.headers.getFirst("Content-Encoding"));
		assertEquals("test-agent", TestServer.headers.getFirst("User-Agent"));
		assertEquals("c=1", TestServer.headers.getFirst("Cookie"));

		// The request count is taken before the null-body call, so an unchanged count proves no
		// request was sent.
		int requests = TestServer.requests;
		assertNull(GzipHelper.postGzip(url, TestServer.UA, null));
		assertEquals(requests, TestServer.requests);
	}

	@Test
	public void getGzipUncompressesTheReply() throws Exception {
		TestServer.status = 200;
		TestServer.reply = TestServer.gzip("data");

		byte[] result = GzipHelper.getGzip(TestServer.url("/get?id=7"), TestServer.UA);

		assertEquals("data", new String(result, StandardCharsets.UTF_8));
		assertEquals("/get?id=7", TestServer.uri);
	}

	@Test
	public void requestsToASilentServerTimeOut() throws Exception {
		TestServer.status = 200;
		TestServer.reply = TestServer.gzip("late");
		// 11,000 ms must exceed GzipHelper's timeout for both calls to give null.
		TestServer.delay = 11 * 1000;
		byte[] posted = GzipHelper.postGzip(TestServer.url("/post"), TestServer.UA, new byte[] { 1 });
		byte[] got = GzipHelper.getGzip(TestServer.url("/get"), TestServer.UA);
		// The delay is reset before the asserts, so a failing assert does not slow later tests.
		TestServer.delay = 0;

		assertNull(posted);
		assertNull(got);
	}
}
