/*
 * Shows the details of one record passed in through the launching Intent and offers three actions
 * on it. onCreate inflates the layout, then initView finds and wires the views, then initData
 * reads the "data" and "mainReturn" extras and fills the text fields; initData must run second
 * because it writes into views that initView looked up. onClick closes the screen, opens
 * ErShouChefollowActivity for the record's id and wface, or places a call to the record's phone
 * number.
 */
package com.torvifen.home.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.torvifen.model.ErShouCheReturn;
import com.torvifen.model.MainReturn;

public class ErShouCheDeatisActivity extends Activity implements View.OnClickListener {

	private ImageButton goBack;
	private ImageView callPhoneBtn;
	private ImageButton goNext;
	/**
	 * Read from the "data" extra; stays null when the extra is absent, and the text views then
	 * keep whatever the layout gives them.
	 */
	private ErShouCheReturn.ErShouCheEntity entity;
	private TextView nameTxt,datelineTxt,counselorTxt,carownTxt,carloveTxt,sptimeTxt,distantTxt;
	/**
	 * Not displayed here; only passed on to the follow-up screen.
	 */
	private MainReturn mainReturn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nsdk_layout_rg_main_layout);
		initView();
		initData();
	}

	private void initView() {
		goBack = (ImageButton) this.findViewById(R.style.ListView_defListItem);
		goNext = (ImageButton) this.findViewById(com.torvifen.managerclient.R.id.gonext);
		callPhoneBtn = (ImageView) this.findViewById(com.torvifen.managerclient.R.id.callphone_iv);
		
		// All three buttons share this activity as their listener, and onClick tells them apart by
		// view id.
		goBack.setOnClickListener(this);
		goNext.setOnClickListener(this);
		callPhoneBtn.setOnClickListener(this);
		
		nameTxt = (TextView) this.findViewById(com.torvifen.managerclient.R.id.name_txt);
		datelineTxt = (TextView) this.findViewById(com.torvifen.managerclient.R.id.dateline_txt);
		carownTxt = (TextView) this.findViewById(com.torvifen.managerclient.R.id.carwon_txt);
		carloveTxt = (TextView) this.findViewById(com.torvifen.managerclient.R.id.carlove_txt);
		counselorTxt = (TextView) this.findViewById(com.torvifen.managerclient.R.id.counselor_txt);
		distantTxt = (TextView) this.findViewById(com.torvifen.managerclient.R.id.distance_txt);
		sptimeTxt = (TextView) this.findViewById(com.torvifen.managerclient.R.id.sptime_txt);
	}

	public void initData() {
		// The extra is cast straight to the entity type, so a missing extra yields null and the
		// field filling below is skipped.
		entity = (ErShouCheReturn.ErShouCheEntity) this.getIntent().getSerializableExtra("data");
		mainReturn = (MainReturn) this.getIntent().getSerializableExtra("mainReturn");
		if(null != entity){
			nameTxt.setText(entity.getName());
			datelineTxt.setText(entity.getDateline());
			carownTxt.setText(entity.getCarown());
			carloveTxt.setText(entity.getCarlove());
			counselorTxt.setText(entity.getAdvname());
			distantTxt.setText(entity.getDistance());
			sptimeTxt.setText(entity.getSptime());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.style.ListView_defListItem:
			finish();
			break;
		case com.torvifen.managerclient.R.id.gonext:
			// The extra keys "mainReturn", "id" and "wface_url" are the ones
			// ErShouChefollowActivity.initData reads back.
			Intent nerwIntent = new Intent(ErShouCheDeatisActivity.this,ErShouChefollowActivity.class);
			nerwIntent.putExtra("mainReturn", mainReturn);
			nerwIntent.putExtra("id", entity.getId());
			nerwIntent.putExtra("wface_url", entity.getWface());
			startActivity(nerwIntent);
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, com.torvifen.managerclient.R.anim.push_left_out);
			break;
		case com.torvifen.managerclient.R.id.callphone_iv:
			// ACTION_CALL dials without showing the dialer first, which needs the CALL_PHONE
			// permission; a phone value of 123 becomes the URI tel:123.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + entity.getPhone()));   
			startActivity(intent);
		default:
			break;
		}
	}
}
