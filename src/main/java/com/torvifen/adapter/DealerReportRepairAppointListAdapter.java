/*
 * Fills the repair-appointment row layout with four appointment values: name, model, advisor name
 * and appointment time. Each value is written only when it is non-null, not the literal "null" and
 * not empty. Tapping the name opens CSTReportServiceGuestDataActivity for the appointment's uid
 * and sets the public gotoNext flag, which the owner reads and resets through getGoToNext and
 * setGoToNext. The list is held as passed in, with no copy.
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

import com.torvifen.managerclient.R;
import com.torvifen.model.Appointment;
import com.torvifen.model.MainReturn;
import com.torvifen.serviceworkbench.CSTReportServiceGuestDataActivity;

import java.util.List;

/**
 *
 * 维修预约 列表adapter
 *
 */
public final class DealerReportRepairAppointListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<Appointment> replies;
    /**
     * Starts false. Only a name tap sets it to true, and clearing it is left to the owner.
     */
    public boolean gotoNext = false;

    public DealerReportRepairAppointListAdapter(Context context,
                                             List<Appointment> replie) {

        mContext = context;
        this.replies = replie;
    }

    public void setGoToNext(boolean goPram) {
        this.gotoNext = goPram;
    }

    public boolean getGoToNext() {
        return this.gotoNext;
    }

    public int getCount() {
        return replies.size();
    }

    public Object getItem(int i) {
        return replies.get(i);
    }

    /**
     * The position is returned as the id, so ids shift when earlier items are removed.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {

        final Appointment reply = replies.get(i);

        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated each time and the recycled view is discarded. Any field skipped
        // below therefore shows the layout default, never a value from an earlier item.
        view = mInflater.inflate(R.layout.dealerreportrepairappointlist, null);

        // The name goes into the view with id insurance_item_date, and the other fields below also
        // use insurance ids. For example, a name of null, "null" or "" leaves that view at its
        // layout text.
        TextView name = (TextView) view.findViewById(R.id.insurance_item_date);
        if (reply.getName() != null) {
            if (!reply.getName().equals("null") && !reply.getName().equals("")) {
                name.setText(reply.getName());
            }
        }
        // The listener is attached even when no name was shown, so a blank name view still opens
        // the guest screen.
        name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoNext = true;
                Intent i = new Intent(mContext, CSTReportServiceGuestDataActivity.class);
                Bundle bundle = new Bundle();
                // The uid is passed as is, with no null check.
                bundle.putString("uid", reply.getUid());
                MainReturn returnResult = new MainReturn();

                // The "advid" and "aid" values, defaulting to empty strings, travel with the uid
                // in a MainReturn stored under "returnResult".
                SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);

                returnResult.setAdvid(sprefs.getString("advid",
                        ""));
                returnResult.setAid(sprefs.getString("aid", ""));
                bundle.putSerializable("returnResult", returnResult);
                i.putExtras(bundle);
                // The flag lets the start succeed from a non-Activity context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);

                ((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);

            }
        });

        // The model uses the same three-way filter as the name, into the view with id
        // insurance_item_time.
        TextView model = (TextView) view.findViewById(R.id.insurance_item_time);
        if (reply.getModel() != null) {
            if (!reply.getModel().equals("null") && !reply.getModel().equals("")) {
                model.setText(reply.getModel());
            }
        }

        TextView advidname = (TextView) view.findViewById(R.id.insurance_item_timeline);
        // The advisor name is shown only when it is a real value: null, "null" and "" are all
        // skipped.
        if (reply.getAdvidname() != null) {
            if (!reply.getAdvidname().equals("null") && !reply.getAdvidname().equals("")) {
                advidname.setText(reply.getAdvidname());
            }
        }

        TextView yytime = (TextView) view.findViewById(R.id.insurance_item_contact);
        // The appointment time is filtered the same way and written to the view with id
        // insurance_item_contact.
        if (reply.getYytime() != null) {
            if (!reply.getYytime().equals("null") && !reply.getYytime().equals("")) {
                yytime.setText(reply.getYytime());
            }
        }

        return view;
    }
}
