/*
 * Shows the after-sales workbench screen: it inflates a layout of counters, loads the figures from
 * a server on a background thread and fills the views from the parsed reply. A RequestThread posts
 * the aid and advid values, stores the parsed result in a shared field and sends a message code to
 * UIHandler. UIHandler then updates the views on the main thread. The busy flag keeps one request
 * in flight at a time. Taps on each tile either swap in a guest-list fragment or start a detail
 * activity, passing along returnResult and a reporttype of "shouhou".
 */
package com.torvifen.home.ui;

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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.dataaftersale.AfterSaleRescueActivity;
import com.torvifen.home.ServiceWorkBenchMainActivity;
import com.torvifen.home.ui.activity.ComplainListActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchReturn;
import com.torvifen.saleworkbench.SaleWorkBenchCommentActivity;
import com.torvifen.serviceworkbench.ServiceGuestListFragment;
import com.torvifen.serviceworkbench.ServiceWorkBenchPriceInsuranceActivity;
import com.torvifen.serviceworkbench.ServiceWorkBenchRepairAppointActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServiceWorkBenchFragment extends Fragment implements View.OnClickListener {
    private String uid;
    private MainReturn returnResult;
    private View mycustomView;
    private View bcView;
    private View dyView;
    private View commentView;
    private View pzView;
    private UIHandler handler;
    private RequestThread requestThread;
    /**
     * Set to true just before a request thread starts and back to false only in UIHandler's cases
     * 4 and 30, so initData and onResume start no second request while one is still pending.
     */
    private boolean busy = false;
    private ProgressBar progressBar;
    /**
     * Written by RequestThread on its worker thread and read by UIHandler after message 4 arrives;
     * the message is what hands the value from one thread to the other.
     */
    private SaleWorkBenchReturn saleWorkBenchReturn;
    private TextView guestcountTextView;
    private TextView bcTextView;
    private TextView addbcTextView;
    private TextView dyTextView;
    private TextView adddyTextView;
    private TextView commentTextView;
    private TextView addcommentTextView;
    private TextView prizeTextView;
    private TextView addprizeTextView;
    /**
     * onResume reloads the data only when this flag is true; this class never assigns it.
     */
    private boolean gotoNext;
    private TextView comment_history;
    LayoutInflater mInflater;
    protected View tabxiaoshouView;
    protected Activity mActivity;
    protected View view;
    protected Context mContext;
    private ImageView newTouSuIV;
    private boolean isshowTouSu;
    /**
     * The same name is passed to MobclickAgent.onPageStart in onResume and to onPageEnd in
     * onPause, so the two calls pair up as one page visit.
     */
    private final String mPageName = "ServiceWorkBenchFragment";
    private TextView newmessageTV;
    private TextView newSecondmessageTV;

    public ServiceWorkBenchFragment() {
        super();
    }

    /**
     * Static, so it is shared by every instance: true between onResume and onPause of whichever
     * instance ran last.
     */
    public static boolean isForeground = false;

    /**
     * Keeps the host's context and data for later use; newmessageTV, newSecondmessageTV and
     * tabxiaoshouView belong to the host's layout, and this fragment changes them in place.
     */
    public ServiceWorkBenchFragment(Context context, String uid, MainReturn returnResult, View tabxiaoshouView, boolean isshowTouSu, TextView newmessageTV, TextView newSecondmessageTV) {
        super();
        mActivity = getActivity();
        mContext = context;
        this.uid = uid;
        this.returnResult = returnResult;
        this.tabxiaoshouView = tabxiaoshouView;
        this.isshowTouSu = isshowTouSu;
        this.newmessageTV = newmessageTV;
        this.newSecondmessageTV = newSecondmessageTV;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        // attachToRoot is false because onCreateView must return the view, and the fragment system
        // adds it to the container.
        view = inflater.inflate(R.layout.serviceworkbenchfragment, container, false);
        // initView must run first, because initData shows progressBar and UIHandler writes into
        // the views that initView looks up.
        initView();
        initData();
        return view;
    }

    public void initView() {
        newTouSuIV = (ImageView) view.findViewById(R.id.newfeedbackicon);
        if (isshowTouSu) {//显示投诉区的红点
            newTouSuIV.setVisibility(View.VISIBLE);
        } else {
            newTouSuIV.setVisibility(View.GONE);
        }
        guestcountTextView = (TextView) view.findViewById(R.id.guestcount);
        bcTextView = (TextView) view.findViewById(R.id.item_bcnum);
        addbcTextView = (TextView) view.findViewById(R.id.sale_addbcnum_text);
        dyTextView = (TextView) view.findViewById(R.id.item_dynum);
        adddyTextView = (TextView) view.findViewById(R.id.sale_adddynum_text);
        commentTextView = (TextView) view.findViewById(R.id.sale_item_com);
        addcommentTextView = (TextView) view.findViewById(R.id.sale_item_comtop);
        prizeTextView = (TextView) view.findViewById(R.id.sale_item_pz);
        addprizeTextView = (TextView) view.findViewById(R.id.sale_item_pztop);

        mycustomView = view.findViewById(R.id.saleworkbench_middle);
        mycustomView.setOnClickListener(this);
        bcView = view.findViewById(R.id.bclayout);
        bcView.setOnClickListener(this);
        dyView = view.findViewById(R.id.dylayout);
        dyView.setOnClickListener(this);
        commentView = view.findViewById(R.id.commentlayout);
        commentView.setOnClickListener(this);
        pzView = view.findViewById(R.id.pzlayout);
        pzView.setOnClickListener(this);
        comment_history = (TextView) view.findViewById(R.id.performance_after_third_text);
        RelativeLayout comment_history_ll = (RelativeLayout) view.findViewById(R.id.comment_history);
        comment_history_ll.setOnClickListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.login_processbar);
    }

    /**
     * Starts the first load. With a context and a network, it starts one RequestThread unless busy
     * is already set. Without a network, it only shows a toast. With no context, it restarts
     * ServiceWorkBenchMainActivity at position 0 with the same uid and returnResult.
     */
    public void initData() {
        if (mContext != null) {
            // A network type of 0 is taken to mean no connection, so no request is made.
            if (CSTNet.getNetType(mContext) == 0) {
                Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
            } else {
                if (!busy) {
                    busy = true;
                    progressBar.setVisibility(View.VISIBLE);
                    requestThread = new RequestThread();
                    new Thread(requestThread).start();
                }
            }
            // The no-argument Handler constructor binds to the calling thread's Looper, here the
            // main thread, so handleMessage can touch views; RequestThread sends its result only
            // if this field is non-null at that moment.
            handler = new UIHandler();
        } else {
            // No context available: reopen the host activity
            Intent intent = new Intent(getActivity(), ServiceWorkBenchMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", uid);
            bundle.putInt("position", 0);
            bundle.putSerializable("returnResult", returnResult);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tile id maps to one target. The middle area swaps in ServiceGuestListFragment; the
        // other tiles start activities with FLAG_ACTIVITY_NEW_TASK and then a custom slide
        // transition. Clicks on other ids do nothing.
        switch (v.getId()) {
            case R.id.saleworkbench_middle:
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ServiceGuestListFragment guestListFragment = new ServiceGuestListFragment(
                        mContext, uid, "shouhou", returnResult, newSecondmessageTV);
                // The new fragment replaces whatever is in fl_content, including this one, and is
                // tagged "ServiceWorkBenchMainActivity".
                ft.replace(R.id.fl_content, guestListFragment, "ServiceWorkBenchMainActivity");
                // commitAllowingStateLoss does not throw if the activity has already saved its
                // state; the cost is that this change may be lost on restore.
                ft.commitAllowingStateLoss();
                ((ServiceWorkBenchMainActivity) mContext).setButton(tabxiaoshouView);

                break;
            case R.id.bclayout:
                // Opening this tile hides the host's newmessageTV badge before starting the
                // activity.
                newmessageTV.setVisibility(View.GONE);
                Intent intent = new Intent(mContext, ServiceWorkBenchPriceInsuranceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("reporttype", "shouhou");
                bundle.putSerializable("returnResult", returnResult);
                // An empty uid is passed on purpose alongside returnResult; the activity gets the
                // rest of its data from returnResult.
                bundle.putString("uid", "");
                bundle.putInt("position", 0);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // overridePendingTransition is called right after startActivity, since Android
                // applies it only to the transition that startActivity has just begun; the same
                // pattern repeats in each case below.
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
                break;
            case R.id.dylayout:
                newmessageTV.setVisibility(View.GONE);
                Intent intent2 = new Intent(mContext, ServiceWorkBenchRepairAppointActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putString("reporttype", "shouhou");
                bundle2.putSerializable("returnResult", returnResult);
                bundle2.putString("uid", "");
                bundle2.putInt("position", 0);
                intent2.putExtras(bundle2);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent2);
                ((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
                break;
            case R.id.comment_history:
                // This tile clears both the complaint red dot and the host's message badge.
                newTouSuIV.setVisibility(View.GONE);
                newmessageTV.setVisibility(View.GONE);
                Intent intent3 = new Intent(mContext, ComplainListActivity.class);
                Bundle bundle3 = new Bundle();
                bundle3.putString("reporttype", "shouhou");
                // Only the aid from returnResult is passed here, not the whole object, so a null
                // returnResult would fail at this line.
                bundle3.putString("aid", returnResult.getAid());
                intent3.putExtras(bundle3);
                intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent3);
                ((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
                break;
            case R.id.commentlayout:
                Intent intent4 = new Intent(mContext, SaleWorkBenchCommentActivity.class);
                Bundle bundle4 = new Bundle();
                bundle4.putString("reporttype", "shouhou");
                bundle4.putSerializable("returnResult", returnResult);
                bundle4.putString("uid", "");
                intent4.putExtras(bundle4);
                intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent4);
                ((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
                break;
            case R.id.pzlayout:
                // This tile sends only returnResult, with no reporttype.
                Intent intent5 = new Intent(mContext, AfterSaleRescueActivity.class);
                Bundle bundle5 = new Bundle();
                bundle5.putSerializable("returnResult", returnResult);
                intent5.putExtras(bundle5);
                intent5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent5);
                ((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
                break;

            default:
                break;
        }

    }

    /**
     * Pairs with onPause for analytics and isForeground. When gotoNext is set, it repeats
     * initData's load logic, including the busy guard and the fallback restart when there is no
     * context.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        isForeground = true;
        if (gotoNext) {
            if (mContext != null) {
                if (CSTNet.getNetType(mContext) == 0) {
                    Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
                } else {
                    if (!busy) {
                        busy = true;
                        progressBar.setVisibility(View.VISIBLE);
                        requestThread = new RequestThread();
                        new Thread(requestThread).start();
                    }
                }
                handler = new UIHandler();
            } else {
                Intent intent = new Intent(getActivity(), ServiceWorkBenchMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", uid);
                bundle.putInt("position", 0);
                bundle.putSerializable("returnResult", returnResult);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume and clears the shared foreground flag.
        MobclickAgent.onPageEnd(mPageName);
        isForeground = false;
    }

    /**
     * Runs off the main thread. It posts aid and advid to the server, parses the reply into
     * saleWorkBenchReturn and always reports back through the handler in finally: 4 on success, 30
     * on any exception.
     */
    class RequestThread implements Runnable {
        public void run() {
            Message msg = new Message();
            try {

                String api = "http://203.0.113.10/5/index.php?mod=index&code=after";

                List<NameValuePair> parames = new ArrayList<NameValuePair>();
                // returnResult is preferred as the source of aid and advid; default
                // SharedPreferences are used only when it is null.
                if (returnResult != null) {
                    parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
                    parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
                } else {
                    SharedPreferences sprefs;
                    if (mContext != null) {
                        sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    } else {
                        sprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    }

                    // A missing key yields an empty string, so the request is still sent with
                    // empty aid and advid rather than failing here.
                    String aid = sprefs.getString("aid", "");
                    parames.add(new BasicNameValuePair("aid", aid));
                    String advid = sprefs.getString("advid", "");
                    parames.add(new BasicNameValuePair("advid", advid));
                }
                // Network and parse errors thrown here go to the catch, which turns them into
                // message 30.
                String temp = Netlibrary.PostData2Url(api, parames);
                saleWorkBenchReturn = JsonHelper.toSaleWorkBenchReturn(temp);

                // Code 4 is set only after both the post and the parse have returned without
                // throwing.
                msg.what = 4;
            } catch (Exception e) {
                // Any exception lands here, whether from the network, the parse or the preference
                // lookup, and becomes code 30.
                msg.obj = e.getMessage();
                msg.what = 30;//连接异常
            } finally {
                // If no handler exists yet, the message is dropped, and busy stays true until
                // something else resets it.
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }

        }
    }

    /**
     * Handles the codes that RequestThread sends. Both codes end the busy state and hide the
     * spinner, so a new request can start afterwards.
     */
    class UIHandler extends Handler {
        public UIHandler() {
        }

        /**
         * Lets a caller choose the Looper. The no-argument constructor is the one this class uses,
         * which binds to the main thread.
         */
        @SuppressLint("HandlerLeak")
        public UIHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    // Reset first, so a later initData or onResume can start a new request even if
                    // the reply turns out to be a failure.
                    busy = false;
                    progressBar.setVisibility(View.GONE);
                    // A reply counts as successful only when its sys block is present and its ret
                    // equals 100; anything else shows the request-error toast.
                    if (saleWorkBenchReturn.getSys() != null && 100 == saleWorkBenchReturn.getSys().getRet()) {
                        if (mContext != null) {
                            mycustomView.setVisibility(View.VISIBLE);
                            guestcountTextView.setText(saleWorkBenchReturn.getCustomers());
                            bcTextView.setText(saleWorkBenchReturn.getXbnum());
                            // The background is chosen by exact string match with "0". For
                            // example, a value of "0" selects the first drawable, while "3"
                            // selects the second and the label then ends in 3.
                            if (saleWorkBenchReturn.getXbnotnum().equals("0")) {
                                if (mContext != null) {
                                    addbcTextView.setBackgroundDrawable(mContext.getResources().getDrawable(
                                            com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal));
                                } else {
                                    addbcTextView.setBackgroundDrawable(getActivity().getResources().getDrawable(
                                            com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal));
                                }
                            } else {
                                if (mContext != null) {
                                    addbcTextView.setBackgroundDrawable(mContext.getResources().getDrawable(
                                            com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_scale_indicator));
                                } else {
                                    addbcTextView.setBackgroundDrawable(getActivity().getResources().getDrawable(
                                            com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_scale_indicator));
                                }
                            }
                            addbcTextView.setText("待处理：" + saleWorkBenchReturn.getXbnotnum());

                            dyTextView.setText(saleWorkBenchReturn.getYxnum());
                            if (saleWorkBenchReturn.getYxnotnum().equals("0")) {
                                if (mContext != null) {
                                    adddyTextView.setBackgroundDrawable(mContext.getResources().getDrawable(
                                            com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal));
                                } else {
                                    adddyTextView.setBackgroundDrawable(getActivity().getResources().getDrawable(
                                            com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal));
                                }
                            } else {
                                if (mContext != null) {
                                    adddyTextView.setBackgroundDrawable(mContext.getResources().getDrawable(
                                            com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_scale_indicator));
                                } else {
                                    adddyTextView.setBackgroundDrawable(getActivity().getResources().getDrawable(
                                            com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_scale_indicator));
                                }
                            }
                            adddyTextView.setText("待处理：" + saleWorkBenchReturn.getYxnotnum());
                            commentTextView.setText(saleWorkBenchReturn.getComnum());
                            // The extra comment count is shown only when it is non-null, non-empty
                            // and not "0". This code never hides it again, so a view made visible
                            // by an earlier reply stays visible.
                            if (saleWorkBenchReturn.getAddcomnum() != null && !saleWorkBenchReturn.getAddcomnum().equals("") && !(saleWorkBenchReturn.getAddcomnum().equals("0"))) {
                                addcommentTextView.setVisibility(View.VISIBLE);
                                addcommentTextView.setText(saleWorkBenchReturn.getAddcomnum());
                            }
                            prizeTextView.setText(saleWorkBenchReturn.getGznum());
                            if (saleWorkBenchReturn.getAddgznum() != null && !saleWorkBenchReturn.getAddgznum().equals("") && !(saleWorkBenchReturn.getAddgznum().equals("0"))) {
                                addprizeTextView.setVisibility(View.VISIBLE);
                                addprizeTextView.setText(saleWorkBenchReturn.getAddgznum());
                            }
                            // The feedback row label is rebuilt on each successful reply, with
                            // tsnum placed inside the parentheses.
                            comment_history.setText("客户反馈(" + saleWorkBenchReturn.getTsnum() + ")");
                        }
                    } else {
                        // Reached when sys is missing or ret is not 100; the views keep their
                        // earlier values.
                        Toast.makeText(mContext, mContext.getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The exception text placed in msg.obj by RequestThread is not read here; the user
                // sees only the generic link-error toast.
                case 30://connection error
                    busy = false;
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(mContext, mContext.getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    }

}
