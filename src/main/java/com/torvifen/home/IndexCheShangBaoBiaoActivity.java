/*
 * Shows a screen that loads the companies for the user id passed in the launching intent and pages
 * through their performance details, with left and right arrow buttons as well as swipes.
 * Background Runnables do the network or delay work and report back to HomeHandler with a message
 * code: 0 means the company data is loaded, 1 means reattach the detail adapter, 2 means refresh
 * the weather text, and 3 means hide the progress bar after a failure. companyReturn is written by
 * the worker thread before it posts its message and is read afterwards on the UI thread. The arrow
 * icons are kept in step with the detail pager's current item, both from arrow clicks and from
 * page selection.
 */
package com.torvifen.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.adapter.CompanyAdapter;
import com.torvifen.adapter.PerformanceAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.Company;
import com.torvifen.model.CompanyReturn;
import com.torvifen.model.Weather;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IndexCheShangBaoBiaoActivity extends Activity implements View.OnClickListener {

	HomeHandler homeHandler;
	TopThread weather;
	TopListener top;
	CompanyAdapter ca;
	PerformanceAdapter cda;

	ViewPager detailPager;
	ViewPager companyPager;

	ProgressBar pb;

	TextView toptemperature, topweather;

	LocationManager locationManager;
	Geocoder geocoder;
	/**
	 * Starts out holding today's date formatted as "MM月dd日" (for example "03月07日");
	 * getCNBylocation later overwrites it with a locality string.
	 */
	String citiyname;

	Weather weatherinfo;
	/**
	 * Assigned on the CompanyThread worker thread and read on the UI thread only after message 0
	 * arrives, and later by TopListener.
	 */
	CompanyReturn companyReturn;

	Company currentCompany;

	DetailThread detailThread;
	CompanyThread companyThread;

	/**
	 * Mirrors detailPager's current item; it is refreshed at the start of each arrow click and in
	 * onPageSelected.
	 */
	private int pageIndex = 0;

	private ImageView leftarrow;

	private ImageView rightarrow;

	String userid;

	private Button gobackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nsdk_layout_rg_exitdialog_text);
		initView();
	}

	public void initView() {
		gobackButton = (Button) findViewById(R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Asks the network provider for updates every 1000 ms with no minimum distance; the
		// listener must be removed in onDestroy.
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
		geocoder = new Geocoder(getApplicationContext());
		detailPager = (ViewPager) findViewById(com.torvifen.managerclient.R.id.main_perfomance_viewpager);
		top = new TopListener();
		// Keeps one page on each side of the current page built, so a single arrow step has its
		// page ready.
		detailPager.setOffscreenPageLimit(1);
		pb = (ProgressBar) findViewById(com.torvifen.managerclient.R.id.main_empty_processbar);
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		citiyname = formatter.format(curDate);
		SimpleDateFormat formatterweek = new SimpleDateFormat("EEE");
		leftarrow = (ImageView) findViewById(com.torvifen.managerclient.R.id.main_left_arrow);
		leftarrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageIndex = detailPager.getCurrentItem();
				// Items 2 to 13 step back one page and keep the normal left icon. Item 1 steps
				// back to 0 and switches to the end-of-list left icon. Item 0 does not move and
				// only resets the icons. Item 14 is treated as the last page and steps back to 13.
				if (pageIndex > 1 && pageIndex < 14) {
					detailPager.setCurrentItem(
							detailPager.getCurrentItem() - 1);
					
					leftarrow.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
				} else if (pageIndex == 0) {
					leftarrow.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
					rightarrow.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
				} else if (pageIndex == 1) {
					detailPager.setCurrentItem(
							detailPager.getCurrentItem() - 1);
					leftarrow.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
					rightarrow.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
				} else if (pageIndex == 14) {

					detailPager.setCurrentItem(
							detailPager.getCurrentItem() - 1);
					leftarrow.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					
					rightarrow.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);

				}

			}
		});
		rightarrow = (ImageView) findViewById(com.torvifen.managerclient.R.id.main_right_arrow);
		rightarrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageIndex = detailPager.getCurrentItem();
				// Mirror of the left arrow: items 0 to 12 step forward, and 13 steps to 14 and
				// shows right_unarrow to mark the end. At 14 the pager does not move and only the
				// icons are set.
				if (pageIndex > 0 && pageIndex < 13) {
					detailPager.setCurrentItem(
							detailPager.getCurrentItem() + 1);
					leftarrow.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
				} else if (pageIndex == 14) {
					
					rightarrow.setImageResource(com.torvifen.managerclient.R.drawable.right_unarrow);
					leftarrow.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				} else if (pageIndex == 13) {
					detailPager.setCurrentItem(
							detailPager.getCurrentItem() + 1);
					rightarrow.setImageResource(com.torvifen.managerclient.R.drawable.right_unarrow);
					leftarrow.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);

				} else if (pageIndex == 0) {
					detailPager.setCurrentItem(
							detailPager.getCurrentItem() + 1);
					rightarrow.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
					leftarrow.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				}

			}
		});

		detailPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Runs for swipes as well as for setCurrentItem calls, so the icons stay right
				// however the page changes: 14 greys out the right arrow, 1 to 13 show both normal
				// icons, and 0 shows the end icon on the left.
				if(arg0 ==14){
					leftarrow.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(com.torvifen.managerclient.R.drawable.right_unarrow);
					
				}
				if (arg0 > 0 && arg0 < 14) {
					leftarrow.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
				}
				if (arg0 == 0) {
					leftarrow.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
                     rightarrow.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
				}
				pageIndex = arg0;
				detailPager.setCurrentItem(arg0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

		});
		// The activity must be started with an extras bundle holding "id"; that value is appended
		// to the company request URL.
		userid = getIntent().getExtras().getString("id");
		homeHandler = new HomeHandler();
		weather = new TopThread();
		companyThread = new CompanyThread();
		// Must run after homeHandler and companyThread exist, because the worker thread posts its
		// result to homeHandler.
		UpdateAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause so the analytics session covers only the time the
		// activity is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Sets the slide-right animation used as the activity leaves the screen.
		overridePendingTransition(com.torvifen.managerclient.R.anim.push_right_in,
				com.torvifen.managerclient.R.anim.push_right_out);
	}

	@Override
	protected void onDestroy() {
		if (locationManager != null) {
			// Stops the location manager from delivering updates to a listener whose activity is
			// gone.
			locationManager.removeUpdates(locationListener);
		}
		super.onDestroy();
	}

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Reverse-geocodes at most one address, joins the localities and drops the last character, so
	 * a five-character locality becomes its first four. A null locality is appended as the text
	 * "null". If geocoding throws, the method returns without posting anything, and a null
	 * location does nothing at all.
	 */
	public void getCNBylocation(Location location) {
		StringBuffer sb = new StringBuffer();
		if (location != null) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			List<Address> addlist = null;
			try {
				addlist = geocoder.getFromLocation(lat, lng, 1);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (addlist != null && addlist.size() > 0) {
				int len = addlist.size();
				for (int i = 0; i < len; i++) {
					Address add = addlist.get(i);
					sb.append(add.getLocality());
				}
			}
			if (sb.length() != 0) {
				String cityname = sb.toString();
				citiyname = cityname.substring(0, cityname.length() - 1);
			} else {
				citiyname = sb.toString();

			}
			// Message 2 makes the handler refresh the top weather views on the UI thread.
			Message msg = new Message();
			msg.what = 2;
			homeHandler.sendMessage(msg);
		}

	}

	/**
	 * Clears both pagers and shows the progress bar before fetching. With no network it only shows
	 * a toast, and since no message is posted, the progress bar stays visible.
	 */
	private void UpdateAll() {
		companyPager.removeAllViews();
		detailPager.removeAllViews();
		pb.setVisibility(View.VISIBLE);
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			new Thread(companyThread).start();
		} else {
			Toast.makeText(getApplicationContext(),
					getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The no-argument constructor binds to the looper of the thread that creates it; initView runs
	 * on the UI thread, so handleMessage does as well.
	 */
	class HomeHandler extends Handler {
		public HomeHandler() {
			super();
		}

		@SuppressLint("HandlerLeak")
		public HomeHandler(Looper lp) {
			super(lp);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Adapters are built only when the server status code is 100, and the first
				// company is shown. Any other status shows the server's message. An empty company
				// list makes get(0) throw, and the catch below swallows it.
				case 0:
					companyPager.setVisibility(View.VISIBLE);
					pb.setVisibility(View.INVISIBLE);

					if (companyReturn.getSys() != null
							&& 100 == companyReturn.getSys().getRet()) {
						ca = new CompanyAdapter(
								IndexCheShangBaoBiaoActivity.this,
								companyReturn.getCompanies());
						companyPager.setOnPageChangeListener(top);
						currentCompany = companyReturn.getCompanies().get(0);
						cda = new PerformanceAdapter(IndexCheShangBaoBiaoActivity.this, currentCompany,
								IndexCheShangBaoBiaoActivity.this, userid, null);
						
						detailPager.setAdapter(cda);
						cda.notifyDataSetChanged();
						break;
					}
					Toast.makeText(
							getApplicationContext(),
							companyReturn.getSys()
									.getMsg(),
							Toast.LENGTH_SHORT).show();
					break;
				// Reattaches the existing cda so the detail pager rebuilds its pages.
				case 1:
					detailPager.setAdapter(cda);
					break;

				case 2:

					topweather.setText(weatherinfo.getWeather());
					toptemperature.setText(weatherinfo.getTemp());

					break;

				// The failure path for the worker threads; it only hides the progress bar.
				case 3: {
					pb.setVisibility(View.INVISIBLE);
				}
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
	 * Attached to companyPager once the company data loads. Selecting a page picks the company at
	 * that position and schedules DetailThread, which posts message 1 after 500 ms.
	 */
	class TopListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// 传值
			currentCompany = null;
			currentCompany = companyReturn.getCompanies().get(position);
			if (CSTNet.getNetType(getApplicationContext()) != 0) {
				detailThread = new DetailThread();
				new Thread(detailThread).start();
				// The started Thread holds its own reference to the Runnable, so clearing this
				// field does not stop it.
				detailThread = null;

			} else {
				Toast.makeText(getApplicationContext(),
						getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	/**
	 * Only posts message 2, which refreshes the weather views from weatherinfo.
	 */
	class TopThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				msg.what = 2;
			} catch (Exception e) {
				msg.what = 3;
				e.printStackTrace();
			} finally {
				IndexCheShangBaoBiaoActivity.this.homeHandler
						.sendMessage(msg);
			}
		}
	}

	/**
	 * Fetches the company data for userid, parses the JSON into companyReturn and posts 0. Any
	 * network or parse exception posts 3 instead. Because the message is sent in finally, the
	 * handler always hears back and the progress bar is hidden either way.
	 */
	class CompanyThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				StringBuffer sb = new StringBuffer();
				sb.append("http://203.0.113.10/5/index.php?mod=index&id=");
				sb.append(userid);
				StringBuffer sbreturn = new StringBuffer(
						Netlibrary.GetUrlData(sb.toString()));
				companyReturn = JsonHelper.toCompanyReturn((sbreturn.toString()));
				msg.what = 0;
			} catch (Exception e) {
				msg.what = 3;
			} finally {
				IndexCheShangBaoBiaoActivity.this.homeHandler
						.sendMessage(msg);
			}
		}
	}

	/**
	 * Waits 500 ms and then posts 1 to reattach the detail adapter; if the sleep is interrupted it
	 * posts 3.
	 */
	class DetailThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				Thread.sleep(500);
				msg.what = 1;
			} catch (Exception e) {
				msg.what = 3;
			} finally {
				IndexCheShangBaoBiaoActivity.this.homeHandler
						.sendMessage(msg);
			}
		}
	}

	/**
	 * Only the first back key event calls onBackPressed; repeats from a held key, and all other
	 * keys, go to super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			onBackPressed();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	/**
	 * Only the back button's id is handled; clicks from other views do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.style.ListView_defListItem:
			this.onBackPressed();
			break;
		default:
			;
		}
	}

}
