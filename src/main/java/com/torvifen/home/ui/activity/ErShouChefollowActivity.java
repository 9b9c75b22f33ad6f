/*
 * Shows the follow-up log of one record, pages through it and posts new follow-up entries.
 * Requests run on background Runnables, and the outcome comes back to the UI thread as a Message
 * code: 4 means a list page arrived, 9 means a submit succeeded, and 30 means any failure. The
 * busy and submitBusy flags keep only one list request and one submit in flight at a time. The
 * page, ontoprefresh and onbottomrefresh fields tell the handler whether to replace or append
 * rows.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.adapter.ErShouCheFollowListAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.ErShouCheFollowReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ErShouChefollowActivity extends Activity implements View.OnClickListener {

	private UIHandler handler;
	private RequestThread requestThread;
	private SubmitThread submitThread;
	
	private ErShouCheFollowReturn recordReturn;
	/**
	 * Set only by load-more. The handler reads it to pick between appending rows and rolling back
	 * page after a failure.
	 */
	private boolean onbottomrefresh;
	private boolean ontoprefresh;
	
	private ImageButton gobackBtn;
	private Button submitBtn;
	private EditText contentEidText;
	private CustomListView mCustomListView;
	private ErShouCheFollowListAdapter adapter;
	private View nodataView;
	private ProgressBar progressBar;
	/**
	 * Set before each worker starts and cleared only in the handler, so repeated taps or pulls
	 * start no second request.
	 */
	private boolean busy,submitBusy;
	private String cardId;
	private MainReturn mainReturn;
	private String wface;
	
	/**
	 * One-based page number sent to the server. Pull-to-refresh and a successful submit reset it
	 * to 1, and load-more advances it.
	 */
	private int page = 1;
	/**
	 * Rows collected across pages. The load-more adapter is built from this list.
	 */
	private ArrayList<ErShouCheFollowReturn.ErShouCheFollowEntity> allitemsList = new ArrayList<ErShouCheFollowReturn.ErShouCheFollowEntity>(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nsdk_layout_rg_more_horizontal_list_item);
		initView();
		initData();
	}
	
	private void initView(){
		gobackBtn = (ImageButton) this.findViewById(R.style.ListView_defListItem);
		gobackBtn.setOnClickListener(this);
		
		progressBar = (ProgressBar) this.findViewById(com.torvifen.managerclient.R.id.login_processbar);
		nodataView = this.findViewById(com.torvifen.managerclient.R.id.nodata_view);
		
		mCustomListView = (CustomListView) this.findViewById(com.torvifen.managerclient.R.id.callListView);
        mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A network type of 0 means no connection. In that case no request starts and busy
				// stays unchanged.
				if(CSTNet.getNetType(getApplicationContext()) != 0){
					if(!busy){
						busy = true;
						handler = new UIHandler();
						ontoprefresh = true;
						page = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				}else{
					Toast.makeText(ErShouChefollowActivity.this, getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
				}
			}
        	
        });
		
        contentEidText = (EditText) this.findViewById(com.torvifen.managerclient.R.id.content_txt);
        submitBtn = (Button) this.findViewById(com.torvifen.managerclient.R.id.submit_btn);
        submitBtn.setOnClickListener(this);
	}
	
	/**
	 * Must run after initView, because it uses progressBar. The intent extras it reads are used by
	 * both worker Runnables.
	 */
	public void initData(){
		handler = new UIHandler();
		cardId = getIntent().getStringExtra("id");
		mainReturn = (MainReturn) this.getIntent().getSerializableExtra("mainReturn");
		wface = getIntent().getStringExtra("wface_url");
		if(CSTNet.getNetType(this) != 0){
			if(!busy){
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		}else{
			Toast.makeText(ErShouChefollowActivity.this, getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.style.ListView_defListItem:
			finish();
			break;
		case com.torvifen.managerclient.R.id.submit_btn:
			// A tap while a submit is still running is ignored without any toast.
			if(!submitBusy){
				if(!TextUtils.isEmpty(contentEidText.getText().toString().trim())){
					if(CSTNet.getNetType(this) != 0){
						submitBusy = true;
						progressBar.setVisibility(View.VISIBLE);
						submitThread = new SubmitThread();
						new Thread(submitThread).start();
					}else{
						Toast.makeText(ErShouChefollowActivity.this, getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(ErShouChefollowActivity.this, "请输入跟进信息", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the page number held at start time. The parsed result goes into the shared
	 * recordReturn field, which the handler reads only after message 4.
	 */
	class RequestThread implements Runnable{

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=zhihuan&code=loglist";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",mainReturn.getAid()));
				parames.add(new BasicNameValuePair("id",cardId));
				parames.add(new BasicNameValuePair("page",page+""));
				String temp = Netlibrary.PostData2Url(api, parames);
				// Any exception from the network or parse step, including a null mainReturn, lands
				// in the catch and becomes message 30.
				recordReturn = JsonHelper.toErShouCheFollowReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			}finally{
				// The message goes out even on failure, so busy and the progress bar always get
				// reset.
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Posts the text field's current content together with the advid and a name stored in default
	 * SharedPreferences.
	 */
	class SubmitThread implements Runnable{

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=zhihuan&code=addlog";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",mainReturn.getAid()));
				parames.add(new BasicNameValuePair("id",cardId));
				parames.add(new BasicNameValuePair("advid",mainReturn.getAdvid()));
				SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				parames.add(new BasicNameValuePair("advname",sprefs.getString("name", "")));
				parames.add(new BasicNameValuePair("content",contentEidText.getText().toString()));
				String temp = Netlibrary.PostData2Url(api, parames);
				ErShouCheFollowReturn submitReturn = JsonHelper.toErShouCheFollowReturn(temp);
				// Only a sys block with ret 100 counts as success. A missing sys block or any
				// other code is reported as failure 30, the same as an exception.
				msg.what = (null != submitReturn.getSys() && 100 == submitReturn.getSys().getRet()) ? 9 : 30;//0x09
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			}finally{
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Built with no Looper on the main thread, so handleMessage runs on the UI thread and may
	 * touch views.
	 */
	class UIHandler extends Handler{

        public UIHandler(){
        }

        @SuppressLint("HandlerLeak")
        public UIHandler(Looper looper)
        {
            super(looper);
        }
    	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				// A ret of 100 marks a good reply. Anything else finishes the refresh animations
				// and shows an error toast.
				if(null != recordReturn.getSys() && 100 == recordReturn.getSys().getRet()){
					// The empty view shows only when the first page has no rows. An empty later
					// page keeps the rows already listed.
					if(0 == recordReturn.getErShouCheEntities().size()&& page == 1){
						nodataView.setVisibility(View.VISIBLE);
					}else{
						nodataView.setVisibility(View.GONE);
					}
					// Clearing on a top refresh or on page 1 keeps rows from an earlier load from
					// duplicating the new first page.
					if(ontoprefresh || page == 1){
						allitemsList.clear();
					}
					for(int i=0;i<recordReturn.getErShouCheEntities().size();i++){
						allitemsList.add(recordReturn.getErShouCheEntities().get(i));
					}
					// A total below 20 turns off load-more. Otherwise a new load-more listener is
					// attached after each successful load.
					if(recordReturn.getTotal() < 20){
						mCustomListView.setCanLoadMore(false);
					}else{
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
							
							@Override
							public void onLoadMore() {
								if(CSTNet.getNetType(ErShouChefollowActivity.this) != 0){
									if(!busy){
										busy = true;
										handler = new UIHandler();
										ontoprefresh = false;
										onbottomrefresh = true;
										page++;
										requestThread = new RequestThread();
										new Thread(requestThread).start();
									}
								}else{
									Toast.makeText(ErShouChefollowActivity.this, getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
								}
							}
						}); 
					}
					// For load-more, the adapter is rebuilt over the combined list. The selection
					// is the combined size minus getTotal(); for example, 40 rows with a total of
					// 20 selects position 20.
					if(onbottomrefresh){
						adapter = new ErShouCheFollowListAdapter(ErShouChefollowActivity.this, allitemsList,mainReturn,wface);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size() - recordReturn.getTotal());
					}else{
						// In every other case, the adapter shows only the entities from this
						// latest reply and scrolls back to the top.
						adapter = new ErShouCheFollowListAdapter(ErShouChefollowActivity.this, recordReturn.getErShouCheEntities(),mainReturn,wface);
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
				}else{
					if (ontoprefresh) {
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
					}
					// Undoes the earlier page++ so a retried load-more asks for the same page
					// again.
					if (onbottomrefresh && !ontoprefresh) {
						page--;
					}
					Toast.makeText(ErShouChefollowActivity.this, getString(com.torvifen.managerclient.R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			// After a successful post, page 1 is reloaded with both refresh flags cleared, so the
			// new entry replaces the list. The progress bar stays visible until message 4 hides
			// it.
			case 9:
				submitBusy = false;
				contentEidText.setText("");
				if(!busy){
					busy = true;
					page = 1;
					ontoprefresh = false;
					onbottomrefresh = false;
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
				break;
			case 30:
				// Page is rolled back only when a load-more request was in flight. A failed submit
				// sends 30 while busy is false, so page is left alone.
				if (busy && onbottomrefresh && !ontoprefresh) {
					page--;
				}
				busy = false;
				submitBusy = false;
				progressBar.setVisibility(View.INVISIBLE);
				if (ontoprefresh) {
					mCustomListView.onRefreshComplete();
				}
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
				}
				Toast.makeText(ErShouChefollowActivity.this, getString(com.torvifen.managerclient.R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
    }
}
