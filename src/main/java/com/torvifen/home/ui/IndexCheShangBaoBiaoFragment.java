/*
 * Shows a dashboard for one dealer company. A background thread fetches the user's company list,
 * and when it arrives the first company goes into the header and a pager of daily performance
 * cards is built for it. HomeHandler takes the list result on the main thread and copies the
 * chosen company's dates into the shared returnResult before creating a PerformanceAdapter. Each
 * adapter page downloads its own figures on a Download thread the first time it becomes primary,
 * and AdapterHandler fills the page's widgets and click targets when the data returns. Choosing
 * another company goes through a separate selection screen, and onResume then rebuilds the adapter
 * from values in default SharedPreferences.
 */
package com.torvifen.home.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.dataaftersale.AfterSaleReportHomeActivity;
import com.torvifen.datasale.SaleReportHomeActivity;
import com.torvifen.dealerreport.AfterDealerReportSatisficeActivity;
import com.torvifen.dealerreport.DealerReportSatisficeActivity;
import com.torvifen.home.ManagerMainActivity;
import com.torvifen.home.ui.activity.CompanySelectionActivity;
import com.torvifen.home.ui.activity.ComplainListActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.Company;
import com.torvifen.model.CompanyReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.Performance;
import com.torvifen.model.PerformanceReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 车商报表数据界面
 */
@SuppressLint("NewApi")
public class IndexCheShangBaoBiaoFragment extends Fragment implements OnClickListener {
	/**
	 * Last known pager position. The arrow handlers overwrite it from detailPager.getCurrentItem()
	 * before deciding, and onPageSelected stores each newly selected page, so it never leads the
	 * pager's own state.
	 */
	private int pageIndex = 0;// 页标index

	/**
	 * Public no-argument constructor the framework can use to recreate the fragment. In that case
	 * mContext and the other fields stay null, and initView then takes the branch that restarts
	 * ManagerMainActivity.
	 */
	public IndexCheShangBaoBiaoFragment() {
	}

	/**
	 * Stores the caller's context, login result, user id and two tab views. It must be used before
	 * onCreateView, because initView reads mContext and userid to start the company request.
	 */
	public IndexCheShangBaoBiaoFragment(Context ctx, MainReturn returnResult,
			String userid, View tabxiaoshouView, View tabshouhouView) {
		this.mActivity = this.getActivity();
		this.mContext = ctx;
		this.returnResult = returnResult;
		this.userid = userid;
		this.tabxiaoshouView = tabxiaoshouView;
		this.tabshouhouView = tabshouhouView;
	}

	protected Activity mActivity;
	/**
	 * Root view inflated in onCreateView. initView finds every widget through it, so initView only
	 * works after the inflate has run.
	 */
	protected View view;
	// 上下文
	protected Context mContext;
	// 头部公司选择部分
	private RelativeLayout topselectionType;
	private TextView companyName;
	private ImageView moreImageView;
	// 查询用户id
	String userid;
	// 公司列表
	CompanyReturn companyReturn;
	/**
	 * Login result shared with the rest of the app. HomeHandler and onResume overwrite its aid and
	 * date fields for the selected company, and the same object is handed to PerformanceAdapter
	 * and put into the report intents.
	 */
	private MainReturn returnResult;
	protected View tabxiaoshouView;
	protected View tabshouhouView;

	private View mBaseView;

	LayoutInflater mInflater;
	/**
	 * Created in initView on the main thread, so it is bound to the main Looper and its
	 * handleMessage may update views. CompanyThread posts its single result here.
	 */
	HomeHandler homeHandler;
	/**
	 * Current pager adapter. It is replaced whenever a company is applied, either by HomeHandler
	 * after the list loads or by onResume after a selection.
	 */
	PerformanceAdapter cda;
	/**
	 * First company of the fetched list, set only in HomeHandler case 0.
	 */
	Company currentCompany;
	ProgressBar pb;
	CompanyThread companyThread;
	ViewPager detailPager;// 容纳详情的viewPager
	private ImageView leftarrow, rightarrow;// 左右箭头
	private CustomListView mCustomListView;
	/**
	 * Set when the company selection screen is opened. onResume reloads from preferences only
	 * while it is true and then always clears it, so an ordinary resume keeps the current adapter.
	 */
	private boolean gotoNext;// 是否去下一页
	/**
	 * Page name passed to MobclickAgent.onPageStart in onResume and to onPageEnd in onPause; the
	 * two calls stay paired by using this one constant.
	 */
	private final String mPageName = "IndexCheShangBaoBiaoFragment";// 统计页面

