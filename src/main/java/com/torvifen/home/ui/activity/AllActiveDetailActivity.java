/*
 * Shows the details of one activity: fields from the InteGral passed in the intent fill the name,
 * sign-up deadline and sign-up count at once, then a background RequestThread posts the activity
 * id and UIHandler fills the title, publish time and HTML content from the first returned item.
 * busy keeps a second request from starting while one runs, and the handler is created before the
 * thread so the result is always handled on the main thread.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.InteGral;
import com.torvifen.model.IntegralListReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTHttpUrls;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 活动详情：活动名称、发布时间、报名截止、报名人数和活动内容。
 */
public class AllActiveDetailActivity extends Activity implements View.OnClickListener {

	private View gobackButton;
	private TextView nameTV;
	private TextView timeTV;
	private TextView signendTV;
	private TextView signNumTV;
	private TextView contentTV;
	private View nodataView;
	private ProgressBar progressBar;

	private RequestThread requestThread;
	private UIHandler handler;
	private boolean busy;
	/**
	 * The parsed response of the last request, written on the worker thread before the message is
	 * sent and read only in UIHandler.
	 */
	private IntegralListReturn ir;
	private MainReturn returnResult;
	private InteGral inteGral;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allactive_detail);
		initView();
		initData();
	}

	private void initView() {
		gobackButton = findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		nameTV = (TextView) findViewById(R.id.active_name_tv);
		timeTV = (TextView) findViewById(R.id.active_time_tv);
		signendTV = (TextView) findViewById(R.id.active_signend_tv);
		signNumTV = (TextView) findViewById(R.id.active_signnum_tv);
		contentTV = (TextView) findViewById(R.id.active_content_tv);
		nodataView = findViewById(R.id.nodata_view);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
	}

	private void initData() {
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		// Both extras must be present: inteGral fills the header at once and supplies the id for
		// the request, and returnResult supplies aid and advid.
		inteGral = (InteGral) getIntent().getExtras().getSerializable("inteGral");
		nameTV.setText(inteGral.getName());
		signendTV.setText("报名截止:" + inteGral.getSignend());
		// A sign-up count of 12 reads "报名人数:12人"; the deadline and count come only from the
		// passed-in inteGral and are never updated from the response.
		signNumTV.setText("报名人数:" + inteGral.getSignNum() + "人");
		handler = new UIHandler();
		// With a network type of 0 no request is made; the header filled above stays, and the page
		// shows no time or content.
		if (CSTNet.getNetType(this) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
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

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	class RequestThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("id", inteGral.getId()));
				String temp = Netlibrary.PostData2Url(CSTHttpUrls.activedetail, parames);
				// The response is parsed by JsonHelper.toMyMessageDetailReturn into an
				// IntegralListReturn; a throw here, like one from the post, becomes message 30.
				ir = JsonHelper.toMyMessageDetailReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Exactly one message is sent per request, so busy is always cleared.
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
				progressBar.setVisibility(View.GONE);
				// Only a ret of 100 counts as success; anything else, a null sys block included,
				// shows the generic request error.
				if (ir.getSys() != null && 100 == ir.getSys().getRet()) {
					// An empty item list shows the no-data view over the header that was filled
					// from the intent.
					if (ir.getItems().size() == 0) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
						// Only the first item is used; any further items are ignored.
						InteGral detail = ir.getItems().get(0);
						// A non-empty title wins over the name: with an empty title and a name of
						// "A", "A" is shown, and with both absent the name from the intent stays.
						if (detail.getTitle() != null && !detail.getTitle().equals("")) {
							nameTV.setText(detail.getTitle());
						} else if (detail.getName() != null) {
							nameTV.setText(detail.getName());
						}
						if (detail.getAddtime() != null) {
							timeTV.setText("发布时间:" + detail.getAddtime());
						}
						if (detail.getContent() != null) {
							// The content is HTML and goes through Html.fromHtml, so its tags
							// become styled text instead of showing literally.
							contentTV.setText(Html.fromHtml(detail.getContent()));
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			// Message 30 means posting or parsing threw; only a generic link error toast is shown
			// and the fields from the intent stay.
			case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
