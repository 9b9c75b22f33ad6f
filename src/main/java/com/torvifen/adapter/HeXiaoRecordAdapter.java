/*
 * Feeds a list view with verification-record rows: each HeXiaoRecordEnquiryListItem fills a
 * hexiao_record_list_item row showing name, datetime, number and, when present, the advname after
 * a fixed label. Row views are recycled through a ViewHolder stored as the view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.HeXiaoRecordReturn.HeXiaoRecordEnquiryListItem;

import java.util.ArrayList;
import java.util.List;

public final class HeXiaoRecordAdapter extends BaseAdapter {


	private LayoutInflater layoutInflater;
	private List<HeXiaoRecordEnquiryListItem> mlist;

	public HeXiaoRecordAdapter() {
		super();

	}

	public HeXiaoRecordAdapter(Context context,
			List<HeXiaoRecordEnquiryListItem> list) {
		// A null list is replaced by an empty one, so getCount returns 0 instead of failing.
		this.mlist = list;
		if (mlist == null) {
			mlist = new ArrayList<HeXiaoRecordEnquiryListItem>();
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
		// The position doubles as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.hexiao_record_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name_txt);
			holder.dateline = (TextView) convertView
					.findViewById(R.id.dateline_txt);
			holder.hexiaoyuan = (TextView) convertView
					.findViewById(R.id.hexiaoyuan_txt);
			holder.code = (TextView) convertView.findViewById(R.id.code_txt);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// A recycled row whose item has a null advname has its verifier text cleared.
		if (mlist != null && mlist.size() > 0) {
			// Concatenating with an empty string turns a null value into the text "null" rather
			// than throwing.
			holder.name.setText(mlist.get(position).getName() + "");
			holder.dateline.setText(mlist.get(position).getDatetime() + "");
			holder.code.setText(mlist.get(position).getNumber() + "");
			if (mlist.get(position).getAdvname() != null) {
				holder.hexiaoyuan.setText("核销员：" + mlist.get(position).getAdvname());
			} else {
				holder.hexiaoyuan.setText("");
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView dateline;
		TextView code;
		TextView hexiaoyuan;
	}
}
