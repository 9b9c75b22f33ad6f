package com.torvifen.json;
import com.torvifen.model.DataSaleReportItem;
import com.torvifen.model.DataSaleReportMidItem;
import com.torvifen.model.DataSaleReportReturn;
import com.torvifen.model.DataSaleReportSmallItem;
import com.torvifen.model.FixRecord;
import com.torvifen.model.FixRecordReturn;
import com.torvifen.model.GuestDataReturn;
import com.torvifen.model.GuestPrizeReturn;
import com.torvifen.model.GuestVisitItem;
import com.torvifen.model.GuestVisitReturn;
import com.torvifen.model.GuestVisitSmallItem;
import com.torvifen.model.WinnerItem;
import com.torvifen.model.WinnerReturn;
import com.torvifen.model.WinnerSmallItem;

import org.json.JSONArray;
import org.json.JSONObject;

// Converters that parse JSON text into report, guest, winner, fix-record and prize return objects.
public final class JsonHelper {

	// 车商资料(客户中心)
	public static GuestDataReturn toSuperGuestDataReturn(String strjson) {
		GuestDataReturn sr = new GuestDataReturn();
		JSONObject json;
		try {
			// A leading byte-order mark is stripped and then parsed directly, so the brace check
			// below applies only to input without one. A null input skips this branch and throws
			// on trim(), which the catch turns into ret 30 with the exception message.
			if (strjson != null && strjson.startsWith("\ufeff")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{")&&!strjson.trim().endsWith("}")) {
				sr.setMsg("亲，当前网络不给力哦！");
				sr.getSys().setRet(0);
				return sr;
			}

			json = new JSONObject(strjson);
			// The status block is read again from the raw text by toSystemReturn, and it replaces
			// the sys object that the rejection path writes to.
			sr.setSys(toSystemReturn(strjson));

			// Only ret 100 is treated as success. For any other code this method leaves the data
			// fields unset and sets no message.
			if ( 100 == sr.getSys().getRet()) {
				JSONObject dataObject = json.getJSONObject("data");
				// hascar is read from the top-level object, not from data, unlike every other
				// field here.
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
					sr.setLog(dataObject.getString("logcontent"));
				}
				if (!dataObject.isNull("comcount")) {
					sr.setComnum(dataObject.getString("comcount"));
				}
				// price fills superPrice here and pzcount again below, so both setters always
				// receive the same value.
				if (!dataObject.isNull("price")) {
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
					// lastInterflow is read as a long, so a value that cannot be coerced to a
					// number throws and turns the whole result into ret 30.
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
			// Any failure after a partial parse keeps the fields already set and only adds the
			// message and ret 30.
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}

	/**
	 * Parses a list of winners, each holding its own list of prizes from "clist".
	 */
	public static WinnerReturn toWinnerReturn(String strjson) {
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
					// uid, name, price and clist are required, unlike the optional wid, wface and
					// tel. A missing one aborts the whole list with ret 30, and winners already
					// added stay in the items.
					sri.setUid(item.getInt("uid"));
					sri.setName(item.getString("name"));
					sri.setPrice(item.getInt("price"));
					// Winner rows are marked item type 1, which separates them from the prize rows
					// nested inside them.
					sri.setItemType(1);

					JSONArray smallJsonArray = item.getJSONArray("clist");
					for (int j = 0; j < smallJsonArray.length(); j++) {
						JSONObject smallItem = smallJsonArray.getJSONObject(j);
						WinnerSmallItem smallWinnerSmallItem = new WinnerSmallItem();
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

				// total must be present on success, otherwise the items parsed so far are returned
				// with ret 30.
				sr.setTotal(json.getInt("total"));
				return sr;
			} else {
				// On a non-100 code, msg is required, and a missing msg turns into ret 30 with the
				// exception text.
				sr.setMsg(json.getString("msg"));
			}

		} catch (Exception e) {
			sr.setMsg(e.getMessage());
			sr.setRet(30);
		}
		return sr;
	}

	/**
	 * Parses visit groups, each with a count, a name and a list of users.
	 */
	public static GuestVisitReturn toGuestVisitReturn(String strjson) {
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
					// count, name and user, along with every user field, are required. Any missing
					// one ends parsing with ret 30.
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

				return sr;
			} else {
				// Unlike the other list parsers, a missing msg on failure is tolerated here.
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
					// The cast assumes every array element is an object. Any other element raises
					// a ClassCastException, which is also caught and turned into ret 30.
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

	/**
	 * Reuses the fix-record model but fills only content. The prefix, time and name fields stay
	 * unset.
	 */
	public static FixRecordReturn toSaleWorkBenchPriceEnquiryDialogListReturn(String strjson) {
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


	/**
	 * All prizes go into one WinnerItem that is added even when data is empty, so on success items
	 * always holds exactly one entry.
	 */
	public static GuestPrizeReturn toGuestPrizeReturn(String strjson) {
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
				// Unlike toWinnerReturn, this item's fields and item type are never set.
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

	/**
	 * Parses a three-level report of day entries, report rows from "report" and child rows from
	 * "ch".
	 */
	public static DataSaleReportReturn toReportDataReportReturn(String strjson) {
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
						// reportStatus is read per entry here and again at the top level below,
						// and the two are stored separately.
						sri.setReportStatus(item.getInt("reportStatus"));
					}

					// report, like ch below, is required on every entry, even though the scalar
					// fields around it are optional.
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

						JSONArray smallJsonArray = midItem
								.getJSONArray("ch");
						// hasChildren is set from the size of ch. An empty array counts the same
						// as having no children, while a missing ch throws.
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
									// it is written after name.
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
									// isSum is written through setMnum, so when both are present
									// it overwrites mnum.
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


						sri.getItems().add(middle);
					}
					sr.getItems().add(sri);
				}

				// The top-level reportStatus, total and nexttime are all optional, so a missing
				// total leaves the default instead of failing.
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
}
