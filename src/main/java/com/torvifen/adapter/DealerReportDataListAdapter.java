/*
 * Renders one row per DataSaleReportItem. Rows with report status 1 get a nested
 * ExpandableListView fed by a DataExpandableAdapter, with one group per item and its children
 * looked up by item id. Other rows show empty-state text and a commit button, and on the first row
 * that button starts FixRecordThread on a worker thread. The worker posts type 1 and the aid to a
 * report endpoint, parses a CommitFormReturn and sends message 16 or 30 to AdapterHandler on the
 * main thread, which fills up to three time labels. The handler's views and tempPosition are
 * fields that every getView call overwrites, so they belong to whichever row was bound most
 * recently.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.CommitFormReturn;
import com.torvifen.model.DataSaleReportItem;
import com.torvifen.model.DataSaleReportMidItem;
import com.torvifen.model.DataSaleReportReturn;
import com.torvifen.model.DataSaleReportSmallItem;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.ExpandableListView.DataExpandableAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class DealerReportDataListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<DataSaleReportItem> replies;
    private String reportType;
    private MainReturn returnResult;
    private DataSaleReportReturn afterSaleReportReturn;
    /**
     * Holds the last position passed to getView; the handler hides the commit button only when
     * this is 0.
     */
    private int tempPosition;
    /**
     * These view fields are reassigned by each getView call, so the handler updates the last-bound
     * row's views, which need not be the row that was tapped.
     */
    private TextView noData;
    private TextView firstTime;
    private TextView secondTime;
    private TextView threeTime;
    private Button commitButton;
    /**
     * fixbusy stops a second request while one is pending. Messages 16 and 30 clear it.
     */
    private boolean fixbusy=false;
    
    public boolean gotoNext=false;
    private AdapterHandler handler;
    /**
     * Written by the worker thread and read by the handler only after message 16 arrives, so the
     * message send is the handoff between the two threads.
     */
    private CommitFormReturn commitFormReturn;
    /**
     * Counts started requests; the confirmation toast shows only for the first one in this
     * adapter's life.
     */
    private int noticeCount=0;
    private DataExpandableAdapter expandableAdapter;
    /**
     * Maps an item id to that item's child list; it is rebuilt for every status-1 row that is
     * bound.
     */
    private Map<Integer, List<DataSaleReportSmallItem>> productAttrs;
    private List<DataSaleReportSmallItem> attrs=new ArrayList<DataSaleReportSmallItem>();
    private List<DataSaleReportMidItem> indexList=new ArrayList<DataSaleReportMidItem>();

    public DealerReportDataListAdapter(Context c,
    							List<DataSaleReportItem> replie, String reportType,
    							MainReturn returnResult, DataSaleReportReturn afterSaleReportReturn){
        super();
        mContext = c;
            replies = replie;  
            this.reportType=reportType;
            this.returnResult=returnResult;
            this.afterSaleReportReturn=afterSaleReportReturn;
    }
    
    public void setGoToNext(boolean gotoNext){
		this.gotoNext=gotoNext;
	}
	
	public boolean getGoToNext(){
		return gotoNext;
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
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v ;
        tempPosition = position;
        final DataSaleReportItem reply = replies.get(position);
        final LayoutInflater infalInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so each call inflates a fresh row and builds a new expandable
        // adapter for it.
        v = infalInflater.inflate(R.layout.dealerreport_data_list, null);
        
        final TextView nameText = (TextView) v.findViewById(R.id.company_item_fans_text);
        // A null time, an empty time or the literal text "null" all leave the layout's default
        // text in place.
        if(reply.getTime() != null && !reply.getTime().equals("null") && !reply.getTime().equals("")){
        	nameText.setText(reply.getTime());
        }
        
        System.out.println(replies.size() + "报表时间：" + reply.getTime());
        
        noData = ((TextView) v.findViewById(R.id.reply_item_empty));
        firstTime = ((TextView) v.findViewById(R.id.firsttime));
        secondTime = ((TextView) v.findViewById(R.id.secondtime));
        threeTime = ((TextView) v.findViewById(R.id.threetime));
        commitButton = (Button) v.findViewById(R.id.commitreport);
        
        ExpandableListView expandableListView = (ExpandableListView)v.findViewById(R.id.salereport_item_listview);
        
         //数据
		 if(reply.getReportStatus()==1){
				// Each status-1 row gets a new indexList, so the rows' adapters keep their own
				// groups. This keeps indexList.get(i) aligned with reply item i inside the loop.
				indexList = new ArrayList<DataSaleReportMidItem>();
				DataSaleReportSmallItem[][] strArray = new DataSaleReportSmallItem[reply.getItems().size()][];
		        productAttrs = new HashMap<Integer, List<DataSaleReportSmallItem>>();
		        productAttrs.clear();
		         for(int i=0;i<reply.getItems().size();i++)
		         {            
		        	 System.out.println(reply.getItems().size() + "报表时间2：" + reply.getItems().get(i).getName() + reply.getItems().get(i).getId());
		        	 //索引1
		        	 DataSaleReportMidItem afterSaleReportItem = new DataSaleReportMidItem();
		        	 afterSaleReportItem.setId(reply.getItems().get(i).getId());
		        	 afterSaleReportItem.setName(reply.getItems().get(i).getName());
		        	 afterSaleReportItem.setTask(reply.getItems().get(i).getTask());
		        	 afterSaleReportItem.setMnum(reply.getItems().get(i).getMnum());
		        	 afterSaleReportItem.setNum(reply.getItems().get(i).getNum());
		        	 afterSaleReportItem.setUnit(reply.getItems().get(i).getUnit());
		        	 afterSaleReportItem.setIsInteger(reply.getItems().get(i).getIsInteger());
		        	 afterSaleReportItem.setHasChildren(reply.getItems().get(i).isHasChildren());
		        	 indexList.add(afterSaleReportItem);
		        	 //属性1
		        	 strArray[i] = reply.getItems().get(i).getItems().toArray(new DataSaleReportSmallItem[1]);
		        	 attrs = reply.getItems().get(i).getItems();
		        	 // With duplicate ids, the later item's children replace the earlier ones, so
		        	 // both groups would show the same children.
		        	 productAttrs.put(Integer.valueOf(indexList.get(i).getId()), attrs);
		        	 System.out.println("汇报ID：" + indexList.get(i).getId());
		         }
		         // The row's own indexList and productAttrs are handed over, so each nested list
		         // keeps its groups even after later rows rebuild these fields.
		         expandableAdapter = new DataExpandableAdapter(mContext,indexList,productAttrs,"xiaoshouhuibao");
		         expandableListView.setAdapter(expandableAdapter);
		         expandableAdapter.notifyDataSetChanged();
		 }else{
			 noData.setVisibility(View.VISIBLE);
			 commitButton.setVisibility(View.VISIBLE);
			 // Later rows get a different button label, but the click listener below acts only
			 // when position is 0, so on those rows the click does nothing.
			 if(position!=0)
				 commitButton.setText("补录");
			 
			 v.findViewById( R.id.commitreport).setOnClickListener(
				   new View.OnClickListener()
				   {
				     public void onClick(View v)
				     {
				    	 if(position==0){//提交
				    		 // A net type of 0 is treated as offline and shows the neterror string
				    		 // instead of sending.
				    		 if (CSTNet.getNetType(mContext) != 0){
				    			 if (fixbusy==true) {
									;
								} else {
									// The flag is set before the thread starts, so a second tap
									// during a pending request takes the empty branch and starts
									// nothing.
									fixbusy=true;
									FixRecordThread fixRecordThread = new FixRecordThread();
									new Thread(fixRecordThread).start();
									if(noticeCount==0)
									   Toast.makeText(mContext, "已经发送提醒", Toast.LENGTH_SHORT).show();
									noticeCount++;
								}//处理线程繁忙
				    			 // The no-argument Handler constructor binds to the calling
				    			 // thread's looper, which here is the main thread running onClick,
				    			 // so handleMessage can touch views.
				    			 handler = new AdapterHandler();
							} else {
								Toast.makeText(mContext,
										mContext.getString(R.string.neterror),
										Toast.LENGTH_SHORT).show();
							}
				    	 }
				     }
				   });
		 }
        
        return v;
    }
    
    //处理线程
  	class AdapterHandler extends Handler
  	{

  		public AdapterHandler()
  		{
  		}

  		public AdapterHandler(Looper L)
  		{
  			super(L);
  		}

  		@Override
  		public void handleMessage(Message msg)
  		{
  			// Any exception here, for example a null result list or a null msg.obj, is caught and
  			// printed so that one bad reply does not crash the UI thread.
  			try
  			{
  				// 3 shows msg.obj as a toast, 16 applies the request result and 30 is the
  				// worker's failure.
  				switch (msg.what)
  				{
  				case 3:
  					Toast.makeText(mContext, msg.obj.toString(),
  							Toast.LENGTH_SHORT).show();
  					break;

  				case 16://修补
  					fixbusy=false;
  					// A reply counts as successful only when sys is present and its ret equals
  					// 100.
  					if (commitFormReturn.getSys() != null
  							&& 100 == commitFormReturn.getSys().getRet())
  					{
  						// A reply of type 1 skips the content toast but still updates the labels.
  						if(commitFormReturn.getType()!=1){
  							Toast.makeText(mContext,commitFormReturn.getContent(), Toast.LENGTH_SHORT).show();
  						}
  						// The item count sets how many time labels appear. For example, two items
  						// show the first two labels with the times of items 0 and 1, while 0 items
  						// or more than 3 change nothing on screen.
  						if(commitFormReturn.getItems().size()==1){
  							noData.setVisibility(View.GONE);
  							firstTime.setVisibility(View.VISIBLE);
  							firstTime.setText(commitFormReturn.getItems().get(0).getTime());
  						}else if(commitFormReturn.getItems().size()==2){
  							noData.setVisibility(View.GONE);
  							firstTime.setVisibility(View.VISIBLE);
  							secondTime.setVisibility(View.VISIBLE);
  							firstTime.setText(commitFormReturn.getItems().get(0).getTime());
  							secondTime.setText(commitFormReturn.getItems().get(1).getTime());
  						}else if(commitFormReturn.getItems().size()==3){
  							noData.setVisibility(View.GONE);
  							firstTime.setVisibility(View.VISIBLE);
  							secondTime.setVisibility(View.VISIBLE);
  							threeTime.setVisibility(View.VISIBLE);
  							firstTime.setText(commitFormReturn.getItems().get(0).getTime());
  							secondTime.setText(commitFormReturn.getItems().get(1).getTime());
  							threeTime.setText(commitFormReturn.getItems().get(2).getTime());
  							// The commit button is hidden only after all three times are filled
  							// and the last-bound row is the first row.
  							if(tempPosition==0 ){
  								commitButton.setVisibility(View.GONE);
  							}
  						}
  					} else {
  						Toast.makeText(mContext,
  								mContext.getString(R.string.requesterror),
  								Toast.LENGTH_SHORT).show();
  					}
  					break;

  				case 30:
  					fixbusy=false;
  					Toast.makeText(mContext,
  							mContext.getString(R.string.requesterror),
  							Toast.LENGTH_SHORT).show();
  					break;
  				}

  			}
  			catch (Exception e)
  			{
  				e.printStackTrace();
  			}
  		}
  	}
  	
  	class FixRecordThread implements Runnable
  	{

  		@Override
  		public void run()
  		{
  			// Exactly one of the codes 16 and 30 is set below, and the finally block sends it
  			// whenever a handler exists at that point.
  			Message msg = new Message();
  			try
  			{
  				String api = "http://203.0.113.232/5/index.php?mod=report&code=urgelog";
  				List<NameValuePair> parames = new ArrayList<NameValuePair>();
  				parames.add(new BasicNameValuePair("type", "1"));
  				// The aid comes from the MainReturn given to the constructor; if that is null, the
  				// exception leads to message 30.
  				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));

  				String temp = Netlibrary.PostData2Url(api, parames);
  				commitFormReturn = JsonHelper.toCommitFormReturn(temp);

  				msg.what = 16;
  			}
  			catch (Exception e)
  			{
  				// The exception text is stored on the message, but case 30 shows the fixed
  				// requesterror string instead.
  				msg.obj = e.getMessage();
  				msg.what = 30;
  			}finally
  			{
  				if (handler != null)
  				{
  					handler.sendMessage(msg);
  				}
  			}
  		}// run
  	}
  	
}
