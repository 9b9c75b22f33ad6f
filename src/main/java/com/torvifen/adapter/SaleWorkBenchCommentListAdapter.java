/*
 * Builds one row for each comment item, showing the model, the date, the content and a name cut to
 * seven characters. Each row's user area opens a guest-detail screen. The list, the MainReturn and
 * the report type are fixed at construction. getView reads them for every row, and the click
 * handler uses reportType to pick the target screen, then forwards the row's uid and the
 * MainReturn as extras. Any such click sets gotoNext to true, and the hosting screen can read it
 * through getGoToNext and clear it through setGoToNext.
 */
package com.torvifen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvifen.guest.CSTGuestDataActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchCommentListItem;
import com.torvifen.serviceworkbench.CSTServiceGuestDataActivity;

import java.util.List;

public final class  SaleWorkBenchCommentListAdapter  extends BaseAdapter {
    private final Context mContext;
    private final List<SaleWorkBenchCommentListItem> replies;
    private MainReturn returnResult;
    private String reportType;
    /**
     * This is public and is also reached through the accessor pair. The click listener below only
     * ever sets it to true, so resetting it is left to callers.
     */
    public boolean gotoNext = false;

    public void setGoToNext(boolean goToNext) {
        gotoNext = goToNext;
    }

    public boolean getGoToNext() {
        return gotoNext;
    }

    // 在构造函数中获取Context对象
    public SaleWorkBenchCommentListAdapter( Context ctx, List<SaleWorkBenchCommentListItem> _replies,MainReturn returnResult,String reportType ) {
        mContext = ctx;
        replies = _replies;
        this.returnResult = returnResult;
       // The click handler calls reportType.equals, so this value must be non-null before any
       // row's user area is tapped.
       this. reportType = reportType ;
    }

    @Override
    public int getCount() {
        // The row count follows the list passed in. That list is held by reference, so a caller
        // that changes it must call notifyDataSetChanged to redraw.
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
		/*
		 * 返回的是指定项位置的一个对象
		 * */
        return replies.get(position);
    }

    /**
     * The position doubles as the id, so ids shift whenever items are inserted or removed ahead of
     * a row.
     */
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
    public View getView( final int position, View convertView, ViewGroup parent ) {
        final SaleWorkBenchCommentListItem reply = replies.get( position );
        // 待返回的View实例对象
        View view = null;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call instead of reusing convertView, so every view
        // below starts from the layout's defaults.
        view = inflater.inflate(R.layout.saleworkbenchcomment_listitem ,null);

        TextView carstyle= (TextView)view.findViewById(R.id.reply_listitem_carstyle);

        // An empty model or the literal text "null" shows "--". Any other text is shown as is.
        if( reply.getModel().equals("") || reply.getModel().equals("null"))
        {
            carstyle.setText( "--");
        }
        else
        {
            carstyle.setText( reply.getModel());
        }



        TextView time=(TextView)view.findViewById(R.id.reply_listitem_time);
        time.setText( reply.getDate() );

        TextView content= (TextView)view.findViewById(R.id.reply_listitem_content);

        if( reply.getContent().equals("") || reply.getContent().equals("null"))
        {
            content.setText( "--");
        }
        else
        {
            content.setText(reply.getContent());
        }


        TextView username= (TextView)view.findViewById(R.id.username);
        // A name longer than seven chars keeps only its first seven, with no ellipsis:
        // "ABCDEFGHIJ" (10) becomes "ABCDEFG". A seven-char name passes unchanged.
        if(reply.getName().length()>7)
        {
            username.setText( reply.getName().substring(0,7));
        }
        else
        {
            username.setText( reply.getName());
        }


        RelativeLayout lookuser = (RelativeLayout) view.findViewById(R.id.lookuser);
        lookuser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This is set before the screen starts, so the host can learn through getGoToNext
                // that navigation came from a row.
                gotoNext = true;
                Intent intent;
                Bundle bundle ;
                // Only the exact text "xiaoshou" opens CSTGuestDataActivity, with no report type.
                // Any other value opens CSTServiceGuestDataActivity and adds reporttype "shouhou".
                if(reportType.equals("xiaoshou")) {
                    intent = new Intent(mContext, CSTGuestDataActivity.class);
                    bundle = new Bundle();
                }else{
                    intent = new Intent(mContext, CSTServiceGuestDataActivity.class);
                    bundle = new Bundle();
                    bundle.putString("reporttype", "shouhou");
                }
                bundle.putString("uid", reply.getUid());
                bundle.putSerializable("returnResult", returnResult);
                intent.putExtras(bundle);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a non-Activity context.
                // However, the next line casts mContext to Activity, and overridePendingTransition
                // must come right after startActivity to apply to this launch.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                ((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
            }
        });



        return view;
    }
}
