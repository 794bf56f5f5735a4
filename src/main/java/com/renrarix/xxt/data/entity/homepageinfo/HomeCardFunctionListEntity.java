/*
 * Parses a JSON array of card function objects into HomeCardFunctionEntity instances, kept in
 * array order in a list the getter returns directly.
 */
package com.renrarix.xxt.data.entity.homepageinfo;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeCardFunctionListEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<HomeCardFunctionEntity> mHomeCardFunctions = new ArrayList<HomeCardFunctionEntity>();

	public List<HomeCardFunctionEntity> getHomeCardFunctions() {
		return mHomeCardFunctions;
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		JSONArray jsonArray = new JSONArray(data);

		// Entries are appended to the existing list, so a second call adds to what the first call
		// produced.
		for (int i = 0; i < jsonArray.length(); i++) {
			HomeCardFunctionEntity homeCardFunction = new HomeCardFunctionEntity();
			homeCardFunction.parseEntity(jsonArray.getString(i));
			mHomeCardFunctions.add(homeCardFunction);
		}
	}
}
