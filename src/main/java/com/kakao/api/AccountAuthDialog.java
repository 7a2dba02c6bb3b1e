/*
 * Runs an account sign-in page in a full-screen WebView dialog and turns special URLs from that
 * page into native actions. The URL is built by setBaseUrl followed by addParam calls. It must be
 * complete before the dialog is shown, because onCreate loads it once. AuthWebViewClient handles
 * URLs whose host is navigate, appauth or canOpenURL: the first sets the title, the second stores
 * the returned tokens, reports them to resultHandler and closes the dialog, and the third tells a
 * page script whether a package is installed. A progress spinner tracks page loading, and the back
 * key walks web history before reporting a cancel.
 */
package com.kakao.api;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.kakao.api.util.StringUtils;

class AccountAuthDialog extends Dialog {
	private static final String HOST_NAVIGATE = "navigate";
	private static final String HOST_APPAUTH = "appauth";
	private static final String HOST_CAN_OPEN_URL = "canOpenURL";

	private ProgressDialog progressDialog;
	/**
	 * Gets MSG_SUCCESS with the token response from appauth, or MSG_ERROR with a cancel error from
	 * the back key. It may be null, in which case nothing is reported.
	 */
	private ResponseHandler resultHandler;
	private String title;
	private String url;

	private WebView webView;

