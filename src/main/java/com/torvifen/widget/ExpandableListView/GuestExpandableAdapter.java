/*
 * Binds a two-level list of customer groups and their members, switching what each member row
 * shows by dataType ("xiaoshou" or otherwise). Groups come from productList, and each group's
 * members come from attrMap, looked up by the group's id rather than by its position. Tapping a
 * member opens one of two detail activities. Tapping the notice icon on one of the four ranked
 * groups opens a dialog that posts a reminder setting. The post runs on a worker thread:
 * SettingThread writes sendFeedBackReturn, then UIHandler reads it and clears busy, with rank and
 * days shared between the two threads.
 */
package com.torvifen.widget.ExpandableListView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.cacheimageutils.NGOImageLoader;
import com.torvifen.guest.CSTGuestDataActivity;
import com.torvifen.imageutils.CSTPictureUtil;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.GuestItem;
import com.torvifen.model.GuestSmallItem;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.serviceworkbench.CSTServiceGuestDataActivity;
import com.torvifen.utils.CSTFileManager;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Every row is built from a fresh inflation, so the holder classes only hold view references for
 * the duration of one bind.
 */
public class GuestExpandableAdapter extends BaseExpandableListAdapter{
	private Context mContext;
	private List<GuestItem> productList;
	/**
	 * Keyed by group id; getChildrenCount and getChildView both expect an entry for every group
	 * whose id is non-null.
	 */
	private Map<Integer, List<GuestSmallItem>> attrMap;
	/**
	 * "xiaoshou" selects remarks, customer type, add time and the customer detail screen; any
	 * other value gets the maintenance/renewal day counts, the registration date and the service
	 * detail screen.
	 */
	private String dataType;
	private MainReturn returnResult;
	/**
	 * Set to true when a member row is tapped, so the hosting screen can find out through
	 * getGoToNext that navigation happened.
	 */
	private boolean gotoNext;
	/**
	 * Guards against overlapping reminder posts: set on the UI thread before SettingThread starts,
	 * and cleared by UIHandler on both success and error.
	 */
	private boolean busy;
	/**
	 * 更新的UI句柄
	 */
	private UIHandler handler;
	/**
	 * Written by the worker thread and read in UIHandler only after message 24 arrives, so the
	 * read follows the write.
	 */
	private SendFeedBackReturn sendFeedBackReturn;
	/**
	 * Stays at its last value when a group name matches none of the four ranks; it starts at "1".
	 */
	private String rank = "1";
	private String days;
	/**
	 * Keeps the caller's list and map references as they are, so changes the caller makes to them
	 * show up on the next bind.
	 */
	public GuestExpandableAdapter(Context context, MainReturn returnResult,String dataType, List<GuestItem> productList, Map<Integer, List<GuestSmallItem>> attrMap) 
    {
		this.attrMap = attrMap;
		this.productList = productList;
		this.mContext = context;
		this.returnResult = returnResult;
		this.dataType = dataType;
    }


	public void setGoToNext(boolean gotoNext){
		this.gotoNext = gotoNext;
	}
	
	public boolean getGoToNext(){
		return gotoNext;
	}
	
	/**
	 * Returns the whole member list of the group; childPosition is not used here.
	 */
	public Object getChild(int groupPosition, int childPosition)
	{
		return attrMap.get(productList.get(groupPosition).getId());
	}

