/*
 * Turns each drive-appointment item from the caller's list into a newly inflated row that shows
 * its style, advisor name, user name and add time. Tapping the name opens
 * CSTReportGuestDataActivity for that item's uid. The tap also sets the public gotoNext flag,
 * which the owner can read with getGoToNext and clear with setGoToNext. The constructor keeps the
 * caller's list itself rather than a copy, so changes the owner makes to it appear after the usual
 * BaseAdapter refresh.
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
import android.widget.TextView;

import com.torvifen.guest.CSTReportGuestDataActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;

import java.util.List;

/**
 * 销售统计看板-试乘试驾预约 列表adapter
 *
 */

public final class DealerReportDriveAppointListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<SaleWorkBenchDriveAppointListItem> replies;
    /**
     * Only a name tap sets this to true, and nothing in this class sets it back. Because it is
     * public, callers can read or write it directly as well as through the accessors.
     */
    public boolean gotoNext = false;
    public DealerReportDriveAppointListAdapter(Context context,
                                               List<SaleWorkBenchDriveAppointListItem> replie) {

        mContext = context;
        this.replies = replie;
    }

    public void setGoToNext(boolean goPram) {
        this.gotoNext = goPram;
    }

    public boolean getGoToNext() {
        return this.gotoNext;
    }

    @Override
    public int getCount() {
        // The row count always follows the current size of the shared list, so a null list would
        // throw here.
        return replies.size();
    }

    @Override
    public Object getItem(int i) {
        return replies.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so an item's id changes when items before it are added
        // or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The item is fetched first because the click listener below captures it as a final local.
        final SaleWorkBenchDriveAppointListItem reply = replies.get(i);
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, and the recycled view passed in is ignored. No
        // row ever carries text or listeners left over from an earlier item.
        view = mInflater.inflate(R.layout.dealerreportdriveappointlist,
                null);
        TextView carstyle = (TextView) view.findViewById(R.id.dealerreportcarstyle);
        carstyle.setText(reply.getStyle());

        TextView saleguwen = (TextView) view.findViewById(R.id.dealerreportsaleguwen);
        // If the advisor name is the literal string "null", the setText call is skipped and the
        // view keeps its layout default text.
        if (!reply.getAdvisorname().equals("null")) {
            saleguwen.setText(reply.getAdvisorname());
        }

        TextView name = (TextView) view.findViewById(R.id.dealerreportname);
        name.setText(reply.getProusername());
        name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is raised before the activity starts, so it is already true by the time
                // the owner's screen is paused.
                gotoNext = true;
                Intent i = new Intent(mContext, CSTReportGuestDataActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("uid", reply.getUid());
                MainReturn returnResult = new MainReturn();

                // The "advid" and "aid" values from the default preferences, each defaulting to an
                // empty string, go with the uid to the next screen in a MainReturn stored under
                // "returnResult".
                SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);

                returnResult.setAdvid(sprefs.getString("advid",
                        ""));
                returnResult.setAid(sprefs.getString("aid", ""));
                bundle.putSerializable("returnResult", returnResult);
                i.putExtras(bundle);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when mContext is not an
                // Activity context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);

                ((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
            }
        });//对客户姓名设置点击事件


        TextView appointdate = (TextView) view.findViewById(R.id.dealerreportappointdate);
        // The add time is shown as stored, with no formatting.
        appointdate.setText(reply.getAddtime());

        return view;
    }
}
