/*
 * Shows one complaint record passed in through the launching Intent and lets the user move it from
 * pending to accepted, invalid or handled. The bottom buttons pick a status code and open a popup
 * where a remark must be typed. Submitting starts a RequestThread that posts aid, id, status and
 * mark to the server and reports back through a UIHandler message on the main thread. The handler
 * rewrites the labels and buttons for the new state, and appointStatus and noType carry that state
 * forward so the next button press chooses the follow-up status. The busy flag keeps a second
 * request from starting until the handler has seen the result.
 */
package com.torvifen.home.ui.activity;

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
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchCommentListItem;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SAComplainDetailActivity extends Activity implements OnClickListener {
	private ImageButton goback, close;
	private View beizhu_ll;
	private Button cancelButton, okButton;
	private TextView order, chepai_tv, arrivetime_tv, name_tv, serviceproject_tv, ordertv, tousutv, licheng, beizhu_tv;
	private TextView chepai, arrivetime;
	/**
	 * Read from the Intent extras in initData and sent unchanged as the "aid" request field.
	 */
	private String aid;
	private PopupWindow mPopupWindow;
	private RequestThread requestThread;
	private UIHandler handler;
	private TextView titletv, fix_tv;
	private Button sendpriceButton;
	private EditText baojiaEditText;
	private String mark;
	private String remarks;// 备注
	/**
	 * True from the moment a request thread starts until UIHandler receives message 4 or 30; while
	 * it is set, further submits start no new request.
	 */
	private boolean busy = false;
	private ProgressBar progressBar;
	private SaleWorkBenchCommentListItem saleWorkBenchCommentListItem;
	private MainReturn returnResult;
	/**
	 * Set just before launching the dialer; onPause uses it to pick the slide animation and
	 * onResume to decide whether to reload the remark, and both clear it, so it lasts for a single
	 * transition.
	 */
	private boolean gotoNext = false;
	/**
	 * Starts at 0; a successful accept sets it to 3 and the okbutton branch for pleased "3" sets
	 * it to 30, and onClick and the handler read these values to choose between accepting and
	 * finishing.
	 */
	private int appointStatus;
	private int priceType;
	/**
	 * Status code sent to the server: "3" accept, "2" mark invalid, "1" mark handled; set in
	 * onClick before the popup opens and read again by the handler to choose the UI update.
	 */
	private String status;
	private View arriveshopstatus_ll;
	private View fix_ll;
	private int position;
	private SendFeedBackReturn sendFeedBackReturn;
	/**
	 * Becomes 100 only after a successful accept, so a later successful submit is treated as
	 * completing that complaint.
	 */
	private int noType;
	private ImageView callphoneIcon;
	private ImageView beizhuIcon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sacomplaindetail);
		initView();
		initData();
	}

	/**
	 * init view
	 */
	public void initView() {
		goback = (ImageButton) findViewById(R.id.saappointdetailimgbtn_title_back);
		goback.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.cancelbutton);
		okButton = (Button) findViewById(R.id.okbutton);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		order = (TextView) findViewById(R.id.order);
		chepai_tv = (TextView) findViewById(R.id.chepai_tv);
		arrivetime_tv = (TextView) findViewById(R.id.arrivetime_tv);
		serviceproject_tv = (TextView) findViewById(R.id.serviceproject_tv);
		licheng = (TextView) findViewById(R.id.licheng);
		name_tv = (TextView) findViewById(R.id.saappointdetailtv_title_name);
		fix_tv = (TextView) findViewById(R.id.fix_tv);
		beizhu_tv = (TextView) findViewById(R.id.beizhu_tv);
		ordertv = (TextView) findViewById(R.id.ordertv);
		tousutv = (TextView) findViewById(R.id.tousutv);
		chepai = (TextView) findViewById(R.id.chepai);
		arrivetime = (TextView) findViewById(R.id.arrivetime);
		arriveshopstatus_ll = findViewById(R.id.arriveshopstatus_ll);
		beizhu_ll = findViewById(R.id.beizhu_ll);
		fix_ll = findViewById(R.id.fix_ll);
		beizhu_ll.setOnClickListener(this);
		callphoneIcon=(ImageView)findViewById(R.id.callphoneicon);
		callphoneIcon.setOnClickListener(this);
		beizhuIcon=(ImageView)findViewById(R.id.beizhuicon);
	}

	public void initData() {
		// Both extras must be present, because getExtras() and the cast item are used without a
		// null check.
		aid = getIntent().getExtras().getString("aid");
		saleWorkBenchCommentListItem = (SaleWorkBenchCommentListItem) getIntent()
				.getExtras().getSerializable("saleWorkBenchCommentListItem");
		// The item's type string prefixes each label, so the first label reads as the type
		// followed by "人".
		if (saleWorkBenchCommentListItem.getType() != null) {
			ordertv.setText(saleWorkBenchCommentListItem.getType() + "人");
			tousutv.setText(saleWorkBenchCommentListItem.getType() + "内容");
			chepai.setText(saleWorkBenchCommentListItem.getType() + "对象");
			arrivetime.setText(saleWorkBenchCommentListItem.getType() + "时间");
		}
		if (saleWorkBenchCommentListItem.getModel() != null)
			chepai_tv.setText(saleWorkBenchCommentListItem.getModel());
		if (saleWorkBenchCommentListItem.getDate() != null)
			arrivetime_tv.setText(saleWorkBenchCommentListItem.getDate());
		if (saleWorkBenchCommentListItem.getName() != null)
			name_tv.setText(saleWorkBenchCommentListItem.getName());
		if (saleWorkBenchCommentListItem.getContent() != null)
			order.setText(saleWorkBenchCommentListItem.getContent());
		if (saleWorkBenchCommentListItem.getChepai() != null)
			serviceproject_tv.setText(saleWorkBenchCommentListItem.getChepai());
		if (saleWorkBenchCommentListItem.getTel() != null)
			licheng.setText(saleWorkBenchCommentListItem.getTel());
		if(saleWorkBenchCommentListItem.getTel()==null||saleWorkBenchCommentListItem.getTel().trim().equals("")){
			callphoneIcon.setVisibility(View.GONE);
		}
		if (saleWorkBenchCommentListItem.getPleaseString() != null) {
			fix_tv.setText(saleWorkBenchCommentListItem.getPleaseString());
		}
		// Handled or cancelled complaints hide the whole action bar; pending ones show the invalid
		// and accept buttons with the remark row hidden, and in-progress ones keep only the button
		// that marks them handled.
		if (saleWorkBenchCommentListItem.getPleaseString().trim()
				.equals("已处理")
				|| saleWorkBenchCommentListItem.getPleaseString().trim()
						.equals("已取消")) {
			fix_ll.setVisibility(View.GONE);
		} else {
			fix_ll.setVisibility(View.VISIBLE);
			if (saleWorkBenchCommentListItem.getPleaseString().trim()
					.equals("待处理")) {
				beizhu_ll.setVisibility(View.GONE);
				cancelButton.setText("设为无效");
				okButton.setText("确认受理");
			}
			if (saleWorkBenchCommentListItem.getPleaseString().trim()
					.equals("处理中")) {
				cancelButton.setVisibility(View.GONE);
				okButton.setText("已处理");
			}
		}
		// A remark holding the literal text "null" is treated the same as no remark, so beizhu_tv
		// keeps its layout text.
		if (saleWorkBenchCommentListItem.getRemark() != null
				&& !saleWorkBenchCommentListItem.getRemark().equals("null")
				&& !saleWorkBenchCommentListItem.getRemark().equals("")) {
			remarks = saleWorkBenchCommentListItem.getRemark();
			beizhu_tv.setText(saleWorkBenchCommentListItem.getRemark());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saappointdetailimgbtn_title_back:
			onBack();
			break;
		case R.id.cancelbutton:
			// Marking invalid always sends "2", whatever state the item is in; the "cancel"
			// argument only changes the popup title.
			status = "2";
			initPopupWindow(SAComplainDetailActivity.this, goback, "cancel");
			break;
		case R.id.okbutton:
			// Branch order matters: a pending item (pleased "0") not yet accepted here sends "3";
			// after a successful accept in this screen appointStatus is 3 and the same button
			// sends "1"; an item that arrived in progress (pleased "3") sends "1" and sets
			// appointStatus to 30 so the handler recognises completion. Any other combination does
			// nothing.
			if ((saleWorkBenchCommentListItem.getPleased().equals("0"))
					&& appointStatus == 0) {
				status = "3";
				initPopupWindow(SAComplainDetailActivity.this, goback, "ok");
			} else if (appointStatus == 3) {
				status = "1";
				initPopupWindow(SAComplainDetailActivity.this, goback, "ok");
			} else if (saleWorkBenchCommentListItem.getPleased().equals("3")) {
				status = "1";
				appointStatus = 30;
				initPopupWindow(SAComplainDetailActivity.this, goback, "ok");
			}
			break;
		case R.id.callphoneicon:
			DialogTips dialog = new DialogTips(this,
					"亲，是否拨打手机号："
							+ saleWorkBenchCommentListItem.getTel(), "确定",
					"取消", "提示", true);
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
					String str_uri = "tel:"
							+ saleWorkBenchCommentListItem.getTel();
					// Marks the coming pause as a trip to the dialer so onPause uses the forward
					// animation.
					gotoNext = true;
					Intent callintent = new Intent(
							"android.intent.action.CALL", Uri.parse(str_uri));
					startActivity(callintent);
				}
			});
			dialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through onBack; every other key falls through to the
		// default handling.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBack();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	private void onBack() {
		onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The remark is reloaded from the local database keyed by the stored preference "id" and
		// the item's uid, and an empty or "null" result restores the placeholder text.
		if (gotoNext) {
			/**
			 * 检测是否有备注
			 */
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			String userID = sharedPreferences.getString("id", "");
			CSTSQLiteDateBaseService sqLiteDateBaseService = CSTSQLiteDateBaseService
					.getInstance(getApplicationContext());
			remarks = sqLiteDateBaseService.getSerivceComplainRemark(userID,
					saleWorkBenchCommentListItem.getUid());
			if (remarks == null || remarks.equals("") || remarks.equals("null")) {
				beizhu_tv.setText("添加跟进记录");
				beizhu_tv.setTextColor(getApplicationContext().getResources()
						.getColor(R.id.content_message));
			} else {
				beizhu_tv.setText(remarks);
				beizhu_tv.setTextColor(getApplicationContext().getResources()
						.getColor(R.id.title_bar));
			}
			saleWorkBenchCommentListItem.setRemark(remarks);
		}
		// Cleared after every resume, so a later ordinary resume does not reload the remark.
		gotoNext = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (gotoNext)
			this.overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		else
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		gotoNext = false;
	}

	/**
	 * 初始化popupWindow
	 */
	@SuppressWarnings("deprecation")
	private void initPopupWindow(Context context, View v, String doSomething) {
		// Each call inflates a fresh popup and replaces mPopupWindow, so the handler later
		// dismisses only the most recent one; the new EditText also means the remark field starts
		// empty.
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		View view = mLayoutInflater.inflate(R.layout.cstguestaskpriceenquiry,
				null);
		mPopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// An alpha of 0 gives the popup window a background drawable that is fully transparent.
		ColorDrawable cd = new ColorDrawable(0x0000000);
		mPopupWindow.setBackgroundDrawable(cd);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimTop);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (!mPopupWindow.isShowing()) {
			// Anchored to the back button's window and pinned to the top edge with no offset,
			// while the layout fills the parent.
			mPopupWindow.showAtLocation(v, Gravity.TOP, 0, 0);
			mPopupWindow.setFocusable(false);
		}
		view.setFocusable(true);
		// The empty listener makes the popup's root view consume taps on its blank area.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		titletv = (TextView) view.findViewById(R.id.titlename);
		close = (ImageButton) view.findViewById(R.id.close);
		sendpriceButton = (Button) view.findViewById(R.id.sendprice_btn);
		progressBar = (ProgressBar) view.findViewById(R.id.login_processbar);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		sendpriceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// mark holds the remark typed in the popup. It is sent as the "mark" field and
				// later shown in beizhu_tv. Blank input only shows a toast.
				mark = baojiaEditText.getText().toString().trim();
				if (mark == null || mark.equals("")) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getString(R.string.inputerror), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					postComplainToServer();
				}
			}
		});
		// Looked up after the send listener is attached; this works because the listener reads it
		// only when tapped.
		baojiaEditText = (EditText) view.findViewById(R.id.baojia_et);
		baojiaEditText.setHint("为此客户添加备注");
		if (doSomething.equals("cancel"))
			titletv.setText("取消投诉");
		else
			titletv.setText("处理投诉");
	}

	/**
	 * 提交投诉处理状态和备注到服务器
	 */
	private void postComplainToServer() {
		// A new UIHandler is created on the main thread for every submit, so this request's result
		// is delivered there; with no network (type 0) only a toast appears and busy is left
		// untouched.
		handler = new UIHandler();
		if (CSTNet.getNetType(this) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			// 无网络连接
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	// 线程实现
	class RequestThread implements Runnable {

		@Override
		public void run() {
			// One Message serves both outcomes: what becomes 4 after a parsed reply or 30 with the
			// exception text in obj.
			Message msg = new Message();
			try {
				System.out.println(aid + "传参：" + saleWorkBenchCommentListItem.getId() +"@" + status + mark);
				String api = "http://203.0.113.10/5/index.php?mod=comment&code=tsupdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", aid));
				parames.add(new BasicNameValuePair("id", saleWorkBenchCommentListItem.getId()));
				parames.add(new BasicNameValuePair("status", status));
				parames.add(new BasicNameValuePair("mark", mark));
				String temp = Netlibrary.PostData2Url(api, parames);
				// The parsed reply is kept in a field rather than in the message, and the handler
				// reads it when message 4 arrives.
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				// Returning here still runs the finally block, so the 30 message is sent on
				// failure as well.
				msg.obj = e.getMessage();
				msg.what = 30;
				return;
			} finally {
				// handler is assigned in postComplainToServer before this thread starts, so the
				// message is only dropped if that order changes.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}

	// 更新UI线程实现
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
			case 3:
				Toast.makeText(getApplicationContext(),
						getString(R.string.loginerror), Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				// 显示结果
				if (sendFeedBackReturn.getSys() != null
						&& 100 == sendFeedBackReturn.getSys().getRet()) {
					if (mPopupWindow != null)
						mPopupWindow.dismiss();
					// Hidden by default; only the accept branch below shows the action bar again.
					fix_ll.setVisibility(View.GONE);
					// The branches are tried in order, so after an accept (noType 100) a later "1"
					// submit lands in the noType branch, while "1" from an item that arrived in
					// progress reaches the last branch through appointStatus 30.
					if (status.equals("3")) {
						/**
						 * 如果是确认受理
						 */
						arriveshopstatus_ll.setVisibility(View.VISIBLE);
						beizhu_ll.setVisibility(View.VISIBLE);
						beizhu_tv.setText(mark);
						fix_ll.setVisibility(View.VISIBLE);
						fix_tv.setText("处理中");
						// These two values make okbutton send "1" next and let this handler treat
						// that reply as completion.
						noType = 100;
						appointStatus = 3;
						cancelButton.setVisibility(View.GONE);
						okButton.setText("已处理");
					} else if (status.equals("2")) {
						/**
						 * 取消无效
						 */
						arriveshopstatus_ll.setVisibility(View.VISIBLE);
						beizhu_ll.setVisibility(View.VISIBLE);
						beizhu_tv.setText(mark);
						fix_tv.setText("已取消");
						fix_ll.setVisibility(View.GONE);
					} else if (noType == 100) {
						if (appointStatus == 3) {
							fix_tv.setText("已处理");
						}
						beizhu_tv.setText(mark);
						fix_ll.setVisibility(View.GONE);
					} else if (status.equals("1") && appointStatus == 30) {
						/**
						 * 处理完成
						 */
						fix_tv.setText("已处理");
						beizhu_tv.setText(mark);
						fix_ll.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		}
	}
}
