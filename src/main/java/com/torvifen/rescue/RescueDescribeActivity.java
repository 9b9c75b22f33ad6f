/*
 * Lets the operator enter a remark for one rescue item and send it to the server. A text watcher
 * enables the send button once the field holds non-blank text. The click handler then checks the
 * text and the network and starts RequestThread, guarded by fixbusy. That thread posts the item's
 * id and uid, the aid, a status code derived from the item status, and the remark. On a response
 * with ret 100, UIHandler stores the remark in the local SQLite service, keyed by user id and item
 * uid. It then copies the remark onto the item and reopens RescueDetailActivity with the updated
 * item.
 */
package com.torvifen.rescue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.MainReturn;
import com.torvifen.model.RescueListItem;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/* 救援管理备注界面 */
public class RescueDescribeActivity extends Activity implements View.OnClickListener {

	private UIHandler handler;
	private boolean busy = false; // 忙状态
	/**
	 * Set before the worker thread starts and cleared in both handler cases, so only one request
	 * runs at a time and extra taps are ignored.
	 */
	private boolean fixbusy = false; // 忙状态
	private ProgressBar progressBar;
	
	private Button sendbeizhuButton;
	private EditText beizhuEditText; // 用户备注的文本框
	
	private String id;
	private String uid;
	private String reporttype;
	/**
	 * The trimmed text captured at click time; the worker thread sends this value, so edits made
	 * during the request are not included.
	 */
	private String beizhu;
	/**
	 * Assigned from beizhu only after the server confirms success, then saved locally and copied
	 * onto the item.
	 */
	private String remarks;// 备注
	private int priceType;
	private boolean gotoNext = false; // 进入下一个页面
	
	private MainReturn returnResult;
	private RescueListItem item;
	private ImageButton goback;
	private TextView titleTV;
	
	private SendFeedBackReturn sendFeedBackReturn;

