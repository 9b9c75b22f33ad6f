/*
 * Fetches a user's guest list from the server on a background thread, shows it in a list, filters
 * it locally as the user types, and opens a detail screen for a tapped guest. Loading starts from
 * initData when the view is created, and again from onResume after a guest was opened. Each load
 * sets busy, so only one request runs at a time. RequestThread stores the parsed result in
 * guestListReturn and posts a message to UIHandler, which rebuilds the adapter on the main thread
 * and clears busy. The name list mirrors the loaded items so the text watcher can filter them by
 * name or phone.
 */
package com.torvifen.guest;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.SuperSaleContactsAdapter;
import com.torvifen.home.SuperSaleWorkBenchMainActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.ManagerUser;
import com.torvifen.model.ManagerUserListReturn;
import com.torvifen.serviceworkbench.CSTSuperSaleGuestDataActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CSTSuperGuestListFragment extends Fragment implements
		View.OnClickListener {
	private SuperSaleContactsAdapter adapter;
	private Button btn_clear;
	/**
	 * Set before each request starts and cleared only when UIHandler receives code 4 or 30, so no
	 * second request can start while one is pending.
	 */
	private boolean busy;
	private EditText editText;
	/**
	 * Set once any guest has been opened; onResume then reloads the list when the fragment comes
	 * back.
	 */
	private boolean gotoNext;
	/**
	 * Last parsed server response, written by the request thread and read by UIHandler and the
	 * text watcher; null until the first request completes.
	 */
	private ManagerUserListReturn guestListReturn;
	private UIHandler handler;
	private InputMethodManager imm;
	private CustomListView mCustomListView;
	LayoutInflater mInflater;
	private TextView noData;
	protected View nodataView;
	private boolean ontoprefresh;
	private ProgressBar progressBar;
	private RequestThread requestThread;
	private View searchView;
	protected View view;
	/**
	 * Copy of the items from the last response with a nonzero total, kept index-aligned with
	 * guestListReturn.getItems(), because the filter reads names here but adds items from there by
	 * the same index.
	 */
	private ArrayList<ManagerUser> name = new ArrayList<ManagerUser>();
	/**
	 * Filtered results, cleared on every text change and handed to a fresh adapter.
	 */
	private ArrayList<ManagerUser> tempfriendList = new ArrayList<ManagerUser>();
	/**
	 * Page number sent with each request; the code here only ever sets it to 1.
	 */
	private int index = 1;
	/**
	 * Position of the last tapped row, restored with setSelection after the list reloads; -1
	 * before any tap.
	 */
	private int selectPostion = -1;
	private final String mPageName = "CSTGuestListFragment";
	protected Activity mActivity;
	protected Context mContext;
	private MainReturn returnResult;
	private String userid;
	protected View tabxiaoshouView;
	protected View tabshouhouView;
	private TextView newmessageTV;

	public CSTSuperGuestListFragment() {
	}

	/**
	 * Takes the context, login result, user id and the views it updates from the caller; whether
	 * mContext is null later decides between loading data and restarting the workbench activity.
	 */
	public CSTSuperGuestListFragment(Context context,
			MainReturn mainReturn, String uid, View tabxiaoshouView,
			View tabshouhouView, TextView newmessage) {
		mActivity = getActivity();
		mContext = context;
		returnResult = mainReturn;
		userid = uid;
		this.tabxiaoshouView = tabxiaoshouView;
		this.tabshouhouView = tabshouhouView;
		newmessageTV = newmessage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.super_cstguestlist, container, false);
		initView();
		initData();
		return view;
	}

	private void initView() {

		nodataView = view.findViewById(R.id.nodata_view);
		noData = (TextView) view.findViewById(R.id.reply_item_empty);

		if (mContext != null) {
			imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}

		searchView = view.findViewById(R.id.search_view);
		editText = (EditText) view.findViewById(R.id.editTextName);
		// The watcher refilters the loaded list on every keystroke.
		editText.addTextChangedListener(watcher);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Any focus change, gained or lost, hides the search view.
				searchView.setVisibility(View.INVISIBLE);
			}
		});

		btn_clear = (Button) view.findViewById(R.id.btn_clear);
		btn_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hides the keyboard before clearing; clearing the text fires the watcher, which
				// restores the full list.
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				editText.setText("");
				noData.setVisibility(View.GONE);
				btn_clear.setVisibility(View.GONE);
			}
		});

		mCustomListView = (CustomListView) view.findViewById(R.id.callListView);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A network type of 0 is treated as offline and only shows a toast; otherwise a
				// new request starts from page 1 without showing the progress bar.
				if (CSTNet.getNetType(mContext) != 0) {
					if (!busy) {
						busy = true;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
						handler = new UIHandler();
						ontoprefresh = true;
						index = 1;
					}
				} else {
					Toast.makeText(mContext,
							mContext.getString(R.string.neterror),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Both paging and pull-to-refresh are switched off, so the list shows a single page.
		mCustomListView.setCanLoadMore(false);
		mCustomListView.setCanRefresh(false);

		mCustomListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0,
                                            View arg1, int arg2, long arg3) {
						// Opening a guest hides the new-message badge and flags the list for a
						// reload when the fragment resumes.
						newmessageTV.setVisibility(View.GONE);
						gotoNext = true;
						selectPostion = arg2;
						// positions are offset by the list's header row
						ManagerUser guestItem = (ManagerUser) adapter
								.getItem(arg2 - 1);

						// Rows without a wid are ignored; with the header offset, a tap at arg2 =
						// 1 reads adapter item 0, and its wid goes to the detail activity as uid
						// together with the login result.
						if (guestItem != null) {
							if (guestItem.getWid() != null) {
								Intent intent = new Intent(
										mContext,
										CSTSuperSaleGuestDataActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("uid",
										guestItem.getWid());
								bundle.putSerializable("returnResult",
										returnResult);
								intent.putExtras(bundle);
								startActivity(intent);
								((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
										R.anim.push_left_out);
							}
						}
					}
				});

		progressBar = (ProgressBar) view.findViewById(R.id.login_processbar);
	}

	public void initData() {
		if (mContext != null) {
			if (CSTNet.getNetType(mContext) != 0) {
				if (!busy) {
					busy = true;
					// The progress bar shows for this load, and UIHandler hides it on both success
					// and failure.
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();
			}
			handler = new UIHandler();
		} else {
			// Without a context nothing can be loaded, so the workbench main activity is started
			// again with position 2, the same id and the login result.
			Intent intent = new Intent(getActivity(),
					SuperSaleWorkBenchMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", userid);
			bundle.putInt("position", 2);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	}

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
			String temp = s.toString();
			// Example: typing "138" keeps each loaded guest whose name or phone contains "138";
			// the name is checked first, so a guest matching both is added only once.
			tempfriendList.clear();
			if (temp.trim().length() > 0) {
				btn_clear.setVisibility(View.VISIBLE);
				if (guestListReturn != null) {
					// Before the first response guestListReturn is null and the list is left
					// unchanged.
					for (int i = 0; i < name.size(); i++) {
						if (name.get(i).getName() != null
								&& name.get(i).getName()
										.contains(temp.trim())) {
							tempfriendList.add(guestListReturn.getItems()
									.get(i));
						} else if (name.get(i).getTel() != null
								&& name.get(i).getTel().contains(temp.trim())) {
							tempfriendList.add(guestListReturn.getItems()
									.get(i));
						}
					}
					adapter = new SuperSaleContactsAdapter(mContext,
							tempfriendList);
					mCustomListView.setAdapter(adapter);
				}
			} else {
				if (temp.trim().length() > 0) {
					btn_clear.setVisibility(View.VISIBLE);
				} else {
					btn_clear.setVisibility(View.INVISIBLE);
				}
				if (guestListReturn != null) {
					adapter = new SuperSaleContactsAdapter(mContext,
							guestListReturn.getItems());
					mCustomListView.setAdapter(adapter);
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Keeps the cursor at the end of the text after each change.
			editText.setSelection(s.length());
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		// Reloads only after a guest was opened, either flagged here or through the adapter, so
		// changes made on the detail screen show up; the same no-context fallback as initData
		// applies.
		if ((adapter != null && adapter.getGoToNext()) || gotoNext) {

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
				handler = new UIHandler();
			} else {
				Intent intent = new Intent(getActivity(),
						SuperSaleWorkBenchMainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", userid);
				bundle.putInt("position", 2);
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	class RequestThread implements Runnable {

		@Override
		public void run() {
			// what = 4 signals a parsed response, and 30 an exception whose message is carried in
			// obj.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=market&code=fanlist";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// The aid parameter comes from the login result when present, otherwise from
				// default shared preferences, with an empty string if none was stored.
				if (returnResult != null) {
					parames.add(new BasicNameValuePair("aid", returnResult
							.getAid()));
				} else {
					SharedPreferences sprefs;
					if (mContext != null) {
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(mContext);
					} else {
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
					}
					parames.add(new BasicNameValuePair("aid", sprefs.getString(
							"aid", "")));
				}

				parames.add(new BasicNameValuePair("page", index + ""));
				String temp = Netlibrary.PostData2Url(api, parames);
				// Written on this worker thread and read later on the main thread by UIHandler.
				guestListReturn = JsonHelper.toSuperUserListReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Posting moves the result to the main thread, where UIHandler updates the views.
				if (handler != null)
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

			case 4: {
				busy = false;
				progressBar.setVisibility(View.GONE);
				// The list is shown only when sys is present, ret is 100 and total is above 0. A
				// zero total shows the empty view, and any other ret or a missing sys shows a
				// request-error toast.
				if (guestListReturn.getSys() != null) {
					if (100 == guestListReturn.getSys().getRet()) {
						if (guestListReturn.getTotal() > 0) {
							adapter = new SuperSaleContactsAdapter(mContext,
									guestListReturn.getItems());
							mCustomListView.setAdapter(adapter);
							// Restores the row the user last tapped, so returning from the detail
							// screen keeps their place in the list.
							mCustomListView.setSelection(selectPostion);
							// name mirrors the current items for the search filter
							name.clear();
							for (int i = 0; i < guestListReturn.getItems()
									.size(); i++) {
								name.add(guestListReturn.getItems().get(i));
							}
						} else {
							// An empty result keeps whatever adapter was set before and shows the
							// no-data view.
							nodataView.setVisibility(View.VISIBLE);
						}
					} else {
						Toast.makeText(mContext,
								mContext.getString(R.string.requesterror),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext,
							mContext.getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}

			}
				break;

			// A network or parse failure clears busy so the next load can run, then shows a
			// connection-error toast.
			case 30: {
				busy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(mContext,
						mContext.getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();
			}
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		// The switch handles no ids, so any click routed here does nothing; the item and
		// clear-button clicks use their own listeners.
		switch (v.getId()) {

		default:
			break;
		}
	}

}
