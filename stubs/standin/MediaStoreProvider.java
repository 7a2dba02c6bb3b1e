/*
 * Stand-in for the device's media store (the "media" content provider; standin.Start.launch registers it): it lists
 * the image files the device holds in its external storage's Pictures and DCIM folders, and each file a scan
 * (MediaScannerConnection) hands it, as content://media/external/images/media/ID with the columns _id, _data and
 * bucket_display_name (the file's folder). A selection's one argument is matched against _data (the program asks
 * "_data=?" only).
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    /** The files known to the store; a file's id is its place here plus one. */
    private final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        for (String folder : new String[] {Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM}) {
            addImages(Environment.getExternalStoragePublicDirectory(folder));
        }
        MatrixCursor c = new MatrixCursor(projection);
        for (int i = 0; i < paths.size(); i++) {
            File file = new File(paths.get(i));
            if (!file.exists() || (args != null && args.length > 0 && !paths.get(i).equals(args[0]))) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int k = 0; k < projection.length; k++) {
                row[k] = projection[k].equals(MediaStore.Images.Media._ID) ? (Object) (i + 1)
                        : projection[k].equals(MediaStore.Images.Media.DATA) ? file.getPath()
                        : projection[k].equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? file.getParentFile().getName() : null;
            }
            c.addRow(row);
        }
        return c;
    }

    private void addImages(File folder) {
        File[] files = folder.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory()) {
                addImages(f);
            } else {
                add(f.getPath());
            }
        }
    }

    /** Adds an image file the store doesn't know yet; answers its id, or -1 for what is no image file. */
    private int add(String path) {
        String name = path.toLowerCase();
        if (!new File(path).isFile() || !(name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
            return -1;
        }
        if (!paths.contains(path)) {
            paths.add(path);
        }
        return paths.indexOf(path) + 1;
    }

    /** A scan ("scan_file", the file's path): an image file joins the store; answers its address (or null) in EXTRA_STREAM. */
    @Override
    public synchronized Bundle call(String method, String path, Bundle extras) {
        int id = "scan_file".equals(method) && path != null ? add(path) : -1;
        Bundle b = new Bundle();
        b.putParcelable(Intent.EXTRA_STREAM, id < 0 ? null : ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
        return b;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
