/*
 * Hosts a three-tab screen (workbench, customer list, settings) by swapping a newly built fragment
 * into one container on each tab button click. On creation it reads the starting tab from the
 * intent extra "position", starts a background version check when a network is present, and for
 * position 0 also starts a background permissions request. Both worker runnables post exactly one
 * Message to UIHandler, which runs on the main thread and saves preferences, shows toasts or shows
 * an update dialog. A broadcast receiver turns push messages into tab badges and re-clicks the
 * visible tab so its fragment is rebuilt with new flags. The back key opens the home screen
 * instead of finishing the activity.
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
import com.torvifen.home.ui.ServiceWorkBenchFragment;
import com.torvifen.home.ui.SettingCenterFragment;
import com.torvifen.json.JsonHelper;
import com.torvifen.login.UpdateService;
import com.torvifen.managerclient.ExampleUtil;
import com.torvifen.managerclient.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.MainReturn;
import com.torvifen.model.UpdateReturn;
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

public class ServiceWorkBenchMainActivity extends FragmentActivity implements
		View.OnClickListener {
	private TextView newSale;
	private TextView newAftersale;
	private TextView newFeedback;
	private TextView newRescue;
	private CSTSQLiteDateBaseService dateBaseService;
	private String userName;
	/**
	 * Starting tab code from the intent: 0 and 10 open the workbench, 1 and 20 open the customer
	 * list, and any other value opens no tab.
	 */
	private int position;
	private String userid;
	
	private ImageButton mNews, mConstact, mSetting;
	private View currentButton;
	
	/**
	 * Comes from the intent and is then replaced by RequestThread's parsed reply; each fragment
	 * gets whatever value this field holds when its tab is clicked.
	 */
	private MainReturn returnResult;
	private UIHandler handler;
	/**
	 * busy and updatebusy keep a second request of the same kind from starting; UIHandler clears
	 * busy on message 4 and updatebusy on message 6.
	 */
	private boolean busy;
	private boolean updatebusy;
	private UpdateReturn ur;
	private String userIconUrl;
	/**
	 * Flags passed into the settings and workbench fragments at construction; the push receiver
	 * sets them before re-clicking a tab so the rebuilt fragment sees them.
	 */
	private boolean isshowFeedback;
	private boolean isshowTouSu;

	private RequestThread requestThread;
	private VersionUpdateThread versionUpdateThread;
	
	/**
	 * True only between onResume and onPause; the receiver rebuilds the visible tab only while
	 * this is true.
	 */
	public static boolean isForeground = false;

	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String MESSAGE_TYPE = "messageType";

	private MessageReceiver mMessageReceiver = null;
	private boolean hasregisterMessageReceiver;
	/**
	 * Index of the tab last opened: 0 workbench, 1 customer list, 2 settings.
	 */
	private int index;
	public static final String TAG = "ServiceWorkBenchMainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the tab is rebuilt from the intent; a saved tab fragment would come back without its data
		super.onCreate(null);
		setContentView(R.layout.activity_serviceworkbench_main);
		initView();
		initData();
		registerMessageReceiver();
	}

	public void initView() {
		mNews = (ImageButton) findViewById(R.id.buttom_index);
		mConstact = (ImageButton) findViewById(R.id.buttom_customer);
		mSetting = (ImageButton) findViewById(R.id.buttom_setting);

		mNews.setOnClickListener(this);
		mConstact.setOnClickListener(this);
		mSetting.setOnClickListener(this);

		// newRescue is the badge on the workbench tab and newFeedback the one on the settings tab;
		// both views are handed to fragments, which can change them.
		newRescue = (TextView) findViewById(R.id.index_new_message_count);
		newSale = (TextView) findViewById(R.id.sale_new_message_count);
		newAftersale = (TextView) findViewById(R.id.aftersale_new_message_count);
		newFeedback = (TextView) findViewById(R.id.setting_new_message_count);
		
		// 初始化推送
		PushManager.getInstance().initialize(this);

		MobclickAgent.setDebugMode(false); // 调试时设置为true，打包时设置为false
	}

	public void initData() {
		handler = new UIHandler();
		// 版本更新
        if(CSTNet.getNetType(this)!=0){
        if(updatebusy==false){
        	updatebusy=true;
        	versionUpdateThread=new VersionUpdateThread();
        	new Thread(versionUpdateThread).start();
        }}
		// 数据库服务
		dateBaseService = CSTSQLiteDateBaseService
				.getInstance(ServiceWorkBenchMainActivity.this);
		// 用户名
		SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(ServiceWorkBenchMainActivity.this);
		userName = sprefs.getString("name", "");
		
		// 传过来的参数
		position = getIntent().getExtras().getInt("position");
		userid = getIntent().getExtras().getString("id");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		// Example: position 0 opens the workbench and, with a network, starts RequestThread;
		// position 10 opens the same tab and shows its badge but sends no request.
		if (position == 0) {
			mNews.performClick();
			if(CSTNet.getNetType(this)!=0){
			if (busy == false) {
				busy = true;
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}}else{
				Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}
		} else if (position == 10) {
			mNews.performClick();
			newRescue.setVisibility(View.VISIBLE);
		} else if (position == 1) {
			mConstact.performClick();
			newSale.setVisibility(View.VISIBLE);
		} else if (position == 20) {
			mConstact.performClick();
		}
	}

	@Override
	public void onClick(View v) {
		// A fresh transaction and fragment are made on every click, including programmatic
		// performClick calls from the receiver; each replace uses the same TAG so the container
		// holds one tab fragment.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.buttom_index:
			ServiceWorkBenchFragment serviceWorkBenchFragment = new ServiceWorkBenchFragment(
					ServiceWorkBenchMainActivity.this, userid, returnResult,
					mConstact, isshowTouSu,newRescue,newSale);
			ft.replace(R.id.fl_content, serviceWorkBenchFragment, TAG);
			// commitAllowingStateLoss does not throw if the activity state has already been saved.
			ft.commitAllowingStateLoss();
			index = 0;
			setButton(v);
			break;
		case R.id.buttom_customer:
			ServiceGuestListFragment2 guestListFragment = new ServiceGuestListFragment2(
					ServiceWorkBenchMainActivity.this, userid, returnResult,3);
			ft.replace(R.id.fl_content, guestListFragment, TAG);
			ft.commitAllowingStateLoss();
			index = 1;
			setButton(v);
			break;
		case R.id.buttom_setting:
			SettingCenterFragment settingCenterFragment = new SettingCenterFragment(
					ServiceWorkBenchMainActivity.this, returnResult, userid,
					userName, userIconUrl,isshowFeedback,newFeedback);
			ft.replace(R.id.fl_content, settingCenterFragment, TAG);
			ft.commitAllowingStateLoss();
			index = 2;
			setButton(v);
			// The settings fragment has just been built with the current flag, so clearing the
			// flag and hiding the badge here means a later rebuild starts without them.
			if(isshowFeedback){
				isshowFeedback=false;
			}
			if(newFeedback.getVisibility()==View.VISIBLE){
				newFeedback.setVisibility(View.GONE);
			}	
			break;
		}
	}

	public void setButton(View v) {
		// The selected button is disabled so it reads as the current tab; the previous one is
		// re-enabled unless it is the same view.
		if (currentButton != null && currentButton.getId() != v.getId()) {
			currentButton.setEnabled(true);
		}
		v.setEnabled(false);
		currentButton = v;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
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
		// The flag keeps unregisterReceiver from running for a receiver that was never registered,
		// which would throw IllegalArgumentException.
		if (mMessageReceiver != null && hasregisterMessageReceiver)
			unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	// 注册消息接收器
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		// On API 33 and later the receiver is registered as not exported, so broadcasts sent by
		// other apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMessageReceiver, filter);
		}
		hasregisterMessageReceiver = true;
	}

	// 推送消息接收器
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the custom action is handled; the message text and any non-empty extras are
			// joined with newlines and parsed as one JSON object.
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
					// Example: a message of {"messageType":"feedBack"} parses and matches the
					// feedBack branch, while text that is not a JSON object, or lacks messageType,
					// throws JSONException and the broadcast only prints a stack trace.
					JSONObject jo = new JSONObject(showMsg.toString());
					String actiontype = jo.getString("messageType").toString();
					// priceInsurance, repairAppointment and afterServiceTousu all show the
					// workbench badge and rebuild the workbench only when it is the visible tab in
					// the foreground.
					if (actiontype != null && actiontype.equals("priceInsurance")) {
						newRescue.setVisibility(View.VISIBLE);
						if (isForeground && index==0) {
							mNews.performClick();
						}
					}
					if (actiontype != null && actiontype.equals("repairAppointment")) {
						newRescue.setVisibility(View.VISIBLE);
						if (isForeground && index==0) {
							mNews.performClick();
						}
					}
					if (actiontype != null && actiontype.equals("afterServiceTousu")) {
						// Set before the click so the rebuilt workbench fragment is constructed
						// with the complaint flag true.
						isshowTouSu = true;
						newRescue.setVisibility(View.VISIBLE);
						if (isForeground && index==0) {
							mNews.performClick();
						}
					}
				
					// feedBack always shows the settings badge but sets the flag only when
					// settings is visible; systemMessage always sets the flag and shows the badge
					// only when settings is not visible, and a settings rebuild then clears both.
					if(actiontype != null && actiontype.equals("feedBack")){
						newFeedback.setVisibility(View.VISIBLE);
						if(isForeground&&index==2){
							isshowFeedback=true;
							mSetting.performClick();
						}
					}
					if(actiontype != null && actiontype.equals("systemMessage")){
						isshowFeedback=true;
						if(isForeground&&index==2){
							mSetting.performClick();
						}else{
						newFeedback.setVisibility(View.VISIBLE);}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	class RequestThread implements Runnable {

		@Override
		public void run() {
			// The finally block sends this message on both success and failure, so the handler
			// always hears back once per run.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=index&code=perms";// 请求api地址
				List<NameValuePair> parames = new ArrayList<NameValuePair>();// 参数列表

				// 读取设备标识
				SharedPreferences sprefs = PreferenceManager
						.getDefaultSharedPreferences(ServiceWorkBenchMainActivity.this);

				parames.add(new BasicNameValuePair("uuid", sprefs.getString(
						"uuid", "")));
				// The request posts the stored device uuid (empty string if none) and the user id
				// from the intent.
				parames.add(new BasicNameValuePair("id", userid));
				// 从接口读取数据
				String temp = Netlibrary.PostData2Url(api, parames);
				// Written on the worker thread; the main thread reads it only after message 4
				// arrives through the handler.
				returnResult = JsonHelper.toMainReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				// Any failure, including network or parse errors, becomes message 30, which shows
				// the link error toast.
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	class VersionUpdateThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				PackageManager manager = ServiceWorkBenchMainActivity.this
						.getPackageManager();
				PackageInfo info = manager
						.getPackageInfo(
								ServiceWorkBenchMainActivity.this
										.getPackageName(), 0);
				// versionCode is compared against the server's code by inequality, not order.
				int verCode = info.versionCode;

				String temp = Netlibrary.GetUrlData("http://203.0.113.10/system/version/type-android");// 获取版本更新的返回数据

				ur = JsonHelper.toUpdateReturn(temp);// 将返回数据解析至model对象
				// Example: installed versionCode 12 and server versionCode 13 send message 6 with
				// the reply; equal codes send 18, and a ret other than 100 leaves what at 0; both
				// 18 and 0 fall to the handler's default case.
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
				if(handler != null)
					handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Built with the no-argument constructor in initData on the main thread, so it is bound to the
	 * main looper and handleMessage runs there.
	 */
	class UIHandler extends Handler {
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			// 此处可以更新UI
			switch (msg.what) {
			case 4:
				busy = false;
				// On ret 100 the aid and advid values and the user icon URL are saved; the icon
				// URL reaches only settings fragments built after this point.
				if (returnResult.getSys() != null
						&& 100 == returnResult.getSys()
								.getRet()) {
					SharedPreferences sprefs = PreferenceManager
							.getDefaultSharedPreferences(ServiceWorkBenchMainActivity.this);
					SharedPreferences.Editor e = sprefs.edit();
					e.putString("aid", returnResult.getAid());
					e.putString("advid", returnResult.getAdvid());
					e.commit();
					
					userIconUrl = returnResult.getUserIcon();

					// 写入数据库
					dateBaseService.setUserSetting(userid, "");
				} else {
					Toast.makeText(ServiceWorkBenchMainActivity.this,
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 30:
				Toast.makeText(ServiceWorkBenchMainActivity.this,
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			case 6:
				updatebusy = false;
				// A dialog shown on a finishing activity has no valid window, so the update prompt
				// is skipped then.
				if (isFinishing()) {
					break;
				}
				if (ur.getSys() != null
						&& 100 == ur.getSys().getRet()) {
					// This local copy from msg.obj shadows the field, so the click listener below
					// keeps the reply that came with this message.
					final UpdateReturn ur = (UpdateReturn) msg.obj;
					SharedPreferences sprefs = PreferenceManager
							.getDefaultSharedPreferences(ServiceWorkBenchMainActivity.this);
					DialogTips dialog = new DialogTips(
							ServiceWorkBenchMainActivity.this, ur.getMsg(),
							"立刻升级", "稍后再说",
							getString(R.string.updatetips), true);
					// 设置成功事件
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int userId) {
							// 确定升级
							dialogInterface.dismiss();

							String roleCode = PreferenceManager
									.getDefaultSharedPreferences(
											ServiceWorkBenchMainActivity.this)
									.getString("rolecode", "");

							// 启动后台服务UpdateService，传rolecode和url参数
							Intent updateIntent = new Intent(
									ServiceWorkBenchMainActivity.this,
									UpdateService.class);
							// UpdateService receives the stored rolecode (empty if unset) and the
							// download URL from the server reply.
							updateIntent.putExtra("rolecode", roleCode);
							updateIntent.putExtra("url", ur.getUrl());
							startService(updateIntent);

						}
					});
					dialog.show();
					// 记录已弹出更新提示
					SharedPreferences.Editor e = sprefs.edit();
					// Records that the update prompt was shown once the dialog is displayed,
					// whatever button the user then picks.
					e.putInt("updateshow", 1);
					e.commit();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		PackageManager pm = this.getPackageManager();
		// The default home-screen activity is resolved on every key press, not only for back.
		ResolveInfo homeInfo = pm.resolveActivity(
				new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME"), 0);
		// Back launches that home activity in a new task, so this activity stays in its own task
		// instead of being finished; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityInfo ai = homeInfo.activityInfo;
			Intent startIntent = new Intent("android.intent.action.MAIN");
			startIntent.addCategory("android.intent.category.LAUNCHER");
			startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
			startActivitySafely(startIntent);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void startActivitySafely(Intent intent) {
		// NEW_TASK is needed to start another app's activity as the root of its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// A missing or protected home activity only prints a stack trace, leaving the user on
			// this screen.
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

}
