/*
 * Fills one row per rescue item with a name, an optional unread marker, the distance, a status
 * coloured by its text, a time and an avatar. The name is the user name, falling back to the model
 * name. Tapping the avatar opens the guest data screen with the row's uid and a MainReturn rebuilt
 * from default SharedPreferences, and sets gotoNext for the host to read.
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
import com.torvifen.model.MainReturn;
import com.torvifen.model.RescueListItem;
import com.torvifen.serviceworkbench.CSTReportServiceGuestDataActivity;

import java.util.List;

public final class RescueAdapter extends BaseAdapter {

    private final List<RescueListItem> mArray;
	
	/**
	 * Only the value "rescue" enables the unread marker.
	 */
	private String rescueType;
   
    private NGOImageLoader imageLoader;
    
    /**
     * Set to true when an avatar tap opens the guest screen; only setGoToNext clears it.
     */
    private boolean gotoNext;
    
  	public void setGoToNext(boolean flag){
		this.gotoNext=flag;
	}
	public boolean getGoToNext(){
		return this.gotoNext;
	}

    private final Context mContext;

    public RescueAdapter(Context mContext, List<RescueListItem> arrays,String rescueType)
    {
        this.mContext=mContext;
        this.mArray=arrays;
        imageLoader=new NGOImageLoader(mContext);
        this.rescueType=rescueType;
    }


    public int getCount() {
        return mArray.size();
    }


    public Object getItem(int position) {
        return mArray.get(position);
    }


    public long getItemId(int position) {
        return position;
    }


	/**
	 * A new row is inflated on every call and convertView is not reused, so visibility and colour
	 * start from the layout defaults for each item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        View itemview = LayoutInflater.from(mContext).inflate(R.layout.contacts_item, null);
        
        final RescueListItem  comp=mArray.get(position);
        
        TextView name = (TextView) itemview.findViewById(R.id.name);
        
        // If both the user name and the model name are null or empty, the layout's default text
        // stays.
        if(comp.getUname()!=null&&!comp.getUname().equals("")){
        	name.setText(comp.getUname());
        }else
        if(comp.getModelname()!=null&&!comp.getModelname().equals("")){
        	name.setText(comp.getModelname());
        	
        	
        }
        
        
        TextView newmessage=(TextView)itemview.findViewById(R.id.new_message_count);
        // The marker shows only for the rescue list and only when isread is exactly "0"; a null
        // isread leaves it hidden.
        if(rescueType.equals("rescue")&&comp.getIsread()!=null&&comp.getIsread().equals("0")){//求救列表才会有这种
        	newmessage.setVisibility(View.VISIBLE);
        }
        
        TextView mobile=(TextView)itemview.findViewById(R.id.guwen);
        
        mobile.setVisibility(View.GONE);
        
        TextView content = (TextView) itemview.findViewById(R.id.message);
        
        content.setText("距离："+comp.getDistance());
        
        TextView commentlevel=(TextView)itemview.findViewById(R.id.comment_level);
        commentlevel.setVisibility(View.VISIBLE);
        commentlevel.setText(comp.getStatus());
        
        // Each of five status strings sets its own colour, and a null or any other status keeps
        // the layout colour. The checks are independent, but the strings differ, so at most one
        // applies.
        if(comp.getStatus()!=null&&comp.getStatus().equals("处理中")){
        	
        	commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.text_view));
        	
        }
        
if(comp.getStatus()!=null&&comp.getStatus().equals("待处理")){
        	
        	commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.infor_imageview));
        	
        }

if(comp.getStatus()!=null&&comp.getStatus().equals("用户取消")){
	
	commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.bubble_view));
	
}


if(comp.getStatus()!=null&&comp.getStatus().equals("不处理")){
	
	commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.navi_dialog_root));
	
}


if(comp.getStatus()!=null&&comp.getStatus().equals("已完成")){
	
	commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.network_cancle_tv));
	
}


         TextView time = (TextView) itemview.findViewById(R.id.time);
         time.setText(comp.getTime());
         
         
         ImageView icon=(ImageView)itemview.findViewById(R.id.picture);
         
         // A null or empty wface requests no image, so the layout's default picture stays.
         if(comp.wface!=null&&!comp.wface.equals(""))
		  {
		       imageLoader.DisplayImage(comp.wface, icon,"people");
		  }
		  
         // The guest screen gets the row's uid and a fresh MainReturn holding only advid and aid,
         // each read from default SharedPreferences and defaulting to an empty string when unset.
         // mContext must be an Activity, because it is cast to one for the transition.
         icon.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				gotoNext=true;
				//跳转到clientdata
				Intent intent=new Intent(mContext, CSTReportServiceGuestDataActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid",comp.getUid());
				MainReturn returnResult = new MainReturn();
				SharedPreferences sprefs= PreferenceManager.getDefaultSharedPreferences(mContext);
				returnResult.setAdvid(sprefs.getString("advid", ""));
				returnResult.setAid(sprefs.getString("aid", ""));
				
				bundle.putSerializable("returnResult",returnResult);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);

			}
        	
        });
         
        return itemview;


    }
}
