/*
 * Hosts three tabs (rescue, user comments, settings), and the bottom buttons swap them into
 * fl_content. Each incoming intent re-runs initData, which selects a tab from the "position"
 * extra. When a network is present, initData also starts background threads for a version check
 * and, for position 0, a permission request. Both threads write their results into shared fields
 * (ur, returnResult) and post a what code to UIHandler on the main thread. Push broadcasts caught
 * by MessageReceiver show unread badges and rebuild the visible tab when it matches the message
 * type.
 */
package com.torvifen.rescue;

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
import android.widget.LinearLayout;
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
 * @ClassName: RescueMainActivity 
 * @Description: 施救主页 
 *
 */
public class RescueMainActivity extends FragmentActivity implements View.OnClickListener{
	private LinearLayout buttomBarGroup;
	private ImageButton mNews,mConstact,mSetting;
	/**
	 * The tab button that setButton last disabled; it is null until the first tab is selected.
	 */
	private View currentButton; 
	private RescueFragment rescueFragment;
	private UserCommentFragment userCommentFragment;
	private SettingCenterFragment settingCenterFragment;
	private TextView newRescue,newComment,newFeedback;
	
	/**
	 * 0 is rescue, 1 is comments and 2 is settings; MessageReceiver compares it to decide whether
	 * a push should rebuild the visible tab.
	 */
	private int index; //点击的tab位置
	private int position; //初始位置
	private String userid,userIconUrl,userName;
	/**
	 * Set before a worker thread starts so repeated initData calls start no second one. Handler
	 * cases 4 and 30 clear busy; only case 6 clears updatebusy.
	 */
	private boolean busy,updatebusy;
	/**
	 * Starts as the intent's "returnResult" extra, is replaced by RequestThread, and is handed to
	 * each fragment when that fragment is built.
	 */
	private MainReturn returnResult;
	private UpdateReturn ur;
	public static final String TAG = "RescueMainActivity";
	private CSTSQLiteDateBaseService dateBaseService;
	private VersionUpdateThread versionUpdateThread;
	private RequestThread requestThread;
	private UIHandler handler;
	/**
	 * Set by feedBack or systemMessage pushes and passed to the next SettingCenterFragment;
	 * onClick then resets it.
	 */
	private boolean isshowFeedback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the tab is rebuilt from the intent; a saved tab fragment would come back without its data
		super.onCreate(null);
		setContentView(R.layout.activity_rescue_main);
		initView();		
		initData(getIntent());
		// Registered once per activity instance; onDestroy unregisters it.
		registerMessageReceiver();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-running initData re-selects the tab for the new intent's position and may start the
		// worker threads again.
		initData(intent);
	}
	/**
	 * @Title: initView
	 * @Description: TODO初始化控件
	 */
	public void initView(){
		buttomBarGroup = (LinearLayout) findViewById(R.id.buttom_bar_group);
		mNews = (ImageButton) findViewById(R.id.buttom_index);
		mConstact = (ImageButton) findViewById(R.id.buttom_customer);
		mSetting = (ImageButton) findViewById(R.id.buttom_setting);
		mNews.setOnClickListener(this);
		mConstact.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		newRescue = (TextView) findViewById(R.id.index_new_message_count);//施救界面显示未读消息提醒
		newComment = (TextView) findViewById(R.id.sale_new_message_count);//评论界面显示未读消息提醒
		newFeedback = (TextView) findViewById(R.id.setting_new_message_count); //系统界面显示未读消息提醒
		PushManager.getInstance().initialize(getApplicationContext()); //初始化推送
		MobclickAgent.setDebugMode(false);
	}
	/**
	 * @Title: initData
	 * @Description: TODO初始化数据
	 */
	public void initData(Intent intent){
		// A new handler replaces the old one on every call. Worker threads read this field when
		// they finish, so their results go to the latest handler.
		handler=new UIHandler();
		//自动版本更新
		if(CSTNet.getNetType(getApplicationContext())!=0){
			if(!updatebusy){
				updatebusy=true;
				versionUpdateThread=new VersionUpdateThread();
				new Thread(versionUpdateThread).start();
			}
		}
		dateBaseService=CSTSQLiteDateBaseService.getInstance(getApplicationContext());
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		userName=sp.getString("name", "");
		// Position codes: 0 opens rescue and fetches permissions; 10 opens rescue with its badge;
		// 1 opens comments with its badge; 20 opens comments. Any other value selects no tab.
		position = intent.getExtras().getInt("position");
		userid = intent.getExtras().getString("id");
		//从登陆界面获取返回界面信息
		returnResult = (MainReturn) getIntent().getExtras()
				.getSerializable("returnResult");
		if (position == 0){
			// performClick goes through onClick, so the fragment is built and the button disabled
			// exactly as for a tap.
			mNews.performClick();
			if(CSTNet.getNetType(getApplicationContext())!=0){
				if(!busy){
					busy=true;
					requestThread = new RequestThread();
					new Thread(requestThread).start();	
				}
			}else{
				Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}
		}
		else if (position == 10){
			mNews.performClick();
			newRescue.setVisibility(View.VISIBLE);
		}
		else if (position == 1){
			mConstact.performClick();
			newComment.setVisibility(View.VISIBLE);
		}
		else if (position == 20){
			mConstact.performClick();
		}
	}

	@Override
	public void onClick(View v) {
		// Every click builds a fresh fragment carrying the current userid and returnResult and
		// replaces whatever fl_content holds. commitAllowingStateLoss lets the swap go through
		// even after instance state has been saved.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.buttom_index:
			//施救界面
			RescueFragment rescueFragment = new RescueFragment(RescueMainActivity.this,userid,returnResult,newRescue);
			ft.replace(R.id.fl_content, rescueFragment, RescueMainActivity.TAG);
			ft.commitAllowingStateLoss();
			// Recorded so that MessageReceiver knows which tab is showing.
			index = 0;
			setButton(v);
			break;

		case R.id.buttom_customer:
			//评论界面
			UserCommentFragment userCommentFragment = new UserCommentFragment(RescueMainActivity.this,userid,returnResult,newComment);
			ft.replace(R.id.fl_content, userCommentFragment, RescueMainActivity.TAG);
			ft.commitAllowingStateLoss();
			index = 1;
			setButton(v);
			break;

		case R.id.buttom_setting:
			//设置界面
			SettingCenterFragment settingCenterFragment = new SettingCenterFragment(RescueMainActivity.this,returnResult,userid,userName,userIconUrl,isshowFeedback,newFeedback);
			ft.replace(R.id.fl_content, settingCenterFragment, RescueMainActivity.TAG);
			ft.commitAllowingStateLoss();
			index = 2;
			setButton(v);
			// The flag has already been passed into the new fragment, so clearing it means only
			// this opening of settings sees it.
			if(isshowFeedback){
				isshowFeedback=false;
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
	 * 初始化全部fragments
	 */
	private void initTab() {
			 // Builds all three fragments, but only rescue and comments are added to fl_content,
			 // with comments hidden and rescue shown.
			 rescueFragment = new RescueFragment(this,userid,returnResult,newRescue);
			 userCommentFragment = new UserCommentFragment(RescueMainActivity.this,userid,returnResult,newComment);
			 settingCenterFragment = new SettingCenterFragment(this,returnResult,userid,userName,userIconUrl,isshowFeedback,newFeedback);
		// 默认显示第一页
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.fl_content, rescueFragment)
				.add(R.id.fl_content, userCommentFragment)
				.hide(userCommentFragment).show(rescueFragment).
				commit();
	}
	/**
	 * 底部选择触发方法
	 */
	public void setButton(View v) {
		// Re-enables the previous button and disables the pressed one, so the active tab ignores
		// taps. performClick still calls onClick on a disabled button, which is how
		// MessageReceiver rebuilds the active tab.
		if (currentButton != null && currentButton.getId() != v.getId()) {
			currentButton.setEnabled(true);
		}
		v.setEnabled(false);
		currentButton = v;
	}
	/**
	 * 跟踪页面跳转
	 */
	public static boolean isForeground = false;//是否在前台	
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
	/**
	 * for push
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String MESSAGE_TYPE = "messageType";
    
    private MessageReceiver mMessageReceiver = null;
    private boolean hasregisterMessageReceiver;
    
    @Override
    protected void onDestroy(){
    	// Unregisters only when registerMessageReceiver actually ran, avoiding an exception for a
    	// receiver that was never registered.
    	if(null!=mMessageReceiver && hasregisterMessageReceiver){
    		unregisterReceiver(mMessageReceiver);
    	}
    	
    	super.onDestroy();
    }
	
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // From API 33 the receiver is registered as not exported, so only broadcasts from inside
        // the app reach it.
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
            // Runs on the main thread because it was registered without a handler, which lets it
            // touch views and call performClick.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                String messageType = intent.getStringExtra(MESSAGE_TYPE);

                StringBuilder showMsg = new StringBuilder();
                showMsg.append(messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                	showMsg.append(extras + "\n");
                }
                JSONObject json;
				try {
					// The message text, followed by any extras, is parsed as a JSON object. Text
					// that is not JSON, or a missing messageType key, throws JSONException; the
					// exception is printed and the broadcast has no other effect.
					json = new JSONObject(showMsg.toString());
					String extrasResult =json.getString("messageType").toString();
					// Each known type shows its tab's badge, and rebuilds that tab only when the
					// activity is in front and already on it.
					if(extrasResult != null && extrasResult.equals("afterSupport")){
						newRescue.setVisibility(View.VISIBLE);
						if (isForeground && index == 0){
							mNews.performClick();
						}
					}
					if(extrasResult != null && extrasResult.equals("afterSupportCancel")){
						newRescue.setVisibility(View.VISIBLE);
						if (isForeground && index == 0){
							mNews.performClick();
						}
					}
					if(extrasResult != null && extrasResult.equals("afterSupportComment")){
						newComment.setVisibility(View.VISIBLE);
						if (isForeground && index == 1){
							mConstact.performClick();
						}
					}
					if(extrasResult != null && extrasResult.equals("feedBack")){
						newFeedback.setVisibility(View.VISIBLE);
						if (isForeground && index == 2){
							// Set before the click so the rebuilt settings fragment receives true;
							// onClick then resets it.
							isshowFeedback=true;
							mSetting.performClick();
						}
					}
					// Unlike feedBack, the flag is always set, and the badge is shown only when
					// settings is not already visible.
					if(extrasResult != null && extrasResult.equals("systemMessage")){
						isshowFeedback=true;
						if (isForeground && index == 2) {
							mSetting.performClick();
						} else {
							newFeedback.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
            }
        }
    }
    
    /**
     * @ClassName: RequestThread 
     * @Description: 执行请求线程
     */
    class RequestThread implements Runnable{
    
		/**
		 * Posts uuid and user id to the perms endpoint and stores the parsed reply straight into
		 * returnResult from this background thread. The finally block always sends a message (4 on
		 * success, 30 with the error text), so busy is always reset.
		 */
		public void run() {
			Message msg = new Message(); 
			try {
				String api = "http://203.0.113.10/5/index.php?mod=index&code=perms";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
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
				handler.sendMessage(msg);
			}
		}
    }
    
    /**
     * @ClassName: UIHandler 
     * @Description: 主界面消息处理handler
     */
    class UIHandler extends Handler{
    	
    	/**
    	 * The no-argument form binds to the looper of the creating thread, which is the main
    	 * thread in initData.
    	 */
    	public UIHandler(){}
		
		@SuppressLint("HandlerLeak") public UIHandler(Looper L){  
		   super(L);
		} 
    	@Override
		public void handleMessage(Message msg) {
			SharedPreferences sprefs;
			switch (msg.what) {
			case 4:
				busy = false;
				// A ret of 100 counts as success. For example, ret 100 saves aid and advid and
				// keeps the icon URL for the settings tab; ret 0 shows the requesterror toast.
				if(returnResult.getSys() != null && 100 == returnResult.getSys().getRet())
				{
					sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor e = sprefs.edit();
			        e.putString("aid", returnResult.getAid());
			        e.putString("advid", returnResult.getAdvid());
			        e.commit();
			        userIconUrl = returnResult.getUserIcon();
			        dateBaseService.setUserSetting(userid,"");
				}
				else
				{
					Toast.makeText(getApplicationContext(), 
						getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			case 30:
				busy = false;
				Toast.makeText(getApplicationContext(), 
						getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			// Stops before building a dialog when the activity is already finishing.
			case 6:
				updatebusy=false;
				if(isFinishing()){
					break;
				}
				if(ur.getSys()!=null){
					if(ur.getSys().getRet()==100){
						// The UpdateReturn carried in msg.obj is the same object the thread stored
						// in the field. It is held in a final local so the click listener can read
						// its URL.
						final UpdateReturn ur = (UpdateReturn) msg.obj;
						sprefs=PreferenceManager.getDefaultSharedPreferences(RescueMainActivity.this);
						DialogTips dialog = new DialogTips(RescueMainActivity.this, ur.getMsg(),"立刻升级", "稍后再说",getString(R.string.updatetips), true);
						dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								String roleCode=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("rolecode", "");
								Intent updateIntent=new Intent(RescueMainActivity.this,UpdateService.class);
								updateIntent.putExtra("rolecode", roleCode);
								updateIntent.putExtra("url", ur.getUrl());
								// UpdateService receives the stored role code and the download
								// URL.
								startService(updateIntent);
							}
						});
						dialog.show();
						SharedPreferences.Editor spe=sprefs.edit();
						// Records in preferences that the update prompt has been shown.
						spe.putInt("updateshow", 1);
						spe.commit();
					}	
				}
				break;
			}
		}
	}
    
    /**
     * @ClassName: VersionUpdateThread 
     * @Description: 自动检查版本线程
     */
     class VersionUpdateThread implements Runnable{
    	/**
    	 * Compares the installed versionCode with the server's and sends what 6 when they differ
    	 * in either direction. For example, installed 12 and server 13 gives 6, while server 12
    	 * gives 18. Neither 18 nor the 0 left by a non-100 ret has a handler case, so nothing is
    	 * shown. Exceptions send 30, which shows the linkerror toast.
    	 */
    	public void run(){
			// Android 本地版本号
			Message msg = new Message(); 
			try{
				int verCode=getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				ur=JsonHelper.toUpdateReturn(Netlibrary.GetUrlData("http://203.0.113.10/system/version/type-android"));
				if(100 == ur.getSys().getRet())
				{
					if(ur.getVersionCode() != verCode){
						msg.what=6;
						msg.obj=ur;
					}else{
						msg.what=18;
					}
				}
			}catch (Exception e){
				msg.obj=e.getMessage();
				msg.what=30;
			}finally {
				// The check covers a thread finishing while handler is null.
				if(handler!=null){
					handler.sendMessage(msg);
				}
			}
		}
    }
    
    
     
	/**
	 * Back resolves the default home activity and launches it in a new task, so this activity is
	 * left running behind it instead of finishing. Every other key uses the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  

	    boolean result;  
	    PackageManager pm = getPackageManager();  
	    Intent intent = new Intent(Intent.ACTION_MAIN);  
	    intent.addCategory(Intent.CATEGORY_HOME);  
	    ResolveInfo match = pm.resolveActivity(intent, 0);  
	    switch (keyCode) { 
	        case KeyEvent.KEYCODE_BACK: {  
	            ActivityInfo ai = match.activityInfo;  
	            result = true;  
	            Intent startIntent = new Intent(Intent.ACTION_MAIN);  
	            startIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
	            startIntent.setComponent(new ComponentName(ai.packageName, ai.name));  
	            startActivitySafely(startIntent);
	            break;
	        }  
	        default:  
	            result = super.onKeyDown(keyCode, event);  
	            break;
	    }   
	    return result; 
	}  
	  
	
	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK and catches a missing target or denied permission, printing the
	 * error, so the user simply stays on this screen.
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
