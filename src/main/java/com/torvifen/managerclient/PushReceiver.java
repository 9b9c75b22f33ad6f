/*
 * Turns push broadcasts into in-app updates, notifications or screen launches. onReceive reads an
 * integer "action" extra. For 10001 it parses the byte payload as JSON and picks a handler from
 * the payload's messageType and the "rolecode" preference. Each handler either rebroadcasts the
 * raw JSON as MESSAGE_RECEIVED_ACTION when the matching screen's static isForeground flag is true,
 * or posts a CSTNotification or starts an activity, passing a MainReturn built from default
 * SharedPreferences. For 10002 it stores the client id and user keys in fields, starts
 * RequestThread to post them, and lets UIHandler react to result codes on the receiving thread.
 */
package com.torvifen.managerclient;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.torvifen.chat.CSTNotification;
import com.torvifen.chat.FeedBackChatActivity;
import com.torvifen.chat.ReportChatPersonalActivity;
import com.torvifen.chat.YeWuChatMessageListActivity;
import com.torvifen.dataaftersale.AfterSaleReportHomeActivity;
import com.torvifen.dataaftersale.AfterSaleRescueActivity;
import com.torvifen.datasale.SaQiangCustomListActivity;
import com.torvifen.datasale.SaleManagerQiangCustomListActivity;
import com.torvifen.datasale.SaleReportHomeActivity;
import com.torvifen.guest.GuestReturnVisitActivity;
import com.torvifen.guest.TheWinnersActivity;
import com.torvifen.home.AfterSaleManagerMainActivity;
import com.torvifen.home.FixShouHouHuiBaoActivity;
import com.torvifen.home.HeXiaoMainActivity;
import com.torvifen.home.ManagerMainActivity;
import com.torvifen.home.SAWorkBenchMainActivity;
import com.torvifen.home.SaleManagerMainActivity;
import com.torvifen.home.SaleWorkBenchMainActivity;
import com.torvifen.home.ServiceWorkBenchMainActivity;
import com.torvifen.home.SuperSaleWorkBenchMainActivity;
import com.torvifen.home.SuperServiceWorkBenchMainActivity;
import com.torvifen.home.XuBaoMainActivity;
import com.torvifen.home.ui.activity.ComplainListActivity;
import com.torvifen.home.ui.activity.MyMessageActivity;
import com.torvifen.home.ui.activity.SAComplainListActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.ChatBackItem;
import com.torvifen.model.ChatMessageItem;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchCommentListItem;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.rescue.RescueMainActivity;
import com.torvifen.saleworkbench.SaleWorkBenchDriveAppointActivity;
import com.torvifen.saleworkbench.SaleWorkBenchPriceEnquiryActivity;
import com.torvifen.saleworkbench.SuperSaleWorkBenchDriveAppointActivity;
import com.torvifen.saleworkbench.SuperSaleWorkBenchPriceEnquiryActivity;
import com.torvifen.serviceworkbench.ReportServiceChatPersonalActivity;
import com.torvifen.serviceworkbench.ServiceWorkBenchPriceInsuranceActivity;
import com.torvifen.serviceworkbench.ServiceWorkBenchRepairAppointActivity;
import com.torvifen.serviceworkbench.SuperSaleWorkBenchPriceInsuranceActivity;
import com.torvifen.serviceworkbench.SuperSaleWorkBenchRepairAppointActivity;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields are shared between onReceive, the helper methods, RequestThread and UIHandler.
 * The id fields are written by action 10002 before RequestThread runs, buluTime and revisitCount
 * carry payload values into the navigation helpers, and busy, requestCount and sendFeedBackReturn
 * tie the request thread to the handler's retry logic.
 */
public class PushReceiver extends BroadcastReceiver {
        /**
         * Assigned in onReceive only after the request thread has been started, and replaced by
         * UIHandler when it starts a repeat request. RequestThread reads this field only in its
         * finally block; if it is still null at that moment, no result message is posted.
         */
        private UIHandler handler;
        /**
         * Form values sent by RequestThread. cid is the "clientid" extra of an action 10002
         * broadcast, uid and mongoid come from preferences, and uuid is whatever
         * CSTSQLiteDateBaseService.getUserInfo returns for the stored id. They are written before
         * Thread.start, and start makes those writes visible to the new thread.
         */
        private String cid, uid, uuid,mongoid;
        /**
         * Reply parsed by JsonHelper.toSendFeedBackReturn on the request thread. It is replaced
         * only when PostData2Url and the parse both return normally, and UIHandler case 4 reads
         * getSys() from it.
         */
        private SendFeedBackReturn sendFeedBackReturn;
        /**
         * Retry marker for registration. It starts at 0, and UIHandler sets it to 1 when it starts
         * a repeat request or sees a reply whose ret is 100. Case 4 starts a new request only
         * while it is still 0, so at most one repeat comes from that path.
         */
        private int requestCount = 0;
        /**
         * Guards against overlapping registration requests. onReceive case 10002 and UIHandler
         * cases 30 and 4 set it before they start a thread, and only case 4 sets it back to false.
         */
        private boolean busy;
        /**
         * Read from the payload key "reportdate" with getLong. It changes only when a payload
         * carries a non-null value for that key, so otherwise it keeps the value from an earlier
         * broadcast on this instance, or 0. The makeup report branches pass it to
         * goToBuluManagerMainActivity.
         */
        private long buluTime;
        /**
         * Read from the payload key "revisitcount" as a string and handed to
         * goToGuestReturnVisitActivity as the "count" extra. Like buluTime, it is only overwritten
         * when the key is present and not null.
         */
        private String revisitCount;

