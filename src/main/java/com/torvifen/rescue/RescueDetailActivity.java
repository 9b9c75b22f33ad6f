/*
 * Shows one rescue request on a map screen and lets the staff member act on it according to its
 * status: accept it with an arrival time, reject it, mark it done, open its history, call the
 * requester or start Baidu navigation to its address. onCreate wires the views, then reads the
 * item and main-screen data from the intent extras and starts a location client that keeps the
 * navigation start point current. Accepting opens a bottom popup of day, hour and minute wheels
 * that build the string rescuetime. The confirm button then checks that time against the clock
 * and, if it passes, posts it from a background RequestThread whose outcome UIHandler applies on
 * the main thread. The gotoNext flag links the navigation clicks to onPause and onResume, choosing
 * the exit animation and whether to reload the locally stored remark on return.
 */
package com.torvifen.rescue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.MainReturn;
import com.torvifen.model.RescueListItem;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;
import com.torvifen.widget.wheel.OnWheelChangedListener;
import com.torvifen.widget.wheel.OnWheelClickedListener;
import com.torvifen.widget.wheel.OnWheelScrollListener;
import com.torvifen.widget.wheel.WheelView;
import com.torvifen.widget.wheel.adapters.ArrayWheelAdapter;
import com.torvifen.widget.wheel.adapters.NumericWheelAppointAdapter;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Activity that also serves as the click listener for every button set up in initView, so onClick
 * dispatches on the view id.
 */
public class RescueDetailActivity extends Activity implements OnClickListener {
    //地图相关的属性
    MapView mMapView;
    /**
     * Taken from mMapView in initData, so it is null until then; onDestroy uses it to turn the
     * location layer off.
     */
    BaiduMap mBaiduMap;
    private MyLocationConfigeration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;
    private MainReturn returnResult;
    private ImageButton goback;
    private ImageButton nexttoButton;
    private ImageView callphoneIcon;
    private Button okbutton, cancelbutton, yetbutton;
    private TextView name_tv, place_tv, carstyle_tv, chepai_tv, phone_tv, rescue_history_tv, titletv, arrive_tv;
    private RescueListItem item;

    private SendFeedBackReturn sendFeedBackReturn;

    private PopupWindow mPopupWindow;
    private Button cancel;
    private Button ok;
    private WheelView day, hours, mins;

    private View arriveView, rescue_historyView, fixView, yetView;

    private ProgressBar progressBar;

    //定位相关声明
    LocationClient mLocClient;
    /**
     * Created with the activity and registered with mLocClient in initData; it writes mLat2, mLon2
     * and myPlace from each fix.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private String myPlace;
    Button requestLocButton;
    /**
     * Cleared by the first fix so the map is animated to the rescue point once, not on every
     * one-second update.
     */
    boolean isFirstLoc = true; // 是否首次定位
    //当前位置（导航起点）
    double mLat2 = 39.915291;
    double mLon2 = 116.403857;
    double mLat3 = 40.056858;
    double mLon3 = 116.308194;

