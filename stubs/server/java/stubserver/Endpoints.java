/*
 * Part of the stand-in for the car dealer's backend: the table of endpoints. Each row names the
 * address (mod/code), the kind of records it serves and what it does with them: a list read
 * (filtered by the posted keys it honours, paged by page), one record, a write (add or update, so
 * that the next read shows it), or a figure counted from the records. Every answer is in the shape
 * the app's JsonHelper parser for that address reads: ret 100 on success, another ret with a msg
 * (and errcode) on refusal.
 *
 * Filters, a comma list: "k" the record's field k equals the posted k; "k>f" the posted k names
 * field f ("k>f|g" either field); a trailing "~" also lets records with f empty through; "/v" after
 * it means the posted value v asks for all; "k>f*" f contains the posted text; "k>f^" f falls in the
 * period the posted text names (a day, a month or a season), "k>f[" / "k>f]" f is from / up to the
 * posted date (or up to the end of the period it names); "f=v" field f equals v; "f!" f is not
 * empty; "f^today" f is on today's date. A filter whose key is not posted is left out.
 * Writes, a comma list: "k" sets field k from the posted k, "k>f" sets f from it (only when
 * posted), "f=v" sets f to v ("@now" the time, "@ms" the time in milliseconds, "@s" in seconds).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import stubserver.StubServer.Refuse;
import stubserver.StubServer.Req;
import stubserver.StubServer.Store;

/**
 * Holds the endpoint table EP, filled once by the static blocks, and the helpers its rows are
 * built from: filter matching (match), writes (set, upd, add), paging and counted figures. answer
 * is the entry point. Writes change the record objects read through s.rows in place rather than
 * going through another Store call, and reads that must not change them work on copies.
 */
final class Endpoints {

	/**
	 * One row of the table: takes the Store and the posted request and returns the whole JSON
	 * answer; a refusal is thrown as Refuse and turned into an answer by answer().
	 */
	interface Endpoint {
		JSONObject run(Store s, Req r);
	}

	/** A view of a record for one answer: extra fields counted from the other records. */
	interface RecordView {
		JSONObject apply(Store s, JSONObject o);
	}

	/**
	 * Keyed "mod/code", or "mod/?key" for requests without a code (see answer). A later put under
	 * the same key replaces an earlier one, and several keys share one Endpoint instance. Rows
	 * that read the table (account/carstyle, user/alog, zhihuan/addlog) must come after the row
	 * they read.
	 */
	static final Map<String, Endpoint> EP = new LinkedHashMap<>();

	/** kind -> {code field, text field, code=text list}: the text follows the code on every write. */
	static final Map<String, String[]> LABELS = new LinkedHashMap<>();

	/**
	 * Rows per page for paged(): page 2 is rows 10 to 19.
	 */
	static final int PAGE = 10;

	static {
		// Each list is "code=text" pairs read by pairs(); relabel writes the text for the code on
		// every upd and added, so a guest written with level 3 gets customerType B.
		LABELS.put("guests", new String[] { "level", "customerType", "0=待标注,1=H,2=A,3=B,4=C,7=O,8=F" });
		LABELS.put("enquiries", new String[] { "status", "statusString", "0=待处理,1=已报价,2=无效询价" });
		// Here the code lives in statusString and the text in status, the reverse of enquiries:
		// prom/update posts status into statusString, and prom/alist swaps them back for its list.
		LABELS.put("drives", new String[] { "statusString", "status", "0=待处理,1=无效预约,2=已确认,3=未到店,4=已到店" });
		// A repair's status is its code; isreadString carries its text, which both repair parsers read.
		LABELS.put("repairs", new String[] { "status", "isreadString", "0=待处理,1=已确认,2=无效预约,3=未到店,4=已到店" });
		// A renewal enquiry's status code is its isread field, as every insurance list reads it.
		LABELS.put("renewals", new String[] { "isread", "status", "0=待处理,1=已报价,2=无效询价,3=已购买" });
		LABELS.put("complaints", new String[] { "status", "statusString", "0=待处理,1=已处理,2=已取消,3=处理中" });
		LABELS.put("rescues", new String[] { "code", "status", "0=待处理,1=处理中,2=已完成,3=用户取消,4=不处理" });
		LABELS.put("comments", new String[] { "pleased", "pleasedString", "0=好评,1=中评,2=差评" });
	}

	// Field names differ between the parsers that read the same record.
	static final UnaryOperator<JSONObject> GUEST = alias("advname<advidname,advisorname<advidname,advisorid<advid,"
			+ "phone<tel,dateline<addtime,model<modelname,uname<name,id<uid,carinfo<modelname");
	/**
	 * Gives a staff row the names the member lists read: nickName and advname from name, hpic from
	 * advpic.
	 */
	static final UnaryOperator<JSONObject> STAFF = alias("nickName<name,advname<name,hpic<advpic");

