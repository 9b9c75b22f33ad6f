/*
 * Turns a list of price-enquiry items into rows of the workbenchpriceenquirylist layout, inflating
 * a new row on each getView call. Each row shows the car name, an optional remark, the asker's
 * name and the time, and tapping the phone icon dials the asker. The list is held by reference, so
 * changes the caller makes show after notifyDataSetChanged, and a row's position doubles as its
 * item id.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;

import java.util.List;

public final class SaleWorkBenchPriceEnquiryListAdapter extends BaseAdapter {

	/**
	 * Used both to get the inflater and to start the call activity from the icon's click listener.
	 */
	private final Context mContext;
	private final List<SaleWorkBenchPriceEnquiryListItem> replies;

	public SaleWorkBenchPriceEnquiryListAdapter(Context context,
			List<SaleWorkBenchPriceEnquiryListItem> replie) {
		this.mContext = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Declared final so the anonymous click listener below can read this item's phone number
		// when the icon is tapped.
		final SaleWorkBenchPriceEnquiryListItem reply = replies.get(position);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				R.layout.workbenchpriceenquirylist, null);

		TextView carstyle = (TextView) view.findViewById(R.id.message);

		// The text "null" and the empty string count as missing, so in those cases the message
		// view keeps whatever text the layout gives it.
		if (null != reply.getCar_name()
				&& !reply.getCar_name().equals("null")
				&& !reply.getCar_name().equals("")) {
			carstyle.setText(reply.getCar_name());
		}

		TextView remark = (TextView) view.findViewById(R.id.comment_level);

		// The remark shows only when a remark exists and the status is non-null and not "0";
		// otherwise comment_level keeps the visibility set in the layout.
		if (null != reply.getMark()
				&& !reply.getMark().equals("null")
				&& !reply.getMark().equals("")
				&& null != reply.getStatus()
				&& !reply.getStatus().equals("0")) {
			remark.setVisibility(View.VISIBLE);
			remark.setText("备注：" + reply.getMark());
		}

		TextView name = (TextView) view.findViewById(R.id.name);
		// Names longer than 12 characters are cut to 12 plus an ellipsis, so a 15-character name
		// shows its first 12 characters then "…"; a null name goes to the else branch.
		if (null != reply.getAsk_user_name()
				&& reply.getAsk_user_name().length() > 12) {
			name.setText(reply.getAsk_user_name().substring(0, 12) + "…");
		} else {
			name.setText(reply.getAsk_user_name());
		}

		TextView date = (TextView) view.findViewById(R.id.time);
		date.setText(reply.getAddtime());

		ImageView callphoeicon = (ImageView) view
				.findViewById(R.id.callpicture);
		callphoeicon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap does nothing when the phone number is null, empty or "null"; otherwise
				// ACTION_CALL with a tel: URI dials at once, which needs the CALL_PHONE
				// permission.
				if (reply.getAsk_user_tel() != null
						&& !reply.getAsk_user_tel().equals("")
						&& !reply.getAsk_user_tel().equals("null")) {
					String str_uri = "tel:" + reply.getAsk_user_tel();
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse(str_uri));
					mContext.startActivity(intent);
				}
			}
		});

		return view;
	}

}
