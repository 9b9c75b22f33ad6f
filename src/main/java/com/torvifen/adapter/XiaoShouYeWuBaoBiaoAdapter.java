/*
 * Builds a three-page ViewPager of report tables for one `aid`. `baobiaoType` chooses the sales or
 * after-sales variant. Each page that gets instantiated starts its own `Download` thread. That
 * thread posts the `aid`, a timestamp and a page type to a report URL. It parses the reply into
 * `pages`, then messages `AdapterHandler`. The handler runs on the thread that built the adapter.
 * It looks the page view up in `mHashMap` by position and fills its ListView through
 * `XiaoShouYeWuBaoBiaoListAdapter`. Tapping a count cell in a row opens a detail Activity for that
 * row's item and sets `goToNext`.
 */
package com.torvifen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.dealerreport.AfterDealerReportSatisficeActivity;
import com.torvifen.dealerreport.DealerReportContinueInsuActivity;
import com.torvifen.dealerreport.DealerReportDriveAppointActivity;
import com.torvifen.dealerreport.DealerReportPriceEnquiryActivity;
import com.torvifen.dealerreport.DealerReportRepairAppointActivity;
import com.torvifen.dealerreport.DealerReportSatisficeActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.XiaoShouYeWuBaoBiaoListItem;
import com.torvifen.model.XiaoShouYeWuBaoBiaoListReturn;
import com.torvifen.utils.Netlibrary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Pager pages are keyed by position 0 to 2. That key is shared by `mHashMap`, `pages` and the
 * `arg1` of handler messages.
 */
public final class XiaoShouYeWuBaoBiaoAdapter extends PagerAdapter {


	
    /**
     * Created with no Looper, so it binds to the constructing thread's Looper. The adapter must
     * therefore be built on the UI thread for `handleMessage` to touch views.
     */
    private final AdapterHandler handler;
    /**
     * Holds the inflated page view per position so the handler can find it when that page's data
     * arrives.
     */
    private final HashMap<Integer, View> mHashMap;
    private final Context mContext;
    /**
     * Written by `Download` threads and read by the handler after message 4 arrives for the same
     * position.
     */
    private final HashMap<Integer, XiaoShouYeWuBaoBiaoListReturn> pages;
    private XiaoShouYeWuBaoBiaoListAdapter listAdapter;
    private Download download;
    private String aid,baobiaoType;
    /**
     * Set to true by every row click in the inner list adapter. The owner can read it through
     * `getGoToNext` and clear it with `setGoToNext`.
     */
    private boolean goToNext;
    private int type;
    
    public static final int NO_LOADED = 0;
	public static final int LOADING = 1;
	public static final int LOADED = 2;
	
    private int[] positionValue = new int[3];


    /**
     * `baobiaoType` must be non-null, because `instantiateItem`, `Download` and `getView` all call
     * `equals` on it.
     */
    public XiaoShouYeWuBaoBiaoAdapter(Context context,String aid,String baobiaoType) {
        this.mContext = context;
        this.mHashMap = new HashMap<Integer, View>();
        this.handler = new AdapterHandler();
        this.aid = aid;
        this.pages = new HashMap<Integer, XiaoShouYeWuBaoBiaoListReturn>();
        this.baobiaoType = baobiaoType;
    }  

    public void setGoToNext(boolean goToNext) {
		this.goToNext = goToNext;
	}

	public boolean getGoToNext() {
		return goToNext;
	}

    /**
     * Fixed at three pages. `Download.run` maps positions 0, 1 and 2 to request types 1, 2 and 3.
     */
    public int getCount() {
        return 3;
    }

    /**
     * `instantiateItem` returns the page view itself as the key object, so identity comparison is
     * enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Only detaches the view; its `mHashMap` entry is replaced the next time this position is
     * instantiated.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Each call inflates a fresh page with its progress bar showing and launches a new download.
     * Returning to a page after it was destroyed therefore fetches its data again.
     */
    @Override
    public Object instantiateItem(View container, int position) {
    	
        View itemview = LayoutInflater.from(mContext).inflate(R.layout.xiaoshouyewubaobiao_item, null);
        ProgressBar pb = ((ProgressBar) itemview.findViewById(R.id.reply_item_processbar));
		pb.setVisibility(View.VISIBLE);
		
        // For the after-sales variant, the second and third column titles are replaced with the
        // fixed strings below.
        if(baobiaoType.equals("shouhou"))
        {
			((TextView)itemview.findViewById(R.id.titletwo)).setText("养修预约");
			((TextView)itemview.findViewById(R.id.titlethree)).setText("续保询价");        	
        }

        // The view is registered before the thread starts, so the handler can always find it when
        // message 4 arrives.
        mHashMap.put(position, itemview);
        ((ViewPager) container).addView(itemview, 0);
        
        download = new Download(position);
    	download.start();
    	return itemview;
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
    }


