/*
 * Gives each installation a persistent identifier: the first call writes a random UUID string to a
 * file in the app's private files directory, then reads it back and caches it in a static field
 * for the process. Synchronization keeps concurrent first calls from both creating the file; I/O
 * failures surface as RuntimeException.
 */
package kr.co.dalraria.apps.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {

	private static final String FILE_NAME = "INSTALLATION";
	private static String installationId = null;

	public synchronized static String getInstallationId(Context context) {
		if (installationId == null) {
			File installationFile = new File(context.getFilesDir(), FILE_NAME);
			try {
				if (!installationFile.exists()) {
					writeInstallationFile(installationFile);
				}
				installationId = readFile(installationFile);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return installationId;
	}

	private static String readFile(File installationFile) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installationFile, "r");
		// The file length sizes the buffer, so the whole file content becomes the id.
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	private static void writeInstallationFile(File installationFile) throws IOException {
		FileOutputStream out = new FileOutputStream(installationFile);
		
		
		UUID uuid = UUID.randomUUID();
		out.write(uuid.toString().getBytes());

		
		out.close();
	}
}
