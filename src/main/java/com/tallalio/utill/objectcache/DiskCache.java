/*
 * Keeps string values on disk, one UTF-8 file per key named by the hex MD5 of the key, beside a
 * version file. The constructor deletes every entry when the stored version is missing or differs.
 * put writes through a temporary file, renames it into place and then deletes the oldest files
 * until the total fits maxSize. The public methods lock on the instance, so trimming runs inside
 * put's lock.
 */
package com.tallalio.utill.objectcache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Strings stored under string keys, one file per key in dir (file name: MD5 of the key). Entries
 * written by another app version are dropped when the cache is opened, and the oldest entries go
 * when the total size passes maxSize.
 */
public class DiskCache {
	private static final String VERSION_FILE = "cache.version";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final File dir;
	private final long maxSize;

	public DiskCache(File dir, int appVersion, int maxSize) throws IOException {
		this.dir = dir;
		this.maxSize = maxSize;
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("Cannot create cache dir " + dir);
		File versionFile = new File(dir, VERSION_FILE);
		String version = String.valueOf(appVersion);
		// Entries are cleared before the new version is written, so a start interrupted between
		// the two steps finds no matching version next time and clears again.
		if (!versionFile.exists() || !version.equals(read(versionFile))) {
			clearCache();
			write(versionFile, version);
		}
	}

	/** The string stored under key, or null when there is none. */
	public synchronized String get(String key) throws IOException {
		File file = fileFor(key);
		return file.exists() ? read(file) : null;
	}

	public synchronized void put(String key, String value) throws IOException {
		File file = fileFor(key);
		File tmp = new File(dir, file.getName() + ".tmp");
		write(tmp, value);
		if (!tmp.renameTo(file)) {
			// Where renameTo will not replace an existing file, the old entry is deleted and the
			// rename is tried once more.
			file.delete();
			if (!tmp.renameTo(file))
				throw new IOException("Cannot write cache entry " + file);
		}
		trimToSize();
	}

	/** Deletes every entry. */
	public synchronized void clearCache() {
		for (File file : entries())
			file.delete();
	}

	private void trimToSize() {
		File[] files = entries();
		long size = 0;
		for (File file : files)
			size += file.length();
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// Deletes oldest first and stops once the total is at most maxSize: files of 40, 30 and 50
		// bytes with maxSize 100 lose only the 40-byte one.
		for (int i = 0; size > maxSize && i < files.length; i++) {
			size -= files[i].length();
			files[i].delete();
		}
	}

	private File[] entries() {
		File[] files = dir.listFiles();
		if (files == null)
			return new File[0];
		int n = 0;
		for (File file : files)
			if (!file.getName().equals(VERSION_FILE))
				files[n++] = file;
		return Arrays.copyOf(files, n);
	}

	private File fileFor(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF8));
			// %032x keeps leading zeros, so every file name is 32 hex digits long.
			return new File(dir, String.format("%032x", new BigInteger(1, digest)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// The buffer is sized from the file length; an early end of stream leaves off short,
			// and only the bytes actually read are decoded.
			byte[] bytes = new byte[(int) file.length()];
			int off = 0;
			while (off < bytes.length) {
				int n = in.read(bytes, off, bytes.length - off);
				if (n < 0)
					break;
				off += n;
			}
			return new String(bytes, 0, off, UTF8);
		} finally {
			in.close();
		}
	}

	private static void write(File file, String value) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(value.getBytes(UTF8));
		} finally {
			out.close();
		}
	}
}