	static {
		// ---- sign-in and the account ----
		EP.put("account/login", (s, r) -> {
			// The password is compared as plain text with the account's stored field; the two
			// refusals keep a missing field apart from a wrong one, and success answers with the
			// session view.
			JSONObject a = first(s, "accounts", r, "username");
			if (!r.has("username") || !r.has("password")) {
				throw no("请输入用户名和密码");
			}
			if (a == null || !r.s("password").equals(a.getString("password"))) {
				throw no("用户名或密码错误");
			}
			return session(s, a, "登录成功");
		});
		// Logging out changes nothing in the Store: it answers the same session view as sign-in
		// with another msg; the posted uid names the account's id.
		EP.put("account/logout", (s, r) -> session(s, need(s, "accounts", r, "uid>id"), "已退出登录"));
		// The permissions read is the session view too, found by the posted id.
		EP.put("index/perms", (s, r) -> session(s, need(s, "accounts", r, "id"), ""));
		// Stores the posted clentid as the account's clientid; nothing is set when it is not
		// posted, since set() skips absent keys, and relabel leaves accounts alone as LABELS has
		// no row for them.
		EP.put("account/igetui", upd("accounts", "uid>id", "clentid>clientid"));
		// The old password is checked first, so a wrong old password is refused even when no new
		// one is posted.
		EP.put("account/modipwd", (s, r) -> {
			JSONObject a = need(s, "accounts", r, "uid>id");
			if (!r.s("oldpassword").equals(a.getString("password"))) {
				throw no("原密码错误");
			}
			if (!r.has("password")) {
				throw no("请输入新密码");
			}
			a.put("password", r.s("password"));
			return ok();
		});
		// The posted pic becomes advpic, which staff() and STAFF read as the member's picture.
		EP.put("account/modipic", upd("accounts", "uid>id", "pic>advpic"));
		// Each of the three flags is stored only when posted.
		EP.put("account/push", upd("accounts", "uid>id", "isnewmessage,issound,isshake"));
		// The code goes both under data and at the top level of the answer, so a parser reading
		// either place finds it.
		EP.put("account/qrcode", (s, r) -> {
			JSONObject a = need(s, "accounts", r, "uid>id");
			JSONObject re = reply(obj("qrcode", a.getString("qrcode")));
			re.put("qrcode", a.getString("qrcode"));
			return re;
		});
		// wxbind maps a posted type to a flag; String.valueOf turns a missing entry into "null",
		// which is answered as "0", and the bound remind text is given only for "1".
		EP.put("message/wxbind", (s, r) -> {
			JSONObject a = need(s, "accounts", r, "advid");
			String bound = String.valueOf(a.getJSONObject("wxbind").get(r.s("type")));
			return reply(obj("bind", "null".equals(bound) ? "0" : bound, "remind",
					"1".equals(bound) ? "已绑定微信公众号" : "尚未绑定微信公众号，请在电脑端扫码绑定"));
		});
		// s.version is answered whole as data; answer() routes any path ending
		// /system/version/type-android here whatever mod and code are.
		EP.put("version", (s, r) -> reply(s.version));
		// Appends an app log line stamped with the current time by @now; "id" is the key name
		// passed to s.add.
		EP.put("index/log", add("applogs", "id", "aid,advid,content,time=@now"));
		EP.put("emp/sync", (s, r) -> {
			// The member's credits: totals counted from the points records, one line a rule.
			List<JSONObject> mine = select(s, "points", r, "aid,advid>auid");
			// Dates compare as yyyy-MM-dd text: month is its first seven characters, and yesterday
			// is now less 86400000 ms formatted the same way.
			String today = day(System.currentTimeMillis());
			String month = today.substring(0, 7);
			String yesterday = day(System.currentTimeMillis() - 86400000L);
			JSONArray acts = new JSONArray();
			for (JSONObject rule : select(s, "pointrules", r, "aid")) {
				JSONObject a = copy(rule);
				// A rule's acquired_credits are its points of today only: this select matches with
				// an empty Req, so only the fixed acname and the today item filter.
				a.put("acquired_credits", Integer.parseInt(sum(select(mine, "acname=" + rule.getString("name") + ",dateline^today"), "jifen")));
				acts.add(a);
			}
			// Nothing is spent here, so available_credits equals total and cost_credits is 0.
			int total = Integer.parseInt(sum(mine, "jifen"));
			int thisMonth = 0;
			int yest = 0;
			// A point counts toward this month or yesterday when its dateline text starts with
			// that month or day.
			for (JSONObject p : mine) {
				thisMonth += p.getString("dateline").startsWith(month) ? p.getIntValue("jifen") : 0;
				yest += p.getString("dateline").startsWith(yesterday) ? p.getIntValue("jifen") : 0;
			}
			// roleid echoes the posted menuid as a number, 0 when absent; monthly_limit comes from
			// the company the posted aid names, which need refuses with 102 when none matches.
			return reply(obj("total", total, "available_credits", total, "cost_credits", 0, "yesterday", yest, "this_month_credits",
					thisMonth, "monthly_limit", need(s, "companies", r, "aid>id").getIntValue("monthlimit"), "roleid",
					Integer.parseInt(r.has("menuid") ? r.s("menuid") : "0"), "act_list", acts));
		});

		// ---- the dealer and its figures ----
		EP.put("index/?id", (s, r) -> {
			// Reached through answer when no code is posted and the second posted key is id. Lists
			// every company whose id is in the account's companies array, each with the
			// dealer-wide counts; nobinds and noregs both take unbind.
			JSONObject a = need(s, "accounts", r, "id");
			JSONArray list = new JSONArray();
			for (JSONObject c : s.rows("companies")) {
				if (a.getJSONArray("companies").contains(c.getString("id"))) {
					// counts reads only aid (and advid when own) from this Req, so one fresh Req a
					// company is enough.
					Req q = new Req(r.host);
					q.p.put("aid", c.getString("id"));
					JSONObject n = counts(s, q, false);
					JSONObject o = copy(c);
					for (String[] k : new String[][] { { "customers", "customers" }, { "tusers", "telusers" }, { "ausers", "advusers" },
							{ "cusers", "carusers" }, { "chezhus", "chezhu" }, { "binds", "bind" }, { "fans", "fans" }, { "nobinds", "unbind" },
							{ "noregs", "unbind" } }) {
						o.put(k[0], n.getIntValue(k[1]));
					}
					list.add(o);
				}
			}
			JSONObject re = reply(list);
			re.put("total", list.size());
			return re;
		});
		// Answers the company's pz field as stored.
		EP.put("account/pfcp", (s, r) -> reply(obj("pz", need(s, "companies", r, "aid>id").getString("pz"))));
		// Shared by five keys: sale and after are the company's stored figures, op the dealer-wide
		// counts.
		Endpoint performance = (s, r) -> {
			JSONObject c = need(s, "companies", r, "aid>id");
			return reply(obj("sale", c.get("sale"), "after", c.get("after"), "op", counts(s, r, false)));
		};
		EP.put("index/info", performance);
		EP.put("sindex/info", performance);
		EP.put("aindex/info", performance);
		EP.put("sindex/?aid", performance);
		EP.put("aindex/?aid", performance);
		// The counts are the asking member's own (own true, by the posted advid); hapi comes from
		// that member's account, 0 when no account has the posted advid.
		Endpoint workbench = (s, r) -> {
			JSONObject d = counts(s, r, true);
			d.put("hapi", first(s, "accounts", r, "advid") == null ? 0 : first(s, "accounts", r, "advid").getIntValue("hapi"));
			return reply(d);
		};
		EP.put("index/sell", workbench);
		EP.put("index/after", workbench);
		// After sales, "my customers" are car owners (the SA's own, or all of them for service
		// customer care) and the comments counted are the after-sales ones the comment lists show.
		EP.put("index/safter", (s, r) -> {
			JSONObject re = workbench.run(s, r);
			// chepai! keeps car owners only, and advid>said matches the member as their SA; the
			// comment count also lets comments without an advid through because of the ~.
			re.getJSONObject("data").put("customers", String.valueOf(count(s, "guests", r, "aid,chepai!,advid>said")));
			re.getJSONObject("data").put("comnum", String.valueOf(count(s, "comments", r, "aid,advid~,type=after")));
			return re;
		});
		// Service customer care's lists are the whole dealer's, and so are its counts.
		EP.put("kefu/index", (s, r) -> {
			JSONObject re = reply(counts(s, r, false));
			// Unlike index/safter there is no advisor item: every car owner of the dealer counts.
			re.getJSONObject("data").put("customers", String.valueOf(count(s, "guests", r, "aid,chepai!")));
			re.getJSONObject("data").put("comnum", String.valueOf(count(s, "comments", r, "aid,type=after")));
			return re;
		});
		EP.put("market/index", (s, r) -> reply(obj("op", counts(s, r, false))));
		// Serves both manager homes: the posted mod picks the company's sale figures for sindex
		// and its after figures otherwise; user and op are the same JSONObject.
		Endpoint manager = (s, r) -> {
			JSONObject c = counts(s, r, false);
			JSONObject company = need(s, "companies", r, "aid>id");
			// the after-sales home shows the share of satisfied after-sales comments and today's bad ones
			List<JSONObject> after = select(s, "comments", r, "aid,type=after");
			// Integer division: 2 satisfied of 3 gives 66%, not 67%.
			c.put("precent", after.isEmpty() ? "0%" : (100 * count(after, "pleased=0") / after.size()) + "%");
			// counts first set addchacom from all of today's comments; here it is replaced by
			// today's bad after-sales ones only.
			c.put("addchacom", String.valueOf(count(after, "pleased=2,date^today")));
			return reply(obj("reportTime", StubServer.now(), "user", c, "op", c, "report",
					r.s("mod").equals("sindex") ? company.get("sale") : company.get("after")));
		};
		EP.put("sindex/index", manager);
		EP.put("aindex/index", manager);

		// ---- sales customers ----
		EP.put("user/slist", (s, r) -> {
			// The member's own customers that have a level, unpaged: the total, today's revisits
			// and the counts, then the same list grouped by model, by level text in the fixed
			// order given (with how many have a log) and flat under time.
			List<JSONObject> mine = view(select(s, "guests", r, "aid,advid,level!"), GUEST);
			JSONObject d = obj("total", String.valueOf(mine.size()), "revisitNum",
					String.valueOf(count(s, "guests", r, "aid,advid,level!,revisitTime^today")), "user", counts(s, r, true));
			d.put("model", groups(mine, "modelname", null, null));
			d.put("level", groups(mine, "customerType", "H,A,B,C,O,F,待标注", s));
			d.put("time", mine);
			return reply(d);
		});
		// search matches name, tel or chepai containing the posted text; modelid and customerType
		// filter only when posted.
		EP.put("user/nslist", list("guests", "aid,advid,level!,modelid,customerType,search>name|tel|chepai*").view(GUEST));
		// One row per modelid, named by the first guest's modelname; contact counts those whose
		// log is not empty.
		EP.put("user/smodel", (s, r) -> reply(tally(select(s, "guests", r, "aid,advid,level!"), "modelid", "modelname")));
		EP.put("user/stype", (s, r) -> reply(tally(select(s, "guests", r, "aid,advid,level!"), "customerType", "customerType")));
		// Two fixed groups, today's revisits and all pending ones; each user copy gets revisit
		// from revisitTime.
		EP.put("index/revisit", (s, r) -> {
			JSONArray out = new JSONArray();
			for (String[] g : new String[][] { { "今日回访", "revisitTime^today" }, { "全部待回访", "revisitTime!" } }) {
				List<JSONObject> users = view(select(s, "guests", r, "aid,advid,level!," + g[1]),
						alias("revisit<revisitTime"));
				out.add(obj("name", g[0], "count", users.size(), "user", users));
			}
			return reply(out);
		});
		// One copies the record before the view, so logArr and the counts never land on the stored
		// guest.
		EP.put("user/sinfo", one("guests", "aid,uid").view(Endpoints::guestDetail));
		// Refuses before anything is written; a phone that a guest of the same dealer already has
		// is refused too.
		EP.put("user/adduser", (s, r) -> {
			if (!r.has("name") || !r.has("phone")) {
				throw no("请填写客户姓名和手机号");
			}
			if (first(s, "guests", r, "aid,phone>tel") != null) {
				throw no("该手机号的客户已存在");
			}
			// Fields the lists read are created empty, so str() and getString see "" rather than
			// null; ctype becomes level, from which added's relabel sets customerType.
			JSONObject g = set(new JSONObject(), r, "aid,advid,advname>advidname,name,phone>tel,brand,bname,"
					+ "model>modelid,mname>modelname,carid,carname,ctype>level,content>remarks,addtime=@now,"
					+ "source=顾问录入,isread=1,log=,wface=,notice=0,chepai=,frame=,wid=,wxname=,said=,saname=,fwid=,fwname=,"
					+ "revisitTime=,revisitRemark=,status=0");
			return added(s, "guests", "uid", g);
		});
		EP.put("user/supdate", (s, r) -> {
			// upd refuses before anything changes when aid or uid is missing or matches nothing;
			// the status below is set only after it succeeded.
			JSONObject re = upd("guests", "aid,uid", "level,uname>name,chepai,frame,tel,name,status").run(s, r);
			// The buying state follows the level: O (7) has bought, F (8) is lost, any other has not.
			if (r.has("level")) {
				// Example: level 7 gives status 1, 8 gives 2, 3 gives 0; this overrides a status
				// posted in the same request.
				need(s, "guests", r, "aid,uid").put("status", "7".equals(r.s("level")) ? "1" : "8".equals(r.s("level")) ? "2" : "0");
			}
			return re;
		});
		EP.put("user/scarupdate", upd("guests", "aid,uid", "brand,bname,model>modelid,mname>modelname,carid,carname"));
		// The posted time may be a date text or seconds or milliseconds (ms() tells them apart)
		// and is stored as the day only; the remark is also logged under the customer.
		EP.put("user/revisit", (s, r) -> {
			JSONObject g = need(s, "guests", r, "aid,uid");
			g.put("revisitTime", day(ms(r.s("time"))));
			g.put("revisitRemark", r.s("content"));
			addLog(s, r, "uid", "【预约回访】", r.s("content"), "");
			return ok();
		});
		// One notice per dealer, member and ctype: the first request creates it, later ones
		// overwrite days.
		EP.put("user/notice", (s, r) -> {
			JSONObject n = first(s, "notices", r, "aid,advid,ctype");
			if (n == null) {
				n = s.add("notices", "id", set(new JSONObject(), r, "aid,advid,ctype"));
			}
			n.put("days", r.s("days"));
			return ok();
		});
		// Every car style, unpaged; account/carstyle shares this Endpoint through EP.get, so it
		// must be put after this row.
		EP.put("user/carstyle", (s, r) -> reply(obj("carstyle", s.rows("carstyles"))));
		EP.put("account/carstyle", EP.get("user/carstyle"));
		// A fan is a guest with a WeChat id (wid!).
		EP.put("market/fanlist", list("guests", "aid,wid!").view(GUEST));
		// The detail is built on a copy, then days() adds the reminder days; hascar follows
		// whether chepai is empty.
		EP.put("market/faninfo", (s, r) -> {
			JSONObject g = days(fanDetail(s, copy(need(s, "guests", r, "aid,wid"))));
			JSONObject re = reply(g);
			re.put("hascar", g.getString("chepai").isEmpty() ? "0" : "1");
			return re;
		});
		EP.put("market/fanupdate", upd("guests", "aid,wid", "tel,name"));
		// advid~ also lets prizes with no advid through; type filters only when posted.
		EP.put("lot/alist", winners("aid,advid~,type"));
		// time limits the prizes to those received in the period it names.
		EP.put("lot/list", winners("aid,uid,type,time>receivetime^"));
		EP.put("market/lotlist", winners("aid"));
		EP.put("lot/colist", list("prizes", "aid,uid,type"));
		EP.put("lot/fancolist", list("prizes", "aid,wid"));
		// Sets ustate to 2 on the prize; relabel leaves prizes alone.
		EP.put("lot/lupdate", upd("prizes", "aid,id", "ustate=2"));

		// ---- follow-up records (remarks, logs) ----
		UnaryOperator<JSONObject> logView = alias("time<addtime");
		// id>rid narrows to the logs of one enquiry or appointment when id is posted; user/alog
		// below shares this Endpoint.
		EP.put("user/slog", list("logs", "aid,uid,type,id>rid").view(logView));
		EP.put("user/alog", EP.get("user/slog"));
		// addLog refuses an empty content before writing; rid is the posted id.
		Endpoint addlog = (s, r) -> {
			addLog(s, r, "uid", r.s("prefix"), r.s("content"), r.s("id"));
			return ok();
		};
		EP.put("user/saddlog", (s, r) -> {
			addlog.run(s, r);
			// A follow-up on an enquiry (type 1) or a drive appointment (type 2) is its latest log.
			String kind = "1".equals(r.s("type")) ? "enquiries" : "2".equals(r.s("type")) ? "drives" : null;
			// An id that matches no record of that kind leaves only the log written.
			JSONObject rec = kind == null || !r.has("id") ? null : first(s, kind, r, "aid,id");
			if (rec != null) {
				rec.put("log", r.s("prefix") + r.s("content"));
			}
			return ok();
		});
		EP.put("user/aaddlog", addlog);
		// addLog fills uid from the guest too, so these logs also show under user/slog.
		EP.put("market/fanslog", list("logs", "aid,wid").view(logView));
		// Logged by wid; addLog adds the guest's uid when a guest has that wid.
		EP.put("market/fansaddlog", (s, r) -> {
			addLog(s, r, "wid", r.s("prefix"), r.s("content"), r.s("id"));
			return ok();
		});
		// The logs comment/tsupdate writes for one complaint (rid), unpaged.
		EP.put("comment/tslog", list("logs", "aid,id>rid,type=ts").all().view(logView));

		// ---- price enquiries, drive appointments ----
		EP.put("ask/alist", list("enquiries", "aid,advid~,uid"));
		// The report lists and their detail read the status text in status.
		EP.put("ask/list", list("enquiries", "aid,uid,time>addtime^,type>status/-1").view(o -> swap(o, "status", "statusString")));
		// Only an enquiry still open to grabbing (isrob 1) can be taken; taking it sets isrob to
		// 0, so the next member asking is refused.
		EP.put("ask/robask", (s, r) -> {
			JSONObject e = need(s, "enquiries", r, "aid,id");
			if (!"1".equals(e.getString("isrob"))) {
				throw no("该询价已被其他顾问抢到");
			}
			set(e, r, "advid,advname>advidname,advname>advisor_name,isrob=0");
			// The guest gets the member as advisor only when it has none yet.
			JSONObject g = first(s, "guests", r, "aid,uid");
			if (g != null && g.getString("advid").isEmpty()) {
				set(g, r, "advid,advname>advidname");
			}
			return ok();
		});
		// baojia is stored as price; relabel then sets statusString from status.
		EP.put("ask/update", upd("enquiries", "aid,id", "status,baojia>price,yuyueday"));
		// All of the dealer's speeches, unpaged.
		EP.put("ask/speech", list("speeches", "aid").all());
		EP.put("market/bclist", list("enquiries", "aid,uid").view(o -> swap(o, "status", "statusString")));
		// The workbench list reads the code in status and the text in statusString.
		EP.put("prom/alist", list("drives", "aid,advid~,uid").view(o -> swap(o, "status", "statusString")));
		// type filters on statusString, where drives keep the code; -1 asks for all.
		EP.put("prom/list", list("drives", "aid,uid,time>addtime^,type>statusString/-1"));
		// The posted status goes into statusString, the code field of drives, and relabel rewrites
		// status as its text.
		EP.put("prom/update", upd("drives", "aid,id", "status>statusString,yuyueday"));
		// A customer's drive appointments, as stored.
		EP.put("market/dylist", list("drives", "aid,uid"));

		// ---- the sales manager's lists ----
		EP.put("sindex/list", list("guests", "aid,level!,advid=").view(GUEST));
		// Hands a customer to an advisor; only the advisor fields change, so relabel is not
		// needed.
		EP.put("sindex/supdate", (s, r) -> {
			JSONObject g = need(s, "guests", r, "aid,uid");
			set(g, r, "advid,advname>advidname");
			return ok();
		});
		// staff counts each member's guests by advid; the two titled lists differ only in the role
		// looked up in menuids.
		EP.put("sindex/advlist", (s, r) -> {
			JSONObject d = new JSONObject();
			d.put("adv", obj("title", "销售顾问", "list", staff(s, r, "6", "advid")));
			d.put("dcc", obj("title", "销售客服", "list", staff(s, r, "17", "advid")));
			return reply(d);
		});
		// One row per level code in LABELS order; percent is the integer share of all leveled
		// guests, so 1 of 3 gives 33%.
		EP.put("statis/sindex", (s, r) -> {
			List<JSONObject> all = select(s, "guests", r, "aid,level!");
			JSONArray rows = new JSONArray();
			for (String[] l : pairs(LABELS.get("guests")[2])) {
				// count matches with an empty Req, so only the fixed level item applies.
				int n = count(all, "level=" + l[0]);
				// the titles RankAdapter knows: "H级" … "F级", and the unmarked ones by a title with "待"
				rows.add(obj("title", "0".equals(l[0]) ? l[1] : l[1] + "级", "type", l[0], "count", String.valueOf(n), "percent",
						all.isEmpty() ? "0%" : (100 * n / all.size()) + "%"));
			}
			// rank sorts these rows by count, since they have no total.
			return rank(s, r, rows);
		});
		EP.put("statis/sulist", list("guests", "aid,level!,type>level").view(GUEST));
		// okcount and dropcount are levels 7 and 8 among that member's guests; rank sorts by
		// total.
		EP.put("statis/advrank", (s, r) -> {
			JSONArray rows = new JSONArray();
			for (JSONObject a : staff(s, r, "6", "advid")) {
				// The member's id goes in as a fixed item, so the posted advid plays no part here.
				List<JSONObject> g = select(s, "guests", r, "aid,level!,advid=" + a.getString("advid"));
				rows.add(obj("advname", a.getString("name"), "advid", a.getString("advid"), "hpic", a.getString("advpic"),
						"total", String.valueOf(g.size()), "okcount", String.valueOf(count(g, "level=7")),
						"dropcount", String.valueOf(count(g, "level=8"))));
			}
			return rank(s, r, rows);
		});
		// type 2 narrows to level 7 and type 3 to level 8; other types list all of the advisor's.
		EP.put("statis/advulist", list("guests", "aid,level!,advid").when("type", "2", "level=7").when("type", "3", "level=8").view(GUEST));
		// Groups the leveled guests by modelid; h and a count levels 1 and 2, and the row's name
		// is the first guest's modelname.
		EP.put("statis/carrank", (s, r) -> {
			JSONArray rows = new JSONArray();
			for (Map.Entry<String, List<JSONObject>> m : byField(select(s, "guests", r, "aid,level!"), "modelid").entrySet()) {
				rows.add(obj("modelid", m.getKey(), "modelname", m.getValue().get(0).getString("modelname"), "total",
						String.valueOf(m.getValue().size()), "h", String.valueOf(count(m.getValue(), "level=1")),
						"a", String.valueOf(count(m.getValue(), "level=2"))));
			}
			return rank(s, r, rows);
		});
		// type 2 narrows to level 1 and type 3 to level 2 within the posted model.
		EP.put("statis/carulist", list("guests", "aid,level!,modelid").when("type", "2", "level=1").when("type", "3", "level=2").view(GUEST));

		// ---- service customers ----
		EP.put("user/alist", serviceGroups("aid,chepai!,advid>said~"));
		// advid>said~ gives the posted member's car owners as SA plus those with no SA; without
		// advid posted the item drops out and every car owner comes.
		EP.put("user/salist", serviceGroups("aid,chepai!,advid>said~"));
		EP.put("kefu/alist", serviceGroups("aid,chepai!"));
		// Car owners with a renewal status.
		EP.put("user/xblist", serviceGroups("aid,chepai!,xbstatus!"));
		// utype names whose customers the member asks for: 1 the SA's (said), 3 the service advisor's (fwid), 2 all.
		EP.put("user/nalist", list("guests", "aid,chepai!,bystatus,xbstatus,uloss,search>name|tel|chepai*")
				.when("utype", "1", "advid>said").when("utype", "3", "advid>fwid").view(o -> days(GUEST.apply(o))));
		// Both groups are counted with the owner item mine(r) picks from utype.
		EP.put("user/abystatis", (s, r) -> {
			// Two groups, as the app heads them: due soon, then overdue.
			JSONArray out = new JSONArray();
			for (String[] b : pairs("1=保养即将到期,2=保养已超期")) {
				JSONArray group = new JSONArray();
				// Counts car owners whose bystatus equals the group's code.
				group.add(obj("bystatus", b[0], "name", b[1], "count",
						String.valueOf(count(s, "guests", r, "aid,chepai!,bystatus=" + b[0] + mine(r)))));
				out.add(group);
			}
			return reply(out);
		});
		// One row per uloss code with its count; lossGroups also echoes the code under the field's
		// name.
		EP.put("user/lstatis", (s, r) -> reply(lossGroups(s, r, "uloss", "1=3个月未回厂,2=6个月未回厂,3=1年以上未回厂")));
		EP.put("user/axbstatis", (s, r) -> reply(lossGroups(s, r, "xbstatus", "1=保险即将到期,2=保险已脱保,3=已在他处续保")));
		// After sales, the advisor named on a customer is the service advisor (fwid), whom aindex/upservice sets.
		EP.put("user/ainfo", one("guests", "aid,uid").view((s, o) -> {
			// The view works on the copy One made; advidname and advidid are overwritten with the
			// service advisor, "" when none.
			days(guestDetail(s, o));
			o.put("advidname", str(o, "fwname"));
			o.put("advidid", str(o, "fwid"));
			return o;
		}));
		// lastsafetime feeds the insurance reminder in days().
		EP.put("user/aupdate", (s, r) -> {
			upd("guests", "aid,uid", "phone>tel,uname>name,lastsafetime").run(s, r);
			// The renewal update runs only when id is posted, after the guest update has been
			// applied; need refuses with 102 if that enquiry is missing.
			if (r.has("id")) {
				// the insurance day of a renewal enquiry: that enquiry is bought
				upd("renewals", "aid,id", "isread=3").run(s, r);
			}
			return ok();
		});
		// Car owners with no SA (said empty).
		EP.put("aindex/list", list("guests", "aid,chepai!,said=").view(GUEST));
		// Members of role 10, each counted by the guests whose said names them.
		EP.put("aindex/salist", (s, r) -> reply(staff(s, r, "10", "said")));
		// Members of role 9, each counted by the guests whose fwid names them.
		EP.put("aindex/advlist", (s, r) -> reply(staff(s, r, "9", "fwid")));
		// Sets the SA (said, saname) from the posted advid and advname.
		EP.put("aindex/aupdate", upd("guests", "aid,uid", "advid>said,advname>saname"));
		// Sets the service advisor (fwid, fwname) from the posted advid and advname.
		EP.put("aindex/upservice", upd("guests", "aid,uid", "advid>fwid,advname>fwname"));
		// liushi counts the SA's car owners with a loss status; rows sort by total.
		EP.put("statis/sarank", (s, r) -> {
			JSONArray rows = new JSONArray();
			for (JSONObject a : staff(s, r, "10", "said")) {
				// The SA's id goes in as a fixed item, unlike the posted advid.
				List<JSONObject> g = select(s, "guests", r, "aid,chepai!,said=" + a.getString("advid"));
				rows.add(obj("saname", a.getString("name"), "said", a.getString("advid"), "hpic", a.getString("advpic"),
						"total", String.valueOf(g.size()), "liushi", String.valueOf(count(g, "uloss!"))));
			}
			return rank(s, r, rows);
		});
		// type 2 narrows to car owners with a loss status.
		EP.put("statis/saulist", list("guests", "aid,chepai!,advid>said").when("type", "2", "uloss!").view(GUEST));
		// Groups car owners by modelid; liushi counts those with a loss status.
		EP.put("statis/acarrank", (s, r) -> {
			JSONArray rows = new JSONArray();
			for (Map.Entry<String, List<JSONObject>> m : byField(select(s, "guests", r, "aid,chepai!"), "modelid").entrySet()) {
				rows.add(obj("modelid", m.getKey(), "modelname", m.getValue().get(0).getString("modelname"), "total",
						String.valueOf(m.getValue().size()), "liushi", String.valueOf(count(m.getValue(), "uloss!"))));
			}
			return rank(s, r, rows);
		});
		EP.put("statis/acarulist", list("guests", "aid,chepai!,modelid").when("type", "2", "uloss!").view(GUEST));

		// ---- repairs and insurance renewals ----
		// The report lists post time with stype: 1 what was added in the period, 2 all up to its end.
		EP.put("op/yy", list("repairs", "aid,uid,advid~,type>status/-1").when("stype", "1", "time>addtime^").when("stype", "2", "time>addtime]"));
		// type is the new status code; isread 1 marks it seen, and relabel rewrites isreadString
		// from status.
		EP.put("op/yyupdate", upd("repairs", "aid,id", "type>status,isread=1"));
		// A customer's repairs, as stored.
		EP.put("market/yxlist", list("repairs", "aid,uid"));
		// The SA's work list, a page a day (SAWorkViewPagerAdapter): the repairs booked on the posted day.
		EP.put("aindex/yangxiu", list("repairs", "aid,advid~,time>yydate^"));
		// A renewal's status code sits in isread, so type filters there; stype picks the period or
		// all up to its end.
		EP.put("op/xj", list("renewals", "aid,uid,advid~,type>isread/-1").when("stype", "1", "time>addtime^").when("stype", "2", "time>addtime]"));
		// content goes to newcontent; relabel sets status as the text of isread.
		EP.put("op/xjupdate", upd("renewals", "aid,id", "type>isread,content>newcontent"));
		EP.put("market/xblist", list("renewals", "aid,uid"));

		// ---- comments, complaints, rescue ----
		EP.put("comment/slist", list("comments", "aid,advid~,uid,type=sale"));
		// The after-sales list: the page under data.list, each comment's grade as its text in level.
		EP.put("comment/alist", (s, r) -> {
			// view gets a copy of each record, so level is set on the answer only.
			JSONObject re = list("comments", "aid,advid~,uid,type=after").view(o -> {
				o.put("level", o.get("pleasedString"));
				return o;
			}).run(s, r);
			// Wraps the paged array under data.list while total stays at the top level.
			re.put("data", obj("list", re.get("data")));
			return re;
		});
		// type -1 asks for every grade; the fixed type=sale keeps sales comments whatever type was
		// posted.
		EP.put("comment/sinfo", satisfaction("aid,uid,time>date^,type>pleased/-1,type=sale"));
		EP.put("comment/info", (s, r) -> {
			// stype 2 counts comments up to the end of the period, any other stype only those in
			// it; type 0 asks for all grades here, not -1.
			JSONObject re = satisfaction("aid,uid,type>level/0,type=after,time>date" + (r.s("stype").equals("2") ? "]" : "^")).run(s, r);
			// filtered by the grade's code, each comment is read with the grade's text in level
			JSONArray list = re.getJSONObject("data").getJSONArray("list");
			for (int i = 0; i < list.size(); i++) {
				// Each entry is replaced by a copy before level is set, so the stored comment
				// keeps its own level.
				JSONObject c = copy(list.getJSONObject(i));
				c.put("level", c.get("pleasedString"));
				list.set(i, c);
			}
			return re;
		});
		// A customer's sales comments, with the satisfied share.
		EP.put("market/sellcom", satisfaction("aid,uid,type=sale"));
		// Rescue comments of the member and those with no advid.
		EP.put("support/comment", satisfaction("aid,advid~,type=rescue"));
		EP.put("support/comupdate", upd("comments", "aid,id", "isread=1"));
		// type -1 lists every status.
		EP.put("comment/complain", list("complaints", "aid,advid~,type>status/-1"));
		EP.put("comment/acomplain", list("complaints", "aid,advid~"));
		EP.put("comment/tsupdate", (s, r) -> {
			// mark is stored as the remark and also logged as a type ts log whose rid is the
			// complaint's id, which comment/tslog lists.
			JSONObject c = need(s, "complaints", r, "aid,id");
			set(c, r, "status,mark>remark");
			// set() does not relabel, so the status text is rewritten here.
			relabel("complaints", c);
			s.add("logs", "id", set(new JSONObject(), r, "aid,id>rid,prefix,mark>content,name,type=ts,addtime=@now"));
			return ok();
		});
		EP.put("support/alist", list("rescues", "aid,advid~"));
		EP.put("support/list", list("rescues", "aid"));
		EP.put("support/update", (s, r) -> {
			// Taking a call posts the chosen arrival time as confirm, which the detail shows as the
			// estimate; the remark of a refusal is its reason, that of a completion the fault found.
			JSONObject o = need(s, "rescues", r, "aid,id");
			set(o, r, "status>code,confirm,confirm>estimate,advid,advname,isread," + ("4".equals(r.s("status")) ? "mark>refuse" : "mark>trouble"));
			// A completed call (status 2) is stamped with the current time in done.
			if ("2".equals(r.s("status"))) {
				o.put("done", StubServer.now());
			}
			// code is the rescue's status code: relabel writes its text into status.
			relabel("rescues", o);
			return ok();
		});

		// ---- WeChat chats with customers, chats between staff, feedback ----
		Endpoint wxlist = sessions("aid,utype,advid>auid~");
		// wxlist's filter keeps the member's chats (auid) and those with none; utype picks the
		// side.
		EP.put("message/wxlist", (s, r) -> {
			// A member whose WeChat account is not bound for this side (utype 1 sales, 2 service) gets no chats.
			JSONObject a = first(s, "accounts", r, "advid");
			// A bind flag of "0" refuses; a missing flag or no account lets the list through.
			if (a != null && "0".equals(String.valueOf(a.getJSONObject("wxbind").get(r.s("utype"))))) {
				throw new Refuse(60002, "尚未绑定微信公众号，请在电脑端扫码绑定");
			}
			return wxlist.run(s, r);
		});
		EP.put("market/wxlist", sessions("aid,utype=1"));
		EP.put("kefu/wxlist", sessions("aid,utype=2"));
		// A chat thread is answered newest first: every chat screen turns it round (or adds each
		// message on top) before showing it, and puts a sent one at the bottom.
		Endpoint wxinfo = (s, r) -> reply(select(s, "chats", r, "aid,uid>suid,utype"));
		// The thread as stored, unpaged; market/wxinfo shares it.
		EP.put("message/wxinfo", wxinfo);
		EP.put("market/wxinfo", wxinfo);
		// Service customer care posts no utype: its chats are the after-sales ones its list shows.
		EP.put("kefu/wxinfo", (s, r) -> reply(select(s, "chats", r, "aid,uid>suid,utype=2")));
		// Either content or a typeid must be posted, and the guest must exist for the dealer
		// before the message is stored.
		EP.put("message/wxsend", (s, r) -> {
			if (!r.has("content") && !r.has("typeid")) {
				throw no("发送内容不能为空");
			}
			need(s, "guests", r, "aid,uid");
			// fromid and unread are stored as "0"; dateline is the formatted time and timestamp
			// the epoch seconds.
			return added(s, "chats", "id", set(new JSONObject(), r, "aid,uid>suid,utype,advid>auid,content,atype>msgtype,"
					+ "typeid,description,picurl,price,fromid=0,unread=0,dateline=@now,timestamp=@s"));
		});
		EP.put("message/wxread", (s, r) -> {
			// Clears unread on every message of the thread, so its session count and the wxnotnum
			// figure drop for it.
			for (JSONObject c : select(s, "chats", r, "aid,uid>suid,utype")) {
				c.put("unread", "0");
			}
			return ok();
		});
		EP.put("message/alist", (s, r) -> {
			// Business chats the member is in, as auid or as suid, one thread per auid value.
			List<JSONObject> rows = threads(select(s, "bizchats", r, "advid>auid|suid"), "auid");
			for (JSONObject t : rows) {
				// a business chat is named after the other member in it
				JSONObject other = first(s, "accounts", new Req(r.host), "advid=" + t.get(r.s("advid").equals(str(t, "auid")) ? "suid" : "auid"));
				// The other member is whichever of auid and suid is not the posting advid; the
				// lookup uses a fresh Req so posted keys stay out of it.
				t.put("name", other == null ? "" : other.getString("name"));
			}
			return paged(r, rows);
		});
		// The whole chat between the posted auid and suid as stored, unpaged; it matches only the
		// pair in the order it was stored.
		Endpoint biz = (s, r) -> reply(select(s, "bizchats", r, "auid,suid"));
		EP.put("message/ainfo", biz);
		EP.put("message/sinfo", biz);
		Endpoint bizsend = (s, r) -> {
			if (!r.has("content")) {
				throw no("发送内容不能为空");
			}
			// Both ids are stored as posted.
			return added(s, "bizchats", "id", set(new JSONObject(), r, "aid,auid,suid,content,fromid=0,dateline=@now,timestamp=@s"));
		};
		EP.put("message/asend", bizsend);
		EP.put("message/ssend", bizsend);
		// Feedback where suid or auid equals the posted suid, turned round with oldestFirst; each
		// copy gets day as a number, month and year as text, from dateline.
		EP.put("other/feedlist", (s, r) -> reply(view(oldestFirst(select(s, "feedback", r, "suid>suid|auid")), o -> {
			long t = ms(o.getString("dateline"));
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(t);
			// Calendar's month counts from 0, hence the plus one.
			o.put("day", (long) c.get(Calendar.DAY_OF_MONTH));
			o.put("month", String.valueOf(c.get(Calendar.MONTH) + 1));
			o.put("year", String.valueOf(c.get(Calendar.YEAR)));
			return o;
		})));
		EP.put("other/feedback", (s, r) -> {
			if (!r.has("content")) {
				throw no("反馈内容不能为空");
			}
			JSONObject f = set(new JSONObject(), r, "aid,content,dateline=@now");
			// suid is parsed as a number, so a missing or non-numeric suid ends in
			// NumberFormatException, which answer() turns into ret 101.
			f.put("suid", Long.parseLong(r.s("suid")));
			f.put("auid", 0);
			return added(s, "feedback", "id", f);
		});
		// stype 1 lists the period's team messages, 2 all sent up to its end; side tells the three
		// lists apart.
		EP.put("appmsg/slist", list("teammsgs", "aid,side=s").when("stype", "1", "time>senddate^").when("stype", "2", "time>senddate]"));
		EP.put("appmsg/alist", list("teammsgs", "aid,side=a").when("stype", "1", "time>senddate^").when("stype", "2", "time>senddate]"));
		EP.put("appmsg/wxlist", list("teammsgs", "aid,side=wx").when("stype", "1", "time>senddate^").when("stype", "2", "time>senddate]"));

		// ---- my messages, points, notices ----
		EP.put("sysmsg/list", list("sysmsgs", "aid,advid~"));
		// Stores the posted isread on the message when posted and answers the stored record
		// itself.
		EP.put("sysmsg/info", (s, r) -> {
			JSONObject m = need(s, "sysmsgs", r, "aid,id");
			set(m, r, "isread");
			return reply(m);
		});
		// The rankings: one row a member, the points of the period added up; the detail: one row a
		// rule (acname) of the member's points in the period, with its count and total.
		EP.put("jifen/advid", pointRank("aid,advid>auid,start>dateline[,end>dateline]"));
		// The whole dealer's ranking over start and end, each bound only when posted.
		EP.put("jifen/manager", pointRank("aid,start>dateline[,end>dateline]"));
		EP.put("jifen/zong", pointRank("aid,start>dateline[,end>dateline]"));
		// Limited to one member by the posted auid.
		EP.put("jifen/detail", (s, r) -> {
			JSONArray rows = new JSONArray();
			for (Map.Entry<String, List<JSONObject>> m : byField(select(s, "points", r, "aid,auid,start>dateline[,end>dateline]"),
					"acname").entrySet()) {
				String total = sum(m.getValue(), "jifen");
				// credits is the first record's figure for the rule; jifen and zongfen both carry
				// the sum.
				rows.add(obj("auid", r.s("auid"), "acname", m.getKey(), "credits", m.getValue().get(0).getString("credits"), "cishu",
						String.valueOf(m.getValue().size()), "jifen", total, "zongfen", total));
			}
			return paged(r, rows);
		});
		// The rule page's address as the company stores it.
		EP.put("jifen/rule", (s, r) -> reply(obj("url", need(s, "companies", r, "aid>id").getString("ruleurl"))));

		// ---- marketing content ----
		EP.put("jike/list", list("activities", "aid").view(Endpoints::signCount));
		// One activity by aid and id; need refuses when either is missing.
		EP.put("jike/info", one("activities", "aid,id"));
		// The signups whose jid is the posted id.
		EP.put("jike/signlist", list("signups", "aid,id>jid"));
		// signCount adds the number of signups whose jid is the activity's id.
		EP.put("message/jike", list("activities", "aid").view(Endpoints::signCount));
		EP.put("message/youhui", list("coupons", "aid"));
		EP.put("message/hongbao", list("hongbaos", "aid"));
		EP.put("message/shop", list("products", "aid"));
		EP.put("message/infomsg", list("articles", "aid"));
		// The member's used cars and those with no advid.
		EP.put("zhihuan/list", list("usedcars", "aid,advid~"));
		EP.put("zhihuan/loglist", list("logs", "aid,id>rid,type=zhihuan").view(logView));
		// After writing the log it answers zhihuan/loglist run on the same request, so the posted
		// id also selects the logs through id>rid.
		EP.put("zhihuan/addlog", (s, r) -> {
			if (!r.has("content")) {
				throw no("跟进内容不能为空");
			}
			need(s, "usedcars", r, "aid,id");
			// need has checked the used car exists; the log's rid is its id and name the posted
			// advname.
			s.add("logs", "id", set(new JSONObject(), r, "aid,advid,id>rid,advname>name,content,prefix=【跟进】,type=zhihuan,addtime=@now"));
			return EP.get("zhihuan/loglist").run(s, r);
		});
		// The unused codes of the posted customer (uid), unpaged.
		EP.put("account/qrlist", list("qrcodes", "aid,uid,used=0").all());
		// Looks the plate up among the dealer's guests; no match answers an empty object, not a
		// refusal.
		EP.put("account/suser", (s, r) -> {
			JSONObject g = first(s, "guests", r, "aid,chepai");
			return reply(g == null ? new JSONObject() : obj("user", obj("uname", g.getString("name"), "frame", g.getString("frame"))));
		});
		EP.put("account/createcode", (s, r) -> {
			if (!r.has("chepai")) {
				throw no("请输入车牌号");
			}
			JSONObject g = first(s, "guests", r, "aid,chepai");
			// used=0 makes the code show in account/qrlist until account/usecode marks it.
			JSONObject q = set(new JSONObject(), r, "aid,uid,uname,chepai,frame,brand,bname,model,mname,used=0");
			// a code's dateline is in seconds: the app counts its half hour of validity from it
			q.put("dateline", System.currentTimeMillis() / 1000);
			// userid is the matched guest's uid, 0 when the plate is unknown; rtype defaults to 1.
			q.put("userid", g == null ? 0 : Integer.parseInt(g.getString("uid")));
			q.put("rtype", Integer.parseInt(r.s("rtype").isEmpty() ? "1" : r.s("rtype")));
			// s.add is given qrid as the key name, and qrcode() reads qrid from the record right
			// after.
			s.add("qrcodes", "qrid", q);
			return qrcode(q);
		});
		EP.put("account/rqrcode", (s, r) -> {
			JSONObject q = need(s, "qrcodes", r, "aid,qrid");
			// A new dateline also changes the code's image path in qrcode().
			q.put("dateline", System.currentTimeMillis() / 1000);
			return qrcode(q);
		});
		EP.put("account/delqrcode", (s, r) -> {
			// Removes the record from the list s.rows returns.
			s.rows("qrcodes").remove(need(s, "qrcodes", r, "aid,qrid"));
			return ok();
		});
		EP.put("account/usecode", upd("qrcodes", "aid,qrid", "used=1"));

		// ---- coupon checking ----
		EP.put("shop/hexiao", (s, r) -> {
			if (!r.has("number")) {
				throw no("请输入券码");
			}
			// Checking answers the voucher record and does not mark it used.
			return reply(need(s, "vouchers", r, "aid,number"));
		});
		EP.put("shop/update", (s, r) -> {
			// A voucher can be used once; using it records the member, the member's name (empty
			// when no account has the advid) and the time.
			JSONObject v = need(s, "vouchers", r, "aid,number");
			if ("1".equals(v.getString("isuse"))) {
				throw no("该券已核销，不能重复使用");
			}
			JSONObject a = first(s, "accounts", r, "advid");
			v.put("isuse", "1");
			v.put("advid", r.s("advid"));
			v.put("advname", a == null ? "" : a.getString("name"));
			v.put("datetime", StubServer.now());
			return reply(v);
		});
		// A posted advid of 0 asks for every member's used vouchers.
		EP.put("shop/list", list("vouchers", "aid,advid/0,isuse=1"));

		// ---- dealer reports ----
		EP.put("report/sell", periodReport("guests"));
		// report/sell and report/user answer the same figures.
		EP.put("report/user", periodReport("guests"));
		// afterReport replaces the sales figures of each period with the after-sales ones.
		EP.put("report/after", afterReport(periodReport("guests")));
		EP.put("report/auser", afterReport(periodReport("guests")));
		// Seven days back from the posted time; the handled share uses the first kind's code field
		// from LABELS.
		EP.put("op/sreport", businessReport("enquiries", "drives"));
		EP.put("op/areport", businessReport("repairs", "renewals"));
		// stype 1 the customers added in the period, 2 all up to its end; rtype the column: 0 customers,
		// 1 received (an advisor), 2 deals (a plate), 3 with a phone, as the user report counts them.
		EP.put("report/slist", list("guests", "aid,level!").when("stype", "1", "time>addtime^").when("stype", "2", "time>addtime]")
				.when("rtype", "1", "advid!").when("rtype", "2", "chepai!").when("rtype", "3", "tel!").view(GUEST));
		// As report/slist, for car owners: rtype the column of the after-sales user report, 0 all, 1 bound, 2 registered, 3 not bound.
		EP.put("report/alist", list("guests", "aid,chepai!").when("stype", "1", "time>addtime^").when("stype", "2", "time>addtime]")
				.when("type", "1", "wid!").when("type", "2", "wid!").when("type", "3", "wid=").view(GUEST));
		// The blank form: every num is "0".
		EP.put("report/project", (s, r) -> dayReport(s, r, false));
		// The same form with the figures reported for the period.
		EP.put("report/sale", (s, r) -> dayReport(s, r, true));
		// One day report per dealer, type and day: a later post for the same day updates the last
		// matching one instead of adding another.
		EP.put("report/huibao", (s, r) -> {
			String type = r.has("type") ? r.s("type") : "1";
			// The posted time may be a date or seconds or milliseconds; ms() reads each.
			String day = day(ms(r.s("time")));
			JSONObject rep = null;
			for (JSONObject o : s.rows("dayreports")) {
				if (o.getString("aid").equals(r.s("aid")) && o.getString("type").equals(type) && o.getString("date").equals(day)) {
					rep = o;
				}
			}
			if (rep == null) {
				// A new report starts with empty values; s.add gets "id" as the key name.
				rep = s.add("dayreports", "id", obj("aid", r.s("aid"), "type", type, "date", day, "values", new JSONObject()));
			}
			// The report takes the advid of whoever posted last.
			rep.put("advid", r.s("advid"));
			// in seconds, as the app posts it and compares it with its own clock
			rep.put("maketime", System.currentTimeMillis() / 1000);
			for (Map.Entry<String, String> e : r.p.entrySet()) {
				if (e.getKey().startsWith("data[")) {
					// Each posted data[key] goes into values under key: substring(5, length - 1)
					// strips "data[" and the closing "]", so data[12]=3 stores "3" under 12.
					rep.getJSONObject("values").put(e.getKey().substring(5, e.getKey().length() - 1), e.getValue());
				}
			}
			return ok();
		});
		EP.put("report/rlist", (s, r) -> {
			// The month of the posted time (in seconds), a row a day up to today, the newest first:
			// the day in seconds, and the report's figures with the time it was made (seconds), or
			// no figures for a day not reported.
			String type = r.has("type") ? r.s("type") : "1";
			// ms of a "yyyy-MM" text is the first of that month.
			String month = day(ms(r.s("time"))).substring(0, 7);
			Calendar c = Calendar.getInstance();
			// One month on less one day gives the month's last day; the loop walks back while the
			// day text still starts with the month.
			c.setTimeInMillis(ms(month));
			c.add(Calendar.MONTH, 1);
			c.add(Calendar.DAY_OF_MONTH, -1);
			String today = day(System.currentTimeMillis());
			JSONArray out = new JSONArray();
			for (; day(c.getTimeInMillis()).startsWith(month); c.add(Calendar.DAY_OF_MONTH, -1)) {
				String date = day(c.getTimeInMillis());
				// Days after today are skipped, so the current month lists only up to today.
				if (date.compareTo(today) > 0) {
					continue;
				}
				JSONObject rep = null;
				for (JSONObject o : s.rows("dayreports")) {
					if (o.getString("aid").equals(r.s("aid")) && o.getString("type").equals(type) && o.getString("date").equals(date)) {
						rep = o;
					}
				}
				JSONArray items = new JSONArray();
				// A day with no report gets an empty list of items.
				for (JSONObject p : rep == null ? new ArrayList<JSONObject>() : select(s, "projects", r, "aid,type=" + type)) {
					String num = rep.getJSONObject("values").getString(p.getString("id"));
					items.add(obj("name", p.getString("name"), "num", num == null ? "0" : num, "unit", p.getString("unit"), "dateline",
							rep.getString("maketime")));
				}
				// time is the day's local midnight in seconds.
				out.add(obj("date", date, "time", ms(date) / 1000, "list", items));
			}
			return reply(out);
		});
		EP.put("report/urgelog", (s, r) -> {
			// The manager urges the day's report (type 1 sales, 2 after sales): the reminder is
			// logged, and the answer lists today's reminders, the first one first.
			s.add("urgelogs", "id", set(new JSONObject(), r, "aid,type,dateline=@now"))
					.put("content", "请尽快提交今日" + ("2".equals(r.s("type")) ? "售后" : "销售") + "汇报");
			// The day's reminders of this dealer and type, turned round by oldestFirst; content
			// answers the first of them.
			List<JSONObject> logs = oldestFirst(select(s, "urgelogs", r, "aid,type,dateline^today"));
			JSONObject re = reply(logs);
			re.put("type", Integer.parseInt(r.has("type") ? r.s("type") : "1"));
			re.put("content", logs.isEmpty() ? "" : logs.get(0).getString("content"));
			return re;
		});
	}

