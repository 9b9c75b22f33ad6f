/*
 * Shows a report form whose groups and child rows come from the server and can be edited in an
 * expandable list. On creation it reads the caller's extras, labels the report date and fetches
 * the items on a background thread. A submit tap posts every entered value on a second thread.
 * Both threads hand their outcome to UIHandler by message code: 4 for a finished fetch, 10 for a
 * finished submit and 30 for any exception. The handler updates the views on the main thread and
 * clears the busy or commit flag that stopped a second request from starting. After a successful
 * submit, or on back, it opens the sales or after-sale main screen chosen by reportType.
 */
package com.torvifen.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.AfterSaleReportItem;
import com.torvifen.model.AfterSaleReportReturn;
import com.torvifen.model.AfterSaleReportSmallItem;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.ExpandableListView.EditExpandableAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FixShouHouHuiBaoActivity extends Activity implements View.OnClickListener{
	private RequestThread requestThread;

	/**
	 * reportType is compared against "xiaoshou", "xiaoshoureport", "shouhou" and "shouhoureport".
	 * reportTime holds seconds as a decimal string.
	 */
	private String reportType,reportTime;
	private UIHandler handler ;
	private MainReturn returnResult;
	private ProgressBar progressBar;
	private ImageButton gobackButton,gotonextButton;
	/**
	 * busy guards the fetch and commit guards the submit. Each is set before its thread starts and
	 * cleared only in UIHandler, so repeated taps while a request is running do nothing.
	 */
	private boolean busy=false;
	private boolean commit=false;
	private ExpandableListView expandableListView;
	private EditExpandableAdapter editExpandableAdapter;
	private TextView nodata,dateTextView;
	/**
	 * Written by RequestThread and read both by UIHandler and by CommitThread, which takes the
	 * child values to send from its nested item lists.
	 */
	private AfterSaleReportReturn afterSaleReportReturn;
	private CommitThread commitThread;
	private SendFeedBackReturn sendFeedBackReturn;
	Intent intent;
	/**
	 * Maps each group id, parsed to an Integer, to that group's child list for the adapter.
	 */
	private Map<Integer, List<AfterSaleReportSmallItem>> productAttrs;  // 子类
	/**
	 * Read from the extras. 1 and 2 select the fetch endpoint, whether mindate is sent and which
	 * time the submit sends.
	 */
	private int fixType=0;
	/**
	 * Group rows shown by the adapter, in the same order as afterSaleReportReturn's items.
	 * CommitThread relies on that order when it matches them by index, and it writes the computed
	 * group sums back into them.
	 */
	private List<AfterSaleReportItem> indexList = new ArrayList<AfterSaleReportItem>();
	private List<AfterSaleReportSmallItem> attrs = new ArrayList<AfterSaleReportSmallItem>();
	/**
	 * True only between onResume and onPause of an instance.
	 */
	public static boolean isForeground = false;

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
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fixshouhouhuibao);

		// initView must run first because initData writes to dateTextView and progressBar.
		initView();
		initData();		
	}
	public void initView(){
		dateTextView=(TextView) findViewById(R.id.date_tv);
		nodata=(TextView) findViewById(R.id.reply_item_empty);
		gobackButton=(ImageButton) findViewById(R.id.title_back);
		gobackButton.setOnClickListener(this);
		gotonextButton=(ImageButton) findViewById(R.id.gotonext);
		gotonextButton.setOnClickListener(this);
		progressBar=(ProgressBar) findViewById(R.id.login_processbar);
		expandableListView=(ExpandableListView) findViewById(R.id.salereport_item_listview);
	
	
	}
	public void initData(){
		// getExtras returns null when the activity was started without extras, so this line throws
		// unless the caller supplies returnResult, reporttype, reporttime and fixtype.
		returnResult=(MainReturn) getIntent().getExtras().getSerializable("returnResult");
		reportType=getIntent().getExtras().getString("reporttype");
		reportTime=getIntent().getExtras().getString("reporttime");
		fixType=getIntent().getExtras().getInt("fixtype");
		// Seconds are converted to milliseconds before formatting, so "1700000000" becomes
		// 1700000000000. If the formatted day equals today's, the label reads as today's report;
		// otherwise it shows the formatted date followed by the report suffix.
		if(CSTDateUtil.getFormatDate(Long.valueOf(reportTime)*1000).equals(CSTDateUtil.getFormatDate(CSTDateUtil.getMillis()))){
			dateTextView.setText("今日汇报");
		}else{
			dateTextView.setText(CSTDateUtil.getFormatDate(Long.valueOf(reportTime)*1000)+"汇报");
		}


		// Built on the main thread with no Looper argument, so it binds to the main looper and its
		// handleMessage runs where views may be touched.
		handler = new UIHandler(); 
		// A network type of 0 is treated as no connection: only a toast is shown and nothing is
		// fetched.
		if(CSTNet.getNetType(getApplicationContext())!=0){
			if(busy==false){
				busy=true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}

		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.neterror),Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_back:
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden only when some view has focus and is attached to a window.
			if (imm != null&&getCurrentFocus() != null&&getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			goBack();
			break;
		case R.id.gotonext:
			commit();
			break;
		default:
			break;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back is routed to goBack and reported as handled, so the default finish never runs on
		// its own.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void goBack(){
		SharedPreferences sprefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Intent intent;
		// The sales types open the sales main screen; every other value, including the after-sale
		// types, opens the after-sale main screen.
		if(reportType.equals("xiaoshou")||reportType.equals("xiaoshoureport")){
			intent=new Intent(FixShouHouHuiBaoActivity.this,SaleManagerMainActivity.class);
		}else{
			intent=new Intent(FixShouHouHuiBaoActivity.this,AfterSaleManagerMainActivity.class);
		}

		Bundle b = new Bundle();
		b.putSerializable("returnResult", returnResult);
		b.putString("id", sprefs.getString("id", ""));

		// The plain types pass position 0. The "report" variants, and any other value, pass 200.
		if(reportType.equals("xiaoshou")||reportType.equals("shouhou")){
			b.putInt("position", 0);
		}else{
			b.putInt("position", 200);
		}
		b.putInt("selectionPosition",0);
		intent.putExtras(b);
		startActivity(intent);
		overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
		finish();
	}

	private void commit(){
		if(CSTNet.getNetType(getApplicationContext())!=0){
			// The submit starts only after a fetch has produced at least one item and no submit is
			// running; otherwise the tap is ignored without a message.
			if(afterSaleReportReturn!=null&&afterSaleReportReturn.getItems().size()>0){
				if(commit==false){
					commit=true;
					progressBar.setVisibility(View.VISIBLE);
					commitThread = new CommitThread();
					new Thread(commitThread).start();
				}
			}
		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.neterror),Toast.LENGTH_SHORT).show();
		}
	}


	@SuppressLint("HandlerLeak") 
	class UIHandler extends Handler {

		public UIHandler() {
		}

		public UIHandler(Looper L) {
			super(L);
		}

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 4:
				busy=false;
				progressBar.setVisibility(View.GONE);
				// A ret of 100 counts as success. Any other value, or a missing sys, shows the
				// server's msg or a generic error.
				if(afterSaleReportReturn.getSys()!=null&&100==afterSaleReportReturn.getSys().getRet()){
					if(afterSaleReportReturn.getItems().size()>0){
						AfterSaleReportSmallItem[][] strArray=new AfterSaleReportSmallItem[afterSaleReportReturn.getItems().size()][];
						
						
						productAttrs = new HashMap<Integer, List<AfterSaleReportSmallItem>>();
						productAttrs.clear();
						for(int i=0;i<afterSaleReportReturn.getItems().size();i++){
							// Only the scalar fields are copied into a new group object. The
							// children go into productAttrs under the group id.
							AfterSaleReportItem  afterSaleReportItem=new AfterSaleReportItem();
							afterSaleReportItem.setId(afterSaleReportReturn.getItems().get(i).getId());
							afterSaleReportItem.setIsInteger(afterSaleReportReturn.getItems().get(i).getIsInteger());
							afterSaleReportItem.setName(afterSaleReportReturn.getItems().get(i).getName());
							afterSaleReportItem.setHasChildren(afterSaleReportReturn.getItems().get(i).isHasChildren());
							afterSaleReportItem.setTask(afterSaleReportReturn.getItems().get(i).getTask());
							afterSaleReportItem.setMnum(afterSaleReportReturn.getItems().get(i).getMnum());
							afterSaleReportItem.setNum(afterSaleReportReturn.getItems().get(i).getNum());
							afterSaleReportItem.setUnit(afterSaleReportReturn.getItems().get(i).getUnit());
							indexList.add(afterSaleReportItem);
							strArray[i] = afterSaleReportReturn.getItems().get(i).getItems().toArray(new AfterSaleReportSmallItem[1]); 
							attrs=afterSaleReportReturn.getItems().get(i).getItems();
							// Integer.valueOf throws NumberFormatException here, on the main
							// thread, if a group id is not numeric.
							productAttrs.put(Integer.valueOf(indexList.get(i).getId()), attrs);

						}
						editExpandableAdapter=new EditExpandableAdapter(FixShouHouHuiBaoActivity.this,indexList,productAttrs,"xiaoshouhuibao");
						expandableListView.setAdapter(editExpandableAdapter);  
						editExpandableAdapter.notifyDataSetChanged();
						// Every group is expanded so the child rows can be edited without tapping
						// each header first.
						int count = expandableListView.getExpandableListAdapter().getGroupCount();
						for (int i = 0; i < count; i++) {
							expandableListView.expandGroup(i);
						}
					}else{
						nodata.setVisibility(View.VISIBLE);
					}
				}else{
					if(afterSaleReportReturn.getMsg()!=null){
						Toast.makeText(getApplicationContext(), afterSaleReportReturn.getMsg(),Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), getString(R.string.requesterror),Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 10:
				commit=false;
				progressBar.setVisibility(View.GONE);
				// On success the screen returns to the main screen for reportType, with the same
				// id, position and returnResult extras that goBack builds.
				if(sendFeedBackReturn.getSys()!=null&&100==sendFeedBackReturn.getSys().getRet()){
					SharedPreferences sprefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					InputMethodManager imm1 = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (imm1 != null&&getCurrentFocus() != null&&getCurrentFocus().getWindowToken() != null) {
						imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					Bundle b=new Bundle();
					b.putString("id", sprefs.getString("id", ""));
					if(reportType.equals("shouhou")||reportType.equals("shouhoureport")){
						intent=new Intent(getApplicationContext(),AfterSaleManagerMainActivity.class);
					}else if(reportType.equals("xiaoshou")||reportType.equals("xiaoshoureport")){
						intent=new Intent(getApplicationContext(),SaleManagerMainActivity.class);
					}
					if(reportType.equals("xiaoshou")||reportType.equals("shouhou")){
						b.putInt("position", 0);
					}else{
						b.putInt("position", 200);
					}
					b.putInt("selectionPosition",0);
					b.putSerializable("returnResult", returnResult);
					intent.putExtras(b);
					startActivity(intent);
					finish();
					// The toast uses the application context, so it still shows after this
					// activity has called finish.
					Toast.makeText(getApplicationContext(), getString(R.string.commitsucess),Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.commiterror),Toast.LENGTH_SHORT).show();
				}
				break;
			case 30:
				// Both flags are cleared because code 30 can come from either thread.
				busy=false;
				commit=false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror),Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	/**
	 * Fetches the report items. fixType 1 uses the sale endpoint and adds mindate, taken from the
	 * after-sale or sales date in returnResult as reportType decides. fixType 2 uses the project
	 * endpoint without mindate.
	 */
	class RequestThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api="";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();

				if(fixType==1){
					api = "http://203.0.113.10/5/index.php?mod=report&code=sale";
					if(reportType.equals("shouhou")||reportType.equals("shouhoureport")){
						parames.add(new BasicNameValuePair("mindate", returnResult.getAfterdate()));
					}else if(reportType.equals("xiaoshou")||reportType.equals("xiaoshoureport")){
						parames.add(new BasicNameValuePair("mindate", returnResult.getSelldate()));
					}
				}else if(fixType==2){
					api = "http://203.0.113.10/5/index.php?mod=report&code=project";
				}


				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				// The current time in seconds, sent with a fixed type of 1.
				parames.add(new BasicNameValuePair("time", CSTDateUtil.getSeconds()+""));
				parames.add(new BasicNameValuePair("type", "1"));

				// rtype is 2 for the after-sale types and 1 for the sales types. Any other
				// reportType sends no rtype.
				if(reportType.equals("shouhou")||reportType.equals("shouhoureport")){
					parames.add(new BasicNameValuePair("rtype", "2"));
				}else if(reportType.equals("xiaoshou")||reportType.equals("xiaoshoureport")){
					parames.add(new BasicNameValuePair("rtype", "1"));
				}
				String temp = Netlibrary.PostData2Url(api, parames);
				afterSaleReportReturn = JsonHelper.toAfterSaleReportReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// The message is sent in finally, so UIHandler always gets a 4 or a 30 and busy is
				// always cleared.
				handler.sendMessage(msg);
			}

		}
	}
	/**
	 * Builds the submit request from the edited values and posts it to the report endpoint.
	 */
	class CommitThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=report&code=huibao";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid",returnResult.getAdvid()));

				// fixType 1 reports against the current time and fixType 2 against the reportTime
				// from the extras. maketime is always the current time.
				if(fixType==1){
					parames.add(new BasicNameValuePair("time",CSTDateUtil.getSeconds()+""));
				}else if(fixType==2){
					parames.add(new BasicNameValuePair("time",reportTime));
				}
				parames.add(new BasicNameValuePair("maketime", CSTDateUtil.getSeconds()+""));

				// type here follows the same mapping as rtype in the fetch: 2 for after-sale, 1
				// for sales.
				if(reportType.equals("shouhou")||reportType.equals("shouhoureport")){
					parames.add(new BasicNameValuePair("type", "2"));
				}else if(reportType.equals("xiaoshou")||reportType.equals("xiaoshoureport")){
					parames.add(new BasicNameValuePair("type", "1"));
				}

				// Each child is sent as data[childId] with its entered text. Non-blank child
				// values are summed into the group's num, which is then sent as data[groupId]. For
				// example, children "3", "" and "4" give "7" when isInteger is "2" and "7.0"
				// otherwise. Text that is not a number throws, which ends the submit with code 30.
				// A group without children sends its own num unchanged.
				for(int i=0;i<indexList.size();i++){
					if(indexList.get(i).isHasChildren()){
						if(indexList.get(i).getIsInteger().equals("2")){
							int sum=0;
							for(int j=0;j<afterSaleReportReturn.getItems().get(i).getItems().size();j++){
								parames.add(new BasicNameValuePair("data["+afterSaleReportReturn.getItems().get(i).getItems().get(j).getId()+"]", afterSaleReportReturn.getItems().get(i).getItems().get(j).getNum()));
								if(afterSaleReportReturn.getItems().get(i).getItems().get(j).getNum().trim().length()>0){
									sum=sum+Integer.valueOf(afterSaleReportReturn.getItems().get(i).getItems().get(j).getNum());
								}
								indexList.get(i).setNum(String.valueOf(sum));
							}
						}else{
							float sum=0;
							for(int j=0;j<afterSaleReportReturn.getItems().get(i).getItems().size();j++){
								parames.add(new BasicNameValuePair("data["+afterSaleReportReturn.getItems().get(i).getItems().get(j).getId()+"]", afterSaleReportReturn.getItems().get(i).getItems().get(j).getNum()));
								if(afterSaleReportReturn.getItems().get(i).getItems().get(j).getNum().trim().length()>0){
									sum=sum+Float.valueOf(afterSaleReportReturn.getItems().get(i).getItems().get(j).getNum());
								}
								indexList.get(i).setNum(String.valueOf(sum));
							}
						}
						parames.add(new BasicNameValuePair("data["+indexList.get(i).getId()+"]", indexList.get(i).getNum()));
					}else{
						parames.add(new BasicNameValuePair("data["+indexList.get(i).getId()+"]", indexList.get(i).getNum()));
					}
				}
				for(int i=0;i<parames.size();i++){
				}
				// The parameters are posted as a form and the reply is parsed into
				// sendFeedBackReturn, which UIHandler reads for code 10.
				String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);

				msg.what = 10;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Sent in finally like the fetch, so commit is always cleared whether the post
				// succeeds or throws.
				handler.sendMessage(msg);
			}

		}
	}

}
