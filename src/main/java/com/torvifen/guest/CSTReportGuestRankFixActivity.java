/*
 * Lets a user change a guest's level and add a follow-up note, and shows that guest's follow-up
 * history as a paged list. Startup reads the guest's current rank and identifiers from the
 * launching intent, then loads page one of the history on a worker thread. Saving either posts the
 * new level and then a log entry, or posts only a log entry when the level is unchanged. Choosing
 * level "O（成交）" may first require car details from a second popup. All worker threads write their
 * parsed result into shared fields and report back through one UIHandler by message code, which
 * clears the matching busy flag and updates the screen.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.torvifen.model.GuestDataReturn;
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

public class CSTReportGuestRankFixActivity extends Activity implements
		OnClickListener {

	/**
	 * Set while a level update request is in flight, so repeated saves don't start a second
	 * RequestThread; cleared by message 4 or 30.
	 */
	private boolean busy;

	private View rankView;

	/**
	 * Rank label passed in by the launching screen; compared with the displayed label on save to
	 * decide whether the level changed.
	 */
	private String rank;
	private TextView rankTextView;

	private EditText beizhuEditText;
	private EditText caruserEditText;
	private EditText carnumberEditText;
	private EditText carnoEditText;

	/**
	 * Car owner, plate and frame values read from the car-detail popup; RequestThread sends them
	 * only for level "7" with wuid at or below zero.
	 */
	private String carusername;
	private String carnumber;
	private String carno;

	/**
	 * Note text for the log entry; the save handler rewrites it into the final content that
	 * FixRecordThread posts.
	 */
	private String beizhu;
	private Button saveButton;

	private GuestDataReturn guestDataReturn;

	private View hlayoutView;
	private View alayoutView;
	private View blayoutView;
	private View clayoutView;
	private View dlayoutView;
	private View elayoutView;
	private View wulayoutView;

	private PopupWindow mtitlePopupWindow;
	private PopupWindow mPopupWindow;

	private ImageButton goback;

	private ImageButton close;

	private ScrollView scroll_sv;
	private CustomListView jiluListView;

	private ImageView clearcarnoImageView;
	private ImageView clearcarnumberImageView;
	private ImageView clearcarusernameImageView;

	private GenJinJiLuListViewAdapter genJinJiLuListViewAdapter;

	private String uid;

	private MainReturn returnResult;

	private SendFeedBackReturn sendFeedBackReturn;

	private UIHandler handler;

	private ProgressBar progressBar;

	/**
	 * Guards RequestFixRecordThread so the first load and each load-more run one at a time;
	 * cleared by message 5 or 30.
	 */
	private boolean requestbusy;

	private RequestThread requestThread;

	private FixRecordReturn fixRecordReturn;

	/**
	 * Level code sent to the server; the picker maps H, A, B, C, O, F and 待标注 to 1, 2, 3, 4, 7, 8
	 * and 0. Stays "1" until a row is picked.
	 */
	private String guestLevel = "1";

	private TextView genjitv;

	/**
	 * Guards FixRecordThread, which runs either directly for a note-only save or after a
	 * successful level update.
	 */
	private boolean fixbusy;

	private FixRecordThread fixRecordThread;

	/**
	 * One-based page number sent with each history request; raised before a load-more and lowered
	 * again if that request fails.
	 */
	private int index = 1;

	private boolean gotoNext = false;

	/**
	 * Read from the intent; when zero or negative, choosing level "7" opens the car-detail popup
	 * and the save must send car details.
	 */
	private int wuid;

	private Button sendpriceButton;

	private String price;

	/**
	 * Tell message 5 whether the page came from a pull-down refresh or a load-more, which decides
	 * the adapter's backing list and which completion callback runs.
	 */
	private boolean ontoprefresh;
	private boolean onbottomrefresh;

	// 为 0 时只提交跟进记录，不修改等级
	private int fixType = -1;

	/**
	 * Every history item received so far, across pages; load-more results are shown from this
	 * list.
	 */
	private ArrayList<FixRecord> allitemsList = new ArrayList<FixRecord>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initView must bind the views before initData writes the rank label and
		// shows the progress bar.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cstguestrankfix);
		initView();
		initData();
	}

	private void initView() {
		rankTextView = (TextView) findViewById(R.id.guestranktv);

		rankView = findViewById(R.id.rank_ll);
		rankView.setOnClickListener(this);

		saveButton = (Button) findViewById(R.id.savebutton);
		saveButton.setOnClickListener(this);

		goback = (ImageButton) findViewById(R.id.goback);
		goback.setOnClickListener(this);

		scroll_sv = (ScrollView) findViewById(R.id.scroll_sv);

		genjitv = (TextView) findViewById(R.id.genjinjilu);
		beizhuEditText = (EditText) findViewById(R.id.beizhu_et);
		jiluListView = (CustomListView) findViewById(R.id.jilulistView);
		// Pull-to-refresh is off, so only the load-more path triggers further history requests.
		jiluListView.setCanRefresh(false);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
	}

	/**
	 * Gives the history list a fixed height of its row count times 150 times half the screen
	 * density, so it lays out in full inside the outer ScrollView. With 4 rows at density 3.0 that
	 * is 4 × 150 × 1.5 = 900 pixels. Called after each new adapter is set, so the count is
	 * current.
	 */
	private void addListView() {
		int size = jiluListView.getCount();

		DisplayMetrics metric = new DisplayMetrics();
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(metric);

		float density = metric.density;
		double dp = density / 2.0;

		int totalHeight = (int) (size * 150 * dp);

		ViewGroup.LayoutParams params = jiluListView.getLayoutParams();
		params.height = totalHeight;
		jiluListView.setLayoutParams(params);
		// A touch on the list stops the ScrollView from intercepting the gesture, so the list
		// itself scrolls; a cancelled gesture gives scrolling back to the page. Returning false
		// leaves the event for the list's own handling.
		jiluListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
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
	 * 设置整个页面是否可以滚动
	 * 
	 * @param flag
	 */
	private void setParentScrollAble(boolean flag) {
		// Inverts the flag because the ScrollView call asks whether to disallow interception:
		// passing false here blocks the page from scrolling.
		scroll_sv.requestDisallowInterceptTouchEvent(!flag);
	}

	/**
	 * Requires the launching intent to carry extras, since every read goes through getExtras().
	 */
	public void initData() {
		rank = getIntent().getExtras().getString("rank");
		// A missing rank or the placeholder "无" shows "H级" instead.
		if (rank != null && !rank.equals("无")) {
			rankTextView.setText(rank);
		} else {
			rankTextView.setText("H级");
		}
		// Ranks containing O or F, the letters the picker uses for levels 7 and 8, lock the
		// picker; a null rank locks it as well.
		if (rank == null || rank.contains("O") || rank.contains("F")) {
			rankView.setEnabled(false);
		} else {
			rankView.setEnabled(true);
		}
		wuid = getIntent().getExtras().getInt("wuid");
		uid = getIntent().getExtras().getString("uid");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		guestDataReturn = (GuestDataReturn) getIntent().getExtras()
				.getSerializable("guestDataReturn");

		// The handler is created here on the main thread, so every worker message is handled
		// there. It must exist before the thread below starts, or that thread's result is dropped.
		handler = new UIHandler();
		// With no network only a toast is shown and the history stays empty; nothing retries
		// automatically.
		if (CSTNet.getNetType(getApplicationContext()) == 0) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		} else {
			if (!requestbusy) {
				requestbusy = true;
				progressBar.setVisibility(View.VISIBLE);
				RequestFixRecordThread requestfixRecordThread = new RequestFixRecordThread();
				new Thread(requestfixRecordThread).start();
			}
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
		// Chooses the exit animation from gotoNext and then resets it, so the flag only affects
		// the next pause.
		if (gotoNext) {
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		gotoNext = false;
	}

	/**
	 * Builds a fresh bottom-anchored level picker each time the rank row is tapped. Every level
	 * row sends its click to this activity's onClick, and tapping the popup's own background
	 * dismisses it.
	 */
	private void initPopupWindow(Context context, View parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.cstguestrankfix_popwindow, null);

		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.app_pop);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);

		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

			mPopupWindow.setFocusable(false);
		}

		view.setFocusable(true);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mPopupWindow.dismiss();
			}

		});
		// These rows are re-bound on every open, so the fields always point at the latest popup.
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
		case R.id.goback:
			onBack();
			break;
		case R.id.rank_ll:
			// Hides the soft keyboard first so it does not cover the picker that opens from the
			// bottom.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null)
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			initPopupWindow(this.getApplicationContext(), v);
			break;
		case R.id.savebutton:
			beizhu = beizhuEditText.getText().toString().trim();
			// A level change counts only when the label differs from the incoming rank and is
			// neither "待标注" nor "H级". For label A the note then becomes "修改客户等级为A级", or that text
			// followed by "<br/>备注内容：" and the typed note.
			if (!rankTextView.getText().equals(rank)
					&& !rankTextView.getText().equals("待标注")
					&& !rankTextView.getText().toString().equals("H级")) {
				fixType = -1;
				if (beizhu == null || beizhu.equals("")) {
					beizhu = "修改客户等级为" + rankTextView.getText().toString()
							+ "级";
				} else {
					beizhu = "修改客户等级为" + rankTextView.getText().toString()
							+ "级" + "<br/>" + "备注内容：" + beizhu;
				}
				// Level "7" with wuid at or below zero needs car details. The car fields exist
				// here because only that same choice, through initTitlePopupWindow, creates them.
				if (guestLevel.equals("7") && (wuid < 0 || wuid == 0)) {
					carusername = caruserEditText.getText().toString().trim();
					carnumber = carnumberEditText.getText().toString().trim();
					carno = carnoEditText.getText().toString().trim();
					if (carusername != null && !carusername.equals("")) {
						// Since && binds tighter than ||, this passes when the plate is non-empty
						// and matches one of the seven CSTStringUtil checks, or when a frame
						// number is given. For example, an empty plate with a frame number present
						// still posts.
						if ((carnumber != null && !carnumber.equals(""))
								&& (CSTStringUtil.checkCarNO(carnumber)
										|| CSTStringUtil
												.checkOneCarNO(carnumber)
										|| CSTStringUtil
												.checkTwoCarNO(carnumber)
										|| CSTStringUtil
												.checkThreeCarNO(carnumber)
										|| CSTStringUtil
												.checkFourCarNO(carnumber)
										|| CSTStringUtil
												.checkFiveCarNO(carnumber) || CSTStringUtil
											.checkSixCarNO(carnumber))
								|| (carno != null && !carno.equals(""))) {
							postGuestLevelToServer();
						} else {
							// Reached only when the frame number is empty and the plate is empty
							// or matches no pattern, so an empty plate shows both the plate and
							// the frame toasts.
							if (carnumber == null || carnumber.equals("")) {
								Toast toast = Toast.makeText(
										getApplicationContext(),
										"亲，还没有填写车牌号", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								if (carno == null || carno.equals("")) {
									toast = Toast.makeText(
											getApplicationContext(),
											"亲，还没有填写车架号",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								} else {
									postGuestLevelToServer();
								}
							} else if (!CSTStringUtil.checkCarNO(carnumber)
									&& !CSTStringUtil.checkOneCarNO(carnumber)
									&& !CSTStringUtil.checkTwoCarNO(carnumber)
									&& !CSTStringUtil.checkThreeCarNO(carnumber)
									&& !CSTStringUtil.checkFourCarNO(carnumber)
									&& !CSTStringUtil.checkFiveCarNO(carnumber)
									&& !CSTStringUtil.checkSixCarNO(carnumber)) {
								Toast toast = Toast.makeText(
										getApplicationContext(),
										"亲，第二项车牌号格式不正确！",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								if (carno == null || carno.equals("")) {
									Toast toast = Toast.makeText(
											getApplicationContext(),
											"亲，还没有填写车架号",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								} else {
									postGuestLevelToServer();
								}
							}
						}
					} else {
						Toast toast = Toast
								.makeText(getApplicationContext(), "亲，还没有填写车主姓名",
										Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} else {
					postGuestLevelToServer();
				}
			} else {
				// With no level change a note is required; fixType 0 makes the save post only a
				// follow-up entry.
				if (beizhu == null || beizhu.equals("")) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"亲，还没有修改等级", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					fixType = 0;
					postGuestLevelToServer();
				}
			}
			break;
		// Each row sets the label shown and the level code sent. The label text is what the save
		// compares against rank and later stores as the guest's customer type.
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
			// Only when wuid is zero or negative does choosing this level ask for the car owner,
			// plate and frame number.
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
		default:
			break;
		}
	}

	/**
	 * The back key goes through onBack and consumes the event, so leaving always relaunches the
	 * guest data screen rather than just finishing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Relaunches the guest data screen with uid and returnResult and finishes this one; unlike a
	 * successful save, guestDataReturn is not passed along.
	 */
	private void onBack() {
		Intent intent = new Intent(getApplicationContext(),
				CSTReportGuestDataActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		bundle.putSerializable("returnResult", returnResult);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * A new UIHandler replaces the field on each call. Running threads read the field when they
	 * finish, so they report to whichever handler is current.
	 */
	private void postGuestLevelToServer() {
		handler = new UIHandler();
		if (CSTNet.getNetType(getApplicationContext()) == 0) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		} else {
			// A fixType other than 0 updates the level first and lets message 4 chain the log
			// entry; fixType 0 posts the log entry alone. Each path is skipped while its own busy
			// flag is set.
			if (fixType != 0) {
				if (!busy) {
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			} else if (!fixbusy) {
				fixbusy = true;
				progressBar.setVisibility(View.VISIBLE);
				fixRecordThread = new FixRecordThread();
				new Thread(fixRecordThread).start();
			}

		}
	}

	/**
	 * Opens a full-screen car-detail form from the top whose outside touches are ignored. Its
	 * confirm button checks the same rules as the save button but only closes the form, leaving
	 * the values to be read again on save.
	 */
	private void initTitlePopupWindow(Context context, View parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.guestbuycarstatus_popwindow, null);

		mtitlePopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		mtitlePopupWindow.setBackgroundDrawable(dw);
		mtitlePopupWindow.setOutsideTouchable(false);
		mtitlePopupWindow.setAnimationStyle(R.style.AnimTop);
		mtitlePopupWindow.update();
		mtitlePopupWindow.setTouchable(true);
		mtitlePopupWindow.setFocusable(true);
		mtitlePopupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (!mtitlePopupWindow.isShowing()) {
			mtitlePopupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);

			mtitlePopupWindow.setFocusable(false);
		}

		view.setFocusable(true);
		// The empty listener makes the background consume taps, so touches on the form's empty
		// area do nothing.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}

		});

		close = (ImageButton) view.findViewById(R.id.close);

		caruserEditText = (EditText) view.findViewById(R.id.carusername);
		carnumberEditText = (EditText) view.findViewById(R.id.carnumber);
		carnoEditText = (EditText) view.findViewById(R.id.carno);

		clearcarusernameImageView = (ImageView) view
				.findViewById(R.id.clearcarusernameimage);
		clearcarnumberImageView = (ImageView) view
				.findViewById(R.id.clearcarnumberimage);
		clearcarnoImageView = (ImageView) view.findViewById(R.id.clearcarnoimage);
		// Each field shows its clear icon only while it holds text; tapping the icon empties the
		// field, which hides the icon again through the watcher.
		caruserEditText.addTextChangedListener(new TextWatcher() {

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
				if (s.length() > 0) {
					clearcarusernameImageView.setVisibility(View.VISIBLE);
				} else {
					clearcarusernameImageView.setVisibility(View.INVISIBLE);
				}
			}
		});
		carnumberEditText.addTextChangedListener(new TextWatcher() {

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
				if (s.length() > 0) {
					clearcarnumberImageView.setVisibility(View.VISIBLE);
				} else {
					clearcarnumberImageView.setVisibility(View.INVISIBLE);
				}
			}
		});
		carnoEditText.addTextChangedListener(new TextWatcher() {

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
			public void onClick(View v) {
				mtitlePopupWindow.dismiss();
			}
		});
		sendpriceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same validation as saving with level "7": the owner name is required, then
				// either a pattern-matching plate or any frame number. Passing only closes the
				// form.
				carusername = caruserEditText.getText().toString().trim();
				carnumber = carnumberEditText.getText().toString().trim();
				carno = carnoEditText.getText().toString().trim();
				if (carusername != null && !carusername.equals("")) {
					if ((carnumber != null && !carnumber.equals(""))
							&& (CSTStringUtil.checkCarNO(carnumber)
									|| CSTStringUtil.checkOneCarNO(carnumber)
									|| CSTStringUtil.checkTwoCarNO(carnumber)
									|| CSTStringUtil.checkThreeCarNO(carnumber)
									|| CSTStringUtil.checkFourCarNO(carnumber)
									|| CSTStringUtil.checkFiveCarNO(carnumber) || CSTStringUtil
										.checkSixCarNO(carnumber))
							|| (carno != null && !carno.equals(""))) {
						if(mtitlePopupWindow != null) mtitlePopupWindow.dismiss();
					} else {
						if (carnumber == null || carnumber.equals("")) {
							Toast toast = Toast.makeText(
									getApplicationContext(), "亲，还没有填写车牌号",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							if (carno == null || carno.equals("")) {
								toast = Toast.makeText(getApplicationContext(),
										"亲，还没有填写车架号", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								if (mtitlePopupWindow != null)
									mtitlePopupWindow.dismiss();
							}
						} else if (!CSTStringUtil.checkCarNO(carnumber)
								&& !CSTStringUtil.checkOneCarNO(carnumber)
								&& !CSTStringUtil.checkTwoCarNO(carnumber)
								&& !CSTStringUtil.checkThreeCarNO(carnumber)
								&& !CSTStringUtil.checkFourCarNO(carnumber)
								&& !CSTStringUtil.checkFiveCarNO(carnumber)
								&& !CSTStringUtil.checkSixCarNO(carnumber)) {
							Toast toast = Toast.makeText(
									getApplicationContext(), "亲，第二项车牌号格式不正确！",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							if (carno == null || carno.equals("")) {
								Toast toast = Toast.makeText(
										getApplicationContext(), "亲，还没有填写车架号",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								if (mtitlePopupWindow != null)
									mtitlePopupWindow.dismiss();
							}
						}
					}
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							"亲，还没有填写车主姓名", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
	}

	/**
	 * Posts the new level for the guest, adding menuid for roles "3" and "6" and car details for
	 * level "7" with wuid at or below zero. Replies with message 4, or with 30 carrying the
	 * exception text.
	 */
	class RequestThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=supdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();

				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				parames.add(new BasicNameValuePair("uid", uid));
				SharedPreferences pre = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				// The role comes from default shared preferences; an absent value is read as empty
				// and adds no menuid.
				String role = pre.getString("rolecode", "");
				if (role.equals("3") || role.equals("6")) {
					parames.add(new BasicNameValuePair("menuid", role));
				}
				parames.add(new BasicNameValuePair("level", guestLevel));

				if (guestLevel.equals("7") && (wuid < 0 || wuid == 0)) {
					parames.add(new BasicNameValuePair("uname", carusername));
					parames.add(new BasicNameValuePair("chepai", carnumber));
					parames.add(new BasicNameValuePair("frame", carno));
				}

				String temp = Netlibrary.PostData2Url(api, parames);

				// The parsed reply is left in a shared field for the main thread; message 4 reads
				// it after this message arrives.
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 4;

			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Sending from finally means both success and a caught exception reach the
				// handler, so the busy flag gets cleared either way.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}

	}

	/**
	 * Runs on the thread whose Looper it was built with. The no-argument constructor used in this
	 * class binds to the main thread that creates it, so views can be touched here.
	 */
	class UIHandler extends Handler {

		public UIHandler() {

		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Level update finished. A reply whose sys ret is 100 counts as success and starts
			// FixRecordThread to log the change; anything else shows a request error.
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				if (sendFeedBackReturn.getSys() == null
						|| 100 != sendFeedBackReturn.getSys().getRet()) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				} else if (!fixbusy) {
					fixbusy = true;
					progressBar.setVisibility(View.VISIBLE);
					fixRecordThread = new FixRecordThread();
					new Thread(fixRecordThread).start();
				}

				break;

			// History page finished; on failure a pending load-more is undone by lowering index.
			case 5:
				requestbusy = false;
				progressBar.setVisibility(View.GONE);
				if (fixRecordReturn.getSys() == null
						|| 100 != fixRecordReturn.getSys().getRet()) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					if (onbottomrefresh) {
						index--;
						jiluListView.onLoadMoreComplete();
					}
				} else {
					// The "暂无跟进记录" text appears only when page one comes back empty; any other
					// result hides the label.
					if (fixRecordReturn.getItems().size() == 0 && index == 1) {
						genjitv.setText("暂无跟进记录");
					} else {
						genjitv.setVisibility(View.GONE);
					}
					for (int i = 0; i < fixRecordReturn.getItems().size(); i++) {
						allitemsList.add(fixRecordReturn.getItems().get(i));
					}

					// Load-more stays off when total is under 20. Otherwise the listener is
					// reinstalled, and each trigger raises index and requests the next page.
					if (fixRecordReturn.getTotal() < 20) {
						jiluListView.setCanLoadMore(false);
					} else {
						jiluListView.setCanLoadMore(true);
						jiluListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

									@Override
									public void onLoadMore() {
										if (CSTNet
												.getNetType(getApplicationContext()) == 0) {
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.neterror),
													Toast.LENGTH_SHORT).show();
										} else {
											if (!requestbusy) {
												requestbusy = true;
												// A fresh handler is created on the main thread
												// before the worker starts, matching what
												// postGuestLevelToServer does.
												handler = new UIHandler();

												ontoprefresh = false;
												onbottomrefresh = true;

												index++;
												new Thread(new RequestFixRecordThread())
														.start();
											}
										}

									}
								});

					}
					// A load-more shows the whole accumulated list and selects row
					// allitemsList.size() minus total; for example, 40 items and total 20 give row
					// 20. The first load shows just this page, from the top.
					if (onbottomrefresh) {
						genJinJiLuListViewAdapter = new GenJinJiLuListViewAdapter(
								CSTReportGuestRankFixActivity.this,
								allitemsList);
						jiluListView.setAdapter(genJinJiLuListViewAdapter);
						addListView();
						jiluListView.setSelection(allitemsList.size()
								- fixRecordReturn.getTotal());

					} else {
						genJinJiLuListViewAdapter = new GenJinJiLuListViewAdapter(
								CSTReportGuestRankFixActivity.this,
								fixRecordReturn.getItems());
						jiluListView.setAdapter(genJinJiLuListViewAdapter);
						addListView();
						jiluListView.setSelection(0);
					}

					// 在顶端下拉刷新 刷新日志
					if (ontoprefresh) {
						genJinJiLuListViewAdapter.notifyDataSetChanged();
						jiluListView.onRefreshComplete();
					}
					// 底部上拉加载
					if (onbottomrefresh) {
						genJinJiLuListViewAdapter.notifyDataSetChanged();
						jiluListView.onLoadMoreComplete();
					}

				}
				break;

			// Log entry finished. On success the guest data screen is relaunched with the new
			// label as the customer type, so that screen reflects the change.
			case 16:
				fixbusy = false;
				progressBar.setVisibility(View.GONE);
				if (sendFeedBackReturn.getSys() == null
						|| 100 != sendFeedBackReturn.getSys().getRet()) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(getApplicationContext(),
							CSTReportGuestDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", uid);
					guestDataReturn.setCustomerType(rankTextView.getText()
							.toString());
					bundle.putSerializable("guestDataReturn", guestDataReturn);
					bundle.putSerializable("returnResult", returnResult);

					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
				break;
			// Any worker failure lands here. An in-flight load-more is rolled back first, then
			// every busy flag is cleared, since the message carries only the exception text and
			// not which request failed.
			case 30:
				if (requestbusy && onbottomrefresh) {
					index--;
					jiluListView.onLoadMoreComplete();
				}
				busy = false;
				fixbusy = false;
				requestbusy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}

	/**
	 * Fetches one page of follow-up history for the guest at the current index and replies with
	 * message 5, or 30 on failure.
	 */
	class RequestFixRecordThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=slog";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();

				parames.add(new BasicNameValuePair("uid", uid));
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("page", index + ""));

				String temp = Netlibrary.PostData2Url(api, parames);

				fixRecordReturn = JsonHelper.toFixRecordReturn(temp);
				msg.what = 5;

			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}

	}

	/**
	 * Posts a log entry with the note as content and the user's stored name. fixType 0 tags it as
	 * a follow-up with type "0"; any other value tags it as a level change with type "3". Replies
	 * with message 16 or 30.
	 */
	class FixRecordThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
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
				// The name comes from default shared preferences and is sent empty when none is
				// stored.
				String userName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("name", "");
				parames.add(new BasicNameValuePair("name", userName));

				String temp = Netlibrary.PostData2Url(api, parames);

				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 16;

			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}

	}
}
