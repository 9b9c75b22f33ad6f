/*
 * Binds a list of coupon entities to rows of the discount_coupon_list_item layout. getCount and
 * getItem read straight from the list passed in. getView either inflates a row and caches its
 * views in a ViewHolder stored as the view tag, or reuses a recycled row's holder. Each bind then
 * picks a color pair and a status visibility from getYouxiao and fills the text fields from the
 * entity at that position.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.YouHuiQuanReturn;

import java.util.List;

/**
 * 优惠券列表数据适配器
 */
public final class DiscountCouponListAdapter extends BaseAdapter {
	private List<YouHuiQuanReturn.YouHuiQuanEntity> mlist;
	private Context mContext;
	private LayoutInflater layoutInflater;
	private NGOImageLoader imageLoader;
	private MainReturn mainReturn;

	/**
	 * Sets no field, so getCount, getItem and getView need the list from the other constructor
	 * before use.
	 */
	public DiscountCouponListAdapter() {

	}

	public DiscountCouponListAdapter(Context mContext, List<YouHuiQuanReturn.YouHuiQuanEntity> mlist, MainReturn mainReturn) {
		super();
		this.mContext = mContext;
		this.imageLoader = new NGOImageLoader(mContext);
		this.mlist = mlist;
		this.layoutInflater = LayoutInflater.from(mContext);
		this.mainReturn = mainReturn;
	}

	@Override
	public int getCount() {
		return this.mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so an id follows the list order rather than the
		// entity.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.discount_coupon_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name_txt);
			holder.validPeriod = (TextView) convertView.findViewById(R.id.validPeriod_txt);
			holder.yilingqu = (TextView) convertView.findViewById(R.id.yilingqu_txt);
			holder.sum = (TextView) convertView.findViewById(R.id.sum_txt);
			holder.yilingqu = (TextView) convertView.findViewById(R.id.yilingqu_txt);
			holder.money = (TextView) convertView.findViewById(R.id.money_txt);
			holder.status = (TextView) convertView.findViewById(R.id.status_txt);
			holder.statusView = convertView.findViewById(R.id.view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only a getYouxiao of exactly "1" selects the first color pair and hides the status
		// label; any other value, such as "0", selects the second pair and shows it. Both branches
		// set all three properties, so a recycled row keeps nothing from its previous position.
		if (this.mlist.get(position).getYouxiao().equals("1")) {
			holder.statusView.setBackgroundColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_main_layout));
			holder.money.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_tv_item_status));
			// INVISIBLE rather than GONE keeps the label's space, so the row's layout is the same
			// in both states.
			holder.status.setVisibility(View.INVISIBLE);
		} else {
			holder.statusView.setBackgroundColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_item_id));
			holder.money.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_iv_item_image));
			holder.status.setVisibility(View.VISIBLE);
		}
		holder.name.setText(this.mlist.get(position).getTitle());
		holder.validPeriod.setText(this.mlist.get(position).getDeadline());
		holder.yilingqu.setText(this.mlist.get(position).getSnum());
		// The slash makes the two counts read as a fraction; a tnum of "50" shows as "/50" beside
		// the claimed count.
		holder.sum.setText("/" + this.mlist.get(position).getTnum());
		// Prefixes the description with the yuan sign, so "20" shows as "￥20".
		holder.money.setText("￥"+this.mlist.get(position).getDescription());

		return convertView;
	}

	class ViewHolder {
		/**
		 * 标题
		 */
		TextView name;
		/**
		 * 有效日期
		 */
		TextView validPeriod;
		/**
		 * 已领取
		 */
		TextView yilingqu;
		/**
		 * 发行总数
		 */
		TextView sum;
		/**
		 * 现价
		 */
		TextView money;
		/**
		 * 是否可用
		 */
		TextView status;
		/**
		 * 是否可用的状态
		 */
		View statusView;
	}

}
