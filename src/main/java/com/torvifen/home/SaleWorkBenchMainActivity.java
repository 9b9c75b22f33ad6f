/*
 * Hosts a four-tab sales workbench where each bottom button swaps a freshly built fragment into
 * fl_content, passing it the user id and the MainReturn taken from the launching intent. onCreate
 * finds the views, reads the intent extras to choose the first tab, and may start two background
 * runnables, one fetching a permission result and one fetching version info. Both runnables report
 * back through UIHandler on the main thread using the codes 4, 6, 18 and 30. A broadcast receiver
 * parses incoming push text as JSON, shows badge views and, while the activity is in the
 * foreground, rebuilds the tab that is showing. The back key opens the home launcher instead of
 * finishing the activity.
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
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.torvifen.chat.ChatMessageListFragment;
import com.torvifen.guest.CSTGuestListFragment2;
import com.torvifen.home.ui.SaleWorkBenchFragment;
import com.torvifen.home.ui.SettingCenterFragment;
import com.torvifen.json.JsonHelper;
import com.torvifen.login.UpdateService;
import com.torvifen.managerclient.ExampleUtil;
import com.torvifen.managerclient.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.MainReturn;
import com.torvifen.model.UpdateReturn;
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

@SuppressLint("HandlerLeak")
public class SaleWorkBenchMainActivity extends FragmentActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the tab is rebuilt from the intent; a saved tab fragment would come back without its data
		super.onCreate(null);
		// initView must run before initData, because initData performs clicks on the buttons found
		// there and onClick passes the badge views to the fragments.
		setContentView(R.layout.activity_saleworkbench_main);
		initView();
		initData();
		registerMessageReceiver();
	}

	public void initView() {
		mNews = (ImageButton) findViewById(R.id.buttom_index);
		mConstact = (ImageButton) findViewById(R.id.buttom_customer);
		mDeynaimic = (ImageButton) findViewById(R.id.buttom_sale);
		mSetting = (ImageButton) findViewById(R.id.buttom_setting);
		mNews.setOnClickListener(this);
		mConstact.setOnClickListener(this);
		mDeynaimic.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		newSale = (TextView) findViewById(R.id.sale_new_message_count);
		newRescue = (TextView) findViewById(R.id.index_new_message_count);
		newAftersale = (TextView) findViewById(R.id.aftersale_new_message_count);
		newFeedback = (TextView) findViewById(R.id.setting_new_message_count);
		// The push SDK gets the application context, not the activity.
		PushManager.getInstance().initialize(this.getApplicationContext());
		MobclickAgent.setDebugMode(false);
	}

	public void initData() {
		// The handler is created before either runnable starts, because both send their result to
		// it.
		handler = new UIHandler();
		// A network type of 0 counts as offline. updatebusy blocks a second version check, and
		// only the message 6 path clears it.
		if (CSTNet.getNetType(this.getApplicationContext()) != 0
				&& !updatebusy) {
			updatebusy = true;
			versionUpdateThread = new VersionUpdateThread();
			new Thread(versionUpdateThread).start();
		}
		dateBaseService = CSTSQLiteDateBaseService
				.getInstance(getApplicationContext());
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		userName = preferences.getString("name", "");

		Intent intent = getIntent();

		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws. A missing position reads as 0, which selects the workbench tab.
		position = getIntent().getExtras().getInt("position");
		userid = getIntent().getExtras().getString("id");
		// push_type 1 first opens the chat tab, and the position choice below then replaces it.
		// For example, push_type 1 with position 2 ends on the guest list tab.
		if (getIntent().getExtras().containsKey("push_type")) {
			int push_index = getIntent().getExtras().getInt("push_type");
			if (push_index == 1) {
				mConstact.performClick();
			}
		}
		// This intent-supplied result is passed to every fragment until RequestThread replaces it.
		returnResult = (MainReturn) intent.getExtras().getSerializable(
				"returnResult");
		// Position 2 opens the guest list, 1 opens chat, and any other value opens the workbench.
		// Only the workbench path requests fresh data, and its fragment is built before that
		// request returns.
		if (position == 2) {
			mDeynaimic.performClick();
		} else if (position == 1) {
			mConstact.performClick();
		} else {
			mNews.performClick();
			if (CSTNet.getNetType(this.getApplicationContext()) != 0) {
				if (busy == false) {
					busy = true;
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.neterror), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getExtras() != null) {
			if (intent.getExtras().containsKey("push_type")) {
				int push_type = intent.getExtras().getInt("push_type");
				if (push_type == 1) {
					int push_index = intent.getExtras().getInt("push_type");
					if (push_index == 1) {
						mDeynaimic.performClick();
					}
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler {

		public UIHandler() {

		}

		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			// Code 4 means the permission response was parsed, 6 means a different version exists,
			// 18 means the versions match, and 30 means a worker threw.
			switch (msg.what) {
			case 4:
				busy = false;
				// A ret of 100 marks success. userIconUrl reaches only settings fragments built
				// after this point.
				if (returnResult.getSys() != null
						&& 100 == returnResult.getSys().getRet()) {
					SharedPreferences sprefs = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor e = sprefs.edit();
					e.putString("aid", returnResult.getAid());
					e.putString("advid", returnResult.getAdvid());
					e.commit();
					userIconUrl = returnResult.getUserIcon();
					dateBaseService.setUserSetting(userid, "");
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 6:
				updatebusy = false;
				// The worker can finish after the activity is closing, and a dialog needs a live
				// window.
				if (isFinishing()) {
					break;
				}
				// This reads the ur field, which the version worker assigns before it posts
				// message 6.
				if (ur.getSys() != null && 100 == ur.getSys().getRet()) {
					UpdateReturn ur = (UpdateReturn) msg.obj;
					SharedPreferences sprefs = PreferenceManager
							.getDefaultSharedPreferences(SaleWorkBenchMainActivity.this);
					// Confirming starts UpdateService with the stored role code and the download
					// URL, and updateshow is set to 1 every time the dialog is shown.
					DialogTips dialog = new DialogTips(
							SaleWorkBenchMainActivity.this, ur.getMsg(), "立刻升级",
							"稍后再说", getString(R.string.updatetips), true);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int userId) {
							dialogInterface.dismiss();
							SharedPreferences preferences = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext());
							String roleCode = preferences.getString("rolecode",
									"");
							Intent intent = new Intent(
									SaleWorkBenchMainActivity.this,
									UpdateService.class);
							intent.putExtra("rolecode", roleCode);
							intent.putExtra("url", ur.getUrl());
							startService(intent);
						}
					});
					dialog.show();
					SharedPreferences.Editor e = sprefs.edit();
					e.putInt("updateshow", 1);
					e.commit();
				}
				break;
			case 18:
				break;
			case 30:
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Runs off the main thread and posts the stored uuid and userid. returnResult is assigned
	 * before the message is sent, so the handler reads the new value.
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
				parames.add(new BasicNameValuePair("uuid", sprefs.getString(
						"uuid", "")));
				parames.add(new BasicNameValuePair("id", userid));
				String temp = Netlibrary.PostData2Url(api, parames);
				returnResult = JsonHelper.toMainReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Sending in finally ensures the handler hears about both success (4) and
				// exceptions (30).
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Each click builds a new fragment that replaces whatever sits under the shared TAG.
	 * commitAllowingStateLoss lets clicks made by onCreate or the receiver commit even after state
	 * has been saved, where commit would throw.
	 */
	@Override
	public void onClick(View v) {
		// 开启Fragment事务
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// 参数是要替换的容器ID,要替换上去的newFragment.
		switch (v.getId()) {
		case R.id.buttom_index:
			SaleWorkBenchFragment saleWorkBenchFragment = new SaleWorkBenchFragment(
SaleWorkBenchMainActivity.this,userid,
					returnResult, mConstact, mDeynaimic, newSale, newAftersale);
			ft.replace(R.id.fl_content, saleWorkBenchFragment,
					SaleWorkBenchMainActivity.TAG);
			// 调用事务的提交方法
			ft.commitAllowingStateLoss();
			// index records the shown tab (0 workbench, 1 chat, 2 guest list, 3 settings) so the
			// receiver knows which tab to rebuild.
			index = 0;
			setButton(v);
			break;

		case R.id.buttom_customer:
			ChatMessageListFragment chatMessageListFragment = new ChatMessageListFragment(SaleWorkBenchMainActivity.this,returnResult, 
					userid, mConstact, mDeynaimic, newRescue);
			ft.replace(R.id.fl_content, chatMessageListFragment,
					SaleWorkBenchMainActivity.TAG);
			// 调用事务的提交方法
			ft.commitAllowingStateLoss();
			index = 1;
			setButton(v);
			break;

		case R.id.buttom_setting:
			SettingCenterFragment settingCenterFragment = new SettingCenterFragment(
SaleWorkBenchMainActivity.this,
					returnResult, userid, userName, userIconUrl, isshowFeedback,
					newFeedback);
			ft.replace(R.id.fl_content, settingCenterFragment,
					SaleWorkBenchMainActivity.TAG);
			// 调用事务的提交方法
			ft.commitAllowingStateLoss();
			index = 3;
			setButton(v);
			// The fragment has already been built with the flag's current value, so a pending
			// system message is delivered to it once and then cleared along with the badge.
			if (isshowFeedback)
				isshowFeedback = false;
			if (newFeedback.getVisibility() == (View.VISIBLE))
				newFeedback.setVisibility(View.GONE);
			break;
		case R.id.buttom_sale:
			CSTGuestListFragment2 guestListFragment = new CSTGuestListFragment2(SaleWorkBenchMainActivity.this, userid,
					returnResult);
			ft.replace(R.id.fl_content, guestListFragment,
					SaleWorkBenchMainActivity.TAG);
			// 调用事务的提交方法
			ft.commitAllowingStateLoss();
			index = 2;
			setButton(v);
			break;
		}
	}

	/**
	 * Disables the chosen button and re-enables the previous one. For example, clicking index and
	 * then customer leaves index enabled and customer disabled. A repeat click on the same button
	 * leaves it disabled.
	 */
	public void setButton(View v) {
		if (currentButton == null
				|| (currentButton != null && currentButton.getId() == v.getId())) {

		} else {
			currentButton.setEnabled(true);
		}
		v.setEnabled(false);
		currentButton = v;

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
		// A static flag, so the receiver refreshes a tab only while this activity is visible.
		isForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		isForeground = false;
	}

	// for receive customer msg from jpush server
	private MessageReceiver mMessageReceiver = null;
	/**
	 * The action the receiver filters on; the KEY_ constants name the intent extras it reads.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String MESSAGE_TYPE = "messageType";
	public static boolean isForeground = false;

	/**
	 * From Android 13 (TIRAMISU) a runtime receiver takes an export flag; RECEIVER_NOT_EXPORTED
	 * limits delivery to broadcasts from this app.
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
		// onDestroy checks this flag so it unregisters only after a registration.
		hasregisterMessageReceiver = true;
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops the receiver from touching views after
		// teardown begins.
		if (null != mMessageReceiver && hasregisterMessageReceiver)
			unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Builds the parsed text from the message, plus the extras when they are non-empty, and reads
	 * its messageType. A JSONException, for example from a non-JSON message, is logged and leaves
	 * the badges unchanged.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				intent.getStringExtra(MESSAGE_TYPE);

				StringBuilder showMsg = new StringBuilder();
				showMsg.append(messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(extras + "\n");
				}
				try {
					JSONObject resultObj = new JSONObject(showMsg.toString());
					String messageVAlue = resultObj.getString("messageType").toString();
					// buyCarPirceEnquiry, driveAppointment and robSellUser all show the newSale
					// badge and rebuild tab 0 when it is the visible tab.
					if (messageVAlue != null && messageVAlue.equals("buyCarPirceEnquiry")) {
						newSale.setVisibility(View.VISIBLE);
						if (isForeground && index == 0) {
							mNews.performClick();
						}
					}
					if (messageVAlue != null && messageVAlue.equals("driveAppointment")) {
						newSale.setVisibility(View.VISIBLE);
						if (isForeground && index == 0) {
							mNews.performClick();
						}
					}
					if (messageVAlue != null && messageVAlue.equals("robSellUser")) {
						newSale.setVisibility(View.VISIBLE);
						if (isForeground && index == 0) {
							mNews.performClick();
						}
					}
					// chat shows newRescue and rebuilds tab 1; sellNewUser below shows
					// newAftersale and rebuilds tab 2.
					if (messageVAlue != null && messageVAlue.equals("chat")) {
						newRescue.setVisibility(View.VISIBLE);
						if (isForeground && index == 1) {
							mConstact.performClick();
						}
					}
					if (messageVAlue != null && messageVAlue.equals("sellNewUser")) {
						newAftersale.setVisibility(View.VISIBLE);
						if (isForeground && index==2) {
							mDeynaimic.performClick();
						}
					}
                    if (messageVAlue != null && messageVAlue.equals("feedBack")) {
                        newFeedback.setVisibility(View.VISIBLE);
                        if (isForeground && index==3) {
                            mSetting.performClick();
                        }
                    }
					// systemMessage raises isshowFeedback for the next settings fragment. If
					// settings is showing, the re-click rebuilds it with the flag set and onClick
					// then clears it; otherwise the badge is shown.
					if (messageVAlue != null && messageVAlue.equals("systemMessage")) {
						isshowFeedback = true;
						if (isForeground && index==3) {
							mSetting.performClick();
						}else{
							newFeedback.setVisibility(View.VISIBLE);
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private ImageButton mNews, mConstact, mDeynaimic, mSetting;
	private View currentButton;
	private MainReturn returnResult;
	private UpdateReturn ur;
	private RequestThread requestThread;
	private VersionUpdateThread versionUpdateThread;
	private UIHandler handler;
	private TextView newSale;
	private TextView newRescue;
	private TextView newAftersale;
	private TextView newFeedback;
	private String userName;
	private String userIconUrl;
	private boolean hasregisterMessageReceiver;
	private CSTSQLiteDateBaseService dateBaseService;
	private boolean busy;
	private boolean updatebusy;
	private boolean isshowFeedback;
	private int index;
	private int position;
	public final static String TAG = "SaleWorkBenchMainActivity";
	private String userid;

	/**
	 * Any difference between the installed versionCode and the server's triggers message 6,
	 * including a lower server value. For example, installed 12 with server 12 gives 18, and
	 * server 13 or 11 gives 6. A ret other than 100 leaves what at 0, which the handler ignores.
	 */
	class VersionUpdateThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			String api = "";
			try {
				PackageManager pm = SaleWorkBenchMainActivity.this
						.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(
						SaleWorkBenchMainActivity.this.getPackageName(), 0);
				int verCode = pi.versionCode;
				api = "http://203.0.113.10/system/version/type-android";
				String data = Netlibrary.GetUrlData(api);
				ur = JsonHelper.toUpdateReturn(data);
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
				// Guards against a missing handler, although initData creates it before starting
				// this runnable.
				if (handler != null)
					handler.sendMessage(msg);
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		PackageManager pm = getPackageManager();
		ResolveInfo resolveInfo = pm.resolveActivity(
				new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_HOME), 0);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startIntent.setComponent(new ComponentName(
					activityInfo.packageName, activityInfo.name));
			startActivitySafely(startIntent);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * NEW_TASK is needed because the launcher runs in its own task. A missing or forbidden target
	 * is logged and swallowed, so the back press then does nothing visible.
	 */
	private void startActivitySafely(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

}
