/*
 * Binds SaleWorkBenchDriveAppointListItem records to list rows, inflating a fresh
 * dealerreport_item view for each one. Each row shows the user name, style, a shortened adviser
 * name, the add time and a status label coloured by one of three exact status strings. Tapping the
 * picture sets gotoNext, which the hosting screen reads through getGoToNext. The tap also opens
 * CSTReportGuestDataActivity with the item's uid and a MainReturn whose advid and aid come from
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
import android.widget.ImageView;
import android.widget.TextView;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.guest.CSTReportGuestDataActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;

import java.util.List;

public final class DealerReportDriveAppointAdapter extends BaseAdapter {

	private final Context mContext;
	/**
	 * Only the picture click sets this true in this class, and only setGoToNext can clear it.
	 */
	private boolean gotoNext;
	/**
	 * The caller's list is kept by reference, so its changes show once notifyDataSetChanged is
	 * called.
	 */
	private final List<SaleWorkBenchDriveAppointListItem> mArray;
    public NGOImageLoader imageLoader;

	public DealerReportDriveAppointAdapter(Context c, List<SaleWorkBenchDriveAppointListItem> arrays) {
		super();
		mContext = c;
		mArray = arrays;
		imageLoader = new NGOImageLoader(mContext);
	}
	
	public void setGoToNext(boolean gotoNext){
		this.gotoNext=gotoNext;
	}
	
	public boolean getGoToNext(){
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
		// The id is the position, so it follows the slot rather than the item if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemview;
		// convertView is ignored and every call inflates a new row, so nothing from a recycled row
		// carries over.
		itemview = LayoutInflater.from(mContext).inflate(
				R.layout.dealerreport_item, null);
		final SaleWorkBenchDriveAppointListItem comp = mArray.get(position);
		
		TextView name = (TextView) itemview.findViewById(R.id.name);
		name.setText(comp.getProusername());
		TextView content = (TextView) itemview.findViewById(R.id.message);
		content.setText(comp.getStyle());
		
		TextView guwen = (TextView) itemview.findViewById(R.id.guwen);
		if(comp != null && comp.getAdvisorname() != null){
			// Names longer than four characters are cut to four plus an ellipsis, so "Alexander"
			// shows "Alex…", while a name of exactly four characters shows whole; a null name
			// leaves the layout text.
			if(comp.getAdvisorname().length() > 4){
				guwen.setText(comp.getAdvisorname().substring(0, 4) + "…");
			}else{
				guwen.setText(comp.getAdvisorname());
			}
		}
		TextView time = (TextView) itemview.findViewById(R.id.time);
		time.setText(comp.getAddtime());
		TextView commentlevel = (TextView) itemview.findViewById(R.id.comment_level);

		commentlevel.setVisibility(View.VISIBLE);
		commentlevel.setText(comp.getStatus());
		// Null is checked before equals; a null status or any other text keeps the layout's
		// default colour.
		if(comp.getStatus()!=null && comp.getStatus().equals("待处理"))
			commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.navi_dialog_root));
		if(comp.getStatus()!=null && comp.getStatus().equals("已确认"))
			commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.infor_imageview));
		if(comp.getStatus()!=null && comp.getStatus().equals("已到店"))
			commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.bubble_view));
		
		ImageView icon = (ImageView) itemview.findViewById(R.id.picture);
        // The image loads only for a non-null, non-empty URL; otherwise the picture keeps the
        // layout's default.
        if(comp.getFaceurl()!=null && !comp.getFaceurl().equals("")){
            imageLoader.DisplayImage(comp.getFaceurl(), icon,"people");
        }
        
        icon.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// comp is final and captured per row, so the click opens the uid of the row that
				// was tapped.
				gotoNext=true;
				Intent intent = new Intent(mContext,CSTReportGuestDataActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", comp.getUid());
				MainReturn returnResult = new MainReturn();
				SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				// Missing advid or aid preferences are passed on as empty strings.
				returnResult.setAdvid(sprefs.getString("advid",""));
				returnResult.setAid(sprefs.getString("aid",""));
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				// The cast on the following line requires mContext to be an Activity; any other
				// Context throws ClassCastException after the activity has started.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			}
		});
		return itemview;
	}

}
