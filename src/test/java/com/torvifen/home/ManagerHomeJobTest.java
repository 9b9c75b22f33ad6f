/*
 * Checks the general manager's home screen. The figures it shows must match the figures the server
 * returns for the chosen dealer. A dealer picked on the selection screen, by position or after a
 * search, is kept in the default preferences, and the home screen reloads it after a pause and
 * resume. The chosen dealer's aid also travels into the report screen the figures lead to.
 */
package com.torvifen.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.torvifen.JobTestBase;
import com.torvifen.dealerreport.DealerReportSatisficeActivity;
import com.torvifen.home.ui.activity.CompanySelectionActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.Performance;
import com.torvifen.utils.Netlibrary;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The general manager's home: the dealer's figures, the choice of dealer. */
public class ManagerHomeJobTest extends JobTestBase {

	@Test
	public void homeShowsTheFiguresOfTheChosenDealer() throws Exception {
		// Kept as a controller so home can be paused and resumed to pick up a new dealer choice.
		ActivityController<ManagerMainActivity> home = home();
		Activity main = home.get();
		assertTrue(waitForText(main, "鑫诚汽车销售服务有限公司"));
		assertTrue(waitForText(main, "差评+"));
		Performance p = figures("1");
		String shown = texts(main.getWindow().getDecorView());
		// The text must not contain "null", so every figure reached the screen.
		assertFalse(shown, shown.contains("null"));
		// The figures are read from the server for aid 1 and must appear in this order, before the
		// sales label.
		assertTrue(shown, shown.contains(p.getFans() + "\n" + p.getQianke() + "\n" + p.getChezhu() + "\n" + p.getNoshefeng() + "\n销售"));
		assertTrue(shown, shown.contains(p.getSper() + "\n差评+" + p.getCscn() + "\n详情\n" + p.getPer() + "\n差评+" + p.getCcn()));

		main.findViewById(R.id.company_selection).performClick();
		Activity selection = companies(shadowOf(main).getNextStartedActivity());
		assertTrue(waitForText(selection, "鑫诚二店\n鑫诚汽车二店"));
		// the pull header and the search box come before the first dealer
		((ListView) selection.findViewById(R.id.chatmessagelistview)).performItemClick(null, 3, 3);
		// Picking a dealer finishes the selection screen straight away.
		assertTrue(selection.isFinishing());
		home.pause().resume();
		assertTrue(waitForText(main, "鑫诚二店"));
		Performance second = figures("2");
		assertTrue(waitForText(main, second.getSper() + "\n差评+" + second.getCscn()));

		// the figures now lead to that dealer's reports
		main.findViewById(R.id.company_detail_msgpush).performClick();
		Intent satisfaction = shadowOf(main).getNextStartedActivity();
		assertEquals(DealerReportSatisficeActivity.class.getName(), satisfaction.getComponent().getClassName());
		// The dealer's aid "2" is passed to the satisfaction report as a string extra.
		assertEquals("2", satisfaction.getStringExtra("aid"));
	}

	@Test
	public void searchPicksTheFilteredDealerAndBackKeepsTheChoice() throws Exception {
		ActivityController<ManagerMainActivity> home = home();
		Activity main = home.get();
		assertTrue(waitForText(main, "鑫诚汽车销售服务有限公司"));
		main.findViewById(R.id.company_selection).performClick();
		Activity selection = companies(shadowOf(main).getNextStartedActivity());
		((EditText) selection.findViewById(R.id.editTextsearch)).setText("二店");
		ListView list = (ListView) selection.findViewById(R.id.chatmessagelistview);
		// The header rows are subtracted, so exactly one dealer is left after the filter. Position
		// 2 is that dealer.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
		list.performItemClick(null, 2, 2);
		// The choice is stored as companyid in the default shared preferences.
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(main).getString("companyid", ""));
		home.pause().resume();
		assertTrue(waitForText(main, "鑫诚二店"));

		main.findViewById(R.id.company_selection).performClick();
		Activity again = companies(shadowOf(main).getNextStartedActivity());
		again.findViewById(com.baidu.navisdk.R.style.ListView_defListItem).performClick();
		// The default "x" tells a missing key from a stored empty string, so this checks the key
		// was set to "". Home still shows the second dealer after the resume.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("companyid", "x"));
		home.pause().resume();
		assertTrue(waitForText(main, "鑫诚二店"));
	}

	private static ActivityController<ManagerMainActivity> home() {
		// signIn's intent starts the manager main screen, and setup takes it through to resumed.
		return Robolectric.buildActivity(ManagerMainActivity.class, signIn("zjl", "123456")).setup();
	}

	private static Activity companies(Intent intent) {
		assertEquals(CompanySelectionActivity.class.getName(), intent.getComponent().getClassName());
		return open(intent);
	}

	/** The dealer's figures as the home screen reads them from the server. */
	private static Performance figures(String aid) throws Exception {
		// Posts the dealer's aid to the info endpoint and returns the parsed performance figures.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("aid", aid));
		return JsonHelper.toPerformanceReturn(Netlibrary.PostData2Url("http://203.0.113.10/5/index.php?mod=index&code=info", p))
				.getPerformace();
	}
}