	/**
	 * Ids are plain positions, so they only stay stable while the order of the data stays fixed.
	 */
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		// Inflates a new row on every call and attaches the holder as its tag.
		View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_constact_child, null);
		Holder holder = new Holder();
		holder.nameView = (TextView) view.findViewById(R.id.lName);
		holder.logView = (TextView) view.findViewById(R.id.log);
		holder.dateView = (TextView) view.findViewById(R.id.date);
		holder.sourceView = (TextView) view.findViewById(R.id.source);
		holder.customerTypeView = (TextView) view.findViewById(R.id.comment_customerType);
		holder.newmessage = (TextView) view.findViewById(R.id.new_message_count);
		holder.noticeiconView = (ImageView) view.findViewById(R.id.noticeicon);
		holder.iconView = (ImageView) view.findViewById(R.id.usericon);
		holder.groupclickView = view.findViewById(R.id.bodyview);
		view.setTag(holder);
		
		// Resolves the member through the group's id key, then the child index; a null item hides
		// the clickable body rather than dropping the row.
		final GuestSmallItem guestSmallItem = attrMap.get(Integer.valueOf(productList.get(groupPosition).getId())).get(childPosition);
		
		if (guestSmallItem == null) {
			holder.groupclickView.setVisibility(View.GONE);
		}
		
		if (guestSmallItem != null && guestSmallItem.getName() != null) {
			holder.nameView.setText(guestSmallItem.getName());
		}
	
		// In "xiaoshou" mode, the customer type badge is handled inside this branch, so it never
		// appears in the other mode.
		if (dataType.equals("xiaoshou")) {
			if (guestSmallItem != null && guestSmallItem.getRemarks() != null) {
				// Both tag spellings become newlines, and the cleaned text is written back into
				// the item, so later binds find no tags left to replace.
				if (guestSmallItem.getRemarks().contains("<br/>")) {
					guestSmallItem.setRemarks(guestSmallItem.getRemarks().replace("<br/>", "\n"));
				}
				if (guestSmallItem.getRemarks().contains("<br />")) {
					guestSmallItem.setRemarks(guestSmallItem.getRemarks().replace("<br />", "\n"));
				}
				holder.logView.setText(guestSmallItem.getRemarks());
			}
			
		if (guestSmallItem != null && guestSmallItem.getNotice() != null) {
			guestSmallItem.getNotice().equals("1");
		}
		
		if (guestSmallItem != null && guestSmallItem.getCustomerType() != null) {
			holder.customerTypeView.setText(guestSmallItem.getCustomerType());
			holder.customerTypeView.setVisibility(View.VISIBLE);
			
			// The checks run in order H, A, B, C, O, F using contains, so a type such as "HA"
			// takes the H background; a type with none of these letters keeps the default
			// background but stays visible.
			if (guestSmallItem.getCustomerType().contains("H")) {
				holder.customerTypeView.setBackgroundDrawable(mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_speeding_horizontal));
			}else if (guestSmallItem.getCustomerType().contains("A")) {
				holder.customerTypeView.setBackgroundDrawable(mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture));
			}else if (guestSmallItem.getCustomerType().contains("B")) {
				holder.customerTypeView.setBackgroundDrawable(mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_common_loading));
			}else if (guestSmallItem.getCustomerType().contains("C")) {
				holder.customerTypeView.setBackgroundDrawable(mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_branch_left));
			}else if (guestSmallItem.getCustomerType().contains("O")) {
				holder.customerTypeView.setBackgroundDrawable(mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_line_horizontal));
			}else if (guestSmallItem.getCustomerType().contains("F")) {
				holder.customerTypeView.setBackgroundDrawable(mContext.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_satellite_green));
			}
		}
		
		}else if (dataType.equals("shouhou")){
			// For example, baoyang "3" with xubao "5" gives "保养3天|续保5天"; empty strings count as
			// absent, and if both are absent the log text stays unset.
			if (guestSmallItem != null && guestSmallItem.getBaoyang() != null && !guestSmallItem.getBaoyang().equals("")) {
				if (guestSmallItem != null && guestSmallItem.getXubao() != null && !guestSmallItem.getXubao().equals("")) {
					holder.logView.setText("保养" + guestSmallItem.getBaoyang()+ "天|" +  "续保" + guestSmallItem.getXubao() + "天");
				}else {
					holder.logView.setText("保养" + guestSmallItem.getBaoyang() + "天");
				}
			}else if (guestSmallItem != null && guestSmallItem.getXubao() != null && !guestSmallItem.getXubao().equals("")) {
				holder.logView.setText("续保" + guestSmallItem.getXubao() + "天");
			}
		}
		
		if (dataType.equals("xiaoshou")) {
			if (guestSmallItem != null && guestSmallItem.getAddtime() != null) {
				holder.dateView.setText(guestSmallItem.getAddtime());
			}
			if (guestSmallItem != null && guestSmallItem.getSource() != null) {
				holder.sourceView.setText(guestSmallItem.getSource());
			}
			
			// The source text is filled in and then hidden, so in this mode it is never shown.
			holder.sourceView.setVisibility(View.GONE);
			
		}else {
			if (guestSmallItem != null && guestSmallItem.getRegdate() != null && !guestSmallItem.getRegdate().equals("")) {
				holder.dateView.setText(guestSmallItem.getRegdate());
			}
		}
		
		// Only "0" shows the new-message marker; any other value leaves the view in its layout
		// default.
		if (guestSmallItem != null && guestSmallItem.getIsread() != null) {
			if (guestSmallItem.getIsread().equals("0")) {
				holder.newmessage.setVisibility(View.VISIBLE);
			}
		}
		
		// Requires mContext to be an Activity, because the transition override below casts it.
		holder.groupclickView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (guestSmallItem != null && guestSmallItem.getUid() != null) {
					gotoNext = true;
					Intent intent;
					
					// Both targets receive the same extras: the member uid plus the whole
					// returnResult as a Serializable.
					if (dataType.equals("xiaoshou")) {//进入客户详细资料
						Log.e("", "go-->CSTGuestDataActivity");
						intent = new Intent(mContext, CSTGuestDataActivity.class);
					}else {//进入服务详细资料
						Log.e("", "go-->CSTServiceGuestDataActivity");
						intent = new Intent(mContext, CSTServiceGuestDataActivity.class);
					}
					
					Bundle bundle = new Bundle();
					bundle.putString("uid", guestSmallItem.getUid());
					bundle.putSerializable("returnResult", returnResult);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
				}
			}
		});
		
		// The logged-in account id, read from the default preferences, namespaces the local avatar
		// cache; it defaults to "" when none is stored.
		String uid = PreferenceManager.getDefaultSharedPreferences(mContext).getString("id", ""); 
		
		if (guestSmallItem != null && guestSmallItem.getUid() != null) {
			// 对于Bitmap我们在这里采用缓存的技术
			Bitmap bmpDefaultPics = CSTFileManager.getInstance().loadBitmapFromLocal(uid, guestSmallItem.getUid());
			// A cached bitmap wins and is shown with rounded corners; otherwise the face URL is
			// fetched, and when it is empty a fixed default icon is used.
			if (bmpDefaultPics != null) {
				holder.iconView.setImageBitmap(CSTPictureUtil
						.getRoundedCornerBitmap(bmpDefaultPics));
			} else {
				// A new loader is created for each bind that misses the cache.
				NGOImageLoader imageLoader = new NGOImageLoader(mContext);
				if (guestSmallItem != null && guestSmallItem.getFaceurl() != null && !guestSmallItem.getFaceurl().equals("")) {
					imageLoader.DisplayImage(guestSmallItem.getFaceurl(), holder.iconView, "people");
				}else {
					holder.iconView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);
				}
				
			}
		}
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// A group with a null id reports no children.
		if(productList.get(groupPosition).getId()!=null){
			return attrMap.get(Integer.valueOf(productList.get(groupPosition).getId())).size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return productList.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return productList.size();
	}

	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}
	
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		// The group row is rebuilt on each call too, using ChildHolder for its views.
		View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_constact_group, null);
		ChildHolder holder = new ChildHolder();
		holder.itemView = view.findViewById(R.id.group_item_layout);
		holder.nameView = (TextView) view.findViewById(R.id.group_name);
		holder.onLineView = (TextView) view.findViewById(R.id.online_count);
		holder.contactView = (TextView) view.findViewById(R.id.contact_count);
		holder.noticesetView = (ImageView) view.findViewById(R.id.noticeset);
		holder.iconView = (ImageView) view.findViewById(R.id.group_indicator);
		view.setTag(holder);
		
		final GuestItem guestItem = productList.get(groupPosition);
		
		if (returnResult != null && returnResult.getAppversion() != null && !returnResult.getAppversion().equals("0")) {
			if (guestItem.getName() != null && (guestItem.getName().equals("H级") || guestItem.getName().equals("A级") || guestItem.getName().equals("B级") 
					|| guestItem.getName().equals("C级") )) {
				guestItem.getNum().equals("0");
			}
		}

		// The count label shows the raw num plus "人", for example "12人".
		holder.nameView.setText(guestItem.getName());
		holder.onLineView.setText(guestItem.getNum()+"人");
		
		if (guestItem.getContact() != null) {
			guestItem.getContact().equals("0");
		}
		
		// The indicator image follows the expanded state that the list passes in.
		if (isExpanded) {
			holder.iconView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_service_area_disabled);
		}else {
			holder.iconView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_service_area_normal);
		}
		
		holder.noticesetView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Only the groups named H级, A级, B级 and C级 react to the notice icon; the others
				// ignore the tap.
				if (guestItem.getName().equals("H级") || guestItem.getName().equals("A级") || guestItem.getName().equals("B级") 
						|| guestItem.getName().equals("C级")) {

					final DialogTips dialog = new DialogTips(mContext, "", "确定","取消","联系客户提醒", true);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialogInterface, int userId) {
														
							// Maps the group to the ctype sent to the server: H级→1, A级→2, B级→3,
							// C级→4.
							if (guestItem.getName().equals("H级")) {
								rank = "1";
							}else if (guestItem.getName().equals("A级")) {
								rank = "2";
							}else if (guestItem.getName().equals("B级")) {
								rank = "3";
							}else if (guestItem.getName().equals("C级")) {
								rank = "4";
							}
							// days is kept in a field because SettingThread reads it after this
							// callback has returned.
							days = dialog.getSetingDay();
							
							if (!days.equals("")) {
								// Accepts 1 to 99 inclusive; for example "100" and "0" both get
								// the within-100-days toast.
								if (Integer.valueOf(days) > 0 && Integer.valueOf(days) < 100) {
									// Created here on the UI thread, so the no-argument
									// constructor binds it to the main looper and the toasts in
									// handleMessage run there.
									handler = new UIHandler();
									
									// A network type of 0 is treated as offline and gives the
									// network error toast.
									if(CSTNet.getNetType(mContext) != 0){
										// A confirm while a post is in flight is silently dropped.
										if (!busy) {
											busy = true;
											Runnable settingThread = new SettingThread();
											new Thread(settingThread).start();
										}
									}else {
										Toast.makeText(mContext, mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
									}
								}else {
									Toast toast = Toast.makeText(mContext, "亲，设置在100天内吧", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}else {
								Toast toast = Toast.makeText(mContext, "亲，还未设置", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}

							// The dialog closes on confirm whatever the outcome of validation.
							dialogInterface.dismiss();
							
						}
					});
					dialog.show();
				}
			}
		});
		return view;
	}

	/**
	 * Reports stable ids even though both id methods return positions.
	 */
	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public boolean isEmpty()
	{
		return false;
	}
	
	
	@Override
	public void onGroupExpanded(int groupPosition) {        
	    getChildrenCount(groupPosition);
	}
	@Override
	public void onGroupCollapsed(int groupPosition) {
	}
	/**
	 * Holds the views of a group row, despite its name.
	 */
	class ChildHolder
	{
		TextView nameView, onLineView, contactView;
		ImageView iconView, noticesetView;
		View itemView;
	}
	/**
	 * Holds the views of a member row.
	 */
	static class Holder
	{
		TextView nameView, logView, dateView, sourceView, customerTypeView, newmessage;
		ImageView noticeiconView;
		ImageView iconView;
		View groupclickView;
	}
	/**
	 * Runs on the looper it is built with; the no-argument form uses the creating thread's looper.
	 */
	class UIHandler extends Handler {
		public UIHandler(Looper L) {
			super(L);
		}

		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {

			// 30 means the request threw and 24 means a response was parsed; both release busy
			// before showing feedback.
			switch (msg.what) {
			case 30:
				busy = false;
				Toast.makeText(mContext,
						mContext.getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			case 24:
				busy = false;
					// Success is a non-null sys with ret 100; otherwise the server's msg is shown
					// if present, else a generic retry message.
					if (sendFeedBackReturn
							.getSys() != null&&100==sendFeedBackReturn
									.getSys().getRet()) {
						Toast toast = Toast.makeText(mContext, "成功设置", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

					}else if (sendFeedBackReturn.getMsg() != null) {
						Toast toast = Toast.makeText(mContext, sendFeedBackReturn.getMsg(), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} 
					else {
						Toast toast = Toast.makeText(mContext, "亲，设置不成功，请重试", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				
				break;

			default:
				break;
			}
		}
	}
	/**
	 * 异步连接到服务器
	 */
	class SettingThread implements Runnable {

		/**
		 * Sends aid and advid from returnResult together with the current rank and days as form
		 * fields, then parses the reply into sendFeedBackReturn.
		 */
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=notice";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid",returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("ctype",rank));
				parames.add(new BasicNameValuePair("days", days));
				// Runs off the UI thread; any exception from the post or from parsing is caught
				// below and turned into message 30.
				String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);

				msg.what = 24;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;// 网络错误
			} finally {
				// In the finally block, so exactly one message is sent per run, and busy is always
				// cleared once the handler processes it.
				handler.sendMessage(msg);
			}

		}

	}

}
