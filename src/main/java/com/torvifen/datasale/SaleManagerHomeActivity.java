/*
 * Tab screen that hosts a user-report activity and a business-report activity for one report
 * period, held in reportType as "1", "2" or "3" and shown in the title. It reads position, id,
 * reportType and returnResult from the launching intent and hands the same values to both tabs
 * through their own bundles. A radio group switches tabs by tag. Tapping the top bar opens a popup
 * of the three periods. Choosing one relaunches this activity with the new period and the current
 * tab index, then finishes the current one, because each tab's activity gets reportType only
 * through the intent built at creation.
 */
package com.torvifen.datasale;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.torvifen.dealerreport.DealerReportBusinessReportActivity;
import com.torvifen.dealerreport.DealerReportUserReportActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.umeng.analytics.MobclickAgent;

/**
 * Tab host for the two report screens; it also acts as the click listener for the top bar and for
 * the popup's entries.
 */
public class SaleManagerHomeActivity extends TabActivity implements View.OnClickListener
 {
	private MainReturn returnResult;
	private String userid;
	private RadioGroup radioGroup;
	private TabHost tabHost;
	private RadioButton userReport;
	private RadioButton businessReport;
	/**
	 * Index of the tab shown first: 0 is the user report, and any other value checks the
	 * business-report button.
	 */
	private int position;
	private PopupWindow mPopupWindow;
	private View mPopView;
	private RelativeLayout topselectionType;
	private TextView dayreport;
	private TextView monthreport;
	private TextView seasonreport;
	/**
	 * Report period code: "1" is daily, "2" is monthly and anything else shows the quarterly
	 * title. The value from the intent replaces this default.
	 */
	private String reportType = "1";
	private TextView title;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salemanager_home);
		initView();
		
	}

	private void initView() {
		// The launching intent must carry extras, and reportType must be non-null, because equals
		// is called on it below.
		position = getIntent().getExtras().getInt("position");
		userid = getIntent().getExtras().getString("id");
		reportType = getIntent().getExtras().getString("reportType");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		mPopView = LayoutInflater.from(this).inflate(R.layout.fragment_news_pop, null);
		// The popup is built once and reused each time the top bar is tapped; its content view
		// also holds the three period entries.
		mPopupWindow = new PopupWindow(mPopView,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, true);
		topselectionType = (RelativeLayout)findViewById(R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);
		title = (TextView)findViewById(R.id.com_title);
		if(reportType.equals("1")) {
			title.setText("销售日报");
		} else if(reportType.equals("2")) {
			title.setText("销售月报");
		} else {
			title.setText("销售季报");
		}
		findViewById(R.id.salereport_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tabHost=getTabHost();   
		// Each tab's intent gets its own bundle with the same login result, period and id, so both
		// report screens show the same period.
		Intent intent=new Intent().setClass(this,DealerReportUserReportActivity.class);
		// These tag strings must match the ones passed to setCurrentTabByTag in the radio
		// listener.
		TabHost.TabSpec spec=tabHost.newTabSpec("用户报告").setIndicator("用户报告").setContent(intent);
		Bundle bundle=new Bundle();
		bundle.putSerializable("returnResult",returnResult);
		bundle.putString("reportType",reportType);
		bundle.putString("id", userid);
		intent.putExtras(bundle);
		tabHost.addTab(spec);
		intent=new Intent().setClass(this,DealerReportBusinessReportActivity.class);
		spec=tabHost.newTabSpec("业务报告").setIndicator("业务报告").setContent(intent);
		bundle=new Bundle();
		bundle.putSerializable("returnResult",returnResult);
		bundle.putString("reportType",reportType);
		bundle.putString("id", userid);
		intent.putExtras(bundle);
		tabHost.addTab(spec);
		// Selects the tab named by position; the radio buttons below are then checked to match it.
		tabHost.setCurrentTab(position);
		radioGroup=(RadioGroup)findViewById(R.id.salereport_radiogroup);
		userReport = (RadioButton)findViewById(R.id.dayreport);
		businessReport = (RadioButton)findViewById(R.id.seasonreport);
		if(position==0) {
			userReport.setChecked(true);
		} else {
			businessReport.setChecked(true);
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			// Any unknown id falls back to the user-report tab, just like the day button.
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
				case R.id.dayreport:
					MobclickAgent.onEvent(SaleManagerHomeActivity.this, "SaleReportHomeActivity_dayclick");
					tabHost.setCurrentTabByTag("用户报告");
					break;
				case R.id.seasonreport:
					MobclickAgent.onEvent(SaleManagerHomeActivity.this, "SaleReportHomeActivity_seasonclick");
					tabHost.setCurrentTabByTag("业务报告");
					break;
				default:
					MobclickAgent.onEvent(SaleManagerHomeActivity.this, "SaleReportHomeActivity_dayclick");
					tabHost.setCurrentTabByTag("用户报告");
					break;
			}
			}
		});
	}


	/**
	 * Reached both from the top bar, which opens the popup, and from the popup's three entries,
	 * which initPopWindow wires to this listener.
	 */
	@Override
	public void onClick(final View v) {
		tabHost = getTabHost();
		switch (v.getId()) {
		case R.id.xiaoshou_top_selection_type:
			initPopWindow(mPopupWindow, v);
			break;
		case R.id.selection_one:// 日报
			// Choosing a period relaunches this activity with the new period and the current tab
			// index (0 or 1), then finishes this one so that only the new instance stays open.
			reportType = "1";
			title.setText("销售日报");
			mPopupWindow.dismiss();
			System.out.println("选中1："+tabHost.getCurrentTab());
			Intent dayintent;
			if(tabHost.getCurrentTab()==0){
				dayintent=new Intent(this,SaleManagerHomeActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("returnResult",returnResult);
				bundle.putString("reportType",reportType);
				bundle.putString("id", userid);
				bundle.putInt("position", 0);
				dayintent.putExtras(bundle);
			}else{
				dayintent=new Intent(this,SaleManagerHomeActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("returnResult",returnResult);
				bundle.putString("reportType",reportType);
				bundle.putString("id", userid);
				bundle.putInt("position", 1);
				dayintent.putExtras(bundle);
			}
			startActivity(dayintent);
			finish();
			break;
		case R.id.selection_two:// 月报
			// Same relaunch as the daily case, with the monthly period code.
			reportType = "2";
			title.setText("销售月报");
			mPopupWindow.dismiss();System.out.println("选中2："+tabHost.getCurrentTab());
			Intent monthintent;
			if(tabHost.getCurrentTab()==0){
				monthintent=new Intent(this,SaleManagerHomeActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("returnResult",returnResult);
				bundle.putString("reportType",reportType);
				bundle.putString("id", userid);
				bundle.putInt("position", 0);
				monthintent.putExtras(bundle);
			}else{
				monthintent = new Intent().setClass(this,SaleManagerHomeActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("returnResult",returnResult);
				bundle.putString("reportType",reportType);
				bundle.putString("id", userid);
				bundle.putInt("position", 1);
				monthintent.putExtras(bundle);
			}
			startActivity(monthintent);
			finish();
			break;
		case R.id.selection_three:// 季报
			// Same relaunch again, with the quarterly period code.
			reportType = "3";
			title.setText("销售季报");
			mPopupWindow.dismiss();
			System.out.println("选中3："+tabHost.getCurrentTab());
			Intent seasonintent;
			if(tabHost.getCurrentTab()==0){
				seasonintent=new Intent(this,SaleManagerHomeActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("returnResult",returnResult);
				bundle.putString("reportType",reportType);
				bundle.putString("id", userid);
				bundle.putInt("position", 0);
				seasonintent.putExtras(bundle);
			}else{
				seasonintent=new Intent(this,SaleManagerHomeActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("returnResult",returnResult);
				bundle.putString("reportType",reportType);
				bundle.putString("id", userid);
				bundle.putInt("position", 1);
				seasonintent.putExtras(bundle);
			}
			startActivity(seasonintent);
			finish();
			break;
		default:
			break;
		}

	}

	// 初始化选择类型PopWindow
	private void initPopWindow(PopupWindow mPopWindow, View titleBaarView) {

		// Shows the popup just below the tapped view and makes it focusable and dismissable by an
		// outside touch. The listeners for the three entries are set again each time it opens, and
		// each points at this activity's onClick.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});

		// Fully transparent background, so only the popup's own layout is visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mPopWindow.setBackgroundDrawable(dw);
		mPopWindow.showAsDropDown(titleBaarView, 0, 0);
		mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopWindow.setFocusable(true);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.update();
		dayreport = (TextView) mPopView.findViewById(R.id.selection_one);
		dayreport.setOnClickListener(this);
		monthreport = (TextView) mPopView.findViewById(R.id.selection_two);
		monthreport.setOnClickListener(this);
		seasonreport = (TextView) mPopView.findViewById(R.id.selection_three);
		seasonreport.setOnClickListener(this);
	}
	
	/**
	 * Pairs the analytics session calls with this activity's resume and pause.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
