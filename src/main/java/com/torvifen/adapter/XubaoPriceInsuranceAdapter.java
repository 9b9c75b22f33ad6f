/*
 * Drives a four-page ViewPager where each page lists price enquiries of one status, loaded from a
 * server in pages of 20. When a page becomes primary and is not yet loaded, setPrimaryItem starts
 * a Download thread, which posts the parsed response or an error to AdapterHandler. On success the
 * handler appends the items to that page's list, clears the other three lists and their page
 * counters, and binds a fresh list adapter with click and scroll listeners. The scroll listener
 * starts the next Download when the user reaches the end of the loaded rows. Shared counters,
 * per-page status in positionValue and typenext tie these steps together.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListReturn;
import com.torvifen.serviceworkbench.XuBaoPriceInsuranceDetailActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class XubaoPriceInsuranceAdapter extends PagerAdapter {
	/**
	 * Latest successful response from any page; the scroll listeners check its item count to
	 * decide whether more data can exist.
	 */
	private SaleWorkBenchPriceEnquiryListReturn ir; // 返回数据
	private final Context mContext;
	/**
	 * Keyed by page position 0 to 3; instantiateItem writes it, and destroyItem and the handler
	 * read it to find a page's view.
	 */
	private final HashMap<Integer, View> mHashMap; // 存放本地的view，便于通过方法直接获取
	private final AdapterHandler handler;
	/**
	 * Overlay of the most recently loaded page; the scroll listeners show it again before fetching
	 * the next page.
	 */
	private RelativeLayout main_progessbarn; // 异步状态
	private MainReturn mainReturn;
	/**
	 * Load status per page, indexed like getCount, holding NO_LOADED, LOADING or LOADED.
	 */
	private int[] positionValue = new int[4]; // 记录位置，用来判断位置异步加载的状态
	public static final int NO_LOADED = 0;
	public static final int LOADING = 1;
	public static final int LOADED = 2;
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> itemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>(); // listview
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> notfixitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();// 未达成
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> hadsureitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();// 已达成
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> hadbuyitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();// 已成交
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> hadcanceitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();// 已流失
	private ServiceWorkBenchPriceInsuranceListAdapter adapter;
	/**
	 * Last parsed response per tab position. It is written on the UI thread by the handler.
	 */
	private final HashMap<Integer, SaleWorkBenchPriceEnquiryListReturn> pages; // 存放的页面
	/**
	 * Row the list scrolls to after each successful load, recomputed from the page counter each
	 * time.
	 */
	private int selectionPosition = -1; // 列表定位的位置
	/**
	 * Set to true when a row is clicked just before the detail screen opens; callers read it
	 * through getGoToNext.
	 */
	private boolean gotoNext;
	private String uid;

	/**
	 * mainReturn supplies aid and advid for every request and is passed to the detail screen; id
	 * travels there as "id".
	 */
	public XubaoPriceInsuranceAdapter(Context context, MainReturn mainReturn, String id) {
		this.mContext = context;
		mHashMap = new HashMap<Integer, View>();
		handler = new AdapterHandler();
		this.mainReturn = mainReturn;
		pages = new HashMap<Integer, SaleWorkBenchPriceEnquiryListReturn>();
		this.uid = id;
	}

	public void setGoToNext(boolean goTo) {
		gotoNext = goTo;
	}

	public boolean getGoToNext() {
		return gotoNext;
	}

	@Override
	public int getCount() {
		// Fixed at four, matching the length of positionValue and the four positions Download
		// maps.
		return 4;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Each page object is the inflated view itself, so identity comparison is enough.
		return arg0 == arg1;
	}

	/**
	 * Removes the view stored for arg1 but leaves it in mHashMap, so a late response can still
	 * find it.
	 */
	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView(mHashMap.get(arg1));
	}

	/**
	 * Inflates a new layout on every call, shows its spinner and replaces any earlier view stored
	 * for the position.
	 */
	@Override
	public Object instantiateItem(View arg0, int arg1) { // 这里的arg1一是下标。
		View itemview;
		itemview = LayoutInflater.from(mContext).inflate(R.layout.xubaoworkbench_item, null);
		ProgressBar pb = (ProgressBar) itemview.findViewById(R.id.reply_item_processbar);
		pb.setVisibility(View.VISIBLE);
		mHashMap.put(arg1, itemview);
		((ViewPager) arg0).addView(itemview, 0);
		return mHashMap.get(arg1);
	}

	/**
	 * Runs one blocking request off the UI thread and always reports back through the handler.
	 */
	class Download extends Thread {
		int position;

		public Download(int pos) {
			this.position = pos;
		}

		@Override
		public void run() {
			Message msg = new Message();
			int type = 0;
			int priceType = 0;
			try {
				// Positions 2 and 3 send types 3 and 2 respectively; for example position 3 sends
				// type=2, and priceType always equals type.
				if (position == 0) {// 未达成
					type = 0;
					priceType = 0;
				} else if (1 == position) {// 已达成
					type = 1;
					priceType = 1;
				} else if (2 == position) {// 已成交
					type = 3;
					priceType = 3;
				} else if (3 == position) {// 已流失
					type = 2;
					priceType = 2;
				}

				String url;
				url = "http://203.0.113.10/5/index.php?mod=op&code=xj";
				List<NameValuePair> parames = new ArrayList<NameValuePair>(); // 新建参数列表
				parames.add(new BasicNameValuePair("aid", mainReturn.getAid()));
				parames.add(new BasicNameValuePair("advid", mainReturn.getAdvid()));
				parames.add(new BasicNameValuePair("type", String.valueOf(type)));
				// The page parameter comes from that position's counter, which the scroll listener
				// has already incremented for a next-page fetch.
				if (position == 0) {
					parames.add(new BasicNameValuePair("page", String.valueOf(notfixPage)));
				} else if (1 == position) {
					parames.add(new BasicNameValuePair("page", String.valueOf(hadsurePage)));
				} else if (2 == position) {
					parames.add(new BasicNameValuePair("page", String.valueOf(hadbuyPage)));
				} else if (3 == position) {
					parames.add(new BasicNameValuePair("page", String.valueOf(hadcancelPage)));
				}

				String temp = Netlibrary.PostData2Url(url, parames); // 访问URL
				SaleWorkBenchPriceEnquiryListReturn result = JsonHelper.toSaleWorkBenchPriceEnquiryListReturn(temp); // Json解析
				// The response travels in the message. The handler keeps it both in the ir field
				// and per position.
				msg.obj = result;

				msg.what = 4;
				msg.arg1 = position;
				msg.arg2 = priceType;
			} catch (Exception e) {
				msg.what = 3;
				msg.arg1 = position;
				msg.obj = e.getMessage();
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}

		}
	}

	/**
	 * Holds only the most recently started thread; it is never joined or cancelled.
	 */
	private Download dl;

	/**
	 * Records the shown page and starts a download only when its status is NO_LOADED; marking it
	 * LOADING first stops repeated calls from starting duplicate threads.
	 */
	@Override
	public void setPrimaryItem(View container, int position, Object object) {
		resumePosition = position;
		// 触发数据加载
		if (positionValue[position] == NO_LOADED) {
			positionValue[position] = LOADING;
			dl = new Download(position); // 这里通过内部类开启新的线程执行下载数据的操作
			dl.start();
		}
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Price type of the latest successful response, put into the detail bundle as "pricetype".
	 */
	private int priceType;

	/**
	 * Refreshes the list adapters of every page except loaded, so lists whose data was just
	 * cleared stop showing old rows; only adapters that are a BaseAdapter are notified.
	 */
	private void notifyOtherLists(int loaded) {
		for (Integer key : mHashMap.keySet()) {
			if (key.intValue() != loaded) {
				ListView other = (ListView) mHashMap.get(key).findViewById(R.id.replyitem_listview);
				if (other.getAdapter() instanceof BaseAdapter) {
					((BaseAdapter) other.getAdapter()).notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Created with the no-argument constructor, so it binds to the looper of the thread that
	 * builds the adapter, and handleMessage runs there.
	 */
	class AdapterHandler extends Handler {
		public AdapterHandler() {
		}

		public AdapterHandler(Looper L) {
			super(L);
		}

		// 接受数据
		@Override
		public void handleMessage(Message msg) {
			// what=4 is a success and what=3 a failure; the whole body is in a try so any
			// exception is printed instead of thrown.
			try {
				switch (msg.what) {
				case 4: // 获取数据成功
					// typenext and priceType follow the newest response, and the listeners read
					// them later.
					ir = (SaleWorkBenchPriceEnquiryListReturn) msg.obj;
					pages.put(msg.arg1, ir); // 存放到数据存储中
					typenext = msg.arg1;
					priceType = msg.arg2;
					View itemview = mHashMap.get(msg.arg1);
					// 隐藏异步进度条
					main_progessbarn = (RelativeLayout) itemview.findViewById(R.id.main_progessbar);
					main_progessbarn.setVisibility(View.GONE);
					ProgressBar pb = (ProgressBar) itemview.findViewById(R.id.reply_item_processbar);
					pb.setVisibility(View.INVISIBLE);

					// Only one page keeps accumulated data: a response for one position clears the
					// other three lists and resets their counters to 1, so paging tab 0 to page 3
					// and then loading tab 1 puts notfixPage back to 1.
					if (msg.arg1 == 0) {
						hadsureitemsList.clear();
						hadbuyitemsList.clear();
						hadcanceitemsList.clear();
						hadsurePage = 1;
						hadbuyPage = 1;
						hadcancelPage = 1;
					} else if (msg.arg1 == 1) {
						notfixitemsList.clear();
						hadbuyitemsList.clear();
						hadcanceitemsList.clear();
						notfixPage = 1;
						hadbuyPage = 1;
						hadcancelPage = 1;
					} else if (msg.arg1 == 2) {
						notfixitemsList.clear();
						hadsureitemsList.clear();
						hadcanceitemsList.clear();
						notfixPage = 1;
						hadsurePage = 1;
						hadcancelPage = 1;
					} else if (msg.arg1 == 3) {
						notfixitemsList.clear();
						hadsureitemsList.clear();
						hadbuyitemsList.clear();
						notfixPage = 1;
						hadsurePage = 1;
						hadbuyPage = 1;
					}
					notifyOtherLists(msg.arg1);

					// Items are appended, so the list holds every page fetched so far for this
					// position.
					if (ir.getItems().size() > 0) {
						for (int i = 0; i < ir.getItems().size(); i++) {
							if (msg.arg1 == 0) {// 未达成
								notfixitemsList.add(ir.getItems().get(i));
							} else if (msg.arg1 == 1) {// 已达成
								hadsureitemsList.add(ir.getItems().get(i));
							} else if (msg.arg1 == 2) {// 已成交
								hadbuyitemsList.add(ir.getItems().get(i));
							} else if (msg.arg1 == 3) {// 已流失
								hadcanceitemsList.add(ir.getItems().get(i));
							}
						}
						if (ir.getItems().size() < 20) {
							if (notfixPage > 1 || hadsurePage > 1 || hadbuyPage > 1) {
							}
						}
					} else {
						if (notfixPage > 1 || hadsurePage > 1 || hadbuyPage > 1) {
						}
					}

					// On later pages the selection is size minus (page-1)*20; with page 2 and 35
					// items in the list, 35-20 gives 15.
					if (msg.arg1 == 0) {
						if (notfixPage == 1) {
							selectionPosition = 0;
						} else {
							selectionPosition = notfixitemsList.size() - (notfixPage - 1) * 20;
						}
						// The new list adapter wraps the same list object that later responses
						// keep appending to.
						adapter = new ServiceWorkBenchPriceInsuranceListAdapter(mContext, notfixitemsList);
					} else if (msg.arg1 == 1) {
						if (hadsurePage == 1) {
							selectionPosition = 0;
						} else {
							selectionPosition = hadsureitemsList.size() - (hadsurePage - 1) * 20;
						}
						adapter = new ServiceWorkBenchPriceInsuranceListAdapter(mContext, hadsureitemsList);
					} else if (msg.arg1 == 2) {
						if (hadbuyPage == 1) {
							selectionPosition = 0;
						} else {
							selectionPosition = hadbuyitemsList.size() - (hadbuyPage - 1) * 20;
						}
						adapter = new ServiceWorkBenchPriceInsuranceListAdapter(mContext, hadbuyitemsList);
					} else if (msg.arg1 == 3) {
						if (hadcancelPage == 1) {
							selectionPosition = 0;
						} else {
							selectionPosition = hadcanceitemsList.size() - (hadcancelPage - 1) * 20;
						}
						adapter = new ServiceWorkBenchPriceInsuranceListAdapter(mContext, hadcanceitemsList);
					}

					// 若数据为空，则显示没有数据
					if (adapter.getCount() == 0) {
						// The no-data view is shown only when the list is empty; the list view
						// itself is left untouched.
						itemview.findViewById(R.id.nodata_view).setVisibility(View.VISIBLE);
					} else {
						ListView lv = (ListView) itemview.findViewById(R.id.replyitem_listview);
						lv.setVisibility(View.VISIBLE);
						// The list adapter is replaced on every response, so the click and scroll
						// listeners are also set up again each time.
						adapter.notifyDataSetChanged();
						lv.setAdapter(adapter);
						lv.setSelection(selectionPosition);
						// Chooses the item by typenext at click time, starts the detail activity
						// with NEW_TASK, then finishes the host; mContext must be an Activity for
						// these casts.
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
								gotoNext = true;
								Intent intent = new Intent(mContext, XuBaoPriceInsuranceDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("pricetype", priceType);
								bundle.putString("remarks", "");
								bundle.putString("id", uid);
								bundle.putInt("position", 0);
								bundle.putInt("topposition", resumePosition);
								if (typenext == 0) {// 未达成
									bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", notfixitemsList.get(position));
								} else if (typenext == 1) {// 已达成
									bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", hadsureitemsList.get(position));
								} else if (typenext == 2) {// 已成交
									bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", hadbuyitemsList.get(position));
								} else if (typenext == 3) {// 已流失
									bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", hadcanceitemsList.get(position));
								}
								bundle.putSerializable("returnResult", mainReturn);
								intent.putExtras(bundle); // 将数据传递进去
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
								((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
								((Activity) mContext).finish();// 结束当前页面
							}
						});
						// The two callbacks together detect reaching the bottom: onScroll stores
						// the end index of the visible rows, and onScrollStateChanged acts when
						// scrolling stops.
						lv.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(AbsListView arg0, int arg1) {
								switch (typenext) {
								case 0:// 未达成
									// Fires only when scrolling goes idle (state 0) and the
									// visible end equals page*20; for example notfixPage 2 with
									// the view ending at row 40 loads page 3.
									if (notfixlastItem == notfixPage * 20 && arg1 == 0) {
										// An empty latest response means no further page is
										// requested.
										if (ir.getItems().size() == 0) {
											Toast.makeText(mContext, "没有更多数据", Toast.LENGTH_SHORT).show(); // 数据为0个
										} else {
											int itemscount = notfixitemsList.size();
											// A network type of 0 is treated as no connection, and
											// the counter is left unchanged.
											if (CSTNet.getNetType(mContext) == 0) { // 没有网络连接
												Toast.makeText(mContext, "没有可用网络", Toast.LENGTH_SHORT).show();
											} else {
												resumePosition = msg.arg1;
												// The counter is raised before the request, and the
												// failure branch lowers it again if the fetch fails.
												notfixPage++; // 叠加当前页码
												main_progessbarn.setVisibility(View.VISIBLE); // 显示异步进度条
												dl = new Download(typenext); // 开启另外一个线程加载数据
												dl.start();
											}
										}
									}
									break;
								case 1:// 已达成
									if (hadsurelastItem == hadsurePage * 20 && arg1 == 0) {
										if (ir.getItems().size() == 0) {
											Toast.makeText(mContext, "没有更多数据", Toast.LENGTH_SHORT).show(); // 数据为0个
										} else {
											int itemscount = hadsureitemsList.size();
											if (CSTNet.getNetType(mContext) == 0) { // 没有网络连接
												Toast.makeText(mContext, "没有可用网络", Toast.LENGTH_SHORT).show();
											} else {
												resumePosition = msg.arg1;
												hadsurePage++; // 叠加当前页码
												main_progessbarn.setVisibility(View.VISIBLE); // 显示异步进度条
												dl = new Download(typenext); // 开启另外一个线程加载数据
												dl.start();
											}
										}
									}
									break;
								case 2:// 已成交
									if (hadbuylastItem == hadbuyPage * 20 && arg1 == 0) {
										if (ir.getItems().size() == 0) {
											Toast.makeText(mContext, "没有更多数据", Toast.LENGTH_SHORT).show(); // 数据为0个
										} else {
											int itemscount = hadbuyitemsList.size();
											if (CSTNet.getNetType(mContext) == 0) { // 没有网络连接
												Toast.makeText(mContext, "没有可用网络", Toast.LENGTH_SHORT).show();
											} else {
												resumePosition = msg.arg1;
												hadbuyPage++; // 叠加当前页码
												main_progessbarn.setVisibility(View.VISIBLE); // 显示异步进度条
												dl = new Download(typenext); // 开启另外一个线程加载数据
												dl.start();
											}
										}
									}
									break;
								case 3:// 已流失
									if (hadcancellastItem == hadcancelPage * 20 && arg1 == 0) {
										if (ir.getItems().size() == 0) {
											Toast.makeText(mContext, "没有更多数据", Toast.LENGTH_SHORT).show(); // 数据为0个
										} else {
											int itemscount = hadcanceitemsList.size();
											if (CSTNet.getNetType(mContext) == 0) { // 没有网络连接
												Toast.makeText(mContext, "没有可用网络", Toast.LENGTH_SHORT).show();
											} else {
												resumePosition = msg.arg1;
												hadcancelPage++; // 叠加当前页码
												main_progessbarn.setVisibility(View.VISIBLE); // 显示异步进度条
												dl = new Download(typenext); // 开启另外一个线程加载数据
												dl.start();
											}
										}
									}
									break;
								default:
									break;
								}
							}

							// Stores first visible index plus visible count, so a view showing
							// rows 25 to 39 stores 40.
							@Override
							public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
								switch (typenext) {
								case 0:// 未达成
									notfixlastItem = arg1 + arg2;
									break;
								case 1:// 已达成
									hadsurelastItem = arg1 + arg2;
									break;
								case 2:// 已成交
									hadbuylastItem = arg1 + arg2;
									break;
								case 3:// 已流失
									hadcancellastItem = arg1 + arg2;
									break;
								default:
									break;
								}
							}
						});

					}
					// Stores the view again under typenext, which equals msg.arg1 for this
					// response.
					mHashMap.put(typenext, itemview); // 保存当前页面的view
					// Marks this page LOADED and every other page NO_LOADED, so returning to
					// another page fetches it again from page 1.
					for (int i = 0; i < positionValue.length; i++) { // 把除当前页面之外的页面状态置为未加载
						if (i == msg.arg1) {
							positionValue[i] = LOADED;
						} else {
							positionValue[i] = NO_LOADED;
						}
					}
					break;
				// The failed page's spinners are hidden in both the first-load and next-page
				// cases.
				case 3: // 获取数据失败
					View failview = mHashMap.get(msg.arg1);
					failview.findViewById(R.id.main_progessbar).setVisibility(View.GONE);
					failview.findViewById(R.id.reply_item_processbar).setVisibility(View.INVISIBLE);
					// A failed first load goes back to NO_LOADED so the next setPrimaryItem
					// retries; otherwise a next-page fetch failed, and its counter drops by one
					// but not below 1, for example from 3 to 2.
					if (positionValue[msg.arg1] == LOADING) {
						positionValue[msg.arg1] = NO_LOADED;
					} else if (msg.arg1 == 0 && notfixPage > 1) {
						notfixPage--;
					} else if (msg.arg1 == 1 && hadsurePage > 1) {
						hadsurePage--;
					} else if (msg.arg1 == 2 && hadbuyPage > 1) {
						hadbuyPage--;
					} else if (msg.arg1 == 3 && hadcancelPage > 1) {
						hadcancelPage--;
					}
					Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Page most recently made primary or paged, passed to the detail screen as "topposition".
	 */
	private int resumePosition; // 顶部条目的位置
	private int type;
	/**
	 * Page of the latest successful response; it stays -1 until then, which makes the listener
	 * switches hit their default case.
	 */
	private int typenext = -1;
	// 获取数据相关
	private int notfixPage = 1;// 未达成页码
	private int hadsurePage = 1;// 已达成页码
	private int hadbuyPage = 1;// 已成交页码
	private int hadcancelPage = 1;// 已流失页码
	/**
	 * Visible end index per page, written by onScroll and compared against page*20.
	 */
	private int notfixlastItem = 0; // 未达成页lastItem
	private int hadsurelastItem = 0;// 已达成页lastItem
	private int hadbuylastItem = 0;// 已成交页lastItem
	private int hadcancellastItem = 0;// 已流失页lastItem

}
