package com.renrarix.xxt.data.database.acexpress;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Table of express records waiting to be published. BATCH_NUMBER together with ACCOUNT_SN picks
 * out a single row for updates and deletes.
 */
public interface PublishExpress extends BaseColumns
{
	static final Uri CONTENT_URI = Uri.parse("content://com.renrarix.xxt/publishexpress");
	static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xxt.publishexpress";
	static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xxt.publishexpress";

	static final String ACCOUNT_SN = "account_sn";
	static final String BATCH_NUMBER = "batch_number";
	static final String PERSON_SN = "person_sn";
	static final String PHOTO_PATHS = "photo_paths";
	static final String REQUEST_COUNT = "request_count";
	static final String PHOTO_TAGS = "photo_tags";
}
