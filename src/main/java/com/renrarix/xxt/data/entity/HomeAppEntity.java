/*
 * Holds one entry of seven text fields read from a JSON object: name, type, value, picture ID,
 * background colour, code and logo URL.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAppEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mName = "";
	private String mType = "";
	private String mValue = "";
	private String mPictureID = "";
	private String mBackgroundColor = "";
	/**
	 * Reached through getAppCode and setAppCode, and filled from the JSON key Code.
	 */
	private String mCode = "";
	/**
	 * Filled from the JSON key Logo, not LogoUrl.
	 */
	private String mLogoUrl = "";

	public String getAppCode() {
		return mCode;
	}

	public void setAppCode(String code) {
		mCode = code;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
	}

	public String getPictureID() {
		return mPictureID;
	}

	public void setPictureID(String pictureid) {
		mPictureID = pictureid;
	}

	public String getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(String backgroundcolor) {
		mBackgroundColor = backgroundcolor;
	}

	public String getLogoUrl() {
		return mLogoUrl;
	}

	public void setLogoUrl(String logurl) {
		mLogoUrl = logurl;
	}

	/**
	 * A key overwrites its field only when present and not JSON null; otherwise the empty-string
	 * default stays. getString turns numbers or booleans into text, so a Type sent as 2 reads back
	 * as "2".
	 */
	@Override
	public void parseEntity(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);

		if (!jsonObject.isNull("Name")) {
			mName = jsonObject.getString("Name");
		}

		if (!jsonObject.isNull("Type")) {
			mType = jsonObject.getString("Type");
		}

		if (!jsonObject.isNull("Value")) {
			mValue = jsonObject.getString("Value");
		}

		if (!jsonObject.isNull("PictureID")) {
			mPictureID = jsonObject.getString("PictureID");
		}

		if (!jsonObject.isNull("BackgroundColor")) {
			mBackgroundColor = jsonObject.getString("BackgroundColor");
		}
		
		if (!jsonObject.isNull("Code")) {
			mCode = jsonObject.getString("Code");
		}
		
		if (!jsonObject.isNull("Logo")) {
			mLogoUrl = jsonObject.getString("Logo");
		}
	}
}
