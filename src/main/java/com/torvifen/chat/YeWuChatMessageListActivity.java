/*
 * Lists business conversations page by page: a background RequestThread posts aid, advid, utype
 * and the page number, and UIHandler on the main thread appends each page's items to allitemsList,
 * decides whether more pages can be loaded and rebinds the list. reporttype picks both the utype
 * sent and, on a row tap, which conversation screen opens; the tapped ChatMessageItem and
 * returnResult are passed along and this screen finishes. busy, index and onbottomrefresh are set
 * where requests start and reset in UIHandler.
 */
package com.torvifen.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.ChatMessageItem;
import com.torvifen.model.ChatMessageListReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.serviceworkbench.ServiceYeWuChatPersonalActivity;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTHttpUrls;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 业务消息列表：reporttype 为 "xiaoshou" 时是销售的业务对话，"shouhou" 时是售后的；点开进入对应的业务对话。
 */
public class YeWuChatMessageListActivity extends Activity implements View.OnClickListener {

	private View gobackButton;
	private CustomListView mCustomListView;
	private View nodataView;
	private ProgressBar progressBar;

	private YeWuMessagesAdapter adapter;
	private RequestThread requestThread;
	private UIHandler handler;
	/**
	 * Set when a request starts and cleared when its result is handled, so a second request can't
	 * start while one is in flight.
	 */
	private boolean busy;
	/**
	 * Becomes true at the first load-more and is never set back, so every later failure rolls
	 * index back and ends the load-more state.
	 */
	private boolean onbottomrefresh;
	/**
	 * Tells onPause which transition to play; set just before opening a conversation.
	 */
	private boolean gotoNext;
	private ChatMessageListReturn chatMessageListReturn;
	/**
	 * Accumulates the items of every page loaded so far; each new adapter is built over this same
	 * list.
	 */
	private ArrayList<ChatMessageItem> allitemsList = new ArrayList<ChatMessageItem>();
	private MainReturn returnResult;
	private String reporttype;
	/**
	 * The page number sent as "page", starting at 1; a load-more raises it before the request and
	 * a failure lowers it again so the same page is asked for next time.
	 */
	private int index = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yewuchat_messagelist);
		initView();
		initData();
	}

	private void initView() {
		gobackButton = findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		nodataView = findViewById(R.id.nodata_view);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		mCustomListView = (CustomListView) findViewById(R.id.chatmessagelistview);
		// Pull-to-refresh is off; more rows come only through load-more at the bottom.
		mCustomListView.setCanRefresh(false);
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getAdapter().getItem(position);
				// Rows whose item isn't a ChatMessageItem are ignored, so the cast below can't
				// fail.
				if (!(item instanceof ChatMessageItem)) {
					return;
				}
				gotoNext = true;
				Intent intent;
				// Only "shouhou" opens the after-sales conversation screen; any other value, null
				// included, opens YeWuChatPersonalActivity.
				if ("shouhou".equals(reporttype)) {
					intent = new Intent(getApplicationContext(), ServiceYeWuChatPersonalActivity.class);
				} else {
					intent = new Intent(getApplicationContext(), YeWuChatPersonalActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putString("reporttype", reporttype);
				bundle.putSerializable("chatMessageItem", (ChatMessageItem) item);
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				startActivity(intent);
				// The list finishes after starting the conversation, so going back from there
				// doesn't return here.
				finish();
			}
		});
	}

	private void initData() {
		// The launching intent must carry extras, and returnResult must be present because
		// RequestThread reads aid and advid from it.
		reporttype = getIntent().getExtras().getString("reporttype");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		// The handler is created on the main thread before the thread starts, so the result always
		// has a handler to go to and is handled on the main thread.
		handler = new UIHandler();
		// With a network type of 0 no request is made and only a toast is shown, leaving the list
		// empty.
		if (CSTNet.getNetType(this) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBackPressed();
			break;
		default:
			break;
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
		// Picks the forward animation when leaving for a conversation and the back animation
		// otherwise, then resets the flag for the next pause.
		if (gotoNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		gotoNext = false;
	}

	class RequestThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				// 1 销售，2 售后，与微信消息列表的 utype 一致
				parames.add(new BasicNameValuePair("utype", "shouhou".equals(reporttype) ? "2" : "1"));
				// Sends the current index, which the load-more path has already raised before
				// starting this thread.
				parames.add(new BasicNameValuePair("page", index + ""));
				String temp = Netlibrary.PostData2Url(CSTHttpUrls.yewuChatList, parames);
				chatMessageListReturn = JsonHelper.toChatMessageListReturn(temp);
				// 4 means a parsed response is stored in chatMessageListReturn; the handler still
				// checks its result code.
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Exactly one message is sent per request, so busy is always cleared on the main
				// thread.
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
				// busy is cleared first so a later load-more can start whatever this response
				// turns out to be.
				busy = false;
				progressBar.setVisibility(View.GONE);
				// Only a ret of 100 counts as success; the response object itself must be non-null
				// here, since only getSys is null-checked.
				if (chatMessageListReturn.getSys() != null && 100 == chatMessageListReturn.getSys().getRet()) {
					// The no-data view appears only when the first page is empty; an empty later
					// page leaves the loaded rows visible.
					if (chatMessageListReturn.getItems().size() == 0 && index == 1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}
					for (int i = 0; i < chatMessageListReturn.getItems().size(); i++) {
						allitemsList.add(chatMessageListReturn.getItems().get(i));
					}
					// A total below 20 turns load-more off; with a total of 35 it stays on and the
					// listener is set again after every successful page.
					if (chatMessageListReturn.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
							@Override
							public void onLoadMore() {
								if (CSTNet.getNetType(getApplicationContext()) != 0) {
									if (!busy) {
										busy = true;
										// A fresh handler is made before the next request;
										// RequestThread reads the handler field when it finishes,
										// so its message goes to this one.
										handler = new UIHandler();
										onbottomrefresh = true;
										// index goes up before the thread starts because
										// RequestThread reads it when building the request.
										index += 1;
										requestThread = new RequestThread();
										new Thread(requestThread).start();
									}
								} else {
									Toast.makeText(getApplicationContext(), getString(R.string.neterror),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
					// A new adapter is built over the whole accumulated list each time and set on
					// the list, which then redraws from the top.
					adapter = new YeWuMessagesAdapter(YeWuChatMessageListActivity.this, allitemsList);
					mCustomListView.setAdapter(adapter);
					// After a load-more the list jumps to the first new row: with 20 rows loaded
					// and 20 more arriving, the size is 40 and the selection is 20.
					if (onbottomrefresh) {
						mCustomListView.setSelection(allitemsList.size() - chatMessageListReturn.getItems().size());
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}
				} else if (chatMessageListReturn.getMsg() != null) {
					Toast.makeText(getApplicationContext(), chatMessageListReturn.getMsg(), Toast.LENGTH_SHORT).show();
					if (onbottomrefresh) {
						// Rolls back the page raised in onLoadMore so the next attempt asks for
						// the same page.
						index -= 1;
						mCustomListView.onLoadMoreComplete();
					}
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
					if (onbottomrefresh) {
						index -= 1;
						mCustomListView.onLoadMoreComplete();
					}
				}
				break;
			// Message 30 means the request or parsing threw; msg.obj holds the exception text, but
			// only a generic link error is shown.
			case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
				if (onbottomrefresh) {
					index -= 1;
					mCustomListView.onLoadMoreComplete();
				}
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 业务消息适配器：姓名、最后一条内容、未读数和时间。
	 */
	class YeWuMessagesAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<ChatMessageItem> list;
		private NGOImageLoader imageLoader;

		public YeWuMessagesAdapter(Context context, ArrayList<ChatMessageItem> list) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and ignores convertView, so no earlier binding carries
			// over.
			convertView = mInflater.inflate(R.layout.allmessageslist, null);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView message = (TextView) convertView.findViewById(R.id.message);
			TextView count = (TextView) convertView.findViewById(R.id.new_message_count);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			ImageView picture = (ImageView) convertView.findViewById(R.id.picture);
			ChatMessageItem ms = list.get(position);
			// A null name leaves the text the layout was inflated with.
			if (ms.getName() != null) {
				name.setText(ms.getName());
			}
			message.setText(ms.getContent());
			// The timestamp is turned into display text by CSTDateUtil.getChatTimeIntervalDate.
			time.setText(CSTDateUtil.getChatTimeIntervalDate(ms.getTimestamp()));
			// The unread badge appears only for a nonzero count; a count of 3 shows "3".
			if (ms.getCount() != 0) {
				count.setVisibility(View.VISIBLE);
				count.setText(ms.getCount() + "");
			} else {
				count.setVisibility(View.GONE);
			}
			// Rows without a face URL keep the picture the layout defines, since nothing is loaded
			// for them.
			if (ms.getFaceurl() != null && !ms.getFaceurl().equals("")) {
				imageLoader.DisplayImage(ms.getFaceurl(), picture, "people");
			}
			return convertView;
		}
	}
}
