package com.renrarix.xxt.data.database.gradezone;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Table of class zone posts waiting to be published. BATCH_NUMBER together with ACCOUNT_SN picks
 * out a single row for updates and deletes.
 */
public interface PublishNew extends BaseColumns
{
	static final Uri CONTENT_URI = Uri.parse("content://com.renrarix.xxt/publishnew");
	static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xxt.publishnew";
	static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xxt.publishnew";

	static final String ACCOUNT_SN = "account_sn";
	static final String BATCH_NUMBER = "batch_number";
	static final String CLASS_ID = "class_id";
	static final String CONTENT = "content";
	static final String ALLOW_OPEN = "allow_open";
	static final String ALLOW_COMMENT = "allow_comment";
	static final String PHOTO_PATHS = "photo_paths";
	static final String REQUEST_COUNT = "request_count";
	static final String PHOTO_TAGS = "photo_tags";
}
