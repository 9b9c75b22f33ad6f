/*
 * Lets a salesperson pick a future return-visit time with date and time wheels, type a note, and
 * post both to the server, while the guest's earlier follow-up records load below. Intent extras
 * and the "rolecode" preference decide which detail screen the back action returns to and which
 * record type the follow-up query asks for. Two Runnables do the network calls on plain threads:
 * RequestThread posts the visit and FixRecordThread fetches one page of records. Each writes its
 * parsed result into a field and then sends a numbered Message to UIHandler, which reads that
 * field on the main thread. The busy and fixbusy flags keep each kind of request to one at a time.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.BaoJiaHuaYuListViewAdapter;
import com.torvifen.adapter.SameGenJinJiLuListViewAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.FixRecord;
import com.torvifen.model.FixRecordReturn;
import com.torvifen.model.GuestDataReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.saleworkbench.AppointAndEnquiryDetailActivity;
import com.torvifen.saleworkbench.ReportAppointAndEnquiryDetailActivity;
import com.torvifen.saleworkbench.SuperAppointAndEnquiryDetailActivity;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.torvifen.widget.wheel.OnWheelChangedListener;
import com.torvifen.widget.wheel.OnWheelClickedListener;
import com.torvifen.widget.wheel.OnWheelScrollListener;
import com.torvifen.widget.wheel.WheelView;
import com.torvifen.widget.wheel.adapters.ArrayWheelAdapter;
import com.torvifen.widget.wheel.adapters.DayNumericWheelAdapter;
import com.torvifen.widget.wheel.adapters.NumericWheelAppointAdapter;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The worker threads and the UI thread share fields such as sendFeedBackReturn, fixRecordReturn,
 * index and the busy flags. A worker writes its result field before it sends its message, and
 * UIHandler only reads that field after the message arrives.
 */
