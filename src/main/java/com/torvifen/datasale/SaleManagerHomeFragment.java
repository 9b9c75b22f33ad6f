/*
 * Shows a sale manager's home screen. It has four statistic counts fetched from a server, a radio
 * group that swaps among three child fragments, and a button that opens SaleManagerHomeActivity.
 * onCreateView inflates the layout and calls initView, which wires the views and adds the rank
 * fragment as the default child. It then calls initData, which starts RequestThread in the
 * background when a network is available. The thread posts an aid parameter, parses the reply into
 * sr and sends a message to UIHandler, which fills the text views. Without a context, initData
 * instead launches a main activity picked by the stored role code.
 */
package com.torvifen.datasale;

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

import com.torvifen.home.ManagerMainActivity;
import com.torvifen.home.SaleManagerMainActivity;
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

public class SaleManagerHomeFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "SaleManagerHomeFragment";
	public SaleManagerHomeFragment() {
		super();
	}

	protected Context mContext;
	protected Activity mActivity;
	protected View view;
	private MainReturn returnResult;
	private SaleManagerRankReturn sr;
	private boolean busy;
	private String userid;
	private RequestThread requestThread;
	private UIHandler handler;
	private TextView customers;
	private TextView tusers;
	private TextView ausers;
	private TextView cusers;
	private Button nexttoButton;
	private RadioGroup radioGroup;
	private final String mPageName = "SaleManagerHomeFragment";
	private boolean managerGone;

	/**
	 * Carries the context, user id, result and freeze flag that the child fragments and the
	 * request rely on. Recreation through the no-argument constructor leaves mContext null, which
	 * sends initData down its relaunch branch.
	 */
	public SaleManagerHomeFragment(Context context, String id, MainReturn mainReturn, boolean freeze) {
		super();
		mActivity = getActivity();
		this.mContext = context;
		this.returnResult = mainReturn;
		managerGone = freeze;
		userid = id;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.fragment_salemanager_home, container, false);

		// initView must run first because the handler started by initData writes into the text
		// views that initView looks up.
		initView();
		// 启动加载数据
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
		// A true freeze flag hides the button, so onClick's nextto case can never fire.
		if(managerGone)
			nexttoButton.setVisibility(View.GONE);

		radioGroup = (RadioGroup) view.findViewById(R.id.salereport_radiogroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each choice replaces whatever occupies the single child container with a fresh
				// fragment under the same tag. commitAllowingStateLoss lets the swap go through
				// even after state has been saved.
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				switch (checkedId) {
				case R.id.dayreport:
					MobclickAgent.onEvent(mContext, "SaleReportHomeActivity_dayclick");
					SaleManagerRankFragment saleManagerRankFragment = new SaleManagerRankFragment(mContext, userid, returnResult);
					ft.replace(R.id.salemanagerhome_child_fragment, saleManagerRankFragment, "SaleManagerHomeFragment");
					ft.commitAllowingStateLoss();
					break;
				case R.id.seasonreport:
					MobclickAgent.onEvent(mContext, "SaleReportHomeActivity_seasonclick");
					SaleManagerCarStyleFragment saleManagerCarStyleFragment = new SaleManagerCarStyleFragment(mContext, userid, returnResult);
					ft.replace(R.id.salemanagerhome_child_fragment, saleManagerCarStyleFragment, "SaleManagerHomeFragment");
					ft.commitAllowingStateLoss();
					break;
				case R.id.monthreport:
					MobclickAgent.onEvent(mContext, "SaleReportHomeActivity_monthclick");
					SaleManagerGuWenFragment saleManagerGuWenFragment = new SaleManagerGuWenFragment(mContext, userid,
							returnResult);
					ft.replace(R.id.salemanagerhome_child_fragment, saleManagerGuWenFragment, "SaleManagerHomeFragment");
					ft.commitAllowingStateLoss();
					break;
				}
			}
		});

		// The container starts empty, so the default rank fragment is added rather than replaced;
		// it matches what the dayreport choice shows.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		SaleManagerRankFragment saleManagerRankFragment = new SaleManagerRankFragment(mContext, userid, returnResult);
		ft.add(R.id.salemanagerhome_child_fragment, saleManagerRankFragment, "SaleManagerHomeFragment");
		ft.commitAllowingStateLoss();
	}

	public void initData() {
		// A Handler built with no Looper binds to the calling thread's Looper, here the main
		// thread's, so handleMessage may touch views. It must exist before the thread starts
		// because run sends to it in its finally block.
		handler = new UIHandler();

		if (mContext != null) {
			// 0 表示无网络
			if (CSTNet.getNetType(mContext) != 0) {
				// busy keeps a second request from starting while one is pending; the success
				// message clears it.
				if (!busy) {
					busy = true;
					requestThread = new RequestThread();
					new Thread(requestThread).start();// 开启新的线程获取统计数据，不影响主线程
				}			
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}
		} else {// 切换到主界面
			// Only role codes "1" and "3" map to an activity. Any other value leaves intent null
			// and nothing is started.
			String role = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("rolecode", "");
			Intent intent = null;
			Bundle bundle = new Bundle();
			if (role.equals("1")) {
				intent = new Intent(getActivity(), ManagerMainActivity.class);
			} else if (role.equals("3")) {
				intent = new Intent(getActivity(), SaleManagerMainActivity.class);
			}
			bundle.putString("id", userid);
			bundle.putInt("position", 1);
			bundle.putInt("selectionPosition", 0);
			bundle.putSerializable("returnResult", returnResult);
			if (intent != null) {
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page timing covers only the visible
		// period.
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextto:
			// Opens the report screen with reportType "1" and position 0. NEW_TASK allows a
			// non-Activity context to start it, but the cast below requires mContext to be an
			// Activity.
			Intent intent = new Intent(mContext, SaleManagerHomeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("returnResult", returnResult);
			bundle.putString("id", userid);
			bundle.putString("reportType", "1");
			bundle.putInt("position", 0);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		}
	}
	
	class RequestThread implements Runnable {
		@Override
		public void run() {
			// The message is sent from finally on every path: what 4 after a parsed reply, or what
			// 30 carrying the exception text.
			Message msg = new Message();
			try {
				String url = "http://203.0.113.10/5/index.php?mod=statis&code=sindex";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// The aid comes from the passed result when there is one; otherwise it is read
				// from default shared preferences, using the fragment's activity if no context was
				// given.
				if (returnResult != null){
					parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				}else{
					SharedPreferences sprefs;
					if (mContext != null){
						sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
					}else{
						sprefs = PreferenceManager.getDefaultSharedPreferences(SaleManagerHomeFragment.this.getActivity());
					}
					parames.add(new BasicNameValuePair("aid", sprefs.getString("aid", "")));
				}
				
				String temp = Netlibrary.PostData2Url(url, parames);
				// sr is written on the worker thread and read in handleMessage. Sending the
				// message after this assignment means the handler sees the parsed value.
				sr = JsonHelper.toSaleManagerRankReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}

		}
	}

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
				busy = false;
				// The counts are shown only when the reply has a sys block whose ret equals 100; a
				// missing block or any other code shows the request-error toast instead.
				if (sr.getSys() != null && 100 == sr.getSys().getRet()) {
					customers.setText(sr.getCustomers());
					tusers.setText(sr.getTelusers());
					ausers.setText(sr.getAdvusers());
					cusers.setText(sr.getCarusers());
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}

				break;
			case 30:
				// Reached when the request or the parsing threw; only a toast is shown, and the
				// text views keep their previous values.
				Toast.makeText(mContext, mContext.getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
