/*
 * Shows a paged list of drive appointments loaded from a server, with a popup that filters the
 * list by status. initData, pull-to-refresh and load-more each start a RequestThread that posts a
 * form, parses the reply into ir and sends message 4 (success) or 30 (exception) to UIHandler. On
 * the main thread, the handler fills the six status lists and rebinds the list view. The busy,
 * index, ontoprefresh, onbottomrefresh and ir fields are shared across these paths: busy allows
 * only one request at a time, index is the page sent, and the refresh flags decide whether lists
 * are cleared and which completion callback runs. Tapping an item opens the detail screen and
 * finishes this one.
 */
package com.torvifen.saleworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.managerclient.R;
import com.torvifen.adapter.SaleWorkBenchDriveAppointAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.model.SaleWorkBenchDriveAppointListReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SaleWorkBenchDriveAppointActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Static, so other classes can read it without an instance; it is true only between onResume
	 * and onPause.
	 */
	public static boolean isForeground = false;
	private ImageButton gobackButton;
	private RelativeLayout topselectionType;
	private TextView title;
	private View nodataView;
    private TextView noData;
    private ProgressBar progressBar;
    private CustomListView mCustomListView;
    private String aid;
    private String userid;
    private MainReturn returnResult;
    private UIHandler handler;
    private RequestThread requestThread;
    /**
     * Set before a request thread starts and cleared only by UIHandler, so taps or scrolls during
     * a request start nothing new.
     */
    private boolean busy;
	private PopupWindow mPopupWindow;
	/**
	 * ontoprefresh makes the handler clear all lists before appending; onbottomrefresh makes it
	 * keep them and rebind the accumulated list. No code here clears onbottomrefresh, so both
	 * flags can be true at once.
	 */
	private boolean ontoprefresh;
	private boolean onbottomrefresh;
	private SaleWorkBenchDriveAppointAdapter adapter;
	private TextView allcomment;
	private TextView notfix;
	private TextView hadsure;
	private TextView hadnotin;
	private TextView hadin;
	private TextView hadcancel;
	/**
	 * Written by the background thread just before it sends message 4, and read by the handler in
	 * both the success and failure branches.
	 */
	private SaleWorkBenchDriveAppointListReturn ir;
	/**
	 * Set on an item tap so onPause chooses the forward slide animation.
	 */
	private boolean gotoNext = false;
	/**
	 * Page number sent to the server; starts at 1, resets to 1 on pull-to-refresh, increases on
	 * load-more and drops back by one on failure while above 1.
	 */
	private int index = 1;
	/**
	 * Also decides which list the handler rebinds after every reply.
	 */
	private int selectionType = 0; // 0代表全部 1代表待处理 2代表已确认 3代表未到店 4代表已到店 5代表无效预约
	
	/**
	 * Holds every item from every page loaded since the last pull-to-refresh. The five lists below
	 * hold the same objects split by exact status text, so an item lands in at most one of them;
	 * an item with any other status appears only here.
	 */
	public ArrayList<SaleWorkBenchDriveAppointListItem> allitemsList = new ArrayList<SaleWorkBenchDriveAppointListItem>();
	public ArrayList<SaleWorkBenchDriveAppointListItem> notfixitemsList = new ArrayList<SaleWorkBenchDriveAppointListItem>();
	public ArrayList<SaleWorkBenchDriveAppointListItem> hadsureitemsList = new ArrayList<SaleWorkBenchDriveAppointListItem>();
	public ArrayList<SaleWorkBenchDriveAppointListItem> hadnotinitemsList = new ArrayList<SaleWorkBenchDriveAppointListItem>();
	public ArrayList<SaleWorkBenchDriveAppointListItem> hadinitemsList = new ArrayList<SaleWorkBenchDriveAppointListItem>();
	public ArrayList<SaleWorkBenchDriveAppointListItem> hadcanceitemsList = new ArrayList<SaleWorkBenchDriveAppointListItem>();
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isForeground = true;
	}

	/**
	 * The forward animation is used when either the adapter or this activity flagged navigation to
	 * the next screen; otherwise the right-push pair is used. The adapter flag is then reset so a
	 * later plain pause plays the back animation.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		isForeground = false;
		if((adapter != null && adapter.getGoToNext()) || gotoNext){
			this.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		} else {
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		if(adapter != null){
			adapter.setGoToNext(false);
		}
	}
	
	/**
	 * initView must run first because initData uses progressBar, and the request reads
	 * returnResult and userid, which initView takes from the extras.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saleworkbenchdriveappoint);
		initView();
	    initData();
	}
	
	private void initView(){
		// getExtras() must be non-null and carry "returnResult" and "uid", or later steps fail.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		getIntent().getExtras().getInt("position");
		userid = getIntent().getExtras().getString("uid");
		
		gobackButton = (ImageButton) findViewById(R.id.reply_back);
		gobackButton.setOnClickListener(this);
		nodataView = findViewById(R.id.nodata_view);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		topselectionType = (RelativeLayout) findViewById(R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);
		title = (TextView) findViewById(R.id.reply_title);
		noData = (TextView) findViewById(R.id.reply_item_empty);
		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		// Pull-to-refresh restarts from page 1 and sets ontoprefresh so the handler replaces the
		// lists instead of appending. A network type of 0 is treated as offline and only shows a
		// toast.
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			public void onRefresh() {
				if (CSTNet.getNetType(getApplicationContext()) != 0) {
					if (!busy) {
						busy = true;
						handler = new UIHandler();
						ontoprefresh = true;
						index = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.neterror), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Set before finish() so the coming onPause picks the forward animation.
				gotoNext = true;
				// The tapped position is shifted down by one before lookup, so tapping position 1
				// reads adapter item 0.
				SaleWorkBenchDriveAppointListItem contact = (SaleWorkBenchDriveAppointListItem) adapter
						.getItem(arg2 - 1);
				Intent intent = new Intent(
						SaleWorkBenchDriveAppointActivity.this,
						AppointAndEnquiryDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("reporttype", "driveappoint");
                // The status text must parse as an integer, or Integer.valueOf throws
                // NumberFormatException.
                bundle.putInt("pricetype", Integer.valueOf(contact.getStatus()));
                bundle.putString("remarks", "");
                bundle.putString("uid", userid);
                bundle.putInt("position", 0);
                bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", contact);
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				// This screen finishes after the launch, so it is not kept behind the detail
				// screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
	}
	
	/**
	 * First load shows the progress bar. Neither refresh flag is set, so the handler takes the
	 * scroll-to-top path and calls no completion callback.
	 */
	public void initData() {
		handler = new UIHandler();
		if (CSTNet.getNetType(this) != 0) 
		{			
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} 
		else 
		{
			Toast.makeText(this, getString(R.string.neterror),
					   Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * Filter choices swap in the matching list already built, with no new request. selectionType
	 * records the choice so later replies rebind the same filter. The selection ids exist only
	 * inside the popup, so mPopupWindow is always set before those cases run.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xiaoshou_top_selection_type:
			initPopWindow(getApplicationContext(), v);
			break;
		case R.id.selection_one:
			title.setText("全部");
			mPopupWindow.dismiss();
			selectionType = 0;
			adapter = new SaleWorkBenchDriveAppointAdapter(SaleWorkBenchDriveAppointActivity.this,
					allitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_two:
			title.setText("待处理");
			mPopupWindow.dismiss();
			selectionType = 1;
			adapter = new SaleWorkBenchDriveAppointAdapter(SaleWorkBenchDriveAppointActivity.this,
					notfixitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_three:
			title.setText("已确认");
			mPopupWindow.dismiss();
			selectionType = 2;
			adapter = new SaleWorkBenchDriveAppointAdapter(SaleWorkBenchDriveAppointActivity.this,
					hadsureitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_four:
			title.setText("未到店");
			mPopupWindow.dismiss();
			selectionType = 3;
			adapter = new SaleWorkBenchDriveAppointAdapter(SaleWorkBenchDriveAppointActivity.this,
					hadnotinitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_five:
			title.setText("已到店");
			mPopupWindow.dismiss();
			selectionType = 4;
			adapter = new SaleWorkBenchDriveAppointAdapter(SaleWorkBenchDriveAppointActivity.this,
					hadinitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_six:
			title.setText("无效预约");
			mPopupWindow.dismiss();
			selectionType = 5;
			adapter = new SaleWorkBenchDriveAppointAdapter(SaleWorkBenchDriveAppointActivity.this,
					hadcanceitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.reply_back:
			goBack();
			break;
		}
	}
	
	/**
	 * The back key is consumed and routed through goBack.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				goBack();
				return true;
			}
		return super.onKeyDown(keyCode, event);
	}
	
	private void goBack(){
		onBackPressed();
	}
	
	/**
	 * Built with the no-argument constructor on the main thread, so it is bound to the main looper
	 * and may touch views. A new instance is made on each request start.
	 */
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
			// Any reply that parsed, whatever its result code, arrives here.
			case 4:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				// Only a result code of 100 counts as success; a missing sys block or any other
				// code goes to the failure branch.
				if (ir.getSys() != null && 100 == ir.getSys().getRet()) {
					// 显示数据
					if(ontoprefresh){
						allitemsList.clear();
						notfixitemsList.clear();
						hadsureitemsList.clear();
						hadnotinitemsList.clear();
						hadinitemsList.clear();
						hadcanceitemsList.clear();
					}
					// The empty view shows only when page 1 is empty. An empty page 3, for
					// example, keeps the view hidden because earlier rows are still listed.
					if (ir.getItems().size() == 0 && index == 1) {
						nodataView.setVisibility((View.VISIBLE));
					} else {
						nodataView.setVisibility(View.GONE);
					}
					// Each item goes into the full list and into the one status list whose text
					// matches exactly.
					for(int i = 0; i < ir.getItems().size(); i++){
						allitemsList.add(ir.getItems().get(i));
						if(ir.getItems().get(i).getStatusString().equals("待处理")){
							notfixitemsList.add(ir.getItems().get(i));
						}
						if(ir.getItems().get(i).getStatusString().equals("已确认")){
							hadsureitemsList.add(ir.getItems().get(i));
						}
						if(ir.getItems().get(i).getStatusString().equals("未到店")){
							hadnotinitemsList.add(ir.getItems().get(i));
						}
						if(ir.getItems().get(i).getStatusString().equals("已到店")){
							hadinitemsList.add(ir.getItems().get(i));
						}
						if(ir.getItems().get(i).getStatusString().equals("无效预约")){
							hadcanceitemsList.add(ir.getItems().get(i));
						}
					}
					//设置是否可以刷新、获取数据
					if (ir.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
							public void onLoadMore() {
								if (CSTNet.getNetType(getApplicationContext()) != 0) {
									if (!busy) {
										busy = true;
										// index is raised before the thread starts so the request
										// asks for the next page; a failure lowers it again.
										index ++;
										requestThread = new RequestThread();
										new Thread(requestThread).start();
										handler = new UIHandler();
										ontoprefresh = false;
										onbottomrefresh = true;
									}
								} else {
									Toast.makeText(getApplicationContext(),
											getString(R.string.neterror), Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
					}
				    //进行UI刷新显示
					if(onbottomrefresh){
						if(selectionType == 0){
							adapter = new SaleWorkBenchDriveAppointAdapter(SaleWorkBenchDriveAppointActivity.this,
									allitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(allitemsList.size() - ir.getTotal());
						} else if(selectionType == 1){
							adapter = new SaleWorkBenchDriveAppointAdapter(SaleWorkBenchDriveAppointActivity.this,
									notfixitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(notfixitemsList.size() - ir.getTotal());
						} else if(selectionType == 2){
							adapter = new SaleWorkBenchDriveAppointAdapter(SaleWorkBenchDriveAppointActivity.this,
									hadsureitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(hadsureitemsList.size() - ir.getTotal());
						} else if(selectionType == 3){
							adapter = new SaleWorkBenchDriveAppointAdapter(SaleWorkBenchDriveAppointActivity.this,
									hadnotinitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(hadnotinitemsList.size() - ir.getTotal());
						} else if(selectionType == 4){
							adapter = new SaleWorkBenchDriveAppointAdapter(SaleWorkBenchDriveAppointActivity.this,
									hadinitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(hadinitemsList.size() - ir.getTotal());
						} else if(selectionType == 5){
							adapter = new SaleWorkBenchDriveAppointAdapter(SaleWorkBenchDriveAppointActivity.this,
									hadcanceitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(hadcanceitemsList.size() - ir.getTotal());
						}
				    } else {
				    	// First load and pull-to-refresh bind the chosen list and jump to the top.
				    	if(selectionType == 0){
				    		adapter = new SaleWorkBenchDriveAppointAdapter(SaleWorkBenchDriveAppointActivity.this,
				    				ir.getItems());
				    		mCustomListView.setAdapter(adapter);
				    		mCustomListView.setSelection(0);
				    	} else if(selectionType == 1){
				    		adapter = new SaleWorkBenchDriveAppointAdapter(SaleWorkBenchDriveAppointActivity.this,
				    				notfixitemsList);
				    		mCustomListView.setAdapter(adapter);
				    		mCustomListView.setSelection(0);
				    	}  else if(selectionType == 2){
				    		adapter = new SaleWorkBenchDriveAppointAdapter(SaleWorkBenchDriveAppointActivity.this,
				    				hadsureitemsList);
				    		mCustomListView.setAdapter(adapter);
				    		mCustomListView.setSelection(0);
				    	} else if(selectionType == 3){
				    		adapter = new SaleWorkBenchDriveAppointAdapter(SaleWorkBenchDriveAppointActivity.this,
				    				hadnotinitemsList);
				    		mCustomListView.setAdapter(adapter);
				    		mCustomListView.setSelection(0);
				    	} else if(selectionType == 4){
				    		adapter = new SaleWorkBenchDriveAppointAdapter(SaleWorkBenchDriveAppointActivity.this,
				    				hadinitemsList);
				    		mCustomListView.setAdapter(adapter);
				    		mCustomListView.setSelection(0);
				    	} else if(selectionType == 5){
				    		adapter = new SaleWorkBenchDriveAppointAdapter(SaleWorkBenchDriveAppointActivity.this,
				    				hadcanceitemsList);
				    		mCustomListView.setAdapter(adapter);
				    		mCustomListView.setSelection(0);
				    	}
				    }
					// These end the pull or load-more indicators in the list view. With both flags
					// true, both calls run.
					if (ontoprefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}
				} else {
					// Failure undoes the page increase so a retry asks for the same page again;
					// index 3 goes back to 2. The server's message is shown when present,
					// otherwise a generic request error.
					if (ontoprefresh)
						mCustomListView.onRefreshComplete();
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						if (index > 1)
							index--;
					}
					if(ir.getMsg() != null){
						Toast.makeText(getApplicationContext(), ir.getMsg(), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.requesterror),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// The request thread threw an exception. The page rollback and indicator reset match
			// the failure branch, and a generic link error toast is shown.
			case 30:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				if (ontoprefresh)
					mCustomListView.onRefreshComplete();
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					if (index > 1)
						index--;
				}
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	// 请求webserver
	class RequestThread implements Runnable {
		@Override
		public void run() {
			// Builds the form: aid and advid come from returnResult, uid is added only when
			// non-empty, menuid only when the stored role code is "6", and page comes from index.
			// Any exception, including a null userid, becomes message 30 with its text in obj. The
			// finally block always posts a message, so busy is always released.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=prom&code=alist";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				if(!userid.equals("")){
					parames.add(new BasicNameValuePair("uid", userid));
				}
				SharedPreferences p = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				String roleCode = p.getString("rolecode", "");
				if (roleCode.equals("6")) {
					parames.add(new BasicNameValuePair("menuid", roleCode));
				}
				parames.add(new BasicNameValuePair("page", index + ""));
			
				String temp = Netlibrary.PostData2Url(api, parames);
				ir = JsonHelper.toSaleWorkBenchDriveAppointListReturn(temp);

				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}
	
	
	/**
	 * Builds a new popup on every tap of the title bar and shows it below the tapped view. Its six
	 * options are wired to this activity's onClick.
	 */
	private void initPopWindow(Context context, View x) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View popupWindow_view = layoutInflater.inflate(R.layout.driveappoint_selection_pop, null, false);

		mPopupWindow = new PopupWindow(popupWindow_view,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// A fully transparent background lets the popup close when the user touches outside it.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(x, 0, 0);
			// Focusable is turned back off right after showing; the popup stays outside-touchable.
			mPopupWindow.setFocusable(false);
		} 
		
		// 初始化popupWindow
		allcomment = (TextView) popupWindow_view
				.findViewById(R.id.selection_one);
		allcomment.setOnClickListener(this);

		notfix = (TextView) popupWindow_view
				.findViewById(R.id.selection_two);
		notfix.setOnClickListener(this);
		
		hadsure = (TextView) popupWindow_view
				.findViewById(R.id.selection_three);
		hadsure.setOnClickListener(this);
		
		hadnotin = (TextView) popupWindow_view
				.findViewById(R.id.selection_four);
		hadnotin.setOnClickListener(this);
		
		hadin = (TextView) popupWindow_view
				.findViewById(R.id.selection_five);
		hadin.setOnClickListener(this);
		
		hadcancel = (TextView) popupWindow_view
				.findViewById(R.id.selection_six);
		hadcancel.setOnClickListener(this);
   }
	
}
