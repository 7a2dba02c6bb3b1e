/*
 * Shows the device's images as a grid of square thumbnails and sends the tapped one to a crop
 * screen. onCreate sets up the grid and starts LoadGalleryTask. In the background that task
 * creates the static adapter, opens its disk cache, collects the paths of image files that still
 * exist and decodes the first fifteen thumbnails. Back on the UI thread it binds the adapter and
 * starts the adapter's cache warm over every path. Scrolling pauses the warm and going idle
 * resumes it. A successful crop finishes this activity with RESULT_OK, and onDestroy makes sure
 * the adapter is released exactly once.
 */
package kr.co.dalraria.apps.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxTypefaces;

import kr.co.dalraria.apps.camera.CropImage;
import kr.co.dalraria.apps.common.DeviceUtils;
import kr.co.dalraria.apps.everytown.R;

public class GalleryActivity extends Activity {
	/**
	 * Builds everything the grid needs off the UI thread. The dialog shown in onPreExecute is
	 * dismissed only in onLoadFinished.
	 */
	private class LoadGalleryTask extends AsyncTask<Void, Integer, Void> {
		ProgressDialog progressDialog;

		protected Void loadInBackground(Void... params) {
			// The adapter keeps a reference to imagePaths rather than a copy, so it sees the paths
			// that loadImagePaths adds after this line.
			adapter = new GalleryAdapter(context, imagePaths);
			// The disk cache has to be open before preloadThumbnails, because loadThumbnail reads
			// from it and writes to it.
			adapter.openDiskCache(context, DeviceUtils.getVersionCode(context), CACHE_VALUE_COUNT);

			loadImagePaths();		
			// Puts the first decoded thumbnails into the memory cache, so the first cells drawn
			// after binding are shown at once without a load task.
			preloadThumbnails();
			
			return null;
		}

		protected void onLoadFinished(Void result) {
			progressDialog.dismiss(); 
			bindAdapter();
			// The warm starts only after binding, when the path list is complete.
			adapter.startCacheWarm();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return loadInBackground(params);
		}

		/**
		 * Runs on the UI thread in place of onLoadFinished once onDestroy cancelled the loader and
		 * the background work no longer uses the adapter.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (adapter != null) {
				adapter.release();
				adapter = null;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			onLoadFinished(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(GalleryActivity.this, null, getString(R.string.open_gallery_dialog), true, true);
			super.onPreExecute();
		}
	}
	
	/**
	 * Passes bitmaps posted from other threads to the static adapter on this handler's thread. A
	 * message with what 1 carries a path under "name" and a bitmap under "bmp". Any other message
	 * is ignored.
	 */
	static class GalleryHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String path;
			Bitmap bmp;

