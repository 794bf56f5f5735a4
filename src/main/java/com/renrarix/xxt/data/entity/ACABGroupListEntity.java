/*
 * Parses a JSON array of groups into ABGroupEntity objects, dropping each group whose SN has "13"
 * at a fixed position.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.normal.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ACABGroupListEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<ABGroupEntity> mGroups = new ArrayList<ABGroupEntity>();

	public List<ABGroupEntity> getABGroupEntity() {
		return mGroups;
	}

	/**
	 * For an SN that StringUtil.isEmpty does not report as empty, substring(5, 7) reads the
	 * characters at indexes 5 and 6, so such an SN needs at least seven characters. For example,
	 * "ABCDE13X" gives "13" and is skipped; an empty SN is always kept.
	 */
	private void addABGroup(ABGroupEntity ge) {
		if (!StringUtil.isEmpty(ge.getSN())) {
			if (ge.getSN().substring(5, 7).equals("13")) {
				return;
			}
		}

		mGroups.add(ge);
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		JSONArray jsonArray = new JSONArray(data);
		for (int i = 0; i < jsonArray.length(); i++) {
			ABGroupEntity ge = new ABGroupEntity();
			ge.parseEntity(jsonArray.getString(i));

			addABGroup(ge);
		}
	}
}
