/*
 * Shows one row per SaLiushiEtity with its name and count, inflating the same row layout as
 * GWCXListAdapter on every call without reusing convertView.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.SaLiushiReturn;

import java.util.ArrayList;
import java.util.List;

/**
 * 流失（续保）客户统计列表：每行分类名称和客户数，与 SaBaoyangAdapter 的行一致。
 */
public final class SaLiushiAdapter extends BaseAdapter {
	private List<SaLiushiReturn.SaLiushiEtity> mlist;
	private LayoutInflater layoutInflater;
	private String otype;

	public SaLiushiAdapter(Context context, List<SaLiushiReturn.SaLiushiEtity> list, String type) {
		this.mlist = list;
		this.otype = type;
		// A null list becomes an empty one, so getCount returns zero rather than throwing.
		if (mlist == null) {
			mlist = new ArrayList<SaLiushiReturn.SaLiushiEtity>();
		}
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it doesn't follow an entry if the list changes order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated each time, so no earlier binding can leak into the returned
		// view.
		View childView = layoutInflater.inflate(R.layout.fragment_baoyang_item, null);
		TextView tv_name = (TextView) childView.findViewById(R.id.name_txt);
		TextView tv_count = (TextView) childView.findViewById(R.id.count_txt);
		tv_name.setText(mlist.get(position).getName());
		tv_count.setText(mlist.get(position).getCount());
		return childView;
	}

}
