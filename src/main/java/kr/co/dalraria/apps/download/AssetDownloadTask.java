/*
 * Downloads one file into the app's assets/cache directory on a background thread, then reports to
 * native code by notice id. doInBackground passes the URL and the file name, as its first two
 * arguments, to downloadNotice. downloadNotice streams the body in 2048-byte chunks, publishes
 * percent progress and returns a finish or failure string. onPostExecute then makes the native
 * completion call with the id whatever that string says.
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

public class AssetDownloadTask extends AsyncTask<String, Integer, String> {
	feverNative nativeBridge;
	long noticeId;
	Context context;

	public AssetDownloadTask(Context context, feverNative nativeBridge, long noticeId) {
		this.context = context;
		this.nativeBridge = nativeBridge;
		this.noticeId = noticeId;

	}

	private void log(String s) {};

	/**
	 * Canonical paths resolve ".." and links, so "/a/cache/../x" becomes "/a/x" and is rejected
	 * for base "/a/cache". The appended separator stops "/a/cache2/f" from matching as a prefix,
	 * while "/a/cache/f" passes.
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
	}


	protected String downloadNotice(String... values) {
		int count;
		InputStream in = null;
		OutputStream out = null;
		String outPath = null;
		try {
			URL url = new URL(values[0]);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// this will be useful so that you can show a tipical 0-100%
			// progress bar
			int lenghtOfFile = connection.getContentLength();

			// download the file
			in = new BufferedInputStream(connection.getInputStream());
			String tempPath = context.getFilesDir().getPath();
			// Drops the last five characters of the files directory path, so "/x/app/files"
			// becomes "/x/app/" and the output path becomes "/x/app/assets/cache/" plus the given
			// name.
			String dirPath = tempPath.substring(0, tempPath.length() - 5);
			outPath = String.format("%sassets/cache/%s", dirPath,values[1]);
			Log.d("NoticeDownLoad", "Path : " + outPath);
			// The name is checked before any file is opened, so a rejected name leaves out null
			// and the catch deletes nothing.
			if (!isInside(new File(String.format("%sassets/cache/", dirPath)), new File(outPath))) {
				throw new IOException("invalid file name: " + values[1]);
			}

			out = new FileOutputStream(outPath);
			byte data[] = new byte[2048];

			long total = 0;

			while ((count = in.read(data)) != -1) {
				// total is a long, so total * 100 cannot overflow int; for example, 500 of 2000
				// bytes gives 25.
				total += count;
				// publishing the progress....
				publishProgress((int) (total * 100 / lenghtOfFile));
				out.write(data, 0, count);

			}
			out.flush();
			log("noticeDownload Finish...");
			
		} catch (Exception e) {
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

	protected void notifyDownloadComplete(String result) {
		// The result string is not used, and the id is narrowed to int.
		feverNative.fevernoticeDownloadComplete((int)noticeId);
	}
	// 바깥 쓰레드에서 실행됨
	@Override
	protected String doInBackground(String... values) {
		return downloadNotice(values);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		onDownloadProgress(values);
	}

	@Override
	protected void onPostExecute(String result) {
		notifyDownloadComplete(result);
	}
}
