/*
 * Keeps the SDK's session state in one Android SharedPreferences file: cached friends and
 * leaderboard JSON, update times, caching intervals, API domains, the authorization code and the
 * server clock offset. initialize creates a single shared instance, and getInstance returns it, or
 * null until initialize has run. The file and its editor are opened lazily on first use and reused
 * afterwards, and each setter commits immediately. The stored offset feeds getServerTimestamp and
 * getSecondsUntilScoreReset, and the stored leaderboard me JSON supplies the key for
 * encryptWithUserId.
 */
package com.kakao.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.kakao.api.util.SimpleEncryption;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

class SessionPreferences {
	/**
	 * Base name of the preferences file; a namespace, when given, is appended after a dot, so
	 * namespace game1 gives kakao.3pa.game1.
	 */
	private static final String filePrefix = "kakao.3pa";
	
	/**
	 * The version suffix is part of each key, so data written under a different suffix is not read
	 * back by these getters.
	 */
	static final String cachingIntervalKey = "CachingInterval_1.3.2";
	static final String friendKey = "Friend_1.3.2";
	static final String friendListUpdatedAtKey = "FriendListUpdatedAt_1.3.2";
	static final String domainKey = "Domain_1.3.2";

	static final String authorizationCodeKey = "AuthorizationCode";
	static final String authorizationCodeGotAtKey = "AuthorizationCodeGotAt";

	/**
	 * Ten minutes in milliseconds (10 * 60000 = 600000), used as the fallback by both caching
	 * interval getters.
	 */
	static final long defaultCachingInterval = 10 * 60000L;

	static final String leaderboardCacheKey = "LeaderboardCache_1.3.2";
	static final String leaderboardCacheUpdatedAtKey = "LeaderboardCacheUpdatedAt_1.3.2";
	static final String leaderboardMeKey = "LeaderBoardMe_1.3.2";
	static final String leaderboardCachingIntervalKey = "LeaderBoardCachingInterval_1.3.2";
	static final String leaderboardApiDomainKey = "LeaderBoardAPIDomain_1.3.2";
	static final String leaderboardUpdatedAtKey = "LeaderboardUpdatedAt_1.3.2";
	static final String leaderboardUpdateTokenKey = "LeaderBoardUpdateToken_1.3.2";
	static final String leaderboardServerTimeDiffKey = "LeaderBoardServerTimeDiff_1.3.2";
	static final String leaderboardNextScoreResetTimeKey = "LeaderBoardNextScoreResetTime_1.3.2";

	private Context context;
	private SharedPreferences preferences;
	/**
	 * One editor is kept for all writes, and each write path ends in commit, which applies every
	 * change made on it so far.
	 */
	private SharedPreferences.Editor editor;
	private static SessionPreferences instance;
	private String namespace;

	/**
	 * Only stores the arguments; the preferences file is opened later, by getPreferences.
	 */
	private SessionPreferences(final Context context, final String namespace) {
		this.context = context;
		this.namespace = namespace;
	}

	
	/**
	 * Builds the User-Agent string sent with API requests.
	 */
	public static String getUserAgent() {
		final StringBuilder sb = new StringBuilder();

		// Produces name/value pairs joined by single spaces in a fixed order, ending with device/
		// and the model with no trailing space. A null locale or model leaves an empty value after
		// its slash.
		sb.append("app_id/");
		sb.append(KakaoApiClient.packageName);
		sb.append(" ");

		sb.append("sdk/");
		sb.append(KakaoApiClient.SDK_VERSION);
		sb.append(" ");

		sb.append("os/android-");
		sb.append(Build.VERSION.SDK_INT);
		sb.append(" ");

		sb.append("lang/");
		sb.append(Locale.getDefault() == null ? "" : Locale.getDefault().toString());
		sb.append(" ");

		sb.append("res/");
		sb.append(KakaoApiClient.screenWidth);
		sb.append("x");
		sb.append(KakaoApiClient.screenHeight);
		sb.append(" ");

		sb.append("device/");
		sb.append(Build.MODEL == null ? "" : Build.MODEL);

		return sb.toString();
	}

	/**
	 * The editor comes from getPreferences, so a first write opens the file even if nothing has
	 * been read yet.
	 */
	private SharedPreferences.Editor getEditor() {
		if(this.editor == null) {
			synchronized (SessionPreferences.class) {
				this.editor = getPreferences().edit();
			}
		}

		return this.editor;
	}

