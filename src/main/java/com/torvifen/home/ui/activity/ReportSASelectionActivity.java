/*
 * Loads a list of selectable entries from the server for the account in returnResult and shows it
 * through ReportSASelectionAdapter, with a placeholder view when the list is empty. onCreate calls
 * initview, which reads uid, returnResult and guestDataReturn from the launching intent and binds
 * the views, and then initData, which starts SearchDCCThread on a worker thread. The worker fills
 * saListReturn and posts one message to UIHandler on the main thread, where the list, progress bar
 * and busy flag are updated. Leaving by the button or the back key reopens
 * CSTReportServiceGuestDataEditActivity with the same three extras and finishes this screen.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.ReportSASelectionAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.DCCReturn;
import com.torvifen.model.GuestDataReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.serviceworkbench.CSTReportServiceGuestDataEditActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 选择SA
 *
 */
public class ReportSASelectionActivity extends Activity implements View.OnClickListener{
	/**
	 * Selects the exit animation in onPause, which resets it to false after every pause.
	 */
	private boolean gotoNext = false; // 跳转的标志，在ONPUASE方法里用
	private String uid;
	private DCCReturn saListReturn;// 返回的SA列表
	private ListView expandableListView;// SA列表
	private ImageButton gobackButton;// 返回按钮
	private MainReturn returnResult;// 返回的基本信息
	private GuestDataReturn guestDataReturn;// 返回的基本信息
	private View nodataView;// 没有数据的时候显示的view
	private ReportSASelectionAdapter adapter;// SA列表适配器
	private TextView title;

	private ProgressBar progressBar;// 加载旋转图
	private UIHandler handler;// 逻辑处理句柄
	/**
	 * Set before a load starts and cleared by UIHandler on either result, so initData never starts
	 * a second request while one is running.
	 */
	private boolean busy = false;
	private SearchDCCThread searchdccThread;// 关键类，刷新列表用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saselection);
		initview();
		initData();
	}

	/**
	 * 界面相关初始化
	 */
	public void initview(){
		// The launching intent must carry extras, and returnResult must hold the account whose aid
		// the request sends.
		uid=getIntent().getExtras().getString("uid");
		returnResult=(MainReturn) getIntent().getExtras().getSerializable("returnResult");
		guestDataReturn=(GuestDataReturn) getIntent().getExtras().getSerializable("guestDataReturn");
		gobackButton=(ImageButton)findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		
		title=(TextView)findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
		title.setText("选择SA");
		
		expandableListView=(ListView)findViewById(R.id.salereport_item_listview);
		nodataView=findViewById(R.id.nodata_view);
		progressBar=(ProgressBar)findViewById(R.id.login_processbar) ;
	}
	
	/**
	 * 数据初始化，有网络时开始加载列表
	 */
	public void initData(){
		// Created on the main thread, so the no-argument Handler binds to the main looper and
		// handleMessage may touch views. It must exist before the worker starts, because run sends
		// to it.
		handler=new UIHandler();
		// A network type of 0 counts as offline: only a toast is shown and no request is made.
		if(CSTNet.getNetType(this)!=0){
			if(!busy){
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				searchdccThread=new SearchDCCThread();
				new Thread(searchdccThread).start();
			}
		}else {
			Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 逻辑处理handler
	 *
	 */
	class UIHandler extends Handler {

		@SuppressLint("HandlerLeak")
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A result counts as valid only when sys is present and its ret equals 100. For
			// example, ret 100 with three items fills the list, ret 100 with zero items shows
			// nodataView, and any other ret shows the server's msg if there is one.
			case 4:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				if (saListReturn.getSys() != null&& 100 == saListReturn.getSys().getRet()) {
					if(saListReturn.getAdvItems().size()>0){
						adapter=new ReportSASelectionAdapter(ReportSASelectionActivity.this,saListReturn.getAdvItems(),returnResult,guestDataReturn,uid);
						expandableListView.setAdapter(adapter);
					}else {
						nodataView.setVisibility(View.VISIBLE);
					}
					
				}else {
					if(saListReturn.getMsg()!=null){
						Toast.makeText(getApplicationContext(), saListReturn.getMsg(), Toast.LENGTH_SHORT).show();;
					}
				}
				break;
			// Reached when the request or the parsing threw in the worker.
			case 30:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();;
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 获取SA列表信息
	 *
	 */
	class SearchDCCThread implements Runnable {
		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			// Built outside the try so that finally always sends exactly one message: what 4 on
			// success, or 30 on any exception, such as a null returnResult.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=aindex&code=salist";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				String temp = Netlibrary.PostData2Url(api, parames);
				// Written on the worker thread and read by UIHandler only after the message below
				// is delivered.
				saListReturn = JsonHelper.toSAReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The forward slide is used when gotoNext is set; otherwise the right-push pair is used.
		if (gotoNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
		gotoNext = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			goBack();
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and routes it through goBack, so the default finish, which would
		// not reopen the edit screen, does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按了返回键
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void goBack(){
		// Starts the edit screen again with the uid and both serializable results this screen
		// received, then finishes this screen.
		Intent reportService = new Intent(this,CSTReportServiceGuestDataEditActivity.class);
		Bundle b=new Bundle();
		b.putString("uid", uid);
		b.putSerializable("returnResult", returnResult);
		b.putSerializable("guestDataReturn", guestDataReturn);
		reportService.putExtras(b);
		reportService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(reportService);
		overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
		finish();
	}
}
