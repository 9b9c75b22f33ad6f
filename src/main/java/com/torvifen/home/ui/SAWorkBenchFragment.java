/*
 * Shows a workbench dashboard of summary counts, and each tile opens a list or detail screen. When
 * the view is created, RequestThread posts the account ids to a server on a worker thread, parses
 * the reply into saleWorkBenchReturn and sends a Message to UIHandler, which fills the counters on
 * the main thread. The busy flag allows one request at a time: it is set before the thread starts
 * and cleared only in the handler. gotoNext records that the new-customer list was opened, so
 * onResume fetches the counts once more on return.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.datasale.SaQiangCustomListActivity;
import com.torvifen.home.SAWorkBenchMainActivity;
import com.torvifen.home.ui.activity.SAComplainListActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchReturn;
import com.torvifen.saleworkbench.SaleWorkBenchCommentActivity;
import com.torvifen.serviceworkbench.SAWorkListActivity;
import com.torvifen.serviceworkbench.ServiceGuestListFragment;
import com.torvifen.serviceworkbench.ServiceWorkBenchRepairAppointActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One onClick serves every tile and chooses the action by view id.
 */
public class SAWorkBenchFragment extends Fragment implements View.OnClickListener {
	
	protected View view;
	LayoutInflater mInflater;
	
	/**
	 * Static, so it is shared by all instances: it is true from onResume until onPause.
	 */
	public static boolean isForeground = false;
	
	/** 忙 */
	private boolean busy = false;
	
	/** Set when leaving for the new-customer list, so the data is reloaded on return */
	private boolean gotoNext = false;
	
	private TextView guestcountTextView;
	private TextView addcommentTextView;
	private TextView addprizeTextView;
	/**
	 * Assigned in initData and onResume. The worker sends its result only when this is non-null.
	 */
	private UIHandler handler;
	private RequestThread requestThread;
	private ProgressBar progressBar;
	/**
	 * Written on the worker thread and read on the main thread after message 4 arrives. onClick
	 * also reads it for the new-customer count.
	 */
	private SaleWorkBenchReturn saleWorkBenchReturn;
	private TextView bcTextView,dyTextView,commentTextView,prizeTextView;
	
	private View mycustomView;
	private View bcView;
	private View dyView;
	private View commentView;
	private View pzView;
	
	private View newcomeView;
	private TextView newcomeTV;
	
	private MainReturn returnResult;
	private String uid;
	
	protected Activity mActivity;
	protected Context mContext;
	protected View tabxiaoshouView;
	protected View tabshouhouView;
	public SAWorkBenchFragment(){
	}
	
	/**
	 * The framework recreates fragments through the no-argument constructor, and then these fields
	 * stay null. With mContext null, initData and onResume take their relaunch branch.
	 */
	public SAWorkBenchFragment(Context mContext,String uid,MainReturn returnResult,View tabxiaoshouView,View tabshouhouView,TextView newmessage,TextView newSecondmessage){
		mActivity = getActivity();
		this.mContext=mContext;
		this.returnResult=returnResult;
		this.uid=uid;
		this.tabxiaoshouView=tabxiaoshouView;
		this.tabshouhouView=tabshouhouView;
		this.newmessageTV=newmessage;
		this.newSecondmessageTV=newSecondmessage;
	}
	
	private TextView newmessageTV,newSecondmessageTV;
	
	private final String mPageName = "SAWorkBenchFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// attachToRoot is false because the container adds the returned view itself.
		view = mInflater.inflate(
				R.layout.saworkbenchfragment, container,
				false);
		// initView must run first, because initData shows progressBar, which initView looks up.
		initView();
		initData();
		
