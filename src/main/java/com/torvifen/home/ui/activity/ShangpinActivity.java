/*
 * Shows a list of product entities fetched page by page from a server, lets the user filter them
 * by title, and returns the tapped item's fields to the calling activity after a confirmation
 * dialog. initData starts a RequestThread on a background thread. The thread stores the parsed
 * response in shangpinReturn and sends message 4 (success) or 30 (failure) to UIHandler on the
 * main thread. The handler appends each page to the parallel lists name and allitemsList, rebuilds
 * the adapter and, when the total is at least 20, installs a load-more listener that raises index
 * and starts another request. The busy flag, index and onbottomrefresh are shared between the code
 * that starts requests and the handler, and the TextWatcher filters the data the handler has built
 * up.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.adapter.ShangpinAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.MainReturn;
import com.torvifen.model.ShangpinReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShangpinActivity extends Activity {

    LayoutInflater mInflater;
    private boolean onbottomrefresh;

    protected View tabshouhouView, tabxiaoshouView;
    private View listview_header_title_view;
    private TextView noData;

    private EditText search;
    private Button btn_clear;
    private InputMethodManager imm;
    private CustomListView mCustomListView;
    private View nodataView;
    /**
     * Holds the current filter matches. It is cleared and rebuilt on every text change, so it
     * never carries results from an earlier query.
     */
    private ArrayList<ShangpinReturn.ShangpinEntity> tempfriendList = new ArrayList<ShangpinReturn.ShangpinEntity>();
    /**
     * Filled in the same order as allitemsList, so index i in both lists refers to the same
     * entity; the filter in the watcher depends on this.
     */
    private ArrayList<ShangpinReturn.ShangpinEntity> name = new ArrayList<ShangpinReturn.ShangpinEntity>();
    /**
     * Every entity received so far, across all loaded pages, in arrival order.
     */
    public ArrayList<ShangpinReturn.ShangpinEntity> allitemsList = new ArrayList<ShangpinReturn.ShangpinEntity>();
    private MainReturn returnResult;
    protected Activity mActivity;
    private View searchView;
    public static boolean isForeground = false;

    /**
     * Used as the analytics page name, so onPageStart in onResume and onPageEnd in onPause are
     * paired under one key.
     */
    private final String mPageName = "ChatMessageListFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nsdk_layout_rg_ui_layout);
        mInflater = LayoutInflater.from(this);
        // Tapping this view closes the activity without setting a result.
        findViewById(R.style.ListView_defListItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShangpinActivity.this.finish();
            }
        });
        TextView privateTitileView = (TextView) findViewById(R.style.AppBaseTheme);
        privateTitileView.setText("商品");
        initView();

        initData();

    }

    public void initView( ) {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        nodataView = findViewById(com.torvifen.managerclient.R.id.nodata_view);
        noData = (TextView) findViewById(com.torvifen.managerclient.R.id.reply_item_empty);
        // The search box lives in a list header view rather than in the layout, so it scrolls with
        // the list.
        listview_header_title_view = mInflater.inflate(com.torvifen  .managerclient.R.layout.listview_header_searchview, null);
        searchView = listview_header_title_view.findViewById(com.torvifen.managerclient.R.id.search_view);
        search = (EditText) listview_header_title_view.findViewById(com.torvifen.managerclient.R.id.editTextsearch);
        btn_clear = (Button) listview_header_title_view.findViewById(com.torvifen.managerclient.R.id.btn_clear);
        search.addTextChangedListener(watcher);
        // The listener ignores hasFocus, so both gaining and losing focus hide searchView; it is
        // shown again only when the text is emptied after data has loaded.
        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 当获取焦点的时候

                searchView.setVisibility(View.INVISIBLE);
            }
        });
        btn_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden first. Clearing the text then fires the watcher's empty
                // branch, which restores the full list.
                if ((imm != null) && imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                search.setText("");

            }
        });
        mCustomListView = (CustomListView) findViewById(com.torvifen.managerclient.R.id.callListView);
        mCustomListView.addHeaderView(listview_header_title_view);

        mCustomListView.setCanRefresh(false);
        // Because the list has a header, ListView wraps the adapter. parent.getAdapter() is that
        // wrapper, so position, which counts the header, still maps to the right entity.
        mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, View view,
                                    final int position, long id) {
                new AlertDialog.Builder(ShangpinActivity.this).setMessage("确认发送吗?").setTitle("提示")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        ShangpinReturn.ShangpinEntity valueEntity = (ShangpinReturn.ShangpinEntity) parent.getAdapter().getItem(position);
                                        Intent intent = new Intent();
                                        intent.putExtra("title",valueEntity.getTitle());
                                        intent.putExtra("description",valueEntity.getDescription());
                                        intent.putExtra("id",valueEntity.getId());
                                        intent.putExtra("picurl",valueEntity.getPicurl());
                                        intent.putExtra("pirce",valueEntity.getPrice());
                                        // Nothing is sent to the server here; the chosen item's
                                        // title, description, id, picture URL and price go back
                                        // only through the result intent.
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }

                                }).setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // 取消按钮事件
                                        dialog.cancel();
                                    }
                                }).show();

            }
        });


        progressBar = (ProgressBar) findViewById(com.torvifen.managerclient.R.id.login_processbar);

        CSTSQLiteDateBaseService.getInstance(this);
    }

    private boolean busy;
    public void initData() {

        // Its aid is sent with every request. If the extra is absent, the exception in
        // RequestThread is caught and reported through message 30.
        returnResult = (MainReturn) getIntent().getSerializableExtra("returnResult");

        // A network type of 0 means no connection, which the load-more listener also treats as an
        // error. In that case no request starts and no message is shown.
        if (CSTNet.getNetType(this) != 0) {
            // Handler() with no looper binds to the calling thread's looper, here the main thread,
            // so handleMessage can touch views.
            handler = new UIHandler();
            // busy stops a second request from starting while one is running; the handler sets it
            // back to false when the request finishes.
            if (!busy) {
                busy = true;
                progressBar.setVisibility(View.VISIBLE);
                requestThread   = new RequestThread();
                new Thread(requestThread).start();
            }

        }
    }

    private ProgressBar progressBar;
    private ShangpinAdapter adapter;
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            search.requestFocus();
            tempfriendList.clear();
            String temp = s.toString();
            // Example: typing " ab " trims to "ab" and keeps entities whose title contains "ab",
            // with case-sensitive matching. Whitespace-only text takes the else branch.
            if (temp.trim().length() > 0) {
                btn_clear.setVisibility(View.VISIBLE);
                for (int i = 0; i < name.size(); i++) {

                    // Entities with a null title are skipped. The match is then taken from
                    // allitemsList at the same index, which relies on the two lists being kept
                    // parallel.
                    if (name.get(i).getTitle() != null&&name.get(i).getTitle().contains(temp.trim())) {
                        tempfriendList.add(allitemsList.get(i));
                    }
                }
                // A new adapter is built on each keystroke, and load-more is switched off so
                // paging cannot append to filtered results.
                adapter = new ShangpinAdapter(ShangpinActivity.this, tempfriendList);
                mCustomListView.setAdapter(adapter);
                mCustomListView.onLoadMoreComplete();
                mCustomListView.setCanLoadMore(false);
            } else {
                // Before the first successful load shangpinReturn is null, so clearing the text
                // then changes nothing and the clear button's visibility is left as it is.
                if (shangpinReturn != null) {
                    adapter = new ShangpinAdapter(ShangpinActivity.this, allitemsList);
                    mCustomListView.setAdapter(adapter);
                    // The load-more decision is made again from the last response. Example: a
                    // total of 15 keeps paging off, and a total of 20 turns it back on.
                    if(shangpinReturn.getTotal()<20){
                        mCustomListView.setCanLoadMore(false);
                    }else{
                        mCustomListView.setCanLoadMore(true);
                    }
                    btn_clear.setVisibility(View.INVISIBLE);
                    searchView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Runs after every edit, including the programmatic clear, keeping focus in the box
            // and the cursor at the end of the text.
            search.requestFocus();
            search.setSelection(s.length());
        }
    };
    private UIHandler handler;
    private ShangpinReturn shangpinReturn;
    private RequestThread requestThread;
    private boolean ontoprefresh;
    private int index = 1;
    class RequestThread implements Runnable {
        public void run() {
            // The message is filled in either the try or the catch block and sent in finally. The
            // handler therefore hears about every run, unless handler is null at that point.
            Message msg = new Message();
            try {
                String api = "http://203.0.113.10/5/index.php?mod=message&code=shop";


                List<NameValuePair> parames = new ArrayList<NameValuePair>();
                parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
                // Pages count from 1. index is raised before a load-more request and lowered again
                // if that request fails.
                parames.add(new BasicNameValuePair("page",index+""));
                Log.e("","aid "+returnResult.getAid()+" page "+index);
                String temp = Netlibrary.PostData2Url(api, parames);
                Log.e("","temp "+temp);
                // This field is written on the background thread and read by the handler after the
                // message arrives; the watcher also reads it.
                shangpinReturn = JsonHelper.toShangPinReturn(temp);
                msg.what = 4;
            } catch (Exception e) {
                msg.obj = e.getMessage();
                msg.what = 30;
            } finally {
                if(handler!=null)
                    handler.sendMessage(msg);
            }
        }
    }
    /**
     * Receives the result of each request on the main thread. Code 4 means a response was parsed
     * and code 30 means an exception occurred, with its message in obj.
     */
    @SuppressLint("HandlerLeak")
    class UIHandler extends Handler {
        public UIHandler(Looper looper) {
            super(looper);
        }

        public UIHandler() {
            super();
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    // busy is reset here and after a failure (case 30), so a further request can
                    // start.
                    busy = false;
                    progressBar.setVisibility(View.GONE);
                    // Only a sys block with ret 100 counts as success; any other parsed response
                    // shows the request-error toast.
                    if (shangpinReturn.getSys() != null
                            && 100 == shangpinReturn.getSys().getRet()) {

                        // The empty-data view is shown only when the first page is empty. An empty
                        // later page leaves the earlier items visible.
                        if (shangpinReturn.getShangpinEntities().size() == 0
                                && index == 1) {
                            nodataView.setVisibility(View.VISIBLE);
                        } else {
                            nodataView.setVisibility(View.GONE);
                        }



                        for (int i = 0; i < shangpinReturn.getShangpinEntities().size(); i++) {

                            name.add(shangpinReturn.getShangpinEntities().get(i));
                            allitemsList.add(shangpinReturn.getShangpinEntities().get(i));
                        }
                        if(shangpinReturn.getTotal()<20){
                            mCustomListView.setCanLoadMore(false);
                        }else{
                            mCustomListView.setCanLoadMore(true);
                            // The listener is set again after each qualifying response, replacing
                            // the earlier one.
                            mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    if (CSTNet.getNetType(ShangpinActivity.this) == 0) {
                                        Toast.makeText(ShangpinActivity.this, getString(com.torvifen.managerclient.R.string.neterror),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        // index++ happens before the thread is started, so the
                                        // request reads the new page number.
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
                        // Once a load-more has run, onbottomrefresh stays true, so later responses
                        // show the whole accumulated list. Before that, only the current page's
                        // entities are shown at the top.
                        if (onbottomrefresh) {
                            adapter = new ShangpinAdapter(ShangpinActivity.this, allitemsList);
                            mCustomListView.setAdapter(adapter);
                            // Example: with 40 items accumulated and a total of 20, the list
                            // scrolls to position 20.
                            mCustomListView.setSelection(  allitemsList.size()-shangpinReturn.getTotal());
                        } else {
                            adapter = new ShangpinAdapter(ShangpinActivity.this, shangpinReturn.getShangpinEntities());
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
                        Toast.makeText(ShangpinActivity.this, getString(com.torvifen.managerclient.R.string.requesterror), Toast.LENGTH_SHORT).show();
                        if (onbottomrefresh) {
                            // This undoes the increment from onLoadMore. Example: index went from
                            // 2 to 3, and the failed request returns it to 2, so the next
                            // load-more asks for page 3 again.
                            index--;
                            mCustomListView.onLoadMoreComplete();
                        }
                    }
                    break;

                case 30:
                    busy = false;
                    progressBar.setVisibility(View.GONE);
                    if (onbottomrefresh) {
                        index--;
                        mCustomListView.onLoadMoreComplete();
                    }
                    // String.valueOf is used because the exception message may be null; in that
                    // case the toast shows the text "null" rather than throwing.
                    Toast.makeText(ShangpinActivity.this, String.valueOf(msg.obj),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

}
