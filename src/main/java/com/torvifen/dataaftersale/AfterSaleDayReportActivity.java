/*
 * Shows after-sale day reports as swipeable ViewPager pages. It reads a MainReturn and a starting
 * position from the intent extras. The page count comes from getAfterdays() and is clamped to
 * 1..15. The left and right arrow images step the pager and swap their icons to mark the first and
 * last page. A page-change listener keeps the icons in step when the user swipes and logs an
 * analytics event on each action. The click handlers and the listener share pageIndex and size.
 */
package com.torvifen.dataaftersale;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.torvifen.adapter.SaleReportAdapter;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.umeng.analytics.MobclickAgent;

public class AfterSaleDayReportActivity extends Activity {
	private ViewPager dataPager;
	private SaleReportAdapter sra;
	private ImageView leftarrow;
	private ImageView rightarrow;
	private MainReturn returnResult;
	/**
	 * Last page index seen; written by both arrow clicks and onPageSelected.
	 */
	private int pageIndex;
	/**
	 * Number of pages after clamping; the arrow and listener branches compare against size - 1 and
	 * size - 2.
	 */
	private int size;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salereport);
		initView();
	}

	private void initView() {
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		// getInt returns 0 when the extra is absent, so the report then starts on the first page.
		int position = getIntent().getExtras().getInt("position");
		dataPager = (ViewPager) findViewById(R.id.salereport_viewpager);// 新建一个viewpager，准备在其中嵌入详情页面
		// Keeps one page on each side of the visible one built, so a one-step swipe or arrow click
		// shows a ready page.
		dataPager.setOffscreenPageLimit(1);
		try {
			// A non-numeric afterdays value throws here. The catch below then skips the adapter
			// and listener setup, and the arrows are still wired after it.
			size = Integer.valueOf(returnResult.getAfterdays());
			// Example: "20" gives 15 pages, "0" gives 1 page, "7" stays 7.
			if(size>15){
				size=15;
			}else if(size==0){
				size=1;
			}
			sra = new SaleReportAdapter(this, returnResult,"http://203.0.113.10/5/index.php?mod=report&code=sale","2","1", position,size);// 新建一个适配器，设置起始页面和页面总数
			dataPager.setAdapter(sra);
			// Same as position <= size; ViewPager clamps an index past the last page to the last
			// one.
			if (position < size || position == size) {
				dataPager.setCurrentItem(position);
			}

			dataPager.setOnPageChangeListener(new ScrollListener());
		} catch (Exception e) {
			e.printStackTrace();
		}

		leftarrow = (ImageView) findViewById(R.id.sale_left_arrow);
		// A non-zero start gets the normal left icon; at page 0 the layout's own icon stays.
		if (position != 0) {
			leftarrow
					.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
		}
		leftarrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(AfterSaleDayReportActivity.this, "AfterSaleDayReportActivity_leftclick");
				// Read fresh on each click because swipes move the pager without going through
				// this handler.
				pageIndex = dataPager.getCurrentItem();
				// Interior step back. Example: size 7 and page 3 goes to page 2, and both arrows
				// show their normal icons.
				if (pageIndex > 1 && pageIndex < size - 1) {
					dataPager.setCurrentItem(dataPager.getCurrentItem() - 1);
					leftarrow
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(R.drawable.right_arrow);
				} else if (pageIndex == 0) {
					leftarrow
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
					rightarrow.setImageResource(R.drawable.right_arrow);
				} else if (pageIndex == 1) {
					dataPager.setCurrentItem(dataPager.getCurrentItem() - 1);
					leftarrow
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
					rightarrow.setImageResource(R.drawable.right_arrow);
				}else if(pageIndex == size-1){
					dataPager.setCurrentItem(dataPager.getCurrentItem() - 1);
					leftarrow
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(R.drawable.right_arrow);
				}
			}
		});

		rightarrow = (ImageView) findViewById(R.id.sale_right_arrow);
		rightarrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(AfterSaleDayReportActivity.this, "AfterSaleDayReportActivity_rightclick");
				pageIndex = dataPager.getCurrentItem();
				// Forward from an interior page, pages 1 through size - 3. Example: size 7, pages
				// 1..4.
				if (pageIndex > 0 && pageIndex < size - 2) {
					dataPager.setCurrentItem(dataPager.getCurrentItem() + 1);
					leftarrow
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(R.drawable.right_arrow);
				} else if (pageIndex == size - 1) {
					rightarrow.setImageResource(R.drawable.right_unarrow);
					leftarrow
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				} else if (pageIndex == size - 2) {
					dataPager.setCurrentItem(dataPager.getCurrentItem() + 1);
					rightarrow.setImageResource(R.drawable.right_unarrow);
					leftarrow
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				} else if (pageIndex == 0) {
					dataPager.setCurrentItem(dataPager.getCurrentItem() + 1);
					rightarrow.setImageResource(R.drawable.right_arrow);
					leftarrow
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				}
			}
		});

	}

	class ScrollListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			MobclickAgent.onEvent(AfterSaleDayReportActivity.this, "AfterSaleDayReportActivity_slide");
			// The three checks are separate ifs, not else-ifs. With size 1, position 0 matches
			// both the first and third, and the third wins, giving the first-page left icon and a
			// normal right arrow.
			if (position == size - 1) {
				leftarrow
						.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				rightarrow.setImageResource(R.drawable.right_unarrow);
			}
			if (position > 0 && position < size - 1) {
				leftarrow
						.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				rightarrow.setImageResource(R.drawable.right_arrow);
			}
			if (position == 0) {
				leftarrow
						.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
				rightarrow.setImageResource(R.drawable.right_arrow);
			}
			AfterSaleDayReportActivity.this.pageIndex = position;
			dataPager.setCurrentItem(position);
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The transition is set on the parent activity that hosts this one, sliding to the right
		// when leaving.
		getParent().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out); 
	}
}
