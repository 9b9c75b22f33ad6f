/*
 * Binds consult items to rows of the insurance_item layout, building a new row on each getView
 * call. Four text fields are filled only when their value is non-null, not the literal "null", and
 * not empty; otherwise the layout's own text stays. Tapping the contact name sets gotoNext and
 * opens the service guest-data screen, passing the customer uid and the advid/aid stored in
 * default shared preferences.
 */
package com.torvifen.adapter;

import android.app.Activity;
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

import com.torvifen.managerclient.R;
import com.torvifen.model.ConsultItem;
import com.torvifen.model.MainReturn;
import com.torvifen.serviceworkbench.CSTReportServiceGuestDataActivity;

import java.util.List;

/** 
 * 保险咨询列表的 adapter
 * 
 */
public final class ConsultAdapter extends BaseAdapter {

	/**
	 * This field is public, so it can be changed directly as well as through setGoToNext.
	 */
	public boolean gotoNext = false;
	Context mContext;
	List<ConsultItem> items;

	public ConsultAdapter(Context context, List<ConsultItem> item) {
		this.mContext = context;
		items = item;
	}

	public void setGoToNext(boolean gotoNext) {
		this.gotoNext = gotoNext;
	}

	public boolean getGoToNext() {
		return gotoNext;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/*	
	* 初始化控件，设置信息，绑定监听器
	*/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ConsultItem id = items.get(position);
		
		// The row is inflated with a null parent and convertView is not reused, so a new view is
		// built for every position.
		final View itemView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.insurance_item, null);

		//客户信息
		final TextView nameText = (TextView) itemView
				.findViewById(R.id.insurance_item_date);
		// Each field uses the same three-part guard. For example, a contact that came back as the
		// string "null" is skipped, just like a real null.
		if (id.getContact() != null && !id.getContact().equals("null")
				&& !id.getContact().equals("")) {
			nameText.setText(id.getContact());
		}
		nameText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				// Set before the activity starts, so the flag is already true when the current
				// screen is paused.
				gotoNext = true;
				Intent intent = new Intent(mContext,
						CSTReportServiceGuestDataActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid",id.getUid());
				MainReturn returnResult = new MainReturn();
				SharedPreferences sprefs = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				returnResult.setAdvid(sprefs.getString("advid", ""));
				returnResult.setAid(sprefs.getString("aid", ""));
				// MainReturn carries the advid and aid read from preferences; a missing key
				// becomes an empty string.
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				// The cast below requires mContext to be an Activity; any other Context would
				// throw ClassCastException.
				mContext.startActivity(intent);
				((Activity) mContext)
						.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			}
		});

		// 寻价时间
		final TextView timeText = (TextView) itemView
				.findViewById(R.id.insurance_item_time);
		if (id.getXjtime() != null && !id.getXjtime().equals("null")
				&& !id.getXjtime().equals("")) {
			timeText.setText(id.getXjtime());
		}
		
		// 寻价顾问
		final TextView advidnameText = (TextView) itemView
				.findViewById(R.id.insurance_item_timeline);
		if (id.getAdvidname() != null && !id.getAdvidname().equals("null")
				&& !id.getAdvidname().equals("")) {
			advidnameText.setText(id.getAdvidname());
		}		

		// 寻价日期
		final TextView dateText = (TextView) itemView
				.findViewById(R.id.insurance_item_contact);
		if (id.getXjdate() != null && !id.getXjdate().equals("null")
				&& !id.getXjdate().equals("")) {
			dateText.setText(id.getXjdate());
		}

		return itemView;
	}
}
