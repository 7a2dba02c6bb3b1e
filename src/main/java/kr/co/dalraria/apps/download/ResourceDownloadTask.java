/*
 * Downloads one resource file into the app's assets directory on a background thread and reports
 * to the native bridge instance. doInBackground passes the URL and file name to downloadResource,
 * which hands them to FileDownloader along with progressListener. The listener turns byte counts
 * into percents through publishProgress, and onProgressUpdate forwards each percent to the bridge.
 * onPostExecute calls the completion method whether the download succeeded or not.
 */
package kr.co.dalraria.apps.download;

import android.content.Context;
import android.os.AsyncTask;

import java.net.MalformedURLException;
import java.net.URL;

import kr.co.dalraria.apps.feverNative;

public class ResourceDownloadTask extends AsyncTask<String, Integer, Boolean> {
	FileDownloader.ProgressListener progressListener = new FileDownloader.ProgressListener() {
		
		@Override
		public void onProgress(int current, int total) {
			// Turns a byte count into a percent; for example, 1024 of 4096 gives 25. An unknown (-1)
			// or zero length publishes nothing.
			if (total > 0) {
				publishProgress((int) ((long) current * 100 / total));
			}
		}
	};
	
	private feverNative nativeBridge;
	private Context context;
	
	public ResourceDownloadTask(Context context, feverNative nativeBridge) {
		this.context = context;
		this.nativeBridge = nativeBridge;
	}
	
	private void log(String s){};
	
    private Boolean downloadResource(String... sUrl) {
    	try{
    		URL u = new URL(sUrl[0]);
    		String filename = sUrl[1];
    		String filePath = context.getFilesDir().getPath();
    		// For a files path such as "/x/app/files", cutting five characters and appending
    		// "assets" gives "/x/app/assets". FileDownloader adds the separator before the name.
    		String resFilePath = filePath.substring(0,filePath.length() -5) + "assets";
    		log("@@@@@@@@@@@@@@@ sUrl[0] =  " + sUrl[0]);
    		log("@@@@@@@@@@@@@@@ sUrl[1] =  " + sUrl[1]);
        	FileDownloader fd = new FileDownloader();
        	// True only when FileDownloader returned a saved path, which it does not do after an
        	// I/O failure or for a name outside the directory.
        	return fd.downloadFile(u, resFilePath, filename, progressListener) != null;
        } catch (MalformedURLException e) {
       }
    	
        // A malformed URL reports false, as a failed download does above.
        return false;
    }
    
    protected Boolean runDownload(String... values) {
    	return downloadResource(values);
    }
    
    protected void notifyResourceDownloadComplete(Boolean result) {
        super.onPostExecute(result);
        log("--- onPost Result = "+result.toString());
        nativeBridge.feverresDownloadComplete();
    }
    
    protected void notifyProgress(Integer... progress) {
        super.onProgressUpdate(progress);
        log("--- onProgress = "+progress[0]);
        // Only the first value is forwarded, because progressListener publishes one percent per
        // call.
        nativeBridge.feverresDownloadProgress(progress[0]);
    }

    @Override
	protected Boolean doInBackground(String... values){
		return runDownload(values);
	}
    
    @Override
    protected void onProgressUpdate(Integer... values) {
    	notifyProgress(values);
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
       notifyResourceDownloadComplete(result);
    }
}
