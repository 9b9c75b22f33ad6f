package com.torvifen.json;

import android.content.Context;
import com.torvifen.model.DealerReportTeamMessageListItem;
import com.torvifen.model.DealerReportTeamMessageListReturn;
import com.torvifen.model.FeedBackItem;
import com.torvifen.model.FeedBackReturn;
import com.torvifen.model.RescueListItem;
import com.torvifen.model.RescueListReturn;
import com.torvifen.model.SaleWorkBenchCommentListItem;
import com.torvifen.model.SaleWorkBenchCommentListReturn;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.model.SaleWorkBenchDriveAppointListReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static methods that parse JSON response strings into their return model objects.
 * The system status of each response is read through toSystemReturn.
 */
public final class JsonHelper {


	public static SaleWorkBenchDriveAppointListReturn toSaleWorkBenchDriveAppointListReturn(String strjson) {
		SaleWorkBenchDriveAppointListReturn sr = new SaleWorkBenchDriveAppointListReturn();
		try{
			// The byte order mark is stripped only when present. In that case the brace check
			// below is skipped, and malformed text fails in the JSONObject constructor instead,
			// ending up in the catch with ret 30.
			if (strjson!=null && strjson.startsWith("\ufeff")){
				strjson=strjson.substring(1);
			}else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				// The ret 0 is set on the Sys object, while parse failures below set ret 30
				// through setRet. Callers therefore see two different failure codes.
				sr.getSys().setRet(0);
				return sr;
			}
			
			JSONObject json = new JSONObject(strjson);
			// toSystemReturn parses the string a second time. It runs after the JSONObject
			// constructor, so invalid JSON is already rejected before the status is read.
			sr.setSys(JsonHelper.toSystemReturn(strjson));
			
			// Only ret 100 means the items and total are read. Any other value takes the server's
			// "msg" instead.
			if(100 == sr.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				for(int i = 0;i < dataObject.length();i ++){
					JSONObject item = dataObject.getJSONObject(i);
					SaleWorkBenchDriveAppointListItem sri = new SaleWorkBenchDriveAppointListItem();

					if(!item.isNull("id")){sri.setId(item.getString("id"));}
					if(!item.isNull("uid")){sri.setUid(item.getString("uid"));}
					if(!item.isNull("wid")){sri.setWid(item.getString("wid"));}
					if(!item.isNull("wface")){sri.setFaceurl(item.getString("wface"));}
					// lastInterflow is read with getLong, so it must be a number or a numeric
					// string. Anything else throws and the whole list fails with ret 30.
					if(!item.isNull("lastInterflow")){sri.setLastInterflow(item.getLong("lastInterflow"));}
					if(!item.isNull("wxname")){sri.setWxname(item.getString("wxname"));}
					if(!item.isNull("yuyueday")){sri.setYuyueday(item.getString("yuyueday"));}
					if(!item.isNull("diqu")){sri.setDiqu(item.getString("diqu"));}
					if(!item.isNull("advisorname")){sri.setAdvisorname(item.getString("advisorname"));}
					if(!item.isNull("advidname")){sri.setAdvidname(item.getString("advidname"));}
					if(!item.isNull("prousername")){sri.setProusername(item.getString("prousername"));}
					if(!item.isNull("style")){sri.setStyle(item.getString("style"));}
					if(!item.isNull("prousertel")){sri.setProusertel(item.getString("prousertel"));}
					if(!item.isNull("addtime")){sri.setAddtime(item.getString("addtime"));}
					if(!item.isNull("des")){sri.setDes(item.getString("des"));}
					if(!item.isNull("log")){sri.setRemarks(item.getString("log"));}
					if(!item.isNull("status")){
						sri.setStatus(item.getString("status"));
						// Each known status text maps to a fixed code string, in the order 0, 2,
						// 3, 4, 1. Any other status text leaves statusString unset here.
						if(item.getString("status").equals("待处理")){
							sri.setStatusString("0");
						}else if(item.getString("status").equals("已确认")){
							sri.setStatusString("2");
						}else if(item.getString("status").equals("未到店")){
							sri.setStatusString("3");
						}else if(item.getString("status").equals("已到店")){
							sri.setStatusString("4");
						}else if(item.getString("status").equals("无效预约")){
							sri.setStatusString("1");
						}
					}
					// This runs after the status mapping, so a statusString sent by the server
					// replaces the code derived from status above.
					if(!item.isNull("statusString")){sri.setStatusString(item.getString("statusString"));}
					if(!item.isNull("phone")){sri.setPhone(item.getString("phone"));}
					if(!item.isNull("mil")){sri.setMil(item.getString("mil"));}
					if(!item.isNull("model")){sri.setModel(item.getString("model"));}
					if(!item.isNull("isread")){sri.setIsread(item.getString("isread"));}
					if(!item.isNull("mark")){sri.setMark(item.getString("mark"));}
					if(!item.isNull("todate")){sri.setTodate(item.getString("todate"));}
					if(!item.isNull("chepai")){sri.setChepai(item.getString("chepai"));}
					if(!item.isNull("project")){sri.setProject(item.getString("project"));}
					if(!item.isNull("totime")){sri.setTotime(item.getString("totime"));}
					if(!item.isNull("isreadString")){sri.setStatusString(item.getString("isreadString"));}
					if(!item.isNull("name")){sri.setName(item.getString("name"));}
					
					if(!item.isNull("yuyuedate")){sri.setYuyuedate(item.getString("yuyuedate"));}
					if(!item.isNull("yydate")){sri.setYydate(item.getString("yydate"));}
					if(!item.isNull("lastInterflow")){sri.setLastInterflow(item.getLong("lastInterflow"));}
					
					sr.getItems().add(sri);
				}
				// total is read after the loop, so an item that throws means total is never set.
				// The items already added stay in the list.
				sr.setTotal(json.getInt("total"));
			}else {
				sr.setMsg(json.getString("msg"));
			}
			
		}catch(Exception e) {
			// Any missing required key, wrong type or unparsable text lands here. The exception
			// message becomes msg and ret is set to 30, so no exception reaches the caller.
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}
	
