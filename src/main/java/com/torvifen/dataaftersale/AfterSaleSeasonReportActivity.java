/*
 * Pages through quarterly after-sale reports in a ViewPager backed by SaleReportAdapter, with left
 * and right arrow images for stepping and for showing whether more pages remain. The page count
 * size comes from returnResult.getAfterquarters(), and the start page comes from the "position"
 * extra. Arrow clicks move the pager and set the arrow images. ScrollListener.onPageSelected also
 * sets them on every page change, whether from a swipe or an arrow click. pageIndex and size are
 * shared between the listener and both click handlers.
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

public class AfterSaleSeasonReportActivity extends Activity {
	
	private ViewPager dataPager;
	SaleReportAdapter sra;
	private ImageView leftarrow;
	private ImageView rightarrow;
	/**
	 * Only onPageSelected acts. It logs a slide event and picks arrow images for the selected
	 * index.
	 */
	class ScrollListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int index) {
		}

		@Override
		public void onPageScrolled(int index, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			MobclickAgent.onEvent(AfterSaleSeasonReportActivity.this,
					"AfterSaleSeasonReportActivity_slide");
			// Three checks run in sequence. With size 1, index 0 matches both the last-page and
			// the first-page case, and the index == 0 block runs last, so its images win.
			if (index == size - 1) {
				leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				rightarrow.setImageResource(R.drawable.right_unarrow);
			}
			if (index > 0 && index < size - 1) {
				leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				rightarrow.setImageResource(R.drawable.right_arrow);
			}
			if (index == 0) {
				leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
				rightarrow.setImageResource(R.drawable.right_arrow);
			}
			pageIndex = index;
			dataPager.setCurrentItem(index);
			
		}
	}
	private int pageIndex;
	private MainReturn returnResult;
	private int size;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salereport);
		initView();
	}
	
	private void initView() {
		returnResult = (MainReturn)this.getIntent().getExtras().getSerializable("returnResult");
		int position = getIntent().getExtras().getInt("position");
		
		dataPager = (ViewPager) findViewById(R.id.salereport_viewpager);
		// Keeps one page built on each side of the current one.
		dataPager.setOffscreenPageLimit(1);
		try {
			// The quarter count is parsed from a string. A parse failure lands in the catch below,
			// leaving size 0, no adapter and no page listener.
			size=Integer.valueOf(returnResult.getAfterquarters());
			// Clamp examples: 20 becomes 15 and 0 becomes 1. Negative values pass through
			// unchanged.
			if(size>15){
				size=15;
			}else if(size==0){
				size=1;
			}
			sra = new SaleReportAdapter(this,returnResult,"http://203.0.113.10/5/index.php?mod=report&code=sale","2","3",position,size);
			dataPager.setAdapter(sra);
			// Jumps only when position <= size; otherwise the pager stays on page 0.
			if(position<size||position==size){
				dataPager.setCurrentItem(position);
			}
			// Attached after the initial jump, so that jump neither logs a slide nor updates the
			// arrows; they keep their layout images.
			dataPager.setOnPageChangeListener(new ScrollListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		leftarrow = (ImageView) findViewById(R.id.sale_left_arrow);
		leftarrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(AfterSaleSeasonReportActivity.this, "AfterSaleSeasonReportActivity_leftclick");
				// Reads the pager's live index instead of relying on the last stored pageIndex.
				pageIndex = dataPager.getCurrentItem();
				// With size 5: page 3 or 2 steps back one, page 1 goes to 0 and takes the
				// first-page left image, page 0 only resets the images, and page 4 goes to 3.
				if (pageIndex > 1 && pageIndex < size - 1) {
					dataPager.setCurrentItem(dataPager.getCurrentItem() - 1);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow .setImageResource(R.drawable.right_arrow);
				} else if (pageIndex == 0){
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
					rightarrow .setImageResource(R.drawable.right_arrow);
				}else if(pageIndex == 1){
					dataPager.setCurrentItem(dataPager.getCurrentItem() - 1);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
					rightarrow .setImageResource(R.drawable.right_arrow);
				}else if(pageIndex == size - 1){
					dataPager.setCurrentItem(dataPager.getCurrentItem() - 1);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow .setImageResource(R.drawable.right_arrow);
				}
			}
		});
		rightarrow = (ImageView) findViewById(R.id.sale_right_arrow);
		rightarrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(AfterSaleSeasonReportActivity.this, "AfterSaleSeasonReportActivity_rightclick");
				pageIndex = dataPager.getCurrentItem();
				// With size 5: page 1 or 2 steps forward, page 3 (size - 2) goes to 4 and greys
				// the right arrow, and page 4 only sets images. With size 2, page 0 matches size -
				// 2 first and moves to page 1.
				if (pageIndex > 0 && pageIndex < size - 2) {
					dataPager.setCurrentItem(dataPager.getCurrentItem() + 1);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow .setImageResource(R.drawable.right_arrow);
				} else if (pageIndex == size - 1) {
					rightarrow .setImageResource(R.drawable.right_unarrow);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				}else if (pageIndex ==size - 2) {
					dataPager.setCurrentItem(dataPager.getCurrentItem() + 1);
					rightarrow .setImageResource(R.drawable.right_unarrow);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				}else if(pageIndex == 0){
					dataPager.setCurrentItem(dataPager.getCurrentItem() + 1);
					rightarrow .setImageResource(R.drawable.right_arrow);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Sets the transition on the parent activity, which hosts this one when it runs as tab
		// content.
		getParent().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
