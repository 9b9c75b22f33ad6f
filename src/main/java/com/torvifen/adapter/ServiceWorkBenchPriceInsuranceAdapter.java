/*
 * Binds insurance-price items into workbench_item rows showing the contact, plate and enquiry
 * date, with the adviser field hidden. The status label is coloured by its value. When a face URL
 * exists the avatar loads through NGOImageLoader. Tapping the avatar opens
 * CSTServiceGuestDataActivity for the item's uid and passes a MainReturn filled with advid and aid
 * from the default SharedPreferences. Each tap also sets gotoNext, which the host screen reads
 * with getGoToNext and clears with setGoToNext.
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

public final class ServiceWorkBenchPriceInsuranceAdapter extends BaseAdapter {
	/**
	 * One loader per adapter, created in the constructor from the same context.
	 */
	public NGOImageLoader imageLoader;
	private final Context mContext;
	private final List<SaleWorkBenchPriceEnquiryListItem> mArray;
	/**
	 * Set to true by any avatar tap, and it stays true until setGoToNext(false) is called.
	 */
	private boolean gotoNext;

	public ServiceWorkBenchPriceInsuranceAdapter(Context context,
			List<SaleWorkBenchPriceEnquiryListItem> arrays) {
		this.mContext = context;
		this.mArray = arrays;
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
		return mArray.size();
	}

	@Override
	public Object getItem(int position) {
		return mArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each call inflates a fresh row from workbench_item and ignores convertView.
		final View itemview = LayoutInflater.from(mContext).inflate(
				R.layout.workbench_item, null);
		final SaleWorkBenchPriceEnquiryListItem comp = mArray.get(position);
		// 客户名称
		TextView name = (TextView) itemview.findViewById(R.id.name);
		name.setText(comp.getContact());
		// 消息数
		TextView view = (TextView) itemview
				.findViewById(R.id.new_message_count);
		// 车牌
		TextView content = (TextView) itemview.findViewById(R.id.message);
		content.setText(comp.getChepai());
		// 顾问
		TextView guwen = (TextView) itemview.findViewById(R.id.guwen);
		guwen.setVisibility(View.GONE);
		// 日期
		TextView time = (TextView) itemview.findViewById(R.id.time);
		time.setText(comp.getXjdate());

		// 状态
		TextView commentlevel = (TextView) itemview
				.findViewById(R.id.comment_level);
		// The label shows the raw status text; the three equality checks that follow pick at most
		// one text colour, and any other status keeps the layout's colour.
		commentlevel.setVisibility(View.VISIBLE);
		commentlevel.setText(comp.getStatus());
		if (comp.getStatus() != null
				&& comp.getStatus().equals(
						"待处理")) {
			commentlevel.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.navi_dialog_root));
		}
		if (comp.getStatus() != null
				&& comp.getStatus().equals("已报价")) {
			commentlevel.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.infor_imageview));
		}
		if (comp.getStatus() != null
				&& comp.getStatus().equals("无效询价")) {
			commentlevel.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.bubble_view));
		}

		// 头像
		ImageView icon = (ImageView) itemview.findViewById(R.id.picture);
		// The avatar is requested only for a non-null, non-empty URL, with "people" as the
		// loader's third argument; otherwise the image view keeps its layout image.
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
				// The cast to Activity in the next statement means the adapter must be built with
				// an Activity context, or the tap throws ClassCastException.
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
			}
		});
		return itemview;
	}
}
