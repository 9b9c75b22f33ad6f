/*
 * Shows a one-to-one chat with a single customer and keeps it updated from three sources: the
 * server history, messages the user sends, and incoming push broadcasts. onCreate reads the
 * partner and account objects from the intent, then starts a worker that loads the history. Each
 * worker Runnable posts to the server, stores the parsed reply in a field, and sends UIHandler a
 * code: 4 for history, 8 for send, 27 for mark-as-read, 30 for failure. The handler and
 * MessageReceiver both change messageList, and the adapter shows that same list. The busy and send
 * flags stop a second request of the same kind while one is still running.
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

import com.torvifen.home.SuperServiceWorkBenchMainActivity;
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
 * 微信息
 */
public class SuperServiceChatPersonalActivity extends Activity implements View.OnClickListener{

	//用户头像
	private Button userpicButton;
	//与**的对话
	private TextView title;
	//发送
	private Button sendButton;
	//返回
	private ImageButton gobackButton;
	//内容
	private EditText inputEditText;
	//消息显示
	private ChatMsgViewAdapter mAdapter;
	//listview
	private ListView mListView;
	//进度条
	private ProgressBar progressBar;
	/**
	 * True while the history request is running. initData sets it, and the handler clears it on
	 * code 4 or 30.
	 */
	private boolean busy;
	//记录
	private boolean clearbusy;
	//标记是否点击发送
	private boolean send;
	//记载所有信息
	private List<ChatBackItem> messageList = new ArrayList<ChatBackItem>();
	//从聊天界面带过来的数据
	private ChatMessageItem chatMessageItem;
	/**
	 * Account data from the previous screen. Its aid and advid go into every server request, and
	 * it is passed on to every screen this one opens.
	 */
	private MainReturn returnResult;
	//聊天基本信息返回
	private ChatBackReturn chatBackReturn;
	//发送信息返回
	private SendFeedBackReturn sendFeedBackReturn;
	//清零操作
	private SendFeedBackReturn clearFeedBackReturn;
	//内容
	private RelativeLayout title_layout;
	//发送的消息
	private String sendContent;
	//用户id
	private String userid;

