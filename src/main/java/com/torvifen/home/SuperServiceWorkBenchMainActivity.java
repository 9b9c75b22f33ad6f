/*
 * Hosts a four-tab workbench screen that swaps a new fragment into fl_content whenever a bottom
 * button is clicked, and marks the chosen button by disabling it. On creation it reads the
 * starting tab, user id and an initial MainReturn from the intent, then starts worker threads for
 * a version check and, unless the chat tab opens first, a permissions request. Both workers hand
 * results back through UIHandler using message codes 4, 6, 18 and 30. A broadcast receiver turns
 * push payloads into badge views and rebuilds the visible tab when it matches the message type.
 * The back key opens the home launcher instead of finishing the activity.
 */
package com.torvifen.home;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.torvifen.home.ui.SettingCenterFragment;
import com.torvifen.home.ui.SuperServiceWorkBenchFragment;
import com.torvifen.json.JsonHelper;
import com.torvifen.login.UpdateService;
import com.torvifen.managerclient.ExampleUtil;
import com.torvifen.managerclient.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.MainReturn;
import com.torvifen.model.UpdateReturn;
import com.torvifen.serviceworkbench.ServiceGuestListFragment;
import com.torvifen.serviceworkbench.SuperServiceChatMessageListFragment;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperServiceWorkBenchMainActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Used as the fragment tag for the chat, guest and settings tabs; the main tab uses its own
	 * tag.
	 */
	public static final String TAG = "SAWorkBenchMainActivity";

	private ImageButton mNews;// 主界面
	private ImageButton mConstact;// 聊天
	private ImageButton mDeynaimic;// 维修客户
	private ImageButton mSetting;// 设置；
	// 新消息提示
	private TextView newRescue;
	private TextView newSale;
	private TextView newAftersale;
	private TextView newFeedback;
	/**
	 * Button last passed to setButton; it stays disabled so the user cannot click the active tab
	 * again.
	 */
	private View currentButton;// 当前按钮的界面
	/**
	 * Starts as the intent's copy and is replaced by RequestThread's response; each fragment
	 * receives whichever value is current when its tab is clicked.
	 */
	private MainReturn returnResult;
	/**
	 * Allows only one RequestThread at a time; set before the thread starts and cleared when
	 * message 4 is handled.
	 */
	private boolean busy;
	private RequestThread requestThread;
	private UIHandler handler;
	private String userid;
	/**
	 * 1 opens the chat tab first; any other value, including a missing extra (getInt gives 0),
	 * opens the main tab.
	 */
	private int position;// 页面的位置

	private String userName;
	/**
	 * Passed to SettingCenterFragment; set by the receiver and reset right after the settings tab
	 * is built.
	 */
	private boolean isshowFeedback;
	/**
	 * Active tab: 0 main, 1 chat, 2 guests, 3 settings; the receiver compares it with a message's
	 * tab before rebuilding.
	 */
	private int index;
	private CSTSQLiteDateBaseService dateBaseService;
	/**
	 * Written on the version worker thread and read in UIHandler case 6.
	 */
	private UpdateReturn ur;
	private boolean updatebusy;
	private VersionUpdateThread versionUpdateThread;
	/**
	 * Stays null until a perms response with ret 100 arrives, so a settings tab built earlier gets
	 * null.
	 */
	private String userIconUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the tab is rebuilt from the intent; a saved tab fragment would come back without its data
		super.onCreate(null);
		setContentView(R.layout.saworkbench_mainactivity);
		// Views must exist before initData, because initData calls performClick on them.
		initView();
		initData();
		// Registered last, because onReceive writes to the badge views found in initView.
		registerMessageReceiver(); // used for receive msg
	}

	/**
	 * 初始化界面
	 */
	public void initView(){
		mNews = (ImageButton) findViewById(R.id.buttom_index);
		mConstact = (ImageButton) findViewById(R.id.buttom_customer);
		mDeynaimic = (ImageButton) findViewById(R.id.buttom_sale);
		mSetting = (ImageButton) findViewById(R.id.buttom_setting);
		mNews.setOnClickListener(this);
		mConstact.setOnClickListener(this);
		mDeynaimic.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		// 新消息提示界面
		newRescue = (TextView) findViewById(R.id.index_new_message_count);
		newSale = (TextView) findViewById(R.id.sale_new_message_count);
		newAftersale = (TextView) findViewById(R.id.aftersale_new_message_count);
		newFeedback = (TextView) findViewById(R.id.setting_new_message_count);
		// 推送消息初始化
		// Initialize the push SDK
		PushManager.getInstance().initialize(this.getApplicationContext());
		// 友盟统计
		MobclickAgent.setDebugMode(false);
	}

	/**
	 * 初始化数据
	 */
	public void initData(){
		// The no-argument Handler binds to the main thread's Looper, and it must exist before
		// either worker thread can send to it.
		handler = new UIHandler();
		// A net type of 0 is treated as offline: no version check, and the toast in the else
		// branch below.
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if (!updatebusy) {
				updatebusy = true;
				versionUpdateThread = new VersionUpdateThread();
				new Thread(versionUpdateThread).start();
			}
		}
		dateBaseService = CSTSQLiteDateBaseService
				.getInstance(getApplicationContext());
		userName = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("name", "");
		// getExtras() must be non-null here; "id" and "returnResult" come back null if absent.
		position = getIntent().getExtras().getInt("position");
		userid = getIntent().getExtras().getString("id");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		// performClick runs onClick synchronously, so the first fragment is built from the
		// intent's returnResult before any network reply.
		if (position == 1) {
			mConstact.performClick();
		} else {
			mNews.performClick();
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
		}
	}

	@Override
	public void onClick(View v) {
		// Every click builds a fresh fragment and replaces the current one, so tab state is
		// rebuilt each time. commitAllowingStateLoss lets the receiver switch tabs after state is
		// saved, but that change may be lost on restore.
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		switch (v.getId()) {
		case R.id.buttom_index:// 主界面
			SuperServiceWorkBenchFragment serviceWorkBenchFragment=new SuperServiceWorkBenchFragment(SuperServiceWorkBenchMainActivity.this, userid, returnResult, mDeynaimic, false, newRescue, newAftersale);
			ft.replace(R.id.fl_content, serviceWorkBenchFragment, "ServiceWorkBenchMainActivity");
			ft.commitAllowingStateLoss();
			this.index = 0;
			setButton(v);
			break;
		case R.id.buttom_customer:
			SuperServiceChatMessageListFragment chatMessageListFragment = new SuperServiceChatMessageListFragment(SuperServiceWorkBenchMainActivity.this, returnResult, userid, mConstact, mDeynaimic, newSale);
			ft.replace(R.id.fl_content, chatMessageListFragment, TAG);
			ft.commitAllowingStateLoss();
			this.index = 1;
			setButton(v);
			break;
		case R.id.buttom_sale://维修客户
			ServiceGuestListFragment guestListFragment = new ServiceGuestListFragment(SuperServiceWorkBenchMainActivity.this, userid, "supershouhou", returnResult, newAftersale);
			ft.replace(R.id.fl_content, guestListFragment, TAG);
			ft.commitAllowingStateLoss();
			this.index = 2;
			setButton(v);
			break;
		case R.id.buttom_setting:// 设置
			SettingCenterFragment settingCenterFragment=new SettingCenterFragment(SuperServiceWorkBenchMainActivity.this, returnResult, userid, userName, userIconUrl, isshowFeedback, newFeedback);
			ft.replace(R.id.fl_content, settingCenterFragment, TAG);
			ft.commitAllowingStateLoss();
			this.index = 3;
			setButton(v);
			// One-shot flag: a later settings click passes false unless a new message sets it
			// again.
			if (isshowFeedback) {
				isshowFeedback = false;
			}
			// Opening settings hides the feedback badge, even when the receiver has just shown it.
			if (newFeedback.getVisibility() == View.VISIBLE) {
				newFeedback.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Example: main is active and chat is clicked, so main is re-enabled and chat disabled.
	 * performClick still calls the listener on a disabled button, which lets the receiver reload
	 * the active tab.
	 */
	public void setButton(View v) {
		if (currentButton != null && currentButton.getId() != v.getId()) {
			currentButton.setEnabled(true);
		}
		v.setEnabled(false);
		currentButton = v;
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Static, so it is one flag for every instance; the receiver only rebuilds tabs while the
		// activity is resumed.
		isForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		isForeground = false;
	}

	@Override
	protected void onDestroy() {
		// Unregistering a receiver that was never registered throws IllegalArgumentException,
		// hence the flag.
		if (mMessageReceiver != null) {
			if (hasregisterMessageReceiver) {
				unregisterReceiver(mMessageReceiver);
			}
		}
		super.onDestroy();
	}

	private MessageReceiver mMessageReceiver = null;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String MESSAGE_TYPE = "messageType";
	public static boolean isForeground = false;
	private boolean hasregisterMessageReceiver;
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only changes delivery order for ordered broadcasts.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		// From API 33 a dynamically registered receiver is marked exported or not;
		// RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out. Older versions have no such
		// flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMessageReceiver, filter);
		}
		hasregisterMessageReceiver=true;
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				intent.getStringExtra(MESSAGE_TYPE);
				// The parsed text is the message, a newline, then the extras and a newline when
				// extras are non-empty.
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(extras + "\n");
				}
				try {
					// If the text is not a JSON object or lacks "messageType", a JSONException is
					// caught and no badge changes.
					JSONObject msgObject = new JSONObject(showMsg.toString());
					String type = msgObject.getString("messageType").toString();
					//维修预约
					if (type != null && type.equals("repairAppointment")) {
						newRescue.setVisibility(View.VISIBLE);
						if (isForeground && index == 0) {
							mNews.performClick();
						}
					}
					//价格保险
					if (type != null && type.equals("priceInsurance")) {
						newRescue.setVisibility(View.VISIBLE);
						if (isForeground && index == 0) {
							mNews.performClick();
						}
					}
					//抢单
					if (type != null && type.equals("robAfterUser")) {
						newRescue.setVisibility(View.VISIBLE);
						if (isForeground && index == 0) {
							mNews.performClick();
						}
					}
					//投诉
					if (type != null && type.equals("afterServiceTousu")) {
						newRescue.setVisibility(View.VISIBLE);
						if (isForeground && index == 0) {
							mNews.performClick();
						}
					}
					//客服聊天
					if (type != null && type.equals("serviceChat")) {
						// Chat messages light the chat badge and reload the chat tab if it is
						// showing.
						newSale.setVisibility(View.VISIBLE);
						if (isForeground && index == 1) {
							mConstact.performClick();
						}
					}
					//维修客户
					if (type != null && type.equals("afterNewUser")) {
						newAftersale.setVisibility(View.VISIBLE);
						if (isForeground && index == 2) {
							mDeynaimic.performClick();
						}
					}
					//反馈
					if (type != null && type.equals("feedBack")) {
						// The badge is shown first; if settings is showing, the flag is set and
						// the click then hides the badge again via onClick.
						newFeedback.setVisibility(View.VISIBLE);
						if (isForeground && index == 3) {
							isshowFeedback = true;
							mSetting.performClick();
						}
					}
					//系统通知
					if (type != null && type.equals("systemMessage")) {
						// Unlike feedBack, the flag is always set, and the badge is shown only
						// when settings is not the visible foreground tab.
						isshowFeedback = true;
						if (isForeground && index == 3) {
							mSetting.performClick();
						}else {
							newFeedback.setVisibility(View.VISIBLE);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	

	/**
	 * Runs off the main thread, stores the response in returnResult, then posts code 4, or code 30
	 * with the exception text.
	 */
	class RequestThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=index&code=perms";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				SharedPreferences sprefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				// An empty uuid is sent when none is stored.
				parames.add(new BasicNameValuePair("uuid", sprefs.getString(
						"uuid", "")));
				parames.add(new BasicNameValuePair("id", userid));
				String temp = Netlibrary.PostData2Url(api, parames);

				// Assigned before the message is sent, so case 4 reads the new value.
				returnResult = JsonHelper.toMainReturn(temp);

				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// The finally block guarantees exactly one message per run, success or failure.
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Codes: 4 perms request done, 6 update available, 18 already current, 30 request failed.
	 */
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
				busy = false;
				// Only ret 100 counts as success; any other value, or a missing sys, shows the
				// request error toast.
				if (returnResult.getSys() != null
						&& 100 == returnResult.getSys().getRet()) {
					SharedPreferences sprefs = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor e = sprefs.edit();
					e.putString("aid", returnResult.getAid());
					e.putString("advid", returnResult.getAdvid());
					e.commit();
					userIconUrl=returnResult.getUserIcon();
					dateBaseService.setUserSetting(userid,"");
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// 版本自动更新
			case 6:
				updatebusy = false;
				// A dialog shown on a finishing activity's window can fail, so the update prompt
				// is skipped.
				if (isFinishing()) {
					break;
				}
				if (ur.getSys() != null) {
					if (100 == ur.getSys().getRet()) {
						// msg.obj holds the same object the worker stored in the field; the final
						// local lets the listener capture it.
						final UpdateReturn ur = (UpdateReturn) msg.obj;
						SharedPreferences sprefs = PreferenceManager
								.getDefaultSharedPreferences(SuperServiceWorkBenchMainActivity.this);
						DialogTips dialog = new DialogTips(
								SuperServiceWorkBenchMainActivity.this,
								ur.getMsg(), "立刻升级", "稍后再说",
								getString(R.string.updatetips), true);
						// Only the confirm button has a listener: it starts UpdateService with the
						// stored rolecode and the download url.
						dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int userId) {
								dialogInterface.dismiss();
								String rolecode = PreferenceManager
										.getDefaultSharedPreferences(
												getApplicationContext())
										.getString("rolecode", "");
								Intent updateIntent = new Intent(
										SuperServiceWorkBenchMainActivity.this,
										UpdateService.class);
								updateIntent.putExtra("rolecode", rolecode);
								updateIntent.putExtra("url", ur.getUrl());
								startService(updateIntent);
							}
						});
						dialog.show();
						SharedPreferences.Editor e = sprefs.edit();
						// Set to 1 each time the update dialog is shown.
						e.putInt("updateshow", 1);
						e.commit();
					}
				}
				break;
			// 已是最新版本
			case 18:
				break;
			case 30:
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}

	// 版本自动更新线程
	class VersionUpdateThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				// Any difference from the server's code, higher or lower, triggers message 6;
				// equal codes give 18.
				int verCode = packageInfo.versionCode;
				String updateAPI = "http://203.0.113.10/system/version/type-android";
				ur = JsonHelper.toUpdateReturn(Netlibrary
						.GetUrlData(updateAPI));
				// When ret is not 100, what stays 0 and the handler ignores the message. A null
				// sys throws, so message 30 is posted.
				if (100 == ur.getSys().getRet()) {
					if (ur.getVersionCode() != verCode) {
						msg.what = 6;
						msg.obj = ur;
					} else {
						msg.what = 18;
					}
				}
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Skips the send if the handler has not been created yet.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}

		/**
		 * Back is consumed, returning true, so the activity is not finished; every other key takes
		 * the default path.
		 */
		@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        PackageManager pm = getPackageManager();
	        ResolveInfo homeInfo = pm.resolveActivity(new Intent(Intent.ACTION_MAIN)
	                .addCategory(Intent.CATEGORY_HOME), 0);

	        boolean flag = false;

	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            ActivityInfo ai = homeInfo.activityInfo;
	            Intent startIntent = new Intent(Intent.ACTION_MAIN);
	            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	            startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
	            startActivitySafely(startIntent);
	            flag = true;
	        } else {
	            flag = super.onKeyDown(keyCode, event);
	        }
	        return flag;
	    }

	    private void startActivitySafely(Intent intent) {
	        // NEW_TASK lets the home activity start in its own task.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	        // A launch failure is only logged, and the back press still counts as handled.
	        try {
	            startActivity(intent);
	        } catch (ActivityNotFoundException e) {
	            e.printStackTrace();
	        } catch (SecurityException e) {
	            e.printStackTrace();
	        }
	    }

}
