/*
 * Drives the customer-comment screens through the JobTestBase helpers: a main screen is opened for
 * a role code, the comment tile is clicked, and the activity it started is opened and read back as
 * text. The sales list is narrowed through the grade popup, and the after-sales list is checked
 * for its single row. Every row is read through rows, which trims it to the part before its date
 * so the assertions do not depend on when a comment was made.
 */
package com.torvifen.saleworkbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.torvifen.JobTestBase;
import com.torvifen.managerclient.R;

import org.junit.Test;

/** Customer comments, the sales list with its grade filter and the after-sales list. */
public class CustomerCommentJobTest extends JobTestBase {

	@Test
	public void salesCommentsAreListedAndFilteredByGrade() throws Exception {
		Activity main = openMainScreen("xsgw");
		// The tile shows its label and a count of two, matching the two sales rows checked below.
		assertTrue(waitForText(main, "客户评价\n2\n"));
		main.findViewById(R.id.commentlayout).performClick();
		Activity list = open(shadowOf(main).getNextStartedActivity());
		assertTrue(waitForText(list, "陈志强\n点评：顾问讲解很专业，试驾体验好\n点评对象：刘洋\n"));
		assertTrue(waitForText(list, "林晓燕\n点评：报价回复有点慢\n点评对象：刘洋\n"));

		pick(list, R.id.selection_four);
		assertEquals("好评", ((TextView) list.findViewById(R.id.reply_title)).getText().toString());
		assertEquals("陈志强\n点评：顾问讲解很专业，试驾体验好\n点评对象：刘洋\n", rows(list));
		pick(list, R.id.selection_three);
		assertEquals("林晓燕\n点评：报价回复有点慢\n点评对象：刘洋\n", rows(list));
		pick(list, R.id.selection_two);
		// No seeded comment has this grade, so the list holds only its header and rows returns the
		// empty string.
		assertEquals("", rows(list));
	}

	@Test
	public void afterSalesCommentsAreTheServiceAdvisorsOwn() throws Exception {
		Activity main = openMainScreen("fwgw");
		main.findViewById(R.id.commentlayout).performClick();
		Activity list = open(shadowOf(main).getNextStartedActivity());
		assertEquals("服务点评", ((TextView) list.findViewById(R.id.reply_title)).getText().toString());
		assertTrue(waitForText(list, "张丽华\n等候时间太长\n"));
		assertTrue(waitForText(list, "差评"));
		assertEquals("张丽华\n等候时间太长\n", rows(list));
	}

	/** Opens the grade popup and picks an entry. */
	private static void pick(Activity list, int entry) {
		list.findViewById(R.id.xiaoshou_top_selection_type).performClick();
		popup().findViewById(entry).performClick();
	}

	/** Name, comment and advisor of each row the list shows (row 0 is the pull-to-refresh header). */
	private static String rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.callListView);
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			// A row may open with a more-actions label; stripping it makes every row start with
			// the customer's name.
			String row = texts(list.getAdapter().getView(i, null, list)).replaceFirst("^更多\n", "");
			// Keeps the text up to and including the newline before the first "\n20", where the
			// date line starts; if a row had no such line, indexOf gives -1 and the end index
			// becomes 0, so nothing of that row is appended.
			sb.append(row, 0, row.indexOf("\n20") + 1);
		}
		return sb.toString();
	}
}
