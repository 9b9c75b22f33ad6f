/*
 * Builds a settings screen as a support Fragment whose visible rows depend on the rolecode stored
 * in default SharedPreferences, and routes each row click to another activity, a confirmation
 * dialog or an update flow. Network work runs on plain Threads: RequestThread fetches integral
 * data, LoginThread logs out and VersionUpdateThread checks the version. Each stores its parsed
 * result in a field (ir, lr, ur) and then sends a Message to the shared UIHandler, whose what
 * codes 4, 6, 18, 25 and 30 select the UI reaction. initView must run before initData, and
 * initData creates the handler before it starts any thread. The busy, integralbusy and updatebusy
 * flags keep a second request of the same kind from starting until the handler clears them.
 */
package com.torvifen.home.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.guest.TheWinnersActivity;
import com.torvifen.home.AfterSaleManagerMainActivity;
import com.torvifen.home.ManagerMainActivity;
import com.torvifen.home.SAWorkBenchMainActivity;
import com.torvifen.home.SaleManagerMainActivity;
import com.torvifen.home.SaleWorkBenchMainActivity;
import com.torvifen.home.ServiceWorkBenchMainActivity;
import com.torvifen.home.SuperSaleWorkBenchMainActivity;
import com.torvifen.home.SuperServiceWorkBenchMainActivity;
import com.torvifen.home.XuBaoMainActivity;
import com.torvifen.home.ui.activity.AboutAppActivity;
import com.torvifen.home.ui.activity.AllActiveActivity;
import com.torvifen.home.ui.activity.ErShouCheActivity;
import com.torvifen.home.ui.activity.FixNoticeActivity;
import com.torvifen.home.ui.activity.GuestCodeActivity;
import com.torvifen.home.ui.activity.MyMessageActivity;
import com.torvifen.home.ui.activity.PersonalInfoActivity;
import com.torvifen.home.ui.activity.PersonalIntegralActivity;
import com.torvifen.home.ui.activity.PersonalIntegralActivity2;
import com.torvifen.imageutils.CSTAsyncImageLoader;
import com.torvifen.imageutils.CSTFileCache;
import com.torvifen.imageutils.CSTPictureUtil;
import com.torvifen.json.JsonHelper;
import com.torvifen.login.LoginActivity;
import com.torvifen.login.UpdateService;
import com.torvifen.managerclient.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.IntegralListReturn;
import com.torvifen.model.LoginReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.UpdateReturn;
import com.torvifen.operation.ShakeListener;
import com.torvifen.rescue.RescueMainActivity;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTFileManager;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Handles clicks on every row itself; onClick dispatches by view id.
 */
public class SettingCenterFragment extends Fragment implements View.OnClickListener{
	
	protected Context mContext;
	protected View view; 
	/**
	 * Sent as the type parameter only for rolecode "1" in RequestThread; nothing shown changes it.
	 */
	private String reportType = "2";
	/**
	 * Page number for the integral request, sent as the string "1" because nothing shown changes
	 * it.
	 */
	private int index = 1;
	private MainReturn returnResult;
	private String userid;
	private LoginReturn lr;
	private LoginThread lt;
	protected Activity mActivity;
	private UIHandler handler;
	private ProgressBar progressBar;
	/**
	 * Guards the logout request. It is set before LoginThread starts and cleared by UIHandler on
	 * message 4 or 30, or cleared at once when the net check fails.
	 */
	private boolean busy;
	private View clearcacheView;
	private View mymessageView;
	protected View integralView;
	private RequestThread requestThread;
	private IntegralListReturn ir;
	private View functionView;
	private View noticeView;
	private View userinfoView;
	private View prizeView;
	private View reportView;
	private View versionUpdateView;
	/**
	 * Set by message 6 and cleared by message 18; onClick offers the upgrade dialog only while
	 * this is true and ur is non-null.
	 */
	private boolean canUpdateApp;
	private VersionUpdateThread versionUpdateThread;
	private ImageView newversionIV;
	private ImageView newmymessageicon;
	/**
	 * Parsed version reply, written by VersionUpdateThread on its worker thread and read by
	 * UIHandler and onClick on the main thread after the message arrives.
	 */
	private UpdateReturn ur;
	private TextView reportTV;
	private View activeView;
	private View exitView;
	private RelativeLayout ershoucheLayout;
	private ImageView userIconImageView;
	private TextView userNameTV;
	private String userName;
	/**
	 * Page name passed to MobclickAgent in both onResume and onPause so that page start and end
	 * pair up.
	 */
	private final String mPageName = "SettingCenterFragment";
	private Vibrator vibrator = null;
	private ShakeListener mShackListener = null;
	/**
	 * True while the shake-triggered exit dialog is on screen, so further shakes don't stack
	 * dialogs; either dialog button resets it.
	 */
	private boolean showingDialog;
	/**
	 * Keeps initData from starting a second RequestThread until message 25 clears it.
	 */
	private boolean integralbusy;
	/**
	 * Keeps checkVersion from starting a second VersionUpdateThread until message 6 or 18 clears
	 * it.
	 */
	private boolean updatebusy;
	/**
	 * Taken from the constructor. When true, initView shows the new-message icon; tapping the
	 * message row clears it.
	 */
	private boolean isshowSysMsg;
	private String userIconUrl;
	private String roleCode;
	LayoutInflater mInflater;

