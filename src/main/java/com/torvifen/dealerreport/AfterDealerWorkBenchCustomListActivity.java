/*
 * Shows a paged list of users fetched from a report endpoint, and opens a guest-data screen for
 * the row that is tapped. onCreate reads the passed MainReturn and count and wires the views.
 * initData then starts a RequestThread, which posts the page number, aid and a fixed stype, parses
 * the reply and sends a message to UIHandler on the main thread. UIHandler shows or hides the
 * empty view, appends rows to allitemsList, decides whether paging is allowed and rebuilds the
 * adapter; the load-more listener it installs raises index and starts the next request. The shared
 * busy flag keeps one request in flight at a time.
 */
package com.torvifen.dealerreport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.ContactsAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.ManagerUser;
import com.torvifen.model.ManagerUserListReturn;
import com.torvifen.serviceworkbench.CSTReportServiceGuestDataActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AfterDealerWorkBenchCustomListActivity extends Activity implements View.OnClickListener {

    private CustomListView mCustomListView;

    private ContactsAdapter adapter;

    /**
     * Set before a request thread starts and cleared by UIHandler on both reply codes; initData
     * and onLoadMore start nothing while it is true.
     */
    private boolean busy;

    private ProgressBar progressBar;

    private UIHandler handler;

    private RequestThread requestThread;

    private ImageButton gobackButton;

    private View nodataView;

    /**
     * Nothing in this class sets this to true, so the refresh-completion branch in UIHandler does
     * not run here.
     */
    private boolean ontoprefresh;

    /**
     * Set by onLoadMore and not cleared afterwards, so after one load-more every later reply takes
     * the accumulated-list path, and every later failure steps index back.
     */
    private boolean onbottomrefresh;

    private String count;

    /**
     * Set when a row is tapped and reset in onPause once the exit animation has been chosen.
     */
    private boolean gotoNext = false;

    private MainReturn returnResult;

    private ManagerUserListReturn userListReturn;

    private View listview_header_title_view;

    private TextView historytv;

    /**
     * 1-based page number, sent as text in the page parameter; raised before a load-more request
     * and lowered again when that request fails.
     */
    private int index = 1;

    private int selectionType = 0;

    /**
     * Holds every page received, in arrival order, including page 1, so it already has the first
     * page before any load-more.
     */
    public ArrayList<ManagerUser> allitemsList = new ArrayList<ManagerUser>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dealerreport_userreport_customlist);
        initView();
        initData();

    }

    private void initView() {
        // getExtras() is dereferenced without a check, so the starting intent must carry extras;
        // the aid that RequestThread posts comes from returnResult.
        returnResult = (MainReturn) this.getIntent().getExtras()
                .getSerializable("returnResult");
        count = this.getIntent().getExtras().getString("count");
        // The back button is looked up by this resource id, and onClick matches the same id to
        // call goBack.
        gobackButton = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
        gobackButton.setOnClickListener(this);

        nodataView = findViewById(R.id.nodata_view);
        progressBar = (ProgressBar) findViewById(R.id.login_processbar);
        listview_header_title_view = LayoutInflater.from(
                getApplicationContext()).inflate(
                R.layout.listview_header_titleview, null);
        historytv = (TextView) listview_header_title_view
                .findViewById(R.id.history_text);
        mCustomListView = (CustomListView) findViewById(R.id.callListView);
        // Pull-to-refresh is turned off, so only load-more, which UIHandler enables later, pages
        // the list.
        mCustomListView.setCanRefresh(false);
        mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions are one ahead of adapter items, so position 0 is ignored,
                // position 1 maps to item 0 and position 3 maps to item 2.
                if (position - 1 > 0 || position - 1 == 0) {

                    // Marks a forward navigation, so onPause plays the slide-out-left animation.
                    gotoNext = true;
                    final ManagerUser contact = (ManagerUser) adapter
                            .getItem(position - 1);
                    Intent intent = new Intent(
                            AfterDealerWorkBenchCustomListActivity.this,
                            CSTReportServiceGuestDataActivity.class);

                    Bundle bundle = new Bundle();

                    bundle.putString("uid", contact.getUid());

                    // The next screen gets a new MainReturn whose advid and aid come from default
                    // preferences, or empty strings when absent, not the one passed to this
                    // screen.
                    MainReturn returnResult = new MainReturn();
                    SharedPreferences sprefs = PreferenceManager
                            .getDefaultSharedPreferences(AfterDealerWorkBenchCustomListActivity.this); //获取
                    returnResult.setAdvid(sprefs.getString("advid", ""));
                    returnResult.setAid(sprefs
                            .getString("aid", ""));

                    bundle.putSerializable("returnResult", returnResult);

                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 让新开的Activity可以独立存在
                    startActivity(intent);
                }
            }
        });
    }

    public void initData() {
        // The handler must exist before the thread starts, because RequestThread sends its result
        // through this field.
        handler = new UIHandler();
        // A network type of 0 means no connection; in that case only a toast is shown and no
        // request is made.
        if (CSTNet.getNetType(AfterDealerWorkBenchCustomListActivity.this) != 0) {// 有网络连接
            if (!busy) {
                busy = true;
                progressBar.setVisibility(View.VISIBLE);
                requestThread = new RequestThread();
                new Thread(requestThread).start();
            }
        } else {
            Toast.makeText(AfterDealerWorkBenchCustomListActivity.this,
                    getString(R.string.neterror), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Java groups this as (adapter != null && adapter.getGoToNext()) || gotoNext, so a tap
        // recorded by either the adapter or this screen selects the forward animation.
        if (adapter != null && adapter.getGoToNext() || gotoNext) {
            overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
                    R.anim.push_left_out);
        } else {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        // Both flags are reset, so the next pause without a new tap uses the right-in/right-out
        // pair.
        if (adapter != null) {
            adapter.setGoToNext(false);
        }
        gotoNext = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case com.baidu.navisdk.R.style.ListView_defListItem:
                goBack();

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // The back key goes through goBack, which calls onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.goBack();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    private void goBack() {
        this.onBackPressed();
    }

    /**
     * 在后台线程请求列表数据，结果通过handler发送。
     */
    class RequestThread implements Runnable {
        @Override
        public void run() {
            Message msg = new Message();
            try {
                String api = "http://203.0.113.10/5/index.php?mod=report&code=alist";
                List<NameValuePair> parames = new ArrayList<NameValuePair>();

                // returnResult is read here without a null check, so it must have been present in
                // the intent.
                parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
                parames.add(new BasicNameValuePair("stype", "2"));
                parames.add(new BasicNameValuePair("page", index + ""));

                // 返回结果

                String temp = Netlibrary.PostData2Url(api, parames);

                // userListReturn is written on this worker thread and read by UIHandler after the
                // message arrives.
                userListReturn = JsonHelper.toManagerUserListReturn(temp);

                msg.what = 4;// 返回正常的得到数据
            } catch (Exception e) {// 处理异常
                msg.obj = e.getMessage();
                msg.what = 30;
            } finally {
                // A message is always sent, code 4 on success and 30 on any exception, and the
                // handler resets busy for both.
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
                    // busy is cleared here and on code 30, so later loads can start again.
                    busy = false;
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    // Only a sys block with ret 100 counts as a good reply; a missing sys or any
                    // other ret falls through to the request-error toast.
                    if (userListReturn.getSys() != null
                            && 100 == userListReturn.getSys().getRet()) {// 返回正确
                        // The empty view shows only when page 1 has no items; an empty later page
                        // hides it.
                        if (userListReturn.getItems().size() == 0
                                && index == 1)
                            nodataView.setVisibility(View.VISIBLE);
                        else
                            nodataView.setVisibility(View.GONE);
                        for (int i = 0; i < userListReturn.getItems().size(); i++) {
                            allitemsList.add(userListReturn.getItems().get(i));
                        }

                        // With total 12, load-more is switched off; with total 25 it is switched
                        // on, and the listener is installed again on every good reply.
                        if (userListReturn.getTotal() < 20) {
                            mCustomListView.setCanLoadMore(false);
                        } else {
                            mCustomListView.setCanLoadMore(true);
                            mCustomListView
                                    .setOnLoadListener(new CustomListView.OnLoadMoreListener() {
                                        @Override
                                        public void onLoadMore() {
                                            if (CSTNet
                                                    .getNetType(getApplicationContext()) != 0) {// 有网络连接
                                                if (!busy) {
                                                    busy = true;
                                                    index++;
                                                    requestThread = new RequestThread();
                                                    new Thread(requestThread)
                                                            .start();
                                                    // This replaces the handler field that the worker
                                                    // thread sends its result through.
                                                    handler = new UIHandler();

                                                    ontoprefresh = false;
                                                    onbottomrefresh = true;
                                                    // The page is raised before the thread starts,
                                                    // so the request reads the new index.
                                                }

                                            } else {
                                                Toast.makeText(
                                                        getApplicationContext(),
                                                        getString(R.string.neterror),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        }
                                    });
                        }

                        // After any load-more, the adapter wraps allitemsList and the selection is
                        // its size minus total, so 40 rows with total 20 selects row 20; otherwise
                        // only the latest page's items show, starting from the top.
                        if (onbottomrefresh) {
                            adapter = new ContactsAdapter(
                                    AfterDealerWorkBenchCustomListActivity.this,
                                    allitemsList, "shouhou");
                            mCustomListView.setAdapter(adapter);
                            mCustomListView.setSelection(allitemsList.size()-userListReturn.getTotal());
                        } else {
                            adapter = new ContactsAdapter(
                                    AfterDealerWorkBenchCustomListActivity.this,
                                    userListReturn.getItems(), "shouhou");
                            mCustomListView.setAdapter(adapter);
                            mCustomListView.setSelection(0);
                        }

                        if (ontoprefresh) {
                            adapter.notifyDataSetChanged(); // 通知ListView数据已经改变，刷新
                            mCustomListView.onRefreshComplete();
                        }

                        if (onbottomrefresh) {
                            adapter.notifyDataSetChanged(); // 通知ListView数据已经改变，刷新
                            mCustomListView.onLoadMoreComplete();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.requesterror),
                                Toast.LENGTH_SHORT).show();
                        // A failed load-more lowers index so the next attempt asks for the same
                        // page again: index 2 is raised to 3, fails, drops back to 2, and the next
                        // load-more asks for 3 again.
                        if (onbottomrefresh) {
                            index--;
                            mCustomListView.onLoadMoreComplete();
                        }
                    }
                    break;
                // Any exception in RequestThread ends here; msg.obj holds its message, but only a
                // generic link-error toast is shown.
                case 30:
                    busy = false;
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    if (onbottomrefresh) {
                        index--;
                        mCustomListView.onLoadMoreComplete();
                    }
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.linkerror), Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    }

}
