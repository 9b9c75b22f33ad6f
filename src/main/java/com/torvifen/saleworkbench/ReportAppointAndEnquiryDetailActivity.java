/*
 * Shows the detail of one price enquiry or one test-drive appointment passed in the launching
 * intent's extras, and lets the user move it to a new status. The "reporttype" extra picks the
 * branch throughout: "priceenquiry" uses the enquiry item, and any other value uses the
 * appointment item. Cancel and OK open a full-screen popup with a note field, an optional
 * appointment time picker and, for pending enquiries, a list of text items fetched in the
 * background that can be copied into the note. Confirming in the popup starts two background
 * posts, a status update and a follow-up log entry, and each sends a message code to UIHandler on
 * the main thread, which updates the screen and clears the matching busy flag. The fields
 * priceType, priceStatus, appointStatus and noType carry the current and requested state between
 * the click handlers, the worker runnables and the handler.
 */
package com.torvifen.saleworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.BaoJiaHuaYuListViewAdapter;
import com.torvifen.dealerreport.DealerReportDriveAppointActivity;
import com.torvifen.dealerreport.DealerReportPriceEnquiryActivity;
import com.torvifen.guest.CSTGuestBeiZhuActivity;
import com.torvifen.guest.CSTGuestDataActivity;
import com.torvifen.guest.CSTReportGuestBeiZhuActivity;
import com.torvifen.guest.CSTReportGuestDataActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.FixRecord;
import com.torvifen.model.FixRecordReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;
import com.torvifen.widget.wheel.OnWheelChangedListener;
import com.torvifen.widget.wheel.OnWheelClickedListener;
import com.torvifen.widget.wheel.OnWheelScrollListener;
import com.torvifen.widget.wheel.WheelView;
import com.torvifen.widget.wheel.adapters.ArrayWheelAdapter;
import com.torvifen.widget.wheel.adapters.DayNumericWheelAdapter;
import com.torvifen.widget.wheel.adapters.NumericWheelAppointAdapter;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is the click listener for the views wired in initView; views inside the popup get
 * their own anonymous listeners in initPopupWindow.
 */