	private SharedPreferences getPreferences() {
		if(this.preferences == null) {
			synchronized (SessionPreferences.class) {
				final String filename;
				if(this.namespace != null) {
					final StringBuilder sb = new StringBuilder();
					sb.append(filePrefix);
					sb.append(".");
					sb.append(this.namespace);

					filename = sb.toString();
				} else {
					filename = filePrefix;
				}

				// MODE_PRIVATE limits access to the file to the calling app.
				this.preferences = this.context.getSharedPreferences(filename, Context.MODE_PRIVATE);
			}
		}

		return this.preferences;
	}

	/**
	 * Logs an error and returns null until initialize has run, so callers must initialise first.
	 */
	public static SessionPreferences getInstance() {
		if(instance == null) {
			Logger.getInstance().error("SharedPreference not initialized.");
			return null;
		} else {
			return instance;
		}
	}

	/**
	 * Only the first call creates the instance; later calls return it unchanged and ignore their
	 * own context and namespace. The application context is stored, not the passed one, so an
	 * activity passed here is not kept.
	 */
	public static SessionPreferences initialize(final Context context, final String namespace) {
		if(instance == null) {
			synchronized (SessionPreferences.class) {
				if(instance == null)
					instance = new SessionPreferences(context.getApplicationContext(), namespace);
			}
		}

		return instance;
	}

	/**
	 * Returns the current time in seconds, shifted by the stored server time difference if there is one.
	 */
	public String getServerTimestamp() {
		long diff = getLeaderboardServerTimeDiff();
		long serverTime;
		
		if(diff!=0){
			serverTime = (diff+System.currentTimeMillis());
		} else{
			serverTime = System.currentTimeMillis();
		}
		
		// Example: device time 1000000 ms with a diff of 5000 gives 1005000 ms, returned as
		// "1005"; integer division drops the leftover milliseconds.
		return String.valueOf(serverTime/1000);
	}

    /************************
     * Common
     ************************/
    public boolean contains(final String key) {
        return this.getPreferences().contains(key);
    }

    public boolean remove(final String key) {
        return this.getEditor().remove(key).commit();
    }

    public boolean clearLeaderboardCache() {
    	// Removes eight leaderboard keys in one commit; the next score reset time is not among
    	// them and stays stored.
    	return getEditor().remove(leaderboardCacheKey).remove(leaderboardCacheUpdatedAtKey)
    			.remove(leaderboardUpdatedAtKey).remove(leaderboardApiDomainKey).remove(leaderboardMeKey)
    			.remove(leaderboardCachingIntervalKey).remove(leaderboardUpdateTokenKey)
    			.remove(leaderboardServerTimeDiffKey)
    			.commit();
    }

	public boolean clearCachedData() {
		// After this, getDomain falls back to ServerUrls.apiBaseUrl and getCachingInterval falls
		// back to the ten-minute default.
		return this.getEditor().remove(domainKey)
				.remove(cachingIntervalKey).remove(friendKey).remove(friendListUpdatedAtKey)
				.commit();
	}

	public boolean clearAuthorizationCode() {
		return getEditor().remove(authorizationCodeKey).remove(authorizationCodeGotAtKey).commit();
	}

	public boolean clearAll() {
		// Wipes the whole file, including any keys written through the generic put* methods.
		return getEditor().clear().commit();
	}

    /************************
     * Friends List Interface
     ************************/
    public long getCachingInterval() {
        return this.getPreferences().getLong(cachingIntervalKey, defaultCachingInterval);
    }
    
    public boolean setCachingInterval(final long interval) {
        return this.getEditor().putLong(cachingIntervalKey, interval).commit();
    }
    
    public boolean setFriends(final JSONObject friends) {
        // Stores the JSON as text and stamps the current device time in the same commit, so the
        // list and its timestamp are written together.
        return this.getEditor().putString(friendKey, friends.toString()).putLong(friendListUpdatedAtKey, System.currentTimeMillis()).commit();
    }
    
    public String getFriends() {
        return this.getPreferences().getString(friendKey, null);
    }

    public long getFriendListUpdatedAt() {
        // Returns 0 when no list has been stored since the last clear.
        return this.getPreferences().getLong(friendListUpdatedAtKey, 0);
    }

    public String getDomain() {
        try {
            // getString throws ClassCastException if the key holds a value that is not a String;
            // the catch turns that into the default base URL.
            return this.getPreferences().getString(domainKey, ServerUrls.apiBaseUrl);
        } catch(Exception e) {
            Logger.getInstance().debug("API Domain is null.");
            return ServerUrls.apiBaseUrl;
        }
    }
    
