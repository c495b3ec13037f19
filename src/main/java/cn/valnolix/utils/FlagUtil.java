/*
 * Returns MD5 digests of the system build properties file and the kernel version file, or null
 * when a file is absent or cannot be digested.
 */
package cn.valnolix.utils;

import java.io.File;
import java.io.IOException;

public class FlagUtil {

	private static String buildPropFile = "/system/build.prop";
	private static String procVersionFile = "/proc/version";

	public static String getBuildPropFileMd5() {
		File file = new File(buildPropFile);
		String md5 = null;
		if (file.exists())
			try {
				md5 = DigestHelper.md5(file);
			} catch (IOException e) {
				e.printStackTrace();
			}

		return md5;
	}

	public static String getProcVersionFileMd5() {
		File file = new File(procVersionFile);
		String md5 = null;
		if (file.exists())
			try {
				md5 = DigestHelper.md5(file);
			} catch (IOException e) {
				e.printStackTrace();
			}

		return md5;
	}
}
