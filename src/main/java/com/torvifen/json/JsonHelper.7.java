package com.torvifen.json;

import com.torvifen.model.AfterSaleReportItem;
import com.torvifen.model.AfterSaleReportReturn;
import com.torvifen.model.AfterSaleReportSmallItem;
import com.torvifen.model.ReportListItem;
import com.torvifen.model.ReportListSmallItem;
import com.torvifen.model.ReportReturn;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListReturn;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonHelper {

	/**
	 * 获得售后报表返回
	 */
	public static AfterSaleReportReturn toAfterSaleReportReturn(String strjson) {
		AfterSaleReportReturn sr = new AfterSaleReportReturn();
		try {
			// A leading byte-order mark is removed here, and such input then skips the brace check
			// below and goes straight to the parser.
			if (strjson != null && strjson.startsWith("\uFEFF")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{")&&!strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				// Ret 0 marks this network or format reply. Ret 30 marks a parse exception, and
				// 100 marks success.
				sr.getSys().setRet(0);
				return sr;
			}
			JSONObject json = new JSONObject(strjson);
			// The system block is read from the same text, and its ret decides which branch
			// follows, so it must be set before the check below.
			sr.setSys(toSystemReturn(strjson));
			if (100 == sr.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					JSONObject item = dataObject.getJSONObject(i);
					AfterSaleReportItem sri = new AfterSaleReportItem();
					if (!item.isNull("id")) {
						sri.setId(item.getString("id"));
					}
					if (!item.isNull("name")) {
						sri.setName(item.getString("name"));
					}
					// When both "project" and "name" are present, "project" wins because it is
					// applied second.
					if(!item.isNull("project")){
						sri.setName(item.getString("project"));
					}
					if (!item.isNull("num")) {
						sri.setNum(item.getString("num"));
					}
					if (!item.isNull("isInteger")) {
						sri.setIsInteger(item.getString("isInteger"));
					}
					if (!item.isNull("unit")) {
						sri.setUnit(item.getString("unit"));
					}
					if (!item.isNull("mnum")) {
						sri.setMnum(item.getString("mnum"));
					}
					// Any non-null "isSum" forces mnum to "0" whatever its value, overriding
					// "mnum" above. For example, mnum "12" with isSum "1" ends as "0".
					if(!item.isNull("isSum")){
						sri.setMnum("0");
					}
					if(!item.isNull("task")){
						sri.setTask(item.getString("task"));
					}
					
					// The "ch" key is required, and getJSONArray throws when it is missing. One
					// top-level item without "ch" drops the whole parse into the catch block, and
					// the items added so far stay in sr.
					JSONArray smallJsonArray = item.getJSONArray("ch");
					// An empty "ch" array still yields the item, with hasChildren false.
					if (smallJsonArray.length() > 0) {
						sri.setHasChildren(true);
						for (int j = 0; j < smallJsonArray.length(); j++) {
							JSONObject smallItem = smallJsonArray
									.getJSONObject(j);
							AfterSaleReportSmallItem smallAfterSaleReportItem = new AfterSaleReportSmallItem();
							if (!smallItem.isNull("id")) {
								smallAfterSaleReportItem.setId(smallItem
										.getString("id"));
							}
							if (!smallItem.isNull("name")) {
								smallAfterSaleReportItem.setName(smallItem
										.getString("name"));
							}
							// As on the top level, "project" overrides "name" when both are
							// present.
							if(!smallItem.isNull("project")){
								smallAfterSaleReportItem.setName(smallItem.getString("project"));
							}
							if (!smallItem.isNull("num")) {
								smallAfterSaleReportItem.setNum(smallItem
										.getString("num"));
							}
							if (!smallItem.isNull("isInteger")) {
								smallAfterSaleReportItem.setIsInteger(smallItem
										.getString("isInteger"));
							}
							if (!smallItem.isNull("unit")) {
								smallAfterSaleReportItem.setUnit(smallItem
										.getString("unit"));
							}
							if (!smallItem.isNull("mnum")) {
								smallAfterSaleReportItem.setMnum(smallItem
										.getString("mnum"));
							}
							// Here mnum takes the "isSum" value itself, unlike the top level,
							// which writes "0".
							if(!smallItem.isNull("isSum")){
								smallAfterSaleReportItem.setMnum(smallItem.getString("isSum"));
							}
							if(!smallItem.isNull("task")){
								smallAfterSaleReportItem.setTask(smallItem.getString("task"));
							}
							
							sri.getItems().add(smallAfterSaleReportItem);
						}
					} else {
						// 没有小目录
						sri.setHasChildren(false);
					}

					sr.getItems().add(sri);

				}

				// These fields are read only on success, after all items. An exception inside the
				// loop leaves them unset.
				if (!json.isNull("maketime")) {
					sr.setMaketime(json.getLong("maketime"));
				}
				if(!json.isNull("reportStatus")){
					sr.setReportStatus(json.getInt("reportStatus"));
				}
			} else {
				// On a non-100 ret the server message replaces the default. When "msg" is absent,
				// msg keeps whatever the new return object holds.
				if (!json.isNull("msg")) {
					sr.setMsg(json.getString("msg"));
				}
			}
		} catch (Exception e) {
			// Any parse failure lands here. The message is the exception text, and ret 30 is set
			// on the return object itself rather than through getSys().
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}

	/**
	 * 获得报表返回
	 */
	public static ReportReturn toReportReturn(String strjson) {
		ReportReturn sr = new ReportReturn();
		try {
			if (strjson != null && strjson.startsWith("\uFEFF")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{")&&!strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}
			JSONObject json = new JSONObject(strjson);
			sr.setSys(toSystemReturn(strjson));
			if (100 == sr.getSys().getRet()) {
				// Unlike the after-sale parser, every field below is read without a null check. A
				// missing "date", "time", "list", "name", "num", "dateline" or "unit" throws and
				// ends in ret 30.
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					ReportListItem srp = new ReportListItem();
					JSONObject item = dataObject.getJSONObject(i);
					srp.setDate(item.getString("date"));
					srp.setTime(item.getLong("time"));

					JSONArray smallJsonArray = item.getJSONArray("list");
					for (int j = 0; j < smallJsonArray.length(); j++) {
						ReportListSmallItem smallsrp = new ReportListSmallItem();
						JSONObject smallItem = smallJsonArray.getJSONObject(j);
						smallsrp.setName(smallItem.getString("name"));
						smallsrp.setNum(smallItem.getString("num"));
						smallsrp.setDateline(smallItem.getString("dateline"));
						smallsrp.setUnit(smallItem.getString("unit"));
						srp.getItems().add(smallsrp);
					}
					sr.getItems().add(srp);
				}
			} else {
				// This read is required too, so an error reply without "msg" is reported as a
				// parse exception with ret 30.
				sr.setMsg(json.getString("msg"));
			}
		} catch (Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}

	/**
	 * 获得销售工作台列表返回
	 */
	public static SaleWorkBenchPriceEnquiryListReturn toSaleWorkBenchPriceEnquiryListReturn(
			String strjson) {
		SaleWorkBenchPriceEnquiryListReturn sr = new SaleWorkBenchPriceEnquiryListReturn();
		try {
			if (strjson != null && strjson.startsWith("\uFEFF")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{")&&!strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}
			JSONObject json = new JSONObject(strjson);
			sr.setSys(toSystemReturn(strjson));
			// Each field of an item is optional and copied only when non-null, so absent keys
			// leave the model defaults.
			if (100 == sr.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					JSONObject item = dataObject.getJSONObject(i);
					SaleWorkBenchPriceEnquiryListItem sri = new SaleWorkBenchPriceEnquiryListItem();
					

					if(!item.isNull("source")){
						sri.setSource(item.getString("source"));
					}
					if(!item.isNull("isrob")){
						// "isrob" is read as an int. A non-numeric value throws and fails the
						// whole response.
						sri.setIsrob(item.getInt("isrob"));
					}
					
					if (!item.isNull("addtime")) {
						sri.setAddtime(item.getString("addtime"));
					}
					
					if (!item.isNull("wxname")) {
						sri.setWxname(item.getString("wxname"));
					}
					if(!item.isNull("wface")){
						// The JSON key "wface" maps to faceurl, and "username" and "tel" below map
						// to the ask_user fields.
						sri.setFaceurl(item.getString("wface"));
					}
					if (!item.isNull("diqu")) {
						sri.setDiqu(item.getString("diqu"));
					}
					if (!item.isNull("advisor_name")) {
						sri.setAdvisor_name(item.getString("advisor_name"));
					}
					if (!item.isNull("username")) {
						sri.setAsk_user_name(item.getString("username"));
					}
					if (!item.isNull("advidname")) {
						sri.setAdvidname(item.getString("advidname"));
					}
					if (!item.isNull("tel")) {
						sri.setAsk_user_tel(item.getString("tel"));
					}
					if (!item.isNull("carname")) {
						sri.setCar_name(item.getString("carname"));
					}
					if (!item.isNull("des")) {
						sri.setDes(item.getString("des"));
					}
					
					if (!item.isNull("id")) {
						sri.setId(item.getString("id"));
					}

					if (!item.isNull("wid")) {
						sri.setWid(item.getString("wid"));
					}
					
					if (!item.isNull("price")) {
						sri.setPrice(item.getString("price"));
					}
					if (!item.isNull("remarks")) {
						sri.setRemarks(item.getString("remarks"));
					}
					if (!item.isNull("status")) {
						sri.setStatus(item.getString("status"));
					}
					if (!item.isNull("statusString")) {
						sri.setStatusString(item.getString("statusString"));
					}
					if (!item.isNull("uid")) {
						sri.setUid(item.getString("uid"));
					}
					if (!item.isNull("lastInterflow")) {
						// "lastInterflow" must be numeric, because getLong throws otherwise.
						sri.setLastInterflow(item.getLong("lastInterflow"));
					}
					if (!item.isNull("phone")) {
						sri.setPhone(item.getString("phone"));
					}
					if (!item.isNull("daoqiang")) {
						sri.setDaoqiang(item.getString("daoqiang"));
					}
					if (!item.isNull("buytime")) {
						sri.setBuytime(item.getString("buytime"));
					}
					if (!item.isNull("model")) {
						sri.setModel(item.getString("model"));
					}
					if (!item.isNull("isread")) {
						sri.setIsread(item.getString("isread"));
					}
					if (!item.isNull("xjdate")) {
						sri.setXjdate(item.getString("xjdate"));
					}
					if (!item.isNull("xunjiadate")) {
						sri.setXunjiadate(item.getString("xunjiadate"));
					}
					if (!item.isNull("newcontent")) {
						sri.setNewcontent(item.getString("newcontent"));
					}
					if(!item.isNull("log")){
						// The "log" key is stored as the mark field.
						sri.setMark(item.getString("log"));
					}
					
					if(!item.isNull("chepai")){
						sri.setChepai(item.getString("chepai"));
					}
					if(!item.isNull("contact")){
						sri.setContact(item.getString("contact"));
					}
					if(!item.isNull("chengyuan")){
						sri.setChengyuan(item.getString("chengyuan"));
					}
					if(!item.isNull("timestamp")){
						sri.setTimestamp(item.getString("timestamp"));
					}
					if(!item.isNull("safedate")){
						sri.setSafedate(item.getString("safedate"));
					}
					if(!item.isNull("buji")){
						sri.setBuji(item.getString("buji"));
					}
					if(!item.isNull("san")){
						sri.setSan(item.getString("san"));
					}
					if(!item.isNull("jiaoqiang")){
						sri.setJiaoqiang(item.getString("jiaoqiang"));
					}
					if(!item.isNull("chengyuan")){
						sri.setChengyuan(item.getString("chengyuan"));
					}
					if(!item.isNull("sanjian")){
						sri.setSanjian(item.getString("sanjian"));
					}
					if(!item.isNull("boli")){
						sri.setBoli(item.getString("boli"));
					}
					if(!item.isNull("chesun")){
						sri.setChesun(item.getString("chesun"));
					}
					if(!item.isNull("ziran")){
						sri.setZiran(item.getString("ziran"));
					}
					if(!item.isNull("xinzengshebei")){
						// The keys "xinzengshebei" and "jingshen" feed setXinzen and setJinshen.
						sri.setXinzen(item.getString("xinzengshebei"));
					}
					if(!item.isNull("jingshen")){
						sri.setJinshen(item.getString("jingshen"));
					}
					if(!item.isNull("huahen")){
						sri.setHuahen(item.getString("huahen"));
					}
					if(!item.isNull("fadongji")){
						sri.setFadongji(item.getString("fadongji"));
					}
					
					sr.getItems().add(sri);
				}
				// "total" is required on success. Without it the parse throws after all items were
				// added, and ret becomes 30.
				sr.setTotal(json.getInt("total"));
			} else {
				if (!json.isNull("msg")) {
					sr.setMsg(json.getString("msg"));
				}
			}
		} catch (Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}

	/**
	 * 获得销售工作台列表超级超级返回
	 */
	public static SaleWorkBenchPriceEnquiryListReturn toSuperSaleWorkBenchPriceEnquiryListReturn(
			String strjson) {
		// This variant fills the same item type but derives statusString from the Chinese status
		// text instead of reading "statusString". It also reads no "source", "isrob", "advidname"
		// or "lastInterflow".
		SaleWorkBenchPriceEnquiryListReturn sr = new SaleWorkBenchPriceEnquiryListReturn();
		try {
			if (strjson != null && strjson.startsWith("\uFEFF")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{")&&!strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}
			JSONObject json = new JSONObject(strjson);
			sr.setSys(toSystemReturn(strjson));
			if (100 == sr.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					JSONObject item = dataObject.getJSONObject(i);
					SaleWorkBenchPriceEnquiryListItem sri = new SaleWorkBenchPriceEnquiryListItem();
					if (!item.isNull("id")) {
						sri.setId(item.getString("id"));
					}

					if (!item.isNull("uid")) {
						sri.setUid(item.getString("uid"));
					}

					if (!item.isNull("tel")) {
						sri.setAsk_user_tel(item.getString("tel"));
					}
					if (!item.isNull("des")) {
						sri.setDes(item.getString("des"));
					}

					if (!item.isNull("price")) {
						sri.setPrice(item.getString("price"));
					}

					if (!item.isNull("addtime")) {
						sri.setAddtime(item.getString("addtime"));
					}
					if (!item.isNull("carname")) {
						sri.setCar_name(item.getString("carname"));
					}

					if (!item.isNull("username")) {
						sri.setAsk_user_name(item.getString("username"));
					}

					// For example, "已报价" gives statusString "1". Any status other than the three
					// listed leaves statusString at its default.
					if (!item.isNull("status")) {
						sri.setStatus(item.getString("status"));
						if (item.getString("status").equals("待处理")) {
							sri.setStatusString("0");
						} else if (item.getString("status").equals("已报价")) {
							sri.setStatusString("1");
						} else if (item.getString("status").equals("无效询价")) {
							sri.setStatusString("2");
						}
					}

					if (!item.isNull("log")) {
						sri.setMark(item.getString("log"));
					}

					if (!item.isNull("wid")) {
						sri.setWid(item.getString("wid"));
					}

					if (!item.isNull("wxname")) {
						sri.setWxname(item.getString("wxname"));
					}

					if (!item.isNull("diqu")) {
						sri.setDiqu(item.getString("diqu"));
					}

					if (!item.isNull("wface")) {
						sri.setFaceurl(item.getString("wface"));
					}

					if (!item.isNull("remarks")) {
						sri.setRemarks(item.getString("remarks"));
					}

					if (!item.isNull("advisor_name")) {
						sri.setAdvisor_name(item.getString("advisor_name"));
					}
					if (!item.isNull("phone")) {
						sri.setPhone(item.getString("phone"));
					}
					if (!item.isNull("daoqiang")) {
						sri.setDaoqiang(item.getString("daoqiang"));
					}
					if (!item.isNull("buytime")) {
						sri.setBuytime(item.getString("buytime"));
					}
					if (!item.isNull("model")) {
						sri.setModel(item.getString("model"));
					}
					if (!item.isNull("isread")) {
						sri.setIsread(item.getString("isread"));
					}
					if (!item.isNull("xjdate")) {
						sri.setXjdate(item.getString("xjdate"));
					}
					if (!item.isNull("xunjiadate")) {
						sri.setXunjiadate(item.getString("xunjiadate"));
					}
					
					if(!item.isNull("newcontent")){
						sri.setNewcontent(item.getString("newcontent"));
					}
					
					if(!item.isNull("chepai")){
						sri.setChepai(item.getString("chepai"));
					}
					if(!item.isNull("contact")){
						sri.setContact(item.getString("contact"));
					}
					if(!item.isNull("chengyuan")){
						sri.setChengyuan(item.getString("chengyuan"));
					}
					if(!item.isNull("timestamp")){
						sri.setTimestamp(item.getString("timestamp"));
					}
					if(!item.isNull("safedate")){
						sri.setSafedate(item.getString("safedate"));
					}
					if(!item.isNull("buji")){
						sri.setBuji(item.getString("buji"));
					}
					if(!item.isNull("san")){
						sri.setSan(item.getString("san"));
					}
					if(!item.isNull("jiaoqiang")){
						sri.setJiaoqiang(item.getString("jiaoqiang"));
					}
					if(!item.isNull("chengyuan")){
						sri.setChengyuan(item.getString("chengyuan"));
					}
					if(!item.isNull("sanjian")){
						sri.setSanjian(item.getString("sanjian"));
					}
					if(!item.isNull("boli")){
						sri.setBoli(item.getString("boli"));
					}
					if(!item.isNull("chesun")){
						sri.setChesun(item.getString("chesun"));
					}
					if(!item.isNull("ziran")){
						sri.setZiran(item.getString("ziran"));
					}
					if(!item.isNull("xinzengshebei")){
						sri.setXinzen(item.getString("xinzengshebei"));
					}
					if(!item.isNull("jingshen")){
						sri.setJinshen(item.getString("jingshen"));
					}
					if(!item.isNull("huahen")){
						sri.setHuahen(item.getString("huahen"));
					}
					if(!item.isNull("fadongji")){
						sri.setFadongji(item.getString("fadongji"));
					}
					
					sr.getItems().add(sri);
				}
				// As in the parser above, a missing "total" turns an otherwise complete list into
				// ret 30.
				sr.setTotal(json.getInt("total"));
			} else {
				if (!json.isNull("msg")) {
					sr.setMsg(json.getString("msg"));
				}
			}
		} catch (Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}
}
