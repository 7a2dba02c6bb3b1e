/*
 * Builds CropImage with Robolectric from an intent asking for a 1:1 crop saved as a 256 by 256
 * JPEG, read from image-path and written to output. The image helper writes inputs whose green
 * square marks what a centred square crop should keep, so the output's corners show whether any
 * red border was kept. A second test points output into a missing folder and expects a cancelled
 * result.
 */
package kr.co.dalraria.apps.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The crop's geometry and its failure result, with the extras CameraActivity and GalleryActivity send. */
@RunWith(RobolectricTestRunner.class)
public class CropImageTest {
	/** Writes a w by h red image with a green centred square of side min(w, h). */
	public static File image(String name, int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		// side is the shorter dimension: for 600 by 300 the square is 300 by 300, leaving
		// 150-pixel red bands left and right.
		int side = Math.min(w, h);
		int[] green = new int[side * side];
		Arrays.fill(green, Color.GREEN);
		// Offsets (w - side) / 2 and (h - side) / 2 centre the square; the stride equals side
		// because green holds exactly side pixels per row.
		b.setPixels(green, 0, side, (w - side) / 2, (h - side) / 2, side, side);
		File f = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// JPEG is lossy even at quality 100, which is why the corners are sampled two pixels
			// in and compared coarsely.
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return f;
	}

	private Activity crop(String in, File out) {
		Intent intent = new Intent().putExtra("image-path", in).putExtra("outputX", 256).putExtra("outputY", 256)
				.putExtra("aspectX", 1).putExtra("aspectY", 1).putExtra("outputFormat", "JPEG").putExtra("scale", true)
				.putExtra("output", out.getPath());
		// setup() runs the activity through create, start and resume, and the test reads the
		// result code right after it.
		return Robolectric.buildActivity(CropImage.class, intent).setup().get();
	}

	@Test
	public void keepsTheCentredSquareScaledToTheOutputSize() throws Exception {
		// One landscape and one portrait input, so the crop is checked along each axis.
		for (int[] size : new int[][] {{600, 300}, {300, 900}}) {
			File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");
			Activity activity = crop(image("wide.jpg", size[0], size[1]).getPath(), out);

			assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
			Bitmap result = BitmapFactory.decodeFile(out.getPath());
			assertEquals(256, result.getWidth());
			assertEquals(256, result.getHeight());
			// every corner is inside the green square: no red band was kept
			for (int[] p : new int[][] {{2, 2}, {253, 2}, {2, 253}, {253, 253}}) {
				int c = result.getPixel(p[0], p[1]);
				// Color.red(c) / 64 is 0 only when red is below 64, so green with some JPEG tint
				// passes while a red band near 255 fails; the message shows the size and colour.
				assertEquals(Arrays.toString(size) + Integer.toHexString(c), 0, Color.red(c) / 64);
			}
		}
	}

	@Test
	public void anUnwritableOutputIsCancelled() throws Exception {
		// The no/such folders don't exist, so the output cannot be written.
		File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "no/such/dir.jpg");
		Activity activity = crop(image("in.jpg", 300, 300).getPath(), out);

		// A failed write ends the crop with RESULT_CANCELED and leaves no output file behind.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertFalse(out.exists());
	}
}
