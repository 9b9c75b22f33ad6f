/*
 * Shows a paged list of price enquiries fetched over HTTP, with a popup that filters it by status.
 * onCreateView runs initView, which wires pull-to-refresh, load-more and item clicks, then
 * initData, which starts the first RequestThread on a background thread. RequestThread posts aid,
 * advid and page, stores the parsed reply in ir and always sends message 4 (success) or 30
 * (failure) to handler. UIHandler then runs on the main thread: it appends the items to
 * allitemsList and the per-status lists and picks an adapter by selectionType. The busy flag keeps
 * requests from overlapping, and ontoprefresh/onbottomrefresh tell the handler whether to clear
 * the lists and where to scroll.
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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.ServiceWorkBenchPriceInsuranceAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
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

public class XuBaoPriceInsuranceFragment extends Fragment implements
		View.OnClickListener {
	private ProgressBar progressBar;
	private RequestThread requestThread;
	private UIHandler handler;
	protected View view;
	protected Activity mActivity;
	protected Context mContext;
	/**
	 * Static, so it is shared by every instance; onResume sets it true and onPause sets it false.
	 */
	public static boolean isForeground = false;
	LayoutInflater mInflater;
	private RelativeLayout topselectionType;
	private TextView title;
	private CustomListView mCustomListView;
	private ServiceWorkBenchPriceInsuranceAdapter adapter;
	/**
	 * Page number sent as the "page" parameter. It starts at 1, goes back to 1 on pull-to-refresh
	 * and rises by one on each load-more.
	 */
	private int index = 1;
	/**
	 * Set true just before a request thread starts and cleared only by UIHandler on message 4 or
	 * 30, so a refresh or load-more gesture made meanwhile is ignored.
	 */
	private boolean busy;
	private boolean ontoprefresh;
	private boolean onbottomrefresh;
	private TextView noData;
	/**
	 * Written by the background thread and read by UIHandler only after that thread's message
	 * arrives.
	 */
	private SaleWorkBenchPriceEnquiryListReturn ir;
	private MainReturn returnResult;
	private String userid;
	private TextView newmessageTV;
	private PopupWindow mPopupWindow;
	private TextView allcomment, goodcomment, midcomment, badcomment;
	/**
	 * Chooses the list the adapter shows: 0 all, 1 pending, 2 quoted, 3 invalid enquiry. It
	 * matches the popup entries in onClick.
	 */
	private int selectionType=0;
	/**
	 * Collects every item from every page loaded since the last pull-to-refresh. The status lists
	 * below hold the subset whose status text equals their label.
	 */
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> allitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> notfixitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> hadsureitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> hadbuyitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> hadcanceitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();
	
	public XuBaoPriceInsuranceFragment() {
		super();
	}
	
	private final String mPageName = "XuBaoPriceInsuranceFragment";

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		isForeground = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		isForeground = false;
	}

	/**
	 * Stores the context and the data used later by the request and by item clicks; the item click
	 * casts mContext to Activity, so it must be one.
	 */
	public XuBaoPriceInsuranceFragment(Context mContext,MainReturn returnResult,String userid,TextView newmessageTV) {
		this.mActivity = getActivity();
		this.mContext = mContext;
		this.returnResult=returnResult;
		this.userid=userid;
		this.newmessageTV=newmessageTV;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		view = mInflater.inflate(R.layout.priceinsurance_fragment, container,
				false);
		// initView must run first, because initData shows progressBar, which initView looks up.
		initView();
		initData();
		return view;
	}

	private void initView() {
		noData = (TextView) view.findViewById(R.id.reply_item_empty);
		progressBar = (ProgressBar)view.findViewById(R.id.login_processbar);
		topselectionType = (RelativeLayout) view.findViewById(R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);
		title=(TextView)view.findViewById(R.id.reply_title);
		title.setText("全部");
		
		mCustomListView = (CustomListView) view.findViewById(R.id.callListView);
		mCustomListView
				.setOnRefreshListener(new CustomListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A network type of 0 is treated as no connection, so a toast is shown
						// instead of a request.
						if (CSTNet.getNetType(mContext) != 0) {
							if (!busy) {
								busy = true;
								ontoprefresh=true;
								onbottomrefresh=false;
								// Restarts at the first page; because ontoprefresh is true, the
								// handler clears all lists before it appends the reply.
								index=1;
								requestThread = new RequestThread();
								new Thread(requestThread).start();
								handler = new UIHandler();
							}
						} else {
							Toast.makeText(mContext,mContext.getString(R.string.neterror),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tests position - 1 >= 0, so list position 0 is skipped and position 1 maps to
				// adapter item 0.
				if (position - 1 > 0 || position - 1 == 0) {
					newmessageTV.setVisibility(View.GONE);
					final SaleWorkBenchPriceEnquiryListItem contact = (SaleWorkBenchPriceEnquiryListItem) adapter.getItem(position - 1);
					Intent intent = new Intent(mContext,XuBaoPriceInsuranceDetailActivity.class);
					Bundle bundle = new Bundle();
					// The isread text is parsed as an int, so a non-numeric value throws
					// NumberFormatException here.
					bundle.putInt("pricetype", Integer.valueOf(contact.getIsread()));
					bundle.putString("remarks","");
					bundle.putString("id",userid);
					bundle.putInt("position",0);
					bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", contact);
					bundle.putSerializable("returnResult", returnResult);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
					((Activity) mContext).finish();
				}
			}
		});
	}

	/**
	 * Creates the handler before the thread starts, so the first request's finally block has a
	 * handler to send to.
	 */
	private void initData() {
		handler = new UIHandler();
		if (CSTNet.getNetType(mContext) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(mContext, mContext.getString(R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Filter choices only swap in a new adapter over a list that is already downloaded; no
		// request is made.
		switch (v.getId()) {
		case R.id.xiaoshou_top_selection_type:
			// 弹出pop窗口，进行选择
			initPopWindow(mContext, v);
			break;
		case R.id.selection_one:
			title.setText("全部");
			mPopupWindow.dismiss();
			selectionType=0;
			adapter = new ServiceWorkBenchPriceInsuranceAdapter(
					mContext, allitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_two:
			title.setText("待处理");
			mPopupWindow.dismiss();
			selectionType=1;
			adapter = new ServiceWorkBenchPriceInsuranceAdapter(
					mContext, notfixitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_three:
			title.setText("已报价");
			mPopupWindow.dismiss();
			selectionType=2;
			adapter = new ServiceWorkBenchPriceInsuranceAdapter(
					mContext, hadsureitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_four:
			title.setText("无效询价");
			mPopupWindow.dismiss();
			selectionType=3;
			adapter = new ServiceWorkBenchPriceInsuranceAdapter(
					mContext, hadcanceitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		default:
			break;
		}
	}
	/**
	 * Builds a new popup on every tap. The transparent background together with outside-touchable
	 * lets a tap outside the popup dismiss it.
	 */
	private void initPopWindow(Context context, View anchor) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.comment_selection_pop, null);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(anchor, 0, 0);
			// Focus is turned off again once the popup is showing.
			mPopupWindow.setFocusable(false);
		}

		// Each entry sends its click back to onClick, where the selection_one to selection_four
		// cases set the title, dismiss the popup and switch the list.
		allcomment = (TextView) view.findViewById(R.id.selection_one);
		allcomment.setOnClickListener(this);
		goodcomment = (TextView) view.findViewById(R.id.selection_two);
		goodcomment.setText("待处理");
		goodcomment.setOnClickListener(this);
		midcomment = (TextView) view.findViewById(R.id.selection_three);
		midcomment.setText("已报价");
		midcomment.setOnClickListener(this);
		badcomment = (TextView) view.findViewById(R.id.selection_four);
		badcomment.setText("无效询价");
		badcomment.setOnClickListener(this);
	}

	class RequestThread implements Runnable {
		@Override
		public void run() {
			// Sent in the finally block, so every request ends in exactly one handler message and
			// busy is always cleared.
			Message msg = new Message();
			try {
				String uri = "http://203.0.113.10/5/index.php?mod=op&code=xj";
				List<NameValuePair> content = new ArrayList<NameValuePair>();
				SharedPreferences sprefs;
				// Uses aid/advid from returnResult when it exists. Otherwise it reads them from
				// the default shared preferences, falling back to empty strings.
				if (returnResult != null) {
					content.add(new BasicNameValuePair("aid", returnResult
							.getAid()));
					content.add(new BasicNameValuePair("advid",
							returnResult.getAdvid()));
				} else {
					if (mContext != null) {
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(mContext);
					} else {
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
					}
					content.add(new BasicNameValuePair("aid", sprefs.getString(
							"aid", "")));
					content.add(new BasicNameValuePair("advid", sprefs
							.getString("advid", "")));
				}
				// Read when the thread runs, so load-more must increment index before it starts
				// the thread.
				content.add(new BasicNameValuePair("page", index + ""));
				String result = Netlibrary.PostData2Url(uri, content);
				ir = JsonHelper.toSaleWorkBenchPriceEnquiryListReturn(result);
				// Code 4 means the reply was parsed. Any exception instead gives code 30, with the
				// exception message in obj.
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * The no-argument constructor binds to the looper of the creating thread; every instance here
	 * is created on the main thread, so handleMessage can touch the views.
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
			switch (msg.what) {
			case 4:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				// Only a sys block whose ret equals 100 counts as success; anything else ends in
				// the requesterror toast.
				if (ir.getSys() != null && ir.getSys().getRet() == 100) {
					// Lists are cleared only on pull-to-refresh, so the first load and load-more
					// append to what is already there.
					if (ontoprefresh) {
						allitemsList.clear();
						notfixitemsList.clear();
						hadsureitemsList.clear();
						hadcanceitemsList.clear();
					}
					// The empty placeholder appears only when the first page comes back with no
					// items; an empty later page keeps the list visible.
					if (ir.getItems().size() == 0 && index == 1) {
						noData.setVisibility(View.VISIBLE);
					} else {
						noData.setVisibility(View.GONE);
					}
					// Each item goes into allitemsList and into the status list whose label it
					// matches. For example, statuses pending, quoted, pending give 3 items in all,
					// 2 in notfixitemsList and 1 in hadsureitemsList.
					for (int i = 0; i < ir.getItems().size(); i++) {
						allitemsList.add(ir.getItems().get(i));
						if (ir.getItems().get(i).getStatus().equals("待处理")) {
							notfixitemsList.add(ir.getItems().get(i));
						}
						if (ir.getItems().get(i).getStatus().equals("已报价")) {
							hadsureitemsList.add(ir.getItems().get(i));
						}
						if (ir.getItems().get(i).getStatus().equals("无效询价")) {
							hadcanceitemsList.add(ir.getItems().get(i));
						}
					}
					// A total below 20 turns off load-more: a total of 12 disables it, while 20 or
					// more turns it on and installs the listener.
					if (ir.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									@Override
									public void onLoadMore() {
										if (CSTNet.getNetType(mContext) != 0) {
											if (!busy) {
												busy = true;
												ontoprefresh=false;
												onbottomrefresh=true;
												// Moves to the next page before the thread reads
												// index; ontoprefresh=false makes the handler append
												// rather than clear.
												index++;
												requestThread = new RequestThread();
												new Thread(requestThread)
														.start();
												handler = new UIHandler();
											}
										} else {
											Toast.makeText(
													mContext,
													mContext.getString(R.string.neterror),
													Toast.LENGTH_SHORT).show();
										}
									}
								});
					}
					// After load-more the adapter is rebuilt for the current filter and scrolled
					// to size minus total. For example, 40 items in allitemsList and a total of 20
					// select row 20.
					if (onbottomrefresh) {
						if (selectionType==0) {
							adapter = new ServiceWorkBenchPriceInsuranceAdapter(
									mContext, allitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(allitemsList.size()
									- ir.getTotal());
						} else if (selectionType==1) {
							adapter = new ServiceWorkBenchPriceInsuranceAdapter(
									mContext, notfixitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(notfixitemsList.size()
									- ir.getTotal());
						} else if (selectionType==2) {
							adapter = new ServiceWorkBenchPriceInsuranceAdapter(
									mContext, hadsureitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(hadsureitemsList.size()
									- ir.getTotal());
						} else if (selectionType==3) {
							adapter = new ServiceWorkBenchPriceInsuranceAdapter(
									mContext, hadcanceitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(hadcanceitemsList.size()
									- ir.getTotal());
						}
					} else {
						// After the first load or a pull-to-refresh, the adapter is rebuilt and
						// the list scrolls back to the top.
						if (selectionType==0) {
							adapter = new ServiceWorkBenchPriceInsuranceAdapter(
									mContext, ir.getItems());
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType==1) {
							adapter = new ServiceWorkBenchPriceInsuranceAdapter(
									mContext, notfixitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType==2) {
							adapter = new ServiceWorkBenchPriceInsuranceAdapter(
									mContext, hadsureitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType==3) {
							adapter = new ServiceWorkBenchPriceInsuranceAdapter(
									mContext, hadcanceitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}
					}
					// Tells the adapter its data changed and ends the pull-to-refresh indicator.
					if (ontoprefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onRefreshComplete();
					}
					// The same for load-more: the footer indicator is ended so another load can be
					// triggered.
					if (onbottomrefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}

				} else {
					// The server answered but not with 100; the indicators are stopped so the list
					// does not stay in a loading state.
					if (ontoprefresh) {
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
					}
					Toast.makeText(mContext,
							mContext.getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Request or parse failure: the same cleanup as above, followed by the linkerror
			// toast.
			case 30:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				if (ontoprefresh) {
					mCustomListView.onRefreshComplete();
				}
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
				}
				Toast.makeText(mContext,
						mContext.getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
