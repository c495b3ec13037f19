/*
 * Calls each public job of the library once against a running server and prints what comes back.
 * Nothing is asserted, so a failure shows as null in the printed output.
 */
package cn.valnolix;

import android.content.Context;

import cn.valnolix.model.MobileUserAgent;
import cn.valnolix.network.GzipHelper;
import cn.valnolix.network.NetworkBase;
import cn.valnolix.utils.FileCache;
import cn.valnolix.utils.FlagUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's example: each job once against a server (stubs/EchoServer.java).
 * Run: mvn -q test -Dtest=Example -Durl=http://127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() {
		String url = System.getProperty("url", "http://127.0.0.1:8080");
		Context context = RuntimeEnvironment.getApplication();
		// The User-Agent header takes the value of toString, as GzipHelperTest checks with its own
		// agent.
		MobileUserAgent ua = new MobileUserAgent() {
			@Override
			public String toString() {
				return "ExampleApp/1.0 (Android)";
			}
		};

		// Each network call may give null, for example on a timeout, so the result is printed as
		// null rather than decoded.
		byte[] gzipPost = GzipHelper.postGzip(url + "/proto", ua, "protobuf bytes".getBytes(StandardCharsets.UTF_8), "session=42");
		System.out.println("postGzip: " + (gzipPost == null ? null : new String(gzipPost, StandardCharsets.UTF_8)));
		byte[] gzipGet = GzipHelper.getGzip(url + "/proto?id=1", ua);
		System.out.println("getGzip: " + (gzipGet == null ? null : new String(gzipGet, StandardCharsets.UTF_8)));
		System.out.println("getGetString: " + NetworkBase.getGetString(ua, url + "/news?page=2"));
		System.out.println("getPostString json: " + NetworkBase.getPostString(url + "/login", ua, "{\"user\":\"ann\"}", "session=42"));
		// The form is encoded in UTF-8, so the ü in Zürich goes out percent-encoded, as
		// NetworkBaseTest shows for é.
		System.out.println("getPostString form: " + NetworkBase.getPostString(url + "/form", "UTF-8", ua,
				Arrays.asList(new BasicNameValuePair("city", "Zürich"), new BasicNameValuePair("n", "3"))));
		System.out.println("isNetworkAvailable: " + NetworkBase.isNetworkAvailable(context));

		// The lifetime is in milliseconds: 60 * 60 * 1000 = 3,600,000, which is one hour.
		FileCache cache = FileCache.getInstant(context, 60 * 60 * 1000);
		cache.put("news?page=2", "cached page".getBytes(StandardCharsets.UTF_8));
		byte[] cached = cache.get("news?page=2");
		cache.remove("news?page=2");
		// cached was read before remove, so it prints "cached page", while the get after remove
		// prints null.
		System.out.println("FileCache: " + new String(cached, StandardCharsets.UTF_8) + ", after remove " + cache.get("news?page=2"));
		// Each value is the MD5 of the file, or null when the file is absent, as FlagUtilTest
		// checks.
		System.out.println("FlagUtil: build.prop " + FlagUtil.getBuildPropFileMd5() + ", /proc/version " + FlagUtil.getProcVersionFileMd5());
	}
}
