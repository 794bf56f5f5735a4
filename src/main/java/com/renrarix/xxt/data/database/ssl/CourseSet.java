/*
 * Writes, lists and clears course rows kept per account SN and data source in the content
 * provider, mapping rows to CourseEntity. Listing and clearing use the current SN from
 * GlobalManager, while inserts take the SN carried by the entity.
 */
package com.renrarix.xxt.data.database.ssl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrarix.xxt.data.entity.ssl.CourseEntity;
import com.renrarix.xxt.manager.GlobalManager;

import java.util.ArrayList;
import java.util.List;

public class CourseSet
{

	/*
	 * Insert to database.
	 */
	public synchronized static void insertCourse(Context context, CourseEntity course)
	{
		// There are no null checks here, so a null context or course throws instead of returning
		// quietly as the other methods do.
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(Course.ACCOUNT_SN , course.getAccountSn());
		values.put(Course.COURSE_ID, course.getCourseID());
		values.put(Course.COURSE_NAME, course.getCourseName());
		values.put(Course.DATA_SOURCE, course.getDataSourse());
		
		resolver.insert(Course.CONTENT_URI, values);
	}
	
	// 查找科目列表
	public static List<CourseEntity> getCourseEntitys(Context context, int data_source)
	{
		if (context == null)
		{
			return null;
		}
		ContentResolver resolver = context.getContentResolver();
		if (resolver == null)
		{
			return null;
		}
		
		String sn = ""+GlobalManager.getSN(context);
		String request = "select * from hhcourse where account_sn = \"" +sn+ "\" and data_source = " + data_source;
		Cursor cursor = resolver.query(Course.CONTENT_URI, null, request, null, null);

		// A null context or resolver yields null, but a null cursor yields an empty list, so
		// callers must handle both results.
		List<CourseEntity> list = new ArrayList<CourseEntity>();
		if (cursor == null)
		{
			return list;
		}

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			// moveToNext past the last row leaves the position equal to the count, which ends the
			// loop; with 3 rows it reads positions 0, 1 and 2 and stops at 3.
			while (cursor.getPosition() < cursor.getCount())
			{
				CourseEntity record = new CourseEntity();
				record.setAccountSn(cursor.getString(cursor.getColumnIndex(Course.ACCOUNT_SN)));
				record.setCourseID(cursor.getLong(cursor.getColumnIndex(Course.COURSE_ID)));
				record.setCourseName(cursor.getString(cursor.getColumnIndex(Course.COURSE_NAME)));
				record.setDataSourse(cursor.getInt(cursor.getColumnIndex(Course.DATA_SOURCE)));
				list.add(record);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * 清除 本地科目
	 */
	public static void clearCourses(Context context, int data_source)
	{
		if (context == null)
		{
			return;
		}
		
		ContentResolver resolver = context.getContentResolver();
		if (resolver == null)
		{
			return;
		}

		String sn = ""+GlobalManager.getSN(context);
		// Deletes every course row of the current account with this data source; both values are
		// passed as bound string arguments rather than spliced into the text.
		String request = Course.ACCOUNT_SN + " = ? and " + Course.DATA_SOURCE + " = ? ";
		resolver.delete(Course.CONTENT_URI, request, new String[]
		{ sn , ""+data_source});
	}
}
