/*
 * Shows a paged sales report in a ViewPager and keeps two arrow images in step with the current
 * page. It reads a MainReturn and a starting position from the intent extras. The page count comes
 * from the sell-day count, and SaleReportAdapter fills the pages. The size and pageIndex fields
 * are shared by both arrow click handlers and ScrollListener, which repaint the arrows for the
 * first, middle and last pages.
 */
package com.torvifen.datasale;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.torvifen.adapter.SaleReportAdapter;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.umeng.analytics.MobclickAgent;

public class SaleDayReportActivity extends Activity{
	private ViewPager dataPager;
	private MainReturn returnResult;
	private ImageView leftarrow;
	private ImageView rightarrow;
	/**
	 * Page the arrow handlers last read from the pager, or the page ScrollListener last received.
	 */
	private int pageIndex;
	/**
	 * Page count after clamping; the arrow handlers and ScrollListener compare positions against
	 * size - 1 and size - 2.
	 */
	private int size;
	SaleReportAdapter sra;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salereport);
		initView();
	}

	private void initView(){
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		int position = getIntent().getExtras().getInt("position");
		
		dataPager = (ViewPager)findViewById(R.id.salereport_viewpager);//报表分页
		// Keeps one neighbouring page on each side built, so a swipe or arrow step shows an
		// already-loaded page.
		dataPager.setOffscreenPageLimit(1);
		// If the sell-day count does not parse as an integer, the catch skips the rest of this
		// block, so size stays 0, no adapter is set and no page listener is attached.
		try {
			size = Integer.valueOf(returnResult.getSelldays());
			System.out.println("大小："+size);
			// at most 15 pages, at least one
			if(size > 15){
				size = 15;
			}else if(size == 0){
				size = 1;
			}
			
			sra = new SaleReportAdapter(this,returnResult,"http://203.0.113.1/5/index.php?mod=report&code=sale", "1","1",position,size);
			dataPager.setAdapter(sra);
			// The condition is position <= size; with size 7 and position 3, the pager opens on
			// page 3.
			if(position < size || position == size){
				dataPager.setCurrentItem(position);
			
			}
			dataPager.setOnPageChangeListener(new ScrollListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		leftarrow = (ImageView)findViewById(R.id.sale_left_arrow);
		// The left arrow is switched to the turn-left drawable only when the report does not open
		// on the first page.
		if(position != 0){
			leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
		}
		
		// Steps back one page unless already on page 0; from page 1 it lands on the first page, so
		// the left arrow gets the edge drawable. With size 7, a click on page 4 moves to page 3.
		leftarrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SaleDayReportActivity.this, "SaleDayReportActivity_leftclick");
				pageIndex = dataPager.getCurrentItem();
				if(pageIndex > 1 && pageIndex < size-1){
					dataPager.setCurrentItem(dataPager.getCurrentItem()-1);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(R.drawable.right_arrow);
				}else if(pageIndex == 0){
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
					rightarrow.setImageResource(R.drawable.right_arrow);
				}else if(pageIndex == 1){
					dataPager.setCurrentItem(dataPager.getCurrentItem()-1);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
					rightarrow.setImageResource(R.drawable.right_arrow);
				}else if(pageIndex == size - 1){
					dataPager.setCurrentItem(dataPager.getCurrentItem()-1);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(R.drawable.right_arrow);
				}
			}
		});
		
		rightarrow = (ImageView)findViewById(R.id.sale_right_arrow);
		
		// Steps forward one page unless already on the last page; from size - 2 it lands on the
		// last page, so the right arrow becomes right_unarrow. With size 7, a click on page 5
		// moves to page 6.
		rightarrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SaleDayReportActivity.this, "SaleDayReportActivity_rightclick");
				pageIndex = dataPager.getCurrentItem();
				if(pageIndex > 0 && pageIndex < size -2){
					dataPager.setCurrentItem(dataPager.getCurrentItem()+1);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(R.drawable.right_arrow);
				}else if(pageIndex == size - 1){
					rightarrow.setImageResource(R.drawable.right_unarrow);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				}else if(pageIndex == size-2){
					dataPager.setCurrentItem(dataPager.getCurrentItem()+1);
					rightarrow.setImageResource(R.drawable.right_unarrow);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				}else if(pageIndex == 0){
					dataPager.setCurrentItem(dataPager.getCurrentItem()+1);
					rightarrow.setImageResource(R.drawable.right_arrow);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				}
			}
		});
	}
	
	/**
	 * Runs on every page selection, whether it comes from a swipe or from setCurrentItem in the
	 * arrow handlers, and sets both arrow drawables from the new position.
	 */
	class ScrollListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			MobclickAgent.onEvent(SaleDayReportActivity.this, "SaleDayReportActivity_slide");
			if(position == size-1){
				leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				rightarrow.setImageResource(R.drawable.right_unarrow);
			}
			if(position > 0 && position < size-1){
				leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				rightarrow.setImageResource(R.drawable.right_arrow);				
			}
			if(position == 0){
				leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
				rightarrow.setImageResource(R.drawable.right_arrow);
			}
			pageIndex = position;
			dataPager.setCurrentItem(position);
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Applies the slide-right transition to the parent activity when this one is paused.
		getParent().overridePendingTransition(R.anim.push_right_in,   
	    		R.anim.push_right_out); 
	}
}
