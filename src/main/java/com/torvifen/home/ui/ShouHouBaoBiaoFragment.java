/*
 * Shows an after-sale report screen in which a radio group picks which child report fragment fills
 * the shouhou_child_fragment container and a drop-down popup picks the report period. The two
 * choices are kept in shared fields: fragment names the current child kind ("shouhou",
 * "userreport" or "businessreport") and reportType holds the period code. A radio check builds a
 * child of the new kind with the current period, while a popup pick changes the period and
 * rebuilds the current kind through goToFragment. Page views and radio clicks are reported to the
 * Umeng analytics agent, and a button can open the after-sale manager activity.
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

import com.torvifen.dataaftersale.AfterSaleManagerHomeActivity;
import com.torvifen.dealerreport.AfterDealerReportBusinessReportFragment;
import com.torvifen.dealerreport.AfterDealerReportUserReportFragment;
import com.torvifen.dealerreport.DealerReportShouHouHuiBaoFragment;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.umeng.analytics.MobclickAgent;

/**
 * 售后报表页面：顶部选择报表周期，下方加载对应的子报表
 */
public class ShouHouBaoBiaoFragment extends Fragment implements View.OnClickListener {
    /**
     * Every child fragment is tagged with this same value, so each replace swaps out the single
     * child held in the container.
     */
    private static final String TAG = "ShouHouBaoBiaoFragment";
    /**
     * 从Activity传递过来的上下文
     */
    protected Context mContext;
    /**
     * 上下文
     */
    protected Activity mActivity;
    /**
     * 主要的布局
     */
    protected View view;
    /**
     * 周期选择器
     */
    private RelativeLayout topselectionType;
    /**
     * 周期选择器的popWindow
     */
    private PopupWindow mPopupWindow;
    /**
     * 周期选择器的布局
     */
    private View mPopView;
    /**
     * 周期选择器的日报
     */
    private TextView dayreport;
    /**
     * 周期选择器的月报
     */
    private TextView monthreport;
    /**
     * 周期选择器的季报
     */
    private TextView seasonreport;
    /**
     * radiogroup
     */
    private RadioGroup radioGroup;
    /**
     * 从Activity传递过来的用户id
     */
    private String userid;
    /**
     * 加载fragment的inflater
     */
    LayoutInflater mInflater;
    /**
     * 传过来的基础数据
     */
    private MainReturn returnResult;
    /**
     * 报表周期：1 日报，2 月报，3 季报
     */
    private String reportType = "1";
    /**
     * 加载的fragment
     */
    private String fragment = "shouhou";

    /**
     * 友盟统计用的页面名
     */
    private final String mPageName = "ShouHouBaoBiaoFragment";

    /**
     * 是否隐藏跳转到售后管理界面的按钮
     */
    private boolean managerGone;
    /**
     * 跳转到售后管理界面的按钮
     */
    private Button nexttoButton ;
    /**
     * 报表周期显示
     */
    private TextView title;

    /**
     * Passed through only to DealerReportShouHouHuiBaoFragment; the other two child kinds do not
     * receive it.
     */
    private int selectPosition = 0;

    /**
     * 覆写的初始化构造方法
     */
    public ShouHouBaoBiaoFragment() {
        // The framework re-creates fragments through this no-argument constructor, and fields set
        // only by the other constructor then keep their defaults.
        super();
    }

    /**
     * 主要的构造方法，从Activity传递一些会使用到的变量
     * @param context 上下文
     * @param uid 用户id
     * @param mainReturn 传过来的基础数据
     * @param managerGone 是否隐藏跳转到售后管理界面的按钮
     */
    public ShouHouBaoBiaoFragment(Context context, String uid, MainReturn mainReturn, boolean managerGone, int selectPosition) {
        // These values are stored before the view exists and are read later by initView, the click
        // handlers and goToFragment whenever a child fragment is built.
        super();
        mActivity = getActivity();
        mContext = context;
        userid = uid;
        returnResult = mainReturn;
        this.managerGone = managerGone;
        this.selectPosition = selectPosition;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        mInflater = inflater;
        view = inflater.inflate(R.layout.shouhoubaobiao, container, false);
        // The popup layout is inflated with no parent because it is hosted by the PopupWindow, not
        // by this fragment's view tree.
        mPopView = inflater.inflate(R.layout.fragment_news_pop, null);
        // initView must run after both inflations, because it looks up controls in both view and
        // mPopView.
        initView();

        return view;
    }

    /**
     * 初始化控件
     */
    public void initView(){
        // 报表周期的选择器
        topselectionType = (RelativeLayout)view.findViewById(R.id.shouhou_top_selection_type);
        topselectionType.setOnClickListener(this);
        nexttoButton = (Button)view.findViewById(R.id.nextto);
        nexttoButton.setOnClickListener(this);
        // The button is only hidden when managerGone is true and is otherwise left as the layout
        // defines it.
        if (managerGone) {
            nexttoButton.setVisibility(View.GONE);
        }
        title = (TextView)view.findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
        // 弹出框中的日报
        dayreport = (TextView)mPopView.findViewById(R.id.selection_one);
        dayreport.setText("售后日报");
        dayreport.setOnClickListener(this);
        monthreport = (TextView)mPopView.findViewById(R.id.selection_two);
        monthreport.setText("售后月报");
        monthreport.setOnClickListener(this);
        seasonreport = (TextView)mPopView.findViewById(R.id.selection_three);
        seasonreport.setText("售后季报");
        seasonreport.setOnClickListener(this);
        // Passing true as the last argument makes the popup focusable, so it takes touches and key
        // events while it is shown.
        mPopupWindow = new PopupWindow(mPopView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });

