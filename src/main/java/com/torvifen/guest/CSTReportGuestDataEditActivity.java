/*
 * Shows one guest's record and lets the user reach the screens that edit it. onCreate inflates the
 * layout, initView binds the advisor, follow-up-log and level rows plus the progress bar, and
 * initData fills them from the uid, MainReturn and GuestDataReturn passed in the launching
 * Intent's extras. Worker Runnables post form parameters through Netlibrary and parse the reply
 * with JsonHelper into the shared guestDataReturn or sendFeedBackReturn field. They then send a
 * Message to UIHandler, whose what code (4, 5, 24, 3 or 30) decides how the views are refreshed on
 * the main thread. Clicks on the three rows forward the same extras to another screen and finish
 * this one, and gotoNext picks the exit animation in onPause.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.home.ui.activity.ReportDCCSelectionActivity;
import com.torvifen.imageutils.CSTAsyncImageLoader;
import com.torvifen.imageutils.CSTPictureUtil;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.GuestDataReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTFileManager;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 潜在客户
 * 
 */
public class CSTReportGuestDataEditActivity extends Activity implements View.OnClickListener {
	private ImageButton goback, wenxinButton, callButton;
	private Button editButton, sendMessageButton;
	private ProgressBar progressBar;
	/**
	 * Guest id read from the "uid" extra; every request sends it as "uid", and it is the file key
	 * for the cached head bitmap.
	 */
	private String uid;
	/**
	 * Supplies the "aid" parameter for every request and "advid" for UpdateThread; it is forwarded
	 * unchanged to the next screen.
	 */
	private MainReturn returnResult;
	/**
	 * roleCode is compared with "6" in handler case 4; the worker threads read their own local
	 * roleCode from default SharedPreferences instead of this field.
	 */
	private String userid, roleCode;
	private TextView guestbeizhuTextView,revisittimeTV,
			guestlevelTextView;
	private ImageView personIcon;
	private CSTSQLiteDateBaseService cstsqLiteDateBaseService;
	/**
	 * Shared record: loaded from extras in initData, replaced on a background thread by
	 * RequestThread, read by handler cases 4 and 5, and forwarded by onClick.
	 */
	private GuestDataReturn guestDataReturn;
	private TextView weixinnameTextView, guestcityTextView,
			guestregistertimeTextView,
			wechatTextView, guestnameTextView,
			guestphoneTextView, guestcarstyleTextView, guestyouhuiTextView,
			guestcarstatusTextView, gcxjTextView, sjyyTextView,
			fwdpTextView, editPhoneIV;
	private View weixinView, callView,
			guestbeizhuView, gcxjView, fwdpView, sjyyView,
			guestyouhuiView, guestcarView,  guestlevelView,
			layoutView, revisittimeView,carstyleView;
	private ImageView rankIV;
	private ImageView gcxjIV, hasbuycarIV, sjyyIV, newversionIV, youhuiIV,
			fwdpIV, codeIV,carstyleIV;
	/**
	 * Created as the last step of initData, so it is null before then; RequestThread and
	 * UpdateThread check for null, CreatCodeThread does not.
	 */
	private UIHandler handler;
	/**
	 * editname and editphone are posted by UpdateThread and copied into the views and
	 * guestDataReturn on a code-5 success; brand, bname, model and mname are posted by
	 * CreatCodeThread.
	 */
	private String editname, editphone, model, brand, mname, bname;

	/**
	 * Posts the chosen car brand, model, carid and carname with aid and uid, stores the parsed
	 * reply in sendFeedBackReturn and signals what=24; any exception, including a parse failure,
	 * signals what=30 with the exception message in obj.
	 */
	class CreatCodeThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String Url = "http://203.0.113.10/5/index.php?mod=user&code=scarupdate";
				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				paramList.add(new BasicNameValuePair("aid", returnResult
						.getAid()));
				paramList.add(new BasicNameValuePair("uid", uid));
				paramList.add(new BasicNameValuePair("brand", brand));
				paramList.add(new BasicNameValuePair("bname", bname));
				paramList.add(new BasicNameValuePair("model", model));
				paramList.add(new BasicNameValuePair("mname", mname));
				paramList.add(new BasicNameValuePair("carid", carid));
				paramList.add(new BasicNameValuePair("carname", carname));

