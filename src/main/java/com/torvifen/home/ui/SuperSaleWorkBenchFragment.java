/*
 * Shows a sales dashboard: it posts the account's aid and advid to a server on a background
 * thread, and a main-thread handler fills tile counts and pending labels from the parsed reply. It
 * loads once when the view is created, and again on resume only after one of its tiles opened
 * another page. RequestThread stores the parsed result in saleWorkBenchReturn and then signals
 * UIHandler with code 4, or with code 30 if the request or parse threw. Tile taps either open
 * detail activities that carry returnResult, or swap the host's content area to the guest list
 * fragment.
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

import com.torvifen.datasale.SaleManagerQiangCustomListActivity;
import com.torvifen.guest.CSTSuperGuestListFragment;
import com.torvifen.guest.SuperTheWinnersActivity;
import com.torvifen.home.SuperSaleWorkBenchMainActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchReturn;
import com.torvifen.saleworkbench.SuperSaleWorkBenchCommentActivity;
import com.torvifen.saleworkbench.SuperSaleWorkBenchDriveAppointActivity;
import com.torvifen.saleworkbench.SuperSaleWorkBenchPriceEnquiryActivity;
import com.torvifen.serviceworkbench.SuperSaleWorkBenchPriceInsuranceActivity;
import com.torvifen.serviceworkbench.SuperSaleWorkBenchRepairAppointActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own click listener; every tile bound in initView routes to onClick, which dispatches
 * on the view id.
 */
public class SuperSaleWorkBenchFragment extends Fragment implements View.OnClickListener{
	LayoutInflater mInflater;
	protected View view;
	protected Context mContext;
	/**
	 * Tab views owned by the host activity; they are only passed on to the guest list fragment and
	 * to the host's setButton.
	 */
	protected View tabxiaoshouView,tabshouhouView;
	protected Activity mActivity;
	/**
	 * Written by the worker thread and read by the handler after its message arrives; onClick also
	 * reads its new-prospect count.
	 */
	private SaleWorkBenchReturn saleWorkBenchReturn;
	private ProgressBar progressBar;
	private TextView newcomeTV;
	private View newcomeView,mycustomView,bcView,dyView,xbView,yxView,commentView;
	private View pzView;
	/**
	 * Each tile has a total-count label and a second label for its pending count or today's
	 * increase.
	 */
	private TextView dyTextView,xbTextView,bcTextView,yxTextView,guestcountTextView,addguestcountTextView,addxbTextView,
	adddyTextView,addbcTextView,addyxTextView,commentTextView,prizeTextView,addcommentTextView,addprizeTextView;
	private RequestThread requestThread = null;
	private UIHandler handler  = null;
	/**
	 * Badges owned by the host; several tile taps hide newmessageTV, and the second one is handed
	 * to the guest list fragment.
	 */
	private TextView newmessageTV,newSecondmessageTV;
	private String uid;
	/**
	 * True between onResume and onPause of any instance, since the field is static.
	 */
	public static boolean isForeground = false;
	/**
	 * Page name reported to the analytics agent in onResume and onPause.
	 */
	private final String mPageName = "SaleWorkBenchFragment";
	/**
	 * busy blocks a second concurrent request. It is set before the thread starts and cleared when
	 * a code 4 or code 30 result is handled. gotoNext records that this screen opened another page, so the
	 * next onResume reloads the data.
	 */
	private boolean busy=false,gotoNext=false;
	/**
	 * Account data; it supplies aid and advid for the request when present, and it is put into
	 * every intent this screen starts.
	 */
	private MainReturn returnResult;
	
	/**
	 * With this constructor every field stays null, so initData sees no context and starts
	 * SuperSaleWorkBenchMainActivity instead of loading data.
	 */
	public SuperSaleWorkBenchFragment() {
		super();
	}
	