    /**
     * Receives the outcome of each `Download`. Any exception thrown while updating the views is
     * caught and printed rather than propagated.
     */
    class AdapterHandler extends Handler {

        public AdapterHandler() {
            super();
        }

        public AdapterHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {

				// 3: load error, 4: page data loaded
				switch (msg.what) {

				// Download failure: `obj` carries the exception message, and `arg1` is not set.
				case 3: {
					
					Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					
	                break;
				}

				// Success: `arg1` is the page position whose result `Download` stored in `pages`
				// just before sending.
				case 4: {
					View itemview = mHashMap.get(msg.arg1);
					
					ProgressBar pb = ((ProgressBar) itemview.findViewById(R.id.reply_item_processbar));
					pb.setVisibility(View.INVISIBLE);
					
					// A new list adapter is built per loaded page and overwrites the shared
					// `listAdapter` field.
					listAdapter = new XiaoShouYeWuBaoBiaoListAdapter(mContext,aid,pages.get(msg.arg1).getItems(),baobiaoType);
					
					// An empty item list shows the empty-state view and leaves the ListView in its
					// layout's state.
					if (listAdapter.getCount()==0) {
						itemview.findViewById(R.id.reply_item_empty).setVisibility(View.VISIBLE);
					}
					else {
						ListView lv = (ListView) itemview.findViewById(R.id.replyitem_listview);	

						lv.setVisibility(View.VISIBLE);
						lv.setAdapter(listAdapter);
					
						listAdapter.notifyDataSetChanged();
					}

					mHashMap.put(msg.arg1, itemview);
					
					break;
				}

				default:
					break;
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One thread per instantiated page. It always ends by sending exactly one message to
     * `handler`, from `finally`.
     */
    class Download extends Thread {

        int position;

        public Download(int position) {
        	this.position = position;
        }

        public void run() {
            Message msg = new Message();
            int type = 0;
            
            try {
            	// Converts the 0-based position into the 1-based request type; for example,
            	// position 1 sends type=2.
            	if(position==0){
            		type=1;
            	}else if(1==position){
            		type=2;
            	}else if(2==position){
            		type=3;
            	}
            	
            	String url;
            	
                // Any `baobiaoType` other than "xiaoshou" falls through to the areport endpoint.
                if(baobiaoType.equals("xiaoshou"))
                {
                	url = "http://203.0.113.10/5/index.php?mod=op&code=sreport";            	
                }
                else
                {
                	url = "http://203.0.113.10/5/index.php?mod=op&code=areport";                	
                }
            	
            	List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("aid",aid));
				long timestamp=0;
				
				// The timestamp is the Calendar time after the adjustments below, in whole
				// seconds. For example, 5,000,123 ms becomes 5000. In each branch the added amount
				// is zero when the branch runs.
				Calendar   c=Calendar.getInstance();
				if(position == 0){
					c.add(Calendar.DATE,0-position);
					Date   today=c.getTime(); 
					timestamp = today.getTime()/1000; 
				}else if(position == 1){
					
					c.add(Calendar.MONTH,0);
					Date   today=c.getTime(); 
					timestamp = today.getTime()/1000; 
				}else if(position == 2){
					
					Date   today=c.getTime(); 
					timestamp = today.getTime()/1000; 
				}
				
				
				
				
			    // Parameters sent are `aid`, `time` and `type`, in that order, as form pairs.
			    params.add(new BasicNameValuePair("time", timestamp+""));
			    params.add(new BasicNameValuePair("type", type+""));
                String temp = Netlibrary.PostData2Url(url, params);
                
                XiaoShouYeWuBaoBiaoListReturn listReturn = JsonHelper.toXiaoShouYeWuBaoBiaoListReturn(temp);
                // The result is stored before `what` is set, so the handler only sees code 4 once
                // `pages` holds this position.
                pages.put(position, listReturn);
                msg.what = 4;
                msg.arg1 = position;

            } catch (Exception e) {
               // Network or parse failures end up here; the page's progress bar stays visible
               // because only code 4 hides it.
               msg.what = 3;
               msg.obj = e.getMessage();
               e.printStackTrace();
            } finally {
                handler.sendMessage(msg);
            }
        }
    }
    
	/**
	 * Builds rows for one page. It reads the outer `goToNext`, and launching uses its own
	 * `mContext`, which must be an Activity because of the cast in the click handlers.
	 */
	class XiaoShouYeWuBaoBiaoListAdapter extends BaseAdapter 
	{
		private final Context mContext;
		private final List<XiaoShouYeWuBaoBiaoListItem> replies;
		private String aid,baobiaoType;

		public XiaoShouYeWuBaoBiaoListAdapter(Context context,String aid,List<XiaoShouYeWuBaoBiaoListItem> items,String baobiaoType) {
			this.mContext = context;
			this.aid = aid;
			this.replies = items;
			this.baobiaoType = baobiaoType;
		}	

		@Override
		public int getCount() {
			return replies.size();
		}
		
		@Override
		public Object getItem(int position) {
			return replies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row view is inflated on every call, and `convertView` is not reused.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) 
		{	
			final XiaoShouYeWuBaoBiaoListItem reply = replies.get(position);
			
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			View view = inflater.inflate(R.layout.xiaoshouyewubaobiaolist, null);

	        TextView name = (TextView) view.findViewById(R.id.dealerreportdate);
	        name.setText(reply.getDate());

			TextView yuyueclick = (TextView)view.findViewById(R.id.dealerreportyuyue);
			
			// Sales rows show `getDy` in this cell and after-sales rows show `getYy`. A count of
			// zero disables the cell, so its click listener does not fire.
			if (baobiaoType.equals("xiaoshou")) 
			{
					yuyueclick.setText(reply.getDy()+"");
					if(reply.getDy() == 0)
					{
						yuyueclick.setEnabled(false);
						yuyueclick.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.content_message));
					}				
			}
			else
			{
					yuyueclick.setText(reply.getYy()+"");
					if(reply.getYy()==0)
					{
						yuyueclick.setEnabled(false);
						yuyueclick.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.content_message));
					}
			}
			// The Activity depends on the report type: the drive-appointment screen for sales, the
			// repair-appointment screen otherwise. The row item is passed under the key
			// "xiaoShouYeWuBaoBiaoListItem" together with `aid`.
			yuyueclick.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goToNext = true;
					Intent intent ;
					if(baobiaoType.equals("xiaoshou")){
						intent = new Intent(mContext,DealerReportDriveAppointActivity.class);
					}
					else
					{
						intent = new Intent(mContext,DealerReportRepairAppointActivity.class);						
					}
					
