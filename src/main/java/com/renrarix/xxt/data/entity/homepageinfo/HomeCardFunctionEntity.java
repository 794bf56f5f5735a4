/*
 * Holds one home page card function read from a JSON object: id, name, type, value, logo and
 * creation date, all kept as strings. Each key that is missing or JSON null leaves its field as
 * the empty string, so every getter returns a non-null value.
 */
package com.renrarix.xxt.data.entity.homepageinfo;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home page card function. FunctionCreateDate is "yyyy-MM-dd HH:mm:ss" or "yyyy/MM/dd HH:mm:ss"
 * (the home page sorts on it).
 */
public class HomeCardFunctionEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mFunctionID = "";
	private String mFunctionName = "";
	private String mFunctionType = "";
	private String mFunctionValue = "";
	private String mFunctionLogo = "";
	/**
	 * Stored as the raw string with no format check, so a date in any other layout is kept
	 * unchanged.
	 */
	private String mFunctionCreateDate = "";

	public String getFunctionID() {
		return mFunctionID;
	}

	public String getFunctionName() {
		return mFunctionName;
	}

	public String getFunctionType() {
		return mFunctionType;
	}

	public String getFunctionValue() {
		return mFunctionValue;
	}

	public String getFunctionLogo() {
		return mFunctionLogo;
	}

	public String getFunctionCreateDate() {
		return mFunctionCreateDate;
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);

		// getString on a numeric FunctionID yields its text form, so an id of 12 is stored as
		// "12".
		if (!jsonObject.isNull("FunctionID")) {
			mFunctionID = jsonObject.getString("FunctionID");
		}

		if (!jsonObject.isNull("FunctionName")) {
			mFunctionName = jsonObject.getString("FunctionName");
		}

		if (!jsonObject.isNull("FunctionType")) {
			mFunctionType = jsonObject.getString("FunctionType");
		}

		if (!jsonObject.isNull("FunctionValue")) {
			mFunctionValue = jsonObject.getString("FunctionValue");
		}

		if (!jsonObject.isNull("FunctionLogo")) {
			mFunctionLogo = jsonObject.getString("FunctionLogo");
		}

		if (!jsonObject.isNull("FunctionCreateDate")) {
			mFunctionCreateDate = jsonObject.getString("FunctionCreateDate");
		}
	}
}
