package com.torvifen.json;

import android.content.Context;
import com.torvifen.model.ChatBackItem;
import com.torvifen.model.ChatBackReturn;
import com.torvifen.model.ChatMessageItem;
import com.torvifen.model.ChatMessageListReturn;
import com.torvifen.model.ErShouCheFollowReturn;
import com.torvifen.model.ErShouCheReturn;
import com.torvifen.model.HeXiaoDetaisReturn;
import com.torvifen.model.HeXiaoRecordReturn;
import com.torvifen.model.JKBMReturn;
import com.torvifen.model.UpdateReturn;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonHelper {
	 
	/**
	 * 构建聊天列表
	 */
	public static ChatMessageListReturn toChatMessageListReturn(String strjson) {
		ChatMessageListReturn sr = new ChatMessageListReturn();
		try {
			// A leading BOM is stripped, but the shape check below is then skipped. A null strjson
			// fails the BOM test and throws at trim(); the catch block turns that into ret 30 with
			// the exception message.
			if (strjson != null && strjson.startsWith("\ufeff")) { // BOM
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				// This sets ret on the default sys object, because nothing was parsed. Every other
				// path replaces sys through setSys below.
				sr.getSys().setRet(0);
				return sr;
			}
			JSONObject json = new JSONObject(strjson);
			
			// The status comes from toSystemReturn, which receives the same BOM-free text. Only a
			// ret of 100 is treated as success; any other value takes the error branch.
			sr.setSys(toSystemReturn(strjson));
			if(100 == sr.getSys().getRet()){
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					JSONObject item = dataObject.getJSONObject(i);
					ChatMessageItem sri = new ChatMessageItem();
					
					// isNull is true for an absent key and for a JSON null, so either one leaves
					// the field at its default.
					if(!item.isNull("content")){
						sri.setContent(item.getString("content"));
					}
					
					if(!item.isNull("timestamp")){
						sri.setTimestamp(item.getLong("timestamp"));
						// The same timestamp value is stored both as the item timestamp and as the
						// last-interflow time.
						sri.setLastInterflow(item.getLong("timestamp"));
					}
					
					if(!item.isNull("count")){
						sri.setCount(item.getInt("count"));
					}
					
					if(!item.isNull("suid")){
						sri.setSuid(item.getInt("suid"));
					}
					if(!item.isNull("auid")){
						sri.setAuid(item.getInt("auid"));
					}
					if(!item.isNull("utype")){
						sri.setUtype(item.getString("utype"));
					}
					if(!item.isNull("wid")){
						sri.setWid(item.getString("wid"));
					}
					if(!item.isNull("tel")){
						sri.setTel(item.getString("tel"));
					}
					if(!item.isNull("wface")){
						sri.setFaceurl(item.getString("wface"));
					}
					if(!item.isNull("name")){
						sri.setName(item.getString("name"));
					}
					
					if(!item.isNull("areaid")){
						sri.setAreaid(item.getInt("areaid"));
					}
					if(!item.isNull("advisorid")){
						sri.setAdvisorid(item.getInt("advisorid"));
					}
					
					if(!item.isNull("dateline")){
						sri.setDateline(item.getString("dateline"));
					}
					
					sr.getItems().add(sri);
				}
				// total is read after the loop. If it is missing, the exception leaves the items
				// already added in the list, and ret is still set to 30.
				sr.setTotal(json.getInt("total"));
			}else{
				// On failure, errcode and msg must both be present. If either is missing, this
				// throws and the error text becomes the exception message.
				sr.setErrorcode(json.getString("errcode"));
				sr.setMsg(json.getString("msg"));
			}
		}catch(Exception e){
			// Every parse error ends here. ret 30 marks a local failure, unlike 0 for non-JSON
			// text and the server's own codes.
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
        return sr;
	}
	
	/**
	 * 构建聊天记录列表
	 */
	public static ChatBackReturn toChatBackReturn(String strjson,Context context) {
		ChatBackReturn sr = new ChatBackReturn();
		try {
			if (strjson != null && strjson.startsWith("\ufeff")) { // BOM
				strjson = strjson.substring(1);
			}else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}
			JSONObject json = new JSONObject(strjson);
			
			sr.setSys(toSystemReturn(strjson));
			if(100 == sr.getSys().getRet()){
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					JSONObject item = dataObject.getJSONObject(i);
					ChatBackItem sri = new ChatBackItem();
					
					// auid, content, dateline and timestamp are read without an isNull guard. If
					// any item lacks one of them, the whole call fails with ret 30.
					sri.setAuid(item.getInt("auid"));
					if(!item.isNull("fromid")){
						sri.setFromid(item.getInt("fromid"));
						// messageType is 1 when fromid is 0 and 3 for any other sender. This value
						// is provisional.
						if(item.getInt("fromid") == 0){
							sri.setMessageType(1);
						}else{
							sri.setMessageType(3);
						}
					}
					
					if(!item.isNull("price")){
						sri.setPrice(item.getString("price"));
					}
					
					// type is read after fromid, so when both are present type decides
					// messageType. Type 1 gives 1; any other value gives 3.
					if(!item.isNull("type")){
						if(item.getInt("type") == 1){
							sri.setMessageType(1);
						}else{
							sri.setMessageType(3);
						}
					}
					
					if(!item.isNull("msgtype")){
						sri.setEtype(item.getString("msgtype"));
					}
					 
					if(!item.isNull("description")){
						sri.setDescription(item.getString("description"));
					}
					
					if(!item.isNull("deadline")){
						sri.setDeadline(item.getString("deadline"));
					}
					
					if(!item.isNull("picurl")){
						sri.setPicurl(item.getString("picurl"));
					}
					
					if(!item.isNull("url")){
						sri.setUrl(item.getString("url"));
					}
					
					if(!item.isNull("wface")){
						sri.setFaceurl(item.getString("wface"));
					}
					
					sri.setContent(item.getString("content"));
					
					if(!item.isNull("advisorid")){
						sri.setAdvisorid(item.getInt("advisorid"));
					}
					
					if(!item.isNull("suid")){
						sri.setSuid(item.getInt("suid"));
					}
					
					sri.setDateline(item.getString("dateline"));
					// The numeric timestamp is kept as text, so 1500000000 becomes "1500000000".
					sri.setTimestamp(String.valueOf(item.getLong("timestamp")));
					sr.getItems().add(sri);
				}
			}else{
				sr.setErrorcode(json.getString("errcode"));
				sr.setMsg(json.getString("msg"));
			}
		}catch(Exception e){
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
        return sr;
	}
	
	/**
	 * 版本更新返回
	 */
	public static UpdateReturn toUpdateReturn(String strjson) {
		UpdateReturn sr = new UpdateReturn();
		try {
			if (strjson != null && strjson.startsWith("\ufeff")) { // BOM
				strjson = strjson.substring(1);
			}else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}
			JSONObject json = new JSONObject(strjson);
			
			sr.setSys(toSystemReturn(strjson));
			if(100 == sr.getSys().getRet()){
				// The data object must hold msg, url and version; a missing key fails the whole
				// update with ret 30. On success, msg is taken from data, not from the top level.
				sr.setMsg(json.getJSONObject("data").getString("msg"));
				sr.setUrl(json.getJSONObject("data").getString("url"));
				sr.setVersionCode(json.getJSONObject("data").getInt("version"));
			}else{
				sr.setMsg(json.getString("msg"));
			}
		}catch(Exception e){
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
        return sr;
	}
	
	/**
	 * 完成微信返回
	 */
	public static UpdateReturn toWeiXinReturn(String strjson) {
		UpdateReturn sr = new UpdateReturn();
		try {
			if (strjson != null && strjson.startsWith("\ufeff")) { // BOM
				strjson = strjson.substring(1);
			}else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}
			JSONObject json = new JSONObject(strjson);
			
			sr.setSys(toSystemReturn(strjson));
			if(100 == sr.getSys().getRet()){
				// bind and remind are both required inside data.
				sr.setBind(json.getJSONObject("data").getString("bind"));
				sr.setRemind(json.getJSONObject("data").getString("remind"));
			}else{
				sr.setMsg(json.getString("msg"));
			}
		}catch(Exception e){
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
        return sr;
	}
	
	
	/**
	 * 核销列表返回消息
	 */
	public static HeXiaoRecordReturn toHeXiaoRecordReturn(String strjson) {
		HeXiaoRecordReturn heXiaoRecordReturn= new HeXiaoRecordReturn();
		try {
			if (strjson != null && strjson.startsWith("\ufeff")) { // BOM
				strjson = strjson.substring(1);
			}else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				heXiaoRecordReturn.setMsg("亲，当前网络不给力哦！");
				heXiaoRecordReturn.getSys().setRet(0);
				return heXiaoRecordReturn;
			}
			JSONObject json = new JSONObject(strjson);
			// In this method and the ones after it, a missing top-level msg on failure is
			// tolerated, and msg is simply left unset.
			heXiaoRecordReturn.setSys(toSystemReturn(strjson));
			if(100 == heXiaoRecordReturn.getSys().getRet()){
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					JSONObject item = dataObject.getJSONObject(i);
					// Items are created from the return instance because the item class is an
					// inner class of it.
					HeXiaoRecordReturn.HeXiaoRecordEnquiryListItem hri = heXiaoRecordReturn.new HeXiaoRecordEnquiryListItem();
					if(!item.isNull("name")){
						hri.setName(item.getString("name"));
					}
					if(!item.isNull("number")){
						hri.setNumber(item.getString("number"));
					}
					if(!item.isNull("advname")){
						hri.setAdvname(item.getString("advname"));
					}
					if(!item.isNull("datetime")){
						hri.setDatetime(item.getString("datetime"));
					}
					
					heXiaoRecordReturn.getItems().add(hri);
				}
				heXiaoRecordReturn.setTotal(json.getInt("total"));
			}else{
				if(!json.isNull("msg")){
					heXiaoRecordReturn.setMsg(json.getString("msg"));
				}
			}
		}catch(Exception e){
			heXiaoRecordReturn.setMsg(e.getMessage());
			heXiaoRecordReturn.setRet(30);
		}
        return heXiaoRecordReturn;
	}
	
	/**
	 * 核销详情返回消息
	 */
	public static HeXiaoDetaisReturn toHeXiaoDetaisReturn(String strjson) {
		HeXiaoDetaisReturn heXiaoDetaisReturn = new HeXiaoDetaisReturn();
		try {
			if (strjson != null && strjson.startsWith("\ufeff")) { // BOM
				strjson = strjson.substring(1);
			}else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				heXiaoDetaisReturn.setMsg("亲，当前网络不给力哦！");
				heXiaoDetaisReturn.getSys().setRet(0);
				return heXiaoDetaisReturn;
			}
			JSONObject json = new JSONObject(strjson);
			heXiaoDetaisReturn.setSys(toSystemReturn(strjson));
			if(100 == heXiaoDetaisReturn.getSys().getRet()){
				// Here data is a single object, not an array. Each field is optional.
				JSONObject dataObject = json.getJSONObject("data");
				HeXiaoDetaisReturn.HeXiaoDetaisEnquiry hri = heXiaoDetaisReturn.new HeXiaoDetaisEnquiry();
				if(!dataObject.isNull("name")){
					hri.setName(dataObject.getString("name"));
				}
				if(!dataObject.isNull("desc")){
					hri.setDesc(dataObject.getString("desc"));
				}
				if(!dataObject.isNull("start")){				
					hri.setStart(dataObject.getString("start"));
				}
				if(!dataObject.isNull("end")){				
					hri.setEnd(dataObject.getString("end"));
				}
				if(!dataObject.isNull("isuse")){
					hri.setIsuse(dataObject.getString("isuse"));
				}
				if(!dataObject.isNull("number")){
					hri.setNumber(dataObject.getString("number"));
				}
				if(!dataObject.isNull("paystatus")){
					hri.setPaystatus(dataObject.getString("paystatus"));
				}
				if(!dataObject.isNull("usetype")){
					hri.setUsetype(dataObject.getString("usetype"));
				}
				heXiaoDetaisReturn.setEnquiry(hri);
			}else{
				if(!json.isNull("msg")){
					heXiaoDetaisReturn.setMsg(json.getString("msg"));
				}
			}
		}catch(Exception e){
			heXiaoDetaisReturn.setMsg(e.getMessage());
			heXiaoDetaisReturn.setRet(30);
		}
        return heXiaoDetaisReturn;
	}
	
	
	/**
	 * 核销验证返回
	 */
	public static HeXiaoDetaisReturn toHeXiaoUpdateReturn(String strjson) {
		HeXiaoDetaisReturn heXiaoDetaisReturn = new HeXiaoDetaisReturn();
		try {
			if (strjson != null && strjson.startsWith("\ufeff")) { // BOM
				strjson = strjson.substring(1);
			}else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				heXiaoDetaisReturn.setMsg("亲，当前网络不给力哦！");
				heXiaoDetaisReturn.getSys().setRet(0);
				return heXiaoDetaisReturn;
			}
			JSONObject json = new JSONObject(strjson);
			heXiaoDetaisReturn.setSys(toSystemReturn(strjson));
			if(100 == heXiaoDetaisReturn.getSys().getRet()){
				// the data object is only required to be present; its fields are not read
				json.getJSONObject("data");
				// The created enquiry is not stored, so the result carries only sys and msg.
				heXiaoDetaisReturn.new HeXiaoDetaisEnquiry();
			}else{
				if(!json.isNull("msg")){
					heXiaoDetaisReturn.setMsg(json.getString("msg"));
				}
			}
		}catch(Exception e){
			heXiaoDetaisReturn.setMsg(e.getMessage());
			heXiaoDetaisReturn.setRet(30);
		}
        return heXiaoDetaisReturn;
	}
	
	/**
	 * 二手车列表
	 */
	public static ErShouCheReturn toErShouCheReturn(String strjson){
		ErShouCheReturn erShouCheReturn =new ErShouCheReturn();
		try {
			if (strjson != null && strjson.startsWith("\ufeff")) { // BOM
				strjson = strjson.substring(1);
			}else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				erShouCheReturn.setMsg("亲，当前网络不给力哦！");
				erShouCheReturn.getSys().setRet(0);
				return erShouCheReturn;
			}
			JSONObject json = new JSONObject(strjson);
			erShouCheReturn.setSys(toSystemReturn(strjson));
			if(100 == erShouCheReturn.getSys().getRet()){
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					JSONObject item = dataObject.getJSONObject(i);
					ErShouCheReturn.ErShouCheEntity hri=erShouCheReturn.new ErShouCheEntity();
					// All item fields in this list are optional. A field that is missing or null
					// keeps the entity's default.
					if (!item.isNull("id")) {
						hri.setId(item.getString("id"));
					}
					if (!item.isNull("wface")) {
						hri.setWface(item.getString("wface"));
					}
					if (!item.isNull("name")) {
						hri.setName(item.getString("name"));
					}
					if (!item.isNull("phone")) {
						hri.setPhone(item.getString("phone"));
					}
					if (!item.isNull("carown")) {
						hri.setCarown(item.getString("carown"));
					}
					if (!item.isNull("carlove")) {
						hri.setCarlove(item.getString("carlove"));
					}
					if (!item.isNull("dateline")) {
						hri.setDateline(item.getString("dateline"));
					}
					if (!item.isNull("distance")) {
						hri.setDistance(item.getString("distance"));
					}
					if (!item.isNull("advname")) {
						hri.setAdvname(item.getString("advname"));
					}
					if (!item.isNull("sptime")) {
						hri.setSptime(item.getString("sptime"));
					}
					erShouCheReturn.getErShouCheEntities().add(hri);
				}
				// total is required, as it is in the other list methods.
				erShouCheReturn.setTotal(json.getInt("total"));
			}else {
				if(!json.isNull("msg")){
					erShouCheReturn.setMsg(json.getString("msg"));
				}
			}
		} catch (Exception e) {
			erShouCheReturn.setMsg(e.getMessage());
			erShouCheReturn.setRet(30);
		}
		return erShouCheReturn;
	}
	
	/**
	 * Parses the follow-up list: each entry has name, addtime and content, plus a required
	 * top-level total. It uses the same BOM handling and ret 0 / 30 conventions as the methods
	 * above.
	 */
	public static ErShouCheFollowReturn toErShouCheFollowReturn(String strjson){
		ErShouCheFollowReturn rn =new ErShouCheFollowReturn();
		try {
			if (strjson != null && strjson.startsWith("\ufeff")) { // BOM
				strjson = strjson.substring(1);
			}else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				rn.setMsg("亲，当前网络不给力哦！");
				rn.getSys().setRet(0);
				return rn;
			}
			JSONObject json = new JSONObject(strjson);
			rn.setSys(toSystemReturn(strjson));
			if(100 == rn.getSys().getRet()){
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					JSONObject item = dataObject.getJSONObject(i);
					ErShouCheFollowReturn.ErShouCheFollowEntity hri=rn.new ErShouCheFollowEntity();
					if (!item.isNull("name")) {
						hri.setName(item.getString("name"));
					}
					if (!item.isNull("addtime")) {
						hri.setAddtime(item.getString("addtime"));
					}
					if (!item.isNull("content")) {
						hri.setContent(item.getString("content"));
					}
					
					rn.getErShouCheEntities().add(hri);
				}
				
				rn.setTotal(json.getInt("total"));
			}else {
				if(!json.isNull("msg")){
					rn.setMsg(json.getString("msg"));
				}
			}
		} catch (Exception e) {
			rn.setMsg(e.getMessage());
			rn.setRet(30);
		}
		return rn;
	}
	/**
	 * Parses the list of JKBM entries. The per-item "total" field is stored as text on the entity
	 * and is separate from the top-level integer total read after the loop.
	 */
	public static JKBMReturn toJKBMReturn(String strjson){
		JKBMReturn jkbmReturn =new JKBMReturn();
		try {
			if (strjson != null && strjson.startsWith("\ufeff")) { // BOM
				strjson = strjson.substring(1);
			}else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				jkbmReturn.setMsg("亲，当前网络不给力哦！");
				jkbmReturn.getSys().setRet(0);
				return jkbmReturn;
			}
			JSONObject json = new JSONObject(strjson);
			jkbmReturn.setSys(toSystemReturn(strjson));
			if(100 == jkbmReturn.getSys().getRet()){
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					JSONObject item = dataObject.getJSONObject(i);
					JKBMReturn.JKBMEntity hri=jkbmReturn.new JKBMEntity();
					if (!item.isNull("id")) {
						hri.setId(item.getString("id"));
					}
					if (!item.isNull("title")) {
						hri.setTitle(item.getString("title"));
					}
					if (!item.isNull("picurl")) {
						hri.setPicurl(item.getString("picurl"));
					}
					if (!item.isNull("stotal")) {
						hri.setStotal(item.getString("stotal"));
					}
					if (!item.isNull("signend")) {
						hri.setSignend(item.getString("signend"));
					}
					if (!item.isNull("youxiao")) {
						hri.setYouxiao(item.getString("youxiao"));
					}
					if (!item.isNull("description")) {
						hri.setDescription(item.getString("description"));
					}
					if (!item.isNull("total")) {
						hri.setTotal(item.getString("total"));
					}
					if (!item.isNull("atype")) {
						hri.setAtype(item.getString("atype"));
					}
					
					jkbmReturn.getJkbmEntities().add(hri);
				}
				
				jkbmReturn.setTotal(json.getInt("total"));
			}else {
				if(!json.isNull("msg")){
					jkbmReturn.setMsg(json.getString("msg"));
				}
			}
		} catch (Exception e) {
			jkbmReturn.setMsg(e.getMessage());
			jkbmReturn.setRet(30);
		}
		return jkbmReturn;
	}
}