	public static DealerReportTeamMessageListReturn toteamMessageListReturn(String strjson) {
		DealerReportTeamMessageListReturn sr = new DealerReportTeamMessageListReturn();
		try{
			if (strjson!=null && strjson.startsWith("\ufeff")){
				strjson=strjson.substring(1);
			}else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}
			
			JSONObject json = new JSONObject(strjson);
			sr.setSys(JsonHelper.toSystemReturn(strjson));
			
			if(100 == sr.getSys().getRet()) {
				// Here total is read before the data array. A missing "total" fails the call
				// before any item is added.
				sr.setTotal(json.getInt("total"));
				JSONArray dataObject = json.getJSONArray("data");
				for(int i = 0;i < dataObject.length();i ++){
					JSONObject item = dataObject.getJSONObject(i);
					DealerReportTeamMessageListItem sri = new DealerReportTeamMessageListItem();
					// senddate, sendtype, content and msgto are required; getString throws if one
					// is absent. Only msgfrom is optional.
					sri.setSenddate(item.getString("senddate"));
					sri.setSendtype(item.getString("sendtype"));
					sri.setContent(item.getString("content"));
					sri.setMsgto(item.getString("msgto"));
					if(!item.isNull("msgfrom")){sri.setMsgfrom(item.getString("msgfrom"));}
					sr.getItems().add(sri);
				}
			}else {
				sr.setMsg(json.getString("msg"));
			}
			
		}catch(Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}
	
	public static SaleWorkBenchCommentListReturn tocomplainListReturn(String strjson) {
		SaleWorkBenchCommentListReturn sr = new SaleWorkBenchCommentListReturn();
		try{
			if (strjson!=null && strjson.startsWith("\ufeff")){
				strjson=strjson.substring(1);
			}else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}
			
			JSONObject json = new JSONObject(strjson);
			sr.setSys(JsonHelper.toSystemReturn(strjson));
			
			if(100 == sr.getSys().getRet()) {
				sr.setTotal(json.getInt("total"));
				JSONArray dataObject = json.getJSONArray("data");
				for(int i = 0;i < dataObject.length();i ++){
					JSONObject item = dataObject.getJSONObject(i);
					SaleWorkBenchCommentListItem sri = new SaleWorkBenchCommentListItem();
					// The server keys differ from the setter names here: time goes to date,
					// advidname to model, feedback to content, phone to tel, and status to
					// pleased. Every key is required.
					sri.setDate(item.getString("time"));
					sri.setModel(item.getString("advidname"));
					sri.setContent(item.getString("feedback"));
					sri.setTel(item.getString("phone"));
					sri.setChepai(item.getString("chepai"));
					sri.setName(item.getString("name"));
					sri.setFaceurl(item.getString("wface"));
					sri.setUid(item.getString("uid"));
					sri.setType(item.getString("type"));
					sri.setId(item.getString("id"));
					sri.setPleased(item.getString("status"));
					sri.setPleaseString(item.getString("statusString"));
					sri.setRemark(item.getString("remark"));
					sr.getItems().add(sri);
				}
			}else {
				sr.setMsg(json.getString("msg"));
			}
			
		}catch(Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}
	
