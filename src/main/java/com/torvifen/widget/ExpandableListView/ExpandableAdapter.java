/*
 * Turns the report lists into read-only rows, inflating a new view for every group and child.
 * reportType shapes the group row: isHuiBao decides whether the target columns are hidden, and "1"
 * alone combines the month's running number with the target. Children always show name, number and
 * unit.
 */
package com.torvifen.widget.ExpandableListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.AfterSaleReportItem;
import com.torvifen.model.AfterSaleReportSmallItem;

import java.util.List;
import java.util.Map;

/**
 * Read-only report list: one group per report item (name, number and unit) and under it the
 * item's sub-items, looked up in attrMap by the item's id. On the daily report screens
 * ("shouhouhuibao", "xiaoshouhuibao") a group shows just its number; on the sales report pages
 * (reportType "1" day, "2" month, "3" season) it also shows the target, as month-to-date/target
 * on the day page. The server's literal "null" is shown as "--".
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {

	private LayoutInflater layoutInflater;

	private Map<Integer, List<AfterSaleReportSmallItem>> attrMap;

	private List<AfterSaleReportItem> productList;
	private Context context;

	private String reportType;

	public ExpandableAdapter(Context context, List<AfterSaleReportItem> productList,
			Map<Integer, List<AfterSaleReportSmallItem>> attrMap, String reportType) {
		this.attrMap = attrMap;
		this.productList = productList;
		this.context = context;
		this.reportType = reportType;
		layoutInflater = LayoutInflater.from(context);
	}

	private List<AfterSaleReportSmallItem> getChildren(int parentPosition) {
		return attrMap.get(Integer.valueOf(productList.get(parentPosition).getId()));
	}

	/**
	 * reportType must not be null, since the comparisons call equals on it.
	 */
	private boolean isHuiBao() {
		return reportType.equals("shouhouhuibao") || reportType.equals("xiaoshouhuibao");
	}

	private String show(String value) {
		// A missing value and the server's literal "null" both show as "--", so a missing target
		// still reads as a placeholder.
		return (value == null || value.equals("null")) ? "--" : value;
	}

	public Object getChild(int parentPosition, int childPosition) {
		// Assumes the group has a sub-item list; groups without one report 0 children.
		return getChildren(parentPosition).get(childPosition);
	}

	public long getChildId(int parentPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int parentPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		View view = layoutInflater.inflate(R.layout.shop_product_attr_layout, null);
		AfterSaleReportSmallItem item = getChildren(parentPosition).get(childPosition);
		TextView lName = (TextView) view.findViewById(R.id.lName);
		TextView lYear = (TextView) view.findViewById(R.id.lYear);
		TextView date = (TextView) view.findViewById(R.id.date);
		// 子项只有数量与单位
		view.findViewById(R.id.taici).setVisibility(View.GONE);
		view.findViewById(R.id.datetaici).setVisibility(View.GONE);
		// A null sub-item keeps whatever texts the layout defines.
		if (item != null) {
			lName.setText(show(item.getName()));
			lYear.setText(show(item.getNum()));
			date.setText(show(item.getUnit()));
		}
		return view;
	}

	public int getChildrenCount(int parentPosition) {
		List<AfterSaleReportSmallItem> children = getChildren(parentPosition);
		return children == null ? 0 : children.size();
	}

	public Object getGroup(int parentPosition) {
		return productList.get(parentPosition);
	}

	public int getGroupCount() {
		return productList.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int parentPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = layoutInflater.inflate(R.layout.shop_product_item_layout, null);
		AfterSaleReportItem item = productList.get(parentPosition);

		TextView productName = (TextView) view.findViewById(R.id.header);
		productName.setText(show(item.getName()));
		TextView num = (TextView) view.findViewById(R.id.headerParentNum);
		TextView numUnit = (TextView) view.findViewById(R.id.saleheaderParentNumtaici);
		TextView task = (TextView) view.findViewById(R.id.saletaici);
		TextView taskUnit = (TextView) view.findViewById(R.id.saleguesttypecount);

		num.setText(show(item.getNum()));
		// Outside the daily reports the unit appears twice: next to the number here and next to
		// the target below.
		numUnit.setText(show(item.getUnit()));
		if (isHuiBao()) {
			// 汇报只显示当日数量，没有目标
			task.setVisibility(View.GONE);
			taskUnit.setVisibility(View.GONE);
		} else {
			taskUnit.setText(show(item.getUnit()));
			if (reportType.equals("1")) {
				// Day page example: mnum "120" and task "300" give "120/300", and a task of "null"
				// gives "120/--".
				task.setText(show(item.getMnum()) + "/" + show(item.getTask()));
			} else {
				// Month and season pages, and any other non-daily type, show the target alone.
				task.setText(show(item.getTask()));
			}
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
