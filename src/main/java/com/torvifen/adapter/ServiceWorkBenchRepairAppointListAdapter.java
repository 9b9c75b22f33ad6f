/*
 * Turns repair-appointment items into workbenchpriceenquirylist rows, inflating a new row on each
 * call. Each row shows the plate and model, an optional remark, a possibly shortened name and the
 * appointment date. The rows have no click handling. A row's position doubles as its item id.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;

import java.util.List;

public final class ServiceWorkBenchRepairAppointListAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<SaleWorkBenchDriveAppointListItem> replies;

	public ServiceWorkBenchRepairAppointListAdapter(Context context,
			List<SaleWorkBenchDriveAppointListItem> replie) {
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

		// Held as final, but it is only read while the row is being bound.
		final SaleWorkBenchDriveAppointListItem reply = replies.get(position);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				R.layout.workbenchpriceenquirylist, null);

		TextView carstyle = (TextView) view.findViewById(R.id.message);
		// Plate and model are joined by "\r\n", so the message spans two lines; a null value
		// prints as "null" through string concatenation.
		carstyle.setText("车牌号：" + reply.getChepai() + "\r\n车型：" + reply.getModel());
		TextView remark = (TextView) view.findViewById(R.id.comment_level);
		// The remark shows only when it is non-empty and not "null" and the status is non-null and
		// not "0"; otherwise comment_level keeps its layout visibility.
		if (null != reply.getRemarks()
				&& !reply.getRemarks().equals("null")
				&& !reply.getRemarks().equals("")
				&& null != reply.getStatus()
				&& !reply.getStatus().equals("0")) {
			remark.setVisibility(View.VISIBLE);
			remark.setText("备注：" + reply.getRemarks());
		}

		TextView name = (TextView) view.findViewById(R.id.name);
		// getName must be non-null here because length() is called without a check. A name over 12
		// characters shows its first 12 plus "…".
		if (reply.getName().length() > 12) {
			name.setText(reply.getName().substring(0, 12) + "…");
		} else {
			name.setText(reply.getName());
		}

		TextView date = (TextView) view.findViewById(R.id.time);
		// The date is set only when it is non-null and not "null"; otherwise the time view keeps
		// its layout text.
		if (null != reply.getYuyuedate()
				&& !reply.getYuyuedate().equals("null")) {
			date.setText(reply.getYuyuedate());
		}

		return view;
	}
}
