/*
 * Lets the user write a follow-up note for a report entry and shows a paged list of earlier
 * follow-up records. initData reads uid, id, reporttype and a MainReturn from the intent extras,
 * then starts FixRecordThread on a background thread; it posts the page request, parses the reply
 * into fixRecordReturn and sends message 16 to UIHandler. Sending a note runs RequestThread, which
 * posts the note with the user name stored in default shared preferences, fills sendFeedBackReturn
 * and sends message 4. UIHandler runs on the main thread; it clears the busy flags, updates the
 * list and progress bar, and on success opens the next screen. Either worker reports an exception
 * as message 30.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.GenJinJiLuListViewAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.FixRecord;
import com.torvifen.model.FixRecordReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.saleworkbench.ReportAppointAndEnquiryDetailActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CSTReportGuestBeiZhuActivity extends Activity implements View.OnClickListener {

	private ImageButton goback;
	private Button sendbeizhuButton;
	/**
	 * Written by FixRecordThread on its worker thread just before it sends message 16; only the
	 * handler case for that message reads it.
	 */
	private FixRecordReturn fixRecordReturn;
	/**
	 * Written by RequestThread before message 4 is sent and read only in that handler case.
	 */
	private SendFeedBackReturn sendFeedBackReturn;
	/**
	 * 进度条
	 */
	private ProgressBar progressBar;
	/**
	 * Built once in initData and reused for every send, so each post reads the beizhu and
	 * reporttype values current when the thread runs.
	 */
	private RequestThread requestThread;
	/**
	 * Created with the no-argument constructor on the main thread in initData, so it binds to the
	 * main looper and handleMessage can touch views; the workers skip sending while it is null.
	 */
	private UIHandler handler;
	private FixRecordThread fixRecordThread;
	/**
	 * Picks the exit animation in onPause and is reset to false after every pause.
	 */
	private boolean gotoNext = false;
	private EditText beizhuEditText;
	/**
	 * Trimmed note text captured on the UI thread in onClick before RequestThread starts; it is
	 * sent as "content" and becomes remarks after a successful non-"xiaoshou" send.
	 */
	private String beizhu;
	private boolean busy = false;
	private boolean fixbusy = false;

	private ScrollView scroll_sv;

	private GenJinJiLuListViewAdapter genJinJiLuListViewAdapter;
	private CustomListView jiluListView;
	/**
	 * 标识是否刷新
	 */
	private boolean ontoprefresh;
	/**
	 * 标识是否刷新
	 */
	private boolean onbottomrefresh;

	/**
	 * Page number sent as "page", starting at 1; a load-more raises it before fetching and a
	 * failed load-more lowers it again, so a retry asks for the same page.
	 */
	private int index = 1;
	private String uid;
	private String id;
	private String reporttype;
	/**
	 * Supplies "aid" for both requests and is handed on unchanged to whichever screen opens after
	 * a successful send.
	 */
	private MainReturn returnResult;

	/**
	 * Collects the items of every successfully loaded page in arrival order; the shown code never
	 * clears it, and bottom loads build their adapter from it.
	 */
	private ArrayList<FixRecord> allitemsList = new ArrayList<FixRecord>();
	private TextView genjitv;
	/**
	 * Read from the extras, replaced by beizhu after a successful non-"xiaoshou" send, and written
	 * to preferences under "remarks" on back and after that send; it may be null.
	 */
	private String remarks;
	private SaleWorkBenchPriceEnquiryListItem saleWorkBenchPriceEnquiryListItem;
	private SaleWorkBenchDriveAppointListItem saleWorkBenchDriveAppointListItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_cstguestbeizhu);
		// initView must run first because initData uses the edit text, send button and progress
		// bar it looks up.
		initView();
		initData();
	}

	private void initView() {
		goback = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		sendbeizhuButton = (Button) findViewById(R.id.sendbeizhu_btn);
		goback.setOnClickListener(this);
		sendbeizhuButton.setOnClickListener(this);
		sendbeizhuButton
				.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
		// The send button starts disabled with its idle background; the text watcher set in
		// initData enables it once non-blank text appears.
		sendbeizhuButton.setEnabled(false);
		scroll_sv = (ScrollView) findViewById(R.id.scroll_sv);
		genjitv = (TextView) findViewById(R.id.genjinjilu);
		beizhuEditText = (EditText) findViewById(R.id.beizhu_et);
		jiluListView = (CustomListView) findViewById(R.id.jilulistView);
		// Pull-to-refresh is switched off, so new pages arrive only through the load-more listener
		// installed after a fetch succeeds.
		jiluListView.setCanRefresh(false);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
	}

	/**
	 * Gives the list a fixed height of 150 × density / 2 pixels per row so it lays out at full
	 * length inside the scroll view. For example, density 3.0 gives 1.5, and 4 rows give 4 × 150 ×
	 * 1.5 = 900 pixels.
	 */
	@SuppressWarnings("deprecation")
	private void addListView() {
		int size = jiluListView.getCount();
		int totalHeight = 0;
		// 获取设备dp
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metric);
		float densityd = metric.density;
		double dp = densityd / 2;
		totalHeight = (int) (size * 150 * dp);

		ViewGroup.LayoutParams params = jiluListView.getLayoutParams();
		params.height = totalHeight;
		// params.height最后得到整个ListView完整显示需要的高度
		jiluListView.setLayoutParams(params);
		jiluListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setParentScrollAble(false);// 子scrollview获得事件，父scrollview不再拦截事件分发
					break;
				case MotionEvent.ACTION_CANCEL:
					setParentScrollAble(true);// 子scrollview放弃事件，父scrollview可以拦截事件
					break;
				}
				// Returning false lets the list keep handling the touch itself; the listener only
				// changes whether the parent may intercept.
				return false;
			}
		});
	}

	private void setParentScrollAble(boolean flag) {
		// Passing false here calls requestDisallowInterceptTouchEvent(true), which stops the outer
		// scroll view from taking the gesture.
		scroll_sv.requestDisallowInterceptTouchEvent(!flag);
	}

	public void initData() {
		// If reporttype is missing, getString returns null and the equals call below throws, so
		// the caller must supply it.
		uid = getIntent().getExtras().getString("uid");
		id = getIntent().getExtras().getString("id");
		reporttype = getIntent().getExtras().getString("reporttype");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		// Only "priceenquiry" fills the enquiry item; every other value, including "xiaoshou",
		// goes to the drive-appointment field.
		if (reporttype.equals("priceenquiry")) {
			saleWorkBenchPriceEnquiryListItem = (SaleWorkBenchPriceEnquiryListItem) getIntent()
					.getExtras().getSerializable(
							"saleWorkBenchPriceEnquiryListItem");
		} else {
			saleWorkBenchDriveAppointListItem = (SaleWorkBenchDriveAppointListItem) getIntent()
					.getExtras().getSerializable(
							"saleWorkBenchPriceEnquiryListItem");
		}
		remarks = getIntent().getExtras().getString("remarks");
		if (remarks != null) {
			remarks.equals("null");
		}
		// Places the cursor after any text already in the field.
		beizhuEditText.setSelection(beizhuEditText.length());
		beizhuEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Once text has non-blank content the button gets its active background and is
				// enabled; clearing the field later leaves it enabled, and onClick checks for
				// blank text again.
				if (s.toString().trim() != null
						&& !s.toString().trim().equals("")) {
					sendbeizhuButton
							.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_enlargeroadmap_road_name);
					sendbeizhuButton.setEnabled(true);
				}
			}
		});
		// The workers and handler are created before the first fetch starts, so the handler is
		// ready when the worker finishes.
		requestThread = new RequestThread();
		fixRecordThread = new FixRecordThread();
		handler = new UIHandler();
		// 判断网络连接方式
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			// fixbusy stops a second record fetch from starting while one is in flight. It is
			// cleared when message 16 or 30 is handled.
			if (!fixbusy) {
				fixbusy = true;
				progressBar.setVisibility(View.VISIBLE);
				// 开启线程
				new Thread(fixRecordThread).start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// The back button saves remarks and leaves; the send button trims the text and posts it
		// only when it is non-blank, otherwise it shows the input-error toast.
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBack();
			break;
		case R.id.sendbeizhu_btn:
			beizhu = beizhuEditText.getText().toString().trim();
			if (beizhu != null && !beizhu.equals("")) {
				postBeiZhuToServer();
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.inputerror), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true and goes through onBack, so remarks are saved
		// before leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	private void onBack() {
		saveGuestBeiZhu();
		onBackPressed();
	}

	/**
	 * Stores the current remarks under "remarks"; commit writes synchronously on the calling
	 * thread.
	 */
	private void saveGuestBeiZhu() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("remarks", remarks);
		editor.commit();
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
		// A forward navigation flag selects the slide-out-left pair; otherwise the right-side push
		// animations play.
		if (gotoNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		gotoNext = false;
	}

	private void postBeiZhuToServer() {
		// 判断网络连接方式
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			// busy works the same way for the send request and is cleared when message 4 or 30 is
			// handled. The send button therefore cannot start overlapping posts.
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				// 开启线程
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取跟进记录
	 */
	class FixRecordThread implements Runnable {
		/**
		 * Builds the record request from uid, aid and page. For "priceenquiry" it adds type 1 and
		 * id, and any type other than "xiaoshou" adds type 2 and id. For example, "priceenquiry"
		 * on page 1 sends uid, aid, type=1, id and page=1, while "xiaoshou" sends only uid, aid
		 * and page.
		 */
		@Override
		public void run() {
			// One new Message per run: what is 16 on success, or 30 with the exception message in
			// obj.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=slog";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("uid", uid));
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				if (!reporttype.equals("xiaoshou")) {
					if (reporttype.equals("priceenquiry")) {
						String fixtype = "1";
						parames.add(new BasicNameValuePair("type", fixtype));
						parames.add(new BasicNameValuePair("id", id));
					} else {
						String fixtype = "2";
						parames.add(new BasicNameValuePair("type", fixtype));
						parames.add(new BasicNameValuePair("id", id));
					}
				}
				parames.add(new BasicNameValuePair("page", index + ""));
				String temp = Netlibrary.PostData2Url(api, parames);
				fixRecordReturn = JsonHelper.toFixRecordReturn(temp);
				msg.what = 16;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// The finally block sends exactly one message whenever the handler exists, so the
				// busy flag is cleared on success and on failure alike.
				if (handler != null)
					handler.sendMessage(msg); // 处理完成后给handler发送消息
			}
		}
	}

	class RequestThread implements Runnable {
		@Override
		public void run() {
			// Posts aid, uid, optional prefix, id, type, content and name. The type is 0 for
			// "xiaoshou", 1 for "priceenquiry" and 2 otherwise; id is sent only for types 1 and 2.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=saddlog";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("uid", uid));
				int type;
				if (reporttype.equals("xiaoshou")) {
					type = 0;
					parames.add(new BasicNameValuePair("prefix", "【跟进】"));
				} else if (reporttype.equals("priceenquiry")) {
					type = 1;
					// A prefix is added only for the status values tested; any other status sends
					// no prefix, and a null item or status throws and becomes message 30.
					if (saleWorkBenchPriceEnquiryListItem.getStatus().equals(
							"0")) {
						parames.add(new BasicNameValuePair("prefix",
								"【跟进】"));
					} else if (saleWorkBenchPriceEnquiryListItem.getStatus()
							.equals("1")) {
						parames.add(new BasicNameValuePair("prefix",
								"【跟进】"));
					} else if (saleWorkBenchPriceEnquiryListItem.getStatus()
							.equals("2")) {
						parames.add(new BasicNameValuePair("prefix",
								"【跟进】"));
					}
					parames.add(new BasicNameValuePair("id", id));
				} else {
					type = 2;
					if (saleWorkBenchDriveAppointListItem.getStatus()
							.equals("0")) {
						parames.add(new BasicNameValuePair("prefix",
								"【跟进】"));
					} else if (saleWorkBenchDriveAppointListItem.getStatus()
							.equals("1")) {
						parames.add(new BasicNameValuePair("prefix",
								"【跟进】"));
					} else if (saleWorkBenchDriveAppointListItem.getStatus()
							.equals("2")) {
						parames.add(new BasicNameValuePair("prefix",
								"【跟进】"));
					} else if (saleWorkBenchDriveAppointListItem.getStatus()
							.equals("3")) {
						parames.add(new BasicNameValuePair("prefix",
								"【跟进】"));
					} else if (saleWorkBenchDriveAppointListItem.getStatus()
							.equals("4")) {
						parames.add(new BasicNameValuePair("prefix",
								"【跟进】"));
					}
					parames.add(new BasicNameValuePair("id", id));
				}
				parames.add(new BasicNameValuePair("type", type + ""));
				parames.add(new BasicNameValuePair("content", beizhu));
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				// The user name comes from default preferences under "name" and is sent as an
				// empty string when absent.
				String userName = sharedPreferences.getString("name", "");
				parames.add(new BasicNameValuePair("name", userName));
				String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if (handler != null)
					handler.sendMessage(msg); // 处理完成后给handler发送消息
			}
		}
	}

	class UIHandler extends Handler {

		/**
		 * The no-argument constructor binds to the looper of the creating thread, which in this
		 * activity is the main thread.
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
			// A reply whose sys ret is 100 counts as success. "xiaoshou" opens
			// CSTReportGuestDataActivity with uid and returnResult; other types first save beizhu
			// as remarks, then open the detail screen with pricetype 1, returnResult and
			// reporttype. Both paths finish this screen.
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				if (sendFeedBackReturn.getSys() != null
						&& 100 == sendFeedBackReturn
								.getSys().getRet()) {
					if (reporttype.equals("xiaoshou")) {
						Intent intent = new Intent(getApplicationContext(),
								CSTReportGuestDataActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("uid", uid);
						bundle.putSerializable("returnResult", returnResult);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					} else {
						remarks = beizhu;
						saveGuestBeiZhu();
						Intent intent = new Intent(getApplicationContext(),
								ReportAppointAndEnquiryDetailActivity.class);
						Bundle bundle = new Bundle();
						if (reporttype.equals("priceenquiry")) {
							bundle.putInt("pricetype", 1);
							bundle.putSerializable(
									"saleWorkBenchPriceEnquiryListItem", "");
							bundle.putSerializable("returnResult", returnResult);
						} else {
							bundle.putInt("pricetype", 1);
							bundle.putSerializable(
									"saleWorkBenchPriceEnquiryListItem", "");
							bundle.putSerializable("returnResult", returnResult);
						}
						bundle.putString("reporttype", reporttype);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 16:
				fixbusy = false;
				progressBar.setVisibility(View.GONE);
				if (fixRecordReturn.getSys() != null
						&& 100 == fixRecordReturn.getSys()
								.getRet()) {
					// The "no records" text appears only when the first page is empty; any other
					// successful reply hides the label.
					if (fixRecordReturn.getItems().size() == 0 && index == 1) {
						genjitv.setText("暂无跟进记录");
					} else {
						genjitv.setVisibility(View.GONE);
					}
					for (int i = 0; i < fixRecordReturn.getItems().size(); i++) {
						allitemsList.add(fixRecordReturn.getItems().get(i));
					}
					// 判断是否还有更多记录
					if (fixRecordReturn.getTotal() < 20) {// 没有更多记录
						jiluListView.setCanLoadMore(false);
					} else {
						jiluListView.setCanLoadMore(true);
						jiluListView
								.setOnLoadListener((new CustomListView.OnLoadMoreListener() {
									@Override
									public void onLoadMore() {
										// 判断网络连接方式
										if (CSTNet
												.getNetType(getApplicationContext()) != 0) {
											if (!fixbusy) {
												fixbusy = true;
												fixRecordThread = new FixRecordThread();
												// The flags mark this as a bottom load. When
												// message 16 returns, the handler then rebuilds the
												// adapter from the accumulated allitemsList rather
												// than from only the new page.
												handler = new UIHandler();
												ontoprefresh = false;
												onbottomrefresh = true;
												// index is advanced before the thread starts, so
												// this load-more asks for the next page.
												index++;
												// 开启线程
												new Thread(fixRecordThread)
														.start();
											}
										} else {
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.neterror),
													Toast.LENGTH_SHORT).show();
										}
									}
								}));
					}
					// Bottom loads rebind the full accumulated list and set the selection to its
					// size minus the reply total; for example, 40 items and a total of 20 select
					// position 20.
					if (onbottomrefresh) {
						genJinJiLuListViewAdapter = new GenJinJiLuListViewAdapter(
								CSTReportGuestBeiZhuActivity.this,
								allitemsList);
						jiluListView.setAdapter(genJinJiLuListViewAdapter);
						jiluListView.setSelection(allitemsList.size()
								- fixRecordReturn.getTotal());
					} else {
						// The first load binds only this page's items; they are also in
						// allitemsList, so later bottom loads still include them.
						genJinJiLuListViewAdapter = new GenJinJiLuListViewAdapter(
								CSTReportGuestBeiZhuActivity.this,
								fixRecordReturn.getItems());
						jiluListView.setAdapter(genJinJiLuListViewAdapter);
						jiluListView.setSelection(0);
					}
					if (ontoprefresh) {
						genJinJiLuListViewAdapter.notifyDataSetChanged();
						jiluListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						genJinJiLuListViewAdapter.notifyDataSetChanged();
						jiluListView.onLoadMoreComplete();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					// A failed bottom load rolls index back and ends the loading footer, so the
					// next load-more asks for the same page again.
					if (onbottomrefresh) {
						index--;
						jiluListView.onLoadMoreComplete();
					}
				}
				break;
			case 30:
				// Code 30 covers any exception thrown in either worker. Only a generic link error
				// is shown, and the busy flags are cleared.
				if (fixbusy && onbottomrefresh) {
					index--;
					jiluListView.onLoadMoreComplete();
				}
				busy = false;
				fixbusy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}
}
