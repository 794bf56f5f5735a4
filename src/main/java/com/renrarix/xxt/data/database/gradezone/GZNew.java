package com.renrarix.xxt.data.database.gradezone;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * One row per class of the account: the newest blog and comment ids already seen, and the unread
 * counts the server gave for them. ACCOUNT_SN together with CLASS_ID picks out a single row.
 */
public interface GZNew extends BaseColumns
{
	static final Uri CONTENT_URI = Uri.parse("content://com.renrarix.xxt/gznew");
	static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xxt.gznew";
	static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xxt.gznew";

	static final String ACCOUNT_SN = "account_sn";
	static final String CLASS_ID = "class_id";
	static final String BLOG_ID = "blog_id";
	static final String COMMENT_ID = "comment_id";
	static final String BLOG_COUNT = "blog_count";
	static final String COMMENT_COUNT = "comment_count";
}