	/**
	 * Inflates the layout and then wires it up. view must be assigned before initView runs,
	 * because every lookup there goes through it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.nsdk_layout_rg_exitdialog_text,
				container, false);
		initView();
		return view;
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		// Every findViewById below uses the inflated view, so this method fails if it is called
		// before onCreateView has set view.
		topselectionType = (RelativeLayout) view
				.findViewById(com.torvifen.managerclient.R.id.company_selection);
		topselectionType.setOnClickListener(this);
		companyName = (TextView) view.findViewById(com.torvifen.managerclient.R.id.main_top_companyname);
		// 更多公司列表
		moreImageView = (ImageView) view.findViewById(com.torvifen.managerclient.R.id.main_top_more);
		// 业绩详情页面
		detailPager = (ViewPager) view
				.findViewById(com.torvifen.managerclient.R.id.main_perfomance_viewpager);
		pb = (ProgressBar) view.findViewById(com.torvifen.managerclient.R.id.main_empty_processbar);
		leftarrow = (ImageView) view.findViewById(com.torvifen.managerclient.R.id.main_left_arrow);
		// Left arrow: reads the pager's real position, steps back one page when one exists, and
		// shows the edge image on the left icon when the result is the first page. For example, at
		// position 1 the pager moves to 0 and the left image becomes the side variant; at 0
		// nothing moves and only the icons are refreshed.
		leftarrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext,
						"IndexCheShangBaoBiaoFragment_leftclick");
				pageIndex = detailPager.getCurrentItem();
				// Positions 2 to 5 move back one page and cannot land on the first page, so the
				// left icon keeps its ordinary image and the right icon is restored.
				if (pageIndex > 1 && pageIndex < 6) {
					detailPager.setCurrentItem(detailPager.getCurrentItem() - 1);
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow
							.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
				} else if (pageIndex == 0) {
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
					rightarrow
							.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
				} else if (pageIndex == 1) {
					detailPager.setCurrentItem(detailPager.getCurrentItem() - 1);
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
					rightarrow
							.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
				} else if (pageIndex == 6) {
					detailPager.setCurrentItem(detailPager.getCurrentItem() - 1);
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow
							.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
				}
			}

		});
		rightarrow = (ImageView) view.findViewById(com.torvifen.managerclient.R.id.main_right_arrow);
		// Right arrow mirrors the left one: positions 0 to 5 advance one page. When the move lands
		// on 6 (from 5), or the pager is already at 6, the right icon switches to right_unarrow.
		// For example, from 5 the pager goes to 6 and the right image becomes right_unarrow.
		rightarrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext,
						"IndexCheShangBaoBiaoFragment_rightclick");
				pageIndex = detailPager.getCurrentItem();
				// Positions 1 to 4 advance one page and cannot reach 6, so both icons take their
				// ordinary images.
				if (pageIndex > 0 && pageIndex < 5) {
					detailPager.setCurrentItem(detailPager.getCurrentItem() + 1);
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow
							.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
				} else if (pageIndex == 6) {
					rightarrow
							.setImageResource(com.torvifen.managerclient.R.drawable.right_unarrow);
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				} else if (pageIndex == 5) {
					detailPager.setCurrentItem(detailPager.getCurrentItem() + 1);
					rightarrow
							.setImageResource(com.torvifen.managerclient.R.drawable.right_unarrow);
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				} else if (pageIndex == 0) {
					detailPager.setCurrentItem(detailPager.getCurrentItem() + 1);
					rightarrow
							.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				}
			}

		});
		// Keeps the arrow icons in step when the user swipes instead of tapping. Position 0 shows
		// the edge left icon, 1 to 5 show the ordinary pair, and 6 shows the ordinary left icon
		// with right_unarrow. The three tests cover disjoint ranges, so at most one applies.
		detailPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				MobclickAgent.onEvent(mContext,
						"IndexCheShangBaoBiaoFragment_slide");
				if (position == 6) {
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow
							.setImageResource(com.torvifen.managerclient.R.drawable.right_unarrow);
				}
				if (position > 0 && position < 6) {
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow
							.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
				}
				if (position == 0) {
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
					rightarrow
							.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
				}
				// Records the selected page so later arrow taps start from the swiped position.
				// The setCurrentItem call asks for the page that is already selected.
				pageIndex = position;
				detailPager.setCurrentItem(position);
			}
		});
		// The handler must exist before the thread below starts, because CompanyThread sends its
		// message through homeHandler.
		homeHandler = new HomeHandler();
		if (mContext != null) {
			// A network type of 0 counts as offline. A toast is shown, no request is made, and the
			// pager stays without an adapter.
			if (CSTNet.getNetType(mContext) != 0) {
				pb.setVisibility(View.VISIBLE);
				// 查询公司列表
				companyThread = new CompanyThread();
				new Thread(companyThread).start();
			} else {
				Toast.makeText(mContext,
						mContext.getString(com.torvifen.managerclient.R.string.neterror),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// 上下文为空时重新打开主界面
			Intent intent = new Intent(getActivity(), ManagerMainActivity.class);
			// Without a context the fragment cannot show anything, so it restarts
			// ManagerMainActivity with position and selectionPosition set to 0. It passes whatever
			// userid and returnResult it holds, which are null after the no-argument constructor.
			Bundle bundle = new Bundle();
			bundle.putString("id", userid);
			bundle.putInt("position", 0);
			bundle.putInt("selectionPosition", 0);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}

	}

	/**
	 * Only the company header is handled here; the arrows and pager have the anonymous listeners
	 * set in initView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.torvifen.managerclient.R.id.company_selection:
			// 公司选择菜单
			if (companyReturn != null && companyReturn.getCompanies().size() > 1) {
				// The selection screen opens only when the list has loaded and holds more than one
				// company. With a single company, or before the request returns, a tap does
				// nothing. gotoNext tells onResume to apply the stored choice on return.
				gotoNext = true;
				Intent intent = new Intent(getActivity(),
						CompanySelectionActivity.class);
				// 添加选择控件
				Bundle bundle = new Bundle();
				bundle.putString("id", userid);
				bundle.putSerializable("returnResult", returnResult);
				bundle.putSerializable("companyReturn", companyReturn);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.nsdk_anim_rg_slide_out_left,
						com.torvifen.managerclient.R.anim.push_left_out);
			}
			break;
		}
	}

	/**
	 * 获取车商列表
	 */
	class CompanyThread implements Runnable {

