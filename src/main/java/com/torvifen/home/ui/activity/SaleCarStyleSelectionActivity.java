/*
 * Loads the car styles available for the account's aid on a background thread and shows them as an
 * expandable list grouped by brand, with every group opened. initData reads the from, uid and
 * returnResult extras, creates UIHandler on the main thread and starts SearchCarNOThread. The
 * worker parses the reply into searchCarNOReturn and posts code 4 or 30, and UIHandler builds a
 * brand-to-children map and the adapter from it. The from value is passed to the adapter and later
 * decides which saved selection is reset when the screen is left. The busy flag blocks a second
 * request while one is running.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SearchCarNOChildItem;
import com.torvifen.model.SearchCarNOReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.ExpandableListView.SaleCarStyleExpandableAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**   
 *  销售车型选择
 */
public class SaleCarStyleSelectionActivity extends Activity implements View.OnClickListener {

    private ImageButton gobackButton;

    private MainReturn returnResult;

    private SaleCarStyleExpandableAdapter saleCarStyleExpandableAdapter;

    private SearchCarNOThread searchCarNOThread;

    private SearchCarNOReturn searchCarNOReturn;

    private ExpandableListView expandableListView;

    /**
     * Maps each group's brand, parsed as an integer, to that group's child items; a new map is
     * built on each successful reply.
     */
    private Map<Integer, List<SearchCarNOChildItem>> productAttrs;

    /**
     * Ends up holding only the child list of the last group processed; the initial empty list is
     * replaced on the first loop pass.
     */
    private List<SearchCarNOChildItem> attrs = new ArrayList<SearchCarNOChildItem>();

    private ProgressBar progressBar;

    private UIHandler handler;

    private boolean gotoNext = false;
    private boolean busy = false;
    /**
     * Both come straight from the extras; from must be non-null because goBack calls equals on it.
     */
    private String from;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carstyleselection);
        initview();
        initData();
    }

    public void initview() {
        // 初始化控件
        gobackButton = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
        gobackButton.setOnClickListener(this);
        expandableListView = (ExpandableListView) findViewById(R.id.salereport_item_listview);
        progressBar = (ProgressBar) findViewById(R.id.login_processbar);
    }

    public void initData() {
        // getExtras() is dereferenced without a check, so the launching intent must carry a
        // bundle.
        from = this.getIntent().getExtras().getString("from");
        uid = this.getIntent().getExtras().getString("uid");
        // 获取传过来的值
        returnResult = (MainReturn) this.getIntent().getExtras().getSerializable("returnResult");
        // Created on the main thread before the worker starts, since run() always posts to it and
        // handleMessage touches views.
        handler = new UIHandler();
        if (CSTNet.getNetType(this) == 0) {
            Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
        } else {
            if (!busy) {
                busy = true;
                progressBar.setVisibility(View.VISIBLE);
                searchCarNOThread = new SearchCarNOThread();
                new Thread(searchCarNOThread).start();
            }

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
        // 返回渐变动画效果
        if (gotoNext) {
            overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
        } else {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        gotoNext = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.baidu.navisdk.R.style.ListView_defListItem:
                goBack();
                break;
            default:
                break;
        }
    }

    // 获取车型列表
    class SearchCarNOThread implements Runnable {

        @Override
        public void run() {
            // Sending from finally guarantees one message per run: 4 after a parsed reply, 30
            // after any exception, so busy is always released.
            Message msg = new Message();
            try {
                String api = "http://203.0.113.10/5/index.php?mod=user&code=carstyle";
                List<NameValuePair> parames = new ArrayList<NameValuePair>();
                parames.add(new BasicNameValuePair("aid", returnResult.getAid()));

                String temp = Netlibrary.PostData2Url(api, parames);
                searchCarNOReturn = JsonHelper.toSaleSearchCarStyleReturn(temp);
                msg.what = 4;

            } catch (Exception e) {
                msg.obj = e.getMessage();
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
        public UIHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    busy = false;
                    progressBar.setVisibility(View.INVISIBLE);
                    // Success requires a sys block with ret 100; anything else toasts the server's
                    // message or, without one, a generic request error.
                    if (searchCarNOReturn.getSys() != null && 100 == searchCarNOReturn.getSys().getRet()) {
                        // 设置区域的child的data
                        productAttrs = new HashMap<Integer, List<SearchCarNOChildItem>>();
                        productAttrs.clear();
                        // Integer.valueOf needs each brand to be a decimal string and runs here on
                        // the UI thread outside any try. Duplicate brands overwrite: two groups
                        // with brand "3" leave only the second group's children under key 3.
                        for (int i = 0; i < searchCarNOReturn.getItems().size(); i++) {
                            attrs = searchCarNOReturn.getItems().get(i).getItems();
                            productAttrs.put(Integer.valueOf(searchCarNOReturn.getItems().get(i).getBrand()), attrs);
                        }
                        saleCarStyleExpandableAdapter = new SaleCarStyleExpandableAdapter(from,
                                getApplicationContext(), searchCarNOReturn.getItems(), productAttrs, uid,returnResult);
                        expandableListView.setAdapter(saleCarStyleExpandableAdapter);
                        // 将组控件展开
                        int groupCount = expandableListView.getCount();
                        for (int i = 0; i < groupCount; i++) {
                            expandableListView.expandGroup(i);
                        }
                    } else {

                        if (searchCarNOReturn.getMsg() != null) {
                            Toast.makeText(getApplicationContext(), searchCarNOReturn.getMsg(), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.requesterror),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;
                case 30:
                    // Connection failures share one generic link-error toast; the exception text
                    // in msg.obj is not shown.
                    busy = false;
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    }

    /**
     * 返回键按下处理事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so the saved selection is reset before the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回事件
     */
    private void goBack() {
        SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor e = sprefs.edit();
        // guestdata resets the sale search selection, meaning brand, model and car ids with their
        // names; any other from value resets the add-car selection instead.
        if (from.equals("guestdata")) {//销售客户还原搜索
            e.putString("salebrand", "");
            e.putString("salebname", "");
            e.putString("salemodel", "");
            e.putString("salemname", "");
            e.putString("salecarid", "");
            e.putString("salecarname", "");
        } else {//意向客户，添加爱车还原
            e.putString("addbrand", "");
            e.putString("addbname", "");
            e.putString("addmodel", "");
            e.putString("addmname", "");
            e.putString("addcarid", "");
            e.putString("addcarname", "");
        }
        // commit writes synchronously, so the reset keys are stored before the screen closes;
        // onBackPressed is then called directly, which does not pass through onKeyDown and so does
        // not re-enter goBack.
        e.commit();
        onBackPressed();
    }
}
