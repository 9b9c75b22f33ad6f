/*
 * Holds every server endpoint the client calls as a compile-time string constant, so request code
 * picks an address by field name instead of building it. Nearly all entries append a query to
 * BASE_URL and choose the server handler through a mod parameter plus either a code parameter or a
 * trailing id or aid parameter that the caller completes. A few entries are written out in full
 * for other hosts or paths and ignore BASE_URL. Because these are static final strings built only
 * from literals, the compiler inlines their values into each class that reads them, so a changed
 * address takes effect only after those callers are recompiled.
 */
package com.torvifen.utils;

public class CSTHttpUrls {
	/**
	 * Ends with '?', so each derived constant starts its first parameter directly with no
	 * separator. Editing the host or path here moves every derived entry at once, but not
	 * versionUpdate, reportLog, LoginIntegral or checkIntegral, which are spelled out whole.
	 */
	public static final String BASE_URL = "http://203.0.113.10/5/index.php?";
	/**
	 * Uses a path-style address with no mod or code parameter and is not built from BASE_URL, so
	 * it must be edited on its own.
	 */
	public static final String versionUpdate = "http://203.0.113.10/system/version/type-android";
	public static final String companyData = BASE_URL + "mod=index&code=info";
	/**
	 * login, logout and the later code, qrcode, password, icon, push and carstyle entries all
	 * share mod=account and differ only in code.
	 */
	public static final String login = BASE_URL + "mod=account&code=login";
	public static final String logout = BASE_URL + "mod=account&code=logout";
	/**
	 * activedetail, activeList and activeCustomList share mod=jike. jKBMList uses jike only as a
	 * code value under mod=message, so it reaches a different handler.
	 */
	public static final String activedetail = BASE_URL + "mod=jike&code=info";
	public static final String activeList = BASE_URL + "mod=jike&code=list";
	/**
	 * Holds the same string as indexSellWorkbenchCarInquiry, but they are separate constants, so
	 * editing one leaves the other still pointing at mod=ask&code=alist.
	 */
	public static final String buyersInquiry = BASE_URL + "mod=ask&code=alist";
	/**
	 * The sacomplainList entry below differs only in code, acomplain instead of complain.
	 */
	public static final String complainList = BASE_URL + "mod=comment&code=complain";

	public static final String consumerList = BASE_URL + "mod=user&code=nalist";
	/**
	 * Ends with an empty id parameter, so callers must append the id themselves. For example,
	 * appending 7 gives BASE_URL + "mod=index&id=7". Used unchanged, the request carries an empty
	 * id.
	 */
	public static final String companyList = BASE_URL + "mod=index&id=";
	/**
	 * Rank and list entries under mod=statis come in pairs: saManager with saManagerCustomList,
	 * carStyleManager and aftersalecarStyleManager with their CustomList entries, guwenManager
	 * with guwenManagerCustomList, and xiaoshouManager with xiaoshouManagerCustomList.
	 */
	public static final String saManager = BASE_URL + "mod=statis&code=sarank";

	public static final String saManagerCustomList = BASE_URL
			+ "mod=statis&code=saulist";
	public static final String sacomplainList = BASE_URL
			+ "mod=comment&code=acomplain";

