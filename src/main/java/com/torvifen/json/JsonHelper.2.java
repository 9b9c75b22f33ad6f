package com.torvifen.json;

import com.torvifen.model.AfterDealerReportSatisficeItem;
import com.torvifen.model.AfterDealerReportSatisficeReturn;
import com.torvifen.model.Appointment;
import com.torvifen.model.AppointmentReturn;
import com.torvifen.model.IndexSaleManagerMainReturn;
import com.torvifen.model.PerformanceItem;
import com.torvifen.model.SaleManagerRankItem;
import com.torvifen.model.SaleManagerRankReturn;
import com.torvifen.model.SaleReportItem;
import com.torvifen.model.SaleReportPage;
import com.torvifen.model.SaleReportReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.model.SaleReportUserReportReturn;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static parsers that turn JSON text into the matching model return objects.
 */
public final class JsonHelper {

	/**
	 * Parses a JSON reply into an after-dealer satisfaction report. Any exception in parsing is
	 * caught below and reported through the message plus ret 30, so this method never throws on
	 * bad JSON or on missing required keys.
	 */
	public static AfterDealerReportSatisficeReturn toAfterDealerReportSatisficeReturn(
			String strjson) {

		AfterDealerReportSatisficeReturn pr = new AfterDealerReportSatisficeReturn();
		try {
			// Only a leading byte-order mark is stripped; when one is present the brace check in
			// the else branch is skipped, so a BOM-prefixed non-JSON body goes straight to the
			// JSONObject constructor and ends in the ret 30 path.
			if (strjson != null && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{") && !strjson.trim()
					.endsWith("}")) {
				// The non-JSON reply is reported as a network problem with ret 0 on the system
				// part, and no exception is raised.
				pr.setMsg("亲，当前网络不给力哦！");
				pr.getSys().setRet(0);
				return pr;
			}
			JSONObject json = new JSONObject(strjson);
			// The system part is parsed from the same text by toSystemReturn, replacing the object
			// whose ret was set above on the non-JSON path.
			pr.setSys(toSystemReturn(strjson));

			JSONObject dataObject = json.getJSONObject("data");
			// "data", "per" and "hper" are required; if any is absent the parse stops here and no
			// items are added.
			pr.setHper(dataObject.getJSONObject("per").getString("hper"));
			// "total" is read at the top level, not inside "data", and is optional.
			if (!json.isNull("total")) {
				pr.setTotal(json.getInt("total"));
			}

			// The "list" array is required. An empty array leaves the item list empty without
			// error.
			JSONArray jsonArray = dataObject.getJSONArray("list");
			// Every item field below is optional: a missing or JSON-null key leaves that field at
			// its default instead of failing the whole item.
			for (int i = 0; i < jsonArray.length(); i++) {
				AfterDealerReportSatisficeItem item = new AfterDealerReportSatisficeItem();
				JSONObject objitem = jsonArray.getJSONObject(i);

				if (!objitem.isNull("id")) {
					item.setId(objitem.getString("id"));
				}
				if (!objitem.isNull("content")) {
					item.setContent(objitem.getString("content"));
				}
				if (!objitem.isNull("date")) {
					item.setDate(objitem.getString("date"));
				}
				if (!objitem.isNull("model")) {
					item.setModel(objitem.getString("model"));
				}
				if (!objitem.isNull("chepai")) {
					item.setChepai(objitem.getString("chepai"));
				}
				if (!objitem.isNull("level")) {
					item.setLevel(objitem.getString("level"));
				}
				if (!objitem.isNull("advid")) {
					// "advid" is read as an int, so a non-numeric value throws and aborts the
					// remaining items.
					item.setAdvid(objitem.getInt("advid"));
				}
				if (!objitem.isNull("advidname")) {
					item.setAdvidname(objitem.getString("advidname"));
				}
				if (!objitem.isNull("wface")) {
					item.setWface(objitem.getString("wface"));
				}
				if (!objitem.isNull("uid")) {
					item.setUid(objitem.getString("uid"));
				}
				if (!objitem.isNull("uname")) {
					item.setUname(objitem.getString("uname"));
				}
				if (!objitem.isNull("isread")) {
					item.setIsread(objitem.getString("isread"));
				}
				if (!objitem.isNull("time")) {
					item.setTime(objitem.getString("time"));
				}
				if (!objitem.isNull("phone")) {
					item.setPhone(objitem.getString("phone"));
				}

				if (!objitem.isNull("address")) {
					item.setAddress(objitem.getString("address"));
				}
				if (!objitem.isNull("trouble")) {
					item.setTrouble(objitem.getString("trouble"));
				}
				if (!objitem.isNull("modelname")) {
					item.setModelname(objitem.getString("modelname"));
				}

				// Items already added before a failing element stay in the list when the catch
				// runs, so a partial list can come back with ret 30.
				pr.getItems().add(item);
			}

		} catch (Exception e) {

			// The message is replaced by the exception text and ret set to 30, the common failure
			// code for every parser in this class.
			pr.setMsg(e.getMessage());
			pr.setRet(30);

		}

		return pr;
	}

	/*
	 * 统计首页
	 */

	public static IndexSaleManagerMainReturn toIndexSaleManagerMainReturn(
			String strjson) {

		IndexSaleManagerMainReturn pr = new IndexSaleManagerMainReturn();
		try {
			if (strjson != null && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{") && !strjson.trim()
					.endsWith("}")) {
				pr.setMsg("亲，当前网络不给力哦！");
				pr.getSys().setRet(0);
				return pr;
			}
			JSONObject json = new JSONObject(strjson);
			pr.setSys(toSystemReturn(strjson));

			JSONObject dataObject = json.getJSONObject("data");

			// "reportTime" is copied into the reporttime field; only the key's capitalisation
			// differs.
			if (!dataObject.isNull("reportTime")) {
				pr.setReporttime(dataObject.getString("reportTime"));
			}
			// "user" and "op" are required objects inside "data"; their individual counters are
			// optional.
			JSONObject userobj = dataObject.getJSONObject("user");
			if (!userobj.isNull("customer")) {
				pr.setCustomer(userobj.getString("customer"));
			}

			if (!userobj.isNull("addcustomer")) {
				pr.setAddcustomer(userobj.getString("addcustomer"));
			}
			if (!userobj.isNull("husers")) {
				pr.setHusers(userobj.getString("husers"));
			}
			if (!userobj.isNull("addhusers")) {
				pr.setAddhusers(userobj.getString("addhusers"));
			}
			if (!userobj.isNull("advusers")) {
				pr.setAdvusers(userobj.getString("advusers"));
			}
			if (!userobj.isNull("addadvusers")) {
				pr.setAddadvusers(userobj.getString("addadvusers"));
			}
			if (!userobj.isNull("chezhu")) {
				pr.setChezhu(userobj.getString("chezhu"));
			}
			if (!userobj.isNull("addchezhu")) {
				pr.setAddchezhu(userobj.getString("addchezhu"));
			}
			if (!userobj.isNull("tousu")) {
				pr.setTousu(userobj.getString("tousu"));
			}
			if (!userobj.isNull("nosa")) {
				pr.setNosa(userobj.getString("nosa"));
			}
			if (!userobj.isNull("addnosa")) {
				pr.setAddnosa(userobj.getString("addnosa"));
			}
			if (!userobj.isNull("precent")) {
				pr.setPrecent(userobj.getString("precent"));
			}

			if (!userobj.isNull("addchacom")) {
				pr.setAddchacom(userobj.getString("addchacom"));
			}

			JSONObject opobj = dataObject.getJSONObject("op");

			if (!opobj.isNull("dynum")) {
				pr.setDynum(opobj.getString("dynum"));
			}

			if (!opobj.isNull("dyaddnum")) {
				pr.setDyaddnum(opobj.getString("dyaddnum"));
			}

			if (!opobj.isNull("bcnum")) {
				pr.setBcnum(opobj.getString("bcnum"));
			}
			if (!opobj.isNull("bcaddnum")) {
				pr.setBcaddnum(opobj.getString("bcaddnum"));
			}
			if (!opobj.isNull("sper")) {
				pr.setSper(opobj.getString("sper"));
			}
			if (!opobj.isNull("comaddnum")) {
				pr.setComaddnum(opobj.getString("comaddnum"));
			}
			if (!opobj.isNull("xbnum")) {
				pr.setXbnum(opobj.getString("xbnum"));
			}
			if (!opobj.isNull("addxbnum")) {
				pr.setAddxbnum(opobj.getString("addxbnum"));
			}
			if (!opobj.isNull("yxnum")) {
				pr.setYxnum(opobj.getString("yxnum"));
			}
			if (!opobj.isNull("addyxnum")) {
				pr.setAddyxnum(opobj.getString("addyxnum"));
			}
			if (!opobj.isNull("gznum")) {
				pr.setGznum(opobj.getString("gznum"));
			}
			if (!opobj.isNull("addgznum")) {
				pr.setAddgznum(opobj.getString("addgznum"));
			}

			// The "report" array is optional here, unlike the item arrays in the other parsers;
			// when it is absent the item list stays empty.
			if (!dataObject.isNull("report")) {
				JSONArray jsonArray = dataObject.getJSONArray("report");
				for (int i = 0; i < jsonArray.length(); i++) {
					PerformanceItem item = new PerformanceItem();
					JSONObject objitem = jsonArray.getJSONObject(i);

					if (!objitem.isNull("name")) {
						item.setName(objitem.getString("name"));
					}
					if (!objitem.isNull("num")) {
						item.setNum(objitem.getString("num"));
					}
					if (!objitem.isNull("unit")) {
						item.setUnit(objitem.getString("unit"));
					}

					pr.getItems().add(item);
				}

			}

		} catch (Exception e) {

			pr.setMsg(e.getMessage());
			pr.setRet(30);

		}

		return pr;
	}

	/*
	 * 销售统计
	 */

	public static SaleReportUserReportReturn toSaleReportUserReportReturn(
			String strjson) {

		SaleReportUserReportReturn pr = new SaleReportUserReportReturn();
		try {
			if (strjson != null && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{") && !strjson.trim()
					.endsWith("}")) {
				pr.setMsg("亲，当前网络不给力哦！");
				pr.getSys().setRet(0);
				return pr;
			}
			JSONObject json = new JSONObject(strjson);
			pr.setSys(toSystemReturn(strjson));
			// "nexttime" is required at the top level; a missing key fails the whole parse before
			// any items are read.
			pr.setNexttime(json.getString("nexttime"));
			if (!json.isNull("total")) {
				pr.setTotal(json.getInt("total"));
			}

			// Here "data" is itself the item array, not an object holding a list.
			JSONArray jsonArray = json.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				SaleReportUserReportItem item = new SaleReportUserReportItem();
				JSONObject objitem = jsonArray.getJSONObject(i);

				if (!objitem.isNull("time")) {
					item.setTime(objitem.getString("time"));
				}
				if (!objitem.isNull("date")) {
					item.setDate(objitem.getString("date"));
				}
				if (!objitem.isNull("customers")) {
					item.setCustomers(objitem.getString("customers"));
				}
				if (!objitem.isNull("tusers")) {
					item.setTusers(objitem.getString("tusers"));
				}
				if (!objitem.isNull("ausers")) {
					item.setAusers(objitem.getString("ausers"));
				}
				if (!objitem.isNull("cusers")) {
					item.setCusers(objitem.getString("cusers"));
				}

				if (!objitem.isNull("addcustomers")) {
					item.setAddcustomers(objitem.getString("addcustomers"));
				}
				if (!objitem.isNull("addtusers")) {
					item.setAddtusers(objitem.getString("addtusers"));
				}
				if (!objitem.isNull("addausers")) {
					item.setAddausers(objitem.getString("addausers"));
				}
				if (!objitem.isNull("addcusers")) {
					item.setAddcusers(objitem.getString("addcusers"));
				}
				// The item-level "total" is kept as a string, while the top-level "total" above is
				// an int.
				if (!objitem.isNull("total")) {
					item.setTotal(objitem.getString("total"));
				}
				if (!objitem.isNull("bind")) {
					item.setBind(objitem.getString("bind"));
				}
				if (!objitem.isNull("reg")) {
					item.setReg(objitem.getString("reg"));
				}
				if (!objitem.isNull("unbind")) {
					item.setUnbind(objitem.getString("unbind"));
				}
				if (!objitem.isNull("addtotal")) {
					item.setAddtotal(objitem.getString("addtotal"));
				}
				if (!objitem.isNull("addbind")) {
					item.setAddbind(objitem.getString("addbind"));
				}
				if (!objitem.isNull("addreg")) {
					item.setAddreg(objitem.getString("addreg"));
				}
				if (!objitem.isNull("addunbind")) {
					item.setAddunbind(objitem.getString("addunbind"));
				}

				if (!objitem.isNull("bcnum")) {
					item.setBcnum(objitem.getString("bcnum"));
				}

				if (!objitem.isNull("dynum")) {
					item.setDynum(objitem.getString("dynum"));
				}
				if (!objitem.isNull("xbnum")) {
					item.setXbnum(objitem.getString("xbnum"));
				}

				if (!objitem.isNull("yynum")) {
					item.setYynum(objitem.getString("yynum"));
				}
				if (!objitem.isNull("comnum")) {
					item.setComnum(objitem.getString("comnum"));
				}

				if (!objitem.isNull("prnum")) {
					item.setPrnum(objitem.getString("prnum"));
				}

				if (!objitem.isNull("nsnum")) {
					item.setNsnum(objitem.getString("nsnum"));
				}
				if (!objitem.isNull("wxnum")) {
					item.setWxnum(objitem.getString("wxnum"));
				}
				/* 同比值 */
				if (!objitem.isNull("addbcnum")) {
					item.setAddbcnum(objitem.getString("addbcnum"));
				}

				if (!objitem.isNull("adddynum")) {
					item.setAdddynum(objitem.getString("adddynum"));
				}
				if (!objitem.isNull("addxbnum")) {
					item.setAddxbnum(objitem.getString("addxbnum"));
				}

				if (!objitem.isNull("addyynum")) {
					item.setAddyynum(objitem.getString("addyynum"));
				}
				if (!objitem.isNull("addcomnum")) {
					item.setAddcomnum(objitem.getString("addcomnum"));
				}

				if (!objitem.isNull("addprnum")) {
					item.setAddprnum(objitem.getString("addprnum"));
				}

				if (!objitem.isNull("addnsnum")) {
					item.setAddnsnum(objitem.getString("addnsnum"));
				}
				if (!objitem.isNull("addwxnum")) {
					item.setAddwxnum(objitem.getString("addwxnum"));
				}

				pr.getItems().add(item);
			}

		} catch (Exception e) {

			pr.setMsg(e.getMessage());
			pr.setRet(30);

		}

		return pr;
	}

	/*
	 * 销售统计 统计排行
	 */

	public static SaleManagerRankReturn toSaleManagerRankReturn(String strjson) {

		SaleManagerRankReturn pr = new SaleManagerRankReturn();
		try {
			if (strjson != null && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{") && !strjson.trim()
					.endsWith("}")) {
				pr.setMsg("亲，当前网络不给力哦！");
				pr.getSys().setRet(0);
				return pr;
			}
			JSONObject json = new JSONObject(strjson);
			pr.setSys(toSystemReturn(strjson));

			// The summary counters come from a top-level "op" object, which is required; "data"
			// holds the rank list.
			JSONObject dataObject = json.getJSONObject("op");

			if (!dataObject.isNull("customers")) {
				pr.setCustomers(dataObject.getString("customers"));
			}
			if (!dataObject.isNull("telusers")) {
				pr.setTelusers(dataObject.getString("telusers"));
			}

			if (!dataObject.isNull("advusers")) {
				pr.setAdvusers(dataObject.getString("advusers"));
			}
			if (!dataObject.isNull("carusers")) {
				pr.setCarusers(dataObject.getString("carusers"));
			}
			// The "total" inside "op" goes to satotal, kept apart from the int total read from the
			// top level below.
			if (!dataObject.isNull("total")) {
				pr.setSatotal(dataObject.getString("total"));
			}

			if (!dataObject.isNull("bind")) {
				pr.setBind(dataObject.getString("bind"));
			}
			if (!dataObject.isNull("reg")) {
				pr.setReg(dataObject.getString("reg"));
			}

			if (!dataObject.isNull("unbind")) {
				pr.setUnbind(dataObject.getString("unbind"));
			}
			if (!json.isNull("total")) {
				pr.setTotal(json.getInt("total"));
			}

			JSONArray jsonArray = json.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				SaleManagerRankItem item = new SaleManagerRankItem();
				JSONObject objitem = jsonArray.getJSONObject(i);

				if (!objitem.isNull("title")) {
					item.setTitle(objitem.getString("title"));
				}
				if (!objitem.isNull("type")) {
					item.setType(objitem.getString("type"));
				}
				if (!objitem.isNull("count")) {
					item.setCount(objitem.getString("count"));
				}

				if (!objitem.isNull("percent")) {
					item.setPercent(objitem.getString("percent"));
				}
				if (!objitem.isNull("total")) {
					item.setTotal(objitem.getString("total"));
				}

				if (!objitem.isNull("dropcount")) {
					item.setDropcount(objitem.getString("dropcount"));
				}

				if (!objitem.isNull("okcount")) {
					item.setOkcount(objitem.getString("okcount"));
				}

				if (!objitem.isNull("advname")) {
					item.setAdvname(objitem.getString("advname"));
				}
				if (!objitem.isNull("advid")) {
					item.setAdvid(objitem.getString("advid"));
				}

				if (!objitem.isNull("hpic")) {
					item.setHpic(objitem.getString("hpic"));
				}
				if (!objitem.isNull("no")) {
					item.setNo(objitem.getString("no"));
				}

				if (!objitem.isNull("modelname")) {
					item.setModelname(objitem.getString("modelname"));
				}
				if (!objitem.isNull("modelid")) {
					item.setModelid(objitem.getString("modelid"));
				}

				if (!objitem.isNull("h")) {
					item.setH(objitem.getString("h"));
				}

				if (!objitem.isNull("a")) {
					item.setA(objitem.getString("a"));
				}
				if (!objitem.isNull("saname")) {
					item.setSaname(objitem.getString("saname"));
				}
				if (!objitem.isNull("said")) {
					item.setSaid(objitem.getString("said"));
				}
				if (!objitem.isNull("liushi")) {
					item.setLiushi(objitem.getString("liushi"));
				}

				pr.getItems().add(item);
			}

		} catch (Exception e) {

			pr.setMsg(e.getMessage());
			pr.setRet(30);

		}

		return pr;
	}

	/**
	 * Every item field is required here; a missing key or a non-numeric mnum, mtask or num aborts
	 * the parse, and the page is then never set on the result.
	 */
	public static SaleReportReturn toSaleReportReturn(String strjson) {

		SaleReportReturn sr = new SaleReportReturn();

		try {

			if (strjson != null && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);

			} else if (!strjson.trim().startsWith("{") && !strjson.trim()
					.endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}
			JSONObject json = new JSONObject(strjson);

			sr.setSys(toSystemReturn(strjson));
			SaleReportPage srp = new SaleReportPage();
			JSONArray dataObject = json.getJSONArray("data");
			for (int i = 0; i < dataObject.length(); i++) {
				JSONObject item = dataObject.getJSONObject(i);

				SaleReportItem sri = new SaleReportItem();
				sri.setMnum(item.getInt("mnum"));
				sri.setMtask(item.getInt("mtask"));
				sri.setName(item.getString("name"));
				sri.setNum(item.getInt("num"));
				sri.setUnit(item.getString("unit"));
				srp.getItems().add(sri);

			}
			// The page is attached only after every item has parsed, so on failure the result
			// keeps whatever page it started with.
			sr.setPage(srp);

		} catch (Exception e) {

			sr.setMsg(e.getMessage());
			sr.setRet(30);

		}

		return sr;
	}

	/*
	 * 预约单
	 */
	public static AppointmentReturn toInsuranceReturn(String strjson) {

		AppointmentReturn ir = new AppointmentReturn();

		try {

			if (strjson != null && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);

			} else if (!strjson.trim().startsWith("{") && !strjson.trim()
					.endsWith("}")) {
				ir.setMsg("亲，当前网络不给力哦！");
				ir.getSys().setRet(0);
				return ir;
			}
			JSONObject json = new JSONObject(strjson);

			ir.setSys(toSystemReturn(strjson));
			// Unlike the other parsers, "total" is required here and read without a null check.
			ir.setTotal(json.getInt("total"));

			JSONArray dataObject = json.getJSONArray("data");
			for (int i = 0; i < dataObject.length(); i++) {
				JSONObject item = dataObject.getJSONObject(i);

				Appointment ins = new Appointment();
				// The "yydate" key feeds the yytime field, and "wface" feeds faceurl; JSON keys
				// and setter names differ.
				ins.setYytime(item.getString("yydate"));
				ins.setChepai(item.getString("chepai"));
				ins.setModel(item.getString("model"));
				ins.setProject(item.getString("project"));
				ins.setStatus(item.getString("status"));
				ins.setTodate(item.getString("todate"));
				ins.setBrand(item.getString("brand"));
				ins.setFaceurl(item.getString("wface"));
				ins.setWxname(item.getString("wxname"));
				// Apart from "advidname", each key is required, so one missing field drops that
				// item and every item after it.
				ins.setDiqu(item.getString("diqu"));

				ins.setLog(item.getString("log"));
				ins.setId(item.getString("id"));
				ins.setUid(item.getString("uid"));
				ins.setName(item.getString("name"));
				ins.setMark(item.getString("mark"));
				ins.setMil(item.getString("mil"));
				// totime is set from "totime" here and then overwritten from "yuyuedate" below, so
				// the "yuyuedate" value is the one kept; both keys must still be present.
				ins.setTotime(item.getString("totime"));
				if (!item.isNull("advidname")) {
					ins.setAdvidname(item.getString("advidname"));
				}

				ins.setPhone(item.getString("phone"));
				ins.setIsread(item.getString("isread"));

				ins.setIsreadString(item.getString("isreadString"));
				ins.setTotime(item.getString("yuyuedate"));

				ir.getItems().add(ins);

			}

		} catch (Exception e) {

			ir.setMsg(e.getMessage());
			ir.setRet(30);

		}

		return ir;
	}

}
