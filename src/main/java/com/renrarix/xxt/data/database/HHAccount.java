package com.renrarix.xxt.data.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Table of the accounts logged in on this device. SCHOOL_CODE together with ACCOUNT_NAME picks
 * out a single row.
 */
public interface HHAccount extends BaseColumns
{
	static final Uri CONTENT_URI = Uri.parse("content://com.renrarix.xxt/hhaccount");
	static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xxt.hhaccount";
	static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xxt.hhaccount";

	static final String SCHOOL_CODE = "school_code";
	static final String ACCOUNT_NAME = "account_name";
	static final String ACCOUNT_PASSWORD = "account_password";
	static final String SN = "sn";
}
