/*
 * Turns a JSON array into AboutInfoEntity objects in array order, appending them to one list that
 * the getter hands out as is.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AboutInfoListEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<AboutInfoEntity> mAboutInfos = new ArrayList<AboutInfoEntity>();

	public List<AboutInfoEntity> getAboutInfoEntity() {
		return mAboutInfos;
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		JSONArray jsonArray = new JSONArray(data);
		// Each element is handed over as JSON text. If one fails to parse, the exception
		// propagates, and entries already added stay in the list.
		for (int i = 0; i < jsonArray.length(); i++) {
			AboutInfoEntity abief = new AboutInfoEntity();
			abief.parseEntity(jsonArray.getString(i));

			mAboutInfos.add(abief);
		}
	}
}
