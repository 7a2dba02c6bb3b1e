package kr.co.dalraria.apps.kakao;

import android.content.Context;
import android.content.pm.PackageManager;

import com.kakao.api.KakaoApiClient;

import kr.co.dalraria.apps.everytown.R;

/**
 * The game's Kakao session on com.kakao.api's client. The client is made once, with the client id and
 * secret of the app's settings (strings kakao_client_id and kakao_client_secret).
 */
public class KakaoManager {
	private static KakaoApiClient client;

	public static synchronized KakaoApiClient getClient(Context context) {
		if (client == null) {
			client = new KakaoApiClient(context, context.getString(R.string.kakao_client_id),
					context.getString(R.string.kakao_client_secret));
		}
		return client;
	}

	public static boolean isLoggedIn(Context context) {
		return getClient(context).hasToken();
	}

	public static void clearTokens(Context context) {
		getClient(context).setTokens(null, null);
	}

	/**
	 * The installed KakaoTalk's version code, 0 when it is not installed.
	 */
	public static int getKakaoTalkVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo("com.kakao.talk", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
