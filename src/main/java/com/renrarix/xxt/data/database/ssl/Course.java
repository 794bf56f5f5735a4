/*
 * Declares the content URI, MIME types and column names of the per-account course table; CourseSet
 * filters its rows by account SN and data source.
 */
package com.renrarix.xxt.data.database.ssl;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 类描述：数据库科目
 * 
 */
public interface Course extends BaseColumns
{
	public static final Uri CONTENT_URI = Uri.parse("content://com.renrarix.xxt/hhcourse");
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xxt.hhcourse";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xxt.hhcourse";
	
	public static final String ACCOUNT_SN = "account_sn";
	public static final String COURSE_ID = "course_id";
	public static final String COURSE_NAME = "course_name";
	public static final String DATA_SOURCE = "data_source";
	
}
