/*
 * Loads one selected day's report from the server and shows it, or an empty state with
 * role-dependent buttons. onCreate binds the views, then initData reads the intent extras, works
 * out whether the day is today or earlier, and calls getData. getData starts RequestThread off the
 * main thread. The worker stores the parsed reply in a shared field and posts a Message to
 * UIHandler: what 4 on success, 30 on failure. A reminder request goes through FixRecordThread,
 * which posts 16. The busy and fixbusy flags allow one request of each kind at a time, and
 * gotoNext makes onRestart reload after returning from the follow-up screen.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.home.FixShouHouHuiBaoActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.AfterSaleReportReturn;
import com.torvifen.model.AfterSaleReportSmallItem;
import com.torvifen.model.CommitFormReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.ExpandableListView.ExpandableAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SaleReportActivity extends Activity {
	
	
	private TextView title;
	
	private MainReturn returnResult;
	
	private String roleCode;
	
	private ExpandableListView expandableListView;
	
	private ExpandableAdapter expandableAdapter;
	
	private ProgressBar progressBar;
	
	private AfterSaleReportReturn afterSaleReportReturn;
	
	private CommitFormReturn commitFormReturn;
	
	private RequestThread requestThread;
	
	private boolean busy;
	
	private boolean fixbusy;
	
	/**
	 * Created as a field during activity construction with the no-argument constructor, so it is
	 * bound to the main looper and its handleMessage runs on the UI thread.
	 */
	private UIHandler handler = new UIHandler();
	
	private Map<Integer, List<AfterSaleReportSmallItem>> productAttrs;
	
	private List<AfterSaleReportSmallItem> attrs = new ArrayList<AfterSaleReportSmallItem>();
	
	private Button reportButton;
	private Button fixButton;
	
	private long time;
	private String rtype;
	
	private int noticeCount = 0;
	
	private boolean isToday;
	private boolean isBeforeToday;
	
	/**
	 * 是否进入下一层
	 */
	private boolean gotoNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_report);
		initview();
		initData();
	}
	
	private void initview(){
		findViewById(com.baidu.navisdk.R.style.ListView_defListItem).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.salereport_processbar);
		expandableListView = (ExpandableListView) findViewById(R.id.salereport_item_listview);
		reportButton = (Button) findViewById(R.id.commitreport);
		fixButton = (Button) findViewById(R.id.fixreport);
		
		title = (TextView) findViewById(R.id.salereport_item_date);
	}
	
	private void initData(){
		// When no role code is stored this is the empty string, so none of the "1", "3" or "4"
		// branches in the handler match and no buttons are wired.
		roleCode = PreferenceManager.getDefaultSharedPreferences(this).getString("rolecode", "");
		// The extras must exist and carry returnResult, because RequestThread and FixRecordThread
		// dereference it without a check.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		// Milliseconds, since every request divides it by 1000 to send seconds. It defaults to 0
		// when the extra is absent.
		time = getIntent().getExtras().getLong("time", 0);
		rtype = getIntent().getExtras().getString("rtype", "1");
		String titleString = getIntent().getExtras().getString("title", "");
		title.setText(titleString);
		
		String selectDay = getIntent().getExtras().getString("dateString", "");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		String today = sdf.format(date);
		// dateString is compared as text with today's "yyyy-MM-dd" in the device time zone. A
		// match sets isToday. Otherwise isBeforeToday is set only when time lies before now, so a
		// future day leaves both flags false.
		if(today.equals(selectDay)){
			isToday = true;
		}else{
			if(date.getTime() > time){
				isBeforeToday = true;
			}
		}
		
		getData();
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// gotoNext is set only by the buttons that open FixShouHouHuiBaoActivity. Clearing it
		// first makes the reload happen once per return, not on every later restart.
		if(gotoNext){
			gotoNext = false;
			getData();
		}
	}

	private void getData(){
		// A network type of 0 is treated as offline. busy stops a second fetch while one is
		// running, and it is cleared again in handler case 4 or 30.
		if(CSTNet.getNetType(this) != 0){
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		}else{
			Toast.makeText(SaleReportActivity.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();;
		}
	}
	
	/**
	 * Runs on a plain worker thread. It writes afterSaleReportReturn before posting, so the
	 * handler reads the result only after the message arrives.
	 */
	class RequestThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=report&code=sale";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				// Converts milliseconds to whole seconds, e.g. 86400000 becomes "86400".
				parames.add(new BasicNameValuePair("time", time/1000+""));
				parames.add(new BasicNameValuePair("type", "1"));
				parames.add(new BasicNameValuePair("rtype", rtype));
				// Only role "1" sends menuid. The other roles send the same fields without it.
				if(roleCode.equals("1")){
					parames.add(new BasicNameValuePair("menuid", "1"));
				}
				parames.add(new BasicNameValuePair("mindate", returnResult.getSelldate()));
				
				// Any exception in posting or parsing goes to what 30. finally always posts
				// exactly one message, which is what releases busy.
				String temp = Netlibrary.PostData2Url(api, parames);
				afterSaleReportReturn = JsonHelper.toAfterSaleReportReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}
	
	class UIHandler extends Handler {
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:{
				if(progressBar != null){
					progressBar.setVisibility(View.GONE);
				}
				busy = false;
				// A reply counts as successful only when it has a sys block whose ret is 100.
				// Anything else falls through to the toast branch.
				if (afterSaleReportReturn.getSys() != null
						&& 100 == afterSaleReportReturn.getSys()
								.getRet()) {
					if(afterSaleReportReturn.getItems().size() > 0){
						// timeHour stays 0 unless the day is today. If the distance calculation
						// throws, it also stays 0, which passes the under-24 check below.
						long timeHour = 0;
						if(isToday){
							try {
								timeHour = CSTDateUtil.getDistanceHours(afterSaleReportReturn.getMaketime(), CSTDateUtil.getSeconds());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// For roles 3 and 4 this block and the one after it both attach a
						// listener. The later call replaces the earlier one, so role 3 ends up
						// sending "xiaoshoureport" and role 4 "shouhoureport".
						if(roleCode.equals("3") || roleCode.equals("4")){
							if(isToday && timeHour < 24){
								fixButton.setVisibility(View.VISIBLE);
								fixButton.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										gotoNext = true;
										Intent intent = new Intent(SaleReportActivity.this, FixShouHouHuiBaoActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("reporttype", "shouhoureport");
										bundle.putString("reporttime", time/1000+"");
										// This non-empty branch passes fixtype 1. The empty-day
										// buttons further down pass 2.
										bundle.putInt("fixtype", 1);
										bundle.putSerializable("returnResult", returnResult);
										intent.putExtras(bundle);
										startActivity(intent);
										overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out); 
									}
								});
							}
						}
						if(roleCode.equals("4")){
							if(isToday && timeHour < 24){
								fixButton.setVisibility(View.VISIBLE);
								fixButton.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										gotoNext = true;
										Intent intent = new Intent(SaleReportActivity.this, FixShouHouHuiBaoActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("reporttype", "shouhoureport");
										bundle.putString("reporttime", time/1000+"");
										bundle.putInt("fixtype", 1);
										bundle.putSerializable("returnResult", returnResult);
										intent.putExtras(bundle);
										startActivity(intent);
										overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out); 
									}
								});
							}
						}else if(roleCode.equals("3")){
							if(isToday && timeHour < 24){
								fixButton.setVisibility(View.VISIBLE);
								fixButton.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										gotoNext = true;
										
										Intent intent = new Intent(SaleReportActivity.this, FixShouHouHuiBaoActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("reporttype", "xiaoshoureport");
										bundle.putString("reporttime", time/1000+"");
										bundle.putInt("fixtype", 1);
										bundle.putSerializable("returnResult", returnResult);
										intent.putExtras(bundle);
										startActivity(intent);
										overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out); 
									}
								});
							}
						}
						// Maps each group's id to its child list for the adapter. If two groups
						// share an id, the later group's children win.
						productAttrs = new HashMap<Integer, List<AfterSaleReportSmallItem>>();
						productAttrs.clear();
						for(int i = 0; i < afterSaleReportReturn.getItems().size(); i++){
							// Reassigns the shared attrs field, so after the loop it holds the
							// last group's children.
							attrs = afterSaleReportReturn.getItems().get(i).getItems();
							productAttrs.put(Integer.valueOf(afterSaleReportReturn.getItems().get(i).getId()), attrs);
						}
						expandableAdapter = new ExpandableAdapter(SaleReportActivity.this, afterSaleReportReturn.getItems(), productAttrs, "1");
						expandableListView.setAdapter(expandableAdapter);
						expandableAdapter.notifyDataSetChanged();
					}else{
						// With no items, the empty view replaces the list decorations, and the
						// role decides which button appears.
						findViewById(R.id.reply_item_empty).setVisibility(View.VISIBLE);
						findViewById(R.id.report_topline).setVisibility(View.GONE);
						findViewById(R.id.report_bottomline).setVisibility(View.GONE);
						if(roleCode.equals("1")){
							long intervalDate = CSTDateUtil.getIntervalDate();
							// The reminder button is shown only when getIntervalDate returns a
							// negative value.
							if(intervalDate < 0){
								reportButton.setVisibility(View.VISIBLE);
								reportButton.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if(CSTNet.getNetType(SaleReportActivity.this) != 0){
											// fixbusy blocks overlapping reminders until case 16
											// or 30 clears it. The toast appears only for the
											// first send; later clicks still send but stay silent.
											if (!fixbusy) {
												fixbusy = true;
												FixRecordThread fixRecordThread = new FixRecordThread();
												new Thread(fixRecordThread).start();
												if(noticeCount == 0){
													Toast.makeText(SaleReportActivity.this, "已经发送提醒", Toast.LENGTH_SHORT).show();;
												}
												noticeCount++;
											}
										}else{
											Toast.makeText(SaleReportActivity.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();;
										}
									}
								});
							}
						}else if(roleCode.equals("3")){
							// For a future day neither text is set and visibility is not changed
							// here, yet the listener below is still attached.
							if(isToday){
								reportButton.setVisibility(View.VISIBLE);
								reportButton.setText("立即汇报");
							}else if(isBeforeToday){
								reportButton.setVisibility(View.VISIBLE);
								reportButton.setText("补录");
							}
							reportButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									gotoNext = true;
									
									Intent intent = new Intent(SaleReportActivity.this, FixShouHouHuiBaoActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("reporttype", "xiaoshoureport");
									bundle.putString("reporttime", time/1000+"");
									bundle.putInt("fixtype", 2);
									bundle.putSerializable("returnResult", returnResult);
									intent.putExtras(bundle);
									startActivity(intent);
									overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out); 
								}
							});
						}else if(roleCode.equals("4")){
							if(isToday){
								reportButton.setVisibility(View.VISIBLE);
								reportButton.setText("立即汇报");
							}else if(isBeforeToday){
								reportButton.setVisibility(View.VISIBLE);
								reportButton.setText("补录");
							}
							reportButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									gotoNext = true;
									
									Intent intent = new Intent(SaleReportActivity.this, FixShouHouHuiBaoActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("reporttype", "shouhoureport");
									bundle.putString("reporttime", time/1000+"");
									bundle.putInt("fixtype", 2);
									bundle.putSerializable("returnResult", returnResult);
									intent.putExtras(bundle);
									startActivity(intent);
									overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out); 
								}
							});
						}
					}
				} else {
					if (afterSaleReportReturn.getMsg() != null) {
						Toast toast = Toast.makeText(SaleReportActivity.this,
								afterSaleReportReturn.getMsg(),
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						Toast.makeText(SaleReportActivity.this,
								getString(R.string.requesterror),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			// Both worker types report failures here, so both busy flags are released. msg.obj
			// carries the exception message but is not read.
			case 30:{
				if(progressBar != null){
					progressBar.setVisibility(View.GONE);
				}
				busy = false;
				fixbusy = false;
				Toast.makeText(SaleReportActivity.this,
						getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Only FixRecordThread posts 16, after storing commitFormReturn on the worker thread.
			case 16:{
				fixbusy = false;
				if (commitFormReturn.getSys() != null
						&& 100 == commitFormReturn.getSys()
								.getRet()) {
					// The server's content text is shown for every reply type except 1.
					if(commitFormReturn.getType() != 1){
						Toast.makeText(SaleReportActivity.this, commitFormReturn.getContent(), Toast.LENGTH_SHORT).show();
					}
					TextView firstTime = (TextView) findViewById(R.id.firsttime);
					TextView secondTime = (TextView) findViewById(R.id.secondtime);
					TextView threeTime = (TextView) findViewById(R.id.threetime);
					// One to three entries fill the matching time labels in order. Any other count
					// leaves the labels unchanged.
					if(commitFormReturn.getItems().size() == 1){
						findViewById(R.id.reply_item_empty).setVisibility(View.GONE);
						firstTime.setVisibility(View.VISIBLE);
						firstTime.setText(commitFormReturn.getItems().get(0).getTime());
					}else if(commitFormReturn.getItems().size() == 2){
						findViewById(R.id.reply_item_empty).setVisibility(View.GONE);
						
						firstTime.setVisibility(View.VISIBLE);
						secondTime.setVisibility(View.VISIBLE);
						firstTime.setText(commitFormReturn.getItems().get(0).getTime());
						secondTime.setText(commitFormReturn.getItems().get(1).getTime());
					}else if(commitFormReturn.getItems().size() == 3){
						findViewById(R.id.reply_item_empty).setVisibility(View.GONE);
						firstTime.setVisibility(View.VISIBLE);
						secondTime.setVisibility(View.VISIBLE);
						threeTime.setVisibility(View.VISIBLE);
						firstTime.setText(commitFormReturn.getItems().get(0).getTime());
						secondTime.setText(commitFormReturn.getItems().get(1).getTime());
						threeTime.setText(commitFormReturn.getItems().get(2).getTime());
						
						// After the third entry the reminder button is hidden, so this screen
						// allows at most three reminders.
						findViewById(R.id.commitreport).setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(SaleReportActivity.this,
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			}
		}
		
		/**
		 * Declared inside UIHandler and started from the reminder button. It sends type and aid,
		 * then posts what 16 on success or 30 on any exception.
		 */
		class FixRecordThread implements Runnable {
			public void run() {
				Message msg = new Message();
				try {
					String api = "http://203.0.113.10/5/index.php?mod=report&code=urgelog";
					List<NameValuePair> parames = new ArrayList<NameValuePair>();
					parames.add(new BasicNameValuePair("type", "1"));
					parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
					String temp = Netlibrary.PostData2Url(api, parames);
					commitFormReturn = JsonHelper.toCommitFormReturn(temp);
					msg.what = 16;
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
	}
}
