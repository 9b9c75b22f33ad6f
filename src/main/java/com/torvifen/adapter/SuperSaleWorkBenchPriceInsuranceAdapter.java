/*
 * Binds price-enquiry records to workbench_item rows for the insurance list, showing contact,
 * getChepai text, getXjdate time and a coloured status label, with avatars loaded through
 * NGOImageLoader. It uses the same record type and status colours as the enquiry adapter but shows
 * no unread badge. Tapping the avatar sets gotoNext and opens CSTSuperSaleGuestDataActivity with
 * the item's wid and stored advid and aid.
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
import com.torvifen.serviceworkbench.CSTSuperSaleGuestDataActivity;

import java.util.List;

public final class SuperSaleWorkBenchPriceInsuranceAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<SaleWorkBenchPriceEnquiryListItem> mArray;
	public NGOImageLoader imageLoader;
	/**
	 * Only the avatar click sets this to true; the host clears it through setGoToNext.
	 */
	private boolean gotoNext;
	public SuperSaleWorkBenchPriceInsuranceAdapter(Context context,
			List<SaleWorkBenchPriceEnquiryListItem> arrays) {
		mContext = context;
		mArray = arrays;
		imageLoader=new NGOImageLoader(context);
	}
	public void setGoToNext(boolean gotoNext){
		this.gotoNext = gotoNext;
	}
	public boolean getGoToNext(){
		return this.gotoNext;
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
		// The id is the position itself, so it shifts when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated for each call without reusing convertView.
		View itemview = LayoutInflater.from(mContext).inflate(
				R.layout.workbench_item, null);

		final SaleWorkBenchPriceEnquiryListItem comp = mArray.get(position);
		TextView name = (TextView) itemview.findViewById(R.id.name);
		name.setText(comp.getContact());
		TextView newMessage = (TextView) itemview.findViewById(R.id.new_message_count);
        TextView content=(TextView)itemview.findViewById(R.id.message);
        content.setText(comp.getChepai());

		TextView guwen = (TextView) itemview.findViewById(R.id.guwen);
		// The comment-target field is always hidden here.
		guwen.setVisibility(View.GONE);

		TextView time = (TextView) itemview.findViewById(R.id.time);
		time.setText(comp.getXjdate());
		TextView commentlevel = (TextView) itemview
				.findViewById(R.id.comment_level);
		commentlevel.setVisibility(View.VISIBLE);
		commentlevel.setText(comp.getStatus());

		// Only these three status strings change the colour; a null or any other status keeps the
		// default.
		if (comp.getStatus()!=null&&comp.getStatus().equals("待处理")) {
			commentlevel.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.navi_dialog_root));
		}
		if (comp.getStatus()!=null&&comp.getStatus().equals("已报价")) {
			commentlevel.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.infor_imageview));
		}
		if (comp.getStatus()!=null&&comp.getStatus().equals("无效询价")) {
			commentlevel.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.bubble_view));
		}
		final ImageView icon = (ImageView) itemview
				.findViewById(R.id.picture);
		// The avatar is loaded only when the face URL is non-null and non-empty.
		if (comp.getFaceurl()!=null&&!comp.getFaceurl().equals("")) {
			imageLoader.DisplayImage(comp.getFaceurl(), icon, "people");
		}

		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The flag is set before the launch so the host can detect the navigation.
				gotoNext=true;
				Intent intent = new Intent(mContext,
						CSTSuperSaleGuestDataActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("uid", comp.getWid());


				MainReturn returnResult=new MainReturn();
				SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				// Absent preference values are sent as empty strings.
				returnResult.setAdvid(sprefs.getString("advid",""));
				returnResult.setAid(sprefs.getString("aid", ""));

				bundle.putSerializable("returnResult", returnResult);


				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// mContext must be an Activity, because the next statement casts it to set the
				// transition animation and throws ClassCastException otherwise.
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
			}
		});
		return itemview;
	}

}
