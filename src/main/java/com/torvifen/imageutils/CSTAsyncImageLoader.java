/*
 * A static LruCache that counts its limit in bytes is shared by all instances and subclasses. Each
 * loadDrawable call makes its own Handler to carry the result from a worker thread back to the
 * caller's thread. On a cache hit the drawable comes back directly and the callback is never
 * called.
 */
package com.torvifen.imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;

import java.io.File;

/**
 * 异步加载网络图片（头像、二维码）。内存里有就直接返回；否则返回 null，
 * 在子线程里从本地缓存或网络取图，取到后（失败时为 null）在主线程回调 ImageCallback。
 */
public class CSTAsyncImageLoader {
	/**
	 * 各个界面每次都 new 一个加载器，所以内存缓存是全局的，最多占可用内存的 1/8。
	 */
	private static LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counts entries in bytes to match the byte limit, e.g. a 100x100 ARGB_8888 bitmap is
			// 400 row bytes x 100 = 40,000.
			return value.getRowBytes() * value.getHeight();
		}
	};
	private Context mContext;
	private CSTFileCache fileCache;

	public CSTAsyncImageLoader(Context context) {
		mContext = context;
		fileCache = new CSTFileCache(context);
	}

	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		// Built on the calling thread, which must have a Looper, normally the main thread; the
		// callback runs there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		// For a null or empty URL the callback still gets null, posted later, and the method
		// returns null.
		if (imageUrl == null || imageUrl.equals("")) {
			handler.sendMessage(handler.obtainMessage(0, null));
			return null;
		}
		Bitmap cached = imageCache.get(imageUrl);
		if (cached != null) {
			return new BitmapDrawable(mContext.getResources(), cached);
		}
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = null;
				try {
					File file = fileCache.getFile(imageUrl);
					Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
					if (bitmap != null) {
						imageCache.put(imageUrl, bitmap);
						drawable = new BitmapDrawable(mContext.getResources(), bitmap);
					} else {
						// 不是图片（或文件坏了）就不留在缓存里，下次重新下载
						file.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		}.start();
		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
