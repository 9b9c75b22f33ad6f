/*
 * Shows a paged, searchable list of chat conversations loaded from a server, with a header banner
 * that prompts for binding. onCreateView inflates the layout, initView wires the header, search
 * box and row clicks, and initData starts two worker threads. RequestThread fetches one page of
 * conversations and BindThread fetches a binding status. Each thread stores its parsed result in a
 * field (chatMessageListReturn or bindReturn) and posts a Message to UIHandler, which reads that
 * field on the main thread. The busy and bind flags stop duplicate requests, and index holds the
 * page number, which is rolled back when a load-more fails.
 */
package com.torvifen.chat;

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
import com.torvifen.home.SuperSaleWorkBenchMainActivity;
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

@SuppressLint({ "InflateParams", "ViewHolder", "ShowToast" })
public class SuperChatMessageListFragment extends Fragment implements View.OnClickListener {

	// Message codes for the two requests. Failures from either thread use code 30 instead, and
	// only RequestThread also sets arg1 to RQF_CHAT_MESSAGE_LIST, so the handler can tell a failed
	// list load from other failures.
	protected static final int RQF_CHAT_MESSAGE_LIST = 4;
	protected static final int RQF_WEIXIN_BIND = 5;
	// Static, so it is shared by every instance. It is true from onResume until onPause.
	public static boolean isForeground = false;

	protected static final String Chat_MESSAGE_LIST_API = "http://203.0.113.10/5/index.php?mod=market&code=wxlist";
	protected static final String Chat_BIND_API = "http://203.0.113.10/5/index.php?mod=message&code=wxbind";

	protected Context mContext;
	protected Activity mActivity;
	private Button contentClear;
	// Set before a RequestThread starts and cleared by UIHandler on success or failure, so only
	// one page request runs at a time.
	private boolean busy;
	// In the shown code ontoprefresh is only ever set to false. onbottomrefresh becomes true on
	// the first load-more and is never reset, so every later result is handled in append mode.
	private boolean ontoprefresh, onbottomrefresh;
	private View listview_header_title_view;
	private View nodataView;
	private TextView historytv, newmessageTV;
	protected View signView;
	LayoutInflater mInflater;
	private ProgressBar progressBar;
	private CustomListView mCustomListView;
	private InputMethodManager imm;
	private Button btn_clear;
	private EditText search;
	private View searchView;
	private TextView noData;
	private CSTAllMessagesAdapter adapter;
	// Holds the search matches. It is cleared on each text change and is the same list the search
	// adapter displays.
	private ArrayList<ChatMessageItem> tempfriendList = new ArrayList<ChatMessageItem>();
	// name and allitemsList receive the same items in the same order, so index i means the same
	// conversation in both; the search watcher relies on this.
	private ArrayList<ChatMessageItem> name = new ArrayList<ChatMessageItem>();
	public ArrayList<ChatMessageItem> allitemsList = new ArrayList<ChatMessageItem>();
	// One-based page number, sent as the "page" parameter on each list request.
	private int index = 1;
	private MainReturn returnResult;
	private UpdateReturn bindReturn;
	private String userid;
	private RequestThread requestThread;
	private BindThread bindThread;
	// Guards BindThread the same way busy guards RequestThread.
	private boolean bind;
	private UIHandler handler;
	protected View view;
	private ChatMessageListReturn chatMessageListReturn;
	protected View tabxiaoshouView;
	protected View tabshouhouView;
	private final String mPageName = "ChatMessageListFragment";

	public SuperChatMessageListFragment() {
	}

	// Only this constructor sets the context, result, user id, tab views and newmessageTV. With
	// the empty constructor mContext, returnResult and userid stay null, and initView and initData
	// fall back to getActivity() for a context.
	public SuperChatMessageListFragment(Context activity,MainReturn result, String id,
			View xiaoshou, View shouhou,TextView newMessage) {
		mActivity = getActivity();
		mContext = activity;
		returnResult = result;
		userid = id;
		tabxiaoshouView = xiaoshou;
		tabshouhouView = shouhou;
		newmessageTV =newMessage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// view must be assigned before initView, because every findViewById below goes through it.
		view = inflater.inflate(R.layout.chat_messagelist, container, false);
		initView();
		initData();
		return view;
	}