	/** Answers one request: finds the row by mod and code (or by mod and the key after it). */
	static JSONObject answer(Store s, String path, Req r) {
		String key;
		// The version check is by path, so it works whatever mod and code are posted.
		if (path.endsWith("/system/version/type-android")) {
			key = "version";
		} else if (r.get("code") != null) {
			key = r.s("mod") + "/" + r.s("code");
		} else {
			List<String> keys = new ArrayList<>(r.p.keySet());
			// Without a code, the key is mod plus the name of the second key in r.p's order, so
			// mod=index&id=5 gives "index/?id"; with only one key posted it ends in "/?".
			key = r.s("mod") + "/?" + (keys.size() > 1 ? keys.get(1) : "");
		}
		Endpoint h = EP.get(key);
		// Any NumberFormatException from parsing a posted or stored value becomes ret 101; other
		// exceptions are not caught here.
		try {
			if (h == null) {
				throw new Refuse(404, "接口不存在：" + key);
			}
			return h.run(s, r);
		} catch (NumberFormatException e) {
			return answer(new Refuse(101, "参数格式不正确"));
		} catch (Refuse e) {
			return answer(e);
		}
	}

	/** A refusal: ret other than 100, the Chinese msg, and errcode (which some parsers require). */
	private static JSONObject answer(Refuse e) {
		// errcode is the same number as text.
		JSONObject re = new JSONObject();
		re.put("ret", e.ret);
		re.put("msg", e.getMessage());
		re.put("errcode", String.valueOf(e.ret));
		return re;
	}

