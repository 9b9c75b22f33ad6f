/*
 * Shows the user's avatar, name and phone, uploads a new avatar picked from the gallery, and
 * changes the login password. Each action runs on its own background thread and reports to
 * UIHandler: IconThread posts code 4, PasswordThread code 5, and either posts 30 on an exception.
 * The shared busy flag allows only one request at a time. A successful upload is also saved to a
 * local file, which initData prefers over the remote URL the next time the screen opens.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTFileManager;
import com.torvifen.utils.CSTHttpUrls;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 个人资料：头像、姓名、手机号；可以更换头像和修改登录密码。
 */
public class PersonalInfoActivity extends Activity implements View.OnClickListener {

	private static final int REQUEST_ALBUM = 1;
	/** 上传前把头像缩到最长边不超过这个像素数 */
	private static final int ICON_SIDE = 300;

	private View gobackButton;
	private ImageView userIconImageView;
	private TextView userNameTV;
	private TextView phoneTV;
	private EditText oldPasswordEditText;
	private EditText newPasswordEditText;
	private EditText confirmPasswordEditText;
	private ProgressBar progressBar;

	private UIHandler handler;
	private IconThread iconThread;
	private PasswordThread passwordThread;
	private boolean busy;
	/**
	 * Set when the gallery picker is launched so the next onPause skips the slide-out animation;
	 * onPause resets it every time.
	 */
	private boolean gotoNext;
	private SendFeedBackReturn iconReturn;
	private SendFeedBackReturn passwordReturn;
	private MainReturn returnResult;
	private String userid;
	private String userName;
	private String userIconUrl;
	/**
	 * Avatar already scaled by loadIcon; IconThread uploads it, and UIHandler saves and displays
	 * it after success.
	 */
	private Bitmap newIcon;
	private String oldPassword;
	private String newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info);
		initView();
		initData();
	}

	private void initView() {
		gobackButton = findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		userIconImageView = (ImageView) findViewById(R.id.personal_usericon);
		userIconImageView.setOnClickListener(this);
		findViewById(R.id.personal_changeicon_btn).setOnClickListener(this);
		userNameTV = (TextView) findViewById(R.id.personal_name_tv);
		phoneTV = (TextView) findViewById(R.id.personal_phone_tv);
		oldPasswordEditText = (EditText) findViewById(R.id.personal_oldpwd_et);
		newPasswordEditText = (EditText) findViewById(R.id.personal_newpwd_et);
		confirmPasswordEditText = (EditText) findViewById(R.id.personal_confirmpwd_et);
		findViewById(R.id.personal_changepwd_btn).setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
	}

	private void initData() {
		// Missing extras fall back to preferences: a null id uses "id", and a null or empty name
		// uses "name".
		userid = getIntent().getExtras().getString("id");
		userName = getIntent().getExtras().getString("userName");
		userIconUrl = getIntent().getExtras().getString("userIconUrl");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (userid == null) {
			userid = sprefs.getString("id", "");
		}
		if (userName == null || userName.equals("")) {
			userName = sprefs.getString("name", "");
		}
		userNameTV.setText(userName);
		phoneTV.setText(sprefs.getString("advphone", ""));
		// A locally saved avatar wins; userIconUrl is loaded only when no local file exists and
		// the URL is not empty.
		Bitmap bmpDefaultPics = CSTFileManager.getInstance().loadBitmapFromLocal(userid, userid);
		if (bmpDefaultPics != null) {
			userIconImageView.setImageBitmap(bmpDefaultPics);
		} else if (userIconUrl != null && !userIconUrl.equals("")) {
			new NGOImageLoader(this).DisplayImage(userIconUrl, userIconImageView, "people");
		}
		handler = new UIHandler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBackPressed();
			break;
		case R.id.personal_usericon:
		case R.id.personal_changeicon_btn:
			gotoNext = true;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			try {
				// The chosen image comes back through onActivityResult with REQUEST_ALBUM.
				startActivityForResult(Intent.createChooser(intent, "选择头像"), REQUEST_ALBUM);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "亲，没有可用的相册", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.personal_changepwd_btn:
			// All three fields are trimmed, so leading and trailing spaces are never sent; the
			// checks run in order and stop at the first failure.
			oldPassword = oldPasswordEditText.getText().toString().trim();
			newPassword = newPasswordEditText.getText().toString().trim();
			String confirmPassword = confirmPasswordEditText.getText().toString().trim();
			if (oldPassword.equals("")) {
				Toast.makeText(this, "亲，原密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (newPassword.equals("")) {
				Toast.makeText(this, "亲，新密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!newPassword.equals(confirmPassword)) {
				Toast.makeText(this, "亲，两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			if (CSTNet.getNetType(getApplicationContext()) != 0) {
				if (!busy) {
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					passwordThread = new PasswordThread();
					new Thread(passwordThread).start();
				}
			} else {
				Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel, another request code or a result without a Uri is ignored.
		if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// Decoding and scaling run on the main thread here; only the upload runs in the
			// background.
			newIcon = loadIcon(data.getData());
			if (newIcon == null) {
				Toast.makeText(this, "亲，图片无法读取，请换一张", Toast.LENGTH_SHORT).show();
				return;
			}
			if (CSTNet.getNetType(getApplicationContext()) != 0) {
				if (!busy) {
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					iconThread = new IconThread();
					new Thread(iconThread).start();
				}
			} else {
				Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reads bounds first, then decodes with a sample that doubles until the longest side divided
	 * by it is at most 600 (ICON_SIDE * 2). It then scales the result so the longest side is
	 * exactly 300, keeping the aspect ratio. Example: 3000x2000 gives sample 8 (3000/8=375),
	 * decodes about 375x250, and scales that to 300x200. Any exception or unreadable image returns
	 * null.
	 */
	private Bitmap loadIcon(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			int sample = 1;
			while (Math.max(opts.outWidth, opts.outHeight) / sample > ICON_SIDE * 2) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bm = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			if (bm == null) {
				return null;
			}
			int side = Math.max(bm.getWidth(), bm.getHeight());
			if (side > ICON_SIDE) {
				// Multiplying before dividing keeps integer precision; dividing each side by the
				// longest side first would give 0 for every shorter side.
				bm = Bitmap.createScaledBitmap(bm, bm.getWidth() * ICON_SIDE / side, bm.getHeight() * ICON_SIDE / side, true);
			}
			return bm;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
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
		// Only a plain leave gets the slide animation; pausing for the picker does not.
		if (!gotoNext) {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		gotoNext = false;
	}

	/**
	 * 上传头像：JPEG 图片以 Base64 文本放在 pic 里。
	 */
	class IconThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Compresses the already scaled bitmap at JPEG quality 90; NO_WRAP keeps the
				// Base64 text free of line breaks inside the form parameter.
				newIcon.compress(Bitmap.CompressFormat.JPEG, 90, out);
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("uid", userid));
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("pic", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)));
				String temp = Netlibrary.PostData2Url(CSTHttpUrls.usericonupload, parames);
				iconReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Posted from finally so busy and the progress bar are always reset.
				handler.sendMessage(msg);
			}
		}
	}

	class PasswordThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("uid", userid));
				parames.add(new BasicNameValuePair("oldpassword", oldPassword));
				parames.add(new BasicNameValuePair("password", newPassword));
				String temp = Netlibrary.PostData2Url(CSTHttpUrls.fixPassword, parames);
				passwordReturn = JsonHelper.toSendFeedBackReturn(temp);
				// Code 5 lets UIHandler read passwordReturn rather than iconReturn.
				msg.what = 5;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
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
			// Cleared for every code, including 30, so a failed request never blocks the next one.
			busy = false;
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 4:
				// ret 100 means success. On any other reply the old avatar stays on screen and
				// nothing is saved locally.
				if (iconReturn.getSys() != null && 100 == iconReturn.getSys().getRet()) {
					// 设置中心回来时从本地读头像
					CSTFileManager.getInstance().saveHeadBitmap(newIcon, userid, userid);
					userIconImageView.setImageBitmap(newIcon);
					Toast.makeText(getApplicationContext(), "头像已更换", Toast.LENGTH_SHORT).show();
				} else if (iconReturn.getMsg() != null) {
					Toast.makeText(getApplicationContext(), iconReturn.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			case 5:
				if (passwordReturn.getSys() != null && 100 == passwordReturn.getSys().getRet()) {
					// The fields are cleared only on success, so a rejected entry can be corrected
					// in place.
					oldPasswordEditText.setText("");
					newPasswordEditText.setText("");
					confirmPasswordEditText.setText("");
					Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
				} else if (passwordReturn.getMsg() != null) {
					Toast.makeText(getApplicationContext(), passwordReturn.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			case 30:
				// Code 30 does not tell which request failed; both requests show the same
				// linkerror text.
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
