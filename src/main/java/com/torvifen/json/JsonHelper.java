package com.torvifen.json;

import com.torvifen.model.CommitFormReturn;
import com.torvifen.model.Company;
import com.torvifen.model.CompanyReturn;
import com.torvifen.model.DealerReportSatisficeItem;
import com.torvifen.model.DealerReportSatisficeReturn;
import com.torvifen.model.FixRecord;
import com.torvifen.model.LoginReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.Performance;
import com.torvifen.model.PerformanceItem;
import com.torvifen.model.PerformanceReturn;
import com.torvifen.model.SystemReturn;
import com.torvifen.model.UserPerms;
import com.torvifen.model.XiaoShouYeWuBaoBiaoListItem;
import com.torvifen.model.XiaoShouYeWuBaoBiaoListReturn;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static parsing methods that turn raw JSON response strings into the model
 * return objects for login, main screen, company, performance, commit form,
 * sales report and dealer satisfaction report data.
 */
public final class JsonHelper {

	/**
	 * Reads only the top-level "ret" and "msg". Any failure, including null input, malformed text
	 * or a missing key, is reported as ret 29 with the exception message, never thrown.
	 */
	public static SystemReturn toSystemReturn(String strjson) {
		SystemReturn sr = new SystemReturn();
		try {
			// A leading byte-order mark would make the JSON parser reject the text, so it is
			// stripped first.
			if (strjson != null && strjson.startsWith("\uFEFF")) {
				strjson = strjson.substring(1);
			}
			JSONObject json = new JSONObject(strjson);
			sr.setRet(json.getInt("ret"));
			sr.setMsg(json.getString("msg"));
		} catch (Exception e) {
			sr.setRet(29); // 29：处理JSON异常
			sr.setMsg(e.getMessage());
		}
		return sr;
	}

	public static LoginReturn toLoginReturn(String strjson) {
		LoginReturn loginReturn = new LoginReturn();
		try {
			if (strjson != null && strjson.startsWith("\uFEFF")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				loginReturn.setMsg("亲，当前网络不给力哦！");
				// This writes ret 0 into the SystemReturn the object was created with; no server
				// response is parsed on this path.
				loginReturn.getSys().setRet(0);
				return loginReturn;
			}

			JSONObject json = new JSONObject(strjson);
			// The text is parsed a second time for the status, and a failure there is not thrown
			// but comes back as ret 29 inside the SystemReturn, so the code below sees 29 instead
			// of reaching the catch.
			loginReturn.setSys(toSystemReturn(strjson));
			if (!json.isNull("qrcode")) {
				loginReturn.setQrcode(json.getString("qrcode"));
			}
			// 100 is the only status treated as success; every field read in this branch uses
			// getString or getInt, so one missing key aborts the whole login parse into the catch
			// with code 30.
			if (100 == loginReturn.getSys().getRet()) {
				loginReturn.setId(json.getJSONObject("data").getString("id"));
				loginReturn.setAid(json.getJSONObject("data").getString("aid"));
				loginReturn.setAdvid(json.getJSONObject("data").getString("advid"));
				loginReturn.setAdvphone(json.getJSONObject("data").getString("advphone"));
				loginReturn.setMongoid(json.getJSONObject("data").getString("mongoid"));
				loginReturn.setUserIcon(json.getJSONObject("data").getString("advpic"));
				loginReturn.setHapi(json.getJSONObject("data").getInt("hapi"));
				loginReturn.setName(json.getJSONObject("data").getString("name"));
				loginReturn.setStartdate(json.getJSONObject("data").getString("startdate"));
				loginReturn.setSelldate(json.getJSONObject("data").getString("selldate"));
				loginReturn.setAfterdate(json.getJSONObject("data").getString("afterdate"));
				loginReturn.setSelldays(json.getJSONObject("data").getString("selldays"));
				loginReturn.setSellmonths(json.getJSONObject("data").getString("sellmonths"));
				loginReturn.setSellquarters(json.getJSONObject("data").getString("sellquarters"));
				loginReturn.setAfterdays(json.getJSONObject("data").getString("afterdays"));
				loginReturn.setAftermonths(json.getJSONObject("data").getString("aftermonths"));
				loginReturn.setAfterquarters(json.getJSONObject("data").getString("afterquarters"));
				loginReturn.setAppversion(json.getJSONObject("data").getString("appversion"));
				// Each string in "menuids" becomes one UserPerms; an empty array yields an empty
				// list, never null, but a missing "menuids" key throws.
				JSONArray jsonArray = json.getJSONObject("data").getJSONArray("menuids");
				ArrayList<UserPerms> userPermsList = new ArrayList<UserPerms>();
				for (int i = 0; i < jsonArray.length(); i++) {
					UserPerms userPerms = new UserPerms();
					userPerms.setUserPermsType(jsonArray.getString(i));
					userPermsList.add(userPerms);
				}
				loginReturn.setUserPermsList(userPermsList);
				if (!json.isNull("msg")) {
					loginReturn.setMsg(json.getString("msg"));
				}
			} else {
				// 异常情况
				if (!json.isNull("msg")) {
					loginReturn.setMsg(json.getString("msg"));
				}
				if (!json.isNull("errcode")) {
					loginReturn.setErrcode(json.getString("errcode"));
				}
			}
		} catch (Exception e) {
			// Code 30 goes through setRet on the return object, unlike the ret 0 path above, which
			// writes to getSys(); callers reading only getSys().getRet() will not see it.
			loginReturn.setRet(30); // 30:JSON格式异常
			loginReturn.setMsg(e.getMessage());
		}
		return loginReturn;
	}

