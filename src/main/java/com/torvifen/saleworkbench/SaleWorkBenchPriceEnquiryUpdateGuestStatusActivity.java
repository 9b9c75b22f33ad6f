/*
 * Lets the user accept or decline a guest's status on a sales enquiry. Tapping the accept row sets
 * status 1 and opens the guest enquiry screen with the same extras. Tapping the decline row sets
 * status 2 and posts the status to the server on a background thread. The thread reports back
 * through a Handler message, and the busy flag keeps a second post from starting until that
 * message has been handled. The status value and the parsed reply are written on the worker side
 * and read on the main thread.
 */
package com.torvifen.saleworkbench;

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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.guest.CSTGuestAskPriceEnquiryActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SaleWorkBenchPriceEnquiryUpdateGuestStatusActivity extends Activity implements View.OnClickListener{
	private ImageButton goback;
	private LinearLayout ok_ll;
	private TextView gueststatus_tv,status_tv;
	private LinearLayout cancel_ll;
	private MainReturn returnResult;
	private SaleWorkBenchPriceEnquiryListItem saleWorkBenchPriceEnquiryListItem;
	private SaleWorkBenchDriveAppointListItem saleWorkBenchDriveAppointListItem;
	 private UIHandler handler;
	 private RequestThread requestThread;
	 private String reporttype;
	 private SendFeedBackReturn sendFeedBackReturn;
	 /**
	  * Set just before a post starts and cleared in both handler branches, so taps made while a
	  * request is in flight are ignored.
	  */
	 private boolean busy = false;
	 /**
	  * Sent to the server as "status" and later forwarded as "reporttype". Accept sets it to 1 and
	  * decline sets it to 2.
	  */
	 private int status = 1;
	 private ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.updategueststatus);
		initView();
		initData();
	}
	public void initView(){
		// This id must match the case label used in onClick for the back button to respond.
		goback = (ImageButton)this.findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gueststatus_tv = (TextView)this.findViewById(R.id.gueststatus_tv);
		status_tv = (TextView)this.findViewById(R.id.status_tv);
		ok_ll = (LinearLayout)this.findViewById(R.id.ok_ll);
		cancel_ll=(LinearLayout)this.findViewById(R.id.cancel_ll);
		goback.setOnClickListener(this);
		ok_ll.setOnClickListener(this);
		cancel_ll.setOnClickListener(this);
	    progressBar = (ProgressBar)this.findViewById(R.id.login_processbar);
	}
	public void initData(){
		// The extras must be present and must include "reporttype", because equals is called on it
		// directly. Only the list item matching the type is read; the other field stays null.
		returnResult =(MainReturn)this.getIntent().getExtras().getSerializable("returnResult");
		reporttype = this.getIntent().getExtras().getString("reporttype");
		if (reporttype.equals("priceenquiry")) {
			saleWorkBenchPriceEnquiryListItem =(SaleWorkBenchPriceEnquiryListItem)this.getIntent().getExtras().getSerializable("saleWorkBenchPriceEnquiryListItem");			
		}else {
			saleWorkBenchDriveAppointListItem =(SaleWorkBenchDriveAppointListItem) this.getIntent().getExtras().getSerializable("saleWorkBenchDriveAppointListItem");
		}
		// One Runnable instance is reused for every post. The Handler is built with the no-arg
		// constructor on the main thread, so handleMessage runs on the UI thread.
		requestThread=new RequestThread();
        handler=new UIHandler();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case com.baidu.navisdk.R.style.ListView_defListItem:
			this.onBackPressed();
			break;
		case R.id.ok_ll:
			// The accept path sends no request of its own; the enquiry item and returnResult are
			// handed on to the next screen.
			status = 1;
			Intent it = new Intent(getApplicationContext(),
					CSTGuestAskPriceEnquiryActivity.class);
			Bundle b=new Bundle();
			b.putString("reporttype", reporttype);
			b.putSerializable("saleWorkBenchPriceEnquiryListItem", saleWorkBenchPriceEnquiryListItem);
			b.putSerializable("returnResult", returnResult);
			it.putExtras(b);					
			startActivity(it);	
			break;
		case R.id.cancel_ll:
			status = 2;
			postGuestStatusToServer();
			break;			
		}
	}
	private void postGuestStatusToServer(){
		// A network type of 0 is treated as no connection, and only a toast is shown.
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(ProgressBar.VISIBLE);
				new Thread(requestThread).start();
			}			
		}else {
			Toast toast=Toast.makeText(getApplicationContext(), this.getString(R.string.neterror), Toast.LENGTH_SHORT);
			toast.show();			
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
	}
	class RequestThread implements Runnable{

		@Override
		public void run() {
			// The message is sent from finally, so every run reaches the handler and busy is
			// always cleared.
			final Message msg=new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=ask&code=update";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid",
						returnResult.getAdvid()));
				SharedPreferences setPreferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				String roleCode = setPreferences.getString("rolecode", "");
				// A menuid parameter is added only for role codes "3" and "6"; for any other
				// stored role, or none, it is omitted.
				if (roleCode.equals("3") || roleCode.equals("6")) {
					parames.add(new BasicNameValuePair("menuid", roleCode));
				}
				parames.add(new BasicNameValuePair("id",saleWorkBenchPriceEnquiryListItem.getId()));
				parames.add(new BasicNameValuePair("status", String.valueOf(status)));
				// Any exception from posting or parsing becomes message 30, with the exception
				// text in obj.
				String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 4;
				
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			}finally{
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
		
	}
	class UIHandler extends Handler{
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak") public UIHandler(Looper L) {
			super(L);
		}
		public void handleMessage(Message msg) {
			switch (msg.what) {			
			case 4:
				busy = false;
				progressBar.setVisibility(ProgressBar.GONE);
				// A reply counts as successful only when sys is present and its ret equals 100.
				// Anything else shows the request-error toast and stays on this screen.
				if (sendFeedBackReturn.getSys() == null||100!=sendFeedBackReturn.getSys().getRet()) {
					Toast toast=Toast.makeText(getApplicationContext(),  SaleWorkBenchPriceEnquiryUpdateGuestStatusActivity.this.getString(R.string.requesterror), Toast.LENGTH_SHORT);
					toast.show();
				}else {										
					Intent it = new Intent(getApplicationContext(),
							AppointAndEnquiryDetailActivity.class);
					Bundle b=new Bundle();
					// The status is passed on as the report type; after a decline this is "2".
					b.putString("reporttype", String.valueOf(status));
					b.putString("remarks", "");
					b.putSerializable("saleWorkBenchPriceEnquiryListItem", saleWorkBenchPriceEnquiryListItem);
					b.putSerializable("returnResult", returnResult);
					it.putExtras(b);					
					startActivity(it);
					// Finishing here removes this screen, so going back from the detail screen
					// skips it.
					finish();										
				}
				break;
				
				// Code 30 shows the link-error toast, then falls through into default, which does
				// nothing.
				case 30:
					busy = false;
					progressBar.setVisibility(ProgressBar.GONE);
					Toast toast = Toast.makeText(getApplicationContext(),
							SaleWorkBenchPriceEnquiryUpdateGuestStatusActivity.this
									.getString(R.string.linkerror),
							Toast.LENGTH_SHORT);
					toast.show();
			
				default:
				break;	
			}
		}
		
	}
}
