/*
 * Holds three text fields read from a JSON object: Tel, SQQ and TQQ.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutInfoEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mTel = "";
	private String mSQQ = "";
	private String mTQQ = "";

	public String getTel() {
		return mTel;
	}

	public void setTel(String tel) {
		mTel = tel;
	}

	public String getSQQ() {
		return mSQQ;
	}

	public void setSQQ(String sqq) {
		mSQQ = sqq;
	}

	public String getTQQ() {
		return mTQQ;
	}

	public void setTQQ(String tqq) {
		mTQQ = tqq;
	}

	/**
	 * A key is read only when present and not JSON null, since isNull is true in both cases.
	 * Otherwise the previous value stays, and it starts as the empty string. getString turns a
	 * numeric value into its text form.
	 */
	@Override
	public void parseEntity(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		if (!jsonObject.isNull("Tel")) {
			mTel = jsonObject.getString("Tel");
		}

		if (!jsonObject.isNull("SQQ")) {
			mSQQ = jsonObject.getString("SQQ");
		}

		if (!jsonObject.isNull("TQQ")) {
			mTQQ = jsonObject.getString("TQQ");
		}
	}
}
