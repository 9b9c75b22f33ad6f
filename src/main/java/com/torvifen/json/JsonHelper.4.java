package com.torvifen.json;
import com.torvifen.model.DCCItem;
import com.torvifen.model.DCCReturn;
import com.torvifen.model.DCCSmallItem;
import com.torvifen.model.GuestCodeListItem;
import com.torvifen.model.GuestCodeListReturn;
import com.torvifen.model.GuestItem;
import com.torvifen.model.GuestListReturn;
import com.torvifen.model.GuestSmallItem;
import com.torvifen.model.SearchCarNOChildItem;
import com.torvifen.model.SearchCarNOItem;
import com.torvifen.model.SearchCarNOReturn;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonHelper {

	/**
	 * 通过车牌查询列表
	 * 
	 * @param strjson
	 * @return SearchCarNOReturn
	 */
	public static SearchCarNOReturn toSearchCarNOReturn(String strjson) {
		SearchCarNOReturn pr = new SearchCarNOReturn();
		try {
			// A leading byte-order mark is stripped so the JSON parser accepts the body. When one
			// is found, the shape check below is skipped entirely.
			if (strjson != null && strjson.startsWith("\ufeff"))
				strjson = strjson.substring(1);
			else if (!strjson.trim().startsWith("{")
					&& !strjson.trim().endsWith("}")) {
				pr.setMsg("亲，当前网络不给力哦！");
				pr.getSys().setRet(0);
				return pr;
			}
			JSONObject json = new JSONObject(strjson);
			// The same raw string is read a second time for the status block, and the result
			// replaces the default sys object. Every branch below keys off the code it holds,
			// where 100 means success.
			pr.setSys(JsonHelper.toSystemReturn(strjson));
			if (!(100 == pr.getSys().getRet())) {
				// The msg key is read without a guard, so a non-100 reply that lacks msg lands in
				// the catch block.
				pr.setMsg(json.getString("msg"));
			} else {
				JSONObject dataObject = json.getJSONObject("data");
				// The user object and its fields are optional. If they are absent, uname and frame
				// are simply left unset rather than raising an error.
				if (!dataObject.isNull("user")) {
					JSONObject opobj = dataObject.getJSONObject("user");
					if (!opobj.isNull("uname"))
						pr.setUname(opobj.getString("uname"));
					if (!opobj.isNull("frame"))
						pr.setFrame(opobj.getString("frame"));
				}
			}
		} catch (Exception e) {
			// Any parse or missing-key failure ends up here. The exception text becomes the
			// message and the return code is forced to 30, so callers can tell a local parse
			// failure from a server code.
			pr.setMsg(e.getMessage());
			pr.setRet(30);
		}
		return pr;
	}

	/**
	 * 查询车型列表
	 * 
	 * @param strjson
	 * @return SearchCarNOReturn
	 */
	public static SearchCarNOReturn toSearchCarStyleReturn(String strjson) {
		SearchCarNOReturn pr = new SearchCarNOReturn();
		try {
			if (strjson != null && strjson.startsWith("\ufeff"))
				strjson = strjson.substring(1);
			else if (!strjson.trim().startsWith("{")
					&& !strjson.trim().endsWith("}")) {
				pr.setMsg("亲，当前网络不给力哦！");
				pr.getSys().setRet(0);
				return pr;
			}
			JSONObject json = new JSONObject(strjson);
			pr.setSys(JsonHelper.toSystemReturn(strjson));
			if (100 == pr.getSys().getRet()) {
				JSONObject dataObject = json.getJSONObject("data");
				JSONArray jsonArray = dataObject.getJSONArray("carstyle");
				for (int i = 0; i < jsonArray.length(); i++) {
					SearchCarNOItem item = new SearchCarNOItem();
					JSONObject objitem = jsonArray.getJSONObject(i);
					item.setBrandlogo(objitem.getString("brandlogo"));
					item.setBrand(objitem.getString("brand"));
					item.setBname(objitem.getString("bname"));
					JSONArray smallJsonArray = objitem.getJSONArray("carlist");
					for (int j = 0; j < smallJsonArray.length(); j++) {
						SearchCarNOChildItem smallsrp = new SearchCarNOChildItem();
						JSONObject smallItem = smallJsonArray.getJSONObject(j);
						smallsrp.setModelimg(smallItem.getString("modelimg"));
						smallsrp.setModel(smallItem.getString("model"));
						smallsrp.setMname(smallItem.getString("mname"));
						item.getItems().add(smallsrp);
					}
					pr.getItems().add(item);
				}
			} else {
				// Unlike the other parsers, a failed reply here may omit msg without triggering
				// the error path.
				if (!json.isNull("msg"))
					pr.setMsg(json.getString("msg"));
			}
		} catch (Exception e) {
			pr.setMsg(e.getMessage());
			pr.setRet(30);
		}
		return pr;
	}

	/**
	 * 查询车型列表
	 * 
	 * @param strjson
	 * @return SearchCarNOReturn
	 */
	public static SearchCarNOReturn toSaleSearchCarStyleReturn(String strjson) {
		SearchCarNOReturn pr = new SearchCarNOReturn();
		try {
			if (strjson != null && strjson.startsWith("\ufeff"))
				strjson = strjson.substring(1);
			else if (!strjson.trim().startsWith("{")
					&& !strjson.trim().endsWith("}")) {
				pr.setMsg("亲，当前网络不给力哦！");
				pr.getSys().setRet(0);
				return pr;
			}
			JSONObject json = new JSONObject(strjson);
			pr.setSys(JsonHelper.toSystemReturn(strjson));
			if (100 == pr.getSys().getRet()) {
				JSONObject dataObject = json.getJSONObject("data");
				JSONArray jsonArray = dataObject.getJSONArray("carstyle");
				for (int i = 0; i < jsonArray.length(); i++) {
					SearchCarNOItem item = new SearchCarNOItem();
					JSONObject objitem = jsonArray.getJSONObject(i);
					item.setBrandlogo(objitem.getString("brandlogo"));
					item.setBrand(objitem.getString("brand"));
					item.setBname(objitem.getString("bname"));
					JSONArray smallJsonArray = objitem.getJSONArray("carlist");
					for (int j = 0; j < smallJsonArray.length(); j++) {
						JSONObject smallItem = smallJsonArray.getJSONObject(j);
						// The list is flattened: each entry in car becomes its own child item. For
						// example, one model with three cars yields three children sharing that
						// model's image, code and name. A model whose car array is empty
						// contributes no children at all.
						JSONArray innerJsonArray = smallItem.getJSONArray("car");
						for (int h = 0; h < innerJsonArray.length(); h++) {
							SearchCarNOChildItem smallsrp = new SearchCarNOChildItem();
							smallsrp.setModelimg(smallItem.getString("modelimg"));
							smallsrp.setModel(smallItem.getString("model"));
							smallsrp.setMname(smallItem.getString("mname"));
							JSONObject innersmallItem = innerJsonArray.getJSONObject(h);
							smallsrp.setCarid(innersmallItem.getString("carid"));
							smallsrp.setCarname(innersmallItem.getString("carname"));
							item.getItems().add(smallsrp);
						}
					}
					pr.getItems().add(item);
				}
			} else {
				if (!json.isNull("msg"))
					pr.setMsg(json.getString("msg"));
			}
		} catch (Exception e) {
			pr.setMsg(e.getMessage());
			pr.setRet(30);
		}
		return pr;
	}

	/**
	 * 读取DCC列表
	 * 
	 * @param strjson
	 * @return DCCReturn
	 */
	public static DCCReturn toDCCReturn(String strjson) {
		DCCReturn pr = new DCCReturn();
		try {
			if (strjson != null && strjson.startsWith("\ufeff"))
				strjson = strjson.substring(1);
			else if (!strjson.trim().startsWith("{")
					&& !strjson.trim().endsWith("}")) {
				pr.setMsg("亲，当前网络不给力哦！");
				pr.getSys().setRet(0);
				return pr;
			}
			JSONObject json = new JSONObject(strjson);
			pr.setSys(JsonHelper.toSystemReturn(strjson));
			if (100 == pr.getSys().getRet()) {
				JSONObject dataObject = json.getJSONObject("data");
				// Both blocks are appended to the same advItems list, always adv first and dcc
				// second. Callers can therefore rely on index 0 holding adv and index 1 holding
				// dcc.
				DCCItem advitem = new DCCItem();
				JSONObject advObject = dataObject.getJSONObject("adv");
				advitem.setTitle(advObject.getString("title"));
				// Every list entry must carry all five keys. One missing key aborts the whole
				// reply with code 30, and nothing is returned partially.
				JSONArray jsonArray = advObject.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					DCCSmallItem smallItem = new DCCSmallItem();
					JSONObject objitem = jsonArray.getJSONObject(i);
					smallItem.setAdvid(objitem.getString("advid"));
					smallItem.setName(objitem.getString("name"));
					smallItem.setStatis(objitem.getString("statis"));
					smallItem.setNickName(objitem.getString("nickName"));
					smallItem.setWface(objitem.getString("advpic"));
					advitem.getItems().add(smallItem);
				}
				pr.getAdvItems().add(advitem);
				DCCItem dccitem = new DCCItem();
				JSONObject dccObject = dataObject.getJSONObject("dcc");
				dccitem.setTitle(dccObject.getString("title"));
				JSONArray dccjsonArray = dccObject.getJSONArray("list");
				for (int j = 0; j < dccjsonArray.length(); j++) {
					DCCSmallItem smallItem = new DCCSmallItem();
					JSONObject objitem = dccjsonArray.getJSONObject(j);
					smallItem.setAdvid(objitem.getString("advid"));
					smallItem.setName(objitem.getString("name"));
					smallItem.setStatis(objitem.getString("statis"));
					smallItem.setNickName(objitem.getString("nickName"));
					smallItem.setWface(objitem.getString("advpic"));
					dccitem.getItems().add(smallItem);
				}
				pr.getAdvItems().add(dccitem);
			} else {
				pr.setMsg(json.getString("msg"));
			}
		} catch (Exception e) {
			pr.setMsg(e.getMessage());
			pr.setRet(30);
		}
		return pr;
	}

	/**
	 * 读取SA主页面的顾问列表
	 * 
	 * @param strjson
	 * @return DCCReturn
	 */
	public static DCCReturn toSAReturn(String strjson) {
		DCCReturn pr = new DCCReturn();
		try {
			if (strjson != null && strjson.startsWith("\ufeff"))
				strjson = strjson.substring(1);
			else if (!strjson.trim().startsWith("{")
					&& !strjson.trim().endsWith("}")) {
				pr.setMsg("亲，当前网络不给力哦！");
				pr.getSys().setRet(0);
				return pr;
			}
			JSONObject json = new JSONObject(strjson);
			pr.setSys(JsonHelper.toSystemReturn(strjson));
			if (100 == pr.getSys().getRet()) {
				// Here data is a flat array of advisers rather than an object.
				JSONArray jsonArray = json.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					DCCItem item = new DCCItem();
					JSONObject objitem = jsonArray.getJSONObject(i);
					item.setAdvid(objitem.getString("advid"));
					item.setName(objitem.getString("name"));
					item.setNickName(objitem.getString("nickName"));
					item.setWface(objitem.getString("advpic"));
					item.setStatis(objitem.getString("statis"));
					pr.getAdvItems().add(item);
				}
			} else {
				// A failed reply without msg is reported with code 30 instead of the server's
				// code.
				pr.setMsg(json.getString("msg"));
			}
		} catch (Exception e) {
			pr.setMsg(e.getMessage());
			pr.setRet(30);
		}
		return pr;
	}

	
	/**
	 * 读取QRCODE列表
	 * 
	 * @param strjson
	 * @return GuestCodeListReturn
	 */
	public static GuestCodeListReturn toGuestListCodeReturn(String strjson) {
		GuestCodeListReturn sr = new GuestCodeListReturn();
		try {
			if (strjson != null && strjson.startsWith("\ufeff"))
				strjson = strjson.substring(1);
			else if (!strjson.trim().startsWith("{")
					&& !strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}
			JSONObject json = new JSONObject(strjson);
			sr.setSys(JsonHelper.toSystemReturn(strjson));
			if (100 == sr.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				// The total equals the number of entries parsed in this reply, and it is 0 when
				// data is empty or the status is not 100. No message is copied on failure.
				if (dataObject.length() > 0) {
					for (int i = 0; i < dataObject.length(); i++) {
						JSONObject item = dataObject.getJSONObject(i);
						GuestCodeListItem sri = new GuestCodeListItem();
						// Each code entry needs every listed key with a numeric qrid, userid and
						// rtype. Otherwise the whole list is discarded with code 30.
						sri.setQrid(item.getInt("qrid"));
						sri.setUserid(item.getInt("userid"));
						sri.setRtype(item.getInt("rtype"));
						sri.setDateline(item.getLong("dateline"));
						sri.setQrcode(item.getString("qrcode"));
						sri.setUname(item.getString("uname"));
						sri.setChepai(item.getString("chepai"));
						sr.getItems().add(sri);
					}
					sr.setTotal(sr.getItems().size());
				} else {
					sr.setTotal(0);
				}
			} else {
				sr.setTotal(0);
			}
		} catch (Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}
	
	/**
	 * 添加QRCODE二维码
	 * 
	 * @param strjson
	 * @return GuestCodeListReturn
	 */
	public static GuestCodeListReturn toReCreatGuestCodeReturn(String strjson) {
		GuestCodeListReturn sr = new GuestCodeListReturn();
		try {
			if (strjson != null && strjson.startsWith("\ufeff"))
				strjson = strjson.substring(1);
			else if (!strjson.trim().startsWith("{")
					&& !strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}
			JSONObject json = new JSONObject(strjson);
			sr.setSys(JsonHelper.toSystemReturn(strjson));
			if (100 == sr.getSys().getRet()) {
				JSONObject item = json.getJSONObject("data");
				GuestCodeListItem sri = new GuestCodeListItem();
				// This reply spells the id key qrId, unlike qrid in the list reply, and carries no
				// rtype. Exactly one item is added on success.
				sri.setQrid(item.getInt("qrId"));
				sri.setUserid(item.getInt("userid"));
				sri.setDateline(item.getLong("dateline"));
				sri.setQrcode(item.getString("qrcode"));
				sri.setUname(item.getString("uname"));
				sri.setChepai(item.getString("chepai"));
				sr.getItems().add(sri);
			} else {
				sr.setMsg(json.getString("msg"));
			}
		} catch (Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}
	
	/**
	 * 读取分级的客户记录
	 * 
	 * @param strjson
	 * @return GuestListReturn
	 */
	public static GuestListReturn toGuestListReturn(String strjson) {
		GuestListReturn sr = new GuestListReturn();
		try {
			if (strjson != null && strjson.startsWith("\ufeff"))
				strjson = strjson.substring(1);
			else if (!strjson.trim().startsWith("{")
					&& !strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}
			JSONObject json = new JSONObject(strjson);
			sr.setSys(JsonHelper.toSystemReturn(strjson));
			if (100 == sr.getSys().getRet()) {
				JSONObject dataObject = json.getJSONObject("data");
				// Total and revisitNum are kept as strings exactly as sent, and stay unset when
				// missing.
				if (!dataObject.isNull("total"))
					sr.setTotal(dataObject.getString("total"));
				
				if (!dataObject.isNull("revisitNum"))
					sr.setRevisitNum(dataObject.getString("revisitNum"));
				
				// Unlike the counters around it, the user object is required, and its absence
				// aborts with code 30.
				JSONObject smallDataObject = dataObject.getJSONObject("user");
				if (!smallDataObject.isNull("customers"))
				sr.setCustomers(smallDataObject.getString("customers"));
				if (!smallDataObject.isNull("telusers"))
				sr.setTelusers(smallDataObject.getString("telusers"));
				if (!smallDataObject.isNull("advusers"))
				sr.setAdvusers(smallDataObject.getString("advusers"));
				if (!smallDataObject.isNull("carusers"))
				sr.setCarusers(smallDataObject.getString("carusers"));
				if (!dataObject.isNull("model")) {
					JSONArray timeArray = dataObject.getJSONArray("model");
					for (int i = 0; i < timeArray.length(); i++) {
						JSONObject item = timeArray.getJSONObject(i);
						GuestItem sri = new GuestItem();
						// The id is the group's position in the model array, for example "0", "1"
						// and so on. It is not a server value.
						sri.setId(String.valueOf(i));
						sri.setNum(String.valueOf(item.getInt("count")));
						sri.setName(item.getString("name"));
						// In this block, count, name and user are required for every group, while
						// the per-customer fields are optional.
						JSONArray smallJsonArray = item.getJSONArray("user");
						// A model group with an empty user array is dropped entirely, so timeitems
						// can have fewer entries than the model array.
						if (smallJsonArray.length() > 0) {
							for (int j = 0; j < smallJsonArray.length(); j++) {
								JSONObject smallItem = smallJsonArray
										.getJSONObject(j);
								GuestSmallItem smallGuestSmallItem = new GuestSmallItem();
								if (!smallItem.isNull("uid"))
								smallGuestSmallItem.setUid(smallItem.getString("uid"));
								if (!smallItem.isNull("source"))
								smallGuestSmallItem.setSource(smallItem.getString("source"));
								if (!smallItem.isNull("notice"))
								smallGuestSmallItem.setNotice(smallItem.getString("notice"));
								if (!smallItem.isNull("modelname"))
								smallGuestSmallItem.setModelname(smallItem.getString("modelname"));
								if (!smallItem.isNull("addtime"))
								smallGuestSmallItem.setAddtime(smallItem.getString("addtime"));
								if (!smallItem.isNull("isread"))
								smallGuestSmallItem.setIsread(smallItem.getString("isread"));
								if (!smallItem.isNull("name"))
								smallGuestSmallItem.setName(smallItem.getString("name"));
								if (!smallItem.isNull("remarks"))
								smallGuestSmallItem.setRemarks(smallItem.getString("remarks"));
								if (!smallItem.isNull("wface"))
								smallGuestSmallItem.setFaceurl(smallItem.getString("wface"));
								if (!smallItem.isNull("log"))
								smallGuestSmallItem.setLog(smallItem.getString("log"));
								if (!smallItem.isNull("customerType"))
								smallGuestSmallItem.setCustomerType(smallItem.getString("customerType"));
								if (!smallItem.isNull("modelid"))
								smallGuestSmallItem.setModelid(smallItem.getString("modelid"));
								if (!smallItem.isNull("tel"))
								smallGuestSmallItem.setTel(smallItem.getString("tel"));
								sri.getItems().add(smallGuestSmallItem);
							}
							sr.getTimeitems().add(sri);
						}
					}
				}
				if (!dataObject.isNull("level")) {
					JSONArray levelArray = dataObject.getJSONArray("level");
					for (int k = 0; k < levelArray.length(); k++) {
						JSONObject item = levelArray.getJSONObject(k);
						GuestItem sri = new GuestItem();
						// As with model groups, the id is the array position.
						sri.setId(String.valueOf(k));
						if (!item.isNull("count"))
							sri.setNum(String.valueOf(item.getInt("count")));
						if (!item.isNull("name"))
							sri.setName(item.getString("name"));
						if (!item.isNull("contact"))
							sri.setContact(String.valueOf(item
									.getInt("contact")));
						// A level group whose user key is null or absent is left out of rankitems.
						// A group with an empty user array is kept, with no customers.
						if (!item.isNull("user")) {
							JSONArray smallJsonArray = item
									.getJSONArray("user");
							for (int h = 0; h < smallJsonArray.length(); h++) {
								JSONObject smallItem = smallJsonArray
										.getJSONObject(h);
								GuestSmallItem smallGuestSmallItem = new GuestSmallItem();
								if (!smallItem.isNull("uid"))
									smallGuestSmallItem.setUid(smallItem
											.getString("uid"));
								if (!smallItem.isNull("notice"))
									smallGuestSmallItem
											.setNotice(smallItem
													.getString("notice"));
								if (!smallItem.isNull("source"))
									smallGuestSmallItem
											.setSource(smallItem
													.getString("source"));
								if (!smallItem.isNull("addtime"))
									smallGuestSmallItem
											.setAddtime(smallItem
													.getString("addtime"));
								if (!smallItem.isNull("name"))
									smallGuestSmallItem
											.setName(smallItem.getString("name"));
								if (!smallItem.isNull("isread"))
									smallGuestSmallItem
											.setIsread(smallItem
													.getString("isread"));
								if (!smallItem.isNull("remarks"))
									smallGuestSmallItem
											.setRemarks(smallItem
													.getString("remarks"));
								if (!smallItem.isNull("tel"))
									smallGuestSmallItem.setTel(smallItem
											.getString("tel"));
								if (!smallItem.isNull("wface"))
									smallGuestSmallItem.setFaceurl(smallItem
											.getString("wface"));
								if (!smallItem.isNull("log"))
									smallGuestSmallItem.setLog(smallItem
											.getString("log"));
								if (!smallItem.isNull("customerType"))
									smallGuestSmallItem.setCustomerType(smallItem
											.getString("customerType"));
								// Only level entries read num, and only model entries read
								// modelname and modelid.
								if (!smallItem.isNull("num"))
									smallGuestSmallItem.setNum(smallItem
											.getString("num"));
								sri.getItems().add(smallGuestSmallItem);
							}
							sr.getRankitems().add(sri);
						}
					}
				}
				if (!dataObject.isNull("time")) {
					JSONArray levelArray = dataObject.getJSONArray("time");
					// The time array produces a single group holding every entry. Its id is
					// overwritten on each pass and ends as the last index, so three entries give
					// "2". An empty array still adds one group with no id and no items.
					GuestItem sri = new GuestItem();
					for (int s = 0; s < levelArray.length(); s++) {
						sri.setId(String.valueOf(s));
						JSONObject smallItem = levelArray.getJSONObject(s);
						GuestSmallItem smallGuestSmallItem = new GuestSmallItem();
						if (!smallItem.isNull("uid"))
							smallGuestSmallItem.setUid(smallItem
									.getString("uid"));
						if (!smallItem.isNull("notice"))
							smallGuestSmallItem.setNotice(smallItem
									.getString("notice"));
						if (!smallItem.isNull("source"))
							smallGuestSmallItem.setSource(smallItem
									.getString("source"));
						if (!smallItem.isNull("addtime"))
							smallGuestSmallItem.setAddtime(smallItem
									.getString("addtime"));
						if (!smallItem.isNull("name"))
							smallGuestSmallItem.setName(smallItem
									.getString("name"));
						if (!smallItem.isNull("isread"))
							smallGuestSmallItem.setIsread(smallItem
									.getString("isread"));
						if (!smallItem.isNull("remarks"))
							smallGuestSmallItem.setRemarks(smallItem
									.getString("remarks"));
						if (!smallItem.isNull("tel"))
							smallGuestSmallItem.setTel(smallItem
									.getString("tel"));
						if (!smallItem.isNull("wface"))
							smallGuestSmallItem.setFaceurl(smallItem
									.getString("wface"));
						if (!smallItem.isNull("log"))
							smallGuestSmallItem.setLog(smallItem
									.getString("log"));
						if (!smallItem.isNull("customerType"))
							smallGuestSmallItem.setCustomerType(smallItem
									.getString("customerType"));
						sri.getItems().add(smallGuestSmallItem);
					}
					sr.getAllitems().add(sri);
				}
			} else {
				// A failed reply without msg is reported with code 30.
				sr.setMsg(json.getString("msg"));
			}
		} catch (Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}
}
