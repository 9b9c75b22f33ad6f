/*
 * Shows a three-tab screen whose bottom buttons swap a new fragment into one content container,
 * and reacts to push broadcasts by showing badges or reloading the visible tab. onCreate binds the
 * views, starts a background version check that reports to a main-looper handler through a
 * Message, opens the tab named in the launch Intent extras, then registers the receiver. The tab
 * index, the static foreground flag and the feedback flag are shared by click handling and the
 * receiver, so a push reloads a tab only when the activity is resumed and that tab is selected.
 * The back key opens the home launcher instead of finishing.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.igexin.sdk.PushManager;
import com.torvifen.home.ui.HeXiaoRecordFragment;
import com.torvifen.home.ui.IndexHeXiaoFragment;
import com.torvifen.home.ui.SettingCenterFragment;
import com.torvifen.json.JsonHelper;
import com.torvifen.login.UpdateService;
import com.torvifen.managerclient.ExampleUtil;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.MainReturn;
import com.torvifen.model.UpdateReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class HeXiaoMainActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * The receiver's filter matches only this action, and on API 33+ the receiver is registered as
	 * not exported.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Used both as an Intent extra key and as the JSON field name that selects how a push is
	 * handled.
	 */
	public static final String MESSAGE_TYPE = "messageType";

	private ImageButton mHexiao;
	private ImageButton mRecord;
	private ImageButton mSetting;

	private TextView newRescue;
	private TextView newSale;
	private TextView newAftersale;
	private TextView newFeedback;
	/**
	 * The tab button disabled by setButton; it is enabled again when another tab is chosen.
	 */
	private View currentButton;

	private String userName;
	private int position;
	private String userid;
	private MainReturn returnResult;
	private String userIconUrl;
	private boolean isshowFeedback;
	private CSTSQLiteDateBaseService dateBaseService;
	/**
	 * 0, 1 or 2 for the index, record and setting tabs, set in onClick; the receiver compares it
	 * to decide whether to reload a tab.
	 */
	private int index;

	public static final String TAG = "HeXiaoMainActivity";
	private MessageReceiver mMessageReceiver = null;
	/**
	 * True only between onResume and onPause; static, so every instance of this activity shares
	 * it.
	 */
	public static boolean isForeground = false;
	private boolean hasregisterMessageReceiver;

	// 用于检查所有新版本
	private VersionUpdateThread versionUpdateThread;
	/**
	 * Written by the worker thread in VersionUpdateThread and read by the handler on the main
	 * thread.
	 */
	private UpdateReturn ur;
	private UIHandler handler;
	/**
	 * Stops a second version check from starting; it is reset only when the handler processes
	 * message 6.
	 */
	private boolean updatebusy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nsdk_layout_rg_space_search);

		// initView must run before initData, because initData clicks buttons that initView binds.
		initView();
		initData();
		registerMessageReceiver();
	}

	public void initView() {
		mHexiao = (ImageButton) findViewById(com.torvifen.managerclient.R.id.buttom_index);
		mRecord = (ImageButton) findViewById(com.torvifen.managerclient.R.id.buttom_record);
		mSetting = (ImageButton) findViewById(com.torvifen.managerclient.R.id.buttom_setting);
		mHexiao.setOnClickListener(this);
		mRecord.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		newRescue = (TextView) findViewById(com.torvifen.managerclient.R.id.index_new_message_count);
		newSale = (TextView) findViewById(com.torvifen.managerclient.R.id.sale_new_message_count);
		newAftersale = (TextView) findViewById(com.torvifen.managerclient.R.id.aftersale_new_message_count);
		newFeedback = (TextView) findViewById(com.torvifen.managerclient.R.id.setting_new_message_count);

		// 初始化推送服务
		PushManager.getInstance().initialize(this.getApplicationContext());
		MobclickAgent.setDebugMode(false);
	}



	public void initData() {
		// 检查版本更新
		if (CSTNet.getNetType(getApplicationContext()) != 0 && !updatebusy) {
			updatebusy = true;
			handler = new UIHandler(Looper.getMainLooper());
			versionUpdateThread = new VersionUpdateThread();
			new Thread(versionUpdateThread).start();
		}

		dateBaseService = CSTSQLiteDateBaseService
				.getInstance(getApplicationContext());
		SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		userName = sprefs.getString("name", "");
	
		
		// Bundle.getInt returns 0 for a missing key, so any position other than 1 opens the first
		// tab.
		position = getIntent().getExtras().getInt("position");
		userid = getIntent().getExtras().getString("id");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");

		// performClick goes through onClick, so the fragment swap and the button state follow the
		// same path as a tap.
		if (position == 1)
			mRecord.performClick();
		
		else
			mHexiao.performClick();
	}

	@Override
	public void onClick(View v) {
		// commitAllowingStateLoss avoids the exception commit() throws after onSaveInstanceState,
		// at the cost of the change possibly not surviving a state restore.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		switch (v.getId()) {
		case com.torvifen.managerclient.R.id.buttom_index:
			IndexHeXiaoFragment heXiaoFragment = new IndexHeXiaoFragment(this,
					returnResult, userid);
			ft.replace(com.torvifen.managerclient.R.id.fl_content, heXiaoFragment, TAG);
			ft.commitAllowingStateLoss();
			index = 0;
			setButton(v);
			break;

		case com.torvifen.managerclient.R.id.buttom_record:
			HeXiaoRecordFragment heXiaoRecordFragment = new HeXiaoRecordFragment(
					this, userid, returnResult);
			ft.replace(com.torvifen.managerclient.R.id.fl_content, heXiaoRecordFragment,
					"SAWorkBenchMainActivity");
			ft.commitAllowingStateLoss();
			index = 1;
			setButton(v);
			break;

		case com.torvifen.managerclient.R.id.buttom_setting:
			// The settings fragment receives the feedback flag and badge view. Opening it then
			// clears both, so the system message counts as seen.
			SettingCenterFragment settingCenterFragment = new SettingCenterFragment(
					this, returnResult, userid, userName, userIconUrl,
					isshowFeedback, newFeedback);
			ft.replace(com.torvifen.managerclient.R.id.fl_content, settingCenterFragment,
					"SAWorkBenchMainActivity");
			ft.commitAllowingStateLoss();
			index = 2;
			setButton(v);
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
	 * Disabling the chosen button stops the user from tapping the same tab again. performClick
	 * ignores the enabled state, so the receiver can still reload a disabled tab. Example: on tab
	 * 0, tapping record enables the index button and disables record.
	 */
	public void setButton(View v) {
		if (currentButton != null && currentButton.getId() != v.getId())
			currentButton.setEnabled(true);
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
		// Unregisters only when registration happened, since unregistering an unknown receiver
		// throws IllegalArgumentException.
		if (mMessageReceiver != null && hasregisterMessageReceiver)
			unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only affects ordered broadcasts.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		// The exported flag only exists from API 33; older versions use the two-argument form.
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
			Log.e("", "activity onReceive");
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				intent.getStringExtra(MESSAGE_TYPE);
				// The message and any non-empty extras are joined with newlines and parsed as one
				// JSON object. A parse failure or a missing messageType throws JSONException,
				// which is only logged, so no badge changes.
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(extras + "\n");
				}
				JSONObject obj;
				try {
					obj = new JSONObject(showMsg.toString());
					// 判断推送信息类型，进行分类处理
					String messageType = obj.getString(MESSAGE_TYPE)
							.toString();

					// 维修预约
					if (null != messageType
							&& messageType.equals("repairAppointment")) {
						// Three types share the first tab's badge, and each reloads that tab only
						// when it is visible and the activity is resumed.
						newRescue.setVisibility(View.VISIBLE);
						if (isForeground && index == 0) {
							mHexiao.performClick();
						}
					}
					// 售后投诉
					if (null != messageType
							&& messageType.equals("afterServiceTousu")) {
						newRescue.setVisibility(View.VISIBLE);
						if (isForeground && index == 0) {
							mHexiao.performClick();
						}
					}
					// 用户抢单
					if (null != messageType
							&& messageType.equals("robAfterUser")) {
						newRescue.setVisibility(View.VISIBLE);
						if (isForeground && index == 0) {
							mHexiao.performClick();
						}
					}
					// 联系客服
					if (null != messageType
							&& messageType.equals("serviceChat")) {
						newSale.setVisibility(View.VISIBLE);
						if (isForeground && index == 1) {
							mRecord.performClick();
						}
					}
					// 系统消息
					if (null != messageType
							&& messageType.equals("systemMessage")) {
						// If settings is visible, the click reloads it and clears the flag.
						// Otherwise the badge shows and the flag waits for the next settings
						// click.
						isshowFeedback = true;
						if (isForeground && index == 2) {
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always launches the resolved home activity without finishing this one.
		// Every other key goes to the default handling.
		PackageManager pm = getPackageManager();
		Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(
				Intent.CATEGORY_HOME);
		ResolveInfo homeInfo = pm.resolveActivity(homeIntent, 0);

		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			ActivityInfo ai = homeInfo.activityInfo;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
			startActivitySafely(startIntent);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void startActivitySafely(Intent intent) {
		// NEW_TASK lets another app's activity start in its own task. Both exceptions are only
		// logged, so a failed launch does nothing visible.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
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
			// Code 30 comes from an exception in the worker and 6 from a differing server version.
			// Other codes, such as 18 for an equal version or 0 when the server ret is not 100,
			// fall to default and do nothing.
			switch (msg.what) {
			// 网络错误
			case 30:
				Toast.makeText(getApplicationContext(),
						getString(com.torvifen.managerclient.R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			// 有新版本
			case 6:
				// Reset before the finishing check, so it is cleared even when no dialog is shown.
				updatebusy = false;
				if (isFinishing()) {
					break;
				}
				if (null != ur.getSys() && 100 == ur.getSys().getRet()) {
					// Copied into a final local so the success listener can use its URL after this
					// method returns.
					final UpdateReturn ur = (UpdateReturn) msg.obj;

					SharedPreferences sprefs = PreferenceManager
							.getDefaultSharedPreferences(HeXiaoMainActivity.this);

					DialogTips dialog = new DialogTips(
							HeXiaoMainActivity.this,
							ur.getMsg(),
							"立刻升级",
							"稍后再说",
							getString(com.torvifen.managerclient.R.string.updatetips), true);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int userId) {
							dialogInterface.dismiss();
							SharedPreferences sprefs = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext());
							String rolecode = sprefs.getString("rolecode", "");

							Intent updateIntent = new Intent(
									HeXiaoMainActivity.this,
									UpdateService.class);
							updateIntent.putExtra("rolecode", rolecode);
							updateIntent.putExtra("url", ur.getUrl());
							startService(updateIntent);

						}
					});
					dialog.show();

					// Records that the update dialog has been shown.
					SharedPreferences.Editor e = sprefs.edit();
					e.putInt("updateshow", 1);
					e.commit();
				}
				break;

			default:
				break;
			}

		}
	};

	class VersionUpdateThread implements Runnable {

		@Override
		public void run() {
			// what starts at 0, which stays when the server ret is not 100.
			Message msg = new Message();
			try {
				int verCode = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionCode;

				String result = Netlibrary
						.GetUrlData("http://203.0.113.10/system/version/type-android");

				ur = JsonHelper.toUpdateReturn(result);

				// Versions are compared for equality, so any differing code counts as new.
				// Example: installed 12 and server 11 sends message 6.
				if (100 == ur.getSys().getRet()) {
					if (ur.getVersionCode() == verCode) {
						// 已是最新版本
						msg.what = 18;

					} else {
						msg.what = 6;
						msg.obj = ur;

					}
				}

			} catch (Exception e) {
				// Any failure, including a network error or a parse error, becomes message 30 and
				// a link-error toast.
				msg.obj = e.getMessage();
				msg.what = 30;

			} finally {
				// The finally block sends whichever message was built, covering success, failure
				// and the unchanged what-0 case.
				if (null != handler)
					handler.sendMessage(msg);
			}
		}

	}

}