				String Request = Netlibrary.PostData2Url(Url, paramList);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(Request);
				msg.what = 24;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// The finally block runs on both paths, so each run sends exactly one message to
				// the handler.
				handler.sendMessage(msg);
			}
		}
	}
	/**
	 * carname is shown in guestcarstyleTextView only when the code-24 reply reports success.
	 */
	private String carid, carname;

	private boolean sendbusy;
	/**
	 * Written by both CreatCodeThread and UpdateThread, so cases 24 and 5 read whichever reply was
	 * stored last.
	 */
	private SendFeedBackReturn sendFeedBackReturn;

	/**
	 * UI的Handler
	 */
	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler {
		public UIHandler() {
		}

		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Toast toast;
			// Codes: 3 is an UpdateThread exception, 24 is the car-update reply, 5 is the
			// name/phone update reply, 4 is the loaded guest info and 30 is a request or parse
			// exception.
			switch (msg.what) {
			case 3:
				toast = Toast.makeText(getApplicationContext(), "资料修改失败，请重试",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			case 24:
				sendbusy = false;
				progressBar.setVisibility(View.GONE);
				// Success means sys is non-null and its ret equals 100; a missing sys or any other
				// ret shows the failure toast.
				if (sendFeedBackReturn.getSys() != null
						&& 100 == sendFeedBackReturn.getSys().getRet()) {
					guestcarstyleTextView.setText(carname);
					Toast toasts = Toast.makeText(getApplicationContext(),
							"意向车款修改成功", Toast.LENGTH_SHORT);
					toasts.setGravity(Gravity.CENTER, 0, 0);
					toasts.show();
				} else {
					Toast toasts = Toast.makeText(getApplicationContext(),
							"意向车款修改失败，请重试", Toast.LENGTH_SHORT);
					toasts.setGravity(Gravity.CENTER, 0, 0);
					toasts.show();
				}
				break;
			case 5:
				// updatebusy is cleared and the progress bar hidden whatever the outcome; code 3
				// only shows a toast and touches neither.
				updatebusy = false;
				progressBar.setVisibility(View.GONE);
				if (sendFeedBackReturn.getSys() != null
						&& 100 == sendFeedBackReturn.getSys().getRet()) {
					toast = Toast.makeText(getApplicationContext(), "资料修改成功",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// Writing the edited values back into guestDataReturn makes the screens opened
					// from onClick receive the new name and tel.
					guestnameTextView.setText(editname);
					guestDataReturn.setName(editname);
					guestphoneTextView.setText(editphone);
					guestDataReturn.setTel(editphone);

					// Re-enables the call controls that case 4 disables when no phone number is
					// known.
					callButton.setEnabled(true);
					callView.setEnabled(true);
					callView.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed));
				} else {
					toast = Toast.makeText(getApplicationContext(), "资料修改失败，请重试",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				break;
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				if (guestDataReturn.getSys() != null
						&& 100 == guestDataReturn.getSys().getRet()) {
					// A type containing "O" or "F" hides rankIV; onClick uses the same test to
					// refuse opening the level editor.
					if (guestDataReturn.getCustomerType() != null) {
						if (guestDataReturn.getCustomerType().contains("O")
								|| guestDataReturn.getCustomerType().contains(
										"F")) {
							rankIV.setVisibility(View.GONE);
						}
					}
					if (roleCode.equals("6")) {
						if (guestDataReturn.getQrcode() != null) {
							if (!guestDataReturn.getQrcode().equals("")) {
							}
						}
					}

					layoutView.setVisibility(View.VISIBLE);
					editPhoneIV.setVisibility(View.VISIBLE);
					// Plain concatenation, so type "A" gives "A级>>" and a null type gives
					// "null级>>".
					editPhoneIV.setText("" + guestDataReturn.getCustomerType()
							+ "级>>");

					// A phone counts as present only when it is non-null, non-empty and not the
					// literal "null"; otherwise both call controls are disabled and get the other
					// background.
					if (guestDataReturn.getTel() != null
							&& !guestDataReturn.getTel().equals("")
							&& !guestDataReturn.getTel().equals("null")) {
						callView.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed));
					} else {
						callButton.setEnabled(false);
						callView.setEnabled(false);
						callView.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night));
					}

					// Long.valueOf on a null or non-numeric getLastInterflow throws, and the catch
					// leaves the weixin views unchanged. A gap of 47 hours makes wenxinButton
					// clickable, while 48 or more only changes wechatTextView's label.
					try {
						long hours = CSTDateUtil.getDistanceHours(
								Long.valueOf(guestDataReturn.getLastInterflow()),
								CSTDateUtil.getSeconds());
						if (hours < 48) {
							wenxinButton.setClickable(true);
							weixinView.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.nsdk_drawable_rg_bg_ar));
						} else {
							wechatTextView.setText("微信消息");
							weixinView.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.nsdk_drawable_rg_bg_ar));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// For each counter, "" or "0" disables the row and hides its arrow; any
					// non-null value is then shown with "次", so "" displays as just "次".
					if (guestDataReturn.getBcnum() != null
							&& (guestDataReturn.getBcnum().equals("")
							|| guestDataReturn.getBcnum().equals("0"))) {
						gcxjView.setEnabled(false);
						gcxjIV.setVisibility(View.GONE);
					}
					if (guestDataReturn.getBcnum() != null) {
						gcxjTextView.setText(guestDataReturn.getBcnum() + "次");
					}
					if (guestDataReturn.getDynum() != null
							&& (guestDataReturn.getDynum().equals("")
							|| guestDataReturn.getDynum().equals("0"))) {
						sjyyView.setEnabled(false);
						sjyyIV.setVisibility(View.GONE);
					}
					if (guestDataReturn.getDynum() != null) {
						sjyyTextView.setText(guestDataReturn.getDynum() + "次");
					}
					if (guestDataReturn.getComnum() != null
							&& (guestDataReturn.getComnum().equals("")
							|| guestDataReturn.getComnum().equals("0"))) {
						fwdpView.setEnabled(false);
						fwdpIV.setVisibility(View.GONE);
					}
					if (guestDataReturn.getComnum() != null) {

						fwdpTextView.setText(guestDataReturn.getComnum() + "次");
					}
					// Builds "name(wxname)" with "--" for whichever part is null, "null" or empty
					// (wxname also treats "--" as missing); for example, name "Li" with null
					// wxname shows "Li(--)".
					if (guestDataReturn.getName() != null
							&& !guestDataReturn.getName().equals("null")
							&& !guestDataReturn.getName().equals("")) {
						if (guestDataReturn.getWxname() != null
								&& !guestDataReturn.getWxname().equals("null")
								&& !guestDataReturn.getWxname().equals("")
								&& !guestDataReturn.getWxname().equals("--")) {
							guestnameTextView.setText(guestDataReturn.getName()
									+ "(" + guestDataReturn.getWxname() + ")");
						} else
							guestnameTextView.setText(guestDataReturn.getName()
									+ "(" + "--" + ")");
					} else {
						if (guestDataReturn.getWxname() != null
								&& !guestDataReturn.getWxname().equals("null")
								&& !guestDataReturn.getWxname().equals("")
								&& !guestDataReturn.getWxname().equals("--")) {
							guestnameTextView.setText("--" + "("
									+ guestDataReturn.getWxname() + ")");
						} else
							guestnameTextView.setText("--" + "(" + "--" + ")");
					}
					// Shows addtime, three spaces, then source; a null source is printed as
					// "null".
					if (guestDataReturn.getAddtime() != null
							&& !guestDataReturn.getAddtime().equals("null")) {
						guestcityTextView.setText(guestDataReturn.getAddtime()
								+ "   " + guestDataReturn.getSource());
					}
					if (guestDataReturn.getTel() != null
							&& !guestDataReturn.getTel().equals("null")) {
						guestphoneTextView.setText(guestDataReturn.getTel());
					} else
						guestphoneTextView.setText("--");

					guestcarstyleTextView
							.setText(guestDataReturn.getModelname());

					// A null couponcount leaves the row untouched; "" or "0" shows "无", disables
					// the row and hides its arrow.
					if (guestDataReturn.getCouponcount() != null) {
						if (guestDataReturn.getCouponcount().equals("")
								|| guestDataReturn.getCouponcount()
										.equals("0")) {
							guestyouhuiTextView.setText("无");
							guestyouhuiView.setEnabled(false);
							youhuiIV.setVisibility(View.GONE);
						} else {
							guestyouhuiTextView.setText(String
									.valueOf(guestDataReturn.getCouponcount()));
						}
					}

					// Status "0" keeps the row enabled; "1" and "2" set their labels, disable the
					// row and hide its arrow; any other value leaves the label as laid out.
					if (guestDataReturn.getStatus() != null
							&& guestDataReturn.getStatus().equals("0")) {
						guestcarstatusTextView.setText("未购车");
					} else if (guestDataReturn.getStatus() != null
							&& guestDataReturn.getStatus().equals("1")) {
						guestcarstatusTextView.setText("已购车");
						guestcarView.setEnabled(false);
						hasbuycarIV.setVisibility(View.GONE);
					} else if (guestDataReturn.getStatus() != null
							&& guestDataReturn.getStatus().equals("2")) {
						guestcarstatusTextView.setText("战败");
						guestcarView.setEnabled(false);
						hasbuycarIV.setVisibility(View.GONE);
					}

					guestregistertimeTextView.setText(guestDataReturn
							.getAddtime());

					// Both "<br/>" and "<br />" become newlines, and the result is stored back
					// into guestDataReturn, so the forwarded record carries the converted text.
					if (guestDataReturn.getLog() != null
							&& !guestDataReturn.getLog().equals("null")
							&& !guestDataReturn.getLog().equals("")) {
						if (guestDataReturn.getLog().contains("<br/>"))
							guestDataReturn.setLog(guestDataReturn.getLog()
									.replace("<br/>", "\n"));
						if (guestDataReturn.getLog().contains("<br />"))
							guestDataReturn.setLog(guestDataReturn.getLog()
									.replace("<br />", "\n"));
						guestbeizhuTextView.setText(guestDataReturn.getLog());
					} else {
						guestbeizhuTextView.setText("添加跟进记录");
					}

					if (guestDataReturn.getRevisitTime() != null
							&& !guestDataReturn.getRevisitTime().equals("null")) {
							revisittimeTV
									.setText(guestDataReturn.getRevisitTime());
					}
					// A null or "null" type is normalised to "无", which shows the add-level prompt
					// and lets onClick's non-null check pass for the level row.
					if (guestDataReturn.getCustomerType() != null
							&& !guestDataReturn.getCustomerType()
									.equals("null")) {
						if (guestDataReturn.getCustomerType().equals("无")) {
							guestlevelTextView.setText("添加客户等级");
						} else
							guestlevelTextView.setText(guestDataReturn
									.getCustomerType());
					} else {
						guestlevelTextView.setText("添加客户等级");
						guestDataReturn.setCustomerType("无");
					}

					// Tries the head bitmap saved on disk under the current user id and guest uid
					// first, and goes to the network only when that file yields null.
					Bitmap bmpDefaultPic = CSTFileManager.getInstance()
							.loadBitmapFromLocal(
									String.valueOf((CSTNet
											.getUserID(getApplicationContext()))),
									String.valueOf(uid));
					if (bmpDefaultPic != null) {
						personIcon.setImageBitmap(CSTPictureUtil
								.getRoundedCornerBitmap(bmpDefaultPic));
					} else {
						// loadDrawable returns a cached drawable at once or null; the callback
						// fires after a download. Both paths round the corners, take the Bitmap
						// from a BitmapDrawable and save it, so the next visit hits the disk copy.
						CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(
								getApplicationContext());
						Drawable cachedImage = asyncImageLoader.loadDrawable(
								guestDataReturn.getFaceurl(),
								new CSTAsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(
											Drawable imageDrawable,
											String imageUrl) {
										if (imageDrawable != null) {
											personIcon
													.setImageBitmap(CSTPictureUtil
															.getRoundedCornerBitmap(CSTPictureUtil
																	.drawableToBitmap(imageDrawable)));
											BitmapDrawable bd = (BitmapDrawable) imageDrawable;
											Bitmap bm = bd.getBitmap();
											CSTFileManager
													.getInstance()
													.saveHeadBitmap(
															bm,
															String.valueOf((CSTNet
																	.getUserID(getApplicationContext()))),
															String.valueOf(uid));
										} else {
											personIcon
													.setImageResource(R.drawable.nsdk_drawable_rg_ic_view);
										}
									}
								});
						if (cachedImage != null) {
							personIcon.setImageBitmap(CSTPictureUtil
									.getRoundedCornerBitmap(CSTPictureUtil
											.drawableToBitmap(cachedImage)));
							BitmapDrawable bd = (BitmapDrawable) cachedImage;
							Bitmap bm = bd.getBitmap();
							CSTFileManager
									.getInstance()
									.saveHeadBitmap(
											bm,
											String.valueOf((CSTNet
													.getUserID(getApplicationContext()))),
											String.valueOf(uid));
						} else {
							// A null result shows the placeholder for now; the callback may
							// replace it once the download finishes.
							personIcon
									.setImageResource(R.drawable.nsdk_drawable_rg_ic_view);
						}
					}

				} else {
					// The request completed but sys was missing or ret was not 100.
					Toast.makeText(getApplicationContext(),
							getString(com.torvifen.managerclient.R.string.requesterror), Toast.LENGTH_SHORT)
							.show();
				}

				break;
			// msg.obj holds the exception message, but only the generic link-error string is
			// shown.
			case 30:
				Toast.makeText(getApplicationContext(),
						getString(com.torvifen.managerclient.R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}
	private boolean updatebusy;

	/**
	 * 网络请求获取信息
	 * 
	 */
	class RequestThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String Url = "http://203.0.113.10/5/index.php?mod=user&code=sinfo";
				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				paramList.add(new BasicNameValuePair("aid", returnResult.getAid()));
				paramList.add(new BasicNameValuePair("uid", uid));
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				// Defaults to "" so the equals calls cannot fail on a missing preference; this
				// local hides the roleCode field.
				String roleCode = sharedPreferences.getString("rolecode", "");
				if (roleCode.equals("6"))
					paramList.add(new BasicNameValuePair("menuid", roleCode));
				String Request = Netlibrary.PostData2Url(Url, paramList);
				guestDataReturn = JsonHelper.toGuestDataReturn(Request);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * 修改信息的网络请求
	 * 
	 */
	class UpdateThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String Url = "http://203.0.113.10/5/index.php?mod=user&code=supdate";
				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				paramList.add(new BasicNameValuePair("aid", returnResult
						.getAid()));
				paramList.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				String roleCode = sharedPreferences.getString("rolecode", "");
				if (roleCode.equals("3") || roleCode.equals("6"))
					paramList.add(new BasicNameValuePair("menuid", roleCode));
				paramList.add(new BasicNameValuePair("uid", uid));
				paramList.add(new BasicNameValuePair("tel", editphone));
				paramList.add(new BasicNameValuePair("name", editname));

				String Request = Netlibrary.PostData2Url(Url, paramList);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(Request);
				msg.what = 5;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 3;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}

			}
		}
	}

	private RequestThread requestThread;
	private UpdateThread updateThread;
	/**
	 * busy is set in initData when a network is present and cleared in handler case 4.
	 */
	private boolean busy;
	/**
	 * Set true by onClick just before leaving for another screen; onPause then uses the forward
	 * slide-out pair instead of the push-right pair and resets the flag, so a later pause falls
	 * back to the default.
	 */
	private boolean gotoNext=false;

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent's onResume here and onPause below must stay paired for the analytics
		// session to be counted.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if(gotoNext){
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					com.torvifen.managerclient.R.anim.push_left_out); 
		}else{
			overridePendingTransition(com.torvifen.managerclient.R.anim.push_right_in,
					com.torvifen.managerclient.R.anim.push_right_out);
		}
		gotoNext=false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, since findViewById searches it.
		setContentView(com.torvifen.managerclient.R.layout.layout_guestdata_edit);
		 
		// initView must run before initData, which writes into the text views it binds.
		initView();
		initData();
	}



	/**
	 * 初始化控件
	 * 
	 */
	private void initView() {
		// onClick matches this same id and calls onBackPressed.
		goback = (ImageButton) findViewById(R.style.ListView_defListItem);
		goback.setOnClickListener(this);

		guestbeizhuView = findViewById(com.torvifen.managerclient.R.id.guestbeizhu_ll);
		guestbeizhuView.setOnClickListener(this);
 
		revisittimeView = findViewById(com.torvifen.managerclient.R.id.revisittimelayout);
		revisittimeView.setOnClickListener(this);

		guestlevelView = findViewById(com.torvifen.managerclient.R.id.guestlevellayout);
		guestlevelView.setOnClickListener(this);

		guestbeizhuTextView = (TextView) findViewById(com.torvifen.managerclient.R.id.guestbeizhu);
		revisittimeTV = (TextView) findViewById(com.torvifen.managerclient.R.id.revisittime);
		guestlevelTextView = (TextView) findViewById(com.torvifen.managerclient.R.id.guestlevel);

		progressBar = (ProgressBar) findViewById(com.torvifen.managerclient.R.id.login_processbar);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// getExtras() must be non-null, and these three keys are exactly the ones onClick
		// forwards, so the screens can pass the bundle along.
		uid = getIntent().getExtras().getString("uid");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		guestDataReturn = (GuestDataReturn) getIntent().getExtras()
				.getSerializable("guestDataReturn");
		if (guestDataReturn.getName() != null) {
				guestbeizhuTextView.setText(guestDataReturn.getName());
		}
		// An advisor name that is null, "", "-" or "--" shows the assign prompt instead.
		if (guestDataReturn.getAdvisorname() == null
				|| guestDataReturn.getAdvisorname().equals("")
				|| guestDataReturn.getAdvisorname().equals("-")
				|| guestDataReturn.getAdvisorname().equals("--")) {
			revisittimeTV.setText("去分配");
		}else{
			revisittimeTV.setText(guestDataReturn.getAdvisorname());
		}
		if (guestDataReturn.getCustomerType() != null) {
			guestlevelTextView.setText(guestDataReturn.getCustomerType());
		}
		// getNetType returning 0 is treated as offline and shows the network-error toast.
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if (!busy) {
				busy = true;
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
		}

		handler = new UIHandler();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		switch (v.getId()) {
		case R.style.ListView_defListItem:
			onBackPressed();
			break;
 
		case com.torvifen.managerclient.R.id.revisittimelayout:

			// Opens the advisor-selection screen with the same three extras. NEW_TASK is added
			// because the Intent is built from the application context rather than this Activity.
			if (guestDataReturn != null) {
				gotoNext=true;
				intent = new Intent(getApplicationContext(),ReportDCCSelectionActivity.class);
				bundle = new Bundle();
				bundle.putString("uid", uid);
				bundle.putSerializable("returnResult", returnResult);
				bundle.putSerializable("guestDataReturn", guestDataReturn);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				startActivity(intent);
				finish();
			}

			break;
		case com.torvifen.managerclient.R.id.guestbeizhu_ll:

			if (guestDataReturn != null) {
				gotoNext=true;
				// reporttype "xiaoshou" is passed with the same three extras.
				intent = new Intent(getApplicationContext(),AddReportGuestDataActivity.class);
				bundle = new Bundle();
				bundle.putString("reporttype","xiaoshou");
				bundle.putString("uid", uid);
				bundle.putSerializable("returnResult", returnResult);
				bundle.putSerializable("guestDataReturn", guestDataReturn);
				intent.putExtras(bundle); 
				startActivity(intent);
				// Sets the same animation pair that onPause applies again, because gotoNext is
				// already true.
				overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
						com.torvifen.managerclient.R.anim.push_left_out);
				finish();
			}
			
			break;
		case com.torvifen.managerclient.R.id.guestlevellayout:
			// Opens the level editor only for a known type containing neither "O" nor "F", passing
			// the current rank and the guest's wuid along with the usual extras.
			if (guestDataReturn != null
					&& guestDataReturn.getCustomerType() != null
					&& !guestDataReturn.getCustomerType().contains("O")
					&& !guestDataReturn.getCustomerType().contains("F")) {
				gotoNext=true;
				intent = new Intent(getApplicationContext(),CSTReportGuestRankFixActivity.class);
				bundle = new Bundle();
				bundle.putString("rank",guestDataReturn.getCustomerType());
				bundle.putString("uid", uid);
				bundle.putInt("wuid", guestDataReturn.getWuid());
				bundle.putSerializable("returnResult", returnResult);
				bundle.putSerializable("guestDataReturn", guestDataReturn);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
						com.torvifen.managerclient.R.anim.push_left_out);
				finish();
			}

			break;
		}
	}
}
