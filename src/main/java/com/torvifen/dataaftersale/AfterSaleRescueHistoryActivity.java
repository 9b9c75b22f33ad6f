/*
 * Shows the details of one rescue record, received as a RescueListItem under the "listitem" extra,
 * and lets the user call the record's phone after a confirmation dialog. initView must run before
 * initData, because initData writes into the views that initView looks up. initData fills the text
 * fields, then shows, hides or relabels rows according to the status string. gotoNext marks that
 * the activity is leaving for a call, so onPause picks the forward transition instead of the back
 * one.
 */
package com.torvifen.dataaftersale;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.RescueListItem;
import com.torvifen.widget.dialog.DialogTips;
import com.umeng.analytics.MobclickAgent;

public class AfterSaleRescueHistoryActivity extends Activity implements View.OnClickListener {

	private boolean busy = false;
	/**
	 * Set only in the call confirmation handler, and cleared on every pause.
	 */
	private boolean gotoNext = false;
	
	private ImageButton goback;
	private RescueListItem item;
	
	private TextView fixtime;
	private TextView fixtype_tv;
	private TextView fixname_tv;
	private TextView receiver_tv;
	private TextView fixtime_tv;
	private TextView arrive_tv;
	private TextView yettime_tv;
	private TextView guzhang_tv;
	private ImageView callphoneIcon;
	private View guzhangView;
	private View arriveView;
	private View yetView;
	private TextView yettime;
	private TextView guzhang;
	private View fixdetailView;
	private View fixarriveView;
	private TextView fixarrive_tv;
	
	private TextView name_tv;
	private TextView advname_tv;
	private TextView carstyle_tv;
	private TextView chepai_tv;
	private TextView phone_tv;
	private TextView place_tv;
	private TextView buytime_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aftersale_rescue_history);
		
		initView();
		initData();
	}
	
	public void initView(){
		goback = (ImageButton)findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		goback.setOnClickListener(this);
		
		callphoneIcon = (ImageView)findViewById(R.id.callphoneicon);
		callphoneIcon.setOnClickListener(this);
		
		fixarriveView = findViewById(R.id.fixarrive_view);
		fixarrive_tv = (TextView)findViewById(R.id.fixarrive_tv);
		name_tv = (TextView)findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
		advname_tv = (TextView)findViewById(R.id.advname_tv);
		carstyle_tv = (TextView)findViewById(R.id.carstyle_tv);
		chepai_tv = (TextView)findViewById(R.id.chepai_tv);
		phone_tv = (TextView)findViewById(R.id.phone_tv);
		place_tv = (TextView)findViewById(R.id.place_tv);
		fixtime = (TextView)findViewById(R.id.fixtime);
		fixtype_tv = (TextView)findViewById(R.id.fixtype_tv);
		fixname_tv = (TextView)findViewById(R.id.fixname_tv);
		receiver_tv = (TextView)findViewById(R.id.receiver_tv);
		fixtime_tv = (TextView)findViewById(R.id.fixtime_tv);
		arrive_tv = (TextView)findViewById(R.id.arrive_tv);
		yettime = (TextView)findViewById(R.id.yettime);
		yettime_tv = (TextView)findViewById(R.id.yettime_tv);
		guzhang = (TextView)findViewById(R.id.guzhang);
		guzhang_tv = (TextView)findViewById(R.id.guzhang_tv);
		arriveView = findViewById(R.id.arrive_ll);
		yetView = findViewById(R.id.yet_ll);
		guzhangView =  findViewById(R.id.guzhang_ll);
		fixdetailView = findViewById(R.id.fixdetail_ll);
	}
	
	public void initData(){
		// Requires the extra to be present and getStatus() to be non-null, since the equals checks
		// below call methods on it.
		item = (RescueListItem)this.getIntent().getExtras().getSerializable("listitem");
		fixtime.setText(item.getDateline());
		fixtype_tv.setText(item.getStatus());
		fixname_tv.setText(item.getAdvname());
		receiver_tv.setText(item.getDateline());
		fixtime_tv.setText(item.getConfirm());
		arrive_tv.setText(item.getEstimate());
		yettime_tv.setText(item.getDone());
		guzhang_tv.setText(item.getTrouble());
		
		// The status checks are not exclusive. "不处理" hides the arrival and done rows and relabels
		// the trouble row to show getRefuse() instead of getTrouble().
		if(item.getStatus().equals("不处理")){
			arriveView.setVisibility(View.GONE);
			yetView.setVisibility(View.GONE);
			guzhang.setText("拒绝原因");
			guzhang_tv.setText(item.getRefuse());
		}else if(item.getStatus().equals("用户取消")){
			yettime.setText("取消时间");
			yettime_tv.setText(item.getCancel());
			guzhangView.setVisibility(View.GONE);
		}
		
		// "处理中" skips the chain above, hides the fix-arrival and trouble rows, and the later check
		// at the end forces yetView visible.
		if(item.getStatus().equals("处理中")){
			fixarriveView.setVisibility(View.GONE);
			fixarrive_tv.setText(item.getEstimate()); 
		    guzhangView.setVisibility(View.GONE);
		}
		
		// "待处理" hides the whole fix-detail block.
		if(item.getStatus().equals("待处理")){
			fixdetailView.setVisibility(View.GONE);
		}
		
		if(item.getStatus().equals("处理中")){
			yetView.setVisibility(View.VISIBLE);
		}
		
		name_tv.setText(item.getUname());
		carstyle_tv.setText(item.getModelname());
		chepai_tv.setText(item.getChepai());
		phone_tv.setText(item.getPhone());
		// A null or whitespace-only phone hides the call icon, so the dial dialog cannot be opened
		// for it.
		if(item.getPhone()==null||item.getPhone().trim().equals("")){
			callphoneIcon.setVisibility(View.GONE);
		}
		place_tv.setText(item.getAddress());
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case com.baidu.navisdk.R.style.ListView_defListItem:
			this.onBackPressed();
			break;
		case R.id.callphoneicon:
			DialogTips dialog = new DialogTips(this, "亲，是否拨打手机号："+item.getPhone(), "确定", "取消", "提示", true);
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int userId) {
					dialogInterface.dismiss();
					String str_uri = "tel:"+item.getPhone();
					// Set before startActivity, so the onPause that leaving for the call triggers
					// sees it.
					gotoNext = true;
					// ACTION_CALL places the call directly instead of opening the dialer, which on
					// Android requires the CALL_PHONE permission.
					Intent callintent = new Intent(Intent.ACTION_CALL,Uri.parse(str_uri));
					startActivity(callintent);
				}
			});
			dialog.show();
			break;
		}	
	}
	
	/**
	 * The back key goes to onBackPressed and is consumed by returning true. Other keys get default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onBackPressed();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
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
		// The forward pair is used when leaving for a call, the back pair otherwise. The flag is
		// then cleared, so the next pause defaults to the back pair.
		if(gotoNext){
			this.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		}else{
			this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	    }
		gotoNext = false;
	}
	
}
