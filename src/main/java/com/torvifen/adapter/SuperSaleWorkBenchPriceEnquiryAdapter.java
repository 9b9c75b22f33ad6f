/*
 * Binds a list of price-enquiry records to rows of the workbench_item layout, showing the asking
 * user's name, car name, an unread badge, the add time and a coloured status label. The avatar is
 * loaded through NGOImageLoader. Tapping the avatar sets the shared gotoNext flag and opens
 * CSTSuperSaleGuestDataActivity, passing the item's wid and a MainReturn that holds advid and aid
 * from default SharedPreferences.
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

public final class SuperSaleWorkBenchPriceEnquiryAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<SaleWorkBenchPriceEnquiryListItem> mArray;
	public NGOImageLoader imageLoader;
	/**
	 * Only the avatar click sets this to true; callers reset it with setGoToNext and read it with
	 * getGoToNext.
	 */
	private boolean gotoNext;
	public SuperSaleWorkBenchPriceEnquiryAdapter(Context context,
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
		// The id is the position itself, not a value taken from the record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each call inflates a fresh row and ignores convertView, so listeners never carry over
		// between items.
		View itemview = LayoutInflater.from(mContext).inflate(
				R.layout.workbench_item, null);

		final SaleWorkBenchPriceEnquiryListItem comp = mArray.get(position);
		TextView name = (TextView) itemview.findViewById(R.id.name);
		name.setText(comp.getAsk_user_name());
        TextView content=(TextView)itemview.findViewById(R.id.message);
        content.setText(comp.getCar_name());
        TextView newmessage = (TextView) itemview.findViewById(R.id.new_message_count);

		// The badge appears only when isread equals "0"; a null or any other value leaves it at
		// its layout visibility.
		if (comp!=null&&comp.getIsread()!=null&&comp.getIsread().equals("0")){
			newmessage.setVisibility(View.VISIBLE);
	}

		TextView guwen = (TextView) itemview.findViewById(R.id.guwen);
		// The comment-target field is not used for enquiries, so it is always hidden.
		guwen.setVisibility(View.GONE);

		TextView time = (TextView) itemview.findViewById(R.id.time);
		time.setText(comp.getAddtime());
		TextView commentlevel = (TextView) itemview
				.findViewById(R.id.comment_level);
		commentlevel.setVisibility(View.VISIBLE);
		commentlevel.setText(comp.getStatus());

		// Each of the three status strings picks its own colour; a null or unmatched status keeps
		// the layout's colour.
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
		// A null or empty face URL skips loading and leaves the ImageView's default image.
		if (comp.getFaceurl()!=null&&!comp.getFaceurl().equals("")) {
			imageLoader.DisplayImage(comp.getFaceurl(), icon, "people");
		}

		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The flag is set before starting the activity so the host can check it when it
				// resumes.
				gotoNext=true;
				Intent intent = new Intent(mContext,
						CSTSuperSaleGuestDataActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("uid", comp.getWid());


				MainReturn returnResult=new MainReturn();
				SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				// A missing advid or aid is passed on as an empty string.
				returnResult.setAdvid(sprefs.getString("advid",""));
				returnResult.setAid(sprefs.getString("aid", ""));

				bundle.putSerializable("returnResult", returnResult);


				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// mContext must be an Activity; the cast that follows throws ClassCastException
				// for an application or service context.
				mContext.startActivity(intent);
				((Activity) mContext)
						.overridePendingTransition(
								com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
								R.anim.push_left_out);
			}
		});
		return itemview;
	}

}
