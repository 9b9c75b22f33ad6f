/*
 * Loads a paged ranking list from the server on a background thread and shows four summary counts
 * plus the list's items in a custom list view with pull-to-refresh and load-more. A first load, a
 * pull-down refresh or a load-more first sets busy, the mode flags and the page index, then starts
 * a RequestThread. The thread posts the account id and page, parses the reply into sr and sends a
 * what 4 (success) or what 30 (failure) message to UIHandler. The handler runs on the thread that
 * created it, fills the views, merges items into allitemsList, rebuilds the adapter and ends the
 * pending refresh or load. The handler must exist before each thread starts, because the thread
 * always finishes by sending through it.
 */
package com.torvifen.datasale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.SaleManagerGuWenListAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleManagerRankItem;
import com.torvifen.model.SaleManagerRankReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fragment that shows the ranking list and its summary counts, and refreshes them by pull-down or
 * pages them in by load-more.
 */
public class SaleManagerGuWenFragment extends Fragment implements View.OnClickListener {
    /**
     * Page name passed to both the page-start and page-end analytics calls, so the two calls are
     * paired under the same name.
     */
    private final String mPageName = "SaleManagerGuWenFragment";
    protected Context mContext;
    protected Activity mActivity;
    private CustomListView mCustomListView;
    private TextView customers;
    private TextView tusers;
    private TextView ausers;
    private TextView cusers;
    private View nodataView;
    /**
     * True while a pull-down refresh is pending; the handler then clears allitemsList before
     * adding the new page and calls onRefreshComplete.
     */
    private boolean ontoprefresh;
    private boolean gotoNext;
    /**
     * Allows only one request at a time. It is set before a thread starts and cleared when a what
     * 4 or what 30 message is handled.
     */
    private boolean busy;
    private RequestThread requestThread;
    private UIHandler handler;
    private View listview_header_title_view;
    private MainReturn returnResult;
    /**
     * Latest parsed reply, written by the worker thread just before it sends what 4 and read by
     * the handler only after that message arrives.
     */
    private SaleManagerRankReturn sr;
    /**
     * Set by load-more; the handler then builds the adapter over the whole accumulated list and
     * calls onLoadMoreComplete.
     */
    private boolean onbottomrefresh;
    private SaleManagerGuWenListAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Items gathered across every page loaded so far; a refresh empties it before the first page
     * is added again.
     */
    public ArrayList<SaleManagerRankItem> allitemsList = new ArrayList<>();
    /**
     * Page number sent as "page": it starts at 1, is reset to 1 on refresh and is raised by
     * load-more. A failed load-more lowers it again but never below 1, so a failed request for
     * page 4 leaves it at 3.
     */
    private int index = 1;
    protected View view;


    String aid;

    public SaleManagerGuWenFragment() {
        super();
    }

    /**
     * Keeps the context and the login result; with a non-null context, initData starts the first
     * request as soon as the view is built.
     */
    public SaleManagerGuWenFragment(Context mContext, String aid, MainReturn returnResult) {
        super();
        this.mActivity = getActivity();
        this.mContext = mContext;
        this.returnResult = returnResult;
    }

    /**
     * Inflates the layout, then initView before initData, because initData shows progressBar,
     * which initView looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.activity_salemanager_guwen, container, false);
        initView();
        initData();
        return view;
    }

    private void initView() {
        customers = (TextView) view.findViewById(R.id.company_item_fans);
        tusers = (TextView) view.findViewById(R.id.company_item_customers);
        ausers = (TextView) view.findViewById(R.id.company_item_binds);
        cusers = (TextView) view.findViewById(R.id.company_carstyle_binds);
        nodataView = view.findViewById(R.id.nodata_view);
        progressBar = (ProgressBar) view.findViewById(R.id.login_processbar);
        // The header is inflated from the given context when there is one, otherwise from the host
        // activity.
        if (mContext != null) {
            listview_header_title_view = LayoutInflater.from(mContext).inflate(R.layout.salemanager_listview_header_titleview, null);
        } else {
            listview_header_title_view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.salemanager_listview_header_titleview, null);
        }
        mCustomListView = (CustomListView) view.findViewById(R.id.callListView);
        // 添加滑动监听，下拉刷新数据
        mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            // A network type of 0 counts as offline and only shows a toast; otherwise, when no
            // request is running, this resets to page 1 and marks the request as a refresh so the
            // list gets replaced.
            @Override
            public void onRefresh() {
                if (CSTNet.getNetType(mContext) != 0) {
                    if (!busy) {
                        busy = true;
                        // A fresh handler is created here on the UI thread, where this callback
                        // runs, so the result is handled there too.
                        handler = new UIHandler();
                        ontoprefresh = true;
                        index = 1;
                        requestThread = new RequestThread();
                        new Thread(requestThread).start();
                    }

                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * The handler is created before anything else because every RequestThread ends by sending to
     * it. Nothing is requested when mContext is null.
     */
    public void initData() {
        handler = new UIHandler();
        if (mContext != null) {
            if (CSTNet.getNetType(mContext) != 0) {
                if (!busy) {
                    busy = true;
                    // Shown for the first load only; the handler hides it on both the success and
                    // the failure path.
                    progressBar.setVisibility(View.VISIBLE);
                    requestThread = new RequestThread();
                    new Thread(requestThread).start();
                }

            } else {
                Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
            }
        }

    }


    @Override
    public void onClick(View v) {
    }

