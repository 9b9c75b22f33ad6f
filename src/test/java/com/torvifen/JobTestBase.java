/*
 * Gets each test ready to run the app's screens against StubServer. Before each test it clears
 * static state left by earlier tests, makes the start of an undeclared activity throw, registers a
 * chooser and a camera, starts the server on a free port with its data file, publishes its address
 * in the cst.server system property and mounts external storage. After each test it removes the
 * property and stops the server. The static helpers open screens, sign in and poll the main
 * looper, because replies reach the screens from other threads.
 */
package com.torvifen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Runs the app's screens against the backend's stand-in: starts it on a free port with its data
 * file, points cst.server at it, mounts the storage the code writes to, makes the start of an
 * activity the manifest doesn't declare throw, and runs the main looper while the screens' threads
 * talk to the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// Runs first, before any screen in this test can reach the cleared statics.
		freshState();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		installChooserAndCamera();
		// Port 0 lets the system pick a free port, so the address is known only from server.url().
		server = StubServer.start(0, Paths.get("stubs/server/data.json"));
		System.setProperty("cst.server", server.url());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServer() {
		// The property is removed before the server stops, so no later code can read an address
		// that no longer answers.
		System.clearProperty("cst.server");
		server.stop();
	}

	/** The device's own chooser and camera, that the picture buttons hand over to. */
	private static void installChooserAndCamera() {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// For each action, registers an activity under the "android" package with the default
		// category, so implicit intents for it resolve; addActivityIfNotPresent stops a later test
		// from adding it twice.
		for (String action : new String[] { Intent.ACTION_CHOOSER, MediaStore.ACTION_IMAGE_CAPTURE }) {
			ComponentName app = new ComponentName("android", action);
			IntentFilter filter = new IntentFilter(action);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			pm.addActivityIfNotPresent(app);
			pm.addIntentFilterForActivity(app, filter);
		}
	}

	/**
	 * Each test has its own application and files, but classes keep their statics across tests:
	 * forget the local database the service opened and the folders FileProvider read.
	 */
	public static void freshState() throws Exception {
		// Reads private static fields by name; if either class has no field of that name,
		// getDeclaredField throws and setup fails.
		Field service = CSTSQLiteDateBaseService.class.getDeclaredField("dateBaseService");
		service.setAccessible(true);
		// The null target is how Field.set writes a static field.
		service.set(null, null);
		Field folders = FileProvider.class.getDeclaredField("sCache");
		folders.setAccessible(true);
		((Map<?, ?>) folders.get(null)).clear();
	}

	/** Runs the main looper until the condition holds, for at most thirty seconds. */
	public static boolean waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Runs everything due on the main looper before each check, so callbacks posted by
			// background threads are handled. The 20ms sleep between rounds gives those threads
			// time to post.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// Gives false after thirty seconds or on an interrupt; callers that ignore the result
			// carry on regardless.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Runs the main looper for so many milliseconds, for replies that may still come. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// The condition is true only after the time is up, so this always waits the full time, but
		// waitUntil cuts it off at thirty seconds.
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	/** Points cst.server at a port that nothing listens on, so every request fails. */
	public static void pointAtClosedPort() throws IOException {
		// The socket is bound to a free port and closed again by try-with-resources before any
		// request, so the address points at a port with nothing listening on it.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			System.setProperty("cst.server", "http://127.0.0.1:" + socket.getLocalPort());
		}
	}

	/** Waits until the screen shows the text somewhere in its views. */
	public static boolean waitForText(Activity activity, String text) {
		// Collects the texts again on every round; contains matches any substring, so the text may
		// be part of a line or run across two.
		return waitUntil(() -> texts(activity.getWindow().getDecorView()).contains(text));
	}

	/** Every text the view and its children show, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// An invisible or gone view hides its whole subtree, so none of its texts count.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Texts are collected depth first, each parent before its children; empty texts are left
		// out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** Signs in on the manifest's launcher screen and returns the intent of the screen it opens, or null. */
	public static Intent signIn(String account, String password) {
		Application app = RuntimeEnvironment.getApplication();
		// The launcher screen is whatever the manifest names, found through the package manager.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity login = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		((EditText) login.findViewById(R.id.login_account_et)).setText(account);
		((EditText) login.findViewById(R.id.login_password_et)).setText(password);
		// Clears old toasts so an earlier one cannot end the wait at once.
		ShadowToast.reset();
		login.findViewById(R.id.login_btn).performClick();
		// Stops waiting when the login screen finishes or shows a toast; the result is not
		// checked. getNextStartedActivity then gives null if no screen was started.
		waitUntil(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Signs in as the account and opens the main screen it reaches. */
	public static Activity openMainScreen(String account) {
		// If sign-in starts no screen, open gets null and throws NullPointerException.
		return open(signIn(account, "123456"));
	}

	/** Opens the screen that the intent names, as the system would start it. */
	public static Activity open(Intent intent) {
		return controller(intent).get();
	}

	/** Builds the screen that the intent names and runs it up to resumed. */
	public static ActivityController<? extends Activity> controller(Intent intent) {
		// setup runs the activity through create, start, post-create and resume, and makes it
		// visible.
		return Robolectric.buildActivity(activityClass(intent), intent).setup();
	}

	/** What the popup window shown last holds. */
	public static View popup() {
		// Throws NullPointerException if no popup window has been shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// The intent must name its component explicitly; a class that cannot be found becomes
			// an IllegalStateException.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
