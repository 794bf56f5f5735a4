/*
 * Reads one JSON object into three strings: a name, a link and an image URL. Any key that is
 * absent or JSON null keeps its empty-string default.
 */
package com.renrarix.xxt.data.entity.homepageinfo;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * School banner item. ImageUrl and ADUrl are absolute URLs.
 */
public class AdvertisementEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mADName = "";
	private String mADUrl = "";
	private String mImageUrl = "";

	public String getADName() {
		return mADName;
	}

	public String getADUrl() {
		return mADUrl;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);

		// isNull is true for a missing key and for an explicit JSON null. In either case the field
		// keeps its "" default, so the getters never return null after parsing.
		if (!jsonObject.isNull("ADName")) {
			mADName = jsonObject.getString("ADName");
		}

		if (!jsonObject.isNull("ADUrl")) {
			mADUrl = jsonObject.getString("ADUrl");
		}

		if (!jsonObject.isNull("ImageUrl")) {
			mImageUrl = jsonObject.getString("ImageUrl");
		}
	}
}
