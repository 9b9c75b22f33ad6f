/*
 * Binds comment entities to rows of the ershouche_follow_list_item layout, reusing recycled rows
 * through a ViewHolder kept in the view tag. Every row's avatar is loaded from the one wfaceUrl
 * given at construction. The name, time and content come from the entity at that position.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.managerclient.R;
import com.torvifen.model.ErShouCheFollowReturn;
import com.torvifen.model.MainReturn;

import java.util.List;

/**
 * 二手车评论列表数据适配器
 */
public final class ErShouCheFollowListAdapter extends BaseAdapter {
	private List<ErShouCheFollowReturn.ErShouCheFollowEntity> mlist;
	private LayoutInflater layoutInflater;
	private NGOImageLoader imageLoader;
	private String wfaceUrl;

	/**
	 * Sets no field, so the list-based methods need the other constructor before use.
	 */
	public ErShouCheFollowListAdapter() {

	}

	public ErShouCheFollowListAdapter(Context mContext,
			List<ErShouCheFollowReturn.ErShouCheFollowEntity> mlist, MainReturn mainReturn, String wfaceUrl) {
		super();
		// One loader is built from the context here and shared by every row.
		this.imageLoader = new NGOImageLoader(mContext);
		this.mlist = mlist;
		this.layoutInflater = LayoutInflater.from(mContext);
		this.wfaceUrl = wfaceUrl;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.ershouche_follow_list_item, null);
			holder.wface = (ImageView) convertView.findViewById(R.id.iconpic);
			holder.name = (TextView) convertView.findViewById(R.id.name_txt);
			holder.contentTime = (TextView) convertView
					.findViewById(R.id.content_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.content_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null or empty wfaceUrl skips the load, and in that case no row's avatar is touched.
		if (wfaceUrl != null && !wfaceUrl.equals("")) {
			imageLoader.DisplayImage(wfaceUrl, holder.wface, "people");
		}
		holder.name.setText(this.mlist.get(position).getName());
		holder.contentTime.setText(this.mlist.get(position).getAddtime());
		holder.content.setText(this.mlist.get(position).getContent());
		return convertView;
	}

	/**
	 * Holds one row's views, filled once at inflation and read back from the tag when the row is
	 * reused.
	 */
	class ViewHolder {
		/** 头像 */
		ImageView wface;
		/** 标题 */
		TextView name;
		TextView dateline;
		/** 评论时间 */
		TextView contentTime;
		/** 评论内容 */
		TextView content;
	}

}
