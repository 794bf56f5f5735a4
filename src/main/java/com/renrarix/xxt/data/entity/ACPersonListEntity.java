/*
 * Parses a JSON array of persons into a list. It drops persons whose class SN has "13" at indexes
 * 5 and 6, and persons whose SN repeats an earlier one.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.normal.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ACPersonListEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<PersonEntity> mPersons = new ArrayList<PersonEntity>();

	public List<PersonEntity> getPersons() {
		return mPersons;
	}

	private void addPerson(PersonEntity pe) {
		if (!StringUtil.isEmpty(pe.getClassSN())) {
			if (pe.getClassSN().substring(5, 7).equals("13")) {
				return;
			}
		}

		// A linear scan for an equal SN, so the first person with a given SN wins and later
		// duplicates are dropped. The cost grows with the square of the person count.
		for (PersonEntity p : mPersons) {
			if (p.getSN().equals(pe.getSN())) {
				return;
			}
		}

		mPersons.add(pe);
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		JSONArray jsonArray = new JSONArray(data);
		for (int i = 0; i < jsonArray.length(); i++) {
			PersonEntity pe = new PersonEntity();
			pe.parseEntity(jsonArray.getString(i));

			addPerson(pe);
		}
	}
}
