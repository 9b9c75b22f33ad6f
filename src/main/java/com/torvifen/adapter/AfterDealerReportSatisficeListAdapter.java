/*
 * Shows a list of review items as rows of model, plate, date and review text. Each getView call
 * inflates a new dealerreportsatisfice_listitem row and fills its four text views from the item at
 * that position. getItemId simply returns the position.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.AfterDealerReportSatisficeItem;

import java.util.List;

public final class AfterDealerReportSatisficeListAdapter extends BaseAdapter {
	private final Context mContext; //上下文
	private final List<AfterDealerReportSatisficeItem> replies;

    public AfterDealerReportSatisficeListAdapter(Context context,List<AfterDealerReportSatisficeItem> replie) {
    	 mContext = context;
    	 replies=replie;
    }

    public int getCount() {
        return replies.size();
    }

    public Object getItem(int position) {
        return replies.get(position);
    }

    public long getItemId(int position) {
        return position;
    } 

    public View getView(int position, View convertView, ViewGroup parent) {
        final AfterDealerReportSatisficeItem reply=replies.get(position); 
            // The newly inflated view is assigned to convertView and returned, so a recycled view
            // passed in is replaced rather than refilled.
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dealerreportsatisfice_listitem, null);
            TextView name=(TextView)convertView.findViewById(R.id.reply_listitem_name);
            name.setText(reply.getModel());
            TextView carstyle=(TextView)convertView.findViewById(R.id.reply_listitem_carstyle);
            carstyle.setText(reply.getChepai());
            TextView time=(TextView)convertView.findViewById(R.id.reply_listitem_time);
            time.setText(reply.getDate());
            TextView content=(TextView)convertView.findViewById(R.id.reply_listitem_content);
            content.setText(reply.getContent());
        
        return convertView;
    }

}
