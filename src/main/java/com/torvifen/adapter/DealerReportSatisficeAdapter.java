/*
 * Fills each review row from a DealerReportSatisficeItem: reviewer name, review text prefixed with
 * 点评：, review target, date, a rating label colored by its value, and an avatar loaded through
 * NGOImageLoader. A pre-draw check measures whether the review text fits on one line. When it does
 * not, the check shows and enables the arrow and enables the text, so either one can toggle
 * between one ellipsized line and the full text. Tapping the avatar sets gotoNext and opens
 * CSTReportGuestDataActivity for that reviewer. The owner reads or resets that flag through
 * getGoToNext and setGoToNext.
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
import com.torvifen.guest.CSTReportGuestDataActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.DealerReportSatisficeItem;
import com.torvifen.model.MainReturn;

import java.util.List;

public final class DealerReportSatisficeAdapter extends BaseAdapter {

	private final List<DealerReportSatisficeItem> mArray;
	private final Context mContext;
	public NGOImageLoader imageLoader;
	/**
	 * Becomes true only when an avatar is tapped; nothing in this class sets it back to false
	 * except setGoToNext.
	 */
	private boolean gotoNext;

	public void setGoToNext(boolean isnewstyle) {
		this.gotoNext = isnewstyle;
	}

	public boolean getGoToNext() {
		return this.gotoNext;
	}

	/********************************** 构造方法 ***************************************************************/

	public DealerReportSatisficeAdapter(Context context,
			List<DealerReportSatisficeItem> list) {
		this.mContext = context;
		this.mArray = list;
		imageLoader = new NGOImageLoader(context);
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		// A new row is inflated on every call and the passed-in view is ignored, so each call
		// attaches fresh listeners and no state carries over from another item.
		View itemview = LayoutInflater.from(mContext).inflate(
				R.layout.complain_list, null);
		// 星级列表相关item的空间
		final DealerReportSatisficeItem comp = mArray.get(position);

		// The moreclick view is made non-focusable, non-clickable and disabled, so it takes no
		// focus or taps in the row.
		final View clickView = itemview.findViewById(R.id.moreclick);
		clickView.setFocusable(false);
		clickView.setClickable(false);
		clickView.setEnabled(false);

		TextView name = (TextView) itemview.findViewById(R.id.name);
		name.setText(comp.getName());

		final ImageView moreText = (ImageView) itemview
				.findViewById(R.id.morearrow);

		final TextView content = (TextView) itemview
				.findViewById(R.id.message);
		content.setText("点评：" + comp.getContent());
		// Width is only known at layout time, so overflow is checked in a pre-draw listener;
		// returning true lets the draw go ahead, and the listener removes itself after one check.
		content.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@SuppressWarnings("deprecation")
					@Override
					public boolean onPreDraw() {
						content.getViewTreeObserver().removeOnPreDrawListener(this);
						int w = content.getWidth();
						int h = content.getHeight();

						// 单行显示全部文字所需的宽度
						int desired = (int) measureTextLength(content)
								+ content.getPaddingLeft()
								+ content.getPaddingRight();

						// Example: text measuring 300 px with 10 px padding on each side needs
						// 320; in a 280 px view that overflows, so the arrow is shown and both
						// views are enabled. Otherwise the arrow keeps its layout visibility but
						// is disabled, as is the text, so neither responds to taps.
						if (desired > w) {

							moreText.setVisibility(View.VISIBLE);
							moreText.setEnabled(true);
							content.setEnabled(true);

						} else {

							moreText.setEnabled(false);
							content.setEnabled(false);
						}
						return true;
					}
				});

		moreText.setOnClickListener(new View.OnClickListener() {
			// Each of the two listeners keeps its own flag, starting true, so its first tap
			// expands the text to multiple lines with the white icon and its next tap collapses it
			// to one ellipsized line with the blue icon.
			Boolean flag = true;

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
		content.setOnClickListener(new View.OnClickListener() {
			Boolean flag = true;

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
		// Without an advname the review-target view keeps its layout text.
		if (comp != null && comp.getAdvname() != null) {
			guwen.setText("点评对象：" + comp.getAdvname());
		}

		TextView time = (TextView) itemview.findViewById(R.id.time);
		time.setText(comp.getDate());

		// 该客户点评等级的控件（好评，中评，差评）
		TextView commentlevel = (TextView) itemview
				.findViewById(R.id.comment_level);
		commentlevel.setVisibility(View.VISIBLE);
		commentlevel.setText(comp.getPleasedString());

		// The color is picked by exact match on 好评, 中评 or 差评; any other value, null included,
		// leaves the layout's text color.
		if (comp.getPleasedString() != null
				&& comp.getPleasedString().equals("好评")) {
			commentlevel.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.navi_dialog_root));
		}
		if (comp.getPleasedString() != null
				&& comp.getPleasedString().equals("中评")) {
			commentlevel.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.infor_imageview));
		}
		if (comp.getPleasedString() != null
				&& comp.getPleasedString().equals("差评")) {
			commentlevel.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.bubble_view));
		}
		ImageView icon = (ImageView) itemview.findViewById(R.id.picture);
		// The avatar is requested only for a non-null, non-empty URL string; otherwise the icon
		// keeps its layout image.
		if (comp.getWface() != null && !comp.getWface().equals("")) {
			imageLoader.DisplayImage(comp.getWface(), icon, "people");
		}

		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Set before launching, so getGoToNext already reports the navigation when the new
				// screen opens.
				gotoNext = true;
				Intent intent = new Intent(mContext,
						CSTReportGuestDataActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", comp.getUid());
				MainReturn returnResult = new MainReturn();

				// advid and aid come from the default shared preferences, falling back to an empty
				// string when a key is missing, and travel beside the reviewer's uid in a
				// MainReturn.
				SharedPreferences sprefs = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				returnResult.setAdvid(sprefs.getString("advid", ""));
				returnResult.setAid(sprefs.getString("aid", ""));
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// mContext must be an Activity, since it is cast on the next step to set the slide
				// transition.
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
			}
		});
		return itemview;
	}

	/**
	 * Measures the whole text as one line with a new Paint that takes only the view's text size,
	 * so the view's typeface and other paint settings are not applied; appending "" turns the
	 * CharSequence into a String.
	 */
	private float measureTextLength(TextView tv) {
		Paint textPaint = null;
		if (textPaint == null) {
			textPaint = new Paint();
		}

		textPaint.setTextSize(tv.getTextSize());
		float textLength = textPaint.measureText(tv.getText() + "");
		return textLength;
	}
}
