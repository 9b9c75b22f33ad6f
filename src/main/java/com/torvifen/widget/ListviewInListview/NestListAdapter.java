/*
 * Adapts WinnerItem rows to an outer ListView, where each row has a name, an image and an inner
 * ListView of WinnerSmallItem entries filled by TwoItemAdapter. As in the visit adapter, only type
 * MEX_ITEM_TYPE rows are built, and the inner list's height is fixed to show every entry.
 * reportType controls both click paths. An inner-entry click opens ShoppingVouchersActivity, and
 * for three report types it also finishes the current Activity. An image click opens one of five
 * guest-data activities. Both clicks set gotoNext, which callers can read or reset.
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
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvifen.guest.CSTGuestDataActivity;
import com.torvifen.guest.CSTReportGuestDataActivity;
import com.torvifen.guest.ShoppingVouchersActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.WinnerItem;
import com.torvifen.model.WinnerSmallItem;
import com.torvifen.serviceworkbench.CSTReportServiceGuestDataActivity;
import com.torvifen.serviceworkbench.CSTServiceGuestDataActivity;
import com.torvifen.serviceworkbench.CSTSuperSaleGuestDataActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NestListAdapter extends BaseAdapter {
	/**
	 * Rebuilt on every bind, so it holds only the adapter of the row bound most recently.
	 */
	private TwoItemAdapter twoItemAdapter;

	private LayoutInflater mInflater;

	private static final String tag = "HolderAdapter";
	private Context mContext;

	private final int MEX_ITEM_TYPE = 1;

	private List<WinnerItem> data;

	private boolean gotoNext = false;

	public void setGoToNext(boolean b) {
		gotoNext = b;
	}

	public boolean getGoToNext() {
		return gotoNext;
	}

	private MainReturn returnResult;
	/**
	 * Compared with equals on each click, so it must not be null.
	 */
	private String reportType;

	/**
	 * The data list is stored by reference, and cleanAll clears it for the caller too.
	 */
	public NestListAdapter(Context context, ArrayList<WinnerItem> data, MainReturn returnResult, String reportType) {
		mContext = context;
	    mInflater = LayoutInflater.from(context);
	    this.data = data;
	    this.returnResult = returnResult;
	    this.reportType = reportType;
	}

	public int getCount() {
		return data.size();
	}

	public int getItemViewType(int position) {
		int type = super.getItemViewType(position);
		WinnerItem item = getItem(position);
		if (item != null) {
			type = item.getItemType();
		}
		return type;
	}

	public WinnerItem getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int id) {
		return 0;
	}

	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * Caches one row's views in the convertView tag so recycled rows skip findViewById.
	 */
	class ViewHolder implements Serializable {
		private static final long serialVersionUID = -4533547076190005167L;
		View clickView;
		TextView WINNERNAME;
		ImageView WINNERPRICE;
		ListView lv_contain;
	}

	public void cleanAll() {

		data.clear();

	}

	public View getView(int position, View convertView, ViewGroup parentView) {
		 Log.d("HolderAdaptergetView", "position:" + position);
		ViewHolder holder = null;

		// This local shadows the data field and is the item captured by both click listeners.
		final WinnerItem data = getItem(position);
		int type = data.getItemType();

		if (convertView == null) {

			switch (type) {
			case MEX_ITEM_TYPE:

				convertView = mInflater.inflate(R.layout.nestlistview_item_list, null);
				holder = new ViewHolder();

				holder.clickView = convertView.findViewById(R.id.winner_ll);
				holder.WINNERNAME = (TextView) convertView.findViewById(R.id.winnername);
				holder.WINNERPRICE = (ImageView)convertView.findViewById(R.id.winnerprice);
				holder.lv_contain = (ListView) convertView.findViewById(R.id.lv_contain);

				convertView.setTag(holder);

				break;
			}
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		if (type == MEX_ITEM_TYPE) {

			// A fresh inner adapter per bind makes a recycled row show the current item's entries.
			twoItemAdapter = new TwoItemAdapter(mContext, R.layout.nestlistview_item_twotxt,
					data.getItems());
			holder.lv_contain.setAdapter(twoItemAdapter);
			holder.lv_contain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					gotoNext = true;
					// The row's whole entry list is sent, whatever entry was tapped.
					ArrayList<WinnerSmallItem> winnerSmallItem = data.getItems(); 

					Intent intent = new Intent(mContext, ShoppingVouchersActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("winnerSmallItem", winnerSmallItem);
					bundle.putString("reporttype", reportType);
					bundle.putString("name", data.getName());
					bundle.putSerializable("returnResult", returnResult);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
					// For "shouhou", "xiaoshou" and "xiaoshouprize", the current screen is
					// finished after launch, which requires mContext to be an Activity for the
					// cast.
					if(reportType.equals("shouhou") || reportType.equals("xiaoshou") || reportType.equals("xiaoshouprize")){
						((Activity) mContext).finish();
					}
				}
			});
			setListViewHeightBasedOnChildren(holder.lv_contain);
		}

		switch (type) {
		case MEX_ITEM_TYPE:
			holder.WINNERNAME.setText(data.getName());
			holder.WINNERPRICE.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoNext = true;
					Intent intent;
					Bundle bundle;
					// "xiaoshou" and "xiaoshouprize" go to CSTGuestDataActivity with no
					// reporttype, and "superxiaoshouprize" goes to CSTSuperSaleGuestDataActivity.
					// "xiaoshoureport" goes to CSTReportGuestDataActivity with "xiaoshou",
					// "shouhoureport" goes to CSTReportServiceGuestDataActivity with "shouhou",
					// and anything else goes to CSTServiceGuestDataActivity with "shouhou".
					if(reportType.equals("xiaoshou") || reportType.equals("xiaoshouprize")){
						intent = new Intent(mContext, CSTGuestDataActivity.class);
						bundle = new Bundle();
					}else if(reportType.equals("superxiaoshouprize")){
						intent = new Intent(mContext, CSTSuperSaleGuestDataActivity.class);
						bundle = new Bundle();
					}else{
						if(reportType.equals("xiaoshoureport")){
							intent = new Intent(mContext, CSTReportGuestDataActivity.class);
							bundle = new Bundle();
							bundle.putString("reporttype", "xiaoshou");
						}else if(reportType.equals("shouhoureport")){
							intent = new Intent(mContext, CSTReportServiceGuestDataActivity.class);
							bundle = new Bundle();
							bundle.putString("reporttype", "shouhou");
						}else{
							intent = new Intent(mContext, CSTServiceGuestDataActivity.class);
							bundle = new Bundle();
							bundle.putString("reporttype", "shouhou");
						}
					}
					// The super-sale screen receives getWid as its uid, while every other target
					// receives getUid converted to text.
					if(reportType.equals("superxiaoshouprize")){
						bundle.putString("uid", data.getWid());
					}else{
						bundle.putString("uid", String.valueOf(data.getUid()));
					}
					bundle.putSerializable("returnResult", returnResult);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			break;
		}

		return convertView;
	}

	/**
	 * Sums each item's height, measured unconstrained with measure(0, 0), and adds one divider
	 * between each pair of items. Example: four 50px items with a 1px divider give 200 + 1 × 3 =
	 * 203.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter, the list's height is left unchanged.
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
