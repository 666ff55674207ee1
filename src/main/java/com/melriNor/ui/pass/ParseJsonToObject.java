/*
 * Parses JSON array text into a list holding one PassInfo per element, with that element's
 * "status" and "message" strings. Text that is not an array, any non-object element and an empty
 * array all give null, so a non-null list always has an element 0.
 */
package com.melriNor.ui.pass;

import com.melriNor.been.PassInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 把账号接口返回的json数组解析成PassInfo列表
 */
public class ParseJsonToObject {

	/**
	 * @param jsonArrayText 形如 [{"status":"1","message":"..."}] 的文本
	 * @return 每个对象一个PassInfo(status, message); 文本不是json数组或数组为空时返回null
	 */
	public static List<PassInfo> getLists(String jsonArrayText) {
		List<PassInfo> list = null;
		try {
			JSONArray array = new JSONArray(jsonArrayText);
			list = new ArrayList<PassInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				PassInfo info = new PassInfo();
				info.setStatus(object.optString("status"));
				info.setMessage(object.optString("message"));
				list.add(info);
			}
			// 空回复也算失败，调用方直接取get(0)
			if (list.size() == 0) {
				list = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
}
