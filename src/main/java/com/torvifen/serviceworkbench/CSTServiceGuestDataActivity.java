/*
 * Shows one guest's detail page: it loads the guest record for the uid in the starting intent,
 * fills the header, car data, reminder counts and up to three recent notes, and sends taps to
 * chat, phone, note, edit, reminder and prize screens. Loading runs on a plain background thread
 * (RequestThread), which stores the parsed GuestDataReturn in the shared guestDataReturn field and
 * then sends message 4 on success or 30 on failure to UIHandler. UIHandler makes every view change
 * on the main thread. The busy flag keeps two loads from running at once, and gotoNext records
 * that a tap opened another screen, so onResume reloads the record on return and onPause picks the
 * forward transition. The role code in default shared preferences hides some rows, adds a request
 * parameter and disables the chat entry.
 */
package com.torvifen.serviceworkbench;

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
import com.torvifen.guest.CSTGuestPrizeActivity;
import com.torvifen.imageutils.CSTAsyncImageLoader;
import com.torvifen.imageutils.CSTPictureUtil;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.ChatMessageItem;
import com.torvifen.model.FixRecord;
import com.torvifen.model.GuestDataReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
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
 * Acts as its own click listener: every view registered in initView reaches onClick, which
 * dispatches on the view id.
 */
