/*
 * Shows one enquiry item received through intent extras as a read-only detail screen, and lets the
 * user act on it. initView binds the views and initData fills them, choosing which sections appear
 * from the priceType extra. Taps in onClick open other screens, go back to XuBaoMainActivity, dial
 * the customer after a confirmation, or open a popup that marks the enquiry invalid. Sending from
 * that popup runs two background requests, a status update and a follow-up log entry. Both report
 * to UIHandler through message codes 4, 16 and 30, and the busy flags stop either request from
 * running twice at once. gotoNext makes the next onResume reload the remark from the local
 * database.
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

import com.torvifen.home.XuBaoMainActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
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
 * One onClick handles every registered view and tells them apart by view id.
 */
public class XuBaoPriceInsuranceDetailActivity extends Activity implements OnClickListener{

	/**
	 * Comes from the "returnResult" extra. Its aid and advid go into both server requests, and the
	 * object is forwarded to every screen this one opens or returns to.
	 */
	private MainReturn returnResult;
	private ImageView buystatusarrow,callButton;
	private ImageButton goback;
	private Button userpicButton,cancelButton,okButton;
	/**
	 * Read from the "id" extra and only handed back to XuBaoMainActivity in onBack.
	 */
	private String userid;

	private TextView pricetime,carstyle_tv,chepai_tv,buytime_tv,
	third_tv,name_tv,jiaoqiangxiao_tv,chenyuanxian_tv,chesun_tv,
	qiangdao_tv,buji_tv,boli_tv,ziran_tv,xinzen_tv,jinshen_tv,huaheng_tv,
	fadongji_tv,baojia_tv,weibaojia_tv,fix_tv,buy_tv,beizhu_tv;

	private View fix_ll,baojia_ll,buystatus_ll,beizhu_ll,gueststatus_ll;

	/**
	 * Parsed reply of the follow-up log request. The worker thread writes it before posting
	 * message 16, and the handler reads it.
	 */
	private SendFeedBackReturn fixBackReturn;

	/**
	 * fixbusy guards FixRecordThread and busy guards RequestThread. Each is set true when its
	 * thread starts and cleared by its own result code, or together by code 30.
	 */
	private boolean fixbusy = false,busy = false;

	/**
	 * Set before leaving for another screen. onResume reloads the remark only when it is true and
	 * then clears it, so the first resume after onCreate does not query the database.
	 */
	private boolean gotoNext = false;

	private int appointStatus, noType;

	/**
	 * Current remark text. It starts from the item's mark, is refreshed from the local database in
	 * onResume, and is passed to the remark editor.
	 */
	private String remarks;

	private SaleWorkBenchPriceEnquiryListItem saleWorkBenchPriceEnquiryListItem;

	private UIHandler handler;

	/**
	 * Parsed reply of the status update, read when message 4 arrives.
	 */
	private SendFeedBackReturn sendFeedBackReturn;


	private RequestThread requestThread;

	private TextView titletv;

	private Button sendpriceButton;

	private ImageButton close;

	private EditText baojiaEditText;

	/**
	 * Trimmed popup text captured when send is tapped. It becomes the log content, and on success
	 * it is shown as the remark text.
	 */
	private String price;

	/**
	 * Sent as the "type" field of the status update. The cancel button sets it to 2 before the
	 * popup opens, and the handler's case 4 branches on it.
	 */
	private int priceStatus;

	private ProgressBar progressBar;

	/**
	 * Both come from the extras and are handed back in onBack so the list can be restored.
	 * position also goes to the quote and buy-status screens.
	 */
	private int position,topposition;

	private PopupWindow mPopupWindow;

	/**
	 * The "pricetype" extra. initData uses it to pick the visible sections, the popup uses it to
	 * pick the hint, and it is forwarded to the next screens.
	 */
	private int priceType;

