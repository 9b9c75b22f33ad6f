/*
 * Shows a pager of daily report pages for one account and one report type, both read from the
 * starting intent. initView wires the back button and the two arrow images, and initData attaches
 * a page listener, then starts RequestThread on a plain thread when a network is present. The
 * worker posts the account id, type and current time, parses the reply into list, and reports back
 * to UIHandler on the main thread with what 4 on success or 30 on any exception. UIHandler hides
 * the progress bar, clears busy and installs a ReportViewPagerAdapter built from the intent data.
 */
package com.torvifen.report;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.ReportViewPagerAdapter;
import com.torvifen.home.SomeDayHuiBaoActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.ReportListItem;
import com.torvifen.model.ReportReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportListActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Runnable that does the network call; it is run on a new Thread, not on the UI thread.
	 */
	private RequestThread requestThread;
	/**
	 * True while a request is in flight; initData only starts a thread when it is false, and
	 * UIHandler clears it on what 4 or 30.
	 */
	private boolean busy = false;
	private UIHandler handler;

	private ImageButton gobackButton;
	private ProgressBar progressBar;
	private MainReturn returnResult;
	private ReportReturn reportReturn;
	/**
	 * Replaced wholesale by RequestThread with the parsed items; ReportListGridViewAdapter.getView
	 * reads rows from this field by position.
	 */
	private ArrayList<ReportListItem> list = new ArrayList<ReportListItem>();
	ReportViewPagerAdapter cda;
	ViewPager detailPager;
	private ImageView rightarrow, leftarrow;
	/**
	 * Last known pager position, refreshed from the pager on each arrow click and on each page
	 * selection.
	 */
	private int pageIndex = 0;
	private String reportType;
	/**
	 * Set by a grid cell's report button; onPause reads the pager adapter's own goToNext flag
	 * instead of this field.
	 */
	private boolean goToNext = false;

	/**
	 * The layout must be set before initView looks up views, and initView must run before
	 * initData, which uses detailPager and progressBar.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportlist);
		initView();
		initData();
	}

	public void initView() {
		gobackButton = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		detailPager = (ViewPager) findViewById(R.id.main_perfomance_viewpager);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		leftarrow = (ImageView) findViewById(R.id.main_left_arrow);
		// Left arrow steps back one page. Position 0 does not move; for 1 through 14 the pager
		// moves back, which also fires onPageSelected, so the images set here match what that
		// listener sets for the new page: moving from 1 to 0 shows the first-page left image, any
		// other move shows the normal left image. Positions above 14 fall through every branch and
		// do nothing.
		leftarrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageIndex = detailPager.getCurrentItem();

				if ((pageIndex > 1) && (pageIndex < 14)) {
					detailPager.setCurrentItem(detailPager.getCurrentItem() - 1);
					leftarrow
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(R.drawable.right_arrow);

				} else if (pageIndex == 0) {
					leftarrow
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
					rightarrow.setImageResource(R.drawable.right_arrow);

				} else if (pageIndex == 1) {
					detailPager.setCurrentItem(detailPager.getCurrentItem() - 1);
					leftarrow
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
					rightarrow.setImageResource(R.drawable.right_arrow);

				} else if (pageIndex == 14) {
					detailPager.setCurrentItem(detailPager.getCurrentItem() - 1);
					leftarrow
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(R.drawable.right_arrow);

				}

			}
		});
		rightarrow = (ImageView) findViewById(R.id.main_right_arrow);
		// Right arrow steps forward one page. Positions 0 through 13 advance; from 13 the pager
		// lands on 14 and the right image becomes right_unarrow. At 14 the pager stays put and
		// only the images are reset. As with the left arrow, the images match those onPageSelected
		// sets for the new position.
		rightarrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pageIndex = detailPager.getCurrentItem();

				if ((pageIndex > 0) && (pageIndex < 13)) {
					detailPager.setCurrentItem(detailPager.getCurrentItem() + 1);
					leftarrow
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(R.drawable.right_arrow);

				} else if (pageIndex == 14) {
					rightarrow.setImageResource(R.drawable.right_unarrow);
					leftarrow
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);

				} else if (pageIndex == 13) {
					detailPager.setCurrentItem(detailPager.getCurrentItem() + 1);
					rightarrow.setImageResource(R.drawable.right_unarrow);
					leftarrow
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);

				} else if (pageIndex == 0) {
					detailPager.setCurrentItem(detailPager.getCurrentItem() + 1);
					rightarrow.setImageResource(R.drawable.right_arrow);
					leftarrow
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);

				}
			}
		});

	}

	public void initData() {

		// The starting intent must carry extras with a serializable returnResult and a reporttype
		// string; if there are no extras at all, getExtras returns null and this line throws.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		reportType = getIntent().getExtras().getString("reporttype");

		detailPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Keeps the arrow images in step with swipes as well as arrow clicks: 0 gets the
			// first-page left image, 1 through 13 the normal pair, and 14 the right_unarrow image.
			@Override
			public void onPageSelected(int position) {
				
				if(position==14){
					leftarrow
					.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(R.drawable.right_unarrow);
				}
				if((position>0)&&(position<14)){
					leftarrow
					.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(R.drawable.right_arrow);
				}
				if(position==0){
					leftarrow
					.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
					rightarrow.setImageResource(R.drawable.right_arrow);
				}
				pageIndex = position;
				detailPager.setCurrentItem(position);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The handler is built on the UI thread inside onCreate, so it binds to the main looper
		// and handleMessage runs there even though RequestThread posts from a worker thread.
		handler = new UIHandler();
		requestThread = new RequestThread();
		// A net type of 0 is treated as no connection: only a toast is shown, busy stays false and
		// no request is made.
		if ((CSTNet.getNetType(getApplicationContext())) != 0) {
			if (!this.busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);

				new Thread(requestThread).start();
			}
		} else
			Toast.makeText(getApplicationContext(), getString(R.string.neterror),Toast.LENGTH_SHORT)
					.show();
	}

	/**
	 * Builds the form parameters, posts them and parses the reply; every outcome, including a null
	 * reportType or a failed parse, ends as exactly one message sent from the finally block.
	 */
	class RequestThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=report&code=rlist";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				// shouhou maps to type 2 and xiaoshou to type 1; any other value sends no type
				// parameter at all.
				if(reportType.equals("shouhou")){
					parames.add(new BasicNameValuePair("type","2"));
				}else if(reportType.equals("xiaoshou")){
					parames.add(new BasicNameValuePair("type","1"));
				}
				Calendar cnow = Calendar.getInstance();
				Date dnow = cnow.getTime();

				// Converts milliseconds to whole seconds by integer division, so 5999 ms becomes
				// 5.
				long timestamp = dnow.getTime() / 1000;
				parames.add(new BasicNameValuePair("time", timestamp + ""));

				String temp = Netlibrary.PostData2Url(api, parames);
				reportReturn = JsonHelper.toReportReturn(temp);
				// Assigned on the worker thread while the UI thread may read list in getView, so
				// the field is swapped as a whole rather than edited in place.
				list = reportReturn.getItems();				
				msg.what = 4;

			} catch (Exception e) {
				// The exception text is carried in obj, but case 30 below shows a fixed string and
				// does not read it.
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if (handler != null)
					handler.sendMessage(msg);
			}

		}
	}

	/**
	 * Turns worker results into UI changes; only what 4 and 30 clear busy and hide the progress
	 * bar, while case 3 only shows a toast.
	 */
	class UIHandler extends Handler {

		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		// 子类必须重写此方法,接受数据
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			case 3:
				Toast.makeText(getApplicationContext(),
						getString(R.string.loginerror), Toast.LENGTH_SHORT).show();
				break;
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				// The check reads the returnResult passed in through the intent, and the adapter
				// is built from that object and reportType; the parsed reportReturn and list are
				// not handed to it here.
				if (returnResult.getSys() != null
						&& 100 == returnResult.getSys().getRet()) {
					cda = new ReportViewPagerAdapter(
							ReportListActivity.this,
							returnResult,reportType);
					detailPager.setAdapter(cda);

				} else
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror), Toast.LENGTH_SHORT).show();

				break;
			case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_LONG).show();
				break;

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Uses the same constant that initView passed to findViewById for gobackButton, so a click
		// on that button acts as the system back press.
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the views of one grid cell: the date, the empty-day notice, the report button and five
	 * rows of name, value and unit.
	 */
	public final class GridContainer {

		TextView rqi;
		Button reportButton;
		TextView performance_sale_first,performance_sale_second,performance_sale_third,performance_sale_fourth,performance_sale_fifth;
		TextView performance_sale_first_text,performance_sale_second_text,performance_sale_third_text,performance_sale_fourth_text,performance_sale_fifth_text;
		TextView performance_sale_first_unit,performance_sale_second_unit,performance_sale_third_unit,performance_sale_fourth_unit,performance_sale_fifth_unit;
		TextView nodata;
	}

	/**
	 * Grid adapter for report days; getCount uses the list passed to the constructor, while
	 * getView reads the item from the activity's list field at the same position.
	 */
	class ReportListGridViewAdapter extends BaseAdapter {
		Context context;
		public LayoutInflater mInflater;
		private ArrayList<ReportListItem> eventUpdateTypeList = new ArrayList<ReportListItem>();
		private ReportListItem reportListItem;

		public ReportListGridViewAdapter(Context context,
				ArrayList<ReportListItem> list) {
			this.context = context;
			this.eventUpdateTypeList = list;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return eventUpdateTypeList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A fresh cell is inflated on every call, so the convertView passed in is never reused
			// and each cell gets its own GridContainer.
			GridContainer gridCon = new GridContainer();
			convertView = mInflater.inflate(R.layout.reportlist_grid, null);
			gridCon.rqi = (TextView) convertView.findViewById(R.id.date);
			gridCon.nodata = (TextView) convertView.findViewById(R.id.reply_item_empty);
			gridCon.reportButton = (Button) convertView.findViewById(R.id.rereport);
			gridCon.performance_sale_first_text = (TextView) convertView.findViewById(R.id.performance_sale_first_text);
			gridCon.performance_sale_first = (TextView) convertView.findViewById(R.id.performance_sale_first);
			gridCon.performance_sale_first_unit = (TextView) convertView.findViewById(R.id.performance_sale_first_unit);
			gridCon.performance_sale_second_text = (TextView) convertView.findViewById(R.id.performance_sale_second_text);
			gridCon.performance_sale_second = (TextView) convertView.findViewById(R.id.performance_sale_second);
			gridCon.performance_sale_second_unit = (TextView) convertView.findViewById(R.id.performance_sale_second_unit);
			gridCon.performance_sale_third_text = (TextView) convertView.findViewById(R.id.performance_sale_third_text);
			gridCon.performance_sale_third = (TextView) convertView.findViewById(R.id.performance_sale_third);
			gridCon.performance_sale_third_unit = (TextView) convertView.findViewById(R.id.performance_sale_third_unit);
			gridCon.performance_sale_fourth_text = (TextView) convertView.findViewById(R.id.performance_sale_fourth_text);
			gridCon.performance_sale_fourth = (TextView) convertView.findViewById(R.id.performance_sale_fourth);
			gridCon.performance_sale_fourth_unit = (TextView) convertView.findViewById(R.id.performance_sale_fourth_unit);
			gridCon.performance_sale_fifth_text = (TextView) convertView.findViewById(R.id.performance_sale_fifth_text);
			gridCon.performance_sale_fifth = (TextView) convertView.findViewById(R.id.performance_sale_fifth);
			gridCon.performance_sale_fifth_unit = (TextView) convertView.findViewById(R.id.performance_sale_fifth_unit);
			convertView.setTag(gridCon);
			reportListItem = list.get(position);
			gridCon.rqi.setText(reportListItem.getDate());

			// A day with no entries hides the first value field and shows the empty notice and the
			// report button; otherwise the button keeps its layout default visibility.
			if((reportListItem.getItems().size())==0){
				gridCon.performance_sale_first.setVisibility(View.GONE);
				gridCon.nodata.setVisibility(View.VISIBLE);
				gridCon.reportButton.setVisibility(View.VISIBLE);
			}
			// The listener captures position, so it re-reads list at click time and forwards that
			// item, the report type and returnResult to SomeDayHuiBaoActivity.
			gridCon.reportButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToNext = true;
					ReportListItem sendreportListItem = list.get(position);
					Intent intent = new Intent(ReportListActivity.this,SomeDayHuiBaoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("reporttype", reportType);
					bundle.putSerializable("returnResult", returnResult);
					bundle.putSerializable("reportListItem", sendreportListItem);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
				}
			});
			
			// Up to five entries are shown, one per fixed row; with three entries, rows one to
			// three are filled and rows four and five keep their layout defaults, and any sixth
			// entry is not displayed.
			if (reportListItem.getItems().size()>0) {
				// The name gets a full-width colon appended and the value a trailing space; a
				// value equal to the string "0" keeps its default color, any other value is
				// recolored.
				gridCon.performance_sale_first_text.setText(reportListItem.getItems().get(0).getName() + "：");
				gridCon.performance_sale_first.setText(reportListItem.getItems().get(0).getNum() + " ");
				if(!(reportListItem.getItems().get(0).getNum().equals("0"))){
					gridCon.performance_sale_first.setTextColor(context.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
				}
				gridCon.performance_sale_first_unit.setText(reportListItem.getItems().get(0).getUnit());
			}
			if (reportListItem.getItems().size()>1) {
				gridCon.performance_sale_second_text.setText(reportListItem.getItems().get(1).getName() + "：");
				gridCon.performance_sale_second.setText(reportListItem.getItems().get(1).getNum() + " ");
				if(!(reportListItem.getItems().get(1).getNum().equals("0"))){
					gridCon.performance_sale_second.setTextColor(context.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
				}
				gridCon.performance_sale_second_unit.setText(reportListItem.getItems().get(1).getUnit());
			}
			if (reportListItem.getItems().size()>2) {
				gridCon.performance_sale_third_text.setText(reportListItem.getItems().get(2).getName() + "：");
				gridCon.performance_sale_third.setText(reportListItem.getItems().get(2).getNum() + " ");
				if(!(reportListItem.getItems().get(2).getNum().equals("0"))){
					gridCon.performance_sale_third.setTextColor(context.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
				}
				gridCon.performance_sale_third_unit.setText(reportListItem.getItems().get(2).getUnit());
			}
				
			if (reportListItem.getItems().size()>3) {
				gridCon.performance_sale_fourth_text.setText(reportListItem.getItems().get(3).getName() + "：");
				gridCon.performance_sale_fourth.setText(reportListItem.getItems().get(3).getNum() + " ");
				if(!(reportListItem.getItems().get(3).getNum().equals("0"))){
					gridCon.performance_sale_fourth.setTextColor(context.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
				}
				gridCon.performance_sale_fourth_unit.setText(reportListItem.getItems().get(3).getUnit());
			}
				
			if (reportListItem.getItems().size()>4) {
				gridCon.performance_sale_fifth_text.setText(reportListItem.getItems().get(4).getName() + "：");
				gridCon.performance_sale_fifth.setText(reportListItem.getItems().get(4).getNum() + " ");
				if(!(reportListItem.getItems().get(4).getNum().equals("0"))){
					gridCon.performance_sale_fifth.setTextColor(context.getResources().getColor(com.baidu.navisdk.R.id.progress_cycle_normal));
				}
				gridCon.performance_sale_fifth_unit.setText(reportListItem.getItems().get(4).getUnit());
			}
				
			return convertView;
		}

	}

	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Picks the exit animation from the pager adapter's flag: a forward slide when it asked to
		// open the next screen, otherwise the right-push pair. cda is null until a successful
		// response installs it, so the default pair is used before then.
		if (cda != null && cda.getGoToNext()) {
            overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
        } else {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        // The flag is cleared after use so that a later pause, such as leaving by the back button,
        // uses the default animation.
        if(cda != null){
        	cda.setGoToNext(false);
        }
	}

}
