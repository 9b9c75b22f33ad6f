/*
 * Shows a paged list of renewal-insurance price enquiries for one account, optionally narrowed to
 * one customer, and lets the user filter it by status and open an item. A RequestThread posts the
 * aid, an optional uid, an optional role-based menuid and the page number, parses the JSON into
 * the shared field ir, and sends what 4 on success or what 30 on any exception to the UIHandler
 * held in handler. On success the handler appends the page to allitemsList, copies items into four
 * status lists by exact status text, and builds a fresh adapter over the list chosen by
 * selectionType. The busy, index, ontoprefresh and onbottomrefresh fields are shared between the
 * gesture callbacks, the worker and the handler.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.managerclient.R;
import com.torvifen.adapter.SuperSaleWorkBenchPriceInsuranceAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.MainReturn;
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
 * 续保询价列表
 */
public class SuperSaleWorkBenchPriceInsuranceActivity extends Activity implements View.OnClickListener {
	/**
	 * Set before a request thread starts and cleared when a success or failure message reaches the
	 * handler; while set, later refresh and load-more gestures are ignored.
	 */
	private boolean busy;// 繁忙
	/**
	 * Shown only by initData on the first load and hidden by both handler outcomes;
	 * pull-to-refresh and load-more never show it.
	 */
	private ProgressBar progressBar;// 请求网络的等待动画
	/**
	 * 1-based page sent as "page"; refresh resets it to 1, load-more increments it before the
	 * request, and a failed load-more steps it back, never below 1.
	 */
	private int index = 1;// 列表第一页
	/**
	 * Replaced by a new instance whenever the filter or data changes; item taps read from
	 * whichever adapter is current.
	 */
	private SuperSaleWorkBenchPriceInsuranceAdapter adapter;

	private CustomListView mCustomListView;// 自定义的List
	/**
	 * Created in initData before the first request and created again by refresh and load-more; the
	 * worker posts to whatever instance the field holds when it finishes.
	 */
	private UIHandler handler;// UI线程
	private RequestThread requestThread;// 请求网络的子线程
	/**
	 * Supplies the aid sent with every request and is passed on unchanged to the detail screen.
	 */
	private MainReturn returnResult;// 负责传递用户的aid

	/**
	 * Static, so it reflects whichever instance of this screen last resumed or paused.
	 */
	public static boolean isForeground = false;

	private ImageButton gobackButton;
	private View nodataView;// 无此消息
	private TextView title;

	/**
	 * When true on a successful response, all five lists are cleared before the new page is added;
	 * load-more sets it back to false.
	 */
	private boolean ontoprefresh;// 下拉刷新
	/**
	 * Set by load-more and not cleared anywhere here, so once a load-more has run, later
	 * successful responses also take the load-more display branch.
	 */
	private boolean onbottomrefresh;

	private PopupWindow mPopupWindow;
	private RelativeLayout topselectionType;
	/**
	 * Active status filter: 0 all, 1 待处理, 2 已报价, 3 已购买, 4 无效询价, matching the popup entries handled
	 * in onClick.
	 */
	private int selectionType = 0;
	private TextView allcomment;
	private TextView goodcomment;
	private TextView midcomment;
	private TextView yetbuy;
	private TextView badcomment;
	private TextView noData;
	/**
	 * Written on the worker thread and read by the handler after the message arrives.
	 */
	private SaleWorkBenchPriceEnquiryListReturn ir;
	/**
	 * Accumulates every item of every loaded page; the four lists below hold subsets of it filled
	 * in the same loop, so an item whose status matches none of the four texts appears only here.
	 */
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> allitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> notfixitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> hadsureitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> hadbuyitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> hadcanceitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();
	/**
	 * An empty string leaves the uid parameter out of the request; a null value makes equals throw
	 * in the worker, which is reported as what 30.
	 */
	private String userid;// 用于区分谁的询价列表
	/**
	 * Set when an item is opened so onPause picks the forward slide transition instead of the
	 * backward one.
	 */
	private boolean gotoNext = false;

	/************************************************* 系统方法 开始 AND 请求网络线程,UI更新线程 开始 ***************************************************************************************************************/
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		isForeground = false;

