/*
 * Binds repair-appointment items into driveappoint_item rows showing the name, plate and
 * appointment date, with the adviser field hidden. The status label is coloured by its value. When
 * a face URL exists the avatar loads through NGOImageLoader. Tapping it opens
 * CSTServiceGuestDataActivity for the item's uid, passing a MainReturn built from advid and aid in
 * the default SharedPreferences. Each tap sets gotoNext, which the host reads with getGoToNext and
 * clears with setGoToNext.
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
import com.torvifen.serviceworkbench.CSTServiceGuestDataActivity;

import java.util.List;

public final class ServiceWorkBenchRepairAppointAdapter extends BaseAdapter {
	/**
	 * One loader per adapter, created in the constructor from the same context.
	 */
	public NGOImageLoader imageLoader;
	private final Context mContext;
	private final List<SaleWorkBenchDriveAppointListItem> mArray;
	/**
	 * Set to true by any avatar tap, and it stays true until setGoToNext(false) is called.
	 */
	private boolean gotoNext;

	public ServiceWorkBenchRepairAppointAdapter(Context context,
			List<SaleWorkBenchDriveAppointListItem> arrays) {
		this.mContext = context;
		this.mArray = arrays;
		imageLoader = new NGOImageLoader(context);
	}

	// 设置是否要进入下一个页面
	public void setGoToNext(boolean gotoNext) {
		this.gotoNext = gotoNext;
	}

	// 返回是否要进入下一个页面
	public boolean getGoToNext() {
		return gotoNext;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each call inflates a fresh row from driveappoint_item and ignores convertView.
		final View itemview = LayoutInflater.from(mContext).inflate(
				R.layout.driveappoint_item, null);
		final SaleWorkBenchDriveAppointListItem comp = mArray.get(position);
		// 客户名称
		TextView name = (TextView) itemview.findViewById(R.id.name);
		name.setText(comp.getName());
		// 车牌号
		TextView content = (TextView) itemview.findViewById(R.id.message);
		content.setText(comp.getChepai());
		// 消息数
		TextView view = (TextView) itemview
				.findViewById(R.id.new_message_count);
		// 顾问
		TextView guwen = (TextView) itemview.findViewById(R.id.guwen);
		guwen.setVisibility(View.GONE);
		// 日期
		TextView time = (TextView) itemview.findViewById(R.id.time);
		// The date comes from getYydate, shown as given with no null or "null" check.
		time.setText(comp.getYydate());

		// 状态
		TextView commentlevel = (TextView) itemview
				.findViewById(R.id.comment_level);
		commentlevel.setVisibility(View.VISIBLE);
		// The label shows getStatusString; the three checks that follow pick at most one text
		// colour, and any other value keeps the layout's colour.
		commentlevel.setText(comp.getStatusString());
		if (comp.getStatusString() != null
				&& comp.getStatusString().equals("待处理")) {
			commentlevel.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.navi_dialog_root));
		}
		if (comp.getStatusString() != null
				&& comp.getStatusString().equals("已确认")) {
			commentlevel.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.infor_imageview));
		}
		if (comp.getStatusString() != null
				&& comp.getStatusString().equals("已到店")) {
			commentlevel.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.bubble_view));
		}

		// 头像
		ImageView icon = (ImageView) itemview.findViewById(R.id.picture);
		// The avatar is requested only for a non-null, non-empty URL; otherwise the layout image
		// stays.
		if (comp.getFaceurl() != null && !comp.getFaceurl().equals("")) {
			imageLoader.DisplayImage(comp.getFaceurl(), icon, "people");
		}
		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The flag is set before the activity starts, so the host can tell that the tap
				// opened the guest screen.
				gotoNext = true;
				Intent intent = new Intent(mContext,
						CSTServiceGuestDataActivity.class);
				Bundle b = new Bundle();
				b.putString("uid", comp.getUid());
				MainReturn ret = new MainReturn();
				SharedPreferences sprefs = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				// Missing preferences come back as empty strings, so MainReturn carries "" rather
				// than null.
				String advid = sprefs.getString("advid", "");
				String aid = sprefs.getString("aid", "");
				ret.setAdvid(advid);
				ret.setAid(aid);
				b.putSerializable("returnResult", ret);
				intent.putExtras(b);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The next statement casts mContext to Activity, so this adapter needs an Activity
				// context.
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
			}
		});
		return itemview;
	}
}
