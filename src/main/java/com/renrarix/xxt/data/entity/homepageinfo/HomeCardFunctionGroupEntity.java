/*
 * Builds an ordered map from group name to a list of card functions. Each array element yields one
 * entry, whose list comes from a HomeCardFunctionListEntity parsing that element's function array.
 */
package com.renrarix.xxt.data.entity.homepageinfo;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card functions by group. Data is an array of {"GroupName": ..., "FunctionList": [functions]};
 * the map keeps the server's group order.
 */
public class HomeCardFunctionGroupEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private Map<String, List<HomeCardFunctionEntity>> mHomeCardFunctionGroup = new LinkedHashMap<String, List<HomeCardFunctionEntity>>();

	public Map<String, List<HomeCardFunctionEntity>> getHomeCardFunctionGroup() {
		return mHomeCardFunctionGroup;
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		JSONArray jsonArray = new JSONArray(data);

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			// A missing or null GroupName becomes the key "", so several unnamed groups merge into
			// one entry. A missing FunctionList gives an empty list.
			String groupName = "";

			if (!jsonObject.isNull("GroupName")) {
				groupName = jsonObject.getString("GroupName");
			}

			HomeCardFunctionListEntity functions = new HomeCardFunctionListEntity();

			if (!jsonObject.isNull("FunctionList")) {
				functions.parseEntity(jsonObject.getString("FunctionList"));
			}

			// When a name repeats, put replaces the earlier list, but LinkedHashMap keeps the key
			// at its first position. For groups A, B, A the map ends as A (second list), B.
			mHomeCardFunctionGroup.put(groupName, functions.getHomeCardFunctions());
		}
	}
}
