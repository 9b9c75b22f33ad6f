/*
 * Pages a list of guest QR-code items in a ViewPager and fills each page only once it becomes the
 * primary item. setPrimaryItem marks the page LOADING in positionValue and starts a Download
 * thread, which posts message 4 to AdapterHandler; the handler then fills in the name, plate,
 * remaining time, QR image and button listeners on the handler's thread. The buttons start worker
 * threads that post delete, use or re-create requests and answer with what 22, 25, 23 or 30; a
 * reply whose sys ret is 100 reopens GuestCodeActivity. The shared field typenext chooses the item
 * those threads act on, and busy allows one request or dialog at a time.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.home.ui.activity.GuestCodeActivity;
import com.torvifen.imageutils.CSTAsyncImageLoader;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.GuestCodeListItem;
import com.torvifen.model.GuestCodeListReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class GuestCodeAdapter extends PagerAdapter {
    /**
     * Load state per page, holding NO_LOADED, LOADING or LOADED; it starts with room for five
     * pages and is grown in setPrimaryItem.
     */
    private int[] positionValue = new int[5];
    public static final int NO_LOADED = 0;
    public static final int LOADING = 1;
    public static final int LOADED = 2;

    /**
     * Page views keyed by position, written in instantiateItem and read by handler case 4 to find
     * the view it must fill.
     */
    private final HashMap<Integer, View> mHashMap;
    private final Context mContext;
    /**
     * Source of every page; getCount, the handler and all three request threads read items from
     * this list by index.
     */
    private final GuestCodeListReturn guestCodeListReturn;
    private StringBuffer url;
    /**
     * Stays -1 until the first message 4 arrives; after that it holds the index of the page filled
     * most recently, and the request threads read aid, qrid, userid and the other values from that
     * item.
     */
    private int typenext = -1;
    private final AdapterHandler adapterHandler;
    /**
     * Set to 2 by the handler for a page that is still active; the cancel and ok listeners use it
     * to choose between a direct request and a confirmation dialog.
     */
    private int pastdueStation;//1为过期
    private String uid;
    private ImageView imageView;
    private MainReturn mainReturn;
    /**
     * Holds the spinner of the page filled most recently; cases 22, 23, 25 and 30 hide whichever
     * spinner is held here.
     */
    private ProgressBar pb;//更新二维码环形进度条
    /**
     * Each of these three results is written on a worker thread before its message is sent, so the
     * handler reads it only after the write.
     */
    private SendFeedBackReturn deleteBackReturn;
    private SendFeedBackReturn useCodeBackReturn;
    private GuestCodeListReturn recreatCodeReturn;
    /**
     * True from a button press until its request finishes or its dialog closes; presses while it
     * is set do nothing.
     */
    private boolean busy;

    public GuestCodeAdapter(Context context,
                            GuestCodeListReturn guestCodeListReturn, String uid, MainReturn mainReturn) {
        mHashMap = new HashMap<Integer, View>();
        this.guestCodeListReturn = guestCodeListReturn;
        mContext = context;
        adapterHandler = new AdapterHandler();
        this.uid = uid;
        this.mainReturn = mainReturn;
    }

    @Override
    public int getCount() {
        // The page count follows the item list directly, so an empty list gives zero pages.
        return guestCodeListReturn.getItems().size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key object, so identity is the whole
        // test.
        return arg0 == arg1;
    }

    /**
     * Removes the page from the ViewPager; it stays in mHashMap until the page is re-created.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(final View container, final int position) {
        // Inflated without a parent because addView attaches it to the pager below.
        final View itemview = LayoutInflater.from(mContext).inflate(R.layout.guestcode_item, null);
        ProgressBar pb = (ProgressBar) itemview.findViewById(R.id.company_detail_empty_processbar);
        pb.setVisibility(View.VISIBLE);
        // Stored before it is attached so that a later message 4 for this position finds it; a
        // view created again for the same position replaces the old one.
        mHashMap.put(position, itemview);
        ((ViewPager) container).addView(itemview, 0);
        return mHashMap.get(position);
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        // Grows the state array when a page lies past its end: with five entries, position 5 and
        // eight items, it becomes eight long, and Arrays.copyOf fills the new entries with 0,
        // which is NO_LOADED.
        if (position >= positionValue.length) {
            positionValue = Arrays.copyOf(positionValue, getCount());
        }
        // Only a page in NO_LOADED starts a download; LOADING keeps repeated primary-item calls
        // for the same page from starting a second thread.
        if (positionValue[position] == NO_LOADED) {
            positionValue[position] = LOADING;
            Download dl = new Download(position);
            dl.start();
        }
    }


    /**
     * Worker thread that reads one item's qrcode into url and asks the handler, through message 4
     * with the position in arg1, to fill that page.
     */
    class Download extends Thread {
        int position;

        public Download(int pos) {
            position = pos;
        }


        @Override
        public void run() {
            Message msg = new Message();
            try {
                // With an empty list no what is set, so the message goes out with what 0, which
                // matches no case in the handler and changes nothing.
                if (guestCodeListReturn.getItems().size() > 0) {
                    url = new StringBuffer(guestCodeListReturn.getItems().get(position).getQrcode());
                    // The handler sets typenext from msg.arg1 on the main thread before it reads
                    // item data through typenext, so both name the same page when case 4 runs.
                    msg.arg1 = position;
                    msg.what = 4;
                }
            } catch (Exception e) {
                // On an exception the message carries what 3 and the error text; the handler has
                // no case for 3 either.
                msg.what = 3;
                msg.obj = e.getMessage();
                e.printStackTrace();
                return;
            } finally {
                // The finally block runs even after the return in the catch, so exactly one
                // message leaves on every path.
                adapterHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 设置信息
     */
    class AdapterHandler extends Handler {

        /**
         * The no-argument Handler constructor binds to the Looper of the thread that calls it,
         * which is the thread that builds the adapter.
         */
        public AdapterHandler() {
        }

        public AdapterHandler(Looper L) {
            super(L);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Any exception while filling a page or reading a result is caught and printed, so one
            // bad item does not end the handler's thread.
            try {
                View guestdata;
                switch (msg.what) {
                    case 4:
                        // The view is looked up by the position that Download placed in arg1.
                        final View itemview = mHashMap.get(msg.arg1);
                        typenext = msg.arg1;
                        guestdata = itemview.findViewById(R.id.guestdata_ll);
                        guestdata.setVisibility(View.VISIBLE);
                        pb = (ProgressBar) itemview.findViewById(R.id.company_detail_empty_processbar);
                        pb.setVisibility(View.INVISIBLE);
                        final ProgressBar recreatPB = (ProgressBar) itemview.findViewById(R.id.recreat_processbar);
                        final Button bind = (Button) itemview.findViewById(R.id.bindbutton);
                        final Button recreatBT = (Button) itemview.findViewById(R.id.recreatbutton);
                        final Button cancel = (Button) itemview.findViewById(R.id.cancelbutton);
                        final Button ok = (Button) itemview.findViewById(R.id.okbutton);
                        final ImageView imageView = (ImageView) itemview.findViewById(R.id.nocodeimage);
                        TextView username = (TextView) itemview.findViewById(R.id.username);
                        username.setText(guestCodeListReturn.getItems().get(typenext).getUname() + "  "
                                + guestCodeListReturn.getItems().get(typenext).getChepai());
                        TextView timetv = (TextView) itemview.findViewById(R.id.time_tv);
                        // The remaining-time text is derived from the item's dateline, and its
                        // exact wording decides whether the page is treated as expired.
                        String time = CSTDateUtil.getCodeTimeIntervalDate(guestCodeListReturn.getItems().get(typenext).getDateline());
                        timetv.setText(CSTDateUtil.getCodeTimeIntervalDate(guestCodeListReturn.getItems().get(typenext).getDateline()));
                        // An expired page gets the expired image, and its two buttons are
                        // relabelled so that cancel deletes the code and ok re-creates it.
                        if (time.equals("二维码已过期")) {
                            pastdueStation = 1;
                            imageView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_next_road_progressbar);
                            cancel.setText("确定");
                            ok.setText("重新生成");
                        } else {
                            // Counts down from the item's dateline, used as the total time, with a
                            // tick every 1000 ms, and keeps the time text and bind button current
                            // while the page is shown.
                            new CSTPersonCodeTimer(guestCodeListReturn.getItems().get(typenext).getRtype(), guestCodeListReturn.getItems().get(typenext).getDateline(), 1000, timetv, bind, imageView, cancel, ok).start();
                            pastdueStation = 2;
                            // Only items whose rtype is 2 show the bind button.
                            if (guestCodeListReturn.getItems().get(typenext).getRtype() == 2) {
                                bind.setVisibility(View.VISIBLE);
                            }

                            // The second spinner stays visible until the image callback runs.
                            recreatPB.setVisibility(View.VISIBLE);
                            CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(mContext);
                            // loadDrawable returns a cached drawable at once or null, and calls
                            // imageLoaded later; a null drawable there brings up a fallback image
                            // and the retry button.
                            Drawable cachedImage = asyncImageLoader.loadDrawable(guestCodeListReturn.getItems().get(typenext).getQrcode(),
                                    new CSTAsyncImageLoader.ImageCallback() {
                                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                                            recreatPB.setVisibility(View.GONE);
                                            if (imageDrawable != null) {
                                                imageView.setImageDrawable(imageDrawable);
                                            } else {
                                                imageView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_s);
                                                recreatBT.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                            // Without a cached image, a placeholder is shown until the callback
                            // replaces it.
                            if (cachedImage != null) {
                                imageView.setImageDrawable(cachedImage);
                            } else {
                                imageView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return_night);
                            }
                        }
                        // Retry loads the same item's QR image again and hides itself once a
                        // drawable arrives; it reads the item through typenext as it is at click
                        // time.
                        recreatBT.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(mContext);
                                Drawable cachedImage = asyncImageLoader.loadDrawable(guestCodeListReturn.getItems().get(typenext).getQrcode(),
                                        new CSTAsyncImageLoader.ImageCallback() {
                                            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                                                recreatPB.setVisibility(View.GONE);
                                                if (imageDrawable != null) {
                                                    imageView.setImageDrawable(imageDrawable);
                                                    recreatBT.setVisibility(View.GONE);
                                                } else {
                                                    imageView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_s);
                                                    recreatBT.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });
                                if (cachedImage != null) {
                                    imageView.setImageDrawable(cachedImage);
                                } else {
                                    imageView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return_night);
                                }
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A net type of 0 shows the neterror toast instead of starting
                                // anything.
                                if (CSTNet.getNetType(mContext) != 0) {
                                    // busy guards against starting a second request or dialog
                                    // while one is pending. Every path that sets it must clear it
                                    // again: the handler's cases 22, 23, 25 and 30, or the dialog
                                    // callbacks.
                                    if (!busy) {
                                        busy = true;
                                        // For an expired code, delete is sent straight away with
                                        // the spinner shown and no dialog.
                                        if (pastdueStation == 1) {
                                            pb.setVisibility(View.VISIBLE);
                                            DeletePersonCodeThread deletePersonCodeThread = new DeletePersonCodeThread();
                                            new Thread(deletePersonCodeThread).start();
                                        } else {
                                            // For an active code, a confirmation dialog comes
                                            // first, and confirming starts UsePersonCodeThread.
                                            final DialogTips dialog = new DialogTips(mContext,
                                                    "亲，要取消二维码么？", "确定", "暂不", "提示", true);
                                            dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int userId) {
                                                    // busy is cleared both when the user confirms and
                                                    // when the dialog is dismissed in any way, so
                                                    // closing the dialog always frees the buttons.
                                                    busy = false;
                                                    UsePersonCodeThread usePersonCodeThread = new UsePersonCodeThread();
                                                    new Thread(usePersonCodeThread).start();
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                            dialog.SetOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface arg0) {
                                                    busy = false;
                                                }
                                            });
                                            dialog.show();
                                        }
                                    }
                                } else {
                                    Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // Same pattern as cancel: an expired code is re-created at once, and an
                        // active one is confirmed through a dialog before UsePersonCodeThread
                        // runs.
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (CSTNet.getNetType(mContext) != 0) {
                                    if (!busy) {
                                        busy = true;
                                        if (pastdueStation == 1) {
                                            pb.setVisibility(View.VISIBLE);
                                            PersonCodeReCreatThread reCreatThread = new PersonCodeReCreatThread();
                                            new Thread(reCreatThread).start();
                                        } else {
                                            final DialogTips dialog = new DialogTips(mContext,
                                                    "亲，确认已使用了么？", "确定", "取消", "提示", true);
                                            dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int userId) {
                                                    // Cleared here and again by the dismiss listener,
                                                    // which runs after dismiss below.
                                                    busy = false;
                                                    UsePersonCodeThread usePersonCodeThread = new UsePersonCodeThread();
                                                    new Thread(usePersonCodeThread).start();
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                            dialog.SetOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface arg0) {
                                                    busy = false;
                                                }
                                            });
                                            dialog.show();
                                        }
                                    }
                                } else {
                                    Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // The view is stored again under typenext, which case 4 set from
                        // msg.arg1.
                        mHashMap.put(typenext, itemview);
                        // Only the page just filled stays LOADED and every other page goes back to
                        // NO_LOADED, so it reloads when it next becomes primary; for example, arg1
                        // 2 on five pages gives [0,0,2,0,0].
                        for (int i = 0; i < positionValue.length; i++) {
                            if (i == msg.arg1) {
                                positionValue[i] = LOADED;
                            } else {
                                positionValue[i] = NO_LOADED;
                            }
                        }
                        break;
                    // Delete result: busy is cleared and the spinner hidden whatever the outcome,
                    // and only a sys ret of 100 reopens the list screen.
                    case 22:
                        busy = false;
                        pb.setVisibility(View.INVISIBLE);
                        // A missing sys block counts as failure, so the user stays on this page.
                        if (deleteBackReturn.getSys() != null && 100 == deleteBackReturn.getSys().getRet()) {
                            goToMainActivity();
                        }
                        break;
                    // Re-create result, read from recreatCodeReturn; it follows the same ret 100
                    // rule as case 22.
                    case 23:
                        busy = false;
                        pb.setVisibility(View.INVISIBLE);
                        if (recreatCodeReturn.getSys() != null && 100 == recreatCodeReturn.getSys().getRet()) {
                            goToMainActivity();
                        }
                        break;
                    // Use result, read from useCodeBackReturn; it follows the same ret 100 rule.
                    case 25:
                        busy = false;
                        pb.setVisibility(View.INVISIBLE);
                        if (useCodeBackReturn.getSys() != null && 100 == useCodeBackReturn.getSys().getRet()) {
                            goToMainActivity();
                        }
                        break;
                    // Sent by any request thread that threw; the user is only released to try
                    // again, and no screen change follows.
                    case 30:
                        busy = false;
                        pb.setVisibility(View.INVISIBLE);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Countdown that runs its callbacks on the thread that started it and rechecks the expiry text
     * on each tick; once the text reads expired, the page switches to its expired state, as case 4
     * does for an item that is already past due.
     */
    class CSTPersonCodeTimer extends CountDownTimer {

        private TextView view;
        private long millisInFuture;
        private Button button;
        private int bindStation;
        private ImageView imageView;
        private Button cacelbutton;
        private Button okbutton;

        /**
         * @param bindStation             绑定按钮的状态，为2时显示绑定按钮
         * @param millisInFuture          倒计时总时间
         * @param countDownInterval       间隔时间
         * @param view                    倒计时控件
         * @param bindbutton              绑定按钮
         * @param imageView               图像模块
         * @param cacelbutton             取消按钮
         * @param okbutton                确定按钮
         */
        public CSTPersonCodeTimer(int bindStation, long millisInFuture, long countDownInterval, TextView view,
                                  Button bindbutton, ImageView imageView, Button cacelbutton, Button okbutton) {
            super(millisInFuture, countDownInterval);
            this.bindStation = bindStation;
            this.millisInFuture = millisInFuture;//总时间
            this.view = view;
            this.button = bindbutton;
            this.imageView = imageView;
            this.cacelbutton = cacelbutton;//取消按钮
            this.okbutton = okbutton;//确定按钮
        }

        @Override
        public void onFinish() {
            // At the end of the countdown the time view becomes clickable.
            view.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The text is computed from the millisInFuture value stored in the constructor, the
            // item's dateline.
            String time = CSTDateUtil.getCodeTimeIntervalDate(millisInFuture);
            view.setText(CSTDateUtil.getCodeTimeIntervalDate(millisInFuture));
            if (time.equals("二维码已过期")) {
                // Writes the adapter-wide state, so the buttons of every page then take the
                // expired path.
                pastdueStation = 1;
                button.setVisibility(View.GONE);
                imageView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_next_road_progressbar);
                cacelbutton.setText("确定");
                okbutton.setText("重新生成");
            } else {
                // bindStation carries the item's rtype, and only 2 keeps the bind button visible.
                if (bindStation == 2) {
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * This deletes the current item's code on the server, using aid, qrid and userid taken from
     * typenext. On an exception it posts what 30, for which the handler clears busy and hides
     * pb.
     */
    class DeletePersonCodeThread implements Runnable {

        @Override
        public void run() {
            Message msg = new Message();
            try {
                // The POST body holds aid from mainReturn plus qrid and userid from the item at
                // typenext.
                String api = "http://203.0.113.10/5/index.php?mod=account&code=delqrcode";
                List<NameValuePair> parames = new ArrayList<NameValuePair>();
                parames.add(new BasicNameValuePair("aid", mainReturn.getAid()));
                parames.add(new BasicNameValuePair("qrid", guestCodeListReturn.getItems().get(typenext).getQrid() + ""));
                parames.add(new BasicNameValuePair("userid", guestCodeListReturn.getItems().get(typenext).getUserid() + ""));
                // The raw response is parsed, and the result must be stored before the message
                // below so that case 22 can read it.
                String temp = Netlibrary.PostData2Url(api, parames);
                deleteBackReturn = JsonHelper.toSendFeedBackReturn(temp);
                msg.what = 22;
            } catch (Exception e) {
                msg.obj = e.getMessage();
                msg.what = 30;
            } finally {
                adapterHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Marks the item at typenext as used on the server, storing the parsed reply in
     * useCodeBackReturn and posting what 25, or what 30 on any exception.
     */
    class UsePersonCodeThread implements Runnable {

        @Override
        public void run() {
            Message msg = new Message();
            try {
                String api = "http://203.0.113.10/5/index.php?mod=account&code=usecode";
                List<NameValuePair> parames = new ArrayList<NameValuePair>();
                parames.add(new BasicNameValuePair("aid", mainReturn.getAid()));
                parames.add(new BasicNameValuePair("userid", guestCodeListReturn.getItems().get(typenext).getUserid() + ""));
                parames.add(new BasicNameValuePair("qrid", guestCodeListReturn.getItems().get(typenext).getQrid() + ""));
                String temp = Netlibrary.PostData2Url(api, parames);
                useCodeBackReturn = JsonHelper.toSendFeedBackReturn(temp);
                msg.what = 25;
            } catch (Exception e) {
                msg.obj = e.getMessage();
                msg.what = 30;
            } finally {
                adapterHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Asks the server for a new code for the item at typenext, sending its qrid, userid, rtype,
     * uname and chepai with aid and uid; the reply is parsed as a code-list return and handled by
     * case 23.
     */
    class PersonCodeReCreatThread implements Runnable {

        @Override
        public void run() {
            Message msg = new Message();
            try {
                String api = "http://203.0.113.10/5/index.php?mod=account&code=rqrcode";
                List<NameValuePair> parames = new ArrayList<NameValuePair>();
                parames.add(new BasicNameValuePair("aid", mainReturn.getAid()));
                parames.add(new BasicNameValuePair("qrid", guestCodeListReturn.getItems().get(typenext).getQrid() + ""));
                parames.add(new BasicNameValuePair("userid", guestCodeListReturn.getItems().get(typenext).getUserid() + ""));
                // Writes the uid to the error log before it is added to the request.
                Log.e("", "uid " + uid);
                parames.add(new BasicNameValuePair("uid", uid));
                parames.add(new BasicNameValuePair("rtype", guestCodeListReturn.getItems().get(typenext).getRtype() + ""));
                parames.add(new BasicNameValuePair("uname", guestCodeListReturn.getItems().get(typenext).getUname()));
                parames.add(new BasicNameValuePair("chepai", guestCodeListReturn.getItems().get(typenext).getChepai()));
                String temp = Netlibrary.PostData2Url(api, parames);
                recreatCodeReturn = JsonHelper.toReCreatGuestCodeReturn(temp);
                msg.what = 23;
            } catch (Exception e) {
                msg.obj = e.getMessage();
                msg.what = 30;
            } finally {
                adapterHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Reopens GuestCodeActivity with the same uid under "id" and mainReturn under "returnResult",
     * the values this adapter was built with.
     */
    private void goToMainActivity() {
        Intent intent = new Intent(mContext, GuestCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", uid);
        bundle.putSerializable("returnResult", mainReturn);
        intent.putExtras(bundle);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