	/**
	 * Same flow as toLoginReturn: BOM strip, rough shape check, status via toSystemReturn, and
	 * field reads only when ret is 100.
	 */
	public static MainReturn toMainReturn(String strjson) {
		MainReturn mainReturn = new MainReturn();
		try {

			if (strjson != null && strjson.startsWith("\uFEFF")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				mainReturn.setMsg("亲，当前网络不给力哦！");
				mainReturn.getSys().setRet(0);
				return mainReturn;
			}
			JSONObject json = new JSONObject(strjson);
			mainReturn.setSys(toSystemReturn(strjson));
			if (100 == mainReturn.getSys().getRet()) {
				mainReturn.setAid(json.getJSONObject("data").getString("aid"));
				mainReturn.setAdvid(json.getJSONObject("data").getString("advid"));
				mainReturn.setUserIcon(json.getJSONObject("data").getString("advpic"));
				mainReturn.setAdvphone(json.getJSONObject("data").getString("advphone"));
				// Unlike the login parse, "mongoid" and the six counters below are optional here;
				// the others are still required.
				if (!json.getJSONObject("data").isNull("mongoid")) {
					mainReturn.setMongoid(json.getJSONObject("data").getString("mongoid"));
				}
				mainReturn.setHapi(json.getJSONObject("data").getInt("hapi"));
				mainReturn.setStartdate(json.getJSONObject("data").getString("startdate"));
				mainReturn.setSelldate(json.getJSONObject("data").getString("selldate"));
				mainReturn.setAfterdate(json.getJSONObject("data").getString("afterdate"));
				mainReturn.setSelldays(json.getJSONObject("data").getString("selldays"));
				mainReturn.setSellmonths(json.getJSONObject("data").getString("sellmonths"));
				mainReturn.setSellquarters(json.getJSONObject("data").getString("sellquarters"));
				mainReturn.setAfterdays(json.getJSONObject("data").getString("afterdays"));
				mainReturn.setAftermonths(json.getJSONObject("data").getString("aftermonths"));
				mainReturn.setAfterquarters(json.getJSONObject("data").getString("afterquarters"));
				mainReturn.setAppversion(json.getJSONObject("data").getString("appversion"));
				if (!json.getJSONObject("data").isNull("csbb")) {
					mainReturn.setCsbb(json.getJSONObject("data").getInt("csbb"));
				}
				if (!json.getJSONObject("data").isNull("dhxx")) {
					mainReturn.setDhxx(json.getJSONObject("data").getInt("dhxx"));
				}
				if (!json.getJSONObject("data").isNull("gcxj")) {
					mainReturn.setGcxj(json.getJSONObject("data").getInt("gcxj"));
				}
				if (!json.getJSONObject("data").isNull("shhb")) {
					mainReturn.setShhb(json.getJSONObject("data").getInt("shhb"));
				}
				if (!json.getJSONObject("data").isNull("sjyy")) {
					mainReturn.setSjyy(json.getJSONObject("data").getInt("sjyy"));
				}
				if (!json.getJSONObject("data").isNull("xshb")) {
					mainReturn.setXshb(json.getJSONObject("data").getInt("xshb"));
				}
				JSONArray jsonArray = json.getJSONObject("data").getJSONArray("menuids");
				ArrayList<UserPerms> userPermsList = new ArrayList<UserPerms>();
				for (int i = 0; i < jsonArray.length(); i++) {
					UserPerms userPerms = new UserPerms();
					userPerms.setUserPermsType(jsonArray.getString(i));
					userPermsList.add(userPerms);
				}
				mainReturn.setUserPermsList(userPermsList);
			} else {
				if (!json.isNull("msg")) {
					mainReturn.setMsg(json.getString("msg"));
				}
			}
		} catch (Exception e) {
			mainReturn.setRet(30); // 30:JSON格式异常
			mainReturn.setMsg(e.getMessage());
		}
		return mainReturn;
	}