	public static final String hongbaoList = BASE_URL
			+ "mod=message&code=hongbao";
	public static final String shangpinList = BASE_URL
			+ "mod=message&code=shop";
	public static final String saBaoyangList = BASE_URL
			+ "mod=user&code=abystatis";
	public static final String saLiushiList = BASE_URL
			+ "mod=user&code=lstatis";
	/**
	 * Shares the xubao name with xubaoUserList but uses code=axbstatis rather than code=xblist, so
	 * the two address different handlers.
	 */
	public static final String xubaoList = BASE_URL + "mod=user&code=axbstatis";
	public static final String youhuiquanList = BASE_URL
			+ "mod=message&code=youhui";
	public static final String jKBMList = BASE_URL + "mod=message&code=jike";
	public static final String yewuChatList = BASE_URL + "mod=message&code=alist";
	/**
	 * Despite the name, this is not the counterpart of chatSend. It uses mod=appmsg with
	 * code=wxlist, the same code chatList uses under mod=message, so only mod tells the two apart.
	 */
	public static final String weChatSend = BASE_URL + "mod=appmsg&code=wxlist";
	public static final String chatClear = BASE_URL + "mod=message&code=wxread";
	/**
	 * chatList, chatDetail, chatSend and chatClear form the wx-coded set under mod=message.
	 * superchatList and superchatDetail reuse wxlist and wxinfo under mod=market, and the
	 * superservicechat pair reuses them under mod=kefu, so the three sets differ only by mod.
	 */
	public static final String chatList = BASE_URL + "mod=message&code=wxlist";
	/**
	 * yewuChatList, yewuchatDetail and yewuchatSend use the codes alist, ainfo and asend. The
	 * serviceWorkbench and service variants below keep mod=message and switch to sinfo and ssend.
	 */
	public static final String yewuchatDetail = BASE_URL
			+ "mod=message&code=ainfo";
	public static final String chatDetail = BASE_URL
			+ "mod=message&code=wxinfo";
	public static final String yewuchatSend = BASE_URL
			+ "mod=message&code=asend";
	public static final String serviceWorkbenchyewuchatDetail = BASE_URL
			+ "mod=message&code=sinfo";
	public static final String serviceyewuchatSend = BASE_URL
			+ "mod=message&code=ssend";
	public static final String chatSend = BASE_URL + "mod=message&code=wxsend";
	public static final String xsgwDccList = BASE_URL
			+ "mod=user&code=nslist";
	public static final String xsgwDccDjList = BASE_URL
			+ "mod=user&code=stype";
	public static final String xsgwDccCxList = BASE_URL
			+ "mod=user&code=smodel";
	/**
	 * All superindexSell entries sit under mod=market. Their counterparts without the prefix
	 * (indexSell, indexSellList, indexSellAinfo, indexSellPrizeList) are spread across mod=index,
	 * user, comment and lot, so moving a screen between the two sets changes mod as well as code.
	 */
	public static final String superindexSell = BASE_URL
			+ "mod=market&code=index";
	public static final String superindexSellList = BASE_URL
			+ "mod=market&code=fanlist";
	public static final String superindexSellAinfo = BASE_URL
			+ "mod=market&code=sellcom";
	public static final String superindexSellPrizeList = BASE_URL
			+ "mod=market&code=lotlist";
	public static final String userRevisitTimeUpdate = BASE_URL
			+ "mod=user&code=revisit";
	public static final String userRankUpdate = BASE_URL
			+ "mod=user&code=supdate";
	public static final String indexSellUserInfo = BASE_URL
			+ "mod=user&code=sinfo";
	public static final String getuserPerms = BASE_URL
			+ "mod=index&code=perms";
	/**
	 * personalintegral, salepersonalintegral, pointrule, personalintegraldetail and
	 * managerpersonalintegral all use mod=jifen. checkIntegral and LoginIntegral, despite their
	 * names, go to other hosts.
	 */
	public static final String personalintegral = BASE_URL
			+ "mod=jifen&code=zong";
	public static final String salepersonalintegral = BASE_URL
			+ "mod=jifen&code=advid";
	public static final String pointrule = BASE_URL + "mod=jifen&code=rule";
	public static final String personalintegraldetail = BASE_URL
			+ "mod=jifen&code=detail";
	/**
	 * Like companyList, these end in an empty aid parameter that the caller fills in. Appending 12
	 * to shouhouList gives BASE_URL + "mod=aindex&aid=12". The two differ only in mod, aindex
	 * versus sindex.
	 */
	public static final String shouhouList = BASE_URL + "mod=aindex&aid=";
	public static final String xiaoshouList = BASE_URL + "mod=sindex&aid=";
	/**
	 * The indexSaleManager entries share mod=sindex, and the indexAfterSaleManager entries mostly
	 * share mod=aindex. The exceptions are the RescueList entry under mod=support and the
	 * ComplainUpdate entry under mod=comment.
	 */
	public static final String indexSaleManagerUpdateCustomList = BASE_URL
			+ "mod=sindex&code=supdate";
	public static final String indexSaleManager = BASE_URL
			+ "mod=sindex&code=index";

	public static final String indexSaleManagerNOCustomList = BASE_URL
			+ "mod=sindex&code=list";
	public static final String indexSaleManagerDCCList = BASE_URL
			+ "mod=sindex&code=advlist";
	public static final String indexAfterSaleManager = BASE_URL
			+ "mod=aindex&code=index";

	/**
	 * This entry and xiaoshouTeamChatSend both use mod=appmsg and differ only in code, alist
	 * versus slist.
	 */
	public static final String shouhouTeamChatSend = BASE_URL
			+ "mod=appmsg&code=alist";

	public static final String saworklist = BASE_URL + "mod=aindex&code=yangxiu";
	public static final String xiaoshouTeamChatSend = BASE_URL
			+ "mod=appmsg&code=slist";

