/*
 * Schedules a chain of one-shot local alarms and shows each one as a notification. Callers queue
 * entries with addAlarm. startAlarm then sorts them by time and saves them as a JSON array in
 * shared preferences, together with a cursor and a start timestamp. popNextAlarm copies the entry
 * at the cursor into separate preference keys and advances the cursor, and triggerAlarm schedules
 * a broadcast back to this receiver. onReceive shows the stored entry, then pops and schedules the
 * next one. resetAlarm, run on create and resume, cancels the pending alarm and clears both the
 * queue and the saved state.
 */
package kr.co.dalraria.apps.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kr.co.dalraria.apps.common.DeviceUtils;

public class AlarmReceiver extends BroadcastReceiver {
	private static final String TAG = "AlarmReceiver";
	private static final int ALARM_REQUEST_CODE = 305623841;

	/**
	 * The queue lives only in memory; its entries reach the preferences only when startAlarm runs.
	 */
	private static ArrayList<String> alarmQueue = new ArrayList<String>();

	/**
	 * Orders entry strings by their parsed time field, ascending; an entry without that field
	 * throws, though addAlarm always writes it.
	 */
	private static final Comparator<String> timeComparator = new Comparator<String>() {
		@Override
		public int compare(String o1, String o2) {
			try {
				JSONObject data1 = new JSONObject(o1);
				JSONObject data2 = new JSONObject(o2);
				long time1 = data1.getLong("time");
				long time2 = data2.getLong("time");
				return (time1 > time2 ? 1 : (time1 < time2 ? -1 : 0));
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
	};

	private static void log(String msg) {
	}

	public static void addAlarm(long time, String action, String text, Context context) {
		log("addAlarm");

		try {
			JSONObject jo = new JSONObject();
			// time is a millisecond offset from the start timestamp that startAlarm records, not
			// an absolute clock time.
			jo.put("time", time);
			jo.put("alertAction", action);
			jo.put("alertText", text);
			String push = jo.toString();
			alarmQueue.add(push);
			
			log(push);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public static void resetAlarm(Context context) {
		log("resetAlarm");
		stopAlarm(context);
		initAlarm(context);
	}

    public static void handleCreate(Context context)
    {
        log("onCreate");

        resetAlarm(context);
    }

    public static void handleResume(Context context)
    {
        log("onResume");

        // 모든 push 알람 소거
        AlarmNotifier.removeNotification(context, AlarmNotifier.NOTIFICATION_ID_ALARM);
        AlarmNotifier.removeNotification(context, AlarmNotifier.NOTIFICATION_ID_STATUS);

        resetAlarm(context);
    }

	public static void initAlarm(Context context) {
		log("initAlarm");

		alarmQueue.clear();

		SharedPreferences pref = context.getSharedPreferences("localpulsealarm", 
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		// A size of zero makes popNextAlarm return false until startAlarm saves a new list.
		editor.putInt("cur", 0);
		editor.putInt("size", 0);
		editor.putString("json", null);
		editor.commit();
	}

	public static void startAlarm(Context context) {
		log("startAlarm");

		// Sorting lets the cursor walk the entries in firing order: offsets 5000 and 2000 are
		// stored as 2000, then 5000.
		Collections.sort(alarmQueue, timeComparator);
		JSONArray ja = new JSONArray(alarmQueue);
		String json = ja.toString();
		int size = alarmQueue.size();

		SharedPreferences pref = context.getSharedPreferences("localpulsealarm", 
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("cur", 0);
		editor.putInt("size", size);
		editor.putString("json", json);
		// Every offset is added to this timestamp, so the 2000 entry fires two seconds after this
		// call.
		editor.putLong("start", System.currentTimeMillis());
		editor.commit();

		log("" + size);
		log(json);
		
		if (popNextAlarm(context)) {
			triggerAlarm(context);
		}
	}
	
	public static Boolean popNextAlarm(Context context) {
		
		log("getAlarm");
		
		boolean isLoaded = false;

		SharedPreferences pref = context.getSharedPreferences("localpulsealarm", 
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		int cur = pref.getInt("cur", 0);
		int size = pref.getInt("size", 0);
		// With size 2 the cursor moves 0, 1, 2; at 2 nothing is loaded, and returning false ends
		// the chain.
		if (size > 0 && cur < size) {
			String json = pref.getString("json", null);
			long time = 0;
			String alertAction = null;
			String alertText = null;

			isLoaded = true;
			try {
				JSONArray ja = new JSONArray(json);
				JSONObject jo = new JSONObject(ja.get(cur).toString());
				time = jo.getLong("time");
				alertAction = jo.getString("alertAction");
				alertText = jo.getString("alertText");
				
				log(json);
				log(jo.toString());
			} catch (JSONException e) {
				// On a parse failure the cursor still advances and time 0 with null texts is
				// stored, so the next receive moves past the bad entry.
				log(e.getMessage());
			}

			editor.putInt("cur", cur + 1);
			editor.putLong("time", time);
			editor.putString("alertAction", alertAction);
			editor.putString("alertText", alertText);
			editor.commit();
			
			log(alertAction);
			log(alertText);
			log(time/1000 + " seconds");			
		}
		
		return isLoaded;
	}

	public static void triggerAlarm(Context context) {
		log("triggerAlarm");

		SharedPreferences pref = context.getSharedPreferences("localpulsealarm", 
				Context.MODE_MULTI_PROCESS);
		long time = pref.getLong("time", 0);

		// This pending intent matches the one in stopAlarm, so cancel there finds it, and set
		// replaces any alarm already scheduled with it.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE,
				new Intent(context, AlarmReceiver.class), 0);
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.set(AlarmManager.RTC, pref.getLong("start", 0) + time, alarmIntent);
	}

	public static void stopAlarm(Context context) {
		log("stopAlarm");

		PendingIntent intent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE,
				new Intent(context, AlarmReceiver.class), 0);
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		log("onReceive");

		SharedPreferences pref = context.getSharedPreferences("localpulsealarm",
				Context.MODE_MULTI_PROCESS);

		String alertAction = pref.getString("alertAction", null);
		String alertText = pref.getString("alertText", null);

		ComponentName topActivity = DeviceUtils.getTopActivity(context);
		
		// A notification is shown only when another app's activity is on top; while this app is in
		// front, the entry is skipped but still consumed.
		if (!DeviceUtils.getPackageName(context).equals(topActivity.getPackageName())) {
			AlarmNotifier.removeNotification(context, AlarmNotifier.NOTIFICATION_ID_ALARM);
			AlarmNotifier.createNotification(context, alertAction, alertText,
					AlarmNotifier.NOTIFICATION_ID_ALARM);
		}

		log(alertAction);
		log(alertText);

		// Scheduling the next entry here keeps the chain going; each alarm arms at most one
		// successor.
		if (popNextAlarm(context)) {
			triggerAlarm(context);
		}
		
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();

		if (networkInfo != null) {
			
			if (networkInfo.isConnectedOrConnecting()) {
			}
		}
	}
}
