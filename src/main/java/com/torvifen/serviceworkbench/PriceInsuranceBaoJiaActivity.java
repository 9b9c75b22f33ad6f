/*
 * Lets staff answer an insurance price enquiry. onCreate reads the enquiry and the return data
 * from the Intent, fills the header, and shows only the insurance rows the customer asked about.
 * The send button checks the prices and builds the quote text with a total. A RequestThread then
 * posts the text, and UIHandler reads the reply on the main thread. On success it stores the text
 * on the enquiry object, marks it quoted and opens the matching detail screen. The fields content,
 * sendFeedBackReturn and busy are shared between onClick, the worker thread and the handler.
 */
package com.torvifen.serviceworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.ConsultItem;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTHttpUrls;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 续保询价报价：为客户询问的每个险种填写价格，发送报价后回到询价详情。
 */
public class PriceInsuranceBaoJiaActivity extends Activity implements View.OnClickListener {

	/** 险种名称，与询价里的字段依次对应 */
	private static final String[] KIND_NAMES = { "交强险", "第三者责任险", "车辆损失险", "全车盗抢险", "车上人员责任险",
			"玻璃单独破碎险", "不计免赔险", "自燃损失险", "新增设备损失险", "精神损害抚慰金责任险", "车身划痕损失险", "发动机涉水损失险" };
	/**
	 * KIND_NAMES, ROW_IDS, PRICE_IDS and the kinds array built in initData are indexed together.
	 * All four must keep the same order and the same length of 12, or a price is labelled with the
	 * wrong name or an index runs out of bounds.
	 */
	private static final int[] ROW_IDS = { R.id.baojia_jiaoqiang_ll, R.id.baojia_san_ll, R.id.baojia_chesun_ll,
			R.id.baojia_daoqiang_ll, R.id.baojia_chengyuan_ll, R.id.baojia_boli_ll, R.id.baojia_buji_ll,
			R.id.baojia_ziran_ll, R.id.baojia_xinzen_ll, R.id.baojia_jinshen_ll, R.id.baojia_huahen_ll,
			R.id.baojia_fadongji_ll };
	private static final int[] PRICE_IDS = { R.id.baojia_jiaoqiang_et, R.id.baojia_san_et, R.id.baojia_chesun_et,
			R.id.baojia_daoqiang_et, R.id.baojia_chengyuan_et, R.id.baojia_boli_et, R.id.baojia_buji_et,
			R.id.baojia_ziran_et, R.id.baojia_xinzen_et, R.id.baojia_jinshen_et, R.id.baojia_huahen_et,
			R.id.baojia_fadongji_et };

	private View gobackButton;
	private TextView nameTV;
	private TextView carTV;
	private TextView sanjianTV;
	private EditText remarkEditText;
	private ProgressBar progressBar;
	/**
	 * Sized from PRICE_IDS and filled in initView, so index i is the price field for
	 * KIND_NAMES[i].
	 */
	private EditText[] priceEditTexts = new EditText[PRICE_IDS.length];
	private String[] kinds;