					Bundle bundle = new Bundle();    		
					bundle.putString("aid", aid);
					bundle.putSerializable("xiaoShouYeWuBaoBiaoListItem", reply);
					intent.putExtras(bundle);
				   	// NEW_TASK is added because the launch goes through a Context. The transition
				   	// override then requires `mContext` to be an Activity, otherwise a
				   	// ClassCastException is thrown.
				   	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);	
					((Activity)mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
								
				}
			});
			
			TextView xunjiaclick = (TextView)view.findViewById(R.id.dealerreportxunjia);
			
			// Sales rows show `getBc` and after-sales rows show `getXb`; zero disables the cell in
			// the same way as the first count.
			if (baobiaoType.equals("xiaoshou")) 
			{
				xunjiaclick.setText(reply.getBc()+"");
				if(reply.getBc()==0){
					xunjiaclick.setEnabled(false);
					xunjiaclick.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.content_message));
				}
			}
			else
			{
				xunjiaclick.setText(reply.getXb()+"");
				if(reply.getXb()==0){
					xunjiaclick.setEnabled(false);
					xunjiaclick.setTextColor(mContext.getResources().getColor(com.baidu.navisdk.R.id.content_message));
				}
			}
			xunjiaclick.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goToNext = true;
					Intent intent ;
					if(baobiaoType.equals("xiaoshou")){
						intent = new Intent(mContext,DealerReportPriceEnquiryActivity.class);
					}
					else
					{
						intent = new Intent(mContext,DealerReportContinueInsuActivity.class);						
					}				
					
					Bundle bundle = new Bundle();    		
					bundle.putString("aid", aid);
					bundle.putSerializable("xiaoShouYeWuBaoBiaoListItem", reply);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);	
					((Activity)mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			});
			
			TextView manyidu = (TextView)view.findViewById(R.id.dealerreportmanyidu);
			// This cell is never disabled, so it stays clickable whatever `getPer` returns.
			manyidu.setText(reply.getPer());
			manyidu.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goToNext = true;
					Bundle bundle = new Bundle(); 
					Intent intent;
					// The sales satisfaction screen receives the item under
					// "saleReportUserReportItem", while the after-sales one uses
					// "xiaoShouYeWuBaoBiaoListItem". Both also get `aid` and `stype`.
					if(baobiaoType.equals("xiaoshou")){
						 intent = new Intent(mContext,DealerReportSatisficeActivity.class);
						 bundle.putSerializable("saleReportUserReportItem", reply);
					}
					else
					{
						 intent = new Intent(mContext,AfterDealerReportSatisficeActivity.class);	
						 bundle.putSerializable("xiaoShouYeWuBaoBiaoListItem", reply);
					}
					
					bundle.putString("aid", aid);
					
					bundle.putString("stype", "");
					intent.putExtras(bundle);
					
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);	
					((Activity)mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
								
				}
			});
			
			return view;
		}		
	}
}
