/*
 * Adapts a list of JKBMEntity records to jkbm_list_item rows showing title, signend, total and
 * stotal, plus a status strip whose color depends on the youxiao field. Rows are recycled through
 * a ViewHolder kept in the view's tag, and every bound value is set again on each call so a reused
 * row never keeps another entity's data.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.JKBMReturn.JKBMEntity;
import com.torvifen.model.MainReturn;

import java.util.List;

public final class JKBMListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<JKBMEntity> mlist;
	private Context mContext;
	private MainReturn mainReturn;

	public JKBMListAdapter() {
		super();
	}

	public JKBMListAdapter(Context context, List<JKBMEntity> list,
			MainReturn mainReturn) {
		this.mContext = context;
		// The list is kept as given with no null check, so getCount needs a non-null list.
		this.mlist = list;
		this.layoutInflater = LayoutInflater.from(context);
		this.mainReturn = mainReturn;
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
			convertView = layoutInflater
					.inflate(R.layout.jkbm_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name_txt);
			holder.validPeriod = (TextView) convertView
					.findViewById(R.id.validPeriod_txt);
			holder.baoming = (TextView) convertView.findViewById(R.id.applyNum_txt);
			holder.qiandao = (TextView) convertView.findViewById(R.id.signNum_txt);
			holder.statusView = convertView.findViewById(R.id.view);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// Putting the literal first keeps a null youxiao from throwing; null or any value other
		// than "1" takes the second color, and both branches set the color so recycled rows are
		// always repainted.
		if ("1".equals(mlist.get(position).getYouxiao())) {
			holder.statusView.setBackgroundColor(mContext.getResources()
					.getColor(com.baidu.navisdk.R.id.nav_hud_turn_icon));
		} else {
			holder.statusView.setBackgroundColor(mContext.getResources()
					.getColor(com.baidu.navisdk.R.id.bnav_rg_item_id));
		}
		holder.name.setText(mlist.get(position).getTitle());
		holder.validPeriod.setText(mlist.get(position).getSignend());
		holder.baoming.setText(mlist.get(position).getTotal());
		holder.qiandao.setText(mlist.get(position).getStotal());
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView baoming;
		TextView qiandao;
		TextView validPeriod;
		View statusView;
	}
}
