/*
 * Supplies square thumbnail cells for a grid of image paths. It is backed by a memory LRU sized to
 * an eighth of the app's memory class and by a disk cache of JPEGs in a "thumbnails" folder under
 * the external cache. loadThumbnail looks in memory, then on disk, and otherwise decodes a
 * downsampled copy of the file, crops it to a centred square and stores it in both caches. getView
 * shows a memory hit at once; on a miss it starts a BitmapLoadTask for that cell on the thread
 * pool. Meanwhile CacheWarmTask runs loadThumbnail over every path, held back by the volatile
 * paused flag and waited on through finished. openDiskCache must be called before any lookup.
 */
package kr.co.dalraria.apps.gallery;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kr.co.dalraria.apps.cache.DiskLruCache;
import kr.co.dalraria.apps.cache.DiskLruCache.Editor;
import kr.co.dalraria.apps.cache.DiskLruCache.Snapshot;
import kr.co.dalraria.apps.everytown.R;

public class GalleryAdapter extends BaseAdapter {
	/**
	 * Stored as the view's tag. path is the image the cell shows or is loading, and loadTask is
	 * the load running for it, if any.
	 */
	static class ViewHolder {
		int position;
		ImageView imageView;
		ProgressBar progressBar;
		BitmapLoadTask loadTask;
		String path;
	}
	