	// ---- replies ----

	static JSONObject reply(Object data) {
		// Every success answer goes through here: ret 100 and a fixed msg; callers add fields such
		// as total beside data.
		JSONObject re = new JSONObject();
		re.put("ret", 100);
		re.put("msg", "操作成功");
		re.put("data", data);
		return re;
	}

	/**
	 * Success with an empty array as data.
	 */
	static JSONObject ok() {
		return reply(new JSONArray());
	}

	/**
	 * Returned, not thrown, so callers write throw no(...); ret is 101.
	 */
	static Refuse no(String msg) {
		return new Refuse(101, msg);
	}

	/** A shallow copy (a JSONObject made from a map would share that map). */
	static JSONObject copy(JSONObject o) {
		JSONObject c = new JSONObject();
		c.putAll(o);
		return c;
	}

	/**
	 * Alternating key and value arguments; keys must be Strings.
	 */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	/** The sign-in answer: the account with its dealer's dates, without the password. */
	static JSONObject session(Store s, JSONObject a, String msg) {
		JSONObject d = new JSONObject();
		JSONObject company = null;
		// The last company whose id equals the account's aid.
		for (JSONObject c : s.rows("companies")) {
			if (c.getString("id").equals(a.getString("aid"))) {
				company = c;
			}
		}
		// The dealer's dates go in first, so putAll with the account overwrites any field of the
		// same name.
		for (String k : "startdate,selldate,afterdate,selldays,sellmonths,sellquarters,afterdays,aftermonths,afterquarters".split(",")) {
			d.put(k, company.getString(k));
		}
		d.putAll(a);
		// The password never leaves in the answer.
		d.remove("password");
		// The dealer's open enquiries, pending drives (code in statusString) and unread chats,
		// counted with an empty Req so only the fixed items apply.
		d.put("gcxj", count(s.rows("enquiries"), "aid=" + a.getString("aid") + ",status=0"));
		d.put("sjyy", count(s.rows("drives"), "aid=" + a.getString("aid") + ",statusString=0"));
		d.put("dhxx", count(s.rows("chats"), "aid=" + a.getString("aid") + ",unread=1"));
		JSONObject re = reply(d);
		re.put("msg", msg);
		re.put("qrcode", a.getString("qrcode"));
		return re;
	}

