/*
 * Shows one customer conversation in a service workbench. It loads the history in the background,
 * sends typed replies, appends pushed incoming messages, and marks the thread read on leaving.
 * Worker runnables post to the server, store the parsed reply in a field, then send a numbered
 * Message to UIHandler, which runs on the main thread and updates the list and send button.
 * messageList is shared by ChatMsgViewAdapter, the handler and MessageReceiver, which all change
 * it on the main thread. The flags busy, send and clearbusy keep each request type from starting
 * twice.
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
import android.provider.MediaStore;
import android.util.Log;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.home.SAWorkBenchMainActivity;
import com.torvifen.home.ui.activity.DiscountCouponActivity;
import com.torvifen.home.ui.activity.HongbaoActivity;
import com.torvifen.home.ui.activity.JKBMActivity;
import com.torvifen.home.ui.activity.ShangpinActivity;
import com.torvifen.home.ui.activity.TuwenActivity;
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

public class ServiceChatPersonalActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Comes from the launching intent's extras; its getSuid() identifies the customer in every
	 * request and avatar lookup.
	 */
	private ChatMessageItem chatMessageItem;// 用户相关
	private ListView mListView;
	private ChatMsgViewAdapter mAdapter;// 消息视图的Adapter

	private TextView chatnotice;// 对话受限提示
	private Button sendButton;// 发送按钮
	private Button userpicButton;// 用户头像
	private ImageButton gobackButton;// 返回按钮
	private TextView title;
	private RelativeLayout title_layout;// 清除软件盘
	private ProgressBar progressBar;
	private EditText inputEditText;

	// 加号
	private LinearLayout moreLayout;// 发送更多
	private LinearLayout tupianBtn;// 发送图片
	private LinearLayout youhuiquanBtn;// 优惠券
	private LinearLayout jikeBtn;// 集客报名
	private LinearLayout tuwenBtn;// 图文作者
	private LinearLayout hongbaoBtn;// 发送红包
	private LinearLayout shangpinBtn;// 商品介绍

	/**
	 * Comes from the launching intent and supplies aid and advid to every request; it is passed on
	 * to each screen this one opens.
	 */
	private MainReturn returnResult;
	private String sendContent;// 发送内容
	private ChatBackReturn chatBackReturn;// 聊天界面的后台数据
	private SendFeedBackReturn sendFeedBackReturn;// 发送反馈
	private SendFeedBackReturn clearFeedBackReturn;// 清除反馈
	private RequestThread requestThread;
	private SendContentThread sendContentThread;// 发送内容的线程
	/**
	 * Backing list for mAdapter; the history handler replaces it with the server's item list, and
	 * sent or pushed messages are added to its end.
	 */
	private List<ChatBackItem> messageList = new ArrayList<ChatBackItem>();
	private UIHandler handler;
	/**
	 * True while RequestThread runs; cleared by message 4 or 30.
	 */
	private boolean busy;

	/**
	 * True while SendContentThread runs, so tapping send again is ignored until message 8 or 30
	 * arrives.
	 */
	private boolean send;
	/**
	 * Set before ClearContentThread starts so a repeated back action does not start a second
	 * mark-read request.
	 */
	private boolean clearbusy;

	private String userid;// 主键id
	/**
	 * Set only by the avatar button; onPause reads it to choose the forward slide animation, then
	 * resets it.
	 */
	private boolean gotoNext = false;

	// for receive customer msg from jpush server
	private MessageReceiver mMessageReceiver;
	/**
	 * Broadcast action MessageReceiver listens for; KEY_MESSAGE and KEY_EXTRAS name the string
	 * extras it reads.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Tracks whether mMessageReceiver is registered, so onResume and onPause pair register and
	 * unregister.
	 */
	private boolean hasregisterMessageReceiver = false;

	// for check app is on the foreground
	public static boolean isForeground = false;

	/**
	 * Views must be bound before initData, which writes the title and shows the progress bar. The
	 * receiver is registered here, so the first onResume sees the flag already set and skips
	 * registering again.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.chatpersonal);
		initView();
		initData();
		registerMessageReceiver();// register broadcast
	}

	public void initView() {
		title = (TextView) findViewById(R.style.AppBaseTheme);

		chatnotice = (TextView) findViewById(R.id.chat_notice);
		userpicButton = (Button) findViewById(R.id.userpic);
		userpicButton.setOnClickListener(this);

		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);

		gobackButton = (ImageButton) findViewById(R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		inputEditText = (EditText) findViewById(R.id.et_sendmessage);
		title_layout = (RelativeLayout) findViewById(R.id.rl_layout);
		// Touching the title bar or the message list hides the soft keyboard; returning false
		// leaves the touch to the view's normal handling.
		title_layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.login_processbar);

		// 加号
		moreLayout = (LinearLayout) findViewById(R.id.more_ll);
		tupianBtn = (LinearLayout) findViewById(R.id.tupian_ll);
		youhuiquanBtn = (LinearLayout) findViewById(R.id.youhuiquan_ll);
		jikeBtn = (LinearLayout) findViewById(R.id.jikebaoming_ll);
		tuwenBtn = (LinearLayout) findViewById(R.id.tuwen_ll);
		hongbaoBtn = (LinearLayout) findViewById(R.id.hongbao_ll);
		shangpinBtn = (LinearLayout) findViewById(R.id.shangpin_ll);

		tupianBtn.setOnClickListener(this);
		youhuiquanBtn.setOnClickListener(this);
		jikeBtn.setOnClickListener(this);
		tuwenBtn.setOnClickListener(this);
		hongbaoBtn.setOnClickListener(this);
		shangpinBtn.setOnClickListener(this);

	}

	/**
	 * The extras must hold both serializable objects, because chatMessageItem and returnResult are
	 * read here and later by every worker thread. The handler is created here on the main thread,
	 * so its messages are handled on the main looper.
	 */
	public void initData() {
		chatMessageItem = (ChatMessageItem) getIntent().getExtras()
				.getSerializable("chatMessageItem");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");

		title.setText("与" + chatMessageItem.getName() + "的对话");
		handler = new UIHandler();
		// A network type of 0 is treated as offline, and only a toast is shown. Otherwise the
		// history request starts once, guarded by busy.
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);

				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		MobclickAgent.onResume(this);
		// Re-registers only after onPause has unregistered, since onPause clears the flag.
		if (!hasregisterMessageReceiver) {
			registerMessageReceiver();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		MobclickAgent.onPause(this);
		// Unregistering here means pushes that arrive while the screen is not in front are not
		// added to the list.
		if (null != mMessageReceiver && hasregisterMessageReceiver) {
			unregisterReceiver(mMessageReceiver);
		}
		hasregisterMessageReceiver = false;
		// gotoNext picks the forward slide after the avatar button; every other pause uses the
		// right-slide pair. The flag is then cleared so the next pause defaults again.
		if (gotoNext) {
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		gotoNext = false;
	}

	// for receive customer msg from jpush server
	public void registerMessageReceiver() {
		// A fresh receiver is created on each call, and onPause unregisters the current one.
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only affects ordered broadcasts, where this receiver is placed ahead of
		// lower-priority ones.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		// The overload that takes a flag exists from API 33, so older versions use the
		// two-argument form. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mMessageReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMessageReceiver, filter);
		}
		hasregisterMessageReceiver = true;
	}

	/**
	 * Dispatches on view id. The back image button and the back key both end in onBack. The
	 * feature tiles open other screens with the forward slide animation.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.style.ListView_defListItem:
			onBack();
			break;

		case R.id.userpic:
			// Marks the upcoming pause as a forward move, so onPause uses the slide-out-left
			// animation.
			gotoNext = true;
			Intent intent = new Intent(getApplicationContext(),
					CSTServiceGuestDataActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("reporttype", "shouhou");// 资料类型
			bundle.putString("uid", String.valueOf(chatMessageItem.getSuid()));
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		case R.id.btn_more:// 加号
			// Toggles the extra-actions panel between VISIBLE and GONE; any other state counts as
			// hidden and becomes VISIBLE.
			if (moreLayout.getVisibility() != View.VISIBLE)
				moreLayout.setVisibility(View.VISIBLE);
			else
				moreLayout.setVisibility(View.GONE);
			break;

		case R.id.btn_send:
			// The text is trimmed, so input of only spaces counts as empty and only shows the
			// input-error toast. sendContent stays in a field because the handler later appends it
			// to the list.
			sendContent = inputEditText.getText().toString().trim();
			if (sendContent == null || sendContent.equals("")) {
				Toast.makeText(
						getApplicationContext(), getString(R.string.inputerror),
						Toast.LENGTH_SHORT).show();
			} else {
				if (CSTNet.getNetType(getApplicationContext()) != 0) {
					// While a send is in flight, further taps are ignored. The input box is
					// cleared only when message 8 reports success.
					if (!send) {
						send = true;
						sendContentThread = new SendContentThread();
						new Thread(sendContentThread).start();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.neterror), Toast.LENGTH_SHORT)
							.show();
				}
			}

			break;

		case R.id.tupian_ll:// 发送图片
			// Opens the system image picker for external images; the chosen image returns under
			// request code 1000.
			Intent intent1 = new Intent(Intent.ACTION_PICK, null);
			intent1.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent1, 1000);
			break;

		case R.id.youhuiquan_ll:// 优惠劵
			Intent intent2 = new Intent(getApplicationContext(),
					DiscountCouponActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;

		case R.id.jikebaoming_ll:// 集客报名
			Intent intent3 = new Intent(getApplicationContext(),
					JKBMActivity.class);
			startActivity(intent3);
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;

		case R.id.tuwen_ll:// 资讯
			Intent intent4 = new Intent(getApplicationContext(),
					TuwenActivity.class);
			startActivity(intent4);
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;

		case R.id.hongbao_ll:// 红包
			Intent intent5 = new Intent(getApplicationContext(),
					HongbaoActivity.class);
			startActivity(intent5);
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;

		case R.id.shangpin_ll:// 商品介绍

			Intent intent6 = new Intent(getApplicationContext(),
					ShangpinActivity.class);
			startActivity(intent6);
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;

		default:
			break;

		}
	}

	/**
	 * Consumes the back key by returning true, so the default finish is replaced by onBack's
	 * navigation.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Starts the mark-read request if online, then always goes back to the main workbench on its
	 * second position and finishes. The request runs on its own thread and can finish after this
	 * activity is gone.
	 */
	private void onBack() {
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if (!clearbusy) {
				clearbusy = true;

				ClearContentThread clearContentThread = new ClearContentThread();
				new Thread(clearContentThread).start();
			}
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}
		Intent i = new Intent(getApplicationContext(),
				SAWorkBenchMainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("id", userid);
		bundle.putInt("position", 1);
		bundle.putSerializable("returnResult", returnResult);
		i.putExtras(bundle);

		startActivity(i);
		overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
				R.anim.push_left_out);
		finish();
	}

	/**
	 * Builds one row per ChatBackItem. Message types 1 to 4 map to the four view types, and text
	 * rows use a right layout for sent and a left layout for received.
	 */
	class ChatMsgViewAdapter extends BaseAdapter {
		// 4种类型区分发送/接收的文本和图片消息
		private List<ChatBackItem> coll;// 消息对象数组
		private LayoutInflater mInflater;// 视图容器

		/**
		 * View type codes. getItemViewType and getView map message type 1 to 0, 2 to 2, 3 to 1 and
		 * 4 to 3.
		 */
		private static final int SEND_TEXT = 0;
		private static final int RECEIVE_TEXT = 1;
		private static final int SEND_PIC = 2;
		private static final int RECEIVE_PIC = 3;

		private Context ctx;
		/**
		 * messageType and entity are scratch fields that each getItemViewType or getView call
		 * overwrites.
		 */
		private int messageType = -1;
		private ChatBackItem entity;

		// 构造器
		public ChatMsgViewAdapter(Context context, List<ChatBackItem> list) {
			ctx = context;
			coll = list;
			mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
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

		// 得到Item的类型，是对方发过来的消息，还是自己发送出去的
		@Override
		public int getItemViewType(int position) {
			// Starts from BaseAdapter's default of 0, so any message type outside 1 to 4 is drawn
			// as SEND_TEXT. For example, type 3 gives 1, the left text layout.
			int itemType = super.getItemViewType(position);
			try {
				messageType = coll.get(position).getMessageType();

				if (messageType == 1) {// 发送文本
					itemType = 0;
				} else if (messageType == 2) {// 发送图片
					itemType = 2;
				} else if (messageType == 3) {// 接收文本
					itemType = 1;
				} else if (messageType == 4) {// 接收图片
					itemType = 3;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return itemType;
		}

		// Item类型的总数
		@Override
		public int getViewTypeCount() {
			// Must cover every value getItemViewType can return, 0 to 3, or the list's view
			// recycling fails.
			return 4;
		}

		// 每个ConvertView都会调用此方法，获得当前所需要的view样式
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Repeats the getItemViewType mapping, but starts from -1, so a type outside 1 to 4
			// reaches the switch's default branch.
			int itemType = -1;
			entity = coll.get(position);

			try {
				messageType = coll.get(position).getMessageType();

				if (messageType == 1) {// 发送文本
					itemType = 0;
				} else if (messageType == 2) {// 发送图片
					itemType = 2;
				} else if (messageType == 3) {// 接收文本
					itemType = 1;
				} else if (messageType == 4) {// 接收图片
					itemType = 3;
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// A new holder and a newly inflated row are made on every call; convertView is never
			// reused.
			final ViewHolder holder = new ViewHolder();

			switch (itemType) {
			case SEND_TEXT:
				convertView = View.inflate(
						((ContextWrapper) ctx).getBaseContext(),
						R.layout.chatting_item_msg_text_right, null);
				holder.chatContent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				if (null != entity.getContent()) {
					// String.replace is literal, and in Java source "\\/" is a backslash then a
					// slash. The starred form is replaced first so its trailing asterisk goes too:
					// "a<br \/>*b" becomes "a\nb". Replacing the plain form first would leave
					// "a\n*b". The result is written back into the item, so later rebinds find
					// nothing left to replace.
					if (entity.getContent().contains("<br \\/>*")) {
						entity.setContent(entity.getContent().replace("<br \\/>*", "\n"));
					}

					if (entity.getContent().contains("<br \\/>")) {
						entity.setContent(entity.getContent().replace("<br \\/>", "\n"));
					}

					if (entity.getContent().contains("<br />")) {
						entity.setContent(entity.getContent().replace("<br />", "\n"));
					}

					if (entity.getContent().contains("<br/>")) {
						entity.setContent(entity.getContent().replace("<br/>", "\n"));
					}
					holder.chatContent.setText(entity.getContent());
				}
				break;

			case RECEIVE_TEXT:
				convertView = View.inflate(
						((ContextWrapper) ctx).getBaseContext(),
						R.layout.chatting_item_msg_text_left, null);
				holder.chatContent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				if (null != entity.getContent()) {
					// Same break-tag normalisation as the sent-text branch, applied to received
					// text.
					if (entity.getContent().contains("<br \\/>*")) {
						entity.setContent(entity.getContent()
								.replace("<br \\/>*", "\n"));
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

			default:
				break;
			}
			// The tag holds the holder, but since rows are rebuilt each call the tag is not read
			// back.
			convertView.setTag(holder);// 放入拖管起来

			// 每个view的时间显示
			holder.time = (TextView) convertView.findViewById(R.id.tv_sendtime);
			// 每个view右的头像
			holder.photoImageView = (ImageView) convertView
					.findViewById(R.id.iv_userhead);

			// 与上一条时间相同则隐藏时间
			if (position > 0) {
				// A timestamp shows only when the item's dateline string differs from the previous
				// item's. Two rows with the same string show it on the first row only, and row 0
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

			// 显示图像
			// 发送者
			if (coll.get(position).getMessageType() == 1) {

				// Only message type 1 counts as the agent's side here. Its avatar is read from
				// local storage under the agent's own user id for both arguments; the other branch
				// passes the customer's suid as the second argument.
				Bitmap bmpDefaultPics = CSTFileManager.getInstance()
						.loadBitmapFromLocal(
								String.valueOf(CSTNet
										.getUserID(getApplicationContext())),
								String.valueOf(CSTNet
										.getUserID(getApplicationContext())));
				if (bmpDefaultPics != null) {
					holder.photoImageView.setImageBitmap(CSTPictureUtil
							.getRoundedCornerBitmap(bmpDefaultPics));
				} else {
					// 本地没有缓存时异步加载
					CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(
							getApplicationContext());
					// If no local bitmap exists, the async loader is asked. A drawable it returns
					// at once is used directly; otherwise the callback later sets either the
					// rounded image or the default icon on the same holder.
					Drawable cachedImage = asyncImageLoader.loadDrawable("",
							new CSTAsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									if (imageDrawable != null) {
										holder.photoImageView
												.setImageBitmap(CSTPictureUtil
														.getRoundedCornerBitmap(CSTPictureUtil
																.drawableToBitmap(imageDrawable)));
									} else {
										holder.photoImageView.setImageResource(R.drawable.nsdk_drawable_rg_ic_view);
									}
								}
							});
					if (cachedImage != null) {
						holder.photoImageView.setImageBitmap(CSTPictureUtil
								.getRoundedCornerBitmap(CSTPictureUtil
										.drawableToBitmap(cachedImage)));
					}
				}

			} else {// 接收者
				// Received rows look up the customer's avatar, keyed by the agent id and the
				// customer's suid.
				Bitmap bmpDefaultPics = CSTFileManager.getInstance()
						.loadBitmapFromLocal(
								String.valueOf(CSTNet
										.getUserID(getApplicationContext())),
								String.valueOf(chatMessageItem.getSuid()));
				if (bmpDefaultPics != null) {

					holder.photoImageView.setImageBitmap(CSTPictureUtil
							.getRoundedCornerBitmap(bmpDefaultPics));
				} else {
					// 本地没有缓存时异步加载
					CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(
							getApplicationContext());
					Drawable cachedImage = asyncImageLoader.loadDrawable("",
							new CSTAsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									if (imageDrawable != null) {
										holder.photoImageView
												.setImageBitmap(CSTPictureUtil
														.getRoundedCornerBitmap(CSTPictureUtil
																.drawableToBitmap(imageDrawable)));
									} else {
										holder.photoImageView.setImageResource(R.drawable.nsdk_drawable_rg_ic_view);
									}
								}
							});
					if (cachedImage != null) {
						holder.photoImageView.setImageBitmap(CSTPictureUtil
								.getRoundedCornerBitmap(CSTPictureUtil
										.drawableToBitmap(cachedImage)));
					}
				}
			}

			return convertView;
		}

		private void resetViewHolder(ViewHolder vh) {

		}

		/**
		 * Holds the three views each row needs. Image types set only time and photo, never
		 * chatContent.
		 */
		class ViewHolder {
			TextView chatContent;// 内容
			TextView time;// 显示时间
			ImageView photoImageView;// 显示头像
		}
	}

	// 向后台请求服务
	class RequestThread implements Runnable {

		/**
		 * Fetches the conversation history. The parsed reply goes into chatBackReturn before
		 * message 4 is sent. Any exception, including a parse failure, becomes message 30 with the
		 * error text in obj.
		 */
		@Override
		public void run() {

			Message msg = new Message();

			try {
				String url = "http://203.0.113.10/5/index.php?mod=message&code=wxinfo";// 请求聊天的url
				List<NameValuePair> parames = new ArrayList<NameValuePair>();

				parames.add(new BasicNameValuePair("uid", String
						.valueOf(chatMessageItem.getSuid())));
				parames.add(new BasicNameValuePair("utype", "2"));
				parames.add(new BasicNameValuePair("aid", String
						.valueOf(returnResult.getAid())));
				parames.add(new BasicNameValuePair("advid", String
						.valueOf(returnResult.getAdvid())));

				// Blocking network call, which is why this runs on a worker thread rather than the
				// main thread.
				String temp = Netlibrary.PostData2Url(url, parames);

				chatBackReturn = JsonHelper.toChatBackReturn(temp,
						getApplicationContext());
				msg.what = 4;

			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if (handler != null)
					handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Runs on the looper of the thread that built it; initData uses the no-argument constructor on
	 * the main thread, so handlers may touch views.
	 */
	class UIHandler extends Handler {

		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		/**
		 * Handles the worker results: 4 loads history, 8 handles a send result, and 30 reports any
		 * worker exception. Each case clears the guard flag of the request it ends.
		 */
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// busy is cleared first, so a failed or rejected load does not block a later request.
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);

				// A ret of 100 in the sys block counts as success. Any other reply goes to the
				// errorcode checks below.
				if (null != chatBackReturn.getSys()
						&& 100 == chatBackReturn.getSys().getRet()) {

					messageList = chatBackReturn.getItems();
					// The server's items are reversed in place, so items appended later for sends
					// and pushes fall after them at the bottom. setSelection(size) then scrolls to
					// the last row.
					Collections.reverse(messageList);

					mAdapter = new ChatMsgViewAdapter(getApplicationContext(),
							messageList);
					mListView.setAdapter(mAdapter);
					mListView.setSelection(messageList.size());

					try {
						Log.e("", "对话 ： " + CSTDateUtil.getSeconds() + " %%% "
								+ chatMessageItem.getLastInterflow());
						// Compares the last interaction time with now in hours. For example, 30
						// hours gives 30 < 48, so sending stays enabled. At 50 hours the notice
						// shows and the button is disabled with its pressed background. A
						// non-numeric lastInterflow throws inside Long.valueOf, which is caught
						// and leaves the button as it was.
						if (CSTDateUtil.getDistanceHours(
								Long.valueOf(chatMessageItem.getLastInterflow()),
								CSTDateUtil.getSeconds()) < 48L) {
							sendButton.setEnabled(true);
						} else {
							chatnotice.setVisibility(View.VISIBLE);
							chatnotice.setText("客户已超过48小时未与您互动或访问微信公众号，已断开联系，请等待客户主动联系您！");
							sendButton.setEnabled(false);
							sendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sendmessage_button_press));
						}

					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} else {
					// Error code 60002 shows the notice view without setting its text and disables
					// sending. Any other failure only shows the generic request-error toast.
					if ("60002".equals(chatBackReturn.getErrorcode())) {
						chatnotice.setVisibility(View.VISIBLE);
						sendButton.setEnabled(false);
						sendButton
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.sendmessage_button_press));
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.requesterror),
								Toast.LENGTH_SHORT).show();
					}

				}
				break;

			// send is cleared before the result is checked, so the user can retry after a
			// rejection.
			case 8:
				send = false;
				if (null != sendFeedBackReturn.getSys()
						&& 100 == sendFeedBackReturn.getSys().getRet()) {

					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					inputEditText.setText("");

					// After a successful send the message is added locally as type 1 with the
					// current time, not fetched again. It uses the sendContent captured when send
					// was tapped.
					ChatBackItem item = new ChatBackItem();
					item.setDateline(CSTDateUtil
							.getDateLine(CSTDateUtil.getMillis()));
					item.setMessageType(1);
					item.setContent(sendContent);
					messageList.add(item);
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					mListView.setSelection(messageList.size());
				} else {
					// Shows the server's msg if present, else a fixed notice that the 48-hour
					// limit blocked the send, centred on screen.
					if (null != sendFeedBackReturn.getMsg()) {
						Toast toast = Toast.makeText(getApplicationContext(),sendFeedBackReturn.getMsg(),Toast.LENGTH_SHORT);
					    toast.setGravity(Gravity.CENTER, 0, 0);
					    toast.show();
					} else {
						Toast toast = Toast.makeText(getApplicationContext(),"已超过48小时限制，发送不成功",Toast.LENGTH_SHORT);
					    toast.setGravity(Gravity.CENTER, 0, 0);
					    toast.show();
					}
				}
				break;
			// Shared failure path for all three workers. It clears both busy and send, so
			// whichever request failed can be tried again.
			case 30:
				busy = false;
				send = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Posts sendContent to the send endpoint with aid, advid, the customer uid and utype 2. It
	 * stores the parsed result in sendFeedBackReturn before sending message 8.
	 */
	class SendContentThread implements Runnable {

		@Override
		public void run() {

			Message msg = new Message();
			try {
				String url = "http://203.0.113.10/5/index.php?mod=message&code=wxsend";// 发送的url
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				parames.add(new BasicNameValuePair("uid", String
						.valueOf(chatMessageItem.getSuid())));
				parames.add(new BasicNameValuePair("utype", "2"));
				parames.add(new BasicNameValuePair("content", sendContent));

				String temp = Netlibrary.PostData2Url(url, parames);

				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 8;

			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if (handler != null)
					handler.sendMessage(msg);
			}

		}
	}

	/**
	 * Posts the mark-read request with the same four parameters as the history load. The parsed
	 * reply goes to clearFeedBackReturn and message 27, which UIHandler has no case for, so only a
	 * failure (message 30) shows anything.
	 */
	class ClearContentThread implements Runnable {

		@Override
		public void run() {

			Message msg = new Message();
			try {
				String url = "http://203.0.113.10/5/index.php?mod=message&code=wxread";// 标记已读的url
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("uid", String
						.valueOf(chatMessageItem.getSuid())));
				parames.add(new BasicNameValuePair("utype", "2"));
				parames.add(new BasicNameValuePair("aid", String
						.valueOf(returnResult.getAid())));
				parames.add(new BasicNameValuePair("advid", String
						.valueOf(returnResult.getAdvid())));

				String temp = Netlibrary.PostData2Url(url, parames);

				clearFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 27;

			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if (handler != null)
					handler.sendMessage(msg);
			}

		}
	}

	// for receive customer msg from jpush server
	public class MessageReceiver extends BroadcastReceiver {

		/**
		 * Runs on the main thread, so it can add to messageList and refresh the adapter directly.
		 * It handles only MESSAGE_RECEIVED_ACTION.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				// Builds the message extra followed by a newline, then the extras followed by a
				// newline unless ExampleUtil.isEmpty rejects them. The text is then parsed as a
				// JSON object for its content field.
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(extras + "\n");
				}

				// Pushed messages are stored as type 3, drawn as received text, stamped with the
				// local time of arrival.
				ChatBackItem item = new ChatBackItem();
				item.setDateline(CSTDateUtil.getDateLine(CSTDateUtil.getMillis()));
				item.setMessageType(3);
				// If parsing fails, the exception is only printed and the item is still added with
				// no content. getView skips setting text when content is null.
				try {
					item.setContent(new JSONObject(showMsg.toString()).getString("content").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Before history loads, mAdapter is null, so the item is only added to the list.
				// The history load later replaces messageList with the server's list, dropping it.
				messageList.add(item);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				mListView.setSelection(messageList.size());
			}
		}
	}
}
