/*
 * Follows renewal enquiries from pending to quoted to bought or invalid. It goes in from the
 * service workbench, the renewal role's tabbed main screen, the report screens and a customer's
 * data. Each step follows the next started intent. The results are checked on screen and by
 * re-reading the enquiry through renewal, whose isread value moves as the state changes: 1 quoted,
 * 2 invalid, 3 bought. The buying step is also checked in the action log, which records the chosen
 * date.
 */
package com.torvifen.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvifen.JobTestBase;
import com.torvifen.dealerreport.DealerReportContinueInsuActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.FixRecord;
import com.torvifen.model.GuestDataReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.serviceworkbench.CSTServiceGuestDataActivity;
import com.torvifen.serviceworkbench.ServiceDataServiceWorkBenchPriceInsuranceActivity;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Insurance renewal enquiries from the service workbench, the report lists and the renewal role's main screen. */
public class InsuranceRenewalJobTest extends JobTestBase {

	@Test
	public void enquiryIsQuotedThenBought() throws Exception {
		Activity main = openMainScreen("fwgw");
		// The workbench entry shows one enquiry, pending, before the list is opened.
		assertTrue(waitForText(main, "续保询价\n1\n待处理：1"));
		main.findViewById(R.id.bclayout).performClick();
		Activity list = open(shadowOf(main).getNextStartedActivity());
		assertTrue(waitForText(list, "刘建军\n粤A5C321"));
		Activity detail = tapRow(list, 1);
		String t = texts(detail.getWindow().getDecorView());
		assertTrue(t, t.contains("交强险：\n是\n第三者险：\n100万\n乘员险：\n否\n车损险：\n是") && t.contains("状态：\n待处理"));

		detail.findViewById(R.id.okbutton).performClick();
		Activity quote = open(shadowOf(detail).getNextStartedActivity());
		// The enquiry shows passenger cover as not wanted, and the quote screen hides that box.
		assertEquals(View.GONE, quote.findViewById(R.id.baojia_chengyuan_ll).getVisibility());
		quote.findViewById(R.id.baojia_send_btn).performClick();
		// Sending with the boxes empty stops at the first required price and shows a toast.
		assertEquals("亲，请填写交强险的价格", ShadowToast.getTextOfLatestToast());
		// Only the three requested covers are filled, at 1000 each, so the quoted total below is
		// 1000 × 3 = 3000.
		for (int id : new int[] { R.id.baojia_jiaoqiang_et, R.id.baojia_san_et, R.id.baojia_chesun_et }) {
			((EditText) quote.findViewById(id)).setText("1000");
		}
		quote.findViewById(R.id.baojia_send_btn).performClick();
		assertTrue(waitUntil(quote::isFinishing));
		Activity quoted = open(shadowOf(quote).getNextStartedActivity());
		t = texts(quoted.getWindow().getDecorView());
		assertTrue(t, t.contains("车辆损失险：1000元\n合计：3000元") && t.contains("购车状态\n设为已购"));
		// Quoting alone moves isread to "1".
		assertEquals("1", renewal("6003").getIsread());

		quoted.findViewById(R.id.buystatus_ll).performClick();
		Activity day = open(shadowOf(quoted).getNextStartedActivity());
		assertTrue(waitForText(day, "刘建军上次投保日期"));
		// the year wheel opens on this year, the last of its years; the one before is last year,
		// and that date reaches the server
		String lastYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
		((WheelView) day.findViewById(R.id.year)).setCurrentItem(9);
		assertTrue(((TextView) day.findViewById(R.id.toubaoday_tv)).getText().toString().startsWith(lastYear + "年"));
		day.findViewById(R.id.okbutton).performClick();
		assertTrue(waitUntil(day::isFinishing));
		Activity bought = open(shadowOf(day).getNextStartedActivity());
		assertTrue(waitForText(bought, "状态：\n已购买"));

		// the next read: bought, with the quote kept
		SaleWorkBenchPriceEnquiryListItem read = renewal("6003");
		assertEquals("3", read.getIsread());
		assertEquals("已购买", read.getStatus());
		assertTrue(read.getNewcontent().startsWith("交强险：1000元<br />"));
		// Reads the action log for uid 2006, type 1 and enquiry 6003. Its first entry must record
		// the purchase date change in last year.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("aid", "1"));
		p.add(new BasicNameValuePair("uid", "2006"));
		p.add(new BasicNameValuePair("type", "1"));
		p.add(new BasicNameValuePair("id", "6003"));
		FixRecord log = JsonHelper.toFixRecordReturn(Netlibrary.PostData2Url("http://203.0.113.10/5/index.php?mod=user&code=alog", p)).getItems().get(0);
		assertTrue(log.getContent(), log.getContent().startsWith("修改本次投保日期为" + lastYear + "-"));
		bought.findViewById(com.baidu.navisdk.R.style.ListView_defListItem).performClick();
		Activity again = open(shadowOf(bought).getNextStartedActivity());
		// The list row shows the enquiry date as the server holds it, so the expected text holds
		// on any day.
		assertTrue(waitForText(again, "刘建军\n粤A5C321\n" + read.getXjdate() + "\n已购买"));
	}

