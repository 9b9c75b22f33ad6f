/*
 * Shows four summary counts and a paged ranking list for the account whose aid arrives in the
 * launching intent. initView reads the intent and wires pull-to-refresh, and initData starts the
 * first request. A RequestThread posts aid and page, parses the reply into sr and sends message 4
 * or 30 to UIHandler on the main thread. Pull-to-refresh resets the page to 1 and sets
 * ontoprefresh so the accumulated list is cleared. After any reply whose total reaches 20, a
 * load-more listener increments the page and requests it, and the handler then appends that page
 * and rebuilds the adapter over the full list.
 */
package com.torvifen.datasale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.SaleManagerGuWenListAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleManagerRankItem;
import com.torvifen.model.SaleManagerRankReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SaleManagerGuWenActivity extends Activity
{

  private SaleManagerGuWenListAdapter adapter;
  /**
   * Holds all ranking items received since the last pull-to-refresh; each successful reply appends
   * to it.
   */
  public ArrayList<SaleManagerRankItem> allitemsList = new ArrayList<SaleManagerRankItem>();
  private TextView customers;
  private TextView tusers;
  private TextView ausers;
  private TextView cusers;
  /**
   * Set before a worker starts and cleared in both handler branches, so refresh and load-more are
   * ignored while a request is in flight.
   */
  private boolean busy;
  private TextView noData;
  private SaleManagerRankReturn sr;
  private CustomListView mCustomListView;
  private ProgressBar progressBar;
  private boolean onbottomrefresh;
  private boolean ontoprefresh;
  private View listview_header_title_view;
  private RequestThread requestThread;
  private UIHandler handler;
  private int index = 1;
  private boolean gotoNext;
  private MainReturn returnResult;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_salemanager_guwen);
    initView();
    initData();
    
  }
  private void initView(){
	  // The extras must hold "returnResult": its aid goes into every request, and the object
	  // itself is passed to each adapter.
	  returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
	  
	  this.customers = ((TextView)findViewById(R.id.company_item_fans));
	  this.tusers = ((TextView)findViewById(R.id.company_item_customers));
	  this.ausers = ((TextView)findViewById(R.id.company_item_binds));
	  this.cusers = ((TextView)findViewById(R.id.company_carstyle_binds));
	  this.noData = ((TextView)findViewById(R.id.reply_item_empty));
	  this.progressBar = ((ProgressBar)findViewById(R.id.login_processbar));
	  this.listview_header_title_view =
			  LayoutInflater.from(getApplicationContext()).inflate(R.layout.salemanager_listview_header_titleview, null);
	  this.mCustomListView = ((CustomListView)findViewById(R.id.callListView));
	  // A refresh resets index to 1 and sets ontoprefresh so the handler clears allitemsList
	  // before adding the new first page; with no network it only shows a toast.
	  this.mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener()
	    {
	  
	      public void onRefresh()
	      {
	        int netType = CSTNet.getNetType(SaleManagerGuWenActivity.this);
	        if (netType != 0) {
	          if (SaleManagerGuWenActivity.this.busy) {
	            return;
	          }
	          SaleManagerGuWenActivity.this.busy = true;
	          SaleManagerGuWenActivity.this.index = 1;
	          
	          SaleManagerGuWenActivity.this.requestThread = new RequestThread();
	          new Thread(SaleManagerGuWenActivity.this.requestThread).start();
	          // The worker reads the handler field only when it sends in its finally block, so it
	          // uses whichever instance is current at that moment. Every instance is created on
	          // the main thread.
	          SaleManagerGuWenActivity.this.handler = new UIHandler();
	          
	          SaleManagerGuWenActivity.this.ontoprefresh = true;
	        } else {
	          Toast.makeText(SaleManagerGuWenActivity.this, SaleManagerGuWenActivity.this.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
	        }
	      }
	    });
  }

  public void initData()
  {
	  // The handler is created on the main thread before the first worker starts, so replies are
	  // handled on the UI thread.
	  handler = new UIHandler();
	  int netType = CSTNet.getNetType(this);
	  if (netType != 0)
	    {
	      if (this.busy) {
	        return;
	      }
	      this.busy = true;
	      this.progressBar.setVisibility(View.VISIBLE);
	      
	      this.requestThread = new RequestThread();
	      new Thread(this.requestThread).start();
	    }
	    else {
	      Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
	    }
  }
  
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }
  protected void onPause() {
    super.onPause();

    MobclickAgent.onPause(this);
    // The transition is applied through getParent(), so this pause handling relies on the activity
    // running inside a parent activity.
    if ((this.adapter != null) && (this.adapter.getGoToNext())) {
      super.getParent().overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
    }
    else {
      super.getParent().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    if (this.adapter != null)
      this.adapter.setGoToNext(false);
  }

  class RequestThread implements Runnable
  {

    RequestThread()
    {
    }

    /**
     * On success sr holds the parsed reply and what is 4; on any exception the message text goes
     * into obj and what is 30. Either message is sent from the finally block.
     */
    public void run() {
      Message msg = new Message();
      try
      {
        String api = "http://203.0.113.10/5/index.php?mod=statis&code=advrank";
        List<NameValuePair> parames = new ArrayList<NameValuePair>();
        parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
        parames.add(new BasicNameValuePair("page", index+""));
        String temp = Netlibrary.PostData2Url(api, parames);
        sr = JsonHelper.toSaleManagerRankReturn(temp);
        msg.what = 4;
      } catch (Exception e) {
        msg.obj = e.getMessage();
        msg.what = 30;
      } finally {
        SaleManagerGuWenActivity.this.handler.sendMessage(msg);
      }
    }
  }

  @SuppressLint("HandlerLeak")
class UIHandler extends Handler
  {
    public UIHandler()
    {
    }

    public UIHandler(Looper looper)
    {
      super(looper);
    }

    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      // Success path: a missing sys, or a ret other than 100, ends any refresh or load-more
      // animation and stops here without changing the list.
      case 4:
    	  SaleManagerGuWenActivity.this.busy = false;
          SaleManagerGuWenActivity.this.progressBar.setVisibility(View.INVISIBLE);

          if ((SaleManagerGuWenActivity.this.sr.getSys() == null) || 
                  (100 != SaleManagerGuWenActivity.this.sr.getSys().getRet())) {
                Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
                if (ontoprefresh) {
                  mCustomListView.onRefreshComplete();
                }
                if (onbottomrefresh) {
                  mCustomListView.onLoadMoreComplete();
                }
                return;
              }
          // The four summary counts are taken from the reply each time, so the latest page also
          // updates the header figures.
          customers.setText(sr.getCustomers());
          tusers.setText(sr.getTelusers());
          ausers.setText(sr.getAdvusers());
          cusers.setText(sr.getCarusers());
          
          // Only a pull-to-refresh empties the accumulated list, so page 1 replaces what was there
          // instead of being appended to it.
          if (ontoprefresh) {
        	  allitemsList.clear();
		  }
          // The empty view appears only when page 1 has no items; an empty later page keeps the
          // rows already loaded.
          if((sr.getItems().size() == 0) && (index == 1)){
        	  noData.setVisibility(View.VISIBLE);
        	  
		  }else{
			  noData.setVisibility(View.GONE);
		  }
          for(int i=0;i<sr.getItems().size();i++){
        	  allitemsList.add(sr.getItems().get(i));
          }
          //总数少于20条时没有下一页
          if(sr.getTotal() < 20){
				mCustomListView.setCanLoadMore(false);
			}else{
				mCustomListView.setCanLoadMore(true);
				// Installed again after each successful reply; it increments index before starting
				// the worker and switches the mode flags to load-more.
				mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener(){
					@Override
					public void onLoadMore() {
						int netType = CSTNet.getNetType(getApplicationContext());
						if (netType != 0) {
							if (busy) {
								return;
							}
							busy = true;
							index ++;
							requestThread = new RequestThread();
							new Thread(requestThread).start();
							handler = new UIHandler(); 
							ontoprefresh = false;
							onbottomrefresh = true;
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
						}
					}
				});
				
			}
          // Once a load-more has run, the adapter is built over the accumulated list; otherwise it
          // shows only this page, scrolled to the top.
          if(onbottomrefresh){
              adapter = new SaleManagerGuWenListAdapter(SaleManagerGuWenActivity.this,allitemsList,returnResult);
              mCustomListView.setAdapter(adapter);
              mCustomListView.setSelection(allitemsList.size()-sr.getTotal());
			}else{
				adapter = new SaleManagerGuWenListAdapter(SaleManagerGuWenActivity.this,sr.getItems(),returnResult);
	              mCustomListView.setAdapter(adapter);
	              mCustomListView.setSelection(0);
			}
          if (ontoprefresh) {
                adapter.notifyDataSetChanged();
                mCustomListView.onRefreshComplete();
              }
              if (onbottomrefresh) {
            	  adapter.notifyDataSetChanged();
                  mCustomListView.onLoadMoreComplete();
              }
          break;
      // Failure path: clears busy, hides the spinner, ends whichever refresh or load-more is
      // showing and shows a link error toast, leaving the list and index as they were.
      case 30:
        SaleManagerGuWenActivity.this.busy = false;
        SaleManagerGuWenActivity.this.progressBar.setVisibility(View.INVISIBLE);
        if (ontoprefresh) {
          mCustomListView.onRefreshComplete();
        }
        if (onbottomrefresh) {
          mCustomListView.onLoadMoreComplete();
        }
        Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
      }
    }
  }
}
