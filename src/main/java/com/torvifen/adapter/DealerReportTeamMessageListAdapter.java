/*
 * Shows team messages in the same complain_list row layout used for reviews, filling the name slot
 * with the item's msgto, plus content and send date, and hiding the review-target and picture
 * views. A row is inflated anew on each getView call. A tap anywhere on a row opens
 * MessageDetailsActivity with the whole item passed in a Bundle.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.home.ui.activity.MessageDetailsActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.DealerReportTeamMessageListItem;

import java.util.List;

public final class DealerReportTeamMessageListAdapter extends BaseAdapter {

	private final List<DealerReportTeamMessageListItem> mArray;
	private final Context mContext;
	public NGOImageLoader imageLoader;
	private boolean gotoNext;

	public void setGoToNext(boolean isnewstyle) {
		this.gotoNext = isnewstyle;
	}

	public boolean getGoToNext() {
		return this.gotoNext;
	}

	/********************************** 构造方法 ***************************************************************/

	public DealerReportTeamMessageListAdapter(Context context,
			List<DealerReportTeamMessageListItem> list) {
		this.mContext = context;
		this.mArray = list;
		imageLoader = new NGOImageLoader(context);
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		View itemview = LayoutInflater.from(mContext).inflate(
				R.layout.complain_list, null);
		final DealerReportTeamMessageListItem comp = mArray.get(position);

		TextView name = (TextView) itemview.findViewById(R.id.name);
		name.setText(comp.getMsgto());

		TextView content = (TextView) itemview.findViewById(R.id.message);
		content.setText(comp.getContent());

		TextView guwen = (TextView) itemview.findViewById(R.id.guwen);

		// The layout is shared with review rows, so the parts a message has no data for are
		// hidden.
		guwen.setVisibility(View.GONE);

		TextView time = (TextView) itemview.findViewById(R.id.time);
		time.setText(comp.getSenddate());

		ImageView icon = (ImageView) itemview.findViewById(R.id.picture);
		icon.setVisibility(View.GONE);

		// The listener sits on the whole row, not on one child view.
		itemview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						MessageDetailsActivity.class);
				Bundle bundle = new Bundle();
				// putSerializable requires the item type to be Serializable; the details screen
				// receives the item itself rather than selected fields.
				bundle.putSerializable("DealerReportTeamMessageListItem", comp);
				intent.putExtras(bundle);
				// No NEW_TASK flag is added here, unlike the other launches; mContext must be an
				// Activity, as it is cast for the transition next.
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);

			}
		});
		return itemview;
	}
}
