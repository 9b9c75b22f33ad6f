/*
 * Shows one redemption record passed in the intent and lets the user confirm its redemption.
 * initData fills in the name, number, validity range and description, and sets the confirm
 * button's state from the record's isuse value. The confirm button starts RequestThread, which
 * posts aid, number and advid and parses the reply into updateReturn. UIHandler then hides the
 * progress bar, marks the button as used when the reply's ret is 100, shows a toast and clears
 * busy.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.HeXiaoDetaisReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *	核销详情
 */
public class HeXiaoDetaisActivity extends Activity implements View.OnClickListener {
	private ImageButton gobackButton;
	private TextView nameTxt,codeTxt,dateTimeTxt,detaisTxt;
	private LinearLayout detailsLayout,detailsTxtLayout;
	private ImageView detailsImg;
	private Button hexiaoBtn;
	
	private ProgressBar progressBar;
	private HeXiaoDetaisReturn.HeXiaoDetaisEnquiry recordReturn;
	private HeXiaoDetaisReturn updateReturn;
	/**
	 * True from the confirm tap until UIHandler handles message 4 or 30, so only one update
	 * request runs at a time.
	 */
	private boolean busy;
	/**
	 * Read from the extras, defaulting to empty when a key is missing, and sent unchanged as the
	 * update request's parameters.
	 */
	private String aid,advid,number;
	
	/**
	 * Created with the activity on the main thread, so the no-argument Handler binds to the main
	 * looper and the UI updates run there.
	 */
	private UIHandler handler = new UIHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.nsdk_layout_rg_selectpt_view);
		
		initview();
		initData();
	}
	
	public void initview(){
		progressBar = (ProgressBar)findViewById(com.torvifen.managerclient.R.id.heixiao_processbar);
		nameTxt =  (TextView)findViewById(com.torvifen.managerclient.R.id.nameTxt);
		codeTxt = (TextView)findViewById(com.torvifen.managerclient.R.id.codeText);
		dateTimeTxt = (TextView)findViewById(com.torvifen.managerclient.R.id.dateTimeText);
		detaisTxt = (TextView)findViewById(com.torvifen.managerclient.R.id.detaisText);
		gobackButton = (ImageButton)findViewById(R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		detailsLayout = (LinearLayout)findViewById(com.torvifen.managerclient.R.id.details_ll);
		detailsTxtLayout = (LinearLayout)findViewById(com.torvifen.managerclient.R.id.details_text_ll);
		detailsLayout.setOnClickListener(this);
		detailsImg = (ImageView)findViewById(com.torvifen.managerclient.R.id.detailsImg);
		hexiaoBtn = (Button)findViewById(com.torvifen.managerclient.R.id.hexiao_ok_btn);
		hexiaoBtn.setOnClickListener(this);
	}
	@TargetApi(12)
	public void initData(){
		
		// Bundle.getString with a default value needs API 12; getExtras must not be null here.
		aid = getIntent().getExtras().getString("aid","");
		advid = getIntent().getExtras().getString("advid","");
		number = getIntent().getExtras().getString("number","");
		recordReturn = (HeXiaoDetaisReturn.HeXiaoDetaisEnquiry)getIntent().getExtras().getSerializable("recordReturn");
		if(recordReturn != null){
			nameTxt.setText(recordReturn.getName());
			codeTxt.setText(recordReturn.getNumber());
			// The range is shown as start, "至", end only when both values are non-null and
			// nonempty; otherwise the text view keeps its layout default.
			if(recordReturn.getStart() != null && !recordReturn.getStart().equals("") && recordReturn.getEnd() != null && !recordReturn.getEnd().equals("")){
				dateTimeTxt.setText(recordReturn.getStart() + "至" + recordReturn.getEnd());
			}
			// isuse must parse as an integer: 0 enables confirmation, 1 shows the record as
			// already redeemed, and any other value shows it cannot be redeemed; the last two make
			// the button unclickable.
			if(Integer.parseInt(recordReturn.getIsuse()) == 0){
				hexiaoBtn.setClickable(true);
				hexiaoBtn.setText("确认核销");
				hexiaoBtn.setBackgroundColor(R.drawable.nsdk_drawable_rg_hud_turn_back);
			}else if(Integer.parseInt(recordReturn.getIsuse()) == 1){
				hexiaoBtn.setClickable(false);
				hexiaoBtn.setText("已核销");
				hexiaoBtn.setBackgroundColor(R.drawable.nsdk_drawable_rg_hud_turn_branch_center);
			}else{
				hexiaoBtn.setClickable(false);
				hexiaoBtn.setText("不能核销");
				hexiaoBtn.setBackgroundColor(R.drawable.nsdk_drawable_rg_hud_turn_branch_center);
			}
			detaisTxt.setText(recordReturn.getDesc());
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.style.ListView_defListItem:
			finish();
			break;
		case com.torvifen.managerclient.R.id.details_ll:
			// Toggles the description panel and swaps the indicator image to match its new state.
			if(detailsTxtLayout.getVisibility() == View.VISIBLE){
				detailsImg.setImageResource(R.drawable.nsdk_drawable_common_line_horizontal);
				detailsTxtLayout.setVisibility(View.GONE);
			}else{
				detailsImg.setImageResource(R.drawable.nsdk_drawable_common_line_horizontal_night);
				detailsTxtLayout.setVisibility(View.VISIBLE);
			}
			break;
		case com.torvifen.managerclient.R.id.hexiao_ok_btn:
			// A network type of 0 is treated as offline and only shows a toast; a second tap while
			// busy is ignored.
			if(CSTNet.getNetType(this) != 0){
				if(!busy){
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					(new Thread(requestThread)).start();
				}
			}else{
				Toast.makeText(this, getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	private RequestThread requestThread;
	/**
	 * Any exception from the request or from parsing becomes message 30 with its text in obj;
	 * finally always sends, because handler is set at construction.
	 */
	class RequestThread implements Runnable{
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.1/5/index.php?mod=shop&code=update";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",aid));
				parames.add(new BasicNameValuePair("number",number));
				parames.add(new BasicNameValuePair("advid",advid));
				String temp = Netlibrary.PostData2Url(api, parames);
				updateReturn = JsonHelper.toHeXiaoUpdateReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			}finally{
				handler.sendMessage(msg);
			}
		}
	}
	
	class UIHandler extends Handler{
		public UIHandler(){
			
		}
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper){
			super(looper);
		}
		public void handleMessage(Message msg){
			switch(msg.what){
			case 4:
				if(progressBar != null){
					progressBar.setVisibility(View.INVISIBLE);
				}
				// Success requires a non-null sys whose ret is 100; any other reply shows the
				// failure toast and leaves the button as it was, so the user can retry.
				if((updateReturn.getSys() !=null) && (100 == updateReturn.getSys().getRet())){
					hexiaoBtn.setClickable(false);
					hexiaoBtn.setText("已核销");
					hexiaoBtn.setBackgroundColor(R.drawable.nsdk_drawable_rg_hud_turn_branch_center);
					Toast.makeText(HeXiaoDetaisActivity.this, "核销成功!", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(HeXiaoDetaisActivity.this, "核销不成功!", Toast.LENGTH_SHORT).show();
				}
				busy = false;
				break;
			// A request or parse failure hides the progress bar, shows the link-error text and
			// frees the button for another try.
			case 30:
				if(progressBar != null){
					progressBar.setVisibility(View.INVISIBLE);
				}
				Toast.makeText(HeXiaoDetaisActivity.this, getString(com.torvifen.managerclient.R.string.linkerror), Toast.LENGTH_SHORT).show();
				busy = false;
				break;
			}
		}
	}
}
