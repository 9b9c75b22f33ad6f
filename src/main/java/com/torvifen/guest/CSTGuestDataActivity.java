/*
 * Shows one guest's profile to a sales user and lets them move from it to related screens.
 * onCreate binds the views, and initData then starts a background RequestThread that fetches the
 * guest record into guestDataReturn. Each worker thread stores its parsed result in a shared field
 * and then posts a Message to UIHandler on the main thread; the message's what code selects which
 * branch fills or updates the views. The busy and sendbusy flags stop a second fetch or car-model
 * upload from starting while one is in flight. gotoNext marks that the user left for another
 * screen from here; onResume uses it to refetch on return and to upload any car model kept in the
 * sale* preference keys.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.chat.ReportChatPersonalActivity;
import com.torvifen.home.ui.activity.SaleCarStyleSelectionActivity;
import com.torvifen.imageutils.CSTAsyncImageLoader;
import com.torvifen.imageutils.CSTPictureUtil;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.CSTUserSetting;
import com.torvifen.model.ChatMessageItem;
import com.torvifen.model.GuestDataReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.saleworkbench.SaleWorkBenchCommentActivity;
import com.torvifen.saleworkbench.SaleWorkBenchDriveAppointActivity;
import com.torvifen.saleworkbench.SaleWorkBenchPriceEnquiryActivity;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTFileManager;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One onClick serves every view registered in initView and dispatches on the view id; a navigating
 * branch does nothing until guestDataReturn has arrived.
 */
public class CSTGuestDataActivity extends Activity implements View.OnClickListener {
	private ImageButton goback;
	private View layoutView, callView, weixinView, guestyouhuiView, guestcarView, guestbeizhuView;
	private View oneView, twoView, threeView;
	private View gaponeView, gaptwoView, gapthreeView;
	private TextView nameOne, nameTwo, nameThree;
	private TextView timeOne, timeTwo, timeThree;
	private TextView contentOne, contentTwo, contentThree;
	private TextView guestnameTextView, guestcityTextView, guestphoneTextView, weixinnameTextView;
	private TextView guestcarstyleTextView, guestyouhuiTextView, guestcarstatusTextView;
	private TextView guestregistertimeTextView, guestbeizhuTextView, editPhoneIV;
	private ImageView youhuiIV, newversionIV;
	private ImageButton wenxinButton, callButton;
	private Button sendMessageButton, editButton;
	private ProgressBar progressBar;
	private GuestDataReturn guestDataReturn;
	private MainReturn returnResult;
	private SendFeedBackReturn sendFeedBackReturn;
	/**
	 * busy is true from the start of a guest-info fetch until UIHandler handles what 4 or 30.
	 * gotoNext is set by every branch that opens another screen, and onPause and onResume read it.
	 */
	private boolean busy, gotoNext = false;
	/**
	 * sendbusy is true from the start of a car-model upload until UIHandler handles what 24 or 30.
	 */
	private boolean sendbusy;
	/**
	 * The handler is read by the worker threads, so it must exist before a thread finishes or
	 * their message is dropped.
	 */
	private RequestThread requestThread;
	private UIHandler handler;
	/**
	 * uid identifies the guest and comes from the intent extras, while userid is the "id"
	 * preference. The six sale* values are re-read from default preferences on each onResume that
	 * follows a navigation.
	 */
	private String uid, userid, brand, bname, model, mname, carid, carname;
	private ImageView fwdpIV, sjyyIV, gcxjIV, hasbuycarIV;
	private TextView revisittimeTV, guestlevelTextView, gcxjTextView, sjyyTextView, fwdpTextView;
	private View fwdpView, sjyyView, gcxjView, guestlevelView, revisittimeView;
	private ImageView personIcon, carstyleIV, rankIV, codeIV;
	/**
	 * Read once in initView. The value "6" enables the car style icon and the car style click, and
	 * the worker threads read the preference again themselves.
	 */
	private String roleCode;
	private TextView wechatTextView;
	/**
	 * Sent by UpdateThread as tel and name, and copied into the views and guestDataReturn when
	 * UIHandler handles what 5.
	 */
	private String editname, editphone;
	private View carstyleView;
	/**
	 * Per-user feature flags from the local database; only revisittimefirstin is consulted here.
	 */
	private CSTUserSetting cstUserSetting;
	private CSTSQLiteDateBaseService cstsqLiteDateBaseService;

