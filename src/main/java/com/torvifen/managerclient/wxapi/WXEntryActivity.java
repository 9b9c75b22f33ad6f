/*
 * Reuses the Umeng WeChat callback activity unchanged, adding no behavior of its own.
 */
package com.torvifen.managerclient.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
