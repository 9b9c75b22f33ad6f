/*
 * Shows one repair appointment passed in through the intent extras and lets the user move it
 * through its statuses: confirm or invalidate it, then mark the customer as arrived or not
 * arrived. initView must run before initData, because initData writes the appointment fields into
 * the views it looks up. The Cancel and OK buttons pick a target status code in appointStatus and
 * open a popup for an optional remark. Submitting the popup starts two background runnables: one
 * posts the status change and the other posts a log entry carrying the remark. Both report back
 * through UIHandler on the main thread, which clears their busy flags and updates the labels and
 * buttons. appointStatus, beizhu and noType are written on the main thread and read by both
 * workers and the handler.
 */
package com.torvifen.serviceworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.Appointment;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportRepairAppointDetailActivity extends Activity implements OnClickListener {
	private ImageButton goback;
	private Button userpicButton;
	private ImageView callButton;
	private Button cancelButton;
	private Button okButton;
	private TextView arrivetime_tv;
	private TextView order;
	private TextView licheng;
	private TextView chepai_tv;
	private TextView chexing_tv;
	private TextView serviceproject_tv;
	private TextView guestcityTextView;
	private TextView name_tv;
	private TextView fixname_tv;
	private TextView fix_tv;
	private TextView beizhu_tv;
	private View arriveshopstatus_ll;
	private View beizhu_ll;
	private View fix_ll;
	/**
	 * Supplies the aid and advid sent with both requests; it is also forwarded unchanged to the
	 * screens opened from here.
	 */
	private MainReturn returnResult;
	private PopupWindow mPopupWindow;
	private UIHandler handler;
	private ProgressBar progressBar;
	/**
	 * Each flag stops a second copy of its request from starting while one is in flight. The
	 * handler clears busy on message 4, fixbusy on 16, and both on 30.
	 */
	private boolean busy = false;
	private boolean fixbusy = false;
	/**
	 * One Runnable instance of each kind is reused; postStatusToServer wraps it in a new Thread on
	 * every submit.
	 */
	private RequestThread requestThread;
	private TextView titletv;
	private ImageButton close;
	private Button sendpriceButton;
	private EditText baojiaEditText;
	private FixRecordThread fixRecordThread;

	/**
	 * Written by the worker threads and read by the handler only after the matching message
	 * arrives.
	 */
	private SendFeedBackReturn sendFeedBackReturn;
	private SendFeedBackReturn fixBackReturn;
	/**
	 * The trimmed popup text. FixRecordThread sends it, and the handler shows it in beizhu_tv
	 * after a successful status change.
	 */
	private String beizhu;

	private Appointment saleWorkBenchDriveAppointListItem;
	private int position;
	/**
	 * The appointment's status as it was passed in, going by the labels initData sets: 0 pending,
	 * 1 confirmed, 2 invalid, 3 not arrived, 4 arrived. It never changes while the screen is open.
	 */
	private int priceType;
	/**
	 * Target status sent as "type": 1 confirm, 2 invalid, 3 not arrived, 4 arrived. These match
	 * the prefixes chosen in FixRecordThread.
	 */
	private int appointStatus;
	/**
	 * Set to 100 once a pending appointment has been confirmed on this screen. The buttons then
	 * offer the arrival choices even though priceType is still 0.
	 */
	private int noType;
	/**
	 * Existing log text, handed to the remark screen so it can start from it.
	 */
	private String remarks;
	/**
	 * True when this screen is left for another screen opened from here. onPause then plays the
	 * forward animation instead of the back one.
	 */
	private boolean gotoNext = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_repairappointdetail);
		initView();
		initData();
	}

	public void initView() {
		guestcityTextView = (TextView) findViewById(R.id.guestcity);
		goback = (ImageButton) findViewById(R.id.btngoback);
		callButton = (ImageView) findViewById(R.id.callphoneicon);
		userpicButton = (Button) findViewById(R.id.userpic);
		cancelButton = (Button) findViewById(R.id.cancelbutton);
		okButton = (Button) findViewById(R.id.okbutton);
		order = (TextView) findViewById(R.id.order);
		chepai_tv = (TextView) findViewById(R.id.chepai_tv);
		chexing_tv = (TextView) findViewById(R.id.chexing_tv);
		arrivetime_tv = (TextView) findViewById(R.id.arrivetime_tv);
		serviceproject_tv = (TextView) findViewById(R.id.serviceproject_tv);
		licheng = (TextView) findViewById(R.id.licheng);
		name_tv = (TextView) findViewById(R.id.name_tv);
		fixname_tv = (TextView) findViewById(R.id.fixname_tv);
		fix_tv = (TextView) findViewById(R.id.fix_tv);
		beizhu_tv = (TextView) findViewById(R.id.beizhu_tv);
		arriveshopstatus_ll = findViewById(R.id.arriveshopstatus_ll);
		beizhu_ll = findViewById(R.id.beizhu_ll);
		fix_ll = findViewById(R.id.fix_ll);
		goback.setOnClickListener(this);
		callButton.setOnClickListener(this);
		userpicButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		beizhu_ll.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
	}

	public void initData() {
		// Requires the extras and the Appointment under "saleWorkBenchPriceEnquiryListItem". If
		// the Appointment is missing, the getPhone call below throws a NullPointerException.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		priceType = getIntent().getExtras().getInt("pricetype");
		position = getIntent().getExtras().getInt("position");
		saleWorkBenchDriveAppointListItem = (Appointment) getIntent().getExtras().getSerializable(
				"saleWorkBenchPriceEnquiryListItem");
		// A phone counts as absent when it is null, empty or the literal text "null"; in that case
		// the call icon is hidden.
		if (saleWorkBenchDriveAppointListItem.getPhone() == null
				|| saleWorkBenchDriveAppointListItem.getPhone().equals("")
				|| saleWorkBenchDriveAppointListItem.getPhone().equals("null")) {
			callButton.setVisibility(View.GONE);
		}
		if (saleWorkBenchDriveAppointListItem.getChepai() != null) {
			chepai_tv.setText(saleWorkBenchDriveAppointListItem.getChepai());
		}
		if (saleWorkBenchDriveAppointListItem.getTotime() != null) {
			arrivetime_tv.setText(saleWorkBenchDriveAppointListItem.getTotime());
		}
		if (saleWorkBenchDriveAppointListItem.getName() != null) {
			name_tv.setText(saleWorkBenchDriveAppointListItem.getName());
		}
		if (saleWorkBenchDriveAppointListItem.getAdvidname() != null) {
			fixname_tv.setText(saleWorkBenchDriveAppointListItem.getAdvidname());
		}
		if (saleWorkBenchDriveAppointListItem.getYuyuedate() != null) {
			order.setText(saleWorkBenchDriveAppointListItem.getYuyuedate());
		}
		if (saleWorkBenchDriveAppointListItem.getModel() != null) {
			chexing_tv.setText(saleWorkBenchDriveAppointListItem.getModel());
		}
		if (saleWorkBenchDriveAppointListItem.getProject() != null) {
			serviceproject_tv.setText(saleWorkBenchDriveAppointListItem.getProject());
		}
		if (saleWorkBenchDriveAppointListItem.getMil() != null) {
			// Mileage is shown with a kilometre suffix appended.
			licheng.setText(saleWorkBenchDriveAppointListItem.getMil() + "公里");
		}
		// Only pending (0) and confirmed (1) appointments relabel the buttons. For statuses 2 to 4
		// the buttons keep their layout text, and onClick ignores them unless noType is 100.
		if (priceType == 0) {
			fix_tv.setText("待处理");
			beizhu_ll.setVisibility(View.GONE);
			cancelButton.setText("设为无效");
			okButton.setText("确认受理");
		} else if (priceType == 1) {
			fix_tv.setText("已确认");
			cancelButton.setText("未到店");
			okButton.setText("已到店");
		} else if (priceType == 2) {
			fix_tv.setText("无效预约");
		} else if (priceType == 3) {
			fix_tv.setText("未到店");
		} else if (priceType == 4) {
			fix_tv.setText("已到店");
		}
		// The log is shown, and kept in remarks for the remark screen, only when it is not null,
		// "null" or empty.
		if (saleWorkBenchDriveAppointListItem.getLog() != null && !saleWorkBenchDriveAppointListItem.getLog().equals("null")
				&& !saleWorkBenchDriveAppointListItem.getLog().equals("")) {
			remarks = saleWorkBenchDriveAppointListItem.getLog();
			beizhu_tv.setText(saleWorkBenchDriveAppointListItem.getLog());
		}
		requestThread = new RequestThread();
		fixRecordThread = new FixRecordThread();
		// Created on the main thread, so the handler's messages run on the main looper and may
		// touch views.
		handler = new UIHandler();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btngoback: // 返回
			onBack();
			break;
		case R.id.cancelbutton: // 设置为无效/未到店
			// Trace: opened pending and not yet confirmed here gives status 2, invalid. After a
			// confirm on this screen noType is 100, which gives 3. Opened as confirmed (priceType
			// 1) also gives 3. Any other case does nothing.
			if (priceType == 0 && noType == 0) {
				appointStatus = 2;
				initPopupWindow(this, goback, "cancel", priceType, appointStatus);
			} else {
				if (appointStatus == 1 || noType == 100) {
					appointStatus = 3;
					initPopupWindow(this, goback, "cancel", priceType, appointStatus);
				} else {
					if (priceType == 1) {
						appointStatus = 3;
						initPopupWindow(this, goback, "cancel", priceType, appointStatus);
					}
				}
			}
			break;
		case R.id.okbutton:// 确定受理/确定到店
			// Mirrors the cancel branch: a pending appointment gets 1 (confirm), and a confirmed
			// one, either here or on entry, gets 4 (arrived).
			if (priceType == 0 && noType == 0) {
				appointStatus = 1;
				initPopupWindow(this, goback, "ok", priceType, appointStatus);
			} else {
				if (appointStatus == 1 || noType == 100) {
					appointStatus = 4;
					initPopupWindow(this, goback, "ok", priceType, appointStatus);
				} else {
					if (priceType == 1) {
						appointStatus = 4;
						initPopupWindow(this, goback, "ok", priceType, appointStatus);
					}
				}
			}
			break;
		case R.id.callphoneicon: // 通过call电话按键拨打电话
			// Set before the dialog appears, so the pause it causes still uses the forward
			// animation.
			gotoNext = true;
			if (saleWorkBenchDriveAppointListItem.getPhone() != null
					&& !saleWorkBenchDriveAppointListItem.getPhone().equals("")
					&& !saleWorkBenchDriveAppointListItem.getPhone().equals("null")) {
				MobclickAgent.onEvent(this, "RepairAppointDetailActivity_callclick");
				final DialogTips dialog;
				if (saleWorkBenchDriveAppointListItem.getName() != null) {
					dialog = new DialogTips(this, "亲，是否拨打" + saleWorkBenchDriveAppointListItem.getName() + "的手机号："
							+ saleWorkBenchDriveAppointListItem.getPhone(), "确定", "取消", "提示", true);
				} else {
					dialog = new DialogTips(this, "亲，是否拨打手机号：" + saleWorkBenchDriveAppointListItem.getPhone(), "确定", "取消", "提示", true);
				}
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 用intent启动拨打电话
						String str_uri = "tel:" + saleWorkBenchDriveAppointListItem.getPhone();
						gotoNext = true;
						// ACTION_CALL dials at once without the dialer's confirmation step, which
						// is why the dialog asks first. The system allows it only with the
						// CALL_PHONE permission.
						Intent callintent = new Intent("android.intent.action.CALL", Uri.parse(str_uri));
						startActivity(callintent);
					}
				});
				dialog.show();
			}
			break;
		case R.id.userpic: // 更多信息
			MobclickAgent.onEvent(this, "RepairAppointDetailActivity_userpicclick");
			gotoNext = true;
			// The guest data screen is opened with the customer uid, the report type and
			// returnResult.
			Intent intent = new Intent(getApplicationContext(), CSTReportServiceGuestDataActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("reporttype", "shouhou");
			bundle.putString("uid", saleWorkBenchDriveAppointListItem.getUid());
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		case R.id.beizhu_ll:
			gotoNext = true;
			// The remark screen gets the current remarks, the status and both ids, so it can edit
			// the log for this appointment.
			Intent intent2 = new Intent(getApplicationContext(), ReportServiceGuestBeiZhuActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("remarks", remarks);
			bundle2.putInt("pricetype", priceType);
			bundle2.putString("uid", saleWorkBenchDriveAppointListItem.getUid());
			bundle2.putString("id", saleWorkBenchDriveAppointListItem.getId());
			bundle2.putString("reporttype", "repairappoint");
			bundle2.putSerializable("returnResult", returnResult);
			intent2.putExtras(bundle2);
			startActivity(intent2);
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back is handled through onBack and the event is reported as consumed. Other keys get the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Cleared on every resume, so a later pause caused by back navigation picks the back
		// animation.
		gotoNext = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Forward navigation slides left. Otherwise the right-slide pair plays, for example when
		// the screen closes.
		if (gotoNext) {
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		gotoNext = false;
	}

	private void onBack() {
		onBackPressed();
	}

	/**
	 * Builds a full-screen popup asking for an optional remark. Its title comes from selectionType
	 * together with the priceType parameter and the noType field, so it matches the labels chosen
	 * in onClick.
	 */
	private void initPopupWindow(Context context, View x, String selectionType, final int priceType, final int priceStatus) {

		// get a custom view
		View view = LayoutInflater.from(context).inflate(R.layout.cstguestaskpriceenquiry, null);
		mPopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		// A transparent background is set because PopupWindow reacts to outside touches only when
		// it has a background drawable.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setOutsideTouchable(true);
		// 设置弹出窗体动画效果
		mPopupWindow.setAnimationStyle(R.style.AnimTop);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		if (!mPopupWindow.isShowing()) {
			// 在顶部显示弹出窗体
			mPopupWindow.showAtLocation(x, Gravity.TOP, 0, 0);
			mPopupWindow.setFocusable(false);
		}
		view.setFocusable(true);
		// The no-op listener only makes the popup's root view clickable.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		titletv = (TextView) view.findViewById(R.id.titlename);
		close = (ImageButton) view.findViewById(R.id.close);
		sendpriceButton = (Button) view.findViewById(R.id.sendprice_btn); // 提交按钮
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		// baojiaEditText is assigned a few lines below, and no click can arrive before this method
		// returns.
		sendpriceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				beizhu = baojiaEditText.getText().toString().trim();
				postStatusToServer();
			}
		});
		baojiaEditText = (EditText) view.findViewById(R.id.baojia_et);
		baojiaEditText.setHint("(选填)为此客户添加备注");
		// "cancel" gives the invalidate title or the not-arrived title. Anything else gives the
		// confirm title or the arrived title.
		if (selectionType.equals("cancel")) {
			if (priceType == 0 && noType == 0) {
				titletv.setText("设为无效");
			} else {
				titletv.setText("确认未到店");
			}
		} else {
			if (priceType == 0 && noType == 0) {
				titletv.setText("确认受理");
			} else {
				titletv.setText("确认已到店");
			}
		}

	}

	/**
	 * A network type of 0 counts as offline and only shows a toast. Otherwise each request starts
	 * unless its own copy is already running. Both share one progress bar, which the first reply
	 * hides.
	 */
	private void postStatusToServer() {
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				new Thread(requestThread).start();
			}
			if (!fixbusy) {
				fixbusy = true;
				progressBar.setVisibility(View.VISIBLE);
				new Thread(fixRecordThread).start();
			}
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	class RequestThread implements Runnable {

		@Override
		public void run() {
			// what 4 means the reply was parsed and 30 means an exception occurred, with its
			// message in obj. The finally block posts the message either way, provided the handler
			// exists.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=op&code=yyupdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("id", saleWorkBenchDriveAppointListItem.getId()));
				// appointStatus is read when the worker runs, so it carries the value onClick set
				// before the popup opened.
				parames.add(new BasicNameValuePair("type", String.valueOf(appointStatus)));
				String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 4;
			} catch(Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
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
				String api = "http://203.0.113.10/5/index.php?mod=user&code=aaddlog";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("id", saleWorkBenchDriveAppointListItem.getId()));
				parames.add(new BasicNameValuePair("uid", saleWorkBenchDriveAppointListItem.getUid()));
				parames.add(new BasicNameValuePair("type", "2"));
				// A blank remark is replaced by a fixed "no remark" text, so the content is never
				// empty.
				if (beizhu != null && !beizhu.trim().equals("")) {
					parames.add(new BasicNameValuePair("content", beizhu));
				} else {
					parames.add(new BasicNameValuePair("content", "无备注"));
				}
				// The prefix labels the log entry with the new status. Any other appointStatus
				// value sends no prefix.
				if (appointStatus == 1) {
					parames.add(new BasicNameValuePair("prefix", "【确认预约】"));
				} else if (appointStatus == 2) {
					parames.add(new BasicNameValuePair("prefix", "【无效预约】"));
				} else if (appointStatus == 3) {
					parames.add(new BasicNameValuePair("prefix", "【未到店】"));
				} else if (appointStatus == 4) {
					parames.add(new BasicNameValuePair("prefix", "【已到店】"));
				}
				// Sends the user name stored in the default shared preferences, or an empty string
				// if none is stored.
				String userName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("name", "");
				parames.add(new BasicNameValuePair("name", userName));
				String temp = Netlibrary.PostData2Url(api, parames);
				fixBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 16;
			} catch(Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler {

		/**
		 * A Handler made with no looper binds to the creating thread's looper, which here is the
		 * main thread.
		 */
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// A return code of 100 counts as success. Only then does the popup close and the
			// screen reflect the new status; any other code shows a request-error toast.
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				if (sendFeedBackReturn.getSys() != null && 100 == sendFeedBackReturn.getSys().getRet()) {
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
					}
					fix_ll.setVisibility(View.GONE);
					// Pending appointment. Confirming (1) shows the remark and status rows and
					// sets noType to 100, turning the buttons into not-arrived and arrived.
					// Invalidating (2) shows the remark but hides the status row.
					if (priceType == 0) {
						if (appointStatus == 1) {
							arriveshopstatus_ll.setVisibility(View.VISIBLE);
							beizhu_ll.setVisibility(View.VISIBLE);
							beizhu_tv.setText(beizhu);
							fix_ll.setVisibility(View.VISIBLE);
							fix_tv.setText("已受理");
							noType = 100;
							cancelButton.setText("未到店");
							okButton.setText("已到店");
						} else if (appointStatus == 2) {
							arriveshopstatus_ll.setVisibility(View.VISIBLE);
							beizhu_ll.setVisibility(View.VISIBLE);
							beizhu_tv.setText(beizhu);
							fix_tv.setText("无效预约");
							fix_ll.setVisibility(View.GONE);
						} else {
							// Arrival choices made after a confirm on this screen update the
							// status label, show the remark and hide the status row.
							if (noType == 100) {
								if (appointStatus == 3) {
									fix_tv.setText("未到店");
								} else if (appointStatus == 4) {
									fix_tv.setText("已到店");
								}
								beizhu_tv.setText(beizhu);
								fix_ll.setVisibility(View.GONE);
							}
						}
					} else if (priceType == 1) {
						if (appointStatus == 3) {
							fix_tv.setText("未到店");
						} else if (appointStatus == 4) {
							fix_tv.setText("已到店");
						}
						beizhu_tv.setText(beizhu);
						fix_ll.setVisibility(View.GONE);
					}

				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			case 16:
				// The log request only closes the popup on success; the labels are left to message
				// 4.
				fixbusy = false;
				progressBar.setVisibility(View.GONE);
				if (fixBackReturn.getSys() != null && 100 == fixBackReturn.getSys().getRet()) {
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
					}
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			// The failing request is not identified, so both busy flags are cleared and either
			// request can be submitted again.
			case 30:
				busy = false;
				fixbusy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
