/*
 * Binds SaleManagerRankItem rows for individual staff to salemanager_guwen_list views, showing an
 * avatar, a rank badge, an adviser name and three counts. Tapping a valid count opens
 * SaleManagerGuWenCustomListActivity with type "1" for the total, "2" for okcount or "3" for
 * dropcount, along with the shared MainReturn and the tapped row. gotoNext is set to true before
 * each launch, so the owning screen can check it through getGoToNext and reset it through
 * setGoToNext. The Context must be an Activity, because the launch casts it to one.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.datasale.SaleManagerGuWenCustomListActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleManagerRankItem;

import java.util.List;

/**
 * 点击销售经理中人员部分，下级的列表adapter
 *
 */

public final class SaleManagerGuWenListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<SaleManagerRankItem> replies;
    private MainReturn returnResult;
    public boolean gotoNext=false ;
    /**
     * Created once per adapter with the same Context and shared by every row for avatar loading.
     */
    private NGOImageLoader imageLoader;
    public void setGoToNext(boolean isGoTo) {

        gotoNext = isGoTo;

    }
    public boolean getGoToNext(){

        return gotoNext;
    }

    public SaleManagerGuWenListAdapter(Context context,
                                       List<SaleManagerRankItem> replie,MainReturn returnResults) {
        this.mContext = context;
        this.replies = replie;
        this.returnResult=returnResults;
        imageLoader=new NGOImageLoader(context);
    }

    @Override
    public int getCount() {
        return this.replies.size();
    }

    @Override
    public Object getItem(int position) {
        return this.replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated for each call and convertView is never reused, so every row
        // starts from the layout defaults.
        final SaleManagerRankItem reply = this.replies.get(position);

        LayoutInflater inflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(
                R.layout.salemanager_guwen_list, null);
        ImageView image = (ImageView) view
                .findViewById(R.id.iconpic);
        // Unlike the text fields, this check does not reject the literal string "null", so that
        // value is still handed to the loader. A null or empty URL leaves the layout's default
        // image.
        if (reply.getHpic() != null && !reply.getHpic().equals(""))
            imageLoader.DisplayImage(reply.getHpic(), image, "people");
        TextView no=(TextView) view
                .findViewById(R.id.company_item_no);
        // Text is shown only when the value is not null, not "null" and not empty. The exact
        // strings "NO.1", "NO.2" and "NO.3" each get their own ring background, and any other rank
        // keeps the default.
        if (reply.getNo()!=null && !reply.getNo().equals("null") && !reply.getNo().equals("")){
            no.setText(reply.getNo());
            if(reply.getNo().equals("NO.1")){
                no.setBackgroundDrawable(mContext
                        .getResources().getDrawable(
                                com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_ring_out));
            }
            if(reply.getNo().equals("NO.2")){
                no.setBackgroundDrawable(mContext
                        .getResources().getDrawable(
                                com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_ring_out_s));
            }
            if(reply.getNo().equals("NO.3")){
                no.setBackgroundDrawable(mContext
                        .getResources().getDrawable(
                                com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_ring_s));
            }
        }



        TextView name=(TextView) view
                .findViewById(R.id.company_item_fans_text);
        if (reply.getAdvname()!=null && !reply.getAdvname().equals("null") && !reply.getAdvname().equals(""))
        {
            name.setText(reply.getAdvname());
        }
        // The listener body is empty, so a tap on the name opens nothing.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        TextView count=(TextView) view
                .findViewById(R.id.company_item_customers_text);
        if (reply.getTotal()!=null && !reply.getTotal().equals("null") && !reply.getTotal().equals(""))
        {
            count.setText(reply.getTotal());
            // A count of exactly "0" is disabled, so its listener cannot fire, and is given a
            // different text colour. Any other value, such as "3", stays enabled.
            if(reply.getTotal().equals("0")){
                count.setEnabled(false);
                count.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_tip_text));
            }else{
                count.setEnabled(true);
            }
            count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    goToCustomListActivity(reply,"1");
                }
            });
        }
        TextView advidname=(TextView) view
                .findViewById(R.id.company_item_binds_text);
        // Follows the same rules as the total, applied to okcount with type "2".
        if (reply.getOkcount()!=null && !reply.getOkcount().equals("null") && !reply.getOkcount().equals(""))
        {
            advidname.setText(reply.getOkcount());
            if(reply.getOkcount().equals("0")){
                advidname.setEnabled(false);
                advidname.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_tip_text));
            }else{
                advidname.setEnabled(true);
            }
            advidname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    goToCustomListActivity(reply,"2");
                }
            });

        }
        TextView yytime=(TextView) view
                .findViewById(R.id.company_carstyle_text);
        // Follows the same rules again, applied to dropcount with type "3".
        if (reply.getDropcount()!=null && !reply.getDropcount().equals("null") && !reply.getDropcount().equals(""))
        {
            yytime.setText(reply.getDropcount());


            if(reply.getDropcount().equals("0")){
                yytime.setEnabled(false);
                yytime.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_tip_text));
            }else{
                yytime.setEnabled(true);
            }
            yytime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    goToCustomListActivity(reply,"3");
                }
            });
        }

        return view;
    }

    /**
     * 跳转到带看明细页面
     */
    private void goToCustomListActivity(SaleManagerRankItem reply,String type) {

        // Marks that this adapter started a navigation. The item and the MainReturn go in as
        // Serializable extras, so both types must stay serializable or the bundle cannot be
        // delivered.
        gotoNext = true;
        Intent intent = new Intent(
                mContext,
                SaleManagerGuWenCustomListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        bundle.putSerializable("returnResult", returnResult);
        bundle.putSerializable("saleManagerRankItem", reply);
        intent.putExtras(bundle);
        // Added to every launch, whether or not mContext is an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(
                com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
    }
}
