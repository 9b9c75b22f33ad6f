/*
 * Binds HongBaoEntity records to rows showing picture, title, description, amount, remaining count
 * and a status label, reusing row views through a holder kept in the tag. The status label's
 * visibility depends only on youxiao, and pictures load asynchronously through NGOImageLoader.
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
import com.torvifen.model.HongBaoReturn;

import java.util.List;

/**
 * 红包列表：图片、标题、说明、金额和剩余数量；youxiao 不是 "1" 的红包标为不可发送。
 */
public final class HongbaoAdapter extends BaseAdapter {
	private List<HongBaoReturn.HongBaoEntity> mlist;
	private LayoutInflater layoutInflater;
	private NGOImageLoader imageLoader;

	public HongbaoAdapter(Context context, List<HongBaoReturn.HongBaoEntity> list) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.hongbao_list_item, null);
			holder.picture = (ImageView) convertView.findViewById(R.id.hongbao_pic);
			holder.title = (TextView) convertView.findViewById(R.id.hongbao_title_tv);
			holder.description = (TextView) convertView.findViewById(R.id.hongbao_description_tv);
			holder.edu = (TextView) convertView.findViewById(R.id.hongbao_edu_tv);
			holder.snum = (TextView) convertView.findViewById(R.id.hongbao_snum_tv);
			holder.status = (TextView) convertView.findViewById(R.id.hongbao_status_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HongBaoReturn.HongBaoEntity entity = mlist.get(position);
		holder.title.setText(entity.getTitle());
		holder.description.setText(entity.getDescription());
		// The amount and remaining count are wrapped in fixed text: an edu of 5 becomes "金额：5元"
		// and an snum of 3 becomes "剩余：3个".
		holder.edu.setText("金额：" + entity.getEdu() + "元");
		holder.snum.setText("剩余：" + entity.getSnum() + "个");
		// Only the exact string "1" hides the status label; null or any other value shows it. Both
		// branches set visibility because a recycled row keeps whatever the last binding left.
		if ("1".equals(entity.getYouxiao())) {
			holder.status.setVisibility(View.GONE);
		} else {
			holder.status.setVisibility(View.VISIBLE);
		}
		// Clears the recycled picture so an entry without a picture URL doesn't keep the previous
		// entry's image.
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
		TextView edu;
		TextView snum;
		TextView status;
	}
}
