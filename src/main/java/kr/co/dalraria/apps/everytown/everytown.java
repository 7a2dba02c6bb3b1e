package kr.co.dalraria.apps.everytown;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.json.JSONObject;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import com.kakao.api.KakaoApiClient;
import com.kakao.api.ResponseHandler;

import kr.co.dalraria.apps.common.DeviceUtils;
import kr.co.dalraria.apps.feverNative;
import kr.co.dalraria.apps.kakao.KakaoManager;

/**
 * The game's activity. It hosts the game view and the input overlay, and hands out what feverNative and the
 * other classes reach through its statics. Two handlers run on the main looper: the main handler (getMainHandler)
 * and feverNative's callback handler; their "what" codes overlap, so they must stay two handlers.
 */
public class everytown extends Activity {

	private static Context appContext;
	private static Activity activity;
	private static Handler mainHandler;
	private static feverNative nativeBridge;
	private static Cocos2dxGLSurfaceView glView;
	private static InputOverlay inputOverlay;
	private static Cocos2dxEditText editText;
	static Dialog webViewDialog;
	/** The Kakao access token, as the Kakao client's session listener last heard it. */
	private static String kakaoAccessToken;
	/** The request code KakaoApiClient.login starts KakaoTalk's login with. */
	private static final int KAKAO_LOGIN_REQUEST = 17797;

	boolean mHighResolution;

