/*
 * Checks the thumbnail disk cache that GalleryAdapter opens. Entries outlive an adapter until the
 * cache version changes. Once the byte limit is passed, the least recently read entry is evicted.
 * Each key allows one editor at a time, and an abort leaves the committed value intact.
 */
package kr.co.dalraria.apps.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.OutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.dalraria.apps.cache.DiskLruCache;
import kr.co.dalraria.apps.camera.CropImageTest;

/** The disk cache's rules that GalleryAdapter rests on. */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailCacheTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Writes that many zero bytes into slot 0 and commits, giving an entry whose size counts
	 * exactly that many bytes.
	 */
	private static void put(DiskLruCache cache, String key, int bytes) throws Exception {
		DiskLruCache.Editor editor = cache.edit(key);
		try (OutputStream out = editor.newOutputStream(0)) {
			out.write(new byte[bytes]);
		}
		editor.commit();
	}

	@Test
	public void thumbnailsOutliveTheScreenUntilTheAppVersionChanges() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String path = CropImageTest.image("photo.jpg", 600, 400).getPath();
		GalleryAdapter first = new GalleryAdapter(context, new ArrayList<String>());
		// The middle number is the cache version; reopening with the same 5 finds the entries the
		// first adapter wrote.
		first.openDiskCache(context, 5, GalleryActivity.CACHE_VALUE_COUNT);
		first.loadThumbnail(path);
		first.release();

		GalleryAdapter second = new GalleryAdapter(context, new ArrayList<String>());
		second.openDiskCache(context, 5, GalleryActivity.CACHE_VALUE_COUNT);
		// Memory is per adapter, so the new one misses there while the thumbnail still reads back
		// from disk, square though the source is 600 by 400.
		assertNull(second.getFromMemory(second.hashKey(path)));
		Bitmap thumbnail = second.readFromDisk(second.hashKey(path));
		assertEquals(thumbnail.getWidth(), thumbnail.getHeight());
		second.release();

		GalleryAdapter updated = new GalleryAdapter(context, new ArrayList<String>());
		// Version 6 starts with an empty cache, so the thumbnail has to be built and written
		// again.
		updated.openDiskCache(context, 6, GalleryActivity.CACHE_VALUE_COUNT);
		assertFalse(updated.existsOnDisk(updated.hashKey(path)));
		updated.loadThumbnail(path);
		assertTrue(updated.existsOnDisk(updated.hashKey(path)));
	}

	@Test
	public void theLeastRecentlyReadEntryGoesFirstWhenFull() throws Exception {
		// A 25-byte limit holds two 10-byte entries; the third brings the total to 30 and forces
		// one out.
		DiskLruCache cache = DiskLruCache.open(dir.getRoot(), 1, 1, 25);
		put(cache, "a", 10);
		put(cache, "b", 10);
		// Reading a and closing the snapshot makes b the least recently used, so b is the one
		// dropped.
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
		// A second edit of a key already under edit returns null.
		assertNull(cache.edit("k"));

		editor.newOutputStream(0).close();
		editor.abort();
		DiskLruCache.Snapshot snapshot = cache.get("k");
		// After the abort the committed 3-byte value still reads back, and the key can be edited
		// again.
		assertEquals(3, snapshot.getInputStream(0).available());
		snapshot.close();
		assertNotNull(cache.edit("k"));
		assertNull(cache.get("never"));
	}
}
