/*
 * Turns price-enquiry items into newly inflated rows that show the asker's name, car name, add
 * time and a status label whose text color depends on the status. The avatar is loaded through an
 * NGOImageLoader owned by this adapter. Tapping the avatar opens CSTReportGuestDataActivity for
 * that item's uid and sets the gotoNext flag, which is private here and reachable only through
 * getGoToNext and setGoToNext.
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
import com.torvifen.guest.CSTReportGuestDataActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;

import java.util.List;

public final class DealerReportPriceEnquiryAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<SaleWorkBenchPriceEnquiryListItem> mArray;
    /**
     * Defaults to false. Only an avatar tap sets it to true, and only the owner can clear it,
     * through setGoToNext.
     */
    private boolean gotoNext;
    public NGOImageLoader imageLoader;

    public DealerReportPriceEnquiryAdapter(Context context,
                                           List<SaleWorkBenchPriceEnquiryListItem> arrays) {

        mContext = context;
        this.mArray = arrays;
        // One loader is created per adapter from the same context, and every row shares it.
        this.imageLoader = new NGOImageLoader(context);

    }

    public void setGoToNext(boolean goPram) {
        this.gotoNext = goPram;
    }

    public boolean getGoToNext() {
        return this.gotoNext;
    }

    @Override
    public int getCount() {
        // The count always follows the live size of the caller's list, which is never copied.
        return mArray.size();
    }

    @Override
    public Object getItem(int i) {
        return mArray.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each call inflates a new row and ignores the recycled view, so no earlier image or color
        // can leak into this row.
        View itemview = LayoutInflater.from(mContext).inflate(
                R.layout.dealerreportpriceenquiry_item, null);
        final SaleWorkBenchPriceEnquiryListItem comp = mArray.get(i);

        TextView name = (TextView) itemview.findViewById(R.id.name);
        name.setText(comp.getAsk_user_name());

        TextView content = (TextView) itemview.findViewById(R.id.message);
        content.setText(comp.getCar_name());

        TextView guwen = (TextView) itemview.findViewById(R.id.guwen);
        // The advisor field in this layout is always hidden for enquiries.
        guwen.setVisibility(View.GONE);

        TextView time = (TextView) itemview.findViewById(R.id.time);
        time.setText(comp.getAddtime());
        TextView commentlevel = (TextView) itemview.findViewById(R.id.comment_level);
        commentlevel.setVisibility(View.VISIBLE);
        // The status text is set before the color checks. A null status is shown as empty text and
        // keeps the default color, because all three checks skip null.
        commentlevel.setText(comp.getStatus());
        if (comp.getStatus() == null) {

        } else if (comp.getStatus().equals("待处理")) {
            commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.navi_dialog_root));
        }
        if (comp.getStatus() == null) {

        } else if (comp.getStatus().equals("已报价")) {
            commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.infor_imageview));
        }
        if (comp.getStatus() == null) {

        } else if (comp.getStatus().equals("无效询价")) {
            commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.bubble_view));
        }

        ImageView icon = (ImageView) itemview.findViewById(R.id.picture);
        // The image is requested only when the face URL is non-null and non-empty. In every other
        // case the ImageView keeps whatever its layout provides.
        if (comp.getFaceurl() != null) {
            if (!comp.getFaceurl().equals(""))
                imageLoader.DisplayImage(comp.getFaceurl(), icon, "people");//对客户头像的设置
        }
        // In this row the avatar is the tap target, not the name.
        icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gotoNext = true;
                Intent i = new Intent(mContext, CSTReportGuestDataActivity.class);
                Bundle bundle = new Bundle();
                // The item's uid identifies the customer whose data the next screen shows.
                bundle.putString("uid", comp.getUid());
                MainReturn returnResult = new MainReturn();

                SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);

                // The same preference values are read fresh on each tap, so the latest stored
                // "advid" and "aid" are used.
                returnResult.setAdvid(sprefs.getString("advid",
                        ""));
                returnResult.setAid(sprefs.getString("aid", ""));
                bundle.putSerializable("returnResult", returnResult);
                i.putExtras(bundle);
                // The new-task flag allows the start to succeed from a non-Activity context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);

                ((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
            }
        });//对客户头像设置点击事件
        // Every call returns the newly inflated row, never the recycled one.
        return itemview;
    }
}
