/*
 * Binds Company records to rows of logo, short name and full name, reusing row views through a
 * holder kept in each view's tag. Logos go through NGOImageLoader, which fetches them off the main
 * thread, so a row can show its text before its image.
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
import com.torvifen.model.Company;

import java.util.List;

/**
 * 店铺列表：店铺图标、简称和全称。
 */
public final class CompanyAdapter extends BaseAdapter {
	private List<Company> mlist;
	private LayoutInflater layoutInflater;
	private NGOImageLoader imageLoader;

	public CompanyAdapter(Context context, List<Company> list) {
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
			convertView = layoutInflater.inflate(R.layout.company_list_item, null);
			holder.logo = (ImageView) convertView.findViewById(R.id.company_logo);
			holder.shortname = (TextView) convertView.findViewById(R.id.company_shortname_tv);
			holder.name = (TextView) convertView.findViewById(R.id.company_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Company company = mlist.get(position);
		holder.shortname.setText(company.getShortname());
		holder.name.setText(company.getName());
		// A recycled row still holds the previous company's logo; clearing it first means a
		// company with no logo URL shows an empty image rather than another company's.
		holder.logo.setImageDrawable(null);
		// Null and empty URLs skip the loader entirely; the type "people" makes the loader round
		// the corners and show its default picture while loading.
		if (company.getLogo() != null && !company.getLogo().equals("")) {
			imageLoader.DisplayImage(company.getLogo(), holder.logo, "people");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView logo;
		TextView shortname;
		TextView name;
	}
}
