/*
 * Builds one list row per rescue evaluation item, showing the user name with an optional model in
 * parentheses, an unread badge, comment text that expands on tap, the time, a colored level label
 * and an avatar. Every getView call inflates a new row with its own listeners, and the list is
 * read live, so changes to it appear only after the host refreshes the view. Tapping the avatar
 * opens the customer data screen for that item's uid and sets gotoNext, which the host can read
 * through getGoToNext.
 */
package com.torvifen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.managerclient.R;
import com.torvifen.model.AfterDealerReportSatisficeItem;
import com.torvifen.model.MainReturn;
import com.torvifen.serviceworkbench.CSTReportServiceGuestDataActivity;

import java.util.List;

/**
 * @Description 救援评价信息列表
 */
public final class RescueCommentAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so getCount and getView always see the caller's current
	 * contents.
	 */
	private final List<AfterDealerReportSatisficeItem> mArray;
	private final Context mContext;
	/**
	 * Set true just before leaving for the customer screen and never cleared here, so the host has
	 * to reset it through setGoToNext.
	 */
	private boolean gotoNext;
	public NGOImageLoader imageLoader;

	public RescueCommentAdapter(Context context, List<AfterDealerReportSatisficeItem> arrays) {
		mContext = context;
		mArray = arrays;
		imageLoader = new NGOImageLoader(mContext);
	}

	public void setGoToNext(boolean gotonext) {
		this.gotoNext = gotonext;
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
	public View getView(final int position, View arg1, ViewGroup arg2) {

		// The recycled view (arg1) is ignored, so scrolling builds a fresh row for every visible
		// position.
		View itemview = LayoutInflater.from(mContext).inflate(R.layout.rescuecomment_list, null);

		final AfterDealerReportSatisficeItem comp = mArray.get(position);

		TextView name = (TextView)itemview.findViewById(R.id.name);
		// Example: uname "U1" with modelname "M2" shows "U1(M2)", while a null or empty modelname
		// shows just "U1".
		if (comp.getModelname() != null && !comp.getModelname().equals("")) {
			name.setText(comp.getUname() + "(" + comp.getModelname() + ")");
		} else {
			name.setText(comp.getUname());
		}

		TextView newmessage = (TextView)itemview.findViewById(R.id.new_message_count);
		// The badge is shown only when isread is exactly "0"; any other value, or null, leaves the
		// layout's default visibility.
		if (comp.getIsread() != null && comp.getIsread().equals("0")) {
			newmessage.setVisibility(View.VISIBLE);
		}

		final TextView content = (TextView)itemview.findViewById(R.id.message);
		content.setText(comp.getContent());
		content.setOnClickListener(new View.OnClickListener() {
			// Per-row toggle state starting at true, so the first tap removes the ellipsis and
			// allows multiple lines, and the next tap returns to a single line cut off with an
			// ellipsis at the end.
			Boolean	flag	= true;

			@Override
			public void onClick(View view) {
				if (flag) {
					flag = false;
					content.setEllipsize(null);
					content.setSingleLine(flag);
				} else {
					flag = true;
					content.setEllipsize(TextUtils.TruncateAt.END);
					content.setSingleLine(flag);
				}
			}
		});

		TextView time = (TextView)itemview.findViewById(R.id.time);
		time.setText(comp.getTime());

		TextView commentlevel = (TextView)itemview.findViewById(R.id.comment_level);
		commentlevel.setVisibility(View.VISIBLE);
		commentlevel.setText(comp.getLevel());
		// Each of the three known level strings picks its own color, and any other level, or null,
		// keeps the layout's text color.
		if (null!=comp.getLevel() && comp.getLevel().equals("好评")) {
			commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.navi_dialog_root));
		}
		if (null!=comp.getLevel() && comp.getLevel().equals("中评")) {
			commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.infor_imageview));
		}
		if (null!=comp.getLevel() && comp.getLevel().equals("差评")) {
			commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.bubble_view));
		}

		ImageView icon = (ImageView)itemview.findViewById(R.id.picture);

		// A null or empty face URL skips loading and leaves the layout's default image.
		if (comp.getWface() != null && !comp.getWface().equals("")) {
			imageLoader.DisplayImage(comp.getWface(), icon, "people");
		}
		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 跳转到客户信息界面
				gotoNext = true;
				Intent intent = new Intent(mContext, CSTReportServiceGuestDataActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", comp.getUid());
				// The target screen gets only aid and advid read from default shared preferences,
				// each falling back to an empty string when unset.
				MainReturn returnResult = new MainReturn();
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
				returnResult.setAdvid(sp.getString("advid", ""));
				returnResult.setAid(sp.getString("aid", ""));

				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				// The cast on the following line still requires mContext to be an Activity, or a
				// ClassCastException is thrown when the avatar is tapped.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
			}
		});

		return itemview;
	}
}