	/**
	 * initView must run before initData, because initData writes into title and progressBar. The
	 * receiver is registered last, and onResume then sees the flag already set and does not
	 * register a second one.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatpersonal);
		initView();
		initData();
		registerMessageReceiver();
	}

	/*
	 * 初始化布局
	 */
	public void initView(){
		title = (TextView) findViewById(R.id.title);
		//头像
		userpicButton = (Button) findViewById(R.id.userpic);
		userpicButton.setOnClickListener(this);
		//发送
		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		//返回
		gobackButton = (ImageButton) findViewById(R.id.goback);
		gobackButton.setOnClickListener(this);
		//内容
		inputEditText =(EditText) findViewById(R.id.et_sendmessage);
		title_layout = (RelativeLayout) findViewById(R.id.rl_layout);
		// Touching the title bar or the list hides the soft keyboard.
		title_layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Returning false leaves the touch unconsumed, so normal handling such as list
				// scrolling still happens.
				return false;
			}
		});
		//listview
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		
		//进度条
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
	}

	/*
	 * 初始化数据
	 */
	public void initData(){
		//上一页面中信息
		chatMessageItem = (ChatMessageItem) getIntent().getExtras().getSerializable("chatMessageItem");
		// Both extras must be present, because the next line dereferences chatMessageItem to build
		// the title.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		title.setText("与"+chatMessageItem.getName()+"的对话");
		// The handler is created here on the main thread before any worker starts. Workers test it
		// for null in their finally block and would drop their result if it were missing.
		handler = new UIHandler();
		//网络请求
		if(CSTNet.getNetType(getApplicationContext())!=0){
			if(!busy){
				busy=true;
				// Hidden again by the handler on code 4 or 30.
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		}else{
			// With no network, no history is requested and no adapter is ever set.
			Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * 标记是否收到推送消息
	 */
	private boolean isReceiver;
	/**
	 * 消息是否需要跳转到下一页面
	 */
	private boolean gotoNext = false;
	@Override
	protected void onResume() {
		super.onResume();
		// Static flag, so other classes can tell whether this screen is visible.
		isForeground = true;
		MobclickAgent.onResume(this);
		// onPause unregisters the receiver, so coming back to the screen has to register it again.
		if (!hasregisterMessageReceiver) {
			registerMessageReceiver();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		MobclickAgent.onPause(this);
		// Unregistering only when the flag is set avoids unregistering a receiver twice.
		if (mMessageReceiver != null && hasregisterMessageReceiver) {
			unregisterReceiver(mMessageReceiver);
		}
		hasregisterMessageReceiver = false;
		// gotoNext is set only by the avatar tap, so leaving for the profile screen uses the
		// forward slide and every other pause uses the right-side animation. Resetting it
		// afterwards means the next pause falls back to the default.
		if (gotoNext) {
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		gotoNext = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			onBack();
			break;
		case R.id.userpic:
			// Must be set before startActivity, because the pause that follows reads it to choose
			// the animation.
			gotoNext = true;
			Intent intent = new Intent(getApplicationContext(),CSTServiceGuestDataActivity.class);
			Bundle bundle1 = new Bundle();
			//判断是否是后访还是行业报告
			bundle1.putString("reporttype", "shouhou");
			// The chat partner's suid is passed as a string uid.
			bundle1.putString("uid", String.valueOf(chatMessageItem.getSuid()));
			bundle1.putSerializable("returnResult", returnResult);
			//跳转页面
			intent.putExtras(bundle1);
			startActivity(intent);
			break;
		case R.id.btn_send:
			// Trimming makes whitespace-only input count as empty, which shows the input error.
			// sendContent is a field because both the worker and handler code 8 read it, so it is
			// assigned before the thread starts.
			sendContent = inputEditText.getText().toString().trim();
			if(sendContent!=null&&!sendContent.equals("")){
				if(CSTNet.getNetType(getApplicationContext())!=0){
					// Repeated taps are ignored until the handler clears send on code 8 or 30.
					if(!send){
						send=true;
						sendContentThread = new SendContentThread();
						new Thread(sendContentThread).start();
					}
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), getString(R.string.inputerror), Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDealed = false;
		// The back key goes through onBack. Returning true consumes it, so the default finish does
		// not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			isDealed = true;
		} else {
			isDealed = super.onKeyDown(keyCode, event);
		}
		return isDealed;
	}
	
	/*
	 * 清零并返回主界面
	 */
	private void onBack(){
		// Starts the mark-as-read request and then leaves at once without waiting. Its reply
		// arrives as code 27, which the handler's switch has no case for, so it changes nothing on
		// screen.
		if(CSTNet.getNetType(getApplicationContext())!=0){
			if(!clearbusy){
				clearbusy=true;
				ClearContentThread clearContentThread = new ClearContentThread();
				new Thread(clearContentThread).start();
			}
		}else{
			// Even offline, navigation to the main screen still happens below.
			Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
		//跳转到主界面
		Intent intent = new Intent(getApplicationContext(),SuperServiceWorkBenchMainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("id", userid);
		//1表示跳转到消息页面
		bundle.putInt("position", 1);
		//上一页面中信息
		bundle.putSerializable("returnResult", returnResult);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		finish();
	}
	
	/*
	 * 对话
	 */
	class ChatMsgViewAdapter extends BaseAdapter {
		/**
		 * Row types: 0 is sent text, 1 is received text, 2 is sent picture, 3 is received picture.
		 * They must stay within 0 to 3, because getViewTypeCount returns 4.
		 */
		private static final int SEND_TEXT = 0;
		private static final int SEND_PIC = 2;
		private static final int RECEIVE_TEXT = 1;
		private static final int RECEIVE_PIC = 3;
		private ChatBackItem entity;
		/**
		 * entity and messageType are fields reused by every getView and getItemViewType call, not
		 * per-row state.
		 */
		private int messageType = -1;

		private List<ChatBackItem> coll = new ArrayList<ChatBackItem>();

		private Context ctx;

		/**
		 * Keeps the caller's list reference, so items appended to messageList appear after
		 * notifyDataSetChanged.
		 */
		public ChatMsgViewAdapter(Context context, List<ChatBackItem> coll) {
			ctx = context;
			this.coll = coll;
			mInflater = LayoutInflater.from(ctx);
		}

		public int getCount() {
			return coll.size();
		}

		public Object getItem(int position) {
			// Returns the index, not the ChatBackItem.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		//根据消息类型返回布局类型
		public int getItemViewType(int position) {
			// Maps the server messageType to a row type: 1 to 0, 2 to 2, 3 to 1, 4 to 3. For
			// example, a pushed message has type 3 and becomes row type 1, the left-hand received
			// layout. Any other value, or a failed lookup, keeps the base class default.
			int type = super.getItemViewType(position);
			try {
				messageType = coll.get(position).getMessageType();
				if(messageType==1){
					type=0;
				}else if(messageType==2){
					type=2;
				}else if(messageType==3){
					type=1;
				}else if(messageType==4){
					type=3;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return type;
		}

		//布局类型的总数量
		public int getViewTypeCount() {
			return 4;
		}

		private LayoutInflater mInflater;

		/**
		 * convertView is not reused; each call inflates a fresh row. The mapping below repeats
		 * getItemViewType, and only the two text types inflate a layout.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			entity = coll.get(position);
			int type=-1;
			try {
				messageType = coll.get(position).getMessageType();
				if(messageType==1){
					type=0;
				}else if(messageType==2){
					type=2;
				}else if(messageType==3){
					type=1;
				}else if(messageType==4){
					type=3;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			final ViewHolder holder = new ViewHolder();

			switch (type) {
			case SEND_TEXT: //发送信息
				// The cast needs ctx to be a ContextWrapper. The adapter is built with the
				// application context, which is one.
				convertView = View.inflate(
						((ContextWrapper)ctx).getBaseContext(),
						R.layout.chatting_item_msg_text_right, null);
				holder.chatContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				//设置数据
				if (entity.getContent() != null){
					// Turns several HTML line-break spellings into newlines. The form with the
					// trailing asterisk is handled first. Otherwise "a<br \/>*b" would become
					// "a\n*b" instead of "a\nb". The result is written back into the item, so
					// later redraws find nothing left to replace.
					if(entity.getContent().contains("<br \\/>*")){
						entity.setContent(entity.getContent().replace("<br \\/>*", "\n"));
					}
					if(entity.getContent().contains("<br \\/>")){
						entity.setContent(entity.getContent().replace("<br \\/>", "\n"));
					}
					if(entity.getContent().contains("<br />")){
						entity.setContent(entity.getContent().replace("<br />", "\n"));
					}
					if(entity.getContent().contains("<br/>")){
						entity.setContent(entity.getContent().replace("<br/>", "\n"));
					}
					holder.chatContent.setText(entity.getContent());
				}
				break;
			case RECEIVE_TEXT: //接收信息
				convertView = View.inflate(
						((ContextWrapper)ctx).getBaseContext(),
						R.layout.chatting_item_msg_text_left, null);
				holder.chatContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				if (entity.getContent() != null){
					if(entity.getContent().contains("<br \\/>*")){
						entity.setContent(entity.getContent().replace("<br \\/>*", "\n"));
					}
					if(entity.getContent().contains("<br \\/>")){
						entity.setContent(entity.getContent().replace("<br \\/>", "\n"));
					}
					if(entity.getContent().contains("<br />")){
						entity.setContent(entity.getContent().replace("<br />", "\n"));
					}
					if(entity.getContent().contains("<br/>")){
						entity.setContent(entity.getContent().replace("<br/>", "\n"));
					}
					holder.chatContent.setText(entity.getContent());
				}
				break;
			}
			// The holder is attached for the row, but rows are never recycled here.
			convertView.setTag(holder);
			holder.time = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.photoImageView = (ImageView) convertView.findViewById(R.id.iv_userhead);
			// Rows 0 and 1 always show their time. From row 2 on, the time is hidden when it
			// equals the previous row's dateline. For example, rows 2 and 3 both at "10:05" means
			// row 3 hides its time.
			if(position>1){
				if(coll.get(position).getDateline().equals(coll.get(position-1).getDateline())){
					holder.time.setVisibility(View.GONE);
				}else{
					holder.time.setVisibility(View.VISIBLE);
					holder.time.setText(entity.getDateline());
				}
			}else{
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(entity.getDateline());
			}
			
			// Messages of type 1 are the user's own, so the avatar bitmap is looked up under the
			// current user id. All other messages use the chat partner's suid and, failing that,
			// the item's faceurl.
			if(coll.get(position).getMessageType()==1){
				//存在
				Bitmap bmpDefaultPics = CSTFileManager.getInstance().loadBitmapFromLocal(String.valueOf(CSTNet.getUserID(getApplicationContext())), String.valueOf(CSTNet.getUserID(getApplicationContext())));
				if(bmpDefaultPics!=null){
					holder.photoImageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(bmpDefaultPics));
				}else{
					// If no local bitmap exists, the async loader is used. Its callback sets the
					// loaded image, or the default drawable when loading fails.
					CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(getApplicationContext());
					Drawable cachedImage;
					cachedImage = asyncImageLoader.loadDrawable("", new CSTAsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							if(imageDrawable!=null){
								holder.photoImageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(imageDrawable)));
							}else{
								holder.photoImageView.setImageResource(R.drawable.nsdk_drawable_rg_ic_view);
							}
						}
					});
					// A non-null return means the image was already cached, so it is shown right
					// away without waiting for the callback.
					if(cachedImage!=null){
						holder.photoImageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(cachedImage)));
					}
				}
			}else{
				//存在
				Bitmap bmpDefaultPics = CSTFileManager.getInstance().loadBitmapFromLocal(String.valueOf(CSTNet.getUserID(getApplicationContext())), String.valueOf(chatMessageItem.getSuid()));
				if(bmpDefaultPics!=null){
					holder.photoImageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(bmpDefaultPics));
				}else{
					CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(getApplicationContext());
					Drawable cachedImage;
					cachedImage = asyncImageLoader.loadDrawable(coll.get(position).getFaceurl(), new CSTAsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							if(imageDrawable!=null){
								holder.photoImageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(imageDrawable)));
							}else{
								holder.photoImageView.setImageResource(R.drawable.nsdk_drawable_rg_ic_view);
							}
						}
					});
					if(cachedImage!=null){
						holder.photoImageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(cachedImage)));
					}
				}
			}
			
			return convertView;
		}

		class ViewHolder {
			TextView chatContent;
			TextView time;
			ImageView photoImageView;
		}
		
		private void resetViewHolder(ViewHolder holder) {
		}
	}
	
	/*
	 * 初始化
	 */
	class RequestThread implements Runnable{
		@Override
		public void run() {
			// The message is sent from finally whatever the outcome: code 4 on success, or 30 with
			// the exception text in obj.
			Message msg = new Message();
			try{
				String api="http://203.0.113.10/5/index.php?mod=kefu&code=wxinfo";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// The history is requested for the partner's suid under the account's aid and
				// advid.
				parames.add(new BasicNameValuePair("uid",String.valueOf(chatMessageItem.getSuid())));
				parames.add(new BasicNameValuePair("aid",String.valueOf(returnResult.getAid())));
				parames.add(new BasicNameValuePair("advid",String.valueOf(returnResult.getAdvid())));
				String temp = Netlibrary.PostData2Url(api, parames);
				// Written on the worker thread and read by the handler only after the message
				// arrives.
				chatBackReturn=JsonHelper.toChatBackReturn(temp,getApplicationContext());
				msg.what=4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what=30;
			}finally{
				if(handler!=null)
					handler.sendMessage(msg);
			}
		}
	}
	
	/*
	 * 发送消息
	 */
	class SendContentThread implements Runnable{
		@Override
		public void run() {
			Message msg = new Message();
			try{
				String api="http://203.0.113.10/5/index.php?mod=message&code=wxsend";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid",returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("uid",String.valueOf(chatMessageItem.getSuid())));
				parames.add(new BasicNameValuePair("utype","2"));
				// Sends the trimmed text captured in onClick.
				parames.add(new BasicNameValuePair("content",sendContent));
				String temp=Netlibrary.PostData2Url(api, parames);
				// Read by handler code 8.
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what=8;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what=30;
			}finally{
				if(handler!=null)
					handler.sendMessage(msg);
			}
		}
	}
	
	/*
	 * 清零
	 */
	class ClearContentThread implements Runnable{
		@Override
		public void run() {
			Message msg = new Message();
			try{
				String api="http://203.0.113.10/5/index.php?mod=message&code=wxread";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("uid",String.valueOf(chatMessageItem.getSuid())));
				parames.add(new BasicNameValuePair("utype","2"));
				parames.add(new BasicNameValuePair("aid",String.valueOf(returnResult.getAid())));
				parames.add(new BasicNameValuePair("advid",String.valueOf(returnResult.getAdvid())));
				String temp=Netlibrary.PostData2Url(api, parames);
				// Stored, but no handler case reads it.
				clearFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what=27;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what=30;
			}finally{
				if(handler!=null)
					handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 
	 * 请求线程
	 *
	 */
	private RequestThread requestThread;
	private SendContentThread sendContentThread;
	/**
	 * 消息处理
	 * 
	 */
	private UIHandler handler;
	class UIHandler extends Handler {

		/**
		 * With no Looper given, the handler binds to the creating thread, which is the main thread
		 * in initData.
		 */
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8://发送消息
				send=false;
				// A sys ret of 100 means success. The sent text is then appended locally with the
				// current time as type 1, so it renders as a right-hand row without refetching the
				// history.
				if(sendFeedBackReturn.getSys()!=null&&100==sendFeedBackReturn.getSys().getRet()){
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					inputEditText.setText("");
					ChatBackItem chatBackItem = new ChatBackItem();
					chatBackItem.setDateline(CSTDateUtil.getDateLine(CSTDateUtil.getMillis()));
					chatBackItem.setMessageType(1);
					chatBackItem.setContent(sendContent);
					messageList.add(chatBackItem);
					// If the history never loaded, no adapter exists. The entry stays in
					// messageList but nothing is redrawn.
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					// Passing the list size moves the selection to the end, so the newest row is
					// scrolled into view.
					mListView.setSelection(messageList.size());
				}else{
					// Shows the server's message, or else a fixed notice about the 48-hour sending
					// limit.
					if(sendFeedBackReturn.getMsg()!=null){
						Toast toast = Toast.makeText(getApplicationContext(), sendFeedBackReturn.getMsg(), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
						Toast toast = Toast.makeText(getApplicationContext(), "已超过48小时限制，发送不成功", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				break;
			case 4://初始化
				busy=false;
				progressBar.setVisibility(View.GONE);
				// On success, messageList is replaced by the server items in reverse. For example,
				// a reply of [c, b, a] becomes [a, b, c]. Later sends and pushes append to this
				// new list, which the fresh adapter shares.
				if(chatBackReturn.getSys()!=null&&100==chatBackReturn.getSys().getRet()){
					messageList = chatBackReturn.getItems();
					//反转列表，客户发 送的消息放于后面
					Collections.reverse(messageList);
					mAdapter = new ChatMsgViewAdapter(getApplicationContext(), messageList);
					mListView.setAdapter(mAdapter);
					mListView.setSelection(messageList.size());
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			case 30:
				// Clears the history and send guards whichever request failed. clearbusy is not
				// touched here.
				busy=false;
				send=false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	/**
	 * 极光推送
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	/**
	 * Extra keys read by MessageReceiver from the push broadcast.
	 */
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Set in onResume and cleared in onPause.
	 */
	public static boolean isForeground = false;
	
	private boolean hasregisterMessageReceiver = false;
	private MessageReceiver mMessageReceiver = null;

	/**
	 * Each call creates a new receiver and replaces the reference kept for unregistering. On
	 * Android 13 and above it is registered as not exported, so broadcasts from other apps do not
	 * reach it.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY); 
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMessageReceiver, filter);
		}
		hasregisterMessageReceiver = true;
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Joins the message and any non-empty extras with newlines, parses the result as JSON,
			// and takes its "content" field. If parsing fails, the item is still added, but with
			// no content, so its row shows no text.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				isReceiver = true;
				System.out.println("清零》》？？？2"+isReceiver);
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(extras + "\n");
				}
				ChatBackItem chatBackItem = new ChatBackItem();
				chatBackItem.setDateline(CSTDateUtil.getDateLine(CSTDateUtil.getMillis()));
				// Type 3 maps to the received-text row.
				chatBackItem.setMessageType(3);
				try {
					JSONObject json = new JSONObject(showMsg.toString());
					chatBackItem.setContent(json.getString("content").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Appends to the same list the adapter shows. If no adapter exists yet, the item
				// is kept but not displayed.
				messageList.add(chatBackItem);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				mListView.setSelection(messageList.size());
			}
		}
	}
	
}
