/*
 * Fetches rank data for one account and shows four summary counts above a child container that
 * switches between two views through a radio group. On creation it finds the views, wires the
 * button and radio group, and puts the default child in place. It then starts one background
 * request. RequestThread posts to the server on a worker thread, stores the parsed reply in sr and
 * messages UIHandler, which runs on the main thread and fills the four TextViews. The busy flag is
 * set before the thread starts and cleared on success, so a second request cannot start while one
 * is running. When no context was supplied, it launches a main activity chosen by the stored role
 * code instead of fetching.
 */
package com.torvifen.dataaftersale;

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
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.home.AfterSaleManagerMainActivity;
import com.torvifen.home.ManagerMainActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleManagerRankReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AfterSaleManagerHomeFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Used as the tag of whichever child fragment is in the container, so each replace leaves a
	 * single child under this tag.
	 */
	private static final String TAG = "AfterSaleManagerHomeFragment";
	/**
	 * Passed to both MobclickAgent.onPageStart and onPageEnd, so the two calls pair up under the
	 * same page name.
	 */
	private final String mPageName = "AfterSaleManagerHomeFragment";
	private String userid;
	private Button nexttoButton;
	protected Activity mActivity;
	protected Context mContext;
	protected View view;
	private TextView customers, tusers, ausers, cusers;
	private UIHandler handler;
	private SaleManagerRankReturn sr;
	private boolean busy;
	private RequestThread requestThread;
	/**
	 * Sent as the page parameter; it is only assigned here, so every request asks for page 1.
	 */
	private int index = 1;
	private RadioGroup radioGroup;
	private MainReturn returnResult;
	/**
	 * When true, the nextto button is hidden, so the detail activity cannot be opened from this
	 * screen.
	 */
	private boolean managerGone;

	public AfterSaleManagerHomeFragment() {

	}

	/**
	 * Later requests and child fragments read these fields. A null context here makes initData
	 * take the activity-launch branch instead of fetching.
	 */
	public AfterSaleManagerHomeFragment(Context context, String uid,
			MainReturn mainReturn, boolean managerGone) {
		mActivity = getActivity();
		mContext = context;
		this.returnResult = mainReturn;
		this.managerGone = managerGone;
		this.userid = uid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.fragment_aftersalemanager_home,
				container, false);
		// initView must run first, because the handler started by initData writes into the
		// TextViews that initView looks up.
		initView();
		initData();
		return view;
	}

	private void initView() {
		customers = (TextView) view.findViewById(R.id.company_item_fans);
		tusers = (TextView) view.findViewById(R.id.company_item_customers);
		ausers = (TextView) view.findViewById(R.id.company_item_binds);
		cusers = (TextView) view.findViewById(R.id.company_carstyle_binds);
		nexttoButton = (Button) view.findViewById(R.id.nextto);
		nexttoButton.setOnClickListener(this);
		if (managerGone==true) {
			nexttoButton.setVisibility(View.GONE);
		}
		
		radioGroup = (RadioGroup) view.findViewById(R.id.salereport_radiogroup);
		// Each change builds a new child and replaces the container's content. dayreport shows
		// AfterSaleManagerSaFragment and seasonreport shows AfterSaleManagerCarStyleFragment. Any
		// other id commits nothing.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				FragmentTransaction ft = getChildFragmentManager()
						.beginTransaction();
				AfterSaleManagerSaFragment afterSaleManagerSaFragment = null;
				AfterSaleManagerCarStyleFragment carStyleFragment = null;
				switch (checkedId) {
				case R.id.dayreport:
					MobclickAgent.onEvent(mContext,
							"SaleReportHomeActivity_dayclick");
					afterSaleManagerSaFragment = new AfterSaleManagerSaFragment(
								mContext, returnResult);
						ft.replace(R.id.aftersalemanagerhome_child_fragment,
									afterSaleManagerSaFragment, TAG);
					
					// commitAllowingStateLoss lets the swap go through even after the host has
					// saved its state, but the change is not kept in that saved state.
					ft.commitAllowingStateLoss();
					break;
				case R.id.seasonreport:
					MobclickAgent.onEvent(mContext,
							"SaleReportHomeActivity_seasonclick");
					
						carStyleFragment = new AfterSaleManagerCarStyleFragment(
								mContext, returnResult);
						ft.replace(R.id.aftersalemanagerhome_child_fragment,
								carStyleFragment, TAG);
					
					ft.commitAllowingStateLoss();
					break;
				default:
					break;
				}
			}
		});

		// Shows AfterSaleManagerSaFragment at start, so the day view is present before any radio
		// button is touched.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		AfterSaleManagerSaFragment afterSaleManagerSaFragment = new AfterSaleManagerSaFragment(
				mContext, returnResult);
		ft.add(R.id.aftersalemanagerhome_child_fragment,
				afterSaleManagerSaFragment, TAG);
		ft.commitAllowingStateLoss();
	}

	public void initData() {
		// The handler is created on the main thread, so it binds to the main looper and
		// handleMessage may update views.
		handler = new UIHandler();
		if (mContext != null) {
			// A network type of 0 is treated as no connection. Only a toast is shown and no
			// request starts.
			if (CSTNet.getNetType(mContext) != 0) {
				if (!busy) {
					busy = true;
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();
			}
		}else {
			// Role code "1" opens ManagerMainActivity at position 2, and "4" opens
			// AfterSaleManagerMainActivity at position 1. Both carry the user id,
			// selectionPosition 0 and returnResult.
			SharedPreferences sprefs =PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			String roleCode = sprefs.getString("rolecode", "");
			Intent intent=null;
			 Bundle bundle=new Bundle();
			if (roleCode.equals("1")) {
				intent=new Intent(getActivity(),
						ManagerMainActivity.class);
				bundle.putInt("position", 2);
			}else if (roleCode.equals("4")) {
				intent=new Intent(getActivity(),
						AfterSaleManagerMainActivity.class);
				bundle.putInt("position", 1);
			}
			bundle.putString("id", userid);
			bundle.putInt("selectionPosition", 0);
	        bundle.putSerializable("returnResult", returnResult);
	        intent.putExtras(bundle);
			getActivity().startActivity(intent);
			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens AfterSaleManagerHomeActivity with reportType "1" and position 0. The cast below
		// requires mContext to be an Activity so the slide transition can be applied.
		case R.id.nextto:
			Intent intent = new Intent(mContext,
					AfterSaleManagerHomeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("returnResult", returnResult);
			bundle.putString("id", userid);
			bundle.putString("reportType", "1");
			bundle.putInt("position", 0);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					com.torvifen.managerclient.R.anim.push_left_out);
			break;
		default:
			break;
		}

	}

	/**
	 * The aid comes from returnResult when present. Otherwise it is read from the stored "aid"
	 * preference (empty if absent), through mContext or, failing that, the host activity.
	 */
	class RequestThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				final String api = "http://203.0.113.10/5/index.php?mod=statis&code=sarank";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				if (returnResult!=null) {
					parames.add(new BasicNameValuePair("aid", returnResult.getAid()));;
				}else {
					SharedPreferences sprefs=null;
					if (mContext!=null) {
						sprefs =PreferenceManager
								.getDefaultSharedPreferences(mContext);
					}else {
						sprefs =PreferenceManager
								.getDefaultSharedPreferences(getActivity());
					}
					parames.add(new BasicNameValuePair("aid", sprefs.getString("aid", "")));;
				}
				parames.add(new BasicNameValuePair("page", index+""));
				String temp = Netlibrary.PostData2Url(api, parames);
				sr = JsonHelper.toSaleManagerRankReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Sending from finally guarantees exactly one message per run: what 4 after
				// parsing, or what 30 carrying the exception text.
				handler.sendMessage(msg);
			}

		}
	}

	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler {

		public UIHandler() {
		}

		public UIHandler(Looper L) {
			super(L);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				// A reply is accepted only when its sys part exists and its ret is 100. Otherwise
				// a request-error toast appears and the counts keep their previous text.
				if (sr.getSys() != null && 100 == sr.getSys().getRet()) {
					customers.setText(sr.getSatotal());
					tusers.setText(sr.getBind());
					ausers.setText(sr.getReg());
					cusers.setText(sr.getUnbind());
				} else {
					Toast.makeText(mContext,
							mContext.getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Any network or parse failure ends here. Only a generic link-error toast is shown;
			// the text in msg.obj is not displayed.
			case 30:
				Toast.makeText(mContext,
						mContext.getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

}
