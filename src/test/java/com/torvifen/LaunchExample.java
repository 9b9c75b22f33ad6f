/*
 * Shows how a test uses JobTestBase: sign in, let the screen load, then print its class and the
 * texts it shows.
 */
package com.torvifen;

import android.app.Activity;

import org.junit.Test;

/**
 * The README's example: with the backend's stand-in running on its data file, signs in on the
 * manifest's launcher screen as the account -Daccount names (xsgw, a sales advisor, by default)
 * and prints the screen it reaches with the texts that screen shows.
 */
public class LaunchExample extends JobTestBase {

	@Test
	public void run() {
		// The account comes from the account system property and falls back to xsgw.
		Activity main = openMainScreen(System.getProperty("account", "xsgw"));
		// gives the screen's threads five seconds to fill it from the server
		settle(5000);
		System.out.println("screen: " + main.getClass().getName());
		System.out.println(texts(main.getWindow().getDecorView()));
	}
}