	/**
	 * Does real work only when gotoNext is set, that is, when coming back from a screen opened
	 * here. The first resume after onCreate skips it, because initData has already started the
	 * fetch. It refetches the guest record and, if a car name is stored, uploads the chosen car
	 * model.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Each network action is skipped with an error toast when CSTNet reports type 0, which the
		// code treats as no connection.
		if (gotoNext) {
			if (CSTNet.getNetType(getApplicationContext()) != 0) {
				// Skips the fetch while an earlier one is still running; the flag is cleared only
				// by UIHandler cases 4 and 30.
				if (busy == false) {
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
					// A new UIHandler is built on the main thread and so is bound to the main
					// looper, like the one from initData.
					handler = new UIHandler();
				}
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}
			MobclickAgent.onResume(this);
			// Reads the car selection stored under the sale* keys. Only a non-null, non-empty
			// carname starts an upload, so an empty preference set means nothing is sent.
			SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			brand = sprefs.getString("salebrand", "");
			bname = sprefs.getString("salebname", "");
			model = sprefs.getString("salemodel", "");
			mname = sprefs.getString("salemname", "");
			carid = sprefs.getString("salecarid", "");
			carname = sprefs.getString("salecarname", "");
			if (carname != null && !carname.equals("")) {
				if (CSTNet.getNetType(this) != 0) {
					// Guards only the upload. The fetch and the upload can run at the same time
					// and both show the same progress bar.
					if (sendbusy == false) {
						sendbusy = true;
						progressBar.setVisibility(View.VISIBLE);
						CreatCodeThread creatCodeThread = new CreatCodeThread();
						new Thread(creatCodeThread).start();
					}
				} else {
					Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
				}
			}
		}
		// Cleared whether or not anything ran, so a later resume that has no navigation before it
		// does not refetch or re-upload.
		gotoNext = false;
		MobclickAgent.onResume(this);
	}

	// Uploads the selected intended car model for this guest.
	class CreatCodeThread implements Runnable {

		@Override
		public void run() {
			// Sends aid from returnResult, the guest uid and the six sale* values. The parsed
			// reply goes into the shared sendFeedBackReturn field. Any exception, from the network
			// or the JSON parsing, becomes what 30 with the exception message as obj.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=scarupdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("uid", uid));
				parames.add(new BasicNameValuePair("brand", brand));
				parames.add(new BasicNameValuePair("bname", bname));
				parames.add(new BasicNameValuePair("model", model));
				parames.add(new BasicNameValuePair("mname", mname));
				parames.add(new BasicNameValuePair("carid", carid));
				parames.add(new BasicNameValuePair("carname", carname));
				String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 24;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// The message is always posted from finally, so UIHandler gets either case 24 or
				// case 30, and both clear sendbusy.
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * Fetches the guest record for uid and stores the parsed result in guestDataReturn, then
	 * reports what 4 on success or what 30 on any exception.
	 */
	class RequestThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=sinfo";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("uid", uid));
				// The rolecode preference is read again on this worker thread. Only the value "6"
				// adds the menuid parameter, so the server request differs by role.
				String roleCode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("rolecode", "");
				if (roleCode.equals("6")) {
					parames.add(new BasicNameValuePair("menuid", roleCode));
				}
				String temp = Netlibrary.PostData2Url(api, parames);
				guestDataReturn = JsonHelper.toGuestDataReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// If no handler exists yet the message is dropped, busy is never cleared, and
				// later fetches stay blocked.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}

	}

	/**
	 * Chooses the exit animation. Leaving for a screen opened here, with gotoNext set, slides
	 * forward; any other pause, such as going back, uses the right-side animation.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (gotoNext) {
			this.overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		} else {
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	/**
	 * initView must run before initData, because initData touches newversionIV, guestcarView and
	 * progressBar.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_guestdata);
		initView();
		initData();
	}

	/**
	 * Looks up every view and registers this activity as the click listener for the interactive
	 * ones; views that are only bound, such as the note rows, get no listener.
	 */
	private void initView() {
		this.findViewById(R.id.layout_guesttop).setOnClickListener(this);
		weixinView = this.findViewById(R.id.fanslayout);
		weixinView.setOnClickListener(this);
		callView = this.findViewById(R.id.guestlayout);
		callView.setOnClickListener(this);
		layoutView = this.findViewById(R.id.guestdata_ll);
		guestyouhuiView = this.findViewById(R.id.guestyouhui_ll);
		guestcarView = this.findViewById(R.id.guestcar_ll);
		guestbeizhuView = this.findViewById(R.id.beizhu_ll);
		revisittimeView = this.findViewById(R.id.revisittimelayout);
		revisittimeView.setOnClickListener(this);
		guestlevelView = this.findViewById(R.id.guestlevellayout);

		gcxjView = this.findViewById(R.id.gcxjlayout);
		sjyyView = this.findViewById(R.id.sjyy_ll);
		fwdpView = this.findViewById(R.id.fwdp_ll);

		// The car style row always gets a listener, but onClick acts on it only when roleCode is
		// "6".
		carstyleView = this.findViewById(R.id.onelevel_ll);
		carstyleView.setOnClickListener(this);
		guestyouhuiView.setOnClickListener(this);
		guestcarView.setOnClickListener(this);
		guestbeizhuView.setOnClickListener(this);
		guestlevelView.setOnClickListener(this);

		gcxjView.setOnClickListener(this);
		sjyyView.setOnClickListener(this);
		fwdpView.setOnClickListener(this);
		oneView = this.findViewById(R.id.guestbeizhu_one);
		twoView = this.findViewById(R.id.guestbeizhu_two);
		threeView = this.findViewById(R.id.guestbeizhu_three);

		gaponeView = this.findViewById(R.id.gapviewone);
		gaptwoView = this.findViewById(R.id.gapviewtwo);
		gapthreeView = this.findViewById(R.id.gapviewthree);

		nameOne = (TextView) this.findViewById(R.id.nameone);
		nameTwo = (TextView) this.findViewById(R.id.nametwo);
		nameThree = (TextView) this.findViewById(R.id.namethree);

		timeOne = (TextView) this.findViewById(R.id.timeone);
		timeTwo = (TextView) this.findViewById(R.id.timetwo);
		timeThree = (TextView) this.findViewById(R.id.timethree);

		contentOne = (TextView) this.findViewById(R.id.contentone);
		contentTwo = (TextView) this.findViewById(R.id.contenttwo);
		contentThree = (TextView) this.findViewById(R.id.contentthree);

		guestnameTextView = (TextView) this.findViewById(R.id.guestname);
		weixinnameTextView = (TextView) this.findViewById(R.id.weixinname);
		guestcityTextView = (TextView) this.findViewById(R.id.guestcity);
		guestphoneTextView = (TextView) this.findViewById(R.id.guestphone);
		guestcarstyleTextView = (TextView) this.findViewById(R.id.guestcarstyle);
		guestyouhuiTextView = (TextView) this.findViewById(R.id.guestyouhui);
		guestcarstatusTextView = (TextView) this.findViewById(R.id.guestcarstatus);
		guestregistertimeTextView = (TextView) this.findViewById(R.id.guestregistertime);
		guestbeizhuTextView = (TextView) this.findViewById(R.id.guestbeizhu);

		revisittimeTV = (TextView) this.findViewById(R.id.revisittime);
		guestlevelTextView = (TextView) this.findViewById(R.id.guestlevel);
		gcxjTextView = (TextView) this.findViewById(R.id.gcxjtime);
		sjyyTextView = (TextView) this.findViewById(R.id.sjyytime);
		fwdpTextView = (TextView) this.findViewById(R.id.fwdptime);
		wechatTextView = (TextView) this.findViewById(R.id.company_item_fans);

		newversionIV = (ImageView) findViewById(R.id.newfeedbackicon);

		sendMessageButton = (Button) this.findViewById(R.id.sendmessagebutton);
		sendMessageButton.setOnClickListener(this);
		editButton = (Button) this.findViewById(R.id.addbutton);
		editButton.setOnClickListener(this);
		guestphoneTextView.setOnClickListener(this);

		// The back button is looked up with the same id constant that onClick matches for its
		// back-press case.
		goback = (ImageButton) findViewById(R.style.ListView_defListItem);
		goback.setOnClickListener(this);
		wenxinButton = (ImageButton) this.findViewById(R.id.wenxin);
		callButton = (ImageButton) this.findViewById(R.id.call);
		wenxinButton.setOnClickListener(this);
		callButton.setOnClickListener(this);

		personIcon = (ImageView) findViewById(R.id.peopleicon);
		youhuiIV = (ImageView) findViewById(R.id.youhuidirection);
		gcxjIV = (ImageView) findViewById(R.id.gcxjimage);
		sjyyIV = (ImageView) findViewById(R.id.sjyyimage);
		fwdpIV = (ImageView) findViewById(R.id.fwdpimage);
		hasbuycarIV = (ImageView) findViewById(R.id.hasbuycaricon);
		carstyleIV = (ImageView) findViewById(R.id.guestcarstyleicon);
		codeIV = (ImageView) findViewById(R.id.codeicon);
		codeIV.setOnClickListener(this);
		rankIV = (ImageView) findViewById(R.id.rankicon);
		editPhoneIV = (TextView) findViewById(R.id.editphone);
		editPhoneIV.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		// The car style icon is shown only for role "6"; otherwise it keeps the visibility set in
		// the layout.
		roleCode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("rolecode", "");
		if (roleCode.equals("6")) {
			carstyleIV.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Requires intent extras holding a "uid" string and a serializable MainReturn under
	 * "returnResult". If the extras bundle is null, getExtras() leaves nothing to read and the
	 * call throws.
	 */
	private void initData() {
		uid = this.getIntent().getExtras().getString("uid");
		returnResult = (MainReturn) this.getIntent().getExtras().getSerializable("returnResult");
		userid = PreferenceManager.getDefaultSharedPreferences(this).getString("id", "");
		cstsqLiteDateBaseService = CSTSQLiteDateBaseService.getInstance(getApplicationContext());
		// The badge shows only when a settings row exists and revisittimefirstin is 0. Clicking
		// the revisit time row writes 1, so the badge is hidden the next time this screen is
		// created.
		cstUserSetting = cstsqLiteDateBaseService.getNewfunction(userid);
		if (cstUserSetting != null && cstUserSetting.getRevisittimefirstin() == 0) {
			newversionIV.setVisibility(View.VISIBLE);
		} else {
			newversionIV.setVisibility(View.GONE);
		}

		// The buy-status row is made visible only when the app version field is exactly "0";
		// otherwise it keeps its layout visibility.
		if (returnResult.getAppversion() != null && returnResult.getAppversion().equals("0")) {
			guestcarView.setVisibility(View.VISIBLE);
		}

		// The handler is created before the thread starts, so RequestThread's finally can always
		// post its result.
		handler = new UIHandler();
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if (busy == false) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each navigating branch sets gotoNext before startActivity. That makes onPause pick the
	 * forward animation, and onResume refetch when this screen comes back.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.style.ListView_defListItem:
			this.onBackPressed();
			break;
		case R.id.gcxjlayout:
			// Opens the price enquiry list with position 0 and the "xiaoshou" report type. Unlike
			// the guarded branches below, it does not need guestDataReturn.
			gotoNext = true;
			Intent intent = new Intent(getApplicationContext(), SaleWorkBenchPriceEnquiryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("reporttype", "xiaoshou");
			bundle.putSerializable("returnResult", returnResult);
			bundle.putInt("position", 0);
			bundle.putString("uid", uid);
			intent.putExtras(bundle);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		case R.id.sjyy_ll:
			gotoNext = true;
			intent = new Intent(getApplicationContext(), SaleWorkBenchDriveAppointActivity.class);
			bundle = new Bundle();
			bundle.putString("reporttype", "xiaoshou");
			bundle.putSerializable("returnResult", returnResult);
			bundle.putInt("position", 0);
			bundle.putString("uid", uid);
			intent.putExtras(bundle);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		case R.id.fwdp_ll:
			gotoNext = true;
			intent = new Intent(getApplicationContext(), SaleWorkBenchCommentActivity.class);
			bundle = new Bundle();
			bundle.putString("reporttype", "xiaoshou");
			bundle.putSerializable("returnResult", returnResult);
			bundle.putString("uid", uid);
			intent.putExtras(bundle);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		// The coupon screen needs the guest name, so nothing happens until the fetch has filled
		// guestDataReturn. UIHandler also disables this row when the coupon count is "" or "0".
		case R.id.guestyouhui_ll:
			if (guestDataReturn != null) {
				gotoNext = true;
				intent = new Intent(getApplicationContext(), CSTGuestPrizeActivity.class);
				bundle = new Bundle();
				bundle.putString("reporttype", "xiaoshou");
				bundle.putString("uid", uid);
				bundle.putString("name", guestDataReturn.getName());
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				this.startActivity(intent);
				this.overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			}
			break;
		case R.id.fanslayout:
		case R.id.wenxin:
		case R.id.sendmessagebutton:
			// Chat opens only when getWxname() is non-null, non-empty and not the literal text
			// "null". The icon, the row and the send button all share this check.
			if (guestDataReturn != null && guestDataReturn.getWxname() != null && !guestDataReturn.getWxname().equals("") && !guestDataReturn.getWxname().equals("null")) {
				MobclickAgent.onEvent(this, "CSTGuestDataActivity_wenxinclick");
				gotoNext = true;
				ChatMessageItem chatMessageItem = new ChatMessageItem();
				// Integer.valueOf throws NumberFormatException if uid is not a decimal integer,
				// for example "abc".
				chatMessageItem.setSuid(Integer.valueOf(uid));
				chatMessageItem.setName(guestDataReturn.getName());
				chatMessageItem.setLastInterflow(guestDataReturn.getLastInterflow());
				intent = new Intent(getApplicationContext(), ReportChatPersonalActivity.class);
				bundle = new Bundle();
				bundle.putString("from", "guestdata");
				bundle.putSerializable("utype", 1);
				bundle.putSerializable("chatMessageItem", chatMessageItem);
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				this.startActivity(intent);
				this.overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			}
			break;
		case R.id.guestlayout:
		case R.id.call:
			if (guestDataReturn != null && guestDataReturn.getTel() != null && !guestDataReturn.getTel().equals("") && !guestDataReturn.getTel().equals("null")) {
				MobclickAgent.onEvent(this, "CSTGuestDataActivity_callclick");
				// Asks for confirmation first; gotoNext is set only inside the confirm callback,
				// so cancelling leaves the flag unchanged.
				DialogTips dialog = new DialogTips(this, "亲，是否拨打：" + guestDataReturn.getTel(), "确定", "取消", "提示", true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int userId) {
						gotoNext = true;
						dialogInterface.dismiss();
						String str_uri = "tel:" + guestDataReturn.getTel();
						// ACTION_CALL dials directly without showing the dialer, which needs the
						// CALL_PHONE permission at run time.
						Intent callintent = new Intent(Intent.ACTION_CALL, Uri.parse(str_uri));
						startActivity(callintent);
					}
				});
				dialog.show();
			}
			break;
		case R.id.beizhu_ll:
			if (guestDataReturn != null) {
				gotoNext = true;
				intent = new Intent(getApplicationContext(), CSTGuestRankFixActivity.class);
				bundle = new Bundle();
				bundle.putString("reporttype", "shouhou");
				bundle.putString("rank", guestDataReturn.getCustomerType());
				bundle.putString("uid", uid);
				bundle.putInt("wuid", guestDataReturn.getWuid());
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				this.startActivity(intent);
				this.overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
				// The screen is finished after the note editor opens, so returning from it does
				// not come back to this instance and onResume here never refetches.
				finish();
			}
			break;
		case R.id.onelevel_ll:
			// Only role "6" can pick a car model. The selection comes back through the sale*
			// preferences that onResume reads, because this activity stays alive.
			if (roleCode.equals("6")) {
				gotoNext = true;
				intent = new Intent(getApplicationContext(), SaleCarStyleSelectionActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				bundle.putString("from", "guestdata");
				bundle.putString("uid", uid);
				intent.putExtras(bundle);
				this.startActivity(intent);
			}
			break;
		case R.id.layout_guesttop:
		case R.id.peopleicon:
		case R.id.layout_guestname:
		case R.id.guestname:
		case R.id.weixinname:
		// Tapping the header, name or phone opens the edit screen with the full guestDataReturn
		// and finishes this one.
		case R.id.guestphone:
			if (guestDataReturn != null) {
				gotoNext = true;
				intent = new Intent(getApplicationContext(), AddGuestDataActivity.class);
				bundle = new Bundle();
				bundle.putString("reporttype", "xiaoshou");
				bundle.putString("uid", uid);
				bundle.putSerializable("returnResult", returnResult);
				bundle.putSerializable("guestDataReturn", guestDataReturn);
				intent.putExtras(bundle);
				this.startActivity(intent);
				this.overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
				finish();
			}
			break;
		// Passes the loaded guest record to the code screen. This screen is not finished, so on
		// return onResume refetches.
		case R.id.codeicon:
			if (guestDataReturn != null) {
				gotoNext = true;
				intent = new Intent(getApplicationContext(), CSTGuestCodeActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				bundle.putSerializable("guestDataReturn", guestDataReturn);
				bundle.putString("uid", uid);
				intent.putExtras(bundle);
				this.startActivity(intent);
			}
			break;
		case R.id.revisittimelayout:
			if (guestDataReturn != null) {
				// Records in the local database that the revisit time feature has been opened,
				// which hides the newversionIV badge on later launches.
				userid = PreferenceManager.getDefaultSharedPreferences(this).getString("id", "");
				cstsqLiteDateBaseService.updateNewfunction(userid, "revisittimefirstin", 1);
				gotoNext = true;
				intent = new Intent(getApplicationContext(), CSTGuestRivistTimeSetActivity.class);
				bundle = new Bundle();
				bundle.putString("reporttype", "xiaoshou");
				bundle.putString("uid", uid);
				bundle.putString("id", "");
				bundle.putString("remarks", guestDataReturn.getRevisitTime());
				bundle.putSerializable("guestDataReturn", guestDataReturn);
				// A null is stored under this key, so the receiver can tell it was opened from the
				// guest profile and not from a price enquiry item.
				bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", null);
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				this.startActivity(intent);
				this.overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
				finish();
			}
			break;
		case R.id.guestlevellayout:
			// Level editing is allowed only when the customer type contains neither "O" nor "F".
			// For example "H" opens the rank screen, while "O" does nothing; the same letters make
			// UIHandler hide rankIV.
			if (guestDataReturn != null && guestDataReturn.getCustomerType() != null && !guestDataReturn.getCustomerType().contains("O") && !guestDataReturn.getCustomerType().contains("F")) {
				gotoNext = true;
				intent = new Intent(getApplicationContext(), CSTGuestRankFixActivity.class);
				bundle = new Bundle();
				bundle.putString("reporttype", "shouhou");
				bundle.putString("rank", guestDataReturn.getCustomerType());
				bundle.putString("uid", uid);
				bundle.putInt("wuid", guestDataReturn.getWuid());
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				this.startActivity(intent);
				this.overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
				finish();
			}
			break;
		// UIHandler disables this row when status is "1" or "2", so only guests with another
		// status reach the buy-status screen.
		case R.id.guestcar_ll:
			if (guestDataReturn != null) {
				gotoNext = true;
				intent = new Intent(getApplicationContext(), CSTGuestBuyCarStatusActivity.class);
				bundle = new Bundle();
				bundle.putString("reporttype", "xiaoshou");
				bundle.putString("uid", uid);
				bundle.putInt("wuid", guestDataReturn.getWuid());
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				this.startActivity(intent);
				this.overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts an edited name and phone for the guest, sending whatever editname and editphone hold.
	 * It reports what 5 after parsing the reply and what 3 on any exception. menuid is added for
	 * role "3" or "6", a wider set than RequestThread uses.
	 */
	class UpdateThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=supdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				String roleCode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("rolecode", "");
				if (roleCode.equals("3") || roleCode.equals("6")) {
					parames.add(new BasicNameValuePair("menuid", roleCode));
				}

				parames.add(new BasicNameValuePair("uid", uid));
				parames.add(new BasicNameValuePair("tel", editphone));
				parames.add(new BasicNameValuePair("name", editname));

				String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 5;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 3;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}

	}

	/**
	 * Runs on the looper it was built on; the no-argument constructor takes the creating thread's
	 * looper, which here is always the main thread.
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
			case 4:
				// busy is cleared first, so a later onResume can fetch again whatever the reply
				// holds.
				busy = false;
				progressBar.setVisibility(View.GONE);
				// A sys block with ret 100 counts as success. Any other reply only shows the
				// request error toast and leaves the profile layout hidden.
				if (guestDataReturn.getSys() != null && 100 == guestDataReturn.getSys().getRet()) {
					if (guestDataReturn.getCustomerType() != null && (guestDataReturn.getCustomerType().contains("O") || guestDataReturn.getCustomerType().contains("F"))) {
						rankIV.setVisibility(View.GONE);
					}
					if (roleCode.equals("6")) {
						if (guestDataReturn.getQrcode() != null && !guestDataReturn.getQrcode().equals("")) {
						}
					}
					layoutView.setVisibility(View.VISIBLE);
					editPhoneIV.setVisibility(View.VISIBLE);
					if (guestDataReturn.getCustomerType() != null) {
						// The level letter is shown with a fixed suffix, so "A" displays as "A"
						// followed by that suffix.
						editPhoneIV.setText(guestDataReturn.getCustomerType() + "级");
					}
					// A phone value that is null, empty or the text "null" disables both the call
					// button and its row and gives them the inactive background.
					if (guestDataReturn.getTel() != null && !guestDataReturn.getTel().equals("") && !guestDataReturn.getTel().equals("null")) {
						callView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed));
					} else {
						callButton.setEnabled(false);
						callView.setEnabled(false);
						callView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night));
					}
					try {
						// lastInterflow must parse as a long in the unit
						// CSTDateUtil.getDistanceHours expects. A parse failure is caught and
						// leaves the chat views as the layout set them. For example, a distance of
						// 47 hours keeps the original label, while 48 replaces it.
						long hours = CSTDateUtil.getDistanceHours(Long.valueOf(guestDataReturn.getLastInterflow()), CSTDateUtil.getSeconds());
						if (hours < 48) {
							wenxinButton.setClickable(true);
							weixinView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_ar));
						} else {
							wechatTextView.setText("微信消息");
							weixinView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_ar));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A count of "" or "0" disables the row and hides its arrow, while null leaves
					// both unchanged. For example, bcnum "3" shows "3次" and the row stays
					// clickable; the same rule is repeated for dynum and comnum below.
					if (guestDataReturn.getBcnum() != null && (guestDataReturn.getBcnum().equals("") || guestDataReturn.getBcnum().equals("0"))) {
						gcxjView.setEnabled(false);
						gcxjIV.setVisibility(View.GONE);
					}
					if (guestDataReturn.getBcnum() != null) {
						gcxjTextView.setText(guestDataReturn.getBcnum() + "次");
					}

					if (guestDataReturn.getDynum() != null && (guestDataReturn.getDynum().equals("") || guestDataReturn.getDynum().equals("0"))) {
						sjyyView.setEnabled(false);
						sjyyIV.setVisibility(View.GONE);
					}

					if (guestDataReturn.getDynum() != null) {
						sjyyTextView.setText(guestDataReturn.getDynum() + "次");
					}

					if (guestDataReturn.getComnum() != null && (guestDataReturn.getComnum().equals("") || guestDataReturn.getComnum().equals("0"))) {
						fwdpView.setEnabled(false);
						fwdpIV.setVisibility(View.GONE);
					}
					if (guestDataReturn.getComnum() != null) {
						fwdpTextView.setText(guestDataReturn.getComnum() + "次");
					}
					// The title is name(chatname), with "--" in place of a missing part. A chat
					// name of "--" also counts as missing. For example, name "Li" with chat name
					// "--" shows "Li(--)", and both missing shows "--(--)".
					if (guestDataReturn.getName() != null && !guestDataReturn.getName().equals("null") && !guestDataReturn.getName().equals("")) {
						if (guestDataReturn.getWxname() != null && !guestDataReturn.getWxname().equals("null") && !guestDataReturn.getWxname().equals("") && !guestDataReturn.getWxname().equals("--")) {
							guestnameTextView.setText(guestDataReturn.getName() + "(" + guestDataReturn.getWxname() + ")");
						} else {
							guestnameTextView.setText(guestDataReturn.getName() + "(--)");
						}
					} else {
						if (guestDataReturn.getWxname() != null && !guestDataReturn.getWxname().equals("null") && !guestDataReturn.getWxname().equals("") && !guestDataReturn.getWxname().equals("--")) {
							guestnameTextView.setText("--(" + guestDataReturn.getWxname() + ")");
						} else {
							guestnameTextView.setText("--(--)");
						}
					}
					if (guestDataReturn.getAddtime() != null && !guestDataReturn.getAddtime().equals("null")) {
						guestcityTextView.setText(guestDataReturn.getAddtime() + "   " + guestDataReturn.getSource());
					}
					// Only null or "null" shows "--", so an empty tel leaves the text view blank.
					if (guestDataReturn.getTel() != null && !guestDataReturn.getTel().equals("null")) {
						guestphoneTextView.setText(guestDataReturn.getTel());
					} else {
						guestphoneTextView.setText("--");
					}

					guestcarstyleTextView.setText(guestDataReturn.getModelname());
					// A null coupon count leaves the row enabled with its layout text; "" or "0"
					// shows a fixed word and locks the row.
					if (guestDataReturn.getCouponcount() != null) {
						if (guestDataReturn.getCouponcount().equals("")||guestDataReturn.getCouponcount().equals("0")) {
							guestyouhuiTextView.setText("无");
							guestyouhuiView.setEnabled(false);
							youhuiIV.setVisibility(View.GONE);
						} else {
							guestyouhuiTextView.setText(guestDataReturn.getCouponcount() + "");
						}
					}
					// Status "0" only sets the text. Statuses "1" and "2" also disable the
					// buy-status row and hide its icon, and any other value leaves the text
					// unchanged.
					if (guestDataReturn.getStatus() != null && guestDataReturn.getStatus().equals("0")) {
						guestcarstatusTextView.setText("未购车");
					} else if (guestDataReturn.getStatus() != null && guestDataReturn.getStatus().equals("1")) {
						guestcarstatusTextView.setText("已购车");
						guestcarView.setEnabled(false);
						hasbuycarIV.setVisibility(View.GONE);
					} else if (guestDataReturn.getStatus() != null && guestDataReturn.getStatus().equals("2")) {
						guestcarstatusTextView.setText("战败");
						guestcarView.setEnabled(false);
						hasbuycarIV.setVisibility(View.GONE);
					}
					guestregistertimeTextView.setText(guestDataReturn.getAddtime());
					if (guestDataReturn.getLogcount() != null && !guestDataReturn.getLogcount().equals("null")) {
						guestbeizhuTextView.setText(guestDataReturn.getLogcount() + "条");
					}
					// Fills at most the first three items, replacing each "<br/>" with a
					// full-width semicolon. The replacement changes the item objects themselves,
					// so later readers of guestDataReturn see the replaced text.
					if (guestDataReturn.getItems().size() > 0) {
						oneView.setVisibility(View.VISIBLE);
						gaponeView.setVisibility(View.VISIBLE);
						nameOne.setText(guestDataReturn.getItems().get(0).getName());
						timeOne.setText(guestDataReturn.getItems().get(0).getTime());
						if (guestDataReturn.getItems().get(0).getContent().contains("<br/>")) {
							guestDataReturn.getItems().get(0).setContent(guestDataReturn.getItems().get(0).getContent().replace("<br/>", "；"));
						}
						contentOne.setText(guestDataReturn.getItems().get(0).getContent());
						if (guestDataReturn.getItems().size() > 1) {
							twoView.setVisibility(View.VISIBLE);
							gaptwoView.setVisibility(View.VISIBLE);
							nameTwo.setText(guestDataReturn.getItems().get(1).getName());
							timeTwo.setText(guestDataReturn.getItems().get(1).getTime());
							if (guestDataReturn.getItems().get(1).getContent().contains("<br/>")) {
								guestDataReturn.getItems().get(1).setContent(guestDataReturn.getItems().get(1).getContent().replace("<br/>", "；"));
							}
							contentTwo.setText(guestDataReturn.getItems().get(1).getContent());
						}
						// Checked apart from the second item, but size greater than 2 already
						// implies the second row was filled.
						if (guestDataReturn.getItems().size() > 2) {
							threeView.setVisibility(View.VISIBLE);
							gapthreeView.setVisibility(View.VISIBLE);
							nameThree.setText(guestDataReturn.getItems().get(2).getName());
							timeThree.setText(guestDataReturn.getItems().get(2).getTime());
							if (guestDataReturn.getItems().get(2).getContent().contains("<br/>")) {
								guestDataReturn.getItems().get(2).setContent(guestDataReturn.getItems().get(2).getContent().replace("<br/>", "；"));
							}
							contentThree.setText(guestDataReturn.getItems().get(2).getContent());
						}
					}
					if (guestDataReturn.getRevisitTime() != null && !guestDataReturn.getRevisitTime().equals("null") && !guestDataReturn.getRevisitTime().equals("")) {
						revisittimeTV.setText(guestDataReturn.getRevisitTime());
					}
					// A null or "null" type is stored back as the placeholder value, so the note
					// and level clicks always pass a non-null rank.
					if (guestDataReturn.getCustomerType() != null && !guestDataReturn.getCustomerType().equals("null")) {
						if (guestDataReturn.getCustomerType().equals("无")) {
							guestlevelTextView.setText("添加客户等级");
						} else {
							guestlevelTextView.setText(guestDataReturn.getCustomerType());
						}
					} else {
						guestlevelTextView.setText("添加客户等级");
						guestDataReturn.setCustomerType("无");
					}
					// The avatar is looked up first in a local file keyed by the current user id
					// and the guest uid. On a miss the async loader is used, and any image it
					// returns is saved under the same key, so the next visit reads the local file.
					Bitmap bmpDefaultPics = CSTFileManager.getInstance().loadBitmapFromLocal(String.valueOf(CSTNet.getUserID(getApplicationContext())), String.valueOf(uid));
					if (bmpDefaultPics != null) {
						personIcon.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(bmpDefaultPics));
					} else {
						CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(getApplicationContext());
						Drawable cachedImage = asyncImageLoader.loadDrawable(guestDataReturn.getFaceurl(), new CSTAsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								if (imageDrawable != null) {
									personIcon.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(imageDrawable)));
									// The cast requires the loader to hand back a BitmapDrawable;
									// any other Drawable type would throw ClassCastException here.
									BitmapDrawable bd = (BitmapDrawable) imageDrawable;
									Bitmap bm = bd.getBitmap();
									CSTFileManager.getInstance().saveHeadBitmap(bm, String.valueOf(CSTNet.getUserID(getApplicationContext())), String.valueOf(uid));
								} else {
									personIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_view);
								}
							}
						});
						// loadDrawable may return an image at once, which is shown now. Otherwise
						// the placeholder is shown until the callback delivers the image.
						if (cachedImage != null) {
							personIcon.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(cachedImage)));
							BitmapDrawable bd = (BitmapDrawable) cachedImage;
							Bitmap bm = bd.getBitmap();
							CSTFileManager.getInstance().saveHeadBitmap(bm, String.valueOf(CSTNet.getUserID(getApplicationContext())), String.valueOf(uid));
						} else {
							personIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_view);
						}
					}

				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			// Clears sendbusy. On success it shows the uploaded carname at once instead of
			// refetching the guest record.
			case 24:
				sendbusy = false;
				progressBar.setVisibility(View.GONE);
				if (sendFeedBackReturn.getSys() != null && 100 == sendFeedBackReturn.getSys().getRet()) {
					guestcarstyleTextView.setText(carname);
					Toast toasts = Toast.makeText(getApplicationContext(), "意向车款修改成功", Toast.LENGTH_SHORT);
					toasts.setGravity(Gravity.CENTER, 0, 0);
					toasts.show();
				} else {
					Toast toasts = Toast.makeText(getApplicationContext(), "意向车款修改失败，请重试", Toast.LENGTH_SHORT);
					toasts.setGravity(Gravity.CENTER, 0, 0);
					toasts.show();
				}
				break;
			// On success it updates the views and guestDataReturn together, so later clicks use
			// the new name and tel. It also re-enables calling in case the guest had no phone
			// before.
			case 5:
				progressBar.setVisibility(View.GONE);
				if (sendFeedBackReturn.getSys() != null && 100 == sendFeedBackReturn.getSys().getRet()) {
					Toast toast = Toast.makeText(getApplicationContext(), "资料修改成功", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					guestnameTextView.setText(editname);
					guestDataReturn.setName(editname);
					guestphoneTextView.setText(editphone);
					guestDataReturn.setTel(editphone);
					callButton.setEnabled(true);
					callView.setEnabled(true);
					callView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed));
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), "资料修改失败，请重试", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				break;
			// Reached only when UpdateThread throws; it shows the same failure toast as an
			// unsuccessful case 5.
			case 3:
				Toast toast = Toast.makeText(getApplicationContext(), "资料修改失败，请重试", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			// Clears both flags, because either RequestThread or CreatCodeThread can send what 30,
			// and the message does not say which one did.
			case 30:
				busy = false;
				sendbusy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

}
