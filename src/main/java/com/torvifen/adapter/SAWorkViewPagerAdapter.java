/*
 * Backs a seven-page ViewPager where page p lists appointments for the day p days before today,
 * fetched from the server one page at a time. instantiateItem inflates each page with a spinner
 * and caches it in mHashMap, and setPrimaryItem starts a Download thread the first time a page
 * becomes current. The thread posts either the parsed result (what 4) or the error text (what 3)
 * to AdapterHandler, which fills that page's CustomListView. Load state is tracked per page in
 * positionValue, pageIndex and mReturns, so load-more appends the next server page, and tapping an
 * item opens the appointment detail screen.
 */
package com.torvifen.adapter;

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
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.model.SaleWorkBenchDriveAppointListReturn;
import com.torvifen.serviceworkbench.RepairAppointDetailActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @Description ViewPageAdapter
 */
public final class SAWorkViewPagerAdapter extends PagerAdapter {
	private boolean onbottomrefresh;
	/**
	 * One flag shared by all seven pages, so while any page is loading more, load-more requests on
	 * every page are ignored.
	 */
	private boolean busy; // 是否正在加载更多，防止重复请求

	private int index = 1;
	/**
	 * Next server page number for each day page, starting at 1; it is incremented before a
	 * load-more request and decremented again if that request fails.
	 */
	private final int[] pageIndex = { 1, 1, 1, 1, 1, 1, 1 };
	/**
	 * Accumulated result per day page; each load-more result is merged onto it, so the list shows
	 * every page fetched so far.
	 */
	private final HashMap<Integer, SaleWorkBenchDriveAppointListReturn> mReturns = new HashMap<Integer, SaleWorkBenchDriveAppointListReturn>();

	private ServiceWorkBenchRepairAppointAdapter adapter;
	private SaleWorkBenchDriveAppointListReturn reportReturn;
	private final MainReturn returnResult;
	private final AdapterHandler adapterHandler;
	private boolean gotoNext;
	/**
	 * Page views by position, which the handler uses to find a page's widgets once its download
	 * finishes; destroyItem is empty, so entries stay for the adapter's lifetime.
	 */
	private final HashMap<Integer, View> mHashMap = new HashMap<Integer, View>();
	private final Context mContext;

	public SAWorkViewPagerAdapter(Context context, MainReturn result) {
		this.returnResult = result;
		this.mContext = context;
		adapterHandler = new AdapterHandler();

	}

	public void setGoToNext(boolean gotonext) {
		this.gotoNext = gotonext;
	}

	public boolean getGoToNext() {
		return gotoNext;
	}

