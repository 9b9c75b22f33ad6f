/*
 * Shows the follow-up record list for one customer and lets the user post a new follow-up note. On
 * create it reads the customer and report context from the intent extras and starts a background
 * Runnable that fetches page index of records; a second Runnable posts the note. Each Runnable
 * stores its parsed reply in a field and then sends a Message to UIHandler, which runs on the main
 * thread and reads that field, so the field must be written before the message goes out. The busy
 * and fixbusy flags keep at most one request of each kind running, and only the handler clears
 * them. Leaving by the back control, the back key or a successful post starts the detail screen
 * that matches reporttype and finishes this one.
 */
package com.torvifen.serviceworkbench;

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

import com.torvifen.adapter.SameGenJinJiLuListViewAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.FixRecord;
import com.torvifen.model.FixRecordReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServiceGuestBeiZhuActivity extends Activity implements View.OnClickListener {

	private ImageButton goback;
	private ProgressBar progressBar;
	// b标识当前请求是否繁忙
	private boolean busy;
	/**
	 * Guards the record-list request the same way busy guards the note post; set before a
	 * FixRecordThread starts and cleared in the handler on code 16, or on code 30 with arg1 equal
	 * to 1.
	 */
	private boolean fixbusy;
	/**
	 * reporttype selects both the request parameters and the screen returned to; beizhu holds the
	 * trimmed note being sent and becomes remarks after a successful post.
	 */
	private String uid, reporttype, id, beizhu, remarks;
	/**
	 * Passed through unchanged to the detail screens and also checked by RequestThread when it
	 * chooses whether to add a prefix.
	 */
	private int priceType;
	private MainReturn returnResult;
	private Button sendbeizhuButton;
	private EditText beizhuEditText;
	private CustomListView jiluListView;
	private TextView genjitv;
	// 标识是否跳转下一层
	private boolean gotoNext = false;
	// 联网所有数据变量
	private SendFeedBackReturn sendFeedBackReturn;
	/**
	 * Written by FixRecordThread on its worker thread and read by the handler when code 16
	 * arrives.
	 */
	private FixRecordReturn fixRecordReturn;
	// 跟进记录的listview适配器
	private SameGenJinJiLuListViewAdapter genJinJiLuListViewAdapter;
	private RequestThread requestThread;
	private FixRecordThread fixRecordThread;
	/**
	 * Created in initData on the main thread, so the no-argument constructor binds it to the main
	 * looper; both Runnables check it for null before posting.
	 */
	private UIHandler handler;
	/**
	 * onbottomrefresh is set only by the load-more listener and then stays true, which makes the
	 * handler build the adapter over allitemsList; the same listener sets ontoprefresh to false.
	 */
	private boolean ontoprefresh, onbottomrefresh;
	private ScrollView scroll_sv;
	/**
	 * One-based page number sent as page; it is incremented before each load-more and rolled back
	 * by one when that request fails, so a retry asks for the same page.
	 */
	private int index = 1;
	/**
	 * Accumulates the records from every page received, in arrival order, and backs the adapter
	 * once load-more has been used.
	 */
	private ArrayList<FixRecord> allitemsList = new ArrayList<FixRecord>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cstguestbeizhu);
		// initView must run before initData because initData uses beizhuEditText and progressBar.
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
		// Stays disabled until the text watcher sees non-blank input.
		sendbeizhuButton.setEnabled(false);
		scroll_sv = (ScrollView) findViewById(R.id.scroll_sv);
		genjitv = (TextView) findViewById(R.id.genjinjilu);
		beizhuEditText = (EditText) findViewById(R.id.beizhu_et);
		jiluListView = (CustomListView) findViewById(R.id.jilulistView);
		// Pull-to-refresh is switched off; the only further loading is load-more.
		jiluListView.setCanRefresh(false);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
	}

	private void addListView() {
		// Sizes the list tall enough to show every row without scrolling, using a fixed 150 units
		// per row scaled by half the screen density; for example density 3.0 gives 1.5, and 4 rows
		// give 4 * 150 * 1.5 = 900 pixels.
		int size = jiluListView.getCount();
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(metric);
		float densityd = metric.density;
		double dp = densityd / 2.0;
		int totalHeight = (int) (size * 150 * dp);
		ViewGroup.LayoutParams params = jiluListView.getLayoutParams();
		params.height = totalHeight;
		jiluListView.setLayoutParams(params);
		// 进入listview禁用scrollView滚动事件
		jiluListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press inside the list stops the ScrollView from intercepting the gesture, and
				// only ACTION_CANCEL hands interception back; returning false lets the list still
				// handle the event itself.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按住
					setParentScrollAble(false);
					break;
				case MotionEvent.ACTION_CANCEL:
					setParentScrollAble(true);
					break;
				}
				return false;
			}
		});
	}

	private void setParentScrollAble(boolean flag) {
		// requestDisallowInterceptTouchEvent takes the opposite sense, so passing flag true lets
		// the parent scroll again.
		scroll_sv.requestDisallowInterceptTouchEvent(!flag);
	}

	public void initData() {
		// Precondition: the launching intent carries extras with uid, id, reporttype, pricetype,
		// returnResult and remarks.
		uid = getIntent().getExtras().getString("uid");
		id = getIntent().getExtras().getString("id");
		reporttype = getIntent().getExtras().getString("reporttype");
		priceType = getIntent().getExtras().getInt("pricetype");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		remarks = getIntent().getExtras().getString("remarks");
		if (remarks != null && !remarks.equals("null")) {
		}
		// Puts the cursor after any text already in the field.
		beizhuEditText.setSelection(beizhuEditText.length());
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
				// Once the text is non-blank the button gets its active background and is enabled;
				// clearing the text later does not disable it again, which is why onClick checks
				// for a blank note itself.
				if (s.toString().trim() == null)
					return;
				else if (!s.toString().trim().equals("")) {
					sendbeizhuButton
							.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_enlargeroadmap_road_name);
					sendbeizhuButton.setEnabled(true);
				}
			}
		});
		requestThread = new RequestThread();
		fixRecordThread = new FixRecordThread();
		handler = new UIHandler();
		// A getNetType result of 0 is treated as no connection; otherwise the first page is
		// requested while index is still 1.
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if (!fixbusy) {
				fixbusy = true;
				// 设置进度条可见
				progressBar.setVisibility(View.VISIBLE);
				new Thread(fixRecordThread).start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	// 点击事情
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBack();
			break;
		case R.id.sendbeizhu_btn:
			// The trimmed text is kept in beizhu, which RequestThread reads later on its worker
			// thread.
			beizhu = beizhuEditText.getText().toString().trim();
			if (beizhu == null || beizhu.equals("")) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.inputerror), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			postBeiZhuToServer();
			break;
		default:
			break;
		}
	}

	private void onBack() {
		// The remark is written to the local database before navigating away, keyed by the stored
		// user id and the customer uid.
		saveGuestBeiZhu();//设置客户备注
		Intent intent;
		Bundle bundle;
		// Each report type goes back to its own detail screen with the extras that screen reads,
		// and any unmatched type goes to RepairAppointDetailActivity; only the two super types add
		// position 0.
		if (reporttype.equals("shouhou")) {
			intent = new Intent(getApplicationContext(),
					CSTServiceGuestDataActivity.class);
			bundle = new Bundle();
			bundle.putString("uid", uid);
			bundle.putSerializable("returnResult", returnResult);
		} else if (reporttype.equals("priceinsurance")) {
			intent = new Intent(getApplicationContext(),
					PriceInsuranceDetailActivity.class);
			bundle = new Bundle();
			bundle.putInt("pricetype", priceType);
			bundle.putSerializable("saleWorkBenchPriceEnquiryListItem",
					"");
			bundle.putSerializable("returnResult", returnResult);
		} else if (reporttype.equals("superpriceinsurance")) {
			intent = new Intent(getApplicationContext(),
					SuperPriceInsuranceDetailActivity.class);
			bundle = new Bundle();
			bundle.putInt("pricetype", priceType);
			bundle.putSerializable("saleWorkBenchPriceEnquiryListItem",
					"");
			bundle.putSerializable("returnResult", returnResult);
			bundle.putInt("position", 0);
		} else if (reporttype.equals("xubaopriceinsurance")) {
			intent = new Intent(getApplicationContext(),
					XuBaoPriceInsuranceDetailActivity.class);
			bundle = new Bundle();
			bundle.putInt("pricetype", priceType);
			bundle.putSerializable("saleWorkBenchPriceEnquiryListItem",
					"");
			bundle.putSerializable("returnResult", returnResult);

		} else if (reporttype.equals("superrepairappoint")) {
			intent = new Intent(getApplicationContext(),
					SuperRepairAppointDetailActivity.class);
			bundle = new Bundle();
			bundle.putInt("pricetype", priceType);
			bundle.putInt("position", 0);
			bundle.putSerializable("saleWorkBenchPriceEnquiryListItem",
					"");
			bundle.putSerializable("returnResult", returnResult);
		} else {
			intent = new Intent(getApplicationContext(),
					RepairAppointDetailActivity.class);
			bundle = new Bundle();
			bundle.putInt("pricetype", priceType);
			bundle.putSerializable("saleWorkBenchPriceEnquiryListItem",
					"");
			bundle.putSerializable("returnResult", returnResult);
		}
		// The after-sales screen receives uid instead of reporttype.
		if (!reporttype.equals("shouhou"))
			bundle.putString("reporttype", reporttype);

		intent.putExtras(bundle);
		// 将Intent传递给Activity
		overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
				R.anim.push_left_out);
		startActivity(intent);
		// Finishing removes this screen, so going back from the detail screen does not return
		// here.
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击手机返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// onBack already starts the next screen and finishes this one; the key event still
			// continues to the default handling.
			onBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void saveGuestBeiZhu() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The logged-in user's id from default preferences, or an empty string if none is stored,
		// scopes the remark together with the customer uid.
		String userID = sharedPreferences.getString("id", "");
		CSTSQLiteDateBaseService sqLiteDateBaseService = CSTSQLiteDateBaseService
				.getInstance(getApplicationContext());
		// Chooses between inserting and updating the remark according to what getSerivceUserRemark
		// returns for this user and customer.
		if (sqLiteDateBaseService.getSerivceUserRemark(userID, uid) != null
				&& sqLiteDateBaseService.getSerivceUserRemark(userID, uid)
						.equals("")) {
			sqLiteDateBaseService.setSerivceUserRemark(userID, uid, remarks);
		} else {
			sqLiteDateBaseService.updateSerivceUserRemark(userID, uid, remarks);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// gotoNext chooses the forward or backward animation and is reset after every pause, so
		// each value affects only one transition.
		if (gotoNext)
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		else
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		gotoNext = false;
	}

	// 向服务端发送跟进备注
	private void postBeiZhuToServer() {
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			// b标识当前请求是否繁忙
			if (!busy) {
				// Set before the thread starts, so a second tap while the post is running does
				// nothing; the handler clears it on code 4, or on code 30 when arg1 is not 1.
				busy = true;
				// 设置进度条可见
				progressBar.setVisibility(View.VISIBLE);
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	class RequestThread implements Runnable {
		/**
		 * Runs on a plain worker thread: it builds the form fields, posts them synchronously,
		 * parses the reply into sendFeedBackReturn and reports code 4, or code 30 with the
		 * exception message on any failure.
		 */
		public void run() {
			Message msg = new Message();
			String url = "http://203.0.113.10/5/index.php?mod=user&code=aaddlog";
			int type;
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				params.add(new BasicNameValuePair("aid", returnResult.getAid()));
				params.add(new BasicNameValuePair("uid", uid));
				// type tells the server the record kind: 0 for shouhou without an id, 1 for the
				// three price-insurance types, 2 for every other type; for example
				// superrepairappoint sends type 2 with id.
				if (reporttype.equals("shouhou")) {
					params.add(new BasicNameValuePair("prefix", "【跟进】"));
					type = 0;
				} else if (!reporttype.equals("priceinsurance")
						&& !reporttype.equals("superpriceinsurance")
						&& !reporttype.equals("xubaopriceinsurance")) {
					// Every listed priceType sends the same prefix; a value outside 0 to 4 sends
					// no prefix at all.
					if (priceType == 0) {
						params.add(new BasicNameValuePair("prefix", "【跟进】"));
					} else if (priceType == 1) {
						params.add(new BasicNameValuePair("prefix", "【跟进】"));
					} else if (priceType == 2) {
						params.add(new BasicNameValuePair("prefix", "【跟进】"));
					} else if (priceType == 3) {
						params.add(new BasicNameValuePair("prefix", "【跟进】"));
					} else if (priceType == 4) {
						params.add(new BasicNameValuePair("prefix", "【跟进】"));
					}
					params.add(new BasicNameValuePair("id", id));
					type = 2;
				} else {
					// In this branch only the values 0 to 3 add the prefix.
					if (priceType == 0) {
						params.add(new BasicNameValuePair("prefix", "【跟进】"));
					} else if (priceType == 1) {
						params.add(new BasicNameValuePair("prefix", "【跟进】"));
					} else if (priceType == 2) {
						params.add(new BasicNameValuePair("prefix", "【跟进】"));
					} else if (priceType == 3) {
						params.add(new BasicNameValuePair("prefix", "【跟进】"));
					}
					params.add(new BasicNameValuePair("id", id));
					type = 1;
				}
				params.add(new BasicNameValuePair("type", type + ""));
				params.add(new BasicNameValuePair("content", beizhu));
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				// The user name stored in preferences, or an empty string, is sent along with the
				// note.
				String userName = sharedPreferences.getString("name", "");
				params.add(new BasicNameValuePair("name", userName));
				String returnString = Netlibrary.PostData2Url(url, params);
				sendFeedBackReturn = JsonHelper
						.toSendFeedBackReturn(returnString);
				// handler消息码
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// The finally block sends one message whether the post succeeded or threw, so the
				// handler can clear busy and hide the progress bar in both cases.
				if (handler != null)
					// 发送消息
					handler.sendMessage(msg);
			}
		}
	}

	class FixRecordThread implements Runnable {
		/**
		 * Fetches one page of follow-up records for page index and stores the parsed reply in
		 * fixRecordReturn before signalling code 16; failures send code 30 with arg1 1, so the
		 * handler clears fixbusy rather than busy.
		 */
		public void run() {
			Message msg = new Message();
			String url = "http://203.0.113.10/5/index.php?mod=user&code=alog";
			String type;
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("aid", returnResult.getAid()));
				// For shouhou neither type nor id is sent; the price-insurance types send type 1
				// and all other types send type 2, each with the record id.
				if (!reporttype.equals("shouhou")) {
					if (reporttype.equals("priceinsurance")
							|| reporttype.equals("superpriceinsurance")
							|| reporttype.equals("xubaopriceinsurance")) {
						type = "1";
						params.add(new BasicNameValuePair("type", type));
						params.add(new BasicNameValuePair("id", id));
					} else {
						type = "2";
						params.add(new BasicNameValuePair("type", type));
						params.add(new BasicNameValuePair("id", id));
					}
				}
				// index is read here on the worker thread; the main thread changes it only before
				// starting a fetch or after one has reported back.
				params.add(new BasicNameValuePair("page", index + ""));
				String returnString = Netlibrary.PostData2Url(url, params);
				fixRecordReturn = JsonHelper.toFixRecordReturn(returnString);
				// handler消息码
				msg.what = 16;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.arg1 = 1;
				msg.what = 30;
			} finally {
				if (handler != null)
					// 发送消息
					handler.sendMessage(msg);
			}
		}
	}

	class UIHandler extends Handler {
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		// 接收到消息后处理
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				// Clears the send guard and checks the server status; only ret 100 counts as
				// success, and anything else shows a request error.
				busy = false;
				progressBar.setVisibility(View.GONE);
				if (sendFeedBackReturn.getSys() != null
						&& 100 == sendFeedBackReturn.getSys().getRet()) {
					// After-sales notes return straight to the customer data screen without
					// touching the stored remark.
					if (reporttype.equals("shouhou")) {
						// 创建Intent对象
						Intent intent = new Intent(getApplicationContext(),
								CSTServiceGuestDataActivity.class);
						// 添加附加数据
						Bundle bundle = new Bundle();
						bundle.putString("uid", uid);
						bundle.putSerializable("returnResult", returnResult);
						intent.putExtras(bundle);
						startActivity(intent);
						// 动画
						overridePendingTransition(
								com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
								R.anim.push_left_out);
						finish();
						break;
					}
					// 发送成功
					// 备注更新
					remarks = beizhu;
					SharedPreferences sharedPreferences = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					String userID = sharedPreferences.getString("id", "");
					CSTSQLiteDateBaseService sqLiteDateBaseService = CSTSQLiteDateBaseService
							.getInstance(getApplicationContext());
					if (sqLiteDateBaseService.getSerivceUserRemark(userID, uid) != null
							&& !sqLiteDateBaseService.getSerivceUserRemark(
									userID, uid).equals("")) {
						sqLiteDateBaseService.updateSerivceUserRemark(userID,
								uid, remarks);
					} else {
						sqLiteDateBaseService.setSerivceUserRemark(userID, uid,
								remarks);
					}
					Intent intent = null;
					Bundle bundle = new Bundle();
					// This test stands apart from the chain that follows; priceinsurance matches
					// none of that chain's branches, so its intent is kept. superrepairappoint
					// passes reporttype repairappoint to its detail screen.
					if (reporttype.trim().equals("priceinsurance")) {
						intent = new Intent(getApplicationContext(),
								PriceInsuranceDetailActivity.class);
						bundle.putInt("pricetype", priceType);
						bundle.putInt("position", 0);
						bundle.putSerializable(
								"saleWorkBenchPriceEnquiryListItem", "");
						bundle.putSerializable("returnResult", returnResult);
						bundle.putString("reporttype", reporttype);
					}
					if (reporttype.equals("superpriceinsurance")) {
						intent = new Intent(getApplicationContext(),
								SuperPriceInsuranceDetailActivity.class);
						bundle.putInt("position", 0);
						bundle.putInt("pricetype", priceType);
						bundle.putSerializable(
								"saleWorkBenchPriceEnquiryListItem", "");
						bundle.putSerializable("returnResult", returnResult);
						bundle.putString("reporttype", reporttype);
					} else if (reporttype.equals("xubaopriceinsurance")) {
						intent = new Intent(getApplicationContext(),
								XuBaoPriceInsuranceDetailActivity.class);
						bundle.putInt("pricetype", priceType);
						bundle.putSerializable(
								"saleWorkBenchPriceEnquiryListItem", "");
						bundle.putSerializable("returnResult", returnResult);
						bundle.putString("reporttype", reporttype);
					} else if (reporttype.equals("superrepairappoint")) {
						intent = new Intent(getApplicationContext(),
								SuperRepairAppointDetailActivity.class);
						bundle.putInt("position", 0);
						bundle.putString("reporttype", "repairappoint");
						bundle.putInt("pricetype", priceType);
						bundle.putSerializable(
								"saleWorkBenchPriceEnquiryListItem", "");
						bundle.putSerializable("returnResult", returnResult);
					} else if (reporttype.equals("repairappoint")) {
						intent = new Intent(getApplicationContext(),
								RepairAppointDetailActivity.class);
						bundle.putString("reporttype", reporttype);
						bundle.putInt("pricetype", priceType);
						bundle.putSerializable(
								"saleWorkBenchPriceEnquiryListItem", "");
						bundle.putSerializable("returnResult", returnResult);
					}
					intent.putExtras(bundle);
					// 将Intent传递给Activity
					startActivity(intent);
					// 动画
					overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 16:
				// Page reply: clears the record guard, then on ret 100 updates the label, appends
				// the items to allitemsList and rebuilds the adapter.
				fixbusy = false;
				// 隐藏进度条
				progressBar.setVisibility(View.GONE);
				if (fixRecordReturn.getSys() != null
						&& 100 == fixRecordReturn.getSys().getRet()) {
					// The empty-list text shows only when the first page comes back empty; every
					// other successful reply hides the label.
					if (fixRecordReturn.getItems().size() == 0
							&& index == 1) {
						genjitv.setText("暂无跟进记录");
					}else {
						genjitv.setVisibility(View.GONE);
					}
					for (int i = 0; i < fixRecordReturn.getItems().size(); i++) {//将请求得到的数据加到list后面
						allitemsList.add(fixRecordReturn.getItems().get(i));
					}
					// A total below 20 turns load-more off; otherwise the listener is installed
					// again on every successful page reply.
					if(fixRecordReturn.getTotal() < 20){
						jiluListView.setCanLoadMore(false);
					}else {
						jiluListView.setCanLoadMore(true);
						// 加载更多
						jiluListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									// Runs on the main thread: it increments index, starts a new
									// fetch and replaces handler; the worker thread reads handler
									// only in its finally block, so the new handler receives the
									// reply.
									public void onLoadMore() {
										if (CSTNet
												.getNetType(getApplicationContext()) != 0) {
											// 标识跟进记录请求是否繁忙
											if (!fixbusy) {
												fixbusy = true;
												// 页数+1
												index++;
												fixRecordThread = new FixRecordThread();
												// 发送线程
												new Thread(fixRecordThread)
														.start();
												// 创建新UIHandler
												handler = new UIHandler();
												// 判断要不要刷新数据
												ontoprefresh = false;
												// 要刷新
												onbottomrefresh = true;
											}
										} else {
											// 提示网络错误
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.neterror),
													Toast.LENGTH_SHORT).show();
										}
									}
								});
					}
					// 判断刷新方式
					if (onbottomrefresh) {
						// 创建适配器
						genJinJiLuListViewAdapter = new SameGenJinJiLuListViewAdapter(
								ServiceGuestBeiZhuActivity.this, allitemsList);
						// 添加适配器
						jiluListView.setAdapter(genJinJiLuListViewAdapter);
						// addListView runs after each new adapter so the list height follows the
						// new row count.
						addListView();
						// Scrolls to allitemsList.size() minus getTotal(); for example 40
						// accumulated records with a total of 20 select row 20.
						jiluListView
						.setSelection(allitemsList.size()- fixRecordReturn.getTotal());
					} else {
						// 创建适配器
						genJinJiLuListViewAdapter = new SameGenJinJiLuListViewAdapter(
								ServiceGuestBeiZhuActivity.this, fixRecordReturn.getItems());
						// 添加适配器
						jiluListView.setAdapter(genJinJiLuListViewAdapter);
						addListView();
						// Before any load-more, the adapter wraps only this page's items and the
						// list scrolls to the top.
						jiluListView.setSelection(0);
					}
					if (ontoprefresh) {
						// 通知更新
						genJinJiLuListViewAdapter.notifyDataSetChanged();
						// 刷新完成
						jiluListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						// 通知更新
						genJinJiLuListViewAdapter.notifyDataSetChanged();
						jiluListView.onLoadMoreComplete();
					}
				} else {
					// A failed load-more rolls index back, for example from 2 to 1, so the next
					// attempt increments it to 2 and asks for the same page again.
					if (onbottomrefresh) {
						jiluListView.onLoadMoreComplete();
						index = index - 1;
					}
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 30:
				// arg1 equal to 1 marks a failed record fetch; any other value means the note post
				// failed.
				if (msg.arg1 == 1) {
					fixbusy = false;
					if (onbottomrefresh) {
						jiluListView.onLoadMoreComplete();
						index = index - 1;
					}
				} else {
					busy = false;
				}
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}
}
