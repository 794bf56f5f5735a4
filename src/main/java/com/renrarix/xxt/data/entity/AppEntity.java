/*
 * Describes one app entry parsed from a JSON object and tells whether it has pending news.
 * parseEntity fills the text and numeric fields, and isNewInfo chooses its check from the Value
 * field. For one Value it sums unread counts from GZNewSet; for another it reads an unpaid count
 * from ShareManager for the SN that GlobalManager supplies.
 */
package com.renrarix.xxt.data.entity;

import android.content.Context;

import com.renrarix.xxt.data.database.gradezone.GZNewSet;
import com.renrarix.xxt.data.entity.gradezone.GZUnreadEntity;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String mName = "";
	private String mValue = "";
	private String mFunctionGroup = "";
	private String mFunctionGroupName = "";
	private String mPictureID = "";
	private String mLogoUrl = "";
	private int mID;
	private int mType;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
	}

	public String getFunctionGroupName() {
		return mFunctionGroupName;
	}

	public void setFunctionGroupName(String functionGroupName) {
		mFunctionGroupName = functionGroupName;
	}

	public int getID() {
		return mID;
	}

	public void setID(int id) {
		mID = id;
	}

	public String getFunctionGroup() {
		return mFunctionGroup;
	}

	public void setFunctionGroup(String functionGroup) {
		mFunctionGroup = functionGroup;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	public String getPictureID() {
		return mPictureID;
	}

	public void setPictureID(String pictureID) {
		mPictureID = pictureID;
	}

	public String getLogoUrl() {
		return mLogoUrl;
	}

	public void setLogoUrl(String logurl) {
		mLogoUrl = logurl;
	}

	/**
	 * Keys that are absent or JSON null leave the defaults: "" for text and 0 for ID and Type. ID
	 * and Type use getInt, which throws JSONException on non-numeric text. The JSON key Logo fills
	 * mLogoUrl.
	 */
	@Override
	public void parseEntity(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		if (!jsonObject.isNull("Name")) {
			mName = jsonObject.getString("Name");
		}

		if (!jsonObject.isNull("Value")) {
			mValue = jsonObject.getString("Value");
		}
		if (!jsonObject.isNull("ID")) {
			mID = jsonObject.getInt("ID");
		}

		if (!jsonObject.isNull("FunctionGroup")) {
			mFunctionGroup = jsonObject.getString("FunctionGroup");
		}

		if (!jsonObject.isNull("Type")) {
			mType = jsonObject.getInt("Type");
		}

		if (!jsonObject.isNull("PictureID")) {
			mPictureID = jsonObject.getString("PictureID");
		}

		if (!jsonObject.isNull("FunctionGroupName")) {
			mFunctionGroupName = jsonObject.getString("FunctionGroupName");
		}

		if (!jsonObject.isNull("Logo")) {
			mLogoUrl = jsonObject.getString("Logo");
		}
	}

	/**
	 * Returns true only in two cases: Value "0007" with a positive sum of blog and comment counts,
	 * or Value "0013" with a positive unpaid count. For example, 0 blogs and 2 comments give true.
	 * Any other Value gives false without any lookup.
	 */
	public boolean isNewInfo(Context context) {
		if ("0007".equals(mValue)) {
			GZUnreadEntity gze = GZNewSet.getTotalUnreadCount(context);
			if ((gze.getBlogCount() + gze.getCommentCount()) > 0) {
				return true;
			}
		} else if ("0013".equals(mValue)) {
			int count = ShareManager.getUnpayCount(context, GlobalManager.getSN(context), 0);
			if (count > 0) {
				return true;
			}
		}

		return false;
	}
}
