/*
 * Builds a list of BrushCardEntity from a JSON array, in array order. The getter returns that same
 * list, and each further parseEntity call appends to it instead of replacing it.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BrushCardListEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<BrushCardEntity> mCards = new ArrayList<BrushCardEntity>();

	public List<BrushCardEntity> getBrushCardEntity() {
		return mCards;
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		JSONArray jsonArray = new JSONArray(data);
		for (int i = 0; i < jsonArray.length(); i++) {
			BrushCardEntity bco = new BrushCardEntity();
			bco.parseEntity(jsonArray.getString(i));

			mCards.add(bco);
		}
	}
}
