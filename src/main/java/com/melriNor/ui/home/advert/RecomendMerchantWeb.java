/*
 * Shows the web page named by the "url" intent extra in a WebView with JavaScript on and the cache
 * cleared, and the back button closes the activity. The installed WebViewClient keeps every
 * followed link in the same view. Myweb also does this, and it opens a progress dialog when a page
 * starts and closes it when the page finishes, through the pro field and its two helpers.
 */
package com.melriNor.ui.home.advert;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.melriNor.R;
import com.melriNor.manager.BaseActivity;

public class RecomendMerchantWeb extends BaseActivity implements
		View.OnClickListener {
	private ImageButton mbt_back;
	private WebView webView;
	String url1 = "";
	private ProgressDialog pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recomendmerchantweb);
		url1 = this.getIntent().getStringExtra("url");
		initView();
	}

	private void initView() {
		mbt_back = (ImageButton) findViewById(R.id.recomendlist_mbt_back);
		mbt_back.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.Web);
		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.loadUrl(url1);
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});



	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recomendlist_mbt_back:
			finish();
			break;
		}
	}
	
	private void getProgresDialog() {
		pro = new ProgressDialog(this);
		pro.setCancelable(true);
		pro.setMessage("....");
		pro.show();
	}
	private void dismissProgressDialog() {
		// pro is set to null after dismissing, so a repeated call does nothing.
		if (pro != null) {
			pro.dismiss();
			pro = null;
		}
	}
	class Myweb extends WebViewClient {
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissProgressDialog();
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			getProgresDialog();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
