/*
 * Checks CSTDateUtil's season numbering, its step back by one quarter, and its day, month and
 * season counts between two timestamps in seconds.
 */
package com.torvifen.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The period rules that the day, month and season report screens page by. */
public class CSTDateUtilTest {

	@Test
	public void seasonReportsStepBackByTheQuarterLength() {
		assertEquals(1, CSTDateUtil.getSeason(3));
		assertEquals(4, CSTDateUtil.getSeason(10));
		// Month 13 is outside 1 to 12 and gives 0.
		assertEquals(0, CSTDateUtil.getSeason(13));

		Calendar leapWinter = new GregorianCalendar(2024, Calendar.FEBRUARY, 15);
		// From a February date the step back is 91 days, the length of a leap-year first quarter
		// (31 + 29 + 31), so it lands one day later in the month than three calendar months would.
		Calendar back = CSTDateUtil.getSeasonDistanceDaysTime(0, leapWinter);
		assertEquals(new GregorianCalendar(2023, Calendar.NOVEMBER, 16).getTime(), back.getTime());

		Calendar summer = new GregorianCalendar(2025, Calendar.AUGUST, 1);
		// In the third quarter the step is 92 days (31 + 31 + 30), so the day of the month stays
		// the same.
		assertEquals(new GregorianCalendar(2025, Calendar.MAY, 1).getTime(),
				CSTDateUtil.getSeasonDistanceDaysTime(0, summer).getTime());
	}

	@Test
	public void monthsAndSeasonsCountThirtyDayMonthsEitherWay() throws Exception {
		// The values are seconds: 7776000 is 90 days of 86400 seconds, which is 3 thirty-day
		// months.
		assertEquals(3, CSTDateUtil.getDistanceMonths(0, 7776000L));
		// With the arguments swapped the result is still positive: 90 days make one season.
		assertEquals(1, CSTDateUtil.getDistanceSeasons(7776000L, 0));
		// 172800 seconds divided by 86400 gives 2 days.
		assertEquals(2, CSTDateUtil.getDistanceDays(172800L, 0));
	}
}
