package com.torvifen.json;

import com.torvifen.model.ConsultItem;
import com.torvifen.model.ConsultItemListReturn;
import com.torvifen.model.InteGral;
import com.torvifen.model.IntegralListReturn;
import com.torvifen.model.ManagerUser;
import com.torvifen.model.ManagerUserListReturn;
import com.torvifen.model.SaleWorkBenchReturn;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Converter methods that parse JSON strings into the various list and detail return models.
 */
public final class JsonHelper {

	/**
	 * Parses a consult list reply. Every item key except "advidname" is required here: one missing
	 * key throws, the whole call ends as a ret-30 error, and items added before it stay in the
	 * list.
	 */
	public static ConsultItemListReturn toConsultReturn(String strjson) {
		ConsultItemListReturn ir = new ConsultItemListReturn();
		try {

			// A leading byte-order mark is removed before parsing. When one is present, the brace
			// check below is skipped entirely.
			if (strjson != null && strjson.startsWith("\uFEFF"))
				strjson = strjson.substring(1);
			else if (!strjson.trim().startsWith("{")
					&& !strjson.trim().endsWith("}")) {
				ir.setMsg("亲，当前网络不给力哦！");
				// This case marks the inner system return with 0, unlike the exception path, which
				// sets ret 30 on the outer object.
				ir.getSys().setRet(0);
				return ir;
			}
			JSONObject json = new JSONObject(strjson);
			// The system status is parsed again from the raw string rather than taken from the
			// JSONObject already built.
			ir.setSys(toSystemReturn(strjson));
			// Unlike the other list parsers, "total" is required here and there is no check for
			// ret 100, so an error reply without "data" ends in the catch block.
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
				ins.setFaceurl(item.getString("wface"));
				ins.setWxname(item.getString("wxname"));
				ins.setDiqu(item.getString("diqu"));
				ins.setLog(item.getString("log"));
				ins.setBuytime(item.getString("buytime"));
				ins.setId(item.getString("id"));
				ins.setUid(item.getString("uid"));
				ins.setMark(item.getString("mark"));
				ins.setName(item.getString("name"));

				// "advidname" is the only optional field in a consult item. When it is null or
				// absent, the model keeps its default.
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
				ins.setXinzen(item.getString("xinzengshebei"));
				ins.setJinshen(item.getString("jingshen"));
				ins.setHuahen(item.getString("huahen"));
				ins.setFadongji(item.getString("fadongji"));
				ins.setIsread(item.getString("isread"));
				ins.setStatus(item.getString("status"));
				ins.setXunjiadate(item.getString("xunjiadate"));
				ir.getItems().add(ins);
			}
			return ir;
		} catch (Exception e) {
			// Parse and key errors become ret 30, with the exception message as msg.
			ir.setMsg(e.getMessage());
			ir.setRet(30);
		}
		return ir;

	}

	/**
	 * Parses a manager-user list. Items are read only when the system ret is 100; otherwise the
	 * server's "msg" is copied.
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
			// "total" is optional, so a reply without it keeps the model's default.
			if (!json.isNull("total"))
				cr.setTotal(json.getInt("total"));
			// 100 is the success code these parsers test for. Any other value skips "data", so
			// error replies need not carry it.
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
					// Because this runs after "name", "uname" overwrites it when both are present.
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
					// Because this runs after "tel", "phone" overwrites it when both are present.
					if (!item.isNull("phone"))
						c.setTel(item.getString("phone"));
					cr.getItems().add(c);
				}
				return cr;
			} else
				cr.setMsg(json.getString("msg"));
		} catch (Exception e) {
			cr.setMsg(e.getMessage());
			cr.setRet(30);
		}
		return cr;

	}

	/**
	 * Parses an integral list. The summary fields "jifen", "depjifen" and "totaljifen" are read
	 * before the success check, so they are kept even on a non-100 ret.
	 */
	public static IntegralListReturn toIntegralListReturn(String strjson) {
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
						c.setName(item.getString("isdel"));
					if (!item.isNull("acname"))
						c.setAcname(item.getString("acname"));
					if (!item.isNull("auid"))
						c.setAuid(item.getString("auid"));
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
				return cr;
			} else {
				// Unlike the manager-user parser, a missing "msg" is tolerated here.
				if (!json.isNull("msg"))
					cr.setMsg(json.getString("msg"));
			}
		} catch (Exception e) {
			cr.setMsg(e.getMessage());
			cr.setRet(30);
		}
		return cr;

	}

	/**
	 * Parses a message list into the integral list model. Keys absent from the reply leave the
	 * model's defaults.
	 */
	public static IntegralListReturn toMyMessageListReturn(String strjson) {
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

	/**
	 * Parses a single message detail. "data" must be an object, not an array, and the result is
	 * returned as a one-item list.
	 */
	public static IntegralListReturn toMyMessageDetailReturn(String strjson) {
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
				// The server's "abstract" key is stored as the short name.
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

	/**
	 * Parses the list for the super user. "total" is read before the system status; neither step
	 * depends on the other.
	 */
	public static ManagerUserListReturn toSuperUserListReturn(String strjson) {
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
					// "dateline" is stored in the registration-date field here, while the
					// manager-user parser stores it as the dateline.
					if (!item.isNull("dateline"))
						c.setRegdate(item.getString("dateline"));
					cr.getItems().add(c);
				}
				return cr;
			} else {
				// A missing "msg" on a non-100 reply throws, so the result becomes ret 30.
				cr.setMsg(json.getString("msg"));
			}
		} catch (Exception e) {
			cr.setMsg(e.getMessage());
			cr.setRet(30);
		}
		return cr;

	}

	/**
	 * Fills the sales workbench counters. There is no ret-100 check, so "data" must be an object
	 * even on a failure reply, or the call ends as ret 30. Every counter is optional and kept as a
	 * string.
	 */
	public static SaleWorkBenchReturn toSaleWorkBenchReturn(String strjson) {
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
			// The server key "addtsnum" feeds the add-tousu counter, while "tsnum" above feeds a
			// separate field.
			if (!dataObject.isNull("addtsnum"))
				sr.setAddtousunum(dataObject.getString("addtsnum"));
			if (!dataObject.isNull("msgnotnum"))
				sr.setMsgnotnum(dataObject.getString("msgnotnum"));
			if (!dataObject.isNull("wxnotnum"))
				sr.setWxnotnum(dataObject.getString("wxnotnum"));
			// "hapi" is the only counter read as an int. A value that cannot be read as an int
			// throws and turns the whole result into ret 30, discarding nothing already set.
			if (!dataObject.isNull("hapi"))
				sr.setHapi(dataObject.getInt("hapi"));

			// "pz" is stored as the car number header.
			if (!dataObject.isNull("pz"))
				sr.setCarnoHeader(dataObject.getString("pz"));

		} catch (Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}

	/**
	 * The super-user workbench keeps its counters one level deeper, under data.op. Both objects
	 * are required, and a missing one ends as ret 30.
	 */
	public static SaleWorkBenchReturn toSuperSaleWorkBenchReturn(String strjson) {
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
			JSONObject indataObject = dataObject.getJSONObject("op");
			if (!indataObject.isNull("customer"))
				sr.setCustomers(indataObject.getString("customer"));
			if (!indataObject.isNull("addcustomer"))
				sr.setAddcustomers(indataObject.getString("addcustomer"));
			if (!indataObject.isNull("dynum"))
				sr.setDynum(indataObject.getString("dynum"));
			// The server's "not"-prefixed keys map onto the same "…notnum" fields the plain
			// workbench uses, so both screens can read one model.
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

}
