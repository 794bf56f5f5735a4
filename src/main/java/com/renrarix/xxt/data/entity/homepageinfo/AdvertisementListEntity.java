/*
 * Parses a JSON array of advertisement objects. Each element goes to
 * AdvertisementEntity.parseEntity, and the results are collected in array order.
 */
package com.renrarix.xxt.data.entity.homepageinfo;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AdvertisementListEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<AdvertisementEntity> mAdvertisements = new ArrayList<AdvertisementEntity>();

	public List<AdvertisementEntity> getAdvertisements() {
		return mAdvertisements;
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		JSONArray jsonArray = new JSONArray(data);

		// An empty array leaves the list empty. A malformed element throws JSONException mid-loop,
		// and the entries parsed before it stay in the list.
		for (int i = 0; i < jsonArray.length(); i++) {
			AdvertisementEntity advertisement = new AdvertisementEntity();
			advertisement.parseEntity(jsonArray.getString(i));
			mAdvertisements.add(advertisement);
		}
	}
}
