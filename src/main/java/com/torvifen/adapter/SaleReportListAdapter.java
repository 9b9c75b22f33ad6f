/*
 * Turns each SaleReportItem into a salereport_listitem row showing a name, a day count, a monthly
 * count and a monthly target, with the unit repeated beside the day count and the target. Any
 * non-zero number gets a highlight colour, and a zero keeps the layout's default colour.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.SaleReportItem;

import java.util.List;

/**
 * 销售日报列表
 *
 */

public final class SaleReportListAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept by reference, so the row count follows that list's current size.
	 */
	final List<SaleReportItem> items;
	final Context mContext;

	public SaleReportListAdapter(Context context,
                                 List<SaleReportItem> _items) {
		items = _items;
		mContext = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SaleReportItem sri = items.get(position);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new view is inflated for each position instead of reusing convertView.
		View view = inflater.inflate(R.layout.salereport_listitem, null);

		TextView name = (TextView) view
				.findViewById(R.id.salereport_listitem_name);
		name.setText(sri.getName());

		TextView name1 = (TextView) view
				.findViewById(R.id.salereport_listitem_today);
		// Appending "" turns the number into text. For example, a num of 0 shows "0" in the
		// default colour, and 5 shows "5" highlighted.
		name1.setText(sri.getNum() + "");
		if (sri.getNum() != 0)
			name1.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.titleTV));

		TextView name2 = (TextView) view
				.findViewById(R.id.salereport_listitem_today_unit);
		name2.setText(sri.getUnit());

		TextView name3 = (TextView) view
				.findViewById(R.id.salereport_listitem_tomonth_mnum);
		name3.setText(sri.getMnum() + "");
		if (sri.getMnum() != 0)
			name3.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.titleTV));

		TextView name4 = (TextView) view
				.findViewById(R.id.salereport_listitem_tomonth_mtask);
		name4.setText(sri.getMtask() + "");
		if (sri.getMtask() != 0)
			name4.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.titleTV));

		TextView name5 = (TextView) view
				.findViewById(R.id.salereport_listitem_tomonth_mtask_unit);
		// Reuses the same unit shown next to the day count.
		name5.setText(sri.getUnit());

		return view;
	}
}
