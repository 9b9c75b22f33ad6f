/*
 * Shows the detail of one sales lead, either a price enquiry or a test-drive appointment, chosen
 * by the "reporttype" extra, and lets the user change its status. The OK and cancel buttons set a
 * status code and open a full-screen popup. There the user types a quote or remark, and when
 * accepting a pending appointment also picks a visit time on wheel controls. The send button
 * starts RequestThread, which posts the status, and FixRecordThread, which posts a follow-up log
 * entry. Both report back through UIHandler on the main thread, and the handler updates the
 * labels. The threads and the handler share the status fields, price, and the busy flags, so
 * initView and initData must run before any send.
 */
package com.torvifen.saleworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.BaoJiaHuaYuListViewAdapter;
import com.torvifen.guest.CSTGuestBeiZhuActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.FixRecord;
import com.torvifen.model.FixRecordReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.serviceworkbench.CSTSuperSaleGuestDataActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;
import com.torvifen.widget.wheel.OnWheelChangedListener;
import com.torvifen.widget.wheel.OnWheelClickedListener;
import com.torvifen.widget.wheel.OnWheelScrollListener;
import com.torvifen.widget.wheel.WheelView;
import com.torvifen.widget.wheel.adapters.ArrayWheelAdapter;
import com.torvifen.widget.wheel.adapters.DayNumericWheelAdapter;
import com.torvifen.widget.wheel.adapters.NumericWheelAppointAdapter;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One activity-wide click listener handles taps on the detail screen. Its switch in onClick sends
 * each view id to the call, profile, remark, back, OK or cancel flow.
 */
