/*
 * Shows one row per IntegralEntityData rule: name, credits joined with unit, rule description, a
 * monthly-progress line and an optional remark. Rows reuse a ViewHolder stored in the view tag.
 * The role id passed to the constructor is fixed for the adapter's life and decides whether the
 * progress line is shown.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.IntegralEntityData;

import java.util.List;

public final class MyIntegralAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private List<IntegralEntityData> mData;
	private int roleid;
	
	public MyIntegralAdapter(Context context,List<IntegralEntityData> list,int roleId)
	{
		this.mData = list;
		this.mInflater = LayoutInflater.from(context);
		this.roleid = roleId;
	}
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder=new ViewHolder();
			convertView = mInflater.inflate(R.layout.person_integral_list, null);
			
			holder.title = (TextView)convertView.findViewById(R.id.text1);
			holder.remark = (TextView) convertView.findViewById(R.id.text5);
			holder.tag = (TextView)convertView.findViewById(R.id.text2);
			holder.describe = (TextView)convertView.findViewById(R.id.text3);
			holder.schedule = (TextView)convertView.findViewById(R.id.text4);
			// Roles 1 and 13 hide the progress line once, at inflation; this holds on recycled
			// rows because roleid never changes.
			if(roleid==1||roleid==13){
				holder.schedule.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.title.setText(mData.get(position).getName());
		// The empty string forces string concatenation, so credits 5 with unit "pts" reads "5pts".
		holder.tag.setText(mData.get(position).getCredits()+""+mData.get(position).getUnit());
		holder.describe.setText(mData.get(position).getRule_desc());
		if(roleid !=1 || roleid !=13){
			holder.schedule.setText("本月完成度："+mData.get(position).getAcquired_credits()+"/"+mData.get(position).getMonthly_limit());
		}
		// Both branches set visibility, so a recycled row hidden for a null remark is shown again
		// for an item that has one.
		if(mData.get(position).getOpt_remark() == null){
			holder.remark.setVisibility(View.GONE);
		}else{
			holder.remark.setVisibility(View.VISIBLE);
			holder.remark.setText(mData.get(position).getOpt_remark());
		}
		return convertView;
	}
	
	private class ViewHolder{
		TextView title;
		TextView remark;
		TextView tag;
		TextView describe;
		TextView schedule;
	}
	

}
