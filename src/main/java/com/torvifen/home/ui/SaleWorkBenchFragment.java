/*
 * Shows the sales workbench dashboard: once its view is built, a worker thread fetches the current
 * counts and a main-thread Handler writes them into the counters and badges. RequestThread stores
 * the parsed response in saleWorkBenchReturn and posts message 4 on success or 30 on an exception.
 * UIHandler reads that shared field and clears the busy flag, so only one request is in flight at
 * a time. Clicks open the detail screens or swap in the guest list fragment, and they set gotoNext
 * so that onResume reloads the counts on return. When no Context was supplied, initData and
 * onResume start SaleWorkBenchMainActivity instead of loading.
 */
package com.torvifen.home.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.datasale.SaleManagerQiangCustomListActivity;
import com.torvifen.guest.CSTGuestListFragment;
import com.torvifen.guest.GuestReturnVisitActivity;
import com.torvifen.guest.TheWinnersActivity;
import com.torvifen.home.SaleWorkBenchMainActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchReturn;
import com.torvifen.saleworkbench.SaleWorkBenchCommentActivity;
import com.torvifen.saleworkbench.SaleWorkBenchDriveAppointActivity;
import com.torvifen.saleworkbench.SaleWorkBenchPriceEnquiryActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Needs the seven-argument constructor for its Context, ids and host views; the no-argument one
 * leaves all of these null.
 */
public class SaleWorkBenchFragment extends Fragment implements View.OnClickListener {
	protected Activity mActivity;
	protected Context mContext;
	protected View view;

	/**
	 * Header tab views owned by the hosting screen; they are only passed on to
	 * CSTGuestListFragment and to setButton.
	 */
	protected View tabxiaoshouView;
	protected View tabshouhouView;

	private ProgressBar progressBar;

	LayoutInflater mInflater;

	private final String mPageName = "SaleWorkBenchFragment";
	/**
	 * Set just before a request thread starts and cleared only by UIHandler on message 4 or 30, so
	 * initData and onResume never start a second request while one is running.
	 */
	private boolean busy = false;

	private RequestThread requestThread;
	/**
	 * RequestThread posts its result only when this is non-null; if it is null, no message is sent
	 * and busy is never cleared.
	 */
	private UIHandler handler;

	private MainReturn returnResult;
	/**
	 * Written on the worker thread and read on the main thread by UIHandler and by the revisit and
	 * new-prospect clicks; it stays null until a response has been parsed.
	 */
	private SaleWorkBenchReturn saleWorkBenchReturn;
	private String uid;

	/**
	 * Set by every click that leaves for another activity, but not by the guest list swap;
	 * onResume consumes it to decide whether to reload.
	 */
	private boolean gotoNext = false;
	/**
	 * Static, so it is shared by every instance; it is true between onResume and onPause.
	 */
	public static boolean isForeground = false;

	private TextView guestcountTextView;// 客户总量TextView
	private TextView guestvisitcount;// 客户回访数量TextView
	private TextView newmessageTV;
	private TextView newSecondmessageTV;
	private TextView dyTextView;// 预约量TextView
	private TextView adddyTextView;// 待处理预约量
	private TextView bcTextView;// 报存量TextView
	private TextView addbcTextView;// 待处理报存
	private TextView commentTextView;// 评论TextView
	private TextView addcommentTextView;// 新增评论
	private TextView prizeTextView;// 抽奖TextView
	private TextView addprizeTextView;// 新增抽奖
	private TextView addqiangTextView;// 新增抢客户：报存
	private TextView newcomeTV;

	private View mycustomView;// 我的客户
	private View dyView;// 预约
	private View newcomeView;// 新潜客
	private View bcView;// 报存
	private View commentView;// 评论
	private View pzView;// 抽奖

	public SaleWorkBenchFragment() {
	}

