/*
 * Keeps a per-account list of homework posts marked as publishing, stored through the PublishNewHW
 * content URI. insertPublishNew writes a row keyed by the current account SN and a clock-based
 * batch number. getHomeworkEntitys returns the account's rows newest first, and getHomeworkEntity
 * returns only the oldest. updateHWNew and deleteHWNew find a row by account SN plus batch number,
 * so the entity they receive must carry a batch number read back from a stored row.
 */
package com.renrarix.xxt.data.database.homework;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.renrarix.xxt.data.entity.homework.HomeworkEntity;
import com.renrarix.xxt.manager.GlobalManager;

import java.util.ArrayList;
import java.util.List;

public class PublishNewHWSet
{
	/**
	 * Synchronized on the class, so concurrent inserts run one at a time. With a null context or
	 * resolver it returns without writing.
	 */
	public static synchronized void insertPublishNew(Context context, String text, String classID, long courseID, String pics)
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

		ContentValues values = new ContentValues();

		values.put(PublishNewHW.ACCOUNT_SN, GlobalManager.getSN(context));
		// The current time in milliseconds becomes the batch number. That number sorts the reads
		// and, together with the account SN, keys update and delete.
		values.put(PublishNewHW.BATCH_NUMBER, System.currentTimeMillis());
		values.put(PublishNewHW.COURSE_ID, courseID);
		values.put(PublishNewHW.CLASS_ID, classID);
		values.put(PublishNewHW.CONTENT, text);
		values.put(PublishNewHW.PHOTO_PATHS, pics);
		values.put(PublishNewHW.PHOTO_TAGS, "");
		// A new row starts with empty photo tags and a request count of 1.
		values.put(PublishNewHW.REQUEST_COUNT, 1);