	public static RescueListReturn toRescueListReturn(String strjson) {
		RescueListReturn sr = new RescueListReturn();
		try{
			if (strjson!=null && strjson.startsWith("\ufeff")){
				strjson=strjson.substring(1);
			}else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}
			
			JSONObject json = new JSONObject(strjson);
			sr.setSys(JsonHelper.toSystemReturn(strjson));
			
			if(100 == sr.getSys().getRet()) {
				sr.setTotal(json.getInt("total"));
				JSONArray dataObject = json.getJSONArray("data");
				for(int i = 0;i < dataObject.length();i ++){
					JSONObject item = dataObject.getJSONObject(i);
					RescueListItem sri = new RescueListItem();
					// Every field is read with getString, so one absent key in any item fails the
					// whole list. Numeric JSON values are stored as their string form.
					sri.setId(item.getString("id"));
					sri.setUid(item.getString("uid"));
					sri.setUname(item.getString("uname"));
					sri.setModelname(item.getString("modelname"));
					sri.setChepai(item.getString("chepai"));
					sri.setAddress(item.getString("address"));
					sri.setPhone(item.getString("phone"));
					sri.setCancel(item.getString("cancel"));
					sri.setIsread(item.getString("isread"));
					sri.setEstimate(item.getString("estimate"));
					sri.setDateline(item.getString("dateline"));
					sri.setConfirm(item.getString("confirm"));
					sri.setDone(item.getString("done"));
					sri.setTrouble(item.getString("trouble"));
					sri.setRefuse(item.getString("refuse"));
					sri.setTime(item.getString("time"));
					sri.setDistance(item.getString("distance"));
					sri.setStatus(item.getString("status"));
					sri.setWface(item.getString("wface"));
					sri.setLongitude(item.getString("longitude"));
					sri.setLatitude(item.getString("latitude"));
					sri.setPrecision(item.getString("precision"));
					sri.setAdvname(item.getString("advname"));
					sr.getItems().add(sri);
				}
			}else {
				sr.setMsg(json.getString("msg"));
			}
			
		}catch(Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}
	
	public static SaleWorkBenchCommentListReturn toSaleWorkBenchCommentListReturn(String strjson) {
		SaleWorkBenchCommentListReturn sr = new SaleWorkBenchCommentListReturn();
		try{
			if (strjson!=null && strjson.startsWith("\ufeff")){
				strjson=strjson.substring(1);
			}else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}
			
			JSONObject json = new JSONObject(strjson);
			sr.setSys(JsonHelper.toSystemReturn(strjson));
			
			if(100 == sr.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				for(int i = 0;i < dataObject.length();i ++){
					JSONObject item = dataObject.getJSONObject(i);
					SaleWorkBenchCommentListItem sri = new SaleWorkBenchCommentListItem();
					sri.setDate(item.getString("date"));
					sri.setModel(item.getString("model"));
					sri.setContent(item.getString("content"));
					sri.setTel(item.getString("tel"));
					sri.setName(item.getString("name"));
					sri.setUid(item.getString("uid"));
					sri.setFaceurl(item.getString("wface"));
					sri.setAdvname(item.getString("advname"));
					sri.setPleased(item.getString("pleased"));
					sri.setPleaseString(item.getString("pleasedString"));
					sr.getItems().add(sri);
				}
				sr.setTotal(json.getInt("total"));
			}else {
				sr.setMsg(json.getString("msg"));
			}
			
		}catch(Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}
	
	public static SaleWorkBenchCommentListReturn toServiceWorkBenchCommentListReturn(String strjson) {
		SaleWorkBenchCommentListReturn sr = new SaleWorkBenchCommentListReturn();
		try{
			if (strjson!=null && strjson.startsWith("\ufeff")){
				strjson=strjson.substring(1);
			}else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}
			
			JSONObject json = new JSONObject(strjson);
			sr.setSys(JsonHelper.toSystemReturn(strjson));
			
			if(100 == sr.getSys().getRet()) {
				// This response wraps the list as data.list, unlike the plain data array of the
				// other lists. total is still read from the top level.
				JSONObject jsonData = json.getJSONObject("data");
				JSONArray dataObject = jsonData.getJSONArray("list");
				for(int i = 0;i < dataObject.length();i ++){
					JSONObject item = dataObject.getJSONObject(i);
					SaleWorkBenchCommentListItem sri = new SaleWorkBenchCommentListItem();
					sri.setDate(item.getString("date"));
					sri.setModel(item.getString("model"));
					sri.setChepai(item.getString("chepai"));
					sri.setContent(item.getString("content"));
					if(!item.isNull("tel")){sri.setTel(item.getString("tel"));}
					// advname is read after advidname, so when both are present advname wins.
					if(!item.isNull("advidname")){sri.setAdvname(item.getString("advidname"));}
					if(!item.isNull("advname")){sri.setAdvname(item.getString("advname"));}
					if(!item.isNull("name")){sri.setName(item.getString("name"));}
					// uname is read after name, so when both are present uname wins.
					if(!item.isNull("uname")){sri.setName(item.getString("uname"));}
					if(!item.isNull("wface")){sri.setFaceurl(item.getString("wface"));}
					sri.setUid(item.getString("uid"));
					// level fills pleaseString. pleased stays unset for this response.
					sri.setPleaseString(item.getString("level"));
					sr.getItems().add(sri);
				}
				sr.setTotal(json.getInt("total"));
			}else {
				sr.setMsg(json.getString("msg"));
			}
			
		}catch(Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}
	
