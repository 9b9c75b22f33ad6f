/*
 * Shows each Reply as a reply_listitem row, in list order, with its model, getChepai value, date
 * and content text.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.Reply;

import java.util.List;

public final class ReplyListAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<Reply> replies;

	public ReplyListAdapter(Context context, List<Reply> replie) {
		mContext = context;
		replies = replie;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Reply reply = replies.get(position);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is never reused, so scrolling keeps
		// creating views.
		View view = inflater.inflate(R.layout.reply_listitem, null);

		TextView carstyle = (TextView) view
				.findViewById(R.id.reply_listitem_carstyle);
		// Values go straight into the views with no null or "null" filtering; setText with null
		// shows an empty field.
		carstyle.setText(reply.getModel());
		TextView carstyle1 = (TextView) view
				.findViewById(R.id.reply_listitem_carlisence);
		carstyle1.setText(reply.getChepai());

		TextView carstyle2 = (TextView) view
				.findViewById(R.id.reply_listitem_time);
		carstyle2.setText(reply.getDate());

		TextView carstyle3 = (TextView) view
				.findViewById(R.id.reply_listitem_content);
		carstyle3.setText(reply.getContent());
		return view;
	}
}