		resolver.insert(PublishNewHW.CONTENT_URI, values);
	}

	/**
	 * Returns null when the context or resolver is missing, and an empty list when the query
	 * yields no cursor or no rows. Otherwise it returns one entity per row, each flagged as
	 * publishing.
	 */
	public static List<HomeworkEntity> getHomeworkEntitys(Context context)
	{
		List<HomeworkEntity> entitys = null;

		if (context == null)
		{
			return null;
		}

		ContentResolver resolver = context.getContentResolver();

		if (resolver == null)
		{
			return null;
		}

		// Concatenating with "" turns a null SN into the text "null", so sqlEscapeString always
		// has a string to quote.
		String sn = "" + GlobalManager.getSN(context);

		// A full select statement is passed as the selection, with the SN quoted by
		// sqlEscapeString and rows sorted by descending batch number. For example, batch numbers
		// 100, 300 and 200 come back as 300, 200, 100.
		String where = "select * from publish_hw where " + PublishNewHW.ACCOUNT_SN + " = " + DatabaseUtils.sqlEscapeString(sn) + " " + " order by " + PublishNewHW.BATCH_NUMBER + " desc";

		Cursor cursor = resolver.query(PublishNewHW.CONTENT_URI, null, where, null, null);

		entitys = new ArrayList<HomeworkEntity>();

		if (cursor == null)
		{
			return entitys;
		}

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			do
			{
				HomeworkEntity entity = new HomeworkEntity();
				entity.setSN(cursor.getString(cursor.getColumnIndex(PublishNewHW.ACCOUNT_SN)));
				entity.setBatchNumber(cursor.getLong(cursor.getColumnIndex(PublishNewHW.BATCH_NUMBER)));
				entity.setClassId(cursor.getString(cursor.getColumnIndex(PublishNewHW.CLASS_ID)));
				entity.setCourseId(cursor.getLong(cursor.getColumnIndex(PublishNewHW.COURSE_ID)));
				entity.setContent(cursor.getString(cursor.getColumnIndex(PublishNewHW.CONTENT)));
				entity.setPhotoPaths(cursor.getString(cursor.getColumnIndex(PublishNewHW.PHOTO_PATHS)));
				entity.setRequestCount(cursor.getInt(cursor.getColumnIndex(PublishNewHW.REQUEST_COUNT)));
				entity.setPhotoTags(cursor.getString(cursor.getColumnIndex(PublishNewHW.PHOTO_TAGS)));
				entity.setPublishing(true);
				entitys.add(entity);

				// After the last row, moveToNext leaves the position equal to the count, which
				// ends the loop. With three rows the positions run 0, 1, 2, and 3 stops it.
				cursor.moveToNext();
			}
			while (cursor.getPosition() < cursor.getCount());
		}
		cursor.close();

		return entitys;
	}

	public static HomeworkEntity getHomeworkEntity(Context context)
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

		String sn = "" + GlobalManager.getSN(context);

		// Ascending order puts the oldest batch first; with batch numbers 100 and 200, the entity
		// for 100 is returned.
		String where = "select * from publish_hw where " + PublishNewHW.ACCOUNT_SN + " = " + DatabaseUtils.sqlEscapeString(sn) + " " + " order by " + PublishNewHW.BATCH_NUMBER;

		Cursor cursor = resolver.query(PublishNewHW.CONTENT_URI, null, where, null, null);

		if (cursor == null)
		{
			return null;
		}

		if (cursor.getCount() > 0)
		{
			if (cursor.moveToFirst())
			{
				HomeworkEntity entity = new HomeworkEntity();
				entity.setSN(cursor.getString(cursor.getColumnIndex(PublishNewHW.ACCOUNT_SN)));
				entity.setBatchNumber(cursor.getLong(cursor.getColumnIndex(PublishNewHW.BATCH_NUMBER)));
				entity.setClassId(cursor.getString(cursor.getColumnIndex(PublishNewHW.CLASS_ID)));
				entity.setCourseId(cursor.getLong(cursor.getColumnIndex(PublishNewHW.COURSE_ID)));
				entity.setContent(cursor.getString(cursor.getColumnIndex(PublishNewHW.CONTENT)));
				entity.setPhotoPaths(cursor.getString(cursor.getColumnIndex(PublishNewHW.PHOTO_PATHS)));
				entity.setRequestCount(cursor.getInt(cursor.getColumnIndex(PublishNewHW.REQUEST_COUNT)));
				entity.setPhotoTags(cursor.getString(cursor.getColumnIndex(PublishNewHW.PHOTO_TAGS)));
				entity.setPublishing(true);

				cursor.close();
				return entity;
			}
		}
		cursor.close();

		return null;
	}

	public static void updateHWNew(Context context, HomeworkEntity newEntity)
	{
		ContentResolver resolver = context.getContentResolver();

		if (resolver == null)
		{
			return;
		}

		ContentValues values = new ContentValues();

		values.put(PublishNewHW.PHOTO_PATHS, newEntity.getPhotoPaths());
		values.put(PublishNewHW.PHOTO_TAGS, newEntity.getPhotoTags());
		values.put(PublishNewHW.REQUEST_COUNT, newEntity.getRequestCount());

		String sn = GlobalManager.getSN(context);

		// Only photo paths, tags and request count change. The batch number is bound as text, so
		// batch 12345 matches through the argument "12345".
		String where = PublishNewHW.ACCOUNT_SN + " = ? " + " and " + PublishNewHW.BATCH_NUMBER + " = ? ";
		String[] args = new String[]
		{ sn, "" + newEntity.getBatchNumber() };

		resolver.update(PublishNewHW.CONTENT_URI, values, where, args);
	}

	public static void deleteHWNew(Context context, HomeworkEntity entity)
	{
		ContentResolver resolver = context.getContentResolver();

		if (resolver == null)
		{
			return;
		}

		String sn = GlobalManager.getSN(context);

		// Removes the current account's rows whose batch number equals the entity's.
		String where = PublishNewHW.ACCOUNT_SN + " = ? " + " and " + PublishNewHW.BATCH_NUMBER + " = ? ";
		String[] args = new String[]
		{ sn, "" + entity.getBatchNumber() };

		resolver.delete(PublishNewHW.CONTENT_URI, where, args);
	}
}
