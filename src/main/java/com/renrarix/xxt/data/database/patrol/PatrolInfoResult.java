/*
 * Names the content URI, MIME types and column keys of the patrol_info_result provider table used
 * by PatrolInfoResultSet: the same columns as PatrolInfo plus request_err_content, an error text
 * per row.
 */
package com.renrarix.xxt.data.database.patrol;

import android.net.Uri;
import android.provider.BaseColumns;

public interface PatrolInfoResult extends BaseColumns {

	Uri CONTENT_URI = Uri.parse("content://com.renrarix.xxt/patrolinforesult");
	String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xxt.patrolinforesult";
	String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xxt.patrolinforesult";
	String ACCOUNT_SN = "account_sn";
	String BATCH_NUMBER = "batch_number";
	String PHOTO_PATHS = "photo_paths";
	String PATROL_ID = "patrol_id";
	String NOTE = "note";
	String PHOTO_TAGS = "photo_tags";
	String REQUEST_COUNT = "request_count";
	String REQUEST_STATE = "request_state";
	String REQUEST_ERR_CONTENT = "request_err_content";

}
