/*
 * Builds rows for price enquiries and lets the user claim one through a grab button that posts to
 * a server on a background thread. A button tap stores the row's position, uid and id in adapter
 * fields and creates a new UIHandler. It starts UpdateThread only when a network is present and
 * busy is false. UpdateThread posts the request, parses the reply into sendFeedBackReturn, and
 * sends message 8, or 7 if an exception is thrown. UIHandler clears busy, shows a toast, and on
 * ret 100 clears the row's isrob and redraws. Tapping the avatar opens the guest-detail screen
 * with a MainReturn rebuilt from preferences.
 */
package com.torvifen.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.guest.CSTGuestDataActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//工作台询价adapter
public final class SaleWorkBenchPriceEnquiryAdapter  extends BaseAdapter {
    private final Context mContext;
    private final List<SaleWorkBenchPriceEnquiryListItem> mArray;
    private boolean gotoNext;
    private MainReturn returnResult;
    /**
     * UpdateThread writes this on the worker thread, and UIHandler reads it only after message 8.
     */
    private SendFeedBackReturn sendFeedBackReturn;
    /**
     * A new handler replaces this on every button tap. UpdateThread sends through whichever
     * handler is current when it finishes.
     */
    private UIHandler handler;
    public  NGOImageLoader imageLoader;
    /**
     * This prevents overlapping claim requests. It is set on the tap before UpdateThread starts,
     * and cleared only in UIHandler for message 8 or 7, which the finally block always sends.
     */
    private boolean busy;
    /**
     * selectPosition, uid and id are written on each button tap before the busy check.
     * UpdateThread reads uid and id, and UIHandler uses selectPosition to update the claimed row.
     */
    private int selectPosition;
    private String uid;
    private String id;

