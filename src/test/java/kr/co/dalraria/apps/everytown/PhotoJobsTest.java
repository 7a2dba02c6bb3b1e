package kr.co.dalraria.apps.everytown;

import static kr.co.dalraria.apps.feverNative.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.GridView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

import kr.co.dalraria.apps.camera.CameraActivity;
import kr.co.dalraria.apps.camera.CameraPreview;
import kr.co.dalraria.apps.camera.CropImage;
import kr.co.dalraria.apps.camera.CropImageTest;
import kr.co.dalraria.apps.gallery.GalleryActivity;
import standin.Engine;
import standin.Start;

/** The photo jobs, started as the engine starts them: through feverNative's static dispatchers. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {
	/** The device's media store: the images it lists, and a scan adds the scanned file. */
	public static class Media extends ContentProvider {
		static final List<String> images = new ArrayList<>();

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

		public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (int id = 0; id < images.size(); id++) {
				if (args == null || images.get(id).equals(args[0])) {
					List<Object> row = new ArrayList<>();
					for (String column : projection) {
						row.add(column.equals("_id") ? id : column.equals("_data") ? images.get(id) : "EveryTown");
					}
					c.addRow(row);
				}
			}
			return c;
		}

		public synchronized Bundle call(String authority, String method, String path, Bundle extras) {
			if (!images.contains(path)) {
				images.add(path);
			}
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + images.indexOf(path)));
			return b;
		}
	}

	/** A camera whose picture is the JPEG the test made. */
	@Implements(Camera.class)
	public static class PictureCamera extends ShadowCamera {
		static byte[] jpeg;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
			jpegCallback.onPictureTaken(jpeg, null);
		}
	}

	/** A device without a back camera: Camera.open() answers null. */
	@Implements(Camera.class)
	public static class NoCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			return null;
		}
	}

	String server;
	Activity game;
	File crop;

	@Before
	public void launch() {
		server = Start.launch();
		game = Start.controller.get();
		crop = new File(game.getExternalCacheDir(), "feverCrop.jpg");
		Robolectric.setupContentProvider(Media.class, "media");
		Media.images.clear();
		Engine.clear();
	}

	/** Starts the activity that from started last for a result. */
	private <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		Start.settle();
		return controller;
	}

	/** Hands the finished child's result to the activity that started it. */
	private void result(Activity from, ActivityController<?> child) {
		assertTrue(child.get().isFinishing());
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(request, shadowOf(child.get()).getResultCode(), shadowOf(child.get()).getResultIntent());
		child.pause().stop().destroy();
		Start.settle();
	}

	private void assertCalls(String... expected) {
		Start.settle();
		assertEquals(Arrays.asList(expected), Engine.calls);
	}

	private static CameraPreview surface(Activity camera) {
		CameraPreview preview = camera.findViewById(R.id.camera_preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(0, 320, 240);
		Start.settle();
		return preview;
	}

	@Test
	@Config(shadows = PictureCamera.class)
	public void cameraPictureIsCroppedForTheEngine() throws Exception {
		PictureCamera.jpeg = Files.readAllBytes(CropImageTest.image("shot.jpg", 640, 480).toPath());
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		feverCallback(HANDLER_CAMERA, 0, null, null);
		Start.settle();
		ActivityController<CameraActivity> camera = started(game, CameraActivity.class);
		CameraPreview preview = surface(camera.get());
		assertTrue(shadowOf(preview.camera).isPreviewing());

		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		camera.get().findViewById(R.id.camera_confirm).performClick();
		Start.settle();
		shadowOf(preview.camera).invokeAutoFocusCallback(true, preview.camera);
		result(camera.get(), started(camera.get(), CropImage.class));
		result(game, camera);

		assertCalls("native nativeSetCallbackResult 2 -1");
		assertEquals(256, BitmapFactory.decodeFile(crop.getPath()).getWidth());
	}

	@Test
	@Config(shadows = NoCamera.class)
	public void noCameraAnswersTheFailureCode() {
		ShadowCamera.clearCameraInfo();
		feverCallback(HANDLER_CAMERA, 0, null, null);
		Start.settle();
		ActivityController<CameraActivity> camera = started(game, CameraActivity.class);
		assertNull(surface(camera.get()).camera);
		result(game, camera);

		assertCalls("native nativeSetCallbackResult 2 " + CameraActivity.RESULT_DONE);
	}

	@Test
	public void galleryTapCropsTheChosenImageAndCancelReturns() throws Exception {
		Media.images.add(CropImageTest.image("a.jpg", 600, 400).getPath());
		Media.images.add(CropImageTest.image("b.jpg", 300, 500).getPath());
		feverCallback(HANDLER_GALLERY, 0, null, null);
		Start.settle();
		ActivityController<GalleryActivity> gallery = started(game, GalleryActivity.class);
		gallery.get().findViewById(R.id.gallery_cancel).performClick();
		result(game, gallery);
		assertCalls("native nativeSetCallbackResult 3 0");

		Engine.clear();
		feverCallback(HANDLER_GALLERY, 0, null, null);
		Start.settle();
		gallery = started(game, GalleryActivity.class);
		GridView grid = gallery.get().findViewById(R.id.custom_gallery);
		assertEquals(2, grid.getChildCount());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ActivityController<CropImage> cropImage = started(gallery.get(), CropImage.class);
		assertEquals(Media.images.get(1), cropImage.getIntent().getStringExtra("image-path"));
		result(gallery.get(), cropImage);
		result(game, gallery);

		assertCalls("native nativeSetCallbackResult 3 -1");
		assertEquals(256, BitmapFactory.decodeFile(crop.getPath()).getHeight());
	}

	/** An AsyncTask of the game's (a download) that holds the task queue until the latch opens. */
	private static void download(CountDownLatch latch) {
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				try {
					latch.await();
				} catch (InterruptedException e) {
				}
				return null;
			}
		}.execute();
	}

	@Test
	public void galleryClosesWhileTheGamesTasksHoldTheQueue() throws Exception {
		Media.images.add(CropImageTest.image("a.jpg", 600, 400).getPath());
		CountDownLatch first = new CountDownLatch(1);
		CountDownLatch second = new CountDownLatch(1);
		download(first);
		feverCallback(HANDLER_GALLERY, 0, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
		download(second);
		first.countDown();
		GridView grid = gallery.get().findViewById(R.id.custom_gallery);
		while (grid.getAdapter() == null) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		// the gallery's cache warm waits behind the second download when the player closes it
		gallery.get().findViewById(R.id.gallery_cancel).performClick();
		gallery.pause().stop().destroy();
		second.countDown();
		shadowOf(game).receiveResult(intent, shadowOf(gallery.get()).getResultCode(), null);
		assertCalls("native nativeSetCallbackResult 3 0");
	}

	@Test
	public void uploadAnswersTheStoredPathOrFails() throws Exception {
		File image = CropImageTest.image("feverCrop.jpg", 256, 256);
		feverCallback(HANDLER_SENDIMAGE, 0, server + "/upload", image.getPath());
		assertCalls("native nativesetCaptureImagePath /files/feverCrop.jpg");
		assertArrayEquals(Files.readAllBytes(image.toPath()),
				Files.readAllBytes(new File(System.getProperty("standin.files"), "feverCrop.jpg").toPath()));

		Engine.clear();
		feverCallback(HANDLER_SENDIMAGE, 0, server + "/upload", "/no/such/image.jpg");
		assertCalls("native nativeFileUploadResult false");
	}

	@Test
	public void albumDialogOpensAndCloses() {
		for (String action : new String[] {"album_show_dialog", "album_show_dialog_post"}) {
			assertTrue(feverCallbackString(action));
			Start.settle();
			ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(game.getString(action.endsWith("post") ? R.string.album_save_dialog : R.string.open_gallery_dialog),
					shadowOf(dialog).getMessage().toString());
			assertTrue(feverCallbackString("album_close_dialog"));
			Start.settle();
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void albumSaveIsScannedIntoTheGalleryAndShared() throws Exception {
		File first = CropImageTest.image("town1.jpg", 64, 48);
		File second = CropImageTest.image("town2.jpg", 64, 48);
		assertTrue(feverCallbackSS("album_save", first.getPath()));
		assertTrue(feverCallbackSS("album_save", second.getPath()));
		for (int i = 0; i < 100 && Media.images.size() < 2; i++) {
			Thread.sleep(20);
		}
		assertEquals(2, Media.images.size());
		assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(new File(Media.images.get(1)).toPath()));

		assertTrue(feverCallbackString("share_instagram"));
		Intent share = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.parse("content://media/external/images/media/1"), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
