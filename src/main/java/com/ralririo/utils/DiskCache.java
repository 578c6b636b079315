/*
 * Keeps each value of an entry as the file key.index in the cache directory, next to a
 * cache.version file. An Editor writes key.index.tmp files, and commit renames them into place and
 * then runs flush; get reports an entry only when all its value files exist and touches their
 * modification times, which is the recency order flush sorts by. get, flush and the rename loop
 * lock on the cache object.
 */
package com.ralririo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A size-bounded file cache. Each entry holds valueCount values, one file each; an entry is seen
 * only after its Editor commits. When the cache grows past maxSize the least recently used
 * entries are deleted. Opening with another appVersion empties the cache.
 */
public final class DiskCache {
	private static final String VERSION_FILE = "cache.version";
	private final File directory;
	private final int valueCount;
	private final long maxSize;

	private DiskCache(File directory, int valueCount, long maxSize) {
		this.directory = directory;
		this.valueCount = valueCount;
		this.maxSize = maxSize;
	}

	public static DiskCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new IOException("cannot create " + directory);
		}
		File versionFile = new File(directory, VERSION_FILE);
		String version = String.valueOf(appVersion);
		// A missing or unreadable version file yields null, which never equals the version, so a
		// fresh directory is also cleared and stamped.
		if (!version.equals(readText(versionFile))) {
			File[] files = directory.listFiles();
			for (File f : files == null ? new File[0] : files) {
				f.delete();
			}
			OutputStream out = new FileOutputStream(versionFile);
			try {
				out.write(version.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		}
		return new DiskCache(directory, valueCount, maxSize);
	}

	private static String readText(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				// On an empty file read returns -1; Math.max turns that into a zero-length string
				// instead of an exception.
				byte[] bytes = new byte[(int) file.length()];
				int n = in.read(bytes);
				return new String(bytes, 0, Math.max(n, 0), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private File valueFile(String key, int index) {
		return new File(directory, key + "." + index);
	}

	/** The committed entry for key, or null. */
	public synchronized Snapshot get(String key) {
		long now = System.currentTimeMillis();
		for (int i = 0; i < valueCount; i++) {
			// One absent value file makes the whole entry absent, including an entry that flush
			// has partly deleted.
			if (!valueFile(key, i).isFile()) {
				return null;
			}
		}
		for (int i = 0; i < valueCount; i++) {
			valueFile(key, i).setLastModified(now);
		}
		return new Snapshot(key);
	}

	public Editor edit(String key) {
		return new Editor(key);
	}

	/** Deletes least recently used entries until the cache fits in maxSize. */
	public synchronized void flush() {
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		long size = 0;
		for (File f : files) {
			size += f.length();
		}
		// Oldest modification time first, so the loop below deletes the least recently read or
		// written files first.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
			}
		});
		// The version file counts toward size but is never deleted. For example, with maxSize 100
		// and files of 60, 50 and 30 bytes, oldest first, size 140 drops to 80 after the first
		// delete and the loop stops.
		for (int i = 0; i < files.length && size > maxSize; i++) {
			if (files[i].getName().equals(VERSION_FILE)) {
				continue;
			}
			size -= files[i].length();
			files[i].delete();
		}
	}

	public final class Snapshot {
		private final String key;

		private Snapshot(String key) {
			this.key = key;
		}

		public InputStream getInputStream(int index) throws FileNotFoundException {
			return new FileInputStream(valueFile(key, index));
		}
	}

	public final class Editor {
		private final String key;

		private Editor(String key) {
			this.key = key;
		}

		private File tempFile(int index) {
			return new File(directory, key + "." + index + ".tmp");
		}

		public OutputStream newOutputStream(int index) throws FileNotFoundException {
			return new FileOutputStream(tempFile(index));
		}

		/** Publishes the written values as the entry. */
		public void commit() throws IOException {
			synchronized (DiskCache.this) {
				for (int i = 0; i < valueCount; i++) {
					File temp = tempFile(i);
					// An index with no temp file is skipped, so its previous value file stays as
					// part of the entry.
					if (temp.isFile() && !temp.renameTo(valueFile(key, i))) {
						throw new IOException("cannot commit " + key);
					}
				}
			}
			// Runs after the lock is released; flush takes the lock again itself.
			flush();
		}

		/** Drops the written values; the entry stays as it was. */
		public void abort() {
			for (int i = 0; i < valueCount; i++) {
				tempFile(i).delete();
			}
		}
	}
}
