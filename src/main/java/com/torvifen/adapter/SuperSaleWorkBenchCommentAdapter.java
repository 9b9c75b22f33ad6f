/*
 * Binds a list of comment records to rows of the driveappoint_item layout, each showing name,
 * comment text, comment target, date, a coloured rating label and an avatar loaded through
 * NGOImageLoader. After layout, a one-time pre-draw check compares the measured comment width with
 * the view width and enables an expand arrow when the text overflows. Tapping the arrow or the
 * text then toggles between a single ellipsized line and wrapped text. Tapping the avatar sets the
 * shared gotoNext flag and opens CSTSuperSaleGuestDataActivity with the item's wid plus advid and
 * aid from default SharedPreferences.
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
import com.torvifen.serviceworkbench.CSTSuperSaleGuestDataActivity;

import java.util.List;

public final class SuperSaleWorkBenchCommentAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<SaleWorkBenchCommentListItem> mArray;
	public NGOImageLoader imageLoader;
	/**
	 * Only the avatar click sets this to true, and nothing in the adapter clears it, so the host
	 * uses setGoToNext to reset it and getGoToNext to learn whether a row launched the guest
	 * screen.
	 */
	private boolean gotoNext;
	public SuperSaleWorkBenchCommentAdapter(Context context,
			List<SaleWorkBenchCommentListItem> arrays) {
		mContext = context;
		mArray = arrays;
		// One loader is created per adapter and shared by every row.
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
		// The id is the position itself, so an item's id changes if items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored, so each row gets fresh
		// listeners and fresh toggle flags.
		View itemview = LayoutInflater.from(mContext).inflate(
				R.layout.driveappoint_item, null);

		final SaleWorkBenchCommentListItem comp = mArray.get(position);

		// Disabling this view keeps it from taking focus or clicks; in a ListView, a focusable
		// child can stop the row's own item click from firing.
		View clickView=itemview.findViewById(R.id.moreclick);
		clickView.setFocusable(false);
		clickView.setClickable(false);
		clickView.setEnabled(false);

		TextView name = (TextView) itemview.findViewById(R.id.name);
		name.setText(comp.getName());

		//content text more button
		final ImageView moreText = (ImageView) itemview.findViewById(R.id.morearrow);
		final TextView content = (TextView) itemview.findViewById(R.id.message);
		content.setText("点评："+comp.getContent());
		// The text width is only known after layout, so the overflow check runs just before
		// drawing. The listener removes itself after its first run.
		content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// The listener removes itself first, so the width check runs once per row;
				// returning true lets this draw go ahead.
				content.getViewTreeObserver().removeOnPreDrawListener(this);
				int viewWidth =content.getWidth();
				int h = content.getHeight();
				float textLength = measureTextLength(content);
				// The needed width is the measured text plus left and right padding. For example,
				// 300 px of text with 12 px of padding on each side gives 324, which exceeds a 320
				// px view, so the arrow is shown and both views are enabled.
				int text_h = (int) textLength + content.getPaddingLeft() + content.getPaddingRight();
				if(text_h>viewWidth){
					moreText.setVisibility(View.VISIBLE);
					moreText.setEnabled(true);
					content.setEnabled(true);
				}else{
					// When the text fits, the arrow's visibility is left as the layout set it, and
					// both views are disabled so taps do nothing.
					moreText.setEnabled(false);
					content.setEnabled(false);
				}
				return true;
			}

		});
		moreText.setOnClickListener(new View.OnClickListener() {
			// This flag is true while the text is collapsed. It is separate from the flag in the
			// content listener, so each one tracks only its own taps.
			Boolean flag = true;
			@Override
			public void onClick(View v) {
				if(flag){
					flag = false;
					content.setEllipsize(null);
					// Passing false removes the single-line limit so the full comment wraps; the
					// white icon marks the expanded state.
					content.setSingleLine(flag);
					moreText.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_set_point_white);
				}else{
					flag = true;
					// Collapsing restores the end ellipsis and the single line, and switches back
					// to the blue icon.
					content.setEllipsize(TextUtils.TruncateAt.END);
					content.setSingleLine(flag);
					moreText.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_set_point_blue);
				}
			}
		});

		content.setOnClickListener(new View.OnClickListener() {
			Boolean flag = true;
			@Override
			public void onClick(View v) {
				if(flag){
					flag = false;
					content.setEllipsize(null);
					content.setSingleLine(flag);
					moreText.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_set_point_white);
				}else{
					flag = true;
					content.setEllipsize(TextUtils.TruncateAt.END);
					content.setSingleLine(flag);
					moreText.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_set_point_blue);
				}
			}
		});

		TextView guwen = (TextView) itemview.findViewById(R.id.guwen);
		// The comment target is shown only when advname is non-null; otherwise the view keeps its
		// layout visibility.
		if(comp!=null&&comp.getAdvname()!=null){
			guwen.setVisibility(View.VISIBLE);
			guwen.setText("点评对象："+comp.getAdvname());
		}

		TextView time = (TextView) itemview.findViewById(R.id.time);
		time.setText(comp.getDate());
		// 得分字样颜色
		TextView commentlevel = (TextView) itemview
				.findViewById(R.id.comment_level);
		commentlevel.setVisibility(View.VISIBLE);
		commentlevel.setText(comp.getPleaseString());

		// Only the three rating strings change the colour; a null or any other value keeps the
		// layout's text colour.
		if (comp.getPleaseString()!=null&&comp.getPleaseString().equals("好评")) {
			commentlevel.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.navi_dialog_root));
		}
		if (comp.getPleaseString()!=null&&comp.getPleaseString().equals("中评")) {
			commentlevel.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.infor_imageview));
		}
		if (comp.getPleaseString()!=null&&comp.getPleaseString().equals("差评")) {
			commentlevel.setTextColor(mContext.getResources().getColor(
					com.baidu.navisdk.R.id.bubble_view));
		}
		final ImageView icon = (ImageView) itemview
				.findViewById(R.id.picture);
		// The avatar is requested only for a non-null, non-empty URL; otherwise the ImageView
		// keeps its layout image.
		if (comp.getFaceurl()!=null&&!comp.getFaceurl().equals("")) {
			imageLoader.DisplayImage(comp.getFaceurl(), icon, "people");
		}

		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The flag is set before the launch so the host can tell on return that the guest
				// screen was opened.
				gotoNext=true;
				Intent intent = new Intent(mContext,
						CSTSuperSaleGuestDataActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("uid", comp.getWid());


				// advid and aid come from default SharedPreferences and fall back to empty strings
				// when they are absent.
				MainReturn returnResult=new MainReturn();
				SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				returnResult.setAdvid(sprefs.getString("advid",""));
				returnResult.setAid(sprefs.getString("aid", ""));

				bundle.putSerializable("returnResult", returnResult);


				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// mContext must be an Activity: right after this start it is cast to call
				// overridePendingTransition, and that cast throws ClassCastException for any other
				// Context.
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
			}
		});
		return itemview;
	}

	/**
	 *  测量TextView 文本的长度
	 */
	private float measureTextLength(TextView tv){
		// paint is always null at this point, so a new Paint is built on every call.
		Paint paint = null;
		if(paint==null){
			paint = new Paint();
		}
		// Only the text size is copied from the view, not its typeface, so the width is measured
		// in the default font at that size.
		paint.setTextSize(tv.getTextSize());
		// Appending "" turns the CharSequence into a String; the measured text includes the prefix
		// that getView adds before the comment.
		float len = paint.measureText(tv.getText()+"");
		return len;
	}

}
