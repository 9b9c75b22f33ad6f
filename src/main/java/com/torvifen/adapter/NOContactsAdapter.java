/*
 * Lists ManagerUser contacts as nocontacts_item rows with name, a model/registration line, phone
 * and avatar, and turns two taps on each row into navigation. Tapping the avatar opens a
 * guest-data screen for that user's uid; tapping the ok button opens a selection screen carrying
 * the row's ManagerUser and the returnResult passed in, then finishes the host. selectionType
 * picks the target screens, with "xiaoshou" choosing the first of each pair, and both taps set
 * gotoNext, which callers read through getGoToNext.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.guest.CSTReportGuestDataActivity;
import com.torvifen.home.ui.activity.DCCSelectionActivity;
import com.torvifen.home.ui.activity.SASelectionActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.ManagerUser;
import com.torvifen.serviceworkbench.CSTReportServiceGuestDataActivity;

import java.util.List;

public final class NOContactsAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<ManagerUser> managerUser;
	private boolean gotoNext;
	private NGOImageLoader imageLoader;
	private MainReturn returnResult;
	private String selectionType;

	public NOContactsAdapter(Context context, List<ManagerUser> contact,
			MainReturn returnResult2, String seletionType) {
		mContext = context;
		this.managerUser = contact;
		imageLoader = new NGOImageLoader(context);
		this.returnResult = returnResult2;
		this.selectionType = seletionType;
	}

	public void setGoToNext(boolean gotoNext) {
		this.gotoNext = gotoNext;
	}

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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ManagerUser contact = managerUser.get(position);
		final LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, so the listeners below capture this position's
		// contact and never a recycled one.
		View v = inflater.inflate(R.layout.nocontacts_item, null);

		TextView name = (TextView) v.findViewById(R.id.name);
		name.setText(contact.getName());

		TextView number = (TextView) v.findViewById(R.id.message);
		// Both present gives "model/regdate", e.g. A and B read "A/B"; only one present shows it
		// alone; neither leaves the layout's default text.
		if(contact.getModel() != null && !contact.getModel().equals("")){
			if(contact.getRegdate() != null && !contact.getRegdate().equals("")){
				number.setText(contact.getModel() + "/" + contact.getRegdate());
			}else{
				number.setText(contact.getModel());
			}
		}else if(contact.getRegdate() != null && !contact.getRegdate().equals("")){
			number.setText(contact.getRegdate());
		}

		TextView time = (TextView) v.findViewById(R.id.tel);
		time.setText(contact.getTel());

		ImageView icon = (ImageView) v.findViewById(R.id.picture);
		if (contact.getWface() != null && !contact.getWface().equals("")) {
			imageLoader.DisplayImage(contact.getWface(), icon, "people");
		}

		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoNext = true;
				Intent intent;
				// selectionType must be non-null here and in the ok handler, since equals is
				// called on it.
				if(selectionType.equals("xiaoshou"))
					 intent = new Intent(mContext,CSTReportGuestDataActivity.class);
				else
					 intent = new Intent(mContext,CSTReportServiceGuestDataActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", contact.getUid());
				// The guest screen gets a fresh MainReturn holding only the advid and aid saved in
				// default shared preferences, each falling back to an empty string, rather than
				// the returnResult given to the constructor.
				MainReturn mainReturn = new MainReturn();
				SharedPreferences sprefs = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				mainReturn.setAdvid(sprefs.getString("advid", ""));
				mainReturn.setAid(sprefs.getString("aid",""));
				bundle.putSerializable("returnResult", mainReturn);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The transition call and the finish below cast mContext to Activity, so the
				// adapter must be built with an Activity context.
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
			}

		});
		
		final Button okButton = (Button) v.findViewById(R.id.okbutton);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gotoNext = true;
				Intent intent;
				if (selectionType.equals("xiaoshou")) {
					intent = new Intent(mContext,DCCSelectionActivity.class);
				} else {
					intent = new Intent(mContext,SASelectionActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				bundle.putSerializable("managerUser", contact);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The host activity is finished right after the start, so it is not returned to
				// when the selection screen is left.
				mContext.startActivity(intent);
				
				((Activity) mContext).finish();
			}
		});
		return v;
	}

}