	/**
	 * mContext is later cast to Activity, and in the guest list case to SaleWorkBenchMainActivity,
	 * so the caller must pass such an activity here.
	 */
	public SaleWorkBenchFragment(Context context, String uid,MainReturn mainResult,View tabxiaoshouView,View tabshouhouView,TextView newmessage,TextView newSecondmessage) {
		mActivity = getActivity();
		this.mContext = context;
		this.returnResult = mainResult;
		this.uid = uid;
		this.tabxiaoshouView = tabxiaoshouView;
		this.tabshouhouView = tabshouhouView;
		this.newmessageTV = newmessage;
		this.newSecondmessageTV = newSecondmessage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.saleworkbenchfragment, container,
				false);
		// initView must run before initData, because initData shows progressBar, which initView
		// looks up.
		initView();
		initData();
		return view;
	}

	/**
	 * Binds the count and badge views and registers this fragment as listener on the six areas
	 * whose ids onClick switches on.
	 */
	public void initView() {
		guestcountTextView = (TextView) view.findViewById(R.id.guestcount);
		guestvisitcount = (TextView) view.findViewById(R.id.guestvisit);
		guestvisitcount.setOnClickListener(this);

		bcTextView = (TextView) view.findViewById(R.id.item_bcnum);
		addbcTextView = (TextView) view.findViewById(R.id.sale_addbcnum_text);
		dyTextView = (TextView) view.findViewById(R.id.item_dynum);
		adddyTextView = (TextView) view.findViewById(R.id.sale_adddynum_text);
		commentTextView = (TextView) view.findViewById(R.id.sale_item_com);
		addcommentTextView = (TextView) view.findViewById(R.id.sale_item_comtop);
		prizeTextView = (TextView) view.findViewById(R.id.sale_item_pz);
		addprizeTextView = (TextView) view.findViewById(R.id.sale_item_pztop);
		addqiangTextView = (TextView) view.findViewById(R.id.sale_item_bctop);

		newcomeTV = (TextView) view.findViewById(R.id.newcomeintv);

		mycustomView = view.findViewById(R.id.saleworkbench_middle);
		mycustomView.setOnClickListener(this);
		bcView = view.findViewById(R.id.bclayout);
		bcView.setOnClickListener(this);
		dyView = view.findViewById(R.id.dylayout);
		dyView.setOnClickListener(this);
		commentView = view.findViewById(R.id.commentlayout);
		commentView.setOnClickListener(this);
		pzView = view.findViewById(R.id.pzlayout);
		pzView.setOnClickListener(this);
		newcomeView = view.findViewById(R.id.newcomeinview);
		newcomeView.setOnClickListener(this);

		progressBar = (ProgressBar) view.findViewById(R.id.login_processbar);

	}

	/**
	 * Loads only when a Context was given, the network type is not 0 and no request is running;
	 * with a network type of 0 it only shows a toast and leaves busy false.
	 */
	public void initData() {
		if (mContext != null) {
			// Created before the thread starts, so the thread's finally block finds a handler to
			// post to.
			handler = new UIHandler();
			int nType = CSTNet.getNetType(mContext);
			if (nType != 0) {// 网络可用
				if (!busy) {
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			} else {
				Toast.makeText(
						mContext,
						mContext.getString(R.string.neterror), Toast.LENGTH_SHORT)
						.show();
			}

		} else {

			// With no Context, the host activity is started at position 0 with the uid and
			// returnResult kept from the constructor.
			Intent intent = new Intent(getActivity(),SaleWorkBenchMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", uid);
			bundle.putInt("position", 0);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Replaces the content of fl_content with the guest list and updates the host's tab
		// buttons; since gotoNext is not set, coming back does not reload.
		case R.id.saleworkbench_middle:
			FragmentTransaction ft = getFragmentManager()
			.beginTransaction();
			CSTGuestListFragment guestListFragment = new CSTGuestListFragment(mContext,returnResult,uid,tabxiaoshouView,tabshouhouView,newSecondmessageTV);
			ft.replace(R.id.fl_content, guestListFragment,"SaleWorkBenchMainActivity");
			// commitAllowingStateLoss lets the swap go through even after the host has saved its
			// state, but the change can be lost if that state is restored.
			ft.commitAllowingStateLoss();
			((SaleWorkBenchMainActivity) mContext).setButton(tabshouhouView);

			break;
		case R.id.guestvisit:
			// Marks that the user is leaving, so onResume reloads the counts on return.
			gotoNext = true;

			Intent visitintent = new Intent(mContext,GuestReturnVisitActivity.class);
			Bundle visitbd = new Bundle();
			visitbd.putSerializable("returnResult", returnResult);
			// Passes on the revisit count from the last response, so it needs saleWorkBenchReturn
			// to have been loaded.
			visitbd.putString("count", saleWorkBenchReturn.getRevisitnum());
			visitintent.putExtras(visitbd);
			visitintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(visitintent);

			((Activity) mContext)
					.overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
			break;
		case R.id.newcomeinview:
			// Hides the host's new-message badge when the new-prospect, quote or appointment
			// screen is opened.
			newmessageTV.setVisibility(View.GONE);
			gotoNext = true;

			Intent newcomeintent = new Intent(mContext,SaleManagerQiangCustomListActivity.class);
			Bundle newcomebd = new Bundle();
			newcomebd.putSerializable("returnResult", returnResult);
			newcomebd.putSerializable("dccItem", null);
			newcomebd.putSerializable("managerUser", null);
			newcomebd.putString("count", saleWorkBenchReturn.getNoadvid());
			newcomeintent.putExtras(newcomebd);

			newcomeintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Started through mContext rather than through the fragment, unlike most other cases.
			mContext.startActivity(newcomeintent);

			((Activity) mContext)
					.overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
			break;
		case R.id.bclayout:
			newmessageTV.setVisibility(View.GONE);
			gotoNext = true;

			Intent bcintent = new Intent(mContext,SaleWorkBenchPriceEnquiryActivity.class);
			Bundle bcbd = new Bundle();
			// The quote, comment and appointment screens all receive reporttype xiaoshou and an
			// empty uid; the prize screen receives xiaoshouprize instead.
			bcbd.putString("reporttype", "xiaoshou");
			bcbd.putSerializable("returnResult", returnResult);
			bcbd.putInt("position", 0);
			bcbd.putString("uid", "");
			bcintent.putExtras(bcbd);
			startActivity(bcintent);

			((Activity) mContext)
					.overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
			break;
		case R.id.commentlayout:
			gotoNext = true;

			Intent comintent = new Intent(mContext,SaleWorkBenchCommentActivity.class);
			Bundle combd = new Bundle();
			combd.putString("reporttype", "xiaoshou");
			combd.putSerializable("returnResult", returnResult);
			combd.putString("uid", "");
			comintent.putExtras(combd);
			startActivity(comintent);

			((Activity) mContext)
					.overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);

			break;
		case R.id.dylayout:
			newmessageTV.setVisibility(View.GONE);
			gotoNext = true;

			Intent dyintent = new Intent(mContext,SaleWorkBenchDriveAppointActivity.class);
			Bundle dybd = new Bundle();
			dybd.putString("reporttype", "xiaoshou");
			dybd.putSerializable("returnResult", returnResult);
			dybd.putInt("position", 0);
			dybd.putString("uid", "");
			dyintent.putExtras(dybd);
			startActivity(dyintent);

			((Activity) mContext)
					.overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
			break;
		case R.id.pzlayout:
			gotoNext = true;

			Intent theaintent = new Intent(mContext,TheWinnersActivity.class);
			Bundle theabd = new Bundle();
			theabd.putString("reporttype", "xiaoshouprize");
			theabd.putSerializable("returnResult", returnResult);
			theaintent.putExtras(theabd);
			startActivity(theaintent);

			((Activity) mContext)
					.overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Page tracking starts here and ends in onPause. Because gotoNext starts false, the first
	 * resume after onCreateView does not repeat the request that initData has just started.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		isForeground = true;
		if (gotoNext) {
			if (mContext != null) {
				int nType = CSTNet.getNetType(mContext);
				if (nType != 0) {// 网络可用
					if (!busy) {
						busy = true;
						progressBar.setVisibility(View.VISIBLE);
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				} else {
					Toast.makeText(
							mContext,
							mContext.getString(R.string.neterror),
							Toast.LENGTH_SHORT).show();
				}

				// The handler is replaced after the thread has started; the thread reads this
				// field only in its finally block, so it posts to whichever UIHandler is current
				// at that moment.
				handler = new UIHandler();

			} else {

				Intent intent = new Intent(getActivity(), SaleWorkBenchMainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", uid);
				bundle.putInt("position", 0);
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}

		}

		// Cleared on every resume, so a later resume without a click does not reload.
		gotoNext = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		isForeground = false;
	}

	/*************************************启动线程加载数据********************************************/
	class RequestThread implements Runnable {

		@Override
		public void run() {
			// A single message carries either code 4 or code 30, with the exception text in obj.
			Message msg = new Message();
			try {
				String strUrl = "http://203.0.113.10/5/index.php?mod=index&code=sell";
				if (returnResult != null) {
					Log.e("", "aid-->" + returnResult.getAid());
					Log.e("", "advid-->" + returnResult.getAdvid());
					Log.e("", "appversion-->" + returnResult.getAppversion());
				}

				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// Parameters come from returnResult when it is present; otherwise they come from
				// the default shared preferences, with an empty string for any missing key.
				if (returnResult != null) {
					parames.add(new BasicNameValuePair("aid", returnResult
							.getAid()));
					parames.add(new BasicNameValuePair("advid", returnResult
							.getAdvid()));
					parames.add(new BasicNameValuePair("appversion",
							returnResult.getAppversion()));
				} else {
					SharedPreferences sprefs;
					// Falls back to getActivity() when no Context was passed in.
					if (mContext != null) {
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(mContext);
					} else {
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
					}
					parames.add(new BasicNameValuePair("aid", sprefs.getString(
							"aid", "")));
					parames.add(new BasicNameValuePair("advid", sprefs
							.getString("advid", "")));
					parames.add(new BasicNameValuePair("appversion", sprefs
							.getString("appversion", "")));
				}

				// The request and the parsing both run on this worker thread; the result is left
				// in saleWorkBenchReturn for UIHandler to read.
				String temp = Netlibrary.PostData2Url(strUrl, parames);
				saleWorkBenchReturn = JsonHelper.toSaleWorkBenchReturn(temp);

				msg.what = 4;

			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Because the send is in finally, the UI gets exactly one message per run whenever
				// a handler exists.
				if (handler != null) {
					handler.sendMessage(msg);
				}

			}
		}

	}

	/*************************************Handler********************************************/
	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler {

		/**
		 * The no-argument Handler constructor binds to the Looper of the creating thread; initData
		 * and onResume create it on the main thread, so handleMessage may touch views.
		 */
		public UIHandler() {
		}

		public UIHandler(Looper L) {
			super(L);
		}

		@SuppressWarnings("unused")
		@Override
		// 接收请求线程的结果并刷新界面
		public void handleMessage(Message msg) {
			// Both cases clear busy and hide the progress bar first, so the next resume after a
			// click can start a new request.
			switch (msg.what) {
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				// Counts are applied only when sys is present and its ret equals 100; otherwise a
				// request-error toast is shown.
				if (saleWorkBenchReturn.getSys() != null
						&& 100 == saleWorkBenchReturn.getSys().getRet()) {
					mycustomView.setVisibility(View.VISIBLE);
					guestcountTextView.setText(saleWorkBenchReturn.getCustomers());
					// The revisit, rob, new-comment and new-prize badges appear only for a
					// non-null, non-empty value other than "0", e.g. "3" gives 今日需回访3人. They are
					// never hidden here, so a badge shown earlier stays visible after a later
					// zero.
					if (saleWorkBenchReturn.getRevisitnum() != null && !saleWorkBenchReturn.getRevisitnum().equals("") && !saleWorkBenchReturn.getRevisitnum().equals("0")) {
						guestvisitcount.setVisibility(View.VISIBLE);
						guestvisitcount.setText("今日需回访" + saleWorkBenchReturn.getRevisitnum() + "人");
					}
					if (saleWorkBenchReturn.getRobasknum() != null && !saleWorkBenchReturn.getRobasknum().equals("") && !saleWorkBenchReturn.getRobasknum().equals("0")) {
						addqiangTextView.setVisibility(View.VISIBLE);
					}

					bcTextView.setText(saleWorkBenchReturn.getBcnum());
					// The badge background depends on an exact match with "0", so a value such as
					// "00" gets the non-zero drawable. Resources come from mContext, or from
					// getActivity() when no Context was given.
					if(saleWorkBenchReturn.getBcnotnum().equals("0")){
						if(mContext!=null){
							addbcTextView.setBackgroundDrawable(mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal));
						}else{
							addbcTextView.setBackgroundDrawable(getActivity().getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal));
						}
					}else{
						if(mContext!=null){
							addbcTextView.setBackgroundDrawable(mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_scale_indicator));
						}else{
							addbcTextView.setBackgroundDrawable(getActivity().getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_scale_indicator));
						}
					}
					// Shows 待处理： followed by the count, e.g. 待处理：2.
					addbcTextView.setText("待处理："
							+ saleWorkBenchReturn.getBcnotnum());
					dyTextView.setText(saleWorkBenchReturn.getDynum());
					// Follows the same rule as the quote badge, here for pending appointments.
					if(saleWorkBenchReturn.getDynotnum().equals("0")){
							if(mContext!=null){
								adddyTextView.setBackgroundDrawable(mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal));
							}else{
								adddyTextView.setBackgroundDrawable(getActivity().getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal));
							}
						}else{
							if(mContext!=null){
								adddyTextView.setBackgroundDrawable(mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_scale_indicator));
							}else{
								adddyTextView.setBackgroundDrawable(getActivity().getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_scale_indicator));
							}
						}
					adddyTextView.setText("待处理："
							+ saleWorkBenchReturn.getDynotnum());
					commentTextView.setText(saleWorkBenchReturn.getComnum());
					if (saleWorkBenchReturn.getAddcomnum() != null && !saleWorkBenchReturn.getAddcomnum().equals("") && !saleWorkBenchReturn.getAddcomnum().equals("0")) {
						addcommentTextView.setVisibility(View.VISIBLE);
						addcommentTextView.setText(saleWorkBenchReturn
								.getAddcomnum());
					}

					prizeTextView.setText(saleWorkBenchReturn.getPznum());
					if (saleWorkBenchReturn.getAddpznum() != null && !saleWorkBenchReturn.getAddpznum().equals("") && !saleWorkBenchReturn.getAddpznum().equals("0")) {
						addprizeTextView.setVisibility(View.VISIBLE);
						addprizeTextView.setText(saleWorkBenchReturn
								.getAddpznum());
					}
					
					// The new-prospect banner is shown either way. A count such as "5" gives
					// 亲，有5个新潜客，快去抢吧！, while anything else sets the alternate background and 暂无新潜客;
					// that background is not reset when a count arrives later.
					if (saleWorkBenchReturn.getNoadvid() != null
							&& !saleWorkBenchReturn.getNoadvid().equals("")
							&& !saleWorkBenchReturn.getNoadvid().equals("0")) {
						newcomeView.setVisibility(View.VISIBLE);
						newcomeTV.setText("亲，有"
								+ saleWorkBenchReturn.getNoadvid()
										+ "个新潜客，快去抢吧！");
					} else {
						newcomeView.setVisibility(View.VISIBLE);
						if(mContext!=null){
							newcomeView.setBackgroundDrawable(mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_speed_1_night));
						}else{
							newcomeView.setBackgroundDrawable(getActivity().getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_speed_1_night));
						}
						newcomeTV.setText("暂无新潜客");
					}
				} else {
					Toast.makeText(
							mContext,
							mContext.getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// On failure only the generic link-error toast is shown; the exception text in msg.obj
			// is not used.
			case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(
						mContext,
						mContext.getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
