/*
 * Groups a JSON array of apps into lists keyed by each app's FunctionGroup, and reports whether
 * any app has news.
 */
package com.renrarix.xxt.data.entity;

import android.content.Context;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AppListEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private Map<String, List<AppEntity>> mApps = new HashMap<String, List<AppEntity>>();

	public Map<String, List<AppEntity>> getApps() {
		return mApps;
	}

	/**
	 * Parse errors are caught and printed, not thrown, so apps parsed before a bad element stay in
	 * the map. Apps without a FunctionGroup share the key "". Within a group, array order is kept;
	 * key order follows the HashMap.
	 */
	@Override
	public void parseEntity(String data) {
		try {
			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				AppEntity ae = new AppEntity();
				ae.parseEntity(jsonArray.getString(i));
				if (mApps.containsKey(ae.getFunctionGroup())) {
					mApps.get(ae.getFunctionGroup()).add(ae);
				} else {
					List<AppEntity> aes = new ArrayList<AppEntity>();
					aes.add(ae);

					mApps.put(ae.getFunctionGroup(), aes);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops at the first app whose isNewInfo is true; an empty map gives false.
	 */
	public boolean isNewInfo(Context context) {
		Object[] keys = mApps.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			List<AppEntity> aes = mApps.get((String) keys[i]);
			for (int j = 0; j < aes.size(); j++) {
				if (aes.get(j).isNewInfo(context)) {
					return true;
				}
			}
		}

		return false;
	}
}
