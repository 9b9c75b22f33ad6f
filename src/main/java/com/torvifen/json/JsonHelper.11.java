package com.torvifen.json;

import com.torvifen.model.GWCXReturn;
import com.torvifen.model.GWConsumerReturn;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Converts JSON text into the consumer and inquiry return models.
 */
public final class JsonHelper {
	public static GWConsumerReturn toGWConsumerReturn(String strjson) {
		GWConsumerReturn cr = new GWConsumerReturn();
		try {
			// strip a leading byte order mark; otherwise reject text that is not a JSON object
			if (strjson != null && strjson.startsWith("\uFEFF")) {
				strjson = strjson.substring(1);
			} else if (!strjson.trim().startsWith("{")
					&& !strjson.trim().endsWith("}")) {
				cr.setMsg("亲，当前网络不给力哦！");
				// A ret of 0 on sys marks the network message case, distinct from 30 for
				// exceptions.
				cr.getSys().setRet(0);
				return cr;
			}
			JSONObject json = new JSONObject(strjson);
			// The system status is read by toSystemReturn from the same text, so it replaces
			// whatever sys the new return held.
			cr.setSys(toSystemReturn(strjson));
			// Only a ret of 100 counts as success; any other value skips the data array and
			// surfaces the server's msg instead.
			if (100 == cr.getSys().getRet()) {
				JSONArray dataObject = json.getJSONArray("data");
				for (int i = 0; i < dataObject.length(); i++) {
					JSONObject item = dataObject.getJSONObject(i);
					// The entity is an inner class instance, so it must be created through cr.
					GWConsumerReturn.GWConsumernEtityReturn etity = cr.new GWConsumernEtityReturn();
					// isNull is true for both an absent key and a JSON null, so such fields keep
					// the entity's defaults.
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
				// total is read after the list is filled, so a missing total throws with the
				// entries already added.
				cr.setTotal(json.getInt("total"));
			} else {
				if (!json.isNull("msg")) {
					cr.setMsg(json.getString("msg"));
				}
			}

		} catch (Exception ex) {
			// Any parse failure, including a null input reaching trim, ends here with the
			// exception message and ret 30 set on the return itself rather than on sys.
			cr.setMsg(ex.getMessage());
			cr.setRet(30);
		}
		return cr;
	}
	public static GWCXReturn toGWCXReturn(String strjson) {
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
			// As for consumers, the data array is read only when ret is 100; no total is read
			// here.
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
