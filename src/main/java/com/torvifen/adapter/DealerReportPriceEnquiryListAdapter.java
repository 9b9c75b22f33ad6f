/*
 * Fills the drive-appointment row layout with price-enquiry data: car name in the style slot,
 * asker name in the name slot, advisor name and add time in the date slot. Tapping the name opens
 * CSTReportGuestDataActivity for the item's uid and sets the public gotoNext flag. The owner reads
 * and resets that flag through getGoToNext and setGoToNext. The list passed in is held directly,
 * and this class never changes it.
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
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;

import java.util.List;

/**
 * 销售统计看板-询价 列表adapter
 */

public final class DealerReportPriceEnquiryListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<SaleWorkBenchPriceEnquiryListItem> replies;
    /**
     * Public and false at first. Any name tap sets it to true, and nothing in this class clears
     * it.
     */
    public boolean gotoNext = false;

    public DealerReportPriceEnquiryListAdapter(Context context,
                                               List<SaleWorkBenchPriceEnquiryListItem> replie) {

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
        // The count tracks the held list as it stands, so the owner's changes to it show up after
        // a refresh.
        return replies.size();
    }

    @Override
    public Object getItem(int i) {
        return replies.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is reused as the id, so ids are not stable when the list reorders.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final SaleWorkBenchPriceEnquiryListItem reply = replies.get(i);
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This reuses the drive-appointment layout, so enquiry values fill views with
        // appointment-style ids. A new row is inflated on every call.
        view = mInflater.inflate(R.layout.dealerreportdriveappointlist,
                null);
        TextView carstyle = (TextView) view.findViewById(R.id.dealerreportcarstyle);
        carstyle.setText(reply.getCar_name());

        TextView name = (TextView) view.findViewById(R.id.dealerreportname);
        name.setText(reply.getAsk_user_name());
        name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set on each tap, even if the same row is tapped again.
                gotoNext = true;
                Intent i = new Intent(mContext, CSTReportGuestDataActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("uid", reply.getUid());
                MainReturn returnResult = new MainReturn();

                // The "advid" and "aid" values come from the default preferences, with empty
                // strings when they are missing, and travel in a serialized MainReturn under
                // "returnResult".
                SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);

                returnResult.setAdvid(sprefs.getString("advid",
                        ""));
                returnResult.setAid(sprefs.getString("aid", ""));
                bundle.putSerializable("returnResult", returnResult);
                i.putExtras(bundle);
                // The flag lets startActivity work even when the context is not an Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);

                ((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
            }
        });//对客户姓名设置点击事件

        TextView guwen = (TextView) view.findViewById(R.id.dealerreportsaleguwen);
        // Both a null advisor name and the literal "null" clear the field to an empty string, and
        // any other value is shown. For example, null gives "", "null" gives "", and "Li" gives
        // "Li".
        if (reply.getAdvisor_name() != null) {
            if (!reply.getAdvisor_name().equals("null")) {
                guwen.setText(reply.getAdvisor_name());
            } else {
                guwen.setText("");
            }
        } else {
            guwen.setText("");
        }

        TextView priceenquirydate = (TextView) view.findViewById(R.id.dealerreportappointdate);
        // The enquiry's add time fills the view whose id names the appointment date.
        priceenquirydate.setText(reply.getAddtime());

        return view;
    }
}
