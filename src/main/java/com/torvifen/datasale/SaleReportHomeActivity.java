/*
 * Hosts three tabs, each holding an embedded report activity (day, month and season classes). All
 * three get the same returnResult and position extras. Checking a radio button switches the tab by
 * its tag and slides an indicator view under that button with a TranslateAnimation. The first
 * placement of the indicator is delayed through a Handler so that the buttons have been laid out.
 * isForeground follows resume and pause so other code can read it.
 */
package com.torvifen.datasale;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.umeng.analytics.MobclickAgent;

public class SaleReportHomeActivity extends TabActivity {
    private TabHost tabHost;
    private RadioGroup radioGroup;
    private MainReturn returnResult;
    /**
     * Index of the radio child the indicator sits under; it is the start point of the next
     * animation.
     */
    private int mCurSelectTabIndex = 0;
    private final int INIT_SELECT = 0;
    private final int DELAY_TIME = 200;
    /**
     * Static and public; true between onResume and onPause.
     */
    public static boolean isForeground = false;
    
    /**
     * Centres the indicator under a child: left = child.left + child.width/2 - indicator.width/2.
     * Example: child 0 at 0 and width 120 with a 40-wide indicator gives 40; child 2 at 240 gives
     * 280. The animation then runs from 40 to 280 minus the indicator's own left.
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
        animation.setDuration(DELAY_TIME);
        // fillAfter only keeps the drawn position; the view's layout left is unchanged, so each
        // call measures from layout again.
        animation.setFillAfter(true);
        topSelect.bringToFront();
        topSelect.startAnimation(animation);
        // Stored after the animation starts so the next call starts from this child.
        mCurSelectTabIndex = selectIndex;
    }

    /**
     * Created as a field on the main thread, so it runs on the main looper.
     */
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
     * The delay of DELAY_TIME ms lets the radio group be laid out first; during onCreate getLeft
     * and getWidth are still 0.
     */
    public void initCurSelectTab() {
        Message msg = new Message();
        msg.what = INIT_SELECT;
        initSelectTabHandle.sendMessageDelayed(msg, DELAY_TIME);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salereport_home);
        initView();
    }
    
    private void initView(){
        returnResult = (MainReturn) getIntent().getExtras()
                .getSerializable("returnResult");
        int position =getIntent().getExtras().getInt("position");
        
        findViewById(R.id.salereport_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {finish();                
            }
        });
        
        TextView title = (TextView) findViewById(R.id.salereport_title);
        title.setText(getString(R.string.salereport_title));
        
        tabHost = getTabHost();
        Intent intent;
        TabHost.TabSpec spec;
        // Each tab gets its own Bundle with the same values. The tag strings must match those used
        // by setCurrentTabByTag in the listener below.
        intent = new Intent().setClass(this, SaleDayReportActivity.class);
        spec = tabHost.newTabSpec("日报").setIndicator("日报")
                .setContent(intent);
        Bundle bundle = new Bundle();
        bundle.putSerializable("returnResult", returnResult);//序列化，把对象传递给下一个activity
        bundle.putInt("position",position);
        intent.putExtras(bundle);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, SaleMonthReportActivity.class);
        spec = tabHost.newTabSpec("月报").setIndicator("月报")
                .setContent(intent);
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("returnResult", returnResult);//序列化，把对象传递给下一个activity
        bundle1.putInt("position",position);
        intent.putExtras(bundle1);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, SaleSeasonReportActivity.class);
        spec = tabHost.newTabSpec("季报").setIndicator("季报")
                .setContent(intent);
        Bundle bundle2 = new Bundle();
        bundle2.putSerializable("returnResult", returnResult);//序列化，把对象传递给下一个activity
        bundle2.putInt("position",position);
        intent.putExtras(bundle2);
        tabHost.addTab(spec);
        // The first tab is always shown; position is only passed on to the tabs.
        tabHost.setCurrentTab(0);
        
        radioGroup = (RadioGroup) findViewById(R.id.salereport_radiogroup);
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                       case R.id.dayreport:
                    	   MobclickAgent.onEvent(SaleReportHomeActivity.this, "SaleReportHomeActivity_dayclick");
                    	   tabHost.setCurrentTabByTag("日报");
                    	   // Because the index is set before moveTopSelect, start and end are the
                    	   // same child, so the indicator appears at the new tab without sliding.
                    	   mCurSelectTabIndex = 0;
                    	   moveTopSelect(0);
                    	   break;
                       case R.id.seasonreport:
                    	   MobclickAgent.onEvent(SaleReportHomeActivity.this, "SaleReportHomeActivity_seasonclick");
                    	   tabHost.setCurrentTabByTag("季报");
                    	   // The season button maps to tab index 2 and the month button to index
                    	   // 1, matching the order the tabs were added.
                    	   mCurSelectTabIndex = 2;
                    	   moveTopSelect(2);
                    	   break;
                       case R.id.monthreport:
                    	   MobclickAgent.onEvent(SaleReportHomeActivity.this, "SaleReportHomeActivity_monthclick");
                    	   tabHost.setCurrentTabByTag("月报");
                    	   mCurSelectTabIndex = 1;
                    	   moveTopSelect(1);
                    	   break;
                       // Any other id falls back to the first tab.
                       default:
                    	   MobclickAgent.onEvent(SaleReportHomeActivity.this, "SaleReportHomeActivity_dayclick");
                    	   tabHost.setCurrentTabByTag("日报");
                    	   mCurSelectTabIndex = 0;
                    	   moveTopSelect(0);
                    	   break;
                       }
                    };
                });
        // Places the indicator under child 0 to match setCurrentTab(0).
        initCurSelectTab();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Paired with onPause for analytics session tracking.
    	MobclickAgent.onResume(this);   
    	isForeground = true;
    }
    	@Override
    protected void onPause() {
    	super.onPause();
    	 MobclickAgent.onPause(this); 
    	 isForeground = false;
    }    
}