        radioGroup = (RadioGroup)view.findViewById(R.id.salereport_radiogroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A new transaction is started for each check, because a committed transaction
                // cannot be reused.
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                switch (checkedId) {


                    case R.id.dayreport:
                        MobclickAgent.onEvent(mContext, "SaleReportHomeActivity_dayclick");
                        // 默认就是售后日报
                        fragment = "shouhou";
                        DealerReportShouHouHuiBaoFragment shouhouReportFragment = new DealerReportShouHouHuiBaoFragment(mContext, userid, reportType, returnResult, selectPosition);
                        // Replace removes whatever child is in the container before adding the new
                        // one, so only one report is shown at a time.
                        ft.replace(R.id.shouhou_child_fragment, shouhouReportFragment, TAG);
                        // commitAllowingStateLoss lets the commit go through even after the state
                        // has been saved, at the cost of the change possibly not being restored.
                        ft.commitAllowingStateLoss();

                        break;

                    case R.id.monthreport:
                        MobclickAgent.onEvent(mContext, "SaleReportHomeActivity_monthclick");
                        fragment = "userreport";
                        AfterDealerReportUserReportFragment userReportFragment = new AfterDealerReportUserReportFragment(mContext, userid, reportType, returnResult);
                        ft.replace(R.id.shouhou_child_fragment, userReportFragment, TAG);
                        ft.commitAllowingStateLoss();

                        break;

                    case R.id.seasonreport:
                        MobclickAgent.onEvent(mContext, "SaleReportHomeActivity_seasonclick");
                        fragment = "businessreport";
                        AfterDealerReportBusinessReportFragment businessReportFragment = new AfterDealerReportBusinessReportFragment(mContext, userid, reportType, returnResult);
                        ft.replace(R.id.shouhou_child_fragment, businessReportFragment, TAG);
                        ft.commitAllowingStateLoss();
                        break;
                }
            }
        });

        // The first load uses add because the container is still empty, and it shows the
        // after-sale report with the default period "1".
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        fragment = "shouhou";
        DealerReportShouHouHuiBaoFragment shouhouReportFragment = new DealerReportShouHouHuiBaoFragment(mContext, userid, reportType, returnResult, selectPosition);
        ft.add(R.id.shouhou_child_fragment, shouhouReportFragment, TAG);
        ft.commitAllowingStateLoss();

    }

    @Override
    public void onResume(){
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible stretch of the page is counted once.
        MobclickAgent.onPageStart(mPageName); // 统计页面
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }


    @Override
    public void onClick(View v) {
        // 各种点击事件
        switch (v.getId()) {

            case R.id.shouhou_top_selection_type:
                initPopWindow(mPopupWindow, v);
                break;
            case R.id.selection_one:
                // For example, after the monthreport radio has set fragment to "userreport",
                // picking this entry rebuilds the user report with reportType "1". The radio
                // selection is kept.
                reportType = "1";
                title.setText("售后日报");
                mPopupWindow.dismiss();
                goToFragment(fragment);
                break;

            case R.id.selection_two:
                reportType = "2";
                title.setText("售后月报");
                mPopupWindow.dismiss();
                goToFragment(fragment);
                break;

            case R.id.selection_three:
                reportType = "3";
                title.setText("售后季报");
                mPopupWindow.dismiss();
                goToFragment(fragment);
                break;

            case R.id.nextto:
                // 去管理界面
                Intent intent = new Intent(mContext,AfterSaleManagerHomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("returnResult", returnResult);
                intent.putExtras(bundle);
                // FLAG_ACTIVITY_NEW_TASK allows the start from a Context that is not an Activity,
                // although the cast below still requires mContext to be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
                mContext.startActivity(intent);
                // 跳转也有动画效果
                ((Activity) mContext).overridePendingTransition(
                        com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
                        R.anim.push_left_out);
                break;
        }
    }

    /**
     * 跳转到对应名字的fragment
     * @param fragment 要跳转到的fragment名字
     */
    private void goToFragment(String fragment) {
        // If the name matches none of the three kinds, nothing is added and the transaction is
        // never committed.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (fragment.equals("shouhou")) {
            // 售后报表
            DealerReportShouHouHuiBaoFragment shouhouReportFragment = new DealerReportShouHouHuiBaoFragment(mContext, userid, reportType, returnResult, selectPosition);
            ft.replace(R.id.shouhou_child_fragment, shouhouReportFragment, TAG);
            ft.commitAllowingStateLoss();
        }  else if (fragment.equals("userreport")) {
            // 人员报表
            AfterDealerReportUserReportFragment userReportFragment = new AfterDealerReportUserReportFragment(mContext, userid, reportType, returnResult);
            ft.replace(R.id.shouhou_child_fragment, userReportFragment, TAG);
            ft.commitAllowingStateLoss();
        } else if (fragment.equals("businessreport")) {
            // 业务报表
            AfterDealerReportBusinessReportFragment businessReportFragment = new AfterDealerReportBusinessReportFragment(mContext, userid, reportType, returnResult);
            ft.replace(R.id.shouhou_child_fragment, businessReportFragment, TAG);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 初始化报表周期选择器
     *
     * @param mPopWindow 选择器
     */
    private void initPopWindow(PopupWindow mPopWindow, View titleBaarView) {
        // A ColorDrawable of 0 gives the popup a transparent background, which lets touches
        // outside the popup dismiss it.
        ColorDrawable dw = new ColorDrawable(0);
        mPopWindow.setBackgroundDrawable(dw);
        mPopWindow.showAsDropDown(titleBaarView,0,0);
        // The style is set after the popup is already shown, so it only takes effect through the
        // update call below or the next time the popup is shown.
        mPopWindow.setAnimationStyle(R.style.popwin_anim_style);

        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        // update applies the focus, outside-touch and animation settings to the popup that is
        // already on screen.
        mPopWindow.update();
    }


}
