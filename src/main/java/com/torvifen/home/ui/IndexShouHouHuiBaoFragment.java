/*
 * Loads today's after-sales report summary from a server on a worker thread and shows one of two
 * layouts: the submitted report as an expandable list, or a prompt with a countdown. initData()
 * and onResume() start a RequestThread, and the busy flag keeps only one request running at a
 * time. The thread posts message 4 (parsed) or 30 (failed) to UIHandler on the main thread, which
 * switches the layouts, fills the list and sets fixType. The button opens FixShouHouHuiBaoActivity
 * with that fixType and sets goToNext, so the next onResume fetches again. SectionComposerAdapter
 * lays sectioned child items out as one run of positions.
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
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.home.AfterSaleManagerMainActivity;
import com.torvifen.home.FixShouHouHuiBaoActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.CrashApplication;
import com.torvifen.managerclient.R;
import com.torvifen.model.AfterSaleReportItem;
import com.torvifen.model.AfterSaleReportReturn;
import com.torvifen.model.AfterSaleReportSmallItem;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTCountDownTimer;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.ExpandableListView.ExpandableAdapter;
import com.torvifen.widget.selectListView.SosUniversalAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class IndexShouHouHuiBaoFragment extends Fragment implements View.OnClickListener {

    /**
     * Passed to MobclickAgent.onPageStart and onPageEnd so that time on this page is recorded
     * under one name.
     */
    private final String mPageName = "IndexShouHouHuiBaoFragment";

    protected Activity mActivity;
    protected Context mContext;

    LayoutInflater mInflater;
    protected View view;

    private ExpandableListView expandableListView;

    private ProgressBar progressBar;

    /**
     * Set just before a request thread starts and cleared only when UIHandler handles message 4 or
     * 30. It is read and written only on the main thread.
     */
    private boolean busy = false;
    private RequestThread requestThread;

    private View fixView,reportView;

    private UIHandler handler;

    private CrashApplication application;

    private TextView dateTextView;
    private TextView noticeTimeTextView,noticeTimeTitleTextView;

    private Button sendButton;

    /**
     * Static, so it is shared by every instance. onResume sets it true and onPause sets it false.
     */
    public static boolean isForeground=false;

    /**
     * Written by the worker thread before it posts message 4. UIHandler reads it only while
     * handling that message.
     */
    private AfterSaleReportReturn afterSaleReportReturn;

    private View bottomView;

    /**
     * Stays 0 until a response is handled, then becomes 1 when a report already exists or 2 when
     * none exists. onClick sends it as the "fixtype" extra.
     */
    private int fixType = 0;

    private MainReturn returnResult;
    private String userid;

    private ExpandableAdapter expandableAdapter;

    /**
     * Group rows for the expandable list. They are rebuilt from the response each time a submitted
     * report is shown.
     */
    private List<AfterSaleReportItem> indexList = new ArrayList<AfterSaleReportItem>();
    private List<AfterSaleReportSmallItem> attrs = new ArrayList<AfterSaleReportSmallItem>();
    /**
     * Maps each group's id to its child rows. A new map is made for each response, so children
     * from an older response are dropped.
     */
    private Map<Integer, List<AfterSaleReportSmallItem>> productAttrs;

    /**
     * With this constructor, application, mActivity, mContext, returnResult and userid stay null.
     * initData() reacts to the null mContext by relaunching the main activity.
     */
    public IndexShouHouHuiBaoFragment() {
    }
    /**
     * Keeps the references it is given. They are not saved in the fragment's arguments, so a
     * fragment the system recreates through the no-argument constructor does not get them back.
     */
    public IndexShouHouHuiBaoFragment(CrashApplication application, Activity activity,
                                      Context context, MainReturn returnResult, String uid) {
        this.application = application;
        this.mActivity = activity;
        this.mContext = context;
        this.returnResult = returnResult;
        this.userid = uid;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        isForeground=true;
        // goToNext is true only after onClick has opened the edit screen. The first resume after
        // creation therefore does not repeat the request that initData() already started.
        if(goToNext){
            requestThread = new RequestThread();
            // A network type of 0 is treated as no connection, and a toast is shown instead of a
            // request.
            if (CSTNet.getNetType(mContext) != 0) {
                // busy keeps a second request from starting while one is running. Messages 4 and
                // 30 clear it.
                if (!busy) {// 开启一个线程
                    busy = true;
                    progressBar.setVisibility(View.VISIBLE);
                    new Thread(requestThread).start();
                }
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.neterror),
                        Toast.LENGTH_SHORT).show();
            }
        }
        // Reset on every resume, so a fetch skipped for lack of network is not retried on a later
        // resume.
        goToNext = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        isForeground=false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        view = inflater.inflate(R.layout.shouhouhuibao_fragment, container,
                false);
        // initView() must run first because initData() uses progressBar and dateTextView, which
        // initView() looks up.
        initView();
        initData();
        return view;
    }

    public void initView() {
        fixView = view.findViewById(R.id.fix_middle);
        reportView = view.findViewById(R.id.intimereport_middle);
        bottomView = view.findViewById(R.id.rl_bottom);
        dateTextView = (TextView) view.findViewById(R.id.date_tv);
        noticeTimeTextView = (TextView) view.findViewById(R.id.intimereport_date_tv);
        noticeTimeTitleTextView = (TextView) view.findViewById(R.id.intimereport_notice_tv);
        sendButton = (Button) view.findViewById(R.id.btncommit);
        sendButton.setOnClickListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.login_processbar);

        expandableListView = (ExpandableListView) view.findViewById(R.id.salereport_item_listview);
    }

    /**
     * Shows today's date and weekday, then starts the report request when a context is present.
     */
    public void initData() {

        dateTextView.setText(CSTDateUtil.getFormatDate(CSTDateUtil
                .getMillis())
                + "  "
                + CSTDateUtil.getWeekOfDate(new Date()));


        // A null mContext means the fragment was built without the argument constructor. The else
        // branch then restarts AfterSaleManagerMainActivity at position 0 with the stored userid
        // and returnResult.
        if (mContext != null) {
            if (CSTNet.getNetType(mContext) != 0) {
                if (!busy) {// 开启一个线程
                    busy = true;
                    progressBar.setVisibility(View.VISIBLE);
                    requestThread = new RequestThread();
                    new Thread(requestThread).start();
                }
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.neterror),
                        Toast.LENGTH_SHORT).show();
            }
            // The worker thread posts its result only through this handler, and only if it is
            // non-null when the thread reaches its finally block.
            handler = new UIHandler();
        } else {
            Intent intent = new Intent(getActivity(), AfterSaleManagerMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("position", 0);
            bundle.putInt("selectionPosition", 0);
            bundle.putString("id", userid);
            bundle.putSerializable("returnResult", returnResult);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    private boolean goToNext = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btncommit:
                // Makes the next onResume, which runs after returning from the edit screen, fetch
                // the report again.
                goToNext = true;
                Intent intent = new Intent(mContext,FixShouHouHuiBaoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("reporttype", "shouhou");
                // Report time as seconds from CSTDateUtil.getSeconds(), the same unit as the
                // "time" request parameter.
                bundle.putString("reporttime", String.valueOf(CSTDateUtil.getSeconds()));
                bundle.putInt("fixtype", fixType);
                bundle.putSerializable("returnResult", returnResult);
                intent.putExtras(bundle);
                startActivity(intent);
                mActivity.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
                break;
            default:
                break;
        }
    }

    /**
     * Runs off the main thread. It posts a form to the report endpoint, parses the reply into
     * afterSaleReportReturn and reports the outcome to UIHandler as a Message.
     */
    class RequestThread implements Runnable {
        public void run() {
            Message msg = new Message();
            try {
                String api = "http://203.0.113.10/5/index.php?mod=report&code=sale";
                List<NameValuePair> parames = new ArrayList<NameValuePair>();
                // The "aid" parameter comes from returnResult when present. Otherwise it comes
                // from the default SharedPreferences key "aid", which falls back to an empty
                // string.
                if (returnResult != null) {
                    parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
                } else {
                    SharedPreferences sprefs;
                    // When mContext is null, the hosting activity from getActivity() supplies the
                    // preferences instead.
                    if (mContext != null)
                        sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    else
                        sprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    parames.add(new BasicNameValuePair("aid", sprefs.getString("aid", "")));
                }
                parames.add(new BasicNameValuePair("time",
                        String.valueOf(CSTDateUtil.getSeconds())));
                parames.add(new BasicNameValuePair("type", "1"));
                parames.add(new BasicNameValuePair("rtype", "2"));
                // "mindate" is sent only when returnResult exists, so requests made from
                // preferences omit it.
                if (returnResult != null) {
                    parames.add(new BasicNameValuePair("mindate",returnResult.getAfterdate()));
                }
                String temp = Netlibrary.PostData2Url(api, parames);
                afterSaleReportReturn = JsonHelper.toAfterSaleReportReturn(temp);
                // Set only after both the post and the parse return without throwing. Any
                // exception in either step produces message 30 with the exception text in obj.
                msg.what = 4;
            } catch (Exception e) {
                msg.obj = e.getMessage();
                msg.what = 30;
                // The finally block still runs after this return, so the failure message is posted
                // like the success message.
                return;
            } finally {
                // If handler is null the message is dropped. busy then stays true and the progress
                // bar stays visible.
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * The no-argument constructor binds to the looper of the thread that creates it. That is the
     * main thread, because initData() creates it, so handleMessage can touch views.
     */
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
                // On an error busy is cleared, the progress bar is hidden and a toast is shown.
                case 30:
                    busy = false;
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(mContext,
                            mContext.getString(R.string.linkerror),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Success path: the request finished and afterSaleReportReturn holds the parsed
                // reply.
                case 4:
                    busy = false;
                    progressBar.setVisibility(View.GONE);
                    // Only a sys block whose ret equals 100 counts as success. A missing sys block
                    // or any other ret shows the request-error toast.
                    if (afterSaleReportReturn.getSys() != null
                            && 100 == afterSaleReportReturn.getSys().getRet()) {
                        bottomView.setVisibility(View.VISIBLE);
                        // reportStatus 1 shows the already-submitted report in fixView with
                        // fixType 1. Any other status shows the reporting prompt in reportView
                        // with fixType 2.
                        if (afterSaleReportReturn.getReportStatus() == 1) {
                            indexList.clear();
                            reportView.setVisibility(View.GONE);
                            fixView.setVisibility(View.VISIBLE);
                            sendButton.setText("修改报表");
                            fixType = 1;
                            AfterSaleReportSmallItem[][] itemAttrArray = new AfterSaleReportSmallItem[afterSaleReportReturn
                                    .getItems().size()][];
                            productAttrs = new HashMap<Integer, List<AfterSaleReportSmallItem>>();
                            productAttrs.clear();
                            for(int i=0;i<afterSaleReportReturn
                                    .getItems().size();i++){
                                // Each response item is copied field by field into a new group
                                // row, without its children.
                                AfterSaleReportItem afterSaleReportItem = new AfterSaleReportItem();
                                afterSaleReportItem.setId(afterSaleReportReturn.getItems().get(i).getId());
                                afterSaleReportItem.setName(afterSaleReportReturn.getItems().get(i).getName());
                                afterSaleReportItem.setTask(afterSaleReportReturn.getItems().get(i).getTask());
                                afterSaleReportItem.setMnum(afterSaleReportReturn.getItems().get(i).getMnum());
                                afterSaleReportItem.setNum(afterSaleReportReturn.getItems().get(i).getNum());
                                afterSaleReportItem.setUnit(afterSaleReportReturn.getItems().get(i).getUnit());
                                indexList.add(afterSaleReportItem);
                                itemAttrArray[i] = afterSaleReportReturn
                                        .getItems().get(i).getItems()
                                        .toArray(new AfterSaleReportSmallItem[1]);
                                attrs = afterSaleReportReturn
                                        .getItems().get(i).getItems();
                                // Child lists are keyed by the group's id so the adapter can find
                                // each group's children. Two items with the same id leave only the
                                // later list in the map.
                                productAttrs.put(Integer.valueOf(indexList.get(i).getId()), attrs);
                            }
                            // A new adapter is built for each response. The "shouhouhuibao" tag is
                            // passed through to ExpandableAdapter.
                            expandableAdapter = new ExpandableAdapter(mContext, indexList, productAttrs, "shouhouhuibao");
                            expandableListView.setAdapter(expandableAdapter);
                            expandableAdapter.notifyDataSetChanged();
                        } else {
                            sendButton.setText("立即汇报");
                            reportView.setVisibility(View.VISIBLE);
                            noticeTimeTitleTextView.setText("请在今晚九点前汇报今日售后运营数据");
                            // A positive CSTDateUtil.getIntervalDate() becomes the countdown
                            // length, and the timer updates noticeTimeTextView every 1000 ms.
                            if(CSTDateUtil.getIntervalDate()>0){
                                CSTCountDownTimer cstCountDownTimer = new CSTCountDownTimer(CSTDateUtil.getIntervalDate(),
                                        1000,noticeTimeTextView);
                                cstCountDownTimer.start();
                            }else{
                                // When there is no time left, isTodayDate() chooses between a
                                // fixed text and a new countdown of getTomorrowIntervalDate().
                                if(CSTDateUtil.isTodayDate()){
                                    noticeTimeTextView.setText("已过期");
                                }else{
                                    CSTCountDownTimer cstCountDownTimer = new CSTCountDownTimer(CSTDateUtil.getTomorrowIntervalDate(),
                                            1000,noticeTimeTextView);
                                    cstCountDownTimer.start();
                                }
                            }
                            fixType = 2;
                        }
                    } else {
                        Toast.makeText(mContext,
                                mContext.getString(R.string.requesterror),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Lays titles[i] and composerss[i] out as section i, and numbers every child across all
     * sections in order. For example, section sizes 2 and 3 give positions 0–1 to section 0 and
     * 2–4 to section 1.
     */
    class SectionComposerAdapter extends SosUniversalAdapter {
        private Object[] titles;
        private List<Pair<Object, List<AfterSaleReportSmallItem>>> all;
        private AfterSaleReportSmallItem[][] composerss;

        private Context context;

        /**
         * Arrays.asList gives a fixed-size list backed by the row array rather than a copy.
         */
        public Pair<Object, List<AfterSaleReportSmallItem>> getOneSection(int index) {
            return new Pair<Object, List<AfterSaleReportSmallItem>>(titles[index],
                    Arrays.asList(composerss[index]));
        }

        /**
         * composerss needs at least titles.length rows, or getAllData() fails with an index error.
         * The section list is built once here and is not rebuilt afterwards.
         */
        public SectionComposerAdapter(Context context, Object[] titles,
                                      AfterSaleReportSmallItem[][] composerss) {
            this.context = context;
            this.titles = titles;
            this.composerss = composerss;
            this.all = getAllData();
        }

        public List<Pair<Object, List<AfterSaleReportSmallItem>>> getAllData() {
            List<Pair<Object, List<AfterSaleReportSmallItem>>> res = new ArrayList<Pair<Object, List<AfterSaleReportSmallItem>>>();
            for (int i = 0; i < titles.length; i++) {
                res.add(getOneSection(i));
            }
            return res;
        }

        @Override
        public int getCount() {
            int res = 0;
            for (int i = 0; i < all.size(); i++) {
                res += all.get(i).second.size();
            }
            return res;
        }

        @Override
        public AfterSaleReportSmallItem getItem(int position) {
            int c = 0;
            for (int i = 0; i < all.size(); i++) {
                if (position >= c && position < c + all.get(i).second.size()) {
                    return all.get(i).second.get(position - c);
                }
                c += all.get(i).second.size();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The flat position doubles as the id, so ids are not stable when the data changes.
            return position;
        }

        @Override
        public int getPositionForSection(int section) {
            if (section < 0)
                section = 0;
            if (section >= all.size())
                section = all.size() - 1;
            int c = 0;
            for (int i = 0; i < all.size(); i++) {
                if (section == i) {
                    return c;
                }
                c += all.get(i).second.size();
            }
            return 0;
        }

        @Override
        protected void onNextPageRequested(int page) {
        }

        @Override
        protected void bindSectionHeader(View view, int position,
                                         boolean displaySectionHeader) {
            if (displaySectionHeader) {
                view.findViewById(R.id.reportindex).setVisibility(View.VISIBLE);
                view.findViewById(R.id.reportindex).setBackgroundColor(
                        getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_btn_ar));
                TextView lSectionTitle = (TextView) view
                        .findViewById(R.id.header);
                lSectionTitle
                        .setText(((AfterSaleReportItem) getSections()[getSectionForPosition(position)])
                                .getName());
                TextView lSectionTitleCount = (TextView) view
                        .findViewById(R.id.headerParentNum);
                lSectionTitleCount
                        .setText(((AfterSaleReportItem) getSections()[getSectionForPosition(position)])
                                .getNum());
                TextView lSectionTitleUnit = (TextView) view
                        .findViewById(R.id.guesttypecount);
                lSectionTitleUnit
                        .setText(((AfterSaleReportItem) getSections()[getSectionForPosition(position)])
                                .getUnit());
            } else {
                view.findViewById(R.id.reportindex).setVisibility(View.GONE);
            }
        }

        @Override
        public View getAmazingView(int position, View convertView,
                                   ViewGroup parent) {

            View res = mActivity.getLayoutInflater().inflate(
                    R.layout.report_item_composer, null);
            AfterSaleReportSmallItem composer = getItem(position);
            RelativeLayout itemlLayout = (RelativeLayout) res
                    .findViewById(R.id.reportItemlayout);
            TextView lName = (TextView) res.findViewById(R.id.lName);
            TextView lYear = (TextView) res.findViewById(R.id.lYear);
            TextView date = (TextView) res.findViewById(R.id.date);
            if (composer != null) {

                // The literal text "null" from the data is shown as "--". A real null name, num or
                // unit would throw here.
                if(!composer.getName().equals("null")){
                    lName.setText(composer.getName());
                }else{
                    lName.setText("--");
                }
                if(!composer.getNum().equals("null")){
                    lYear.setText(composer.getNum());
                }else{
                    lYear.setText("--");
                }
                if(!composer.getUnit().equals("null")){
                    date.setText(composer.getUnit());
                }else{
                    date.setText("--");
                }
            } else {
                // Hides the row content when position lies outside every section.
                itemlLayout.setVisibility(View.GONE);
            }

            return res;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            RelativeLayout indexLyout = ((RelativeLayout) header);
            indexLyout.setBackgroundColor(getResources().getColor(
                    com.baidu.navisdk.R.id.bnav_rg_btn_ar));

            TextView lSectionHeader = (TextView) indexLyout
                    .findViewById(R.id.header);
            lSectionHeader
                    .setText(((AfterSaleReportItem) getSections()[getSectionForPosition(position)])
                            .getName());
            // alpha shifted into the top byte gives black text at that opacity. For example, 255
            // gives 0xFF000000 (opaque) and 128 gives 0x80000000 (about half transparent).
            lSectionHeader.setTextColor(alpha << 24);

            TextView lSectionTitleCount = (TextView) indexLyout
                    .findViewById(R.id.headerParentNum);
            lSectionTitleCount
                    .setText(((AfterSaleReportItem) getSections()[getSectionForPosition(position)])
                            .getNum());

            TextView lSectionTitleUnit = (TextView) indexLyout
                    .findViewById(R.id.guesttypecount);
            lSectionTitleUnit
                    .setText(((AfterSaleReportItem) getSections()[getSectionForPosition(position)])
                            .getUnit());

        }

        @Override
        public int getSectionForPosition(int position) {
            int c = 0;
            for (int i = 0; i < all.size(); i++) {
                if (position >= c && position < c + all.get(i).second.size()) {
                    return i;
                }
                c += all.get(i).second.size();
            }
            return -1;
        }

        @Override
        public Object[] getSections() {
            Object[] res = new Object[all.size()];
            for (int i = 0; i < all.size(); i++) {
                res[i] = all.get(i).first;
            }
            return res;
        }

    }
}
