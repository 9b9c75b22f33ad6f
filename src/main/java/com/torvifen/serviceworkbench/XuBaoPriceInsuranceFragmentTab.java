/*
 * A fragment that pages through four views in a ViewPager, kept in step with a four-button
 * RadioGroup and a bar that slides under the checked tab. The argument constructor stores the
 * context, result, user id and start page, and onCreateView hands them to the adapter in initView.
 * Checking a button moves both the pager and the bar. Swiping the pager checks the matching
 * button, and that check's listener then moves the bar. The first bar move is posted with a delay
 * so the tab widths are already laid out.
 */
package com.torvifen.serviceworkbench;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvifen.adapter.XubaoPriceInsuranceAdapter;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.umeng.analytics.MobclickAgent;

public class XuBaoPriceInsuranceFragmentTab extends Fragment implements View.OnClickListener {

	private ViewPager dataPager;
	LayoutInflater mInflater;
	protected View view;
	protected Activity mActivity;
	protected Context mContext;
	private MainReturn returnResult;
	private XubaoPriceInsuranceAdapter ra;
	private RadioGroup radioGroup;
	private RadioButton notfix, hadsure, hadbuy, hadcancel;
	private TextView newmessageTV;
	private String userid;
	/**
	 * Index of the tab the bar currently sits under; moveTopSelect animates from here and then
	 * updates it.
	 */
	private int mCurSelectTabIndex = 0;
	private final int INIT_SELECT = 0;
	private final int DELAY_TIME = 200;

    private int position = 0;
	/**
	 * Static, so it is shared by every instance: true between onResume and onPause.
	 */
	public static boolean isForeground = false;


	public XuBaoPriceInsuranceFragmentTab() {
	}

	public XuBaoPriceInsuranceFragmentTab(Context c, MainReturn Result,
			String ids, TextView newmessage,int position) {
		mActivity = getActivity();
		mContext = c;
		returnResult = Result;
		userid = ids;
		newmessageTV = newmessage;
		this.position = position;
	}

	/**
	 * 移动选中项目条
	 */
	public void moveTopSelect(int selectIndex) {
		View v = view.findViewById(R.id.tab_top_select);
		v.setVisibility(View.VISIBLE);
		// Centre of the old tab minus half the bar width gives the bar's left offset; e.g. tabs
		// 100 px wide from x=0 and a 40 px bar, moving 0→2: x1 = 50−20 = 30, x2 = 250−20 = 230.
		// selectIndex must be a valid child index of radioGroup, or getChildAt returns null.
		int offset_start = radioGroup.getChildAt(mCurSelectTabIndex).getLeft()
				+ radioGroup.getChildAt(mCurSelectTabIndex).getWidth() / 2;
		int x1 = offset_start - (v.getWidth() / 2);
		int offset_end = radioGroup.getChildAt(selectIndex).getLeft()
				+ radioGroup.getChildAt(selectIndex).getWidth() / 2;
		int x2 = offset_end - (v.getWidth() / 2);
		TranslateAnimation animation = new TranslateAnimation(x1, x2 - v.getLeft(), 0f, 0f);
		animation.setDuration(200);
		// The animation does not move the view's layout, so fill-after is what keeps the bar at
		// its end position.
		animation.setFillAfter(true);
		v.bringToFront();
		v.startAnimation(animation);
		mCurSelectTabIndex = selectIndex;
	}

	private Handler initSelectTabHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the tab index to move to.
			moveTopSelect(msg.what);
			super.handleMessage(msg);
		}
	};

	/**
	 * 发送初始化选中项目条消息
	 */
	public void initCurSelectTab(int index) {
		Message msg = new Message();
		msg.what = index;
		// Before layout, getLeft and getWidth read 0, so the move waits DELAY_TIME ms; this also
		// lets initView call it before radioGroup is looked up.
		initSelectTabHandle.sendMessageDelayed(msg, DELAY_TIME);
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.priceinsurance_fragment, container,
				false);
		initView();
		return view;
	}

	private void initView() {
		dataPager = (ViewPager) view.findViewById(R.id.reply_viewpager);
		// Keeps one page on each side of the current one alive.
		dataPager.setOffscreenPageLimit(1);
		ra = new XubaoPriceInsuranceAdapter(mContext, returnResult, userid);
		dataPager.setAdapter(ra);
		dataPager.setOnPageChangeListener(new ScrollListener());
		dataPager.setCurrentItem(position, true);
		initCurSelectTab(position);
		
		radioGroup = (RadioGroup) view
				.findViewById(R.id.salepriceenquiry_radiogroup);
		notfix = (RadioButton) view.findViewById(R.id.notfix);
		hadsure = (RadioButton) view.findViewById(R.id.hadsure);
		hadbuy = (RadioButton) view.findViewById(R.id.hadbuy);
		hadcancel = (RadioButton) view.findViewById(R.id.hadcancel);
		// Checked before the listener is attached, so this initial check does not call
		// setCurrentItem or moveTopSelect again.
		if(position ==0){
			notfix.setChecked(true);
		}else if(position == 1){
			hadsure.setChecked(true);
		}else if(position == 2){
			hadbuy.setChecked(true);
		}else if(position == 3){
			hadcancel.setChecked(true);
		}
		
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == notfix.getId()) {
							dataPager.setCurrentItem(0, true);
							moveTopSelect(0);
						} else if (checkedId == hadsure.getId()) {
							dataPager.setCurrentItem(1, true);
							moveTopSelect(1);
						} else if (checkedId == hadbuy.getId()) {
							dataPager.setCurrentItem(2, true);
							moveTopSelect(2);
						} else if (checkedId == hadcancel.getId()) {
							dataPager.setCurrentItem(3, true);
							moveTopSelect(3);
						}
					}
				});
	}

	class ScrollListener implements ViewPager.OnPageChangeListener {
		/*
		 * @see android.support.v4.view.ViewPager.OnPageChangeListener#
		 * onPageScrollStateChanged(int)
		 */
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		/*
		 * @see android.support.v4.view.ViewPager.OnPageChangeListener#
		 * onPageScrolled(int, float, int)
		 */
		@Override
		public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int selected) {
			// The null checks cover the setCurrentItem call in initView, which can fire this
			// before the buttons are found; indices above 3 change nothing.
			switch (selected) {
			case 0:
				if (notfix != null) {
					notfix.setChecked(true);
				}
				mCurSelectTabIndex = selected;
				break;
			case 1:
				if (hadsure != null) {
					hadsure.setChecked(true);
				}
				mCurSelectTabIndex = selected;
				break;
			case 2:
				if (hadbuy != null) {
					hadbuy.setChecked(true);
				}
				mCurSelectTabIndex = selected;
				break;
			case 3:
				if (hadcancel != null) {
					hadcancel.setChecked(true);
				}
				mCurSelectTabIndex = selected;
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
	}
}
