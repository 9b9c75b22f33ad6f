/*
 * Shows a guest's latest follow-up record, assigned advisor and level, taken from a
 * GuestDataReturn in the launching Intent, and sends taps on those rows to other screens with the
 * same extras. Background Runnables post form fields through Netlibrary.PostData2Url and parse the
 * reply with JsonHelper into the shared fields guestDataReturn or sendFeedBackReturn. Each then
 * sends a Message whose what code picks a branch in UIHandler. The handler reads the field the
 * worker stored, so a worker must assign it before sending. onClick sets gotoNext, and onPause
 * reads it to choose the exit animation.
 */
package com.torvifen.serviceworkbench;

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
import com.torvifen.home.ui.activity.ReportSASelectionActivity;
import com.torvifen.home.ui.activity.ReportServiceSelectionActivity;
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

public class CSTReportServiceGuestDataEditActivity extends Activity implements View.OnClickListener{
	private ImageButton goback;//退出按钮
	private View layoutView;
	private View weixinView;//微信view
	private View callView;//电话view
	private View gcxjView,sjyyView,fwdpView;
	private ImageView codeIV,carstyleIV;
	private ImageView youhuiIV,gcxjIV,sjyyIV,fwdpIV;
	private View carstyleView,guestyouhuiView,guestcarView;
	
	private TextView wechatTextView,guestnameTextView,guestcityTextView,guestphoneTextView,guestcarstyleTextView,
	              guestcarstatusTextView,guestyouhuiTextView,guestregistertimeTextView,
	              guestbeizhuTextView,weixinnameTextView,gcxjTextView,sjyyTextView,fwdpTextView,guestlevelTextView;
	private View guestbeizhuView;
	
	private Button editButton,sendMessageButton;//编辑和发送信息
	private ImageButton wenxinButton,callButton;
	private ProgressBar progressBar;
	private TextView editPhoneIV;
	
	/**
	 * Created last in initData; UpdateThread and RequestThread drop their message while this is
	 * still null.
	 */
	private UIHandler handler;
	private RequestThread requestThread;
	private UpdateThread updateThread;
	
	/**
	 * Supplies the aid value that every worker posts, and is forwarded unchanged to the next
	 * screens.
	 */
	private MainReturn returnResult;
	private GuestDataReturn guestDataReturn;
	private CSTSQLiteDateBaseService cstsqLiteDateBaseService;
	private SendFeedBackReturn sendFeedBackReturn;
	
