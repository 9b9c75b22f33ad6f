/*
 * Shows a paged, filterable list of enquiry items fetched from a server, and opens a detail screen
 * for a tapped row. onCreate reads the launching Intent extras and wires the views. initData then
 * starts a RequestThread, which posts form parameters (aid, role-dependent uid/advid, filter type,
 * page) on a background thread and hands the parsed reply or the exception text to a UIHandler on
 * the main thread. The handler fills allitemsList, rebuilds the adapter and ends the
 * pull-to-refresh or load-more indicator. The fields type, index, busy, requestSeq, ontoprefresh
 * and onbottomrefresh are shared between these steps and decide what each request asks for and how
 * its reply is applied.
 */
package com.torvifen.serviceworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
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

import com.torvifen.managerclient.R;
import com.torvifen.adapter.ServiceWorkBenchPriceInsuranceAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 维修--工作台
 * */
public class ServiceWorkBenchPriceInsuranceActivity extends Activity implements View.OnClickListener{

	/*上面的筛选键*/
	private RelativeLayout topselectionType;
	/*工作台的主要标题*/
	private TextView title;
	/**
	 * 筛选标示
	 */
	private int type = -1;

	/*筛选项的PopupWindow*/
	private PopupWindow mPopupWindow;
	/*筛选项的全部*/
	private TextView allcomment;
	/*筛选项的待处理*/
	private TextView goodcomment;
	/*筛选项的已报价*/
	private TextView midcomment;
	/*筛选项的已购买*/
	private TextView yetbuy;
	/*筛选项的无效询价*/
	private TextView badcomment;

	/*主页界面传递过来的原始数据*/
	private MainReturn returnResult;

	/**
	 * Read from the Intent only when position is 1000; it is then sent to the server as dtype and
	 * passed on to the detail screen.
	 */
	private String dtype;
	/*订阅号的ID*/
	private String userid;
	/*我的报价--列表实体类*/
	private SaleWorkBenchPriceEnquiryListReturn ir;
	/**用户报表页面传递过来的实体类*/
	private SaleReportUserReportItem reportListItem;
	/*加载的Bar*/
	private ProgressBar progressBar;
	private RequestThread requestThread;
	/**
	 * Replaced by initData, refresh and load-more; a RequestThread posts to whichever instance
	 * this field holds when its request ends.
	 */
	private UIHandler handler;
	private boolean busy;
	/**
	 * Changed only by initData; each RequestThread copies it when built, and handleMessage
	 * compares that copy with the current value.
	 */
	private int requestSeq = 0;
	/*当页面的position*/
	private int position;
	/**
	 * Page number sent as page, starting at 1; load-more adds one, and a failed load-more takes it
	 * back, never below 1.
	 */
	private int index = 1;
	/**
	 * Backing list for every adapter created here; filters clear it, a successful top refresh
	 * clears it, and each successful reply appends its items.
	 */
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> allitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();

	private CustomListView mCustomListView;
	private ServiceWorkBenchPriceInsuranceAdapter adapter;
	/**
	 * Set true by pull-to-refresh and false by load-more; on a reply it makes handleMessage clear
	 * the list first and end the refresh indicator.
	 */
	private boolean ontoprefresh;
	/**
	 * Set by load-more; on a reply it makes handleMessage keep the existing rows, scroll near the
	 * new ones and end the load-more indicator.
	 */
	private boolean onbottomrefresh;
	/*返回按钮*/
	private ImageButton gobackButton;
	/*收索为空时的界面*/
	private View nodataView;
	private TextView noData;

	/**
	 * Set when a row opens the detail screen, so that onPause picks the forward slide animation.
	 */
	private boolean gotoNext = false;
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Public static so it can be read without an instance; true only between onResume and
		// onPause of this activity.
		isForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计用户使用
		// 用于获取用户时长信息
		MobclickAgent.onPause(this);
		isForeground = false;
		// Uses the forward animation if this screen or the adapter started a next screen,
		// otherwise the back animation; the adapter flag is then cleared so the next pause is
		// decided afresh.
		if((adapter != null && adapter.getGoToNext()) || gotoNext){
		    this.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		}else{
		    this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
		if(adapter != null){
		    adapter.setGoToNext(false);
		}
	}

