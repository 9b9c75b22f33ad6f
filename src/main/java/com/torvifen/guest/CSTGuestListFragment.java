/*
 * Shows a sales user's customer list. RequestThread posts the account ids on a background thread
 * and parses the reply into guestListReturn. UIHandler, on the main thread, then shows the totals
 * and builds the expandable list in one of three groupings chosen by searchType: all items, the
 * time groups, or the rank groups. The radio tabs and the search box rebuild indexList and
 * productAttrs in place and set a new GuestExpandableAdapter each time; a search keeps only items
 * whose name or phone contains the typed text. The busy flag keeps one request in flight, and
 * gotoNext, set when another screen is opened, makes onResume reload the list.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.datasale.SaleManagerQiangCustomListActivity;
import com.torvifen.home.SaleWorkBenchMainActivity;
import com.torvifen.imageutils.CSTPictureUtil;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.CSTUserSetting;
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

/**
 * mContext comes either from the argument constructor or from the host activity. onClick casts it
 * to Activity for transitions, so it must be an Activity instance whenever those buttons can be
 * pressed.
 */
public class CSTGuestListFragment extends Fragment implements OnClickListener {
	private ExpandableListView mIphoneTreeView;
	/**
	 * Group headers for the expandable list. Every grouping and every search result clears and
	 * refills this same list before handing it to a new adapter.
	 */
	private List<GuestItem> indexList = new ArrayList<GuestItem>();
	private GuestExpandableAdapter mExpAdapter;

	protected View view;

	protected Activity mActivity;
	protected Context mContext;
	private ProgressBar progressBar;
	/**
	 * Set true when a RequestThread is started and cleared by UIHandler on message 4 or 30. While
	 * true, initData and onResume start no second request.
	 */
	private boolean busy;

