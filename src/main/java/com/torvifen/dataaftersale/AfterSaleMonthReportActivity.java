/*
 * Shows monthly after-sale reports as pages in a ViewPager. The page count comes from the
 * account's month count, limited to 1–15. The page to open comes from the intent's "position"
 * extra. The two arrow images step one page at a time. They also swap icons to show when the first
 * or last page is reached. The page-change listener repeats this icon logic after swipes, so both
 * paths keep pageIndex and the icons in step.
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

public class AfterSaleMonthReportActivity extends Activity {
	private ImageView leftarrow, rightarrow;
	private MainReturn returnResult;
	private ViewPager dataPager;
	/**
	 * size is the number of report pages. pageIndex is the last page read from or reported by the
	 * pager.
	 */
	private int pageIndex, size;
	SaleReportAdapter sra;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salereport);
		initView();
	}

	private void initView() {
		// The launching intent must carry a serializable "returnResult" and an int "position".
		returnResult=(MainReturn) getIntent().getExtras().getSerializable("returnResult");
		int position=getIntent().getExtras().getInt("position");
		dataPager = (ViewPager) findViewById(R.id.salereport_viewpager);
		// Keeps one page on each side of the current page loaded.
		dataPager.setOffscreenPageLimit(1);
		try {
			// The month count arrives as a string. For example, "20" gives 15 and "0" gives 1. A
			// non-numeric value throws, is caught below, and leaves the pager without an adapter
			// while the arrows are still wired.
			size=Integer.valueOf(returnResult.getAftermonths());
			if(size>15){
				size=15;
			}else if(size==0){
				size=1;
			}
			// The adapter gets the report endpoint, the starting position and the page count.
			sra = new SaleReportAdapter(AfterSaleMonthReportActivity.this, returnResult, "http://203.0.113.10/5/index.php?mod=report&code=sale", "2","2", position,size);
			dataPager.setAdapter(sra);
			// Jumps to the requested page only when position is at most size.
			if (position < size || position==size) {
				dataPager.setCurrentItem(position);
			}
			dataPager.setOnPageChangeListener(new ScrollListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
		leftarrow = (ImageView) findViewById(R.id.sale_left_arrow);
		leftarrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(AfterSaleMonthReportActivity.this, "AfterSaleMonthReportActivity_leftclick");
				pageIndex = dataPager.getCurrentItem();
				// With size 5, pages 2 and 3 step back with normal icons, and page 1 steps back to
				// 0 showing the edge icon. Page 0 only refreshes the icons, and page 4 (size-1)
				// steps back.
				if (pageIndex > 1 && pageIndex < size-1) {
					dataPager.setCurrentItem(dataPager.getCurrentItem() - 1);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(R.drawable.right_arrow);
				} else if (pageIndex == 0) {
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
					rightarrow.setImageResource(R.drawable.right_arrow);
				} else if (pageIndex == 1) {
					dataPager.setCurrentItem(dataPager.getCurrentItem() - 1);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
					rightarrow.setImageResource(R.drawable.right_arrow);
				}else if(pageIndex == size-1){
					dataPager.setCurrentItem(dataPager.getCurrentItem() - 1);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(R.drawable.right_arrow);
				}
			}
		});
		rightarrow = (ImageView) findViewById(R.id.sale_right_arrow);
		rightarrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(AfterSaleMonthReportActivity.this, "AfterSaleMonthReportActivity_rightclick");
				pageIndex = dataPager.getCurrentItem();
				pageIndex = dataPager.getCurrentItem();
					// With size 5, pages 1 and 2 advance, and page 0 advances too. Page 3 (size-2)
					// advances to the last page and shows the disabled right arrow. Page 4 only
					// sets the end icons.
					if (pageIndex > 0 && pageIndex <size-2) {
						dataPager.setCurrentItem(dataPager.getCurrentItem() + 1);
						leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
						rightarrow.setImageResource(R.drawable.right_arrow);
					} else if (pageIndex == size-1) {
						rightarrow.setImageResource(R.drawable.right_unarrow);
						leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					} else if (pageIndex == size-2) {
						dataPager.setCurrentItem(dataPager.getCurrentItem() + 1);
						rightarrow.setImageResource(R.drawable.right_unarrow);
						leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					} else if (pageIndex == 0) {
						dataPager.setCurrentItem(dataPager.getCurrentItem() + 1);
						rightarrow.setImageResource(R.drawable.right_arrow);
						leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					}
			}
		});
		
	}
	
	 class ScrollListener implements ViewPager.OnPageChangeListener {
		 
			@Override
	        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	        }

	        @Override
	        public void onPageSelected(int position) {
	        		MobclickAgent.onEvent(AfterSaleMonthReportActivity.this, "AfterSaleMonthReportActivity_slide");
	    			// The three checks run in order, so a later match wins. With size 1, page 0
	    			// passes both the first and the last check and ends with the first-page icons.
	    			if (position == size-1) {
						leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
						rightarrow.setImageResource(R.drawable.right_unarrow);
					} 
					if (position>0&position <size-1) {
						leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
						rightarrow.setImageResource(R.drawable.right_arrow);
					} 
					if (position == 0) {
						leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
						rightarrow.setImageResource(R.drawable.right_arrow);
					} 
					pageIndex=position;
					dataPager.setCurrentItem(pageIndex);
	        }

	        @Override
	        public void onPageScrollStateChanged(int state) {

	        }
	 }
	 
	@Override
	protected void onPause() {
		super.onPause();
		// Applies the slide-right transition through the parent activity when this one pauses.
		this.getParent().overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}
}
