/*
 * Shows an after-sale manager dashboard: the view is inflated and wired up, then one background
 * request fetches the summary data, and the results fill in the counters on screen. initData
 * starts a RequestThread, which posts aid and advid to the server, parses the reply into
 * indexReturn, and sends a message (4 for success, 30 for failure) to UIHandler. UIHandler then
 * updates the views on the thread that created it. Taps are routed through onClick, which opens
 * detail activities carrying returnResult or swaps in the report fragment. indexReturn and busy
 * are written by the worker thread and read on the UI side; most tap targets do nothing until
 * indexReturn is set.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.dataaftersale.AfterSaleRescueActivity;
import com.torvifen.datasale.AfterSaleManagerNOCustomListActivity;
import com.torvifen.dealerreport.AfterDealerReportSatisficeActivity;
import com.torvifen.dealerreport.AfterDealerWorkBenchCustomListActivity;
import com.torvifen.home.AfterSaleManagerMainActivity;
import com.torvifen.home.FixShouHouHuiBaoActivity;
import com.torvifen.home.ui.activity.ComplainListActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.IndexSaleManagerMainReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.PerformanceItem;
import com.torvifen.serviceworkbench.ServiceWorkBenchPriceInsuranceActivity;
import com.torvifen.serviceworkbench.ServiceWorkBenchRepairAppointActivity;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint({ "NewApi", "NewApi" }) public class IndexAfterSaleManagerMainFragment extends Fragment implements
		View.OnClickListener {

	private CustomListView mCustomListView;
	LayoutInflater mInflater;

	// Guards against overlapping requests; it is set before a worker thread starts and cleared
	// only by the handler.
	private boolean busy;
	// Assigned from getActivity() inside the constructor, before the fragment is attached, so it
	// holds whatever that call returns at that moment.
	protected Activity mActivity;
	// Set only by the argument constructor. When the framework recreates the fragment through the
	// no-argument constructor, this stays null and initData takes its relaunch branch.
	protected Context mContext;
	protected View view;

	// param
	private MainReturn returnResult;
	private String userid;
	// Kept so that tapping the report area can pass it to the host activity's setButton.
	protected View tabxiaoshouView;
	protected View tabshouhouView;

	// Decides whether the new-feedback icon starts out visible; it is read once in initView.
	private boolean isshowTouSu;
	// A badge owned by the host screen, hidden here when the feedback row is tapped.
	private TextView newmessageTV;

	// UI

	private TextView keliuTV;
	private TextView keliutextTV;
	private TextView saleTV;
	private TextView saletextTV;
	private TextView buycarTV;
	private TextView buycartextTV;
	private TextView customerTV;
	private TextView addcustomerTV;
	private TextView husersTV;
	private TextView addhusersTV;
	private TextView advusersTV;
	private TextView addadvusersTV;
	private TextView bcnumTV;
	private TextView addbcnumTV;
	private TextView dynumTV;
	private TextView adddynumTV;
	private TextView manuyiduTV;
	private TextView addbadcommentTV;
	private TextView reporttimeTV;
	private TextView comment_history;

	private ProgressBar progressBar;
	private Button sendButton;
	private View reportView;
	private View reportDateView;
	private View bcView;
	private View dyView;
	private View reportmiddleView;
	private View customerView;
	private View hView;
	private View manyiduView;
	private View rescueView;
	
	// Passed on unchanged to ShouHouBaoBiaoFragment when the report area is tapped.
	private int selectPosition;
	// Filled in by RequestThread off the main thread. The handler and onClick read it afterwards;
	// while it is null, most rows ignore taps.
	private IndexSaleManagerMainReturn indexReturn;
	private ImageView newTouSuIV;
	private UIHandler handler;
	private RequestThread requestThread;
	// The same name is given to both MobclickAgent.onPageStart and onPageEnd so the analytics page
	// events pair up.
	private final String mPageName = "IndexAfterSaleManagerMainFragment";
	private View mBaseView;
	

	public IndexAfterSaleManagerMainFragment() {
		super();
		
	}

	// The host must pass an Activity as context, because onClick casts mContext to Activity, and
	// for the report tap to AfterSaleManagerMainActivity. Any other Context type would throw
	// ClassCastException on those taps.
	public IndexAfterSaleManagerMainFragment(Context context, MainReturn mainReturn,
			String uid, View tabxiaoshouView, View tabshouhouView,
			boolean isshowTouSu, TextView newmessage, int selectPosition) {
		super();
		mActivity = getActivity();
		this.mContext = context;
		this.returnResult = mainReturn;
		this.userid = uid;
		this.tabxiaoshouView = tabxiaoshouView;
		this.tabshouhouView = tabshouhouView;
		this.isshowTouSu = isshowTouSu;
		this.newmessageTV = newmessage;
		this.selectPosition = selectPosition;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		this.view = inflater.inflate(R.layout.fragment_aftersalemanager,
				container, false);
		// initView must run first, because the handler that initData sets up writes into the views
		// bound there.
		initView();
		initData();
		return view;
	}

	// Binds every view the handler later fills and registers this fragment as the click listener
	// for each clickable row. Views that are only populated, such as the counters, get no
	// listener.
	public void initView() {
		newTouSuIV = (ImageView) view.findViewById(R.id.newfeedbackicon);
		if (this.isshowTouSu) {
			newTouSuIV.setVisibility(View.VISIBLE);
		} else {
			newTouSuIV.setVisibility(View.GONE);
		}
		progressBar = (ProgressBar) view
				.findViewById(R.id.main_empty_processbar);

		reportView = view.findViewById(R.id.main_sale_layouts);
		reportView.setOnClickListener(this);

		reportDateView = view.findViewById(R.id.sale_report_dateview);
		reportDateView.setOnClickListener(this);

		bcView = view.findViewById(R.id.bclayout);
		bcView.setOnClickListener(this);
		dyView = view.findViewById(R.id.dylayout);
		dyView.setOnClickListener(this);

		reportmiddleView = view.findViewById(R.id.intimereport_middle);

		sendButton = (Button) view.findViewById(R.id.btn_commit);
		sendButton.setOnClickListener(this);

		customerView = view.findViewById(R.id.sale_customer_layout);
		customerView.setOnClickListener(this);
		hView = view.findViewById(R.id.sale_h_layout);
		hView.setOnClickListener(this);

		manyiduView = view.findViewById(R.id.sale_youguwen_layout);
		manyiduView.setOnClickListener(this);
		rescueView = view.findViewById(R.id.manyidulayout);
		// The view with id manyidulayout is the one that opens the rescue screen in onClick; the
		// satisfaction screen hangs off sale_youguwen_layout.
		rescueView.setOnClickListener(this);

		customerTV = (TextView) view.findViewById(R.id.sale_customer_text);
		addcustomerTV = (TextView) view.findViewById(R.id.sale_addcustomer_text);
		husersTV = (TextView) view.findViewById(R.id.sale_h_text);
		addhusersTV = (TextView) view.findViewById(R.id.sale_addh_text);
		advusersTV = (TextView) view.findViewById(R.id.sale_youguwen_text);
		addadvusersTV = (TextView) view
				.findViewById(R.id.sale_addyouguwen_text);
		reporttimeTV = (TextView) view.findViewById(R.id.sale_report_date);

		saleTV = (TextView) view.findViewById(R.id.report_item_sale);
		saletextTV = (TextView) view.findViewById(R.id.report_item_sale_text);
		buycarTV = (TextView) view.findViewById(R.id.report_item_buycar);
		buycartextTV = (TextView) view
				.findViewById(R.id.report_item_buycar_text);

		keliuTV = (TextView) view.findViewById(R.id.report_item_keliu);
		keliutextTV = (TextView) view.findViewById(R.id.report_item_keliu_text);

		bcnumTV = (TextView) view.findViewById(R.id.sale_item_bc);
		addbcnumTV = (TextView) view.findViewById(R.id.sale_item_bctop);
		dynumTV = (TextView) view.findViewById(R.id.sale_item_dy);
		adddynumTV = (TextView) view.findViewById(R.id.sale_item_dytop);

		manuyiduTV = (TextView) view.findViewById(R.id.sale_manyidu);
		addbadcommentTV = (TextView) view
				.findViewById(R.id.sale_manyidu_textbottom);

		comment_history = (TextView) view
				.findViewById(R.id.performance_after_third_text);
		RelativeLayout comment_history_ll = (RelativeLayout) view
				.findViewById(R.id.comment_history);
		comment_history_ll.setOnClickListener(this);

	}

	public void initData() {
		// The handler is created here, on the thread running onCreateView. Because its no-argument
		// constructor binds to that thread's looper, handleMessage runs on the UI thread.
		this.handler = new UIHandler();
		if (mContext != null) {
			// A network type of 0 is the case the code treats as offline: no request is started
			// and a network-error toast is shown instead.
			if (CSTNet.getNetType(mContext) != 0) {
				// busy keeps a second request from starting while one is in flight. It is cleared
				// in the what == 4 and what == 30 branches of the handler.
				if (!this.busy) {
					this.busy = true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.neterror), Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			// With no context, the fragment cannot request or update, so it relaunches the host
			// activity with position and selectionPosition set to 0 and the stored userid and
			// returnResult.
			Intent intent = new Intent(getActivity(),
					AfterSaleManagerMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("position", 0);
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
		// Paired with onPageEnd in onPause, so each visible period is reported as one page view.
		MobclickAgent.onPageStart(mPageName);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	
	// Runs on a plain Thread and must not touch views. It only stores the parsed reply in
	// indexReturn and reports the outcome to the handler.
	class RequestThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=aindex&code=index";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// The ids come from returnResult when the host supplied it; otherwise they are
				// read from default SharedPreferences under the same key names.
				if (returnResult != null) {
					parames.add(new BasicNameValuePair("aid", returnResult
							.getAid()));
					parames.add(new BasicNameValuePair("advid", returnResult
							.getAdvid()));
				} else {
					SharedPreferences sprefs;
					// When mContext is null, the preferences come from getActivity() instead.
					if (mContext != null) {
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(mContext);
					} else {
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
					}

					parames.add(new BasicNameValuePair("aid", sprefs.getString(
							"aid", "")));
					parames.add(new BasicNameValuePair("advid",
							sprefs.getString("advid", "")));
				}
				String temp = Netlibrary.PostData2Url(api, parames);
				// If the post or the parse throws, control jumps to the catch, which records the
				// exception message and sets what to 30.
				indexReturn = JsonHelper.toIndexSaleManagerMainReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Sending in finally guarantees exactly one message per run, either success or
				// failure, so the handler always clears busy and hides the progress bar. The null
				// check covers a handler that was never created.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}

	// Message codes are 4 for a completed request and 30 for a request that threw. Any other code
	// is ignored.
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
				progressBar.setVisibility(View.GONE);
				// The reply is shown only when sys is present and its ret equals 100; any other
				// reply produces the request-error toast with the views left unchanged.
				if ((indexReturn.getSys() != null)
						&& (100 == indexReturn
								.getSys().getRet())) {
					customerTV.setText(indexReturn.getChezhu());
					addcustomerTV.setText("+" + indexReturn.getAddchezhu());
					husersTV.setText(indexReturn.getNosa());
					addhusersTV.setText("+" + indexReturn.getAddnosa());
					advusersTV.setText(indexReturn.getPrecent());
					// The prefix is fixed text put in front of the addchacom value. For example,
					// an addchacom of 2 is displayed as that prefix followed by 2.
					addadvusersTV.setText("差+" + indexReturn.getAddchacom());

					comment_history.setText("客户反馈"+"(" + indexReturn.getTousu()+")");

					// Up to three performance items fill three fixed slots in list order. With two
					// items, for example, the sale and buycar slots are set and the keliu slot
					// keeps its layout text; with zero items, reportmiddleView is made visible
					// instead.
					if (indexReturn.getItems().size() > 0) {

						saleTV.setText(indexReturn.getItems().get(0).getNum());
						// Each slot label is built as name(unit); for instance, a name A with unit
						// B is shown as A(B).
						saletextTV.setText(indexReturn.getItems().get(0)
								.getName()
								+ "("
								+ indexReturn.getItems().get(0).getUnit()
								+ ")");
						if (indexReturn.getItems().size() > 1) {
							buycarTV.setText(indexReturn.getItems().get(1)
									.getNum());
							buycartextTV.setText(indexReturn.getItems().get(1)
									.getName()
									+ "("
									+ indexReturn.getItems().get(1).getUnit()
									+ ")");
						}

						if (indexReturn.getItems().size() > 2) {
							keliuTV.setText(indexReturn.getItems().get(2)
									.getNum());
							keliutextTV.setText(indexReturn.getItems().get(2)
									.getName()
									+ "("
									+ indexReturn.getItems().get(2).getUnit()
									+ ")");
						}

					} else {
						reportmiddleView.setVisibility(View.VISIBLE);
					}

					bcnumTV.setText(indexReturn.getXbnum());
					// The increment badge is shown only for a non-null value other than "" or "0".
					// A value of "3" makes the badge visible with text 3, while "0" leaves it as
					// the layout set it. The same rule applies to the two badges below.
					if ((indexReturn.getAddxbnum() != null)
							&& (!indexReturn.getAddxbnum().equals(""))
							&& (!indexReturn.getAddxbnum().equals("0"))) {
						addbcnumTV.setVisibility(View.VISIBLE);
						addbcnumTV.setText(indexReturn.getAddxbnum());
					}
					dynumTV.setText(indexReturn.getYxnum());
					if ((indexReturn.getAddyxnum() != null)
							&& (!indexReturn.getAddyxnum().equals(""))
							&& (!indexReturn.getAddyxnum().equals("0"))) {
						adddynumTV.setVisibility(View.VISIBLE);
						adddynumTV.setText(indexReturn.getAddyxnum());
					}
					manuyiduTV.setText(indexReturn.getGznum());
					if ((indexReturn.getAddgznum() != null)
							&& (!indexReturn.getAddgznum().equals(""))
							&& (!indexReturn.getAddgznum().equals("0"))) {
						addbadcommentTV.setVisibility(View.VISIBLE);
						addbadcommentTV.setText(indexReturn.getAddgznum());
					}
				} else {
					Toast.makeText(mContext,
							mContext.getString(R.string.requesterror), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 30:
				// On failure, the same cleanup as on success is done, so a later initData call can
				// start a new request.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit: {

			// Opens the after-sale report entry screen with reporttype shouhou, fixtype 2 and the
			// current time from CSTDateUtil.getSeconds() as a string. It then finishes the host
			// activity, so going back does not return to this dashboard.
			Intent intent = new Intent(mContext,
					FixShouHouHuiBaoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("reporttype", "shouhou");
			bundle.putString("reporttime", CSTDateUtil.getSeconds() + "");
			int fixType = 2;
			bundle.putInt("fixtype", fixType);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			// The flag is needed here because the launch goes through mContext rather than the
			// fragment's own startActivity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			((Activity) mContext).finish();
		}
			break;
		case R.id.sale_customer_layout:
			// Taps are ignored until the first successful request has stored indexReturn; the
			// count passed along is the chezhu value it holds.
			if (indexReturn != null) {
				Intent intent = new Intent(mContext,
						AfterDealerWorkBenchCustomListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				bundle.putString("count", indexReturn.getChezhu());
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
			}
			break;
		case R.id.sale_h_layout:
			if (indexReturn != null) {
				Intent intent = new Intent(mContext,
						AfterSaleManagerNOCustomListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				// dccItem and managerUser are sent explicitly as null. Unlike the customer row,
				// this branch also finishes the host after launching.
				bundle.putSerializable("dccItem", null);
				bundle.putSerializable("managerUser", null);
				bundle.putString("count", indexReturn.getAdvusers());
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
				((Activity) mContext).finish();
			}
			break;
		case R.id.sale_youguwen_layout:

			// This row has no indexReturn guard, because it sends only returnResult's aid. It
			// therefore requires returnResult to be non-null.
			Intent intent = new Intent(mContext,
					AfterDealerReportSatisficeActivity.class);
			intent.putExtra("baobiaoType", "shouhou");
			intent.putExtra("aid", returnResult.getAid());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);

			break;
		case R.id.main_sale_layouts: {
			// Swaps the report fragment into fl_content in place of this one, then asks the host
			// to highlight the after-sale tab. commitAllowingStateLoss lets the swap happen even
			// after the host saved its state, at the risk of the change being lost if the activity
			// is restored.
			FragmentTransaction ft = getFragmentManager().beginTransaction();

			ShouHouBaoBiaoFragment shouHouBaoBiaoFragment = new ShouHouBaoBiaoFragment(
					mContext, userid, returnResult, true,selectPosition);
			ft.replace(R.id.fl_content, shouHouBaoBiaoFragment,
					"AfterSaleManagerMainActivity");

			ft.commitAllowingStateLoss();
			((AfterSaleManagerMainActivity) mContext).setButton(tabshouhouView);

		}
			break;
		case R.id.bclayout:
			if (indexReturn != null) {
				Intent intentbc = new Intent(mContext,
						ServiceWorkBenchPriceInsuranceActivity.class);
				Bundle bundlebc = new Bundle();
				bundlebc.putString("reporttype", "shouhou");
				bundlebc.putSerializable("returnResult", returnResult);
				bundlebc.putString("uid", "");
				bundlebc.putInt("position", 0);
				intentbc.putExtras(bundlebc);
				// Launched through the fragment's own startActivity, so no NEW_TASK flag is added,
				// unlike the sibling rows. uid is sent empty and position as 0.
				startActivity(intentbc);
				((Activity) mContext).overridePendingTransition(
						com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
			}
			break;
		case R.id.dylayout:
			if (indexReturn != null) {
				Intent intentdy = new Intent(mContext,
						ServiceWorkBenchRepairAppointActivity.class);
				Bundle bundledy = new Bundle();
				bundledy.putString("reporttype", "shouhou");
				bundledy.putSerializable("returnResult", returnResult);
				bundledy.putString("uid", "");
				bundledy.putInt("position", 0);
				intentdy.putExtras(bundledy);
				intentdy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Same extras as the bc row but a different target screen, launched via mContext
				// with NEW_TASK.
				mContext.startActivity(intentdy);
				((Activity) mContext).overridePendingTransition(
						com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
			}
			break;
		case R.id.manyidulayout:
			if (indexReturn != null) {
				Intent intent1 = new Intent(mContext,
						AfterSaleRescueActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putSerializable("returnResult", returnResult);
				intent1.putExtras(bundle1);
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent1);
				((Activity) mContext).overridePendingTransition(
						com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
			}
			break;
		case R.id.comment_history:
			// Both new-feedback indicators are hidden before the null check, so they clear on tap
			// even if data has not loaded yet. The list screen opens only once indexReturn is set.
			newTouSuIV.setVisibility(View.GONE);
			newmessageTV.setVisibility(View.GONE);
			if (indexReturn != null) {
				Intent intent2 = new Intent(mContext,
						ComplainListActivity.class);
				Bundle bundle2 = new Bundle();

				bundle2.putString("reporttype", "shouhou");
				// The list screen gets only reporttype and the aid from returnResult, so this
				// branch requires a non-null returnResult.
				bundle2.putString("aid", returnResult.getAid());
				intent2.putExtras(bundle2);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent2);
				((Activity) mContext).overridePendingTransition(
						com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
			}
			break;
		default:
			break;
		}
	}

}