	private FixRecordThread fixRecordThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.priceinsurancedetail);
		initView();
		initData();
	}
	/**
	 * Registers this activity as the click listener on seven views, so adding a tappable view also
	 * needs a matching case in onClick.
	 */
	public void initView(){
		buystatusarrow = (ImageView)findViewById(R.id.buystatusarrow);
		goback = (ImageButton) findViewById(R.id.goback);
		callButton = (ImageView)findViewById(R.id.callphoneicon);
		userpicButton = (Button)findViewById(R.id.userpic);
		cancelButton = (Button)findViewById(R.id.cancelbutton);
		okButton = (Button)findViewById(R.id.okbutton);
		pricetime = (TextView)findViewById(R.id.pricetime);
		carstyle_tv = (TextView)findViewById(R.id.carstyle_tv);
		chepai_tv = (TextView)findViewById(R.id.chepai_tv);
		buytime_tv = (TextView)findViewById(R.id.buytime_tv);
		jiaoqiangxiao_tv = (TextView)findViewById(R.id.jiaoqiangxiao_tv);
		third_tv = (TextView)findViewById(R.id.third_tv);
		chenyuanxian_tv = (TextView)findViewById(R.id.chenyuanxian_tv);
		chesun_tv = (TextView)findViewById(R.id.chesun_tv);
		qiangdao_tv = (TextView)findViewById(R.id.qiangdao_tv);
		boli_tv = (TextView)findViewById(R.id.boli_tv);
		buji_tv = (TextView)findViewById(R.id.buji_tv);
		ziran_tv = (TextView)findViewById(R.id.ziran_tv);
		xinzen_tv = (TextView)findViewById(R.id.xinzen_tv);
		jinshen_tv = (TextView)findViewById(R.id.jinshen_tv);
		huaheng_tv = (TextView)findViewById(R.id.huahen_tv);
		fadongji_tv = (TextView)findViewById(R.id.fadongji_tv);
		name_tv = (TextView)findViewById(R.id.name_tv);
		baojia_tv = (TextView)findViewById(R.id.baojia_tv);
		weibaojia_tv = (TextView)findViewById(R.id.weibaojia_tv);
		fix_tv = (TextView)findViewById(R.id.fix_tv);
		buy_tv = (TextView)findViewById(R.id.buy_tv);
		beizhu_tv = (TextView)findViewById(R.id.beizhu_tv);
		baojia_ll = findViewById(R.id.baojia_ll);
		gueststatus_ll = findViewById(R.id.gueststatus_ll);
		beizhu_ll = findViewById(R.id.beizhu_ll);
		fix_ll = findViewById(R.id.fix_ll);
		buystatus_ll = findViewById(R.id.buystatus_ll);


		goback.setOnClickListener(this);
		callButton.setOnClickListener(this);
		userpicButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		buystatus_ll.setOnClickListener(this);
		beizhu_ll.setOnClickListener(this);
		progressBar = (ProgressBar)findViewById(R.id.login_processbar);

	}
	/**
	 * getExtras() and the "saleWorkBenchPriceEnquiryListItem" extra must both be present, because
	 * their results are dereferenced without checks.
	 */
	public void initData(){

		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		userid = getIntent().getExtras().getString("id");
		priceType = getIntent().getExtras().getInt("pricetype");
		position = getIntent().getExtras().getInt("position");
		topposition = getIntent().getExtras().getInt("topposition");
		saleWorkBenchPriceEnquiryListItem = (SaleWorkBenchPriceEnquiryListItem) this.getIntent().getExtras().getSerializable("saleWorkBenchPriceEnquiryListItem");

		// A null field leaves the layout's default text in place instead of showing the word
		// "null".
		if(saleWorkBenchPriceEnquiryListItem.getXunjiadate()!=null){
			pricetime.setText(saleWorkBenchPriceEnquiryListItem.getXunjiadate());
		}
		if(saleWorkBenchPriceEnquiryListItem.getModel()!=null){
			carstyle_tv.setText(saleWorkBenchPriceEnquiryListItem.getModel());
		}
		if(saleWorkBenchPriceEnquiryListItem.getChepai()!=null){
			chepai_tv.setText(saleWorkBenchPriceEnquiryListItem.getChepai());
		}
		if(saleWorkBenchPriceEnquiryListItem.getBuytime()!=null){
			buytime_tv.setText(saleWorkBenchPriceEnquiryListItem.getBuytime());
		}
		if(saleWorkBenchPriceEnquiryListItem.getContact()!=null){
			name_tv.setText(saleWorkBenchPriceEnquiryListItem.getContact());
		}

		// Always appends the unit 万, so a value of 50 shows as "50万" and a null value shows as
		// "null万".
		third_tv.setText(saleWorkBenchPriceEnquiryListItem.getSanjian()+"万");
		// The same rule applies to every coverage flag below: exactly "1" shows 是, and any other
		// value, such as "2", shows 否 and changes the text colour. equals is called on the
		// getter's result, so a null flag throws here.
		if(saleWorkBenchPriceEnquiryListItem.getJiaoqiang().equals("1")){
			jiaoqiangxiao_tv.setText("是");
		}else{
			jiaoqiangxiao_tv.setText("否");
			jiaoqiangxiao_tv.setTextColor(getApplicationContext().getResources().getColor(R.id.mainView));
		}
		if(saleWorkBenchPriceEnquiryListItem.getChengyuan().equals("1")){
			chenyuanxian_tv.setText("是");
		}else{
			chenyuanxian_tv.setText("否");
			chenyuanxian_tv.setTextColor(getApplicationContext().getResources().getColor(R.id.mainView));
		}
		if(saleWorkBenchPriceEnquiryListItem.getChesun().equals("1")){
			chesun_tv.setText("是");
		}else{
			chesun_tv.setText("否");
			chesun_tv.setTextColor(getApplicationContext().getResources().getColor(R.id.mainView));
		}
		if(saleWorkBenchPriceEnquiryListItem.getDaoqiang().equals("1")){
			qiangdao_tv.setText("是");
		}else{
			qiangdao_tv.setText("否");
			qiangdao_tv.setTextColor(getApplicationContext().getResources().getColor(R.id.mainView));
		}
		if(saleWorkBenchPriceEnquiryListItem.getBoli().equals("1")){
			boli_tv.setText("是");
		}else{
			boli_tv.setText("否");
			boli_tv.setTextColor(getApplicationContext().getResources().getColor(R.id.mainView));
		}
		if(saleWorkBenchPriceEnquiryListItem.getBuji().equals("1")){
			buji_tv.setText("是");
		}else{
			buji_tv.setText("否");
			buji_tv.setTextColor(getApplicationContext().getResources().getColor(R.id.mainView));
		}
		if(saleWorkBenchPriceEnquiryListItem.getZiran().equals("1")){
			ziran_tv.setText("是");
		}else{
			ziran_tv.setText("否");
			ziran_tv.setTextColor(getApplicationContext().getResources().getColor(R.id.mainView));
		}
		if(saleWorkBenchPriceEnquiryListItem.getXinzen().equals("1")){
			xinzen_tv.setText("是");
		}else{
			xinzen_tv.setText("否");
			xinzen_tv.setTextColor(getApplicationContext().getResources().getColor(R.id.mainView));
		}
		if(saleWorkBenchPriceEnquiryListItem.getJinshen().equals("1")){
			jinshen_tv.setText("是");
		}else{
			jinshen_tv.setText("否");
			jinshen_tv.setTextColor(getApplicationContext().getResources().getColor(R.id.mainView));
		}
		if(saleWorkBenchPriceEnquiryListItem.getHuahen().equals("1")){
			huaheng_tv.setText("是");
		}else{
			huaheng_tv.setText("否");
			huaheng_tv.setTextColor(getApplicationContext().getResources().getColor(R.id.mainView));
		}
		if(saleWorkBenchPriceEnquiryListItem.getFadongji().equals("1")){
			fadongji_tv.setText("是");
		}else{
			fadongji_tv.setText("否");
			fadongji_tv.setTextColor(getApplicationContext().getResources().getColor(R.id.mainView));
		}

		// A phone number counts as missing when it is null, empty or the literal text "null". The
		// call case in onClick repeats the same test.
		if(saleWorkBenchPriceEnquiryListItem.getPhone()==null||saleWorkBenchPriceEnquiryListItem.getPhone().equals("")||saleWorkBenchPriceEnquiryListItem.getPhone().equals("null")){
			callButton.setVisibility(View.GONE);
		}

		// Any value other than 0 to 3 leaves every section at its layout default.
		if(priceType==0){//待处理
			fix_ll.setVisibility(View.VISIBLE);
			beizhu_ll.setVisibility(View.GONE);
			gueststatus_ll.setVisibility(View.VISIBLE);
			fix_tv.setText("待处理");
		}else if(priceType==1){//已报价，设为已购
			baojia_ll.setVisibility(View.VISIBLE);

			// Line breaks written as "<br />" or "<br/>" become newlines, so "A<br />B" shows as
			// "A" and "B" on two lines. The cleaned text is written back into the item, and later
			// screens receive the item in that form.
			if(saleWorkBenchPriceEnquiryListItem.getNewcontent()!=null
					&&!saleWorkBenchPriceEnquiryListItem.getNewcontent().equals("null")
					&&!saleWorkBenchPriceEnquiryListItem.getNewcontent().equals("")){
				if(saleWorkBenchPriceEnquiryListItem.getNewcontent().contains("<br />")){
					saleWorkBenchPriceEnquiryListItem.setNewcontent(saleWorkBenchPriceEnquiryListItem.getNewcontent().replace("<br />", "\n"));
				}
				if(saleWorkBenchPriceEnquiryListItem.getNewcontent().contains("<br/>")){
					saleWorkBenchPriceEnquiryListItem.setNewcontent(saleWorkBenchPriceEnquiryListItem.getNewcontent().replace("<br/>", "\n"));
				}
				weibaojia_tv.setText(saleWorkBenchPriceEnquiryListItem.getNewcontent());
			}else{
				weibaojia_tv.setText("未报价");
			}
			// Only in this state is the buy-status row shown with its arrow. Its tap opens
			// SettingInsuranceDayActivity.
			buystatus_ll.setVisibility(View.VISIBLE);
			buystatus_ll.setClickable(true);
			buystatusarrow.setVisibility(View.VISIBLE);
			buy_tv.setText("设为已购");
		}else if(priceType==3){//已购买
			baojia_ll.setVisibility(View.VISIBLE);
			if(saleWorkBenchPriceEnquiryListItem.getNewcontent()!=null
					&&!saleWorkBenchPriceEnquiryListItem.getNewcontent().equals("null")
					&&!saleWorkBenchPriceEnquiryListItem.getNewcontent().equals("")){
				if(saleWorkBenchPriceEnquiryListItem.getNewcontent().contains("<br />")){
					saleWorkBenchPriceEnquiryListItem.setNewcontent(saleWorkBenchPriceEnquiryListItem.getNewcontent().replace("<br />", "\n"));
				}
				if(saleWorkBenchPriceEnquiryListItem.getNewcontent().contains("<br/>")){
					saleWorkBenchPriceEnquiryListItem.setNewcontent(saleWorkBenchPriceEnquiryListItem.getNewcontent().replace("<br/>", "\n"));
				}
				weibaojia_tv.setText(saleWorkBenchPriceEnquiryListItem.getNewcontent());
			}else{
				weibaojia_tv.setText("未报价");
			}
			gueststatus_ll.setVisibility(View.VISIBLE);
			fix_tv.setText("已购买");
		}else if(priceType ==2){//无效询价
			gueststatus_ll.setVisibility(View.VISIBLE);
			fix_tv.setText("无效询价");
		}
		// Uses the same missing test as the phone number. When the mark is missing, remarks stays
		// null and the layout text is kept.
		if(saleWorkBenchPriceEnquiryListItem.getMark()!=null&&!saleWorkBenchPriceEnquiryListItem.getMark().equals("null")&&!saleWorkBenchPriceEnquiryListItem.getMark().equals("")){
			remarks = saleWorkBenchPriceEnquiryListItem.getMark();
			beizhu_tv.setText(saleWorkBenchPriceEnquiryListItem.getMark());
		}
		// Created on the main thread, so handleMessage runs there and may touch views that the
		// worker threads must not touch.
		handler = new UIHandler();

		// The runnables are created only when a network is available at startup. busy is always
		// false here, because nothing has started yet.
		if(CSTNet.getNetType(getApplicationContext())!=0){
			if(!this.busy){
				requestThread = new RequestThread();
				fixRecordThread = new FixRecordThread();
			}
		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.neterror),Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){

		case R.id.goback:
			onBack();
			break;
		case R.id.cancelbutton:
			// 2 is the status value that the update sends for an invalid enquiry. The popup is
			// anchored to the back button's window.
			priceStatus = 2;//无效状态
			initPopupWindow(XuBaoPriceInsuranceDetailActivity.this,goback);
			break;
		case R.id.okbutton:
			// If all twelve coverage flags are "2", there is nothing to quote, so the user gets a
			// toast and the screen stays open.
			if(saleWorkBenchPriceEnquiryListItem.getChengyuan().equals("2")
					&&saleWorkBenchPriceEnquiryListItem.getChesun().equals("2")
					&&saleWorkBenchPriceEnquiryListItem.getDaoqiang().equals("2")
					&&saleWorkBenchPriceEnquiryListItem.getBoli().equals("2")
					&&saleWorkBenchPriceEnquiryListItem.getSan().equals("2")
					&&saleWorkBenchPriceEnquiryListItem.getBuji().equals("2")
					&&saleWorkBenchPriceEnquiryListItem.getZiran().equals("2")
					&&saleWorkBenchPriceEnquiryListItem.getXinzen().equals("2")
					&&saleWorkBenchPriceEnquiryListItem.getJinshen().equals("2")
					&&saleWorkBenchPriceEnquiryListItem.getHuahen().equals("2")
					&&saleWorkBenchPriceEnquiryListItem.getFadongji().equals("2")
					&&saleWorkBenchPriceEnquiryListItem.getJiaoqiang().equals("2")){
				Toast.makeText(getApplicationContext(), "亲，没有险种可报价", Toast.LENGTH_SHORT).show();
			}else{
				gotoNext = true;
				// The quote screen receives the item and returnResult. This screen then finishes,
				// so Back from the quote screen does not land here.
				Intent intent = new Intent(getApplicationContext(),PriceInsuranceBaoJiaActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("pricetype", priceType);
				bundle.putInt("position", position);
				bundle.putString("fromin", "xubao");
				bundle.putSerializable("returnResult", returnResult);
				bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", saleWorkBenchPriceEnquiryListItem);
				intent.putExtras(bundle);
				startActivity(intent);
				this.overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
				finish();
			}
			break;
		case R.id.callphoneicon:
			// Dials only after the user confirms. ACTION_CALL places the call directly instead of
			// opening the dialer, which requires the CALL_PHONE permission.
			if(!(saleWorkBenchPriceEnquiryListItem.getPhone()==null||saleWorkBenchPriceEnquiryListItem.getPhone().equals("")||saleWorkBenchPriceEnquiryListItem.getPhone().equals("null"))){
				gotoNext = true;
				MobclickAgent.onEvent(XuBaoPriceInsuranceDetailActivity.this, "PriceInsuranceDetailActivity_callclick");
				final DialogTips dialog = new DialogTips(XuBaoPriceInsuranceDetailActivity.this, "亲，是否拨打手机号："+saleWorkBenchPriceEnquiryListItem.getPhone(),"确定","取消" ,"提示",true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
						String str_uri="tel:"+saleWorkBenchPriceEnquiryListItem.getPhone();
						gotoNext = true;
						Intent callintent=new Intent( Intent.ACTION_CALL, Uri.parse(str_uri));
						startActivity(callintent);
					}

				});
				dialog.show();
			}
			break;
		// This screen is not finished here, so when the user returns, onResume (with gotoNext set)
		// refreshes the remark.
		case R.id.userpic:
			MobclickAgent.onEvent(XuBaoPriceInsuranceDetailActivity.this, "PriceInsuranceDetailActivity_userpicclick");
			gotoNext = true;
			Intent intent = new Intent(getApplicationContext(), CSTServiceGuestDataActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("reporttype", "xubao");
			bundle.putString("uid", saleWorkBenchPriceEnquiryListItem.getUid());
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			this.overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		// The remark editor gets the current remark plus the item's id and uid. Its result reaches
		// this screen only through the local database read in onResume.
		case R.id.beizhu_ll:
			gotoNext = true;
			intent = new Intent(getApplicationContext(), ServiceGuestBeiZhuActivity.class);
			bundle = new Bundle();
			bundle.putString("remarks", remarks);
			bundle.putInt("pricetype", priceType);
			bundle.putString("uid", saleWorkBenchPriceEnquiryListItem.getUid());
			bundle.putString("id", saleWorkBenchPriceEnquiryListItem.getId());
			bundle.putString("reporttype", "xubaopriceinsurance");
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			this.overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		// Opens the buy-status screen with the item, then finishes, just as the quote path does.
		case R.id.buystatus_ll:
			gotoNext = true;
			intent = new Intent(getApplicationContext(),SettingInsuranceDayActivity.class);
			bundle = new Bundle();
			bundle.putInt("pricetype", priceType);
			bundle.putInt("position", position);
			bundle.putString("fromin", "xubao");
			bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", saleWorkBenchPriceEnquiryListItem);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			this.overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			finish();
			break;
		}
	}

	/**
	 * Back is consumed (returns true) and routed to onBack, so it starts a fresh XuBaoMainActivity
	 * instead of simply popping this screen. All other keys use the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean flag = true;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBack();
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Starts a new list screen and passes it position, topposition and the user id so it can
	 * restore its place, then finishes this one.
	 */
	private void onBack(){
		Intent intent = new Intent(getApplicationContext(),XuBaoMainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("returnResult", returnResult);
		bundle.putInt("position", position);
		bundle.putInt("topposition", topposition);
		bundle.putString("id", userid);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		finish();
	}
	/**
	 * The remark lookup is keyed by the logged-in user id stored under "id" in the default
	 * preferences and by the item's uid. A missing remark shows the placeholder text instead.
	 */
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		if(gotoNext){
			String userID = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("id", "");
			CSTSQLiteDateBaseService dateBaseService = CSTSQLiteDateBaseService.getInstance(getApplicationContext());
			remarks = dateBaseService.getSerivceUserRemark(userID, saleWorkBenchPriceEnquiryListItem.getUid());
			if(remarks!=null &&(!remarks.equals(""))&& !remarks.equals("null")){
				beizhu_tv.setText(remarks);
				beizhu_tv.setTextColor(getApplicationContext().getResources().getColor(R.id.title_bar));
			}else{
				beizhu_tv.setText("添加跟进记录");
				beizhu_tv.setTextColor(getApplicationContext().getResources().getColor(R.id.content_message));
			}
			// The remark is copied into the item, so screens opened later receive the refreshed
			// remark.
			saleWorkBenchPriceEnquiryListItem.setRemarks(remarks);
		}
		// Cleared on every resume, so a later resume without new navigation skips the database
		// read.
		gotoNext = false;
	}

	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Builds a new full-screen popup on every call, so isShowing is false for it and it is always
	 * shown at the top of the anchor's window.
	 */
	private void initPopupWindow(Context context,View x) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.cstguestaskpriceenquiry, null);
		mPopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		ColorDrawable dw = new ColorDrawable(0);
		// 点back键弹窗口消失所必须要的
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setOutsideTouchable(true);
		// 设置弹窗口动画,in和out的动画
		mPopupWindow.setAnimationStyle(R.style.AnimTop);
		// 重新设置PopupWindow
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		//当popupwindow弹出时，挤压屏  
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(x,
					Gravity.TOP, 0, 0);
			mPopupWindow.setFocusable(false);

		}

		view.setFocusable(true);
		// The empty listener makes the popup's root view clickable, so taps on its blank area do
		// nothing.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		titletv = (TextView)view.findViewById(R.id.titlename);
		close = (ImageButton)view.findViewById(R.id.close);
		sendpriceButton = (Button)view.findViewById(R.id.sendprice_btn);
		close.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}

		});
		// The text field is looked up a few lines below. That still works, because the listener
		// reads it only when tapped, and by then the field is bound.
		sendpriceButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				price = baojiaEditText.getText().toString().trim();
				postStatusToServer();
			}

		});
		baojiaEditText = (EditText)view.findViewById(R.id.baojia_et);
		titletv.setText("设为无效");

		// Only the hint depends on the state. The title is always "设为无效", and the same send path
		// runs in every state.
		if(priceType==0){//待处理状态下查看询价
			baojiaEditText.setHint("(选填)为此用户添加备注");
		}
	}

	/**
	 * Starts each request on a new Thread wrapping the shared runnable. Each start is skipped
	 * while its own flag is set, and both share the progress bar, which the first reply hides.
	 */
	private void postStatusToServer(){
		if(CSTNet.getNetType(getApplicationContext())!=0){
			if(!this.busy){
				this.busy = true;
				progressBar.setVisibility(View.VISIBLE);
				new Thread(requestThread).start();//标记无效或者已报价
			}
			if(!this.fixbusy){
				this.fixbusy = true;
				progressBar.setVisibility(View.VISIBLE);
				new Thread(fixRecordThread).start();
			}
		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.neterror),Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Posts a follow-up log entry for the item. A blank or null price is sent as "无备注", and the
	 * entry is tagged with a fixed prefix and the user name stored in preferences. A normal reply
	 * is parsed and reported as code 16. Any exception, from the network or from parsing, becomes
	 * code 30 carrying its message. finally posts the message in both cases, unless the handler is
	 * null.
	 */
	class FixRecordThread implements Runnable{

		@Override
		public void run() {
			Message msg = new Message();
			try{
				String api = "http://203.0.113.10/5/index.php?mod=user&code=aaddlog";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("advid",returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				parames.add(new BasicNameValuePair("id",saleWorkBenchPriceEnquiryListItem.getId()));
				parames.add(new BasicNameValuePair("uid",saleWorkBenchPriceEnquiryListItem.getUid()));
				parames.add(new BasicNameValuePair("type","1"));
				if(price==null||price.trim().equals(""))
					parames.add(new BasicNameValuePair("content","无备注"));
				else
					parames.add(new BasicNameValuePair("content",price));

				parames.add(new BasicNameValuePair("prefix","【无效询价】"));
				String userName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("name", "");
				parames.add(new BasicNameValuePair("name",userName));
				String temp = Netlibrary.PostData2Url(api, parames);
				fixBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 16;
			}catch(Exception e){
				msg.obj = e.getMessage();
				msg.what = 30;
			}finally{
				if(handler!=null)
					handler.sendMessage(msg);
			}
		}

	}

	/**
	 * Posts the item id with priceStatus as "type". A parsed reply is reported as code 4 and an
	 * exception as code 30.
	 */
	class RequestThread implements Runnable{

		public RequestThread(){

		}
		@Override
		public void run() {
			Message msg = new Message();
			try{
				String api = "http://203.0.113.10/5/index.php?mod=op&code=xjupdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				parames.add(new BasicNameValuePair("id",saleWorkBenchPriceEnquiryListItem.getId()));
				parames.add(new BasicNameValuePair("type",String.valueOf(priceStatus)));
				String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 4;
			}catch(Exception e){
				msg.obj = e.getMessage();
				msg.what = 30;
			}finally{
				if(handler!=null)
					handler.sendMessage(msg);
			}

		}

	}
	/**
	 * Runs the result codes on the main thread. Code 16 belongs to the log request, code 4 to the
	 * status update, and code 30 to a failure of either.
	 */
	class UIHandler extends Handler{
		public UIHandler() {
			super();
		}
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){

			case 16:
				fixbusy = false;
				if(progressBar!=null)
					progressBar.setVisibility(View.GONE);
				// A reply counts as successful only when its sys part is present and its ret
				// equals 100. On success the popup closes; otherwise the user gets a request-error
				// toast.
				if(fixBackReturn.getSys()!=null&&100==fixBackReturn.getSys().getRet()){
					if(mPopupWindow!=null){
						mPopupWindow.dismiss();
					}
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror),Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				busy = false;
				if(progressBar!=null)
					progressBar.setVisibility(View.GONE);
				// On success the pending row is always hidden, and the rest depends on the status
				// that was sent.
				if(sendFeedBackReturn.getSys()!=null&&100==sendFeedBackReturn.getSys().getRet()){
					fix_ll.setVisibility(View.GONE);
					if(priceStatus==1){
						baojia_ll.setVisibility(View.VISIBLE);
						weibaojia_tv.setText(price);
					}
					else if(priceStatus==2){
						if(mPopupWindow!=null){
							mPopupWindow.dismiss();
						}
						beizhu_ll.setVisibility(View.VISIBLE);
						gueststatus_ll.setVisibility(View.VISIBLE);
						fix_tv.setText("无效询价");
						beizhu_tv.setText(price);
					}
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror),Toast.LENGTH_SHORT).show();
				}
				break;
				// One failure clears both flags, because the message does not say which request
				// failed. A request still in flight can therefore be started again.
				case 30:
					busy = false;
					fixbusy = false;
					if(progressBar!=null)
						progressBar.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), getString(R.string.linkerror),Toast.LENGTH_SHORT).show();
				break;

			}
		}
	}
}