	public static SaleWorkBenchCommentListReturn toSuperSaleWorkBenchCommentListReturn(String strjson) {
		SaleWorkBenchCommentListReturn sr = new SaleWorkBenchCommentListReturn();
		try{
			if (strjson!=null && strjson.startsWith("\ufeff")){
				strjson=strjson.substring(1);
			}else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}
			
			JSONObject json = new JSONObject(strjson);
			sr.setSys(JsonHelper.toSystemReturn(strjson));
			
			if(100 == sr.getSys().getRet()) {
				JSONObject jsonData = json.getJSONObject("data");
				JSONArray dataObject = jsonData.getJSONArray("list");
				for(int i = 0;i < dataObject.length();i ++){
					JSONObject item = dataObject.getJSONObject(i);
					SaleWorkBenchCommentListItem sri = new SaleWorkBenchCommentListItem();
					sri.setUid(item.getString("uid"));
					sri.setWid(item.getString("wid"));
					sri.setModel(item.getString("model"));
					sri.setName(item.getString("name"));
					sri.setTel(item.getString("tel"));
					sri.setDate(item.getString("date"));
					sri.setContent(item.getString("content"));
					if(!item.isNull("advname")){sri.setAdvname(item.getString("advname"));}
					sri.setPleased(item.getString("pleased"));
					sri.setPleaseString(item.getString("pleasedString"));
					sri.setFaceurl(item.getString("wface"));
					sr.getItems().add(sri);
				}
				sr.setTotal(json.getInt("total"));
			}else {
				sr.setMsg(json.getString("msg"));
			}
			
		}catch(Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}
	
	public static FeedBackReturn toFeedBackReturn(String strjson, Context context) {
		FeedBackReturn sr = new FeedBackReturn();
		try{
			if (strjson!=null && strjson.startsWith("\ufeff")){
				strjson=strjson.substring(1);
			}else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}
			
			JSONObject json = new JSONObject(strjson);
			sr.setSys(JsonHelper.toSystemReturn(strjson));
			
			if(100 == sr.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				for(int i = 0;i < dataObject.length();i ++){
					JSONObject item = dataObject.getJSONObject(i);
					FeedBackItem sri = new FeedBackItem();
					// auid and suid must be numeric, or getLong throws and the list fails with ret
					// 30.
					sri.setAuid(item.getLong("auid"));					//唯一ID
					sri.setContent(item.getString("content"));			//聊天信息
					sri.setDateline(item.getString("dateline"));		//留言时间
					// day is read as a number and turned into a string. A value like 7 is stored
					// as "7".
					sri.setDay(item.getLong("day") + "");
					sri.setMonth(item.getString("month"));
					sri.setYear(item.getString("year"));
					sri.setSuid(item.getLong("suid"));					//顾问或用户ID
					// Messages whose suid equals the current user's ID get type 1, and all others
					// get type 3. The getInt read here would throw if suid does not fit in an int,
					// even though setSuid takes a long.
					if(item.getInt("suid") == CSTNet.getUserID(context)){//判断消息类型
						sri.setMessageType(1); 
					} else {
						sri.setMessageType(3); 
					};
					sr.getItems().add(sri);
				}
			}else {
				sr.setMsg(json.getString("msg"));
			}
			
		}catch(Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}
	
	public static SendFeedBackReturn toSendFeedBackReturn(String strjson) {
		SendFeedBackReturn sr = new SendFeedBackReturn();
		try{
			if (strjson!=null && strjson.startsWith("\ufeff")){
				strjson=strjson.substring(1);
			}else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}
			
			JSONObject json = new JSONObject(strjson);
			sr.setSys(JsonHelper.toSystemReturn(strjson));
			
			// On success nothing is stored. The call still fails with ret 30 when "data" is
			// missing or is not an array.
			if(100 == sr.getSys().getRet()) {
				// only checks that "data" is an array
				json.getJSONArray("data");
			}else {
				// Unlike the other methods, msg is optional here, so a failure response without it
				// keeps whatever msg the return object starts with.
				if(!json.isNull("msg")){
					sr.setMsg(json.getString("msg"));
				}
				
			}
			
		}catch(Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}
}
