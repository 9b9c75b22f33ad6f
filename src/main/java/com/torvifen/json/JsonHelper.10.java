package com.torvifen.json;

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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON辅助类
 */
public final class JsonHelper {
	/**
	 * 解析优惠券列表返回消息
	 * 
	 * @param strjson
	 *            内容
	 * @return 优惠券列表返回消息
	 */
	public static YouHuiQuanReturn toYouHuiQuanReturn(String strjson) {
		YouHuiQuanReturn youHuiQuanReturn = new YouHuiQuanReturn();
		try {
			// A leading byte-order mark is removed before parsing because JSONObject would reject
			// it. A string that starts with the mark skips the shape check below and goes straight
			// to the parser.
			if (null != strjson && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);
			} else {
				// This returns early only when the text neither starts with "{" nor ends with "}";
				// text matching just one side still reaches the parser. A null input reaches
				// trim() here, and the resulting exception is handled by the catch, which sets ret
				// 30.
				if (!strjson.trim().startsWith("{")
						&& !strjson.trim().endsWith("}")) {
					youHuiQuanReturn.setMsg("亲，当前网络不给力哦！");
					// Ret 0 on the sys object marks a reply that is not JSON at all, as distinct
					// from 30 for a parse failure and 100 for success.
					youHuiQuanReturn.getSys().setRet(0);
					return youHuiQuanReturn;
				}
			}
			JSONObject json = new JSONObject(strjson);
			// The sys object is replaced by the one built from the same text, so the ret tested
			// next comes from the reply, not from the default.
			youHuiQuanReturn.setSys(JsonHelper.toSystemReturn(strjson));
			// Only ret 100 is treated as success; any other value takes the server's "msg" when it
			// is present.
			if (100 == youHuiQuanReturn.getSys().getRet()) {
				// getJSONArray throws when "data" is missing or not an array, which the catch
				// turns into ret 30 even though ret was 100.
				JSONArray dataObject = json.getJSONArray("data");
				YouHuiQuanReturn.YouHuiQuanEntity hri;
				JSONObject item;
				// 得到数组的元素，属于JSONObject操作
				for (int i = 0; i < dataObject.length(); i++) {
					item = dataObject.getJSONObject(i);
					hri = youHuiQuanReturn.new YouHuiQuanEntity();
					// Missing or JSON-null fields are skipped, so the entity keeps whatever
					// default it was constructed with.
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
				// "total" is read after the loop, so if it is missing the list already holds every
				// item while the catch still reports ret 30.
				youHuiQuanReturn.setTotal(json.getInt("total"));
			} else {
				if (!json.isNull("msg")) {
					youHuiQuanReturn.setMsg(json.getString("msg"));
				}
			}
		} catch (Exception e) {
			// Any exception, including JSON errors and a null input, ends here. Its message
			// becomes msg, and ret 30 is set on the return object itself rather than through
			// getSys().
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
			// The flow follows toYouHuiQuanReturn: strip the mark, check the shape, then take ret
			// from toSystemReturn and parse "data" only on 100.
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
				// As in the other list parsers, a missing "total" after a complete loop still ends
				// in ret 30 with the items kept.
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
				// Items are already in the list when "total" is read, so its absence yields a
				// filled list plus ret 30.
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
				// "total" must be present on success; without it the catch records ret 30.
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
				// Here "data" is a single object, not an array, and it must hold an "act_list"
				// array as well.
				JSONObject dataObject = json.getJSONObject("data");
				IntegralEntity entity = new IntegralEntity();
				if (!dataObject.isNull("cost_credits")) {
					// getInt also accepts numeric strings, but a non-numeric value throws and
					// aborts the whole parse with ret 30.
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
				// A missing "act_list" throws even after the scalar fields were read, and the
				// entity is then never attached.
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
					if (!item.isNull("opt_remark")) {
						data.setOpt_remark(item.getString("opt_remark"));
					}
					entity.getDataList().add(data);
				}
				// The entity is set only after the list parsed, so callers see either the full
				// entity or none from this call.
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
				// This parses the same shape as toIntegralReturn except that it does not read
				// "roleid" or "opt_remark", so those remain at their defaults.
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
				// "act_list" is required; without it the catch sets ret 30 and no entity is
				// attached.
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
				// The entity is attached only after every act_list item parsed without error.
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
				// Each element must be an object, and getJSONObject throws on anything else.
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
						// The lowercase "isread" key maps to setIsRead.
						etity.setIsRead(item.getString("isread"));
					}
					cr.getConsumernList().add(etity);
				}
				// "total" is read last, so parsed vehicles remain in the list if it is missing and
				// ret becomes 30.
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
				// Each element of "data" is itself an array, one group per index; a group that is
				// not an array makes getJSONArray throw, and the catch below turns that into ret
				// 30.
				JSONArray dataObject = json.getJSONArray("data");
				SaBaoyangReturn.BaoyangEtity etity;
				JSONArray itemArray;
				JSONObject item;
				// The flat list mixes Integer group markers with BaoyangEtity rows, so readers
				// must check each element's type. For data [[a,b],[c]] it becomes [0, a, b, 1, c].
				// An empty group still leaves its marker, e.g. [[],[c]] gives [0, 1, c].
				List<Object> mList = new ArrayList<Object>();
				// 得到数组的元素，属于JSONObject操作
				for (int i = 0; i < dataObject.length(); i++) {
					// 添加证明标识,为了读取为null时，区分title与子项目
					mList.add(Integer.valueOf(i));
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
				// Rows are added only after every group parses, so a failure inside any group
				// leaves getBaoyangList without any of the rows from this call.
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
				// Unlike the other list parsers, this one reads no "total", so success depends
				// only on "data".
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
					// Rows are appended one by one as they parse, so a failure partway through
					// leaves the earlier rows in the list alongside ret 30.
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

}
