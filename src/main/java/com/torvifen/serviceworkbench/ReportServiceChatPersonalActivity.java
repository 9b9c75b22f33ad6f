/*
 * Runs a one-to-one chat screen between the signed-in user and one customer, using the customer
 * item and user result passed in the launching intent. History is fetched on a background
 * RequestThread and a typed message is posted on a SendContentThread. Each thread stores its
 * parsed reply in a field and posts a numbered Message to UIHandler, which updates the list on the
 * main thread. ChatMsgViewAdapter renders the shared messageList. A broadcast receiver, registered
 * between onCreate/onResume and onPause, appends pushed customer messages to the same list. The
 * busy and send flags keep each request type to one in flight at a time.
 */
package com.torvifen.serviceworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.home.AfterSaleManagerMainActivity;
import com.torvifen.imageutils.CSTAsyncImageLoader;
import com.torvifen.imageutils.CSTPictureUtil;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.ExampleUtil;
import com.torvifen.managerclient.R;
import com.torvifen.model.ChatBackItem;
import com.torvifen.model.ChatBackReturn;
import com.torvifen.model.ChatMessageItem;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTFileManager;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与客户对话界面
 * 
 */
public class ReportServiceChatPersonalActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Created in initData on the main thread, so handleMessage runs there; the worker threads only
	 * post to it when it is non-null.
	 */
	private UIHandler handler;
	private ChatMessageItem chatMessageItem;
	private MainReturn returnResult;

	/**
	 * True while a history request is running; set before RequestThread starts and cleared by
	 * UIHandler on message 4 or 30.
	 */
	private boolean busy;
	private RequestThread requestThread;
	/**
	 * Written by RequestThread and read only by UIHandler on message 4, so the Message hand-off
	 * orders the write before the read.
	 */
	private ChatBackReturn chatBackReturn;
	private TextView chatnotice;
	private Button sendButton;
	private ImageButton gobackButton;
	private Button userpicButton;
	private ListView mListView;
	private ChatMsgViewAdapter mAdapter;
	private EditText inputEditText;
	/**
	 * After history loads this reference is replaced by the returned item list, which the adapter
	 * holds directly; later appends from sending or from the receiver reach the screen through
	 * notifyDataSetChanged on that same list.
	 */
	private List<ChatBackItem> messageList = new ArrayList<ChatBackItem>();
	private RelativeLayout title_layout;
	private TextView title;
	private ProgressBar progressBar;

	/**
	 * Guards SendContentThread the way busy guards history; cleared by UIHandler on message 8 or
	 * 30.
	 */
	private boolean send;
	/**
	 * Captured on the send click, read by SendContentThread as the posted content and by UIHandler
	 * when it appends the sent bubble.
	 */
	private String sendContent;
	private SendFeedBackReturn sendFeedBackReturn;

	private boolean clearbusy;
	private SendFeedBackReturn clearFeedBackReturn;
	private String userid;
	private SendContentThread sendContentThread;

	/**
	 * Set only when the avatar opens the guest data screen, so onPause chooses the forward slide
	 * animation; onPause resets it afterwards.
	 */
	private boolean gotoNext = false;
	
	private boolean isReceiver;//判断是否收到了消息
	
