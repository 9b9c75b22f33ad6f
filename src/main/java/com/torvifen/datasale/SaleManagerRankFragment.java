/*
 * Shows a sales ranking screen: four totals in text views and a list of ranked rows. When the view
 * is created, a background Runnable posts an "aid" parameter to a fixed endpoint and parses the
 * reply into sr. It then sends what=4 on success or what=30 on any exception to UIHandler, which
 * updates the views on the thread that created it. Pull-to-refresh goes through the same path, and
 * the busy flag allows only one request at a time. The handler must exist before the worker
 * finishes, because the worker always sends its message through it.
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

import com.torvifen.adapter.RankAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleManagerRankReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SaleManagerRankFragment extends Fragment implements View.OnClickListener{
    protected Activity mActivity;
    protected Context mContext;
    /**
     * Set to true just before a worker starts and cleared by the handler on either result, so
     * overlapping refreshes are ignored.
     */
    private boolean busy;
    protected View view;
    private RequestThread requestThread;
    private UIHandler handler;
    /**
     * Written by the worker thread and read on the handler's thread only after message 4 arrives.
     */
    private SaleManagerRankReturn sr;
    private TextView customers;
    private TextView tusers;
    private TextView ausers;
    private TextView cusers;
    private RankAdapter adapter;
    /**
     * Only ever set to 1, so an empty item list always shows the no-data view.
     */
    private int index = 1;
    private ProgressBar progressBar;
    protected View nodataView;
    /**
     * Set only by pull-to-refresh; tells the handler to close the list's refresh header.
     */
    private boolean ontoprefresh;//下拉刷新
    private MainReturn returnResult;
    private CustomListView mCustomListView;
    private boolean gotoNext;
    private final String mPageName = "SaleManagerRankFragment";
    private int netRequestCount = 0;
    public SaleManagerRankFragment() {

    }

    /**
     * The context is used for network checks, toasts and the adapter. The MainReturn supplies the
     * aid that is sent; when it is null, the worker reads aid from the default shared preferences
     * instead.
     */
    public SaleManagerRankFragment(Context mContext, String uid, MainReturn mainReturn) {
        mActivity = getActivity();
        this.mContext = mContext;
        returnResult=mainReturn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = inflater.inflate(R.layout.activity_salemanager_rank, container,false);

        // initView must run first, because initData shows progressBar, which initView looks up.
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
        mCustomListView = (CustomListView)view.findViewById(R.id.callListView);
        mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A net type of 0 counts as no connection and only shows a toast.
                if(0!=CSTNet.getNetType(mContext))
                {
                    // While a request is in flight, a new pull is dropped and no new worker
                    // starts.
                    if(false==busy)
                    {
                        busy=true;
                        requestThread = new RequestThread();
                        new Thread(requestThread).start();
                        handler=new UIHandler();
                        ontoprefresh=true;
                        // Resetting to 1 lets an empty reply show the no-data view.
                        index=1;
                    }
                }
                else
                {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.neterror), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // Paging is off; each reply replaces the whole adapter.
        mCustomListView.setCanLoadMore(false);
    }

    /**
     * 初始化数据
     */
    public void initData() {
            // Created before the worker starts and on the calling (UI) thread, so messages sent
            // from run() are handled there.
            handler = new UIHandler();
        // With the no-argument constructor mContext is null, so nothing loads and no toast is
        // shown.
        if (mContext != null) {
            if (0 != CSTNet.getNetType(mContext)) {
                if (false == busy) {
                    busy = true;
                    progressBar.setVisibility(View.VISIBLE);
                    requestThread = new RequestThread();
                    new Thread(requestThread).start();
                }
            } else {
                Toast.makeText(mContext,
                        mContext.getString(R.string.neterror), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    class RequestThread implements Runnable {
        @Override
        public void run() {
            // Exactly one message is sent, from the finally block, carrying what=4 or what=30.
            Message msg = new Message();
            try {
                String api = "http://203.0.113.10/5/index.php?mod=statis&code=sindex";
                List<NameValuePair> parames = new ArrayList<NameValuePair>();

                // The aid comes from the MainReturn when one was given; otherwise it falls back to
                // the stored preference.
                if(null!=returnResult){
                    parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
                }else{
                    SharedPreferences sprefs;
                    if(mContext!=null){
                        sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    }else{
                        // When no aid is stored, an empty string is sent.
                        sprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    }
                    parames.add(new BasicNameValuePair("aid", sprefs.getString("aid",
                    "")));
                }
                // A network or parse failure throws here and turns the message into what=30, with
                // the exception text in obj.
                String temp = Netlibrary.PostData2Url(api, parames);
                sr = JsonHelper.toSaleManagerRankReturn(temp);
                msg.what = 4;
            } catch (Exception e) {
                msg.obj=e.getMessage();
                msg.what = 30;
            } finally {
                handler.sendMessage(msg);
            }
        }
    }

    class UIHandler extends Handler {
        public UIHandler() {

        }
        @SuppressLint("HandlerLeak")
        public UIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 4:
                // busy is cleared here on success and in what=30 on failure. onRefresh and
                // initData both skip further requests while it is true.
                busy = false;
                progressBar.setVisibility(View.INVISIBLE);
                // 更新UI等操作
                if (null != sr.getSys()
                        && 100 == sr.getSys().getRet()) {
                    customers.setText(sr.getCustomers());
                    tusers.setText(sr.getTelusers());
                    ausers.setText(sr.getAdvusers());
                    cusers.setText(sr.getCarusers());
                    // Example: a reply with 0 items and index 1 shows the no-data view and leaves
                    // the previous adapter, if any, in place.
                    if(0==sr.getItems().size()&&1==index){
                        nodataView.setVisibility(View.VISIBLE);
                    }
                    else{
                        nodataView.setVisibility(View.GONE);
                        // A new adapter is built for each reply instead of updating the old one.
                        adapter = new RankAdapter(mContext, sr.getItems(), returnResult);
                        mCustomListView.setAdapter(adapter);
                    }
                    // The refresh header is closed only for pull-to-refresh.
                    // ontoprefresh is never reset, so later successes also take this branch.
                    if(ontoprefresh)
                    {
                        // adapter stays null if every reply so far has been empty.
                        if(null!=adapter) {
                            adapter.notifyDataSetChanged();
                        }
                        mCustomListView.onRefreshComplete();
                    }

                } else {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.requesterror), Toast.LENGTH_SHORT)
                            .show();
                    if(ontoprefresh)
                    {
                        mCustomListView.onRefreshComplete();
                    }
                }
                break;
            // Failure path: clears busy and the spinner and closes the refresh header, so a new
            // pull can start.
            case 30:
                busy = false;
                progressBar.setVisibility(View.INVISIBLE);
                if(ontoprefresh)
                {
                    mCustomListView.onRefreshComplete();
                }
                Toast.makeText(mContext,
                        mContext.getString(R.string.linkerror), Toast.LENGTH_SHORT)
                        .show();
                break;
            default:
                break;
            }
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		 // Paired with onPageEnd in onPause to time this page in analytics.
		 MobclickAgent.onPageStart(mPageName); 
	} 

	@Override
	public void onPause() {
		super.onPause(); 
		 MobclickAgent.onPageEnd(mPageName);
	}
}
