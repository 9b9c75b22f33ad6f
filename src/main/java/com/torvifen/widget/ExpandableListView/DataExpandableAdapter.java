/*
 * Adapts a sales report to an expandable list. Each DataSaleReportMidItem in productList is a
 * group, and its children are the DataSaleReportSmallItem list stored in attrMap under the group
 * id parsed as an Integer. Group and child rows both show name, count, unit and a task figure.
 * reportType shows the task figure as "mnum/task" for "day" and as the task value alone otherwise,
 * and it can also hide the tally columns. Rows are inflated anew on every call, and positions
 * serve as ids.
 */
package com.torvifen.widget.ExpandableListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.DataSaleReportMidItem;
import com.torvifen.model.DataSaleReportSmallItem;

import java.util.List;
import java.util.Map;

public class DataExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Holds the child item of the row built most recently.
	 */
	private DataSaleReportSmallItem afterSaleReportSmallItem;

	private LayoutInflater layoutInflater;

	/**
	 * Keyed by the integer value of each group id. Every id must parse as an integer and be
	 * present here, or lookups throw.
	 */
	private Map<Integer, List<DataSaleReportSmallItem>> attrMap;

	private List<DataSaleReportMidItem> productList;
	private Context context;
	
	/**
	 * Compared with equals in both row builders, so it must not be null.
	 */
	private String reportType;

	public DataExpandableAdapter(Context context,
			List<DataSaleReportMidItem> productList,
			Map<Integer, List<DataSaleReportSmallItem>> attrMap,String reportType) {
		this.attrMap = attrMap;

		this.productList = productList;
		this.context = context;
		this.reportType = reportType;

	}

	public Object getChild(int parentPosition, int childPosition) {
		return this.attrMap.get(this.productList.get(parentPosition).getId());
	}

	public long getChildId(int parentPosition, int childPosition) {
		return childPosition;
	}

	static class Holder {
		TextView lName;// 产品
		TextView lYear;// 台次
		TextView date;
		TextView taici;//台次
		TextView datetaici;//台次斜杠
	}

	public View getChildView(final int parentPosition, final int childPosition,
			boolean issLastChild, View v, ViewGroup viewGroup) {

		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(
				this.context).inflate(
				R.layout.shop_product_attr_layout,
				null);
		View view = (View) linearLayout;
		Holder holder = new Holder();
		// Example: a group whose id is "5" reads attrMap.get(5).get(childPosition).
		afterSaleReportSmallItem = this.attrMap.get(Integer.valueOf(this.productList.get(parentPosition).getId())).get(childPosition);
		holder.lName = (TextView) view.findViewById(R.id.lName);
		holder.lYear = (TextView) view.findViewById(R.id.lYear);
		holder.date = (TextView) view.findViewById(R.id.date);
		holder.taici = (TextView) view.findViewById(R.id.taici);
		holder.datetaici = (TextView) view.findViewById(R.id.datetaici);
		// Each field is compared with equals, so it must be a non-null string; the literal text
		// "null" is shown as "--".
		if (!afterSaleReportSmallItem.getName().equals("null")) {
			holder.lName.setText(afterSaleReportSmallItem.getName());
		} else{
			holder.lName.setText("--");
		}
		if (!afterSaleReportSmallItem.getNum().equals("null")) {
			holder.lYear.setText(afterSaleReportSmallItem.getNum());
			// The unit goes into taici only when a count is present; otherwise taici keeps its
			// layout text.
			holder.taici.setText(afterSaleReportSmallItem.getUnit());
		} else{
			holder.lYear.setText("--");
		}
		if (!afterSaleReportSmallItem.getUnit().equals("null")) {
			holder.date.setText(afterSaleReportSmallItem.getUnit());
			// Example: mnum 3 and task 10 in a "day" report give "3/10", while any other report
			// type shows just "10".
			if(reportType.equals("day")){
				holder.datetaici.setText(new StringBuilder().append(afterSaleReportSmallItem.getMnum()).append("/").append(afterSaleReportSmallItem.getTask()).toString());
			}else{
				holder.datetaici.setText(afterSaleReportSmallItem.getTask());
			}
		} else{
			holder.date.setText("--");
		}
		
		// When this report-type test passes, the task figure and the unit beside the count are
		// hidden. INVISIBLE keeps the space they take, so the remaining columns stay aligned.
		if(reportType.equals("")||reportType.equals("")){
			holder.datetaici.setVisibility(View.INVISIBLE);
			holder.taici.setVisibility(View.INVISIBLE);
		}
		
		view.setTag(holder);
		return view;
	}

	public int getChildrenCount(int parentPosition) {
		return this.attrMap.get(Integer.valueOf(this.productList.get(parentPosition).getId()))
				.size();
	}

	public Object getGroup(int parentPosition) {
		return this.productList.get(parentPosition);
	}

	public int getGroupCount() {
		return this.productList.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	};

	public View getGroupView(final int parentPosition,
			boolean isExpanded, View convertView, ViewGroup parent) {
		layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout relativeLayout = (RelativeLayout) layoutInflater.inflate(R.layout.shop_product_item_layout, null);
		
		TextView productName = (TextView) relativeLayout.findViewById(R.id.header);
		productName.setText(productList.get(parentPosition).getName());
		
		TextView priceRange = (TextView) relativeLayout.findViewById(R.id.headerParentNum);
		
		priceRange.setText(productList.get(parentPosition).getNum());
		
		TextView saleheaderParentNumtaici = (TextView) relativeLayout.findViewById(R.id.saleheaderParentNumtaici);
		// The unit is written both here and into saleguesttypecount; this first field may be
		// overwritten with the count further down.
		saleheaderParentNumtaici.setText(productList.get(parentPosition).getUnit());
		
		
		TextView lSectionTitleUnit = (TextView) relativeLayout.findViewById(R.id.saleguesttypecount);
		lSectionTitleUnit.setText(productList.get(parentPosition).getUnit());
		
		TextView guesttypecounttaici = (TextView) relativeLayout.findViewById(R.id.saletaici);
		// Uses the same day-versus-other split as the child rows, with the group's own mnum and
		// task.
		if(reportType.equals("day")){
			guesttypecounttaici.setText(new StringBuilder().append(productList.get(parentPosition).getMnum()).append("/").append(productList.get(parentPosition).getTask()).toString());
		}else{
			guesttypecounttaici.setText(productList.get(parentPosition).getTask());
		}
		
		// In this case the count moves into the unit slot beside it, and the original count and
		// task fields are hidden while keeping their space.
		if(reportType.equals("")||reportType.equals("")){
			saleheaderParentNumtaici.setText(productList.get(parentPosition).getNum());
			priceRange.setVisibility(View.INVISIBLE);
			guesttypecounttaici.setVisibility(View.INVISIBLE);
		}
		
		return relativeLayout;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Always reports non-empty, so the list never switches to an empty-view placeholder even
		// when productList has no groups.
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		getChildrenCount(groupPosition);
	}

}
