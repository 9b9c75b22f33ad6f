/*
 * Hosts the after-sale manager home screen: a bottom bar of four buttons swaps report and settings
 * fragments into one content container. The screen also reacts to push broadcasts by showing
 * badges or rebuilding the visible tab. onCreate reads the start tab and permission data from the
 * launching intent, may start a permission refresh and a version check on worker threads, and
 * registers the broadcast receiver that onDestroy later unregisters. Worker threads post result
 * codes to UIHandler, which runs on the main thread and writes preferences, updates fields the
 * fragments read, or shows the update dialog. Tab state lives in index, currentButton and the
 * badge flags shared by onClick and the receiver.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.igexin.sdk.PushManager;
import com.torvifen.dataaftersale.AfterSaleManagerHomeFragment;
import com.torvifen.home.ui.IndexAfterSaleManagerMainFragment;
import com.torvifen.home.ui.SettingCenterFragment;
import com.torvifen.home.ui.ShouHouBaoBiaoFragment;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页
 */
public class AfterSaleManagerMainActivity extends FragmentActivity implements
View.OnClickListener {
	/**
	 * Created in initData before either worker thread starts, because both threads post their
	 * results to it; built with the default constructor on the main thread, it handles messages on
	 * the main looper.
	 */
	private UIHandler handler;// UI刷新handler
	private RequestThread requestThread;// 加载用户权限thread
	private VersionUpdateThread versionUpdateThread;// 更新

	public static final String TAG = "AfterSaleManagerMainActivity";// 用于log打印
	/**
	 * Static, set true in onResume and false in onPause; the receiver uses it to choose between
	 * rebuilding the visible tab and only showing a badge.
	 */
	public static boolean isForeground = false;// 判断程序是否在前台
	/**
	 * Only broadcasts with this action are handled; their KEY_MESSAGE and KEY_EXTRAS text must
	 * form JSON carrying a "messageType" field.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";// 自定义广播字段
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String MESSAGE_TYPE = "messageType";// 消息类型，第一层
	// 底部按钮
	private ImageButton mNews, mConstact, mDeynaimic, mSetting;
	// 控制fragment跳转
	private int index;// tab
	// 记录按钮状态
	private View currentButton;
	/**
	 * Set before a RequestThread starts and cleared when handler code 4 arrives, so a second
	 * refresh is not started while one is pending.
	 */
	private boolean busy;// 加载用户权限
	// 是否有投诉
	private boolean isshowTouSu;
	// 用户权限返回
	private MainReturn returnResult;
	private CSTSQLiteDateBaseService dateBaseService;// 数据服务类
	private String userName;// 用户名
	private String userid;// 用户id
	private TextView newRescue, newSale, newAftersale, newFeedback;// 新消息
	private MessageReceiver mMessageReceiver = null;
	private boolean hasregisterMessageReceiver;// 是否已经注册了接收消息广播
	/**
	 * The same guard for VersionUpdateThread, cleared by handler code 6.
	 */
	private boolean updatebusy;// 更新
	private UpdateReturn ur;// 更新
	/**
	 * Filled from the permission reply in handler code 4 and reaches SettingCenterFragment only
	 * when that tab is next built.
	 */
	private String userIconUrl;// 用户头像
	/**
	 * Set by feedBack and systemMessage pushes, handed to the next SettingCenterFragment and reset
	 * once the settings tab is opened.
	 */
	private boolean isshowFeedback;// 是否显示新消息
	/**
	 * Start codes: 0 and 10 open the customer-service tab, 1 and 20 the sales report, 2 and 200
	 * the service report; 10, 1 and 2 also show that tab's badge.
	 */
	private int position;// 决定初始显示的界面
	/**
	 * Read from the intent and passed on to the customer-service and service-report fragments.
	 */
	private int selectionPosition;// 当前区域


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the tab is rebuilt from the intent; a saved tab fragment would come back without its data
		super.onCreate(null);
		setContentView(R.layout.nsdk_layout_network_dialog);

		// Must run first: initData clicks the buttons and toggles the badge views that initView
		// looks up.
		initView();
		initData();
		// Registered after the tabs exist, because a broadcast can click a tab button or toggle a
		// badge.
		registerMessageReceiver();

	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		// Each of the four bottom buttons routes to onClick, which maps its view id to a fragment.
		mNews = (ImageButton) findViewById(com.torvifen.managerclient.R.id.buttom_index);
		mConstact = (ImageButton) findViewById(com.torvifen.managerclient.R.id.buttom_customer);
		mDeynaimic = (ImageButton) findViewById(com.torvifen.managerclient.R.id.buttom_aftersale);
		mSetting = (ImageButton) findViewById(com.torvifen.managerclient.R.id.buttom_setting);

		mNews.setOnClickListener(this);
		mConstact.setOnClickListener(this);
		mDeynaimic.setOnClickListener(this);
		mSetting.setOnClickListener(this);

		// Badges above each tab, shown by pushes or the start position; in this class only the
		// settings badge is hidden again, in onClick.
		newRescue = (TextView)findViewById(com.torvifen.managerclient.R.id.index_new_message_count);
		newSale = (TextView) findViewById(com.torvifen.managerclient.R.id.sale_new_message_count);
		newAftersale = (TextView) findViewById(com.torvifen.managerclient.R.id.aftersale_new_message_count);
		newFeedback = (TextView) findViewById(com.torvifen.managerclient.R.id.setting_new_message_count);

		// 初始化推送
		PushManager.getInstance().initialize(this.getApplicationContext());

		// 关闭统计调试模式
		MobclickAgent.setDebugMode(false);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		handler = new UIHandler();
		// 检测版本更新
		if (CSTNet.getNetType(getApplicationContext()) != 0
				&& !updatebusy) {
			updatebusy = true;
			versionUpdateThread = new VersionUpdateThread();
			new Thread(versionUpdateThread).start();
		}
		dateBaseService = CSTSQLiteDateBaseService
				.getInstance(getApplicationContext());
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Falls back to "" when no name was stored; passed to the settings tab.
		userName = sp.getString("name", "");
		// 拿到当前数据
		selectionPosition = getIntent().getExtras().getInt("selectionPosition");
		position = getIntent().getExtras().getInt("position");
		userid = getIntent().getExtras().getString("id");
		// Permission data from the launching screen, used for every tab until RequestThread
		// replaces it.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");

		// Only position 0 refreshes permissions. Example: position 20 opens the sales report tab
		// with no badge and no request, and an unlisted value such as 5 shows no tab at all.
		if (position == 0) {
			// 默认是第一个界面--客服中心
			mNews.performClick();

			// The click above has already built the tab with the intent's data, so the refreshed
			// result reaches only fragments created by later clicks.
			if (CSTNet.getNetType(getApplicationContext()) != 0) {
				if (!busy) {
					busy = true;
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			} else {
				Toast.makeText(
						getApplicationContext(),
						getString(com.torvifen.managerclient.R.string.neterror),
						Toast.LENGTH_SHORT).show();
			}
		} 
		//如果是客服中心
		else if(position == 10){
			mNews.performClick();
			newRescue.setVisibility(View.VISIBLE);
		}
		
		else if (position == 1) {
			// 销售报表跳转
			mConstact.performClick();
			newSale.setVisibility(View.VISIBLE);
		} else if (position == 2) {
			// 售后报表跳转
			mDeynaimic.performClick();
			newAftersale.setVisibility(View.VISIBLE);
		} 
		else if(position == 20){
			// 客服满意度报表
			mConstact.performClick();
		}
		else if(position == 200){
			// 接单率报表
			mDeynaimic.performClick();
		} 
		
	}

	@Override
	public void onClick(View v) {
		// A new transaction per click; an unknown id falls to default and the transaction is never
		// committed.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		switch (v.getId()) {

		case com.torvifen.managerclient.R.id.buttom_index:// 客服中心
			// Each click builds a fresh fragment from the current field values, so later changes
			// to returnResult, isshowTouSu or the badge flags take effect only through a new
			// click.
			IndexAfterSaleManagerMainFragment indexAfterSaleManagerMainFragment = new IndexAfterSaleManagerMainFragment(
					AfterSaleManagerMainActivity.this, returnResult, userid, mConstact, mDeynaimic, isshowTouSu,newRescue,selectionPosition);
			ft.replace(com.torvifen.managerclient.R.id.fl_content, indexAfterSaleManagerMainFragment,
					TAG);
			// commitAllowingStateLoss lets the receiver switch tabs after the activity's state was
			// saved, where commit() would throw.
			ft.commitAllowingStateLoss();
			// index records the shown tab, 0 to 3; the receiver rebuilds a tab only when index
			// matches it.
			index = 0;
			setButton(v);
			break;

		case com.torvifen.managerclient.R.id.buttom_customer:// 销售报表
			AfterSaleManagerHomeFragment afterSaleManagerHomeFragment = new AfterSaleManagerHomeFragment(
					AfterSaleManagerMainActivity.this, userid, returnResult,
					true);
			ft.replace(com.torvifen.managerclient.R.id.fl_content, afterSaleManagerHomeFragment,
					TAG);
			ft.commitAllowingStateLoss();
			index = 1;
			setButton(v);
			break;

		case com.torvifen.managerclient.R.id.buttom_aftersale:// 服务报表
			ShouHouBaoBiaoFragment shouHouBaoBiaoFragment = new ShouHouBaoBiaoFragment(
					AfterSaleManagerMainActivity.this, userid, returnResult,
					true,selectionPosition);
			ft.replace(com.torvifen.managerclient.R.id.fl_content, shouHouBaoBiaoFragment,
					TAG);
			ft.commitAllowingStateLoss();
			index = 2;
			setButton(v);
			break;

		case com.torvifen.managerclient.R.id.buttom_setting:// 设置
			SettingCenterFragment settingCenterFragment = new SettingCenterFragment(
					AfterSaleManagerMainActivity.this, returnResult, userid, userName, userIconUrl,
					isshowFeedback, newFeedback);
			ft.replace(com.torvifen.managerclient.R.id.fl_content, settingCenterFragment,
					TAG);
			ft.commitAllowingStateLoss();
			index = 3;
			setButton(v);
			// The fragment above already received the flag, so clearing it here affects only later
			// clicks; the settings badge is hidden as the tab opens.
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
	 * Marks the selected tab by disabling its button and re-enables the previously selected one;
	 * clicking the same button again leaves it disabled.
	 */
	public void setButton(View v) {
		if (currentButton != null) {
			if (currentButton.getId() != v.getId()) {
				currentButton.setEnabled(true);
			}
		}
		v.setEnabled(false);
		currentButton = v;
	}

	/**
	 * 更新权限数据
	 **/
	class RequestThread implements Runnable {
		public void run() {
			// Sends the stored uuid and the user id to the permissions endpoint. The parsed reply
			// replaces returnResult on this worker thread, and code 4 tells the main thread to
			// read it; any exception becomes code 30 carrying its message.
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
				// Sent in finally, so each run posts exactly one message on success or failure.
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

		public void handleMessage(Message msg) {
			// Codes: 4 means the permission reply is ready, 30 any worker failure, and 6 a
			// differing version; 18 and the empty code 0 from a non-100 version reply fall to
			// default and are ignored.
			switch (msg.what) {
			case 4:// 更新用户成功
				busy = false;
				// A ret of 100 counts as success: aid and advid are saved to the default
				// preferences and the avatar URL is kept for the settings tab.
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
					Toast.makeText(
							getApplicationContext(),
							getString(com.torvifen.managerclient.R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 30:
				Toast.makeText(
						getApplicationContext(),
						getString(com.torvifen.managerclient.R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;

			case 6:// 更新
				updatebusy = false;
				// A dialog is not shown for an activity that is finishing, so the reply is dropped
				// then, after the guard is already cleared.
				if (isFinishing()) {
					break;
				}
				if (ur.getSys() != null && 100 == ur.getSys().getRet()) {
					// The dialog uses the UpdateReturn carried in the message, held final for the
					// button listener.
					final UpdateReturn ur = (UpdateReturn) msg.obj;
					SharedPreferences sprefs = PreferenceManager
							.getDefaultSharedPreferences(AfterSaleManagerMainActivity.this);
					DialogTips dialog = new DialogTips(AfterSaleManagerMainActivity.this, ur
							.getMsg(), "立刻升级", "稍后再说", getString(com.torvifen.managerclient.R.string.updatetips),
							true);
					// Confirming dismisses the dialog and starts UpdateService with the stored
					// role code and the download URL.
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							SharedPreferences sp = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext());
							String roleCode = sp.getString("rolecode", "");
							Intent updateIntent = new Intent(
									AfterSaleManagerMainActivity.this,
									UpdateService.class);
							updateIntent.putExtra("rolecode", roleCode);
							updateIntent.putExtra("url", ur.getUrl());
							startService(updateIntent);// UpdateService
						}
					});
					dialog.show();
					SharedPreferences.Editor e = sprefs.edit();
					// updateshow is set to 1 each time the dialog is shown.
					e.putInt("updateshow", 1);
					e.commit();
				}
				break;
			default:
				break;
			}
		}

	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts with any other action are ignored.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				intent.getStringExtra(MESSAGE_TYPE);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(extras + "\n");
				}
				
				//根据第一层搞define判断,确认是否判断成功
				try {
					// The message text, plus the extras on their own line when present, is parsed
					// as one JSON object; text that is not JSON or lacks "messageType" throws
					// JSONException and the push is dropped after logging.
					JSONObject defineJSONObject = new JSONObject(showMsg.toString());
					String defines = defineJSONObject.getString("messageType").toString();
						/**
						 * 根据自定义字段跳转相应界面
						 */
						// 客服中心
						if (defines != null && defines.equals("afterServiceTousu")) {
							// Complaint push: keeps the flag for the next index fragment, shows
							// its badge, and rebuilds the index tab only in the foreground while
							// that tab is shown.
							isshowTouSu = true;
							// 显示数量1
							newRescue.setVisibility(View.VISIBLE);
							// 在前台，监听并跳转
							if (isForeground) {
								if (index == 0) {
									mNews.performClick();
								}
							}
						}
						
						// 客服中心
						if (defines != null && defines.equals("afterSupport")) {
							// 在前台，监听并跳转
							if (isForeground) {
								// afterSupport rebuilds the index tab under the same conditions
								// but sets no flag or badge.
								if (index == 0) {
									mNews.performClick();
								}
							}
						}
						
						//意见反馈
						if (defines != null && defines.equals("feedBack")) {
								// 显示数量1
								newFeedback.setVisibility(View.VISIBLE);
								// feedBack always shows the badge; in the foreground on tab 3 the
								// flag is set and the tab rebuilt, which clears the flag and hides
								// the badge again.
								if (isForeground) {
									if (index == 3) {
										isshowFeedback = true;
										mSetting.performClick();
									}
								}
						}
						
						
						//alert消息
						if (defines != null && defines.equals("systemMessage")) {
							// 显示数量1
							isshowFeedback = true;
							// 在后台，显示数量
							if (isForeground) {
								// systemMessage always sets the flag: foreground on tab 3 rebuilds
								// the settings tab, background only shows the badge, and
								// foreground on another tab leaves only the flag for the next
								// settings click.
								if (index == 3) {
									mSetting.performClick();
								}
							} else {
								newFeedback.setVisibility(View.VISIBLE);
							}
						}
						
				}catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
		}
	}

	/**
	 * 检测版本
	 **/
	class VersionUpdateThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				// 获取当前版本
				PackageManager pm = getPackageManager();
				// The installed versionCode is compared with the one the server reports.
				int verCode = pm.getPackageInfo(getPackageName(), 0).versionCode;
				// 服务器返回最新版本
				ur = JsonHelper.toUpdateReturn(Netlibrary
						.GetUrlData("http://203.0.113.10/system/version/type-android"));

				// A non-100 reply leaves msg.what at 0.
				if (100 == ur.getSys().getRet()) {
					// Any difference counts, not only a newer server build: installed 12 against
					// server 13 or 11 both give code 6, while 12 against 12 gives 18.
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
				if (null != handler) {
					handler.sendMessage(msg);
				}
			}
		}
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// 设置广播级别，级别越高，就能优先接受到消息-----1000
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		// From API 33 a runtime receiver needs an export flag; RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMessageReceiver, filter);
		}
		// onDestroy unregisters only when this is set, since unregistering a receiver that was
		// never registered throws.
		hasregisterMessageReceiver = true;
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
		if (mMessageReceiver != null) {
			if (hasregisterMessageReceiver) {
				unregisterReceiver(mMessageReceiver);
			}
		}
		super.onDestroy();
	}

	// 点击回退键不会跳出，而是回到桌面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not finish the activity: it resolves the current home activity, launches it
		// and returns true so the default back handling never runs; other keys go to the
		// superclass.
		boolean ret = false;
		PackageManager pm = getPackageManager();
		ResolveInfo homeInfo = pm.resolveActivity(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_HOME), 0);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityInfo ai = homeInfo.activityInfo;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startIntent.setComponent(new ComponentName(ai.packageName,
					ai.name));
			startActivitySafely(startIntent);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	// 界面跳转入口
	private void startActivitySafely(Intent intent) {
		// FLAG_ACTIVITY_NEW_TASK starts the home activity in its own task; if it cannot be found
		// or started, the exception is only logged.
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
