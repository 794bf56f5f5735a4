/*
 * Declares the content URI, MIME types and column names of the per-account book table served by
 * the app's content provider. BookSet uses these names to build its inserts, lookups and updates.
 */
package com.renrarix.xxt.data.database.ssl;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 类描述：ssl book
 *
 */
public interface Book extends BaseColumns
{
	public static final Uri CONTENT_URI = Uri.parse("content://com.renrarix.xxt/hhbook");
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xxt.hhbook";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xxt.hhbook";

	public static final String ACCOUNT_SN = "account_sn";
	public static final String BOOK_ID = "book_id";
	public static final String TOTAL_PAGE = "total_page";
}
