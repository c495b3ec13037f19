/*
 * Checks that FileCache stores an entry in the app's files directory under the hex MD5 of its id.
 * The entry must return the bytes while younger than the lifetime, and give null once it is
 * expired or removed.
 */
package cn.valnolix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

	@Test
	public void entriesLiveForTheLifetimeUnderTheMd5OfTheirId() {
		Context context = RuntimeEnvironment.getApplication();
		FileCache cache = FileCache.getInstant(context, 60 * 1000);
		byte[] bytes = { 1, 2, 3 };

		assertTrue(cache.put("k441", bytes));
		// The cache names the file by the hex MD5 of the id, so this constant name is the file for
		// "k441".
		assertTrue(context.getFileStreamPath("000f069c0b32888df986167fb1610f9d").exists());
		assertArrayEquals(bytes, cache.get("k441"));

		// Back-dating by two minutes exceeds the 60 s lifetime, so the following get must treat
		// the entry as expired.
		context.getFileStreamPath("000f069c0b32888df986167fb1610f9d")
				.setLastModified(System.currentTimeMillis() - 2 * 60 * 1000);
		assertNull(cache.get("k441"));

		cache.put("k441", bytes);
		cache.remove("k441");
		assertNull(cache.get("k441"));
	}
}
