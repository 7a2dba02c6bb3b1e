/*
 * Shows a full-screen dialog whose WebView loads a settings page and reports the page's lifecycle
 * to a ResponseHandler using ApiRequest's message codes. The URL is built once in the constructor
 * from the device language and three URL-encoded values from TokenManager. A page start shows a
 * progress dialog and sends MSG_START, and a page finish hides it. A load error hides it, sends
 * MSG_ERROR and dismisses the dialog. The back key walks the WebView history first; with none
 * left, the dialog reports a close and dismisses itself.
 */
package com.kakao.api;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;

/**
 * 클라이언트 설정 페이지를 보일 WebView를 가지는 Dialog
 */
class AuthDialog extends Dialog {
    private static String SETTINGS_URL = "https://auth.kakao.com/apps/client_setting.html";
    
    private ResponseHandler responseHandler = null;
    
    private ProgressDialog progressDialog;
    private WebView webView;
    private String url;
    
    public AuthDialog(Context context, ResponseHandler responseHandler) {
    	super(context, android.R.style.Theme_Black);
        this.responseHandler = responseHandler;
        
        Locale locale = context.getResources().getConfiguration().locale;
        
        // E.g. a Korean locale gives lang=ko; Uri.encode escapes reserved characters so a value
        // containing '&' or '=' cannot split into extra query parameters.
        url = String.format("%s?lang=%s&os=android&access_token=%s&client_id=%s&client_secret=%s",
        		SETTINGS_URL,
        		locale.getLanguage(),
        		Uri.encode(TokenManager.getInstance().getAccessToken()),
        		Uri.encode(TokenManager.getInstance().getClientId()),
        		Uri.encode(TokenManager.getInstance().getClientSecret()));
    }
    
    /**
     * Hiding first means repeated page starts, such as redirects, replace the progress dialog
     * rather than stacking new ones.
     */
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
    
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
            // Any exception here, e.g. when the window has no title view, is only logged, and the
            // finally block still sets the title.
            ViewParent titleBar = getWindow().findViewById(android.R.id.title).getParent();
        	InputStream is = getClass().getResourceAsStream("/bg_tab_indicator.png");
            Drawable drawable = Drawable.createFromStream(is, "KAKAO");
            if (is != null) is.close();
            ((View)titleBar).setBackgroundDrawable(drawable);
        } catch (Exception e) {
            Logger.getInstance().error(e);
        } finally {
        	setTitle("KAKAO");
        }

        webView = new WebView(getContext());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                
                hideProgress();
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                showProgress();
                
                // This fires on every page start, including redirects, so onStart can run more
                // than once per dialog.
                responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_START));
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                
                hideProgress();
                
                // 네트워크 연결 오류.
                responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, 
                		errorCode, -500, ApiErrors.createInternalError(description)));
                // The error message carries the WebView error code as arg1, -500 as arg2 and the
                // description as the message; the dialog then closes.
                AuthDialog.this.dismiss();
            };
        });
        
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        
        this.addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
                ViewGroup.LayoutParams.FILL_PARENT));
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Defaults to true, so a back press that only navigates the WebView history is consumed
    	// and the dialog stays open.
    	boolean ret = true;
    	
    	if (keyCode == KeyEvent.KEYCODE_BACK) { // back button
    		if (webView.canGoBack()) {
    			webView.goBack();
    		} else {
                // closed by user
				responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_SUCCESS, HttpURLConnection.HTTP_OK, 0, 
						ApiErrors.closedByUserError()));
    			// With no history left, the handler has just received MSG_SUCCESS with HTTP 200,
    			// body status 0 and the closed-by-user object (status 9), and only then is the
    			// dialog dismissed.
    			AuthDialog.this.dismiss();
    			ret = super.onKeyDown(keyCode, event);
    		}
    	} else {
    		ret = super.onKeyDown(keyCode, event);
    	}
    	
		return ret;
    }
}
