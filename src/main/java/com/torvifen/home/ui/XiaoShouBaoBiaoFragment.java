/*
 * Hosts one of three report child fragments in the xiaoshou_child_fragment container and lets the
 * user switch both which report is shown and its period. The radio group picks the child (sales,
 * user or business report), while the popup's three choices set reportType to "1", "2" or "3" and
 * rebuild whichever child the fragment field names. Every child is built from the userid,
 * returnResult and reportType held here, so the arguments constructor must have been used for
 * these to be set. The next button opens SaleManagerHomeActivity with returnResult, unless
 * managerGone hides it.
 */
package com.torvifen.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvifen.datasale.SaleManagerHomeActivity;
import com.torvifen.dealerreport.DealerReportBusinessReportFragment;
import com.torvifen.dealerreport.DealerReportUserReportFragment;
import com.torvifen.dealerreport.DealerReportXiaoShouHuiBaoFragment;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.umeng.analytics.MobclickAgent;

public class XiaoShouBaoBiaoFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "XiaoShouBaoBiaoFragment";
    protected View view;
    private RadioGroup radioGroup;
    LayoutInflater mInflater;
    /**
     * Period code handed to every child fragment; onClick sets "1" for day, "2" for month and "3"
     * for season, and it is kept across tab switches.
     */
    private String reportType = "1";//默认是日
    private RelativeLayout topselectionType;

    private PopupWindow mPopupWindow;
    private View mPopView;
    private TextView dayreport,monthreport,seasonreport;
    private TextView title;
    private String userid;
    private MainReturn returnResult;
    private boolean managerGone;
    /**
     * Key of the child currently shown, one of "xiaoshou", "userreport" or "businessreport";
     * goToFragment matches these exact strings, and any other value makes it commit nothing.
     */
    private String fragment = "xiaoshou";//默认是销售日报

    public XiaoShouBaoBiaoFragment() {

    }

    /**
     * Stores the values later passed to each child; through the no-arg constructor userid and
     * returnResult stay null, managerGone false and selectPosition 0.
     */
    public XiaoShouBaoBiaoFragment(Context context,String userid,MainReturn result,boolean managerGone,int selectPosition) {
        mActivity = getActivity();
        this.mContext = context;
        this.userid = userid;
        this.returnResult = result;
        this.managerGone = managerGone;
        this.selectPosition = selectPosition;
    }

    private Button nexttoButton;
    /**
     * Passed only to DealerReportXiaoShouHuiBaoFragment; the other two children never receive it.
     */
    private int selectPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        this.mInflater = inflater;
        this.view = inflater.inflate(R.layout.xiaoshoubaobiao, container, false);
        // Inflated with no parent because this view becomes the content of the PopupWindow, not
        // part of the fragment layout.
        this.mPopView = inflater.inflate(R.layout.fragment_news_pop,null);
        initView();
        return this.view;
    }

    public void initView() {
        this.topselectionType = (RelativeLayout) this.view.findViewById(R.id.xiaoshou_top_selection_type);
        this.topselectionType.setOnClickListener(this);
        this.nexttoButton = (Button) this.view.findViewById(R.id.nextto);
        this.nexttoButton.setOnClickListener(this);
        if (managerGone) {
            this.nexttoButton.setVisibility(View.GONE);
        }


        this.title = (TextView) this.view.findViewById(com.baidu.navisdk.R.style.AppBaseTheme);

        this.dayreport = (TextView) this.mPopView.findViewById(R.id.selection_one);
        this.dayreport.setOnClickListener(this);
        this.monthreport = (TextView) this.mPopView.findViewById(R.id.selection_two);
        this.monthreport.setOnClickListener(this);
        this.seasonreport = (TextView) this.mPopView.findViewById(R.id.selection_three);
        this.seasonreport.setOnClickListener(this);

        // The final true makes the popup focusable from the start, so it can take touches before
        // initPopWindow runs.
        this.mPopupWindow = new PopupWindow(this.mPopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss() {
            }
        });

        this.radioGroup = (RadioGroup)view.findViewById(R.id.salereport_radiogroup);

        // Each tab change replaces the child under the same TAG, discarding the previous one,
        // while reportType is left alone so the chosen period carries over to the new tab.
        this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // A fresh transaction is needed per change because a committed FragmentTransaction
                // cannot be committed again.
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();

                switch (checkedId) {
                    case R.id.dayreport:
                        MobclickAgent.onEvent(mContext,"SaleReportHomeActivity_dayclick");
                        fragment = "xiaoshou";
                        DealerReportXiaoShouHuiBaoFragment xiaoshouReportFragment = new DealerReportXiaoShouHuiBaoFragment(mContext,userid,reportType,returnResult, selectPosition);
                        ft.replace(R.id.xiaoshou_child_fragment, xiaoshouReportFragment, TAG);
                        // commitAllowingStateLoss lets the swap go ahead even after the host saved
                        // its state, at the cost of the swap not being restored later.
                        ft.commitAllowingStateLoss();
                        break;
                    case R.id.monthreport:
                        MobclickAgent.onEvent(mContext,"SaleReportHomeActivity_monthclick");

                        fragment = "userreport";
                        DealerReportUserReportFragment userReportFragment = new DealerReportUserReportFragment(mContext,userid,reportType,returnResult);
                        ft.replace(R.id.xiaoshou_child_fragment, userReportFragment, TAG);
                        ft.commitAllowingStateLoss();
                        break;
                    case R.id.seasonreport:
                        MobclickAgent.onEvent(mContext,"SaleReportHomeActivity_seasonclick");

                        fragment = "businessreport";
                        DealerReportBusinessReportFragment businessReportFragment = new DealerReportBusinessReportFragment(mContext,userid,reportType,returnResult);
                        ft.replace(R.id.xiaoshou_child_fragment, businessReportFragment, TAG);
                        ft.commitAllowingStateLoss();
                        break;
                }
            }

        });

        // Every new view starts on the sales child, but reportType keeps its last value, so a
        // recreated view shows sales with the period chosen earlier.
        fragment = "xiaoshou";
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        DealerReportXiaoShouHuiBaoFragment xiaoshouReportFragment = new DealerReportXiaoShouHuiBaoFragment(mContext,userid,reportType,returnResult, selectPosition);
        ft.replace(R.id.xiaoshou_child_fragment, xiaoshouReportFragment, TAG);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.mPageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.mPageName);
    }

    @Override
    public void onClick(View v) {
        // Clicks arrive both from the main layout and from the popup's three text views, since
        // initView registered this listener on all of them.
        switch (v.getId()) {
            case R.id.xiaoshou_top_selection_type:
                //按钮响应
                initPopWindow(this.mPopupWindow, v);
                break;
            case R.id.selection_one:
                //日
                this.reportType = "1";
                this.title.setText("销售日报");
                this.mPopupWindow.dismiss();
                goToFragment(fragment);
                break;
            case R.id.selection_two:
                //月
                this.reportType = "2";
                this.title.setText("销售月报");
                this.mPopupWindow.dismiss();
                goToFragment(fragment);
                break;
            case R.id.selection_three:
                //季
                this.reportType = "3";
                this.title.setText("销售季报");
                this.mPopupWindow.dismiss();
                goToFragment(fragment);
                break;
            case R.id.nextto:
                //下一页，跳转到销售数据里面去
                Intent intent = new Intent(this.mContext, SaleManagerHomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("returnResult", returnResult);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.mContext.startActivity(intent);
                ((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
                break;
        }
    }

    /**
     * Rebuilds the child named by the key with the current reportType; it builds each child the
     * same way as the radio listener, so the two must be changed together.
     */
    private void goToFragment(String fragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (fragment.equals("xiaoshou")) {
            DealerReportXiaoShouHuiBaoFragment xiaoshouReportFragment = new DealerReportXiaoShouHuiBaoFragment(mContext,userid,reportType, returnResult, selectPosition);
            ft.replace(R.id.xiaoshou_child_fragment, xiaoshouReportFragment, TAG);
            ft.commitAllowingStateLoss();
        } else if (fragment.equals("userreport")) {
            DealerReportUserReportFragment userReportFragment = new DealerReportUserReportFragment(mContext,userid,reportType,returnResult);
            ft.replace(R.id.xiaoshou_child_fragment, userReportFragment, TAG);
            ft.commitAllowingStateLoss();
        } else if (fragment.equals("businessreport")) {
            DealerReportBusinessReportFragment businessReportFragment = new DealerReportBusinessReportFragment(mContext,userid,reportType,returnResult);
            ft.replace(R.id.xiaoshou_child_fragment, businessReportFragment, TAG);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * The background is set before showing; ColorDrawable(0) is fully transparent.
     */
    private void initPopWindow(PopupWindow mPopWindow, View titleBaarView) {
        //设置背景颜色
        ColorDrawable dw = new ColorDrawable(0);
        mPopWindow.setBackgroundDrawable(dw);
        mPopWindow.showAsDropDown(titleBaarView,0,0);
        //设置动画
        mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
        //设置点击外部消失
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.update();
    }


    /**
     * Name reported to analytics by the paired onPageStart and onPageEnd calls in onResume and
     * onPause.
     */
    private final String mPageName = "XiaoShouBaoBiaoFragment";
    protected Activity mActivity;
    protected Context mContext;

}
