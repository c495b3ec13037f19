/*
 * Gzip-compresses and decompresses whole byte arrays in memory, and uncompress reverses compress.
 */
package cn.valnolix.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZipUtil {

	public static byte[] compress(byte[] data) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gos = new GZIPOutputStream(baos);
		gos.write(data);
		// Closing finishes the gzip stream and writes its trailer, so the buffer holds a complete
		// archive only after this line.
		gos.close();
		return baos.toByteArray();
	}

	public static byte[] uncompress(byte[] data) throws IOException {
		// Data that does not start with a gzip header fails here with an IOException.
		GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] tmp = new byte[1024];
		int n;
		while ((n = gis.read(tmp)) != -1) {
			baos.write(tmp, 0, n);
		}
		gis.close();
		return baos.toByteArray();
	}
}
