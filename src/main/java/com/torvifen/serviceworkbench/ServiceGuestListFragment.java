/*
 * Loads a customer list for the current account in the background and shows it in an expandable
 * list, one tab at a time, with an in-memory search box. onCreateView reads the role code,
 * initView wires the search box, clear button and radio tabs, and initData starts a RequestThread.
 * That thread stores the parsed reply in guestListReturn and posts message 4 (success) or 30
 * (failure) to UIHandler on the main thread. The handler then calls the builder (searchAll,
 * searchSaTime, searchGenJin, searchBaoyang, searchXubao) that matches searchType. Each builder
 * refills indexList and a fresh productAttrs map and installs a new GuestExpandableAdapter; the
 * busy flag allows only one request at a time.
 */
package com.torvifen.serviceworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.home.SAWorkBenchMainActivity;
import com.torvifen.home.ServiceWorkBenchMainActivity;
import com.torvifen.imageutils.CSTPictureUtil;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.GuestItem;
import com.torvifen.model.GuestListReturn;
import com.torvifen.model.GuestSmallItem;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTFileManager;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.ExpandableListView.GuestExpandableAdapter;
import com.torvifen.widget.selectListView.SosUniversalAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServiceGuestListFragment extends Fragment {
	/**
	 * Passed to the analytics page start in onResume and the matching page end in onPause, so both
	 * calls must keep using this same value.
	 */
	private final String mPageName = "ServiceGuestListFragment";
	/**
	 * Set only by the data-carrying constructor; when it is null, initData and onResume open a
	 * main activity instead of loading data.
	 */
	protected Context mContext;
	protected Activity mActivity;
	private ProgressBar progressBar;
	/**
	 * Set to true just before a RequestThread starts and cleared by UIHandler for both message 4
	 * and message 30; initData and onResume start no new request while it is true.
	 */
	private boolean busy = false;

	LayoutInflater mInflater;
	/**
	 * Maps a group id, parsed with Integer.valueOf from GuestItem.getId(), to that group's child
	 * list. Every rebuild assigns a new HashMap, so an adapter built earlier keeps the map it was
	 * given.
	 */
	private Map<Integer, List<GuestSmallItem>> productAttrs;
	/**
	 * The same list instance is cleared and refilled on every rebuild and passed to each new
	 * adapter as its group headers.
	 */
	private List<GuestItem> indexList = new ArrayList<GuestItem>();// 群组数据源

	private ExpandableListView mIphoneTreeView;
	/**
	 * Search results for the "all", "satime" and "genjin" tabs; each keystroke clears it before
	 * scanning again.
	 */
	private ArrayList<GuestSmallItem> tempfriendList = new ArrayList<GuestSmallItem>();
	/**
	 * Search results for the "baoyang" tab only.
	 */
	private ArrayList<GuestSmallItem> tempcarStylefriendList = new ArrayList<GuestSmallItem>();
	/**
	 * Search results for the "xubao" tab only.
	 */
	private ArrayList<GuestSmallItem> temprankfriendList = new ArrayList<GuestSmallItem>();
	private ArrayList<String> name = new ArrayList<String>();

	private GuestExpandableAdapter mExpAdapter;
	private EditText editText;
	private TextView guestCount;
	private Button btn_clear;
	private View nodataView;
	/**
	 * Holds one of "all", "satime", "genjin", "baoyang" or "xubao". initView sets it by role and
	 * each builder sets it when it succeeds. It decides which data set the watcher filters and
	 * which builder UIHandler calls after a load.
	 */
	private String searchType = "";
	private TextView noData;
	private InputMethodManager imm;
	/**
	 * Written by RequestThread on its worker thread and read on the main thread only after
	 * UIHandler receives message 4.
	 */
	private GuestListReturn guestListReturn;
	private UIHandler handler;
	/**
	 * OR-ed with the adapter's getGoToNext() in onResume to decide whether to reload.
	 */
	private boolean gotoNext = false;

    private MainReturn returnResult;
	private String uid;
	private String reporttype;
	private View searchView;
	private String roleCode;
    protected View view;
	/**
	 * Holds the most recently started request; each load creates a new instance on a new Thread.
	 */
	private RequestThread requestThread;

	public ServiceGuestListFragment() {
	}

	/**
	 * The host uses this constructor to hand over the context, account id, report type and login
	 * result. RequestThread needs reporttype to pick its endpoint, and returnResult supplies its
	 * aid and advid parameters.
	 */
	public ServiceGuestListFragment(Context context, String uid,
			String reporttype, MainReturn mainReturn,TextView newmessage) {
		this.mActivity = getActivity();
		this.mContext = context;
		this.returnResult = mainReturn;
		this.uid = uid;
		this.reporttype = reporttype;

	}

    // Filters the current tab's guests by name, phone or plate number
    TextWatcher watcher = new TextWatcher() {
        // For non-blank text, scans every group of the current tab and checks name, then tel, then
        // chepai with a case-sensitive String.contains. Because the checks are chained with
        // else-if, each customer is added at most once. For example, with text "138", a customer
        // whose name does not contain it but whose tel is "13800001111" is added once through the
        // tel check. The matches are then shown as a single expanded group. For blank text, the
        // tab's full list is rebuilt.
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            tempfriendList.clear();
            tempcarStylefriendList.clear();
            temprankfriendList.clear();
            String temp = s.toString();
            // Only the blank test uses trim; the search itself uses the untrimmed text. So "   "
            // restores the full list, while "ab " matches only values that contain "ab" followed
            // by a space.
            if (temp.trim().length() > 0) {
                btn_clear.setVisibility(View.VISIBLE);

                mIphoneTreeView.setVisibility(View.VISIBLE);
                // Each tab has its own data set in guestListReturn; "baoyang" and "xubao" write to
                // their own result lists, and the other three share tempfriendList.
                if (searchType.equals("baoyang")) {
                    // Before the first successful load guestListReturn is null, so no scan runs
                    // and the count label keeps its old text.
                    if (guestListReturn != null) {
                        for (int j = 0; j < guestListReturn.getBaoyangitems()
                                .size(); j++) {
                            for (int k = 0; k < guestListReturn
                                    .getBaoyangitems().get(j).getItems()
                                    .size(); k++) {
                                if (guestListReturn.getBaoyangitems().get(j)
                                        .getItems().get(k).getName() != null
                                        && guestListReturn
                                        .getBaoyangitems().get(j)
                                        .getItems().get(k).getName()
                                        .contains(temp)) {
                                    tempcarStylefriendList.add(guestListReturn
                                            .getBaoyangitems().get(j).getItems()
                                            .get(k));
                                } else if (guestListReturn.getBaoyangitems()
                                        .get(j).getItems().get(k).getTel() != null
                                        && guestListReturn
                                        .getBaoyangitems().get(j)
                                        .getItems().get(k).getTel()
                                        .contains(temp)) {
                                    tempcarStylefriendList.add(guestListReturn
                                            .getBaoyangitems().get(j).getItems()
                                            .get(k));
                                } else if (guestListReturn.getBaoyangitems()
                                        .get(j).getItems().get(k)
                                        .getChepai() != null
                                        && guestListReturn
                                        .getBaoyangitems().get(j)
                                        .getItems().get(k).getChepai()
                                        .contains(temp)) {
                                    tempcarStylefriendList.add(guestListReturn
                                            .getBaoyangitems().get(j).getItems()
                                            .get(k));
                                }
                            }
                        }
                        // The label shows the number of matches, for example 4 matches gives
                        // "共找到4人".
                        guestCount.setText("共找到"
                                + tempcarStylefriendList.size() + "人");
                    }
                } else if (searchType.equals("all")) {
                    if (guestListReturn != null) {
                        for (int j = 0; j < guestListReturn.getAllitems()
                                .size(); j++) {
                            for (int k = 0; k < guestListReturn
                                    .getAllitems().get(j).getItems()
                                    .size(); k++) {
                                if (guestListReturn
                                        .getAllitems().get(j).getItems()
                                        .get(k).getName() != null
                                        && guestListReturn
                                        .getAllitems().get(j).getItems()
                                        .get(k).getName().contains(temp)) {
                                    tempfriendList.add(guestListReturn
                                            .getAllitems().get(j).getItems()
                                            .get(k));
                                } else if (guestListReturn.getAllitems()
                                        .get(j).getItems().get(k).getTel() != null
                                        && guestListReturn
                                        .getAllitems().get(j).getItems()
                                        .get(k).getTel().contains(temp)) {
                                    tempfriendList.add(guestListReturn
                                            .getAllitems().get(j).getItems()
                                            .get(k));
                                } else if (guestListReturn.getAllitems()
                                        .get(j).getItems().get(k).getChepai() != null
                                        && guestListReturn
                                        .getAllitems().get(j).getItems()
                                        .get(k).getChepai().contains(temp)) {
                                    tempfriendList.add(guestListReturn
                                            .getAllitems().get(j).getItems()
                                            .get(k));
                                }
                            }
                        }
                        guestCount
                                .setText("共找到" + tempfriendList.size() + "人");
                    }
                } else if (searchType.equals("satime")) {
                    if (guestListReturn != null) {
                        for (int j = 0; j < guestListReturn.getSatimeitems()
                                .size(); j++) {
                            for (int k = 0; k < guestListReturn
                                    .getSatimeitems().get(j).getItems()
                                    .size(); k++) {
                                if (guestListReturn
                                        .getSatimeitems().get(j).getItems()
                                        .get(k).getName() != null
                                        && guestListReturn
                                        .getSatimeitems().get(j).getItems()
                                        .get(k).getName().contains(temp)) {
                                    tempfriendList.add(guestListReturn
                                            .getSatimeitems().get(j).getItems()
                                            .get(k));
                                } else if (guestListReturn.getSatimeitems()
                                        .get(j).getItems().get(k).getTel() != null
                                        && guestListReturn
                                        .getSatimeitems().get(j).getItems()
                                        .get(k).getTel().contains(temp)) {
                                    tempfriendList.add(guestListReturn
                                            .getSatimeitems().get(j).getItems()
                                            .get(k));
                                } else if (guestListReturn.getSatimeitems()
                                        .get(j).getItems().get(k).getChepai() != null
                                        && guestListReturn
                                        .getSatimeitems().get(j).getItems()
                                        .get(k).getChepai().contains(temp)) {
                                    tempfriendList.add(guestListReturn
                                            .getSatimeitems().get(j).getItems()
                                            .get(k));
                                }
                            }
                        }
                        guestCount
                                .setText("共找到" + tempfriendList.size() + "人");
                    }
                } else if (searchType.equals("genjin")) {
                    if (guestListReturn != null) {
                        for (int j = 0; j < guestListReturn.getGenjinitems()
                                .size(); j++) {
                            for (int k = 0; k < guestListReturn
                                    .getGenjinitems().get(j).getItems()
                                    .size(); k++) {
                                if (guestListReturn
                                        .getGenjinitems().get(j).getItems()
                                        .get(k).getName() != null
                                        && guestListReturn
                                        .getGenjinitems().get(j).getItems()
                                        .get(k).getName().contains(temp)) {
                                    tempfriendList.add(guestListReturn
                                            .getGenjinitems().get(j).getItems()
                                            .get(k));
                                } else if (guestListReturn.getGenjinitems()
                                        .get(j).getItems().get(k).getTel() != null
                                        && guestListReturn
                                        .getGenjinitems().get(j).getItems()
                                        .get(k).getTel().contains(temp)) {
                                    tempfriendList.add(guestListReturn
                                            .getGenjinitems().get(j).getItems()
                                            .get(k));
                                } else if (guestListReturn.getGenjinitems()
                                        .get(j).getItems().get(k).getChepai() != null
                                        && guestListReturn
                                        .getGenjinitems().get(j).getItems()
                                        .get(k).getChepai().contains(temp)) {
                                    tempfriendList.add(guestListReturn
                                            .getGenjinitems().get(j).getItems()
                                            .get(k));
                                }
                            }
                        }
                        guestCount
                                .setText("共找到" + tempfriendList.size() + "人");
                    }
                } else if (searchType.equals("xubao")) {
                    if (guestListReturn != null) {
                        for (int j = 0; j < guestListReturn.getXubaoitems()
                                .size(); j++) {
                            for (int k = 0; k < guestListReturn
                                    .getXubaoitems().get(j).getItems()
                                    .size(); k++) {
                                if (guestListReturn.getXubaoitems().get(j)
                                        .getItems().get(k).getName() != null
                                        && guestListReturn
                                        .getXubaoitems().get(j).getItems()
                                        .get(k).getName().contains(temp)) {
                                    temprankfriendList.add(guestListReturn
                                            .getXubaoitems().get(j).getItems()
                                            .get(k));
                                } else if (guestListReturn.getXubaoitems()
                                        .get(j).getItems().get(k).getTel() != null
                                        && guestListReturn
                                        .getXubaoitems().get(j).getItems()
                                        .get(k).getTel().contains(temp)) {
                                    temprankfriendList.add(guestListReturn
                                            .getXubaoitems().get(j).getItems()
                                            .get(k));
                                } else if (guestListReturn.getXubaoitems()
                                        .get(j).getItems().get(k).getChepai() != null
                                        && guestListReturn
                                        .getXubaoitems().get(j).getItems()
                                        .get(k).getChepai().contains(temp)) {
                                    temprankfriendList.add(guestListReturn
                                            .getXubaoitems().get(j).getItems()
                                            .get(k));
                                }
                            }
                        }
                        guestCount.setText("共找到"
                                + temprankfriendList.size() + "人");
                    }
                }
                // The previous groups are dropped before the single result group is added, so the
                // header list never mixes full-list groups with search results.
                indexList.clear();

                GuestSmallItem[][] strArray2;

                if (searchType.equals("baoyang")) {
                    // The result group id is "3" here and "1" in the other tabs. It is parsed with
                    // Integer.valueOf as the map key, so it must stay numeric and match
                    // indexList.get(0).
                    if (tempcarStylefriendList.size() > 0) {
                        productAttrs = new HashMap<Integer, List<GuestSmallItem>>();
                        productAttrs.clear();

                        strArray2 = new GuestSmallItem[tempcarStylefriendList.size()][];

                            GuestItem guestItem = new GuestItem();
                            guestItem.setId("3");
                            guestItem.setName("共找到");
                            guestItem.setNum(tempcarStylefriendList.size() + "");
                            indexList.add(guestItem);

                            strArray2[0] = tempcarStylefriendList.toArray(new GuestSmallItem[1]);
                            // attrs refers to the same list object that the next keystroke clears
                            // and refills, so the map entry is not a separate snapshot of the
                            // results.
                            attrs = tempcarStylefriendList;
                            productAttrs.put(Integer.valueOf(indexList.get(0).getId()), attrs);

                        // A new adapter is built for every keystroke, and every group is expanded
                        // so the matches show without a tap.
                        mExpAdapter = new GuestExpandableAdapter(mContext,
                                returnResult, "shouhou", indexList, productAttrs);
                        mIphoneTreeView.setAdapter(mExpAdapter);
                        for (int i = 0; i < mExpAdapter.getGroupCount(); i++) {
                            mIphoneTreeView.expandGroup(i);
                        }
                    } else {
                        // With no matches, the list is hidden and the empty message shown; the
                        // clear button hides the message again.
                        noData.setVisibility(View.VISIBLE);
                        mIphoneTreeView.setVisibility(View.GONE);
                    }
                } else if (searchType.equals("all")) {
                    // The "all", "genjin" and "satime" branches below are the same shape: one
                    // group with id "1" whose children are tempfriendList.
                    if (tempfriendList.size() > 0) {
                        productAttrs = new HashMap<Integer, List<GuestSmallItem>>();
                        productAttrs.clear();

                        strArray2 = new GuestSmallItem[tempfriendList.size()][];

                        GuestItem guestItem = new GuestItem();
                        guestItem.setId("1");
                        guestItem.setName("共找到");
                        guestItem.setNum(tempfriendList.size() + "");
                        indexList.add(guestItem);

                        strArray2[0] = tempfriendList.toArray(new GuestSmallItem[1]);
                        attrs = tempfriendList;
                        productAttrs.put(Integer.valueOf(indexList.get(0).getId()),
                                attrs);
                        mExpAdapter = new GuestExpandableAdapter(mContext,
                                returnResult, "shouhou", indexList, productAttrs);
                        mIphoneTreeView.setAdapter(mExpAdapter);

                        for (int i = 0; i < mExpAdapter.getGroupCount(); i++) {
                            mIphoneTreeView.expandGroup(i);
                        }
                    } else {
                        noData.setVisibility(View.VISIBLE);
                        mIphoneTreeView.setVisibility(View.GONE);
                    }
                } else if (searchType.equals("genjin")) {
                    if (tempfriendList.size() > 0) {
                        productAttrs = new HashMap<Integer, List<GuestSmallItem>>();
                        productAttrs.clear();

                        strArray2 = new GuestSmallItem[tempfriendList.size()][];

                        GuestItem guestItem = new GuestItem();
                        guestItem.setId("1");
                        guestItem.setName("共找到");
                        guestItem.setNum(tempfriendList.size() + "");
                        indexList.add(guestItem);

                        strArray2[0] = tempfriendList.toArray(new GuestSmallItem[1]);
                        attrs = tempfriendList;
                        productAttrs.put(Integer.valueOf(indexList.get(0).getId()),
                                attrs);
                        mExpAdapter = new GuestExpandableAdapter(mContext,
                                returnResult, "shouhou", indexList, productAttrs);
                        mIphoneTreeView.setAdapter(mExpAdapter);

                        for (int i = 0; i < mExpAdapter.getGroupCount(); i++) {
                            mIphoneTreeView.expandGroup(i);
                        }
                    } else {
                        noData.setVisibility(View.VISIBLE);
                        mIphoneTreeView.setVisibility(View.GONE);
                    }
                } else if (searchType.equals("satime")) {
                    if (tempfriendList.size() > 0) {
                        productAttrs = new HashMap<Integer, List<GuestSmallItem>>();
                        productAttrs.clear();

                        strArray2 = new GuestSmallItem[tempfriendList.size()][];

                        GuestItem guestItem = new GuestItem();
                        guestItem.setId("1");
                        guestItem.setName("共找到");
                        guestItem.setNum(tempfriendList.size() + "");
                        indexList.add(guestItem);

                        strArray2[0] = tempfriendList.toArray(new GuestSmallItem[1]);
                        attrs = tempfriendList;
                        productAttrs.put(Integer.valueOf(indexList.get(0).getId()),
                                attrs);
                        mExpAdapter = new GuestExpandableAdapter(mContext,
                                returnResult, "shouhou", indexList, productAttrs);
                        mIphoneTreeView.setAdapter(mExpAdapter);

                        for (int i = 0; i < mExpAdapter.getGroupCount(); i++) {
                            mIphoneTreeView.expandGroup(i);
                        }
                    } else {
                        noData.setVisibility(View.VISIBLE);
                        mIphoneTreeView.setVisibility(View.GONE);
                    }
                } else if (searchType.equals("xubao")) {
                    // For "xubao" the matches come from temprankfriendList; otherwise this branch
                    // matches the ones above.
                    if (temprankfriendList.size() > 0) {
                        productAttrs = new HashMap<Integer, List<GuestSmallItem>>();
                        productAttrs.clear();

                        strArray2 = new GuestSmallItem[temprankfriendList.size()][];

                        GuestItem guestItem = new GuestItem();
                        guestItem.setId("1");
                        guestItem.setName("共找到");
                        guestItem.setNum(temprankfriendList.size() + "");
                        indexList.add(guestItem);

                        strArray2[0] = temprankfriendList.toArray(new GuestSmallItem[1]);
                        attrs = temprankfriendList;
                        productAttrs.put(Integer.valueOf(indexList.get(0).getId()), attrs);
                        mExpAdapter = new GuestExpandableAdapter(mContext,
                                returnResult, "shouhou", indexList, productAttrs);
                        mIphoneTreeView.setAdapter(mExpAdapter);

                        for (int i = 0; i < mExpAdapter.getGroupCount(); i++) {
                            mIphoneTreeView.expandGroup(i);
                        }
                    } else {
                        noData.setVisibility(View.VISIBLE);
                        mIphoneTreeView.setVisibility(View.GONE);
                    }
                }
            } else {
                // Blank text: the list is made visible again and the current tab's builder
                // restores the full grouping. Any searchType not named here falls back to
                // searchAll.
                mIphoneTreeView.setVisibility(View.VISIBLE);
                if (searchType.equals("baoyang")) {
                    searchBaoyang();
                } else if (searchType.equals("xubao")) {
                    searchXubao();
                }else if (searchType.equals("satime")) {
                    searchSaTime();
                }
                else if (searchType.equals("genjin")) {
                    searchGenJin();
                }
                else {
                    searchAll();
                }
                btn_clear.setVisibility(View.INVISIBLE);
                // The total always comes from the first "all" group, whichever tab is showing, and
                // is skipped when that list is empty.
                if (guestListReturn != null) {
                    if (guestListReturn.getAllitems().size() > 0) {
                        guestCount.setText("客户总数"
                                + guestListReturn.getAllitems().get(0)
                                .getItems().size() + "人");
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * rolecode is read before initView because initView picks the default tab from it. initData
     * runs after initView because it uses progressBar, which initView looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        view = inflater.inflate(R.layout.serviceguestlist_fragment, container, false);

        SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        roleCode = sprefs.getString("rolecode", "");
        initView();
        initData();
        return view;
    }

    /**
     * Role "10" starts on the "satime" tab, shows the genjin tab and relabels the all tab; every
     * other role starts on "all".
     */
    private void initView(){
        searchView = view.findViewById(R.id.search_view);
        view.findViewById(R.id.gapviewtop);
        if ("10".equals(roleCode)) {
            searchType = "satime";
            ((RadioButton) view.findViewById(R.id.main_tab_genjin))
                    .setVisibility(View.VISIBLE);
            ((RadioButton) view.findViewById(R.id.main_tab_all))
                    .setText("关注时间");
        } else {
            searchType = "all";
        }
        nodataView = view.findViewById(R.id.nodata_view);
        noData = (TextView) view.findViewById(R.id.reply_item_empty);
        guestCount = (TextView) view.findViewById(R.id.guestcount);

        // imm stays null when the fragment was built without a context, so every keyboard call
        // below checks for null first.
        if (mContext != null) {
            imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        editText = (EditText) view.findViewById(R.id.editTextName);
        // The watcher is attached before any data exists; it copes with a null guestListReturn, so
        // typing before the load ends does not rebuild anything.
        editText.addTextChangedListener(watcher);
        // The search hint view is hidden on any focus change, whether focus is gained or lost.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                searchView.setVisibility(View.INVISIBLE);
            }
        });

        btn_clear = (Button) view.findViewById(R.id.btn_clear);
        // Setting the text to "" fires the watcher's blank branch, which rebuilds the full list
        // for the current tab and hides this button.
        btn_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 当软键盘已经显示，做隐藏动作
                if (imm != null && imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                editText.setText("");
                noData.setVisibility(View.GONE);
            }
        });

        mIphoneTreeView = (ExpandableListView) view
                .findViewById(R.id.salereport_item_listview);
        // Passing null removes the default expand/collapse arrow from the group rows.
        mIphoneTreeView.setGroupIndicator(null);
        progressBar = (ProgressBar) view.findViewById(R.id.login_processbar);
        // For report types "sa" and "supershouhou" the xubao tab is relabelled; the data behind it
        // is still getXubaoitems().
        if (reporttype != null) {
            if (reporttype.equals("sa") || reporttype.equals("supershouhou")) {
                ((RadioButton) view.findViewById(R.id.main_tab_xubao))
                        .setText("流失客户");
            }
        }
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.main_tab_group);
        // Each case rebuilds only when its data is present. The builder then sets searchType, so
        // the watcher filters the newly chosen tab. If the data is empty, nothing is rebuilt and
        // searchType keeps its previous value. The soft keyboard is hidden after every switch.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.main_tab_all:
                        if (guestListReturn != null) {
                            if (guestListReturn.getAllitems().size() > 0) {
                                // The first tab means "satime" for role "10" and "all" for
                                // everyone else, the same rule initView uses to set the starting
                                // tab.
                                if ("10".equals(roleCode)) {
                                    searchType = "satime";
                                    searchSaTime();
                                } else {
                                    searchType = "all";
                                    searchAll();
                                }
                            }
                        }
                        if (imm != null && imm.isActive()) {
                            imm.hideSoftInputFromWindow(group.getWindowToken(), 0);
                        }
                        break;

                    case R.id.main_tab_genjin:
                        // This check uses the all-items list; searchGenJin checks its own list
                        // again and shows noData when that list is empty.
                        if (guestListReturn != null) {
                            if (guestListReturn.getAllitems().size() > 0) {
                                searchGenJin();
                            }
                        }
                        if (imm != null && imm.isActive()) {
                            imm.hideSoftInputFromWindow(group.getWindowToken(), 0);
                        }

                        break;

                    case R.id.main_tab_baoyang:
                        if (guestListReturn != null) {
                            if (guestListReturn.getBaoyangitems().size() > 0) {
                                searchBaoyang();
                            }
                        }
                        if (imm != null && imm.isActive()) {
                            imm.hideSoftInputFromWindow(group.getWindowToken(), 0);
                        }

                        break;

                    case R.id.main_tab_xubao:
                        if (guestListReturn != null) {
                            if (guestListReturn.getXubaoitems().size() > 0) {
                                searchXubao();
                            }
                        }
                        if (imm != null && imm.isActive()) {
                            imm.hideSoftInputFromWindow(group.getWindowToken(), 0);
                        }

                        break;

                    default:
                        break;
                }
            }
        });


    }

    /**
     * Starts a load only when a context is present, the network type is not 0 and no request is
     * running. The handler is created before the thread starts so the thread's finally block has
     * somewhere to post its result.
     */
    public void initData(){
        if (mContext != null) {
            handler = new UIHandler();
            if (CSTNet.getNetType(mContext) != 0) {
                if (!busy) {
                    busy = true;
                    progressBar.setVisibility(View.VISIBLE);
                    requestThread = new RequestThread();
                    new Thread(requestThread).start();
                }
            } else {
                // A network type of 0 shows the neterror toast and sends no request, so busy and
                // the progress bar stay unchanged.
                Toast.makeText(mContext, mContext.getString(R.string.neterror),
                        Toast.LENGTH_SHORT).show();
            }

        } else {
            // Without a context no request is made. Role "10" opens SAWorkBenchMainActivity at
            // position 2 and role "9" opens ServiceWorkBenchMainActivity at position 1, each with
            // the uid and returnResult as extras.
            Intent intent = null;

            Bundle bundle = new Bundle();
            if (roleCode.equals("10")) {
                intent = new Intent(getActivity(), SAWorkBenchMainActivity.class);
                bundle.putInt("position", 2);
            } else if (roleCode.equals("9")) {
                intent = new Intent(getActivity(),
                        ServiceWorkBenchMainActivity.class);
                bundle.putInt("position", 1);
            }
            bundle.putString("id", uid);
            bundle.putSerializable("returnResult", returnResult);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

	/**
	 * Builds one group per entry of getAllitems(), keyed by its id and named "客户总数". Every header
	 * count is taken from the first entry's items. For example, one entry with id "1" and 25
	 * customers gives indexList [{1, "25"}] and productAttrs {1 → 25 customers}. All groups are
	 * expanded. An empty or missing list only shows noData.
	 */
	private void searchAll() {
		if (guestListReturn != null && guestListReturn.getAllitems().size() > 0) {
			searchType = "all";
			name.clear();
			indexList.clear();
			// A fresh map is made so the adapter built on the previous call keeps its own data.
			productAttrs = new HashMap<Integer, List<GuestSmallItem>>();
			productAttrs.clear();
			GuestSmallItem[][] strArray = new GuestSmallItem[guestListReturn.getAllitems().size()][];
			for (int i = 0; i < guestListReturn.getAllitems().size(); i++) {
				GuestItem guestItem = new GuestItem();
				guestItem.setId(guestListReturn.getAllitems().get(i).getId());
				guestItem.setNum(guestListReturn.getAllitems().get(0)
						.getItems().size()
						+ "");
				guestItem.setName("客户总数");
				indexList.add(guestItem);
				strArray[i] = guestListReturn.getAllitems().get(i).getItems()
						.toArray(new GuestSmallItem[1]);
				attrs = guestListReturn.getAllitems().get(i).getItems();
				// Entries with a null id get a header in indexList but no entry in the map.
				if (indexList.get(i).getId() != null) {
					productAttrs.put(Integer.valueOf(indexList.get(i).getId()), attrs);
				}
			}
			mExpAdapter = new GuestExpandableAdapter(mContext,
					returnResult, "shouhou", indexList, productAttrs);
			mIphoneTreeView.setAdapter(mExpAdapter);

			for (int i = 0; i < mExpAdapter.getGroupCount(); i++) {
				mIphoneTreeView.expandGroup(i);
			}
		} else {
			noData.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Same structure as searchAll over getSatimeitems(), with the header name "关注时间" and the
	 * header count again taken from the first entry.
	 */
	private void searchSaTime() {
		if (guestListReturn != null && guestListReturn.getSatimeitems().size() > 0) {
			searchType = "satime";
			name.clear();
			indexList.clear();
			productAttrs = new HashMap<Integer, List<GuestSmallItem>>();
			productAttrs.clear();
			GuestSmallItem[][] strArray = new GuestSmallItem[guestListReturn.getSatimeitems().size()][];
			for (int i = 0; i < guestListReturn.getSatimeitems().size(); i++) {
				GuestItem guestItem = new GuestItem();
				guestItem.setId(guestListReturn.getSatimeitems().get(i).getId());
				guestItem.setNum(guestListReturn.getSatimeitems().get(0)
						.getItems().size()
						+ "");
				guestItem.setName("关注时间");
				indexList.add(guestItem);
				strArray[i] = guestListReturn.getSatimeitems().get(i).getItems()
						.toArray(new GuestSmallItem[1]);
				attrs = guestListReturn.getSatimeitems().get(i).getItems();
				if (indexList.get(i).getId() != null) {
					productAttrs.put(Integer.valueOf(indexList.get(i).getId()), attrs);
				}
			}
			mExpAdapter = new GuestExpandableAdapter(mContext,returnResult, "shouhou", indexList, productAttrs);
			mIphoneTreeView.setAdapter(mExpAdapter);

			for (int i = 0; i < mExpAdapter.getGroupCount(); i++) {
				mIphoneTreeView.expandGroup(i);
			}
		} else {
			noData.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same structure over getGenjinitems(), with the header "最新跟进". Ids are not checked for null,
	 * so every id must parse as an integer or Integer.valueOf throws NumberFormatException.
	 */
	private void searchGenJin() {
		if (guestListReturn != null && guestListReturn.getGenjinitems().size() > 0) {
			searchType = "genjin";
			name.clear();
			indexList.clear();
			productAttrs = new HashMap<Integer, List<GuestSmallItem>>();
			productAttrs.clear();
			GuestSmallItem[][] strArray = new GuestSmallItem[guestListReturn
					.getGenjinitems().size()][];
			for (int i = 0; i < guestListReturn.getGenjinitems().size(); i++) {
				GuestItem guestItem = new GuestItem();
				guestItem.setId(guestListReturn.getGenjinitems().get(i)
						.getId());
				guestItem.setNum(guestListReturn.getGenjinitems()
						.get(0).getItems().size()
						+ "");
				guestItem.setName("最新跟进");
				indexList.add(guestItem);
				strArray[i] = guestListReturn.getGenjinitems().get(i)
						.getItems().toArray(new GuestSmallItem[1]);

				attrs = guestListReturn.getGenjinitems().get(i).getItems();
				productAttrs.put(Integer.valueOf(indexList.get(i).getId()),attrs);
			}
			mExpAdapter = new GuestExpandableAdapter(mContext, returnResult, "shouhou", indexList, productAttrs);
			mIphoneTreeView.setAdapter(mExpAdapter);

			for (int i = 0; i < mExpAdapter.getGroupCount(); i++) {
				mIphoneTreeView.expandGroup(i);
			}
		} else {
			noData.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Unlike the builders above, each header takes its own num and name from the reply, so each
	 * group shows its own count. Ids must be numeric, and the groups are left collapsed because no
	 * expand loop runs here.
	 */
	private void searchBaoyang() {
		if (guestListReturn != null && guestListReturn.getBaoyangitems().size() > 0) {
			searchType = "baoyang";
			name.clear();
			indexList.clear();
			productAttrs = new HashMap<Integer, List<GuestSmallItem>>();
			productAttrs.clear();
			GuestSmallItem[][] strArray = new GuestSmallItem[guestListReturn
					.getBaoyangitems().size()][];
			for (int i = 0; i < guestListReturn.getBaoyangitems().size(); i++) {
				GuestItem guestItem = new GuestItem();
				guestItem.setId(guestListReturn.getBaoyangitems().get(i)
						.getId());
				guestItem.setNum(guestListReturn.getBaoyangitems().get(i)
						.getNum());
				guestItem.setName(guestListReturn.getBaoyangitems().get(i)
						.getName());
				indexList.add(guestItem);
				strArray[i] = guestListReturn.getBaoyangitems().get(i)
						.getItems().toArray(new GuestSmallItem[1]);

					attrs = guestListReturn.getBaoyangitems().get(i)
							.getItems();
					productAttrs.put(Integer.valueOf(indexList.get(i).getId()),attrs);
			}
			mExpAdapter = new GuestExpandableAdapter(mContext,
					returnResult, "shouhou", indexList, productAttrs);
			mIphoneTreeView.setAdapter(mExpAdapter);

		} else {
			noData.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the xubao groups in the same way as searchBaoyang, using each entry's own id, num and
	 * name. The inner repeat of the null and size checks always passes once the outer ones have
	 * passed. When there is no data, nothing is changed, not even noData.
	 */
	private void searchXubao() {
		if (guestListReturn != null) {
			if (guestListReturn.getXubaoitems().size() > 0) {
				searchType = "xubao";
				name.clear();
				if (guestListReturn != null) {
					if (guestListReturn.getXubaoitems().size() > 0) {
						indexList.clear();
						productAttrs = new HashMap<Integer, List<GuestSmallItem>>();
						productAttrs.clear();
						GuestSmallItem[][] strArray = new GuestSmallItem[guestListReturn
								.getXubaoitems().size()][];
						for (int i = 0; i < guestListReturn.getXubaoitems()
								.size(); i++) {
							GuestItem guestItem = new GuestItem();
							guestItem.setId(guestListReturn.getXubaoitems().get(i)
									.getId());
							guestItem.setNum(guestListReturn.getXubaoitems().get(i)
									.getNum());
							guestItem.setName(guestListReturn.getXubaoitems()
									.get(i).getName());
							indexList.add(guestItem);
							strArray[i] = guestListReturn.getXubaoitems().get(i)
									.getItems().toArray(new GuestSmallItem[1]);
								attrs = guestListReturn.getXubaoitems().get(i)
										.getItems();
								productAttrs.put(Integer.valueOf(indexList.get(i).getId()),attrs);
						}
						mExpAdapter = new GuestExpandableAdapter(mContext,returnResult, "shouhou", indexList, productAttrs);
						mIphoneTreeView.setAdapter(mExpAdapter);

					} else {
						noData.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Flattens sections into one position space: section i holds the items of composerss[i] under
	 * titles[i], and positions run through the sections in order. For example, section sizes 3 and
	 * 2 give positions 0–2 in section 0 and 3–4 in section 1, so getItem(4) is the second item of
	 * section 1.
	 */
	class SectionComposerAdapter extends SosUniversalAdapter {

        private List<Pair<Object, List<GuestSmallItem>>> all;
        private GuestSmallItem[][] composerss;
        private Object[] titles;

        private Context context;

        public SectionComposerAdapter(Context context, Object[] titles,
                                      GuestSmallItem[][] composerss) {
            this.context = context;
            this.titles = titles;
            this.composerss = composerss;
            // The flattened list is built once here, so later changes to the titles or composerss
            // arrays are not reflected.
            this.all = getAllData();
        }

        public Pair<Object, List<GuestSmallItem>> getOneSection(int i) {
            // Arrays.asList wraps the array as a fixed-size list view rather than copying it;
            // titles and composerss must have at least as many entries as titles.length.
            return new Pair<Object, List<GuestSmallItem>>(titles[i], Arrays
                    .asList(composerss[i]));
        }

        public List<Pair<Object, List<GuestSmallItem>>> getAllData() {
            List<Pair<Object, List<GuestSmallItem>>> res = new ArrayList<Pair<Object, List<GuestSmallItem>>>();
            for (int i = 0; i < titles.length; i++) {
                res.add(getOneSection(i));
            }
            return res;
        }

		/**
		 * Sum of all section sizes; with sizes 3 and 2 this returns 5.
		 */
		@Override
		public int getCount() {
			int res = 0;
			for (int i = 0; i < all.size(); i++) {
				res += all.get(i).second.size();
			}
			return res;
		}

        /**
         * Walks the sections while c holds the first position of the current one; a position at or
         * past getCount() returns null, and getAmazingView then hides the row body.
         */
        @Override
        public GuestSmallItem getItem(int position) {
            int c = 0;
            for (int i = 0; i < all.size(); i++) {
                if (position >= c && position < c + all.get(i).second.size()) {
                    return all.get(i).second.get(position - c);
                }
                c += all.get(i).second.size();
            }
            return null;
        }

		/**
		 * The position is the id, so ids change whenever the data is rebuilt.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Left empty, so no further pages are ever loaded.
		 */
		@Override
		protected void onNextPageRequested(int page) {
		}

		/**
		 * Shows the header only on rows flagged as a section start. The title falls back to ""
		 * when the name is null or empty, and the count gets the "人" suffix. A null num hides the
		 * whole header. The cast to GuestItem means titles must hold GuestItem objects.
		 */
		@Override
		protected void bindSectionHeader(View view, int position,
                                         boolean displaySectionHeader) {
			if (displaySectionHeader) {
				view.findViewById(R.id.index).setVisibility(View.VISIBLE);
				view.findViewById(R.id.index).setBackgroundColor(
						getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_btn_ar));
				final TextView lSectionTitle = (TextView) view
						.findViewById(R.id.header);
				if (((GuestItem) getSections()[getSectionForPosition(position)]).getName() != null
						&& !((GuestItem) getSections()[getSectionForPosition(position)])
								.getName().equals("")) {
					lSectionTitle.setText(((GuestItem) getSections()[getSectionForPosition(position)])
							.getName());
				} else {
					lSectionTitle.setText("");
				}

                TextView lSectionTitleCount = (TextView) view.findViewById(R.id.guesttypecount);
                if (((GuestItem) getSections()[getSectionForPosition(position)]).getNum() != null) {
                    lSectionTitleCount.setText(((GuestItem) getSections()[getSectionForPosition(position)]).getNum() + "人");
                }else{
                    view.findViewById(R.id.index).setVisibility(View.GONE);
                }
			} else {
				view.findViewById(R.id.index).setVisibility(View.GONE);
			}
		}

		/**
		 * Inflates a new row on every call and ignores convertView. The unread badge is shown only
		 * for report type "sa" when isread is "0". The literal string "null" is treated as missing
		 * for every text field.
		 */
		@Override
		public View getAmazingView(int position, View convertView,
                                   ViewGroup parent) {
			View res = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.item_composer, null);
            final GuestSmallItem composer = getItem(position);
			View bodyView = res.findViewById(R.id.bodyview);
			final TextView lName = (TextView) res.findViewById(R.id.lName);
			TextView lYear = (TextView) res.findViewById(R.id.lYear);
			TextView date = (TextView) res.findViewById(R.id.date);

			TextView newmessage = (TextView)res.findViewById(R.id.new_message_count);
			if(reporttype.equals("sa")){
				if(composer!=null&&composer.getIsread()!=null){
					if(composer.getIsread().equals("0")){
						newmessage.setVisibility(View.VISIBLE);
					}
				}
			}
			final ImageView userIcon = (ImageView) res.findViewById(R.id.usericon);
			final ImageView callIcon = (ImageView) res.findViewById(R.id.callicon);
			if (composer != null) {
				if (composer.getName() != null
						&& !composer.getName().equals("null")
						&& !composer.getName().equals("")) {
					// Names longer than 7 characters are cut; "ABCDEFGHIJ" becomes "ABCDEFG…".
					if (composer.getName().length() > 7) {
						lName.setText(composer.getName().substring(0, 7) + "…");
					} else {
						lName.setText(composer.getName());
					}
				} else {
					lName.setText("--");
				}
				if (composer.getRegdate() != null
						&& !composer.getRegdate().equals("null")
						&& !composer.getRegdate().equals("")) {
					date.setText(composer.getRegdate());
				}
				// Builds the reminder line from the two day counts: both present gives
				// "保养5天|续保30天", only one gives just that part, and neither leaves the text
				// unchanged.
				if (composer.getBaoyang() != null
						&& !composer.getBaoyang().equals("null")
						&& !composer.getBaoyang().equals("")) {

					if (composer.getXubao() != null
							&& !composer.getXubao().equals("null")
							&& !composer.getXubao().equals("")) {
						lYear.setText("保养" + composer.getBaoyang() + "天|"
								+ "续保" + composer.getXubao() + "天");
					} else {
						lYear.setText("保养" + composer.getBaoyang() + "天");
					}
				} else if (composer.getXubao() != null
						&& !composer.getXubao().equals("null")
						&& !composer.getXubao().equals("")) {
					lYear.setText("续保" + composer.getXubao() + "天");
				}
				// When a phone number is present, the call icon image is swapped and the icon
				// disabled.
				if (composer.getTel() != null
						&& !composer.getTel().equals("null")
						&& !composer.getTel().equals("")) {
                    callIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_on_night);
                    callIcon.setEnabled(false);
				}
				// The logged-in account id from default preferences, together with the customer's
				// uid, locates a locally cached avatar.
				SharedPreferences mySharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				String uid = mySharedPreferences.getString("id", "");
				final Bitmap bmpDefaultPics = CSTFileManager.getInstance().loadBitmapFromLocal(uid, composer.getUid());
				// A cached bitmap is shown with rounded corners. Otherwise the image is loaded
				// from faceurl, and a fixed drawable is used when faceurl is null or empty.
				if (bmpDefaultPics!= null) {
                    userIcon.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(bmpDefaultPics));
				} else {
					NGOImageLoader imageLoader = new NGOImageLoader(context);
					if (composer.getFaceurl() != null
							&& !composer.getFaceurl().equals("")) {
						imageLoader.DisplayImage(
                                composer.getFaceurl(),
								userIcon, "people");
					} else {
                        userIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);
					}
				}

			} else {
				bodyView.setVisibility(View.GONE);
			}
			return res;
		}

		/**
		 * Redraws the pinned header for the section that holds position. alpha << 24 puts alpha in
		 * the top byte with RGB 0, so the title is black at that opacity: 255 gives 0xFF000000
		 * (opaque), and 128 gives about half opacity.
		 */
		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			final RelativeLayout indexLyout = (RelativeLayout) header;
			indexLyout.setBackgroundColor(getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_btn_ar));
			final TextView lSectionHeader = (TextView) indexLyout.findViewById(R.id.header);
			if (((GuestItem) getSections()[getSectionForPosition(position)]).getName() != null
					&& !((GuestItem) getSections()[getSectionForPosition(position)])
							.getName().equals("")) {
				lSectionHeader.setText(((GuestItem) getSections()[getSectionForPosition(position)])
						.getName());
			}else{
                lSectionHeader.setText("");
            }
			lSectionHeader.setTextColor(alpha << 24);

            TextView lSectionTitleCount = (TextView) indexLyout.findViewById(R.id.guesttypecount);
            if (((GuestItem) getSections()[getSectionForPosition(position)]).getNum() != null) {
                lSectionTitleCount.setText(((GuestItem) getSections()[getSectionForPosition(position)]).getNum() + "人");
            }else{
                // A null count hides the whole pinned header, not just the count text.
                indexLyout.setVisibility(View.GONE);
            }

		}

		/**
		 * Out-of-range sections are clamped first, so with sizes 3 and 2, section 1 returns 3,
		 * section 5 is treated as 1 and returns 3, and section −1 returns 0.
		 */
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

		/**
		 * Same running-offset walk as getItem; a position past the end returns −1, and the header
		 * binders would then index getSections() with −1.
		 */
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

		/**
		 * Returns the section titles in order, rebuilt into a new array on each call.
		 */
		@Override
		public Object[] getSections() {
			Object[] res = new Object[all.size()];
			for (int i = 0; i < all.size(); i++) {
				res[i] = all.get(i).first;
			}
			return res;
		}
	}

	/**
	 * Reloads when the adapter reports getGoToNext() or gotoNext is set, using the same busy and
	 * network guards as initData. Without a context it opens the role's main activity, this time
	 * reading rolecode from preferences into a local variable.
	 */
	@Override
	public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
		if ((mExpAdapter != null && mExpAdapter.getGoToNext()) || gotoNext) {
			if (mContext != null) {
				if (CSTNet.getNetType(mContext) != 0) {
					if (!busy) {
						busy = true;
						progressBar.setVisibility(View.VISIBLE);
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				} else {
					Toast.makeText(mContext,
							mContext.getString(R.string.neterror),
							Toast.LENGTH_SHORT).show();
				}

				// A new handler replaces the old one right after the thread starts; the thread
				// reads the field only in its finally block, so it usually posts to this new
				// handler.
				handler = new UIHandler();
			} else {
				SharedPreferences mySharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				String roleCode = mySharedPreferences.getString("rolecode",
						"");
				Intent intent = null;

				Bundle bundle = new Bundle();
				if (roleCode.equals("10")) {
					intent = new Intent(getActivity(),
							SAWorkBenchMainActivity.class);
					bundle.putInt("position", 2);
				} else if (roleCode.equals("9")) {
					intent = new Intent(getActivity(),
							ServiceWorkBenchMainActivity.class);
					bundle.putInt("position", 1);
				}
				bundle.putString("id", uid);
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		}

	}

	/**
	 * Scratch reference the builders reuse; after a rebuild it points to the last child list put
	 * into productAttrs.
	 */
	private List<GuestSmallItem> attrs = new ArrayList<GuestSmallItem>();

	/**
	 * The no-argument constructor binds to the Looper of the thread that creates it; initData and
	 * onResume create it on the main thread, so handleMessage can touch views.
	 */
	class UIHandler extends Handler {

		public UIHandler() {
			super();
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			// Message 4 means the reply was fetched and parsed, and message 30 means the request
			// threw an exception. Both clear busy and hide the progress bar, so another load can
			// start.
			switch (msg.what) {
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				// A reply is accepted only when sys is present and ret is 100; anything else shows
				// the requesterror toast and leaves the list unchanged.
				if (guestListReturn.getSys() != null){
                    if (100 == guestListReturn.getSys().getRet()){
						// The all-items list decides between showing data and showing nodataView,
						// even when the current tab reads a different list; any searchType other
						// than "all", "satime" or "baoyang" calls searchXubao.
						if (guestListReturn.getAllitems().size() > 0) {
							if (searchType.equals("all")) {
								searchAll();
							}else if (searchType.equals("satime")) {
								searchSaTime();
							}
							else if (searchType.equals("baoyang")) {
								searchBaoyang();
							} else {
								searchXubao();
							}
						} else {
							nodataView.setVisibility(View.VISIBLE);
						}
					}
                    else Toast.makeText(mContext, mContext.getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
                } else Toast.makeText(mContext, mContext.getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				break;
			 // The exception message stored in msg.obj is not shown; the user sees only the
			 // generic linkerror toast.
			 case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
                 Toast.makeText(mContext, mContext.getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				 break;
			}
		}
	}

	/**
	 * Runs off the main thread. It picks the endpoint from reporttype ("sa", "supershouhou", or
	 * any other value), posts the parameters, parses the reply into guestListReturn and reports
	 * through the handler. Any exception, including one from parsing, becomes message 30.
	 */
	class RequestThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				String api = "";
				if (reporttype.equals("sa")) {
					api = "http://203.0.113.10/5/index.php?mod=user&code=salist";
				} else if (reporttype.equals("supershouhou")) {
					api = "http://203.0.113.10/5/index.php?mod=kefu&code=alist";
				} else {
					api = "http://203.0.113.10/5/index.php?mod=user&code=alist";
				}
				// aid is always sent and advid is left out for "supershouhou". The values come
				// from returnResult when it is present, otherwise from default preferences, where
				// a missing key gives "".
				if (returnResult != null) {
					parames.add(new BasicNameValuePair("aid", returnResult
							.getAid()));
					if (!reporttype.equals("supershouhou")) {
						parames.add(new BasicNameValuePair("advid", returnResult
								.getAdvid()));
					}
				} else {
					SharedPreferences sprefs;
					if (mContext != null)
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(mContext);
					else {
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
					}
					parames.add(new BasicNameValuePair("aid", sprefs.getString(
							"aid", "")));
					if (!reporttype.equals("supershouhou")) {
						parames.add(new BasicNameValuePair("advid", sprefs
								.getString("advid", "")));
					}
				}

            	// guestListReturn is replaced here on the worker thread; the main thread reads it
            	// after message 4 is handled.
            	String temp = Netlibrary.PostData2Url(api,parames);
                guestListReturn = JsonHelper.toServiceGuestListReturn(temp);
                msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Ends the analytics page opened in onResume with the same page name.
	 */
	@Override
	public void onPause() {
        super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
}
