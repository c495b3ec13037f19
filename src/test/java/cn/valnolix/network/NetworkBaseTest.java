/*
 * Checks NetworkBase against TestServer. It covers the Authorization digest, cookie, content types
 * and body encoding of the GET, JSON and form calls, null on 404 or timeout, and the connectivity
 * check under Robolectric.
 */
package cn.valnolix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkBaseTest {

	/**
	 * One test switches the shared status to 404, so every test starts from 200 and a known UTF-8
	 * reply.
	 */
	@Before
	public void setUp() {
		TestServer.status = 200;
		TestServer.reply = "réponse".getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void getGetStringSignsTheUrlAndGivesTheReply() throws Exception {
		String url = TestServer.url("/q?a=1");

		assertEquals("réponse", NetworkBase.getGetString(TestServer.UA, url, "c=2"));
		// The GET signature is the MD5 of "android" followed by the full URL, port and query
		// included.
		assertEquals(TestServer.md5("android" + url), TestServer.headers.getFirst("Authorization"));
		assertEquals("c=2", TestServer.headers.getFirst("Cookie"));

		TestServer.status = 404;
		// A non-200 status gives null instead of the reply body.
		assertNull(NetworkBase.getGetString(TestServer.UA, url));
	}

	@Test
	public void getPostStringSignsTheJsonBody() throws Exception {
		assertEquals("réponse", NetworkBase.getPostString(TestServer.url("/json"), TestServer.UA, "{\"n\":1}"));
		// The digest is a constant even though the server's port changes per run, so the JSON
		// signature cannot cover the URL.
		assertEquals("9d1a80bd48341e65abd5ea338178da7f", TestServer.headers.getFirst("Authorization"));
		assertEquals("application/json", TestServer.headers.getFirst("Content-Type"));
		assertEquals("{\"n\":1}", new String(TestServer.body, StandardCharsets.UTF_8));
	}

	@Test
	public void getPostStringSendsTheFormInItsCharset() throws Exception {
		String result = NetworkBase.getPostString(TestServer.url("/form"), "UTF-8", TestServer.UA,
				Arrays.asList(new BasicNameValuePair("name", "é x")));

		assertEquals("réponse", result);
		assertEquals("c31b32364ce19ca8fcd150a417ecce58", TestServer.headers.getFirst("Authorization"));
		assertTrue(TestServer.headers.getFirst("Content-Type").startsWith("application/x-www-form-urlencoded"));
		// é is sent as its UTF-8 bytes C3 A9 and the space as "+". URL-encoded form bytes are
		// ASCII, so they are read back as ASCII.
		assertEquals("name=%C3%A9+x", new String(TestServer.body, StandardCharsets.US_ASCII));
	}

	@Test
	public void requestsToASilentServerTimeOut() throws Exception {
		TestServer.delay = 11 * 1000;
		String got = NetworkBase.getGetString(TestServer.UA, TestServer.url("/get"));
		String posted = NetworkBase.getPostString(TestServer.url("/json"), TestServer.UA, "{}");
		// The delay is reset before the asserts, so a failure cannot leave later tests waiting.
		TestServer.delay = 0;

		assertNull(got);
		assertNull(posted);
	}

	@Test
	public void isNetworkAvailableFollowsTheActiveNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(NetworkBase.isNetworkAvailable(context));

		// By default Robolectric reports a connected network. Clearing the shadow's active network
		// must flip the result to false.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertFalse(NetworkBase.isNetworkAvailable(context));
	}
}
