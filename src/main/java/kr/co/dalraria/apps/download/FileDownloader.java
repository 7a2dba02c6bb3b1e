/*
 * Saves a URL's body as saveDir/filename and returns that path, or null after an I/O failure.
 * downloadFile first checks that the name stays inside saveDir. It then asks getContentLength for
 * the size over a separate connection, so the URL is requested twice. Finally it streams the body
 * through 4096-byte buffers and passes the running byte count and that size to an optional
 * ProgressListener.
 */
package kr.co.dalraria.apps.download;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class FileDownloader {
	static int BUFFER_SIZE = 4096;
	
	private void log(String s) {};
	
	/**
	 * Canonical paths resolve ".." and links, and the appended separator stops "/a/dir2/f" from
	 * counting as inside "/a/dir".
	 */
	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}
	
	public interface StatusListener {
		void onStatus(String msg);
	}
	
	public interface ProgressListener {
		void onProgress(int current, int total);
	}
	
	/**
	 * Opens its own connection only to read the length header. It returns -1 when the server gives
	 * no length or any I/O step fails.
	 */
	public static int getContentLength(URL url) {
		int contentLength = -1;
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			InputStream is = conn.getInputStream();
			contentLength = conn.getContentLength();
			is.close();
			conn.disconnect();
		} catch (IOException e) {
		}
		return contentLength;
	}

	
	public String downloadFile(URL u, String saveDir, String filename) {
		return downloadFile(u, saveDir,filename,null);
	}
	
	public String downloadFile(URL u, String saveDir, String filename, ProgressListener listener) {
		String saveFile = String.format("%s",saveDir);
		log("saved in "+saveFile);
		// A separator is always inserted between saveDir and filename.
		String savePath = String.format("%s/%s",saveFile,filename);
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			if (!isInside(new File(String.format("%s/", saveFile)), new File(savePath))) {
				throw new IOException("invalid file name: " + filename);
			}
			fos = new FileOutputStream(savePath);
        	BufferedOutputStream bos = new BufferedOutputStream(fos);
        	int fileSize = getContentLength(u);
        	log(String.format("going to download file size %d", fileSize));
        	int iTotalSize = 0;
            is = new BufferedInputStream(u.openStream(), BUFFER_SIZE);
             byte [] read_buf = new byte[BUFFER_SIZE];
            int read_size;
            while( (read_size = is.read(read_buf)) != -1){
            	iTotalSize += read_size;
            	if (listener != null){
            		// fileSize can be -1 here, so a listener may receive an unknown total.
            		listener.onProgress(iTotalSize, fileSize);
            	}
                bos.write(read_buf, 0, read_size);

            }
            // These closes cover the success path. The finally block closes again and ignores any
            // error, including a stream that was never opened. Only IOException is caught, so
            // other exceptions propagate after it runs.
            is.close();
            bos.flush();
            bos.close();
            fos.flush();
            fos.close();
            
        } catch (IOException e) {
        	// A failed download leaves no partial file and returns null, not the path.
        	if (fos != null) {
        		new File(savePath).delete();
        	}
        	return null;
        } finally {
        	try {
        		fos.close();
        	} catch (Exception e) {
        	}
        	try {
        		is.close();
        	} catch (Exception e) {
        	}
        }
		return savePath;
	}

}