	/**
	 * The context is later cast to Activity and to SuperSaleWorkBenchMainActivity in onClick, so
	 * it must be that host activity.
	 */
	public SuperSaleWorkBenchFragment(Context context,String uid,
			MainReturn mainReturn,View tabxiaoshouView,View tabshouhouView,TextView newmessage,TextView saleNew) {
		super();
	    mActivity = getActivity();
		mContext = context;
		returnResult = mainReturn;
		this.uid = uid;
		this.tabxiaoshouView = tabxiaoshouView;
		this.tabshouhouView = tabshouhouView;
		newmessageTV = newmessage;
		newSecondmessageTV = saleNew;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.super_saleworkbenchfragment, container, false);
		// initView must run before initData, because initData shows progressBar and the handler
		// writes to the views bound here.
		initView();
		initData();
		return view;
	}
	
	public void initView() {
		guestcountTextView = (TextView) view.findViewById(R.id.guestcount);
		addguestcountTextView = (TextView) view.findViewById(R.id.sale_addcustoms);
		
		bcTextView = (TextView) view.findViewById(R.id.item_bcnum);
		addbcTextView = (TextView) view.findViewById(R.id.sale_addbcnum_text);
		dyTextView = (TextView) view.findViewById(R.id.item_dynum);
		adddyTextView = (TextView) view.findViewById(R.id.sale_adddynum_text);
		xbTextView = (TextView) view.findViewById(R.id.item_xbnum);
		addxbTextView = (TextView) view.findViewById(R.id.sale_addxbnum_text);
		yxTextView = (TextView) view.findViewById(R.id.item_yxnum);
		addyxTextView = (TextView) view.findViewById(R.id.sale_addyxnum_text);
		commentTextView = (TextView) view.findViewById(R.id.sale_item_com);
		addcommentTextView = (TextView) view.findViewById(R.id.sale_item_comtop);
		prizeTextView = (TextView) view.findViewById(R.id.sale_item_pz);
		addprizeTextView = (TextView) view.findViewById(R.id.sale_item_pztop);
		
		newcomeTV = (TextView) view.findViewById(R.id.newcomeintv);
		
		mycustomView = view.findViewById(R.id.saleworkbench_middle);
		mycustomView.setOnClickListener(this);
		bcView = view.findViewById(R.id.bclayout);
		bcView.setOnClickListener(this);
		dyView = view.findViewById(R.id.dylayout);
		dyView.setOnClickListener(this);
		xbView = view.findViewById(R.id.xblayout);
		xbView.setOnClickListener(this);
		yxView = view.findViewById(R.id.yxlayout);
		yxView.setOnClickListener(this);
		commentView = view.findViewById(R.id.commentlayout);
		commentView.setOnClickListener(this);
		pzView = view.findViewById(R.id.pzlayout);
		pzView.setOnClickListener(this);
		
		newcomeView = view.findViewById(R.id.newcomeinview);
		newcomeView.setOnClickListener(this);
		
		progressBar = (ProgressBar) view.findViewById(R.id.login_processbar);
	}
	
	
	/**
	 * Has three outcomes. With no context, it restarts the host activity with id, position 0 and
	 * returnResult. With no network (net type 0), it shows a toast. Otherwise it starts one
	 * request unless one is already running.
	 */
	public void initData() {
		if(mContext != null) {
			if(CSTNet.getNetType(mContext) != 0) {
				if(!busy) {
					busy=true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}
			// A new UIHandler is built on the calling thread's looper, which is the main thread
			// here, so the worker's reply is handled where views can be changed.
			handler = new UIHandler();
		} else {
			Intent intent = new Intent(getActivity(),SuperSaleWorkBenchMainActivity.class);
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
		switch(v.getId()){
		case R.id.bclayout:
			// Hides the host's unread badge before it leaves for the detail page.
			newmessageTV.setVisibility(View.GONE);
			// Makes the next onResume fetch the dashboard again, so counts changed on the detail
			// page show up.
			gotoNext = true;
			Intent intent = new Intent(mContext,SuperSaleWorkBenchPriceEnquiryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("reporttype", "xiaoshou");
			bundle.putSerializable("returnResult", returnResult);
			bundle.putInt("position", 0);
			// An empty uid is sent to each detail page opened from this screen, not the uid this
			// fragment holds.
			bundle.putString("uid", "");
			intent.putExtras(bundle);
			startActivity(intent);
			((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		case R.id.dylayout:
			newmessageTV.setVisibility(View.GONE);
			gotoNext = true;
			Intent intent1 = new Intent(mContext,SuperSaleWorkBenchDriveAppointActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putString("reporttype", "xiaoshou");
			bundle1.putSerializable("returnResult", returnResult);
			bundle1.putInt("position", 0);
			bundle1.putString("uid", "");
			intent1.putExtras(bundle1);
			startActivity(intent1);
			((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		case R.id.saleworkbench_middle:
			// Replaces the host's content container in place instead of starting an activity, so
			// gotoNext is not set and nothing reloads. commitAllowingStateLoss lets the swap go
			// through even after state has been saved, though such a swap can be lost on restore.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			CSTSuperGuestListFragment guestListFragment = new CSTSuperGuestListFragment(mContext,returnResult,uid,tabxiaoshouView,tabshouhouView,newSecondmessageTV);
			ft.replace(R.id.fl_content, guestListFragment,"SaleWorkBenchMainActivity");
			ft.commitAllowingStateLoss();
			((SuperSaleWorkBenchMainActivity) mContext).setButton(tabshouhouView);
			break;
		case R.id.newcomeinview:
			newmessageTV.setVisibility(View.GONE);
			gotoNext = true;
			Intent intentnew = new Intent(mContext,SaleManagerQiangCustomListActivity.class);
			Bundle bundlenew = new Bundle();
			bundlenew.putSerializable("returnResult", returnResult);
			// The list page is opened with null dccItem and managerUser.
			bundlenew.putSerializable("dccItem",null);
			bundlenew.putSerializable("managerUser",null);
			// Passes the new-prospect count from the last response, so saleWorkBenchReturn must
			// already be filled when this tile is tapped.
			bundlenew.putString("count",saleWorkBenchReturn.getNoadvid());
			intentnew.putExtras(bundlenew);
			// Started through mContext with FLAG_ACTIVITY_NEW_TASK rather than through the
			// fragment's startActivity.
			intentnew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intentnew);
			((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		case R.id.commentlayout:
			// Unlike the price and appointment tiles, the comment and prize tiles leave
			// newmessageTV visible.
			gotoNext = true;
			Intent intent2 = new Intent(mContext,SuperSaleWorkBenchCommentActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("reporttype", "xiaoshou");
			bundle2.putSerializable("returnResult", returnResult);
			bundle2.putString("uid", "");
			intent2.putExtras(bundle2);
			startActivity(intent2);
			((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		case R.id.pzlayout:
			gotoNext = true;
			Intent intent3 = new Intent(mContext,SuperTheWinnersActivity.class);
			Bundle bundle3 = new Bundle();
			// The prize page gets its own reporttype value and no position or uid extras.
			bundle3.putString("reporttype", "superxiaoshouprize");
			bundle3.putSerializable("returnResult", returnResult);
			intent3.putExtras(bundle3);
			startActivity(intent3);
			((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		case R.id.xblayout:
			newmessageTV.setVisibility(View.GONE);
			gotoNext = true;
			Intent intent4 = new Intent(mContext,SuperSaleWorkBenchPriceInsuranceActivity.class);
			Bundle bundle4 = new Bundle();
			bundle4.putString("reporttype", "xiaoshou");
			bundle4.putSerializable("returnResult", returnResult);
			bundle4.putInt("position", 0);
			bundle4.putString("uid", "");
			intent4.putExtras(bundle4);
			startActivity(intent4);
			((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		case R.id.yxlayout:
			newmessageTV.setVisibility(View.GONE);
			gotoNext = true;
			Intent intent5 = new Intent(mContext,SuperSaleWorkBenchRepairAppointActivity.class);
			Bundle bundle5 = new Bundle();
			bundle5.putString("reporttype", "xiaoshou");
			bundle5.putSerializable("returnResult", returnResult);
			bundle5.putInt("position", 0);
			bundle5.putString("uid", "");
			intent5.putExtras(bundle5);
			startActivity(intent5);
			((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		SuperSaleWorkBenchFragment.isForeground = true;
		// Only a return from a page this screen opened triggers a reload; the first load already
		// ran from onCreateView. The branches repeat initData.
		if(gotoNext) {
			if(mContext != null) {
				if(CSTNet.getNetType(mContext) != 0) {
					if(!busy) {
						busy=true;
						progressBar.setVisibility(View.VISIBLE);
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
				}
				handler = new UIHandler();
			} else {
				Intent intent = new Intent(getActivity(),SuperSaleWorkBenchMainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", uid);
				bundle.putInt("position", 0);
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		}
		// Cleared in every case, so a resume that hit no network or a busy request does not try
		// again on the next resume.
		gotoNext = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		SuperSaleWorkBenchFragment.isForeground = false;
	}
	
	
	
	
	
	
	
	/**
	 * Does the blocking network call off the main thread and reports back only through a Message
	 * to handler.
	 */
	class RequestThread implements Runnable {
		public RequestThread() {
			super();
		}
		
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=market&code=index";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// Ids come from returnResult when it exists; otherwise they come from the default
				// shared preferences, where a missing key gives an empty string.
				if(returnResult != null) {
					parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
					parames.add(new BasicNameValuePair("advid",returnResult.getAdvid()));
				} else {
					SharedPreferences sprefs;
					if(mContext != null) {
						sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
					} else {
						sprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					}
					parames.add(new BasicNameValuePair("aid",sprefs.getString("aid", "")));
					parames.add(new BasicNameValuePair("advid",sprefs.getString("advid", "")));
				}
				// Blocking POST of the two form pairs, which is why it must not run on the main
				// thread.
				String temp = Netlibrary.PostData2Url(api, parames);
				// Stored in the shared field before the message is sent, so the handler finds the
				// new result when it runs.
				saleWorkBenchReturn = JsonHelper.toSuperSaleWorkBenchReturn(temp);
				// Code 4 only means no exception was thrown; the server's own status is checked in
				// the handler.
				msg.what = 4;
			} catch (Exception e) {
				// Any exception from the post or the parse lands here and becomes code 30, with
				// its message attached to the Message.
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Runs on both paths, so exactly one code is sent whenever a handler exists.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	class UIHandler extends Handler {
		public UIHandler() {
			super();
		}
		
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 4:
				// busy is cleared before the status check, so both a server-side error and a
				// success allow the next refresh.
				busy=false;
				progressBar.setVisibility(View.GONE);
				// A sys block with ret 100 counts as success; anything else falls to the
				// request-error toast and leaves the views unchanged.
				if(saleWorkBenchReturn.getSys() != null && 100 == saleWorkBenchReturn.getSys().getRet()) {
					mycustomView.setVisibility(View.VISIBLE);
					guestcountTextView.setText(saleWorkBenchReturn.getCustomers());
					addguestcountTextView.setVisibility(View.VISIBLE);
					addguestcountTextView.setText("今日+"+saleWorkBenchReturn.getAddcustomers());
					
					bcTextView.setText(saleWorkBenchReturn.getBcnum());
					// A pending count of exactly "0" picks one background and any other value
					// picks the other; for example "3" selects the second drawable, and the label
					// reads the prefix followed by 3. Resources come from mContext when set,
					// otherwise from the attached activity.
					if(saleWorkBenchReturn.getBcnotnum().equals("0")) {
						if(mContext != null) {
							addbcTextView.setBackgroundDrawable(mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal));
						} else {
							addbcTextView.setBackgroundDrawable(getActivity().getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal));
						}
					} else {
						if(mContext != null) {
							addbcTextView.setBackgroundDrawable(mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_scale_indicator));
						} else {
							addbcTextView.setBackgroundDrawable(getActivity().getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_scale_indicator));
						}
					}
					addbcTextView.setText("待处理："+saleWorkBenchReturn.getBcnotnum());
					xbTextView.setText(saleWorkBenchReturn.getXbnum());
					// Same zero/non-zero background rule as the tile above, applied to this tile's
					// pending count.
					if(saleWorkBenchReturn.getXbnotnum().equals("0")) {
						if(mContext != null) {
							addxbTextView.setBackgroundDrawable(mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal));
						} else {
							addxbTextView.setBackgroundDrawable(getActivity().getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal));
						}
					} else {
						if(mContext != null) {
							addxbTextView.setBackgroundDrawable(mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_scale_indicator));
						} else {
							addxbTextView.setBackgroundDrawable(getActivity().getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_scale_indicator));
						}
					}
					addxbTextView.setText("待处理："+saleWorkBenchReturn.getXbnotnum());
					dyTextView.setText(saleWorkBenchReturn.getDynum());
					// Same pending-count rule for this tile.
					if(saleWorkBenchReturn.getDynotnum().equals("0")) {
						if(mContext != null) {
							adddyTextView.setBackgroundDrawable(mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal));
						} else {
							adddyTextView.setBackgroundDrawable(getActivity().getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal));
						}
					} else {
						if(mContext != null) {
							adddyTextView.setBackgroundDrawable(mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_scale_indicator));
						} else {
							adddyTextView.setBackgroundDrawable(getActivity().getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_scale_indicator));
						}
					}
					adddyTextView.setText("待处理："+saleWorkBenchReturn.getDynotnum());
					yxTextView.setText(saleWorkBenchReturn.getYxnum());
					// Same pending-count rule for the last of the four counted tiles.
					if(saleWorkBenchReturn.getYxnotnum().equals("0")) {
						if(mContext != null) {
							addyxTextView.setBackgroundDrawable(mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal));
						} else {
							addyxTextView.setBackgroundDrawable(getActivity().getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal));
						}
					} else {
						if(mContext != null) {
							addyxTextView.setBackgroundDrawable(mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_scale_indicator));
						} else {
							addyxTextView.setBackgroundDrawable(getActivity().getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_scale_indicator));
						}
					}
					addyxTextView.setText("待处理："+saleWorkBenchReturn.getYxnotnum());
					commentTextView.setText(saleWorkBenchReturn.getComnum());
					// The increase label is made visible only for a non-empty value other than
					// "0"; otherwise its visibility is left as it was, so a label shown by an
					// earlier refresh stays visible.
					if(saleWorkBenchReturn.getAddcomnum() != null && !saleWorkBenchReturn.getAddcomnum().equals("") && !saleWorkBenchReturn.getAddcomnum().equals("0")) {
						addcommentTextView.setVisibility(View.VISIBLE);
						addcommentTextView.setText(saleWorkBenchReturn.getAddcomnum());
					}
					prizeTextView.setText(saleWorkBenchReturn.getPznum());
					// Same rule for the prize increase label.
					if(saleWorkBenchReturn.getAddpznum() != null && !saleWorkBenchReturn.getAddpznum().equals("") && !saleWorkBenchReturn.getAddpznum().equals("0")) {
						addprizeTextView.setVisibility(View.VISIBLE);
						addprizeTextView.setText(saleWorkBenchReturn.getAddpznum());
					}
					// A count such as "5" shows the banner with that number in its text. A null,
					// empty or "0" count hides the banner, changes its background and sets
					// placeholder text.
					if(saleWorkBenchReturn.getNoadvid() != null && !saleWorkBenchReturn.getNoadvid().equals("") && !saleWorkBenchReturn.getNoadvid().equals("0")) {
						newcomeView.setVisibility(View.VISIBLE);
						newcomeTV.setText("亲，有"+saleWorkBenchReturn.getNoadvid()+"个新潜客，快去抢吧！");
					} else {
						newcomeView.setVisibility(View.GONE);
						if(mContext != null) {
							newcomeView.setBackgroundDrawable(mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_speed_1_night));
						} else {
							newcomeView.setBackgroundDrawable(getActivity().getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_speed_1_night));
						}
						newcomeTV.setText("暂无新潜客");
					}
				} else {
					// Reached when sys is missing or ret is not 100; it shows the generic
					// request-error string.
					Toast.makeText(mContext, mContext.getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			// The exception text carried in msg.obj is not shown. Only the generic link-error
			// string appears, and busy is cleared so a later refresh can run.
			case 30:
				busy=false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(mContext, mContext.getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
