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
	private String mFunctionCreateDate = "";

	public String getFunctionID() {
		return mFunctionID;
	}

	public void setFunctionID(String functionID) {
		mFunctionID = functionID;
	}

	public String getFunctionName() {
		return mFunctionName;
	}

	public void setFunctionName(String functionName) {
		mFunctionName = functionName;
	}

	public String getFunctionType() {
		return mFunctionType;
	}

	public void setFunctionType(String functionType) {
		mFunctionType = functionType;
	}

	public String getFunctionValue() {
		return mFunctionValue;
	}

	public void setFunctionValue(String functionValue) {
		mFunctionValue = functionValue;
	}

	public String getFunctionLogo() {
		return mFunctionLogo;
	}

	public void setFunctionLogo(String functionLogo) {
		mFunctionLogo = functionLogo;
	}

	public String getFunctionCreateDate() {
		return mFunctionCreateDate;
	}

	public void setFunctionCreateDate(String functionCreateDate) {
		mFunctionCreateDate = functionCreateDate;
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);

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
