/*
 * Shows one person's prizes as a paged list loaded from a server. onCreate wires the back button
 * and pull-to-refresh, then initData reads the intent extras, sets the title and starts the first
 * request on a background thread when a network is present. RequestThread posts aid, wid and page,
 * parses the reply into guestPrizeReturn and sends message 4 on success or 30 with the error text,
 * and UIHandler applies it to the list on the main thread. The busy flag, the page index and the
 * two refresh flags are shared by all three and decide how each reply is merged.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.ShoppingVoucherListViewAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.GuestPrizeReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.WinnerSmallItem;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CSTSuperGuestPrizeActivity extends Activity{
	private TextView titletv;
	private ImageButton goback;
	private String name;
	private String uid;
	private boolean gotoNext = false;
	private MainReturn returnResult;
	private GuestPrizeReturn guestPrizeReturn;
	private UIHandler handler;
	private RequestThread requestThread;
	private boolean onbottomrefresh;
	private String reportType;
	private ShoppingVoucherListViewAdapter adapter;
	private TextView noData;
	private CustomListView mCustomListView;
	/**
	 * One-based page number: a top refresh resets it to 1, load-more increments it before the
	 * request, and a failed load-more decrements it again.
	 */
	private int index = 1;
	private ProgressBar progressBar;
	/**
	 * Set before any request thread starts and cleared by the handler, so a second refresh or
	 * load-more is ignored while one is running.
	 */
	private boolean busy;
	private boolean ontoprefresh;
	/**
	 * Items gathered across pages; a successful top refresh clears it before the new page is
	 * appended.
	 */
	public ArrayList<WinnerSmallItem> allitemsList= new ArrayList<WinnerSmallItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thewinners);
		goback = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		goback.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titletv = (TextView) findViewById(R.id.titlename);
		noData = (TextView) findViewById(R.id.reply_item_empty);
		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				// A network type of 0 is treated as offline, and only the toast is shown.
				if (CSTNet.getNetType(getApplicationContext()) != 0) {
					if (!busy) {
						busy = true;
						handler = new UIHandler();
						ontoprefresh = true;
						index = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.neterror), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		initData();
	}
	public void initData() {
		// getExtras() must be non-null here, and returnResult below must be present, because
		// RequestThread calls getAid() on it.
		uid = getIntent().getExtras().getString("uid");
		name = getIntent().getExtras().getString("name");
		if(name != null && !name.equals("")){
			titletv.setText(name+"的奖品");
		}else{
			titletv.setText("个人奖品");
		}
		reportType = getIntent().getExtras().getString("reporttype");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		}else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
		handler = new UIHandler();
	}
	class RequestThread implements Runnable {
		public void run() {

			// The message is sent from finally, so the handler hears about both outcomes.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=lot&code=fancolist";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult
						.getAid()));
				parames.add(new BasicNameValuePair("wid", uid));
				parames.add(new BasicNameValuePair("page", index + ""));
				
				String temp = Netlibrary.PostData2Url(api, parames);

				// Stored in a field rather than in the message; the handler reads it when it
				// receives what 4.
				guestPrizeReturn = JsonHelper
						.toGuestPrizeReturn(temp);
				
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// If no handler has been assigned yet, the message is dropped.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}
	// handler类接收消息
	class UIHandler extends Handler {
		public UIHandler() {
		}
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
				if (ontoprefresh) {
					mCustomListView.onRefreshComplete();
				}
				// Undoes the increment from a failed load-more, e.g. index 3 returns to 2, so the
				// next load-more asks for page 3 again.
				if (onbottomrefresh && !ontoprefresh) {
					index--;
					mCustomListView.onLoadMoreComplete();
				}
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				// Both the success and the failure message clear busy, and busy gates every new request.
				busy = false;
				progressBar.setVisibility(View.GONE);
				// Only a sys block with ret 100 counts as success; anything else goes to the error
				// branch.
				if (guestPrizeReturn.getSys() != null && 100 == guestPrizeReturn.getSys().getRet()) {
					
					if(ontoprefresh == true){
						allitemsList.clear();
					}
					// The empty notice appears only when the first page has no items.
					if(guestPrizeReturn.getItems().size() == 0 && index == 1){
						noData.setVisibility(View.VISIBLE);
					}else{
						noData.setVisibility(View.GONE);
					}
					// Only the inner items of the first element of getItems() are appended.
					for(int i=0;i<guestPrizeReturn.getItems().get(0).getItems().size();i++){ 
						allitemsList.add(guestPrizeReturn.getItems().get(0).getItems().get(i));
					}
					// A total below 20 turns off load-more; otherwise the load-more listener is
					// installed again on every successful reply.
					if(guestPrizeReturn.getTotal() < 20){
						mCustomListView.setCanLoadMore(false);
					}else{
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
							public void onLoadMore() {
								if (CSTNet.getNetType(getApplicationContext()) != 0) {
									if (!busy) {
										busy = true;
										handler = new UIHandler();
										ontoprefresh = false;
										onbottomrefresh = true;
										index++;
										requestThread = new RequestThread();
										new Thread(requestThread).start();
									}
								} else {
									Toast.makeText(getApplicationContext(),
											getString(R.string.neterror), Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
					}
					
					// onbottomrefresh is never cleared, so after any load-more this branch handles
					// later replies too.
					if (onbottomrefresh == true) {
						adapter = new ShoppingVoucherListViewAdapter(
								CSTSuperGuestPrizeActivity.this, allitemsList,reportType,returnResult);
						mCustomListView.setAdapter(adapter);
						// Scrolls to size minus total; with 40 items collected and a total of 20
						// it selects position 20.
						mCustomListView.setSelection(allitemsList.size()
								- guestPrizeReturn.getTotal());

					} else {
						// The first load binds this reply's own item list, not allitemsList.
						adapter = new ShoppingVoucherListViewAdapter(
								CSTSuperGuestPrizeActivity.this, guestPrizeReturn.getItems().get(0).getItems(),reportType,returnResult);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(0);
					}
					if(ontoprefresh){
						adapter.notifyDataSetChanged();
						mCustomListView.onRefreshComplete();
					}
					
					if (onbottomrefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}
				} else {
					// A non-success reply still ends whichever refresh animation is running.
					if (ontoprefresh) {
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
					}
					if (onbottomrefresh && !ontoprefresh) {
						index--;
					}
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause to record the session for analytics.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (gotoNext) {
			// 向下开启下一界面
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			// 向上返回上一界面
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		// Cleared after each pause, so the next pause uses the back animation unless gotoNext is
		// set again.
		gotoNext = false;
	}
}
