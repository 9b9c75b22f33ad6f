/*
 * Subclass that only passes the context to CSTAsyncImageLoader, so it shares that class's static
 * memory cache and loading path.
 */
package com.torvifen.imageutils;

import android.content.Context;

/**
 * 客户二维码页用的加载器，加载方式与缓存同 CSTAsyncImageLoader，回调也是 CSTAsyncImageLoader.ImageCallback。
 */
public class CSTGuestCodeAsyncImageLoader extends CSTAsyncImageLoader {

	public CSTGuestCodeAsyncImageLoader(Context context) {
		super(context);
	}
}
