/*
 * Shows fifteen pages of monthly reports, one per month counting back from the current month, each
 * page holding a grid of report cells. instantiateItem inflates a page with its progress bar
 * showing and records the view in mHashMap. setPrimaryItem starts a Download thread only for a
 * page whose positionValue entry is NO_LOADED. The thread posts the request and hands the parsed
 * rows to AdapterHandler, which fills that page's grid on the handler's thread. Tapping a cell or
 * its report button opens the detail screen and sets gotoNext, which the host reads through
 * getGoToNext.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.home.SomeDayHuiBaoActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.ReportListItem;
import com.torvifen.model.ReportReturn;
import com.torvifen.utils.Netlibrary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ReportViewPagerAdapter extends PagerAdapter {


	/**
	 * Holds the parsed response of whichever download finished last; grids are filled from the
	 * list carried in each message, not from this field.
	 */
	private ReportReturn reportReturn;

	private ArrayList<ReportListItem> list=new ArrayList<ReportListItem>();

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs the adapter; that must be the UI thread, because handleMessage changes views.
	 */
	private final AdapterHandler adapterHandler;

	private final Context mContext;

	private StringBuffer url;

	private ReportListGridViewAdapter adapter;

	private final MainReturn mainReturn;

	/**
	 * Selects the request's type parameter: "shouhou" sends 2, "xiaoshou" sends 1, and any other
	 * value sends none. It is also passed on to the detail screen.
	 */
	private String reportType;

	/**
	 * Set to true whenever a cell or its button opens the detail screen; only setGoToNext can set
	 * it back to false.
	 */
	private boolean gotoNext;

	public void setGoToNext(boolean flag){
		this.gotoNext=flag;
	}

	public boolean getGoToNext(){
		return this.gotoNext;
	}

	/**
	 * 	每页的加载状态：未加载、加载中、已加载
	 */
	public final static int  NO_LOADED=0,LOADING=1,LOADED=2;//如果不正在加载，而且没有加载过，则重新加载

	/**
	 * Per-page load state, indexed by page position and sized to match getCount(). Entries start
	 * at NO_LOADED (0), go to LOADING when a download starts, and go to LOADED only after a
	 * successful result. A failed load sets the entry back to NO_LOADED, so that page is fetched
	 * again.
	 */
	private int[] positionValue=new int[15];


	public ReportViewPagerAdapter(Context mContext,MainReturn mainReturn,String reportType)
	{
		this.mainReturn=mainReturn;
		this.mContext=mContext;
		adapterHandler=new AdapterHandler();
		this.reportType=reportType;
	}

	/**
	 * Fixed at 15 pages, one per month. positionValue has the same length, so changing one needs
	 * the other changed too.
	 */
	@Override
	public int getCount() {
		return 15;

	}

	/**
	 * Latest inflated view for each position. instantiateItem overwrites the entry when a page is
	 * re-created and destroyItem does not remove it, so the handler finds a view for any position
	 * that has been shown.
	 */
	private final HashMap<Integer, View> mHashMap = new HashMap<Integer, View>();

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	/**
	 * Removes the page from the pager. A loaded page is fetched again when it is re-created.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}



	/**
	 * A LOADED page is reset to NO_LOADED so setPrimaryItem fetches again into this new, empty
	 * view. A LOADING page is left alone: its pending result is looked up in mHashMap on arrival,
	 * so it lands in this new view.
	 */
	@Override  
	public Object instantiateItem(View container, int position) {

		View itemview = LayoutInflater.from(mContext).inflate(R.layout.reportviewpagerlist, null); 
		ProgressBar pb= (ProgressBar)itemview.findViewById(R.id.company_detail_empty_processbar);
		pb.setVisibility(View.VISIBLE);
		mHashMap.put(position, itemview);
		if(positionValue[position]==LOADED)
		{
			positionValue[position]=NO_LOADED;
		}
		((ViewPager) container).addView(itemview,0);
		return mHashMap.get(position);  
	}

	/**
	 * Called each time the pager settles on a page, often repeatedly for the same one. Marking the
	 * page LOADING before starting the thread keeps repeated calls from starting a second
	 * download. Neighbouring pages are inflated but keep their progress bar until they become
	 * primary.
	 */
	@Override  
	public void setPrimaryItem(View container, int position, Object object) {  
		if(positionValue[position]==0)
		{
			positionValue[position]=LOADING;
			Download dl=new Download(position);
			dl.start();
		}
	}

	/**
	 * Background fetch for one page. The position travels in msg.arg1 so the handler knows which
	 * view and which state entry to update.
	 */
	class Download extends Thread
	{
		int position;
		public Download(int pos)
		{
			this.position=pos;
		}
		public void run()
		{
			Message msg = new Message();
			msg.arg1=position;
			try
			{
				String api = "http://203.0.113.10/5/index.php?mod=report&code=rlist";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",mainReturn.getAid()));
				if(reportType.equals("shouhou"))
				{
					parames.add(new BasicNameValuePair("type", "2"));
				}
				else if(reportType.equals("xiaoshou"))
				{
					parames.add(new BasicNameValuePair("type", "1"));
				}
				// Moves the current time back by position months, so page 0 asks for now and page
				// 3 for the same moment three months earlier. Calendar clamps the day when the
				// target month is shorter.
				Calendar cnow=Calendar.getInstance();
				cnow.add(Calendar.MONTH, 0-position);
				Date dnow= cnow.getTime();

				// The server receives whole seconds since the epoch: the milliseconds are divided
				// by 1000 and the remainder is dropped.
				long timestamp=dnow.getTime()/1000;

				parames.add(new BasicNameValuePair("time", timestamp+""));
				String temp = Netlibrary.PostData2Url(api, parames);
				ReportReturn pageReturn=JsonHelper.toReportReturn(temp);
				reportReturn=pageReturn;
				// The page's own list travels with the message, so each page keeps its own rows.
				msg.obj=pageReturn.getItems();
				// 4 marks success and 3 marks failure. Any exception in building the request,
				// posting it or parsing it, including a null reportType, ends in the failure
				// branch.
				msg.what=4;

			}
			catch(Exception e)
			{
				msg.what=3;
				msg.obj=e.getMessage();
				e.printStackTrace();

			}

			finally
			{
				// Sent from finally so the handler hears back from every started download, whether
				// it succeeded or failed.
				adapterHandler.sendMessage(msg);
			}
		}
	}	


	class AdapterHandler extends Handler {

		public AdapterHandler() {
			super();
		}

		public AdapterHandler(Looper L) {
			super(L);
		}

		/**
		 * For both outcomes this hides the progress bar and writes the month label. Success fills
		 * the grid; failure resets the page and shows the error text. Any exception here is
		 * printed and dropped, leaving the page state as far as it had been set.
		 */
		public void handleMessage(Message msg) {
			//和Activity交互
			try {
				int position=msg.arg1;
				View itemview =mHashMap.get(position);
				ProgressBar pb= (ProgressBar)itemview.findViewById(R.id.company_detail_empty_processbar);
				pb.setVisibility(View.INVISIBLE);
				TextView time = (TextView) itemview.findViewById(R.id.company_detail_date);
				// Uses the same month offset as the download, so the label, formatted as year and
				// month, matches the period that was requested.
				Calendar cnow=Calendar.getInstance();
				cnow.add(Calendar.MONTH, 0-position);
				Date dnow= cnow.getTime();

				SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月");
				time.setText(sdf.format(dnow));

				GridView mGridView = (GridView) itemview.findViewById(R.id.grid_view);
				switch (msg.what) {
				case 4:

					// The grid gets the list that this page's download returned.
					@SuppressWarnings("unchecked")
					final ArrayList<ReportListItem> pageList = (ArrayList<ReportListItem>) msg.obj;
					adapter = new ReportListGridViewAdapter(mContext, pageList);
					mGridView.setAdapter(adapter);
					// The inner position is the tapped cell's index in pageList, not the page
					// position. mContext must be an Activity, because it is cast to one to set the
					// transition.
					mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {
							gotoNext=true;
							// Reads this page's own list at click time.
							ReportListItem sendreportListItem = pageList.get(position);

							Intent intent=new Intent(mContext, SomeDayHuiBaoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("reporttype",reportType);
							bundle.putSerializable("returnResult", mainReturn);
							bundle.putSerializable("reportListItem", sendreportListItem);
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
							((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);


						}
					});


					// The page is marked LOADED only after its grid has an adapter, so re-creating
					// the page later triggers a new fetch.
					positionValue[msg.arg1]=2;
					break;
				case 3:
					// Set back to NO_LOADED so the next setPrimaryItem call for this page retries
					// the download. This happens before the toast, so it holds even if showing the
					// error text fails.
					positionValue[msg.arg1]=NO_LOADED;
					Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT)
					.show();
					break;
				default:
					super.handleMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Holds the views of one grid cell: a date, an empty-state text, five label/value/unit triples
	 * and a button. getView attaches it to the cell as its tag.
	 */
	public final class GridContainer {



		TextView rqi;

		TextView nodata;

		TextView performance_sale_first;

		TextView performance_sale_second;
		TextView performance_sale_third;
		TextView performance_sale_fourth;
		TextView performance_sale_fifth;

		TextView performance_sale_first_text;
		TextView performance_sale_second_text;
		TextView performance_sale_third_text;
		TextView performance_sale_fourth_text;
		TextView performance_sale_fifth_text;

		TextView performance_sale_first_unit;
		TextView performance_sale_second_unit;
		TextView performance_sale_third_unit;
		TextView performance_sale_fourth_unit;
		TextView performance_sale_fifth_unit;

		Button reportButton;
	}


	/**
	 * Shows one cell per report item, with up to five metrics. Rows and the count both come from
	 * eventUpdateTypeList.
	 */
	class ReportListGridViewAdapter extends BaseAdapter {

		public LayoutInflater mInflater;

		private ArrayList<ReportListItem> eventUpdateTypeList = new ArrayList<ReportListItem>();

		private ReportListItem reportListItem;

		Context context;

		public ReportListGridViewAdapter(Context context,ArrayList<ReportListItem> eventUpdateTypeList) {
			this.context = context;
			this.eventUpdateTypeList = eventUpdateTypeList;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Returns the index itself, not the ReportListItem; code that needs the item reads
		 * eventUpdateTypeList directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public int getCount() {

			return eventUpdateTypeList.size();
		}



		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new cell is inflated on every call and convertView is not reused, so no visibility or
		 * colour change carries over from an earlier item.
		 */
		public View getView(final int position,  View convertView, ViewGroup parent) {
			GridContainer gridCon = new GridContainer();
			View view = mInflater.inflate(R.layout.reportlist_grid, null);
			gridCon.rqi = (TextView) view.findViewById(R.id.date);
			gridCon.nodata = (TextView) view.findViewById(R.id.reply_item_empty);
			gridCon.reportButton = (Button) view.findViewById(R.id.rereport);
			gridCon.performance_sale_first_text = (TextView) view.findViewById(R.id.performance_sale_first_text);
			gridCon.performance_sale_first = (TextView) view.findViewById(R.id.performance_sale_first);
			gridCon.performance_sale_first_unit = (TextView) view.findViewById(R.id.performance_sale_first_unit);

			gridCon.performance_sale_second_text = (TextView) view.findViewById(R.id.performance_sale_second_text);
			gridCon.performance_sale_second = (TextView) view.findViewById(R.id.performance_sale_second);
			gridCon.performance_sale_second_unit = (TextView) view.findViewById(R.id.performance_sale_second_unit);

			gridCon.performance_sale_third_text = (TextView) view.findViewById(R.id.performance_sale_third_text);
			gridCon.performance_sale_third = (TextView) view.findViewById(R.id.performance_sale_third);
			gridCon.performance_sale_third_unit = (TextView) view.findViewById(R.id.performance_sale_third_unit);

			gridCon.performance_sale_fourth_text = (TextView) view.findViewById(R.id.performance_sale_fourth_text);
			gridCon.performance_sale_fourth = (TextView) view.findViewById(R.id.performance_sale_fourth);
			gridCon.performance_sale_fourth_unit = (TextView) view.findViewById(R.id.performance_sale_fourth_unit);

			gridCon.performance_sale_fifth_text = (TextView) view.findViewById(R.id.performance_sale_fifth_text);
			gridCon.performance_sale_fifth = (TextView) view.findViewById(R.id.performance_sale_fifth);
			gridCon.performance_sale_fifth_unit = (TextView) view.findViewById(R.id.performance_sale_fifth_unit);

			view.setTag(gridCon);

			// Reads the same list that supplies the count.
			reportListItem = eventUpdateTypeList.get(position);
			gridCon.rqi.setText(reportListItem.getDate());
			// When an item has no metrics, its first value is hidden and the empty text and report
			// button are shown; the other metric views keep their layout defaults.
			if(reportListItem.getItems().size()==0)
			{
				gridCon.performance_sale_first.setVisibility(View.GONE);
				gridCon.nodata.setVisibility(View.VISIBLE);
				gridCon.reportButton.setVisibility(View.VISIBLE);
			}

			// Opens the same detail screen as tapping the cell, for this cell's item.
			gridCon.reportButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v)
				{
					gotoNext=true;
					ReportListItem sendreportListItem = eventUpdateTypeList.get(position);

					Intent intent=new Intent(mContext, SomeDayHuiBaoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("reporttype",reportType);
					bundle.putSerializable("returnResult", mainReturn);
					bundle.putSerializable("reportListItem", sendreportListItem);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);


				}

			});

			// Each of up to five metrics fills its triple only when the list is long enough. With
			// three metrics, the first to third triples are filled and the fourth and fifth stay
			// untouched; a sixth or later metric is never shown. A value is recoloured unless its
			// text is exactly "0", and each label gets a full-width colon.
			if(reportListItem.getItems().size()>0)
			{
				gridCon.performance_sale_first_text.setText(reportListItem.getItems().get(0).getName()+"：");
				gridCon.performance_sale_first.setText(reportListItem.getItems().get(0).getNum()+" ");
				if(!reportListItem.getItems().get(0).getNum().equals("0"))
				{
					gridCon.performance_sale_first .setTextColor(context.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
				}

				gridCon.performance_sale_first_unit.setText(reportListItem.getItems().get(0).getUnit()); 


			}
			if(reportListItem.getItems().size()>1)
			{
				gridCon.performance_sale_second_text.setText(reportListItem.getItems().get(1).getName()+"：");
				gridCon.performance_sale_second.setText(reportListItem.getItems().get(1).getNum()+" ");
				if(!reportListItem.getItems().get(1).getNum().equals("0"))
				{
					gridCon.performance_sale_second .setTextColor(context.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
				}
				gridCon.performance_sale_second_unit.setText(reportListItem.getItems().get(1).getUnit()); 

			}
			if(reportListItem.getItems().size()>2)
			{
				gridCon.performance_sale_third_text.setText(reportListItem.getItems().get(2).getName()+"：");
				gridCon.performance_sale_third.setText(reportListItem.getItems().get(2).getNum()+" ");
				if(!reportListItem.getItems().get(2).getNum().equals("0"))
				{
					gridCon.performance_sale_third .setTextColor(context.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
				}
				gridCon.performance_sale_third_unit.setText(reportListItem.getItems().get(2).getUnit()); 

			}
			if(reportListItem.getItems().size()>3)
			{
				gridCon.performance_sale_fourth_text.setText(reportListItem.getItems().get(3).getName()+"：");
				gridCon.performance_sale_fourth.setText(reportListItem.getItems().get(3).getNum()+" ");
				if(!reportListItem.getItems().get(3).getNum().equals("0"))
				{
					gridCon.performance_sale_fourth .setTextColor(context.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
				}
				gridCon.performance_sale_fourth_unit.setText(reportListItem.getItems().get(3).getUnit()); 

			}
			if(reportListItem.getItems().size()>4)
			{
				gridCon.performance_sale_fifth_text.setText(reportListItem.getItems().get(4).getName()+"：");
				gridCon.performance_sale_fifth.setText(reportListItem.getItems().get(4).getNum()+" ");
				if(!reportListItem.getItems().get(4).getNum().equals("0"))
				{
					gridCon.performance_sale_fifth .setTextColor(context.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
				}
				gridCon.performance_sale_fifth_unit.setText(reportListItem.getItems().get(4).getUnit());
			}

			return view;
		}

	}



}
