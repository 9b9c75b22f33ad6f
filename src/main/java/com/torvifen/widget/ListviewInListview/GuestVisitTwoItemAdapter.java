/*
 * Binds a list of GuestVisitSmallItem into rows of the layout passed in, which must contain the
 * onelevel, oneleveldatetextview and onelevelprice text views. Rows are recycled through a
 * ViewHolder kept as the view's tag.
 */
package com.torvifen.widget.ListviewInListview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.GuestVisitSmallItem;

import java.util.List;

/**
 * Inner list of one visit group: a row per customer to call back, with the name, the revisit
 * time and the phone number, in the same row layout ids as TwoItemAdapter. Tapping a row is
 * handled by GuestVisitNestListAdapter, which opens the customer.
 */
public class GuestVisitTwoItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private int mRowLayout;
	private List<GuestVisitSmallItem> list;

	public GuestVisitTwoItemAdapter(Context context, int rowLayout,
			List<GuestVisitSmallItem> list) {
		super();
		this.mRowLayout = rowLayout;
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GuestVisitSmallItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The three views are looked up only when a row is first inflated; a recycled row brings
		// its holder along.
		if (convertView == null) {
			convertView = mInflater.inflate(mRowLayout, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.onelevel);
			holder.revisit = (TextView) convertView
					.findViewById(R.id.oneleveldatetextview);
			holder.tel = (TextView) convertView.findViewById(R.id.onelevelprice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GuestVisitSmallItem guestVisitSmallItem = list.get(position);
		// All three texts are set on every bind, so a recycled row never keeps the previous
		// customer's values.
		holder.name.setText(show(guestVisitSmallItem.getName()));
		holder.revisit.setText(show(guestVisitSmallItem.getRevisit()));
		holder.tel.setText(show(guestVisitSmallItem.getTel()));
		return convertView;
	}

	// 服务端的 "null" 不显示
	private String show(String value) {
		return (value == null || value.equals("null")) ? "" : value;
	}

	/**
	 * Holds the row's views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		TextView name;
		TextView revisit;
		TextView tel;
	}
}
