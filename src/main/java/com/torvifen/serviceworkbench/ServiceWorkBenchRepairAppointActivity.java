/*
 * Shows a paged list of repair appointments, fetched from a server by a RequestThread runnable on
 * a plain thread and delivered to a UIHandler on the main thread. initData starts a fresh load,
 * the popup filter sets type and reloads from page 1, pull-to-refresh reloads page 1, and
 * load-more raises index by one. Every load is stamped with requestSeq, and the handler drops any
 * message whose stamp is older, so a slow result from a previous filter cannot overwrite the
 * current list. The busy flag keeps refresh and load-more from starting a second request while one
 * is pending. Tapping a row opens the detail screen and finishes this one.
 */
package com.torvifen.serviceworkbench;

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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.adapter.ServiceWorkBenchRepairAppointAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.model.SaleWorkBenchDriveAppointListReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*******************************************************************************
 * 类 说 明:服务顾问--养修预约
 ******************************************************************************/
public class ServiceWorkBenchRepairAppointActivity extends Activity
		implements View.OnClickListener {

	private PopupWindow mPopupWindow;
	private TextView title;
	private TextView allcomment, notfix, hadsure, hadnotin, hadin, hadcancel;
	/**
	 * Set when a row is tapped; together with the adapter's own flag it picks the forward exit
	 * animation in onPause.
	 */
	private boolean gotoNext = false;

	private RelativeLayout topselectionType;

	private ImageButton gobackButton;


	private ProgressBar progressBar;
	/**
	 * True from the moment a request thread starts until its message is handled; refresh and
	 * load-more do nothing while it is set.
	 */
	private boolean busy;
	/**
	 * Generation counter for list loads; each RequestThread copies it, and the handler ignores
	 * results whose copy no longer matches.
	 */
	private int requestSeq = 0;
	private RequestThread requestThread;
	private UIHandler handler;

	private SaleWorkBenchDriveAppointListReturn ir;
	private MainReturn returnResult;
	private View nodataView;
	private TextView noData;
	/**
	 * index is the page number sent as "page", starting at 1; type is the filter sent as "type",
	 * with -1 for the unfiltered list.
	 */
	private int index = 1, type = -1;
	private CustomListView mCustomListView;
	private String aid;
	/**
	 * Accumulates rows across pages; the adapter is rebuilt over this same list after every
	 * successful response.
	 */
	public ArrayList<SaleWorkBenchDriveAppointListItem> allitemsList = new ArrayList<SaleWorkBenchDriveAppointListItem>();
	private ServiceWorkBenchRepairAppointAdapter adapter;
	private int position;
	private SaleReportUserReportItem reportListItem;
	private String dtype;
	private String userid;
	/**
	 * These two flags record whether the pending load came from load-more or from pull-to-refresh,
	 * so the handler knows whether to append, where to scroll and which list indicator to
	 * complete.
	 */
	private boolean onbottomrefresh;
	private boolean ontoprefresh;
	/**
	 * Static, so other code can check whether this screen is currently resumed.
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
		// && binds tighter than ||, so the forward animation is used when gotoNext is set or when
		// an existing adapter reports its own goto-next flag.
		if (adapter != null && adapter.getGoToNext() || gotoNext) {
			// The outgoing animation here comes from the navigation SDK's R class imported at the
			// top; the others come from the app's own resources.
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					com.torvifen.managerclient.R.anim.push_left_out);
		} else {
			overridePendingTransition(com.torvifen.managerclient.R.anim.push_right_in,
					com.torvifen.managerclient.R.anim.push_right_out);
		}
		// The adapter's flag is cleared after use so that a later pause, such as the screen going
		// to the background, uses the backward animation.
		if (adapter != null) {
			adapter.setGoToNext(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.torvifen.managerclient.R.layout.serviceworkbenchrepairappoint);
		initView();
		initData();
	}

	/*******************************************************************************
	 * 函  数  名  :  initView
	 * 函 数 说 明：  [初始化控件]
	 * 参数列表:void
	 ******************************************************************************/

	private void initView() {
		// The intent must carry extras with "returnResult", "position" and "uid"; the request
		// later calls equals on userid, so a missing "uid" ends in the failure message rather than
		// a list.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		position = getIntent().getExtras().getInt("position");
		userid = getIntent().getExtras().getString("uid");
		// Position 1000 selects report mode: the report item and dtype are read here, later sent
		// as stype=1, time and dtype, and passed on to the detail screen.
		if (position == 1000) {
			reportListItem = (SaleReportUserReportItem) getIntent()
					.getExtras().getSerializable("saleReportUserReportItem");
			dtype = getIntent().getExtras().getString("dtype");
		}
		//返回
		gobackButton = (ImageButton) findViewById(com.torvifen.managerclient.R.id.reply_back);
		gobackButton.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(com.torvifen.managerclient.R.id.login_processbar);

		topselectionType = (RelativeLayout) findViewById(com.torvifen.managerclient.R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);

		title = (TextView) findViewById(com.torvifen.managerclient.R.id.reply_title);

		nodataView = findViewById(com.torvifen.managerclient.R.id.nodata_view);
		noData = (TextView) findViewById(com.torvifen.managerclient.R.id.reply_item_empty);


		mCustomListView = (CustomListView) findViewById(com.torvifen.managerclient.R.id.callListView);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A getNetType result of 0 is treated as no network, in which case only a toast is
				// shown.
				if (CSTNet.getNetType(ServiceWorkBenchRepairAppointActivity.this) != 0) {
					if (!busy) {
						busy = true;
						// Pull-to-refresh always reloads page 1; requestSeq is not raised, so its
						// result is still accepted by the handler.
						index = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();

						// The worker reads the handler field only in its finally block, so the
						// message goes to whichever UIHandler is current at that moment.
						handler = new UIHandler();
						ontoprefresh = true;
					}
				} else {
					Toast.makeText(ServiceWorkBenchRepairAppointActivity.this,
							getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
				}
			}
		});
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// the first row is the list header
				if (position - 1 > 0 || position - 1 == 0) {
					// The header shifts every row by one, so adapter item position - 1 is used;
					// for example, a tap on list position 3 opens adapter item 2.
					gotoNext = true;
					SaleWorkBenchDriveAppointListItem contact = (SaleWorkBenchDriveAppointListItem) adapter.getItem(position - 1);

					Intent intent = new Intent(ServiceWorkBenchRepairAppointActivity.this, RepairAppointDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("pricetype", Integer.valueOf(contact.getStatus()));
					bundle.putString("remarks", "");
					bundle.putInt("position", ServiceWorkBenchRepairAppointActivity.this.position);
					if (ServiceWorkBenchRepairAppointActivity.this.position == 1000) {
						bundle.putString("dtype", dtype);
						bundle.putSerializable("saleReportUserReportItem", reportListItem);
					}
					bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", contact);
					bundle.putSerializable("returnResult", returnResult);
					intent.putExtras(bundle);
					// This screen finishes right after starting the detail screen, so returning
					// from details does not come back to this instance.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ServiceWorkBenchRepairAppointActivity.this.startActivity(intent);
					ServiceWorkBenchRepairAppointActivity.this.finish();
				}
			}
		});
	}

	/*******************************************************************************
	 * 函  数  名  :  initData
	 * 函 数 说 明：  [加载数据]
	 * 参数列表:void
	 ******************************************************************************/

	public void initData() {
		handler = new UIHandler();
		requestSeq++;		// 新的列表加载，之前请求的结果不再使用
		// busy is cleared here so a new filter load can start even while an older request is still
		// running; the older result is then dropped by the sequence check.
		busy = false;
		if (CSTNet.getNetType(this) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(this, getString(com.torvifen.managerclient.R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}

	}

	/*******************************************************************************
	 * 函  数  名  :  onClick
	 * 函 数 说 明：  [处理返回、筛选弹窗及筛选项点击]
	 * 参数列表:@param v
	 ******************************************************************************/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.torvifen.managerclient.R.id.xiaoshou_top_selection_type:
				// A new popup is built on each tap of the title bar.
				initPopWindow(getApplicationContext(), v);
				break;
			case com.torvifen.managerclient.R.id.selection_one:
				// Each filter option sets the title, closes the popup, maps to a type code and
				// reloads from page 1; options one to six use the codes -1, 0, 1, 3, 4 and 2.
				title.setText("养修预约");
				mPopupWindow.dismiss();
				type = -1;
				index = 1;
				// This adapter is not attached to the list here; the list view is rebound when the
				// response arrives in UIHandler.
				adapter = new ServiceWorkBenchRepairAppointAdapter(this, allitemsList);
				adapter.notifyDataSetChanged();
				initData();
				break;
			case com.torvifen.managerclient.R.id.selection_two:
				title.setText("待处理");
				mPopupWindow.dismiss();
				type = 0;
				index = 1;
				adapter = new ServiceWorkBenchRepairAppointAdapter(this, allitemsList);
				adapter.notifyDataSetChanged();
				initData();
				break;
			case com.torvifen.managerclient.R.id.selection_three:
				title.setText("已确认");
				mPopupWindow.dismiss();
				type = 1;
				index = 1;
				adapter = new ServiceWorkBenchRepairAppointAdapter(this, allitemsList);
				adapter.notifyDataSetChanged();
				initData();
				break;
			case com.torvifen.managerclient.R.id.selection_four:
				title.setText("未到店");
				mPopupWindow.dismiss();
				type = 3;
				index = 1;
				adapter = new ServiceWorkBenchRepairAppointAdapter(this, allitemsList);
				adapter.notifyDataSetChanged();
				initData();
				break;
			case com.torvifen.managerclient.R.id.selection_five:
				title.setText("已到店");
				mPopupWindow.dismiss();
				type = 4;
				index = 1;
				adapter = new ServiceWorkBenchRepairAppointAdapter(this, allitemsList);
				adapter.notifyDataSetChanged();
				initData();
				break;
			case com.torvifen.managerclient.R.id.reply_back:
				//回退
				goBack();
				break;
			case com.torvifen.managerclient.R.id.selection_six:
				title.setText("无效预约");
				mPopupWindow.dismiss();
				type = 2;
				index = 1;
				adapter = new ServiceWorkBenchRepairAppointAdapter(this, allitemsList);
				adapter.notifyDataSetChanged();
				initData();
				break;
			default:
				break;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//回退
			goBack();
			// Returning true consumes the back key so that only goBack handles it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*******************************************************************************
	 * 函  数  名  :  goBack
	 * 函 数 说 明：  [返回上一页]
	 * 参数列表:
	 ******************************************************************************/

	private void goBack() {
		//返回操作
		this.onBackPressed();
	}

	/*******************************************************************************
	 * 函  数  名  :  initPopWindow
	 * 函 数 说 明：  [初始化popwindow]
	 * 参数列表:@param contex
	 * 参数列表:@param x
	 ******************************************************************************/

	private void initPopWindow(Context contex, View x) {

		// The view is inflated with the context passed in, and the six option views are wired to
		// this activity's onClick after the popup is shown.
		View view = LayoutInflater.from(contex).inflate(com.torvifen.managerclient.R.layout.driveappoint_selection_pop, null);
		//新建popupwindow
		mPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// 0000000 is an octal literal equal to 0, a fully transparent colour; a background
		// together with outside-touchable lets a tap outside dismiss the popup.
		ColorDrawable dw = new ColorDrawable(0000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(com.torvifen.managerclient.R.style.popwin_anim_style);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(x, 0, 0);
			// Focus is enabled while showing and then turned off once the popup is on screen.
			mPopupWindow.setFocusable(false);
		}
		allcomment = (TextView) view.findViewById(com.torvifen.managerclient.R.id.selection_one);
		allcomment.setOnClickListener(this);

		notfix = (TextView) view.findViewById(com.torvifen.managerclient.R.id.selection_two);
		notfix.setOnClickListener(this);

		hadsure = (TextView) view.findViewById(com.torvifen.managerclient.R.id.selection_three);
		hadsure.setOnClickListener(this);

		hadnotin = (TextView) view.findViewById(com.torvifen.managerclient.R.id.selection_four);
		hadnotin.setOnClickListener(this);

		hadin = (TextView) view.findViewById(com.torvifen.managerclient.R.id.selection_five);
		hadin.setOnClickListener(this);

		hadcancel = (TextView) view.findViewById(com.torvifen.managerclient.R.id.selection_six);
		hadcancel.setOnClickListener(this);
	}

	class RequestThread implements Runnable {
		/**
		 * Initialised when the runnable is constructed on the main thread, so it holds the
		 * generation that was current when the load started, not when run executes.
		 */
		private final int seq = requestSeq;

		@Override
		public void run() {
			Message msg = new Message();
			// The generation travels in arg1 so UIHandler can compare it with requestSeq.
			msg.arg1 = seq;
			try {
				String api = "http://203.0.113.10/5/index.php?mod=op&code=yy";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				String roleCode = PreferenceManager.getDefaultSharedPreferences(ServiceWorkBenchRepairAppointActivity.this.getApplicationContext()).getString("rolecode", "");
				// With a uid, advid is added unless the role code is 16, 10, 9 or 4; without one,
				// it is added unless the role code is 16 or 4.
				if (!userid.equals("")) {
					parames.add(new BasicNameValuePair("uid", userid));
					if (!roleCode.equals("16") && !roleCode.equals("10") && !roleCode.equals("9") && !roleCode.equals("4")) {
						parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
					}
				} else {
					if (!roleCode.equals("16") && !roleCode.equals("4")) {
						parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
					}
				}
				if (position == 1000) {
					parames.add(new BasicNameValuePair("stype", "1"));
					if (reportListItem != null) {
						parames.add(new BasicNameValuePair("time", reportListItem.getDate()));
					}
					parames.add(new BasicNameValuePair("dtype", dtype));
				}
				// Role codes 9 and 10 also send themselves as menuid.
				if (roleCode.equals("9") || roleCode.equals("10")) {
					parames.add(new BasicNameValuePair("menuid", roleCode));
				}
				parames.add(new BasicNameValuePair("type", type + ""));
				parames.add(new BasicNameValuePair("page", index + ""));
				String temp = Netlibrary.PostData2Url(api, parames);
				// Any exception, including one while parsing the reply, turns into message 30
				// instead of a list result.
				msg.obj = JsonHelper.toSaleWorkBenchDriveAppointListReturn(temp);
				// what 4 marks a parsed list result, and what 30 marks a failure whose text is
				// placed in obj.
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Sent in finally so every started request ends with exactly one message, which is
				// what clears busy.
				handler.sendMessage(msg);
			}
		}

	}

	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler {
		/**
		 * The no-argument constructor binds to the looper of the creating thread; every instance
		 * here is made on the main thread, so handleMessage can touch views.
		 */
		public UIHandler() {
		}

		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 != requestSeq) {	// 已过期的请求结果
				return;
			}
			switch (msg.what) {
				case 4:
					ir = (SaleWorkBenchDriveAppointListReturn) msg.obj;
					busy = false;
					if (progressBar != null) {
						progressBar.setVisibility(View.INVISIBLE);
					}
					// Only a non-null sys block with return code 100 fills the list; anything else
					// completes the list indicators and shows the request-error toast.
					if (ir.getSys() != null && 100 == ServiceWorkBenchRepairAppointActivity.this.ir.getSys().getRet()) {
						// Page 1 and pull-to-refresh replace the rows, while later load-more pages
						// append to them.
						if (ontoprefresh || index == 1) {
							allitemsList.clear();
						}
						// The empty view is shown only when page 1 comes back with no items; an
						// empty later page keeps the existing rows visible.
						if (ir.getItems().size() == 0 && index == 1) {
							nodataView.setVisibility(View.VISIBLE);
						} else {
							nodataView.setVisibility(View.GONE);
						}
						for (int i = 0; i < ir.getItems().size(); i++) {
							allitemsList.add(ir.getItems().get(i));
						}
						// fewer than one page: no more data to load
						if (ir.getTotal() < 20) {
							mCustomListView.setCanLoadMore(false);
						} else {
							// With a total of 20 or more, load-more is enabled and a new listener
							// replaces any earlier one.
							mCustomListView.setCanLoadMore(true);
							mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
								@Override
								public void onLoadMore() {
									if (CSTNet.getNetType(getApplicationContext()) != 0) {
										if (!busy) {
											busy = true;
											// The page number is raised before the request starts
											// so run reads the next page; a failed load lowers it
											// again.
											index++;
											requestThread = new RequestThread();
											new Thread(requestThread).start();
											//数据处理
											handler = new UIHandler();
											ontoprefresh = false;
											onbottomrefresh = true;
										}
									} else {
										Toast.makeText(getApplicationContext(), getString(com.torvifen.managerclient.R.string.neterror),
												Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
						// After a load-more, the selection moves to list size minus total; for
						// example, 40 rows with a total of 20 selects row 20. Otherwise the list
						// goes back to the top.
						if (onbottomrefresh) {
							adapter = new ServiceWorkBenchRepairAppointAdapter(ServiceWorkBenchRepairAppointActivity.this, allitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(allitemsList.size() - ir.getTotal());
						} else {
							adapter = new ServiceWorkBenchRepairAppointAdapter(ServiceWorkBenchRepairAppointActivity.this, allitemsList);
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
						if (ontoprefresh)
							mCustomListView.onRefreshComplete();
						if (onbottomrefresh) {
							mCustomListView.onLoadMoreComplete();
							// Undoing the earlier increment makes the next load-more ask for the
							// same page again; for example, a failed page 3 leaves index at 2.
							if (index > 1)
								index--;
						}
						Toast.makeText(getApplicationContext(), getString(com.torvifen.managerclient.R.string.requesterror), Toast.LENGTH_SHORT).show();
					}
					break;
				case 30:
					// A failure still clears busy and hides the progress bar so the user can
					// retry.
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
					Toast.makeText(getApplicationContext(), getString(com.torvifen.managerclient.R.string.linkerror), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	}
}
