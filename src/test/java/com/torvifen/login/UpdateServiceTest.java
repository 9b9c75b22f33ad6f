/*
 * Runs UpdateService against a local HTTP server that answers every path with 404, and checks the
 * failure path. After a failed download there is no package file, and both the notification and a
 * toast carry a failure text. Each test starts from JobTestBase.freshState and points the
 * cst.server property at the server. The property is cleared afterwards so later tests do not
 * inherit the address.
 */
package com.torvifen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.torvifen.JobTestBase;
import com.torvifen.managerclient.R;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The update dialogs' service, when the cst.server backend has no package to give. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	private HttpServer server;
	private Application app;

	@Before
	public void startServer() throws Exception {
		JobTestBase.freshState();
		// Port 0 lets the system pick a free port; the real one is read back through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		// The url given to run names another host, so the 404 can only come from here through this
		// property.
		System.setProperty("cst.server", "http://127.0.0.1:" + server.getAddress().getPort());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		System.clearProperty("cst.server");
		server.stop(0);
	}

	private UpdateService run(String url) throws Exception {
		Intent intent = new Intent(app, UpdateService.class).putExtra("url", url).putExtra("rolecode", "6");
		ServiceController<UpdateService> controller = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
		// the download runs on its own thread and reports through the main looper
		for (int i = 0; i < 200 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("service stops itself", shadowOf(controller.get()).isStoppedBySelf());
		// The download preference ends up empty after the failure; the "x" default makes a missing
		// key fail too.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("download", "x"));
		return controller.get();
	}

	private File packageFile() {
		// Where a finished download would be saved: the CST folder on external storage, under the
		// packagename string.
		return new File(Environment.getExternalStorageDirectory() + "/CST", app.getString(R.string.packagename));
	}

	private String notificationText() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// get(0) takes the first posted notification and throws if none was posted.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void aMissingPackageIsReportedAndLeavesNoFile() throws Exception {
		run("http://203.0.113.10/download/none.apk");
		assertFalse(packageFile().exists());
		assertTrue(notificationText(), notificationText().contains("下载失败"));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("下载失败"));
	}
}
