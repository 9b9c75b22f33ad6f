/*
 * Shows a three-page report pager for the aid and baobiaoType passed in the launching intent. A
 * RadioGroup acts as the tab bar, and an indicator view slides under the checked tab. Tapping a
 * button moves the pager and calls moveTopSelect. Swiping checks the matching button, which runs
 * the same checked listener. mCurSelectTabIndex holds the indicator's current tab and is read as
 * the start of each slide. The first placement is posted with a delay, and the adapter's goToNext
 * flag picks the exit transition in onPause.
 */
package com.torvifen.home.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvifen.adapter.XiaoShouYeWuBaoBiaoAdapter;
import com.torvifen.managerclient.R;

public class XiaoShouHeShouHouYeWuBaoBiaoActivity extends Activity {

	private XiaoShouYeWuBaoBiaoAdapter adapter;
	private ViewPager dataPager;

	private RadioGroup radioGroup;
	private RadioButton notsure, yetsure, notin;
	private int mCurSelectTabIndex = 0;

	private final int INIT_SELECT = 0;
	private final int DELAY_TIME = 200;
	
	private String aid,baobiaoType;
	
	private TextView title;

	/**
	 * Slides the indicator from the centre of tab mCurSelectTabIndex to the centre of tab
	 * selectIndex, then records selectIndex. Example: three 100px tabs at lefts 0, 100 and 200,
	 * and a 40px indicator at left 0. Moving from 0 to 2 gives startLeft 50-20=30 and endLeft
	 * 250-20=230, so it animates from x 30 to x 230.
	 */
	public void moveTopSelect(int selectIndex) {
		View topSelect = findViewById(R.id.tab_top_select);
		topSelect.setVisibility(View.VISIBLE);

		int startMid = radioGroup.getChildAt(mCurSelectTabIndex).getLeft()
				+ radioGroup.getChildAt(mCurSelectTabIndex).getWidth() / 2;
		int startLeft = startMid - topSelect.getWidth() / 2;

		int endMid = radioGroup.getChildAt(selectIndex).getLeft()
				+ radioGroup.getChildAt(selectIndex).getWidth() / 2;
		int endLeft = endMid - topSelect.getWidth() / 2;

		TranslateAnimation animation = new TranslateAnimation(startLeft,
				endLeft - topSelect.getLeft(), 0, 0);
		animation.setDuration(200);
		// A TranslateAnimation does not move the view's layout, so without fill-after the
		// indicator would jump back once the 200 ms run ends.
		animation.setFillAfter(true);
		topSelect.bringToFront();
		topSelect.startAnimation(animation);

		mCurSelectTabIndex = selectIndex;
	}

	/**
	 * Child lefts and widths are still zero before the first layout pass, so the first
	 * moveTopSelect(0) is posted DELAY_TIME ms later through the handler.
	 */
	public void initCurSelectTab() {
		Message msg = new Message();
		msg.what = INIT_SELECT;
		initSelectTabHandle.sendMessageDelayed(msg, DELAY_TIME);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaoshouyewubaobiao);
		this.initView();
	}

	private void initView() {
		// Both extras are required: a missing extras bundle or a null baobiaoType throws here or
		// at the equals call below.
		aid = getIntent().getExtras().getString("aid");
		baobiaoType = getIntent().getExtras().getString("baobiaoType");
		title = (TextView) findViewById(R.id.reply_title);
		// Only "shouhou" replaces the title; any other value keeps the title set by the layout.
		if(baobiaoType.equals("shouhou")){
			title.setText("售后业务报表");
		}

		findViewById(R.id.reply_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						XiaoShouHeShouHouYeWuBaoBiaoActivity.this.finish();
					}
				});

		this.radioGroup = ((RadioGroup) findViewById(R.id.saledriveappoint_radiogroup));
		this.notsure = ((RadioButton) findViewById(R.id.notsure));
		this.yetsure = ((RadioButton) findViewById(R.id.yetsure));
		notin = ((RadioButton) findViewById(R.id.notin));

		this.radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Each button id maps to page 0, 1 or 2; any other id does nothing. When
						// this runs because of a swipe, the pager is already on that page.
						if (checkedId == notsure.getId()) {
							dataPager.setCurrentItem(0, true);
							moveTopSelect(0);
						} else if (checkedId == yetsure.getId()) {
							dataPager.setCurrentItem(1, true);
							moveTopSelect(1);
						} else if (checkedId == notin.getId()) {
							dataPager.setCurrentItem(2, true);
							moveTopSelect(2);
						}
					}
				});

		this.dataPager = ((ViewPager) findViewById(R.id.reply_viewpager));
		// Keeps one page on each side alive, so from the middle page all three stay loaded.
		this.dataPager.setOffscreenPageLimit(1);
		this.adapter = new XiaoShouYeWuBaoBiaoAdapter(this,aid,baobiaoType);
		// The adapter starts with the flag cleared; onPause reads it back through getGoToNext.
		this.adapter.setGoToNext(this.gotoNext);
		this.dataPager.setAdapter(this.adapter);
		this.dataPager.setOnPageChangeListener(new ScrollListener());
		initCurSelectTab();
	}

	/**
	 * Read only to seed the adapter's flag.
	 */
	private boolean gotoNext = false;

	private Handler initSelectTabHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_SELECT:
				moveTopSelect(0);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Only onPageSelected acts. Checking a button fires the group's listener, which also animates
	 * the indicator.
	 */
	class ScrollListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Positions outside 0 to 2 are ignored.
			switch (position) {
			case 0:
				notsure.setChecked(true);
				mCurSelectTabIndex = position;
				break;

			case 1:
				yetsure.setChecked(true);
				mCurSelectTabIndex = position;
				break;

			case 2:
				notin.setChecked(true);
				mCurSelectTabIndex = position;
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A set goToNext gives the slide-left exit; otherwise the right-push pair is used. The
		// flag is then cleared, so the next pause defaults back to the right-push pair.
		if (this.adapter != null && this.adapter.getGoToNext())
			overridePendingTransition(
					com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		if (this.adapter != null)
			this.adapter.setGoToNext(false);
	}
}
