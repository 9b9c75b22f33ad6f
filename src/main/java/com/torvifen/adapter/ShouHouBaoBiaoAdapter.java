/*
 * Fills a fifteen-page pager of daily after-sales report cards, where page N covers the day N days
 * before today. Each page's load state is kept in positionValue. When a page becomes primary and
 * has not been loaded, a Download thread posts the account aid and that day's timestamp, parses a
 * Performance and stores it in Performances by position. The thread then messages AdapterHandler,
 * which finds the page's view in mHashMap and either binds the stored data (what 4) or resets the
 * state and shows a toast (what 3). Pages recreated after loading are bound again from the cached
 * data.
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

import com.torvifen.dataaftersale.AfterSaleReportHomeActivity;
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

public final class ShouHouBaoBiaoAdapter extends PagerAdapter{

	/**
	 * Per-page load states kept in positionValue: a page moves from NO_LOADED to LOADING when its
	 * download starts and to LOADED after binding. A failed download sends it back to NO_LOADED so
	 * that it is retried.
	 */
	public static final int NO_LOADED=0;
	public static final int LOADING=1;
	public static final int LOADED=2;
	
	/**
	 * Indexed by pager position, so its length has to match getCount; every slot starts at 0,
	 * which is NO_LOADED.
	 */
	private int[] positionValue=new int[15];
	/**
	 * Holds the latest inflated view for each position, and the handler finds the view to update
	 * here. destroyItem does not remove entries, so a later instantiateItem simply overwrites the
	 * slot.
	 */
	private final HashMap<Integer,View> mHashMap=new HashMap<>();
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs the adapter. The adapter therefore has to be created on the UI thread for its
	 * view updates to be allowed.
	 */
	private final AdapterHandler adapterHandler;
	/**
	 * Written by Download threads and read by the handler; a position has an entry only after a
	 * successful download.
	 */
	private final HashMap<Integer,Performance> Performances;
	private final MainReturn mainReturn;
	private final Context mContext;
	private List<NameValuePair> parames;
	private StringBuffer url;
	
	/**
	 * mContext is later cast to Activity for the transition animation, so an Activity has to be
	 * passed here.
	 */
	public ShouHouBaoBiaoAdapter(Context context,MainReturn mainReturn){
		this.mainReturn=mainReturn;
		mContext=context;
		adapterHandler=new AdapterHandler();
		Performances=new HashMap<>();
	}
	
	@Override
	public int getCount() {
		// Fixed at fifteen days, today plus the fourteen before it; positionValue is sized to the
		// same count.
		return 15;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0==arg1;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	
	}

	@Override
	public Object instantiateItem(View container, int position) {
		
		// Every call inflates a fresh view with the content hidden and the progress bar showing;
		// the handler reverses this once data is bound.
		View itemview =LayoutInflater.from(mContext).inflate(R.layout.xiaoshoubaobiao_item, null);
		LinearLayout contentLayout=(LinearLayout) itemview.findViewById(R.id.company_detail_content_layout);
		contentLayout.setVisibility(LinearLayout.INVISIBLE);
		TextView title=(TextView) itemview.findViewById(R.id.project_sale_title);
		title.setText("售后汇报");
		ProgressBar pb=(ProgressBar) itemview.findViewById(R.id.company_detail_empty_processbar);
		pb.setVisibility(ProgressBar.VISIBLE);
		mHashMap.put(position, itemview);
		// A page recreated after its data was loaded gets a fresh, empty view, so the cached
		// Performance is bound again through a what-4 message instead of being downloaded anew.
		if (positionValue[position] == LOADED) {
			adapterHandler.sendMessage(adapterHandler.obtainMessage(4, position, 0));
		}
        ((ViewPager) container).addView(itemview, 0);
        return mHashMap.get(position);
	}

	@Override
	public void setPrimaryItem(View container, int position, Object object) {
		// Only an unloaded page starts a thread. A page in LOADING or LOADED is left alone, so
		// repeated calls for the same primary page never start duplicate downloads.
		if (positionValue[position] == NO_LOADED) {
			positionValue[position] = LOADING;
			Download dl = new Download(position);
			dl.start();
		}
	}
	
	/**
	 * Receives results from Download threads on the handler's looper and updates the page's view.
	 * arg1 always carries the position; what is 4 when data is ready and 3 on failure, with the
	 * error text in obj.
	 */
	class AdapterHandler extends Handler {

		public AdapterHandler() {
			super();
		}

		public AdapterHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(final Message msg) {
			try {

				final int position = msg.arg1;
				// The view stored for this position when the message is handled is the one
				// updated, which may be newer than the view showing when the download began.
				View itemview = mHashMap.get(position);
				final ProgressBar pb = (ProgressBar) itemview
						.findViewById(R.id.company_detail_empty_processbar);
				pb.setVisibility(ProgressBar.INVISIBLE);
				final LinearLayout contentLayout = (LinearLayout) itemview
						.findViewById(R.id.company_detail_content_layout);
				contentLayout.setVisibility(LinearLayout.VISIBLE);
				final TextView time = (TextView) itemview
						.findViewById(R.id.company_detail_date);

				// The date label is derived from the position: position 3 subtracts three days
				// from now, so on the 10th it shows the 7th with its weekday. Position 0 uses a
				// separate today label with the full formatted date.
				Calendar cnow = Calendar.getInstance();
				cnow.add(Calendar.DAY_OF_MONTH, 0 - position);

				Date dnow = cnow.getTime();

				SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
				if (position == 0) {
					time.setText("今天"
							+ "  (" + CSTDateUtil.getFormatDate(CSTDateUtil.getMillis())
							+ "  " + CSTDateUtil.getWeekOfDate(new Date()) + ")");

				} else {
					time.setText(sdf.format(dnow)
							+ "  " + CSTDateUtil.getWeekOfDate(dnow));
				}

				switch (msg.what) {

				case 3:
					// Resetting to NO_LOADED lets the next setPrimaryItem for this page start
					// another download.
					positionValue[msg.arg1]=NO_LOADED;
					Toast.makeText(mContext, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				case 4:
					// An entry exists here because a what-4 message is only sent after a
					// successful download stored it, or from instantiateItem once the page is
					// LOADED.
					Performance cd = Performances.get(msg.arg1);

					final LinearLayout model = (LinearLayout) itemview
							.findViewById(R.id.company_detail_sale_layout);
					
					// Tapping the summary block opens the after-sales report screen with the same
					// account aid and day offset.
					model.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
								Intent intent = new Intent(mContext,AfterSaleReportHomeActivity.class);
				            	intent.putExtra("aid", mainReturn.getAid());
				            	intent.putExtra("position", position);
				            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            	mContext.startActivity(intent);
				            	((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
							
						}
					});
					
					if(cd.getAftersales().size()==0){
						TextView firstTime=(TextView) itemview.findViewById(R.id.firsttime);
						firstTime.setVisibility(TextView.VISIBLE);
						TextView secondTime=(TextView) itemview.findViewById(R.id.secondtime);
						TextView threeTime=(TextView) itemview.findViewById(R.id.threetime);
						Button commitReport=(Button) itemview.findViewById(R.id.commitreport);
					}
					
					// Up to five after-sales entries fill five fixed rows; entries past the fifth
					// are not shown, and rows beyond the list size keep their layout defaults.
					// Each row shows the count and then mnum/task, so mnum "3" with task "10"
					// displays as 3/10. Each value is highlighted unless it equals the string "0".
					if(cd.getAftersales().size()>0){
						
						TextView text1=(TextView) itemview.findViewById(R.id.performance_sale_first_text);
						text1.setText(cd.getAftersales().get(0).getName());
						TextView value1=(TextView) itemview.findViewById(R.id.performance_sale_first);
						value1.setText(cd.getAftersales().get(0).getNum());
						if(!cd.getAftersales().get(0).getNum().equals("0")){
							value1.setTextColor(mContext.getResources()
								.getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
						}
						TextView unit1=(TextView) itemview.findViewById(R.id.performance_sale_first_unit);
						unit1.setText(cd.getAftersales().get(0).getUnit());
						TextView mvalue1=(TextView) itemview.findViewById(R.id.performance_msale_first);
						mvalue1.setText(cd.getAftersales().get(0).getMnum()+"/"+cd.getAftersales().get(0).getTask());
						if(!cd.getAftersales().get(0).getMnum().equals("0")){
							mvalue1.setTextColor(mContext.getResources()
								.getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
						}
						TextView munit1=(TextView) itemview.findViewById(R.id.performance_msale_first_unit);
						munit1.setText(cd.getAftersales().get(0).getUnit());
					}
					
					if(cd.getAftersales().size()>1){
						
						TextView text2=(TextView) itemview.findViewById(R.id.performance_sale_second_text);
						text2.setText(cd.getAftersales().get(1).getName());
						TextView value2=(TextView) itemview.findViewById(R.id.performance_sale_second);
						value2.setText(cd.getAftersales().get(1).getNum());
						if(!cd.getAftersales().get(1).getNum().equals("0")){
							value2.setTextColor(mContext.getResources()
								.getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
						}
						TextView unit2=(TextView) itemview.findViewById(R.id.performance_sale_second_unit);
						unit2.setText(cd.getAftersales().get(1).getUnit());
						TextView mvalue2=(TextView) itemview.findViewById(R.id.performance_msale_second);
						mvalue2.setText(cd.getAftersales().get(1).getMnum()+"/"+cd.getAftersales().get(1).getTask());
						if(!cd.getAftersales().get(1).getMnum().equals("0")){
							mvalue2.setTextColor(mContext.getResources()
								.getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
						}
						TextView munit2=(TextView) itemview.findViewById(R.id.performance_msale_second_unit);
						munit2.setText(cd.getAftersales().get(1).getUnit());
					}
					
					if(cd.getAftersales().size()>2){
						
						TextView text3=(TextView) itemview.findViewById(R.id.performance_sale_third_text);
						text3.setText(cd.getAftersales().get(2).getName());
						TextView value3=(TextView) itemview.findViewById(R.id.performance_sale_third);
						value3.setText(cd.getAftersales().get(2).getNum());
						if(!cd.getAftersales().get(2).getNum().equals("0")){
							value3.setTextColor(mContext.getResources()
								.getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
						}
						TextView unit3=(TextView) itemview.findViewById(R.id.performance_sale_third_unit);
						unit3.setText(cd.getAftersales().get(2).getUnit());
						
						TextView mvalue3=(TextView) itemview.findViewById(R.id.performance_msale_third);
						mvalue3.setText(cd.getAftersales().get(2).getMnum()+"/"+cd.getAftersales().get(2).getTask());
						if(!cd.getAftersales().get(2).getMnum().equals("0")){
							mvalue3.setTextColor(mContext.getResources()
								.getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
						}
						TextView munit3=(TextView) itemview.findViewById(R.id.performance_msale_third_unit);
						munit3.setText(cd.getAftersales().get(2).getUnit());
					}
					
					if(cd.getAftersales().size()>3){
						
						TextView text4=(TextView) itemview.findViewById(R.id.performance_sale_fourth_text);
						text4.setText(cd.getAftersales().get(3).getName());
						TextView value4=(TextView) itemview.findViewById(R.id.performance_sale_fourth);
						value4.setText(cd.getAftersales().get(3).getNum());
						if(!cd.getAftersales().get(3).getNum().equals("0")){
							value4.setTextColor(mContext.getResources()
								.getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
						}
						TextView unit4=(TextView) itemview.findViewById(R.id.performance_sale_fourth_unit);
						unit4.setText(cd.getAftersales().get(3).getUnit());
						
						TextView mvalue4=(TextView) itemview.findViewById(R.id.performance_msale_fourth);
						mvalue4.setText(cd.getAftersales().get(3).getMnum()+"/"+cd.getAftersales().get(3).getTask());
						if(!cd.getAftersales().get(3).getMnum().equals("0")){
							mvalue4.setTextColor(mContext.getResources()
								.getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
						}
						TextView munit4=(TextView) itemview.findViewById(R.id.performance_msale_fourth_unit);
						munit4.setText(cd.getAftersales().get(3).getUnit());
					}
					
					if(cd.getAftersales().size()>4){
						
						TextView text5=(TextView) itemview.findViewById(R.id.performance_sale_fifth_text);
						text5.setText(cd.getAftersales().get(4).getName());
						TextView value5=(TextView) itemview.findViewById(R.id.performance_sale_fifth);
						value5.setText(cd.getAftersales().get(4).getNum());
						if(!cd.getAftersales().get(4).getNum().equals("0")){
							value5.setTextColor(mContext.getResources()
								.getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
						}
						TextView unit5=(TextView) itemview.findViewById(R.id.performance_sale_fifth_unit);
						unit5.setText(cd.getAftersales().get(4).getUnit());
						
						TextView mvalue5=(TextView) itemview.findViewById(R.id.performance_msale_fifth);
						mvalue5.setText(cd.getAftersales().get(4).getMnum()+"/"+cd.getAftersales().get(4).getTask());
						if(!cd.getAftersales().get(4).getMnum().equals("0")){
							mvalue5.setTextColor(mContext.getResources()
								.getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
						}
						TextView munit5=(TextView) itemview.findViewById(R.id.performance_msale_fifth_unit);
						munit5.setText(cd.getAftersales().get(4).getUnit());
					}
					
					// The same getPer value fills all four of these fields, and unlike the
					// per-entry counts they are always highlighted.
					TextView msgpushTitle=(TextView) itemview.findViewById(R.id.company_detail_msgpush_text);
					msgpushTitle.setText("养修预约");
					TextView msgpushVal=(TextView) itemview.findViewById(R.id.company_detail_msgpush);
					msgpushVal.setText(cd.getPer()+"");
					msgpushVal.setTextColor(mContext.getResources()
							.getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
					TextView mmsgpushVal=(TextView) itemview.findViewById(R.id.company_detail_mmsgpush);
					mmsgpushVal.setText(cd.getPer()+"");
					mmsgpushVal.setTextColor(mContext.getResources()
							.getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
					
					TextView priceenquiryTitle=(TextView) itemview.findViewById(R.id.performance_priceenquiry);
					priceenquiryTitle.setText("续保询价");
					TextView priceenquiryVal=(TextView) itemview.findViewById(R.id.performance_priceenquirycount);
					priceenquiryVal.setText(cd.getPer()+"");
					priceenquiryVal.setTextColor(mContext.getResources()
							.getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
					TextView mpriceenquiryVal=(TextView) itemview.findViewById(R.id.performance_mpriceenquirycount);
					mpriceenquiryVal.setText(cd.getPer()+"");
					mpriceenquiryVal.setTextColor(mContext.getResources()
							.getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
					
					// Satisfaction values arrive as percentage strings and are highlighted unless
					// they are exactly "0%".
					TextView sellmonthsafity=(TextView) itemview.findViewById(R.id.sellmonthsafitycount);
					sellmonthsafity.setText(cd.getDaySatisfy());
					if(!cd.getDaySatisfy().equals("0%")){
						sellmonthsafity.setTextColor(mContext.getResources()
								.getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
					}
					TextView msellmonthsafity=(TextView) itemview.findViewById(R.id.msellmonthsafitycount);
					msellmonthsafity.setText(cd.getAfterSatisfy());
					if(!cd.getAfterSatisfy().equals("0%")){
						msellmonthsafity.setTextColor(mContext.getResources()
								.getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
					}
					
					View msgpush=itemview.findViewById(R.id.performance_detail_msgpush_layout);
					// Opens the combined report screen with the aid, the day offset and a
					// baobiaoType extra of "shouhou".
					msgpush.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(mContext,XiaoShouHeShouHouYeWuBaoBiaoActivity.class);
			            	intent.putExtra("aid", mainReturn.getAid());
			            	intent.putExtra("position", position);
			            	intent.putExtra("baobiaoType", "shouhou");
			            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            	mContext.startActivity(intent);
			            	((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
						}
					});
					// Marked LOADED only after binding finishes; an exception earlier in this case
					// is caught below and leaves the state as it was.
					positionValue[msg.arg1]=LOADED;
					break;

				
				default:
					// A message with any other what value still has its progress bar hidden and
					// its date set, because that work runs before the switch.
					super.handleMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs one network request per page on its own thread and always finishes by sending exactly
	 * one message to adapterHandler.
	 */
	class Download extends Thread{
		
		int position;
		public Download(int pos) {
			this.position=pos;
		}
		@Override
		public void run(){
			Message msg =new Message();
			msg.arg1=position;
			try {
				
					StringBuffer url=new StringBuffer("http://203.0.113.10/5/index.php?mod=aindex&code=info");
		    	  	List<NameValuePair> parames=new ArrayList<>();
		   		 	parames.add(new BasicNameValuePair("aid", mainReturn.getAid()));
		   		 	Calendar cnow=Calendar.getInstance();
					// The request time is the current moment moved back by position days and sent
					// in whole seconds since the epoch. For position 1 this is now minus 86400
					// seconds, with the integer division dropping the milliseconds.
					cnow.add(Calendar.DAY_OF_MONTH, 0-msg.arg1);
					
					Date dnow=cnow.getTime();
					long timestamp=dnow.getTime()/1000;
		   		 	parames.add(new BasicNameValuePair("time", timestamp+""));
		   		    
		   		 	 PerformanceReturn pr=JsonHelper
		   			 		.toPerformanceReturn(Netlibrary.PostData2Url(url.toString(), parames));
		   		 	
		   		 	// Stored before the message is sent, so the handler can read it by position.
		   		 	Performances.put(position, pr.getPerformace());
		   		 	msg.what=4;
			} catch (Exception e) {
				// Any failure in the request or the parsing becomes a what-3 message carrying the
				// exception text.
				msg.what=3;
				msg.obj=e.getMessage();
				e.printStackTrace();
			}finally{
				// Sent in finally so the handler always hears back, which is what moves the page
				// out of LOADING.
				adapterHandler.sendMessage(msg);
			}
		
		
		}
	}
}
