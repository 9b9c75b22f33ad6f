/*
 * Builds one row of a dealer business report list for each SaleReportUserReportItem, showing a
 * time label and six pairs of counts, each pair made of an increment cell and a total cell.
 * getView reads the item's count strings and fills the matching TextView only when the string is
 * present. It greys out and disables cells whose value is "0", and wires each filled cell to open
 * a detail activity. Every click handler sets the shared gotoNext flag to true, packs the report
 * type and the row item into a Bundle, and starts the activity with a slide transition; callers
 * read or reset the flag through getGoToNext and setGoToNext.
 */
package com.torvifen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvifen.dealerreport.DealerReportDriveAppointActivity;
import com.torvifen.dealerreport.DealerReportPriceEnquiryActivity;
import com.torvifen.dealerreport.DealerReportSatisficeActivity;
import com.torvifen.dealerreport.DealerReportTeamMessageListActivity;
import com.torvifen.guest.ReportTheWinnersActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;

import java.util.List;

/**
 * 
 * 功能：经销商端 业务上报列表数据适配器
 * 
 */
public final class DealerReportBusinessReportListAdapter extends BaseAdapter {
	/**
	 * Used both to inflate rows and to start activities. Every click handler also casts it to
	 * Activity, so it must be an Activity instance or any cell click throws ClassCastException.
	 */
	private final Context mContext;
	/**
	 * Held by reference rather than copied, so getCount, getItem and getView always read the
	 * caller's current list contents.
	 */
	private final List<SaleReportUserReportItem> replies;
	/**
	 * Set to true by every cell click just before the detail activity starts. Nothing in this
	 * class sets it back to false, so the owner must clear it through setGoToNext or by writing
	 * the public field directly.
	 */
	public boolean gotoNext = false;
	/**
	 * Passed unchanged into most detail bundles under "returnResult". The two satisfaction cells
	 * call getAid on it at click time, so it must be non-null when those cells are tapped.
	 */
	private MainReturn returnResult;
	/**
	 * Forwarded as "reporttype" in every bundle this adapter builds, whichever cell is tapped.
	 */
	private String reportType;

	/**
	 * Stores all four arguments without checks. A null list makes getCount and getView throw, and
	 * a null MainReturn only fails once a satisfaction cell is clicked.
	 */
	public DealerReportBusinessReportListAdapter(Context context,
			List<SaleReportUserReportItem> replie, String reportType,
			MainReturn mainReturn) {
		this.mContext = context;
		this.replies = replie;
		this.returnResult = mainReturn;
		this.reportType = reportType;
	}

	/**
	 * 标记是否已跳转到详情页面
	 */
	public void setGoToNext(boolean gotoNext) {
		// Apart from the public field, this is the only way to lower the flag again after a click
		// has raised it.
		this.gotoNext = gotoNext;
	}

	/**
	 * Reports whether any cell click has happened since the flag was last cleared.
	 */
	public boolean getGoToNext() {
		return gotoNext;
	}

	@Override
	public int getCount() {
		// The row count equals the list size, so an empty list shows no rows and getView is never
		// called.
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw item. The position must be within the list's range or List.get throws
		// IndexOutOfBoundsException.
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position itself as the id, so an item's id changes whenever items move within
		// the list.
		return position;
	}

