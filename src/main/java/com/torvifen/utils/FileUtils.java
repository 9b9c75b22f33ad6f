/*
 * Shrinks images before upload and deletes temporary files. compressFile reads the image size
 * first, picks a power-of-two sample size, decodes at that size and writes a JPEG at quality 80.
 * delFile removes a temporary path.
 */
package com.torvifen.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 上传图片前的压缩和临时文件删除。
 */
public class FileUtils {
	// 压缩后图片的最长边
	private static final int MAX_SIDE = 1024;

	/**
	 * 把 path 的图片缩小到最长边不超过 MAX_SIDE，按 JPEG 写到 newPath，返回新文件；图片读不出时返回原文件。
	 */
	public static File compressFile(String path, String newPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Example: a 4000x3000 image gives side 4000. The sample size doubles from 1 to 2 (2000 is
		// still over 1024) and then to 4 (1000), so the decoded image is about 1000x750.
		int side = Math.max(opts.outWidth, opts.outHeight);
		opts.inSampleSize = 1;
		while (side / opts.inSampleSize > MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		// An unreadable file leaves the sizes at -1, so the loop is skipped; decoding then returns
		// null and the original path comes back uncompressed.
		if (bmp == null) {
			return new File(path);
		}
		File file = new File(newPath);
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Frees the decoded pixels once the JPEG is written; bmp must not be used after this.
		bmp.recycle();
		return file;
	}

	/**
	 * 删除临时文件；路径为空（还没有临时文件）时什么也不做。
	 */
	public static void delFile(String path) {
		// A null, empty or blank path means there is no temporary file yet, so nothing is deleted.
		if (path == null || path.trim().length() < 1) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
}
