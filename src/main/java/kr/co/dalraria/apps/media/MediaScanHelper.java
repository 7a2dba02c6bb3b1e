/*
 * Static helpers for one shared progress dialog and for starting a media scan of a folder. Each
 * show method dismisses any dialog already open, so the static field holds at most one. scanFile
 * wires a new client to a new connection and connects; scanning and disconnecting then happen in
 * the client's callbacks.
 */
package kr.co.dalraria.apps.media;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

import kr.co.dalraria.apps.everytown.R;

public class MediaScanHelper {
	static ProgressDialog progressDialog = null;

	public static void dismissProgress(){
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public static void showSaveProgress(Context context){
		dismissProgress();
		progressDialog = ProgressDialog.show(context, "", context.getString(R.string.album_save_dialog), true);
	}

	public static void scanFile(Context context, File sourceFile) {
		MediaScanClient client = new MediaScanClient(sourceFile);
		MediaScannerConnection connection = new MediaScannerConnection(context, client);
		client.setConnection(connection);
		if (connection != null)
		{
			if (connection.isConnected())
			{
				connection.disconnect();
			}
			else
			{
				connection.connect();
			}
		}
	}

	public static void showProgress(Context context, String message){
		dismissProgress();
		progressDialog = ProgressDialog.show(context, "", message, true);
	}

}
