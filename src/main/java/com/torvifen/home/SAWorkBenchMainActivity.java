/*
 * Hosts a four-tab workbench in which each bottom button swaps a newly built fragment into the
 * content frame, passing it the shared user id, permissions result and badge views. On creation it
 * reads position, id and the permissions result from the launching intent and opens the chosen
 * tab. When a network is present it also starts background threads for a version check and a
 * permissions refresh. Those threads report to a main-thread handler by message code: 4 for
 * permissions, 6 for update available, 18 for up to date and 30 for failure. A registered
 * broadcast receiver turns push messages into badge visibility and, when the matching tab is
 * showing in the foreground, re-clicks that tab to rebuild it.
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

import com.igexin.sdk.PushManager;
import com.torvifen.home.ui.SAWorkBenchFragment;
import com.torvifen.home.ui.SettingCenterFragment;
import com.torvifen.json.JsonHelper;
import com.torvifen.login.UpdateService;
import com.torvifen.managerclient.ExampleUtil;
import com.torvifen.managerclient.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.MainReturn;
import com.torvifen.model.UpdateReturn;
import com.torvifen.serviceworkbench.ServiceChatMessageListFragment;
import com.torvifen.serviceworkbench.ServiceGuestListFragment2;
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

public class SAWorkBenchMainActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Created in initData before either worker thread is started, so the threads' finally blocks
	 * have a target; it handles messages on the main thread that built it.
	 */
	private UIHandler handler;
	private ImageButton mNews, mConstact, mDeynaimic, mSetting;
	private TextView newRescue, newSale, newAftersale, newFeedback;
	/**
	 * busy and updatebusy keep a second request or version thread from starting while one is
	 * outstanding; the handler clears them on codes 4 and 6.
	 */
	private boolean busy;
	/**
	 * Passed into the settings fragment when it is built; set by feedBack and systemMessage pushes
	 * and cleared right after the settings tab is built.
	 */
	private boolean isshowFeedback;
	/**
	 * The bottom button currently disabled to mark the open tab; null until the first tab opens.
	 */
	private View currentButton;
	private String userName;
	private String userid;
	private String userIconUrl;
	/**
	 * Tab requested by the launching intent: 1 opens the chat list, and any other value opens the
	 * workbench tab and refreshes permissions.
	 */
	private int position = 0;
	private CSTSQLiteDateBaseService dateBaseService;
	private MainReturn returnResult;
	private RequestThread requestThread;
	/**
	 * Runs 0 to 3 in bottom-button order; the receiver compares it to decide whether to rebuild
	 * the visible tab.
	 */
	private int index; // 当前选则的服务tab
	private VersionUpdateThread versionUpdateThread;
	private boolean updatebusy;
	private UpdateReturn ur;

	/**
	 * Static, so it tracks whichever instance was last resumed or paused; true only between
	 * onResume and onPause.
	 */
	public static boolean isForeground = false;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String TAG = "SAWorkBenchMainActivity";
	public static final String MESSAGE_TYPE = "messageType";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the tab is rebuilt from the intent; a saved tab fragment would come back without its data
		super.onCreate(null);
		setContentView(R.layout.saworkbench_mainactivity);
		initView();
		initData();
		// Registered after initView because onReceive writes to the badge views found there.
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

		// Init 个推
		PushManager.getInstance().initialize(this.getApplicationContext());
		// Init 友盟统计
		MobclickAgent.setDebugMode(false);

	}

	public void initData() {
		handler = new UIHandler();
		// A net type of 0 means no connection here, and the version check is then skipped without
		// a message.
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
		// getExtras() must be non-null, so the launching intent has to carry extras; a missing
		// position reads as 0 and opens the workbench tab.
		position = getIntent().getExtras().getInt("position");
		userid = getIntent().getExtras().getString("id");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		// performClick runs onClick at once, so the first fragment is built with the returnResult
		// from the intent, before any refresh finishes.
		if(position == 1){
			mConstact.performClick();
		}else{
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
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getExtras() != null) {
			// push_type 1 opens the third tab (the guest list); other values leave the current tab
			// as it is.
			if (intent.getExtras().containsKey("push_type")	&& 1 == intent.getExtras().getInt("push_type")) {
				mDeynaimic.performClick();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each click builds a new fragment and replaces the one under TAG, so re-clicking a tab
		// reloads it; commitAllowingStateLoss lets the receiver do this even after state is saved,
		// though the change is then lost if the activity is restored.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.buttom_index:
			SAWorkBenchFragment saWorkBenchFragment = new SAWorkBenchFragment(this, userid,
					returnResult, mConstact, mDeynaimic, newRescue, newAftersale);
			ft.replace(R.id.fl_content, saWorkBenchFragment, TAG);
			ft.commitAllowingStateLoss();
			index = 0;
			setButton(v);
			break;
		case R.id.buttom_customer:
			ServiceChatMessageListFragment chatMessageListFragment = new ServiceChatMessageListFragment(this, 
					returnResult, userid, mConstact, mDeynaimic, newSale);
			ft.replace(R.id.fl_content, chatMessageListFragment, TAG);
			ft.commitAllowingStateLoss();
			index = 1;
			setButton(v);
			break;
		case R.id.buttom_sale:
			ServiceGuestListFragment2 guestListFragment = new ServiceGuestListFragment2(this,
					userid,returnResult, 1);
			ft.replace(R.id.fl_content, guestListFragment, TAG);
			ft.commitAllowingStateLoss();
			index = 2;
			setButton(v);
			break;
		case R.id.buttom_setting:
			SettingCenterFragment settingCenterFragment = new SettingCenterFragment(this,
					returnResult, userid, userName, userIconUrl,isshowFeedback,newFeedback);
			ft.replace(R.id.fl_content, settingCenterFragment, TAG);
			ft.commitAllowingStateLoss();
			index = 3;
			setButton(v);
			// The flag is cleared only after the fragment has received it, and opening settings
			// also hides the feedback badge.
			if(isshowFeedback){
				isshowFeedback = false;
				
			}
			if(newFeedback.getVisibility() == View.VISIBLE){
				newFeedback.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Disabling the chosen button marks the open tab and re-enables the previous one. Example:
	 * moving from tab 0 to tab 2 enables buttom_index and disables buttom_sale. The receiver can
	 * still rebuild the open tab, because performClick calls the listener even on a disabled view.
	 */
	public void setButton(View v) {
		if (currentButton == null) {
		} else if (currentButton.getId() != v.getId()) {
			currentButton.setEnabled(true);
		}
		v.setEnabled(false);
		currentButton = v;
	}

	
	
	
	/**
	 * Posts the stored uuid and the user id, parses the reply into returnResult, then sends one
	 * message: 4 on success, or 30 with the exception text on any failure, parse errors included.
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
				// The field is replaced off the main thread; the handler reads it only once
				// message 4 arrives.
				returnResult = JsonHelper.toMainReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Any difference between the server's versionCode and the installed one, higher or lower,
	 * yields code 6. When the server status is not 100, no code is set, and the message goes out
	 * with what 0, which matches no handler case.
	 */
	class VersionUpdateThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				int verCode;
				verCode = getPackageManager().getPackageInfo(getPackageName(),
						0).versionCode;
				ur = JsonHelper
						.toUpdateReturn(Netlibrary
								.GetUrlData("http://203.0.113.10/system/version/type-android"));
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
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}

		}
	}

	/**
	 * Runs on the main thread, so its cases may touch views and the flags the worker threads set.
	 */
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
			switch (msg.what) {
			case 4:
				busy = false;
				// Only getSys() is null-checked, so returnResult itself must be non-null. On
				// status 100, aid and advid are persisted, the icon URL is kept for the settings
				// tab, and the user's database setting is written as an empty string.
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
				// A finishing activity is not given a dialog, so the result is dropped once
				// updatebusy has been cleared.
				if (isFinishing()) {
					break;
				}
				if (ur.getSys() != null
						&& 100 == ur.getSys().getRet() ) {
					// The dialog uses the UpdateReturn carried in the message, which is the same
					// object the thread stored in the field.
					final UpdateReturn ur = (UpdateReturn) msg.obj;
					SharedPreferences sprefs = PreferenceManager
						.getDefaultSharedPreferences(SAWorkBenchMainActivity.this);
					DialogTips dialog = new DialogTips(SAWorkBenchMainActivity.this,
							ur.getMsg(), "立刻升级", "稍后再说",
							getString(R.string.updatetips), true);
					// Confirming passes the download URL and the stored rolecode to UpdateService,
					// which is started as a service.
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
							dialogInterface.dismiss();
							String rolecode = PreferenceManager
									.getDefaultSharedPreferences(
											getApplicationContext()).getString(
											"rolecode", "");
							Intent updateIntent = new Intent(
									SAWorkBenchMainActivity.this,
									UpdateService.class);
							updateIntent.putExtra("rolecode", rolecode);
							updateIntent.putExtra("url", ur.getUrl());
							startService(updateIntent);
						}
					});
					dialog.show();
					
					// updateshow is set to 1 as soon as the dialog is shown, whether or not the
					// user accepts it.
					SharedPreferences.Editor e = sprefs.edit();
					e.putInt("updateshow", 1);
					e.commit();
				}
				break;
			// Both threads send failures here with the exception text in obj, but only a generic
			// link-error toast is shown.
			case 30:
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;

			}
		}

	}
	
	private MessageReceiver mMessageReceiver = null;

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
		// The flag keeps onDestroy from unregistering a receiver that was never registered, which
		// would throw IllegalArgumentException.
		if (mMessageReceiver != null && hasregisterMessageReceiver) {
			unregisterReceiver(mMessageReceiver);
		}
		super.onDestroy();
	}
	
	private boolean hasregisterMessageReceiver;
	
	/**
	 * 注册广播接收者
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only affects ordered broadcasts, where it lets this receiver run ahead of
		// lower-priority ones.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13 the receiver is registered as not exported, so there it hears only
			// broadcasts from this app or the system.
			registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMessageReceiver, filter);
		}
		hasregisterMessageReceiver = true;
	}
	
	/**
	 * 自定义广播接收者
	 *
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("", "activity onReceive");
			// The message and any extras are joined with newlines and handed to JSONObject, so the
			// text must open with a JSON object holding messageType; otherwise JSONException is
			// caught and printed, and no badge changes.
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
					// 维修预约
					String mt = json.getString(MESSAGE_TYPE).toString();
					// Each type shows its tab's badge, and it rebuilds that tab only when the tab
					// is open and the activity is in the foreground; the first three types share
					// the workbench badge.
					if(mt != null && mt.equals("repairAppointment"))
					{
						newRescue.setVisibility(View.VISIBLE);
						if(isForeground && index == 0){
							mNews.performClick();
						}
					}
					// 服务评价投诉
					mt = json.getString(MESSAGE_TYPE).toString();
					if(mt != null && mt.equals("afterServiceTousu"))
					{
						newRescue.setVisibility(View.VISIBLE);
						if(isForeground && index == 0){
							mNews.performClick();
						}
					}
					// 新用户客单
					mt = json.getString(MESSAGE_TYPE).toString();
					if(mt != null && mt.equals("robAfterUser"))
					{
						newRescue.setVisibility(View.VISIBLE);
						if(isForeground && index == 0){
							mNews.performClick();
						}
					}
					// 客户提问
					mt = json.getString(MESSAGE_TYPE).toString();
					if(mt != null && mt.equals("serviceChat"))
					{
						newSale.setVisibility(View.VISIBLE);
						if(isForeground && index == 1){
							mConstact.performClick();
						}
					}
					// 新用户
					mt = json.getString(MESSAGE_TYPE).toString();
					if(mt != null && mt.equals("afterNewUser"))
					{
						newAftersale.setVisibility(View.VISIBLE);
						if(isForeground && index == 2){
							mDeynaimic.performClick();
						}
					}
					//反馈
					mt = json.getString(MESSAGE_TYPE).toString();
					if(mt != null && mt.equals("feedBack"))
					{
						newFeedback.setVisibility(View.VISIBLE);
						if(isForeground && index == 3){
							isshowFeedback = true;
							mSetting.performClick();
						}
					}
					//消息提醒
					mt = json.getString(MESSAGE_TYPE).toString();
					// systemMessage always sets isshowFeedback and shows the badge only when
					// settings is not being rebuilt, since rebuilding settings hides that badge
					// anyway.
					if(mt != null && mt.equals("systemMessage"))
					{
						isshowFeedback = true;
						if(isForeground && index == 3){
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;
		PackageManager pm = getPackageManager();
		ResolveInfo homeInfo = pm.resolveActivity(new Intent(
				Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityInfo ai = homeInfo.activityInfo;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
			startActivitySafely(startIntent);
			retValue = true;
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	/**
	 * 使用安全模式打开其他Activity
	 * @param intent 要打开的Intent
	 */
	private void startActivitySafely(Intent intent) {
		// NEW_TASK is needed to start the home activity outside this task; launch failures are
		// printed and ignored, so a failed Back press does nothing.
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
