/*
 * Shows a one-to-one chat thread: it loads the history for the contact passed in the launching
 * intent, draws each message as a bubble under a time header, and lets the user send text,
 * emoticons or items chosen in other screens. Network work runs on plain threads (RequestThread
 * for history, SendContentThread for replies). Each thread stores its parsed result in a field and
 * posts a message code to UIHandler, which updates the views on the main thread. The busy and
 * isSend flags block a second request while one is pending, and each is cleared when the handler
 * gets the matching result. Pushed messages arrive through MessageReceiver, are appended to
 * messageList, and the whole thread is redrawn through pullToRefresh.
 */
package com.torvifen.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.home.ui.activity.DiscountCouponActivity;
import com.torvifen.home.ui.activity.HongbaoActivity;
import com.torvifen.home.ui.activity.JKBMActivity;
import com.torvifen.home.ui.activity.ShangpinActivity;
import com.torvifen.home.ui.activity.TuwenActivity;
import com.torvifen.imageutils.CSTAsyncImageLoader;
import com.torvifen.imageutils.CSTAsyncImageLoader.ImageCallback;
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
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class New_ChatPersonalActivity extends Activity {

	/**
	 * Broadcast action for a pushed chat message; MessageReceiver reacts only to intents with
	 * exactly this action, and reads the extras named by KEY_MESSAGE and KEY_EXTRAS.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "_com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	// 请求参数
	private int pageIndex = 1;
	private int pageSize = 20;

	private LinearLayout container;
	private ScrollView sv;

	private TextView title;
	private ImageView back;

	private int count = 1;

	private EditText replay;
	private String replay_code;
	private Button send;

	private List<WX_TakingModel> list;
	private View popView;

	private boolean isLoad = false;

	private String userid;

	private Activity This;
	private boolean gotoNext = false;
	private String from;

	private ImageView face;
	private ImageView select;
	private LinearLayout addContainer;

	/**
	 * Container height measured just before a redraw; after the redraw the scroll view scrolls by
	 * the new height minus this value.
	 */
	private int lastHeight = 0;

	/**
	 * Messages in display order; the handler replaces this with the reversed server list, and
	 * MessageReceiver appends pushed messages to its end.
	 */
	private List<ChatBackItem> messageList = new ArrayList<ChatBackItem>();
	private ChatBackReturn chatBackReturn;
	private SendFeedBackReturn sendFeedBackReturn;
	private RequestThread requestThread;
	/**
	 * True from the start of RequestThread until the handler processes code 4.
	 */
	private boolean busy;
	private boolean hasregisterMessageReceiver = false;
	// 是否正在发送
	private boolean isSend = false;

	private boolean isReceiver;

	// 附加内容的类型ID
	private String id;

	// 附加内容描述
	private String description;
	// 发送内容
	private String content;

	private String goodurl;
	// 发送人类型
	private int utype = 1;
	/**
	 * Supplies aid and advid for both requests, and hapi, which decides whether sending is allowed
	 * at all.
	 */
	private MainReturn returnResult;
	private UIHandler handler;
	private ChatMessageItem chatMessageItem;

	/**
	 * initView ends by calling setData, so the history request is already running when the
	 * receiver is registered here; onResume then sees the flag set and does not register a second
	 * time.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wei_chat_2);
		This = this;
		initView();

		registerMessageReceiver();
	}

	private void initView() {
		title = (TextView) this.findViewById(R.id.title);
		back = (ImageView) this.findViewById(R.id.back);
		container = (LinearLayout) this.findViewById(R.id.container);
		sv = (ScrollView) this.findViewById(R.id.sv);
		replay = (EditText) this.findViewById(R.id.replay);
		send = (Button) this.findViewById(R.id.send);
		face = (ImageView) this.findViewById(R.id.face);
		select = (ImageView) this.findViewById(R.id.select);
		addContainer = (LinearLayout) this.findViewById(R.id.add_container);

		// The string begins with "/", so split yields an empty first element and face id n is
		// stored at faces[n + 1].
		faces = faceString.split("/");

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				This.finish();
			}
		});

		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text that is blank after trimming is rejected with a toast; otherwise it is sent
				// as plain text, and atype is reset because an earlier picker result may have
				// changed it.
				if (replay.getText().toString().trim() != null
						&& !replay.getText().toString().trim().equals("")) {
					atype = "text";
					sendMsg(replay.getText().toString().trim());
				} else {
					Toast.makeText(This, "回复不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});

		sv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A touch on the message list clears the bottom panel; returning false lets
					// the scroll view still handle the gesture.
					addContainer.removeAllViews();
					break;
				default:
					break;
				}
				return false;
			}
		});

		face.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The soft keyboard is closed before the emoticon panel is shown in its place.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(replay.getWindowToken(), 0);
				addContainer.setVisibility(View.VISIBLE);
				showFace();
			}
		});
		select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(replay.getWindowToken(), 0);
				addContainer.setVisibility(View.VISIBLE);
				// Only the picker path also drops focus from the input.
				replay.clearFocus();
				showSelect();
			}
		});
		replay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the input hides the bottom panel.
				addContainer.setVisibility(View.GONE);
			}
		});
		setData(getIntent());
	}

	/**
	 * Attachment type sent with the next message: "text", or one of coupon, jike, imgtext,
	 * redpacket or goods set by onActivityResult; formatContent switches on the same values.
	 */
	private String atype = "text";

	/**
	 * Stores the text in content before starting the send thread, which reads it there; a second
	 * call while isSend is still true only shows a toast, so at most one send is pending.
	 */
	public void sendMsg(String msg) {
		if (!isSend) {
			this.content = msg;
			isSend = true;
			SendContentThread sendContentThread = new SendContentThread();
			new Thread(sendContentThread).start();
		} else {
			Toast.makeText(This, "回复提交中,请稍后", Toast.LENGTH_SHORT).show();
		}
	}

	public void setData(Intent intent) {
		// The extras are read from getIntent(); chatMessageItem and returnResult must be present,
		// because the title and both requests dereference them.
		userid = getIntent().getExtras().getString("id");
		from = getIntent().getExtras().getString("from");
		chatMessageItem = (ChatMessageItem) getIntent().getExtras()
				.getSerializable("chatMessageItem");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		title.setText("与" + chatMessageItem.getName() + "的对话");
		// A network type of 0 means no connection: only a toast is shown, busy stays false and no
		// history is loaded.
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if (!busy) {
				busy = true;
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
		// Both worker threads post their result only when this field is non-null.
		handler = new UIHandler();
	}

	/**
	 * Converts every ChatBackItem into a WX_TakingModel and redraws the whole thread; dateline and
	 * content are joined with "" so a null value becomes the text "null".
	 */
	private void pullToRefresh() {
		list = new ArrayList<WX_TakingModel>();
		for (int i = 0; i < messageList.size(); i++) {
			WX_TakingModel temp = new WX_TakingModel();
			temp.fromid = messageList.get(i).getFromid();
			temp.time = messageList.get(i).getDateline() + "";
			temp.content = messageList.get(i).getContent() + "";
			temp.type = messageList.get(i).getEtype();
			temp.description = messageList.get(i).getDescription();
			list.add(temp);
		}
		// Measured before the views are removed, so the scroll after the redraw can use the old
		// height.
		lastHeight = container.getMeasuredHeight();
		container.removeAllViews();
		loadMoreTakingDate(list);
	}

	/**
	 * True between onResume and onPause; static so it can be read without an instance.
	 */
	public static boolean isForeground = false;

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		MobclickAgent.onResume(this);
		if (!hasregisterMessageReceiver)
			registerMessageReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		MobclickAgent.onPause(this);
		// Unregisters only a receiver that is registered, then clears the flag so the next
		// onResume registers a new one.
		if (hasregisterMessageReceiver)
			unregisterReceiver(mMessageReceiver);
		hasregisterMessageReceiver = false;
		// gotoNext picks the exit animation and is then reset for the next pause.
		if (gotoNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		gotoNext = false;
	}

	/**
	 * Walks the list backwards and inserts each bubble at index 0, then its time header at index 0
	 * above it, so the first list element ends on top. For [A, B]: B gives [B], then [tB, B]; A
	 * gives [A, tB, B], then [tA, A, tB, B].
	 */
	private void loadMoreTakingDate(List<WX_TakingModel> takingList) {
		View view = null;
		for (int i = takingList.size() - 1; i >= 0; i--) {
			View tempView = formatContent(takingList.get(i));
			// fromid 0 is drawn on the user's own side, with a plain bubble for text and a card
			// layout for other types; fromid 1 uses the other side's layout.
			if (takingList.get(i).fromid == 0) {
				if (takingList.get(i).type.equals("text")) {
					view = getLayoutInflater().inflate(
							R.layout.wx_taking_me_layout, null);
				} else {
					view = getLayoutInflater().inflate(
							R.layout.wx_tuwen_layout, null);
				}
				if (tempView != null) {
					LinearLayout containerTemp = (LinearLayout) view
							.findViewById(R.id.container);
					containerTemp.addView(tempView);
				}
				ImageView head = (ImageView) view.findViewById(R.id.head);
				CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(
						getApplicationContext());
				// The loader may return a cached drawable right away, which is applied just below;
				// otherwise the callback sets the rounded image later, or a fallback icon when
				// loading gave null.
				Drawable cachedImage = asyncImageLoader
						.loadDrawable(takingList.get(i).head,
								new ImageCallback() {

									@Override
									public void imageLoaded(
											Drawable imageDrawable,
											String imageUrl) {
										if (imageDrawable != null) {
											head.setImageBitmap(CSTPictureUtil
													.getRoundedCornerBitmap(CSTPictureUtil
															.drawableToBitmap(imageDrawable)));
										} else {
											head.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);
										}
									}
								});
				if (cachedImage != null) {
					head.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil
							.drawableToBitmap(cachedImage)));
				}
			} else if (takingList.get(i).fromid == 1) {
				view = getLayoutInflater().inflate(
						R.layout.wx_taking_other_layout, null);
				if (tempView != null) {
					LinearLayout containerTemp = (LinearLayout) view
							.findViewById(R.id.container);
					containerTemp.addView(tempView);
				}
				ImageView head = (ImageView) view.findViewById(R.id.head);
				CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(
						getApplicationContext());
				Drawable cachedImage = asyncImageLoader
						.loadDrawable(takingList.get(i).head,
								new ImageCallback() {

									@Override
									public void imageLoaded(
											Drawable imageDrawable,
											String imageUrl) {
										if (imageDrawable != null) {
											head.setImageBitmap(CSTPictureUtil
													.getRoundedCornerBitmap(CSTPictureUtil
															.drawableToBitmap(imageDrawable)));
										} else {
											head.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);
										}
									}
								});
				if (cachedImage != null) {
					head.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil
							.drawableToBitmap(cachedImage)));
				}
			}
			container.addView(view, 0);
			addTimeView(takingList.get(i).time);
		}
		// Posted so it runs after layout, when the measured height includes the new views. For
		// example, with an old height of 1000 and a new one of 1600 it scrolls to 600, which keeps
		// the previous top message in place; isLoad is then cleared.
		sv.post(new Runnable() {
			@Override
			public void run() {
				sv.scrollTo(0, container.getMeasuredHeight() - lastHeight);
				isLoad = false;
			}
		});
	}

	/**
	 * Builds the content view for one message by type; "img" and unrecognised types return null,
	 * so the bubble is added with an empty container.
	 */
	private View formatContent(WX_TakingModel model) {
		View view = null;
		if (model.type.equals("text")) {
			TextView tv = new TextView(This);
			// Only text containing "/" is scanned for emoticon codes; other text is set as is.
			if (model.content.indexOf("/") != -1) {
				SpannableString spannableString = new SpannableString(
						model.content);
				// Starts at 1 to skip the empty first element; code faces[i] is face id i - 1.
				for (int i = 1; i < faces.length; i++) {
					String item = "/" + faces[i];
					String temp = model.content;
					int offset = 0;
					// temp holds the rest of the content after the last match, and offset turns
					// positions in temp back into positions in the whole text. For "/::)/::)" with
					// item "/::)", the first match spans 0 to 4, temp becomes "/::)" with offset
					// 4, the second match spans 4 to 8, and the empty remainder ends the loop.
					while (temp.indexOf(item) != -1) {
						Log.e("", "发现表情: " + item);
						Log.e("", "发现表情为: " + getFaceNameById(i - 1));
						int start = temp.indexOf(item) + offset;
						int end = start + item.length();
						ImageSpan imageSpan = new ImageSpan(This,
								getFaceById(i - 1));
						spannableString.setSpan(imageSpan, start, end,
								Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						temp = model.content.substring(end, model.content
								.length());
						offset = end;
					}
				}
				tv.append(spannableString);
			} else {
				tv.setText(model.content);
			}
			view = tv;
		} else if (model.type.equals("img")) {
			view = null;
		} else if (model.type.equals("coupon")) {
			// Coupon, jike, imgtext and redpacket cards share one layout and differ only in their
			// icon; content fills the title and description the body.
			view = getLayoutInflater()
					.inflate(R.layout.wx_youhui_layout, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(layoutParams);
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(model.content);
			TextView content = (TextView) view.findViewById(R.id.content);
			content.setText(model.description);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			iv.setImageResource(R.drawable.youhuiquan);
		} else if (model.type.equals("jike")) {
			view = getLayoutInflater()
					.inflate(R.layout.wx_youhui_layout, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(layoutParams);
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(model.content);
			TextView content = (TextView) view.findViewById(R.id.content);
			content.setText(model.description);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			iv.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left);
		} else if (model.type.equals("imgtext")) {
			view = getLayoutInflater()
					.inflate(R.layout.wx_youhui_layout, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(layoutParams);
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(model.content);
			TextView content = (TextView) view.findViewById(R.id.content);
			content.setText(model.description);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			iv.setImageResource(R.drawable.tuwen);
		} else if (model.type.equals("redpacket")) {
			view = getLayoutInflater()
					.inflate(R.layout.wx_youhui_layout, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(layoutParams);
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(model.content);
			TextView content = (TextView) view.findViewById(R.id.content);
			content.setText(model.description);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			iv.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_straight_horizontal);
		} else if (model.type.equals("goods")) {
			// Goods use their own layout, which adds a price field.
			view = getLayoutInflater().inflate(R.layout.wx_shangping_layout,
					null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(layoutParams);
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(model.content);
			TextView content = (TextView) view.findViewById(R.id.content);
			content.setText(model.description);
			TextView price = (TextView) view.findViewById(R.id.price);
			price.setText("$" + -1111);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			iv.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_via_1_s);
		}
		return view;
	}

	/**
	 * Inserted at index 0; the caller adds it after its bubble, so it lands directly above that
	 * bubble.
	 */
	private void addTimeView(String time) {
		View view = getLayoutInflater().inflate(R.layout.wx_taking_time_layout,
				null);
		TextView tv = (TextView) view.findViewById(R.id.time);
		tv.setText(time);
		container.addView(view, 0);
	}

	/**
	 * Pages are built in advance: instantiateItem attaches the stored page and returns the page
	 * itself, so isViewFromObject can compare by identity, and destroyItem detaches it.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public ViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是我们的页卡，这样比较方便。
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));// 删除页卡
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
			container.addView(mListViews.get(position), 0);// 添加页卡
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * The same popView serves both panels, and a new adapter swaps its pages. The panel is emptied
	 * first, because a view can have only one parent.
	 */
	private void showSelect() {
		if (popView == null) {
			popView = getLayoutInflater().inflate(R.layout.showpop_layout, null);
		}
		ViewPager vp = (ViewPager) popView.findViewById(R.id.vp);
		ViewPagerAdapter vpAdapter = new ViewPagerAdapter(getSelectView());
		vp.setAdapter(vpAdapter);
		addContainer.removeAllViews();
		addContainer.addView(popView);
	}

	private void showFace() {
		if (popView == null) {
			popView = getLayoutInflater().inflate(R.layout.showpop_layout, null);
		}
		ViewPager vp = (ViewPager) popView.findViewById(R.id.vp);
		ViewPagerAdapter vpAdapter = new ViewPagerAdapter(getFaceView());
		vp.setAdapter(vpAdapter);
		addContainer.removeAllViews();
		addContainer.addView(popView);
	}

	/**
	 * Builds 5 grid pages, each with up to 20 faces whose ids are below 89, plus a delete key
	 * appended last. Page i = 4 holds ids 80 to 88, so 9 faces and the delete key make 10 cells.
	 */
	private List<View> getFaceView() {
		List<View> result = new ArrayList<View>();
		for (int i = 0; i < 5; i++) {
			GridView gridView = (GridView) getLayoutInflater().inflate(
					R.layout.face_gridview_layout, null);
			List<FaceModel> tempList = new ArrayList<FaceModel>();
			for (int j = 0; j < 20; j++) {
				if (i * 20 + j < 89) {
					FaceModel tempItem = new FaceModel();
					tempItem.setId(i * 20 + j);
					tempItem.setImg(getFaceById(i * 20 + j));
					tempItem.setName(getFaceNameById(i * 20 + j));
					tempList.add(tempItem);
				} else {
					break;
				}
			}
			FaceModel delete = new FaceModel();
			delete.setId(-1);
			delete.setImg(getFaceDelete());
			delete.setName("");
			tempList.add(delete);
			gridView.setAdapter(new MyGridViewAdapter(This, tempList));
			result.add(gridView);
		}
		return result;
	}

	/**
	 * A single page whose entries index2 to index6 each open a picker screen with request codes
	 * 1001 to 1005 and pass returnResult; the choice comes back through onActivityResult.
	 */
	private List<View> getSelectView() {
		List<View> result = new ArrayList<View>();
		View view = getLayoutInflater().inflate(R.layout.wx_pop_select, null);
		view.findViewById(R.id.index2).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						DiscountCouponActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1001);
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
			}
		});
		view.findViewById(R.id.index3).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						JKBMActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1002);
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
			}
		});
		view.findViewById(R.id.index4).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						TuwenActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1003);
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
			}
		});
		view.findViewById(R.id.index5).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						HongbaoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1004);
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
			}
		});
		view.findViewById(R.id.index6).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ShangpinActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1005);
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
			}
		});
		result.add(view);
		return result;
	}

	@SuppressWarnings("unused")
	private class WX_TakingModel {
		public int fromid;
		public String head;
		public String time;
		public String type;
		public String content;
		public String description;
	}

	/**
	 * Uses the looper of the thread that creates it, which is the main thread because setData runs
	 * from onCreate. Codes: 4 history loaded, 8 send finished, 30 exception in either worker.
	 */
	private class UIHandler extends Handler {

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
				// A request counts as successful only when sys is present and ret is 100;
				// otherwise a toast is shown and nothing is redrawn.
				if (chatBackReturn.getSys() == null
						|| 100 != chatBackReturn.getSys().getRet()) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The server list is reversed in place before it is rendered.
				messageList = chatBackReturn.getItems();
				Collections.reverse(messageList);
				pullToRefresh();
				// When hapi is not 1, sending is disabled and the button shows its pressed
				// background; the 48-hour check is skipped.
				if(returnResult.getHapi()!=1){
					send.setEnabled(false);
					send.setBackgroundDrawable(getResources().getDrawable(R.drawable.sendmessage_button_press));
					return;
				}
				try {
					// Sending stays enabled only if fewer than 48 hours have passed since the last
					// exchange. For example, 47 hours leaves it enabled and 48 disables it. A
					// failure while parsing lastInterflow leaves the button as it was.
					if (CSTDateUtil.getDistanceHours(Long.valueOf(chatMessageItem.getLastInterflow()),
									CSTDateUtil.getSeconds()) < 48) {
						send.setEnabled(true);
					} else {
						send.setEnabled(false);
						send.setBackgroundDrawable(getResources().getDrawable(R.drawable.sendmessage_button_press));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 8:
				// Cleared before the result is checked, so the user can send again after a
				// failure.
				isSend = false;
				if(sendFeedBackReturn.getSys()==null || 100 != sendFeedBackReturn.getSys().getRet()){
					// The server's own message is preferred; without one a fixed 48-hour notice is
					// shown.
					if (sendFeedBackReturn.getMsg() != null) {
						Toast toast = Toast.makeText(getApplicationContext(),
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
					return;
				}
				// The input is cleared only after a successful send.
				replay.setText("");
				break;
			case 30:
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			id = data.getStringExtra("id");
			content = data.getStringExtra("title");
			description = data.getStringExtra("description");
			goodurl = data.getStringExtra("picurl");
			switch (requestCode) {
			case 1001:
				atype = "coupon";
				break;
			case 1002:
				atype = "jike";
				break;
			case 1003:
				atype = "imgtext";
				break;
			case 1004:
				atype = "redpacket";
				break;
			case 1005:
				atype = "goods";
				break;
			}
			sendMsg(content);
		}
	}

	private String[] faces;
	/**
	 * Emoticon codes separated by "/"; their order defines the face ids used for the asset file
	 * names.
	 */
	private String faceString = "/::)/::~/::B/::|/:8-)/::</::$/::X/::Z/::\\'(/::-|/::@/::P/::D/::O/::(/::+/:--b/::Q/::T/:,@P/:,@-D/::d/:,@o/::g/:|-)/::!/::L/::>/::,@/:,@f/::-S/:?/:,@x/:,@@/::8/:,@!/:!!!/:xx/:bye/:wipe/:dig/:handclap/:&-(/:B-)/:<@/:@>/::-O/:>-|/:P-(/::\\'|/:X-)/::*/:@x/:8*/:pd/:<W>/:beer/:basketb/:oo/:coffee/:eat/:pig/:rose/:fade/:showlove/:heart/:break/:cake/:li/:bome/:kn/:footb/:ladybug/:shit/:moon/:sun/:gift/:hug/:strong/:weak/:share/:v/:@)/:jj/:@@/:bad/:lvu/:no/:ok";

	/**
	 * Inserts "/" plus the face name, covered by an image span of length name + 1 (for a 3-letter
	 * name, span 0 to 4). It inserts at the cursor, or appends when there is no cursor or it sits
	 * at the end.
	 */
	private void sendFace(FaceModel face) {
		SpannableString spannableString = new SpannableString("/"
				+ face.getName());
		ImageSpan imageSpan = new ImageSpan(This, getFaceById(face.getId()));
		spannableString.setSpan(imageSpan, 0, face.getName().length() + 1,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		int index = replay.getSelectionStart();// 获取光标所在位置
		Editable edit = replay.getEditableText();// 获取EditText的文字
		if (index < 0 || index >= edit.length()) {
			edit.append(spannableString);
		} else {
			edit.insert(index, spannableString);
		}
	}

	/**
	 * Backspace key of the emoticon panel: removes a whole emoticon span that ends at the end of
	 * the text, otherwise the last character; empty text is left unchanged.
	 */
	private void deleteFace() {
		Editable edit = replay.getEditableText();
		ImageSpan[] imageSpans = edit.getSpans(0, edit.length() - 1,
				ImageSpan.class);
		boolean isface = false;
		for (ImageSpan imageSpan : imageSpans) {
			if (edit.getSpanEnd(imageSpan) == edit.length()) {
				isface = true;
				edit.delete(edit.getSpanStart(imageSpan),
						edit.getSpanEnd(imageSpan));
				Log.e("", " end: " + edit.getSpanEnd(imageSpan) + " start: "
						+ edit.getSpanStart(imageSpan));
				break;
			}
		}
		if (edit.length() > 0 && !isface) {
			edit.delete(edit.length() - 1, edit.length());
		}
	}

	/**
	 * Returns null if the asset cannot be read.
	 */
	public Bitmap getFaceDelete() {
		Bitmap image = null;
		AssetManager am = This.getAssets();
		try {
			InputStream is = am.open("face_delete.png");
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Loads asset "<id>.gif"; returns null when it is missing or unreadable.
	 */
	public Bitmap getFaceById(int id) {
		Bitmap image = null;
		AssetManager am = This.getAssets();
		try {
			InputStream is = am.open(id + ".gif");
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Reads face.txt as UTF-8, finds the first occurrence of name, then scans back from the
	 * character before it to the nearest digit and returns from there up to name with "=" removed.
	 * For "5=smile" and "smile": eindex is 2, index 1 is "=", index 0 is "5", so "5=" becomes "5".
	 * Returns null when name is absent.
	 */
	public String getFaceIdByName(String name) {
		String s = null;
		AssetManager assetManager = This.getAssets();
		try {
			InputStream inputStream = assetManager.open("face.txt");
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			while ((ch = inputStream.read()) != -1) {
				bytestream.write(ch);
			}
			byte imgdata[] = bytestream.toByteArray();
			bytestream.close();
			inputStream.close();
			String temp = new String(imgdata, "UTF-8");
			if (temp.contains(name + "")) {
				int eindex = temp.indexOf(name + "");
				int sindex = eindex - 1;
				while (!Character.isDigit(temp.charAt(sindex)) && sindex > 0) {
					sindex--;
				}
				s = temp.substring(sindex, eindex).replace("=", "");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Shifted by one because faces[0] is the empty element created by the leading "/".
	 */
	public String getFaceNameById(int id) {
		return faces[id + 1];
	}

	/**
	 * Converts dp to pixels with the screen density; at density 2.0, 10dp gives 20px.
	 */
	private int dp2px(Context context, float dpVal) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpVal, context.getResources().getDisplayMetrics());
	}

	/**
	 * Id -1 marks the delete key; getName strips newlines from the stored name.
	 */
	private class FaceModel {
		private int id;
		private Bitmap img;
		private String name;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public Bitmap getImg() {
			return img;
		}

		public void setImg(Bitmap img) {
			this.img = img;
		}

		public String getName() {
			if (name.contains("\n")) {
				return name.replace("\n", "");
			}
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * The cell height is a third of the grid's height, so a 300px grid gives 100px cells.
	 */
	class MyGridViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<FaceModel> list;

		public MyGridViewAdapter(Context context, List<FaceModel> list) {
			mInflater = LayoutInflater.from(context);
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.face_gridview_cell_layout, null);
			}
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (parent.getHeight()) / 3);
			convertView.setLayoutParams(layoutParams);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
			iv.setImageBitmap(list.get(position).getImg());
			// The last cell is the delete key, because getFaceView always appends it last.
			if (position == list.size() - 1) {
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteFace();
					}
				});
			} else {
				// The listener is set on every bind, since recycled views may be reused at a
				// different position.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						sendFace(list.get(position));
					}
				});
			}
			return convertView;
		}
	}

	private class RequestThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=message&code=wxinfo";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("uid",
						String.valueOf(chatMessageItem.getSuid())));
				parames.add(new BasicNameValuePair("utype", utype + ""));
				parames.add(new BasicNameValuePair("aid",
						String.valueOf(returnResult.getAid())));
				parames.add(new BasicNameValuePair("advid",
						String.valueOf(returnResult.getAdvid())));
				String temp = Netlibrary.PostData2Url(api, parames);
				Log.e("", "微信对话 " + temp);
				chatBackReturn = JsonHelper.toChatBackReturn(temp, getApplicationContext());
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

	// 回复
	private class SendContentThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=message&code=wxsend";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("uid",
						String.valueOf(chatMessageItem.getSuid())));
				parames.add(new BasicNameValuePair("utype", utype + ""));
				parames.add(new BasicNameValuePair("content", content + ""));
				parames.add(new BasicNameValuePair("atype", atype + ""));
				parames.add(new BasicNameValuePair("typeid", id + ""));
				parames.add(new BasicNameValuePair("description", description + ""));
				parames.add(new BasicNameValuePair("picurl", goodurl + ""));
				String temp = Netlibrary.PostData2Url(api, parames);
				Log.e("", "return " + temp);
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
	 * Runs on the main thread because it is registered without a handler, so it may touch the
	 * views directly.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				Log.e("", "messge " + messge);
				Log.e("", "extras " + extras);
				// The message text plus any extras is parsed as a JSON object and its "content"
				// value is taken; if parsing fails, the item is still added without content.
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(extras + "\n");
				}
				ChatBackItem chatBackItem = new ChatBackItem();
				chatBackItem.setDateline(CSTDateUtil.getDateLine(CSTDateUtil
						.getMillis()));
				chatBackItem.setMessageType(3);
				try {
					JSONObject jsonObject = new JSONObject(showMsg.toString());
					chatBackItem.setContent(jsonObject.getString("content")
							.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The item is appended to the end, dated now with message type 3, and the whole
				// thread is redrawn.
				messageList.add(chatBackItem);
				pullToRefresh();
				isReceiver = true;
			}
		}
	}

	/**
	 * Registers with high priority. On API 33 and later, RECEIVER_NOT_EXPORTED limits delivery to
	 * broadcasts from this app. The flag it sets is what onResume and onPause check.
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

	/**
	 * Replaced on each registration; onPause unregisters the latest instance.
	 */
	private MessageReceiver mMessageReceiver;

}
