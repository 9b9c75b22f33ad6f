/*
 * Binds ShangpinEntity records to rows with picture, title, description and price, reusing row
 * views through a holder kept in the tag. Pictures are handed to NGOImageLoader, which loads them
 * away from the main thread and checks that the row still wants that URL before setting it.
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
import com.torvifen.model.ShangpinReturn;

import java.util.List;

/**
 * 商品列表：图片、名称、说明和价格。
 */
public final class ShangpinAdapter extends BaseAdapter {
	private List<ShangpinReturn.ShangpinEntity> mlist;
	private LayoutInflater layoutInflater;
	private NGOImageLoader imageLoader;

	public ShangpinAdapter(Context context, List<ShangpinReturn.ShangpinEntity> list) {
		this.mlist = list;
		this.layoutInflater = LayoutInflater.from(context);
		this.imageLoader = new NGOImageLoader(context);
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
		ViewHolder holder;
		// A new row is inflated and its child views looked up once; recycled rows get the holder
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.shangpin_list_item, null);
			holder.picture = (ImageView) convertView.findViewById(R.id.shangpin_pic);
			holder.title = (TextView) convertView.findViewById(R.id.shangpin_title_tv);
			holder.description = (TextView) convertView.findViewById(R.id.shangpin_description_tv);
			holder.price = (TextView) convertView.findViewById(R.id.shangpin_price_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShangpinReturn.ShangpinEntity entity = mlist.get(position);
		holder.title.setText(entity.getTitle());
		holder.description.setText(entity.getDescription());
		// The price is shown as given after a yuan sign, so a price of 12.5 reads "￥12.5".
		holder.price.setText("￥" + entity.getPrice());
		// Clears the recycled image first; entries with a null or empty picurl then stay blank
		// instead of showing the earlier entry's picture.
		holder.picture.setImageDrawable(null);
		if (entity.getPicurl() != null && !entity.getPicurl().equals("")) {
			imageLoader.DisplayImage(entity.getPicurl(), holder.picture, "people");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView picture;
		TextView title;
		TextView description;
		TextView price;
	}
}
