/*
 * Builds and posts status-bar notifications that open the class passed as cls when tapped, with
 * each public show method filling an Intent's extras for one kind of event. Every show method
 * follows the same path: it gets the NotificationManager from the stored Context, builds a
 * Notification with a fixed icon, sound and vibration, bundles the extras, wraps the Intent in a
 * PendingIntent with request code 1, and posts it. showNotification posts under a per-instance
 * counter that starts at 1, and it may first mark chat messages read through the SQLite service.
 * The other show methods all post under id 0, so each one replaces whichever of them is showing.
 * cancelNotification removes id noticeID - 1, so its effect depends on how many times
 * showNotification has run on the same instance.
 */
package com.torvifen.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.baidu.navisdk.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.ChatMessageItem;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchCommentListItem;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;

public class CSTNotification {
	/**
	 * Used for the notification service, default preferences, the database service and the Intent
	 * and PendingIntent.
	 */
	private Context context;
	/**
	 * Id for the next showNotification post; only showNotification increments it, so a new
	 * instance starts again at 1 and can reuse ids that another instance posted.
	 */
	private int noticeID = 1;
	/**
	 * Passed to the database service in showNotification when chat messages are marked read.
	 */
	private String userID;
	/**
	 * Chooses branches in showNotification, showRepairAppointmentNotification and
	 * cancelNotification. It is not checked here: if it is null, the show methods fail inside
	 * their try blocks, but cancelNotification throws to its caller.
	 */
	private String chatType;

	public CSTNotification(Context context, String userID, String chatType) {
		super();
		this.context = context;
		this.userID = userID;
		this.chatType = chatType;
	}

