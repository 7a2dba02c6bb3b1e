/*
 * Full-screen dialog that loads a given URL into a WebView with JavaScript on and scroll bars
 * hidden; Back closes it.
 */
package kr.co.dalraria.apps.everytown;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewDialog extends Dialog {

	private everytown activity;
	private WebView webView;
	private String url;
	public WebViewDialog(everytown everyTown, String url) {
		super(everyTown, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.activity = everyTown;
		this.url = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.game_webview);
		
		// Stretching the window to match its parent makes the WebView fill the screen instead of
		// wrapping its content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
		// browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
	}

	  @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back always closes the dialog, even when the WebView has pages to go back to; super
	        // then still runs its default handling.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            WebViewDialog.this.dismiss();
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	  
}
