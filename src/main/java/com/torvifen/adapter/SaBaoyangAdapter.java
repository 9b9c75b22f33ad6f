/*
 * Shows a flat list that mixes group headers with maintenance entries. Integer elements are
 * headers, where 0 and 1 pick one of two heading texts, and they are disabled so they cannot be
 * clicked. All other elements use the entry layout, and their name and count are filled in only
 * when they are BaoyangEtity instances.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.SaBaoyangReturn;

import java.util.ArrayList;
import java.util.List;

public final class SaBaoyangAdapter extends BaseAdapter {
	private List<Object> mlist;
	private LayoutInflater layoutInflater;
	private String otype;

	/**
	 * Leaves mlist and layoutInflater null, so any list call on an adapter built this way throws;
	 * only the three-argument constructor gives a usable adapter.
	 */
	public SaBaoyangAdapter() {

	}

	public SaBaoyangAdapter(Context context, List<Object> list, String type) {
		this.mlist = list;
		this.otype = type;
		// A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
		if (mlist == null) {
			mlist = new ArrayList<Object>();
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
	public boolean isEnabled(int position) {
		// Integer header rows report not enabled, which makes the list skip clicks and selection
		// on them.
		if (mlist.get(position) instanceof Integer) {
			return false;
		} else {
			return super.isEnabled(position);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mlist.get(position) instanceof Integer) { // 即将到期&&已经过期
			// Headers and entries inflate different layouts on every call, with no view recycling,
			// so a recycled view of the other kind is never reused.
			View groupView = layoutInflater.inflate(R.layout.fragment_baoyang_group_item, null);
			TextView tv_name = (TextView)groupView.findViewById(R.id.name_txt);
			// Integer values other than 0 or 1 leave the layout's default heading text.
			if (((Integer)mlist.get(position)) == 0) {
				tv_name.setText("即将到期");
			} else if (((Integer)mlist.get(position)) == 1) {
				tv_name.setText("已经过期");
			}
			return groupView;
		} else {
			View childView = layoutInflater.inflate(R.layout.fragment_baoyang_item, null);
			TextView tv_name = (TextView)childView.findViewById(R.id.name_txt);
			TextView tv_count = (TextView)childView.findViewById(R.id.count_txt);
			// Non-Integer elements of any other type still get an entry row, but with the layout's
			// default text.
			if (mlist.get(position) instanceof SaBaoyangReturn.BaoyangEtity) {
				tv_name.setText(((SaBaoyangReturn.BaoyangEtity)mlist.get(position)).getName());
				tv_count.setText(((SaBaoyangReturn.BaoyangEtity)mlist.get(position)).getCount());
			}

			return childView;
		}
	}

}
