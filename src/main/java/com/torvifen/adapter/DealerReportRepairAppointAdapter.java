/*
 * Turns repair appointments into newly inflated rows that show the name, plate value, appointment
 * time and a status label whose color depends on the status. The avatar is loaded through an
 * NGOImageLoader owned by this adapter. Tapping the avatar opens CSTReportServiceGuestDataActivity
 * for the appointment's uid and sets the public gotoNext flag. The owner reads and clears that
 * flag through getGoToNext and setGoToNext.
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
import com.torvifen.model.Appointment;
import com.torvifen.model.MainReturn;
import com.torvifen.serviceworkbench.CSTReportServiceGuestDataActivity;

import java.util.List;

public final class DealerReportRepairAppointAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Appointment> mArray;
    /**
     * Public and false by default. Only an avatar tap sets it, and only outside code can reset it.
     */
    public boolean gotoNext;
    public NGOImageLoader imageLoader;

    public DealerReportRepairAppointAdapter(Context context,
                                         List<Appointment> arrays) {

        mContext = context;
        this.mArray = arrays;
        // A single loader is created per adapter and used by every row's avatar.
        imageLoader = new NGOImageLoader(context);

    }

    public void setGoToNext(boolean goPram) {
        this.gotoNext = goPram;
    }

    public boolean getGoToNext() {
        return this.gotoNext;
    }

    @Override
    public int getCount() {
        // The count comes from the live list the caller passed in, so it changes as that list
        // changes.
        return mArray.size();
    }

    @Override
    public Object getItem(int i) {
        return mArray.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each call inflates a fresh row and ignores the recycled view, so no image, color or
        // listener carries over.
        View itemview = LayoutInflater.from(mContext).inflate(
                R.layout.dealerreport_repairitem, null);
        final Appointment comp = mArray.get(i);

        TextView name = (TextView) itemview.findViewById(R.id.name);
        name.setText(comp.getName());
        TextView content = (TextView) itemview.findViewById(R.id.message);
        // The chepai value fills the message view.
        content.setText(comp.getChepai());

        TextView guwen = (TextView) itemview.findViewById(R.id.guwen);
        // The advisor view in this layout is always hidden for repair rows.
        guwen.setVisibility(View.GONE);
        TextView time = (TextView) itemview.findViewById(R.id.time);
        time.setText(comp.getYytime());
        TextView commentlevel = (TextView) itemview.findViewById(R.id.comment_level);
        commentlevel.setVisibility(View.VISIBLE);
        // The read-status string is shown as the label. If it is null, the label is empty and
        // keeps its default color, because all three checks skip null.
        commentlevel.setText(comp.getIsreadString());
        if (comp.getIsreadString() == null) {

        } else if (comp.getIsreadString().equals("待处理")) {
            commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.navi_dialog_root));
        }
        if (comp.getIsreadString() == null) {

        } else if (comp.getIsreadString().equals("已确认")) {
            commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.infor_imageview));
        }
        if (comp.getIsreadString() == null) {

        } else if (comp.getIsreadString().equals("无效预约")) {
            commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.bubble_view));
        }
        ImageView icon = (ImageView) itemview.findViewById(R.id.picture);
        // The avatar is loaded only for a non-null, non-empty face URL. Otherwise the ImageView
        // keeps its layout default.
        if (comp.getFaceurl() != null) {
            if (!comp.getFaceurl().equals(""))
                imageLoader.DisplayImage(comp.getFaceurl(), icon, "people");//对客户头像的设置
        }
        icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gotoNext = true;
                // Repair rows open the service guest screen, not the sales guest screen that the
                // sales adapters open.
                Intent i = new Intent(mContext, CSTReportServiceGuestDataActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("uid", comp.getUid());
                MainReturn returnResult = new MainReturn();

                // The "advid" and "aid" values are read from the default preferences, with
                // empty-string defaults, on each tap.
                SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);

                returnResult.setAdvid(sprefs.getString("advid",
                        ""));
                returnResult.setAid(sprefs.getString("aid", ""));
                bundle.putSerializable("returnResult", returnResult);
                i.putExtras(bundle);
                // The new-task flag keeps startActivity working when mContext is not an Activity
                // context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);

                ((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
            }
        });//对客户头像设置点击事件
        // The newly inflated row is returned, never the view that was passed in.
        return itemview;
    }

}