    public boolean  setDomain(final String domain) {
        return this.getEditor().putString(domainKey, domain).commit();
    }

    /*******************
     * leaderboard
     ******************/
    public boolean setLeaderboardCache(final JSONObject result) {
        return getEditor().putString(leaderboardCacheKey, result.toString()).commit();
    }

    public String getLeaderboardCache() {
        return getPreferences().getString(leaderboardCacheKey, null);
    }

    public long getLeaderboardUpdatedAt() {
        return getPreferences().getLong(leaderboardUpdatedAtKey, 0);
    }

    public long getLeaderboardCacheUpdatedAt() {
        return getPreferences().getLong(leaderboardCacheUpdatedAtKey, 0);
    }

    public boolean setLeaderboardApiDomain(final String domain) {
        return getEditor().putString(leaderboardApiDomainKey, domain).commit();
    }

    public boolean clearLeaderboardApiDomain() {
        return getEditor().remove(leaderboardApiDomainKey).commit();
    }

    public String getLeaderboardApiDomain() {
        try {
            // Falls back to ServerUrls.gameApiV1Url when no domain is stored and also when reading
            // fails.
            return getPreferences().getString(leaderboardApiDomainKey, ServerUrls.gameApiV1Url);
        } catch(Exception e) {
            Logger.getInstance().debug("Game API Domain is null.");
            return ServerUrls.gameApiV1Url;
        }
    }

    /**
     * Ignores stored data; ApiUrls.getGameServerUrl uses this fixed value.
     */
    public String getDefaultDomain() {
        return ServerUrls.gameApiV2Url;
    }

    public String getDefaultLeaderboardDomain() {
        return ServerUrls.playgameApiUrl;
    }

    public boolean setLeaderboardMe(final JSONObject result) {
        return getEditor().putString(leaderboardMeKey, result.toString()).commit();
    }

    public String getLeaderboardMe() {
        return getPreferences().getString(leaderboardMeKey, null);
    }

    public boolean setLeaderboardCachingInterval(long interval) {
        return getEditor().putLong(leaderboardCachingIntervalKey, interval).commit();
    }

    public long getLeaderboardCachingInterval() {
        return getPreferences().getLong(leaderboardCachingIntervalKey, defaultCachingInterval);
    }

    public boolean setLeaderboardUpdateToken(final String updateToken) {
        return getEditor().putString(leaderboardUpdateTokenKey, updateToken).commit();
    }

    public String getLeaderboardUpdateToken() {
        return getPreferences().getString(leaderboardUpdateTokenKey, null);
    }

    public boolean clearLeaderboardUpdateToken() {
        return getEditor().remove(leaderboardUpdateTokenKey).commit();
    }
    
    //kakaoapi
    public String getAuthorizationCode() {
        return this.getPreferences().getString(authorizationCodeKey, null);
    }

    public boolean setAuthorizationCode(final String code) {
        // The code and the current device time are committed together, and clearAuthorizationCode
        // removes both.
        return this.getEditor().putString(authorizationCodeKey, code).putLong(authorizationCodeGotAtKey, System.currentTimeMillis()).commit();
    }

    public long getAuthorizationCodeGotAt() {
        return this.getPreferences().getLong(authorizationCodeGotAtKey, 0);
    }

    /**
     * The value is in milliseconds; getServerTimestamp adds it to device time and
     * getSecondsUntilScoreReset subtracts it from the parsed reset time.
     */
    public boolean setLeaderboardServerTimeDiff(final long ts){
    	return getEditor().putLong(leaderboardServerTimeDiffKey, ts).commit();
    }
    
