package kr.co.dalraria.apps.everytown;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.json.JSONObject;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tnkfactory.ad.cocos2dx.TnkAdCocos2dxPlugin;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import com.nhn.android.lclient.AppStoreLicense;
import com.nhn.android.lclient.LoginListener;

import kr.co.dalraria.apps.camera.CameraActivity;
import kr.co.dalraria.apps.common.DeviceUtils;
import kr.co.dalraria.apps.feverNative;
import kr.co.dalraria.apps.gallery.GalleryActivity;
import kr.co.dalraria.apps.media.MediaScanHelper;
import kr.co.dalraria.apps.alarm.AlarmReceiver;
import kr.co.dalraria.apps.web.RequestTask;
import kr.co.dalraria.apps.billing.PurchaseReceiver;
import kr.co.dalraria.apps.purchase.GooglePurchaseManager;
import kr.co.dalraria.apps.purchase.NaverPurchaseManager;
import com.kakao.api.KakaoApiClient;
import com.kakao.api.ResponseHandler;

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
	private static Socket socket;
	/** The last image album_save put in the album. */
	private static File savedImage;
	/** The Kakao access token, as the Kakao client's session listener last heard it. */
	private static String kakaoAccessToken;
	/** The request code KakaoApiClient.login starts KakaoTalk's login with. */
	private static final int KAKAO_LOGIN_REQUEST = 17797;

	boolean mHighResolution;

	private BroadcastReceiver networkReceiver;

	// the Google Play public key the engine gave for the inventory check, and the receiver that re-checks with it
	private String billingKey;
	private PurchaseReceiver purchaseReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		activity = this;
		TnkAdCocos2dxPlugin.setCurrentActivity(this);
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
		mHighResolution = getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH;
		AlarmReceiver.handleCreate(this);
		KakaoManager.getClient(appContext).setSessionListener((accessToken, refreshToken) -> kakaoAccessToken = accessToken);
		layoutViews();
		unpackAssets();
		NaverPurchaseManager.getInstance().init(this);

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

		GooglePurchaseManager.getInstance().init(this, false);
		purchaseReceiver = new PurchaseReceiver(new PurchaseReceiver.UpdateListener() {
			@Override
			public void onPurchasesUpdated() {
				// bought or refunded outside the game: query the inventory again, once the engine has given the key
				if (billingKey != null) {
					GooglePurchaseManager.getInstance().startSetup(billingKey);
				}
			}
		});
		registerReceiver(purchaseReceiver, new IntentFilter(PurchaseReceiver.PURCHASES_UPDATED_ACTION));
	}

	@Override
	protected void onResume() {
		super.onResume();
		AlarmReceiver.handleResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		nativeBridge.setPausePulse();
	}

	@Override
	protected void onDestroy() {
		NaverPurchaseManager.getInstance().dispose();
		unregisterReceiver(networkReceiver);
		unregisterReceiver(purchaseReceiver);
		GooglePurchaseManager.getInstance().dispose();
		super.onDestroy();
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
			case 11:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(msg.getData().getString("url"))));
				break;
			case 12:
				webViewDialog = new WebViewDialog(this, msg.getData().getString("url"));
				webViewDialog.show();
				break;
			case 13:
				new AgreementDialog(this).show();
				break;
			case 14:
				new AlertDialog.Builder(this, R.style.myAlertDialogStyle).setIcon(R.drawable.icon).setTitle(R.string.app_name)
						.setMessage(msg.getData().getString("msg1")).setPositiveButton(android.R.string.ok, null).show();
				break;
			case 20:
			case 21:
			case 22:
				openApp(msg.getData().getString("msg1"), msg.getData().getString("msg2"));
				break;
			case 23:
				new SplashDialog(this, toInt(msg.getData().getString("msg1"), 0)).show();
				break;
			case 27: {
				// msg1 the path under the agreement server (setting game.server), msg2 the token, msg3 the mode
				// (1 PUT, 2 GET, 3 DELETE, 4 DELETE and Kakao unregister), msg4 the JSON body
				Bundle b = msg.getData();
				new RequestTask(this, nativeBridge, System.getProperty("game.server", "http://127.0.0.1/"), b.getString("msg1"),
						b.getString("msg2"), toInt(b.getString("msg3"), -1)).execute(b.getString("msg4"));
				break;
			}
			case 28:
				new PolicyAgreementDialog(this, msg.getData().getString("msg1"), msg.getData().getString("msg2")).show();
				break;
			case 15:
				LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(msg.getData().getString("msg1").split(",")));
				break;
			case 16: {
				Bundle b = msg.getData();
				ShareDialog.show(this, new ShareLinkContent.Builder().setQuote(b.getString("msg1"))
						.setContentUrl(Uri.parse(b.getString("msg2"))).build());
				break;
			}
			case 25:
				Adjust.addSessionCallbackParameter("user_id", msg.getData().getString("msg1"));
				break;
			case 26: {
				// msg1 is the purchase's event token, msg2 its price in won
				Bundle b = msg.getData();
				AdjustEvent event = new AdjustEvent(b.getString("msg1"));
				event.setRevenue(Double.parseDouble(b.getString("msg2")), "KRW");
				Adjust.trackEvent(event);
				break;
			}
			case 29:
				// the game's user id names the user to the ad SDK, whose offer wall (CPI) rewards go to that user
				TnkAdCocos2dxPlugin.setUserName(msg.getData().getString("msg1"));
				break;
			case 31:
				connectSocket(msg.getData().getString("msg1"));
				break;
			case 32:
				if (socket != null) {
					socket.emit(msg.getData().getString("msg1"), msg.getData().getString("msg2"));
				}
				break;
			case 3:
				MediaScanHelper.showProgress(this, getString(R.string.open_gallery_dialog));
				break;
			case 19:
				MediaScanHelper.showSaveProgress(this);
				break;
			case 4:
				MediaScanHelper.dismissProgress();
				break;
			default:
				break;
		}
	}

	private void onCallbackMessage(Message msg) {
		switch (msg.what) {
			case feverNative.HANDLER_CPICALL:
				TnkAdCocos2dxPlugin.showAdList();
				break;
			case feverNative.HANDLER_CAMERA:
				startActivityForResult(new Intent(this, CameraActivity.class), msg.what);
				break;
			case feverNative.HANDLER_GALLERY:
				startActivityForResult(new Intent(this, GalleryActivity.class), msg.what);
				break;
			case feverNative.HANDLER_SENDIMAGE: {
				String[] ss = (String[]) msg.obj;
				new FileUploadTask(ss[0], nativeBridge, getGlView(), ss[1]).execute();
				break;
			}
			case feverNative.HANDLER_BILL: {
				Bundle b = msg.getData();
				GooglePurchaseManager.getInstance().launchPurchase(b.getString("msg1"), b.getString("msg2"), b.getString("msg3"));
				break;
			}
			case feverNative.HANDLER_PURCHASE:
				GooglePurchaseManager.getInstance().consumeItem((String) msg.obj);
				break;
			case feverNative.HANDLER_CHECKINVENTORY:
				billingKey = (String) msg.obj;
				GooglePurchaseManager.getInstance().startSetup(billingKey);
				break;
			case feverNative.HANDLER_GETACCOUNT:
				nativeBridge.setAccount(GooglePurchaseManager.getInstance().getGoogleAccounts());
				break;
			case feverNative.HANDLER_BILLSUCCESS_BACKEND:
				GooglePurchaseManager.getInstance().consumeQuietly((String) msg.obj);
				break;
			case feverNative.HANDLER_NAVER_REQUESTPAYMENT: {
				String[] ss = (String[]) msg.obj;
				NaverPurchaseManager.getInstance().purchase(ss[0], ss[1]);
				break;
			}
			case feverNative.HANDLER_NAVER_CONSUMEPayment:
				NaverPurchaseManager.getInstance().consumeCurrentPurchase();
				break;
			case feverNative.HANDLER_NAVER_CHECKPENDING:
				NaverPurchaseManager.getInstance().checkPendingPayments();
				break;
			case feverNative.HANDLER_NAVER_CHECKDRM:
				checkNaverLicense();
				break;
			case feverNative.HANDLER_KAKAOSTORY_POST: {
				String[] ss = (String[]) msg.obj;
				postKakaoStory(ss[0], ss[1]);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * The Naver App Store licence check. Only 0 lets the game on; any other code is shown to the user, and the
	 * store's download page or its login is opened when the code asks for it.
	 */
	private void checkNaverLicense() {
		LoginListener listener = new LoginListener() {
			@Override
			public void onLicenseResult(int code) {
				if (code == AppStoreLicense.LICENSE_SUCCESS) {
					glView.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							feverNative.onSuccessNaverDRM();
						}
					});
					return;
				}
				Toast.makeText(everytown.this, AppStoreLicense.getMessage(everytown.this, code), Toast.LENGTH_LONG).show();
				if (code == AppStoreLicense.APPSTORE_INSTALL_REQUIRED_CODE) {
					AppStoreLicense.openAppStoreDownload(everytown.this);
				} else if (code == AppStoreLicense.LOGIN_REQUIRED_CODE) {
					AppStoreLicense.getInstance().requestLogin(everytown.this);
				}
			}
		};
		// 1: pending, the result comes to the listener; any other code is the result (the store could not be bound)
		int result = AppStoreLicense.getInstance().checkLicense(this, getString(R.string.naver_app_code), listener);
		if (result != 1) {
			listener.onLicenseResult(result);
		}
	}

	/**
	 * The camera's and the gallery's result goes to the engine as it is: RESULT_OK (the crop is in
	 * <extCache>/feverCrop.jpg), RESULT_CANCELED, or CameraActivity.RESULT_DONE when the camera failed.
	 * Every result also goes to the Naver purchase helper, which takes its own request code's.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GooglePurchaseManager.getInstance().onActivityResult(requestCode, resultCode, data);
		NaverPurchaseManager.getInstance().onActivityResult(requestCode, resultCode, data);
		if (requestCode == KAKAO_LOGIN_REQUEST) {
			KakaoManager.getClient(this).onActivityResult(requestCode, resultCode, data, this, kakaoHandler(KAKAO_LOGIN));
		}
		if (requestCode == feverNative.HANDLER_CAMERA || requestCode == feverNative.HANDLER_GALLERY) {
			glView.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					feverNative.SetCallbackResult(requestCode, resultCode);
				}
			});
		}
	}

	/**
	 * Opens the app a package names (its launch intent), else the store page or web page the url names.
	 */
	private void openApp(String packageName, String url) {
		Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
		startActivity(launch != null ? launch : new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	private static int toInt(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/**
	 * Back asks whether to quit; OK tells the engine (onExitGame) and ends the game.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		new AlertDialog.Builder(this, R.style.myAlertDialogStyle).setIcon(R.drawable.icon).setTitle(R.string.app_exit_title)
				.setMessage(R.string.app_exit_message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						feverNative.onExitGame();
						killProcesses();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
		return true;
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
	public static void focusGlView() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				glView.requestFocus();
			}
		});
	}

	/**
	 * Ends the game: the activity finishes and the process is killed.
	 */
	public void killProcesses() {
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Closes the web page (notice) dialog; SplashDialog calls it from its timer thread (dismiss posts itself).
	 */
	public static void clearNoticeDialog() {
		if (webViewDialog != null) {
			webViewDialog.dismiss();
		}
	}

	/**
	 * start_alarm: schedules the queued local alarms.
	 */
	public static void startAlarm() {
		AlarmReceiver.startAlarm(appContext);
	}

	/**
	 * add_alarm: queues a local alarm (time in ms; the queue is sorted by it when scheduled).
	 */
	public static void addAlarm(long time, String action, String text) {
		AlarmReceiver.addAlarm(time, action, text, appContext);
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
	public static void logoutKakao() {
		kakao(KakaoApiClient::logout, (ok, code, json) -> feverNative.feverKakaoLogoutResult(ok, code));
	}

	/**
	 * kakao_unregister: the app is taken off the Kakao account (the client drops its tokens).
	 */
	public static void unregisterKakao() {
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
	public static void requestKakaoFriendList(final long id) {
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
	public static String getKakaoAccessToken() {
		return KakaoManager.isLoggedIn(appContext) ? kakaoAccessToken : "";
	}

	/**
	 * Registers with the push service (off the main thread, as it waits for the answer) and hands the engine the
	 * registration token.
	 */
	public static void registerGcmToken() {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					feverNative.feverGCMRegisterd(GoogleCloudMessaging.getInstance(appContext)
							.register(appContext.getString(R.string.gcm_sender_id)));
				} catch (IOException e) {
					Log.e("everytown", "GCM registration failed", e);
				}
			}
		});
	}

	/**
	 * Connects to the game's realtime server at url, in place of any earlier connection. Its events go back to the
	 * engine as setSocketIOCallback(event name, the event's number or 0): connect, disconnect, connect_error and
	 * each event the server sends.
	 */
	private static void connectSocket(String url) {
		disconnectSocket();
		try {
			socket = IO.socket(url);
		} catch (URISyntaxException e) {
			Log.e("everytown", "bad socket url " + url, e);
			return;
		}
		for (final String type : new String[] {Socket.EVENT_CONNECT, Socket.EVENT_DISCONNECT, Socket.EVENT_CONNECT_ERROR}) {
			socket.on(type, new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					feverNative.setSocketIOCallback(type, socketCode(args, 0));
				}
			});
		}
		socket.onAnyIncoming(new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				feverNative.setSocketIOCallback((String) args[0], socketCode(args, 1));
			}
		});
		socket.connect();
	}

	private static int socketCode(Object[] args, int i) {
		return args.length > i && args[i] instanceof Number ? ((Number) args[i]).intValue() : 0;
	}

	public static void disconnectSocket() {
		if (socket != null) {
			socket.disconnect();
			socket = null;
		}
	}

	public static boolean isSocketConnected() {
		return socket != null && socket.connected();
	}

	/**
	 * album_save: copies the image into the album folder (Pictures/EveryTown) under a new name and has the folder
	 * scanned, so the gallery lists it.
	 */
	public static void insertImageIntoGallery(String path) {
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EveryTown");
		folder.mkdirs();
		File copy = new File(folder, System.currentTimeMillis() + "_" + new File(path).getName());
		try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(copy)) {
			DeviceUtils.copyStream(in, out);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		savedImage = copy;
		MediaScanHelper.scanFile(appContext, folder);
	}

	/**
	 * share_instagram: shares the image album_save saved last, by its address in the media store (once scanned),
	 * with Instagram when it is installed, else with the app the user picks.
	 */
	public static void shareSavedImage() {
		Cursor c = savedImage == null ? null : appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[] {savedImage.getPath()}, null);
		long id = -1;
		if (c != null) {
			id = c.moveToFirst() ? c.getLong(0) : -1;
			c.close();
		}
		if (id < 0) {
			return;
		}
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/*")
				.putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
		if (DeviceUtils.isAppInstalled(activity, "com.instagram.android")) {
			share.setPackage("com.instagram.android");
		}
		activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_image)));
	}
}