	private BroadcastReceiver networkReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		activity = this;
		mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				onMainMessage(msg);
				return true;
			}
		});
		nativeBridge = new feverNative(new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				onCallbackMessage(msg);
				return true;
			}
		}));
		DeviceUtils.savePackageName(this);
		KakaoManager.getClient(appContext).setSessionListener((accessToken, refreshToken) -> kakaoAccessToken = accessToken);
		layoutViews();
		unpackAssets();

		networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
					feverNative.nativeUnlockScreen();
				} else {
					feverNative.changeNetworkState(DeviceUtils.getNetworkType(everytown.this), getAddresses());
				}
			}
		};
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(networkReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		nativeBridge.setPausePulse();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == KAKAO_LOGIN_REQUEST) {
			KakaoManager.getClient(this).onActivityResult(requestCode, resultCode, data, this, kakaoHandler(KAKAO_LOGIN));
		}
	}

	private void onMainMessage(Message msg) {
		switch (msg.what) {
			case 1:
				KakaoManager.getClient(this).login(this, kakaoHandler(KAKAO_LOGIN));
				break;
			case 7: {
				Bundle b = msg.getData();
				String text = b.getString("text");
				inputOverlay.setInputHint(b.getString("placeholder"));
				inputOverlay.setInputText(text);
				inputOverlay.setCounter(text.length(), msg.arg1);
				inputOverlay.setContainerVisible(true);
				editText.requestFocus();
				getInputMethodManager().showSoftInput(editText, 0);
				break;
			}
			case 9:
				inputOverlay.setContainerVisible(false);
				getInputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
				break;
			default:
				break;
		}
	}

	private void onCallbackMessage(Message msg) {
		switch (msg.what) {
			case feverNative.HANDLER_KAKAOSTORY_POST: {
				String[] ss = (String[]) msg.obj;
				postKakaoStory(ss[0], ss[1]);
				break;
			}
			default:
				break;
		}
	}

	private InputMethodManager getInputMethodManager() {
		return (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * The game view fills the screen; the input overlay (text field, counter, send button, progress) lies on top
	 * of it, hidden until the engine opens the keyboard.
	 */
	private void layoutViews() {
		FrameLayout root = new FrameLayout(this);
		glView = new Cocos2dxGLSurfaceView(this);
		root.addView(glView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout container = new LinearLayout(this);
		container.setBackgroundColor(Color.LTGRAY);
		editText = new Cocos2dxEditText(this);
		editText.setTextColor(Color.BLACK);
		TextView counterView = new TextView(this);
		counterView.setTextColor(Color.BLACK);
		Button sendButton = new Button(this);
		sendButton.setText(R.string.input_send);
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setVisibility(View.INVISIBLE);
		container.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		container.addView(counterView);
		container.addView(sendButton);
		container.addView(progressBar);
		container.setVisibility(View.GONE);
		root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		inputOverlay = new InputOverlay(this);
		inputOverlay.init(editText, container, counterView, sendButton, progressBar);
	}

	/**
	 * Copies the packed assets to <dataDir>/assets, where the downloads also go (assets/cache for thumbnails and
	 * notices), and tells the engine (1: done).
	 */
	private void unpackAssets() {
		String filesPath = getFilesDir().getPath();
		File assetsDir = new File(filesPath.substring(0, filesPath.length() - 5) + "assets");
		new File(assetsDir, "cache").mkdirs();
		DeviceUtils.copyAllAssets(this, assetsDir.getPath());
		nativeBridge.setUnZipStatus(1);
	}

	/**
	 * The device's addresses, comma separated, loopback left out.
	 */
	private static String getAddresses() {
		StringBuilder sb = new StringBuilder();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress()) {
						sb.append(sb.length() > 0 ? "," : "").append(address.getHostAddress());
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static Handler getMainHandler() {
		return mainHandler;
	}

	public static feverNative getNativeBridge() {
		return nativeBridge;
	}

	public static Cocos2dxGLSurfaceView getGlView() {
		return glView;
	}

	/**
	 * True when the app runs under another package name than the one it was built with (a repackaged app).
	 */
	public static boolean checkCrackedApp() {
		return !appContext.getPackageName().equals(everytown.class.getPackage().getName());
	}

	/**
	 * Whether the web page dialog is showing.
	 */
	public static boolean isDialogShowing() {
		return webViewDialog != null && webViewDialog.isShowing();
	}

	public static void closeImeKeyboard() {
		mainHandler.sendEmptyMessage(9);
	}

	/**
	 * The game view takes the focus back from the text field.
	 */
	public static void releaseGlState() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				glView.requestFocus();
			}
		});
	}

	public void killProcesses() {
	}

	public static void clearNoticeDialog() {
	}

	public static void cancelAlarm() {
	}

	public static void scheduleAlarm(long time, String action, String text) {
	}

	/**
	 * Where the Kakao client's answer goes: success, the Kakao status code and the answer.
	 */
	private interface KakaoResult {
		void on(boolean ok, int code, JSONObject json);
	}

	private static final KakaoResult KAKAO_LOGIN = (ok, code, json) -> feverNative.feverKakaoRegisterResult(ok, code);
	private static final KakaoResult KAKAO_MESSAGE = (ok, code, json) -> feverNative.feverKakaoSendMessageResult(ok, code);
	private static final KakaoResult KAKAO_INVITE = (ok, code, json) -> feverNative.feverKakaoSendInviteMessageResult(ok, code);

	/**
	 * A handler, on the looper of the thread that makes it, giving the Kakao client's answer to result.
	 */
	private static ResponseHandler kakaoHandler(final KakaoResult result) {
		return new ResponseHandler(appContext) {
			@Override
			protected void onSuccess(int httpStatus, int kakaoStatus, JSONObject json) {
				result.on(true, kakaoStatus, json);
			}

			@Override
			protected void onError(int httpStatus, int kakaoStatus, JSONObject json) {
				result.on(false, kakaoStatus, json);
			}
		};
	}

	/**
	 * Runs a call of the Kakao client made at start on the main looper (the engine and RequestTask call from
	 * other threads, which have none for the client's handlers); its answer goes to result.
	 */
	private static void kakao(final BiConsumer<KakaoApiClient, ResponseHandler> call, final KakaoResult result) {
		mainHandler.post(() -> call.accept(KakaoManager.getClient(appContext), kakaoHandler(result)));
	}

	/**
	 * kakao_logout: the Kakao account logs out (the client drops its tokens).
	 */
	public static void requestKakaoFriends() {
		kakao(KakaoApiClient::logout, (ok, code, json) -> feverNative.feverKakaoLogoutResult(ok, code));
	}

	/**
	 * kakao_unregister: the app is taken off the Kakao account (the client drops its tokens).
	 */
	public static void requestKakaoMessage() {
		kakao(KakaoApiClient::unregister, (ok, code, json) -> feverNative.feverKakaoUnRegisterResult(ok, code));
	}

	/**
	 * kakao_localinfo: the Kakao profile of the user logged in.
	 */
	public static void requestKakaoProfile() {
		kakao(KakaoApiClient::requestMe, (ok, code, json) -> feverNative.feverKakaoLocalInfoResult(ok, code, String.valueOf(json)));
	}

	/**
	 * kakao_friendlist: the Kakao friends (with and without the app); the engine's number comes back with them.
	 */
	public static void requestKakaoWithId(final long id) {
		kakao(KakaoApiClient::requestFriends, (ok, code, json) -> feverNative.feverKakaoFriendsResult(ok, code, String.valueOf(json), id));
	}

	public static void sendKakaoMessage(String receiverId, String templateId) {
		sendKakaoLink(receiverId, templateId, null, null, KAKAO_MESSAGE);
	}

	public static void sendKakaoInvite(String receiverId, String templateId) {
		sendKakaoLink(receiverId, templateId, null, null, KAKAO_INVITE);
	}

	public static void sendKakaoLinkMessage(String receiverId, String templateId, String executeUrl, String imagePath) {
		sendKakaoLink(receiverId, templateId, executeUrl, imagePath, KAKAO_MESSAGE);
	}

	public static void sendKakaoExtendedMessage(String receiverId, String templateId, String executeUrl, String imagePath) {
		sendKakaoLink(receiverId, templateId, executeUrl, imagePath, KAKAO_INVITE);
	}

	/**
	 * A Kakao link message of the template to the friend; the execute URL and the picture in the image file go
	 * with it when given.
	 */
	private static void sendKakaoLink(final String receiverId, final String templateId, String executeUrl, String imagePath,
			KakaoResult result) {
		final Map<String, Object> params = new HashMap<>();
		params.put("executeurl", executeUrl);
		params.put("image", imagePath == null ? null : BitmapFactory.decodeFile(imagePath));
		kakao((client, handler) -> client.sendLinkMessage(appContext, handler, receiverId, templateId, params), result);
	}

	/**
	 * The Kakao story post (callback 100): the image file goes to the story upload host, then the post with the
	 * text and the uploaded picture; the engine hears SetCallbackResult(100, 1) when posted, 0 when not.
	 */
	private static void postKakaoStory(final String imagePath, final String text) {
		final KakaoResult posted = (ok, code, json) -> feverNative.SetCallbackResult(feverNative.HANDLER_KAKAOSTORY_POST, ok ? 1 : 0);
		kakao((client, handler) -> client.uploadFileToStory(handler, new File(imagePath)), (ok, code, json) -> {
			if (ok) {
				kakao((client, handler) -> client.postStoryWithMetainfo(handler, text, json.optString("media_path"), false, null), posted);
			} else {
				posted.on(false, code, json);
			}
		});
	}

	/**
	 * kakao_gettoken: the Kakao access token of the user logged in, "" when none.
	 */
	public static String getKakaoUserId() {
		return KakaoManager.isLoggedIn(appContext) ? kakaoAccessToken : "";
	}

	public static void registerGcmToken() {
	}

	public static void disconnectSocket() {
	}

	public static boolean isSocketConnected() {
		return false;
	}

	public static void insertImageIntoGallery(String path) {
	}

	public static void shareSavedImage() {
	}
}
