/*
 * Screen for adding a remark to a service complaint: it reads the complaint identifiers from the
 * launching intent, fetches the follow-up log on a background thread, then lets the user type a
 * remark and post it. Both network jobs are Runnables that fill a shared result field and send a
 * Message to UIHandler. The Message's what code picks the UI update on the main thread: 16 for the
 * log, 4 for the posted remark and 30 for any exception. The busy and fixbusy flags stop either
 * job from starting twice, and only the handler clears them. After a successful post the remark is
 * stored in the local SQLite store, keyed by the preference user id and uid, and control returns
 * to ComplainDetailActivity.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.SameGenJinJiLuListViewAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.FixRecordReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 服务投诉备注
 */
public class ServiceComplainBeiZhuActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Trimmed text read from the edit box when send is tapped; RequestThread sends it as the mark
	 * parameter.
	 */
	private String beizhu;
	/**
	 * Remark kept locally; it starts as the intent extra and is replaced by beizhu only after the
	 * server accepts a post.
	 */
	private String remarks;
	/**
	 * Set while a remark post is in flight; cleared by the handler on message 4 or 30.
	 */
	private boolean busy = false;
	/**
	 * Same guard for the follow-up log fetch; cleared on message 16 or 30.
	 */
	private boolean fixbusy = false;
	private String id;
	private String uid;
	private String aid;
	private String reporttype;

	private UIHandler handler;
	private FixRecordThread fixRecordThread;
	private RequestThread requestThread;

	private FixRecordReturn fixRecordReturn;
	private ListView jiluListView;
	private MainReturn returnResult;
	private SendFeedBackReturn sendFeedBackReturn;

	private ImageButton goback;
	private ProgressBar progressBar;
	private TextView genjitv;
	// 跟进记录Adapter
	private SameGenJinJiLuListViewAdapter genJinJiLuListViewAdapter;
	/**
	 * Chooses the transition in onPause and is reset to false after every pause.
	 */
	private boolean gotoNext = false;
	private Button sendbeizhuButton;
	private EditText beizhuEditText;
	private ScrollView scroll_sv;
	private int priceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cstguestbeizhu);
		initView();
		// initView must run first, because initData attaches listeners to views and shows the
		// progress bar it looks up.
		initData();
	}

	private void initView() {
		goback = (ImageButton) findViewById(R.id.goback_ib);

		sendbeizhuButton = (Button) findViewById(R.id.sendbeizhu_btn);
		goback.setOnClickListener(this);
		sendbeizhuButton.setOnClickListener(this);
		// 设置button不可用
		sendbeizhuButton.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
		// Send stays disabled until afterTextChanged sees non-blank text.
		sendbeizhuButton.setEnabled(false);
		scroll_sv = (ScrollView) findViewById(R.id.scroll_sv);
		genjitv = (TextView) findViewById(R.id.genjinjilu);
		beizhuEditText = (EditText) findViewById(R.id.beizhu_et);
		jiluListView = (ListView) findViewById(R.id.jilulistView);
		// 获取progressbar
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
	}

	private void addListView() {
		// Item count comes from the adapter set just before this call in the message 16 branch.
		int size = jiluListView.getCount();
		// 获取手机屏幕density
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager manager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(metric);
		float densityd = metric.density;
		// The fixed item height of 150 is scaled relative to a density of 2.0.
		double dp = densityd / 2.0;

		// ListView item 的高度
		int list_item_height = 150;
		// Example: 4 items on a density 3.0 screen give dp 1.5, so 4 * 150 * 1.5 = 900 pixels; on
		// density 2.0 the same list is 600.
		int totalHeight = (int) (size * list_item_height * dp);
		ViewGroup.LayoutParams params = jiluListView
				.getLayoutParams();
		params.height = totalHeight;
		jiluListView.setLayoutParams(params);

		// 对新添加的listView做touch监听，把事件转发给Parent ScrollView
		jiluListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN stops the ScrollView intercepting so the list can scroll;
				// interception is restored only on ACTION_CANCEL, and other actions leave it as
				// set.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 阻止parent View dispatch touch事件
					setParentScrollAble(false);
					break;
				case MotionEvent.ACTION_CANCEL:
					// 释放parent View dispatch touch事件
					setParentScrollAble(true);
					break;
				default:
					break;
				}
				// Returning false leaves the event to the ListView's own handling.
				return false;
			}
		});

	}

	private void setParentScrollAble(boolean flag) {
		// The flag is inverted: scrollable true means the parent may intercept again.
		scroll_sv.requestDisallowInterceptTouchEvent(!flag);
	}

	/**
	 * getExtras() is used without a null check, so the launching intent must carry a bundle; aid
	 * and id key the network calls and uid keys the local remark.
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	public void initData() {
		// 获得跟进日志id
		aid = this.getIntent().getExtras().getString("aid");
		// 获取uid字段
		uid = this.getIntent().getExtras().getString("uid");
		// 获取id字段
		id = getIntent().getExtras().getString("id");

		// 获得价格类型
		priceType = this.getIntent().getExtras().getInt("pricetype");
		// 获取跟进记录实体对象
		returnResult = (MainReturn) this.getIntent().getExtras()
				.getSerializable("returnResult");
		// 获取备注内容
		remarks = this.getIntent().getExtras().getString("remarks");
		if (remarks == null || remarks.equals("null")) {
		} else {
		}
		// Moves the cursor to the end of the current text.
		beizhuEditText.setSelection(beizhuEditText.length());
		// 设置EditText的改变事件
		beizhuEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Once enabled, the button is never disabled again here, even if the text is
				// cleared; onClick rechecks for blank input.
				if (s.toString().trim() == null
						|| s.toString().trim().equals("")) {
				} else {
					// 设置button可用
					sendbeizhuButton
							.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_enlargeroadmap_road_name);
					sendbeizhuButton.setEnabled(true);
				}
			}
		});

		// 初始化请求子线程
		requestThread = new RequestThread();
		// 初始化跟进记录子线程
		fixRecordThread = new FixRecordThread();
		// The handler is created before any thread starts, so the threads' null check passes; the
		// no-arg constructor binds it to the main looper because it is built in onCreate.
		handler = new UIHandler();

		// 获取网络类型
		int netType = CSTNet.getNetType(this.getApplicationContext());
		// A network type of 0 counts as offline, so no fetch starts and the log area stays
		// unfilled.
		if (netType == 0) {
			// 判断网络
			Toast.makeText(this.getApplicationContext(), getString(R.string.neterror),
					Toast.LENGTH_SHORT).show();
		} else {
			// 置于忙状态
			if (!fixbusy) {
				// The flag is set before the thread starts, so a repeat call while it runs does
				// nothing.
				fixbusy = true;
				// 显示progressbar
				progressBar.setVisibility(View.VISIBLE);
				// 启动子线程
				new Thread(fixRecordThread).start();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_ib:
			onBack();
			break;
		case R.id.sendbeizhu_btn:
			// 获取输入文字内容
			beizhu = beizhuEditText.getText().toString().trim();
			// Blank input only shows a toast; nothing is sent.
			if (beizhu == null || beizhu.equals("")) {
				// 若为空，则提示
				Toast.makeText(getApplicationContext(),
						getString(R.string.inputerror), Toast.LENGTH_SHORT)
						.show();
			} else {
				// 发表内容到服务器端
				postBeiZhuToServer();
			}
			break;
		}
	}

	/**
	 * 返回方法
	 */
	private void onBack() {
		// Stores remarks, which is either the intent value or the last accepted post, before
		// leaving.
		saveGuestBeiZhu();

		Intent intent = new Intent(this.getApplicationContext(),ComplainDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("aid", aid);
		// The key is sent explicitly with a null value.
		bundle.putSerializable("saleWorkBenchCommentListItem", null);		
		intent.putExtras(bundle);
		
		// The transition is set before startActivity here, unlike the success path in the handler.
		overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
				R.anim.push_left_out);
		startActivity(intent);
		finish();
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回操作
			onBack();
		}
		// After onBack has started the detail screen and finished this one, the key still goes to
		// the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/** 存储备注信息 */
	private void saveGuestBeiZhu() {
		String userID = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("id", "");
		CSTSQLiteDateBaseService csSqLiteDateBaseService = CSTSQLiteDateBaseService
				.getInstance(getApplicationContext());
		// Inserts when the stored remark is an empty string; a null lookup or a non-empty value
		// goes to update.
		if (csSqLiteDateBaseService.getSerivceComplainRemark(userID, uid) != null
				&& csSqLiteDateBaseService.getSerivceComplainRemark(userID,
						uid).equals("")) {
			csSqLiteDateBaseService.setSerivceComplainRemark(userID, uid,
					remarks);
		} else {
			csSqLiteDateBaseService.updateSerivceComplainRemark(userID, uid,
					remarks);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen's resume and pause to the analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// 设置跳转动画
		if (gotoNext)
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		else
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		// Resetting the flag makes later pauses default to the right-side transition.
		gotoNext = false;
	}

	// 发表内容到服务器端
	private void postBeiZhuToServer() {
		// 获取网络类型
		int netType = CSTNet.getNetType(this.getApplicationContext());
		if (netType == 0) {
			// 判断网络
			Toast.makeText(this.getApplicationContext(), getString(R.string.neterror),
					Toast.LENGTH_SHORT).show();
		} else {
			// 置于忙状态
			if (!busy) {
				// Guarded like fixbusy, so repeated taps during a post start only one thread.
				busy = true;
				// 显示progressbar
				progressBar.setVisibility(View.VISIBLE);
				// 启动子线程
				new Thread(requestThread).start();
			}
		}
	}

	/**
	 * 获取跟进日志信息
	 */
	class FixRecordThread implements Runnable {
		public void run() {
			// The Message is always sent from finally: what 16 on success, or 30 on any exception
			// with its text in obj.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=comment&code=tslog";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", aid));
				parames.add(new BasicNameValuePair("id", id));

				// 将请求数据发送到给定的URL
				String jsonString = Netlibrary.PostData2Url(api, parames);
				// 构建跟进记录返回值
				fixRecordReturn = JsonHelper.toFixRecordReturn(jsonString);
				// fixRecordReturn is written on this thread and read by the handler only after
				// this message arrives.
				msg.what = 16;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// The Message is dropped if the handler does not exist yet.
				if (handler != null)
					handler.sendMessage(msg);
			}
		}

	}

	/**
	 * 提交备注信息线程
	 * 
	 */
	class RequestThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				// 更新投诉备注
				String api = "http://203.0.113.10/5/index.php?mod=comment&code=tsupdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", aid));
				parames.add(new BasicNameValuePair("id", id));
				parames.add(new BasicNameValuePair("mark", beizhu));
				parames.add(new BasicNameValuePair("prefix", ""));
				// 获取用户名
				String userName = PreferenceManager.getDefaultSharedPreferences(
						getApplicationContext()).getString("name", "");
				// The name comes from the default preferences and is empty if it was never stored.
				parames.add(new BasicNameValuePair("name", userName));
				// 将请求数据发送到给定的URL
				String jsonString = Netlibrary.PostData2Url(api, parames);
				// 构建提交备注返回值
				sendFeedBackReturn = JsonHelper
						.toSendFeedBackReturn(jsonString);
				// Tells the handler to read sendFeedBackReturn.
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if (handler != null)
					handler.sendMessage(msg);
			}
		}
	}

	/***
	 * 创建一个UIHandler用于对返回信息处理
	 * 
	 */
	class UIHandler extends Handler {
		/**
		 * Binds to the looper of the creating thread, which is the main thread in initData.
		 */
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// None of the threads here sends code 3.
			case 3:
				// 提示账号密码错误
				Toast.makeText(getApplicationContext(),
						getString(R.string.loginerror), Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				// Cleared before the result check, so the user can retry after an error toast.
				busy = false;
				// 隐藏progressbar
				progressBar.setVisibility(View.GONE);
				// 对获取结果进行判断
				if (sendFeedBackReturn.getSys() != null
						&& 100 == sendFeedBackReturn.getSys()
								.getRet()) {
					// 对备注信息缓存
					remarks = beizhu;
					// Only a sys block whose ret is 100 counts as accepted; the remark is then
					// stored under the preference user id and uid.
					String userID = PreferenceManager
							.getDefaultSharedPreferences(
									getApplicationContext()).getString("id", "");
					CSTSQLiteDateBaseService csSqLiteDateBaseService = CSTSQLiteDateBaseService
							.getInstance(getApplicationContext());
					// Updates when a non-empty remark is already stored and inserts otherwise.
					if (!(csSqLiteDateBaseService.getSerivceComplainRemark(
							userID, uid).equals(""))
							&& csSqLiteDateBaseService
									.getSerivceComplainRemark(userID, uid) != null) {
						csSqLiteDateBaseService.updateSerivceComplainRemark(
								userID, uid, remarks);

					} else {
						csSqLiteDateBaseService.setSerivceComplainRemark(
								userID, uid, remarks);
					}
					// 返回投诉详情
					Intent intent = new Intent(getApplicationContext(),ComplainDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("aid", aid);
					bundle.putSerializable("saleWorkBenchCommentListItem", null);		
					intent.putExtras(bundle);
					startActivity(intent);
					
					overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
					// Finishing removes this screen, so Back from the detail screen does not
					// return here.
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 16:
				fixbusy = false;
				progressBar.setVisibility(View.GONE);
				// The same ret 100 rule applies; an accepted but empty item list shows the
				// no-record text instead of the list.
				if (fixRecordReturn.getSys() != null
						&& 100 == fixRecordReturn.getSys()
								.getRet()) {
					// 对获取跟进记录进行判断
					if (fixRecordReturn.getItems().size() > 0) {
						// 设置跟进记录
						genjitv.setText("跟进记录");
						// 设置adapter
						genJinJiLuListViewAdapter = new SameGenJinJiLuListViewAdapter(
								getApplicationContext(),
								fixRecordReturn.getItems());
						// The list is sized by addListView only after the adapter is set, since it
						// reads the item count.
						jiluListView.setAdapter(genJinJiLuListViewAdapter);
						// 为ListView动态设置高度
						addListView();
					} else {
						// 设置没有跟进记录
						genjitv.setText("暂无跟进记录");
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 30:
				// Both flags are cleared because either thread may send code 30.
				busy = false;
				fixbusy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_LONG).show();
				break;
			}
		}
	}
}
