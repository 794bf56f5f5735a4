/*
 * Holds three text fields read from a JSON object: RealName, ClassName and BackgroundDate.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPageInfoEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mRealName = "";
	private String mClassName = "";
	/**
	 * Kept as the raw text from the JSON; nothing here parses it as a date.
	 */
	private String mBackgroundDate = "";

	public String getRealName() {
		return mRealName;
	}

	public void setRealName(String realName) {
		mRealName = realName;
	}

	public String getClassName() {
		return mClassName;
	}

	public void setClassName(String className) {
		mClassName = className;
	}

	public String getBackgroundDate() {
		return mBackgroundDate;
	}

	public void setBackgroundDate(String backgroundDate) {
		mBackgroundDate = backgroundDate;
	}

	/**
	 * Keys that are missing or JSON null leave the current value, which is the empty string on a
	 * new object. So callers get "" rather than null for absent data, unless a setter stored null.
	 */
	@Override
	public void parseEntity(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		if (!jsonObject.isNull("RealName")) {
			mRealName = jsonObject.getString("RealName");
		}

		if (!jsonObject.isNull("ClassName")) {
			mClassName = jsonObject.getString("ClassName");
		}

		if (!jsonObject.isNull("BackgroundDate")) {
			mBackgroundDate = jsonObject.getString("BackgroundDate");
		}
	}
}
