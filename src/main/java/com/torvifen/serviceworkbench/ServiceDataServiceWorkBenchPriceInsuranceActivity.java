/*
 * Shows a paged list of price-enquiry items fetched from a server, with a popup filter that
 * switches the list between all items and four subsets chosen by item status. initData, a
 * pull-to-refresh or a load-more gesture starts a RequestThread on a background thread. That
 * thread posts the page number and identifiers, parses the reply into ir, and sends message 4, or
 * 30 on any exception, to the UIHandler. The handler splits each page's items into five lists,
 * rebuilds the adapter for the current selectionType and closes the active gesture. The busy flag,
 * index, ontoprefresh and onbottomrefresh are shared by the listeners, the thread and the handler,
 * and busy keeps at most one request running.
 */
package com.torvifen.serviceworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.managerclient.R;
import com.torvifen.adapter.ServiceWorkBenchPriceInsuranceAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.torvifen.view.CustomListView.OnLoadMoreListener;
import com.torvifen.view.CustomListView.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServiceDataServiceWorkBenchPriceInsuranceActivity extends Activity implements OnClickListener{
    private ImageButton gobackButton;
    private TextView title;
	private TextView noData;
	private ProgressBar progressBar;
	private View nodataView;
	private PopupWindow mPopupWindow;
	private TextView allcomment;	
	private TextView goodcomment;
	private TextView midcomment;
	private TextView yetbuy;
	private TextView badcomment;
	
	/**
	 * Replaced on every refresh and load-more; RequestThread reads this field only when it sends
	 * its result, so the message goes to whichever instance is current then.
	 */
	private UIHandler handler;
    private RequestThread requestThread;
	
    /**
     * One-based page number sent as "page": reset to 1 on refresh, raised by one on load-more, and
     * lowered again when a load-more fails while it is above 1.
     */
    private int index = 1;
    /**
     * Index of the active filter: 0 to 4 select allitemsList, notfixitemsList, hadsureitemsList,
     * hadbuyitemsList and hadcanceitemsList in that order.
     */
    private int selectionType = 0;
	private String count;
    /**
     * busy is set before a thread starts and cleared by the handler on both outcomes. ontoprefresh
     * is cleared by load-more, while onbottomrefresh, once set by load-more, is not cleared
     * anywhere in this class.
     */
    private boolean busy,onbottomrefresh,ontoprefresh;
	
	private ServiceWorkBenchPriceInsuranceAdapter adapter;
	/**
	 * True only between onResume and onPause; it is static, so other classes can read it without
	 * an instance.
	 */
	public static boolean isForeground = false;
	private CustomListView mCustomListView;
	private RelativeLayout topselectionType;
	
	
	/**
	 * Holds every item from every page loaded since the last refresh; the four lists below hold
	 * the same item objects, filtered by an exact match on their status text.
	 */
	public ArrayList<SaleWorkBenchPriceEnquiryListItem > allitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();
	public ArrayList<SaleWorkBenchPriceEnquiryListItem > notfixitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();	
	public ArrayList<SaleWorkBenchPriceEnquiryListItem > hadsureitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();	
	public ArrayList<SaleWorkBenchPriceEnquiryListItem > hadbuyitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();
	public ArrayList<SaleWorkBenchPriceEnquiryListItem > hadcanceitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();
	
	private MainReturn returnResult;
	private String stype,reportType;
	private String rtype;
	private String userid;
	/**
	 * The value 1000 switches on report mode: two extra intent values are read, three extra
	 * request parameters are sent, and both values are passed on to the detail screen.
	 */
	private int position;
	private SaleReportUserReportItem reportListItem;
	private String dtype;
	/**
	 * Written by the background thread just before it sends message 4 and read by the handler on
	 * the main thread.
	 */
	private SaleWorkBenchPriceEnquiryListReturn ir;
	
	/**
	 * Set when a row opens the detail screen, so that onPause plays the forward transition.
	 */
	private boolean gotoNext = false;
 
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
		// A forward transition is used when either the adapter or a row click has flagged
		// navigation; otherwise the back transition is used. Only the adapter's flag is reset
		// afterwards.
		if((adapter!=null && adapter.getGoToNext()) || gotoNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, com.torvifen.managerclient.R.anim.push_left_out);
		} else {
		   overridePendingTransition(com.torvifen.managerclient.R.anim.push_right_in, com.torvifen.managerclient.R.anim.push_right_out);
		}
		if(adapter!=null)
		    adapter.setGoToNext(false);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serviceworkbenchpriceinsurance);
   
		initView();
		initData();
    }

	private void initView() {
		// getExtras() must not be null here, so the launching intent has to carry returnResult,
		// position and uid.
		returnResult = (MainReturn)getIntent().getExtras().getSerializable("returnResult");

		position = getIntent().getExtras().getInt("position");
		userid = getIntent().getExtras().getString("uid");
		if(position==1000) {
			reportListItem = (SaleReportUserReportItem)getIntent().getExtras().getSerializable("saleReportUserReportItem");
			dtype = getIntent().getExtras().getString("dtype");
		}
		
		gobackButton = (ImageButton) findViewById(R.id.reply_back);
		gobackButton.setOnClickListener(this);
		
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);	
		topselectionType= (RelativeLayout) findViewById(R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);
	
		title = (TextView) findViewById(R.id.reply_title);
		
		nodataView = findViewById(R.id.nodata_view);
		noData = (TextView) findViewById(R.id.reply_item_empty);
		mCustomListView = (CustomListView)findViewById(R.id.callListView);
		// A refresh runs only when the network type is not 0 and no request is running; it goes
		// back to page 1, and ontoprefresh makes the handler clear all five lists before adding
		// the reply.
		mCustomListView.setOnRefreshListener(new OnRefreshListener() {
						
						@Override
						public void onRefresh() {
							if(CSTNet.getNetType(getApplicationContext()) !=0)
							{
							  if(!busy)
							  {
								   busy = true;
								   index = 1;
								   requestThread = new RequestThread();
						           new Thread(requestThread).start();
							 
						           handler = new UIHandler();
						           ontoprefresh = true;
							  }
							}else {
								Toast.makeText(getApplicationContext(), getString(R.string.neterror),Toast.LENGTH_SHORT).show();
							}							
						}
					});
				mCustomListView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long arg3) {

						// list position 0 is the refresh header
						if((position -1)>0 || (position -1)==0)
						{
							gotoNext=true;
							SaleWorkBenchPriceEnquiryListItem callitem = (SaleWorkBenchPriceEnquiryListItem) adapter.getItem(position-1);
							
							Intent intent = new Intent(ServiceDataServiceWorkBenchPriceInsuranceActivity.this,ServiceDataPriceInsuranceDetailActivity.class);									
					    	Bundle bundle = new Bundle();
					    	// Integer.valueOf throws NumberFormatException if the item's isread
					    	// text is not an integer.
					    	bundle.putInt("pricetype", Integer.valueOf(callitem.getIsread()));
					    	bundle.putString("remarks","");
					    	bundle.putInt("position", ServiceDataServiceWorkBenchPriceInsuranceActivity.this.position);
					    	if(ServiceDataServiceWorkBenchPriceInsuranceActivity.this.position==1000) {
					    		bundle.putString("dtype",ServiceDataServiceWorkBenchPriceInsuranceActivity.this.dtype);
					    		bundle.putSerializable("saleReportUserReportItem", ServiceDataServiceWorkBenchPriceInsuranceActivity.this.reportListItem);	
					    	}
					    	bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", callitem);
					    	bundle.putSerializable("returnResult", ServiceDataServiceWorkBenchPriceInsuranceActivity.this.returnResult);
					    	intent.putExtras(bundle);
					    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    	startActivity(intent);
						}
					}          	  
	   });
	}
        
	/**
	 * The first load shows the progress bar. The handler is created before the thread starts so
	 * that the thread's finally block has a target. Without a network the user only sees a toast,
	 * and the list stays empty.
	 */
	private void initData() {
		handler = new UIHandler();
		if(CSTNet.getNetType(this) !=0)
		{
		   if(!busy)	
		   {
			   busy = true;
		       progressBar.setVisibility(View.VISIBLE);

		       requestThread = new RequestThread();
		       new Thread(requestThread).start();
		   }
		}
		else {
			Toast.makeText(ServiceDataServiceWorkBenchPriceInsuranceActivity.this,this.getString(R.string.neterror),Toast.LENGTH_SHORT).show();
		}
	}  
	
	/**
	 * Each popup entry dismisses the popup, stores selectionType and binds a new adapter to a list
	 * that is already loaded, without sending a request. mPopupWindow is set by initPopWindow,
	 * which runs when the title bar is tapped and before any entry can be clicked.
	 */
	public void onClick(View v) {
		switch (v.getId()) 
		{
		        case R.id.xiaoshou_top_selection_type:
		        	initPopWindow(getApplicationContext(),v);
		        	break;	
			    case R.id.selection_one:	
			    	title.setText("续保询价");
		        	this.mPopupWindow.dismiss();
		        	selectionType = 0;
		        	
		        	adapter = new ServiceWorkBenchPriceInsuranceAdapter(ServiceDataServiceWorkBenchPriceInsuranceActivity.this,allitemsList);
		        	this.mCustomListView.setAdapter(adapter);	
			    	break;	
			    case R.id.selection_two:
			    	title.setText("待处理");
		        	this.mPopupWindow.dismiss();
		        	selectionType = 1;
		        	
		        	adapter = new ServiceWorkBenchPriceInsuranceAdapter(ServiceDataServiceWorkBenchPriceInsuranceActivity.this,notfixitemsList);
		        	this.mCustomListView.setAdapter(adapter);
			    	break;	
			    case R.id.selection_three:
			    	title.setText("已报价");
		        	this.mPopupWindow.dismiss();
		        	selectionType = 2;
		        	
		        	adapter = new ServiceWorkBenchPriceInsuranceAdapter(ServiceDataServiceWorkBenchPriceInsuranceActivity.this,hadsureitemsList);
		        	this.mCustomListView.setAdapter(adapter);
			    	break;
			    case R.id.selection_four:	
			    	title.setText("已购买");
		        	this.mPopupWindow.dismiss();
		        	selectionType = 3;
		        	
		        	adapter = new ServiceWorkBenchPriceInsuranceAdapter(ServiceDataServiceWorkBenchPriceInsuranceActivity.this,hadbuyitemsList);
		        	this.mCustomListView.setAdapter(adapter);	
			    	break;	
			    case R.id.selection_five:	
			    	title.setText("无效询价");
		        	this.mPopupWindow.dismiss();
		        	selectionType = 4;
		        	
		        	adapter = new ServiceWorkBenchPriceInsuranceAdapter(ServiceDataServiceWorkBenchPriceInsuranceActivity.this,hadcanceitemsList);
		        	this.mCustomListView.setAdapter(adapter);
			    	break;	
			    case R.id.reply_back: 
				    goBack();
					break;
		    default:
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through goBack and consumed by returning true, so the default key
		// handling never runs for it.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			goBack();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void goBack()
	{
		this.onBackPressed();
	}
	/**
	 * Builds a new popup on every tap of the title bar. The labels are set in code, and every
	 * entry routes its click back to onClick with its own view id.
	 */
	private void initPopWindow(Context context, View v){
		   LayoutInflater mLayoutInflater = LayoutInflater.from(context);
	       View vPopWindow= mLayoutInflater.inflate(R.layout.complain_selection_pop, null);
	       
	       mPopupWindow = new PopupWindow(vPopWindow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	       // A fully transparent background drawable, together with the focusable and
	       // outside-touchable flags, lets a tap outside the popup dismiss it.
	       ColorDrawable dw = new ColorDrawable(0x00000000);
	       mPopupWindow.setBackgroundDrawable(dw);
	       mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);      	
	       mPopupWindow.setFocusable(true);
	       mPopupWindow.setOutsideTouchable(true);
	       mPopupWindow.update();
	       if(!mPopupWindow.isShowing()){
	    	   mPopupWindow.showAsDropDown(v, 0, 0);
	    	   mPopupWindow.setFocusable(false);    
	       }	
	       
	       allcomment = (TextView)vPopWindow.findViewById(R.id.selection_one);
	       allcomment.setText("全部");
	       allcomment.setOnClickListener(this);
	       goodcomment = (TextView)vPopWindow.findViewById(R.id.selection_two);
	       goodcomment.setText("待处理");
	       goodcomment.setOnClickListener(this);
	       midcomment = (TextView)vPopWindow.findViewById(R.id.selection_three);
	       midcomment.setText("已报价");
	       midcomment.setOnClickListener(this);
	       yetbuy = (TextView)vPopWindow.findViewById(R.id.selection_four);
	       yetbuy.setText("已购买");
	       yetbuy.setOnClickListener(this);
	       badcomment = (TextView)vPopWindow.findViewById(R.id.selection_five);
	       badcomment.setText("无效询价");
	       badcomment.setOnClickListener(this);
	}
	
	/**
	 * Runs off the main thread. It must not touch views; it only fills ir and sends one message.
	 */
	class RequestThread implements Runnable{
		public void run(){
			String api;
			String temp;			
			Message msg = new Message();
			try{
				api = "http://203.0.113.10/5/index.php?mod=op&code=xj";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				parames.add(new BasicNameValuePair("uid", userid));
				
				
				String teamrolecode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("rolecode","");
				// Report mode adds stype "1", the report item's date as "time" when that item is
				// present, and dtype.
				if(position==1000) {
					parames.add(new BasicNameValuePair("stype", "1"));
					if(ServiceDataServiceWorkBenchPriceInsuranceActivity.this.reportListItem!=null) {
					   parames.add(new BasicNameValuePair("time", reportListItem.getDate()));
					}
					parames.add(new BasicNameValuePair("dtype", dtype));
				}
				
				parames.add(new BasicNameValuePair("page", String.valueOf(index)));
				temp = Netlibrary.PostData2Url(api,parames);
				ir = JsonHelper.toSaleWorkBenchPriceEnquiryListReturn(temp);			
				// 4 marks success, and ir has already been assigned at this point.
				msg.what = 4;
				
			}catch(Exception e)
			{
				// Any exception, whether from the network, parsing or a null returnResult, becomes
				// message 30 with the exception text in obj. The return inside catch still runs
				// the finally block, so exactly one message is always sent.
				msg.obj = e.getMessage();
				msg.what = 30;
				return;
			}
			finally 
			{
				handler.sendMessage(msg);
			}
		}
	}
	
    @SuppressLint("HandlerLeak")
	class UIHandler extends Handler{
	    public UIHandler(){
	    
	    }
	    public UIHandler(Looper looper){
	           super(looper);
	    }    
	    @Override
	    public void handleMessage(Message msg) {
           switch(msg.what){
               case 4:
            	   // busy is cleared first so that a new gesture can start, whatever the reply
            	   // contains.
            	   busy = false;
            	   if(progressBar!=null)
            	   {
            	      progressBar.setVisibility(View.INVISIBLE);
            	   }
            	   
            	   // Only a reply whose sys block is present and whose ret equals 100 is applied;
            	   // any other reply goes to the failure branch below.
            	   if(ir.getSys()!=null&&ir.getSys().getRet() ==100)
            	   {
            		    // A refresh replaces the content, so all five lists are cleared; a
            		    // load-more leaves them as they are and appends to them.
            		    if(ontoprefresh) {
							allitemsList.clear();
							notfixitemsList.clear();
							hadsureitemsList.clear();
							hadbuyitemsList.clear();
	            	    	hadcanceitemsList.clear();
						}

						// The empty view appears only when the first page has no items; an empty
						// later page leaves the earlier rows visible.
						if(ir.getItems().size()==0 && index == 1)
						{
							nodataView.setVisibility(View.VISIBLE);
						}
						else
						{
							nodataView.setVisibility(View.GONE);
						}

						// Every item goes into allitemsList and into at most one subset, because
						// its status can match only one of the four strings. A null status would
						// throw NullPointerException here.
						for(int i=0;i<ir.getItems().size();i++) {
							allitemsList.add(ir.getItems().get(i));
							if(ir.getItems().get(i).getStatus().equals("待处理")) {
								notfixitemsList.add(ir.getItems().get(i));
							}
							if(ir.getItems().get(i).getStatus().equals("已报价")) {
								hadsureitemsList.add(ir.getItems().get(i));
							}
							if(ir.getItems().get(i).getStatus().equals("已购买")) {
								hadbuyitemsList.add(ir.getItems().get(i));
							}
							if(ir.getItems().get(i).getStatus().equals("无效询价")) {
								hadcanceitemsList.add(ir.getItems().get(i));
							}
						}

							// A reply whose total is below 20 turns load-more off; otherwise
							// load-more is turned on and its listener is installed again.
							if(ir.getTotal() < 20)
							{
								mCustomListView.setCanLoadMore(false);
							}
							else
							{
								mCustomListView.setCanLoadMore(true);
								mCustomListView.setOnLoadListener(new OnLoadMoreListener() {

									@Override
									public void onLoadMore() {
										// Load-more raises index before the request starts, which
										// is why the failure paths lower it again.
										if(CSTNet.getNetType(getApplicationContext()) !=0)
										{
										  if(!busy)
										  {
											   busy = true;
									           index++;
									           requestThread = new RequestThread();
									           new Thread(requestThread).start();

									           handler = new UIHandler();
									           ontoprefresh = false;
									           onbottomrefresh = true;
										  }
										}else {
											Toast.makeText(getApplicationContext(), getString(R.string.neterror),Toast.LENGTH_SHORT).show();
										}

									}
								});
							}

						     // After a load-more, the adapter is rebuilt on the accumulated list
						     // and the selection is moved to size minus total. For example, with
						     // 40 rows after the second page and a total of 20, setSelection gets
						     // 20.
						     if(onbottomrefresh) {
						    	 if(selectionType==0) {
						    		 adapter = new ServiceWorkBenchPriceInsuranceAdapter(ServiceDataServiceWorkBenchPriceInsuranceActivity.this,allitemsList);
									 mCustomListView.setAdapter(adapter);
									 mCustomListView.setSelection(allitemsList.size()-ir.getTotal());
						    	 } else	 if(selectionType==1) {
						    		 adapter = new ServiceWorkBenchPriceInsuranceAdapter(ServiceDataServiceWorkBenchPriceInsuranceActivity.this,notfixitemsList);
									 mCustomListView.setAdapter(adapter);
									 mCustomListView.setSelection(notfixitemsList.size()-ir.getTotal());
						    	 } else	 if(selectionType==2) {
						    		 adapter = new ServiceWorkBenchPriceInsuranceAdapter(ServiceDataServiceWorkBenchPriceInsuranceActivity.this,hadsureitemsList);
									 mCustomListView.setAdapter(adapter);
									 mCustomListView.setSelection(hadsureitemsList.size()-ir.getTotal());
						    	 } else	 if(selectionType==3) {
						    		 adapter = new ServiceWorkBenchPriceInsuranceAdapter(ServiceDataServiceWorkBenchPriceInsuranceActivity.this,hadbuyitemsList);
									 mCustomListView.setAdapter(adapter);
									 mCustomListView.setSelection(hadbuyitemsList.size()-ir.getTotal());
						    	 } else	 if(selectionType==4) {
						    		 adapter = new ServiceWorkBenchPriceInsuranceAdapter(ServiceDataServiceWorkBenchPriceInsuranceActivity.this,hadcanceitemsList);
									 mCustomListView.setAdapter(adapter);
									 mCustomListView.setSelection(hadcanceitemsList.size()-ir.getTotal());
						    	 }
							 } else {
								// After the first load or a refresh, filter 0 binds the current
								// page's items from ir.getItems(), while filters 1 to 4 bind their
								// subset lists; every branch scrolls to the top.
								if(selectionType==0) {
					    		 adapter = new ServiceWorkBenchPriceInsuranceAdapter(ServiceDataServiceWorkBenchPriceInsuranceActivity.this,ir.getItems());
								 mCustomListView.setAdapter(adapter);
								 mCustomListView.setSelection(0);
					    	 } else	 if(selectionType==1) {
					    		 adapter = new ServiceWorkBenchPriceInsuranceAdapter(ServiceDataServiceWorkBenchPriceInsuranceActivity.this,notfixitemsList);
								 mCustomListView.setAdapter(adapter);
								 mCustomListView.setSelection(0);
					    	 } else	 if(selectionType==2) {
					    		 adapter = new ServiceWorkBenchPriceInsuranceAdapter(ServiceDataServiceWorkBenchPriceInsuranceActivity.this,hadsureitemsList);
								 mCustomListView.setAdapter(adapter);
								 mCustomListView.setSelection(0);
					    	 } else	 if(selectionType==3) {
					    		 adapter = new ServiceWorkBenchPriceInsuranceAdapter(ServiceDataServiceWorkBenchPriceInsuranceActivity.this,hadbuyitemsList);
								 mCustomListView.setAdapter(adapter);
								 mCustomListView.setSelection(0);
					    	 } else	 if(selectionType==4) {
					    		 adapter = new ServiceWorkBenchPriceInsuranceAdapter(ServiceDataServiceWorkBenchPriceInsuranceActivity.this,hadcanceitemsList);
								 mCustomListView.setAdapter(adapter);
								 mCustomListView.setSelection(0);
					    	 }
							}



							// The list view is told the gesture has finished so that it hides the
							// matching refresh or load-more indicator.
							if(ontoprefresh) {
								 adapter.notifyDataSetChanged();
								 mCustomListView.onRefreshComplete();
							}

							if(onbottomrefresh) {
								 adapter.notifyDataSetChanged();
								 mCustomListView.onLoadMoreComplete();
							}

            	   }else
            	   {
            		   // On a failed reply the active indicator is closed, and a failed load-more
            		   // lowers index so the same page is asked for again. For example, if
            		   // load-more moved index from 2 to 3, it goes back to 2.
            		   if(ontoprefresh)
            			   mCustomListView.onRefreshComplete();
            		   if(onbottomrefresh)
            		   {
            			   mCustomListView.onLoadMoreComplete();
            			   if(index > 1)
            				   index--;
            		   }
            		   Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
            	   }
				   break; 	   
	           case 30:{
	        	   // The same cleanup as a failed reply, but with a connection-error toast; the
	        	   // exception text in msg.obj is not shown to the user.
	        	   busy = false;
	        	   if(progressBar!=null)
	        	   {
	        	      progressBar.setVisibility(View.INVISIBLE);
	        	   }
	        	   if(ontoprefresh)
	        		   mCustomListView.onRefreshComplete();
	        	   if(onbottomrefresh)
	        	   {
	        		   mCustomListView.onLoadMoreComplete();
	        		   if(index > 1)
	        			   index--;
	        	   }
	        	   Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
	           }
            }
       }
    }
}
