/*
 * Asks the media scanner to index the image and video files, chosen by extension, that sit
 * directly inside one folder. It disconnects once every requested scan has reported back.
 * setConnection must be called before the connection connects, because both callbacks use the
 * connection.
 */
package kr.co.dalraria.apps.media;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.io.FilenameFilter;

public class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
	private File folder;
	private MediaScannerConnection connection;
	private int pending;
	private static String TAG = "acmeMediaScannerConnectionClient";

	public MediaScanClient(File folder) {
		this.folder = folder;
	}

	private void log(String msg) {
	}

	public void setConnection(MediaScannerConnection connection) {
		this.connection = connection;
	}

	@Override
	public void onMediaScannerConnected() {
		// listFiles returns null if the folder is not a directory or cannot be read; that case is
		// handled below together with the empty case.
		File[] files = folder.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".mp4") || name.endsWith(".avi") || name.endsWith(".wmv");
			}
		});

		// No file to scan means no completion to disconnect on, so it disconnects here.
		if(files == null || files.length == 0) {
			log("Media Scan file not found: path=" + folder);
			connection.disconnect();
			connection = null;
			return;
		}

		// pending counts the outstanding scans; each completion decrements it, and the last one
		// disconnects.
		pending = files.length;
		for(File file : files) {
			String path = file.getAbsolutePath();
			connection.scanFile(path, null);
			log("Media Scan completed on file: path=" + path);
		}
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		log("Media Scan completed on directory: path=" + path + " uri=" + uri);
		if (--pending > 0) return;
		connection.disconnect();
		connection = null;
	}
}