			switch (msg.what) {
				case 1:
					path = msg.getData().getString("name");
					bmp = (Bitmap)msg.getData().get("bmp");
					// addBitmap appends the pair and notifies the grid, so the image becomes a new
					// last cell.
					adapter.addBitmap(path, bmp);
					break;
	
				default:
			}
		}
	}
	
	public static final int CACHE_VALUE_COUNT = 1; 
	public static final int COLUMN_COUNT = 5;
	/**
	 * Static so that GalleryAdapter can read it. onCreate recomputes it from the screen width
	 * before any thumbnail is decoded.
	 */
	public static int thumbnailSize = 256;
	
	private Context context;
	
	private final String tag = "GalleryActivity";
	/**
	 * Static so that the static GalleryHandler can reach it. onDestroy sets it back to null.
	 */
	private static GalleryAdapter adapter;
	private Button cancelButton;
	private GridView gridView;
	private static Handler handler;
	private String cacheDir;
	private String cropFileName;
	
	private int clickedPosition = -1;
	private int selectedPosition = -1;
	
	private int imageCount = 0;
	private ArrayList<String> imagePaths = new ArrayList<String>();
	private LoadGalleryTask loader;
	
	/**
	 * Asks for a 256 by 256 square JPEG, scaled, written to cacheDir/cropFileName. Request code 7
	 * is the one onActivityResult matches.
	 */
	private void startCrop(String imagePath) {
		int outputX = 256;
		int outputY = 256;
		int aspectX = 1;
		int aspectY = 1;

		String cropPath = cacheDir + "/" + cropFileName;

		final Intent intent = new Intent(this, CropImage.class);

		intent.putExtra("image-path", imagePath);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropPath);
		
		startActivityForResult(intent, 7);
	}

	/**
	 * Reads the file path column of every external image row. Rows whose file is missing are
	 * skipped, so imageCount can end up larger than imagePaths.size().
	 */
	private void loadImagePaths() {
		String[] projection = new String[] { MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
		String selection = "";
		String[] selectionArgs = null;
		String sortOrder = "";
		
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
		
		if (c != null) {
			imageCount = c.getCount();
			for (int i = 0; i < imageCount; i++) {
				// A new cursor sits before its first row, so it has to move before each read.
				c.moveToNext();
				String path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));					
				try {
					File file = new File(path);
					if (file.exists()) {
						imagePaths.add(path);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			c.close();
		}		
	}
		
	/**
	 * Decodes at most fifteen images, enough to fill the first screen. The rest are left to the
	 * cache warm and the per-cell load tasks.
	 */
	private void preloadThumbnails() {
		int count = 0;
		int maxCount = 15;
		
		for (String imgPath: imagePaths) {
			if (count >= maxCount) {	
				break;
			}

			adapter.loadThumbnail(imgPath);
			count++;
		}
	}
		
	private void bindAdapter() {
		gridView.setAdapter(adapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(tag, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful crop closes the gallery. A cancelled crop returns the user to the
		// grid.
		switch (requestCode) {
			case 7:
				if (resultCode == Activity.RESULT_OK) {
					setResult(Activity.RESULT_OK, new Intent());
					finish();
				}
				
				break;
	
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(tag, "onCreate");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.game_gallery);
		
		if (Build.VERSION.SDK_INT >= 9) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
				
		context = this;
		
		handler = new GalleryHandler();
		cacheDir = DeviceUtils.getExternalCachePath(this);
		cropFileName = "feverCrop.jpg";

		gridView = (GridView)findViewById(R.id.custom_gallery);
		// For example, a screen 1280 pixels wide gives 1280 / 5 - 12 = 244 pixels per column.
		// Thumbnails are later decoded at half of this value.
		thumbnailSize = getResources().getDisplayMetrics().widthPixels/COLUMN_COUNT - 12;
		gridView.setColumnWidth(thumbnailSize);
		gridView.setHorizontalSpacing(5);
		gridView.setVerticalSpacing(10);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		
		gridView.setOnTouchListener( new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();
		    	float x = event.getX();
		    	float y = event.getY();
		    	int position = gridView.pointToPosition((int)x, (int)y);
				
		    	return false;
		    }
		});
	   
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		   public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			   String path = adapter.getPath(position);
			   Log.d(tag, "onItemClick: " + path);
			   
			   clickedPosition = position;
			   startCrop(path);
		   }
		});
		
		gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		    	Log.d(tag, "onItemSelected: " + adapter.getPath(position));

		    	selectedPosition = position;
		    }

		    public void onNothingSelected(AdapterView<?> parent) {
		    	Log.d(tag, "onNothingSelected");
		    }
		});

		// Pausing during a touch scroll or fling makes the warm task sleep instead of decoding, so
		// it stops competing with the cells' own load tasks.
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
						adapter.setPaused(false);
	
						break;
					}
	
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						adapter.setPaused(true);
						break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {	
			}
		});

		cancelButton = (Button)findViewById(R.id.gallery_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED, new Intent());
				finish();
			}
		});
		
		Typeface selectedFont = Cocos2dxTypefaces.get(GalleryActivity.this, "EveryFarm2.ttf");
		TextView titleText = (TextView)findViewById(R.id.gallery_text);
		titleText.setTypeface(selectedFont);
		titleText.setPaintFlags(titleText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		
		// The task is kept in a field so that onDestroy can check whether it has finished.
		loader = new LoadGalleryTask();
		loader.execute();		
	}
	
	@Override
	public void onDestroy() {
		Log.d(tag, "onDestroy");
		
		// release blocks until the cache warm has stopped. The static field is cleared so a later
		// instance does not reach an adapter whose caches are closed. A loader that has not finished
		// may still use the adapter in the background, so it is cancelled and releases it itself.
		if (loader.getStatus() != AsyncTask.Status.FINISHED) {
			// cancel(false) lets doInBackground run to its end. onCancelled then runs instead of
			// onPostExecute and releases the adapter.
			loader.cancel(false);
		} else if (adapter != null) {
			adapter.release();
			adapter = null;
		}
		
		ViewReleaser.release(getWindow().getDecorView());
		System.gc();

		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		getApplicationContext();
	}
}
