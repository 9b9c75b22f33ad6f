/*
 * Shows a searchable, paged list of chat conversations loaded from a server, with a list header
 * holding a search box and a prompt to bind push notifications. initData starts two background
 * Runnables, one for a page of messages and one for the bind status. Each stores its parsed result
 * in a field and posts a Message to UIHandler, which runs on the thread that created it and
 * updates the list, paging state and empty view. The fields busy, index and onbottomrefresh are
 * shared between the load-more listener and the handler and must be set before a request thread
 * starts. Typing in the search box filters the items loaded so far by name or tel, and clearing it
 * restores the full list.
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
import com.torvifen.home.SaleWorkBenchMainActivity;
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

@SuppressLint("NewApi") public class ChatMessageListFragment extends Fragment implements View.OnClickListener {
	/**
	 * Static, so other classes can read it without a fragment reference; it is true between
	 * onResume and onPause.
	 */
	public static boolean isForeground = false;
	
	///// 所有的消息列表
	 protected Activity mActivity;
	 private View listview_header_title_view;
	 /**
	  * Rebuilt from scratch on every search keystroke and handed to a new adapter.
	  */
	 private ArrayList<ChatMessageItem> tempfriendList=new ArrayList<ChatMessageItem>();
	 /**
	  * Items are appended in the same order as allitemsList, so index i names the same item in
	  * both lists; the search filter relies on this.
	  */
	 private  ArrayList<ChatMessageItem> name =new ArrayList<ChatMessageItem>(); 
	 /**
	  * Grows by one page's items on every successful list response and is never cleared here.
	  */
	 public  ArrayList<ChatMessageItem> allitemsList =new ArrayList<ChatMessageItem>();
	 private CSTAllMessagesAdapter adapter;  //所有消息适配器
	 private View nodataView;//没有数据区域
	 private RequestThread requestThread;
	 private UIHandler handler;
	 private CustomListView mCustomListView;//客户消息列表
	 /**
	  * Set true before a request thread starts and cleared by handler case 4, or by case 30 when
	  * arg1 is 1, so only one list request runs at a time.
	  */
	 private boolean busy;//正在刷新跟更多标志
	 private boolean ontoprefresh;//刷新
	 /**
	  * Once the load-more listener sets this it is never cleared in this class, so every later
	  * result takes the append path in case 4.
	  */
	 private boolean onbottomrefresh;//加载更多
	 private ProgressBar progressBar;
	 private InputMethodManager imm;//输入法管理器
	 private TextView  noData;//没有数据标志
	
	 //搜索
	 private View searchView;//搜索文本EditTtext，搜索取消View
	 private EditText search;//搜索编辑框
	 private Button btn_clear;//搜索取消按钮
	
	 
	 protected View view;
	 LayoutInflater mInflater;	
	 protected Context mContext;
	 
	 //注册微信推送
	 protected View signView;
	 private Button contentClear;
	 private UpdateReturn bindReturn;  //微信绑定返回
	private TextView historytv;
	
	
	/**
	 * 1-based page number sent as "page". The load-more listener increments it before a request,
	 * and failure paths decrement it so the same page is asked for again.
	 */
	private int index=1;

	protected View tabxiaoshouView;
	protected View tabshouhouView;
	private MainReturn returnResult;
	private String userid;
	private boolean gotoNext;
	private TextView newmessageTV;
	private final String mPageName = "ChatMessageListFragment";
	
	 
	
	/**
	 * The MainReturn, uid and tab views passed in are kept for later requests and clicks;
	 * newmessageTV is hidden when a conversation row is opened.
	 */
	public ChatMessageListFragment(Context context,MainReturn mainReturn  ,String uid,View tabxiaoshou,View tabshouhou, TextView newmessage)
	{
		  mActivity = this.getActivity();
		  mContext = context;
		  returnResult = mainReturn;
		  userid =uid;
		  tabxiaoshouView = tabxiaoshou;
		  tabshouhouView = tabshouhou;
		  newmessageTV = newmessage;
		
	}
	
	/**
	 * With this constructor mContext stays null, so initView falls back to getActivity() and
	 * initData opens the workbench activity instead of loading.
	 */
	public ChatMessageListFragment ()
	{
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mInflater = inflater;
		// Must be inflated before initView, which looks up all child views inside view.
		view = inflater.inflate(R.layout.chat_messagelist,container, false);
		
		// initView has to run first because initData shows progressBar.
		initView();
		initData();
		
		return view;
	}
	
	public void initView() {
		
		if (mContext != null) {
			imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		}

		nodataView = view.findViewById(R.id.nodata_view);//没有数据滑动区域
		noData=(TextView) view.findViewById(R.id.reply_item_empty);//没有数据提示语
		
		if (mContext != null ) {
			listview_header_title_view = LayoutInflater.from(mContext).inflate(R.layout.listview_header_searchview, null);
			 PreferenceManager.getDefaultSharedPreferences(mContext);
		} else {
			listview_header_title_view = LayoutInflater.from(getActivity()).inflate(R.layout.listview_header_searchview, null);
			 PreferenceManager.getDefaultSharedPreferences(getActivity());
		}
		
	  signView = listview_header_title_view.findViewById(R.id.layout_sign);
	  signView.setOnClickListener(this);
	  historytv = (TextView) listview_header_title_view.findViewById(R.id.history_text);
	
	  
	  contentClear = (Button)  listview_header_title_view.findViewById(R.id.clearcontent);
	  contentClear.setOnClickListener(this);
	  
		// 搜索
		searchView = listview_header_title_view.findViewById(R.id.search_view);
		search = (EditText) listview_header_title_view.findViewById(R.id.editTextsearch);
		btn_clear = (Button) listview_header_title_view.findViewById(R.id.btn_clear);
		
		//搜索监听
		search.addTextChangedListener(watcher);
		search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on any focus change, gained or lost, and hides the search bar view each
				// time.
				searchView.setVisibility(View.INVISIBLE);
			}
		});
		
		//清除搜索框内容
		btn_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				// Setting empty text fires the watcher, which puts the full list back.
				search.setText("");
			}
		});
		
		mCustomListView =(CustomListView)view. findViewById(R.id.chatmessagelistview);
		// The search and sign header becomes the first row, which shifts item positions in the
		// click listener.
		mCustomListView.addHeaderView(listview_header_title_view);
		// Pull-to-refresh is off, so only load-more paging feeds the list.
		mCustomListView.setCanRefresh(false);
		progressBar=(ProgressBar)view.findViewById(R.id.login_processbar);
		CSTSQLiteDateBaseService.getInstance(mContext);
		//客户消息列表点击
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
		
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions below 2 are ignored. Position 2 maps to adapter item 0 and position 5
				// to item 3.
				if(arg2-2>0 || arg2-2==0)
				{
					newmessageTV.setVisibility(View.GONE);
					gotoNext = true;
					// Reads whichever adapter is current, so while a search filter is active the
					// position indexes into the filtered list.
					ChatMessageItem chatMessageItem=(ChatMessageItem) adapter.getItem(arg2-2); 
					Intent intent =new Intent(mContext ,ReportChatPersonalActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("chatMessageItem", chatMessageItem);
					bundle.putSerializable("returnResult", returnResult);
					bundle.putString("id", userid);
					bundle.putString("from", "home");
					intent.putExtras(bundle);
				   // Opens the conversation detail with the item, the MainReturn and the user id,
				   // then plays the slide animation and finishes the host activity.
				   ChatMessageListFragment.this.startActivity(intent);
				   ((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
                   ((Activity)mContext).finish();	
				}
					
			
			}
		});
		
	
		
		
	}
	
	public void initData()
	{
		if (mContext != null) {
			
			// Network type 0 is treated as offline: a toast is shown and no request starts.
			if (CSTNet.getNetType(mContext) == 0) {
				Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();

			} else {
				if (!busy) {

					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
					// The bind-status request runs in parallel with the list request, and both
					// report through the same handler field.
					new Thread(new BindThread()).start();
					}
				}
			// Built on the calling (main) thread, so handleMessage runs there. Both threads check
			// this field for null before posting.
			handler = new UIHandler(); // 实例化handler
		}
		else {
			
			// Without a context the fragment does not load anything; it opens the workbench
			// activity at position 1, passing the id and MainReturn.
			Intent sendIntent=new Intent(getActivity(),SaleWorkBenchMainActivity.class);
			Bundle sbundle=new Bundle();
			sbundle.putString("id", userid);
			sbundle.putInt("position", 1);
			sbundle.putSerializable("returnResult", returnResult);
			sendIntent.putExtras(sbundle);
			getActivity().startActivity(sendIntent);
		}
		
	}
	
	/**
	 * 监听搜索编辑框
	 */
	TextWatcher watcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Filters on the trimmed text. For example, typing "138" keeps items whose name or tel
			// contains "138". Name is tested first, and because of the else-if an item matching
			// both is added only once.
			search.requestFocus();
			tempfriendList.clear();
			String temp=s.toString();
			if(temp.trim().length()>0)
			{
				btn_clear.setVisibility(View.VISIBLE);
				for(int i=0;i<name.size();i++){
					if (name.get(i).getName() != null && name.get(i).getName().contains(temp.trim())) {
						// Indexing allitemsList with the position from name works only while both
						// lists stay in step.
						tempfriendList.add(allitemsList.get(i));
						} else if (name.get(i).getTel() != null && name.get(i).getTel().contains(temp.trim())) {
							tempfriendList.add(allitemsList.get(i));
						}
					}
					adapter = new CSTAllMessagesAdapter(mContext, tempfriendList);
					mCustomListView.setAdapter(adapter);
					mCustomListView.onLoadMoreComplete();
					// Paging is turned off while a filter is shown, so a new page is not appended
					// under filtered results.
					mCustomListView.setCanLoadMore(false);
				
			}else
			{
				// If no list response has arrived yet, clearing the text changes nothing.
				if (chatMessageListReturn != null) {
					// 这个地方动态更改appadpter的内容
					adapter = new CSTAllMessagesAdapter(mContext, allitemsList);
					mCustomListView.setAdapter(adapter);
					// A total under 20 means there is no further page. For example, a total of 12
					// disables load-more.
					if (chatMessageListReturn.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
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
			// Keeps the cursor at the end of the text after every edit.
			search.setSelection(s.length());
		}
	};
	/**
	 * Written by RequestThread on a background thread. It is read on the main thread by the
	 * handler and the watcher after the message has been posted.
	 */
	private ChatMessageListReturn chatMessageListReturn;//客户消息列表
	
	/**
	 * 请求数据线程
	 * 
	 */
	class RequestThread implements Runnable {
		/**
		 * Posts aid and advid, taken from the MainReturn or else from default preferences (empty
		 * strings if missing), plus utype 1 and the current page. It parses the JSON into
		 * chatMessageListReturn and sends what 4. Any exception instead sends what 30 with arg1 1
		 * and the exception message.
		 */
		public void run() {

		
				Message msg = new Message();
				try {
					String api = "http://203.0.113.10/5/index.php?mod=message&code=wxlist";

					List<NameValuePair> parames = new ArrayList<NameValuePair>();
					
					if (returnResult != null) {
						parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
						parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
					} else {
						SharedPreferences sprefs = null;
						if (mContext != null) {
							sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
						} else {
							sprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
						}
						parames.add(new BasicNameValuePair("aid", sprefs.getString("aid", "")));
						parames.add(new BasicNameValuePair("advid", sprefs.getString("advid", "")));
					}
					parames.add(new BasicNameValuePair("utype", "1"));
					// The page is read when the request is built, so the load-more listener must
					// increment index before starting the thread.
					parames.add(new BasicNameValuePair("page", index + ""));
				
					String temp = Netlibrary.PostData2Url(api, parames);
					

					chatMessageListReturn = JsonHelper.toChatMessageListReturn(temp);
					msg.what = 4;
				} catch (Exception e) {
					msg.obj = e.getMessage();
					msg.arg1 = 1;
					msg.what = 30;

				} finally {
					// The finally block posts even after an exception, as long as a handler
					// already exists.
					if (handler != null) {
						handler.sendMessage(msg);
					}
				}
		}
	}

	/**
	 * Dispatches on what: 4 is a list result, 5 is a bind result and 30 is a failure from either
	 * thread.
	 */
	class UIHandler extends Handler {

		/**
		 * With no Looper argument the handler binds to the looper of the thread that constructs
		 * it.
		 */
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
				progressBar.setVisibility(View.GONE);
				// A ret of 100 takes the data path. An errorcode of "60002" shows the empty view
				// and the sign prompt. Any other result shows a request-error toast.
				if (chatMessageListReturn.getSys() != null && 100 == chatMessageListReturn.getSys().getRet()) {
					
					// The empty view appears only when the first page is empty; an empty later
					// page keeps the existing rows visible.
					if(chatMessageListReturn.getItems().size()==0 && index==1)
					{
						nodataView.setVisibility(View.VISIBLE);
					}
					else {
						
						nodataView.setVisibility(View.GONE);
					}
					// Appends to both lists in the same order so search indices stay aligned.
					for (int i = 0; i < chatMessageListReturn.getItems().size(); i++) {
						// 将所有数据赋给全部的model
						name.add(chatMessageListReturn.getItems().get(i));
						allitemsList.add(chatMessageListReturn.getItems().get(i));
					}
					
					if (chatMessageListReturn.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						// The listener is set again every time a page reports a total of 20 or
						// more, replacing the previous one.
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
							@Override
							public void onLoadMore() {
								if (CSTNet.getNetType(mContext) == 0) {
									Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();

								} else {
								if (!busy) {
								busy = true;
								// For example, from page 1 this asks for page 2. The failure
								// branches step it back to 1.
								index=index+1;
								requestThread = new RequestThread();
								new Thread(requestThread).start();
								// The running thread reads this field in its finally block, so its
								// result goes to this new handler on the main thread.
								handler = new UIHandler(); // 实例化handler
								ontoprefresh = false;
								onbottomrefresh=true;
								
								
								}
								}
							}
						});
					}
					// After a load-more the adapter wraps the whole accumulated list. Otherwise it
					// shows only the current page's items, scrolled to the top.
					if (onbottomrefresh==true) {
						// 这个地方动态更改appadpter的内容
						adapter = new CSTAllMessagesAdapter(mContext, allitemsList);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size() - chatMessageListReturn.getTotal());
						
					} else {
						// 这个地方动态更改appadpter的内容
						adapter = new CSTAllMessagesAdapter(mContext, chatMessageListReturn.getItems());
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(0);
					}
					// ontoprefresh is only ever set false in this class, so this branch stays idle
					// while pull-to-refresh is off.
					if (ontoprefresh==true) {
						adapter.notifyDataSetChanged();
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh==true) {

						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}
				} else if ("60002".equals(chatMessageListReturn.getErrorcode())) {
					 
					nodataView.setVisibility(View.VISIBLE);
					// Shows the sign prompt so the user can open the bind screen from the header.
					signView.setVisibility(View.VISIBLE);
					
					if(chatMessageListReturn.getItems()!=null)
					{
						adapter = new CSTAllMessagesAdapter(mContext, chatMessageListReturn.getItems());
						mCustomListView.setAdapter(adapter);
						
					}
					mCustomListView.setCanLoadMore(false);
			      
					
					 
				} else {
				
					
					Toast.makeText(mContext,
							 mContext.getString(R.string.requesterror),
							 Toast.LENGTH_SHORT).show();
					// Rolls the page counter back so the next load-more retries the same page.
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						index = index - 1;
					}
				}

				break;
			
			
			case 30:
				// Only RequestThread sets arg1 to 1. A BindThread failure therefore leaves busy
				// and the progress bar alone and only shows the toast.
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
				// Handles the bind result; any ret other than 100 shows a request-error toast.
				if (bindReturn.getSys() != null && 100 == bindReturn.getSys().getRet()) {

					if (!bindReturn.getBind().equals("0")) {
						bindReturn.getRemind().equals("0");
					}
					
				} else {
					
					 Toast.makeText(mContext,
							 mContext.getString(R.string.requesterror),
							 Toast.LENGTH_SHORT).show();
					
				}
				break;
			
			}
		}
	}
	
	/**
	 * 显示消息适配器
	 */
	class CSTAllMessagesAdapter extends BaseAdapter {
		public LayoutInflater mInflater;
		Context context;
		public ChatMessageItem ms;
		private ArrayList<ChatMessageItem> list = new ArrayList<ChatMessageItem>();
		public NGOImageLoader imageLoader;

		public CSTAllMessagesAdapter(Context context, ArrayList<ChatMessageItem> list) {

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

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a fresh row and ignores convertView, so each row starts with
			// default visibility, colours and alpha.
			final MessageContainer messageCon  = new MessageContainer();
				convertView = mInflater.inflate(R.layout.allmessageslist, null);
				messageCon.NAME = (TextView) convertView.findViewById(R.id.name);
				messageCon.MESSAGE = (TextView) convertView.findViewById(R.id.message);
				messageCon.MESSAGECOUNT = (TextView) convertView.findViewById(R.id.new_message_count);
				messageCon.TIME = (TextView) convertView.findViewById(R.id.time);
				messageCon.PICTURE = (ImageView) convertView.findViewById(R.id.picture);
				convertView.setTag(messageCon);

			Bitmap bmpDefaultPics = null; 
			ms = list.get(position);
				if (ms.name != null) {
					// Names longer than 9 characters are cut, so "ABCDEFGHIJKL" shows as
					// "ABCDEFGHI…".
					if (ms.name.length() > 9) {
						messageCon.NAME.setText(ms.name.substring(0, 9) + "…");
					} else {
						messageCon.NAME.setText(ms.name);
					}
				}
				messageCon.MESSAGE.setText(ms.content);
				messageCon.TIME.setText(CSTDateUtil.getChatTimeIntervalDate(ms.timestamp));
				// The unread badge is made visible only for a nonzero count; otherwise it keeps
				// the layout's default.
				if (ms.getCount() != 0) {
					messageCon.MESSAGECOUNT.setVisibility(View.VISIBLE);
					messageCon.MESSAGECOUNT.setText(ms.getCount() + "");
				}
				// A locally cached avatar stored under userid and suid wins over faceurl. A null
				// or empty faceurl leaves the layout's default picture.
				bmpDefaultPics = CSTFileManager.getInstance().loadBitmapFromLocal(userid, ms.suid+"");
				if (bmpDefaultPics != null) {
					messageCon.PICTURE.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(bmpDefaultPics));
				} else if (ms.faceurl!=null && !ms.faceurl.equals(""))
				{
					
					imageLoader.DisplayImage(ms.faceurl, messageCon.PICTURE, "people");
				}
			   try {
				
				   // Conversations older than 48 hours get a different text colour, and their
				   // picture gets alpha 0.3. If an exception is thrown it is printed and the row
				   // is returned as built so far.
				   if(CSTDateUtil.getDistanceHours(ms.timestamp, CSTDateUtil.getSeconds())>48)
				   {
					   
					   messageCon.NAME.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_btn_quit_guidance));
					   messageCon.MESSAGE.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_btn_quit_guidance));
					   messageCon.MESSAGECOUNT.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_btn_quit_guidance));
					   messageCon.TIME.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_btn_quit_guidance));
					   // View.setAlpha(float) exists only from API 11, hence the check for a
					   // version above 10.
					   if (CSTTools.getAndroidSDKVersion() > 10) {
						   
						   messageCon.PICTURE.setAlpha(0.3f);
					   }
				   }
				  
			
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			return convertView;
		}

		private void resetViewHolder(MessageContainer viewHolder) {
			viewHolder.MESSAGECOUNT.setVisibility(View.GONE);
		}

		public final class MessageContainer {
			ImageView PICTURE;
			TextView NAME;
			TextView MESSAGE;
			TextView MESSAGECOUNT;
			TextView TIME;
		}
	}
	
	
	/**
	 * The sign layout opens the bind screen with whatever bindReturn holds at that moment. The
	 * clear button hides the sign prompt and fills in mContext from the activity when it is null.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.layout_sign:
			
			Intent intent = new Intent(mContext,WeiXinBindFunctionActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("bindReturn", bindReturn);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			(( Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		case R.id.clearcontent:
			 signView.setVisibility(View.GONE);
			 if (mContext==null) {
					 mContext= getActivity();	
				}
			
			break;

		default:
			break;
		}
	
}
	/**
	 * Posts the same aid and advid as RequestThread, plus type 1, and parses the reply into
	 * bindReturn. It sends what 5 on success, or what 30 without arg1 on any exception.
	 */
	class  BindThread implements Runnable 
	{

		@Override
		public void run() {
			
			
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=message&code=wxbind";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				
				   if (returnResult != null) {
						parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
						parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
					} else {
						SharedPreferences sprefs = null;
						if (mContext != null) {
							sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
						} else {
							sprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
						}
						parames.add(new BasicNameValuePair("aid", sprefs.getString("aid", "")));
						parames.add(new BasicNameValuePair("advid", sprefs.getString("advid", "")));
					}
				    parames.add(new BasicNameValuePair("type", "1"));
				
				String temp = Netlibrary.PostData2Url(api, parames);

				// Written on this background thread and read by handler case 5 and by onClick on
				// the main thread.
				bindReturn = JsonHelper.toWeiXinReturn(temp);
				msg.what = 5;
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
	
	@Override
	public void onResume() {
		super.onResume();
		isForeground = true;
		MobclickAgent.onPageStart(mPageName);
		// gotoNext is set when a row is opened, so on return the current adapter redraws its rows.
		if (gotoNext && adapter != null) {
			//客服聊天详情返回过来时刷新列表
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleared here so isForeground is true only while the fragment is resumed.
		isForeground = false;
		MobclickAgent.onPageEnd(mPageName);
	}

	

}
