/*
 * Feeds a list of review items into rows showing reviewer name, review text, review target, date,
 * level and avatar. The review text starts on one line. A pre-draw listener measures it and
 * enables an expand arrow only when the text is wider than the view. Tapping the arrow or the text
 * switches between one ellipsized line and the full text. Tapping the avatar sets gotoNext and
 * opens a guest-data screen for that reviewer's uid, passing advid and aid read from the default
 * shared preferences. The context must be an Activity, because that click casts it to one.
 */
package com.torvifen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.managerclient.R;
import com.torvifen.model.AfterDealerReportSatisficeItem;
import com.torvifen.model.MainReturn;
import com.torvifen.serviceworkbench.CSTReportServiceGuestDataActivity;

import java.util.List;

public final class AfterDealerReportSatisficeAdapter extends BaseAdapter {
	private final Context mContext; // 上下文
	private final List<AfterDealerReportSatisficeItem> mArray;
	public NGOImageLoader imageLoader;
	/**
	 * Becomes true when an avatar click launches the next screen; callers read or reset it through
	 * the getter and setter.
	 */
	private boolean gotoNext;

	public AfterDealerReportSatisficeAdapter(Context context,
			List<AfterDealerReportSatisficeItem> arrays) {
		mContext = context;
		this.mArray = arrays;
		this.imageLoader = new NGOImageLoader(context);
	}

	public void setGoToNext(boolean gotoNext) {
		this.gotoNext = gotoNext;
	}

	public boolean getGoToNext() {
		return gotoNext;
	}

	public int getCount() {
		return mArray.size();
	}

	public Object getItem(int position) {
		return mArray.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new complain_list row on every call. The item at the given position feeds every
	 * field, and the listeners below capture that item and this row's views.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemview = LayoutInflater.from(mContext).inflate(
				R.layout.complain_list, null);

		final AfterDealerReportSatisficeItem pc = mArray
				.get(position);
		// The moreclick area is made non-focusable, non-clickable and disabled, so it does not
		// handle touches itself.
		View clickView = itemview.findViewById(R.id.moreclick);
		clickView.setFocusable(false);
		clickView.setClickable(false);
		clickView.setEnabled(false);

		TextView name = (TextView) itemview.findViewById(R.id.name);
		name.setText(pc.getUname());

		final ImageView moreText = (ImageView) itemview
				.findViewById(R.id.morearrow);
		
		final TextView content = (TextView) itemview.findViewById(R.id.message);
		content.setText("点评：" + pc.getContent());
		// 内容超出宽度时显示展开箭头
		content.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// The width is 0 until layout has run. While it stays 0, the listener
						// remains attached and measures again on later pre-draw passes.
						int w = content.getWidth(); // 获得宽度
						content.getHeight(); // 获得高度

						// Compares the one-line text width plus horizontal padding against the
						// view width. Example: text 300px, padding 10 + 10 gives 320, which
						// exceeds a 300px view, so the arrow is shown. The listener removes
						// itself once the view has a width. Returning true lets the draw go
						// ahead.
						int len = (int) measureTextLength(content)
								+ content.getPaddingLeft()
								+ content.getPaddingRight();
						if (len > w) {
							moreText.setVisibility(View.VISIBLE);
							moreText.setEnabled(true);
							content.setEnabled(true);
						} else {
							moreText.setEnabled(false);
							content.setEnabled(false);
						}
						if (w > 0) {
							content.getViewTreeObserver().removeOnPreDrawListener(this);
						}
						return true;
					}
				});
		// Each listener keeps its own flag, starting at true. The first tap sets it false, clears
		// the ellipsis, allows multiple lines and shows the white icon. The next tap restores END
		// ellipsis on a single line with the blue icon.
		moreText.setOnClickListener(new View.OnClickListener() {
			Boolean flag = true;

			@Override
			public void onClick(View v) {

				if (flag) {
					flag = false;
					content.setEllipsize(null);
					content.setSingleLine(flag);
					moreText.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_set_point_white);
				} else {
					flag = true;
					content.setEllipsize(TextUtils.TruncateAt.END);
					content.setSingleLine(flag);
					moreText.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_set_point_blue);
				}
			}

		});
		// Runs the same toggle as the arrow, but with a separate flag, so text taps and arrow taps
		// each track their own expanded state.
		content.setOnClickListener(new View.OnClickListener() {
			Boolean flag = true;

			@Override
			public void onClick(View v) {

				if (flag) {
					flag = false;
					content.setEllipsize(null);
					content.setSingleLine(flag);
					moreText.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_set_point_white);
				} else {
					flag = true;
					content.setEllipsize(TextUtils.TruncateAt.END);

					content.setSingleLine(flag);
					moreText.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_set_point_blue);
				}
			}

		});
		TextView guwen = (TextView) itemview.findViewById(R.id.guwen);
		// The review-target line is only filled when the advisor name is non-null; otherwise it
		// keeps the layout's text.
		if(pc!=null && pc.getAdvidname()!=null){
			guwen.setText("点评对象："+pc.getAdvidname());
		}
		TextView time = (TextView) itemview.findViewById(R.id.time);
		time.setText(pc.getDate());
		TextView commentlevel = (TextView) itemview.findViewById(R.id.comment_level);
		commentlevel.setVisibility(View.VISIBLE);
		commentlevel.setText(pc.getLevel());
		
		// The level text colour is chosen by exact match against three level strings; any other
		// value, or null, keeps the default colour.
		if (pc.getLevel() != null && pc.getLevel().equals("好评")) {
			commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.navi_dialog_root));
		}
		if (pc.getLevel() != null && pc.getLevel().equals("中评")) {
			commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.infor_imageview));
		}
		if (pc.getLevel() != null && pc.getLevel().equals("差评")) {
			commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.bubble_view));
		}
		
		ImageView icon = (ImageView) itemview.findViewById(R.id.picture);
		// The avatar is loaded only for a non-null, non-empty face URL, with "people" passed as
		// the loader's third argument.
		if(pc.getWface()!=null && !pc.getWface().equals("")){
			imageLoader.DisplayImage(pc.getWface(), icon, "people");
		}
		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoNext = true;
				Intent mIntent = new Intent(mContext,
						CSTReportServiceGuestDataActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("uid", pc.getUid());
				MainReturn r = new MainReturn();
				// Missing advid or aid entries fall back to empty strings.
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
				r.setAdvid(sp.getString("advid", ""));
				r.setAid(sp.getString("aid", ""));
				mBundle.putSerializable("returnResult", r);
				mIntent.putExtras(mBundle);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
				((Activity) mContext)
						.overridePendingTransition(
								com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
								R.anim.push_left_out);

			}
		});
		return itemview;
	}

	/**
	 * 用于测量textview中内容的长度
	 * 
	 * @param textView
	 * @return 内容长度
	 */
	private float measureTextLength(TextView textView) {
		// Creates a new Paint at the text view's current text size and measures the whole text as
		// one line. The result is the width in pixels that the text would need without wrapping.
		Paint paint = null;
		if (null == paint) {
			paint = new Paint();
		}
		paint.setTextSize(textView.getTextSize()); // 设置文字大小(px)
		String text = textView.getText() + "";
		float textLength = paint.measureText(text); // 获得当前textview的内容总长度
		return textLength;
	}

}
