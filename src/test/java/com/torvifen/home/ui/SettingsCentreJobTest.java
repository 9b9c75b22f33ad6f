/*
 * Exercises the settings tab of the main screen against the stub server. It covers the update
 * check and the download into a package file, the notice switches saved both remotely and in
 * preferences, cache clearing, and sign-out with and without a network. Items are clicked on the
 * main activity held in a field, and each confirmation goes through the latest dialog's OK button.
 * Server state is checked separately by signing in directly over HTTP. One test restarts the stub
 * server on a rewritten copy of its data so that the offered version equals the installed one.
 */
package com.torvifen.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSON;
import com.torvifen.JobTestBase;
import com.torvifen.home.ui.activity.FixNoticeActivity;
import com.torvifen.login.LoginActivity;
import com.torvifen.login.UpdateService;
import com.torvifen.managerclient.R;
import com.torvifen.utils.CSTFileManager;
import com.torvifen.utils.Netlibrary;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The settings centre, the last tab of every role's main screen: version check and update,
 * clear cache, the notice switches, sign out.
 */
public class SettingsCentreJobTest extends JobTestBase {

	/**
	 * The current test's main screen. openSettings sets it, and confirm and packageFile read it,
	 * so openSettings must run first.
	 */
	private Activity main;

	private void openSettings(String account) {
		main = openMainScreen(account);
		main.findViewById(R.id.buttom_setting).performClick();
		// The sign-out item existing is taken as the settings page being built. The wait's result
		// is not asserted here.
		waitUntil(() -> main.findViewById(R.id.exitview) != null);
	}

