/*
 * Builds read-only rows for test-drive appointments from a list fixed at construction, with no
 * click handling. Each row shows the car style and a shortened customer name. It also shows the
 * add time when present, and a remark only when the appointment has both a real remark and a
 * status other than "0".
 */
package com.torvifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;

import java.util.List;

//工作台试驾预约adapter
public final class SaleWorkBenchDriveAppointListAdapter  extends BaseAdapter {
    private final Context mContext;
    private final List<SaleWorkBenchDriveAppointListItem> replies;

    // 在构造函数中获取Context对象
    public SaleWorkBenchDriveAppointListAdapter( Context ctx, List<SaleWorkBenchDriveAppointListItem> _replies ) {
        mContext = ctx;
        replies = _replies;

    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
		/*
		 * 返回的是指定项位置的一个对象
		 * */
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
		/*
		 * 返回指定列表项的ID
		 * */
        return position;
    }


    /*
     * 该方法的返回值就是指定的position项的Item Layout
     * */
    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        SaleWorkBenchDriveAppointListItem reply = replies.get( position );
        // 待返回的View实例对象
        View view = null;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // This reuses the workbenchpriceenquirylist layout, so message, comment_level, name and
        // time below are that layout's views.
        view = inflater.inflate(R.layout.workbenchpriceenquirylist ,null);

        TextView carstyle= ( TextView )view.findViewById(R.id.message);
        carstyle.setText( reply.getStyle() );



        TextView remark = (TextView) view.findViewById(R.id.comment_level);

        // All five tests must pass. For example, the remark "call back" with status "1" shows
        // "备注：call back", while the same remark with status "0" or null leaves the view at its
        // layout visibility.
        if(reply.getRemarks() != null && !reply.getRemarks().equals("null") && !reply.getRemarks().equals("") && reply.getStatus() != null && !reply.getStatus().equals("0"))
        {
            remark.setVisibility(View.VISIBLE);

            remark.setText("备注："+reply.getRemarks());
        }


        TextView name= (TextView)view.findViewById(R.id.name);
        // A name over twelve chars keeps its first twelve plus "…", so a 15-char name shows as 13
        // chars. Exactly twelve passes unchanged.
        if(reply.getProusername().length()>12)
        {
            name.setText(reply.getProusername().substring(0,12)+"…");
        }
        else
        {
            name.setText(reply.getProusername());
        }


        TextView date= (TextView)view.findViewById(R.id.time);

        // A null add time, or the text "null", leaves the time view with its layout text.
        if(reply.getAddtime() != null && !reply.getAddtime().equals("null"))
        {
            date.setText( reply.getAddtime());
        }


        return view;
    }
}