    /**
     * Runs the blocking HTTP call off the UI thread. Any exception becomes a what 30 message
     * carrying its text. The finally block sends the message on both paths, so busy is released
     * either way.
     */
    class RequestThread implements Runnable {

        @Override
        public void run() {
            Message msg = new Message();
            try {
                String api = "http://203.0.113.10/5/index.php?mod=statis&code=advrank";
                List<NameValuePair> parames = new ArrayList<NameValuePair>();
                // The account id comes from the login result when one was supplied, otherwise from
                // the "aid" default preference, with an empty string when that key is absent.
                if (returnResult != null) {
                    parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
                } else {
                    SharedPreferences sprefs;
                    if (mContext != null) {
                        sprefs = PreferenceManager
                                .getDefaultSharedPreferences(mContext);
                    } else {
                        sprefs = PreferenceManager
                                .getDefaultSharedPreferences(getActivity());
                    }
                    parames.add(new BasicNameValuePair("aid", sprefs.getString(
                            "aid", "")));
                }
                // Page number sent as a decimal string, such as "2" for the second page.
                parames.add(new BasicNameValuePair("page", index + ""));
                String temp = Netlibrary.PostData2Url(api, parames);
                sr = JsonHelper.toSaleManagerRankReturn(temp);
                msg.what = 4;
            } catch (Exception e) {
                msg.obj = (Object) e.getMessage();
                msg.what = 30;
            } finally {
                handler.sendMessage(msg);
            }
        }
    }

    class UIHandler extends Handler {
        public UIHandler() {
            super();

        }

        @SuppressLint("HandlerLeak")
        public UIHandler(Looper looper) {
            super(looper);

        }

        /**
         * Runs on the handler's thread, so touching views here is allowed. Both cases clear busy
         * first, which lets the next refresh or load-more start.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    busy = false;
                    progressBar.setVisibility(View.INVISIBLE);
                    // A reply counts as good only when its status block is present and its code is
                    // 100. Any other reply shows a toast, ends the pending indicator and undoes a
                    // load-more page increment.
                    if (sr.getSys() != null && 100 == sr.getSys().getRet()) {
                        customers.setText(sr.getCustomers());
                        tusers.setText(sr.getTelusers());
                        ausers.setText(sr.getAdvusers());
                        cusers.setText(sr.getCarusers());
                        // The empty view appears only when the first page has no items; an empty
                        // later page leaves the rows already shown.
                        if (sr.getItems().size() == 0 && index == 1) {
                            nodataView.setVisibility(View.VISIBLE);
                        } else {
                            nodataView.setVisibility(View.GONE);
                        }
                        if(ontoprefresh) {
                            allitemsList.clear();
                        }
                        for(int i=0;i<sr.getItems().size();i++) {
                            allitemsList.add(sr.getItems().get(i));
                        }
                        /////////////////////////////以下是适配器实现//////////////////////////////////
                        if (sr.getTotal() < 20) {
                            mCustomListView.setCanLoadMore(false);
                        } else { // 添加滑动监听，上拉加载更多数据
                            mCustomListView.setCanLoadMore(true);
                            mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    if (CSTNet.getNetType(mContext) != 0) {
                                        if (!busy) {
                                            busy = true;
                                            handler = new UIHandler();
                                            // Clears the refresh flag so that the next reply is
                                            // added to allitemsList instead of replacing it.
                                            ontoprefresh = false;
                                            onbottomrefresh = true;
                                            index++;
                                            requestThread = new RequestThread();
                                            new Thread(requestThread).start();
                                        }
                                    } else {
                                        Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }

                        // After load-more, the adapter covers the whole accumulated list, and the
                        // selection is set to its size minus the reply's total. With 40 items held
                        // and a total of 20, row 20 is selected.
                        if(onbottomrefresh) {
                            adapter = new SaleManagerGuWenListAdapter(mContext, allitemsList, returnResult);
                            mCustomListView.setAdapter(adapter);
                            mCustomListView.setSelection(allitemsList.size() - sr.getTotal());
                        } else {
                            // Otherwise the adapter covers only this reply's items, and the list
                            // scrolls back to the top.
                            adapter = new SaleManagerGuWenListAdapter(mContext, sr.getItems(), returnResult);
                            mCustomListView.setAdapter(adapter);
                            mCustomListView.setSelection(0);
                        }
                        // Ends whichever indicator is pending, so the list stops showing its
                        // refresh or loading state.
                        if(ontoprefresh) {
                            adapter.notifyDataSetChanged();
                            mCustomListView.onRefreshComplete();
                        }
                        if(onbottomrefresh) {
                            adapter.notifyDataSetChanged();
                            mCustomListView.onLoadMoreComplete();
                        }
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
                        if (ontoprefresh) {
                            mCustomListView.onRefreshComplete();
                        } else if (onbottomrefresh) {
                            mCustomListView.onLoadMoreComplete();
                            if (index > 1)
                                index--;
                        }
                    }
                    break;
                // A network or parse failure gets the same clean-up as a bad reply, but with the
                // link-error message.
                case 30:
                    busy = false;
                    progressBar.setVisibility(View.INVISIBLE);
                    if (ontoprefresh) {
                        mCustomListView.onRefreshComplete();
                    } else if (onbottomrefresh) {
                        mCustomListView.onLoadMoreComplete();
                        if (index > 1)
                            index--;
                    }
                    Toast.makeText(mContext, mContext.getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts analytics timing for this page; onPause ends it under the same name.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }
}
