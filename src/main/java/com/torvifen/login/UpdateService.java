/*
 * Downloads an update package on a worker thread and reports the progress and result through one
 * status-bar notification. onStartCommand fixes the target file, marks the shared preference,
 * posts a 0% notification and starts DownloadThread. The thread writes the file and posts
 * progress, complete or fail messages to UpdateHandler. The handler was created on the main
 * thread, so notifications and Toasts are shown there. The busy flag and the preference are set
 * together at start and cleared together in finishDownload, which also stops the service. url,
 * rolecode and updateFile are written before the thread starts and are only read afterwards.
 */
package com.torvifen.login;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.Netlibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * 版本升级：把 extra "url" 的安装包下载到 SD 卡 CST 目录下（文件名 R.string.packagename），
 * 通知栏显示进度；下载完成或失败时提示用户，然后结束自己。
 * 下载期间 SharedPreferences 的 "download" 为 "start"，设置中心和关于页据此不重复启动。
 */
public class UpdateService extends Service {
	/**
	 * Used as the channel id on API 26 and above; creating the channel again on each start with
	 * the same id does not add a second channel.
	 */
	private static final String CHANNEL_ID = "update";
	/**
	 * Every notification uses this id, so each showNotification call replaces the previous one
	 * instead of stacking a new entry.
	 */
	private static final int NOTIFICATION_ID = 0x55;
	/**
	 * Message codes sent from DownloadThread to UpdateHandler; progress messages carry the
	 * percentage in arg1.
	 */
	private static final int DOWNLOAD_PROGRESS = 1;
	private static final int DOWNLOAD_COMPLETE = 2;
	private static final int DOWNLOAD_FAIL = 3;

	private String url;
	private String rolecode;
	private File updateFile;
	/**
	 * True from the first accepted start until finishDownload; while it is set, further start
	 * requests are dropped, so only one download runs per service instance.
	 */
	private boolean busy;
	private NotificationManager updateNotificationManager;
	/**
	 * Created in onStartCommand on the main thread, so its messages are handled there; it is
	 * assigned before DownloadThread starts because the thread reads this field.
	 */
	private UpdateHandler handler;

