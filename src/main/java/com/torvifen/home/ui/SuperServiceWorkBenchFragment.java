/*
 * Shows a service workbench dashboard. onCreateView inflates the layout, initView binds the
 * counter views and click targets, and initData starts a background RequestThread that posts aid
 * and advid to the server and parses the reply into saleWorkBenchReturn. The thread reports back
 * through UIHandler with what 4 on success or what 30 on an exception. The handler fills the
 * counters on the main thread and clears busy. onClick opens detail activities or swaps in a guest
 * list fragment, reusing the uid and returnResult given to the constructor, while onResume and
 * onPause toggle the shared isForeground flag.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.home.ServiceWorkBenchMainActivity;
import com.torvifen.home.SuperServiceWorkBenchMainActivity;
import com.torvifen.home.ui.activity.ComplainListActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchReturn;
import com.torvifen.saleworkbench.SuperServiceWorkBenchCommentActivity;
import com.torvifen.serviceworkbench.ServiceGuestListFragment;
import com.torvifen.serviceworkbench.ServiceWorkBenchPriceInsuranceActivity;
import com.torvifen.serviceworkbench.ServiceWorkBenchRepairAppointActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SuperServiceWorkBenchFragment extends Fragment implements View.OnClickListener {
	protected View view;
	private ProgressBar progressBar;
	/**
	 * Written by the worker thread in RequestThread.run and read by UIHandler on the main thread
	 * only after the what 4 message arrives, so the message send orders the write before the read.
	 */
	private SaleWorkBenchReturn saleWorkBenchReturn;
	private String uid;
	private RequestThread requestThread;
	private boolean gotoNext;
	private View mycustomView,bcView,dyView,commentView,pzView;
	private TextView guestcountTextView, bcTextView,addbcTextView, dyTextView,adddyTextView,
			 commentTextView ,addcommentTextView,prizeTextView,addprizeTextView,comment_history;
	private boolean busy = false;
	private MainReturn returnResult;
	private UIHandler handler;
	protected View tabxiaoshouView;
	private boolean isshowTouSu;
	/**
	 * Static, so it is shared by every instance: onResume sets it true and onPause sets it false.
	 */
	public static boolean isForeground = false;
	private TextView newmessageTV,newSecondmessageTV;
	private ImageView newTouSuIV;
	
	/**
	 * Passed to the analytics page start and end calls so both name the same page.
	 */
	private final String mPageName = "ServiceWorkBenchFragment";
	protected Context mContext;
	LayoutInflater mInflater;
	protected Activity mActivity;

	/**
	 * mContext must be the host activity: onClick casts it to Activity for transitions and to
	 * SuperServiceWorkBenchMainActivity for the guest list tab. newmessage and newSecondmessageTV
	 * are badge views owned by the host that this fragment hides or hands on.
	 */
	public SuperServiceWorkBenchFragment(Context mContext, String uid,
			MainReturn returnResult, View tabxiaoshouView, boolean isshowTouSu,TextView newmessage,TextView newSecondmessageTV) {
		mActivity = getActivity(); 
		this.mContext = mContext;
		this.uid = uid;
		this.returnResult = returnResult;
		this.tabxiaoshouView = tabxiaoshouView;
		this.isshowTouSu = isshowTouSu;
		this.newmessageTV = newmessage;
		this.newSecondmessageTV=newSecondmessageTV;
	}
	/**
	 * Leaves mContext, uid and returnResult null. With a null mContext, initData and onResume do
	 * not load data and instead start ServiceWorkBenchMainActivity.
	 */
	public SuperServiceWorkBenchFragment() {
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.super_serviceworkbenchfragment, container, false);
		initView();
		initData();
		return view;
	}

	/**
	 * Must run after onCreateView has assigned view, because every lookup goes through it.
	 */
	public void initView() {
		newTouSuIV= (ImageView) view.findViewById(R.id.newfeedbackicon);
		// The complaint badge starts visible only when the host passed isshowTouSu as true; the
		// complaint clicks hide it again.
		if(isshowTouSu){
			newTouSuIV.setVisibility(View.VISIBLE);
		}else{
			newTouSuIV.setVisibility(View.GONE);
		}
		
		guestcountTextView = (TextView) view.findViewById(R.id.guestcount);
		bcTextView = (TextView) view.findViewById(R.id.item_bcnum);
		addbcTextView = (TextView) view.findViewById(R.id.sale_addbcnum_text);

		dyTextView = (TextView) view.findViewById(R.id.item_dynum);
		adddyTextView = (TextView) view.findViewById(R.id.sale_adddynum_text);

		commentTextView = (TextView) view.findViewById(R.id.sale_item_com);
		addcommentTextView = (TextView) view.findViewById(R.id.sale_item_comtop);
		
		prizeTextView = (TextView) view.findViewById(R.id.sale_item_pz);
		addprizeTextView = (TextView) view.findViewById(R.id.sale_item_pztop);

		// These five areas, plus the comment_history row below, all route to onClick, which
		// dispatches on the view id.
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
		
		comment_history=(TextView) view.findViewById(R.id.performance_after_third_text);
		RelativeLayout comment_history_ll = (RelativeLayout) view.findViewById(R.id.comment_history);
		comment_history_ll.setOnClickListener(this);
		
		progressBar = (ProgressBar) view.findViewById(R.id.login_processbar);
	}

	

	/**
	 * Needs a network type other than 0 from CSTNet to start a request; otherwise it only shows
	 * the network error toast and nothing is loaded.
	 */
	public void initData() {
		if(mContext!=null){
			if (CSTNet.getNetType(mContext) != 0) {
				// busy allows at most one request at a time; it is cleared by the handler when
				// either result (what 4 or what 30) arrives, so a later initData or onResume call
				// can start a new request.
				if (!busy) {
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}
			// Assigned after the worker thread is started. The worker reads handler only when it
			// finishes and sends nothing if handler is null at that point.
			handler = new UIHandler();
		}else{
			// When there is no context, it opens ServiceWorkBenchMainActivity with uid as "id",
			// position 0 and returnResult instead of loading this dashboard.
			Intent intent = new Intent(getActivity(), ServiceWorkBenchMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", uid);
			bundle.putInt("position", 0);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Runs off the main thread, so it touches no views. It only fills saleWorkBenchReturn and
	 * hands a Message to handler.
	 */
	class RequestThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=kefu&code=index";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// aid and advid come from returnResult when present, otherwise from the default
				// shared preferences. A missing preference key is sent as an empty string.
				if (returnResult != null) {
					parames.add(new BasicNameValuePair("aid", returnResult
							.getAid()));
					parames.add(new BasicNameValuePair("advid", returnResult
							.getAdvid()));
				} else {
					SharedPreferences sprefs = null;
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
				}
				// Any exception from the post or the JSON parse skips what 4 and lands in the
				// catch, so the handler never reads a half-set saleWorkBenchReturn from this run.
				String temp = Netlibrary.PostData2Url(api, parames);
				saleWorkBenchReturn = JsonHelper.toSaleWorkBenchReturn(temp);

				msg.what = 4;
			} catch (Exception e) {
				// obj carries the exception text, but case 30 in the handler shows a fixed link
				// error string and does not read obj.
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if(handler!=null){
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * The no-argument constructor binds to the Looper of the thread that creates it. initData and
	 * onResume create it on the main thread, so handleMessage can update views.
	 */
	class UIHandler extends Handler {

		public UIHandler() {
			super();
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		/**
		 * Both cases clear busy and hide the progress bar first, so a failed or rejected response
		 * still allows the next request.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				// 在这里需要对返回的结果进行处理
				if (saleWorkBenchReturn.getSys() != null
						&& 100 == saleWorkBenchReturn.getSys().getRet() ) {
					//请求成功，将所有用到的数据依次显示在相应的TextView上
					if(mContext != null){
						mycustomView.setVisibility(View.VISIBLE);
						guestcountTextView.setText(saleWorkBenchReturn.getCustomers());
						bcTextView.setText(saleWorkBenchReturn.getXbnum());
						
						// The pending count picks the badge background. For example, "0" uses the
						// first drawable, and "3" uses the second and shows 待处理：3.
						if(saleWorkBenchReturn.getXbnotnum().equals("0")){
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
						addbcTextView.setText("待处理："+saleWorkBenchReturn.getXbnotnum());
						
						dyTextView.setText(saleWorkBenchReturn.getYxnum());

						if(saleWorkBenchReturn.getYxnotnum().equals("0")){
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
						adddyTextView.setText("待处理："+saleWorkBenchReturn.getYxnotnum());

						commentTextView.setText(saleWorkBenchReturn.getComnum());
						// The extra comment count is shown only for a non-null, non-empty value
						// other than "0". Visibility is only ever set to VISIBLE here, so once
						// shown it stays shown for the life of the view.
						if(saleWorkBenchReturn.getAddcomnum()!= null&&!saleWorkBenchReturn.getAddcomnum().equals("")&&!saleWorkBenchReturn.getAddcomnum().equals("0")){
							addcommentTextView.setVisibility(View.VISIBLE);
							addcommentTextView.setText(saleWorkBenchReturn.getAddcomnum());
						}

						prizeTextView.setText(saleWorkBenchReturn.getTsnum());
						if(saleWorkBenchReturn.getAddtousunum() != null&&!saleWorkBenchReturn.getAddtousunum().equals("")&&!saleWorkBenchReturn.getAddtousunum().equals("0")){
							addprizeTextView.setVisibility(View.VISIBLE);
							addprizeTextView.setText(saleWorkBenchReturn.getAddtousunum());
						}
						
						// Reuses tsnum, the same value shown in prizeTextView; for example, a
						// tsnum of "5" gives 服务投诉(5).
						comment_history.setText("服务投诉("+saleWorkBenchReturn.getTsnum()+")");
					}
				} else {
					Toast.makeText(mContext,
							mContext.getString(R.string.requesterror), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(mContext,
						mContext.getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Every branch that starts an activity casts mContext to Activity for the slide transition, so
	 * mContext must be an activity instance.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// The bclayout and dylayout branches differ only in the target activity. Both hide the
		// host's new message badge and pass reporttype "shouhou", returnResult, an empty uid and
		// position 0.
		case R.id.bclayout:
			newmessageTV.setVisibility(View.GONE);
			Intent intent = new Intent(mContext, 
					ServiceWorkBenchPriceInsuranceActivity.class);
			
			Bundle bundle = new Bundle();
			bundle.putString("reporttype", "shouhou");
			bundle.putSerializable("returnResult", returnResult);
			bundle.putString("uid", "");
			bundle.putInt("position", 0);
			intent.putExtras(bundle);
			startActivity(intent);
			((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		case R.id.dylayout:
			newmessageTV.setVisibility(View.GONE);
			Intent intent1 = new Intent(mContext, 
					ServiceWorkBenchRepairAppointActivity.class);
			
			Bundle bundle1 = new Bundle();
			bundle1.putString("reporttype", "shouhou");
			bundle1.putSerializable("returnResult", returnResult);
			bundle1.putString("uid", "");
			bundle1.putInt("position", 0);
			intent1.putExtras(bundle1);
			startActivity(intent1);
			
			((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			
			
			break;
		// Unlike the other two counters, this branch passes no position and leaves the message
		// badge visible.
		case R.id.commentlayout:
			Intent intentComment = new Intent(mContext, 
			SuperServiceWorkBenchCommentActivity.class);
			Bundle bundleComment = new Bundle();
			bundleComment.putString("reporttype", "shouhou");
			bundleComment.putSerializable("returnResult", returnResult);
			bundleComment.putString("uid", "");
			intentComment.putExtras(bundleComment);
			startActivity(intentComment);
			((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			
			break;
		// The pzlayout and comment_history branches do the same thing: they hide both badges and
		// open the complaint list. They call returnResult.getAid(), so returnResult must not be
		// null here.
		case R.id.pzlayout:
			newTouSuIV.setVisibility(View.GONE);
			newmessageTV.setVisibility(View.GONE);
			Intent intent_feedback = new Intent(mContext,
					ComplainListActivity.class);
			Bundle feedback = new Bundle();
			feedback.putString("reporttype", "shouhou");
			feedback.putString("aid", returnResult.getAid());
			intent_feedback.putExtras(feedback);
			// Set because the activity is started through mContext.startActivity rather than the
			// fragment's own startActivity.
			intent_feedback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent_feedback);
			((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			
			break;
		//云顾客
		case R.id.saleworkbench_middle:
			//创建一个碎片，用来显示顾客列表
			FragmentTransaction ft = getFragmentManager().beginTransaction();	//替换
			ServiceGuestListFragment guestListFragment;
			guestListFragment = new ServiceGuestListFragment(mContext,uid,"supershouhou",returnResult,newSecondmessageTV);
			// The guest list replaces whatever fragment is in fl_content and is tagged
			// "ServiceWorkBenchMainActivity", so a lookup by that tag finds the guest list rather
			// than this fragment.
			ft.replace(R.id.fl_content, guestListFragment, "ServiceWorkBenchMainActivity");
			// Allows the swap even after the host has saved its state, at the cost of the change
			// not being kept in that saved state.
			ft.commitAllowingStateLoss();
			((SuperServiceWorkBenchMainActivity)mContext).setButton(tabxiaoshouView);
					
			break;
		case R.id.comment_history:
			newTouSuIV.setVisibility(View.GONE);
			newmessageTV.setVisibility(View.GONE);
			Intent intentfeedbackHistory = new Intent(mContext,
					ComplainListActivity.class);
			Bundle bundlefeedbackHistory = new Bundle();
			bundlefeedbackHistory.putString("reporttype", "shouhou");
			bundlefeedbackHistory.putString("aid", returnResult.getAid());
			intentfeedbackHistory.putExtras(bundlefeedbackHistory);
			intentfeedbackHistory.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intentfeedbackHistory);
			((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reloads only when gotoNext is true and otherwise relies on the load done in initData. The
	 * reload follows the same busy, network and null context rules as initData.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		isForeground = true;

		if (gotoNext) {
			if(mContext!=null){
				if (CSTNet.getNetType(mContext) != 0) {
					if (!busy) {
						busy = true;
						progressBar.setVisibility(View.VISIBLE);
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
				}
				handler = new UIHandler();
			}else{
				Intent intent = new Intent(getActivity(), ServiceWorkBenchMainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", uid);
				bundle.putInt("position", 0);
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		}
	}

	/**
	 * Closes the analytics page opened in onResume and marks the screen as no longer in front.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); 
		isForeground = false;
	}
}
