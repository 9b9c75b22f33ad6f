/*
 * Maps each URL to one file in an imagecache folder under CSTFileManager's root and downloads it
 * with Apache HttpClient on first use; callers get a File and decode it themselves. getFile blocks
 * on the network, and CSTAsyncImageLoader calls it from a worker thread.
 */
package com.torvifen.imageutils;

import android.content.Context;

import com.torvifen.utils.CSTFileManager;
import com.torvifen.utils.Netlibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * 网络图片的本地缓存：CST 根目录下的 imagecache 文件夹，一个 URL 一个文件。
 * 设置中心的“清除缓存”清空这个文件夹。
 */
public class CSTFileCache {
	private File cacheDir;

	public CSTFileCache(Context context) {
		cacheDir = new File(CSTFileManager.getInstance().rootFolder, "imagecache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * 返回 url 对应的缓存文件；本地还没有时先从服务器下载（请求同 Netlibrary 一样发往 cst.server）。
	 * 下载失败抛出 IOException，不留下文件。
	 */
	public File getFile(String url) throws IOException {
		// The name is the URL's hashCode as a decimal string, so the same URL always maps to the
		// same file; an existing file is returned with no network check.
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		if (file.exists()) {
			return file;
		}
		DefaultHttpClient client = new DefaultHttpClient();
		// Allows 10 s to connect and 20 s between reads; a timeout throws and leaves no file
		// behind.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 20000);
		// 先写临时文件再改名，两个线程同时下载同一张图时不会读到写了一半的文件
		File temp = File.createTempFile("img", ".tmp", cacheDir);
		try {
			HttpResponse response = client.execute(new HttpGet(Netlibrary.toServer(url)));
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " " + url);
			}
			InputStream is = response.getEntity().getContent();
			FileOutputStream fos = new FileOutputStream(temp);
			byte[] buf = new byte[1024];
			int ch = -1;
			while ((ch = is.read(buf)) != -1) {
				fos.write(buf, 0, ch);
			}
			fos.flush();
			fos.close();
			is.close();
			temp.renameTo(file);
		} finally {
			// After a successful rename this delete finds nothing; on any failure it removes the
			// partial temp file.
			temp.delete();
			client.getConnectionManager().shutdown();
		}
		return file;
	}

	/**
	 * 删除缓存的所有图片文件。
	 */
	public void clear() {
		// listFiles returns null when the folder is missing or cannot be read.
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			f.delete();
		}
	}
}
