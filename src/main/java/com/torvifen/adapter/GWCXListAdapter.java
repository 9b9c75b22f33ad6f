/*
 * Shows one row per GWCXEtity with its name and count, in the fragment_baoyang_item layout that
 * SaLiushiAdapter also uses.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.GWCXReturn;

import java.util.ArrayList;
import java.util.List;

/**
 * 顾问客户按车型或等级分组的列表：每行名称和客户数。
 */
public final class GWCXListAdapter extends BaseAdapter {
	private List<GWCXReturn.GWCXEtity> mlist;
	private LayoutInflater layoutInflater;

	public GWCXListAdapter(Context context, List<GWCXReturn.GWCXEtity> list) {
		this.mlist = list;
		// A null list is swapped for an empty one, so the adapter reports zero rows instead of
		// throwing.
		if (mlist == null) {
			mlist = new ArrayList<GWCXReturn.GWCXEtity>();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row and ignores convertView, so nothing from an earlier
		// binding can carry over, at the cost of one inflate per row shown.
		View childView = layoutInflater.inflate(R.layout.fragment_baoyang_item, null);
		TextView tv_name = (TextView) childView.findViewById(R.id.name_txt);
		TextView tv_count = (TextView) childView.findViewById(R.id.count_txt);
		tv_name.setText(mlist.get(position).getName());
		tv_count.setText(mlist.get(position).getCount());
		return childView;
	}

}
