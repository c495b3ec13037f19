/*
 * Computes lowercase hex MD5 digests, either of a string's UTF-8 bytes or of a file's whole
 * contents. Both overloads take a fresh digest from newMd5 and render it through toHex, so each
 * result is 32 hex characters.
 */
package cn.valnolix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestHelper {

	public static String md5(String text) {
		MessageDigest digest = newMd5();
		digest.update(text.getBytes(StandardCharsets.UTF_8));
		return toHex(digest.digest());
	}

	/**
	 * Reads until the stream ends: files such as /proc/version report a length of 0.
	 */
	public static String md5(File file) throws IOException {
		MessageDigest digest = newMd5();
		FileInputStream fis = new FileInputStream(file);
		try {
			byte[] tmp = new byte[1024];
			int n;
			while ((n = fis.read(tmp)) != -1) {
				digest.update(tmp, 0, n);
			}
		} finally {
			// The stream is closed in finally, so it is released even when read throws.
			fis.close();
		}
		return toHex(digest.digest());
	}

	private static MessageDigest newMd5() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so the checked exception is rethrown unchecked
			// and callers need not declare it.
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The mask maps the signed byte to 0–255. For example, byte -1 becomes 255 and prints
			// as "ff", with no sign extension.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