	public static final String indexAfterSaleManagerNOCustomList = BASE_URL
			+ "mod=aindex&code=list";
	/**
	 * Uses code=list under mod=support, while rescueList uses code=alist. rescueUpdate,
	 * rescueCommentList and rescueCommentUpdate share the same mod.
	 */
	public static final String indexAfterSaleManagerRescueList = BASE_URL
			+ "mod=support&code=list";
	public static final String indexAfterSaleManagerKehuListUpdate = BASE_URL
			+ "mod=aindex&code=advlist";
	public static final String indexAfterSaleManagerComplainUpdate = BASE_URL
			+ "mod=comment&code=tsupdate";
	public static final String indexAfterSaleManagerSAList = BASE_URL
			+ "mod=aindex&code=salist";
	public static final String indexAfterSaleManagerSAListUpdate = BASE_URL
			+ "mod=aindex&code=aupdate";
	/**
	 * creatcode, recreatcode and usecode go with personcode, deletecode and indexguestCodeList,
	 * all under mod=account with codes createcode, rqrcode, usecode, qrcode, delqrcode and qrlist.
	 */
	public static final String creatcode = BASE_URL + "mod=account&code=createcode";
	/**
	 * Written in full for a different host, so BASE_URL changes do not reach it. It still uses the
	 * same mod and code query form.
	 */
	public static final String reportLog = "http://a.carapp.example/5/index.php?mod=index&code=log";
	public static final String recreatcode = BASE_URL + "mod=account&code=rqrcode";
	public static final String usecode = BASE_URL + "mod=account&code=usecode";
	public static final String indexSell = BASE_URL + "mod=index&code=sell";
	public static final String shouhouYeWuData = BASE_URL + "mod=op&code=areport";
	public static final String xiaoshouYeWuSatisfaction = BASE_URL
			+ "mod=comment&code=sinfo";
	public static final String indexSellAinfo = BASE_URL
			+ "mod=comment&code=slist";
	public static final String indexSellList = BASE_URL + "mod=user&code=slist";
	public static final String indexSellPrizeList = BASE_URL
			+ "mod=lot&code=alist";
	public static final String indexSellWorkbenchCarInquiry = BASE_URL
			+ "mod=ask&code=alist";
	public static final String indexSellWorkbenchBuyersInquiryList = BASE_URL
			+ "mod=ask&code=speech";

	/**
	 * Holds the same string as driveAppointment; the two are independent constants with one
	 * address.
	 */
	public static final String indexSellWorkbenchDriveAppointment = BASE_URL
			+ "mod=prom&code=alist";
	public static final String indexSellWorkbenchBuyersInquiry = BASE_URL
			+ "mod=ask&code=update";
	public static final String qiangUpdateCustomList = BASE_URL
			+ "mod=ask&code=robask";
	public static final String indexSellWorkbenchDriveAppointmentUserUpdate = BASE_URL
			+ "mod=prom&code=update";
	public static final String indexSellWorkbenchFixRecord = BASE_URL
			+ "mod=user&code=slog";
	public static final String indexSellWorkbenchAddFixRecord = BASE_URL
			+ "mod=user&code=saddlog";

	public static final String fixPassword = BASE_URL
			+ "mod=account&code=modipwd";
	public static final String mymessagelist = BASE_URL
			+ "mod=sysmsg&code=list";
	public static final String mymessagedetail = BASE_URL
			+ "mod=sysmsg&code=info";
	public static final String updateSellPrizeList = BASE_URL
			+ "mod=lot&code=lupdate";
	public static final String userDiscountCoupon = BASE_URL
			+ "mod=lot&code=colist";
	public static final String superuserDiscountCoupon = BASE_URL
			+ "mod=lot&code=fancolist";
	public static final String carStyleManagerCustomList = BASE_URL
			+ "mod=statis&code=carulist";
	public static final String carStyleManager = BASE_URL
			+ "mod=statis&code=carrank";
	public static final String aftersalecarStyleManagerCustomList = BASE_URL
			+ "mod=statis&code=acarulist";
	public static final String aftersalecarStyleManager = BASE_URL
			+ "mod=statis&code=acarrank";
	/**
	 * The PZ, BC and DY report entries reuse the mods lot, ask and prom with code=list. The
	 * superindexSellWorkbench drive and inquiry entries instead use dylist and bclist under
	 * mod=market.
	 */
	public static final String xiaoshouBusinessPZReport = BASE_URL
			+ "mod=lot&code=list";
	public static final String xiaoshouBusinessBCReport = BASE_URL
			+ "mod=ask&code=list";
	public static final String xiaoshouBusinessDYReport = BASE_URL
			+ "mod=prom&code=list";

