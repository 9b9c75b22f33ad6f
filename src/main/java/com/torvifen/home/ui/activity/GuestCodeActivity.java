/*
 * Shows the current user's guest codes as swipeable pages with up to five indicator dots, and
 * opens the add screen only while fewer than five codes exist. initData, and onResume when
 * gotoNext is set, start two background runnables. One posts aid and uid and parses the code list.
 * The other posts aid and fetches a car-number header that is forwarded to the add screen. Each
 * writes its result into a field and posts a message to UIHandler, which runs on the main thread,
 * clears the matching busy flag and rebuilds the pager and dots.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.GuestCodeAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.GuestCodeListReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *	二维码列表
 */
public class GuestCodeActivity extends Activity implements View.OnClickListener {

	/**
	 * Written by PersonCodeListThread on a worker thread and read on the main thread by UIHandler
	 * and onClick; it stays null until the first successful load, and while null the add button
	 * does nothing.
	 */
	private GuestCodeListReturn guestCodeListReturn;
	protected View view;
	LayoutInflater mInflater;
	private ViewPager detailPager;
	private GuestCodeAdapter guestCodeAdapter;
	/**
	 * Set when a list request starts and cleared by message 20, or by message 30 without arg1 26;
	 * while it is true, initData and onResume start no second list request.
	 */
	private boolean personcodelistbusy = false;
	private UIHandler handler;
	private Button gobackButton,addButton;
	private ProgressBar progressBar;
	private View nocodeView,viewpageView;
	private String uid;
	/**
	 * Written by CarNoHeaderThread; while it is null, because that request has not finished or has
	 * failed, onClick passes an empty header to the add screen.
	 */
	private SaleWorkBenchReturn carnoHeaderReturn;
	private PersonCodeListThread personCodeListThread;
	private CarNoHeaderThread carNoHeaderThread;
	private boolean carnoheaderbusy = false;
	/**
	 * Set when a list with a nonzero total loads or the add screen opens; onResume reloads and
	 * then clears it, and onPause uses it to choose the transition.
	 */
	private boolean gotoNext = false;
	private TextView nodata,addtv;
	private MainReturn returnResult;
	/**
	 * Indicator views in page order, rebuilt on every list load; onPageSelected indexes it
	 * directly by pager position.
	 */
	private List<View> dots = new ArrayList<View>();
	/**
	 * Last selected page, used to move the highlight in onPageSelected and to restore it when the
	 * dots are rebuilt.
	 */
	private int oldPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.guestcodefragment);
		
		initView();
		initData();
	}

	public void initView(){
		gobackButton = (Button)findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		addButton = (Button)findViewById(R.id.addbutton);
		addButton.setOnClickListener(this);
		nodata = (TextView)findViewById(R.id.reply_item_empty);
		addtv = (TextView)findViewById(R.id.add_tv);
		nocodeView = findViewById(R.id.nocode_ll);
		viewpageView = findViewById(R.id.layout_bottom);
		detailPager = (ViewPager) findViewById(R.id.main_perfomance_viewpager);
		progressBar = (ProgressBar)findViewById(R.id.login_processbar);
		// The intent must carry extras with "id" and a serializable "returnResult"; getExtras
		// returns null for an intent without extras.
		uid = getIntent().getExtras().getString("id");
		returnResult = (MainReturn)getIntent().getExtras().getSerializable("returnResult");
		detailPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Resets the previous dot to the plain background and gives the new one the
				// highlighted background; for example, moving from page 0 to page 2 resets dots[0]
				// and marks dots[2].
				dots.get(oldPosition).setBackgroundResource(
						com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_quit_guidance);
				dots.get(position).setBackgroundResource(
						com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_north2d_night);
				oldPosition = position;
			
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
	public void initData(){
		// Codes are requested and the add button is shown only when getHapi() is 1; any other
		// value shows just the empty view.
		if(returnResult.getHapi() == 1){

			// A network type of 0 is treated as offline: a toast is shown and nothing is
			// requested, but the add button is still made visible.
			if(CSTNet.getNetType(getApplicationContext()) != 0){
				// Created here on the main thread, so handleMessage runs there; the worker threads
				// send nothing while handler is null.
				handler = new UIHandler();
				if(!personcodelistbusy){
					personcodelistbusy = true;
					progressBar.setVisibility(View.VISIBLE);
					personCodeListThread = new PersonCodeListThread();
					new Thread(personCodeListThread).start();
				}
				if(!carnoheaderbusy){
					carnoheaderbusy = true;
					carNoHeaderThread = new CarNoHeaderThread();
					new Thread(carNoHeaderThread).start();
				}
			}else{
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}
			
			addButton.setVisibility(View.VISIBLE);
		}else{
			nocodeView.setVisibility(View.VISIBLE);
		}
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case com.baidu.navisdk.R.style.ListView_defListItem:
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			onBackPressed();
			break;
		case R.id.addbutton:
		{
			// With the list loaded, 4 items opens the add screen and 5 or more shows the limit
			// toast; if the list is still null, neither branch runs.
			if(guestCodeListReturn != null && guestCodeListReturn.getItems().size() < 5){
				// Makes onPause use the forward animation and makes onResume reload the list after
				// the add screen returns.
				gotoNext = true;
				Intent intent = new Intent(getApplicationContext(), AddGuestCodeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				bundle.putString("id", uid);
				if(carnoHeaderReturn != null){
					bundle.putString("carnoheader", carnoHeaderReturn.getCarnoHeader());
				}else{
					bundle.putString("carnoheader", "");
				}
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			}else if(guestCodeListReturn != null && (guestCodeListReturn.getItems().size() > 5 || guestCodeListReturn.getItems().size() == 5)){
				Toast toast = Toast.makeText(getApplicationContext(),"亲，暂只支持添加五个",Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
			break;
		}
	}
	
	/**
	 * Applies worker results on the main thread: 20 means the list loaded, 26 means the header
	 * loaded, and 30 means either request failed.
	 */
	class UIHandler extends Handler{
		public UIHandler(){
			
		}
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper){
			super(looper);
		}
		public void handleMessage(Message msg){
			switch(msg.what){
			case 20:
				personcodelistbusy = false;
				progressBar.setVisibility(View.GONE);
				// Total and item count are checked separately, so a nonzero total with an empty
				// item list still ends up showing the empty view.
				if(guestCodeListReturn.getTotal() == 0){
					nocodeView.setVisibility(View.VISIBLE);
					addtv.setVisibility(View.GONE);
					viewpageView.setVisibility(View.GONE);
				}else{
					gotoNext = true;
					if(guestCodeListReturn.getItems().size() > 0){
						nocodeView.setVisibility(View.GONE);
						viewpageView.setVisibility(View.VISIBLE);
						detailPager.setCurrentItem(0);
					}else{
						nocodeView.setVisibility(View.VISIBLE);
						viewpageView.setVisibility(View.GONE);
					}
					
					// page indicator dots, one per code
					dots.clear();
					// Dots appear only for two or more items; for example, 3 items adds and shows
					// dot0 through dot2 and hides dot3 and dot4, and a single item hides all five.
					if(guestCodeListReturn.getItems().size() > 1){
						dots.add(findViewById(R.id.v_dot0));
						findViewById(R.id.v_dot0).setVisibility(View.VISIBLE);
						dots.add(findViewById(R.id.v_dot1));
						findViewById(R.id.v_dot1).setVisibility(View.VISIBLE);
						if(guestCodeListReturn.getItems().size() == 2){
							findViewById(R.id.v_dot2).setVisibility(View.GONE);
							findViewById(R.id.v_dot3).setVisibility(View.GONE);
							findViewById(R.id.v_dot4).setVisibility(View.GONE);
						}else if(guestCodeListReturn.getItems().size() == 3){
							dots.add(findViewById(R.id.v_dot2));
							findViewById(R.id.v_dot2).setVisibility(View.VISIBLE);
							findViewById(R.id.v_dot3).setVisibility(View.GONE);
							findViewById(R.id.v_dot4).setVisibility(View.GONE);
						}else if(guestCodeListReturn.getItems().size() == 4){
							dots.add(findViewById(R.id.v_dot2));
							findViewById(R.id.v_dot2).setVisibility(View.VISIBLE);
							dots.add(findViewById(R.id.v_dot3));
							findViewById(R.id.v_dot3).setVisibility(View.VISIBLE);
							findViewById(R.id.v_dot4).setVisibility(View.GONE);
						}else if(guestCodeListReturn.getItems().size() == 5){
							dots.add(findViewById(R.id.v_dot2));
							findViewById(R.id.v_dot2).setVisibility(View.VISIBLE);
							dots.add(findViewById(R.id.v_dot3));
							findViewById(R.id.v_dot3).setVisibility(View.VISIBLE);
							dots.add(findViewById(R.id.v_dot4));
							findViewById(R.id.v_dot4).setVisibility(View.VISIBLE);
						}
						// Each pass marks dots[oldPosition] highlighted and then resets dots[i],
						// so only dots[oldPosition] keeps the highlight; for example, with 3 items
						// and oldPosition 1, dot1 is highlighted and dots 0 and 2 are plain.
						for (int i = 0; i < guestCodeListReturn.getItems().size(); i++) {
							if (oldPosition == 0) {
								dots.get(0).setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_north2d_night);
								dots.get(i).setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_quit_guidance);
							}else{
								dots.get(oldPosition).setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_north2d_night);
								dots.get(i).setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_quit_guidance);
							}
						}
						
					}else{
						findViewById(R.id.v_dot0).setVisibility(View.GONE);
						findViewById(R.id.v_dot1).setVisibility(View.GONE);
						findViewById(R.id.v_dot2).setVisibility(View.GONE);
						findViewById(R.id.v_dot3).setVisibility(View.GONE);
						findViewById(R.id.v_dot4).setVisibility(View.GONE);
					}
					
					// A new adapter replaces the old one on every successful load, so the pages
					// always reflect the latest list.
					guestCodeAdapter = new GuestCodeAdapter(GuestCodeActivity.this, guestCodeListReturn, uid,returnResult);
					detailPager.setAdapter(guestCodeAdapter);
				}
				
				break;
			// The header value is read later in onClick, so here only the busy flag is cleared.
			case 26:
				carnoheaderbusy = false;
				break;
			case 30:
				// arg1 26 marks a failure from CarNoHeaderThread; any other failure comes from the
				// list request, which also hides the progress bar.
				if(msg.arg1 == 26){
					carnoheaderbusy = false;
				}else{
					personcodelistbusy = false;
					progressBar.setVisibility(View.GONE);
				}
				break;
			}
		}
	}
	/**
	 * Runs on a plain Thread; any exception from the request, from parsing or from a null
	 * returnResult becomes message 30 with its text in obj, and finally sends either outcome.
	 */
	class PersonCodeListThread implements Runnable{
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.1/5/index.php?mod=account&code=qrlist";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				parames.add(new BasicNameValuePair("uid",uid));
				String temp = Netlibrary.PostData2Url(api, parames);
				guestCodeListReturn = JsonHelper.toGuestListCodeReturn(temp);
				msg.what = 20;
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
	/**
	 * Follows the same pattern as the list runnable but posts only aid; on failure it sets arg1 to
	 * 26 so the handler clears carnoheaderbusy.
	 */
	class CarNoHeaderThread implements Runnable{
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.1/5/index.php?mod=account&code=pfcp";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				String temp = Netlibrary.PostData2Url(api, parames);
				carnoHeaderReturn = JsonHelper.toSaleWorkBenchReturn(temp);
				msg.what = 26;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				msg.arg1 = 26;
			}finally{
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads only when gotoNext was set, meaning after a nonempty load or on return from the
		// add screen; the busy flags stop a request that is still running from being duplicated.
		if(gotoNext){
			if(CSTNet.getNetType(getApplicationContext()) != 0){
				handler = new UIHandler();
				if(!personcodelistbusy){
					personcodelistbusy = true;
					progressBar.setVisibility(View.VISIBLE);
					personCodeListThread = new PersonCodeListThread();
					new Thread(personCodeListThread).start();
				}
				if(!carnoheaderbusy){
					carnoheaderbusy = true;
					carNoHeaderThread = new CarNoHeaderThread();
					new Thread(carNoHeaderThread).start();
				}
			}else{
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}
		}
		// Cleared even when offline, so a reload is not retried on each resume until something
		// sets the flag again.
		gotoNext = false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// When gotoNext is true the user is moving forward to another screen, so the slide-out
		// pair is used; otherwise the push-right pair used when leaving is applied.
		if(gotoNext){
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		}else{
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

}
