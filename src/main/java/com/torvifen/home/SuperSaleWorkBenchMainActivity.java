/*
 * Runs the main screen: four bottom buttons each swap a new fragment into fl_content, and the
 * button last clicked is disabled to mark it as the current tab. onCreate reads "position", "id"
 * and "returnResult" from the launch intent's extras and clicks the matching button. It may also
 * start two worker threads, a version check and, on the default tab only, a permissions request.
 * Both threads post Message codes to UIHandler on the main thread, which saves settings, shows the
 * update dialog or shows error toasts. A broadcast receiver turns push payloads into badge views
 * and rebuilds the visible tab when it matches. Back opens the home launcher instead of finishing.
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
import com.torvifen.chat.SuperChatMessageListFragment;
import com.torvifen.guest.CSTSuperGuestListFragment;
import com.torvifen.home.ui.SettingCenterFragment;
import com.torvifen.home.ui.SuperSaleWorkBenchFragment;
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

/**
 * 主界面
 */
public class SuperSaleWorkBenchMainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Created and registered in registerMessageReceiver; hasregisterMessageReceiver lets onDestroy
	 * unregister it only after that has happened.
	 */
	private MessageReceiver mMessageReceiver = null;
	private boolean hasregisterMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String MESSAGE_TYPE = "messageType";
	/**
	 * Static and set only by onResume and onPause; the receiver rebuilds the visible tab only
	 * while this is true, and otherwise just shows a badge.
	 */
	public static boolean isForeground = false;

	private ImageButton mNews;
	private ImageButton mConstact;
	private ImageButton mDeynaimic;
	private ImageButton mSetting;
	private View currentButton;
	private TextView newRescue;// 最新救援信息
	private TextView newSale;// 最新营销信息
	private TextView newAftersale;// 最新售后信息
	private TextView newFeedback;// 最新反馈信息
	public static final String TAG = "SaleWorkBenchMainActivity";
	/**
	 * Set in onClick to the tab just built: 0 for buttom_index, 1 for buttom_customer, 2 for
	 * buttom_sale, 3 for buttom_setting; the receiver compares against these values.
	 */
	private int index;// 0为营销，1为救援，2为售后，3为设置
	/**
	 * Taken from the intent; initData maps 2 to mDeynaimic, 1 to mConstact and any other value to
	 * mNews.
	 */
	private int position;// 0为营销，1为救援，2为售后，3为设置
	/**
	 * Stops a second RequestThread from starting while one runs; cleared when message 4 is
	 * handled.
	 */
	private boolean busy;
	/**
	 * Written by VersionUpdateThread on its worker thread and read by the handler for message 6.
	 */
	private UpdateReturn ur;
	private VersionUpdateThread versionUpdateThread;
	private UIHandler handler;
	private RequestThread requestThread;
	/**
	 * Same role as busy for VersionUpdateThread; cleared when message 6 is handled.
	 */
	private boolean updatebusy;
	private CSTSQLiteDateBaseService dateBaseService;
	private String userName;
	private String userIconUrl;
	private String userid;
	/**
	 * Starts as the object passed in the intent and is replaced by RequestThread's parsed reply;
	 * each tab fragment receives whichever object is current when its button is clicked.
	 */
	private MainReturn returnResult;
	/**
	 * Passed into SettingCenterFragment when the settings tab is built; set by feedBack and
	 * systemMessage pushes and cleared once that tab has been built.
	 */
	private boolean isshowFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the tab is rebuilt from the intent; a saved tab fragment would come back without its data
		super.onCreate(null);
		setContentView(R.layout.saworkbench_mainactivity);
		// initView must run first, because initData clicks buttons that initView looks up and
		// wires.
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

		newRescue = (TextView) findViewById(R.id.index_new_message_count);
		newSale = (TextView) findViewById(R.id.sale_new_message_count);
		newAftersale = (TextView) findViewById(R.id.aftersale_new_message_count);
		newFeedback = (TextView) findViewById(R.id.setting_new_message_count);

		PushManager.getInstance().initialize(this.getApplicationContext());
		MobclickAgent.setDebugMode(false);
	}

	public void initData() {
		// Created on the main thread, so the handler uses the main looper; the worker threads
		// started below post to it.
		handler = new UIHandler();
		// Skipped when getNetType returns 0, the same value that triggers the neterror toast
		// further down.
		if (CSTNet.getNetType(getApplicationContext()) != 0 && !updatebusy) {
			updatebusy = true;
			versionUpdateThread = new VersionUpdateThread();
			new Thread(versionUpdateThread).start();
		}

		dateBaseService = CSTSQLiteDateBaseService.getInstance(getApplicationContext());
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		userName = sprefs.getString("name", "");
		// getExtras() must not be null, so the launching intent has to carry extras; a missing
		// "position" reads as 0 and opens the default tab.
		position = getIntent().getExtras().getInt("position");
		userid = getIntent().getExtras().getString("id");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		if (position == 2) {
			// performClick calls onClick right away, so the first fragment is built from the
			// intent's returnResult before any request finishes.
			mDeynaimic.performClick();
		} else if (position == 1) {
			mConstact.performClick();
		} else {
			mNews.performClick();
			// The permissions request is started only on this default-tab path; positions 1 and 2
			// skip it.
			if (CSTNet.getNetType(getApplicationContext()) != 0) {
				if (!busy) {
					busy = true;
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Every click builds a new fragment instance, even for the tab already shown; this is how
		// the receiver refreshes the visible tab.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.buttom_index:// 营销
			SuperSaleWorkBenchFragment saleWorkBenchFragment = new SuperSaleWorkBenchFragment(this, userid, returnResult, mConstact,
					mDeynaimic, newSale, newAftersale);
			// All tabs share one tag, and replace removes whatever fragment is currently in
			// fl_content.
			ft.replace(R.id.fl_content, saleWorkBenchFragment, "SaleWorkBenchMainActivity");
			// Allows clicks triggered by broadcasts after onSaveInstanceState without an
			// exception, at the cost of that transaction possibly not being restored.
			ft.commitAllowingStateLoss();
			index = 0;
			setButton(v);
			break;
		case R.id.buttom_customer:
			SuperChatMessageListFragment chatMessageListFragment = new SuperChatMessageListFragment(this, returnResult, userid,
					mConstact, mDeynaimic, newRescue);
			ft.replace(R.id.fl_content, chatMessageListFragment, "SaleWorkBenchMainActivity");
			ft.commitAllowingStateLoss();
			index = 1;
			setButton(v);
			break;
		case R.id.buttom_sale:// 客户
			CSTSuperGuestListFragment guestListFragment = new CSTSuperGuestListFragment(this, returnResult, userid, mConstact,
					mDeynaimic, newAftersale);
			ft.replace(R.id.fl_content, guestListFragment, "SaleWorkBenchMainActivity");
			ft.commitAllowingStateLoss();
			index = 2;
			setButton(v);
			break;
		case R.id.buttom_setting:
			SettingCenterFragment settingCenterFragment = new SettingCenterFragment(this, returnResult, userid, userName, userIconUrl,
					isshowFeedback, newFeedback);
			ft.replace(R.id.fl_content, settingCenterFragment, "SaleWorkBenchMainActivity");
			ft.commitAllowingStateLoss();
			index = 3;
			setButton(v);
			// The fragment above has already received the old flag value, so clearing it here only
			// affects the next pushes and clicks.
			if (isshowFeedback) {
				isshowFeedback = false;
			}
			if (newFeedback.getVisibility() == View.VISIBLE) {
				newFeedback.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Disabling the tapped button blocks repeat taps on the current tab and re-enabling the
	 * previous one frees it; performClick still fires the listener on a disabled button, which the
	 * receiver relies on.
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
		// Unregistering a receiver that was never registered throws, hence the flag check.
		if (null != mMessageReceiver && hasregisterMessageReceiver) {
			unregisterReceiver(mMessageReceiver);
		}
		super.onDestroy();
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		// On API 33 and later a receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMessageReceiver, filter);
		}
		hasregisterMessageReceiver = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		PackageManager pm = this.getPackageManager();
		// Resolves the default home activity on every key press, not only for Back.
		ResolveInfo mHomeInfo = pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
		boolean result;
		// Back sends the user to the launcher and returns true, so the activity is not finished
		// and stays in its task.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityInfo ai = mHomeInfo.activityInfo;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
			startActivitySafely(startIntent);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void startActivitySafely(Intent intent) {
		// NEW_TASK lets the launcher activity start in its own task; a missing activity or a
		// permission failure is only logged.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	class RequestThread implements Runnable {

		@Override
		public void run() {
			// Sent in finally, so the handler always gets either 4 with returnResult set or 30
			// with the error text.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=index&code=perms";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				parames.add(new BasicNameValuePair("uuid", sprefs.getString("uuid", "")));
				parames.add(new BasicNameValuePair("id", userid));
				String temp = Netlibrary.PostData2Url(api, parames);
				// Assigned on the worker thread; the handler reads it only after message 4
				// arrives.
				returnResult = JsonHelper.toMainReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;// 链接出错
			} finally {
				handler.sendMessage(msg);
			}
		}

	}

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
				// A return code of 100 counts as success; any other code or a missing sys block
				// shows requesterror and skips saving aid and advid.
				if (null == returnResult.getSys() || 100 != returnResult.getSys().getRet()) {// 返回码不正确
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
					return;
				}

				SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor e = sprefs.edit();
				e.putString("aid", returnResult.getAid());
				e.putString("advid", returnResult.getAdvid());
				e.commit();

				userIconUrl = returnResult.getUserIcon();
				dateBaseService.setUserSetting(userid, "");
				break;
			case 6:
				updatebusy = false;
				// Stops the update dialog from being shown on a window that is closing.
				if (isFinishing()) {
					break;
				}
				if (null != ur.getSys() && 100 == ur.getSys().getRet()) {
					// This local ur shadows the field; the dialog's click listener reads the
					// download url from it.
					UpdateReturn ur = (UpdateReturn) msg.obj;
					SharedPreferences sprefs2 = PreferenceManager.getDefaultSharedPreferences(SuperSaleWorkBenchMainActivity.this);
					DialogTips dialog = new DialogTips(SuperSaleWorkBenchMainActivity.this, ur.getMsg(), "立刻升级", "稍后再说", getString(R.string.updatetips),
							true);
					dialog.SetOnSuccessListener(new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int userId) {
							dialogInterface.dismiss();
							SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							String rolecode = sprefs.getString("rolecode", "");
							Intent updateIntent = new Intent(SuperSaleWorkBenchMainActivity.this, UpdateService.class);
							updateIntent.putExtra("rolecode", rolecode);
							updateIntent.putExtra("url", ur.getUrl());
							startService(updateIntent);
						}

					});
					dialog.show();

					SharedPreferences.Editor e2 = sprefs2.edit();
					// Records in preferences that the update prompt has been shown.
					e2.putInt("updateshow", 1);
					e2.commit();
				}
				break;
			case 30:
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			default:

				break;
			}

		}
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The message plus any extras must parse as a JSON object with a messageType key; a
			// parse failure or missing key throws JSONException, which is only logged, so no badge
			// changes.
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
					JSONObject json = new JSONObject(showMsg.toString());
					String pushMessageType = json.getString(MESSAGE_TYPE).toString();

					// The five sale-related types here each show newSale and rebuild tab 0 if it
					// is the visible tab.
					if (null != pushMessageType && pushMessageType.equals("buyCarPirceEnquiry")) {// 买车询价
						newSale.setVisibility(View.VISIBLE);
						if (isForeground && index == 0) {
							mNews.performClick();
						}
					}
					if (null != pushMessageType && pushMessageType.equals("driveAppointment")) {// 试驾预约
						newSale.setVisibility(View.VISIBLE);
						if (isForeground && index == 0) {
							mNews.performClick();
						}
					}
					if (null != pushMessageType && pushMessageType.equals("priceInsurance")) {// 保险询价
						newSale.setVisibility(View.VISIBLE);
						if (isForeground && index == 0) {
							mNews.performClick();
						}
					}
					if (null != pushMessageType && pushMessageType.equals("repairAppointment")) {// 保养维修
						newSale.setVisibility(View.VISIBLE);
						if (isForeground && index == 0) {
							mNews.performClick();
						}
					}
					if (null != pushMessageType && pushMessageType.equals("robSellUser")) {// 抢单
						newSale.setVisibility(View.VISIBLE);
						if (isForeground && index == 0) {
							mNews.performClick();
						}
					}
					// Chat pushes mark newRescue and rebuild tab 1 when it is showing.
					if (null != pushMessageType && pushMessageType.equals("chat")) {// 聊天
						newRescue.setVisibility(View.VISIBLE);
						if (isForeground && index == 1) {
							mConstact.performClick();
						}
					}
					// Newly assigned customers mark newAftersale and rebuild tab 2 when it is
					// showing.
					if (null != pushMessageType && pushMessageType.equals("sellNewUser")) {// 自己的新分配客户
						newAftersale.setVisibility(View.VISIBLE);
						if (isForeground && index == 2) {
							mDeynaimic.performClick();
						}
					}
					// The badge is set first, then the click on the settings tab hides it again
					// and passes isshowFeedback as true to the new fragment.
					if (null != pushMessageType && pushMessageType.equals("feedBack")) {// 用户反馈
						newFeedback.setVisibility(View.VISIBLE);
						if (isForeground && index == 3) {
							isshowFeedback = true;
							mSetting.performClick();
						}
					}
					// Unlike feedBack, the flag is set in every case, so a later settings click
					// gets it even when the badge was shown instead.
					if (null != pushMessageType && pushMessageType.equals("systemMessage")) {// 系统
						isshowFeedback = true;
						if (isForeground && index == 3) {
							mSetting.performClick();
						} else {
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
	 * Posts 6 with the parsed reply when the server's versionCode differs from the installed one
	 * in either direction, and 18 when they match. If the return code is not 100, what stays 0,
	 * and both 18 and 0 fall to the handler's default branch. Any exception posts 30.
	 */
	class VersionUpdateThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				int verCode = pInfo.versionCode;
				ur = JsonHelper.toUpdateReturn(Netlibrary.GetUrlData("http://203.0.113.10/system/version/type-android"));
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
				// Checked because the thread only posts when a handler exists.
				if (null != handler) {
					handler.sendMessage(msg);
				}
			}
		}
	}
}
