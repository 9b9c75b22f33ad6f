/*
 * Parses the JSON text returned by the server into the app's model return objects, one static
 * method per response type. Nearly every method follows one pattern: cut a leading byte order
 * mark, turn away text that neither starts with { nor ends with } with status 0 and a fixed
 * message, parse the object, fill the status through toSystemReturn, and read the payload only
 * when that status is 100. A handful of methods read their payload without testing the status at
 * all. Keys guarded by isNull are optional, while unguarded get calls are required, and any
 * failure drops into a catch that records code 30 and the exception message. Items appended before
 * the failure stay in the result. Two methods take an Android Context so each message's sender can
 * be compared with the current user id.
 */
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
import com.torvifen.model.AfterDealerReportSatisficeItem;
import com.torvifen.model.AfterDealerReportSatisficeReturn;
import com.torvifen.model.Appointment;
import com.torvifen.model.AppointmentReturn;
import com.torvifen.model.IndexSaleManagerMainReturn;
import com.torvifen.model.SaleManagerRankItem;
import com.torvifen.model.SaleManagerRankReturn;
import com.torvifen.model.SaleReportItem;
import com.torvifen.model.SaleReportPage;
import com.torvifen.model.SaleReportReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.model.SaleReportUserReportReturn;
import com.torvifen.model.ConsultItem;
import com.torvifen.model.ConsultItemListReturn;
import com.torvifen.model.InteGral;
import com.torvifen.model.IntegralListReturn;
import com.torvifen.model.ManagerUser;
import com.torvifen.model.ManagerUserListReturn;
import com.torvifen.model.SaleWorkBenchReturn;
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
import com.torvifen.model.GuestDataReturn;
import com.torvifen.model.DataSaleReportItem;
import com.torvifen.model.DataSaleReportMidItem;
import com.torvifen.model.DataSaleReportReturn;
import com.torvifen.model.DataSaleReportSmallItem;
import com.torvifen.model.FixRecordReturn;
import com.torvifen.model.GuestPrizeReturn;
import com.torvifen.model.GuestVisitItem;
import com.torvifen.model.GuestVisitReturn;
import com.torvifen.model.GuestVisitSmallItem;
import com.torvifen.model.WinnerItem;
import com.torvifen.model.WinnerReturn;
import com.torvifen.model.WinnerSmallItem;
import com.torvifen.model.AfterSaleReportItem;
import com.torvifen.model.AfterSaleReportReturn;
import com.torvifen.model.AfterSaleReportSmallItem;
import com.torvifen.model.ReportListItem;
import com.torvifen.model.ReportListSmallItem;
import com.torvifen.model.ReportReturn;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListReturn;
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
import com.torvifen.model.ConsumerReturn;
import com.torvifen.model.HongBaoReturn;
import com.torvifen.model.IntegralEntity;
import com.torvifen.model.IntegralEntityData;
import com.torvifen.model.IntegralReturn;
import com.torvifen.model.SaBaoyangReturn;
import com.torvifen.model.SaLiushiReturn;
import com.torvifen.model.ShangpinReturn;
import com.torvifen.model.TuwenReturn;
import com.torvifen.model.YouHuiQuanReturn;
import java.util.List;
import com.torvifen.model.GWCXReturn;
import com.torvifen.model.GWConsumerReturn;

/**
 * Static parsing methods that turn raw JSON response strings into the model
 * return objects for login, main screen, company, performance, commit form,
 * sales report and dealer satisfaction report data.
 */
public final class JsonHelper {

	/**
	 * Reads only the top-level ret and msg keys into a fresh SystemReturn, and every other parser
	 * calls it to fill its status object, so the same text is parsed a second time. Status 29
	 * marks a failure here, distinct from the 30 the callers use. Because setRet runs before
	 * getString, a body whose ret parses but whose msg key is missing first records that ret and
	 * then has it replaced by 29 in the catch. For example, {"ret":100} comes back as 29 with the
	 * library's missing-key message, and callers then skip their data branch.
	 */
	public static SystemReturn toSystemReturn(String strjson) {
		SystemReturn sr = new SystemReturn();
		try {
			if (strjson != null && strjson.startsWith("\uFEFF")) {
				strjson = strjson.substring(1);
			}
			JSONObject json = new JSONObject(strjson);
			// The ret value is what every caller compares with 100 before it reads its payload, so
			// this line decides whether data is read at all.
			sr.setRet(json.getInt("ret"));
			sr.setMsg(json.getString("msg"));
		} catch (Exception e) {
			// Any exception, whether from parsing or from a missing key, ends here with 29 and the
			// exception's message, which keeps the caller's status away from 100 so the caller
			// skips its success branch.
			sr.setRet(29); // 29：处理JSON异常
			sr.setMsg(e.getMessage());
		}
		return sr;
	}

	/**
	 * Builds the login result: the status via toSystemReturn, an optional qrcode, and, on status
	 * 100, the user's ids, contact, image, dates, day/month/quarter values, app version and menu
	 * permission list from data. On other codes it takes the server's msg and errcode instead.
	 * Every data key in the success branch is required, so one missing key ends the parse in the
	 * catch with the fields set so far kept.
	 */
	public static LoginReturn toLoginReturn(String strjson) {
		LoginReturn loginReturn = new LoginReturn();
		try {
			// The BOM test comes first and short-circuits, so text that starts with the mark skips
			// the brace test entirely. Otherwise the text is turned away only when it neither
			// starts with { nor ends with }; an HTML error page fails both tests and gets status 0
			// with the fixed message. A null argument fails the first test and then throws in
			// trim(), so it is reported through the catch with code 30.
			if (strjson != null && strjson.startsWith("\uFEFF")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
				loginReturn.setMsg("亲，当前网络不给力哦！");
				// Status 0 is written through getSys() on the result being returned, so the caller
				// reads 0 rather than 100 and can show the message set on the line above.
				loginReturn.getSys().setRet(0);
				return loginReturn;
			}

			// The object is parsed before the status is filled, so malformed text throws here and
			// is reported with code 30 and the parser's message.
			JSONObject json = new JSONObject(strjson);
			// setSys replaces the result's status object with the one toSystemReturn builds from
			// the same, already BOM-free text.
			loginReturn.setSys(toSystemReturn(strjson));
			// qrcode is read before the status test, so a response with a failing code still
			// passes its qrcode through to the caller.
			if (!json.isNull("qrcode")) {
				loginReturn.setQrcode(json.getString("qrcode"));
			}
			// Only status 100 leads to the data object. Each call fetches data again from the
			// root, and each key is required: a data object lacking, say, selldays throws midway
			// and leaves the earlier fields filled and the later ones at their defaults.
			if (100 == loginReturn.getSys().getRet()) {
				loginReturn.setId(json.getJSONObject("data").getString("id"));
				loginReturn.setAid(json.getJSONObject("data").getString("aid"));
				loginReturn.setAdvid(json.getJSONObject("data").getString("advid"));
				loginReturn.setAdvphone(json.getJSONObject("data").getString("advphone"));
				loginReturn.setMongoid(json.getJSONObject("data").getString("mongoid"));
				loginReturn.setUserIcon(json.getJSONObject("data").getString("advpic"));
				// hapi is read as an int while its neighbours are strings; a value that is neither
				// a number nor numeric text aborts the rest of the login fields.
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
				// Each entry of menuids becomes one UserPerms holding that entry as text. For
				// ["12","31"] the list gets two items in that order, and an empty array yields an
				// empty list rather than none.
				JSONArray jsonArray = json.getJSONObject("data").getJSONArray("menuids");
				ArrayList<UserPerms> userPermsList = new ArrayList<UserPerms>();
				for (int i = 0; i < jsonArray.length(); i++) {
					UserPerms userPerms = new UserPerms();
					userPerms.setUserPermsType(jsonArray.getString(i));
					userPermsList.add(userPerms);
				}
				// The permission list is attached only after the loop finishes, so an exception
				// inside the loop leaves the result without any permissions.
				loginReturn.setUserPermsList(userPermsList);
				// In the success branch msg is optional and only copied when present.
				if (!json.isNull("msg")) {
					loginReturn.setMsg(json.getString("msg"));
				}
			} else {
				// 异常情况
				if (!json.isNull("msg")) {
					// For any status other than 100, msg and errcode are copied when present; both
					// are optional here, so an error body lacking them leaves these fields
					// untouched.
					loginReturn.setMsg(json.getString("msg"));
				}
				if (!json.isNull("errcode")) {
					loginReturn.setErrcode(json.getString("errcode"));
				}
			}
		} catch (Exception e) {
			// A failure sets 30 on the result itself rather than replacing its status object, and
			// any fields assigned before the exception keep their values.
			loginReturn.setRet(30); // 30:JSON格式异常
			loginReturn.setMsg(e.getMessage());
		}
		return loginReturn;
	}

	/**
	 * Parses the main-screen data: the same account fields as login except id, name and qrcode. It
	 * adds six optional integer flags (csbb, dhxx, gcxj, shhb, sjyy, xshb) and the menu permission
	 * list. The data keys read without a guard are required, so the first missing one ends the
	 * parse with code 30.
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
			// As in the login parser, the object is parsed first, and the status comes from a
			// second parse inside toSystemReturn.
			JSONObject json = new JSONObject(strjson);
			mainReturn.setSys(toSystemReturn(strjson));
			if (100 == mainReturn.getSys().getRet()) {
				mainReturn.setAid(json.getJSONObject("data").getString("aid"));
				mainReturn.setAdvid(json.getJSONObject("data").getString("advid"));
				mainReturn.setUserIcon(json.getJSONObject("data").getString("advpic"));
				mainReturn.setAdvphone(json.getJSONObject("data").getString("advphone"));
				// mongoid is optional here although toLoginReturn requires it; when absent or null
				// the field keeps its default.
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
				// Each flag is guarded by isNull, so any subset may be absent. A flag that is
				// present but not numeric still throws from getInt and stops the parse before
				// menuids is read.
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
				// menuids is required: without it the parse stops here after every flag has
				// already been set, and the result gets no permission list.
				JSONArray jsonArray = json.getJSONObject("data").getJSONArray("menuids");
				ArrayList<UserPerms> userPermsList = new ArrayList<UserPerms>();
				for (int i = 0; i < jsonArray.length(); i++) {
					UserPerms userPerms = new UserPerms();
					userPerms.setUserPermsType(jsonArray.getString(i));
					userPermsList.add(userPerms);
				}
				mainReturn.setUserPermsList(userPermsList);
			} else {
				// On a non-100 status only the optional msg is copied; this parser reads no
				// errcode.
				if (!json.isNull("msg")) {
					mainReturn.setMsg(json.getString("msg"));
				}
			}
		} catch (Exception e) {
			// Code 30 is set on the result, and the message is whatever the thrown exception
			// carried.
			mainReturn.setRet(30); // 30:JSON格式异常
			mainReturn.setMsg(e.getMessage());
		}
		return mainReturn;
	}

	/**
	 * Converts a company list: the optional root total is read whatever the status, then, on
	 * status 100, each entry of the data array becomes a Company whose every field is optional.
	 * The failure branch requires msg.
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
			// total is taken before the status test, so even a failing response that carries total
			// sets it on the result.
			if (!json.isNull("total")) {
				companyReturn.setTotal(json.getInt("total"));
			}
			if (100 == companyReturn.getSys().getRet()) {
				// data must be an array on the success path; a missing key or an object in its
				// place throws before any company is added.
				JSONArray ja = json.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.getJSONObject(i);
					Company c = new Company();
					// Each key is copied only when it is present and not JSON null. binds and
					// customers are read again further down with the same key, so the repeated
					// reads store the same value.
					if (!obj.isNull("binds")) {
						// The counters binds, fans and customers use getInt, so they must be
						// numbers or numeric text; the date and name fields are read as strings.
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
					// The selldate, afterdate and startdate values and the day/month/quarter
					// values below are kept as text exactly as the server sent them.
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
					// The user counters tusers, ausers, cusers and chezhus are integers, each
					// optional on its own.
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

					// Each company is appended as soon as its fields are read, so a failure in the
					// entry at index 3 keeps the entries at indexes 0 to 2.
					companyReturn.getCompanies().add(c);
				}
			} else {
				// msg is required on this branch; an error body without it turns into code 30 with
				// the lookup message instead.
				companyReturn.setMsg(json.getString("msg"));
			}
		} catch (Exception e) {
			companyReturn.setRet(30); // 30:JSON格式异常
			companyReturn.setMsg(e.getMessage());
		}
		return companyReturn;
	}

	/**
	 * Parses the performance summary without testing the status: data must be an object, its
	 * optional sale and after arrays become lists of PerformanceItem, and its optional op object
	 * supplies operating counts. The Performance object reaches the result only through the op
	 * branch.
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
			// The status is stored but never tested; a failing response without data throws at the
			// next line and is reported as 30 with the library's message rather than the server's
			// msg.
			pr.setSys(toSystemReturn(strjson));

			JSONObject dataObject = json.getJSONObject("data");
			Performance performance = new Performance();
			if (!dataObject.isNull("sale")) {
				// Each sale entry becomes one PerformanceItem with name, num, unit, mnum and task
				// copied when present, all kept as strings.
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
					// Items go into the local Performance object, not yet into the result.
					performance.getSales().add(item);
				}
			}

			if (!dataObject.isNull("after")) {
				// after entries are read the same way into the aftersales list of the same
				// Performance object.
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

			// The Performance object, which already holds any sale and after items, is attached
			// only inside this branch; when op is missing or null the result gets no Performance
			// at all and those items are not reachable from it.
			if (!dataObject.isNull("op")) {
				JSONObject opobj = dataObject.getJSONObject("op");
				if (!opobj.isNull("chezhu")) {
					// The op counters chezhu, qianke, per, fans, sper, ccn, noshefeng, tsn and
					// cscn are optional strings.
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
				// setPerformace attaches the object after all op fields have been copied; an
				// exception in op leaves it unattached.
				pr.setPerformace(performance);
			}
		} catch (Exception e) {
			pr.setMsg(e.getMessage());
			pr.setRet(30); // 30:JSON格式异常
		}
		return pr;
	}

	/**
	 * Parses the reply to a submitted form: on status 100 it reads data as an array, then the
	 * optional content and the required integer type, and finally turns each entry's dateline into
	 * a FixRecord time. On other codes msg is required.
	 */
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

