/*
 * Shows follow-up records as list rows, each built from a newly inflated layout. Each row puts the
 * time and name on one line and the content below with HTML break tags turned into line breaks. A
 * non-blank prefix is shown after a dash. A MessageContainer holds the row's three text views and
 * is stored as the row's tag.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.FixRecord;

import java.util.ArrayList;

public class SameGenJinJiLuListViewAdapter extends BaseAdapter{
	private Context context;
    private LayoutInflater mInflater; 
    private ArrayList<FixRecord> list = new ArrayList<FixRecord>();
    /**
     * Scratch reference to the record being bound, overwritten on every getView call.
     */
    private FixRecord ms;
    
    public SameGenJinJiLuListViewAdapter(Context context,ArrayList<FixRecord> list){
    	this.context=context;
    	this.list=list;
    	mInflater=LayoutInflater.from(this.context);
    }

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageContainer messageCon= new MessageContainer();  
        convertView = mInflater.inflate(R.layout.same_genjinjilulistviewlist, null); 
        messageCon.FIXNAME=(TextView)convertView.findViewById(R.id.fixname);
        messageCon.FIXDATE=(TextView)convertView.findViewById(R.id.fixdate);
        messageCon.FIXCONTENT=(TextView)convertView.findViewById(R.id.fixcontent);
        convertView.setTag(messageCon);
        
        // Time and name are joined by two spaces into the fixname view.
        ms=list.get(position);
        messageCon.FIXNAME.setText(ms.getTime()+"  "+ms.getName());
		// Both the "<br/>" and "<br />" spellings become newlines, and the record itself is
		// changed, so later binds of the same record find no tags left.
		if (ms.getContent().contains("<br/>")) {
			ms.setContent(ms.getContent().replace("<br/>", "\n"));
		}
		if (ms.getContent().contains("<br />")) {
			ms.setContent(ms.getContent().replace("<br />", "\n"));
		}

        messageCon.FIXCONTENT.setText(ms.getContent());
        // Only a prefix that is not blank after trimming fills fixdate, so "  A " shows as "——A".
        // A blank prefix leaves the layout's default text.
        if(ms.getPrefix().trim()!=null&&!ms.getPrefix().trim().equals("")){
        	messageCon.FIXDATE.setText("——"+ms.getPrefix().trim());	
        }
		
		return convertView;
	}
	
	/**
	 * Holder for one row's three TextViews, attached to the row with setTag.
	 */
	public final class MessageContainer {  
	    TextView FIXNAME;  
	    TextView FIXDATE;
	    TextView FIXCONTENT;
	}  
}
