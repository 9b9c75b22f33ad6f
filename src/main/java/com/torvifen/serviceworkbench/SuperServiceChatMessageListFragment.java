/*
 * Shows a paged list of chat conversations fetched from a server, with a search header that
 * filters the already loaded conversations by name or phone number. onCreateView inflates the
 * layout, initView wires the header, search box and row clicks, and initData starts RequestThread
 * and BindThread on background threads when a network is present. Each thread posts a Message to
 * UIHandler with what set to 4, 5 or 30, and the handler, running on the main thread, appends page
 * items to name and allitemsList and rebuilds the adapter. It also registers a load-more listener
 * that increments index and requests the next page. The busy and bind flags stop a second request
 * of the same kind from starting while one is in flight, and onbottomrefresh marks that the
 * pending response is a later page.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.home.SuperServiceWorkBenchMainActivity;
import com.torvifen.home.ui.activity.WeiXinBindFunctionActivity;
import com.torvifen.imageutils.CSTPictureUtil;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.ChatMessageItem;
import com.torvifen.model.ChatMessageListReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.UpdateReturn;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTFileManager;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.CSTTools;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SuperServiceChatMessageListFragment extends Fragment implements View.OnClickListener {
	private final String mPageName = "ServiceChatMessageListFragment";
	protected View view;
	private CustomListView mCustomListView;
	private View nodataView;
	private TextView noData;
	private TextView historytv;
	private EditText search;
	private Button btn_clear;
	protected View tabxiaoshouView;
	protected View tabshouhouView;
	private TextView newmessageTV;
	/**
	 * Holds the current search matches; it is cleared and refilled on every text change.
	 */
	private ArrayList<ChatMessageItem> tempfriendList = new ArrayList<ChatMessageItem>();
	/**
	 * Every page's items are appended here and to allitemsList in the same order, so position i in
	 * both lists is the same conversation, which the search loop relies on.
	 */
	ArrayList<ChatMessageItem> name = new ArrayList<ChatMessageItem>();
	public ArrayList<ChatMessageItem> allitemsList = new ArrayList<ChatMessageItem>();
	private CSTAllMessagesAdapter adapter;
	private InputMethodManager imm;
	// 记录请求的页码
	private int index = 1;
	private ChatMessageListReturn chatMessageListReturn;
	LayoutInflater mInflater;
	private ProgressBar progressBar;
	/**
	 * True while a RequestThread is running; UIHandler clears it when case 4 arrives, or case 30
	 * with arg1 set to 1.
	 */
	private boolean busy;
	private boolean ontoprefresh;
	/**
	 * Set by the load-more listener, so UIHandler treats the next list response as an appended
	 * page rather than the first page.
	 */
	private boolean onbottomrefresh;
	protected Context mContext;
	protected Activity mActivity;
	private RequestThread requestThread;
	private UIHandler handler;
	// 顶部搜索框布局
	private View listview_header_title_view;
	protected View signView;
	private Button contentClear;
	private String userid;
	private View searchView;
	/**
	 * Set when a conversation is opened, so that onResume redraws the list.
	 */
	private boolean gotoNext = false;
	private BindThread bindThread;
	private UpdateReturn bindReturn;
	/**
	 * True while a BindThread is running; UIHandler case 5 clears it.
	 */
	private boolean bind;
	private MainReturn returnResult;
	/**
	 * Static, so it is shared by all instances; it is true only between onResume and onPause.
	 */
	public static boolean isForeground = false;

	/**
	 * With this constructor mContext stays null, and initData then restarts the main activity
	 * instead of loading the list.
	 */
	public SuperServiceChatMessageListFragment() {
	}

	/**
	 * Stores the context, login result, user id and tab views used later by the request threads,
	 * the row click and the sign banner.
	 */
	public SuperServiceChatMessageListFragment(Context c, MainReturn returnResult, String userid, View tabxiaoshouView,
			View tabshouhouView, TextView newmessageTV) {
		this.mActivity = getActivity();
		this.mContext = c;
		this.returnResult = returnResult;
		this.userid = userid;
		this.tabxiaoshouView = tabxiaoshouView;
		this.tabshouhouView = tabshouhouView;
		this.newmessageTV = newmessageTV;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.chat_messagelist, container, false);
		initView();// initialize all views
		initData();
		return view;
	}

	/**
	 * Builds the search header that the list shows above the conversations. The sign banner
	 * appears only when returnResult.getHapi() is 0 and the "superservicechathapi" preference is
	 * not yet true; the clear button in onClick sets that preference.
	 */
	public void initView() {
		if (mContext != null)
			imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		nodataView = view.findViewById(R.id.nodata_view);
		noData = (TextView) view.findViewById(R.id.reply_item_empty);
		SharedPreferences sprefs;
		if (mContext != null) {
			listview_header_title_view = LayoutInflater.from(mContext).inflate(R.layout.listview_header_searchview,
					null);
			sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		} else {
			listview_header_title_view = LayoutInflater.from(getActivity()).inflate(R.layout.listview_header_searchview,
					null);
			sprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		}
		signView = listview_header_title_view.findViewById(R.id.layout_sign);
		signView.setOnClickListener(this);
		if (returnResult != null)
			if (returnResult.getHapi() == 0) {
				if (!sprefs.getBoolean("superservicechathapi", false)) {
					signView.setVisibility(View.VISIBLE);
				}
			}
		historytv = (TextView) listview_header_title_view.findViewById(R.id.history_text);
		contentClear = (Button) listview_header_title_view.findViewById(R.id.clearcontent);
		contentClear.setOnClickListener(this);

		searchView = listview_header_title_view.findViewById(R.id.search_view);
		search = (EditText) listview_header_title_view.findViewById(R.id.editTextsearch);
		btn_clear = (Button) listview_header_title_view.findViewById(R.id.btn_clear);
		// 输入框监听
		search.addTextChangedListener(watcher);
		// 焦点监听
		search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both gaining and losing focus, so the search placeholder is hidden
				// either way until the text is emptied again.
				searchView.setVisibility(View.INVISIBLE);
			}

		});

		btn_clear.setOnClickListener(new View.OnClickListener() {
			/**
			 * 清除输入的内容
			 */
			@Override
			public void onClick(View v) {
				if (imm != null) { // 隐藏软键盘
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
				search.setText("");

			}
		});

		mCustomListView = (CustomListView) view.findViewById(R.id.chatmessagelistview);
		// The header is added before any adapter is set on the list.
		mCustomListView.addHeaderView(listview_header_title_view);
		mCustomListView.setCanRefresh(false);
		progressBar = (ProgressBar) view.findViewById(R.id.login_processbar);
		CSTSQLiteDateBaseService.getInstance(mContext);
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The first two list rows are skipped, so arg2 of 2 maps to adapter item 0, and
				// taps on rows 0 and 1 give a negative position and do nothing.
				int position = arg2 - 2;
				if (position > 0 || position == 0) {
					newmessageTV.setVisibility(View.GONE);
					gotoNext = true;
					// Reads from whichever adapter is current, so during a search the index refers
					// to the filtered list.
					ChatMessageItem chatMessageItem = (ChatMessageItem) adapter.getItem(position);
					Intent intent = new Intent(mContext, SuperServiceChatPersonalActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("chatMessageItem", chatMessageItem);
					bundle.putSerializable("returnResult", returnResult);
					intent.putExtras(bundle);
					// The conversation and login result travel as serializable extras, and the
					// host activity is then finished, so going back does not return to this
					// screen.
					startActivity(intent);
					((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
					((Activity) mContext).finish();
				}
			}
		});
	}

	/**
	 * Builds the handler on the calling main thread, so the background threads' messages are
	 * handled there.
	 */
	public void initData() {
		if (mContext != null) {
			handler = new UIHandler();
			// A network type of 0 is treated as no connection and only shows the network error
			// toast.
			if (CSTNet.getNetType(mContext) != 0) {
				if (!busy) {
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
				if (!bind) {
					bind = true;
					bindThread = new BindThread();
					new Thread(bindThread).start();
				}
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}
		} else {
			// Without a context, the main activity is started at position 1 with the user id and
			// login result instead.
			Intent intent = new Intent(getActivity(), SuperServiceWorkBenchMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", userid);
			bundle.putInt("position", 1);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Filters on every change. For example, typing "13" keeps each loaded item whose name contains
	 * "13" or, failing that, whose tel does. The else-if stops an item that matches both from
	 * being added twice.
	 */
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 修改联系人搜索栏
			search.requestFocus();
			tempfriendList.clear();
			String temp = s.toString();
			if (temp.trim().length() > 0) {
				btn_clear.setVisibility(View.VISIBLE);
				for (int i = 0; i < name.size(); i++) {
					if ((name.get(i).getName() != null) && (name.get(i).getName().contains(temp.trim())))
						tempfriendList.add(allitemsList.get(i));
					else if ((name.get(i).getTel() != null) && (name.get(i).getTel().contains(temp.trim()))) {
						Log.e("", name.get(i).getTel());
						tempfriendList.add(allitemsList.get(i));
					}
				}
				adapter = new CSTAllMessagesAdapter(mContext, tempfriendList);
				mCustomListView.setAdapter(adapter);
			} else {
				// Emptying the box restores the full list only after a list response has arrived.
				// Load-more is re-enabled only when total is 20 or more, matching UIHandler.
				if (chatMessageListReturn != null) {
					adapter = new CSTAllMessagesAdapter(mContext, allitemsList);
					mCustomListView.setAdapter(adapter);
					if (chatMessageListReturn.getTotal() < 20)
						mCustomListView.setCanLoadMore(false);
					else
						mCustomListView.setCanLoadMore(true);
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
			// 控制光标输入文字的位置
			search.requestFocus();
			// Keeps the cursor at the end of the typed text.
			search.setSelection(s.length());
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		isForeground = true;
		MobclickAgent.onPageStart(mPageName);
		// Redraws only after returning from a conversation that this fragment opened.
		if (gotoNext && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isForeground = false;
		MobclickAgent.onPageEnd(mPageName);
	}

	@SuppressLint("NewApi")
	class CSTAllMessagesAdapter extends BaseAdapter {
		private ArrayList<ChatMessageItem> list = new ArrayList<ChatMessageItem>();
		Context context;
		public LayoutInflater mInflater;
		public NGOImageLoader imageLoader;
		public ChatMessageItem ms;

		public CSTAllMessagesAdapter(Context context, ArrayList<ChatMessageItem> list) {
			this.context = context;
			this.list = list;
			mInflater = LayoutInflater.from(context);
			imageLoader = new NGOImageLoader(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageContainer messageCon = new MessageContainer();
			View view = mInflater.inflate(R.layout.allmessageslist, null);
			messageCon.NAME = (TextView) view.findViewById(R.id.name);
			messageCon.MESSAGE = (TextView) view.findViewById(R.id.message);
			messageCon.MESSAGECOUNT = (TextView) view.findViewById(R.id.new_message_count);
			messageCon.TIME = (TextView) view.findViewById(R.id.time);
			messageCon.PICTURE = (ImageView) view.findViewById(R.id.picture);
			view.setTag(messageCon);
			ms = list.get(position);
			if (ms.name != null) {
				// Names longer than nine characters are cut. For example, "abcdefghijk" is shown
				// as "abcdefghi…".
				if (ms.name.length() > 9) {
					messageCon.NAME.setText(ms.name.substring(0, 9) + "…");
				} else
					messageCon.NAME.setText(ms.name);
			}
			messageCon.MESSAGE.setText(ms.content);
			messageCon.TIME.setText(CSTDateUtil.getChatTimeIntervalDate(ms.timestamp));
			// The unread badge is shown only for a nonzero count.
			if (ms.getCount() != 0) {
				messageCon.MESSAGECOUNT.setVisibility(View.VISIBLE);
				messageCon.MESSAGECOUNT.setText(String.valueOf(ms.getCount()));
			}
			// An avatar stored locally under the user id and the conversation's suid is preferred;
			// otherwise the picture is loaded from faceurl when that is non-empty.
			Bitmap bmpDefaultPics = CSTFileManager.getInstance().loadBitmapFromLocal(userid, String.valueOf(ms.suid));
			if (bmpDefaultPics != null) {
				messageCon.PICTURE.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(bmpDefaultPics));
			} else if (ms.faceurl != null && !ms.faceurl.equals(""))
				imageLoader.DisplayImage(ms.faceurl, messageCon.PICTURE, "people");
			try {
				// Conversations more than 48 hours old are drawn in a muted colour. Picture alpha
				// is applied only above SDK 10 because View.setAlpha(float) needs API 11. Any
				// exception here is caught, so the row is still returned.
				if (CSTDateUtil.getDistanceHours(ms.timestamp, CSTDateUtil.getSeconds()) > 48L) {
					messageCon.NAME.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_btn_quit_guidance));
					messageCon.MESSAGE.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_btn_quit_guidance));
					messageCon.MESSAGECOUNT.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_btn_quit_guidance));
					messageCon.TIME.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_btn_quit_guidance));
					if (CSTTools.getAndroidSDKVersion() > 10) {
						messageCon.PICTURE.setAlpha(0.3F);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		private void resetViewHolder(MessageContainer messageCon) {
			messageCon.MESSAGECOUNT.setVisibility(View.GONE);
		}

		/**
		 * Holds the row's views and is attached to the row as its tag.
		 */
		public final class MessageContainer {
			TextView NAME;
			ImageView PICTURE;
			TextView MESSAGE;
			TextView MESSAGECOUNT;
			TextView TIME;
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.layout_sign:
			Intent intent = new Intent(mContext, WeiXinBindFunctionActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bindReturn", bindReturn);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		// Hides the banner and stores the flag that initView checks, so the banner stays hidden on
		// later visits.
		case R.id.clearcontent:
			signView.setVisibility(View.GONE);
			if (mContext == null)
				mContext = getActivity();
			SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor e = sprefs.edit();
			e.putBoolean("superservicechathapi", true);
			e.commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts what 5 when the post succeeds, or 30 with no arg1 when it fails, so a bind failure
	 * only shows a toast and leaves busy and index untouched.
	 */
	class BindThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=message&code=wxbind";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();

				// Without a login result, aid and advid come from the default preferences, and
				// each falls back to "" when missing.
				if (returnResult != null) {
					parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
					parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				} else {
					SharedPreferences sprefs;
					if (mContext != null)
						sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
					else
						sprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					parames.add(new BasicNameValuePair("aid", sprefs.getString("aid", "")));
					parames.add(new BasicNameValuePair("advid", sprefs.getString("advid", "")));
				}
				parames.add(new BasicNameValuePair("type", "2"));
				String temp = Netlibrary.PostData2Url(api, parames);
				bindReturn = JsonHelper.toWeiXinReturn(temp);
				msg.what = 5;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// The message is posted from finally, so the handler is told about success and
				// failure alike.
				if (handler != null)
					handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Requests the page held in index. On failure it sets arg1 to 1, which tells UIHandler to
	 * clear busy and roll back the page number.
	 */
	class RequestThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=kefu&code=wxlist";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();

				if (returnResult != null) {
					parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
					parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				} else {
					SharedPreferences sprefs;
					if (mContext != null)
						sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
					else
						sprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					parames.add(new BasicNameValuePair("aid", sprefs.getString("aid", "")));
					parames.add(new BasicNameValuePair("advid", sprefs.getString("advid", "")));
				}
				parames.add(new BasicNameValuePair("page", String.valueOf(index)));
				String temp = Netlibrary.PostData2Url(api, parames);
				chatMessageListReturn = JsonHelper.toChatMessageListReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				msg.arg1 = 1;
			} finally {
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
			// Runs on the main thread. A ret of 100 in the response's sys block counts as success;
			// any other result falls through to the request error toast.
			switch (msg.what) {
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				if (chatMessageListReturn.getSys() != null) {
					if (100 == chatMessageListReturn.getSys().getRet()) {
						// The no-data view appears only when the first page is empty; an empty
						// later page just hides it.
						if (chatMessageListReturn.getItems().size() == 0 && index == 1)
							nodataView.setVisibility(View.VISIBLE);
						else
							nodataView.setVisibility(View.GONE);

						for (int i = 0; i < chatMessageListReturn.getItems().size(); i++) {
							name.add(chatMessageListReturn.getItems().get(i));
							allitemsList.add(chatMessageListReturn.getItems().get(i));
						}
						// A total under 20 disables load-more. For example, a total of 15 shows
						// one page with no loader, while a total of 40 registers the listener.
						if (chatMessageListReturn.getTotal() < 20)
							mCustomListView.setCanLoadMore(false);
						else {
							mCustomListView.setCanLoadMore(true);
							mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

								@Override
								public void onLoadMore() {
									if (CSTNet.getNetType(mContext) != 0) {

										if (!busy) {
											busy = true;
											// The page number is increased before the new thread
											// starts, because the thread reads index when it builds
											// its parameters.
											index++;
											requestThread = new RequestThread();
											new Thread(requestThread).start();
											handler = new UIHandler();
											ontoprefresh = false;
											onbottomrefresh = true;
										}
									} else {
										Toast.makeText(mContext, mContext.getString(R.string.neterror),
												Toast.LENGTH_SHORT).show();
									}
								}
							});
						}

						// A later page shows the accumulated allitemsList. The first page shows
						// the response's own item list, which is a different list from
						// allitemsList.
						if (onbottomrefresh) {
							adapter = new CSTAllMessagesAdapter(mContext, allitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(allitemsList.size() - chatMessageListReturn.getTotal());
						} else {
							adapter = new CSTAllMessagesAdapter(mContext, chatMessageListReturn.getItems());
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
						// Leaving here on success skips the error handling below.
						break;
					}
				}
				// A failed later page rolls index back. For example, index 2 fails and returns to
				// 1, so the next load-more asks for page 2 again.
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					index = index - 1;
				}
				Toast.makeText(mContext, mContext.getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				break;
			case 30:
				// Only list-request failures carry arg1 of 1. Bind failures skip this block and
				// only show the link error toast.
				if (msg.arg1 == 1) {
					busy = false;
					progressBar.setVisibility(View.GONE);
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						index = index - 1;
					}
				}
				Toast.makeText(mContext, mContext.getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// Cleared first, so a later initData call can start another bind request whatever
				// the result.
				bind = false;
				if (bindReturn.getSys() != null) {
					if (100 == bindReturn.getSys().getRet()) {
						if (!bindReturn.getBind().equals("0")) {
							bindReturn.getRemind().equals("0");
						}
						break;
					}
				}
				Toast.makeText(mContext, mContext.getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
