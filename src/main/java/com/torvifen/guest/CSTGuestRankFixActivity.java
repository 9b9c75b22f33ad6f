/*
 * Lets a user change a customer's grade or add a follow-up note, and lists that customer's past
 * follow-up records page by page. On start it reads rank, uid, wuid and returnResult from the
 * launch extras and fetches page 1 of the records on a worker thread. Saving posts a log entry
 * and, when the grade changed, a level update too; each runs on its own thread and reports to
 * UIHandler by message code (4 level, 5 records, 16 log, 30 failure). Busy flags keep one request
 * of each kind in flight, and the screen returns to CSTGuestDataActivity once the started posts
 * succeed. Choosing grade O while wuid is 0 or less first opens a full-screen popup for buyer and
 * vehicle details.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.CSTStringUtil;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CSTGuestRankFixActivity extends Activity implements OnClickListener {

	/**
	 * Shows the selected grade; on save its text is compared with rank to decide whether the grade
	 * changed.
	 */
	private TextView	rankTextView;
	private View		rankView;
	private Button		saveButton, sendpriceButton;
	private ImageButton	goback, close;
	private TextView	titletv;
	private String		carusername, carnumber, carno;
	private EditText	caruserEditText, carnumberEditText, carnoEditText;
	private ImageView	clearcarusernameImageView, clearcarnumberImageView, clearcarnoImageView;

	/**
	 * Grade passed in by the launcher; may be null.
	 */
	private String							rank;
	private View							hlayoutView, alayoutView, blayoutView, clayoutView, dlayoutView,
			elayoutView, wulayoutView;
	private PopupWindow						mPopupWindow;
	private PopupWindow						mtitlePopupWindow;
	private EditText						beizhuEditText;
	private GenJinJiLuListViewAdapter		genJinJiLuListViewAdapter;
	private RequestThread					requestThread;
	private FixRecordReturn					fixRecordReturn;
	private FixRecordThread					fixRecordThread;
	private ProgressBar						progressBar;
	private SendFeedBackReturn				sendFeedBackReturn;
	/**
	 * Supplies aid and advid to every request and is handed back to CSTGuestDataActivity, so it
	 * must be present in the extras.
	 */
	private MainReturn						returnResult;
	private UIHandler						handler;
	private String							uid, beizhu;
	/**
	 * Server code for the selected grade, set by the popup rows: H 1, A 2, B 3, C 4, O 7, F 8, 待标注
	 * 0.
	 */
	private String							guestLevel	= "1";
	/**
	 * From the extras; getInt gives 0 when absent, and 0 or less makes choosing O ask for vehicle
	 * details.
	 */
	private int								wuid;
	/**
	 * True while the level update runs; cleared by case 4, or by case 30 with arg1 4.
	 */
	private boolean							busy;
	/**
	 * True while a record page is being fetched; cleared by case 5 or by case 30 for that request.
	 */
	private boolean							requestbusy;
	/**
	 * True while the log post runs; cleared by case 16, or by case 30 with arg1 16.
	 */
	private boolean							fixbusy;
	private CustomListView					jiluListView;
	private boolean							gotoNext	= false;
	private TextView						genjitv;
	/**
	 * One-based page number of follow-up records; RequestFixRecordThread reads it when it runs,
	 * not when it is created.
	 */
	private int								index		= 1;
	/**
	 * onbottomrefresh is set when a load-more starts, after which case 5 shows the accumulated
	 * list instead of just the latest page.
	 */
	private boolean							onbottomrefresh, ontoprefresh;
	/**
	 * Every record page received so far, appended in arrival order, page 1 included.
	 */
	private ArrayList<FixRecord>			allitemsList;
	private ScrollView						scroll_sv;
	/**
	 * 0 means a note with no grade change (log post only); -1 means a grade change (level update
	 * plus log post). Set on each save before any thread starts.
	 */
	private int								fixType;
	/**
	 * Set when the level update succeeds; case 16 waits for it before leaving the screen.
	 */
	private boolean							levelDone;
	private String price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cstguestrankfix);
		// Both must be set before initData, because the fetch it starts ends in case 5, which
		// appends to allitemsList.
		allitemsList = new ArrayList<FixRecord>();
		fixType = -1;
		initView();
		initData();
	}

	private void initView() {
		rankTextView = (TextView) this.findViewById(R.id.guestranktv);
		rankView = this.findViewById(R.id.rank_ll);
		rankView.setOnClickListener(this);
		saveButton = (Button) this.findViewById(R.id.savebutton);
		saveButton.setOnClickListener(this);
		goback = (ImageButton) this.findViewById(R.id.title_btn_left);
		goback.setOnClickListener(this);
		scroll_sv = (ScrollView) this.findViewById(R.id.scroll_sv);
		genjitv = (TextView) this.findViewById(R.id.genjinjilu);
		beizhuEditText = (EditText) this.findViewById(R.id.beizhu_et);
		jiluListView = (CustomListView) this.findViewById(R.id.jilulistView);
		// Pull-to-refresh is off; load-more is turned on later by case 5 when a page reports a
		// total of 20 or more.
		jiluListView.setCanRefresh(false);
		progressBar = (ProgressBar) this.findViewById(R.id.login_processbar);
	}

	/**
	 * Sizes the list to show all rows at once so it can sit inside the ScrollView: height = rows *
	 * 150 * density / 2 px, e.g. 12 rows at density 3.0 give 12 * 150 * 1.5 = 2700.
	 */
	private void addListView() {
		int size = jiluListView.getCount();
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(metric);
		float densityd = metric.density;
		double dp = densityd / 2;
		int totalHeight = (int) (size * 150 * dp);
		ViewGroup.LayoutParams params = jiluListView.getLayoutParams();
		params.height = totalHeight;
		jiluListView.setLayoutParams(params);
		// On ACTION_DOWN the ScrollView is told not to intercept, so the list keeps the gesture;
		// interception returns only on ACTION_CANCEL. Returning false lets the list still handle
		// every event.
		jiluListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						setParentScrollAble(false);// 当手指按下的时候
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

	private void setParentScrollAble(boolean flag) {
		// true lets the ScrollView intercept touches again, false stops it.
		scroll_sv.requestDisallowInterceptTouchEvent(!flag);
	}

	public void initData() {
		// getExtras() must not be null; a null rank or "无" shows the default text "H级".
		rank = this.getIntent().getExtras().getString("rank");
		if (rank != null&&!rank.equals("无")) {
			rankTextView.setText(rank);
		}else{
			rankTextView.setText("H级");
		}
		// The grade row is clickable only when rank is non-null and contains neither "O" nor "F";
		// a null rank leaves it disabled.
		if(rank!=null&&!rank.contains("O")&&!rank.contains("F")){
			rankView.setEnabled(true);
		}else{
			rankView.setEnabled(false);
		}
		wuid = this.getIntent().getExtras().getInt("wuid");
		uid = this.getIntent().getExtras().getString("uid");
		returnResult = (MainReturn) this.getIntent().getExtras().getSerializable("returnResult");
		handler = new UIHandler();
		// A network type of 0 counts as offline; then no page is fetched, a toast shows and the
		// list stays empty.
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if (!requestbusy) {
				requestbusy = true;
				progressBar.setVisibility(View.VISIBLE);
				RequestFixRecordThread requestfixRecordThread = new RequestFixRecordThread();
				new Thread(requestfixRecordThread).start();
			}
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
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
		if (gotoNext) {
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		gotoNext = false;
	}

	private void initPopupWindow(Context context, View anchor) {
		View view = LayoutInflater.from(context).inflate(R.layout.cstguestrankfix_popwindow, null);
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.app_pop);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
			mPopupWindow.setFocusable(false);
		}
		view.setFocusable(true);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPopupWindow.dismiss();
			}
		});
		hlayoutView = view.findViewById(R.id.h_ll);
		alayoutView = view.findViewById(R.id.a_ll);
		blayoutView = view.findViewById(R.id.b_ll);
		clayoutView = view.findViewById(R.id.c_ll);
		dlayoutView = view.findViewById(R.id.d_ll);
		elayoutView = view.findViewById(R.id.e_ll);
		wulayoutView = view.findViewById(R.id.wu_ll);
		hlayoutView.setOnClickListener(this);
		alayoutView.setOnClickListener(this);
		blayoutView.setOnClickListener(this);
		clayoutView.setOnClickListener(this);
		dlayoutView.setOnClickListener(this);
		elayoutView.setOnClickListener(this);
		wulayoutView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_btn_left:
				onBack();
				break;
			case R.id.rank_ll:
				// The soft keyboard is hidden before the grade popup opens at the bottom of the
				// screen.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				// Each tap inflates a new popup and binds its seven grade rows to this onClick.
				initPopupWindow(getApplicationContext(), v);
				break;
			case R.id.savebutton:
				beizhu = beizhuEditText.getText().toString().trim();
				// No grade change is assumed when the text equals the incoming rank, "待标注" or the
				// default "H级". Picking H in the popup shows "H", which matches none of these
				// unless rank is "H", so it counts as a change.
				if (rankTextView.getText().equals(rank) || rankTextView.getText().equals("待标注")
						|| rankTextView.getText().toString().equals("H级")) {
					// beizhu comes from trim() and cannot be null here; with no grade change and
					// an empty note nothing is sent.
					if (beizhu == null || beizhu.equals("")) {
						Toast toast = Toast.makeText(getApplicationContext(), "亲，还没有修改等级", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						fixType = 0;
						postGuestLevelToServer();
					}
				} else {
					fixType = -1;
					if (beizhu != null && !beizhu.equals("")) {
						// Example: grade B with note "call back" gives "修改客户等级为B级<br/>备注内容：call
						// back". Grade O puts its full label "O（成交）" before "级".
						beizhu = "修改客户等级为" + rankTextView.getText().toString() + "级<br/>备注内容：" + beizhu;
					} else {
						beizhu = "修改客户等级为" + rankTextView.getText().toString() + "级";
					}
					// The car fields exist only after initTitlePopupWindow, which the O row opens
					// under this same wuid condition; their current text overwrites what the
					// popup's send button stored.
					if (guestLevel.equals("7") && (wuid<0||wuid == 0)) {
						carusername = caruserEditText.getText().toString().trim();
						carnumber = carnumberEditText.getText().toString().trim();
						carno = carnoEditText.getText().toString().trim();
						postGuestLevelToServer();
					} else {
						postGuestLevelToServer();
					}
				}
				break;
			case R.id.h_ll:
				rankTextView.setText("H");
				guestLevel = "1";
				mPopupWindow.dismiss();
				break;
			case R.id.a_ll:
				rankTextView.setText("A");
				guestLevel = "2";
				mPopupWindow.dismiss();
				break;
			case R.id.b_ll:
				rankTextView.setText("B");
				guestLevel = "3";
				mPopupWindow.dismiss();
				break;
			case R.id.c_ll:
				rankTextView.setText("C");
				guestLevel = "4";
				mPopupWindow.dismiss();
				break;
			case R.id.d_ll:
				rankTextView.setText("O（成交）");
				guestLevel = "7";
				// With no wuid the vehicle details popup opens at the top, anchored to the back
				// button.
				if (wuid <= 0) {
					initTitlePopupWindow(this, goback);
				}
				mPopupWindow.dismiss();
				break;
			case R.id.e_ll:
				rankTextView.setText("F（战败）");
				guestLevel = "8";
				mPopupWindow.dismiss();
				break;
			case R.id.wu_ll:
				rankTextView.setText("待标注");
				guestLevel = "0";
				mPopupWindow.dismiss();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
			// The back key is consumed and routed to onBack, which opens the data screen rather
			// than only popping this one.
			case KeyEvent.KEYCODE_BACK:
				onBack();
				result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	private void onBack() {
		// Starts a fresh CSTGuestDataActivity with uid and returnResult, then finishes; rank and
		// wuid are not passed on.
		Intent intent = new Intent(getApplicationContext(), CSTGuestDataActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		bundle.putSerializable("returnResult", returnResult);
		intent.putExtras(bundle);
		startActivity(intent);
		this.finish();
	}

	private void postGuestLevelToServer() {
		// A new handler is made on the main thread for each save; the worker threads read this
		// field when they finish, so replies arrive on the main thread.
		handler = new UIHandler();
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			// When fixType is not 0, the level update runs. The log post runs in every case. The
			// two requests run in parallel, and the screen is finished once all started requests
			// have succeeded. busy and fixbusy each allow only one request of their own kind at a time.
			if (fixType != 0) {
				if (!busy) {
					busy = true;
					levelDone = false;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			}
			if (!fixbusy) {
				fixbusy = true;
				progressBar.setVisibility(View.VISIBLE);
				fixRecordThread = new FixRecordThread();
				new Thread(fixRecordThread).start();
			}
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	class FixRecordThread implements Runnable {
		@Override
		public void run() {
			// Posts the log entry. fixType 0 sends the 【跟进】 prefix with type 0, anything else
			// sends 【修改等级】 with type 3. content is beizhu and name comes from the default
			// preferences, "" when unset.
			android.os.Message msg = new android.os.Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=saddlog";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("uid", uid));
				if (fixType == 0) {
					parames.add(new BasicNameValuePair("prefix", "【跟进】"));
					parames.add(new BasicNameValuePair("type", "0"));
				} else {
					parames.add(new BasicNameValuePair("prefix", "【修改等级】"));
					parames.add(new BasicNameValuePair("type", "3"));
				}
				parames.add(new BasicNameValuePair("content", beizhu));
				SharedPreferences preferencename = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				String name = preferencename.getString("name", "");
				parames.add(new BasicNameValuePair("name", name));
				String temp = Netlibrary.PostData2Url(api, parames);
				msg.obj = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 16;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				msg.arg1 = 16;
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
			android.os.Message msg = new android.os.Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=supdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("uid", uid));
				SharedPreferences preferencename = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// menuid is added only for role codes "3" and "6"; other roles, or none stored,
				// send no menuid.
				String roleCode = preferencename.getString("rolecode", "");
				if (roleCode.equals("3") || roleCode.equals("6")) {
					parames.add(new BasicNameValuePair("menuid", roleCode));
				}
				parames.add(new BasicNameValuePair("level", guestLevel));
				// Buyer name, plate and frame number go only with grade 7 and wuid 0 or less, the
				// same case that opens the details popup.
				if (guestLevel.equals("7") && (wuid<0||wuid == 0)) {
					parames.add(new BasicNameValuePair("uname", carusername));
					parames.add(new BasicNameValuePair("chepai", carnumber));
					parames.add(new BasicNameValuePair("frame", carno));
				}
				String temp = Netlibrary.PostData2Url(api, parames);
				msg.obj = JsonHelper.toSendFeedBackReturn(temp);
				// Success goes to case 4; failures go to case 30 with arg1 4, so busy is cleared
				// either way.
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				msg.arg1 = 4;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}

	class RequestFixRecordThread implements Runnable {
		@Override
		public void run() {
			android.os.Message msg = new android.os.Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=slog";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("uid", uid));
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				// The page is sent as a decimal string, e.g. index 3 gives "3".
				parames.add(new BasicNameValuePair("page", new StringBuilder("" + index).toString()));
				String temp = Netlibrary.PostData2Url(api, parames);
				// The parsed result goes into the shared fixRecordReturn field, not msg.obj; case
				// 5 reads it from there.
				fixRecordReturn = JsonHelper.toFixRecordReturn(temp);
				msg.what = 5;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				msg.arg1 = 5;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Runs on the main thread. Every case clears its own busy flag before touching the views. Case
	 * 30 clears the busy flag of the request that failed.
	 */
	class UIHandler extends Handler {
		/**
		 * The no-argument form binds to the looper of the creating thread, the main thread at
		 * every construction here.
		 */
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 4:
					busy = false;
					sendFeedBackReturn = (SendFeedBackReturn) msg.obj;
					progressBar.setVisibility(View.GONE);
					// A reply succeeds only when sys is non-null and its ret is 100.
					if (sendFeedBackReturn.getSys() != null && 100 == sendFeedBackReturn.getSys().getRet()) {
						levelDone = true;
						// If the log post is still running, leaving is left to case 16. Trace:
						// level reply first sets levelDone, sees fixbusy and waits; log reply then
						// finds busy false and levelDone true and finishes.
						if (fixbusy) {
							break;
						}
						Intent intent = new Intent(getApplicationContext(), CSTGuestDataActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("uid", uid);
						bundle.putSerializable("returnResult", returnResult);
						intent.putExtras(bundle);
						startActivity(intent);
						CSTGuestRankFixActivity.this.finish();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 5:
					requestbusy = false;
					progressBar.setVisibility(View.GONE);
					if (fixRecordReturn.getSys() != null && 100 == fixRecordReturn.getSys().getRet()) {
						// The "暂无跟进记录" placeholder is set only for an empty first page; any other
						// page hides the label.
						if (fixRecordReturn.getItems().size() == 0 && index == 1) {
							genjitv.setText("暂无跟进记录");
						} else {
							genjitv.setVisibility(View.GONE);
						}
						for (int i = 0; i < fixRecordReturn.getItems().size(); i++) {
							allitemsList.add(fixRecordReturn.getItems().get(i));
						}
						// A total below 20 turns off load-more; otherwise a new listener is
						// installed after every page.
						if (fixRecordReturn.getTotal() < 20) {
							jiluListView.setCanLoadMore(false);
						} else {
							jiluListView.setCanLoadMore(true);
							jiluListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
								@Override
								public void onLoadMore() {
									if (CSTNet.getNetType(getApplicationContext()) != 0) {
										if (!requestbusy) {
											requestbusy = true;
											RequestFixRecordThread fixRecordThread = new RequestFixRecordThread();
											// The page index is advanced before the thread starts,
											// since the thread reads `index` itself.
											handler = new UIHandler();
											// Marks this as a load-more, so the reply shows the
											// accumulated list and calls onLoadMoreComplete.
											ontoprefresh = false;
											onbottomrefresh = true;
											index += 1;
											new Thread(fixRecordThread).start();
										}
									} else {
										Toast.makeText(getApplicationContext(), getString(R.string.neterror),
												Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
						// After a load-more the adapter is rebuilt over all pages and scrolled to
						// size minus total, e.g. 40 rows and a total of 20 select row 20. The
						// first load shows only the items returned.
						if (onbottomrefresh) {
							genJinJiLuListViewAdapter = new GenJinJiLuListViewAdapter(CSTGuestRankFixActivity.this,
									allitemsList);
							jiluListView.setAdapter(genJinJiLuListViewAdapter);
							addListView();
							jiluListView.setSelection(allitemsList.size() - fixRecordReturn.getTotal());
						} else {
							genJinJiLuListViewAdapter = new GenJinJiLuListViewAdapter(CSTGuestRankFixActivity.this,
									fixRecordReturn.getItems());
							jiluListView.setAdapter(genJinJiLuListViewAdapter);
							addListView();
							jiluListView.setSelection(0);
						}
						if (ontoprefresh) {
							genJinJiLuListViewAdapter.notifyDataSetChanged();
							jiluListView.onRefreshComplete();// 告诉控件刷新完毕了。
						}
						if (onbottomrefresh) {
							genJinJiLuListViewAdapter.notifyDataSetChanged();
							jiluListView.onLoadMoreComplete();// 告诉控件刷新完毕了。
						}
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT)
								.show();
						if (onbottomrefresh && !ontoprefresh) {
							// A failed load-more steps index back so the next attempt asks for the
							// same page again.
							index--;
							jiluListView.onLoadMoreComplete();
						}
					}
					break;
				case 16:
					fixbusy = false;
					sendFeedBackReturn = (SendFeedBackReturn) msg.obj;
					progressBar.setVisibility(View.GONE);
					// Same success rule as case 4. The screen is left only when the level update,
					// if one was started, has also succeeded.
					if (sendFeedBackReturn.getSys() != null && 100 == sendFeedBackReturn.getSys().getRet()) {
						// With fixType 0 no level update was started, so only busy decides whether
						// to wait.
						if (busy || (fixType != 0 && !levelDone)) {
							break;
						}
						Intent intent = new Intent(getApplicationContext(), CSTGuestDataActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("uid", uid);
						bundle.putSerializable("returnResult", returnResult);
						intent.putExtras(bundle);
						startActivity(intent);
						CSTGuestRankFixActivity.this.finish();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 30:
					// arg1 names the failed request: 4 level update, 16 log post, anything else
					// the record fetch.
					if (msg.arg1 == 4) {
						busy = false;
					} else if (msg.arg1 == 16) {
						fixbusy = false;
					} else {
						requestbusy = false;
						if (onbottomrefresh && !ontoprefresh) {
							index--;
							jiluListView.onLoadMoreComplete();
						}
					}
					// The progress bar is hidden on any failure, even while another request is
					// still running.
					progressBar.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}

	private void initTitlePopupWindow(Context context, View anchor) {
		View view = LayoutInflater.from(context).inflate(R.layout.guestbuycarstatus_popwindow, null);
		// Full-screen popup that outside touches do not dismiss; it closes through the close
		// button or an accepted send.
		mtitlePopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(0);
		mtitlePopupWindow.setBackgroundDrawable(dw);
		mtitlePopupWindow.setOutsideTouchable(false);
		mtitlePopupWindow.setAnimationStyle(R.style.AnimTop);
		mtitlePopupWindow.update();
		mtitlePopupWindow.setTouchable(true);
		mtitlePopupWindow.setFocusable(true);
		// The popup window resizes when the soft keyboard opens, so the fields stay above it.
		mtitlePopupWindow.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (!mtitlePopupWindow.isShowing()) {
			mtitlePopupWindow.showAtLocation(anchor, Gravity.TOP, 0, 0);
			mtitlePopupWindow.setFocusable(false);
		}
		view.setFocusable(true);
		// An empty click listener on the root consumes taps on the popup background.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		close = (ImageButton) view.findViewById(R.id.close);
		caruserEditText = (EditText) view.findViewById(R.id.carusername);
		carnumberEditText = (EditText) view.findViewById(R.id.carnumber);
		carnoEditText = (EditText) view.findViewById(R.id.carno);
		clearcarusernameImageView = (ImageView) view.findViewById(R.id.clearcarusernameimage);
		clearcarnumberImageView = (ImageView) view.findViewById(R.id.clearcarnumberimage);
		clearcarnoImageView = (ImageView) view.findViewById(R.id.clearcarnoimage);
		caruserEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each clear icon shows only while its field has text; tapping it empties the
				// field, which hides the icon again.
				if (s.length() > 0) {
					clearcarusernameImageView.setVisibility(View.VISIBLE);
				} else {
					clearcarusernameImageView.setVisibility(View.INVISIBLE);
				}
			}
		});
		carnumberEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					clearcarnumberImageView.setVisibility(View.VISIBLE);
				} else {
					clearcarnumberImageView.setVisibility(View.INVISIBLE);
				}
			}
		});
		carnoEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					clearcarnoImageView.setVisibility(View.VISIBLE);
				} else {
					clearcarnoImageView.setVisibility(View.INVISIBLE);
				}
			}
		});
		clearcarusernameImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				caruserEditText.setText("");
			}
		});
		clearcarnumberImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				carnumberEditText.setText("");
			}
		});
		clearcarnoImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				carnoEditText.setText("");
			}
		});
		sendpriceButton = (Button) view.findViewById(R.id.sendprice_btn);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mtitlePopupWindow.dismiss();
			}
		});
		sendpriceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values stored here go into the level update; saving later reads the fields
				// again.
				carusername = caruserEditText.getText().toString().trim();
				carnumber = carnumberEditText.getText().toString().trim();
				carno = carnoEditText.getText().toString().trim();
				if (carnumber != null && !carnumber.equals("")) {
					// A non-empty plate is accepted when it matches any of the seven plate
					// formats, or when a frame number is given even if the plate matches none.
					if (CSTStringUtil.checkCarNO(carnumber) || CSTStringUtil.checkOneCarNO(carnumber)
							|| CSTStringUtil.checkTwoCarNO(carnumber) || CSTStringUtil.checkThreeCarNO(carnumber)
							|| CSTStringUtil.checkFourCarNO(carnumber) || CSTStringUtil.checkFiveCarNO(carnumber)
							|| CSTStringUtil.checkSixCarNO(carnumber) || (carno != null && !carno.equals(""))) {
						if (mtitlePopupWindow != null) {
							mtitlePopupWindow.dismiss();
						}
					} else {
						Toast toast = Toast.makeText(getApplicationContext(), "亲，您的车牌号格式不对哦...", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} else {
					// An empty plate is accepted without any format check and just closes the
					// popup.
					if (carnumber == null || carnumber.equals("")) {
						if (mtitlePopupWindow != null) {
							mtitlePopupWindow.dismiss();
						}
					}
				}
			}
		});
	}
}
