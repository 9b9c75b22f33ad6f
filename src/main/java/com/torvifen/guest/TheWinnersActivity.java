/*
 * Fetches a paged list of winner items from a server for the activity and ad carried in the
 * launching intent, shows it in a load-more list, and filters the loaded items by name or phone
 * text typed into a search header. onCreate builds the views, then initData starts a RequestThread
 * on a background thread. The thread posts message code 4 (parsed) or 30 (exception) to UIHandler,
 * which rebuilds the adapter and switches load-more and the empty view. The busy flag, the page
 * index, winnerReturn and the two refresh flags are shared between the load-more listener, the
 * background thread and the handler.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.WinnerItem;
import com.torvifen.model.WinnerReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.torvifen.widget.ListviewInListview.NestListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TheWinnersActivity extends Activity implements View.OnClickListener {

    private ImageButton goback; // 返回
    private TextView titletv;
    private View nodataView;
    private TextView noData;

    private CustomListView mCustomListView;
    private View listview_header_title_view; // 搜索view
    private EditText search; // 关键字输入
    private Button btn_clear; // 清楚
    private View searchView;
    private InputMethodManager imm;

    private ProgressBar progressBar;

    private RequestThread requestThread;
    private UIHandler handler;
    /**
     * Stops a second request from starting while one is running; it is set true before a thread
     * starts and cleared only by UIHandler on code 4 or 30.
     */
    private boolean busy;
    private NestListAdapter adapter;
    private String reportType;
    /**
     * Page number sent as "page"; it starts at 1, goes up before each load-more request and goes
     * back down when that request fails, so the same page is asked for again next time.
     */
    private int index = 1;

    /**
     * UIHandler appends each item to both allitemsList and name in the same order, so the search
     * filter can use an index found in name to pick the item from allitemsList.
     */
    public ArrayList<WinnerItem> allitemsList = new ArrayList<WinnerItem>(); // 所有的item
    private ArrayList<WinnerItem> tempfriendList = new ArrayList<WinnerItem>();
    private ArrayList<WinnerItem> name = new ArrayList<WinnerItem>(); // 查找的名字列表
    private WinnerReturn winnerReturn;

    /**
     * These flags choose how handleMessage rebuilds the list; both are false on the first load,
     * and load-more sets onbottomrefresh true and ontoprefresh false.
     */
    private boolean ontoprefresh, onbottomrefresh;
    private MainReturn returnResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thewinner_activity);

        initView();
        initData();
    }

    private void initView() {
        // onClick matches against the same id constant, so the lookup here and the case there must
        // stay in step.
        goback = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
        goback.setOnClickListener(this);
        titletv = (TextView) findViewById(R.id.titlename);
        titletv.setText("中奖名单");
        nodataView = findViewById(R.id.nodata_view);
        noData = (TextView) findViewById(R.id.reply_item_empty);

        progressBar = (ProgressBar) findViewById(R.id.login_processbar);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        listview_header_title_view = LayoutInflater.from(this).inflate(
                R.layout.listview_header_searchview, null);
        searchView = listview_header_title_view.findViewById(R.id.search_view);
        search = (EditText) listview_header_title_view
                .findViewById(R.id.editTextsearch);
        btn_clear = (Button) listview_header_title_view
                .findViewById(R.id.btn_clear);
        // 搜索
        search.addTextChangedListener(watcher);
        // Any focus change, whether focus is gained or lost, hides searchView.
        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                searchView.setVisibility(View.INVISIBLE);
            }
        });

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the watcher's empty-text branch, which puts the
                // full list back.
                if (imm != null && imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                search.setText("");
            }
        });
        mCustomListView = (CustomListView) findViewById(R.id.callListView);
        mCustomListView.addHeaderView(listview_header_title_view);
        // 不能刷新
        mCustomListView.setCanRefresh(false);
    }

    private void initData() {
        // The extras must be present; if "reporttype" is missing, reportType.equals in
        // RequestThread throws, and the catch turns that into code 30.
        returnResult = (MainReturn) getIntent().getExtras().getSerializable(
                "returnResult");
        reportType = getIntent().getExtras().getString("reporttype");
        handler = new UIHandler();
        // 0 means no network connection
        if (CSTNet.getNetType(getApplicationContext()) != 0) {
            // busy is still false on this first call, so the first page request always starts when
            // the network check passes.
            if (!busy) {
                busy = true;
                progressBar.setVisibility(View.VISIBLE);
                requestThread = new RequestThread();
                new Thread(requestThread).start();
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.neterror)
                    , Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case com.baidu.navisdk.R.style.ListView_defListItem:
            onBackPressed();
            break;
        default:
            break;

        }
    }

    // 搜索事件的监听 目的是:当输入字符的时候就可以过滤出自己想要的字符
    TextWatcher watcher = new TextWatcher() {
        // 输入字符改变时调用该方法
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Rebuilds tempfriendList on every change; typing " 138" trims to "138", so an item
            // whose tel is "13800000000" matches even if its name does not, and the else-if adds
            // an item that matches both fields only once.
            search.requestFocus();
            tempfriendList.clear();
            String temp = s.toString();
            if (temp.trim().length() > 0) {
                btn_clear.setVisibility(View.VISIBLE);
                for (int i = 0; i < name.size(); i++) {
                    if (name.get(i).getName() != null
                            && name.get(i).getName().contains(temp.trim())) {
                        tempfriendList.add(allitemsList.get(i));
                    } else if (name.get(i).getTel() != null
                            && name.get(i).getTel().contains(temp.trim())) {
                        tempfriendList.add(allitemsList.get(i));
                    }
                }

                adapter = new NestListAdapter(TheWinnersActivity.this,
                        tempfriendList, returnResult, reportType);
                mCustomListView.setAdapter(adapter);
                mCustomListView.onLoadMoreComplete();
                // Load-more is off while filtering, so new pages are not appended to the filtered
                // view.
                mCustomListView.setCanLoadMore(false);
            } else {

                // The full list comes back only after a response has arrived; load-more is offered
                // again under the same total-below-20 rule the handler uses.
                if (winnerReturn != null) {
                    adapter = new NestListAdapter(TheWinnersActivity.this,
                            allitemsList, returnResult, reportType);
                    mCustomListView.setAdapter(adapter);

                    if (winnerReturn.getTotal() < 20) {
                        mCustomListView.setCanLoadMore(false);
                    } else {
                        mCustomListView.setCanLoadMore(true);
                    }

                    btn_clear.setVisibility(View.INVISIBLE);
                    searchView.setVisibility(View.VISIBLE);

                }
            }

        }

        // 输入字符改变前调用该方法
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps the cursor at the end of the text after each edit.
            search.requestFocus();
            search.setSelection(s.length());
        }
    };

    /**
     * The no-argument constructor binds to the looper of the creating thread; initData creates it
     * on the main thread, so handleMessage can touch views.
     */
    class UIHandler extends Handler {
        public UIHandler() {

        }

        @SuppressLint("HandlerLeak")
        public UIHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case 4:
                busy = false;
                progressBar.setVisibility(View.GONE);
                // winnerReturn was assigned on the background thread before the message was sent;
                // only a ret of 100 takes the data path, and anything else shows an error toast
                // and rolls back a load-more page.
                if (winnerReturn.getSys() != null
                        && 100 == winnerReturn.getSys().getRet()) {
                    // 下拉刷新清空
                    if (ontoprefresh) {
                        allitemsList.clear();
                    }
                    // 没有数据 显示
                    if (winnerReturn.getItems().size() == 0 && index == 1) {
                        nodataView.setVisibility(View.VISIBLE);
                    } else {
                        nodataView.setVisibility(View.GONE);
                    }

                    // Appending to both lists in the same order keeps their indexes aligned for
                    // the search filter.
                    for (int i = 0; i < winnerReturn.getItems().size(); i++) {
                        name.add(winnerReturn.getItems().get(i));
                        allitemsList.add(winnerReturn.getItems().get(i));
                    }

                    // A total under 20 turns load-more off; otherwise the listener is registered
                    // again on every such response.
                    if (winnerReturn.getTotal() < 20) {
                        mCustomListView.setCanLoadMore(false);
                    } else {
                        mCustomListView.setCanLoadMore(true);
                        mCustomListView
                                .setOnLoadListener(new CustomListView.OnLoadMoreListener() {

                                    @Override
                                    public void onLoadMore() {
                                        if (CSTNet
                                                .getNetType(getApplicationContext()) != 0) {

                                            if (!busy) {
                                                busy = true;
                                                // index goes up before the thread starts so that
                                                // run() reads the new page number.
                                                index++;
                                                requestThread = new RequestThread();
                                                new Thread(requestThread)
                                                        .start();
                                                handler = new UIHandler();
                                                ontoprefresh = false;
                                                onbottomrefresh = true;
                                            }

                                        } else {
                                            Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                    // After load-more the adapter shows every item collected so far, and the
                    // selection moves to size minus total; with 40 items and a total of 20, it
                    // lands on position 20.
                    if (onbottomrefresh) {
                        adapter = new NestListAdapter(TheWinnersActivity.this,
                                allitemsList, returnResult, reportType);
                        mCustomListView.setAdapter(adapter);
                        mCustomListView.setSelection(allitemsList.size()
                                - winnerReturn.getTotal());
                    } else {
                        // On the first load only this response's items are shown, and the list
                        // scrolls to the top.
                        adapter = new NestListAdapter(TheWinnersActivity.this,
                                winnerReturn.getItems(), returnResult,
                                reportType);
                        mCustomListView.setAdapter(adapter);
                        mCustomListView.setSelection(0);
                    }

                    // Ends the pull-to-refresh or load-more indicator that started this request.
                    if (ontoprefresh) {
                        adapter.notifyDataSetChanged();
                        mCustomListView.onRefreshComplete();
                    }
                    if (onbottomrefresh) {
                        adapter.notifyDataSetChanged();
                        mCustomListView.onLoadMoreComplete();
                    }

                } else {
                    // A rejected load-more stops its indicator and undoes the page increment.
                    if (onbottomrefresh) {
                        mCustomListView.onLoadMoreComplete();
                        index--;
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT)
                            .show();
                }

                break;
            // Code 30 means the post or the parse threw, for example on a network failure or a
            // missing extra.
            case 30:
                busy = false;
                progressBar.setVisibility(View.GONE);
                if (onbottomrefresh) {
                    mCustomListView.onLoadMoreComplete();
                    index--;
                }
                Toast.makeText(getApplicationContext(),
                        getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    }

    class RequestThread implements Runnable {

        @Override
        public void run() {

            // msg is created before the try so that finally sends it whether the request worked or
            // threw; if handler is null nothing is sent and busy stays true.
            final Message msg = new Message();
            try {
                String api = "http://203.0.113.10/5/index.php?mod=lot&code=alist";
                List<NameValuePair> parames = new ArrayList<NameValuePair>();
                parames.add(new BasicNameValuePair("aid", returnResult.getAid())); // 活动
                parames.add(new BasicNameValuePair("advid", returnResult
                        .getAdvid()));
                // type is "1" for reportType "xiaoshou" or "xiaoshouprize" and "2" for any other
                // value.
                if (reportType.equals("xiaoshou")
                        || reportType.equals("xiaoshouprize")) {
                    parames.add(new BasicNameValuePair("type", "1"));
                } else {
                    parames.add(new BasicNameValuePair("type", "2"));
                }

                // The page number goes as its decimal string, for example "2" on the first
                // load-more.
                parames.add(new BasicNameValuePair("page", index + ""));

                String temp = Netlibrary.PostData2Url(api, parames);
                Log.e("", "return json " + temp);

                // The parsed result goes into the shared field that handleMessage reads after code
                // 4 arrives.
                winnerReturn = JsonHelper.toWinnerReturn(temp);
                msg.what = 4;

            } catch (Exception e) {

                // The exception message rides in obj, but handleMessage shows a fixed toast and
                // does not read it.
                msg.obj = e.getMessage();
                msg.what = 30;

            } finally {
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause below so analytics can track this screen's session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // If the adapter marked that it navigated forward, the slide-left pair is used, otherwise
        // the push-right pair; the flag is then reset so the next pause uses the default.
        if (adapter != null && adapter.getGoToNext()) {
            overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
                    R.anim.push_left_out);
        } else {
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
        if (adapter != null) {
            adapter.setGoToNext(false);
        }
    }

}
