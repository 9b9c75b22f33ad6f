/*
 * Hosts the manager's four bottom tabs and swaps a fragment into fl_content whenever a tab button
 * is clicked, passing each fragment the user id and the MainReturn carried in the starting intent.
 * When a network is present, onCreate also starts background Runnables. One checks the server
 * version and may offer an update dialog. The other runs only for position 0 and refetches
 * permissions into returnResult. Both report back through UIHandler with message codes 4, 6 and
 * 30, so dialogs, toasts and preference writes happen on the main thread. A registered
 * MessageReceiver turns push broadcasts into the settings-tab badge. It uses isForeground and
 * index to decide whether to rebuild the settings fragment at once.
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

import com.igexin.sdk.PushManager;
import com.torvifen.dataaftersale.AfterSaleManagerHomeFragment;
import com.torvifen.datasale.SaleManagerHomeFragment;
import com.torvifen.home.ui.IndexCheShangBaoBiaoFragment;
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

/**
 * Acts as the click listener for all four tab buttons, so every tab switch goes through onClick.
 */
public class ManagerMainActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Public and static, so it can be read without an instance; onResume sets it true and onPause
	 * sets it false, and MessageReceiver uses it to tell whether the user is looking at this
	 * screen.
	 */
	public static boolean isForeground = false;

	private ImageButton mNews;
	private ImageButton mConstact;
	private ImageButton mDeynaimic;
	private ImageButton mSetting;

	/**
	 * The last chosen tab button. setButton disables it and re-enables the previous one when
	 * another tab is chosen.
	 */
	private View currentButton;

	private String userid;
	private int position;
	private int selectionPosition;
	private MainReturn returnResult;
	private boolean hasregisterMessageReceiver = false;
	private MessageReceiver mMessageReceiver = null;
	private String userName;
	private String userIconUrl;
	private TextView newRescue;
	private TextView newFeedback;
	private TextView newSale;
	private TextView newAftersale;
	/**
	 * Current tab as set in onClick: 0 index, 1 sale, 2 after-sale, 3 settings; MessageReceiver
	 * compares it with 3.
	 */
	private int index;
	/**
	 * Set before a RequestThread starts and cleared when message 4 arrives, so only one
	 * permissions request is in flight.
	 */
	private boolean busy;
	private RequestThread requestThread;
	private UIHandler handler;
	/**
	 * Written by VersionUpdateThread on its worker thread and read by UIHandler case 6 after the
	 * message is posted.
	 */
	private UpdateReturn ur;
	private VersionUpdateThread versionUpdateThread;
	private boolean updatebusy;
	/**
	 * Handed to SettingCenterFragment when the settings tab is built, then reset, so a true value
	 * reaches one build only.
	 */
	private boolean isshowFeedback;
	private CSTSQLiteDateBaseService dateBaseService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the tab is rebuilt from the intent; a saved tab fragment would come back without its data
		super.onCreate(null);
		setContentView(R.layout.activity_managermain);

		// initView must run before initData, because initData calls performClick on the buttons
		// that initView looks up and wires.
		initView();
		initData();
		registerMessageReceiver();
	}

	public void initView() {
		mNews = (ImageButton) findViewById(R.id.buttom_index);
		mConstact = (ImageButton) findViewById(R.id.buttom_sale);
		mDeynaimic = (ImageButton) findViewById(R.id.buttom_aftersale);
		mSetting = (ImageButton) findViewById(R.id.buttom_setting);
		mNews.setOnClickListener(ManagerMainActivity.this);
		mConstact.setOnClickListener(ManagerMainActivity.this);
		mDeynaimic.setOnClickListener(ManagerMainActivity.this);
		mSetting.setOnClickListener(ManagerMainActivity.this);
		newRescue = (TextView) findViewById(R.id.index_new_message_count);
		newSale = (TextView) findViewById(R.id.sale_new_message_count);
		newAftersale = (TextView) findViewById(R.id.aftersale_new_message_count);
		newFeedback = (TextView) findViewById(R.id.setting_new_message_count);

		// 友盟在调试的时候为true

		PushManager.getInstance().initialize(this.getApplicationContext());

		MobclickAgent.setDebugMode(false);
	}

	public void initData() {
		// The no-argument constructor binds the handler to the calling thread's looper, here the
		// main thread; it must exist before either worker posts to it.
		handler = new UIHandler();

		// A network type of 0 skips the version check entirely.
		if(CSTNet.getNetType(this.getApplicationContext())!=0){
			if (!updatebusy) {
				updatebusy = true;
				versionUpdateThread = new VersionUpdateThread();
				new Thread(versionUpdateThread).start();
			}
		}

		dateBaseService = CSTSQLiteDateBaseService.getInstance(this
				.getApplicationContext());
		userName = PreferenceManager.getDefaultSharedPreferences(
				this.getApplicationContext()).getString("name", "");
		// getExtras() is dereferenced directly, so the starting intent must carry a bundle with
		// these keys.
		selectionPosition = getIntent().getExtras().getInt("selectionPosition");

		position = getIntent().getExtras().getInt("position");
		userid = getIntent().getExtras().getString("id");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		// position picks the opening tab: 0 and 10 open index, 1 and 20 open sale, 2 opens
		// after-sale. For example, 10 opens index and also shows the rescue badge. Any other value
		// leaves fl_content empty until a button is tapped.
		if (position == 0) {

			// performClick runs onClick right away, so this fragment is built from the intent's
			// returnResult before the request below replaces the field.
			mNews.performClick();

			if (CSTNet.getNetType(this.getApplicationContext()) != 0) {
				if (!busy) {
					busy = true;
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			} else {
				Toast.makeText(this.getApplicationContext(),
						this.getString(R.string.neterror), Toast.LENGTH_SHORT)
						.show();
			}

		} else if (position == 10) {
			mNews.performClick();
			newRescue.setVisibility(View.VISIBLE);
		} else if (position == 1) {
			mConstact.performClick();
		} else if (position == 2) {
			mDeynaimic.performClick();
		} else if (position == 20) {
			mConstact.performClick();
		}
	}

	@Override
	public void onClick(View v) {
		// Fragments receive their data through constructors. commitAllowingStateLoss still commits
		// if state was already saved, at the cost of that transaction's state, which fits onCreate
		// discarding saved state.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.buttom_index:
			IndexCheShangBaoBiaoFragment indexCheShangBaoBiaoFragment = new IndexCheShangBaoBiaoFragment(
					ManagerMainActivity.this, returnResult, userid, mConstact,
					mDeynaimic);
			ft.replace(R.id.fl_content, indexCheShangBaoBiaoFragment, TAG);
			ft.commitAllowingStateLoss();
			index = 0;
			setButton(v);
			break;
		case R.id.buttom_sale:
			SaleManagerHomeFragment saleManagerHomeFragment = new SaleManagerHomeFragment(
					ManagerMainActivity.this, userid, returnResult, false);
			ft.replace(R.id.fl_content, saleManagerHomeFragment,
					"SaleManagerMainActivity");
			ft.commitAllowingStateLoss();
			index = 1;
			setButton(v);
			break;
		case R.id.buttom_aftersale:
			AfterSaleManagerHomeFragment afterSaleManagerHomeFragment = new AfterSaleManagerHomeFragment(
					ManagerMainActivity.this, userid, returnResult, false);
			ft.replace(R.id.fl_content, afterSaleManagerHomeFragment,
					"AfterSaleManagerMainActivity");
			ft.commitAllowingStateLoss();
			index = 2;
			setButton(v);
			break;
		case R.id.buttom_setting:
			SettingCenterFragment settingCenterFragment = new SettingCenterFragment(
					ManagerMainActivity.this, returnResult, userid, userName,
					userIconUrl, isshowFeedback, newFeedback);
			ft.replace(R.id.fl_content, settingCenterFragment, TAG);
			ft.commitAllowingStateLoss();
			index = 3;
			setButton(v);
			// The fragment above was already built with the old flag and badge, so clearing them
			// here only affects later builds.
			if (isshowFeedback) {
				isshowFeedback = false;
			}
			if (newFeedback.getVisibility() == View.VISIBLE) {
				newFeedback.setVisibility(View.GONE);
			}

			break;
		}
	}

	public void setButton(View v) {
		// performClick still calls the listener on a disabled button, which lets MessageReceiver
		// rebuild the settings tab while it is selected; the id check keeps that button disabled
		// in that case.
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
		// Unregisters only after a successful registration, so destroy after a failed onCreate
		// does not throw.
		if (mMessageReceiver != null && hasregisterMessageReceiver) {
			unregisterReceiver(mMessageReceiver);
		}
		super.onDestroy();
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		// From API 33 a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMessageReceiver, filter);
		}
		hasregisterMessageReceiver = true;
	}

	/**
	 * Senders must use this exact action string for MessageReceiver to react.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String MESSAGE_TYPE = "messageType";

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				intent.getStringExtra(MESSAGE_TYPE);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(new StringBuilder().append(messge).append("\n")
						.toString());
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(new StringBuilder().append(extras)
							.append("\n").toString());
				}
				// 根据推送消息的类型更新设置页的新消息提示
				try {

					// The message text and any extras, each followed by a newline, are parsed as
					// one JSON object. If the text is not an object or lacks messageType, a
					// JSONException is caught and no badge changes.
					JSONObject jsonObject = new JSONObject(showMsg.toString());
					String type = jsonObject.getString("messageType")
							.toString();
					// feedBack shows the badge. If the user is on the settings tab, the flag is
					// set and the tab is re-clicked; onClick then hands the flag to the new
					// fragment and hides the badge again.
					if (type != null && type.equals("feedBack")) {
						newFeedback.setVisibility(View.VISIBLE);
						if (isForeground && index == 3) {
							// 如果用户正在观看此界面，重新获取数据刷新界面
							isshowFeedback = true;
							mSetting.performClick();
						}
					}
					// systemMessage sets the flag in every case, so the next settings build gets
					// it. The badge is shown only when the tab is not being viewed; otherwise the
					// tab is rebuilt at once.
					if (type != null && type.equals("systemMessage")) {
						isshowFeedback = true;
						if (isForeground && index == 3) {
							// 如果用户正在观看此界面，重新获取数据刷新界面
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
	 * 返回键改为回到桌面
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		PackageManager pm = getPackageManager();
		// Resolves the default home screen for every key, though only the back key uses it.
		ResolveInfo homeInfo = pm.resolveActivity(new Intent(
				Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
		// Back sends the user to the home screen instead of finishing this activity, so the task
		// stays alive.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityInfo ai = homeInfo.activityInfo;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startIntent
					.setComponent(new ComponentName(ai.packageName, ai.name));
			startActivitySafely(startIntent);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	private void startActivitySafely(Intent intent) {
		// NEW_TASK is needed because the home activity belongs to another app's task; launch
		// failures are only logged.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public static final String TAG = "ManagerMainActivity";

	/**
	 * Posts the stored uuid and userid, then parses the reply into returnResult, replacing the
	 * intent's copy that the fragments were built with.
	 */
	class RequestThread implements Runnable {
		public void run() {

			Message msg = new Message();
			try {

				String api = "http://203.0.113.10/5/index.php?mod=index&code=perms";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				SharedPreferences sprefs = PreferenceManager
						.getDefaultSharedPreferences(ManagerMainActivity.this
								.getApplicationContext());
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
				// finally posts in every case: 4 after a parse, 30 with the exception text after
				// any failure.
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

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				// 主线程
				busy = false;
				// A sys block with ret 100 counts as success. aid and advid are then persisted,
				// and userIconUrl is kept for the next settings tab build.
				if (returnResult.getSys() != null
						&& 100 == returnResult.getSys()
								.getRet()) {

					// 请求成功后将用户关键信息持久化
					SharedPreferences sprefs = PreferenceManager
							.getDefaultSharedPreferences(ManagerMainActivity.this
									.getApplicationContext());
					SharedPreferences.Editor e = sprefs.edit();
					e.putString("aid", returnResult.getAid());
					e.putString("advid", returnResult.getAdvid());
					e.commit();

					userIconUrl = returnResult.getUserIcon();
					dateBaseService.setUserSetting(userid, "");

				} else {

					Toast.makeText(ManagerMainActivity.this
							.getApplicationContext(),
							ManagerMainActivity.this
									.getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}

				break;

			case 6:
				updatebusy = false;
				// A finishing activity cannot show a dialog, so the update prompt is dropped.
				if (isFinishing()) {
					break;
				}
				if (ur.getSys() != null
						&& 100 == ur.getSys().getRet()) {

					// msg.obj holds the same object the worker stored in the ur field; the final
					// local lets the click listener read its url.
					final UpdateReturn ur = (UpdateReturn) msg.obj;
					SharedPreferences sprefs = PreferenceManager
							.getDefaultSharedPreferences(ManagerMainActivity.this);

					DialogTips dialog = new DialogTips(
							ManagerMainActivity.this, ur.getMsg(), "立刻升级",
							"稍后再说", ManagerMainActivity.this
									.getString(R.string.updatetips), true);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int userId) {
							dialogInterface.dismiss();
							String roleCode = PreferenceManager
									.getDefaultSharedPreferences(
											ManagerMainActivity.this
													.getApplicationContext())
									.getString("rolecode", "");
							Intent updateIntent = new Intent(
									ManagerMainActivity.this,
									UpdateService.class);
							updateIntent.putExtra("rolecode", roleCode);
							updateIntent.putExtra("url", ur.getUrl());
							startService(updateIntent);
						}
					});
					dialog.show();
					// updateshow is written as 1 once the dialog is shown, whatever the user then
					// chooses.
					SharedPreferences.Editor e = sprefs.edit();
					e.putInt("updateshow", 1);
					e.commit();
				}
				break;
			// Any exception in either worker ends here with the generic link-error toast.
			case 30:

				Toast.makeText(ManagerMainActivity.this.getApplicationContext(),
						ManagerMainActivity.this.getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();

				break;
			}
		}
	}

	/**
	 * Compares the installed versionCode with the server's. For example, installed 12 and server
	 * 13 posts 6 with the result; 13 or lower posts 18, which the handler ignores. A ret other
	 * than 100 leaves what at 0, which also does nothing.
	 */
	class VersionUpdateThread implements Runnable {
		public void run() {

			Message msg = new Message();
			try {

				int verCode = ManagerMainActivity.this.getPackageManager()
						.getPackageInfo(
								ManagerMainActivity.this.getPackageName(), 0).versionCode;

				String api = "http://203.0.113.10/system/version/type-android";

				String tempString = Netlibrary.GetUrlData(api);
				ur = JsonHelper.toUpdateReturn(tempString);

				if (100 == ur.getSys().getRet()) {
					if (ur.getVersionCode() > verCode) {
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
				// Guards against posting before initData has created the handler.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}

}
