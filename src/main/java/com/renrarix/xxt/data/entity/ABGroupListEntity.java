/*
 * Parses a JSON array of group objects into ABGroupEntity instances, kept in array order. The
 * getter returns this same list, so callers see and can change it.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ABGroupListEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<ABGroupEntity> mGroups = new ArrayList<ABGroupEntity>();

	public List<ABGroupEntity> getABGroupEntity() {
		return mGroups;
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		JSONArray jsonArray = new JSONArray(data);
		for (int i = 0; i < jsonArray.length(); i++) {
			ABGroupEntity ge = new ABGroupEntity();
			ge.parseEntity(jsonArray.getString(i));

			mGroups.add(ge);
		}
	}
}
