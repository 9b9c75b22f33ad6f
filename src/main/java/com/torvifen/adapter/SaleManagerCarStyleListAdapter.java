/*
 * Binds SaleManagerRankItem rows to salemanager_catstyle_list views, each showing a rank badge, a
 * model name and three counts. A count that is tapped opens SaleManagerCarStyleCustomListActivity
 * with a type code of "1", "2" or "3", depending on which count was tapped, along with the shared
 * MainReturn and the row item. Each launch first sets gotoNext to true, so the hosting screen can
 * read that flag through getGoToNext and clear it with setGoToNext. The Context passed in must be
 * an Activity, because the launch casts it to one to set the transition animation.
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
import android.widget.TextView;

import com.torvifen.datasale.SaleManagerCarStyleCustomListActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleManagerRankItem;

import java.util.List;

/**
 * 销售经理点击看板车型跳转到下级车型列表页
 */

public final class SaleManagerCarStyleListAdapter extends BaseAdapter {
	private final Context mContext;
    private final List<SaleManagerRankItem> replies;
    /**
     * Not changed by this adapter; it is passed as-is to every detail screen opened from any row.
     */
    private MainReturn returnResult;
    /**
     * Only goToCustomListActivity sets this to true; nothing in this class sets it back to false.
     */
    public boolean gotoNext=false ;
    public void setGoToNext(boolean isGoTo) {

        gotoNext = isGoTo;

    }
    public boolean getGoToNext(){

        return gotoNext;
    }

    public SaleManagerCarStyleListAdapter(Context context,
                                          List<SaleManagerRankItem> replie,MainReturn returnResults) {
        // Keeps the caller's list reference itself rather than a copy, so getCount and getView
        // read whatever that list holds at call time.
        this.mContext = context;
        this.replies = replie;
        this.returnResult=returnResults;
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
		// Inflates a fresh view on every call and ignores convertView, so no text, colour or
		// listener from another row can carry over.
		final SaleManagerRankItem reply = this.replies.get(position);

        LayoutInflater inflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(
                R.layout.salemanager_catstyle_list, null);
        TextView no=(TextView) view
				.findViewById(R.id.company_item_no);
        // Values that are null, the literal string "null" or empty leave the layout's default
        // text. For example, "NO.2" shows that text on the second ring background, while "NO.4"
        // shows only the text.
        if (reply.getNo()!=null && !reply.getNo().equals("null") && !reply.getNo().equals(""))
        {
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
        if (reply.getModelname()!=null && !reply.getModelname().equals("null") && !reply.getModelname().equals(""))
        {
            name.setText(reply.getModelname());
        }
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
            // Only the exact string "0" disables the view, which blocks the tap listener below,
            // and recolours it; "00" stays enabled.
            if(reply.getTotal().equals("0")){
                count.setEnabled(false);
                count.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_tip_text));
            }else{
                count.setEnabled(true);
            }
            // The listener is attached only when a valid value was shown. A count with no valid
            // value keeps its default text and opens nothing.
            count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    goToCustomListActivity(reply,"1");
                }
            });
        }
        TextView advidname=(TextView) view
				.findViewById(R.id.company_item_binds_text);
        // Follows the same rules as the count above, using getH and type "2".
        if (reply.getH()!=null && !reply.getH().equals("null") && !reply.getH().equals(""))
        {
            advidname.setText(reply.getH());
            if(reply.getH().equals("0")){
                advidname.setEnabled(false);
                advidname.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_tip_text));
            }else{
                advidname.setEnabled(true);
            }
            advidname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    goToCustomListActivity(reply,"2");
                }
            });

        }
        TextView yytime=(TextView) view
				.findViewById(R.id.company_carstyle_text);
        // Follows the same rules again, using getA and type "3".
        if (reply.getA()!=null && !reply.getA().equals("null") && !reply.getA().equals(""))
        {
            yytime.setText(reply.getA());


            if(reply.getA().equals("0")){
                yytime.setEnabled(false);
                yytime.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.progress_tip_text));
            }else{
                yytime.setEnabled(true);
            }
            yytime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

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

        // Sets the flag before starting the activity, then bundles the type, the shared MainReturn
        // and the tapped row under fixed keys. A Context that is not an Activity fails at the cast
        // for the transition.
        gotoNext = true;
        Intent intent = new Intent(
                mContext,
                SaleManagerCarStyleCustomListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        bundle.putSerializable("returnResult", returnResult);
        bundle.putSerializable("saleManagerRankItem", reply);
        intent.putExtras(bundle);
        // Required when mContext is not an Activity. With an Activity context, the new screen is
        // still pushed on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(
                com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
    }
}
