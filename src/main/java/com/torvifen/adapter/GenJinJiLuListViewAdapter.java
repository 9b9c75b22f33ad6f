/*
 * Binds follow-up records to rows of the genjinjilulistviewlist layout. Unlike the other adapters,
 * getView inflates a fresh row on every call and never reuses convertView, so each row starts from
 * the layout's defaults.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.FixRecord;

import java.util.ArrayList;

// 自定义的Adapter
public class GenJinJiLuListViewAdapter extends BaseAdapter {
	private ArrayList<FixRecord> list = new ArrayList<FixRecord>();
	private Context context;// 运行上下文
	private LayoutInflater mInflater; // 视图容器
	/**
	 * Holds the record most recently bound by getView and is overwritten on each call.
	 */
	private FixRecord ms;

	public GenJinJiLuListViewAdapter(Context pContext,
			ArrayList<FixRecord> lists) {
		this.context = pContext;
		this.list = lists;
		mInflater = LayoutInflater.from(pContext);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图
		final MessageContainer messageCon = new MessageContainer();
		// 获取list_item布局文件的视图
		convertView = mInflater.inflate(R.layout.genjinjilulistviewlist, null);
		messageCon.FIXNAME = (TextView) convertView.findViewById(R.id.fixname);
		messageCon.FIXDATE = (TextView) convertView.findViewById(R.id.fixdate);
		messageCon.FIXCONTENT = (TextView) convertView
				.findViewById(R.id.fixcontent);

		// 设置控件集到convertView
		convertView.setTag(messageCon);
		ms = list.get(position);
		messageCon.FIXNAME.setText(ms.getTime() + "  " + ms.getName());
		// Both the "<br/>" and "<br />" forms become newlines, so "a<br/>b" turns into "a\nb". The
		// result is written back into the record, so later binds find no tags left.
		if (ms.getContent().contains("<br/>")) {
			ms.setContent(ms.getContent().replace("<br/>", "\n"));
		}
		if (ms.getContent().contains("<br />")) {
			ms.setContent(ms.getContent().replace("<br />", "\n"));
		}
		messageCon.FIXCONTENT.setText(ms.getContent());
		// FIXDATE is set only for a prefix that is non-blank after trimming, so " x " shows as
		// "——x". A row without one keeps the layout's default text because it is freshly inflated.
		if ((ms.getPrefix() != null)
				&& (!ms.getPrefix().trim().equals(""))) {
			messageCon.FIXDATE.setText("——" + ms.getPrefix().trim());
		}

		return convertView;
	}

	// 自定义控件集合
	public final class MessageContainer {
		TextView FIXNAME;// 消息标题
		TextView FIXCONTENT;// 消息内容
		TextView FIXDATE;
	}
}
