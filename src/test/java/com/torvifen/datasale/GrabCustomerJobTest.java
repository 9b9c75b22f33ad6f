/*
 * Tests the grab flow for two roles, a sales advisor and an SA. In both, the new-customer banner
 * on the main screen leads to a grab list; grab presses the row's button, confirms the DialogTips
 * question and waits for the success toast. The result is checked on screen and also by posting to
 * the server directly, parsed either with the app's JSON helper or by hand. The advisor test
 * counts the customer both before and after the grab, so data where he already belonged to the
 * advisor fails at the first assert.
 */
package com.torvifen.datasale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torvifen.JobTestBase;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.ManagerUser;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Grabbing new customers, by a sales advisor and by an SA, and the assignment that follows. */
public class GrabCustomerJobTest extends JobTestBase {

	@Test
	public void salesAdvisorGrabsTheNewProspectWhoBecomesHisCustomer() throws Exception {
		// Before the grab, a search among advisor 1006's customers finds no one by that name.
		assertEquals(0, ownCustomersNamed("1006", "王海涛"));
		Activity main = openMainScreen("xsgw");
		assertTrue(waitForText(main, "亲，有1个新潜客，快去抢吧！"));
		main.findViewById(R.id.newcomeinview).performClick();
		// The list intent is kept so the list can be opened a second time after the grab.
		Intent listIntent = shadowOf(main).getNextStartedActivity();
		Activity list = grab(listIntent, "王海涛", "王海涛\n13734567890\n来源：电话来电\n抢TA");

		// the list asked again has no one left to grab; the customer is now the advisor's
		assertTrue(waitUntil(() -> list.findViewById(R.id.nodata_view).getVisibility() == View.VISIBLE));
		assertEquals(1, ownCustomersNamed("1006", "王海涛"));
		// The second list from the same intent must also be empty, which the first list's own
		// state cannot make true.
		Activity again = open(listIntent);
		assertTrue(waitUntil(() -> again.findViewById(R.id.nodata_view).getVisibility() == View.VISIBLE));
	}

	@Test
	public void saGrabsTheNewCarOwnerWhoJoinsHisCustomers() throws Exception {
		Activity main = openMainScreen("sa");
		assertTrue(waitForText(main, "亲，有1个新车主，快去抢吧！"));
		main.findViewById(R.id.newcomeinview).performClick();
		Activity list = grab(shadowOf(main).getNextStartedActivity(), "刘建军", "刘建军\n粤A5C321/2024-03-05\n15967890123\n外店车主\n抢TA");
		assertTrue(waitUntil(() -> list.findViewById(R.id.nodata_view).getVisibility() == View.VISIBLE));

		// the SA's customer list, as his customer tab asks for it, names him as the car owner's SA
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("aid", "1"));
		// The same id is posted as advid here and expected as said below, so the owner that was
		// grabbed must point back at the SA who asked.
		p.add(new BasicNameValuePair("advid", "1010"));
		JSONArray mine = new JSONObject(Netlibrary.PostData2Url("http://203.0.113.10/5/index.php?mod=user&code=salist", p))
				.getJSONObject("data").getJSONArray("regdate");
		String sa = null;
		// The loop keeps the last row with that name; if no row matches, sa stays null and the
		// assert fails.
		for (int i = 0; i < mine.length(); i++) {
			if ("刘建军".equals(mine.getJSONObject(i).getString("name"))) {
				sa = mine.getJSONObject(i).getString("said");
			}
		}
		assertEquals("1010", sa);
	}

	/** Opens the grab list, checks the row, grabs its customer after the question and waits for the server's answer. */
	private static Activity grab(Intent listIntent, String name, String row) {
		Activity list = open(listIntent);
		assertTrue(waitForText(list, row));
		ListView lv = (ListView) list.findViewById(R.id.callListView);
		// Clears old toasts, so the success toast awaited below cannot be left over from an
		// earlier step.
		ShadowToast.reset();
		// Position 0 is skipped; every later item is cast to ManagerUser, so an item of another
		// type there would throw.
		for (int i = 1; i < lv.getCount(); i++) {
			if (name.equals(((ManagerUser) lv.getItemAtPosition(i)).getName())) {
				// Builds a fresh row through the adapter and clicks its button, so the grab does
				// not depend on the row being laid out on screen; if two rows share the name, both
				// are clicked and only the latest dialog is answered.
				lv.getAdapter().getView(i, null, lv).findViewById(R.id.okbutton).performClick();
			}
		}
		Dialog question = ShadowDialog.getLatestDialog();
		assertTrue(question instanceof DialogTips);
		assertTrue(texts(question.getWindow().getDecorView()).contains("亲，确定要抢" + name + "吗？"));
		question.findViewById(R.id.dialogtips_ok).performClick();
		// The success toast is the sign that the server answered the grab.
		assertTrue(waitUntil(() -> "亲，恭喜，TA已成为你的客户".equals(ShadowToast.getTextOfLatestToast())));
		return list;
	}

	/** How many of the advisor's own customers the search finds by the name, as the customer search asks. */
	private static int ownCustomersNamed(String advid, String name) throws Exception {
		// Only page 1 of the search result is counted.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("aid", "1"));
		p.add(new BasicNameValuePair("advid", advid));
		p.add(new BasicNameValuePair("search", name));
		p.add(new BasicNameValuePair("page", "1"));
		return JsonHelper.toGWConsumerReturn(Netlibrary.PostData2Url("http://203.0.113.10/5/index.php?mod=user&code=nslist", p))
				.getConsumernList().size();
	}
}
