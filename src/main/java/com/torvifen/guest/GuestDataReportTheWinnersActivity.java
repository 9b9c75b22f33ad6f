/*
 * Shows a paged list of winner records for the report named by the launching intent, with a search
 * box that filters the rows already loaded. onCreate builds the views and calls initData, which
 * reads the intent extras and starts a RequestThread. The worker posts the response to UIHandler
 * on the main thread, which appends the items, rebuilds a NestListAdapter and turns load-more on
 * or off. The busy, index and refresh-mode fields are shared by the load-more listener, the worker
 * and the handler, so only one page request is in flight at a time.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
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

/**
 * The screen's state lives in the fields below, and the worker thread and the main-thread handler
 * both read and write it.
 */
public class GuestDataReportTheWinnersActivity extends Activity {
    private boolean gotoNext = false;
    private CustomListView mCustomListView;
    /**
     * Comes from the intent's "returnResult" extra; its aid is sent with every request and it is
     * handed to each adapter.
     */
    private MainReturn returnResult;
    private String rtype;
    private String stype;
    private EditText search;
    private InputMethodManager imm;
    private TextView noData;
    private ImageButton goback;
    private View listview_header_title_view;
    private View searchView;
    private View nodataView;
    private Button btn_clear;


    /**
     * Replaced by a new adapter on every successful load and on every search keystroke, never
     * updated in place.
     */
    private NestListAdapter adapter;
    private RequestThread requestThread;
    /**
     * Set before a request starts and cleared in both handler branches, so a second load-more is
     * ignored while one is running.
     */
    private boolean busy;
    private UIHandler handler;
    private String uid;
    private String reportType;
    private String indexReport;

    private WinnerReturn winnerReturn;

    private SaleReportUserReportItem reportListItem;
    /**
     * These flags choose between the first-load and load-more paths in handleMessage; index is the
     * 1-based page number sent to the server.
     */
    private boolean ontoprefresh;
    private boolean onbottomrefresh;
    private int index = 1;
    /**
     * Holds every item from every page fetched so far, in arrival order.
     */
    public ArrayList<WinnerItem> allitemsList = new ArrayList<WinnerItem>();
    public ArrayList<WinnerItem> topitemsList = new ArrayList<WinnerItem>();
    public ArrayList<WinnerItem> bottomitemsList = new ArrayList<WinnerItem>();
    private ProgressBar progressBar;