    /**
     * Returns the seconds left until the stored next score reset time, or 0 if it is missing or malformed.
     */
	public double getSecondsUntilScoreReset(){
		String date = this.getPreferences().getString(leaderboardNextScoreResetTimeKey, null);
		double secondsLeft = 0.0f;
		
		SimpleDateFormat beforeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		
		if(date==null || date.length()==0){
			return secondsLeft;
		}
		
		// The stored text must contain exactly one plus sign: a value ending in +09:00 splits into
		// the date-time part and 09:00, while a value with no plus sign returns 0.
		String[] parts = date.split("\\+");
		
		if(parts.length!=2){
			return secondsLeft;
		}
		else{
			long diff = getLeaderboardServerTimeDiff();
			
			StringBuilder sb = new StringBuilder();
			sb.append("yyyy-MM-dd'T'HH:mm:ss");
			sb.append("+");
			sb.append(parts[1]);	//parts[1] is timezone
			
			// The offset text is copied into the pattern as literal characters, so it is matched;
			// the format's zone is set to that offset, so the time is read at it.
			SimpleDateFormat format = new SimpleDateFormat(sb.toString());
			format.setTimeZone(TimeZone.getTimeZone("GMT+" + parts[1]));
			
			try {
				long millis = format.parse(date).getTime();
				// The server's clock runs diff ms ahead of the device's, so the reset comes diff ms
				// earlier on the device's clock.
				long serverMillis = millis - diff;
				long deviceMillis = System.currentTimeMillis();
				
				// Dividing by a float keeps the fraction, so 90500 ms left gives 90.5; a reset
				// time already passed gives a negative result.
				secondsLeft = (serverMillis - deviceMillis)/(float)1000;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		return secondsLeft;
	}

    public boolean setLeaderboardNextScoreResetTime(final String nextTime) {
        return this.getEditor().putString(leaderboardNextScoreResetTimeKey, nextTime).commit();
    }

    public long getLeaderboardServerTimeDiff(){
        // Returns 0 when no offset is stored, and getServerTimestamp treats that as no adjustment.
        return this.getPreferences().getLong(leaderboardServerTimeDiffKey, 0);
    }


	/**
	 * The generic accessors share the file and editor with the named keys, so a caller key equal
	 * to one of the constants above overwrites it. The defaults returned are null, 0 and false.
	 */
	public String getString(String key) {
	    return this.getPreferences().getString(key, null);
	}
	
	public boolean putString(String key, String value) {
	    return this.getEditor().putString(key, value).commit();
	}
	
	public boolean putInt(String key, int value) {
	    return this.getEditor().putInt(key, value).commit();
	}
	
	public int getInt(String key) {
	    return this.getPreferences().getInt(key, 0);
	}
	
	public boolean putBoolean(String key, boolean value) {
	    return this.getEditor().putBoolean(key, value).commit();
	}
	
	public boolean getBoolean(String key) {
	    return this.getPreferences().getBoolean(key, false);
	}
	
	public boolean putLong(String key, long value) {
	    return this.getEditor().putLong(key, value).commit();
	}
	
	public long getLong(String key) {
	    return this.getPreferences().getLong(key, 0);
	}
	
    /**
     * Returns null when the content is empty or no user id can be read; otherwise it returns the
     * same result as encryptString with that id.
     */
    public String encryptWithUserId(String content) {
        String encrypted = null;
        String userId = null;

        try {
            // The user id comes from the "user_id" field of the stored leaderboard "me" JSON. If
            // that JSON is missing or fails to parse, the result is null.
            String me = SessionPreferences.getInstance().getLeaderboardMe();
            if (me == null) throw new JSONException("No leaderboard me.");
            // get returns any JSON type and toString turns it into text, so a numeric id 123
            // becomes "123"; a missing field throws JSONException, which is caught below.
            userId = new JSONObject(me).get(ApiKeys.userId).toString();
        } catch (JSONException e) {
            Logger.getInstance().error(e);
        }

        if (content != null && content.length() != 0 && userId != null && userId.length() != 0) {
            encrypted = encryptString(content, userId);
        }

        return encrypted;
    }

    /**
     * Passes the string and the id, each with its char length, to SimpleEncryption, then
     * Base64-encodes the bytes with NO_WRAP so the result has no line breaks.
     */
    public String encryptString(String content, String userId) {
        if (userId != null && userId.length() != 0 && content != null && content.length() != 0) {
            return Base64.encodeToString(SimpleEncryption.encryptKtString(content, content.length(), userId, userId.length()), Base64.NO_WRAP);
        } else {
            return null;
        }
    }

	/**
	 * Takes raw bytes with an explicit length; userId must not be null, because its length is read
	 * directly.
	 */
	public String encryptToBase64(byte[] content, int contentLen, String userId) {
	    return Base64.encodeToString(SimpleEncryption.encryptKtByte(content, contentLen, userId, userId.length()), Base64.NO_WRAP);
	}
	
	/**
	 * Stores the current device time in milliseconds; the commit result is not returned.
	 */
	public void updateLeaderboardTime() {
	   getEditor().putLong(leaderboardUpdatedAtKey, System.currentTimeMillis()).commit();
	}

	public void updateLeaderboardCacheTime() {
	    getEditor().putLong(leaderboardCacheUpdatedAtKey, System.currentTimeMillis()).commit();
	}
}