	public void initView() {
		// mContext is null when the empty constructor was used. imm then stays null, which is why
		// the clear button checks imm before using it.
		if (mContext != null) {
			imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		nodataView = view.findViewById(R.id.nodata_view);
		noData = (TextView) view.findViewById(R.id.reply_item_empty);
		SharedPreferences sprefs;
		if (mContext != null) {
			listview_header_title_view = LayoutInflater.from(mContext).inflate(
					R.layout.listview_header_searchview, null);
			sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		} else {
			listview_header_title_view = LayoutInflater.from(getActivity())
					.inflate(R.layout.listview_header_searchview, null);
			sprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		}
		signView = listview_header_title_view.findViewById(R.id.layout_sign);
		signView.setOnClickListener(this);
		// The banner shows only when getHapi() is 0 and the user has not dismissed it. The
		// dismissal is stored under "supersalechathapi" by the clearcontent click.
		if (returnResult != null && returnResult.getHapi() == 0&& !sprefs.getBoolean("supersalechathapi", false)) {
			signView.setVisibility(View.VISIBLE);
		}
		historytv = (TextView) listview_header_title_view
				.findViewById(R.id.history_text);
		contentClear = (Button) listview_header_title_view
				.findViewById(R.id.clearcontent);
		contentClear.setOnClickListener(this);
		searchView = listview_header_title_view.findViewById(R.id.search_view);
		search = (EditText) listview_header_title_view
				.findViewById(R.id.editTextsearch);
		btn_clear = (Button) listview_header_title_view
				.findViewById(R.id.btn_clear);
		search.addTextChangedListener(watcher);
		// Any focus change, gained or lost, hides searchView; the watcher shows it again when the
		// text becomes empty.
		search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				searchView.setVisibility(View.INVISIBLE);
			}
		});

		btn_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imm != null&&imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
				}
				search.setText("");
			}
		});
		mCustomListView = (CustomListView) view.findViewById(R.id.chatmessagelistview);
		// Header rows sit ahead of the items, so the click handler subtracts 2 from a list
		// position to get the adapter index.
		mCustomListView.addHeaderView(listview_header_title_view);
		mCustomListView.setCanRefresh(false);
		progressBar = (ProgressBar) view.findViewById(R.id.login_processbar);
		// Called only for its side effect; the returned instance is discarded.
		CSTSQLiteDateBaseService.getInstance(mContext);
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Accepts positions of 2 and above; for example, position 2 opens adapter item 0.
				// It opens the personal chat screen with the item, returnResult and userid, then
				// finishes the hosting activity.
				if (position - 2 > 0 || position - 2 == 0) {
					newmessageTV.setVisibility(View.GONE);
					gotoNext = true;
					ChatMessageItem chatMessageItem = (ChatMessageItem) adapter
							.getItem(position - 2);
					Intent intent = new Intent(mContext,
							SuperChatPersonalActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("chatMessageItem", chatMessageItem);
					bundle.putSerializable("returnResult", returnResult);
					bundle.putString("id", userid);
					intent.putExtras(bundle);
					startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
					((Activity) mContext).finish();
				}
			}
		});
	}

	// Needs a context and a network connection; if either is missing, no request starts. Each
	// thread starts only if its flag is clear, and the flag is set before the thread starts.
	public void initData() {
		if (mContext != null) {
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
				Toast.makeText(mContext,
						mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();
			}

			handler = new UIHandler();
		}else{
			Intent intent = new Intent(getActivity(), SuperSaleWorkBenchMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", userid);
			bundle.putInt("position", 1);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Passes the latest bindReturn, which stays null until a BindThread result has been
		// stored.
		case R.id.layout_sign:
			Intent intent = new Intent(mContext,
					WeiXinBindFunctionActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bindReturn", bindReturn);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		// Hides the banner and saves the dismissal flag that initView checks. commit writes the
		// value synchronously.
		case R.id.clearcontent:
			signView.setVisibility(View.GONE);
			if (mContext == null) {
				mContext = getActivity();
			}
			SharedPreferences sprefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor e = sprefs.edit();
			e.putBoolean("supersalechathapi", true);
			e.commit();
			break;
		default:
			break;
		}
	}

	// Set when a conversation is opened from the list, so onResume redraws the rows on return.
	private boolean gotoNext = false;

	@Override
	public void onResume() {
		super.onResume();
		isForeground = true;
		MobclickAgent.onPageStart(mPageName);
		// 从聊天页返回时刷新列表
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

	class RequestThread implements Runnable {
		@Override
		public void run() {
			// The Message is created before the try block, so the finally block sends either a
			// success code or code 30 carrying the exception text.
			Message msg = new Message();
			try {
				String api = Chat_MESSAGE_LIST_API;
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// aid and advid come from returnResult when it is present; otherwise they come
				// from default preferences, and a missing key is sent as an empty string.
				if (returnResult != null) {
					parames.add(new BasicNameValuePair("aid", returnResult
							.getAid()));
					parames.add(new BasicNameValuePair("advid", returnResult
							.getAdvid()));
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
					parames.add(new BasicNameValuePair("advid", sprefs
							.getString("advid", "")));
				}
				// index is read when the thread runs, so a load-more increments it before starting
				// the thread.
				parames.add(new BasicNameValuePair("page", index + ""));
				String temp = Netlibrary.PostData2Url(api, parames);
				// Stored in a shared field rather than in the Message; the handler reads it after
				// receiving RQF_CHAT_MESSAGE_LIST.
				chatMessageListReturn = JsonHelper.toChatMessageListReturn(temp);
				msg.what = RQF_CHAT_MESSAGE_LIST;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				msg.arg1 = RQF_CHAT_MESSAGE_LIST;
			} finally {
				// If no handler exists yet, the result is dropped and busy stays set.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}

	@SuppressLint({ "HandlerLeak", "NewApi" })
	class UIHandler extends Handler {
		public UIHandler() {
		}

		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			int requestFlag = msg.what;
			switch (requestFlag) {
			case RQF_CHAT_MESSAGE_LIST:
				busy = false;
				progressBar.setVisibility(View.GONE);
				// A ret of 100 counts as success. The empty view shows only when the first page
				// has no items; an empty later page leaves the existing list showing.
				if (chatMessageListReturn.getSys() != null&& 100 == chatMessageListReturn.getSys().getRet()) {
					if(chatMessageListReturn.getItems().size()==0 && index == 1){
						nodataView.setVisibility(View.VISIBLE);
					}else{
						nodataView.setVisibility(View.GONE);
					}
					for (int i = 0; i < chatMessageListReturn.getItems().size(); i++) {
						name.add(chatMessageListReturn.getItems().get(i));
						allitemsList.add(chatMessageListReturn.getItems().get(i));
					}
					// A total below 20 turns load-more off; for example, 15 disables it and 20
					// enables it. The load listener is registered again on every successful
					// result.
					if (chatMessageListReturn.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									@Override
									public void onLoadMore() {
										if (CSTNet.getNetType(mContext) != 0) {
											if (!busy) {
												busy = true;
												// The page is advanced before the request; the
												// failure paths in the handler decrement it again. A
												// new UIHandler replaces the old one for later
												// messages.
												index++;
												requestThread = new RequestThread();
												new Thread(requestThread)
														.start();
												handler = new UIHandler();
												ontoprefresh = false;
												onbottomrefresh = true;
											}

										} else {
											Toast.makeText(
													mContext,
													mContext.getString(R.string.neterror),
													Toast.LENGTH_SHORT).show();
										}
									}

								});
					}
					// In append mode the adapter is rebuilt over allitemsList and scrolled to size
					// minus total; for example, 40 items with a total of 20 selects row 20.
					if (onbottomrefresh) {
						adapter = new CSTAllMessagesAdapter(mContext,allitemsList);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size() - chatMessageListReturn.getTotal());
					} else {
						// On a first load the adapter wraps the response's own item list, not
						// allitemsList.
						adapter = new CSTAllMessagesAdapter(mContext,chatMessageListReturn.getItems());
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
				}else if("60002".equals(chatMessageListReturn.getErrorcode())){
					nodataView.setVisibility(View.VISIBLE);
					signView.setVisibility(View.VISIBLE);
				}else {
					Toast.makeText(
							mContext,
							mContext.getString(R.string.requesterror),
							Toast.LENGTH_SHORT)
							.show();
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						index--;
					}
				}
				break;
			case RQF_WEIXIN_BIND:
				// The flag is cleared only on a bind success message; a bind failure arrives as
				// code 30 and leaves it set, so initData will not start BindThread again.
				bind = false;
				if (bindReturn.getSys() != null
						&& 100 == bindReturn.getSys().getRet()) {
					if (!bindReturn.getBind().equals("0")) {
						bindReturn.getRemind().equals("0");
					}
				} else {
					Toast.makeText(
							mContext,
							mContext.getString(R.string.requesterror),
							Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// Only list failures, marked by arg1, clear busy, hide the progress bar and roll back
			// the page. Every code-30 failure shows the link error toast.
			case 30:
				if (msg.arg1 == RQF_CHAT_MESSAGE_LIST) {
					busy = false;
					progressBar.setVisibility(View.GONE);
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						index--;
					}
				}
				Toast.makeText(mContext,
						mContext.getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	// Sends the same aid and advid as RequestThread, plus type "1", and reports through the same
	// handler.
	class BindThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = Chat_BIND_API;
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				if (returnResult != null) {
					parames.add(new BasicNameValuePair("aid", returnResult
							.getAid()));
					parames.add(new BasicNameValuePair("advid", returnResult
							.getAdvid()));
				} else {
					SharedPreferences sprefs;
					if(mContext != null){
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(mContext);
					}else{
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
					}
					parames.add(new BasicNameValuePair("aid", sprefs.getString(
							"aid", "")));
					parames.add(new BasicNameValuePair("advid", sprefs
							.getString("advid", "")));
				}
				parames.add(new BasicNameValuePair("type", "1"));
				String temp = Netlibrary.PostData2Url(api, parames);
				bindReturn = JsonHelper.toWeiXinReturn(temp);
				msg.what = RQF_WEIXIN_BIND;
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

	@SuppressLint("NewApi")
	class CSTAllMessagesAdapter extends BaseAdapter {
		private ArrayList<ChatMessageItem> list = new ArrayList<ChatMessageItem>();
		public NGOImageLoader imageLoader;
		public ChatMessageItem ms;
		public LayoutInflater mInflater;
		Context context;

		public CSTAllMessagesAdapter(Context context,
				ArrayList<ChatMessageItem> list) {
			this.context = context;
			this.list = list;
			this.mInflater = LayoutInflater.from(context);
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
		
		private void resetViewHolder(MessageContainer h) {
			h.MESSAGECOUNT.setVisibility(View.GONE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			MessageContainer messageCon = new MessageContainer();
			view = mInflater.inflate(R.layout.allmessageslist, null);
			messageCon.NAME = (TextView) view.findViewById(R.id.name);
			messageCon.MESSAGE = (TextView) view.findViewById(R.id.message);
			messageCon.MESSAGECOUNT = (TextView) view
					.findViewById(R.id.new_message_count);
			messageCon.TIME = (TextView) view.findViewById(R.id.time);
			messageCon.PICTURE = (ImageView) view.findViewById(R.id.picture);
			view.setTag(messageCon);
			ms = list.get(position);
			if (ms.name != null) {
				// Names longer than 9 characters are cut to their first 9 plus an ellipsis; for
				// example, a 12-character name shows 9 characters and "…".
				if (ms.name.length() > 9) {
					messageCon.NAME.setText(ms.name.substring(0, 9) + "…");
				} else {
					messageCon.NAME.setText(ms.name);
				}
			}
			messageCon.MESSAGE.setText(ms.content);
			messageCon.TIME.setText(ms.dateline);
			// The unread badge shows only for a nonzero count; otherwise it keeps the visibility
			// from the layout.
			if (ms.getCount() != 0) {
				messageCon.MESSAGECOUNT.setVisibility(View.VISIBLE);
				messageCon.MESSAGECOUNT.setText(ms.getCount() + "");
			} 
			// Tries a cached local avatar keyed by userid and suid and shows it with rounded
			// corners. If there is none, it loads faceurl with the "people" tag, but only when
			// faceurl is non-empty.
			Bitmap bmpDefaultPics = CSTFileManager.getInstance()
					.loadBitmapFromLocal(userid,ms.suid+"");
			if (bmpDefaultPics != null) {
				messageCon.PICTURE
						.setImageBitmap(CSTPictureUtil
								.getRoundedCornerBitmap(bmpDefaultPics));
			} else {
				if(ms.faceurl != null && !ms.faceurl.equals("")){
					imageLoader.DisplayImage(ms.faceurl,
							messageCon.PICTURE,"people");
				}
			}
			//超过48小时的消息置灰显示
			try {
				// Hours between the message timestamp and the current time. Any exception here
				// leaves the row in its default colors.
				long time = CSTDateUtil.getDistanceHours(ms.timestamp, CSTDateUtil.getSeconds());
				
				if (time>48) {
					

					messageCon.NAME.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_btn_quit_guidance));
					messageCon.MESSAGE.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_btn_quit_guidance));
					messageCon.MESSAGECOUNT.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_btn_quit_guidance));
					messageCon.TIME.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_btn_quit_guidance));
					
			    	//setAlpha 仅在 API 11 及以上可用
			    	if (CSTTools.getAndroidSDKVersion()>10) {
			    		messageCon.PICTURE.setAlpha(0.3f);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		public final class MessageContainer {
			TextView NAME, MESSAGE, MESSAGECOUNT, TIME;
			ImageView PICTURE;
		}
	}

	// Re-filters the loaded conversations on every text change and swaps the list adapter between
	// the matches and the full list.
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			search.requestFocus();
			tempfriendList.clear();
			String temp = s.toString();
			// Whitespace-only text is treated as empty and restores the full list.
			if (temp.trim().length() > 0) {
				btn_clear.setVisibility(View.VISIBLE);
				// Matches against name but adds the item at the same index in allitemsList. A name
				// match is checked before a phone match, so each conversation is added at most
				// once.
				for (int i = 0; i < name.size(); i++) {
					if (name.get(i).getName() != null
							&& name.get(i).getName().contains(temp.trim())) {
						tempfriendList.add(allitemsList.get(i)); // 名字包含
					} else if (name.get(i).getTel() != null
							&& name.get(i).getTel().contains(temp.trim())) {
						tempfriendList.add(allitemsList.get(i)); // 电话包含
					}

				}
				adapter = new CSTAllMessagesAdapter(mContext,
						tempfriendList);

				mCustomListView.setAdapter(adapter);
				// Load-more is turned off while filtering, so paging never mixes with search
				// results.
				mCustomListView.onLoadMoreComplete();
				mCustomListView.setCanLoadMore(false);
			} else {
				// The full list is restored only after a page response has arrived; before that,
				// clearing the text leaves the view unchanged.
				if (chatMessageListReturn != null) {
					adapter = new CSTAllMessagesAdapter(mContext,allitemsList);
					mCustomListView.setAdapter(adapter);
					// Uses the same below-20 rule as the list handler to decide whether load-more
					// comes back on.
					if(chatMessageListReturn.getTotal() < 20){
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
			search.requestFocus();
			// Keeps the cursor at the end of the text after each edit.
			search.setSelection(s.length());

		}

	};
}
