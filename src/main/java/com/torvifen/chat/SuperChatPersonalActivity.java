/*
 * Shows one chat conversation: it loads the history from the server, lets the user send text
 * replies, and appends messages that arrive by broadcast. Each network call runs on a plain
 * background thread that stores its parsed reply in a field and posts a numbered Message (4 for
 * history, 8 for a send, 27 for the read call, 30 for any failure) to UIHandler, which then
 * updates the UI on the main thread. The boolean flags busy, send and clearbusy each stop a second
 * copy of their request from starting while one is running. messageList is the list the adapter
 * holds, so every change to it is followed by notifyDataSetChanged or a new adapter.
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

import com.torvifen.home.SuperSaleWorkBenchMainActivity;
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
import com.torvifen.serviceworkbench.CSTSuperSaleGuestDataActivity;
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
 * Expects extras "id", "chatMessageItem" and "returnResult" in the starting intent; initData reads
 * them with no null checks.
 */
public class SuperChatPersonalActivity   extends Activity implements View.OnClickListener{

	/**
	 * Set only by the avatar button so that onPause plays the forward slide animation instead of
	 * the back animation; onPause resets it.
	 */
	private boolean gotoNext=false;
	private UIHandler handler;
	private TextView title;
	private TextView chatnotice;
	/**
	 * Starts empty and is replaced wholesale by the loaded history in case 4, so the receiver and
	 * the send handler append to whichever list is current.
	 */
	private List<ChatBackItem> messageList=new ArrayList<ChatBackItem>();
	private ChatMsgViewAdapter mAdapter;
	private Button userpicButton,sendButton;
	private ImageButton gobackButton;
	private EditText inputEditText;
	private String sendContent;
	private String userid;
	private ChatMessageItem chatMessageItem;
	private MainReturn returnResult;
	private RelativeLayout title_layout;
	private ProgressBar  progressBar;
	private SendFeedBackReturn sendFeedBackReturn;
	private SendFeedBackReturn clearFeedBackReturn;
	private ChatBackReturn chatBackReturn;
	private ListView mListView;
	private boolean isReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatpersonal);
		initView();
		initData();
		registerMessageReceiver();
	}
	public void initView() {
		
		chatnotice=(TextView) findViewById(R.id.chat_notice);
		
		title=(TextView) findViewById(R.style.AppBaseTheme);
		
		userpicButton=(Button) findViewById(R.id.userpic);
		userpicButton.setOnClickListener(this);
		
		sendButton=(Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		
		gobackButton=(ImageButton) findViewById(R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		
		
		inputEditText=(EditText) findViewById(R.id.et_sendmessage);
		
		
		title_layout=(RelativeLayout) findViewById(R.id.rl_layout);
		// Both touch listeners hide the soft keyboard and return false, so the touch is not
		// consumed and the list can still scroll.
		title_layout.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
					return false;
			}});
		
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
					return false;
			}});
		progressBar=(ProgressBar) findViewById(R.id.login_processbar);
		
	}
	

	/**
	 * Builds each row from scratch on every call, choosing a right-hand (sent) or left-hand
	 * (received) text layout by the item's server messageType.
	 */
	class ChatMsgViewAdapter extends BaseAdapter {
		
		/**
		 * View-type constants are the adapter's own numbering, 0 to 3, matching getViewTypeCount;
		 * they differ from the server's messageType values 1 to 4.
		 */
		private static final int RECEIVE_TEXT = 1;

		private static final int SEND_TEXT =  0;
		
		private static final int SEND_PIC =  2;
		
		private static final int RECEIVE_PIC = 3;
		    
		private List<ChatBackItem> coll;

		private Context ctx;

		private LayoutInflater mInflater;

		private ChatBackItem entity;
		/**
		 * Shared scratch field written by both getItemViewType and getView; it holds no state
		 * between calls.
		 */
		private int messageType=-1;
		public ChatMsgViewAdapter(Context context, List<ChatBackItem> coll) {
			ctx = context;
			this.coll = coll;
			mInflater=LayoutInflater.from(ctx);
		}

		public int getCount() {
			return coll.size();
		}

		/**
		 * Returns the position itself rather than the ChatBackItem; callers read items straight
		 * from coll.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			int type = super.getItemViewType(position);
			 	 try {
					messageType=coll.get(position).getMessageType();
					if(messageType==1) {
						type = SEND_TEXT;
					}
					if(messageType==2) {
						type = SEND_PIC;
					}
					if(messageType==3) {
						type = RECEIVE_TEXT;
					}
					if(messageType==4) {
						type = RECEIVE_PIC;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		
			return type;
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView, ViewGroup parent) {
			entity = coll.get(position);
			// Starts at -1 so that an unmapped messageType matches no case and takes the default
			// branch.
			int type=-1;
			try {
				messageType=coll.get(position).getMessageType();
				if(messageType==1) {
					type = SEND_TEXT;
				}
				if(messageType==2) {
					type = SEND_PIC;
				}
				if(messageType==3) {
					type = RECEIVE_TEXT;
				}
				if(messageType==4) {
					type = RECEIVE_PIC;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A fresh holder per call; it is stored as the tag but never read back, since rows are
			// not reused.
			final ViewHolder holder = new ViewHolder();
			switch (type) {
			case SEND_TEXT:
				// Inflates with the base context of the wrapper passed in, which requires ctx to
				// be a ContextWrapper; the application context the activity passes is one.
				convertView = View.inflate(((ContextWrapper) ctx).getBaseContext(),R.layout.chatting_item_msg_text_right, null);
				holder.chatContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				if(entity.getContent()!=null) {
					
					// String.replace works on literal text, not a regex, so each check targets one
					// exact break-tag spelling, including the backslash-escaped forms. The first
					// check strips the longer form with the trailing asterisk before the shorter
					// one can match inside it. The cleaned text is written back into the item, so
					// later getView calls find no tags left.
					if (entity.getContent().contains("<br \\/>*")) {
						entity.setContent(entity.getContent().replace("<br \\/>*","\n"));
					}
					if (entity.getContent().contains("<br \\/>")) {
						entity.setContent(entity.getContent().replace("<br \\/>","\n"));
					}
					if (entity.getContent().contains("<br />")) {
						entity.setContent(entity.getContent().replace("<br />","\n"));
					}
					if (entity.getContent().contains("<br/>")) {
						entity.setContent(entity.getContent().replace("<br/>","\n"));
					}
					
					
					holder.chatContent.setText(entity.getContent());
				}
				break;
			case RECEIVE_TEXT:
				convertView = View.inflate(((ContextWrapper) ctx).getBaseContext(),R.layout.chatting_item_msg_text_left, null);
				holder.chatContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				// Same tag-to-newline cleanup as the sent branch, in the same order, for received
				// text.
				if(entity.getContent()!=null) {
				
				if (entity.getContent().contains("<br \\/>*")) {
				entity.setContent(entity.getContent().replace("<br \\/>*","\n"));
				}
				if (entity.getContent().contains("<br \\/>")) {
				entity.setContent(entity.getContent().replace("<br \\/>","\n"));
				}
				if (entity.getContent().contains("<br />")) {
				entity.setContent(entity.getContent().replace("<br />","\n"));
				}
				if (entity.getContent().contains("<br/>")) {
				entity.setContent(entity.getContent().replace("<br/>","\n"));
				}
				
				holder.chatContent.setText(entity.getContent());
				}
				break;
			default:
				break;
			}
			convertView.setTag(holder);
			holder.time = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.photoImageView = (ImageView) convertView.findViewById(R.id.iv_userhead);
			
			// hide the time when it equals the previous message's time
			if(position > 0) { 
				// Example: if rows 3 and 4 both have the dateline "10:05", row 4 hides its time
				// label and row 3 shows it. Row 0 always shows its time.
				if(coll.get(position).getDateline().equals(coll.get(position-1).getDateline())) {
					holder.time.setVisibility(View.GONE);
				}else {
					holder.time.setVisibility(View.VISIBLE);
					holder.time.setText(entity.getDateline());
				}
			}else {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(entity.getDateline());
			}
			
			// messageType 1 is a message sent by this user, so the avatar is looked up in local
			// storage under the logged-in user ID for both key arguments. Other types use the
			// contact's suid as the second key.
			if(coll.get(position).getMessageType()==1) {
				Bitmap bmpDefaultPics = CSTFileManager.getInstance().loadBitmapFromLocal(String.valueOf(CSTNet.getUserID(getApplicationContext())), String.valueOf(CSTNet.getUserID(getApplicationContext())));
				if (bmpDefaultPics != null) {
					holder.photoImageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(bmpDefaultPics));
				}else {
					// On a local miss the async loader is used; its callback sets a rounded bitmap
					// or, if no drawable came back, the default icon.
					CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(getApplicationContext());
					Drawable cachedImage = asyncImageLoader.loadDrawable("",new CSTAsyncImageLoader.ImageCallback() {
			                    		public void imageLoaded(Drawable imageDrawable,String imageUrl) {
			                    			if (imageDrawable != null) {
			                    				holder.photoImageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(imageDrawable)));
			                    			}else {
			                    				holder.photoImageView.setImageResource(R.drawable.nsdk_drawable_rg_ic_view);
			                    				
			                    			}
			                    		}
					 });
					 // A non-null return means the loader already had the drawable, so it is shown
					 // at once without waiting for the callback.
					 if (cachedImage != null) {
						holder.photoImageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(cachedImage)));
					 }
				}
			}else {
				Bitmap bmpDefaultPics = CSTFileManager.getInstance().loadBitmapFromLocal(String.valueOf(CSTNet.getUserID(getApplicationContext())), String.valueOf(chatMessageItem.getSuid()));
				if (bmpDefaultPics != null) {
					holder.photoImageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(bmpDefaultPics));
				}else {
					CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(getApplicationContext());
					Drawable cachedImage = asyncImageLoader.loadDrawable(coll.get(position).getFaceurl(),new CSTAsyncImageLoader.ImageCallback() {
			                    		public void imageLoaded(Drawable imageDrawable,String imageUrl) {
			                    			if (imageDrawable != null) {
			                    				holder.photoImageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(imageDrawable)));
			                    			}else {
			                    				holder.photoImageView.setImageResource(R.drawable.nsdk_drawable_rg_ic_view);
			                    				
			                    			}
			                    		}
					 });
					 if (cachedImage != null) {
						holder.photoImageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(cachedImage)));
					 }
				}
			}
			return convertView;
		}

		@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })

		class ViewHolder {
			TextView chatContent;
			TextView time;
			ImageView photoImageView;
		}
		
		/**
		 * Has an empty body and is never called.
		 */
		private void resetViewHolder(ViewHolder holder) {
			
		}

	}
	
	
	public void initData() {
		// getExtras and both getSerializable results are used without null checks, so a missing
		// extra throws here or on the next line.
		Bundle bundle = this.getIntent().getExtras();
		userid=bundle.getString("id");
		chatMessageItem=(ChatMessageItem) bundle.getSerializable("chatMessageItem");
		returnResult=(MainReturn) bundle.getSerializable("returnResult");
		
		title.setText("与"+chatMessageItem.getName()+"的对话");
		
		
		// Network type 0 is treated as no connection: the history is not requested and a toast is
		// shown instead.
		if(CSTNet.getNetType(getApplicationContext())==0) {
			Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}else {
			// The busy flag keeps a second history request from starting; case 4 or case 30 of
			// UIHandler clears it.
			if(!busy){
				busy=true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread=new RequestThread();
				new Thread(requestThread).start();
			}
		}
		
		// The no-argument Handler constructor binds to the current thread's Looper; this runs in
		// onCreate, so messages are handled on the main thread. Worker threads post only if this
		// field is already set.
		handler=new UIHandler();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		MobclickAgent.onResume(this);
		
		// onCreate has already registered the receiver, so this check prevents a second
		// registration on the first resume. It re-registers after an onPause has unregistered it.
		if(!hasregisterMessageReceiver) {
			registerMessageReceiver();
		}
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		MobclickAgent.onPause(this);
		// The flag guards against unregistering a receiver that is not registered, which would
		// throw IllegalArgumentException.
		if (hasregisterMessageReceiver) {
			unregisterReceiver(mMessageReceiver);
		}
		hasregisterMessageReceiver = false;
		
		if(gotoNext) {
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		}else {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		gotoNext=false;
		
	}
	
	private  MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Static and public, so code outside this class can check whether a chat screen is currently
	 * in the foreground; it is set in onResume and cleared in onPause.
	 */
	public static boolean isForeground = false;

	/**
	 * Uses priority 1000 and, on API 33 and above, registers as not exported, so only broadcasts
	 * from this app's own process reach it.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMessageReceiver, filter);
		}
		hasregisterMessageReceiver = true;
	}
	private boolean hasregisterMessageReceiver=false;
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(messge+"\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(extras+"\n");
				}
				
				ChatBackItem chatBackItem=new ChatBackItem();
				chatBackItem.setDateline(CSTDateUtil.getDateLine(CSTDateUtil.getMillis()));
				chatBackItem.setMessageType(3);
				
				try {
					JSONObject jsonObject = new JSONObject(showMsg.toString());
					// Example: a message of {"content":"hi"} gives an item whose content is "hi".
					// If parsing fails, the item is still added with null content, and getView
					// then leaves its text view empty.
					chatBackItem.setContent(jsonObject.getString("content").toString());
				} catch (JSONException e) {
					e.printStackTrace(); 
				}
				messageList.add(chatBackItem);  
				
				// mAdapter stays null until the history has loaded (case 4), so before that the
				// item only goes into the list.
				if(mAdapter!=null) {
					mAdapter.notifyDataSetChanged();
				}
				// Selecting the list size, one past the last index, scrolls the list to the newest
				// row.
				mListView.setSelection(messageList.size());
				isReceiver=true;
			}
		}
	}
	 
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The back button's id is the same resource constant used when it was looked up in
		// initView, so that value must stay the same in both places.
		case R.style.ListView_defListItem:
			onBack();
			break;
		case R.id.userpic:
			// Marks a forward navigation so that onPause picks the slide-out-left animation.
			gotoNext=true;
			Intent intent = new Intent(getApplicationContext(), CSTSuperSaleGuestDataActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("reporttype", "shouhou");
			bundle.putString("uid", chatMessageItem.getWid());
			bundle.putSerializable("returnResult", returnResult); 
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		case R.id.btn_send:
			
				// The trimmed text is kept in sendContent because both SendContentThread and the
				// success branch of case 8 read it later.
				sendContent=inputEditText.getText().toString().trim();
				if(sendContent!=null&&!sendContent.equals("")) {
					if(CSTNet.getNetType(getApplicationContext())==0) {
						Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
					}else {
						
						// The send flag stops a double tap from posting the same text twice; case
						// 8 or case 30 clears it.
						if(!send) {
							send=true;
							sendContentThread=new SendContentThread();
							new Thread(sendContentThread).start();
						}
					}
				}else {
					Toast.makeText(getApplicationContext(), getString(R.string.inputerror), Toast.LENGTH_SHORT).show();
				}
		       
			break;
		}
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // The hardware back key is consumed and routed through onBack so that the read request
		  // and the return navigation happen just as with the on-screen button.
		  if (keyCode==KeyEvent.KEYCODE_BACK){
              onBack();
              return true;
          }
		 return super.onKeyDown(keyCode, event);
	 }
	/**
	 * Starts the read request without waiting for its result, then returns to the workbench screen
	 * on its second page (position 1) with the user id and returnResult, and finishes this
	 * activity.
	 */
	private void onBack() {
		

		if(CSTNet.getNetType(getApplicationContext())==0) {
			Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}else {
			// The reply only clears clearbusy in case 27, so the stored clearFeedBackReturn is not
			// read by this class.
			if(!clearbusy) {
				clearbusy=true;
				clearContentThread=new ClearContentThread();
				new Thread(clearContentThread).start();
			}
		}
		
		Intent intent = new Intent(getApplicationContext(), SuperSaleWorkBenchMainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("position", 1);
		bundle.putString("id", userid);
		bundle.putSerializable("returnResult", returnResult); 
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		finish();
		
	}
	
	
	private boolean busy;
	private RequestThread requestThread;
	/**
	 * Posts uid (the contact's suid), utype, aid and advid, and parses the reply into
	 * chatBackReturn before signalling code 4. Any exception, including a failed parse, becomes
	 * code 30 with the exception message in obj.
	 */
	class RequestThread implements Runnable{
		@Override
		public void run() {
			Message msg = new Message();
			try {
				 String api = "http://203.0.113.10/5/index.php?mod=market&code=wxinfo";
				 List<NameValuePair> parames = new ArrayList<NameValuePair>();
				 parames.add(new BasicNameValuePair("uid", String.valueOf(chatMessageItem.getSuid())));
				 parames.add(new BasicNameValuePair("utype", chatMessageItem.getUtype())); 
				 parames.add(new BasicNameValuePair("aid", String.valueOf(returnResult.getAid())));
				 parames.add(new BasicNameValuePair("advid",String.valueOf(returnResult.getAdvid())));
		      	 String temp=Netlibrary.PostData2Url(api, parames);
		      	 chatBackReturn = JsonHelper.toChatBackReturn(temp,getApplicationContext());
		      	 msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Posting from finally means exactly one message is sent, either success or
				// failure, whenever the handler exists.
				if(handler != null)
					handler.sendMessage(msg);
			}
		}
	}
	
	private boolean send;
	private SendContentThread sendContentThread;
	/**
	 * Sends the trimmed input with utype fixed to "1"; the parsed reply goes to sendFeedBackReturn
	 * and code 8 is posted.
	 */
	class SendContentThread implements Runnable{
		@Override
		public void run() {
			Message msg = new Message();
			try {
				 String api = "http://203.0.113.10/5/index.php?mod=message&code=wxsend";
				 List<NameValuePair> parames = new ArrayList<NameValuePair>();
				 parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				 parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				 parames.add(new BasicNameValuePair("uid",String.valueOf(chatMessageItem.getSuid())));
				 parames.add(new BasicNameValuePair("utype", "1"));
				 parames.add(new BasicNameValuePair("content", sendContent));
		      	 String temp=Netlibrary.PostData2Url(api, parames);
		      	 sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);		      	 
		      	 msg.what = 8;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if(handler != null)
					handler.sendMessage(msg);
			}
		}
	}
	

	class UIHandler extends Handler {
		public UIHandler() {
			super();
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

	

		@Override
		public void handleMessage(Message msg) {
			
			// Each worker writes its result field before posting, and the post happens after that
			// write, so the case for a code can read the matching field.
			switch (msg.what) {
			case 27:
				clearbusy=false;
				break;
			// A ret of 100 in the sys block means success. The item list is reversed in place
			// before it becomes messageList, and a new adapter is bound to it.
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				if (chatBackReturn.getSys() != null && 100 == chatBackReturn.getSys().getRet()) {
					messageList=chatBackReturn.getItems();
					Collections.reverse(messageList);
					mAdapter=new ChatMsgViewAdapter(getApplicationContext(), messageList);
					mListView.setAdapter(mAdapter);
					mListView.setSelection(messageList.size());
				}else {
					// For error code 60002 the notice is shown and sending is disabled, with the
					// pressed-style background drawn on the send button; any other failure shows a
					// generic request-error toast.
					if("60002".equals(chatBackReturn.getErrorcode())){
						chatnotice.setVisibility(View.VISIBLE);
						sendButton.setEnabled(false);
						sendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sendmessage_button_press));
					}else {
						Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 8:
				send=false;
				if (sendFeedBackReturn.getSys() != null&& 100 == sendFeedBackReturn.getSys().getRet()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    // getCurrentFocus is used for the window token and is not null-checked.
				    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
					inputEditText.setText("");
					// Adds the sent text locally as a type 1 item with the current time, so the
					// row appears without reloading the history.
					ChatBackItem chatBackItem=new ChatBackItem();
					chatBackItem.setDateline(CSTDateUtil.getDateLine(CSTDateUtil.getMillis()));
					chatBackItem.setMessageType(1);
					chatBackItem.setContent(sendContent);
					messageList.add(chatBackItem);
					if(mAdapter!=null) {
						mAdapter.notifyDataSetChanged();
					}
					mListView.setSelection(messageList.size());
				}else {
					// Shows the server's message if there is one, otherwise a fixed notice that
					// the send failed because the 48-hour limit was exceeded; both toasts are
					// centred.
					if(sendFeedBackReturn.getMsg()!=null) {
						Toast toast=Toast.makeText(getApplicationContext(), sendFeedBackReturn.getMsg(), Toast.LENGTH_SHORT);
             	 		toast.setGravity(Gravity.CENTER, 0, 0);
             	 		toast.show();
					}else {
						Toast toast=Toast.makeText(getApplicationContext(), "已超过48小时限制，发送不成功", Toast.LENGTH_SHORT);
             	 		toast.setGravity(Gravity.CENTER, 0, 0);
             	 		toast.show();
					}
				}
				break;
			case 30:
				// Code 30 can come from any of the three workers, so the history and send flags
				// are both reset here.
				busy = false;
				send = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
	private boolean clearbusy;
	private ClearContentThread clearContentThread;
	
	/**
	 * Posts the same uid, utype, aid and advid as the history request to the read endpoint; on
	 * success it signals code 27, which only frees clearbusy.
	 */
	class ClearContentThread implements Runnable{
		@Override
		public void run() {
			Message msg = new Message();
			try {
				 String api = "http://203.0.113.10/5/index.php?mod=message&code=wxread";
				 List<NameValuePair> parames = new ArrayList<NameValuePair>();
				 parames.add(new BasicNameValuePair("uid",String.valueOf(chatMessageItem.getSuid())));
				 parames.add(new BasicNameValuePair("utype", chatMessageItem.getUtype()));
				 parames.add(new BasicNameValuePair("aid", String.valueOf(returnResult.getAid())));
				 parames.add(new BasicNameValuePair("advid",String.valueOf(returnResult.getAdvid())));
		      	 String temp=Netlibrary.PostData2Url(api, parames);
		      	 clearFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
		      	 msg.what = 27;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if(handler != null)
					handler.sendMessage(msg);
			}
		}
	}
	

}