	/**
	 * "total" is read before the status check, so it is filled even when ret is not 100.
	 */
	public static CompanyReturn toCompanyReturn(String strjson) {
		CompanyReturn companyReturn = new CompanyReturn();
		try {

			if (strjson != null && strjson.startsWith("\uFEFF")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				companyReturn.setMsg("亲，当前网络不给力哦！");
				companyReturn.getSys().setRet(0);
				return companyReturn;
			}

			JSONObject json = new JSONObject(strjson);
			companyReturn.setSys(toSystemReturn(strjson));
			if (!json.isNull("total")) {
				companyReturn.setTotal(json.getInt("total"));
			}
			if (100 == companyReturn.getSys().getRet()) {
				JSONArray ja = json.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.getJSONObject(i);
					Company c = new Company();
					// Every company field is guarded by isNull, so absent keys leave the Company
					// defaults in place. "customers" and "binds" are read twice with the same
					// value, so the result is unchanged.
					if (!obj.isNull("binds")) {
						c.setBinds(obj.getInt("binds"));
					}
					if (!obj.isNull("fans")) {
						c.setFans(obj.getInt("fans"));
					}
					if (!obj.isNull("customers")) {
						c.setCustomers(obj.getInt("customers"));
					}
					if (!obj.isNull("logo")) {
						c.setLogo(obj.getString("logo"));
					}
					if (!obj.isNull("name")) {
						c.setName(obj.getString("name"));
					}
					if (!obj.isNull("shortname")) {
						c.setShortname(obj.getString("shortname"));
					}
					if (!obj.isNull("id")) {
						c.setId(obj.getString("id"));
					}
					if (!obj.isNull("dateline")) {
						c.setDateline(obj.getString("dateline"));
					}
					if (!obj.isNull("selldate")) {
						c.setSelldate(obj.getString("selldate"));
					}
					if (!obj.isNull("afterdate")) {
						c.setAfterdate(obj.getString("afterdate"));
					}
					if (!obj.isNull("startdate")) {
						c.setStartdate(obj.getString("startdate"));
					}

					if (!obj.isNull("selldays")) {
						c.setSelldays(obj.getString("selldays"));
					}
					if (!obj.isNull("sellmonths")) {
						c.setSellmonths(obj.getString("sellmonths"));
					}
					if (!obj.isNull("sellquarters")) {
						c.setSellquarters(obj.getString("sellquarters"));
					}
					if (!obj.isNull("afterdays")) {
						c.setAfterdays(obj.getString("afterdays"));
					}
					if (!obj.isNull("aftermonths")) {
						c.setAftermonths(obj.getString("aftermonths"));
					}
					if (!obj.isNull("afterquarters")) {
						c.setAfterquarters(obj.getString("afterquarters"));
					}

					if (!obj.isNull("customers")) {
						c.setCustomers(obj.getInt("customers"));
					}
					if (!obj.isNull("tusers")) {
						c.setTusers(obj.getInt("tusers"));
					}
					if (!obj.isNull("ausers")) {
						c.setAusers(obj.getInt("ausers"));
					}
					if (!obj.isNull("cusers")) {
						c.setCusers(obj.getInt("cusers"));
					}
					if (!obj.isNull("chezhus")) {
						c.setChezhus(obj.getInt("chezhus"));
					}

					if (!obj.isNull("binds")) {
						c.setBinds(obj.getInt("binds"));
					}
					if (!obj.isNull("nobinds")) {
						c.setNobinds(obj.getInt("nobinds"));
					}
					if (!obj.isNull("noregs")) {
						c.setNoregs(obj.getInt("noregs"));
					}

					companyReturn.getCompanies().add(c);
				}
			} else {
				// On a non-100 status "msg" is required here; if it is missing, the error message
				// replaces the server message and ret becomes 30.
				companyReturn.setMsg(json.getString("msg"));
			}
		} catch (Exception e) {
			companyReturn.setRet(30); // 30:JSON格式异常
			companyReturn.setMsg(e.getMessage());
		}
		return companyReturn;
	}

	/**
	 * This parse has no success check: "data" is read whatever ret holds, so an error response
	 * without "data" ends in the catch with code 30.
	 */
	public static PerformanceReturn toPerformanceReturn(String strjson) {
		PerformanceReturn pr = new PerformanceReturn();
		try {

			if (strjson != null && strjson.startsWith("\uFEFF")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				pr.setMsg("亲，当前网络不给力哦！");
				pr.getSys().setRet(0);
				return pr;
			}
			JSONObject json = new JSONObject(strjson);
			pr.setSys(toSystemReturn(strjson));

			JSONObject dataObject = json.getJSONObject("data");
			Performance performance = new Performance();
			if (!dataObject.isNull("sale")) {
				JSONArray jsonArray = dataObject.getJSONArray("sale");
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
					if (!objitem.isNull("mnum")) {
						item.setMnum(objitem.getString("mnum"));
					}
					if (!objitem.isNull("task")) {
						item.setTask(objitem.getString("task"));
					}
					performance.getSales().add(item);
				}
			}

			if (!dataObject.isNull("after")) {
				JSONArray jsonArray = dataObject.getJSONArray("after");
				for (int i = 0; i < jsonArray.length(); i++) {
					PerformanceItem item = new PerformanceItem();
					JSONObject objitem = jsonArray.getJSONObject(i);
					if (!objitem.isNull("name")) {
						item.setName(objitem.getString("name"));
					}
					if (!objitem.isNull("num")) {
						item.setNum(objitem.getString("num"));
					}
					if (!objitem.isNull("mnum")) {
						item.setMnum(objitem.getString("mnum"));
					}
					if (!objitem.isNull("task")) {
						item.setTask(objitem.getString("task"));
					}
					if (!objitem.isNull("unit")) {
						item.setUnit(objitem.getString("unit"));
					}
					performance.getAftersales().add(item);
				}
			}

			if (!dataObject.isNull("op")) {
				JSONObject opobj = dataObject.getJSONObject("op");
				if (!opobj.isNull("chezhu")) {
					performance.setChezhu(opobj.getString("chezhu"));
				}
				if (!opobj.isNull("qianke")) {
					performance.setQianke(opobj.getString("qianke"));
				}
				if (!opobj.isNull("per")) {
					performance.setPer(opobj.getString("per"));
				}
				if (!opobj.isNull("fans")) {
					performance.setFans(opobj.getString("fans"));
				}
				if (!opobj.isNull("sper")) {
					performance.setSper(opobj.getString("sper"));
				}
				if (!opobj.isNull("ccn")) {
					performance.setCcn(opobj.getString("ccn"));
				}
				if (!opobj.isNull("noshefeng")) {
					performance.setNoshefeng(opobj.getString("noshefeng"));
				}
				if (!opobj.isNull("tsn")) {
					performance.setTsn(opobj.getString("tsn"));
				}
				if (!opobj.isNull("cscn")) {
					performance.setCscn(opobj.getString("cscn"));
				}
				// The Performance object is attached only when "op" is present; if it is absent,
				// the parsed sale and after lists are dropped and getPerformace keeps its default.
				pr.setPerformace(performance);
			}
		} catch (Exception e) {
			pr.setMsg(e.getMessage());
			pr.setRet(30); // 30:JSON格式异常
		}
		return pr;
	}

	public static CommitFormReturn toCommitFormReturn(String strjson) {
		CommitFormReturn sr = new CommitFormReturn();
		try {
			if (strjson != null && strjson.startsWith("\uFEFF")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}
			JSONObject json = new JSONObject(strjson);
			sr.setSys(toSystemReturn(strjson));
			if (100 == sr.getSys().getRet()) {

				// "data" must be an array, and "type" is required at the top level; "content" is
				// optional.
				JSONArray dataObject = json.getJSONArray("data");
				if (!json.isNull("content")) {
					sr.setContent(json.getString("content"));
				}
				sr.setType(json.getInt("type"));
				for (int i = 0; i < dataObject.length(); i++) {
					// This cast throws ClassCastException if an element is not an object, which is
					// then reported as code 30 like a parse error.
					JSONObject jsonObject = (JSONObject) dataObject.get(i);

					FixRecord fixRecord = new FixRecord();
					// Only "dateline" is kept from each record, and it is required.
					fixRecord.setTime(jsonObject.getString("dateline"));
					sr.getItems().add(fixRecord);
				}
			} else {
				sr.setMsg(json.getString("msg"));
			}
		} catch (Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30); // 30:JSON格式异常
		}
		return sr;
	}

	public static XiaoShouYeWuBaoBiaoListReturn toXiaoShouYeWuBaoBiaoListReturn(String strjson) {
		XiaoShouYeWuBaoBiaoListReturn sr = new XiaoShouYeWuBaoBiaoListReturn();
		try {
			if (strjson != null && strjson.startsWith("\uFEFF")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}
			JSONObject json = new JSONObject(strjson);
			sr.setSys(toSystemReturn(strjson));
			if (100 == sr.getSys().getRet()) {

				// Every item field is optional, but "bc", "dy", "yy", "dtype" and "xb" must be
				// numeric when present, because getInt throws on non-numeric text.
				JSONArray dataObject = json.getJSONArray("data");

				for (int i = 0; i < dataObject.length(); i++) {
					JSONObject item = dataObject.getJSONObject(i);

					XiaoShouYeWuBaoBiaoListItem sri = new XiaoShouYeWuBaoBiaoListItem();
					if (!item.isNull("per")) {
						sri.setPer(item.getString("per"));
					}
					if (!item.isNull("date")) {
						sri.setDate(item.getString("date"));
					}
					if (!item.isNull("time")) {
						sri.setTime(item.getString("time"));
					}
					if (!item.isNull("bc")) {
						sri.setBc(item.getInt("bc"));
					}
					if (!item.isNull("dy")) {
						sri.setDy(item.getInt("dy"));
					}
					if (!item.isNull("yy")) {
						sri.setYy(item.getInt("yy"));
					}
					if (!item.isNull("dtype")) {
						sri.setDtype(item.getInt("dtype"));
					}
					if (!item.isNull("xb")) {
						sri.setXb(item.getInt("xb"));
					}
					sr.getItems().add(sri);
				}
			} else {
				sr.setMsg(json.getString("msg"));
			}
		} catch (Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30); // 30:JSON格式异常
		}
		return sr;
	}

	/**
	 * Like the performance parse, this ignores ret and always reads "data", so an error response
	 * becomes code 30 in the catch.
	 */
	public static DealerReportSatisficeReturn toDealerReportSatisficeReturn(String strjson) {
		DealerReportSatisficeReturn pr = new DealerReportSatisficeReturn();
		try {

			if (strjson != null && strjson.startsWith("\uFEFF")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				pr.setMsg("亲，当前网络不给力哦！");
				pr.getSys().setRet(0);
				return pr;
			}
			JSONObject json = new JSONObject(strjson);
			pr.setSys(toSystemReturn(strjson));
			JSONObject dataObject = json.getJSONObject("data");
			// "per" must be an object holding "hper", while "total" is read from the top level,
			// not from "data".
			pr.setHper(dataObject.getJSONObject("per").getString("hper"));
			if (!json.isNull("total")) {
				pr.setTotal(json.getInt("total"));
			}
			JSONArray jsonArray = dataObject.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				DealerReportSatisficeItem item = new DealerReportSatisficeItem();
				JSONObject objitem = jsonArray.getJSONObject(i);
				// All ten item fields are required. A single incomplete entry stops the loop,
				// leaving the earlier items in the list while ret is set to 30.
				item.setName(objitem.getString("name"));
				item.setContent(objitem.getString("content"));
				item.setDate(objitem.getString("date"));
				item.setModel(objitem.getString("model"));
				item.setTel(objitem.getString("tel"));
				item.setUid(objitem.getString("uid"));
				item.setAdvname(objitem.getString("advname"));
				item.setPleasedString(objitem.getString("pleasedString"));
				item.setPleased(objitem.getString("pleased"));
				item.setWface(objitem.getString("wface"));

				pr.getItems().add(item);
			}

		} catch (Exception e) {
			pr.setMsg(e.getMessage());
			pr.setRet(30); // 30:JSON格式异常
		}
		return pr;
	}

}
