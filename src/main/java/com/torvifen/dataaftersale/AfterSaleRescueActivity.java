/*
 * Shows a paged list of rescue requests loaded from a server, and lets the user filter the loaded
 * items by status. onCreate reads returnResult from the launching intent, then initData starts a
 * RequestThread on a background thread. The thread posts form parameters, parses the JSON reply
 * into rescueListReturn and sends code 4 or 30 to a UIHandler. On the main thread, the handler
 * sorts the items into per-status lists and rebinds a RescueAdapter for the chosen filter. The
 * busy flag, page index, refresh flags and rescueListReturn are fields shared between the
 * listeners, the worker thread and the handler.
 */
package com.torvifen.dataaftersale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.RescueAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.RescueListItem;
import com.torvifen.model.RescueListReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 售后管理--紧急救援列表
 */
public class AfterSaleRescueActivity extends Activity implements View.OnClickListener {

    /**
     * Supplies aid and advid for every request and is passed on to the detail screen. It is set in
     * initview, so initview must run before any RequestThread starts.
     */
    private MainReturn returnResult;
    private RescueListItem item;

    private TextView title;
    /**
     * Set by an item click and read in onPause to choose the forward slide animation. onPause then
     * resets it to false.
     */
    private boolean gotoNext = false;
    private RequestThread requestThread;
    private ImageButton gobackButton;
    private TextView noData;
    private ProgressBar progressBar;
    /**
     * Tell the handler which list animation to finish. ontoprefresh clears the lists before adding
     * items, and onbottomrefresh rolls index back when a request fails. The first load leaves both
     * false, so nothing is cleared and no completion call is made.
     */
    private boolean onbottomrefresh, ontoprefresh;
    /**
     * One-based page number sent as "page". Pull-to-refresh resets it to 1 and load-more
     * increments it. A failed load-more decrements it again, but never below 1.
     */
    private int index = 1;
    /**
     * RequestThread sends its result through whatever instance this field holds when the send
     * happens. Every instance is created on the UI thread, so handleMessage runs there.
     */
    private UIHandler handler;

    private boolean busy;
    private boolean clearbusy;

    private PopupWindow mPopupWindow;
    /**
     * Chooses which list is rebound after each response: 0 allitemsList, 1 notfixitemsList, 2
     * hadsureitemsList, 3 hadyetitemsList, 4 bufixitemsList, 5 hadcancelitemsList.
     */
    private int selectionType = 0;
    private TextView hadcancel;
    private TextView allcomment;
    private TextView goodcomment;
    private TextView midcomment;
    private TextView badcomment;

    private TextView bufix;
    private CustomListView mCustomListView;
    private RescueAdapter adapter;
    /**
     * Holds every item from every loaded page, in arrival order, until a pull-to-refresh clears
     * it.
     */
    public ArrayList<RescueListItem> allitemsList = new ArrayList<RescueListItem>();

    /**
     * Written by the worker thread and read by the handler only after the code 4 message arrives.
     */
    private RescueListReturn rescueListReturn;

    public ArrayList<RescueListItem> topitemsList = new ArrayList<RescueListItem>();
    public ArrayList<RescueListItem> bottomitemsList = new ArrayList<RescueListItem>();
    /**
     * Each status list collects items whose status string exactly matches its label. An item with
     * any other status appears only in allitemsList.
     */
    public ArrayList<RescueListItem> notfixitemsList = new ArrayList<RescueListItem>();
    public ArrayList<RescueListItem> bufixitemsList = new ArrayList<RescueListItem>();
    public ArrayList<RescueListItem> hadsureitemsList = new ArrayList<RescueListItem>();
    public ArrayList<RescueListItem> hadyetitemsList = new ArrayList<RescueListItem>();
    public ArrayList<RescueListItem> hadcancelitemsList = new ArrayList<RescueListItem>();

    private String reportType;
    private String stype, rtype;
    private String userid;
    private String aid, count;
    private View nodataView;
    private SendFeedBackReturn sendFeedBackReturn;

