/*
 * Stores byte arrays as app-private files named by the MD5 digest of a caller's id, and hands them
 * back only while the file's last-modified time is within a lifetime in milliseconds. put writes,
 * get checks age and then reads, and remove deletes; all three derive the same file name from the
 * id.
 */
package cn.valnolix.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache {

	private static String TAG = FileCache.class.getSimpleName();

	private Context mContext;
	private long times;

	private static FileCache fileCache;

	/**
	 * Only the first call's context and lifetime are kept; later calls return that instance and
	 * ignore their arguments.
	 */
	public static FileCache getInstant(Context context, long times) {
		if (fileCache == null)
			fileCache = new FileCache(context, times);
		return fileCache;
	}

	public FileCache(Context context, long times) {
		mContext = context;
		this.times = times;
	}

	public boolean put(String id, byte[] bytes) {
		String path = DigestHelper.md5(id);
		// MODE_PRIVATE replaces any existing file, so putting again refreshes both the content and
		// the age.
		try (FileOutputStream fos = mContext.openFileOutput(path,
				Context.MODE_PRIVATE)) {
			fos.write(bytes);
			Log.d(TAG, "putCache:" + id + ":" + bytes.length);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public byte[] get(String id) {
		String path = DigestHelper.md5(id);
		File file = mContext.getFileStreamPath(path);
		long now = System.currentTimeMillis();
		// A missing file reports 0 here, so it normally fails the age check below and get returns
		// null.
		long fileTime = file.lastModified();

		Log.d(TAG, "Now:" + now + "  FileTime:" + fileTime + " " + (now -fileTime) + "  <>" + times);
		// Entries older than the configured lifetime count as missing
		if (now - fileTime > times)
			return null;
		try {
			FileInputStream fis = mContext.openFileInput(path);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] tmp = new byte[1024];
			int n;
			// Copies the file in 1024-byte chunks until read returns -1 at end of file.
			while ((n = fis.read(tmp)) != -1) {
				baos.write(tmp, 0, n);
			}
			baos.close();
			fis.close();
			Log.d(TAG, "getCache:" + id + ":" + baos.size());
			return baos.toByteArray();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
	}

	public void remove(String id) {
		String path = DigestHelper.md5(id);
		File file = mContext.getFileStreamPath(path);
		file.delete();
		Log.d(TAG, "removeCache");
	}
}
