/*
 * Binds insurance-price items into workbenchpriceenquirylist rows showing the contact, plate and
 * enquiry date, with the adviser field hidden. The comment_level view is made visible but gets no
 * text. The avatar loads through NGOImageLoader when a face URL exists. Tapping it opens
 * CSTServiceGuestDataActivity for the item's uid, passing a MainReturn built from advid and aid in
 * the default SharedPreferences, and sets gotoNext for the host to read and reset.
 */
package com.torvifen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.serviceworkbench.CSTServiceGuestDataActivity;

import java.util.List;

public final class ServiceWorkBenchPriceInsuranceListAdapter extends BaseAdapter {
	/**
	 * One loader per adapter, created in the constructor from the same context.
	 */
	public NGOImageLoader imageLoader;
	private final Context mContext;
	private final List<SaleWorkBenchPriceEnquiryListItem> replies;
	/**
	 * Set to true by any avatar tap, and it stays true until setGoToNext(false) is called.
	 */
	private boolean gotoNext;

	public ServiceWorkBenchPriceInsuranceListAdapter(Context context,
			List<SaleWorkBenchPriceEnquiryListItem> replie) {
		this.mContext = context;
		this.replies = replie;
		imageLoader = new NGOImageLoader(context);
	}

	// 设置是否要进入下一个页面
	public void setGoToNext(boolean gotoNext) {
		this.gotoNext = gotoNext;
	}

	// 返回是否要进入下一个页面
	public boolean getGoToNext() {
		return gotoNext;
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final SaleWorkBenchPriceEnquiryListItem comp = replies.get(position);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; the layout is the same one the sale price-enquiry
		// list uses.
		final View view = inflater.inflate(R.layout.workbenchpriceenquirylist,
				null);
		// 客户名称
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(comp.getContact());
		// 消息数
		TextView newmsg = (TextView) view.findViewById(R.id.new_message_count);
		// 车牌
		TextView content = (TextView) view.findViewById(R.id.message);
		content.setText(comp.getChepai());
		// 投保顾问
		TextView guwen = (TextView) view.findViewById(R.id.guwen);
		guwen.setVisibility(View.GONE);
		// 日期
		TextView time = (TextView) view.findViewById(R.id.time);
		time.setText(comp.getXjdate());
		// 备注
		TextView commentlevel = (TextView) view
				.findViewById(R.id.comment_level);
		// Made visible, but no text is assigned here, so it shows whatever the layout holds.
		commentlevel.setVisibility(View.VISIBLE);
		// 头像
		ImageView icon = (ImageView) view.findViewById(R.id.picture);
		// The avatar is requested only for a non-null, non-empty URL; otherwise the layout image
		// stays.
		if (comp.getFaceurl() != null && !comp.getFaceurl().equals("")) {
			imageLoader.DisplayImage(comp.getFaceurl(), icon, "people");
		}
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The flag is set before the activity starts, so the host can tell that the tap
				// opened the guest screen.
				gotoNext = true;
				Intent intent = new Intent(mContext,
						CSTServiceGuestDataActivity.class);
				Bundle b = new Bundle();
				b.putString("uid", comp.getUid());
				MainReturn ret = new MainReturn();
				SharedPreferences sprefs = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				// Missing preferences come back as empty strings, so MainReturn carries "" rather
				// than null.
				String advid = sprefs.getString("advid", "");
				String aid = sprefs.getString("aid", "");
				ret.setAdvid(advid);
				ret.setAid(aid);
				b.putSerializable("returnResult", ret);
				intent.putExtras(b);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The next statement casts mContext to Activity, so this adapter needs an Activity
				// context.
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
			}
		});
		return view;
	}
}
