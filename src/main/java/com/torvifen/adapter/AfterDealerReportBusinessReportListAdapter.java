/*
 * Fills a list with one row per report item, built from a layout of paired count cells: an "add"
 * count and a "total" count for several follow-up categories. Each call to getView inflates a new
 * row and fills each cell from the item's string fields, with no value check beyond null, empty
 * and the literal text "null". A cell showing "0" is disabled and recoloured; any other value
 * leaves it enabled with a click listener. A click sets the shared gotoNext flag and starts a
 * detail screen with a Bundle of report data. For the first four pairs, the role code read from
 * default SharedPreferences chooses which of two screens opens.
 */
package com.torvifen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvifen.dealerreport.AfterDealerReportSatisficeActivity;
import com.torvifen.dealerreport.AfterDealerReportTeamMessageListActivity;
import com.torvifen.dealerreport.DealerReportContinueInsuActivity;
import com.torvifen.dealerreport.DealerReportRepairAppointActivity;
import com.torvifen.guest.ReportTheWinnersActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.serviceworkbench.ServiceWorkBenchPriceInsuranceActivity;
import com.torvifen.serviceworkbench.ServiceWorkBenchRepairAppointActivity;

import java.util.List;

/**
 * Extends BaseAdapter. getCount, getItem and getItemId all index straight into the supplied list,
 * so row position and list index are the same value.
 */
public final class AfterDealerReportBusinessReportListAdapter extends BaseAdapter {
	
