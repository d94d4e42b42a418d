/*
 * Shows a web page in a WebView, loading the address passed as the "forward_url" extra; nothing
 * loads when the extra is missing. JavaScript is on, a progress bar follows page loading, and the
 * back key walks back through the WebView history before it closes the screen.
 */
package com.gardavel.phone;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardavel.phone.base.BaseActivity;

/**
 * 博客/论坛页面，用WebView打开"forward_url"传入的地址
 */
public class BlogActivity extends BaseActivity {

	WebView webview;
	ProgressBar pgb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_blog);
		initTitleBar();

		pgb = (ProgressBar) findViewById(R.id.pgb);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// Links open in this view instead of an outside browser.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url here and returning true keeps each page in this WebView's
				// history, which onKeyDown steps back through.
				view.loadUrl(url);
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar shows while progress is below 100 and hides at 100, e.g. 40 shows it and
				// 100 removes it.
				pgb.setProgress(newProgress);
				pgb.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});

		String url = getIntent().getStringExtra("forward_url");
		if (url != null) {
			webview.loadUrl(url);
		}
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.title_tv)).setText("我的博客");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the pages opened here before it closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webview.destroy();
	}
}
