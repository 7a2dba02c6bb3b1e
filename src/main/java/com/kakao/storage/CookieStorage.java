/*
 * Stores short-lived, single-use JSON entries as encrypted files in a fixed directory on external
 * storage, naming each file from a SHA hash of a caller key. saveCookie wraps an entry with the
 * current time under "time" and "data", encrypts it with the shared AesCipher and writes it out.
 * readCookie decrypts a file and returns it only if it is younger than one hour, deleting it once
 * it has been opened for reading. loadUri goes through readCookie and pulls the "uri" field that
 * createEntry writes. Read and write errors are logged and not thrown, except a missing write
 * permission on read.
 */
package com.kakao.storage;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Formatter;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CookieStorage {

    /**
     * The int value is what createEntry stores under "type".
     */
    public static enum CookieType {
        KakaoForPrivate(1),
        ChattingPlus(2),
        KakaoLink(3),
        ;

        private final int value;

        private CookieType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    private final static String cookieDirectory = "/KakaoTalk/cookie";
    /**
     * One hour, which is 3,600,000 ms.
     */
    private final static long expiryMillis = 60 * 60 * 1000;
    private static final String timeKey = "time";
    private static final String uriKey = "uri";
    private static final String dataKey = "data";
    private static final String typeKey = "type";
    /**
     * Created during class initialisation, so a failure to derive the key shows up as an
     * ExceptionInInitializerError the first time this class is used.
     */
    private final static AesCipher aesCipher = new AesCipher();
    private static final String logTag = CookieStorage.class.getSimpleName();

    private CookieStorage() {
    }

    /**
     * Reads data.data.uri. A missing object or field throws a JSONException, which is logged, and
     * the method then returns null.
     */
    private static Uri extractUri(JSONObject data) {

        Uri uri = null;

        try {
            JSONObject uriData = data.getJSONObject(dataKey);
            if (uriData != null) {
                uri = Uri.parse(uriData.getString(uriKey));
            }
        } catch (JSONException e) {
            Log.e(logTag, e.toString());
        }

        return uri;
    }

    /**
     * A null uri throws a NullPointerException here, because only JSONException is caught.
     */
    private static JSONObject createEntry(Uri uri, CookieType type) {

        JSONObject uriData = new JSONObject();

        try {
            uriData.put(uriKey, uri.toString());
            uriData.put(typeKey, type.getValue());
        } catch (JSONException e) {
            Log.e(logTag, e.toString());
        }

        return uriData;
    }

    public static JSONObject readCookie(String key) {

        JSONObject result = null;
        File file = new File(Environment.getExternalStorageDirectory() + cookieDirectory, hashName(key));

        if (file.exists()) {
            // This throw comes before the try block, so the file is left in place and is not
            // deleted.
            if (!file.canWrite()) {
                Log.w(logTag, "You need the WRITE_EXTERNAL_STORAGE permission.");
                throw new RuntimeException("You need the WRITE_EXTERNAL_STORAGE permission.");
            }
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);

                String encryptedContents = IOUtils.toString(fis);
                String decryptedContents = aesCipher.decrypt(encryptedContents);
                JSONObject data = new JSONObject(decryptedContents);

                // A missing time, a failed decryption or bad JSON all land in the catch below and
                // leave result as null.
                long createdTime = data.getLong(timeKey);
                long currentTime = System.currentTimeMillis();

                // Example: an entry saved at t is returned at t+3,599,999 ms but not at
                // t+3,600,000 ms.
                if (currentTime - createdTime < expiryMillis) {
                    result = data;
                }

            } catch (Exception e) {
                Log.e(logTag, e.toString());
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e2) {
                    }
                }
                // a cookie is read only once
                file.delete();
            }
        }

        return result;
    }

    public static void saveCookie(String key, Uri uri, CookieType type) {
        saveCookie(key, createEntry(uri, type));
    }

    public static void saveCookie(String key, JSONObject entry) {

        final File cookieDir = new File(Environment.getExternalStorageDirectory() + cookieDirectory);

        if (!cookieDir.exists()) {
            cookieDir.mkdirs();
        }

        final File cookieFile = new File(cookieDir, hashName(key));

        FileOutputStream fos = null;
        try {
            // Opening the stream truncates any existing file, so saving under the same key
            // replaces the earlier cookie and restarts its hour.
            fos = new FileOutputStream(cookieFile);

            JSONObject storeObject = new JSONObject();
            storeObject.put(timeKey, System.currentTimeMillis());
            storeObject.put(dataKey, entry);

            String encryptedContent = aesCipher.encrypt(storeObject.toString());

            IOUtils.write(encryptedContent, fos);

        } catch (Exception e) {
            Log.e(logTag, e.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The cookie is used up even when extracting the URI fails, because readCookie has already
     * deleted the file.
     */
    public static Uri loadUri(String key) {

        JSONObject data = readCookie(key);

        return data == null ? null : extractUri(data);
    }

    /**
     * "SHA" gives a 20-byte digest, which is formatted as 40 lowercase hex characters behind a
     * leading dot. The method returns null if hashing fails.
     */
    private static String hashName(String name) {

        Formatter formatter = new Formatter();
        String digest = null;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(name.getBytes("utf-8"));
            byte[] bs = md.digest();

            for (byte b : bs) {
                formatter.format("%02x", b);
            }

            digest = "." + formatter.toString();

        } catch (Exception e) {
            Log.e(logTag, e.toString());
        } finally {
            formatter.close();
        }

        return digest;
    }
}
