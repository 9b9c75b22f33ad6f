/*
 * Binds used-car entities to rows of the ershouche_list_item layout and opens a detail screen when
 * a row is tapped. getView reuses recycled rows through a ViewHolder in the view tag. It then
 * fills or clears the avatar and swap text for each entity, so no stale content survives reuse,
 * and attaches a click listener bound to the current position. A tap passes the entity and the
 * MainReturn given at construction to ErShouCheDeatisActivity.
 */
package com.torvifen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.home.ui.activity.ErShouCheDeatisActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.ErShouCheReturn;
import com.torvifen.model.MainReturn;

import java.io.Serializable;
import java.util.List;

/**
 * 二手车列表数据适配器
 */
public final class ErShouCheListAdapter extends BaseAdapter {
	private List<ErShouCheReturn.ErShouCheEntity> mlist;
	private Context mContext;
	private LayoutInflater layoutInflater;
	private NGOImageLoader imageLoader;
	private MainReturn mainReturn;

	/**
	 * Sets no field, so the list-based methods and the click handler need the other constructor
	 * before use.
	 */
	public ErShouCheListAdapter() {

	}

	public ErShouCheListAdapter(Context mContext,
			List<ErShouCheReturn.ErShouCheEntity> mlist, MainReturn mainReturn) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.ershouche_list_item, null);
			holder.wface = (ImageView) convertView.findViewById(R.id.iconpic);
			holder.name = (TextView) convertView.findViewById(R.id.name_txt);
			holder.dateline = (TextView) convertView.findViewById(R.id.dateline_txt);
			holder.zhihuan = (TextView) convertView.findViewById(R.id.zhihuan_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An avatar loads only for a non-empty URL. Without one, the ImageView is cleared.
		if ((this.mlist.get(position).getWface() != null)&&!this.mlist.get(position).getWface().equals("")) {
			imageLoader.DisplayImage(
					this.mlist.get(position).getWface(), holder.wface, "people");
		} else {
			holder.wface.setImageDrawable(null);
		}
		
		holder.name.setText(this.mlist.get(position).getName());
		holder.dateline.setText(this.mlist.get(position).getDateline());
		// The swap text is written only when both car fields are non-empty. Otherwise zhihuan
		// is cleared.
		if (this.mlist.get(position).getCarown() != null && 
				!this.mlist.get(position).getCarown().equals("") &&
				this.mlist.get(position).getCarlove() != null && 
				!this.mlist.get(position).getCarlove().equals("")
				) {
			// With a carown of "A" and a carlove of "B", the text becomes "【A】置换【B】".
			holder.zhihuan.setText("【" + this.mlist.get(position).getCarown() + "】置换【"
					+ this.mlist.get(position).getCarlove() + "】");
		} else {
			holder.zhihuan.setText("");
		}
		
		// A new listener is set on every bind and replaces the one from the row's previous
		// position, so a recycled row opens the entity it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ErShouCheDeatisActivity.class);
				// The entity is cast to Serializable for the extra, so its class must implement
				// that interface or the cast throws ClassCastException.
				intent.putExtra("data", (Serializable) mlist.get(position));
				intent.putExtra("mainReturn", mainReturn);
				// The transition override follows startActivity directly so it applies to this
				// launch. The cast below requires mContext to be an Activity.
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			}
		});
		return convertView;
	}

	/**
	 * Caches one row's views once per inflation so rebinds skip findViewById.
	 */
	class ViewHolder {
		/**头像*/
		ImageView wface;
		/**车主名*/
		TextView name;
		/**时间*/
		TextView dateline;
		/**车辆变化*/
		TextView zhihuan;	
	}
	

}
