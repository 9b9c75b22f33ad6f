/*
 * Shows a list of ManagerUser contacts with name, log text, registration date and avatar. Tapping
 * an avatar opens a guest-data screen and records the tap in a flag the owner can read back.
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
import com.torvifen.model.ManagerUser;
import com.torvifen.serviceworkbench.CSTSuperSaleGuestDataActivity;

import java.util.List;

public final class SuperSaleContactsAdapter extends BaseAdapter {

	private final Context mContext;
	private NGOImageLoader imageLoader;
	private final List<ManagerUser> managerUser;
	/**
	 * Set to true by an avatar tap inside getView; otherwise it changes only through setGoToNext.
	 */
	private boolean gotoNext;

	public SuperSaleContactsAdapter(Context context,List<ManagerUser> contact) {
		mContext = context;
		managerUser = contact;
		imageLoader = new NGOImageLoader(mContext);
	}
	
	/**
	 * 	是否点击了头像
	 * @param gotoNext
	 */
	public void setGoToNext(boolean gotoNext) {
		this.gotoNext = gotoNext;
	}
	
	/**
	 * 是否点击了头像
	 * @return
	 */
	public boolean getGoToNext() {
		return gotoNext;
	}

	@Override
	public int getCount() {
		return managerUser.size();
	}

	@Override
	public Object getItem(int position) {
		return managerUser.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the list index, so it changes whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ManagerUser contact = managerUser.get(position);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused, so each row is built
		// from scratch.
		View view = inflater.inflate(R.layout.supersale_contacts_item, null);

		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(contact.getName());

		TextView number = (TextView) view.findViewById(R.id.message);
		number.setText(contact.getLog());

		TextView time = (TextView) view.findViewById(R.id.tel);
		// The date and the avatar are set only when the value is non-null and non-empty; otherwise
		// the layout's default content stays.
		if (contact.getRegdate() !=null
				&& !contact.getRegdate().equals("")) {
			time.setText(contact.getRegdate());
		}

		ImageView icon = (ImageView) view.findViewById(R.id.picture);
		if (contact.getWface() != null 
				&& !contact.getWface().equals("")) {
			imageLoader.DisplayImage(contact.getWface(), icon, "people");
		}
		
		icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				gotoNext=true;
				Intent intent = new Intent(mContext,
						CSTSuperSaleGuestDataActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", contact.getWid());
				// The target screen receives the contact's wid as uid and a MainReturn rebuilt
				// from the stored advid and aid preferences, which fall back to empty strings when
				// missing.
				MainReturn returnResult = new MainReturn();
		   		 SharedPreferences	sprefs = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				returnResult.setAdvid(sprefs.getString("advid", ""));
				returnResult.setAid(sprefs.getString("aid", ""));
				bundle.putSerializable("returnResult", returnResult);

				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// mContext is cast to Activity for the transition, so the adapter has to be given
				// an Activity context.
				mContext.startActivity(intent);
				((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			
			}
		});
		return view;
	}
}
