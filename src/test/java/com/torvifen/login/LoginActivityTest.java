/*
 * Drives sign-in through the JobTestBase helpers. openMainScreen signs in and returns the role's
 * main screen. signIn returns null when the login screen refuses, and the reason is then left in
 * the latest toast. The good account checks three things: the screen class, the stored rolecode
 * and a banner text loaded from the server.
 */
package com.torvifen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.torvifen.JobTestBase;
import com.torvifen.home.SaleWorkBenchMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign in from the launcher. */
public class LoginActivityTest extends JobTestBase {

	@Test
	public void goodAccountReachesItsRolesMainScreenWithTheServersData() {
		Activity main = openMainScreen("xsgw");
		assertEquals(SaleWorkBenchMainActivity.class, main.getClass());
		// rolecode is read from the default shared preferences; the "" default makes a missing key
		// fail the comparison instead of throwing.
		assertEquals("6", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("rolecode", ""));
		assertTrue(waitForText(main, "亲，有1个新潜客，快去抢吧！"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		assertNull(signIn("xsgw", "wrong"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFieldIsRefused() {
		assertNull(signIn("xsgw", ""));
		assertEquals("亲，密码不能为空", ShadowToast.getTextOfLatestToast());
	}
}
