/*
 * Fetches a list of guest return-visit items for the MainReturn passed in the launching Intent and
 * shows them in a CustomListView. initData starts a RequestThread on a background thread when the
 * network type is nonzero. The thread posts the parsed reply, or an error, to UIHandler, which
 * runs on the main thread and fills the list, the empty view and the adapter. The shared busy flag
 * keeps a second request from starting while one is running. The ontoprefresh and onbottomrefresh
 * flags decide whether a reply replaces or extends the list, and which list completion is
 * signalled.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.GuestVisitItem;
import com.torvifen.model.GuestVisitReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.torvifen.widget.ListviewInListview.GuestVisitNestListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GuestReturnVisitActivity extends Activity {

	private ImageButton goback;
	private ProgressBar progressBar;
	private CustomListView mCustomListView;
	private GuestVisitNestListAdapter adapter;
	private View listview_header_title_view;
	private TextView historytv;
	
	/**
	 * busy is set before a request starts and cleared only in handleMessage, so at most one
	 * request runs at a time; after a load-more, onbottomrefresh is true and ontoprefresh is
	 * false.
	 */
	private boolean busy,ontoprefresh,onbottomrefresh;
	private boolean gotoNext = false;
	/**
	 * Page counter starting at 1; only an empty reply while it is still 1 shows the no-data view.
	 */
	private int index = 1;
	private View nodataView;
	private RequestThread requestThread;
	private UIHandler handler;
	private String indexReport;
	private GuestVisitReturn winnerReturn;
	private MainReturn returnResult;
	
	/**
	 * Accumulates items across loads so a load-more can show every page fetched so far.
	 */
	public ArrayList<GuestVisitItem> allitemsList = new ArrayList<GuestVisitItem>();
	public ArrayList<GuestVisitItem> topitemsList = new ArrayList<GuestVisitItem>();
	public ArrayList<GuestVisitItem> bottomitemsList = new ArrayList<GuestVisitItem>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guestreturnvisit);
		
		goback = (ImageButton)findViewById(R.id.ref);
		goback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		nodataView = findViewById(R.id.nodata_view);
		progressBar = (ProgressBar)findViewById(R.id.login_processbar);
		
		listview_header_title_view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.listview_header_titleview, null);
		historytv = (TextView)listview_header_title_view.findViewById(R.id.history_text);
		mCustomListView = (CustomListView)findViewById(R.id.winnerlistview);
		// Both are off until the first reply arrives; handleMessage turns load-more on when the
		// reported total is at least 20.
		mCustomListView.setCanRefresh(false);
		mCustomListView.setCanLoadMore(false);
		
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			
			}

		});	
		initData();
	}

	
	public void initData(){
		
		// getExtras() must be non-null and hold a MainReturn under "returnResult"; its aid and
		// advid become the request parameters.
		returnResult = (MainReturn)(getIntent().getExtras().getSerializable("returnResult"));
		// Created here on the main thread, so its messages are handled there and may touch views.
		handler = new UIHandler();
		
		// A net type of 0 is taken as no connection: only a toast is shown and busy stays false.
		int netType = CSTNet.getNetType(getApplicationContext());
		if (netType != 0) {
			if (!busy) {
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
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The adapter's go-to-next flag picks the exit animation and is then cleared, so the next
		// pause uses the default animation.
		if (adapter!= null && adapter.getGoToNext()) {
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		if (adapter != null) {
			adapter.setGoToNext(false);
		}
	}
	
class RequestThread implements Runnable {

	private String winnerUrl;
	public RequestThread() {

	}

	@Override
	public void run() {
		// msg is filled in by whichever path runs and is sent from finally, so the UI always hears
		// back and can clear busy.
		Message msg = new Message();
		String temp = "";
		try {
			
			winnerUrl = "http://203.0.113.10/5/index.php?mod=index&code=revisit";
			List<NameValuePair> parames = new ArrayList<NameValuePair>();
			parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
			parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
			temp = Netlibrary.PostData2Url(winnerUrl, parames);
			// winnerReturn is a field read later by handleMessage; it is assigned before the
			// message is sent.
			winnerReturn = JsonHelper.toGuestVisitReturn(temp);
			// 4 marks a parsed reply, 30 a failure whose text goes in msg.obj.
			msg.what = 4;
		} catch (Exception e) {
			msg.obj = e.getMessage();
			msg.what = 30;
			return;
		} finally {
			// the result is always reported, also after a failure
			if (handler != null)
				handler.sendMessage(msg);
		}
	}
}

class UIHandler extends Handler {
	public UIHandler() {
		super();
	}

	@SuppressLint("HandlerLeak")
	public UIHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		
		case 4:
			busy =false;
			progressBar.setVisibility(View.GONE);
			// A reply is accepted only when sys is present and its ret equals 100.
			if (winnerReturn.getSys() != null && 100 == winnerReturn.getSys().getRet()) {
				
				// A top refresh replaces the accumulated items instead of appending to them.
				if (ontoprefresh) {
					allitemsList.clear();
				}
				
				if (winnerReturn.getItems().size() == 0 && index ==1) {
					nodataView.setVisibility(View.VISIBLE);
				} else {
					nodataView.setVisibility(View.GONE);
				}
				
				for(int i = 0;i < winnerReturn.getItems().size();i++){
					
					allitemsList.add(winnerReturn.getItems().get(i));
				}

				// Example: a total of 15 keeps load-more off, while a total of 20 or more turns it
				// on and installs the listener.
				if (winnerReturn.getTotal()<20) {
					mCustomListView.setCanLoadMore(false);
				}else {
					mCustomListView.setCanLoadMore(true);
				mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
					
					@Override
					public void onLoadMore() {
						// Uses the same guard as initData, requiring a connection and no running
						// request; it advances index and marks the load as a bottom refresh so the
						// reply is appended.
						int netType = CSTNet.getNetType(getApplicationContext());
						if (netType != 0) {
							if (!busy) {
								busy = true;
								requestThread = new RequestThread();
								new Thread(requestThread).start();
								handler = new UIHandler();	
								ontoprefresh = false;
								onbottomrefresh = true;
								index = (index + 1);
							}
						} else {
							Toast.makeText(getApplicationContext(),
									getString(R.string.neterror), Toast.LENGTH_SHORT).show();
						}	
					
					}
				});
				
				}
				// After a load-more the adapter shows the whole accumulated list; otherwise it
				// shows only this reply's items and scrolls to the top. Example: 40 accumulated
				// items with a total of 20 selects position 20.
				if (onbottomrefresh) {
					adapter = new GuestVisitNestListAdapter(GuestReturnVisitActivity.this,
							allitemsList,returnResult, indexReport);
					mCustomListView.setAdapter(adapter);
					mCustomListView.setSelection(allitemsList.size() - winnerReturn.getTotal());						
				}  else {
					adapter = new GuestVisitNestListAdapter(GuestReturnVisitActivity.this,
							winnerReturn.getItems(), returnResult,indexReport);
					mCustomListView.setAdapter(adapter);
					mCustomListView.setSelection(0);	
				}

				if (ontoprefresh) {
					adapter.notifyDataSetChanged();
					mCustomListView.onRefreshComplete();	
				} 
				if (onbottomrefresh) {
					adapter.notifyDataSetChanged();
					mCustomListView.onLoadMoreComplete();
				}
				
 			} else {
				// Any ret other than 100 leaves the list as it was; only a pending load-more is
				// completed.
				Toast.makeText(getApplicationContext(),
						getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
				}
				return;
			}
			break;
			
		case 30:
			// Clearing busy lets the user retry; the message text in msg.obj is not shown, only a
			// general link-error toast.
			busy = false;
			progressBar.setVisibility(View.GONE);
			if (onbottomrefresh) {
				mCustomListView.onLoadMoreComplete();
			}
			Toast.makeText(getApplicationContext(),
					getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
			return;
		}

	}
}
}