        /**
         * Dispatches on the integer "action" extra. getExtras() is used without a null check, so
         * the intent must carry extras. An absent "action" key reads as 0 and reaches the default
         * branch. Both the role code and the database service are fetched before the switch,
         * whatever the action turns out to be.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        	Log.e("","接到推送");
            // Needed only by case 10002, which looks up uuid through it, but it is obtained for
            // every broadcast.
            CSTSQLiteDateBaseService dateBaseService = CSTSQLiteDateBaseService.getInstance(context);
            SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Role code stored by the app. Almost every message type below is acted on only for
            // particular codes, and those codes are compared as strings with equals.
            String roleCode = sprefs.getString("rolecode", "");
            Bundle bundle = intent.getExtras();
            switch (bundle.getInt("action")) {

                // Pass-through message. The payload bytes become a String with the platform
                // default charset. That same string is then given to every handler twice, as both
                // message and extras.
                case 10001:
                    // 获取透传（payload）数据
                	Log.e("","接到透传消息");
                	byte[] payload = bundle.getByteArray("payload");
                    // A 10001 broadcast without a "payload" byte array does nothing.
                    if (payload != null) {
                        String data = new String(payload);
                        JSONObject json;
                        try {
                            // A payload that is not a JSON object, or has no "messageType"
                            // (getString throws for an absent key), lands in the catch at the end
                            // of this case, and no handler runs.
                            json = new JSONObject(data);
                            String messageType = json.getString("messageType");
                            Log.e("","messageType: " + messageType);
                            // isNull is true both for an absent key and for an explicit JSON null,
                            // so only a real value replaces buluTime. The org.json getLong used
                            // here also accepts a numeric string, so "12" and 12 both give 12L.
                            if(!json.isNull("reportdate")) {
                            	buluTime = json.getLong("reportdate") ;
                            }
                            //回访统计
                            if(!json.isNull("revisitcount")) {
                            	revisitCount = json.getString("revisitcount");
                            }
                            // Each messageType is compared with an exact, case-sensitive literal.
                            // A type that matches no branch falls through with no effect.
                            if(messageType.equals("driveAppointment")) {
                                processDriveAppointment(context, data,
                                        data, roleCode);
                            } else if(messageType.equals("buyCarPirceEnquiry")) {
                            	Log.e("","购车询价1");
                                processBuyCarPirceEnquiry(context, data,
                                        data, roleCode);
                            }else if(messageType.equals("robSellUser")) {
                            	Log.e("","抢销售新用户1");
                                processRobSellUser(context, data,
                                        data, roleCode);
                            } else if(messageType.equals("robAfterUser")) {
                            	Log.e("","抢售后新用户1");
                                processRobAfterUser(context, data,
                                        data, roleCode);
                            } else if(messageType.equals("sellNewUser")) {
                            	Log.e("","销售新用户1");
                                processSellNewUser(context, data,
                                		data, roleCode);
                            } else if(messageType.equals("repairAppointment")) {
                            	Log.e("","养修预约1");
                                processRepairAppointment(context, data,
                                        data, roleCode);
                            } else if(messageType.equals("priceInsurance")) {
                            	Log.e("","续保询价1");
                                processPriceInsurance(context, data,
                                        data, roleCode);
                            } else if(messageType.equals("saleComment")
                                    || messageType.equals("aftersaleComment")) {

                            } else if(messageType.equals("afterServiceTousu")) {
                            	Log.e("","投诉1");
                                processServiceTousu(context, data,
                                        data, roleCode);
                            } else if(messageType.equals("afterNewUser")) {
                            	Log.e("","售后新用户1");
                                processAfterNewUser(context, data,
                                        data, roleCode);
                            } else if(messageType.equals("guestWinner")) {
                                // The winner list is opened at once, with no foreground check.
                                // guestWinner serves role "6" with report type "xiaoshou", and the
                                // next branch serves role "9" with "shouhou".
                                if(roleCode.equals("6")) {
                                	 goToActivity(sprefs, bundle,"xiaoshou", context, TheWinnersActivity.class);
                                }
                            } else if(messageType.equals("aftersaleguestWinner")) {
                                if(roleCode.equals("9")) {
                                	 goToActivity(sprefs, bundle,"shouhou", context, TheWinnersActivity.class);
                                }
                            } else if(messageType.equals("saleNotReport")) {
                            	// saleNotReport splits by role. Role "1" gets a notification from
                            	// goToManagerMainFragmentActivity, and role "3" has
                            	// FixShouHouHuiBaoActivity started immediately with report type
                            	// "xiaoshou". afterSaleNotReport below mirrors this for role "4"
                            	// with "shouhou".
                            	if (roleCode.equals("1")) {
                    				goToManagerMainFragmentActivity(
                    						context, data, data, messageType);
                    			} else if(roleCode.equals("3")) {
                            		goToActivity(sprefs, bundle,"xiaoshou", context, FixShouHouHuiBaoActivity.class);
                            	}
                            } else if(messageType.equals("afterSaleNotReport")) {
                            	if (roleCode.equals("1")) {
                    				goToManagerMainFragmentActivity(
                    						context, data, data, messageType);
                    			} else if(roleCode.equals("4")) {
                            		goToActivity(sprefs, bundle,"shouhou", context, FixShouHouHuiBaoActivity.class);
                            	}
                            } else if(messageType.equals("commitSaleReport")) {
                            	
                            	// Committed reports open the same FixShouHouHuiBaoActivity as the
                            	// not-reported case: commitSaleReport for role "3", and
                            	// commitAfterSaleReport for role "4".
                            	if(roleCode.equals("3")) {
                            		goToActivity(sprefs, bundle,"xiaoshou", context, FixShouHouHuiBaoActivity.class);
                            	}
                            } else if(messageType.equals("commitAfterSaleReport")) {
                            	if(roleCode.equals("4")) {
                            		goToActivity(sprefs, bundle,"shouhou", context, FixShouHouHuiBaoActivity.class);
                            	}
                            } else if(messageType.equals("businessChat") || messageType.equals("serviceBusinessChat")) {
                            	// Both chat list types open YeWuChatMessageListActivity for any
                            	// role. Only the report type differs: "businessChat" gives
                            	// "xiaoshou", and "serviceBusinessChat" gives "shouhou".
                            	goToActivity(sprefs, bundle, messageType.equals("businessChat") ? "xiaoshou" : "shouhou",
                            			context, YeWuChatMessageListActivity.class);
                            } else if(messageType.equals("feedBack") ) {

                                // feedBack and systemMessage do their own role checks inside their
                                // handlers, so every role code reaches them.
                                processFeedBack(context, data, data,
                                        roleCode);

                            } else if(messageType.equals("systemMessage") ) {
                                // 系统消息
                                processSystemMessage(context, data, data,
                                        roleCode);
                            } else if(messageType.equals("chat") ) {

                                // For "chat", roles "6" and "3" go to two handlers with the same
                                // parsing and the same ReportChatPersonalActivity target. They
                                // differ in that role "6" also puts the user icon into MainReturn.
                                if(roleCode.equals("6")) {
                                    processChatMessage(context, data, data);
                                } else if(roleCode.equals("3")) {
                                    processReportChatMessage(context, data,
                                            data, roleCode);
                                } else if(roleCode.equals("1")) {
                                }
                            } else if(messageType.equals("serviceChat") ) {
                                // For "serviceChat", role "10" uses SAWorkBenchMainActivity and
                                // ReportChatPersonalActivity, while role "4" uses
                                // AfterSaleManagerMainActivity and
                                // ReportServiceChatPersonalActivity.
                                if(roleCode.equals("10")) {
                                    processSerivceWorkBenchChatMessage(context,
                                            data, data);
                                } else if(roleCode.equals("4")) {
                                    processReportSerivceWorkBenchChatMessage(
                                            context, data, data, roleCode);
                                } else if(roleCode.equals("1")) {
                                }
                            } else if(messageType.equals("afterSupport")) {
                            	Log.e("","售后负责人1");
                                // afterSupport is forwarded for every role, and
                                // goToFragmentActivity itself acts only for roles "14" and "4".
                                // The cancel and comment types below are limited to role "14"
                                // before the call.
                                goToFragmentActivity(context, data, data,
                                        messageType, roleCode);
                            } else if(messageType.equals("afterSupportCancel")) {
                                if(roleCode.equals("14")) {
                                    goToFragmentActivity(context, data, data,
                                            messageType, roleCode);
                                }
                            } else if(messageType.equals("afterSupportComment") ) {
                                if(roleCode.equals("14")) {
                                    goToFragmentActivity(context, data, data,
                                            messageType, roleCode);
                                }
                            } else if(messageType.equals("receiveSellReport")
                                    ) {
                                // Received-report types reach goToManagerMainFragmentActivity only
                                // for role "1". That method posts a notification only when the
                                // matching report screen is not in front.
                                if(roleCode.equals("1")) {
                                    goToManagerMainFragmentActivity(context,
                                            data, data, messageType);
                                }
                            } else if(messageType.equals("receiveAfterReport")) {
                                if(roleCode.equals("1")) {
                                    goToManagerMainFragmentActivity(context,
                                            data, data, messageType);
                                }
                            } else if(messageType.equals("makeupSellReport")) {
                                if(roleCode.equals("1")) {
                                    // Makeup report types open ManagerMainActivity for role "1".
                                    // They pass buluTime, which is the "reportdate" of this
                                    // payload or, if the payload had none, an older value.
                                    goToBuluManagerMainActivity(sprefs,
                                            bundle, messageType, context, ManagerMainActivity.class,buluTime);
                                }
                            } else if(messageType.equals("makeupAfterReport")) {
                            	 if(roleCode.equals("1")) {
                                 goToBuluManagerMainActivity(sprefs,
                                         bundle, messageType, context, ManagerMainActivity.class,buluTime);
                                 }
                            } else if(messageType.equals("revisit")) {
                            	if(roleCode.equals("6")) {
                            		// Role "6" opens GuestReturnVisitActivity with the revisit
                            		// count read from this payload, or a previous one.
                            		goToGuestReturnVisitActivity(sprefs,bundle,
                            				messageType, revisitCount,context, GuestReturnVisitActivity.class);
                            	}
                            }
                        } catch (JSONException e) {
                            // A parse failure only prints the stack trace, and the broadcast is
                            // dropped.
                            e.printStackTrace();
                        }
                    }

                    break;

                case 10006:
                    String appid = bundle.getString("appid");
                    String taskid = bundle.getString("taskid");
                    String actionid = bundle.getString("actionid");
                    String result = bundle.getString("result");
                    long timestamp = bundle.getLong("timestamp");
                    break;

                case 10002:
                    // 获取ClientID(CID), 发送给开发者服务器
                	cid = bundle.getString("clientid");
                	uid = sprefs.getString("id", "");
                	mongoid = sprefs.getString("mongoid", "");
                	// uuid comes from the local database, keyed by the stored "id" preference.
                	uuid=dateBaseService.getUserInfo(sprefs
                			.getString("id", ""));

                    // When CSTNet.getNetType returns 0, the neterror toast is shown instead of
                    // sending anything, and no later attempt is scheduled from this branch.
                    if (CSTNet.getNetType(context) != 0) {
                        //发送网络请求，注册ClientID
                        if(!busy) {
                            busy = true;
                            RequestThread requestThread = new RequestThread();
                            new Thread(requestThread).start();
                            // Created on the thread running onReceive, so the no-argument Handler
                            // constructor binds it to that thread's Looper. Because it is assigned
                            // after start(), it may still be null when a fast request reaches its
                            // finally block.
                            handler = new UIHandler();
                        }
                    }else {
                        Toast.makeText(context, context.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
                    }

                    break;
                default:
                    break;
            }
        }

        /**
         * Handles driveAppointment for roles "6" and "17", and does nothing for other roles. It
         * builds a SaleWorkBenchDriveAppointListItem from the payload and a MainReturn from
         * preferences. If the role's workbench screen is in front, the raw JSON is rebroadcast;
         * otherwise a drive-appointment notification is posted that opens the role's own
         * appointment activity.
         */
        private void processDriveAppointment(Context context,
                                             String message, String extras, String roleCode) {

            SaleWorkBenchDriveAppointListItem priceEnquiryListItem = null;
            // MainReturn is rebuilt from the same preference keys in nearly every method of this
            // class. hapi is read with getInt, so a value stored under that key with another type
            // makes SharedPreferences throw ClassCastException here.
            MainReturn returnResult = new MainReturn();
            SharedPreferences sprefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            returnResult.setAdvid(sprefs.getString(
                    "advid", ""));
            returnResult.setAid(sprefs.getString(
                    "aid", ""));
            returnResult.setStartdate(sprefs.getString(
                    "startdate", ""));
            returnResult.setSelldate(sprefs.getString(
                    "selldate", ""));
            returnResult.setAfterdate(sprefs.getString(
                    "afterdate", ""));
            returnResult.setHapi(sprefs.getInt(  "hapi", 0));
            returnResult.setAppversion(sprefs.getString(  "appversion", ""));

            JSONObject messageContent;
            try {
                // The message already parsed once in onReceive, so this constructor succeeds for
                // calls from there, and the item is created before any field is read.
                messageContent = new JSONObject(message);
                priceEnquiryListItem = new SaleWorkBenchDriveAppointListItem();
                // Each getString throws on a missing key. Fields before the missing one stay set
                // and the rest are skipped, so the notification can receive a partly filled item.
                // Note the key mapping: "wface" goes to faceurl, "advidname" to model, and "log"
                // to remarks.
                priceEnquiryListItem.setUid(messageContent.getString("uid"));
                priceEnquiryListItem.setId(messageContent.getString("id"));
                priceEnquiryListItem.setFaceurl(messageContent.getString("wface"));
                priceEnquiryListItem.setWxname(messageContent.getString("wxname"));
                priceEnquiryListItem.setModel(messageContent.getString("advidname"));
                priceEnquiryListItem.setYuyueday(messageContent.getString("yuyueday"));
                priceEnquiryListItem.setDiqu(messageContent.getString("diqu"));
                priceEnquiryListItem.setAdvisorname(messageContent.getString("advisorname"));
                priceEnquiryListItem.setProusername(messageContent.getString("prousername"));
                priceEnquiryListItem.setStyle(messageContent.getString("style"));
                priceEnquiryListItem.setProusertel(messageContent.getString("prousertel"));
                priceEnquiryListItem.setAddtime(messageContent.getString("addtime"));
                priceEnquiryListItem.setDes(messageContent.getString("des"));
                priceEnquiryListItem.setRemarks(messageContent.getString("log"));
                priceEnquiryListItem.setStatus(messageContent.getString("status"));
                priceEnquiryListItem.setStatusString(messageContent.getString("statusString"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (roleCode.equals("6")) {
                // The static isForeground flag of SaleWorkBenchMainActivity chooses between a live
                // broadcast and a status-bar notification. The broadcast carries the raw JSON
                // under "message".
                if (SaleWorkBenchMainActivity.isForeground) {
                    Intent msgIntent = new Intent(
                            "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
                    msgIntent.putExtra(
                            "message", message);
                    // extras is attached only when ExampleUtil.isEmpty reports it as not empty and
                    // it parses as a JSON object with at least one key. For calls from onReceive,
                    // extras equals a payload that already parsed and holds messageType, so the
                    // JSON part of this test passes.
                    if (!ExampleUtil.isEmpty(extras)) {
                        try {
                            JSONObject extraJson = new JSONObject(
                                    extras);
                            if (extraJson != null && extraJson.length() > 0) {
                                msgIntent.putExtra(
                                        "extras",
                                        extras);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The intent names no component, so any receiver registered for
                    // MESSAGE_RECEIVED_ACTION receives it.
                    context.sendBroadcast(msgIntent);
                } else {

                    // The notification helper is given the stored user id and the type
                    // "driveAppointment". The fixed title and text are passed along with the item
                    // and MainReturn, and SaleWorkBenchDriveAppointActivity is the screen the
                    // notification targets.
                    CSTNotification ngoNotification = new CSTNotification(
                            context, sprefs.getString(
                            "id", ""),
                            "driveAppointment");
                    ngoNotification.showDriveAppointmentNotification(
                            priceEnquiryListItem, returnResult,
                            "车商管家", "您收到1条试驾预约！", "",
                            SaleWorkBenchDriveAppointActivity.class);
                }

            } else if (roleCode
                    .equals("17")
            ) {

                // Role "17" runs the same flow against SuperSaleWorkBenchMainActivity, and its
                // notification targets SuperSaleWorkBenchDriveAppointActivity.
                if (SuperSaleWorkBenchMainActivity.isForeground) {
                    Intent msgIntent = new Intent(
                            "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
                    msgIntent.putExtra(
                            "message", message);
                    if (!ExampleUtil.isEmpty(extras)) {
                        try {
                            JSONObject extraJson = new JSONObject(
                                    extras);
                            if (extraJson != null && extraJson.length() > 0) {
                                msgIntent.putExtra(
                                        "extras",
                                        extras);
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                    context.sendBroadcast(msgIntent);
                } else {
                    CSTNotification ngoNotification = new CSTNotification(
                            context, sprefs.getString(
                            "id", ""),
                            "driveAppointment");
                    ngoNotification
                            .showDriveAppointmentNotification(
                                    priceEnquiryListItem,
                                    returnResult,
                                    "车商管家",
                                    "您收到1条试驾预约！",
                                    "",
                                    SuperSaleWorkBenchDriveAppointActivity.class);
                }

            }
        }
        
        /**
         * Handles buyCarPirceEnquiry for roles "6" and "17". It fills a
         * SaleWorkBenchPriceEnquiryListItem, then rebroadcasts to the role's workbench when that
         * screen is in front, or otherwise posts a purchase-enquiry notification. Role "6" targets
         * SaleWorkBenchPriceEnquiryActivity and role "17" targets
         * SuperSaleWorkBenchPriceEnquiryActivity. The numbered log lines trace which branch ran.
         */
        private void processBuyCarPirceEnquiry(Context context,
                String message, String extras, String roleCode) {
        	Log.e("","购车询价2");
        	SaleWorkBenchPriceEnquiryListItem priceEnquiryListItem = null;
        	MainReturn returnResult = new MainReturn();
        	SharedPreferences sprefs = PreferenceManager
        			.getDefaultSharedPreferences(context);
        	returnResult.setAdvid(sprefs.getString(
        			"advid", ""));
        	returnResult.setAid(sprefs.getString(
        			"aid", ""));
        	returnResult.setStartdate(sprefs.getString(
        			"startdate", ""));
        	returnResult.setSelldate(sprefs.getString(
        			"selldate", ""));
        	returnResult.setAfterdate(sprefs.getString(
        			"afterdate", ""));
        	returnResult.setHapi(sprefs.getInt(  "hapi", 0));
        	returnResult.setAppversion(sprefs.getString(  "appversion", ""));
        	
        	JSONObject messageContent;
        	Log.e("","购车询价3");
        	try {
        		messageContent = new JSONObject(message);
        		priceEnquiryListItem = new SaleWorkBenchPriceEnquiryListItem();
        		// Payload keys differ from the setter names: "username" becomes the asking user's
        		// name, "tel" the asking user's phone, "carname" the car name and "wface" the face
        		// URL.
        		priceEnquiryListItem.setAddtime(messageContent.getString("addtime"));
        		priceEnquiryListItem.setWxname(messageContent.getString("wxname"));
        		priceEnquiryListItem.setFaceurl(messageContent.getString("wface"));
        		priceEnquiryListItem.setDiqu(messageContent.getString("diqu"));
        		priceEnquiryListItem.setAdvisor_name(messageContent.getString("advisor_name"));
        		priceEnquiryListItem.setAsk_user_name(messageContent.getString("username"));
        		priceEnquiryListItem.setAsk_user_tel(messageContent.getString("tel"));
        		priceEnquiryListItem.setCar_name(messageContent.getString("carname"));
        		priceEnquiryListItem.setDes(messageContent.getString("des"));
        		priceEnquiryListItem.setId(messageContent.getString("id"));
        		priceEnquiryListItem.setPrice(messageContent.getString("price"));
        		priceEnquiryListItem.setRemarks(messageContent.getString("remarks"));
        		priceEnquiryListItem.setStatus(messageContent.getString("status"));
        		priceEnquiryListItem.setStatusString(messageContent.getString("statusString"));
        		priceEnquiryListItem.setUid(messageContent.getString("uid"));
        	} catch (JSONException e) {
        		// Only the exception message is logged, and the method carries on with whatever
        		// the item holds at that point.
        		Log.e("","购车询价   " + e.getMessage());
        	}
        	Log.e("","购车询价4");
        	if (roleCode.equals("6")) {
        		Log.e("","购车询价5");
        		// Role "6" checks SaleWorkBenchMainActivity. The extras test and broadcast below
        		// follow the same rule as in processDriveAppointment.
        		if (SaleWorkBenchMainActivity.isForeground) {
        			Log.e("","购车询价6");
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					Log.e("","购车询价   " + e.getMessage());
        				}
        			}
        			Log.e("","购车询价12");
        			context.sendBroadcast(msgIntent);
        		} else {
        			Log.e("","购车询价7");
        			// The notification type string keeps the spelling "buyCarPirceEnquiry",
        			// matching the messageType literal in onReceive.
        			CSTNotification ngoNotification = new CSTNotification(
        					context, sprefs.getString(
        							"id", ""),
        							"buyCarPirceEnquiry");
        			ngoNotification.showBuyCarPirceEnquiryNotification(
        					priceEnquiryListItem, returnResult,
        					"车商管家", "您收到1条购车询价！", "",
        					SaleWorkBenchPriceEnquiryActivity.class);
        		}
        		
        	} else if (roleCode
        			.equals("17")
        			) {
        		Log.e("","购车询价8");
        		// Role "17" repeats the role "6" branch, with the SuperSaleWorkBench screens in
        		// place of the SaleWorkBench ones.
        		if (SuperSaleWorkBenchMainActivity.isForeground) {
        			Log.e("","购车询价9");
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					Log.e("","购车询价   " + e.getMessage());
        				}
        			}
        			Log.e("","购车询价11");
        			context.sendBroadcast(msgIntent);
        		} else {
        			Log.e("","购车询价10");
        			CSTNotification ngoNotification = new CSTNotification(
        					context, sprefs.getString(
        							"id", ""),
        							"buyCarPirceEnquiry");
        			ngoNotification.showBuyCarPirceEnquiryNotification(
        					priceEnquiryListItem, returnResult,
        					"车商管家", "您收到1条购车询价！", "",
        					SuperSaleWorkBenchPriceEnquiryActivity.class);
        		}
        		
        	}
        	
        }
        
        /**
         * Handles robSellUser for role "6" only. If SaleWorkBenchMainActivity is in front, the raw
         * JSON is rebroadcast; otherwise showRobSellUserNotification is called with the type
         * "robSellUser" and SaleManagerQiangCustomListActivity as the target. No payload field is
         * copied into the list item in this method.
         */
        private void processRobSellUser(Context context,
                String message, String extras, String roleCode) {
        	Log.e("","抢销售新用户2");
        	SaleWorkBenchCommentListItem priceEnquiryListItem = null;
        	MainReturn returnResult = new MainReturn();
        	SharedPreferences sprefs = PreferenceManager
        			.getDefaultSharedPreferences(context);
        	returnResult.setAdvid(sprefs.getString(
        			"advid", ""));
        	returnResult.setAid(sprefs.getString(
        			"aid", ""));
        	returnResult.setStartdate(sprefs.getString(
        			"startdate", ""));
        	returnResult.setSelldate(sprefs.getString(
        			"selldate", ""));
        	returnResult.setAfterdate(sprefs.getString(
        			"afterdate", ""));
        	returnResult.setHapi(sprefs.getInt(  "hapi", 0));
        	returnResult.setAppversion(sprefs.getString(  "appversion", ""));
        	
        	
        	JSONObject messageContent;
        	try {
        		Log.e("","抢销售新用户3");
        		messageContent = new JSONObject(message);
        	} catch (JSONException e) {
        		Log.e("","抢销售新用户  " + e.getMessage());
        	}
        	Log.e("","抢销售新用户4");
        	// Any other role code leaves the method after the preference reads, with nothing shown
        	// or sent.
        	if (roleCode.equals("6")) {
        		Log.e("","抢销售新用户5");
        		if (SaleWorkBenchMainActivity.isForeground) {
        			Log.e("","抢销售新用户6");
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			Log.e("","抢销售新用户7");
        			CSTNotification ngoNotification = new CSTNotification(
        					context, sprefs.getString(
        							"id", ""),
        							"robSellUser");
        			ngoNotification.showRobSellUserNotification(
        					priceEnquiryListItem, returnResult,
        					"车商管家", "有1个新的客户，快去抢吧！", "",
        					SaleManagerQiangCustomListActivity.class);
        		}
        		
        	}
        	
        }
        
        /**
         * Handles robAfterUser for role "10" only. It reuses showRobSellUserNotification, but with
         * the type "robAfterUser" and SaQiangCustomListActivity as the target, and checks
         * SAWorkBenchMainActivity for the foreground case. The payload is not parsed here; it is
         * only forwarded in the broadcast.
         */
        private void processRobAfterUser(Context context,
                String message, String extras, String roleCode) {
        	Log.e("","抢售后新用户2");
        	SaleWorkBenchCommentListItem priceEnquiryListItem = null;
        	MainReturn returnResult = new MainReturn();
        	SharedPreferences sprefs = PreferenceManager
        			.getDefaultSharedPreferences(context);
        	returnResult.setAdvid(sprefs.getString(
        			"advid", ""));
        	returnResult.setAid(sprefs.getString(
        			"aid", ""));
        	returnResult.setStartdate(sprefs.getString(
        			"startdate", ""));
        	returnResult.setSelldate(sprefs.getString(
        			"selldate", ""));
        	returnResult.setAfterdate(sprefs.getString(
        			"afterdate", ""));
        	returnResult.setHapi(sprefs.getInt(  "hapi", 0));
        	returnResult.setAppversion(sprefs.getString(  "appversion", ""));
        	Log.e("","抢售后新用户3");
        	if (roleCode.equals("10")) {
        		Log.e("","抢售后新用户4");
        		// SAWorkBenchMainActivity being in front means the new customer is pushed into
        		// that screen as a broadcast instead of a notification.
        		if (SAWorkBenchMainActivity.isForeground) {
        			Log.e("","抢售后新用户5");
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				Log.e("","抢售后新用户7");
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						Log.e("","抢售后新用户8");
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			Log.e("","抢售后新用户9");
        			context.sendBroadcast(msgIntent);
        		} else {
        			Log.e("","抢售后新用户6");
        			CSTNotification ngoNotification = new CSTNotification(
        					context, sprefs.getString(
        							"id", ""),
        							"robAfterUser");
        			ngoNotification.showRobSellUserNotification(
        					priceEnquiryListItem, returnResult,
        					"车商管家", "有1个新的客户，快去抢吧！", "",
        					SaQiangCustomListActivity.class);
        		}
        		
        	}

        }
        
        /**
         * Handles sellNewUser for role "6". The list item is created up front and only uid is
         * copied into it, so it is never null when the notification is built. The notification is
         * posted through showAfterNewUserNotification with the type "sellNewUser" and opens
         * SaleWorkBenchMainActivity itself.
         */
        private void processSellNewUser(Context context,
                String message, String extras, String roleCode) {
        	Log.e("","销售新用户2");
        	SaleWorkBenchCommentListItem priceEnquiryListItem = new SaleWorkBenchCommentListItem();

        	MainReturn returnResult = new MainReturn();
        	SharedPreferences sprefs = PreferenceManager
        			.getDefaultSharedPreferences(context);
        	returnResult.setAdvid(sprefs.getString(
        			"advid", ""));
        	returnResult.setAid(sprefs.getString(
        			"aid", ""));
        	returnResult.setStartdate(sprefs.getString(
        			"startdate", ""));
        	returnResult.setSelldate(sprefs.getString(
        			"selldate", ""));
        	returnResult.setAfterdate(sprefs.getString(
        			"afterdate", ""));
        	returnResult.setHapi(sprefs.getInt(  "hapi", 0));
        	returnResult.setAppversion(sprefs.getString(  "appversion", ""));

        	JSONObject messageContent;
        	try {
        		messageContent = new JSONObject(message);
        		// org.json getString returns numbers as text, so a numeric uid 42 is stored as
        		// "42".
        		priceEnquiryListItem.setUid(messageContent.getString("uid"));
        	} catch (JSONException e) {
        		Log.e("","销售新用户 " + e.getStackTrace().toString());
        	}
        	Log.e("","销售新用户3");
        	if (roleCode.equals("6")) {
        		Log.e("","销售新用户4");
        		if (SaleWorkBenchMainActivity.isForeground) {
        			Log.e("","销售新用户5");
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			Log.e("","销售新用户6");
        			CSTNotification ngoNotification = new CSTNotification(
        					context, sprefs.getString(
        							"id", ""),
        							"sellNewUser");
        			// The same notification method serves the after-sales variant. Only the type
        			// string and the target screen differ.
        			ngoNotification.showAfterNewUserNotification(
        					priceEnquiryListItem, returnResult,
        					"车商管家", "您有一位新的客户！", "",
        					SaleWorkBenchMainActivity.class);
        		}
        		
        	}

        }

        /**
         * Handles afterNewUser for role "10", mirroring processSellNewUser but with
         * SAWorkBenchMainActivity as both the foreground check and the notification target, and
         * the type "afterNewUser".
         */
        private void processAfterNewUser(Context context,
                String message, String extras, String roleCode) {
        	Log.e("","售后新用户2");
            SaleWorkBenchCommentListItem priceEnquiryListItem = new SaleWorkBenchCommentListItem();

            MainReturn returnResult = new MainReturn();
            SharedPreferences sprefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            returnResult.setAdvid(sprefs.getString(
                    "advid", ""));
            returnResult.setAid(sprefs.getString(
                    "aid", ""));
            returnResult.setStartdate(sprefs.getString(
                    "startdate", ""));
            returnResult.setSelldate(sprefs.getString(
                    "selldate", ""));
            returnResult.setAfterdate(sprefs.getString(
                    "afterdate", ""));
            returnResult.setHapi(sprefs.getInt(  "hapi", 0));
            returnResult.setAppversion(sprefs.getString(  "appversion", ""));
            Log.e("","售后新用户3 " + message);
            
            
            // Parsed with fastjson instead of org.json. A malformed message or a non-numeric uid
            // raises fastjson's unchecked exception, which nothing in this method catches.
            com.alibaba.fastjson.JSONObject messageContent = com.alibaba.fastjson.JSONObject.parseObject(message);
            // getInteger returns an Integer or null, and string concatenation turns it into text.
            // So uid 42 becomes "42", and a missing uid becomes "null".
            priceEnquiryListItem.setUid(""+messageContent.getInteger("uid"));
            
            Log.e("","售后新用户4");
            if (roleCode.equals("10")) {
            	Log.e("","售后新用户5");
                if (SAWorkBenchMainActivity.isForeground) {
                	Log.e("","售后新用户6");
                    Intent msgIntent = new Intent(
                            "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
                    msgIntent.putExtra(
                            "message", message);
                    if (!ExampleUtil.isEmpty(extras)) {
                        try {
                            JSONObject extraJson = new JSONObject(
                                    extras);
                            if (extraJson != null && extraJson.length() > 0) {
                                msgIntent.putExtra(
                                        "extras",
                                        extras);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    context.sendBroadcast(msgIntent);
                } else {
                	Log.e("","售后新用户7");
                    CSTNotification ngoNotification = new CSTNotification(
                            context, sprefs.getString(
                            "id", ""),
                            "afterNewUser");
                    ngoNotification.showAfterNewUserNotification(
                            priceEnquiryListItem, returnResult,
                            "车商管家", "您有一位新的客户！", "",
                            SAWorkBenchMainActivity.class);
                }

            } 
        }

        /**
         * Handles afterServiceTousu for roles "9", "10" and "4". It builds a
         * SaleWorkBenchCommentListItem from the complaint fields, then rebroadcasts to the role's
         * main screen when it is in front, or posts a service complaint notification. Roles "9"
         * and "10" share the "sa" variant and SAComplainListActivity, and role "4" uses "shouhou"
         * and ComplainListActivity.
         */
        private void processServiceTousu(Context context,
                                         String message, String extras, String roleCode) {
        	Log.e("","投诉2");
        	SaleWorkBenchCommentListItem priceEnquiryListItem = null;
        	
        	MainReturn returnResult = new MainReturn();
        	SharedPreferences sprefs = PreferenceManager
        			.getDefaultSharedPreferences(context);
        	returnResult.setAdvid(sprefs.getString(
        			"advid", ""));
        	returnResult.setAid(sprefs.getString(
        			"aid", ""));
        	returnResult.setStartdate(sprefs.getString(
        			"startdate", ""));
        	returnResult.setSelldate(sprefs.getString(
        			"selldate", ""));
        	returnResult.setAfterdate(sprefs.getString(
        			"afterdate", ""));
        	returnResult.setHapi(sprefs.getInt(  "hapi", 0));
        	returnResult.setAppversion(sprefs.getString(  "appversion", ""));
        	
        	
        	JSONObject messageContent;
        	try {
        		Log.e("","投诉3");
        		messageContent = new JSONObject(message);
        		priceEnquiryListItem = new SaleWorkBenchCommentListItem();
        		// Payload keys map to different field names: "time" goes to date, "advidname" to
        		// model, "feedback" to content, "phone" to tel, "status" to pleased, and
        		// "statusString" to pleaseString.
        		priceEnquiryListItem.setDate(messageContent.getString("time"));
        		priceEnquiryListItem.setModel(messageContent.getString("advidname"));
        		priceEnquiryListItem.setContent(messageContent.getString("feedback"));
        		priceEnquiryListItem.setTel(messageContent.getString("phone"));
        		priceEnquiryListItem.setChepai(messageContent.getString("chepai"));
        		priceEnquiryListItem.setName(messageContent.getString("name"));
        		priceEnquiryListItem.setFaceurl(messageContent.getString("wface"));
        		priceEnquiryListItem.setUid(messageContent.getString("uid"));
        		priceEnquiryListItem.setId(messageContent.getString("id"));
        		priceEnquiryListItem.setPleased(messageContent.getString("status"));
        		priceEnquiryListItem.setPleaseString(messageContent.getString("statusString"));
        		priceEnquiryListItem.setRemark(messageContent.getString("remark"));

        		Log.e("","投诉4");
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	Log.e("","投诉5");
        	if (roleCode.equals("9")) {
        		// Role "9" checks ServiceWorkBenchMainActivity, but its notification still opens
        		// SAComplainListActivity, the same target as role "10".
        		if (ServiceWorkBenchMainActivity.isForeground) {
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			CSTNotification ngoNotification = new CSTNotification(
        					context, sprefs.getString(
        							"id", ""),
        							"serviceTousu");
        			ngoNotification.showServiceTousuNotification("sa",
        					priceEnquiryListItem, returnResult,
        					"车商管家", "您收到1条服务投诉！", "",
        					SAComplainListActivity.class);
        		}
        		
        	} else if (roleCode.equals("10")) {
        		Log.e("","投诉6");
        		// Role "10" differs from role "9" only in the foreground flag it checks,
        		// SAWorkBenchMainActivity.
        		if (SAWorkBenchMainActivity.isForeground) {
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			Log.e("","投诉8");
        			context.sendBroadcast(msgIntent);
        		} else {
        			Log.e("","投诉7");
        			CSTNotification ngoNotification = new CSTNotification(
        					context, sprefs.getString(
        							"id", ""),
        							"serviceTousu");
        			ngoNotification.showServiceTousuNotification("sa",
        					priceEnquiryListItem, returnResult,
        					"车商管家", "您收到1条服务投诉！", "",
        					SAComplainListActivity.class);
        		}
        		
        	} else if (roleCode.equals("4")) {
        		// Role "4" checks AfterSaleManagerMainActivity. Its notification passes "shouhou"
        		// as the first argument and targets ComplainListActivity.
        		if (AfterSaleManagerMainActivity.isForeground) {
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			CSTNotification ngoNotification = new CSTNotification(
        					context, sprefs.getString(
        							"id", ""),
        							"serviceTousu");
        			ngoNotification.showServiceTousuNotification("shouhou",
        					priceEnquiryListItem, returnResult,
        					"车商管家", "您收到1条服务投诉！", "",
        					ComplainListActivity.class);
        		}

        	}


        }

        /**
         * Handles repairAppointment for roles "9", "10", "16" and "17". Each role has its own
         * foreground screen. The notification type is "servicerepairAppointment" for roles "9" and
         * "16" and "sarepairAppointment" for "10" and "17". Every role except "17" opens
         * ServiceWorkBenchRepairAppointActivity; "17" opens the SuperSale variant.
         */
        private void processRepairAppointment(Context context,
                String message, String extras, String roleCode) {
        	Log.e("","养修预约2");
        	SaleWorkBenchDriveAppointListItem priceEnquiryListItem = null;
        	
        	MainReturn returnResult = new MainReturn();
        	SharedPreferences sprefs = PreferenceManager
        			.getDefaultSharedPreferences(context);
        	returnResult.setAdvid(sprefs.getString(
        			"advid", ""));
        	returnResult.setAid(sprefs.getString(
        			"aid", ""));
        	returnResult.setStartdate(sprefs.getString(
        			"startdate", ""));
        	returnResult.setSelldate(sprefs.getString(
        			"selldate", ""));
        	returnResult.setAfterdate(sprefs.getString(
        			"afterdate", ""));
        	returnResult.setHapi(sprefs.getInt(  "hapi", 0));
        	returnResult.setAppversion(sprefs.getString(  "appversion", ""));
        	
        	
        	JSONObject messageContent;
        	try {
        		Log.e("","养修预约3");
        		messageContent = new JSONObject(message);
        		// The item is reused from the drive-appointment model. Note that "isreadString"
        		// fills statusString and "wface" fills faceurl.
        		priceEnquiryListItem = new SaleWorkBenchDriveAppointListItem();
        		priceEnquiryListItem.setPhone(messageContent.getString("phone"));
        		priceEnquiryListItem.setMil(messageContent.getString("mil"));
        		priceEnquiryListItem.setModel(messageContent.getString("model"));
        		priceEnquiryListItem.setIsread(messageContent.getString("isread"));
        		priceEnquiryListItem.setMark(messageContent.getString("mark"));
        		priceEnquiryListItem.setTodate(messageContent.getString("todate"));
        		priceEnquiryListItem.setChepai(messageContent.getString("chepai"));
        		priceEnquiryListItem.setProject(messageContent.getString("project"));
        		priceEnquiryListItem.setTotime(messageContent.getString("totime"));
        		priceEnquiryListItem.setStatusString(messageContent.getString("isreadString"));
        		priceEnquiryListItem.setName(messageContent.getString("name"));
        		priceEnquiryListItem.setYuyuedate(messageContent.getString("yuyuedate"));
        		priceEnquiryListItem.setYydate(messageContent.getString("yydate"));
        		priceEnquiryListItem.setId(messageContent.getString("id"));
        		priceEnquiryListItem.setFaceurl(messageContent.getString("wface"));
        		priceEnquiryListItem.setWxname(messageContent.getString("wxname"));
        		priceEnquiryListItem.setUid(messageContent.getString("uid"));
        		
        	} catch (JSONException e) {
        		Log.e("","养修预约 " + e.getMessage());
        	}
        	Log.e("","养修预约4");
        	if (roleCode.equals("9")) {
        		Log.e("","养修预约5");
        		// Role "9" checks ServiceWorkBenchMainActivity. As elsewhere, a partly filled item
        		// is still passed to the notification if a key was missing.
        		if (ServiceWorkBenchMainActivity.isForeground) {
        			Log.e("","养修预约6");
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			Log.e("","养修预约7");
        			CSTNotification ngoNotification = new CSTNotification(
        					context, sprefs.getString(
        							"id", ""),
        							"servicerepairAppointment");
        			ngoNotification.showRepairAppointmentNotification(
        					priceEnquiryListItem, returnResult,
        					"车商管家", "您有1条新的养修预约！", "",
        					ServiceWorkBenchRepairAppointActivity.class);
        		}

        	} else if (roleCode.equals("10")) {
        		Log.e("","养修预约8");
        		// Role "10" uses SAWorkBenchMainActivity for the foreground test but the same
        		// appointment screen as role "9".
        		if (SAWorkBenchMainActivity.isForeground) {
        			Log.e("","养修预约9");
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			Log.e("","养修预约10");
        			CSTNotification ngoNotification = new CSTNotification(
        					context, sprefs.getString(
        							"id", ""),
        							"sarepairAppointment");
        			ngoNotification.showRepairAppointmentNotification(
        					priceEnquiryListItem, returnResult,
        					"车商管家", "您有1条新的养修预约！", "",
        					ServiceWorkBenchRepairAppointActivity.class);
        		}

        	} else if (roleCode
        			.equals("16")) {
        		Log.e("","养修预约11");
        		// Role "16" checks SuperServiceWorkBenchMainActivity, yet its notification targets
        		// the non-super ServiceWorkBenchRepairAppointActivity with the
        		// "servicerepairAppointment" type.
        		if (SuperServiceWorkBenchMainActivity.isForeground) {
        			Log.e("","养修预约12");
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			Log.e("","养修预约13");
        			CSTNotification ngoNotification = new CSTNotification(
        					context, sprefs.getString(
        							"id", ""),
        							"servicerepairAppointment");
        			ngoNotification.showRepairAppointmentNotification(
        					priceEnquiryListItem, returnResult,
        					"车商管家", "您有1条新的养修预约！", "",
        					ServiceWorkBenchRepairAppointActivity.class);
        		}

        	} else if (roleCode.equals("17")) {
        		Log.e("","养修预约14");
        		// Role "17" is the only branch whose notification opens
        		// SuperSaleWorkBenchRepairAppointActivity.
        		if (SuperSaleWorkBenchMainActivity.isForeground) {
        			Log.e("","养修预约15");
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			Log.e("","养修预约16");
        			CSTNotification ngoNotification = new CSTNotification(
        					context, sprefs.getString(
        							"id", ""),
        							"sarepairAppointment");
        			ngoNotification.showRepairAppointmentNotification(
        					priceEnquiryListItem, returnResult,
        					"车商管家", "您有1条新的养修预约！", "",
        					SuperSaleWorkBenchRepairAppointActivity.class);
        		}

        	}


        }

        /**
         * Handles priceInsurance for roles "15", "9", "16" and "17". It fills a
         * SaleWorkBenchPriceEnquiryListItem with the insurance-quote fields, then rebroadcasts to
         * the role's main screen or posts an insurance enquiry notification. Role "15" opens
         * XuBaoMainActivity, roles "9" and "16" open ServiceWorkBenchPriceInsuranceActivity, and
         * role "17" opens SuperSaleWorkBenchPriceInsuranceActivity.
         */
        private void processPriceInsurance(Context context,
                                           String message, String extras, String roleCode) {
        	Log.e("","续保询价2");
        	SaleWorkBenchPriceEnquiryListItem priceEnquiryListItem = null;
        	MainReturn returnResult = new MainReturn();
        	SharedPreferences sprefs = PreferenceManager
        			.getDefaultSharedPreferences(context);
        	returnResult.setAdvid(sprefs.getString(
        			"advid", ""));
        	returnResult.setAid(sprefs.getString(
        			"aid", ""));
        	returnResult.setStartdate(sprefs.getString(
        			"startdate", ""));
        	returnResult.setSelldate(sprefs.getString(
        			"selldate", ""));
        	returnResult.setAfterdate(sprefs.getString(
        			"afterdate", ""));
        	returnResult.setHapi(sprefs.getInt(  "hapi", 0));
        	returnResult.setAppversion(sprefs.getString(  "appversion", ""));
        	
        	
        	JSONObject messageContent;
        	try {
        		Log.e("","续保询价3");
        		messageContent = new JSONObject(message);
        		priceEnquiryListItem = new SaleWorkBenchPriceEnquiryListItem();
        		// About twenty-five keys are read in order. The first missing one stops the rest,
        		// so keys near the end, such as "uid", are the ones most often left unset on a
        		// short payload.
        		priceEnquiryListItem.setPhone(messageContent.getString("phone"));
        		priceEnquiryListItem.setDaoqiang(messageContent.getString("daoqiang"));
        		priceEnquiryListItem.setBuytime(messageContent.getString("buytime"));
        		priceEnquiryListItem.setModel(messageContent.getString("model"));
        		priceEnquiryListItem.setIsread(messageContent.getString("isread"));
        		priceEnquiryListItem.setXjdate(messageContent.getString("xjdate"));
        		priceEnquiryListItem.setXunjiadate(messageContent.getString("xunjiadate"));
        		priceEnquiryListItem.setNewcontent(messageContent.getString("newcontent"));
        		// Key names differ from setters here: "log" fills mark, "xinzengshebei" fills
        		// xinzen, and "jingshen" fills jinshen.
        		priceEnquiryListItem.setMark(messageContent.getString("log"));
        		priceEnquiryListItem.setChepai(messageContent.getString("chepai"));
        		priceEnquiryListItem.setContact(messageContent.getString("contact"));
        		priceEnquiryListItem.setChengyuan(messageContent.getString("chengyuan"));
        		priceEnquiryListItem.setTimestamp(messageContent.getString("timestamp"));
        		priceEnquiryListItem.setSafedate(messageContent.getString("safedate"));
        		priceEnquiryListItem.setBuji(messageContent.getString("buji"));
        		priceEnquiryListItem.setSan(messageContent.getString("san"));
        		priceEnquiryListItem.setJiaoqiang(messageContent.getString("jiaoqiang"));
        		priceEnquiryListItem.setChengyuan(messageContent.getString("chengyuan"));
        		priceEnquiryListItem.setSanjian(messageContent.getString("sanjian"));
        		priceEnquiryListItem.setBoli(messageContent.getString("boli"));
        		priceEnquiryListItem.setChesun(messageContent.getString("chesun"));
        		priceEnquiryListItem.setZiran(messageContent.getString("ziran"));
        		priceEnquiryListItem.setXinzen(messageContent.getString("xinzengshebei"));
        		priceEnquiryListItem.setJinshen(messageContent.getString("jingshen"));
        		priceEnquiryListItem.setHuahen(messageContent.getString("huahen"));
        		priceEnquiryListItem.setFadongji(messageContent.getString("fadongji"));
        		priceEnquiryListItem.setUid(messageContent.getString("uid"));
        	} catch (JSONException e) {
        		Log.e("","续保询价  " + e.getMessage());
        	}
        	Log.e("","续保询价4");
        	if (roleCode.equals("15")) {
        		Log.e("","续保询价5");
        		// For role "15", the notification target is the same XuBaoMainActivity whose flag
        		// is checked, so a notification is only posted while that screen is not in front.
        		if (XuBaoMainActivity.isForeground) {
        			Log.e("","续保询价6");
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			Log.e("","续保询价7");
        			CSTNotification ngoNotification = new CSTNotification(
        					context, sprefs.getString(
        							"id", ""),
        							"priceInsurance");
        			ngoNotification.showPriceInsuranceNotification(
        					priceEnquiryListItem, returnResult,
        					"车商管家", "您有1条新的续保询价！", "",
        					XuBaoMainActivity.class);
        		}

        	} else if (roleCode.equals("9")) {
        		Log.e("","续保询价8");
        		// Role "9" checks ServiceWorkBenchMainActivity and targets
        		// ServiceWorkBenchPriceInsuranceActivity.
        		if (ServiceWorkBenchMainActivity.isForeground) {
        			Log.e("","续保询价9");
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			Log.e("","续保询价10");
        			CSTNotification ngoNotification = new CSTNotification(
        					context, sprefs.getString(
        							"id", ""),
        							"priceInsurance");
        			ngoNotification.showPriceInsuranceNotification(
        					priceEnquiryListItem, returnResult,
        					"车商管家", "您有1条新的续保询价！", "",
        					ServiceWorkBenchPriceInsuranceActivity.class);
        		}

        	} else if (roleCode
        			.equals("16")) {
        		Log.e("","续保询价11");
        		// Role "16" checks its own super workbench but shares role "9"'s target activity.
        		if (SuperServiceWorkBenchMainActivity.isForeground) {
        			Log.e("","续保询价12");
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			Log.e("","续保询价13");
        			CSTNotification ngoNotification = new CSTNotification(
        					context, sprefs.getString(
        							"id", ""),
        							"priceInsurance");
        			ngoNotification.showPriceInsuranceNotification(
        					priceEnquiryListItem, returnResult,
        					"车商管家", "您有1条新的续保询价！", "",
        					ServiceWorkBenchPriceInsuranceActivity.class);
        		}

        	} else if (roleCode.equals("17")) {
        		Log.e("","续保询价14");
        		// Role "17" is the only branch that opens the SuperSale insurance screen.
        		if (SuperSaleWorkBenchMainActivity.isForeground) {
        			Log.e("","续保询价15");
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			Log.e("","续保询价16");
        			CSTNotification ngoNotification = new CSTNotification(
        					context, sprefs.getString(
        							"id", ""),
        							"priceInsurance");
        			ngoNotification.showPriceInsuranceNotification(
        					priceEnquiryListItem, returnResult,
        					"车商管家", "您有1条新的续保询价！", "",
        					SuperSaleWorkBenchPriceInsuranceActivity.class);
        		}

        	}


        }

        /**
         * Starts the given activity at once, with no foreground check. It adds to the broadcast's
         * own extras bundle a MainReturn from preferences, the report type, fixed position values
         * and a report time one day back, then launches the activity in a new task.
         */
        private void goToActivity(SharedPreferences sprefs,
                                  Bundle bundle, String reportType, Context context, Class<?> clazz) {
            Intent i = new Intent(context, clazz);
            MainReturn returnResult = new MainReturn();
            returnResult.setAid(sprefs.getString(
                    "aid", ""));
            returnResult.setAdvid(sprefs.getString(
                    "advid", ""));
            returnResult.setStartdate(sprefs.getString(
                    "startdate", ""));
            returnResult.setSelldate(sprefs.getString(
                    "selldate", ""));
            returnResult.setAfterdate(sprefs.getString(
                    "afterdate", ""));
            returnResult.setHapi(sprefs.getInt(  "hapi", 0));
            returnResult.setAppversion(sprefs.getString(  "appversion", ""));
            // MainReturn goes in as a Serializable, so the class must stay serializable for this
            // bundle to be written.
            bundle.putSerializable("returnResult", returnResult);
            bundle.putString("reporttype", reportType);
            // Every call in onReceive passes "xiaoshou" or "shouhou", so those calls take the else
            // branch and put an empty "uid".
            if(reportType.equals("feedBack")){
            	bundle.putString("id",sprefs.getString("id", ""));
            } else {
 		        bundle.putString("uid", "" );
            }
            // The constants fixtype 2 and position 0 are the same for every caller.
            bundle.putInt("fixtype", 2);
            bundle.putInt("position", 0);
            // 86400 seconds is one day. If CSTDateUtil.getSeconds() returns 1000000, reporttime
            // becomes the string "913600".
            bundle.putString(
                    "reporttime",
                    ""
                            + (CSTDateUtil.getSeconds() - 86400L));
            i.putExtras(bundle);
            // startActivity from a receiver's Context, rather than an Activity, requires
            // FLAG_ACTIVITY_NEW_TASK; without it Android throws AndroidRuntimeException.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

        /**
         * Opens the return-visit screen at once with MainReturn and the visit count under "count".
         * The count can be null when no payload has yet carried "revisitcount", and
         * Bundle.putString stores that null.
         */
        private void goToGuestReturnVisitActivity(SharedPreferences sprefs,
                Bundle bundle, String reportType,String count, Context context, Class<?> clazz) {
        	Intent i = new Intent(context, clazz);
        	MainReturn returnResult = new MainReturn();
        	returnResult.setAid(sprefs.getString(
        			"aid", ""));
        	returnResult.setAdvid(sprefs.getString(
        			"advid", ""));
        	returnResult.setStartdate(sprefs.getString(
        			"startdate", ""));
        	returnResult.setSelldate(sprefs.getString(
        			"selldate", ""));
        	returnResult.setAfterdate(sprefs.getString(
        			"afterdate", ""));
        	returnResult.setHapi(sprefs.getInt(  "hapi", 0));
        	returnResult.setAppversion(sprefs.getString(  "appversion", ""));
        	bundle.putSerializable("returnResult", returnResult);
        	bundle.putString("count",count);
        	i.putExtras(bundle);
        	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.startActivity(i);
        }

        /**
         * Launches a manager screen with the stored id. "position" becomes 1 for commitSaleReport
         * or saleNotReport and 2 for the after-sales pair. Any other type leaves "position" as the
         * incoming bundle had it, and "selectionPosition" is always 0.
         */
        private void goToManagerMainActivity(SharedPreferences sprefs,
                Bundle bundle, String reportType, Context context,
                Class<?> clazz) {
            Intent i = new Intent(context, clazz);
            MainReturn returnResult = new MainReturn();
            returnResult.setAid(sprefs.getString(
                    "aid", ""));
            returnResult.setAdvid(sprefs.getString(
                    "advid", ""));
            returnResult.setStartdate(sprefs.getString(
                    "startdate", ""));
            returnResult.setSelldate(sprefs.getString(
                    "selldate", ""));
            returnResult.setAfterdate(sprefs.getString(
                    "afterdate", ""));
            returnResult.setHapi(sprefs.getInt(  "hapi", 0));
            returnResult.setAppversion(sprefs.getString(  "appversion", ""));
            bundle.putSerializable("returnResult", returnResult);
            bundle.putString("id",sprefs.getString("id", ""));
            if(reportType.equals("commitSaleReport") || reportType.equals("saleNotReport")){
            	bundle.putInt("position", 1);
            } else if(reportType.equals("commitAfterSaleReport") || reportType.equals("afterSaleNotReport")){
            	bundle.putInt("position", 2);
            }
            
            bundle.putInt("selectionPosition", 0);
            i.putExtras(bundle);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

        /**
         * Opens a manager screen for a makeup report. position is 1 for sales and 2 for
         * after-sales, and selectionPosition is the day distance between now and buluTime, as
         * computed by CSTDateUtil.getDistanceDays. If that computation throws, selectionPosition
         * is simply not put and the activity still starts.
         */
        private void goToBuluManagerMainActivity(SharedPreferences sprefs,
                Bundle bundle, String reportType, Context context,
                Class<?> clazz,long buluTime) {
            Intent i = new Intent(context, clazz);
            MainReturn returnResult = new MainReturn();
            returnResult.setAid(sprefs.getString(
                    "aid", ""));
            returnResult.setAdvid(sprefs.getString(
                    "advid", ""));
            returnResult.setStartdate(sprefs.getString(
                    "startdate", ""));
            returnResult.setSelldate(sprefs.getString(
                    "selldate", ""));
            returnResult.setAfterdate(sprefs.getString(
                    "afterdate", ""));
            returnResult.setHapi(sprefs.getInt(  "hapi", 0));
            returnResult.setAppversion(sprefs.getString(  "appversion", ""));
            bundle.putSerializable("returnResult", returnResult);
            bundle.putString("id",sprefs.getString("id", ""));
            if(reportType.equals("makeupSellReport")){
            	bundle.putInt("position", 1);
            	try {
            		// Current time in epoch seconds: 5000123 ms divided by 1000 is 5000, so both
            		// arguments are in seconds when buluTime is too.
            		long distanceDays = CSTDateUtil.getDistanceDays(Calendar.getInstance().getTimeInMillis()/1000,buluTime);
            		// The long result is narrowed to int; a value such as 3L becomes 3.
            		int selectionPosition = (int) distanceDays;
            		bundle.putInt("selectionPosition", selectionPosition);
            	} catch (NumberFormatException e) {
            		e.printStackTrace();
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            	

            } else if(reportType.equals("makeupAfterReport")){
            	bundle.putInt("position", 2);
            	try {
            		// Same computation as the sales branch; only position differs.
            		long distanceDays = CSTDateUtil.getDistanceDays(Calendar.getInstance().getTimeInMillis()/1000,buluTime);
            		int selectionPosition = (int) distanceDays ;
            		bundle.putInt("selectionPosition", selectionPosition);
            	} catch (NumberFormatException e) {
            		e.printStackTrace();
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            	
            }
           // Runs for any report type, so a type other than the two makeup values still opens the
           // activity, without position or selectionPosition being set here.
           i.putExtras(bundle);
           i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           context.startActivity(i);
        }

        /**
         * Handles the rescue message types for roles "14" and "4". If the role's screen is in
         * front, the JSON is rebroadcast. Otherwise a notification is posted whose text depends on
         * messageType: role "14" covers afterSupport, afterSupportCancel and afterSupportComment
         * with RescueMainActivity, and role "4" covers only afterSupport with
         * AfterSaleRescueActivity.
         */
        private void goToFragmentActivity(Context context,
                String message, String extras, String messageType,
                String roleCode) {
        	MainReturn returnResult = new MainReturn();
        	SharedPreferences sprefs = PreferenceManager
        			.getDefaultSharedPreferences(context);
        	returnResult.setAdvid(sprefs.getString(
        			"advid", ""));
        	returnResult.setAid(sprefs.getString(
        			"aid", ""));
        	returnResult.setStartdate(sprefs.getString(
        			"startdate", ""));
        	returnResult.setSelldate(sprefs.getString(
        			"selldate", ""));
        	returnResult.setAfterdate(sprefs.getString(
        			"afterdate", ""));
        	returnResult.setHapi(sprefs.getInt(  "hapi", 0));
        	returnResult.setAppversion(sprefs.getString(  "appversion", ""));
        	
        	ChatMessageItem chatMessageItem = new ChatMessageItem();
        	// The stored "id" must be a decimal integer. Otherwise Integer.valueOf throws
        	// NumberFormatException, which leaves this method and onReceive, since only
        	// JSONException is caught there.
        	chatMessageItem.setSuid(Integer.valueOf(sprefs.getString("id", "")));
        	if (roleCode.equals("14")) {
        		if (RescueMainActivity.isForeground) {
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			CSTNotification ngoNotification = new CSTNotification(
        					context, sprefs.getString(
        							"id", ""),
        							messageType);
        			// A role "14" notification type not in this chain builds the helper but shows
        			// nothing.
        			if (messageType.equals("afterSupport")) {
        				ngoNotification.showNotification(chatMessageItem,
        						returnResult, "车商管家", "您收到一条紧急救援！", "",
        						RescueMainActivity.class);
        			} else if (messageType.equals("afterSupportCancel")) {
        				ngoNotification.showNotification(chatMessageItem,
        						returnResult, "车商管家", "您有一条紧急救援已被用户取消！", "",
        						RescueMainActivity.class);
        			} else if (messageType.equals("afterSupportComment")) {
        				ngoNotification.showNotification(chatMessageItem,
        						returnResult, "车商管家", "您收到一条用户点评！", "",
        						RescueMainActivity.class);
        			}
        		}
        		
        	} else if (roleCode.equals("4")) {
        		if (AfterSaleManagerMainActivity.isForeground) {
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					Log.e("","售后负责人  " + e.getMessage());
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			CSTNotification ngoNotification = new CSTNotification(
        					context, sprefs.getString(
        							"id", ""),
        							messageType);
        			// Role "4" shows a notification only for afterSupport; the cancel and comment
        			// types never reach this role from onReceive.
        			if (messageType.equals("afterSupport")) {
        				ngoNotification.showNotification(chatMessageItem,
        						returnResult, "车商管家", "您收到一条紧急救援！", "",
        						AfterSaleRescueActivity.class);
        			}
        		}
        		
        	}
        	
        }
        
        /**
         * Posts report notifications for the manager role. There are two independent checks: while
         * SaleReportHomeActivity is not in front, sales types notify and open it, and while
         * AfterSaleReportHomeActivity is not in front, after-sales types notify and open that
         * screen. Each block builds a helper, but only a matching messageType leads to a show
         * call. Nothing is rebroadcast.
         */
        private void goToManagerMainFragmentActivity(Context context,
                String message, String extras, String messageType) {
        	MainReturn returnResult = new MainReturn();
        	SharedPreferences sprefs = PreferenceManager
        			.getDefaultSharedPreferences(context);
        	returnResult.setAdvid(sprefs.getString(
        			"advid", ""));
        	returnResult.setAid(sprefs.getString(
        			"aid", ""));
        	returnResult.setStartdate(sprefs.getString(
        			"startdate", ""));
        	returnResult.setSelldate(sprefs.getString(
        			"selldate", ""));
        	returnResult.setAfterdate(sprefs.getString(
        			"afterdate", ""));
        	returnResult.setHapi(sprefs.getInt(  "hapi", 0));
        	returnResult.setAppversion(sprefs.getString(  "appversion", ""));
        	
        	ChatMessageItem chatMessageItem = new ChatMessageItem();
        	// Same integer precondition on the stored id as in goToFragmentActivity.
        	chatMessageItem.setSuid(Integer.valueOf(sprefs.getString("id", "")));
        	// For saleNotReport, only this first block can show anything. The second block's
        	// helper receives no show call for that type.
        	if (!SaleReportHomeActivity.isForeground) {
        			CSTNotification ngoNotification = new CSTNotification(
        					context, sprefs.getString(
        							"id", ""),
        							messageType);
        			if (messageType.equals("receiveSellReport")) {
        				ngoNotification.showNotification(chatMessageItem,
        						returnResult, "车商管家", "您收到昨日的销售报表！", "",
        						SaleReportHomeActivity.class);
        			}else if(messageType.equals("saleNotReport")){
        				ngoNotification.showNotification(chatMessageItem,
        						returnResult, "车商管家", "未收到昨日的销售报表！", "",
        						SaleReportHomeActivity.class);
        			}

        	}
        	
        	// Evaluated regardless of the first block, so the two report screens are tested
        	// separately.
        	if (!AfterSaleReportHomeActivity.isForeground) {
        			CSTNotification ngoNotification = new CSTNotification(
        					context, sprefs.getString(
        							"id", ""),
        							messageType);
        			
        			if (messageType.equals("receiveAfterReport")) {
        				ngoNotification.showNotification(chatMessageItem,
        						returnResult, "车商管家", "您收到昨日的售后报表！", "",
        						AfterSaleReportHomeActivity.class);
        			} else if(messageType.equals("afterSaleNotReport")){
        				ngoNotification.showNotification(chatMessageItem,
        						returnResult, "车商管家", "未收到昨日的售后报表！", "",
        						AfterSaleReportHomeActivity.class);
        			}
        	}

        }
        
        /**
         * Variant of the previous method that checks ManagerMainActivity instead and sends both
         * not-reported types to it. It has the same integer precondition on the stored id.
         */
        private void goToNotReportManagerMainFragmentActivity(Context context,
        		String message, String extras, String messageType) {
        	MainReturn returnResult = new MainReturn();
        	SharedPreferences sprefs = PreferenceManager
        			.getDefaultSharedPreferences(context);
        	returnResult.setAdvid(sprefs.getString(
        			"advid", ""));
        	returnResult.setAid(sprefs.getString(
        			"aid", ""));
        	returnResult.setStartdate(sprefs.getString(
        			"startdate", ""));
        	returnResult.setSelldate(sprefs.getString(
        			"selldate", ""));
        	returnResult.setAfterdate(sprefs.getString(
        			"afterdate", ""));
        	returnResult.setHapi(sprefs.getInt(  "hapi", 0));
        	returnResult.setAppversion(sprefs.getString(  "appversion", ""));
        	
        	ChatMessageItem chatMessageItem = new ChatMessageItem();
        	chatMessageItem.setSuid(Integer.valueOf(sprefs.getString("id", "")));
        	if (!ManagerMainActivity.isForeground) {
        		CSTNotification ngoNotification = new CSTNotification(
        				context, sprefs.getString(
        						"id", ""),
        						messageType);
        		
        		if(messageType.equals("saleNotReport")) {
        			ngoNotification.showNotification(chatMessageItem, returnResult, "车商管家", 
        					"未收到昨日的销售报表！", "", ManagerMainActivity.class);
        		} else if (messageType.equals("afterSaleNotReport")) {
        			ngoNotification.showNotification(chatMessageItem,
        					returnResult, "车商管家", "未收到昨日的售后报表！", "",
        					ManagerMainActivity.class);
        		}
        	}
        }

        /**
         * Handles serviceChat for role "10". It turns the payload into a ChatBackItem, fixed at
         * message type 3, and a ChatMessageItem keyed by the sender's auid. It rebroadcasts to
         * SAWorkBenchMainActivity when that is in front, then either rebroadcasts to an open
         * ReportChatPersonalActivity showing the same suid, or posts a chat notification. The two
         * checks are independent, so two identical broadcasts can go out for one push.
         */
        private void processSerivceWorkBenchChatMessage(Context context,
                                                        String message, String extras) {
        	ChatBackItem chatBackItem = null;
        	ChatMessageItem chatMessageItem = null;
        	MainReturn returnResult = new MainReturn();
        	SharedPreferences sprefs = PreferenceManager
        			.getDefaultSharedPreferences(context);
        	returnResult.setAdvid(sprefs.getString(
        			"advid", ""));
        	returnResult.setAid(sprefs.getString(
        			"aid", ""));
        	returnResult.setStartdate(sprefs.getString(
        			"startdate", ""));
        	returnResult.setSelldate(sprefs.getString(
        			"selldate", ""));
        	returnResult.setAfterdate(sprefs.getString(
        			"afterdate", ""));
        	returnResult.setHapi(sprefs.getInt(  "hapi", 0));
        	// Only this handler and processChatMessage put the user icon into MainReturn.
        	returnResult.setUserIcon(sprefs.getString(
        			"usericon", ""));
        	returnResult.setAppversion(sprefs.getString(  "appversion", ""));
        	
        	JSONObject messageContent;
        	try {
        		messageContent = new JSONObject(message);
        		chatBackItem = new ChatBackItem();
        		// getInt also accepts a numeric string. A missing or non-numeric auid ends the try
        		// with both items at their last state, which leaves chatMessageItem null.
        		chatBackItem.setAuid(messageContent.getInt("auid"));
        		Log.e("","111 :" + messageContent.getInt("auid"));
        		chatBackItem.setFromid(messageContent.getInt("fromid"));
        		chatBackItem.setMessageType(3);
        		chatBackItem.setContent(messageContent.getString("content"));
        		chatBackItem.setAdvisorid(messageContent.getInt("advisorid"));
        		chatBackItem.setName(messageContent.getString("name"));
        		chatBackItem.setLastInterflow(messageContent
        				.getLong("lastInterflow"));
        		chatBackItem.setDateline(messageContent.getString("dateline"));
        		// The long timestamp is stored as text, e.g. 1234L becomes "1234".
        		chatBackItem.setTimestamp(""
        				+ messageContent.getLong("timestamp"));
        		
        		chatMessageItem = new ChatMessageItem();
        		// The suid comes straight from "auid", the same value stored in chatBackItem
        		// above.
        		chatMessageItem.setSuid(messageContent.getInt("auid"));
        		Log.e("","222 :" + chatMessageItem.getSuid());
        		chatMessageItem.setName(chatBackItem.getName());
        		chatMessageItem.setLastInterflow(chatBackItem
        				.getLastInterflow());
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	
        	// The workbench broadcast does not depend on parsing: it is sent even when
        	// chatMessageItem stayed null.
        	if (SAWorkBenchMainActivity.isForeground) {
        		Intent msgIntent = new Intent(
        				"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        		msgIntent.putExtra(
        				"message", message);
        		if (!ExampleUtil.isEmpty(extras)) {
        			try {
        				JSONObject extraJson = new JSONObject(
        						extras);
        				if (extraJson != null && extraJson.length() > 0) {
        					msgIntent.putExtra(
        							"extras",
        							extras);
        				}
        			} catch (JSONException e) {
        				e.printStackTrace();
        			}
        		}
        		context.sendBroadcast(msgIntent);
        	}
        	// The open chat screen gets the broadcast only when its static foregroundSuid matches
        	// the sender. With another conversation open, a notification is posted instead.
        	if (ReportChatPersonalActivity.isForeground && chatMessageItem != null && chatMessageItem.getSuid() == ReportChatPersonalActivity.foregroundSuid) {
        		Intent msgIntent = new Intent(
        				"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        		msgIntent.putExtra(
        				"message", message);
        		if (!ExampleUtil.isEmpty(extras)) {
        			try {
        				JSONObject extraJson = new JSONObject(
        						extras);
        				if (extraJson != null && extraJson.length() > 0) {
        					msgIntent.putExtra(
        							"extras",
        							extras);
        				}
        			} catch (JSONException e) {
        				e.printStackTrace();
        			}
        		}
        		context.sendBroadcast(msgIntent);
        	} else if (chatMessageItem != null) {
        		Log.e("","message " + message + " extras " + extras);
        		Log.e("","333 :" + chatMessageItem.getSuid());
        		CSTNotification ngoNotification = new CSTNotification(
        				context, sprefs.getString(
        						"id", ""),
        						"serviceChat");
        		// The notification title is the sender's name followed by a fixed suffix, and the
        		// body is the chat content.
        		ngoNotification.showNotification(chatMessageItem,
        				returnResult, chatMessageItem.getName()
        				+ "发来一条消息。", chatBackItem.getContent(), "",
        				ReportChatPersonalActivity.class);
        	}
        	

        }

        /**
         * Handles serviceChat for role "4". It parses like processSerivceWorkBenchChatMessage but
         * checks AfterSaleManagerMainActivity for the first broadcast and
         * ReportServiceChatPersonalActivity, with its own foregroundSuid, for the second. The
         * notification also targets ReportServiceChatPersonalActivity.
         */
        private void processReportSerivceWorkBenchChatMessage(Context context,
                String message, String extras, String roleCode) {
        	ChatBackItem chatBackItem = null;
        	ChatMessageItem chatMessageItem = null;
        	MainReturn returnResult = new MainReturn();
        	SharedPreferences sprefs = PreferenceManager
        			.getDefaultSharedPreferences(context);
        	returnResult.setAdvid(sprefs.getString(
        			"advid", ""));
        	returnResult.setAid(sprefs.getString(
        			"aid", ""));
        	returnResult.setStartdate(sprefs.getString(
        			"startdate", ""));
        	returnResult.setSelldate(sprefs.getString(
        			"selldate", ""));
        	returnResult.setAfterdate(sprefs.getString(
        			"afterdate", ""));
        	returnResult.setHapi(sprefs.getInt(  "hapi", 0));
        	returnResult.setAppversion(sprefs.getString(  "appversion", ""));
        	
        	JSONObject messageContent;
        	try {
        		messageContent = new JSONObject(message);
        		chatBackItem = new ChatBackItem();
        		chatBackItem.setAuid(messageContent.getInt("auid"));
        		chatBackItem.setFromid(messageContent.getInt("fromid"));
        		chatBackItem.setMessageType(3);
        		chatBackItem.setContent(messageContent.getString("content"));
        		chatBackItem.setAdvisorid(messageContent.getInt("advisorid"));
        		chatBackItem.setName(messageContent.getString("name"));
        		chatBackItem.setLastInterflow(messageContent
        				.getLong("lastInterflow"));
        		chatBackItem.setDateline(messageContent.getString("dateline"));
        		chatBackItem.setTimestamp(""
        				+ messageContent.getLong("timestamp"));
        		
        		chatMessageItem = new ChatMessageItem();
        		// suid is copied from chatBackItem, so it equals the payload's auid.
        		chatMessageItem.setSuid(chatBackItem.getAuid());
        		chatMessageItem.setName(chatBackItem.getName());
        		chatMessageItem.setLastInterflow(chatBackItem
        				.getLastInterflow());
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	
        	// As with the role "10" handler, this broadcast and the one below are independent and
        	// can both be sent.
        	if (AfterSaleManagerMainActivity.isForeground) {
        		Intent msgIntent = new Intent(
        				"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        		msgIntent.putExtra(
        				"message", message);
        		if (!ExampleUtil.isEmpty(extras)) {
        			try {
        				JSONObject extraJson = new JSONObject(
        						extras);
        				if (extraJson != null && extraJson.length() > 0) {
        					msgIntent.putExtra(
        							"extras",
        							extras);
        				}
        			} catch (JSONException e) {
        				e.printStackTrace();
        			}
        		}
        		context.sendBroadcast(msgIntent);
        	}
        	// The chat screen must show the same suid to receive the live message; otherwise the
        	// message becomes a notification.
        	if (ReportServiceChatPersonalActivity.isForeground && chatMessageItem != null && chatMessageItem.getSuid() == ReportServiceChatPersonalActivity.foregroundSuid) {
        		Intent msgIntent = new Intent(
        				"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        		msgIntent.putExtra(
        				"message", message);
        		if (!ExampleUtil.isEmpty(extras)) {
        			try {
        				JSONObject extraJson = new JSONObject(
        						extras);
        				if (extraJson != null && extraJson.length() > 0) {
        					msgIntent.putExtra(
        							"extras",
        							extras);
        				}
        			} catch (JSONException e) {
        				e.printStackTrace();
        			}
        		}
        		context.sendBroadcast(msgIntent);
        	} else if (chatMessageItem != null) {
        		CSTNotification ngoNotification = new CSTNotification(
        				context, sprefs.getString(
        						"id", ""),
        						"serviceChat");
        		ngoNotification.showNotification(chatMessageItem,
        				returnResult, chatMessageItem.getName()
        				+ "发来一条消息。", chatBackItem.getContent(), "",
        				ReportServiceChatPersonalActivity.class);
        	}

        }

        /**
         * Handles "chat" for role "6". It parses the message into ChatBackItem and
         * ChatMessageItem, rebroadcasts to SaleWorkBenchMainActivity if that is in front, and then
         * either rebroadcasts to ReportChatPersonalActivity when it shows this sender or posts a
         * "chat" notification that opens it.
         */
        private void processChatMessage(Context context, String message,
                String extras) {
        	Log.e("","message: " + message);
            ChatBackItem chatBackItem = null;
            ChatMessageItem chatMessageItem = null;
            MainReturn returnResult = new MainReturn();
            SharedPreferences sprefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            returnResult.setAdvid(sprefs.getString(
                    "advid", ""));
            returnResult.setAid(sprefs.getString(
                    "aid", ""));
            returnResult.setStartdate(sprefs.getString(
                    "startdate", ""));
            returnResult.setSelldate(sprefs.getString(
                    "selldate", ""));
            returnResult.setAfterdate(sprefs.getString(
                    "afterdate", ""));
            // The user icon preference is included in MainReturn here, which
            // processReportChatMessage does not do.
            returnResult.setUserIcon(sprefs.getString(
                    "usericon", ""));
            returnResult.setHapi(sprefs.getInt(  "hapi", 0));
            returnResult.setAppversion(sprefs.getString(  "appversion", ""));

            JSONObject messageContent;
            try {
                messageContent = new JSONObject(message);
                chatBackItem = new ChatBackItem();
                // All int, string and long reads share one try, so one bad key leaves
                // chatMessageItem null and suppresses the notification below.
                chatBackItem.setAuid(messageContent.getInt("auid"));
                chatBackItem.setFromid(messageContent.getInt("fromid"));
                chatBackItem.setMessageType(3);
                chatBackItem.setContent(messageContent.getString("content"));
                chatBackItem.setAdvisorid(messageContent.getInt("advisorid"));
                chatBackItem.setName(messageContent.getString("name"));
                chatBackItem.setDateline(messageContent.getString("dateline"));
                chatBackItem.setLastInterflow(messageContent
                        .getLong("lastInterflow"));
                chatBackItem.setTimestamp(""
                        + messageContent.getLong("timestamp"));

                chatMessageItem = new ChatMessageItem();
                chatMessageItem.setSuid(chatBackItem.getAuid());
                chatMessageItem.setName(chatBackItem.getName());
                chatMessageItem.setLastInterflow(chatBackItem
                        .getLastInterflow());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sent whenever the workbench is in front, even if the same message is also broadcast
            // for the chat screen below.
            if (SaleWorkBenchMainActivity.isForeground) {
                Intent msgIntent = new Intent(
                        "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
                msgIntent.putExtra(
                        "message", message);
                if (!ExampleUtil.isEmpty(extras)) {
                    try {
                        JSONObject extraJson = new JSONObject(
                                extras);
                        if (extraJson != null && extraJson.length() > 0) {
                            msgIntent.putExtra(
                                    "extras",
                                    extras);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                context.sendBroadcast(msgIntent);
            }
            // The message is delivered live only to a chat screen showing this sender's suid.
            if (ReportChatPersonalActivity.isForeground && chatMessageItem != null && chatMessageItem.getSuid() == ReportChatPersonalActivity.foregroundSuid) {
                Intent msgIntent = new Intent(
                        "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
                msgIntent.putExtra(
                        "message", message);
                if (!ExampleUtil.isEmpty(extras)) {
                    try {
                        JSONObject extraJson = new JSONObject(
                                extras);
                        if (extraJson != null && extraJson.length() > 0) {
                            msgIntent.putExtra(
                                    "extras",
                                    extras);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                context.sendBroadcast(msgIntent);
            } else if (chatMessageItem != null) {
                CSTNotification ngoNotification = new CSTNotification(
                        context, sprefs.getString(
                        "id", ""), "chat");
                ngoNotification.showNotification(chatMessageItem,
                        returnResult, chatMessageItem.getName()
                                + "发来一条消息。", chatBackItem.getContent(), "",
                        ReportChatPersonalActivity.class);
            }


        }

        /**
         * Handles "chat" for role "3". It has the same parsing and routing as processChatMessage:
         * it checks SaleWorkBenchMainActivity, then ReportChatPersonalActivity with its
         * foregroundSuid. The only difference is that MainReturn carries no user icon.
         */
        private void processReportChatMessage(Context context,
                String message, String extras, String roleCode) {
            ChatBackItem chatBackItem = null;
            ChatMessageItem chatMessageItem = null;
            MainReturn returnResult = new MainReturn();
            SharedPreferences sprefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            returnResult.setAdvid(sprefs.getString(
                    "advid", ""));
            returnResult.setAid(sprefs.getString(
                    "aid", ""));
            returnResult.setStartdate(sprefs.getString(
                    "startdate", ""));
            returnResult.setSelldate(sprefs.getString(
                    "selldate", ""));
            returnResult.setAfterdate(sprefs.getString(
                    "afterdate", ""));
            returnResult.setHapi(sprefs.getInt(  "hapi", 0));
            returnResult.setAppversion(sprefs.getString(  "appversion", ""));

            JSONObject messageContent;
            try {
                messageContent = new JSONObject(message);
                chatBackItem = new ChatBackItem();
                chatBackItem.setAuid(messageContent.getInt("auid"));
                chatBackItem.setFromid(messageContent.getInt("fromid"));
                chatBackItem.setMessageType(3);
                chatBackItem.setContent(messageContent.getString("content"));
                chatBackItem.setAdvisorid(messageContent.getInt("advisorid"));
                chatBackItem.setName(messageContent.getString("name"));
                chatBackItem.setDateline(messageContent.getString("dateline"));
                chatBackItem.setLastInterflow(messageContent
                        .getLong("lastInterflow"));
                chatBackItem.setTimestamp(""
                        + messageContent.getLong("timestamp"));

                chatMessageItem = new ChatMessageItem();
                chatMessageItem.setSuid(chatBackItem.getAuid());
                chatMessageItem.setName(chatBackItem.getName());
                chatMessageItem.setLastInterflow(chatBackItem
                        .getLastInterflow());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The foreground test uses SaleWorkBenchMainActivity even though this handler serves
            // role "3".
            if (SaleWorkBenchMainActivity.isForeground) {
                Intent msgIntent = new Intent(
                        "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
                msgIntent.putExtra(
                        "message", message);
                if (!ExampleUtil.isEmpty(extras)) {
                    try {
                        JSONObject extraJson = new JSONObject(
                                extras);
                        if (extraJson != null && extraJson.length() > 0) {
                            msgIntent.putExtra(
                                    "extras",
                                    extras);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                context.sendBroadcast(msgIntent);
            }
            // Same suid matching rule as the other chat handlers.
            if (ReportChatPersonalActivity.isForeground && chatMessageItem != null && chatMessageItem.getSuid() == ReportChatPersonalActivity.foregroundSuid) {
                Intent msgIntent = new Intent(
                        "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
                msgIntent.putExtra(
                        "message", message);
                if (!ExampleUtil.isEmpty(extras)) {
                    try {
                        JSONObject extraJson = new JSONObject(
                                extras);
                        if (extraJson != null && extraJson.length() > 0) {
                            msgIntent.putExtra(
                                    "extras",
                                    extras);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                context.sendBroadcast(msgIntent);
            } else if (chatMessageItem != null) {
                CSTNotification ngoNotification = new CSTNotification(
                        context, sprefs.getString(
                        "id", ""), "chat");
                ngoNotification.showNotification(chatMessageItem,
                        returnResult, chatMessageItem.getName()
                                + "发来一条消息。", chatBackItem.getContent(), "",
                        ReportChatPersonalActivity.class);
            }

        }
        
        /**
         * Handles feedBack for ten role codes. It parses the sender into ChatBackItem and
         * ChatMessageItem, without lastInterflow, unlike the chat handlers. Each role's main
         * screen receives a live broadcast when it is in front; otherwise goToFeedBack chooses
         * between the feedback chat screen and a notification.
         */
        private void processFeedBack(Context context,
                String message, String extras, String roleCode) {
                ChatBackItem chatBackItem = null;
                ChatMessageItem chatMessageItem = null;
                MainReturn returnResult = new MainReturn();
                SharedPreferences sprefs = PreferenceManager
                        .getDefaultSharedPreferences(context);
                returnResult.setAdvid(sprefs.getString(
                        "advid", ""));
                returnResult.setAid(sprefs.getString(
                        "aid", ""));
                returnResult.setStartdate(sprefs.getString(
                        "startdate", ""));
                returnResult.setSelldate(sprefs.getString(
                        "selldate", ""));
                returnResult.setAfterdate(sprefs.getString(
                        "afterdate", ""));
                returnResult.setHapi(sprefs.getInt(  "hapi", 0));
                returnResult.setAppversion(sprefs.getString(  "appversion", ""));

                JSONObject messageContent;
                try {
                    messageContent = new JSONObject(message);
                    chatBackItem = new ChatBackItem();
                    // A missing key stops parsing, and chatMessageItem stays null, which makes
                    // goToFeedBack skip the notification.
                    chatBackItem.setAuid(messageContent.getInt("auid"));
                    chatBackItem.setFromid(messageContent.getInt("fromid"));
                    chatBackItem.setMessageType(3);
                    chatBackItem.setContent(messageContent.getString("content"));
                    chatBackItem.setAdvisorid(messageContent.getInt("advisorid"));
                    chatBackItem.setName(messageContent.getString("name"));
                    chatBackItem.setDateline(messageContent.getString("dateline"));
                    chatBackItem.setTimestamp(""
                            + messageContent.getLong("timestamp"));

                    chatMessageItem = new ChatMessageItem();
                    chatMessageItem.setSuid(chatBackItem.getAuid());
                    chatMessageItem.setName(chatBackItem.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                // The role chain covers "14", "15", "1", "3", "4", "6", "9", "10", "16" and "17".
                // Any other code does nothing.
                if (roleCode.equals("14")) {
            		
            		// If the role's main screen is in front, the feedback is only broadcast and
            		// goToFeedBack is not called.
            		if (RescueMainActivity.isForeground) {
            			Intent msgIntent = new Intent(
            					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
            			msgIntent.putExtra(
            					"message", message);
            			if (!ExampleUtil.isEmpty(extras)) {
            				try {
            					JSONObject extraJson = new JSONObject(
            							extras);
            					if (extraJson != null && extraJson.length() > 0) {
            						msgIntent.putExtra(
            								"extras",
            								extras);
            					}
            				} catch (JSONException e) {
            					e.printStackTrace();
            				}
            			}
            			context.sendBroadcast(msgIntent);
            		} else {
            			goToFeedBack(context, message, extras, sprefs, chatBackItem, chatMessageItem,
            					returnResult);
            		}
            		
            	} else if (roleCode.equals("15")) {
            		// Role "15" checks XuBaoMainActivity; the fallback is the same as for every
            		// role.
            		if (XuBaoMainActivity.isForeground) {
            			Intent msgIntent = new Intent(
            					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
            			msgIntent.putExtra(
            					"message", message);
            			if (!ExampleUtil.isEmpty(extras)) {
            				try {
            					JSONObject extraJson = new JSONObject(
            							extras);
            					if (extraJson != null && extraJson.length() > 0) {
            						msgIntent.putExtra(
            								"extras",
            								extras);
            					}
            				} catch (JSONException e) {
            					e.printStackTrace();
            				}
            			}
            			context.sendBroadcast(msgIntent);
            		} else {
            			goToFeedBack(context, message, extras, sprefs, chatBackItem, chatMessageItem,
            					returnResult);
            		}
            		
            	} else if (roleCode.equals("1")) {
            		// Role "1" checks ManagerMainActivity.
            		if (ManagerMainActivity.isForeground) {
            			Intent msgIntent = new Intent(
            					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
            			msgIntent.putExtra(
            					"message", message);
            			if (!ExampleUtil.isEmpty(extras)) {
            				try {
            					JSONObject extraJson = new JSONObject(
            							extras);
            					if (extraJson != null && extraJson.length() > 0) {
            						msgIntent.putExtra(
            								"extras",
            								extras);
            					}
            				} catch (JSONException e) {
            					e.printStackTrace();
            				}
            			}
            			context.sendBroadcast(msgIntent);
            		} else {
            			goToFeedBack(context, message, extras, sprefs, chatBackItem, chatMessageItem,
            					returnResult);
            		}
            		
            	} else if (roleCode.equals("3")) {
            		// Role "3" checks SaleManagerMainActivity.
            		if (SaleManagerMainActivity.isForeground) {
            			Intent msgIntent = new Intent(
            					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
            			msgIntent.putExtra(
            					"message", message);
            			if (!ExampleUtil.isEmpty(extras)) {
            				try {
            					JSONObject extraJson = new JSONObject(
            							extras);
            					if (extraJson != null && extraJson.length() > 0) {
            						msgIntent.putExtra(
            								"extras",
            								extras);
            					}
            				} catch (JSONException e) {
            					e.printStackTrace();
            				}
            			}
            			context.sendBroadcast(msgIntent);
            		} else {
            			goToFeedBack(context, message, extras, sprefs, chatBackItem, chatMessageItem,
            					returnResult);
            		}
            		
            	} else if (roleCode.equals("4")) {
            		// Role "4" checks AfterSaleManagerMainActivity.
            		if (AfterSaleManagerMainActivity.isForeground) {
            			Intent msgIntent = new Intent(
            					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
            			msgIntent.putExtra(
            					"message", message);
            			if (!ExampleUtil.isEmpty(extras)) {
            				try {
            					JSONObject extraJson = new JSONObject(
            							extras);
            					if (extraJson != null && extraJson.length() > 0) {
            						msgIntent.putExtra(
            								"extras",
            								extras);
            					}
            				} catch (JSONException e) {
            					e.printStackTrace();
            				}
            			}
            			context.sendBroadcast(msgIntent);
            		} else {
            			goToFeedBack(context, message, extras, sprefs, chatBackItem, chatMessageItem,
            					returnResult);
            		}
            		
            	} else if (roleCode.equals("6")) {
            		// Role "6" checks SaleWorkBenchMainActivity.
            		if (SaleWorkBenchMainActivity.isForeground) {
            			Intent msgIntent = new Intent(
            					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
            			msgIntent.putExtra(
            					"message", message);
            			if (!ExampleUtil.isEmpty(extras)) {
            				try {
            					JSONObject extraJson = new JSONObject(
            							extras);
            					if (extraJson != null && extraJson.length() > 0) {
            						msgIntent.putExtra(
            								"extras",
            								extras);
            					}
            				} catch (JSONException e) {
            					e.printStackTrace();
            				}
            			}
            			context.sendBroadcast(msgIntent);
            		} else {
            			goToFeedBack(context, message, extras, sprefs, chatBackItem, chatMessageItem,
            					returnResult);
            		}
            		
            	} else if (roleCode.equals("9")) {
            		// Role "9" checks ServiceWorkBenchMainActivity.
            		if (ServiceWorkBenchMainActivity.isForeground) {
            			Intent msgIntent = new Intent(
            					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
            			msgIntent.putExtra(
            					"message", message);
            			if (!ExampleUtil.isEmpty(extras)) {
            				try {
            					JSONObject extraJson = new JSONObject(
            							extras);
            					if (extraJson != null && extraJson.length() > 0) {
            						msgIntent.putExtra(
            								"extras",
            								extras);
            					}
            				} catch (JSONException e) {
            					e.printStackTrace();
            				}
            			}
            			context.sendBroadcast(msgIntent);
            		} else {
            			goToFeedBack(context, message, extras, sprefs, chatBackItem, chatMessageItem,
            					returnResult);
            		}
            		
            	} else if (roleCode.equals("10")) {
            		// Role "10" checks SAWorkBenchMainActivity.
            		if (SAWorkBenchMainActivity.isForeground) {
            			Intent msgIntent = new Intent(
            					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
            			msgIntent.putExtra(
            					"message", message);
            			if (!ExampleUtil.isEmpty(extras)) {
            				try {
            					JSONObject extraJson = new JSONObject(
            							extras);
            					if (extraJson != null && extraJson.length() > 0) {
            						msgIntent.putExtra(
            								"extras",
            								extras);
            					}
            				} catch (JSONException e) {
            					e.printStackTrace();
            				}
            			}
            			context.sendBroadcast(msgIntent);
            		} else {
            			goToFeedBack(context, message, extras, sprefs, chatBackItem, chatMessageItem,
            					returnResult);
            		}
            		
            	} else if (roleCode.equals("16")) {
            		// Role "16" checks SuperServiceWorkBenchMainActivity.
            		if (SuperServiceWorkBenchMainActivity.isForeground) {
            			Intent msgIntent = new Intent(
            					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
            			msgIntent.putExtra(
            					"message", message);
            			if (!ExampleUtil.isEmpty(extras)) {
            				try {
            					JSONObject extraJson = new JSONObject(
            							extras);
            					if (extraJson != null && extraJson.length() > 0) {
            						msgIntent.putExtra(
            								"extras",
            								extras);
            					}
            				} catch (JSONException e) {
            					e.printStackTrace();
            				}
            			}
            			context.sendBroadcast(msgIntent);
            		} else {
            			goToFeedBack(context, message, extras, sprefs, chatBackItem, chatMessageItem,
            					returnResult);
            		}
            		
            	} else if (roleCode.equals("17")) {
            		// Role "17" checks SuperSaleWorkBenchMainActivity.
            		if (SuperSaleWorkBenchMainActivity.isForeground) {
            			Intent msgIntent = new Intent(
            					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
            			msgIntent.putExtra(
            					"message", message);
            			if (!ExampleUtil.isEmpty(extras)) {
            				try {
            					JSONObject extraJson = new JSONObject(
            							extras);
            					if (extraJson != null && extraJson.length() > 0) {
            						msgIntent.putExtra(
            								"extras",
            								extras);
            					}
            				} catch (JSONException e) {
            					e.printStackTrace();
            				}
            			}
            			context.sendBroadcast(msgIntent);
            		} else {
            			goToFeedBack(context, message, extras, sprefs, chatBackItem, chatMessageItem,
            					returnResult);
            		}
            		
            	}


        }
        
        /**
         * Second stage for feedback when the role's main screen is not in front. An open
         * FeedBackChatActivity gets the raw JSON as a broadcast. Otherwise a "feedback"
         * notification is posted that opens it, with the sender's name in the title and the
         * content as body. When parsing failed, nothing is done.
         */
        private void goToFeedBack(Context context, String message, String extras, SharedPreferences sprefs, ChatBackItem chatBackItem, ChatMessageItem chatMessageItem, MainReturn returnResult) {
        	if (FeedBackChatActivity.isForeground) {
        		Intent msgIntent = new Intent(
        				"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        		msgIntent.putExtra(
        				"message", message);
        		if (!ExampleUtil.isEmpty(extras)) {
        			try {
        				JSONObject extraJson = new JSONObject(
        						extras);
        				if (extraJson != null && extraJson.length() > 0) {
        					msgIntent.putExtra(
        							"extras",
        							extras);
        				}
        			} catch (JSONException e) {
        				e.printStackTrace();
        			}
        		}
        		context.sendBroadcast(msgIntent);
        	} else if (chatMessageItem != null) {
        		CSTNotification ngoNotification = new CSTNotification(
        				context, sprefs.getString(
        						"id", ""), "feedback");
        		
        		ngoNotification.showNotification(chatMessageItem,
        				returnResult, chatMessageItem.getName()
        				+ "给你发来一条意见反馈。", chatBackItem.getContent(), "",
        				FeedBackChatActivity.class);
        	}
        }
        
        /**
         * Handles systemMessage for eleven role codes ("14", "15", "1", "3", "4", "6", "9", "10",
         * "16", "17", and "18" or "19" together). The message is not parsed here. Each role's main
         * screen gets a live broadcast when it is in front; otherwise goTosystemMessage chooses
         * between MyMessageActivity and a notification.
         */
        private void processSystemMessage(Context context, String message,
        		String extras, String roleCode) {
        	MainReturn returnResult = new MainReturn();
        	SharedPreferences sprefs = PreferenceManager
        			.getDefaultSharedPreferences(context);
        	returnResult.setAdvid(sprefs.getString(
        			"advid", ""));
        	returnResult.setAid(sprefs.getString(
        			"aid", ""));
        	returnResult.setStartdate(sprefs.getString(
        			"startdate", ""));
        	returnResult.setSelldate(sprefs.getString(
        			"selldate", ""));
        	returnResult.setAfterdate(sprefs.getString(
        			"afterdate", ""));
        	returnResult.setHapi(sprefs.getInt(  "hapi", 0));
        	returnResult.setAppversion(sprefs.getString(  "appversion", ""));

        	// Same role-to-screen pairs as processFeedBack, with one more branch at the end.
        	if (roleCode.equals("14")) {
        		
        		if (RescueMainActivity.isForeground) {
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			// Only MainReturn and the stored preferences travel on; the message is passed
        			// through as the original string.
        			goTosystemMessage(context, message, extras, sprefs, returnResult);
        		}
        		
        	} else if (roleCode.equals("15")) {
        		if (XuBaoMainActivity.isForeground) {
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			goTosystemMessage(context, message, extras, sprefs, returnResult);
        		}
        		
        	} else if (roleCode.equals("1")) {
        		// Role "1" checks ManagerMainActivity.
        		if (ManagerMainActivity.isForeground) {
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			goTosystemMessage(context, message, extras, sprefs, returnResult);
        		}
        		
        	} else if (roleCode.equals("3")) {
        		// Role "3" checks SaleManagerMainActivity.
        		if (SaleManagerMainActivity.isForeground) {
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			goTosystemMessage(context, message, extras, sprefs, returnResult);
        		}
        		
        	} else if (roleCode.equals("4")) {
        		// Role "4" checks AfterSaleManagerMainActivity.
        		if (AfterSaleManagerMainActivity.isForeground) {
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			goTosystemMessage(context, message, extras, sprefs, returnResult);
        		}
        		
        	} else if (roleCode.equals("6")) {
        		// Role "6" checks SaleWorkBenchMainActivity.
        		if (SaleWorkBenchMainActivity.isForeground) {
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			goTosystemMessage(context, message, extras, sprefs, returnResult);
        		}
        		
        	} else if (roleCode.equals("9")) {
        		// Role "9" checks ServiceWorkBenchMainActivity.
        		if (ServiceWorkBenchMainActivity.isForeground) {
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			goTosystemMessage(context, message, extras, sprefs, returnResult);
        		}
        		
        	} else if (roleCode.equals("10")) {
        		// Role "10" checks SAWorkBenchMainActivity.
        		if (SAWorkBenchMainActivity.isForeground) {
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			goTosystemMessage(context, message, extras, sprefs, returnResult);
        		}
        		
        	} else if (roleCode.equals("16")) {
        		// Role "16" checks SuperServiceWorkBenchMainActivity.
        		if (SuperServiceWorkBenchMainActivity.isForeground) {
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			goTosystemMessage(context, message, extras, sprefs, returnResult);
        		}
        		
        	} else if (roleCode.equals("17")) {
        		// Role "17" checks SuperSaleWorkBenchMainActivity.
        		if (SuperSaleWorkBenchMainActivity.isForeground) {
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			goTosystemMessage(context, message, extras, sprefs, returnResult);
        		}
        		
        	} else if (roleCode.equals("18") || roleCode.equals("19")) {
        		if (HeXiaoMainActivity.isForeground) {
        			Intent msgIntent = new Intent(
        					"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        			msgIntent.putExtra(
        					"message", message);
        			if (!ExampleUtil.isEmpty(extras)) {
        				try {
        					JSONObject extraJson = new JSONObject(
        							extras);
        					if (extraJson != null && extraJson.length() > 0) {
        						msgIntent.putExtra(
        								"extras",
        								extras);
        					}
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			context.sendBroadcast(msgIntent);
        		} else {
        			goTosystemMessage(context, message, extras, sprefs, returnResult);
        		}
        		
        	}
        	
        	
        }
        
        /**
         * Second stage for system messages. An open MyMessageActivity gets the raw JSON as a
         * broadcast. Otherwise a "systemMessage" notification with a fixed title and empty text is
         * posted, targeting MyMessageActivity.
         */
        private void goTosystemMessage(Context context, String message, String extras, SharedPreferences sprefs, MainReturn returnResult) {
        	if (MyMessageActivity.isForeground) {
        		Intent msgIntent = new Intent(
        				"com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        		msgIntent.putExtra(
        				"message", message);
        		if (!ExampleUtil.isEmpty(extras)) {
        			try {
        				JSONObject extraJson = new JSONObject(
        						extras);
        				if (extraJson != null && extraJson.length() > 0) {
        					msgIntent.putExtra(
        							"extras",
        							extras);
        				}
        			} catch (JSONException e) {
        				e.printStackTrace();
        			}
        		}
        		context.sendBroadcast(msgIntent);
        	} else {
        		CSTNotification ngoNotification = new CSTNotification(
        				context, sprefs.getString(
        						"id", ""), "systemMessage");
        		
        		// Unlike the other notifications, this call passes no list or chat item, only
        		// MainReturn, the fixed strings and the target screen.
        		ngoNotification.showsystemMessageNotification(returnResult,
        				"收到一条新系统消息。", "", "", MyMessageActivity.class);
        	}
        }

        /**
         * Runs one registration post on a worker thread. It reads the id fields of the enclosing
         * receiver, posts them as form parameters, stores the parsed reply in sendFeedBackReturn,
         * and reports a result code to the current handler.
         */
        class RequestThread implements Runnable {

            /**
             * <ul>
             * <li>功能：网络请求</li>
             * <li>输入：无</li>
             * <li>返回：无</li>
             * <li>其他：无</li>
             * </ul>
             */
            public void run() {
                // what starts at 0 and is set to 20 on success or 30 on failure before the finally
                // block sends the message.
                Message msg = new Message();
                try {
                    Log.e("","cccccccccccccccccccc");
                    String api = "http://203.0.113.10/5/index.php?mod=account&code=igetui";
                    List<NameValuePair> parames = new ArrayList<NameValuePair>();
                    // The parameter names, including "clentid", are sent exactly as written here.
                    parames.add(new BasicNameValuePair("clentid", cid));
                    parames.add(new BasicNameValuePair("uid", uid));
                    parames.add(new BasicNameValuePair("mongoid", mongoid));
                    parames.add(new BasicNameValuePair("uuid", uuid));
                    // Any exception from the post or from the parse, including a runtime one, is
                    // caught below and turned into code 30 with the exception text in obj.
                    String temp = Netlibrary.PostData2Url(api, parames);
                    // Assigned only when both calls return, so a failed attempt leaves the
                    // previous reply, or null, in place.
                    sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
                    msg.what = 20;
                    // 请求成功
                } catch (Exception e) {
                    // The exception message may be null, and obj is then null too.
                    msg.obj = e.getMessage();
                    msg.what = 30;
                    // 请求失败
                    return;
                } finally {
                    // 告知主线程请求已经完成，可以更新UI
                    if(handler != null) {
                        // The finally block runs even after the return in the catch, so failures
                        // are reported too, as long as the handler field was set by then.
                        handler.sendMessage(msg);
                    }
                }
            }
        }
        /**
         * Receives the request results on the thread whose Looper it was created with, and drives
         * the retry. It reads and writes the same busy, requestCount and handler fields of the
         * enclosing receiver.
         */
        class UIHandler extends Handler {
            /**
             * With no Looper argument, the Handler binds to the Looper of the creating thread; in
             * onReceive that is the thread running the receiver.
             */
            public UIHandler() {
            }

            /**
             * Lets a caller choose the Looper explicitly.
             */
            @SuppressLint("HandlerLeak")
            public UIHandler(Looper L) {
                super(L);
            }

            /**
             * Codes other than 30 and 4 are ignored, and the switch has no default branch.
             */
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    // After a failure, another request starts only if busy is false. busy is
                    // cleared only in case 4, so a failure that follows a start made with busy set
                    // does not start one here.
                    case 30:
                        if(!busy) {
                            busy = true;
                            RequestThread requestThread = new RequestThread();
                            new Thread(requestThread).start();
                            // The new handler replaces the field, so later results from the new
                            // thread go to it rather than to this instance.
                            handler = new UIHandler();
                            // Marks that a repeat request was made, which stops case 4 from
                            // starting yet another.
                            requestCount = 1;
                        }

                        break;
                    case 4:
                        // busy is cleared first so that the retry check below can start a new
                        // request.
                        busy = false;
                        // sendFeedBackReturn must not be null here; getSys() is called on it
                        // directly, and it is set only after a request has returned a parsed
                        // reply.
                        if(sendFeedBackReturn.getSys() != null) {
                            // A ret value of 100 is taken as the end of registration. The break
                            // inside this if leaves the whole switch, so no retry follows.
                            if(100 == sendFeedBackReturn.getSys().getRet()) {
                                requestCount = 1;
                                break;
                            }
                        }

                        // Without a ret of 100, one more request is made, but only while
                        // requestCount is 0. Once any path has set it to 1, this branch starts
                        // nothing.
                        if(requestCount == 0) {
                            if(!busy) {
                                busy = true;
                                RequestThread requestThread = new RequestThread();
                                new Thread(requestThread).start();
                                // As in case 30, the replacement handler receives the next result,
                                // and requestCount becomes 1 so the loop stops after this repeat.
                                handler = new UIHandler();
                                requestCount = 1;
                            }
                        }

                        break;
                }
            }
        }
    }
