/*
 * Names the content URI, MIME types and column keys of the patrol_info provider table that
 * PatrolInfoSet writes through; rows also carry the BaseColumns _ID.
 */
package com.renrarix.xxt.data.database.patrol;

import android.net.Uri;
import android.provider.BaseColumns;

public interface PatrolInfo extends BaseColumns {

	Uri CONTENT_URI = Uri.parse("content://com.renrarix.xxt/patrolinfo");
	String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xxt.patrolinfo";
	String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xxt.patrolinfo";
	String ACCOUNT_SN = "account_sn";
	String BATCH_NUMBER = "batch_number";
	String PHOTO_PATHS = "photo_paths";
	String PATROL_ID = "patrol_id";
	String NOTE = "note";
	String PHOTO_TAGS = "photo_tags";
	String REQUEST_COUNT = "request_count";
	String REQUEST_STATE = "request_state";

}