	/**
	 * This theme has no title bar, and title stays null, so onCreate skips the title setup.
	 */
	public AccountAuthDialog(Context context, ResponseHandler resultHandler) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		this.resultHandler = resultHandler;
	}

	/**
	 * This theme has a title bar, which onCreate fills with title over a background image.
	 */
	public AccountAuthDialog(Context context, ResponseHandler resultHandler, String title) {
		super(context, android.R.style.Theme_Black);
		this.resultHandler = resultHandler;
		this.title = title;
	}	
	
	private class AuthWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideProgress();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap bitmap) {
			super.onPageStarted(view, url, bitmap);
			showProgress();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// On a load error the spinner is removed and the page replaced by a blank one.
			// Clearing history keeps the back key from returning to the failed page.
			hideProgress();
			view.loadUrl("about:blank");
			view.clearHistory();
		}

		/**
		 * URL로부터 generate된 응답을 처리하는 콜백 함수
		 * @param view 현재 웹 페이지를 보여주고 있는 WebView 
		 * @param url 응답을 받은 URL
		 * @return 응답 처리 성공 여부
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A malformed URL leaves parsedUrl null, so it skips every command branch and is
			// treated as an ordinary link.
			URI parsedUrl = null; 
			try {
				parsedUrl = new URI(url);
			} catch (URISyntaxException e) {
			}
			
			if (parsedUrl != null && parsedUrl.getHost() != null) {
				List<NameValuePair> params = URLEncodedUtils.parse(parsedUrl, "UTF-8");
				
				if (parsedUrl.getHost().equals(HOST_NAVIGATE)) {
					String name = null;
					String value = null;
					// If title appears more than once, the last value wins. Without it, the
					// current title is simply set again.
					for (NameValuePair param : params) {
						name = param.getName();
						value = param.getValue();
						if ("title".equals(name)) {
							title = value;
						}
					}
					setTitle(title);
					return true;
				}
				else if (parsedUrl.getHost().equals(HOST_APPAUTH)) {
					String name;
					String value;
					String accessToken = null;
					String refreshToken = null;
					// Every parameter is copied into response, so the handler receives every field
					// the page sent, tokens included.
					JSONObject response = new JSONObject();
					for (NameValuePair param : params) {
						try {
							name = param.getName();
							value = param.getValue();
							response.put(name, value);
							
							if ("access_token".equals(name)) {
								accessToken = value;
							}
							else if ("refresh_token".equals(name)) {
								refreshToken = value;
							}
						} 
						catch (JSONException e) {
							Logger.getInstance().warn(e.getMessage());
						}
					}
					
					// only the keys are logged, the values carry tokens
					Logger.getInstance().debug("response(web): " + response.names());
					// The access token is stored even when absent, as null. An empty refresh token
					// leaves the stored one unchanged. Listeners are notified only after both
					// steps.
					TokenManager.getInstance().setAccessToken(accessToken);
					if (!StringUtils.isEmpty(refreshToken)) {
						TokenManager.getInstance().setRefreshToken(refreshToken);
					}
					TokenManager.getInstance().notifyTokenListener();
					
					if (resultHandler != null) {
						resultHandler.sendMessage(Message.obtain(resultHandler, ApiRequest.MSG_SUCCESS, HttpURLConnection.HTTP_OK, 0, response));
					}
					
					dismiss();
					
					return true;
				}
				else if (parsedUrl.getHost().equals(HOST_CAN_OPEN_URL)) {
					String name;
					String value;
					String id = null;
					String callback = null;
					for (NameValuePair param : params) {
						name = param.getName();
						value = param.getValue();
						
						if ("id".equals(name)) {
							id = value;
						}
						else if ("callback".equals(name)) {
							callback = value;
						}
					}

					boolean canOpenURL = false;
					if (!StringUtils.isEmpty(id)) {
						canOpenURL = isPackageInstalled(id);
					}
					
					// the callback is run as script, so only a function name (dotted identifiers) is taken
					if (!StringUtils.isEmpty(callback) && callback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
						// The page function is called with 1 if the package is installed, else 0.
						// For example, callback=app.cb with an installed id runs
						// javascript:app.cb(1). If the callback is empty or fails the pattern, the
						// URL falls through to the code below.
						webView.loadUrl(String.format("javascript:%s(%s)", callback, (canOpenURL) ? "1" : "0"));
						return true;
					}
				}
			}

			// Store links are handed to an external activity instead of the WebView. All other
			// URLs get the default WebViewClient handling.
			if (url.startsWith("market://")) {
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
	}
	
	private class WebChromeHandler extends WebChromeClient {
		/**
		 * SDK 7 이하 버젼에서 사용
		 */
		@Override
		@Deprecated
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {			
			Logger.getInstance().debug("KakaoAccountWebView", message + " -- " + "(" + lineNumber + "/" + sourceID + ")");
		}
		
		/**
		 * SDK 8 부터 사용 가능
		 */
		@Override
		@TargetApi(Build.VERSION_CODES.FROYO)
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			Logger.getInstance().debug("KakaoAccountWebView", consoleMessage.message() + " -- " + "(" + consoleMessage.lineNumber() + "/" + consoleMessage.sourceId() + ")");
			
			return true;
		}
		
		/**
		 * javascript alert() 호출시 fire
		 * @param view webview
		 * @param url 현재 웹 페이지 로딩 중인 url
		 * @param message javascript alert string
		 * @final result
		 * @return 처리 성공 여부
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// The alert cannot be cancelled, so the page script waits until OK calls
			// result.confirm().
			new AlertDialog.Builder(getContext()).setMessage(message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					}).setCancelable(false).create().show();
			return true;
		}
		
		/**
		 * javascript confirm() 호출시 fire된다.
		 * @param view webview
		 * @param url 현재 웹 페이지 로딩 중인 url
		 * @param message javascript confirm string
		 * @final result
		 * @return 처리 성공 여부
		 */		
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			String mMessage = null;
			String mPositive = null;
			String mNegative = null;
			try {
				// The confirm text may be a JSON object with message, positive and negative
				// fields. Plain text fails to parse and is shown as is, with the platform OK and
				// Cancel labels.
				JSONObject json = new JSONObject(message);
				mMessage = json.optString("message");
				mPositive = json.optString("positive");
				mNegative = json.optString("negative");
			} catch (JSONException e) {
				Logger.getInstance().error("JSONException: " + e.getMessage());
			} finally {
				// Each field falls back on its own. For example, {"message":"Quit?"} shows Quit?
				// with the default button labels.
				String msg = StringUtils.isEmpty(mMessage) ? message : mMessage;
				String positive = StringUtils.isEmpty(mPositive) ? getContext().getString(android.R.string.ok) : mPositive;
				String negative = StringUtils.isEmpty(mNegative) ? getContext().getString(android.R.string.cancel) : mNegative;
				
				new AlertDialog.Builder(getContext()).setMessage(msg)
						.setPositiveButton(positive, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setNegativeButton(negative, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						}).setCancelable(false).create().show();
			}
			return true;
		}
	}
	
	private void showProgress() {
		hideProgress();
		
		progressDialog = ProgressDialog.show(getContext(), null, "Loading...");
	}

	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}	
	}
	
	private boolean isPackageInstalled(String packageName) {
		List<ApplicationInfo> appList = getContext().getPackageManager().getInstalledApplications(0); 
		for (ApplicationInfo appInfo : appList) { 
			if (appInfo.packageName.equals(packageName)) {
				return true;	
			}
		}
		
		return false;
	}
	
	public AccountAuthDialog setBaseUrl(String baseUrl) {
		// Starts a new URL ending in ? and discards any earlier parameters. Call it before
		// addParam, which appends to this value.
		this.url = baseUrl + "?"; 
		return this;
	}
	
	public AccountAuthDialog addParam(String key, String value) {
		// Appends key=value& without encoding. For example, base /auth with a=1 gives /auth?a=1&.
		this.url += (key + "=" + value + "&");
		return this;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only a titled dialog styles its title bar. The image is read from the classpath root,
		// and any failure is logged while finally still sets the title.
		if (title != null && !StringUtils.isEmpty(title)) {
			try {
				// set title bar background
		        View titleView = (View) getWindow().findViewById(android.R.id.title).getParent();
		        InputStream is = this.getClass().getResourceAsStream("/bg_tab_indicator.png");
		        Drawable drawable = Drawable.createFromStream(is, title);
		        if (is != null) is.close();
		        titleView.setBackgroundDrawable(drawable);
		    } catch (Exception e) {
		    	Logger.getInstance().error(e);
		    }
    		finally {
				setTitle(title);
			}
		}

		webView = new WebView(getContext());
		webView.setWebViewClient(new AuthWebViewClient());
		webView.setWebChromeClient(new WebChromeHandler());
		// JavaScript is required for the alert, confirm and callback handling above. Saving
		// passwords and form data is switched off in the WebView.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);
		webView.loadUrl(url);
		webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
		
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through web history. Only on the first page is resultHandler sent a
        // cancel error (arg1 200, arg2 -500), and the key still goes on to the default Dialog
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (webView.canGoBack()) {
    			webView.goBack();
    			return true;
    		} else {
		    	if (resultHandler != null) {
		    		resultHandler.sendMessage(Message.obtain(resultHandler, ApiRequest.MSG_ERROR, HttpURLConnection.HTTP_OK, -500, ApiErrors.cancelError()));
		    	}
    		}
        } 
        
        return super.onKeyDown(keyCode, event);
    }
}
