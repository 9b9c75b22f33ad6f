/*
 * Shows one customer conversation: it loads the history from the server on a background thread,
 * lets the user send text, and appends messages pushed in through a local broadcast. Each of three
 * worker runnables posts to the server, stores its parsed reply in a field, and sends UIHandler a
 * Message code (4 history, 8 send, 27 clear, 30 failure), which updates the views on the main
 * thread. Guard flags keep at most one history, send or clear request of each kind running at a
 * time, and the handler clears them. ChatMsgViewAdapter renders messageList, which the handler,
 * the send echo and the receiver all append to, so the list instance must stay the one the adapter
 * holds. The extras "id", "from", "chatMessageItem" and "returnResult" must be in the launching
 * intent before initData runs.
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
import android.provider.MediaStore;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.guest.CSTGuestDataActivity;
import com.torvifen.home.SaleWorkBenchMainActivity;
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

public class ChatPersonalActivity extends Activity implements View.OnClickListener {

	private TextView title;
	private ListView mListView;
	private ProgressBar progressBar;
	private EditText inputEditText;
	private Button sendButton;
	/**
	 * Starts as an empty list, so the receiver can append before the history arrives. Case 4 of
	 * UIHandler then replaces it with the server's items and builds the adapter around that
	 * instance, so items appended earlier are not carried over.
	 */
	private List<ChatBackItem> messageList = new ArrayList<ChatBackItem>();
	private ChatMsgViewAdapter mAdapter;
	/**
	 * Each flag is set before its worker thread starts and cleared in UIHandler: busy for the
	 * history load (codes 4 and 30), send for posting a message (codes 8 and 30), and clearbusy
	 * for the clear request (code 27). While a flag is set, a repeated request of that kind is
	 * ignored.
	 */
	private boolean busy, send, clearbusy;
	/**
	 * sendContent holds the trimmed text being sent; the send worker posts it and UIHandler reuses
	 * it to build the local echo of the message. userid is passed back to the workbench screen on
	 * exit.
	 */
	private String sendContent, userid;
	private UIHandler handler;
	private SendContentThread sendContentThread;
	private RequestThread requestThread;
	private ChatBackReturn chatBackReturn;
	private SendFeedBackReturn sendFeedBackReturn, clearFeedBackReturn;
	private RelativeLayout title_layout;
	private String from;
	private ImageButton gobackButton;
	/**
	 * Chooses the exit animation in onPause: true gives the left slide and false the right slide.
	 * Only the avatar button sets it, and onPause resets it on every pause.
	 */
	private boolean gotoNext = false;
	private TextView chatnotice;
	private Button userpicButton;
	private boolean isReceiver;
	private LinearLayout moreLayout;
	private LinearLayout tupianBtn, youhuiquanBtn, jikeBtn, tuwenBtn,
			hongbaoBtn;
	/**
	 * The customer this screen talks to. Its name fills the title, its suid is the uid in every
	 * request, and its last-interaction time decides the 48-hour send rule.
	 */
	private ChatMessageItem chatMessageItem;
	private ImageView btn_more, btn_phiz;
	private GridView phizGridView;
	/**
	 * Account context passed in by the caller. Its aid and advid go with each request, and it is
	 * forwarded to the other app screens opened from here.
	 */
	private MainReturn returnResult;
	private LinearLayout shangpinBtn;
	/**
	 * Static, so it reflects whether an instance is currently between onResume and onPause, and
	 * other code can read it without a reference to the activity.
	 */
	public static boolean isForeground = false;
	/**
	 * Tracks registration so that onResume does not register a second receiver after onCreate
	 * already did, and onPause unregisters only when one is registered.
	 */
	private boolean hasregisterMessageReceiver = false;
	/**
	 * Broadcast action matched by MessageReceiver; KEY_MESSAGE and KEY_EXTRAS name the string
	 * extras it reads.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	private MessageReceiver mMessageReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatpersonal);
		initView();
		initData();
		// The receiver is registered here and also in onResume; the flag set by
		// registerMessageReceiver makes the first onResume skip a second registration.
		registerMessageReceiver();
	}

	public void initView() {
		title = (TextView) findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
		chatnotice = (TextView) findViewById(R.id.chat_notice);
		userpicButton = (Button) findViewById(R.id.userpic);
		userpicButton.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		gobackButton = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		btn_more = (ImageView) findViewById(R.id.btn_more);
		btn_phiz = (ImageView) findViewById(R.id.btn_phiz);
		btn_more.setOnClickListener(this);
		btn_phiz.setOnClickListener(this);
		inputEditText = (EditText) findViewById(R.id.et_sendmessage);
		title_layout = (RelativeLayout) findViewById(R.id.rl_layout);
		// Touching the title bar or the list hides the soft keyboard. Returning false leaves the
		// event unconsumed, so the view still handles it, for example scrolling the list.
		title_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(ChatPersonalActivity.this.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(ChatPersonalActivity.this.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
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

	public void initData() {
		// All four extras are read without null checks, so the launching screen must supply them;
		// chatMessageItem and returnResult also feed the uid, aid and advid of every request.
		userid = this.getIntent().getExtras().getString("id");
		from = this.getIntent().getExtras().getString("from");
		chatMessageItem = (ChatMessageItem) this.getIntent().getExtras()
				.getSerializable("chatMessageItem");
		returnResult = (MainReturn) this.getIntent().getExtras()
				.getSerializable("returnResult");
		title.setText("与" + chatMessageItem.getName() + "的对话");
		// A network type of 0 is treated as offline: no request is made, only a toast is shown,
		// and the list stays empty.
		if (CSTNet.getNetType(this.getApplicationContext()) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(this.getApplicationContext(),
					this.getString(R.string.neterror), Toast.LENGTH_SHORT)
					.show();
		}
		handler = new UIHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		MobclickAgent.onResume(this);
		// onCreate has already registered the receiver, so this is skipped on the first resume;
		// after a pause the receiver is registered again here.
		if (!hasregisterMessageReceiver) {
			registerMessageReceiver();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		MobclickAgent.onPause(this);
		// Because the receiver is unregistered here, pushed messages are not added to the list
		// while the screen is paused.
		if (hasregisterMessageReceiver) {
			unregisterReceiver(mMessageReceiver);
		}
		hasregisterMessageReceiver = false;
		// gotoNext is true only after the avatar tap, which gives the forward slide; any other
		// pause, such as leaving via back, uses the backward slide.
		if (gotoNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		gotoNext = false;
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only affects ordering among ordered broadcasts; the filter accepts just
		// MESSAGE_RECEIVED_ACTION.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		// From Android 13 a runtime-registered receiver can be marked not exported, so broadcasts
		// from other apps cannot reach it; older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMessageReceiver, filter);
		}
		hasregisterMessageReceiver = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBack();
			break;
		case R.id.userpic:
			// Marks this as forward navigation, so the following onPause keeps the left-slide
			// animation instead of switching to the right slide.
			gotoNext = true;
			Intent intent = new Intent(this.getApplicationContext(),
					CSTGuestDataActivity.class);
			Bundle bundle = new Bundle();
			// The guest data screen is opened with report type "shouhou" and the customer's suid
			// as "uid".
			bundle.putString("reporttype", "shouhou");
			bundle.putString("uid", String.valueOf(chatMessageItem.getSuid()));
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			this.startActivity(intent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		case R.id.btn_more:
			// Toggles the panel of extra action buttons between visible and gone.
			if (moreLayout.getVisibility() != View.VISIBLE) {
				moreLayout.setVisibility(View.VISIBLE);
			} else {
				moreLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_send:
			// The text is trimmed first, so input of only spaces counts as empty and shows the
			// input error instead of sending.
			sendContent = inputEditText.getText().toString().trim();
			if (sendContent == null || sendContent.equals("")) {
				Toast.makeText(this.getApplicationContext(),
						this.getString(R.string.inputerror),
						Toast.LENGTH_SHORT).show();
			} else {
				if (CSTNet.getNetType(this.getApplicationContext()) != 0) {
					// A second tap while a send is running is dropped; UIHandler clears send on
					// code 8 or 30.
					if (!send) {
						send = true;
						sendContentThread = new SendContentThread();
						new Thread(sendContentThread).start();
					}
				} else {
					Toast.makeText(this.getApplicationContext(),
							this.getString(R.string.neterror),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.tupian_ll:
			// Opens the system picker for images from external storage; the result comes back
			// under request code 1000.
			Intent intent2 = new Intent(Intent.ACTION_PICK, null);
			intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent2, 1000);
			break;
		case R.id.youhuiquan_ll:
			// Each panel button from here on opens its screen with returnResult as its only extra
			// and then plays the forward slide.
			Intent Dintent = new Intent(this.getApplicationContext(),
					DiscountCouponActivity.class);
			Bundle Dbundle = new Bundle();
			Dbundle.putSerializable("returnResult", returnResult);
			Dintent.putExtras(Dbundle);
			this.startActivity(Dintent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		case R.id.jikebaoming_ll:
			Intent Jintent = new Intent(this.getApplicationContext(),
					JKBMActivity.class);
			Bundle Jbundle = new Bundle();
			Jbundle.putSerializable("returnResult", returnResult);
			Jintent.putExtras(Jbundle);
			this.startActivity(Jintent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		case R.id.tuwen_ll:
			Intent ttintent = new Intent(this.getApplicationContext(),
					TuwenActivity.class);
			Bundle ttbundle = new Bundle();
			ttbundle.putSerializable("returnResult", returnResult);
			ttintent.putExtras(ttbundle);
			this.startActivity(ttintent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		case R.id.hongbao_ll:
			Intent Hintent = new Intent(this.getApplicationContext(),
					HongbaoActivity.class);
			Bundle Hbundle = new Bundle();
			Hbundle.putSerializable("returnResult", returnResult);
			Hintent.putExtras(Hbundle);
			this.startActivity(Hintent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		case R.id.shangpin_ll:
			Intent Nintent = new Intent(this.getApplicationContext(),
					ShangpinActivity.class);
			Bundle Nbundle = new Bundle();
			Nbundle.putSerializable("returnResult", returnResult);
			Nintent.putExtras(Nbundle);
			this.startActivity(Nintent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back is routed through onBack and consumed, so the default back handling does
		// not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void onBack() {
		// from must be non-null. "home" starts the clear request and returns to the workbench
		// explicitly; any other value uses normal back navigation.
		if (from.equals("home")) {
			if (CSTNet.getNetType(this.getApplicationContext()) != 0) {
				if (!clearbusy) {
					clearbusy = true;
					ClearContentThread clearContentThread = new ClearContentThread();
					new Thread(clearContentThread).start();
				}
			} else {
				Toast.makeText(this.getApplicationContext(),
						this.getString(R.string.neterror), Toast.LENGTH_SHORT)
						.show();
			}
			// Navigation happens whether or not the clear request could start. The workbench opens
			// at position 1 with the user id and returnResult, and this activity finishes.
			Intent intent = new Intent(this.getApplicationContext(),
					SaleWorkBenchMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("position", 1);
			bundle.putString("id", userid);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			this.startActivity(intent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			this.finish();
		} else {
			this.onBackPressed();
		}
	}

	/**
	 * Fetches the conversation history (code=wxinfo) for the customer's suid with utype 1 and the
	 * account's aid and advid. The parsed reply is stored in chatBackReturn before code 4 is
	 * posted, so the handler reads the field only after it is set. Any exception, including a
	 * parse failure, posts code 30 with the exception text instead.
	 */
	class RequestThread implements Runnable {
		@Override
		public void run() {
			String temp;
			// The Message is built before the try block and sent from finally, so each run hands
			// the handler one result code whenever the handler field is set.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=message&code=wxinfo";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("uid", String
						.valueOf(chatMessageItem.getSuid())));
				parames.add(new BasicNameValuePair("utype", "1"));
				parames.add(new BasicNameValuePair("aid", String
						.valueOf(returnResult.getAid())));
				parames.add(new BasicNameValuePair("advid", String
						.valueOf(returnResult.getAdvid())));
				temp = Netlibrary.PostData2Url(api, parames);
				chatBackReturn = JsonHelper.toChatBackReturn(temp,
						getApplicationContext());
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);// 发送消息
				}
			}
		}
	}

	/**
	 * Posts sendContent (code=wxsend) with the account and customer ids. A parsed reply in
	 * sendFeedBackReturn is signalled by code 8, and any exception by code 30.
	 */
	class SendContentThread implements Runnable {
		@Override
		public void run() {
			String temp;
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=message&code=wxsend";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("uid", String
						.valueOf(chatMessageItem.getSuid())));
				parames.add(new BasicNameValuePair("utype", "1"));
				parames.add(new BasicNameValuePair("content", sendContent));
				temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 8;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);// 发送消息
				}
			}
		}
	}

	/**
	 * Sends the clear request (code=wxread) with the same parameters as the history fetch. Its
	 * reply goes into clearFeedBackReturn, and code 27 only releases the clearbusy guard, so the
	 * reply is never shown.
	 */
	class ClearContentThread implements Runnable {
		@Override
		public void run() {
			String temp;
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=message&code=wxread";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("uid", String
						.valueOf(chatMessageItem.getSuid())));
				parames.add(new BasicNameValuePair("utype", "1"));
				parames.add(new BasicNameValuePair("aid", String
						.valueOf(returnResult.getAid())));
				parames.add(new BasicNameValuePair("advid", String
						.valueOf(returnResult.getAdvid())));
				temp = Netlibrary.PostData2Url(api, parames);
				clearFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 27;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);// 发送消息
				}
			}
		}
	}

	/**
	 * Created with the no-argument constructor on the main thread, so it is bound to the main
	 * looper and handleMessage can touch views.
	 */
	class UIHandler extends Handler {
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				// A sys ret of 100 means success. The items are reversed in place before display,
				// and setSelection(size) scrolls the list to its end.
				if (chatBackReturn.getSys() != null && 100 == chatBackReturn.getSys().getRet()) {
					messageList = chatBackReturn.getItems();
					Collections.reverse(messageList);
					mAdapter = new ChatMsgViewAdapter(ChatPersonalActivity.this.getApplicationContext(),
							messageList);
					mListView.setAdapter(mAdapter);
					mListView.setSelection(messageList.size());
					try {
						// Sending stays enabled only while the hour distance from the customer's
						// last interaction to now is under 48. A distance of 47 enables the
						// button; 48 or more shows the notice and disables it. A non-numeric
						// last-interaction value throws in Long.valueOf and is only logged,
						// leaving the button unchanged.
						if (CSTDateUtil.getDistanceHours(Long.valueOf(chatMessageItem.getLastInterflow()), CSTDateUtil.getSeconds()) < 48L) {
							sendButton.setEnabled(true);
						} else {
							chatnotice.setVisibility(View.VISIBLE);
							chatnotice.setText("客户已超过48小时未与您互动或访问微信公众号，已断开联系，请等待客户主动联系您！");
							sendButton.setEnabled(false);
							sendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sendmessage_button_press));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("60002".equals(chatBackReturn.getErrorcode())) {
					chatnotice.setVisibility(View.VISIBLE);
					sendButton.setEnabled(false);
					sendButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.sendmessage_button_press));
				} else {
					Toast.makeText(ChatPersonalActivity.this.getApplicationContext(),
							ChatPersonalActivity.this.getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 8:
				// send is cleared first, so the user can send again whatever the outcome.
				send = false;
				if (sendFeedBackReturn.getSys() != null && 100 == sendFeedBackReturn.getSys()
						.getRet()) {
					// On success the keyboard is hidden, the input is cleared, and a type-1 (sent
					// text) item stamped with the current time is appended locally instead of
					// reloading the history.
					InputMethodManager imm = (InputMethodManager) ChatPersonalActivity.this
							.getSystemService(ChatPersonalActivity.this.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					inputEditText.setText("");
					ChatBackItem chatBackItem = new ChatBackItem();
					chatBackItem.setDateline(CSTDateUtil.getDateLine(CSTDateUtil.getMillis()));
					chatBackItem.setMessageType(1);
					chatBackItem.setContent(sendContent);
					messageList.add(chatBackItem);
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					mListView.setSelection(messageList.size());
				} else {
					// A failure that carries no server message is reported with the fixed
					// 48-hour-limit text.
					if (sendFeedBackReturn.getMsg() != null) {
						Toast toast = Toast.makeText(ChatPersonalActivity.this.getApplicationContext(),
								sendFeedBackReturn.getMsg(), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						Toast toast = Toast.makeText(ChatPersonalActivity.this.getApplicationContext(),
								"已超过48小时限制，发送不成功", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				break;
			case 27:
				// Only releases the guard; the clear reply is not inspected.
				clearbusy = false;
				break;
			case 30:
				// Failure code from a worker: busy and send are reset so that history loading and
				// sending can be retried.
				busy = false;
				send = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(ChatPersonalActivity.this.getApplicationContext(),
						ChatPersonalActivity.this.getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread and can update the list
	 * and adapter directly.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				// The pushed message, plus the extras when non-empty, are joined with newlines and
				// parsed as JSON, and only its "content" field becomes the item text.
				showMsg.append(messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(extras + "\n");
				}

				ChatBackItem chatBackItem = new ChatBackItem();
				chatBackItem.setDateline(CSTDateUtil.getDateLine(CSTDateUtil.getMillis()));
				// Type 3 renders as received text in the left-hand row layout.
				chatBackItem.setMessageType(3);

				try {
					JSONObject jObject = new JSONObject(showMsg.toString());
					chatBackItem.setContent(jObject.getString("content").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				messageList.add(chatBackItem);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				mListView.setSelection(messageList.size());
				isReceiver = true;
			}
		}
	}

	/**
	 * Maps each item's messageType to a row type: 1 sent text, 2 sent picture, 3 received text, 4
	 * received picture. The four constants 0 to 3 match getViewTypeCount.
	 */
	class ChatMsgViewAdapter extends BaseAdapter {
		private static final int SEND_TEXT = 0;
		private static final int RECEIVE_TEXT = 1;
		private static final int SEND_PIC = 2;
		private static final int RECEIVE_PIC = 3;
		private LayoutInflater mInflater;
		private List<ChatBackItem> coll;
		private Context ctx;
		private int messageType = -1;

		public ChatMsgViewAdapter(Context context, List<ChatBackItem> coll) {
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
			// Returns the position itself rather than the item, so code that needs the item must
			// index coll.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// BaseAdapter's default type is 0 (SEND_TEXT), and it is kept when messageType is not
			// 1 to 4 or reading it throws.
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

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		private ChatBackItem entity;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// entity and messageType are adapter fields overwritten on each call, so their values
			// belong only to the row currently being built.
			entity = coll.get(position);
			int type = -1;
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
			// A new holder and a freshly inflated row are made on every call; convertView is not
			// reused.
			ViewHolder holder = new ViewHolder();
			switch (type) {
			case SEND_TEXT:
				convertView = View.inflate(
						((ContextWrapper) ctx).getBaseContext(),
						R.layout.chatting_item_msg_text_right, null);
				holder.chatContent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				if(entity.getContent() != null){
					// Line-break tags are replaced with newlines in a fixed order, and the variant
					// with a trailing asterisk goes first so its asterisk is removed with it.
					// replace is literal, not a regex: "hi<br />there" becomes "hi\nthere". The
					// result is written back to the item, so later calls find nothing left to
					// replace.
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
			case RECEIVE_TEXT:
				convertView = View.inflate(
						((ContextWrapper) ctx).getBaseContext(),
						R.layout.chatting_item_msg_text_left, null);
				holder.chatContent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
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
			default:
				break;
			}
			convertView.setTag(holder);
			holder.time = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.photoImageView = (ImageView) convertView
					.findViewById(R.id.iv_userhead);
			// The time label is hidden when this row's dateline equals the previous row's: if rows
			// 4 and 5 are both stamped "10:05", only row 4 shows the time. Rows 0 and 1 always
			// show it.
			if(position > 1){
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
			// Sent messages (type 1) use the locally stored avatar loaded with the current user id
			// as both keys; other messages use the current user id and the customer's suid.
			if (coll.get(position).getMessageType() == 1) {//我的
				Bitmap bmpDefaultPics = CSTFileManager.getInstance()
						.loadBitmapFromLocal(String.valueOf(CSTNet.getUserID(ChatPersonalActivity.this.getApplicationContext())),
								String.valueOf(CSTNet.getUserID(ChatPersonalActivity.this.getApplicationContext())));
				if (bmpDefaultPics != null) {
					holder.photoImageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(bmpDefaultPics));
				} else {
					// When nothing is stored locally, the async loader is called with an empty
					// URL. Its callback sets the rounded image, or a default icon when it yields
					// none, and a drawable returned at once is applied immediately.
					CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(ChatPersonalActivity.this.getApplicationContext());
					Drawable cachedImage = asyncImageLoader.loadDrawable("",
							new CSTAsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable,String imageUrl) {
									if (imageDrawable != null) {
										holder.photoImageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(imageDrawable)));
									} else {
										holder.photoImageView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);
									}
								}
							});
					if (cachedImage != null) {
						holder.photoImageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(cachedImage)));
					}
				}
			} else {//用户的
				Bitmap bmpDefaultPics = CSTFileManager.getInstance()
						.loadBitmapFromLocal(String.valueOf(CSTNet.getUserID(ChatPersonalActivity.this.getApplicationContext())),
								String.valueOf(chatMessageItem.getSuid()));
				if (bmpDefaultPics != null) {
					holder.photoImageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(bmpDefaultPics));
				} else {
					CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(ChatPersonalActivity.this.getApplicationContext());
					Drawable cachedImage = asyncImageLoader.loadDrawable("",
							new CSTAsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable,String imageUrl) {
									if (imageDrawable != null) {
										holder.photoImageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(imageDrawable)));
									} else {
										holder.photoImageView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);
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
		private void resetViewHolder(ViewHolder holder) {
			
		}
		class ViewHolder {
			TextView time;
			ImageView photoImageView;
			TextView chatContent;
		}
	}
}