//	 for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver = null;
	/**
	 * Action string that MessageReceiver filters on; the KEY_ constants name the extras it reads
	 * from that broadcast.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	
	/**
	 * True from onResume until onPause.
	 */
	public static boolean isForeground = false;
	/** suid of the guest whose chat is in front while isForeground holds. */
	public static int foregroundSuid;
	
	/**
	 * Prevents double registration: onCreate registers and sets it, so the first onResume skips
	 * registering; onPause clears it so a later onResume registers again.
	 */
	private boolean hasregisterMessageReceiver = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatpersonal);
		
		initView();
		initData();
		
		//消息推送，注册消息
		registerMessageReceiver();
	}

	/**
	 * 初始化控件资源
	 */
	public void initView() {
		title = (TextView) findViewById(com.baidu.navisdk.R.style.AppBaseTheme);

		chatnotice = (TextView) findViewById(R.id.chat_notice);
		// 设置聊天记录人像
		userpicButton = (Button) findViewById(R.id.userpic);
		userpicButton.setOnClickListener(this);
		// 设置发送按钮
		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		// 设置返回按钮
		gobackButton = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);

		inputEditText = (EditText) findViewById(R.id.et_sendmessage);

		title_layout = (RelativeLayout) findViewById(R.id.rl_layout);
		// Both touch listeners hide the soft keyboard and return false, so the touch is not
		// consumed and the layout and list still handle it normally, for example scrolling.
		title_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 隐藏键盘

				((InputMethodManager) ReportServiceChatPersonalActivity.this
						.getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(v.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 隐藏键盘

				((InputMethodManager) ReportServiceChatPersonalActivity.this
						.getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(v.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		
		// 获取传递过来的客户数据
		chatMessageItem = (ChatMessageItem) getIntent().getExtras()
				.getSerializable("chatMessageItem");
		// 获取传递过来的用户数据对象
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");

		// The intent extras must carry both chatMessageItem and returnResult; without them these
		// reads or this getName call fail, because nothing checks for null.
		title.setText("与" + chatMessageItem.getName() + "的对话");

		// 判断网络状态类型，0 表示无网络连接
		if (CSTNet.getNetType(this.getApplicationContext()) != 0) {
			// 判断网络请求是否空闲
			if (!busy) {
				// 将网络请求忙状态设置为忙状态
				busy = true;
				// Progress stays visible until UIHandler receives message 4 or 30.
				progressBar.setVisibility(View.VISIBLE);
				// 初始化线程实例，并开始线程
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			// 当前无网络连接可用!
			Toast.makeText(this.getApplicationContext(),
					this.getString(R.string.neterror), Toast.LENGTH_SHORT)
					.show();
		}
		// 初始化消息接收对象
		handler = new UIHandler();
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		// Records which customer's chat is in front, taken from the suid the screen was opened
		// with.
		foregroundSuid = chatMessageItem.getSuid();
		//友盟统计上传界面流程时长
		MobclickAgent.onResume(this);
		
		// Registers again only when onPause has unregistered, so the first resume after onCreate
		// adds no second receiver.
		if (!hasregisterMessageReceiver) {
			registerMessageReceiver();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		//友盟统计上传界面流程时长
		MobclickAgent.onPause(this);
		
		//消息推送，注销消息
		if(mMessageReceiver!=null && hasregisterMessageReceiver){
			// Unregisters only if this instance is registered, and the flag is cleared
			// unconditionally so the next onResume re-registers.
			unregisterReceiver(mMessageReceiver);
		}
		hasregisterMessageReceiver =false;

		// gotoNext picks the forward animation when leaving for the guest data screen; any other
		// pause uses the push_right pair.
		if (gotoNext) {
			overridePendingTransition(
					com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		gotoNext = false;
	}
	

	/**
	 * 注册JG重要的消息接收
	 */
	public void registerMessageReceiver() {
		// A fresh receiver is created on every registration, so mMessageReceiver always refers to
		// the one onPause must unregister.
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// High priority only affects ordering when the broadcast is sent as an ordered broadcast.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		// On API 33 and above the receiver is registered as not exported, so broadcasts from other
		// apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMessageReceiver, filter);
		}
		hasregisterMessageReceiver = true;
	}
	
	@Override
	public void onClick(View v) {
		// Routes the back button, the avatar and the send button by view id; other ids do nothing.
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBackPressed();
			break;
		case R.id.userpic:
			// 点击用户头像，跳至客户基本资料界面
			gotoNext = true;
			// Passes the customer suid as a string under uid, together with the user result, to
			// the guest data screen.
			Intent gointent = new Intent(getApplicationContext(),
					CSTReportServiceGuestDataActivity.class);
			Bundle gotoBundle = new Bundle();
			gotoBundle.putString("reporttype", "shouhou");
			gotoBundle.putString("uid",String.valueOf(chatMessageItem.getSuid()));
			gotoBundle.putSerializable("returnResult", returnResult);
			gointent.putExtras(gotoBundle);
			startActivity(gointent);

			break;
		case R.id.btn_send:
			// Trimmed, so input of only spaces counts as empty and is rejected below.
			sendContent = inputEditText.getText().toString().trim();
			// 消息不能为空
			if (sendContent == null || sendContent.equals("")) {
				Toast.makeText(this.getApplicationContext(),
						ReportServiceChatPersonalActivity.this
								.getString(R.string.inputerror),
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (CSTNet.getNetType(this.getApplicationContext()) != 0) {
				// 判断网络请求是否空闲
				if (!send) {
					// Set before the thread starts; a second tap while a send is pending starts no
					// new thread.
					send = true;
					sendContentThread = new SendContentThread();
					new Thread(sendContentThread).start();
				}
			} else {
				// 当前无网络连接可用!
				Toast.makeText(this.getApplicationContext(),
						this.getString(R.string.neterror), Toast.LENGTH_SHORT)
						.show();
			}
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// 捕获返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handled through onBackPressed and reported as consumed; every other key
			// falls through to the default handling.
			onBackPressed();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void onBack() {
		if (CSTNet.getNetType(this.getApplicationContext()) != 0) {
			// 判断网络请求是否空闲
			if (!clearbusy) {
				clearbusy = true;

				// 初始化线程实例，并开始线程
				ClearContentThread clearContentThread = new ClearContentThread();
				new Thread(clearContentThread).start();
			}
		} else {
			// 当前无网络连接可用!
			Toast.makeText(this.getApplicationContext(),
					this.getString(R.string.neterror), Toast.LENGTH_SHORT)
					.show();
		}

		Intent intent = new Intent(this.getApplicationContext(),
				AfterSaleManagerMainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("id", userid);
		bundle.putInt("position", 1);
		bundle.putSerializable("returnResult", returnResult);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(
				com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
				R.anim.push_left_out);
		finish();

	}

	/**
	 * 请求在一个List内的所有聊天记录数据线程
	 * 
	 */
	class RequestThread implements Runnable {
		@Override
		public void run() {
			// The finally block posts this message exactly once: 4 with chatBackReturn filled, or
			// 30 with the exception text in obj.
			Message msg = new Message();
			try {
				// 获取该客户的聊天记录
				String api = "http://203.0.113.10/5/index.php?mod=message&code=wxinfo";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// Requests the history of this customer (suid) under the user's aid and advid,
				// with utype fixed to 2.
				parames.add(new BasicNameValuePair("uid", String.valueOf(chatMessageItem.getSuid())));
				parames.add(new BasicNameValuePair("utype", "2"));
				parames.add(new BasicNameValuePair("aid", String.valueOf(returnResult.getAid())));
				parames.add(new BasicNameValuePair("advid", String.valueOf(returnResult.getAdvid())));
				String temp = Netlibrary.PostData2Url(api, parames);
				chatBackReturn = JsonHelper.toChatBackReturn(temp,
						getApplicationContext());

				// Set only after both the network call and the parse succeed; an exception from
				// either skips this and posts 30.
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
	 * 自定义适配器
	 * 
	 */
	class ChatMsgViewAdapter extends BaseAdapter {
		/**
		 * 每一个内容适配器item的id
		 */
		private static final int SEND_TEXT = 0;
		private static final int RECEIVE_TEXT = 1;
		private static final int SEND_PIC = 2;
		private static final int RECEIVE_PIC = 3;

		class ViewHolder {
			TextView chatContent;
			TextView time;
			ImageView photoImageView;
		}

		private Context ctx;
		// 保存全部内容的List
		private List<ChatBackItem> coll;

		/**
		 * Item being bound by the current getView call; getView edits its content in place.
		 */
		private ChatBackItem entity;

		/**
		 * Raw type from the item; 1 and 2 are sent text and picture, 3 and 4 received text and
		 * picture.
		 */
		private int messageType = -1;

		private LayoutInflater mInflater;

		/**
		 * Keeps the caller's list reference rather than a copy, so items added to messageList
		 * appear after notifyDataSetChanged.
		 */
		public ChatMsgViewAdapter(Context context, List<ChatBackItem> coll) {
			ctx = context;
			this.coll = coll;
			mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			// One row per item in the shared list.
			return coll.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Starts from BaseAdapter's value of 0, so an item whose type is not 1 to 4 is
			// reported as SEND_TEXT.
			int type = super.getItemViewType(position);
			try {
				messageType = coll.get(position).getMessageType();
				if (messageType == 1) {
					type = SEND_TEXT;
				} else if (messageType == 2) {
					type = SEND_PIC;
				} else if (messageType == 3) {
					type = RECEIVE_TEXT;
				} else if (messageType == 4) {
					type = RECEIVE_PIC;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return type;
		}

		// 显示的一共有几种布局
		@Override
		public int getViewTypeCount() {
			// Matches the four type constants 0 to 3; ListView requires every value from
			// getItemViewType to be below this count.
			return 4;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = -1;
			// A row is inflated anew on each call and convertView is not reused; only text types 1
			// and 3 get a layout in the switch below.
			entity = coll.get(position);
			try {
				messageType = coll.get(position).getMessageType();
				if (messageType == 1) {
					type = SEND_TEXT;
				} else if (messageType == 2) {
					type = SEND_PIC;
				} else if (messageType == 3) {
					type = RECEIVE_TEXT;
				} else if (messageType == 4) {
					type = RECEIVE_PIC;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			ViewHolder holder = new ViewHolder();
			// 根据不同的type渲染不同的view
			switch (type) {

			// 发送文本消息
			case SEND_TEXT:
				// 加载view
				convertView = View.inflate(((ContextWrapper) ctx)
						.getBaseContext(), R.layout.chatting_item_msg_text_right, null);
				holder.chatContent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				if (null != entity.getContent()) {
					// 将内容中的换行标签替换为换行符，以便正常显示
					if (entity.getContent().contains("<br \\/>*")) {
						// The longer pattern is replaced first: for content a<br \/>*b this gives
						// a, newline, b, whereas replacing <br \/> first would leave a stray
						// asterisk. Because setContent writes back to the item, later calls for
						// the same row find no tags left.
						entity.setContent(entity.getContent().replace(
								"<br \\/>*", "\n"));
					}
					if (entity.getContent().contains("<br \\/>")) {
						entity.setContent(entity.getContent().replace(
								"<br \\/>", "\n"));
					}
					if (entity.getContent().contains("<br />")) {
						entity.setContent(entity.getContent().replace("<br />",
								"\n"));
					}
					if (entity.getContent().contains("<br/>")) {
						entity.setContent(entity.getContent().replace("<br/>",
								"\n"));
					}
					holder.chatContent.setText(entity.getContent());
				}
				break;
			// 接收文本消息
			case RECEIVE_TEXT:
				convertView = View.inflate(((ContextWrapper) ctx)
						.getBaseContext(), R.layout.chatting_item_msg_text_left, null);
				holder.chatContent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				if (null != entity.getContent()) {
					if (entity.getContent().contains("<br \\/>*")) {
						entity.setContent(entity.getContent().replace(
								"<br \\/>*", "\n"));
					}
					if (entity.getContent().contains("<br \\/>")) {
						entity.setContent(entity.getContent().replace(
								"<br \\/>", "\n"));
					}
					if (entity.getContent().contains("<br />")) {
						entity.setContent(entity.getContent().replace("<br />",
								"\n"));
					}
					if (entity.getContent().contains("<br/>")) {
						entity.setContent(entity.getContent().replace("<br/>",
								"\n"));
					}
					holder.chatContent.setText(entity.getContent());
				}
				break;

			}
			// The holder is attached after inflation; time and avatar views are looked up in
			// whichever layout the switch chose.
			convertView.setTag(holder);
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_sendtime);
			holder.photoImageView = (ImageView) convertView
					.findViewById(R.id.iv_userhead);

			// 设置时间，与上一条相同时不重复显示
			if (position > 0) {
				// The time line shows only when an item's dateline differs from the item above;
				// for datelines A, A, B it shows on rows 0 and 2 and is hidden on row 1. Row 0
				// always shows it.
				if (coll.get(position).getDateline()
						.equals(coll.get(position - 1).getDateline())) {
					holder.time.setVisibility(View.GONE);
				} else {
					holder.time.setVisibility(View.VISIBLE);
					holder.time.setText(entity.getDateline());
				}
			} else {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(entity.getDateline());
			}

			// Sent items (type 1) use the signed-in user's avatar stored under the user id; every
			// other type uses the customer's avatar stored under the user id and the customer
			// suid.
			if (coll.get(position).getMessageType() == 1) {
				// 发送者自己头像展示
				// 通过头像姓名寻找本地图片头像
				Bitmap bmpDefaultPics = CSTFileManager // 新建用于展示头像的bitmap
						.getInstance().loadBitmapFromLocal(
								String.valueOf(CSTNet
										.getUserID(getApplicationContext())),
								String.valueOf(CSTNet
										.getUserID(getApplicationContext())));
				if (bmpDefaultPics != null) { // 本地已存图片，直接使用，减少流量
					holder.photoImageView.setImageBitmap(CSTPictureUtil
							.getRoundedCornerBitmap(bmpDefaultPics));
				} else { // 本地没有图片，使用异步加载图片设置图片头像

					CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(
							getApplicationContext());
					// Reached only when no local bitmap exists; the callback sets the loaded image
					// or a fallback drawable, and a non-null immediate return is applied right
					// away below.
					Drawable cachedImage = asyncImageLoader.loadDrawable("",
							new CSTAsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									// 加载图片成功执行的方法
									if (imageDrawable != null) { // 如果加载成功
										holder.photoImageView.setImageBitmap(CSTPictureUtil // 将drawable
												// 转成
												// bitmap
												// 设置圆角图片设置为图片的头像
												.getRoundedCornerBitmap(CSTPictureUtil
														.drawableToBitmap(imageDrawable)));
									} else { // 加载失败设置为加载失败的图片
										holder.photoImageView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);
									}
								}
							});
					// The image is drawn with rounded corners, as the local-bitmap branch does.
					if (cachedImage != null) { // 加载成功后设置为图片对应的头像
						holder.photoImageView.setImageBitmap(CSTPictureUtil
								.getRoundedCornerBitmap(CSTPictureUtil
										.drawableToBitmap(cachedImage)));
					}
				}
			} else {
				// 接收者头像展示
				// 通过头像姓名寻找本地图片头像
				Bitmap bmpDefaultPics = CSTFileManager // 新建用于展示头像的bitmap
						.getInstance().loadBitmapFromLocal(
								String.valueOf(CSTNet
										.getUserID(getApplicationContext())),
								String.valueOf(chatMessageItem.getSuid()));
				// A locally stored bitmap is used first, so the asynchronous loader runs only when
				// none is stored.
				if (bmpDefaultPics != null) { // 本地已存图片，直接使用，减少流量
					holder.photoImageView.setImageBitmap(CSTPictureUtil
							.getRoundedCornerBitmap(bmpDefaultPics));
				} else { // 本地没有图片，使用异步加载图片设置图片头像
					CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(
							getApplicationContext());
					Drawable cachedImage = asyncImageLoader.loadDrawable("",
							new CSTAsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									// 加载图片成功执行的方法
									if (null != imageDrawable) { // 如果加载成功
										holder.photoImageView.setImageBitmap(CSTPictureUtil // 将drawable
												// 转成
												// bitmap
												// 设置圆角图片设置为图片的头像
												.getRoundedCornerBitmap(CSTPictureUtil
														.drawableToBitmap(imageDrawable)));
									} else { // 加载失败设置为加载失败的图片
										holder.photoImageView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);
									}
								}
							});
					if (cachedImage != null) { // 加载成功后设置为图片对应的头像
						holder.photoImageView.setImageBitmap(CSTPictureUtil
								.getRoundedCornerBitmap(CSTPictureUtil
										.drawableToBitmap(cachedImage)));
					}
				}
			}

			return convertView;
		}

		private void resetViewHolder(ViewHolder holder) {
		}

	}

	/**
	 * Posts the text in sendContent to this customer and reports through UIHandler with 8 on
	 * success or 30 on failure, like RequestThread.
	 */
	class SendContentThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				// 向客户发送消息
				String api = "http://203.0.113.10/5/index.php?mod=message&code=wxsend";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("uid", String.valueOf(chatMessageItem.getSuid())));
				parames.add(new BasicNameValuePair("utype", "2"));
				// Sends the trimmed text captured in onClick.
				parames.add(new BasicNameValuePair("content", sendContent));
				String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);

				msg.what = 8;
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
	 * Runs on the thread of the Looper it is bound to, so the list, toasts and progress bar are
	 * only touched here, not in the workers.
	 */
	class UIHandler extends Handler {
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Binds to the calling thread's Looper; this activity creates it from initData on the main
		 * thread.
		 */
		public UIHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 聊天记录请求返回
			case 4:
				// Cleared before the result check, so a failed or rejected reply still allows
				// another history request.
				busy = false;
				progressBar.setVisibility(View.GONE);

				if (chatBackReturn.getSys() != null
						&& 100 == chatBackReturn
								.getSys().getRet()) {
					// Only when sys is present and ret equals 100 is the list taken, reversed in
					// place and bound to a new adapter; setSelection with the size scrolls to the
					// last row.
					messageList = chatBackReturn.getItems();
					Collections.reverse(messageList);
					mAdapter = new ChatMsgViewAdapter(
							getApplicationContext(), messageList);
					mListView.setAdapter(mAdapter);
					mListView.setSelection(messageList.size());
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				
				break;
			// 发送消息返回
			case 8:
				// Cleared first so the next send is allowed whatever the outcome.
				send = false;
				if (sendFeedBackReturn.getSys() != null
						&& 100 == sendFeedBackReturn
								.getSys().getRet()) {
					// 隐藏键盘
					((InputMethodManager) ReportServiceChatPersonalActivity.this
							.getSystemService(INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									ReportServiceChatPersonalActivity.this
											.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					// 发送成功后清空输入框内容
					inputEditText.setText("");
					// 添加内容到所有文本里面
					ChatBackItem chatBackItem = new ChatBackItem();
					// The sent bubble is built locally with the current time and type 1, so it
					// renders on the sending side without reloading history.
					chatBackItem.setDateline(CSTDateUtil.getDateLine(CSTDateUtil
							.getMillis()));
					chatBackItem.setMessageType(1);
					chatBackItem.setContent(sendContent);
					messageList.add(chatBackItem);
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					mListView.setSelection(messageList.size());// 设置滚动的位置

				} else {
					// A rejected send shows the server's message when one is present, otherwise a
					// fixed centred notice.
					if (sendFeedBackReturn.getMsg() != null) {
						Toast toast = Toast
								.makeText(getApplicationContext(),
										sendFeedBackReturn.getMsg(),
										Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						Toast toast = Toast.makeText(getApplicationContext(),
								"已超过48小时限制，发送不成功", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				}
				break;
			// 网络请求出错
			case 30:
				// One code reports failure for every request thread, so it clears both flags and
				// hides the progress bar whichever request failed.
				busy = false;
				send = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}

	class ClearContentThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				// 离开界面时向服务器提交已读请求
				String api = "http://203.0.113.10/5/index.php?mod=message&code=wxread";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("uid", String.valueOf(chatMessageItem.getSuid())));
				parames.add(new BasicNameValuePair("utype", "2"));
				parames.add(new BasicNameValuePair("aid", String.valueOf(returnResult.getAid())));
				parames.add(new BasicNameValuePair("advid", String.valueOf(returnResult.getAdvid())));
				String temp = Netlibrary.PostData2Url(api, parames);
				clearFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);

				msg.what = 27;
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
	 * 自定义接收器，接收推送的客户消息并加入聊天列表
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores any other action, although the filter registers only this one.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				isReceiver = true;
				
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				// Joins the message with the extras, each followed by a newline, and the extras
				// only when ExampleUtil reports them non-empty.
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(extras + "\n");
				}
				
				ChatBackItem chatBackItem = new ChatBackItem();
				chatBackItem.setDateline(CSTDateUtil.getDateLine(CSTDateUtil
						.getMillis()));
				// Type 3 makes the adapter render the item as received text, with the customer's
				// avatar.
				chatBackItem.setMessageType(3);
				
				try {
					// The content field of the parsed JSON becomes the bubble text; if parsing
					// fails the item is still appended with its content unset, which getView skips
					// because it checks for null.
					JSONObject  jso = new JSONObject(showMsg.toString());
					String content = jso.getString("content").toString();
					chatBackItem.setContent(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				// Appended to the same list the adapter displays; until history has loaded
				// mAdapter is null, so the item is only stored in the list.
				messageList.add(chatBackItem);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				mListView.setSelection(messageList.size());// 设置滚动的位置

				
			}
		}
	}


}
