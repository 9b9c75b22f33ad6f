package com.torvifen.json;

import com.torvifen.model.FixRecord;
import com.torvifen.model.GuestDataReturn;
import com.torvifen.model.GuestItem;
import com.torvifen.model.GuestListReturn;
import com.torvifen.model.GuestSmallItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json与对象的转换工具类
 * 
 * @ClassName: JsonHelper
 */
public final class JsonHelper {
	/**
	 * 服务器返回数据转换 Json转化为GuestListReturn对象
	 * 
	 * @param strjson
	 * @return 返回json转换成的GuestListReturn对象
	 * @Title: toServiceGuestListReturn
	 */
	public static GuestListReturn toServiceGuestListReturn(String strjson) {
		// 实例化返回对象
		GuestListReturn sr = new GuestListReturn();
		// Any exception thrown below, including a missing "data", "user" or "msg" key or a value
		// of the wrong type, is caught at the end and turns into ret 30 with the exception
		// message. Callers therefore never see a throw from this method.
		try {
			// 如果返回数据是有BOM格式，去除BOM字符
			if (strjson != null && strjson.startsWith("\ufeff")) {
				// Only a leading BOM is removed. Input that had a BOM skips the brace check below
				// and goes straight to the JSON parser.
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{")
					&& !strjson.trim().endsWith("}")) {
				// The early return happens only when the trimmed text neither starts with "{" nor
				// ends with "}". Text that has just one of the two still goes on to the parser and
				// fails there with ret 30. A null input skips the first branch, so trim throws
				// here and the catch also yields ret 30.
				sr.setMsg("\u4eb2\uff0c\u5f53\u524d\u7f51\u7edc\u4e0d\u7ed9\u529b\u54e6\uff01");
				// 非JSON数据，返回码置为0
				sr.getSys().setRet(0);
				// On this path the system return code is 0 and no lists are filled.
				return sr;
			}
			// 实例化JsonObject
			JSONObject json = new JSONObject(strjson);
			// 设置系统信息
			sr.setSys(toSystemReturn(strjson));
			// 再次判断系统信息
			if (100 == sr.getSys().getRet()) {
				// 获取信息体
				JSONObject infoobj = json.getJSONObject("data");
				// 将返回值转换成用户信息
				// 判断返回的JsonObject中的regdate是否为空
				if (!(infoobj.isNull("regdate"))) {
					// 实例化JSONArray
					JSONArray regeObject = infoobj.getJSONArray("regdate");
					// 实例化allsri
					GuestItem allsri = new GuestItem();
					// 循环获取所有itens
					for (int i = 0; i < regeObject.length(); i++) {
						// 设置id
						allsri.setId(i + "");
						// 实例化regeti并从集合中取得值用于填装
						JSONObject regeti = regeObject.getJSONObject(i);
						// 实例化GuestSmallItem
						GuestSmallItem registersri = new GuestSmallItem();
						// Each field is set only when the key exists and is not JSON null, so
						// absent fields keep the GuestSmallItem defaults. getString requires the
						// value to be a string; any other type throws and ends the whole parse
						// with ret 30.
						if (!(regeti.isNull("uid"))) {
							registersri.setUid(regeti.getString("uid"));
						}
						if (!(regeti.isNull("isread"))) {
							registersri.setIsread(regeti.getString("isread"));
						}
						if (!(regeti.isNull("name"))) {
							registersri.setName(regeti.getString("name"));
						}
						if (!(regeti.isNull("wface"))) {
							registersri.setFaceurl(regeti.getString("wface"));
						}
						if (!(regeti.isNull("chepai"))) {
							registersri.setChepai(regeti.getString("chepai"));
						}
						if (!(regeti.isNull("baoyang"))) {
							registersri.setBaoyang(regeti.getString("baoyang"));
						}
						if (!(regeti.isNull("xubao"))) {
							registersri.setXubao(regeti.getString("xubao"));
						}
						if (!(regeti.isNull("regdate"))) {
							registersri.setRegdate(regeti.getString("regdate"));
						}
						if (!(regeti.isNull("regtype"))) {
							registersri.setRegtype(regeti.getString("regtype"));
						}
						if (!(regeti.isNull("phone"))) {
							registersri.setTel(regeti.getString("phone"));
						}
						allsri.getItems().add(registersri);
					}
					// One GuestItem holds every regdate entry. It is added once, even when the
					// array is empty, so getAllitems gains exactly one element whenever "regdate"
					// is present.
					sr.getAllitems().add(allsri);
				}
				if (!(infoobj.isNull("satime"))) {
					// 实例化JSONArray
					JSONArray regeObject = infoobj.getJSONArray("satime");
					// 实例化allsri
					GuestItem allsri = new GuestItem();
					// 循环获取所有itens
					for (int i = 0; i < regeObject.length(); i++) {
						// 设置id
						allsri.setId(i + "");
						// 实例化regeti并从集合中取得值用于填装
						JSONObject regeti = regeObject.getJSONObject(i);
						// 实例化GuestSmallItem
						GuestSmallItem registersri = new GuestSmallItem();
						if (!(regeti.isNull("uid"))) {
							registersri.setUid(regeti.getString("uid"));
						}
						if (!(regeti.isNull("isread"))) {
							registersri.setIsread(regeti.getString("isread"));
						}
						if (!(regeti.isNull("name"))) {
							registersri.setName(regeti.getString("name"));
						}
						if (!(regeti.isNull("wface"))) {
							registersri.setFaceurl(regeti.getString("wface"));
						}
						if (!(regeti.isNull("chepai"))) {
							registersri.setChepai(regeti.getString("chepai"));
						}
						if (!(regeti.isNull("baoyang"))) {
							registersri.setBaoyang(regeti.getString("baoyang"));
						}
						if (!(regeti.isNull("xubao"))) {
							registersri.setXubao(regeti.getString("xubao"));
						}
						if (!(regeti.isNull("regdate"))) {
							registersri.setRegdate(regeti.getString("regdate"));
						}
						if (!(regeti.isNull("regtype"))) {
							registersri.setRegtype(regeti.getString("regtype"));
						}
						if (!(regeti.isNull("phone"))) {
							registersri.setTel(regeti.getString("phone"));
						}
						allsri.getItems().add(registersri);
					}
					// The satime entries are grouped the same way as regdate: a single GuestItem
					// whose id is the last index.
					sr.getSatimeitems().add(allsri);
				}
				if (!(infoobj.isNull("lasttime"))) {
					// 实例化JSONArray
					JSONArray regeObject = infoobj.getJSONArray("lasttime");
					// 实例化allsri
					GuestItem allsri = new GuestItem();
					// 循环获取所有itens
					for (int i = 0; i < regeObject.length(); i++) {
						// 设置id
						allsri.setId(i + "");
						// 实例化regeti并从集合中取得值用于填装
						JSONObject regeti = regeObject.getJSONObject(i);
						// 实例化GuestSmallItem
						GuestSmallItem registersri = new GuestSmallItem();
						if (!(regeti.isNull("uid"))) {
							registersri.setUid(regeti.getString("uid"));
						}
						if (!(regeti.isNull("isread"))) {
							registersri.setIsread(regeti.getString("isread"));
						}
						if (!(regeti.isNull("name"))) {
							registersri.setName(regeti.getString("name"));
						}
						if (!(regeti.isNull("wface"))) {
							registersri.setFaceurl(regeti.getString("wface"));
						}
						if (!(regeti.isNull("chepai"))) {
							registersri.setChepai(regeti.getString("chepai"));
						}
						if (!(regeti.isNull("baoyang"))) {
							registersri.setBaoyang(regeti.getString("baoyang"));
						}
						if (!(regeti.isNull("xubao"))) {
							registersri.setXubao(regeti.getString("xubao"));
						}
						if (!(regeti.isNull("regdate"))) {
							registersri.setRegdate(regeti.getString("regdate"));
						}
						if (!(regeti.isNull("regtype"))) {
							registersri.setRegtype(regeti.getString("regtype"));
						}
						if (!(regeti.isNull("phone"))) {
							registersri.setTel(regeti.getString("phone"));
						}
						allsri.getItems().add(registersri);
					}
					// The "lasttime" array fills the genjin list, not a list named after the key.
					sr.getGenjinitems().add(allsri);
				}
				if (!(infoobj.isNull("baoyang"))) {
					// 实例化JSONArray
					JSONArray regeObject = infoobj.getJSONArray("baoyang");
					// 循环获取所有itens
					for (int i = 0; i < regeObject.length(); i++) {
						// 实例化GuestItem
						GuestItem bindsri = new GuestItem();
						// Unlike the three grouped sections, each "baoyang" entry becomes its own
						// GuestItem with id equal to its index. For two entries the ids are "0"
						// and "1".
						bindsri.setId(i + "");
						// 实例化regeti并从集合中取得值用于填装
						JSONObject regeti = regeObject.getJSONObject(i);
						if (!(regeti.isNull("count"))) {
							// getInt requires a numeric value. It is stored as text, so a count of
							// 5 becomes "5".
							bindsri.setNum(regeti.getInt("count") + "");
						}
						if (!(regeti.isNull("name"))) {
							bindsri.setName(regeti.getString("name"));
						}
						// 实例化JSONArray
						JSONArray binlistobj = regeti.getJSONArray("user");
						// 循环获取集合内的数据
						for (int j = 0; j < binlistobj.length(); j++) {
							GuestSmallItem bindsritem = new GuestSmallItem();
							JSONObject itemobj = binlistobj.getJSONObject(j);
							if (!(itemobj.isNull("uid"))) {
								bindsritem.setUid(itemobj.getString("uid"));
							}
							if (!(itemobj.isNull("isread"))) {
								bindsritem.setIsread(itemobj
										.getString("isread"));
							}
							if (!(itemobj.isNull("name"))) {
								bindsritem.setName(itemobj.getString("name"));
							}
							if (!(itemobj.isNull("wface"))) {
								bindsritem.setFaceurl(itemobj
										.getString("wface"));
							}
							if (!(itemobj.isNull("chepai"))) {
								bindsritem
										.setChepai(itemobj.getString("chepai"));
							}
							if (!(itemobj.isNull("baoyang"))) {
								bindsritem.setBaoyang(itemobj
										.getString("baoyang"));
							}
							if (!(itemobj.isNull("xubao"))) {
								bindsritem.setXubao(itemobj.getString("xubao"));
							}
							if (!(itemobj.isNull("regdate"))) {
								bindsritem.setRegdate(itemobj
										.getString("regdate"));
							}
							if (!(itemobj.isNull("regtype"))) {
								bindsritem.setRegtype(itemobj
										.getString("regtype"));
							}
							if (!(itemobj.isNull("phone"))) {
								bindsritem.setTel(itemobj.getString("phone"));
							}
							bindsri.getItems().add(bindsritem);
						}
						sr.getBaoyangitems().add(bindsri);
					}
				}
				if (!(infoobj.isNull("safe"))) {
					// 实例化JSONArray
					JSONArray regeObject = infoobj.getJSONArray("safe");
					// 循环获取所有itens
					for (int i = 0; i < regeObject.length(); i++) {
						// 实例化GuestItem
						GuestItem registersri = new GuestItem();
						registersri.setId(i + "");
						// 实例化regeti并从集合中取得值用于填装
						JSONObject regeti = regeObject.getJSONObject(i);
						if (!(regeti.isNull("count"))) {
							registersri.setNum(regeti.getInt("count") + "");
						}
						if (!(regeti.isNull("name"))) {
							registersri.setName(regeti.getString("name"));
						}
						// 实例化JSONArray
						JSONArray reglistobj = regeti.getJSONArray("user");
						// 循环获取集合内的数据
						for (int j = 0; j < reglistobj.length(); j++) {
							GuestSmallItem registersritem = new GuestSmallItem();
							JSONObject itemobj = reglistobj.getJSONObject(j);
							if (!(itemobj.isNull("uid"))) {
								registersritem.setUid(itemobj.getString("uid"));
							}
							if (!(itemobj.isNull("isread"))) {
								registersritem.setIsread(itemobj
										.getString("isread"));
							}
							if (!(itemobj.isNull("name"))) {
								registersritem
										.setName(itemobj.getString("name"));
							}
							if (!(itemobj.isNull("wface"))) {
								registersritem.setFaceurl(itemobj
										.getString("wface"));
							}
							if (!(itemobj.isNull("chepai"))) {
								registersritem.setChepai(itemobj
										.getString("chepai"));
							}
							if (!(itemobj.isNull("baoyang"))) {
								registersritem.setBaoyang(itemobj
										.getString("baoyang"));
							}
							if (!(itemobj.isNull("xubao"))) {
								registersritem.setXubao(itemobj
										.getString("xubao"));
							}
							if (!(itemobj.isNull("regdate"))) {
								registersritem.setRegdate(itemobj
										.getString("regdate"));
							}
							if (!(itemobj.isNull("regtype"))) {
								registersritem.setRegtype(itemobj
										.getString("regtype"));
							}
							if (!(itemobj.isNull("phone"))) {
								registersritem.setTel(itemobj.getString("phone"));
							}
							registersri.getItems().add(registersritem);
						}
						// Entries from "safe" are appended to the xubao list.
						sr.getXubaoitems().add(registersri);
					}
				}
				if (!(infoobj.isNull("loss"))) {
					// 实例化JSONArray
					JSONArray regeObject = infoobj.getJSONArray("loss");
					// 循环获取所有itens
					for (int i = 0; i < regeObject.length(); i++) {
						// 实例化GuestItem
						GuestItem registersri = new GuestItem();
						registersri.setId(i + "");
						// 实例化regeti并从集合中取得值用于填装
						JSONObject regeti = regeObject.getJSONObject(i);
						if (!(regeti.isNull("count"))) {
							registersri.setNum(regeti.getInt("count") + "");
						}
						if (!(regeti.isNull("name"))) {
							registersri.setName(regeti.getString("name"));
						}
						// 实例化JSONArray
						JSONArray reglistobj = regeti.getJSONArray("user");
						// 循环获取集合内的数据
						for (int j = 0; j < reglistobj.length(); j++) {
							GuestSmallItem registersritem = new GuestSmallItem();
							JSONObject itemobj = reglistobj.getJSONObject(j);
							if (!(itemobj.isNull("uid"))) {
								registersritem.setUid(itemobj.getString("uid"));
							}
							if (!(itemobj.isNull("isread"))) {
								registersritem.setIsread(itemobj
										.getString("isread"));
							}
							if (!(itemobj.isNull("name"))) {
								registersritem
										.setName(itemobj.getString("name"));
							}
							if (!(itemobj.isNull("wface"))) {
								registersritem.setFaceurl(itemobj
										.getString("wface"));
							}
							if (!(itemobj.isNull("chepai"))) {
								registersritem.setChepai(itemobj
										.getString("chepai"));
							}
							if (!(itemobj.isNull("baoyang"))) {
								registersritem.setBaoyang(itemobj
										.getString("baoyang"));
							}
							if (!(itemobj.isNull("xubao"))) {
								registersritem.setXubao(itemobj
										.getString("xubao"));
							}
							if (!(itemobj.isNull("regdate"))) {
								registersritem.setRegdate(itemobj
										.getString("regdate"));
							}
							if (!(itemobj.isNull("regtype"))) {
								registersritem.setRegtype(itemobj
										.getString("regtype"));
							}
							if (!(itemobj.isNull("phone"))) {
								registersritem.setTel(itemobj.getString("phone"));
							}
							registersri.getItems().add(registersritem);
						}
						// Entries from "loss" are also appended to the xubao list, after any
						// "safe" entries, so both arrays share one list in arrival order.
						sr.getXubaoitems().add(registersri);
					}
				}
			} else {
				// 提示
				sr.setMsg(json.getString("msg"));
			}
		} catch (Exception ex) {
			sr.setMsg(ex.getMessage());
			// 30 marks a local parse failure, as opposed to a code that the server sent.
			sr.setRet(30);
		}

		// The same object is returned on every path; the caller tells the outcomes apart by its
		// return code and msg.
		return sr;
	}

	/**
	 * 服务器返回数据转换 Json转化为GuestDataReturn对象
	 *
	 * @param strjson
	 * @return 返回json转换成的GuestDataReturn对象
	 * @Title: toGuestDataReturn
	 */
	public static GuestDataReturn toGuestDataReturn(String strjson) {
		// 实例化返回对象
		GuestDataReturn sr = new GuestDataReturn();
		try {
			// This uses the same BOM and brace pre-check as toServiceGuestListReturn. It has the
			// same null and partial-brace behavior, and the same ret 0 early exit.
			if (strjson != null && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{")
					&& !strjson.trim().endsWith("}")) {
				sr.setMsg("\u4eb2\uff0c\u5f53\u524d\u7f51\u7edc\u4e0d\u7ed9\u529b\u54e6\uff01");
				// 非JSON数据，返回码置为0
				sr.getSys().setRet(0);
				return sr;
			}
			// 实例化JsonObject
			JSONObject j = new JSONObject(strjson);
			// 设置系统信息
			sr.setSys(toSystemReturn(strjson));
			// 再次判断系统信息
			if (100 == sr.getSys().getRet()) {
				// 获取信息体
				JSONObject infoobj = j.getJSONObject("data");

				if (!infoobj.isNull("qrcode")) {
					sr.setQrcode(infoobj.getString("qrcode"));
				}

				if (!infoobj.isNull("source")) {
					sr.setSource(infoobj.getString("source"));
				}

				if (!infoobj.isNull("revisitTime")) {
					sr.setRevisitTime(infoobj.getString("revisitTime"));
				}

				if (!infoobj.isNull("revisitRemark")) {
					sr.setRevisitRemark(infoobj.getString("revisitRemark"));
				}
				if (!infoobj.isNull("advisorname")) {
					sr.setAdvisorname(infoobj.getString("advisorname"));
				}

				// logCount is read as a string, while the list size comes from logArr, so the two
				// are not tied together.
				if (!infoobj.isNull("logCount")) {
					sr.setLogcount(infoobj.getString("logCount"));
				}

				if (!infoobj.isNull("logArr")) {
					JSONArray smallObj = infoobj.getJSONArray("logArr");
					for (int i = 0; i < smallObj.length(); i++) {
						// Each logArr element must be an object, or getJSONObject throws. Its
						// history entry is appended even when all three keys are absent.
						JSONObject bl = smallObj.getJSONObject(i);
						// 实例化historyItem
						FixRecord historyItem = new FixRecord();

						if (!bl.isNull("addtime")) {
							historyItem.setTime(bl.getString("addtime"));
						}

						if (!bl.isNull("name")) {
							historyItem.setName(bl.getString("name"));
						}

						if (!bl.isNull("content")) {
							historyItem.setContent(bl.getString("content"));
						}

						// 添加历史数据
						sr.getItems().add(historyItem);
					}
				}
				if (!infoobj.isNull("modelname")) {
					sr.setModelname(infoobj.getString("modelname"));
				}
				if (!(infoobj.isNull("wface"))) {
					sr.setFaceurl(infoobj.getString("wface"));
				}
				if (!(infoobj.isNull("wxname"))) {
					sr.setWxname(infoobj.getString("wxname"));
				}
				if (!(infoobj.isNull("lastInterflow"))) {
					// getLong needs a numeric value or a numeric string. Anything else throws and
					// stops the remaining fields from being read.
					sr.setLastInterflow((infoobj.getLong("lastInterflow")));
				}
				if (!(infoobj.isNull("addtime"))) {
					sr.setAddtime(infoobj.getString("addtime"));
				}
				if (!(infoobj.isNull("advisorid"))) {
					sr.setAdvisorid(infoobj.getString("advisorid"));
				}
				if (!(infoobj.isNull("customerType"))) {
					sr.setCustomerType(infoobj.getString("customerType"));
				}
				if (!(infoobj.isNull("id"))) {
					sr.setId(infoobj.getString("id"));
				}
				if (!(infoobj.isNull("wuid"))) {
					// wuid and price are read as ints. A non-numeric value aborts the parse with
					// ret 30, and the fields after it stay unset.
					sr.setWuid(infoobj.getInt("wuid"));
				}
				if (!(infoobj.isNull("modelid"))) {
					sr.setModelid(infoobj.getString("modelid"));
				}
				if (!(infoobj.isNull("name"))) {
					sr.setName(infoobj.getString("name"));
				}
				if (!(infoobj.isNull("tel"))) {
					sr.setTel(infoobj.getString("tel"));
				}
				if (!(infoobj.isNull("price"))) {
					sr.setPrice(infoobj.getInt("price"));
				}
				if (!(infoobj.isNull("statusType"))) {
					sr.setStatusType(infoobj.getString("statusType"));
				}
				if (!(infoobj.isNull("remarks"))) {
					sr.setRemarks(infoobj.getString("remarks"));
				}
				if (!(infoobj.isNull("log"))) {
					sr.setLog(infoobj.getString("log"));
				}
				if (!(infoobj.isNull("couponcount"))) {
					sr.setCouponcount(infoobj.getString("couponcount"));
				}
				if (!(infoobj.isNull("status"))) {
					sr.setStatus(infoobj.getString("status"));
				}
				if (!(infoobj.isNull("diqu"))) {
					sr.setDiqu(infoobj.getString("diqu"));
				}
				if (!(infoobj.isNull("wx_id"))) {
					sr.setWx_id(infoobj.getString("wx_id"));
				}
				if (!(infoobj.isNull("asknum"))) {
					// The "asknum" key is stored through setBcnum as text, so 4 becomes "4".
					sr.setBcnum(infoobj.getInt("asknum") + "");
				}
				if (!(infoobj.isNull("dynum"))) {
					sr.setDynum(infoobj.getInt("dynum") + "");
				}
				if (!(infoobj.isNull("comnum"))) {
					sr.setComnum(infoobj.getString("comnum"));
				}
				if (!(infoobj.isNull("uid"))) {
					sr.setUid(infoobj.getString("uid"));
				}
				if (!(infoobj.isNull("phone"))) {
					sr.setPhone(infoobj.getString("phone"));
				}
				if (!(infoobj.isNull("lastsafetime"))) {
					sr.setLastsafetime(infoobj.getString("lastsafetime"));
				}
				if (!(infoobj.isNull("buytime"))) {
					sr.setBuytime(infoobj.getString("buytime"));
				}
				if (!(infoobj.isNull("baoyangtime"))) {
					sr.setBaoyangtime(infoobj.getString("baoyangtime"));
				}
				if (!(infoobj.isNull("nianjiantime"))) {
					sr.setNianjiantime(infoobj.getString("nianjiantime"));
				}
				if (!(infoobj.isNull("baoyangkm"))) {
					sr.setBaoyangkm(infoobj.getString("baoyangkm"));
				}
				if (!(infoobj.isNull("xbcount"))) {
					sr.setXbcount(infoobj.getString("xbcount"));
				}
				if (!(infoobj.isNull("xubao"))) {
					sr.setXubao(infoobj.getString("xubao"));
				}
				if (!(infoobj.isNull("regtype"))) {
					sr.setRegtype(infoobj.getString("regtype"));
				}
				if (!(infoobj.isNull("pzcount"))) {
					sr.setPzcount(infoobj.getString("pzcount"));
				}
				if (!(infoobj.isNull("licensetime"))) {
					// The "licensetime" key is stored through setLicenstime.
					sr.setLicenstime(infoobj.getString("licensetime"));
				}
				if (!(infoobj.isNull("chepai"))) {
					sr.setChepai(infoobj.getString("chepai"));
				}
				if (!(infoobj.isNull("yxcount"))) {
					sr.setYxcount(infoobj.getString("yxcount"));
				}
				if (!(infoobj.isNull("jiazhao"))) {
					sr.setJiazhao(infoobj.getString("jiazhao"));
				}
				if (!(infoobj.isNull("frame"))) {
					sr.setFrame(infoobj.getString("frame"));
				}
				if (!(infoobj.isNull("nianjian"))) {
					sr.setNianjian(infoobj.getString("nianjian"));
				}
				if (!(infoobj.isNull("regdate"))) {
					sr.setRegdate(infoobj.getString("regdate"));
				}
				if (!(infoobj.isNull("totalrun"))) {
					sr.setTotalrun(infoobj.getString("totalrun"));
				}
				if (!(infoobj.isNull("drivertype"))) {
					sr.setDrivertype(infoobj.getString("drivertype"));
				}
				if (!(infoobj.isNull("baoyang"))) {
					sr.setBaoyang(infoobj.getString("baoyang"));
				}
				if (!(infoobj.isNull("advidname"))) {
					sr.setAdvidname(infoobj.getString("advidname"));
				}
				if (!(infoobj.isNull("saname"))) {
					sr.setSaname(infoobj.getString("saname"));
				}
				if (!(infoobj.isNull("said"))) {
					sr.setSaid(infoobj.getString("said"));
				}
				if (!(infoobj.isNull("advidid"))) {
					sr.setAdvidid(infoobj.getString("advidid"));
				}
			}
		} catch (Exception ex) {
			// A failure partway through keeps every field already set, so callers may get a partly
			// filled object together with ret 30.
			sr.setMsg(ex.getMessage());
			sr.setRet(30);
		}
		return sr;
	}
}
