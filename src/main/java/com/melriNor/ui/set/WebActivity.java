package com.melriNor.ui.set;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.manager.BaseActivity;

/**
 * 网页: shows the page of the "url" extra under a title bar with the "title" extra. An empty title
 * (the merchant links pass "") is replaced by the page's own title.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton mbt_back;
	private TextView tv_title;
	private WebView webView;
	private String url = "";
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page);
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		if (title == null) {
			title = "";
		}
		initView();
	}

	private void initView() {
		mbt_back = (ImageButton) findViewById(R.id.imagebutton_web_back);
		mbt_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.textview_web_title);
		tv_title.setText(title);
		webView = (WebView) findViewById(R.id.webview_web);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page, not in the browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				super.onReceivedTitle(view, pageTitle);
				if (title.equals("") && pageTitle != null) {
					tv_title.setText(pageTitle);
				}
			}
		});
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks back through the pages opened in the WebView.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imagebutton_web_back) {
			finish();
		}
	}
}
