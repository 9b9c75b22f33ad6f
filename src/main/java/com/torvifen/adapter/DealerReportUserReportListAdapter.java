/*
 * Fills one statistics row per SaleReportUserReportItem: a time label followed by four pairs of
 * counts, read from the customers, ausers, cusers and tusers getters and their add- counterparts.
 * A count is written only when it is not null, the text "null" or empty, and a value of "0" also
 * disables its view and changes its color. Every tap goes through goToCustomListActivity with a
 * pair code rtype, a figure code stype and the shown count. That call sets gotoNext and opens
 * DealerReportCustomListActivity.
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

import com.torvifen.dealerreport.DealerReportCustomListActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;

import java.util.List;

/**
 * 报表：用户统计列表的适配器
 * 
 */
public final class DealerReportUserReportListAdapter extends BaseAdapter {
	/** 点击跳转到下一级页面 */
	public boolean gotoNext = false;

	/**
	 * Kept by reference as passed in; getCount, getItem and getView read it directly, so it must
	 * not be null.
	 */
	private final List<SaleReportUserReportItem> replies;

	private final Context mContext;
	/**
	 * Passed unchanged to the next screen under "reporttype"; the constructor overwrites the empty
	 * default with whatever it receives, null included.
	 */
	private String reportType = "";// 报表类型
	/**
	 * The same MainReturn instance goes into every launch Bundle under "returnResult".
	 */
	private MainReturn returnResult;

	/********************************** 构造方法 ***************************************************************/

	public DealerReportUserReportListAdapter(Context context,
			List<SaleReportUserReportItem> list, String reportType2,
			MainReturn msg) {
		super();
		mContext = context;
		replies = list;
		reportType = reportType2;
		returnResult = msg;
	}

	/**
	 * 是否跳转到下一级页面
	 * 
	 * @param gotoNext2
	 */
	public void setGoToNext(boolean gotoNext2) {
		gotoNext = gotoNext2;
	}

	/**
	 * 
	 * 返回是否跳转到下一级页面
	 */

