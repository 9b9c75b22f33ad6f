/*
 * Shows monthly sale reports as a ViewPager of pages, with left and right arrow images for
 * stepping. The page count comes from returnResult.getSellmonths(), limited to 1..15. The start
 * page comes from the "position" extra. The arrow click handlers and ScrollListener share size and
 * pageIndex, and they swap the arrow icons to show whether there are more pages on each side.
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

public class SaleMonthReportActivity extends Activity{
    private ViewPager dataPager;
    private ImageView leftarrow,rightarrow;
    /**
     * Number of pages; it stays 0 if parsing the month count throws.
     */
    private int size;
    private int pageIndex;
    private MainReturn returnResult;
    SaleReportAdapter sra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salereport);
        initView();

    }

    private void initView(){
        // Assumes the launching intent carries extras holding "returnResult" and "position".
        returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
        int position = getIntent().getExtras().getInt("position");
        dataPager = (ViewPager) findViewById(R.id.salereport_viewpager);
        // Keeps one neighbouring page on each side alive.
        dataPager.setOffscreenPageLimit(1);
        try {
            // Example: "20" becomes 15, "0" becomes 1 and "7" stays 7. Text that is not a number
            // throws and is caught below, leaving the pager without an adapter.
            size = Integer.valueOf(this.returnResult.getSellmonths());
            if(size>15){
                size = 15;
            } else if(size==0){
                size = 1;
            }
            sra = new SaleReportAdapter(this, this.returnResult,"http://203.0.113.10/5/index.php?mod=report&code=sale","1","2",position,size);
            dataPager.setAdapter(sra);
            // A position equal to size is also passed, which is one past the last index 0..size-1.
            // Larger positions leave the pager on page 0.
            if(position<size||position==size) {
                dataPager.setCurrentItem(position);
            }
            // Registered after setCurrentItem, so the starting page does not trigger
            // onPageSelected and the arrows keep their layout icons until the first change.
            dataPager.setOnPageChangeListener(new ScrollListener());
        } catch (Exception e) {
            e.printStackTrace();
        }


        leftarrow = (ImageView)findViewById(R.id.sale_left_arrow);
        leftarrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(SaleMonthReportActivity.this, "SaleMonthReportActivity_leftclick");
                // Worked case with size 5: pages 2 and 3 step back with the normal left icon, page
                // 1 steps to 0 and shows the start-side icon, page 0 only resets icons, and page 4
                // steps back.
                pageIndex = dataPager.getCurrentItem();
                if(pageIndex>1&&pageIndex<size-1){
                    dataPager.setCurrentItem(dataPager.getCurrentItem()-1);
                    leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
                    rightarrow.setImageResource(R.drawable.right_arrow);
                 }else if(pageIndex==0) {
                     leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
                     rightarrow.setImageResource(R.drawable.right_arrow);
                }else if (pageIndex==1){
                    dataPager.setCurrentItem(dataPager.getCurrentItem()-1);
                    leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
                    rightarrow.setImageResource(R.drawable.right_arrow);
                }else if(pageIndex==size-1)
                {
                    dataPager.setCurrentItem(dataPager.getCurrentItem()-1);
                    leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
                    rightarrow.setImageResource(R.drawable.right_arrow);
                }
            }
        });
        rightarrow  =(ImageView)findViewById(R.id.sale_right_arrow);
        rightarrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(SaleMonthReportActivity.this, "SaleMonthReportActivity_rightclick");
                // Worked case with size 5: pages 1 and 2 step forward, page 3 steps to the last
                // page and shows right_unarrow, page 4 only updates icons, and page 0 steps
                // forward.
                pageIndex = dataPager.getCurrentItem();
                if(pageIndex>0&&pageIndex<size-2){
                    dataPager.setCurrentItem(dataPager.getCurrentItem()+1);
                    leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
                    rightarrow.setImageResource(R.drawable.right_arrow);
                }else if(pageIndex==size-1){
                    rightarrow.setImageResource(R.drawable.right_unarrow);
                    leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
                }else if(pageIndex==size-2){
                    dataPager.setCurrentItem(dataPager.getCurrentItem()+1);
                    rightarrow.setImageResource(R.drawable.right_unarrow);
                    leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
                }else if(pageIndex==0){
                    dataPager.setCurrentItem(dataPager.getCurrentItem()+1);
                    rightarrow.setImageResource(R.drawable.right_arrow);
                    leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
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
        	MobclickAgent.onEvent(SaleMonthReportActivity.this, "SaleMonthReportActivity_slide");
            // The three checks run in order. With size 1, position 0 matches both the first and
            // the last, and the last wins, leaving the start-side left icon and right_arrow.
            if(position==size-1)
            {
                leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
                rightarrow.setImageResource(R.drawable.right_unarrow);
            }
            if(position>0&&position<size-1){
                leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
                rightarrow.setImageResource(R.drawable.right_arrow);

            }
            if(position==0){
                leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
                rightarrow.setImageResource(R.drawable.right_arrow);
            }
            pageIndex=position;
            dataPager.setCurrentItem(position);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses getParent(), so this activity relies on being embedded as tab content in a hosting
        // activity.
        this.getParent().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
