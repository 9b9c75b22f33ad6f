/*
 * Hosts a three-tab home screen (a default tab, a customer tab and a settings tab) whose content
 * fragment is swapped by the bottom buttons. initData reads the starting tab and user data from
 * the launch intent, picks a tab, and may start two background runnables: a version check and a
 * permissions request. Both runnables post Message codes to UIHandler on the main thread, which
 * shows an upgrade dialog, stores profile values or shows error toasts. A broadcast receiver turns
 * pushed messages into badge dots and, when the matching tab is on screen, rebuilds that tab by
 * simulating a button click.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.torvifen.home.ui.SettingCenterFragment;
import com.torvifen.json.JsonHelper;
import com.torvifen.login.UpdateService;
import com.torvifen.managerclient.ExampleUtil;
import com.torvifen.managerclient.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.MainReturn;
import com.torvifen.model.UpdateReturn;
import com.torvifen.serviceworkbench.ServiceGuestListFragment2;
import com.torvifen.serviceworkbench.XuBaoPriceInsuranceFragmentTab;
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

public class XuBaoMainActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Receives results from both worker runnables; it must exist before initData starts them.
	 */
	private UIHandler handler;
	
	public static final String TAG = "XuBaoMainActivity";
	
	/**
	 * Stays true from the start of a version check until its code-6 message is handled, so
	 * repeated initData calls start at most one check while it is pending.
	 */
	private boolean updatebusy;

	private VersionUpdateThread versionUpdateThread;
	
	private MainReturn returnResult;
	private UpdateReturn ur;
	
	/**
	 * Same guard for RequestThread, cleared by message codes 4 or 30.
	 */
	private boolean busy;
	private RequestThread requestThread;
	private String userIconUrl;
	
	private int position;   // 主页的位置索引号
	private int topposition;  // 子页的位置索引号
	
	// 底部按钮
	private ImageButton mNews, mConstact , mSetting;
	private TextView newComment;//运营消息提示
	private TextView newRescue; // 保险提示 
	private TextView newFeedback; // 设置提示
	
	private String userid ;
	private String userName;
	
	/**
	 * 0, 1 or 2 for the default, customer and settings tabs; MessageReceiver uses it to decide
	 * whether the changed tab is the one showing.
	 */
	private int index;   // 底部按钮索引
	private View currentButton; //init main buttom
	/**
	 * Passed to the settings fragment on its next creation, then cleared by the settings click.
	 */
	private boolean isshowFeedback;
	
	private CSTSQLiteDateBaseService dateBaseService;
    //for receive customed message
 	private MessageReceiver mMessageReceiver = null;
 	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String MESSAGE_TYPE = "messageType";
 	/**
 	 * Static, so it reflects whichever instance last ran onResume or onPause; the receiver only
 	 * refreshes a tab while it is true.
 	 */
 	public static boolean isForeground = false;
 	private boolean hasregisterMessageReceiver;
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.xubao_main);
		
		// Views are bound first because initData clicks buttons and changes badge visibility.
		initView();
		
		handler = new UIHandler();
		
		initData(getIntent());
		
		// 注册广播
		registerMessageReceiver();
	}

	public void initView(){
		
		mNews = (ImageButton) findViewById(R.id.buttom_index);
		mConstact = (ImageButton) findViewById(R.id.buttom_customer);
		mSetting = (ImageButton) findViewById(R.id.buttom_setting);
		
		mNews.setOnClickListener(this);
		mConstact.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		
		newRescue = (TextView) findViewById(R.id.index_new_message_count);
		newComment = (TextView) findViewById(R.id.sale_new_message_count);
		newFeedback = (TextView) findViewById(R.id.setting_new_message_count);
		
		// 配置推送
		PushManager.getInstance().initialize(this.getApplicationContext());
		
		MobclickAgent.setDebugMode(false);
	}
	
	/**
	 * Can run more than once, since onNewIntent calls it again; the intent must carry extras,
	 * because getExtras() is dereferenced with no null check.
	 */
	public void initData(Intent intent){
		
		// 0 表示无网络
		if(CSTNet.getNetType(getApplicationContext()) != 0){
			
			if(!updatebusy){
				updatebusy = true;
				versionUpdateThread = new VersionUpdateThread();
				new Thread(versionUpdateThread).start();
			}
			
		}
		
		dateBaseService = CSTSQLiteDateBaseService.getInstance(getApplicationContext());
	    
		SharedPreferences perferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		userName = perferences.getString("name", "");
		
		// A missing "position" extra reads as 0, which selects the default tab and the permissions
		// request.
		position = intent.getExtras().getInt("position");
		topposition = intent.getExtras().getInt("topposition");
		
		userid = intent.getExtras().getString("id");
		
		returnResult = (MainReturn)intent.getExtras().getSerializable("returnResult");
		
		
		// 判断默认按钮
		if(position == 0){
			mNews.performClick();
			
			// Replaces the handler created in onCreate; both are built on the main thread, so they
			// share its looper, and RequestThread posts to this new instance.
			handler = new UIHandler();

			if(CSTNet.getNetType(getApplicationContext()) != 0){
				if(!busy){
					busy = true;
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
				
			}else{
				Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}

		}else if(position == 10){
			mNews.performClick();
			newRescue.setVisibility(View.VISIBLE);
		}else if(position == 1){
			mConstact.performClick();
			newComment.setVisibility(View.VISIBLE);
		}else if(position == 20){
			mConstact.performClick();
		}
		
	}
	
	/**
	 * Each case builds a new fragment and replaces whatever fills fl_content under the same TAG;
	 * commitAllowingStateLoss lets this run from broadcasts after state has been saved.
	 */
	@Override
	public void onClick(View v) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft =fm.beginTransaction();
	
		switch (v.getId()) {
		case R.id.buttom_index:
			XuBaoPriceInsuranceFragmentTab priceInsuranceFragment = new XuBaoPriceInsuranceFragmentTab(XuBaoMainActivity.this, returnResult, userid, newRescue, topposition);
			ft.replace(R.id.fl_content, priceInsuranceFragment, TAG);
			ft.commitAllowingStateLoss();
			
			index = 0;
			setButton(v);
			break;
			
		case R.id.buttom_customer:
			// Leaving the default tab resets the sub-tab index, so returning to it opens its first
			// sub-tab rather than the one from the intent.
			topposition = 0;
			ServiceGuestListFragment2 guestListFragment = new ServiceGuestListFragment2(XuBaoMainActivity.this, userid, returnResult, 2);
			ft.replace(R.id.fl_content, guestListFragment, TAG);
			ft.commitAllowingStateLoss();
			
			index = 1;
			setButton(v);
			break;
			
		case R.id.buttom_setting:
			topposition = 0;
			// userIconUrl is null until a code-4 message has been handled, so a settings tab
			// opened earlier gets no icon URL.
			SettingCenterFragment settingCenterFragment = new SettingCenterFragment(XuBaoMainActivity.this, returnResult, userid, userName, userIconUrl, isshowFeedback, newFeedback);
			ft.replace(R.id.fl_content, settingCenterFragment, TAG);
			ft.commitAllowingStateLoss();
			
			index = 2;
			setButton(v);
			
			if(isshowFeedback)
				isshowFeedback = false;
			
			if(newFeedback.getVisibility() == View.VISIBLE )
				newFeedback.setVisibility(View.GONE);
			
			break;
		default:
			break;
		}
		
		
		
	}
	
	/**
	 * Disables the chosen button so tapping the active tab again does nothing, and re-enables the
	 * button that was active before.
	 */
	public void setButton(View v){
		//设置按钮
		if(currentButton != null && currentButton.getId() != v.getId())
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
		// The flag avoids unregistering a receiver that was never registered, which would throw
		// IllegalArgumentException.
		if(mMessageReceiver!=null&&hasregisterMessageReceiver)
		unregisterReceiver(mMessageReceiver); 
		super.onDestroy();
	}
	
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		// On Android 13 and later the receiver is registered as not exported, so only broadcasts
		// from this app's own process identity reach it.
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
			// Each branch below runs only for MESSAGE_RECEIVED_ACTION; the message text, with any
			// extras appended after a newline, must parse as a JSON object holding a "messageType"
			// string, otherwise JSONException is caught and only logged.
			Log.e("", "onReceive");
			  JSONObject json;
			   
			try {
				 if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
			            String messge = intent.getStringExtra(KEY_MESSAGE);
			            String extras = intent.getStringExtra(KEY_EXTRAS);
			            intent.getStringExtra(MESSAGE_TYPE);
			            StringBuilder showMsg = new StringBuilder();
			            showMsg.append(messge + "\n");
			            if (!ExampleUtil.isEmpty(extras)) {
			                showMsg.append(extras + "\n");
			            }
			            
			            json = new JSONObject(showMsg.toString());
						String type = json.getString("messageType").toString();
						
						 // 保险
						if (type != null && type.equals("priceInsurance")) {
							newRescue.setVisibility(View.VISIBLE);
							if(isForeground && index == 0){
								mNews.performClick();
							}
						}
				    	
						 // 反馈
						if (type != null && type.equals("feedBack")) {
							newFeedback.setVisibility(View.VISIBLE);
							// Setting isshowFeedback before the click lets the rebuilt settings
							// fragment receive true, after which onClick clears the flag and hides
							// the badge.
							if(isForeground && index == 2){
								isshowFeedback = true;
								mSetting.performClick();
							}
						}
						
						 // 运营
						if (type != null && type.equals("systemMessage")) {
							// System messages set the flag whether or not the settings tab is
							// showing; off that tab, the badge is shown instead.
							isshowFeedback = true;
							if(isForeground && index == 2){
								mSetting.performClick();
							}else{
								newFeedback.setVisibility(View.VISIBLE);
							}
							
						}
					
			        }
			
			
			} catch (JSONException e) {
				e.printStackTrace();	
			}
		}
	}
	

	/**
	 * Compares the installed versionCode with the server's; on success it posts code 6 with the
	 * UpdateReturn when they differ, or 18 when they match, and code 30 with the exception text
	 * when anything throws.
	 */
	class VersionUpdateThread implements Runnable{
		public void run() {
			Message msg = new Message();
			
			try {
				PackageManager pm = getPackageManager();
				PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
				int verCode = pi.versionCode;			
				
			    String api="http://203.0.113.10/system/version/type-android";
				// The result is also kept in the ur field, which the code-6 handler reads.
				ur = JsonHelper.toUpdateReturn(Netlibrary.GetUrlData(api));
				
				// If the server's return code is not 100, msg.what stays 0; handleMessage has no
				// case for 0 or 18, so those messages change nothing.
				if(100 == ur.getSys().getRet()){
					//如果版本不一致则更新
					if(ur.getVersionCode() != verCode){
						msg.what = 6;
						msg.obj = ur;
					}else{
						msg.what = 18;
					}
				}
			} catch (Exception e) {	
				//服务器连接失败，请稍后重试。				
				msg.obj = e.getMessage();
				msg.what = 30;
			}finally{
				// Sent from finally so a result or an error is delivered either way.
				if(handler != null)
				handler.sendMessage(msg);
			}
		}	
	}
	
	
	class UIHandler extends Handler{
		
		/**
		 * The no-argument form attaches to the looper of the thread that creates it, here the main
		 * thread.
		 */
		public UIHandler(){
			
		}
		
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				// returnResult was reassigned on the worker thread before this message was posted,
				// so it holds the fresh server response here.
				if(returnResult.getSys() != null && 100 == returnResult.getSys().getRet()){
					SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor e = sprefs.edit();
					// Persists the two ids for reuse, and keeps the icon URL for the next settings
					// fragment.
					e.putString("aid", returnResult.getAid());
					e.putString("advid", returnResult.getAdvid());
					e.commit();
					// 获取用户头像
					userIconUrl = returnResult.getUserIcon();

					dateBaseService.setUserSetting(userid,
							"");	
				}else{
					//返回信息错误。
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
		
			case 6:
				updatebusy = false;
				// Skips the dialog when the activity is closing, because a dialog needs a live
				// window.
				if (isFinishing()) {
					break;
				}
				if(ur.getSys() != null && 100 == ur.getSys().getRet()){
					// The local copy comes from the message object and shadows the field for the
					// dialog's listener; the check above reads the field.
					final UpdateReturn ur = (UpdateReturn) msg.obj;
					
					SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(XuBaoMainActivity.this);
					
					// Only the confirm action is wired; it hands the download URL and stored role
					// code to UpdateService.
					DialogTips dialog = new DialogTips(XuBaoMainActivity.this, ur.getMsg(),"立刻升级", "稍后再说" , getString(R.string.updatetips), true);
					
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.dismiss();
							
							SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							String rolecode = sprefs.getString("rolecode", "");
							
							Intent updateIntent = new Intent(XuBaoMainActivity.this,UpdateService.class);
							updateIntent.putExtra("rolecode", rolecode);
							updateIntent.putExtra("url", ur.getUrl());
							startService(updateIntent);
						}
					});
					
					dialog.show();
					
					// Records that the upgrade prompt has been shown.
					SharedPreferences.Editor e = sprefs.edit();
					e.putInt("updateshow", 1);
					e.commit();
				}
				break;
				
			// Clears busy even when the failure came from the version check, which also posts code
			// 30.
			case 30:
				busy = false;
				Toast.makeText(XuBaoMainActivity.this.getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}	
	
	
	/**
	 * Posts the uuid and user id to the permissions endpoint and parses the reply into
	 * returnResult, then posts code 4; any failure posts code 30 with the exception text.
	 */
	class RequestThread implements Runnable{
		public void run() {
			Message msg = new Message();
			
			try {
				
			    String api="http://203.0.113.10/5/index.php?mod=index&code=perms";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				
				SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				
				parames.add(new BasicNameValuePair("uuid", sprefs.getString("uuid", "")));
				parames.add(new BasicNameValuePair("id", userid));
				
				String temp = Netlibrary.PostData2Url(api, parames);
				
				returnResult = JsonHelper.toMainReturn(temp);

				msg.what = 4;
			} catch (Exception e) {	
				//服务器连接失败，请稍后重试。				
				msg.obj = e.getMessage();
				msg.what = 30;
			}finally{
				handler.sendMessage(msg);
			}
		}	
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		PackageManager pm = getPackageManager();
		// The home screen is resolved on every key press, not only for Back.
		ResolveInfo homeInfo = pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
		// Back launches the home screen instead of finishing, so this activity stays alive
		// underneath.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityInfo ai = homeInfo.activityInfo;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
			startActivitySafely(startIntent);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK puts the home screen in its own task; launch failures are logged and
	 * swallowed so the key press still counts as handled.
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
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent re-reads position, user id and returnResult and switches tabs again, which
		// is how a relaunch while this activity is alive picks a different starting tab.
		initData(intent);
	}
}
