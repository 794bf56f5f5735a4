/*
 * Reads one integer flag, OnlineSms, from a JSON object, keeping 1 when the key is absent or null.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineSmsEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mOnlineSms;

	public OnlineSmsEntity() {
		mOnlineSms = 1;
	}

	public int getOnlineSms() {
		return mOnlineSms;
	}

	public void setOnlineSms(int onlineSms) {
		this.mOnlineSms = onlineSms;
	}

	/**
	 * A value that cannot be read as an int throws JSONException and leaves the previous value
	 * unchanged.
	 */
	@Override
	public void parseEntity(String entityJsonString) throws JSONException {
		JSONObject jsonObj = new JSONObject(entityJsonString);
		if (!jsonObj.isNull("OnlineSms")) {
			mOnlineSms = jsonObj.getInt("OnlineSms");
		}
	}
}
