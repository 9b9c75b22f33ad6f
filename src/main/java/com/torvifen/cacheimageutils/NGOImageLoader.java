/*
 * Loads an image URL into an ImageView, answering from a process-wide memory cache when it can and
 * otherwise decoding a downsampled bitmap from the file CSTFileCache gives for that URL on a
 * five-thread pool, then posting it back to the main thread. A shared weak map remembers the last
 * URL asked for each ImageView, and both the worker and the main-thread callback drop a result
 * whose URL no longer matches, so recycled list rows don't get another row's picture.
 */
package com.torvifen.cacheimageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.torvifen.imageutils.CSTFileCache;
import com.torvifen.imageutils.CSTPictureUtil;
import com.torvifen.managerclient.R;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 列表里的网络图片（头像）：先查内存，再查本地缓存，都没有就下载；在后台线程里取图，
 * 回到主线程再设给 ImageView。列表行会被复用，设图前确认这个 ImageView 要的还是这张图。
 */
public class NGOImageLoader {
	/**
	 * 头像只需小图，解码时按这个边长缩小。
	 */
	private static final int REQUIRED_SIZE = 100;
	/**
	 * 适配器常在每次 getView 时 new 一个加载器，所以缓存、线程池和 ImageView 的对应表都是全局的。
	 */
	private static LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Charges each entry its pixel bytes, so the cache limit, an eighth of the maximum
			// heap, is counted in bytes rather than entries.
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Weak keys let the ImageViews of discarded rows be collected; a view whose entry is gone
	 * counts as reused and gets no late image.
	 */
	private static Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private CSTFileCache fileCache;
	private Handler handler = new Handler(Looper.getMainLooper());

	public NGOImageLoader(Context context) {
		fileCache = new CSTFileCache(context);
	}

	/**
	 * type 为 "people" 时按头像显示：圆角，加载中或加载失败时显示默认头像。
	 */
	public void DisplayImage(String url, ImageView imageView, String type) {
		// Recording the URL first makes this the newest request for the view, so any earlier load
		// still running for it is dropped when it finishes; a null URL is stored as an empty
		// string.
		imageViews.put(imageView, url == null ? "" : url);
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if (bitmap != null) {
			showBitmap(imageView, bitmap, type);
			return;
		}
		// On a memory miss the view shows the default at once; for any type other than "people" it
		// keeps whatever image it already had.
		showDefault(imageView, type);
		if (url == null || url.equals("")) {
			return;
		}
		executorService.submit(new PhotosLoader(url, imageView, type));
	}

	private void showBitmap(ImageView imageView, Bitmap bitmap, String type) {
		if ("people".equals(type)) {
			// The memory cache keeps the unrounded bitmap, so rounding runs on every display.
			imageView.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(bitmap));
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private void showDefault(ImageView imageView, String type) {
		if ("people".equals(type)) {
			imageView.setImageResource(R.drawable.nsdk_drawable_rg_ic_view);
		}
	}

	// 按 REQUIRED_SIZE 以 2 的幂缩小解码，省内存
	private Bitmap decodeFile(File f) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		int scale = 1;
		// Doubles the scale until another halving would take either side below REQUIRED_SIZE: an
		// 800x600 image goes to 2, then 4, and stops because 600/4/2 is 75, decoding at 200x150.
		while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE) {
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getPath(), o2);
	}

	private boolean imageViewReused(ImageView imageView, String url) {
		String tag = imageViews.get(imageView);
		return tag == null || !tag.equals(url);
	}

	class PhotosLoader implements Runnable {
		private String url;
		private ImageView imageView;
		private String type;

		PhotosLoader(String url, ImageView imageView, String type) {
			this.url = url;
			this.imageView = imageView;
			this.type = type;
		}

		public void run() {
			// Skips the work if the view was rebound to another URL while this task waited in the
			// pool.
			if (imageViewReused(imageView, url)) {
				return;
			}
			Bitmap bitmap = null;
			try {
				File file = fileCache.getFile(url);
				bitmap = decodeFile(file);
				if (bitmap == null) {
					// 不是图片（或文件坏了）就不留在缓存里，下次重新下载
					file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failed decode or any exception leaves the default image in place and caches
			// nothing.
			if (bitmap == null) {
				return;
			}
			// Cached before posting, so a later request for the same URL is served from memory
			// even if this view was reused meanwhile.
			memoryCache.put(url, bitmap);
			final Bitmap loaded = bitmap;
			handler.post(new Runnable() {
				public void run() {
					// Checked again on the main thread because the row may have been rebound while
					// the file was being decoded.
					if (!imageViewReused(imageView, url)) {
						showBitmap(imageView, loaded, type);
					}
				}
			});
		}
	}
}
