/*
 * Shows a sales manager's dashboard: counts of customers, H and advisor users, up to three report
 * items, enquiry and test-drive appointment counts, and satisfaction. onCreateView inflates the
 * layout, initView binds the views and click listeners, then initData starts a RequestThread that
 * posts aid/advid and stores the parsed reply in indexReturn. The thread sends one Message to
 * UIHandler, which fills the views on the main thread and clears the busy flag. Clicks open detail
 * activities using indexReturn and returnResult, or swap in the sales report fragment; most of
 * them cast mContext to an Activity.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.datasale.SaleManagerCustomListActivity;
import com.torvifen.datasale.SaleManagerNOCustomListActivity;
import com.torvifen.dealerreport.DealerReportDriveAppointActivity;
import com.torvifen.dealerreport.DealerReportPriceEnquiryActivity;
import com.torvifen.dealerreport.DealerReportSatisficeActivity;
import com.torvifen.home.FixShouHouHuiBaoActivity;
import com.torvifen.home.SaleManagerMainActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.IndexSaleManagerMainReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * ClassName: IndexSaleManagerMainFragment
 * Description:销售报表及相关管理
 */
@SuppressLint("NewApi")
@SuppressWarnings({ "unused", "unused"})
public class IndexSaleManagerMainFragment extends Fragment implements View.OnClickListener{

	// Passed to both onPageStart and onPageEnd, so the analytics start and end calls for this page
	// always carry the same name.
	private final String mPageName = "IndexSaleManagerMainFragment";

	
	// Inflated root layout; every findViewById in initView looks inside it, so it must be set
	// before initView runs.
	protected View view;
	protected View tabxiaoshouView;
	// Handed to SaleManagerMainActivity.setButton when the sales report fragment replaces this
	// one.
	protected View tabshouhouView;
	// Forwarded unchanged to XiaoShouBaoBiaoFragment on the report-switch click.
	private int selectPosition;
	// When null, initData opens SaleManagerMainActivity instead of loading data; when set, it is
	// used for toasts and preferences and is cast to Activity to start and animate the detail
	// screens.
	protected Context mContext;// 上下文对象
	protected Activity mActivity;// 上下文对象
	// Created in initData; the worker thread sends its result only when this is non-null.
	private UIHandler handler;
	private RequestThread requestThread;
	// Set before the request thread starts and cleared by both UIHandler branches, so a second
	// initData call during a request starts no extra thread.
	private boolean busy;
	private TextView customerTV;
	private TextView addcustomerTV;
	private TextView husersTV;
	private TextView addhusersTV;
	private TextView advusersTV;
	private TextView addadvusersTV;
	private TextView reporttimeTV;
	private TextView saleTV;
	private TextView saletextTV;
	private TextView buycarTV;
	private TextView buycartextTV;
	private TextView keliuTV;
	private TextView keliutextTV;
	private TextView bcnumTV;
	private TextView dynumTV;
	private TextView addbcnumTV;
	private TextView adddynumTV;
	private TextView manuyiduTV;
	private TextView addbadcommentTV;
	private TextView manyitext;
	private TextView noticeTimeTitleTextView;
	LayoutInflater mInflater;
	// Source of aid/advid for the request and passed on to every detail screen; when null, the
	// stored preference values are used instead.
	private MainReturn returnResult;
	private String userid;
	private View reportView;
	private View reportDateView;
	private View bcView;
	private View dyView;
	private View reportmiddleView;
	private Button sendButton;
	// Written by the worker thread before its message is sent, then read by UIHandler and by the
	// click handlers; most detail clicks do nothing while it is still null.
	private IndexSaleManagerMainReturn indexReturn;
	private View customerView;
	private View hView;
	private View advView;
	private View manyiduView;
	private ProgressBar progressBar;


	// Leaves mContext null, so initData takes the branch that starts SaleManagerMainActivity
	// instead of requesting data.
	public IndexSaleManagerMainFragment(){

	}

