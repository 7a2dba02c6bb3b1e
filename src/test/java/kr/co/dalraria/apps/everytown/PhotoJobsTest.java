package kr.co.dalraria.apps.everytown;

import static kr.co.dalraria.apps.feverNative.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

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
	String server;
	Activity game;
	File crop;

	@Before
	public void launch() {
		server = Start.launch();
		game = Start.controller.get();
		crop = new File(game.getExternalCacheDir(), "feverCrop.jpg");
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

	/** Moves the image into the device's public folder (Pictures, DCIM/Camera). */
	private static File put(File image, String folder) {
		File dir = Environment.getExternalStoragePublicDirectory(folder);
		dir.mkdirs();
		File moved = new File(dir, image.getName());
		assertTrue(image.renameTo(moved));
		return moved;
	}

	@Test
	public void cameraPictureIsCroppedForTheEngine() throws Exception {
		feverCallback(HANDLER_CAMERA, 0, null, null);
		Start.settle();
		ActivityController<CameraActivity> camera = started(game, CameraActivity.class);
		CameraPreview preview = camera.get().findViewById(R.id.camera_preview);
		assertTrue(shadowOf(preview.camera).isPreviewing());

		camera.get().findViewById(R.id.camera_confirm).performClick();
		Start.settle();
		result(camera.get(), started(camera.get(), CropImage.class));
		result(game, camera);

		assertCalls("native nativeSetCallbackResult 2 -1");
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(crop.getPath(), size);
		assertEquals("256x256", size.outWidth + "x" + size.outHeight);
	}

	@Test
	public void noCameraAnswersTheFailureCode() {
		ShadowCamera.clearCameraInfo();
		feverCallback(HANDLER_CAMERA, 0, null, null);
		Start.settle();
		ActivityController<CameraActivity> camera = started(game, CameraActivity.class);
		assertNull(((CameraPreview) camera.get().findViewById(R.id.camera_preview)).camera);
		result(game, camera);

		assertCalls("native nativeSetCallbackResult 2 " + CameraActivity.RESULT_DONE);
	}

	@Test
	public void galleryTapCropsTheChosenImageAndCancelReturns() throws Exception {
		put(CropImageTest.image("a.jpg", 600, 400), Environment.DIRECTORY_PICTURES);
		File b = put(CropImageTest.image("b.jpg", 300, 500), Environment.DIRECTORY_DCIM + "/Camera");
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
		assertEquals(b.getPath(), cropImage.getIntent().getStringExtra("image-path"));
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

	/** Opens the gallery as the engine asks for it, behind a game download that waits for held. */
	private ActivityController<GalleryActivity> openGallery(CountDownLatch held) throws Exception {
		download(held);
		feverCallback(HANDLER_GALLERY, 0, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(game).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(GalleryActivity.class, intent).setup();
	}

	/**
	 * Opens the gallery while the game's tasks hold the task queue: its list is read after a first download, and its
	 * later tasks wait behind a second one, until second opens. Returns once the grid shows the list.
	 */
	private ActivityController<GalleryActivity> galleryBehind(CountDownLatch second) throws Exception {
		CountDownLatch first = new CountDownLatch(1);
		ActivityController<GalleryActivity> gallery = openGallery(first);
		download(second);
		first.countDown();
		GridView grid = gallery.get().findViewById(R.id.custom_gallery);
		while (grid.getAdapter() == null) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return gallery;
	}

	/** Closes the gallery with its cancel button and hands its result to the game. */
	private void cancel(ActivityController<GalleryActivity> gallery) {
		gallery.get().findViewById(R.id.gallery_cancel).performClick();
		gallery.pause().stop().destroy();
		shadowOf(game).receiveResult(gallery.getIntent(), shadowOf(gallery.get()).getResultCode(), null);
	}

	@Test
	public void galleryClosesWhileTheGamesTasksHoldTheQueue() throws Exception {
		put(CropImageTest.image("a.jpg", 600, 400), Environment.DIRECTORY_PICTURES);
		CountDownLatch second = new CountDownLatch(1);
		ActivityController<GalleryActivity> gallery = galleryBehind(second);

		// the gallery's cache warm waits behind the second download when the player closes it
		cancel(gallery);
		second.countDown();
		assertCalls("native nativeSetCallbackResult 3 0");
	}

	@Test
	public void galleryCellsLoadAndItClosesDuringAScroll() throws Exception {
		for (int i = 0; i < 16; i++) {
			put(CropImageTest.image(i + ".jpg", 60, 40), Environment.DIRECTORY_PICTURES);
		}
		CountDownLatch second = new CountDownLatch(1);
		ActivityController<GalleryActivity> gallery = galleryBehind(second);
		GridView grid = gallery.get().findViewById(R.id.custom_gallery);
		// the player flings to the last cell, past the 15 thumbnails made with the list; it loads while the queue is held
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		grid.setSelection(15);
		int shown = 0;
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && shown <= 8; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			ImageView last = grid.getChildAt(15 - grid.getFirstVisiblePosition()).findViewById(R.id.game_gallery_view_image);
			shown = ((BitmapDrawable) last.getDrawable()).getBitmap().getWidth();
		}
		second.countDown();
		// while the queue was held, the cell showed its image's thumbnail, not the 8-pixel black placeholder
		assertTrue("width " + shown, shown > 8);
		// the cache warm starts, and waits while the grid scrolls; the player closes the gallery
		while (Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(e -> e.getMethodName().equals("warmCache"))) {
			Thread.sleep(10);
		}
		cancel(gallery);
		assertCalls("native nativeSetCallbackResult 3 0");
	}

	@Test
	public void galleryClosesBeforeItsListShows() throws Exception {
		put(CropImageTest.image("a.jpg", 600, 400), Environment.DIRECTORY_PICTURES);
		CountDownLatch held = new CountDownLatch(1);
		ActivityController<GalleryActivity> gallery = openGallery(held);
		// the list is read once the game's download ends; the player cancels the wait and closes the gallery first
		CountDownLatch read = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(read::countDown);
		held.countDown();
		read.await();
		ShadowDialog.getLatestDialog().cancel();
		cancel(gallery);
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

		// an empty answer ({} from a path the server doesn't know) is a failure too
		Engine.clear();
		feverCallback(HANDLER_SENDIMAGE, 0, server + "/game/v1/none", image.getPath());
		assertCalls("native nativeFileUploadResult false");

		// two uploads at once: each sends its own file and closes its own spinner
		Engine.clear();
		feverCallback(HANDLER_SENDIMAGE, 0, server + "/upload", image.getPath());
		feverCallback(HANDLER_SENDIMAGE, 0, server + "/upload", "/no/such/image.jpg");
		assertCalls("native nativesetCaptureImagePath /files/feverCrop.jpg", "native nativeFileUploadResult false");
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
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
		Start.settle();

		assertTrue(feverCallbackString("share_instagram"));
		Intent share = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// the shared address is the second saved copy's in the media store
		Uri address = share.getParcelableExtra(Intent.EXTRA_STREAM);
		String path = null;
		try (Cursor c = game.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null, null)) {
			while (c.moveToNext()) {
				if (address.equals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)))) {
					path = c.getString(1);
				}
			}
		}
		assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(new File(path).toPath()));
	}
}
