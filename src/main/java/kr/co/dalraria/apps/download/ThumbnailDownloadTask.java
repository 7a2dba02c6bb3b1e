/*
 * Downloads a thumbnail into the app's assets/cache directory on a background thread and tells
 * native code, by thumbnail id, that the work has ended. downloadThumbnail connects explicitly,
 * streams the body in 1024-byte chunks with percent progress, and returns a finish or failure
 * string. The native completion call is made from onPostExecute and from onCancelled. It is also
 * made inside the failure branch on the worker thread, before onPostExecute runs for the same
 * task.
 */
package kr.co.dalraria.apps.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.dalraria.apps.feverNative;

public class ThumbnailDownloadTask extends AsyncTask<String, Integer, String> {
	feverNative nativeBridge;
	long thumbnailId;
	Context context;

	public ThumbnailDownloadTask(Context context, feverNative nativeBridge, long thumbnailId) {
		this.context = context;
		this.nativeBridge = nativeBridge;
		this.thumbnailId = thumbnailId;

	}
	
	/**
	 * Canonical paths resolve ".." and links, and the appended separator keeps a sibling such as
	 * "/a/cache2/f" from matching "/a/cache".
	 */
	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}
	
	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected void onDownloadProgress(Integer... values) {
		// AsyncTask's own onProgressUpdate has an empty body, so published progress reaches
		// nothing beyond this call.
		super.onProgressUpdate(values);
	}


	protected String downloadThumbnail(String... values) {

		int count;
		InputStream in = null;
		OutputStream out = null;
		String outPath = null;
		try {
			URL url = new URL(values[0]);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.connect();
			// this will be useful so that you can show a tipical 0-100%
			// progress bar
			int lenghtOfFile = connection.getContentLength();

			// download the file
			in = new BufferedInputStream(connection.getInputStream());
			String tempPath = context.getFilesDir().getPath();
			// For "/x/app/files" this leaves "/x/app/", so the file lands under
			// "/x/app/assets/cache/".
			String dirPath = tempPath.substring(0, tempPath.length() - 5);
			outPath = String.format("%sassets/cache/%s", dirPath,values[1]);
			Log.d("thumbnaildownload", "Path : " + outPath);
			// Checked before the output stream exists, so a rejected name leaves out null and
			// nothing is deleted.
			if (!isInside(new File(String.format("%sassets/cache/", dirPath)), new File(outPath))) {
				throw new IOException("invalid file name: " + values[1]);
			}

			out = new FileOutputStream(outPath);
			byte data[] = new byte[1024];

			long total = 0;

			while ((count = in.read(data)) != -1) {
				total += count;
				// publishing the progress....
				publishProgress((int) (total * 100 / lenghtOfFile));
				out.write(data, 0, count);

			}
			out.flush();	
		} catch (Exception e) {
			// This call runs on the worker thread, before the partial file is removed and the
			// failure string is returned.
			feverNative.feverthumbnailDownloadComplete((int)thumbnailId);
			// A failed download leaves no partial file and returns its error, not the finish message.
			if (out != null) {
				new File(outPath).delete();
			}
			return "DownLoad Fail~! " + e;
		} finally{
			// Each close is wrapped, so a stream that was never opened, or one that fails to
			// close, is ignored.
			try {
				out.close();
			} catch (Exception e) {
			}
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return "DownLoad Finish~!";
	}

	protected void notifyThumbnailDownloadComplete(String result) {
		// The super call has an empty body, the result string is not passed on, and the id is
		// narrowed to int.
		super.onPostExecute(result);
		feverNative.feverthumbnailDownloadComplete((int)thumbnailId);
	}
	// 바깥 쓰레드에서 실행됨
	@Override
	protected String doInBackground(String... values) {
		return downloadThumbnail(values);
	}
	@Override
	protected void onCancelled() {
		// A cancelled task gets onCancelled instead of onPostExecute, so the native side is told
		// here as well.
		super.onCancelled();
		feverNative.feverthumbnailDownloadComplete((int)thumbnailId);
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		onDownloadProgress(values);
	}

	@Override
	protected void onPostExecute(String result) {
		notifyThumbnailDownloadComplete(result);
	}
}