	// ---- reading records ----

	static List<JSONObject> select(Store s, String kind, Req r, String filter) {
		// Returns the stored objects themselves: callers that change them change the Store's
		// records, and view and copy are used where an answer must not.
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : s.rows(kind)) {
			if (match(o, r, filter)) {
				out.add(o);
			}
		}
		return out;
	}

	/**
	 * The first matching row in s.rows order, or null.
	 */
	static JSONObject first(Store s, String kind, Req r, String filter) {
		List<JSONObject> l = select(s, kind, r, filter);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The record the posted keys name; every key of the filter must be posted. */
	static JSONObject need(Store s, String kind, Req r, String filter) {
		for (String item : filter.split(",")) {
			// An item is required when it reads a posted key: fixed "f=v" items and "f!" items
			// need nothing posted. Example: "aid,uid" needs aid and uid posted; "uid>id" needs
			// uid.
			if (!item.contains("=") && !item.endsWith("!") && !r.has(item.split(">")[0])) {
				throw no("参数不完整");
			}
		}
		JSONObject o = first(s, kind, r, filter);
		if (o == null) {
			// Distinct from 101: the keys were posted but nothing matches them.
			throw new Refuse(102, "记录不存在");
		}
		return o;
	}

	/**
	 * Items are ANDed; the fields of one item, split on |, are ORed. An = before any > makes a
	 * fixed comparison with the record, so "advid=" matches an empty or missing advid.
	 */
	static boolean match(JSONObject o, Req r, String filter) {
		for (String item : filter.split(",")) {
			if (item.isEmpty()) {
				continue;
			}
			int gt = item.indexOf('>');
			int eq = item.indexOf('=');
			if (eq >= 0 && (gt < 0 || eq < gt)) {
				if (!str(o, item.substring(0, eq)).equals(item.substring(eq + 1))) {
					return false;
				}
				continue;
			}
			// f! rejects "" and "0", so a level of 0 counts as empty.
			if (item.endsWith("!")) {
				String v = str(o, item.substring(0, item.length() - 1));
				if (v.isEmpty() || v.equals("0")) {
					return false;
				}
				continue;
			}
			// today compares by prefix with the yyyy-MM-dd of now.
			if (item.endsWith("^today")) {
				if (!str(o, item.substring(0, item.length() - 6)).startsWith(day(System.currentTimeMillis()))) {
					return false;
				}
				continue;
			}
			// "/v" is cut off first, then one trailing mode character: "type>status/-1" gives key
			// type, field status and all value -1.
			String all = null;
			int slash = item.indexOf('/');
			if (slash >= 0) {
				all = item.substring(slash + 1);
				item = item.substring(0, slash);
			}
			char mode = item.charAt(item.length() - 1);
			if (mode == '~' || mode == '*' || mode == '^' || mode == '[' || mode == ']') {
				item = item.substring(0, item.length() - 1);
			}
			String key = gt < 0 ? item : item.substring(0, item.indexOf('>'));
			String[] fields = (gt < 0 ? item : item.substring(item.indexOf('>') + 1)).split("\\|");
			String v = r.s(key);
			// An empty posted value (not posted) or the all value drops the whole item.
			if (v.isEmpty() || v.equals(all)) {
				continue;
			}
			boolean hit = false;
			for (String f : fields) {
				String have = str(o, f);
				// '[' compares text, so it relies on the yyyy-MM-dd form; in the plain and '~'
				// modes equality is exact, and '~' also passes an empty field.
				hit |= mode == '*' ? have.contains(v) : mode == '^' ? inPeriod(have, v) : mode == '[' ? have.compareTo(v) >= 0
						: mode == ']' ? upTo(have, v) : have.equals(v) || mode == '~' && have.isEmpty();
			}
			if (!hit) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Matches with an empty Req, so only items that need no posted key (f=v, f!, f^today) filter;
	 * items reading a posted key drop out.
	 */
	static int count(List<JSONObject> l, String filter) {
		int n = 0;
		for (JSONObject o : l) {
			n += match(o, new Req(""), filter) ? 1 : 0;
		}
		return n;
	}

	static int count(Store s, String kind, Req r, String filter) {
		return select(s, kind, r, filter).size();
	}

	/**
	 * Missing fields read as "", numbers as their text, so filters compare stored numbers and
	 * strings alike.
	 */
	static String str(JSONObject o, String f) {
		Object v = o.get(f);
		return v == null ? "" : String.valueOf(v);
	}

	/** A page of rows (page counts from 1, PAGE a page; no page posted gives all) with the total. */
	static JSONObject paged(Req r, JSONArray rows) {
		// Converts the array's elements to a list; each must be a JSONObject.
		List<JSONObject> l = new ArrayList<>();
		for (Object o : rows) {
			l.add((JSONObject) o);
		}
		return paged(r, l);
	}

	static JSONObject paged(Req r, List<JSONObject> rows) {
		List<JSONObject> page = rows;
		// A page below 1 is read as 1; a page past the end is empty while total stays the full
		// count. Example: 23 rows, page 3 gives rows 20 to 22.
		if (r.has("page")) {
			int p = Math.max(1, Integer.parseInt(r.s("page")));
			page = rows.subList(Math.min(rows.size(), (p - 1) * PAGE), Math.min(rows.size(), p * PAGE));
		}
		JSONObject re = reply(new JSONArray(new ArrayList<Object>(page)));
		re.put("total", rows.size());
		return re;
	}

	/**
	 * Each row is copied before the operator runs, so views never change stored records.
	 */
	static List<JSONObject> view(List<JSONObject> l, UnaryOperator<JSONObject> v) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : l) {
			out.add(v.apply(copy(o)));
		}
		return out;
	}

	/**
	 * Returns a reversed copy; the given list keeps its order.
	 */
	static List<JSONObject> oldestFirst(List<JSONObject> l) {
		List<JSONObject> out = new ArrayList<>(l);
		Collections.reverse(out);
		return out;
	}

	/** Copies field b into a where a is missing, for each "a<b". */
	static UnaryOperator<JSONObject> alias(String spec) {
		return o -> {
			for (String item : spec.split(",")) {
				// Each item must contain "<": ab[1] is the source field.
				String[] ab = item.split("<");
				if (!o.containsKey(ab[0]) && o.containsKey(ab[1])) {
					o.put(ab[0], o.get(ab[1]));
				}
			}
			return o;
		};
	}

	/**
	 * Exchanges two fields of o in place; callers pass it a copy from view.
	 */
	static JSONObject swap(JSONObject o, String a, String b) {
		Object x = o.get(a);
		o.put(a, o.get(b));
		o.put(b, x);
		return o;
	}

	/** A list read: the rows of a kind that pass the filter, paged, each through a view. */
	static final class ListRead implements Endpoint {
		final String kind;
		String filter;
		/**
		 * all() turns this off; the answer then holds every row.
		 */
		boolean paged = true;
		UnaryOperator<JSONObject> view = o -> o;
		RecordView sview = (s, o) -> o;
		/**
		 * Conditional filters {posted key, value, extra items}, appended in order when the posted
		 * value equals.
		 */
		final List<String[]> when = new ArrayList<>();

		ListRead(String kind, String filter) {
			this.kind = kind;
			this.filter = filter;
		}

		ListRead all() {
			paged = false;
			return this;
		}

		ListRead view(UnaryOperator<JSONObject> v) {
			view = v;
			return this;
		}

		/**
		 * A lambda taking one argument picks view(UnaryOperator); one taking (s, o) picks this
		 * overload.
		 */
		ListRead view(RecordView v) {
			sview = v;
			return this;
		}

		/** Adds a filter when the posted key holds the given value. */
		ListRead when(String key, String value, String extra) {
			when.add(new String[] { key, value, extra });
			return this;
		}

		@Override
		public JSONObject run(Store s, Req r) {
			// The filter is built per request from filter and when, so one instance serves every
			// request without keeping request state.
			String f = filter;
			for (String[] w : when) {
				if (r.s(w[0]).equals(w[1])) {
					f += "," + w[2];
				}
			}
			List<JSONObject> rows = new ArrayList<>();
			// The UnaryOperator view runs on copies first, then the RecordView, which may read the
			// Store.
			for (JSONObject o : Endpoints.view(select(s, kind, r, f), view)) {
				rows.add(sview.apply(s, o));
			}
			// Unpaged answers still carry total.
			if (!paged) {
				JSONObject re = reply(new JSONArray(new ArrayList<Object>(rows)));
				re.put("total", rows.size());
				return re;
			}
			return paged(r, rows);
		}
	}

	static ListRead list(String kind, String filter) {
		return new ListRead(kind, filter);
	}

	/** One record read. */
	static final class One implements Endpoint {
		final String kind, filter;
		/**
		 * A RecordView receives the copy, never the stored record.
		 */
		RecordView view = (s, o) -> o;

		One(String kind, String filter) {
			this.kind = kind;
			this.filter = filter;
		}

		One view(RecordView v) {
			view = v;
			return this;
		}

		@Override
		public JSONObject run(Store s, Req r) {
			// need refuses when a filter key is missing (101) or nothing matches (102).
			return reply(view.apply(s, copy(need(s, kind, r, filter))));
		}
	}

	static One one(String kind, String filter) {
		return new One(kind, filter);
	}

	// ---- writing records ----

	static JSONObject set(JSONObject o, Req r, String spec) {
		// Items as in the header: "f=v" puts a fixed or time value; "k" and "k>f" copy the posted
		// value only when r.get(k) is not null. The record is changed in place and returned.
		for (String item : spec.split(",")) {
			int gt = item.indexOf('>');
			int eq = item.indexOf('=');
			if (eq >= 0 && (gt < 0 || eq < gt)) {
				String v = item.substring(eq + 1);
				// @ms and @s store numbers, @now the formatted time text, and any other v its
				// text, an empty one for "f=".
				o.put(item.substring(0, eq), v.equals("@now") ? StubServer.now() : v.equals("@ms") ? (Object) System.currentTimeMillis()
						: v.equals("@s") ? (Object) (System.currentTimeMillis() / 1000) : v);
			} else {
				String k = gt < 0 ? item : item.substring(0, gt);
				if (r.get(k) != null) {
					o.put(gt < 0 ? item : item.substring(gt + 1), r.get(k));
				}
			}
		}
		return o;
	}

	/**
	 * Finds the code in l[0] and writes its text into l[1]; an unknown code leaves the text as it
	 * was, and kinds without a LABELS row are left alone.
	 */
	static void relabel(String kind, JSONObject o) {
		String[] l = LABELS.get(kind);
		if (l == null) {
			return;
		}
		for (String[] p : pairs(l[2])) {
			if (p[0].equals(str(o, l[0]))) {
				o.put(l[1], p[1]);
			}
		}
	}

	/**
	 * Finds with need (refusing with 101 or 102), sets in place, relabels and answers ok.
	 */
	static Endpoint upd(String kind, String filter, String spec) {
		return (s, r) -> {
			JSONObject o = need(s, kind, r, filter);
			set(o, r, spec);
			relabel(kind, o);
			return ok();
		};
	}

	/**
	 * A new record from the posted fields, stored through added.
	 */
	static Endpoint add(String kind, String key, String spec) {
		return (s, r) -> added(s, kind, key, set(new JSONObject(), r, spec));
	}

	/**
	 * relabel runs before s.add, so the record is stored with its text already set.
	 */
	static JSONObject added(Store s, String kind, String key, JSONObject o) {
		relabel(kind, o);
		s.add(kind, key, o);
		return ok();
	}

	/** A follow-up record on a customer (by uid or wid), or on the enquiry, appointment … rid names. */
	static void addLog(Store s, Req r, String who, String prefix, String content, String rid) {
		if (content.isEmpty()) {
			throw no("备注内容不能为空");
		}
		// aid, advid, type and name are copied when posted; the who field is put even when empty.
		JSONObject l = set(new JSONObject(), r, "aid,advid,type,name,addtime=@now");
		l.put(who, r.s(who));
		// The customer's record names both its ids, so a follow-up made by WeChat id shows under its uid and back.
		JSONObject g = r.has(who) ? first(s, "guests", r, "aid," + who) : null;
		if (g != null) {
			l.put("uid", g.getString("uid"));
			l.put("wid", g.getString("wid"));
		}
		l.put("prefix", prefix);
		l.put("content", content);
		l.put("rid", rid);
		s.add("logs", "id", l);
	}

	// ---- figures counted from the records ----

	// name(s) = kind : filter. With own set, each count is the asking member's (advid) only.
	static final String[] COUNTS = {
			"customers,customer,total=guests:level!", "addcustomers,addcustomer=guests:level!,addtime^today",
			"husers=guests:level=1", "addhusers=guests:level=1,addtime^today", "advusers=guests:level!,advid!",
			"addadvusers=guests:level!,advid!,addtime^today", "telusers=guests:tel!", "carusers,chezhu=guests:chepai!",
			"addchezhu=guests:chepai!,addtime^today", "qianke=guests:level!,chepai=", "nosa=guests:chepai!,said=",
			"addnosa=guests:chepai!,said=,addtime^today", "noadvid,noshefeng=guests:level!,advid=",
			"revisitnum=guests:revisitTime^today", "fans,gznum,bind,reg=guests:wid!", "unbind=guests:wid=",
			"addgznum=guests:wid!,addtime^today", "bcnum,asknum=enquiries:", "bcnotnum,notbcnum=enquiries:status=0",
			"bcaddnum=enquiries:addtime^today", "robasknum=enquiries:isrob=1", "dynum=drives:",
			"dynotnum,notdynum=drives:statusString=0", "dyaddnum=drives:addtime^today", "yxnum=repairs:",
			"yxnotnum,notyxnum=repairs:status=0", "addyxnum=repairs:addtime^today", "yxtodaynum=repairs:yydate^today",
			"xbnum=renewals:", "xbnotnum,notxbnum=renewals:isread=0", "addxbnum=renewals:addtime^today",
			"comnum=comments:type=sale", "cscn=comments:type=sale,pleased=2", "ccn=comments:type=after,pleased=2",
			"addcomnum,comaddnum,addchacom=comments:date^today",
			"tsnum,tousunum,tousu,tsn=complaints:", "addtsnum=complaints:time^today", "pznum=prizes:",
			"addpznum=prizes:receivetime^today", "msgnotnum=sysmsgs:isread=0", "wxnotnum=chats:unread=1" };

	/**
	 * scope holds only aid and advid, so no other posted key reaches the filters; with own false
	 * advid is "" and the owner item drops out. Each COUNTS row "names=kind:items" puts one count
	 * under every name, e.g. "bcnotnum,notbcnum=enquiries:status=0" gives the dealer's open
	 * enquiries under both; nothing after ":" counts every record of the kind.
	 */
	static JSONObject counts(Store s, Req r, boolean own) {
		JSONObject c = new JSONObject();
		Req scope = new Req(r.host);
		scope.p.put("aid", r.s("aid"));
		scope.p.put("advid", own ? r.s("advid") : "");
		for (String row : COUNTS) {
			String[] nk = row.split("=", 2);
			String[] kf = nk[1].split(":", 2);
			// The owner item ends in ~, so with own set records without an owner count too; chats
			// keep the member in auid.
			String owner = kf[0].equals("guests") ? "advid~" : kf[0].equals("chats") ? "advid>auid~" : "advid~";
			int n = count(s, kf[0], scope, "aid," + owner + (kf[1].isEmpty() ? "" : "," + kf[1]));
			for (String name : nk[0].split(",")) {
				c.put(name, String.valueOf(n));
			}
		}
		int bc = c.getIntValue("bcnum");
		// precent is the share of enquiries no longer open: 4 of 5 handled gives 80%.
		c.put("precent", bc == 0 ? "0%" : (100 * (bc - c.getIntValue("bcnotnum")) / bc) + "%");
		// satisfaction, sales (sper) and after sales (per): the share of good comments, as the
		// satisfaction reports the figures open count it
		for (String[] t : new String[][] { { "sper", "sale" }, { "per", "after" } }) {
			// Comments of either side, each share counted over that side's comments only.
			int all = count(s, "comments", scope, "aid,advid~,type=" + t[1]);
			c.put(t[0], all == 0 ? "0%" : (100 * count(s, "comments", scope, "aid,advid~,type=" + t[1] + ",pleased=0") / all) + "%");
		}
		return c;
	}

	/** Members of a role, each with the number of customers whose field names them. */
	static List<JSONObject> staff(Store s, Req r, String role, String field) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject a : select(s, "accounts", r, "aid")) {
			// menuids is an array of role ids as text; a member is listed once even with several
			// roles.
			if (a.getJSONArray("menuids").contains(role)) {
				JSONObject o = STAFF.apply(obj("advid", a.getString("advid"), "name", a.getString("name"), "advpic",
						a.getString("advpic")));
				o.put("statis", String.valueOf(count(s, "guests", r, "aid," + field + "=" + a.getString("advid"))));
				out.add(o);
			}
		}
		return out;
	}

	/** A ranking answer: rows by their total, numbered NO.1 …, paged, with the dealer's figures. */
	static JSONObject rank(Store s, Req r, JSONArray rows) {
		List<JSONObject> l = new ArrayList<>();
		for (Object o : rows) {
			l.add((JSONObject) o);
		}
		// Sorts by total when the first row has one, otherwise by count, largest first; List.sort
		// is stable, so equal totals keep their order.
		l.sort((a, b) -> Integer.parseInt(str(b, l.get(0).containsKey("total") ? "total" : "count"))
				- Integer.parseInt(str(a, l.get(0).containsKey("total") ? "total" : "count")));
		for (int i = 0; i < l.size(); i++) {
			l.get(i).put("no", "NO." + (i + 1));
		}
		// Rows are numbered before paging, so page 2 starts at NO.11.
		JSONObject re = paged(r, l);
		re.put("op", counts(s, r, false));
		return re;
	}

	/**
	 * Groups in first-seen order; a missing field groups under "".
	 */
	static Map<String, List<JSONObject>> byField(List<JSONObject> l, String f) {
		Map<String, List<JSONObject>> m = new LinkedHashMap<>();
		for (JSONObject o : l) {
			m.computeIfAbsent(str(o, f), k -> new ArrayList<>()).add(o);
		}
		return m;
	}

	/** Groups {name, count, user: [...]}, in the given order of names if there is one. */
	static JSONArray groups(List<JSONObject> l, String f, String order, Store s) {
		Map<String, List<JSONObject>> m = byField(l, f);
		JSONArray out = new JSONArray();
		// With an order, a name no record has still gives a row with count 0.
		List<String> names = order == null ? new ArrayList<>(m.keySet()) : List.of(order.split(","));
		for (String name : names) {
			List<JSONObject> users = m.getOrDefault(name, new ArrayList<>());
			JSONObject g = obj("name", name, "count", users.size(), "user", users);
			if (s != null) {
				int contacted = 0;
				for (JSONObject u : users) {
					// A user counts as contacted when any log has its uid.
					contacted += count(s.rows("logs"), "uid=" + u.getString("uid")) > 0 ? 1 : 0;
				}
				g.put("contact", contacted);
			}
			out.add(g);
		}
		return out;
	}

	/** Counts per value of a field: {name, count, modelid, ctype, contact}. */
	static JSONArray tally(List<JSONObject> l, String f, String nameField) {
		JSONArray out = new JSONArray();
		for (Map.Entry<String, List<JSONObject>> m : byField(l, f).entrySet()) {
			// The row's name, modelid and ctype come from the group's first record.
			out.add(obj("name", m.getValue().get(0).getString(nameField), "count", String.valueOf(m.getValue().size()),
					"modelid", m.getValue().get(0).getString("modelid"), "ctype", m.getValue().get(0).getString("customerType"),
					"contact", String.valueOf(count(m.getValue(), "log!"))));
		}
		return out;
	}

	/**
	 * The limit of 2 keeps any "=" in the text part.
	 */
	static List<String[]> pairs(String spec) {
		List<String[]> out = new ArrayList<>();
		for (String p : spec.split(",")) {
			out.add(p.split("=", 2));
		}
		return out;
	}

	/**
	 * Empty fields add 0; the total is kept as a long and answered as text.
	 */
	static String sum(List<JSONObject> l, String f) {
		long n = 0;
		for (JSONObject o : l) {
			n += Long.parseLong(str(o, f).isEmpty() ? "0" : str(o, f));
		}
		return String.valueOf(n);
	}

	/** The guest detail: the record with its follow-ups and the numbers of its enquiries, visits … */
	static JSONObject guestDetail(Store s, JSONObject g) {
		// Changes g in place, so callers pass a copy; GUEST is applied at the end.
		String uid = "uid=" + g.getString("uid");
		JSONArray logs = new JSONArray();
		for (JSONObject l : s.rows("logs")) {
			if (match(l, new Req(""), uid)) {
				logs.add(obj("addtime", l.getString("addtime"), "name", l.getString("name"), "content", l.getString("prefix")
						+ l.getString("content")));
			}
		}
		g.put("logArr", logs);
		g.put("logCount", String.valueOf(logs.size()));
		g.put("asknum", count(s.rows("enquiries"), uid));
		g.put("dynum", count(s.rows("drives"), uid));
		g.put("comnum", String.valueOf(count(s.rows("comments"), uid)));
		g.put("couponcount", String.valueOf(count(s.rows("prizes"), uid)));
		g.put("pzcount", g.get("couponcount"));
		g.put("xbcount", String.valueOf(count(s.rows("renewals"), uid)));
		g.put("yxcount", String.valueOf(count(s.rows("repairs"), uid)));
		// wuid is the uid when the guest has a WeChat id, else 0.
		g.put("wuid", g.getString("wid").isEmpty() ? 0 : Integer.parseInt(g.getString("uid")));
		g.put("qrcode", "/img/qr/guest-" + g.getString("uid") + ".png");
		return GUEST.apply(g);
	}

	/** The fan detail (a customer by WeChat id) with the numbers of its enquiries, visits … */
	static JSONObject fanDetail(Store s, JSONObject g) {
		String uid = "uid=" + g.getString("uid");
		// guestDetail fills g itself; the fan names below repeat its figures.
		guestDetail(s, g);
		g.put("gccount", String.valueOf(g.get("asknum")));
		g.put("dycount", String.valueOf(g.get("dynum")));
		g.put("yycount", g.get("yxcount"));
		g.put("comcount", g.get("comnum"));
		g.put("logcount", g.get("logCount"));
		JSONArray logs = g.getJSONArray("logArr");
		// logcontent is the first log in stored order, with its prefix.
		g.put("logcontent", logs.isEmpty() ? "" : logs.getJSONObject(0).getString("content"));
		// the customer's own record on the sales side and on the after-sales side (one record here)
		g.put("selluid", g.getString("uid"));
		g.put("afteruid", g.getString("uid"));
		// what the customer's prizes are worth
		g.put("price", sum(select(s.rows("prizes"), uid), "price"));
		return g;
	}

	/**
	 * Changes a in place; used as a RecordView, so it sees copies.
	 */
	static JSONObject signCount(Store s, JSONObject a) {
		String n = String.valueOf(count(s.rows("signups"), "jid=" + a.getString("id")));
		a.put("signNum", n);
		a.put("stotal", n);
		return a;
	}

	static Endpoint serviceGroups(String filter) {
		return (s, r) -> {
			List<JSONObject> l = view(select(s, "guests", r, filter), GUEST);
			JSONObject d = new JSONObject();
			d.put("regdate", l);
			d.put("satime", select(l, "said!"));
			d.put("lasttime", select(l, "lasttime!"));
			// The baoyang, xubao and liushi texts group these lists here, before days() below
			// replaces baoyang and xubao with day counts.
			d.put("baoyang", groups(select(l, "bystatus!"), "baoyang", null, null));
			d.put("safe", groups(select(l, "xbstatus!"), "xubao", null, null));
			d.put("loss", groups(select(l, "uloss!"), "liushi", null, null));
			// Every list holds the same copies, so the days show in every group.
			for (JSONObject o : l) {
				days(o);
			}
			return reply(d);
		};
	}

	/**
	 * Filters a list with an empty Req: only fixed items apply.
	 */
	static List<JSONObject> select(List<JSONObject> l, String filter) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : l) {
			if (match(o, new Req(""), filter)) {
				out.add(o);
			}
		}
		return out;
	}

	/** The owner filter the posted utype asks for (see user/nalist): the SA's or the service advisor's customers. */
	static String mine(Req r) {
		return r.s("utype").equals("1") ? ",advid>said" : r.s("utype").equals("3") ? ",advid>fwid" : "";
	}

	/**
	 * The after-sales reminders in days from today, as the app reads them: maintenance (baoyangtime),
	 * insurance (a year after lastsafetime), inspection (nianjiantime), driving licence (licensetime);
	 * negative when past. The records' own baoyang and xubao texts name their groups in user/alist.
	 */
	static JSONObject days(JSONObject o) {
		// Insurance comes due a year after lastsafetime; the others are due on the stored day.
		o.put("baoyang", daysTo(str(o, "baoyangtime"), 0));
		o.put("xubao", daysTo(str(o, "lastsafetime"), 1));
		o.put("nianjian", daysTo(str(o, "nianjiantime"), 0));
		o.put("jiazhao", daysTo(str(o, "licensetime"), 0));
		return o;
	}

	static String daysTo(String date, int years) {
		if (date.isEmpty()) {
			return "";
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms(date));
		c.add(Calendar.YEAR, years);
		// Rounds the gap between date (plus years) and today's midnight to whole days: a date
		// three days ahead gives "3", yesterday "-1"; an empty date gives "".
		return String.valueOf(Math.round((c.getTimeInMillis() - ms(day(System.currentTimeMillis()))) / 86400000.0));
	}

	static JSONArray lossGroups(Store s, Req r, String field, String names) {
		JSONArray out = new JSONArray();
		for (String[] p : pairs(names)) {
			JSONObject o = obj("name", p[1], "count", String.valueOf(count(s, "guests", r, "aid,chepai!," + field + "=" + p[0] + mine(r))));
			// The code is echoed under the field's own name, as the lists filter by it.
			o.put(field, p[0]);
			out.add(o);
		}
		return out;
	}

	/** Prize winners: each winner with the prizes won. */
	static Endpoint winners(String filter) {
		return (s, r) -> {
			JSONArray rows = new JSONArray();
			for (Map.Entry<String, List<JSONObject>> m : byField(select(s, "prizes", r, filter), "uid").entrySet()) {
				JSONObject p = m.getValue().get(0);
				long price = 0;
				for (JSONObject o : m.getValue()) {
					// A prize with an empty price fails Long.parseLong, which answer() turns into
					// ret 101.
					price += Long.parseLong(str(o, "price"));
				}
				// uid is answered as a number; the other fields come from the winner's first
				// prize.
				rows.add(obj("uid", Integer.parseInt(m.getKey()), "wid", p.getString("wid"), "name", p.getString("uname"), "tel",
						p.getString("tel"), "wface", p.getString("wface"), "price", price, "clist", m.getValue()));
			}
			List<JSONObject> l = new ArrayList<>();
			for (Object o : rows) {
				l.add((JSONObject) o);
			}
			return paged(r, l);
		};
	}

	/** Satisfaction: the comments with the share of satisfied ones. */
	static Endpoint satisfaction(String filter) {
		return (s, r) -> {
			List<JSONObject> all = select(s, "comments", r, filter);
			JSONObject page = paged(r, all);
			int good = count(all, "pleased=0");
			// hper is the integer share of pleased=0 over every matched comment, not just the
			// page; the page goes under data.list and total stays at the top.
			page.put("data", obj("per", obj("hper", all.isEmpty() ? "0%" : (100 * good / all.size()) + "%"), "list", page.get("data")));
			return page;
		};
	}

	/** WeChat sessions: one per customer, the last message first, unread ones counted. */
	static Endpoint sessions(String filter) {
		return (s, r) -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject t : threads(select(s, "chats", r, filter), "suid")) {
				JSONObject g = null;
				// Takes the last guest whose uid is the thread's suid; a thread without one keeps
				// its bare fields.
				for (JSONObject o : s.rows("guests")) {
					if (o.getString("uid").equals(t.getString("suid"))) {
						g = o;
					}
				}
				if (g != null) {
					t.put("name", g.getString("name"));
					t.put("tel", g.getString("tel"));
					t.put("wid", g.getString("wid"));
					t.put("wface", g.getString("wface"));
					// advisorid is 0 when the guest has no advisor.
					t.put("advisorid", Integer.parseInt(g.getString("advid").isEmpty() ? "0" : g.getString("advid")));
				}
				rows.add(t);
			}
			return paged(r, rows);
		};
	}

	static List<JSONObject> threads(List<JSONObject> msgs, String by) {
		List<JSONObject> out = new ArrayList<>();
		for (Map.Entry<String, List<JSONObject>> m : byField(msgs, by).entrySet()) {
			// One thread per value of by, built from the group's first message in the order select
			// returned.
			JSONObject last = m.getValue().get(0);
			// suid and auid must be numeric text, else the NumberFormatException becomes ret 101;
			// count is the group's unread messages.
			JSONObject t = obj("suid", Integer.parseInt(str(last, "suid")), "auid", Integer.parseInt(str(last, "auid")), "utype",
					str(last, "utype"), "content", str(last, "content"), "timestamp", last.getLongValue("timestamp"), "dateline",
					str(last, "dateline"), "count", count(m.getValue(), "unread=1"), "areaid", 0);
			out.add(t);
		}
		return out;
	}

	/**
	 * The image path changes with each dateline, so a renewed code gets a new path; the stored
	 * record gets qrcode, the answer a copy with qrId as a number.
	 */
	static JSONObject qrcode(JSONObject q) {
		q.put("qrcode", "/img/qr/" + q.getString("qrid") + "-" + q.getLongValue("dateline") + ".png");
		JSONObject d = copy(q);
		d.put("qrId", Integer.parseInt(q.getString("qrid")));
		return reply(d);
	}

	static Endpoint pointRank(String filter) {
		return (s, r) -> {
			JSONArray rows = new JSONArray();
			for (Map.Entry<String, List<JSONObject>> m : byField(select(s, "points", r, filter), "auid").entrySet()) {
				JSONObject p0 = m.getValue().get(0);
				String total = sum(m.getValue(), "jifen");
				rows.add(obj("auid", m.getKey(), "name", p0.getString("name"), "hpic", p0.getString("hpic"), "acname",
						p0.getString("acname"), "jifen", total, "zongfen", total, "cishu", String.valueOf(m.getValue().size()),
						"isdel", "0"));
			}
			JSONObject re = paged(r, rows);
			// jifen is the posted member's sum and depjifen the dealer's, both over the same start
			// and end.
			re.put("jifen", sum(select(s, "points", r, "aid,advid>auid,start>dateline[,end>dateline]"), "jifen"));
			re.put("depjifen", sum(select(s, "points", r, "aid,start>dateline[,end>dateline]"), "jifen"));
			re.put("totaljifen", re.get("depjifen"));
			return re;
		};
	}

	// ---- periods: a day yyyy-MM-dd, a month yyyy-MM, a season yyyy-Qn ----

	static long ms(String t) {
		// Empty means now.
		if (t == null || t.isEmpty()) {
			return System.currentTimeMillis();
		}
		if (t.matches("\\d+")) {
			long v = Long.parseLong(t);
			// Digits below 100000000000 are read as seconds: 1700000000 becomes 1700000000000;
			// larger ones are milliseconds.
			return v < 100000000000L ? v * 1000 : v;
		}
		try {
			// A "yyyy-MM" text is its first day; any other text is read by its first ten
			// characters, and an unparsable one gives now.
			return new SimpleDateFormat("yyyy-MM-dd").parse(t.length() == 7 ? t + "-01" : t.substring(0, 10)).getTime();
		} catch (java.text.ParseException e) {
			return System.currentTimeMillis();
		}
	}

	/**
	 * Formatted in the JVM's default time zone.
	 */
	static String day(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	static String period(String date, String type) {
		if (date.length() < 10) {
			return date;
		}
		if ("2".equals(type)) {
			return date.substring(0, 7);
		}
		if ("3".equals(type)) {
			// Type 3 gives the season: month 8 gives (8 - 1) / 3 + 1 = 3, so the year followed by
			// -Q3; type 2 gives the month and any other type the day.
			return date.substring(0, 4) + "-Q" + ((Integer.parseInt(date.substring(5, 7)) - 1) / 3 + 1);
		}
		return date.substring(0, 10);
	}

	/** Whether the date is before the end of the day, month or season the name gives (or of the date itself). */
	static boolean upTo(String date, String name) {
		// With a month name, every day of that month passes through startsWith, even though it
		// sorts after the month text.
		return name.contains("Q") ? period(date, "3").compareTo(name) <= 0 : date.compareTo(name) <= 0 || date.startsWith(name);
	}

	static boolean inPeriod(String date, String name) {
		if (name.matches("\\d+")) {
			// A numeric name is a time and becomes its day.
			name = day(ms(name));
		}
		return name.contains("Q") ? period(date, "3").equals(name) : date.startsWith(name);
	}

	/** The last five periods up to the posted time, each with what was added in it; nexttime goes on before them. */
	static Endpoint periodReport(String kind) {
		return (s, r) -> {
			String type = r.s("type");
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(ms(r.s("time")));
			JSONArray rows = new JSONArray();
			for (int i = 0; i < 5; i++) {
				// The period name for this step, as period() forms it from the posted type.
				String name = period(day(c.getTimeInMillis()), type);
				Req q = new Req(r.host);
				q.p.put("aid", r.s("aid"));
				q.p.put("time", name);
				// time is the row's heading, as the report lists show it; date goes back as the period asked for
				JSONObject row = obj("date", name, "time", name);
				// counts reads only aid from q, so these figures are the dealer's totals, not
				// limited to the period.
				JSONObject all = counts(s, q, false);
				for (String k : "customers,telusers,advusers,carusers,total,bind,reg,unbind".split(",")) {
					row.put(k, all.getString(k.equals("telusers") ? "telusers" : k));
				}
				row.put("tusers", all.getString("telusers"));
				row.put("ausers", all.getString("advusers"));
				row.put("cusers", all.getString("carusers"));
				for (String[] k : new String[][] { { "addcustomers", "guests", "level!" }, { "addtusers", "guests", "tel!" },
						{ "addausers", "guests", "advid!" }, { "addcusers", "guests", "chepai!" }, { "addtotal", "guests", "" },
						{ "addbind", "guests", "wid!" }, { "addreg", "guests", "wid!" }, { "addunbind", "guests", "wid=" },
						{ "bcnum", "enquiries", "" }, { "dynum", "drives", "" }, { "xbnum", "renewals", "" }, { "yynum", "repairs", "" },
						{ "comnum", "comments", "type=sale" }, { "prnum", "prizes", "" },
						// the team messages and WeChat mass messages the sales report's cells open (appmsg/slist, wxlist)
						{ "nsnum", "teammsgs", "side=s" }, { "wxnum", "teammsgs", "side=wx" } }) {
					String when = k[1].equals("comments") ? "time>date^" : k[1].equals("prizes") ? "time>receivetime^"
							: k[1].equals("teammsgs") ? "time>senddate^" : "time>addtime^";
					String n = String.valueOf(count(s, k[1], q, "aid," + when + (k[2].isEmpty() ? "" : "," + k[2])));
					row.put(k[0], n);
					// Names ending in num also get an add copy: bcnum and addbcnum hold the same
					// period count.
					if (k[0].endsWith("num")) {
						row.put("add" + k[0], n);
					}
					// Team messages are counted again up to the period's end, replacing the period
					// count under nsnum and wxnum while addnsnum and addwxnum keep it.
					if (k[1].equals("teammsgs")) {
						// their lists give the period's messages (stype 1) or all up to its end (stype 2)
						row.put(k[0], String.valueOf(count(s, k[1], q, "aid,time>senddate]," + k[2])));
					}
				}
				rows.add(row);
				// Steps back one day, one month, or 91 days for seasons.
				c.add("2".equals(type) ? Calendar.MONTH : Calendar.DAY_OF_MONTH, "3".equals(type) ? -91 : -1);
			}
			JSONObject re = reply(rows);
			re.put("total", rows.size());
			// The time reached after the fifth step back, in milliseconds.
			re.put("nexttime", String.valueOf(c.getTimeInMillis()));
			return re;
		};
	}

	/**
	 * The after-sales period reports count car owners and after-sales business: each figure "x" all
	 * up to the end of the row's period and "addx" what was added in it, as the lists they open read
	 * them (stype 2 and 1). nsnum counts the after-sales team messages and wxnum the WeChat ones.
	 */
	static Endpoint afterReport(Endpoint report) {
		return (s, r) -> {
			JSONObject re = report.run(s, r);
			for (Object o : re.getJSONArray("data")) {
				JSONObject row = (JSONObject) o;
				Req q = new Req(r.host);
				q.p.put("aid", r.s("aid"));
				// The row's period name as time, so "]" counts up to its end and "^" within it.
				q.p.put("time", row.getString("date"));
				for (String[] k : new String[][] { { "total", "guests", "chepai!", "addtime" }, { "bind", "guests", "chepai!,wid!", "addtime" },
						{ "reg", "guests", "chepai!,wid!", "addtime" }, { "unbind", "guests", "chepai!,wid=", "addtime" },
						{ "xbnum", "renewals", "", "addtime" }, { "yynum", "repairs", "", "addtime" }, { "comnum", "comments", "type=after", "date" },
						{ "prnum", "prizes", "", "receivetime" }, { "nsnum", "teammsgs", "side=a", "senddate" }, { "wxnum", "teammsgs", "side=wx", "senddate" } }) {
					// k[3] is the date field each kind is counted by.
					String base = "aid" + (k[2].isEmpty() ? "" : "," + k[2]) + ",time>" + k[3];
					row.put(k[0], String.valueOf(count(s, k[1], q, base + "]")));
					row.put("add" + k[0], String.valueOf(count(s, k[1], q, base + "^")));
				}
			}
			return re;
		};
	}

	/** Business per day: enquiries and drive appointments (or repairs and renewals) added, and the share handled. */
	static Endpoint businessReport(String a, String b) {
		return (s, r) -> {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(ms(r.s("time")));
			JSONArray rows = new JSONArray();
			for (int i = 0; i < 7; i++) {
				Req q = new Req(r.host);
				q.p.put("aid", r.s("aid"));
				q.p.put("time", day(c.getTimeInMillis()));
				int na = count(s, a, q, "aid,time>addtime^");
				int nb = count(s, b, q, "aid,time>addtime^");
				// The first kind's code field from LABELS (status for enquiries and for repairs)
				// equal to 0 marks a record still open.
				int open = count(s, a, q, "aid,time>addtime^," + LABELS.get(a)[0] + "=0");
				// Example: 5 added with 1 still open gives per 80%.
				JSONObject row = obj("date", q.s("time"), "time", String.valueOf(c.getTimeInMillis()), "dtype",
						Integer.parseInt(r.has("type") ? r.s("type") : "1"), "per", na == 0 ? "0%" : (100 * (na - open) / na) + "%");
				if (a.equals("enquiries")) {
					row.put("bc", na);
					row.put("dy", nb);
				} else {
					row.put("yy", na);
					row.put("xb", nb);
				}
				rows.add(row);
				c.add(Calendar.DAY_OF_MONTH, -1);
			}
			return reply(rows);
		};
	}

	/** The daily report form (projects) of sales (rtype 1) or after-sales (2), with the day's numbers if asked. */
	static JSONObject dayReport(Store s, Req r, boolean withNumbers) {
		String type = r.has("rtype") ? r.s("rtype") : "1";
		// name is the period the posted type asks for; every report of this dealer and rtype whose
		// day falls in it is added up.
		String name = period(day(ms(r.s("time"))), r.s("type"));
		JSONObject values = new JSONObject();
		long made = 0;
		for (JSONObject rep : s.rows("dayreports")) {
			if (rep.getString("aid").equals(r.s("aid")) && rep.getString("type").equals(type) && inPeriod(rep.getString("date"), name)) {
				// made keeps the latest maketime; 0 means nothing was reported in the period.
				made = Math.max(made, rep.getLongValue("maketime"));
				// BigDecimal sums keep decimals exactly: "1.5" and "2.5" give "4" after
				// stripTrailingZeros.
				for (String k : rep.getJSONObject("values").keySet()) {
					// figures may have decimals (isInteger other than 2) or be left empty
					values.put(k, new java.math.BigDecimal(values.getString(k) == null ? "0" : values.getString(k))
							.add(new java.math.BigDecimal(rep.getJSONObject("values").getString(k).isEmpty() ? "0"
									: rep.getJSONObject("values").getString(k))).stripTrailingZeros().toPlainString());
				}
			}
		}
		JSONArray items = new JSONArray();
		// A period with no report made has no figures: the report pages then offer to report or urge.
		for (JSONObject p : withNumbers && made == 0 ? new ArrayList<JSONObject>() : select(s, "projects", r, "aid,type=" + type)) {
			JSONObject item = copy(p);
			// Without numbers, or for a project nobody reported, num is "0".
			item.put("num", withNumbers && values.containsKey(p.getString("id")) ? values.getString(p.getString("id")) : "0");
			JSONArray ch = new JSONArray();
			// Each entry of ch gets its num by its own id, the same way.
			for (Object o : p.getJSONArray("ch")) {
				JSONObject x = new JSONObject((JSONObject) o);
				x.put("num", withNumbers && values.containsKey(x.getString("id")) ? values.getString(x.getString("id")) : "0");
				ch.add(x);
			}
			item.put("ch", ch);
			// The dealer report pages read the same address as a list of periods, each with its
			// report: every item also names the period and carries itself as that report.
			item.put("date", name);
			item.put("time", String.valueOf(ms(r.s("time"))));
			item.put("reportStatus", made > 0 ? 1 : 0);
			// report is a one-entry array holding a copy of the item as it stands, made before
			// items gets it.
			item.put("report", new JSONArray(List.of(copy(item))));
			items.add(item);
		}
		JSONObject re = reply(items);
		re.put("maketime", made);
		re.put("reportStatus", made > 0 ? 1 : 0);
		// One day before the posted time, in milliseconds.
		re.put("nexttime", String.valueOf(ms(r.s("time")) - 86400000L));
		return re;
	}
}
