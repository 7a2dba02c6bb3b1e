/*
 * Uploads one file as the multipart part "pic" in an HTTP POST off the UI thread, showing a
 * spinner dialog from onPreExecute until onPostExecute. The response body is parsed as a JSON
 * object, and its "data" value, with backslashes removed, is handed to
 * nativeBridge.setCaptureImagePath. A body that has no JSON or no "data", a protocol error or an
 * I/O error instead posts feverFileUploadResult(false). Every native call goes through
 * glView.runOnGLThread, because doInBackground runs on a worker thread.
 */
package kr.co.dalraria.apps.everytown;

import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import kr.co.dalraria.apps.feverNative;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadTask extends AsyncTask<Void, Void, Void> {
	String uploadUrl;
	String filePath;
	Dialog progressDialog;
	Cocos2dxGLSurfaceView glView;
	private feverNative nativeBridge;
	/**
	 * Builds the progress dialog here, holding a bare ProgressBar sized to wrap its content, so
	 * onPreExecute only has to show it.
	 */
	FileUploadTask(String url, feverNative bridge, Cocos2dxGLSurfaceView glSurfView,  String path) {
		uploadUrl = url;
		glView = glSurfView;
		nativeBridge = bridge;
		filePath = path;
		progressDialog = new Dialog(glView.getContext(), R.style.NewDialog);
		ProgressBar progressBar = new ProgressBar(glView.getContext());
		progressDialog.addContentView(progressBar, new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		log("doFileUpload path  START " + filePath);
		log("doFileUpload path  START " + uploadUrl);
	}
	
	protected void onPreExecute() {
		progressDialog.show(); 
	}
	
	protected Void doInBackground(Void... unused) {
		BasicHttpParams params = new BasicHttpParams();
		// Both the connect and the read timeout are 20000 ms, so a server that stays silent for 20
		// s ends in the IOException branch.
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params,  20000);
		HttpClient httpclient = new DefaultHttpClient(params); 
	  
		try {
			log("doFileUpload path  1");
			HttpPost httppost = new HttpPost(uploadUrl);
	  
			log("doFileUpload path  2" +  filePath);
			File file = new File(filePath);

			FileBody inputFile = new FileBody( file );
			try {
				log("doFileUpload path  3");
				MultipartEntity mEntity = new MultipartEntity();
				// FileBody reads the file while execute writes the request, so a missing file
				// surfaces there as an IOException.
				mEntity.addPart("pic", inputFile);
				log("doFileUpload path  4");
				httppost.setEntity(mEntity);
				log("doFileUpload path  5");
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				log("doFileUpload path  6  statusline " + String.valueOf(response.getStatusLine()));
				
				log("----------------------------------------");
				if( resEntity != null){
					InputStream in = resEntity.getContent();
					// The body is decoded as EUC-KR, and readLine drops line breaks, so a body of
					// the two lines "{" and "}" becomes "{}".
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "euc-kr"));

					StringBuffer buffer = new StringBuffer();
					String line;
					while (( line = reader.readLine()) != null) {
						buffer.append(line);
					}

					String bodyString = buffer.toString();
					log("doFileUpload path  7 " + bodyString + " content " +resEntity.getContentLength());
					if(bodyString != null) {
						try {
							JSONObject json = new JSONObject(bodyString);
							if (!json.has("data")) {
								throw new JSONException("no data in " + bodyString);
							}

							// names() and toJSONArray(names) give two arrays in the same order, so
							// index i pairs each key with its value.
							JSONArray nameJsonArray = json.names();
							JSONArray jsonArray = json.toJSONArray(nameJsonArray);

							for (int i=0; i<jsonArray.length(); i++) {
								Log.d("NATIVE", "doFileUpload path  7 " + nameJsonArray.getString(i) + " value " + jsonArray.getString(i));
								if (nameJsonArray.getString(i).equals("data")) {
									// Removes every backslash left in the value, so a\b.png
									// becomes ab.png. The result goes into a final local so the
									// runnable can use it.
									final String imagePath = jsonArray.getString(i).replace("\\", "");
									glView.runOnGLThread(new Runnable() {
										@Override
										public void run() {
											nativeBridge.setCaptureImagePath(imagePath);
										}
									});

								}
							}
						} catch (JSONException e) {
							// A body that is not a JSON object, or has no "data", reports a failed upload.
							glView.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									feverNative.feverFileUploadResult(false);
								}
							});
							e.printStackTrace();
						}
					} else {
						glView.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								feverNative.feverFileUploadResult(false);
							}
						});
					}
					in.close();
				}
				log("doFileUpload path  7");
			} 
			catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			catch (ClientProtocolException e) {
				// A protocol error, such as a bad redirect, also reports a failed upload.
				glView.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						feverNative.feverFileUploadResult(false);
					}
				});
				e.printStackTrace();
			} 
			catch (IOException e) {
				glView.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						feverNative.feverFileUploadResult(false);
					}
				});
				e.printStackTrace();
			}
		}
		finally { 
		// Shutdown releases the client's connections on every path, and any exception it throws is
		// swallowed.
		try{httpclient.getConnectionManager().shutdown(); }catch(Exception ignore){}
		}
		return null;
	}
  
	protected void onPostExecute(Void unused) {
		dismissProgress(unused);
	}
  
	/**
	 * Checks isShowing first, so dismiss is skipped when the dialog is not on screen.
	 */
	protected void dismissProgress(final Void unused){
		if (progressDialog.isShowing()) {
		       progressDialog.dismiss();
		}
	}

	private void log(String str) {
	}
}
