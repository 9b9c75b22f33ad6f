/*
 * Hosts a tab bar whose radio buttons swap one of four child list fragments into a shared
 * container, plus a search field that opens a search screen. onCreateView reads the stored role
 * code before initView, which relabels or hides tabs by role, wires the search click and the tab
 * listener, and then adds the first child. Each child is built the first time its tab is chosen
 * and reused afterwards. All children share returnResult, mContext and utype from the constructor.
 * onResume and onPause report page start and end to the analytics agent under mPageName.
 */
package com.torvifen.serviceworkbench;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.umeng.analytics.MobclickAgent;

public class ServiceGuestListFragment2 extends Fragment {
	/**
	 * Both are the same class, built with different labels and numeric arguments, 3 and 1.
	 */
	private ServiceGuestListChildFragment childFragment, childFragment1;
	private ServiceGuestListChildFragment2 childFragment2;
	private ServiceGuestListChildFragment3 childFragment3;
	private FragmentManager fm;
	private String uid;
	private MainReturn returnResult;
	private int utype;
	protected Context mContext;
	protected View view;
	protected Activity mActivity;
	private final String mPageName = "ServiceGuestListFragment2";
	private String roleCode;
	private boolean busy = false;
	private View searchView;
	/**
	 * Never reassigned in this class, so the search screen always receives "全部".
	 */
	private String checkType = "全部";
	public ServiceGuestListFragment2() {
	}
	public ServiceGuestListFragment2(Context mContext, String uid,MainReturn returnResult, int utype) {
		super();
		mActivity = getActivity();
		this.mContext = mContext;
		this.returnResult = returnResult;
		this.uid = uid;
		this.utype = utype;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.serviceguestlist_fragment2, container, false);
		// Must run before initView, because the tab setup branches on roleCode.
		roleCode = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("rolecode", "");
		initView();
		return view;
	}
	private void initView() {
		// Role "10" relabels two tabs, "9" hides one tab, and "15" hides two. Any other value
		// leaves the layout as inflated.
		if (roleCode.equals("10")) {
			((RadioButton)view.findViewById(R.id.main_tab_all)).setText("关注时间");
			((RadioButton)view.findViewById(R.id.main_tab_xubao)).setText("流失客户");
		}else if (roleCode.equals("9")) {
			((RadioButton)view.findViewById(R.id.main_tab_genjin)).setVisibility(View.GONE);
		}else if (roleCode.equals("15")) {
			((RadioButton)view.findViewById(R.id.main_tab_genjin)).setVisibility(View.GONE);
			((RadioButton)view.findViewById(R.id.main_tab_baoyang)).setVisibility(View.GONE);
		}
		
		searchView = view.findViewById(R.id.editTextName);
		// Passes checkType, utype and returnResult to the search screen. The transition cast below
		// requires mContext to be an Activity.
		searchView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchGuestActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("checkType", checkType);
				bundle.putInt("utype", utype);
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			}
		});
		
		RadioGroup group = (RadioGroup) view.findViewById(R.id.main_tab_group);
		// 获取一个Fragment管理器
		fm = this.getChildFragmentManager();
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Each case creates its child once and then replaces the container
						// content. Returning to a tab reuses the same instance, so that child's
						// fields persist.
						switch (checkedId) {
						case R.id.main_tab_all:
							if (childFragment == null) {
								childFragment = new ServiceGuestListChildFragment(
										returnResult, mContext,"关注",3,utype);
							}
							// 动态修改Fragment
							fm.beginTransaction()
									.replace(R.id.salereport_content,childFragment).commit();
							break;
						case R.id.main_tab_genjin:
							if (childFragment1 == null) {
								childFragment1 = new ServiceGuestListChildFragment(
										returnResult, mContext,"跟进",1,utype);
							}
							fm.beginTransaction()
									.replace(R.id.salereport_content,childFragment1).commit();
							break;
						case R.id.main_tab_baoyang:
							if (childFragment2 == null) {
								childFragment2 = new ServiceGuestListChildFragment2(
										returnResult, mContext,"保养",utype);
							}
							fm.beginTransaction()
									.replace(R.id.salereport_content,childFragment2).commit();
							break;
						case R.id.main_tab_xubao:
							if (childFragment3 == null) {
								childFragment3 = new ServiceGuestListChildFragment3(
										returnResult, mContext, "跟进", utype);
							}
							fm.beginTransaction()
									.replace(R.id.salereport_content,childFragment3).commit();
							break;
						}

					}
				});
		// Shows the first child at creation without waiting for a tab change. Later switches use
		// replace, so only one child fills the container at a time.
		if (childFragment == null) {
			childFragment = new ServiceGuestListChildFragment(returnResult,mContext, "关注",3,utype);
		}
		fm.beginTransaction().add(R.id.salereport_content, childFragment).commit();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page timing is paired by name: onPageStart here and onPageEnd in onPause both use
		// mPageName.
		MobclickAgent.onPageStart(mPageName);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
	 
}