		return view;
	}
	
	public void initView(){
		guestcountTextView=(TextView)view.findViewById(R.id.guestcount);
		bcTextView=(TextView)view.findViewById(R.id.item_bcnum);
		dyTextView=(TextView)view.findViewById(R.id.item_dynum);
		commentTextView=(TextView)view.findViewById(R.id.sale_item_com);
		addcommentTextView=(TextView)view.findViewById(R.id.sale_item_comtop);
		prizeTextView=(TextView)view.findViewById(R.id.sale_item_pz);
		addprizeTextView=(TextView)view.findViewById(R.id.sale_item_pztop);
		
		newcomeTV=(TextView)view.findViewById(R.id.newcomeintv);
		
		mycustomView=view.findViewById(R.id.saleworkbench_middle);
		mycustomView.setOnClickListener(this);
		
		bcView=view.findViewById(R.id.bclayout);
		bcView.setOnClickListener(this);
		
		dyView=view.findViewById(R.id.dylayout);
		dyView.setOnClickListener(this);
		
		commentView=view.findViewById(R.id.commentlayout);
		commentView.setOnClickListener(this);
		 
		pzView=view.findViewById(R.id.pzlayout);
		pzView.setOnClickListener(this);
		
		progressBar=(ProgressBar)view.findViewById(R.id.login_processbar);
		
		newcomeView=view.findViewById(R.id.newcomeinview);
		newcomeView.setOnClickListener(this);
		
	}
	
	public void initData(){
		// mContext is set only by the argument constructor. Without it, the code starts
		// SAWorkBenchMainActivity with this uid, position 0 and returnResult instead of loading
		// data.
		if(mContext!=null){
			// A network type of 0 is treated as no connection. The request is skipped and a toast
			// is shown.
			if (CSTNet.getNetType(mContext) != 0) {
				// This guard stops a second request while one is pending. busy is cleared only
				// when UIHandler gets message 4 or 30.
				if (!busy) {
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread=new RequestThread();
					new Thread(requestThread).start();
				}
			}else {
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();
			}
			// A new handler replaces any earlier one on each call, so only the latest handler gets
			// results.
			handler = new UIHandler();
		}else{
			Intent mainintent=new Intent(getActivity(),SAWorkBenchMainActivity.class);
			Bundle b=new Bundle();
			b.putString("id", uid);
			b.putInt("position", 0);
			b.putSerializable("returnResult", returnResult);
			mainintent.putExtras(b);
			getActivity().startActivity(mainintent);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saleworkbench_middle:
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// Swaps this fragment for the guest list in the same fl_content container and passes
			// the second message badge along. It then marks the after-sale tab in the hosting
			// activity, which must be a SAWorkBenchMainActivity.
			Fragment newFragment = new ServiceGuestListFragment(mContext,uid,"sa",returnResult,newSecondmessageTV);
			ft.replace(R.id.fl_content,newFragment,"SAWorkBenchMainActivity");
			// commitAllowingStateLoss does not throw if the host has already saved its state; the
			// change may then be lost on restore.
			ft.commitAllowingStateLoss();
			((SAWorkBenchMainActivity)mContext).setButton(tabshouhouView);
			break;
		case R.id.newcomeinview:
			newmessageTV.setVisibility(View.GONE);
			// Makes onResume fetch the counts again when the user comes back from the list.
			gotoNext=true;
			Intent intent = new Intent(mContext,SaQiangCustomListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("returnResult", returnResult);
			bundle.putSerializable("dccItem", null);
			bundle.putSerializable("managerUser", null);
			// Passes the count of new owners from the last successful load.
			bundle.putString("count", saleWorkBenchReturn.getNosa());
			intent.putExtras(bundle);
			// The activity is started through a Context rather than the fragment, so the new-task
			// flag is added.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		case R.id.bclayout:
			intent = new Intent(mContext,SAWorkListActivity.class);
			bundle = new Bundle();
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			// Here the fragment's own startActivity is used, so no new-task flag is needed.
			startActivity(intent);
			((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		case R.id.dylayout:
			newmessageTV.setVisibility(View.GONE);
			intent = new Intent(mContext,ServiceWorkBenchRepairAppointActivity.class);
			bundle = new Bundle();
			bundle.putString("reporttype", "sa");
			bundle.putSerializable("returnResult", returnResult);
			bundle.putString("uid", "");
			bundle.putInt("position", 0);
			intent.putExtras(bundle);
			startActivity(intent);
			((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		case R.id.commentlayout:
			intent = new Intent(mContext,SaleWorkBenchCommentActivity.class);
			bundle = new Bundle();
			bundle.putString("reporttype", "sa");
			bundle.putSerializable("returnResult", returnResult);
			bundle.putString("uid", "");
			intent.putExtras(bundle);
			startActivity(intent);
			((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		case R.id.pzlayout:
			newmessageTV.setVisibility(View.GONE);
			intent = new Intent(mContext,SAComplainListActivity.class);
			bundle = new Bundle();
			bundle.putString("reporttype", "sa");
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		isForeground = true;
		// The refresh runs only after a return from the new-customer list. The flag is cleared
		// either way, so a plain resume does not reload.
		if(gotoNext){
			if(mContext!=null){
				if (CSTNet.getNetType(mContext) != 0) {
					if (!busy) {
						busy = true;
						progressBar.setVisibility(View.VISIBLE);
						requestThread=new RequestThread();
						new Thread(requestThread).start();
					}
				}else {
					Toast.makeText(mContext, mContext.getString(R.string.neterror),
							Toast.LENGTH_SHORT).show();
				}
				handler = new UIHandler();
			}else{
				Intent mainintent=new Intent(getActivity(),SAWorkBenchMainActivity.class);
				Bundle b=new Bundle();
				b.putString("id", uid);
				b.putInt("position", 0);
				b.putSerializable("returnResult", returnResult);
				mainintent.putExtras(b);
				getActivity().startActivity(mainintent);
			}
		}
		gotoNext=false;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		isForeground = false;
	}
	
	/**
	 * Builds the form parameters aid and advid, posts them, and parses the reply. Any exception
	 * becomes message 30 carrying its text; success is message 4.
	 */
	class RequestThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=index&code=safter";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// The ids come from returnResult when it is present. Otherwise they come from the
				// default shared preferences, with empty strings when a key is missing.
				if (returnResult != null) {
					parames.add(new BasicNameValuePair("aid", returnResult
							.getAid()));
					parames.add(new BasicNameValuePair("advid", returnResult
							.getAdvid()));
				} else {
					SharedPreferences sprefs;
					if (mContext != null) {
						// Falls back to the activity's context when mContext is null.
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
				String temp = Netlibrary.PostData2Url(api, parames);
				saleWorkBenchReturn = JsonHelper.toSaleWorkBenchReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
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
	 * The no-argument constructor binds to the looper of the thread that creates it. initData and
	 * onResume run on the main thread, so messages are handled there.
	 */
	class UIHandler extends Handler {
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
				// Hides the spinner and releases the guard before the reply is checked, so a bad
				// reply still allows a later request.
				busy = false;
				progressBar.setVisibility(View.GONE);
				// 展示请求后的数据
				if ((saleWorkBenchReturn.getSys() == null)
						|| (100 != (saleWorkBenchReturn.getSys().getRet()))) {
					Toast.makeText(mContext, mContext.getString(R.string.requesterror), Toast.LENGTH_SHORT).show();;
				}
				else {
					// 数据显示到页面上
					if(mContext!=null){
						mycustomView.setVisibility(View.VISIBLE);
						guestcountTextView.setText(saleWorkBenchReturn.getCustomers());
						bcTextView.setText(saleWorkBenchReturn.getYxtodaynum());
						dyTextView.setText(saleWorkBenchReturn.getYxnotnum());
						commentTextView.setText(saleWorkBenchReturn.getComnum());
						// The extra comment badge is shown only when its value is non-null,
						// non-empty and not "0". For example, "3" shows the badge with 3, and "0"
						// leaves it as it was.
						if(saleWorkBenchReturn.getAddcomnum()!=null&&!saleWorkBenchReturn.getAddcomnum().equals("")&&!saleWorkBenchReturn.getAddcomnum().equals("0")){
							addcommentTextView.setVisibility(View.VISIBLE);
							addcommentTextView.setText(saleWorkBenchReturn.getAddcomnum());
						}
						prizeTextView.setText(saleWorkBenchReturn.getTousunum());
						// The extra complaint badge follows the same rule as the comment badge.
						if(saleWorkBenchReturn.getAddtousunum()!=null&&!saleWorkBenchReturn.getAddtousunum().equals("")&&!saleWorkBenchReturn.getAddtousunum().equals("0")){
							addprizeTextView.setVisibility(View.VISIBLE);
							addprizeTextView.setText(saleWorkBenchReturn.getAddtousunum());
						}
						
						// When nosa holds a non-zero count, the banner appears only if appversion
						// is "2" or "3". For example, nosa "5" with appversion "2" shows the
						// banner with 5 new owners. When nosa is null, empty or "0", the else
						// branch always shows the banner with the no-owners text and another
						// background.
						if(saleWorkBenchReturn.getNosa()!=null&&!saleWorkBenchReturn.getNosa().equals("")&&!saleWorkBenchReturn.getNosa().equals("0")){
							if(returnResult!=null&&returnResult.getAppversion()!=null&&(returnResult.getAppversion().equals("2")||returnResult.getAppversion().equals("3"))){
								newcomeView.setVisibility(View.VISIBLE);
								newcomeTV.setText("亲，有"+saleWorkBenchReturn.getNosa()+"个新车主，快去抢吧！");
							}
						}else{
							newcomeView.setVisibility(View.VISIBLE);
							if(mContext!=null){
								newcomeView.setBackgroundDrawable(mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_speed_1_night));
							}else{
								newcomeView.setBackgroundDrawable(getActivity().getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_speed_1_night));
							}
							newcomeTV.setText("暂无新车主");
						}
					}
				}
				break;
			// Any exception in the worker ends here. Only a fixed connection-error toast is shown.
			case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(mContext,mContext.getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
	
}