    public SaleWorkBenchPriceEnquiryAdapter(Context context, List<SaleWorkBenchPriceEnquiryListItem> arrays,MainReturn returnResult) {
        super();
        this.mContext = context;
        this.mArray = arrays;
      // This supplies aid and advid for the claim request. The avatar tap does not use it and
      // builds its own from preferences.
      this.   returnResult = returnResult ;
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
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call, so the source, badge and button visibilities below
        // always start from the layout's defaults.
        View itemview = LayoutInflater.from(mContext).inflate(R.layout.workbench_item, null);
        // This is final so the avatar listener can read the row's uid after getView returns.
        final SaleWorkBenchPriceEnquiryListItem comp = mArray.get(position);

        TextView name = (TextView) itemview.findViewById(R.id.name);
        name.setText(comp.getAsk_user_name());

        TextView content = (TextView) itemview.findViewById(R.id.message);
        content.setText(comp.getCar_name());



        TextView source = (TextView) itemview.findViewById(R.id.source);
        // The source label appears only for a non-null, non-empty source, prefixed with "来源：".
        if(comp.getSource()!=null&&!comp.getSource().equals(""))
        {
            source.setVisibility(View.VISIBLE);
            source.setText("来源："+comp.getSource());
        }

        TextView newmessage = (TextView) itemview.findViewById(R.id.new_message_count);

        if(comp!=null && comp.getIsread() != null)
        {
            if(comp.getIsread().equals("0"))
            {
                newmessage.setVisibility(View.VISIBLE);
            }
        }


        TextView guwen = (TextView) itemview.findViewById(R.id.guwen);
        guwen.setVisibility(View.GONE);

        TextView time = (TextView) itemview.findViewById(R.id.time);
        time.setText(comp.getAddtime());

        TextView commentlevel = (TextView) itemview.findViewById(R.id.comment_level);
        commentlevel.setVisibility(View.VISIBLE);
        commentlevel.setText(comp.getStatusString());


        // The status text picks the colour, and "待处理", "已报价" and "无效询价" each get their own. Any
        // other text keeps the layout's colour.
        if(comp.getStatusString() != null && comp.getStatusString().equals("待处理") )
        {
            commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.navi_dialog_root));
        }
        if(comp.getStatusString() != null && comp.getStatusString().equals("已报价") )
        {
            commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.infor_imageview));
        }
        if(comp.getStatusString() != null && comp.getStatusString().equals("无效询价") )
        {
            commentlevel.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.bubble_view));
        }

        Button okButton = (Button)itemview.findViewById(R.id.okbutton);
        // Any nonzero isrob shows the button. After a successful claim, isrob becomes 0, so the
        // redrawn row leaves the button at its layout visibility.
        if(comp.getIsrob()!=0)
        {
            okButton.setVisibility(View.VISIBLE);
        }
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectPosition = position;
                uid = mArray.get(position).getUid();
                id = mArray.get(position).getId();
                // The no-argument Handler constructor binds to the looper of the thread handling
                // the click. handleMessage therefore runs on that thread, where it may show toasts
                // and call notifyDataSetChanged.
                handler = new UIHandler();
                int nettype = CSTNet.getNetType(mContext);
                // A network type of 0 takes the else branch, which shows the neterror toast and
                // makes no request.
                if(nettype != 0)
                {
                    // While a claim is pending, further taps still overwrite the fields above but
                    // start no second thread.
                    if(!busy)
                    {
                        busy = true;

                        UpdateThread requestThread = new UpdateThread();
                        new Thread(requestThread).start();

                    }
                }
                else
                {
                    Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageView icon = (ImageView) itemview.findViewById(R.id.picture);
        if(comp.getFaceurl() != null && !comp.getFaceurl().equals(""))
        {
            imageLoader.DisplayImage(comp.getFaceurl(), icon, "people");
        }
        icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoNext = true;
                // 在这里打开客户资料Activity
                Intent intent = new Intent( mContext, CSTGuestDataActivity.class );
                Bundle bundle = new Bundle();
                bundle.putString("uid", comp.getUid());

                // This local shadows the field, so the guest screen receives advid and aid from
                // preferences rather than the constructor's MainReturn.
                MainReturn returnResult =new MainReturn();

                SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                String save_advid = sprefs.getString("advid","");
                returnResult.setAdvid(save_advid);
                String save_aid = sprefs.getString("aid","");
                returnResult.setAid( save_aid);

                bundle.putSerializable("returnResult", returnResult);
                intent.putExtras( bundle );
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity( intent );

                ((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);

            }
        });
        return itemview;
    }

    @SuppressLint("HandlerLeak")
    class UIHandler extends Handler
    {
        public UIHandler()
        {

        }
        public UIHandler(Looper L)
        {
            super(L);
        }
        @Override
        public void handleMessage(Message msg)
        {
            // 8 is the worker's normal reply and 7 is its exception path. Both clear busy so
            // another claim can start.
            switch (msg.what)
            {
                case 8:
                    busy = false;
                    // A ret of 100 counts as success. Otherwise the server's msg is shown when
                    // present, or else a fixed retry text.
                    if(sendFeedBackReturn.getSys() != null && sendFeedBackReturn.getSys().getRet() == 100)
                    {
                        Toast toast = Toast.makeText(mContext, "亲，恭喜抢到了一条业务", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        // This marks the claimed row as no longer claimable. notifyDataSetChanged
                        // then rebuilds every row through getView.
                        mArray.get(selectPosition).setIsrob(0);
                        notifyDataSetChanged();
                    }else {
                        if(sendFeedBackReturn.getMsg() != null)
                        {
                            Toast toast = Toast.makeText(mContext, sendFeedBackReturn.getMsg(), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }else {
                            Toast toast = Toast.makeText(mContext, "亲，抱歉，没抢成功，再试一次吧", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                    break;
                case 7:
                    busy = false;
                    Toast toast = Toast.makeText(mContext, "亲，抱歉，没抢成功，再试一次吧", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;

                default:
                    break;
            }
        }
    }

    class UpdateThread implements Runnable
    {

        @Override
        public void run() {

            // One Message per run. Its what is set in try or catch, and finally always sends it,
            // so UIHandler hears back even on failure.
            Message msg = new Message();
            String temp;


            try
            {
                // This is the claim endpoint. The form fields below identify the adviser (aid,
                // advid, advname) and the enquiry (id, uid).
                String api= "http://203.0.113.10/5/index.php?mod=ask&code=robask";
                List<NameValuePair> parames = new ArrayList<NameValuePair>();
                parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
                parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
                SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                // advname comes from the "name" preference and is "" when it was never saved.
                parames.add(new BasicNameValuePair("advname", sprefs.getString("name", "")));
                parames.add(new BasicNameValuePair("id", id ));

                parames.add(new BasicNameValuePair("uid", uid));
                // This is a blocking POST on this worker thread. If it throws, the parse is
                // skipped, and message 7 carries the exception text in obj.
                temp = Netlibrary.PostData2Url(api, parames);
                // sendFeedBackReturn is assigned before what becomes 8, so UIHandler sees the
                // parsed reply when it handles 8.
                sendFeedBackReturn  =  JsonHelper.toSendFeedBackReturn(temp);
                msg.what = 8;
            }catch(Exception e)
            {
                msg.obj = e.getMessage();
                msg.what = 7;
            }
            finally
            {
                // Sending through handler moves the outcome back to the thread that created it,
                // where busy is cleared.
                handler.sendMessage(msg);
            }
        }
    };

}
