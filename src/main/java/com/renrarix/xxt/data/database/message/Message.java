/*
 * Column names, content URI and MIME types for rows under the hhmessage provider path. Beside the
 * columns it shares with LastMessage, it defines AUDIO_UNREAD, SP_MSG and SP_MSG_ID, and it lacks
 * REC_OBJECT_PNAME and UNREAD_COUNT.
 */
package com.renrarix.xxt.data.database.message;

import android.net.Uri;
import android.provider.BaseColumns;

public interface Message extends BaseColumns
{
	static final Uri CONTENT_URI = Uri.parse("content://com.renrarix.xxt/hhmessage");
	static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xxt.hhmessage";
	static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xxt.hhmessage";

	/**
	 * As in LastMessage, "id" is a separate column from the "_id" named by BaseColumns.
	 */
	static final String ID = "id";
	static final String ACCOUNT_SN = "account_sn";
	static final String REC_OBJECT = "rec_object";
	static final String REC_OBJECT_NAME = "rec_object_name";
	static final String CONTENT = "content";
	static final String BATCH_NUMBER = "batch_number";
	static final String FILE_PATH = "file_path";
	static final String FILE_LENGTH = "file_length";
	static final String AUDIO_DURING = "audio_during";
	static final String MSG_STATUS = "msg_status";
	static final String MSG_TYPE = "msg_type";
	static final String MSG_IS_SEND = "msg_is_send";
	static final String AUDIO_UNREAD = "audio_unread";
	static final String SENDER_SN = "sender_sn";
	static final String SENDER_NAME = "sender_name";
	/**
	 * The delete flag is kept in the "isdelete" column here too.
	 */
	static final String DELETE = "isdelete";
	static final String SP_MSG = "sp_msg";
	static final String SP_MSG_ID = "sp_msg_id";
}
