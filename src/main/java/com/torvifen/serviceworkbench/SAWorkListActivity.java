/*
 * Shows work details in a pager whose positions 0 to 6 are handled by left and right arrow images.
 * The arrows step the pager and switch between active and dimmed icons at the ends. initView wires
 * the widgets and arrow listeners. initData then reads the MainReturn from the launching intent,
 * installs a page listener that keeps the icons and pageIndex in step with swipes, and attaches
 * the adapter. The adapter's goToNext flag picks the exit animation in onPause and is cleared
 * there, and a request runnable with a handler can post a fetch and rebuild the adapter on a code
 * 100 reply.
 */
package com.torvifen.serviceworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torvifen.adapter.SAWorkViewPagerAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.ReportListItem;
import com.torvifen.model.ReportReturn;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SAWorkListActivity  extends Activity implements View.OnClickListener{
	
	/**界面控件对象*/
	private ImageButton gobackButton;//返回按钮
	private ProgressBar progressBar;//等待动画
	ViewPager detailPager;//用户资料
	
	private ImageView leftarrow,rightarrow;
	
	/**结果对象*/
	private MainReturn returnResult;
	private ReportReturn reportReturn;
	
	/**自定义变量*/
	private boolean busy=false;//线程运行标识
	private UIHandler handler;//主界面handler对象
	private ArrayList<ReportListItem> list = new ArrayList<ReportListItem>();
	/**
	 * Last known pager position; each arrow listener rereads it from the pager before stepping,
	 * and page selection overwrites it.
	 */
	private int pageIndex = 0;
	private boolean goToNext = false;
	
	private SAWorkViewPagerAdapter viewPagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saworklist);
		// initView must run first, because initData uses detailPager and the arrow images that
		// initView finds.
		initView();//初始化视图
		initData();//初始化数据
	}

	/**
	 * 初始化视图函数
	 */
	public void initView(){
		/**返回按钮*/
		gobackButton = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		detailPager = (ViewPager) findViewById(R.id.main_perfomance_viewpager);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);

		leftarrow = (ImageView) findViewById(R.id.main_left_arrow);
		leftarrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Left arrow: from positions 1 to 6 it steps back one page, and at 0 it only dims
				// the left icon. Landing on 0 from 1 also dims it, every other case shows the
				// active left icon, and the right icon is always reset to active.
				pageIndex = detailPager.getCurrentItem();
				if (pageIndex > 1 && pageIndex < 6) {
					detailPager.setCurrentItem(detailPager.getCurrentItem() - 1);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(R.drawable.right_arrow);
				}else if (pageIndex == 0) {//第一页
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
					rightarrow.setImageResource(R.drawable.right_arrow);
				}else if (pageIndex == 1) {
					detailPager.setCurrentItem(detailPager.getCurrentItem() - 1);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
					rightarrow.setImageResource(R.drawable.right_arrow);
				}else if (pageIndex == 6) {//最后一页
					detailPager.setCurrentItem(detailPager.getCurrentItem() - 1);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(R.drawable.right_arrow);
				}
				
			}
		});
		rightarrow = (ImageView) findViewById(R.id.main_right_arrow);
		rightarrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//下一页
				pageIndex = detailPager.getCurrentItem();
				// The right arrow mirrors the left: positions 0 to 5 step forward one, and
				// reaching or being at 6 shows the dimmed right icon. For example, from 5 it moves
				// to 6 and dims right, while from 6 nothing moves.
				if (pageIndex > 0 && pageIndex < 5) {
					detailPager.setCurrentItem(detailPager.getCurrentItem() + 1);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(R.drawable.right_arrow);
				}else if (pageIndex == 6) {//最后一页
					rightarrow.setImageResource(R.drawable.right_unarrow);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				}else if (pageIndex == 5) {
					detailPager.setCurrentItem(detailPager.getCurrentItem() + 1);
					rightarrow.setImageResource(R.drawable.right_unarrow);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				}else if (pageIndex == 0) {//第一页
					detailPager.setCurrentItem(detailPager.getCurrentItem() + 1);
					rightarrow.setImageResource(R.drawable.right_arrow);
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				}
				
			}
		});
	}
	/**
	 * 初始化数据
	 */
	public void initData(){
		// getExtras() is assumed non-null, so the activity must be started with a bundle holding a
		// serializable MainReturn under this key; both the adapter and the request thread read it.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		detailPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swipes arrive here as well as arrow taps, so the icon state is set from the new
				// position alone: 6 dims right, 1 to 5 show both active, and 0 dims left.
				if (position == 6) {//滑到最后一页 右箭头灭 左亮
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(R.drawable.right_unarrow);
				}
				if (position > 0 && position < 6) {
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(R.drawable.right_arrow);
				}
				if (position == 0) {
					leftarrow.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
					rightarrow.setImageResource(R.drawable.right_arrow);		
				}
				pageIndex = position;
				detailPager.setCurrentItem(position);   
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The adapter is built once from the intent data; the handler may later replace it with a
		// new one.
		viewPagerAdapter = new SAWorkViewPagerAdapter(SAWorkListActivity.this,returnResult);
		detailPager.setAdapter(viewPagerAdapter);
	}

	
	/**
	 * 监听函数
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){

		case com.baidu.navisdk.R.style.ListView_defListItem:
			this.onBackPressed();
			break;
		
		}
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		 // When the adapter reports goToNext, the slide-out-left pair is used, otherwise the
		 // push-right pair. The flag is cleared afterwards so each raised flag affects only one
		 // pause.
		 if(viewPagerAdapter!=null && viewPagerAdapter.getGoToNext())
		 {
			 overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		 }
		 else
		 {
			 overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		 }
		 if(viewPagerAdapter!=null)
		 {
			 viewPagerAdapter.setGoToNext(false);
		 }
	}
	/**
	 * 发送请求线程
	 */
	class RequestThread implements Runnable{
		@Override
		public void run() {
			// One Message is filled on either path and sent in finally, so the UI hears back
			// whether the post succeeded or threw; nothing is sent while handler is still null.
			Message msg = new Message();
			try{	
				String api = "http://203.0.113.10/5/index.php?mod=aindex&code=yangxiu";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));//服务人员ID
				parames.add(new BasicNameValuePair("advid",returnResult.getAdvid()));//广告商 ID
				Calendar cnow=Calendar.getInstance(); //取得当前时间点
				  Date dnow=cnow.getTime(); //时间点的毫秒值
				  // Seconds since the epoch: for example, 1,700,000,000,123 ms divided by 1000L
				  // gives 1,700,000,000, which is sent as the time field.
				  long timestamp=dnow.getTime()/1000L;  //将时间点转换成秒单位的整数值。 
				  
				  parames.add(new BasicNameValuePair("time",timestamp+""));//时间戳
				String temp = Netlibrary.PostData2Url(api, parames);
				// If posting, parsing or reading the items throws, the catch turns it into message
				// 30 carrying the exception text.
				reportReturn = JsonHelper.toReportReturn(temp);
				list = reportReturn.getItems();
				msg.what = 4;
			}catch(Exception e){
				msg.obj = e.getMessage();
				msg.what = 30;
			}finally{
				if(handler!=null){
					handler.sendMessage(msg);
				}
			}		
		}
		
	}
	
	/**
	 * 主界面消息处理
	 */
	class UIHandler extends Handler{
		public UIHandler(){
			
		}
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper)
		{
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Code 30 only shows the link error toast; it leaves busy and the progress bar as they
			// are.
			case 30:
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// Code 4 clears busy and hides the spinner. It rebuilds the adapter only when the
				// sys block is present with ret 100; any other reply shows the request error
				// toast.
				busy=false;
				progressBar.setVisibility(View.GONE);
				if(returnResult.getSys()!=null && 100==returnResult.getSys().getRet()){
					viewPagerAdapter = new SAWorkViewPagerAdapter(SAWorkListActivity.this,returnResult);
					detailPager.setAdapter(viewPagerAdapter);
				break;
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

}
