/*
 * Holds one account's SN, school code, name, password and a current-account flag. The fields are
 * filled only through setters, since this class does no JSON parsing.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

public class HHAccountEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String mSn = "";
	private String mSchoolCode = "";
	private String mAccountName = "";
	private String mAccountPassword = "";
	/**
	 * Starts false, and setCurAccount is the only way it changes. Nothing here keeps the flag
	 * unique across several accounts.
	 */
	private boolean mCurAccount;

	public String getSn() {
		return mSn;
	}

	public void setSn(String sn) {
		mSn = sn;
	}

	public String getSchoolCode() {
		return mSchoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		mSchoolCode = schoolCode;
	}

	public String getAccountName() {
		return mAccountName;
	}

	public void setAccountName(String accountName) {
		mAccountName = accountName;
	}

	public String getAccountPassword() {
		return mAccountPassword;
	}

	public void setAccountPassword(String accountPassword) {
		mAccountPassword = accountPassword;
	}

	public boolean isCurAccount() {
		return mCurAccount;
	}

	public void setCurAccount(boolean curAccount) {
		mCurAccount = curAccount;
	}
}