	//友盟
	public static boolean isForeground = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serviceworkbenchpriceinsurance);
		// initView must run first, because initData and RequestThread read returnResult, userid,
		// position and the views it sets.
		initView();
		initData();
	}

	private void initView() {
	    /*从listView传递过来的订阅号的数据*/
		returnResult = (MainReturn) getIntent().getExtras()
				.getSerializable("returnResult");
		/*从主页面传递过来的position的值*/
		position = getIntent().getExtras().getInt("position");
		/*从listView传递过来的订阅号的ID*/
		userid = getIntent().getExtras().getString("uid");
		/*如果此时是从客户页面进来的*/
		if (position == 1000) {
			// Only position 1000 reads the report item and dtype; for any other position they stay
			// null and RequestThread sends neither.
			reportListItem = (SaleReportUserReportItem) getIntent().getExtras()
					.getSerializable("saleReportUserReportItem");
			dtype = getIntent().getExtras().getString("dtype");
		}
		gobackButton = (ImageButton) findViewById(R.id.reply_back);
		gobackButton.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		topselectionType = (RelativeLayout) findViewById(R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);
		title = (TextView) findViewById(R.id.reply_title);
		nodataView = findViewById(R.id.nodata_view);
		noData = (TextView) findViewById(R.id.reply_item_empty);
		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		// Pull-to-refresh reloads page 1 under the current filter; with no network only a toast is
		// shown.
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				if (CSTNet.getNetType(getApplicationContext()) != 0) {

					// busy allows only one request at a time. It is cleared in handleMessage case 4
					// or 30, and when a filter reloads the list.
					if (!busy) {
						busy = true;
						index = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
						handler = new UIHandler();
						ontoprefresh = true;
					}

				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.neterror), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Only list positions of 1 or more open a row; the adapter index is position minus
				// one, so position 1 maps to item 0.
				if((position - 1) > 0 || (position - 1) == 0){
				    gotoNext = true;

					SaleWorkBenchPriceEnquiryListItem item = (SaleWorkBenchPriceEnquiryListItem) adapter
							.getItem(position - 1);
					Intent inIntent = new Intent(
							ServiceWorkBenchPriceInsuranceActivity.this,
							PriceInsuranceDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("pricetype", Integer.valueOf(item.getIsread()));
					bundle.putString("remarks", "");
					bundle.putInt("position", ServiceWorkBenchPriceInsuranceActivity.this.position);
					if (ServiceWorkBenchPriceInsuranceActivity.this.position == 1000) {
						bundle.putString("dtype", dtype);
						bundle.putSerializable("saleReportUserReportItem",
										reportListItem);
					}
					bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", item);
					bundle.putSerializable("returnResult", returnResult);
					inIntent.putExtras(bundle);
					// The detail screen gets the item, returnResult and, for position 1000, the
					// report data; this activity then finishes, so backing out of the detail
					// screen does not return to this instance.
					inIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(inIntent);
					finish();
				}
			}
		});
		
	}
	/*初始化数据*/
	private void initData() {
		// Created on the main thread so that replies are handled there.
		handler = new UIHandler();
		// A new list load: replies to earlier requests are no longer used.
		requestSeq++;
		busy = false;
		// A network type of 0 is treated as no connection, and no request is made.
		if (CSTNet.getNetType(this) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(this, getString(R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tap builds and shows a new popup whose five options route back to this onClick.
		case R.id.xiaoshou_top_selection_type:
			initPopWindow(getApplicationContext(), v);
			break;
		case R.id.selection_one:/*显示筛选项的全部*/
			title.setText("续保询价");
			mPopupWindow.dismiss();
			// Filter codes sent as type are -1 for all, then 0, 1, 3 and 2 for the next four
			// options in order; each option clears the list, installs an empty adapter and reloads
			// from page 1.
			type = -1;
			index = 1;
			allitemsList.clear();
			adapter = new ServiceWorkBenchPriceInsuranceAdapter(
					ServiceWorkBenchPriceInsuranceActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case R.id.selection_two:/*显示筛选项的待处理*/
			title.setText("待处理");
			mPopupWindow.dismiss();
			type = 0;
			index = 1;
			allitemsList.clear();
			adapter = new ServiceWorkBenchPriceInsuranceAdapter(
					ServiceWorkBenchPriceInsuranceActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case R.id.selection_three:/*显示筛选项的已报价*/
			title.setText("已报价");
			mPopupWindow.dismiss();
			type = 1;
			index = 1;
			allitemsList.clear();
			adapter = new ServiceWorkBenchPriceInsuranceAdapter(
					ServiceWorkBenchPriceInsuranceActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case R.id.selection_four:/*显示筛选项的已购买*/
			title.setText("已购买");
			mPopupWindow.dismiss();
			type = 3;
			index = 1;
			allitemsList.clear();
			adapter = new ServiceWorkBenchPriceInsuranceAdapter(
					ServiceWorkBenchPriceInsuranceActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case R.id.selection_five:/*显示筛选项的无效询价*/
			title.setText("无效询价");
			mPopupWindow.dismiss();
			type = 2;
			index = 1;
			allitemsList.clear();
			adapter = new ServiceWorkBenchPriceInsuranceAdapter(
					ServiceWorkBenchPriceInsuranceActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case R.id.reply_back:
			goBack();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key is consumed (true is returned) and handled through goBack; other keys get
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {/*点击返回键*/
			flag = true;/*是否点击返回*/
			goBack();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
/*按返回的按钮的时候返回*/
	private void goBack() {
	    onBackPressed();

	}

	/*初始化PopupWindow*/
	private void initPopWindow(Context context, View x) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View menuView = inflater.inflate(R.layout.complain_selection_pop, null);
		mPopupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// A transparent background together with outside-touchable lets a tap outside the popup
		// close it.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(x, 0, 0);
			mPopupWindow.setFocusable(false);
		}

		allcomment = (TextView) menuView
				.findViewById(R.id.selection_one);/*筛选项的全部*/
		allcomment.setText("全部");
		allcomment.setOnClickListener(this);
		goodcomment = (TextView) menuView.findViewById(R.id.selection_two);/*筛选项的待处理*/
		goodcomment.setText("待处理");
		goodcomment.setOnClickListener(this);
		midcomment = (TextView) menuView.findViewById(R.id.selection_three);/*筛选项的已报价*/
		midcomment.setText("已报价");
		midcomment.setOnClickListener(this);
		yetbuy = (TextView) menuView.findViewById(R.id.selection_four);/*筛选项的已购买*/
		yetbuy.setText("已购买");
		yetbuy.setOnClickListener(this);
		badcomment = (TextView) menuView.findViewById(R.id.selection_five);/*筛选项的无效询价*/
		badcomment.setText("无效询价");
		badcomment.setOnClickListener(this);

	}

	/**
	 * Runs one POST on a background thread; seq is copied from requestSeq when the object is
	 * built, before the thread starts, so the reply is tagged with the load it belongs to.
	 */
	class RequestThread implements Runnable {
		private final int seq = requestSeq;
		public void run() {
			Message msg = new Message();
			msg.arg1 = seq;
			try {
				String api = "http://203.0.113.232/5/index.php?mod=op&code=xj";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				String rolecode = sharedPreferences.getString("rolecode", "");
				// A missing uid extra leaves userid null; equals then throws, and the catch
				// reports the request as case 30.
				if (!ServiceWorkBenchPriceInsuranceActivity.this.userid.equals("")) {/*判断是否是自己的订阅号*/
					parames.add(new BasicNameValuePair("uid", userid));
					// When uid is sent, advid is left out for rolecodes 16, 10, 9 and 4; when uid
					// is empty, it is left out only for 16, 10 and 4, so rolecode 9 sends advid.
					// An empty stored rolecode always sends advid.
					if (rolecode.equals("16") || rolecode.equals("10") || rolecode.equals("9") || rolecode.equals("4")) {/*如果访客和商家判断角色*/

					}else{
						parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
					}
				}else{
					if (rolecode.equals("16") || rolecode.equals("10") || rolecode.equals("4")) {/*如果访客和商家判断角色*/

					}else{
						parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
					}
				}
				if (position == 1000) {
					parames.add(new BasicNameValuePair("stype", "1"));/*原客户的标识*/
					 // The report item's date is sent as time only when the item is present.
					 if (reportListItem != null) {
						 parames.add(new BasicNameValuePair("time",
							 	reportListItem.getDate()));
					 }
					parames.add(new BasicNameValuePair("dtype", dtype));/*原客户的类型*/
				}
				// Rolecodes 9 and 15 also send the rolecode itself as menuid.
				if(rolecode.equals("9") || rolecode.equals("15")){
					parames.add(new BasicNameValuePair("menuid", rolecode));
				}
    
				// The filter type and the page number are sent as decimal strings, e.g. type -1
				// and page 1 on a first load.
				parames.add(new BasicNameValuePair("type", type+""));
				parames.add(new BasicNameValuePair("page", index+""));
				String temp = Netlibrary.PostData2Url(api, parames);
				// The parsed reply goes to the main thread in the message, and handleMessage stores
				// it in ir.
				msg.obj = JsonHelper.toSaleWorkBenchPriceEnquiryListReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				// getMessage can be null here; case 30 in the handler does not read obj.
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Whether the request succeeds or fails, it ends with exactly one message to the
				// handler.
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * The no-argument constructor ties the handler to the Looper of the thread that creates it,
	 * which is the main thread everywhere it is built here.
	 */
	class UIHandler extends Handler {

		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		public void handleMessage(Message message) {
			// A reply to a request made before the last list load is dropped.
			if (message.arg1 != requestSeq) {
				return;
			}
			switch (message.what) {
			case 4:
				ir = (SaleWorkBenchPriceEnquiryListReturn) message.obj;
				// busy is cleared here and in case 30, so a new refresh or load-more can start
				// once a response is handled.
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				// Success means sys is present with ret 100; anything else, including a missing
				// sys, takes the requesterror branch.
				if (ir.getSys() != null
						&& 100 == ir.getSys()
								.getRet()) {
					if (ontoprefresh) {
						allitemsList.clear();
					}
					 // The empty view shows only when page 1 comes back empty; an empty later page
					 // keeps the rows visible.
					 if(ir.getItems().size() == 0 && index == 1){
					     nodataView.setVisibility(View.VISIBLE);
					  }else{
					      nodataView.setVisibility(View.GONE);
					  }
					for (int i = 0; i < ir.getItems().size(); i++) {
						allitemsList.add(ir.getItems().get(i));
					}

					// A total below 20 turns load-more off; 20 or more turns it on and installs a
					// listener that requests index+1. For example, a total of 12 turns it off and
					// a total of 35 turns it on.
					if (ir.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
						
					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
							public void onLoadMore() {
								if (CSTNet.getNetType(getApplicationContext()) != 0) {

									if (!busy) {
										busy = true;
										index++;
										requestThread = new RequestThread();
										new Thread(requestThread).start();
										handler = new UIHandler();
										ontoprefresh = false;
										onbottomrefresh = true;
									}

								} else {
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.neterror),
											Toast.LENGTH_SHORT).show();
								}
							}
						});

					}
					if(onbottomrefresh){
						adapter = new ServiceWorkBenchPriceInsuranceAdapter(
								ServiceWorkBenchPriceInsuranceActivity.this, allitemsList);
						mCustomListView.setAdapter(adapter);
						// Selects row allitemsList.size() minus ir.getTotal(); for example, 40
						// rows with a total of 20 selects row 20.
						mCustomListView.setSelection(allitemsList.size() - ir.getTotal());
					}else{
						adapter = new ServiceWorkBenchPriceInsuranceAdapter(
								ServiceWorkBenchPriceInsuranceActivity.this, allitemsList);
						mCustomListView.setAdapter(adapter);
						// Refreshes and first loads jump to the top of the list.
						mCustomListView.setSelection(0);
					}
					if(ontoprefresh){
						adapter.notifyDataSetChanged();
						mCustomListView.onRefreshComplete();
					}
					if(onbottomrefresh){
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}
				} else {
					if (ontoprefresh)
						mCustomListView.onRefreshComplete();
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						// Undoes the index++ from load-more so the same page is asked for again;
						// for example, a failed page 3 sets index back to 2.
						if (index > 1)
							index--;
					}
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// On failure the link-error toast is shown, and busy, the progress bar, the refresh
			// or load-more indicator and the page number are reset.
			case 30:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				if (ontoprefresh)
					mCustomListView.onRefreshComplete();
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					if (index > 1)
						index--;
				}
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
	}

}
