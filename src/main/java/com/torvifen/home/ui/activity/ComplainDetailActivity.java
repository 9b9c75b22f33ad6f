/*
 * Shows one complaint record passed in through the launching Intent and lets the user move its
 * handling state forward on a server. initData fills the screen from the extras and picks which
 * buttons show from the record's status text. onClick maps the pressed button to a status code and
 * opens a popup where a note is typed; postComplainToServer then runs RequestThread off the main
 * thread, which posts the form and hands the parsed reply to UIHandler on the main thread. The
 * status, mark, appointStatus and noType fields carry state across these steps, and busy stops a
 * second request from starting while one is running.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchCommentListItem;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ComplainDetailActivity extends Activity implements View.OnClickListener{

	private TextView order;
	private TextView chepai_tv;
	private TextView arrivetime_tv;
	private TextView name_tv;
	private TextView serviceproject_tv;
	private TextView licheng;
	private TextView fix_tv;
	private TextView beizhu_tv;
	private Button cancelButton;
	private Button okButton;
	/**
	 * Set true when a request thread starts and cleared only when UIHandler receives message 4 or
	 * 30.
	 */
	private boolean busy = false;
	private UIHandler handler;
	private RequestThread requestThread;
	private PopupWindow mPopupWindow;
	private TextView titletv;
	/**
	 * Trimmed popup text; sent as the "mark" parameter and shown as the remark after a successful
	 * update.
	 */
	private String mark;
	private String aid;
	private TextView ordertv;
	private TextView tousutv;
	/**
	 * Set just before leaving for the call or follow-up screen so that onResume reloads the
	 * remark; every onResume resets it.
	 */
	private boolean gotoNext = false;
	private TextView chepai;
	private TextView arrivetime;
	private View arriveshopstatus_ll;
	private View beizhu_ll;
	private View fix_ll;
	private String remarks;
	private int priceType;
	private int position;
	private ImageButton goback;
	private ImageButton close;
	private Button sendpriceButton;
	private ProgressBar progressBar;
	private EditText baojiaEditText;
	/**
	 * Written by RequestThread on the worker thread and read by UIHandler only after message 4
	 * arrives.
	 */
	private SendFeedBackReturn sendFeedBackReturn;
	/**
	 * One of "1", "2" or "3", chosen in onClick and read later by both RequestThread and
	 * UIHandler.
	 */
	private String status;
	private MainReturn returnResult;
	/**
	 * Becomes 100 after a successful status "3" update; UIHandler checks it on the following
	 * status "1" reply.
	 */
	private int noType;
	/**
	 * Starts at 0. A successful status "3" reply sets it to 3, and the pleased "3" branch of
	 * onClick sets it to 30.
	 */
	private int appointStatus;
	private SaleWorkBenchCommentListItem saleWorkBenchCommentListItem;
	private ImageView callphoneIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById searches the content view.
		setContentView(R.layout.complaindetail);
		initView();
		initData();
	}
	
	public void initView() {
		goback = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		goback.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.cancelbutton);
		okButton = (Button) findViewById(R.id.okbutton);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		order=(TextView) findViewById(R.id.order);
		chepai_tv = (TextView) findViewById(R.id.chepai_tv);
		arrivetime_tv=(TextView) findViewById(R.id.arrivetime_tv);
		serviceproject_tv=(TextView) findViewById(R.id.serviceproject_tv);
		licheng=(TextView) findViewById(R.id.licheng);
		name_tv=(TextView) findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
		fix_tv=(TextView) findViewById(R.id.fix_tv);
		beizhu_tv=(TextView) findViewById(R.id.beizhu_tv);
		ordertv=(TextView) findViewById(R.id.ordertv);
		tousutv=(TextView) findViewById(R.id.tousutv);
		chepai=(TextView) findViewById(R.id.chepai);
		arrivetime=(TextView) findViewById(R.id.arrivetime);
		arriveshopstatus_ll=findViewById(R.id.arriveshopstatus_ll);
		beizhu_ll=findViewById(R.id.beizhu_ll);
		fix_ll=findViewById(R.id.fix_ll);
		beizhu_ll.setOnClickListener(this);
		callphoneIcon = (ImageView)findViewById(R.id.callphoneicon);
		callphoneIcon.setOnClickListener(this);
	}
	
	public void initData() {
	    // Both the "aid" string and the serialized list item must be present in the extras; every
	    // later step reads from them.
	    aid = this.getIntent().getExtras().getString("aid");
	    saleWorkBenchCommentListItem = (SaleWorkBenchCommentListItem) this.getIntent().getExtras().getSerializable("saleWorkBenchCommentListItem");
	    // The type text prefixes four labels. For a type "X", the labels read "X人", "X内容", "X对象"
	    // and "X时间".
	    if (saleWorkBenchCommentListItem.getType() !=null) {
	        ordertv.setText(saleWorkBenchCommentListItem.getType()+"人");
    		tousutv.setText(saleWorkBenchCommentListItem.getType()+"内容");
    		chepai.setText(saleWorkBenchCommentListItem.getType()+"对象");
    		arrivetime.setText(saleWorkBenchCommentListItem.getType()+"时间");
	    }
	    if (saleWorkBenchCommentListItem.getModel() !=null) {
	        chepai_tv.setText(saleWorkBenchCommentListItem.getModel());    
	    }
	    if (saleWorkBenchCommentListItem.getDate() !=null) {
    		arrivetime_tv.setText(saleWorkBenchCommentListItem.getDate());   
    	}
	    if (saleWorkBenchCommentListItem.getName() !=null) {
            name_tv.setText(saleWorkBenchCommentListItem.getName());    
        }
	    if (saleWorkBenchCommentListItem.getContent() !=null) {
            order.setText(saleWorkBenchCommentListItem.getContent());    
        }
	    if (saleWorkBenchCommentListItem.getChepai() !=null) {
            serviceproject_tv.setText(saleWorkBenchCommentListItem.getChepai());    
        }
	    if (saleWorkBenchCommentListItem.getTel() !=null) {
            licheng.setText(saleWorkBenchCommentListItem.getTel());    
        }
	    // The call icon is hidden when the phone number is null or only whitespace, so no empty
	    // number can be dialled.
	    if (saleWorkBenchCommentListItem.getTel()==null || saleWorkBenchCommentListItem.getTel().trim().equals(""))
	    {
	    	callphoneIcon.setVisibility(View.GONE) ;
	    }

	    if (saleWorkBenchCommentListItem.getPleaseString() !=null) {
            fix_tv.setText(saleWorkBenchCommentListItem.getPleaseString());    
        }
	    // The status text picks the layout. "已处理" and "已取消" hide the action row. "待处理" hides the
	    // remark row and relabels both buttons. "处理中" leaves only the ok button. Any other text
	    // keeps the layout as inflated.
	    if (saleWorkBenchCommentListItem.getPleaseString().trim().equals("已处理") || saleWorkBenchCommentListItem.getPleaseString().trim().equals("已取消"))
	    	{
	    	   fix_ll.setVisibility(View.GONE);
	    	}
	    else
	    {
	    	fix_ll.setVisibility(View.VISIBLE);	
	    	if(saleWorkBenchCommentListItem.getPleaseString().trim().equals("待处理") )
	    	{
	    		beizhu_ll.setVisibility(View.GONE);
	    		cancelButton.setText("设为无效");
	    		okButton.setText("确认受理");
	    	}
	    	if(saleWorkBenchCommentListItem.getPleaseString().trim().equals("处理中") )
	    	{
	    		cancelButton.setVisibility(View.GONE);
	    		okButton.setText("已处理");
	    	}
	    }
	    
	    // The literal text "null" is treated like a missing remark. remarks seeds the follow-up
	    // screen opened from beizhu_ll.
	    if (saleWorkBenchCommentListItem.getRemark() !=null && !saleWorkBenchCommentListItem.getRemark().equals("null")&&!saleWorkBenchCommentListItem.getRemark().equals("")) {
	    	remarks = saleWorkBenchCommentListItem.getRemark();
	    	beizhu_tv.setText(saleWorkBenchCommentListItem.getRemark());    
	    }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBack();
			break;
		case R.id.cancelbutton:
			status ="2";
			initPopupWindow(this, goback,"cancel");
			break;
		case R.id.okbutton:
		    // Trace: on a "待处理" record with appointStatus 0, the first ok press sends status "3".
		    // The success reply sets appointStatus to 3, so the next press takes the second branch
		    // and sends "1". If no branch matches, no popup opens.
		    if (saleWorkBenchCommentListItem.getPleaseString().equals("待处理") && appointStatus == 0)
            {
                status ="3";
                initPopupWindow(this, goback,"ok");
                break;
            }
		    else if (appointStatus ==3)
		    {
		        status ="1";
		        initPopupWindow(this, goback,"ok");   
		        break;
		    }
		    else if(saleWorkBenchCommentListItem.getPleased().equals("3"))
		    {
		    	status ="1";
		    	// The value 30 marks this path so that UIHandler's status "1" branch can recognise
		    	// it after the reply.
		    	appointStatus = 30;
		        initPopupWindow(this, goback,"ok");   
		        break;
		    }
			break;
		case R.id.callphoneicon:
			// The number is dialled only after the user confirms in the dialog. ACTION_CALL needs
			// the CALL_PHONE permission to start a call directly.
			DialogTips dialog = new DialogTips(this, "亲，是否拨打手机号："+saleWorkBenchCommentListItem.getTel(),
					"确定", "取消", "提示", true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						String str_uri = "tel:" + saleWorkBenchCommentListItem.getTel();
						// The call screen counts as leaving the activity, so the remark is also
						// reloaded when the user returns.
						gotoNext = true;
						Intent callintent = new Intent(Intent.ACTION_CALL, Uri.parse(str_uri));
				        startActivity(callintent);
					}
				});
				dialog.show();
				
			break;
		case R.id.beizhu_ll:
			gotoNext = true;
			Intent intent = new Intent(getApplicationContext(),
					ServiceComplainBeiZhuActivity.class);
			// The follow-up screen receives the current remark and the ids it needs to identify
			// this complaint.
			Bundle bundle = new Bundle();
			bundle.putString("remarks", remarks);
			bundle.putInt("pricetype", priceType);
			bundle.putString("uid",saleWorkBenchCommentListItem.getUid());
			bundle.putString("id", saleWorkBenchCommentListItem.getId());
			bundle.putString("aid", aid);
			intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and true is returned, so the default back handling does not
		// also finish the activity.
		boolean rec = false;
	    if ( keyCode == KeyEvent.KEYCODE_BACK ) 
	    {
	    	onBack();
	        rec = true;
	    } 
	    else 
	    {
	        rec = super.onKeyDown(keyCode, event);
	    }
		return rec;
	}
	
	private void onBack() {
		Intent intent = new Intent(ComplainDetailActivity.this,ComplainListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("reporttype", "shouhou");
		bundle.putString("aid", aid);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		// Finishing means a later back press on the list does not return to this stale detail
		// screen.
		this.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The reload reads the remark saved locally for the stored "id" preference and this
		// complaint's uid. The remark text turns to the placeholder "添加跟进记录" when nothing usable
		// is found.
		if(gotoNext)
		{
			String userID = PreferenceManager.getDefaultSharedPreferences(
					getApplicationContext()).getString("id", "");
			CSTSQLiteDateBaseService dateBaseService = CSTSQLiteDateBaseService.getInstance(getApplicationContext());
			remarks = dateBaseService.getSerivceComplainRemark(userID,saleWorkBenchCommentListItem.getUid());

			if (remarks != null&&!remarks.equals("")&&!remarks.equals("null")) 
			{
				beizhu_tv.setText(remarks);
				beizhu_tv.setTextColor(getApplicationContext().getResources().getColor(com.baidu.navisdk.R.id.title_bar));	
			}else
			{
				beizhu_tv.setText("添加跟进记录");
				beizhu_tv.setTextColor(getApplicationContext().getResources().getColor(com.baidu.navisdk.R.id.content_message));
			}
			// This keeps the item's remark in step with what the screen now shows.
			saleWorkBenchCommentListItem.setRemark(remarks);
		}

		// Resetting the flag here means ordinary resumes skip the database read.
		gotoNext =false;
	}

	@Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
	/**
	 * A new popup is built on every call; x is only the anchor view used for showAtLocation.
	 */
	private void initPopupWindow(Context context, View x, String selectionType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View popupWindow = inflater.inflate(R.layout.cstguestaskpriceenquiry,
				null);
		mPopupWindow = new PopupWindow(popupWindow,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// A background drawable must be set for the outside-touch and focus settings to take
		// effect; the one used here is fully transparent.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimTop);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A freshly constructed popup is never showing yet, so this branch always runs.
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(x, Gravity.TOP, 0, 0);
			mPopupWindow.setFocusable(false);
		}

		// consume clicks on the popup content so they do not fall through
		popupWindow.setFocusable(true);
		popupWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		
		titletv=(TextView) popupWindow.findViewById(R.id.titlename);
		close=(ImageButton) popupWindow.findViewById(R.id.close);
		sendpriceButton = (Button) popupWindow.findViewById(R.id.sendprice_btn);
		progressBar = (ProgressBar) popupWindow.findViewById(R.id.login_processbar);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		
		sendpriceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// baojiaEditText is assigned further down, but still before any click on this
				// button can happen.
				mark = baojiaEditText.getText().toString().trim();
				// An empty note shows an input error and sends nothing.
				if (mark != null && !mark.equals("")) {
					postComplainToServer();
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.inputerror), Toast.LENGTH_SHORT)
							.show();
				}
			}

		});
		baojiaEditText = (EditText) popupWindow.findViewById(R.id.baojia_et);
		baojiaEditText.setHint("为此客户添加备注");
		if(selectionType.equals("cancel"))
		{
			titletv.setText("取消投诉");	
		}
		else
		{
			titletv.setText("处理投诉");	
		}
		
	}
	
	private void postComplainToServer()
	{
		// The handler is created on the main thread, so the no-argument constructor binds it to
		// the main looper, and the worker's message is handled there.
		handler = new UIHandler();
		// A network type of 0 is treated as no connection, and only a toast is shown.
		if(CSTNet.getNetType(this) != 0)
		{
			// While a request is running, further presses are ignored without any message.
			if(!busy)
			{
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}
	
	class RequestThread implements Runnable
	{
		@Override
		public void run() {
			Message msg = new Message();
			try {
			    String api = "http://203.0.113.10/5/index.php?mod=comment&code=tsupdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",aid));	
				parames.add(new BasicNameValuePair("id",saleWorkBenchCommentListItem.getId()));
				parames.add(new BasicNameValuePair("status",status));	
				parames.add(new BasicNameValuePair("mark",mark));
				// The prefix follows the status code; any other status sends no prefix.
				if(status.equals("1"))
				{
					parames.add(new BasicNameValuePair("prefix","【处理投诉】"));
				}
				else if(status.equals("2"))
				{
					parames.add(new BasicNameValuePair("prefix","【无效投诉】"));
				}
				else if(status.equals("3"))
				{
					parames.add(new BasicNameValuePair("prefix","【确认投诉】"));
				}
				
				String name = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("name", "");
				parames.add(new BasicNameValuePair("name",name));
				String temp = Netlibrary.PostData2Url(api, parames);
				// The reply is stored in the shared field before the message is sent, so the
				// handler reads a value that is already complete.
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;	
			}
			finally {
				// A handler is always set in postComplainToServer before this thread starts, so
				// the message is delivered.
				if(handler != null)
				{
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	class UIHandler extends Handler {

        public UIHandler(){}

        @SuppressLint("HandlerLeak")
        public UIHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3://验证失败
                    Toast.makeText(getApplicationContext(),getString(R.string.loginerror),Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // Clearing busy here lets the user submit again after any reply.
                    busy = false;
            		progressBar.setVisibility(View.GONE);
            		// A return code of 100 counts as success. A missing sys part or any other code
            		// shows a toast and leaves the popup open for another try.
            		if(sendFeedBackReturn.getSys() != null && 100 == sendFeedBackReturn.getSys().getRet())
            		{
            		    if (null != mPopupWindow)
                        {
                            mPopupWindow.dismiss();
                        }
            			fix_ll.setVisibility(View.GONE);
            			// A successful accept switches to the same layout that initData builds for
            			// "处理中". It also sets noType and appointStatus so that the next ok press
            			// sends status "1".
            			if(status.equals("3"))
            			{
                            arriveshopstatus_ll.setVisibility(View.VISIBLE);
                            beizhu_ll.setVisibility(View.VISIBLE);    
                            beizhu_tv.setText(mark);
                            fix_ll.setVisibility(View.VISIBLE);
                            fix_tv.setText("处理中");
                            noType = 100;
                            appointStatus = 3;
                            cancelButton.setVisibility(View.GONE);
                            okButton.setText("已处理");
            			}
            			else if(status.equals("2"))
            			{
            				// After a cancellation, the note is shown as the remark and the action
            				// row is hidden.
            				arriveshopstatus_ll.setVisibility(View.VISIBLE);
                            beizhu_ll.setVisibility(View.VISIBLE);    
                            beizhu_tv.setText(mark);
                            fix_tv.setText("已取消");
                            fix_ll.setVisibility(View.GONE);
            			}
            			else
            			{
            				// This is status "1" after an accept made on this screen. The break
            				// leaves the switch early, which skips the appointStatus 30 check
            				// below.
            				if(noType == 100)
                            {
                                if(appointStatus == 3)
                                {
                                    fix_tv.setText("已处理");
                                }
                                beizhu_tv.setText(mark);
                                fix_ll.setVisibility(View.GONE);
                                break;
                            }
                            // Here status "1" was reached through the pleased "3" branch of
                            // onClick, which set appointStatus to 30.
                            if(status.equals("1") && appointStatus == 30)
                            {
                                fix_tv.setText("已处理");
                                beizhu_tv.setText(mark);
                                fix_ll.setVisibility(View.GONE);
                            }
            			}
            		}
            		else
            		{
            			Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
            		}
                    break;
                case 30:
                    // On a failed request, busy and the spinner are reset, but the popup stays
                    // open with the typed note.
                    busy = false;
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),getString(R.string.linkerror), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    }
	
}
