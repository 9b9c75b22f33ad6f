/*
 * Shows a paged list of point records for the signed-in user, filtered by a date range and, for
 * role "1", by a department tab. Dates and ids come from the launching intent, or from a later
 * intent via onNewIntent, which can work out a week or month range. requestData resets to page 1
 * and starts a RequestThread, which posts form fields chosen by the stored role code, parses the
 * reply into ir and reports through UIHandler: what 4 on success, 30 on an exception. The handler
 * fills the header texts, rebuilds the item lists and installs a load-more listener that raises
 * index and reruns the same thread; the busy flag blocks a second request until the first reply is
 * handled.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.IntegralAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.InteGral;
import com.torvifen.model.IntegralListReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 个人积分
 */
public class PersonalIntegralActivity extends Activity implements View.OnClickListener {


	private ImageButton gobackButton;
	private ImageButton gotonextButton;
	private TextView noData;
	private ProgressBar progressBar;
	private UIHandler handler;
	/**
	 * Set just before a RequestThread starts and cleared only in UIHandler, so requestData and
	 * onLoadMore do nothing while a reply is still pending.
	 */
	private boolean busy;
	private boolean ontoprefresh;
	/**
	 * True only for a load-more request; the handler uses it to show the accumulated lists instead
	 * of the single page, and to step index back when that page fails.
	 */
	private boolean onbottomrefresh;
	private CustomListView mCustomListView;
	private View nodataView;
	private IntegralAdapter adapter;
	private boolean gotoNext;
	/**
	 * Department filter sent as "type" for role "1": "2" labels the sales total, "3" after-sales,
	 * "1" market, matching the header texts in UIHandler.
	 */
	private String reportType = "2";
	private RadioGroup radioGroup;

	/**
	 * Written on the worker thread and read in UIHandler only after the message carrying what 4 is
	 * posted.
	 */
	private IntegralListReturn ir;
	private MainReturn returnResult;
	private RequestThread requestThread;

	private TextView desintegral, totalintegral, dateTV, searchdateTV, historytv, searchtotalintegralTV;

	private String userid;

	private String searchStartDate;
	private String searchEndDate;
	
	private View groupView;
	private String roleCode;
	private View listview_header_title_view,listview_manager_header_title_view;
	private TextView pointRule;

	/**
	 * Holds every page received since the last page-1 reply; the three lists below keep pages only
	 * for the current reportType, and the other two are emptied on each reply.
	 */
	private ArrayList<InteGral> allitemsList = new ArrayList<InteGral>();
	private ArrayList<InteGral> marketitemsList = new ArrayList<InteGral>();
	private ArrayList<InteGral> saleitemsList = new ArrayList<InteGral>();
	private ArrayList<InteGral> aftersaleitemsList = new ArrayList<InteGral>();

