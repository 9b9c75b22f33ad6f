/*
 * Shows one repair appointment received through intent extras and lets staff move it through
 * statuses (1 confirmed, 2 invalid, 3 not arrived, 4 arrived) by confirming in a popup. The
 * popup's send button starts two background posts at once: one changes the status and one adds a
 * follow-up log entry with the optional note. Each reports back through UIHandler with its own
 * message code. The status and note are set on the UI thread before the threads start, and the
 * threads read them from the shared fields appointStatus and beizhu. The result handler then
 * relabels the screen.
 */
package com.torvifen.serviceworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the click listener for every button on the screen; onClick dispatches on the view id.
 */
public class SuperRepairAppointDetailActivity extends Activity implements
		OnClickListener {
	private TextView guestcityTextView;
	private ImageButton goback;
	private ImageView callButton;
	private Button userpicButton, cancelButton, okButton;
	private TextView titletv;
	private ImageButton close;
	private Button sendpriceButton;
	private EditText baojiaEditText;
	/**
	 * Created once in initData and wrapped in a new Thread on each send, so it reads the current
	 * field values when it runs.
	 */
	private RequestThread requestThread;
	private UIHandler handler;
	private String beizhu;
	private TextView licheng;
	private PopupWindow mPopupWindow;
	
	/**
	 * Guards the status request: while true, another send does not start a second status post. It
	 * is cleared by message 4 or 30.
	 */
	private boolean busy = false;
	private TextView order, chepai_tv, chexing_tv, arrivetime_tv,
			serviceproject_tv, name_tv;
	private View arriveshopstatus_ll, beizhu_ll, fix_ll;
	private TextView fix_tv, beizhu_tv;
	/**
	 * Status of the appointment when the screen opened, taken from the "pricetype" extra. It never
	 * changes afterwards.
	 */
	private int priceType;
	private int position;
	private int noType;// 用户为了区分是否是待处理到已预约还是未确认到已预约的
	/**
	 * Status sent to the server. onClick sets it just before opening the popup; it stays 0 until
	 * the first button tap.
	 */
	private int appointStatus;//预约状态1已确认预约2无效预约3未到店4已到店
	private SaleWorkBenchDriveAppointListItem saleWorkBenchDriveAppointListItem;
	private ProgressBar progressBar;
	private MainReturn returnResult;
	private String remarks;
	/**
	 * Set when leaving for the dialer or the remarks screen, so onResume knows to reload the
	 * remark from the local database.
	 */
	private boolean gotoNext = false;
	
	private SendFeedBackReturn sendFeedBackReturn;
	/**
	 * Guards the follow-up log request in the same way busy guards the status request.
	 */
	private boolean fixbusy = false;
	private FixRecordThread fixRecordThread;
	private SendFeedBackReturn fixBackReturn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repairappointdetail);
		initView();
		initData();

	}

	/**
	 * Binds the views and registers this activity as click listener. It must run before initData,
	 * which writes into these views.
	 */
	public void initView() {
		guestcityTextView = (TextView) findViewById(R.id.guestcity);
		goback = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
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
		name_tv = (TextView) findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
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

	/**
	 * Reads the extras and fills the views, skipping any field that is null. The appointment item
	 * is stored under the key "saleWorkBenchPriceEnquiryListItem".
	 */
	public void initData() {
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		priceType = getIntent().getExtras().getInt("pricetype");
		position = getIntent().getExtras().getInt("position");
		saleWorkBenchDriveAppointListItem = (SaleWorkBenchDriveAppointListItem) getIntent()
				.getExtras().getSerializable(
						"saleWorkBenchPriceEnquiryListItem");
		// Treats the literal text "null" like a missing number and hides the call icon.
		if (saleWorkBenchDriveAppointListItem.getPhone() == null
				|| saleWorkBenchDriveAppointListItem.getPhone().equals("")
				|| saleWorkBenchDriveAppointListItem.getPhone().equals("null")) {
			callButton.setVisibility(View.GONE);
		}
		if (saleWorkBenchDriveAppointListItem.getChepai() != null) {
			chepai_tv.setText(saleWorkBenchDriveAppointListItem.getChepai());
		}
		if (saleWorkBenchDriveAppointListItem.getTotime() != null) {
			arrivetime_tv
					.setText(saleWorkBenchDriveAppointListItem.getTotime());
		}
		if (saleWorkBenchDriveAppointListItem.getName() != null) {
			name_tv.setText(saleWorkBenchDriveAppointListItem.getName());

		}
		if (saleWorkBenchDriveAppointListItem.getYuyuedate() != null) {

			order.setText(saleWorkBenchDriveAppointListItem.getYuyuedate());
		}

		if (saleWorkBenchDriveAppointListItem.getModel() != null) {

			chexing_tv.setText(saleWorkBenchDriveAppointListItem.getModel());
		}
		if (saleWorkBenchDriveAppointListItem.getProject() != null) {

			serviceproject_tv
					.setText(saleWorkBenchDriveAppointListItem.getProject());
		}
		if (saleWorkBenchDriveAppointListItem.getMil() != null) {

			licheng.setText(saleWorkBenchDriveAppointListItem.getMil() + "公里");
		}
		// Only statuses 0 and 1 relabel the two action buttons. For 2 to 4 only the status label
		// is set, and onClick opens no popup for them.
		if (priceType == 0) {
			fix_tv.setText("待处理");
			beizhu_ll.setVisibility(View.GONE);
			fix_ll.setVisibility(View.VISIBLE);
			cancelButton.setText("设为无效");
			okButton.setText("确认受理");
		} else if (priceType == 1) {
			fix_ll.setVisibility(View.VISIBLE);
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
		// Copies the remark into the remarks field only when it is real text, so the remarks
		// screen gets null rather than "null" or an empty string.
		if (saleWorkBenchDriveAppointListItem.getRemarks() != null
				&& !saleWorkBenchDriveAppointListItem.getRemarks().equals(
						"null")
				&& !saleWorkBenchDriveAppointListItem.getRemarks().equals("")) {
			remarks = saleWorkBenchDriveAppointListItem.getRemarks();
			beizhu_tv.setText(saleWorkBenchDriveAppointListItem.getRemarks());
		}

		// The runnables and the handler are built here. The handler is therefore tied to the main
		// thread's looper.
		requestThread = new RequestThread();
		fixRecordThread = new FixRecordThread();
		handler = new UIHandler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBack();

			break;
		case R.id.cancelbutton:
			// Example: priceType 0 and noType 0 sets status 2 (invalid). After a successful
			// accept, noType becomes 100, so the next cancel tap takes the else branch and sets
			// status 3 (not arrived).
			if (priceType == 0&&noType==0) {
				appointStatus = 2;
				initPopupWindow(SuperRepairAppointDetailActivity.this, goback,
						"cancel", priceType, appointStatus);
			} else {
				// For priceType 2 to 4 with noType 0, none of these conditions hold and the tap
				// does nothing.
				if (appointStatus == 1 || noType == 100) {
					appointStatus = 3;
					initPopupWindow(SuperRepairAppointDetailActivity.this,
							goback, "cancel", priceType, appointStatus);
				} else {
				if (priceType == 1) {
						appointStatus = 3;
						initPopupWindow(SuperRepairAppointDetailActivity.this,
								goback, "cancel", priceType, appointStatus);
					
				}
			}
			}
		
			break;
		case R.id.okbutton:
			// Mirrors the cancel branch: status 1 (confirm) on a pending appointment, otherwise
			// status 4 (arrived).
			if (priceType == 0&&noType==0) {
				appointStatus = 1;
				initPopupWindow(SuperRepairAppointDetailActivity.this, goback,
						"ok", priceType, appointStatus);
			} else {
				if (appointStatus == 1 || noType == 100) {
					appointStatus = 4;
					initPopupWindow(SuperRepairAppointDetailActivity.this,
							goback, "ok", priceType, appointStatus);
				} else {
				if (priceType == 1) {
						appointStatus = 4;
						initPopupWindow(SuperRepairAppointDetailActivity.this,
								goback, "ok", priceType, appointStatus);
					
				}
			}
			}
		
			break;
		case R.id.callphoneicon:
			// Set before the dialog, so the remark is reloaded on resume even if the user declines
			// the call.
			gotoNext = true;
			if (saleWorkBenchDriveAppointListItem.getPhone() != null
					&& !saleWorkBenchDriveAppointListItem.getPhone().equals(
							"")
					&& !saleWorkBenchDriveAppointListItem.getPhone().equals(
							"null")) {
				// Records an analytics event for the call tap.
				MobclickAgent.onEvent(SuperRepairAppointDetailActivity.this,
						"RepairAppointDetailActivity_callclick");

				DialogTips dialog;
				if (saleWorkBenchDriveAppointListItem.getName() != null) {
					dialog = new DialogTips(
							SuperRepairAppointDetailActivity.this,
							"亲，是否拨打"
									+ saleWorkBenchDriveAppointListItem
											.getName() + "的手机号："
									+ saleWorkBenchDriveAppointListItem.getPhone(),
							"确定", "取消", "提示", true);

				} else {
					dialog = new DialogTips(
							SuperRepairAppointDetailActivity.this,
							"亲，是否拨打手机号："
									+ saleWorkBenchDriveAppointListItem
											.getPhone(), "确定", "取消", "提示",
							true);
				}
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						// Builds a tel: URI and starts ACTION_CALL, which dials directly instead
						// of opening the dialer.
						String str_uri = "tel:"
								+ saleWorkBenchDriveAppointListItem.getPhone();
						gotoNext = true;
						Intent callintent = new Intent(Intent.ACTION_CALL,
								Uri.parse(str_uri));
						startActivity(callintent);
					}
				});

				dialog.show();
			}

			break;
		case R.id.userpic:
			MobclickAgent.onEvent(SuperRepairAppointDetailActivity.this,
					"RepairAppointDetailActivity_userpicclick");
			Intent intent = new Intent(getApplicationContext(),
					CSTSuperSaleGuestDataActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("reporttype", "shouhou");
			// The guest data screen receives the item's wid as "uid", whereas the remarks screen
			// below gets getUid().
			bundle.putString("uid", saleWorkBenchDriveAppointListItem.getWid());
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);

			break;
		case R.id.beizhu_ll:
			gotoNext = true;
			Intent intent1 = new Intent(getApplicationContext(),
					ServiceGuestBeiZhuActivity.class);
			Bundle bundle1 = new Bundle();
			// Passes the current remark plus the ids the remarks screen needs to save against this
			// appointment.
			bundle1.putString("remarks", remarks);
			bundle1.putInt("pricetype", priceType);
			bundle1.putString("uid", saleWorkBenchDriveAppointListItem.getUid());
			bundle1.putString("id", saleWorkBenchDriveAppointListItem.getId());
			bundle1.putString("reporttype", "superrepairappoint");
			bundle1.putSerializable("returnResult", returnResult);
			intent1.putExtras(bundle1);
			startActivity(intent1);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);

			break;

		}
	}

	/**
	 * Consumes the back key and routes it through onBack, so the list screen is relaunched instead
	 * of simply popping this one.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 按了返回键
			onBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void onBack() {
		// Starts the list screen again with the caller's returnResult and list position, then
		// finishes this activity.
		Intent i = new Intent(getApplicationContext(),
				SuperSaleWorkBenchRepairAppointActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("reporttype", "shouhou");
		bundle.putSerializable("returnResult", returnResult);
		bundle.putInt("position", position);
		bundle.putString("uid", "");
		i.putExtras(bundle);
		startActivity(i);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		finish();
	}

	/**
	 * After returning from the dialer or the remarks screen, reloads the remark for the logged-in
	 * user and this customer. It shows the placeholder text when the remark is blank, and writes
	 * the remark back into the item.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (gotoNext) {
			SharedPreferences sharedPre = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			String userID = sharedPre.getString("id", "");
			CSTSQLiteDateBaseService dateBase = CSTSQLiteDateBaseService
					.getInstance(getApplicationContext());
			remarks = dateBase.getSerivceUserRemark(userID,
					saleWorkBenchDriveAppointListItem.getUid());
			if (remarks == null || remarks.equals("") || remarks.equals("null")) {
				beizhu_tv.setText("添加跟进记录");
				beizhu_tv.setTextColor(getApplicationContext().getResources()
						.getColor(com.baidu.navisdk.R.id.content_message));
			} else {
				beizhu_tv.setText(remarks);
				beizhu_tv.setTextColor(getApplicationContext().getResources()
						.getColor(com.baidu.navisdk.R.id.title_bar));
			}
			saleWorkBenchDriveAppointListItem.setRemarks(remarks);

		}
		// Cleared on every resume, so a plain return to the screen never triggers a database read.
		gotoNext = false;
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 初始化弹出窗口
// 当点击指定view则弹出popupWind
	private void initPopupWindow(Context context, View parent,
			String selectionType, int priceType, int priceStatus) {
		// Builds a full-screen popup with a new PopupWindow on each call, replacing mPopupWindow.
		// The layout carries a title, a close button, a note field and a send button. The title
		// shows which action is being confirmed.
		View view = LayoutInflater.from(context).inflate(
				R.layout.cstguestaskpriceenquiry, null);

		// -1 is MATCH_PARENT for both width and height. The transparent ColorDrawable gives the
		// popup a background, which it needs for outside touches to dismiss it.
		mPopupWindow = new PopupWindow(view, -1, -1);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setOutsideTouchable(true);

		mPopupWindow.setAnimationStyle(R.style.AnimTop);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
			mPopupWindow.setFocusable(false);
		}

		view.setFocusable(true);

		// The empty listener makes the root view clickable, so taps on the popup body are consumed
		// there.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		titletv = (TextView) view.findViewById(R.id.titlename);
		close = (ImageButton) view.findViewById(R.id.close);
		sendpriceButton = (Button) view.findViewById(R.id.sendprice_btn);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

		sendpriceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Captures the trimmed note into beizhu before the threads start. FixRecordThread
				// reads that field when it runs.
				beizhu = baojiaEditText.getText().toString().trim();
				postStatusToServer();
			}
		});
		// 报价编辑框
		baojiaEditText = (EditText) view.findViewById(R.id.baojia_et);
		baojiaEditText.setHint("(选填)为此客户添加备注");

		// The same rule as onClick picks the title: the first-step wording for a pending,
		// not-yet-accepted appointment, and the arrival wording otherwise.
		if (selectionType.equals("cancel")) {
			if (priceType == 0&&noType==0) {
				titletv.setText("设为无效");
			} else {
				
				titletv.setText("确认未到店");
			}
		} else {
			if (priceType == 0&&noType==0) {
				titletv.setText("确认受理");
			} else {
				
				titletv.setText("确认已到店");
			}
		}
	}

	// 将预约状态和跟进记录提交到服务器
	private void postStatusToServer() {
		// Runs only when CSTNet.getNetType reports a value other than 0. Each request is guarded
		// by its own flag, so a request still in flight is not duplicated, and the other can still
		// start.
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
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts the new status (appointStatus) for this appointment. It stores the parsed reply in
	 * sendFeedBackReturn and sends message 4, or message 30 on any exception.
	 */
	class RequestThread implements Runnable {

		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=op&code=yyupdate";
				List<NameValuePair> parames1 = new ArrayList<NameValuePair>();
				parames1.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames1.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				parames1.add(new BasicNameValuePair("id",
						saleWorkBenchDriveAppointListItem.getId()));
				parames1.add(new BasicNameValuePair("type", String
						.valueOf(appointStatus)));// 1确认预约2无效预约3未到店4已到店
				String temp = Netlibrary.PostData2Url(api, parames1);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 4;

			} catch (Exception e) {
				// The return in catch still runs finally, so the handler always receives the
				// message, with what set to 4 or 30.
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
	 * Posts a follow-up log entry with type "2". It stores the parsed reply in fixBackReturn and
	 * sends message 16, or message 30 on failure.
	 */
	class FixRecordThread implements Runnable {

		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=aaddlog";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("id",
						saleWorkBenchDriveAppointListItem.getId()));
				parames.add(new BasicNameValuePair("uid",
						saleWorkBenchDriveAppointListItem.getUid()));
				parames.add(new BasicNameValuePair("type", "2"));
				// A blank note is replaced with a fixed placeholder, so the content parameter is
				// always sent.
				if (beizhu != null
						&& !beizhu.trim().equals("")) {
					parames.add(new BasicNameValuePair("content", beizhu));
				} else {
					parames.add(new BasicNameValuePair("content", "无备注"));
				}
				// The prefix labels the log entry with the status being set. When appointStatus is
				// outside 1 to 4, no prefix parameter is added.
				if (appointStatus == 1) {
					parames.add(new BasicNameValuePair("prefix", "【确认预约】"));
				} else if (appointStatus == 2) {
					parames.add(new BasicNameValuePair("prefix", "【无效预约】"));
				} else if (appointStatus == 3) {
					parames.add(new BasicNameValuePair("prefix", "【未到店】"));
				} else if (appointStatus == 4) {
					parames.add(new BasicNameValuePair("prefix", "【已到店】"));
				}

			
				SharedPreferences sharedPre = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				// The staff name comes from the default shared preferences; it is empty if none
				// was saved.
				String userName = sharedPre.getString("name", "");
				parames.add(new BasicNameValuePair("name", userName));
				String temp = Netlibrary.PostData2Url(api, parames);
				fixBackReturn = JsonHelper.toSendFeedBackReturn(temp);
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
	 * Receives results on the main looper. Message 4 is the status reply, 16 the log reply, and 30
	 * a failure from either thread.
	 */
	class UIHandler extends Handler {
		public UIHandler() {

		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// A reply counts as success only when its sys block is present and ret is 100.
			// Anything else shows a request error toast.
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				if (sendFeedBackReturn.getSys() != null
						&& 100 == sendFeedBackReturn.getSys().getRet()) {
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();

					}
					// Hidden first; only the accept case below shows it again.
					fix_ll.setVisibility(View.GONE);
					 if (priceType == 0) {
							// An accepted pending appointment stays on screen. noType becomes 100
							// and the buttons switch to the arrival actions, so the next tap sends
							// status 3 or 4.
							if (appointStatus == 1) {
								arriveshopstatus_ll.setVisibility(View.VISIBLE);
							
								beizhu_ll.setVisibility(View.VISIBLE);
								beizhu_tv.setText(beizhu);
								fix_ll.setVisibility(View.VISIBLE);
								fix_tv.setText("已受理");
								noType=100;
								
								cancelButton.setText("未到店");
								okButton.setText("已到店");
							} else if (appointStatus == 2) {
								arriveshopstatus_ll.setVisibility(View.VISIBLE);

								beizhu_ll.setVisibility(View.VISIBLE);
								beizhu_tv.setText(beizhu);
								fix_tv.setText("无效预约");
								fix_ll.setVisibility(View.GONE);
							} 
							else if (noType==100) {
								if (appointStatus == 3) {
									fix_tv.setText("未到店");
									
									}
								else if(appointStatus == 4){
									fix_tv.setText("已到店");
									}
								beizhu_tv.setText(beizhu);
								fix_ll.setVisibility(View.GONE);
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
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 16:
				// The log reply only closes the popup; the screen is relabeled only after the
				// status reply.
				fixbusy = false;
				progressBar.setVisibility(View.GONE);
				if (fixBackReturn.getSys() != null
						&& 100 == fixBackReturn.getSys().getRet()) {
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();

					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 30:
				// Clears both guards, because the message does not say which thread failed.
				busy = false;
				fixbusy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};

	}
}
