/*
 * Renders report rows, each with a time label and eight counts arranged as four pairs:
 * addtotal/total, addbind/bind, addreg/reg and addunbind/unbind. A count is written only when
 * present, and a zero count is disabled and greyed. Tapping a count calls goToCustomListActivity
 * with rtype "0" to "3" for the pair, and stype "1" for the added figure or "2" for the total.
 * That method sets gotoNext and starts the custom-list screen with the report type, the two codes,
 * the count, the row item and the constructor's returnResult.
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

import com.torvifen.dealerreport.AfterDealerReportCustomListActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;

import java.util.List;

public final class AfterDealerReportUserReportListAdapter extends BaseAdapter {
	private final Context mContext; // 上下文
	private final List<SaleReportUserReportItem> replies;
	/**
	 * Starts false and becomes true whenever a count tap launches the custom list; callers read or
	 * reset it through the getter and setter.
	 */
	public boolean gotoNext = false;
	private String reportType;
	/**
	 * Passed unchanged to every screen this adapter launches.
	 */
	private MainReturn returnResult;

	public AfterDealerReportUserReportListAdapter(Context context,
			List<SaleReportUserReportItem> replie, String reportType,
			MainReturn returnResult) {
		mContext = context;
		this.replies = replie;
		this.reportType = reportType;
		this.returnResult = returnResult;
	}

	public void setGoToNext(boolean gotoNext) {
		this.gotoNext = gotoNext;
	}

	public boolean getGoToNext() {
		return gotoNext;
	}

	public int getCount() {
		return replies.size();
	}

	public Object getItem(int position) {
		return replies.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new row on each call. Every count view follows the same pattern: the presence
	 * check, the zero test, then a listener with its rtype/stype pair. Adding a figure means
	 * repeating all three.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final SaleReportUserReportItem reply = replies.get(position);
		View view = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.afterdealerreport_userreport_list, null);
		TextView nameText = (TextView) view
				.findViewById(R.id.company_item_fans_text);
		// A value counts as absent when it is null, empty or the literal string "null". An absent
		// value leaves the layout's text and attaches no click listener.
		if (reply.getTime() != null && !reply.getTime().equals("null")
				&& !reply.getTime().equals("")) {
			nameText.setText(reply.getTime());
		}

		TextView nameTextone = (TextView) view
				.findViewById(R.id.company_item_customers_text_one);
		if (reply.getAddtotal() != null && !reply.getAddtotal().equals("null")
				&& !reply.getAddtotal().equals("")) {
			nameTextone.setText(reply.getAddtotal());
			// A "0" count disables the view. A disabled view does not deliver clicks, so tapping
			// it never opens the list. Any other value sets the view enabled.
			if (reply.getAddtotal().equals("0")) {
				nameTextone.setEnabled(false);
				nameTextone.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				nameTextone.setEnabled(true);
			}
			// Example: tapping an added total of "5" calls goToCustomListActivity(reply, "0", "1",
			// "5"). The count is read from the item again at tap time.
			nameTextone.setOnClickListener(new View.OnClickListener() {
			      
                @Override
                public void onClick(View arg0) {
                    goToCustomListActivity(reply,"0","1",reply.getAddtotal());
                }             
             });
		}

		TextView modelText = (TextView) view
				.findViewById(R.id.company_item_binds_text_one);
		if (reply.getTotal() != null && !reply.getTotal().equals("null")
				&& !reply.getTotal().equals("")) {
			modelText.setText(reply.getTotal());
			if (reply.getTotal().equals("0")) {
				modelText.setEnabled(false);
				modelText.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				modelText.setEnabled(true);
			}
			modelText.setOnClickListener(new View.OnClickListener() {
			      
                @Override
                public void onClick(View arg0) {
                    // The total figure of the first pair uses stype "2" with the same rtype "0".
                    goToCustomListActivity(reply,"0","2",reply.getTotal());
                }             
             });
		}

		TextView advidnameText = (TextView) view
				.findViewById(R.id.company_item_customers_text_two);
		if (reply.getAddbind() != null && !reply.getAddbind().equals("null")
				&& !reply.getAddbind().equals("")) {
			advidnameText.setText(reply.getAddbind());
			if (reply.getAddbind().equals("0")) {
				advidnameText.setEnabled(false);
				advidnameText.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				advidnameText.setEnabled(true);
			}
			advidnameText.setOnClickListener(new View.OnClickListener() {
			      
                @Override
                public void onClick(View arg0) {
                // The second pair, the bind counts, uses rtype "1".
                goToCustomListActivity(reply,"1","1",reply.getAddbind());
                }             
             });

		}

		TextView yytimeText = (TextView) view
				.findViewById(R.id.company_item_binds_text_two);
		if (reply.getBind() != null && !reply.getBind().equals("null")
				&& !reply.getBind().equals("")) {
			yytimeText.setText(reply.getBind());
			if (reply.getBind().equals("0")) {
				yytimeText.setEnabled(false);
				yytimeText.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				yytimeText.setEnabled(true);
			}
         yytimeText.setOnClickListener(new View.OnClickListener() {
			      
                @Override
                public void onClick(View arg0) {
                goToCustomListActivity(reply,"1","2",reply.getBind());
                }             
             });
		}

		TextView advidnameTextone = (TextView) view
				.findViewById(R.id.company_item_customers_text_three);
		if (reply.getAddreg() != null && !reply.getAddreg().equals("null")
				&& !reply.getAddreg().equals("")) {
			advidnameTextone.setText(reply.getAddreg());
			if (reply.getAddreg().equals("0")) {
				advidnameTextone.setEnabled(false);
				advidnameTextone.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				advidnameTextone.setEnabled(true);
			}
			advidnameTextone.setOnClickListener(new View.OnClickListener() {
			      
                @Override
                public void onClick(View arg0) {
                    // The third pair, the reg counts, uses rtype "2".
                    goToCustomListActivity(reply,"2","1",reply.getAddreg());
                }             
             });

		}

		TextView yytimeTextone = (TextView) view
				.findViewById(R.id.company_item_binds_text_three);
		if (reply.getReg() != null && !reply.getReg().equals("null")
				&& !reply.getReg().equals("")) {
			yytimeTextone.setText(reply.getReg());
			if (reply.getReg().equals("0")) {
				yytimeTextone.setEnabled(false);
				yytimeTextone.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				yytimeTextone.setEnabled(true);
			}
			yytimeTextone.setOnClickListener(new View.OnClickListener() {
			      
                @Override
                public void onClick(View arg0) {
                goToCustomListActivity(reply,"2","2",reply.getReg());
                }             
             });
		}

		TextView advidnameTexttwo = (TextView) view
				.findViewById(R.id.company_item_customers_text_four);
		if (reply.getAddunbind() != null
				&& !reply.getAddunbind().equals("null")
				&& !reply.getAddunbind().equals("")) {
			advidnameTexttwo.setText(reply.getAddunbind());
			if (reply.getAddunbind().equals("0")) {
				advidnameTexttwo.setEnabled(false);
				advidnameTexttwo.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				advidnameTexttwo.setEnabled(true);
			}
			advidnameTexttwo.setOnClickListener(new View.OnClickListener() {
			      
                @Override
                public void onClick(View arg0) {
                // The fourth pair, the unbind counts, uses rtype "3".
                goToCustomListActivity(reply,"3","1",reply.getAddunbind());
                }             
             });
		}

		TextView yytimeTexttwo = (TextView) view
				.findViewById(R.id.company_item_binds_text_four);
		if (reply.getUnbind() != null && !reply.getUnbind().equals("null")
				&& !reply.getUnbind().equals("")) {
			yytimeTexttwo.setText(reply.getUnbind());
			if (reply.getUnbind().equals("0")) {
				yytimeTexttwo.setEnabled(false);
				yytimeTexttwo.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				yytimeTexttwo.setEnabled(true);
			}
			yytimeTexttwo.setOnClickListener(new View.OnClickListener() {
			      
                @Override
                public void onClick(View arg0) {
                goToCustomListActivity(reply,"3","2",reply.getUnbind());
                }             
             });

		}

		return view;
	}

    /**
     * Puts the report type, the rtype and stype codes, the shown count as a string, returnResult
     * and the tapped row item into the intent extras, then starts the custom-list activity.
     */
    private void goToCustomListActivity(final SaleReportUserReportItem reply, String rtype,
            String stype,String count) {
        // Set before the activity starts; callers read it through getGoToNext.
        gotoNext = true;
        Intent intent = new Intent(mContext, AfterDealerReportCustomListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("reporttype", reportType);
        bundle.putString("rtype", rtype);
        bundle.putString("stype", stype);
        bundle.putSerializable("returnResult", returnResult);
        bundle.putSerializable("saleReportUserReportItem", reply);
        bundle.putString("count", count);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // After the start, the context is cast to Activity for the slide transition, so a
        // non-Activity context throws ClassCastException here.
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(
                com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
    }

}