		// Uses the forward transition when this screen or the adapter reports that a next screen
		// is opening; the adapter flag is then reset so a later pause falls back to the backward
		// transition.
		if ((adapter != null && adapter.getGoToNext()) || gotoNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		if (adapter != null) {
			adapter.setGoToNext(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serviceworkbenchpriceinsurance);
		// initView must run first because initData shows progressBar, which initView looks up.
		initView();
		initData();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// The launching intent must carry extras with a serializable "returnResult"; without
		// extras, getExtras() returns null and onCreate throws.
		this.returnResult = (MainReturn) (getIntent().getExtras().getSerializable("returnResult"));
		getIntent().getExtras().getInt("position");
		this.userid = getIntent().getExtras().getString("uid");// 客户Id
		gobackButton = (ImageButton) findViewById(R.id.reply_back);
		gobackButton.setOnClickListener(this);
		nodataView = findViewById(R.id.nodata_view);
		// 2.加载progressBar
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);

		topselectionType = (RelativeLayout) findViewById(R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);
		// 分类选择类型
		title = (TextView) findViewById(R.id.reply_title);
		noData = (TextView) findViewById(R.id.reply_item_empty);
		// 3.加载callListView
		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		// A refresh starts only when CSTNet reports a network type other than 0 and no request is
		// in flight; a gesture made while busy is dropped without calling onRefreshComplete.
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (CSTNet.getNetType(getApplicationContext()) != 0) {
					if (!busy) {
						busy = true;
						// Page 1 together with ontoprefresh = true makes the handler clear all
						// lists before adding the fresh page.
						index = 1;
						requestThread = new RequestThread();// 这里初始化一个请求网络的异步线程，异步线程的作用就是往拿返回的参数，解析Json数据，并转换成相应的数据模型
						new Thread(requestThread).start();
						handler = new UIHandler();
						ontoprefresh = true;
					}
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
				}
			}
		});

		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Taps at list position 0 are ignored; position p maps to adapter item p - 1, so a
				// tap at position 3 opens the fourth item.
				if ((position - 1) > 0 || (position - 1) == 0) {
					gotoNext = true;
					SaleWorkBenchPriceEnquiryListItem rr = (SaleWorkBenchPriceEnquiryListItem) adapter.getItem(position - 1);
					Intent intent = new Intent(SuperSaleWorkBenchPriceInsuranceActivity.this, SuperPriceInsuranceDetailActivity.class);
					Bundle bundle = new Bundle();

					// getIsread() must hold an integer string; otherwise Integer.valueOf throws
					// NumberFormatException inside the click callback.
					bundle.putInt("pricetype", Integer.valueOf(rr.getIsread()));

					bundle.putString("remarks", "");

					bundle.putInt("position", 0);
					bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", rr);
					bundle.putSerializable("returnResult", returnResult);

					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					// The list closes once the detail screen starts, so this instance is not shown
					// again on return.
					finish();
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through goBack and reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void goBack() {
		onBackPressed();
	}

	/**
	 * Builds and shows a new popup on every tap of the header; its five entries all share this
	 * activity's onClick, which maps them to selectionType 0 to 4.
	 */
	private void initPopWindow(Context context, View parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.complain_selection_pop, null);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// ColorDrawable(0) is fully transparent; a background is set together with
		// outside-touchable so that touching outside dismisses the window.
		ColorDrawable dw = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(parent, 0, 0);
			mPopupWindow.setFocusable(false);
		}
		allcomment = (TextView) view.findViewById(R.id.selection_one);
		allcomment.setText("全部");
		allcomment.setOnClickListener(this);
		goodcomment = (TextView) view.findViewById(R.id.selection_two);
		goodcomment.setText("待处理");
		goodcomment.setOnClickListener(this);
		midcomment = (TextView) view.findViewById(R.id.selection_three);
		midcomment.setText("已报价");
		midcomment.setOnClickListener(this);
		yetbuy = (TextView) view.findViewById(R.id.selection_four);
		yetbuy.setText("已购买");
		yetbuy.setOnClickListener(this);
		badcomment = (TextView) view.findViewById(R.id.selection_five);
		badcomment.setText("无效询价");
		badcomment.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The handler must exist before the worker starts, because the worker posts to it from its
		// finally block.
		handler = new UIHandler();
		// With no network only a toast appears, and nothing loads until a later pull-to-refresh.
		if (CSTNet.getNetType(this) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);// 设置加载
				requestThread = new RequestThread();// 这里初始化一个请求网络的异步线程，异步线程的作用就是往拿返回的参数，解析Json数据，并转换成相应的数据模型
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.xiaoshou_top_selection_type:
				initPopWindow(getApplicationContext(), v);
				break;
			case R.id.selection_one:
				title.setText("续保询价");
				mPopupWindow.dismiss();
				selectionType = 0;
				// Switching filters sends no request; the new adapter shows only items from pages
				// already loaded.
				adapter = new SuperSaleWorkBenchPriceInsuranceAdapter(this, allitemsList);
				mCustomListView.setAdapter(adapter);
				break;
			case R.id.selection_two:
				title.setText("待处理");
				mPopupWindow.dismiss();
				selectionType = 1;
				adapter = new SuperSaleWorkBenchPriceInsuranceAdapter(this, notfixitemsList);
				mCustomListView.setAdapter(adapter);
				break;
			case R.id.selection_three:
				title.setText("已报价");
				mPopupWindow.dismiss();
				selectionType = 2;
				adapter = new SuperSaleWorkBenchPriceInsuranceAdapter(this, hadsureitemsList);
				mCustomListView.setAdapter(adapter);
				break;
			case R.id.selection_four:
				title.setText("已购买");
				mPopupWindow.dismiss();
				selectionType = 3;
				adapter = new SuperSaleWorkBenchPriceInsuranceAdapter(this, hadbuyitemsList);
				mCustomListView.setAdapter(adapter);
				break;
			case R.id.selection_five:
				title.setText("无效询价");
				mPopupWindow.dismiss();
				selectionType = 4;
				adapter = new SuperSaleWorkBenchPriceInsuranceAdapter(this, hadcanceitemsList);
				mCustomListView.setAdapter(adapter);
				break;
			case R.id.reply_back:
				goBack();
				break;
			default:break;
		}

	}

	/**
	 * 功能：请求网络线程，由此线程负责发送请求到服务端，获取服务器返回的数据，解析Json数据，并转换成具体的数据模型 异步 线程
	 */
	class RequestThread implements Runnable {
		/**
		 * Runs off the main thread; every path, success or any exception, ends by sending exactly
		 * one message to handler.
		 */
		public void run() {
			Message msg = new Message();
			try {

				String api = "http://203.0.113.10/5/index.php?mod=market&code=xblist";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				if (!userid.equals("")) {
					parames.add(new BasicNameValuePair("uid", userid));
				}

				SharedPreferences perferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				String roleCode = perferences.getString("rolecode", "");
				// Only role codes "9" and "15" from the default shared preferences add a menuid
				// parameter; any other value, or none, omits it.
				if (roleCode.equals("9") || roleCode.equals("15")) {
					parames.add(new BasicNameValuePair("menuid", roleCode));
				}

				parames.add(new BasicNameValuePair("page", index + ""));
				String temp = Netlibrary.PostData2Url(api, parames);
				// Stored in the shared field ir before the message is sent, so the handler reads
				// this response.
				ir = JsonHelper.toSaleWorkBenchPriceEnquiryListReturn(temp);
				// 5.通知UI线程并传送返回的数据
				msg.what = 4;
			} catch (Exception e) {
				// The exception text travels in msg.obj, but the handler does not read it and
				// shows a fixed linkerror toast instead.
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// 6.通知UI线程
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 功能：UIHandler 负责更新界面
	 */
	class UIHandler extends Handler {
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// 1.更具msg的what来判断数据
			switch (msg.what) {
				// 1.成功
				case 4:
					// Cleared first, so the next refresh or load-more gesture can start.
					busy = false;
					if (progressBar != null)
						progressBar.setVisibility(View.INVISIBLE);// 隐藏加载动画

					// Only ret 100 counts as success; anything else ends any pending refresh or
					// load-more animation and shows requesterror.
					if (ir.getSys() != null && 100 == ir.getSys().getRet()) {

						if (ontoprefresh) {
							allitemsList.clear();
							notfixitemsList.clear();
							hadsureitemsList.clear();
							hadbuyitemsList.clear();
							hadcanceitemsList.clear();
						}
						// 第一次加载数据为空
						if (ir.getItems().size() == 0 && index == 1) {
							// The empty view appears only when page 1 comes back empty; an empty
							// later page keeps the existing rows visible.
							nodataView.setVisibility(View.VISIBLE);
						} else {
							nodataView.setVisibility(View.GONE);
						}
						// 2.填充ArrayList
						for (int i = 0; i < ir.getItems().size(); i++) {
							allitemsList.add(ir.getItems().get(i));
							// getStatus() must not be null; each item is compared with four exact
							// status strings, so it lands in at most one of the four filtered
							// lists.
							if (ir.getItems().get(i).getStatus().equals("待处理")) {
								notfixitemsList.add(ir.getItems().get(i));
							}

							if (ir.getItems().get(i).getStatus().equals("已报价")) {
								hadsureitemsList.add(ir.getItems().get(i));
							}
							if (ir.getItems().get(i).getStatus().equals("已购买")) {
								hadbuyitemsList.add(ir.getItems().get(i));
							}
							if (ir.getItems().get(i).getStatus().equals("无效询价")) {
								hadcanceitemsList.add(ir.getItems().get(i));
							}

						}
						// 3.总数少于20时不能加载更多
						if (ir.getTotal() < 20) {
							// With a total below 20, load-more is turned off; for example, a total
							// of 12 loads one page and stops. At 20 or more, the listener is
							// registered again on each success.
							mCustomListView.setCanLoadMore(false);
						} else {
							mCustomListView.setCanLoadMore(true);
							// 4.listview 底部
							mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
								@Override
								public void onLoadMore() {
									if (CSTNet.getNetType(getApplicationContext()) != 0) {
										if (!busy) {
											busy = true;
											// The page advances before the request; if the load
											// fails, the handler steps it back so the same page is
											// retried.
											index++;
											requestThread = new RequestThread();// 这里初始化一个请求网络的异步线程，异步线程的作用就是往拿返回的参数，解析Json数据，并转换成相应的数据模型
											new Thread(requestThread).start();
											handler = new UIHandler();
											ontoprefresh = false;
											onbottomrefresh = true;
										}
									} else {
										Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
									}
								}
							});
						}

						// Load-more display: the scroll target is list size minus ir.getTotal();
						// for example, 40 items in allitemsList with a total of 20 selects
						// position 20.
						if (onbottomrefresh) {
							if (selectionType == 0) {
								adapter = new SuperSaleWorkBenchPriceInsuranceAdapter(SuperSaleWorkBenchPriceInsuranceActivity.this, allitemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(allitemsList.size() - ir.getTotal());
							} else if (selectionType == 1) {
								adapter = new SuperSaleWorkBenchPriceInsuranceAdapter(SuperSaleWorkBenchPriceInsuranceActivity.this, notfixitemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(notfixitemsList.size() - ir.getTotal());
							} else if (selectionType == 2) {
								adapter = new SuperSaleWorkBenchPriceInsuranceAdapter(SuperSaleWorkBenchPriceInsuranceActivity.this, hadsureitemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(hadsureitemsList.size() - ir.getTotal());
							} else if (selectionType == 3) {
								adapter = new SuperSaleWorkBenchPriceInsuranceAdapter(SuperSaleWorkBenchPriceInsuranceActivity.this, hadbuyitemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(hadbuyitemsList.size() - ir.getTotal());
							} else if (selectionType == 4) {
								adapter = new SuperSaleWorkBenchPriceInsuranceAdapter(SuperSaleWorkBenchPriceInsuranceActivity.this, hadcanceitemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(hadcanceitemsList.size() - ir.getTotal());
							}
						} else {
							// Outside load-more, filter 0 shows ir.getItems(), only the latest
							// page, while filters 1 to 4 show their accumulated lists; every
							// branch scrolls to the top.
							if (selectionType == 0) {
								adapter = new SuperSaleWorkBenchPriceInsuranceAdapter(SuperSaleWorkBenchPriceInsuranceActivity.this, ir.getItems());
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(0);
							} else if (selectionType == 1) {
								adapter = new SuperSaleWorkBenchPriceInsuranceAdapter(SuperSaleWorkBenchPriceInsuranceActivity.this, notfixitemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(0);
							} else if (selectionType == 2) {
								adapter = new SuperSaleWorkBenchPriceInsuranceAdapter(SuperSaleWorkBenchPriceInsuranceActivity.this, hadsureitemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(0);
							} else if (selectionType == 3) {
								adapter = new SuperSaleWorkBenchPriceInsuranceAdapter(SuperSaleWorkBenchPriceInsuranceActivity.this, hadbuyitemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(0);
							} else if (selectionType == 4) {
								adapter = new SuperSaleWorkBenchPriceInsuranceAdapter(SuperSaleWorkBenchPriceInsuranceActivity.this, hadcanceitemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(0);
							}
						}

						// 5.如果下拉刷新则刷新Listview 否则不刷新
						if (ontoprefresh) {
							// Ends the pull-to-refresh animation; without this call the header
							// stays in its refreshing state.
							adapter.notifyDataSetChanged();// 通知数据源数据改变刷新Listview
							mCustomListView.onRefreshComplete();
						}
						if (onbottomrefresh) {
							adapter.notifyDataSetChanged();// 通知数据源数据改变刷新Listview
							mCustomListView.onLoadMoreComplete();
						}
					} else {
						if (ontoprefresh)
							mCustomListView.onRefreshComplete();
						if (onbottomrefresh) {
							mCustomListView.onLoadMoreComplete();
							// Rolls back the page advanced by load-more; for example, a failed
							// request for page 3 leaves index at 2.
							if (index > 1)
								index--;
						}
						Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
					}
					break;
				// 4.连接异常
				case 30:
					// A connection failure releases busy and ends any pending refresh or load-more
					// animation, just as a non-100 response does.
					busy = false;
					if (progressBar != null)
						progressBar.setVisibility(View.INVISIBLE);// 隐藏加载动画
					if (ontoprefresh)
						mCustomListView.onRefreshComplete();
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						// Same rollback as the non-100 case, so the next load-more requests the
						// page that failed.
						if (index > 1)
							index--;
					}
					Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	}
}
