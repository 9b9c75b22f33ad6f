/*
 * Lets a user enter a price quote for an enquiry item and posts it on a background thread. The
 * item and the account ids come from the launching intent, and the typed price is trimmed before
 * it is checked. UIHandler turns the worker's message code into either a toast or a move to
 * AppointAndEnquiryDetailActivity. The busy flag stops overlapping sends.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.saleworkbench.AppointAndEnquiryDetailActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CSTGuestAskPriceEnquiryActivity extends Activity implements OnClickListener{

	private ImageButton goback;
	private Button sendpriceButton;

	private UIHandler handler;
	private EditText baojiaEditText;
	private String remarks;
	private String price;
	private MainReturn returnResult;
	private SendFeedBackReturn sendFeedBackReturn;
	private SaleWorkBenchDriveAppointListItem saleWorkBenchDriveAppointListItem;
	private SaleWorkBenchPriceEnquiryListItem saleWorkBenchPriceEnquiryListItem;
	private String reporttype;
	private RequestThread requestThread ;
	private ProgressBar progressBar;
	/**
	 * Set before a send starts and cleared by both handler branches, so only one request runs at a
	 * time.
	 */
	private boolean busy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cstguestaskpriceenquiry);
		initView();
		initData();
	}
	private void initView(){
		goback = (ImageButton)findViewById(R.id.close);
		sendpriceButton = (Button)findViewById(R.id.sendprice_btn);
		goback.setOnClickListener(this);
		sendpriceButton.setOnClickListener(this);
		baojiaEditText =  (EditText)findViewById(R.id.baojia_et);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
	}
	/**
	 * The extras must hold "returnResult" and "reporttype". When the type is "priceenquiry", the
	 * enquiry item is loaded and its price fills the field; otherwise only the drive-appointment
	 * item is loaded.
	 */
	public void initData(){

		Bundle b = getIntent().getExtras();
		returnResult =(MainReturn)b.getSerializable("returnResult");
		reporttype   =b.getString("reporttype");
		if (reporttype.equals("priceenquiry")) {
			saleWorkBenchPriceEnquiryListItem = (SaleWorkBenchPriceEnquiryListItem) b.getSerializable("saleWorkBenchPriceEnquiryListItem");
			baojiaEditText.setText(saleWorkBenchPriceEnquiryListItem.getPrice());
		}else {
			saleWorkBenchDriveAppointListItem  = (SaleWorkBenchDriveAppointListItem) b.getSerializable("saleWorkBenchDriveAppointListItem");
		}
		
		// Moves the cursor to the end of any pre-filled price.
		baojiaEditText.setSelection(baojiaEditText.length()); 
		// One Runnable is reused; each send wraps it in a new Thread, so it reads the current
		// price field value each time.
		requestThread  = new RequestThread();
		handler        = new UIHandler();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			onBackPressed();
			break;
		case R.id.sendprice_btn:
			// Trimmed, so a price of spaces only is rejected with the input-error toast.
			price = baojiaEditText.getText().toString().trim();
			if (price != null && !price.equals("")) {
				postGuestPriceToServer();
			}else {
				Toast.makeText(getApplicationContext(), getString(R.string.inputerror),Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	private void postGuestPriceToServer(){

		// A return of 0 from getNetType shows the network-error toast instead of sending.
		if(CSTNet.getNetType(getApplicationContext()) != 0)
		{
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				new Thread(requestThread).start();
			}
		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this) ;
	}	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	class RequestThread implements Runnable {

		@Override
		public void run() {

			Message msg = new Message();
			try {
                String api = "http://203.0.113.10/5/index.php?mod=ask&code=update";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));			
				SharedPreferences mySharedPreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());   
				String roleCode = mySharedPreferences.getString("rolecode", "");
				// Only role codes "3" and "6" add menuid; any other stored value, or "" when
				// absent, adds nothing.
				if (roleCode.equals("3")||roleCode.equals("6")) {
					parames.add(new BasicNameValuePair("menuid", roleCode));	
				}

				// The id is taken from the price-enquiry item, and status is always sent as "1"
				// together with the typed price.
				parames.add(new BasicNameValuePair("id", saleWorkBenchPriceEnquiryListItem.getId()));
				parames.add(new BasicNameValuePair("baojia", price));
				parames.add(new BasicNameValuePair("status", "1"));
                String temp =   Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				// Code 4 means the post and parse finished; the handler still checks the reply's
				// ret value.
				msg.what=4;

			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what=30;
			}finally{
				// The message goes out in finally, so busy is reset whether the request succeeded
				// or threw.
				if(handler != null)
				handler.sendMessage(msg);// 执行Handler的sendMessage(msg)方法
			}

		}
		
	}
	
	class UIHandler extends Handler {
		public UIHandler() {
			super();
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}
		/**
		 * 接收处理返回的消息
		 */
		public void handleMessage(Message msg) {
			// Runs on the main looper because the handler is created in initData during onCreate.
			switch (msg.what) {
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				// Only a sys part with ret 100 counts as success; anything else shows the
				// request-error toast and keeps the screen open.
				if (sendFeedBackReturn.getSys() == null 
						|| 100 != sendFeedBackReturn.getSys().getRet()) {
					Toast.makeText(getApplicationContext(),getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				} else {
					// Success opens the detail screen as a price enquiry with empty remarks and
					// the same item and account data, then finishes this screen.
					Intent  mIntent = new Intent(getApplicationContext(),AppointAndEnquiryDetailActivity.class);
					Bundle  bundle  = new Bundle();						
					bundle.putString("reporttype", "priceenquiry");
					bundle.putString("remarks", "");
					bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", saleWorkBenchPriceEnquiryListItem);
					bundle.putSerializable("returnResult", returnResult);
					mIntent.putExtras(bundle);
			        startActivity(mIntent);
			        finish();
				}
				break;
		
			case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();			
				break;				 
			default:
				break;
			}
		}
	}
}