	public static final String superindexSellWorkbenchDriveAppointment = BASE_URL
			+ "mod=market&code=dylist";
	public static final String superindexSellWorkbenchCarInquiry = BASE_URL
			+ "mod=market&code=bclist";

	public static final String superchatList = BASE_URL
			+ "mod=market&code=wxlist";
	public static final String superchatDetail = BASE_URL
			+ "mod=market&code=wxinfo";

	public static final String superservicechatList = BASE_URL
			+ "mod=kefu&code=wxlist";
	public static final String superservicechatDetail = BASE_URL
			+ "mod=kefu&code=wxinfo";

	public static final String xiaoshouBusinessReport = BASE_URL
			+ "mod=report&code=sell";
	/**
	 * sellData and reportSell hold identical strings, so a change meant for both must be made
	 * twice.
	 */
	public static final String sellData = BASE_URL + "mod=report&code=sale";
	public static final String reportSell = BASE_URL + "mod=report&code=sale";
	public static final String shouhouData = BASE_URL + "mod=aindex&code=info";
	public static final String xiaoshouData = BASE_URL + "mod=sindex&code=info";

	public static final String indexServiceWorkbench = BASE_URL
			+ "mod=index&code=after";
	public static final String indexSAWorkbench = BASE_URL
			+ "mod=index&code=safter";
	public static final String indexServiceWorkbenchAinfo = BASE_URL
			+ "mod=comment&code=alist";

	public static final String superindexServiceWorkbench = BASE_URL
			+ "mod=kefu&code=index";

	public static final String personcode = BASE_URL + "mod=account&code=qrcode";
	public static final String deletecode = BASE_URL + "mod=account&code=delqrcode";
	public static final String indexguestCodeList = BASE_URL + "mod=account&code=qrlist";

	public static final String managerpersonalintegral = BASE_URL + "mod=jifen&code=manager";
	public static final String sellHuiBao = BASE_URL + "mod=report&code=huibao";
	public static final String sellHuiBaoList = BASE_URL + "mod=report&code=rlist";
	public static final String sellHuiBaoProject = BASE_URL + "mod=report&code=project";
	public static final String kehuUpdate = BASE_URL + "mod=aindex&code=upservice";
	public static final String shouhouBusinessReport = BASE_URL
			+ "mod=report&code=after";
	public static final String xiaoshouManager = BASE_URL
			+ "mod=statis&code=sindex";
	public static final String xiaoshouManagerCustomList = BASE_URL
			+ "mod=statis&code=sulist";
	public static final String superSaleDataUpdate = BASE_URL
			+ "mod=market&code=fanupdate";
	public static final String shouhouUserReport = BASE_URL
			+ "mod=report&code=auser";
	public static final String shouhouUserReportCustomList = BASE_URL
			+ "mod=report&code=alist";
	public static final String xiaoshouYeWuData = BASE_URL
			+ "mod=op&code=sreport";
	public static final String xiaoshouUserReport = BASE_URL
			+ "mod=report&code=user";
	public static final String xiaoshouUserReportCustomList = BASE_URL
			+ "mod=report&code=slist";
	public static final String commitform = BASE_URL
			+ "mod=report&code=urgelog";
	public static final String carnoheader = BASE_URL
			+ "mod=account&code=pfcp";
	public static final String addguest = BASE_URL + "mod=user&code=adduser";
	public static final String searchguest = BASE_URL + "mod=account&code=suser";
	public static final String userCarStyleUpdate = BASE_URL + "mod=user&code=scarupdate";
	/**
	 * repairAppointment equals serviceWorkbenchRepairAppoint, and renewInquiry equals
	 * serviceWorkbenchPriceInsurance. Each pair is two names for one address.
	 */
	public static final String repairAppointment = BASE_URL + "mod=op&code=yy";
	public static final String serviceWorkbenchRepairAppoint = BASE_URL + "mod=op&code=yy";
	public static final String renewInquiry = BASE_URL + "mod=op&code=xj";
	public static final String serviceWorkbenchPriceInsurance = BASE_URL + "mod=op&code=xj";
	public static final String supersaleWorkbenchUserInfo = BASE_URL + "mod=market&code=faninfo";
	public static final String superserviceWorkbenchUserList = BASE_URL + "mod=kefu&code=alist";
	public static final String supersaleWorkbenchRepairAppoint = BASE_URL + "mod=market&code=yxlist";
	public static final String supersaleWorkbenchPriceInsurance = BASE_URL + "mod=market&code=xblist";
	public static final String superSaleWorkbenchAddFixRecord = BASE_URL + "mod=market&code=fansaddlog";
	public static final String superSaleWorkbenchFixRecord = BASE_URL + "mod=market&code=fanslog";
	public static final String serviceWorkbenchUserInfo = BASE_URL + "mod=user&code=ainfo";
	public static final String serviceWorkbenchAddFixRecord = BASE_URL + "mod=user&code=aaddlog";
	/**
	 * The update for this entry stays under mod=op as xjupdate. The DayUpdate entry below uses
	 * mod=user with code=aupdate, the same code indexAfterSaleManagerSAListUpdate sends under
	 * mod=aindex.
	 */
	public static final String serviceWorkbenchPriceInsuranceUpdate = BASE_URL + "mod=op&code=xjupdate";
	public static final String serviceWorkbenchPriceInsuranceDayUpdate = BASE_URL + "mod=user&code=aupdate";