	/**
	 * The framework recreates fragments through this public no-argument constructor. mContext,
	 * userid and returnResult then stay null, and the getActivity() fallbacks in initView,
	 * initData and the click handlers supply the context.
	 */
	public SettingCenterFragment() {
	}
	
	/**
	 * Takes the host context, the main screen's result object, the user id, name and avatar URL,
	 * and whether to flag new system messages.
	 */
	public SettingCenterFragment(Context context, MainReturn result, String id, String userName, String userIconUrl, boolean showLasted, TextView tasklist_num_tv){
		mActivity = getActivity();
		mContext = context;
		userid = id;
		returnResult = result;
		this.userName = userName;
		this.userIconUrl = userIconUrl;
		this.isshowSysMsg = showLasted;
		// Hides the caller's task count badge when it is showing; a null view is ignored.
		if (tasklist_num_tv != null) {
			if (tasklist_num_tv.getVisibility() == View.VISIBLE) {
				tasklist_num_tv.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Inflates settingcenter without a parent, then runs initView before initData, because
	 * initData changes the visibility of views that initView looks up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.settingcenter, null);
		initView();
		initData();
		return view;
	}

	/**
	 * Shows the avatar from the first source that has it: the bitmap saved locally under userid,
	 * the loader's returned drawable, or the loader callback, with a library drawable as
	 * placeholder otherwise. It then looks up every row and registers this fragment as the row's
	 * click listener.
	 */
	public void initView() {
		newversionIV = (ImageView) view.findViewById(R.id.newversionicon);
		newmymessageicon = (ImageView) view.findViewById(R.id.newmymessageicon);
		if (isshowSysMsg) {
			newmymessageicon.setVisibility(View.VISIBLE);
		}
		userIconImageView = (ImageView) view.findViewById(R.id.userpic);
		Bitmap  bmpDefaultPics = CSTFileManager.getInstance().loadBitmapFromLocal(userid, userid);
		if (bmpDefaultPics != null) {
			userIconImageView.setImageBitmap(CSTPictureUtil.toRoundBitmap(bmpDefaultPics));
		} else {
			// The loader needs a Context, and mContext is null when the fragment was rebuilt
			// through the no-argument constructor.
			CSTAsyncImageLoader asyncImageLoader;
			if (mContext != null) {
				asyncImageLoader = new CSTAsyncImageLoader(mContext);
			} else {
				asyncImageLoader = new CSTAsyncImageLoader(getActivity());
			}
			Drawable cachedImage = asyncImageLoader.loadDrawable(userIconUrl,
					new CSTAsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							// A delivered image is shown rounded and its bitmap saved under
							// userid, so the next initView or onResume finds it locally; the cast
							// requires the loader to hand back a BitmapDrawable.
							if (imageDrawable != null) {
								userIconImageView.setImageBitmap(CSTPictureUtil.toRoundBitmap(CSTPictureUtil.drawableToBitmap(imageDrawable)));
								BitmapDrawable bd = (BitmapDrawable) imageDrawable;
								Bitmap bm = bd.getBitmap();
								if (bm != null) {
									CSTFileManager.getInstance().saveHeadBitmap(bm, userid, userid);
								} else {
									userIconImageView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return_horizontal);
								}
							} else {
								userIconImageView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return_horizontal);
							}
						}
					});
			// A drawable returned at once is shown and saved the same way; a null return leaves
			// the placeholder in place until the callback runs.
			if (cachedImage != null) {
				userIconImageView.setImageBitmap(CSTPictureUtil.toRoundBitmap(CSTPictureUtil.drawableToBitmap(cachedImage)));
				BitmapDrawable bd = (BitmapDrawable) cachedImage;
				Bitmap bm = bd.getBitmap();
				CSTFileManager.getInstance().saveHeadBitmap(bm, userid, userid);
			} else {
				userIconImageView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return_horizontal);
			}
		}
		userinfoView = view.findViewById(R.id.userinfo_ll);
		userinfoView.setOnClickListener(this);
		activeView = view.findViewById(R.id.active_ll);
		activeView.setOnClickListener(this);
		userNameTV = (TextView) view.findViewById(R.id.userinfo_tv);
		reportTV = (TextView) view.findViewById(R.id.report_tv);
		integralView = view.findViewById(R.id.integral_ll);
		integralView.setOnClickListener(this);
		reportView = view.findViewById(R.id.report_ll);
		reportView.setOnClickListener(this);
		prizeView = view.findViewById(R.id.prize_ll);
		prizeView.setOnClickListener(this);
		noticeView = view.findViewById(R.id.notice_ll);
		noticeView.setOnClickListener(this);
		mymessageView = view.findViewById(R.id.mymessage_ll);
		mymessageView.setOnClickListener(this);
		versionUpdateView = view.findViewById(R.id.versionupdate_ll);
		versionUpdateView.setOnClickListener(this);
		clearcacheView = view.findViewById(R.id.clearcache_ll);
		clearcacheView.setOnClickListener(this);
		functionView = view.findViewById(R.id.function_ll);
		functionView.setOnClickListener(this);
		exitView = view.findViewById(R.id.exitview);
		exitView.setOnClickListener(this);
		progressBar = (ProgressBar) view.findViewById(R.id.login_processbar);
		ershoucheLayout = (RelativeLayout) view.findViewById(R.id.ershouche_ll);
		ershoucheLayout.setOnClickListener(this);
	}

	/**
	 * Reads rolecode from default preferences, sets row visibility by it, starts the integral
	 * request for some roles, then runs checkVersion. For example, rolecode "18" hides the notice,
	 * ershouche, integral and clear-cache rows. Rolecode "10" with appversion "2" shows the
	 * integral, prize and report rows and starts RequestThread when the net check passes. An empty
	 * or unlisted code only makes the integral row visible.
	 */
	public void initData() {
		SharedPreferences sprefs;
		if (mContext != null) {
			 sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		}else{
			 sprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		}
		roleCode = sprefs.getString("rolecode", "");
		if (roleCode.equals("6")) {
			activeView.setVisibility(View.VISIBLE);
		}
		if (roleCode.equals("18") || roleCode.equals("19")) {
			noticeView.setVisibility(View.GONE);
			ershoucheLayout.setVisibility(View.GONE);
		}
		if (roleCode.equals("17")) {
			ershoucheLayout.setVisibility(View.GONE);
		}
		// The handler is created here, on the main thread, before RequestThread and checkVersion
		// start threads that post to it; creating it any later would leave those threads without a
		// handler to send to.
		handler = new UIHandler();
		if (roleCode.equals("1") || roleCode.equals("3") || roleCode.equals("4") || roleCode.equals("6") || roleCode.equals("9") || (roleCode.equals("10"))
				|| roleCode.equals("14") || roleCode.equals("15") || roleCode.equals("16")) {
			if (returnResult != null) {
				// A null or "0" appversion skips the request and only shows the row; any other
				// value also starts the request.
				if (returnResult.getAppversion() != null && !returnResult.getAppversion().equals("0")) {
					integralView.setVisibility(View.VISIBLE);
					if (mContext == null) {
						mContext = getActivity();
					}
					// A net type of 0 takes the neterror toast path, and no request is made.
					if (CSTNet.getNetType(mContext) != 0) {
						if (!integralbusy) {
							integralbusy = true;
							requestThread = new RequestThread();
							new Thread(requestThread).start();
						}
					} else {
						Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
					}
				} else {
					integralView.setVisibility(View.VISIBLE);
				}
			} else {
				integralView.setVisibility(View.VISIBLE);
			}
		} else if (roleCode.equals("18") || roleCode.equals("19")) {
			integralView.setVisibility(View.GONE);
			clearcacheView.setVisibility(View.GONE);
		} else{
			integralView.setVisibility(View.VISIBLE);
		}
		// The prize row appears only for rolecode "10" whose appversion is "2" or "3".
		if (roleCode.equals("10")) {
			if (returnResult != null) {
				if (returnResult.getAppversion() != null && (returnResult.getAppversion().equals("2") || returnResult.getAppversion().equals("3"))) {
					prizeView.setVisibility(View.VISIBLE);
				}
			}
		}
		if (roleCode.equals("10") || roleCode.equals("9") || roleCode.equals("16")) {
			reportView.setVisibility(View.VISIBLE);
		}
		// Roles "9" and "16" reuse the report row with a changed label, and in onClick the row
		// opens TheWinnersActivity for them.
		if (roleCode.equals("9") || roleCode.equals("16")) {
			reportTV.setText("中奖名单");
		}
		// Runs last, so the version check uses the handler and the mContext settled above.
		checkVersion();
	}
	
	/**
	 * Starts analytics for this page and re-reads the avatar saved under userid, so a bitmap saved
	 * after the view was built, such as one saved by the loader callback, shows now.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		Bitmap  bmpDefaultPics = CSTFileManager.getInstance().loadBitmapFromLocal(userid, userid);
		if (bmpDefaultPics != null) {
			userIconImageView.setImageBitmap(CSTPictureUtil.toRoundBitmap(bmpDefaultPics));
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
	
	/**
	 * Wires the shake listener. A shake stops further shake detection, vibrates, and 1500 ms later
	 * shows an exit dialog. The negative button, labelled from exityes, runs the same logout steps
	 * as exit(); the positive one only closes the dialog. mShackListener and vibrator must be set
	 * before this is called.
	 */
	private void setListener() {
		mShackListener.setOnShackListener(new ShakeListener.OnShackListener() {
			@Override
			public void onShack() {
				mShackListener.stop();
				startVibrato();
				if (!showingDialog) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(mActivity)
									.setIcon(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_branch_right_straight)
									.setTitle(mContext.getString(R.string.notice))
									.setMessage(mContext.getString(R.string.exitornot))
									.setPositiveButton(mContext.getString(R.string.exitno),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int whichcountry) {
													showingDialog = false;
													dialog.dismiss();
												}
											})
									.setNegativeButton(mContext.getString(R.string.exityes),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														final DialogInterface dialog,
														int which) {
													showingDialog = false;
													// Same guard as in exit(). A fresh UIHandler
													// replaces the old one, and busy is reset at once
													// when the net check fails, because no thread will
													// clear it.
													if (!busy) {
														busy = true;
														handler = new UIHandler();

														if (CSTNet
																.getNetType(mContext) != 0) {
															progressBar.setVisibility(View.VISIBLE);
															lt = new LoginThread();
															new Thread(lt).start();
														} else {
															Toast.makeText(mContext, mContext.getString(R.string.neterror),
																	Toast.LENGTH_SHORT).show();
															busy = false;
														}
													}
												}
											}).show();
									// Set after show(), so the check above skips further shakes
									// until a button resets it.
									showingDialog = true;
								}
							}, 1500);
				}
			}
		});
	}
	
	/**
	 * With Vibrator.vibrate(long[], int) the first entry is a wait. This pattern therefore waits
	 * 500 ms, vibrates 200 ms, pauses 500 ms and vibrates 200 ms, about 1.4 s in all.
	 */
	public void startVibrato( ){
        vibrator.vibrate( new long[]{500,200,500,200,}, -1); //第一个｛｝里是时间数组， 第二个参数是重复次数，-1为不重复，0为一直震动
    }
	
	/**
	 * Dispatches by view id. Most rows open an activity with a Bundle carrying id and
	 * returnResult, then set the host's transition by casting mContext to Activity, which requires
	 * mContext to be the hosting Activity.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.versionupdate_ll:
			// The upgrade dialog needs both a check that sent message 6 and the reply object.
			// Without a usable reply the request error toast shows; a valid reply with a matching
			// version gives the up-to-date toast.
			if (canUpdateApp && ur != null) {
				DialogTips dialog = new DialogTips(mContext,
						ur.getMsg(), "立刻升级",
						"稍后再说", mContext.getString(R.string.updatetips),
						true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int userId) {
								dialogInterface.dismiss();
								SharedPreferences sprefs;
								if (mContext != null) {
									sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
								} else {
									sprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
								}
								// A "download" preference of "start" marks a download already
								// running, so no second UpdateService start is made.
								if (sprefs.getString("download", "") != null && sprefs.getString("download", "").equals("start")) {
									Toast toast = Toast.makeText(mContext, "亲，正在升级下载中……",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER,
											0, 0);
									toast.show();
								} else {
									// UpdateService receives the current rolecode and the package
									// URL from the version reply.
									String roleCode = sprefs.getString("rolecode", "");
									Intent updateIntent = new Intent(
											mContext,
											UpdateService.class);
									updateIntent.putExtra("rolecode", roleCode);
									updateIntent.putExtra("url",
											ur.getUrl());
									mContext.startService(updateIntent);
								}
							}
						});
				dialog.show();
			} else if (ur == null || ur.getSys() == null || 100 != ur.getSys().getRet()) {
				Toast.makeText(mContext, mContext.getString(R.string.requesterror),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast toast = Toast.makeText(mContext, "亲，已是最新版本", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		case R.id.function_ll:
			if (mContext != null) {
				intent = new Intent(mContext, AboutAppActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				bundle.putString("id", userid);
				intent.putExtras(bundle);
				startActivity(intent);
				((Activity)mContext)
				.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
			}
			break;
		case R.id.notice_ll:
			if (returnResult != null) {
				intent = new Intent(mContext, FixNoticeActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				bundle.putString("id", userid);
				intent.putExtras(bundle);
				startActivity(intent);
				((Activity)mContext)
				.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);
			}
			break;
		case R.id.userinfo_ll:
			intent = new Intent(mContext, PersonalInfoActivity.class);
			bundle = new Bundle();
			bundle.putSerializable("returnResult", returnResult);
			bundle.putString("id", userid);
			bundle.putString("userName", userName);
			bundle.putString("userIconUrl", userIconUrl);
			intent.putExtras(bundle);
			startActivity(intent);
			((Activity)mContext)
			.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		case R.id.integral_ll:
			bundle = new Bundle();
			intent = new Intent(mContext, PersonalIntegralActivity2.class);
			bundle.putString("id", userid);
			bundle.putString("userIconUrl", userIconUrl);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		case R.id.active_ll:
			intent = new Intent(mContext, AllActiveActivity.class);
			bundle = new Bundle();
			bundle.putString("id", userid);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		case R.id.prize_ll:
			bundle = new Bundle();
			// Only rolecode "10" chooses a target here, and initData makes this row visible only
			// for that code.
			if (roleCode.equals("10")) {
				intent = new Intent(mContext, TheWinnersActivity.class);
				bundle.putString("reporttype", "shouhou");
			}
			bundle.putString("id", userid);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			((Activity)mContext)
			.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		case R.id.report_ll:
			bundle = new Bundle();
			// Each report target takes different extras. Roles "9" and "16" add reporttype; "1",
			// "3", "4" and "6" add a search range from returnResult's startdate to now.
			if (roleCode.equals("10")) {
				intent = new Intent(mContext, GuestCodeActivity.class);
			} else if (roleCode.equals("9") || roleCode.equals("16")) {
				intent = new Intent(mContext, TheWinnersActivity.class);
				bundle.putString("reporttype", "shouhou");
			} else if(roleCode.equals("1") || roleCode.equals("3") || roleCode.equals("4") || roleCode.equals("6")) {
				intent = new Intent(mContext, PersonalIntegralActivity.class);
				// startdate is in seconds, so it is multiplied by 1000 before formatting; a
				// startdate of "90" becomes 90000 ms. Long.valueOf throws NumberFormatException on
				// a non-numeric value.
				bundle.putString("searchStartDate", CSTDateUtil.getYMDDateLine(Long.valueOf(returnResult.getStartdate())*1000)+"");
				bundle.putString("searchEndDate", CSTDateUtil.getYMDDateLine(CSTDateUtil.getMillis()));
			}
			bundle.putString("id", userid);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			((Activity)mContext)
			.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		case R.id.mymessage_ll:
			// Clears the flag and hides the new-message icon before opening messages, so the icon
			// stays hidden when the user comes back.
			isshowSysMsg = false;
			if (newmymessageicon.getVisibility() == View.VISIBLE) {
				newmymessageicon.setVisibility(View.GONE);
			}
			intent = new Intent(mContext, MyMessageActivity.class);
			bundle = new Bundle();
			bundle.putString("id", userid);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			((Activity)mContext)
			.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		case R.id.ershouche_ll:
			intent = new Intent(mContext, ErShouCheActivity.class);
			bundle = new Bundle();
			bundle.putString("id", userid);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			((Activity)mContext)
			.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		case R.id.clearcache_ll:
			DialogTips dialog = new DialogTips(mContext,
					"亲，确定要清除缓存么？", "确定",
					"取消", "提示",
					true);
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int userId) {
							// Confirming clears the file cache built on the host activity and
							// reports it with a centered toast.
							CSTFileCache cstFileCache = new CSTFileCache(getActivity());
							cstFileCache.clear();
							Toast toast = Toast.makeText(mContext, mContext.getString(R.string.clearok),
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER,
									0, 0);
							toast.show();
							dialogInterface.dismiss();
						}
					});
			dialog.show();
			break;
		case R.id.exitview:
			exit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stops shake detection, if a listener was created, so it doesn't keep running after the
	 * fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mShackListener != null) {
			mShackListener.stop();
		}
	}
	
	/**
	 * With a context, starts VersionUpdateThread when the net check passes and updatebusy is
	 * clear. Without mContext it reopens the role's main activity instead. rolecode picks the
	 * class, and the Bundle carries a MainReturn rebuilt from the aid, advid and advphone
	 * preferences, the saved id and zeroed positions. The host activity then finishes.
	 */
	private void checkVersion() {
		if (mContext != null) {
			if (CSTNet.getNetType(mContext) != 0) {
				if (!updatebusy) {
					updatebusy = true;
					versionUpdateThread = new VersionUpdateThread();
					new Thread(versionUpdateThread).start();
				}
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}
		} else {
			// mContext is null in this branch, so the preferences always come from getActivity().
			SharedPreferences sprefs;
			if (mContext != null) {
				sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			}else{
				sprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			}
			Intent intent = new Intent();
			// Role "2" and any code not listed leave the intent with no class set.
			if (roleCode.equals("1")) {
				intent.setClass(getActivity(), ManagerMainActivity.class);
			} else if (roleCode.equals("2")) {

			} else if (roleCode.equals("3")) {
				intent.setClass(getActivity(), SaleManagerMainActivity.class);
			} else if (roleCode.equals("4")) {
				intent.setClass(getActivity(),
						AfterSaleManagerMainActivity.class);
			} else if (roleCode.equals("6")) {
				intent.setClass(getActivity(), SaleWorkBenchMainActivity.class);
			} else if (roleCode.equals("10")) {
				intent.setClass(getActivity(), SAWorkBenchMainActivity.class);
			} else if (roleCode.equals("15")) {
				intent.setClass(getActivity(), XuBaoMainActivity.class);
			} else if (roleCode.equals("9")) {
				intent.setClass(getActivity(),
						ServiceWorkBenchMainActivity.class);
			} else if (roleCode.equals("14")) {
				intent.setClass(getActivity(), RescueMainActivity.class);
			} else if (roleCode.equals("16")) {
				intent.setClass(getActivity(),
						SuperServiceWorkBenchMainActivity.class);
			} else if (roleCode.equals("17")) {
				intent.setClass(getActivity(),
						SuperSaleWorkBenchMainActivity.class);
			}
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
			getActivity().startActivity(intent);
			getActivity().finish();
		}
	}
	
	/**
	 * Asks for confirmation, then logs out through LoginThread. The reply arrives as message 4 or
	 * 30 on UIHandler, which either ends the session or shows an error.
	 */
	private void exit(){
		DialogTips dialog = new DialogTips(mContext,
				"亲，确定要退出么？", "确定",
				"取消", "提示",
				true);
		dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int userId) {
						if (!busy) {
							busy = true;
							// Replacing the handler here means every later message goes to the new
							// instance, including messages from threads started earlier, because
							// the threads read the field only when they send.
							handler = new UIHandler();

							if (CSTNet
									.getNetType(mContext) != 0) {
								progressBar.setVisibility(View.VISIBLE);
								lt = new LoginThread();
								new Thread(lt).start();
							} else {
								Toast.makeText(mContext, mContext.getString(R.string.neterror),
										Toast.LENGTH_SHORT).show();
								busy = false;
							}
						}
						// The dialog is dismissed on every path, including when busy was already
						// set.
						dialogInterface.dismiss();
					}
				});
		dialog.show();
	}
	
	/**
	 * Deletes the package file kept in the CST folder of external storage, named by the
	 * packagename string. Message 18 calls it once the installed version matches the server's.
	 */
	private void chearUpdateFile(){
		File updateFile = new File(Environment.getExternalStorageDirectory()+"/CST", mContext.getResources().getString(R.string.packagename));
		if (updateFile.exists()) {
			updateFile.delete();
		}
	}

	/**
	 * Fetches the integral list on a worker thread. For rolecode "1" it posts aid, type and page.
	 * For the other roles that initData starts it for, it posts aid, advid, menuid (the rolecode
	 * itself) and page, so rolecode "4" sends aid, advid, menuid "4" and page "1". The parsed
	 * reply goes into ir before message 25; any exception, including a parse failure, becomes
	 * message 30 with the exception text in obj.
	 */
	class RequestThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				String api = "";
				// the endpoint depends on the role
				if (roleCode.equals("1")) {
					api = "http://203.0.113.10/5/index.php?mod=jifen&code=zong";
				} else if (roleCode.equals("3") || roleCode.equals("4")) {
					api = "http://203.0.113.10/5/index.php?mod=jifen&code=manager";
				} else if (roleCode.equals("6") || roleCode.equals("9") || roleCode.equals("10")
						|| roleCode.equals("14") || roleCode.equals("15") || roleCode.equals("16")) {
					api = "http://203.0.113.10/5/index.php?mod=jifen&code=advid";
				}
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				if (roleCode.equals("6") || roleCode.equals("3") || roleCode.equals("4")
						|| roleCode.equals("9") || roleCode.equals("10") || roleCode.equals("14") || roleCode.equals("15") || roleCode.equals("16")) {
					parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
					parames.add(new BasicNameValuePair("menuid", roleCode));
				}
				if (roleCode.equals("1")) {
					parames.add(new BasicNameValuePair("type", reportType));
				}
				parames.add(new BasicNameValuePair("page", index+""));
				String temp = Netlibrary.PostData2Url(api, parames);
				ir = JsonHelper.toIntegralListReturn(temp);
			
				msg.what = 25;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// When handler is null the message is dropped.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Message codes:
	 * 4 is the logout reply, 6 a differing version, 18 a matching version, 25 the integral reply
	 * and 30 any worker exception.
	 */
	class UIHandler extends Handler {

		/**
		 * Binds to the calling thread's Looper, as a Handler built without arguments does.
		 */
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A ret of 100 counts as success. The database is closed, the login flag is set false
			// and the keys listed below are blanked, then LoginActivity starts in a new task and
			// the host activity finishes. Keys such as id and rolecode are left unchanged.
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				if (lr.getSys() != null
						&& 100 == lr.getSys().getRet()) {
					CSTSQLiteDateBaseService dateBaseService = CSTSQLiteDateBaseService
							.getInstance(mContext);
					dateBaseService.closeDatabase();
					SharedPreferences sprefs;
					if (mContext != null) {
						sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
					}else{
						sprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					}
					SharedPreferences.Editor e = sprefs.edit();
					e.putBoolean("login", false);
					e.putString("brand", "");
					e.putString("bname", "");
					e.putString("model", "");
					e.putString("mname", "");
					e.putString("companyshortname", "");
					e.putString("companyname", "");
					e.putString("companyid", "");
					e.putString("selldate", "");
					e.putString("afterdate", "");
					e.putString("startdate", "");
					e.putString("taManagerUserUid", "");
					e.commit();
					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_right_out);
					((Activity) mContext).finish();
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 6:
				updatebusy = false;
				// Success sets canUpdateApp and shows the new-version icon, which onClick then
				// turns into the upgrade dialog.
				if (ur.getSys() != null && 100 == ur.getSys().getRet()) {
					canUpdateApp = true;
					newversionIV.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// The versions match, so any package file left from a download is deleted and the
			// upgrade offer is withdrawn.
			case 18:
				updatebusy = false;
				canUpdateApp = false;
				chearUpdateFile();
				break;
			case 25:
				integralbusy = false;
				// Rolecode "1" checks getTotaljifen and other roles check getJifen. A non-null
				// value makes the integral row visible, and nothing here hides it.
				if (roleCode.equals("1")) {
					if (ir.getTotaljifen() != null) {
						integralView.setVisibility(View.VISIBLE);
					}
				} else {
					if (ir.getJifen() != null) {
						integralView.setVisibility(View.VISIBLE);
					}
				}
				break;
			// Shared error path for all three threads. It clears busy and hides the progress bar,
			// and leaves integralbusy and updatebusy as they were.
			case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(mContext, mContext.getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends the logout request on a worker thread with uid and the uuid that the local database
	 * returns for that user. It parses the reply into lr and sends message 4, or message 30 on any
	 * exception.
	 */
	class LoginThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=account&code=logout";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// A null userid, as after recreation through the no-argument constructor, is
				// filled from the saved id preference and kept in the field.
				if (userid == null) {
					SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
					userid = sprefs.getString("id", "");
				}
				parames.add(new BasicNameValuePair("uid", userid));
				CSTSQLiteDateBaseService dateBaseService = CSTSQLiteDateBaseService
						.getInstance(mContext);
				dateBaseService.getUserInfo(userid);
				parames.add(new BasicNameValuePair("uuid", dateBaseService.getUserInfo(userid)));
				String temp = Netlibrary.PostData2Url(api, parames);
				lr = JsonHelper.toLoginReturn(temp);

				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Unlike RequestThread there is no null check here; exit() and the shake dialog
				// both assign handler before starting this thread.
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Compares the installed versionCode with the server's on a worker thread. With ret 100, any
	 * difference sends 6 and equality sends 18; an installed 12 against a server 11 also sends 6,
	 * since the test is inequality. A ret other than 100 leaves what at 0, which UIHandler's
	 * default case ignores.
	 */
	class VersionUpdateThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				// 获取当前软件版本
				int verCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
				String api = "http://203.0.113.10/system/version/type-android";
				String temp = Netlibrary.GetUrlData(api);
				ur = JsonHelper.toUpdateReturn(temp);
				// A reply without a sys object throws here and so becomes message 30.
				if (100 == ur.getSys().getRet()) {
					if (ur.getVersionCode() != verCode) {
						msg.what = 6;
						msg.obj = ur;
					} else {
						msg.what = 18;
					}
				}
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Downloads url on a new thread into the package file, then hands off to down(). The file goes
	 * on external storage when it is mounted and in the app files directory otherwise.
	 * ClientProtocolException and IOException are only printed.
	 */
	void downFile(final String url) {
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file;

						// This path choice must match the one in update(), which rebuilds the same
						// path to chmod and open the file.
						if (android.os.Environment.MEDIA_MOUNTED
								.equals(android.os.Environment
										.getExternalStorageState())) {
							file = new File(
									android.os.Environment
											.getExternalStorageDirectory(), mContext.getString(R.string.packagename));
						} else {
							file = new File(mContext.getFilesDir(),
									mContext.getString(R.string.packagename));
						}
						fileOutputStream = new FileOutputStream(file);

						// Copies in 1024-byte chunks, writing only the count read each time; a
						// 2500-byte body is written as 1024, 1024 and 452 bytes.
						byte[] buf = new byte[1024];
						int ch = -1;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}

					// Runs after the stream is flushed and closed, so the installer opens the
					// complete file.
					down();

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Moves update() onto the handler's thread, because the download finishes on a worker thread
	 * and update() starts an activity.
	 */
	void down() {
		handler.post(new Runnable() {
			public void run() {

				update();
			}
		});
	}

	/**
	 * Runs a chmod 777 shell command on the downloaded package, giving every user read, write and
	 * execute access. It then opens the file with an ACTION_VIEW intent of the package-archive
	 * MIME type, so the system installer handles it.
	 */
	void update() {
		String cmd = "chmod 777 ";
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
				.getExternalStorageState())) {
			cmd += new File(android.os.Environment
					.getExternalStorageDirectory(), mContext.getString(R.string.packagename)).getPath();
		} else {
			cmd += new File(mContext.getFilesDir(), mContext.getString(R.string.packagename))
					.getPath();
		}

		try {
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// startActivity here is the fragment's own method, so the fragment must be attached to an
		// activity when this runs.
		Intent intent = new Intent(Intent.ACTION_VIEW);

		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
				.getExternalStorageState())) {
			intent.setDataAndType(
					Uri.fromFile(new File(android.os.Environment
							.getExternalStorageDirectory(), mContext.getString(R.string.packagename))),
					"application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(
					Uri.fromFile(new File(mContext.getFilesDir(), mContext.getString(R.string.packagename))),
					"application/vnd.android.package-archive");
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

}
