/*
 * Hosts a web page given by the page and title intent extras, with JavaScript on and caching off.
 * Link loads are intercepted. A session request URL makes the activity call the page's init
 * function with the merchant id, session id and device id, but only when both that URL and the
 * shown page share scheme, host and port with the start page. A share URL opens ShareActivity, and
 * other URLs load normally. Downloads go to an outside viewer. Back either closes the activity on
 * the start page or steps back in history.
 */
package com.syralor.moneybox.activity.merchant;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.syralor.moneybox.R;
import com.syralor.moneybox.activity.share.ShareActivity;
import com.syralor.moneybox.base.AppConfig;
import com.syralor.moneybox.base.BaseActivity;
import com.syralor.moneybox.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class H5Activity extends BaseActivity {
	private WebView webView;
	private ProgressBar progressBar;
	private LinearLayout backLayout;
	/**
	 * Holds the page extra. isStartPageOrigin compares against it, and the back key closes the
	 * activity when the current URL begins with it.
	 */
	private String startPage ="";
	/**
	 * Set on each finished page load, so the back key test uses the last completed page.
	 */
	private String currentUrl ="";
	private JSONObject sessionParams;
	private void initWebView() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setMax(100);
		webView = (WebView) findViewById(R.id.webView);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("GBK");
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存，总是从网络上取数据。
        // The page sees the system user agent string with this prefix in front.
        webSettings.setUserAgentString("txjg_" + webSettings.getUserAgentString());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				return super.shouldOverrideKeyEvent(view, event);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				currentUrl = url;
				progressBar.setVisibility(View.GONE);
				// Pages whose title contains a fixed host text keep the title set from the intent
				// extra.
				if (!view.getTitle().contains("pay-portal.example")) {
					setTitleText(view.getTitle());
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Logger.log("onReceivedError", "errorCode=" + errorCode);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.contains("app_get_session.action")){
					if (isStartPageOrigin(url) && isStartPageOrigin(view.getUrl())) {
						// Returning true below stops the WebView from loading the session URL
						// itself. The session fields reach the page as a JavaScript call instead.
						webView.loadUrl("javascript:init("+sessionParams.toString()+")");
					}
				}else if(url.contains("app_share.action")){
					startActivity(new Intent(H5Activity.this,ShareActivity.class));
				}else{
					return super.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}
		});
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					// The start page, or any URL beginning with it, closes the activity instead of
					// going back in history.
					if (currentUrl.startsWith(startPage)) {
						finish();
					} else if (webView.canGoBack()) {
						webView.goBack();
					} else {
						// Returning false leaves the key to the activity's normal back handling.
						return false;
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Returns true only when scheme and host match ignoring case and the ports are equal. A null
	 * URL, a null start page, or a start page without a scheme or host gives false. Uri.getPort
	 * returns -1 when no port is written, so a URL naming its default port explicitly does not
	 * match one that omits it.
	 */
	private boolean isStartPageOrigin(String url) {
		if (url == null || startPage == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri start = Uri.parse(startPage);
		return start.getScheme() != null && start.getScheme().equalsIgnoreCase(target.getScheme())
				&& start.getHost() != null && start.getHost().equalsIgnoreCase(target.getHost())
				&& start.getPort() == target.getPort();
	}

	@Override
	protected void onViewClick(View v) {
		if (v.equals(backLayout)) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.h5_layout);
		setTitleText(getIntent().getStringExtra("title"));
		startPage=  getIntent().getStringExtra("page");
		sessionParams = new JSONObject();
		// On a JSONException, the fields put before it are kept and the page still loads.
		try {
			sessionParams.put("mch_id",AppConfig.currentAccount.getMch_id());
			sessionParams.put("session_id",AppConfig.currentAccount.getSession_id());
			sessionParams.put("device_id",AppConfig.deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initWebView();
		// Must follow initWebView, so that the clients and settings are in place before the first
		// load.
		webView.loadUrl(startPage);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// Destroying the WebView releases its resources once the activity is gone.
			webView.destroy();
		}
	}
}