public class CSTServiceGuestDataActivity extends Activity implements
		View.OnClickListener {
	private View cardataView, serviceDataView, sadataView;
	/**
	 * Name, time and content views for the three fixed note slots, filled in order from getItems()
	 * by the handler.
	 */
	private TextView nameOne, nameTwo, nameThree, timeOne, timeTwo, timeThree,
			contentOne, contentTwo, contentThree;
	private TextView uidtv, chepai, chexing, buycartime, licheng, status, phone_tv,
			registertime, wechatTextView, weixinnameTextView,
			baoyangtixing, xubaotixing, nianjiantixing, jiazhaonianjian,
			yangxiuyuyue, xubaoxunjia, zhongjiang, guestbeizhuTextView;
	/**
	 * oneView to threeView and their gap views are made visible by the handler only for slots that
	 * have an item at that index.
	 */
	private View oneView, twoView, threeView, gaponeView, gaptwoView,
			gapthreeView, xubaoxunjiaView, zhongjiangView, yangxiuyuyueView,
			weixinView, callView;
	private ImageView personIcon, xubaoxunjiaIV, zhongjiangIV, yangxiuyuyueIV;
	private View baoyangtixing_ll, xubaotixing_ll, cheliangnianjiantixing_ll,
			jiazhaonianjian_ll, guestbeizhuView, layoutView;
	private TextView vinhao;

	private TextView guestnameTextView;
	private TextView guestphoneTextView;
	private TextView guestcityTextView;
	private TextView editPhoneIV;
	private ImageButton goback;

	private Button sendMessageButton;
	private Button editButton;
	private ProgressBar progressBar;
	/**
	 * Session result handed in by the caller; its aid is sent with every request, and it is passed
	 * on unchanged to each screen opened from here.
	 */
	private MainReturn returnResult;

	/**
	 * True from the moment a load thread starts until message 4 or 30 is handled; while it is set,
	 * neither onResume nor initData starts another load.
	 */
	private boolean busy;
	private RequestThread requestThread;
	private UIHandler handler;
	/**
	 * Written by RequestThread on its worker thread and read on the main thread after the handler
	 * receives message 4; it stays null until the first successful parse, which is why most click
	 * paths check it first.
	 */
	private GuestDataReturn guestDataReturn;
	private SendFeedBackReturn sendFeedBackReturn;
	/**
	 * Guest id read from the intent extra; sent as the uid request parameter and forwarded to
	 * every child screen.
	 */
	private String uid;
	private int position;
	/**
	 * editname and editphone are the values UIHandler case 5 copies into the views and the cached
	 * record after a successful update.
	 */
	private String editname, editphone;

	private ImageButton wenxinButton;
	private ImageButton callButton;
	private ImageButton serviceCallButton;

	/**
	 * Set to true just before a tap launches another screen (for calls, only when the dialog is
	 * confirmed); onPause reads it to choose the animation and onResume reads it to decide whether
	 * to reload.
	 */
	private boolean gotoNext = false;
	/**
	 * Role code cached by initData for the handler, which disables the chat entry unless the value
	 * is "10".
	 */
	private String roleCode ;

	/**
	 * Returning from a screen opened here reloads the guest record, so edits made there show up;
	 * the reload is skipped while busy, and a net type of 0 shows the neterror toast instead.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (gotoNext == true) {
			if (CSTNet.getNetType(getApplicationContext()) != 0) {
				if (busy == false) {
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
		// Cleared on every resume, so only the first resume after a navigation triggers a reload
		// and a plain resume does not.
		gotoNext = false;
		MobclickAgent.onResume(this);
	}

	/**
	 * onPause runs while the next screen is starting, so gotoNext is already true for forward taps
	 * and the forward slide is used; back presses and leaving the app get the right-push pair.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (gotoNext == true) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	/**
	 * Views must be bound before initData, because initData shows the progress bar and the handler
	 * later writes to every bound view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_serviceguestdata);

		initView();

		initData();
	}

	/**
	 * Binds the layout's views to fields and registers this activity as click listener on the rows
	 * and buttons that onClick handles.
	 */
	private void initView() {
		findViewById(R.id.layout_guesttop).setOnClickListener(this);
		weixinView = findViewById(R.id.fanslayout);
		weixinView.setOnClickListener(this);
		callView = findViewById(R.id.guestlayout);
		callView.setOnClickListener(this);
		wechatTextView = (TextView) findViewById(R.id.company_item_fans);

		layoutView = findViewById(R.id.guestdata_ll);
		baoyangtixing_ll = findViewById(R.id.baoyangtixing_ll);
		xubaotixing_ll = findViewById(R.id.xubaotixing_ll);
		yangxiuyuyueView = findViewById(R.id.yangxiuyuyue_ll);
		cheliangnianjiantixing_ll = findViewById(R.id.cheliangnianjiantixing_ll);
		jiazhaonianjian_ll = findViewById(R.id.jiazhaonianjian_ll);
		guestbeizhuView = findViewById(R.id.beizhu_ll);
		zhongjiangView = findViewById(R.id.zhongjiang_ll);
		xubaoxunjiaView = findViewById(R.id.xubaoxunjialayout);

		baoyangtixing_ll.setOnClickListener(this);
		xubaotixing_ll.setOnClickListener(this);
		cheliangnianjiantixing_ll.setOnClickListener(this);
		jiazhaonianjian_ll.setOnClickListener(this);
		guestbeizhuView.setOnClickListener(this);
		yangxiuyuyueView.setOnClickListener(this);
		zhongjiangView.setOnClickListener(this);
		xubaoxunjiaView.setOnClickListener(this);

		guestnameTextView = (TextView) findViewById(R.id.guestname);
		weixinnameTextView = (TextView) findViewById(R.id.weixinname);
		guestcityTextView = (TextView) findViewById(R.id.guestcity);
		guestphoneTextView = (TextView) findViewById(R.id.guestphone);
		vinhao = (TextView)findViewById(R.id.vinhao);
		uidtv = (TextView)findViewById(R.id.uid);
		chepai = (TextView) findViewById(R.id.chepai);
		chexing = (TextView) findViewById(R.id.chexing);
		buycartime = (TextView) findViewById(R.id.buycartime);
		licheng = (TextView)findViewById(R.id.licheng);
		status = (TextView) findViewById(R.id.status);
		registertime = (TextView) findViewById(R.id.registertime);
		baoyangtixing = (TextView) findViewById(R.id.baoyangtixing);
		xubaotixing = (TextView) findViewById(R.id.xubaotixing);
		nianjiantixing = (TextView) findViewById(R.id.nianjiantixing);
		jiazhaonianjian = (TextView) findViewById(R.id.jiazhaonianjian);
		yangxiuyuyue = (TextView) findViewById(R.id.yangxiuyuyue);
		xubaoxunjia = (TextView) findViewById(R.id.xubaoxunjia);
		zhongjiang = (TextView) findViewById(R.id.zhongjiang);
		guestbeizhuTextView = (TextView) findViewById(R.id.guestbeizhu);

		sendMessageButton = (Button) findViewById(R.id.sendmessagebutton);
		sendMessageButton.setOnClickListener(this);
		editButton = (Button) findViewById(R.id.addbutton);
		editButton.setOnClickListener(this);
		guestphoneTextView.setOnClickListener(this);

		goback = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		goback.setOnClickListener(this);

		wenxinButton = (ImageButton) findViewById(R.id.wenxin);
		callButton = (ImageButton) findViewById(R.id.call);
		serviceCallButton = (ImageButton) findViewById(R.id.servicecall);

		wenxinButton.setOnClickListener(this);
		callButton.setOnClickListener(this);

		personIcon = (ImageView) findViewById(R.id.peopleicon);
		yangxiuyuyueIV = (ImageView) findViewById(R.id.yangxiuyuyueicon);
		xubaoxunjiaIV = (ImageView) findViewById(R.id.xubaoxunjiaicon);
		zhongjiangIV = (ImageView) findViewById(R.id.zhongjiangicon);

		editPhoneIV = (TextView) findViewById(R.id.editphone);
		editPhoneIV.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);

		serviceDataView = findViewById(R.id.layout_guestbottom);
		sadataView = findViewById(R.id.bottomview);
		
		phone_tv = (TextView)findViewById(R.id.phone_tv);
		
		 
		oneView = findViewById(R.id.guestbeizhu_one);
		twoView = findViewById(R.id.guestbeizhu_two);
		threeView = findViewById(R.id.guestbeizhu_three);
		gaponeView = findViewById(R.id.gapviewone);
		gaptwoView = findViewById(R.id.gapviewtwo);
		gapthreeView = findViewById(R.id.gapviewthree);
		cardataView = findViewById(R.id.onelevel_ll);
		cardataView.setOnClickListener(this);
		nameOne = (TextView) findViewById(R.id.nameone);
		nameTwo = (TextView) findViewById(R.id.nametwo);
		nameThree = (TextView) findViewById(R.id.namethree);

		timeOne = (TextView) findViewById(R.id.timeone);
		timeTwo = (TextView) findViewById(R.id.timetwo);
		timeThree = (TextView) findViewById(R.id.timethree);

		contentOne = (TextView) findViewById(R.id.contentone);
		contentTwo = (TextView) findViewById(R.id.contenttwo);
		contentThree = (TextView) findViewById(R.id.contentthree);

		// Role visibility is applied once here from a local read of rolecode, separate from the
		// field of the same name filled in initData: "10" hides xubaoxunjiaView, "15" hides
		// yangxiuyuyueView and zhongjiangView, and any other value, including the empty default,
		// leaves all rows visible.
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		String roleCode = sharedPreferences.getString("rolecode", "");

		if (roleCode.equals("10")) {
			xubaoxunjiaView.setVisibility(View.GONE);
		}else if (roleCode.equals("15")) {
			yangxiuyuyueView.setVisibility(View.GONE);
			zhongjiangView.setVisibility(View.GONE);
		}

		

	}

	/**
	 * Requires the starting intent to carry a uid string and a serialized MainReturn under
	 * returnResult; both are read before the first load, because RequestThread sends them.
	 */
	private void initData() {
		uid = getIntent().getExtras().getString("uid");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		// Same guarded start as onResume: with net type 0 it only shows a toast, and busy blocks a
		// second thread.
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if (busy == false) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}

		// UIHandler's no-argument constructor binds to the current thread's Looper, here the main
		// thread, so handleMessage always runs on the UI thread.
		handler = new UIHandler();

		// Cached for the handler's chat check; it is read after the thread starts, but the handler
		// only uses it when processing message 4 on the main thread, which can happen only after
		// onCreate returns.
		SharedPreferences ss = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		roleCode = ss.getString("rolecode", "");
	}

	/**
	 * Several ids share a case, so a row, its icon button and any duplicate button act the same.
	 * Every branch that opens another screen sets gotoNext first, forwards uid and returnResult,
	 * and uses the forward slide animation.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBackPressed();
			break;
			
		// Chat is offered only when the loaded record has a wechat name that is not null, empty or
		// the literal string "null"; before the first load finishes, guestDataReturn is null and
		// the tap does nothing.
		case R.id.fanslayout:
		case R.id.wenxin:
		case R.id.sendmessagebutton:
			if (guestDataReturn != null
					&& guestDataReturn.getWxname() != null
					&& !guestDataReturn.getWxname().equals("")
					&& !guestDataReturn.getWxname().equals("null")) {
				MobclickAgent.onEvent(this, "CSTServiceGuestDataActivity_wenxinclick");
				
				gotoNext = true;
				// The chat screen gets the guest id parsed as an integer from uid, the name and
				// the last interaction time; utype is stored as the Integer 2.
				ChatMessageItem chatMessageItem = new ChatMessageItem();
				chatMessageItem.setSuid(Integer.valueOf(uid));
				chatMessageItem.setName(guestDataReturn.getName());
				chatMessageItem.setLastInterflow(guestDataReturn.getLastInterflow());
				Intent intent = new Intent(getApplicationContext(),
						ReportChatPersonalActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("chatMessageItem", chatMessageItem);
				bundle.putSerializable("returnResult", returnResult);
				bundle.putSerializable("utype", 2);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
			}
			break;

		// Calling needs a phone that is not null, empty or "null". The confirm dialog shows the
		// number, and gotoNext is set only on confirm, so cancelling causes no reload.
		case R.id.guestlayout:
		case R.id.call:
		case R.id.layout_guestbottom:
			if (guestDataReturn != null
					&& guestDataReturn.getPhone() != null
					&& !guestDataReturn.getPhone().equals("")
					&& !guestDataReturn.getPhone().equals("null")) {
				MobclickAgent.onEvent(this, "CSTServiceGuestDataActivity_callclick");

				DialogTips dialog = new DialogTips(this, "亲，是否拨打："
						+ guestDataReturn.getPhone(), "确定", "取消", "提示", true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int userId) {
								gotoNext = true;
								dialogInterface.dismiss();
								// ACTION_CALL dials directly instead of opening the dialer, which
								// Android allows only with the CALL_PHONE permission; for example,
								// phone 12345 gives the URI tel:12345.
								String str_uri = "tel:"
										+ guestDataReturn.getPhone();
								Intent callintent = new Intent(
										Intent.ACTION_CALL, Uri.parse(str_uri));
								startActivity(callintent);

							}
						});
				dialog.show();

			}
			break;

		// Opens the notes screen even before data has loaded, adding remarks only when a record
		// exists; finish() then closes this screen, so going back from the notes screen does not
		// return here.
		case R.id.beizhu_ll:
			gotoNext = true;
			Intent intent = new Intent(getApplicationContext(),
					ServiceGuestBeiZhuActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("reporttype", "shouhou");
			bundle.putString("uid", uid);
			bundle.putString("id", "");
			bundle.putInt("pricetype", -1);
			if (guestDataReturn != null) {
				bundle.putString("remarks", guestDataReturn.getLog());
			}
			
			bundle.putSerializable("returnResult", returnResult);

			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			finish();

			break;

		// The car data screen gets the whole loaded record and opens on top of this activity, so
		// coming back triggers the onResume reload.
		case R.id.onelevel_ll:
			if (guestDataReturn != null) {
				gotoNext = true;
				Intent levelintent = new Intent(getApplicationContext(),
						CSTServiceGuestCarDataActivity.class);
				Bundle levelbundle = new Bundle();
				levelbundle.putString("uid", uid);
				levelbundle.putSerializable("guestDataReturn",
						guestDataReturn);
				levelbundle.putSerializable("returnResult", returnResult);
				levelintent.putExtras(levelbundle);
				startActivity(levelintent);
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
			}

			break;

		// Header taps open the add-data screen with the full record and then finish this one, as
		// in the notes case.
		case R.id.layout_guesttop:
		case R.id.peopleicon:
		case R.id.layout_guestname:
		case R.id.guestname:
		case R.id.weixinname:
		case R.id.guestphone:
			if (guestDataReturn != null) {
				gotoNext = true;
				Intent addguestDatIntent = new Intent(getApplicationContext(),
						AddServiceGuestDataActivity.class);
				Bundle addguestDatbundle = new Bundle();
				addguestDatbundle.putString("uid", uid);
				addguestDatbundle.putSerializable("returnResult",
						returnResult);
				addguestDatbundle.putSerializable("guestDataReturn",
						guestDataReturn);
				addguestDatIntent.putExtras(addguestDatbundle);
				startActivity(addguestDatIntent);
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
				finish();

			}

			break;

		// The edit screen gets the full record and this activity stays underneath, so edited
		// values appear through the onResume reload.
		case R.id.editphone:
			if (guestDataReturn != null) {
				gotoNext = true;
				Intent addguestDatIntent = new Intent(getApplicationContext(),
						CSTServiceGuestDataEditActivity.class);
				Bundle addguestDatbundle = new Bundle();
				addguestDatbundle.putString("uid", uid);
				addguestDatbundle.putSerializable("returnResult",
						returnResult);
				addguestDatbundle.putSerializable("guestDataReturn",
						guestDataReturn);
				addguestDatIntent.putExtras(addguestDatbundle);
				startActivity(addguestDatIntent);
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
			}
			break;

		// The four reminder rows share one pattern: reporttype "shouhou", uid, the record under
		// guestData, and returnResult. They do not check guestDataReturn, so a tap before loading
		// finishes passes a null guestData extra.
		case R.id.baoyangtixing_ll:
			gotoNext = true;
			Intent baoyangtixingintent = new Intent(getApplicationContext(),
					BaoYangTiXingActivity.class);
			Bundle baoyangtixingbundle = new Bundle();
			baoyangtixingbundle.putString("reporttype", "shouhou");
			baoyangtixingbundle.putString("uid", uid);
			baoyangtixingbundle.putSerializable("guestData", guestDataReturn);
			baoyangtixingbundle.putSerializable("returnResult", returnResult);

			baoyangtixingintent.putExtras(baoyangtixingbundle);
			startActivity(baoyangtixingintent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;

		case R.id.xubaotixing_ll:
			gotoNext = true;
			Intent xubaointent = new Intent(getApplicationContext(),
					XuBaoTiXingActivity.class);
			Bundle xubaobundle = new Bundle();
			xubaobundle.putString("reporttype", "shouhou");
			xubaobundle.putString("uid", uid);
			xubaobundle.putSerializable("guestData", guestDataReturn);
			xubaobundle.putSerializable("returnResult", returnResult);

			xubaointent.putExtras(xubaobundle);
			startActivity(xubaointent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;

		case R.id.cheliangnianjiantixing_ll:
			gotoNext = true;
			Intent cheliangnianjianintent = new Intent(getApplicationContext(),
					CheLiangNianJianTiXingActivity.class);
			Bundle cheliangnianjianbundle = new Bundle();
			cheliangnianjianbundle.putString("reporttype", "shouhou");
			cheliangnianjianbundle.putString("uid", uid);
			cheliangnianjianbundle.putSerializable("guestData", guestDataReturn);
			cheliangnianjianbundle.putSerializable("returnResult", returnResult);

			cheliangnianjianintent.putExtras(cheliangnianjianbundle);
			startActivity(cheliangnianjianintent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;

		case R.id.jiazhaonianjian_ll:
			gotoNext = true;
			Intent jiazhaonianjianintent = new Intent(getApplicationContext(),
					JiaZhaoNianJianTiXingActivity.class);
			Bundle jiazhaoniajianbundle = new Bundle();
			jiazhaoniajianbundle.putString("reporttype", "shouhou");
			jiazhaoniajianbundle.putString("uid", uid);
			jiazhaoniajianbundle.putSerializable("guestData", guestDataReturn);
			jiazhaoniajianbundle.putSerializable("returnResult", returnResult);
			jiazhaonianjianintent.putExtras(jiazhaoniajianbundle);
			startActivity(jiazhaonianjianintent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;

		// The yangxiuyuyue and xubaoxunjia rows pass uid and position instead of the loaded
		// record, so they work before loading finishes.
		case R.id.yangxiuyuyue_ll:
			gotoNext = true;
			Intent serviceintent = new Intent(getApplicationContext(),
					ServiceWorkBenchRepairAppointActivity.class);
			Bundle servicebundle = new Bundle();
			servicebundle.putString("reporttype", "shouhou");
			servicebundle.putString("uid", uid);
			servicebundle.putInt("position", position);
			servicebundle.putSerializable("returnResult", returnResult);

			serviceintent.putExtras(servicebundle);
			startActivity(serviceintent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;

		case R.id.xubaoxunjialayout:
			gotoNext = true;
			Intent priceintent = new Intent(getApplicationContext(),
					ServiceWorkBenchPriceInsuranceActivity.class);
			Bundle pricebundle = new Bundle();
			pricebundle.putString("reporttype", "shouhou");
			pricebundle.putString("uid", uid);
			pricebundle.putInt("position", position);
			pricebundle.putSerializable("returnResult", returnResult);
			priceintent.putExtras(pricebundle);
			startActivity(priceintent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;

		// The prize screen needs the guest name, so it opens only once a record has loaded.
		case R.id.zhongjiang_ll:

			if (guestDataReturn != null) {
				gotoNext = true;
				Intent zhongjiangintent = new Intent(getApplicationContext(),
						CSTGuestPrizeActivity.class);
				Bundle zhongjiangbundle = new Bundle();
				zhongjiangbundle.putString("reporttype", "shouhou");
				zhongjiangbundle.putString("uid", uid);
				zhongjiangbundle.putString("name", guestDataReturn.getName());
				zhongjiangbundle.putSerializable("returnResult", returnResult);
				zhongjiangintent.putExtras(zhongjiangbundle);
				startActivity(zhongjiangintent);
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the guest record by POSTing aid and uid, plus menuid when the role is "10", through
	 * Netlibrary.PostData2Url, then parses the reply with JsonHelper. Success sends message 4 and
	 * leaves the result in guestDataReturn rather than in the message. Any exception, from the
	 * network call or the parse, sends message 30 with the exception text in obj.
	 */
	class RequestThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=ainfo";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult
						.getAid()));
				parames.add(new BasicNameValuePair("uid", uid));

				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());

				// The role is read again from preferences on this worker thread rather than taken
				// from the field.
				String roleCode = sharedPreferences.getString("rolecode", "");
				if (roleCode.equals("10")) {
					parames.add(new BasicNameValuePair("menuid", roleCode));
				}

				String temp = Netlibrary.PostData2Url(api, parames);
				guestDataReturn = JsonHelper.toGuestDataReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if (handler != null)
					handler.sendMessage(msg);
			}
		}

	}
	class UpdateThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=aupdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult
						.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());

				String roleCode = sharedPreferences.getString("rolecode", "");
				if (roleCode.equals("4")
						|| roleCode.equals("15")
						|| roleCode.equals("9")
						|| roleCode.equals("10")) {
					parames.add(new BasicNameValuePair("menuid", roleCode));
				}
				parames.add(new BasicNameValuePair("uid", uid));
				parames.add(new BasicNameValuePair("phone", editphone));
				parames.add(new BasicNameValuePair("uname", editname));

				String temp = Netlibrary.PostData2Url(api, parames);

				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 5;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 3;
			} finally {
				if (handler != null)
					handler.sendMessage(msg);
			}
		}

	}
	/**
	 * Applies results to views on its Looper's thread: 4 renders the guest record, 30 reports a
	 * failed load, and 3 and 5 report the outcome of a profile update.
	 */
	class UIHandler extends Handler {

		public UIHandler() {

		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				Toast toast = Toast.makeText(getApplicationContext(),
						"资料修改失败，请重试", Toast.LENGTH_SHORT);
				// 可以控制toast显示的位置
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				
				break;

			// Clears busy and hides the spinner first, so another load can start whatever the
			// outcome. The page is shown only when sys.ret is 100; a missing sys or any other
			// value shows the requesterror toast and leaves the layout as it was.
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				if (guestDataReturn.getSys() != null
						&& 100 == guestDataReturn.getSys().getRet()) {
					layoutView.setVisibility(View.VISIBLE);
					// The call row gets the active background when a usable phone exists;
					// otherwise both the row and callButton are disabled.
					if(guestDataReturn.getPhone() != null
							&& !guestDataReturn.getPhone().equals("")  
							&& !guestDataReturn.getPhone().equals("null")){
						callView.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed));
					}else{
						callButton.setEnabled(false);
						callView.setEnabled(false);
						callView.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night));
					}
					
					// getDistanceHours gives the hours from the last interaction to now. Under 48
					// makes wenxinButton clickable; otherwise the label text changes. For example,
					// 30 hours keeps the label, while 60 hours sets it; both branches set the same
					// background. Exceptions are only logged, so a bad time value never stops the
					// rest of the page.
					try {
						long hours = CSTDateUtil.getDistanceHours(guestDataReturn.getLastInterflow(), CSTDateUtil.getSeconds());
						
						if (hours < 48) {
							wenxinButton.setClickable(true);
							weixinView.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_ar));
					
						}else{
							wechatTextView.setText("微信消息");
							weixinView.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_ar));
				
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// The header reads name(wxname), with "--" for any missing part; a part is
					// missing when it is null, empty or "null", and wxname also when it equals
					// "--". For example, name Li with wxname "--" shows Li(--), and no name with
					// wxname ab shows --(ab).
					if (guestDataReturn.getName() != null
							&& !guestDataReturn.getName().equals("null") && !guestDataReturn.getName().equals("")) {
						
						if (guestDataReturn.getWxname() != null
								&& !guestDataReturn.getWxname().equals("null")&& !guestDataReturn.getWxname().equals("")
								&& !guestDataReturn.getWxname().equals("--")) {
							guestnameTextView.setText(guestDataReturn.getName() + "(" + guestDataReturn.getWxname() + ")");
						}else{
							guestnameTextView.setText(guestDataReturn.getName() + "(--)");
						}
					}else{
						if (guestDataReturn.getWxname() != null
								&& !guestDataReturn.getWxname().equals("null") && !guestDataReturn.getWxname().equals("")
								&& !guestDataReturn.getWxname().equals("--")) {
							guestnameTextView.setText("--(" + guestDataReturn.getWxname() + ")");
						}else{
							guestnameTextView.setText("--(--)");
						}
 					}
					
					// This guard skips only null and "null"; an empty regdate still writes the
					// line, with regtype after three spaces.
					if (guestDataReturn.getRegdate() != null
							&& !guestDataReturn.getRegdate().equals("null")) {
						guestcityTextView.setText(guestDataReturn.getRegdate() + "   " + guestDataReturn.getRegtype());
					}
					if (guestDataReturn.getPhone() != null
							&& !guestDataReturn.getPhone().equals("null")) {
						guestphoneTextView.setText(guestDataReturn.getPhone());
					}else{
						guestphoneTextView.setText("--");
					}
					// Runs after the 48-hour branch, so for any role other than "10" chat is
					// disabled whatever the last contact time.
					if(!roleCode.equals("10")){
						wenxinButton.setEnabled(false);
						weixinView.setEnabled(false);
						weixinView.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night));
					}

					vinhao.setText(guestDataReturn.getChepai());
					uidtv.setText(guestDataReturn.getUid());
					chepai.setText(guestDataReturn.getChepai());
					chexing.setText(guestDataReturn.getModelname());
					status.setText(guestDataReturn.getRegtype());
					registertime.setText(guestDataReturn.getRegdate());
					// Each reminder value is a day count shown with 天, and the text color changes
					// when it is negative; for example, "-3" shows -3天 in the other color, while
					// "5" shows 5天 in the default color.
					if (guestDataReturn.getBaoyang() != null
							&& !guestDataReturn.getBaoyang().equals("null") && !guestDataReturn.getBaoyang().equals("")) {
						baoyangtixing
								.setText(guestDataReturn.getBaoyang() + "天");
						if (Integer.valueOf(guestDataReturn.getBaoyang()) < 0) {
							baoyangtixing.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.mainView));
						}
					}

					if (guestDataReturn.getXubao() != null
							&& !guestDataReturn.getXubao().equals("null") && !guestDataReturn.getXubao().equals("")) {
						xubaotixing.setText(guestDataReturn.getXubao() + "天");
						if (Integer.valueOf(guestDataReturn.getXubao()) < 0) {
							xubaotixing
									.setTextColor(getResources().getColor(
											com.baidu.navisdk.R.id.mainView));
						}
					}
					
					if (guestDataReturn.getNianjian() != null
							&& !guestDataReturn.getNianjian().equals("null")&& !guestDataReturn.getNianjian().equals("")) {
						nianjiantixing
								.setText(guestDataReturn.getNianjian() + "天");
						if (Integer.valueOf(guestDataReturn.getNianjian()) < 0) {
							nianjiantixing.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.mainView));
						}
					}

					if (guestDataReturn.getJiazhao() != null
							&& !guestDataReturn.getJiazhao().equals("null")&& !guestDataReturn.getJiazhao().equals("")) {
						jiazhaonianjian.setText(guestDataReturn.getJiazhao()
								+ "天");
						if (Integer.valueOf(guestDataReturn.getJiazhao()) < 0) {
							jiazhaonianjian.setTextColor(getResources()
									.getColor(com.baidu.navisdk.R.id.mainView));
						}

					}

					// Counts are shown with 次. An empty or "0" count also disables the row and
					// hides its icon, so "0" shows 0次 on a row that can no longer be tapped.
					if (guestDataReturn.getYxcount() != null
							&& !guestDataReturn.getYxcount().equals("null")) {
						yangxiuyuyue
								.setText(guestDataReturn.getYxcount() + "次");
						if(guestDataReturn.getYxcount().equals("")||guestDataReturn.getYxcount().equals("0")){
							yangxiuyuyueView.setEnabled(false);
							yangxiuyuyueIV.setVisibility(View.GONE);
						}
					}

					if (guestDataReturn.getXbcount() != null
							&& !guestDataReturn.getXbcount().equals("null")) {
						xubaoxunjia.setText(guestDataReturn.getXbcount() + "次");
						if(guestDataReturn.getXbcount().equals("")||guestDataReturn.getXbcount().equals("0")){
							xubaoxunjiaView.setEnabled(false);
							xubaoxunjiaIV.setVisibility(View.GONE);
						}
					}

					// The prize count is shown as the raw value, or as 无 with the row disabled and
					// its icon hidden when the count is empty or "0".
					if (guestDataReturn.getPzcount() != null
							&& !guestDataReturn.getPzcount().equals("null")) {
						if (guestDataReturn.getPzcount().equals("")||guestDataReturn.getPzcount().equals("0")) {
							zhongjiangView.setEnabled(false);
							zhongjiangIV.setVisibility(View.GONE);
							zhongjiang.setText("无");
						}else{
							zhongjiang.setText(guestDataReturn.getPzcount());
							 
						}
					}

					// Buy time and note count use the same null/"null" guard as above; an empty
					// note count still writes, showing 条 alone.
					if (guestDataReturn.getBuytime() != null
							&& !guestDataReturn.getBuytime().equals("null")) {
						buycartime.setText(guestDataReturn.getBuytime());
					}

					if (guestDataReturn.getLogcount() != null
							&& !guestDataReturn.getLogcount().equals("null")) {
						guestbeizhuTextView.setText(guestDataReturn
								.getLogcount() + "条");
					}
					// Up to three recent notes fill the fixed slots in order, and each slot and
					// its gap view appear only when that index exists; the item list must not be
					// null here. <br/> in the content is replaced with a full-width semicolon
					// inside the model itself, so a<br/>b becomes a；b, and the record later
					// forwarded to other screens carries the replaced text.
					if (guestDataReturn.getItems().size() > 0) {
						oneView.setVisibility(View.VISIBLE);
						gaponeView.setVisibility(View.VISIBLE);
						nameOne.setText(guestDataReturn.getItems().get(0)
								.getName());
						timeOne.setText(guestDataReturn.getItems().get(0)
								.getTime());
						if (guestDataReturn.getItems().get(0).getContent()
								.contains("<br/>")) {
							guestDataReturn
									.getItems()
									.get(0)
									.setContent(
											guestDataReturn.getItems().get(0)
													.getContent()
													.replace("<br/>", "；"));
						}

						contentOne.setText(guestDataReturn.getItems().get(0)
								.getContent());
						if (guestDataReturn.getItems().size() > 1) {
							twoView.setVisibility(View.VISIBLE);
							gaptwoView.setVisibility(View.VISIBLE);
							nameTwo.setText(guestDataReturn.getItems().get(1)
									.getName());
							timeTwo.setText(guestDataReturn.getItems().get(1)
									.getTime());
							if (guestDataReturn.getItems().get(1).getContent()
									.contains("<br/>")) {
								guestDataReturn
										.getItems()
										.get(1)
										.setContent(
												guestDataReturn.getItems()
														.get(1).getContent()
														.replace("<br/>", "；"));
							}

							contentTwo.setText(guestDataReturn.getItems()
									.get(1).getContent());
						}
						if (guestDataReturn.getItems().size() > 2) {
							threeView.setVisibility(View.VISIBLE);
							gapthreeView.setVisibility(View.VISIBLE);
							nameThree.setText(guestDataReturn.getItems().get(2)
									.getName());
							timeThree.setText(guestDataReturn.getItems().get(2)
									.getTime());
							if (guestDataReturn.getItems().get(2).getContent()
									.contains("<br/>")) {
								guestDataReturn
										.getItems()
										.get(2)
										.setContent(
												guestDataReturn.getItems()
														.get(2).getContent()
														.replace("<br/>", "；"));
							}

							contentThree.setText(guestDataReturn.getItems()
									.get(2).getContent());
						}
					}
					
					// Mileage is written only when it is present; otherwise the view keeps its
					// layout text.
					if (guestDataReturn.getTotalrun() != null
							&& !guestDataReturn.getTotalrun().equals("null")) {
						licheng.setText(guestDataReturn.getTotalrun());
					}
					
					// For the avatar, a bitmap saved earlier under this user id and guest uid is
					// used first; only when none exists is the face URL passed to
					// CSTAsyncImageLoader.
					Bitmap bmpDefaultPics = CSTFileManager.getInstance()
							.loadBitmapFromLocal(
									String.valueOf(CSTNet
											.getUserID(getApplicationContext())),
									String.valueOf(uid));
					if (bmpDefaultPics != null) {
						personIcon.setImageBitmap(CSTPictureUtil
								.getRoundedCornerBitmap(bmpDefaultPics));
					} else if (guestDataReturn.getFaceurl() != null) {
						CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(
								getApplicationContext());
						// The code handles both a drawable returned at once and one delivered
						// later through the callback. Both paths round the corners, cast to
						// BitmapDrawable to save the bitmap under the user and guest ids for next
						// time, and show the default icon on null.
						Drawable cachedImage = asyncImageLoader.loadDrawable(
								guestDataReturn.getFaceurl(),
								new CSTAsyncImageLoader.ImageCallback() {

									@Override
									public void imageLoaded(
											Drawable imageDrawable,
											String imageUrl) {
										if (imageDrawable != null) {

											personIcon
													.setImageBitmap(CSTPictureUtil
															.getRoundedCornerBitmap(CSTPictureUtil
																	.drawableToBitmap(imageDrawable)));
											BitmapDrawable bd = (BitmapDrawable) imageDrawable;
											Bitmap bm = bd.getBitmap();
											CSTFileManager
													.getInstance()
													.saveHeadBitmap(
															bm,
															String.valueOf(CSTNet
																	.getUserID(getApplicationContext())),
															String.valueOf(uid));
										} else {
											personIcon
													.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);
										}
									}
								});
						if (cachedImage != null) {
							personIcon.setImageBitmap(CSTPictureUtil
									.getRoundedCornerBitmap(CSTPictureUtil
											.drawableToBitmap(cachedImage)));
							BitmapDrawable bd = (BitmapDrawable) cachedImage;
							Bitmap bm = bd.getBitmap();
							CSTFileManager.getInstance().saveHeadBitmap(
									bm,
									String.valueOf(CSTNet
											.getUserID(getApplicationContext())),
									String.valueOf(uid));
						} else {
							personIcon
									.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);
						}
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;

			// The update succeeded when sys.ret is 100: the new name and phone go into both the
			// views and the cached record, and the call button and row are enabled again.
			case 5:
				progressBar.setVisibility(View.GONE);
				if (sendFeedBackReturn.getSys() != null
						&& 100 == sendFeedBackReturn.getSys().getRet()) {
					Toast toastsuue = Toast.makeText(getApplicationContext(),
							"资料修改成功", Toast.LENGTH_SHORT);
					// 可以控制toast显示的位置
					toastsuue.setGravity(Gravity.CENTER, 0, 0);
					toastsuue.show();
					guestnameTextView.setText(editname);
					guestDataReturn.setName(editname);
					guestphoneTextView.setText(editphone);
					guestDataReturn.setPhone(editphone);
					callButton.setEnabled(true);
					callView.setEnabled(true);
					callView.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed));
					
				} else {
					Toast toasterror = Toast.makeText(getApplicationContext(),
							"资料修改失败，请重试", Toast.LENGTH_SHORT);
					// 可以控制toast显示的位置
					toasterror.setGravity(Gravity.CENTER, 0, 0);
					toasterror.show();
				}
				break;

			case 30:
				// allow a later retry and stop the spinner after a failed request
				busy = false;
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