	private RequestThread requestThread;
	private UIHandler handler;
	/**
	 * Set on the main thread when a request starts and cleared in handleMessage, so only one send
	 * runs at a time.
	 */
	private boolean busy;
	/**
	 * Written by the worker thread before it sends message 4, and read in handleMessage after that
	 * message arrives.
	 */
	private SendFeedBackReturn sendFeedBackReturn;
	private MainReturn returnResult;
	/** 询价：工作台和续保列表给 SaleWorkBenchPriceEnquiryListItem，续保报表给 ConsultItem；原样带回详情 */
	private Serializable saleWorkBenchPriceEnquiryListItem;
	private String id;
	/**
	 * Passed back to the detail screen; it becomes 1 after a quote is sent.
	 */
	private int priceType;
	private int position;
	private String fromin;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.priceinsurance_baojia);
		// initView must run first, because initData writes into the views that initView looks up.
		initView();
		initData();
	}

	private void initView() {
		gobackButton = findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		nameTV = (TextView) findViewById(R.id.baojia_name_tv);
		carTV = (TextView) findViewById(R.id.baojia_car_tv);
		sanjianTV = (TextView) findViewById(R.id.baojia_sanjian_tv);
		remarkEditText = (EditText) findViewById(R.id.baojia_remark_et);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		findViewById(R.id.baojia_send_btn).setOnClickListener(this);
		for (int i = 0; i < PRICE_IDS.length; i++) {
			priceEditTexts[i] = (EditText) findViewById(PRICE_IDS[i]);
		}
	}

	private void initData() {
		// The starting Intent must carry extras; getExtras returns null when there are none, and
		// these calls would then fail.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		priceType = getIntent().getExtras().getInt("pricetype");
		position = getIntent().getExtras().getInt("position");
		fromin = getIntent().getExtras().getString("fromin");
		saleWorkBenchPriceEnquiryListItem = getIntent().getExtras().getSerializable("saleWorkBenchPriceEnquiryListItem");
		String contact, chepai, model, sanjian;
		// ConsultItem is handled first; every other value is cast to
		// SaleWorkBenchPriceEnquiryListItem, so any third type throws ClassCastException here.
		if (saleWorkBenchPriceEnquiryListItem instanceof ConsultItem) {
			ConsultItem item = (ConsultItem) saleWorkBenchPriceEnquiryListItem;
			id = item.getId();
			contact = item.getContact();
			chepai = item.getChepai();
			model = item.getModel();
			sanjian = item.getSanjian();
			// This order must match KIND_NAMES; each value is "1" when the customer asked about
			// that kind.
			kinds = new String[] { item.getJiaoqiang(), item.getSan(), item.getChesun(), item.getDaoqiang(),
					item.getChengyuan(), item.getBoli(), item.getBuji(), item.getZiran(), item.getXinzen(),
					item.getJinshen(), item.getHuahen(), item.getFadongji() };
		} else {
			SaleWorkBenchPriceEnquiryListItem item = (SaleWorkBenchPriceEnquiryListItem) saleWorkBenchPriceEnquiryListItem;
			id = item.getId();
			contact = item.getContact();
			chepai = item.getChepai();
			model = item.getModel();
			sanjian = item.getSanjian();
			kinds = new String[] { item.getJiaoqiang(), item.getSan(), item.getChesun(), item.getDaoqiang(),
					item.getChengyuan(), item.getBoli(), item.getBuji(), item.getZiran(), item.getXinzen(),
					item.getJinshen(), item.getHuahen(), item.getFadongji() };
		}
		if (contact != null) {
			nameTV.setText(contact);
		}
		// Example: chepai "粤B12345" and model "X" give "粤B12345  X". A null chepai gives "  X",
		// and when both are null the text is empty.
		String car = "";
		if (chepai != null) {
			car = chepai;
		}
		if (model != null) {
			car = car + "  " + model;
		}
		carTV.setText(car);
		// sanjian is concatenated as it is, with no formatting or null check.
		sanjianTV.setText("第三者责任险保额：" + sanjian + "万");
		for (int i = 0; i < kinds.length; i++) {
			// "1" 为客户询问了该险种
			findViewById(ROW_IDS[i]).setVisibility("1".equals(kinds[i]) ? View.VISIBLE : View.GONE);
		}
		// Created on the main thread, so the handler binds to the main Looper and handleMessage
		// may touch views.
		handler = new UIHandler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBack();
			break;
		case R.id.baojia_send_btn:
			StringBuilder sb = new StringBuilder();
			// BigDecimal keeps the sum exact and keeps the decimals as typed: "950" plus "2000.50"
			// totals 2950.50.
			BigDecimal total = new BigDecimal(0);
			for (int i = 0; i < kinds.length; i++) {
				// Hidden rows are skipped, so their empty fields are never parsed.
				if (!"1".equals(kinds[i])) {
					continue;
				}
				String price = priceEditTexts[i].getText().toString().trim();
				BigDecimal value;
				try {
					// Empty or non-numeric text throws NumberFormatException. A toast then names
					// the missing kind, and the method returns before anything is sent or content
					// changes.
					value = new BigDecimal(price);
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), "亲，请填写" + KIND_NAMES[i] + "的价格", Toast.LENGTH_SHORT).show();
					return;
				}
				total = total.add(value);
				// Lines are joined with <br />. Example: 交强险：950元<br />车辆损失险：2000.50元<br
				// />合计：2950.50元, followed by a remark line only when one is given.
				if (sb.length() > 0) {
					sb.append("<br />");
				}
				sb.append(KIND_NAMES[i]).append("：").append(price).append("元");
			}
			// When no kind was requested, the loop adds nothing and the text starts with <br
			// />合计：0元.
			sb.append("<br />").append("合计：").append(total.toPlainString()).append("元");
			String remark = remarkEditText.getText().toString().trim();
			if (!remark.equals("")) {
				sb.append("<br />").append("备注：").append(remark);
			}
			// Stored in a field so that RequestThread and the success handler read the same text;
			// it is set before the thread starts, so the worker sees it.
			content = sb.toString();
			// getNetType returns 0 only when no network is connected.
			if (CSTNet.getNetType(getApplicationContext()) != 0) {
				if (!busy) {
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through onBack, so it opens the detail screen rather than only closing this
		// one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
		// Running the slide animation in onPause applies it to the transition that leaves this
		// screen.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 回到来时的询价详情，与设置投保日期的返回一致。
	 */
	private void goToDetail() {
		Intent intent;
		// "xubao", "reportshouhou" and "supershouhou" choose their own detail screens; any other
		// value, null included, opens PriceInsuranceDetailActivity.
		if ("xubao".equals(fromin)) {
			intent = new Intent(getApplicationContext(), XuBaoPriceInsuranceDetailActivity.class);
		} else if ("reportshouhou".equals(fromin)) {
			intent = new Intent(getApplicationContext(), ReportPriceInsuranceDetailActivity.class);
		} else if ("supershouhou".equals(fromin)) {
			intent = new Intent(getApplicationContext(), SuperPriceInsuranceDetailActivity.class);
		} else {
			intent = new Intent(getApplicationContext(), PriceInsuranceDetailActivity.class);
		}
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Bundle bundle = new Bundle();
		bundle.putInt("pricetype", priceType);
		bundle.putInt("position", position);
		// This "id" comes from the default SharedPreferences, not from the enquiry, and is an
		// empty string when it is absent.
		bundle.putString("id", sprefs.getString("id", ""));
		// The same enquiry object goes back, so the detail screen receives the newcontent set on
		// success.
		bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", saleWorkBenchPriceEnquiryListItem);
		bundle.putSerializable("returnResult", returnResult);
		intent.putExtras(bundle);
		startActivity(intent);
		// finish removes this screen, so Back from the detail screen does not return to the form.
		finish();
	}

	private void onBack() {
		goToDetail();
	}

	class RequestThread implements Runnable {
		@Override
		public void run() {
			// The finally block always sends exactly one message: what 4 after a parsed reply, or
			// 30 after any exception.
			Message msg = new Message();
			try {
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("id", id));
				// 1：已报价
				parames.add(new BasicNameValuePair("type", "1"));
				parames.add(new BasicNameValuePair("content", content));
				// A blocking network call, which is why it runs on this worker thread instead of
				// the main thread.
				String temp = Netlibrary.PostData2Url(CSTHttpUrls.serviceWorkbenchPriceInsuranceUpdate, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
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
				progressBar.setVisibility(View.GONE);
				// Success is judged only by the nested sys being present with ret 100. Failing
				// that, the server's msg is shown, and a generic error when msg is null too.
				if (sendFeedBackReturn.getSys() != null && 100 == sendFeedBackReturn.getSys().getRet()) {
					Toast.makeText(getApplicationContext(), "报价已发送", Toast.LENGTH_SHORT).show();
					// Mirrors the type branch in initData, so the quote text lands on whichever
					// enquiry type was passed in.
					if (saleWorkBenchPriceEnquiryListItem instanceof ConsultItem) {
						((ConsultItem) saleWorkBenchPriceEnquiryListItem).setNewcontent(content);
					} else {
						((SaleWorkBenchPriceEnquiryListItem) saleWorkBenchPriceEnquiryListItem).setNewcontent(content);
					}
					// 1 matches the type "1" sent with the request, so the detail screen shows the
					// enquiry as quoted.
					priceType = 1;
					goToDetail();
				} else if (sendFeedBackReturn.getMsg() != null) {
					Toast.makeText(getApplicationContext(), sendFeedBackReturn.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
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
