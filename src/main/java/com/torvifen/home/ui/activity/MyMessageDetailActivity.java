/*
 * Shows one message in a WebView. Creation reads returnResult and inteGral from the intent. A
 * background request then fetches that message's info, and UIHandler loads the first returned
 * item's content into the WebView as a URL. The back key walks the WebView history first. Once no
 * history is left, onBack starts a new list screen with the id and returnResult it received and
 * closes this one.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.InteGral;
import com.torvifen.model.IntegralListReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyMessageDetailActivity extends Activity implements View.OnClickListener{

	private TextView title;
	private TextView time;
	private TextView content;
	private ImageButton gobackButton;
	private String userid;
	private TextView noData;
	private View nodataView;
	private ProgressBar progressBar;
	
	private RequestThread requestThread;
	private UIHandler handler;
	private boolean busy;
	private IntegralListReturn ir;
	private MainReturn returnResult;
	private WebView loadwebView;
	private InteGral inteGral;
	private boolean gotoNext;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymessage_detail);
		initView();
		initData();
	}

	private void initView(){
		gobackButton = (ImageButton) this.findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		loadwebView = (WebView) this.findViewById(R.id.functionwebview);
		nodataView = findViewById(R.id.nodata_view);
		noData = (TextView) findViewById(R.id.reply_item_empty);
		progressBar = (ProgressBar) this.findViewById(R.id.login_processbar);
	}
	private void initData() {
		Bundle bundle = getIntent().getExtras(); 
		userid = bundle.getString("id");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		// Must be present. RequestThread reads its id and isread without a null check.
		inteGral = (InteGral)getIntent().getExtras().getSerializable("inteGral");
		requestData();
	}

	private void requestData() {
		handler = new UIHandler();
		if(CSTNet.getNetType(this)!=0){
			// Only one request can run at a time. A call made while busy is ignored.
			if(!busy){
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		}else{
			Toast.makeText(MyMessageDetailActivity.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			this.onBack();
			break;

		default:
			break;
		}
	}

	/**
	 * Posts aid, advid and the message id to the info endpoint. It adds isread=1 only when the
	 * item's isread is "0". As in the list screen, finally delivers exactly one message, what 4 or
	 * 30, even after the catch returns.
	 */
	class RequestThread implements Runnable {

		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=sysmsg&code=info";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("id", inteGral.getId()));
				if(inteGral.getIsread().equals("0")){
					parames.add(new BasicNameValuePair("isread", "1"));
				}
				String temp = Netlibrary.PostData2Url(api, parames);
				ir = JsonHelper.toMyMessageDetailReturn(temp);
				msg.what = 4;
			}catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				return;
			}finally{
				handler.sendMessage(msg);
			}
		}

	}

	class UIHandler extends Handler {
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 4:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				if (ir.getSys()!=null&&100 == ir.getSys().getRet()) {
					// An empty reply shows the no-data view. Otherwise only the first item is
					// used, and its content is passed to loadUrl.
					if (ir.getItems().size() == 0) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						WebSettings wSet = loadwebView.getSettings();
						// 设置WebView属性，能够执行JavaScript脚本
						wSet.setJavaScriptEnabled(true);  
						wSet.setAllowFileAccess(false);
						wSet.setBuiltInZoomControls(true);
						wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
						wSet.setSupportZoom(true);
						// Ties the progress bar to page loading. It is hidden at 100% and shown at
						// any lower value.
						loadwebView.setWebChromeClient(new WebChromeClient(){
							public void onProgressChanged(WebView view, int progress) {
								if (progress == 100) {
									progressBar.setVisibility(View.GONE);
								} else {
									progressBar.setVisibility(View.VISIBLE);
								}
							}});
						loadwebView.loadUrl(ir.getItems().get(0).getContent());
						// Returning false keeps link taps inside this WebView rather than handing
						// them to another app. The client is attached after loadUrl, so it governs
						// later navigations.
						loadwebView.setWebViewClient(new WebViewClient(){

							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								return false;
							}});
					}
				}else{
					Toast.makeText(MyMessageDetailActivity.this.getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}

				break;
			case 30:
				progressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(MyMessageDetailActivity.this.getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if(gotoNext){
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		}else{
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		gotoNext = false;
	}

	//按键
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back first steps through the WebView history and reports the key as handled. When no
			// history is left, it goes to onBack. Other keys fall through to the default handling.
			boolean b = false;
			if (keyCode == KeyEvent.KEYCODE_BACK && loadwebView.canGoBack()) {
				loadwebView.goBack(); 
				b = true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				onBack();
			} else {
				b = super.onKeyDown(keyCode, event);
			}
			return b;
		}

		/**
		 * The list screen finished itself when it opened this one, so a new instance is started
		 * here. It carries id and returnResult because the list's initData reads both.
		 */
		private void onBack() {
			Intent intent = new Intent(MyMessageDetailActivity.this, MyMessageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", userid);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
}
