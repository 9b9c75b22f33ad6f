/*
 * Loads the car brands and models for the aid in returnResult and shows them as a fully expanded
 * two-level list. initData starts SearchCarNOThread on a background thread when a network is
 * present. The thread stores the parsed reply in searchCarNOReturn and posts code 4 or 30 to
 * UIHandler, which builds the adapter on the main thread or shows an error toast.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SearchCarNOChildItem;
import com.torvifen.model.SearchCarNOItem;
import com.torvifen.model.SearchCarNOReturn;
import com.torvifen.utils.CSTHttpUrls;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.ExpandableListView.CarStyleExpandableAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 车型选择（到店二维码）：选中的车型由 CarStyleExpandableAdapter 存入 brand、bname、model、mname。
 */
public class CarStyleSelectionActivity extends Activity implements View.OnClickListener {

	private View gobackButton;
	private ExpandableListView expandableListView;
	private ProgressBar progressBar;
	private CarStyleExpandableAdapter carStyleExpandableAdapter;
	/**
	 * Child models keyed by brand number and rebuilt from each successful reply; a brand that
	 * appears twice keeps only the children of its last item.
	 */
	private Map<Integer, List<SearchCarNOChildItem>> productAttrs;
	private SearchCarNOThread searchCarNOThread;
	private SearchCarNOReturn searchCarNOReturn;
	private UIHandler handler;
	/**
	 * Read from the "returnResult" extra, which the launching Intent must supply.
	 */
	private MainReturn returnResult;
	private boolean busy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carstyle_selection_code);
		initview();
		initData();
	}

	public void initview() {
		gobackButton = findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		expandableListView = (ExpandableListView) findViewById(R.id.carstyle_listview);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
	}

	public void initData() {
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		handler = new UIHandler();
		// Network type 0 means no connection; no request is made and the list stays empty.
		if (CSTNet.getNetType(this) == 0) {
			Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		} else {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				searchCarNOThread = new SearchCarNOThread();
				new Thread(searchCarNOThread).start();
			}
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
		// Applies the slide-right animation to the transition that is pausing this screen, for
		// example going back.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	// 获取车型列表
	class SearchCarNOThread implements Runnable {
		@Override
		public void run() {
			// Posted from finally, so UIHandler always receives either 4 with a parsed reply or 30
			// with the exception message.
			Message msg = new Message();
			try {
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				String temp = Netlibrary.PostData2Url(CSTHttpUrls.getcarstyle, parames);
				searchCarNOReturn = JsonHelper.toSearchCarStyleReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	class UIHandler extends Handler {
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				// ret 100 is the success code. Any other reply shows its msg, or the generic
				// requesterror text when msg is null.
				if (searchCarNOReturn.getSys() != null && 100 == searchCarNOReturn.getSys().getRet()) {
					productAttrs = new HashMap<Integer, List<SearchCarNOChildItem>>();
					for (int i = 0; i < searchCarNOReturn.getItems().size(); i++) {
						SearchCarNOItem item = searchCarNOReturn.getItems().get(i);
						productAttrs.put(Integer.valueOf(item.getBrand()), item.getItems());
					}
					carStyleExpandableAdapter = new CarStyleExpandableAdapter(CarStyleSelectionActivity.this,
							searchCarNOReturn.getItems(), productAttrs);
					expandableListView.setAdapter(carStyleExpandableAdapter);
					// Read once before the loop because each expanded group adds its child rows to
					// getCount; right after setAdapter it equals the number of brands.
					int groupCount = expandableListView.getCount();
					for (int i = 0; i < groupCount; i++) {
						expandableListView.expandGroup(i);
					}
				} else if (searchCarNOReturn.getMsg() != null) {
					Toast.makeText(getApplicationContext(), searchCarNOReturn.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			case 30:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				// Network or parse failure shows the linkerror text; the exception message in
				// msg.obj is not used.
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
