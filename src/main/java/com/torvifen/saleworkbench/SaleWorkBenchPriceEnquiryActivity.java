/*
 * Loads a paged list of price enquiries from the server and shows it filtered by status, chosen
 * from a popup. The first load, pull-down refresh and load-more each set busy, adjust index and
 * start a RequestThread on a background thread. That thread stores the parsed response in ir and
 * posts message 4 on success or 30 on failure to a UIHandler on the main thread. The handler sorts
 * the items into four lists by status text and rebinds the adapter to the list chosen by
 * selectionType. busy, index, ir and the two refresh flags are the state shared between the thread
 * and the handler.
 */
package com.torvifen.saleworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.managerclient.R;
import com.torvifen.adapter.SaleWorkBenchPriceEnquiryAdapter;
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
 * 工作台--销售（询价列表）
 */
public class SaleWorkBenchPriceEnquiryActivity extends Activity implements
		OnClickListener {
	private ImageButton gobackButton = null;
	private TextView title = null;

	// 全部--TextView
	private TextView allcomment = null;
	// 待处理--TextView
	private TextView goodcomment = null;
	// 已报价--TextView
	private TextView midcomment = null;
	// 无效询价--TextView
	private TextView badcomment = null;

	private PopupWindow mPopupWindow = null; // 状态筛选弹出窗口
	private RelativeLayout topselectionType = null; // 状态筛选

	private ProgressBar progressBar = null;
	/**
	 * Built on the main thread before each request starts, so that the background thread always
	 * has a handler to post to.
	 */
	private UIHandler handler = null;
	private CustomListView mCustomListView = null;
	private View nodataView = null;
	/**
	 * Written by the background thread just before it posts message 4, and read only by the
	 * handler when that message arrives.
	 */
	private SaleWorkBenchPriceEnquiryListReturn ir = null;
	private RequestThread requestThread = null;
	private SaleWorkBenchPriceEnquiryAdapter adapter = null;
	private MainReturn returnResult = null;

	/**
	 * Allows only one request at a time; only handleMessage clears it, in case 4 or case 30.
	 */
	private boolean busy = false;
	/**
	 * Set by pull-down refresh; it tells the handler to clear the lists first and to end the
	 * refresh header afterwards.
	 */
	private boolean ontoprefresh = false; // 下拉刷新
	/**
	 * Set by load-more; it makes the handler rebind the accumulated list, end the footer, and roll
	 * index back if the request fails.
	 */
	private boolean onbottomrefresh = false; // 底部加载更多
	private TextView noData = null;
	/**
	 * Set when an item is tapped, so that onPause plays the forward transition instead of the back
	 * one.
	 */
	private boolean gotoNext = false;

	private String aid;

	// 当前页
	private int index = 1;

	/**
	 * 0 is all, 1 is pending, 2 is quoted and 3 is invalid; it picks which list the adapter is
	 * bound to after each load.
	 */
	private int selectionType = 0;

	/**
	 * 用户ID
	 */
	private String userid;


	/**
	 * Static, so other classes can check it; it is true only between onResume and onPause.
	 */
	public static boolean isForeground = false;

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
		// && binds tighter than ||, so the forward animation plays when the adapter reports
		// getGoToNext() or when gotoNext is set.
		if (adapter != null && adapter.getGoToNext() || gotoNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		// Resets the adapter flag so that a later pause falls back to the back animation unless a
		// new navigation sets it again.
		if (adapter != null) {
			adapter.setGoToNext(false);
		}

	}

	/**
	 * allitemsList holds every loaded item, and each of the other three lists holds the same item
	 * objects that match one status. The lists only grow, except on a pull-down refresh, which
	 * empties all four.
	 */
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> allitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> gooditemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> miditemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> baditemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.saleworkbenchpriceenquiry);
		// initView must run before initData: it sets progressBar, returnResult and userid, which
		// the request and the handler both use.
		initView();

		initData();

	}

	private void initView() {
		// 获取数据源
		returnResult = (MainReturn) this.getIntent().getExtras()
				.getSerializable("returnResult");
		userid = this.getIntent().getExtras().getString("uid");
		// 设置返回按钮
		gobackButton = (ImageButton) findViewById(R.id.reply_back);
		gobackButton.setOnClickListener(this);

		// 没有产品
		nodataView = findViewById(R.id.nodata_view);

		// 设置等待
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);

		topselectionType = (RelativeLayout) findViewById(R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);

		title = (TextView) findViewById(R.id.reply_title);

		noData = (TextView) findViewById(R.id.reply_item_empty);

		// 设置询价listview
		mCustomListView = (CustomListView) findViewById(R.id.callListView);

		// 下拉刷新
		mCustomListView
				.setOnRefreshListener(new CustomListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A network type of 0 means no connection, so only a toast is shown and
						// busy stays false.
						if (CSTNet
								.getNetType(getApplicationContext()) != 0) {
							if (!busy) {
								busy = true;

								// 创建消息处理器
								handler = new UIHandler();

								ontoprefresh = true;
								// A refresh always starts again from page 1, however many pages
								// were loaded before.
								index = 1;

								requestThread = new RequestThread();
								new Thread(requestThread).start();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									getString(R.string.neterror),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		// 添加listview监听事件
		mCustomListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				gotoNext = true;
				// The adapter index is one less than the list position, so tapping position 1
				// reads adapter item 0.
				SaleWorkBenchPriceEnquiryListItem contact = (SaleWorkBenchPriceEnquiryListItem) adapter
						.getItem(position - 1);

				// Items whose isrob is 1 do nothing when tapped.
				if (contact.getIsrob() != 1) {
					Intent intent = new Intent(
							SaleWorkBenchPriceEnquiryActivity.this,
							AppointAndEnquiryDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("reporttype", "priceenquiry");
					bundle.putInt("pricetype", Integer.valueOf(contact.getStatus()));
					bundle.putString("remarks", "");
					bundle.putString("uid", userid);
					bundle.putInt("position", 0);
					bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", contact);
					bundle.putSerializable("returnResult", returnResult);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					// This list is finished after it opens the detail screen, so leaving the
					// detail screen does not return to it.
					finish();
				}
			}
		});
	}

	/**
	 * 初始化数据，请求第一页询价列表
	 */
	public void initData() {
		handler = new UIHandler();

		// 判断是否有有效的网络连接方式
		if (CSTNet.getNetType(this) != 0) {
			// busy代表正在刷新数据
			if (!busy) {
				busy = true;
				// 设置正在进行数据加载
				progressBar.setVisibility(ProgressBar.VISIBLE);
				// 获取数据源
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
		case R.id.xiaoshou_top_selection_type:
			initPopWindow(getApplicationContext(), v);
			break;
		// Switching filters only rebinds the adapter to a list that is already loaded; no request
		// is sent.
		case R.id.selection_one: // 全部
			title.setText("全部");
			mPopupWindow.dismiss();
			selectionType = 0;
			adapter = new SaleWorkBenchPriceEnquiryAdapter(this, allitemsList,
					returnResult);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_two: // 待处理
			title.setText("待处理");
			mPopupWindow.dismiss();
			selectionType = 1;
			adapter = new SaleWorkBenchPriceEnquiryAdapter(this, gooditemsList,
					returnResult);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_three: // 已报价
			title.setText("已报价");
			mPopupWindow.dismiss();
			selectionType = 2;
			adapter = new SaleWorkBenchPriceEnquiryAdapter(this, miditemsList,
					returnResult);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_four: // 无效询价
			title.setText("无效询价");
			mPopupWindow.dismiss();
			selectionType = 3;
			adapter = new SaleWorkBenchPriceEnquiryAdapter(this, baditemsList,
					returnResult);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.reply_back: // 后退
			goBack();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is routed through goBack, and returning true stops the default key handling from
		// running a second time.
		case KeyEvent.KEYCODE_BACK:
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		onBackPressed();
	}

	// 弹出PopupWindow
	private void initPopWindow(Context context, View v) {
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		View pView = mLayoutInflater.inflate(
				R.layout.comment_selection_pop, null);
		// A new popup is inflated each time the status bar is tapped.
		mPopupWindow = new PopupWindow(pView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// A fully transparent background drawable is set because PopupWindow needs one to dismiss
		// on outside touches.
		ColorDrawable dw = new ColorDrawable(0x0000);
		mPopupWindow.setBackgroundDrawable(dw);

		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(v, 0, 0);
			mPopupWindow.setFocusable(false);
		}

		// Each option routes its click back to onClick, where the view id chooses the filter and
		// dismisses mPopupWindow.
		allcomment = (TextView) pView.findViewById(R.id.selection_one);
		allcomment.setText("全部");
		allcomment.setOnClickListener(this);
		goodcomment = (TextView) pView.findViewById(R.id.selection_two);
		goodcomment.setText("待处理");
		goodcomment.setOnClickListener(this);
		midcomment = (TextView) pView.findViewById(R.id.selection_three);
		midcomment.setText("已报价");
		midcomment.setOnClickListener(this);
		badcomment = (TextView) pView.findViewById(R.id.selection_four);
		badcomment.setText("无效询价");
		badcomment.setOnClickListener(this);
	}

	// 请求询价列表线程
	class RequestThread implements Runnable {

		public void run() {
			// The finally block makes sure exactly one message goes out per run: what 4 on
			// success, or what 30 with the exception text in obj.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=ask&code=alist";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				parames.add(new BasicNameValuePair("appversion", returnResult
						.getAppversion()));

				// An empty user id sends no uid parameter; a null userid throws here and is
				// reported through message 30.
				if (!userid.equals("")) {
					parames.add(new BasicNameValuePair("uid", userid));
				}

				String ROLECODE = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext())
						.getString("rolecode", "");
				if (ROLECODE
						.equals("6")) {
				
				}

				// Sent as a decimal string, so index 3 becomes "3".
				parames.add(new BasicNameValuePair("page", index + ""));

				String temp = Netlibrary.PostData2Url(api, parames);
				// ir is assigned before the message is sent, so the handler reads this response
				// and not an earlier one.
				ir = JsonHelper.toSaleWorkBenchPriceEnquiryListReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler {
		/**
		 * With no Looper argument it binds to the creating thread's looper, which is why it is
		 * built on the main thread.
		 */
		public UIHandler() {
		}

		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				if (progressBar != null) {
					// 关闭加载条
					progressBar.setVisibility(ProgressBar.INVISIBLE);
				}
				// 判断是否请求成功
				if (ir.getSys() != null && 100 == ir.getSys().getRet()) {
					if (ontoprefresh) {
						allitemsList.clear();
						gooditemsList.clear();
						miditemsList.clear();
						baditemsList.clear();
					}
					// The empty view shows only when page 1 comes back empty, so an empty later
					// page keeps the rows already shown.
					if (ir.getItems().size() == 0 && index == 1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}
					// Every item goes into allitemsList, plus the subset whose status text matches
					// it exactly. An item with status "已报价" ends up in allitemsList and
					// miditemsList, and any other status text appears only under all.
					for (int i = 0; i < ir.getItems().size(); i++) {
						allitemsList.add(ir.getItems().get(i));
						if (ir.getItems().get(i).getStatusString()
								.equals("待处理")) {
							gooditemsList.add(ir.getItems().get(i));
						}
						if (ir.getItems().get(i).getStatusString()
								.equals("已报价")) {
							miditemsList.add(ir.getItems().get(i));
						}
						if (ir.getItems().get(i).getStatusString()
								.equals("无效询价")) {
							baditemsList.add(ir.getItems().get(i));
						}
					}
					// With a total of 12, load-more is turned off; with 20 or more it is turned on
					// and the listener is attached again after every successful load.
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
												// index moves forward before the request; if the
												// request fails, the handler moves it back, never
												// below 1.
												index += 1;
												requestThread = new RequestThread();
												new Thread(requestThread)
														.start();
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
					// After load-more, the adapter is rebound to the accumulated list and the
					// selection is set to its size minus ir.getTotal(); with 40 items and a total
					// of 20, that is row 20.
					if (onbottomrefresh) {
						if (selectionType == 0) {
							adapter = new SaleWorkBenchPriceEnquiryAdapter(
									SaleWorkBenchPriceEnquiryActivity.this,
									allitemsList, returnResult);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(allitemsList.size()
									- ir.getTotal());
						} else if (selectionType == 1) {
							adapter = new SaleWorkBenchPriceEnquiryAdapter(
									SaleWorkBenchPriceEnquiryActivity.this,
									gooditemsList, returnResult);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(gooditemsList.size()
									- ir.getTotal());
						} else if (selectionType == 2) {
							adapter = new SaleWorkBenchPriceEnquiryAdapter(
									SaleWorkBenchPriceEnquiryActivity.this,
									miditemsList, returnResult);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(miditemsList.size()
									- ir.getTotal());
						} else if (selectionType == 3) {
							adapter = new SaleWorkBenchPriceEnquiryAdapter(
									SaleWorkBenchPriceEnquiryActivity.this,
									baditemsList, returnResult);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(baditemsList.size()
									- ir.getTotal());
						}
					} else {
						// After the first load or a refresh the list scrolls to the top; the all
						// filter binds ir.getItems(), the page just fetched, while the other
						// filters bind their accumulated lists.
						if (selectionType == 0) {
							adapter = new SaleWorkBenchPriceEnquiryAdapter(
									SaleWorkBenchPriceEnquiryActivity.this,
									ir.getItems(), returnResult);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 1) {
							adapter = new SaleWorkBenchPriceEnquiryAdapter(
									SaleWorkBenchPriceEnquiryActivity.this,
									gooditemsList, returnResult);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 2) {
							adapter = new SaleWorkBenchPriceEnquiryAdapter(
									SaleWorkBenchPriceEnquiryActivity.this,
									miditemsList, returnResult);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 3) {
							adapter = new SaleWorkBenchPriceEnquiryAdapter(
									SaleWorkBenchPriceEnquiryActivity.this,
									baditemsList, returnResult);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}
					}

					// The completion calls let CustomListView hide its refresh header or load-more
					// footer.
					if (ontoprefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}
				} else {
					// When the server rejects the request, any open indicator is closed and a
					// load-more page number is rolled back, so 2 returns to 1.
					if (ontoprefresh)
						mCustomListView.onRefreshComplete();
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						if (index > 1)
							index -= 1;
					}
					Toast.makeText(
							SaleWorkBenchPriceEnquiryActivity.this
									.getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 30: // 失败
				// 请求结束，允许重新请求
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(ProgressBar.INVISIBLE);
				}
				if (ontoprefresh)
					mCustomListView.onRefreshComplete();
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					if (index > 1)
						index -= 1;
				}
				Toast.makeText(
						SaleWorkBenchPriceEnquiryActivity.this
								.getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	}

}
