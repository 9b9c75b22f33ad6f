/*
 * Stand-in for the social-sharing SDK's WeChat callback activity, the base class of
 * com.torvifen.managerclient.wxapi.WXEntryActivity. WeChat sign-in and sharing are not rebuilt:
 * this is a plain Activity.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
