/*
 * Binds a list of drive-appointment records to rows of the driveappoint_item layout, showing the
 * user name, style, an unread badge, the add time and a status label coloured by its value. The
 * avatar is loaded through NGOImageLoader. Tapping the avatar sets the shared gotoNext flag and
 * opens CSTSuperSaleGuestDataActivity with the item's wid plus advid and aid read from default
 * SharedPreferences.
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

public final class SuperSaleWorkBenchDriveAppointAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<SaleWorkBenchDriveAppointListItem> mArray;
	public NGOImageLoader imageLoader;
	/**
	 * Only the avatar click sets this to true; the host resets it through setGoToNext.
	 */
	private boolean gotoNext;
	public SuperSaleWorkBenchDriveAppointAdapter(Context context,
			List<SaleWorkBenchDriveAppointListItem> arrays) {
		mContext = context;
		mArray = arrays;
		imageLoader=new NGOImageLoader(context);
	}
	public void setGoToNext(boolean gotoNext){
		this.gotoNext = gotoNext;
	}
	public boolean getGoToNext(){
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
		// The id is the position itself, so ids move when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is not used, so each row gets a
		// fresh click listener.
		View itemview = LayoutInflater.from(mContext).inflate(
				R.layout.driveappoint_item, null);

		final SaleWorkBenchDriveAppointListItem comp = mArray.get(position);
		TextView name = (TextView) itemview.findViewById(R.id.name);
		name.setText(comp.getProusername());
        TextView content=(TextView)itemview.findViewById(R.id.message);
        content.setText(comp.getStyle());
		TextView newmessage = (TextView) itemview.findViewById(R.id.new_message_count);
		// The unread badge is shown only when isread is exactly "0"; a null or any other value
		// leaves the badge as the layout defines it.
		if (comp!=null&&comp.getIsread()!=null&&comp.getIsread().equals("0")) {
			newmessage.setVisibility(View.VISIBLE);
		}
		TextView guwen = (TextView) itemview.findViewById(R.id.guwen);
		// The comment-target field is always hidden in this list.
		guwen.setVisibility(View.GONE);

		TextView time = (TextView) itemview.findViewById(R.id.time);
		time.setText(comp.getAddtime());
		TextView commentlevel = (TextView) itemview
				.findViewById(R.id.comment_level);
		commentlevel.setVisibility(View.VISIBLE);
		commentlevel.setText(comp.getStatus());

		// Only the three status strings change the colour; a null or any other status keeps the
		// layout colour.
		if (comp.getStatus()!=null&&comp.getStatus().equals("待处理")) {
			commentlevel.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.navi_dialog_root));
		}
		if (comp.getStatus()!=null&&comp.getStatus().equals("已确认")) {
			commentlevel.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.infor_imageview));
		}
		if (comp.getStatus()!=null&&comp.getStatus().equals("已到店")) {
			commentlevel.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.bubble_view));
		}
		final ImageView icon = (ImageView) itemview
				.findViewById(R.id.picture);
		// The avatar is requested only for a non-empty URL.
		if (comp.getFaceurl()!=null&&!comp.getFaceurl().equals("")) {
			imageLoader.DisplayImage(comp.getFaceurl(), icon, "people");
		}

		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The flag is set before launching so the host can tell the guest screen was
				// opened.
				gotoNext=true;
				Intent intent = new Intent(mContext,
						CSTSuperSaleGuestDataActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("uid", comp.getWid());


				// advid and aid default to empty strings when they are not stored.
				MainReturn returnResult=new MainReturn();
				SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				returnResult.setAdvid(sprefs.getString("advid",""));
				returnResult.setAid(sprefs.getString("aid", ""));

				bundle.putSerializable("returnResult", returnResult);


				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// mContext must be an Activity, because it is cast right after this call to set
				// the transition animation; any other Context throws ClassCastException.
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
			}
		});
		return itemview;
	}

}