	// Stores the caller's context, user data, id, tab views and selected position for later use by
	// initData, the request and the click handlers.
	public IndexSaleManagerMainFragment(Context context,MainReturn mainuser , String id,View tabxiaoshouView,View tabshouhouView,int selectPosition){
		mActivity = this.getActivity();
		mContext = context;
		returnResult = mainuser;
		userid = id;
		this.tabxiaoshouView = tabxiaoshouView;
		this.tabshouhouView = tabshouhouView;
		this.selectPosition = selectPosition;
	}
	
	
	/* (non-Javadoc)    
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)    
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.fragment_salemanager, container, false);
		// initView must run before initData, because initData shows progressBar, which initView
		// looks up.
		initView();
		initData();
		return view;
	}

	// Looks up all views from the inflated root; the clickable containers and the commit button
	// all report to this fragment's onClick, while the text views stay unfilled until UIHandler
	// receives data.
	public void initView(){
		progressBar = (ProgressBar) view.findViewById(R.id.main_empty_processbar);
		reportView = view.findViewById(R.id.main_sale_layouts);// 切换报表分析按钮
		reportView.setOnClickListener(this);
		reportDateView =  view.findViewById(R.id.sale_report_dateview);
		reportDateView.setOnClickListener(this);
		bcView = view.findViewById(R.id.bclayout);// 点击询价
		bcView.setOnClickListener(this);
		dyView = view.findViewById(R.id.dylayout);// 点击试驾预约
		dyView.setOnClickListener(this);
		reportmiddleView = view.findViewById(R.id.intimereport_middle);
		sendButton = (Button) view.findViewById(R.id.btn_commit);// 上报
		sendButton.setOnClickListener(this);
		noticeTimeTitleTextView = (TextView) view.findViewById(R.id.intimereport_notice_tv);
		customerView = view.findViewById(R.id.sale_customer_layout);// 客户
		customerView.setOnClickListener(this);
		hView = view.findViewById(R.id.sale_h_layout);// H 
		hView.setOnClickListener(this);
		advView = view.findViewById(R.id.sale_youguwen_layout);//有顾问
		advView.setOnClickListener(this);
		manyiduView = view.findViewById(R.id.manyidulayout);//满意度
		manyiduView.setOnClickListener(this);

		customerTV = (TextView) view.findViewById(R.id.sale_customer_text);
		addcustomerTV =  (TextView) view.findViewById(R.id.sale_addcustomer_text);
		husersTV = (TextView) view.findViewById(R.id.sale_h_text);
		addhusersTV = (TextView) view.findViewById(R.id.sale_addh_text);
		advusersTV = (TextView) view.findViewById(R.id.sale_youguwen_text);
		addadvusersTV = (TextView) view.findViewById(R.id.sale_addyouguwen_text);
		reporttimeTV =  (TextView) view.findViewById(R.id.sale_report_date);
		saleTV = (TextView) view.findViewById(R.id.report_item_sale);
		saletextTV = (TextView) view.findViewById(R.id.report_item_sale_text);
		buycarTV = (TextView) view.findViewById(R.id.report_item_buycar);
		buycartextTV = (TextView) view.findViewById(R.id.report_item_buycar_text);
		keliuTV = (TextView) view.findViewById(R.id.report_item_keliu);
		keliutextTV = (TextView) view.findViewById(R.id.report_item_keliu_text);
		bcnumTV =  (TextView) view.findViewById(R.id.sale_item_bc);
		addbcnumTV = (TextView) view.findViewById(R.id.sale_item_bctop);
		dynumTV = (TextView)  view.findViewById(R.id.sale_item_dy);
		adddynumTV = (TextView) view.findViewById(R.id.sale_item_dytop);
		manuyiduTV = (TextView) view.findViewById(R.id.sale_manyidu);
		addbadcommentTV =(TextView) view.findViewById(R.id.sale_manyidu_textbottom);
		manyitext = (TextView) view.findViewById(R.id.sale_manyidu_text);
	}

	public void initData(){
		// A Handler made with no Looper binds to the calling thread's looper; initData runs from
		// onCreateView on the main thread, so handleMessage can touch views.
		handler =  new UIHandler();
		if(mContext != null){
			int net = CSTNet.getNetType(mContext);
			// A network type of 0 means no connection: a toast is shown and no request starts, so
			// busy stays false.
			if(net!=0){
				if(!busy){
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			}else{
				Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}
		}else{// activity
			// Without a context, the fragment opens SaleManagerMainActivity with id, returnResult
			// and both positions set to 0.
			Intent intent = new Intent(getActivity(), SaleManagerMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", userid);
			bundle.putInt("position", 0);
			bundle.putInt("selectionPosition", 0);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		//友盟统计页面函数
		MobclickAgent.onPageStart(mPageName);
	}


	@Override
	public void onPause() {
		super.onPause();
		//友盟统计页面函数
		MobclickAgent.onPageEnd(mPageName);
	}


	class RequestThread implements Runnable{
		@Override
		public void run() {
			// One message per run, sent from the finally block: what 4 after a parsed reply, or
			// what 30 with the exception text in obj when posting or parsing throws.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=sindex&code=index";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// Credentials come from returnResult when present; otherwise from default shared
				// preferences, with an empty string for any missing key.
				if(returnResult != null){
					parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
					parames.add(new BasicNameValuePair("advid",returnResult.getAdvid()));
				}else{
					SharedPreferences sprefs;
					if (mContext != null) {
						sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
					} else {
						// Fallback when no context was supplied; getActivity() supplies the
						// preference context instead.
						sprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					}
					parames.add(new BasicNameValuePair("aid",sprefs.getString("aid", "")));
					parames.add(new BasicNameValuePair("advid", sprefs.getString("advid", "")));
				}
				String temp = Netlibrary.PostData2Url(api, parames);
				// Assigned here on the worker thread, before the message is sent, so the handler
				// sees the parsed result.
				indexReturn = JsonHelper.toIndexSaleManagerMainReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			}finally{
				if(handler!=null)
					handler.sendMessage(msg);
			}
		}
	}

	// Runs on the main thread's looper and turns the worker's message codes into view updates or
	// error toasts.
	class UIHandler extends Handler{
		public UIHandler() {
		}
		
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				// A return code of 100 counts as success; any other code, or a missing sys block,
				// only shows the request-error toast and leaves the views unchanged.
				if(indexReturn.getSys()!=null && 100 == indexReturn.getSys().getRet()){

					customerTV.setText(indexReturn.getCustomer());
					// Added counts are shown with a plus prefix, e.g. an addcustomer of "5"
					// displays "+5".
					addcustomerTV.setText("+" +indexReturn.getAddcustomer());
					husersTV.setText(indexReturn.getHusers());
					addhusersTV.setText("+" +indexReturn.getAddhusers());
					advusersTV.setText(indexReturn.getAdvusers());
					addadvusersTV.setText("+" +indexReturn.getAddadvusers());
					// Items fill the three report slots by position: index 0 goes to the sale
					// slot, 1 to buycar and 2 to keliu, and any beyond three are ignored; e.g. two
					// items leave the keliu slot untouched, and an empty list shows
					// reportmiddleView instead.
					if(indexReturn.getItems().size()>0){
						saleTV.setText(indexReturn.getItems().get(0).getNum());
						saletextTV.setText(indexReturn.getItems().get(0).getName()+"("+indexReturn.getItems().get(0).getUnit()+")");
						
						if(indexReturn.getItems().size()>1){
							buycarTV.setText(indexReturn.getItems().get(1).getNum());
							buycartextTV.setText(indexReturn.getItems().get(1).getName()+"("+indexReturn.getItems().get(1).getUnit()+")");
						}
						
						if(indexReturn.getItems().size()>2){
							keliuTV.setText(indexReturn.getItems().get(2).getNum());
							keliutextTV.setText(indexReturn.getItems().get(2).getName()+"("+indexReturn.getItems().get(2).getUnit()+")");
						}
					}else{
						
						reportmiddleView.setVisibility(View.VISIBLE);
					}
					
					
					bcnumTV.setText(indexReturn.getBcnum());
					// The added-enquiry badge is made visible only for a non-null, non-empty value
					// other than "0"; "0" or "" leaves it as laid out.
					if(indexReturn.getBcaddnum()!=null && !indexReturn.getBcaddnum().equals("") && !indexReturn.getBcaddnum().equals("0")){
						addbcnumTV.setVisibility(View.VISIBLE);
						addbcnumTV.setText(indexReturn.getBcaddnum());
					}
					
					dynumTV.setText(indexReturn.getDynum());
					if(indexReturn.getDyaddnum()!=null && !indexReturn.getDyaddnum().equals("") && !indexReturn.getDyaddnum().equals("0")){
						adddynumTV.setVisibility(View.VISIBLE);
						adddynumTV.setText(indexReturn.getDyaddnum());
					}
					
					manuyiduTV.setText(indexReturn.getSper());
					// Same rule for new bad comments; e.g. "3" shows "差+3", and otherwise the
					// satisfaction label gets 40 px of left padding instead.
					if(indexReturn.getComaddnum()!=null && !indexReturn.getComaddnum().equals("") && !indexReturn.getComaddnum().equals("0")){
						addbadcommentTV.setVisibility(View.VISIBLE);
						addbadcommentTV.setText("差+"+indexReturn.getComaddnum());
					}else{
						manyitext.setPadding(40, 0, 0, 0);
					}
				}else{
					Toast.makeText(mContext, mContext.getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			case 30:
				// Network or parse failure: the spinner is hidden and a generic link-error toast
				// is shown; the exception text carried in obj is not displayed.
				busy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(mContext, mContext.getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		// Opens the report entry screen with report type xiaoshou, the current time from
		// CSTDateUtil.getSeconds() as text and fix type 2, then finishes the host activity.
		case R.id.btn_commit:// 提交上报
			Intent printIntent = new Intent(mContext, FixShouHouHuiBaoActivity.class);
			Bundle printBundle = new Bundle();
			printBundle.putString("reporttype", "xiaoshou");
			printBundle.putString("reporttime", CSTDateUtil.getSeconds()+"");
			int fixType = 2;
			printBundle.putInt("fixtype",fixType);
			printBundle.putSerializable("returnResult", returnResult);
			printIntent.putExtras(printBundle);
			printIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(printIntent);
			((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			((Activity) mContext).finish();
			break;
		case R.id.sale_customer_layout:// 客户详情
			// Clicks that arrive before a successful response are ignored, because the count comes
			// from indexReturn.
			if(indexReturn != null){
				Intent intentcustomer = new Intent(mContext, SaleManagerCustomListActivity.class);
				Bundle bundle = new Bundle();
				// Type "all" opens the full customer list; the H click opens the same activity
				// with type "H".
				bundle.putString("type", "all");
				bundle.putSerializable("returnResult", returnResult);
				bundle.putString("count", indexReturn.getCustomer());
				intentcustomer.putExtras(bundle);
				intentcustomer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intentcustomer);
				((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			}
			break;
		case R.id.sale_h_layout:// H详情
			if(indexReturn != null){
				Intent intenth = new Intent(mContext, SaleManagerCustomListActivity.class);
				Bundle bundleh = new Bundle();
				bundleh.putString("type", "H");
				bundleh.putSerializable("returnResult", returnResult);
				bundleh.putString("count", indexReturn.getHusers());
				intenth.putExtras(bundleh);
				intenth.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intenth);
				((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			}
			break;
		// Opens the advisor-without-sale list with the nosa count, passes null dccItem and
		// managerUser, and finishes the host activity afterwards.
		case R.id.sale_youguwen_layout:// 有顾问未销售详情
			if(indexReturn != null){
				Intent intentyou = new Intent(mContext, SaleManagerNOCustomListActivity.class);
				Bundle bundleyou = new Bundle();
				bundleyou.putSerializable("returnResult", returnResult);
				bundleyou.putSerializable("dccItem", null);
				bundleyou.putSerializable("managerUser", null);
				bundleyou.putString("count", indexReturn.getNosa());
				intentyou.putExtras(bundleyou);
				intentyou.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intentyou);
				((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
				((Activity) mContext).finish();
			}
			break;
		case R.id.main_sale_layouts:// 销售报表
			// Replaces the content frame with the sales report fragment, then highlights
			// tabshouhouView through the host, which must be a SaleManagerMainActivity;
			// commitAllowingStateLoss lets the swap commit even after state was saved.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			XiaoShouBaoBiaoFragment xiaoShouBaoBiaoFragment = new XiaoShouBaoBiaoFragment(mContext,userid,returnResult,true,selectPosition);
			ft.replace(R.id.fl_content, xiaoShouBaoBiaoFragment, "SaleManagerMainActivity");
			ft.commitAllowingStateLoss();
			((SaleManagerMainActivity)mContext).setButton(tabshouhouView);
			break;
		case R.id.bclayout: // 询价
			if(indexReturn != null){
				Intent pdiIntent = new Intent( mContext,DealerReportPriceEnquiryActivity.class);
				Bundle pdiBundle = new Bundle();
				pdiBundle.putString("reporttype", "xiaoshou");
				// Enquiry and test-drive screens both receive stype "2", rtype "xiaoshoutotal" and
				// a null saleReportUserReportItem; only the target activity and the count (bcnum
				// or dynum) differ.
				pdiBundle.putString("stype", "2");
				pdiBundle.putString("rtype", "xiaoshoutotal");
				pdiBundle.putSerializable("returnResult", returnResult);
				pdiBundle.putSerializable("saleReportUserReportItem",null);
				pdiBundle.putString("count", indexReturn.getBcnum());
				pdiIntent.putExtras(pdiBundle);
				pdiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(pdiIntent);
				((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			}
			break;
		case R.id.dylayout:// 试乘试驾预约
			if(indexReturn != null){
				Intent driveIntent = new Intent( mContext,DealerReportDriveAppointActivity.class);
				Bundle driveBundle = new Bundle();
				driveBundle.putString("reporttype", "xiaoshou");
				driveBundle.putString("stype", "2");
				driveBundle.putString("rtype", "xiaoshoutotal");
				driveBundle.putSerializable("returnResult", returnResult);
				driveBundle.putSerializable("saleReportUserReportItem",null);
				driveBundle.putString("count", indexReturn.getDynum());
				driveIntent.putExtras(driveBundle);
				driveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(driveIntent);
				((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			}
			break;
		case R.id.manyidulayout: // 满意度反馈
			// Unlike the other detail clicks, this one does not wait for indexReturn.
			Intent manyidu = new Intent( mContext,DealerReportSatisficeActivity.class);
			Bundle manyiduBundle = new Bundle();
			manyiduBundle.putSerializable("saleReportUserReportItem",null);
			// aid goes straight onto the intent: from returnResult when present, otherwise from
			// default preferences, or empty when not stored.
			manyidu.putExtra("aid", returnResult != null ? returnResult.getAid() : PreferenceManager.getDefaultSharedPreferences(mContext).getString("aid", ""));
			manyiduBundle.putString("stype", "");
			manyidu.putExtras(manyiduBundle);
			manyidu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(manyidu);
			((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
}
