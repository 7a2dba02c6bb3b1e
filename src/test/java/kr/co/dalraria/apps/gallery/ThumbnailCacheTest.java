package kr.co.dalraria.apps.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import kr.co.dalraria.apps.cache.DiskLruCache;

/** The disk cache's rules that GalleryAdapter rests on. */
public class ThumbnailCacheTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private static void put(DiskLruCache cache, String key, int bytes) throws Exception {
		DiskLruCache.Editor editor = cache.edit(key);
		try (OutputStream out = editor.newOutputStream(0)) {
			out.write(new byte[bytes]);
		}
		editor.commit();
	}

	@Test
	public void theLeastRecentlyReadEntryGoesFirstWhenFull() throws Exception {
		DiskLruCache cache = DiskLruCache.open(dir.getRoot(), 1, 1, 25);
		put(cache, "a", 10);
		put(cache, "b", 10);
		cache.get("a").close();
		put(cache, "c", 10);

		assertNull(cache.get("b"));
		assertNotNull(cache.get("a"));
		assertNotNull(cache.get("c"));
	}

	@Test
	public void aKeyHasOneEditorAndAnAbortKeepsTheCommittedValue() throws Exception {
		DiskLruCache cache = DiskLruCache.open(dir.getRoot(), 1, 1, 100);
		put(cache, "k", 3);
		DiskLruCache.Editor editor = cache.edit("k");
		assertNull(cache.edit("k"));

		editor.newOutputStream(0).close();
		editor.abort();
		DiskLruCache.Snapshot snapshot = cache.get("k");
		assertEquals(3, snapshot.getInputStream(0).available());
		snapshot.close();
		assertNotNull(cache.edit("k"));
		assertNull(cache.get("never"));
	}
}
