/*
 * Shows a guest's QR code image taken from the GuestDataReturn passed in the intent, using a
 * placeholder drawable when the image is missing. The image loader may return a drawable at once;
 * otherwise the code shows the placeholder and lets the callback replace it later. The back button
 * goes through onBackPressed.
 */
package com.torvifen.guest;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torvifen.imageutils.CSTAsyncImageLoader;
import com.torvifen.imageutils.CSTGuestCodeAsyncImageLoader;
import com.torvifen.imageutils.CSTPictureUtil;
import com.torvifen.managerclient.R;
import com.torvifen.model.GuestDataReturn;
import com.umeng.analytics.MobclickAgent;

public class CSTGuestCodeActivity extends Activity implements OnClickListener{

	private ImageButton gobackButton;
	private ImageView personCodeIV;
	private ProgressBar progressBar;
	
	private String userid;
	
	private GuestDataReturn guestDataReturn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guestcode);
		
		initview();
		initData();
	}
	
	/**
	 * 初始化标题栏等控件
	 */
	public void initview(){
		gobackButton = (ImageButton)findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		progressBar=(android.widget.ProgressBar)findViewById(R.id.login_processbar);
		personCodeIV = (ImageView)findViewById(R.id.personcodeimage); 
	}
	
	/**
	 * 获取页面数据
	 */
	public void initData(){
		userid = getIntent().getExtras().getString("uid");
		// The intent must carry a non-null "guestDataReturn" extra, since its QR code field is
		// read at once.
		guestDataReturn = (GuestDataReturn)getIntent().getExtras().getSerializable("guestDataReturn");
		// A null or empty QR code URL skips loading and shows the placeholder.
		if(guestDataReturn.getQrcode() != null && !guestDataReturn.getQrcode().equals("")){//设置客户二维码图片
			CSTGuestCodeAsyncImageLoader asyncImageLoader = new CSTGuestCodeAsyncImageLoader(getApplicationContext()); 
	    	// The code treats a non-null return as an image ready to show and null as still
	    	// loading. In that case the callback delivers the drawable later.
	    	Drawable cachedImage = asyncImageLoader.loadDrawable(guestDataReturn.getQrcode(), 
	    			new CSTAsyncImageLoader.ImageCallback() { 
	            @Override
	            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
	            	if(imageDrawable != null){
	            		personCodeIV.setImageBitmap(CSTPictureUtil.drawableToBitmap(imageDrawable));
	            	}else {
	            		// A failed load falls back to the same placeholder that is used when no
	            		// URL is given.
	            		personCodeIV.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_s);
					}
	            }
	    	}); 
		    if (cachedImage != null){
		    	personCodeIV.setImageBitmap(CSTPictureUtil.drawableToBitmap(cachedImage));
		    }else {
		    	personCodeIV.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_s);
			}
		}else {
			personCodeIV.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_s);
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
		// Uses the same right-slide transition on every pause.
		overridePendingTransition(R.anim.push_right_in,  R.anim.push_right_out);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			goBack();
			break;
		}
	}
    private void goBack() {
    	// Uses the default back behaviour, which finishes this activity.
    	onBackPressed();
	}
}