	public void showNotification(ChatMessageItem chatMessageItem,
			MainReturn returnResult, String title, String content,
			String messageType, Class<?> cls) {
		// chatMessageItem is used before the try block, so a null item throws NullPointerException
		// to the caller and nothing is posted.
		Log.e("", "444 :" + chatMessageItem.getSuid());
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Arguments are the icon, an empty ticker text and the current time as the event time.
		Notification notification = new Notification(
				R.drawable.nsdk_drawable_rg_ic_turn_branch_right_straight,
				"", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// In the platform's off/on pattern format this array means 0 ms delay (index 0 keeps its
		// default 0), 200 ms on, 200 ms off, 400 ms on.
		long[] vibrates = new long[4];
		vibrates[1] = 200;
		vibrates[2] = 200;
		vibrates[3] = 400;
		notification.vibrate = vibrates;
		try {
			// Any exception from here to the notify call is caught below and only printed, so a
			// failure after the read-marking step leaves messages marked read with no notification
			// posted.
			CSTSQLiteDateBaseService dataBaseService = CSTSQLiteDateBaseService.getInstance(context);
			SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(context);
			Intent notificationIntent = new Intent(context, cls);
			Bundle mExtras = new Bundle();
			// "chat" and "serviceChat" first mark every message from the sender's suid as read for
			// userID, each in its own store. Both set utype, and so does every other chatType: 1
			// for "chat" and 2 for all others.
			if (chatType.equals("chat")) {
				dataBaseService.updateChatOneAllRead(userID, String.valueOf(chatMessageItem.getSuid()));
				mExtras.putInt("utype", 1);

			} else if (chatType.equals("serviceChat")) {
				dataBaseService.updateSerivceChatOneAllRead(userID, String.valueOf(chatMessageItem.getSuid()));
				mExtras.putInt("utype", 2);
			} else {
				mExtras.putInt("utype", 2);
			}
			// This chain runs on its own, separate from the utype branch above. An unknown
			// chatType still gets the "from", "chatMessageItem" and "returnResult" extras below,
			// but no id or position; "feedback" gets the signed-in id but no position.
			if (chatType.equals("businessChat")) {
				mExtras.putString("reporttype", "xiaoshou");
			} else if (chatType.equals("afterSupport")
					|| chatType.equals("afterSupportCancel")) {
				mExtras.putString("id", chatMessageItem.getSuid() + "");
				mExtras.putInt("position", 10);
			} else if (chatType.equals("afterSupportComment")) {
				mExtras.putString("id", chatMessageItem.getSuid() + "");
				mExtras.putInt("position", 1);
			} else if (chatType.equals("receiveSellReport")
					|| chatType.equals("saleNotReport")) {
				// These two report branches and the pair below put the same three extras; "id"
				// comes from the default preferences and is "" when nothing is stored.
				mExtras.putString("id", sprefs.getString("id", ""));
				mExtras.putInt("position", 1);
				mExtras.putInt("selectionPosition", 1);
			} else if (chatType.equals("receiveAfterReport") 
					|| chatType.equals("afterSaleNotReport")) {
				mExtras.putString("id", sprefs.getString("id", ""));
				mExtras.putInt("position", 1);
				mExtras.putInt("selectionPosition", 1);
			} else if (chatType.equals("feedback")) {
				mExtras.putString("id", sprefs.getString("id", ""));
			}
			// These three extras are added for every chatType, after the branch-specific ones.
			mExtras.putString("from", "home");
			mExtras.putSerializable("chatMessageItem", chatMessageItem);
			mExtras.putSerializable("returnResult", returnResult);
			notificationIntent.putExtras(mExtras);
			// setFlags replaces all earlier Intent flags. With CLEAR_TOP, if the target activity
			// is already in the task, the activities above it are finished; with SINGLE_TOP, an
			// instance already on top receives the Intent instead of a new one being started.
			if (chatType.equals("afterSupport")
					|| chatType.equals("afterSupportCancel")
					|| chatType.equals("afterSupportComment")) {
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
			// PendingIntents are matched on the Intent's target and request code, not on extras,
			// so every notification here for the same cls shares one PendingIntent, and
			// FLAG_UPDATE_CURRENT gives all of them the latest extras. The platform requires a
			// mutability flag on newer levels, and FLAG_IMMUTABLE meets that.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					1, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notification.setLatestEventInfo(context, title, content,
					contentIntent);
			if (chatType.equals("afterSupport")
					|| chatType.equals("afterSupportCancel")
					|| chatType.equals("afterSupportComment")) {
				// The id is used before it is incremented, so a post stays visible alongside later
				// ones. For example, the first call posts id 1 and leaves noticeID at 2, and
				// cancelNotification then removes id 1.
				mNotifyMgr.notify(noticeID, notification);
				noticeID++;
			} else {
				mNotifyMgr.notify(noticeID, notification);
				noticeID++;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts under id 0, carrying only the preference "id" and returnResult, so the target reads
	 * nothing about a specific message.
	 */
	public void showsystemMessageNotification(MainReturn returnResult,
			String title, String content, String messageType, Class<?> cls) {
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(
				R.drawable.nsdk_drawable_rg_ic_turn_branch_right_straight,
				"", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		long[] vibrates = new long[4];
		vibrates[1] = 200;
		vibrates[2] = 200;
		vibrates[3] = 400;
		notification.vibrate = vibrates;
		try {
			SharedPreferences sprefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			Intent notificationIntent = new Intent(context, cls);
			Bundle mExtras = new Bundle();
			mExtras.putString("id", sprefs.getString("id", ""));
			
			mExtras.putSerializable("returnResult", returnResult);
			notificationIntent.putExtras(mExtras);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			PendingIntent contentIntent = PendingIntent.getActivity(context,1, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notification.setLatestEventInfo(context, title, content,contentIntent);
			mNotifyMgr.notify(0, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Sends position 0, the preference "id", the uid from sWBCLI, push_type 1 and count "1". A
	 * null sWBCLI fails inside the try, and only the exception message is logged, so nothing is
	 * posted.
	 */
	public void showAfterNewUserNotification(SaleWorkBenchCommentListItem sWBCLI,
			MainReturn returnResult, String title, String content,
			String messageType, Class<?> cls) {
		// These logs mark each stage reached, so the last marker shows where a failed post
		// stopped.
		Log.e("", "售后新用户 notice 1");
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.nsdk_drawable_rg_ic_turn_branch_right_straight, "", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		long[] vibrates = new long[4];
		vibrates[1] = 200;
		vibrates[2] = 200;
		vibrates[3] = 400;
		notification.vibrate = vibrates;
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			Log.e("", "售后新用户 notice 2");
			Intent notificationIntent = new Intent(context, cls);
			Bundle mExtras = new Bundle();
			mExtras.putInt("position", 0);
			mExtras.putString("id", sprefs.getString("id", ""));
			mExtras.putString("uid",sWBCLI.getUid());
			mExtras.putSerializable("returnResult", returnResult);
			mExtras.putInt("push_type", 1);
			mExtras.putString("count", "1");
			notificationIntent.putExtras(mExtras);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notification.setLatestEventInfo(context, title, content, contentIntent);
			mNotifyMgr.notify(0, notification);
			Log.e("", "售后新用户 notice 3");
		} catch (Exception e) {
			Log.e("", "售后新用户 notice "+e.getMessage());
		}
	}

	/**
	 * Unlike the other methods, this adds FLAG_ACTIVITY_NEW_TASK, which lets the activity start
	 * when the Context is not an activity.
	 */
	public void showRobSellUserNotification(SaleWorkBenchCommentListItem sWBCLI,
			MainReturn returnResult, String title, String content,
			String messageType, Class<?> cls) {
		Log.e("", "抢售后新用户 notice 1");
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Log.e("", "抢售后新用户 notice 2"+mNotifyMgr);
		Notification notification = new Notification(R.drawable.nsdk_drawable_rg_ic_turn_branch_right_straight, "", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		long[] vibrates = new long[4];
		vibrates[1] = 200;
		vibrates[2] = 200;
		vibrates[3] = 400;
		notification.vibrate = vibrates;
		Log.e("", "抢售后新用户 notice 3");
		try {
			Intent notificationIntent = new Intent(context, cls);
			Bundle mExtras = new Bundle();
			mExtras.putSerializable("returnResult", returnResult);
			// These two keys are stored with null values, so containsKey reports them as present
			// while get returns null.
			mExtras.putSerializable("dccItem", null);
			mExtras.putSerializable("managerUser", null);
			mExtras.putString("count", "1");
			notificationIntent.putExtras(mExtras);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notification.setLatestEventInfo(context, title, content, contentIntent);
			mNotifyMgr.notify(0, notification);
			Log.e("", "抢售后新用户 notice 4");
		} catch (Exception e) {
			Log.e("", "抢售后新用户 notice "+e.getMessage());
		}
	}

	/**
	 * type is passed straight through as "reporttype"; "aid" is read from returnResult, so a null
	 * returnResult fails inside the try and nothing is posted.
	 */
	public void showServiceTousuNotification(String type,SaleWorkBenchCommentListItem priceEnquiryListItem,
			MainReturn returnResult, String title, String content,
			String messageType, Class<?> cls) {
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.nsdk_drawable_rg_ic_turn_branch_right_straight, "", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		long[] vibrates = new long[4];
		vibrates[1] = 200;
		vibrates[2] = 200;
		vibrates[3] = 400;
		notification.vibrate = vibrates;
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			Intent notificationIntent = new Intent(context, cls);
			Bundle mExtras = new Bundle();
			mExtras.putString("id", sprefs.getString("id", ""));
			mExtras.putSerializable("returnResult", returnResult);
			mExtras.putString("reporttype", type);
			mExtras.putString("aid",returnResult.getAid());
			mExtras.putInt("position", 0);
			mExtras.putInt("selectionPosition", 0);
			notificationIntent.putExtras(mExtras);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notification.setLatestEventInfo(context, title, content,contentIntent);
			mNotifyMgr.notify(0, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends reporttype "xiaoshou", position 0 and an empty uid with returnResult;
	 * showBuyCarPirceEnquiryNotification builds the same extras.
	 */
	public void showDriveAppointmentNotification(SaleWorkBenchDriveAppointListItem priceEnquiryListItem,
			MainReturn returnResult, String title, String content,
			String messageType, Class<?> cls) {
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.nsdk_drawable_rg_ic_turn_branch_right_straight, "", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		long[] vibrates = new long[4];
		vibrates[1] = 200;
		vibrates[2] = 200;
		vibrates[3] = 400;
		notification.vibrate = vibrates;
		PreferenceManager.getDefaultSharedPreferences(context);
		try {
			Intent notificationIntent = new Intent(context, cls);
			Bundle mExtras = new Bundle();
			mExtras.putString("reporttype", "xiaoshou");
			mExtras.putSerializable("returnResult", returnResult);
			mExtras.putInt("position", 0);
			mExtras.putString("uid","");
			notificationIntent.putExtras(mExtras);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notification.setLatestEventInfo(context, title, content,contentIntent);
			mNotifyMgr.notify(0, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void showBuyCarPirceEnquiryNotification(SaleWorkBenchPriceEnquiryListItem priceEnquiryListItem,
			MainReturn returnResult, String title, String content,
			String messageType, Class<?> cls) {
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.nsdk_drawable_rg_ic_turn_branch_right_straight, "", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		long[] vibrates = new long[4];
		vibrates[1] = 200;
		vibrates[2] = 200;
		vibrates[3] = 400;
		notification.vibrate = vibrates;
		PreferenceManager.getDefaultSharedPreferences(context);
		try {
			Intent notificationIntent = new Intent(context, cls);
			Bundle mExtras = new Bundle();
			mExtras.putString("reporttype", "xiaoshou");
			mExtras.putSerializable("returnResult", returnResult);
			mExtras.putInt("position", 0);
			mExtras.putString("uid","");
			notificationIntent.putExtras(mExtras);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notification.setLatestEventInfo(context, title, content,contentIntent);
			mNotifyMgr.notify(0, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showRepairAppointmentNotification(SaleWorkBenchDriveAppointListItem priceEnquiryListItem,
			MainReturn returnResult, String title, String content,
			String messageType, Class<?> cls) {
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.nsdk_drawable_rg_ic_turn_branch_right_straight, "", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		long[] vibrates = new long[4];
		vibrates[1] = 200;
		vibrates[2] = 200;
		vibrates[3] = 400;
		notification.vibrate = vibrates;
		try {
			
			Intent notificationIntent = new Intent(context, cls);
			Bundle mExtras = new Bundle();
			// The status string is parsed as an int, so "2" gives pricetype 2. A null status
			// leaves the key absent, and a non-numeric status throws NumberFormatException, which
			// is caught, so nothing is posted.
			if(priceEnquiryListItem.getStatus()!=null){
				mExtras.putInt("pricetype", Integer.valueOf(priceEnquiryListItem.getStatus()));
			}
			mExtras.putInt("position", 0);
			mExtras.putSerializable("saleWorkBenchPriceEnquiryListItem", priceEnquiryListItem);
			mExtras.putSerializable("returnResult", returnResult);
			// This depends on the instance's chatType, not on an argument: only
			// "servicerepairAppointment" gives "shouhou", and any other value gives "sa".
			if(chatType.equals("servicerepairAppointment")){
				mExtras.putString("reporttype", "shouhou");
			}else{
				mExtras.putString("reporttype", "sa");
			}
			mExtras.putString("uid","");
			notificationIntent.putExtras(mExtras);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notification.setLatestEventInfo(context, title, content,contentIntent);
			mNotifyMgr.notify(0, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the repair method, this one also sends the preference "id" and topposition 0, takes
	 * pricetype from the isread field, and always sends reporttype "shouhou".
	 */
	public void showPriceInsuranceNotification(SaleWorkBenchPriceEnquiryListItem priceEnquiryListItem,
			MainReturn returnResult, String title, String content,
			String messageType, Class<?> cls) {
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.nsdk_drawable_rg_ic_turn_branch_right_straight, "", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		long[] vibrates = new long[4];
		vibrates[1] = 200;
		vibrates[2] = 200;
		vibrates[3] = 400;
		notification.vibrate = vibrates;
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			Intent notificationIntent = new Intent(context, cls);
			Bundle mExtras = new Bundle();
			mExtras.putString("id", sprefs.getString("id", ""));
			// The same parsing rule holds as for status above: null skips the key, and non-numeric
			// text aborts the post through the catch.
			if(priceEnquiryListItem.getIsread()!=null){
				mExtras.putInt("pricetype", Integer.valueOf(priceEnquiryListItem.getIsread()));
			}
			mExtras.putInt("position", 0);
			mExtras.putInt("topposition", 0);
			mExtras.putSerializable("saleWorkBenchPriceEnquiryListItem", priceEnquiryListItem);
			mExtras.putSerializable("returnResult", returnResult);
			mExtras.putString("reporttype", "shouhou");
			mExtras.putString("uid","");
			notificationIntent.putExtras(mExtras);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notification.setLatestEventInfo(context, title, content,contentIntent);
			mNotifyMgr.notify(0, notification);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels the notification this instance posted last: showNotification's latest id, which is
	 * noticeID - 1, or id 0 if showNotification has posted none.
	 */
	public void cancelNotification() {
		// This runs outside any try, so a null chatType throws to the caller.
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (chatType.equals("afterSupport")
				|| chatType.equals("afterSupportCancel")
				|| chatType.equals("afterSupportComment")) {
			// Id 0 is the one every other show method posts under, so calling this before any
			// showNotification on this instance removes the latest of those.
			mNotifyMgr.cancel(noticeID - 1);
		} else {
			mNotifyMgr.cancel(noticeID - 1);
		}
	}
}
