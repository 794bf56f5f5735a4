/*
 * Declares the content URI, MIME types and columns of the per-account queue of wrong-book entries
 * waiting to be published. PublishNewWrongSet identifies each row by account SN plus batch number.
 */
package com.renrarix.xxt.data.database.wrongbook;

import android.net.Uri;
import android.provider.BaseColumns;

public interface PublishNewWrong extends BaseColumns
{
	public static final Uri CONTENT_URI = Uri.parse("content://com.renrarix.xxt/publishwrongbook");
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xxt.publishwrongbook";	
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xxt.publishwrongbook";
	
	
	public static final String ACCOUNT_SN = "account_sn";
	public static final String BATCH_NUMBER = "batch_number";
	public static final String COURSE_ID = "course_id";
	public static final String CONTENT = "content";
	public static final String PHOTO_PATHS = "photo_paths";
	/**
	 * Starts at 1 on insert and is written back from the entity on update.
	 */
	public static final String REQUEST_COUNT = "request_count";
	public static final String PHOTO_TAGS = "photo_tags";
	
}
