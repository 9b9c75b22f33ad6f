/*
 * Shows a paged list of complaint records for the project id passed in the launching intent,
 * filtered by a status type picked from a drop-down popup. Each load runs a RequestThread on a new
 * background thread that posts form parameters and parses the reply, then sends one Message to
 * UIHandler on the main thread. UIHandler merges the items into allitemsList and rebuilds the
 * adapter. The fields busy, index, type, the two refresh flags and requestSeq are shared between
 * the click handlers, the list callbacks and the handler, and requestSeq tags each request so
 * replies from a superseded filter are dropped.
 */
package com.torvifen.home.ui.activity;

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

import com.torvifen.adapter.ComplainAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.SaleWorkBenchCommentListItem;
import com.torvifen.model.SaleWorkBenchCommentListReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ComplainListActivity extends Activity implements
		View.OnClickListener {

	private ImageButton gobackButton;				// 返回按钮
	private TextView title;							// 标题
	private RelativeLayout topselectionType;		// 分类选择

	private UIHandler handler;						// handler信息更新
	private ProgressBar progressBar;				// 数据加载图标
	private CustomListView mCustomListView;			// 数据展现列表
	/**
	 * Set true just before a request thread starts and cleared by UIHandler on both outcomes;
	 * pull-to-refresh and load-more do nothing while it is true.
	 */
	private boolean busy = false;					// 判断是否正在加载
	/**
	 * Only initData increments this; each RequestThread copies it when constructed and UIHandler
	 * ignores any reply whose copy differs, while refresh and load-more reuse the current value.
	 */
	private int requestSeq = 0;						// 当前请求序号
	/**
	 * When true, a successful reply clears allitemsList before appending, so page 1 replaces the
	 * old rows instead of adding to them.
	 */
	private boolean ontoprefresh;					// 从顶部刷新
	private boolean onbottomrefresh;				// 从底部刷新
	private boolean gotoNext = false;				// 跳转下一页
	private ComplainAdapter adapter;				// 数据绑定适配器
	/**
	 * 1-based page number sent as "page"; load-more raises it before requesting and the failure
	 * paths lower it again.
	 */
	private int index = 1;							// 当前页数
	private int type = -1;								// 状态类别(-1 全部 0 待处理 3 处理中 1 已处理 2 已取消)
	private String aid;								// 当前项目ID
	private RequestThread requestThread;			// 子线程
	/**
	 * Accumulates rows across pages; the adapter is built over this same list and item clicks
	 * index into it.
	 */
	public ArrayList<SaleWorkBenchCommentListItem> allitemsList  = new ArrayList<SaleWorkBenchCommentListItem>();// Item项信息存储
	private SaleWorkBenchCommentListReturn complainListReturn;	// 返回数据信息（JavaBean）
	private View nodataView;						// 没有数据加载
	private TextView noData;						// 没有数据加载
	private String reporttype;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companylist_activity);
		initview();
		initData();
	}
	
	/**
	 * 初始化视图
	 */
	@SuppressLint("NewApi")
	public void initview() {
		// 取得intent传送的参数信息
		aid = getIntent().getExtras().getString("aid");
		// Item clicks open the detail screen only when this value is not empty.
		reporttype = getIntent().getExtras().getString("reporttype");
		
		topselectionType = (RelativeLayout)findViewById(R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);
		
		title = (TextView)findViewById(R.id.xiaoshousubtitle);
		// 返回按钮
		gobackButton = (ImageButton)findViewById(R.id.goback);
		gobackButton.setOnClickListener(this);
		
		// 列表为空提示
		nodataView = findViewById(R.id.nodata_view);
		noData = (TextView) findViewById(R.id.reply_item_empty);
		
		// 加载等待图标
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		// 数据列表
		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		// 下拉刷新
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A network type of 0 is treated as offline, so no request starts and a toast is
				// shown.
				if(CSTNet.getNetType(ComplainListActivity.this)!=0) {
					if (!busy) {
						busy = true;
						handler = new UIHandler();
						ontoprefresh = true;
						// A refresh always asks for page 1 and, through ontoprefresh, replaces the
						// list contents.
						index = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}	
				}else{
					Toast.makeText(ComplainListActivity.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Item项点击事件，传递aid和当前项数据
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 进入详情，接收传递对象数据
				if (!reporttype.equals("")) {
					// 标记跳转，用于切换动画
					gotoNext = true;
					Intent intent = new Intent(ComplainListActivity.this,ComplainDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("aid", aid);
					// The click position is reduced by one before indexing, so list position 1
					// maps to allitemsList element 0.
					bundle.putSerializable("saleWorkBenchCommentListItem",allitemsList.get(arg2 - 1));
					intent.putExtras(bundle);
					// The detail screen is started and this activity finished, so returning from
					// detail does not come back to this instance.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();// 销毁当前页面
				}
			}
		});
	}

	/**
	 * 列表数据初始化
	 */
	public void initData() {
		handler = new UIHandler();
		requestSeq++;		// 新的列表加载，之前请求的结果不再使用
		// busy is forced false so a filter change always starts a new request even while an older
		// one runs; that older reply is then dropped because requestSeq was just raised.
		busy = false;
		if (CSTNet.getNetType(this) != 0) {
			if (!busy) {
				busy = true;
				// The progress bar is shown only for initData loads; UIHandler hides it on success
				// and on failure.
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(this, getString(R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}

		
	}
	
	/*********************************************************
	 * 以下系统生命周期控制
	 *********************************************************/
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// umeng页面跳转统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// umeng页面跳转统计
		// 判断是否是跳转，跳转自定义动画
		if ((adapter != null && adapter.getGoToNext()) || gotoNext) {
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		if (adapter != null) {
			// 重置跳转标记
			adapter.setGoToNext(false);
		}
		gotoNext = false;
	}


	/***
	 * 点击事件控制
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:					// 返回按钮
			goBack();
			break;
		case R.id.xiaoshou_top_selection_type:	//项目状态选择
			// A new popup is built on every tap and anchored under the tapped selection bar.
			initPopWindow(getApplicationContext(), v);
			break;
		// All five options follow the same steps: set title, dismiss popup, set type, reset page
		// to 1, clear rows and notify the adapter so stale rows disappear before initData starts
		// the new request.
		case R.id.selection_one:					// 全部
			title.setText("客户反馈");
			mPopupWindow.dismiss();
			type = -1;
			index = 1;
			allitemsList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			initData();
			break;
		case R.id.selection_two:					// 待处理
			title.setText("待处理");
			mPopupWindow.dismiss();
			type = 0;
			index = 1;
			allitemsList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			initData();
			break;
		case R.id.selection_three:					// 处理中
			title.setText("处理中");
			mPopupWindow.dismiss();
			type = 3;
			index = 1;
			allitemsList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			initData();
			break;
		case R.id.selection_four:					// 已处理
			title.setText("已处理");
			mPopupWindow.dismiss();
			type = 1;
			index = 1;
			allitemsList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			initData();
			break;
		case R.id.selection_five:					// 已取消
			title.setText("已取消");
			mPopupWindow.dismiss();
			type = 2;
			index = 1;
			allitemsList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			initData();
			break;
		}
	}
	/**
	 * 按下物理返回键监听函数
	 * 返回上一界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// The back key is routed to goBack and reported as handled; every other key gets the
		// default behaviour.
		case KeyEvent.KEYCODE_BACK:
			goBack();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	/**
	 * 返回到原有界面
	 */
	private void goBack(){
		onBackPressed();
	}

	// 状态筛选弹出框
	private PopupWindow mPopupWindow;
	private TextView all;
	private TextView notfix;
	private TextView fixing;
	private TextView yet;
	private TextView cancel;
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void initPopWindow(Context context, View v) {
		// 一个自定义的布局，作为显示的内容
		View view = LayoutInflater.from(context).inflate(R.layout.complain_selection_pop,
				null);
		// A transparent background is set together with outside-touch so a tap outside the popup
		// can close it.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置透明背景
		mPopupWindow.setBackgroundDrawable(dw);

		// 设置弹出窗体动画效果
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		// 设置弹出窗体可点击
		mPopupWindow.setFocusable(true);
		// 让其响应区域的外部
		mPopupWindow.setOutsideTouchable(true);
		// 刷新状态
		mPopupWindow.update();

		// 在分类选择控件下方显示
		if (!mPopupWindow.isShowing()) {
			// Shown directly under the anchor view, after which focus is turned off.
			mPopupWindow.showAsDropDown(v, 0, 0);
			mPopupWindow.setFocusable(false);
		}

		// 获得筛选选项控件
		all = (TextView) view.findViewById(R.id.selection_one);
		all.setText("全部");
		all.setOnClickListener(this);
		notfix = (TextView) view.findViewById(R.id.selection_two);
		notfix.setOnClickListener(this);
		fixing = (TextView) view.findViewById(R.id.selection_three);
		fixing.setOnClickListener(this);
		yet = (TextView) view.findViewById(R.id.selection_four);
		yet.setOnClickListener(this);
		cancel = (TextView) view.findViewById(R.id.selection_five);
		cancel.setOnClickListener(this);

	}
	
	/**********************************************************
	 * 内部类
	 **********************************************************/
	/**
	 * 请求网络数据子线程
	 */
	class RequestThread implements Runnable {
		/**
		 * Captured at construction on the main thread, before the thread starts, so a later
		 * initData cannot change this request's tag.
		 */
		private final int seq = requestSeq;
		@Override
		public void run() {
			Message msg = new Message();
			// arg1 carries the tag that UIHandler compares with the current requestSeq.
			msg.arg1 = seq;
			try {
				String api = "http://203.0.113.10/5/index.php?mod=comment&code=complain";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",aid));
				// type and index are read when run executes on the background thread, not when the
				// runnable is built.
				parames.add(new BasicNameValuePair("type",type+""));// -1全部，0待处理，3处理中，1已处理，2已取消
				parames.add(new BasicNameValuePair("page",index+""));
				SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				String roleCode = sprefs.getString("rolecode", "");
				// Role codes "4" and "9" add menuid, and "9" also adds advid from preferences; any
				// other role sends only aid, type and page.
				if (roleCode.equals("4")||roleCode.equals("9")) {
					parames.add(new BasicNameValuePair("menuid",roleCode));
					if (roleCode.equals("9")) {
						parames.add(new BasicNameValuePair("advid",sprefs.getString("advid", "")));
					}
				}
				String temp = Netlibrary.PostData2Url(api,parames);
				msg.obj = JsonHelper.tocomplainListReturn(temp);
				// 0x04 marks a parsed reply in obj; 0x1e marks a failure with the exception
				// message, which the handler does not display.
				msg.what = 0x04;
		    }
			catch (Exception e) {
				msg.what = 0x1e;
				msg.obj = e.getMessage();
		    }
		    // 通知UI线程更新
		    finally {
				// Sent from finally so the UI thread always gets exactly one reply and can release
				// busy.
				handler.sendMessage(msg);
			}

		}

	}

	/**
	 * 信息更新的handler
	 * 
	 */
	class UIHandler extends Handler {

		/**
		 * The no-argument form binds to the looper of the creating thread, which here is always
		 * the main thread.
		 */
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		// 处理子线程返回的数据
		@Override
		public void handleMessage(Message msg) {
			// Replies tagged with an older sequence number belong to a superseded filter and are
			// dropped with no state change.
			if (msg.arg1 != requestSeq) {	// 已过期的请求结果
				return;
			}
			switch (msg.what) {
			case 0x04:
				complainListReturn = (SaleWorkBenchCommentListReturn) msg.obj;
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				// Only a status object whose ret equals 100 counts as success; anything else ends
				// the pending animations and shows requesterror.
				if (complainListReturn.getSys() != null) {
						if (100 == complainListReturn.getSys().getRet()) {
							if (ontoprefresh) {	// 从顶部刷新
								allitemsList.clear();
							}
							for (int i = 0; i < complainListReturn.getItems().size(); i++) {
								allitemsList.add(complainListReturn.getItems().get(i));
							}
							// The empty view appears only when page 1 comes back empty; an empty
							// later page keeps the rows already loaded.
							if (complainListReturn.getItems().size() == 0 && index == 1) {
								nodataView.setVisibility(View.VISIBLE);
							}else{
								nodataView.setVisibility(View.GONE);
							}
							// 根据返回的总条数控制是否可以上拉加载
							if (complainListReturn.getTotal() < 20) {
								mCustomListView.setCanLoadMore(false);
							} else {
								mCustomListView.setCanLoadMore(true);
								mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									@Override
									public void onLoadMore() {
										if(CSTNet.getNetType(getApplicationContext())!=0) {
											if (!busy) {
												busy = true;
												handler = new UIHandler();
												ontoprefresh = false;
												onbottomrefresh = true;
												// The page is raised before the request; if it
												// fails, the handler lowers it again so a retry asks
												// for the same page.
												index = index + 1;
												requestThread = new RequestThread();
												new Thread(requestThread).start();
											}	
										}else{
											Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
							
							// The adapter is rebuilt on every reply over the same list; after a
							// load-more it scrolls to the list size minus the reported total, for
							// example 40 rows with total 20 gives position 20.
							if (onbottomrefresh) {	// 底部刷新
								adapter = new ComplainAdapter(ComplainListActivity.this, allitemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(allitemsList.size()-complainListReturn.getTotal());
							}else{
								adapter = new ComplainAdapter(ComplainListActivity.this, allitemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(0);
							}
							// Ends the pull header or load-more footer animation for whichever
							// trigger started this load.
							if (ontoprefresh) {		// 顶部刷新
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
						// Rolls back a failed load-more, so a failure on page 3 leaves index at 2
						// and the next load-more asks for page 3 again.
						if (onbottomrefresh && !ontoprefresh && index > 1) {
							index--;
						}
						Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
					}	
			    }else{
					if (ontoprefresh) {
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
					}
					if (onbottomrefresh && !ontoprefresh && index > 1) {
						index--;
					}
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
			    }
				break;
			case 0x1e:
				// Network or parse failures hide the progress bar, end the pending animations,
				// roll back the page and show linkerror whatever the exception text was.
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				if (ontoprefresh) {
					mCustomListView.onRefreshComplete();
				}
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
				}
				if (onbottomrefresh && !ontoprefresh && index > 1) {
					index--;
				}
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}
}
