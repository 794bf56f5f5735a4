/*
 * Column names, content URI and MIME types for rows that pair an account SN with a user SN, read
 * and written by MessageNoRemindSet.
 */
package com.renrarix.xxt.data.database.message;

import android.net.Uri;
import android.provider.BaseColumns;

public interface MessageNoRemind extends BaseColumns
{
	static final Uri CONTENT_URI = Uri.parse("content://com.renrarix.xxt/messagenoremind");
	static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xxt.messagenoremind";
	static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xxt.messagenoremind";

	static final String ACCOUNT_SN = "account_sn";
	static final String USER_SN = "user_sn";
}
