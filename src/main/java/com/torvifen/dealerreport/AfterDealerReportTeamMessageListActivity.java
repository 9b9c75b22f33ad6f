/*
 * Shows a paged list of team messages for a report entry, fetched on a background thread and
 * sorted by send type into four lists. Intent extras supply the account id, report date and type
 * values; onCreate wires the views, then initData starts the first request. Each RequestThread
 * posts a form, parses the reply into the shared field ir and sends handler a message with what 4
 * or 30, which is handled on the main thread to fill the lists and rebuild the adapter. The busy
 * flag allows one request at a time, while index, ontoprefresh and onbottomrefresh tell the
 * handler whether a reply starts over at page one or adds a page. A popup picks which of the four
 * lists backs the list view.
 */
package com.torvifen.dealerreport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.DealerReportTeamMessageListAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.DealerReportTeamMessageListItem;
import com.torvifen.model.DealerReportTeamMessageListReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AfterDealerReportTeamMessageListActivity extends Activity implements View.OnClickListener {

	private boolean gotoNext = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealerreport_teammessage);
		// initView must run first: initData shows progressBar, and the request thread reads the
		// extras fields that initView fills.
		initView();
		initData();
	}

	private TextView title;
	private MainReturn returnResult;
	private SaleReportUserReportItem reportListItem;
	private String reportType;
	private String rtype;
	private String stype;
	private String messageType;
	private UIHandler handler;
	private boolean busy;
	/**
	 * One-based page number sent as "page"; pull-to-refresh resets it to 1, load-more raises it by
	 * one, and a failed load-more lowers it again.
	 */
	private int index = 1;
	private void initView() {
		title=(TextView) findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		reportListItem = (com.torvifen.model.SaleReportUserReportItem) getIntent().getExtras().getSerializable("saleReportUserReportItem");
		reportType = getIntent().getExtras().getString("reporttype");
		rtype=getIntent().getExtras().getString("rtype");
		stype=getIntent().getExtras().getString("stype");
		// With the default, a missing extra yields an empty string, so the title is changed only
		// when the value is "wx".
		messageType=getIntent().getExtras().getString("messageType", "");

		if(messageType.equals("wx")){
			title.setText("微信群发");
		}

		topselectionType=(RelativeLayout) findViewById(R.id.xiaoshou_top_selection_type);
		gobackButton=(ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		progressBar=(ProgressBar) findViewById(R.id.login_processbar);
		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		// A pull restarts at page 1 and sets ontoprefresh so the handler clears all four lists
		// before adding the reply.
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			public void onRefresh() {
				if (CSTNet.getNetType(getApplicationContext()) == 0) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.neterror), Toast.LENGTH_SHORT)
							.show();
				} else {
					// A pull while a request is still running is dropped; busy is cleared only by
					// the handler.
					if (!busy) {
						busy = true;
						index = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
						handler = new UIHandler();
						ontoprefresh = true;
					}
				}
			}
		});
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long index) {
			}
		});
	}

	private TextView badcomment;
	private TextView midcomment;
	private TextView goodcomment;
	private TextView allcomment;

	private boolean onbottomrefresh;
	private boolean ontoprefresh;
	private ProgressBar progressBar;
	private RelativeLayout topselectionType;
	/**
	 * allitemsList gets every loaded item; the other three get only items whose send type matches
	 * one fixed string each, so an item with any other send type appears only in allitemsList.
	 */
	public ArrayList<DealerReportTeamMessageListItem> allitemsList = new ArrayList<DealerReportTeamMessageListItem>();
	public ArrayList<DealerReportTeamMessageListItem> gooditemsList = new ArrayList<DealerReportTeamMessageListItem>();
	public ArrayList<DealerReportTeamMessageListItem> miditemsList = new ArrayList<DealerReportTeamMessageListItem>();
	public ArrayList<DealerReportTeamMessageListItem> baditemsList = new ArrayList<DealerReportTeamMessageListItem>();

	/**
	 * First load: ontoprefresh and onbottomrefresh are both false here, so the handler neither
	 * clears the lists nor treats the reply as an added page.
	 */
	public void initData() {
		handler = new UIHandler();
		if (CSTNet.getNetType(this) == 0) {
			Toast.makeText(this, getString(R.string.neterror),
					Toast.LENGTH_SHORT).show();
		} else {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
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
		// The adapter's go-to-next flag picks the transition, and it is reset afterwards so a
		// later pause uses the right-side animations.
		if(adapter!=null&& adapter.getGoToNext()){
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		}else{
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		if(adapter!=null){
			adapter.setGoToNext(false);
		}
	}

	/**
	 * 0 to 3 select allitemsList, gooditemsList, miditemsList and baditemsList; the handler reads
	 * it to rebuild the adapter over the list the user picked.
	 */
	private int selectionType=0;
	private ImageButton gobackButton;
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			goBack();
			break;
		case R.id.xiaoshou_top_selection_type:
			initPopWindow(getApplicationContext(),view);
			break;
		// Each popup choice sets the title, closes the popup, records selectionType and builds a
		// new adapter over a list already in memory; no request is made.
		case R.id.selection_one:
			title.setText("全部消息");
			mPopupWindow.dismiss();
			selectionType=0;
			adapter = new DealerReportTeamMessageListAdapter(this,allitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_two:
			title.setText("系统推送");
			mPopupWindow.dismiss();
			selectionType=1;
			adapter = new DealerReportTeamMessageListAdapter(this,gooditemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_three:
			title.setText("后台群发");
			mPopupWindow.dismiss();
			selectionType=2;
			adapter = new DealerReportTeamMessageListAdapter(this,miditemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_four:
			title.setText("微信消息");
			mPopupWindow.dismiss();
			selectionType=3;
			adapter = new DealerReportTeamMessageListAdapter(this,baditemsList);
			mCustomListView.setAdapter(adapter);
			break;
		}
	}

	/**
	 * The back key goes through goBack and so through onBackPressed, which leads to the transition
	 * chosen in onPause.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void goBack() {
		this.onBackPressed();
	}

	private PopupWindow mPopupWindow;

	/**
	 * A new popup is inflated on each call, and its four rows send their clicks to this activity's
	 * onClick.
	 */
	private void initPopWindow(Context context, View parent) {

			View view=LayoutInflater.from(context).inflate(R.layout.comment_selection_pop, null);

			mPopupWindow=new PopupWindow(view,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// A fully transparent background is set so the popup has a drawable, which PopupWindow
			// needs for outside touches to dismiss it.
			ColorDrawable dw=new ColorDrawable(0x00000000);
			mPopupWindow.setBackgroundDrawable(dw);
			mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.update();
			if (!mPopupWindow.isShowing()) {
				mPopupWindow.showAsDropDown(parent, 0, 0);
	                // Focus is turned off once the popup is shown.
	                mPopupWindow.setFocusable(false);
	            }
			allcomment=(TextView)view.findViewById(R.id.selection_one);
			allcomment.setOnClickListener(this);
			allcomment.setText("全部消息");
			goodcomment=(TextView)view.findViewById(R.id.selection_two);
			goodcomment.setOnClickListener(this);
			goodcomment.setText("系统推送");
			midcomment=(TextView)view.findViewById(R.id.selection_three);
			midcomment.setOnClickListener(this);
			midcomment.setText("后台群发");
			badcomment=(TextView)view.findViewById(R.id.selection_four);
			badcomment.setOnClickListener(this);
			badcomment.setText("微信消息");
		}



	private RequestThread requestThread;

	private DealerReportTeamMessageListAdapter adapter;
	/**
	 * Written by the request thread and read by the handler when it gets what 4; each new request
	 * overwrites it.
	 */
	private DealerReportTeamMessageListReturn ir;
	private CustomListView mCustomListView;

	class RequestThread implements Runnable {

		/**
		 * msg is sent in the finally block, so each run sends exactly one message: what 4 once the
		 * reply is parsed, or what 30 with the exception text if posting or parsing throws.
		 */
		public void run() {
			Message msg = new Message();
			try {
				String post_url;
				// "wx" selects the wxlist code on the same endpoint; any other value selects
				// alist.
				if(messageType!=null && messageType.equals("wx")){
					post_url = "http://203.0.113.10/5/index.php?mod=appmsg&code=wxlist";
				}else{
					post_url = "http://203.0.113.10/5/index.php?mod=appmsg&code=alist";
				}
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// returnResult and reportListItem come from the intent extras; if either is null
				// the call throws and the run ends with what 30.
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				parames.add(new BasicNameValuePair("time", reportListItem.getDate()));
				// The "rtype" parameter carries reportType, the "reporttype" extra.
				parames.add(new BasicNameValuePair("rtype",reportType));
				parames.add(new BasicNameValuePair("stype",stype));
				// Sent as text, for example "1" on the first load and "2" after one load-more.
				parames.add(new BasicNameValuePair("page", index+""));
				String temp = Netlibrary.PostData2Url(post_url, parames);
				ir = JsonHelper.toteamMessageListReturn(temp);
				msg.what = 4;
				return;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				return;
			} finally {handler.sendMessage(msg);}
		}
		RequestThread() {}
	}
	class UIHandler extends Handler {

		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				// busy is cleared before the result is checked so a later pull or load-more can
				// start whether or not this reply succeeded.
				busy = false;
				if (progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);
				// A ret of 100 counts as success; a missing sys object or any other value shows
				// the request error toast.
				if (ir.getSys() != null && 100 == ir.getSys().getRet()) {
					// On a pull-to-refresh the old items are dropped so page 1 replaces them
					// instead of being appended.
					if(ontoprefresh){
						allitemsList.clear();
						gooditemsList.clear();
						miditemsList.clear();
						baditemsList.clear();
					}
					// sort each item into the per-sendtype lists
					for(int i=0;i<ir.getItems().size();i++){
					allitemsList.add(ir.getItems().get(i));
					if(ir.getItems().get(i).getSendtype().equals("系统推送")){
						gooditemsList.add(ir.getItems().get(i));
					}
					if(ir.getItems().get(i).getSendtype().equals("后台群发")){
						miditemsList.add(ir.getItems().get(i));
					}
					if(ir.getItems().get(i).getSendtype().equals("微信消息")){
						baditemsList.add(ir.getItems().get(i));
					}
					}
					// A total under 20 turns load-more off, for example 15; otherwise load-more is
					// on and its listener is installed again on each successful reply.
					if(ir.getTotal()<20){
						mCustomListView.setCanLoadMore(false);
					}else{
					mCustomListView.setCanLoadMore(true);
					mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

						@Override
						public void onLoadMore() {
							if (CSTNet.getNetType(getApplicationContext()) == 0) {
								Toast.makeText(getApplicationContext(),
										getString(R.string.neterror), Toast.LENGTH_SHORT)
										.show();
							} else {
								// busy lets only one request run at a time. It goes back to false
								// when a what 4 or what 30 message is handled.
								if (!busy) {
									busy = true;
									// Moves to the next page, for example from 1 to 2, before the
									// thread reads index.
									index++;
									requestThread = new RequestThread();
									new Thread(requestThread).start();
									handler = new UIHandler();
									// Marks the coming reply as an added page so the handler
									// appends it and keeps the four lists.
									ontoprefresh = false;
									onbottomrefresh = true;
								}
							}
						}
					});
					}
					// After an added page the adapter is rebuilt over the chosen list and scrolled
					// to its size minus ir.getTotal(); for 40 items and a total of 20 that is
					// position 20.
					if(onbottomrefresh){
						if(selectionType==0){
							adapter = new DealerReportTeamMessageListAdapter(AfterDealerReportTeamMessageListActivity.this,allitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(allitemsList.size()-ir.getTotal());
						}else if(selectionType==1){
							adapter = new DealerReportTeamMessageListAdapter(AfterDealerReportTeamMessageListActivity.this,gooditemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(gooditemsList.size()-ir.getTotal());
						}else if(selectionType==2){
							adapter = new DealerReportTeamMessageListAdapter(AfterDealerReportTeamMessageListActivity.this,miditemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(miditemsList.size()-ir.getTotal());
						}else if(selectionType==3){
							adapter = new DealerReportTeamMessageListAdapter(AfterDealerReportTeamMessageListActivity.this,baditemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(baditemsList.size()-ir.getTotal());
						}
					}else{
					// On the first load or a refresh, choice 0 gives the adapter ir.getItems()
					// itself rather than allitemsList, the other choices use their filtered lists,
					// and the view scrolls to the top.
					if(selectionType==0){
						adapter = new DealerReportTeamMessageListAdapter(AfterDealerReportTeamMessageListActivity.this,ir.getItems());
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(0);
					}else if(selectionType==1){
						adapter = new DealerReportTeamMessageListAdapter(AfterDealerReportTeamMessageListActivity.this,gooditemsList);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(0);
					}else if(selectionType==2){
						adapter = new DealerReportTeamMessageListAdapter(AfterDealerReportTeamMessageListActivity.this,miditemsList);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(0);
					}else if(selectionType==3){
						adapter = new DealerReportTeamMessageListAdapter(AfterDealerReportTeamMessageListActivity.this,baditemsList);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(0);
					}
					}
					// Ends the list view's refresh or load-more indicator once the new adapter is
					// in place.
					if(ontoprefresh){
						adapter.notifyDataSetChanged();
						mCustomListView.onRefreshComplete();
					}
					if(onbottomrefresh){
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror), Toast.LENGTH_SHORT)
							.show();
					// The failed request's indicator is closed; for a load-more, index steps back,
					// for example from 3 to 2, so the next try asks for the same page.
					if(ontoprefresh){
						mCustomListView.onRefreshComplete();
					}
					if(onbottomrefresh){
						mCustomListView.onLoadMoreComplete();
						if(index > 1)
							index--;
					}
					return;
				}
				break;
			// Posting or parsing failed: same cleanup as a rejected reply, with index stepped back
			// for a load-more, then the link error toast.
			case 30:
				busy = false;
				if (progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);
				if(ontoprefresh){
					mCustomListView.onRefreshComplete();
				}
				if(onbottomrefresh){
					mCustomListView.onLoadMoreComplete();
					if(index > 1)
						index--;
				}
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				return;
			default:
				break;
			}
		}
	}
}
