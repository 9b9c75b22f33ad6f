/*
 * Lists selectable contacts as rows with avatar, nick name and a statistics line. Tapping a row's
 * selection area swaps its button background, sets gotoNext, and opens the no-custom-list screen
 * carrying the shared returnResult, the chosen contact and managerUser. It then finishes the
 * hosting Activity, so the context given to the constructor must be an Activity.
 */
package com.torvifen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.datasale.AfterSaleManagerNOCustomListActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.DCCItem;
import com.torvifen.model.MainReturn;
import com.torvifen.model.ManagerUser;

import java.util.List;

public final class SASelectionAdapter extends BaseAdapter {
	private final Context mContext;
	private NGOImageLoader imageLoader;
	/**
	 * Held by reference, so size and items are read from the caller's list on every call.
	 */
	private final List<DCCItem> ManagerUserList;
	private boolean gotoNext;
	private MainReturn returnResult;
	private ManagerUser managerUser;

	public SASelectionAdapter(Context context, List<DCCItem> Contacts, MainReturn RResult, ManagerUser MUser) {
		mContext = context;
		this.ManagerUserList = Contacts;
		imageLoader = new NGOImageLoader(mContext);
		this.returnResult = RResult;
		this.managerUser = MUser;
	}

	public void setGoToNext(boolean gotonext) {
		this.gotoNext = gotonext;
	}

	public boolean getGoToNext() {
		return gotoNext;
	}

	@Override
	public int getCount() {
		return ManagerUserList.size();
	}

	@Override
	public Object getItem(int position) {
		return ManagerUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		// A new row is inflated on each call, and the recycled view passed as arg1 is never
		// reused.
		final DCCItem contact = ManagerUserList.get(position);
		LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View serWorkBenchListView = mInflater.inflate(R.layout.aftermanager_saselection_item, null);

		ImageView icon = (ImageView)serWorkBenchListView.findViewById(R.id.picture);

		// The avatar is requested only for a non-null contact with a non-empty face URL; otherwise
		// the layout's default image stays.
		if (contact != null && contact.getWface() != null && !contact.getWface().equals("")) {
			imageLoader.DisplayImage(contact.getWface(), icon, "people");
		}

		TextView tView = (TextView)serWorkBenchListView.findViewById(R.id.name);
		tView.setText(contact.getNickName());

		TextView lContent = (TextView)serWorkBenchListView.findViewById(R.id.lContent);
		// The literal text "null" counts as absent, just like a Java null, and leaves the layout's
		// default text.
		if (contact != null && contact.getStatis() != null && !contact.getStatis().equals("null")) {
			lContent.setText(contact.getStatis());
		}
		final ImageButton okButton = (ImageButton)serWorkBenchListView.findViewById(R.id.okbutton);
		View selelctionView = serWorkBenchListView.findViewById(R.id.selectionview);
		selelctionView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The background change gives visible feedback on the tapped row before this
				// screen is replaced.
				okButton.setBackgroundDrawable(mContext.getResources()
						.getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_left_side_ic));

				gotoNext = true;
				Intent intent = new Intent(mContext, AfterSaleManagerNOCustomListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				// The chosen contact and both constructor objects go in as Serializable extras, so
				// the receiving screen gets its own deserialized copies.
				bundle.putSerializable("dccItem", contact);
				bundle.putSerializable("managerUser", managerUser);
				bundle.putString("count", "update");

				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Because the host is finished right after the new screen starts, going back does
				// not return to this selection list.
				mContext.startActivity(intent);
				((Activity)mContext).finish();
			}
		});

		return serWorkBenchListView;
	}
}
