/*
 * Lets the user pick a new insurance date on three linked wheels, submits it for one enquiry
 * record, then returns to the detail screen it came from. initView builds the year, month and day
 * wheels with one shared change listener, and initData reads the enquiry and account objects from
 * the intent. On confirm, two worker runnables send the date update and a follow-up log entry in
 * parallel and report to UIHandler with message codes 4, 16 and 30. The chosen date travels
 * through the lastsafetime field, and both the back path and the success path rebuild the same
 * extras for the screen picked by fromin.
 */
package com.torvifen.serviceworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.ConsultItem;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.wheel.OnWheelChangedListener;
import com.torvifen.widget.wheel.WheelView;
import com.torvifen.widget.wheel.adapters.ArrayWheelAdapter;
import com.torvifen.widget.wheel.adapters.DayNumericWheelAdapter;
import com.torvifen.widget.wheel.adapters.NumericWheelAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 设置投保日期
 */
public class SettingInsuranceDayActivity extends Activity implements View.OnClickListener{
	/**
	 * Reused runnable; each confirm wraps it in a new Thread instead of restarting one.
	 */
	private RequestThread requestThread;
	private ProgressBar progressBar;
	/**
	 * Written by RequestThread on its worker thread and read by UIHandler case 4, so it is only
	 * valid once message 4 is handled.
	 */
	private SendFeedBackReturn sendFeedBackReturn;
	private ImageButton goback;
	private Button cancelButton;
	private Button okButton;
	// 声明滚轮对象
    private WheelView year,month,day;
	/**
	 * Created in initData on the main thread, so messages are handled on the UI thread; the worker
	 * threads skip sending while it is still null.
	 */
	private UIHandler handler;
	private MainReturn returnResult;
	private TextView pricetimetv;
	private String remarks;				//备注
	private TextView pricetime;
	/**
	 * position and priceType come in with the intent and onBack forwards them unchanged; the
	 * success path overwrites priceType with 3.
	 */
	private int position;
	private int priceType;
	/**
	 * The network threads always read this type; a ConsultItem is converted into one that carries
	 * only id, uid, contact and safedate.
	 */
	private SaleWorkBenchPriceEnquiryListItem saleWorkBenchPriceEnquiryListItem;
	private Serializable enquiryItem;	//来时的询价，原样带回详情
	/**
	 * busy guards the update request and fixbusy the log request, so repeated confirm taps while a
	 * request runs start no second copy of it.
	 */
	private boolean busy;
	private SendFeedBackReturn fixBackReturn;
	/**
	 * Only updateDays sets it; both request threads read it when they run, so they send whatever
	 * date the wheels showed at confirm.
	 */
	private String lastsafetime;		//投保日期(yyyy-MM-dd)
	private TextView toubaoday_tv;		//投保日期控件
	private boolean fixbusy;
	/**
	 * Selects the detail screen to return to; when null, onBack does nothing and a successful
	 * update stays on this screen.
	 */
	private String fromin;
	private boolean gotoNext = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settinginsuranceday);
		// initView must run first because initData writes into the text views it looks up.
		initView(); // 初始化控件
		initData();
	}

	public void initView(){
		goback = (ImageButton)findViewById(R.id.goback);
		cancelButton = (Button)findViewById(R.id.cancelbutton);
		okButton = (Button)findViewById(R.id.okbutton);
		pricetimetv = (TextView)findViewById(R.id.pricetimetv);
		pricetime = (TextView)findViewById(R.id.pricetime);
		toubaoday_tv = (TextView)findViewById(R.id.toubaoday_tv);
		goback.setOnClickListener(SettingInsuranceDayActivity.this);
		cancelButton.setOnClickListener(SettingInsuranceDayActivity.this);
		okButton.setOnClickListener(SettingInsuranceDayActivity.this);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		// One snapshot of today, used for the default wheel positions and the initial date text.
		Calendar calendar = Calendar.getInstance();

		year = (WheelView) findViewById(R.id.year);
		month = (WheelView) findViewById(R.id.month);
		day = (WheelView) findViewById(R.id.day);

		// Shared by all three wheels, so any change recomputes the day range; moving the month
		// from January to February clamps day 31 to February's last day.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
			}
		};

		int curYear = calendar.get(Calendar.YEAR);
		// The range holds eleven years, curYear-10 through curYear, so index 10 is the current
		// year; updateDays relies on the same offset of 10.
		year.setViewAdapter(new DateNumericAdapter(this, curYear - 10, curYear,
			0));
		year.setCurrentItem(10);
		year.addChangingListener(listener);

		int curMonth = calendar.get(Calendar.MONTH);
		String months[] = new String[] { "1月", "2月", "3月", "4月", "5月", "6月",
			"7月", "8月", "9月", "10月", "11月", "12月" };
		// Calendar months are zero-based, matching the array index, so "1月" is index 0.
		month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
		month.setCurrentItem(curMonth);
		month.addChangingListener(listener);

		// 设置日
		int curDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
		day.addChangingListener(listener);
		// Installs the day adapter, which nothing else sets, before the current day index is
		// applied.
		updateDays(year, month, day);
		day.setCurrentItem(curDay);
		
		// Overwrites the label with today's date, independent of what updateDays wrote.
		SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy年MM月dd日");
		toubaoday_tv.setText(shortSdf.format(calendar.getTime()));
	}
	
	/**
	 * 初始化数据
	 */
	public void initData(){
		// Every extra is read without a check, so the starting intent must carry a bundle;
		// returnResult and the enquiry are later handed back unchanged.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		priceType = getIntent().getExtras().getInt("pricetype");
		position = getIntent().getExtras().getInt("position");
		fromin = getIntent().getExtras().getString("fromin");
		enquiryItem = getIntent().getExtras().getSerializable("saleWorkBenchPriceEnquiryListItem");
		if (enquiryItem instanceof ConsultItem) {	//续保报表的询价
			ConsultItem consultItem = (ConsultItem) enquiryItem;
			saleWorkBenchPriceEnquiryListItem = new SaleWorkBenchPriceEnquiryListItem();
			saleWorkBenchPriceEnquiryListItem.setId(consultItem.getId());
			saleWorkBenchPriceEnquiryListItem.setUid(consultItem.getUid());
			saleWorkBenchPriceEnquiryListItem.setContact(consultItem.getContact());
			saleWorkBenchPriceEnquiryListItem.setSafedate(consultItem.getSafedate());
		} else {
			saleWorkBenchPriceEnquiryListItem = (SaleWorkBenchPriceEnquiryListItem) enquiryItem;
		}
		pricetimetv.setText(saleWorkBenchPriceEnquiryListItem.getContact() + "上次投保日期");
		pricetime.setText(saleWorkBenchPriceEnquiryListItem.getSafedate());
		requestThread = new RequestThread();
		// Only warns; confirm checks the network again before sending.
		if(CSTNet.getNetType(getApplicationContext()) == 0) 
			Toast.makeText(this.getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		handler = new UIHandler();
	}
	
	/**
	 * 当控件年月日滚动后改变时间
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		// Starts from today so the year index converts with the same offset as initView, e.g.
		// index 7 gives three years before the current one.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
			- 10 + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		// The day is set to 1 before reading the month length; otherwise, on the 31st, choosing a
		// 30-day month would make the lenient calendar roll into the next month and report the
		// wrong maximum.
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Clamps the previously chosen day: index 30 (the 31st) in a 28-day February becomes day
		// 28.
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(maxDays, day.getCurrentItem() + 1));
		// A fresh adapter on every change so its range and highlighted index (clamped day minus
		// one) fit the selected month.
		day.setViewAdapter(new DayNumericAdapter(this, 1, maxDays, calendar
			.get(Calendar.DAY_OF_MONTH) - 1));
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		// Re-selects the clamped index so the wheel never points past the last day.
		day.setCurrentItem(curDay - 1, true);
		SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy年MM月dd日");
		toubaoday_tv.setText(shortSdf.format(calendar.getTime()));
		
		// Two formats of the same calendar: the label in Chinese style, lastsafetime as yyyy-MM-dd
		// for the server.
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");  
		lastsafetime = df.format(calendar.getTime());
	}
	
	/**
	 * 年份滚轮的适配器
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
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
			// The highlighted index is fixed at construction, so showing a different one needs a
			// new adapter.
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Only the row whose index equals the constructor's value gets the highlight color;
			// every row gets the sans-serif face.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the index just before delegating, so configureTextView can compare it if the
			// base class configures the view while building this row.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
	/**
	 * 月份改变的逻辑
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
			super(context, items);
			// Receives curMonth, so the current month's row is the highlighted one.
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
			// Same index recording as the year adapter, for the month rows.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
		
	/**
	 * 天数改变的逻辑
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
			// Receives the clamped day minus one from updateDays, so the highlight follows the
			// selected day.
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
			// Same index recording as the other adapters, for the day rows.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
	
	/**
	 * Worker runnable that posts the new date for the enquiry and sends 4 after the reply is
	 * parsed, or 30 with the exception message if anything throws; the finally block sends exactly
	 * one message per run.
	 */
	class RequestThread implements Runnable{
		@Override
		public void run() {
			Message msg = new Message();
			try
	        {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=aupdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				String rolecode = PreferenceManager.getDefaultSharedPreferences(SettingInsuranceDayActivity.this.getApplicationContext()).getString("rolecode", "");
				// menuid is added only for these four role codes; other roles, or no stored code
				// (default empty string), send none.
				if(rolecode.equals("4") || rolecode.equals("15") || rolecode.equals("9") || rolecode.equals("10"))
					parames.add(new BasicNameValuePair("menuid", rolecode));
				parames.add(new BasicNameValuePair("uid", saleWorkBenchPriceEnquiryListItem.getUid()));
				parames.add(new BasicNameValuePair("id", saleWorkBenchPriceEnquiryListItem.getId()));
				parames.add(new BasicNameValuePair("lastsafetime", lastsafetime));
				// Blocking network call, which is why this runs off the UI thread.
				String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);		
 
	            msg.what = 4;
	        }
	        catch(Exception ex)
	        {
	        	// 30 without arg1 marks a failure of the update request, so the handler clears
	        	// busy.
	        	msg.obj = ex.getMessage();
	        	msg.what = 30;
	        }
	        finally
	        {
	        	if(handler != null)
	        		handler.sendMessage(msg);
	        }
		}		
	}	
	/**
	 * Dispatches by what: 4 is the update result, 16 the log result, 30 a failure of either, with
	 * arg1 == 1 marking the log request.
	 */
	class UIHandler extends Handler{

		public UIHandler()
		{	
		}
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L)
		{
			super(L);
		}		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 4:
				busy = false;
				// Both requests share this progress bar, so it is hidden when either one's message
				// arrives.
				progressBar.setVisibility(View.GONE);
				// Success means a sys block with ret 100; anything else, including a missing sys
				// block, shows the request error toast.
				if(sendFeedBackReturn.getSys() != null && 100 == sendFeedBackReturn.getSys().getRet()){
						if(fromin != null){
							SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							Intent intent = null;
							if(fromin.equals("xubao")){
								intent = new Intent(getApplicationContext(), XuBaoPriceInsuranceDetailActivity.class);
							}else if(fromin.equals("shouhou")){
								intent = new Intent(getApplicationContext(), PriceInsuranceDetailActivity.class);
							}else if(fromin.equals("reportshouhou")){
								intent = new Intent(getApplicationContext(), ReportPriceInsuranceDetailActivity.class);
							}else if(fromin.equals("supershouhou")){
								intent = new Intent(getApplicationContext(), SuperPriceInsuranceDetailActivity.class);
							}
							Bundle bundle = new Bundle();
							// A successful change sends pricetype 3 back to the detail screen,
							// while onBack returns the incoming value.
							priceType = 3;
							bundle.putInt("pricetype", priceType);
							bundle.putInt("position", position);
							bundle.putString("id", sprefs.getString("id", ""));
							// The original extra is returned rather than the converted item, so a
							// ConsultItem goes back as a ConsultItem.
							bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", enquiryItem);
							bundle.putSerializable("returnResult", returnResult);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
				
			// The log result only clears fixbusy and the progress bar; success shows nothing, and
			// navigation never waits for it.
			case 16:
				fixbusy = false;
				if(progressBar != null)
					progressBar.setVisibility(View.GONE);
				if(fixBackReturn.getSys() != null && 100 == fixBackReturn.getSys().getRet()){
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
				
			case 30:
				// arg1 is 1 only from FixRecordThread, so the flag of the request that failed is
				// the one cleared.
				if(msg.arg1 == 1)
					fixbusy = false;
				else
					busy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Back arrow and cancel share onBack; the ok button starts the submission.
		switch (v.getId()) {
		case R.id.goback:
		case R.id.cancelbutton:
			onBack();
			break;
		case R.id.okbutton:
			postInsuranceDayToServer();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch(keyCode){
		// The back key is consumed so it goes through onBack instead of the default finish.
		case KeyEvent.KEYCODE_BACK:
			onBack();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}		
		return result;
	}
	/**
	 * Builds the same extras as the success path but with the unchanged priceType; when fromin is
	 * null, back neither navigates nor finishes.
	 */
	private void onBack(){
		if(fromin != null){
			SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			Intent intent = null;
			if(fromin.equals("xubao")){
				intent = new Intent(getApplicationContext(), XuBaoPriceInsuranceDetailActivity.class);
			}else if(fromin.equals("shouhou")){
				intent = new Intent(getApplicationContext(), PriceInsuranceDetailActivity.class);
			}else if(fromin.equals("reportshouhou")){
				intent = new Intent(getApplicationContext(), ReportPriceInsuranceDetailActivity.class);
			}else if(fromin.equals("supershouhou")){
				intent = new Intent(getApplicationContext(), SuperPriceInsuranceDetailActivity.class);
			}
			Bundle bundle = new Bundle();
			bundle.putInt("pricetype", priceType);
			bundle.putInt("position", position);
			bundle.putString("id", sprefs.getString("id", ""));
			bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", enquiryItem);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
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
		// The transition is picked by gotoNext, which is then reset so the next pause uses the
		// default unless set again.
		if(gotoNext)
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		else
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		gotoNext = false;

	}
	/**
	 * 提交数据到服务器
	 */
	private void postInsuranceDayToServer(){
		// Network type 0 is treated as no connection, as in initData.
		if(CSTNet.getNetType(getApplicationContext()) != 0) {
			if(!busy){
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				Thread thread = new Thread(requestThread);
				thread.start();
			}
			// The log request starts in the same tap as the update, each guarded by its own flag,
			// so one can start while the other is skipped.
			if(!fixbusy){
				fixbusy = true;
				progressBar.setVisibility(View.VISIBLE);
				FixRecordThread fixRecordThread = new FixRecordThread();
				Thread threadfix = new Thread(fixRecordThread);
				threadfix.start();
			}
		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 记录跟进记录
	 *
	 */
	class FixRecordThread implements Runnable{
		@Override
		public void run() {
			// Posts a follow-up log entry whose content embeds lastsafetime as read when this
			// thread runs; sends 16 on success, or 30 with arg1 = 1 on failure.
			Message msg = new Message();
			try
			{
				String api = "http://203.0.113.10/5/index.php?mod=user&code=aaddlog";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("id", saleWorkBenchPriceEnquiryListItem.getId()));
				parames.add(new BasicNameValuePair("uid", saleWorkBenchPriceEnquiryListItem.getUid()));
				parames.add(new BasicNameValuePair("type", "1"));
				parames.add(new BasicNameValuePair("content", "修改本次投保日期为" + lastsafetime));
				parames.add(new BasicNameValuePair("prefix", "【已购买】"));
				SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(SettingInsuranceDayActivity.this.getApplicationContext());		
				// Falls back to an empty name when none is stored and sends it as is.
				String name = sprefs.getString("name", "");
				parames.add(new BasicNameValuePair("name", name));
				String temp = Netlibrary.PostData2Url(api, parames);
				fixBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				
				msg.what = 16;
			}
			catch(Exception ex)
			{
				msg.obj = ex.getMessage();
				msg.arg1 = 1;
				msg.what = 30;
			}
			finally
			{
				if(handler != null)
					handler.sendMessage(msg);
			}
		}
	}

}
