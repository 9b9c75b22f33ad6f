/*
 * Lists ReportListSmallItem entries by name, number and unit, and recycles row views through a
 * holder kept in each row's tag. The first time a row is built, getView inflates
 * reportlistviewlist and caches its three TextViews in a MessageContainer. When a row is recycled,
 * only the holder is fetched from the tag and the texts are reset.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.ReportListSmallItem;

import java.util.ArrayList;

public class ReportListViewAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list with its argument, so passing null leaves it null
	 * and getCount throws.
	 */
	private ArrayList<ReportListSmallItem> list = new ArrayList<ReportListSmallItem>();
	/**
	 * Overwritten on every getView call, so it holds whichever item was bound last, not a selected
	 * one.
	 */
	public ReportListSmallItem ms;

	public LayoutInflater mInflater;
	Context context;

	public ReportListViewAdapter(Context conext,
			ArrayList<ReportListSmallItem> list) {
		context = conext;
		this.list = list;

		this.mInflater = LayoutInflater.from(conext);
	}

	@Override
	public int getCount() {
		return list.size();
		// 列表长度
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
		// 当前项
	}

	@Override
	public long getItemId(int position) {
		return position;
		// 列表ID
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageContainer messageCon;// 容器存储里面的内容，用来实现数据的“重拾”
		if (convertView == null) {
			messageCon = new MessageContainer();
			convertView = mInflater
					.inflate(R.layout.reportlistviewlist, null);// 初始化行布局
			// 把其内的组件全部取出放进容器里面
			messageCon.NAME = (TextView) convertView.findViewById(R.id.name);
			messageCon.NUM = (TextView) convertView.findViewById(R.id.num);
			messageCon.UNIT = (TextView) convertView.findViewById(R.id.unit);

			convertView.setTag(messageCon);// 把容器附属到行布局里面
		} else {
			messageCon = (MessageContainer) convertView.getTag();// 从行布局取出容器
		}
		ms = list.get(position);// 通过索引取出当前项
		messageCon.NAME.setText(ms.getName()); // 给组件赋值
		messageCon.NUM.setText(ms.getNum());
		messageCon.UNIT.setText(ms.getUnit());
		// getNum must not be null, or this comparison throws after the texts are already set.
		if (ms.getNum().equals("0")) {
		}
		return convertView;
	}

	/**
	 * Caches one row's views so findViewById runs once per inflated row; the fields are
	 * package-private and assigned only in getView.
	 */
	public final class MessageContainer {
		TextView NAME;
		TextView NUM;
		TextView UNIT;
	}

}
