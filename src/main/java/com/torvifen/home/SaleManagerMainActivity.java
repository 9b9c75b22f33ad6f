/*
 * Hosts a four-tab sales manager screen in which each bottom button swaps a newly built fragment
 * into one content frame. On creation it reads the start tab and user data from the launching
 * intent, and it can start two background runnables. One fetches the main data for the user, and
 * the other compares the server's version code with the installed one. Both runnables report back
 * to UIHandler through the what codes 4, 6 and 30, so preferences, dialogs and toasts are only
 * touched on the main thread. A broadcast receiver turns push messages into badge dots, and it
 * rebuilds the matching tab when that tab is already on screen.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.torvifen.datasale.SaleManagerHomeFragment;
import com.torvifen.home.ui.IndexSaleManagerMainFragment;
import com.torvifen.home.ui.SettingCenterFragment;
import com.torvifen.home.ui.XiaoShouBaoBiaoFragment;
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

public class SaleManagerMainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Set once the receiver is registered, so onDestroy only unregisters a receiver that was
	 * really registered; unregistering an unknown receiver throws IllegalArgumentException.
	 */
	private boolean hasregisterMessageReceiver;
	private ImageButton mNews;
	private ImageButton mDeynaimic;
	private ImageButton mConstact;
	private ImageButton mSetting;

	private TextView newRescue;
    private TextView newAftersale;
    private TextView newSale;
    private TextView newFeedback;
	/**
	 * The tab button selected last; setButton keeps it disabled and re-enables it when another tab
	 * takes over.
	 */
	private View currentButton;

	private CSTSQLiteDateBaseService dateBaseService;

	private MessageReceiver mMessageReceiver = null;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String MESSAGE_TYPE = "messageType";
	/**
	 * Static, so every instance shares it; onResume and onPause toggle it, and the receiver only
	 * rebuilds a tab while the activity is in front.
	 */
	public static boolean isForeground = false;
	public static final String TAG = "SaleManagerMainActivity";

	private UpdateReturn ur;
	private UIHandler handler;
	private RequestThread requestThread;
	/**
	 * busy and updatebusy stop a second request or update check from starting while one is
	 * running; the handler clears busy in case 4 and updatebusy in case 6.
	 */
	private boolean busy;
	private VersionUpdateThread versionUpdateThread;
	private boolean updatebusy;
	private int position;

	private String userid;

	private String userName;
	private String userIconUrl;
	/**
	 * Set by a systemMessage push and handed to the settings fragment the next time it is built;
	 * the settings click then clears it.
	 */
	private boolean isshowFeedback;

	/**
	 * Comes from the intent and is replaced by RequestThread's parsed reply; each tab fragment is
	 * built with whatever value the field holds at click time.
	 */
	private MainReturn returnResult;

	private int selectionPosition;
	/**
	 * Tab now shown: 0 index, 1 customer, 2 sale, 3 settings; onClick sets it and the receiver
	 * reads it.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the tab is rebuilt from the intent; a saved tab fragment would come back without its data
		super.onCreate(null);
		setContentView(R.layout.activity_salemanager_main);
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

		// Starts the push SDK with the application context and turns off analytics debug logging.
		PushManager.getInstance().initialize(getApplicationContext());
		MobclickAgent.setDebugMode(false);

	}

	public void initData() {
		// Created here on the main thread, so its no-argument constructor binds it to the main
		// looper before either worker can post to it.
		this.handler = new UIHandler();
		// A net type of 0 is treated as no connection, so the version check is skipped while
		// offline.
		if (0 != CSTNet.getNetType(getApplicationContext())) {
			if (!updatebusy) {
				updatebusy = true;
				versionUpdateThread = new VersionUpdateThread();
				new Thread(versionUpdateThread).start();
			}
		}

		dateBaseService=CSTSQLiteDateBaseService.getInstance(getApplicationContext());
		userName = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext())
				.getString("name", "");
		// selectionPosition is only passed through to the index and sale fragments when they are
		// built.
		this.selectionPosition = this.getIntent().getExtras().getInt("selectionPosition");
			this.position = this.getIntent().getExtras().getInt("position");
			this.userid = this.getIntent().getExtras().getString("id");
			// returnResult is read before the tab click below, so the first fragment is built with
			// the intent's data.
			this.returnResult = (MainReturn) this.getIntent().getExtras().getSerializable("returnResult");
		// position picks the start tab: 0 opens the index tab and requests fresh data; 10, 1 and 2
		// open the index, customer or sale tab with a badge dot; 20 and 200 open customer or sale
		// without one; any other value opens no tab.
		if (position == 0) {
			
			// Case 4 in the handler updates the fields but clicks nothing, so this index tab keeps
			// the intent's data and only tabs built later see the reply.
			mNews.performClick();
			if (0 != CSTNet.getNetType(getApplicationContext())) {
				if (!this.busy) {
					this.busy = true;
					this.requestThread = new RequestThread();
					new Thread(this.requestThread).start();
				}
			} else {
				Toast.makeText(this.getApplicationContext(),
						this.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();
			}
		}else if (position == 10) {
			mNews.performClick();
			newRescue.setVisibility(View.VISIBLE);
		} else if (position == 1) {
			mConstact.performClick();
			newSale.setVisibility(View.VISIBLE);
		} else if (position == 2) {
			mDeynaimic.performClick();
			newAftersale.setVisibility(View.VISIBLE);
		} else if (position == 20) {
			mConstact.performClick();
		} else if (position == 200) {
			mDeynaimic.performClick();
		}
	}

	@Override
	public void onClick(View v) {
		// Every click builds a new fragment and replaces whatever sits under TAG in fl_content, so
		// clicking a tab again reloads it from the current fields.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.buttom_index:
			IndexSaleManagerMainFragment mIndexMain = new IndexSaleManagerMainFragment(SaleManagerMainActivity.this, returnResult, userid, mConstact, mDeynaimic,selectionPosition);
			ft.replace(R.id.fl_content, mIndexMain, TAG);
			// commitAllowingStateLoss keeps this from throwing when a push triggers a tab rebuild
			// after the activity state was saved.
			ft.commitAllowingStateLoss();
			index = 0;
			setButton(v);
			break;
		case R.id.buttom_customer:
			SaleManagerHomeFragment mAllCustomerFragment = new SaleManagerHomeFragment(SaleManagerMainActivity.this,userid, returnResult, true);
			ft.replace(R.id.fl_content, mAllCustomerFragment, TAG);
			ft.commitAllowingStateLoss();
			index = 1;
			setButton(v);
			break;
		case R.id.buttom_sale:
			XiaoShouBaoBiaoFragment mdataSaleFragment = new XiaoShouBaoBiaoFragment(SaleManagerMainActivity.this, userid, returnResult,true,selectionPosition);
			ft.replace(R.id.fl_content, mdataSaleFragment, TAG);
			ft.commitAllowingStateLoss();
			index = 2;
			setButton(v);
			break;
		case R.id.buttom_setting:
			SettingCenterFragment mSettingCenterFragment = new SettingCenterFragment(
					SaleManagerMainActivity.this, returnResult, userid,
					userName, userIconUrl, isshowFeedback,newFeedback);
			ft.replace(R.id.fl_content, mSettingCenterFragment, TAG);
			ft.commitAllowingStateLoss();
			index = 3;
			setButton(v);
			// The fragment has already received the flag and the badge view, so both are reset
			// once the settings tab is open.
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
	 * Disables the chosen button so it shows as selected and re-enables the previous one; the
	 * receiver's performClick still reaches onClick, because performClick calls the listener
	 * directly whatever the enabled state.
	 */
	public void setButton(View v) {
		if (currentButton != null) {
			// Skipping the same id keeps a re-clicked tab disabled instead of re-enabling it just
			// before the disable below.
			if (currentButton.getId() != v.getId()) {
				currentButton.setEnabled(true);
			}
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
		if (null != mMessageReceiver && hasregisterMessageReceiver) {
			unregisterReceiver(mMessageReceiver);
		}
		super.onDestroy();
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only affects ordered broadcasts; on Android 13 and later the receiver is
		// registered as not exported, so other apps cannot deliver to it.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMessageReceiver, filter);
		}
		hasregisterMessageReceiver = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final PackageManager pm = getPackageManager();
		// The home activity is resolved on every key event, though only the Back branch uses it.
		ResolveInfo homeInfo = pm.resolveActivity(new Intent(
				Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
		boolean handled;
		// Back key opens the home screen instead of finishing this activity
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityInfo ai = homeInfo.activityInfo;

			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// The explicit component sends the intent straight to the resolved home activity and
			// leaves this activity alive in its task.
			startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
			startActivitySafely(startIntent);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void startActivitySafely(Intent intent) {
		// NEW_TASK lets the target start in its own task; start failures are only printed, and
		// onKeyDown still reports the key as handled.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action this receiver was registered for is acted on.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				intent.getStringExtra(MESSAGE_TYPE);
				// The message and, when present, the extras are joined with newlines and parsed as
				// one JSON object, so the message text itself must be JSON carrying messageType;
				// bad JSON or a missing field raises JSONException, which is printed and dropped.
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(extras + "\n");
				}
				try {
					JSONObject object = new JSONObject(showMsg.toString());
					String type = object.getString("messageType").toString();
					// Each known type shows its badge, and the tab is rebuilt only while the
					// activity is in front and already on it; for example, priceInsurance with
					// index 0 reloads the index tab, while with index 2 it only shows the dot.
					if (type != null
							&& type.equals("priceInsurance")) {

						newRescue.setVisibility(View.VISIBLE);
						if (isForeground && SaleManagerMainActivity.this.index == 0) {
							mNews.performClick();
						}
					}

					if (type != null
							&& type.equals("afterSupportComment")) {
				
						newSale.setVisibility(View.VISIBLE);
						if (isForeground && SaleManagerMainActivity.this.index == 1) {
							mConstact.performClick();
						}
					}

					if (type != null
							&& type.equals("feedBack")) {
						newFeedback.setVisibility(View.VISIBLE);
						if (isForeground && SaleManagerMainActivity.this.index == 3) {
							mSetting.performClick();
						}
					}
					
					if (type != null
							&& type.equals("systemMessage")) {
						// On an open settings tab, a systemMessage rebuilds the tab, which uses
						// the flag and hides the badge; otherwise the badge stays until the next
						// visit.
						isshowFeedback = true;
						if (isForeground && SaleManagerMainActivity.this.index == 3) {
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

	/**
	 * Runs on the looper it was built on; the worker runnables hand their results to it by what
	 * code: 30 for an error, 4 when the request is done, 6 when an update exists.
	 */
	class UIHandler extends Handler {

		public UIHandler() {

		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 30: {
				Toast.makeText(SaleManagerMainActivity.this
						.getApplicationContext(), SaleManagerMainActivity.this
						.getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			case 4: {
				SaleManagerMainActivity.this.busy = false;
				// A ret of 100 counts as success: aid and advid go to the default preferences, and
				// the icon URL is kept for the next settings tab build.
				if (null != SaleManagerMainActivity.this.returnResult.getSys() && 100 == SaleManagerMainActivity.this.returnResult
						.getSys().getRet()) {
					SharedPreferences sprefs = PreferenceManager
							.getDefaultSharedPreferences(SaleManagerMainActivity.this.getApplicationContext());
					SharedPreferences.Editor e = sprefs.edit();
					e.putString("aid",
							SaleManagerMainActivity.this.returnResult.getAid());
					e.putString("advid",
							SaleManagerMainActivity.this.returnResult.getAdvid());
					e.commit();
					SaleManagerMainActivity.this.userIconUrl = SaleManagerMainActivity.this.returnResult
							.getUserIcon();
					dateBaseService.setUserSetting(userid,"");
				} else {
					Toast.makeText(
							SaleManagerMainActivity.this.getApplicationContext(),
							SaleManagerMainActivity.this
									.getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 6: {
				SaleManagerMainActivity.this.updatebusy = false;
				// A finishing activity gets no dialog because its window may already be gone;
				// updatebusy has been cleared just before either way.
				if (SaleManagerMainActivity.this.isFinishing()) {
					break;
				}
				if (null != SaleManagerMainActivity.this.ur.getSys() && 100 == SaleManagerMainActivity.this.ur
						.getSys().getRet()) {
					// The dialog uses the UpdateReturn carried in msg.obj, which is the same
					// object the worker stored in ur.
					final UpdateReturn ur = (UpdateReturn) msg.obj;
					SharedPreferences sprefs = PreferenceManager
							.getDefaultSharedPreferences(SaleManagerMainActivity.this);
					DialogTips dialog = new DialogTips(
							SaleManagerMainActivity.this,ur.getMsg(), "立刻升级", "稍后再说", SaleManagerMainActivity.this
							.getString(R.string.updatetips), true);
					// Confirming dismisses the dialog and starts UpdateService with the stored
					// role code and the download URL from the reply.
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int i) {
									d.dismiss();
									String roleCode = PreferenceManager
											.getDefaultSharedPreferences(getApplicationContext())
											.getString("rolecode", "");
									Intent updateIntent = new Intent(
											SaleManagerMainActivity.this,
											UpdateService.class);
									updateIntent.putExtra("rolecode", roleCode);
									updateIntent.putExtra("url", ur.getUrl());
									SaleManagerMainActivity.this
											.startService(updateIntent);
								}
							});
					dialog.show();
					SharedPreferences.Editor e = sprefs.edit();
					// updateshow is set to 1 as soon as the dialog is shown, whichever button the
					// user later picks.
					e.putInt("updateshow", 1);
					e.commit();
				}
				break;
			}
			}
		}
	}

	class RequestThread implements Runnable {

		@Override
		public void run() {
			// The message is sent from finally, so the handler always hears back: what 4 on
			// success, or 30 with the exception text on any failure.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=index&code=perms";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				SharedPreferences sprefs = PreferenceManager
						.getDefaultSharedPreferences(SaleManagerMainActivity.this.getApplicationContext());
				// Posts the stored uuid, or an empty string if none is stored, together with the
				// user id from the intent.
				parames.add(new BasicNameValuePair("uuid",
						sprefs.getString("uuid", "")));
				parames.add(new BasicNameValuePair("id",
						SaleManagerMainActivity.this.userid));

				String temp = Netlibrary.PostData2Url(api, parames);

				// The parsed reply is written to the shared field on this worker thread before
				// message 4 is sent, and the handler reads it afterwards.
				SaleManagerMainActivity.this.returnResult = JsonHelper
						.toMainReturn(temp);
				msg.what = 4;

			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				SaleManagerMainActivity.this.handler.sendMessage(msg);
			}
			return;
		}
	}

	class VersionUpdateThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				int verCode = SaleManagerMainActivity.this.getPackageManager()
						.getPackageInfo(SaleManagerMainActivity.this.getPackageName(),
								0).versionCode;
				SaleManagerMainActivity.this.ur = JsonHelper
						.toUpdateReturn(Netlibrary
								.GetUrlData("http://203.0.113.10/system/version/type-android"));
				// Any server version code other than the installed one, higher or lower, gives 6:
				// for example, installed 12 against server 13 or 11. Equal codes give 18, and a
				// ret other than 100 leaves what at 0; UIHandler has no branch for 18 or 0, so
				// both pass without effect.
				if (100 == SaleManagerMainActivity.this.ur
						.getSys().getRet()) {
					if (SaleManagerMainActivity.this.ur.getVersionCode() != verCode) {
						msg.what = 6;
						msg.obj = SaleManagerMainActivity.this.ur;

					} else {

						msg.what = 18;

					}
				}
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// initData assigns handler before starting this runnable, and the send is skipped
				// if it is still null.
				if (null != SaleManagerMainActivity.this.handler) {
					SaleManagerMainActivity.this.handler.sendMessage(msg);
				}
			}
		}
	}

}
