/*
 * Renders each reply into a newly inflated dealerreportsatisfice_listitem row showing its name,
 * car model, date and content; rows have no click handling, and the passed-in view is never
 * reused.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.DealerReportSatisficeItem;

import java.util.List;

public final class DealerReportSatisficeListAdapter extends BaseAdapter {

	private final Context mContext;

	/**
	 * Kept by reference as passed in; getCount, getItem and getView all read it directly, so it
	 * must not be null.
	 */
	private final List<DealerReportSatisficeItem> replies;

	/********************************** 构造方法 ***************************************************************/

	public DealerReportSatisficeListAdapter(Context mContext,
			List<DealerReportSatisficeItem> replie) {
		super();
		this.mContext = mContext;
		this.replies = replie;
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids follow positions rather than items when
		// the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final DealerReportSatisficeItem reply = replies.get(position);
		view = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dealerreportsatisfice_listitem, null);

		// 该回复人姓名控件
		TextView name = (TextView) view
				.findViewById(R.id.reply_listitem_name);
		name.setText(reply.getName());

		// 回复者的购车型号
		TextView carstyle = (TextView) view
				.findViewById(R.id.reply_listitem_carstyle);
		carstyle.setText(reply.getModel());

		// 该回复时间
		TextView time = (TextView) view.findViewById(R.id.reply_listitem_time);
		time.setText(reply.getDate());

		// 显示回复内容
		TextView content = (TextView) view
				.findViewById(R.id.reply_listitem_content);
		content.setText(reply.getContent());

		return view;
	}
}