	private RequestThread requestThread;
	private RadioGroup radioGroup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rescue_describe);
		initView();
		initData();
	}

	private void initView() {
		titleTV = (TextView) findViewById(R.id.title);
		goback = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		
		sendbeizhuButton = (Button) findViewById(R.id.sendbeizhu_btn);
		goback.setOnClickListener(this);
		sendbeizhuButton.setOnClickListener(this);
		sendbeizhuButton.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
		// The button starts disabled until the text watcher sees non-blank input.
		sendbeizhuButton.setEnabled(false);
		beizhuEditText = (EditText) findViewById(R.id.beizhu_et);
		
		progressBar = (ProgressBar)findViewById(R.id.login_processbar); // 联网进度
		radioGroup = (RadioGroup)findViewById(R.id.main_tab_group);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				default:
					break;
				}
			}
		});
	}

	public void initData() {
		Bundle bundle = this.getIntent().getExtras();
		returnResult = (MainReturn) bundle.getSerializable("returnResult");
		item = (RescueListItem) bundle.getSerializable("listitem");	
		// Only the pending status changes the title; every other status keeps the title from the
		// layout.
		if(item.getStatus().equals("待处理")){
			titleTV.setText("紧急救援");
		}
		
		// Places the cursor after any text the layout already put in the field.
		beizhuEditText.setSelection(beizhuEditText.length());
		beizhuEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button is only ever enabled here, never disabled again. After the field is
				// cleared it stays clickable, and the click handler's own empty check shows
				// inputerror.
				if (s.toString().trim() != null
						&& !s.toString().trim().equals("")) {
					sendbeizhuButton.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed);
					sendbeizhuButton.setEnabled(true);
				} 
			}
		});
		
		handler = new UIHandler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem: // 回退
			onBack();
			break;
			
		case R.id.sendbeizhu_btn: // 点击备注状态确定
			// The text is checked again at click time because the button stays enabled after the
			// field is emptied.
			beizhu = beizhuEditText.getText().toString().trim(); // 填写的备注信息
			if(null != beizhu && !beizhu.equals("")){
				// 判断网络状态
				if (CSTNet.getNetType(getApplicationContext()) != 0) {
					if (!fixbusy) {
						fixbusy = true;
						progressBar.setVisibility(View.VISIBLE);
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.neterror),
							Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), getString(R.string.inputerror),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	private void onBack() {
		// Returns the item exactly as it was received, since no remark was confirmed.
		Intent it = new Intent(this, RescueDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("returnResult", returnResult);
		bundle.putSerializable("listitem", item);
		it.putExtras(bundle);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		RescueDescribeActivity.this.startActivity(it);
		RescueDescribeActivity.this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 保存备注 */
	private void saveGuestBeiZhu() {
		SharedPreferences spref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String userID = spref.getString("id", "");					
		CSTSQLiteDateBaseService dateBaseService = CSTSQLiteDateBaseService
				.getInstance(getApplicationContext());
		
		if (dateBaseService.getRescueRemark(userID, item.getUid()) != null
				&& dateBaseService.getRescueRemark(userID, item.getUid()).equals("")) {
			dateBaseService.setRescueRemark(userID, item.getUid(), remarks);
		} else {
			dateBaseService.updateRescueRemark(userID, item.getUid(),remarks);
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
		if (gotoNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		gotoNext = false;
	}
	
	class RequestThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {

				// 请求网址地址
				String api = "http://203.0.113.10/5/index.php?mod=support&code=update";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("id", item.getId()));
				parames.add(new BasicNameValuePair("uid", item.getUid()));				
				
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				
				// "不处理" is sent as status 4 and "已完成" as status 2. Any other status sends no
				// status parameter at all.
				if(item.getStatus().equals("不处理")){
					parames.add(new BasicNameValuePair("status", "4"));
				}else if(item.getStatus().equals("已完成")){
					parames.add(new BasicNameValuePair("status", "2"));
				}
				
				parames.add(new BasicNameValuePair("mark", beizhu));
				String temp = Netlibrary.PostData2Url(api, parames);

				// The parsed result is handed to the UI thread through this field, which is
				// written before the message is sent.
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 4;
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

	class UIHandler extends Handler {

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		public UIHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 4:
				// Both guards are cleared before the result is checked, so a rejected response
				// still allows a retry.
				busy = false;
				fixbusy = false;
				progressBar.setVisibility(View.GONE);
				
				// The remark counts as accepted only when sys is present and ret equals 100.
				if (null != sendFeedBackReturn.getSys()&& 100 == sendFeedBackReturn.getSys().getRet()) {
					
					remarks = beizhu;
					// 保存备注
					SharedPreferences spref = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					String userID = spref.getString("id", "");					
					CSTSQLiteDateBaseService dateBaseService = CSTSQLiteDateBaseService
							.getInstance(getApplicationContext());									
					// Upsert: an existing non-empty stored remark for this user and uid is
					// updated; a null or empty one is replaced with a new entry.
					if (dateBaseService.getRescueRemark(userID, item.getUid()) != null
							&& !dateBaseService.getRescueRemark(userID, item.getUid()).equals("")) {
						dateBaseService.updateRescueRemark(userID, item.getUid(), remarks);
					} else {
						dateBaseService.setRescueRemark(userID, item.getUid(), remarks);
					}
					
					Intent it = new Intent(RescueDescribeActivity.this, RescueDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("returnResult", returnResult);
					// 返回新的备注
					if(item.getStatus().equals("不处理")){
						item.setRefuse(remarks);
					}else if(item.getStatus().equals("已完成")){					
						item.setTrouble(remarks);
					}
					bundle.putSerializable("listitem", item);
					it.putExtras(bundle);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					RescueDescribeActivity.this.startActivity(it);
					RescueDescribeActivity.this.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
					RescueDescribeActivity.this.finish();
					
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror), Toast.LENGTH_SHORT)
							.show();
				}

			break;
			
			case 30: // 网络请求异常提示
				// Clears the guard and hides the progress bar so the user can send again once the
				// connection error toast has been shown.
				fixbusy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
				
			default:
				break;
			}
		}
	}

}
