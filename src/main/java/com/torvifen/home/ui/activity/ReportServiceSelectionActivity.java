/*
 * Fetches the adviser list for the account in returnResult from the advlist endpoint and displays
 * it with ReportServiceSelectionAdapter, or shows a no-data view when the list comes back empty.
 * initview takes uid, returnResult and guestDataReturn from the intent and binds the views.
 * initData then runs SearchDCCThread off the main thread when a network is present. The worker
 * stores the parsed reply in saListReturn and sends a single message that UIHandler handles on the
 * main thread. Both the back button and the back key lead to goBack, which reopens
 * CSTReportServiceGuestDataEditActivity with the received extras and ends this activity.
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

import com.torvifen.adapter.ReportServiceSelectionAdapter;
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
 * 选择客服顾问
 *
 */
public class ReportServiceSelectionActivity extends Activity implements View.OnClickListener{
	/**
	 * Read by onPause to pick the transition, and cleared there after each pause.
	 */
	private boolean gotoNext = false; // 跳转的标志，在ONPUASE方法里用
	private String uid;
	private DCCReturn saListReturn;// 返回的顾问列表
	private ListView expandableListView;// 顾问列表
	private ImageButton gobackButton;// 返回按钮
	private MainReturn returnResult;// 登陆后返回的相关参数
	private GuestDataReturn guestDataReturn;// 我的客户返回的相关参数
	private View nodataView;// 没有数据的时候显示的view
	private ReportServiceSelectionAdapter adapter;// 顾问列表适配器
	private TextView title;

	private ProgressBar progressBar;// 旋转的图标
	private UIHandler handler;// 逻辑处理句柄
	/**
	 * Guards initData against starting a second fetch; it stays true until UIHandler receives
	 * either the success or the failure message.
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
		// Requires intent extras; returnResult is later used by the worker to read the aid it
		// posts.
		uid=getIntent().getExtras().getString("uid");
		returnResult=(MainReturn) getIntent().getExtras().getSerializable("returnResult");
		guestDataReturn=(GuestDataReturn) getIntent().getExtras().getSerializable("guestDataReturn");
		gobackButton=(ImageButton)findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		
		title=(TextView)findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
		title.setText("选择客服顾问");
		
		expandableListView=(ListView)findViewById(R.id.salereport_item_listview);
		nodataView=findViewById(R.id.nodata_view);
		progressBar=(ProgressBar)findViewById(R.id.login_processbar) ;
	}
	
	/**
	 * 数据初始化，有网络时开始加载列表
	 */
	public void initData(){
		// The handler must be constructed here, on the main thread, before the worker runs: the
		// no-argument constructor uses the current looper, and run sends its message to this
		// field.
		handler=new UIHandler();
		// A network type of zero is handled as no connection, which gives the neterror toast and
		// no request.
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
			// Success requires a non-null sys whose ret is 100. If ret is 100 and advItems has two
			// entries, the adapter shows them; if advItems is empty, nodataView appears; any other
			// ret shows msg when it is not null.
			case 4:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				if (saListReturn.getSys() != null&& 100 == saListReturn.getSys().getRet()) {
					if(saListReturn.getAdvItems().size()>0){
						adapter=new ReportServiceSelectionAdapter(ReportServiceSelectionActivity.this,saListReturn.getAdvItems(),returnResult,guestDataReturn,uid);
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
			// Reached when the worker threw while posting or parsing.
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
	 * 获取客服顾问列表信息
	 *
	 */
	class SearchDCCThread implements Runnable {
		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			// Created before the try so the finally block always delivers one message, with what
			// set to 4 after parsing or to 30 when anything threw.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=aindex&code=advlist";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				String temp = Netlibrary.PostData2Url(api, parames);
				// Filled on the worker thread; UIHandler reads it only after handling the message
				// sent in finally.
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
		// gotoNext chooses the forward slide; otherwise the right-push pair is played.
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
		// Returning true consumes the back key, so leaving always goes through goBack instead of
		// the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按了返回键
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void goBack(){
		// Opens a fresh edit screen carrying uid, returnResult and guestDataReturn as received,
		// plays the forward slide, and finishes this activity.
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