	LayoutInflater mInflater;
	private RequestThread requestThread;
	private Button noticeuserButton;
	private UIHandler handler;
	private InputMethodManager imm;
	private View searchView;
	private TextView title;
	private Button btn_clear;
	private EditText editText;
	private String userid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before initData, because initData reads progressBar and the views that
		// initView looks up.
		mInflater = inflater;
		view = inflater.inflate(R.layout.cstguestlist, container, false);
		initView();
		initData();
		return view;
	}

	/**
	 * Leaves mContext, returnResult and userid null. initView then falls back to the host activity
	 * for the context, and RequestThread falls back to preferences for the account ids.
	 */
	public CSTGuestListFragment() {

	}

	/**
	 * Keeps the context, the main reply, the user id and the two tab views. The newmessage
	 * argument is not stored.
	 */
	public CSTGuestListFragment(Context context, MainReturn mainReturn,
			String uid, View tabxiaoshouView, View tabshouhouView,
			TextView newmessage) {
		mActivity = getActivity();
		this.mContext = context;
		this.returnResult = mainReturn;
		this.userid = uid;
		this.tabxiaoshouView = tabxiaoshouView;
		this.tabshouhouView = tabshouhouView;
	}

	/**
	 * Looks up every view, wires the listeners and decides the initial visibility of the hint
	 * panel, the new-feature badge and the add button. It must run before any method that touches
	 * these fields.
	 */
	private void initView() {
		customers = (TextView) view.findViewById(R.id.company_item_fans);
		title = (TextView) view.findViewById(R.id.teamname);
		title.setText("我的客户");
		signView = view.findViewById(R.id.layout_sign);
		SharedPreferences sprefs;
		if (mContext != null) {
			sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		} else {
			sprefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
		}
		// The hint panel stays visible until a clearcontent click stores true under
		// "saleguestfirst".
		if (!sprefs.getBoolean("saleguestfirst", false)) {
			signView.setVisibility(View.VISIBLE);
		}
		historytv = (TextView) view.findViewById(R.id.history_text);
		contentClear = (Button) view.findViewById(R.id.clearcontent);
		contentClear.setOnClickListener(this);
		newversionIV = (ImageView) view.findViewById(R.id.newfeedbackicon);
		// A null context is replaced by the host activity here, so that the database lookup below
		// and the input method lookup have a context.
		if (mContext == null) {
			mContext = getActivity();
		}
		cstsqLiteDateBaseService = CSTSQLiteDateBaseService
				.getInstance(mContext);
		cstUserSetting = cstsqLiteDateBaseService.getNewfunction(userid);
		// The badge shows only when a setting row exists and its guestrevisit flag is 0. The
		// noticeuserbutton click writes 1, which hides the badge on the next refresh in onResume.
		if (cstUserSetting != null && cstUserSetting.getGuestrevisit() == 0) {
			newversionIV.setVisibility(View.VISIBLE);
		} else {
			newversionIV.setVisibility(View.GONE);
		}

		countView = view.findViewById(R.id.main_company_layout);
		nodataView = view.findViewById(R.id.nodata_view);
		noData = (TextView) view.findViewById(R.id.reply_item_empty);
		if (mContext != null) {
			imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}

		searchView = view.findViewById(R.id.search_view);
		editText = (EditText) view.findViewById(R.id.editTextName);
		editText.addTextChangedListener(watcher);
		// Whether the field gains or loses focus, searchView is hidden.
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				searchView.setVisibility(View.INVISIBLE);
			}

		});

		btn_clear = (Button) view.findViewById(R.id.btn_clear);
		btn_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard first, if an input method is active. setText("") then fires
				// the watcher with empty text, which rebuilds the unfiltered grouping.
				if (imm != null) {
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
				editText.setText("");
				noData.setVisibility(View.GONE);
			}
		});
		mIphoneTreeView = (ExpandableListView) view
				.findViewById(R.id.salereport_item_listview);
		mIphoneTreeView.setGroupIndicator(null);
		progressBar = (ProgressBar) view.findViewById(R.id.login_processbar);

		RadioGroup radioGroup = (RadioGroup) view
				.findViewById(R.id.main_tab_group);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab switches the grouping only when a reply is loaded and reports a total
				// above 0. Otherwise searchType keeps its old value, and the next reply still uses
				// that value.
				switch (checkedId) {
				case R.id.main_tab_tel:
					MobclickAgent.onEvent(mContext, "CSTGuestListActivity_telclick");
					if (guestListReturn != null
							&& guestListReturn.getTotal() != null) {
						if (Integer.valueOf(guestListReturn.getTotal()) > 0) {
							searchAll();
						}
					}
					break;
				case R.id.main_tab_time:
					MobclickAgent.onEvent(mContext, "CSTGuestListActivity_timeclick");
					if (guestListReturn != null
							&& guestListReturn.getTotal() != null) {
						if (Integer.valueOf(guestListReturn.getTotal()) > 0) {
							searchByCarStyle();
						}
					}
					break;
				case R.id.main_tab_rank:
					MobclickAgent.onEvent(mContext, "CSTGuestListActivity_rankclick");
					if (guestListReturn != null
							&& guestListReturn.getTotal() != null) {
						// Before showing the rank grouping, copies every item name from all rank
						// groups into rankname.
						if (Integer.valueOf(guestListReturn.getTotal()) > 0) {
							for (int i = 0; i < guestListReturn.getRankitems()
									.size(); i++) {
								for (int j = 0; j < guestListReturn
										.getRankitems().get(i).getItems()
										.size(); j++) {
									rankname.add(guestListReturn
											.getRankitems().get(i).getItems()
											.get(j).getName());
								}
							}
							searchByRank();
						}
					}

					break;
				default:
					break;
				}
			}
		});
		Button okButton = (Button) view.findViewById(R.id.okbutton);
		okButton.setOnClickListener(this);
		noticeuserButton = (Button) view.findViewById(R.id.noticeuserbutton);
		noticeuserButton.setOnClickListener(this);
		Button addButton = (Button) view.findViewById(R.id.addbutton);
		addButton.setOnClickListener(this);
		// The add button starts hidden and is shown only when the main reply carries an app
		// version other than "0".
		if (returnResult != null && returnResult.getAppversion() != null) {
			if (!returnResult.getAppversion().equals("0")) {
				addButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * With a context, creates the handler before starting the thread, so that RequestThread's
	 * final send has a target. A network type of 0 is treated as offline and only shows a toast.
	 * With no context, it opens SaleWorkBenchMainActivity at position 2 with the user id and the
	 * main reply.
	 */
	public void initData() {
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
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent intent = new Intent(getActivity(),
					SaleWorkBenchMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", userid);
			bundle.putInt("position", 2);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}

	}

	/**
	 * Set by the launch buttons in onClick. onResume reads it to reload the list and to refresh
	 * the badge after returning from another screen.
	 */
	private boolean gotoNext;

	/**
	 * Builds one group per time item, copying its id, count and name, and stores that group's
	 * children in productAttrs under the integer value of the id. Ids must parse as integers, and
	 * two groups with the same id share one map entry. For example, time items with ids "5" and
	 * "7" give indexList [5, 7] and productAttrs {5: items, 7: items}. These groups are left
	 * collapsed. searchType is set even when the list is empty, and then only noData is shown.
	 */
	private void searchByCarStyle() {
		searchType = "carstyle";
		if (guestListReturn != null && guestListReturn.getTimeitems().size() > 0) {
			indexList.clear();
			productAttrs = new HashMap<Integer, List<GuestSmallItem>>();
			productAttrs.clear();
			final GuestSmallItem[][] strArray = new GuestSmallItem[guestListReturn
					.getTimeitems().size()][];
			for (int i = 0; i < guestListReturn.getTimeitems().size(); i++) {
				GuestItem guestItem = new GuestItem();
				guestItem.setId(guestListReturn.getTimeitems().get(i).getId());
				guestItem
						.setNum(guestListReturn.getTimeitems().get(i).getNum());
				guestItem
						.setName(guestListReturn.getTimeitems().get(i).getName());
				indexList.add(guestItem);
				strArray[i] = guestListReturn.getTimeitems().get(i).getItems()
						.toArray(new GuestSmallItem[1]);
				attrs = guestListReturn.getTimeitems().get(i).getItems();
				productAttrs.put(Integer.valueOf(indexList.get(i).getId()), attrs);
			}

			mExpAdapter = new GuestExpandableAdapter(mContext, returnResult,
					"xiaoshou", indexList, productAttrs);
			mIphoneTreeView.setAdapter(mExpAdapter);
		} else {
			noData.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Every group gets the same fixed header name and the overall customer count as its number,
	 * instead of per-group values. Unlike the other two groupings, all groups are expanded after
	 * the adapter is set.
	 */
	private void searchAll() {
		searchType = "all";
		if (guestListReturn != null && guestListReturn.getAllitems().size() > 0) {
			indexList.clear();
			productAttrs = new HashMap<Integer, List<GuestSmallItem>>();
			productAttrs.clear();
			final GuestSmallItem[][] strArray = new GuestSmallItem[guestListReturn
					.getAllitems().size()][];
			for (int i = 0; i < guestListReturn.getAllitems().size(); i++) {
				GuestItem guestItem = new GuestItem();

				guestItem.setId(guestListReturn.getAllitems().get(i).getId());
				guestItem.setNum(guestListReturn.getCustomers());
				guestItem.setName("潜客总数");
				indexList.add(guestItem);

				strArray[i] = guestListReturn.getAllitems().get(i).getItems()
						.toArray(new GuestSmallItem[1]);
				attrs = guestListReturn.getAllitems().get(i).getItems();
				productAttrs.put(Integer.valueOf(indexList.get(i).getId()), attrs);
			}
			mExpAdapter = new GuestExpandableAdapter(mContext, returnResult,
					"xiaoshou", indexList, productAttrs);
			mIphoneTreeView.setAdapter(mExpAdapter);
			for (int i = 0; i < mExpAdapter.getGroupCount(); i++) {
				mIphoneTreeView.expandGroup(i);
			}
		} else {
			noData.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same construction as the time grouping, but each header also carries the rank item's
	 * contact. The groups are left collapsed.
	 */
	private void searchByRank() {
		searchType = "rank";
		if (guestListReturn != null
				&& guestListReturn.getRankitems().size() > 0) {
			indexList.clear();
			productAttrs = new HashMap<Integer, List<GuestSmallItem>>();
			productAttrs.clear();
			final GuestSmallItem[][] strArray = new GuestSmallItem[guestListReturn
					.getRankitems().size()][];
			for (int i = 0; i < guestListReturn.getRankitems().size(); i++) {
				GuestItem guestItem = new GuestItem();
				guestItem.setId(guestListReturn.getRankitems().get(i).getId());
				guestItem
						.setNum(guestListReturn.getRankitems().get(i).getNum());
				guestItem
						.setName(guestListReturn.getRankitems().get(i).getName());
				guestItem.setContact(guestListReturn.getRankitems().get(i)
						.getContact());
				indexList.add(guestItem);

				strArray[i] = guestListReturn.getRankitems().get(i).getItems()
						.toArray(new GuestSmallItem[1]);
				attrs = guestListReturn.getRankitems().get(i).getItems();
				productAttrs.put(Integer.valueOf(indexList.get(i).getId()), attrs);
			}
			mExpAdapter = new GuestExpandableAdapter(mContext, returnResult,
					"xiaoshou", indexList, productAttrs);
			mIphoneTreeView.setAdapter(mExpAdapter);
		} else {
			noData.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		// Reloads when the adapter reports getGoToNext or when a launch button set gotoNext. The
		// same busy guard and offline toast apply as in initData.
		if ((mExpAdapter != null && mExpAdapter.getGoToNext() == true)
				|| gotoNext == true) {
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
				// The handler is replaced after the thread starts. The thread reads the field only
				// when its request finishes.
				handler = new UIHandler();
			} else {
				Intent intent = new Intent(getActivity(),
						SaleWorkBenchMainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", userid);
				bundle.putInt("position", 2);
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		}
		// After returning from another screen, the guestrevisit flag is re-read, so the badge
		// reflects the update written by the noticeuserbutton click.
		if (gotoNext == true) {
			cstUserSetting = cstsqLiteDateBaseService.getNewfunction(userid);
			if (cstUserSetting != null
					&& cstUserSetting.getGuestrevisit() == 0) {
				newversionIV.setVisibility(View.VISIBLE);
			} else {
				newversionIV.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the onPageStart call in onResume, so the analytics page span covers the time
		// the fragment is visible.
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onClick(View v) {
		// The three launch buttons act only once a reply has loaded, because they pass counts
		// taken from it. Each one sets gotoNext so that coming back reloads the list, and each one
		// uses mContext as an Activity for the slide transition.
		switch (v.getId()) {
		case R.id.okbutton:
			if (guestListReturn != null) {
				gotoNext = true;
				Intent intent = new Intent(mContext,
						SaleManagerQiangCustomListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				bundle.putSerializable("dccItem", null);
				bundle.putSerializable("managerUser", null);
				bundle.putString("count", guestListReturn.getCustomers());
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				((Activity) mContext)
						.overridePendingTransition(
								com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
								R.anim.push_left_out);
			}
			break;
		case R.id.noticeuserbutton:
			if (guestListReturn != null) {
				// Marks the revisit feature as seen before opening the visit screen, so the badge
				// hides when onResume re-reads the setting.
				cstsqLiteDateBaseService.updateNewfunction(userid,
						"guestrevisit", 1);
				gotoNext = true;
				Intent intent = new Intent(mContext,
						GuestReturnVisitActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				bundle.putString("count", guestListReturn.getRevisitNum());
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				((Activity) mContext)
						.overridePendingTransition(
								com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
								R.anim.push_left_out);
			}
			break;
		case R.id.addbutton:
			if (guestListReturn != null) {
				gotoNext = true;
				Intent intent = new Intent(mContext, AddGuestActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				bundle.putString("uid", userid);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				((Activity) mContext)
						.overridePendingTransition(
								com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
								R.anim.push_left_out);
			}
			break;
		case R.id.clearcontent:
			// Dismisses the hint panel and stores true under "saleguestfirst", so initView keeps
			// it hidden on later creations. commit writes synchronously.
			signView.setVisibility(View.GONE);
			if (mContext == null) {
				mContext = getActivity();
			}
			SharedPreferences sprefs = PreferenceManager
					.getDefaultSharedPreferences((mContext));
			Editor e = sprefs.edit();
			e.putBoolean("saleguestfirst", true);
			e.commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Flattens an array of section titles and a parallel array of item arrays into one position
	 * range. Position p belongs to the first section whose cumulative size exceeds p. titles and
	 * composerss must have matching lengths, because getOneSection indexes both with the same i.
	 */
	class SectionComposerAdapter extends SosUniversalAdapter {

		private GuestSmallItem[][] composerss;
		private Object[] titles;
		private List<Pair<Object, List<GuestSmallItem>>> all;
		private Context context;

		public SectionComposerAdapter(Context context, Object[] titles,
				GuestSmallItem[][] composerss) {
			this.context = context;
			this.titles = titles;
			this.composerss = composerss;
			// all is computed once in the constructor. Later changes to the arrays are not
			// reflected in counts or lookups.
			this.all = getAllData();
		}

		public Pair<Object, List<GuestSmallItem>> getOneSection(int i) {
			// Arrays.asList wraps the item array as a fixed-size list view rather than a new list.
			return new Pair<Object, List<GuestSmallItem>>(titles[i],
					Arrays.asList(composerss[i]));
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
			// Total rows is the sum of section sizes. For example, sections of 2 and 3 items give
			// 5.
			int res = 0;
			for (int i = 0; i < all.size(); i++) {
				res += all.get(i).second.size();
			}
			return res;
		}

		@Override
		public GuestSmallItem getItem(int position) {
			// Walks the sections keeping c as the first flat position of the current one. With
			// sizes 2 and 3, position 3 fails the first range 0–1, c becomes 2, and 3 falls in
			// 2–4, so item 1 of section 1 is returned. Positions past the end return null.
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
		protected void bindSectionHeader(View view, int position,
				boolean displaySectionHeader) {
			// The header row appears only where the list base says a section starts. Titles are
			// cast to GuestItem, so the titles array must hold GuestItem objects. A null count
			// hides the whole index row.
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

				TextView lSectionTitleCount = (TextView) view
						.findViewById(R.id.guesttypecount);
				if (((GuestItem) getSections()[getSectionForPosition(position)]).getNum() != null) {
					lSectionTitleCount
							.setText(((GuestItem) getSections()[getSectionForPosition(position)])
									.getNum() + "人");
				} else {
					view.findViewById(R.id.index).setVisibility(View.GONE);
				}
			} else {
				view.findViewById(R.id.index).setVisibility(View.GONE);
			}
		}

		@Override
		public View getAmazingView(int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused. mContext must be
			// an Activity, for its inflater.
			View res = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.item_composer, null);
			GuestSmallItem composer = getItem(position);
			View bodyView = res.findViewById(R.id.bodyview);
			TextView lName = (TextView) res.findViewById(R.id.lName);
			TextView lYear = (TextView) res.findViewById(R.id.lYear);
			TextView date = (TextView) res.findViewById(R.id.date);
			TextView newmessage = (TextView) res
					.findViewById(R.id.new_message_count);
			if (composer != null && composer.getIsread() != null) {
				// Only an isread value of exactly "0" shows the new-message marker.
				if (composer.getIsread().equals("0")) {
					newmessage.setVisibility(View.VISIBLE);
				}
			}
			ImageView userIcon = (ImageView) res.findViewById(R.id.usericon);
			ImageView callIcon = (ImageView) res.findViewById(R.id.callicon);

			if (composer != null) {
				if (composer.getName() != null
						&& !composer.getName().equals("null")
						&& !composer.getName().equals("")) {
					// Names longer than 7 characters are cut to their first 7 plus an ellipsis. A
					// 9-character name shows 7 characters and "…". The literal string "null"
					// counts as missing, as it does for remarks, time and phone below.
					if (composer.getName().length() > 7) {
						lName.setText(composer.getName().substring(0, 7) + "…");
					} else {
						lName.setText(composer.getName());
					}
				} else {
					lName.setText("--");
				}

				if (composer.getRemarks() != null
						&& !composer.getRemarks().equals("null")
						&& !composer.getRemarks().equals("")) {
					lYear.setText("跟进记录:" + composer.getRemarks());
				} else {
					lYear.setText("暂无跟进记录");
				}

				if (composer.getAddtime() != null
						&& !composer.getAddtime().equals("null")
						&& !composer.getAddtime().equals("")) {
					date.setText(composer.getAddtime());
				} else {
					date.setText("--");
				}
				// When a phone number is present, the call icon image is replaced and the icon is
				// disabled.
				if (composer.getTel() != null && !composer.getTel().equals("null")
						&& !composer.getTel().equals("")) {
					callIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_on_night);
					callIcon.setEnabled(false);
				}
				// The avatar cache is keyed by the "id" saved in default preferences together with
				// the item's uid. A cached bitmap is shown with rounded corners. Otherwise the
				// face URL is loaded, and with no URL a default image is shown.
				String uid = PreferenceManager.getDefaultSharedPreferences(
						mContext).getString("id", "");
				Bitmap bmpDefaultPics = CSTFileManager.getInstance()
						.loadBitmapFromLocal(uid, composer.getUid());

				if (bmpDefaultPics != null) {
					userIcon.setImageBitmap(CSTPictureUtil
							.getRoundedCornerBitmap(bmpDefaultPics));
				} else {
					NGOImageLoader imageLoader = new NGOImageLoader(context);
					if (composer.getFaceurl() != null
							&& !composer.getFaceurl().equals("")) {
						imageLoader.DisplayImage(composer.getFaceurl(),
								userIcon, "people");
					} else {
						userIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);
					}
				}
			} else {
				// A null item, which getItem returns for an out-of-range position, hides the body
				// instead of filling it.
				bodyView.setVisibility(View.GONE);
			}

			return res;
		}

		@Override
		public Object[] getSections() {
			// Returns the first member of each pair, the titles, in section order.
			// bindSectionHeader and configurePinnedHeader index this array.
			Object[] res = new Object[all.size()];
			for (int i = 0; i < all.size(); i++) {
				res[i] = all.get(i).first;
			}
			return res;
		}

		@Override
		public int getPositionForSection(int i) {
			// Out-of-range sections are clamped to the first or last one. Returns the number of
			// items in the sections before section i: with sizes 2 and 3, section 1 maps to
			// position 2. With no sections the clamp gives -1, the loop never matches, and 0 is
			// returned.
			if (i < 0) {
				i = 0;
			}
			if (i >= all.size()) {
				i = all.size() - 1;
			}
			int c = 0;
			for (int j = 0; j < all.size(); j++) {
				if (i == j) {
					return c;
				}
				c += all.get(j).second.size();
			}
			return 0;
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
			// Returns -1 for a position outside every section. Header callers index getSections
			// with the result, so they rely on receiving valid positions.
			return -1;
		}

		@Override
		public void configurePinnedHeader(View header, int position,
				int alpha) {

			RelativeLayout indexLyout = (RelativeLayout) header;
			indexLyout.setBackgroundColor(getResources().getColor(
					com.baidu.navisdk.R.id.bnav_rg_btn_ar));
			final TextView lSectionHeader = (TextView) indexLyout
					.findViewById(R.id.header);
			if (((GuestItem) getSections()[getSectionForPosition(position)]).getName() != null
					&& !((GuestItem) getSections()[getSectionForPosition(position)])
							.getName().equals("")) {
				lSectionHeader.setText(((GuestItem) getSections()[getSectionForPosition(position)])
						.getName());
			} else {
				lSectionHeader.setText("");
			}
			// alpha << 24 builds an ARGB colour with zero RGB: black text whose opacity follows
			// alpha. For example, 255 gives 0xFF000000, opaque black, and 0 gives fully
			// transparent text.
			lSectionHeader.setTextColor(alpha << 24);
			TextView lSectionTitleCount = (TextView) indexLyout
					.findViewById(R.id.guesttypecount);
			if (((GuestItem) getSections()[getSectionForPosition(position)]).getNum() != null) {
				lSectionTitleCount
						.setText(((GuestItem) getSections()[getSectionForPosition(position)])
								.getNum() + "人");
			} else {
				indexLyout.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onNextPageRequested(int page) {
		}

	}

	/**
	 * 线程
	 * 
	 */
	private class RequestThread implements Runnable {

		public RequestThread() {
		}

		@Override
		public void run() {
			/**
			 * 耗时任务 获取客户列表
			 */
			Message msg = new Message();
			// Account ids come from the main reply when there is one. Otherwise they come from the
			// "aid" and "advid" preferences, which default to empty strings.
			try {
				String api = "http://203.0.113.1/5/index.php?mod=user&code=slist";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String aid, advid;
				if (returnResult != null) {
					aid = returnResult.getAid();
					advid = returnResult.getAdvid();
					params.add(new BasicNameValuePair("aid", aid));
					params.add(new BasicNameValuePair("advid", advid));
				} else {
					SharedPreferences sprefs;
					if (mContext != null) {
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(mContext);
					} else {
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
					}
					aid = sprefs.getString("aid", "");
					advid = sprefs.getString("advid", "");
					params.add(new BasicNameValuePair("aid", aid));
					params.add(new BasicNameValuePair("advid", advid));
				}
				// Blocking HTTP post on this worker thread. guestListReturn is written here and
				// read later on the main thread, after UIHandler receives message 4.
				String temp = Netlibrary.PostData2Url(api, params);
				guestListReturn = JsonHelper.toGuestListReturn(temp);
				msg.what = 4;
				// 请求完成消息

			} catch (Exception e) {
				// Any failure in the request or the parsing becomes message 30, with the exception
				// message in obj.
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// The message is sent from finally, so busy is cleared on success and on failure
				// alike, as long as a handler exists.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * The no-argument constructor binds to the looper of the thread that creates it. initData and
	 * onResume create it on the main thread, so handleMessage can touch the views.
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
			case 30:
				// Clears busy and hides the progress bar before the error toast, so a later
				// initData or onResume can retry.
				busy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(mContext, mContext.getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				// The reply counts as successful only when sys ret equals 100. Any other reply
				// shows the request-error toast and leaves the list unchanged.
				if (guestListReturn.getSys() != null
						&& 100 == guestListReturn.getSys().getRet()) {
					noticeuserButton.setText("今/"
							+ guestListReturn.getRevisitNum());
					// With a positive total, the count summary is hidden and the customer total is
					// shown. The list is then rebuilt with the current searchType, so a tab chosen
					// earlier survives a reload.
					if (Integer.valueOf(guestListReturn.getTotal()) > 0) {
						countView.setVisibility(View.GONE);
						customers.setText("潜客总数："
								+ guestListReturn.getCustomers() + "人");
						if (searchType.equals("all")) {
							searchAll();
						} else if (searchType.equals("rank")) {
							searchByRank();
						} else {
							searchByCarStyle();
						}
					} else {
						// A total of 0 shows the no-data view instead of a list.
						nodataView.setVisibility(View.VISIBLE);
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
	 * Live filter for the search box. Each text change either rebuilds the full grouping or
	 * replaces it with a single result group.
	 */
	TextWatcher watcher = new TextWatcher() {
		// 编辑框内容改变的监听
		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		// 编辑框内容监听,进行筛选操作
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Filtering runs only once a reply has loaded with a positive total. Before that, text
			// changes just show or hide the clear button.
			if (guestListReturn != null && guestListReturn.getTotal() != null
					&& Integer.valueOf(guestListReturn.getTotal()) > 0) {
				// All three result lists are emptied on each change, so results always reflect
				// only the current text.
				tempfriendList.clear();
				tempcarStylefriendList.clear();
				temprankfriendList.clear();
				String temp = s.toString();
				// Whitespace-only text counts as empty and restores the full grouping. A non-empty
				// search matches with the untrimmed text, so spaces typed are part of the match.
				if (temp.trim().length() > 0) {
					btn_clear.setVisibility(View.VISIBLE);
					mIphoneTreeView.setVisibility(View.VISIBLE);
					if (searchType.equals("carstyle")) {
						// 分类－－时间
						if (guestListReturn != null) {
							for (int j = 0; j < guestListReturn
									.getTimeitems().size(); j++) {
								for (int k = 0; k < guestListReturn
										.getTimeitems().get(j).getItems()
										.size(); k++) {
									// A case-sensitive substring test, on the name first and then
									// on the phone. The else-if adds an item at most once per
									// group even when both fields match. For example, typing "138"
									// keeps an item whose name lacks it but whose phone starts
									// with it.
									if (guestListReturn.getTimeitems()
											.get(j).getItems().get(k)
											.getName() != null
											&& guestListReturn
													.getTimeitems().get(j)
													.getItems().get(k)
													.getName()
													.contains(temp)) {
										tempcarStylefriendList
												.add(guestListReturn
														.getTimeitems()
														.get(j).getItems()
														.get(k));
									} else if (guestListReturn
											.getTimeitems().get(j)
											.getItems().get(k).getTel() != null
											&& guestListReturn
													.getTimeitems().get(j)
													.getItems().get(k)
													.getTel().contains(temp)) {
										tempcarStylefriendList
												.add(guestListReturn
														.getTimeitems()
														.get(j).getItems()
														.get(k));
									}
								}
							}
						}
					} else if (searchType.equals("all")) {
						// 分类--全部
						if (guestListReturn != null) {
							for (int j = 0; j < guestListReturn
									.getAllitems().size(); j++) {
								for (int k = 0; k < guestListReturn
										.getAllitems().get(j).getItems()
										.size(); k++) {
									if (guestListReturn.getAllitems()
											.get(j).getItems().get(k)
											.getName() != null
											&& guestListReturn
													.getAllitems().get(j)
													.getItems().get(k)
													.getName()
													.contains(temp)) {
										tempfriendList
												.add(guestListReturn
														.getAllitems()
														.get(j).getItems()
														.get(k));
									} else if (guestListReturn
											.getAllitems().get(j).getItems()
											.get(k).getTel() != null
											&& guestListReturn
													.getAllitems().get(j)
													.getItems().get(k)
													.getTel().contains(temp)) {
										tempfriendList
												.add(guestListReturn
														.getAllitems()
														.get(j).getItems()
														.get(k));
									}
								}
							}
						}
					} else if (searchType.equals("rank")) {
						if (guestListReturn != null) {
							for (int j = 0; j < guestListReturn
									.getRankitems().size(); j++) {
								for (int k = 0; k < guestListReturn
										.getRankitems().get(j).getItems()
										.size(); k++) {
									if (guestListReturn.getRankitems()
											.get(j).getItems().get(k)
											.getName() != null
											&& guestListReturn
													.getRankitems().get(j)
													.getItems().get(k)
													.getName()
													.contains(temp)) {
										temprankfriendList
												.add(guestListReturn
														.getRankitems()
														.get(j).getItems()
														.get(k));
									} else if (guestListReturn
											.getRankitems().get(j)
											.getItems().get(k).getTel() != null
											&& guestListReturn
													.getRankitems().get(j)
													.getItems().get(k)
													.getTel().contains(temp)) {
										temprankfriendList
												.add(guestListReturn
														.getRankitems()
														.get(j).getItems()
														.get(k));
									}
								}
							}
						}
					}
					// Any previous headers are dropped here; the code below adds one result header
					// when something matched.
					indexList.clear();

					if (searchType.equals("carstyle")) {

						if (tempcarStylefriendList.size() > 0) {
							// 填充对应的数据
							productAttrs = new HashMap<Integer, List<GuestSmallItem>>();
							productAttrs.clear();
							final GuestSmallItem[][] strArray = new GuestSmallItem[tempcarStylefriendList
									.size()][];
							// One header whose id is "3", "1" or "2" by search type, whose name is
							// fixed, and whose number is the match count: 4 matches give num "4".
							// The id keys productAttrs, so it must parse as an integer.
							GuestItem guestItem = new GuestItem();
							guestItem.setId("3");
							guestItem.setName("共找到");
							guestItem.setNum(tempcarStylefriendList.size()
									+ "");
							indexList.add(guestItem);
							strArray[0] = tempcarStylefriendList
									.toArray(new GuestSmallItem[1]);
							attrs = tempcarStylefriendList;
							productAttrs.put(Integer.valueOf(indexList.get(0).getId()),
									attrs);
							mExpAdapter = new GuestExpandableAdapter(
									mContext, returnResult, "xiaoshou",
									indexList, productAttrs);
							mIphoneTreeView.setAdapter(mExpAdapter);
							for (int i = 0; i < mExpAdapter.getGroupCount(); i++) {
								mIphoneTreeView.expandGroup(i);
							}
						} else {
							// No match shows the empty notice and hides the list. A later matching
							// search makes the list visible again.
							noData.setVisibility(View.VISIBLE);
							mIphoneTreeView.setVisibility(View.GONE);
						}
					} else if (searchType.equals("all")) {
						if (tempfriendList.size() > 0) {
							// 填充对应的数据
							productAttrs = new HashMap<Integer, List<GuestSmallItem>>();
							productAttrs.clear();
							final GuestSmallItem[][] strArray = new GuestSmallItem[tempfriendList
									.size()][];
							GuestItem guestItem = new GuestItem();
							guestItem.setId("1");
							guestItem.setName("共找到");
							guestItem
									.setNum(tempfriendList.size() + "");
							indexList.add(guestItem);
							strArray[0] = tempfriendList
									.toArray(new GuestSmallItem[1]);
							attrs = tempfriendList;
							productAttrs.put(Integer.valueOf(indexList.get(0).getId()),
									attrs);
							mExpAdapter = new GuestExpandableAdapter(
									mContext, returnResult, "xiaoshou",
									indexList, productAttrs);
							mIphoneTreeView.setAdapter(mExpAdapter);
							for (int i = 0; i < mExpAdapter.getGroupCount(); i++) {
								mIphoneTreeView.expandGroup(i);
							}
						} else {
							noData.setVisibility(View.VISIBLE);
							mIphoneTreeView.setVisibility(View.GONE);
						}
					} else if (searchType.equals("rank")) {
						if (temprankfriendList.size() > 0) {
							// 填充对应的数据
							productAttrs = new HashMap<Integer, List<GuestSmallItem>>();
							productAttrs.clear();
							final GuestSmallItem[][] strArray = new GuestSmallItem[temprankfriendList
									.size()][];
							GuestItem guestItem = new GuestItem();
							guestItem.setId("2");
							guestItem.setName("共找到");
							guestItem.setNum(temprankfriendList.size()
									+ "");
							indexList.add(guestItem);
							strArray[0] = temprankfriendList
									.toArray(new GuestSmallItem[1]);
							attrs = temprankfriendList;
							productAttrs.put(Integer.valueOf(indexList.get(0).getId()),
									attrs);
							mExpAdapter = new GuestExpandableAdapter(
									mContext, returnResult, "xiaoshou",
									indexList, productAttrs);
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
					// Empty text makes the list visible and rebuilds the grouping for the current
					// searchType from the stored reply, undoing any filter.
					mIphoneTreeView.setVisibility(View.VISIBLE);
					if (searchType.equals("carstyle")) {
						searchByCarStyle();
					} else if (searchType.equals("all")) {
						searchAll();
					} else if (searchType.equals("rank")) {
						searchByRank();
					}
					btn_clear.setVisibility(View.INVISIBLE);
				}
			} else {
				// Without loaded data, only the clear button follows whether the text is blank.
				String temp = s.toString();
				if (temp.trim().length() > 0) {
					btn_clear.setVisibility(View.VISIBLE);
				} else {
					btn_clear.setVisibility(View.INVISIBLE);
				}
			}
		}
	};
	/**
	 * Latest feature-flag row for userid. initView and onResume reload it.
	 */
	private CSTUserSetting cstUserSetting;
	private CSTSQLiteDateBaseService cstsqLiteDateBaseService;
	private TextView customers;
	protected View countView;
	private View nodataView;
	private ImageView newversionIV;
	private View signView;
	private TextView noData;
	private TextView historytv;
	private Button contentClear;
	/**
	 * Null until RequestThread's first successful parse. Every tab, button and search path checks
	 * it before use.
	 */
	private GuestListReturn guestListReturn;
	private MainReturn returnResult;
	/**
	 * Matches for the "all" search; cleared and refilled on each text change.
	 */
	private ArrayList<GuestSmallItem> tempfriendList = new ArrayList<GuestSmallItem>();
	/**
	 * Matches for the time-grouping search, keyed by the "carstyle" search type.
	 */
	private ArrayList<GuestSmallItem> tempcarStylefriendList = new ArrayList<GuestSmallItem>();
	/**
	 * Matches for the rank-grouping search.
	 */
	private ArrayList<GuestSmallItem> temprankfriendList = new ArrayList<GuestSmallItem>();
	protected View tabxiaoshouView;
	protected View tabshouhouView;
	/**
	 * Maps each group's integer id to its child list. A new map is assigned on every rebuild and
	 * passed to the new adapter.
	 */
	private Map<Integer, List<GuestSmallItem>> productAttrs;
	/**
	 * Holds whichever child list was assigned last during a rebuild.
	 */
	private List<GuestSmallItem> attrs = new ArrayList<GuestSmallItem>();
	private ArrayList<String> rankname = new ArrayList<String>();
	/**
	 * One of "all", "carstyle" or "rank". It starts as "all", so the first reply is shown with
	 * searchAll.
	 */
	private String searchType = "all";
	private int pageindex = 1;
	/**
	 * Page name reported to the analytics page start and end calls.
	 */
	private final String mPageName = "CSTGuestListFragment";
}
