/*
 * Shows a sales report list for one report type, with pull-to-refresh and load-more paging.
 * initData reads the id, the report type and the MainReturn from the intent, then starts a
 * RequestThread. The thread posts aid, type, an optional start date and, past page 1, the nexttime
 * cursor from the previous reply; it then parses the result and messages UIHandler. UIHandler
 * clears the accumulated list on refresh, appends the new items, decides whether load-more is
 * allowed and rebuilds the adapter. The busy flag keeps one request in flight, and the
 * ontoprefresh and onbottomrefresh flags choose the list the adapter shows and the completion call
 * the list view gets.
 */
package com.torvifen.dealerreport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.adapter.DealerReportBusinessReportListAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.model.SaleReportUserReportReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DealerReportBusinessReportActivity extends Activity {

    private DealerReportBusinessReportListAdapter adapter;

    /**
     * Rows gathered across pages; it is cleared only when a pull-to-refresh reply succeeds.
     */
    public ArrayList<SaleReportUserReportItem> allitemsList = new ArrayList<SaleReportUserReportItem>();

    private UIHandler handler;

    private CustomListView mCustomListView;

    private RequestThread requestThread;

    private MainReturn returnResult;

    private boolean gotoNext;

    /**
     * Page counter: page 1 sends no time parameter, and later pages send the previous reply's
     * nexttime.
     */
    private int index = 1;

    private boolean busy;
    private ProgressBar progressBar;

    private boolean ontoprefresh;

    private boolean onbottomrefresh;

    String reportType;
    String aid;
    String userid;
    protected View nodataView;
    private TextView noData;
    /**
     * Last parsed reply; RequestThread reads its nexttime for the next page, so it must hold a
     * reply before index goes past 1.
     */
    private SaleReportUserReportReturn saleReturn;
    /**
     * 页面名，umeng使用
     */
    private final String mPageName = "DealerReportUserReportFragment";
    protected Activity mActivity;
    protected Context mContext;

    protected View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is taken from the com.baidu.navisdk R class imported above, while every view
        // id comes from the managerclient R class.
        setContentView(R.layout.nsdk_layout_rg_hud_view);
        initView();
        initData();
    }

    private void initView() {
        nodataView = findViewById(com.torvifen.managerclient.R.id.nodata_view);
        noData = (TextView)findViewById(com.torvifen.managerclient.R.id.reply_item_empty);

        progressBar = (ProgressBar) findViewById(com.torvifen.managerclient.R.id.login_processbar);
        mCustomListView = (CustomListView) findViewById(com.torvifen.managerclient.R.id.callListView);

        // Pull-to-refresh restarts from page 1 when a network is present and no request is
        // running.
        mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (CSTNet.getNetType(getApplicationContext()) != 0) {// 有网络连接
                    if (!busy) {
                        busy = true;
                        // Resetting to page 1 drops the "time" cursor, so the request returns the
                        // first page again.
                        // index  页码 【分页使用】
                        index = 1;
                        requestThread = new RequestThread();
                        new Thread(requestThread).start();
                        // This replaces the handler field after the thread has already started.
                        handler = new UIHandler();

                        // onbottomrefresh is not reset here, so after an earlier load-more both
                        // flags are true; the reply then clears the list and also takes the
                        // accumulated-list path.
                        ontoprefresh = true;
                    }

                } else {
                    Toast.makeText(getApplicationContext(), getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
                }

            }

        });
    }


    public void initData() {

        // getExtras() is dereferenced without a check, so the starting intent must carry extras.
        userid = getIntent().getExtras().getString("id");
        reportType = getIntent().getExtras().getString("reportType");    // 报表类型

        returnResult = (MainReturn) this
                .getIntent().getExtras().getSerializable("returnResult");

        // Created before the thread starts, because RequestThread sends its result through this
        // field.
        handler = new UIHandler();
        if (CSTNet.getNetType(getApplicationContext()) != 0) {// 有网络连接
            if (!busy) {
                busy = true;
                progressBar.setVisibility(View.VISIBLE);   //初次进入该Activity 则显示启动加载
                requestThread = new RequestThread();
                new Thread(requestThread).start();

            }
        } else {
            Toast.makeText(getApplicationContext(), getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 在后台线程请求报表数据，结果通过handler发送。
     */
    class RequestThread implements Runnable {
        @Override
        public void run() {
            Message msg = new Message();
            try {
                String api = "http://203.0.113.10/5/index.php?mod=report&code=sell";
                List<NameValuePair> parames = new ArrayList<NameValuePair>();

                // aid comes from returnResult, falling back to preferences when it is null;
                // "mindate" below is sent only when returnResult is present.
                if (returnResult != null) {
                    parames.add(new BasicNameValuePair("aid", returnResult
                            .getAid()));
                } else {
                    SharedPreferences sprefs = PreferenceManager
                            .getDefaultSharedPreferences(getApplicationContext());
                    parames.add(new BasicNameValuePair("aid", sprefs.getString("aid", "")));
                }
                // Page 1 sends no time; from page 2 on, the cursor comes from saleReturn, the
                // previous reply.
                if (index != 1)
                    parames.add(new BasicNameValuePair("time", saleReturn
                            .getNexttime()));
                parames.add(new BasicNameValuePair("type", reportType));   // 报表类型
                if (returnResult != null)
                    parames.add(new BasicNameValuePair("mindate", returnResult
                            .getStartdate()));   // 日期 【局部】
                // 返回结果
                String temp = Netlibrary.PostData2Url(api, parames);

                saleReturn = JsonHelper
                        .toSaleReportUserReportReturn(temp);

                msg.what = 4;// 返回正常的得到数据
            } catch (Exception e) {// 处理异常
                msg.obj = e.getMessage();
                msg.what = 30;
            } finally {
                // Code 4 on success and 30 on any exception; both branches clear busy.
                handler.sendMessage(msg);
            }
        }
    }

    // 更新UI界面
    class UIHandler extends Handler {
        public UIHandler() {
        }

        @SuppressLint("HandlerLeak")
        public UIHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {// 接收消息并且构造View
            switch (msg.what) {
                case 4:// 获取数据成功之后更新UI
                    busy = false;
                    progressBar.setVisibility(View.INVISIBLE);

                    // Only a sys block with ret 100 counts as a good reply; anything else shows
                    // the request-error toast.
                    if (saleReturn.getSys() != null
                            && 100 == saleReturn.getSys().getRet()) {// 返回正确

                        /*
                         *如果是刷新则清空集合
                         */
                        if (ontoprefresh) {
                            allitemsList.clear();
                        }

                        // The empty view appears only when page 1 comes back with no items.
                        if (saleReturn.getItems().size() == 0
                                && index == 1)
                            nodataView.setVisibility(View.VISIBLE);
                        else
                            nodataView.setVisibility(View.GONE);

                        for (int i = 0; i < saleReturn.getItems().size(); i++) {
                            allitemsList.add(saleReturn.getItems().get(i));
                        }

                        // With total 3, load-more is disabled; with total 8 it is enabled, and the
                        // listener is installed again on every good reply.
                        if (saleReturn.getTotal() < 5) { //无分页查询
                            mCustomListView.setCanLoadMore(false);
                        } else {
                            mCustomListView.setCanLoadMore(true);
                            mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
                                /**
                                 *滑动到底部加载更多数据
                                 */
                                @Override
                                public void onLoadMore() {
                                    if (CSTNet.getNetType(getApplicationContext()) != 0) {// 有网络连接
                                        if (!busy) {
                                            busy = true;
                                            index++;
                                            requestThread = new RequestThread();
                                            new Thread(requestThread).start();
                                            handler = new UIHandler();

                                            ontoprefresh = false;
                                            onbottomrefresh = true;
                                        }

                                    } else {
                                        Toast.makeText(getApplicationContext(), getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }

                        // On the load-more path the adapter wraps allitemsList and the selection
                        // is its size minus total, so 15 rows with total 5 selects row 10;
                        // otherwise only the latest page's items show, starting from the top.
                        if (onbottomrefresh) {//底部刷新
                            adapter = new DealerReportBusinessReportListAdapter(
                                    DealerReportBusinessReportActivity.this, allitemsList, reportType, returnResult);
                            mCustomListView.setAdapter(adapter);
                            mCustomListView.setSelection(allitemsList.size() - saleReturn.getTotal());
                        } else {
                            adapter = new DealerReportBusinessReportListAdapter(
                                    DealerReportBusinessReportActivity.this, saleReturn.getItems(), reportType, returnResult);
                            mCustomListView.setAdapter(adapter);
                            mCustomListView.setSelection(0);
                        }

                        if (ontoprefresh) {//顶部刷新
                            adapter.notifyDataSetChanged(); // 通知ListView数据已经改变，刷新
                            mCustomListView.onRefreshComplete();
                        }

                        if (onbottomrefresh) {//底部刷新
                            adapter.notifyDataSetChanged(); // 通知ListView数据已经改变，刷新
                            mCustomListView.onLoadMoreComplete();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), getString(com.torvifen.managerclient.R.string.requesterror), Toast.LENGTH_SHORT).show();
                        // Both completion calls are ended when their flag is set, and index drops
                        // only while above 1, so a failed load-more never takes the page below 1.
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
                // Any exception in RequestThread lands here; the list view's pending refresh or
                // load-more is completed and a link-error toast is shown.
                case 30:
                    busy = false;
                    progressBar.setVisibility(View.INVISIBLE);
                    if (ontoprefresh) {
                        mCustomListView.onRefreshComplete();
                    }
                    if (onbottomrefresh) {
                        mCustomListView.onLoadMoreComplete();
                        if (index > 1)
                            index--;
                    }
                    Toast.makeText(getApplicationContext(),
                            getString(com.torvifen.managerclient.R.string.linkerror), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 界面使用率统计
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(mPageName);
        // The transition is set on getParent(), so this screen must run inside a hosting activity;
        // only the adapter's flag picks the forward animation.
        if (adapter != null && adapter.getGoToNext()) {
            getParent().overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, com.torvifen.managerclient.R.anim.push_left_out);
        } else {
            getParent().overridePendingTransition(com.torvifen.managerclient.R.anim.push_right_in, com.torvifen.managerclient.R.anim.push_right_out);
        }
        if (adapter != null) {
            // Reset so the next pause without a new tap uses the right-in/right-out pair.
            adapter.setGoToNext(false);
        }
    }

}