	public static final String serviceWorkbenchRepairAppointUpdate = BASE_URL + "mod=op&code=yyupdate";
	public static final String serviceWorkbenchUserList = BASE_URL + "mod=user&code=alist";
	public static final String serviceWorkbenchFixRecord = BASE_URL + "mod=user&code=alog";
	public static final String activeCustomList = BASE_URL + "mod=jike&code=signlist";
	public static final String rescueList = BASE_URL + "mod=support&code=alist";
	public static final String rescueCommentList = BASE_URL + "mod=support&code=comment";
	/**
	 * The zhihuan entries share one mod: addlog adds a follow record, and list and loglist are the
	 * two listings.
	 */
	public static final String zhihuanFollowADD = BASE_URL + "mod=zhihuan&code=addlog";
	public static final String zhihuanList = BASE_URL + "mod=zhihuan&code=list";
	public static final String zhihuanFollow = BASE_URL + "mod=zhihuan&code=loglist";
	public static final String rescueUpdate = BASE_URL + "mod=support&code=update";
	public static final String rescueCommentUpdate = BASE_URL + "mod=support&code=comupdate";
	public static final String xubaoUserList = BASE_URL + "mod=user&code=xblist";
	public static final String afterSellService = BASE_URL + "mod=comment&code=info";

	public static final String serviceComplainFixRecord = BASE_URL + "mod=comment&code=tslog";
	/**
	 * Same string as indexSellAinfo, mod=comment&code=slist.
	 */
	public static final String salesSatisfaction = BASE_URL + "mod=comment&code=slist";
	/**
	 * The hexiao entries all use mod=shop, with codes update, hexiao and list.
	 */
	public static final String hexiaoUpdate = BASE_URL + "mod=shop&code=update";
	public static final String hexiaoDetails = BASE_URL + "mod=shop&code=hexiao";
	public static final String hexiaoRecord = BASE_URL + "mod=shop&code=list";
	public static final String driveAppointment = BASE_URL + "mod=prom&code=alist";
	public static final String guestreturnvisit = BASE_URL + "mod=index&code=revisit";
	public static final String guestnoticeSet = BASE_URL + "mod=user&code=notice";
	public static final String feedBackContent = BASE_URL + "mod=other&code=feedlist";
	public static final String feedBackSend = BASE_URL + "mod=other&code=feedback";
	/**
	 * getsalecarstyle and getcarstyle send the same carstyle code under different mods, user
	 * versus account.
	 */
	public static final String getsalecarstyle = BASE_URL + "mod=user&code=carstyle";
	public static final String getcarstyle = BASE_URL + "mod=account&code=carstyle";
	public static final String posttoid = BASE_URL + "mod=account&code=igetui";
	public static final String saWorkbenchUserList = BASE_URL + "mod=user&code=salist";
	public static final String noticeset = BASE_URL + "mod=account&code=push";
	public static final String usericonupload = BASE_URL + "mod=account&code=modipic";
	public static final String guwenManager = BASE_URL + "mod=statis&code=advrank";
	public static final String guwenManagerCustomList = BASE_URL
			+ "mod=statis&code=advulist";
	/**
	 * Spelled out on another host and uses m, c and a parameters instead of mod and code, so it
	 * follows neither BASE_URL nor the query form above.
	 */
	public static final String LoginIntegral = "http://store.carapp.example/mobile/index.php?m=default&c=user&a=login";
	/**
	 * Also on a separate host and path, keeping the mod and code form.
	 */
	public static final String checkIntegral = "http://a.carapp.example/credits/index.php?mod=emp&code=sync";
	public static final String weixinBind = BASE_URL + "mod=message&code=wxbind";
	public static final String tuwenList = BASE_URL + "mod=message&code=infomsg";

}
