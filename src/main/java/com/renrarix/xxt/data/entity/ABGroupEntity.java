/*
 * Holds one group record read from a JSON object (SN, Name, Type, ClassID), plus client-side
 * state: an open flag, a check flag and a person list. parseEntity never sets those three, so they
 * must be set through setters after parsing. getCount and the check helpers read the open flag and
 * the person list together.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ABGroupEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mClassID;
	private String mSN = "";
	private String mName = "";
	private String mType = "";
	private boolean mOpen;
	private boolean mCheck;

	private List<PersonEntity> mPersons;

	public int getClassID() {
		return mClassID;
	}

	public void setClassID(int classid) {
		mClassID = classid;
	}

	public String getSN() {
		return mSN;
	}

	public void setSN(String sn) {
		mSN = sn;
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

	public boolean isOpen() {
		return mOpen;
	}

	public void setOpen(boolean open) {
		mOpen = open;
	}

	public boolean isCheck() {
		return mCheck;
	}

	public void setCheck(boolean check) {
		mCheck = check;
	}

	public List<PersonEntity> getPersons() {
		return mPersons;
	}

	public void setPersons(List<PersonEntity> pe) {
		mPersons = pe;
	}

	/**
	 * Sets the check state of each person. With no list it does nothing, and the group's own
	 * mCheck is left unchanged.
	 */
	public void setItemsChecked(boolean checked) {
		if (mPersons == null) {
			return;
		}

		for (PersonEntity pe : mPersons) {
			pe.setChecked(checked);
		}
	}

	/**
	 * Returns 1 plus the person count, but only when the group is open and a list is set. For
	 * example, open with 3 persons gives 4; closed or with no list gives 1.
	 */
	public int getCount() {
		if (mOpen && mPersons != null) {
			return mPersons.size() + 1;
		}

		return 1;
	}

	/**
	 * A missing or empty person list counts as all checked and returns true.
	 */
	public boolean isAllItemChecked() {
		if (mPersons == null) {
			return true;
		}

		for (PersonEntity pe : mPersons) {
			if (!pe.isChecked()) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		if (!jsonObject.isNull("SN")) {
			mSN = jsonObject.getString("SN");
		}

		if (!jsonObject.isNull("Name")) {
			mName = jsonObject.getString("Name");
		}

		if (!jsonObject.isNull("Type")) {
			mType = jsonObject.getString("Type");
		}
		
		if (!jsonObject.isNull("ClassID")) {
			mClassID = jsonObject.getInt("ClassID");
		}
	}
}
