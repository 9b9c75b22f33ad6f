/*
 * Binds ManagerUser customers to contacts_item rows, inflating a new row on each getView call. A
 * row shows a shortened name, a customer-type badge whose background depends on the type letter,
 * the tracking log with HTML line breaks turned into newlines, an advisor name chosen by the role
 * code stored in preferences, the registration date and an avatar. Tapping the avatar sets
 * gotoNext and opens one of two guest-data screens, chosen by reportType, passing the uid together
 * with the advid and aid from preferences.
 */
package com.torvifen.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.guest.CSTReportGuestDataActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.ManagerUser;
import com.torvifen.serviceworkbench.CSTReportServiceGuestDataActivity;

import java.util.List;

/**类说明： 所有客户列表的适配器 */
@SuppressLint("NewApi")
public final class ContactsAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<ManagerUser> managerUser;//客户信息列表
	/**
	 * Compared with "xiaoshou" in the avatar click handler by calling equals on it, so it must be
	 * non-null before any avatar is tapped.
	 */
	private String reportType;
	private NGOImageLoader imageLoader;// 创建一个图片下载实例
	private boolean gotoNext;
	
	public ContactsAdapter(Context context, List<ManagerUser> contact,
			String reportType) {
		this.mContext = context;
		this.managerUser = contact;
		imageLoader = new NGOImageLoader(context);
		this.reportType = reportType;
	}
	
	public void setGoToNext(boolean gotoNext){
		this.gotoNext = gotoNext;
	}
	
	public boolean getGoToNext(){
		return gotoNext;
	}

	@Override
	public int getCount() {

		return managerUser.size();
	}

	@Override
	public Object getItem(int position) {

		return managerUser.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ManagerUser contact = managerUser.get(position);

		final View view = ((LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.contacts_item, null);
		TextView name = (TextView) view.findViewById(R.id.name);
		if (contact != null && contact.getName() != null) {
			// Names longer than six characters are cut; for example, "ABCDEFGH" becomes "ABCDEF…".
			if (contact.getName().length() > 6)
				name.setText(contact.getName().substring(0, 6) + "…");
			else
				name.setText(contact.getName());
		}
		final TextView customerType = (TextView) view
				.findViewById(R.id.comment_customerType);
		if (contact != null && contact.getCustomerType() != null) {
			customerType.setText(contact.getCustomerType());
			customerType.setVisibility(View.VISIBLE);
			// Only the letters H, A, B, C, O and F get their own background; any other non-null
			// type is shown as text with the layout's background.
			if (contact.getCustomerType().equals("H")) {
				customerType.setBackgroundDrawable(mContext.getResources()
						.getDrawable(
								com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_speeding_horizontal));
			} else if (contact.getCustomerType().equals("A")) {
				customerType.setBackgroundDrawable(mContext.getResources()
						.getDrawable(
								com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture));
			} else if (contact.getCustomerType().equals("B")) {
				customerType.setBackgroundDrawable(mContext.getResources()
						.getDrawable(
								com.baidu.navisdk.R.drawable.nsdk_drawable_common_loading));

			} else if (contact.getCustomerType().equals("C")) {
				customerType.setBackgroundDrawable(mContext.getResources()
						.getDrawable(
								com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_branch_left));
			} else if (contact.getCustomerType().equals("O")) {
				customerType.setBackgroundDrawable(mContext.getResources()
						.getDrawable(
								com.baidu.navisdk.R.drawable.nsdk_drawable_rg_line_horizontal));

			} else if (contact.getCustomerType().equals("F")) {
				customerType.setBackgroundDrawable(mContext.getResources()
						.getDrawable(
								com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_satellite_green));
			}
		}

		TextView number = (TextView) view.findViewById(R.id.message);//客户跟踪信息
		// The replacement is written back into the ManagerUser through setLog, so the list item
		// itself is changed and later calls find no tags. getLog must not return null here.
		if (contact.getLog().contains("<br/>")) {// 内容里有<br/>,影响显示，替换为换行
			contact.setLog(contact.getLog().replace("<br/>", "\n"));
		}
		if (contact.getLog().contains("<br />")) {// 内容里有<br />,影响显示，替换为换行
			contact.setLog(contact.getLog().replace("<br />", "\n"));
		}
		number.setText(contact.getLog());

		TextView guwen = (TextView) view.findViewById(R.id.guwen);
		//根据登录用户的角色切换其显示
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// A missing role code defaults to "", which matches no branch, so guwen keeps the layout's
		// text and visibility.
		String roleCode = prefs.getString("rolecode", "");
		// Role 3 shows only the advname. The values "--", "-" and "" count as no name, and the
		// view is then hidden.
		if (roleCode.equals("3")) {
			if (contact != null && contact.getAdvname() != null
					&& !contact.getAdvname().equals("--")
					&& !contact.getAdvname().equals("-")
					&& !contact.getAdvname().equals("")) {
				// Names longer than four characters are cut; for example, a five-character name
				// keeps its first four characters followed by "…".
				if (contact.getAdvname().length() > 4)
					guwen.setText(contact.getAdvname().substring(0, 4)
							+ "…");
				else
					guwen.setText(contact.getAdvname());// 销售顾问

			} else {
				guwen.setVisibility(View.GONE);
			}

		} else if (roleCode.equals("4")) {
			if (contact != null && contact.getSaname() != null
					&& !contact.getSaname().equals("--")
					&& !contact.getSaname().equals("-")
					&& !contact.getSaname().equals("")) {
				if (contact.getSaname().length() > 4)
					guwen.setText(contact.getSaname().substring(0, 4)
							+ "…");
				else
					guwen.setText(contact.getSaname());// Sa经理

			} else if (contact != null && contact.getAdvname() != null
					&& !contact.getAdvname().equals("--")
					&& !contact.getAdvname().equals("-")
					&& !contact.getAdvname().equals("")) {
				if (contact.getAdvname().length() > 4)
					guwen.setText(contact.getAdvname().substring(0, 4)
							+ "…");
				else
					guwen.setText(contact.getAdvname());// S顾问

			} else {
				guwen.setVisibility(View.GONE);
			}

		} else if (roleCode.equals("1")) {
			if (contact != null && contact.getAdvname() != null
					&& !contact.getAdvname().equals("--")
					&& !contact.getAdvname().equals("-")
					&& !contact.getAdvname().equals("")) {
				if (contact.getAdvname().length() > 4)
					guwen.setText(contact.getAdvname().substring(0, 4)
							+ "…");
				else
					guwen.setText(contact.getAdvname());// S顾问

			} else if (contact != null && contact.getSaname() != null
					&& !contact.getSaname().equals("--")
					&& !contact.getSaname().equals("-")
					&& !contact.getSaname().equals("")) {
				if (contact.getSaname().length() > 4)
					guwen.setText(contact.getSaname().substring(0, 4)
							+ "…");
				else
					guwen.setText(contact.getSaname());// Sa经理

			} else {
				guwen.setVisibility(View.GONE);
			}

		}

		TextView time = (TextView) view.findViewById(R.id.time);
		time.setText(contact.getRegdate());

		ImageView icon = (ImageView) view.findViewById(R.id.picture);
		// An avatar is requested only for a non-empty wface URL; otherwise the layout's picture
		// stays.
		if (contact.getWface() != null && !contact.getWface().equals("")) {
			imageLoader.DisplayImage(contact.getWface(), icon, "people");//将网络图片加载的 picture上
		}

		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				gotoNext = true;
				Intent intent = null;
				// Only the exact value "xiaoshou" opens the sales guest screen; every other value
				// opens the service guest screen.
				if (reportType.equals("xiaoshou")) {
					intent = new Intent(mContext, CSTReportGuestDataActivity.class);
				} else {
					intent = new Intent(mContext,CSTReportServiceGuestDataActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putString("uid", contact.getUid());//携带上客户id到目标activity
				MainReturn returnResult = new MainReturn();
				SharedPreferences sprefs = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				returnResult.setAdvid(sprefs.getString("advid", ""));
				returnResult.setAid(sprefs.getString("aid", ""));
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				// The cast below requires mContext to be an Activity; any other Context would
				// throw ClassCastException.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				((Activity) mContext)
						.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			}
		});
		return view;
	}

}