	/**
	 * updatebusy is cleared in case 5, sendbusy in case 24 and busy in case 4; initData sets busy
	 * only when a network is present.
	 */
	private boolean sendbusy,updatebusy,busy;
	/**
	 * Car fields posted by CreatCodeThread; on success carname is shown as the new intended model.
	 */
	private String uid,userid,bname,brand,model,mname,carname,carid;
	/**
	 * editphone and editname are posted by UpdateThread and, on success, copied into
	 * guestDataReturn and the views. The roleCode field is read in case 4, while the workers read
	 * a local of the same name from preferences.
	 */
	private String roleCode,editphone,editname;
	private ImageView personIcon,hasbuycarIV,rankIV,newversionIV;

	
	private View revisittimeView,guestlevelView;
	private TextView revisittimeTV;//回访时间
	/**
	 * True only while leaving forward to another screen; onPause reads it and then resets it.
	 */
	private boolean gotoNext=false;
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Leaving forward slides out to the left; any other pause, such as going back, uses the
		// push-right pair.
		if (gotoNext) {
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					com.torvifen.managerclient.R.anim.push_left_out);
		} else {
			overridePendingTransition(com.torvifen.managerclient.R.anim.push_right_in, com.torvifen.managerclient.R.anim.push_right_out);
		}

		// Reset so a later pause, for example when the screen is covered, falls back to the
		// default animation.
		gotoNext = false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, since findViewById searches the content view.
		setContentView(com.torvifen.managerclient.R.layout.layout_serviceguestdata_edit);
		initView();
		initData();
	}
	private void initView(){
		// The back button is looked up by this constant, and onClick must match the same one to
		// reach onBackPressed.
		goback=(ImageButton)findViewById(R.style.ListView_defListItem);//返回按钮
		goback.setOnClickListener(this);
		guestbeizhuView=findViewById(com.torvifen.managerclient.R.id.guestbeizhu_ll);
		guestbeizhuView.setOnClickListener(this);
		revisittimeView=findViewById(com.torvifen.managerclient.R.id.revisittimelayout);
		revisittimeView.setOnClickListener(this);
		guestlevelView=findViewById(com.torvifen.managerclient.R.id.guestlevellayout);
		guestlevelView.setOnClickListener(this);
		
		guestbeizhuTextView=(TextView)findViewById(com.torvifen.managerclient.R.id.guestbeizhu);
		revisittimeTV=(TextView)findViewById(com.torvifen.managerclient.R.id.revisittime);
		guestlevelTextView=(TextView)findViewById(com.torvifen.managerclient.R.id.guestlevel);
		progressBar=(ProgressBar)findViewById(com.torvifen.managerclient.R.id.login_processbar);//进度条
		
	}
	private void initData(){
		// Requires the Intent to carry extras with uid, returnResult and guestDataReturn;
		// guestDataReturn is dereferenced at once, so it must be non-null.
		uid=this.getIntent().getExtras().getString("uid");
		returnResult=(MainReturn)this.getIntent().getExtras().getSerializable("returnResult");
		guestDataReturn=(GuestDataReturn)this.getIntent().getExtras().getSerializable("guestDataReturn");
		if(guestDataReturn.getName()!=null){
			guestbeizhuTextView.setText(guestDataReturn.getName());
		}
		// Null, empty, "-" and "--" all count as unassigned and show the "去分配" prompt; for example
		// saname "--" shows the prompt, while any real name is shown as is.
		if(guestDataReturn.getSaname()!=null&&!guestDataReturn.getSaname().equals("")&&!guestDataReturn.getSaname().equals("-")&&!guestDataReturn.getSaname().equals("--")){
			revisittimeTV.setText(guestDataReturn.getSaname());
		}else{
			revisittimeTV.setText("去分配");
		}
		if(guestDataReturn.getAdvidname()!=null&&!guestDataReturn.getAdvidname().equals("")&&!guestDataReturn.getAdvidname().equals("-")&&!guestDataReturn.getAdvidname().equals("--")){
			guestlevelTextView.setText(guestDataReturn.getAdvidname());
		}else{
			guestlevelTextView.setText("去分配");
		}
		// A network type of 0 gets the neterror toast; otherwise busy is set if it is not set
		// already.
		if(CSTNet.getNetType(getApplicationContext())!=0){
			if(!busy){
				busy=true;
			}
		}else{
			Toast.makeText(getApplicationContext(), getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
		}
		// Built here, on the main thread, so the handler posts onto the main looper.
		handler=new UIHandler();
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.style.ListView_defListItem:
			onBackPressed();
			break;
	    // Goes to ReportSASelectionActivity with the three extras, then finishes this screen so it
	    // is not kept on the back stack.
	    case com.torvifen.managerclient.R.id.revisittimelayout://回访时间
			if(guestDataReturn!=null){
				gotoNext=true;
				Intent it = new Intent(getApplicationContext(), ReportSASelectionActivity.class);
				Bundle b=new Bundle();
				b.putString("uid", uid);
				b.putSerializable("returnResult",returnResult);
				b.putSerializable("guestDataReturn",guestDataReturn);
				it.putExtras(b);
				// The Intent is built on the application context, and starting an activity from a
				// non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
				this.finish();
			}
			break;
		case com.torvifen.managerclient.R.id.guestbeizhu_ll://跟进记录
			if(guestDataReturn!=null){
				gotoNext=true;
				// Same three extras plus reporttype "xiaoshou"; the forward transition is applied
				// right away as well as in onPause.
				Intent intent = new Intent(getApplicationContext(), AddReportServiceGuestDataActivity.class);//下一页面，具体的添加
				Bundle bundler=new Bundle();
				bundler.putString("reporttype", "xiaoshou");
				bundler.putString("uid", uid);
			    bundler.putSerializable("returnResult",returnResult);
			    bundler.putSerializable("guestDataReturn",guestDataReturn);
				intent.putExtras(bundler);
				startActivity(intent);
				overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
						com.torvifen.managerclient.R.anim.push_left_out);
				this.finish();
			}
			break;
		// Level row: opens ReportServiceSelectionActivity the same way as the advisor row.
		case com.torvifen.managerclient.R.id.guestlevellayout://客户等级
			if(guestDataReturn!=null){
				gotoNext=true;
				Intent it = new Intent(getApplicationContext(), ReportServiceSelectionActivity.class);
				Bundle b=new Bundle();
				b.putString("uid", uid);
				b.putSerializable("returnResult",returnResult);
				b.putSerializable("guestDataReturn",guestDataReturn);
				it.putExtras(b);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
				this.finish();
			}
			break;
		}
		
	}
	/**
	 * Posts aid, advid, uid and the edited tel and name. Success stores the reply in
	 * sendFeedBackReturn and sends what 5; any exception sends what 3 with its message in obj.
	 */
	class UpdateThread implements Runnable{
		@Override
		public void run() {
			Message msg=new Message();
			try{
				String api="http://203.0.113.10/5/index.php?mod=user&code=supdate";
				List<NameValuePair> parames=new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid() ));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid() ));
				SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// Role comes from default preferences under "rolecode"; the "" default keeps
				// equals from meeting null, and menuid is added only for roles 3 and 6.
				String roleCode=preferences.getString("rolecode", "");
				if(roleCode.equals("3")||roleCode.equals("6")){
					parames.add(new BasicNameValuePair("menuid", roleCode ));
				}
				parames.add(new BasicNameValuePair("uid", uid));
				parames.add(new BasicNameValuePair("tel", editphone));
				parames.add(new BasicNameValuePair("name", editname));

				// Blocking network call, so this must run off the main thread.
				String temp=Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what=5;
			}catch(Exception e){
				msg.obj=e.getMessage();
				msg.what=3;
			}finally{
				if(handler!=null){
					handler.sendMessage(msg);
				}
			}
			
		}
	}
	/**
	 * Reloads the guest: the parsed reply replaces guestDataReturn as a whole, then what 4 is
	 * sent; failure sends what 30. menuid is added only for role "6".
	 */
	class RequestThread implements Runnable{
		@Override
		public void run() {
			Message msg=new Message();
			try{
				String api="http://203.0.113.10/5/index.php?mod=user&code=sinfo";
				List<NameValuePair> parames=new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid() ));
				parames.add(new BasicNameValuePair("uid", uid));
				SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				String roleCode=preferences.getString("rolecode", "");
				if(roleCode.equals("6")){
					parames.add(new BasicNameValuePair("menuid", roleCode ));
				}
				String temp=Netlibrary.PostData2Url(api, parames);
				guestDataReturn = JsonHelper.toGuestDataReturn(temp);
				msg.what=4;
			}catch(Exception e){
				msg.obj=e.getMessage();
				msg.what=30;
			}finally{
				if(handler!=null){
					handler.sendMessage(msg);
				}
			}
		}
	}
	/**
	 * The no-argument constructor binds to the looper of the creating thread, the main thread
	 * here, so handleMessage may touch views.
	 */
	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler{
	    public UIHandler() {
	    }
		public UIHandler(Looper L){
			super(L);
		}
	    @Override
	    public void handleMessage(Message msg) {
			switch (msg.what) {
			// The update request threw; a centered failure toast is shown.
			case 3://编辑客户信息出错
				Toast fToastE=Toast.makeText(getApplicationContext(), "资料修改失败，请重试", Toast.LENGTH_SHORT);
				fToastE.setGravity(Gravity.CENTER, 0, 0);
				fToastE.show();
				break;
			case 5://编辑客户信息成功的回复
				updatebusy=false;
				progressBar.setVisibility(View.GONE);
				// Success needs a Sys block with ret == 100; a missing Sys or any other ret shows
				// the failure toast.
				if(sendFeedBackReturn.getSys()!=null&&sendFeedBackReturn.getSys().getRet()==100){
					Toast fToast=Toast.makeText(getApplicationContext(), "资料修改成功", Toast.LENGTH_SHORT);
					fToast.setGravity(Gravity.CENTER, 0, 0);
					fToast.show();

					guestnameTextView.setText(editname);
					// The edits are also written into guestDataReturn, so the rows forward the
					// updated values to the next screens.
					guestDataReturn.setName(editname);
					guestphoneTextView.setText(editphone);
					guestDataReturn.setTel(editphone);
					// A phone now exists, so the call controls are enabled and given the active
					// background.
					callButton.setEnabled(true);
					callView.setEnabled(true);
					callView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed));
				}else{
					Toast fToast=Toast.makeText(getApplicationContext(), "资料修改失败，请重试", Toast.LENGTH_SHORT);
					fToast.setGravity(Gravity.CENTER, 0, 0);
					fToast.show();
				}			
				break;
			// Reply to CreatCodeThread; uses the same ret == 100 rule as case 5.
			case 24:
				sendbusy=false;
				progressBar.setVisibility(View.GONE);
				if(sendFeedBackReturn.getSys()!=null&&sendFeedBackReturn.getSys().getRet()==100){
					guestcarstyleTextView.setText(carname);
					Toast fToast=Toast.makeText(getApplicationContext(), "意向车款修改成功", Toast.LENGTH_SHORT);
					fToast.setGravity(Gravity.CENTER, 0, 0);
					fToast.show();
				}else{
					Toast fToast=Toast.makeText(getApplicationContext(), "意向车款修改失败，请重试", Toast.LENGTH_SHORT);
					fToast.setGravity(Gravity.CENTER, 0, 0);
					fToast.show();
				}	
				break;
			// Network or parse failure from RequestThread or CreatCodeThread; a generic link error
			// is shown.
			case 30:
				Toast.makeText(getApplicationContext(), getString(com.torvifen.managerclient.R.string.linkerror),Toast.LENGTH_SHORT).show();
				break;
			// Fills the screen from the freshly loaded guestDataReturn, but only when ret is 100.
			case 4://客户信息
				busy=false;
				progressBar.setVisibility(View.GONE);
				if(guestDataReturn.getSys()!=null&&100==guestDataReturn.getSys().getRet()){
					// A customer type that contains "O" or "F" hides the rank icon.
					if(guestDataReturn.getCustomerType()!=null&&(guestDataReturn.getCustomerType().contains("O")||guestDataReturn.getCustomerType().contains("F"))){
						rankIV.setVisibility(View.GONE);
					}
					if(roleCode.equals("6")&&guestDataReturn.getQrcode()!=null){
						if(!guestDataReturn.getQrcode().equals("")){

						}
					}
					layoutView.setVisibility(View.VISIBLE);
					editPhoneIV.setVisibility(View.VISIBLE);
					// Shows the type followed by "级>>", e.g. type "A" gives "A级>>".
					editPhoneIV.setText(guestDataReturn.getCustomerType()+"级>>");
					// The literal text "null" counts as no phone, the same as null or empty, and
					// disables the call controls.
					if(guestDataReturn.getTel()!=null&&!guestDataReturn.getTel().equals("")&&!guestDataReturn.getTel().equals("null")){
						callView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed));
					}else{
						callButton.setEnabled(false);
						callView.setEnabled(false);
						callView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night));
					}
					try{
						// lastInterflow is parsed as a long and compared with
						// CSTDateUtil.getSeconds(). Under 48 hours makes the button clickable;
						// otherwise the label changes. A non-numeric value throws into the catch
						// and leaves the views as they were.
						if(CSTDateUtil.getDistanceHours(Long.valueOf(guestDataReturn.getLastInterflow()),CSTDateUtil.getSeconds())<48){
							wenxinButton.setClickable(true);
							weixinView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_ar));
						}else{
							wechatTextView.setText("微信消息");
							weixinView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_ar));
						}

					}catch(Exception e){
						e.printStackTrace();
					}

					// A count of "" or "0" disables the row and hides its arrow. Non-null counts
					// are shown with "次", e.g. "3" gives "3次".
					if((guestDataReturn.getBcnum()!=null&&guestDataReturn.getBcnum().equals(""))||guestDataReturn.getBcnum().equals("0")){
						gcxjView.setEnabled(false);
						gcxjIV.setVisibility(View.GONE);
					}
					if(guestDataReturn.getBcnum()!=null){
						gcxjTextView.setText(guestDataReturn.getBcnum()+"次");
					}
					if((guestDataReturn.getDynum()!=null&&guestDataReturn.getDynum().equals(""))||guestDataReturn.getDynum().equals("0")){
						sjyyView.setEnabled(false);
						sjyyIV.setVisibility(View.GONE);
					}
					if(guestDataReturn.getDynum()!=null){
						sjyyTextView.setText(guestDataReturn.getDynum()+"次");
					}
					if((guestDataReturn.getComnum()!=null&&guestDataReturn.getComnum().equals(""))||guestDataReturn.getComnum().equals("0")){
						fwdpView.setEnabled(false);
						fwdpIV.setVisibility(View.GONE);
					}
					if(guestDataReturn.getComnum()!=null){
						fwdpTextView.setText(guestDataReturn.getComnum()+"次");
					}
					// The display name is "name(wxname)", with "--" for any missing part; e.g.
					// name "abc" with no wxname gives "abc(--)", and neither gives "--(--)".
					if(guestDataReturn.getName()!=null&&!guestDataReturn.getName().equals("null")&&!guestDataReturn.getName().equals("")){
						if(guestDataReturn.getWxname()!=null&&!guestDataReturn.getWxname().equals("null")&&!guestDataReturn.getWxname().equals("")&&!guestDataReturn.getWxname().equals("--")){
							guestnameTextView.setText(guestDataReturn.getName()+"("+guestDataReturn.getWxname()+")");
						}else{
							guestnameTextView.setText(guestDataReturn.getName()+"(--)");
						}
					}else{
						if(guestDataReturn.getWxname()!=null&&!guestDataReturn.getWxname().equals("null")&&!guestDataReturn.getWxname().equals("")&&!guestDataReturn.getWxname().equals("--")){
							guestnameTextView.setText("--("+guestDataReturn.getWxname()+")");
						}else{
							guestnameTextView.setText("--(--)");
						}
					}
					if(guestDataReturn.getAddtime()!=null&&!guestDataReturn.getAddtime().equals("null")){
						// Shows the add time, then three spaces, then the source.
						guestcityTextView.setText(guestDataReturn.getAddtime()+"   "+guestDataReturn.getSource());
					}
					if(guestDataReturn.getTel()!=null&&!guestDataReturn.getTel().equals("null")){
						guestphoneTextView.setText(guestDataReturn.getTel());
					}else{
						guestphoneTextView.setText("--");
					}
					guestcarstyleTextView.setText(guestDataReturn.getModelname());
					if(guestDataReturn.getCouponcount()!=null){
						// A coupon count of "" or "0" shows "无" and disables the coupon row; any
						// other value is shown as is.
						if(guestDataReturn.getCouponcount().equals("")||guestDataReturn.getCouponcount().equals("0")){
							guestyouhuiTextView.setText("无");
							guestyouhuiView.setEnabled(false);	
							youhuiIV.setVisibility(View.GONE);
						}else{
							guestyouhuiTextView.setText(String.valueOf(guestDataReturn.getCouponcount()));
						}
					}


					// Status "0" means not bought. "1" and "2" also disable the car row and hide
					// its arrow. Any other value leaves the text unchanged.
					if(guestDataReturn.getStatus()!=null&&guestDataReturn.getStatus().equals("0")){
						guestcarstatusTextView.setText("未购车");
					}else if(guestDataReturn.getStatus()!=null&&guestDataReturn.getStatus().equals("1")){
						guestcarstatusTextView.setText("已购车");
						guestcarView.setEnabled(false);
						hasbuycarIV.setVisibility(View.GONE);
					}else if(guestDataReturn.getStatus()!=null&&guestDataReturn.getStatus().equals("2")){
						guestcarstatusTextView.setText("战败");
						guestcarView.setEnabled(false);
						hasbuycarIV.setVisibility(View.GONE);
					}
					guestregistertimeTextView.setText(guestDataReturn.getAddtime());//建档时间
					// Both "<br/>" and "<br />" become newlines so the TextView shows line breaks;
					// an empty log shows the add-record prompt instead.
					if(guestDataReturn.getLog()!=null&&!guestDataReturn.getLog().equals("null")&&!guestDataReturn.getLog().equals("")){
						if(guestDataReturn.getLog().contains("<br/>")){
							guestDataReturn.setLog(guestDataReturn.getLog().replace("<br/>", "\n"));
						}
						if(guestDataReturn.getLog().contains("<br />")){
							guestDataReturn.setLog(guestDataReturn.getLog().replace("<br />", "\n"));
						}
						guestbeizhuTextView.setText(guestDataReturn.getLog());//最近一次跟进记录
					}else{
						guestbeizhuTextView.setText("添加跟进记录");
					}
					if(guestDataReturn.getRevisitTime()!=null&&!guestDataReturn.getRevisitTime().equals("null")){
						revisittimeTV.setText(guestDataReturn.getRevisitTime());
					}
					// A type of "无", null or "null" shows the add-level prompt. In the missing
					// case "无" is also stored, so later code and the forwarded object see a value.
					if(guestDataReturn.getCustomerType()!=null&&!guestDataReturn.getCustomerType().equals("null")){
						if(guestDataReturn.getCustomerType().equals("无")){
							guestlevelTextView.setText("添加客户等级");
						}else{
							guestlevelTextView.setText(guestDataReturn.getCustomerType());//客户等级
						}
					}else{
						guestlevelTextView.setText("添加客户等级");
						guestDataReturn.setCustomerType("无");
					}

					// The avatar is first read from local storage keyed by the current user id and
					// uid. Failing that, the async loader is used: its returned drawable is shown
					// and saved right away, or else the default icon is shown until the callback
					// arrives.
					Bitmap bmpDefaultPics=CSTFileManager.getInstance().loadBitmapFromLocal(String.valueOf(CSTNet.getUserID(getApplicationContext())), String.valueOf(uid));
					if(bmpDefaultPics!=null){
						personIcon.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(bmpDefaultPics));
					}else{
						CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(getApplicationContext());
						Drawable cachedImage = asyncImageLoader.loadDrawable(guestDataReturn.getFaceurl(),
								new CSTAsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								if(imageDrawable!=null){
									personIcon.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(imageDrawable)));
									// The cast requires the loader to deliver a BitmapDrawable.
									// Saving the bitmap makes the next visit hit local storage.
									BitmapDrawable bd = (BitmapDrawable) imageDrawable;
									Bitmap bm = bd.getBitmap();
									CSTFileManager.getInstance().saveHeadBitmap(bm, String.valueOf(CSTNet.getUserID(getApplicationContext())), String.valueOf(uid));
								}else{
									personIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_view);
								}
							}
						});
						if(cachedImage!=null){
							personIcon.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(cachedImage)));
							BitmapDrawable bd = (BitmapDrawable) cachedImage;
							Bitmap bm = bd.getBitmap();
							CSTFileManager.getInstance().saveHeadBitmap(bm, String.valueOf(CSTNet.getUserID(getApplicationContext())), String.valueOf(uid));

						}else
							personIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_view);
					}
				}else{
					// Any reply without ret 100 shows the request error toast, and the rest of the
					// screen is left unfilled.
					Toast.makeText(getApplicationContext(),getString(com.torvifen.managerclient.R.string.requesterror),Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Posts the chosen car fields and sends what 24 on success or 30 on failure. Unlike the other
	 * workers it sends without a null check, so handler must exist before it starts.
	 */
	class CreatCodeThread implements Runnable{
		@Override
		public void run() {
			Message msg=new Message();
			try{
				String api="http://203.0.113.10/5/index.php?mod=user&code=scarupdate";
				List<NameValuePair> parames=new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid() ));
				parames.add(new BasicNameValuePair("uid",uid));
				parames.add(new BasicNameValuePair("brand",brand));
				parames.add(new BasicNameValuePair("bname",bname));
				parames.add(new BasicNameValuePair("model",model));
				parames.add(new BasicNameValuePair("mname",mname));
				parames.add(new BasicNameValuePair("carid",carid));
				parames.add(new BasicNameValuePair("carname",carname));

				String temp=Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what=24;
			}catch(Exception e){
				msg.obj=e.getMessage();
				msg.what=30;
			}finally{
				handler.sendMessage(msg);
			}
			
		}
	}
}