public class SuperAppointAndEnquiryDetailActivity extends Activity implements
		View.OnClickListener {

	private PopupWindow mPopupWindow;
	private ListView huayuListView;
	private Button cancelButton, okButton;
	private Button userpicButton;
	private ImageView callButton;
	private TextView timedatetv, carstyletvTextView;
	private BaoJiaHuaYuListViewAdapter genJinhuayuListViewAdapter;
	private TextView timedatetv_tv;
	/**
	 * Set while RequestThread is running, so repeated taps on send do not start a second status
	 * post. UIHandler clears it in cases 4 and 30.
	 */
	private boolean busy = false;
	/**
	 * Same guard for FixRecordThread. Cleared in handler cases 16 and 30.
	 */
	private boolean fixbusy = false;
	/**
	 * Guards BaoJiaHuaYuThread so reopening the popup does not fetch the quote phrases twice at
	 * once. Cleared in handler cases 19 and 30.
	 */
	private boolean baojiahuayubusy = false;
	private View baojia_ll, guest_ll, gueststatus_ll, genjinView, drivetime_ll,
			fix_ll, beizhu_ll;
	private RequestThread requestThread;
	private FixRecordThread fixRecordThread;
	private BaoJiaHuaYuThread baoJiaHuaYuThread;
	private UIHandler handler;
	private ImageButton close;
	private ImageButton goback;
	private Button sendpriceButton, baojiahuayuButton;
	private Button cancel;
	private Button ok;

	private EditText baojiaEditText;
	private TextView name_tv;
	private TextView weibaojia_tv;
	private TextView titletv;
	private TextView station_tv;
	private TextView carstyle_tv;
	private TextView yuyuetime_tv;
	private TextView title_tv;
	private TextView namestyle_tv;
	private TextView fix_tv;
	private TextView beizhu_tv;
	private TextView drivetime_tv;
	private TextView status_tv;
	private ScrollView scroll_sv;
	/**
	 * Written by BaoJiaHuaYuThread on a worker thread and read only in handler case 19, after the
	 * message arrives.
	 */
	private FixRecordReturn saleWorkBenchPriceEnquiryDialogListReturn;
	private InputMethodManager imm;

	private ProgressBar progressBar;

	private View yuyuetimeView;
	private View selectionview;
	private View selectiontimeview;
	/**
	 * Result of the follow-up log post. FixRecordThread fills it and handler case 16 reads it.
	 */
	private SendFeedBackReturn fixBackReturn;

	/**
	 * Set when the remark screen is opened, so the next onResume reloads the remark text. onResume
	 * clears it again.
	 */
	private boolean gotoNext = false;
	// 预约时间控件
	private WheelView year;
	private WheelView month;
	private WheelView day;
	private WheelView hours;
	private WheelView mins;
	/**
	 * The "yyyy-MM-dd" part of the chosen visit time. updateDays refreshes it, and the hour/minute
	 * listeners prefix it when they rebuild yuyuetime_tv.
	 */
	private String ymd;
	private boolean timeChanged = false;
	/**
	 * True while an hour or minute wheel is being dragged. The change listener skips text updates
	 * until scrolling finishes.
	 */
	private boolean timeScrolled = false;
	private String remarks;
	/**
	 * Tracks whether the quote-phrase list is shown, so baojiahuayuButton can toggle it.
	 */
	private boolean listviewshow = false;
	private View huayuView;
	private SaleWorkBenchPriceEnquiryListItem saleWorkBenchPriceEnquiryListItem;
	private SaleWorkBenchDriveAppointListItem saleWorkBenchDriveAppointListItem;
	private MainReturn returnResult;
	/**
	 * Parsed response of the status post. Written by RequestThread and read in handler case 4.
	 */
	private SendFeedBackReturn sendFeedBackReturn;
	private String reporttype;
	/**
	 * Taken from the "pricetype" extra. It picks the screen layout and the status mapping. For
	 * enquiries 0 means pending and 1 means quoted. For appointments 0 means pending, 1 invalid, 2
	 * accepted, 3 not arrived and 4 arrived, matching fix_tv in initData.
	 */
	private int priceType;
	/**
	 * List position received in the intent. onBack passes it back unchanged.
	 */
	private int position;
	/**
	 * Trimmed text of the popup's edit field. It is sent as the quote and as the log content, and
	 * shown as the remark after success.
	 */
	private String price;

	/**
	 * Enquiry status to post: 1 means quoted (OK), 2 means invalid (cancel).
	 */
	private int priceStatus;
	/**
	 * Appointment status to post: 1 invalid, 2 accepted, 3 not arrived, 4 arrived. It is chosen
	 * from priceType and noType in onClick and in the send button.
	 */
	private int appointStatus;
	/**
	 * Starts at 0. Handler case 4 sets it to 100 once a pending appointment is accepted on this
	 * screen, so the next OK/cancel press maps to arrived/not arrived even though priceType is
	 * still 0.
	 */
	private int noType;
	/**
	 * uid from the incoming intent. onBack returns it to the list screen.
	 */
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointdetail);
		// initView must run first, because initData writes text and visibility into the views
		// found there.
		initView();
		initData();
	}

	public void initView() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		carstyletvTextView = (TextView) this.findViewById(R.id.carstyletv);
		goback = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		callButton = (ImageView) findViewById(R.id.callphoneicon);
		userpicButton = (Button) findViewById(R.id.userpic);
		cancelButton = (Button) findViewById(R.id.cancelbutton);
		okButton = (Button) findViewById(R.id.okbutton);
		title_tv = (TextView) findViewById(R.id.titlename);
		carstyle_tv = (TextView) findViewById(R.id.carstyle);
		timedatetv = (TextView) findViewById(R.id.timedate);
		timedatetv_tv = (TextView) findViewById(R.id.timedate_tv);
		name_tv = (TextView) findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
		station_tv = (TextView) findViewById(R.id.station);
		drivetime_tv = (TextView) findViewById(R.id.drivetime_tv);
		namestyle_tv = (TextView) findViewById(R.id.namestyletv);
		weibaojia_tv = (TextView) findViewById(R.id.weibaojia_tv);
		fix_tv = (TextView) findViewById(R.id.fix_tv);
		status_tv = (TextView) findViewById(R.id.status_tv);
		beizhu_tv = (TextView) findViewById(R.id.beizhu_tv);
		baojia_ll = findViewById(R.id.baojia_ll);
		guest_ll = findViewById(R.id.guest_ll);
		gueststatus_ll = findViewById(R.id.gueststatus_ll);
		genjinView = findViewById(R.id.genjin_ll);
		drivetime_ll = findViewById(R.id.drivetime_ll);
		beizhu_ll = findViewById(R.id.beizhu_ll);
		fix_ll = findViewById(R.id.fix_ll);

		// Every tappable view on the detail screen routes to this activity's onClick.
		goback.setOnClickListener(this);
		callButton.setOnClickListener(this);
		userpicButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		baojia_ll.setOnClickListener(this);
		guest_ll.setOnClickListener(this);
		gueststatus_ll.setOnClickListener(this);
		beizhu_ll.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back image button shares onBack with the hardware back key.
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBack();
			break;
		case R.id.cancelbutton:// 询价设为无效；预约设为无效或未到店
			// Enquiry cancel posts status 2, which the server log and handler case 4 treat as an
			// invalid enquiry.
			if (reporttype.equals("priceenquiry")) {
				priceStatus = 2;
				initPopupWindow(this, goback, reporttype, "cancel", priceType,
						priceStatus);
			} else {
				// Pending appointments (priceType 0, not yet accepted here) map to 1, invalid.
				// Accepted ones, either from the list (priceType 2) or just now (noType 100), map
				// to 3, not arrived. When no case matches, appointStatus keeps its previous value.
				if (priceType == 0 && noType == 0) {
					appointStatus = 1;
				} else if (priceType == 2) {
					appointStatus = 3;
				} else if (noType == 100) {
					appointStatus = 3;
				}
				initPopupWindow(this, goback, reporttype, "cancel", priceType,
						appointStatus);
			}
			break;
		case R.id.okbutton:// 询价设为已报价；预约确认受理或已到店
			// Enquiry OK posts status 1, which marks the enquiry as quoted.
			if (reporttype.equals("priceenquiry")) {
				priceStatus = 1;
				initPopupWindow(this, goback, reporttype, "ok", priceType,
						priceStatus);
			} else {
				// Pending appointments map to 2, accepted. Accepted ones map to 4, arrived. This
				// mirrors the cancel mapping.
				if (priceType == 0 && noType == 0) {
					appointStatus = 2;
				} else if (priceType == 2) {
					appointStatus = 4;
				} else if (noType == 100) {
					appointStatus = 4;
				}
				initPopupWindow(this, goback, reporttype, "ok", priceType,
						appointStatus);
			}
			break;
		case R.id.callphoneicon:
			DialogTips dialog = null;
			if (reporttype.equals("priceenquiry")) {
				// A call is offered only when the phone field is non-null, not empty, and not the
				// literal text "null" that the data can carry.
				if (saleWorkBenchPriceEnquiryListItem.getAsk_user_tel() != null
						&& !saleWorkBenchPriceEnquiryListItem.getAsk_user_tel()
								.equals("")
						&& !saleWorkBenchPriceEnquiryListItem.getAsk_user_tel()
								.equals("null")) {
					// If the name is null, the prompt shows only the number.
					if (saleWorkBenchPriceEnquiryListItem.getAsk_user_name() != null) {
						dialog = new DialogTips(
								this,
								"亲，是否拨打"
										+ saleWorkBenchPriceEnquiryListItem
												.getAsk_user_name() + "的手机号："
										+ saleWorkBenchPriceEnquiryListItem
												.getAsk_user_tel(), "确定", "取消",
								"提示", true);
					} else {
						dialog = new DialogTips(this, "亲，是否拨打手机号："
								+ saleWorkBenchPriceEnquiryListItem
										.getAsk_user_tel(), "确定", "取消", "提示",
								true);
					}
					// On confirm, the click is recorded with MobclickAgent and a "tel:" URI is
					// built from the stored number.
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int userId) {
							dialogInterface.dismiss();
							MobclickAgent
									.onEvent(
											SuperAppointAndEnquiryDetailActivity.this,
											"AppointAndEnquiryDetailActivity_priceenquirycallclick");
							String str_uri = "tel:"
									+ saleWorkBenchPriceEnquiryListItem
											.getAsk_user_tel();

							// ACTION_CALL places the call directly instead of opening the dialer,
							// which requires the CALL_PHONE permission.
							Intent callintent = new Intent(
									android.content.Intent.ACTION_CALL,
									Uri.parse(str_uri));
							startActivity(callintent);
						}
					});
				}
			} else {
				if (saleWorkBenchDriveAppointListItem.getProusertel() != null
						&& !saleWorkBenchDriveAppointListItem.getProusertel()
								.equals("")
						&& !saleWorkBenchDriveAppointListItem.getProusertel()
								.equals("null")) {
					if (saleWorkBenchDriveAppointListItem.getProusername() != null) {
						dialog = new DialogTips(
								this,
								"亲，是否拨打"
										+ saleWorkBenchDriveAppointListItem
												.getProusername() + "的手机号："
										+ saleWorkBenchDriveAppointListItem
												.getProusertel(), "确定", "取消",
								"提示", true);
					} else {
						dialog = new DialogTips(this, "亲，是否拨打手机号："
								+ saleWorkBenchDriveAppointListItem
										.getProusertel(), "确定", "取消", "提示",
								true);
					}
					// The appointment branch matches the enquiry one but reads the
					// prousertel/prousername fields.
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int userId) {
							dialogInterface.dismiss();
							MobclickAgent
									.onEvent(
											SuperAppointAndEnquiryDetailActivity.this,
											"AppointAndEnquiryDetailActivity_appointcallclick");
							String str_uri = "tel:"
									+ saleWorkBenchDriveAppointListItem
											.getProusertel();

							Intent callintent = new Intent(
									android.content.Intent.ACTION_CALL,
									Uri.parse(str_uri));
							startActivity(callintent);
						}
					});
				}
			}
			dialog.show();
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		case R.id.userpic:
			Intent intent = new Intent(getApplicationContext(),
					CSTSuperSaleGuestDataActivity.class);
			Bundle bundle = new Bundle();
			// The guest profile screen always receives "shouhou" as its reporttype, whichever kind
			// of lead this is. The uid comes from getWid.
			bundle.putString("reporttype", "shouhou");
			if (reporttype.equals("priceenquiry")) {
				bundle.putString("uid", saleWorkBenchPriceEnquiryListItem
						.getWid());
				MobclickAgent
						.onEvent(
								SuperAppointAndEnquiryDetailActivity.this,
								"AppointAndEnquiryDetailActivity_priceenquiryuserpicclick");
			} else {
				bundle.putString("uid", saleWorkBenchDriveAppointListItem
						.getWid());
				MobclickAgent
						.onEvent(
								SuperAppointAndEnquiryDetailActivity.this,
								"AppointAndEnquiryDetailActivity_appointuserpicclick");
			}

			// returnResult is forwarded to every screen this activity opens and is read again by
			// the network threads.
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;

		case R.id.beizhu_ll:
			// Flag the trip so onResume picks up the edited remark when the user returns.
			gotoNext = true;
			Intent intent2 = new Intent(getApplicationContext(),
					CSTGuestBeiZhuActivity.class);
			Bundle bundle2 = new Bundle();
			if (reporttype.equals("priceenquiry")) {
				bundle2.putString("remarks", saleWorkBenchPriceEnquiryListItem
						.getMark());
				bundle2.putString("uid", saleWorkBenchPriceEnquiryListItem
						.getUid());
				bundle2.putString("id", saleWorkBenchPriceEnquiryListItem
						.getId());
				bundle2.putSerializable(
						"saleWorkBenchPriceEnquiryListItem",
						saleWorkBenchPriceEnquiryListItem);
				bundle2.putString("reporttype", "superpriceenquiry");
			} else {
				bundle2.putString("remarks", saleWorkBenchDriveAppointListItem
						.getRemarks());
				bundle2.putString("uid", saleWorkBenchDriveAppointListItem
						.getUid());
				bundle2.putString("id", saleWorkBenchDriveAppointListItem
						.getId());
				// Appointment items are stored under the same "saleWorkBenchPriceEnquiryListItem"
				// key that initData reads for both report types.
				bundle2.putSerializable("saleWorkBenchPriceEnquiryListItem",
						saleWorkBenchDriveAppointListItem);
				// The remark screen gets a "super…" report type that tells it which kind of item
				// it received.
				bundle2.putString("reporttype", "superdriveappoint");
			}
			bundle2.putSerializable("returnResult", returnResult);
			intent2.putExtras(bundle2);
			startActivity(intent2);

			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and routed through onBack, so it returns to the list
		// screen instead of simply popping this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts the matching list activity, either enquiry or appointment, with reporttype,
	 * returnResult, position and uid, and then finishes this one.
	 */
	private void onBack() {
		Intent intent;
		if (reporttype.equals("priceenquiry")) {
			intent = new Intent(getApplicationContext(),
					SuperSaleWorkBenchPriceEnquiryActivity.class);
		} else {
			intent = new Intent(getApplicationContext(),
					SuperSaleWorkBenchDriveAppointActivity.class);
		}

		Bundle bundle = new Bundle();
		bundle.putString("reporttype", reporttype);
		bundle.putSerializable("returnResult", returnResult);
		bundle.putInt("position", position);
		bundle.putString("uid", uid);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		this.finish();
	}

	public void initData() {
		// Requires intent extras. getExtras() is dereferenced without a check, so starting this
		// activity with no extras throws.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		reporttype = getIntent().getExtras().getString("reporttype");
		priceType = getIntent().getExtras().getInt("pricetype");
		position = getIntent().getExtras().getInt("position");
		uid = getIntent().getExtras().getString("uid");
		// Only the exact string "priceenquiry" selects the enquiry layout. Any other reporttype
		// value is handled as a test-drive appointment.
		if (reporttype.equals("priceenquiry")) {
			drivetime_ll.setVisibility(View.GONE);
			namestyle_tv.setText("询价人");
			carstyletvTextView.setText("询价车款");
			title_tv.setText("购车询价详情");
			timedatetv.setText("询价时间");

			saleWorkBenchPriceEnquiryListItem = (SaleWorkBenchPriceEnquiryListItem) getIntent()
					.getExtras().getSerializable(
							"saleWorkBenchPriceEnquiryListItem");
			// 用户信息赋值
			carstyle_tv.setText(saleWorkBenchPriceEnquiryListItem
					.getCar_name());
			timedatetv_tv
					.setText(saleWorkBenchPriceEnquiryListItem.getAddtime());
			name_tv.setText(saleWorkBenchPriceEnquiryListItem.getAsk_user_name());
			// Hide the call icon under the same empty/"null" rule that onClick uses before
			// offering a call.
			if (saleWorkBenchPriceEnquiryListItem.getAsk_user_tel() == null
					|| saleWorkBenchPriceEnquiryListItem.getAsk_user_tel().equals("")
					|| saleWorkBenchPriceEnquiryListItem.getAsk_user_tel().equals(
							"null")) {
				callButton.setVisibility(View.GONE);
			}
			// A pending enquiry (0) shows the action buttons and hides the follow-up row. A quoted
			// one (1) shows the quote row instead.
			if (priceType == 0) {
				fix_ll.setVisibility(View.VISIBLE);
				genjinView.setVisibility(View.GONE);
			} else if (priceType == 1) {
				baojia_ll.setVisibility(View.VISIBLE);
				// A missing or "null" price shows the not-yet-quoted label.
				if (saleWorkBenchPriceEnquiryListItem.getPrice() != null
						&& !saleWorkBenchPriceEnquiryListItem.getPrice().equals("null")) {
					weibaojia_tv.setText(saleWorkBenchPriceEnquiryListItem
							.getPrice());
				} else {
					weibaojia_tv.setText("未报价");
				}
			}
			// The label comes from the item's own status string: "1" quoted, "2" invalid, anything
			// else pending. The status row is shown only for the last two.
			if (saleWorkBenchPriceEnquiryListItem.getStatus().equals("1")) {
				fix_tv.setText("已报价");
			} else if (saleWorkBenchPriceEnquiryListItem.getStatus().equals("2")) {
				gueststatus_ll.setVisibility(View.VISIBLE);
				fix_tv.setText("无效询价");
			} else {
				gueststatus_ll.setVisibility(View.VISIBLE);
				fix_tv.setText("待处理");
			}
			if (saleWorkBenchPriceEnquiryListItem.getMark() != null
					&& !saleWorkBenchPriceEnquiryListItem.getMark().equals("null")) {
				beizhu_tv.setText(saleWorkBenchPriceEnquiryListItem.getMark());
			}
			if (saleWorkBenchPriceEnquiryListItem.getDes() != null
					&& !saleWorkBenchPriceEnquiryListItem.getDes().equals("null")) {
				station_tv.setText(saleWorkBenchPriceEnquiryListItem.getDes());
			}
		} else {
			title_tv.setText("试驾预约详情");
			timedatetv.setText("预约时间");

			// The appointment item is cast from the same extra key used for enquiries.
			saleWorkBenchDriveAppointListItem = (SaleWorkBenchDriveAppointListItem) getIntent()
					.getExtras().getSerializable(
							"saleWorkBenchPriceEnquiryListItem");
			carstyle_tv.setText(saleWorkBenchDriveAppointListItem.getStyle());
			timedatetv_tv.setText(saleWorkBenchDriveAppointListItem.getAddtime());
			name_tv.setText(saleWorkBenchDriveAppointListItem.getProusername());
			if (saleWorkBenchDriveAppointListItem.getProusertel() == null
					|| saleWorkBenchDriveAppointListItem.getProusertel()
							.equals("")
					|| saleWorkBenchDriveAppointListItem.getProusertel().equals(
							"null")) {
				callButton.setVisibility(View.GONE);
			}
			// Each appointment state sets its own visible rows. Only pending (0) and accepted (2)
			// show the action buttons, and their labels change so OK/cancel read as accept/invalid
			// or arrived/not arrived.
			if (priceType == 0) {
				drivetime_ll.setVisibility(View.GONE);
				genjinView.setVisibility(View.GONE);
				gueststatus_ll.setVisibility(View.VISIBLE);
				fix_tv.setText("待处理");
				fix_ll.setVisibility(View.VISIBLE);
				cancelButton.setText("设为无效");
				okButton.setText("确认受理");
			} else if (priceType == 2) {
				drivetime_tv.setText(saleWorkBenchDriveAppointListItem
						.getYuyueday());
				gueststatus_ll.setVisibility(View.VISIBLE);
				fix_ll.setVisibility(View.VISIBLE);
				cancelButton.setText("未到店");
				okButton.setText("已到店");
				fix_tv.setText("已受理");
			} else if (priceType == 3) {
				drivetime_tv.setText(saleWorkBenchDriveAppointListItem
						.getYuyueday());
				gueststatus_ll.setVisibility(View.VISIBLE);
				fix_tv.setText("未到店");
			} else if (priceType == 4) {// 到店
				drivetime_tv.setText(saleWorkBenchDriveAppointListItem
						.getYuyueday());
				gueststatus_ll.setVisibility(View.VISIBLE);
				fix_tv.setText("已到店");
			} else if (priceType == 1) {
				drivetime_ll.setVisibility(View.GONE);
				gueststatus_ll.setVisibility(View.VISIBLE);
				fix_tv.setText("无效预约");
			}
			// For appointments the des field fills both weibaojia_tv and station_tv.
			if (saleWorkBenchDriveAppointListItem.getDes() != null
					&& !saleWorkBenchDriveAppointListItem.getDes().equals("null")) {
				weibaojia_tv.setText(saleWorkBenchDriveAppointListItem.getDes());
			} else {
				weibaojia_tv.setText("未报价");
			}
			if (saleWorkBenchDriveAppointListItem.getRemarks() != null
					&& !saleWorkBenchDriveAppointListItem.getRemarks().equals("null")) {
				beizhu_tv.setText(saleWorkBenchDriveAppointListItem.getRemarks());
			}
			if (saleWorkBenchDriveAppointListItem.getDes() != null
					&& !saleWorkBenchDriveAppointListItem.getDes().equals("null")) {
				station_tv.setText(saleWorkBenchDriveAppointListItem.getDes());
			}
		}

		// The runnables and handler are created here, after the views. postStatusToServer and the
		// popup's phrase fetch depend on them. The handler is built on the main thread, so its
		// messages run there.
		requestThread = new RequestThread();
		fixRecordThread = new FixRecordThread();
		handler = new UIHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// After returning from the remark screen, read the value stored under "remarks" in the
		// default SharedPreferences and copy it into the label and the item. This keeps the item
		// passed onward current.
		if (gotoNext) {
			SharedPreferences sc_userinfo = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			remarks = sc_userinfo.getString("remarks", "");
			beizhu_tv.setText(remarks);
			if (reporttype.equals("priceenquiry")) {
				saleWorkBenchPriceEnquiryListItem.setRemarks(remarks);
			} else {
				saleWorkBenchDriveAppointListItem.setRemarks(remarks);
			}
		}
		// Cleared on every resume, so only the resume that directly follows the remark screen
		// reloads the remark.
		gotoNext = false;

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Builds a new popup on each OK/cancel press and rebinds all popup fields, such as titletv,
	 * baojiaEditText and the wheels, to the new view. Later callbacks always act on the most
	 * recent popup.
	 */
	private void initPopupWindow(final Context context, View x,
			final String reportType, final String selectionType,
			final int priceType, final int priceStatus) {
		final View view = LayoutInflater.from(context).inflate(
				R.layout.cstguestaskpriceenquiry, null);

		// The popup fills the screen and is anchored at the top of the `x` view.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// A background drawable is set, here fully transparent, because PopupWindow needs one for
		// outside touches to dismiss it.
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimTop);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(x, Gravity.TOP, 0, 0); // 设置layout在PopupWindow中显示的位置
			mPopupWindow.setFocusable(false);
		}
		view.setFocusable(true);
		// The empty listener makes the popup's root view take clicks on its blank areas.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});
		// inti view
		titletv = (TextView) view.findViewById(R.id.titlename);
		close = (ImageButton) view.findViewById(R.id.close);
		sendpriceButton = (Button) view.findViewById(R.id.sendprice_btn);
		baojiahuayuButton = (Button) view.findViewById(R.id.baojiahuayu_btn);
		scroll_sv = (ScrollView) view.findViewById(R.id.scrollhuayu_sv);
		huayuView = view.findViewById(R.id.huayuView);
		huayuListView = (ListView) view.findViewById(R.id.huayulistView);
		// listener
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		yuyuetimeView = view.findViewById(R.id.yuyuetime_ll);
		cancel = (Button) view.findViewById(R.id.btn_schedual_remind_cancle);
		ok = (Button) view.findViewById(R.id.btn_schedual_remind_sure);
		// The time row appears only when accepting a pending appointment. This is the only case
		// where RequestThread sends "yuyueday".
		if (priceType == 0 && noType == 0 && !reportType.equals("priceenquiry")
				&& !selectionType.equals("cancel")) {
			yuyuetimeView.setVisibility(View.VISIBLE);
		}

		// Quote phrases are offered only when quoting a pending enquiry. The fetch runs once per
		// press unless one is already running.
		if (priceType == 0 && reportType.equals("priceenquiry")
				&& selectionType.equals("ok")) {
			baojiahuayuButton.setVisibility(View.VISIBLE);
			// A network type of 0 is treated as offline. In that case no request starts and the
			// user sees the network-error toast.
			if (CSTNet.getNetType(getApplicationContext()) != 0) {
				if (!baojiahuayubusy) {
					baojiahuayubusy = true;
					baoJiaHuaYuThread = new BaoJiaHuaYuThread();
					new Thread(baoJiaHuaYuThread).start();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.neterror), Toast.LENGTH_SHORT)
						.show();

			}
		}
		selectionview = view.findViewById(R.id.selectionview);
		selectiontimeview = view.findViewById(R.id.selectiontimeview);
		baojiaEditText = (EditText) view.findViewById(R.id.baojia_et);

		// Tapping the time row shows the wheel picker and its overlay, and hides the soft keyboard
		// that the edit field may have opened.
		yuyuetimeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectionview.setVisibility(View.VISIBLE);
				selectiontimeview.setVisibility(View.VISIBLE);
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		yuyuetime_tv = (TextView) view.findViewById(R.id.yuyuetime_tv);
		// Both picker buttons only hide the picker. The chosen time already lives in yuyuetime_tv,
		// so cancel does not undo it.
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectionview.setVisibility(View.GONE);
				selectiontimeview.setVisibility(View.GONE);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectionview.setVisibility(View.GONE);
				selectiontimeview.setVisibility(View.GONE);
			}
		});
		// 滚动列表
		final OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);// 年，月，日
			}
		};
		// 年
		Calendar calendar = Calendar.getInstance();
		int curYear = calendar.get(Calendar.YEAR);
		year = (WheelView) view.findViewById(R.id.year);
		// The year wheel's range is this year and next year. updateDays treats its item index as
		// an offset added to the current year.
		year.setViewAdapter(new DateNumericAdapter(this, curYear, curYear + 1,
				0));
		year.setCurrentItem(curYear);
		year.addChangingListener(listener);
		// 月
		month = (WheelView) view.findViewById(R.id.month);
		int curMonth = calendar.get(Calendar.MONTH);
		String months[] = new String[] { "1月", "2月", "3月", "4月", "5月", "6月",
				"7月", "8月", "9月", "10月", "11月", "12月" };
		// Month items are 0-based to match Calendar.MONTH, so index 0 is "1月". The current month
		// is highlighted.
		month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
		month.setCurrentItem(curMonth);
		month.addChangingListener(listener);

		// 日
		day = (WheelView) view.findViewById(R.id.day);
		hours = (WheelView) view.findViewById(R.id.hour);
		mins = (WheelView) view.findViewById(R.id.mins);
		// Day wheel items are 0-based, so day-of-month 1 is item 0.
		int curDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
		day.addChangingListener(listener);
		// updateDays reads hours, mins and yuyuetime_tv, so those must already be looked up. This
		// is why the hour and minute wheels are found above this call.
		updateDays(year, month, day);
		day.setCurrentItem(curDay);

		SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");// 时间格式

		// 时
		hours.setViewAdapter(new NumericWheelAppointAdapter(this, 0, 23));

		// 分，滚动列表（循环，字符串）
		mins.setViewAdapter(new NumericWheelAppointAdapter(this, 0, 59, "%02d"));
		mins.setCyclic(true);

		Calendar c = Calendar.getInstance();
		int curHours = c.get(Calendar.HOUR_OF_DAY);
		int curMinutes = c.get(Calendar.MINUTE);
		hours.setCurrentItem(curHours);
		mins.setCurrentItem(curMinutes);

		// 赋值
		yuyuetime_tv.setText(shortSdf.format(calendar.getTime()) + " "
				+ hours.getCurrentItem() + ":"
				+ String.format("%02d", mins.getCurrentItem()));
		addChangingListener(mins, "min");
		addChangingListener(hours, "hour");
		// 时、分变化时更新预约时间
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!timeScrolled) {
					timeChanged = true;
					yuyuetime_tv.setText(ymd + " " + hours.getCurrentItem()
							+ ":"
							+ String.format("%02d", mins.getCurrentItem()));
					timeChanged = false;
				}
			}
		};
		hours.addChangingListener(wheelListener);
		mins.addChangingListener(wheelListener);
		// 点击条目时滚动到该项
		OnWheelClickedListener click = new OnWheelClickedListener() {
			public void onItemClicked(WheelView wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex, true);
			}
		};
		hours.addClickingListener(click);
		mins.addClickingListener(click);
		// 滚动时完成响应
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
				timeChanged = true;
				yuyuetime_tv.setText(ymd + " " + hours.getCurrentItem() + ":"
						+ String.format("%02d", mins.getCurrentItem()));
				timeChanged = false;
			}
		};
		hours.addScrollingListener(scrollListener);
		mins.addScrollingListener(scrollListener);
		sendpriceButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The same field holds a quote for an enquiry OK and a remark otherwise. Both
				// threads read the field value.
				price = baojiaEditText.getText().toString().trim();
				if (reportType.equals("priceenquiry")) {// 询价
					if (selectionType.equals("ok")) {
						postStatusToServer(reportType, selectionType,
								priceStatus);
					} else {
						postStatusToServer(reportType, selectionType,
								priceStatus);
					}
				} else {// 预约
					if (selectionType.equals("ok")) {// 预约
						// Accepting a pending appointment requires a visit time strictly later
						// than now, compared down to the minute, before the status is posted.
						if (priceType == 0 && noType == 0) {

							appointStatus = 2;
							// This pattern always gives a 16-character current time with a
							// two-digit hour, so currentTime is parsed only with the 16-character
							// offsets.
							SimpleDateFormat shortSdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm");// 时间格式
							Calendar calendar = Calendar.getInstance();
							String currentTime = shortSdf.format(calendar
									.getTime());// 当前时间
							String setTime = yuyuetime_tv.getText().toString();// 设置时间
							int setYear;
							int setMonth;
							int setDay;
							int setHour;
							int setMinute;
							// A 16-character value has a two-digit hour at 11–13 and minutes at
							// 14–16. A 15-character value, such as hour 9, puts the hour at 11–12
							// and minutes at 13–15.
							if (setTime.length() == 16) {
								setYear = Integer.valueOf(setTime.substring(0,
										4));
								// For months 10–12 both digits are parsed. Otherwise only the
								// digit after the leading zero is parsed, so "03" gives 3.
								if (setTime.substring(5, 7).equals("10")
										|| setTime.substring(5, 7).equals("11")
										|| setTime.substring(5, 7).equals("12")) {
									setMonth = Integer.valueOf(setTime
											.substring(5, 7));
								} else {
									setMonth = Integer.valueOf(setTime
											.substring(6, 7));
								}
								// Day parsing works the same way: "05" reads substring(9,10),
								// giving 5, while "15" reads both digits.
								if (setTime.substring(8, 10).equals("01")
										|| setTime.substring(8, 10).equals("02")
										|| setTime.substring(8, 10).equals("03")
										|| setTime.substring(8, 10).equals("04")
										|| setTime.substring(8, 10).equals("05")
										|| setTime.substring(8, 10).equals("06")
										|| setTime.substring(8, 10).equals("07")
										|| setTime.substring(8, 10).equals("08")
										|| setTime.substring(8, 10)
												.equals("09")) {
									setDay = Integer.valueOf(setTime.substring(
											9, 10));
								} else {
									setDay = Integer.valueOf(setTime.substring(
											8, 10));
								}
								setHour = Integer.valueOf(setTime.substring(11,
										13));
								// Minutes from "01" to "09" parse from the last digit. Any other
								// pair, including "00", parses both digits, which gives the same
								// number.
								if (setTime.substring(14, 16).equals("01")
										|| setTime.substring(14, 16).equals(
												"02")
										|| setTime.substring(14, 16).equals(
												"03")
										|| setTime.substring(14, 16).equals(
												"04")
										|| setTime.substring(14, 16).equals(
												"05")
										|| setTime.substring(14, 16).equals(
												"06")
										|| setTime.substring(14, 16).equals(
												"07")
										|| setTime.substring(14, 16).equals(
												"08")
										|| setTime.substring(14, 16).equals(
												"09")) {
									setMinute = Integer.valueOf(setTime
											.substring(15, 16));
								} else {
									setMinute = Integer.valueOf(setTime
											.substring(14, 16));
								}

							} else {
								// Short form, hour below 10. For "… 9:07", substring(11,12) is 9
								// and substring(13,15) is "07", which is in the list, so
								// substring(14,15) gives minute 7.
								setYear = Integer.valueOf(setTime.substring(0,
										4));
								if (setTime.substring(5, 7).equals("10")
										|| setTime.substring(5, 7).equals("11")
										|| setTime.substring(5, 7).equals("12")) {
									setMonth = Integer.valueOf(setTime
											.substring(5, 7));
								} else {
									setMonth = Integer.valueOf(setTime
											.substring(6, 7));
								}
								if (setTime.substring(8, 10).equals("01")
										|| setTime.substring(8, 10).equals("02")
										|| setTime.substring(8, 10).equals("03")
										|| setTime.substring(8, 10).equals("04")
										|| setTime.substring(8, 10).equals("05")
										|| setTime.substring(8, 10).equals("06")
										|| setTime.substring(8, 10).equals("07")
										|| setTime.substring(8, 10).equals("08")
										|| setTime.substring(8, 10)
												.equals("09")) {
									setDay = Integer.valueOf(setTime.substring(
											9, 10));
								} else {
									setDay = Integer.valueOf(setTime.substring(
											8, 10));
								}
								setHour = Integer.valueOf(setTime.substring(11,
										12));
								if (setTime.substring(13, 15).equals("00")
										|| setTime.substring(13, 15).equals(
												"01")
										|| setTime.substring(13, 15).equals(
												"02")
										|| setTime.substring(13, 15).equals(
												"03")
										|| setTime.substring(13, 15).equals(
												"04")
										|| setTime.substring(13, 15).equals(
												"05")
										|| setTime.substring(13, 15).equals(
												"06")
										|| setTime.substring(13, 15).equals(
												"07")
										|| setTime.substring(13, 15).equals(
												"08")
										|| setTime.substring(13, 15).equals(
												"09")) {
									setMinute = Integer.valueOf(setTime
											.substring(14, 15));
								} else {
									setMinute = Integer.valueOf(setTime
											.substring(13, 15));
								}
							}
							int currentYear = Integer.valueOf(currentTime
									.substring(0, 4));
							int currentMonth;
							if (currentTime.substring(5, 7).equals("10")
									|| currentTime.substring(5, 7).equals("11")
									|| currentTime.substring(5, 7).equals("12")) {
								currentMonth = Integer.valueOf(currentTime
										.substring(5, 7));
							} else {
								currentMonth = Integer.valueOf(currentTime
										.substring(6, 7));
							}
							int currentDay;
							if (currentTime.substring(8, 10).equals("01")
									|| currentTime.substring(8, 10).equals("02")
									|| currentTime.substring(8, 10).equals("03")
									|| currentTime.substring(8, 10).equals("04")
									|| currentTime.substring(8, 10).equals("05")
									|| currentTime.substring(8, 10).equals("06")
									|| currentTime.substring(8, 10).equals("07")
									|| currentTime.substring(8, 10).equals("08")
									|| currentTime.substring(8, 10)
											.equals("09")) {
								currentDay = Integer.valueOf(currentTime
										.substring(9, 10));
							} else {
								currentDay = Integer.valueOf(currentTime
										.substring(8, 10));
							}
							int currentHour = Integer.valueOf(currentTime
									.substring(11, 13));
							int currentMinute;
							// The current minute is parsed the same way, giving a plain integer
							// for the comparison below.
							if (currentTime.substring(14, 16).equals("00")
									|| currentTime.substring(14, 16).equals(
											"01")
									|| currentTime.substring(14, 16).equals(
											"02")
									|| currentTime.substring(14, 16).equals(
											"03")
									|| currentTime.substring(14, 16).equals(
											"04")
									|| currentTime.substring(14, 16).equals(
											"05")
									|| currentTime.substring(14, 16).equals(
											"06")
									|| currentTime.substring(14, 16).equals(
											"07")
									|| currentTime.substring(14, 16).equals(
											"08")
									|| currentTime.substring(14, 16).equals(
											"09")) {
								currentMinute = Integer.valueOf(currentTime
										.substring(15, 16));
							} else {
								currentMinute = Integer.valueOf(currentTime
										.substring(14, 16));
							}
							// A lexicographic comparison of year, then month, day, hour and
							// minute. For example, with the same date and hour, minute 31 against
							// a current 30 posts, while 30 against 30 shows the "choose a later
							// time" toast.
							if (setYear > currentYear) {
								postStatusToServer(reportType, selectionType,
										appointStatus);
							} else if (setYear == currentYear) {
								if (setMonth > currentMonth) {
									postStatusToServer(reportType,
											selectionType, appointStatus);
								} else if (setMonth == currentMonth) {
									if (setDay > currentDay) {
										postStatusToServer(reportType, selectionType,
												appointStatus);
									} else if (setDay == currentDay) {
										if (setHour > currentHour) {
											postStatusToServer(reportType, selectionType,
													appointStatus);
										} else if (setHour == currentHour) {
											if (setMinute > currentMinute) {
												postStatusToServer(
														reportType, selectionType,
														appointStatus);
											} else {
												Toast.makeText(
														getApplicationContext(),
														"请选择当前时间之后",
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											Toast.makeText(
													getApplicationContext(),
													"请选择当前时间之后",
													Toast.LENGTH_SHORT)
													.show();
										}
									} else {
										Toast.makeText(getApplicationContext(),
												"请选择当前时间之后",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(getApplicationContext(),
											"请选择当前时间之后",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"请选择当前时间之后",
										Toast.LENGTH_SHORT).show();
							}
						} else if (priceType == 2) {// 确认到店
							appointStatus = 4;
							postStatusToServer(reportType, selectionType,
									appointStatus);
						} else if (noType == 100) {// 确认到店
							appointStatus = 4;
							postStatusToServer(reportType, selectionType,
									appointStatus);
						}
					} else {// 1无效预约，3未到店
						if (priceType == 0 && noType == 0) {
							appointStatus = 1;
						} else if (priceType == 2) {
							appointStatus = 3;
						} else if (noType == 100) {
							appointStatus = 3;
						}
						postStatusToServer(reportType, selectionType,
								appointStatus);
					}
				}
			}
		});
		// The title depends on report type, action and priceType. For appointments, priceType 2
		// uses arrival wording. The edit field hint always describes an optional remark, except
		// for the enquiry OK case.
		if (reportType.equals("priceenquiry")) {
			if (selectionType.equals("cancel")) {
				baojiaEditText.setHint("(选填)为此客户添加备注");
				titletv.setText("取消报价");
			}
		} else {
			baojiaEditText.setHint("(选填)为此客户添加备注");
			if (selectionType.equals("cancel")) {
				if (priceType == 2) {
					titletv.setText("设为未到店");
				} else {
					titletv.setText("设为无效");
				}
			} else {
				if (priceType == 2) {
					titletv.setText("设为已到店");
				} else {
					titletv.setText("确认受理");
				}
			}
		}
		// Choosing a phrase copies its content into the edit field, moves the cursor to the end,
		// and collapses the list.
		huayuListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View itemView, int itemIndex, long itemId) {
						// 获取当前行的实体对象
						FixRecord fix = (FixRecord) genJinhuayuListViewAdapter
								.getItem(itemIndex);
						baojiaEditText.setText(fix.getContent());
						baojiaEditText
								.setSelection(baojiaEditText.getText()
										.toString().length());
						huayuListView.setVisibility(View.GONE);
						listviewshow = false;
					}
				});
		// Toggles the phrase panel and list together, with listviewshow tracking the current
		// state.
		baojiahuayuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listviewshow) {

					huayuView.setVisibility(View.GONE);
					huayuListView.setVisibility(View.GONE);
					listviewshow = false;
				} else {
					huayuView.setVisibility(View.VISIBLE);
					huayuListView.setVisibility(View.VISIBLE);
					listviewshow = true;
				}
			}
		});
	}

	// 滚动事件
	private void addChangingListener(final WheelView wheel, final String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

			}
		});
	}

	/**
	 * 根据年月更新天的列表
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		// year.getCurrentItem() is added to the current year, so item 1 means next year.
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
				+ year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		// Day-of-month is set to 1 before the month length is read. Otherwise a day such as 31
		// could roll the calendar into the following month.
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		// Example: month item 1 (February) in a 28-day year gives maxDays 28. A selected day item
		// of 30 then clamps to day 28, item 27.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(maxDays, day.getCurrentItem() + 1));
		day.setViewAdapter(new DayNumericAdapter(this, 1, maxDays, calendar
				.get(Calendar.DAY_OF_MONTH) - 1));

		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
		SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");// 时间格式
		// ymd keeps the clamped date for the hour and minute listeners, which do not recompute it.
		ymd = shortSdf.format(calendar.getTime());
		yuyuetime_tv.setText(shortSdf.format(calendar.getTime()) + " "
				+ hours.getCurrentItem() + ":"
				+ String.format("%02d", mins.getCurrentItem()));
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 时间格式
		df.format(calendar.getTime());
	}

	/**
	 * Starts both the status post and the log post unless each is already running. The int
	 * argument is not read; the threads take the statuses from the fields.
	 */
	private void postStatusToServer(String reportType,
			String selectionType, int priceType) {
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			// Each flag is checked separately, so a log post can start even while a status post is
			// still busy, and the other way round.
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				new Thread(requestThread).start();
			}
			if (reportType.equals("priceenquiry")) {
				if (!fixbusy) {
					fixbusy = true;
					progressBar.setVisibility(View.VISIBLE);
					new Thread(fixRecordThread).start();
				}
			} else {
				if (!fixbusy) {
					fixbusy = true;
					progressBar.setVisibility(View.VISIBLE);
					new Thread(fixRecordThread).start();
				}
			}

		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();

		}
	}

	// 按条目数设置话术列表高度
	private void addListView() {
		// Sets the list height from the item count so the whole list is laid out inside the
		// popup's ScrollView.
		int size = huayuListView.getCount();
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(metric);
		float density = metric.density;
		int gvHeight = 150;
		double dp = density / 2.0;
		// Each item gets 150 × density / 2 pixels. For example, 3 items at density 2.0 give 3 ×
		// 150 × 1.0 = 450 px.
		int maxHeight = (int) (size * gvHeight * dp);
		ViewGroup.LayoutParams params = huayuListView.getLayoutParams();
		params.height = maxHeight;
		huayuListView.setLayoutParams(params);
		// On touch down the ScrollView is told not to intercept, so the list handles the gesture.
		// Cancel gives scrolling back to the parent. Returning false lets the list process the
		// event as usual.
		huayuListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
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
		// requestDisallowInterceptTouchEvent takes the opposite value, so flag true means the
		// parent may scroll.
		scroll_sv.requestDisallowInterceptTouchEvent(!flag);
	}

	/**
	 * Receives the worker threads' results on the main thread. 4 is the status post, 16 the log
	 * post, 19 the quote phrases, and 30 any network or parse failure.
	 */
	class UIHandler extends Handler {
		/**
		 * With no Looper given, the handler binds to the thread that creates it, here the main
		 * thread in initData.
		 */
		public UIHandler() {

		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Every status-post result clears busy and the spinner first, whether or not the
			// request succeeded.
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				if (sendFeedBackReturn.getSys() != null) {
					// A ret of 100 counts as success. Any other value, or a missing sys block,
					// shows the request-error toast and leaves the screen unchanged.
					if (100 == sendFeedBackReturn.getSys().getRet()) {
						// The action buttons are hidden after any success. Only accepting a
						// pending appointment shows them again below.
						fix_ll.setVisibility(View.GONE);
						if (reporttype.equals("priceenquiry")) {
							if (mPopupWindow != null) {
								mPopupWindow.dismiss();
							}
							saleWorkBenchPriceEnquiryListItem.setRemarks(price);
							// Invalid enquiries show the follow-up row with the remark. Quoted
							// ones show the entered price as the quote.
							if (priceType == 0 && priceStatus == 2) {
								genjinView.setVisibility(View.VISIBLE);
								beizhu_tv.setText(price);
								fix_tv.setText("无效询价");
							}
							if (priceStatus == 1) {
								baojia_ll.setVisibility(View.VISIBLE);
								weibaojia_tv.setText(price);
								fix_tv.setText("已报价");
							}
						} else {
							if (priceType == 0) {
								if (appointStatus == 1) {
									gueststatus_ll.setVisibility(View.VISIBLE);
									fix_tv.setText("已取消");
								} else if (appointStatus == 2) {
									gueststatus_ll.setVisibility(View.VISIBLE);
									fix_tv.setText("已受理");
									noType = 100;
									fix_ll.setVisibility(View.VISIBLE);
									cancelButton.setText("未到店");
									okButton.setText("已到店");
								} else if (noType == 100) {
									if (appointStatus == 3) {
										gueststatus_ll
												.setVisibility(View.VISIBLE);
										fix_tv.setText("未到店");
									} else if (appointStatus == 4) {
										gueststatus_ll
												.setVisibility(View.VISIBLE);
										fix_tv.setText("已到店");
									}
								}

								// For appointments the entered text becomes the item's remark and
								// is shown right away.
								saleWorkBenchDriveAppointListItem
										.setRemarks(price);
								beizhu_tv.setText(price);
							} else if (priceType == 2) {
								if (appointStatus == 3) {
									gueststatus_ll.setVisibility(View.VISIBLE);
									fix_tv.setText("未到店");
								} else if (appointStatus == 4) {
									gueststatus_ll.setVisibility(View.VISIBLE);
									fix_tv.setText("已到店");
								}

								saleWorkBenchDriveAppointListItem
										.setRemarks(price);
								beizhu_tv.setText(price);
							}
						}

					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.requesterror),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;

			// The log post's success only closes the popup. A failure shows the request-error
			// toast.
			case 16:
				fixbusy = false;
				progressBar.setVisibility(View.GONE);
				if (fixBackReturn.getSys() != null) {
					if (100 == fixBackReturn.getSys().getRet()) {
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.requesterror),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Any thread failure clears all three busy flags. Another send or phrase fetch can
			// then start even if other requests are still in flight.
			case 30:
				busy = false;
				fixbusy = false;
				baojiahuayubusy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			// Builds the phrase adapter from the returned items. The list is sized only when at
			// least one item exists; otherwise the user is told no phrases are set up.
			case 19:
				baojiahuayubusy = false;
				if (saleWorkBenchPriceEnquiryDialogListReturn.getSys() != null) {
					if (100 == saleWorkBenchPriceEnquiryDialogListReturn
							.getSys().getRet()) {

						if (saleWorkBenchPriceEnquiryDialogListReturn
								.getItems().size() > 0) {
							genJinhuayuListViewAdapter = new BaoJiaHuaYuListViewAdapter(
									getApplicationContext(),
									saleWorkBenchPriceEnquiryDialogListReturn
											.getItems());

							huayuListView.setAdapter(genJinhuayuListViewAdapter);
							addListView();
						} else {
							Toast.makeText(getApplicationContext(),
									"亲，还没有报价话术，快去后台添加吧！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.requesterror),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Posts the new status for the current enquiry or appointment and stores the parsed reply in
	 * sendFeedBackReturn for handler case 4.
	 */
	class RequestThread implements Runnable {
		public void run() {
			// Each run creates a new Message, because a Message cannot be sent twice.
			Message msg = new Message();
			try {
				if (reporttype.equals("priceenquiry")) {
					String api = "http://203.0.113.10/5/index.php?mod=ask&code=update";
					List<NameValuePair> parames = new ArrayList<NameValuePair>();
					parames.add(new BasicNameValuePair("aid", returnResult
							.getAid()));
					parames.add(new BasicNameValuePair("advid", returnResult
							.getAdvid()));
					SharedPreferences sc_userinfo = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					// The stored role code is sent as menuid only when it is "3" or "6".
					String rolecode = sc_userinfo.getString("rolecode", "");
					if (rolecode.equals("3") || rolecode.equals("6")) {
						parames.add(new BasicNameValuePair("menuid", rolecode));
					}
					parames.add(new BasicNameValuePair("id",
							saleWorkBenchPriceEnquiryListItem.getId()));
					// For enquiries the edit field text goes in "baojia" together with
					// priceStatus.
					parames.add(new BasicNameValuePair("baojia", price));// 备注
					parames.add(new BasicNameValuePair("status", String
							.valueOf(priceStatus)));
					String temp = Netlibrary.PostData2Url(api, parames);
					sendFeedBackReturn =JsonHelper.toSendFeedBackReturn(temp);
				} else {
					String api = "http://203.0.113.10/5/index.php?mod=prom&code=update";
					List<NameValuePair> parames = new ArrayList<NameValuePair>();
					parames.add(new BasicNameValuePair("aid", returnResult
							.getAid()));
					parames.add(new BasicNameValuePair("advid", returnResult
							.getAdvid()));
					SharedPreferences sc_userinfo = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					String rolecode = sc_userinfo.getString("rolecode", "");
					if (rolecode.equals("3") || rolecode.equals("6")) {
						parames.add(new BasicNameValuePair("menuid", rolecode));
					}
					parames.add(new BasicNameValuePair("id",
							saleWorkBenchDriveAppointListItem.getId()));
					parames.add(new BasicNameValuePair("status", String
							.valueOf(appointStatus)));// 1无效2已受理3未到店4已到店
					// Only accepting a pending appointment sends the chosen visit time, as the raw
					// yuyuetime_tv text, whose hour may be one digit.
					if (priceType == 0 && noType == 0) {
						parames.add(new BasicNameValuePair("yuyueday",
								yuyuetime_tv.getText().toString()));
					}
					String temp = Netlibrary.PostData2Url(api, parames);

					sendFeedBackReturn =JsonHelper.toSendFeedBackReturn(temp);
				}
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				return;
			} finally {

				// The message is sent from finally, so both the success and failure paths reach
				// UIHandler.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Posts a follow-up log entry for the lead, storing the reply in fixBackReturn for handler
	 * case 16.
	 */
	class FixRecordThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=saddlog";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				if (reporttype.equals("priceenquiry")) {
					parames.add(new BasicNameValuePair("id",
							saleWorkBenchPriceEnquiryListItem.getId()));
					parames.add(new BasicNameValuePair("uid",
							saleWorkBenchPriceEnquiryListItem.getUid()));
					// The prefix text follows the status being posted. A status outside the listed
					// values sends no prefix.
					if (priceStatus == 1) {
						parames.add(new BasicNameValuePair("prefix", "【已报价】"));
					} else if (priceStatus == 2) {
						parames.add(new BasicNameValuePair("prefix", "【无效询价】"));
					}
					// type is "1" for an enquiry and "2" for an appointment.
					parames.add(new BasicNameValuePair("type", "1"));
				} else {
					parames.add(new BasicNameValuePair("id",
							saleWorkBenchDriveAppointListItem.getId()));
					parames.add(new BasicNameValuePair("uid",
							saleWorkBenchDriveAppointListItem.getUid()));
					if (appointStatus == 1) {
						parames.add(new BasicNameValuePair("prefix", "【无效预约】"));
					} else if (appointStatus == 2) {
						parames.add(new BasicNameValuePair("prefix", "【确认预约】"));// 确认预约
					} else if (appointStatus == 3) {
						parames.add(new BasicNameValuePair("prefix", "【未到店】"));
					} else if (appointStatus == 4) {
						parames.add(new BasicNameValuePair("prefix", "【已到店】"));
					}
					parames.add(new BasicNameValuePair("type", "2"));
				}
				// An empty or missing remark is replaced by a fixed placeholder, so content is
				// never blank.
				if (price == null || price.trim().equals("")) {
					parames.add(new BasicNameValuePair("content", "无备注"));// 备注
				} else {
					parames.add(new BasicNameValuePair("content", price));// 备注
				}

				SharedPreferences sc_userinfo = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				// The name stored in the default preferences is sent as the author of the log
				// entry.
				String name = sc_userinfo.getString("name", "");
				parames.add(new BasicNameValuePair("name", name));
				String temp = Netlibrary.PostData2Url(api, parames);
				fixBackReturn =JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 16;

			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				return;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Fetches the quote phrases for the account in returnResult. Handler case 19 loads them into
	 * the popup list.
	 */
	class BaoJiaHuaYuThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=ask&code=speech";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				String temp = Netlibrary.PostData2Url(api, parames);
				saleWorkBenchPriceEnquiryDialogListReturn = JsonHelper.toSaleWorkBenchPriceEnquiryDialogListReturn(temp);
				msg.what = 19;

			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				return;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Adapter for months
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
			// current is the index to highlight. Month items are 0-based, matching Calendar.MONTH.
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// An item is drawn in the highlight colour when the index last passed to getItem
			// equals the highlighted index.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the requested index before the view is built, so configureTextView can
			// compare it.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Adapter for numeric wheels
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
			// For the year wheel current is 0, so only the first item is highlighted.
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Same highlight rule as the month adapter, applied to numeric items.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Remembers the index so the highlight check sees the item being drawn.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * 日期滚动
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
			// updateDays passes the clamped day-of-month minus one, so the highlighted item
			// follows the selected day.
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Highlights the selected day's item and sets every item to the sans-serif typeface.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Stores the index for the highlight comparison in configureTextView.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

}