		/**
		 * Runs off the main thread. It appends userid to the list URL, fetches it with
		 * Netlibrary.GetUrlData and parses the reply into the shared companyReturn field.
		 */
		@Override
		public void run() {
			// One Message is created up front so that the finally block can send it on both paths.
			Message msg = new Message();
			try {

				StringBuffer sb = new StringBuffer(
						"http://203.0.113.10/5/index.php?mod=index&id=");
				sb.append(userid);
				StringBuffer sbreturn = new StringBuffer(
						Netlibrary.GetUrlData(sb.toString()));
				// companyReturn is written here on the worker thread and read by HomeHandler and
				// onClick on the main thread. The message is sent only after this assignment has
				// finished.
				companyReturn = JsonHelper.toCompanyReturn(sbreturn.toString());
				msg.what = 0;
			} catch (Exception e) {
				// Any failure, whether in the fetch or in parsing, is reported as code 30. The
				// return does not skip the finally block.
				msg.what = 30;
				return;
			} finally {
				// Always runs, so homeHandler gets exactly one message per run: what 0 on success,
				// 30 on failure.
				homeHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * 详情的viewpager
	 */
	class PerformanceAdapter extends PagerAdapter {
		/**
		 * Load states are kept per position in positionValue. NO_LOADED equals the default value
		 * of a new int array, so every page starts out unloaded.
		 */
		public static final int LOADING = 1;
		public static final int LOADED = 2;
		public static final int NO_LOADED = 0;
		// 状态。0=未加载，1=正在加载，2=加载完毕

		private int[] positionValue = new int[1];// 0=未加载，1=正在加载，2=加载完毕
		/**
		 * Page views by position. They stay here after creation because destroyItem removes
		 * nothing, and AdapterHandler finds the page to fill through msg.arg1.
		 */
		private final HashMap<Integer, View> mHashMap;
		private final Company company;
		private final Context mContext;
		private final AdapterHandler adapterHandler;
		/**
		 * Downloaded performance per position. Download writes it before posting what 4, and
		 * AdapterHandler case 4 reads it.
		 */
		private final HashMap<Integer, Performance> Performances;
		private Activity activity;
		private String userid;
		private MainReturn returnResult;
		private StringBuffer url;
		private List<NameValuePair> parames;

		/**
		 * Holds the company whose id is sent with every download and put into the report intents.
		 * The handler is created in this constructor, so the adapter is built on the main thread,
		 * as in HomeHandler and onResume.
		 */
		public PerformanceAdapter(Context context, Company parent,
				Activity act, String userid, MainReturn returnResult) {
			company = parent;
			mHashMap = new HashMap<Integer, View>();
			mContext = context;
			adapterHandler = new AdapterHandler();
			Performances = new HashMap<Integer, Performance>();
			this.activity = act;
			this.userid = userid;
			this.returnResult = returnResult;
		}

		/**
		 * One page only, which matches the single slot in positionValue; only position 0 is ever
		 * requested.
		 */
		@Override
		public int getCount() {

			return 1;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so a reference comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

		}

		/**
		 * Creates the page in its loading state, with the content hidden and the progress bar
		 * visible. Nothing is fetched here; setPrimaryItem starts the download once the page
		 * becomes primary.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			View itemview = LayoutInflater.from(mContext).inflate(
					com.torvifen.managerclient.R.layout.performance_item, null);
			// 显示加载条
			LinearLayout llcontent = (LinearLayout) itemview
					.findViewById(com.torvifen.managerclient.R.id.company_detail_content_layout);
			llcontent.setVisibility(View.INVISIBLE);
			ProgressBar pb = (ProgressBar) itemview
					.findViewById(com.torvifen.managerclient.R.id.company_detail_empty_processbar);
			pb.setVisibility(View.VISIBLE);
			// The view is stored before it is returned so that AdapterHandler can find it when the
			// download finishes.
			mHashMap.put(position, itemview);
			((ViewPager) container).addView(itemview, 0);
			return mHashMap.get(position);
		}

		/**
		 * The pager calls this each time it settles the primary page, which can happen many times.
		 * The NO_LOADED check ensures only one Download runs per position, and a page that is
		 * loading or already filled is left alone.
		 */
		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			if (positionValue[position] == NO_LOADED) {
				// 如果页面未加载，则加载数据
				positionValue[position] = LOADING;
				Download dl = new Download(position);
				dl.start();
			}// 如果页面还没填好数据，不去加载，等待加载时间
		}

		/**
		 * Built with the no-argument constructor inside the adapter constructor, so it runs on the
		 * thread that built the adapter. In the shown callers that is the main thread, which lets
		 * it update views directly.
		 */
		class AdapterHandler extends Handler {
			public AdapterHandler() {

			}

			public AdapterHandler(Looper looper) {
				super(looper);
			}

			/**
			 * Every message, success or failure, first swaps the progress bar for the content area
			 * and writes the date title. Then case 4 fills the figures and case 3 shows the error
			 * text. Any exception while filling is caught and printed, leaving the page partly
			 * filled.
			 */
			public void handleMessage(Message msg) {
				try {
					// arg1 carries the page position set by Download; with one page it is always
					// 0.
					int position = msg.arg1;// 获得页标
					View itemview = mHashMap.get(position);
					// 数据取回 设置区域显示
					ProgressBar pb = (ProgressBar) itemview
							.findViewById(com.torvifen.managerclient.R.id.company_detail_empty_processbar);
					pb.setVisibility(View.INVISIBLE);
					LinearLayout contentLayout = (LinearLayout) itemview
							.findViewById(com.torvifen.managerclient.R.id.company_detail_content_layout);
					contentLayout.setVisibility(View.VISIBLE);
					// 显示标题日期
					TextView time = (TextView) itemview
							.findViewById(com.torvifen.managerclient.R.id.company_detail_date);
					// 现在的时间
					Calendar cnow = Calendar.getInstance();
					// Page n shows the report for n days ago. Position 0 gives today's date,
					// formatted as month and day, and its title gets the today prefix with the
					// date in brackets.
					cnow.add(Calendar.DAY_OF_MONTH, 0 - position);
					Date dnow = cnow.getTime();
					SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日报表");

					if (position == 0) {
						time.setText("今天(" + sdf.format(dnow) + ")");
					} else {
						time.setText(sdf.format(dnow));
					}

					switch (msg.what) {
					// Failed download: the toast shows the exception message that Download put in
					// obj. The page state stays LOADING, so setPrimaryItem does not start another
					// download for this adapter.
					case 3:
						Toast.makeText(mContext, msg.obj.toString(),
								Toast.LENGTH_SHORT).show();
						break;
					case 4: {

						// Reads the Performance stored under this page's position; arg1 and
						// position hold the same value here.
						Performance cd = Performances.get(msg.arg1);
						TextView customers = (TextView) itemview
								.findViewById(com.torvifen.managerclient.R.id.company_item_fans);
						TextView tusers = (TextView) itemview
								.findViewById(com.torvifen.managerclient.R.id.company_item_customers);
						TextView ausers = (TextView) itemview
								.findViewById(com.torvifen.managerclient.R.id.company_item_binds);
						TextView cusers = (TextView) itemview
								.findViewById(com.torvifen.managerclient.R.id.company_carstyle_binds);
						customers.setText(cd.getFans()); // 粉丝数
						tusers.setText(cd.getQianke());// 潜客数
						ausers.setText(cd.getChezhu());// 车主数
						cusers.setText(cd.getNoshefeng());// 未设防

						// 销售报表
						RelativeLayout model = (RelativeLayout) itemview
								.findViewById(com.torvifen.managerclient.R.id.company_detail_sale_layout);
						// The listener captures position, so the sales report opens for the same
						// day offset as the page. FLAG_ACTIVITY_NEW_TASK is added because the
						// adapter's stored context starts the activity, and the cast for the
						// transition requires that context to be an Activity.
						model.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// 销售报表
								Intent intent = new Intent(mContext,
										SaleReportHomeActivity.class);
								Bundle bundle = new Bundle();
								// 车商id
								bundle.putSerializable("returnResult",
										returnResult);
								// 页标
								bundle.putInt("position", position);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
								((Activity) mContext).overridePendingTransition(
										R.anim.nsdk_anim_rg_slide_out_left,
										com.torvifen.managerclient.R.anim.push_left_out);
							}
						});
						// 这里只取第一条显示报表情况
						if (cd.getSales().size() > 0) {
							// Only the first sales entry is shown: num as the large figure, unit
							// beneath it and name as the section title.
							TextView title = (TextView) itemview
									.findViewById(com.torvifen.managerclient.R.id.performance_sale_first_text);
							title.setText(cd.getSales().get(0).getNum()); // 顶部显示
							TextView title1 = (TextView) itemview
									.findViewById(com.torvifen.managerclient.R.id.performance_sale_first);
							title1.setText(cd.getSales().get(0)
									.getUnit()); // 底部显示
							TextView title2 = (TextView) itemview
									.findViewById(com.torvifen.managerclient.R.id.company_detail_sale_title);
							title2.setText(cd.getSales().get(0).getName());
						} else {
							// 如果无销售数据，显示暂无汇报
							TextView title = (TextView) itemview
									.findViewById(com.torvifen.managerclient.R.id.performance_sale_first_noreport);
							// With an empty sales list, the separate no-report label is shown
							// instead, and the first-entry text views keep whatever the layout
							// defines.
							title.setText("暂无汇报");
							title.setVisibility(View.VISIBLE);
						}
						// 售后
						RelativeLayout model1 = (RelativeLayout) itemview
								.findViewById(com.torvifen.managerclient.R.id.company_detail_aftersale_layout);
						model1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// 售后报表
								Intent intent = new Intent(mContext,
										AfterSaleReportHomeActivity.class);
								Bundle bundle = new Bundle();
								// 车商id
								bundle.putSerializable("returnResult",
										returnResult);
								// 页标
								bundle.putInt("position", position);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
								((Activity) mContext).overridePendingTransition(
										R.anim.nsdk_anim_rg_slide_out_left,
										com.torvifen.managerclient.R.anim.push_left_out);

							}
						});
						// The after-sales list follows the same first-entry rule and has its own
						// no-report label for when it is empty.
						if (cd.getAftersales().size() > 0) {
							// 显示顶部
							TextView title = (TextView) itemview
									.findViewById(com.torvifen.managerclient.R.id.performance_after_first_text);
							title.setText(cd.getAftersales().get(0).getNum());
							TextView title1 = (TextView) itemview
									.findViewById(com.torvifen.managerclient.R.id.performance_after_first);
							title1.setText(cd.getAftersales().get(0)
									.getUnit());
							TextView title2 = (TextView) itemview
									.findViewById(com.torvifen.managerclient.R.id.company_detail_aftersale_title);
							title2.setText(cd.getAftersales().get(0).getName());
						} else {
							// 暂无售后汇报
							TextView title = (TextView) itemview
									.findViewById(com.torvifen.managerclient.R.id.company_detail_aftersale_noreport);
							title.setText("暂无汇报");
							title.setVisibility(View.VISIBLE);
						}
						// 销售满意度部分
						RelativeLayout sale_safity_ll = (RelativeLayout) itemview
								.findViewById(com.torvifen.managerclient.R.id.sale_safity_ll);
						TextView msgpush = (TextView) itemview
								.findViewById(com.torvifen.managerclient.R.id.company_detail_msgpush_text);
						// The background image comes from the sales satisfaction percentage. Each
						// test strips the % sign, parses the number with Float.valueOf and,
						// because && binds tighter than ||, reads as lower < value <= upper. For
						// example, "37.5%" gives 37.5, which passes only the 35 to 40 test and
						// selects sale_safity_bg40. Exactly 5 is caught by the == 5 part of the
						// first test, and 0 matches no test, so the layout's background stays.
						msgpush.setText(cd.getSper()); // 满意度
						// 满意度图片
						if (Float.valueOf(cd.getSper().replace("%", "").trim()) > 0
								&& Float.valueOf(cd.getSper().replace("%", "")
										.trim()) < 5
								|| Float.valueOf(cd.getSper()
										.replace("%", "").trim()) == 5) {
							sale_safity_ll
									.setBackgroundResource(com.torvifen.managerclient.R.drawable.sale_safity_bg5);
						}
						// The bands are disjoint, so at most one setBackgroundResource call in
						// this chain runs for a value. Text that is still not a number after
						// removing % makes Float.valueOf throw; the outer catch then stops the
						// rest of case 4, so the listeners below are not set and the page is not
						// marked LOADED.
						if (Float.valueOf(cd.getSper().replace("%", "").trim()) > 5
								&& Float.valueOf(cd.getSper().replace("%", "")
										.trim()) < 10
								|| Float.valueOf(cd.getSper()
										.replace("%", "").trim()) == 10) {
							sale_safity_ll
									.setBackgroundResource(com.torvifen.managerclient.R.drawable.sale_safity_bg10);
						}
						if (Float.valueOf(cd.getSper().replace("%", "").trim()) > 10
								&& Float.valueOf(cd.getSper().replace("%", "")
										.trim()) < 15
								|| Float.valueOf(cd.getSper()
										.replace("%", "").trim()) == 15) {
							sale_safity_ll
									.setBackgroundResource(com.torvifen.managerclient.R.drawable.sale_safity_bg15);
						}
						if (Float.valueOf(cd.getSper().replace("%", "").trim()) > 15
								&& Float.valueOf(cd.getSper().replace("%", "")
										.trim()) < 20
								|| Float.valueOf(cd.getSper()
										.replace("%", "").trim()) == 20) {
							sale_safity_ll
									.setBackgroundResource(com.torvifen.managerclient.R.drawable.sale_safity_bg20);
						}
						if (Float.valueOf(cd.getSper().replace("%", "").trim()) > 20
								&& Float.valueOf(cd.getSper().replace("%", "")
										.trim()) < 25
								|| Float.valueOf(cd.getSper()
										.replace("%", "").trim()) == 25) {
							sale_safity_ll
									.setBackgroundResource(com.torvifen.managerclient.R.drawable.sale_safity_bg25);
						}
						if (Float.valueOf(cd.getSper().replace("%", "").trim()) > 25
								&& Float.valueOf(cd.getSper().replace("%", "")
										.trim()) < 30
								|| Float.valueOf(cd.getSper()
										.replace("%", "").trim()) == 30) {
							sale_safity_ll
									.setBackgroundResource(com.torvifen.managerclient.R.drawable.sale_safity_bg30);
						}
						if (Float.valueOf(cd.getSper().replace("%", "").trim()) > 30
								&& Float.valueOf(cd.getSper().replace("%", "")
										.trim()) < 35
								|| Float.valueOf(cd.getSper()
										.replace("%", "").trim()) == 35) {
							sale_safity_ll
									.setBackgroundResource(com.torvifen.managerclient.R.drawable.sale_safity_bg35);
						}
						if (Float.valueOf(cd.getSper().replace("%", "").trim()) > 35
								&& Float.valueOf(cd.getSper().replace("%", "")
										.trim()) < 40
								|| Float.valueOf(cd.getSper()
										.replace("%", "").trim()) == 40) {
							sale_safity_ll
									.setBackgroundResource(com.torvifen.managerclient.R.drawable.sale_safity_bg40);
						}
						if (Float.valueOf(cd.getSper().replace("%", "").trim()) > 40
								&& Float.valueOf(cd.getSper().replace("%", "")
										.trim()) < 45
								|| Float.valueOf(cd.getSper()
										.replace("%", "").trim()) == 45) {
							sale_safity_ll
									.setBackgroundResource(com.torvifen.managerclient.R.drawable.sale_safity_bg45);
						}
						if (Float.valueOf(cd.getSper().replace("%", "").trim()) > 45
								&& Float.valueOf(cd.getSper().replace("%", "")
										.trim()) < 50
								|| Float.valueOf(cd.getSper()
										.replace("%", "").trim()) == 50) {
							sale_safity_ll
									.setBackgroundResource(com.torvifen.managerclient.R.drawable.sale_safity_bg50);
						}
						if (Float.valueOf(cd.getSper().replace("%", "").trim()) > 50
								&& Float.valueOf(cd.getSper().replace("%", "")
										.trim()) < 55
								|| Float.valueOf(cd.getSper()
										.replace("%", "").trim()) == 55) {
							sale_safity_ll
									.setBackgroundResource(com.torvifen.managerclient.R.drawable.sale_safity_bg55);
						}
						if (Float.valueOf(cd.getSper().replace("%", "").trim()) > 55
								&& Float.valueOf(cd.getSper().replace("%", "")
										.trim()) < 60
								|| Float.valueOf(cd.getSper()
										.replace("%", "").trim()) == 60) {
							sale_safity_ll
									.setBackgroundResource(com.torvifen.managerclient.R.drawable.sale_safity_bg60);
						}
						if (Float.valueOf(cd.getSper().replace("%", "").trim()) > 60
								&& Float.valueOf(cd.getSper().replace("%", "")
										.trim()) < 65
								|| Float.valueOf(cd.getSper()
										.replace("%", "").trim()) == 65) {
							sale_safity_ll
									.setBackgroundResource(com.torvifen.managerclient.R.drawable.sale_safity_bg65);
						}
						if (Float.valueOf(cd.getSper().replace("%", "").trim()) > 65
								&& Float.valueOf(cd.getSper().replace("%", "")
										.trim()) < 70
								|| Float.valueOf(cd.getSper()
										.replace("%", "").trim()) == 70) {
							sale_safity_ll
									.setBackgroundResource(com.torvifen.managerclient.R.drawable.sale_safity_bg70);
						}
						if (Float.valueOf(cd.getSper().replace("%", "").trim()) > 70
								&& Float.valueOf(cd.getSper().replace("%", "")
										.trim()) < 75
								|| Float.valueOf(cd.getSper()
										.replace("%", "").trim()) == 75) {
							sale_safity_ll
									.setBackgroundResource(com.torvifen.managerclient.R.drawable.sale_safity_bg75);
						}
						if (Float.valueOf(cd.getSper().replace("%", "").trim()) > 75
								&& Float.valueOf(cd.getSper().replace("%", "")
										.trim()) < 80
								|| Float.valueOf(cd.getSper()
										.replace("%", "").trim()) == 80) {
							sale_safity_ll
									.setBackgroundResource(com.torvifen.managerclient.R.drawable.sale_safity_bg80);
						}
						if (Float.valueOf(cd.getSper().replace("%", "").trim()) > 85
								&& Float.valueOf(cd.getSper().replace("%", "")
										.trim()) < 90
								|| Float.valueOf(cd.getSper()
										.replace("%", "").trim()) == 90) {
							sale_safity_ll
									.setBackgroundResource(com.torvifen.managerclient.R.drawable.sale_safity_bg85);
						}
						if (Float.valueOf(cd.getSper().replace("%", "").trim()) > 90
								&& Float.valueOf(cd.getSper().replace("%", "")
										.trim()) < 95
								|| Float.valueOf(cd.getSper()
										.replace("%", "").trim()) == 95) {
							sale_safity_ll
									.setBackgroundResource(com.torvifen.managerclient.R.drawable.sale_safity_bg90);
						}
						// This band has no == part. Exactly 100 is handled by the separate test
						// below, so 100 selects sale_safity_bg100, not bg95.
						if (Float.valueOf(cd.getSper().replace("%", "").trim()) > 95
								&& Float.valueOf(cd.getSper().replace("%", "")
										.trim()) < 100) {
							sale_safity_ll
									.setBackgroundResource(com.torvifen.managerclient.R.drawable.sale_safity_bg95);
						}
						if (Float.valueOf(cd.getSper()
								.replace("%", "").trim()) == 100) {
							sale_safity_ll
									.setBackgroundResource(com.torvifen.managerclient.R.drawable.sale_safity_bg100);
						}

						// 销售差评
						Button comment = (Button) itemview
								.findViewById(com.torvifen.managerclient.R.id.company_detail_msgpush);
						// The sales complaint count becomes the button label. The button and the
						// surrounding layout both open the same sales satisfaction report for this
						// company's id, with a null report item and an empty stype.
						comment.setText("差评+" + cd.getCscn());
						comment.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// 客户满意报表跳转
								Intent intent = new Intent(mContext,
										DealerReportSatisficeActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable(
										"saleReportUserReportItem", null);
								// 车商id
								bundle.putString("aid", company.getId());
								bundle.putString("stype", "");
								intent.putExtras(bundle);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
								((Activity) mContext).overridePendingTransition(
										R.anim.nsdk_anim_rg_slide_out_left,
										com.torvifen.managerclient.R.anim.push_left_out);

							}
						});
						// 点击整个布局，跳转到详情界面
						itemview.findViewById(
								com.torvifen.managerclient.R.id.performance_detail_msgpush_layout)
								.setOnClickListener(new OnClickListener() {
									// Repeats the button's target so a tap anywhere on the block
									// has the same effect.
									@Override
									public void onClick(View arg0) {
										// 客户满意报表跳转
										Intent intent = new Intent(mContext,
												DealerReportSatisficeActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable(
												"saleReportUserReportItem",
												null);
										// 车商id
										bundle.putString("aid", company.getId());
										bundle.putString("stype", "");
										intent.putExtras(bundle);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										mContext.startActivity(intent);
										((Activity) mContext)
												.overridePendingTransition(
														R.anim.nsdk_anim_rg_slide_out_left,
														com.torvifen.managerclient.R.anim.push_left_out);
									}
								});
						// 售后满意度部分
						RelativeLayout aftersale_safity_ll = (RelativeLayout) itemview
								.findViewById(com.torvifen.managerclient.R.id.aftersale_safity_ll);
						TextView per = (TextView) itemview
								.findViewById(com.torvifen.managerclient.R.id.performance_appointment_text);
						per.setText(cd.getPer()); // 满意度
						// The after-sales percentage uses the same banding as the sales chain,
						// lower < value <= upper in five-point steps, with a different image per
						// band. For example, "62%" passes only the 60 to 65 test.
						if (Float.valueOf(cd.getPer().replace("%", "").trim()) > 0
								&& Float.valueOf(cd.getPer().replace("%", "")
										.trim()) < 5
								|| Float.valueOf(cd.getPer()
										.replace("%", "").trim()) == 5) {
							aftersale_safity_ll
									.setBackgroundResource(R.drawable.nsdk_drawable_common_btn_back_black);
						}
						if (Float.valueOf(cd.getPer().replace("%", "").trim()) > 5
								&& Float.valueOf(cd.getPer().replace("%", "")
										.trim()) < 10
								|| Float.valueOf(cd.getPer()
										.replace("%", "").trim()) == 10) {
							aftersale_safity_ll
									.setBackgroundResource(R.drawable.nsdk_drawable_common_bg_card_normal);
						}
						if (Float.valueOf(cd.getPer().replace("%", "").trim()) > 10
								&& Float.valueOf(cd.getPer().replace("%", "")
										.trim()) < 15
								|| Float.valueOf(cd.getPer()
										.replace("%", "").trim()) == 15) {
							aftersale_safity_ll
									.setBackgroundResource(R.drawable.nsdk_drawable_common_bg_card_projection_night_press);
						}
						if (Float.valueOf(cd.getPer().replace("%", "").trim()) > 15
								&& Float.valueOf(cd.getPer().replace("%", "")
										.trim()) < 20
								|| Float.valueOf(cd.getPer()
										.replace("%", "").trim()) == 20) {
							aftersale_safity_ll
									.setBackgroundResource(R.drawable.nsdk_drawable_common_bg_card_projection_normal);
						}
						if (Float.valueOf(cd.getPer().replace("%", "").trim()) > 20
								&& Float.valueOf(cd.getPer().replace("%", "")
										.trim()) < 25
								|| Float.valueOf(cd.getPer()
										.replace("%", "").trim()) == 25) {
							aftersale_safity_ll
									.setBackgroundResource(R.drawable.nsdk_drawable_common_bg_card_projection_press);
						}
						if (Float.valueOf(cd.getPer().replace("%", "").trim()) > 25
								&& Float.valueOf(cd.getPer().replace("%", "")
										.trim()) < 30
								|| Float.valueOf(cd.getPer()
										.replace("%", "").trim()) == 30) {
							aftersale_safity_ll
									.setBackgroundResource(R.drawable.nsdk_drawable_common_bg_green_ellipse);
						}
						if (Float.valueOf(cd.getPer().replace("%", "").trim()) > 30
								&& Float.valueOf(cd.getPer().replace("%", "")
										.trim()) < 35
								|| Float.valueOf(cd.getPer()
										.replace("%", "").trim()) == 35) {
							aftersale_safity_ll
									.setBackgroundResource(R.drawable.nsdk_drawable_common_bg_prj_card_night);
						}
						if (Float.valueOf(cd.getPer().replace("%", "").trim()) > 35
								&& Float.valueOf(cd.getPer().replace("%", "")
										.trim()) < 40
								|| Float.valueOf(cd.getPer()
										.replace("%", "").trim()) == 40) {
							aftersale_safity_ll
									.setBackgroundResource(R.drawable.nsdk_drawable_common_bg_prj_card_selector);
						}
						if (Float.valueOf(cd.getPer().replace("%", "").trim()) > 40
								&& Float.valueOf(cd.getPer().replace("%", "")
										.trim()) < 45
								|| Float.valueOf(cd.getPer()
										.replace("%", "").trim()) == 45) {
							aftersale_safity_ll
									.setBackgroundResource(R.drawable.nsdk_drawable_common_bg_red_ellipse);
						}
						if (Float.valueOf(cd.getPer().replace("%", "").trim()) > 45
								&& Float.valueOf(cd.getPer().replace("%", "")
										.trim()) < 50
								|| Float.valueOf(cd.getPer()
										.replace("%", "").trim()) == 50) {
							aftersale_safity_ll
									.setBackgroundResource(R.drawable.nsdk_drawable_common_btn_back_black_night);
						}
						if (Float.valueOf(cd.getPer().replace("%", "").trim()) > 50
								&& Float.valueOf(cd.getPer().replace("%", "")
										.trim()) < 55
								|| Float.valueOf(cd.getPer()
										.replace("%", "").trim()) == 55) {
							aftersale_safity_ll
									.setBackgroundResource(R.drawable.nsdk_drawable_common_btn_back_pressed);
						}
						if (Float.valueOf(cd.getPer().replace("%", "").trim()) > 55
								&& Float.valueOf(cd.getPer().replace("%", "")
										.trim()) < 60
								|| Float.valueOf(cd.getPer()
										.replace("%", "").trim()) == 60) {
							aftersale_safity_ll
									.setBackgroundResource(R.drawable.nsdk_drawable_common_btn_blue_normal);
						}
						if (Float.valueOf(cd.getPer().replace("%", "").trim()) > 60
								&& Float.valueOf(cd.getPer().replace("%", "")
										.trim()) < 65
								|| Float.valueOf(cd.getPer()
										.replace("%", "").trim()) == 65) {
							aftersale_safity_ll
									.setBackgroundResource(R.drawable.nsdk_drawable_common_btn_blue_pressed);
						}
						if (Float.valueOf(cd.getPer().replace("%", "").trim()) > 65
								&& Float.valueOf(cd.getPer().replace("%", "")
										.trim()) < 70
								|| Float.valueOf(cd.getPer()
										.replace("%", "").trim()) == 70) {
							aftersale_safity_ll
									.setBackgroundResource(R.drawable.nsdk_drawable_common_btn_blue_selector);
						}
						if (Float.valueOf(cd.getPer().replace("%", "").trim()) > 70
								&& Float.valueOf(cd.getPer().replace("%", "")
										.trim()) < 75
								|| Float.valueOf(cd.getPer()
										.replace("%", "").trim()) == 75) {
							aftersale_safity_ll
									.setBackgroundResource(R.drawable.nsdk_drawable_common_btn_white_normal);
						}
						if (Float.valueOf(cd.getPer().replace("%", "").trim()) > 75
								&& Float.valueOf(cd.getPer().replace("%", "")
										.trim()) < 80
								|| Float.valueOf(cd.getPer()
										.replace("%", "").trim()) == 80) {
							aftersale_safity_ll
									.setBackgroundResource(R.drawable.nsdk_drawable_common_btn_white_pressed);
						}
						if (Float.valueOf(cd.getPer().replace("%", "").trim()) > 85
								&& Float.valueOf(cd.getPer().replace("%", "")
										.trim()) < 90
								|| Float.valueOf(cd.getPer()
										.replace("%", "").trim()) == 90) {
							aftersale_safity_ll
									.setBackgroundResource(R.drawable.nsdk_drawable_common_btn_white_selector);
						}
						if (Float.valueOf(cd.getPer().replace("%", "").trim()) > 90
								&& Float.valueOf(cd.getPer().replace("%", "")
										.trim()) < 95
								|| Float.valueOf(cd.getPer()
										.replace("%", "").trim()) == 95) {
							aftersale_safity_ll
									.setBackgroundResource(R.drawable.nsdk_drawable_common_ic_close);
						}
						if (Float.valueOf(cd.getPer().replace("%", "").trim()) > 95
								&& Float.valueOf(cd.getPer().replace("%", "")
										.trim()) < 100) {
							aftersale_safity_ll
									.setBackgroundResource(R.drawable.nsdk_drawable_common_ic_map_back);
						}
						// Exactly 100 is handled here because the 95 band excludes its upper
						// bound.
						if (Float.valueOf(cd.getPer()
								.replace("%", "").trim()) == 100) {
							aftersale_safity_ll
									.setBackgroundResource(R.drawable.nsdk_drawable_common_bg_card_projection_night);
						}
						// 售后差评
						Button aftercomment = (Button) itemview
								.findViewById(com.torvifen.managerclient.R.id.performance_appointment);
						// After-sales complaint count. The button and the layout below both open
						// the after-sales satisfaction report with the same extras as the sales
						// side.
						aftercomment.setText("差评+" + cd.getCcn());
						aftercomment
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										// 客户满意报表跳转
										Intent intent = new Intent(
												mContext,
												AfterDealerReportSatisficeActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable(
												"saleReportUserReportItem",
												null);
										// 车商id
										bundle.putString("aid", company.getId());
										bundle.putString("stype", "");
										intent.putExtras(bundle);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										mContext.startActivity(intent);
										((Activity) mContext)
												.overridePendingTransition(
														R.anim.nsdk_anim_rg_slide_out_left,
														com.torvifen.managerclient.R.anim.push_left_out);

									}
								});
						// 点击整个布局，跳转到详情界面
						itemview.findViewById(
								com.torvifen.managerclient.R.id.company_detail_satisfy_layout)
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// 客户满意报表跳转
										Intent intent = new Intent(mContext,
												AfterDealerReportSatisficeActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable(
												"saleReportUserReportItem",
												null);
										// 车商id
										bundle.putString("aid", company.getId());
										bundle.putString("stype", "");
										intent.putExtras(bundle);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										mContext.startActivity(intent);
										((Activity) mContext)
												.overridePendingTransition(
														R.anim.nsdk_anim_rg_slide_out_left,
														com.torvifen.managerclient.R.anim.push_left_out);
									}
								});

						// 客户历史投诉条数
						TextView comment_history = (TextView) itemview
								.findViewById(com.torvifen.managerclient.R.id.performance_after_third_text);
						// The complaint history total is shown in the customer feedback label.
						// Tapping the row opens the complaint list for this company with an empty
						// reporttype.
						comment_history.setText("客户反馈(" + cd.getTsn() + ")");
						// 点击历史投诉条数，进入客户反馈列表页面
						RelativeLayout comment_history_ll = (RelativeLayout) itemview
								.findViewById(com.torvifen.managerclient.R.id.comment_history);
						comment_history_ll
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										// 客户反馈列表界面
										Intent intent = new Intent(
												mContext,
												ComplainListActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("reporttype", "");
										// 车商id
										bundle.putString("aid", company.getId());
										intent.putExtras(bundle);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										mContext.startActivity(intent);
										((Activity) mContext)
												.overridePendingTransition(
														R.anim.nsdk_anim_rg_slide_out_left,
														com.torvifen.managerclient.R.anim.push_left_out);

									}
								});
						// Marking the page LOADED is the last step, so it is reached only when
						// every step above succeeded.
						positionValue[msg.arg1] = LOADED; // 显示完毕
					}
						break;
					// Any other what value falls through to the default Handler behaviour.
					default:
						super.handleMessage(msg);
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Fetches one page's performance on its own thread. The adapter starts it from
		 * setPrimaryItem, and it always reports back through adapterHandler with arg1 set to its
		 * position.
		 */
		class Download extends Thread {
			int position;

			public Download(int pos) {
				position = pos;
			}

			@Override
			public void run() {
				Message msg = new Message();
				// The position travels in arg1 so that AdapterHandler knows which stored view and
				// which Performances entry to use.
				msg.arg1 = position;
				try {
					// url and parames are adapter fields that are reassigned on each run, not
					// locals.
					url = new StringBuffer(
							"http://203.0.113.10/5/index.php?mod=index&code=info");
					parames = new ArrayList<NameValuePair>();
					parames.add(new BasicNameValuePair("aid", company.getId()));
					SharedPreferences sprefs = PreferenceManager
							.getDefaultSharedPreferences(mContext);
					// advid is read from default SharedPreferences and is sent as an empty string
					// when nothing was stored.
					parames.add(new BasicNameValuePair("advid", sprefs
							.getString("advid", "")));
					// 现在的时间
					Calendar cnow = Calendar.getInstance();
					cnow.add(Calendar.DAY_OF_MONTH, 0 - msg.arg1);
					Date dnow = cnow.getTime();
					// 接口传递时间戳，不是日期
					long timestamp = dnow.getTime() / 1000;
					// Uses the same day offset as the page title: the request time is now minus
					// position days, sent as whole seconds. For example, 1,234,567,890,123 ms
					// becomes 1234567890.
					parames.add(new BasicNameValuePair("time", timestamp + ""));
					PerformanceReturn pr = JsonHelper
							.toPerformanceReturn(Netlibrary.PostData2Url(
									url.toString(), parames));
					// The result is stored before the message is sent, because AdapterHandler case
					// 4 reads it from Performances.
					Performances.put(position, pr.getPerformace());
					msg.what = 4;
				} catch (Exception e) {
					// 加载失败
					msg.what = 3;
					// This message text becomes the toast in AdapterHandler case 3.
					msg.obj = e.getMessage();
					e.printStackTrace();
					return;
				} finally {
					// Runs after the success path and after the return in the catch, so the page
					// always leaves its loading state.
					adapterHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Receives CompanyThread's result on the main thread: what 0 means a parsed list, and what 30
	 * means the request or parsing failed.
	 */
	class HomeHandler extends Handler {
		public HomeHandler() {

		}

		@SuppressLint("HandlerLeak")
		public HomeHandler(Looper looper) {
			super(looper);

		}

		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0: {
					pb.setVisibility(View.INVISIBLE);
					// A sys block with ret 100 counts as success. Anything else shows the server's
					// message, or the generic request error when that message is null.
					if (companyReturn.getSys() != null
							&& 100 == companyReturn.getSys().getRet()) {
						// The more indicator appears only with two or more companies, the same
						// condition onClick uses to open the selection screen.
						if (companyReturn.getCompanies().size() > 1) {
							// 车商数多于1条，显示下箭头
							moreImageView.setVisibility(View.VISIBLE);
						}
						// The first company becomes current. Its id and all sell and after dates
						// and follow-up values are copied into returnResult, so report screens
						// opened from the pager see this company.
						currentCompany = companyReturn.getCompanies().get(0);
						companyName.setText(currentCompany.getName());
						returnResult.setAid(currentCompany.getId());
						returnResult.setSelldate(currentCompany.getSelldate());
						returnResult
								.setAfterdate(currentCompany.getAfterdate());
						returnResult
								.setStartdate(currentCompany.getStartdate());
						// 每日跟进日显示
						returnResult.setSelldays(currentCompany.getSelldays());
						// 每月跟进日显示
						returnResult
								.setSellmonths(currentCompany.getSellmonths());
						// 每季度跟进日显示
						returnResult
								.setSellquarters(currentCompany.getSellquarters());
						returnResult
								.setAfterdays(currentCompany.getAfterdays());
						returnResult
								.setAftermonths(currentCompany.getAftermonths());
						returnResult
								.setAfterquarters(currentCompany
										.getAfterquarters());
						// A new adapter starts with fresh page state, so the first page downloads
						// again for this company.
						cda = new PerformanceAdapter(mContext, currentCompany,
								mActivity, userid, returnResult);
						detailPager.setAdapter(cda);
						cda.notifyDataSetChanged(); // 更新页面
					} else {
						if (companyReturn.getSys().getMsg() != null) {
							Toast.makeText(mContext,
									companyReturn.getSys().getMsg(),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext,
									mContext.getString(com.torvifen.managerclient.R.string.requesterror),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
					break;
				// The progress bar is hidden only in case 0, so on this failure path it stays
				// visible next to the link error toast.
				case 30:
					Toast.makeText(mContext,
							mContext.getString(com.torvifen.managerclient.R.string.linkerror),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					super.handleMessage(msg);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Resumes page tracking and, when returning from the selection screen, applies the stored
	 * choice.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		// 切换公司后，销售月度、日度部分展示端信息
		if (gotoNext) {
			SharedPreferences sprefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			// An empty or missing companyid means no choice was stored, so the current company and
			// adapter are kept.
			if (!sprefs.getString("companyid", "").equals("")) {
				companyName.setText(sprefs.getString("companyshortname", ""));
				// Only the id and short name come from preferences. The new adapter's company
				// carries just these two values, and its download uses the id.
				Company selectCompany = new Company();
				selectCompany.setId(sprefs.getString("companyid", ""));
				selectCompany.setShortname(sprefs.getString("companyshortname",
						""));

				// The aid and the sell, after and start dates come from preference keys with the
				// same names, and are empty strings when absent.
				returnResult.setAid(sprefs.getString("companyid", ""));
				// 销售、售后及活动开始日期
				returnResult.setSelldate(sprefs.getString("selldate", ""));
				returnResult.setAfterdate(sprefs.getString("afterdate", ""));
				returnResult.setStartdate(sprefs.getString("startdate", ""));
				// Replacing the adapter resets page state, so the first page downloads again for
				// the selected company.
				cda = new PerformanceAdapter(mContext, selectCompany, mActivity,
						userid, returnResult);
				detailPager.setAdapter(cda);
				cda.notifyDataSetChanged(); // 更新页面
			}
		}
		// Cleared on every resume, so a later resume without a new selection leaves the pager
		// alone.
		gotoNext = false;
	}

	/**
	 * Ends the page tracking that onResume started, using the same page name.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
}
