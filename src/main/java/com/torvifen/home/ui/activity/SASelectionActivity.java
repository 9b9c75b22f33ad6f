/*
 * Fetches the after-sale list for the account's aid on a background thread and shows it in a list,
 * handing the result back to the UI thread through UIHandler. onCreate reads the serialized
 * returnResult and managerUser extras and binds views in initview, then initData starts the
 * request. The worker stores the parsed reply in saListReturn and posts a message code, which
 * UIHandler turns into an adapter, a no-data view or a toast. The busy flag keeps a second request
 * from starting while one is pending. Back, by key or button, opens the after-sale customer list
 * rather than only closing this screen.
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
import android.widget.Toast;

import com.torvifen.adapter.SASelectionAdapter;
import com.torvifen.datasale.AfterSaleManagerNOCustomListActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.DCCReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.ManagerUser;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**   
 * 售后选择列表
 */
public class SASelectionActivity extends Activity implements View.OnClickListener{
	private ImageButton gobackButton;
	
	/**
	 * Both come from the launching intent's extras, which must carry a bundle because getExtras()
	 * is dereferenced directly; returnResult supplies the aid for the request, and both are handed
	 * to the adapter and back to the previous screen.
	 */
	private MainReturn returnResult;
	private ManagerUser managerUser;

	private ListView expandableListView;

	private SASelectionAdapter adapter;

	private SearchDCCThread searchdccThread;

	/**
	 * Written by the worker thread and read only in UIHandler after the success message, so it is
	 * set before it is read.
	 */
	private DCCReturn saListReturn;
	private ProgressBar progressBar;
	private UIHandler handler;

	/**
	 * Chooses the transition in onPause and is reset to false after every pause.
	 */
	private boolean gotoNext = false;
	private boolean busy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saselection);
		initview();
		initData();
	}

	public void initview(){
		//获取传过来的值
		returnResult = (MainReturn) this.getIntent().getExtras().getSerializable("returnResult");
		managerUser = (ManagerUser) this.getIntent().getExtras().getSerializable("managerUser");
		//初始化控件
		gobackButton = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		expandableListView = (ListView) findViewById(R.id.salereport_item_listview);
		nodataView = findViewById(R.id.nodata_view);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
	}
	public void initData(){
		// Built here on the main thread, so handleMessage runs on the UI thread; it must exist
		// before the worker starts because run() always posts to it.
		handler = new UIHandler();
		// A network type of 0 counts as no connection: only a toast appears, nothing is loaded and
		// the list stays empty.
		if(CSTNet.getNetType(this) == 0){
			Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}else{

			if(!busy){
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				searchdccThread = new SearchDCCThread();
				new Thread(searchdccThread).start();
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
		//返回渐变动画效果
		if(gotoNext){
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		}else{
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		gotoNext = false;
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			goBack();
			break;
		default:
			break;
		}
	}

	// 请求列表数据，上传数据字段： 【aid】
	class SearchDCCThread implements Runnable {

		@Override
		public void run() {
			// The message is always sent from finally, so busy is cleared and the spinner hidden
			// both after success (4) and after any exception (30).
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=aindex&code=salist";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));

				String temp = Netlibrary.PostData2Url(api, parames);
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
	
	

	private View nodataView;


	class UIHandler extends Handler {
		public UIHandler() {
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
				progressBar.setVisibility(View.INVISIBLE);
				// A reply succeeds only when its sys block exists and ret is 100; with items the
				// list gets a new adapter, with none the no-data view is shown, and on failure a
				// server message is toasted only if one is present.
				if (saListReturn.getSys() != null && 100 == saListReturn.getSys().getRet()) {
					if(saListReturn.getAdvItems().size()>0){
						adapter = new SASelectionAdapter(SASelectionActivity.this,saListReturn.getAdvItems(),returnResult,managerUser);
						expandableListView.setAdapter(adapter);
					}else{
						nodataView.setVisibility(View.VISIBLE);
					}
				} else {
					if(saListReturn.getMsg() != null){
						Toast.makeText(getApplicationContext(), saListReturn.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 30:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			}

		}
	}

	/** 返回键按下处理事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so it goes through goBack instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * 返回事件
	 */
	private void goBack() {
		// Starts the after-sale customer list as a new task with the same returnResult and
		// managerUser, a null dccItem and a blank count, then finishes so this screen leaves the
		// back stack.
		Intent intent = new Intent(SASelectionActivity.this, AfterSaleManagerNOCustomListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("returnResult", returnResult);
		bundle.putSerializable("dccItem", null);
		bundle.putSerializable("managerUser", managerUser);
		bundle.putString("count", "");
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		finish();
	}
}