public class ReportAppointAndEnquiryDetailActivity extends Activity implements OnClickListener {
    private ImageButton goback, close;
    private ImageView callButton;
    private Button userpicButton, cancelButton, okButton, sendpriceButton, baojiahuayuButton;
    private String ymd;
    private Button cancel, ok;
    private EditText baojiaEditText;
    /**
     * The status, remark and price labels are filled from the item in initData and rewritten by
     * UIHandler after a successful status post, so they show the latest state without reloading.
     */
    private TextView status_tv, name_tv, timedatetv_tv, station_tv, titletv, drivetime_tv, weibaojia_tv, beizhu_tv, station, carstyle_tv, namestyle_tv, carstyletvTextView, title_tv, timedatetv, fixname_tv, fix_tv, yuyuetime_tv, source_tv;
    /**
     * Only one of these two items is non-null, chosen by reporttype in initData; every later
     * branch tests reporttype before reading either one.
     */
    private SaleWorkBenchPriceEnquiryListItem saleWorkBenchPriceEnquiryListItem;
    private SaleWorkBenchDriveAppointListItem saleWorkBenchDriveAppointListItem;
    private SaleReportUserReportItem reportListItem;
    /**
     * Written by BaoJiaHuaYuThread on its worker thread and read only in UIHandler case 19, after
     * the message that follows the write.
     */
    private FixRecordReturn saleWorkBenchPriceEnquiryDialogListReturn;
    private WheelView year, month, day, hours, mins;
    private ScrollView scroll_sv;
    private View huayuView, yuyuetimeView, selectionview, selectiontimeview;
    private ListView huayuListView;
    private FixRecordThread fixRecordThread;
    private InputMethodManager imm;
    private PopupWindow mPopupWindow;
    private BaoJiaHuaYuListViewAdapter genJinhuayuListViewAdapter;
    private BaoJiaHuaYuThread baoJiaHuaYuThread;
    private RequestThread requestThread;
    /**
     * fixBackReturn is filled by FixRecordThread and read in handler case 16; sendFeedBackReturn
     * is filled by RequestThread and read in case 4.
     */
    private SendFeedBackReturn fixBackReturn, sendFeedBackReturn;
    private MainReturn returnResult;
    /**
     * price holds the trimmed text of the popup's edit field at the moment the send button is
     * tapped; both worker runnables send it, and the handler copies it into the remark label on
     * success.
     */
    private String roleCode, reporttype, price, remarks, uid, count, rtype, stype;
    /**
     * priceType is the current status fixed in initData: for enquiries 0 pending and 1 quoted; for
     * appointments 0 pending, 1 invalid, 2 confirmed, 3 not arrived and 4 arrived. priceStatus (1
     * quote, 2 invalid) and appointStatus are the requested statuses, and noType becomes 100 once
     * a confirmation succeeds on this screen.
     */
    private int priceType, position, priceStatus, appointStatus, noType;// appointStatus
                                                                        // 1:无效预约
                                                                        // 2:确认预约
                                                                        // 3:未到店
                                                                        // 4:已到店
    private View guest_ll, beizhu_ll, genjinView, drivetime_ll, source_ll, gueststatus_ll, fix_ll, baojia_ll;
    private ProgressBar progressBar;
    /**
     * Each busy flag stops a second copy of its runnable from starting while one is running;
     * UIHandler clears the flag on the matching reply and clears all three on code 30.
     * listviewshow tracks whether the popup's list is shown, so its button can toggle it.
     */
    private boolean busy = false, fixbusy = false, baojiahuayubusy = false, gotoNext = false, timeChanged = false, timeScrolled = false, listviewshow = false;
    private UIHandler handler;// 更新UI线程

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_appointdetail);
        // initView must run first because initData writes text and visibility into the views it
        // looks up.
        initView();
        initData();
    }

    public void initView() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 初始化输入法管理这个方法
        carstyletvTextView = (TextView) findViewById(R.id.carstyletv);
        // goback is looked up with the same constant that the first case in onClick matches, so
        // the two must change together.
        goback = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
        callButton = (ImageView) findViewById(R.id.callphoneicon);
        userpicButton = (Button) findViewById(R.id.userpic);
        cancelButton = (Button) findViewById(R.id.cancelbutton);
        okButton = (Button) findViewById(R.id.okbutton);
        title_tv = (TextView) findViewById(R.id.titlename);
        carstyle_tv = (TextView) findViewById(R.id.carstyle);
        timedatetv = (TextView) findViewById(R.id.timedate);
        timedatetv_tv = (TextView) findViewById(R.id.timedate_tv);
        fixname_tv = (TextView) findViewById(R.id.fixname_tv);
        name_tv = (TextView) findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
        station_tv = (TextView) findViewById(R.id.station);
        station = (TextView) findViewById(R.id.stationtv);
        drivetime_tv = (TextView) findViewById(R.id.drivetime_tv);
        namestyle_tv = (TextView) findViewById(R.id.namestyletv);
        weibaojia_tv = (TextView) findViewById(R.id.weibaojia_tv);
        fix_tv = (TextView) findViewById(R.id.fix_tv);
        status_tv = (TextView) findViewById(R.id.status_tv);
        beizhu_tv = (TextView) findViewById(R.id.beizhu_tv);
        baojia_ll = findViewById(R.id.baojia_ll);
        guest_ll = findViewById(R.id.guest_ll);
        gueststatus_ll = findViewById(R.id.gueststatus_ll);
        genjinView = findViewById(R.id.genjin_ll);
        source_ll = findViewById(R.id.source_ll);
        source_tv = (TextView) findViewById(R.id.source_tv);
        drivetime_ll = findViewById(R.id.drivetime_ll);
        beizhu_ll = findViewById(R.id.beizhu_ll);
        fix_ll = findViewById(R.id.fix_ll);
        // Only these views are routed to onClick; the call icon, both action buttons and the three
        // rows share the switch on view id.
        goback.setOnClickListener(this);
        callButton.setOnClickListener(this);
        userpicButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        baojia_ll.setOnClickListener(this);
        guest_ll.setOnClickListener(this);
        gueststatus_ll.setOnClickListener(this);
        beizhu_ll.setOnClickListener(this);
        // postStatusToServer shows this bar, and UIHandler hides it again on every reply,
        // including errors.
        progressBar = (ProgressBar) findViewById(R.id.login_processbar);
    }

    public void initData() {
        // The launching intent must carry extras, because getExtras() returns null when there are
        // none; the same rule applies to the reporttype string used in the equals tests below.
        returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
        reporttype = getIntent().getExtras().getString("reporttype");
        reportListItem = (SaleReportUserReportItem) getIntent().getExtras().getSerializable("saleReportUserReportItem");
        count = getIntent().getExtras().getString("count");
        rtype = getIntent().getExtras().getString("rtype");
        stype = getIntent().getExtras().getString("stype");
        position = getIntent().getExtras().getInt("position");
        uid = getIntent().getExtras().getString("uid");
        // An empty default role code counts as "not 1", so the action row is shown and the regular
        // guest screens are used.
        roleCode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("rolecode", "");
        if (reporttype.equals("priceenquiry")) {// 询价订单
            drivetime_ll.setVisibility(View.GONE);
            namestyle_tv.setText("询价人");
            carstyletvTextView.setText("询价车款");
            title_tv.setText("购车询价详情");
            timedatetv.setText("询价时间");
            saleWorkBenchPriceEnquiryListItem = (SaleWorkBenchPriceEnquiryListItem) getIntent().getExtras().getSerializable("saleWorkBenchPriceEnquiryListItem");
            carstyle_tv.setText(saleWorkBenchPriceEnquiryListItem.getCar_name());
            timedatetv_tv.setText(saleWorkBenchPriceEnquiryListItem.getAddtime());// 时间
            name_tv.setText(saleWorkBenchPriceEnquiryListItem.getAsk_user_name());
            // The source row is shown only for a non-null, non-empty source, and the station label
            // is given a different caption in that case.
            if (saleWorkBenchPriceEnquiryListItem.getSource() != null && !saleWorkBenchPriceEnquiryListItem.getSource().equals("")) {
                source_ll.setVisibility(View.VISIBLE);
                source_tv.setText(saleWorkBenchPriceEnquiryListItem.getSource());
                station.setText("客户备注");
            }
            if (saleWorkBenchPriceEnquiryListItem.getAdvidname() != null) {
                fixname_tv.setText(saleWorkBenchPriceEnquiryListItem.getAdvidname());
            }
            // A phone value that is null, empty or the literal text "null" is treated as missing,
            // and the call icon is hidden; onClick repeats the same test before building the call
            // dialog.
            if (saleWorkBenchPriceEnquiryListItem.getAsk_user_tel() == null || saleWorkBenchPriceEnquiryListItem.getAsk_user_tel().equals("")
                    || saleWorkBenchPriceEnquiryListItem.getAsk_user_tel().equals("null")) {
                callButton.setVisibility(View.GONE);
            }
            // 报价状态
            if (saleWorkBenchPriceEnquiryListItem.getStatus().equals("待处理")) {
                priceType = 0;
                if (!roleCode.equals("1")) {
                    fix_ll.setVisibility(View.VISIBLE);
                }
                genjinView.setVisibility(View.GONE);
            } else if (saleWorkBenchPriceEnquiryListItem.getStatus().equals("已报价")) {
                priceType = 1;
                fix_tv.setText("已报价");
                baojia_ll.setVisibility(View.VISIBLE);
                if (saleWorkBenchPriceEnquiryListItem.getPrice() != null && !saleWorkBenchPriceEnquiryListItem.getPrice().equals("null")) {
                    weibaojia_tv.setText(saleWorkBenchPriceEnquiryListItem.getPrice());
                }
            }
            // This second chain sets the status label; every status except "已报价" and "无效询价" is
            // shown as "待处理" and also reveals the guest status row.
            if (saleWorkBenchPriceEnquiryListItem.getStatus().equals("已报价")) {
                fix_tv.setText("已报价");
            } else if (saleWorkBenchPriceEnquiryListItem.getStatus().equals("无效询价")) {
                gueststatus_ll.setVisibility(View.VISIBLE);
                fix_tv.setText("无效询价");
            } else {
                gueststatus_ll.setVisibility(View.VISIBLE);
                fix_tv.setText("待处理");
            }
            // Both "<br/>" and "<br />" are turned into newlines and written back to the item, so
            // the remarks screen opened from beizhu_ll receives the converted text; for example
            // "a<br/>b" becomes "a\nb".
            if (saleWorkBenchPriceEnquiryListItem.getMark() != null && !saleWorkBenchPriceEnquiryListItem.getMark().equals("null")) {
                if (saleWorkBenchPriceEnquiryListItem.getMark().contains("<br/>")) {
                    saleWorkBenchPriceEnquiryListItem.setMark(saleWorkBenchPriceEnquiryListItem.getMark().replace("<br/>", "\n"));
                }
                if (saleWorkBenchPriceEnquiryListItem.getMark().contains("<br />")) {
                    saleWorkBenchPriceEnquiryListItem.setMark(saleWorkBenchPriceEnquiryListItem.getMark().replace("<br />", "\n"));
                }
                beizhu_tv.setText(saleWorkBenchPriceEnquiryListItem.getMark());
            }
            if (saleWorkBenchPriceEnquiryListItem.getDes() != null && !saleWorkBenchPriceEnquiryListItem.getDes().equals("null")) {
                station_tv.setText(saleWorkBenchPriceEnquiryListItem.getDes());
            }
        } else {// 试驾预约订单
            title_tv.setText("试驾预约详情");
            timedatetv.setText("预约时间");
            // The appointment item arrives under the same extra key as the enquiry item and is
            // cast to the appointment type here.
            saleWorkBenchDriveAppointListItem = (SaleWorkBenchDriveAppointListItem) getIntent().getExtras().getSerializable("saleWorkBenchPriceEnquiryListItem");
            carstyle_tv.setText(saleWorkBenchDriveAppointListItem.getStyle());
            timedatetv_tv.setText(saleWorkBenchDriveAppointListItem.getAddtime());// 时间
            name_tv.setText(saleWorkBenchDriveAppointListItem.getProusername());
            if (saleWorkBenchDriveAppointListItem.getAdvidname() != null) {
                fixname_tv.setText(saleWorkBenchDriveAppointListItem.getAdvidname());
            }
            if (saleWorkBenchDriveAppointListItem.getProusertel() == null || saleWorkBenchDriveAppointListItem.getProusertel().equals("")
                    || saleWorkBenchDriveAppointListItem.getProusertel().equals("null")) {
                callButton.setVisibility(View.GONE);
            }
            // The status text sets priceType and the button labels: pending gives 0 with
            // invalid/accept buttons, confirmed gives 2 with not-arrived/arrived buttons. Statuses
            // 3, 4 and 1 only set the label, leaving the action row as the layout defines it.
            if (saleWorkBenchDriveAppointListItem.getStatus().equals("待处理")) {
                priceType = 0;
                drivetime_ll.setVisibility(View.GONE);
                genjinView.setVisibility(View.GONE);

                gueststatus_ll.setVisibility(View.VISIBLE);
                fix_tv.setText("待处理");

                if (!roleCode.equals("1")) {
                    fix_ll.setVisibility(View.VISIBLE);
                }
                cancelButton.setText("设为无效");
                okButton.setText("确认受理");
            } else if (saleWorkBenchDriveAppointListItem.getStatus().equals("已确认")) {
                priceType = 2;
                drivetime_tv.setText(saleWorkBenchDriveAppointListItem.getYuyueday());

                gueststatus_ll.setVisibility(View.VISIBLE);

                if (!roleCode.equals("1")) {
                    fix_ll.setVisibility(View.VISIBLE);
                }

                cancelButton.setText("未到店");
                okButton.setText("已到店");
                fix_tv.setText("已确认");
            } else if (saleWorkBenchDriveAppointListItem.getStatus().equals("未到店")) {
                priceType = 3;
                drivetime_tv.setText(saleWorkBenchDriveAppointListItem.getYuyueday());
                gueststatus_ll.setVisibility(View.VISIBLE);
                fix_tv.setText("未到店");
            } else if (saleWorkBenchDriveAppointListItem.getStatus().equals("已到店")) {
                priceType = 4;
                drivetime_tv.setText(saleWorkBenchDriveAppointListItem.getYuyueday());
                gueststatus_ll.setVisibility(View.VISIBLE);
                fix_tv.setText("已到店");
            } else if (saleWorkBenchDriveAppointListItem.getStatus().equals("无效预约")) {
                priceType = 1;
                drivetime_ll.setVisibility(View.GONE);
                gueststatus_ll.setVisibility(View.VISIBLE);
                fix_tv.setText("无效预约");
            }
            // The same des value fills both the price label, with "未报价" as its fallback, and the
            // station label further down.
            if (saleWorkBenchDriveAppointListItem.getDes() != null && !saleWorkBenchDriveAppointListItem.getDes().equals("null")) {
                weibaojia_tv.setText(saleWorkBenchDriveAppointListItem.getDes());
            } else {
                weibaojia_tv.setText("未报价");
            }
            if (saleWorkBenchDriveAppointListItem.getRemarks() != null && !saleWorkBenchDriveAppointListItem.getRemarks().equals("null")) {
                if (saleWorkBenchDriveAppointListItem.getRemarks().contains("<br/>")) {
                    saleWorkBenchDriveAppointListItem.setRemarks(saleWorkBenchDriveAppointListItem.getRemarks().replace("<br/>", "\n"));
                }
                if (saleWorkBenchDriveAppointListItem.getRemarks().contains("<br />")) {
                    saleWorkBenchDriveAppointListItem.setRemarks(saleWorkBenchDriveAppointListItem.getRemarks().replace("<br />", "\n"));
                }
                beizhu_tv.setText(saleWorkBenchDriveAppointListItem.getRemarks());
            }
            if (saleWorkBenchDriveAppointListItem.getDes() != null && !saleWorkBenchDriveAppointListItem.getDes().equals("null")) {
                station_tv.setText(saleWorkBenchDriveAppointListItem.getDes());
            }
        }
        // Each runnable is created once and reused; postStatusToServer starts a fresh Thread on
        // the same instance each time. The handler is created here, on the main thread, so its
        // messages are handled there.
        requestThread = new RequestThread();
        fixRecordThread = new FixRecordThread();
        handler = new UIHandler();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case com.baidu.navisdk.R.style.ListView_defListItem:
            onBack();
            break;
        case R.id.cancelbutton:
            // For enquiries, cancel always requests status 2 and OK always requests status 1,
            // whatever the current status is.
            if (reporttype.equals("priceenquiry")) {
                priceStatus = 2;
                initPopupWindow(ReportAppointAndEnquiryDetailActivity.this, goback, reporttype, "cancel", priceType, priceStatus);
            } else {// 试驾预约
                // Worked case: a pending appointment has priceType 0 and noType 0, so cancel
                // requests 1. After a confirmation succeeds, UIHandler sets noType to 100 while
                // priceType stays 0, so the next cancel fails the first two tests and requests 3.
                // In any other state appointStatus keeps its previous value.
                if (priceType == 0 && noType == 0) {// 设为无效
                    appointStatus = 1;
                } else if (priceType == 2) {// 未到店
                    appointStatus = 3;
                } else if (noType == 100) {
                    appointStatus = 3;
                }
                // The popup receives the chosen status and the current priceType as final
                // arguments, which its listeners capture for later use.
                initPopupWindow(ReportAppointAndEnquiryDetailActivity.this, goback, reporttype, "cancel", priceType, appointStatus);
            }
            break;
        case R.id.okbutton:
            if (reporttype.equals("priceenquiry")) {
                priceStatus = 1;
                initPopupWindow(ReportAppointAndEnquiryDetailActivity.this, goback, reporttype, "ok", priceType, priceStatus);
            } else {// 试驾预约
                // This mirrors the cancel branch: pending gives 2 (confirm), confirmed gives 4,
                // and after a confirmation made on this screen (noType 100) it also gives 4.
                if (priceType == 0 && noType == 0) {// 确认受理
                    appointStatus = 2;
                } else if (priceType == 2) {// 已到店
                    appointStatus = 4;
                } else if (noType == 100) {
                    appointStatus = 4;
                }
                initPopupWindow(ReportAppointAndEnquiryDetailActivity.this, goback, reporttype, "ok", priceType, appointStatus);
            }
            break;
        case R.id.callphoneicon:
            DialogTips dialog = null;
            if (reporttype.equals("priceenquiry")) {
                if (saleWorkBenchPriceEnquiryListItem.getAsk_user_tel() != null && !saleWorkBenchPriceEnquiryListItem.getAsk_user_tel().equals("")
                        && !saleWorkBenchPriceEnquiryListItem.getAsk_user_tel().equals("null")) {
                    if (saleWorkBenchPriceEnquiryListItem.getAsk_user_name() != null) {
                        dialog = new DialogTips(ReportAppointAndEnquiryDetailActivity.this, "亲，是否拨打" + saleWorkBenchPriceEnquiryListItem.getAsk_user_name() + "的手机号："
                                + saleWorkBenchPriceEnquiryListItem.getAsk_user_tel(), "确定", "取消", "提示", true);
                    } else {
                        dialog = new DialogTips(ReportAppointAndEnquiryDetailActivity.this, "亲，是否拨打手机号：" + saleWorkBenchPriceEnquiryListItem.getAsk_user_tel(), "确定", "取消",
                                "提示", true);
                    }
                    // On confirm, the listener dismisses the dialog, records an analytics event
                    // and starts ACTION_CALL, which places the call directly and needs the
                    // CALL_PHONE permission.
                    dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int userId) {
                            dialogInterface.dismiss();
                            /** 统计软件 */
                            MobclickAgent.onEvent(ReportAppointAndEnquiryDetailActivity.this, "AppointAndEnquiryDetailActivity_priceenquirycallclick");
                            String str_uri = "tel:" + saleWorkBenchPriceEnquiryListItem.getAsk_user_tel();
                            Intent callintent = new Intent(Intent.ACTION_CALL, Uri.parse(str_uri));
                            startActivity(callintent);
                        }
                    });

                }
            } else {
                if (saleWorkBenchDriveAppointListItem.getProusertel() != null && !saleWorkBenchDriveAppointListItem.getProusertel().equals("")
                        && !saleWorkBenchDriveAppointListItem.getProusertel().equals("null")) {
                    if (saleWorkBenchDriveAppointListItem.getProusername() != null) {
                        dialog = new DialogTips(ReportAppointAndEnquiryDetailActivity.this, "亲，是否拨打"
                                + saleWorkBenchDriveAppointListItem.getProusername() + "的手机号：" + saleWorkBenchDriveAppointListItem.getProusertel(), "确定", "取消", "提示", true);
                    } else {
                        dialog = new DialogTips(ReportAppointAndEnquiryDetailActivity.this, "亲，是否拨打手机号：" + saleWorkBenchDriveAppointListItem.getProusertel(), "确定", "取消",
                                "提示", true);
                    }
                    dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int userId) {
                            dialogInterface.dismiss();
                            /** 统计软件 */
                            MobclickAgent.onEvent(ReportAppointAndEnquiryDetailActivity.this, "AppointAndEnquiryDetailActivity_appointcallclick");
                            String str_uri = "tel:" + saleWorkBenchDriveAppointListItem.getProusertel();
                            Intent callintent = new Intent(Intent.ACTION_CALL, Uri.parse(str_uri));
                            startActivity(callintent);
                        }
                    });

                }

            }
            dialog.show();
            overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
            break;
        case R.id.userpic:
            Intent intent;
            // Role code "1" opens the report-side guest data screen and every other role opens the
            // regular one; the reporttype passed on is always "shouhou", whichever item this
            // screen shows.
            if (roleCode.equals("1")) {
                intent = new Intent(getApplicationContext(), CSTReportGuestDataActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), CSTGuestDataActivity.class);
            }
            Bundle bundle = new Bundle();
            bundle.putString("reporttype", "shouhou");
            if (reporttype.equals("priceenquiry")) {
                bundle.putString("uid", saleWorkBenchPriceEnquiryListItem.getUid());
                MobclickAgent.onEvent(ReportAppointAndEnquiryDetailActivity.this, "AppointAndEnquiryDetailActivity_priceenquiryuserpicclick");
            } else {// 试驾预约
                bundle.putString("uid", saleWorkBenchDriveAppointListItem.getUid());
                MobclickAgent.onEvent(ReportAppointAndEnquiryDetailActivity.this, "AppointAndEnquiryDetailActivity_appointuserpicclick");
            }
            bundle.putSerializable("returnResult", returnResult);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
            break;
        case R.id.beizhu_ll:
            // gotoNext is set before leaving so that onResume reloads the remarks only when coming
            // back from this screen.
            gotoNext = true;
            Intent intent1;
            if (roleCode.equals("1")) {
                intent1 = new Intent(getApplicationContext(), CSTReportGuestBeiZhuActivity.class);
            } else {
                intent1 = new Intent(getApplicationContext(), CSTGuestBeiZhuActivity.class);
            }
            Bundle bundle1 = new Bundle();
            // Along with the item and its remarks, the list context extras this screen received
            // (stype, rtype, count, report item) are forwarded, so the next screen gets the same
            // context.
            if (reporttype.equals("priceenquiry")) {
                bundle1.putString("remarks", saleWorkBenchPriceEnquiryListItem.getMark());
                bundle1.putString("uid", saleWorkBenchPriceEnquiryListItem.getUid());
                bundle1.putString("id", saleWorkBenchPriceEnquiryListItem.getId());
                bundle1.putSerializable("saleWorkBenchPriceEnquiryListItem", saleWorkBenchPriceEnquiryListItem);
            } else {
                bundle1.putString("remarks", saleWorkBenchDriveAppointListItem.getRemarks());
                bundle1.putString("uid", saleWorkBenchDriveAppointListItem.getUid());
                bundle1.putString("id", saleWorkBenchDriveAppointListItem.getId());
                bundle1.putSerializable("saleWorkBenchPriceEnquiryListItem", saleWorkBenchDriveAppointListItem);
            }
            bundle1.putString("reporttype", reporttype);
            bundle1.putSerializable("returnResult", returnResult);
            bundle1.putString("stype", stype);
            bundle1.putString("rtype", rtype);
            bundle1.putSerializable("saleReportUserReportItem", reportListItem);
            bundle1.putString("count", count);
            intent1.putExtras(bundle1);
            startActivity(intent1);
            overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
            break;
        }
    }

    /**
     * Back is always consumed and routed through onBack; all other keys fall through to the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isOnKeyDown = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            onBack();
            isOnKeyDown = true;
            break;
        default:
            isOnKeyDown = super.onKeyDown(keyCode, event);
            break;
        }
        return isOnKeyDown;
    }

    /**
     * Going back explicitly starts the matching list screen with the context extras, including the
     * list position, and then finishes this one, instead of relying on the back stack.
     */
    private void onBack() {
        Intent intent;
        if (reporttype.equals("priceenquiry")) {
            intent = new Intent(getApplicationContext(), DealerReportPriceEnquiryActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), DealerReportDriveAppointActivity.class);
        }
        Bundle bundle = new Bundle();
        bundle.putString("reporttype", reporttype);
        bundle.putSerializable("returnResult", returnResult);
        bundle.putInt("position", position);
        bundle.putString("uid", uid);
        bundle.putString("stype", stype);
        bundle.putString("rtype", rtype);
        bundle.putSerializable("saleReportUserReportItem", reportListItem);
        bundle.putString("count", count);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        finish();
    }

    /*
     * 返回本页面时，若gotoNext为真，则重新读取备注并刷新显示
     */
    protected void onResume() {
        super.onResume();
        /** 统计软件 */
        MobclickAgent.onResume(this);
        // The remarks come from the "remarks" key in default shared preferences and are also
        // written into the item, so a later tap on beizhu_ll forwards the updated text.
        if (gotoNext) {
            remarks = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("remarks", "");
            beizhu_tv.setText(remarks);
            if (reporttype.equals("priceenquiry")) {
                saleWorkBenchPriceEnquiryListItem.setRemarks(remarks);
            } else {
                saleWorkBenchDriveAppointListItem.setRemarks(remarks);
            }
        }
        // The flag is cleared on every resume, so the preference is read only on the first resume
        // after the remarks screen.
        gotoNext = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        /** 统计软件 */
        MobclickAgent.onPause(this);
    }

    /**
     * Each call builds a new popup and reassigns the shared view fields (titletv, close, the
     * wheels, yuyuetime_tv, baojiaEditText, huayuListView), so the threads and the handler always
     * work on the most recent popup. Inside this method priceType and priceStatus are the final
     * arguments and hide the fields of the same name; appointStatus and noType are still the
     * fields.
     */
    private void initPopupWindow(Context context, View x, String reportType, String selectionType, final int priceType, final int priceStatus) {
        View view = LayoutInflater.from(context).inflate(R.layout.cstguestaskpriceenquiry, null);
        mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The popup gets a fully transparent background drawable, which PopupWindow needs before
        // outside touches can dismiss it.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.AnimTop);
        mPopupWindow.update();
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        // 设置软键盘显示出来时，窗口做出适应性大小调整
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(x, Gravity.TOP, 0, 0);
            mPopupWindow.setFocusable(false);
        }
        view.setFocusable(true);
        // The root view gets a click handler that does nothing, so taps on its blank area are
        // consumed there.
        view.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            }
        });

        titletv = (TextView) view.findViewById(R.id.titlename);
        close = (ImageButton) view.findViewById(R.id.close);
        sendpriceButton = (Button) view.findViewById(R.id.sendprice_btn);
        baojiahuayuButton = (Button) view.findViewById(R.id.baojiahuayu_btn);
        scroll_sv = (ScrollView) view.findViewById(R.id.scrollhuayu_sv);
        huayuView = view.findViewById(R.id.huayuView);
        huayuListView = (ListView) view.findViewById(R.id.huayulistView);
        close.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        yuyuetimeView = view.findViewById(R.id.yuyuetime_ll);
        cancel = (Button) view.findViewById(R.id.btn_schedual_remind_cancle);
        ok = (Button) view.findViewById(R.id.btn_schedual_remind_sure);
        // The time row appears only when confirming a pending appointment for the first time;
        // after noType reaches 100, or for cancel, no time is asked for.
        if (priceType == 0 && noType == 0) {
            if (!reportType.equals("priceenquiry") && !selectionType.equals("cancel")) {
                yuyuetimeView.setVisibility(View.VISIBLE);
            }
        }

        // For OK on a pending enquiry, the list button is shown and the list fetch starts; a
        // network type of 0 means no network, and the result arrives as message 19.
        if (priceType == 0 && reportType.equals("priceenquiry")) {// 待处理报价
            if (selectionType.equals("ok")) {
                baojiahuayuButton.setVisibility(View.VISIBLE);
                if (CSTNet.getNetType(getApplicationContext()) != 0) {// 有可用网络
                    if (!baojiahuayubusy) {
                        baojiahuayubusy = true;
                        baoJiaHuaYuThread = new BaoJiaHuaYuThread();
                        new Thread(baoJiaHuaYuThread).start();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
                }
            }
        }
        selectionview = view.findViewById(R.id.selectionview);
        selectiontimeview = view.findViewById(R.id.selectiontimeview);
        // Tapping the time row opens the wheel overlay and hides the soft keyboard, if it is
        // active, so the wheels are not covered.
        yuyuetimeView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectionview.setVisibility(View.VISIBLE);
                selectiontimeview.setVisibility(View.VISIBLE);
                if (imm != null) {
                    if (imm.isActive()) {
                        // 强制隐藏键盘 //
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
                    }
                }
            }
        });
        yuyuetime_tv = (TextView) view.findViewById(R.id.yuyuetime_tv);
        // Both overlay buttons only hide the overlay. The wheel listeners have already written the
        // chosen time into yuyuetime_tv, so cancel does not restore the earlier value.
        ok.setOnClickListener(new OnClickListener() {// 选择时间后设置
            public void onClick(View view) {
                selectionview.setVisibility(View.GONE);
                selectiontimeview.setVisibility(View.GONE);
            }
        });
        cancel.setOnClickListener(new OnClickListener() {// 选择时间后设置
            public void onClick(View view) {
                selectionview.setVisibility(View.GONE);
                selectiontimeview.setVisibility(View.GONE);
            }
        });

        // 时间选择器
        Calendar calendar = Calendar.getInstance();
        year = (WheelView) view.findViewById(R.id.year);
        month = (WheelView) view.findViewById(R.id.month);
        day = (WheelView) view.findViewById(R.id.day);
        hours = (WheelView) view.findViewById(R.id.hour);
        mins = (WheelView) view.findViewById(R.id.mins);

        // updating year
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year, month, day);
            }
        };

        int curYear = calendar.get(Calendar.YEAR);
        // The year adapter spans the current year and the next, highlighting index 0; updateDays
        // treats the year wheel's index as an offset from the current year.
        year.setViewAdapter(new DateNumericAdapter(this, curYear, curYear + 1, 0));
        year.setCurrentItem(curYear);
        year.addChangingListener(listener);

        // updating month
        int curMonth = calendar.get(Calendar.MONTH);
        // The labels are in index order 0 to 11, matching the zero-based Calendar.MONTH, so the
        // month wheel index can be passed directly to Calendar.set.
        String months[] = new String[] { "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月" };
        month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
        month.setCurrentItem(curMonth);
        month.addChangingListener(listener);

        // updating day
        int curDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
        // updateDays builds the day adapter for the current month before the current day is
        // selected, so the index set next falls inside its range; it reads hours and mins, which
        // is why those wheels are looked up first.
        day.addChangingListener(listener);
        updateDays(year, month, day);
        day.setCurrentItem(curDay);

        // 设置默认的时间
        SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
        // Hours run from 0 to 23 without padding, and minutes from 0 to 59 padded to two digits
        // and cyclic, so scrolling past 59 wraps to 00.
        hours.setViewAdapter(new NumericWheelAppointAdapter(this, 0, 23));
        mins.setViewAdapter(new NumericWheelAppointAdapter(this, 0, 59, "%02d"));
        mins.setCyclic(true);

        Calendar c = Calendar.getInstance();
        int curHours = c.get(Calendar.HOUR_OF_DAY);
        int curMinutes = c.get(Calendar.MINUTE);
        hours.setCurrentItem(curHours);
        mins.setCurrentItem(curMinutes);
        // The hour is written unpadded and the minute padded, so 9:05 gives a 15-character text
        // and 14:05 a 16-character one; the send handler relies on these two lengths when it
        // parses the text back.
        yuyuetime_tv.setText(new StringBuilder(shortSdf.format(calendar.getTime())).append(" ").append(hours.getCurrentItem()).append(":")
                .append(String.format("%02d", mins.getCurrentItem())));
        addChangingListener(mins, "min");
        addChangingListener(hours, "hour");

        // Time changed
        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!timeScrolled) {
                    timeChanged = true;
                    yuyuetime_tv.setText(new StringBuilder(ymd).append(" ").append(hours.getCurrentItem()).append(":")
                            .append(String.format("%02d", mins.getCurrentItem())));
                    timeChanged = false;
                }
            }
        };

        hours.addChangingListener(wheelListener);
        mins.addChangingListener(wheelListener);

        // 设置监听器
        OnWheelClickedListener click = new OnWheelClickedListener() {
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        hours.addClickingListener(click);
        mins.addClickingListener(click);

        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                timeScrolled = true;
            }

            public void onScrollingFinished(WheelView wheel) {
                timeScrolled = false;
                timeChanged = true;
                yuyuetime_tv.setText(new StringBuilder(ymd).append(" ").append(hours.getCurrentItem()).append(":")
                        .append(String.format("%02d", mins.getCurrentItem())));
                timeChanged = false;
            }
        };

        hours.addScrollingListener(scrollListener);
        mins.addScrollingListener(scrollListener);
        // ///时间选择器实现结束//

        // 设置发布价格按钮的触发事件
        sendpriceButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // baojiaEditText is assigned further down in this method, but that happens before
                // the popup can receive a tap, so it is set by the time this runs.
                price = baojiaEditText.getText().toString().trim();
                // For enquiries, both OK and cancel post at once; the requested status (1 or 2)
                // was already placed in the field by onClick.
                if (reportType.equals("priceenquiry")) {// 询价管理
                    if (selectionType.equals("ok")) {// 报价
                        postStatusToServer(reportType, selectionType, priceStatus);
                    } else {
                        postStatusToServer(reportType, selectionType, priceStatus);
                    }
                } else { // 试驾预约管理
                    // Only the first confirmation of a pending appointment checks the chosen time
                    // against the clock; the arrival statuses post without a check.
                    if (selectionType.equals("ok")) {// 预约时间需晚于当前时间
                        if (priceType == 0 && noType == 0) {// 确认受理
                            appointStatus = 2;
                            // The current time is formatted with HH, so it is always 16 characters
                            // with the minutes at 14 to 16.
                            SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            Calendar calendar = Calendar.getInstance();
                            String currentTime = shortSdf.format(calendar.getTime());// 当前时间
                            String setTime = yuyuetime_tv.getText().toString();
                            int setYear, setMonth, setDay, setHour, setMinute;
                            // A 16-character text has a two-digit hour at 11 to 13 and minutes at
                            // 14 to 16. The shorter text has a one-digit hour at 11 and minutes at
                            // 13 to 15. For a month "07", the check for 10 to 12 fails and
                            // substring(6,7) gives "7"; a day "05" likewise gives "5".
                            if (setTime.length() == 16) {
                                setYear = Integer.valueOf(setTime.substring(0, 4));
                                if (setTime.substring(5, 7).equals("10") || setTime.substring(5, 7).equals("11") || setTime.substring(5, 7).equals("12")) {
                                    setMonth = Integer.valueOf(setTime.substring(5, 7));
                                } else {
                                    setMonth = Integer.valueOf(setTime.substring(6, 7));
                                }
                                if (setTime.substring(8, 10).equals("01") || setTime.substring(8, 10).equals("02") || setTime.substring(8, 10).equals("03")
                                        || setTime.substring(8, 10).equals("04") || setTime.substring(8, 10).equals("05") || setTime.substring(8, 10).equals("06")
                                        || setTime.substring(8, 10).equals("07") || setTime.substring(8, 10).equals("08") || setTime.substring(8, 10).equals("09")) {
                                    setDay = Integer.valueOf(setTime.substring(9, 10));
                                } else {
                                    setDay = Integer.valueOf(setTime.substring(8, 10));
                                }
                                setHour = Integer.valueOf(setTime.substring(11, 13));
                                if (setTime.substring(14, 16).equals("01") || setTime.substring(14, 16).equals("02") || setTime.substring(14, 16).equals("03")
                                        || setTime.substring(14, 16).equals("04") || setTime.substring(14, 16).equals("05") || setTime.substring(14, 16).equals("06")
                                        || setTime.substring(14, 16).equals("07") || setTime.substring(14, 16).equals("08") || setTime.substring(14, 16).equals("09")) {
                                    setMinute = Integer.valueOf(setTime.substring(15, 16));
                                } else {
                                    setMinute = Integer.valueOf(setTime.substring(14, 16));
                                }
                            } else {
                                // This is the one-digit-hour layout: for a text ending in "9:30",
                                // substring(11,12) is "9" and substring(13,15) is "30".
                                setYear = Integer.valueOf(setTime.substring(0, 4));
                                if (setTime.substring(5, 7).equals("10") || setTime.substring(5, 7).equals("11") || setTime.substring(5, 7).equals("12")) {
                                    setMonth = Integer.valueOf(setTime.substring(5, 7));
                                } else {
                                    setMonth = Integer.valueOf(setTime.substring(6, 7));
                                }
                                if (setTime.substring(8, 10).equals("01") || setTime.substring(8, 10).equals("02") || setTime.substring(8, 10).equals("03")
                                        || setTime.substring(8, 10).equals("04") || setTime.substring(8, 10).equals("05") || setTime.substring(8, 10).equals("06")
                                        || setTime.substring(8, 10).equals("07") || setTime.substring(8, 10).equals("08") || setTime.substring(8, 10).equals("09")) {
                                    setDay = Integer.valueOf(setTime.substring(9, 10));
                                } else {
                                    setDay = Integer.valueOf(setTime.substring(8, 10));
                                }

                                setHour = Integer.valueOf(setTime.substring(11, 12));
                                if (setTime.substring(13, 15).equals("00") || setTime.substring(13, 15).equals("01") || setTime.substring(13, 15).equals("02")
                                        || setTime.substring(13, 15).equals("03") || setTime.substring(13, 15).equals("04") || setTime.substring(13, 15).equals("05")
                                        || setTime.substring(13, 15).equals("06") || setTime.substring(13, 15).equals("07") || setTime.substring(13, 15).equals("08")
                                        || setTime.substring(13, 15).equals("09")) {
                                    setMinute = Integer.valueOf(setTime.substring(14, 15));
                                } else {
                                    setMinute = Integer.valueOf(setTime.substring(13, 15));
                                }
                            }

                            // The clock time is split the same way, always using the fixed
                            // 16-character positions.
                            int currentYear = Integer.valueOf(currentTime.substring(0, 4));
                            int currentMonth, currentDay;
                            if (currentTime.substring(5, 7).equals("10") || currentTime.substring(5, 7).equals("11") || currentTime.substring(5, 7).equals("12")) {
                                currentMonth = Integer.valueOf(currentTime.substring(5, 7));
                            } else {
                                currentMonth = Integer.valueOf(currentTime.substring(6, 7));
                            }
                            if (currentTime.substring(8, 10).equals("01") || currentTime.substring(8, 10).equals("02") || currentTime.substring(8, 10).equals("03")
                                    || currentTime.substring(8, 10).equals("04") || currentTime.substring(8, 10).equals("05") || currentTime.substring(8, 10).equals("06")
                                    || currentTime.substring(8, 10).equals("07") || currentTime.substring(8, 10).equals("08") || currentTime.substring(8, 10).equals("09")) {
                                currentDay = Integer.valueOf(currentTime.substring(9, 10));
                            } else {
                                currentDay = Integer.valueOf(currentTime.substring(8, 10));
                            }
                            int currentHour = Integer.valueOf(currentTime.substring(11, 13));
                            int currentMinute;
                            if (currentTime.substring(14, 16).equals("00") || currentTime.substring(14, 16).equals("01") || currentTime.substring(14, 16).equals("02")
                                    || currentTime.substring(14, 16).equals("03") || currentTime.substring(14, 16).equals("04") || currentTime.substring(14, 16).equals("05")
                                    || currentTime.substring(14, 16).equals("06") || currentTime.substring(14, 16).equals("07") || currentTime.substring(14, 16).equals("08")
                                    || currentTime.substring(14, 16).equals("09")) {
                                currentMinute = Integer.valueOf(currentTime.substring(15, 16));
                            } else {
                                currentMinute = Integer.valueOf(currentTime.substring(14, 16));
                            }
                            // The fields are compared in order from year to minute, and the post
                            // happens only when the chosen time is strictly later. A chosen 10:30
                            // against a current 10:30 shows the toast, while 10:31 posts.
                            if (setYear > currentYear) {
                                postStatusToServer(reportType, selectionType, appointStatus);
                            } else if (setYear == currentYear) {
                                if (setMonth > currentMonth) {
                                    postStatusToServer(reportType, selectionType, appointStatus);
                                } else if (setMonth == currentMonth) {
                                    if (setDay > currentDay) {
                                        postStatusToServer(reportType, selectionType, appointStatus);
                                    } else if (setDay == currentDay) {
                                        if (setHour > currentHour) {
                                            postStatusToServer(reportType, selectionType, appointStatus);
                                        } else if (setHour == currentHour) {
                                            if (setMinute > currentMinute) {
                                                postStatusToServer(reportType, selectionType, appointStatus);
                                            } else {
                                                Toast.makeText(getApplicationContext(), "请选择当前时间之后", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(getApplicationContext(), "请选择当前时间之后", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), "请选择当前时间之后", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "请选择当前时间之后", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "请选择当前时间之后", Toast.LENGTH_SHORT).show();
                            }
                        } else if (priceType == 2) {// 已到店
                            appointStatus = 4;
                            postStatusToServer(reportType, selectionType, appointStatus);
                        } else if (noType == 100) {
                            appointStatus = 4;
                            postStatusToServer(reportType, selectionType, appointStatus);
                        }
                    } else { // 设为无效或未到店
                        if (priceType == 0 && noType == 0) {// 设为无效
                            appointStatus = 1;
                        } else if (priceType == 2) {// 未到店
                            appointStatus = 3;
                        } else if (noType == 100) {
                            appointStatus = 3;
                        }
                        postStatusToServer(reportType, selectionType, appointStatus);
                    }
                }
            }

        });
        // For enquiry OK, the hint and title keep the layout's defaults; every other mode gets the
        // optional-remark hint and a title that matches the action.
        baojiaEditText = (EditText) view.findViewById(R.id.baojia_et);
        if (reportType.equals("priceenquiry")) {
            if (selectionType.equals("cancel")) {
                baojiaEditText.setHint("(选填)为此客户添加备注");
                titletv.setText("取消报价");
            }
        } else {
            baojiaEditText.setHint("(选填)为此客户添加备注");
            if (selectionType.equals("cancel")) {
                if (priceType == 2) {
                    titletv.setText("设为未到店");
                } else {
                    titletv.setText("设为无效");
                }
            } else {
                if (priceType == 2) {
                    titletv.setText("设为已到店");
                } else {
                    titletv.setText("确认受理");
                }
            }
        }
        // Choosing an item copies its content into the note, moves the cursor to the end and hides
        // the list, resetting the toggle state.
        huayuListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FixRecord fix = (FixRecord) genJinhuayuListViewAdapter.getItem(position);
                baojiaEditText.setText(fix.getContent());
                baojiaEditText.setSelection(baojiaEditText.getText().toString().length());
                huayuListView.setVisibility(View.GONE);
                listviewshow = false;
            }
        });

        // The button toggles the list container and the list together, keeping listviewshow in
        // step with what is shown.
        baojiahuayuButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listviewshow) {
                    huayuView.setVisibility(View.GONE);
                    huayuListView.setVisibility(View.GONE);
                    listviewshow = false;
                } else {
                    huayuView.setVisibility(View.VISIBLE);
                    huayuListView.setVisibility(View.VISIBLE);
                    listviewshow = true;
                }
            }
        });

    }

    /**
     * Adds an empty changing listener to the wheel
     * 
     * @param wheel
     *            the wheel
     * @param label
     *            the wheel label
     */
    private void addChangingListener(final WheelView wheel, final String label) {
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });
    }

    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The year wheel's index is added to the current year, so index 0 means this year and
        // index 1 means next year.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The day is clamped before the date is formatted, so ymd never names a day beyond the end
        // of the month.
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(maxDays, day.getCurrentItem() + 1));
        // The new day adapter highlights the clamped day; it is rebuilt on every change because
        // the number of days depends on both year and month.
        day.setViewAdapter(new DayNumericAdapter(this, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1));
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
        SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
        // ymd is kept as "yyyy-MM-dd" for the hour and minute listeners, which prepend it to the
        // time part.
        ymd = shortSdf.format(calendar.getTime());
        yuyuetime_tv.setText(new StringBuilder(shortSdf.format(calendar.getTime())).append(" ").append(hours.getCurrentItem()).append(":")
                .append(String.format("%02d", mins.getCurrentItem())));
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        df.format(calendar.getTime());
    }

    /**
     * If there is a network, this starts both the status update and the log entry, each guarded by
     * its own busy flag. Without a network it only shows a toast and starts nothing.
     */
    private void postStatusToServer(String reportType, String selectionType, int priceType) {
        if (CSTNet.getNetType(getApplicationContext()) != 0) {// 有可用网络
            if (!busy) {
                busy = true;
                progressBar.setVisibility(View.VISIBLE);
                new Thread(requestThread).start();
            }
            // Both report types start the same log runnable, which chooses its own parameters from
            // reporttype.
            if (reportType.equals("priceenquiry")) {
                if (!fixbusy) {
                    fixbusy = true;
                    progressBar.setVisibility(View.VISIBLE);
                    new Thread(fixRecordThread).start();
                }
            } else {
                if (!fixbusy) {
                    fixbusy = true;
                    progressBar.setVisibility(View.VISIBLE);
                    new Thread(fixRecordThread).start();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
        }
    }

    // 根据条目数设置话术列表的高度
    private void addListView() {
        // Sets the list height from its item count: height = count × 150 × density / 2 pixels. For
        // example, 4 items at density 2.0 give 600 px, and at density 3.0 give 900 px.
        int size = huayuListView.getCount();
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(metric); // 取得窗口属性（分辨率）
        float densityd = metric.density;
        double dp = densityd / 2.0;
        int totalHeight = (int) ((size * 150) * dp);
        LayoutParams params = huayuListView.getLayoutParams();
        params.height = totalHeight;
        huayuListView.setLayoutParams(params);
        // On ACTION_DOWN the parent ScrollView is told not to intercept, so the list can scroll
        // inside it; interception is turned back on only on ACTION_CANCEL. Returning false lets
        // the list handle the event as usual.
        huayuListView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setParentScrollAble(false);// 子控件一被点击就禁止父 ScrollView拦截相关事件。
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setParentScrollAble(true);

                    break;
                }
                return false;
            }
        });

    }

    private void setParentScrollAble(boolean flag) { // 决定父控件是否取拦截事件
        // Passing !flag means setParentScrollAble(false) disallows interception by the ScrollView
        // and true allows it again.
        scroll_sv.requestDisallowInterceptTouchEvent(!flag);
    }

    /**
     * Posts a follow-up log entry for the item; its prefix and type describe the status change,
     * and the reply arrives in UIHandler as message 16.
     */
    class FixRecordThread implements Runnable {
        public void run() {
            Message msg = new Message();
            try {
                String api = "http://203.0.113.10/5/index.php?mod=user&code=saddlog";
                List<NameValuePair> parames = new ArrayList<NameValuePair>();
                parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
                parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
                if (reporttype.equals("priceenquiry")) {
                    parames.add(new BasicNameValuePair("id", saleWorkBenchPriceEnquiryListItem.getId()));
                    parames.add(new BasicNameValuePair("uid", saleWorkBenchPriceEnquiryListItem.getUid()));
                    // The enquiry prefix follows the priceStatus field, 1 or 2; any other value
                    // adds no prefix.
                    if (priceStatus == 1) {
                        parames.add(new BasicNameValuePair("prefix", "【已报价】"));
                    } else if (priceStatus == 2) {
                        parames.add(new BasicNameValuePair("prefix", "【无效询价】"));
                    }
                    parames.add(new BasicNameValuePair("type", "1"));
                } else {// 试驾预约订单
                    parames.add(new BasicNameValuePair("id", saleWorkBenchDriveAppointListItem.getId()));
                    parames.add(new BasicNameValuePair("uid", saleWorkBenchDriveAppointListItem.getUid()));

                    // 设置跟进评论prefix 1:无效预约 2:确认预约 3:未到店 4:已到店
                    if (appointStatus == 1) {// 无效预约
                        parames.add(new BasicNameValuePair("prefix", "【无效预约】"));
                    } else if (appointStatus == 2) {// 确认预约
                        parames.add(new BasicNameValuePair("prefix", "【确认预约】"));
                    } else if (appointStatus == 3) {// 未到店
                        parames.add(new BasicNameValuePair("prefix", "【未到店】"));
                    } else if (appointStatus == 4) {// 已到店
                        parames.add(new BasicNameValuePair("prefix", "【已到店】"));
                    }
                    parames.add(new BasicNameValuePair("type", "2"));
                }
                // 判断评论是否为空 为空，则用默认
                if (price != null && !price.trim().equals("")) {
                    parames.add(new BasicNameValuePair("content", price));
                } else {
                    parames.add(new BasicNameValuePair("content", "无备注"));
                }
                // The poster's name comes from the "name" key in default shared preferences, with
                // an empty string when it is missing.
                String userName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("name", "");
                parames.add(new BasicNameValuePair("name", userName));
                String temp = Netlibrary.PostData2Url(api, parames);
                fixBackReturn = JsonHelper.toSendFeedBackReturn(temp);
                msg.what = 16;
            } catch (Exception e) {
                msg.obj = e.getMessage();
                msg.what = 30;
                return;
            } finally {
                // 发送消息到Handler
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Posts the status change itself to one of two endpoints, chosen by reporttype; the reply
     * arrives in UIHandler as message 4.
     */
    class RequestThread implements Runnable {
        public void run() {
            Message msg = new Message();
            try {
                if (reporttype.equals("priceenquiry")) {
                    String api = "http://203.0.113.10/5/index.php?mod=ask&code=update";
                    List<NameValuePair> parames = new ArrayList<NameValuePair>();
                    parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
                    parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
                    parames.add(new BasicNameValuePair("id", saleWorkBenchPriceEnquiryListItem.getId()));
                    // The note text is sent as the price field for both quoting and cancelling,
                    // together with the requested priceStatus.
                    parames.add(new BasicNameValuePair("baojia", price));
                    parames.add(new BasicNameValuePair("status", String.valueOf(priceStatus)));
                    String temp = Netlibrary.PostData2Url(api, parames);
                    sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
                } else {
                    String api = "http://203.0.113.10/5/index.php?mod=prom&code=update";
                    List<NameValuePair> parames = new ArrayList<NameValuePair>();
                    parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
                    parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
                    // The role code is read again from preferences; "3" and "6" are the only
                    // values sent as menuid.
                    String roleCode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("rolecode", "");
                    if (roleCode.equals("3") || roleCode.equals("6")) {
                        parames.add(new BasicNameValuePair("menuid", roleCode));
                    }
                    parames.add(new BasicNameValuePair("id", saleWorkBenchDriveAppointListItem.getId()));
                    parames.add(new BasicNameValuePair("status", String.valueOf(appointStatus)));
                    // The appointment time is sent only with the first confirmation of a pending
                    // item, using the text the wheels last wrote.
                    if (priceType == 0 && noType == 0) {// 预约时间
                        parames.add(new BasicNameValuePair("yuyueday", yuyuetime_tv.getText().toString()));
                    }
                    String temp = Netlibrary.PostData2Url(api, parames);
                    sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
                }
                msg.what = 4;
            } catch (Exception e) {
                msg.obj = e.getMessage();
                msg.what = 30;
                return;
            } finally {
                // 发送消息到Handler
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Fetches the list for the popup; the handler fills huayuListView from the result on message
     * 19.
     */
    class BaoJiaHuaYuThread implements Runnable {// 获取报价话术
        public void run() {
            Message msg = new Message();
            try {
                String api = "http://203.0.113.10/5/index.php?mod=ask&code=speech";
                List<NameValuePair> parames = new ArrayList<NameValuePair>();
                parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
                parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
                String temp = Netlibrary.PostData2Url(api, parames);
                saleWorkBenchPriceEnquiryDialogListReturn = JsonHelper.toSaleWorkBenchPriceEnquiryDialogListReturn(temp);
                msg.what = 19;
            } catch (Exception e) {
                msg.obj = e.getMessage();
                msg.what = 30;
                return;
            } finally {
                // 发送消息到Handler
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Highlights the wheel item whose index equals currentValue by colouring it; getItem records
     * the index being built so configureTextView can compare the two.
     */
    private class DateNumericAdapter extends NumericWheelAppointAdapter {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        /**
         * Constructor
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // currentValue is an index, not a year, so for the year wheel 0 highlights the current
            // year.
            if (this.currentItem == this.currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            this.currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * This is the same highlighting as DateNumericAdapter, applied to the month labels;
     * currentValue is the zero-based current month.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        /**
         * Constructor
         */
        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.currentValue = current;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (this.currentItem == this.currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * This is the same highlighting for the day wheel; updateDays passes the clamped day's
     * zero-based index as currentValue.
     */
    private class DayNumericAdapter extends DayNumericWheelAdapter {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        /**
         * Constructor
         */
        public DayNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(final TextView view) {
            super.configureTextView(view);
            if (this.currentItem == this.currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(final int index, final View cachedView, final ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * Handles the replies of all three runnables on the thread that created it: 4 is the status
     * update, 16 the log entry, 19 the list fetch and 30 any failure.
     */
    class UIHandler extends Handler {
        /**
         * The no-argument constructor binds to the current thread's looper; initData creates the
         * handler during onCreate, so replies are handled on the main thread.
         */
        public UIHandler() {
        }

        @SuppressLint("HandlerLeak")
        public UIHandler(Looper L) {
            super(L);
        }

        public void handleMessage(Message msg) {
            // 消息号
            switch (msg.what) {
            case 4:
                busy = false;
                progressBar.setVisibility(View.GONE);
                // A sys block with ret equal to 100 counts as success; anything else, including a
                // missing sys block, shows the request-error toast.
                if (sendFeedBackReturn.getSys() != null && 100 == sendFeedBackReturn.getSys().getRet()) {

                    // Once a change succeeds, the action row is hidden; only a successful first
                    // confirmation below shows it again.
                    fix_ll.setVisibility(View.GONE);
                    if (reporttype.equals("priceenquiry")) {
                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                        }
                        saleWorkBenchPriceEnquiryListItem.setRemarks(price);
                        // The invalid-enquiry update applies only when the item was pending; a
                        // quote (priceStatus 1) updates the price row from any state.
                        if (priceType == 0 && priceStatus == 2) {
                            genjinView.setVisibility(View.VISIBLE);
                            beizhu_tv.setText(price);
                            fix_tv.setText("无效询价");
                        }
                        if (priceStatus == 1) {
                            baojia_ll.setVisibility(View.VISIBLE);
                            weibaojia_tv.setText(price);
                            fix_tv.setText("已报价");
                        }
                    } else {
                        // For a pending appointment, a successful invalidation or confirmation
                        // updates the label. For a confirmation, noType is set to 100 and the
                        // action row comes back with arrival labels, so the next click takes the
                        // arrival branch while priceType stays 0.
                        if (priceType == 0) {
                            if (appointStatus == 1) {// 无效预约
                                gueststatus_ll.setVisibility(View.VISIBLE);
                                fix_tv.setText("已取消");
                            } else if (appointStatus == 2) {// 确认预约
                                gueststatus_ll.setVisibility(View.VISIBLE);
                                fix_tv.setText("已受理");
                                noType = 100;
                                fix_ll.setVisibility(View.VISIBLE);
                                cancelButton.setText("未到店");
                                okButton.setText("已到店");
                            } else if (noType == 100) {
                                if (appointStatus == 3) {// 未到店
                                    gueststatus_ll.setVisibility(View.VISIBLE);
                                    fix_tv.setText("未到店");
                                } else if (appointStatus == 4) {// 已到店
                                    gueststatus_ll.setVisibility(View.VISIBLE);
                                    fix_tv.setText("已到店");
                                }
                            }
                            saleWorkBenchDriveAppointListItem.setRemarks(price);
                            beizhu_tv.setText(price);
                        } else if (priceType == 2) {
                            if (appointStatus == 3) {// 未到店
                                gueststatus_ll.setVisibility(View.VISIBLE);
                                fix_tv.setText("未到店");
                            } else if (appointStatus == 4) {// 已到店
                                gueststatus_ll.setVisibility(View.VISIBLE);
                                fix_tv.setText("已到店");
                            }
                            saleWorkBenchDriveAppointListItem.setRemarks(price);
                            beizhu_tv.setText(price);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
                }
                break;
            case 16:
                // A successful log entry also dismisses the popup, so whichever of the two replies
                // arrives first closes it.
                fixbusy = false;
                progressBar.setVisibility(View.GONE);
                if (fixBackReturn.getSys() != null && 100 == fixBackReturn.getSys().getRet()) {
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
                }
                break;
            case 19:
                baojiahuayubusy = false;
                if (saleWorkBenchPriceEnquiryDialogListReturn.getSys() != null && 100 == saleWorkBenchPriceEnquiryDialogListReturn.getSys().getRet()) {
                    // An empty list shows a toast and keeps the previous adapter; a non-empty one
                    // replaces the adapter and resizes the list with addListView.
                    if (saleWorkBenchPriceEnquiryDialogListReturn.getItems().size() > 0) {
                        genJinhuayuListViewAdapter = new BaoJiaHuaYuListViewAdapter(getApplicationContext(), saleWorkBenchPriceEnquiryDialogListReturn.getItems());
                        huayuListView.setAdapter(genJinhuayuListViewAdapter);
                        addListView();
                    } else {
                        Toast.makeText(getApplicationContext(), "亲，还没有报价话术，快去后台添加吧！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
                }
                break;
            case 30:
                // Code 30 does not record which runnable failed, so all three busy flags are
                // cleared and any action can be retried.
                busy = false;
                fixbusy = false;
                baojiahuayubusy = false;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
