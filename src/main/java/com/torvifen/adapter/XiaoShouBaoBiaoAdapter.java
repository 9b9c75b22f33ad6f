/*
 * Shows 15 pages of daily sales figures, where page n covers the day n days before today. When the
 * pager makes a page primary, setPrimaryItem starts a Download thread for it if it is not loaded.
 * The thread posts the aid and a seconds timestamp, keeps the parsed Performance in Performances,
 * and always sends AdapterHandler one message: code 4 on success, code 3 with an error text on
 * failure. The handler finds the page's current view in mHashMap, writes the date header, up to
 * five sales rows and summary values, and adds the click listeners. positionValue holds each
 * page's state, and a page re-created after loading is refilled from cached data without another
 * request.
 */
package com.torvifen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.datasale.SaleReportHomeActivity;
import com.torvifen.home.ui.activity.XiaoShouHeShouHouYeWuBaoBiaoActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.Performance;
import com.torvifen.model.PerformanceReturn;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.Netlibrary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class XiaoShouBaoBiaoAdapter extends PagerAdapter {
	
	/**
	 * Load state per page, indexed by position and sized to match getCount. Every entry starts as
	 * NO_LOADED (0).
	 */
	private int[] positionValue = new int[15];
	public static final int NO_LOADED = 0;
	public static final int LOADING = 1;
	public static final int LOADED = 2;
	private List<NameValuePair> parames;
	private StringBuffer url;

	private final MainReturn mainReturn;
	private final Context mContext;
	private final AdapterHandler adapterHandler;
	/**
	 * Keyed by page position. Download threads write an entry before sending code 4; the handler
	 * reads it.
	 */
	private final HashMap<Integer, Performance> Performances;
	/**
	 * The most recently inflated view for each position, replaced whenever a page is instantiated
	 * again.
	 */
	private final HashMap<Integer, View> mHashMap = new HashMap<Integer, View>();

	public XiaoShouBaoBiaoAdapter(Context context, MainReturn mainReturn) {
		this.mainReturn = mainReturn;
		mContext = context;
		// The no-arg Handler constructor binds to the current thread's Looper. The adapter must
		// therefore be built on the main thread, so that handleMessage runs where views may be
		// changed.
		adapterHandler = new AdapterHandler();
		Performances = new HashMap<Integer, Performance>();
	}

	@Override
	public int getCount() {
		// Fixed page count; positionValue must hold at least this many entries.
		return 15;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key object.
		return view == object;
	}

	/**
	 * Removes the view from the pager. It stays in mHashMap until the page is re-created, so a later
	 * handler message still finds its page.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View itemview = LayoutInflater.from(mContext).inflate(
				R.layout.xiaoshoubaobiao_item, null);
		
		// 初始时不显示，当load的时候再显示
		LinearLayout contentlayout = (LinearLayout) itemview
				.findViewById(R.id.company_detail_content_layout);
		// The content stays hidden and the progress bar shown until the handler fills the page.
		contentlayout.setVisibility(View.INVISIBLE);
		ProgressBar pb = (ProgressBar) itemview
				.findViewById(R.id.company_detail_empty_processbar);
		pb.setVisibility(View.VISIBLE);
		
		mHashMap.put(position, itemview);
		// The data for a LOADED page is already in Performances, so code 4 repopulates this new
		// view at once. A page still LOADING is filled when its pending message arrives, because
		// the handler looks the view up in mHashMap then.
		if (positionValue[position] == LOADED) {
			adapterHandler.sendMessage(adapterHandler.obtainMessage(4, position, 0));
		}

		((ViewPager) container).addView(itemview, 0);

		// The same view just stored under this position.
		return mHashMap.get(position);
	}
	
	

	@Override
	public void setPrimaryItem(View container, int position, Object object) {
		// The pager calls this repeatedly. Moving to LOADING before starting the thread keeps a
		// second download from starting for the same page. Only a successful result sets LOADED;
		// a failed page goes back to NO_LOADED and is fetched again.
		if (positionValue[position] == NO_LOADED) {
			positionValue[position] = LOADING;
			Download dl = new Download(position);
			dl.start();
		}
	}

	/**
	 * Runs on the looper it was bound to. Every message carries the page position in arg1, and
	 * what is 3 for a failed download or 4 for data ready.
	 */
	class AdapterHandler extends Handler {

        public AdapterHandler(){}
        
        public AdapterHandler(Looper looper){
            super(looper);
        }
        
        @Override
        public void handleMessage (Message msg){
            try
            {
	            // Final so the click listeners below open the report for this page's day.
	            final int position = msg.arg1;
	            // The latest view for this position; it may already have been removed from the
	            // pager by destroyItem.
	            View itemview = mHashMap.get(position);
	            ProgressBar pb = (ProgressBar) itemview
						.findViewById(R.id.company_detail_empty_processbar);
				pb.setVisibility(View.INVISIBLE);
				LinearLayout contentLayout = (LinearLayout) itemview.findViewById(R.id.company_detail_content_layout);
				contentLayout.setVisibility(View.VISIBLE);
				
				TextView time = (TextView)itemview.findViewById(R.id.company_detail_date);
				Calendar cnow = Calendar.getInstance();			
				// The page's day is today minus position days; position 3 gives three days ago.
				// Download uses the same offset for its timestamp.
				cnow.add(Calendar.DATE, 0 - position);
				Date dnow = cnow.getTime();
				SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
				// Page 0 gets a today label built from CSTDateUtil. Other pages show month/day
				// from sdf plus the weekday.
				if(position == 0)
					time.setText("今天  ("+CSTDateUtil.getFormatDate(CSTDateUtil.getMillis())+"  "+CSTDateUtil.getWeekOfDate(new Date())+")");
				else
					time.setText(sdf.format(dnow)+"  "+CSTDateUtil.getWeekOfDate(dnow));
				
				switch(msg.what){
	            // Reset to NO_LOADED before the toast, so the next setPrimaryItem for this page
	            // starts a new download. If the exception had no message, obj is null and toString
	            // throws into the outer catch, so no toast appears, but the reset has already
	            // happened.
	            case 3: positionValue[msg.arg1] = NO_LOADED;
	            		Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
	            		break;
	            // Taken from the cache filled by Download. If the entry is missing, the first use
	            // below throws into the outer catch.
	            case 4: Performance cd = Performances.get(msg.arg1);
	            		
	            	    LinearLayout model = (LinearLayout)itemview.findViewById(R.id.company_detail_sale_layout);
	            		model.setOnClickListener(new View.OnClickListener(){
	            			@Override
							public void onClick(View v) {
	            				Intent intent = new Intent(mContext, SaleReportHomeActivity.class);
								intent.putExtra("aid", mainReturn.getAid());
								intent.putExtra("position", position);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);		
								((Activity) mContext).overridePendingTransition(
										com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
										R.anim.push_left_out);
							}
	            		});
	            		
	            		// An empty sales list only makes the firsttime view visible.
	            		if(cd.getSales().size() == 0){
	            			TextView firstTime = (TextView)itemview.findViewById(R.id.firsttime);
	            			firstTime.setVisibility(View.VISIBLE);
	            			TextView second = (TextView)itemview.findViewById(R.id.secondtime);
	            			TextView three = (TextView)itemview.findViewById(R.id.threetime);
	            			Button button = (Button)itemview.findViewById(R.id.commitreport);
	            		}
	            		
	            		// Sales entries fill up to five fixed slots by index, and entries past
	            		// index 4 are not shown. With three entries, the first three slots are
	            		// filled and the fourth and fifth keep their layout text.
	            		if(cd.getSales().size() > 0){
			            	TextView title = (TextView)itemview.findViewById(R.id.performance_sale_first_text);
			            	title.setText(cd.getSales().get(0).getName());
			            	
			            	TextView value = (TextView) itemview.findViewById(R.id.performance_sale_first);
			            	value.setText(cd.getSales().get(0).getNum());
			            	// Highlighted only when the text is not exactly "0": "12" is colored,
			            	// "0" keeps the default color.
			            	if(!cd.getSales().get(0).getNum().equals("0"))
			            		value.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
			            	
			            	TextView unit = (TextView) itemview.findViewById(R.id.performance_sale_first_unit);
			            	unit.setText(cd.getSales().get(0).getUnit());
			            	
			            	TextView value_mmonth = (TextView) itemview.findViewById(R.id.performance_msale_first);
			            	// Shown as month count over task, for example getMnum "5" and getTask
			            	// "20" give "5/20".
			            	value_mmonth.setText(cd.getSales().get(0).getMnum()+"/"+cd.getSales().get(0).getTask());
			            	if(!cd.getSales().get(0).getMnum().equals("0"))
			            		value_mmonth.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
			            	
			            	TextView unit_mmonth = (TextView) itemview.findViewById(R.id.performance_msale_first_unit);
			            	unit_mmonth.setText(cd.getSales().get(0).getUnit());
						}
						
						if(cd.getSales().size() > 1){
							TextView title = (TextView)itemview.findViewById(R.id.performance_sale_second_text);
			            	title.setText(cd.getSales().get(1).getName());
			            	
			            	TextView value = (TextView) itemview.findViewById(R.id.performance_sale_second);
			            	value.setText(cd.getSales().get(1).getNum());
			            	if(!cd.getSales().get(1).getNum().equals("0"))
			            		value.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
			            	
			            	TextView unit = (TextView) itemview.findViewById(R.id.performance_sale_second_unit);
			            	unit.setText(cd.getSales().get(1).getUnit());
			            	
			            	TextView value_mmonth = (TextView) itemview.findViewById(R.id.performance_msale_second);
			            	value_mmonth.setText(cd.getSales().get(1).getMnum()+"/"+cd.getSales().get(1).getTask());
			            	if(!cd.getSales().get(1).getMnum().equals("0"))
			            		value_mmonth.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
			            	
			            	TextView unit_mmonth = (TextView) itemview.findViewById(R.id.performance_msale_second_unit);
			            	unit_mmonth.setText(cd.getSales().get(1).getUnit());
						}
						
						if(cd.getSales().size() > 2){
							TextView title = (TextView)itemview.findViewById(R.id.performance_sale_third_text);
			            	title.setText(cd.getSales().get(2).getName());
			            	
			            	TextView value = (TextView) itemview.findViewById(R.id.performance_sale_third);
			            	value.setText(cd.getSales().get(2).getNum());
			            	if(!cd.getSales().get(2).getNum().equals("0"))
			            		value.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
			            	
			            	TextView unit = (TextView) itemview.findViewById(R.id.performance_sale_third_unit);
			            	unit.setText(cd.getSales().get(2).getUnit());
			            	
			            	TextView value_mmonth = (TextView) itemview.findViewById(R.id.performance_msale_third);
			            	value_mmonth.setText(cd.getSales().get(2).getMnum()+"/"+cd.getSales().get(2).getTask());
			            	if(!cd.getSales().get(2).getMnum().equals("0"))
			            		value_mmonth.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
			            	
			            	TextView unit_mmonth = (TextView) itemview.findViewById(R.id.performance_msale_third_unit);
			            	unit_mmonth.setText(cd.getSales().get(2).getUnit());
						}
					
						if(cd.getSales().size() > 3){
							TextView title = (TextView)itemview.findViewById(R.id.performance_sale_fourth_text);
			            	title.setText(cd.getSales().get(3).getName());
			            	
			            	TextView value = (TextView) itemview.findViewById(R.id.performance_sale_fourth);
			            	value.setText(cd.getSales().get(3).getNum());
			            	if(!cd.getSales().get(3).getNum().equals("0"))
			            		value.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
			            	
			            	TextView unit = (TextView) itemview.findViewById(R.id.performance_sale_fourth_unit);
			            	unit.setText(cd.getSales().get(3).getUnit());
			            	
			            	TextView value_mmonth = (TextView) itemview.findViewById(R.id.performance_msale_fourth);
			            	value_mmonth.setText(cd.getSales().get(3).getMnum()+"/"+cd.getSales().get(3).getTask());
			            	if(!cd.getSales().get(3).getMnum().equals("0"))
			            		value_mmonth.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
			            	
			            	TextView unit_mmonth = (TextView) itemview.findViewById(R.id.performance_msale_fourth_unit);
			            	unit_mmonth.setText(cd.getSales().get(3).getUnit());
						}
					
						if(cd.getSales().size() > 4){
							TextView title = (TextView)itemview.findViewById(R.id.performance_sale_fifth_text);
			            	title.setText(cd.getSales().get(4).getName());
			            	
			            	TextView value = (TextView) itemview.findViewById(R.id.performance_sale_fifth);
			            	value.setText(cd.getSales().get(4).getNum());
			            	if(!cd.getSales().get(4).getNum().equals("0"))
			            		value.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
			            	
			            	TextView unit = (TextView) itemview.findViewById(R.id.performance_sale_fifth_unit);
			            	unit.setText(cd.getSales().get(4).getUnit());
			            	
			            	TextView value_mmonth = (TextView) itemview.findViewById(R.id.performance_msale_fifth);
			            	value_mmonth.setText(cd.getSales().get(4).getMnum()+"/"+cd.getSales().get(4).getTask());
			            	if(!cd.getSales().get(4).getMnum().equals("0"))
			            		value_mmonth.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
			            	
			            	TextView unit_mmonth = (TextView) itemview.findViewById(R.id.performance_msale_fifth_unit);
			            	unit_mmonth.setText(cd.getSales().get(4).getUnit());
						}
					
            			
            			TextView msgpush = (TextView) itemview.findViewById(R.id.company_detail_msgpush);
            			// The two msgpush views and the two price-enquiry views below all show
            			// getSper; appending "" or using String.valueOf turns it into text.
            			msgpush.setText(cd.getSper()+"");
            			msgpush.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
			            TextView mmsgpush = (TextView) itemview.findViewById(R.id.company_detail_mmsgpush);
			            mmsgpush.setText(cd.getSper()+"");
			            mmsgpush.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
			            // Opens the detailed report for this page's day, tagged with the
			            // "xiaoshou" report type.
			            itemview.findViewById(R.id.performance_detail_msgpush_layout).setOnClickListener(new View.OnClickListener(){
			            	@Override
							public void onClick(View v) {
			            		Intent intent = new Intent(mContext, XiaoShouHeShouHouYeWuBaoBiaoActivity.class);
					    		intent.putExtra("aid", mainReturn.getAid());
					    		intent.putExtra("position", position);
					    		intent.putExtra("baobiaoType", "xiaoshou");
					    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    		mContext.startActivity(intent);
					    		((Activity) mContext).overridePendingTransition(
										com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
										R.anim.push_left_out);
							}
			            });
			            
			            TextView priceenquiry = (TextView) itemview.findViewById(R.id.performance_priceenquirycount);
			            priceenquiry.setText(String.valueOf(cd.getSper()));
			            priceenquiry.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
			            TextView mpriceenquiry = (TextView) itemview.findViewById(R.id.performance_mpriceenquirycount);
			            mpriceenquiry.setText(String.valueOf(cd.getSper()));
			            mpriceenquiry.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
			            
			            TextView sellmonth = (TextView) itemview.findViewById(R.id.sellmonthsafitycount);
			            sellmonth.setText(cd.getAfterSatisfy());
			            // Colored unless the value is exactly "0%". Unlike the fields above, these
			            // two get no null guard before equals.
			            if(!cd.getAfterSatisfy().equals("0%"))
			            	sellmonth.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
			            TextView msellmonth = (TextView) itemview.findViewById(R.id.msellmonthsafitycount);
			            msellmonth.setText(cd.getSatisfy());
			            if(!cd.getSatisfy().equals("0%"))
			            	msellmonth.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
			            
			            // Reached only if every step above succeeded. A throw earlier leaves the
			            // page's state as it was, and setPrimaryItem starts downloads only for
			            // NO_LOADED pages.
			            positionValue[msg.arg1] = LOADED;
			            break;
	            default:super.handleMessage(msg);
	            }
           }catch(Exception e){
           	// Any exception while filling a page is printed and swallowed, so one bad page does
           	// not end the message loop.
           	e.printStackTrace();
           }
        }
    }
	
	/**
	 * One thread per download, started from setPrimaryItem, which marks the page LOADING first.
	 */
	class Download extends Thread{
        int position;
        public Download(int pos){
        	position = pos;
        }
		public void run(){
			Message msg = new Message();
			// arg1 carries the page position to the handler for both outcomes.
			msg.arg1 = position;
			try{
				StringBuffer url = new StringBuffer("http://203.0.113.10/5/index.php?mod=sindex&code=info");
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", mainReturn
					    .getAid()));
				Calendar cnow = Calendar.getInstance();			
				// Same day offset as the handler's date header, so the request matches the label
				// shown.
				cnow.add(Calendar.DATE, 0 - msg.arg1);
				Date dnow = cnow.getTime();
			    // Milliseconds divided by 1000 give whole seconds; 86,400,000 ms becomes 86400.
			    long timestamp = dnow.getTime()/1000;
				parames.add(new BasicNameValuePair("time",timestamp + ""));
				
				// Any exception from posting or parsing jumps to the catch and becomes code 3.
				PerformanceReturn pr = JsonHelper.toPerformanceReturn(Netlibrary
						.PostData2Url(url.toString(), parames));
				
				// Stored before the message is sent, so the handler finds the data when code 4
				// arrives.
				Performances.put(position, pr.getPerformace());
				msg.what = 4;
			}catch(Exception e){
				msg.what = 3;
				// The exception text becomes the toast; it may be null.
				msg.obj = e.getMessage();
				e.printStackTrace();
			}finally{
				// Sent in finally, so each download sends exactly one message, success or failure,
				// and the page always leaves its progress state.
				adapterHandler.sendMessage(msg);
			}
		}
	}

}
