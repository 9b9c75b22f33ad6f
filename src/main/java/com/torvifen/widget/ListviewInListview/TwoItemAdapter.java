/*
 * Binds a list of WinnerSmallItem objects to rows inflated from a caller-supplied layout for a
 * ListView. The adapter keeps the list passed to the constructor without copying it, so addItem
 * and clear also change the caller's list. getView reuses recycled rows through a ViewHolder kept
 * in each row's tag, then fills the row from the item at that position. The icon is swapped for
 * items whose type id is not "1", and a row's inner block is hidden when CSTDateUtil returns a
 * particular interval literal.
 */
package com.torvifen.widget.ListviewInListview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.WinnerSmallItem;
import com.torvifen.utils.CSTDateUtil;

import java.util.ArrayList;

public class TwoItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	@SuppressWarnings("unused")
	private Context context;
	private int mRowLayout;
	private ArrayList<WinnerSmallItem> list;

	public TwoItemAdapter(Context context, int rowLayout,
			ArrayList<WinnerSmallItem> list) {
		super();
		this.context = context;
		this.mRowLayout = rowLayout;
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Only appends to the shared list and does not call notifyDataSetChanged, so the caller must
	 * trigger the refresh.
	 */
	public void addItem(WinnerSmallItem t) {
		list.add(t);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public WinnerSmallItem getItem(int position) {
		return list.get(position);
	}

	/**
	 * Empties the shared list; the list view refreshes only after notifyDataSetChanged is called.
	 */
	public void clear(){
		list.clear();
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mRowLayout, null);
			holder = new ViewHolder();
			holder.onelevel_ll = convertView.findViewById(R.id.onelevel_ll);
			holder.presentIcon = (ImageView) convertView
					.findViewById(R.id.onelevelicon);

			holder.moreIcon = (ImageView) convertView
					.findViewById(R.id.oneleveldirection);

			holder.onelevel = (TextView) convertView
					.findViewById(R.id.onelevel);
			holder.oneleveldatetextview = (TextView) convertView
					.findViewById(R.id.oneleveldatetextview);
			holder.onelevelprice = (TextView) convertView
					.findViewById(R.id.onelevelprice);
			// Storing the holder in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final WinnerSmallItem winnerSmallItem = list.get(position);
		// getPtypeid() must not return null, because equals is called on it.
		if(!winnerSmallItem.getPtypeid().equals("1")){
			holder.presentIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_main_auxiliary_switch);
		}
		if(!winnerSmallItem.getLimittime().trim().equals("永久有效") && !winnerSmallItem.getLimittime().trim().equals("") && !winnerSmallItem.getLimittime().trim().equals("null")){
			// Any limit time other than the fixed literal, an empty one or "null" must be a
			// numeric string, or Long.valueOf throws NumberFormatException.
			String time = CSTDateUtil.getWinnerTimeIntervalDate(Long.valueOf(winnerSmallItem.getLimittime()));
			if(time.equals("已过期")){
				holder.onelevel_ll.setVisibility(View.GONE);
			}
		}
		// The name and price are joined with no separator, so a name "A" and price "5" give "A5元".
		holder.onelevel.setText(winnerSmallItem.getPname()+winnerSmallItem.getPrice()+"元");
		holder.oneleveldatetextview.setText(winnerSmallItem.getReceivetime());
		holder.onelevelprice.setText(winnerSmallItem.getPrice()+"元");
		return convertView;
	}

	class ViewHolder {
		View onelevel_ll;
		ImageView presentIcon;
		ImageView moreIcon;
		TextView onelevel;
		TextView oneleveldatetextview;
		TextView onelevelprice;
		
	}


}
