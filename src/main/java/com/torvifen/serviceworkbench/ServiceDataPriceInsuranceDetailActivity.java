/*
 * Shows one insurance price enquiry, passed in through the launching Intent, as a detail screen
 * and lets the user mark it invalid. initView binds the widgets and click listeners. initData then
 * reads the Intent extras, renders each coverage flag as 是/否 and picks which sections to show from
 * the pricetype extra. Tapping cancel opens a popup whose send button stores the typed text in
 * price; postStatusToServer then starts two background Runnables, one posting the status change
 * and one posting a follow-up log entry. Both report to UIHandler on the main thread, which clears
 * their busy flags, hides the progress bar and updates the views.
 */
package com.torvifen.serviceworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is the single click listener for every bound view, and onClick dispatches on the
 * view id.
 */
public class ServiceDataPriceInsuranceDetailActivity extends Activity
    implements OnClickListener {
  private ImageButton goback, close;
  private ImageView callButton, buystatusarrow;
  private Button userpicButton, cancelButton, okButton, sendpriceButton;
  /**
   * busy guards RequestThread and fixbusy guards FixRecordThread, so repeated send taps don't
   * start a second request of the same kind while one is running. Only UIHandler clears them, when
   * a result or error message arrives.
   */
  private boolean busy = false, fixbusy = false;
  /**
   * Set to true whenever this screen starts another activity or opens the call prompt; onResume
   * uses it to decide whether to reload the remark, then always resets it to false.
   */
  private boolean gotoNext = false;
  // 控件
  private TextView pricetime, titletv, carstyle_tv, chepai_tv, buytime_tv, buy_tv, beizhu_tv,
      name_tv, weibaojia_tv, fix_tv, baojia_tv, jinshen_tv, huaheng_tv, fadongji_tv, ziran_tv,
      xinzen_tv, boli_tv, buji_tv, chesun_tv, qiangdao_tv, chenyuanxian_tv, third_tv;
  private View baojia_ll, gueststatus_ll, beizhu_ll, fix_ll, buystatus_ll;

  private ProgressBar progressBar;
  // handle
  private UIHandler handler;

  /**
   * remarks holds the current follow-up text. It is seeded from the item's mark in initData,
   * replaced by the database value in onResume, and forwarded to the remark-editing screen.
   */
  private String reporttype, remarks;
  private String dtype;
  // 请求
  private RequestThread requestThread;
  private FixRecordThread fixRecordThread;
  /**
   * Supplies the aid and advid request parameters and is forwarded unchanged to every screen
   * started from here.
   */
  private MainReturn returnResult;// 本用户基本信息参数
  /**
   * Written by the worker threads before they post their message and read by UIHandler when that
   * message arrives, so they are only valid inside the matching handler case.
   */
  private SendFeedBackReturn sendFeedBackReturn, fixBackReturn;// 返回结果

  private EditText baojiaEditText;
  private PopupWindow mPopupWindow;

  /**
   * priceStatus is the type value RequestThread sends and is set to 2 by the cancel button.
   * priceType comes from the pricetype extra and selects which layout sections initData shows.
   */
  private int priceStatus, noType, priceType, position, appointStatus;

  private TextView jiaoqiangxiao_tv;

  private SaleReportUserReportItem reportListItem;
  /**
   * The enquiry being shown. It is required, because initData dereferences it without a null
   * check, and it is forwarded to the quote and buy-status screens.
   */
  private SaleWorkBenchPriceEnquiryListItem saleWorkBenchPriceEnquiryListItem;
  /**
   * Trimmed text from the popup's edit field. It is used as the log content and is shown
   * afterwards in the remark or quote view.
   */
  private String price;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.priceinsurancedetail);

    // initView must run first, because initData writes into the views it looks up.
    initView();
    initData();
  }

  /**
   * Looks up the layout's widgets and registers this activity as click listener for the back,
   * call, user, cancel, ok, buy-status and remark views. The popup's widgets are bound later in
   * initPopupWindow, because they live in a separately inflated layout.
   */
  public void initView() {
    buystatusarrow = (ImageView) findViewById(R.id.buystatusarrow);
    goback = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
    callButton = (ImageView) findViewById(R.id.callphoneicon);
    userpicButton = (Button) findViewById(R.id.userpic);
    cancelButton = (Button) findViewById(R.id.cancelbutton);
    okButton = (Button) findViewById(R.id.okbutton);
    pricetime = (TextView) findViewById(R.id.pricetime);
    carstyle_tv = (TextView) findViewById(R.id.carstyle_tv);
    chepai_tv = (TextView) findViewById(R.id.chepai_tv);
    buytime_tv = (TextView) findViewById(R.id.buytime_tv);

    jiaoqiangxiao_tv = (TextView) findViewById(R.id.jiaoqiangxiao_tv);
    third_tv = (TextView) findViewById(R.id.third_tv);
    chenyuanxian_tv = (TextView) findViewById(R.id.chenyuanxian_tv);
    chesun_tv = (TextView) findViewById(R.id.chesun_tv);
    qiangdao_tv = (TextView) findViewById(R.id.qiangdao_tv);
    boli_tv = (TextView) findViewById(R.id.boli_tv);
    buji_tv = (TextView) findViewById(R.id.buji_tv);
    ziran_tv = (TextView) findViewById(R.id.ziran_tv);
    xinzen_tv = (TextView) findViewById(R.id.xinzen_tv);
    jinshen_tv = (TextView) findViewById(R.id.jinshen_tv);
    huaheng_tv = (TextView) findViewById(R.id.huahen_tv);
    fadongji_tv = (TextView) findViewById(R.id.fadongji_tv);

    name_tv = (TextView) findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
    baojia_tv = (TextView) findViewById(R.id.baojia_tv);
    weibaojia_tv = (TextView) findViewById(R.id.weibaojia_tv);
    fix_tv = (TextView) findViewById(R.id.fix_tv);
    buy_tv = (TextView) findViewById(R.id.buy_tv);
    beizhu_tv = (TextView) findViewById(R.id.beizhu_tv);

    baojia_ll = findViewById(R.id.baojia_ll);
    gueststatus_ll = findViewById(R.id.gueststatus_ll);
    beizhu_ll = findViewById(R.id.beizhu_ll);
    fix_ll = findViewById(R.id.fix_ll);
    buystatus_ll = findViewById(R.id.buystatus_ll);

    goback.setOnClickListener(this);
    callButton.setOnClickListener(this);
    userpicButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    okButton.setOnClickListener(this);
    buystatus_ll.setOnClickListener(this);
    beizhu_ll.setOnClickListener(this);
    // Made visible by postStatusToServer and hidden again by UIHandler.
    progressBar = (ProgressBar) findViewById(R.id.login_processbar);

  }

  /**
   * getExtras() must be non-null and must carry the enquiry item; otherwise the first getter call
   * on it throws.
   */
  public void initData() {
    returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
    priceType = getIntent().getExtras().getInt("pricetype");
    position = getIntent().getExtras().getInt("position");
    // The report item and dtype are read only when position is exactly 1000; otherwise they stay
    // null. position itself is always forwarded to the quote and buy-status screens.
    if (position == 1000) {
      reportListItem =
          (SaleReportUserReportItem) getIntent().getExtras().getSerializable(
              "saleReportUserReportItem");
      dtype = getIntent().getExtras().getString("dtype");
    }
    saleWorkBenchPriceEnquiryListItem =
        (SaleWorkBenchPriceEnquiryListItem) getIntent().getExtras().getSerializable(
            "saleWorkBenchPriceEnquiryListItem");

    // Each text field is set only when the value is non-null, so a missing value leaves the
    // layout's default text in place.
    if (saleWorkBenchPriceEnquiryListItem.getXunjiadate() != null) {
      pricetime.setText(saleWorkBenchPriceEnquiryListItem.getXunjiadate());
    }
    if (saleWorkBenchPriceEnquiryListItem.getModel() != null) {
      carstyle_tv.setText(saleWorkBenchPriceEnquiryListItem.getModel());
    }
    if (saleWorkBenchPriceEnquiryListItem.getChepai() != null) {
      chepai_tv.setText(saleWorkBenchPriceEnquiryListItem.getChepai());
    }
    if (saleWorkBenchPriceEnquiryListItem.getBuytime() != null) {
      buytime_tv.setText(saleWorkBenchPriceEnquiryListItem.getBuytime());
    }
    if (saleWorkBenchPriceEnquiryListItem.getContact() != null) {
      name_tv.setText(saleWorkBenchPriceEnquiryListItem.getContact());
    }

    // The amount is shown with a 万 suffix, built by string concatenation.
    third_tv.setText(saleWorkBenchPriceEnquiryListItem.getSanjian() + "万");

    // Each coverage flag shows 是 only when it equals exactly "1". Any other value, including "2",
    // shows 否 in a different colour. A null flag throws here, because equals is called on the
    // getter's result.
    if (saleWorkBenchPriceEnquiryListItem.getJiaoqiang().equals("1")) {
      jiaoqiangxiao_tv.setText("是");
    } else {
      jiaoqiangxiao_tv.setText("否");
      jiaoqiangxiao_tv.setTextColor(this.getApplicationContext().getResources()
          .getColor(com.baidu.navisdk.R.id.mainView));
    }
    if (saleWorkBenchPriceEnquiryListItem.getChengyuan().equals("1")) {
      chenyuanxian_tv.setText("是");
    } else {
      chenyuanxian_tv.setText("否");
      chenyuanxian_tv.setTextColor(this.getApplicationContext().getResources()
          .getColor(com.baidu.navisdk.R.id.mainView));
    }

    if (saleWorkBenchPriceEnquiryListItem.getChesun().equals("1")) {
      chesun_tv.setText("是");
    } else {
      chesun_tv.setText("否");
      chesun_tv.setTextColor(this.getApplicationContext().getResources()
          .getColor(com.baidu.navisdk.R.id.mainView));
    }
    if (saleWorkBenchPriceEnquiryListItem.getDaoqiang().equals("1")) {
      qiangdao_tv.setText("是");
    } else {
      qiangdao_tv.setText("否");
      qiangdao_tv.setTextColor(this.getApplicationContext().getResources()
          .getColor(com.baidu.navisdk.R.id.mainView));
    }
    if (saleWorkBenchPriceEnquiryListItem.getBoli().equals("1")) {
      boli_tv.setText("是");
    } else {
      boli_tv.setText("否");
      boli_tv.setTextColor(this.getApplicationContext().getResources()
          .getColor(com.baidu.navisdk.R.id.mainView));
    }
    if (saleWorkBenchPriceEnquiryListItem.getBuji().equals("1")) {
      buji_tv.setText("是");
    } else {
      buji_tv.setText("否");
      buji_tv.setTextColor(this.getApplicationContext().getResources()
          .getColor(com.baidu.navisdk.R.id.mainView));
    }
    if (saleWorkBenchPriceEnquiryListItem.getZiran().equals("1")) {
      ziran_tv.setText("是");
    } else {
      ziran_tv.setText("否");
      ziran_tv.setTextColor(this.getApplicationContext().getResources()
          .getColor(com.baidu.navisdk.R.id.mainView));
    }
    if (saleWorkBenchPriceEnquiryListItem.getXinzen().equals("1")) {
      xinzen_tv.setText("是");
    } else {
      xinzen_tv.setText("否");
      xinzen_tv.setTextColor(this.getApplicationContext().getResources()
          .getColor(com.baidu.navisdk.R.id.mainView));
    }
    if (saleWorkBenchPriceEnquiryListItem.getJinshen().equals("1")) {
      jinshen_tv.setText("是");
    } else {
      jinshen_tv.setText("否");
      jinshen_tv.setTextColor(this.getApplicationContext().getResources()
          .getColor(com.baidu.navisdk.R.id.mainView));
    }
    if (saleWorkBenchPriceEnquiryListItem.getHuahen().equals("1")) {
      huaheng_tv.setText("是");
    } else {
      huaheng_tv.setText("否");
      huaheng_tv.setTextColor(this.getApplicationContext().getResources()
          .getColor(com.baidu.navisdk.R.id.mainView));
    }
    if (saleWorkBenchPriceEnquiryListItem.getFadongji().equals("1")) {
      fadongji_tv.setText("是");
    } else {
      fadongji_tv.setText("否");
      fadongji_tv.setTextColor(this.getApplicationContext().getResources()
          .getColor(com.baidu.navisdk.R.id.mainView));
    }

    // The call icon is hidden when the phone is null, empty or the literal text "null". onClick
    // repeats the same three-way check before dialing.
    if (saleWorkBenchPriceEnquiryListItem.getPhone() == null
        || saleWorkBenchPriceEnquiryListItem.getPhone().equals("")
        || saleWorkBenchPriceEnquiryListItem.getPhone().equals("null")) {
      callButton.setVisibility(View.GONE);
    }

    // priceType 0 shows the pending status row and hides the remark row. Type 1 shows the quote
    // text and enables the buy-status row. Type 3 shows the quote and the bought status, and type
    // 2 shows the invalid status. Any other value leaves the layout's defaults.
    if (priceType == 0) {
      fix_ll.setVisibility(View.VISIBLE);
      beizhu_ll.setVisibility(View.GONE);
      gueststatus_ll.setVisibility(View.VISIBLE);
      fix_tv.setText("待处理");
    } else if (priceType == 1) {
      baojia_ll.setVisibility(View.VISIBLE);
      if (saleWorkBenchPriceEnquiryListItem.getNewcontent() != null
          && !saleWorkBenchPriceEnquiryListItem.getNewcontent().equals("null")
          && !saleWorkBenchPriceEnquiryListItem.getNewcontent().equals("")) {
        // Both spellings of the line-break tag become newlines. The item itself is modified, so
        // the converted text travels with it when it is forwarded to the quote or buy-status
        // screen.
        if (saleWorkBenchPriceEnquiryListItem.getNewcontent().contains("<br />")) {
          saleWorkBenchPriceEnquiryListItem.setNewcontent(saleWorkBenchPriceEnquiryListItem
              .getNewcontent().replace("<br />", "\n"));
        }
        if (saleWorkBenchPriceEnquiryListItem.getNewcontent().contains("<br/>")) {
          saleWorkBenchPriceEnquiryListItem.setNewcontent(saleWorkBenchPriceEnquiryListItem
              .getNewcontent().replace("<br/>", "\n"));
        }
        weibaojia_tv.setText(saleWorkBenchPriceEnquiryListItem.getNewcontent());
      } else {
        // A null, empty or literal "null" quote shows the not-quoted text instead.
        weibaojia_tv.setText("未报价");
      }
      buystatus_ll.setClickable(true);
      buystatusarrow.setVisibility(View.VISIBLE);
      buy_tv.setText("设为已购");

    } else if (priceType == 3) {
      baojia_ll.setVisibility(View.VISIBLE);
      if (saleWorkBenchPriceEnquiryListItem.getNewcontent() != null
          && !saleWorkBenchPriceEnquiryListItem.getNewcontent().equals("null")
          && !saleWorkBenchPriceEnquiryListItem.getNewcontent().equals("")) {
        if (saleWorkBenchPriceEnquiryListItem.getNewcontent().contains("<br />")) {
          saleWorkBenchPriceEnquiryListItem.setNewcontent(saleWorkBenchPriceEnquiryListItem
              .getNewcontent().replace("<br />", "\n"));
        }
        if (saleWorkBenchPriceEnquiryListItem.getNewcontent().contains("<br/>")) {
          saleWorkBenchPriceEnquiryListItem.setNewcontent(saleWorkBenchPriceEnquiryListItem
              .getNewcontent().replace("<br/>", "\n"));
        }
        weibaojia_tv.setText(saleWorkBenchPriceEnquiryListItem.getNewcontent());
      } else {
        weibaojia_tv.setText("未报价");
      }
      gueststatus_ll.setVisibility(View.VISIBLE);
      fix_tv.setText("已购买");
    } else if (priceType == 2) {
      gueststatus_ll.setVisibility(View.VISIBLE);
      fix_tv.setText("无效询价");
    }

    // The mark is shown and copied into remarks only when it holds a real value; otherwise remarks
    // stays null until onResume reloads it.
    if (saleWorkBenchPriceEnquiryListItem.getMark() != null
        && !saleWorkBenchPriceEnquiryListItem.getMark().equals("null")
        && !saleWorkBenchPriceEnquiryListItem.getMark().equals("")) {
      remarks = saleWorkBenchPriceEnquiryListItem.getMark();
      beizhu_tv.setText(saleWorkBenchPriceEnquiryListItem.getMark());
    }
    // Each Runnable is created once and reused; every send wraps the same instance in a new
    // Thread.
    requestThread = new RequestThread();
    fixRecordThread = new FixRecordThread();
    // Network type 0 only triggers a warning toast; the screen still loads.
    if (CSTNet.getNetType(this.getApplicationContext()) == 0) {
      Toast.makeText(this.getApplicationContext(), this.getString(R.string.neterror),
          Toast.LENGTH_SHORT).show();
    }
    // Created on the main thread, so messages from the worker threads are handled there. The
    // worker threads skip posting if handler is null.
    handler = new UIHandler();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case com.baidu.navisdk.R.style.ListView_defListItem:
        onBack();
        break;

      case R.id.cancelbutton:
        // 2 is the type value RequestThread will send for marking the enquiry invalid. The popup
        // is anchored on the back button's window.
        priceStatus = 2;
        initPopupWindow(ServiceDataPriceInsuranceDetailActivity.this, goback);
        break;
      case R.id.okbutton:
        // Quoting is refused only when all twelve coverage flags equal "2". For example, eleven
        // flags at "2" and one at "1" passes the check and opens the quote screen. This check also
        // includes getSan, which initData does not display.
        if (saleWorkBenchPriceEnquiryListItem.getChengyuan().equals("2")
            && saleWorkBenchPriceEnquiryListItem.getChesun().equals("2")
            && saleWorkBenchPriceEnquiryListItem.getDaoqiang().equals("2")
            && saleWorkBenchPriceEnquiryListItem.getBoli().equals("2")
            && saleWorkBenchPriceEnquiryListItem.getSan().equals("2")
            && saleWorkBenchPriceEnquiryListItem.getBuji().equals("2")
            && saleWorkBenchPriceEnquiryListItem.getZiran().equals("2")
            && saleWorkBenchPriceEnquiryListItem.getXinzen().equals("2")
            && saleWorkBenchPriceEnquiryListItem.getJinshen().equals("2")
            && saleWorkBenchPriceEnquiryListItem.getHuahen().equals("2")
            && saleWorkBenchPriceEnquiryListItem.getFadongji().equals("2")
            && saleWorkBenchPriceEnquiryListItem.getJiaoqiang().equals("2")) {
          Toast.makeText(this.getApplicationContext(), "亲，没有险种可报价", Toast.LENGTH_SHORT).show();

          break;
        }
        // The quote screen receives the same item and context, and this activity finishes, so
        // going back from there does not return here.
        gotoNext = true;
        Intent intent =
            new Intent(this.getApplicationContext(), PriceInsuranceBaoJiaActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("pricetype", priceType);
        bundle.putInt("position", position);
        bundle.putString("fromin", "shouhou");
        bundle.putSerializable("returnResult", returnResult);
        bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", saleWorkBenchPriceEnquiryListItem);
        intent.putExtras(bundle);
        startActivity(intent);
        this.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
            R.anim.push_left_out);
        finish();
        break;
      case R.id.callphoneicon:
        gotoNext = true;
        // The phone is re-checked with the same three conditions used to hide the icon, so an
        // empty number never reaches the dialog.
        if (saleWorkBenchPriceEnquiryListItem.getPhone() != null
            && !saleWorkBenchPriceEnquiryListItem.getPhone().equals("")
            && !saleWorkBenchPriceEnquiryListItem.getPhone().equals("null")) {
          MobclickAgent.onEvent(this, "PriceInsuranceDetailActivity_callclick");
          DialogTips dialog = null;
          // The prompt includes the contact name when one is present; otherwise it shows only the
          // number.
          if (saleWorkBenchPriceEnquiryListItem.getContact() != null) {
            dialog =
                new DialogTips(this, "亲，是否拨打" + saleWorkBenchPriceEnquiryListItem.getContact()
                    + "的手机号：" + saleWorkBenchPriceEnquiryListItem.getPhone(), "确定", "取消", "提示",
                    true);
          } else {
            dialog =
                new DialogTips(this, "亲，是否拨打手机号："
                    + saleWorkBenchPriceEnquiryListItem.getPhone(), "确定", "取消", "提示", true);
          }
          dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              dialogInterface.dismiss();
              String str_uri = "tel:" + saleWorkBenchPriceEnquiryListItem.getPhone();
              gotoNext = true;
              // ACTION_CALL dials straight away without the dialer's own confirmation and needs
              // the CALL_PHONE permission at run time; the dialog above is the only confirmation
              // step.
              Intent callintent = new Intent(Intent.ACTION_CALL, Uri.parse(str_uri));
              startActivity(callintent);

            }

          });
          dialog.show();
        }

        break;
      case R.id.userpic:
        MobclickAgent.onEvent(this, "PriceInsuranceDetailActivity_userpicclick");
        gotoNext = true;
        Intent intent_1 =
            new Intent(this.getApplicationContext(), CSTServiceGuestDataActivity.class);
        Bundle bundle1 = new Bundle();
        bundle1.putString("reporttype", "shouhou");
        bundle1.putString("uid", saleWorkBenchPriceEnquiryListItem.getUid());
        bundle1.putSerializable("returnResult", returnResult);
        intent_1.putExtras(bundle1);
        startActivity(intent_1);
        this.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
            R.anim.push_left_out);
        break;
      // The remark screen gets the current remarks and ids. When the user comes back, onResume
      // reads the updated remark from the local database, not from an activity result.
      case R.id.beizhu_ll:// 添加跟进
        gotoNext = true;
        Intent intent_beizhu =
            new Intent(this.getApplicationContext(), ServiceGuestBeiZhuActivity.class);
        Bundle bundle_beizhu = new Bundle();
        bundle_beizhu.putString("remarks", remarks);
        bundle_beizhu.putInt("pricetype", priceType);
        bundle_beizhu.putString("uid", saleWorkBenchPriceEnquiryListItem.getUid());
        bundle_beizhu.putString("id", saleWorkBenchPriceEnquiryListItem.getId());
        bundle_beizhu.putString("reporttype", "priceinsurance");
        bundle_beizhu.putSerializable("returnResult", returnResult);
        intent_beizhu.putExtras(bundle_beizhu);
        startActivity(intent_beizhu);
        this.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
            R.anim.push_left_out);
        break;
      // Like the quote path, this opens the next screen and then finishes this one, so the enquiry
      // is reloaded by whichever screen the user returns to.
      case R.id.buystatus_ll:
        gotoNext = true;
        Intent intent_2 =
            new Intent(this.getApplicationContext(), SettingInsuranceDayActivity.class);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("pricetype", priceType);
        bundle2.putInt("position", position);
        bundle2.putString("reporttype", "priceinsurance");
        bundle2.putString("fromin", "shouhou");
        bundle2.putSerializable("saleWorkBenchPriceEnquiryListItem",
            saleWorkBenchPriceEnquiryListItem);
        bundle2.putSerializable("returnResult", returnResult);
        intent_2.putExtras(bundle2);
        startActivity(intent_2);
        this.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
            R.anim.push_left_out);
        finish();
        break;
      default:
        break;
    }

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean ret = false;
    // The back key goes through onBack, and the event is reported as handled; every other key gets
    // the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      onBack();
      ret = true;
    } else {
      ret = super.onKeyDown(keyCode, event);
    }
    return ret;
  }

  /**
   * Delegates to onBackPressed, which by default finishes the activity.
   */
  private void onBack() {
    ServiceDataPriceInsuranceDetailActivity.this.onBackPressed();

  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
    // Runs only after another screen or the call prompt was opened. It looks up the remark by the
    // logged-in user's id from the default preferences and the enquiry's uid. A null, empty or
    // "null" remark shows the add-follow-up placeholder in one colour; a real remark shows in
    // another. The result is written back into the item.
    if (gotoNext == true) {
      String userID =
          PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString(
              "id", "");
      CSTSQLiteDateBaseService dateBaseService =
          CSTSQLiteDateBaseService.getInstance(this.getApplicationContext());
      remarks =
          dateBaseService.getSerivceUserRemark(userID, saleWorkBenchPriceEnquiryListItem.getUid());
      if (remarks == null || remarks.equals("") || remarks.equals("null")) {
        beizhu_tv.setText("添加跟进记录");
        beizhu_tv.setTextColor(this.getApplicationContext().getResources()
            .getColor(com.baidu.navisdk.R.id.content_message));
      } else {
        beizhu_tv.setText(remarks);
        beizhu_tv.setTextColor(this.getApplicationContext().getResources()
            .getColor(com.baidu.navisdk.R.id.title_bar));

      }
      saleWorkBenchPriceEnquiryListItem.setRemarks(remarks);
    }
    // Cleared on every resume, so the first display after onCreate never queries the database.
    gotoNext = false;
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  /**
   * Builds a new full-screen popup from a freshly inflated layout each time cancel is tapped.
   * mPopupWindow and the popup widget fields always refer to the newest popup.
   */
  private void initPopupWindow(final Context context, View x) {
    View view = LayoutInflater.from(context).inflate(R.layout.cstguestaskpriceenquiry, null);
    mPopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    // A fully transparent background drawable. PopupWindow relies on it to handle outside touches
    // and the back key for dismissal.
    ColorDrawable dw = new ColorDrawable(0x00000000);
    mPopupWindow.setBackgroundDrawable(dw);
    mPopupWindow.setOutsideTouchable(true);
    mPopupWindow.setAnimationStyle(R.style.AnimTop);
    mPopupWindow.update();
    mPopupWindow.setTouchable(true);
    mPopupWindow.setFocusable(true);
    mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    if (!mPopupWindow.isShowing()) {
      mPopupWindow.showAtLocation(x, Gravity.TOP, 0, 0);
      mPopupWindow.setFocusable(false);
    }
    view.setFocusable(true);
    // The root view consumes clicks with an empty listener, so taps on the popup's background do
    // nothing.
    view.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {

      }
    });
    titletv = (TextView) view.findViewById(R.id.titlename);
    close = (ImageButton) view.findViewById(R.id.close);
    sendpriceButton = (Button) view.findViewById(R.id.sendprice_btn);
    close.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        mPopupWindow.dismiss();
      }
    });
    sendpriceButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // baojiaEditText is assigned further down in this method, but this listener only runs on a
        // later click, by which time the field is set.
        price = baojiaEditText.getText().toString().trim();
        postStatusToServer();
      }
    });
    baojiaEditText = (EditText) view.findViewById(R.id.baojia_et);
    // The title is always the mark-invalid text; only the input hint changes, and only for
    // priceType 0.
    titletv.setText("设为无效");

    if (priceType == 0) {
      baojiaEditText.setHint("(选填)为此用户添加备注");

    }
  }

  /**
   * When a network is available, it starts both requests in parallel, each only if its own flag is
   * clear. Both workers read the shared price, priceStatus and enquiry fields from their own
   * threads.
   */
  private void postStatusToServer() {
    if (CSTNet.getNetType(this.getApplicationContext()) != 0) {
      if (busy == false) {
        busy = true;
        progressBar.setVisibility(View.VISIBLE);
        new Thread(requestThread).start();
      }
      if (fixbusy == false) {
        fixbusy = true;
        progressBar.setVisibility(View.VISIBLE);
        new Thread(fixRecordThread).start();
      }
    } else {
      Toast.makeText(this.getApplicationContext(), this.getString(R.string.neterror),
          Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Posts a follow-up log entry for the enquiry, prefixed with the invalid-enquiry marker. On
   * success it parses the reply into fixBackReturn and sends message 16; any exception sends
   * message 30 with the exception text.
   */
  class FixRecordThread implements Runnable {
    @Override
    public void run() {
      Message msg = new Message();
      try {
        String api = "http://203.0.113.10/5/index.php?mod=user&code=aaddlog";
        List<NameValuePair> parames = new ArrayList<NameValuePair>();
        parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
        parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
        parames.add(new BasicNameValuePair("id", saleWorkBenchPriceEnquiryListItem.getId()));
        parames.add(new BasicNameValuePair("uid", saleWorkBenchPriceEnquiryListItem.getUid()));
        parames.add(new BasicNameValuePair("type", "1"));

        // Blank or null input is replaced by 无备注, so the content parameter is never empty.
        if (price != null && !price.trim().equals("")) {
          parames.add(new BasicNameValuePair("content", price));
        } else {
          parames.add(new BasicNameValuePair("content", "无备注"));
        }
        parames.add(new BasicNameValuePair("prefix", "【无效询价】"));
        // The author name comes from the default preferences and is an empty string when nothing
        // is stored.
        String userName =
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(
                "name", "");
        parames.add(new BasicNameValuePair("name", userName));
        String temp = Netlibrary.PostData2Url(api, parames);
        fixBackReturn = JsonHelper.toSendFeedBackReturn(temp);
        msg.what = 16;
      } catch (Exception e) {
        msg.obj = e.getMessage();
        msg.what = 30;
      } finally {
        // Runs on both the success and the failure path, so UIHandler always gets exactly one
        // message per run.
        if (handler != null) {
          handler.sendMessage(msg);
        }
      }
    }

  }

  /**
   * Posts the enquiry's status change with aid, id and priceStatus as the type. On success it
   * stores the parsed reply in sendFeedBackReturn and sends message 4; any exception sends message
   * 30.
   */
  class RequestThread implements Runnable {
    @Override
    public void run() {
      Message msg = new Message();
      try {
        String api = "http://203.0.113.10/5/index.php?mod=op&code=xjupdate";
        List<NameValuePair> parames = new ArrayList<NameValuePair>();
        parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
        parames.add(new BasicNameValuePair("id", saleWorkBenchPriceEnquiryListItem.getId()));
        // Concatenating with an empty string turns the int into text; for example, 2 becomes "2".
        parames.add(new BasicNameValuePair("type", priceStatus + ""));
        String temp = Netlibrary.PostData2Url(api, parames);
        sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
        msg.what = 4;
      } catch (Exception e) {
        msg.obj = e.getMessage();
        msg.what = 30;
        // The return still lets the finally block run, so the message 30 is posted before the
        // method exits.
        return;
      } finally {
        if (handler != null) {
          handler.sendMessage(msg);
        }
      }
    }

  }

  /**
   * Runs on the thread that created it and turns the workers' message codes into UI updates: 4 for
   * the status request, 16 for the log request and 30 for any failure.
   */
  class UIHandler extends android.os.Handler {

    public UIHandler() {}

    @SuppressLint("HandlerLeak")
    public UIHandler(Looper L) {
      super(L);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 4:
          busy = false;
          if (progressBar != null) progressBar.setVisibility(View.GONE);
          // A reply counts as success only when its sys part is present and its ret equals exactly
          // 100; anything else shows the request-error toast.
          if (sendFeedBackReturn.getSys() == null
              || 100 != sendFeedBackReturn.getSys().getRet()) {
            Toast.makeText(getApplicationContext(), getString(R.string.requesterror),
                Toast.LENGTH_SHORT).show();
          } else {
            fix_ll.setVisibility(View.GONE);
            // With priceStatus 1, the quote row shows the typed text. With 2, the popup closes,
            // the remark and status rows appear, the status reads 无效询价 and the remark shows the
            // typed text.
            if (priceStatus == 1) {
              baojia_ll.setVisibility(View.VISIBLE);
              weibaojia_tv.setText(price);
            } else if (priceStatus == 2) {
              if (mPopupWindow != null) mPopupWindow.dismiss();
              beizhu_ll.setVisibility(View.VISIBLE);
              gueststatus_ll.setVisibility(View.VISIBLE);
              fix_tv.setText("无效询价");
              beizhu_tv.setText(price);
            }
          }
          break;
        case 16:
          // A successful log post also closes the popup. Either request's success therefore
          // dismisses it, and dismissing an already closed popup has no effect.
          fixbusy = false;
          if (progressBar != null) progressBar.setVisibility(View.GONE);
          if (fixBackReturn.getSys() == null
              || 100 != fixBackReturn.getSys().getRet()) {
            Toast.makeText(getApplicationContext(), getString(R.string.requesterror),
                Toast.LENGTH_SHORT).show();
          } else {
            if (mPopupWindow != null) {
              mPopupWindow.dismiss();
            }
          }
          break;
        case 30:
          // Both flags are cleared, because message 30 does not say which request failed; either
          // request can then be sent again.
          busy = false;
          fixbusy = false;
          if (progressBar != null) progressBar.setVisibility(View.GONE);
          Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT)
              .show();
          break;
        default:
          break;
      }
    }
  }
}
