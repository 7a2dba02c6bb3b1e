/*
 * Static helpers for the rest of the package. They read version codes from PackageManager, turn a
 * Uri into a file path, turn maps into JSON strings, sort friend arrays by nickname, and check
 * whether an Intent has a matching activity. ApiRequestManager runs filterFriendsInfo on
 * friend-list responses. The version and map-conversion helpers log failures and return a default
 * value instead of throwing.
 */
package com.kakao.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ApiUtils {

    /**
     * Returns this app's versionCode, or 0 if the lookup throws.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pInfo;
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
            Logger.getInstance().error(e.getMessage());
        }
        return versionCode;
    }

    /**
     * For a "file" Uri, the path is taken from the Uri as is, without checking that the file
     * exists. Any other Uri is queried through the content resolver, and the DATA column of the
     * first row is returned. It throws FileNotFoundException for a null Uri, an empty result or a
     * null path.
     */
    public static String getFilePath(Context context, Uri uri) throws FileNotFoundException {
        if (uri == null)
            throw new FileNotFoundException("Uri is null.");

        String path;
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            String[] projection = new String[]{
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.ORIENTATION
            };
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                path = cursor.getString(column_index);
                // The cursor is closed on both branches before a path is returned or the exception
                // is thrown.
                cursor.close();
            } else {
                path = null;
                if (cursor != null) cursor.close();
            }
            if (path == null) {
                throw new FileNotFoundException("File path is null.");
            }
        }
        return path;
    }

    /**
     * Each map becomes one object in the array. If put throws, the error is logged and the objects
     * finished before it are kept in the result.
     */
    public static String toJsonArrayString(List<Map<String, String>> list) {
        JSONArray array = new JSONArray();
        try {
            for (Map<String, String> map : list) {
                JSONObject obj = new JSONObject();
                for (String key : map.keySet()) {
                    obj.put(key, map.get(key));
                }
                array.put(obj);
            }
        } catch (JSONException e) {
            Logger.getInstance().error(e.getMessage());
        }
        return array.toString();
    }

    /**
     * Keys put before a failure are kept. Under org.json, putting a null value removes the key, so
     * a null map value leaves that key out.
     */
    public static String toJsonString(Map<String, Object> map) {
        JSONObject obj = new JSONObject();
        try {
            for (String key : map.keySet()) {
                obj.put(key, map.get(key));
            }
        } catch (JSONException e) {
            Logger.getInstance().error(e.getMessage());
        }
        return obj.toString();
    }

    /**
     * Sorts ascending by String.compareTo on optString(key), which compares character codes. A
     * missing key reads as "" and sorts first. For example, nicknames "b", "B" and "a" come out as
     * "B", "a", "b". It throws JSONException if an element is not an object.
     */
    public static JSONArray sortJsonArray(JSONArray jsonArray, final String key) throws JSONException {
        ArrayList<JSONObject> jsonValues = new ArrayList<JSONObject>();
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            jsonValues.add(jsonArray.getJSONObject(i));
        }
        Collections.sort(jsonValues, new Comparator<JSONObject>() {
            public int compareByKey(JSONObject o1, JSONObject o2) {
                return o1.optString(key).compareTo(o2.optString(key));
            }

            @Override
            public int compare(JSONObject o1, JSONObject o2) {
                return compareByKey(o1, o2);
            }
        });

        return new JSONArray(jsonValues);
    }

    /**
     * Copies every top-level key into a new object. Only "app_friends_info" and "friends_info" are
     * replaced with sorted copies, and it throws if either one is not an array.
     */
    public static JSONObject filterFriendsInfo(JSONObject json) throws JSONException {
        JSONObject friendsJSON = new JSONObject();
        JSONArray sortedJsonArray;

        Iterator<String> iterator = json.keys();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            if (key.equals("app_friends_info") || key.equals("friends_info")) {
                sortedJsonArray = sortJsonArray(json.getJSONArray(key), "nickname");
                friendsJSON.put(key, sortedJsonArray);
            } else {
                friendsJSON.put(key, json.opt(key));
            }
        }

        return friendsJSON;
    }

    public static boolean isIntentResolvable(final Context context, final Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity matches under MATCH_DEFAULT_ONLY.
        return (activities != null && activities.size() > 0);
    }

    /**
     * Returns the versionCode of the package named in the call, or 0 when it is not installed,
     * because the lookup exception is caught and logged.
     */
    public static int getKakaoTalkVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pInfo;
            pInfo = context.getPackageManager().getPackageInfo("com.kakao.talk", 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
            Logger.getInstance().error(e.getMessage());
        }
        return versionCode;
    }
}
