/*
 * Searches guests by a typed term and shows the results as a paged list with pull-to-refresh and
 * load-more. A search click or a refresh sets page to 1 and starts a RequestThread, which posts
 * aid, advid, the search text and the page number, parses the reply into consumerReturn and sends
 * message 4 on success or 30 on failure to UIHandler. The handler runs on the main thread, clears
 * busy, rebuilds the adapter from the received rows and adjusts page. Tapping a row opens the
 * guest detail screen with that row's uid and the returnResult received through the intent.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torvifen.adapter.CSTGuestListAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.GWConsumerReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CSTSearchGuestActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private EditText searchTxt;
	private Button searchBtn;
	private GWConsumerReturn consumerReturn;
	
	private CustomListView mCustomListView;
	/**
	 * The 1-based page sent with each request; search and refresh reset it to 1, load-more raises
	 * it, and a failed load-more lowers it again.
	 */
	private int page = 1;
	/**
	 * These tell the handler which list gesture started the current request, so it can end the
	 * matching refresh or load-more indicator.
	 */
	private boolean ontoprefresh, onbottomrefresh;
	/**
	 * Holds every row received since the last first page or refresh; onItemClick reads uids from
	 * it.
	 */
	private List<GWConsumerReturn.GWConsumernEtityReturn> allitemsList = new ArrayList<GWConsumerReturn.GWConsumernEtityReturn>();
	private MainReturn returnResult;
	
	/**
	 * Set before each request thread starts and checked by search, refresh and load-more, so only
	 * one request runs at a time from these paths.
	 */
	private boolean busy = false;
	/**
	 * Created on the main thread while the activity is built, so handleMessage runs on that thread
	 * and may update views.
	 */
	private UIHandler handler = new UIHandler();
	private ProgressBar progressBar;
	private CSTGuestListAdapter adapter;
	private ImageButton backButn;
	protected Context mContext;

	private RequestThread requestThread;
	protected View nodataView;
	private final String mPageName = "CSTSearchGuestActivity";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_guest);
		mContext= this;
		initView();
		initData();
	}

	public void initView() {
		backButn = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		backButn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		progressBar=(ProgressBar) findViewById(R.id.login_processbar);
		nodataView = findViewById(R.id.nodata_view);
		mCustomListView=(CustomListView) findViewById(R.id.callListView);
		mCustomListView.setOnItemClickListener(this);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A network type of 0 is treated as no connection and only shows the network-error
				// toast.
				if (CSTNet.getNetType(mContext) != 0) {
					if (!busy) {
						busy=true;
						ontoprefresh = true;
						page=1;
						requestThread =new RequestThread();
						new Thread(requestThread).start();
					}
				} else {
					Toast.makeText(mContext,getString(R.string.neterror), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		searchTxt = (EditText) findViewById(R.id.edit_txt);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Blank or whitespace-only input shows a hint toast and sends no request.
				if(TextUtils.isEmpty(searchTxt.getText().toString().trim())){
					Toast.makeText(mContext, "请输入姓名或电话号码或车牌号码！", Toast.LENGTH_SHORT).show();
					return;
				}
				getData();
			}
		});
		
	}

	public void initData() {
		// returnResult must be in the launching intent's extras; its aid and advid go with every
		// request and it is passed on to the detail screen.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
	}

	public void getData(){
		if (CSTNet.getNetType(mContext) != 0) {
			if (!busy) {
				busy=true;
				page = 1;
				progressBar.setVisibility(View.VISIBLE);
				requestThread =new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(mContext,
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext,
				CSTGuestDataActivity.class);
		Bundle bundle = new Bundle();
		// position-1 is used because the list's row 0 is not a data row; the uid comes from the
		// accumulated list.
		bundle.putString("uid", allitemsList.get(position-1).getUid());
		bundle.putSerializable("returnResult", returnResult);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);

	} 
	class RequestThread implements Runnable {
		@Override
		public void run() {
			// The message is sent from the finally block even after the catch returns, so the
			// handler always gets either code 4 or code 30 and busy is always cleared.
			Message msg = new Message();
			try {
				String temp;
				String realurl = "http://203.0.113.10/5/index.php?mod=user&code=nslist";
				
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				parames.add(new BasicNameValuePair("search", searchTxt.getText().toString().trim()));
				parames.add(new BasicNameValuePair("page", page + ""));
				temp = Netlibrary.PostData2Url(realurl, parames);
				consumerReturn = JsonHelper.toGWConsumerReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				return;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}
	class UIHandler extends Handler {
		public UIHandler() {}
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 30:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				if (ontoprefresh) {
					mCustomListView.onRefreshComplete();
				}
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
				}
				// Only a failed load-more rolls the page back; for example, a failed request for
				// page 3 leaves page at 2, so the next load-more asks for page 3 again.
				if (onbottomrefresh && !ontoprefresh && page > 1) {
					page--;
				}
				Toast.makeText(
						mContext,
						getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// busy is cleared here, on a parsed reply, and on a failed request; until then, every
				// new request from search, refresh or load-more is ignored.
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				// A reply is accepted only when its sys block is present and its ret is 100;
				// anything else shows the request-error toast.
				if (consumerReturn.getSys()!=null && 100==consumerReturn.getSys().getRet()) {
					// The empty-result view appears only when the first page comes back with no
					// rows.
					if(consumerReturn.getConsumernList().size()==0 && page==1){
						nodataView.setVisibility(View.VISIBLE);
					}else{
						nodataView.setVisibility(View.GONE);
					}
					// A pull-to-refresh or a first page replaces the accumulated rows; otherwise the
					// new page is appended after them.
					if (ontoprefresh || page == 1) {
						allitemsList.clear();
					} 
					for (int i = 0; i < consumerReturn.getConsumernList().size(); i++) {
						allitemsList.add(consumerReturn.getConsumernList().get(i));
					}
					// A total under 20 turns load-more off; at 20 or more, load-more is enabled
					// and its listener is attached again on each successful reply.
					if (consumerReturn.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
							@Override
							public void onLoadMore() {
								if (CSTNet.getNetType(mContext) != 0) {
									if (!busy) {
										busy=true;
										handler = new UIHandler();
										ontoprefresh = false;
										onbottomrefresh = true;
										// The page is incremented before the thread starts, as the
										// refresh path sets page to 1 before starting.
										page= page + 1;
										requestThread =new RequestThread();
										new Thread(requestThread).start();
									}
								} else {
									Toast.makeText(mContext, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
								}
								
							}
						});
					}
					
					// After a load-more, the adapter wraps the whole accumulated list and the
					// selection is set to the accumulated size minus the reply's total; for
					// example, 40 rows and a total of 20 select row 20. Otherwise only the fresh
					// page is shown, scrolled to the top.
					if (onbottomrefresh) {
						adapter = new CSTGuestListAdapter(mContext, allitemsList);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size()-consumerReturn.getTotal());
					} else {
						adapter = new CSTGuestListAdapter(mContext, consumerReturn.getConsumernList());
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(0);
					}
					// The indicator for the gesture that started the request is closed only after
					// the new adapter is in place.
					if (ontoprefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}
				} else {
					if (ontoprefresh) {
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
					}
					// Same page rollback as on a failed request, here for a reply whose ret is not
					// 100.
					if (onbottomrefresh && !ontoprefresh && page > 1) {
						page--;
					}
					Toast.makeText(
							mContext,
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
}