	/**
	 * Held by reference and never copied. Changes the caller makes to the list show in the adapter
	 * only after the owner refreshes it. A null list throws as soon as getCount runs.
	 */
	private final List<SaleReportUserReportItem> replies;
	private final Context mContext;
	/**
	 * Public and also reachable through setGoToNext and getGoToNext. Every click handler in
	 * getView sets it to true before starting a screen. Nothing in this class clears it again;
	 * only setGoToNext does.
	 */
	public boolean gotoNext=false;
	/**
	 * Passed unchanged into most launched screens as the "returnResult" extra. The satisfaction
	 * cells read only its aid, so those clicks need it to be non-null.
	 */
	private MainReturn returnResult;
	/**
	 * Sent as the "reporttype" extra on the role-"1" paths and on the later categories. The
	 * role-other insurance and appointment "add" paths send it as "dtype" instead, and their
	 * "reporttype" is the fixed "shouhou".
	 */
	private String reportType;
	
	
	/**
	 * Stores all four arguments without any checks. mContext must be an Activity, because every
	 * click handler casts it to Activity to call overridePendingTransition.
	 */
	public AfterDealerReportBusinessReportListAdapter(Context context, List<SaleReportUserReportItem> replie,String reportType,
			MainReturn mainReturn) {
		this. mContext = context;
		replies = replie;//新数据
		returnResult = mainReturn;
		this.reportType = reportType;
	}
	/**
	 * Lets the owner reset or preset the flag that the click handlers set, for example clearing it
	 * again after returning from a launched screen.
	 */
	public void setGoToNext(boolean gotoNext){
		this.gotoNext = gotoNext;
	}
	public boolean getGoToNext(){
		return gotoNext;
	}
	@Override
	public int getCount() {
		// The row count is exactly the list size, so an empty list shows no rows and getView is
		// never called.
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are only stable while the list order stays the same.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Declared final so every anonymous click listener below can capture the same item. It is
		// then serialized into the launched screen's extras.
		final SaleReportUserReportItem reply = replies.get(position);
		@SuppressWarnings("static-access")
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		// Ignores convertView and inflates a new row on every call, so enabled state, colours and
		// listeners from an earlier row never carry over. A cell whose value fails the check keeps
		// the layout's default text and gets no listener.
		View view = inflater.inflate(R.layout.afterdealerreport_businessreport_list, null);
		
		//客户维系
		TextView nameText = (TextView) view.findViewById(R.id.company_item_fans_text);
		// A value is shown only if it is non-null, not empty and not the literal string "null".
		// That literal can arrive when a JSON null is turned into text. The same three-part test
		// guards every cell below.
		if (reply.getTime() != null && !reply.getTime().equals("null")
				&& !reply.getTime().equals("")) {
			nameText.setText(reply.getTime());
		}
		SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Read once per row and captured by the listeners. A missing preference gives "", which is
		// not "1", so that case takes the else branch in the first four categories.
		final String roleCode = sprefs.getString("rolecode", "");
		//续保跟进
		TextView nameTextone = (TextView) view.findViewById(R.id.company_item_customers_text_one);
		if (reply.getAddxbnum() != null && !reply.getAddxbnum().equals("null")
				&& !reply.getAddxbnum().equals("")) {
			nameTextone.setText(reply.getAddxbnum());
			
			// The comparison is exact text, so "0" disables the cell but "00" or "0.0" does not. A
			// disabled TextView does not deliver clicks even though a listener is attached below.
			// For example, "0" gives a greyed, inert cell, while "3" stays clickable.
			if (reply.getAddxbnum().equals("0")) {
				nameTextone.setEnabled(false);
				nameTextone.setTextColor(mContext
						.getResources().getColor(
								com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				nameTextone.setEnabled(true);
			
			}
			// The listener is set only inside the guard, so an absent value means no listener at
			// all. It is attached even for "0"; only the disabled state stops the click.
			nameTextone.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					gotoNext = true;
				 // Role "1" opens the dealer insurance screen with full report context. Any other
				 // role, including an empty one, opens the service workbench insurance screen.
				 if(roleCode.equals("1")){
					Intent intent = new Intent(
							mContext,
							DealerReportContinueInsuActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("reporttype", reportType);
					bundle.putString("stype", "1");
					bundle.putString("rtype", "add");
					// Passes the displayed text as the count. A click on a cell showing "7"
					// therefore sends count "7" together with stype "1" and rtype "add".
					bundle.putString("count", reply.getAddxbnum());
					bundle.putSerializable("returnResult", returnResult);
					bundle.putSerializable(
							"saleReportUserReportItem", reply);
					
					intent.putExtras(bundle);
					// Adds FLAG_ACTIVITY_NEW_TASK, which Android needs when starting an activity
					// from a non-Activity context. The Activity cast just after still assumes
					// mContext is an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					((Activity) mContext)
					.overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
				 }else {
					 Intent intent = new Intent(
								mContext,
								ServiceWorkBenchPriceInsuranceActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("reporttype", "shouhou");
						bundle.putSerializable("returnResult",returnResult);
								
						bundle.putString("uid","");
						// Position 1000 is the value this path sends for the "add" cells. The
						// "total" counterparts in the else branches below send 0, and they pass
						// neither dtype nor the item.
						bundle.putInt("position", 1000);
						bundle.putString("dtype", reportType);
						bundle.putSerializable(
								"saleReportUserReportItem", reply);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
						((Activity) mContext)
								.overridePendingTransition(
										com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
										R.anim.push_left_out);
				 }
				}
			});
		}
		//续保
		TextView modelText = (TextView) view.findViewById(R.id.company_item_binds_text_one);
		// The total-insurance cell repeats the pattern of the add cell above. Only its data
		// differs: stype "2", rtype "total" and count from getXbnum.
		if (reply.getXbnum() != null && !reply.getXbnum().equals("null")
				&& !reply.getXbnum().equals("")) {
			modelText.setText(reply.getXbnum());
			
			if (reply.getXbnum().equals("0")) {
				modelText.setEnabled(false);
				modelText.setTextColor(mContext
						.getResources().getColor(
								com.baidu.navisdk.R.id.progress_tip_text));
			}  else {
				modelText.setEnabled(true);
			}
			
			modelText.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					gotoNext = true;
				 if(roleCode.equals("1")){
					Intent intent = new Intent(
											mContext,
											DealerReportContinueInsuActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("reporttype", reportType);
									// "2"/"total" marks the total column. Every add/total pair in
									// this method pairs stype "1" with rtype "add" and stype "2"
									// with rtype "total", wherever those extras are sent.
									bundle.putString("stype", "2");
									bundle.putString("rtype", "total");
									bundle.putString("count", reply.getXbnum());
									bundle.putSerializable("returnResult", returnResult);
									
									bundle.putSerializable(
											"saleReportUserReportItem", reply);
									intent.putExtras(bundle);
									
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mContext.startActivity(intent);
									((Activity) mContext)
											.overridePendingTransition(
													com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
													R.anim.push_left_out);
				 }else {
					 // The role-other total path sends only reporttype "shouhou", returnResult, an
					 // empty uid and position 0. It adds no intent flags and sends no item or
					 // dtype.
					 Intent intent = new Intent(
												mContext,
												ServiceWorkBenchPriceInsuranceActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("reporttype", "shouhou");
										bundle.putSerializable("returnResult",returnResult);
										bundle.putString("uid","");
										bundle.putInt("position", 0);
										intent.putExtras(bundle);														
										mContext.startActivity(intent);
										((Activity) mContext)
												.overridePendingTransition(
														com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
														R.anim.push_left_out);
				 }
				}
			});
		}
		
		//预约跟进
		TextView advidnameText = (TextView) view.findViewById(R.id.company_item_customers_text_two);
		// The appointment pair follows the same structure as the insurance pair, but it targets
		// the repair-appointment screens and reads getAddyynum and getYynum.
		if (reply.getAddyynum() != null && !reply.getAddyynum().equals("null")
				&& !reply.getAddyynum().equals("")) {
			advidnameText.setText(reply.getAddyynum());
			
			if (reply.getAddyynum().equals("0")) {
				advidnameText.setEnabled(false);
				advidnameText.setTextColor(mContext
						.getResources().getColor(
								com.baidu.navisdk.R.id.progress_tip_text));
			}  else {
				advidnameText.setEnabled(true);
			}
			
			advidnameText.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					gotoNext = true;
				 // Role "1" sends reportType, stype "1", rtype "add" and the shown count to the
				 // dealer repair-appointment screen.
				 if(roleCode.equals("1")){
					Intent intent = new Intent(
							mContext,
							DealerReportRepairAppointActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("reporttype", reportType);
					bundle.putString("stype", "1");
					bundle.putString("rtype", "add");
					bundle.putString("count", reply.getAddyynum());
					bundle.putSerializable("returnResult", returnResult);
					
					bundle.putSerializable(
							"saleReportUserReportItem", reply);
					intent.putExtras(bundle);
					
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					((Activity) mContext)
							.overridePendingTransition(
									com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
									R.anim.push_left_out);
				 }else {
					 // Unlike the insurance add path, this branch also adds
					 // FLAG_ACTIVITY_NEW_TASK. It passes position 1000 with dtype set to the
					 // adapter's reportType.
					 Intent intent = new Intent(
								mContext,
								ServiceWorkBenchRepairAppointActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("reporttype", "shouhou");
						bundle.putSerializable("returnResult",returnResult);
								
						bundle.putString("uid","");
						bundle.putInt("position", 1000);
						bundle.putString("dtype", reportType);
						bundle.putSerializable(
								"saleReportUserReportItem", reply);
						intent.putExtras(bundle);
						
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						((Activity) mContext)
								.overridePendingTransition(
										com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
										R.anim.push_left_out);
				 }
				}
			});
		}
		//预约
		TextView yytimeText = (TextView)view.findViewById(R.id.company_item_binds_text_two);
		// The total-appointment cell takes the total values stype "2" and rtype "total" on the
		// role-"1" path. It uses position 0 on the other path.
		if (reply.getYynum() != null && !reply.getYynum().equals("null")
				&& !reply.getYynum().equals("")) {
			yytimeText.setText(reply.getYynum());
			
			if (reply.getYynum().equals("0")) {
				yytimeText.setEnabled(false);
				yytimeText.setTextColor(mContext
						.getResources().getColor(
								com.baidu.navisdk.R.id.progress_tip_text));
			}  else {
				yytimeText.setEnabled(true);
			}
			
			yytimeText.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					gotoNext = true;
				 if(roleCode.equals("1")){
					Intent intent = new Intent(
											mContext,
											DealerReportRepairAppointActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("reporttype", reportType);
									bundle.putString("stype", "2");
									bundle.putString("rtype", "total");
									bundle.putString("count", reply.getYynum());
									bundle.putSerializable("returnResult", returnResult);
									
									bundle.putSerializable(
											"saleReportUserReportItem", reply);
									intent.putExtras(bundle);
									
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mContext.startActivity(intent);
									((Activity) mContext)
											.overridePendingTransition(
													com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
													R.anim.push_left_out);
				 }else {
					 // The role-other total path sends no dtype and no item, the same as the
					 // insurance total path. It does add FLAG_ACTIVITY_NEW_TASK.
					 Intent intent = new Intent(
												mContext,
												ServiceWorkBenchRepairAppointActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("reporttype", "shouhou");
										bundle.putSerializable("returnResult",returnResult);
										bundle.putString("uid","");
										bundle.putInt("position", 0);
										intent.putExtras(bundle);
										
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										mContext.startActivity(intent);
										((Activity) mContext)
												.overridePendingTransition(
														com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
														R.anim.push_left_out);
				 }
				}
			});
		}
		
		//满意度跟进
		TextView advidnameTextone = (TextView) view.findViewById(R.id.company_item_customers_text_three);
		// The satisfaction pair does not branch on the role: both cells always open the same
		// satisfaction screen, whatever the role code.
		if (reply.getAddcomnum() != null && !reply.getAddcomnum().equals("null")
				&& !reply.getAddcomnum().equals("")) {
			advidnameTextone.setText(reply.getAddcomnum());
			
			if (reply.getAddcomnum().equals("0")) {
				advidnameTextone.setEnabled(false);
				advidnameTextone.setTextColor(mContext
						.getResources().getColor(
								com.baidu.navisdk.R.id.progress_tip_text));
			}  else {
				advidnameTextone.setEnabled(true);
			}
			
			advidnameTextone.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					gotoNext = true;
				
					 Intent intent = new Intent(
								mContext,
								AfterDealerReportSatisficeActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("reporttype", reportType);
						bundle.putSerializable("saleReportUserReportItem", reply);
						// Sends the aid string taken from returnResult instead of the whole
						// object. A null returnResult would therefore throw here at click time,
						// not when the row is built.
						bundle.putString("aid", returnResult.getAid());
						bundle.putString("stype", "1");
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						((Activity) mContext)
								.overridePendingTransition(
										com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
										R.anim.push_left_out);
				}
			});
		}
		//满意度
		TextView yytimeTextone = (TextView) view.findViewById(R.id.company_item_binds_text_three);
		// The total satisfaction cell differs from the add cell only by stype "2". No rtype or
		// count is sent on the satisfaction paths.
		if (reply.getComnum() != null && !reply.getComnum().equals("null")
				&& !reply.getComnum().equals("")) {
			yytimeTextone.setText(reply.getComnum());
			
			if (reply.getComnum().equals("0")) {
				yytimeTextone.setEnabled(false);
				yytimeTextone.setTextColor(mContext
						.getResources().getColor(
								com.baidu.navisdk.R.id.progress_tip_text));
			}  else {
				yytimeTextone.setEnabled(true);
			}
			
			yytimeTextone.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					gotoNext = true;
				
					Intent intent = new Intent(
							mContext,
							AfterDealerReportSatisficeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("reporttype",reportType);
					bundle.putSerializable("saleReportUserReportItem", reply);
					bundle.putString("aid", returnResult.getAid());
					// The launched screen must tell the two cells apart by stype alone, because
					// reporttype, item and aid are the same for both.
					bundle.putString("stype", "2");
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					((Activity) mContext)
							.overridePendingTransition(
									com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
									R.anim.push_left_out);
				}
			});
		}
		
		//推荐客户跟进
		TextView advidnameTexttwo = (TextView) view.findViewById(R.id.company_item_customers_text_four);
		// The referral pair opens the winners report screen for either role. It sends the report
		// context plus an extra "indexreport" marker.
		if (reply.getAddprnum() != null && !reply.getAddprnum().equals("null")
				&& !reply.getAddprnum().equals("")) {
			advidnameTexttwo.setText(reply.getAddprnum());
			
			
			if (reply.getAddprnum().equals("0")) {
				advidnameTexttwo.setEnabled(false);
				advidnameTexttwo.setTextColor(mContext
						.getResources().getColor(
								com.baidu.navisdk.R.id.progress_tip_text));
			}  else {
				advidnameTexttwo.setEnabled(true);
			}
			advidnameTexttwo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoNext = true;
					Intent intent = new Intent(mContext,
							ReportTheWinnersActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("reporttype",reportType);
					// A fixed marker that the add and total referral clicks both send, alongside
					// the adapter's reportType.
					bundle.putString("indexreport", "shouhoureport");
					bundle.putSerializable("saleReportUserReportItem", reply);
					bundle.putSerializable("returnResult", returnResult);
					bundle.putString("stype", "1");
					bundle.putString("rtype", "add");
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
				}
			});
		}
		//推荐客户
		TextView yytimeTexttwo = (TextView) view.findViewById(R.id.company_item_binds_text_four);
		// The total referral cell matches the add cell except that it sends stype "2" and rtype
		// "total".
		if (reply.getPrnum() != null && !reply.getPrnum().equals("null")
				&& !reply.getPrnum().equals("")) {
			yytimeTexttwo.setText(reply.getPrnum());
			
			
			if (reply.getPrnum().equals("0")) {
				yytimeTexttwo.setEnabled(false);
				yytimeTexttwo.setTextColor(mContext
						.getResources().getColor(
								com.baidu.navisdk.R.id.progress_tip_text));
			}  else {
				yytimeTexttwo.setEnabled(true);
			}
			
			yytimeTexttwo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoNext = true;
					Intent intent = new Intent(mContext,
							ReportTheWinnersActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("reporttype", reportType);
					bundle.putString("indexreport", "shouhoureport");
					bundle.putSerializable("saleReportUserReportItem", reply);
					bundle.putSerializable("returnResult", returnResult);
					bundle.putString("stype", "2");
					bundle.putString("rtype", "total");
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
				}
			});
		}
		
		
		// This pair has no label comment in the row code. It reads getAddnsnum and getNsnum and
		// opens the team message list screen.
		TextView advidnameTextthree = (TextView) view.findViewById(R.id.company_item_customers_text_five);
		if (reply.getAddnsnum() != null && !reply.getAddnsnum().equals("null")
				&& !reply.getAddnsnum().equals("")) {
			advidnameTextthree.setText(reply.getAddnsnum());
			 
			if (reply.getAddnsnum().equals("0")) {
				advidnameTextthree.setEnabled(false);
				advidnameTextthree.setTextColor(mContext
						.getResources().getColor(
								com.baidu.navisdk.R.id.progress_tip_text));
			}  else {
				advidnameTextthree.setEnabled(true);
				
			}
			
			// No role branch here. Both cells send reportType, the item, returnResult and the
			// stype/rtype pair, and leave out messageType.
			advidnameTextthree.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoNext = true;
					Intent intent = new Intent(mContext,
							AfterDealerReportTeamMessageListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("reporttype", reportType);
					
					bundle.putSerializable("saleReportUserReportItem", reply);
					bundle.putSerializable("returnResult", returnResult);
					bundle.putString("stype", "1");
					bundle.putString("rtype", "add");
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
				}
			});
		}
		
		// The total cell of the same pair sends the total stype/rtype values to the same message
		// list screen.
		TextView yytimeTextthree = (TextView) view.findViewById(R.id.company_item_binds_text_five);
		if (reply.getNsnum() != null && !reply.getNsnum().equals("null")
				&& !reply.getNsnum().equals("")) {
			yytimeTextthree.setText(reply.getNsnum());
			
			if (reply.getNsnum().equals("0")) {
				yytimeTextthree.setEnabled(false);
				yytimeTextthree.setTextColor(mContext
						.getResources().getColor(
								com.baidu.navisdk.R.id.progress_tip_text));
			}  else {
				yytimeTextthree.setEnabled(true);
			}
			yytimeTextthree.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoNext = true;
					Intent intent = new Intent(mContext,
							AfterDealerReportTeamMessageListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("reporttype", reportType);
					bundle.putSerializable("saleReportUserReportItem", reply);
					bundle.putSerializable("returnResult", returnResult);
					bundle.putString("stype", "2");
					bundle.putString("rtype", "total");
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
								
				}
			});
		}
		
		
		// This last pair also opens the team message list screen. It adds messageType "wx", which
		// is the only extra that separates its clicks from the pair above.
		TextView wxqfAdd= (TextView) view.findViewById(R.id.company_item_customers_text_six);
		if (reply.getAddwxnum() != null && !reply.getAddwxnum().equals("null")
				&& !reply.getAddwxnum().equals("")) {
			wxqfAdd.setText(reply.getAddwxnum());
			
			if (reply.getAddwxnum().equals("0")) {
				wxqfAdd.setEnabled(false);
				wxqfAdd.setTextColor(mContext
						.getResources().getColor(
								com.baidu.navisdk.R.id.progress_tip_text));
			}  else {
				wxqfAdd.setEnabled(true);
			} 
			
			wxqfAdd.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoNext = true;
					Intent intent = new Intent(mContext,
							AfterDealerReportTeamMessageListActivity.class);
					Bundle bundle = new Bundle();
					
					bundle.putString("reporttype", reportType);
					bundle.putSerializable("saleReportUserReportItem", reply);
					bundle.putSerializable("returnResult", returnResult);
					bundle.putString("stype", "1");
					bundle.putString("rtype", "add");
					// Without this extra, the same screen would receive exactly the same bundle as
					// a click on the add cell of the previous pair.
					bundle.putString("messageType", "wx");
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
				}
			});
		}
		
		
		// The total cell repeats the add cell with stype "2", rtype "total" and the same
		// messageType "wx".
		TextView wxqf = (TextView) view.findViewById(R.id.company_item_binds_text_six);
		if (reply.getWxnum() != null && !reply.getWxnum().equals("null")
				&& !reply.getWxnum().equals("")) {
			wxqf.setText(reply.getWxnum());
			
			if (reply.getWxnum().equals("0")) {
				wxqf.setEnabled(false);
				wxqf.setTextColor(mContext
						.getResources().getColor(
								com.baidu.navisdk.R.id.progress_tip_text));
			}  else {
				wxqf.setEnabled(true);
			}
			
			wxqf.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoNext = true;
					Intent intent = new Intent(mContext,
							AfterDealerReportTeamMessageListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("reporttype", reportType);
					bundle.putSerializable("saleReportUserReportItem", reply);
					bundle.putSerializable("returnResult", returnResult);
					bundle.putString("stype", "2");
					bundle.putString("rtype", "total");
					bundle.putString("messageType", "wx");
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
								
				}
			});
		}
				
		// Returns the newly inflated row. Guarded cells without valid data keep the layout's
		// default text and are left unclickable.
		return view;
	}
}
