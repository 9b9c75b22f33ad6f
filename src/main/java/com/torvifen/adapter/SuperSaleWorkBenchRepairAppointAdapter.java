/*
 * Shows a list of appointment entries as rows, each with a name, the getChepai text, a date, a
 * colored status and a face picture. getView builds every row from the item at its position.
 * Tapping a row's picture sets the shared gotoNext flag and opens CSTSuperSaleGuestDataActivity.
 * That activity gets the item's wid plus an advid/aid pair read from the default shared
 * preferences. The host can read or reset the flag through getGoToNext and setGoToNext, for
 * example to tell whether leaving the screen was caused by such a tap.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.serviceworkbench.CSTSuperSaleGuestDataActivity;

import java.util.List;

public final class SuperSaleWorkBenchRepairAppointAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<SaleWorkBenchDriveAppointListItem> mArray;
	public NGOImageLoader imageLoader;
	/**
	 * Set to true by any picture tap and changed back only through setGoToNext.
	 */
	private boolean gotoNext;

	public SuperSaleWorkBenchRepairAppointAdapter(Context context,
			List<SaleWorkBenchDriveAppointListItem> arrays) {
		mContext = context;
		mArray = arrays;
		// One loader serves every row this adapter builds.
		imageLoader = new NGOImageLoader(context);
	}

	public void setGoToNext(boolean gotoNext) {
		this.gotoNext = gotoNext;
	}

	public boolean getGoToNext() {
		return this.gotoNext;
	}

	@Override
	public int getCount() {
		return mArray.size();
	}

	@Override
	public Object getItem(int position) {
		return mArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a new row. With a null root, the layout
		// params of the XML root are not applied.
		View itemview = LayoutInflater.from(mContext).inflate(
				R.layout.driveappoint_item, null);
		// Final so the click listener below captures this row's own item.
		final SaleWorkBenchDriveAppointListItem comp = mArray.get(position);
		TextView name = (TextView) itemview.findViewById(R.id.name);
		name.setText(comp.getName());
		TextView content = (TextView) itemview.findViewById(R.id.message);
		content.setText(comp.getChepai());

		TextView view1 = (TextView) itemview.findViewById(R.id.new_message_count);
		TextView guwen = (TextView) itemview.findViewById(R.id.guwen);
		// The guwen view is hidden in every row, while the status view is always shown.
		guwen.setVisibility(View.GONE);
		TextView time = (TextView) itemview.findViewById(R.id.time);
		time.setText(comp.getYydate());
		TextView commentlevel = (TextView) itemview.findViewById(R.id.comment_level);
		commentlevel.setVisibility(View.VISIBLE);
		commentlevel.setText(comp.getStatusString());
		
		// Each of the three status strings picks a color; the null check keeps equals from
		// throwing. Any other status keeps the layout's default color, since the row is freshly
		// inflated.
		if (comp.getStatusString() != null
				&& comp.getStatusString().equals("待处理"))
			commentlevel.setTextColor(this.mContext.getResources().getColor(com.baidu.navisdk.R.id.navi_dialog_root));

		if (comp.getStatusString() != null
				&& comp.getStatusString().equals("已确认"))
			commentlevel.setTextColor(this.mContext.getResources().getColor(com.baidu.navisdk.R.id.infor_imageview));

		if (comp.getStatusString() != null
				&& comp.getStatusString().equals("已到店"))
			commentlevel.setTextColor(this.mContext.getResources().getColor(com.baidu.navisdk.R.id.bubble_view));
		
		
		ImageView icon = (ImageView) itemview.findViewById(R.id.picture);
		
		// A null or empty url skips loading, so the picture keeps whatever the layout gives it.
		if (comp.getFaceurl() != null && !comp.getFaceurl().equals("")) {
			imageLoader.DisplayImage(comp.getFaceurl(), icon, "people");
		}

		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Set before the activity starts, so the host sees the flag once it loses focus.
				gotoNext = true;
				Intent intent = new Intent(mContext, CSTSuperSaleGuestDataActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", comp.getWid());
				MainReturn returnResult = new MainReturn();
				// Preferences are read at tap time; a missing key yields an empty string.
				SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				returnResult.setAdvid(sprefs.getString("advid", ""));
				returnResult.setAid(sprefs.getString("aid", ""));
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				// The Activity cast below requires mContext to be an Activity. Otherwise it throws
				// after startActivity has already run.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
			}

		});
		return itemview;

	}

}