    /**
     * Holds the rows matching the current search text and is cleared on each text change.
     */
    private ArrayList<WinnerItem> tempfriendList = new ArrayList<WinnerItem>();
    /**
     * Filled in the same loop and order as allitemsList, so name i is expected to belong to
     * allitemsList item i during filtering.
     */
    private ArrayList<String> name = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportthewinners);

        goback = (ImageButton) findViewById(R.id.goback);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.login_processbar);
        noData = (TextView) findViewById(R.id.reply_item_empty);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Inflated without a parent because it is attached below as the list header, so the search
        // box scrolls with the rows.
        listview_header_title_view = LayoutInflater.from(this).inflate(R.layout.listview_header_searchview, null);
        searchView = listview_header_title_view.findViewById(R.id.search_view);
        search = (EditText) listview_header_title_view.findViewById(R.id.editTextsearch);
        btn_clear = (Button) listview_header_title_view.findViewById(R.id.btn_clear);

        search.addTextChangedListener(watcher);
        // Hides the search_view header part on any focus change, both gaining and losing focus;
        // clearing the text shows it again.
        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                searchView.setVisibility(View.INVISIBLE);
            }
        });
        // Closes the keyboard before clearing, and the empty text then takes the watcher's branch
        // that restores the full list.
        btn_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (imm != null && imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                search.setText("");
            }
        });

        mCustomListView = (CustomListView) findViewById(R.id.winnerlistview);
        mCustomListView.addHeaderView(listview_header_title_view);
        // Pull-down refresh is turned off, so further pages come only through the load-more
        // listener set in handleMessage.
        mCustomListView.setCanRefresh(false);
        mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        initData();
    }

    public void initData() {
        // getExtras() is null when the intent has no extras, so this screen must be started with
        // the extras read below.
        uid = this.getIntent().getExtras().getString("uid");
        returnResult = (MainReturn) this.getIntent().getExtras().getSerializable("returnResult");
        indexReport = this.getIntent().getExtras().getString("indexreport");
        reportListItem = (SaleReportUserReportItem) this.getIntent().getExtras().getSerializable("saleReportUserReportItem");
        reportType = this.getIntent().getExtras().getString("reporttype");
        rtype = this.getIntent().getExtras().getString("rtype");
        // When CSTNet reports type 0, only a toast is shown and no request starts, so the list
        // stays empty until the screen is opened again.
        if (CSTNet.getNetType(getApplicationContext()) == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
        } else {
            if (!busy) {
                busy = true;
                progressBar.setVisibility(View.VISIBLE);
                requestThread = new RequestThread();
                new Thread(requestThread).start();
            }
        }
        // The no-argument Handler constructor binds to the calling thread's Looper, so
        // handleMessage runs on the main thread.
        handler = new UIHandler();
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
        // The exit animation depends on whether the adapter flagged a move forward; the flag is
        // then reset so a later pause falls back to the right-push animation.
        if (null != adapter && adapter.getGoToNext()) {
            overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
        } else {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        if (null != adapter) {
            adapter.setGoToNext(false);
        }
    }


    /**
     * Runs the blocking POST off the main thread and reports the result as a Message.
     */
    class RequestThread implements Runnable {
        public void run() {

            // The finally block posts this message on both outcomes: what 4 after parsing, or what
            // 30 with the exception text in obj.
            Message msg = new Message();
            try {
                String api = "http://203.0.113.10/5/index.php?mod=lot&code=list";
                List<NameValuePair> parames = new ArrayList<NameValuePair>();
                parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
                parames.add(new BasicNameValuePair("uid", uid));
                // Only the exact value "xiaoshoureport" selects type 1; any other value sends type
                // 2, and a null indexReport throws and ends in case 30.
                if (indexReport.equals("xiaoshoureport")) {
                    parames.add(new BasicNameValuePair("type", "1"));
                } else {
                    parames.add(new BasicNameValuePair("type", "2"));
                }
                parames.add(new BasicNameValuePair("stype", "2"));
                // The current index is sent as the page, so load-more must raise it before
                // starting the thread.
                parames.add(new BasicNameValuePair("page", index + ""));
                String temp = Netlibrary.PostData2Url(api, parames);
                // Stored in a field rather than sent in the message; the handler reads it once
                // case 4 arrives.
                winnerReturn = JsonHelper.toWinnerReturn(temp);
                msg.what = 4;
            } catch (Exception e) {
                msg.what = 30;
                msg.obj = e.getMessage();
            } finally {
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        }
    }

    class UIHandler extends Handler {

        public UIHandler() {
        }

        @SuppressLint("HandlerLeak")
        public UIHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {

            // Cases 4 and 30 match the codes set by RequestThread; any other code is ignored.
            switch (msg.what) {
                case 4:
                    busy = false;
                    progressBar.setVisibility(View.GONE);
                    // ret 100 marks a successful response
                    if (winnerReturn.getSys() != null && 100 == winnerReturn.getSys().getRet()) {
                        if (ontoprefresh) {
                            allitemsList.clear();
                        }
                        // The empty-list notice appears only when the first page has no items; an
                        // empty later page leaves the rows already shown in place.
                        if (winnerReturn.getItems().size() == 0 && index == 1) {
                            noData.setVisibility(View.VISIBLE);
                        } else {
                            noData.setVisibility(View.GONE);
                        }
                        // Appends to name and allitemsList together, which keeps their positions
                        // aligned for the search filter.
                        for (int i = 0; i < winnerReturn.getItems().size(); i++) {
                            name.add(winnerReturn.getItems().get(i).getName());
                            allitemsList.add(winnerReturn.getItems().get(i));
                        }
                        // A total below 20 turns load-more off; otherwise a new listener is set
                        // after every successful response.
                        if (winnerReturn.getTotal() < 20) {
                            mCustomListView.setCanLoadMore(false);
                        } else {
                            mCustomListView.setCanLoadMore(true);
                            mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    if (CSTNet.getNetType(getApplicationContext()) == 0) {
                                        Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Raises index before starting the worker, so page 2 is
                                        // requested after page 1; the failure branches lower it
                                        // again.
                                        if (!busy) {
                                            busy = true;
                                            index++;
                                            requestThread = new RequestThread();
                                            new Thread(requestThread).start();
                                            handler = new UIHandler();
                                            ontoprefresh = false;
                                            onbottomrefresh = true;
                                        }
                                    }
                                }
                            });
                        }
                        // On a load-more, the adapter shows all accumulated items. The selection
                        // is list size minus total: with 40 items held and a total of 20, it lands
                        // on position 20.
                        if (onbottomrefresh) {
                            adapter = new NestListAdapter(GuestDataReportTheWinnersActivity.this, allitemsList, returnResult, indexReport);
                            mCustomListView.setAdapter(adapter);
                            mCustomListView.setSelection((allitemsList.size() - winnerReturn.getTotal()));
                        } else {
                            // On the first load, the adapter shows only this response's items,
                            // which at that point match allitemsList unless pull-down refresh was
                            // used.
                            adapter = new NestListAdapter(GuestDataReportTheWinnersActivity.this, winnerReturn.getItems(), returnResult, indexReport);
                            mCustomListView.setAdapter(adapter);
                            mCustomListView.setSelection(0);
                        }
                        if (ontoprefresh) {
                            adapter.notifyDataSetChanged();
                            mCustomListView.onRefreshComplete();
                        }
                        if (onbottomrefresh) {
                            adapter.notifyDataSetChanged();
                            mCustomListView.onLoadMoreComplete();
                        }
                    } else {
                        // A response without a sys part or with any other ret shows a request
                        // error, and a failed load-more returns to its previous page.
                        Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
                        if (onbottomrefresh) {
                            // Undoes the increment from onLoadMore: a failed request for page 3
                            // resets index to 2, so the next attempt asks for page 3 again.
                            index--;
                            mCustomListView.onLoadMoreComplete();
                        }
                    }
                    break;

                // A thrown exception, including a network or parse failure, ends here with busy
                // cleared so load-more can be retried.
                case 30:
                    busy = false;
                    progressBar.setVisibility(View.GONE);
                    if (onbottomrefresh) {
                        index--;
                        mCustomListView.onLoadMoreComplete();
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Filters on every change to the search text, rebuilding the adapter each time rather than
     * filtering inside it.
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            search.requestFocus();
            tempfriendList.clear();
            String temp = s.toString();
            // Whitespace-only text counts as empty. Matching uses String.contains, so it is
            // case-sensitive and skips null names.
            if (temp.trim().length() > 0) {
                btn_clear.setVisibility(View.VISIBLE);
                for (int i = 0; i < name.size(); i++) {
                    if (name.get(i) != null) {
                        if (name.get(i).contains(temp.trim())) {
                            tempfriendList.add(allitemsList.get(i));
                        }
                    }
                }
                // The filtered view turns load-more off, so new pages cannot be appended to a
                // result list while a search is active.
                adapter = new NestListAdapter(GuestDataReportTheWinnersActivity.this, tempfriendList, returnResult, indexReport);
                mCustomListView.setAdapter(adapter);
                mCustomListView.onLoadMoreComplete();
                mCustomListView.setCanLoadMore(false);
            } else {
                // Before the first response, winnerReturn is null, so clearing the text changes
                // nothing.
                if (winnerReturn != null) {
                    adapter = new NestListAdapter(GuestDataReportTheWinnersActivity.this, allitemsList, returnResult, indexReport);
                    mCustomListView.setAdapter(adapter);
                    // Repeats the load-more rule from handleMessage, using the total from the last
                    // successful response.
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

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps focus in the search box and moves the cursor to the end after each edit, since
            // setAdapter can shift focus to the list.
            search.requestFocus();
            search.setSelection(s.length());
        }
    };
}