@SuppressWarnings("deprecation")
public class CSTGuestRivistTimeSetActivity extends Activity implements
		OnClickListener {
	private View rankView;
	private TextView yuyuetime_tv;
	private EditText beizhuEditText;
	private WheelView month;
	private WheelView hours;
	private WheelView mins;
	private WheelView year;
	private WheelView day;
	/**
	 * Holds the "yyyy-MM-dd" part of the chosen date. updateDays writes it, and the hour and
	 * minute listeners put it in front of the time text, so updateDays must run before those
	 * wheels can move.
	 */
	private String ymd;
	private TextView genjitv;
	private CustomListView jiluListView;
	private SameGenJinJiLuListViewAdapter genJinJiLuListViewAdapter;
	private BaoJiaHuaYuListViewAdapter genjinhuayuListViewAdapter;
	/**
	 * Collects every page of follow-up records across load-more calls. It becomes the adapter's
	 * data only on a bottom refresh; the first page is shown straight from the response.
	 */
	private ArrayList<FixRecord> allitemsList = new ArrayList<FixRecord>();
	private PopupWindow mPopupWindow;
	private ImageButton goback;
	private ScrollView scroll_sv;
	private View selectiontimeview;
	private Button sendbeizhuButton;
	/**
	 * beizhu is the trimmed note read when the send button is pressed, and RequestThread posts it
	 * as "content".
	 */
	private String beizhu, stype, rtype, count, roleCode, reporttype;
	private SendFeedBackReturn sendFeedBackReturn;
	/**
	 * Read and then reset to false in onPause to choose the exit animation.
	 */
	private boolean gotoNext = false;
	private InputMethodManager imm;

	private Button cancel;
	private Button ok;
	/**
	 * remarks is the previous visit-time text from the intent. A label still equal to it counts as
	 * "no new time chosen", and it is the value saved to preferences on leaving.
	 */
	private String id, uid, price, remarks;
	// 判断是否冲线程取出的布尔值
	private boolean busy, fixbusy;
	// 设置列表偏移量
	private int index = 1;
	// 定义上下拉默认方向
	private boolean ontoprefresh, onbottomrefresh;
	private RequestThread requestThread;
	private View selectionview;
	private ProgressBar progressBar;
	/**
	 * Created in initData on the main thread, so both worker threads post their results back onto
	 * the UI thread through it.
	 */
	private UIHandler handler;
	private boolean timeChanged = false;
	/**
	 * Set to true while an hour or minute wheel is scrolling, so the change listener skips
	 * relabelling until onScrollingFinished writes the final value once.
	 */
	private boolean timeScrolled = false;
	private FixRecordReturn fixRecordReturn;
	private MainReturn returnResult;
	private FixRecord addfixRecord;
	private FixRecordThread fixRecordThread;
	private boolean listviewshow = false;
	private SaleReportUserReportItem reportListItem;
	private SaleWorkBenchPriceEnquiryListItem saleWorkBenchPriceEnquiryListItem;
	private SaleWorkBenchDriveAppointListItem saleWorkBenchDriveAppointListItem;
	private GuestDataReturn guestDataReturn;
	/**
	 * The chosen visit time in Unix seconds, filled on send and posted by RequestThread as "time".
	 */
	private long setRevistTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cstguest_rivisttime);
		initView();
		initData();
	}

	private void initView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		goback = (ImageButton) findViewById(R.id.btn_back);
		sendbeizhuButton = (Button) findViewById(R.id.sendbeizhu_btn);
		goback.setOnClickListener(this);
		sendbeizhuButton.setOnClickListener(this);
		rankView = findViewById(R.id.rank_ll);
		rankView.setOnClickListener(this);
		yuyuetime_tv = (TextView) findViewById(R.id.guestranktv);
		scroll_sv = (ScrollView) findViewById(R.id.scroll_sv);
		genjitv = (TextView) findViewById(R.id.genjinjilu);
		beizhuEditText = (EditText) findViewById(R.id.beizhu_et);
		jiluListView = (CustomListView) findViewById(R.id.jilulistView);
		// Pull-to-refresh is turned off, so only the load-more path set up in UIHandler can add
		// more pages.
		jiluListView.setCanRefresh(false);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);

	}

	/**
	 * Sizes the list to fit all rows inside the outer ScrollView: height = row count × 150 ×
	 * density / 2. For example, at density 2.0 a list of 10 rows gets 10 × 150 × 1.0 = 1500 px.
	 */
	private void addListView() {
		int size = jiluListView.getCount();
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager winManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		winManager.getDefaultDisplay().getMetrics(metric);
		float densityd = metric.density;
		double dp = densityd / 2.0;
		int totalHeight = (int) (size * 150 * dp);
		ViewGroup.LayoutParams params = jiluListView.getLayoutParams();
		params.height = totalHeight;
		jiluListView.setLayoutParams(params);
		jiluListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On touch-down the ScrollView is told not to intercept, so the list can scroll
				// its own rows. Only ACTION_CANCEL hands scrolling back; every other action leaves
				// the last setting as it was.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 通知父substanceView不要拦截子view滑动事件
					setParentScrollAble(false);
					break;
				case MotionEvent.ACTION_CANCEL:
					// 通知父substanceView拦截子view滑动事件
					setParentScrollAble(true);
					break;
				}
				return false;
			}
		});
	}

	private void setParentScrollAble(boolean flag) {
		// The flag is inverted: true lets the ScrollView intercept touches again, false blocks it.
		scroll_sv.requestDisallowInterceptTouchEvent(!flag);// 这里的parentView是listView的父控件的实例
	}

	/**
	 * Needs non-null extras and a non-null "reporttype", because equals is called on that value
	 * directly and a null would throw. It ends by starting the first fetch of follow-up records
	 * (page index 1) when a network is available.
	 */
	public void initData() {

		uid = getIntent().getExtras().getString("uid");
		id = getIntent().getExtras().getString("id");
		reporttype = getIntent().getExtras().getString("reporttype");

		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		guestDataReturn = (GuestDataReturn) getIntent().getExtras()
				.getSerializable("guestDataReturn");

		SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		roleCode = sprefs.getString("rolecode", "");

		// Role "3" also carries the report item, count and type extras, which onBack later passes
		// on to ReportAppointAndEnquiryDetailActivity.
		if (roleCode.equals("3")) {
			reportListItem = (SaleReportUserReportItem) getIntent().getExtras()
					.getSerializable("saleReportUserReportItem");
			count = getIntent().getExtras().getString("count");
			rtype = getIntent().getExtras().getString("rtype");
			stype = getIntent().getExtras().getString("stype");
		}
		if (reporttype.equals("priceenquiry")
				|| reporttype.equals("superpriceenquiry")) {
			saleWorkBenchPriceEnquiryListItem = (SaleWorkBenchPriceEnquiryListItem) getIntent()
					.getExtras().getSerializable(
							"saleWorkBenchPriceEnquiryListItem");
		} else {
			// Drive-appointment items are also read from the "saleWorkBenchPriceEnquiryListItem"
			// key, the same key onBack writes them under.
			saleWorkBenchDriveAppointListItem = (SaleWorkBenchDriveAppointListItem) getIntent()
					.getExtras().getSerializable(
							"saleWorkBenchPriceEnquiryListItem");
		}

		remarks = getIntent().getExtras().getString("remarks");
		// Empty text and the "未设置" marker are treated as "no time set", so the layout's default
		// label stays.
		if (remarks != null && !remarks.equals("") && !remarks.equals("未设置")) {
			yuyuetime_tv.setText(remarks);
		}

		if (guestDataReturn.getRevisitRemark() != null
				&& !guestDataReturn.getRevisitRemark().equals("")) {
			beizhuEditText.setText(guestDataReturn.getRevisitRemark());
		}

		// Puts the cursor after any prefilled note.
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
				if (s.toString().trim() != null) {
					if (s.toString().trim().equals("")) {

					}
				}

			}
		});

		fixRecordThread = new FixRecordThread();
		handler = new UIHandler();
		// 取出跟进记录
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			// fixbusy stays true until UIHandler gets message 16 or 30, so a repeat call here
			// cannot start a second fetch.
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
		switch (v.getId()) {
		case R.id.btn_back:
			onBack();
			break;
		// 初始化PopupWindow
		case R.id.rank_ll:
			initPopupWindow(getApplicationContext(), goback);
			break;
		case R.id.sendbeizhu_btn:
			beizhu = beizhuEditText.getText().toString().trim();
			if (beizhu == null || beizhu.equals("")) {

				Toast.makeText(getApplicationContext(),
						getString(R.string.inputerror), Toast.LENGTH_SHORT)
						.show();
			} else {
				SimpleDateFormat shortSdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				Calendar calendar = Calendar.getInstance();
				String currentTime = shortSdf.format(calendar.getTime());
				String setTime = yuyuetime_tv.getText().toString();
				// The time counts as unset if the label is blank, still shows the previous
				// remarks, or still shows the "设置时间" placeholder.
				if (setTime == null || setTime.trim().equals("")
						|| setTime.equals(remarks) || setTime.equals("设置时间")) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"亲，没有设置回访时间哟", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					SimpleDateFormat sdf1 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					try {
						// Seconds are appended to fit the "yyyy-MM-dd HH:mm:ss" pattern, and the
						// millisecond result is divided by 1000. If parsing throws, the stack
						// trace is printed and the field keeps its previous value.
						setRevistTime = sdf1.parse(setTime + ":00").getTime() / 1000;

					} catch (ParseException e1) {
						e1.printStackTrace();
					}

					int setYear, setMonths, setDays, setHours, setMins, currentYear;
					int currentMonths, currentDays, currentHours, currentMins;
					// The label's hour comes from getCurrentItem without padding, so hours 0–9
					// make a 15-character label. For example, " 9:07" puts the hour at index 11
					// and the minutes at 13–14. A 16-character label has a two-digit hour at 11–12
					// and minutes at 14–15.
					if (setTime.length() == 16) {
						setYear = Integer.valueOf(setTime.substring(0, 4));
						// Both branches give the same integer: "03" read as its second character
						// is 3, and "11" read whole is 11.
						if (setTime.substring(5, 7).equals("10")
								|| setTime.substring(5, 7).equals("11")
								|| setTime.substring(5, 7).equals("12")) {
							setMonths = Integer.valueOf(setTime.substring(5, 7));
						} else {
							setMonths = Integer.valueOf(setTime.substring(6, 7));
						}
						// Days "01"–"09" are read from their second digit and others from both;
						// either way the result is the day number.
						if (setTime.substring(8, 10).equals("01")
								|| setTime.substring(8, 10).equals("02")
								|| setTime.substring(8, 10).equals("03")
								|| setTime.substring(8, 10).equals("04")
								|| setTime.substring(8, 10).equals("05")
								|| setTime.substring(8, 10).equals("06")
								|| setTime.substring(8, 10).equals("07")
								|| setTime.substring(8, 10).equals("08")
								|| setTime.substring(8, 10).equals("09")) {
							setDays = Integer.valueOf(setTime.substring(9, 10));
						} else {
							setDays = Integer.valueOf(setTime.substring(8, 10));
						}
						setHours = Integer.valueOf(setTime.substring(11, 13));
						if (setTime.substring(14, 16).equals("01")
								|| setTime.substring(14, 16).equals("02")
								|| setTime.substring(14, 16).equals("03")
								|| setTime.substring(14, 16).equals("04")
								|| setTime.substring(14, 16).equals("05")
								|| setTime.substring(14, 16).equals("06")
								|| setTime.substring(14, 16).equals("07")
								|| setTime.substring(14, 16).equals("08")
								|| setTime.substring(14, 16).equals("09")) {
							setMins = Integer.valueOf(setTime.substring(15, 16));
						} else {
							setMins = Integer.valueOf(setTime.substring(14, 16));
						}
					} else {
						setYear = Integer.valueOf(setTime.substring(0, 4));
						if (setTime.substring(5, 7).equals("10")
								|| setTime.substring(5, 7).equals("11")
								|| setTime.substring(5, 7).equals("12")) {
							setMonths = Integer.valueOf(setTime.substring(5, 7));
						} else {
							setMonths = Integer.valueOf(setTime.substring(6, 7));
						}

						if (setTime.substring(8, 10).equals("01")
								|| setTime.substring(8, 10).equals("02")
								|| setTime.substring(8, 10).equals("03")
								|| setTime.substring(8, 10).equals("04")
								|| setTime.substring(8, 10).equals("05")
								|| setTime.substring(8, 10).equals("06")
								|| setTime.substring(8, 10).equals("07")
								|| setTime.substring(8, 10).equals("08")
								|| setTime.substring(8, 10).equals("09")) {
							setDays = Integer.valueOf(setTime.substring(9, 10));
						} else {
							setDays = Integer.valueOf(setTime.substring(8, 10));
						}
						// This is the 15-character case, with a one-digit hour at index 11.
						setHours = Integer.valueOf(setTime.substring(11, 12));
						if (setTime.substring(13, 15).equals("00")
								|| setTime.substring(13, 15).equals("01")
								|| setTime.substring(13, 15).equals("02")
								|| setTime.substring(13, 15).equals("03")
								|| setTime.substring(13, 15).equals("04")
								|| setTime.substring(13, 15).equals("05")
								|| setTime.substring(13, 15).equals("06")
								|| setTime.substring(13, 15).equals("07")
								|| setTime.substring(13, 15).equals("08")
								|| setTime.substring(13, 15).equals("09")) {
							setMins = Integer.valueOf(setTime.substring(14, 15));
						} else {
							setMins = Integer.valueOf(setTime.substring(13, 15));
						}
					}
					// "now" is split the same way from the "yyyy-MM-dd HH:mm" string, which always
					// has a two-digit hour.
					currentYear = Integer.valueOf(currentTime.substring(0, 4));
					if (currentTime.substring(5, 7).equals("10")
							|| currentTime.substring(5, 7).equals("11")
							|| currentTime.substring(5, 7).equals("12")) {
						currentMonths = Integer.valueOf(currentTime.substring(5, 7));
					} else {
						currentMonths = Integer.valueOf(currentTime.substring(6, 7));
					}

					if (currentTime.substring(8, 10).equals("01")
							|| currentTime.substring(8, 10).equals("02")
							|| currentTime.substring(8, 10).equals("03")
							|| currentTime.substring(8, 10).equals("04")
							|| currentTime.substring(8, 10).equals("05")
							|| currentTime.substring(8, 10).equals("06")
							|| currentTime.substring(8, 10).equals("07")
							|| currentTime.substring(8, 10).equals("08")
							|| currentTime.substring(8, 10).equals("09")) {
						currentDays = Integer.valueOf(currentTime.substring(9, 10));
					} else {
						currentDays = Integer.valueOf(currentTime.substring(8, 10));
					}
					currentHours = Integer.valueOf(currentTime.substring(11, 13));

					if (currentTime.substring(14, 16).equals("00")
							|| currentTime.substring(14, 16).equals("01")
							|| currentTime.substring(14, 16).equals("02")
							|| currentTime.substring(14, 16).equals("03")
							|| currentTime.substring(14, 16).equals("04")
							|| currentTime.substring(14, 16).equals("05")
							|| currentTime.substring(14, 16).equals("06")
							|| currentTime.substring(14, 16).equals("07")
							|| currentTime.substring(14, 16).equals("08")
							|| currentTime.substring(14, 16).equals("09")) {
						currentMins = Integer.valueOf(currentTime.substring(15, 16));
					} else {
						currentMins = Integer.valueOf(currentTime.substring(14, 16));
					}

					// Compares year, then month, day, hour and minute in turn; only a strictly
					// later value posts. A time equal to the current minute is rejected with the
					// same centred toast as any earlier time.
					if (setYear > currentYear) {

						postRevisitToServer();
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
					} else if (setYear == currentYear) {
						if (setMonths > currentMonths) {
							postRevisitToServer();
							if (mPopupWindow != null) {
								mPopupWindow.dismiss();
							}
						} else if (setMonths == currentMonths) {
							if (setDays > currentDays) {
								postRevisitToServer();
								if (mPopupWindow != null) {
									mPopupWindow.dismiss();
								}
							} else if (setDays == currentDays) {
								if (setHours > currentHours) {
									postRevisitToServer();
									if (mPopupWindow != null) {
										mPopupWindow.dismiss();
									}
								} else if (setHours == currentHours) {
									if (setMins > currentMins) {
										postRevisitToServer();
										if (mPopupWindow != null) {
											mPopupWindow.dismiss();
										}
									} else {
										Toast toast = Toast.makeText(
												getApplicationContext(),
												"请选择当前时间之后", Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}
								} else {
									Toast toast = Toast.makeText(getApplicationContext(),
											"请选择当前时间之后", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}

							} else {
								Toast toast = Toast.makeText(getApplicationContext(),
										"请选择当前时间之后", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

							}

						} else {
							Toast toast = Toast.makeText(getApplicationContext(),
									"请选择当前时间之后", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}

					} else {
						Toast toast = Toast.makeText(getApplicationContext(),
								"请选择当前时间之后", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}

			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isopen = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			isopen = true;
		} else {
			isopen = super.onKeyDown(keyCode, event);
		}
		return isopen;
	}

	/**
	 * Chooses the screen to return to from reporttype and roleCode, rebuilds the extras that
	 * screen expects, then finishes this activity.
	 */
	private void onBack() {
		saveGuestBeiZhu();
		Intent intent;
		// 设置是销售工作台返回还是
		Bundle bundle;
		// "xiaoshou" returns to the guest data screen with only uid and returnResult.
		if (reporttype.equals("xiaoshou")) {
			intent = new Intent(getApplicationContext(),
					CSTGuestDataActivity.class);
			bundle = new Bundle();
			bundle.putString("uid", uid);
			bundle.putSerializable("returnResult", returnResult);
		} else if (reporttype.equals("superpriceenquiry")) {
			intent = new Intent(getApplicationContext(),
					SuperAppointAndEnquiryDetailActivity.class);
			bundle = new Bundle();
			// Integer.valueOf throws NumberFormatException if the status string is not numeric.
			bundle.putInt("pricetype", Integer
					.valueOf(saleWorkBenchPriceEnquiryListItem
							.getStatusString()));
			bundle.putSerializable("saleWorkBenchPriceEnquiryListItem",
					saleWorkBenchPriceEnquiryListItem);
			bundle.putSerializable("returnResult", returnResult);
			bundle.putString("reporttype", "priceenquiry");
			bundle.putInt("position", 0);
			bundle.putString("remarks", "");
		} else if (reporttype.equals("superdriveappoint")) {
			intent = new Intent(getApplicationContext(),
					SuperAppointAndEnquiryDetailActivity.class);
			bundle = new Bundle();
			bundle.putInt("pricetype", Integer
					.valueOf(saleWorkBenchDriveAppointListItem
							.getStatusString()));
			bundle.putSerializable("saleWorkBenchPriceEnquiryListItem",
					saleWorkBenchDriveAppointListItem);
			bundle.putSerializable("returnResult", returnResult);
			bundle.putString("reporttype", "driveappoint");
			bundle.putInt("position", 0);
			bundle.putString("remarks", "");
		} else {
			bundle = new Bundle();
			// Role "3" goes to the report detail screen with the report extras; other roles go to
			// the ordinary detail screen and get a "pricetype" taken from the item's status.
			if (roleCode.equals("3")) {
				intent = new Intent(getApplicationContext(),
						ReportAppointAndEnquiryDetailActivity.class);
				bundle.putString("stype", stype);
				bundle.putString("rtype", rtype);
				bundle.putSerializable("saleReportUserReportItem", reportListItem);
				bundle.putString("count", count);
			} else {
				intent = new Intent(getApplicationContext(),
						AppointAndEnquiryDetailActivity.class);
			}
			if (reporttype.equals("priceenquiry")) {
				if (!roleCode.equals("3")) {
					bundle.putInt("pricetype", Integer
							.valueOf(saleWorkBenchPriceEnquiryListItem
									.getStatus()));
				}
				bundle.putSerializable("saleWorkBenchPriceEnquiryListItem",
						saleWorkBenchPriceEnquiryListItem);
				bundle.putSerializable("returnResult", returnResult);
			} else {
				if (!roleCode.equals("3")) {
					bundle.putInt("pricetype", Integer
							.valueOf(saleWorkBenchDriveAppointListItem
									.getStatus()));
				}
				bundle.putSerializable("saleWorkBenchPriceEnquiryListItem",
						saleWorkBenchDriveAppointListItem);
				bundle.putSerializable("returnResult", returnResult);
			}
			bundle.putString("reporttype", reporttype);
		}
		// Every branch above assigns both intent and bundle, so these calls always have values.
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * Writes the incoming remarks, not the note being edited, under "remarks"; commit writes
	 * synchronously.
	 */
	private void saveGuestBeiZhu() {
		SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		Editor editor = sprefs.edit();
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
		if (gotoNext == true) {
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		gotoNext = false;
	}

	/**
	 * Builds a new popup with fresh wheels on every call and leaves it in mPopupWindow, so the
	 * send and OK handlers always act on the most recent one. v only anchors showAtLocation at the
	 * bottom of the window.
	 */
	private void initPopupWindow(Context context, View v) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.cstguest_rivisttime_popupwindow, null);
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// A transparent background is set together with setOutsideTouchable, so a touch outside
		// the popup can dismiss it.
		ColorDrawable dw = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.app_pop);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			mPopupWindow.setFocusable(false);
		}
		view.setFocusable(true);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		cancel = (Button) view.findViewById(R.id.btn_schedual_remind_cancle);
		ok = (Button) view.findViewById(R.id.btn_schedual_remind_sure);
		selectionview = view.findViewById(R.id.selectionview);
		selectiontimeview = view.findViewById(R.id.selectiontimeview);
		// Cancel closes the popup and puts the label back to the previous remarks, or to the
		// placeholder if there were none.
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				mPopupWindow.dismiss();
				if (remarks != null && !remarks.equals("")
						&& !remarks.equals("未设置")) {
					yuyuetime_tv.setText(remarks);
				} else {
					yuyuetime_tv.setText("设置时间");
				}
			}
		});

		Calendar calendar = Calendar.getInstance();

		year = (WheelView) view.findViewById(R.id.year);
		month = (WheelView) view.findViewById(R.id.month);
		day = (WheelView) view.findViewById(R.id.day);
		hours = (WheelView) view.findViewById(R.id.hour);
		mins = (WheelView) view.findViewById(R.id.mins);

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
			}
		};
		// The year adapter holds only this year and next (items 0 and 1), and updateDays adds the
		// selected item index to the current year.
		int curYear = calendar.get(Calendar.YEAR);
		year.setViewAdapter(new CSTGuestRivistTimeSetActivity.DateNumericAdapter(this, curYear, curYear + 1, 0));
		year.setCurrentItem(curYear);
		year.addChangingListener(listener);
		int curMonth = calendar.get(Calendar.MONTH);
		String months[] = new String[] { "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月" };
		// Month item indexes 0–11 line up with Calendar.MONTH, so the current month can be used
		// directly as the item.
		month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
		month.setCurrentItem(curMonth);
		month.addChangingListener(listener);
		int curDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;// 减一，因为数组从0开始的
		day.addChangingListener(listener);
		// updateDays runs before setCurrentItem on the day wheel so that wheel already has an
		// adapter sized to this month.
		updateDays(year, month, day);
		day.setCurrentItem(curDay);

		SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
		// Hours run 0–23 without padding and minutes 0–59 padded to two digits. Only the minute
		// wheel wraps.
		hours.setViewAdapter(new NumericWheelAppointAdapter(this, 0, 23));
		mins.setViewAdapter(new NumericWheelAppointAdapter(this, 0, 59, "%02d"));
		mins.setCyclic(true);
		Calendar c = Calendar.getInstance();
		int curHours = c.get(Calendar.HOUR_OF_DAY);
		int curMinutes = c.get(Calendar.MINUTE);
		hours.setCurrentItem(curHours);
		mins.setCurrentItem(curMinutes);
		// The label is rebuilt here because updateDays ran before the hour and minute wheels were
		// set to the current time.
		yuyuetime_tv.setText(shortSdf.format(calendar.getTime()) + " " + hours.getCurrentItem() + ":" + String.format("%02d", mins.getCurrentItem()));

		addChangingListener(mins, "min");
		addChangingListener(hours, "hour");

		// Relabels on each hour or minute change unless a scroll is in progress. It reuses ymd, so
		// the date part stays whatever updateDays last produced.
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!timeScrolled) {
					timeChanged = true;

					yuyuetime_tv.setText(ymd + " " + hours.getCurrentItem() + ":" + String.format("%02d", mins.getCurrentItem()));
					timeChanged = false;
				}
			}
		};
		hours.addChangingListener(wheelListener);
		mins.addChangingListener(wheelListener);

		// Tapping an item scrolls the wheel to it with animation, which then fires the change and
		// scroll listeners.
		OnWheelClickedListener click = new OnWheelClickedListener() {
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex, true);
			}
		};
		hours.addClickingListener(click);
		mins.addClickingListener(click);

		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
				timeChanged = true;
				yuyuetime_tv.setText(ymd + " " + hours.getCurrentItem() + ":" + String.format("%02d", mins.getCurrentItem()));
				timeChanged = false;

			}
		};

		hours.addScrollingListener(scrollListener);
		mins.addScrollingListener(scrollListener);

		// OK only checks that the chosen time is in the future and closes the popup. Posting
		// happens later, from the send button.
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Calendar calendar = Calendar.getInstance();
				String currentTime = shortSdf.format(calendar.getTime());
				String setTime = yuyuetime_tv.getText().toString();
				int setYear, setMonths, setDays, setHours, setMins, currentYear;
				int currentMonths, currentDays, currentHours, currentMins;
				// This is the same 16- or 15-character split of the label as in the send handler.
				if (setTime.length() == 16) {
					setYear = Integer.valueOf(setTime.substring(0, 4));
					if (setTime.substring(5, 7).equals("10")
							|| setTime.substring(5, 7).equals("11")
							|| setTime.substring(5, 7).equals("12")) {
						setMonths = Integer.valueOf(setTime.substring(5, 7));
					} else {
						setMonths = Integer.valueOf(setTime.substring(6, 7));
					}
					if (setTime.substring(8, 10).equals("01")
							|| setTime.substring(8, 10).equals("02")
							|| setTime.substring(8, 10).equals("03")
							|| setTime.substring(8, 10).equals("04")
							|| setTime.substring(8, 10).equals("05")
							|| setTime.substring(8, 10).equals("06")
							|| setTime.substring(8, 10).equals("07")
							|| setTime.substring(8, 10).equals("08")
							|| setTime.substring(8, 10).equals("09")) {
						setDays = Integer.valueOf(setTime.substring(9, 10));
					} else {
						setDays = Integer.valueOf(setTime.substring(8, 10));
					}
					setHours = Integer.valueOf(setTime.substring(11, 13));
					if (setTime.substring(14, 16).equals("01")
							|| setTime.substring(14, 16).equals("02")
							|| setTime.substring(14, 16).equals("03")
							|| setTime.substring(14, 16).equals("04")
							|| setTime.substring(14, 16).equals("05")
							|| setTime.substring(14, 16).equals("06")
							|| setTime.substring(14, 16).equals("07")
							|| setTime.substring(14, 16).equals("08")
							|| setTime.substring(14, 16).equals("09")) {
						setMins = Integer.valueOf(setTime.substring(15, 16));
					} else {
						setMins = Integer.valueOf(setTime.substring(14, 16));
					}
				} else {
					setYear = Integer.valueOf(setTime.substring(0, 4));
					if (setTime.substring(5, 7).equals("10")
							|| setTime.substring(5, 7).equals("11")
							|| setTime.substring(5, 7).equals("12")) {
						setMonths = Integer.valueOf(setTime.substring(5, 7));
					} else {
						setMonths = Integer.valueOf(setTime.substring(6, 7));
					}

					if (setTime.substring(8, 10).equals("01")
							|| setTime.substring(8, 10).equals("02")
							|| setTime.substring(8, 10).equals("03")
							|| setTime.substring(8, 10).equals("04")
							|| setTime.substring(8, 10).equals("05")
							|| setTime.substring(8, 10).equals("06")
							|| setTime.substring(8, 10).equals("07")
							|| setTime.substring(8, 10).equals("08")
							|| setTime.substring(8, 10).equals("09")) {
						setDays = Integer.valueOf(setTime.substring(9, 10));
					} else {
						setDays = Integer.valueOf(setTime.substring(8, 10));
					}
					setHours = Integer.valueOf(setTime.substring(11, 12));
					if (setTime.substring(13, 15).equals("00")
							|| setTime.substring(13, 15).equals("01")
							|| setTime.substring(13, 15).equals("02")
							|| setTime.substring(13, 15).equals("03")
							|| setTime.substring(13, 15).equals("04")
							|| setTime.substring(13, 15).equals("05")
							|| setTime.substring(13, 15).equals("06")
							|| setTime.substring(13, 15).equals("07")
							|| setTime.substring(13, 15).equals("08")
							|| setTime.substring(13, 15).equals("09")) {
						setMins = Integer.valueOf(setTime.substring(14, 15));
					} else {
						setMins = Integer.valueOf(setTime.substring(13, 15));
					}
				}
				currentYear = Integer.valueOf(currentTime.substring(0, 4));
				if (currentTime.substring(5, 7).equals("10")
						|| currentTime.substring(5, 7).equals("11")
						|| currentTime.substring(5, 7).equals("12")) {
					currentMonths = Integer.valueOf(currentTime.substring(5, 7));
				} else {
					currentMonths = Integer.valueOf(currentTime.substring(6, 7));
				}

				if (currentTime.substring(8, 10).equals("01")
						|| currentTime.substring(8, 10).equals("02")
						|| currentTime.substring(8, 10).equals("03")
						|| currentTime.substring(8, 10).equals("04")
						|| currentTime.substring(8, 10).equals("05")
						|| currentTime.substring(8, 10).equals("06")
						|| currentTime.substring(8, 10).equals("07")
						|| currentTime.substring(8, 10).equals("08")
						|| currentTime.substring(8, 10).equals("09")) {
					currentDays = Integer.valueOf(currentTime.substring(9, 10));
				} else {
					currentDays = Integer.valueOf(currentTime.substring(8, 10));
				}
				currentHours = Integer.valueOf(currentTime.substring(11, 13));

				if (currentTime.substring(14, 16).equals("00")
						|| currentTime.substring(14, 16).equals("01")
						|| currentTime.substring(14, 16).equals("02")
						|| currentTime.substring(14, 16).equals("03")
						|| currentTime.substring(14, 16).equals("04")
						|| currentTime.substring(14, 16).equals("05")
						|| currentTime.substring(14, 16).equals("06")
						|| currentTime.substring(14, 16).equals("07")
						|| currentTime.substring(14, 16).equals("08")
						|| currentTime.substring(14, 16).equals("09")) {
					currentMins = Integer.valueOf(currentTime.substring(15, 16));
				} else {
					currentMins = Integer.valueOf(currentTime.substring(14, 16));
				}

				// The popup closes only when the chosen time is strictly after the current minute;
				// otherwise it stays open behind a centred toast.
				if (setYear > currentYear) {
					mPopupWindow.dismiss();
				} else if (setYear == currentYear) {
					if (setMonths > currentMonths) {
						mPopupWindow.dismiss();
					} else if (setMonths == currentMonths) {
						if (setDays > currentDays) {
							mPopupWindow.dismiss();
						} else if (setDays == currentDays) {
							if (setHours > currentHours) {
								mPopupWindow.dismiss();
							} else if (setHours == currentHours) {
								if (setMins > currentMins) {
									mPopupWindow.dismiss();
								} else {
									Toast toast = Toast.makeText(
											getApplicationContext(),
											"请选择当前时间之后", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							} else {
								Toast toast = Toast.makeText(
										getApplicationContext(), "请选择当前时间之后",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}

						} else {
							Toast toast = Toast.makeText(
									getApplicationContext(), "请选择当前时间之后",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}

					} else {
						Toast toast = Toast.makeText(
								getApplicationContext(), "请选择当前时间之后",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				} else {
					Toast toast = Toast.makeText(
							getApplicationContext(), "请选择当前时间之后",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});

	}

	private void addChangingListener(final WheelView wheel, final String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
	}

	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		// Sets the day to 1 before changing year and month so the calendar cannot roll over. For
		// example, on the 31st, moving to month index 1 would otherwise spill into the next month.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
				+ year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// For month index 1 in a leap year this gives 29, so a day wheel at index 30 is clamped to
		// day 29.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(maxDays, day.getCurrentItem() + 1));// 设置日期

		// Replaces the day adapter so it holds 1..maxDays and highlights the clamped day, then
		// moves the wheel to that zero-based index.
		day.setViewAdapter(new DayNumericAdapter(this, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1));
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
		SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
		// ymd is refreshed on every year, month or day change, and the hour and minute listeners
		// build on it afterwards.
		ymd = shortSdf.format(calendar.getTime());
		yuyuetime_tv.setText(shortSdf.format(calendar.getTime()) + " " + hours.getCurrentItem() + ":" + String.format("%02d", mins.getCurrentItem()));
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = df.format(calendar.getTime());
	}

	/**
	 * Year wheel adapter that shows the item whose index equals currentValue in opaque blue, with
	 * sans-serif text at size 16.
	 */
	private class DateNumericAdapter extends NumericWheelAppointAdapter {

		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Compares the index last passed to getItem with the highlight index, so getItem must
			// store that index before the view is configured.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the index being drawn before delegating, which lets configureTextView know
			// which item it is styling.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Day wheel adapter with the same highlight approach. Its highlight index is zero-based, so
	 * day 1 is index 0.
	 */
	private class DayNumericAdapter extends DayNumericWheelAdapter {

		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DayNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Adapter for string based wheel. Highlights the current value.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateArrayAdapter(Context context, String[] items, int current) {
			// current is a zero-based month index; the adapter holds the twelve month labels.
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Does nothing while a post is in flight. busy is cleared only by message 4 or 30.
	 */
	private void postRevisitToServer() {
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles the workers' results: 4 for the visit post, 16 for a page of follow-up records, and
	 * 30 for any exception from either one.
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
				// A return code of 100 counts as success and goes back to the guest data screen. A
				// missing sys block or any other code shows the request-error toast and keeps the
				// user on this screen.
				if (sendFeedBackReturn.getSys() != null
						&& (100 == sendFeedBackReturn.getSys().getRet())) {

					Intent intent = new Intent(getApplicationContext(),
							CSTGuestDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", uid);
					bundle.putSerializable("returnResult", returnResult);
					intent.putExtras(bundle);
					startActivity(intent);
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
				if (fixRecordReturn.getSys() != null
						&& (100 == fixRecordReturn.getSys().getRet())) {
					// The "暂无跟进记录" text is shown only when the first page comes back empty; any
					// other result hides that TextView.
					if (fixRecordReturn.getItems().size() == 0 && index == 1) {
						genjitv.setText("暂无跟进记录");
					} else {
						genjitv.setVisibility(View.GONE);
					}
					// Each page is appended to allitemsList, even though the first page is drawn
					// from its own item list.
					for (int i = 0; i < fixRecordReturn.getItems().size(); i++) {
						allitemsList.add(fixRecordReturn.getItems().get(i));
					}
					// A total under 20 turns load-more off. Otherwise a listener is attached that
					// asks for the next page.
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
												// index is raised before the fetch; a failed or
												// errored load lowers it again, so a retry asks for
												// the same page.
												index = index + 1;
												fixRecordThread = new FixRecordThread();
												new Thread(fixRecordThread)
														.start();
												// The worker reads handler only when it finishes, so
												// it posts to whichever handler is current at that
												// point.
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
					if (onbottomrefresh) {
						genJinJiLuListViewAdapter = new SameGenJinJiLuListViewAdapter(
								CSTGuestRivistTimeSetActivity.this,
								allitemsList);
						jiluListView.setAdapter(genJinJiLuListViewAdapter);
						addListView();
						// Selects the position allitemsList.size() − total. For example, with 40
						// accumulated items and a total of 20, the selection is row 20.
						jiluListView.setSelection(allitemsList.size()
								- fixRecordReturn.getTotal());
					} else {
						// With no bottom refresh, the adapter shows only this response's items and
						// the list scrolls to the top.
						genJinJiLuListViewAdapter = new SameGenJinJiLuListViewAdapter(
								CSTGuestRivistTimeSetActivity.this,
								fixRecordReturn.getItems());
						jiluListView.setAdapter(genJinJiLuListViewAdapter);
						addListView();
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
							getString(R.string.requesterror), Toast.LENGTH_SHORT)
							.show();
					// A failed load-more rolls back the page increment and releases the list's
					// loading state.
					if (onbottomrefresh) {
						index--;
						jiluListView.onLoadMoreComplete();
					}
				}
				break;
			case 30:
				// A network exception rolls back the page only if a load-more was in flight. It
				// then clears both busy flags, because either worker may have sent this message.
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

	/**
	 * Posts the visit and reads the fields beizhu, setRevistTime, uid and returnResult as they are
	 * when the thread runs.
	 */
	class RequestThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=revisit";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("uid", uid));
				parames.add(new BasicNameValuePair("content", beizhu));
				// Time is sent in Unix seconds, and the user name comes from the "name"
				// preference, defaulting to empty.
				parames.add(new BasicNameValuePair("time", setRevistTime + ""));
				SharedPreferences sprefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				String userName = sprefs.getString("name", "");
				parames.add(new BasicNameValuePair("name", userName));

				addfixRecord = new FixRecord();
				addfixRecord.setContent(beizhu);
				addfixRecord.setName(userName);
				addfixRecord.setPrefix("【回访】");
				SimpleDateFormat sdf;
				// Builds a local record of this visit, using a time format without the year when
				// CSTDateUtil.isCurrentYear reports true for now in milliseconds.
				if (CSTDateUtil
						.isCurrentYear(Calendar.getInstance().getTime()
								.getTime()
								+ "")) {
					sdf = new SimpleDateFormat("MM月dd日 HH:mm");
				} else {
					sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
				}
				addfixRecord.setTime(sdf.format(Calendar.getInstance().getTime()));

				String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				// Any failure, including JSON parsing, becomes message 30 with the exception text
				// in obj.
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// The message is sent from finally, so success and failure both reach the UI as
				// long as a handler exists.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}

	}

	class FixRecordThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=slog";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("uid", uid));
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				// Type and id are sent only for detail flows: "1" for price-enquiry report types
				// and "2" for all others. "xiaoshou" queries by uid and aid alone.
				if (!reporttype.equals("xiaoshou")) {
					String fixtype;
					if (reporttype.equals("priceenquiry")
							|| reporttype.equals("superpriceenquiry")) {
						fixtype = "1";
					} else {
						fixtype = "2";
					}
					parames.add(new BasicNameValuePair("type", fixtype));
					parames.add(new BasicNameValuePair("id", id));
				}
				// page is the 1-based index, which the load-more path raises and the failure paths
				// lower.
				parames.add(new BasicNameValuePair("page", index + ""));
				String temp = Netlibrary.PostData2Url(api, parames);
				fixRecordReturn = JsonHelper.toFixRecordReturn(temp);
				// fixRecordReturn is assigned before the message is built, so UIHandler sees the
				// parsed page when it handles message 16.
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