	/**
	 * Started with execute(), so it runs on AsyncTask's serial executor.
	 */
	private class CacheWarmTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Checks for cancellation between images, and waits in 100 ms steps while paused and not
		 * cancelled.
		 */
		protected Void warmCache(Void... params) {
			// Cleared at the start so that stopCacheWarm waits. Every way out of this method, and
			// onCancelled, sets it back to true.
			finished = false;
			for (String path: paths) {
				while (paused && !isCancelled()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (isCancelled()) {
					finished = true;					
					break;
				}

				loadThumbnail(path);
			}

			finished = true;
			return null;
		}

		protected void onWarmFinished(Void result) {
			finished = true;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return warmCache(params);
		}

		@Override
		protected void onCancelled() {
			finished = true;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			onWarmFinished(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	private final String tag = "CustomGalleryAdapter";
	private Context context;
	private int viewCounter = 0;
	private LayoutInflater inflater;
	private volatile boolean paused = false;
	/**
	 * Starts as true so that stopCacheWarm does not wait when no warm is running.
	 */
	private volatile boolean finished = true;
	/**
	 * Filled only by addBitmap. release recycles these bitmaps.
	 */
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private ArrayList<String> paths = new ArrayList<String>();
	private LruCache<String, Bitmap> memoryCache;
	private static final int DISK_CACHE_SIZE = 1024*1024*10;
	private static final String THUMBNAIL_DIR = "thumbnails";
	private CacheWarmTask warmTask;
	private DiskLruCache diskCache;
	
	public GalleryAdapter(Context context, ArrayList<String> paths) {
		super();

		this.context = context;		
		inflater =  (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass is in megabytes, so a memory class of 64 gives 64 * 1024 * 1024 / 8 =
		// 8388608 bytes.
		int cacheSize = 1024*1024*am.getMemoryClass()/8;
		
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts bytes, the same unit as cacheSize. A 256 by 256 RGB_565 bitmap has
				// 512-byte rows and weighs 131072.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		
		this.paths = paths;
	}
	
	public int getCount() {
		return this.paths.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Divides the smaller side by its requested size and rounds. For example, a 3000 by 2000 image
	 * with a request of 122 gives round(2000 / 122) = 16. An image within both bounds gives 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int sample;

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				sample = Math.round((float) height / (float) reqHeight);
			} else {
				sample = Math.round((float) width / (float) reqWidth);
			}
		} else {
			sample = 1;
		}
		
		return sample;
	}
	
	public static File getCacheFile(Context context, String name) {			
		final String cachePath = context.getExternalCacheDir().getPath();
	    return new File(cachePath + File.separator + name);
	}
	
	/**
	 * Writes quality-70 JPEG data to value index 0 of the entry. The stream is closed even if
	 * compress throws.
	 */
	private boolean writeBitmap(Bitmap bitmap, Editor editor) throws IOException {
	    OutputStream out = null;

	    try {
	        out = new BufferedOutputStream(editor.newOutputStream(0), 8192);
	        return bitmap.compress(CompressFormat.JPEG, 70, out);
	    } finally {
	        if (out != null) {
	            out.close();
	        }
	    }
	}
	
	public String getPath(int position) {
		return this.paths.get(position);
	}

	/**
	 * Built from the path hash, the file length and the modification time, all in hex. An edited
	 * file therefore gets a new key and is decoded again rather than served from an old entry.
	 */
	public String hashKey(String path) {
		String key = "";
		File file = new File(path);
	    key += Integer.toHexString(file.hashCode()) + Long.toHexString(file.length()) + Long.toHexString(file.lastModified());
		return key;
	}
	
	public void startCacheWarm() {
		warmTask = new CacheWarmTask();
		warmTask.execute();		
	}
	
	public void openDiskCache(Context context, int version, int valueCount) {
		File diskDir = GalleryAdapter.getCacheFile(context, THUMBNAIL_DIR);
		
		try {
			diskCache = DiskLruCache.open(diskDir, version, valueCount, DISK_CACHE_SIZE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void storeInDiskCache(String key, Bitmap bitmap) {
		writeToDiskCache(key, bitmap);
	}
	
	public void setPaused(boolean paused) {
		this.paused = paused;
	}
	
	/**
	 * Returns false only for a null holder, which bindResult can pass once its weak reference has
	 * been cleared.
	 */
	public boolean showBitmap(ViewHolder viewHolder, Bitmap bitmap, boolean isAnimation) {
		boolean isSuccess = false;
		
		if (viewHolder != null) {
			viewHolder.imageView.setImageBitmap(bitmap);
			viewHolder.progressBar.setVisibility(View.INVISIBLE);
			
			if (isAnimation) {
				AlphaAnimation animation = new AlphaAnimation(0f, 1f);
				animation.setDuration(150);
				viewHolder.imageView.startAnimation(animation);
			}
			
			isSuccess = true;
		}

		return isSuccess;
	}
	
	/**
	 * Returns null on a miss. The snapshot is closed in finally, after decodeStream has finished
	 * reading it.
	 */
	public Bitmap readFromDisk(String key) {
		Bitmap bitmap = null;
		Snapshot snapshot = null;

		try {
			snapshot = diskCache.get(key);
			if (snapshot == null) {
				return bitmap;
			}
			
			final InputStream in = snapshot.getInputStream(0);
			if (in != null) {
				final BufferedInputStream buffIn = new BufferedInputStream(in, 8192);
				bitmap = BitmapFactory.decodeStream(buffIn);        	        
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        if (snapshot != null){
	            snapshot.close();
	       }
	    }
		
		return bitmap;
	}
	
	/**
	 * cancel(true) interrupts the worker's sleep, and warmCache then sees isCancelled and exits.
	 * This loop blocks the caller, polling every 100 ms until finished is true.
	 */
	public void stopCacheWarm() {
		if (warmTask == null) {
			// no warm-up task was started, so nothing would ever mark it finished
			return;
		}

		warmTask.cancel(true);
		
		while (!finished) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Commits only after the bitmap compressed successfully, and aborts the edit on a failed
	 * compress or an IOException. A null editor means no write is made.
	 */
	public void writeToDiskCache(String key, Bitmap bitmap) {
	    Editor editor = null;
		try {
	        editor = diskCache.edit(key);
	        if (editor == null) {
	            return;
	        }

	        if (writeBitmap(bitmap, editor)) {
	            diskCache.trimToSize();
	            editor.commit();
	        } else {
	            editor.abort();
	        }
	    } catch (IOException e) {
	        try {
	            if (editor != null) {
	                editor.abort();
	            }
	        } catch (IOException ignored) {
	        }
	    }
	}
	
	public void flushDiskCache() {
		try {
			diskCache.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * The first bitmap stored under a key stays. A later one for the same key is dropped.
	 */
	public void cacheInMemory(String key, Bitmap bitmap) {
		if (getFromMemory(key) == null) {
			memoryCache.put(key, bitmap);
		}
	}
	
	public boolean existsOnDisk(String key) {
		boolean exists = false;		
        Snapshot snapshot = null;

        try {
			snapshot = diskCache.get(key);
			exists = (snapshot != null);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
	        if (snapshot != null){
	            snapshot.close();
	       }
		}
		
		return exists;
	}
	
	public Bitmap getFromMemory(String key) {
		return memoryCache.get(key);
	}
	
	public File getDiskCacheDir() {
		return diskCache.getDirectory();
	}
	
	public void addBitmap(String imagePath, Bitmap bitmap) {
		paths.add(imagePath);
		bitmaps.add(bitmap);
		notifyDataSetChanged();
	}
	
	/**
	 * The first decode reads only the image dimensions, which calculateInSampleSize needs. If the
	 * file cannot be decoded, it returns null and nothing is cached.
	 */
	public Bitmap loadThumbnail(String imagePath) {
		Bitmap bitmap;
		String key = hashKey(imagePath);
		
		bitmap = getFromMemory(key);
		if (bitmap != null) {
			Log.d(tag, "mem2 cache " + imagePath);
		} else {
			bitmap = readFromDisk(key);
			
			if (bitmap != null) {
				Log.d(tag, "disk cache " + imagePath);
				cacheInMemory(key, bitmap);
			} else {
				Log.d(tag, "create " + imagePath);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, options);

				// With thumbnailSize 244 the request is 122 by 122, so the decoded image is about
				// twice the cell's half size.
				options.inSampleSize = GalleryAdapter.calculateInSampleSize(options, GalleryActivity.thumbnailSize/2, GalleryActivity.thumbnailSize/2);
				options.inPurgeable = true;
				options.inPreferredConfig = Config.RGB_565;
				options.inJustDecodeBounds = false;
				
				bitmap = BitmapFactory.decodeFile(imagePath, options);
				if (bitmap == null) {
					return null;
				}
				
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				int x = 0;
				int y = 0;
				
				// crop to a centered square
				if (width < height) {
					// For example, a 480 by 640 decode gives y = 320 - 240 = 80, keeping a 480 by
					// 480 square starting at (0, 80).
					y = (height / 2 - width / 2);
					height = width;
				} else if (height < width) {
					x = (width / 2 - height / 2);
					width = height;						
				}

				bitmap = Bitmap.createBitmap(bitmap, x, y, width, height, null, true);
				cacheInMemory(key, bitmap);
				storeInDiskCache(key, bitmap);
			}
		}
		
		return bitmap;
	}
	
	public boolean isPaused() {
		return paused;
	}
	
	/**
	 * The warm is stopped before evictAll and close, because the warm task still reads and writes
	 * both caches.
	 */
	public void release() {
		int count = bitmaps.size();
		for (int i = 0; i < count; i++) {
			Bitmap bitmap = bitmaps.get(i);
			
			bitmap.recycle();
			bitmaps.set(i, null);
		}
		
		stopCacheWarm();		
		bitmaps.clear();
		memoryCache.evictAll();
		
		try {
			diskCache.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the cell weakly so that a pending load does not keep a discarded view alive.
	 */
	class BitmapLoadTask extends AsyncTask<String, Integer, Bitmap> {
		private final WeakReference<ViewHolder> holderRef;
				
	    public BitmapLoadTask(ViewHolder holder) {
	        holderRef = new WeakReference<ViewHolder>(holder);
	    }
	    
		protected Bitmap decodeInBackground(String...paths) {
			Bitmap bitmap = null;
			String imagePath = paths[0];
			
			bitmap = loadThumbnail(imagePath);
			
			return bitmap;			
		}

		protected void bindResult(Bitmap bitmap) {
			// A null result, from an undecodable file, leaves the cell on its black placeholder.
			if ((holderRef != null) && (bitmap != null)) {
				ViewHolder holder = holderRef.get();
				showBitmap(holder, bitmap, true);
			}
		}
		
		@Override
		protected Bitmap doInBackground(String... paths) {
			return decodeInBackground(paths);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			bindResult(bitmap);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder viewHolder;
		Bitmap bitmap;
		String path = getPath(position);		
		
		if (convertView == null) {
			view = inflater.inflate(R.layout.game_gallery_view, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView)view.findViewById(R.id.game_gallery_view_image);
			viewHolder.progressBar = (ProgressBar)view.findViewById(R.id.game_gallery_progress);
			viewHolder.progressBar.setVisibility(View.INVISIBLE);
			// Counts inflated views, not adapter positions.
			viewHolder.position = viewCounter++;
			ViewGroup.LayoutParams lp = viewHolder.imageView.getLayoutParams();
			lp.width = lp.height = GalleryActivity.thumbnailSize;
			
			viewHolder.imageView.setLayoutParams(lp);
			viewHolder.imageView.setImageResource(R.drawable.black);
			viewHolder.path = path;
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder)view.getTag();
			
			// The cell already shows or is loading this image, so it is returned without
			// reloading.
			if (viewHolder.path.equals(path)) {
				return view;			
			}

			viewHolder.imageView.setImageResource(R.drawable.black);
			viewHolder.path = path;
			
			if (viewHolder.loadTask != null) {
				// A cancelled AsyncTask does not run onPostExecute, so the old image's bitmap
				// never lands in the reused cell.
				viewHolder.loadTask.cancel(true);
			}
		}
		
		// Only the memory cache is checked on the UI thread. Disk reads and decoding are left to
		// the load task.
		bitmap = getFromMemory(hashKey(path));
		
		if (bitmap != null) {
			Log.d(tag, "mem cache " + path);	
			viewHolder.loadTask = null;
			showBitmap(viewHolder, bitmap, false);
		} else {
			viewHolder.loadTask = new BitmapLoadTask(viewHolder);
			// On the pool, so the cell does not wait behind the cache warm on the serial executor.
			viewHolder.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
		}
		
		return view;
	}
}
