package kr.co.dalraria.apps.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop screen started by CameraActivity and GalleryActivity for request code 7. It takes the
 * centred part of the image at "image-path" that has the outputX:outputY shape, scales it to
 * outputX by outputY and writes it as JPEG to the path in "output" (a String, not a Uri). It
 * returns RESULT_OK once the file is written, and RESULT_CANCELED when the image cannot be read or
 * written. It shows nothing: the crop is done and the screen closed in onCreate.
 */
public class CropImage extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		boolean saved = crop(intent.getStringExtra("image-path"), intent.getStringExtra("output"),
				intent.getIntExtra("outputX", 256), intent.getIntExtra("outputY", 256));

		setResult(saved ? RESULT_OK : RESULT_CANCELED, new Intent());
		finish();
	}

	/**
	 * A 600 by 300 image cropped to 256 by 256 keeps x 150 to 449, the middle 300 by 300 square.
	 * Large images are decoded at a power-of-two sample size that still covers the output.
	 */
	private boolean crop(String imagePath, String outputPath, int outputX, int outputY) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= outputX && options.outHeight / (options.inSampleSize * 2) >= outputY) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;

		Bitmap source = BitmapFactory.decodeFile(imagePath, options);
		if (source == null || outputPath == null) {
			return false;
		}

		int width = source.getWidth();
		int height = source.getHeight();
		// the widest part of the image with the output's shape
		if ((long) width * outputY > (long) height * outputX) {
			width = height * outputX / outputY;
		} else {
			height = width * outputY / outputX;
		}

		Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
		Bitmap scaled = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);

		try {
			FileOutputStream out = new FileOutputStream(outputPath);
			try {
				return scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
