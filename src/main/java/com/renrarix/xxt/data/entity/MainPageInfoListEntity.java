/*
 * Reads a JSON array into MainPageInfoEntity objects, kept in array order. The getter returns the
 * live list, and an empty array leaves it empty.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MainPageInfoListEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<MainPageInfoEntity> mMainPageInfoEntity = new ArrayList<MainPageInfoEntity>();

	public List<MainPageInfoEntity> getMainPageInfoEntity() {
		return mMainPageInfoEntity;
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		JSONArray jsonArray = new JSONArray(data);
		// Every element is passed on as JSON text. A bad element throws out of the loop, and the
		// earlier ones stay added.
		for (int i = 0; i < jsonArray.length(); i++) {
			MainPageInfoEntity mpie = new MainPageInfoEntity();
			mpie.parseEntity(jsonArray.getString(i));

			mMainPageInfoEntity.add(mpie);
		}
	}
}
