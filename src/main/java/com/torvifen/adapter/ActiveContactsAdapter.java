/*
 * Binds a list of ManagerUser contacts to list rows, one row per entry. Each getView call inflates
 * a new row and fills it from that contact: name, phone, car info and date line. The same contact
 * also drives an optional pay-status block and a sign-in label whose background depends on the
 * sign status. The gotoNext flag is only stored and read here, through its setter and getter.
 */
package com.torvifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.model.ManagerUser;

import java.util.List;

/**
 * 服务工作平台活动联系人信息
 */
public final class ActiveContactsAdapter extends BaseAdapter {
	private final Context mContext; // 上下文
	private final List<ManagerUser> managerUser;
	/**
	 * Has no effect inside this adapter; callers set and read it through setGoToNext and
	 * getGoToNext.
	 */
	private boolean gotoNext;
	private NGOImageLoader imageLoader;
	private String reportType;

	public ActiveContactsAdapter(Context context, List<ManagerUser> contact,String reportType) {
		mContext = context;
		managerUser = contact;
		this.imageLoader = new NGOImageLoader(context);
		this.reportType = reportType;
	}

	public void setGoToNext(boolean gotoNext) {
		this.gotoNext = gotoNext;
	}

	public boolean getGoToNext() {
		return gotoNext;
	}

	public int getCount() {
		return managerUser.size();
	}

	public Object getItem(int position) {
		return managerUser.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds the row for the given position by inflating a new layout on each call and filling it
	 * from the contact at that index. An index outside the list makes managerUser.get throw.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final ManagerUser contact = managerUser.get(position);
		View view = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.nsdk_layout_common_progress_dialog_animation, null);
		TextView name = (TextView) view.findViewById(com.torvifen.managerclient.R.id.gcxjtime);
		name.setText(contact.getName());
		TextView number = (TextView) view.findViewById(com.torvifen.managerclient.R.id.sjyytime);
		number.setText(contact.getPhone());
		
		TextView yxcx = (TextView) view.findViewById(com.torvifen.managerclient.R.id.yxcxtime);
		yxcx.setText(contact.getCarinfo());
		TextView time = (TextView) view.findViewById(com.torvifen.managerclient.R.id.fwdptime);
		time.setText(contact.getDateline());
		
		View gapView=view.findViewById(com.torvifen.managerclient.R.id.gapview);
		View signstatusview=view.findViewById(com.torvifen.managerclient.R.id.guestyouhui_ll);
		TextView status = (TextView) view.findViewById(com.torvifen.managerclient.R.id.guestyouhui);
		// The gap and pay-status views only become visible when the pay status has non-whitespace
		// text. A null, empty or blank value leaves them at the visibility the layout declares.
		if(contact.getPaystatus()!=null && !contact.getPaystatus().trim().equals("")){
			gapView.setVisibility(View.VISIBLE);
			signstatusview.setVisibility(View.VISIBLE);
			status.setText(contact.getPaystatus());
		}
		
		TextView signinTv=(TextView)view.findViewById(com.torvifen.managerclient.R.id.signintv);
		signinTv.setText(contact.getSignstatus());
		// Only the two exact sign-status strings choose a background drawable. Any other value, or
		// null, keeps the layout's default background, while the label still shows the raw text.
		if(contact.getSignstatus()!=null && contact.getSignstatus().equals("已签到"))
		{
			signinTv.setBackgroundDrawable(mContext.getResources().getDrawable(com.torvifen.managerclient.R.drawable.signed));
		}
		else if(contact.getSignstatus()!=null && contact.getSignstatus().equals("未签到")){
			signinTv.setBackgroundDrawable(mContext.getResources().getDrawable(com.torvifen.managerclient.R.drawable.unsign));
		}
		
		return view;
	}

}
