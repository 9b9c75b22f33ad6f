/*
 * Shows a sale report split into quarterly pages that the user can swipe or step through with left
 * and right arrow buttons. initView reads the report result and starting page from the launching
 * intent, limits the page count, attaches the adapter, then wires both arrows. The two click
 * handlers and the page listener each read the pager's current page and repaint both arrow icons
 * to mark the first or last page. All three depend on the size field, so it must be set before any
 * click or swipe is handled.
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

public class SaleSeasonReportActivity  extends Activity{
	SaleReportAdapter sra;
	private ViewPager dataPager;
	/**
	 * Number of pages: the quarter count from the result, capped at 15 and raised from 0 to 1;
	 * stays 0 if parsing fails.
	 */
	private int size;
	private ImageView leftarrow,rightarrow;
    /**
     * Page seen by the last arrow click or page selection; the click handlers reread it from the
     * pager before branching.
     */
    private int pageIndex;
    private MainReturn returnResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salereport);
		initView();
	}

	private void initView()
	{
		returnResult=(MainReturn)this.getIntent().getExtras().getSerializable("returnResult");
		int position=this.getIntent().getExtras().getInt("position");
		dataPager = (ViewPager) findViewById(R.id.salereport_viewpager);
		dataPager.setOffscreenPageLimit(1);
		try
		{
		    // A null or non-numeric quarter count throws here, which skips the adapter and
		    // listener setup; the arrow buttons below are still wired.
		    size=Integer.valueOf(returnResult.getSellquarters());
		    // Example: 20 quarters give 15 pages, and 0 gives one page so the pager is never
		    // empty; negative values pass through unchanged.
		    if(size>15) 
		    {
		    	size=15;
		    }else if(size==0){
		    	size=1;
		    }
			sra = new  SaleReportAdapter(this,returnResult,"http://203.0.113.10/5/index.php?mod=report&code=sale", "1", "3", position,  size);
			dataPager.setAdapter(sra);
			// Only positions up to size are applied; a larger one leaves the pager on its first
			// page.
			if(position<size||position==size)
			{  
				dataPager.setCurrentItem(position);
			}
			dataPager.setOnPageChangeListener(new ScrollListener());
		}catch(Exception e){
			e.printStackTrace();
		}
		

	    leftarrow=(ImageView) findViewById(R.id.sale_left_arrow);
		leftarrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SaleSeasonReportActivity.this, "SaleSeasonReportActivity_leftclick");
				// With size 5: pages 2 and 3 step back normally, page 1 steps to 0 and shows the
				// edge icon, page 0 only repaints, and page 4 hits the last branch and moves to 3.
				pageIndex=dataPager.getCurrentItem();
					 if (pageIndex > 1&&pageIndex < size - 1) {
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
					} else if (pageIndex ==size-1) {
						dataPager.setCurrentItem(dataPager.getCurrentItem() - 1);
						leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
						rightarrow.setImageResource(R.drawable.right_arrow);
					}
			}
		});
		 
		 rightarrow=(ImageView) findViewById(R.id.sale_right_arrow);
		 rightarrow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(SaleSeasonReportActivity.this, "SaleSeasonReportActivity_rightclick");
					pageIndex=dataPager.getCurrentItem();
				    // With size 5: pages 1 and 2 step forward normally, page 3 steps to the last
				    // page and greys the right arrow, and page 4 only greys it. The last-page test
				    // comes before the page-0 test, so with a single page a click does not move.
				    if(pageIndex > 0&&pageIndex < size - 2 ){
				    	dataPager.setCurrentItem(dataPager.getCurrentItem() + 1);
			    		leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
			    		rightarrow.setImageResource(R.drawable.right_arrow);
				    }else if(pageIndex==size-1){
				    	rightarrow.setImageResource(R.drawable.right_unarrow);
				    	leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				    }else if(pageIndex == size-2){
				    	dataPager.setCurrentItem(dataPager.getCurrentItem() + 1);
				    	rightarrow.setImageResource(R.drawable.right_unarrow);
			    		leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				    }else if(pageIndex ==0){
				    	dataPager.setCurrentItem(dataPager.getCurrentItem() + 1);
				    	rightarrow.setImageResource(R.drawable.right_arrow);
			    		leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				    }
				}
			});
	}
	 /**
     * 滑动ViewPager时的监听器
     */
    class ScrollListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int position) {
        	// The three checks run in order, so with one page, position 0 matches both the
        	// last-page and first-page checks and the first-page icons win.
        	MobclickAgent.onEvent(SaleSeasonReportActivity.this, "SaleSeasonReportActivity_slide");
        	 if(position == size-1){
			    	leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
			    	rightarrow.setImageResource(R.drawable.right_unarrow);
			    }
	    	  if(position > 0&&position < size - 1){
	    		  leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
		    		rightarrow.setImageResource(R.drawable.right_arrow);
			    }
	    	  if (position == 0) {
	    		  leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
		    		rightarrow.setImageResource(R.drawable.right_arrow);
			    }
        	pageIndex = position;
            dataPager.setCurrentItem(position);
        }
    }
	 @Override
	protected void onPause() {
		super.onPause();
		// The transition is set on the parent activity, so this relies on the activity being
		// embedded in one; getParent() returns null otherwise.
		getParent().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
