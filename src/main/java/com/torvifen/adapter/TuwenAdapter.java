/*
 * Binds TuwenEntity records to rows of cover picture, title, description and date line, reusing
 * row views through a holder stored in the tag. Covers load through NGOImageLoader in the
 * background, so the text appears first and the image follows once decoded.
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
import com.torvifen.model.TuwenReturn;

import java.util.List;

/**
 * 图文消息列表：封面、标题、摘要和发布时间。
 */
public final class TuwenAdapter extends BaseAdapter {
	private List<TuwenReturn.TuwenEntity> mlist;
	private LayoutInflater layoutInflater;
	private NGOImageLoader imageLoader;

	public TuwenAdapter(Context context, List<TuwenReturn.TuwenEntity> list) {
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
		// Only a brand-new row is inflated and searched for its children; recycled rows return
		// their holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.tuwen_list_item, null);
			holder.picture = (ImageView) convertView.findViewById(R.id.tuwen_pic);
			holder.title = (TextView) convertView.findViewById(R.id.tuwen_title_tv);
			holder.description = (TextView) convertView.findViewById(R.id.tuwen_description_tv);
			holder.dateline = (TextView) convertView.findViewById(R.id.tuwen_dateline_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TuwenReturn.TuwenEntity entity = mlist.get(position);
		holder.title.setText(entity.getTitle());
		holder.description.setText(entity.getDescription());
		// The date line is shown exactly as the entity holds it, with no formatting.
		holder.dateline.setText(entity.getDateline());
		// Clearing before the load keeps a recycled row from showing the previous entry's cover
		// when this entry has no picurl.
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
		TextView dateline;
	}
}
