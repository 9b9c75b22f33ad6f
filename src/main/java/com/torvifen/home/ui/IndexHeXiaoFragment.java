/*
 * Lets a user type or scan a redemption code, posts it with the current aid on a background
 * thread, and reports the reply on the handler's thread. Both the search button and a successful
 * scan set the busy flag, show the progress bar and start a RequestThread. The thread stores the
 * parsed reply in recordReturn and always sends one message, either 4 or 30. The handler clears
 * busy, hides the progress bar, and either opens the detail screen or shows a status tip.
 */
package com.torvifen.home.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.home.ui.activity.CaptureActivity;
import com.torvifen.home.ui.activity.HeXiaoDetaisActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.HeXiaoDetaisReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class IndexHeXiaoFragment extends Fragment implements View.OnClickListener {
	/**
	 * Page name passed to the analytics page-end call in onPause.
	 */
	private final String mPageName = "IndexHeXiaoFragment";

	private LinearLayout codeButton;
	private ImageView codeSearch;
	private EditText codeEditText;
	private RequestThread requestThread;
	private Context mContext;
	private ProgressBar progressBar;
	private MainReturn returnResult;
	private String userid;
	private HeXiaoDetaisReturn recordReturn;
	/**
	 * Set on the main thread before a request starts and cleared only in handleMessage, so at most
	 * one request runs at a time; every request path must end by sending a message or the buttons
	 * stay blocked.
	 */
	private boolean busy;
	private TextView tipsText;
	/**
	 * Created with the no-argument Handler constructor, so it uses the looper of the thread that
	 * builds the fragment and RequestThread's messages are handled there.
	 */
	private UIHandler handler = new UIHandler();
	protected View view;
	LayoutInflater mInflater;
	private InputMethodManager inputmanger;

	public IndexHeXiaoFragment() {
	}

	/**
	 * The only place mContext, returnResult and userid are set; after the no-argument constructor
	 * they stay null, yet onClick and RequestThread use mContext and returnResult.
	 */
	public IndexHeXiaoFragment(Context context, MainReturn returnResult,String userid) {
		this.mContext = context;
		this.returnResult = returnResult;
		this.userid = userid;
	}
	

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so that onStop can hide the soft keyboard.
		inputmanger = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mInflater = inflater;
		view = mInflater.inflate(R.layout.hexiao_fragment, container, false);
		initView();
		return view;
	}

	public void initView() {
		codeButton = (LinearLayout) view.findViewById(R.id.qr_code_button);
		codeSearch = (ImageView) view.findViewById(R.id.code_search);
		codeEditText = (EditText) view.findViewById(R.id.edittext);
		progressBar = (ProgressBar) view.findViewById(R.id.login_processbar);
		tipsText = (TextView) view.findViewById(R.id.tipsText);

		codeButton.setOnClickListener(this);
		codeSearch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qr_code_button:
			Intent intent = new Intent(mContext, CaptureActivity.class);
			// Request code 100 must match the check in onActivityResult.
			startActivityForResult(intent, 100);
			break;
		case R.id.code_search:
			if (TextUtils.isEmpty(codeEditText.getText().toString().trim())) {
				Toast.makeText(mContext, "请输入核销码", Toast.LENGTH_SHORT).show();
			} else {
				// A network type of 0 is treated as no connection, and no request is started.
				if (CSTNet.getNetType(mContext) != 0) {
					if (!busy) {
						busy = true;
						progressBar.setVisibility(View.VISIBLE);
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				} else {
					Toast.makeText(mContext, getString(R.string.neterror),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				tipsText.setText("");
				// The scanned text is copied into the edit text first because RequestThread reads
				// the code from there, not from the intent.
				codeEditText.setText(data.getStringExtra("result"));
				if (CSTNet.getNetType(mContext) != 0) {
					if (!busy) {
						busy = true;
						progressBar.setVisibility(View.VISIBLE);
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				} else {
					Toast.makeText(mContext, getString(R.string.neterror),
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(mContext, "退出二维码扫描", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Results for any other request code are only logged.
			Log.e("", "二维码扫描失败");
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		// Uses the window token of the inflated view, so the view must have been created before
		// the fragment stops.
		inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}


	class UIHandler extends Handler {

		public UIHandler() {
			super();
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			// 30 comes from RequestThread's catch block and 4 from a completed parse stored in
			// recordReturn.
			switch (msg.what) {
			case 30:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(ProgressBar.INVISIBLE);
				}
				Toast.makeText(mContext, getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(ProgressBar.INVISIBLE);
				}
				// A sys ret of 100 selects the status branches; for example isuse "0", paystatus
				// "1", usetype "0" opens the detail screen, while a combination that matches no
				// branch leaves tipsText unchanged.
				if (recordReturn.getSys() != null
						&& 100 == recordReturn.getSys().getRet()) {
					if (recordReturn.getEnquiry().getIsuse().equals("0")
							&& recordReturn.getEnquiry().getPaystatus().equals("1")&&recordReturn.getEnquiry().getUsetype().equals("0")) {
						tipsText.setText("");
						Intent intent = new Intent(mContext,
								HeXiaoDetaisActivity.class);
						intent.putExtra("aid", returnResult.getAid());
						intent.putExtra("advid", returnResult.getAdvid());
						// The untrimmed field text is passed on, although the request sent the
						// trimmed code.
						intent.putExtra("number", codeEditText.getText()
								.toString());
						intent.putExtra("recordReturn",
								recordReturn.getEnquiry());
						mContext.startActivity(intent);
						((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
					} else if (recordReturn.getEnquiry().getIsuse().equals("0")
							&& recordReturn.getEnquiry().getPaystatus().equals("1")&&recordReturn.getEnquiry().getUsetype().equals("1")) {
						tipsText.setText("此类为寄送商品，无需核销，请到后台发货");
					} else if (recordReturn.getEnquiry().getIsuse().equals("0")
							&& recordReturn.getEnquiry().getPaystatus()
									.equals("2")
							|| recordReturn.getEnquiry().getIsuse().equals("0")
							&& recordReturn.getEnquiry().getPaystatus()
									.equals("3")) {
						tipsText.setText("该商品码为退款状态，请查实后核销");
					} else if (recordReturn.getEnquiry().getIsuse().equals("1")) {
						tipsText.setText("该商品码已被消费");
					}
				} else if (recordReturn.getMsg() != null
						&& recordReturn.getRet() == 0) {
					tipsText.setText(recordReturn.getMsg());
				} else {
					Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}

	class RequestThread implements Runnable {
		@Override
		public void run() {
			// One Message is filled in either the try or the catch block and sent in finally, so
			// each run delivers exactly one message and busy is always cleared.
			Message msg = new Message();
			String api = "http://203.0.113.1/" + "5/"
					+ "index.php?mod=shop&code=hexiao";
			try {
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",
						returnResult.getAid()));
				parames.add(new BasicNameValuePair("number", codeEditText
						.getText().toString().trim()));
				// Any exception from the post or from the JSON parse becomes message 30; the
				// exception text goes in obj, which handleMessage never reads.
				String temp = Netlibrary.PostData2Url(api, parames);
				// Written on the worker thread and read by the handler only after message 4
				// arrives.
				recordReturn = JsonHelper.toHeXiaoDetaisReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}
}
