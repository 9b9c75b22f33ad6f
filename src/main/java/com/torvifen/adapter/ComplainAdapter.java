/*
 * Binds a list of complaint/comment items to list rows. Each call to getView inflates a new
 * complain_list row and ignores convertView. The row shows the name, the type-prefixed content,
 * the date, a status text coloured by its value, and an avatar fetched through the shared image
 * loader. The content starts on one line; a pre-draw listener enables an arrow when the text is
 * too wide, and tapping the arrow or the text toggles between an ellipsized single line and the
 * full text. Tapping the avatar sets gotoNext and opens the service guest-data screen, which
 * callers read back through getGoToNext.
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
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchCommentListItem;
import com.torvifen.serviceworkbench.CSTReportServiceGuestDataActivity;

import java.util.List;

public final class ComplainAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<SaleWorkBenchCommentListItem> mArray;
	/**
	 * Set to true only by the avatar click handler and otherwise changed only through setGoToNext,
	 * so it records whether a row tap started navigation.
	 */
	private boolean gotoNext;

	private NGOImageLoader imageLoader;

	public ComplainAdapter(Context context,
			List<SaleWorkBenchCommentListItem> arrays) {
		this.mContext = context;
		mArray = arrays;
		imageLoader = new NGOImageLoader(context);
	}
	
	public void setGoToNext(boolean gotoNext){
		this.gotoNext = gotoNext;
	}
	
	public boolean getGoToNext(){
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
		final SaleWorkBenchCommentListItem comp;
		final View itemview;
		final TextView content;
		final ImageView moreText;
		// Inflated with a null parent, so the root's layout params from the XML are not applied.
		itemview = LayoutInflater.from(mContext).inflate(R.layout.complain_list,
				null);
		comp = mArray
				.get(position);

		// Disabling moreclick keeps it from taking focus or touches, so taps fall through to the
		// views beneath it.
		View clickView = itemview.findViewById(R.id.moreclick);
		clickView.setFocusable(false);
		clickView.setClickable(false);
		clickView.setEnabled(false);

		TextView name = (TextView) itemview.findViewById(R.id.name);
		name.setText(comp.getName());

		moreText = (ImageView) itemview.findViewById(R.id.morearrow);
		content = (TextView) itemview.findViewById(R.id.message);
		// The type and content are joined with a full-width colon; for example, type "A" and
		// content "B" give "A：B".
		content.setText(comp.getType() + "："
				+ comp.getContent());

		// 处理文本的显示与隐藏操作
		ViewTreeObserver vto = content.getViewTreeObserver();
		// Runs before a draw, once the TextView has a real width, and enables the expand arrow
		// only when the one-line text is wider than the view, then removes itself. Returning true
		// lets the draw continue.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				// Before layout the width is 0. The measured width is then larger, so the arrow is
				// shown; the listener is not removed, so it runs again once the width is real.
				int w = content.getWidth();
				content.getHeight();

				// For example, text measuring 300px with 10px padding on each side gives 320,
				// which is more than a 280px view, so the arrow is enabled.
				int measuredWidth = (int) measureTextLength(content)
						+ content.getPaddingLeft() + content.getPaddingRight();

				if (measuredWidth > w) {// 按照字符串长度比较大小，不准确，但bug很少
					moreText.setVisibility(View.VISIBLE);
					moreText.setEnabled(true);
					content.setEnabled(true);
				} else {
					// The else branch only disables the views and does not hide the arrow, so its
					// visibility stays as the layout or an earlier pass left it.
					moreText.setEnabled(false);
					content.setEnabled(false);
				}
				if (w > 0) {
					content.getViewTreeObserver().removeOnPreDrawListener(this);
				}
				return true;
			}

		});

		// 实现文字的隐藏操作，相当小红点
		moreText.setOnClickListener(new View.OnClickListener() {
			// Starts as true, meaning collapsed, so the first tap expands. This flag is separate
			// from the one in the content listener below.
			Boolean flag = true;

			@Override
			public void onClick(View view) {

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
		
		// 文字点击事件，显示全部文字内容和隐藏文字的操作与moreText处理一致
		content.setOnClickListener(new View.OnClickListener() {
			Boolean flag = true;

			@Override
			public void onClick(View view) {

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
		if (comp != null && comp.getModel() != null) {
			guwen.setText(comp.getType() + "对象：" + comp.getModel());
		}

		TextView time = (TextView) itemview.findViewById(R.id.time);
		time.setText(comp.getDate());
		
		TextView type = (TextView) itemview.findViewById(R.id.comment_level);
		
		type.setText(comp.getPleaseString());
		// The colour is chosen by matching the status against three fixed strings; any other
		// status, or null, keeps the layout's text colour.
		if (comp.getPleaseString() != null
				&& comp.getPleaseString().equals("待处理")) {
			type.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.navi_dialog_root));

		} 
		if (comp.getPleaseString() != null
				&& comp.getPleaseString().equals("处理中")) {
			type.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.infor_imageview));
		} 
		if (comp.getPleaseString() != null
				&& comp.getPleaseString().equals("已取消")) {
			type.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.bubble_view));
		} 

		ImageView icon = (ImageView) itemview.findViewById(R.id.picture);

		// An avatar is requested only for a non-empty URL; otherwise the picture keeps the image
		// from the layout.
		if (comp.faceurl != null && !comp.faceurl.equals("")) {

			imageLoader.DisplayImage(comp.faceurl, icon, "people");
		}

		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				gotoNext = true;
				Intent intent = new Intent(mContext,
						CSTReportServiceGuestDataActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", comp.getUid());
				MainReturn returnResult = new MainReturn();
				SharedPreferences sprefs = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				returnResult.setAdvid(sprefs.getString("advid", ""));
				returnResult.setAid(sprefs.getString("aid", ""));
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				// The cast below requires mContext to be an Activity; any other Context would
				// throw ClassCastException.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				((Activity) mContext)
						.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			}
		});

		return itemview;
	}

	/**
	 * The width is measured with a new Paint that copies only the view's text size, not its
	 * typeface, so the result only approximates the drawn width.
	 */
	private float measureTextLength(TextView tv) {
		Paint p = null;
		if (p == null) {
			p = new Paint();
		}
		p.setTextSize(tv.getTextSize());
		return p.measureText("" + tv.getText());
	}
}
