/*
 * Shows a customer list loaded from the server in an expandable list, with an "all" tab, a
 * renewal-group ("xubao") tab and a live name/phone search box. initData (and onResume when
 * gotoNext is set) starts a RequestThread on a background thread, which posts the request, parses
 * the reply into guestListReturn and sends a Message to UIHandler. On the main thread, the handler
 * clears busy and rebuilds the list with searchAll or searchXubao, chosen by searchType. The tab
 * listener, the text watcher and the handler all rebuild the shared indexList and productAttrs and
 * replace the adapter, so the list shows whichever of them ran last. When no Context was supplied,
 * no request is made, and XuBaoMainActivity may be started instead.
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
import android.util.Log;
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.home.XuBaoMainActivity;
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

public class XuBaoGuestListFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Page name passed to the analytics start and end calls in onResume and onPause, so the two
	 * calls stay paired under one key.
	 */
	private final String mPageName = "XuBaoGuestListFragment";
	
	// UI对象
    protected View view;
	private View searchView;
	private View gapTopView;
	private View nodataView;
	protected Activity mActivity;
	/**
	 * Set only by the three-argument constructor. With the no-argument constructor it stays null,
	 * and initData and onResume then take the branch that may start XuBaoMainActivity instead of
	 * loading data.
	 */
	protected Context mContext;
	private ProgressBar progressBar;
	
	private TextView noData;
	private TextView guestCount;
	private Button btn_clear;
	
	private ExpandableListView mIphoneTreeView;
	
	/**
	 * Main-thread handler that receives the result Message from RequestThread. It is created in
	 * initData or onResume.
	 */
	private UIHandler handler;
    private RequestThread requestThread;
    /**
     * True from the start of a request until UIHandler handles message 4 or 30, so a second
     * RequestThread cannot start meanwhile. When there is no network it is never set, so a later
     * call can try again.
     */
    private boolean busy = false;
	private EditText editText;
	private InputMethodManager imm;

	private GuestExpandableAdapter mExpAdapter;
	
	/**
	 * Group headers handed to GuestExpandableAdapter. Every rebuild clears and refills this same
	 * list object, so the adapter built last sees the current contents.
	 */
	private List<GuestItem> indexList = new ArrayList<GuestItem>();
	/**
	 * Maps each group id, parsed with Integer.valueOf, to that group's child list. Each rebuild
	 * creates a fresh map. Two groups with the same id share one key, so the later group's
	 * children replace the earlier ones.
	 */
	private Map<Integer, List<GuestSmallItem>> productAttrs;
	private List<GuestSmallItem> attrs = new ArrayList<GuestSmallItem>();
	/**
	 * Search matches for the "all" tab (tempfriendList) and the "xubao" tab
	 * (tempcarStylefriendList). Both are cleared at the start of every text change.
	 */
	private ArrayList<GuestSmallItem> tempfriendList = new ArrayList<GuestSmallItem>();
	private ArrayList<GuestSmallItem> tempcarStylefriendList = new ArrayList<GuestSmallItem>();
	
	private ArrayList<String> name = new ArrayList<String>();
	
	/**
	 * Either "all" or "xubao". It is only changed inside searchAll and searchXubao. It tells the
	 * handler, the watcher and the empty-text path which data set to rebuild from. Because it
	 * starts as "all", the first load shows the all tab.
	 */
	private String searchType="all";
	private String uid;
	
	LayoutInflater mInflater;
	
	/**
	 * Written by RequestThread on its background thread and read on the main thread after message
	 * 4 arrives. Until the first reply it is null, which every reader checks except the handler.
	 */
	private GuestListReturn guestListReturn;
	private MainReturn returnResult;
	
	/**
	 * onResume repeats initData's loading logic only when this is true.
	 */
	private boolean gotoNext = false;
	
	public XuBaoGuestListFragment() {

	}
		
	/**
	 * returnResult, when non-null, supplies the aid and advid request parameters; otherwise
	 * RequestThread reads them from the default shared preferences. id is forwarded as the "id"
	 * extra when XuBaoMainActivity is started.
	 */
	public XuBaoGuestListFragment(Context context,String id,MainReturn returnResult ) {
		mActivity = getActivity();
		mContext = context;
		this.returnResult = returnResult;
		this.uid = id;
	}
	
	/**
	 * initView must run before initData, because initData shows progressBar, which initView looks
	 * up.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		mInflater = inflater;
        view = inflater.inflate(R.layout.xubaoguestlist_fragment, container, false);
        initView();
        initData(); 
        return view;
    }
	
	private void initView()
    {   
		searchView =  view.findViewById(R.id.search_view);
		gapTopView = view.findViewById(R.id.gapviewtop);
		nodataView = view.findViewById(R.id.nodata_view);
		noData = (TextView)view.findViewById(R.id.reply_item_empty);
		guestCount = (TextView)view.findViewById(R.id.guestcount);

		// imm is only obtained when a Context exists, so every keyboard call below checks it for
		// null first.
		if(mContext!=null)
		{
			imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
		}
		editText = (EditText)view.findViewById(R.id.editTextName);
		editText.addTextChangedListener(watcher);
		// Any focus change, gained or lost, hides the search hint view.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
  			@Override
  			public void onFocusChange(View v, boolean hasFocus) {
  				searchView.setVisibility(View.INVISIBLE);
  			}
	    });
		
		btn_clear = (Button)view.findViewById(R.id.btn_clear);
		// Emptying the text here fires the watcher's empty-text branch, which restores the full
		// list for the current tab and hides this button again.
		btn_clear.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				if (imm != null && imm.isActive()) {
			         imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			     }
  				editText.setText("");
  				
  				guestCount.setVisibility(View.GONE);
  				noData.setVisibility(View.GONE);
  			}
	    });
		
		mIphoneTreeView = (ExpandableListView)view.findViewById(R.id.salereport_item_listview);
		// A null indicator removes the default expand/collapse arrow from group rows.
		mIphoneTreeView.setGroupIndicator(null);
		
		progressBar = (ProgressBar)view.findViewById(R.id.login_processbar);
		
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.main_tab_group);
		// searchAll and searchXubao are called only when their data set is non-empty. Otherwise
		// searchType and the visible list stay on the previous tab. The keyboard is hidden in both
		// cases.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.main_tab_all:
					if(guestListReturn!=null && guestListReturn.getAllitems().size()>0)
					{
						searchAll();
					}
					if (imm != null && imm.isActive()) {
				         imm.hideSoftInputFromWindow(group.getWindowToken(), 0);
				     }
					break;
				case R.id.main_tab_xubao:
					if(guestListReturn!=null && guestListReturn.getXubaoitems().size()>0)
					{
						searchXubao();
					}
					if (imm != null && imm.isActive()) {
				         imm.hideSoftInputFromWindow(group.getWindowToken(), 0);
				     }
					break;
				}
			}
		});
	}
	
	/**
	 * Starts the load when a Context exists and CSTNet.getNetType does not return 0. When it
	 * returns 0, only a toast is shown.
	 */
	public void initData() {
		
		if(mContext!=null)
		{
			//加载数据
			if (CSTNet.getNetType(mContext) != 0) {
				if (!busy) {
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			}
			else {
				Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}
			handler =  new UIHandler();
		}
		else
		{
			// Without a Context, reads "rolecode" from the default preferences. When it equals
			// "15", starts XuBaoMainActivity with position 1, topposition 0, the uid and
			// returnResult as extras; any other value does nothing.
			SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			if (sprefs.getString("rolecode", "").equals("15")){
				Intent intent = new Intent(getActivity(), XuBaoMainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("position", 1);
				bundle.putInt("topposition", 0);
				bundle.putString("id", uid);
				bundle.putSerializable("returnResult",returnResult);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		}
	}
	
	/**
	 * The only case does nothing. Clearing the search box is done by the anonymous listener set on
	 * btn_clear in initView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btn_clear:
				break;
		}
	}
	
	/**
	 * Builds one group per entry of getAllitems, each under the fixed header name "客户总数". Children
	 * are that entry's items, keyed by its id. For example, entries with ids "3" and "7" holding 5
	 * and 2 items give two headers and the map {3→5 items, 7→2 items}, and both groups are
	 * expanded. Ids must parse as integers, or Integer.valueOf throws.
	 */
	private void searchAll()
	{ 
		if(guestListReturn!=null && guestListReturn.getAllitems().size()>0)
		{
			searchType="all";
			name.clear();
			if(guestListReturn!=null && guestListReturn.getAllitems().size()>0)
			{
				indexList.clear();
				productAttrs = new HashMap<Integer, List<GuestSmallItem>>();
				productAttrs.clear();
				GuestSmallItem[][] strArray = new GuestSmallItem[guestListReturn.getAllitems().size()][];
				for (int i = 0; i < guestListReturn.getAllitems().size(); i++) {
					GuestItem guestItem = new GuestItem();
					guestItem.setId(guestListReturn.getAllitems().get(i).getId());
					guestItem.setNum(guestListReturn.getAllitems().get(0).getItems().size()+"");
					guestItem.setName("客户总数");
					
					indexList.add(guestItem);
					strArray[i] = guestListReturn.getAllitems().get(i).getItems().toArray(new GuestSmallItem[1]);
					attrs = guestListReturn.getAllitems().get(i).getItems();
					productAttrs.put(Integer.valueOf(indexList.get(i).getId()), attrs);
				}
				
				mExpAdapter = new GuestExpandableAdapter(mContext, returnResult, "shouhou", indexList, productAttrs);
				mIphoneTreeView.setAdapter(mExpAdapter);
				// Expands every group so all customers are visible without tapping headers.
				for(int i=0; i<mExpAdapter.getGroupCount(); i++) {
					mIphoneTreeView.expandGroup(i);
				}
					 
			}
			else
			{
				noData.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Same rebuild as searchAll, but from getXubaoitems, with each header's name and count copied
	 * from the server entry. The groups are not expanded afterwards, so this tab opens with every
	 * group collapsed.
	 */
	private void searchXubao() 
	{
		if(guestListReturn!=null && guestListReturn.getXubaoitems().size()>0)
		{
			searchType="xubao";
			name.clear();
			if(guestListReturn!=null && guestListReturn.getXubaoitems().size()>0)
			{
				indexList.clear();
				productAttrs = new HashMap<Integer, List<GuestSmallItem>>();
				productAttrs.clear();
				GuestSmallItem[][] strArray = new GuestSmallItem[guestListReturn.getXubaoitems().size()][];
				for (int i = 0; i < guestListReturn.getXubaoitems().size(); i++) {
					
					GuestItem guestItem = new GuestItem();
					guestItem.setId(guestListReturn.getXubaoitems().get(i).getId());
					guestItem.setNum(guestListReturn.getXubaoitems().get(i).getNum());
					guestItem.setName(guestListReturn.getXubaoitems().get(i).getName());
					
					indexList.add(guestItem);
					strArray[i] = guestListReturn.getXubaoitems().get(i).getItems().toArray(new GuestSmallItem[1]);
					attrs = guestListReturn.getXubaoitems().get(i).getItems();
					productAttrs.put(Integer.valueOf(indexList.get(i).getId()), attrs);
				}
				
				mExpAdapter = new GuestExpandableAdapter(mContext, returnResult, "shouhou", indexList, productAttrs);
				mIphoneTreeView.setAdapter(mExpAdapter);
			}
			else
			{
				noData.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Records the page start for analytics. It then reloads with the same branches as initData,
	 * but only when gotoNext is set.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(mPageName); //统计页面
		
		if(gotoNext)
		{
			if(mContext!=null)
			{
				//加载数据
				if (CSTNet.getNetType(mContext) != 0) {
					if (!busy) {
						busy = true;
						progressBar.setVisibility(View.VISIBLE);
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				}
				else {
					Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
				}
				handler =  new UIHandler();
			}
			else
			{
				SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				if (sprefs.getString("rolecode", "").equals("15")){
					Intent intent = new Intent(getActivity(), XuBaoMainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("position", 1);
					bundle.putInt("topposition", 0);
					bundle.putString("id", uid);
					bundle.putSerializable("returnResult",returnResult);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
			}
		}
	}

	/**
	 * Closes the analytics page opened in onResume.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
	
	/**
	 * Sectioned list adapter over parallel arrays: section i pairs titles[i] with the items in
	 * composerss[i]. Global positions run through the sections in order. With section sizes 3 and
	 * 2, positions 0–2 fall in section 0 and positions 3–4 in section 1, so getItem(4) returns
	 * item 1 of section 1.
	 */
	class SectionComposerAdapter extends SosUniversalAdapter {
		 
		private List<Pair<Object, List<GuestSmallItem>>> all;
		private Context context;
		private Object[] titles;
		private GuestSmallItem[][] composerss;

		public SectionComposerAdapter(Context context, Object[] titles, GuestSmallItem[][] composerss) {
			this.context = context;
			this.titles = titles;
			this.composerss = composerss;
			// all is built once here. Assigning new titles or composerss arrays later does not
			// change what the adapter shows.
			all = getAllData();
		}

		public Pair<Object, List<GuestSmallItem>> getOneSection(int index) {
			// composerss must have at least titles.length rows, since each index is read from both
			// arrays.
			return new Pair<Object, List<GuestSmallItem>>(titles[index], Arrays.asList(composerss[index]));
		}

		public List<Pair<Object, List<GuestSmallItem>>> getAllData() {
			List<Pair<Object, List<GuestSmallItem>>> res = new ArrayList<Pair<Object, List<GuestSmallItem>>>();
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

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected void onNextPageRequested(int page) {
		}

		/**
		 * Casts the section title to GuestItem, so titles must hold GuestItem objects. When the
		 * count is null, the index bar is hidden even though a header was asked for.
		 */
		@Override
		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {

			if (displaySectionHeader) {
				view.findViewById(R.id.index).setVisibility(View.VISIBLE);
				view.findViewById(R.id.index).setBackgroundColor(getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_btn_ar));

				TextView lSectionTitle = (TextView) view.findViewById(R.id.header);
				if(((GuestItem) this.getSections()[this.getSectionForPosition(position)]).getName()!=null
						&&!((GuestItem) this.getSections()[this.getSectionForPosition(position)]).getName().equals("")){
					lSectionTitle.setText(((GuestItem) this.getSections()[this.getSectionForPosition(position)]).getName());
				}
				else{
					lSectionTitle.setText("");
				}
				
				TextView lSectionTitleCount = (TextView) view.findViewById(R.id.guesttypecount);
				if(((GuestItem) this.getSections()[this.getSectionForPosition(position)]).getNum()!=null){
					lSectionTitleCount.setText(((GuestItem) this.getSections()[this.getSectionForPosition(position)]).getNum()+"人");
				}
				else{
					view.findViewById(R.id.index).setVisibility(View.GONE);
				}
			} else {
				view.findViewById(R.id.index).setVisibility(View.GONE);
			}
		}

		@Override
		public View getAmazingView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call and convertView is ignored. mContext must be
			// an Activity for the cast to work.
			View res = ((Activity)mContext).getLayoutInflater().inflate(R.layout.item_composer, null);
			GuestSmallItem composer = getItem(position);
			View bodyView = res.findViewById(R.id.bodyview);
			TextView lName = (TextView) res.findViewById(R.id.lName);
			TextView lYear = (TextView) res.findViewById(R.id.lYear);
			TextView date = (TextView) res.findViewById(R.id.date);
			ImageView userIcon = (ImageView) res.findViewById(R.id.usericon);
			ImageView callIcon = (ImageView) res.findViewById(R.id.callicon);
			if(composer!=null){
				// The literal string "null" is treated like a missing value, here and in the
				// checks below. Names longer than 7 characters show their first 7 plus "…"; a
				// 9-character name keeps its first 7 characters.
				if(composer.getName()!=null && !composer.getName().equals("null") && !composer.getName().equals("")){
					if(composer.getName().length()>7){
						lName.setText(composer.getName().substring(0, 7)+"…");
					}
					else{
						lName.setText(composer.getName());
					}
				}
				else{
					lName.setText("--");
				}
				if(composer.getRegdate()!=null && !composer.getRegdate().equals("null") && !composer.getRegdate().equals("")){
					date.setText(composer.getRegdate());
				}
				// Shows "保养N天|续保M天" when both values exist, either part alone when only one
				// exists, and leaves the text unchanged when neither does.
				if(composer.getBaoyang()!=null && !composer.getBaoyang().equals("null") && !composer.getBaoyang().equals("")){
					if(composer.getXubao()!=null && !composer.getXubao().equals("null") && !composer.getXubao().equals("")){
						lYear.setText("保养"+composer.getBaoyang()+"天"+"|"+"续保"+composer.getXubao()+"天");
					}
					else{
						lYear.setText("保养"+composer.getBaoyang()+"天");
					}
				}
				else if(composer.getXubao()!=null && !composer.getXubao().equals("null") && !composer.getXubao().equals("")){
					lYear.setText("续保"+composer.getXubao()+"天");
				}
				// When a phone number is present, the call icon gets a fixed image and is
				// disabled.
				if(composer.getTel()!=null && !composer.getTel().equals("null") && !composer.getTel().equals(""))
				{
					callIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_on_night);
					callIcon.setEnabled(false);
				}
				
				// First looks for a bitmap cached on disk, keyed by the logged-in user's "id"
				// preference and the customer uid, and rounds its corners. Otherwise it loads
				// faceurl through NGOImageLoader, or falls back to a default image when there is
				// no URL.
				String uid = PreferenceManager.getDefaultSharedPreferences(mContext).getString("id", "");
				Bitmap bmpDefaultPics = CSTFileManager.getInstance().loadBitmapFromLocal(uid, composer.getUid());
				if(bmpDefaultPics!=null)
				{
					userIcon.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(bmpDefaultPics));
				}
				else
				{
					
					NGOImageLoader imageLoader = new NGOImageLoader(context);
					if(composer.getFaceurl() != null && !composer.getFaceurl().equals("")) {
						imageLoader.DisplayImage(composer.getFaceurl(), userIcon, "people");
					}
					else{
						userIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);
					}
				}
			}
			else{
				bodyView.setVisibility(View.GONE);
			}
			return res;
		}

		
		/**
		 * Sets the pinned header's title and count from the section under the given position. When
		 * the count is null, the whole header is hidden.
		 */
		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			
			RelativeLayout indexLyout = (RelativeLayout) header;
			indexLyout.setBackgroundColor(getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_btn_ar));
			TextView lSectionHeader = (TextView) indexLyout.findViewById(R.id.header);
			if(((GuestItem) this.getSections()[this.getSectionForPosition(position)]).getName() != null 
					&&!((GuestItem) this.getSections()[this.getSectionForPosition(position)]).getName().equals("")){
				lSectionHeader.setText(((GuestItem) this.getSections()[this.getSectionForPosition(position)]).getName());
			}
			else{
				lSectionHeader.setText("");
			}
			// Shifting alpha into the top byte gives black text with that opacity. Alpha 255
			// becomes 0xFF000000, opaque black; alpha 128 becomes 0x80000000, about half
			// transparent.
			lSectionHeader.setTextColor(alpha << 24);
			
			TextView lSectionTitleCount = (TextView) indexLyout.findViewById(R.id.guesttypecount);
			if(((GuestItem) this.getSections()[this.getSectionForPosition(position)]).getNum()!=null){
				lSectionTitleCount.setText(((GuestItem) this.getSections()[this.getSectionForPosition(position)]).getNum()+"人");
			}
			else{
				indexLyout.setVisibility(View.GONE);
			}
		}

		/**
		 * Clamps section into [0, size−1] and returns the sum of the sizes of the earlier
		 * sections. With sizes 3 and 2, section 1 returns 3. When all is empty, the loop never
		 * runs and the result is 0.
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
		 * Returns -1 for a position outside every section. The header methods above use the result
		 * as an index into getSections(), so they need a position inside the list.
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
	 * Runs off the main thread. It builds the aid/advid parameters, posts them, and stores the
	 * parsed reply in guestListReturn before signalling the handler.
	 */
	class RequestThread implements Runnable {

		public RequestThread()
		{
			
		}
		
		public void run() 
		{
			Message msg = new Message();
			
			try {
				
				String api = "http://203.0.113.10/5/index.php?mod=user&code=xblist";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// returnResult takes priority. Otherwise both values come from the default
				// preferences, read through mContext or, if that is null, through getActivity(). A
				// missing value is sent as an empty string.
				if(returnResult != null){
					parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
		    		parames.add(new BasicNameValuePair("advid",returnResult.getAdvid()));
				}
				else{
					SharedPreferences sprefs;
					if(mContext==null){
						sprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					}
					else{
						sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
					}
					parames.add(new BasicNameValuePair("aid",sprefs.getString("aid", "")));
		    		parames.add(new BasicNameValuePair("advid",sprefs.getString("advid", "")));
				}
	    		
				String temp = Netlibrary.PostData2Url(api, parames);
				// Assigned before the message is sent, so the handler reads the new reply when it
				// receives message 4.
				guestListReturn = JsonHelper.toServiceGuestListReturn(temp);
				msg.what = 4;
	    	}
	    	catch(Exception e)
	    	{
	    		// Any exception, whether from the network call or from parsing, becomes message 30
	    		// with the exception text in obj.
	    		msg.obj = e.getMessage();
	    		msg.what = 30;
			}
			finally
			{
				// finally guarantees exactly one message per request while a handler exists. That
				// message is what resets busy.
				if(handler!=null)
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * The no-argument constructor binds to the Looper of the thread that creates it. initData runs
	 * on the main thread, so handleMessage may touch views.
	 */
	class UIHandler extends Handler
	{
		public UIHandler()
		{
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L)
		{
			super(L);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
	    	{
	    		case 4:
	    		{        				
					// busy is cleared before the reply is checked, so a failed reply can still be
					// retried.
					busy = false;
					progressBar.setVisibility(View.GONE);
					// Only a reply whose sys block has ret 100 counts as success; anything else
					// shows the requesterror toast. Success with a non-empty all list rebuilds the
					// tab named by searchType. An empty all list shows nodataView, even on the
					// xubao tab.
					if (guestListReturn.getSys()!=null && 100 == guestListReturn.getSys().getRet())
					{
						if(guestListReturn.getAllitems().size()>0){
							if(searchType.equals("all")){
								searchAll();
							}
							else{
								searchXubao();
							}
						}
						else{
							nodataView.setVisibility(View.VISIBLE);
						}
					}
					else{
						Toast.makeText(mContext, mContext.getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
					}
					break;
	    		}
	    		case 30:
				{
					// The exception text in msg.obj is not shown; the user only sees the generic
					// linkerror toast.
					busy = false;
					progressBar.setVisibility(View.GONE);
					Toast.makeText(mContext, mContext.getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
					break;
				}
	    	}
		}
	}
	
	/**
	 * Filters customers on every text change. Non-empty text collects items whose name, or failing
	 * that whose phone, contains the text, and shows them as one expanded group.
	 */
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			tempfriendList.clear();
			tempcarStylefriendList.clear();
			String temp = s.toString();
		    // trim is used only to decide whether the text is empty. Matching uses the untrimmed,
		    // case-sensitive text, so a leading space has to appear in the name or phone to match.
		    if(temp.trim().length()>0){
		    	btn_clear.setVisibility(View.VISIBLE);
		    	
		    	mIphoneTreeView.setVisibility(View.VISIBLE);
		    	if(searchType.equals("all")){
		    		//查询好友 在顾客列表
			    	if(guestListReturn!=null)
					{
				    	for (int j = 0; j < guestListReturn.getAllitems().size(); j++) {
				    		for (int k = 0; k < guestListReturn.getAllitems().get(j).getItems().size(); k++) {
				    			// A name match wins, and the phone is not checked after it, so
				    			// each item is added at most once per group. An item listed in two
				    			// groups is added twice.
				    			if(guestListReturn.getAllitems().get(j).getItems().get(k).getName()!=null && guestListReturn.getAllitems().get(j).getItems().get(k).getName().contains(temp))
				    			{
				    				tempfriendList.add(guestListReturn.getAllitems().get(j).getItems().get(k));
				    			}
				    			else if(guestListReturn.getAllitems().get(j).getItems().get(k).getTel()!= null &&guestListReturn.getAllitems().get(j).getItems().get(k).getTel().contains(temp))
				    			{
				    				Log.e("", "tel1 "+guestListReturn.getAllitems().get(j).getItems().get(k).getTel());
									tempfriendList.add(guestListReturn.getAllitems().get(j).getItems().get(k));
				    			}
							}
						}
						guestCount.setVisibility(View.GONE);
					}
		    	}
		    	else if(searchType.equals("xubao")){
		    		//查询好友 在续保分组里
			    	if(guestListReturn!=null)
					{
				    	for (int j = 0; j < guestListReturn.getXubaoitems().size(); j++) {
				    		for (int k = 0; k < guestListReturn.getXubaoitems().get(j).getItems().size(); k++) {
				    			if(guestListReturn.getXubaoitems().get(j).getItems().get(k).getName()!=null && guestListReturn.getXubaoitems().get(j).getItems().get(k).getName().contains(temp))
				    			{
				    				tempcarStylefriendList.add(guestListReturn.getXubaoitems().get(j).getItems().get(k));
				    			}
				    			else if(guestListReturn.getXubaoitems().get(j).getItems().get(k).getTel()!= null && guestListReturn.getXubaoitems().get(j).getItems().get(k).getTel().contains(temp))
				    			{
				    				Log.e("", "tel2 "+guestListReturn.getXubaoitems().get(j).getItems().get(k).getTel());
				    				tempcarStylefriendList.add(guestListReturn.getXubaoitems().get(j).getItems().get(k));
				    			}
							}
						}
						guestCount.setVisibility(View.GONE);
					}
		    	}
		    	
		    	// All matches go under a single header, id "1" in all mode and "2" in xubao mode,
		    	// named "共找到" with the match count. Three matches give the header count "3" and
		    	// the map {1→those 3 items}.
		    	indexList.clear();
		    	//设置Adapter
		    	if(searchType.equals("all")){
		    		if(tempfriendList.size() > 0)
					{
						productAttrs = new HashMap<Integer, List<GuestSmallItem>>();
						productAttrs.clear();
						GuestSmallItem[][] strArray = new GuestSmallItem[tempfriendList.size()][];
						
						
					    	GuestItem guestItem = new GuestItem();
							guestItem.setId("1");
							guestItem.setName("共找到");
							guestItem.setNum(tempfriendList.size()+"");
							
							indexList.add(guestItem);
							strArray[0] = tempfriendList.toArray(new GuestSmallItem[1]);
							// The adapter keeps this same list object, which the next keystroke
							// clears before a new adapter is set.
							attrs = tempfriendList;
							productAttrs.put(Integer.valueOf(indexList.get(0).getId()), attrs);
						
						mExpAdapter = new GuestExpandableAdapter(mContext, returnResult, "shouhou", indexList, productAttrs);
						mIphoneTreeView.setAdapter(mExpAdapter);
						for(int i=0; i<mExpAdapter.getGroupCount(); i++) {
			      			mIphoneTreeView.expandGroup(i);
			      		}
					}
					else
					{
						// No matches: the empty-result text is shown and the list is hidden. Both
						// the next non-empty and the next empty text make the list visible again.
						noData.setVisibility(View.VISIBLE);
						mIphoneTreeView.setVisibility(View.GONE);
					} 
		    	}
		    	else if(searchType.equals("xubao")){
		    		if(tempcarStylefriendList.size() > 0)
					{
						productAttrs = new HashMap<Integer, List<GuestSmallItem>>();
						productAttrs.clear();
						GuestSmallItem[][] strArray1 = new GuestSmallItem[tempcarStylefriendList.size()][];
					 
					    	GuestItem guestItem1 = new GuestItem();
							guestItem1.setId("2");
							guestItem1.setName("共找到");
							guestItem1.setNum(tempcarStylefriendList.size()+"");
							
							indexList.add(guestItem1); 
							strArray1[0] = tempcarStylefriendList.toArray(new GuestSmallItem[1]);
							attrs = tempcarStylefriendList;
							productAttrs.put(Integer.valueOf(indexList.get(0).getId()), attrs);
						
						mExpAdapter = new GuestExpandableAdapter(mContext, returnResult, "shouhou", indexList, productAttrs);
						mIphoneTreeView.setAdapter(mExpAdapter);
						for(int i=0; i<mExpAdapter.getGroupCount(); i++) {
			      			mIphoneTreeView.expandGroup(i);
			      		} 
					}
					else
					{
						noData.setVisibility(View.VISIBLE);
						mIphoneTreeView.setVisibility(View.GONE);
					} 
		    	}
		    }
			else{

				// Empty text restores the full list of the current tab and hides the clear button.
				mIphoneTreeView.setVisibility(View.VISIBLE);
		    	
				if(searchType.equals("xubao")){
					searchXubao();
				}
				else{
					searchAll();
				}
				
				btn_clear.setVisibility(View.INVISIBLE);
				guestCount.setVisibility(View.GONE);
			}
		}//end onTextChanged
		

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