	/**
	 * Clicks the item, then OK on the most recently shown dialog. It returns that dialog so its
	 * text can still be read afterwards.
	 */
	private Dialog confirm(int item) {
		main.findViewById(item).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dialogtips_ok).performClick();
		return d;
	}

	/** The account's record as the server's sign-in reply gives it. */
	private static com.alibaba.fastjson.JSONObject account(String username) throws Exception {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("username", username));
		p.add(new BasicNameValuePair("password", "123456"));
		return JSON.parseObject(Netlibrary.PostData2Url("http://203.0.113.10/5/index.php?mod=account&code=login", p))
				.getJSONObject("data");
	}

	private File packageFile() {
		// The download's target is the file named by the packagename string resource, in the CST
		// folder of external storage.
		return new File(Environment.getExternalStorageDirectory() + "/CST", main.getString(R.string.packagename));
	}

	@Test
	public void updateSwitchesClearCacheAndSignOut() throws Exception {
		openSettings("xsgw");
		// the server offers version 2; this is version 1
		assertTrue(waitUntil(() -> main.findViewById(R.id.newversionicon).getVisibility() == View.VISIBLE));
		// Confirming this dialog both shows the release notes and starts the download service.
		Dialog update = confirm(R.id.versionupdate_ll);
		assertTrue(texts(update.getWindow().getDecorView()).contains("客户列表支持按到店时间排序"));
		Intent download = shadowOf(main).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		// The service is built and started by hand from the captured intent, with flags 0 and
		// start id 1. The wait then requires that it stops itself.
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
		assertTrue(waitUntil(() -> shadowOf(service.get()).isStoppedBySelf()));
		// The downloaded file must be a zip whose first entry is version.txt containing version 2.
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(packageFile().toPath()))) {
			assertEquals("version.txt", zip.getNextEntry().getName());
			assertTrue(new String(zip.readAllBytes(), "UTF-8").contains("\"version\":2"));
		}

		// the notice switches: saved on the server and on the phone
		main.findViewById(R.id.notice_ll).performClick();
		Intent notice = shadowOf(main).getNextStartedActivity();
		Activity switches = Robolectric.buildActivity(FixNoticeActivity.class, notice).setup().get();
		((CheckBox) switches.findViewById(R.id.notice_sound_cb)).setChecked(false);
		switches.findViewById(R.id.notice_save_btn).performClick();
		assertTrue(waitUntil(() -> "设置已保存".equals(ShadowToast.getTextOfLatestToast())));
		// Sound was unticked and shake left alone, so the server record must read "0" and "1".
		assertEquals("0", account("xsgw").getString("issound"));
		assertEquals("1", account("xsgw").getString("isshake"));
		// A new copy of the switches screen reads the saved state, which checks the phone side of
		// the save.
		switches = Robolectric.buildActivity(FixNoticeActivity.class, notice).setup().get();
		assertFalse(((CheckBox) switches.findViewById(R.id.notice_sound_cb)).isChecked());
		assertTrue(((CheckBox) switches.findViewById(R.id.notice_shake_cb)).isChecked());

		// A one-byte file is written under imagecache in the file manager's root folder, and
		// clearing the cache must delete it.
		File cached = new File(CSTFileManager.getInstance().rootFolder, "imagecache/1");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] { 1 });
		confirm(R.id.clearcache_ll);
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());

		confirm(R.id.exitview);
		assertTrue(waitUntil(() -> main.isFinishing()));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Sign-out must store a login flag of false; the default of true means a missing key
		// fails. It must also store an empty start date; the default "x" means a missing key
		// fails.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		assertFalse(prefs.getBoolean("login", true));
		assertEquals("", prefs.getString("startdate", "x"));
		// the launcher now shows the sign-in form instead of the main screen
		Application app = RuntimeEnvironment.getApplication();
		// Built from the launcher intent, the sign-in screen must stay open and start nothing, so
		// the app no longer remembers the login.
		Activity login = Robolectric.buildActivity(LoginActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void signOutRefusedWithoutNetworkWorksOnceItIsBack() {
		openSettings("xsgw");
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is saved so it can be restored after the refusal.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network, sign-out is refused with a toast and the main screen stays open.
		confirm(R.id.exitview);
		assertEquals("亲，当前网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// nothing is left set by the refusal: with the network back, sign-out goes ahead
		shadowOf(cm).setActiveNetworkInfo(network);
		// A second confirm on the same item shows that the refused attempt left nothing that
		// blocks sign-out.
		confirm(R.id.exitview);
		assertTrue(waitUntil(() -> main.isFinishing()));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theSameVersionIsUpToDateAndItsOldPackageIsRemoved() throws Exception {
		// A copy of the stub data with the offered version changed from 2 to 1 by exact text
		// replacement. The replace works only while the data file keeps exactly that spacing.
		Path data = Files.createTempFile("data", ".json");
		Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8")
				.replace("\"version\": {\"version\": 2,", "\"version\": {\"version\": 1,").getBytes("UTF-8"));
		// The shared server is replaced by one running on the copied data, and the app is pointed
		// at it through the system property.
		server.stop();
		server = StubServer.start(0, data);
		System.setProperty("cst.server", server.url());
		// A leftover managerclient.apk; with equal versions, opening the settings page must delete
		// it.
		File old = new File(Environment.getExternalStorageDirectory() + "/CST", "managerclient.apk");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), new byte[] { 1 });

		openSettings("sa");
		assertTrue(waitUntil(() -> !old.exists()));
		main.findViewById(R.id.versionupdate_ll).performClick();
		assertEquals("亲，已是最新版本", ShadowToast.getTextOfLatestToast());
		// An up-to-date version gives only the toast; no dialog is shown.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aDownloadUnderWayIsNotStartedAgain() {
		openSettings("zjl");
		assertTrue(waitUntil(() -> main.findViewById(R.id.newversionicon).getVisibility() == View.VISIBLE));
		// A download preference of "start" marks a download already running. The update confirm
		// must then toast and start no service.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("download", "start").commit();
		confirm(R.id.versionupdate_ll);
		assertEquals("亲，正在升级下载中……", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedService());
	}
}
