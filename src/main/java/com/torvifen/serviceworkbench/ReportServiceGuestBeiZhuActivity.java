/*
 * Shows a customer's follow-up records and lets the user submit a new follow-up note. On create it
 * reads the customer and report context from the launching intent and, if a network is available,
 * fetches page one of the records on a background thread. Each network runnable stores its parsed
 * reply in a field and posts a message code to UIHandler. UIHandler is built on the main thread in
 * initData; it clears the matching busy flag, fills or extends the list, and after a successful
 * submit stores the note locally and opens the next screen for the report type. The busy flags and
 * page index are shared by the click path, the load-more path and the handler.
 */
package com.torvifen.serviceworkbench;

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
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.GenJinJiLuListViewAdapter;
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

public class ReportServiceGuestBeiZhuActivity extends Activity implements
		View.OnClickListener {
	private EditText beizhuEditText;
	private Button sendbeizhuButton;
	private ImageButton goback;
	/**
	 * reporttype picks the request parameters and the next screen. beizhu holds the trimmed note
	 * captured at send time, which RequestThread reads. remarks starts as the intent value and is
	 * replaced by beizhu after a successful submit.
	 */
	private String reporttype, uid, id, beizhu, remarks;
	/**
	 * Passed in by the intent; both requests take advid and aid from it, and it is forwarded to
	 * the next screen.
	 */
	private MainReturn returnResult;
	/**
	 * Written by RequestThread just before it posts message 4, and read by the handler for that
	 * message.
	 */
	private SendFeedBackReturn sendFeedBackReturn;
	private RequestThread requestThread;
	private FixRecordThread fixRecordThread;
	private ProgressBar progressBar;
	private UIHandler handler;
	/**
	 * busy guards the submit request. gotoNext picks the exit animation in onPause, which resets
	 * it to false.
	 */
	private boolean busy, gotoNext = false;
	private GenJinJiLuListViewAdapter genJinJiLuListViewAdapter;
	/**
	 * Holds every record page loaded so far, so that load-more can show the whole list.
	 */
	private ArrayList<FixRecord> allitemsList = new ArrayList<FixRecord>();
	/**
	 * Written by FixRecordThread just before it posts message 16.
	 */
	private FixRecordReturn fixRecordReturn;
	/**
	 * priceType comes from the intent and is forwarded. index is the 1-based page number sent as
	 * "page".
	 */
	private int priceType, index = 1;
	/**
	 * onbottomrefresh is set when a load-more request starts, so that the next message 16 appends
	 * rows instead of replacing them.
	 */
	private boolean onbottomrefresh, fixbusy, ontoprefresh;
	private ScrollView scroll_sv;
	private CustomListView jiluListView;
	private TextView genjitv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_cstguestbeizhu);
		initView();
		initData();
	}

	/**
	 * The send button starts disabled with its inactive background and is enabled later by the
	 * text watcher. Pull-to-refresh is turned off on the record list, leaving only load-more.
	 */
	private void initView() {
		goback = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		sendbeizhuButton = (Button) findViewById(R.id.sendbeizhu_btn);
		goback.setOnClickListener(this);
		sendbeizhuButton.setOnClickListener(this);
		sendbeizhuButton
				.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
		sendbeizhuButton.setEnabled(false);
		scroll_sv = (ScrollView) findViewById(R.id.scroll_sv);
		genjitv = (TextView) findViewById(R.id.genjinjilu);
		beizhuEditText = (EditText) findViewById(R.id.beizhu_et);
		jiluListView = (CustomListView) findViewById(R.id.jilulistView);
		jiluListView.setCanRefresh(false);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
	}

	/**
	 * @Description: 添加列表.
	 */
	private void addListView() {
		// Sizes the list to fit all rows inside the scroll view: the height in pixels is count ×
		// 150 × density / 2. For example, 4 rows at density 3.0 give 4 × 150 × 1.5 = 900 px.
		int count = jiluListView.getCount();
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(metric);
		float densityd = metric.density;
		double density = densityd / 2.0;
		int totalHeight = (int) (count * 150 * density);
		ViewGroup.LayoutParams params = jiluListView.getLayoutParams();
		params.height = totalHeight;
		jiluListView.setLayoutParams(params);
		// On touch down the parent scroll view is told not to intercept, so the list scrolls
		// itself. On cancel the parent gets its scrolling back. Returning false leaves the event
		// for the list's own handling.
		jiluListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				int id = ev.getAction();
				switch (id) {
				case MotionEvent.ACTION_DOWN:
					setParentScrollAble(false);
					break;
				case MotionEvent.ACTION_CANCEL:
					setParentScrollAble(true);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 将滑动事件从子控件（listview）中拦截下来，不要传递给父控件（ScrollView）
	 * 
	 * @param flag
	 *            当flag为true时，表示子控件不要拦截事件、 false的话，事件就给子控件拦截
	 */
	private void setParentScrollAble(boolean flag) {
		// The flag is inverted: passing false asks the ScrollView not to intercept, and passing
		// true lets it intercept again.
		scroll_sv.requestDisallowInterceptTouchEvent(!flag);// 这里的parentView是listView的父控件。
	}

	public void initData() {
		// All values come from the launch extras. A missing "pricetype" reads as 0.
		uid = getIntent().getExtras().getString("uid");
		id = getIntent().getExtras().getString("id");
		reporttype = getIntent().getExtras().getString("reporttype");
		priceType = getIntent().getExtras().getInt("pricetype");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		remarks = getIntent().getExtras().getString("remarks");
		if (remarks != null) {
			if (remarks.equals("null")) {

			}
		}
		// Puts the cursor after any existing text.
		beizhuEditText.setSelection(beizhuEditText.length());
		beizhuEditText.addTextChangedListener(new TextWatcher() {

			/**
			 * 编辑框内容改变的时候会执行该方法
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			/**
			 * 编辑框内容改变之前会执行该方法
			 */
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			/**
			 * 编辑框内容改变之后会执行该方法
			 */
			@Override
			public void afterTextChanged(Editable s) {
				// Once the trimmed text is non-blank, the button gets its active background and is
				// enabled. Clearing the text afterwards does not disable it again.
				if (s.toString().trim() == null
						|| s.toString().trim().equals("")) {
				} else {
					sendbeizhuButton
							.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_enlargeroadmap_road_name);
					sendbeizhuButton.setEnabled(true);
				}
			}
		});
		// The runnables and the handler must exist before the first request starts, because
		// FixRecordThread posts to the handler field when it finishes.
		requestThread = new RequestThread();
		fixRecordThread = new FixRecordThread();
		handler = new UIHandler();
		// A net type of 0 is treated as "no network": the user gets a toast and no request is
		// made.
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			// The fixbusy flag keeps a second follow-up record request from starting while one is
			// running. The handler clears it on a result of 16 or 30.
			if (!fixbusy) {
				fixbusy = true;
				progressBar.setVisibility(View.VISIBLE);
				new Thread(fixRecordThread).start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// The back button and the send button share this listener and are told apart by view id.
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:// 返回
			onBack();
			break;
		case R.id.sendbeizhu_btn:// 发送跟进
			// beizhu is captured here on the main thread before RequestThread starts, so the
			// thread sends exactly this text.
			beizhu = beizhuEditText.getText().toString().trim();
			if (beizhu == null || beizhu.equals("")) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.inputerror), Toast.LENGTH_SHORT)
						.show();
			} else {
				postBeiZhuToServer();
			}
			break;
		default:
			break;
		}
	}

	private void onBack() {
		onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs onBackPressed and then still passes the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the logged-in user id from preferences (empty if unset) and writes remarks for that
	 * user and customer. It calls setSerivceUserRemark when the stored remark is non-null and
	 * equals the empty string, and updateSerivceUserRemark in every other case.
	 */
	private void saveGuestBeiZhu() {
		String userID = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("id", "");
		CSTSQLiteDateBaseService cstsqLiteDateBaseService = CSTSQLiteDateBaseService
				.getInstance(getApplicationContext());
		if (cstsqLiteDateBaseService.getSerivceUserRemark(userID, uid) != null
				&& cstsqLiteDateBaseService.getSerivceUserRemark(userID, uid)
						.equals("")) {
			cstsqLiteDateBaseService
					.setSerivceUserRemark(userID, uid, remarks);
		} else {
			cstsqLiteDateBaseService.updateSerivceUserRemark(userID, uid,
					remarks);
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
		// A forward transition when moving on, otherwise the right-side back transition. The flag
		// is reset so the next pause defaults to the back animation.
		if (gotoNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		gotoNext = false;
	}

	/**
	 * 添加跟进等级
	 */
	private void postBeiZhuToServer() {
		// Only starts the submit when a network is present and no submit is running. A second tap
		// during a request does nothing.
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			// The busy flag allows only one submit at a time. It is cleared when the handler
			// receives message 4 or 30.
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	class FixRecordThread implements Runnable {
		@Override
		public void run() {
			// Builds the record-list POST. For "shouhou" it sends only advid, uid, aid and page.
			// Other types also send type ("1" for the two price insurance types, "2" otherwise)
			// and id. For example, "xubaopriceinsurance" with index 2 sends type=1, id and page=2.
			// The message is posted in finally so that the handler hears about both success and
			// failure.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=alog";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				parames.add(new BasicNameValuePair("uid", uid));
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				if (reporttype.equals("shouhou")) {

				} else {
					String fixtype = "2";
					if (reporttype.equals("priceinsurance")
							|| reporttype.equals("xubaopriceinsurance")) {
						fixtype = "1";
					}
					parames.add(new BasicNameValuePair("type", fixtype));
					parames.add(new BasicNameValuePair("id", id));
				}
				parames.add(new BasicNameValuePair("page", index + ""));
				String temp = Netlibrary.PostData2Url(api, parames);
				fixRecordReturn = JsonHelper.toFixRecordReturn(temp);
				msg.what = 16;
			} catch (Exception e) {
				// arg1 = 1 tells the handler's shared error case that the record list failed, not
				// the submit.
				msg.obj = e.getMessage();
				msg.arg1 = 1;
				msg.what = 30;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}

	class RequestThread implements Runnable {
		@Override
		public void run() {
			// Builds the submit POST. type is 0 for "shouhou", 1 for the two price insurance types
			// and 2 for anything else. For the price insurance types, prefix is added only when
			// priceType is 0 to 3; for the remaining types, when it is 0 to 4. Outside those
			// values no prefix parameter is sent: for example, priceType 5 with a repair type
			// sends no prefix.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=aaddlog";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				int type = 2;
				parames.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("uid", uid));
				if (reporttype.equals("shouhou")) {
					parames.add(new BasicNameValuePair("prefix", "【跟进】"));
					type = 0;
				} else if (reporttype.equals("priceinsurance")
						|| reporttype.equals("xubaopriceinsurance")) {
					if (priceType == 0) {
						parames.add(new BasicNameValuePair("prefix", "【跟进】"));
					} else if (priceType == 1) {
						parames.add(new BasicNameValuePair("prefix", "【跟进】"));
					} else if (priceType == 2) {
						parames.add(new BasicNameValuePair("prefix", "【跟进】"));
					} else if (priceType == 3) {
						parames.add(new BasicNameValuePair("prefix", "【跟进】"));
					}
					type = 1;
					parames.add(new BasicNameValuePair("id", id));
				} else {
					if (priceType == 0) {
						parames.add(new BasicNameValuePair("prefix", "【跟进】"));
					} else if (priceType == 1) {
						parames.add(new BasicNameValuePair("prefix", "【跟进】"));
					} else if (priceType == 2) {
						parames.add(new BasicNameValuePair("prefix", "【跟进】"));
					} else if (priceType == 3) {
						parames.add(new BasicNameValuePair("prefix", "【跟进】"));
					} else if (priceType == 4) {
						parames.add(new BasicNameValuePair("prefix", "【跟进】"));
					}
					type = 2;
					parames.add(new BasicNameValuePair("id", id));
				}
				parames.add(new BasicNameValuePair("type", type + ""));
				parames.add(new BasicNameValuePair("content", beizhu));
				// The user's display name comes from preferences and is sent as an empty string if
				// unset.
				String userName = PreferenceManager.getDefaultSharedPreferences(
						getApplicationContext()).getString("name", "");
				parames.add(new BasicNameValuePair("name", userName));
				String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				// arg1 stays at its default of 0 here, so the handler treats this failure as a
				// submit error.
				msg.what = 30;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Processes results on the thread whose looper it was built with. Both request threads post
	 * here, so every field the workers fill is read only inside handleMessage.
	 */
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
				// A reply counts as successful only when its sys block exists and its ret equals
				// 100. Any other reply gives a request-error toast and leaves the screen open.
				if (sendFeedBackReturn.getSys() != null
						&& 100 == sendFeedBackReturn.getSys()
								.getRet()) {
					// After-sale follow-ups go back to the customer data screen. Other types save
					// the note locally and open their own detail screen.
					if (reporttype.equals("shouhou")) {
						Intent infoIntent = new Intent(
								getApplicationContext(),
								CSTServiceGuestDataActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("uid", uid);
						bundle.putSerializable("returnResult", returnResult);
						infoIntent.putExtras(bundle);
						startActivity(infoIntent);
						overridePendingTransition(
								com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
								R.anim.push_left_out);
						finish();
					} else {
						remarks = beizhu;
						String userID = PreferenceManager
								.getDefaultSharedPreferences(
										getApplicationContext()).getString(
										"id", "");
						CSTSQLiteDateBaseService cstsqLiteDateBaseService = CSTSQLiteDateBaseService
								.getInstance(getApplicationContext());
						// The local remark is updated when a non-empty one already exists for this
						// user and customer; otherwise a new one is written.
						if (cstsqLiteDateBaseService.getSerivceUserRemark(
								userID, uid) != null
								&& !cstsqLiteDateBaseService
										.getSerivceUserRemark(userID, uid)
										.equals("")) {
							cstsqLiteDateBaseService.updateSerivceUserRemark(
									userID, uid, remarks);
						} else {
							cstsqLiteDateBaseService.setSerivceUserRemark(
									userID, uid, remarks);
						}
						// Each detail screen gets the price type, the returnResult and the report
						// type. The last branch sends every other report type as "repairappoint".
						if (reporttype.equals("priceinsurance")) {
							Intent infoIntent = new Intent(
									getApplicationContext(),
									PriceInsuranceDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("pricetype", priceType);
							bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", "");
							bundle.putSerializable("returnResult", returnResult);
							bundle.putString("reporttype", reporttype);
							infoIntent.putExtras(bundle);
							startActivity(infoIntent);
							overridePendingTransition(
									com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
									R.anim.push_left_out);
						} else if (reporttype.equals("xubaopriceinsurance")) {
							Intent infoIntent = new Intent(
									getApplicationContext(),
									XuBaoPriceInsuranceDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("pricetype", priceType);
							bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", "");
							bundle.putSerializable("returnResult", returnResult);
							bundle.putString("reporttype", reporttype);
							infoIntent.putExtras(bundle);
							startActivity(infoIntent);
							overridePendingTransition(
									com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
									R.anim.push_left_out);
						} else {
							Intent infoIntent = new Intent(
									getApplicationContext(),
									RepairAppointDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("reporttype", "repairappoint");
							bundle.putInt("pricetype", priceType);
							bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", "");
							bundle.putSerializable("returnResult", returnResult);
							infoIntent.putExtras(bundle);
							startActivity(infoIntent);
							overridePendingTransition(
									com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
									R.anim.push_left_out);
						}
						finish();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 16:
				// Clears fixbusy first, so that a new load-more can start even if this reply is an
				// error.
				fixbusy = false;
				progressBar.setVisibility(View.GONE);
				if (fixRecordReturn.getSys() != null
						&& 100 == fixRecordReturn.getSys()
								.getRet()) {
					// The placeholder text appears only when page one is empty. Otherwise the
					// label is hidden.
					if (fixRecordReturn.getItems().size() == 0 && index == 1) {
						genjitv.setText("暂无跟进记录");
					} else {
						genjitv.setVisibility(View.GONE);
					}
					for (int i = 0; i < fixRecordReturn.getItems().size(); i++) {
						allitemsList.add(fixRecordReturn.getItems().get(i));
					}
					// A total below 20 turns off load-more. Otherwise a listener is attached that
					// requests the next page.
					if (fixRecordReturn.getTotal() < 20) {
						jiluListView.setCanLoadMore(false);
					} else {
						jiluListView.setCanLoadMore(true);
						jiluListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									@Override
									public void onLoadMore() {
										if (CSTNet
												.getNetType(getApplicationContext()) != 0) {
											if (!fixbusy) {
												fixbusy = true;
												// index is advanced before the thread starts, so the
												// request asks for the next page. A failed request
												// rolls it back below.
												index++;
												fixRecordThread = new FixRecordThread();
												new Thread(fixRecordThread)
														.start();
												// The handler field is replaced with a new handler
												// after the thread starts. The thread reads the
												// field when it finishes, so its result goes to
												// whichever handler is stored at that moment.
												handler = new UIHandler();
												ontoprefresh = false;
												onbottomrefresh = true;
											}
										} else {
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.neterror),
													Toast.LENGTH_SHORT).show();
										}
									}
								});
					}
					// On load-more the adapter is rebuilt over the whole accumulated list, and the
					// selection moves to size − total. For example, 40 rows with a total of 20
					// select row 20.
					if (onbottomrefresh) {
						genJinJiLuListViewAdapter = new GenJinJiLuListViewAdapter(
								ReportServiceGuestBeiZhuActivity.this,
								allitemsList);
						jiluListView
								.setAdapter(genJinJiLuListViewAdapter);
						jiluListView.setSelection(allitemsList.size()
								- fixRecordReturn.getTotal());
					} else {
						// On the first load the adapter shows only this reply's items, which are
						// also the only rows in allitemsList at that point.
						genJinJiLuListViewAdapter = new GenJinJiLuListViewAdapter(
								ReportServiceGuestBeiZhuActivity.this,
								fixRecordReturn.getItems());
						jiluListView
								.setAdapter(genJinJiLuListViewAdapter);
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
					// Rolling index back means the next load-more asks for the same page again.
					if (onbottomrefresh) {
						jiluListView.onLoadMoreComplete();
						index = index - 1;
					}
				}
				break;
			// Any thrown exception from either request lands here; arg1 1 marks the follow-up
			// record list, anything else the submit.
			case 30:
				if (msg.arg1 == 1) {
					fixbusy = false;
					if (onbottomrefresh) {
						jiluListView.onLoadMoreComplete();
						index = index - 1;
					}
				} else {
					busy = false;
				}
				// The progress bar is hidden for both kinds of failure, and one connection-error
				// toast is shown either way.
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	}
}
