package kr.co.dalraria.apps.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A cache of files in one directory, bounded by size. An entry is a key with valueCount values,
 * stored as the files key.0, key.1, ... An Editor writes to key.N.tmp files, which commit renames
 * over the values, so a reader never sees a half-written value. Once the values take more than
 * maxSize bytes, the least recently used entries are deleted. The order of use outlives a restart
 * through the files' modification times.
 */
public final class DiskLruCache {
	private final File directory;
	private final int valueCount;
	private final long maxSize;
	private long size = 0;
	private boolean closed = false;
	/** key -> bytes of its values, least recently used first */
	private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(16, 0.75f, true);
	private final HashSet<String> editing = new HashSet<String>();

	private DiskLruCache(File directory, int valueCount, long maxSize) {
		this.directory = directory;
		this.valueCount = valueCount;
		this.maxSize = maxSize;
	}

	/**
	 * Opens the cache in directory, creating it if needed. Files another appVersion or valueCount
	 * wrote, and values left uncommitted, are deleted.
	 */
	public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
		DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
		File marker = new File(directory, "version-" + appVersion + "-" + valueCount);
		directory.mkdirs();
		File[] files = directory.listFiles();
		if (files == null) {
			throw new IOException("cannot read " + directory);
		}

		final Map<String, Long> used = new LinkedHashMap<String, Long>();
		for (File file : files) {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			if (file.equals(marker)) {
				continue;
			} else if (!marker.exists() || dot < 0 || name.endsWith(".tmp")) {
				file.delete();
			} else {
				String key = name.substring(0, dot);
				Long time = used.get(key);
				used.put(key, Math.max(time == null ? 0 : time, file.lastModified()));
			}
		}
		new FileOutputStream(marker).close();

		List<String> keys = new ArrayList<String>(used.keySet());
		Collections.sort(keys, new Comparator<String>() {
			public int compare(String a, String b) {
				return Long.compare(used.get(a), used.get(b));
			}
		});
		for (String key : keys) {
			cache.addIfComplete(key);
		}
		cache.trimToSize();
		return cache;
	}

	private File value(String key, int index) {
		return new File(directory, key + "." + index);
	}

	private File temp(String key, int index) {
		return new File(directory, key + "." + index + ".tmp");
	}

	private void checkNotClosed() throws IOException {
		if (closed) {
			throw new IOException("cache is closed");
		}
	}

	/** Counts the entry in when every value of it is on disk; otherwise deletes what is there. */
	private void addIfComplete(String key) {
		long bytes = 0;
		for (int i = 0; i < valueCount; i++) {
			if (!value(key, i).exists()) {
				remove(key);
				return;
			}
			bytes += value(key, i).length();
		}
		Long old = entries.put(key, bytes);
		size += bytes - ((old == null) ? 0 : old);
	}

	private void remove(String key) {
		Long bytes = entries.remove(key);
		size -= (bytes == null) ? 0 : bytes;
		for (int i = 0; i < valueCount; i++) {
			value(key, i).delete();
		}
	}

	/**
	 * Returns the entry's values as streams, or null if the key has no complete entry. Reading
	 * makes it the most recently used.
	 */
	public synchronized Snapshot get(String key) throws IOException {
		checkNotClosed();
		if (entries.get(key) == null) {
			return null;
		}

		InputStream[] ins = new InputStream[valueCount];
		long now = System.currentTimeMillis();
		try {
			for (int i = 0; i < valueCount; i++) {
				ins[i] = new FileInputStream(value(key, i));
				value(key, i).setLastModified(now);
			}
		} catch (FileNotFoundException e) {
			// deleted behind the cache's back
			new Snapshot(ins).close();
			remove(key);
			return null;
		}
		return new Snapshot(ins);
	}

	/** Returns an Editor for the key, or null while another Editor for it is open. */
	public synchronized Editor edit(String key) throws IOException {
		checkNotClosed();
		if (!editing.add(key)) {
			return null;
		}
		return new Editor(key);
	}

	/** Deletes the least recently used entries until the values fit in maxSize. */
	public synchronized void trimToSize() throws IOException {
		while (size > maxSize && !entries.isEmpty()) {
			remove(entries.keySet().iterator().next());
		}
	}

	/** Flush: committed values are already in their files, so this only trims to maxSize. */
	public synchronized void flush() throws IOException {
		checkNotClosed();
		trimToSize();
	}

	public File getDirectory() {
		return directory;
	}

	/** Closes the cache; later calls throw IOException. Open Editors' values are left uncommitted. */
	public synchronized void close() throws IOException {
		closed = true;
	}

	public final class Editor {
		private final String key;
		private boolean done = false;

		private Editor(String key) {
			this.key = key;
		}

		/** A stream that writes value index; commit makes it visible. */
		public OutputStream newOutputStream(int index) throws IOException {
			return new FileOutputStream(temp(key, index));
		}

		/**
		 * Puts the written values in place. The entry counts once all its values exist; the values
		 * not written this time keep their earlier contents.
		 */
		public void commit() throws IOException {
			synchronized (DiskLruCache.this) {
				checkNotClosed();
				for (int i = 0; i < valueCount; i++) {
					File temp = temp(key, i);
					if (temp.exists() && !temp.renameTo(value(key, i))) {
						throw new IOException("cannot commit " + temp);
					}
				}
				finish();
				addIfComplete(key);
				trimToSize();
			}
		}

		/** Drops what this Editor wrote; the entry keeps its committed values. */
		public void abort() throws IOException {
			synchronized (DiskLruCache.this) {
				for (int i = 0; i < valueCount; i++) {
					temp(key, i).delete();
				}
				finish();
			}
		}

		private void finish() {
			if (!done) {
				done = true;
				editing.remove(key);
			}
		}
	}

	public final class Snapshot {
		private final InputStream[] ins;

		private Snapshot(InputStream[] ins) {
			this.ins = ins;
		}

		public InputStream getInputStream(int index) {
			return ins[index];
		}

		public void close() {
			for (InputStream in : ins) {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException ignored) {
				}
			}
		}
	}
}
