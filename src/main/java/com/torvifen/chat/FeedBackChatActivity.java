/*
 * Shows the signed-in user's feedback conversation as a chat list and lets them send new feedback
 * text. A RequestThread fetches the list and a SendContentThread posts new text, each on a plain
 * background thread. Each worker stores the parsed reply in a field and posts a message code (4, 8
 * or 30) to UIHandler, which reads that field on the main thread to update the list or show a
 * toast. The busy and send flags keep a second fetch or send from starting while one is still
 * running. A registered broadcast receiver for MESSAGE_RECEIVED_ACTION starts the same refetch
 * that onCreate does.
 */
package com.torvifen.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.ExampleUtil;
import com.torvifen.managerclient.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.FeedBackItem;
import com.torvifen.model.FeedBackReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedBackChatActivity extends Activity  implements View.OnClickListener{
    private String userid;
    private Button sendButton;
    private Button gobackButton;
    private ProgressBar progressBar;
    /**
     * Trimmed input captured in onClick; SendContentThread sends it, and handler case 8 later
     * copies it into the appended item, so it must not change while a send is running.
     */
    private String sendContent;
    /**
     * Set true before a RequestThread starts and cleared in handler cases 4 and 30, so initData
     * and the receiver cannot run two list fetches at the same time.
     */
    private boolean busy;
    private UIHandler handler;
    private RequestThread requestThread;
    private SendContentThread sendContentThread;
    private EditText inputEditText;
    /**
     * Written on the worker thread and read in handler case 4 only after the worker has posted its
     * message.
     */
    private FeedBackReturn feedBackReturn;
    private SendFeedBackReturn sendFeedBackReturn;
    private ListView mListView;
    private ChatMsgViewAdapter mAdapter;
    /**
     * Replaced as a whole in case 4 by the server's list. The adapter holds this same reference,
     * so items added in case 8 appear after notifyDataSetChanged.
     */
    private List<FeedBackItem> messageList=new ArrayList<FeedBackItem>();
    private RelativeLayout title_layout;
    private MainReturn returnResult;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        initView();
        initData();
        registerMessageReceiver();
    }
  

	public void initView(){
        sendButton=(Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        // The view id used here is a constant from com.baidu.navisdk.R.style, and onClick switches
        // on the same constant, so both places must stay identical.
        gobackButton = (Button) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
        gobackButton.setOnClickListener(this);
        inputEditText=(EditText) findViewById(R.id.et_sendmessage);
        title_layout=(RelativeLayout) findViewById(R.id.rl_layout);
        // Touching the title bar or the list hides the keyboard; returning false lets the touch
        // continue to the view's normal handling, such as list scrolling.
        title_layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
				return false;
			}
		});
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
				return false;
			}
		});
        progressBar=(ProgressBar) findViewById(R.id.login_processbar);
    }

    public void initData(){
    	// The extras must be non-null. The "id" value is sent as suid in both requests and is the
    	// key for the stored feedback time.
    	userid=getIntent().getExtras().getString("id");
    	returnResult=(MainReturn) getIntent().getExtras().getSerializable("returnResult");
        //查看反馈信息
        if(CSTNet.getNetType(getApplicationContext())==0){//无网络连接
		    Toast.makeText(getApplicationContext(), this.getString(R.string.neterror),Toast.LENGTH_SHORT).show();
		}else{
			if(this.busy ==false){
				this.busy=true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
        }
    	// The handler is created after the fetch thread has started; workers post their result
    	// only if handler is non-null when they finish.
    	handler=new UIHandler();
    }

    @Override
	public void onClick(View v) {
		switch(v.getId()){
		case com.baidu.navisdk.R.style.ListView_defListItem:
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
			onBackPressed();
			break;
		case R.id.btn_send:
			// Because the text is trimmed, whitespace-only input counts as empty and gets the
			// inputerror toast.
			sendContent=inputEditText.getText().toString().trim();
			if(sendContent!=null&&!sendContent.equals("")){
		    	if(CSTNet.getNetType(getApplicationContext())==0){//无网络连接
				    Toast.makeText(getApplicationContext(), this.getString(R.string.neterror),Toast.LENGTH_SHORT).show();
				}else{
					// The send flag blocks a second send until handler case 8 or 30 clears it;
					// sends show no progress bar.
					if(send ==false){
						send=true;
						sendContentThread = new SendContentThread();
						new Thread(sendContentThread).start();
					}
		        }
			}else{
				 Toast.makeText(getApplicationContext(), this.getString(R.string.inputerror),Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
    
	private boolean send;
	/**
	 * Static, so it is shared by every instance: onResume sets it true and onPause sets it false.
	 */
	public static boolean isForeground = false;
    class UIHandler extends Handler {
		
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L){
			super(L);
		}
		
		public UIHandler(){
			
		}

		/**
		 * Runs on the main thread. Code 4 means the list fetch finished, 8 means the send
		 * finished, and 30 means either worker threw.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy =false;
				progressBar.setVisibility(View.GONE);
				// Success requires a non-null sys block whose ret equals 100; anything else shows
				// the requesterror toast.
				if(feedBackReturn.getSys()==null||100!=feedBackReturn.getSys().getRet()){
					Toast.makeText(getApplicationContext(),getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}else{
					CSTSQLiteDateBaseService sqliteBaseService = CSTSQLiteDateBaseService.getInstance(getApplicationContext());
					// The stored time becomes the greeting's dateline. When none is stored, the
					// current time is formatted and saved through updateUserSetting, so the
					// greeting keeps that first timestamp on later visits.
					String feedBackTime=sqliteBaseService.getUserFeedBackTime(userid);
					messageList=feedBackReturn.getItems();
					FeedBackItem feedBackItem=new FeedBackItem();
					if(feedBackTime==null||feedBackTime.equals("")){
						feedBackTime=CSTDateUtil.getDateForMateYear(CSTDateUtil.getMillis()+"");
						feedBackItem.setDateline(feedBackTime);
						sqliteBaseService.updateUserSetting(userid, feedBackTime);
					}else{
						feedBackItem.setDateline(feedBackTime);
					}
					// Type 3 renders as received text on the left. Inserting at index 0 keeps the
					// fixed greeting as the first row above the server items.
					feedBackItem.setMessageType(3);
					feedBackItem.setContent("您好,我是车商通SCRM的产品经理,欢迎您给我们提反馈意见，我们很重视您的感受和建议！");
					messageList.add(0,feedBackItem);
					mAdapter=new ChatMsgViewAdapter(getApplicationContext(),messageList);
					mListView.setAdapter(mAdapter);
					// Selecting position size() scrolls the list toward the newest message at the
					// end.
					mListView.setSelection(messageList.size());
				}
				break;
			case 8:
				send=false;
				if(sendFeedBackReturn.getSys()==null||100!=sendFeedBackReturn.getSys().getRet()){
					Toast.makeText(getApplicationContext(),getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}else{
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					// getCurrentFocus() must return a view here, because its window token is used
					// to hide the keyboard.
					imm.hideSoftInputFromWindow(FeedBackChatActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
					inputEditText.setText("");
					FeedBackItem feedBackItem=new FeedBackItem();
					// The timestamp is the local time when the reply arrived, not a server value;
					// type 1 renders as sent text on the right.
					feedBackItem.setDateline(CSTDateUtil.getDateForMateYear(CSTDateUtil.getMillis()+""));
					feedBackItem.setMessageType(1);
					feedBackItem.setContent(sendContent);
					messageList.add(feedBackItem);
					// mAdapter is null until a fetch succeeds; the item is still added to
					// messageList, and the next successful fetch replaces that list.
					if(mAdapter!=null){
						mAdapter.notifyDataSetChanged();
					}
					mListView.setSelection(messageList.size());
				}
				break;
			// Clears both flags because either worker may have failed; the exception text in
			// msg.obj is not shown.
			case 30:
				busy =false;
				send=false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			}
		}
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		MobclickAgent.onResume(this); 
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		MobclickAgent.onPause(this);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	}
	
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	private boolean hasregisterMessageReceiver=false; 
	@Override
	protected void onDestroy() {
		// The receiver is unregistered only after registration succeeded, because unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		if(hasregisterMessageReceiver){
			unregisterReceiver(mMessageReceiver);
		}
		super.onDestroy();
	}
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		// From Android 13 on, registerReceiver takes an export flag; RECEIVER_NOT_EXPORTED
		// delivers only broadcasts sent from inside this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMessageReceiver, filter);
		}
		hasregisterMessageReceiver=true;
	}
	
	private MessageReceiver mMessageReceiver;
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// For a matching action, this runs the same guarded refetch as initData; a fetch
			// already in progress makes the broadcast a no-op.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append( extras + "\n");
				}
		    	if(CSTNet.getNetType(getApplicationContext())==0){//无网络连接
				    Toast.makeText(getApplicationContext(), FeedBackChatActivity.this.getString(R.string.neterror),Toast.LENGTH_SHORT).show();
				}else{
					if(busy ==false){
						busy=true;
						progressBar.setVisibility(View.VISIBLE);
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
		        }
			}
		}
	}
		
    class RequestThread implements Runnable{

		@Override
		public void run() {
			// The Message is created before the try block, so the finally block always has one to
			// send: what is 4 on success or 30 on any exception.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=other&code=feedlist";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("suid", userid));
				// Posts suid as a form field; JsonHelper parses the raw response into
				// feedBackReturn.
				String temp = Netlibrary.PostData2Url(api, parames);
				feedBackReturn=JsonHelper.toFeedBackReturn(temp,getApplicationContext());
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
    
    class SendContentThread implements Runnable{

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=other&code=feedback";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// Reads aid from the MainReturn passed in the intent; if returnResult is null, the
				// exception sends code 30.
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("suid", userid));
				parames.add(new BasicNameValuePair("content", sendContent));
				String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn=JsonHelper.toSendFeedBackReturn(temp);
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
    
    class ChatMsgViewAdapter extends BaseAdapter {

    	/**
    	 * Scratch value that getItemViewType and getView overwrite on every call; it carries no
    	 * state between rows.
    	 */
    	private int messageType=-1;

        private static final int SEND_TEXT = 0;

        private static final int RECEIVE_TEXT = 1;

        private static final int SEND_PIC  =2;
        
        private static final int RECEIVE_PIC  =3;


        private List<FeedBackItem> coll;

        private LayoutInflater mInflater;
        private FeedBackItem entity;
        private Context ctx;
        public ChatMsgViewAdapter(Context context, List<FeedBackItem> coll) {
        	ctx=context;
            this.coll = coll;
            mInflater = LayoutInflater.from(ctx);
        }

        public int getCount() {
            return coll.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        // message types: 1 sent text, 2 sent image, 3 received text, 4 received image
        public int getItemViewType(int position) {
        	// BaseAdapter's default is 0, which equals SEND_TEXT, so unlisted types map there. For
        	// example, messageType 3 maps to RECEIVE_TEXT (1).
        	int chatMessageType = super.getItemViewType(position);
        	try {
				messageType=coll.get(position).getMessageType();
				if(messageType==1){
					chatMessageType=SEND_TEXT;
				}
				if(messageType==3){
					chatMessageType=RECEIVE_TEXT;
				}
				if(messageType==2){
					chatMessageType=SEND_PIC;
				}
				if(messageType==4){
					chatMessageType=RECEIVE_PIC;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        	return chatMessageType;
        }

        public int getViewTypeCount() {
            // Must cover every value getItemViewType returns, which is 0 to 3.
            return 4;
        }

        class ViewHolder {
            public TextView chatContent;
            public TextView time;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
            ViewHolder holder = null;
            entity= coll.get(position);
        	int chatMessageType = -1;
        	try {
				messageType=coll.get(position).getMessageType();
				if(messageType==1){
					chatMessageType=SEND_TEXT;
				}
				if(messageType==3){
					chatMessageType=RECEIVE_TEXT;
				}
				if(messageType==2){
					chatMessageType=SEND_PIC;
				}
				if(messageType==4){
					chatMessageType=RECEIVE_PIC;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        	// A fresh holder and view are built on every call, and the incoming convertView is not
        	// reused.
        	holder = new ViewHolder();
        	// Only SEND_TEXT and RECEIVE_TEXT inflate a layout here.
        	switch(chatMessageType){
        	case SEND_TEXT:
                // Casting ctx requires it to be a ContextWrapper; the adapter is given the
                // application context.
                convertView = View.inflate(((ContextWrapper) ctx).getBaseContext(), R.layout.feedback_item_msg_text_right, null);
                holder.chatContent= (TextView) convertView.findViewById(R.id.tv_chatcontent);
                holder.chatContent.setText(entity.getContent());
        		break;
        	case RECEIVE_TEXT:
                convertView = View.inflate(((ContextWrapper) ctx).getBaseContext(), R.layout.feedback_item_msg_text_left, null);
                holder.chatContent= (TextView) convertView.findViewById(R.id.tv_chatcontent);
               	holder.chatContent.setText(entity.getContent());
        		break;
        	}
        	convertView.setTag(holder);
        	holder.time= (TextView) convertView.findViewById(R.id.tv_sendtime);
        	// Rows 0 and 1 always show their time. From row 2 on, the time is hidden when the
        	// dateline equals the previous row's: for example, row 3 hides its time if its
        	// dateline matches row 2's.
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
            return convertView;
        }
      
    	private void resetViewHolder(ViewHolder holder){
    	}
    }
}
