/*
 * Renders one row per SaleManagerRankItem with its title, count and percent, plus a progress bar
 * whose look depends on the title. Rows titled "H级" and "A级" get their own drawable and text
 * colours, and every other title shares the green scheme. Clicking a row maps its title to a type
 * code and calls goToCustomListActivity. That method sets gotoNext and starts
 * SaleManagerRankCustomListActivity, passing the type, the constructor's MainReturn and the item
 * as extras. The context must be an Activity, because the transition override casts it to one.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvifen.datasale.SaleManagerRankCustomListActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleManagerRankItem;

import java.util.List;

public final class RankAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<SaleManagerRankItem> mArray;
	private MainReturn returnResult;
	public boolean gotoNext = false;

	public RankAdapter(Context context, List<SaleManagerRankItem> arrays,
			MainReturn mainReturn) {
		mContext = context;
		mArray = arrays;
		this.returnResult = mainReturn;
	}

	public void setGoToNext(boolean go) {
		this.gotoNext = go;
	}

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so each call inflates a new row.
		View itemview = LayoutInflater.from(mContext).inflate(
				R.layout.rank_list, null);
		View rankview = itemview.findViewById(R.id.rankview);
		// Declared final so the click listener below can capture this row's item.
		final SaleManagerRankItem comp = mArray.get(position);
		TextView name = (TextView) itemview.findViewById(R.id.name);
		name.setText(comp.getTitle());

		TextView count = (TextView) itemview.findViewById(R.id.level_count);
		count.setText(comp.getCount());
		TextView level = (TextView) itemview.findViewById(R.id.comment_level);
		level.setText(comp.getPercent());
		ProgressBar prBar = (ProgressBar) itemview
				.findViewById(R.id.color_progressBar);
		// getTitle must not be null here, or equals throws before any styling is applied.
		if (comp.getTitle().equals("H级")) {
			prBar.setProgressDrawable(mContext.getResources().getDrawable(
					R.drawable.rank_progress_color_blue));
			count.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.networking_content));
			level.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.iv_dialog_close));
		} else if (comp.getTitle().equals("A级")) {
			prBar.setProgressDrawable(mContext.getResources().getDrawable(
					R.drawable.rank_progress_color_darkblue));
			count.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.confirm_networking_tv));
			level.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.content));
		} else {
			prBar.setProgressDrawable(mContext.getResources().getDrawable(
					R.drawable.rank_progress_color_green));
			count.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.dl_offline_data_tv));
			level.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.text_view));
		}
		// Strips the percent sign and scales by ten, e.g. "42.5%" becomes 42.5, then 425 after
		// truncation to int; text that does not parse throws NumberFormatException.
		prBar.setProgress((int) (Float.valueOf(comp.getPercent().replace("%",
				"")) * 10));
		rankview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Title to type: H gives 1, A gives 2, B gives 3, C gives 4, O gives 7 and F gives
				// 8. "其他" or any title containing "待" gives 0. A title matching none of these does
				// nothing on click.
				if (comp.getTitle().equals("H级")) {
					goToCustomListActivity(comp, "1");
				} else if (comp.getTitle().equals("A级")) {
					goToCustomListActivity(comp, "2");
				} else if (comp.getTitle().equals("B级")) {
					goToCustomListActivity(comp, "3");
				} else if (comp.getTitle().equals("C级")) {
					goToCustomListActivity(comp, "4");
				} else if (comp.getTitle().equals("O级")) {
					goToCustomListActivity(comp, "7");
				} else if (comp.getTitle().equals("F级")) {
					goToCustomListActivity(comp, "8");
				} else if (comp.getTitle().equals("其他")
						|| comp.getTitle().contains("待")) {
					goToCustomListActivity(comp, "0");
				}

			}

		});
		return itemview;
	}

	private void goToCustomListActivity(SaleManagerRankItem reply, String type) {
		// Set before the launch so the host can query getGoToNext afterwards; nothing in this
		// adapter clears it.
		gotoNext = true;
		Intent intent = new Intent(mContext,
				SaleManagerRankCustomListActivity.class);
		Bundle bundle = new Bundle();
		// The extras are keyed "type", "returnResult" and "saleManagerRankItem"; both objects go
		// in through putSerializable.
		bundle.putString("type", type);
		bundle.putSerializable("returnResult", returnResult);
		bundle.putSerializable("saleManagerRankItem", reply);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The cast below throws ClassCastException if the adapter was built with a non-Activity
		// context, such as the application context.
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
				R.anim.push_left_out);
	}

}
