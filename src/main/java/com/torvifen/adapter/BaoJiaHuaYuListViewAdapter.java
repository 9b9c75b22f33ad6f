/*
 * Supplies a ListView with one text row per FixRecord, showing only its content, and reads
 * straight from the list it was handed, so rows follow that list once notifyDataSetChanged is
 * called.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.FixRecord;

import java.util.ArrayList;

/**
 * 报价话术列表：每行一条话术内容，点选后由调用处填入报价框。
 */
public class BaoJiaHuaYuListViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * This empty list is replaced by the constructor argument, which is kept by reference rather
	 * than copied; a null argument makes getCount throw.
	 */
	private ArrayList<FixRecord> list = new ArrayList<FixRecord>();

	public BaoJiaHuaYuListViewAdapter(Context context, ArrayList<FixRecord> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id doesn't stay with a record when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a brand-new row is inflated and searched for its text view; a recycled row carries
		// its holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.baojiahuayu_list_item, null);
			holder.content = (TextView) convertView.findViewById(R.id.huayu_content_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.content.setText(list.get(position).getContent());
		return convertView;
	}

	class ViewHolder {
		TextView content;
	}
}