	/**
	 * The service is only started, never bound; returning null refuses bind requests.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start with no intent has no url to fetch, and a start during a running download is
		// dropped; neither case changes any state.
		if (busy || intent == null) {
			return START_NOT_STICKY;
		}
		busy = true;
		url = intent.getStringExtra("url");
		rolecode = intent.getStringExtra("rolecode");
		// The package always goes to the same path, so a new download overwrites the file from an
		// earlier one.
		File updateDir = new File(Environment.getExternalStorageDirectory() + "/CST");
		if (!updateDir.exists()) {
			updateDir.mkdirs();
		}
		updateFile = new File(updateDir, getString(R.string.packagename));
		// commit() writes synchronously, so other screens can see "start" before the download
		// thread exists.
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
		e.putString("download", "start");
		e.commit();

		updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			updateNotificationManager.createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW));
		}
		// Posted before the thread starts so the 0% bar appears at once; tapping it opens the main
		// screen chosen from rolecode.
		showNotification("正在下载新版本 0%", 0, true, mainScreenIntent());
		handler = new UpdateHandler();
		new Thread(new DownloadThread()).start();
		return START_NOT_STICKY;
	}

	/**
	 * Builds the part every notification shares; on API 26 and later the builder must name a
	 * channel or the system does not show the notification, while older versions take no channel.
	 */
	private Notification.Builder newBuilder() {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.nsdk_drawable_rg_ic_turn_branch_right_straight);
		builder.setContentTitle(getString(R.string.app_name));
		return builder;
	}

	/**
	 * Ongoing notifications get a determinate bar out of 100 and cannot be swiped away; the final
	 * ones have no bar and clear themselves when tapped. Example: progress 35 with ongoing true
	 * shows the bar at 35 of 100.
	 */
	private void showNotification(String text, int progress, boolean ongoing, PendingIntent contentIntent) {
		Notification.Builder builder = newBuilder();
		builder.setContentText(text);
		builder.setOngoing(ongoing);
		builder.setAutoCancel(!ongoing);
		if (ongoing) {
			builder.setProgress(100, progress, false);
		}
		builder.setContentIntent(contentIntent);
		updateNotificationManager.notify(NOTIFICATION_ID, builder.getNotification());
	}

	// 点通知回到该角色的主界面，附带的数据同设置中心打开主界面时一样
	private PendingIntent mainScreenIntent() {
		// The extras are rebuilt from the default preferences on every call; a missing key becomes
		// "", and the three position values always start at 0.
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(this);
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), mainScreenClass(rolecode));
		Bundle bundle = new Bundle();
		MainReturn returnResult = new MainReturn();
		returnResult.setAid(sprefs.getString("aid", ""));
		returnResult.setAdvid(sprefs.getString("advid", ""));
		returnResult.setAdvphone(sprefs.getString("advphone", ""));
		bundle.putSerializable("returnResult", returnResult);
		bundle.putString("id", sprefs.getString("id", ""));
		bundle.putInt("position", 0);
		bundle.putInt("selectionPosition", 0);
		bundle.putInt("topposition", 0);
		intent.putExtras(bundle);
		// Required because the activity is started from a service, not from an activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this target and
		// replaces its extras, so each progress refresh carries the current preference values.
		return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Maps rolecode to a fully qualified activity name. Codes 18 and 19 share one screen, and null
	 * or any unlisted code falls back to LoginActivity. Example: "6" gives
	 * SaleWorkBenchMainActivity, and "7" gives LoginActivity.
	 */
	private static String mainScreenClass(String rolecode) {
		if ("1".equals(rolecode)) {
			return "com.torvifen.home.ManagerMainActivity";
		} else if ("3".equals(rolecode)) {
			return "com.torvifen.home.SaleManagerMainActivity";
		} else if ("4".equals(rolecode)) {
			return "com.torvifen.home.AfterSaleManagerMainActivity";
		} else if ("6".equals(rolecode)) {
			return "com.torvifen.home.SaleWorkBenchMainActivity";
		} else if ("9".equals(rolecode)) {
			return "com.torvifen.home.ServiceWorkBenchMainActivity";
		} else if ("10".equals(rolecode)) {
			return "com.torvifen.home.SAWorkBenchMainActivity";
		} else if ("14".equals(rolecode)) {
			return "com.torvifen.rescue.RescueMainActivity";
		} else if ("15".equals(rolecode)) {
			return "com.torvifen.home.XuBaoMainActivity";
		} else if ("16".equals(rolecode)) {
			return "com.torvifen.home.SuperServiceWorkBenchMainActivity";
		} else if ("17".equals(rolecode)) {
			return "com.torvifen.home.SuperSaleWorkBenchMainActivity";
		} else if ("18".equals(rolecode) || "19".equals(rolecode)) {
			return "com.torvifen.home.HeXiaoMainActivity";
		}
		return "com.torvifen.login.LoginActivity";
	}

	// 点通知安装下载好的包；Android 7.0 起要经 FileProvider 给出文件
	private PendingIntent installIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			// The authority must match a FileProvider declared under that name, or getUriForFile
			// throws IllegalArgumentException. The read grant lets the installer open the content
			// URI.
			uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", updateFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(updateFile);
		}
		// The package-archive MIME type is what sends ACTION_VIEW to the system installer.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Its action and data differ from the main-screen intent, so it is a separate
		// PendingIntent even though both use request code 0.
		return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Runs on the main thread after the final message. It clears the value other screens read,
	 * resets busy so a later start is accepted, then stops the service. The final notification
	 * stays visible because it is no longer ongoing.
	 */
	private void finishDownload() {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
		e.putString("download", "");
		e.commit();
		busy = false;
		stopSelf();
	}

	class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Progress refreshes keep the main-screen tap target; only completion switches the tap
			// to install. Each terminal message arrives once, so finishDownload runs once per
			// download.
			switch (msg.what) {
			case DOWNLOAD_PROGRESS:
				showNotification("正在下载新版本 " + msg.arg1 + "%", msg.arg1, true, mainScreenIntent());
				break;
			case DOWNLOAD_COMPLETE:
				showNotification("下载完成，点击安装", 100, false, installIntent());
				Toast.makeText(UpdateService.this, "新版本下载完成，请点击通知栏安装", Toast.LENGTH_LONG).show();
				finishDownload();
				break;
			case DOWNLOAD_FAIL:
				showNotification("下载失败，请稍后再试", 0, false, mainScreenIntent());
				Toast.makeText(UpdateService.this, "新版本下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
				finishDownload();
				break;
			default:
				break;
			}
		}
	}

	class DownloadThread implements Runnable {
		public void run() {
			// Holds the final result; the try or the catch fills it in, and finally always sends
			// it.
			Message msg = new Message();
			DefaultHttpClient client = new DefaultHttpClient();
			// The connection must open within 10 s and each read must receive data within 20 s;
			// otherwise an exception sends the download down the failure path.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 20000);
			try {
				// The request goes to whatever address Netlibrary.toServer returns for the url
				// extra. Any status other than 200 is turned into an exception, so it gets the
				// same cleanup as a network error.
				HttpResponse response = client.execute(new HttpGet(Netlibrary.toServer(url)));
				if (response.getStatusLine().getStatusCode() != 200) {
					throw new Exception("HTTP " + response.getStatusLine().getStatusCode());
				}
				HttpEntity entity = response.getEntity();
				// This is -1 when the server sends no length; the loop then writes the file
				// without posting progress.
				long totalSize = entity.getContentLength();
				InputStream is = entity.getContent();
				FileOutputStream fileOutputStream = new FileOutputStream(updateFile);
				byte[] buf = new byte[4096];
				long downloadSize = 0;
				int lastPercent = 0;
				int ch = -1;
				while ((ch = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
					downloadSize += ch;
					// 每多下载 5% 刷新一次通知栏，长度未知时不显示进度
					if (totalSize > 0) {
						// Multiplying before dividing keeps whole-percent precision, and the long
						// arithmetic copes with large files. Example: totalSize 2,000,000 and
						// downloadSize 104,000 give 5, which is 5 above lastPercent 0, so one
						// message is posted and the next one waits for 10.
						int percent = (int) (downloadSize * 100 / totalSize);
						if (percent - lastPercent >= 5) {
							lastPercent = percent;
							handler.sendMessage(handler.obtainMessage(DOWNLOAD_PROGRESS, percent, 0));
						}
					}
				}
				// The file is flushed and closed before the success code is set, so it is complete
				// on disk when DOWNLOAD_COMPLETE is sent.
				fileOutputStream.flush();
				fileOutputStream.close();
				is.close();
				msg.what = DOWNLOAD_COMPLETE;
			} catch (Exception e) {
				e.printStackTrace();
				// Removes any partial file; delete just returns false if nothing was written.
				updateFile.delete();
				msg.what = DOWNLOAD_FAIL;
			} finally {
				// Releases the client's connections whether or not the download succeeded, then
				// hands the result to the main thread.
				client.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
		}
	}
}
