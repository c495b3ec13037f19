/*
 * Compares FlagUtil's hashes with ones computed here from the whole file. The test therefore
 * passes on hosts with or without /proc/version and /system/build.prop.
 */
package cn.valnolix.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Test;

public class FlagUtilTest {

	@Test
	public void givesTheMd5OfEachFileOrNullWhenAbsent() throws Exception {
		assertEquals(md5OrNull("/proc/version"), FlagUtil.getProcVersionFileMd5());
		assertEquals(md5OrNull("/system/build.prop"), FlagUtil.getBuildPropFileMd5());
	}

	private static String md5OrNull(String path) throws Exception {
		File file = new File(path);
		// An absent file is expected to give null.
		if (!file.exists())
			return null;
		byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
		// The digest is padded to 32 lowercase digits, matching DigestHelper's output.
		return String.format("%032x", new BigInteger(1, digest));
	}
}
