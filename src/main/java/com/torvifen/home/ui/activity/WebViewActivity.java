/*
 * Shows a web page in a JavaScript-enabled WebView beneath a back button. When the intent sets
 * has_url, the given url is loaded straight away under a fixed title. Otherwise a RequestThread
 * posts the caller's aid, reads data.url from the JSON reply and hands the load back to the
 * WebView's thread. Links clicked inside the page open in the same WebView.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WebViewActivity extends Activity implements View.OnClickListener {

	private TextView titleTxt;
	private String url;
	private WebView webView;
	private MainReturn returnResult;
	private RequestThread requestThread;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.webview_layout);

		titleTxt = (TextView) findViewById(R.id.title_txt);
		View button = this.findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		button.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	void init() {
		// The extras bundle must be present; a missing has_url flag reads as false, which takes
		// the server path.
		boolean has_url = getIntent().getExtras().getBoolean("has_url", false);

		if (has_url) {
			titleTxt.setText("积分商城");
			url = getIntent().getExtras().getString("url");
			webView.loadUrl(url);
		} else {
			// returnResult must be present on this path, because the worker calls getAid on it.
			returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
			requestThread = new RequestThread();
			new Thread(requestThread).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			this.finish();
			// Closes with a slide-right transition.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		default:
			break;
		}
	}

	class RequestThread implements Runnable {

		@Override
		public void run() {
			try {
				String api = "http://203.0.113.10/5/index.php?mod=jifen&code=rule";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				String temp = Netlibrary.PostData2Url(api, parames);
				JSONObject object = JSON.parseObject(temp);
				// Any failure in the request, in the parse or from a missing data key lands in the
				// catch, leaving the page unloaded.
				url = object.getJSONObject("data").getString("url");
				// The load is posted to the view, because the worker thread must not touch the
				// WebView directly.
				webView.post(new Runnable() {
					public void run() {
						webView.loadUrl(url);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
