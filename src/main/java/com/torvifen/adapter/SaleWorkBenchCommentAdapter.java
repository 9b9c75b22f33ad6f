/*
 * Shows work-bench comment items as driveappoint_item rows with a name, comment text, date, rating
 * label and avatar. The wording depends on the "rolecode" stored in default SharedPreferences: for
 * roles other than "9", "10" and "16", the text gets a "点评：" prefix and the comment target is
 * shown. After layout, each row measures its text to decide whether to show a more-arrow, and a
 * tap on the arrow or the text switches between one ellipsized line and the full text. Tapping the
 * avatar opens CSTGuestDataActivity with the commenter's uid and a MainReturn built from the
 * stored advid and aid, and sets gotoNext to true, which the host can read through getGoToNext and
 * reset through setGoToNext.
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
import com.torvifen.guest.CSTGuestDataActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchCommentListItem;

import java.util.List;

/**
 * 工作版评论类型适配
 *
 */
public final class SaleWorkBenchCommentAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<SaleWorkBenchCommentListItem> mArray;
	private boolean gotoNext;
    public NGOImageLoader imageLoader;
    private  String reportType="";//记录进入的类型
	public SaleWorkBenchCommentAdapter(Context context,
			List<SaleWorkBenchCommentListItem> arrays,String returnType) {
		mContext = context;
		mArray = arrays;
		imageLoader = new NGOImageLoader(context);//初始化图片加载
		this.reportType=returnType;


	}

	public void setGoToNext(boolean isGoTo) {

		gotoNext = isGoTo;

	}

	public boolean getGoToNext() {

		return gotoNext;
	}

	@Override
	public int getCount() {
		return mArray.size();
	}

	@Override
	public Object getItem(int pos) {
		return mArray.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemview;

		// Every call inflates a new row, so the one-shot pre-draw listener and both toggle flags
		// start fresh for each row.
		itemview = LayoutInflater.from(mContext).inflate(
				R.layout.driveappoint_item, null);
		final SaleWorkBenchCommentListItem comp = mArray.get(position);
		final SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// This view is made non-focusable, non-clickable and disabled, so it neither takes focus
		// nor handles taps itself.
		View clickView=itemview.findViewById(R.id.moreclick);

		clickView.setFocusable(false);
		clickView.setClickable(false);
		clickView.setEnabled(false);
		TextView name = (TextView) itemview.findViewById(R.id.name);
		name.setText(comp.getName());
		final ImageView moreText = (ImageView) itemview.findViewById(R.id.morearrow);
		final TextView content = (TextView) itemview.findViewById(R.id.message);
		//从sharedpreference中获取rolecode判断是否要显示为点评
		String roleCode=sprefs.getString("rolecode", "");
		// When no role is stored the value is an empty string, which counts as a non-listed role,
		// so the prefixed form is used.
		if(!roleCode.equals("10") && !roleCode.equals("16")&& !roleCode.equals("9")){
			content.setText("点评："+comp.getContent());
		}
		else{
			content.setText(comp.getContent());
		}

		//判断是否显示箭头（隐藏内容较多），需要再合适显示时才进行测量，而不是在初始化之后
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The width is 0 before layout. In that case the text is counted as overflowing
                // and the arrow is shown, and the listener stays registered so it can measure
                // again on the next pass.
                int w = content.getWidth();
                content.getHeight();
                // For example, a text width of 300 plus padding of 10 and 10 gives 320. In a view
                // 280 wide, the arrow shows and taps are enabled; in a view 400 wide, both the
                // arrow and the text are disabled.
                int length = (int) measureTextLength(content) + content.getPaddingLeft() + content.getPaddingRight();
                if (length > w) {
                    moreText.setVisibility(View.VISIBLE);
                    moreText.setEnabled(true);
                    content.setEnabled(true);
                } else {
                    moreText.setEnabled(false);
                    content.setEnabled(false);
                }
                if (w > 0) {
                    // The listener is removed only after a real width has been measured. Returning
                    // true lets the current frame draw either way.
                    content.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
		//设置点击更多后的点击监听
		moreText.setOnClickListener(new View.OnClickListener() {
			// Each listener keeps its own flag, starting at true. The first tap turns off
			// single-line mode and ellipsizing so the full text shows, and the next tap restores
			// one truncated line.
			Boolean flag = true;


			@Override
			public void onClick(View view) {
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
		content.setOnClickListener(new View.OnClickListener() {
			Boolean flag = true;


			@Override
			public void onClick(View view) {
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
		// The comment target line stays hidden for roles "9", "10" and "16", and whenever advname
		// is null.
		if(comp != null && comp.getAdvname() != null && !roleCode.equals("10") && !roleCode.equals("16") && !roleCode.equals("9")){
			guwen.setVisibility(View.VISIBLE);
			guwen.setText("点评对象：" + comp.getAdvname());
		}
		TextView time = (TextView) itemview.findViewById(R.id.time);

		time.setText(comp.getDate());

		TextView commentlevel = (TextView) itemview.findViewById(R.id.comment_level);
		commentlevel.setVisibility(View.VISIBLE);
		commentlevel.setText(comp.getPleaseString());
		// Only these three exact labels change the colour. Any other label, or null, keeps the
		// layout's default text colour.
		if(comp.getPleaseString() != null && comp.getPleaseString().equals("好评")){
			commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.navi_dialog_root));
		}
		if(comp.getPleaseString() != null && comp.getPleaseString().equals("中评")){
			commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.infor_imageview));
		}
		if(comp.getPleaseString() != null && comp.getPleaseString().equals("差评")){
			commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.bubble_view));
		}
		ImageView icon = (ImageView) itemview.findViewById(R.id.picture);
		// A null or empty URL leaves the layout's default image; any other value goes to the
		// shared loader with the "people" type.
		if(comp.getFaceurl() != null && !comp.getFaceurl().equals(""))
            imageLoader.DisplayImage(comp.getFaceurl(), icon, "people");
		//点击用户头像后跳转客户数据
		icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoNext = true;
                Intent intent = new Intent(mContext, CSTGuestDataActivity.class);
                final Bundle bundle = new Bundle();
                bundle.putString("uid", comp.getUid());
                // Only advid and aid are set on this MainReturn, each read from preferences and
                // defaulting to an empty string when missing.
                MainReturn returnResult = new MainReturn();
                returnResult.setAdvid(sprefs.getString("advid",""));
                returnResult.setAid(sprefs.getString("aid",""));
                bundle.putSerializable("returnResult", returnResult);

                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(
                        com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
            }
        });

		return itemview;
	}
    /**
     * Measures the full text in pixels with a new Paint set to the view's text size. This is the
     * unwrapped single-line width that the pre-draw check compares against the view's width.
     */
    private float measureTextLength(TextView tv) {
        Paint paint = new Paint();
        paint.setTextSize(tv.getTextSize());
        String str = "" + tv.getText();
        return paint.measureText(str);
    }
}
