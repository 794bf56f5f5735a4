/*
 * Holds one record of four text fields read from a JSON object: ID, DevName, BrushTime and
 * CardNumber.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BrushCardEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * ID is text even when the JSON sends a number, since getString converts it; for example, 42
	 * becomes "42".
	 */
	private String mID = "";
	private String mDevName = "";
	private String mBrushTime = "";
	private String mCardNumber = "";

	public String getID() {
		return mID;
	}

	public void setID(String id) {
		mID = id;
	}

	public String getDevName() {
		return mDevName;
	}

	public void setDevName(String devname) {
		mDevName = devname;
	}

	public String getBrushTime() {
		return mBrushTime;
	}

	public void setBrushTime(String brushtime) {
		mBrushTime = brushtime;
	}

	public String getCardNumber() {
		return mCardNumber;
	}

	public void setCardNumber(String cardnumber) {
		mCardNumber = cardnumber;
	}

	/**
	 * Only keys that are present and not JSON null overwrite a field. The others keep the
	 * empty-string default, so a record with no BrushTime reports "".
	 */
	@Override
	public void parseEntity(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);

		if (!jsonObject.isNull("ID")) {
			mID = jsonObject.getString("ID");
		}

		if (!jsonObject.isNull("DevName")) {
			mDevName = jsonObject.getString("DevName");
		}

		if (!jsonObject.isNull("BrushTime")) {
			mBrushTime = jsonObject.getString("BrushTime");
		}

		if (!jsonObject.isNull("CardNumber")) {
			mCardNumber = jsonObject.getString("CardNumber");
		}
	}
}
