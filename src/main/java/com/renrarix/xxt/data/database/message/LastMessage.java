/*
 * Column names, content URI and MIME types for rows under the hhlastmessage provider path. It
 * repeats most of Message's columns and adds REC_OBJECT_PNAME and UNREAD_COUNT.
 */
package com.renrarix.xxt.data.database.message;

import android.net.Uri;
import android.provider.BaseColumns;

public interface LastMessage extends BaseColumns
{
	static final Uri CONTENT_URI = Uri.parse("content://com.renrarix.xxt/hhlastmessage");
	static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xxt.hhlastmessage";
	static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xxt.hhlastmessage";

	/**
	 * ID names a column "id", which is separate from the "_id" column named by BaseColumns._ID.
	 */
	static final String ID = "id";
	static final String ACCOUNT_SN = "account_sn";
	static final String REC_OBJECT = "rec_object";
	static final String REC_OBJECT_NAME = "rec_object_name";
	static final String REC_OBJECT_PNAME = "rec_object_pname";
	static final String CONTENT = "content";
	static final String BATCH_NUMBER = "batch_number";
	static final String FILE_PATH = "file_path";
	static final String FILE_LENGTH = "file_length";
	static final String AUDIO_DURING = "audio_during";
	static final String MSG_STATUS = "msg_status";
	static final String MSG_TYPE = "msg_type";
	static final String MSG_IS_SEND = "msg_is_send";
	static final String UNREAD_COUNT = "unread_count";
	/**
	 * The delete flag is kept in a column named "isdelete".
	 */
	static final String DELETE = "isdelete";	
	static final String SENDER_SN = "sender_sn";
	static final String SENDER_NAME = "sender_name";
}