	public boolean getGoToNext() {
		return gotoNext;
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		final SaleReportUserReportItem reply = replies.get(position);

		// A new row is inflated each call, so a count skipped by its checks shows the layout's
		// default text rather than another row's value.
		view = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dealerreport_userreport_list, null);
		// 跟进时间控件
		TextView nameText = (TextView) view
				.findViewById(R.id.company_item_fans_text);
		// The literal string "null" is treated as missing, the same as null or empty.
		if (reply.getTime() != null && !reply.getTime().equals("null")
				&& !reply.getTime().equals("")) {
			nameText.setText(reply.getTime());
		}
		// 新增点客水控件
		final TextView nameTextone = (TextView) view
				.findViewById(R.id.company_item_customers_text_one);
		if (reply.getAddcustomers() != null
				&& !reply.getAddcustomers().equals("null")
				&& !reply.getAddcustomers().equals("")) {
			nameTextone.setText(reply.getAddcustomers());
			// A disabled view does not deliver clicks, so a "0" count is shown but its listener
			// never opens the list; any other value stays tappable.
			if (reply.getAddcustomers().equals("0")) {
				nameTextone.setEnabled(false);
				nameTextone.setTextColor(mContext.getResources().getColor(
						com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				nameTextone.setEnabled(true);
			}
			// rtype names the pair ("0" customers, "1" ausers, "2" cusers, "3" tusers) and stype
			// the figure within it ("1" for the add- count, "2" for the total).
			nameTextone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					goToCustomListActivity(reply, "0", "1",
							reply.getAddcustomers());
				}
			});
		}
		// 点客水控件
		final TextView modelText = (TextView) view
				.findViewById(R.id.company_item_binds_text_one);
		// Each block below repeats the same check, disable-on-"0" and click pattern for its own
		// getter and codes.
		if (reply.getCustomers() != null
				&& !reply.getCustomers().equals("null")
				&& !reply.getCustomers().equals("")) {
			modelText.setText(reply.getCustomers());
			if (reply.getCustomers().equals("0")) {
				modelText.setEnabled(false);
				modelText.setTextColor(mContext.getResources().getColor(
						com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				modelText.setEnabled(true);
			}
			modelText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					goToCustomListActivity(reply, "0", "2",
							reply.getCustomers());
				}
			});
		}
		// 新增接待用户数控件
		TextView advidnameText = (TextView) view
				.findViewById(R.id.company_item_customers_text_two);
		if (reply.getAddausers() != null
				&& !reply.getAddausers().equals("null")
				&& !reply.getAddausers().equals("")) {
			advidnameText.setText(reply.getAddausers());
			if (reply.getAddausers().equals("0")) {
				advidnameText.setEnabled(false);
				advidnameText.setTextColor(mContext.getResources().getColor(
						com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				advidnameText.setEnabled(true);
			}
			advidnameText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					goToCustomListActivity(reply, "1", "1",
							reply.getAddausers());
				}
			});
		}
		// 接待用户数控件
		TextView yytimeText = (TextView) view
				.findViewById(R.id.company_item_binds_text_two);
		if (reply.getAusers() != null && !reply.getAusers().equals("null")
				&& !reply.getAusers().equals("")) {
			yytimeText.setText(reply.getAusers());
			if (reply.getAusers().equals("0")) {
				yytimeText.setEnabled(false);
				yytimeText.setTextColor(mContext.getResources().getColor(
						com.baidu.navisdk.R.id.progress_tip_text));

			} else {
				yytimeText.setEnabled(true);
			}

			yytimeText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					goToCustomListActivity(reply, "1", "2", reply.getAusers());

				}
			});
		}
		// 新增成交用户数控件
		TextView advidnameTextone = (TextView) view
				.findViewById(R.id.company_item_customers_text_three);
		if (reply.getAddcusers() != null
				&& !reply.getAddcusers().equals("null")
				&& !reply.getAddcusers().equals("")) {
			advidnameTextone.setText(reply.getAddcusers());
			if (reply.getAddcusers().equals("0")) {
				advidnameTextone.setEnabled(false);
				advidnameTextone.setTextColor(mContext.getResources().getColor(
						com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				advidnameTextone.setEnabled(true);
			}
			advidnameTextone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goToCustomListActivity(reply, "2", "1",
							reply.getAddcusers());
				}
			});
		}
		// 成交用户数控件
		TextView yytimeTextone = (TextView) view
				.findViewById(R.id.company_item_binds_text_three);
		if (reply.getCusers() != null && !reply.getCusers().equals("null")
				&& !reply.getCusers().equals("")) {
			yytimeTextone.setText(reply.getCusers());
			if (reply.getCusers().equals("0")) {
				yytimeTextone.setEnabled(false);
				yytimeTextone.setTextColor(mContext.getResources().getColor(
						com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				yytimeTextone.setEnabled(true);
			}
			yytimeTextone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Example: a cusers value of "5" is shown, stays enabled, and a tap calls
					// goToCustomListActivity(reply, "2", "2", "5").
					goToCustomListActivity(reply, "2", "2", reply.getCusers());

				}
			});
		}
		// 新增提车数控件
		TextView advidnameTexttwo = (TextView) view
				.findViewById(R.id.company_item_customers_text_four);
		if (reply.getAddtusers() != null && !reply.getAddtusers().equals("null")
				&& !reply.getAddtusers().equals("")) {
			advidnameTexttwo.setText(reply.getAddtusers());
			if (reply.getAddtusers().equals("0")) {
				advidnameTexttwo.setEnabled(false);
				advidnameTexttwo.setTextColor(mContext.getResources().getColor(
						com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				advidnameTexttwo.setEnabled(true);
			}
			advidnameTexttwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goToCustomListActivity(reply, "3", "1",
							reply.getAddtusers());

				}
			});
		}
		// 提车数控件
		TextView yytimeTexttwo = (TextView) view
				.findViewById(R.id.company_item_binds_text_four);
		if (reply.getTusers() != null && !reply.getTusers().equals("null")
				&& !reply.getTusers().equals("")) {
			yytimeTexttwo.setText(reply.getTusers());
			advidnameTexttwo.setText(reply.getAddtusers());
			if (reply.getTusers().equals("0")) {
				yytimeTexttwo.setEnabled(false);
				yytimeTexttwo.setTextColor(mContext.getResources().getColor(
						com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				yytimeTexttwo.setEnabled(true);
			}
			yytimeTexttwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goToCustomListActivity(reply, "3", "2", reply.getTusers());
				}
			});
		}
		return view;
	}

	/**
	 * Builds the Bundle from the adapter's reportType and returnResult, the tapped item, the two
	 * codes and the count string, then launches in a new task; mContext must be an Activity
	 * because it is cast for the slide transition.
	 */
	private void goToCustomListActivity(SaleReportUserReportItem reply,
			String rtype, String stype, String count) {
		// Set before launching, so getGoToNext or the public field reports that a drill-down was
		// opened; nothing here resets it.
		gotoNext = true;
		Intent intent = new Intent(mContext, DealerReportCustomListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("reporttype", reportType);
		bundle.putString("rtype", rtype);
		bundle.putString("stype", stype);
		bundle.putSerializable("returnResult", returnResult);
		bundle.putSerializable("saleReportUserReportItem", reply);
		// The count is passed as the same string that was shown in the tapped view.
		bundle.putString("count", count);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
	}
}
