/*
 * Shows one guest's record. It reads a uid and a MainReturn from the launching intent, fetches the
 * record on a background thread, and fills the screen once UIHandler receives the result.
 * RequestThread writes the parsed GuestDataReturn into a shared field and then messages the
 * handler, which is the only place the views are populated; the busy flag and progress bar bracket
 * each fetch. Taps on rows open report, chat, call, remark and edit screens. Each of these sets
 * gotoNext, so onResume fetches again when the user comes back. UpdateThread posts the name and
 * phone held in editname and editphone, and its result comes back through the same handler.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.torvifen.dealerreport.GuestDataDealerReportDriveAppointActivity;
import com.torvifen.dealerreport.GuestDataDealerReportPriceEnquiryActivity;
import com.torvifen.dealerreport.GuestDataDealerReportSatisficeActivity;
import com.torvifen.imageutils.CSTAsyncImageLoader;
import com.torvifen.imageutils.CSTPictureUtil;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.ChatMessageItem;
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
 * A single onClick serves as the listener for every clickable view and dispatches on the view id,
 * so a new row only needs a listener in initView and a case there.
 */
public class CSTReportGuestDataActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Session data from the caller. Its aid is sent with every request, and the object is
	 * forwarded unchanged to every screen opened from here.
	 */
	private MainReturn returnResult;
	/**
	 * Written by RequestThread on a worker thread and read on the main thread after message 4
	 * arrives. It stays null until the first fetch returns, which is why the click cases check it
	 * before using it.
	 */
	private GuestDataReturn guestDataReturn;
	
	private TextView guestnameTextView;
	private TextView guestcityTextView;
	private TextView guestphoneTextView;
	private TextView weixinnameTextView;
	private TextView guestcarstyleTextView;
	private TextView guestyouhuiTextView;
	private TextView guestcarstatusTextView;
	private TextView guestregistertimeTextView;
	private TextView guestbeizhuTextView;
	private TextView guestlevelTextView;
	/**
	 * These three show getBcnum, getDynum and getComnum followed by 次, exactly as the server sends
	 * them.
	 */
	private TextView gcxjTextView;
	private TextView sjyyTextView;
	private TextView fwdpTextView;
	
	private TextView wechatTextView;
	
	private View layoutView;
	private Button sendMessageButton;
	private Button  editButton;
	private ImageButton goback;
	private ImageButton wenxinButton;
	private ImageButton callButton;
	private ImageView personIcon;
	private ImageView youhuiIV;
	private ImageView gcxjIV;
	private ImageView sjyyIV;
	private ImageView fwdpIV;
	private ImageView hasbuycarIV;
	
	/**
	 * A TextView, not an image. Once data loads, the handler writes the customer type followed by
	 * 级 into it.
	 */
	private TextView editPhoneIV;
	
	private View weixinView ;
	
	private View callView ;
	
	private View guestyouhuiView ;
	private View guestcarView ;
	private View guestbeizhuView ;
	private TextView revisittimeTV;
	private View revisittimeView;
	private View guestlevelView ;
	private View gcxjView ;
	private View sjyyView ;
	private View fwdpView ;
	
	/**
	 * Up to three remark rows. Each row and its matching gap view stay as the layout defines them
	 * until the handler finds at least that many items.
	 */
	private View oneView ;
	private View twoView ;
	private View threeView ;
	
	private View gaponeView ;
	private View gaptwoView ;
	private View gapthreeView ;
	
	private TextView nameOne ;
	private TextView nameTwo ;
	private TextView nameThree ;
	
	private TextView timeOne ;
	private TextView timeTwo ;
	private TextView timeThree ;
	
	private TextView contentOne ;
	private TextView contentTwo ;
	private TextView contentThree ;
	
	private ProgressBar progressBar;
	
	/**
	 * Set just before starting another screen. onPause uses it to choose the forward animation,
	 * and onResume uses it to fetch the record again and then clears it.
	 */
	private boolean gotoNext = false;
	
	/**
	 * True while a fetch is in flight. onResume and initData start no new thread while it is set,
	 * and handler messages 4 and 30 clear it.
	 */
	private boolean busy = false;
	/**
	 * Created on the main thread, so its messages run there. Worker threads post to it only if the
	 * field is non-null when they finish.
	 */
	private UIHandler handler;
	private RequestThread requestThread;
	
	private String uid ;
	private SendFeedBackReturn sendFeedBackReturn;
	
	/**
	 * Values sent by UpdateThread. After a successful update they are copied into the views and
	 * into guestDataReturn.
	 */
	private String editphone ;
	private String editname ;
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Fetches again only after returning from a screen opened here. The first showing is
		// covered by initData, since gotoNext starts false.
		if(gotoNext)
		{
			// A network type of 0 is treated as no connection, so the user gets a toast and no
			// request is made.
			if(CSTNet.getNetType(getApplicationContext()) != 0)
			{
				if(!busy)
				{
					busy = true ;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
					// The handler is replaced after the thread starts. The thread reads the field
					// only when it finishes, so it posts to whichever handler is current then.
					handler = new UIHandler();
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}
		}
		// Cleared on every resume, so a later resume without going forward again does not repeat
		// the fetch.
		gotoNext = false;
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// gotoNext true means the pause comes from going forward, so the forward slide is used;
		// any other pause gets the push-right pair.
		if (gotoNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_reportguestdata);
		// initView must run first, because initData shows progressBar, which initView looks up.
		initView();
		initData();
	}

	/**
	 * Looks up every view, wires the click listeners to this activity, and adjusts row and arrow
	 * visibility by the stored role code.
	 */
	private void initView() {
		
		findViewById(R.id.layout_guesttop).setOnClickListener(this);
		findViewById(R.id.peopleicon).setOnClickListener(this);
		findViewById(R.id.layout_guestname).setOnClickListener(this);
		findViewById(R.id.guestphone).setOnClickListener(this);
		findViewById(R.id.weixinname).setOnClickListener(this);
		findViewById(R.id.guestname).setOnClickListener(this);
		
		weixinView = findViewById(R.id.fanslayout);
		weixinView.setOnClickListener(this);
		
		callView = findViewById(R.id.guestlayout);
		callView.setOnClickListener(this);
		
		layoutView = findViewById(R.id.guestdata_ll);
		guestyouhuiView = findViewById(R.id.guestyouhui_ll);
		guestcarView = findViewById(R.id.guestcar_ll);
		guestbeizhuView = findViewById(R.id.beizhu_ll);
		revisittimeView = findViewById(R.id.revisittimelayout);
		revisittimeView.setOnClickListener(this);
		guestlevelView = findViewById(R.id.guestlevellayout);
		gcxjView = findViewById(R.id.gcxjlayout);
		sjyyView = findViewById(R.id.sjyy_ll);
		fwdpView = findViewById(R.id.fwdp_ll);
		
		oneView = findViewById(R.id.guestbeizhu_one);
		twoView = findViewById(R.id.guestbeizhu_two);
		threeView = findViewById(R.id.guestbeizhu_three);
		
		gaponeView = findViewById(R.id.gapviewone);
		gaptwoView = findViewById(R.id.gapviewtwo);
		gapthreeView = findViewById(R.id.gapviewthree);
		
		nameOne = (TextView)findViewById(R.id.nameone);
		nameTwo = (TextView)findViewById(R.id.nametwo);
		nameThree = (TextView)findViewById(R.id.namethree);
		
		timeOne = (TextView)findViewById(R.id.timeone);
		timeTwo = (TextView)findViewById(R.id.timetwo);
		timeThree = (TextView)findViewById(R.id.timethree);
		
		contentOne = (TextView)findViewById(R.id.contentone);
		contentTwo = (TextView)findViewById(R.id.contenttwo);
		contentThree = (TextView)findViewById(R.id.contentthree);
		
		guestyouhuiView.setOnClickListener(this);
		guestcarView.setOnClickListener(this);
		guestbeizhuView.setOnClickListener(this);
		guestlevelView.setOnClickListener(this);
		// The car and level rows are given listeners but start disabled, so they ignore taps while
		// disabled.
		guestcarView.setEnabled(false);
		guestlevelView.setEnabled(false);
		gcxjView.setOnClickListener(this);
		sjyyView.setOnClickListener(this);
		fwdpView.setOnClickListener(this);
		guestnameTextView = (TextView)findViewById(R.id.guestname);
		weixinnameTextView = (TextView)findViewById(R.id.weixinname);
		guestcityTextView = (TextView)findViewById(R.id.guestcity);
		guestphoneTextView = (TextView)findViewById(R.id.guestphone);
		guestcarstyleTextView = (TextView)findViewById(R.id.guestcarstyle);
		guestyouhuiTextView = (TextView)findViewById(R.id.guestyouhui);
		guestcarstatusTextView = (TextView)findViewById(R.id.guestcarstatus);
		guestregistertimeTextView = (TextView)findViewById(R.id.guestregistertime);
		guestbeizhuTextView = (TextView)findViewById(R.id.guestbeizhu);
		revisittimeTV = (TextView)findViewById(R.id.revisittime);
		guestlevelTextView = (TextView)findViewById(R.id.guestlevel);
		gcxjTextView = (TextView)findViewById(R.id.gcxjtime);
		sjyyTextView = (TextView)findViewById(R.id.sjyytime);
		fwdpTextView = (TextView)findViewById(R.id.fwdptime);
		wechatTextView = (TextView)findViewById(R.id.company_item_fans);
		
		sendMessageButton = (Button)findViewById(R.id.sendmessagebutton);
		sendMessageButton.setOnClickListener(this);
		editButton = (Button)findViewById(R.id.addbutton);
		editButton.setOnClickListener(this);
		guestphoneTextView.setOnClickListener(this);
		
		goback = (ImageButton)findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		goback.setOnClickListener(this);
		wenxinButton = (ImageButton)findViewById(R.id.wenxin);
		callButton = (ImageButton)findViewById(R.id.call);
		wenxinButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
		
		personIcon = (ImageView)findViewById(R.id.peopleicon);
		youhuiIV = (ImageView)findViewById(R.id.youhuidirection);
		gcxjIV = (ImageView)findViewById(R.id.gcxjimage);
		sjyyIV = (ImageView)findViewById(R.id.sjyyimage);
		fwdpIV = (ImageView)findViewById(R.id.fwdpimage);
		hasbuycarIV = (ImageView)findViewById(R.id.hasbuycaricon);
		
		editPhoneIV = (TextView)findViewById(R.id.editphone);
		editPhoneIV.setOnClickListener(this);
		progressBar = (ProgressBar)findViewById(R.id.login_processbar);
		
		// The role code comes from default shared preferences and is empty when absent. Codes "3"
		// and "1" hide the car row and show the four arrow images; any other code keeps the layout
		// defaults.
		String roleCode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("rolecode", "");
		if(roleCode.equals("3")) {
			
			guestcarView.setVisibility(View.GONE);
			
			gcxjIV.setVisibility(View.VISIBLE);
			sjyyIV.setVisibility(View.VISIBLE);
			fwdpIV.setVisibility(View.VISIBLE);
			youhuiIV.setVisibility(View.VISIBLE);
			
		}else if(roleCode.equals("1")) {
			
			guestcarView.setVisibility(View.GONE);
			
			gcxjIV.setVisibility(View.VISIBLE);
			sjyyIV.setVisibility(View.VISIBLE);
			fwdpIV.setVisibility(View.VISIBLE);
			youhuiIV.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The intent extras must be non-null and carry uid and returnResult. uid is later parsed with
	 * Integer.valueOf for chat, so a non-numeric value fails there.
	 */
	private void initData() {
			uid = getIntent().getExtras().getString("uid");
			returnResult = (MainReturn)getIntent().getExtras().getSerializable("returnResult");
			// The handler exists before the thread starts, so the thread's final post always finds
			// it.
			handler = new UIHandler();
			if(CSTNet.getNetType(getApplicationContext()) != 0) {
				if(!busy) {
					busy = true ;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			} else
				Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}

	@Override
	public void onClick(View v) {
		// Every branch that opens another screen sets gotoNext first, so the record is fetched
		// again on return. All of these screens receive returnResult and uid.
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBackPressed();
			break;
		case R.id.gcxjlayout:
			gotoNext = true;
			
			// The price enquiry report gets reporttype xiaoshou, a null report item and count 0,
			// the same set the drive appointment row sends.
			Intent intentgclp = new Intent(getApplicationContext(), GuestDataDealerReportPriceEnquiryActivity.class);
			Bundle bundlegclp = new Bundle();
			bundlegclp.putString("reporttype", "xiaoshou");
			bundlegclp.putSerializable("returnResult",returnResult);
			bundlegclp.putSerializable("saleReportUserReportItem",null);
			bundlegclp.putString("count", "0");
			bundlegclp.putString("uid", uid);
			intentgclp.putExtras(bundlegclp);
			intentgclp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentgclp);
			// The forward animation is requested here and again in onPause, where gotoNext is now
			// true, so both calls agree.
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			
			break;
		case R.id.sjyy_ll:
			gotoNext = true;
			
			Intent intentsjyy = new Intent(getApplicationContext(), GuestDataDealerReportDriveAppointActivity.class);
			Bundle bundlesjyy = new Bundle();
			bundlesjyy.putString("reporttype", "xiaoshou");
			bundlesjyy.putSerializable("returnResult",returnResult);
			bundlesjyy.putSerializable("saleReportUserReportItem",null);
			bundlesjyy.putString("count", "0");
			bundlesjyy.putString("uid", uid);
			intentsjyy.putExtras(bundlesjyy);
			intentsjyy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentsjyy);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			
			break;
		case R.id.fwdp_ll:
			gotoNext = true;
			
			// Unlike the other report rows, this one sends only returnResult and uid, with no
			// reporttype or count.
			Intent intentfwdp = new Intent(getApplicationContext(), GuestDataDealerReportSatisficeActivity.class);
			Bundle bundlefwdp = new Bundle();
			bundlefwdp.putSerializable("returnResult",returnResult);
			bundlefwdp.putString("uid", uid);
			intentfwdp.putExtras(bundlefwdp);
			intentfwdp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentfwdp);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			
			break;
		case R.id.guestyouhui_ll:
			gotoNext = true;
			
			// Adds indexreport xiaoshoureport and rtype add to the usual report fields.
			Intent intentdelay = new Intent(getApplicationContext(), GuestDataReportTheWinnersActivity.class);
			Bundle bundledelay = new Bundle();
			bundledelay.putString("reporttype", "xiaoshou");
			bundledelay.putString("indexreport", "xiaoshoureport");
			bundledelay.putSerializable("saleReportUserReportItem",null);
			bundledelay.putSerializable("returnResult",returnResult);
			bundledelay.putString("uid", uid);
			bundledelay.putString("rtype", "add");
			intentdelay.putExtras(bundledelay);
			intentdelay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentdelay);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		case R.id.fanslayout:
		case R.id.wenxin:
		case R.id.sendmessagebutton:
			// Chat opens only once data has loaded and the wx name is non-null, non-empty and not
			// the literal text null. The code treats that literal as a missing value.
			if(guestDataReturn != null)
				if(guestDataReturn.getWxname() != null && !guestDataReturn.getWxname().equals("") && !guestDataReturn.getWxname().equals("null")) {
					
					MobclickAgent.onEvent(this, "CSTGuestDataActivity_wenxinclick");
					
					gotoNext = true;
					ChatMessageItem chatMessageItem = new ChatMessageItem();
					// Integer.valueOf throws NumberFormatException here if uid is not numeric. The
					// lastInterflow value is passed through as received.
					chatMessageItem.setSuid(Integer.valueOf(uid));
					chatMessageItem.setName(guestDataReturn
							.getName());
					chatMessageItem.setLastInterflow(guestDataReturn
							.getLastInterflow());
					Intent intent = new Intent(getApplicationContext(), ReportChatPersonalActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("chatMessageItem", chatMessageItem);
					bundle.putSerializable("returnResult", returnResult);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
				}
			break;
		case R.id.guestlayout:
		case R.id.call:
			// The dialog only asks for confirmation. The ACTION_CALL intent fires in its success
			// listener, and gotoNext is set there too, so cancelling leaves gotoNext false.
			// ACTION_CALL dials directly and needs the CALL_PHONE permission.
			if(guestDataReturn != null)
				if(guestDataReturn.getTel() != null && !guestDataReturn.getTel().equals("") && !guestDataReturn.getTel().equals("null")) {
					
					MobclickAgent.onEvent(this, "CSTGuestDataActivity_callclick");
					
					DialogTips dialog = new DialogTips(this,"亲，是否拨打：" + guestDataReturn.getTel(),"确定" , "取消", "提示", true);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
								gotoNext = true;
								dialogInterface.dismiss();
								String str_uri = "tel:" + guestDataReturn.getTel();
								Intent callintent = new Intent(Intent.ACTION_CALL, Uri.parse(str_uri));
								startActivity(callintent);
						}
					});
					dialog.show();
				}
			break;
		case R.id.beizhu_ll:
			// The remark editor receives the current log text as remarks and an empty id. It opens
			// only after data has loaded.
			if(guestDataReturn != null) {
			gotoNext = true;
			
			Intent intentbeizhu = new Intent(getApplicationContext(), CSTReportGuestBeiZhuActivity.class);
			Bundle bundlebeizhu = new Bundle();
			bundlebeizhu.putString("reporttype", "xiaoshou");
			bundlebeizhu.putString("uid", uid);
			bundlebeizhu.putString("id", "");
			bundlebeizhu.putString("remarks", guestDataReturn.getLog());
			bundlebeizhu.putSerializable("saleWorkBenchPriceEnquiryListItem",null);
			bundlebeizhu.putSerializable("returnResult",returnResult);
			intentbeizhu.putExtras(bundlebeizhu);
			startActivity(intentbeizhu);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			}
			break;
		// Taps on the header, avatar, name, wx name or phone all open the edit screen, passing the
		// whole loaded record.
		case R.id.layout_guesttop:
		case R.id.peopleicon:
		case R.id.layout_guestname:
		case R.id.guestname:
		case R.id.weixinname:
		case R.id.guestphone:
			if(guestDataReturn != null){
				gotoNext = true;
				Intent intentEdit = new Intent(getApplicationContext(), CSTReportGuestDataEditActivity.class);
				Bundle bundleEdit = new Bundle();
				bundleEdit.putString("uid", uid);
				bundleEdit.putSerializable("returnResult",returnResult);
				bundleEdit.putSerializable("guestDataReturn",guestDataReturn);
				intentEdit.putExtras(bundleEdit);
				startActivity(intentEdit);
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Message codes 4 and 30 come from RequestThread, and 5 and 3 come from UpdateThread. Because
	 * the handler lives on the main thread, each case may touch views directly.
	 */
	class UIHandler extends Handler {
		
		/**
		 * The no-argument Handler constructor binds to the Looper of the creating thread, which is
		 * the main thread here.
		 */
		public UIHandler() {
			
		}
		
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The fetch threw. msg.obj holds the exception text, but only a generic link-error
			// toast is shown.
			case 30:
				busy = false ;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			case 4: // 获取当前状态
				busy = false ;
				progressBar.setVisibility(View.GONE);
				// Only ret 100 leads to populating the screen. A missing sys block or any other
				// value keeps the layout hidden and shows a request error.
				if(guestDataReturn.getSys()!=null && 100 == guestDataReturn.getSys()
						.getRet()){
					layoutView.setVisibility(View.VISIBLE);
					editPhoneIV.setVisibility(View.VISIBLE);
					// With a usable phone, the call row gets its pressed background. Without one,
					// both the button and the row are disabled, so taps never reach the call case.
					if(guestDataReturn.getTel() != null && !guestDataReturn.getTel().equals("") && !guestDataReturn.getTel().equals("null")) {
						callView.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed));
					} else {
						callButton.setEnabled(false);
						callView.setEnabled(false);
						callView.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night));
					}
					
					
					try {
						// Hours between lastInterflow, parsed as a long, and the current time from
						// getSeconds. For example, 30 hours keeps the chat button clickable, while
						// 48 or more only relabels the row. A missing or non-numeric value throws
						// and is just logged, leaving the row as laid out.
						long hours = CSTDateUtil.getDistanceHours(Long.valueOf(guestDataReturn.getLastInterflow()), CSTDateUtil.getSeconds());
						if(hours < 48) {
							wenxinButton.setClickable(true);
							weixinView.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_ar));
						} else {
							wechatTextView.setText("微信消息");
							weixinView.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_ar));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if(!guestDataReturn.getBcnum().equals(""))
						if(guestDataReturn.getBcnum().equals("0"));
					gcxjTextView.setText(guestDataReturn.getBcnum()+"次");
					if(!guestDataReturn.getDynum().equals(""))
						if(guestDataReturn.getDynum().equals("0"));
					sjyyTextView.setText(guestDataReturn.getDynum()+"次");
					if(!guestDataReturn.getComnum().equals(""))
						if(guestDataReturn.getComnum().equals("0"));
					fwdpTextView.setText(guestDataReturn.getComnum()+"次");
					// The header reads name(wxname). -- stands in for either part when it is null,
					// empty or the text null, and a wx name of -- also counts as missing. Name A
					// with wx name B shows A(B); with neither set it shows --(--).
					if(guestDataReturn.getName() != null && !guestDataReturn.getName().equals("null") && !guestDataReturn.getName().equals("")) {
						if(guestDataReturn.getWxname() != null && !guestDataReturn.getWxname().equals("null") && !guestDataReturn.getWxname().equals("") && !guestDataReturn.getWxname().equals("--"))
							guestnameTextView.setText(guestDataReturn.getName()+"("+guestDataReturn.getWxname() + ")");
						else 
							guestnameTextView.setText(guestDataReturn.getName()+"(--)");
					} else {
						if(guestDataReturn.getWxname() != null && !guestDataReturn.getWxname().equals("null") && !guestDataReturn.getWxname().equals("") && !guestDataReturn.getWxname().equals("--"))
							guestnameTextView.setText("--(" + guestDataReturn.getWxname() + ")");
						else
							guestnameTextView.setText("--(--)");
					}
					// Addtime and source share one line, separated by three spaces. If addtime is
					// missing, the line keeps its layout text.
					if(guestDataReturn.getAddtime()!=null && !guestDataReturn.getAddtime().equals("null"))
						guestcityTextView.setText(guestDataReturn.getAddtime() + "   " + guestDataReturn.getSource());
					if(guestDataReturn.getTel()!=null && !guestDataReturn.getTel().equals("null")) 
						guestphoneTextView.setText(guestDataReturn.getTel());
					else
						guestphoneTextView.setText("--");
					guestcarstyleTextView.setText(guestDataReturn.getModelname());
					// A coupon count that is empty or 0 shows 无, and a null count leaves the text
					// untouched. For example, "3" shows 3.
					if(guestDataReturn.getCouponcount() != null){
						if(!guestDataReturn.getCouponcount().equals("") && !guestDataReturn.getCouponcount().equals("0"))
							guestyouhuiTextView.setText(String.valueOf(guestDataReturn.getCouponcount()));
						else
							guestyouhuiTextView.setText("无");
					}
					// Statuses 1 and 2 also disable the car row and hide its icon. Status 0 only
					// sets the label, and any other value leaves the label unchanged.
					if(guestDataReturn.getStatus()!=null && guestDataReturn.getStatus().equals("0")){
						guestcarstatusTextView.setText("未购车");
					}else if(guestDataReturn.getStatus()!=null && guestDataReturn.getStatus().equals("1")){
						guestcarstatusTextView.setText("已购车");
						
						/**客户已购车 无法输入新车信息**/
						guestcarView.setEnabled(false);
						hasbuycarIV.setVisibility(View.GONE);
					}else if(guestDataReturn.getStatus()!=null && guestDataReturn.getStatus().equals("2")){
						guestcarstatusTextView.setText("战败");
						
						guestcarView.setEnabled(false);
						hasbuycarIV.setVisibility(View.GONE);
					}
					guestregistertimeTextView.setText(guestDataReturn.getAddtime());
					// The remark count shows with a 条 suffix. A null count or the text null leaves
					// the layout text.
					if(guestDataReturn.getLogcount() != null && !guestDataReturn.getLogcount().equals("null"))
						guestbeizhuTextView.setText(guestDataReturn.getLogcount()+"条");
					// The first three items fill the fixed rows in order, and anything beyond
					// three is not shown. Each <br/> is replaced by a full-width semicolon inside
					// the stored item as well, so the record later passed to the edit screen
					// carries the replaced text.
					if(guestDataReturn.getItems().size()>0) {
						oneView.setVisibility(View.VISIBLE);
						gaponeView.setVisibility(View.VISIBLE);
						nameOne.setText(guestDataReturn.getItems().get(0).getName());
						timeOne.setText(guestDataReturn.getItems().get(0).getTime());
						if(guestDataReturn.getItems().get(0).getContent().contains("<br/>"))
							guestDataReturn.getItems().get(0).setContent(guestDataReturn.getItems().get(0).getContent().replace("<br/>", "；"));
						contentOne.setText(guestDataReturn.getItems().get(0).getContent());
						if(guestDataReturn.getItems().size()>1) {
							twoView.setVisibility(View.VISIBLE);
							gaptwoView.setVisibility(View.VISIBLE);
							nameTwo.setText(guestDataReturn.getItems().get(1).getName());
							timeTwo.setText(guestDataReturn.getItems().get(1).getTime());
							if(guestDataReturn.getItems().get(1).getContent().contains("<br/>"))
								guestDataReturn.getItems().get(1).setContent(guestDataReturn.getItems().get(1).getContent().replace("<br/>", "；"));
							contentTwo.setText(guestDataReturn.getItems().get(1).getContent());
						}
						if(guestDataReturn.getItems().size()>2) {
							threeView.setVisibility(View.VISIBLE);
							gapthreeView.setVisibility(View.VISIBLE);
							nameThree.setText(guestDataReturn.getItems().get(2).getName());
							timeThree.setText(guestDataReturn.getItems().get(2).getTime());
							if(guestDataReturn.getItems().get(2).getContent().contains("<br/>"))
								guestDataReturn.getItems().get(2).setContent(guestDataReturn.getItems().get(2).getContent().replace("<br/>", "；"));
							contentThree.setText(guestDataReturn.getItems().get(2).getContent());
						}
					}
					
					// The revisit time is shown only when present and not the text null; otherwise
					// the layout text stays.
					if(guestDataReturn.getRevisitTime() != null && !guestDataReturn.getRevisitTime().equals("null")) {
						revisittimeTV.setText(guestDataReturn.getRevisitTime());
					}
					
					// A missing level shows the add-level prompt and stores 无 in the record. The
					// next check then always passes, and the badge reads 无级.
					if(guestDataReturn.getCustomerType() != null && !guestDataReturn.getCustomerType().equals("null")) {
						guestlevelTextView.setText(guestDataReturn.getCustomerType());
					} else {
						guestlevelTextView.setText("添加客户等级");
						guestDataReturn.setCustomerType("无");
					}
					if(guestDataReturn.getCustomerType() != null) 
						editPhoneIV.setText(guestDataReturn.getCustomerType() + "级");
					
					// A bitmap saved on disk under the current user id and uid is used first. Only
					// when none exists is the face URL loaded.
					Bitmap bmpDefaultPics = CSTFileManager.getInstance().loadBitmapFromLocal(String.valueOf(CSTNet.getUserID(getApplicationContext())),String.valueOf(uid));
					if(null != bmpDefaultPics)
						personIcon.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(bmpDefaultPics));
					else {
						CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(getApplicationContext());
						// loadDrawable may return a cached drawable at once, or deliver it later
						// through imageLoaded. Both paths round the corners, cast to
						// BitmapDrawable, save the bitmap to disk for the next visit, and show the
						// default icon when the drawable is null.
						Drawable cachedImage = asyncImageLoader.loadDrawable(guestDataReturn.getFaceurl(),new CSTAsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,String imageUrl) {
								if (null != imageDrawable) {
									personIcon.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(imageDrawable)));
									BitmapDrawable bd = (BitmapDrawable)imageDrawable;
									Bitmap bm = bd.getBitmap();
									
									CSTFileManager.getInstance().saveHeadBitmap(bm,String.valueOf(CSTNet.getUserID(getApplicationContext())),String.valueOf(uid));
									
								} else {
									personIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);
								}
							}
						});
						if(cachedImage != null){
							personIcon.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(cachedImage)));
							BitmapDrawable bd = (BitmapDrawable)cachedImage;
							Bitmap bm = bd.getBitmap();
						
							CSTFileManager.getInstance().saveHeadBitmap(bm,String.valueOf(CSTNet.getUserID(getApplicationContext())),String.valueOf(uid));
						}else{
							personIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			case 5:
				// Result of UpdateThread. On success, the edited name and phone replace both the
				// views and the stored record, and the call controls are re-enabled with the
				// pressed background.
				progressBar.setVisibility(View.GONE);
				if(sendFeedBackReturn.getSys()!=null && 100 == sendFeedBackReturn.getSys()
						.getRet()){
					Toast toast = Toast.makeText(getApplicationContext(), "资料修改成功", Toast.LENGTH_SHORT);  
					toast.setGravity(Gravity.CENTER, 0, 0);  
					toast.show();
					guestnameTextView.setText(editname);
					guestDataReturn.setName(editname);
					guestphoneTextView.setText(editphone);
					guestDataReturn.setTel(editphone);
					callButton.setEnabled(true);
					callView.setEnabled(true);
					callView.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed));
				}else{
					Toast toast = Toast.makeText(getApplicationContext(), "资料修改失败，请重试", Toast.LENGTH_SHORT);  
					toast.setGravity(Gravity.CENTER, 0, 0);  
					toast.show();
				}
				break;
			case 3:
				// UpdateThread threw. The user sees the same retry toast as for a response other
				// than 100.
				Toast toast = Toast.makeText(getApplicationContext(), "资料修改失败，请重试", Toast.LENGTH_SHORT);  
				toast.setGravity(Gravity.CENTER, 0, 0);  
				toast.show();
				break;
			}
		}
	}
	
	/**
	 * Posts aid and uid to the info endpoint and parses the JSON into guestDataReturn. The field
	 * is written before sendMessage, so the handler sees the new record when message 4 arrives.
	 */
	class RequestThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=sinfo";//客户资料详情查询
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("uid", uid));
				String temp = Netlibrary.PostData2Url(api,parames);
				guestDataReturn = JsonHelper.toGuestDataReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				// Any failure, including a network or parse error, becomes message 30 with the
				// exception text in obj.
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// The finally block sends exactly one message per run, success or failure, as long
				// as a handler exists.
				if (handler != null)
					handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Sends the edited name and phone together with aid, advid and uid. menuid is added only for
	 * role codes "3" and "6", using the code itself as the value.
	 */
	class UpdateThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=supdate";//更新资料接口,包含姓名和电话号码两项资料
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				String roleCode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("rolecode", "");
				if(roleCode.equals("3") || roleCode.equals("6"))
					parames.add(new BasicNameValuePair("menuid", roleCode));
				parames.add(new BasicNameValuePair("uid", uid));
				parames.add(new BasicNameValuePair("tel", editphone));
				parames.add(new BasicNameValuePair("name", editname));
				String temp = Netlibrary.PostData2Url(api,parames);
				// The parsed reply is stored for message 5 to read. Any exception becomes message
				// 3 instead.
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
}
