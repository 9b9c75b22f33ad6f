/*
 * Adapts a list of visit groups to an outer ListView, where each row shows a title and an inner
 * ListView of GuestVisitSmallItem entries. Only rows whose item type equals MEX_ITEM_TYPE are
 * inflated and bound. Each bind gives the inner list a new GuestVisitTwoItemAdapter and a click
 * handler. It then fixes the inner list's height to fit every entry, because the inner list cannot
 * scroll inside the outer one. Tapping an inner entry sets gotoNext and opens CSTGuestDataActivity
 * with that entry's uid and returnResult.
 */
package com.torvifen.widget.ListviewInListview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvifen.guest.CSTGuestDataActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.GuestVisitItem;
import com.torvifen.model.GuestVisitSmallItem;
import com.torvifen.model.MainReturn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GuestVisitNestListAdapter extends BaseAdapter {
	/**
	 * Replaced on every bind, so it holds only the adapter of the row bound most recently.
	 */
	private GuestVisitTwoItemAdapter guestVisitTwoItemAdapter;

	private LayoutInflater mInflater;

	private static final String tag = "HolderAdapter";
	private Context mContext;

	/**
	 * The only row type this adapter inflates and binds.
	 */
	private final int MEX_ITEM_TYPE = 1;

	private List<GuestVisitItem> data;

	/**
	 * Set to true by every inner-item click and exposed through setGoToNext/getGoToNext for
	 * callers to read or reset.
	 */
	private boolean gotoNext = false;

	public void setGoToNext(boolean b) {
		gotoNext = b;
	}

	public boolean getGoToNext() {
		return gotoNext;
	}

	private MainReturn returnResult;
	private String reportType;

	/**
	 * The list is kept by reference, so cleanAll empties the caller's list as well.
	 */
	public GuestVisitNestListAdapter(Context context, ArrayList<GuestVisitItem> data, MainReturn returnResult, String reportType) {
		mContext = context;
	    mInflater = LayoutInflater.from(context);
	    this.data = data;
	    this.returnResult = returnResult;
	    this.reportType = reportType;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Takes the type from the item itself, falling back to the BaseAdapter default only for a null
	 * item.
	 */
	public int getItemViewType(int position) {
		int type = super.getItemViewType(position);
		GuestVisitItem item = getItem(position);
		if (item != null) {
			type = item.getItemType();
		}
		return type;
	}

	public GuestVisitItem getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int id) {
		return 0;
	}

	public int getViewTypeCount() {
		return 1;
	}

	class ViewHolder implements Serializable {
		private static final long serialVersionUID = -4533547076190005167L;
		View clickView;
		TextView guestvisitName;
		ListView lv_contain;
	}

	/**
	 * Clears the shared data list; the owning view still has to be told about the change before
	 * the list redraws.
	 */
	public void cleanAll() {

		data.clear();

	}

	public View getView(int position, View convertView, ViewGroup parentView) {
		 Log.d("HolderAdaptergetView", "position:" + position);
		ViewHolder holder = null;

		// This local shadows the data field and is the row item captured by the inner click
		// listener.
		final GuestVisitItem data = getItem(position);
		int type = data.getItemType();

		if (convertView == null) {

			switch (type) {
			case MEX_ITEM_TYPE:

				convertView = mInflater.inflate(R.layout.guestvisit_nestlistview_item_list, null);
				holder = new ViewHolder();

				holder.clickView = convertView.findViewById(R.id.winner_ll);
				holder.guestvisitName = (TextView) convertView.findViewById(R.id.winnername);
				holder.lv_contain = (ListView) convertView.findViewById(R.id.lv_contain);

				convertView.setTag(holder);

				break;
			}
		} else {

			// A recycled row reuses the holder that was stored in its tag when it was first
			// inflated.
			holder = (ViewHolder) convertView.getTag();
		}

		if (type == MEX_ITEM_TYPE) {

			// A new inner adapter is built each time, so a recycled row always shows the entries
			// of the item now at this position.
			guestVisitTwoItemAdapter = new GuestVisitTwoItemAdapter(mContext,
					R.layout.guestvisit_nestlistview_item_twotxt, data.getItems());
			holder.lv_contain.setAdapter(guestVisitTwoItemAdapter);
			holder.lv_contain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					gotoNext = true;
					// The inner click position indexes this row's getItems() list, so the uid
					// comes from the tapped entry.
					GuestVisitSmallItem guestVisitSmallItem = data.getItems().get(position);

					Intent intent = new Intent(mContext, CSTGuestDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", guestVisitSmallItem.getUid());
					bundle.putSerializable("returnResult", returnResult);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);

				}
			});
			// This must run after setAdapter, because the height is measured from the adapter's
			// items.
			setListViewHeightBasedOnChildren(holder.lv_contain);
		}

		switch (type) {
		case MEX_ITEM_TYPE:
			// Example: name "Guests" with count 3 shows "Guests3人".
			holder.guestvisitName.setText(data.getName() + data.getCount() + "人");

			break;
		}

		return convertView;
	}

	/**
	 * Each item is measured with measure(0, 0), which is UNSPECIFIED in both directions, and the
	 * heights are added up along with the dividers between items. Example: three 40px items with a
	 * 2px divider give 120 + 2 × 2 = 124.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		// With no adapter, the list keeps its current height.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
}
