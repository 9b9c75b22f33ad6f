/*
 * Binds GWConsumernEtityReturn entries into recycled contact rows, caching each row's child views
 * in a ViewHolder stored in the row tag. For each position it sets name, remarks and add time,
 * shows the unread badge when isread is "0", and picks a customer-type background by the first
 * matching letter. The avatar comes from a local file cache keyed by the signed-in user's id and
 * the entry's uid, falling back to a network image loader and then to a default drawable. UID is
 * read from the default SharedPreferences key "id" during construction.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.imageutils.CSTPictureUtil;
import com.torvifen.managerclient.R;
import com.torvifen.model.GWConsumerReturn;
import com.torvifen.utils.CSTFileManager;

import java.util.ArrayList;
import java.util.List;

public final class CSTGuestListAdapter extends BaseAdapter {
	/**
	 * Never null after the two-argument constructor, which replaces a null list with an empty one,
	 * so getCount then returns 0.
	 */
	private List<GWConsumerReturn.GWConsumernEtityReturn> mlist = null;
	private Context mContext;
	private LayoutInflater layoutInflater;
	/**
	 * The signed-in user's id, used with each entry's uid as the key for local avatar lookups.
	 */
	private String UID;

	public CSTGuestListAdapter() {
		// When the two-argument constructor calls this(), mContext is still null, so this branch
		// is skipped and UID is filled by the null check in that constructor instead.
		if(mContext!=null){
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
			UID = sp.getString("id", "");
		}
	}

	public CSTGuestListAdapter(Context mContext,
			List<GWConsumerReturn.GWConsumernEtityReturn> list) {
		this();
		this.mlist = list;
		if (mlist == null)
			mlist = new ArrayList<>();
		this.mContext = mContext;
		if (UID == null) {
			UID = PreferenceManager.getDefaultSharedPreferences(mContext)
					.getString("id", "");
		}
		// Built once and reused for every inflated row.
		layoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {

		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled: a view and holder are made only when convertView is null, otherwise
		// the holder comes from the tag, so every field below must be set for each position to
		// avoid stale content.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.fragment_constact_child, null);
			holder = new ViewHolder();

			holder.nameView = (TextView) convertView.findViewById(R.id.lName);

			holder.logView = (TextView) convertView.findViewById(R.id.log);
			holder.dateView = (TextView) convertView.findViewById(R.id.date);
			holder.sourceView = (TextView) convertView
					.findViewById(R.id.source);
			holder.customerTypeView = (TextView) convertView
					.findViewById(R.id.comment_customerType);

			holder.newmessage = (TextView) convertView
					.findViewById(R.id.new_message_count);

			holder.noticeiconView = (ImageView) convertView
					.findViewById(R.id.noticeicon);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.usericon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameView.setText(mlist.get(position).getName());

		holder.logView.setText(mlist.get(position).getRemarks());
		holder.dateView.setText(mlist.get(position).getAddtime());
		// Only isread equal to "0" shows the badge; null or any other value hides it, which also
		// clears a badge left on a recycled row.
		if (mlist.get(position) != null
				&& mlist.get(position).getIsread() != null
				&& mlist.get(position).getIsread().equals("0")) {
			holder.newmessage.setVisibility(View.VISIBLE);
		} else {
			holder.newmessage.setVisibility(View.GONE);
		}
		if (mlist.get(position).getCustomerType() != null) {
			holder.customerTypeView
					.setText(mlist.get(position).getCustomerType());
			holder.customerTypeView.setVisibility(View.VISIBLE);
			// Letters are tested in the order H, A, B, C, O, F and the first match wins, so "HB"
			// gets the H background.
			if (mlist.get(position).getCustomerType().contains("H")) {
				holder.customerTypeView.setBackgroundDrawable(mContext
						.getResources()
						.getDrawable(
								com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_speeding_horizontal));
			} else if (mlist.get(position).getCustomerType().contains("A")) {
				holder.customerTypeView.setBackgroundDrawable(mContext
						.getResources()
						.getDrawable(
								com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture));
			} else if (mlist.get(position).getCustomerType().contains("B")) {
				holder.customerTypeView.setBackgroundDrawable(mContext
						.getResources()
						.getDrawable(
								com.baidu.navisdk.R.drawable.nsdk_drawable_common_loading));
			} else if (mlist.get(position).getCustomerType().contains("C")) {
				holder.customerTypeView.setBackgroundDrawable(mContext
						.getResources()
						.getDrawable(
								com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_branch_left));
			} else if (mlist.get(position).getCustomerType().contains("O")) {
				holder.customerTypeView.setBackgroundDrawable(mContext
						.getResources()
						.getDrawable(
								com.baidu.navisdk.R.drawable.nsdk_drawable_rg_line_horizontal));
			} else if (mlist.get(position).getCustomerType().contains("F")) {
				holder.customerTypeView.setBackgroundDrawable(mContext
						.getResources()
						.getDrawable(
								com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_satellite_green));
			}
		} else {
			// A null type hides the tag rather than leaving a recycled row's text visible.
			holder.customerTypeView.setVisibility(View.GONE);
		}

		// The avatar is looked up only when both wface and uid are present; otherwise the icon
		// shows the default drawable.
		if (mlist.get(position).getWface() != null
				&& mlist.get(position).getUid() != null) {
			// A local hit is shown with rounded corners and skips the network loader entirely.
			Bitmap bmpDefaultPics = CSTFileManager.getInstance()
					.loadBitmapFromLocal(UID, mlist.get(position).getUid());
			if (bmpDefaultPics != null) {
				holder.iconView.setImageBitmap(CSTPictureUtil
						.getRoundedCornerBitmap(bmpDefaultPics));

			} else {
				// A loader is created on each local miss; an empty or null wface falls back to the
				// default drawable instead.
				NGOImageLoader imageLoader = new NGOImageLoader(mContext);
				if (mlist.get(position) != null
						&& mlist.get(position).getWface() != null
						&& !mlist.get(position).getWface().equals(""))
					imageLoader.DisplayImage(mlist.get(position).getWface(),
							holder.iconView, "people");
				else {
					holder.iconView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);
				}
			}
		} else {
			holder.iconView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);
		}

		return convertView;
	}

	/**
	 * Holds the row's child views so recycled rows skip findViewById on every bind.
	 */
	private class ViewHolder {
		private TextView nameView,  logView, dateView, sourceView,
				customerTypeView,newmessage;
		private ImageView noticeiconView, iconView;
	}

}