				// data is fetched before content and type, so a missing data array fails first;
				// type must be present and numeric or the loop never runs.
				JSONArray dataObject = json.getJSONArray("data");
				if (!json.isNull("content")) {
					sr.setContent(json.getString("content"));
				}
				sr.setType(json.getInt("type"));
				for (int i = 0; i < dataObject.length(); i++) {
					// The cast assumes every element is an object; a string or number element
					// raises ClassCastException, which the catch also reports as 30.
					JSONObject jsonObject = (JSONObject) dataObject.get(i);

					FixRecord fixRecord = new FixRecord();
					// Only dateline is copied and it is required. For two entries the result holds
					// two FixRecords whose times are their datelines in array order.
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

	/**
	 * Parses a list of sales report rows: on status 100 every data entry becomes an item with per,
	 * date and time as text and bc, dy, yy, dtype and xb as integers, each optional. The failure
	 * branch requires msg.
	 */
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

				// data must be an array at the root; the status check above guards this read.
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
					// These counters use getInt, so a present value must be a number or numeric
					// text; anything else aborts the remaining rows with code 30, keeping the rows
					// already added.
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
					// Rows are appended in the order the server sent them.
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
	 * Parses the satisfaction report without testing the status: data.per.hper, an optional root
	 * total, and data.list, whose entries must each carry all ten string keys.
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
			// The status is stored only for the caller to inspect; nothing below depends on it.
			pr.setSys(toSystemReturn(strjson));
			JSONObject dataObject = json.getJSONObject("data");
			// data, data.per and hper are all required and read first, so an error body without
			// data fails here before total or the list is touched.
			pr.setHper(dataObject.getJSONObject("per").getString("hper"));
			if (!json.isNull("total")) {
				pr.setTotal(json.getInt("total"));
			}
			// list must be an array inside data; it is not guarded, unlike total.
			JSONArray jsonArray = dataObject.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				DealerReportSatisficeItem item = new DealerReportSatisficeItem();
				JSONObject objitem = jsonArray.getJSONObject(i);
				// Every key is read without an isNull guard, so an entry missing, say, wface stops
				// the loop there; entries before it are already in the list.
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

				// Each item is added after all ten fields are set, so a failing entry never
				// appears half-filled.
				pr.getItems().add(item);
			}

		} catch (Exception e) {
			pr.setMsg(e.getMessage());
			pr.setRet(30); // 30:JSON格式异常
		}
		return pr;
	}

	/**
	 * Static parsers that turn JSON text into the matching model return objects.
	 */
	public static AfterDealerReportSatisficeReturn toAfterDealerReportSatisficeReturn(
			String strjson) {

		// As in toDealerReportSatisficeReturn, the status is stored but never tested; data,
		// data.per.hper and data.list are required, while every field of a list entry is optional.
		AfterDealerReportSatisficeReturn pr = new AfterDealerReportSatisficeReturn();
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
			// hper comes from the nested per object inside data, which must exist.
			pr.setHper(dataObject.getJSONObject("per").getString("hper"));
			// total is read from the root, not from data, and only when present.
			if (!json.isNull("total")) {
				pr.setTotal(json.getInt("total"));
			}

			JSONArray jsonArray = dataObject.getJSONArray("list");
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
				// advid is the only integer field in these entries; a value that is not numeric
				// aborts the list after the items already added.
				if (!objitem.isNull("advid")) {
					item.setAdvid(objitem.getInt("advid"));
				}
				// The key advidname fills its own field, separate from advid.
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

				// Each item is appended once all its optional fields are checked, so absent keys
				// simply leave defaults.
				pr.getItems().add(item);
			}

		} catch (Exception e) {

			pr.setMsg(e.getMessage());
			// Code 30 matches the other parsers; the message is the exception's.
			pr.setRet(30);

		}

		return pr;
	}

	/*
	 * 统计首页
	 */

	public static IndexSaleManagerMainReturn toIndexSaleManagerMainReturn(
			String strjson) {

		// Parses the statistics home page: the optional reportTime, the required user and op
		// objects whose counters are kept as strings, and the optional report array of
		// name/num/unit items. The status is never tested.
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

			// reportTime is stored through setReporttime, whose name differs in case from the key.
			if (!dataObject.isNull("reportTime")) {
				pr.setReporttime(dataObject.getString("reportTime"));
			}
			// user is required even though each of its keys is optional; a body without it fails
			// here after reportTime has been set.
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
			// The key precent is read exactly as spelled; renaming it would break the match with
			// the server's field.
			if (!userobj.isNull("precent")) {
				pr.setPrecent(userobj.getString("precent"));
			}

			if (!userobj.isNull("addchacom")) {
				pr.setAddchacom(userobj.getString("addchacom"));
			}

			// op is required in the same way as user, so its absence ends the parse after all user
			// counters are set.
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

			// report alone is optional; each entry becomes a PerformanceItem with just name, num
			// and unit, leaving mnum and task unset.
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

					// Items are added to the result's own list, not to a Performance object.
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

		// Parses per-period user statistics: a required nexttime, an optional total, and a data
		// array whose entries carry current counts and, under add-prefixed keys, comparison
		// values, each kept as a string and optional. The status is never tested.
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
			// nexttime is required and read before total and data, so an error body without it
			// reports the lookup message with code 30 and sets nothing else.
			pr.setNexttime(json.getString("nexttime"));
			if (!json.isNull("total")) {
				pr.setTotal(json.getInt("total"));
			}

			// data must be an array at the root here.
			JSONArray jsonArray = json.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				SaleReportUserReportItem item = new SaleReportUserReportItem();
				JSONObject objitem = jsonArray.getJSONObject(i);

				// Every entry key is guarded, so a sparse entry still yields an item with the
				// present values only.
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
				// The per-entry total is a string field on the item, unrelated to the integer
				// total on the result.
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
					// The add-prefixed counterparts follow the same optional pattern, each present
					// key filling the setter with the matching name.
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

				// Each item is added after all its fields are checked, in the data array's order.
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

		// Parses a ranking list: summary counts come from a root-level op object, total from the
		// root, and each data entry becomes a SaleManagerRankItem whose fields are all optional
		// strings. The status is stored but never tested.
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

			// op sits at the root in this response, not inside data, and it is required.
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
			// op.total is stored through setSatotal, which leaves setTotal free for the root
			// integer read below.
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
			// The root total is an integer and optional.
			if (!json.isNull("total")) {
				pr.setTotal(json.getInt("total"));
			}

			// data must be an array at the root; it is required.
			JSONArray jsonArray = json.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				SaleManagerRankItem item = new SaleManagerRankItem();
				JSONObject objitem = jsonArray.getJSONObject(i);

				// Every rank item field, including single-letter keys h and a, is copied as text
				// only when present.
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

				// Items are appended in array order, which is the order the ranking is shown in
				// the result's list.
				pr.getItems().add(item);
			}

		} catch (Exception e) {

			pr.setMsg(e.getMessage());
			pr.setRet(30);

		}

		return pr;
	}

	public static SaleReportReturn toSaleReportReturn(String strjson) {

		// Parses the sales report page: each data entry must carry mnum, mtask and num as integers
		// and name and unit as strings. The status is stored but not tested.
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
			// Items go into a new SaleReportPage that is attached only after the loop. If any
			// entry fails, the result gets no page even though earlier items were parsed into it.
			SaleReportPage srp = new SaleReportPage();
			JSONArray dataObject = json.getJSONArray("data");
			for (int i = 0; i < dataObject.length(); i++) {
				JSONObject item = dataObject.getJSONObject(i);

				SaleReportItem sri = new SaleReportItem();
				// All five keys are required and unguarded; a missing mtask in any entry aborts
				// the page.
				sri.setMnum(item.getInt("mnum"));
				sri.setMtask(item.getInt("mtask"));
				sri.setName(item.getString("name"));
				sri.setNum(item.getInt("num"));
				sri.setUnit(item.getString("unit"));
				srp.getItems().add(sri);

			}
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

		// Parses appointment records into an AppointmentReturn: a required total and a data array
		// whose entries must each carry a long list of string keys, with advidname the only
		// optional one. The status is stored but never tested.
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
			// total is required and read first, so an error response without total or data fails
			// with 30 and the library's message.
			ir.setTotal(json.getInt("total"));

			JSONArray dataObject = json.getJSONArray("data");
			for (int i = 0; i < dataObject.length(); i++) {
				JSONObject item = dataObject.getJSONObject(i);

				Appointment ins = new Appointment();
				// yydate is stored through setYytime and wface through setFaceurl; the model's
				// setter names differ from the JSON keys.
				ins.setYytime(item.getString("yydate"));
				ins.setChepai(item.getString("chepai"));
				ins.setModel(item.getString("model"));
				ins.setProject(item.getString("project"));
				ins.setStatus(item.getString("status"));
				ins.setTodate(item.getString("todate"));
				ins.setBrand(item.getString("brand"));
				ins.setFaceurl(item.getString("wface"));
				ins.setWxname(item.getString("wxname"));
				ins.setDiqu(item.getString("diqu"));

				ins.setLog(item.getString("log"));
				ins.setId(item.getString("id"));
				ins.setUid(item.getString("uid"));
				ins.setName(item.getString("name"));
				ins.setMark(item.getString("mark"));
				ins.setMil(item.getString("mil"));
				ins.setTotime(item.getString("totime"));
				// advidname is the single guarded key; every other lookup in this loop throws when
				// its key is missing.
				if (!item.isNull("advidname")) {
					ins.setAdvidname(item.getString("advidname"));
				}

				ins.setPhone(item.getString("phone"));
				ins.setIsread(item.getString("isread"));

				ins.setIsreadString(item.getString("isreadString"));
				// This second setTotime call runs after the one above, so the field ends up
				// holding yuyuedate; both keys must still be present for the entry to parse.
				ins.setTotime(item.getString("yuyuedate"));

				// Each appointment is appended after all its fields are set, so a failing entry is
				// never added.
				ir.getItems().add(ins);

			}

		} catch (Exception e) {

			ir.setMsg(e.getMessage());
			ir.setRet(30);

		}

		return ir;
	}

	/*
	 * Converter methods that parse JSON strings into the various list and detail return models.
	 */
	public static ConsultItemListReturn toConsultReturn(String strjson) {
		// Parses inquiry records into ConsultItem objects; every key except advidname is required,
		// and the status is not tested before total and data are read.
		ConsultItemListReturn ir = new ConsultItemListReturn();
		try {

			if (strjson != null && strjson.startsWith("\uFEFF"))
				strjson = strjson.substring(1);
			else if (!strjson.trim().startsWith("{")
					&& !strjson.trim().endsWith("}")) {
				ir.setMsg("亲，当前网络不给力哦！");
				ir.getSys().setRet(0);
				return ir;
			}
			JSONObject json = new JSONObject(strjson);
			ir.setSys(toSystemReturn(strjson));
			// total is required and read before data.
			ir.setTotal(json.getInt("total"));
			JSONArray dataObject = json.getJSONArray("data");
			for (int i = 0; i < dataObject.length(); i++) {
				JSONObject item = dataObject.getJSONObject(i);
				ConsultItem ins = new ConsultItem();
				ins.setXjdate(item.getString("xjdate"));
				ins.setChepai(item.getString("chepai"));
				ins.setModel(item.getString("model"));
				ins.setSafedate(item.getString("safedate"));
				ins.setContact(item.getString("contact"));
				// wface is stored as faceurl, as in the appointment parser.
				ins.setFaceurl(item.getString("wface"));
				ins.setWxname(item.getString("wxname"));
				ins.setDiqu(item.getString("diqu"));
				ins.setLog(item.getString("log"));
				ins.setBuytime(item.getString("buytime"));
				ins.setId(item.getString("id"));
				ins.setUid(item.getString("uid"));
				ins.setMark(item.getString("mark"));
				ins.setName(item.getString("name"));

				if (!item.isNull("advidname"))
					ins.setAdvidname(item.getString("advidname"));
				ins.setJiaoqiang(item.getString("jiaoqiang"));
				ins.setSan(item.getString("san"));
				ins.setChengyuan(item.getString("chengyuan"));
				ins.setChesun(item.getString("chesun"));
				ins.setDaoqiang(item.getString("daoqiang"));
				ins.setBoli(item.getString("boli"));
				ins.setBuji(item.getString("buji"));
				ins.setPhone(item.getString("phone"));
				ins.setNewcontent(item.getString("newcontent"));
				ins.setSanjian(item.getString("sanjian"));
				ins.setZiran(item.getString("ziran"));
				// The JSON keys xinzengshebei and jingshen map to setXinzen and setJinshen.
				ins.setXinzen(item.getString("xinzengshebei"));
				ins.setJinshen(item.getString("jingshen"));
				ins.setHuahen(item.getString("huahen"));
				ins.setFadongji(item.getString("fadongji"));
				ins.setIsread(item.getString("isread"));
				ins.setStatus(item.getString("status"));
				ins.setXunjiadate(item.getString("xunjiadate"));
				ir.getItems().add(ins);
			}
			// The success path returns from inside the try; the return after the catch serves only
			// the failure path.
			return ir;
		} catch (Exception e) {
			ir.setMsg(e.getMessage());
			ir.setRet(30);
		}
		return ir;

	}

	/**
	 * Parses a customer list for managers: an optional root total, and on status 100 a data array
	 * whose entries fill ManagerUser objects with every key optional. The failure branch requires
	 * msg.
	 */
	public static ManagerUserListReturn toManagerUserListReturn(String strjson) {
		ManagerUserListReturn cr = new ManagerUserListReturn();

		try {

			if (strjson != null && strjson.startsWith("\uFEFF"))
				strjson = strjson.substring(1);
			else if (!strjson.trim().startsWith("{")
					&& !strjson.trim().endsWith("}")) {
				cr.setMsg("亲，当前网络不给力哦！");
				cr.getSys().setRet(0);
				return cr;
			}
			JSONObject json = new JSONObject(strjson);
			cr.setSys(toSystemReturn(strjson));
			// total is read before the status test, so it is set even on a failing response that
			// carries it.
			if (!json.isNull("total"))
				cr.setTotal(json.getInt("total"));
			if (100 == cr.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					JSONObject item = dataObject.getJSONObject(i);
					ManagerUser c = new ManagerUser();
					if (!item.isNull("said"))
						c.setSaid(item.getString("said"));
					if (!item.isNull("saname"))
						c.setSaname(item.getString("saname"));
					if (!item.isNull("customerType"))
						c.setCustomerType(item.getString("customerType"));
					if (!item.isNull("advname"))
						c.setAdvname(item.getString("advname"));
					if (!item.isNull("name"))
						c.setName(item.getString("name"));
					if (!item.isNull("dateline"))
						c.setDateline(item.getString("dateline"));
					if (!item.isNull("phone"))
						c.setPhone(item.getString("phone"));
					if (!item.isNull("paystatus"))
						c.setPaystatus(item.getString("paystatus"));
					if (!item.isNull("signstatus"))
						c.setSignstatus(item.getString("signstatus"));
					if (!item.isNull("carinfo"))
						c.setCarinfo(item.getString("carinfo"));
					if (!item.isNull("source"))
						c.setSource(item.getString("source"));
					// Several keys write the same field, and the later one wins: uname replaces
					// name, chepai replaces model, and phone replaces tel. For an entry with name
					// "A" and uname "B" the item keeps "B".
					if (!item.isNull("uname"))
						c.setName(item.getString("uname"));
					if (!item.isNull("uid"))
						c.setUid(item.getString("uid"));
					if (!item.isNull("log"))
						c.setLog(item.getString("log"));
					if (!item.isNull("wface"))
						c.setWface(item.getString("wface"));
					if (!item.isNull("regdate"))
						c.setRegdate(item.getString("regdate"));
					if (!item.isNull("model"))
						c.setModel(item.getString("model"));
					if (!item.isNull("chepai"))
						c.setModel(item.getString("chepai"));
					if (!item.isNull("tel"))
						c.setTel(item.getString("tel"));
					// phone is read twice, once into phone and once into tel, so when present it
					// fills both fields.
					if (!item.isNull("phone"))
						c.setTel(item.getString("phone"));
					cr.getItems().add(c);
				}
				// The success path returns here; the else branch requires msg, so an error body
				// without it becomes code 30.
				return cr;
			} else
				cr.setMsg(json.getString("msg"));
		} catch (Exception e) {
			cr.setMsg(e.getMessage());
			cr.setRet(30);
		}
		return cr;

	}

	public static IntegralListReturn toIntegralListReturn(String strjson) {
		// Parses a points ranking: total and three point values (jifen, depjifen, totaljifen) are
		// read from the root whatever the status, then on status 100 each data entry becomes one
		// InteGral. The failure branch copies msg only when present.
		IntegralListReturn cr = new IntegralListReturn();

		try {

			if (strjson != null && strjson.startsWith("\uFEFF"))
				strjson = strjson.substring(1);
			else if (!strjson.trim().startsWith("{")
					&& !strjson.trim().endsWith("}")) {
				cr.setMsg("亲，当前网络不给力哦！");
				cr.getSys().setRet(0);
				return cr;
			}
			JSONObject json = new JSONObject(strjson);
			cr.setSys(toSystemReturn(strjson));
			// These four root values are optional; total is an int, the point values are strings.
			if (!json.isNull("total"))
				cr.setTotal(json.getInt("total"));
			if (!json.isNull("jifen"))
				cr.setJifen(json.getString("jifen"));
			if (!json.isNull("depjifen"))
				cr.setDepjifen(json.getString("depjifen"));
			if (!json.isNull("totaljifen"))
				cr.setTotaljifen(json.getString("totaljifen"));

			if (100 == cr.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					JSONObject item = dataObject.getJSONObject(i);
					InteGral c = new InteGral();
					if (!item.isNull("name"))
						c.setName(item.getString("name"));
					if (!item.isNull("isdel"))
						c.setIsdel(item.getString("isdel"));
					if (!item.isNull("acname"))
						c.setAcname(item.getString("acname"));
					if (!item.isNull("auid"))
						c.setAuid(item.getString("auid"));
					// hpic is stored as the item's wface image.
					if (!item.isNull("hpic"))
						c.setWface(item.getString("hpic"));
					if (!item.isNull("jifen"))
						c.setJifen(item.getString("jifen"));
					if (!item.isNull("credits"))
						c.setCredits(item.getString("credits"));

					if (!item.isNull("cishu"))
						c.setCishu(item.getString("cishu"));
					if (!item.isNull("zongfen"))
						c.setZongfen(item.getString("zongfen"));

					cr.getItems().add(c);
				}
				// Returns early on success; the shared return below serves the failure and catch
				// paths.
				return cr;
			} else {
				if (!json.isNull("msg"))
					cr.setMsg(json.getString("msg"));
			}
		} catch (Exception e) {
			cr.setMsg(e.getMessage());
			cr.setRet(30);
		}
		return cr;

	}

	public static IntegralListReturn toMyMessageListReturn(String strjson) {
		// Reuses IntegralListReturn and InteGral to carry a message list: each data entry supplies
		// id, name, title, addtime, isread and the signend and signNum values, all optional.
		IntegralListReturn cr = new IntegralListReturn();

		try {

			if (strjson != null && strjson.startsWith("\uFEFF"))
				strjson = strjson.substring(1);
			else if (!strjson.trim().startsWith("{")
					&& !strjson.trim().endsWith("}")) {
				cr.setMsg("亲，当前网络不给力哦！");
				cr.getSys().setRet(0);
				return cr;
			}
			JSONObject json = new JSONObject(strjson);
			cr.setSys(toSystemReturn(strjson));
			// total is optional and read before the status test.
			if (!json.isNull("total"))
				cr.setTotal(json.getInt("total"));
			if (100 == cr.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					JSONObject item = dataObject.getJSONObject(i);
					InteGral c = new InteGral();
					if (!item.isNull("name"))
						c.setName(item.getString("name"));
					if (!item.isNull("id"))
						c.setId(item.getString("id"));
					if (!item.isNull("signend"))
						c.setSignend(item.getString("signend"));
					if (!item.isNull("signNum"))
						c.setSignNum(item.getString("signNum"));

					// name is read a second time with the same key, so the value it stores is
					// unchanged.
					if (!item.isNull("name"))
						c.setName(item.getString("name"));
					if (!item.isNull("title"))
						c.setTitle(item.getString("title"));
					if (!item.isNull("addtime"))
						c.setAddtime(item.getString("addtime"));
					if (!item.isNull("isread"))
						c.setIsread(item.getString("isread"));
					cr.getItems().add(c);
				}
				return cr;
			} else {
				if (!json.isNull("msg"))
					cr.setMsg(json.getString("msg"));
			}
		} catch (Exception e) {
			cr.setMsg(e.getMessage());
			cr.setRet(30);
		}
		return cr;

	}

	public static IntegralListReturn toMyMessageDetailReturn(String strjson) {
		// Parses one message detail: data is a single object, and on status 100 the result's item
		// list gets exactly one InteGral.
		IntegralListReturn cr = new IntegralListReturn();

		try {

			if (strjson != null && strjson.startsWith("\uFEFF"))
				strjson = strjson.substring(1);
			else if (!strjson.trim().startsWith("{")
					&& !strjson.trim().endsWith("}")) {
				cr.setMsg("亲，当前网络不给力哦！");
				cr.getSys().setRet(0);
				return cr;
			}
			JSONObject json = new JSONObject(strjson);
			cr.setSys(toSystemReturn(strjson));
			if (100 == cr.getSys().getRet()) {
				JSONObject item = json.getJSONObject("data");
				InteGral c = new InteGral();
				if (!item.isNull("name"))
					c.setName(item.getString("name"));
				if (!item.isNull("url"))
					c.setUrl(item.getString("url"));
				if (!item.isNull("shareurl"))
					c.setShareurl(item.getString("shareurl"));
				// The JSON key abstract is stored through setShortName.
				if (!item.isNull("abstract"))
					c.setShortName(item.getString("abstract"));
				if (!item.isNull("coverurl"))
					c.setCoverurl(item.getString("coverurl"));
				if (!item.isNull("id"))
					c.setId(item.getString("id"));
				if (!item.isNull("title"))
					c.setTitle(item.getString("title"));
				if (!item.isNull("addtime"))
					c.setAddtime(item.getString("addtime"));
				if (!item.isNull("content"))
					c.setContent(item.getString("content"));
				// The single detail object is placed in the list the list parsers use, so callers
				// read it at index 0.
				cr.getItems().add(c);
				return cr;
			} else {
				if (!json.isNull("msg"))
					cr.setMsg(json.getString("msg"));
			}
		} catch (Exception e) {
			cr.setMsg(e.getMessage());
			cr.setRet(30);
		}
		return cr;

	}

	public static ManagerUserListReturn toSuperUserListReturn(String strjson) {
		// Parses a user list into ManagerUser objects with name, tel, wid, log, wface and
		// dateline, each optional. The failure branch requires msg.
		ManagerUserListReturn cr = new ManagerUserListReturn();

		try {

			if (strjson != null && strjson.startsWith("\uFEFF"))
				strjson = strjson.substring(1);
			else if (!strjson.trim().startsWith("{")
					&& !strjson.trim().endsWith("}")) {
				cr.setMsg("亲，当前网络不给力哦！");
				cr.getSys().setRet(0);
				return cr;
			}
			JSONObject json = new JSONObject(strjson);
			// total is read before setSys, so it is kept even if the status turns out not to be
			// 100.
			if (!json.isNull("total"))
				cr.setTotal(json.getInt("total"));
			cr.setSys(toSystemReturn(strjson));
			if (100 == cr.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					JSONObject item = dataObject.getJSONObject(i);
					ManagerUser c = new ManagerUser();
					if (!item.isNull("name"))
						c.setName(item.getString("name"));
					if (!item.isNull("tel"))
						c.setTel(item.getString("tel"));
					if (!item.isNull("wid"))
						c.setWid(item.getString("wid"));
					if (!item.isNull("log"))
						c.setLog(item.getString("log"));
					if (!item.isNull("wface"))
						c.setWface(item.getString("wface"));
					// dateline is stored as regdate.
					if (!item.isNull("dateline"))
						c.setRegdate(item.getString("dateline"));
					cr.getItems().add(c);
				}
				return cr;
			} else {
				cr.setMsg(json.getString("msg"));
			}
		} catch (Exception e) {
			cr.setMsg(e.getMessage());
			cr.setRet(30);
		}
		return cr;

	}

	public static SaleWorkBenchReturn toSaleWorkBenchReturn(String strjson) {
		// Parses the sales workbench counters from the data object; every key is optional and kept
		// as a string except the integer hapi. The status is stored but not tested.
		SaleWorkBenchReturn sr = new SaleWorkBenchReturn();
		try {
			if (strjson != null && strjson.startsWith("\uFEFF"))
				strjson = strjson.substring(1);
			else if (!strjson.trim().startsWith("{")
					&& !strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}
			JSONObject json = new JSONObject(strjson);
			sr.setSys(toSystemReturn(strjson));
			// data is required; a failure body without it is reported with code 30 and the lookup
			// message.
			JSONObject dataObject = json.getJSONObject("data");
			if (!dataObject.isNull("noadvid"))
				sr.setNoadvid(dataObject.getString("noadvid"));
			if (!dataObject.isNull("nosa"))
				sr.setNosa(dataObject.getString("nosa"));
			if (!dataObject.isNull("revisitnum"))
				sr.setRevisitnum(dataObject.getString("revisitnum"));
			if (!dataObject.isNull("customers"))
				sr.setCustomers(dataObject.getString("customers"));
			if (!dataObject.isNull("bcnotnum"))
				sr.setBcnotnum(dataObject.getString("bcnotnum"));
			if (!dataObject.isNull("dynotnum"))
				sr.setDynotnum(dataObject.getString("dynotnum"));
			if (!dataObject.isNull("robasknum"))
				sr.setRobasknum(dataObject.getString("robasknum"));
			if (!dataObject.isNull("addcustomers"))
				sr.setAddcustomers(dataObject.getString("addcustomers"));
			if (!dataObject.isNull("dynum"))
				sr.setDynum(dataObject.getString("dynum"));
			if (!dataObject.isNull("bcnum"))
				sr.setBcnum(dataObject.getString("bcnum"));
			if (!dataObject.isNull("comnum"))
				sr.setComnum(dataObject.getString("comnum"));
			if (!dataObject.isNull("yxnum"))
				sr.setYxnum(dataObject.getString("yxnum"));
			if (!dataObject.isNull("xbnum"))
				sr.setXbnum(dataObject.getString("xbnum"));
			if (!dataObject.isNull("gznum"))
				sr.setGznum(dataObject.getString("gznum"));
			if (!dataObject.isNull("addgznum"))
				sr.setAddgznum(dataObject.getString("addgznum"));
			if (!dataObject.isNull("tsnum"))
				sr.setTsnum(dataObject.getString("tsnum"));
			if (!dataObject.isNull("addcomnum"))
				sr.setAddcomnum(dataObject.getString("addcomnum"));
			if (!dataObject.isNull("pznum"))
				sr.setPznum(dataObject.getString("pznum"));
			if (!dataObject.isNull("addpznum"))
				sr.setAddpznum(dataObject.getString("addpznum"));
			if (!dataObject.isNull("yxtodaynum"))
				sr.setYxtodaynum(dataObject.getString("yxtodaynum"));

			if (!dataObject.isNull("xbnotnum"))
				sr.setXbnotnum(dataObject.getString("xbnotnum"));
			if (!dataObject.isNull("yxnotnum"))
				sr.setYxnotnum(dataObject.getString("yxnotnum"));
			if (!dataObject.isNull("tousunum"))
				sr.setTousunum(dataObject.getString("tousunum"));
			// The JSON key addtsnum is stored through setAddtousunum, separate from tsnum and
			// tousunum.
			if (!dataObject.isNull("addtsnum"))
				sr.setAddtousunum(dataObject.getString("addtsnum"));
			if (!dataObject.isNull("msgnotnum"))
				sr.setMsgnotnum(dataObject.getString("msgnotnum"));
			if (!dataObject.isNull("wxnotnum"))
				sr.setWxnotnum(dataObject.getString("wxnotnum"));
			// hapi is the single integer here; a non-numeric value aborts before pz is read.
			if (!dataObject.isNull("hapi"))
				sr.setHapi(dataObject.getInt("hapi"));

			// pz fills the carnoHeader field.
			if (!dataObject.isNull("pz"))
				sr.setCarnoHeader(dataObject.getString("pz"));

		} catch (Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}

	public static SaleWorkBenchReturn toSuperSaleWorkBenchReturn(String strjson) {
		// Fills the same SaleWorkBenchReturn from data.op, whose keys put not first where
		// toSaleWorkBenchReturn puts it last: notdynum lands in dynotnum and customer lands in
		// customers. The status is stored but not tested.
		SaleWorkBenchReturn sr = new SaleWorkBenchReturn();
		try {

			if (strjson != null && strjson.startsWith("\uFEFF"))
				strjson = strjson.substring(1);
			else if (!strjson.trim().startsWith("{")
					&& !strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}

			JSONObject json = new JSONObject(strjson);
			sr.setSys(toSystemReturn(strjson));
			JSONObject dataObject = json.getJSONObject("data");
			// data and data.op are both required; either missing ends the parse with 30 before any
			// counter is set.
			JSONObject indataObject = dataObject.getJSONObject("op");
			if (!indataObject.isNull("customer"))
				sr.setCustomers(indataObject.getString("customer"));
			if (!indataObject.isNull("addcustomer"))
				sr.setAddcustomers(indataObject.getString("addcustomer"));
			if (!indataObject.isNull("dynum"))
				sr.setDynum(indataObject.getString("dynum"));
			if (!indataObject.isNull("notdynum"))
				sr.setDynotnum(indataObject.getString("notdynum"));

			if (!indataObject.isNull("bcnum"))
				sr.setBcnum(indataObject.getString("bcnum"));
			if (!indataObject.isNull("notbcnum"))
				sr.setBcnotnum(indataObject.getString("notbcnum"));

			if (!indataObject.isNull("comnum"))
				sr.setComnum(indataObject.getString("comnum"));
			if (!indataObject.isNull("addcomnum"))
				sr.setAddcomnum(indataObject.getString("addcomnum"));

			if (!indataObject.isNull("xbnum"))
				sr.setXbnum(indataObject.getString("xbnum"));
			if (!indataObject.isNull("notxbnum"))
				sr.setXbnotnum(indataObject.getString("notxbnum"));

			if (!indataObject.isNull("yxnum"))
				sr.setYxnum(indataObject.getString("yxnum"));
			if (!indataObject.isNull("notyxnum"))
				sr.setYxnotnum(indataObject.getString("notyxnum"));

			if (!indataObject.isNull("pznum"))
				sr.setPznum(indataObject.getString("pznum"));
			if (!indataObject.isNull("addpznum"))
				sr.setAddpznum(indataObject.getString("addpznum"));

		} catch (Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}

	/**
	 * 通过车牌查询列表
	 * 
	 * @param strjson
	 * @return SearchCarNOReturn
	 */
	public static SearchCarNOReturn toSearchCarNOReturn(String strjson) {
		// Parses a plate-number lookup: on a non-100 status msg is required, otherwise only the
		// optional data.user object's uname and frame are read.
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
			// The failure branch comes first here; the test is the negation of the one the other
			// parsers use, with the same effect.
			if (!(100 == pr.getSys().getRet())) {
				pr.setMsg(json.getString("msg"));
			} else {
				// data is required on success, while user inside it is optional.
				JSONObject dataObject = json.getJSONObject("data");
				if (!dataObject.isNull("user")) {
					JSONObject opobj = dataObject.getJSONObject("user");
					if (!opobj.isNull("uname"))
						pr.setUname(opobj.getString("uname"));
					if (!opobj.isNull("frame"))
						pr.setFrame(opobj.getString("frame"));
				}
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
	public static SearchCarNOReturn toSearchCarStyleReturn(String strjson) {
		// Parses the car style tree: each data.carstyle entry is a brand with required brandlogo,
		// brand and bname, and its carlist entries become child items with required modelimg,
		// model and mname. The failure branch copies msg only when present.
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
				// Both data and its carstyle array are required on status 100.
				JSONObject dataObject = json.getJSONObject("data");
				JSONArray jsonArray = dataObject.getJSONArray("carstyle");
				for (int i = 0; i < jsonArray.length(); i++) {
					SearchCarNOItem item = new SearchCarNOItem();
					JSONObject objitem = jsonArray.getJSONObject(i);
					item.setBrandlogo(objitem.getString("brandlogo"));
					item.setBrand(objitem.getString("brand"));
					item.setBname(objitem.getString("bname"));
					// carlist is required for every brand, so a brand with no models must still
					// send an empty array.
					JSONArray smallJsonArray = objitem.getJSONArray("carlist");
					for (int j = 0; j < smallJsonArray.length(); j++) {
						SearchCarNOChildItem smallsrp = new SearchCarNOChildItem();
						JSONObject smallItem = smallJsonArray.getJSONObject(j);
						smallsrp.setModelimg(smallItem.getString("modelimg"));
						smallsrp.setModel(smallItem.getString("model"));
						smallsrp.setMname(smallItem.getString("mname"));
						item.getItems().add(smallsrp);
					}
					// A brand is added after all its children, so a failure inside carlist drops
					// that brand while keeping the brands before it.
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
	 * 查询车型列表
	 * 
	 * @param strjson
	 * @return SearchCarNOReturn
	 */
	public static SearchCarNOReturn toSaleSearchCarStyleReturn(String strjson) {
		// Same brand tree as toSearchCarStyleReturn, but each carlist entry holds a car array and
		// the children are one per car rather than one per model.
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
						JSONArray innerJsonArray = smallItem.getJSONArray("car");
						// Every car yields its own child that repeats the enclosing model's
						// modelimg, model and mname and adds carid and carname. A model with three
						// cars gives three children, and a model with an empty car array gives
						// none.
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
		// Parses two adviser groups from data, adv first and then dcc, each a titled DCCItem whose
		// members are DCCSmallItem objects. Both go into advItems, so index 0 is adv and index 1
		// is dcc. The failure branch requires msg.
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
				DCCItem advitem = new DCCItem();
				JSONObject advObject = dataObject.getJSONObject("adv");
				advitem.setTitle(advObject.getString("title"));
				JSONArray jsonArray = advObject.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					DCCSmallItem smallItem = new DCCSmallItem();
					JSONObject objitem = jsonArray.getJSONObject(i);
					// Every member key is required, and advpic is stored as wface.
					smallItem.setAdvid(objitem.getString("advid"));
					smallItem.setName(objitem.getString("name"));
					smallItem.setStatis(objitem.getString("statis"));
					smallItem.setNickName(objitem.getString("nickName"));
					smallItem.setWface(objitem.getString("advpic"));
					advitem.getItems().add(smallItem);
				}
				// The adv group is added before dcc is read, so when dcc is missing the result
				// keeps only the adv group and reports 30.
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
		// Parses a flat adviser list: each data entry becomes one DCCItem placed directly in
		// advItems, with no grouping and no title; all five keys are required.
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
				// msg is required on the failure branch.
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
		// Parses QR code records; total is not read from the JSON but set to the number of items
		// parsed. All seven keys of each entry are required.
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
				if (dataObject.length() > 0) {
					for (int i = 0; i < dataObject.length(); i++) {
						JSONObject item = dataObject.getJSONObject(i);
						GuestCodeListItem sri = new GuestCodeListItem();
						sri.setQrid(item.getInt("qrid"));
						sri.setUserid(item.getInt("userid"));
						sri.setRtype(item.getInt("rtype"));
						// dateline is read as a long, while qrid, userid and rtype are ints.
						sri.setDateline(item.getLong("dateline"));
						sri.setQrcode(item.getString("qrcode"));
						sri.setUname(item.getString("uname"));
						sri.setChepai(item.getString("chepai"));
						sr.getItems().add(sri);
					}
					// For three entries total becomes 3; an empty array or any non-100 status
					// gives 0, and that status path copies no msg.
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
		// Parses the reply after creating a QR code: data is one object, giving a single item in
		// the list. The failure branch requires msg.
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
				// This response uses the key qrId where the list response uses qrid, and it
				// carries no rtype, so that field keeps its default.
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
		// Parses graded customer records from data: optional total and revisitNum strings, a
		// required user object of counts, then up to three optional groupings, model, level and
		// time, each feeding its own list on the result.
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
				// total and revisitNum come from data here, not from the root, and are kept as
				// text.
				if (!dataObject.isNull("total"))
					sr.setTotal(dataObject.getString("total"));
				
				if (!dataObject.isNull("revisitNum"))
					sr.setRevisitNum(dataObject.getString("revisitNum"));
				
				// data.user is required even though its four keys are optional.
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
						// Group ids are the array index as text, so the first group gets "0".
						sri.setId(String.valueOf(i));
						// count and name are required in each model group, and count is stored as
						// text, so 5 becomes "5".
						sri.setNum(String.valueOf(item.getInt("count")));
						sri.setName(item.getString("name"));
						JSONArray smallJsonArray = item.getJSONArray("user");
						// A model group whose user array is empty is skipped and not added to
						// timeitems; a missing user key throws instead.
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
							// Model groups feed timeitems, in array order.
							sr.getTimeitems().add(sri);
						}
					}
				}
				if (!dataObject.isNull("level")) {
					// Level groups guard count, name and contact, and a group is added to
					// rankitems only when its user key is present and not null; an empty user
					// array still adds the group with no members.
					JSONArray levelArray = dataObject.getJSONArray("level");
					for (int k = 0; k < levelArray.length(); k++) {
						JSONObject item = levelArray.getJSONObject(k);
						GuestItem sri = new GuestItem();
						sri.setId(String.valueOf(k));
						if (!item.isNull("count"))
							sri.setNum(String.valueOf(item.getInt("count")));
						if (!item.isNull("name"))
							sri.setName(item.getString("name"));
						// contact is read as a number and stored as text, so 2 becomes "2".
						if (!item.isNull("contact"))
							sri.setContact(String.valueOf(item
									.getInt("contact")));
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
								// Level members may carry num, which model and time members never
								// read.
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
					// The time array yields a single GuestItem holding every entry. Its id is
					// reset on each pass, so after three entries it is "2"; with an empty array it
					// is never set, but the item is still added to allitems.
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
				// msg is required on the failure branch.
				sr.setMsg(json.getString("msg"));
			}
		} catch (Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}

	/**
	 * json与对象的转换工具类
	 * 
	 * @ClassName: JsonHelper
	 */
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
		try {
			// 如果返回数据是有BOM格式，去除BOM字符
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
						// Each regdate entry fills a GuestSmallItem with ten optional fields;
						// phone is stored as tel and wface as faceurl.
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
					// The regdate array produces one GuestItem whose id ends as the last index,
					// such as "4" for five entries; it is added to allitems even when the array is
					// empty.
					sr.getAllitems().add(allsri);
				}
				// satime follows the same single-group pattern and feeds satimeitems.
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
					sr.getSatimeitems().add(allsri);
				}
				// lasttime follows the same pattern again and feeds genjinitems.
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
					sr.getGenjinitems().add(allsri);
				}
				// baoyang is grouped differently: each array entry is its own GuestItem with its
				// index as id, an optional count and name, and a required user array of members.
				if (!(infoobj.isNull("baoyang"))) {
					// 实例化JSONArray
					JSONArray regeObject = infoobj.getJSONArray("baoyang");
					// 循环获取所有itens
					for (int i = 0; i < regeObject.length(); i++) {
						// 实例化GuestItem
						GuestItem bindsri = new GuestItem();
						bindsri.setId(i + "");
						// 实例化regeti并从集合中取得值用于填装
						JSONObject regeti = regeObject.getJSONObject(i);
						if (!(regeti.isNull("count"))) {
							// count is read as an int and turned into text by concatenation, so 7
							// becomes "7".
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
						// baoyang groups go to baoyangitems in array order, each added after all
						// its members.
						sr.getBaoyangitems().add(bindsri);
					}
				}
				// safe entries are grouped like baoyang entries, with a required user array in
				// each.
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
						// safe groups go to xubaoitems.
						sr.getXubaoitems().add(registersri);
					}
				}
				// loss entries are grouped the same way again.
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
						// loss groups are appended to the same xubaoitems list, after any safe
						// groups, so one list can hold both.
						sr.getXubaoitems().add(registersri);
					}
				}
			} else {
				// 提示
				sr.setMsg(json.getString("msg"));
			}
		} catch (Exception ex) {
			// A failure in any section keeps the groups added by earlier sections; the sections
			// are read in the order regdate, satime, lasttime, baoyang, safe, loss.
			sr.setMsg(ex.getMessage());
			sr.setRet(30);
		}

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

				// On status 100 every field of data is optional; a non-100 status leaves the
				// result with only its status and no msg, since this method has no failure branch.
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

				// The key logCount with a capital C fills logcount.
				if (!infoobj.isNull("logCount")) {
					sr.setLogcount(infoobj.getString("logCount"));
				}

				// Each logArr entry becomes a FixRecord with addtime as its time plus name and
				// content; records are added in array order.
				if (!infoobj.isNull("logArr")) {
					JSONArray smallObj = infoobj.getJSONArray("logArr");
					for (int i = 0; i < smallObj.length(); i++) {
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
					// lastInterflow is read as a long, while wuid and price below are ints; a
					// non-numeric value in any of them stops the remaining fields.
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
					// asknum fills bcnum and dynum fills dynum, both read as ints and stored as
					// text, so 12 becomes "12".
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
					// licensetime goes through setLicenstime.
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
			sr.setMsg(ex.getMessage());
			sr.setRet(30);
		}
		return sr;
	}

	// Converters that parse JSON text into report, guest, winner, fix-record and prize return objects.
	// 车商资料(客户中心)
	public static GuestDataReturn toSuperGuestDataReturn(String strjson) {
		// Parses customer details from another response shape into the same GuestDataReturn. Key
		// names differ from toGuestDataReturn: gccount fills bcnum, dycount fills dynum and
		// yycount fills yxcount, and all are read as strings. Every field is optional, and there
		// is no failure branch.
		GuestDataReturn sr = new GuestDataReturn();
		JSONObject json;
		try {
			if (strjson != null && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{")&&!strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}

			json = new JSONObject(strjson);
			sr.setSys(toSystemReturn(strjson));

			if ( 100 == sr.getSys().getRet()) {
				JSONObject dataObject = json.getJSONObject("data");
				// hascar is read from the root, not from data.
				if (!json.isNull("hascar")) {
					sr.setHascar(json.getString("hascar"));
				}
				if (!dataObject.isNull("wface")) {
					sr.setFaceurl(dataObject.getString("wface"));
				}
				if (!dataObject.isNull("wxname")) {
					sr.setWxname(dataObject.getString("wxname"));
				}
				if (!dataObject.isNull("name")) {
					sr.setName(dataObject.getString("name"));
				}
				if (!dataObject.isNull("tel")) {
					// tel is stored as phone here.
					sr.setPhone(dataObject.getString("tel"));
				}
				if (!dataObject.isNull("addtime")) {
					sr.setAddtime(dataObject.getString("addtime"));
				}
				if (!dataObject.isNull("gccount")) {
					sr.setBcnum(dataObject.getString("gccount"));
				}
				if (!dataObject.isNull("dycount")) {
					sr.setDynum(dataObject.getString("dycount"));
				}
				if (!dataObject.isNull("xbcount")) {
					sr.setXbcount(dataObject.getString("xbcount"));
				}
				if (!dataObject.isNull("yycount")) {
					sr.setYxcount(dataObject.getString("yycount"));
				}
				if (!dataObject.isNull("selluid")) {
					sr.setSelluid(dataObject.getString("selluid"));
				}
				if (!dataObject.isNull("afteruid")) {
					sr.setAfteruid(dataObject.getString("afteruid"));
				}
				if (!dataObject.isNull("logcount")) {
					sr.setLogcount(dataObject.getString("logcount"));
				}
				if (!dataObject.isNull("logcontent")) {
					// logcontent fills log.
					sr.setLog(dataObject.getString("logcontent"));
				}
				if (!dataObject.isNull("comcount")) {
					sr.setComnum(dataObject.getString("comcount"));
				}
				if (!dataObject.isNull("price")) {
					// price fills superPrice here and pzcount further down, so both fields carry
					// the same text.
					sr.setSuperPrice(dataObject.getString("price"));
				}
				if (!dataObject.isNull("chepai")) {
					sr.setChepai(dataObject.getString("chepai")); //车牌
				}
				if (!dataObject.isNull("frame")) {
					sr.setFrame(dataObject.getString("frame")); //车架号
				}
				if (!dataObject.isNull("buytime")) {
					sr.setBuytime(dataObject.getString("buytime")); //购买时间
				}
				if (!dataObject.isNull("modelname")) {
					sr.setModelname(dataObject.getString("modelname")); //名称
				}
				if (!dataObject.isNull("baoyangkm")) {
					sr.setBaoyangkm(dataObject.getString("baoyangkm")); //保养里程
				}
				if (!dataObject.isNull("baoyang")) {
					sr.setBaoyang(dataObject.getString("baoyang")); //保养
				}
				if (!dataObject.isNull("baoyangtime")) {
					sr.setBaoyangtime(dataObject.getString("baoyangtime")); //保养时间
				}
				if (!dataObject.isNull("xubao")) {
					sr.setXubao(dataObject.getString("xubao")); //续保时间
				}
				if (!dataObject.isNull("nianjian")) {
					sr.setNianjian(dataObject.getString("nianjian")); //年检
				}
				if (!dataObject.isNull("nianjiantime")) {
					sr.setNianjiantime(dataObject.getString("nianjiantime")); //年检时间
				}
				if (!dataObject.isNull("jiazhao")) {
					sr.setJiazhao(dataObject.getString("jiazhao")); //驾照识别号
				}
				if (!dataObject.isNull("drivertype")) {
					sr.setDrivertype(dataObject.getString("drivertype")); //驾照类型
				}
				if (!dataObject.isNull("licensetime")) {
					sr.setLicenstime(dataObject.getString("licensetime")); //发证日期
				}
				if (!dataObject.isNull("lastsafetime")) {
					sr.setLastsafetime(dataObject.getString("lastsafetime")); //上次安全时间
				}
				if (!dataObject.isNull("totalrun")) {
					sr.setTotalrun(dataObject.getString("totalrun")); //总行驶
				}
				if (!dataObject.isNull("price")) {
					sr.setPzcount(dataObject.getString("price"));
				}
				if (!dataObject.isNull("lastInterflow")) {
					// lastInterflow is a long, as in toGuestDataReturn.
					sr.setLastInterflow(dataObject.getLong("lastInterflow")); //上次互动
				}
				if (!dataObject.isNull("advisorid")) {
					sr.setAdvisorid(dataObject.getString("advisorid"));
				}
				if (!dataObject.isNull("customerType")) {
					sr.setCustomerType(dataObject.getString("customerType")); //客户身份
				}
                if (!dataObject.isNull("modelid")) {
                    sr.setModelid(dataObject.getString("modelid"));
                }
                if (!dataObject.isNull("statusType")) {
                    sr.setStatusType(dataObject.getString("statusType"));
                }
                if (!dataObject.isNull("remarks")) {
                    sr.setRemarks(dataObject.getString("remarks")); //备注信息
                }
                if (!dataObject.isNull("couponcount")) {
                    sr.setCouponcount(dataObject.getString("couponcount")); //优惠券张数
                }
                if (!dataObject.isNull("status")) {
                    sr.setStatus(dataObject.getString("status")); //客户状态
                }
                if (!dataObject.isNull("diqu")) {
                    sr.setDiqu(dataObject.getString("diqu")); //客户地区
                }
                if (!dataObject.isNull("wx_id")) {
                    sr.setWx_id(dataObject.getString("wx_id")); //微信号
                }
                if (!dataObject.isNull("regtype")) {
                    sr.setRegtype(dataObject.getString("regtype")); //注册途径
                }
                if (!dataObject.isNull("regdate")) {
                    sr.setRegdate(dataObject.getString("regdate")); //注册时间
                }
			}

		} catch (Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}

	public static WinnerReturn toWinnerReturn(String strjson) {
		// Parses prize winners: each data entry is a WinnerItem with required uid, name and price
		// and a required clist of prize records, each of whose eleven keys is required. The
		// failure branch requires msg.
		WinnerReturn sr = new WinnerReturn();
		JSONObject json;
		try {
			if (strjson != null && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{")&&!strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}

			json = new JSONObject(strjson);
			sr.setSys(toSystemReturn(strjson));

			if ( 100 == sr.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					JSONObject item = dataObject.getJSONObject(i);
					WinnerItem sri = new WinnerItem();
					if (!item.isNull("wid")) {
						sri.setWid(item.getString("wid"));
					}
					if (!item.isNull("wface")) {
						sri.setFaceurl(item.getString("wface"));
					}
					if (!item.isNull("tel")) {
						sri.setTel(item.getString("tel"));
					}
					// uid and price are ints; wid, wface and tel are the only optional winner
					// keys.
					sri.setUid(item.getInt("uid"));
					sri.setName(item.getString("name"));
					sri.setPrice(item.getInt("price"));
					// Each winner item is marked with itemType 1.
					sri.setItemType(1);

					JSONArray smallJsonArray = item.getJSONArray("clist");
					for (int j = 0; j < smallJsonArray.length(); j++) {
						JSONObject smallItem = smallJsonArray.getJSONObject(j);
						WinnerSmallItem smallWinnerSmallItem = new WinnerSmallItem();
						// Prize records hold every value as text, including price and the ids.
						smallWinnerSmallItem.setId(smallItem.getString("id"));
						smallWinnerSmallItem.setLimittime(smallItem
								.getString("limittime"));
						smallWinnerSmallItem.setReceivetime(smallItem
								.getString("receivetime"));
						smallWinnerSmallItem
								.setCode(smallItem.getString("code"));
						smallWinnerSmallItem.setStatus(smallItem
								.getString("status"));
						smallWinnerSmallItem.setUstate(smallItem
								.getString("ustate"));
						smallWinnerSmallItem.setLotnum(smallItem
								.getString("lotnum"));
						smallWinnerSmallItem
								.setPrice(smallItem.getString("price"));
						smallWinnerSmallItem.setPtypeid(smallItem
								.getString("ptypeid"));
						smallWinnerSmallItem.setRules(smallItem
								.getString("rules"));
						smallWinnerSmallItem
								.setPname(smallItem.getString("pname"));

						sri.getItems().add(smallWinnerSmallItem);
					}
					sr.getItems().add(sri);
				}

				// total is required and read after the loop; a missing total keeps the winners
				// already added but still reports 30.
				sr.setTotal(json.getInt("total"));
				return sr;
			} else {
				sr.setMsg(json.getString("msg"));
			}

		} catch (Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}

	public static GuestVisitReturn toGuestVisitReturn(String strjson) {
		// Parses revisit groups: each data entry has a required count and name and a user array
		// whose members have six required string keys; groups are marked itemType 1.
		GuestVisitReturn sr = new GuestVisitReturn();
		JSONObject json;
		try {
			if (strjson != null && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{")&&!strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}

			json = new JSONObject(strjson);
			sr.setSys(toSystemReturn(strjson));

			if ( 100 == sr.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					JSONObject item = dataObject.getJSONObject(i);
					GuestVisitItem sri = new GuestVisitItem();
					sri.setCount(item.getInt("count"));
					sri.setName(item.getString("name"));
					sri.setItemType(1);

					JSONArray smallJsonArray = item.getJSONArray("user");
					for (int j = 0; j < smallJsonArray.length(); j++) {
						JSONObject smallItem = smallJsonArray.getJSONObject(j);
						GuestVisitSmallItem smallWinnerSmallItem = new GuestVisitSmallItem();
						smallWinnerSmallItem.setUid(smallItem
								.getString("uid"));
						smallWinnerSmallItem
								.setName(smallItem.getString("name"));
						smallWinnerSmallItem
								.setTel(smallItem.getString("tel"));
						smallWinnerSmallItem
								.setLog(smallItem.getString("log"));
						smallWinnerSmallItem.setRevisit(smallItem
								.getString("revisit"));
						smallWinnerSmallItem.setWface(smallItem
								.getString("wface"));

						sri.getItems().add(smallWinnerSmallItem);
					}
					sr.getItems().add(sri);
				}

				// Returns early on success; on failure msg is optional.
				return sr;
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
	 * FixRecord获取列表
	 */
	public static FixRecordReturn toFixRecordReturn(String strjson) {
		// Parses fix records: each data element, cast to an object, must have prefix, content,
		// time and name, and total is required after the loop.
		FixRecordReturn sr = new FixRecordReturn();
		JSONObject json;
		try {
			if (strjson != null && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{")&&!strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}

			json = new JSONObject(strjson);
			sr.setSys(toSystemReturn(strjson));

			if ( 100 == sr.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					// A non-object element raises ClassCastException, which the catch reports as
					// 30.
					JSONObject jsonObject = (JSONObject)dataObject.get(i);
					FixRecord fixRecord = new FixRecord();
					fixRecord.setPrefix(jsonObject.getString("prefix"));
					fixRecord.setContent(jsonObject.getString("content"));
					fixRecord.setTime(jsonObject.getString("time"));
					fixRecord.setName(jsonObject.getString("name"));
					sr.getItems().add(fixRecord);
				}
				sr.setTotal(json.getInt("total"));
				return sr;
			} else {
				sr.setMsg(json.getString("msg"));
			}

		} catch (Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}

	public static FixRecordReturn toSaleWorkBenchPriceEnquiryDialogListReturn(String strjson) {
		// Reuses FixRecordReturn for quote dialog lines: only content is taken from each element,
		// and total is required after the loop.
		FixRecordReturn sr = new FixRecordReturn();
		JSONObject json;
		try {
			if (strjson != null && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{")&&!strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}

			json = new JSONObject(strjson);
			sr.setSys(toSystemReturn(strjson));

			if ( 100 == sr.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					JSONObject jsonObject = (JSONObject)dataObject.get(i);
					FixRecord fixRecord = new FixRecord();
					fixRecord.setContent(jsonObject.getString("content"));
					sr.getItems().add(fixRecord);
				}
				sr.setTotal(json.getInt("total"));
				return sr;
			} else {
				sr.setMsg(json.getString("msg"));
			}

		} catch (Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}


	public static GuestPrizeReturn toGuestPrizeReturn(String strjson) {
		// Parses one customer's prizes: every data entry becomes a WinnerSmallItem under a single
		// WinnerItem, which is added even when the array is empty. All eleven keys are required
		// and total is required.
		GuestPrizeReturn sr = new GuestPrizeReturn();
		JSONObject json;
		try {
			if (strjson != null && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{")&&!strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}

			json = new JSONObject(strjson);
			sr.setSys(toSystemReturn(strjson));

			if ( 100 == sr.getSys().getRet()) {
				WinnerItem sri = new WinnerItem();
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					JSONObject smallItem = dataObject.getJSONObject(i);
					WinnerSmallItem  smallWinnerSmallItem = new WinnerSmallItem();
					smallWinnerSmallItem.setPtypeid(smallItem
							.getString("ptypeid"));
					smallWinnerSmallItem.setId(smallItem
							.getString("id"));
					smallWinnerSmallItem.setReceivetime(smallItem
							.getString("receivetime"));
					smallWinnerSmallItem.setPrice(smallItem
							.getString("price"));
					smallWinnerSmallItem.setStatus(smallItem
							.getString("status"));
					smallWinnerSmallItem.setPname(smallItem
							.getString("pname"));
					smallWinnerSmallItem.setLotnum(smallItem
							.getString("lotnum"));
					smallWinnerSmallItem.setUstate(smallItem
							.getString("ustate"));
					smallWinnerSmallItem.setCode(smallItem
							.getString("code"));
					smallWinnerSmallItem.setLimittime(smallItem
							.getString("limittime"));
					smallWinnerSmallItem.setRules(smallItem
							.getString("rules"));
					sri.getItems().add(smallWinnerSmallItem);
				}
				// The one WinnerItem is added after the loop, so a failing entry leaves the result
				// with no items at all.
				sr.getItems().add(sri);
				sr.setTotal(json.getInt("total"));
				return sr;
			} else {
				sr.setMsg(json.getString("msg"));
			}

		} catch (Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}

	public static DataSaleReportReturn toReportDataReportReturn(String strjson) {
		// Parses a three-level sales data report: periods in data, each with optional time, date
		// and reportStatus and a required report array of mid items, each of which must have a ch
		// array of child items.
		DataSaleReportReturn sr = new DataSaleReportReturn();
		JSONObject json;
		try {
			if (strjson != null && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{")&&!strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}

			json = new JSONObject(strjson);
			sr.setSys(toSystemReturn(strjson));

			if ( 100 == sr.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					JSONObject item = dataObject.getJSONObject(i);
					DataSaleReportItem sri = new DataSaleReportItem();
					if (!item.isNull("time")) {
						sri.setTime(item.getString("time"));
					}

					if (!item.isNull("date")) {
						sri.setDate(item.getString("date"));
					}

					if (!item.isNull("reportStatus")) {
						// reportStatus on a period is an int; the other period values are text.
						sri.setReportStatus(item.getInt("reportStatus"));
					}

					JSONArray midJsonArray =item.getJSONArray("report");
					for (int m = 0; m < midJsonArray.length(); m++) {
						JSONObject midItem = midJsonArray.getJSONObject(m);
						DataSaleReportMidItem middle = new DataSaleReportMidItem();
						if (!midItem.isNull("id")) {
							middle.setId(midItem.getString("id"));
						}
						if (!midItem.isNull("name")) {
							middle.setName(midItem.getString("name"));
						}
						if (!midItem.isNull("num")) {
							middle.setNum(midItem.getString("num"));
						}
						if (!midItem.isNull("isInteger")) {
							middle.setIsInteger(midItem.getString("isInteger"));
						}
						if (!midItem.isNull("unit")) {
							middle.setUnit(midItem.getString("unit"));
						}
						if (!midItem.isNull("mnum")) {
							middle.setMnum(midItem.getString("mnum"));
						}

                        if (!midItem.isNull("task")) {
                            middle.setTask(midItem.getString("task"));
                        }

						// ch is required; hasChildren is true for a non-empty array and false for
						// an empty one.
						JSONArray smallJsonArray = midItem
								.getJSONArray("ch");
						if (smallJsonArray.length()>0){
							middle.setHasChildren(true);
							for (int j = 0; j < smallJsonArray.length(); j++) {
								JSONObject smallItem = smallJsonArray
										.getJSONObject(j);
								DataSaleReportSmallItem smallAfterSaleReportItem = new DataSaleReportSmallItem();
								if (!smallItem.isNull("id")) {
									smallAfterSaleReportItem.setId(smallItem.getString("id"));
								}
								if (!smallItem.isNull("name")) {
									smallAfterSaleReportItem.setName(smallItem.getString("name"));
								}
								if (!smallItem.isNull("project")) {
									// When both name and project are present, project wins because
									// it is set second.
									smallAfterSaleReportItem.setName(smallItem.getString("project"));
								}
								if (!smallItem.isNull("num")) {
									smallAfterSaleReportItem.setNum(smallItem.getString("num"));
								}
								if (!smallItem.isNull("isInteger")) {
									smallAfterSaleReportItem.setIsInteger(smallItem.getString("isInteger"));
								}
								if (!smallItem.isNull("unit")) {
									smallAfterSaleReportItem.setUnit(smallItem.getString("unit"));
								}
								if (!smallItem.isNull("mnum")) {
									smallAfterSaleReportItem.setMnum(smallItem.getString("mnum"));
								}
								if (!smallItem.isNull("isSum")) {
									// isSum, when present, replaces mnum with its own value.
									smallAfterSaleReportItem.setMnum(smallItem.getString("isSum"));
								}
                                if (!smallItem.isNull("task")) {
                                    smallAfterSaleReportItem.setTask(smallItem.getString("task"));
                                }

								middle.getItems().add(smallAfterSaleReportItem);
							}
						}else{
							middle.setHasChildren(false);
						}


						// Mid items are added to their period after their children, and periods
						// after all their mid items.
						sri.getItems().add(middle);
					}
					sr.getItems().add(sri);
				}

				// The root reportStatus, total and nexttime are read after the periods and are
				// optional.
				if (!json.isNull("reportStatus")) {
					sr.setReportStatus(json.getInt("reportStatus"));
				}

				if (!json.isNull("total")) {
					sr.setTotal(json.getInt("total"));
				}

				if (!json.isNull("nexttime")) {
					sr.setNexttime(json.getString("nexttime"));
				}
				return sr;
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
	 * 获得售后报表返回
	 */
	public static AfterSaleReportReturn toAfterSaleReportReturn(String strjson) {
		// Parses the after-sales report: each data entry is an AfterSaleReportItem with optional
		// fields and a required ch array of children. The failure branch copies msg only when
		// present.
		AfterSaleReportReturn sr = new AfterSaleReportReturn();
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
					AfterSaleReportItem sri = new AfterSaleReportItem();
					if (!item.isNull("id")) {
						sri.setId(item.getString("id"));
					}
					if (!item.isNull("name")) {
						sri.setName(item.getString("name"));
					}
					// project overrides name when both are present, for items and children alike.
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
					// For a top-level item, a present isSum sets mnum to "0" whatever isSum holds,
					// while for children below it copies isSum's own value into mnum.
					if(!item.isNull("isSum")){
						sri.setMnum("0");
					}
					if(!item.isNull("task")){
						sri.setTask(item.getString("task"));
					}
					
					JSONArray smallJsonArray = item.getJSONArray("ch");
					// A non-empty ch marks the item as having children and fills them; an empty
					// one sets hasChildren false.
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

				// maketime is read as a long, and reportStatus as an int, both optional and read
				// after all items.
				if (!json.isNull("maketime")) {
					sr.setMaketime(json.getLong("maketime"));
				}
				if(!json.isNull("reportStatus")){
					sr.setReportStatus(json.getInt("reportStatus"));
				}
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
	 * 获得报表返回
	 */
	public static ReportReturn toReportReturn(String strjson) {
		// Parses report lists by date: each data entry must have date and a numeric time, and a
		// list whose entries need name, num, dateline and unit. The failure branch requires msg.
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
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					ReportListItem srp = new ReportListItem();
					JSONObject item = dataObject.getJSONObject(i);
					srp.setDate(item.getString("date"));
					// time is read as a long, while each inner dateline is kept as text.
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
		// Parses price inquiry items, every key optional. Many keys land in differently named
		// setters: username and tel become the asking user's name and tel, carname becomes
		// car_name, wface becomes faceurl and log becomes mark.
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
					

					if(!item.isNull("source")){
						sri.setSource(item.getString("source"));
					}
					if(!item.isNull("isrob")){
						// isrob is an int and lastInterflow a long; all other fields are text.
						sri.setIsrob(item.getInt("isrob"));
					}
					
					if (!item.isNull("addtime")) {
						sri.setAddtime(item.getString("addtime"));
					}
					
					if (!item.isNull("wxname")) {
						sri.setWxname(item.getString("wxname"));
					}
					if(!item.isNull("wface")){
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
					// chengyuan is read a second time with the same key, so the value stays the
					// same.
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
				// total is required and read after all items, so a missing total leaves the items
				// in place and reports 30.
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
		// Same item type as toSaleWorkBenchPriceEnquiryListReturn, but statusString is derived
		// from the status text rather than read from the JSON.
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

					if (!item.isNull("status")) {
						sri.setStatus(item.getString("status"));
						// Three status texts map to codes: 待处理 gives "0", 已报价 gives "1" and 无效询价
						// gives "2"; any other text leaves statusString unset.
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
				// total is required after the loop, as in the list parser above.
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
	 * Static methods that parse JSON response strings into their return model objects.
	 * The system status of each response is read through toSystemReturn.
	 */
	public static SaleWorkBenchDriveAppointListReturn toSaleWorkBenchDriveAppointListReturn(String strjson) {
		// Each entry is a SaleWorkBenchDriveAppointListItem whose status text is first mapped to a
		// code, after which two later keys may overwrite that code. total is required after the
		// loop, and msg is required on failure.
		SaleWorkBenchDriveAppointListReturn sr = new SaleWorkBenchDriveAppointListReturn();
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
					SaleWorkBenchDriveAppointListItem sri = new SaleWorkBenchDriveAppointListItem();

					if(!item.isNull("id")){sri.setId(item.getString("id"));}
					if(!item.isNull("uid")){sri.setUid(item.getString("uid"));}
					if(!item.isNull("wid")){sri.setWid(item.getString("wid"));}
					if(!item.isNull("wface")){sri.setFaceurl(item.getString("wface"));}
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
						// The mapping is 待处理 to "0", 无效预约 to "1", 已确认 to "2", 未到店 to "3" and 已到店
						// to "4"; unknown text leaves the code unset.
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
					// A present statusString replaces the mapped code, and a present isreadString,
					// read further down, replaces it again, so the last of the three wins.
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
					// lastInterflow is read a second time with the same result.
					if(!item.isNull("lastInterflow")){sri.setLastInterflow(item.getLong("lastInterflow"));}
					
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
	
	public static DealerReportTeamMessageListReturn toteamMessageListReturn(String strjson) {
		// Parses team messages: total is required and read before data, senddate, sendtype,
		// content and msgto are required in each entry, and msgfrom is optional.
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
				sr.setTotal(json.getInt("total"));
				JSONArray dataObject = json.getJSONArray("data");
				for(int i = 0;i < dataObject.length();i ++){
					JSONObject item = dataObject.getJSONObject(i);
					DealerReportTeamMessageListItem sri = new DealerReportTeamMessageListItem();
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
		// Parses complaints into SaleWorkBenchCommentListItem, mapping time to date, advidname to
		// model, feedback to content, phone to tel, status to pleased and statusString to
		// pleaseString. Every key is required.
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
				// total is read before data, so it is set even when an entry later fails.
				sr.setTotal(json.getInt("total"));
				JSONArray dataObject = json.getJSONArray("data");
				for(int i = 0;i < dataObject.length();i ++){
					JSONObject item = dataObject.getJSONObject(i);
					SaleWorkBenchCommentListItem sri = new SaleWorkBenchCommentListItem();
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
		// Parses rescue requests; every key of each entry is a required string, including the
		// location values longitude, latitude and precision, and total is read before the array.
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
		// Parses sales comments; each entry needs all ten keys, wface is stored as faceurl, and
		// total is required after the loop.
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
		// Parses service comments from data.list, a nested list unlike the sales version, while
		// total still comes from the root.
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
					sri.setDate(item.getString("date"));
					sri.setModel(item.getString("model"));
					sri.setChepai(item.getString("chepai"));
					sri.setContent(item.getString("content"));
					if(!item.isNull("tel")){sri.setTel(item.getString("tel"));}
					// advname overrides advidname, and uname overrides name, when both are
					// present.
					if(!item.isNull("advidname")){sri.setAdvname(item.getString("advidname"));}
					if(!item.isNull("advname")){sri.setAdvname(item.getString("advname"));}
					if(!item.isNull("name")){sri.setName(item.getString("name"));}
					if(!item.isNull("uname")){sri.setName(item.getString("uname"));}
					if(!item.isNull("wface")){sri.setFaceurl(item.getString("wface"));}
					sri.setUid(item.getString("uid"));
					// The level value is stored as pleaseString.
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
		// Same nested data.list shape as the service parser; wid is required here and advname is
		// optional.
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
	
	/**
	 * Parses feedback chat lines and marks each as type 1 or 3 by comparing its sender with the
	 * current user as reported by CSTNet.getUserID(context).
	 */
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
					sri.setAuid(item.getLong("auid"));					//唯一ID
					sri.setContent(item.getString("content"));			//聊天信息
					sri.setDateline(item.getString("dateline"));		//留言时间
					// day is read as a long and stored as text, so 7 becomes "7", while month and
					// year are read as text directly.
					sri.setDay(item.getLong("day") + "");
					sri.setMonth(item.getString("month"));
					sri.setYear(item.getString("year"));
					sri.setSuid(item.getLong("suid"));					//顾问或用户ID
					// suid is stored as a long but compared as an int; an entry whose suid equals
					// the id CSTNet reports gets type 1, any other gets type 3.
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
	
	/**
	 * Reports only the status of a feedback submission; on failure msg is optional.
	 */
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
			
			if(100 == sr.getSys().getRet()) {
				// only checks that "data" is an array
				json.getJSONArray("data");
			}else {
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

	 
	/**
	 * 构建聊天列表
	 */
	public static ChatMessageListReturn toChatMessageListReturn(String strjson) {
		// Parses the chat conversation list with optional fields per entry; total is required on
		// success, and on failure both errcode and msg are required.
		ChatMessageListReturn sr = new ChatMessageListReturn();
		try {
			if (strjson != null && strjson.startsWith("\ufeff")) { // BOM
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{") && !strjson.trim().endsWith("}")) {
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
					ChatMessageItem sri = new ChatMessageItem();
					
					if(!item.isNull("content")){
						sri.setContent(item.getString("content"));
					}
					
					if(!item.isNull("timestamp")){
						// timestamp fills both timestamp and lastInterflow with the same long
						// value.
						sri.setTimestamp(item.getLong("timestamp"));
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
				sr.setTotal(json.getInt("total"));
			}else{
				// errcode is read before msg, so when errcode is missing msg is never copied and
				// the result reports 30.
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
	 * 构建聊天记录列表
	 */
	public static ChatBackReturn toChatBackReturn(String strjson,Context context) {
		// Parses chat history: auid, content, dateline and timestamp are required in each entry
		// and the rest are optional, with a message type chosen first from fromid and then from
		// type.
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
					
					sri.setAuid(item.getInt("auid"));
					if(!item.isNull("fromid")){
						sri.setFromid(item.getInt("fromid"));
						// fromid 0 gives type 1, any other value gives type 3.
						if(item.getInt("fromid") == 0){
							sri.setMessageType(1);
						}else{
							sri.setMessageType(3);
						}
					}
					
					if(!item.isNull("price")){
						sri.setPrice(item.getString("price"));
					}
					
					// type, when present, overrides the choice from fromid: type 1 gives 1,
					// anything else gives 3, so an entry with fromid 0 and type 2 ends as 3.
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
					// timestamp is read as a long and kept as its decimal text.
					sri.setTimestamp(String.valueOf(item.getLong("timestamp")));
					sr.getItems().add(sri);
				}
			}else{
				// As in the list parser, errcode is required before msg on failure.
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
		// Parses the version check: on success data supplies msg, url and the integer version, all
		// required; on failure the root msg is required.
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
				// The msg from data is stored in the same field that carries error messages on
				// other paths.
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
		// Reuses UpdateReturn for the bind and remind strings from data, both required on success.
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
		// Parses the HeXiao record list: each entry's name, number, advname and datetime are
		// optional, total is required after the loop, and msg is optional on failure.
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
			heXiaoRecordReturn.setSys(toSystemReturn(strjson));
			if(100 == heXiaoRecordReturn.getSys().getRet()){
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					JSONObject item = dataObject.getJSONObject(i);
					// Entries are inner-class instances created through the return object, so each
					// one is bound to this result.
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
		// Parses one HeXiao detail object into a HeXiaoDetaisEnquiry, every field optional, and
		// attaches it through setEnquiry after all fields are read.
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
		// Reports the status of a HeXiao check; data must be an object on success, and msg is
		// optional on failure.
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
		// Parses the ErShouChe list into inner-class entities with ten optional string fields;
		// total is required after the loop.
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
	
	public static ErShouCheFollowReturn toErShouCheFollowReturn(String strjson){
		// Parses ErShouChe follow-up records with name, addtime and content, each optional; total
		// is required after the loop.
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
	public static JKBMReturn toJKBMReturn(String strjson){
		// Parses the JKBM list into inner-class entities; the root total is required after the
		// loop.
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
					// Each entry's own total fills the entity's total as text, apart from the root
					// total read as an int after the loop.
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

	/**
	 * JSON辅助类
	 */
	/**
	 * 解析优惠券列表返回消息
	 * 
	 * @param strjson
	 *            内容
	 * @return 优惠券列表返回消息
	 */
	public static YouHuiQuanReturn toYouHuiQuanReturn(String strjson) {
		// Parses the YouHuiQuan list; the brace gate sits inside an else block but behaves like
		// the other parsers' gate.
		YouHuiQuanReturn youHuiQuanReturn = new YouHuiQuanReturn();
		try {
			if (null != strjson && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);
			} else {
				if (!strjson.trim().startsWith("{")
						&& !strjson.trim().endsWith("}")) {
					youHuiQuanReturn.setMsg("亲，当前网络不给力哦！");
					youHuiQuanReturn.getSys().setRet(0);
					return youHuiQuanReturn;
				}
			}
			JSONObject json = new JSONObject(strjson);
			youHuiQuanReturn.setSys(JsonHelper.toSystemReturn(strjson));
			if (100 == youHuiQuanReturn.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				// hri and item are declared once and reassigned in each pass; every pass creates a
				// new entity, so entries never share one.
				YouHuiQuanReturn.YouHuiQuanEntity hri;
				JSONObject item;
				// 得到数组的元素，属于JSONObject操作
				for (int i = 0; i < dataObject.length(); i++) {
					item = dataObject.getJSONObject(i);
					hri = youHuiQuanReturn.new YouHuiQuanEntity();
					if (!item.isNull("id")) {
						hri.setId(item.getString("id"));
					}
					if (!item.isNull("title")) {
						hri.setTitle(item.getString("title"));
					}
					if (!item.isNull("description")) {
						hri.setDescription(item.getString("description"));
					}
					if (!item.isNull("atype")) {
						hri.setAtype(item.getString("atype"));
					}
					if (!item.isNull("picurl")) {
						hri.setPicurl(item.getString("picurl"));
					}
					if (!item.isNull("youxiao")) {
						hri.setYouxiao(item.getString("youxiao"));
					}
					if (!item.isNull("tnum")) {
						hri.setTnum(item.getString("tnum"));
					}
					if (!item.isNull("snum")) {
						hri.setSnum(item.getString("snum"));
					}
					if (!item.isNull("deadline")) {
						hri.setDeadline(item.getString("deadline"));
					}
					youHuiQuanReturn.getYouHuiQuanEntities().add(hri);
				}
				// total is required after the loop.
				youHuiQuanReturn.setTotal(json.getInt("total"));
			} else {
				if (!json.isNull("msg")) {
					youHuiQuanReturn.setMsg(json.getString("msg"));
				}
			}
		} catch (Exception e) {
			youHuiQuanReturn.setMsg(e.getMessage());
			youHuiQuanReturn.setRet(30);
		}
		return youHuiQuanReturn;
	}

	/**
	 * 解析文章列表返回消息
	 * 
	 * @param strjson
	 *            内容
	 * @return 文章列表返回消息
	 */
	public static TuwenReturn toTuWenReturn(String strjson) {
		// Parses the TuWen list with six optional fields per entry, and total is required after
		// the loop.
		TuwenReturn tuwenReturn = new TuwenReturn();
		try {
			if (null != strjson && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);
			} else {
				if (!strjson.trim().startsWith("{")
						&& !strjson.trim().endsWith("}")) {
					tuwenReturn.setMsg("亲，当前网络不给力哦！");
					tuwenReturn.getSys().setRet(0);
					return tuwenReturn;
				}
			}
			JSONObject json = new JSONObject(strjson);
			tuwenReturn.setSys(JsonHelper.toSystemReturn(strjson));
			if (100 == tuwenReturn.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				TuwenReturn.TuwenEntity hri;
				JSONObject item;
				// 得到数组的元素，属于JSONObject操作
				for (int i = 0; i < dataObject.length(); i++) {
					item = dataObject.getJSONObject(i);
					hri = tuwenReturn.new TuwenEntity();
					if (!item.isNull("id")) {
						hri.setId(item.getString("id"));
					}
					if (!item.isNull("title")) {
						hri.setTitle(item.getString("title"));
					}
					if (!item.isNull("description")) {
						hri.setDescription(item.getString("description"));
					}
					if (!item.isNull("atype")) {
						hri.setAtype(item.getString("atype"));
					}
					if (!item.isNull("dateline")) {
						hri.setDateline(item.getString("dateline"));
					}
					if (!item.isNull("picurl")) {
						hri.setPicurl(item.getString("picurl"));
					}
					tuwenReturn.getTuwenEntities().add(hri);
				}
				tuwenReturn.setTotal(json.getInt("total"));
			} else {
				if (!json.isNull("msg")) {
					tuwenReturn.setMsg(json.getString("msg"));
				}
			}
		} catch (Exception e) {
			tuwenReturn.setMsg(e.getMessage());
			tuwenReturn.setRet(30);
		}
		return tuwenReturn;
	}

	/**
	 * 解析红包列表返回消息
	 * 
	 * @param strjson
	 *            内容
	 * @return 红包列表返回消息
	 */
	public static HongBaoReturn toHongBaoReturn(String strjson) {
		// Parses the HongBao list, including the edu and snum values, all optional text; total is
		// required after the loop.
		HongBaoReturn hongBaoReturn = new HongBaoReturn();
		try {
			if (null != strjson && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);
			} else {
				if (!strjson.trim().startsWith("{")
						&& !strjson.trim().endsWith("}")) {
					hongBaoReturn.setMsg("亲，当前网络不给力哦！");
					hongBaoReturn.getSys().setRet(0);
					return hongBaoReturn;
				}
			}
			JSONObject json = new JSONObject(strjson);
			hongBaoReturn.setSys(JsonHelper.toSystemReturn(strjson));
			if (100 == hongBaoReturn.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				HongBaoReturn.HongBaoEntity hri;
				JSONObject item;
				// 得到数组的元素，属于JSONObject操作
				for (int i = 0; i < dataObject.length(); i++) {
					item = dataObject.getJSONObject(i);
					hri = hongBaoReturn.new HongBaoEntity();
					if (!item.isNull("id")) {
						hri.setId(item.getString("id"));
					}
					if (!item.isNull("title")) {
						hri.setTitle(item.getString("title"));
					}
					if (!item.isNull("description")) {
						hri.setDescription(item.getString("description"));
					}
					if (!item.isNull("edu")) {
						hri.setEdu(item.getString("edu"));
					}
					if (!item.isNull("picurl")) {
						hri.setPicurl(item.getString("picurl"));
					}
					if (!item.isNull("snum")) {
						hri.setSnum(item.getString("snum"));
					}
					if (!item.isNull("youxiao")) {
						hri.setYouxiao(item.getString("youxiao"));
					}
					if (!item.isNull("atype")) {
						hri.setAtype(item.getString("atype"));
					}
					hongBaoReturn.getHongBaoEntities().add(hri);
				}
				hongBaoReturn.setTotal(json.getInt("total"));
			} else {
				if (!json.isNull("msg")) {
					hongBaoReturn.setMsg(json.getString("msg"));
				}
			}
		} catch (Exception e) {
			hongBaoReturn.setMsg(e.getMessage());
			hongBaoReturn.setRet(30);
		}
		return hongBaoReturn;
	}

	/**
	 * 解析商品列表返回消息
	 * 
	 * @param strjson
	 *            内容
	 * @return 商品列表返回消息
	 */
	public static ShangpinReturn toShangPinReturn(String strjson) {
		// Parses the ShangPin list with id, title, description, atype, picurl and price as
		// optional text, and total is required.
		ShangpinReturn shangpinReturn = new ShangpinReturn();
		try {
			if (null != strjson && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);
			} else {
				if (!strjson.trim().startsWith("{")
						&& !strjson.trim().endsWith("}")) {
					shangpinReturn.setMsg("亲，当前网络不给力哦！");
					shangpinReturn.getSys().setRet(0);
					return shangpinReturn;
				}
			}
			JSONObject json = new JSONObject(strjson);
			shangpinReturn.setSys(JsonHelper.toSystemReturn(strjson));
			if (100 == shangpinReturn.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				ShangpinReturn.ShangpinEntity hri;
				JSONObject item;
				// 得到数组的元素，属于JSONObject操作
				for (int i = 0; i < dataObject.length(); i++) {
					item = dataObject.getJSONObject(i);
					hri = shangpinReturn.new ShangpinEntity();
					if (!item.isNull("id")) {
						hri.setId(item.getString("id"));
					}
					if (!item.isNull("title")) {
						hri.setTitle(item.getString("title"));
					}
					if (!item.isNull("description")) {
						hri.setDescription(item.getString("description"));
					}
					if (!item.isNull("atype")) {
						hri.setAtype(item.getString("atype"));
					}
					if (!item.isNull("picurl")) {
						hri.setPicurl(item.getString("picurl"));
					}
					if (!item.isNull("price")) {
						hri.setPrice(item.getString("price"));
					}
					shangpinReturn.getShangpinEntities().add(hri);
				}
				shangpinReturn.setTotal(json.getInt("total"));
			} else {
				if (!json.isNull("msg")) {
					shangpinReturn.setMsg(json.getString("msg"));
				}
			}
		} catch (Exception e) {
			shangpinReturn.setMsg(e.getMessage());
			shangpinReturn.setRet(30);
		}
		return shangpinReturn;
	}

	/**
	 * 积分信息
	 * 
	 * @param strjson
	 *            内容
	 * @return 积分返回消息，包含状态与错误信息
	 */
	public static IntegralReturn toIntegralReturn(String strjson) {
		// Builds one IntegralEntity from data's optional integer counters, including roleid, and
		// its required act_list, then attaches it only after the list is done.
		IntegralReturn integralReturn = new IntegralReturn();
		try {
			if (null != strjson && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);
			} else {
				if (!strjson.trim().startsWith("{")
						&& !strjson.trim().endsWith("}")) {
					integralReturn.setMsg("亲，当前网络不给力哦！");
					integralReturn.getSys().setRet(0);
					return integralReturn;
				}
			}
			JSONObject json = new JSONObject(strjson);
			integralReturn.setSys(JsonHelper.toSystemReturn(strjson));
			if (100 == integralReturn.getSys().getRet()) {
				JSONObject dataObject = json.getJSONObject("data");
				IntegralEntity entity = new IntegralEntity();
				if (!dataObject.isNull("cost_credits")) {
					entity.setCost_credits(dataObject.getInt("cost_credits"));
				}
				if (!dataObject.isNull("available_credits")) {
					entity.setAvailable_credits(dataObject
							.getInt("available_credits"));
				}
				if (!dataObject.isNull("total")) {
					entity.setTotal(dataObject.getInt("total"));
				}
				if (!dataObject.isNull("yesterday")) {
					entity.setYesterday(dataObject.getInt("yesterday"));
				}
				if (!dataObject.isNull("monthly_limit")) {
					entity.setMonthly_limit(dataObject.getInt("monthly_limit"));
				}
				if (!dataObject.isNull("this_month_credits")) {
					entity.setThis_month_credits(dataObject
							.getInt("this_month_credits"));
				}
				if (!dataObject.isNull("roleid")) {
					entity.setRoleid(dataObject.getInt("roleid"));
				}
				// act_list is required; without it the entity is never attached, although the
				// status is set.
				JSONArray dataList = dataObject.getJSONArray("act_list");
				JSONObject item;
				IntegralEntityData data;
				// 得到数组的元素，属于JSONObject操作
				for (int i = 0; i < dataList.length(); i++) {
					item = dataList.getJSONObject(i);
					data = new IntegralEntityData();
					if (!item.isNull("name")) {
						data.setName(item.getString("name"));
					}
					if (!item.isNull("opt_desc")) {
						data.setOpt_desc(item.getString("opt_desc"));
					}
					if (!item.isNull("rule_desc")) {
						data.setRule_desc(item.getString("rule_desc"));
					}
					if (!item.isNull("unit")) {
						data.setUnit(item.getString("unit"));
					}
					// credits, daily_limit_times, monthly_limit and acquired_credits are ints; a
					// non-numeric value stops the list.
					if (!item.isNull("credits")) {
						data.setCredits(item.getInt("credits"));
					}
					if (!item.isNull("daily_limit_times")) {
						data.setDaily_limit_times(item
								.getInt("daily_limit_times"));
					}
					if (!item.isNull("code")) {
						data.setCode(item.getString("code"));
					}
					if (!item.isNull("monthly_limit")) {
						data.setMonthly_limit(item.getInt("monthly_limit"));
					}
					if (!item.isNull("acquired_credits")) {
						data.setAcquired_credits(item
								.getInt("acquired_credits"));
					}
					if (!item.isNull("opt_remark")) {
						data.setOpt_remark(item.getString("opt_remark"));
					}
					entity.getDataList().add(data);
				}
				// The entity is attached last, so any failure above leaves the result without one.
				integralReturn.setEntity(entity);
			} else {
				if (!json.isNull("msg")) {
					integralReturn.setMsg(json.getString("msg"));
				}
			}
		} catch (Exception e) {
			integralReturn.setMsg(e.getMessage());
			integralReturn.setRet(30);
		}
		return integralReturn;
	}

	/**
	 * 积分信息
	 * 
	 * @param strjson
	 *            内容
	 * @return 积分返回消息，包含状态与错误信息
	 */
	public static IntegralReturn toConsumerListReturn(String strjson) {
		// Same shape as toIntegralReturn, but it reads neither roleid nor opt_remark.
		IntegralReturn integralReturn = new IntegralReturn();
		try {
			if (null != strjson && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);
			} else {
				if (!strjson.trim().startsWith("{")
						&& !strjson.trim().endsWith("}")) {
					integralReturn.setMsg("亲，当前网络不给力哦！");
					integralReturn.getSys().setRet(0);
					return integralReturn;
				}
			}
			JSONObject json = new JSONObject(strjson);
			integralReturn.setSys(JsonHelper.toSystemReturn(strjson));
			if (100 == integralReturn.getSys().getRet()) {
				JSONObject dataObject = json.getJSONObject("data");
				IntegralEntity entity = new IntegralEntity();
				if (!dataObject.isNull("cost_credits")) {
					entity.setCost_credits(dataObject.getInt("cost_credits"));
				}
				if (!dataObject.isNull("available_credits")) {
					entity.setAvailable_credits(dataObject
							.getInt("available_credits"));
				}
				if (!dataObject.isNull("total")) {
					entity.setTotal(dataObject.getInt("total"));
				}
				if (!dataObject.isNull("yesterday")) {
					entity.setYesterday(dataObject.getInt("yesterday"));
				}
				if (!dataObject.isNull("monthly_limit")) {
					entity.setMonthly_limit(dataObject.getInt("monthly_limit"));
				}
				if (!dataObject.isNull("this_month_credits")) {
					entity.setThis_month_credits(dataObject
							.getInt("this_month_credits"));
				}
				JSONArray dataList = dataObject.getJSONArray("act_list");
				JSONObject item;
				IntegralEntityData data;
				// 得到数组的元素，属于JSONObject操作
				for (int i = 0; i < dataList.length(); i++) {
					item = dataList.getJSONObject(i);
					data = new IntegralEntityData();
					if (!item.isNull("name")) {
						data.setName(item.getString("name"));
					}
					if (!item.isNull("opt_desc")) {
						data.setOpt_desc(item.getString("opt_desc"));
					}
					if (!item.isNull("rule_desc")) {
						data.setRule_desc(item.getString("rule_desc"));
					}
					if (!item.isNull("unit")) {
						data.setUnit(item.getString("unit"));
					}
					if (!item.isNull("credits")) {
						data.setCredits(item.getInt("credits"));
					}
					if (!item.isNull("daily_limit_times")) {
						data.setDaily_limit_times(item
								.getInt("daily_limit_times"));
					}
					if (!item.isNull("code")) {
						data.setCode(item.getString("code"));
					}
					if (!item.isNull("monthly_limit")) {
						data.setMonthly_limit(item.getInt("monthly_limit"));
					}
					if (!item.isNull("acquired_credits")) {
						data.setAcquired_credits(item
								.getInt("acquired_credits"));
					}
					entity.getDataList().add(data);
				}
				integralReturn.setEntity(entity);
			} else {
				if (!json.isNull("msg")) {
					integralReturn.setMsg(json.getString("msg"));
				}
			}
		} catch (Exception e) {
			integralReturn.setMsg(e.getMessage());
			integralReturn.setRet(30);
		}
		return integralReturn;
	}

	/**
	 * 解析用户车辆返回消息
	 * 
	 * @param strjson
	 *            内容
	 * @return 用户车辆返回消息
	 */
	public static ConsumerReturn toConsumerReturn(String strjson) {
		// Parses a list of consumer entries with nine optional text fields; total is required
		// after the loop.
		ConsumerReturn cr = new ConsumerReturn();
		try {
			if (null != strjson && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);
			} else {
				if (!strjson.trim().startsWith("{")
						&& !strjson.trim().endsWith("}")) {
					cr.setMsg("亲，当前网络不给力哦！");
					cr.getSys().setRet(0);
					return cr;
				}
			}
			JSONObject json = new JSONObject(strjson);
			cr.setSys(JsonHelper.toSystemReturn(strjson));
			if (100 == cr.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				ConsumerReturn.ConsumernEtityReturn etity;
				JSONObject item;
				// 得到数组的元素，属于JSONObject操作
				for (int i = 0; i < dataObject.length(); i++) {
					item = dataObject.getJSONObject(i);
					etity = cr.new ConsumernEtityReturn();
					if (!item.isNull("uid")) {
						etity.setUid(item.getString("uid"));
					}
					if (!item.isNull("name")) {
						etity.setName(item.getString("name"));
					}
					if (!item.isNull("chepai")) {
						etity.setChepai(item.getString("chepai"));
					}
					if (!item.isNull("regtype")) {
						etity.setRegtype(item.getString("regtype"));
					}
					if (!item.isNull("regdate")) {
						etity.setRegdate(item.getString("regdate"));
					}
					if (!item.isNull("baoyang")) {
						etity.setBaoyang(item.getString("baoyang"));
					}
					if (!item.isNull("xubao")) {
						etity.setXubao(item.getString("xubao"));
					}
					if (!item.isNull("wface")) {
						etity.setWface(item.getString("wface"));
					}
					if (!item.isNull("isread")) {
						// The key isread is stored through setIsRead.
						etity.setIsRead(item.getString("isread"));
					}
					cr.getConsumernList().add(etity);
				}
				cr.setTotal(json.getInt("total"));
			} else {
				if (!json.isNull("msg")) {
					cr.setMsg(json.getString("msg"));
				}
			}
		} catch (Exception e) {
			cr.setMsg(e.getMessage());
			cr.setRet(30);
		}
		return cr;
	}

	/**
	 * 解析保养统计返回消息
	 * 
	 * @param strjson
	 *            内容
	 * @return 保养统计返回消息
	 */
	public static SaBaoyangReturn toSaBaoyangReturn(String strjson) {
		// Parses maintenance counts grouped in nested arrays into one flat list of Integer markers
		// and BaoyangEtity objects.
		SaBaoyangReturn sr = new SaBaoyangReturn();
		try {
			if (null != strjson && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);
			} else {
				if (!strjson.trim().startsWith("{")
						&& !strjson.trim().endsWith("}")) {
					sr.setMsg("亲，当前网络不给力哦！");
					sr.getSys().setRet(0);
					return sr;
				}
			}
			JSONObject json = new JSONObject(strjson);
			sr.setSys(JsonHelper.toSystemReturn(strjson));
			if (100 == sr.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				SaBaoyangReturn.BaoyangEtity etity;
				JSONArray itemArray;
				JSONObject item;
				// For data [[a,b],[c]] the list becomes [0, a, b, 1, c], each Integer being the
				// index of the group that follows.
				List<Object> mList = new ArrayList<Object>();
				// 得到数组的元素，属于JSONObject操作
				for (int i = 0; i < dataObject.length(); i++) {
					// 添加证明标识,为了读取为null时，区分title与子项目
					mList.add(Integer.valueOf(i));
					// Each element of data must itself be an array, or the parse stops with 30.
					itemArray = dataObject.getJSONArray(i);
					for (int j = 0; j < itemArray.length(); j++) {
						item = itemArray.getJSONObject(j);
						etity = sr.new BaoyangEtity();
						if (!item.isNull("count")) {
							etity.setCount(item.getString("count"));
						}
						if (!item.isNull("bystatus")) {
							etity.setBystatus(item.getString("bystatus"));
						}
						if (!item.isNull("name")) {
							etity.setName(item.getString("name"));
						}
						mList.add(etity);
					}
				}
				// The list is copied into the result only after every group is parsed, so on
				// failure baoyangList gets nothing.
				sr.getBaoyangList().addAll(mList);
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
	 * 解析流失统计返回消息
	 * 
	 * @param strjson
	 *            内容
	 * @return 流失统计返回消息
	 */
	public static SaLiushiReturn toSaLiushiReturn(String strjson) {
		// Parses loss counts into SaLiushiEtity objects with count, uloss, name and xbstatus as
		// optional text; no total is read.
		SaLiushiReturn sr = new SaLiushiReturn();
		try {
			if (null != strjson && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);
			} else {
				if (!strjson.trim().startsWith("{")
						&& !strjson.trim().endsWith("}")) {
					sr.setMsg("亲，当前网络不给力哦！");
					sr.getSys().setRet(0);
					return sr;
				}
			}
			JSONObject json = new JSONObject(strjson);
			sr.setSys(JsonHelper.toSystemReturn(strjson));
			if (100 == sr.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				SaLiushiReturn.SaLiushiEtity etity;
				JSONObject item;
				// 得到数组的元素，属于JSONObject操作
				for (int i = 0; i < dataObject.length(); i++) {
					item = dataObject.getJSONObject(i);
					etity = sr.new SaLiushiEtity();
					if (!item.isNull("count")) {
						etity.setCount(item.getString("count"));
					}
					if (!item.isNull("uloss")) {
						etity.setUloss(item.getString("uloss"));
					}
					if (!item.isNull("name")) {
						etity.setName(item.getString("name"));
					}
					if (!item.isNull("xbstatus")) {
						etity.setXbstatus(item.getString("xbstatus"));
					}
					sr.getLiushiList().add(etity);
				}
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

	/*
	 * Converts JSON text into the consumer and inquiry return models.
	 */
	public static GWConsumerReturn toGWConsumerReturn(String strjson) {
		// Parses consumer entries with twelve optional text fields, and total is required after
		// the loop.
		GWConsumerReturn cr = new GWConsumerReturn();
		try {
			// strip a leading byte order mark; otherwise reject text that is not a JSON object
			if (strjson != null && strjson.startsWith("\uFEFF")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{")
					&& !strjson.trim().endsWith("}")) {
				cr.setMsg("亲，当前网络不给力哦！");
				cr.getSys().setRet(0);
				return cr;
			}
			JSONObject json = new JSONObject(strjson);
			cr.setSys(toSystemReturn(strjson));
			if (100 == cr.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					JSONObject item = dataObject.getJSONObject(i);
					GWConsumerReturn.GWConsumernEtityReturn etity = cr.new GWConsumernEtityReturn();
					if (!item.isNull("addtime")) {
						etity.setAddtime(item.getString("addtime"));
					}
					if (!item.isNull("remarks")) {
						etity.setRemarks(item.getString("remarks"));
					}
					if (!item.isNull("log")) {
						etity.setLog(item.getString("log"));
					}
					if (!item.isNull("tel")) {
						etity.setTel(item.getString("tel"));
					}
					if (!item.isNull("name")) {
						etity.setName(item.getString("name"));
					}
					if (!item.isNull("wxname")) {
						etity.setWxname(item.getString("wxname"));
					}
					if (!item.isNull("wface")) {
						etity.setWface(item.getString("wface"));
					}
					if (!item.isNull("uid")) {
						etity.setUid(item.getString("uid"));
					}
					if (!item.isNull("customerType")) {
						etity.setCustomerType(item.getString("customerType"));
					}
					if (!item.isNull("isread")) {
						etity.setIsread(item.getString("isread"));
					}
					if (!item.isNull("source")) {
						etity.setSource(item.getString("source"));
					}
					if (!item.isNull("notice")) {
						etity.setNotice(item.getString("notice"));
					}
					cr.getConsumernList().add(etity);
				}
				cr.setTotal(json.getInt("total"));
			} else {
				if (!json.isNull("msg")) {
					cr.setMsg(json.getString("msg"));
				}
			}

		} catch (Exception ex) {
			cr.setMsg(ex.getMessage());
			cr.setRet(30);
		}
		return cr;
	}
	public static GWCXReturn toGWCXReturn(String strjson) {
		// Parses CX entries with count, modelid, name, ctype and contact as optional text; unlike
		// most list parsers here it reads no total.
		GWCXReturn gr = new GWCXReturn();
		try {
			// strip a leading byte order mark; otherwise reject text that is not a JSON object
			if (strjson != null && strjson.startsWith("\uFEFF")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{")
					&& !strjson.trim().endsWith("}")) {
				gr.setMsg("亲，当前网络不给力哦！");
				gr.getSys().setRet(0);
				return gr;
			}

			JSONObject json = new JSONObject(strjson);
			gr.setSys(toSystemReturn(strjson));
			if (100 == gr.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					JSONObject item = dataObject.getJSONObject(i);
					GWCXReturn.GWCXEtity etity = gr.new GWCXEtity();
					if (!item.isNull("count")) {
						etity.setCount(item.getString("count"));
					}
					if (!item.isNull("modelid")) {
						etity.setModelid(item.getString("modelid"));
					}
					if (!item.isNull("name")) {
						etity.setName(item.getString("name"));
					}
					if (!item.isNull("ctype")) {
						etity.setCtype(item.getString("ctype"));
					}
					if (!item.isNull("contact")) {
						etity.setContact(item.getString("contact"));
					}
					
					// Entries are appended to cheXingList in array order.
					gr.getCheXingList().add(etity);
				}
			} else {
				if (!json.isNull("msg")) {
					gr.setMsg(json.getString("msg"));
				}
			}

		} catch (Exception ex) {
			gr.setMsg(ex.getMessage());
			gr.setRet(30);
		}
		return gr;
	}
}
