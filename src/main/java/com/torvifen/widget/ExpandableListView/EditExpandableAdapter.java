/*
 * Builds a fresh row view for every group and child and wires its number box to the model object
 * behind it. The lists passed in are therefore edited in place and are the data the screen
 * submits. getChildren is the single lookup from a group position to its sub-item list, and it
 * returns null for items with no entry in attrMap.
 */
package com.torvifen.widget.ExpandableListView;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.AfterSaleReportItem;
import com.torvifen.model.AfterSaleReportSmallItem;

import java.util.List;
import java.util.Map;

/**
 * Editable daily report (after-sales or sales, both alike): one group per report item and under
 * it the item's sub-items, looked up in attrMap by the item's id. Each row has a box for its
 * number, and what is typed goes straight into that item's num, where the screen's submit reads
 * it: an item with sub-items is filled in through its sub-items (the screen adds them up on
 * submit), any other item through its own box. isInteger "2" asks for whole numbers, anything
 * else allows decimals.
 */
public class EditExpandableAdapter extends BaseExpandableListAdapter {

	private LayoutInflater layoutInflater;

	private Map<Integer, List<AfterSaleReportSmallItem>> attrMap;

	private List<AfterSaleReportItem> productList;

	public EditExpandableAdapter(Context context, List<AfterSaleReportItem> productList,
			Map<Integer, List<AfterSaleReportSmallItem>> attrMap, String reportType) {
		this.attrMap = attrMap;
		this.productList = productList;
		layoutInflater = LayoutInflater.from(context);
	}

	private List<AfterSaleReportSmallItem> getChildren(int parentPosition) {
		return attrMap.get(Integer.valueOf(productList.get(parentPosition).getId()));
	}

	private String show(String value) {
		// Shows nothing for a missing value or the server's literal "null", so a box starts empty
		// rather than showing that word.
		return (value == null || value.equals("null")) ? "" : value;
	}

	private int inputType(AfterSaleReportItem item) {
		// TYPE_CLASS_NUMBER alone gives a digits-only keyboard; the decimal flag adds the decimal
		// point.
		if ("2".equals(item.getIsInteger())) {
			return InputType.TYPE_CLASS_NUMBER;
		}
		return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
	}

	public Object getChild(int parentPosition, int childPosition) {
		// Assumes the group has a sub-item list; a group without one reports 0 children in
		// getChildrenCount, so no child is asked for.
		return getChildren(parentPosition).get(childPosition);
	}

	public long getChildId(int parentPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int parentPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// A new view per call means each box carries exactly one watcher tied to this row's item.
		// A recycled convertView would bring along its earlier watcher, which would keep writing
		// into another item.
		View view = layoutInflater.inflate(R.layout.editreport_child_item, null);
		final AfterSaleReportSmallItem item = getChildren(parentPosition).get(childPosition);
		TextView name = (TextView) view.findViewById(R.id.editreport_child_name);
		EditText num = (EditText) view.findViewById(R.id.editreport_child_num);
		TextView unit = (TextView) view.findViewById(R.id.editreport_child_unit);
		// A null entry in the sub-item list still gets a row, with its box hidden so nothing can
		// be typed into it.
		if (item == null) {
			num.setVisibility(View.GONE);
			return view;
		}
		name.setText(show(item.getName()));
		unit.setText(show(item.getUnit()));
		// Sub-items take their whole-number rule from the parent item's isInteger.
		num.setInputType(inputType(productList.get(parentPosition)));
		num.setText(show(item.getNum()));
		num.addTextChangedListener(new NumWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Stores the trimmed text on every edit, or "" when the box is cleared; no parsing
				// happens here.
				item.setNum(s.toString().trim());
			}
		});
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
		View view = layoutInflater.inflate(R.layout.editreport_group_item, null);
		final AfterSaleReportItem item = productList.get(parentPosition);
		TextView name = (TextView) view.findViewById(R.id.editreport_group_name);
		EditText num = (EditText) view.findViewById(R.id.editreport_group_num);
		TextView unit = (TextView) view.findViewById(R.id.editreport_group_unit);
		name.setText(show(item.getName()));
		if (item.isHasChildren()) {
			// 由子项填写，提交时合计
			num.setVisibility(View.GONE);
			unit.setVisibility(View.GONE);
		} else {
			unit.setText(show(item.getUnit()));
			num.setInputType(inputType(item));
			num.setText(show(item.getNum()));
			num.addTextChangedListener(new NumWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					item.setNum(s.toString().trim());
				}
			});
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

	private abstract static class NumWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