	/**
	 * One-based page number sent as "page"; requestData resets it, onLoadMore raises it, and a
	 * failed load-more lowers it again.
	 */
	private int index = 1;
	/**
	 * 0 means the dates came from the intent; 1 and 2 mean this week and this month, and choose
	 * the prefix of the header date text.
	 */
	private int selectType=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_integral);
		initView();
		initData();
	}

	
	/** 按查询类型设置起止日期：本周一至今天，或本月一日至今天 */
	private void setSearchDates() {
		String temp;
		// With selectType 1 the end is today and the start is that week's Monday; with 2 the
		// "yyyy-MM" of today plus "-01" gives the first of the month; with 0 neither date changes.
		Calendar cal = Calendar.getInstance();
		if(selectType==1) {
			searchEndDate = new SimpleDateFormat("yyyy-MM-dd")
					.format(cal.getTime());
			cal.add(Calendar.DATE, 0);
			// Making Monday the first day of the week before setting DAY_OF_WEEK keeps the result
			// in the current Monday-based week, so a Sunday goes back six days instead of forward
			// one.
			cal.setFirstDayOfWeek(Calendar.MONDAY);
			cal.set(Calendar.DAY_OF_WEEK, 2);// 设置星期，2代表星期一
			searchStartDate = new SimpleDateFormat("yyyy-MM-dd")
					.format(cal.getTime());
		}else if(selectType==2) {
			searchEndDate = new SimpleDateFormat("yyyy-MM-dd")
					.format(cal.getTime());
			temp = new SimpleDateFormat("yyyy-MM")
					.format(cal.getTime());
			searchStartDate = temp + "-01";
		}
	}

	/**
	 * Handles a re-delivered intent: reads "stype", takes the dates from the extras for 0 or works
	 * them out otherwise, reloads the id and returnResult, then asks for page 1 again.
	 */
	private void getSelectType(Intent intent) {
		selectType = intent.getExtras().getInt("stype");
		if(selectType==0) {
			searchStartDate = intent.getExtras().getString("searchStartDate");
			searchEndDate = intent.getExtras().getString("searchEndDate");
			Log.e("", "searchStartDate "+searchStartDate+" searchEndDate "+searchEndDate);
		}else {
			setSearchDates();
		}
		userid = getIntent().getExtras().getString("id");
		returnResult = (MainReturn) this.getIntent().getExtras().getSerializable("returnResult");
		requestData();
	}
	
	/**
	 * Binds the views and attaches one of two header views by role; pointRule must be looked up in
	 * the header that was attached, so that lookup sits inside the role branch, before its
	 * listener is set.
	 */
	private void initView() {
		gobackButton = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);

		gotonextButton = (ImageButton) findViewById(R.id.gotonext);
		gotonextButton.setVisibility(View.VISIBLE);
		gotonextButton.setOnClickListener(this);

		nodataView = findViewById(R.id.nodata_view);

		noData = (TextView) findViewById(R.id.reply_item_empty);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);

		groupView = findViewById(R.id.sortlayout);

		listview_header_title_view = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.listview_searchheader_titleview, null);

		listview_manager_header_title_view = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.listview_manager_header_titleview, null);
		
		historytv = (TextView) listview_header_title_view
				.findViewById(R.id.history_text);
		historytv.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.navi_hud_loading));

		searchdateTV = (TextView) listview_header_title_view
				.findViewById(R.id.searchdate_text);

		searchtotalintegralTV = (TextView) listview_header_title_view
				.findViewById(R.id.search_totalintegral_text);

		dateTV = (TextView) listview_manager_header_title_view
				.findViewById(R.id.date_text);

		desintegral = (TextView) listview_manager_header_title_view
				.findViewById(R.id.desintegral_text);

		totalintegral = (TextView) listview_manager_header_title_view
				.findViewById(R.id.totalintegral_text);
		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// An empty default matches no role here; the search header is used, and RequestThread
		// picks no endpoint.
		roleCode = sprefs.getString("rolecode", "");
		// Role "1" gets the department radio group and the manager header with date, department
		// and shop totals; every other role gets the search header.
		if(roleCode.equals("1")) {
			groupView.setVisibility(View.VISIBLE);
			mCustomListView.addHeaderView(listview_manager_header_title_view);
			pointRule = (TextView) listview_manager_header_title_view
					.findViewById(R.id.point_rule);
		}else {
			mCustomListView.addHeaderView(listview_header_title_view);
			pointRule = (TextView) listview_header_title_view
					.findViewById(R.id.point_rule);
		}
		
		pointRule.setOnClickListener(this);
		// Pull-to-refresh is off; paging happens only through load-more.
		mCustomListView.setCanRefresh(false);
		mCustomListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The first two list positions are treated as non-item rows, so position 2
						// opens adapter item 0 and lower positions do nothing.
						if (arg2 - 2 > 0 || arg2-2==0) {
							gotoNext = true;
							InteGral contact = (InteGral) adapter
									.getItem(arg2 - 2);
							Intent intent = new Intent(
									PersonalIntegralActivity.this,
									PersonalIntegralDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("inteGral", contact);

							// The detail screen gets a new MainReturn holding only the stored
							// advid and aid, not this activity's returnResult.
							MainReturn returnResult = new MainReturn();
							SharedPreferences sprefs = PreferenceManager
									.getDefaultSharedPreferences(PersonalIntegralActivity.this);
							returnResult.setAdvid(sprefs.getString("advid", ""));
							returnResult.setAid(sprefs.getString("aid", ""));

							bundle.putString("searchStartDate", searchStartDate);
							bundle.putString("searchEndDate", searchEndDate);
							bundle.putSerializable("returnResult", returnResult);
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}
				});

		radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					// Each tab sets reportType and asks for page 1 again; while a request is busy,
					// requestData ignores the tap.
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.main_tab_tel:
							reportType = "2";
							requestData();
							break;
						case R.id.main_tab_time:
							reportType = "3";
							requestData();
							break;
						case R.id.main_tab_rank:
							reportType = "1";
							requestData();
							break;
						}
					}
				});
	}


	/**
	 * First load: selectType stays 0, so the header shows the exact range passed in.
	 */
	private void initData() {
		userid = getIntent().getExtras().getString("id");
		searchStartDate = getIntent().getExtras().getString("searchStartDate");
		searchEndDate = getIntent().getExtras().getString("searchEndDate");
		returnResult = (MainReturn) this.getIntent().getExtras().getSerializable("returnResult");
		requestData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getSelectType(intent);
	}
	/**
	 * Each call starts again from page 1 and makes a new UIHandler on the calling thread, so
	 * results are handled there; a network type of 0 counts as offline and only shows a toast.
	 */
	private void requestData() {
		index = 1;
		handler = new UIHandler();
		if (CSTNet.getNetType(this) != 0) {
			if (!busy) {
				busy = true;
				// Clearing this makes the reply replace the list with just this page instead of
				// adding to it.
				onbottomrefresh = false;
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

		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBackPressed();
			break;
		case R.id.gotonext:
			// Marks a forward move so onPause plays the slide-out animation instead of the back
			// animation.
			gotoNext = true;
			Intent intent = new Intent(PersonalIntegralActivity.this,
					SearchIntegralActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("returnResult", returnResult);
			bundle.putString("uid", userid);
			bundle.putString("searchStartDate", searchStartDate);
			bundle.putString("searchEndDate", searchEndDate);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		case R.id.point_rule:
			gotoNext = true;
			Intent intentWeb = new Intent(this, WebViewActivity.class);
			Bundle bundleWeb = new Bundle();
			bundleWeb.putSerializable("returnResult", returnResult);
			intentWeb.putExtras(bundleWeb);
			intentWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentWeb);
			break;
		default:
			break;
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
		// Either this class or the adapter can flag a forward move; both flags are cleared
		// afterwards, so the next pause defaults to the back animation.
		if ((adapter != null && adapter.getGoToNext()) || gotoNext)
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		else
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		if(adapter!=null)
			adapter.setGoToNext(false);
		gotoNext = false;
	}

	

	/**
	 * Picks the endpoint by role: "1" for the shop-wide query with "type", "3" and "4" for the
	 * manager query, and "6", "9", "10", "14", "15", "16" for the advid query, which also sends
	 * advid and menuid. aid, start, end and page are always sent.
	 */
	class RequestThread implements Runnable {

		@Override
		public void run() {
			// Made before the try so the finally block always posts it, whether the post and parse
			// worked or threw.
			Message msg = new Message();
			try {
				String api = "";
				if (roleCode.equals("1")) {
					api = "http://203.0.113.10/5/index.php?mod=jifen&code=zong";
				} else if (roleCode.equals("3") || roleCode.equals("4")) {
					api = "http://203.0.113.10/5/index.php?mod=jifen&code=manager";
				} else if (roleCode.equals("6") || roleCode.equals("9") || roleCode.equals("10") || roleCode.equals("14") || roleCode.equals("15") || roleCode.equals("16")) {
					api = "http://203.0.113.10/5/index.php?mod=jifen&code=advid";
				}
				List<NameValuePair> parames = new ArrayList<NameValuePair>();

				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				if (roleCode.equals("6") || roleCode.equals("3") || roleCode.equals("4") 
						|| roleCode.equals("9") || roleCode.equals("10") || roleCode.equals("14") || roleCode.equals("15") || roleCode.equals("16")) {
					parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
					parames.add(new BasicNameValuePair("menuid", roleCode));
				}
				if (roleCode.equals("1")) {
					parames.add(new BasicNameValuePair("type",reportType));
				}
				parames.add(new BasicNameValuePair("start",searchStartDate));
				parames.add(new BasicNameValuePair("end",searchEndDate));
				parames.add(new BasicNameValuePair("page",index + ""));

				String temp = Netlibrary.PostData2Url(api, parames);

				// Stored in the field before what is set, so the handler reads this page's result.
				ir = JsonHelper.toIntegralListReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				// Any exception in the post or the parse ends here, with its message in obj.
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * Runs the UI side of each request; cases 4 and 30 both clear busy and the progress bar first.
	 */
	class UIHandler extends Handler {

		@SuppressLint("HandlerLeak")
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				if (progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);
				// Only a sys block with ret 100 counts as success; anything else shows
				// requesterror and, for a load-more, undoes the page step.
				if (ir.getSys() != null && 100 == ir.getSys().getRet()) {
						// Header text depends on role: role "1" fills the date, shop total and the
						// department total for reportType; "3" and "4" fill the shop total and
						// their own department; the advid roles show only the user's own points.
						if(roleCode.equals("1")) {
							if (selectType == 0) {
								dateTV.setText("时间:"+searchStartDate+"至"+searchEndDate);
							}else if (selectType == 1) {
								dateTV.setText("本周:"+searchStartDate+"至今天");
							}else if(selectType==2){
								dateTV.setText("本月:"+searchStartDate+"至今天");
							}
							totalintegral.setText("店积分："+ir.getTotaljifen());
							if (reportType.equals("2"))
								desintegral.setText("销售部："+ir.getDepjifen());
							else if (reportType.equals("3"))
								desintegral.setText("售后部："+ir.getDepjifen());
							else if (reportType.equals("1"))
								desintegral.setText("市场部："+ir.getDepjifen());
						}else if(roleCode.equals("3")){
							if (selectType == 0) {
								searchdateTV.setText("时间:"+searchStartDate+"至"+searchEndDate);
							}else if (selectType == 1) {
								searchdateTV.setText("本周:"+searchStartDate+"至今天");
							}else if(selectType==2){
								searchdateTV.setText("本月:"+searchStartDate+"至今天");
							}
							searchtotalintegralTV.setText("店积分："+ir.getTotaljifen());
							historytv.setText("销售部："+ir.getJifen());
						}else if(roleCode.equals("4")){
							if (selectType == 0) {
								searchdateTV.setText("时间:"+searchStartDate+"至"+searchEndDate);
							}else if (selectType == 1) {
								searchdateTV.setText("本周:"+searchStartDate+"至今天");
							}else if(selectType==2){
								searchdateTV.setText("本月:"+searchStartDate+"至今天");
							}
							searchtotalintegralTV.setText("店积分："+ir.getTotaljifen());
							historytv.setText("售后部："+ir.getJifen());
						}else if(roleCode.equals("6") || roleCode.equals("9") || roleCode.equals("10") || roleCode.equals("14") || roleCode.equals("15") || roleCode.equals("16")) {
							if (selectType == 0) {
								searchdateTV.setText("时间:"+searchStartDate+"至"+searchEndDate);
							}else if (selectType == 1) {
								searchdateTV.setText("本周:"+searchStartDate+"至今天");
							}else if(selectType==2){
								searchdateTV.setText("本月:"+searchStartDate+"至今天");
							}
							historytv.setText("我的积分："+ir.getJifen());
						}
						// An empty first page shows the no-data view and hides the load-more
						// footer; an empty later page keeps the list as is.
						if (ir.getItems().size() == 0 && index == 1) {
							nodataView.setVisibility(View.VISIBLE);
							mCustomListView.setMoreTextGone();
						} else {
							nodataView.setVisibility(View.GONE);
						}

						// A page-1 reply starts a new tab or range, so all accumulated lists are
						// emptied first.
						if (index == 1) {
							allitemsList.clear();
							marketitemsList.clear();
							saleitemsList.clear();
							aftersaleitemsList.clear();
						}
						// Each item goes into allitemsList and also into the list of the current
						// reportType.
						for (int i = 0; i < ir.getItems().size(); i++) {
							allitemsList.add(ir.getItems().get(i));
							if (reportType.equals("1"))
								marketitemsList.add(ir.getItems().get(i));
							else if (reportType.equals("2"))
								saleitemsList.add(ir.getItems().get(i));
							else if (reportType.equals("3"))
								aftersaleitemsList.add(ir.getItems().get(i));
						}

						// Emptying the other two department lists means only the active
						// department's pages build up.
						if (reportType.equals("1")) {
							saleitemsList.clear();
							aftersaleitemsList.clear();
						} else if (reportType.equals("2")) {
							marketitemsList.clear();
							aftersaleitemsList.clear();
						} else if (reportType.equals("3")) {
							marketitemsList.clear();
							saleitemsList.clear();
						}

						// A total below 20 turns load-more off; otherwise the listener is set
						// again on every such reply.
						if (ir.getTotal() < 20) {
							mCustomListView.setCanLoadMore(false);
						} else {
							mCustomListView.setCanLoadMore(true);
							mCustomListView
									.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
										@Override
										public void onLoadMore() {
											if (CSTNet
													.getNetType(getApplicationContext()) != 0) {
												if (!busy) {
													busy = true;
													handler = new UIHandler();
													ontoprefresh = false;
													onbottomrefresh = true;
													// Raised before the thread starts so the request
													// asks for the next page; a failed reply steps it
													// back.
													index += 1;
													requestThread = new RequestThread();
													new Thread(requestThread)
															.start();
												}
											} else {
												Toast.makeText(
														getApplicationContext(),
														getString(R.string.neterror),
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
						}

						// Load-more replies rebuild the adapter over the accumulated list, the
						// department list for role "1" and allitemsList for others, then select
						// size minus total: 40 items held with a total of 20 selects position 20.
						if (onbottomrefresh)
						{
							if(roleCode.equals("1")) {
								if (reportType.equals("1")){
									adapter = new IntegralAdapter(
											PersonalIntegralActivity.this,
											marketitemsList,"xiaoshou");
									mCustomListView.setAdapter(adapter);
									mCustomListView.setSelection(marketitemsList.size() - ir
											.getTotal());
								}
								else if (reportType.equals("2")){
									adapter = new IntegralAdapter(
											PersonalIntegralActivity.this,
											saleitemsList,"xiaoshou");
									mCustomListView.setAdapter(adapter);
									mCustomListView.setSelection(saleitemsList.size() - ir
											.getTotal());
								}
								else if (reportType.equals("3")){
									adapter = new IntegralAdapter(
											PersonalIntegralActivity.this,
											aftersaleitemsList,"xiaoshou");
									mCustomListView.setAdapter(adapter);
									mCustomListView.setSelection(aftersaleitemsList.size() - ir
											.getTotal());
								}
							}else {
								adapter = new IntegralAdapter(
										PersonalIntegralActivity.this,
										allitemsList,"xiaoshou");
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(allitemsList.size() - ir.getTotal());
							}
						}
						else {
							// A first-page reply shows only this reply's items and scrolls to the
							// top.
							adapter = new IntegralAdapter(
									PersonalIntegralActivity.this,
									ir.getItems(),"xiaoshou");
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}
						// Ends the list's refresh or load-more state so its footer or header can
						// take new gestures.
						if (ontoprefresh) {
							adapter.notifyDataSetChanged();
							mCustomListView.onRefreshComplete();
						}
						if (onbottomrefresh) {
							adapter.notifyDataSetChanged();
							mCustomListView.onLoadMoreComplete();
						}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					// Only a failed load-more steps index back, so the next load-more asks for the
					// same page again.
					if (onbottomrefresh && !ontoprefresh) {
						index--;
						mCustomListView.onLoadMoreComplete();
					}
				}
				break;
			// Same clean-up as a failed reply, with the linkerror message instead.
			case 30:
				busy = false;
				if (progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);
				if (onbottomrefresh && !ontoprefresh) {
					index--;
					mCustomListView.onLoadMoreComplete();
				}
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	}

}
