/*
 * Walks registration from the launcher's login screen to the form WebView, then checks how a
 * picture chosen for the page's file field is handed back to it. openTheForm clicks through two
 * screens and registers the Gallery provider under the "media" authority. pick plays the page
 * asking for a file, records in handedToPage the Uri array the form gives to the callback, and
 * returns the intent the form started for a result. Each test writes a real JPEG with ImageIO and
 * feeds a result back. It then measures the handed file's longest side without decoding its
 * pixels.
 */
package com.torvifen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.torvifen.JobTestBase;
import com.torvifen.managerclient.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Register. The sign-in screen's link opens RegisterActivity, whose start button opens the
 * form page in RegisterDetailActivity's WebView; the page's picture field gets a photo taken or
 * chosen, compressed by FileUtils. The page itself (and the upload it posts) is not on the stand-in.
 */
public class RegisterJobTest extends JobTestBase {

	/**
	 * Set in openTheForm before each test; pick and the assertions read these.
	 */
	private RegisterDetailActivity form;
	private WebView web;
	/**
	 * Whatever the form passes to the page's file callback, so null here means the callback itself
	 * was given null.
	 */
	private Uri[] handedToPage;

	/** The gallery's records: one picture a row, its file in _data. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so a test can set the file before the provider is queried; every query returns
		 * this same path, whatever Uri is asked for.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A single _data column with one row is all that is answered; projection, selection,
			// arguments and order are ignored.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void openTheForm() {
		Application app = RuntimeEnvironment.getApplication();
		// Starting from the launch intent opens LoginActivity the way the launcher would.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		login.findViewById(R.id.login_register_tv).performClick();
		// start takes the intent the click just queued, so each click has to come before its start
		// call.
		Activity register = start(login);
		register.findViewById(R.id.app_start).performClick();
		form = (RegisterDetailActivity) start(register);
		web = (WebView) form.findViewById(R.id.functionwebview);
		// Registered once the form is open; the form only needs it when a gallery result arrives.
		Robolectric.setupContentProvider(Gallery.class, "media");
	}

	private static Activity start(Activity from) {
		// Takes the next intent the activity started and has open, from JobTestBase, turn it into
		// a running activity.
		return open(shadowOf(from).getNextStartedActivity());
	}

	/** The page's picture field asks for a file; the user picks the item (0 camera, 1 gallery). */
	private ShadowActivity.IntentForResult pick(int item) {
		// Calls the form's chrome client directly, as the page would, with no chooser params; the
		// callback stores whatever the form hands back.
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, v -> handedToPage = v, null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// The camera or picker intent the dialog click started; the test later feeds its result
		// back with receiveResult.
		return shadowOf(form).getNextStartedActivityForResult();
	}

	private static File photo(File f, int w, int h) throws Exception {
		f.getParentFile().mkdirs();
		// A blank RGB image of the requested size is enough for size checks; parent folders are
		// made first because ImageIO.write does not create them.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	private static int longestSide(File f) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without allocating the bitmap.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		return Math.max(o.outWidth, o.outHeight);
	}

	@Test
	public void aGalleryPictureReachesTheFormPageCompressed() throws Exception {
		// The form page is loaded as soon as the form opens, before any picture is picked.
		assertEquals("http://register.example/reg.html", shadowOf(web).getLastLoadedUrl());
		// At 3000x2000 the picture is larger than the result, so 750 below shows scaling: 3000
		// divided by 4.
		Gallery.path = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/car.jpg"), 3000, 2000).getPath();

		ShadowActivity.IntentForResult chooser = pick(1);
		// The content Uri carries no file path of its own, so the file can only be found through
		// Gallery's _data row.
		shadowOf(form).receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		File sent = new File(handedToPage[0].getPath());
		// The page gets a new file under the temp folder, not the gallery original.
		assertTrue(sent.getPath(), sent.getPath().contains("/fuiou_wmp/temp/"));
		assertEquals(750, longestSide(sent));
	}

	@Test
	public void aPicturePickedInTheFilesAppReachesTheFormPageCompressed() throws Exception {
		// Gallery.path is not set here; the document Uri names the file itself as
		// primary:Download/car.jpg on external storage.
		photo(new File(Environment.getExternalStorageDirectory(), "Download/car.jpg"), 1500, 1000);

		ShadowActivity.IntentForResult chooser = pick(1);
		shadowOf(form).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(
				DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download/car.jpg")));

		File sent = new File(handedToPage[0].getPath());
		assertTrue(sent.getPath(), sent.getPath().contains("/fuiou_wmp/temp/"));
		// 1500 halved is 750, the same size the 3000-wide gallery picture reached by quartering.
		assertEquals(750, longestSide(sent));
	}

	@Test
	public void aPhotoTakenIsWrittenWhereTheCameraWasToldAndCompressedBeside() throws Exception {
		ShadowActivity.IntentForResult camera = pick(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the camera writes through the app's file provider into the folder its paths name
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.torvifen.managerclient.fileprovider", output.getAuthority());
		// The test acts as the camera and writes the picture under that file name before reporting
		// success.
		photo(new File(Environment.getExternalStorageDirectory(), "fuiou_wmp/temp/" + output.getLastPathSegment()), 2000, 1000);
		// A camera result carries no data intent, so the form can only find the photo at the
		// output it asked for.
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);

		File taken = new File(handedToPage[0].getPath());
		// The page gets the photo as taken, which has to exist in the temp folder.
		assertTrue(taken.getPath(), taken.exists() && taken.getPath().contains("/fuiou_wmp/temp/"));
		boolean compressed = false;
		// The compressed copy's name is not known, so any file beside the photo whose longest side
		// is 1000 (2000 halved) counts.
		for (File f : taken.getParentFile().listFiles()) {
			compressed |= longestSide(f) == 1000;
		}
		assertTrue(compressed);
	}

	@Test
	public void onlyPngOrJpgPicturesAreTaken() throws Exception {
		// The content is JPEG but the name ends in .gif, so the refusal comes from the name, not
		// from the content.
		Gallery.path = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/car.gif"), 100, 100).getPath();
		ShadowActivity.IntentForResult chooser = pick(1);
		// Pre-set to an empty array so the null checked below proves the form answered the
		// callback with null rather than never answering.
		handedToPage = new Uri[0];
		shadowOf(form).receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		assertEquals("上传的图片仅支持png或jpg格式", ShadowToast.getTextOfLatestToast());
		assertNull(handedToPage);
	}
}