    private RelativeLayout topselectionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rescue_activity);

        // initview must come first: it sets returnResult and the views that the request and the
        // handler depend on.
        initview();

        initData();

    }

    public void initview() {

        // The caller must put a serializable MainReturn in the intent extras under "returnResult".
        returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");

        nodataView = findViewById(R.id.nodata_view);

        gobackButton = (ImageButton) findViewById(R.id.reply_back);
        gobackButton.setOnClickListener(this);

        topselectionType = (RelativeLayout) findViewById(R.id.xiaoshou_top_selection_type);
        topselectionType.setOnClickListener(this);

        title = (TextView) findViewById(R.id.reply_title);

        noData = (TextView) findViewById(R.id.reply_item_empty);
        progressBar = (ProgressBar) findViewById(R.id.login_processbar);

        mCustomListView = (CustomListView) findViewById(R.id.callListView);
        mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A network type of 0 counts as offline, so a toast is shown and no request
                // starts.
                if (CSTNet.getNetType(AfterSaleRescueActivity.this) != 0) {
                    // busy allows only one request at a time. It is set here and cleared when the
                    // handler receives code 4 or 30.
                    if (!busy) {
                        busy = true;
                        // A new handler is made, page 1 is chosen and the top flag is set, all
                        // before the thread starts, so the response replaces the lists.
                        handler = new UIHandler();
                        ontoprefresh = true;
                        index = 1;
                        requestThread = new RequestThread();
                        new Thread(requestThread).start();
                    }
                } else {
                    Toast.makeText(AfterSaleRescueActivity.this,
                            getString(R.string.neterror),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The condition means position ≥ 1. Adapter items sit one position below list
                // positions, so position 0 opens nothing. Tapping position 3 opens adapter item 2.
                if ((arg2 - 1) > 0 || (arg2 - 1) == 0) {
                    gotoNext = true;
                    item = (RescueListItem) adapter.getItem(arg2 - 1);
                    Intent intent = new Intent(AfterSaleRescueActivity.this, AfterSaleRescueHistoryActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("returnResult", returnResult);
                    bundle.putSerializable("listitem", item);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            }
        });
    }

    public void initData() {
        // The handler is created before the thread starts, so the worker always has a target for
        // its message.
        handler = new UIHandler();
        if (CSTNet.getNetType(AfterSaleRescueActivity.this) != 0) {
            if (!busy) {
                busy = true;
                // The progress bar is shown only on this first load. Both handler cases hide it
                // again.
                progressBar.setVisibility(View.VISIBLE);
                requestThread = new RequestThread();
                new Thread(requestThread).start();
            }
        } else {
            Toast.makeText(AfterSaleRescueActivity.this,
                    getString(R.string.neterror),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // && binds tighter than ||, so this reads as (adapter != null && adapter.getGoToNext()) ||
        // gotoNext. Either source of navigation picks the forward animation.
        if (adapter != null && adapter.getGoToNext() || gotoNext) {
            overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
        } else {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        // Both flags are cleared so the next pause without navigation uses the back animation.
        if (adapter != null) {
            adapter.setGoToNext(false);
        }
        gotoNext = false;
    }

    @Override
    public void onClick(View v) {

        // Each popup option sets the title, dismisses the popup, records selectionType and rebinds
        // the adapter to that list. No request is made, so the filter only covers items already
        // loaded.
        switch (v.getId()) {
        case R.id.xiaoshou_top_selection_type:
            initPopWindow(getApplicationContext(), v);
            break;
        case R.id.selection_one:
            title.setText("紧急救援");
            mPopupWindow.dismiss();
            selectionType = 0;
            adapter = new RescueAdapter(AfterSaleRescueActivity.this, allitemsList, "rescuereport");
            mCustomListView.setAdapter(adapter);
            break;
        case R.id.selection_two:
            title.setText("待处理");
            mPopupWindow.dismiss();
            selectionType = 1;
            adapter = new RescueAdapter(AfterSaleRescueActivity.this, notfixitemsList, "rescuereport");
            mCustomListView.setAdapter(adapter);
            break;
        case R.id.selection_three:
            title.setText("处理中");
            mPopupWindow.dismiss();
            selectionType = 2;
            adapter = new RescueAdapter(AfterSaleRescueActivity.this, hadsureitemsList, "rescuereport");
            mCustomListView.setAdapter(adapter);
            break;
        case R.id.selection_four:
            title.setText("已完成");
            mPopupWindow.dismiss();
            selectionType = 3;
            adapter = new RescueAdapter(AfterSaleRescueActivity.this, hadyetitemsList, "rescuereport");
            mCustomListView.setAdapter(adapter);
            break;
        case R.id.selection_five:
            title.setText("不处理");
            mPopupWindow.dismiss();
            selectionType = 4;
            adapter = new RescueAdapter(AfterSaleRescueActivity.this, bufixitemsList, "rescuereport");
            mCustomListView.setAdapter(adapter);
            break;
        case R.id.reply_back:
            goBack();
            break;
        case R.id.selection_six:
            title.setText("用户取消");
            mPopupWindow.dismiss();
            selectionType = 5;
            adapter = new RescueAdapter(AfterSaleRescueActivity.this, hadcancelitemsList, "rescuereport");
            mCustomListView.setAdapter(adapter);
            break;
        default:
            break;

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // The back key goes through goBack and returns true, so the event is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private void goBack() {
        onBackPressed();
    }

    private void initPopWindow(Context med, View v) {

        // A new popup is inflated on every click on the selection bar. Its six options are wired
        // to this activity's onClick.
        View view = LayoutInflater.from(med).inflate(R.layout.driveappoint_selection_pop, null);
        mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with setOutsideTouchable, so a touch outside the
        // popup can dismiss it.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();

        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(v, 0, 0);
            mPopupWindow.setFocusable(false);
        }

        // The option labels are set in code, replacing whatever text the layout supplies.
        allcomment = (TextView) view.findViewById(R.id.selection_one);
        allcomment.setText("全部");
        allcomment.setOnClickListener(this);

        goodcomment = (TextView) view.findViewById(R.id.selection_two);
        goodcomment.setText("待处理");
        goodcomment.setOnClickListener(this);

        midcomment = (TextView) view.findViewById(R.id.selection_three);
        midcomment.setText("处理中");
        midcomment.setOnClickListener(this);

        badcomment = (TextView) view.findViewById(R.id.selection_four);
        badcomment.setText("已完成");
        badcomment.setOnClickListener(this);

        bufix = (TextView) view.findViewById(R.id.selection_five);
        bufix.setText("不处理");
        bufix.setOnClickListener(this);

        hadcancel = (TextView) view.findViewById(R.id.selection_six);
        hadcancel.setText("用户取消");
        hadcancel.setOnClickListener(this);
    }

    class RequestThread implements Runnable {

        @Override
        public void run() {
            int result = 0;
            String api = "";
            String temp = "";
            Message msg = new Message();
            try {
                // The page request is a form POST to a fixed address. Only the fields below vary
                // from one call to the next.
                api = "http://203.0.113.10/5/index.php?mod=support&code=list";
                List<NameValuePair> parames = new ArrayList<NameValuePair>();
                // aid and advid come from returnResult and the page comes from index. menuid is
                // added only when the stored rolecode is "4"; the preference defaults to "".
                parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
                parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
                parames.add(new BasicNameValuePair("page", index + ""));
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String rolecode = sp.getString("rolecode", "");
                if (rolecode.equals("4")) {
                    parames.add(new BasicNameValuePair("menuid", rolecode));
                }

                // A blocking network call on this worker thread. Any exception here or in parsing
                // ends in code 30, with the exception message in msg.obj.
                temp = Netlibrary.PostData2Url(api, parames);

                rescueListReturn = JsonHelper.toRescueListReturn(temp);

                // 4: 请求完成, 30: 连接异常
                result = 4;
                msg.what = result;

            } catch (Exception err) {
                msg.obj = err.getMessage();
                msg.what = 30;
            } finally {
                // Sent from finally, so every run delivers exactly one message and the handler
                // always clears busy.
                handler.sendMessage(msg);
            }
        }
    }

    class UIHandler extends Handler {
        /**
         * Without a Looper argument, the handler binds to the Looper of the thread that creates
         * it, which is the UI thread for every instance here.
         */
        public UIHandler() {
        }

        @SuppressLint("HandlerLeak")
        public UIHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Code 30 shows a connection-error toast, clears the busy flag, hides the progress bar
            // and finishes any running list animation.
            case 30:
                // Clearing busy re-enables refresh and load-more.
                busy = false;
                progressBar.setVisibility(View.INVISIBLE);
                if (ontoprefresh) {
                    mCustomListView.onRefreshComplete();
                }
                if (onbottomrefresh) {
                    mCustomListView.onLoadMoreComplete();
                    // Undoes the increment made in onLoadMore, so a retry asks for the same page.
                    // The guard keeps index at 1 or more.
                    if (index > 1)
                        index--;
                }
                Toast.makeText(AfterSaleRescueActivity.this, getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
                break;
            case 4:
                busy = false;
                progressBar.setVisibility(View.INVISIBLE);
                // Success requires a non-null sys block whose ret is 100. Anything else takes the
                // requesterror branch below.
                if (rescueListReturn.getSys() != null && 100 == rescueListReturn.getSys().getRet()) {

                    // A pull-to-refresh clears all six lists before page 1 is added, so the
                    // refresh replaces the data rather than appending to it.
                    if (ontoprefresh) {
                        allitemsList.clear();
                        notfixitemsList.clear();
                        hadsureitemsList.clear();
                        hadyetitemsList.clear();
                        bufixitemsList.clear();
                        hadcancelitemsList.clear();
                    }

                    // The empty view appears only when the first page has no items. An empty later
                    // page leaves the loaded list on screen.
                    if (rescueListReturn.getItems().size() == 0 && index == 1) {
                        nodataView.setVisibility(View.VISIBLE);
                    } else {
                        nodataView.setVisibility(View.GONE);
                    }

                    // Each item is appended to allitemsList and to the status list whose label it
                    // matches. Because the labels are distinct strings, an item lands in at most
                    // one status list.
                    for (int i = 0; i < rescueListReturn.getItems().size(); i++) {
                        allitemsList.add(rescueListReturn.getItems().get(i));
                        if (rescueListReturn.getItems().get(i).getStatus().equals("待处理")) {
                            notfixitemsList.add(rescueListReturn.getItems().get(i));
                        }
                        if (rescueListReturn.getItems().get(i).getStatus().equals("处理中")) {
                            hadsureitemsList.add(rescueListReturn.getItems().get(i));
                        }
                        if (rescueListReturn.getItems().get(i).getStatus().equals("已完成")) {
                            hadyetitemsList.add(rescueListReturn.getItems().get(i));
                        }
                        if (rescueListReturn.getItems().get(i).getStatus().equals("不处理")) {
                            bufixitemsList.add(rescueListReturn.getItems().get(i));
                        }
                        if (rescueListReturn.getItems().get(i).getStatus().equals("用户取消")) {
                            hadcancelitemsList.add(rescueListReturn.getItems().get(i));
                        }
                    }

                    // When getTotal() is under 20, load-more is disabled. Otherwise it is enabled,
                    // and the listener is installed again on each successful response.
                    if (rescueListReturn.getTotal() < 20) {
                        mCustomListView.setCanLoadMore(false);
                    } else {
                        mCustomListView.setCanLoadMore(true);
                        mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

                            @Override
                            public void onLoadMore() {
                                if (CSTNet.getNetType(AfterSaleRescueActivity.this) != 0) {
                                    if (!busy) {
                                        busy = true;
                                        // index is incremented before the thread starts, so the
                                        // worker sends the next page number.
                                        index++;
                                        requestThread = new RequestThread();
                                        new Thread(requestThread).start();
                                        handler = new UIHandler();
                                        ontoprefresh = false;
                                        onbottomrefresh = true;
                                    }
                                } else {
                                    Toast.makeText(AfterSaleRescueActivity.this,
                                            getString(R.string.neterror),
                                            Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                    }

                    // After a load-more, the adapter is rebuilt on the selected list and scrolled
                    // to size minus getTotal(). With 40 items in allitemsList and getTotal() of
                    // 20, the selection becomes 20.
                    if (onbottomrefresh) {
                        if (selectionType == 0) {
                            adapter = new RescueAdapter(AfterSaleRescueActivity.this, allitemsList, "rescuereport");
                            mCustomListView.setAdapter(adapter);
                            mCustomListView.setSelection(allitemsList.size() - rescueListReturn.getTotal());
                        } else if (selectionType == 1) {
                            adapter = new RescueAdapter(AfterSaleRescueActivity.this, notfixitemsList, "rescuereport");
                            mCustomListView.setAdapter(adapter);
                            mCustomListView.setSelection(notfixitemsList.size() - rescueListReturn.getTotal());
                        } else if (selectionType == 2) {
                            adapter = new RescueAdapter(AfterSaleRescueActivity.this, hadsureitemsList, "rescuereport");
                            mCustomListView.setAdapter(adapter);
                            mCustomListView.setSelection(hadsureitemsList.size() - rescueListReturn.getTotal());
                        } else if (selectionType == 3) {
                            adapter = new RescueAdapter(AfterSaleRescueActivity.this, hadyetitemsList, "rescuereport");
                            mCustomListView.setAdapter(adapter);
                            mCustomListView.setSelection(hadyetitemsList.size() - rescueListReturn.getTotal());
                        } else if (selectionType == 4) {
                            adapter = new RescueAdapter(AfterSaleRescueActivity.this, bufixitemsList,
                                    "rescuereport");
                            mCustomListView.setAdapter(adapter);
                            mCustomListView.setSelection(bufixitemsList.size() - rescueListReturn.getTotal());
                        } else if (selectionType == 5) {
                            adapter = new RescueAdapter(AfterSaleRescueActivity.this, hadcancelitemsList,
                                    "rescuereport");
                            mCustomListView.setAdapter(adapter);
                            mCustomListView.setSelection(hadcancelitemsList.size() - rescueListReturn.getTotal());
                        }
                    } else {
                        // On the first load or a refresh, the list scrolls to the top. For
                        // selectionType 0 the adapter is bound to this response's item list
                        // itself, not to allitemsList.
                        if (selectionType == 0) {
                            adapter = new RescueAdapter(AfterSaleRescueActivity.this, rescueListReturn.getItems(),
                                    "rescuereport");
                            mCustomListView.setAdapter(adapter);
                            mCustomListView.setSelection(0);
                        } else if (selectionType == 1) {
                            adapter = new RescueAdapter(AfterSaleRescueActivity.this, notfixitemsList, "rescuereport");
                            mCustomListView.setAdapter(adapter);
                            mCustomListView.setSelection(0);
                        } else if (selectionType == 2) {
                            adapter = new RescueAdapter(AfterSaleRescueActivity.this, hadsureitemsList, "rescuereport");
                            mCustomListView.setAdapter(adapter);
                            mCustomListView.setSelection(0);
                        } else if (selectionType == 3) {
                            adapter = new RescueAdapter(AfterSaleRescueActivity.this, hadyetitemsList, "rescuereport");
                            mCustomListView.setAdapter(adapter);
                            mCustomListView.setSelection(0);
                        } else if (selectionType == 4) {
                            adapter = new RescueAdapter(AfterSaleRescueActivity.this, bufixitemsList, "rescuereport");
                            mCustomListView.setAdapter(adapter);
                            mCustomListView.setSelection(0);
                        } else if (selectionType == 5) {
                            adapter = new RescueAdapter(AfterSaleRescueActivity.this, hadcancelitemsList,
                                    "rescuereport");
                            mCustomListView.setAdapter(adapter);
                            mCustomListView.setSelection(0);
                        }
                    }

                    // Finishes whichever list animation started the request.
                    if (ontoprefresh) {
                        adapter.notifyDataSetChanged();
                        mCustomListView.onRefreshComplete();
                    }
                    if (onbottomrefresh) {
                        adapter.notifyDataSetChanged();
                        mCustomListView.onLoadMoreComplete();
                    }
                } else {
                    // The server answered but not with 100. The animations are ended, a load-more
                    // rolls index back as in code 30, and the lists stay unchanged.
                    Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT)
                            .show();
                    if (ontoprefresh) {
                        mCustomListView.onRefreshComplete();
                    }
                    if (onbottomrefresh) {
                        mCustomListView.onLoadMoreComplete();
                        if (index > 1)
                            index--;
                    }
                }
                break;
            default:
                break;
            }
        }
    }

}