    /**
     * Replaced with a new handler on each postStatusToServer call, which runs on the main thread,
     * so results are delivered there.
     */
    private UIHandler handler;
    private RequestThread requestThread;
    /**
     * Set just before leaving for another screen, a phone call or navigation; onPause reads it to
     * pick the slide animation and onResume reads it to refresh the remark, then clears it.
     */
    private boolean gotoNext = false;
    /**
     * Stays true while a RequestThread is running so repeated confirms start only one request. It
     * is cleared when UIHandler receives the request's result or its error.
     */
    private boolean busy = false;
    /**
     * Chosen arrival time in the form yyyy-MM-dd followed by an unpadded hour and a two-digit
     * minute, e.g. a date then 9:05 or 14:30; it is sent as the confirm parameter and shown as the
     * estimate on success.
     */
    private String rescuetime;
    private String remarks;
    /**
     * Date part of rescuetime, today's or tomorrow's date depending on the day wheel.
     */
    private String ymd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rescue_detail);

        // initView must run first because initData writes into the views it finds.
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        // Every clickable view registered here reaches the single onClick switch below.
        goback = (ImageButton) findViewById(R.id.button_back);
        goback.setOnClickListener(this);

        nexttoButton = (ImageButton) findViewById(R.id.nextto);
        nexttoButton.setOnClickListener(this);

        callphoneIcon = (ImageView) findViewById(R.id.callphoneicon);
        callphoneIcon.setOnClickListener(this);

        arriveView = findViewById(R.id.arrive_view);
        arrive_tv = (TextView) findViewById(R.id.arrive_tv);

        name_tv = (TextView) findViewById(R.id.name_tv);
        carstyle_tv = (TextView) findViewById(R.id.carstyle_tv);
        chepai_tv = (TextView) findViewById(R.id.chepai_tv);
        phone_tv = (TextView) findViewById(R.id.phone_tv);
        place_tv = (TextView) findViewById(R.id.place_tv);

        rescue_history_tv = (TextView) findViewById(R.id.rescue_history_tv);
        rescue_historyView = findViewById(R.id.rescue_history_ll);
        rescue_historyView.setOnClickListener(this);

        fixView = findViewById(R.id.fix_ll);
        okbutton = (Button) findViewById(R.id.okbutton);
        okbutton.setOnClickListener(this);
        cancelbutton = (Button) findViewById(R.id.cancelbutton);
        cancelbutton.setOnClickListener(this);

        yetView = findViewById(R.id.yet_ll);
        yetbutton = (Button) findViewById(R.id.yetbutton);
        yetbutton.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.login_processbar);

        //地图初始化
        mCurrentMode = MyLocationConfigeration.LocationMode.NORMAL;
        mCurrentMarker = null;
        mMapView = (MapView) findViewById(R.id.bmapView);

    }

    /**
     * 初始化数据
     */
    public void initData() {
        //返回主页正面数据
        returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");

        // The intent must carry both "returnResult" and "listitem" extras; without them getExtras
        // or the later item calls throw.
        item = (RescueListItem) getIntent().getExtras().getSerializable("listitem");

        // The map view must already be found by initView, otherwise getMap fails here.
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfigeration(
                mCurrentMode, true, mCurrentMarker));
        // Turns on the layer that draws the location data MyLocationListenner pushes in.
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        // The listener is registered before start so the first fix is not missed.
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开gps
        option.setCoorType("bd09ll"); //设置坐标系为bd09ll
        // Asks for a new fix every 1000 ms, so mLat2 and mLon2 follow the device while the screen
        // is open.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mLocClient.setLocOption(option);
        // Started here and stopped in onDestroy; fixes arrive on MyLocationListenner.
        mLocClient.start();

        // The status string decides which panels show: "处理中" shows the arrival estimate and the
        // done button, "待处理" shows accept and reject, and any other status shows its text in the
        // history row.
        if (item.getStatus().equals("处理中")) {
            arriveView.setVisibility(View.VISIBLE);
            arrive_tv.setText(item.getEstimate());
        }

        // The history row is hidden for both open statuses and otherwise shows the status text.
        if (item.getStatus().equals("待处理") || item.getStatus().equals("处理中")) {
            rescue_historyView.setVisibility(View.GONE);
        } else {
            rescue_history_tv.setText(item.getStatus());
        }

        if (item.getStatus().equals("待处理")) {
            fixView.setVisibility(View.VISIBLE);
        }

        if (item.getStatus().equals("处理中")) {
            yetView.setVisibility(View.VISIBLE);
        }

        name_tv.setText(item.getUname());
        carstyle_tv.setText(item.getModelname());
        chepai_tv.setText(item.getChepai());
        phone_tv.setText(item.getPhone());
        // A null, empty or blank phone hides the call icon, so the call dialog can only open when
        // there is a number.
        if (item.getPhone() == null || item.getPhone().trim().equals("")) {
            callphoneIcon.setVisibility(View.GONE);
        }

        place_tv.setText(item.getAddress());
    }

    @Override
    public void onClick(View v) {
        // Each branch below that leaves the screen sets gotoNext first so onPause uses the forward
        // animation; the back branch does not.
        switch (v.getId()) {
            case R.id.button_back:
                onBack();
                break;
            //确定按钮
            case R.id.okbutton:
                // Accepting does not post anything yet; it only opens the time picker, whose
                // confirm button validates and posts.
                initPopupWindow(getApplicationContext(), goback);
                break;
            //拒绝按钮
            case R.id.cancelbutton:
                // Rejecting changes the item's status locally to "不处理" and hands it to the
                // description screen, then finishes this one.
                gotoNext = true;
                Intent cancelintent = new Intent(getApplicationContext(), RescueDescribeActivity.class);
                Bundle cancelbundle = new Bundle();
                cancelbundle.putSerializable("returnResult", returnResult);
                //设置列表点击过后的状态为不处理
                item.setStatus("不处理");
                // The item is put in the bundle after its status change, so the next screen
                // receives the new status.
                cancelbundle.putSerializable("listitem", item);
                cancelintent.putExtras(cancelbundle);
                // The new-task flag is needed because the intent is started from the application
                // context built into the intent.
                cancelintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(cancelintent);
                finish();
                break;
            //已完成按钮
            case R.id.yetbutton:
                gotoNext = true;
                Intent yetintent = new Intent(getApplicationContext(), RescueDescribeActivity.class);
                Bundle yetbundle = new Bundle();
                yetbundle.putSerializable("returnResult", returnResult);
                //设置列表点击过后的状态为已完成
                item.setStatus("已完成");
                yetbundle.putSerializable("listitem", item);
                yetintent.putExtras(yetbundle);
                yetintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(yetintent);
                finish();
                break;
            case R.id.rescue_history_ll:
                // Unlike reject and done, opening the history keeps this activity alive, so
                // onResume runs on return and reloads the remark.
                gotoNext = true;
                Intent intent = new Intent(getApplicationContext(), RescueHistoryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("returnResult", returnResult);
                bundle.putSerializable("listitem", item);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Applies the forward slide right away; onPause applies the same pair again
                // because gotoNext is set.
                overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
                break;
            //拨打电话按钮
            case R.id.callphoneicon:
                // Asks for confirmation before dialling; gotoNext is set only inside the confirm
                // handler, so cancelling leaves it false.
                DialogTips dialog = new DialogTips(this, "亲，是否拨打手机号：" + item.getPhone(), "确定", "取消", "提示", true);
                //设置成功事件
                dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // 用intent启动拨打电话
                        String str_uri = "tel:" + item.getPhone();
                        gotoNext = true;
                        // ACTION_CALL dials straight away rather than opening the dialer, which
                        // needs the CALL_PHONE permission at run time.
                        Intent callintent = new Intent("android.intent.action.CALL", Uri.parse(str_uri));
                        startActivity(callintent);
                    }
                });
                //显示确认对话框
                dialog.show();
                break;
            //导航到救援地点
            case R.id.nextto:
                // Navigation opens another app, so gotoNext marks this as a forward exit.
                gotoNext = true;
                startNavi();
                break;
            default:
                break;
        }
    }

    /**
     * 启动导航
     */
    private void startNavi() {
        // The start point is whatever the last fix left in mLat2 and mLon2, or the defaults if
        // none arrived yet.
        System.out.println("开始位置：" + mLat2 + "@" + mLon2);
        LatLng pt1 = new LatLng(mLat2, mLon2);
        // The item's latitude and longitude strings must parse as numbers; a null or malformed
        // value makes Double.valueOf throw.
        LatLng pt2 = new LatLng(Double.valueOf(item.getLatitude()), Double.valueOf(item.getLongitude()));
        // 构建 导航参数
        NaviPara para = new NaviPara();
        para.startPoint = pt1;
        // myPlace is the last fix's address text and stays null until the first fix arrives, so a
        // generic start label is used until then.
        if (myPlace != null) {
            para.startName = "从" + myPlace + "开始";
        } else {
            para.startName = "从这里开始";
        }
        para.endPoint = pt2;
        if (item.getAddress() != null) {
            para.endName = "到" + item.getAddress() + "结束";
        } else {
            para.endName = "到这里结束";
        }

        // Starts Baidu Map app navigation; if the app is missing or too old the SDK throws, and
        // the user is offered the download instead.
        try {
            BaiduMapNavigation.openBaiduMapNavi(para, this);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            final DialogTips dialog2 = new DialogTips(this, "亲，尚未安装百度地图app或app版本过低，点击确认安装？", "确定", "取消", "提示", true);
            //设置成功事件
            dialog2.SetOnSuccessListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Only runs when the user confirms the install prompt.
                    BaiduMapNavigation.getLatestBaiduMapApp(RescueDetailActivity.this);
                }
            });
            //显示确认对话框
            dialog2.show();
        }
    }

    /**
     * 监听物理按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through onBack, which starts the main screen and finishes this one, before the
        // default key handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
        }
        // The key event is still passed on, so the default back handling runs after onBack.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出按钮按下
     */
    private void onBack() {
        // The stored "id" preference is passed on; an empty string is sent if it was never stored.
        SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Intent intent = new Intent(this, RescueMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("returnResult", returnResult);
        // Position 0 is passed so the main screen opens at its first position.
        bundle.putInt("position", 0);
        // Same "id" preference that onResume uses to look up the local remark.
        bundle.putString("id", sprefs.getString("id", ""));
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        // The map view must follow the activity lifecycle, so its onResume, onPause and onDestroy
        // are called from the matching methods here.
        mMapView.onResume();
        super.onResume();
        MobclickAgent.onResume(this);

        // 读取本地备注并刷新状态
        if (gotoNext) {
            // Only runs when returning from a screen or app this activity opened, since gotoNext
            // is false on the first resume.
            SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String userID = sprefs.getString("id", "");
            CSTSQLiteDateBaseService dateBaseService = CSTSQLiteDateBaseService.getInstance(getApplicationContext());
            // Reads the remark stored locally for this user and the item's uid.
            remarks = dateBaseService.getRescueRemark(userID, item.getUid());
            System.out.println(gotoNext + "收到的备注：" + remarks);
            // A null, empty or literal "null" remark counts as no remark, so only the history text
            // is refreshed.
            if (remarks == null || remarks.equals("") || remarks.equals("null")) {
                if (item.getStatus().equals("不处理")) {
                }
                if (item.getStatus().equals("已完成")) {

                }
                rescue_history_tv.setText(item.getStatus());
            } else {
                // With a remark present, the panel whose action led away is hidden: accept and
                // reject for "不处理", the done button for "已完成".
                if (item.getStatus().equals("不处理")) {
                    fixView.setVisibility(View.GONE);
                } else if (item.getStatus().equals("已完成")) {
                    yetView.setVisibility(View.GONE);
                }
                rescue_history_tv.setText(item.getStatus());
            }
        }
        // Cleared on every resume so the next pause uses the back animation unless a click sets it
        // again.
        gotoNext = false;
    }

    @Override
    protected void onPause() {
        // gotoNext is still set from the click at this point, since only onResume clears it.
        mMapView.onPause();
        super.onPause();
        MobclickAgent.onPause(this);
        // Forward exits slide left and other exits use the right-side pair.
        if (gotoNext) {
            overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
        } else {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // The location client is stopped first so no more fixes arrive for a map view that is
        // being destroyed.
        mMapView.onDestroy();
        // Nulling the view makes any late location callback return early through its mMapView null
        // check.
        mMapView = null;
        super.onDestroy();
    }

    /**
     * Builds and shows the arrival time picker at the bottom of the window that holds the anchor
     * view, and wires the wheels so rescuetime always matches the selection. The confirm button
     * accepts a time only when it is strictly after now and strictly before the same clock time on
     * the next day, and then calls postStatusToServer; the popup is dismissed whether the time was
     * accepted or not.
     */
    private void initPopupWindow(Context context, View version) {
        // 构建PopupWindow
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.rescuedetail_time_selection_pop, null);
        // Full width and only as tall as its layout, shown at the bottom of the window.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setOutsideTouchable(true); // 设置窗体外部可触摸
        mPopupWindow.setAnimationStyle(R.style.app_pop); // 设置弹出窗体的动画
        // The transparent background together with outside-touchable lets a tap outside the popup
        // dismiss it.
        mPopupWindow.update();
        mPopupWindow.setTouchable(true); // 设置popupwindow可点击
        mPopupWindow.setFocusable(true); // 获取焦点
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The popup is focusable while it is shown and is set back to not focusable right after.
        if (!mPopupWindow.isShowing()) {
            // 在窗口底部显示
            mPopupWindow.showAtLocation(version, Gravity.BOTTOM, 0, 0);
            mPopupWindow.setFocusable(false);
        }
        view.setFocusable(true);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        titletv = (TextView) view.findViewById(R.id.titlename);
        cancel = (Button) view.findViewById(R.id.btn_schedual_remind_cancle);
        ok = (Button) view.findViewById(R.id.btn_schedual_remind_sure);

        // 添加放弃事件
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mPopupWindow.dismiss();
            }
        });

        day = (WheelView) view.findViewById(R.id.day);
        hours = (WheelView) view.findViewById(R.id.hour);
        mins = (WheelView) view.findViewById(R.id.mins);

        // Only two day choices exist, so an accepted time falls on today's or the next day's date.
        final String units[] = new String[] {"今天", "次日"};
        ArrayWheelAdapter<String> unitsAdapter = new ArrayWheelAdapter<String>(this, units);
        unitsAdapter.setItemResource(R.layout.units_item);
        unitsAdapter.setItemTextResource(R.id.text);
        unitsAdapter.setEmptyItemResource(R.layout.units_item);
        day.setViewAdapter(unitsAdapter);
        // Starts on today so ymd and rescuetime below are built from the current date.
        day.setCurrentItem(0);

        Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat shortSdf =
                new SimpleDateFormat("yyyy-MM-dd");

        // The hours wheel runs 0 to 23 and the minutes wheel 0 to 59, and their indexes are used
        // directly as hour and minute values.
        NumericWheelAppointAdapter hoursAdapter = new NumericWheelAppointAdapter(this, 0, 23);
        hours.setViewAdapter(hoursAdapter);
        NumericWheelAppointAdapter minsAdapter = new NumericWheelAppointAdapter(this, 0, 59, "%02d");
        mins.setViewAdapter(minsAdapter);
        mins.setCyclic(true);

        // Both wheels start at the current clock time, so the first rescuetime equals now and
        // fails the strictly-later check until changed.
        int curHours = calendar.get(Calendar.HOUR_OF_DAY);
        int curMinutes = calendar.get(Calendar.MINUTE);
        hours.setCurrentItem(curHours);
        mins.setCurrentItem(curMinutes);

        // The date part is kept apart so the wheel listeners can rebuild rescuetime without
        // reformatting the date.
        ymd = shortSdf.format(calendar.getTime());
        // The hour is not padded, so the string is 15 characters for hours 0 to 9 and 16 for hours
        // 10 to 23; the confirm handler relies on this.
        rescuetime = shortSdf.format(calendar.getTime()) + " " + hours.getCurrentItem() + ":" + String.format("%02d",
                mins.getCurrentItem());

        addChangingListener(mins, "min");
        addChangingListener(hours, "hour");

        // 时间控件滚动事件监听
        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            // Updates rescuetime on every step of a wheel that is not being scrolled, such as a
            // tap.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // During a scroll the value is left alone until onScrollingFinished sets it from
                // the final positions.
                if (!timeScrolled) {
                    timeChanged = true;

                    rescuetime = ymd + " " + hours.getCurrentItem() + ":" + String.format("%02d", mins.getCurrentItem());

                    timeChanged = false;
                }
            }
        };

        // The same listener is shared, so it always rebuilds from both wheels instead of using the
        // changed value.
        hours.addChangingListener(wheelListener);
        mins.addChangingListener(wheelListener);

        // Tapping an item scrolls the wheel to it, which ends in the change and scroll listeners
        // updating rescuetime.
        OnWheelClickedListener click = new OnWheelClickedListener() {
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        hours.addClickingListener(click);
        mins.addClickingListener(click);

        // The scroll listener clears timeScrolled when a fling ends and writes the settled time.
        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                timeScrolled = true;
            }

            // Builds rescuetime from the settled wheels, e.g. hours at 9 and minutes at 5 give ymd
            // plus "9:05".
            public void onScrollingFinished(WheelView wheel) {
                timeScrolled = false;
                timeChanged = true;
                rescuetime = ymd + " " + hours.getCurrentItem() + ":" + String.format("%02d", mins.getCurrentItem());

                timeChanged = false;

            }
        };
        hours.addScrollingListener(scrollListener);
        mins.addScrollingListener(scrollListener);

        // Switching the day recomputes ymd from a fresh calendar and keeps the chosen hour and
        // minute.
        day.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The entry is matched by its label, so the array text and these checks must stay
                // the same.
                if (units[day.getCurrentItem()].equals("今天")) {
                    Calendar calendar = Calendar.getInstance();
                    ymd = shortSdf.format(calendar.getTime());
                    rescuetime = shortSdf.format(calendar.getTime()) + " " + hours.getCurrentItem() + ":" + String.format(
                            "%02d",
                            mins.getCurrentItem());
                } else if (units[day.getCurrentItem()].equals("次日")) {
                    Calendar calendar = Calendar.getInstance();
                    // Adding one day to the month day lets Calendar roll into the next month or
                    // year, so the last day of a month gives the first of the next.
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    ymd = shortSdf.format(calendar.getTime());
                    rescuetime = shortSdf.format(calendar.getTime()) + " " + hours.getCurrentItem() + ":" + String.format(
                            "%02d",
                            mins.getCurrentItem());
                }
            }
        });

        // 添加确定事件
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Formats now with a padded hour, so setTimeString is always 16 characters with
                // fixed field positions.
                SimpleDateFormat shortSdf =
                        new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Calendar calendar = Calendar.getInstance();
                // Now is taken at the moment of confirming, not when the popup opened.
                String setTimeString = shortSdf.format(calendar.getTime()).toString();
                // rescuetime is compared as it was last built by the wheel listeners.
                String setTime = rescuetime;

                int currentYear, currentMonth, currentDay, currentHour, currentMinute;
                int year, month, day, hour, minute;
                // The string length shows the hour width: 16 means a two-digit hour at positions
                // 11 and 12, and minutes at 14 and 15.
                if (setTime.length() == 16) {
                    System.out.println(rescuetime + "时间" +
                            "子串年1:" + setTime.substring(0, 4) + "年" +
                            setTime.substring(5, 7) + "月" +
                            setTime.substring(8, 10) + "日" +
                            setTime.substring(11, 13) + "时" +
                            setTime.substring(14, 16) + "分");
                    year = Integer.valueOf(setTime.substring(0, 4));
                    // Months 10 to 12 are read as two digits; any other month reads only its
                    // second digit, e.g. "05" gives 5.
                    if (setTime.substring(5, 7).equals("10") || setTime.substring(5, 7).equals("11") || setTime.substring(5,
                            7).equals("12")) {
                        month = Integer.valueOf(setTime.substring(5, 7));
                    } else {
                        month = Integer.valueOf(setTime.substring(6, 7));
                    }
                    // Days 01 to 09 are read from their last digit and others from both, giving
                    // the same number either way.
                    if (setTime.substring(8, 10).equals("01") || setTime.substring(8, 10).equals("02") || setTime.substring(8,
                            10).equals("03") || setTime.substring(8, 10).equals("04") || setTime.substring(8, 10).equals(
                            "05") || setTime.substring(8, 10).equals("06") || setTime.substring(8, 10).equals("07") ||
                            setTime.substring(8,
                                    10).equals("08") || setTime.substring(8, 10).equals("09")) {
                        day = Integer.valueOf(setTime.substring(9, 10));
                    } else {
                        day = Integer.valueOf(setTime.substring(8, 10));
                    }
                    // Two-digit hour from positions 11 and 12, e.g. "14" gives 14.
                    hour = Integer.valueOf(setTime.substring(11, 13));
                    if (setTime.substring(14, 16).equals("01") || setTime.substring(14, 16).equals("02") || setTime.substring(14,
                            16).equals("03") || setTime.substring(14, 16).equals("04") || setTime.substring(14, 16).equals(
                            "05") || setTime.substring(14, 16).equals("06") || setTime.substring(14, 16).equals("07") ||
                            setTime.substring(14,
                                    16).equals("08") || setTime.substring(14, 16).equals("09")) {
                        minute = Integer.valueOf(setTime.substring(15, 16));
                    } else {
                        minute = Integer.valueOf(setTime.substring(14, 16));
                    }
                } else {
                    // 15-character case for hours 0 to 9: the hour is one digit at position 11 and
                    // the minutes move left to positions 13 and 14.
                    System.out.println("时间子串年2:" +
                            setTime.substring(0, 4) + "年" +
                            setTime.substring(5, 7) + "月" +
                            setTime.substring(8, 10) + "日" +
                            setTime.substring(11, 12) + "时" +
                            setTime.substring(13, 15) + "分");
                    // Year, month and day positions are the same in both lengths because only the
                    // hour differs.
                    year = Integer.valueOf(setTime.substring(0, 4));
                    if (setTime.substring(5, 7).equals("10") || setTime.substring(5, 7).equals("11") || setTime.substring(5,
                            7).equals("12")) {
                        month = Integer.valueOf(setTime.substring(5, 7));
                    } else {
                        month = Integer.valueOf(setTime.substring(6, 7));
                    }
                    if (setTime.substring(8, 10).equals("01") || setTime.substring(8, 10).equals("02") || setTime.substring(8,
                            10).equals("03") || setTime.substring(8, 10).equals("04") || setTime.substring(8, 10).equals(
                            "05") || setTime.substring(8, 10).equals("06") || setTime.substring(8, 10).equals("07") ||
                            setTime.substring(8,
                                    10).equals("08") || setTime.substring(8, 10).equals("09")) {
                        day = Integer.valueOf(setTime.substring(9, 10));
                    } else {
                        day = Integer.valueOf(setTime.substring(8, 10));
                    }
                    // Single hour digit, e.g. "9" gives 9.
                    hour = Integer.valueOf(setTime.substring(11, 12));
                    // Minute from positions 13 and 14; a leading zero is dropped by reading only
                    // position 14, e.g. "05" gives 5.
                    if (setTime.substring(13, 15).equals("00") || setTime.substring(13, 15).equals("01") || setTime.substring(
                            13, 15).equals("02") || setTime.substring(13, 15).equals("03") || setTime.substring(13, 15).equals(
                            "04") || setTime.substring(13, 15).equals("05") || setTime.substring(13, 15).equals("06") ||
                            setTime
                                    .substring(13,
                                            15).equals("07") || setTime.substring(13, 15).equals("08") || setTime.substring(
                            13, 15).equals("09")) {
                        minute = Integer.valueOf(setTime.substring(14, 15));
                    } else {
                        minute = Integer.valueOf(setTime.substring(13, 15));

                    }
                }
                System.out.println("时间子串年3:" +
                        setTimeString.substring(0, 4) + "年" +
                        setTimeString.substring(5, 7) + "月" +
                        setTimeString.substring(8, 10) + "日" +
                        setTimeString.substring(11, 13) + "时" +
                        setTimeString.substring(14, 16) + "分");
                // The current time is split the same way from the 16-character string.
                currentYear = Integer.valueOf(setTimeString.substring(0, 4));
                if (setTimeString.substring(5, 7).equals("10") || setTimeString.substring(5, 7).equals("11") || setTimeString
                        .substring(5, 7).equals("12")) {
                    currentMonth = Integer.valueOf(setTimeString.substring(5, 7));
                } else {
                    currentMonth = Integer.valueOf(setTimeString.substring(6, 7));
                }
                if (setTimeString.substring(8, 10).equals("01") || setTimeString.substring(8, 10).equals("02") || setTimeString
                        .substring(8, 10).equals("03") || setTimeString.substring(8, 10).equals("04") || setTimeString
                        .substring(8, 10).equals("05") || setTimeString.substring(8, 10).equals("06") || setTimeString.substring(
                        8, 10).equals("07") || setTimeString.substring(8, 10).equals("08") || setTimeString.substring(8, 10)
                        .equals("09")) {
                    currentDay = Integer.valueOf(setTimeString.substring(9, 10));
                } else {
                    currentDay = Integer.valueOf(setTimeString.substring(8, 10));
                }
                // The current hour is always two digits here because the pattern uses HH.
                currentHour = Integer.valueOf(setTimeString.substring(11, 13));
                if (setTimeString.substring(14, 16).equals("00") || setTimeString.substring(14, 16).equals("01") ||
                        setTimeString
                                .substring(14, 16).equals("02") || setTimeString.substring(14, 16).equals("03") ||
                        setTimeString
                                .substring(14, 16).equals("04") || setTimeString.substring(14, 16).equals("05") ||
                        setTimeString
                                .substring(14, 16).equals("06") || setTimeString.substring(14, 16).equals("07") ||
                        setTimeString
                                .substring(14, 16).equals("08") || setTimeString.substring(14, 16).equals("09")) {
                    currentMinute = Integer.valueOf(setTimeString.substring(15, 16));
                } else {
                    currentMinute = Integer.valueOf(setTimeString.substring(14, 16));
                }

                System.out.println("设置时间：" + year + "年" + month + "月" + day + "日" + hour + "时" + minute + "分");
                System.out.println("当前时间：" + currentYear + "年" + currentMonth + "月" + currentDay + "日" + currentHour + "时" +
                        currentMinute + "分");
                //首先判断年
                if (year > currentYear) {
                    // A later year can only be the next day across the year's end, so it is
                    // accepted when the clock time is earlier than now: now 23:30 and chosen 23:10
                    // passes, 23:30 or 23:40 shows the toast.
                    if (hour > currentHour) {
                        Toast.makeText(getApplicationContext(), "请选择当前时间后24小时内", Toast.LENGTH_SHORT).show();
                    } else if (hour == currentHour) {
                        if (minute < currentMinute) {
                            postStatusToServer();
                        } else {
                            Toast.makeText(getApplicationContext(), "请选择当前时间后24小时内", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        postStatusToServer();
                    }
                } else if (year == currentYear) {
                    //判断月
                    if (month > currentMonth) {
                        // A later month in the same year is the next day across a month's end and
                        // gets the same earlier-clock-time rule.
                        if (hour > currentHour) {
                            Toast.makeText(getApplicationContext(), "请选择当前时间后24小时内", Toast.LENGTH_SHORT).show();

                        } else if (hour == currentHour) {
                            if (minute < currentMinute) {
                                postStatusToServer();
                            } else {
                                Toast.makeText(getApplicationContext(), "请选择当前时间后24小时内", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            postStatusToServer();
                        }
                    } else if (month == currentMonth) {
                        // A later day in the same month is the next day; e.g. now 14:30, then
                        // 14:20 tomorrow passes and 14:40 tomorrow is refused.
                        if (day > currentDay) {
                            if (hour > currentHour) {
                                Toast.makeText(getApplicationContext(), "请选择当前时间后24小时内", Toast.LENGTH_SHORT).show();

                            } else if (hour == currentHour) {
                                if (minute < currentMinute) {
                                    postStatusToServer();
                                } else {
                                    Toast.makeText(getApplicationContext(), "请选择当前时间后24小时内", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                postStatusToServer();
                            }
                        } else if (day == currentDay) {
                            // Same day: the time must be strictly later than now, e.g. now 14:30,
                            // then 15:00 passes and 14:30 itself is refused.
                            if (hour > currentHour) {
                                postStatusToServer();
                            } else if (hour == currentHour) {
                                // At the same hour only a later minute passes, so an unchanged
                                // wheel equal to now is refused.
                                if (minute > currentMinute) {
                                    postStatusToServer();
                                } else {
                                    Toast.makeText(getApplicationContext(), "请选择当前时间后24小时内", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), "请选择当前时间后24小时内", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // An earlier day of the same month is in the past.
                            Toast.makeText(getApplicationContext(), "请选择当前时间后24小时内", Toast.LENGTH_SHORT).show();
                        }
                    } else { //月份早于当前
                        // An earlier month of the same year is in the past.
                        Toast.makeText(getApplicationContext(), "请选择当前时间后24小时内", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An earlier year is in the past.
                    Toast.makeText(getApplicationContext(), "请选择当前时间后24小时内", Toast.LENGTH_SHORT).show();
                }
                // The popup closes after every confirm, so after a refused time the user must open
                // it again to pick another.
                mPopupWindow.dismiss();
            }
        });
    }

    private void addChangingListener(final WheelView wheel, final String label) {
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });
    }

    /**
     * 上传时间给服务器
     */
    private void postStatusToServer() {
        // A new handler is made on each call and bound to the main thread, so the worker's result
        // message is handled there.
        handler = new UIHandler();
        // 检测网络连接
        int netType = CSTNet.getNetType(getApplicationContext());
        // A network type of 0 means no connection, and nothing is sent.
        if (netType == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
        } else {
            // While a request is running, further confirms do nothing; UIHandler clears busy when
            // the result or error arrives.
            if (!busy) {
                busy = true;
                progressBar.setVisibility(View.VISIBLE);
                requestThread = new RequestThread();
                new Thread(requestThread).start();
            }
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Called about once per second by the location client.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location == null || mMapView == null) {
                // The null view check also stops work after onDestroy has cleared mMapView.
                return;
            }

            // The drawn location marker and the first camera move use the rescue item's
            // coordinates, while the device's own fix is kept in mLat2 and mLon2 for navigation.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(Double.valueOf(item.getLatitude()))
                    .longitude(Double.valueOf(item.getLongitude())).build();
            mBaiduMap.setMyLocationData(locData);
            // Only the first fix moves the map, so later fixes do not pull the view back while the
            // user pans.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(Double.valueOf(item.getLatitude()), Double.valueOf(item.getLongitude()));
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }

            // These become the start point that startNavi reads, with the last fix's address as
            // the start label.
            mLat2 = location.getLatitude();
            mLon2 = location.getLongitude();
            myPlace = location.getAddrStr();
            System.out.println(location.getRadius() + "已地：" + location.getLatitude() + "@" + location.getLongitude() + "@" +
                    location.getAddrStr());
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * 向服务器发送时间请求的后台线程
     */
    class RequestThread implements Runnable {
        /**
         * Runs off the main thread and reports through handler: what 4 after a response was
         * parsed, or what 30 with the exception message.
         */
        @Override
        public void run() {
            // A single message is filled in by whichever path runs and is sent in finally, so
            // exactly one result reaches the handler.
            Message msg = new Message();
            List<NameValuePair> parames;
            try {
                //组织参数
                String api = "http://203.0.113.10/5/index.php?mod=support&code=update";
                parames = new ArrayList<NameValuePair>();
                // Identifiers come from the main-screen data and the item, so both extras must be
                // present.
                parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
                parames.add(new BasicNameValuePair("id", item.getId()));
                parames.add(new BasicNameValuePair("uid", item.getUid()));
                parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
                // Status "1" is sent with the chosen time as the confirm value.
                parames.add(new BasicNameValuePair("status", "1"));
                // rescuetime is read from this thread as the UI last set it before the click.
                parames.add(new BasicNameValuePair("confirm", rescuetime));
                String name = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("name",
                        "");
                parames.add(new BasicNameValuePair("advname", name));

                // Blocking network call and JSON parse; any exception from either is turned into
                // the what 30 message.
                String temp = Netlibrary.PostData2Url(api, parames);
                sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
                System.out.println("时间：" + rescuetime);
                // The parsed result is left in sendFeedBackReturn for the handler to check; 4 only
                // means a response was parsed, not that the server accepted it.
                msg.what = 4;
            } catch (Exception e) {
                msg.obj = e.getMessage();
                // The error text goes in obj, but the handler shows a fixed message instead.
                msg.what = 30;
            } finally {
                // Skips sending if no handler exists, so no result is delivered in that case.
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * UI线程，用于更新UI
     */
    @SuppressLint("HandlerLeak")
    class UIHandler extends Handler {
        /**
         * Binds to the looper of the thread that creates it, which is the main thread in
         * postStatusToServer.
         */
        public UIHandler() {
        }

        public UIHandler(Looper L) {
            super(L);
        }

        /**
         * Both result codes clear busy and hide the progress bar before anything else, so another
         * confirm can start a request.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    busy = false;
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    //时间操作完成
                    //判断返回值
                    if (sendFeedBackReturn.getSys() == null || 100 != sendFeedBackReturn.getSys().getRet()) {
                        // A missing sys block or a ret other than 100 counts as a refusal.
                        Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
                    } else {
                        //更改状态，显示正确的栏目
                        fixView.setVisibility(View.GONE);
                        // On success the screen switches to the in-progress layout: accept and
                        // reject hidden, done button and arrival estimate shown with the chosen
                        // time.
                        yetView.setVisibility(View.VISIBLE);
                        arriveView.setVisibility(View.VISIBLE);
                        arrive_tv.setText(rescuetime);
                        item.setEstimate(rescuetime);
                    }
                    break;
                //网络异常
                case 30:
                    // Request or parse failure: the flag and spinner are reset the same way as on
                    // success.
                    busy = false;
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // A fixed link-error message is shown rather than the exception text in
                    // msg.obj.
                    Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    private boolean timeChanged = false;
    /**
     * True between a wheel's scroll start and finish; while set, the change listener does not
     * rewrite rescuetime.
     */
    private boolean timeScrolled = false;
}
