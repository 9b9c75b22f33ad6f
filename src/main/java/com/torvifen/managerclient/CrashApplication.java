/*
 * Installs a process-wide crash hook that appends each uncaught exception to a log file and then
 * passes it to the handler that was installed before.
 */
package com.torvifen.managerclient;

import android.app.Application;
import android.util.Log;

import com.torvifen.utils.CSTPathManager;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 应用的 Application：程序崩溃时把异常记到 CST 根目录下的 crash.txt，再交给系统原来的处理（结束进程）。
 */
public class CrashApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Captured before it is replaced so that a crash still reaches the earlier handler; if
		// there was none, the hook only writes the log.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				saveCrashInfo(ex);
				if (defaultHandler != null) {
					defaultHandler.uncaughtException(thread, ex);
				}
			}
		});
	}

	private void saveCrashInfo(Throwable ex) {
		try {
			File folder = new File(CSTPathManager.getInstance().getrootPath());
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// Append mode keeps earlier crashes; each entry is a timestamp line followed by the
			// stack trace.
			PrintWriter pw = new PrintWriter(new FileWriter(new File(folder, "crash.txt"), true));
			pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			Log.e("CrashApplication", "保存崩溃信息失败", e);
		}
	}
}
