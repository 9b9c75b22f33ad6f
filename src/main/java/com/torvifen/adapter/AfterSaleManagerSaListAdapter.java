/*
 * Binds SaleManagerRankItem rows into ranking rows that show an avatar, rank label, sales-person
 * name and two tappable counts (total and liushi). getView inflates a new row per position and
 * loads the avatar through one NGOImageLoader shared by the adapter. It fills each TextView only
 * when its value is present and wires the count views to goToCustomListActivity. That method opens
 * AfterSaleManagerSaCustomListActivity with the tapped item, the shared returnResult and a type
 * code, and raises gotoNext, which the owner reads and clears through the getter and setter.
 */
package com.torvifen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.dataaftersale.AfterSaleManagerSaCustomListActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleManagerRankItem;

import java.util.List;

public final class AfterSaleManagerSaListAdapter extends BaseAdapter {
	/**
	 * Kept by reference from the caller; getCount and getView read it directly.
	 */
	private final List<SaleManagerRankItem> replies;
	private final Context mContext;
	/**
	 * Created once in the constructor and reused for every row's avatar.
	 */
	private NGOImageLoader imageLoader;
	private MainReturn returnResult;
	/**
	 * Set true by each count tap; only the owner resets it, through setGoToNext or the public
	 * field.
	 */
	public boolean gotoNext = false;
	public void setGoToNext(boolean value) {
		this.gotoNext = value;
	}
	public boolean getGoToNext(){
		return this.gotoNext;
	}
	public AfterSaleManagerSaListAdapter(Context context,
			List<SaleManagerRankItem> replie, MainReturn returnResult) {
		this.mContext = context;
		this.replies = replie;
		this.imageLoader = new NGOImageLoader(context);
		this.returnResult = returnResult;
	}

	@Override
	public int getCount() {
		return this.replies.size();
	}

	@Override
	public Object getItem(int position) {
		return this.replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Final so the listeners below can capture this position's item.
		final SaleManagerRankItem reply = replies.get(position);
		LayoutInflater inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a new row and ignores convertView, so enabled states, colors and
		// backgrounds never leak between positions.
		View v = inflater.inflate(R.layout.aftersalemanager_sa_list, null);

		

		ImageView icon = (ImageView) v.findViewById(R.id.iconpic);
		// Unlike the text fields, hpic is only checked for null and empty, not for the string
		// "null"; "people" is passed to the loader as given.
		if (reply.getHpic() != null && !reply.getHpic().equals("")) {
			imageLoader.DisplayImage(reply.getHpic(), icon, "people");
		}

		TextView no = (TextView) v.findViewById(R.id.company_item_no);
		// Null, empty and "null" values leave the layout text. Only "NO.1" to "NO.3" change the
		// background, so any other rank keeps the default one.
		if (reply.getNo() != null && !reply.getNo().equals("null") && !reply.getNo().equals("")) {
			no.setText(reply.getNo());
			if(reply.getNo().equals("NO.1")){//金
				no.setBackgroundDrawable(this.mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_ring_out));
			}
			if(reply.getNo().equals("NO.2")){//银
				no.setBackgroundDrawable(this.mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_ring_out_s));
			}
			if(reply.getNo().equals("NO.3")){//铜
				no.setBackgroundDrawable(this.mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_ring_s));
			}
		}

		
		
		

		TextView name = (TextView) v.findViewById(R.id.company_item_fans_text);
		if (reply.getSaname() != null && !reply.getSaname().equals("null") && !reply.getSaname().equals("")) {
			name.setText(reply.getSaname());
			name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
				}
			});
		}
			TextView models = (TextView) v
					.findViewById(R.id.company_item_customers_text);
			if (reply.getTotal() != null && !reply.getTotal().equals("null") && !reply.getTotal().equals("")) {
				models.setText(reply.getTotal());
				// A total of "0" disables the view, and disabled views do not deliver clicks, so
				// the listener set below only fires for nonzero totals.
				if (reply.getTotal().equals("0")) {
					models.setEnabled(false);
					models.setTextColor(this.mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_tip_text));
				} else {
					models.setEnabled(true);
				}
				models.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Type "1" marks the total column; the liushi column passes "2".
						goToCustomListActivity(reply, "1");
					}
				});
			}
		
		

		TextView advidname = (TextView) v.findViewById(R.id.company_item_binds_text);
		if (reply.getLiushi() != null && !reply.getLiushi().equals("null") && !reply.getLiushi().equals("")) {
			advidname.setText(reply.getLiushi());
			if (reply.getLiushi().equals("0")) {
				advidname.setEnabled(false);
				advidname.setTextColor(this.mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_tip_text));
			} else {
				advidname.setEnabled(true);
			}
			advidname.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goToCustomListActivity(reply, "2");
				}
			});
		}
		
		return v;
	}
	/**
	 * The bundle carries the type, returnResult and the tapped item. FLAG_ACTIVITY_NEW_TASK allows
	 * starting from a non-activity context, but the Activity cast for the transition requires
	 * mContext to be an Activity, or it throws ClassCastException.
	 */
	private void goToCustomListActivity(SaleManagerRankItem reply,String type){
		gotoNext = true;
		Intent intent = new Intent(mContext,
				AfterSaleManagerSaCustomListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putSerializable("returnResult", returnResult);
		bundle.putSerializable("saleManagerRankItem", reply);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
				R.anim.push_left_out);
	}
}