	@Test
	public void renewalRoleMarksAnEnquiryInvalid() throws Exception {
		Activity main = openMainScreen("xubao");
		assertTrue(waitForText(main, "李国栋"));
		// The role's main screen has four tabs: pending, quoted, bought and invalid.
		assertTrue(waitForText(main, "待处理\n已报价\n已购买\n无效询价"));
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.reply_viewpager);
		// Pages are scanned in child order and the last list with rows wins, which is taken to be
		// the pending tab.
		ListView pending = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView l = (ListView) pager.getChildAt(i).findViewById(R.id.replyitem_listview);
			pending = l.getCount() > 0 ? l : pending;
		}
		pending.performItemClick(null, 0, 0);
		Activity detail = open(shadowOf(main).getNextStartedActivity());
		assertTrue(waitForText(detail, "姓名：\n李国栋"));
		detail.findViewById(R.id.cancelbutton).performClick();
		View popup = popup();
		((EditText) popup.findViewById(R.id.baojia_et)).setText("客户已在别家续保");
		popup.findViewById(R.id.sendprice_btn).performClick();
		assertTrue(waitForText(detail, "状态：\n无效询价\n备注\n客户已在别家续保"));
		// Marking the enquiry invalid sets isread "2" and keeps the typed remark on screen.
		assertEquals("2", renewal("6001").getIsread());

		// Going back starts a new list, and the enquiry just marked invalid is no longer in it.
		detail.findViewById(R.id.goback).performClick();
		Activity back = open(shadowOf(detail).getNextStartedActivity());
		assertTrue(waitForText(back, "刘建军"));
		assertTrue(!texts(back.getWindow().getDecorView()).contains("李国栋"));
	}

	@Test
	public void anotherTabsLoadLeavesNoListStale() {
		// in touch mode, as on a phone: no list holds the focus, whose move would lay them all out again
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		Activity main = openMainScreen("xubao");
		assertTrue(waitForText(main, "李国栋"));
		ViewPager pager = (ViewPager) main.findViewById(R.id.reply_viewpager);
		// Switching to the second tab makes it load its own rows.
		pager.setCurrentItem(1);
		assertTrue(waitForText(main, "张丽华"));
		// that load emptied the pending tab's list: its list view is told, and keeps no stale rows
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView l = (ListView) pager.getChildAt(i).findViewById(R.id.replyitem_listview);
			if (l.getAdapter() != null) {
				assertEquals(l.getAdapter().getCount(), l.getCount());
			}
		}
	}

	@Test
	public void reportEnquiryIsQuotedAndBoughtFromTheReportDetail() throws Exception {
		Activity main = openMainScreen("shjl");
		// Reuses the sign-in result that the main screen was started with.
		MainReturn account = (MainReturn) main.getIntent().getSerializableExtra("returnResult");
		Bundle b = new Bundle();
		// uid 2005 selects whose enquiries the data screen lists. The same bundle is later
		// extended with the report extras.
		b.putString("uid", "2005");
		b.putSerializable("returnResult", account);
		Activity data = open(new Intent(main, ServiceDataServiceWorkBenchPriceInsuranceActivity.class).putExtras(b));
		assertTrue(waitForText(data, "张丽华\n粤B67890"));
		Activity dataDetail = tapRow(data, 1);
		assertTrue(waitForText(dataDetail, "精神损害抚慰金责任险：100元\n合计：4860元"));

		b.putString("reporttype", "1");
		b.putString("stype", "1");
		b.putString("rtype", "shouhoutotal");
		b.putString("count", "3");
		Activity report = open(new Intent(main, DealerReportContinueInsuActivity.class).putExtras(b));
		assertTrue(waitForText(report, "李国栋\n粤A12345"));
		((ListView) report.findViewById(R.id.callListView)).performItemClick(null, 2, 2);
		Activity detail = open(shadowOf(report).getNextStartedActivity());
		detail.findViewById(R.id.okbutton).performClick();
		Activity quote = open(shadowOf(detail).getNextStartedActivity());
		// All eight cover boxes get 100, so the quoted total is 8 × 100 = 800.
		for (int id : new int[] { R.id.baojia_jiaoqiang_et, R.id.baojia_san_et, R.id.baojia_chengyuan_et, R.id.baojia_chesun_et,
				R.id.baojia_daoqiang_et, R.id.baojia_boli_et, R.id.baojia_buji_et, R.id.baojia_huahen_et }) {
			((EditText) quote.findViewById(id)).setText("100");
		}
		quote.findViewById(R.id.baojia_send_btn).performClick();
		assertTrue(waitUntil(quote::isFinishing));
		Activity quoted = open(shadowOf(quote).getNextStartedActivity());
		String t = texts(quoted.getWindow().getDecorView());
		assertTrue(t, t.contains("合计：800元") && t.contains("状态：\n已报价"));
		quoted.findViewById(R.id.buystatus_ll).performClick();
		Activity day = open(shadowOf(quoted).getNextStartedActivity());
		day.findViewById(R.id.okbutton).performClick();
		assertTrue(waitUntil(day::isFinishing));
		Activity bought = open(shadowOf(day).getNextStartedActivity());
		assertTrue(waitForText(bought, "状态：\n已购买"));
		assertEquals("3", renewal("6001").getIsread());
	}

	@Test
	public void renewalReminderShowsTheCustomersInsurance() throws Exception {
		Activity main = openMainScreen("xubao");
		Bundle b = new Bundle();
		b.putString("uid", "2004");
		b.putSerializable("returnResult", main.getIntent().getSerializableExtra("returnResult"));
		Activity guest = open(new Intent(main, CSTServiceGuestDataActivity.class).putExtras(b));
		assertTrue(waitForText(guest, "李国栋"));
		guest.findViewById(R.id.xubaotixing_ll).performClick();
		Intent intent = shadowOf(guest).getNextStartedActivity();
		Activity reminder = open(intent);
		Calendar lastSafe = Calendar.getInstance();
		// The reminder's date is 350 days before today, built with Calendar and compared as
		// yyyy-MM-dd.
		lastSafe.add(Calendar.DAY_OF_MONTH, -350);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(lastSafe.getTime()), ((TextView) reminder.findViewById(R.id.time)).getText().toString());
		// The xubao value passed in the guestData extra must be non-empty and shown on the
		// reminder unchanged.
		String xubao = ((GuestDataReturn) intent.getSerializableExtra("guestData")).getXubao();
		assertTrue(xubao.length() > 0);
		assertEquals(xubao, ((TextView) reminder.findViewById(R.id.xubaoday)).getText().toString());
	}

	private static Activity tapRow(Activity list, int row) throws Exception {
		((ListView) list.findViewById(R.id.callListView)).performItemClick(null, row, row);
		return open(shadowOf(list).getNextStartedActivity());
	}

	/** The enquiry as the renewal lists read it from the server. */
	private static SaleWorkBenchPriceEnquiryListItem renewal(String id) throws Exception {
		// Posts aid 1 to the renewal list endpoint and scans for the id. A missing id fails the
		// test instead of returning null.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("aid", "1"));
		for (SaleWorkBenchPriceEnquiryListItem item : JsonHelper.toSaleWorkBenchPriceEnquiryListReturn(
				Netlibrary.PostData2Url("http://203.0.113.10/5/index.php?mod=op&code=xj", p)).getItems()) {
			if (item.getId().equals(id)) {
				return item;
			}
		}
		throw new AssertionError("no enquiry " + id);
	}
}
