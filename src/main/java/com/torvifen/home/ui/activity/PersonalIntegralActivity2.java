/*
 * Shows the signed-in user's points summary (available, total, yesterday, this month against its
 * limit, and spent) with a list of rules, plus buttons to the points detail list and the points
 * store web page. onCreate binds the views, then initData reads the id, icon URL and MainReturn
 * from the launching intent and the role code and name from default SharedPreferences, and starts
 * one RequestThread. The worker stores the parsed reply in the shared field ir and sends a message
 * to UIHandler, which fills the views on the main thread. gotoNext, set by the two forward
 * buttons, picks the transition that onPause plays.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.MyIntegralAdapter;
import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.IntegralEntity;
import com.torvifen.model.IntegralReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTFileManager;
import com.torvifen.utils.CSTHttpUrls;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的积分：可用积分、累计、昨日、本月进度和积分规则，可进入积分明细和积分商城。
 */
public class PersonalIntegralActivity2 extends Activity implements View.OnClickListener {

	private View gobackButton;
	private ImageView userIconImageView;
	private TextView userNameTV;
	private TextView availableTV;
	private TextView totalTV;
	private TextView yesterdayTV;
	private TextView monthTV;
	private TextView costTV;
	private ListView ruleListView;
	private View nodataView;
	private ProgressBar progressBar;

	/**
	 * Rebuilt each time a successful reply arrives, over the rule rows in the reply's data list.
	 */
	private MyIntegralAdapter adapter;
	private RequestThread requestThread;
	private UIHandler handler;
	/**
	 * True while a RequestThread is running; it is set on the main thread before the start and
	 * cleared by UIHandler, so no second request starts meanwhile.
	 */
	private boolean busy;
	/**
	 * Set just before a forward screen opens so onPause plays the slide-left transition; every
	 * onPause resets it.
	 */
	private boolean gotoNext;
	/**
	 * Written by the worker thread and read by UIHandler only after the worker's message arrives.
	 */
	private IntegralReturn ir;
	private MainReturn returnResult;
	private String userid;
	private String userIconUrl;
	private String roleCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_integral_home);
		initView();
		initData();
	}

	private void initView() {
		gobackButton = findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		userIconImageView = (ImageView) findViewById(R.id.integral_usericon);
		userNameTV = (TextView) findViewById(R.id.integral_username);
		availableTV = (TextView) findViewById(R.id.integral_available);
		totalTV = (TextView) findViewById(R.id.integral_total);
		yesterdayTV = (TextView) findViewById(R.id.integral_yesterday);
		monthTV = (TextView) findViewById(R.id.integral_month);
		costTV = (TextView) findViewById(R.id.integral_cost);
		ruleListView = (ListView) findViewById(R.id.integral_rule_listview);
		nodataView = findViewById(R.id.nodata_view);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		findViewById(R.id.integral_detail_btn).setOnClickListener(this);
		findViewById(R.id.integral_store_btn).setOnClickListener(this);
	}

	private void initData() {
		// The launching intent must carry extras; id is the user id, sent as uid in the request
		// and used as the key for the locally stored icon.
		userid = getIntent().getExtras().getString("id");
		userIconUrl = getIntent().getExtras().getString("userIconUrl");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		roleCode = sprefs.getString("rolecode", "");
		userNameTV.setText(sprefs.getString("name", ""));
		// A bitmap stored locally under the user id takes priority; the URL is loaded only when
		// nothing is stored and the URL is non-empty.
		Bitmap bmpDefaultPics = CSTFileManager.getInstance().loadBitmapFromLocal(userid, userid);
		if (bmpDefaultPics != null) {
			userIconImageView.setImageBitmap(bmpDefaultPics);
		} else if (userIconUrl != null && !userIconUrl.equals("")) {
			new NGOImageLoader(this).DisplayImage(userIconUrl, userIconImageView, "people");
		}
		// Created on the main thread, so its messages are handled there; it must exist before the
		// worker starts, because the worker sends to it in its finally block.
		handler = new UIHandler();
		// A net type of 0 is treated as no connection: a toast is shown and no request is made.
		if (CSTNet.getNetType(this) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBackPressed();
			break;
		case R.id.integral_detail_btn:
			// 积分明细：从开始日期到今天，与设置中心的积分排行一致
			gotoNext = true;
			Intent intent = new Intent(this, PersonalIntegralActivity.class);
			Bundle bundle = new Bundle();
			// The start date comes from the passed MainReturn first and from the stored preference
			// second; either way it is a string of epoch seconds multiplied by 1000 for
			// milliseconds, e.g. "1500000000" becomes 1500000000000. With neither present the
			// range starts today, so it covers a single day.
			String startdate = returnResult != null ? returnResult.getStartdate() : null;
			if (startdate == null || startdate.equals("")) {
				startdate = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("startdate", "");
			}
			if (startdate.equals("")) {
				bundle.putString("searchStartDate", CSTDateUtil.getYMDDateLine(CSTDateUtil.getMillis()));
			} else {
				bundle.putString("searchStartDate", CSTDateUtil.getYMDDateLine(Long.valueOf(startdate) * 1000) + "");
			}
			bundle.putString("searchEndDate", CSTDateUtil.getYMDDateLine(CSTDateUtil.getMillis()));
			bundle.putString("id", userid);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.integral_store_btn:
			gotoNext = true;
			Intent intentWeb = new Intent(this, WebViewActivity.class);
			Bundle bundleWeb = new Bundle();
			bundleWeb.putBoolean("has_url", true);
			bundleWeb.putString("url", CSTHttpUrls.LoginIntegral);
			intentWeb.putExtras(bundleWeb);
			startActivity(intentWeb);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Forward navigation slides out to the left; any other exit, such as back, uses the
		// push-right pair.
		if (gotoNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		gotoNext = false;
	}

	/**
	 * Posts aid and advid from the MainReturn, the user id as uid and the role code as menuid to
	 * the check-integral URL; any exception, including one from a null returnResult, becomes a
	 * what-30 message carrying the exception text.
	 */
	class RequestThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("uid", userid));
				parames.add(new BasicNameValuePair("menuid", roleCode));
				String temp = Netlibrary.PostData2Url(CSTHttpUrls.checkIntegral, parames);
				ir = JsonHelper.toIntegralReturn(temp);
				// 4 only means a reply was parsed; UIHandler decides whether it is a success.
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Sent on every path, so busy is always cleared and the progress bar always
				// hidden.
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
				progressBar.setVisibility(View.GONE);
				// A ret of 100 in the sys part counts as success; otherwise the server's msg is
				// shown if present, else a generic request error.
				if (ir.getSys() != null && 100 == ir.getSys().getRet()) {
					IntegralEntity entity = ir.getEntity();
					availableTV.setText(entity.getAvailable_credits() + "");
					totalTV.setText(entity.getTotal() + "");
					yesterdayTV.setText(entity.getYesterday() + "");
					// Shown as month points over the limit, e.g. 30 and 100 give "30/100".
					monthTV.setText(entity.getThis_month_credits() + "/" + entity.getMonthly_limit());
					costTV.setText(entity.getCost_credits() + "");
					// An empty rule list shows the no-data view, but the adapter is still set, so
					// the list is simply empty.
					if (entity.getDataList().size() == 0) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}
					adapter = new MyIntegralAdapter(PersonalIntegralActivity2.this, entity.getDataList(), entity.getRoleid());
					ruleListView.setAdapter(adapter);
				} else if (ir.getMsg() != null) {
					Toast.makeText(getApplicationContext(), ir.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			// Network or parse failure; the exception text in msg.obj is not shown, only a generic
			// link error.
			case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
