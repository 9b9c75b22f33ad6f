/*
 * Builds one row for each test-drive appointment: the name, the car style, the add time, a status
 * label coloured by its text, an unread badge, and an avatar loaded through NGOImageLoader.
 * Tapping the avatar opens CSTGuestDataActivity with the row's uid. It also passes a MainReturn
 * rebuilt from the advid and aid saved in the default shared preferences, since this adapter
 * receives none at construction. That tap sets gotoNext, which the host reads and clears through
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
import com.torvifen.guest.CSTGuestDataActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;

import java.util.List;

//工作台试驾预约adapter
public final class SaleWorkBenchDriveAppointAdapter extends BaseAdapter
{
    private final Context mContext;
    private final List<SaleWorkBenchDriveAppointListItem> mArray;
    private boolean gotoNext;
    /**
     * This is created once in the constructor and shared by every row's avatar. It is public so
     * the host can reach the same loader.
     */
    public  NGOImageLoader imageLoader;

    /**
     * The list is kept by reference, so changes made by the caller show up after
     * notifyDataSetChanged.
     */
    public SaleWorkBenchDriveAppointAdapter(Context context, List<SaleWorkBenchDriveAppointListItem> arrays) {
        super();
        this.mContext = context;
        this.mArray = arrays;
        imageLoader= new NGOImageLoader(context);
    }

    public void setGoToNext(boolean goToNext)
    {
        gotoNext=goToNext;
    }

    public boolean getGoToNext()
    {
        return gotoNext;
    }

    @Override
    public int getCount()
    {
        return mArray.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mArray.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Every call inflates a new row rather than reusing convertView, so no badge or colour
        // carries over from an earlier row.
        View itemview = LayoutInflater.from(mContext).inflate(R.layout.driveappoint_item, null);
        final SaleWorkBenchDriveAppointListItem comp = mArray.get(position);



        TextView name = (TextView) itemview.findViewById(R.id.name);
        name.setText(comp.getProusername());

        TextView content = (TextView) itemview.findViewById(R.id.message);
        content.setText(comp.getStyle());

        TextView newmessage = (TextView) itemview.findViewById(R.id.new_message_count);

        // The badge is only ever made visible here, never hidden. An isread of "0" shows it, and
        // any other value, including null, leaves the layout's default visibility.
        if(comp!=null && comp.getIsread() != null)
        {
            if(comp.getIsread().equals("0"))
            {
                newmessage.setVisibility(View.VISIBLE);
            }
        }


        TextView guwen = (TextView) itemview.findViewById(R.id.guwen);
        // The adviser label is always hidden in this list.
        guwen.setVisibility(View.GONE);

        TextView time = (TextView) itemview.findViewById(R.id.time);
        time.setText(comp.getAddtime());

        TextView commentlevel = (TextView) itemview.findViewById(R.id.comment_level);
        commentlevel.setVisibility(View.VISIBLE);
        commentlevel.setText(comp.getStatusString());


        // The status text picks the colour, and "待处理", "已确认" and "已到店" each get their own. These
        // are independent checks on distinct texts, so at most one applies, and any other status
        // keeps the layout's colour.
        if(comp.getStatusString() != null && comp.getStatusString().equals("待处理") )
        {
            commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.navi_dialog_root));
        }
        if(comp.getStatusString() != null && comp.getStatusString().equals("已确认") )
        {
            commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.infor_imageview));
        }
        if(comp.getStatusString() != null && comp.getStatusString().equals("已到店") )
        {
            commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.bubble_view));
        }

        ImageView icon = (ImageView) itemview.findViewById(R.id.picture);
        // A null or empty faceurl skips loading, which leaves the layout's default picture. The
        // "people" argument is passed straight to DisplayImage.
        if(comp.getFaceurl() != null && !comp.getFaceurl().equals(""))
        {
            imageLoader.DisplayImage(comp.getFaceurl(), icon, "people");
        }
        icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This is set on the tap itself, before the new screen starts, so the host can see
                // that the user left through an avatar.
                gotoNext = true;
                // 在这里打开客户资料Activity
                Intent intent = new Intent( mContext, CSTGuestDataActivity.class );
                Bundle bundle = new Bundle();
                bundle.putString("uid", comp.getUid());

                // A fresh MainReturn that carries only advid and aid from the preferences. Both
                // default to "" when they were never saved.
                MainReturn returnResult =new MainReturn();

                SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                String save_advid = sprefs.getString("advid","");
                returnResult.setAdvid(save_advid);
                String save_aid = sprefs.getString("aid","");
                returnResult.setAid( save_aid);

                bundle.putSerializable("returnResult", returnResult);
                intent.putExtras( bundle );
                // The new-task flag lets startActivity accept a non-Activity context, but the
                // transition call below still needs mContext to be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity( intent );

                ((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);

            }
        });

        return itemview;
    }
}
