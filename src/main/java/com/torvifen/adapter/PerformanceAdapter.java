/*
 * Drives a one-page ViewPager that shows a company's daily performance summary: counts, the first
 * sale and after-sale report, two satisfaction percentages with banded backgrounds, complaint
 * counts, and links to detail screens. When the pager makes a page primary, setPrimaryItem starts
 * a Download thread if that position is NO_LOADED. The thread posts the company id, a stored advid
 * preference and a day timestamp, parses the reply into a Performance and stores it in
 * Performances. It then sends a Message to AdapterHandler, whose handleMessage runs on the looper
 * that built the adapter and fills the view that instantiateItem cached in mHashMap. positionValue
 * holds each page's load state, so a page is fetched once unless a failure resets it.
 */
package com.torvifen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.dataaftersale.AfterSaleReportHomeActivity;
import com.torvifen.datasale.SaleReportHomeActivity;
import com.torvifen.dealerreport.AfterDealerReportSatisficeActivity;
import com.torvifen.dealerreport.DealerReportSatisficeActivity;
import com.torvifen.home.ui.activity.ComplainListActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.Company;
import com.torvifen.model.MainReturn;
import com.torvifen.model.Performance;
import com.torvifen.model.PerformanceReturn;
import com.torvifen.utils.Netlibrary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class PerformanceAdapter extends PagerAdapter {
	/**
	 * Load states stored in positionValue: NO_LOADED lets setPrimaryItem start a download, LOADING
	 * blocks a second one, and LOADED is set after a successful bind.
	 */
	public static final int NO_LOADED = 0;
	public static final int LOADING = 1;
	public static final int LOADED = 2;

	/**
	 * Load state per page, indexed by position; it has one slot, matching getCount's 1, so only
	 * position 0 is a valid index.
	 */
	private int[] positionValue = new int[1];
	private final Context mContext;	
	/**
	 * Inflated page view per position, written by instantiateItem and read by the handler. The
	 * entry must exist before the handler's message arrives, or the lookup yields null and the
	 * exception is swallowed by the handler's catch.
	 */
	private final HashMap<Integer, View> mHashMap =new HashMap<Integer, View>();
	/**
	 * Created in the constructor with no Looper argument, so it is bound to the constructing
	 * thread's looper; that thread must have one, and every view update in handleMessage happens
	 * there.
	 */
	private final AdapterHandler adapterHandler;
	/**
	 * Parsed results per position, written on the Download thread and read in handleMessage after
	 * the message hand-off.
	 */
	private final HashMap<Integer, Performance> Performances;

	private Activity activity;
	private String userid;
	private MainReturn returnResult;

	/**
	 * Receives results from Download: what 4 means data is in Performances and the page can be
	 * bound, and what 3 means the fetch failed with msg.obj carrying the exception message; arg1
	 * is always the page position.
	 */
	class AdapterHandler extends Handler {
		public AdapterHandler() {
			super();
		}

		public AdapterHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			try{
				int position = msg.arg1;
				View itemview = mHashMap.get(position);
				((ProgressBar)itemview.findViewById(R.id.company_detail_empty_processbar)).setVisibility(View.INVISIBLE);
				((LinearLayout)itemview.findViewById(R.id.company_detail_content_layout)).setVisibility(View.VISIBLE);
				//日期
				TextView time = (TextView)itemview.findViewById(R.id.company_detail_date);
				// The page stands for position days before today, so position 0 shows today's
				// month and day wrapped in a today prefix, and position 1 would show yesterday's
				// date without it.
				Calendar cnow = Calendar.getInstance();
				cnow.add(Calendar.DATE, 0-position); 
				Date dnow = cnow.getTime();
				SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日报表");
				
				if(position==0){
					time.setText("今天(" + sdf.format(dnow) + ")");
				}else{
					time.setText(sdf.format(dnow));
				}

				switch (msg.what) {
				case 3:
					// Resetting to NO_LOADED lets the next setPrimaryItem for this page start
					// another download.
					positionValue[msg.arg1] = NO_LOADED;
					Toast.makeText(mContext,msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				case 4: 
					// Download stored this entry before sending the message, so it is present
					// here.
					Performance cd=Performances.get(msg.arg1);
					//加载粉丝,预约,顾客
					TextView customers = (TextView)itemview.findViewById(R.id.company_item_fans);
					TextView tusers = (TextView)itemview.findViewById(R.id.company_item_customers);
					TextView ausers = (TextView)itemview.findViewById(R.id.company_item_binds);
					TextView cusers = (TextView)itemview.findViewById(R.id.company_carstyle_binds);
					
					customers.setText(cd.getFans());
					tusers.setText(cd.getQianke());
					ausers.setText(cd.getChezhu());
					cusers.setText(cd.getNoshefeng());

					//销售概况
					RelativeLayout model = (RelativeLayout)itemview.findViewById(R.id.company_detail_sale_layout);
					// Opens the sales report screen with the company id and the page position
					// (days back). overridePendingTransition casts mContext to Activity, so the
					// adapter must be built with an Activity context or every click here throws.
					model.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,SaleReportHomeActivity.class);
							intent.putExtra("aid", company.getId());
							intent.putExtra("position", position);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
						}
					});
					//销售第一条汇报
					if(cd.getSales().size() > 0){
						// Only the first sale report item is shown: its num goes in the text line
						// and its unit in the second view. With an empty list the text view gets a
						// placeholder, and the unit view keeps its layout text.
						TextView title = (TextView) itemview.findViewById(R.id.performance_sale_first_text);
						title.setText(cd.getSales().get(0).getNum());
						
						TextView title1 = (TextView) itemview.findViewById(R.id.performance_sale_first);
						title1.setText(cd.getSales().get(0).getUnit());
					}else{
						TextView title = (TextView) itemview.findViewById(R.id.performance_sale_first_text);
						title.setText("暂无汇报");
					}
					
					RelativeLayout model1 = (RelativeLayout)itemview.findViewById(R.id.company_detail_aftersale_layout);
					// Same pattern as the sales block, but it opens the after-sale report screen.
					model1.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, AfterSaleReportHomeActivity.class);
							intent.putExtra("aid", company.getId());
							intent.putExtra("position", position);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
						}
					});
					//售后第一条汇报
					if(cd.getAftersales().size() > 0){
						// Mirrors the sales first-report logic for the after-sale list.
						TextView title = (TextView) itemview.findViewById(R.id.performance_after_first_text);
						title.setText(cd.getAftersales().get(0).getNum());
						
						TextView title1 = (TextView) itemview.findViewById(R.id.performance_after_first);
						title1.setText(cd.getAftersales().get(0).getUnit());
					}else{
						TextView title = (TextView) itemview.findViewById(R.id.performance_after_first_text);
						title.setText("暂无汇报");
					}
					//满意度
					
					RelativeLayout sale_safity_ll = (RelativeLayout) itemview.findViewById(R.id.sale_safity_ll);
					// Sper is shown as received, for example "37.5%", and is then stripped of the
					// percent sign, trimmed and parsed to choose the background.
					TextView msgpush = (TextView)itemview.findViewById(R.id.company_detail_msgpush_text);
					msgpush.setText(cd.getSper());
					
					// Each test selects one 5-point band with the lower bound open and the upper
					// bound closed. For example, 37.5 fails every test until (35,40] and gets
					// bg40, and exactly 40 also gets bg40, not bg45. The bands do not overlap, so
					// at most one setBackgroundResource runs. A value of 0 or below, or above 100,
					// matches none and keeps the layout's background. A string that does not parse
					// throws NumberFormatException, which is caught at the end of handleMessage,
					// so nothing after this point is bound and the state is not set to LOADED.
					if((Float.valueOf(cd.getSper().replace("%", "").trim())>0&&Float.valueOf(cd.getSper().replace("%", "").trim())<5)||Float.valueOf(cd.getSper().replace("%", "").trim())==5){
					sale_safity_ll.setBackgroundResource(R.drawable.sale_safity_bg5);}
					
					if((Float.valueOf(cd.getSper().replace("%", "").trim())>5&&Float.valueOf(cd.getSper().replace("%", "").trim())<10)||Float.valueOf(cd.getSper().replace("%", "").trim())==10){
					sale_safity_ll.setBackgroundResource(R.drawable.sale_safity_bg10);}
					
					if((Float.valueOf(cd.getSper().replace("%", "").trim())>10&&Float.valueOf(cd.getSper().replace("%", "").trim())<15)||Float.valueOf(cd.getSper().replace("%", "").trim())==15){
					sale_safity_ll.setBackgroundResource(R.drawable.sale_safity_bg15);}
					
					if((Float.valueOf(cd.getSper().replace("%", "").trim())>15&&Float.valueOf(cd.getSper().replace("%", "").trim())<20)||Float.valueOf(cd.getSper().replace("%", "").trim())==20){
					sale_safity_ll.setBackgroundResource(R.drawable.sale_safity_bg20);}
					
					if((Float.valueOf(cd.getSper().replace("%", "").trim())>20&&Float.valueOf(cd.getSper().replace("%", "").trim())<25)||Float.valueOf(cd.getSper().replace("%", "").trim())==25){
					sale_safity_ll.setBackgroundResource(R.drawable.sale_safity_bg25);}
					
					if((Float.valueOf(cd.getSper().replace("%", "").trim())>25&&Float.valueOf(cd.getSper().replace("%", "").trim())<30)||Float.valueOf(cd.getSper().replace("%", "").trim())==30){
					sale_safity_ll.setBackgroundResource(R.drawable.sale_safity_bg30);}
					if((Float.valueOf(cd.getSper().replace("%", "").trim())>30&&Float.valueOf(cd.getSper().replace("%", "").trim())<35)||Float.valueOf(cd.getSper().replace("%", "").trim())==35){
					sale_safity_ll.setBackgroundResource(R.drawable.sale_safity_bg35);}
					
					if((Float.valueOf(cd.getSper().replace("%", "").trim())>35&&Float.valueOf(cd.getSper().replace("%", "").trim())<40)||Float.valueOf(cd.getSper().replace("%", "").trim())==40){
					sale_safity_ll.setBackgroundResource(R.drawable.sale_safity_bg40);}
					
					if((Float.valueOf(cd.getSper().replace("%", "").trim())>40&&Float.valueOf(cd.getSper().replace("%", "").trim())<45)||Float.valueOf(cd.getSper().replace("%", "").trim())==45){
					sale_safity_ll.setBackgroundResource(R.drawable.sale_safity_bg45);}
					if((Float.valueOf(cd.getSper().replace("%", "").trim())>45&&Float.valueOf(cd.getSper().replace("%", "").trim())<50)||Float.valueOf(cd.getSper().replace("%", "").trim())==50){
					sale_safity_ll.setBackgroundResource(R.drawable.sale_safity_bg50);}
					
					if((Float.valueOf(cd.getSper().replace("%", "").trim())>50&&Float.valueOf(cd.getSper().replace("%", "").trim())<55)||Float.valueOf(cd.getSper().replace("%", "").trim())==55){
					sale_safity_ll.setBackgroundResource(R.drawable.sale_safity_bg55);}
					
					if((Float.valueOf(cd.getSper().replace("%", "").trim())>55&&Float.valueOf(cd.getSper().replace("%", "").trim())<60)||Float.valueOf(cd.getSper().replace("%", "").trim())==60){
					sale_safity_ll.setBackgroundResource(R.drawable.sale_safity_bg60);}
					
					if((Float.valueOf(cd.getSper().replace("%", "").trim())>60&&Float.valueOf(cd.getSper().replace("%", "").trim())<65)||Float.valueOf(cd.getSper().replace("%", "").trim())==65){
					sale_safity_ll.setBackgroundResource(R.drawable.sale_safity_bg65);}
					
					if((Float.valueOf(cd.getSper().replace("%", "").trim())>65&&Float.valueOf(cd.getSper().replace("%", "").trim())<70)||Float.valueOf(cd.getSper().replace("%", "").trim())==70){
					sale_safity_ll.setBackgroundResource(R.drawable.sale_safity_bg70);}
					
					if((Float.valueOf(cd.getSper().replace("%", "").trim())>70&&Float.valueOf(cd.getSper().replace("%", "").trim())<75)||Float.valueOf(cd.getSper().replace("%", "").trim())==75){
					sale_safity_ll.setBackgroundResource(R.drawable.sale_safity_bg75);}
					
					if((Float.valueOf(cd.getSper().replace("%", "").trim())>75&&Float.valueOf(cd.getSper().replace("%", "").trim())<80)||Float.valueOf(cd.getSper().replace("%", "").trim())==80){
					sale_safity_ll.setBackgroundResource(R.drawable.sale_safity_bg80);}
					
					if((Float.valueOf(cd.getSper().replace("%", "").trim())>80&&Float.valueOf(cd.getSper().replace("%", "").trim())<85)||Float.valueOf(cd.getSper().replace("%", "").trim())==85){
					sale_safity_ll.setBackgroundResource(R.drawable.sale_safity_bg85);}
					
					if((Float.valueOf(cd.getSper().replace("%", "").trim())>85&&Float.valueOf(cd.getSper().replace("%", "").trim())<90)||Float.valueOf(cd.getSper().replace("%", "").trim())==90){
					sale_safity_ll.setBackgroundResource(R.drawable.sale_safity_bg90);}
					
					if((Float.valueOf(cd.getSper().replace("%", "").trim())>90&&Float.valueOf(cd.getSper().replace("%", "").trim())<95)||Float.valueOf(cd.getSper().replace("%", "").trim())==95){
					sale_safity_ll.setBackgroundResource(R.drawable.sale_safity_bg95);}
					
					// Values above 95 and exactly 100 are tested separately but use the same
					// drawable, so the top band is effectively (95,100].
					if(Float.valueOf(cd.getSper().replace("%", "").trim())>95&&Float.valueOf(cd.getSper().replace("%", "").trim())<100){
					sale_safity_ll.setBackgroundResource(R.drawable.sale_safity_bg100);}
					
					if(Float.valueOf(cd.getSper().replace("%", "").trim())==100){
						sale_safity_ll.setBackgroundResource(R.drawable.sale_safity_bg100);}
					//客户满意
					Button comment = (Button)itemview.findViewById(R.id.company_detail_msgpush);
					// The label appends getCscn to the literal prefix by string concatenation, so
					// a null count would appear as the text "null".
					comment.setText("差评+" + cd.getCscn());
					// The button and the whole msgpush row open the same screen with identical
					// extras: the item key holds null and stype is empty, so only the company id
					// varies between companies.
					comment.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,DealerReportSatisficeActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("saleReportUserReportItem", null);  
							bundle.putString("aid", company.getId());
							bundle.putString("stype", "");
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
						}						
					});
					
					// Same listener as the button, so tapping anywhere on the row behaves the
					// same.
					itemview.findViewById(R.id.performance_detail_msgpush_layout).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,DealerReportSatisficeActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("saleReportUserReportItem", null);  
							bundle.putString("aid", company.getId());
							bundle.putString("stype", "");
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
						}						
					});
					
					RelativeLayout aftersale_safity_ll = (RelativeLayout) itemview.findViewById(R.id.aftersale_safity_ll);
					TextView per = (TextView) itemview.findViewById(R.id.performance_appointment_text);
					// Per follows the same parse and band scheme as Sper, but each band selects a
					// drawable from the separately imported R class instead of the sale_safity
					// series.
					per.setText(cd.getPer());
					// Example: "72%" parses to 72.0, fails the tests up to (70,75], and gets that
					// band's drawable. Zero, out-of-range or unparseable input behaves as
					// described for the sale bands.
					if((Float.valueOf(cd.getPer().replace("%", "").trim())>0&&Float.valueOf(cd.getPer().replace("%", "").trim())<5)||Float.valueOf(cd.getPer().replace("%", "").trim())==5){
						aftersale_safity_ll.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_btn_back_black);}
					
					if((Float.valueOf(cd.getPer().replace("%", "").trim())>5&&Float.valueOf(cd.getPer().replace("%", "").trim())<10)||Float.valueOf(cd.getPer().replace("%", "").trim())==10){
						aftersale_safity_ll.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_bg_card_normal);}
					
					if((Float.valueOf(cd.getPer().replace("%", "").trim())>10&&Float.valueOf(cd.getPer().replace("%", "").trim())<15)||Float.valueOf(cd.getPer().replace("%", "").trim())==15){
						aftersale_safity_ll.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_bg_card_projection_night_press);}
					
					if((Float.valueOf(cd.getPer().replace("%", "").trim())>15&&Float.valueOf(cd.getPer().replace("%", "").trim())<20)||Float.valueOf(cd.getPer().replace("%", "").trim())==20){
						aftersale_safity_ll.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_bg_card_projection_normal);}
					
					if((Float.valueOf(cd.getPer().replace("%", "").trim())>20&&Float.valueOf(cd.getPer().replace("%", "").trim())<25)||Float.valueOf(cd.getPer().replace("%", "").trim())==25){
						aftersale_safity_ll.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_bg_card_projection_press);}
					
					if((Float.valueOf(cd.getPer().replace("%", "").trim())>25&&Float.valueOf(cd.getPer().replace("%", "").trim())<30)||Float.valueOf(cd.getPer().replace("%", "").trim())==30){
						aftersale_safity_ll.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_bg_green_ellipse);}
					
					if((Float.valueOf(cd.getPer().replace("%", "").trim())>30&&Float.valueOf(cd.getPer().replace("%", "").trim())<35)||Float.valueOf(cd.getPer().replace("%", "").trim())==35){
						aftersale_safity_ll.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_bg_prj_card_night);}
					if((Float.valueOf(cd.getPer().replace("%", "").trim())>35&&Float.valueOf(cd.getPer().replace("%", "").trim())<40)||Float.valueOf(cd.getPer().replace("%", "").trim())==40){
						aftersale_safity_ll.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_bg_prj_card_selector);}
					
					if((Float.valueOf(cd.getPer().replace("%", "").trim())>40&&Float.valueOf(cd.getPer().replace("%", "").trim())<45)||Float.valueOf(cd.getPer().replace("%", "").trim())==45){
						aftersale_safity_ll.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_bg_red_ellipse);}
					
					if((Float.valueOf(cd.getPer().replace("%", "").trim())>45&&Float.valueOf(cd.getPer().replace("%", "").trim())<50)||Float.valueOf(cd.getPer().replace("%", "").trim())==50){
						aftersale_safity_ll.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_btn_back_black_night);}
					if((Float.valueOf(cd.getPer().replace("%", "").trim())>50&&Float.valueOf(cd.getPer().replace("%", "").trim())<55)||Float.valueOf(cd.getPer().replace("%", "").trim())==55){
						aftersale_safity_ll.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_btn_back_pressed);}
					
					if((Float.valueOf(cd.getPer().replace("%", "").trim())>55&&Float.valueOf(cd.getPer().replace("%", "").trim())<60)||Float.valueOf(cd.getPer().replace("%", "").trim())==60){
						aftersale_safity_ll.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_btn_blue_normal);}
					
					if((Float.valueOf(cd.getPer().replace("%", "").trim())>60&&Float.valueOf(cd.getPer().replace("%", "").trim())<65)||Float.valueOf(cd.getPer().replace("%", "").trim())==65){
						aftersale_safity_ll.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_btn_blue_pressed);}
					if((Float.valueOf(cd.getPer().replace("%", "").trim())>65&&Float.valueOf(cd.getPer().replace("%", "").trim())<70)||Float.valueOf(cd.getPer().replace("%", "").trim())==70){
						aftersale_safity_ll.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_btn_blue_selector);}
					
					if((Float.valueOf(cd.getPer().replace("%", "").trim())>70&&Float.valueOf(cd.getPer().replace("%", "").trim())<75)||Float.valueOf(cd.getPer().replace("%", "").trim())==75){
						aftersale_safity_ll.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_btn_white_normal);}
					
					if((Float.valueOf(cd.getPer().replace("%", "").trim())>75&&Float.valueOf(cd.getPer().replace("%", "").trim())<80)||Float.valueOf(cd.getPer().replace("%", "").trim())==80){
						aftersale_safity_ll.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_btn_white_pressed);}
					
					if((Float.valueOf(cd.getPer().replace("%", "").trim())>80&&Float.valueOf(cd.getPer().replace("%", "").trim())<85)||Float.valueOf(cd.getPer().replace("%", "").trim())==85){
						aftersale_safity_ll.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_btn_white_selector);}
					
					if((Float.valueOf(cd.getPer().replace("%", "").trim())>85&&Float.valueOf(cd.getPer().replace("%", "").trim())<90)||Float.valueOf(cd.getPer().replace("%", "").trim())==90){
						aftersale_safity_ll.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_close);}
					
					if((Float.valueOf(cd.getPer().replace("%", "").trim())>90&&Float.valueOf(cd.getPer().replace("%", "").trim())<95)||Float.valueOf(cd.getPer().replace("%", "").trim())==95){
						aftersale_safity_ll.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_back);}
					
					// The range (95,100) and exactly 100 share one drawable, as in the sale bands.
					if(Float.valueOf(cd.getPer().replace("%", "").trim())>95&&Float.valueOf(cd.getPer().replace("%", "").trim())<100){
						aftersale_safity_ll.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_bg_card_projection_night);}
					
					if(Float.valueOf(cd.getPer().replace("%", "").trim())==100){
						aftersale_safity_ll.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_bg_card_projection_night);}
					//客户满意
					Button aftercomment = (Button)itemview.findViewById(R.id.performance_appointment);
					// Label built from getCcn the same way as the sale button's label.
					aftercomment.setText("差评+" + cd.getCcn());
					// The button and the satisfy layout both open the after-sale satisfaction
					// screen with the company id and baobiaoType "shouhou".
					aftercomment.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,AfterDealerReportSatisficeActivity.class);
							intent.putExtra("aid", company.getId());
							intent.putExtra("baobiaoType", "shouhou");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
						}						
					});
					itemview.findViewById(R.id.company_detail_satisfy_layout).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,AfterDealerReportSatisficeActivity.class);
							intent.putExtra("aid", company.getId());
							intent.putExtra("baobiaoType", "shouhou");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
						}						
					});
					
					//客户反馈
					TextView comment_history = (TextView)itemview.findViewById(R.id.performance_after_third_text);
					// Shows getTsn in the feedback heading; the row opens the complaint list for
					// this company with an empty reporttype.
					comment_history.setText("客户反馈("+cd.getTsn()+")");
					RelativeLayout comment_history_ll = (RelativeLayout)itemview.findViewById(R.id.comment_history);
					comment_history_ll.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,ComplainListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("reporttype", "");  
							bundle.putString("aid", company.getId());
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
						}						
					});
					// Marked LOADED only after every view above is bound; an exception earlier
					// skips this line.
					positionValue[msg.arg1] = LOADED;
					break;
				// Any other what value goes to Handler's default processing, after the date header
				// has already been set.
				default:
					super.handleMessage(msg);
					break;
				}
			}catch(Exception ex){
				// Any failure while binding, including a null itemview or a number that does not
				// parse, is printed and otherwise ignored, leaving the page partly bound.
				ex.printStackTrace();
			}					
		}		
	}

	/**
	 * Fetches one page's data off the UI thread. It always ends by sending exactly one message to
	 * adapterHandler from the finally block, so the handler learns of both success and failure.
	 */
	class Download extends Thread{
		int position;
		public Download(int pos) {
			position = pos;
		}
		@Override
		public void run() {
			// arg1 is set before the try, so even a failure message identifies the page.
			Message msg=new Message();
			msg.arg1=position;	
			try{				
				// url and parames are adapter fields, not locals, so each Download run replaces
				// them.
				url=new StringBuffer("http://203.0.113.10/5/index.php?mod=index&code=info");
				parames=new ArrayList<NameValuePair>();	
				parames.add(new BasicNameValuePair("aid",company.getId()));
				//#advid
				SharedPreferences sprefs=PreferenceManager.getDefaultSharedPreferences(mContext);
				// advid comes from the default SharedPreferences and is sent as an empty string
				// when absent.
				parames.add(new BasicNameValuePair("advid",sprefs.getString("advid", "")));
				//#time
				Calendar cnow = Calendar.getInstance();
				// The time parameter is the current moment shifted back position days, in whole
				// seconds. For position 0 it is now divided by 1000, which keeps the current time
				// of day rather than midnight.
				cnow.add(Calendar.DATE, 0-msg.arg1); 
				Date dnow = cnow.getTime();
				long timestamp = dnow.getTime()/1000;				
				parames.add(new BasicNameValuePair("time",timestamp + ""));

				// Posts the form parameters, parses the reply, and stores the Performance under
				// this position before the message is sent, so the handler can read it.
				PerformanceReturn pr = JsonHelper.toPerformanceReturn(Netlibrary.PostData2Url(url.toString(), parames));
				Performances.put(position, pr.getPerformace());
				
				// Reached only if every step above succeeded.
				msg.what = 4;
			}catch(Exception ex){
				msg.what = 3;
				// Exception text that the handler shows in its Toast.
				msg.obj = ex.getMessage();
				ex.printStackTrace();
			}finally{
				adapterHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public int getCount() {
		// One page only, which is all the one-slot positionValue array allows.
		return 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so identity decides the match.
		return view == object;
	}

	/**
	 * Does nothing: the page stays in the container and in mHashMap, so a late handler message
	 * still finds its view.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
	}

	/**
	 * Inflates the page with no parent and shows the progress bar, hiding the content until the
	 * handler binds data. It caches the view for the handler, adds it at index 0 and returns it as
	 * the page key.
	 */
	@Override
	public Object instantiateItem(View container, final int position) {
		View itemview = LayoutInflater.from(mContext).inflate(R.layout.performance_item, null);
		((LinearLayout)itemview.findViewById(R.id.company_detail_content_layout)).setVisibility(View.INVISIBLE);
		ProgressBar pb = (ProgressBar)itemview.findViewById(R.id.company_detail_empty_processbar);
		pb.setVisibility(View.VISIBLE);
		mHashMap.put(position, itemview);
		((ViewPager) container).addView(itemview, 0);
		return mHashMap.get(position);
	}

	/**
	 * Stores the company whose id is sent with every request and every opened screen. mContext
	 * must be an Activity because the click handlers cast it, and the constructor must run on a
	 * thread with a Looper because AdapterHandler is created here.
	 */
	public PerformanceAdapter( Context ctx,Company parent,Activity activity,String userid,MainReturn mainReturn){	
		this.company=parent;
		mContext = ctx;	
		adapterHandler = new AdapterHandler();
		this.Performances= new HashMap<Integer, Performance>();	
		this.activity = activity;
		this.userid = userid;
		this.returnResult = mainReturn;
	}

	/**
	 * Request URL and parameters, rebuilt by each Download run on its own thread.
	 */
	private List<NameValuePair> parames;
	private StringBuffer url;
	/**
	 * Set once in the constructor; its getId is read by Download and by every click listener.
	 */
	private final Company company;
	/**
	 * Called when a page becomes primary. It starts a download only from NO_LOADED and marks
	 * LOADING first, so repeated calls while a fetch runs start nothing. A failure message resets
	 * the state to NO_LOADED, so the next call retries.
	 */
	@Override
	public void setPrimaryItem(View container, int position, Object object){
		if(positionValue[position]==NO_LOADED){
			positionValue[position] = LOADING;
			Download dl=new Download(position);
			dl.start();
		}
	}
}
