/*
 * Shows InteGral entries as rows with name, signup deadline and signup count, and gives each row
 * two tap targets: the activetop area opens AllActiveDetailActivity and the lookdetail view opens
 * AllActiveCustomListActivity. Both handlers build a MainReturn from the default SharedPreferences
 * keys "advid" and "aid" at click time and bundle it with the tapped item under "inteGral". Both
 * also raise gotoNext, which the owner reads and clears through the getter and setter.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvifen.home.ui.activity.AllActiveCustomListActivity;
import com.torvifen.home.ui.activity.AllActiveDetailActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.InteGral;
import com.torvifen.model.MainReturn;

import java.util.List;

public final class AllActiveAdapter extends BaseAdapter {
	/**
	 * The caller's list, kept by reference; getCount, getItem and getView all index into it.
	 */
	private final List<InteGral> InteGral;
	private final Context mContext;
	private String reportType;
	/**
	 * Starts false and becomes true on either tap; nothing in this class resets it.
	 */
	private boolean gotoNext;

	public AllActiveAdapter(Context context, List<InteGral> contact,
			String reportType) {
		this.mContext = context;
		this.InteGral = contact;
		this.reportType = reportType;
	}

	public void setGoToNext(boolean value) {
		this.gotoNext = value;
	}

	public boolean getGoToNext() {
		return this.gotoNext;
	}

	@Override
	public int getCount() {
		return this.InteGral.size();
	}

	@Override
	public Object getItem(int position) {
		return this.InteGral.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused, so each row gets its
		// own listeners.
		View v = inflater.inflate(R.layout.allactivelist, null);

		// Final so both click listeners capture the entry for this position.
		final InteGral contact = InteGral.get(position);

		TextView name = (TextView) v.findViewById(R.id.name);
		name.setText(contact.getName());

		TextView time = (TextView) v.findViewById(R.id.time);
		// The label is joined with the raw signend value, and string concatenation renders a null
		// value as "null".
		time.setText("报名截止:" + contact.getSignend());

		TextView count = (TextView) v.findViewById(R.id.activecount);
		count.setText("报名人数:" + contact.getSignNum() + "人");

		View tv = v.findViewById(R.id.activetop);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoNext = true;
				Intent intent = new Intent(mContext,
						AllActiveDetailActivity.class);
				Bundle bundle = new Bundle();
				MainReturn returnResult = new MainReturn();
				// Preferences are read when the tap happens, so values saved after the row was
				// bound are used; a missing key gives "".
				SharedPreferences sprefs = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				returnResult.setAdvid(sprefs.getString("advid", ""));
				returnResult.setAid(sprefs.getString("aid", ""));
				bundle.putSerializable("returnResult", returnResult);
				bundle.putSerializable("inteGral", contact);
				intent.putExtras(bundle);
				// FLAG_ACTIVITY_NEW_TASK lets this start from any Context, and with no transition
				// override mContext need not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});

		View ld = v.findViewById(R.id.lookdetail);
		ld.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoNext = true;
				Intent intent = new Intent(mContext,
						AllActiveCustomListActivity.class);
				Bundle bundle = new Bundle();
				MainReturn returnResult = new MainReturn();
				SharedPreferences sprefs = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				returnResult.setAdvid(sprefs.getString("advid", ""));
				returnResult.setAid(sprefs.getString("aid", ""));
				bundle.putSerializable("returnResult", returnResult);
				bundle.putSerializable("inteGral", contact);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});

		return v;
	}

}
