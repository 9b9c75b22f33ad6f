/*
 * Lets the user photograph a QR code or pick an image of one, decodes it with zxing off the main
 * thread, and returns the decoded text under "result" with RESULT_OK. A button click opens the
 * camera, after a runtime permission check on API 23 and up, or opens an image picker.
 * onActivityResult hands the image to startDecode, which runs DecodeThread on a new thread.
 * DecodeThread writes bitmap and resultText into the activity's fields and posts code 4 or 31 to
 * UIHandler. UIHandler deletes any camera photo record and then either finishes the activity or
 * shows the image that failed.
 */
package com.torvifen.home.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.torvifen.managerclient.R;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码核销：拍照或从相册选一张二维码图片，识别出的文字作为 "result" 返回给核销页面。
 */
public class CaptureActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes 1 and 2 come back through onActivityResult and 3 through
	 * onRequestPermissionsResult; the three values only need to differ from each other.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	private static final int REQUEST_CAMERA_PERMISSION = 3;
	/** 识别前把图片缩到最长边不超过这个像素数 */
	private static final int MAX_SIDE = 1200;

	private View gobackButton;
	private ImageView previewImageView;
	private ProgressBar progressBar;
	/**
	 * Created in onCreate on the main thread, so the no-argument Handler binds to the main looper
	 * and handleMessage may touch views.
	 */
	private UIHandler handler;
	private DecodeThread decodeThread;
	/**
	 * True while a DecodeThread runs; startDecode ignores further images until UIHandler clears
	 * it.
	 */
	private boolean busy;
	/**
	 * Media-store record the camera writes its full-size photo into. It is null when the camera
	 * returns only a thumbnail or no camera shot is pending, and it survives recreation through
	 * onSaveInstanceState.
	 */
	private Uri photoUri;
	/**
	 * Written by DecodeThread and read by UIHandler to preview the image when decoding fails.
	 */
	private Bitmap bitmap;
	private String resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_activity);
		gobackButton = findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		findViewById(R.id.capture_camera_btn).setOnClickListener(this);
		findViewById(R.id.capture_album_btn).setOnClickListener(this);
		previewImageView = (ImageView) findViewById(R.id.capture_preview);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		handler = new UIHandler();
		// The activity can be recreated while the camera app is in front; restoring photoUri lets
		// onActivityResult still read the photo and delete its record.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.capture_camera_btn:
			// Runtime permissions exist only from API 23; on older versions no request is made and
			// the camera opens directly.
			if (Build.VERSION.SDK_INT >= 23
					&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
			} else {
				openCamera();
			}
			break;
		case R.id.capture_album_btn:
			// The picker returns a content Uri in data.getData(), and photoUri is not touched on
			// this path.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			try {
				startActivityForResult(Intent.createChooser(intent, "选择二维码图片"), REQUEST_ALBUM);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "亲，没有可用的相册", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA_PERMISSION) {
			// An empty grantResults array means the request was interrupted; it is handled the
			// same as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			} else {
				Toast.makeText(this, "亲，请允许使用相机后再扫码", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 照片写到媒体库的一条新记录里，识别后删掉；建不成时用相机返回的缩略图
		photoUri = null;
		try {
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		} catch (Exception e) {
			photoUri = null;
		}
		if (photoUri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		}
		try {
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			// No camera app is available, so the empty media record just created is removed.
			deletePhoto();
			Toast.makeText(this, "亲，没有可用的相机", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Deletes the camera photo record if there is one, logging any failure, and clears photoUri so
	 * a later album or thumbnail result cannot delete it again.
	 */
	private void deletePhoto() {
		if (photoUri != null) {
			try {
				getContentResolver().delete(photoUri, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			photoUri = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On cancel or failure, only the camera path owns a media record to discard; an album
		// cancel needs no cleanup.
		if (resultCode != RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {
				deletePhoto();
			}
			return;
		}
		if (requestCode == REQUEST_CAMERA) {
			// With EXTRA_OUTPUT the full photo is read from photoUri. Otherwise the camera's small
			// Bitmap under the "data" extra is decoded, and if neither exists nothing happens and
			// the screen stays open.
			if (photoUri != null) {
				startDecode(photoUri, null);
			} else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
				startDecode(null, (Bitmap) data.getExtras().get("data"));
			}
		} else if (requestCode == REQUEST_ALBUM) {
			if (data != null && data.getData() != null) {
				startDecode(data.getData(), null);
			}
		}
	}

	private void startDecode(Uri uri, Bitmap thumbnail) {
		// A result that arrives while a decode is running is dropped; the progress bar stays up
		// until UIHandler handles the running decode.
		if (!busy) {
			busy = true;
			progressBar.setVisibility(View.VISIBLE);
			decodeThread = new DecodeThread(uri, thumbnail);
			new Thread(decodeThread).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 读出图片（按 MAX_SIDE 缩小），再用 zxing 识别其中的码。
	 */
	class DecodeThread implements Runnable {
		private Uri uri;
		private Bitmap thumbnail;

		DecodeThread(Uri uri, Bitmap thumbnail) {
			this.uri = uri;
			this.thumbnail = thumbnail;
		}

		@Override
		public void run() {
			// Exactly one message is posted from finally: code 4 after a successful decode, or 31
			// on any exception, including NotFoundException and an unreadable image.
			Message msg = new Message();
			// Cleared first so that if loadBitmap fails, bitmap stays null and UIHandler shows no
			// stale preview.
			bitmap = null;
			try {
				bitmap = thumbnail != null ? thumbnail : loadBitmap(uri);
				resultText = decode(bitmap);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 31;
			} finally {
				handler.sendMessage(msg);
			}
		}

		/**
		 * Reads the stream twice: once for bounds only, then for pixels with a power-of-two
		 * inSampleSize that brings the longest side to MAX_SIDE or less. Example: for 4000x3000,
		 * 4000/2=2000 is still too big but 4000/4=1000 is not, so sample is 4 and about 1000x750
		 * is decoded. If the bounds pass fails, outWidth stays -1, sample stays 1, and the null
		 * from the second pass throws.
		 */
		private Bitmap loadBitmap(Uri uri) throws Exception {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			int sample = 1;
			while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bm = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			if (bm == null) {
				throw new Exception("图片无法读取");
			}
			return bm;
		}

		/**
		 * Copies the pixels into an int array (1000x750 needs 750,000 ints) and lets
		 * MultiFormatReader search every supported format with TRY_HARDER and UTF-8 text.
		 * HybridBinarizer is tried first; if it finds nothing, the same source is retried with
		 * GlobalHistogramBinarizer, and a second NotFoundException propagates to run.
		 */
		private String decode(Bitmap bm) throws NotFoundException {
			int width = bm.getWidth();
			int height = bm.getHeight();
			int[] pixels = new int[width * height];
			bm.getPixels(pixels, 0, width, 0, 0, width, height);
			RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
			MultiFormatReader reader = new MultiFormatReader();
			Result result;
			try {
				result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			} catch (NotFoundException e) {
				result = reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
			}
			return result.getText();
		}
	}

	class UIHandler extends Handler {
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread for both outcomes. The camera record can be deleted here
			// because its pixels have already been read into bitmap.
			busy = false;
			progressBar.setVisibility(View.GONE);
			deletePhoto();
			switch (msg.what) {
			case 4:
				Intent intent = new Intent();
				// resultText was written by DecodeThread before it posted code 4.
				intent.putExtra("result", resultText);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 31:
				// bitmap is null when loading failed, so the preview keeps its previous image.
				if (bitmap != null) {
					previewImageView.setImageBitmap(bitmap);
				}
				Toast.makeText(getApplicationContext(), "未识别到二维码，请重新拍照或选择图片", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
