/*
 * Shows a one-to-one chat with a single contact, built from the contact and session objects passed
 * in the launching intent. On creation it fetches the conversation history on a worker thread and
 * shows it in a list through an inner adapter that picks a right or left bubble by message type.
 * Sending posts the typed text on a second worker thread. Both workers report back by posting a
 * numbered Message to a main-thread handler, which updates the shared messageList and the busy and
 * send flags. A broadcast receiver, registered while the screen is resumed, appends pushed
 * incoming messages to the same list.
 */
package com.torvifen.chat;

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

import com.torvifen.guest.CSTGuestDataActivity;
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
 * Implements OnClickListener so that one onClick method serves the back, avatar and send buttons.
 */
public class YeWuChatPersonalActivity extends Activity implements View.OnClickListener{
	
	private RelativeLayout title_layout;
	private ImageButton gobackButton;
	private TextView title;
	private Button userpicButton;
	private Button sendButton;
	/**
	 * Backs the adapter. A successful history fetch replaces it wholesale, and later sends and
	 * pushed messages append to it in place.
	 */
	private List<ChatBackItem> messageList = new ArrayList<ChatBackItem>();
	private ChatMsgViewAdapter mAdapter;
	private ListView mListView;
	private ProgressBar progressBar;
	private EditText inputEditText;
	/**
	 * Guards the history fetch against a second concurrent start; it is set before the worker
	 * starts and cleared by handler cases 4 and 30.
	 */
	private boolean busy;
	/**
	 * Guards sending the same way as busy; it is cleared by handler cases 8 and 30, so clicks
	 * while a send is in flight are dropped.
	 */
	private boolean send;
	private RequestThread requestThread;
	private SendContentThread sendContentThread;
	private UIHandler handler;
	/**
	 * Written by RequestThread before it posts message 4, and read by the handler only after that
	 * message arrives.
	 */
	private ChatBackReturn chatBackReturn;
	/**
	 * Written by SendContentThread before it posts message 8, and read by the handler in that
	 * case.
	 */
	private SendFeedBackReturn sendFeedBackReturn;
	private String reporttype;
	private ChatMessageItem chatMessageItem;
	private MainReturn returnResult;
	/**
	 * Trimmed input captured at click time; the send worker posts it, and the handler reuses it to
	 * build the locally shown item.
	 */
	private String sendContent;
	private String userid;
	private TextView chatnotice;
	/**
	 * Picks the transition animation in onPause; it is set only when opening the customer detail
	 * screen and reset after every pause.
	 */
	private boolean gotoNext = false;
	/**
	 * Tracks registration so that onPause unregisters only a registered receiver and onResume does
	 * not register a second one.
	 */
	private boolean hasregisterMessageReceiver = false;
	
	
	/**
	 * initView must run before initData, because initData writes to title and progressBar. The
	 * receiver is registered here, so the first onResume skips registering again.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.chatpersonal);
	    initView();
	    initData();
	    registerMessageReceiver();
	}
	
	/**
	 * Looks up the views and attaches listeners. It only wires things up and starts no requests.
	 */
	public void initView(){
		chatnotice = (TextView)findViewById(R.id.chat_notice);
		title = (TextView)findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
		userpicButton = (Button)findViewById(R.id.userpic);
		userpicButton.setOnClickListener(this);
		sendButton = (Button)findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		gobackButton =(ImageButton)findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		inputEditText = (EditText)findViewById(R.id.et_sendmessage);
		title_layout = (RelativeLayout)findViewById(R.id.rl_layout);
		// Touching the title bar or the list hides the soft keyboard. Returning false leaves the
		// touch unconsumed, so normal handling such as list scrolling still happens.
		title_layout.setOnTouchListener(new View.OnTouchListener() { 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
		    	imm.hideSoftInputFromWindow(v.getWindowToken(), 
            	InputMethodManager.HIDE_NOT_ALWAYS); 
				return false;
		}});
		mListView = (ListView)findViewById(R.id.listview);
		mListView.setOnTouchListener(new View.OnTouchListener() { 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
	                Context.INPUT_METHOD_SERVICE);
		    	imm.hideSoftInputFromWindow(v.getWindowToken(), 
            	InputMethodManager.HIDE_NOT_ALWAYS); 
            	return false;
		}});
		progressBar = (ProgressBar)findViewById(R.id.login_processbar);
	}
	
	/**
	 * Requires the intent extras to hold reporttype, chatMessageItem and returnResult; without
	 * extras, getExtras returns null and this throws.
	 */
	public void initData(){	
		reporttype = getIntent().getExtras().getString("reporttype");
		chatMessageItem = (ChatMessageItem) getIntent().getExtras().getSerializable("chatMessageItem");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		
		title.setText("与" + chatMessageItem.getName() + "的对话");
		// A network type of 0 is treated as offline, so the fetch is skipped and only a toast is
		// shown.
		if(CSTNet.getNetType(getApplicationContext()) != 0){
			if(!busy){
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
		handler = new UIHandler();	
	}
	
	/**
	 * Sets the static isForeground flag and re-registers the receiver that onPause removed.
	 */
	@Override
	protected void onResume() {
        isForeground = true;
		super.onResume();
		MobclickAgent.onResume(this);
		if(!hasregisterMessageReceiver){
			registerMessageReceiver();
		}
	}
	
	/**
	 * Unregisters the receiver so pushed messages are not handled while paused. It then chooses
	 * the slide-out animation if leaving for the customer detail screen, and the push-right pair
	 * otherwise.
	 */
	@Override
	protected void onPause() {
        isForeground = false;
		super.onPause();
		MobclickAgent.onPause(this);
		if(hasregisterMessageReceiver){
			unregisterReceiver(mMessageReceiver);
		}
		hasregisterMessageReceiver = false;
		
		if(true == gotoNext ){
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
		}else{
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
		
		gotoNext = false;
	}
	
	/**
	 * 注册Notifiction广播
	 */
	public void registerMessageReceiver() {
		// Creates a new receiver on each call, so every call must be matched by one unregister in
		// onPause.
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		// On API 33 and later the receiver is registered as not exported, so broadcasts from other
		// apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMessageReceiver, filter);
		}
		hasregisterMessageReceiver = true;
	}

	/**
	 *客户信息返回按钮、聊天记录发送按钮的监听函数
	 */
	@Override
	public void onClick(View v) {
		// Dispatches by view id to one of three actions: go back, open customer details, or send.
		switch(v.getId()){
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBack();
			break;
		case R.id.userpic:
			// Marks forward navigation so that onPause plays the same slide-out animation used
			// here.
			gotoNext = true;
			Intent intent= new Intent(getApplicationContext(),CSTGuestDataActivity.class);
			Bundle bundlex=new Bundle();
			bundlex.putString("reporttype", "guestdata");
			bundlex.putString("uid", String.valueOf(chatMessageItem.getAuid()));
			bundlex.putSerializable("returnResult", returnResult);			
			intent.putExtras(bundlex);		
			startActivity(intent); 		
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
			break;
		case R.id.btn_send:
			// Text that is empty after trimming, such as all spaces, is rejected with an
			// input-error toast.
			sendContent = inputEditText.getText().toString().trim();
			if(sendContent != null && !sendContent.equals("") ){
				// A new runnable is made on every click, but a thread starts only when no send is
				// in flight and the network check passes.
				sendContentThread = new SendContentThread();
				if(CSTNet.getNetType(getApplicationContext()) != 0){
					if(!send){
						send = true;
						new Thread(sendContentThread).start();
					}
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), getString(R.string.inputerror), Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
	}
	
	/**
	 * Back is consumed, returning true, and routed to onBack instead of the default finish; other
	 * keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			onBack();
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * A reporttype of "xiaoshou" returns to the message list screen; any other value opens the
	 * customer detail screen. Both branches finish this activity.
	 */
	private void onBack(){
		if(reporttype.equals("xiaoshou")){
			Intent intent= new Intent(getApplicationContext(),YeWuChatMessageListActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("reporttype", "xiaoshou");
			bundle.putSerializable("returnResult", returnResult);			
			intent.putExtras(bundle);				
			startActivity(intent); 		
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
			this.finish();
		}else{
			Intent intent= new Intent(getApplicationContext(),CSTGuestDataActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("reporttype", "guestdata");
			bundle.putString("uid", String.valueOf(chatMessageItem.getAuid()));
			bundle.putSerializable("returnResult", returnResult);			
			intent.putExtras(bundle);		
			startActivity(intent); 		
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
			this.finish();
		}
	}

	/**
	 * 聊天记录的适配器
	 */
	class ChatMsgViewAdapter extends BaseAdapter {
		
		/**
		 * View type ids must lie in 0 to getViewTypeCount() minus 1, that is 0 to 3.
		 */
		private static final int SEND_TEXT = 0;
		private static final int RECEIVE_TEXT = 1;
		private static final int SEND_PIC = 2;
		private static final int RECEIVE_PIC = 3;
		
		private LayoutInflater mInflater;
		private List<ChatBackItem> coll;
		private Context ctx;
		private ChatBackItem entity;
		/**
		 * Scratch field overwritten on every getItemViewType and getView call.
		 */
		private int messageType = -1;
	
		/**
		 * 构造函数
		 * @param context
		 * @param coll	消息记录
		 */
		public ChatMsgViewAdapter(Context context, List<ChatBackItem> coll) {
			// Keeps the given list reference rather than a copy, so items appended to messageList
			// appear after notifyDataSetChanged.
			ctx = context;
			this.coll = coll;
			mInflater = LayoutInflater.from(ctx);
		}
	
		@Override
		public int getCount() {
			return coll.size();
		}
	
		@Override
		public Object getItem(int position) {
			// Returns the position, not the ChatBackItem; callers needing the item must index
			// coll.
			return position;
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Maps message types to view types: 1 to SEND_TEXT (0), 2 to SEND_PIC (2), 3 to
		 * RECEIVE_TEXT (1), and 4 to RECEIVE_PIC (3). Any other value keeps the superclass result,
		 * 0. For example, a pushed message of type 3 yields 1.
		 */
		@Override
		public int getItemViewType(int position) {
			int type = super.getItemViewType(position);
			try{
				messageType = coll.get(position).getMessageType();
				if(messageType == 1){
					type = SEND_TEXT;
				}else if(messageType == 2){
					type = SEND_PIC;
				}else if(messageType == 3){
					type = RECEIVE_TEXT;
				}else if(messageType == 4){
					type = RECEIVE_PIC;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return type;
		}
		/* 
		 * (non-Javadoc)
		 * @see android.widget.BaseAdapter#getViewTypeCount()
		 * 返回view的类别
		 */
		@Override
		public int getViewTypeCount() {
			return 4;
		}
	
		/* (non-Javadoc)
		* @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		* 
		* 返回View
		*/
		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Repeats the type mapping locally and inflates a fresh row on every call instead of
			// reusing convertView.
			entity = coll.get(position);	
			
			// Starts at -1 so that an unmapped message type falls to the switch default.
			int type = -1;
			try{
				messageType = coll.get(position).getMessageType();
				if(messageType == 1){
					type = SEND_TEXT;
				}else if(messageType == 2){
					type = SEND_PIC;
				}else if(messageType == 3){
					type = RECEIVE_TEXT;
				}else if(messageType == 4){
					type = RECEIVE_PIC;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			final ViewHolder holder = new ViewHolder();
			
			switch (type) {
				case SEND_TEXT:
					// Inflates through the base context of ctx, so ctx must be a ContextWrapper
					// such as the application context.
					convertView = View.inflate(((ContextWrapper)ctx).getBaseContext(),
							R.layout.chatting_item_msg_text_right, null);
					holder.chatContent = (TextView) convertView
							.findViewById(R.id.tv_chatcontent);
					if(entity.getContent() != null){
						// String.replace is literal, not a regex. The asterisk variant must be
						// replaced before the shorter escaped tag, or "a<br \/>*b" would become
						// "a\n*b" instead of "a\nb". The rewritten text is stored back into the
						// item, so later getView calls find no tags.
						if(entity.getContent() != null && entity.getContent().contains("<br \\/>*")){
							entity.setContent(entity.getContent().replace("<br \\/>*", "\n"));
						}
						if(entity.getContent() != null && entity.getContent().contains("<br \\/>")){
							entity.setContent(entity.getContent().replace("<br \\/>", "\n"));
						}
						if(entity.getContent() != null && entity.getContent().contains("<br />")){
							entity.setContent(entity.getContent().replace("<br />", "\n"));
						}
						if(entity.getContent() != null && entity.getContent().contains("<br/>")){
							entity.setContent(entity.getContent().replace("<br/>", "\n"));
						}
						holder.chatContent.setText(entity.getContent());
					}
					break;
				
				case RECEIVE_TEXT:
					convertView = View.inflate(((ContextWrapper)ctx).getBaseContext(),
							R.layout.chatting_item_msg_text_left, null);
					holder.chatContent = (TextView) convertView
							.findViewById(R.id.tv_chatcontent);
					// A null content, such as a pushed message whose JSON failed to parse, leaves
					// the bubble text unset.
					if(entity.getContent() != null){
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
				// Picture rows bind no content here; only the time and avatar below are set.
				case SEND_PIC:
					break;
				case RECEIVE_PIC:
					break;
				default:
					break;
			}
			
			convertView.setTag(holder);
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_sendtime);
			holder.photoImageView = (ImageView) convertView.findViewById(R.id.iv_userhead);
			
			// Shows the time only when it differs from the previous row's dateline; row 0 always
			// shows it. For example, rows 4 and 5 with equal datelines hide row 5's time.
			if(position > 0){
				if(coll.get(position).getDateline().equals(coll.get(position - 1).getDateline())){
					holder.time.setVisibility(View.GONE);
				}else{
					holder.time.setVisibility(View.VISIBLE);
					holder.time.setText(entity.getDateline());
				}
			}else{
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(entity.getDateline());
			}
			
			// Own sent text (type 1) loads the local avatar keyed by the user's id twice; every
			// other type uses the user's id plus the contact's auid.
			if(coll.get(position).getMessageType() == 1){
				Bitmap bmpDefaultPics = CSTFileManager.getInstance().loadBitmapFromLocal(String.valueOf(CSTNet.getUserID(getApplicationContext())), 
						String.valueOf(CSTNet.getUserID(getApplicationContext())));
				if(bmpDefaultPics != null){
					holder.photoImageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(bmpDefaultPics));
				}else{
					// Falls back to the async loader. Its callback later sets the rounded image,
					// or a default drawable on failure, while a cached drawable returned at once
					// is applied right away.
					CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(getApplicationContext());
					Drawable cachedImage = asyncImageLoader.loadDrawable("", new CSTAsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							if(imageDrawable != null){
								holder.photoImageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(imageDrawable)));
							}else{
								holder.photoImageView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);									
							}
						}
					});
					if(cachedImage != null){
						holder.photoImageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(cachedImage)));
					}
				}
			}else{
				Bitmap bmpDefaultPics = CSTFileManager.getInstance().loadBitmapFromLocal(String.valueOf(CSTNet.getUserID(getApplicationContext())), 
						String.valueOf(chatMessageItem.getAuid()));
				if(bmpDefaultPics != null){
					holder.photoImageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(bmpDefaultPics));
				}else{
					CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(getApplicationContext());
					Drawable cachedImage = asyncImageLoader.loadDrawable("", new CSTAsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							if(imageDrawable != null){
								holder.photoImageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(imageDrawable)));
							}else{
								holder.photoImageView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);									
							}
						}
					});
					if(cachedImage != null){
						holder.photoImageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(cachedImage)));
					}
				}
			}
			return convertView;
		}
		
		class ViewHolder
		{
			TextView chatContent;
			TextView time;
			ImageView photoImageView;
		}
		
		private void resetViewHolder(ViewHolder holder){

		}
	}
	
	/**
	 * 获取与客户聊天记录的线程类
	 */
	class RequestThread implements Runnable{
		@Override
		public void run() {
			// Exactly one message is posted per run, from finally: what 4 after the reply is
			// parsed, or what 30 with the exception text.
			Message msg = new Message();
			try{
				String api = "http://203.0.113.10/5/index.php?mod=message&code=ainfo";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				
				// Identifies the conversation by the contact's auid and suid plus the session's
				// advid.
				parames.add(new BasicNameValuePair("auid", String.valueOf(chatMessageItem.getAuid())));
				parames.add(new BasicNameValuePair("suid", String.valueOf(chatMessageItem.getSuid())));
				parames.add(new BasicNameValuePair("advid", String.valueOf(returnResult.getAdvid())));
				
				String temp = Netlibrary.PostData2Url(api, parames);
				chatBackReturn = JsonHelper.toChatBackReturn(temp,getApplicationContext());
				
				msg.what = 4;
			}catch( Exception e ) {
				msg.obj = e.getMessage();
				msg.what = 30;
			}finally{
				if( handler != null )
					handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 发送消息给客户的线程类
	 */
	class SendContentThread implements Runnable{
		@Override
		public void run() {
			// Reads sendContent at run time and posts what 8 on success or what 30 on any
			// exception, including a parse failure.
			Message msg = new Message();
			try{
				String api = "http://203.0.113.10/5/index.php?mod=message&code=asend";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("auid", String.valueOf(chatMessageItem.getAuid())));
				parames.add(new BasicNameValuePair("suid", chatMessageItem.getSuid() + ""));
				parames.add(new BasicNameValuePair("content", sendContent));
				
				String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				
				msg.what = 8;
				
			}catch( Exception e ) {
				msg.obj = e.getMessage();
				msg.what = 30;
			}finally{
				if( handler != null )
					handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 消息接收、处理线程类
	 */
	class UIHandler extends Handler { 
		/**
		 * With no looper argument, the handler binds to the creating thread's looper, which is the
		 * main thread when made in initData.
		 */
		public UIHandler() { 
		} 
	
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) { 
			super(looper); 
		}
		
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) { 
			// Case 4 handles the history result, case 8 the send result, and case 30 a failure
			// from either worker.
			switch (msg.what) { 
			
				case 4:
					busy = false;
					progressBar.setVisibility(View.GONE);				
					// A sys ret of 100 means success. The list is reversed, and setSelection(size)
					// scrolls to the last row, since ListView clamps a position past the end.
					if(chatBackReturn.getSys() != null && 100 == chatBackReturn.getSys().getRet()){
						messageList = chatBackReturn.getItems();
						Collections.reverse(messageList);
						mAdapter = new ChatMsgViewAdapter(getApplicationContext(), messageList);
						mListView.setAdapter(mAdapter);
						mListView.setSelection(messageList.size());
					}else{
						// Error code "60002" shows the chat notice and disables the send button;
						// any other failure only toasts.
						if("60002".equals(chatBackReturn.getErrorcode())){
							chatnotice.setVisibility(View.VISIBLE);
							sendButton.setEnabled(false);
							sendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sendmessage_button_press));
						}else{
							Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 30: 
					// Clears both flags because message 30 does not say which worker failed.
					busy = false;
					send = false;
					progressBar.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
					break;
				case 8:
					send = false;
					// On success, hides the keyboard, clears the input and appends a type 1 item
					// with the current time, so the sent text shows without refetching.
					if(sendFeedBackReturn.getSys() != null && 100 == sendFeedBackReturn.getSys().getRet()){
					
						//隐藏软键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(
				                Context.INPUT_METHOD_SERVICE);
				    	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
				            InputMethodManager.HIDE_NOT_ALWAYS); 
				    	inputEditText.setText("");
					
				    	ChatBackItem chatBackItem = new ChatBackItem();
				    	chatBackItem.setDateline(CSTDateUtil.getDateLine(CSTDateUtil.getMillis()));
				    	chatBackItem.setMessageType(1);
				    	chatBackItem.setContent(sendContent);
				    	messageList.add(chatBackItem);
				    	// mAdapter stays null until a history fetch succeeds, so the append is
				    	// then not redrawn.
				    	if(mAdapter != null){
							mAdapter.notifyDataSetChanged();
						}
						
						mListView.setSelection(messageList.size());
					}else{
						Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
					}
					break;
					
				default:  
					break; 
			} 
		} 
	};

	/**
	 * 接收到消息时得处理函数
	 */
	
	private MessageReceiver mMessageReceiver;
	/**
	 * A broadcast must carry exactly this action, or onReceive ignores it.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	
	/**
	 * Static, so it reflects whichever instance was last resumed or paused.
	 */
	public static boolean isForeground = false;
	
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, as registered without a handler, so it changes messageList
			// on the same thread as UIHandler.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(messge + "\n");
				// Extras are appended only when ExampleUtil.isEmpty reports them non-empty.
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(extras + "\n");
				}
				
				ChatBackItem chatBackItem = new ChatBackItem();
		    	chatBackItem.setDateline(CSTDateUtil.getDateLine(CSTDateUtil.getMillis()));
		    	// Type 3 maps to RECEIVE_TEXT, so pushed messages use the left bubble.
		    	chatBackItem.setMessageType(3);
		    	// Content is the "content" string of the JSON parsed from the combined text. On a
		    	// parse error the exception is printed and the item is still added with null
		    	// content.
		    	try {
					chatBackItem.setContent(new JSONObject(showMsg.toString()).getString("content").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	messageList.add(chatBackItem);
		    	if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}
				
				mListView.setSelection(messageList.size());
			}
		}
	}
}