	@Override
	public int getCount() {
		// Fixed at seven to match the sizes of pageIndex and positionValue; position p stands for
		// p days before today.
		return 7;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {

	}

	@Override
	public Object instantiateItem(View arg0, int arg1) {
		// The spinner stays visible until the first handler message for this page hides it.
		View item = LayoutInflater.from(mContext).inflate(R.layout.sawork_viewpagerlist, null);
		ProgressBar pb = (ProgressBar)item.findViewById(R.id.company_detail_empty_processbar);
		pb.setVisibility(View.VISIBLE);

		mHashMap.put(arg1, item);
		((ViewPager)arg0).addView(item, 0);

		// Returns the view itself, which is what isViewFromObject compares by identity.
		return mHashMap.get(arg1);
	}

	public static final int LOADING = 1;
	public static final int NO_LOADED = 0;
	public static final int LOADED = 2;
	/**
	 * Per-page load state: NO_LOADED until a first download starts, LOADING while it runs, and
	 * LOADED after it succeeds; only NO_LOADED triggers a download, so swiping back to a page does
	 * not fetch it again.
	 */
	private final int[] positionValue = new int[7];

	@Override
	public void setPrimaryItem(View container, int position, Object object) {
		if (positionValue[position] == NO_LOADED) {
			positionValue[position] = LOADING;
			Download dl = new Download(position);
			dl.start();
		}
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * created the adapter, and handleMessage runs there rather than on the Download thread.
	 */
	class AdapterHandler extends Handler {
		public AdapterHandler() {
			super();
		}

		public AdapterHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				final int position = msg.arg1;
				View itemview = mHashMap.get(position);

				ProgressBar pb = (ProgressBar)itemview.findViewById(R.id.company_detail_empty_processbar);
				pb.setVisibility(View.INVISIBLE);

				TextView noData = (TextView)itemview.findViewById(R.id.reply_item_empty);

				View listview_header_title_view = LayoutInflater.from(mContext).inflate(
						R.layout.listview_header_titleview, null);
				final TextView historytv = (TextView)listview_header_title_view.findViewById(R.id.history_text);

				final CustomListView mCustomListView = (CustomListView)itemview.findViewById(R.id.callListView);

				// The header goes in only for a successful result on a page that is not yet
				// LOADED, so load-more results do not add extra headers.
				if (msg.what == 4 && positionValue[position] != LOADED) {
					mCustomListView.addHeaderView(listview_header_title_view);
				}

				// 去除自带的下拉刷新
				mCustomListView.setCanRefresh(false);

				TextView time = (TextView)itemview.findViewById(R.id.company_detail_date);
				Calendar cnow = Calendar.getInstance();
				// The date label uses the same day offset as the request, so position 2 shows the
				// date two days before today.
				cnow.add(Calendar.DAY_OF_MONTH, 0 - position);
				Date dnow = cnow.getTime();
				SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
				time.setText(sdf.format(dnow));

				switch (msg.what) {
				case 3:
					// A failed first load puts the page back to NO_LOADED so it retries when it
					// next becomes current, while a failed load-more releases busy, undoes the
					// page increment and closes the list footer.
					if (positionValue[position] == LOADING) {
						positionValue[position] = NO_LOADED;
					} else if (positionValue[position] == LOADED) {
						busy = false;
						pageIndex[position]--;
						mCustomListView.onLoadMoreComplete();
					}
					Toast.makeText(mContext, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
					break;
				case 4:
					SaleWorkBenchDriveAppointListReturn reportReturn = (SaleWorkBenchDriveAppointListReturn)msg.obj;
					if (positionValue[position] == LOADED) {
						busy = false;
						// Items already held are put in front of the new page's items, so server
						// order is kept; for example, 20 held plus 20 new gives 40 items.
						reportReturn.getItems().addAll(0, mReturns.get(position).getItems());
					}
					mReturns.put(position, reportReturn);
					// The empty message appears only when the first server page has no items;
					// otherwise the empty view is hidden and the header shows the server's total.
					if (reportReturn.getItems().size() == 0 && pageIndex[position] == 1) {
						historytv.setText("^_^亲,暂无客户需要接待");
					} else {
						noData.setVisibility(View.GONE);
						historytv.setText("^_^亲,需要接待" + reportReturn.getTotal() + "位客户");
					}

					adapter = new ServiceWorkBenchRepairAppointAdapter(mContext, reportReturn.getItems());
					mCustomListView.setAdapter(adapter);

					/*
					 * 判断是否分页加载信息, 如果总数小于每页条数就不需要后期进行加载+底部显示
					 */
					if (reportReturn.getTotal() < 20) {
						// A total below 20 is taken to fit in one request, so the list offers no
						// load-more footer.
						mCustomListView.setCanLoadMore(false);

					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

							@Override
							public void onLoadMore() {
								// A network type of 0 is treated as offline and shows the network
								// error toast instead of sending a request.
								if (CSTNet.getNetType(mContext) != 0) {
									if (!busy) {
										busy = true;
										pageIndex[position]++;
										Download dl = new Download(position);
										dl.start();
										onbottomrefresh = true;
									}
								} else {
									Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT)
											.show();
								}

							}
						});
					}

					// onbottomrefresh is set by the first load-more and never cleared, so from
					// then on every successful result, on any page, also closes the load-more
					// footer.
					if (onbottomrefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}

					mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							// Only list positions of 2 or more are taken as items, shifted by 2 to
							// index the adapter, so a tap at position 5 opens item 3; lower
							// positions are treated as header rows.
							if ((arg2 - 2) > 0 || (arg2 - 2) == 0) {
								gotoNext = true;

								SaleWorkBenchDriveAppointListItem contact = (SaleWorkBenchDriveAppointListItem)adapter
										.getItem(arg2 - 2);
								Intent intent = new Intent(mContext, RepairAppointDetailActivity.class);
								Bundle bundle = new Bundle();
								// status must be numeric text, or Integer.valueOf throws inside
								// this click handler.
								bundle.putInt("pricetype", Integer.valueOf(contact.getStatus()));
								bundle.putString("remarks", "");
								bundle.putInt("position", 0);

								bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", contact);
								bundle.putSerializable("returnResult", returnResult);

								intent.putExtras(bundle);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
							}
						}
					});

					// Set only after a successful result, so later messages for this page are
					// handled as load-more results.
					positionValue[msg.arg1] = LOADED;
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			} catch (Exception e) {
				// Any failure while updating the page, such as no cached view for the position, is
				// only logged.
				e.printStackTrace();
			}
		}

	}

	/**
	 * One thread per request; it reads pageIndex[position] when it runs, so a load-more fetches
	 * the page number incremented just before it started.
	 */
	class Download extends Thread {
		int position;

		public Download(int pos) {
			this.position = pos;
		}

		@Override
		public void run() {
			// msg.arg1 is set before the try, and the finally always sends the message, so the
			// handler hears back for every request: what 4 with the parsed result or what 3 with
			// the exception text.
			Message msg = new Message();
			msg.arg1 = position;
			try {
				final String api = "http://203.0.113.1/5/index.php?mod=aindex&code=yangxiu";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));

				Calendar cnow = Calendar.getInstance();
				cnow.add(Calendar.DAY_OF_MONTH, 0 - position);
				Date dnow = cnow.getTime();
				// The request time is in seconds since the epoch, for the current time minus
				// position days, which matches the date shown on the page.
				long timestamp = dnow.getTime() / 1000l;
				parames.add(new BasicNameValuePair("time", String.valueOf(timestamp)));
				parames.add(new BasicNameValuePair("page", String.valueOf(pageIndex[position])));

				// The blocking network call runs on this background thread, and any exception from
				// it or from parsing turns into a what 3 message.
				String temp = Netlibrary.PostData2Url(api, parames);
				msg.obj = JsonHelper.toSaleWorkBenchDriveAppointListReturn(temp);

				msg.what = 4;
			} catch (Exception e) {
				msg.what = 3;
				msg.obj = e.getMessage();
				e.printStackTrace();
			} finally {
				adapterHandler.sendMessage(msg);
			}
		}
	}
}
