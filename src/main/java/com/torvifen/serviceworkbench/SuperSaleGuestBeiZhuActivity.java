/*
 * Shows a customer's follow-up history and lets staff post a new note for that customer. On start,
 * the screen reads the customer and context from the intent extras and fetches the history on a
 * worker thread. Sending a note runs a second worker that posts the trimmed text. Both workers
 * store their parsed result in a field and post a message code to UIHandler, which updates the
 * views on the main thread. Leaving by Back, or after a successful send, caches the note in the
 * local database and opens a detail screen chosen by reporttype.
 */
package com.torvifen.serviceworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.SameGenJinJiLuListViewAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.FixRecordReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 超级店销 客户备注
 */
public class SuperSaleGuestBeiZhuActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Created in initData on the main thread with the no-arg constructor, so both workers'
	 * messages are handled on the main looper.
	 */
	private UIHandler handler;
	private ScrollView scroll_sv;
	private TextView genjitv;
	
	private EditText beizhuEditText;
	/**
	 * Trimmed note captured on the send click; RequestThread reads it as the "content" parameter,
	 * so it must be set before that thread starts.
	 */
	private String beizhu;
	
	/**
	 * uid is sent as "wid" to both endpoints and keys the cached remark; id is sent only when
	 * reporttype is not "shouhou".
	 */
	private String uid,id;
	private String reporttype;
	private int priceType;
	/**
	 * Taken from the intent; its aid is sent with every request, and the object itself is passed
	 * on to whichever screen opens next.
	 */
	private MainReturn returnResult;
	
	private SendFeedBackReturn sendFeedBackReturn;
	private RequestThread requestThread;
	/**
	 * Set when a send starts and cleared by message 4 or 30, so repeated taps cannot start
	 * overlapping posts.
	 */
	private boolean busy=false;
	
	private ImageButton goback;
	private ProgressBar progressBar;
	private Button sendbeizhuButton;
	private FixRecordReturn fixRecordReturn;
	private FixRecordThread fixRecordThread;
	
	private SameGenJinJiLuListViewAdapter genJinJiLuListViewAdapter;
	
	private ListView jiluListView;
	
	/**
	 * Guards the history fetch; only message 16 clears it, so it stays true after that fetch fails
	 * with 30.
	 */
	private boolean fixbusy=false;
	private boolean gotoNext=false;
	/**
	 * Loaded from the intent and written to the local cache on Back; after a successful
	 * non-"shouhou" send it is replaced by the sent note before caching.
	 */
	private String remarks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cstguestbeizhu);
		initView();
		initData();
	}

	private void initView(){
		goback=(ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		sendbeizhuButton=(Button) findViewById(R.id.sendbeizhu_btn);
		goback.setOnClickListener(this);
		sendbeizhuButton.setOnClickListener(this);
		sendbeizhuButton.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
		// The button starts disabled and is enabled only once the TextWatcher in initData sees
		// non-blank text.
		sendbeizhuButton.setEnabled(false);
		scroll_sv=(ScrollView)findViewById(R.id.scroll_sv);
		genjitv=(TextView) findViewById(R.id.genjinjilu);
		beizhuEditText=(EditText) findViewById(R.id.beizhu_et);
		jiluListView=(ListView) findViewById(R.id.jilulistView);
		progressBar=(ProgressBar) findViewById(R.id.login_processbar);
	}

	
	/**
	 * 根据 listview  条目数量 计算listview总高度
	 */
	private void addListView() {
		int size = jiluListView.getCount();
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager manager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(metric);
		float densityd= metric.density ;
		double dp= densityd/2.0;

		// Each row gets 150 units scaled by half the screen density, e.g. 4 rows at density 3.0
		// give 4 * 150 * 1.5 = 900 px, so the list is tall enough inside the ScrollView.
		int totalHeight =(int) (size * 150 * dp);
		ViewGroup.LayoutParams params = jiluListView.getLayoutParams();
		params.height = totalHeight;
		jiluListView.setLayoutParams(params);

		//设置listview touch 事件监听
		jiluListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					//当手指触摸listview时候禁止父scrollview 拦截touch事件
					setParentScrollAble(false);
					break;
				case MotionEvent.ACTION_CANCEL:
					//touch事件被取消时交出控制权
					setParentScrollAble(true);
					break;
				}
				// Returning false leaves the event unconsumed, so the ListView still scrolls
				// itself while the parent is blocked.
				return false;
			}
		});
	}

	private void setParentScrollAble(boolean abled) {
		// Inverted because the ScrollView may intercept touches only when scrolling is allowed.
		scroll_sv.requestDisallowInterceptTouchEvent(!abled);
	}
	
	public void initData(){
		// Needs non-null extras; uid and reporttype are used without null checks later, and a
		// missing returnResult makes both workers fail with message 30.
		uid=getIntent().getExtras().getString("uid");
		id=getIntent().getExtras().getString("id");
		reporttype=getIntent().getExtras().getString("reporttype");
		priceType = getIntent().getExtras().getInt("pricetype");
		returnResult=(MainReturn) getIntent().getExtras().getSerializable("returnResult");
		remarks = getIntent().getExtras().getString("remarks");
		if(remarks!=null){
			remarks.equals("null");
		}
		
		// Moves the cursor after whatever text the layout already supplies; remarks is not put
		// into the field here.
		beizhuEditText.setSelection(beizhuEditText.length());
		//输入框输入监听事件
		beizhuEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Enables the button on non-blank text and never disables it, so the click handler
				// checks for a blank note again.
				if(s.toString().trim()!=null && !s.toString().trim().equals("")){
					sendbeizhuButton.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_enlargeroadmap_road_name );
					sendbeizhuButton.setEnabled(true);
				}
			}
		});
		
		// Both runnables are built once and reused; each run overwrites the matching result field.
		requestThread=new RequestThread();
		fixRecordThread=new FixRecordThread();
		handler=new UIHandler();
		// A network type of 0 shows the error toast and skips the history fetch entirely.
		if(CSTNet.getNetType(getApplicationContext()) == 0){
			Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}else{
			if(!fixbusy){
				fixbusy=true;
				progressBar.setVisibility(View.VISIBLE);//显示进度条
				new Thread(fixRecordThread).start();
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem://返回
			onBack();
			break;
		case R.id.sendbeizhu_btn://发送
			// Trimming here means a note of only spaces is rejected with the input-error toast.
			beizhu=beizhuEditText.getText().toString().trim();
			if(beizhu==null || beizhu.equals("")){
				Toast.makeText(getApplicationContext(), getString(R.string.inputerror), Toast.LENGTH_SHORT).show();
			}else{
				postBeiZhuToServer();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 返回按钮监听
	 */
	private void onBack(){
		// Caches the note before leaving, so it is kept even when it was never sent.
		saveGuestBeiZhu();
		Intent intent=null;
		Bundle bundle=null;
		// "shouhou" returns to the customer data screen with only uid and returnResult; other
		// types pick a detail screen and also receive reporttype.
		if(reporttype.equals("shouhou")){
			intent=new Intent(getApplicationContext(), CSTSuperSaleGuestDataActivity.class);
			bundle=new Bundle();
			bundle.putString("uid", uid);
			bundle.putSerializable("returnResult", returnResult);
		}else{
			if(reporttype.equals("priceinsurance")){
				intent=new Intent(getApplicationContext(), SuperPriceInsuranceDetailActivity.class);
				bundle=new Bundle();
				bundle.putInt("position", 0);
				bundle.putInt("pricetype", priceType);
				bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", "");
				bundle.putSerializable("returnResult", returnResult);
			}else if(reporttype.equals("xubaopriceinsurance")){
				intent=new Intent(getApplicationContext(), XuBaoPriceInsuranceDetailActivity.class);
				bundle=new Bundle();
				bundle.putInt("pricetype", priceType);
				bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", "");
				bundle.putSerializable("returnResult", returnResult);
			}else{
				intent=new Intent(getApplicationContext(), SuperRepairAppointDetailActivity.class);
				bundle=new Bundle();
				bundle.putInt("pricetype", priceType);
				bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", "");
				bundle.putSerializable("returnResult", returnResult);
			}
			bundle.putString("reporttype", reporttype);
		}
		intent.putExtras(bundle);
		// The transition is requested before the new activity starts; onPause then requests its
		// own transition too.
		overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through onBack, and the key is still passed to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){//返回
			onBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 缓存备注内容
	 */
	private void saveGuestBeiZhu(){
		// The staff id comes from default preferences, "" when absent, and together with uid keys
		// the cached remark.
		String userID=PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("id", "");
		CSTSQLiteDateBaseService dateBaseService=CSTSQLiteDateBaseService.getInstance(getApplicationContext());
		// Inserts only when the stored remark is exactly ""; a null or non-empty stored value goes
		// to update.
		if(dateBaseService.getSerivceUserRemark(userID, uid)!=null && dateBaseService.getSerivceUserRemark(userID, uid).equals("")){
			dateBaseService.setSerivceUserRemark(userID, uid, remarks);
		}else{
			dateBaseService.updateSerivceUserRemark(userID, uid, remarks);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(SuperSaleGuestBeiZhuActivity.this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(SuperSaleGuestBeiZhuActivity.this);
		// Picks the slide animation from gotoNext and then resets the flag so the next pause
		// starts from false.
		if (gotoNext)
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		else
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		
		gotoNext=false;
	}
	
	/**
	 *  提交跟进内容
	 */
	private void postBeiZhuToServer(){
		if(CSTNet.getNetType(getApplicationContext()) == 0){
			Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}else{
			// A second tap while busy is ignored; the progress bar stays up until message 4 or 30
			// arrives.
			if(!busy){
				busy=true;
				progressBar.setVisibility(View.VISIBLE);//显示进度条
				new Thread(requestThread).start();
			}
		}
	}
	
	class UIHandler extends Handler{
		public UIHandler() {
		}
		@SuppressLint("HandlerLeak") 
		public UIHandler(Looper L){
			super(L);
		}
		@Override
		public void handleMessage(Message msg) {
			// 4 is the send result, 16 is the history result, and 30 is an exception from either
			// worker.
			switch(msg.what){
				case 4:
					busy=false;
					progressBar.setVisibility(View.GONE);
					// Success needs a non-null sys block with ret 100; anything else shows the
					// request-error toast and stays on this screen.
					if(sendFeedBackReturn.getSys()!=null && 100==sendFeedBackReturn.getSys().getRet()){//成功
						Intent intent=null;
						Bundle bundle=null;
						if(reporttype.equals("shouhou")){
							intent=new Intent(getApplicationContext(), CSTSuperSaleGuestDataActivity.class);
							bundle=new Bundle();
							bundle.putString("uid", uid);
							bundle.putSerializable("returnResult", returnResult);
							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
							finish();
						}else{
							// Here a null or empty stored remark leads to insert, and anything
							// else to update.
							remarks=beizhu;
							//缓存备注信息
							String userID=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("id", "");
							CSTSQLiteDateBaseService dateBaseService=CSTSQLiteDateBaseService.getInstance(getApplicationContext());;
							if(dateBaseService.getSerivceUserRemark(userID, uid)==null || dateBaseService.getSerivceUserRemark(userID, uid).equals("")){
								dateBaseService.setSerivceUserRemark(userID, uid, remarks);
							}else{
								dateBaseService.updateSerivceUserRemark(userID, uid, remarks);
							}
							
							if(reporttype.equals("priceinsurance")){
								intent=new Intent(getApplicationContext(),SuperPriceInsuranceDetailActivity.class);
								bundle=new Bundle();
								bundle.putInt("position", 0);
								bundle.putInt("pricetype", priceType);
								bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", "");
								bundle.putSerializable("returnResult", returnResult);
								bundle.putString("reporttype", reporttype);
								intent.putExtras(bundle);
								startActivity(intent);
								overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
							}else if(reporttype.equals("xubaopriceinsurance")){
								intent=new Intent(getApplicationContext(), XuBaoPriceInsuranceDetailActivity.class);
								bundle=new Bundle();
								bundle.putInt("pricetype", priceType);
								bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", "");
								bundle.putSerializable("returnResult", returnResult);
								bundle.putString("reporttype", reporttype);
								intent.putExtras(bundle);
								startActivity(intent);
								overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
							}else{
								intent=new Intent(getApplicationContext(), SuperRepairAppointDetailActivity.class);
								bundle=new Bundle();
								// The repair screen always receives "repairappoint" here, not the
								// incoming reporttype.
								bundle.putString("reporttype", "repairappoint");
								bundle.putInt("pricetype", priceType);
								bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", "");
								bundle.putSerializable("returnResult", returnResult);
								intent.putExtras(bundle);
								startActivity(intent);
								overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
							}
							
							finish();
						}
					}else{
						Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
					}
					break;
				// Clears busy and the progress bar whichever worker failed; fixbusy is left set.
				case 30:
					busy=false;
					progressBar.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
					break;
				case 16://备注跟进记录
					fixbusy=false;
					progressBar.setVisibility(View.GONE);
					if(fixRecordReturn.getSys()!=null && 100==fixRecordReturn.getSys().getRet()){//成功
						// Non-empty items fill the list; an empty list only changes the header
						// text.
						if(fixRecordReturn.getItems().size()>0){
							genjitv.setText("跟进记录");
							genJinJiLuListViewAdapter=new SameGenJinJiLuListViewAdapter(getApplicationContext(), fixRecordReturn.getItems());
							jiluListView.setAdapter(genJinJiLuListViewAdapter);
							// Called after the adapter is set, so getCount reflects the loaded
							// rows when the height is computed.
							addListView();
						}else{
							genjitv.setText("暂无跟进记录");
						}
					}else{
						Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	}
	
	/*
	 *  公用  发送备注、跟进
	 */
	class RequestThread implements Runnable {

		@Override
		public void run() {
			// Built before the try so the finally block always has a message to send, with either
			// code 4 or code 30.
			Message msg = new Message();
			try {
				String api="http://203.0.113.10/5/index.php?mod=market&code=fansaddlog";
				List<NameValuePair> parames=new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("wid", uid)); //备注客户ID
				// "shouhou" sends only the prefix; the other types also send id.
				if(reporttype.equals("shouhou")){
					parames.add(new BasicNameValuePair("prefix", "【跟进】"));
				}else{
					if(reporttype.equals("priceinsurance") || reporttype.equals("xubaopriceinsurance")){
						// Every listed priceType adds the same prefix; a value outside 0..3 adds
						// no prefix at all.
						if(priceType==0){
							parames.add(new BasicNameValuePair("prefix", "【跟进】"));
						}else if(priceType==1){
							parames.add(new BasicNameValuePair("prefix", "【跟进】"));
						}else if(priceType==2){
							parames.add(new BasicNameValuePair("prefix", "【跟进】"));
						}else if(priceType==3){
							parames.add(new BasicNameValuePair("prefix", "【跟进】"));
						}
						parames.add(new BasicNameValuePair("id", id));
					}else{
						// Same pattern for the remaining report types, covering priceType 0..4.
						if(priceType==0){
							parames.add(new BasicNameValuePair("prefix", "【跟进】"));
						}else if(priceType==1){
							parames.add(new BasicNameValuePair("prefix", "【跟进】"));
						}else if(priceType==2){
							parames.add(new BasicNameValuePair("prefix", "【跟进】"));
						}else if(priceType==3){
							parames.add(new BasicNameValuePair("prefix", "【跟进】"));
						}else if(priceType==4){
							parames.add(new BasicNameValuePair("prefix", "【跟进】"));
						}
						parames.add(new BasicNameValuePair("id", id));
					}
					
				}
				parames.add(new BasicNameValuePair("content", beizhu)); //备注内容
				// The sender name comes from default preferences, "" when unset.
				String userName=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("name", ""); 
				parames.add(new BasicNameValuePair("name", userName));
				// Any exception from the post or the JSON parsing, including a null returnResult
				// or reporttype, becomes message 30 with its text in obj.
				String temp = Netlibrary.PostData2Url(api, parames);
				// Written on the worker thread and read by the handler only after message 4
				// arrives.
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			}finally{
				// The handler is assigned in initData before either thread starts, so this check
				// matters only if that order changes.
				if(handler!=null)
					handler.sendMessage(msg);
			}
		}
	}
	
	/*
	 *  查看用户的跟进记录
	 */
	class FixRecordThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api="http://203.0.113.10/5/index.php?mod=market&code=fanslog";
				List<NameValuePair> parames=new ArrayList<NameValuePair>();
				// Sends the same aid and wid pair as the post, so the history matches the customer
				// the note is sent for.
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("wid", uid)); //备注客户ID
				String temp = Netlibrary.PostData2Url(api, parames);
				// Read by case 16, which assumes getItems returns a non-null list when ret is 100.
				fixRecordReturn = JsonHelper.toFixRecordReturn(temp);
				msg.what = 16;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			}finally{
				if(handler!=null)
					handler.sendMessage(msg);
			}
		}
	}
}