	/**
	 * Every call inflates a new row and never uses convertView, so each cell starts from its
	 * layout defaults. Only fields that have data get text, an enabled state and a click listener.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Declared final so the anonymous click handlers below can put this exact item into their
		// bundles.
		final SaleReportUserReportItem reply = replies.get(position);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dealerreport_businessreport_list,
				null);

		TextView nameText = (TextView) view
				.findViewById(R.id.company_item_fans_text);
		// The time is shown only when it is non-null and is neither the literal text "null" nor
		// empty; otherwise the view keeps its layout text. The same three-way check guards every
		// count cell below.
		if (reply.getTime() != null && !reply.getTime().equals("null")
				&& !reply.getTime().equals("")) {
			nameText.setText(reply.getTime());
		}

		// 询价数-增量
		TextView nameTextone = (TextView) view
				.findViewById(R.id.company_item_customers_text_one);
		// Each count cell follows the same order: set the text, disable it if the value is "0",
		// then attach a listener. A null, "null" or empty count skips all three steps, so that
		// cell gets no text and no listener.
		if (reply.getAddbcnum() != null && !reply.getAddbcnum().equals("null")
				&& !reply.getAddbcnum().equals("")) {
			nameTextone.setText(reply.getAddbcnum());

			// A disabled TextView does not deliver clicks, so a zero count is shown but cannot
			// open the detail page even though a listener is attached. Only the exact string "0"
			// matches; "00" or "0.0" stays enabled.
			if (reply.getAddbcnum().equals("0")) {
				nameTextone.setEnabled(false);
				nameTextone.setTextColor(mContext.getResources().getColor(
						com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				nameTextone.setEnabled(true);
			}
			
			// 跳转详情页面
			nameTextone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The flag is raised before startActivity so the owner can tell that a detail
					// page was opened from this list.
					gotoNext = true;
					Intent intent = new Intent(mContext,
							DealerReportPriceEnquiryActivity.class);
					Bundle bundle = new Bundle();
					// Increment cells send stype "1" with rtype "add", and total cells send stype
					// "2" with rtype "total". Every pair follows this scheme except the
					// satisfaction cells, which send stype without any rtype.
					bundle.putString("reporttype", reportType);
					bundle.putString("stype", "1");
					bundle.putString("rtype", "add");
					bundle.putSerializable("returnResult", returnResult);
					bundle.putSerializable("saleReportUserReportItem", reply);
					// The count extra carries the very string the cell displays, so the detail
					// page receives the figure the user tapped.
					bundle.putString("count", reply.getAddbcnum());
					intent.putExtras(bundle);
					// NEW_TASK allows startActivity from a non-Activity context, but the cast on
					// the next call still requires mContext to be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The transition override has to follow startActivity directly to apply to
					// this launch. It pairs a slide-out-left animation from the navigation SDK's
					// resources with the app's push_left_out animation.
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
				}

			});
		}

		// 询价数-总量
		TextView modelText = (TextView) view
				.findViewById(R.id.company_item_binds_text_one);
		// The total inquiry cell mirrors the increment cell above. It sends stype "2", rtype
		// "total", and the item's bcnum as the count.
		if (reply.getBcnum() != null && !reply.getBcnum().equals("null")
				&& !reply.getBcnum().equals("")) {
			modelText.setText(reply.getBcnum());
			if (reply.getBcnum().equals("0")) {
				modelText.setEnabled(false);
				modelText.setTextColor(mContext.getResources().getColor(
						com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				modelText.setEnabled(true);
			}
			// 跳转详情页面
			modelText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					gotoNext = true;
					Intent intent = new Intent(mContext,
							DealerReportPriceEnquiryActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("reporttype", reportType);
					bundle.putString("stype", "2");
					bundle.putString("rtype", "total");
					bundle.putSerializable("returnResult", returnResult);
					bundle.putSerializable("saleReportUserReportItem", reply);
					bundle.putString("count", reply.getBcnum());
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
				}

			});
		}

		// 试驾预约数-增量
		TextView advidnameText = (TextView) view
				.findViewById(R.id.company_item_customers_text_two);
		// The test-drive cells open DealerReportDriveAppointActivity with the same bundle layout
		// as the inquiry cells, taking their count from adddynum.
		if (reply.getAdddynum() != null && !reply.getAdddynum().equals("null")
				&& !reply.getAdddynum().equals("")) {
			advidnameText.setText(reply.getAdddynum());
			if (reply.getAdddynum().equals("0")) {
				advidnameText.setEnabled(false);
				advidnameText.setTextColor(mContext.getResources().getColor(
						com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				advidnameText.setEnabled(true);
			}
			// 跳转详情页面
			advidnameText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					gotoNext = true;
					Intent intent = new Intent(mContext,
							DealerReportDriveAppointActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("reporttype", reportType);
					bundle.putString("stype", "1");
					bundle.putString("rtype", "add");
					bundle.putSerializable("returnResult", returnResult);
					bundle.putSerializable("saleReportUserReportItem", reply);
					bundle.putString("count", reply.getAdddynum());
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
				}

			});
		}

		// 试驾预约数-总量
		TextView yytimeText = (TextView) view
				.findViewById(R.id.company_item_binds_text_two);
		// The total test-drive cell uses the same checks as the increment cell, and dynum serves
		// as both the shown text and the count extra.
		if (reply.getDynum() != null && !reply.getDynum().equals("null")
				&& !reply.getDynum().equals("")) {
			yytimeText.setText(reply.getDynum());
			if (reply.getDynum().equals("0")) {
				yytimeText.setEnabled(false);
				yytimeText.setTextColor(mContext.getResources().getColor(
						com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				yytimeText.setEnabled(true);
			}
			// 跳转详情页面
			yytimeText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					gotoNext = true;
					Intent intent = new Intent(mContext,
							DealerReportDriveAppointActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("reporttype", reportType);
					bundle.putString("stype", "2");
					bundle.putString("rtype", "total");
					bundle.putSerializable("returnResult", returnResult);
					bundle.putSerializable("saleReportUserReportItem", reply);
					bundle.putString("count", reply.getDynum());
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
				}

			});

		}

		// 客户满意度-增量
		TextView advidnameTextone = (TextView) view
				.findViewById(R.id.company_item_customers_text_three);
		// The satisfaction cells build a different bundle. They send no returnResult, no rtype and
		// no count, but they add the aid read from returnResult, and stype tells increment from
		// total.
		if (reply.getAddcomnum() != null
				&& !reply.getAddcomnum().equals("null")
				&& !reply.getAddcomnum().equals("")) {
			advidnameTextone.setText(reply.getAddcomnum());
			if (reply.getAddcomnum().equals("0")) {
				advidnameTextone.setEnabled(false);
				advidnameTextone.setTextColor(mContext.getResources().getColor(
						com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				advidnameTextone.setEnabled(true);
			}
			// 跳转详情页面
			advidnameTextone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					gotoNext = true;
					Intent intent = new Intent(mContext,
							DealerReportSatisficeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("reporttype", reportType);
					bundle.putSerializable("saleReportUserReportItem", reply);
					// This is read when the user clicks, not when the row is built, so
					// returnResult must still be non-null at that point or the click throws
					// NullPointerException.
					bundle.putString("aid", returnResult.getAid());
					bundle.putString("stype", "1");
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
				}

			});
		}

		// 客户满意度-总量
		TextView yytimeTextone = (TextView) view
				.findViewById(R.id.company_item_binds_text_three);
		// The total satisfaction cell is identical to the increment handler except that it sends
		// stype "2".
		if (reply.getComnum() != null && !reply.getComnum().equals("null")
				&& !reply.getComnum().equals("")) {
			yytimeTextone.setText(reply.getComnum());
			if (reply.getComnum().equals("0")) {
				yytimeTextone.setEnabled(false);
				yytimeTextone.setTextColor(mContext.getResources().getColor(
						com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				yytimeTextone.setEnabled(true);
			}

			// 跳转详情页面
			yytimeTextone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					gotoNext = true;
					Intent intent = new Intent(mContext,
							DealerReportSatisficeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("reporttype", reportType);
					bundle.putSerializable("saleReportUserReportItem", reply);
					bundle.putString("aid", returnResult.getAid());
					bundle.putString("stype", "2");
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
				}
			});
		}

		// 增量
		TextView advidnameTexttwo = (TextView) view
				.findViewById(R.id.company_item_customers_text_four);
		// The fourth pair opens ReportTheWinnersActivity. Unlike the inquiry and test-drive cells,
		// its bundle carries no count, so the target only gets the item and the MainReturn.
		if (reply.getAddprnum() != null && !reply.getAddprnum().equals("null")
				&& !reply.getAddprnum().equals("")) {
			advidnameTexttwo.setText(reply.getAddprnum());
			if (reply.getAddprnum().equals("0")) {
				advidnameTexttwo.setEnabled(false);
				advidnameTexttwo.setTextColor(mContext.getResources().getColor(
						com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				advidnameTexttwo.setEnabled(true);
			}

			// 跳转详情页面
			advidnameTexttwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					gotoNext = true;
					Intent intent = new Intent(mContext,
							ReportTheWinnersActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("reporttype", reportType);
					// A fixed indexreport value is added only for this pair, alongside the usual
					// stype and rtype.
					bundle.putString("indexreport", "xiaoshoureport");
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

		// 总量
		TextView yytimeTexttwo = (TextView) view
				.findViewById(R.id.company_item_binds_text_four);
		// The total counterpart sends stype "2" and rtype "total" to the same activity, together
		// with the same fixed indexreport value.
		if (reply.getPrnum() != null && !reply.getPrnum().equals("null")
				&& !reply.getPrnum().equals("")) {
			yytimeTexttwo.setText(reply.getPrnum());
			if (reply.getPrnum().equals("0")) {
				yytimeTexttwo.setEnabled(false);
				yytimeTexttwo.setTextColor(mContext.getResources().getColor(
						com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				yytimeTexttwo.setEnabled(true);
			}
			// 跳转详情页面
			yytimeTexttwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					gotoNext = true;
					Intent intent = new Intent(mContext,
							ReportTheWinnersActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("reporttype", reportType);
					bundle.putString("indexreport", "xiaoshoureport");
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

		// 增量
		TextView advidnameTextthree = (TextView) view
				.findViewById(R.id.company_item_customers_text_five);
		// The fifth pair opens DealerReportTeamMessageListActivity without a messageType extra.
		// That missing extra is what separates it from the sixth pair, which launches the same
		// activity.
		if (reply.getAddnsnum() != null
				&& !reply.getAddnsnum().equals("null")
				&& !reply.getAddnsnum().equals("")) {
			advidnameTextthree.setText(reply.getAddnsnum());
			if (reply.getAddnsnum().equals("0")) {
				advidnameTextthree.setEnabled(false);
				advidnameTextthree.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				advidnameTextthree.setEnabled(true);
			}
			// 跳转详情页面
			advidnameTextthree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					gotoNext = true;
					Intent intent = new Intent(mContext,
							DealerReportTeamMessageListActivity.class);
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

		// 总量
		TextView yytimeTextthree = (TextView) view
				.findViewById(R.id.company_item_binds_text_five);
		// The total counterpart of the fifth pair goes to the same activity with stype "2" and
		// rtype "total", still without messageType.
		if (reply.getNsnum() != null && !reply.getNsnum().equals("null")
				&& !reply.getNsnum().equals("")) {
			yytimeTextthree.setText(reply.getNsnum());
			if (reply.getNsnum().equals("0")) {
				yytimeTextthree.setEnabled(false);
				yytimeTextthree.setTextColor(mContext.getResources().getColor(
						com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				yytimeTextthree.setEnabled(true);
			}
			// 跳转详情页面
			yytimeTextthree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					gotoNext = true;
					Intent intent = new Intent(mContext,
							DealerReportTeamMessageListActivity.class);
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

		// 微信消息数-增量
		TextView wxqfADD = (TextView) view
				.findViewById(R.id.company_item_customers_text_six);
		// The sixth pair reuses DealerReportTeamMessageListActivity and differs from the fifth
		// pair only by messageType "wx" in its bundles.
		if (reply.getAddwxnum() != null && !reply.getAddwxnum().equals("null")
				&& !reply.getAddwxnum().equals("")) {
			wxqfADD.setText(reply.getAddwxnum());
			if (reply.getAddwxnum().equals("0")) {
				wxqfADD.setEnabled(false);
				wxqfADD.setTextColor(mContext.getResources().getColor(
						com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				wxqfADD.setEnabled(true);
			}
			// 跳转详情页面
			wxqfADD.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					gotoNext = true;
					Intent intent = new Intent(mContext,
							DealerReportTeamMessageListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("reporttype", reportType);
					bundle.putSerializable("saleReportUserReportItem", reply);
					bundle.putSerializable("returnResult", returnResult);
					// Apart from stype and rtype, this extra is the only value that lets the
					// target activity tell these launches from the fifth pair's launches.
					bundle.putString("messageType", "wx");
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

		// 微信消息数-总量
		TextView wxqf = (TextView) view
				.findViewById(R.id.company_item_binds_text_six);
		// The total counterpart carries messageType "wx", stype "2" and rtype "total". Its zero
		// check and enabled handling match every other cell.
		if (reply.getWxnum() != null && !reply.getWxnum().equals("null")
				&& !reply.getWxnum().equals("")) {
			wxqf.setText(reply.getWxnum());
			if (reply.getWxnum().equals("0")) {
				wxqf.setEnabled(false);
				wxqf.setTextColor(mContext.getResources().getColor(
						com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				wxqf.setEnabled(true);
			}
			// 跳转详情页面
			wxqf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					gotoNext = true;
					Intent intent = new Intent(mContext,
							DealerReportTeamMessageListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("reporttype", reportType);
					bundle.putSerializable("saleReportUserReportItem", reply);
					bundle.putSerializable("returnResult", returnResult);
					bundle.putString("stype", "2");
					bundle.putString("messageType", "wx");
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

		// The row is returned with listeners bound to this position's item. Nothing is cached, so
		// the next call for the same position rebuilds the row from scratch.
		return view;
	}

}
