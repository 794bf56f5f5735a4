package com.renrarix.xxt.data.database.gradezone;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrarix.xxt.data.entity.gradezone.GZNewEntity;
import com.renrarix.xxt.manager.GlobalManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pending class zone publishes for the current account. A row is identified by ACCOUNT_SN plus
 * BATCH_NUMBER.
 */
public class PublishNewSet
{
	public static synchronized void insertPublishNew(Context context, String content, long classId, int allowOpen, int allowComment, String pics)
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

		values.put(PublishNew.ACCOUNT_SN, GlobalManager.getSN(context));
		values.put(PublishNew.BATCH_NUMBER, System.currentTimeMillis());
		values.put(PublishNew.CLASS_ID, classId);
		values.put(PublishNew.CONTENT, content);
		values.put(PublishNew.ALLOW_OPEN, allowOpen);
		values.put(PublishNew.ALLOW_COMMENT, allowComment);
		values.put(PublishNew.PHOTO_PATHS, pics);
		values.put(PublishNew.PHOTO_TAGS, "");
		values.put(PublishNew.REQUEST_COUNT, 1);

		resolver.insert(PublishNew.CONTENT_URI, values);
	}

	/**
	 * Returns null when there is no context or resolver, and an empty list when the query gives no
	 * cursor. Rows of the class come newest batch first, and every entity is marked as publishing.
	 */
	public static List<GZNewEntity> getGZNewEntitys(Context context, int classId)
	{
		List<GZNewEntity> entitys = null;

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

		String where = "select * from publish_new where " + PublishNew.ACCOUNT_SN + " = ? " + " and " + PublishNew.CLASS_ID + " = ? " + " order by " + PublishNew.BATCH_NUMBER + " desc";

		Cursor cursor = resolver.query(PublishNew.CONTENT_URI, null, where, new String[] { sn, "" + classId }, null);

		entitys = new ArrayList<GZNewEntity>();

		if (cursor == null)
		{
			return entitys;
		}

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			do
			{
				entitys.add(getGZNewEntity(cursor));

				cursor.moveToNext();
			}
			while (cursor.getPosition() < cursor.getCount());
		}
		cursor.close();

		return entitys;
	}

	/**
	 * Gives the oldest pending publish, because the order is ascending, or null when there is
	 * none.
	 */
	public static GZNewEntity getGZNewEntity(Context context)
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

		String where = "select * from publish_new where " + PublishNew.ACCOUNT_SN + " = ? " + " order by " + PublishNew.BATCH_NUMBER;

		Cursor cursor = resolver.query(PublishNew.CONTENT_URI, null, where, new String[] { sn }, null);

		if (cursor == null)
		{
			return null;
		}

		if (cursor.getCount() > 0)
		{
			if (cursor.moveToFirst())
			{
				GZNewEntity entity = getGZNewEntity(cursor);

				cursor.close();
				return entity;
			}
		}
		cursor.close();

		return null;
	}

	private static GZNewEntity getGZNewEntity(Cursor cursor)
	{
		GZNewEntity entity = new GZNewEntity();
		entity.setSN(cursor.getString(cursor.getColumnIndex(PublishNew.ACCOUNT_SN)));
		entity.setBatchNumber(cursor.getLong(cursor.getColumnIndex(PublishNew.BATCH_NUMBER)));
		entity.setClassId(cursor.getLong(cursor.getColumnIndex(PublishNew.CLASS_ID)));
		entity.setContent(cursor.getString(cursor.getColumnIndex(PublishNew.CONTENT)));
		entity.setAllowOpen(cursor.getInt(cursor.getColumnIndex(PublishNew.ALLOW_OPEN)));
		entity.setAllowComment(cursor.getInt(cursor.getColumnIndex(PublishNew.ALLOW_COMMENT)));
		entity.setPhotoPaths(cursor.getString(cursor.getColumnIndex(PublishNew.PHOTO_PATHS)));
		entity.setRequestCount(cursor.getInt(cursor.getColumnIndex(PublishNew.REQUEST_COUNT)));
		entity.setPhotoTags(cursor.getString(cursor.getColumnIndex(PublishNew.PHOTO_TAGS)));
		entity.setPublishing(true);
		return entity;
	}

	/**
	 * Only the photo paths, photo tags and request count are rewritten.
	 */
	public static void updateGZNew(Context context, GZNewEntity newEntity)
	{
		ContentResolver resolver = context.getContentResolver();

		if (resolver == null)
		{
			return;
		}

		ContentValues values = new ContentValues();

		values.put(PublishNew.PHOTO_PATHS, newEntity.getPhotoPaths());
		values.put(PublishNew.PHOTO_TAGS, newEntity.getPhotoTags());
		values.put(PublishNew.REQUEST_COUNT, newEntity.getRequestCount());

		String sn = GlobalManager.getSN(context);

		String where = PublishNew.ACCOUNT_SN + " = ? " + " and " + PublishNew.BATCH_NUMBER + " = ? ";
		String[] args = new String[]
		{ sn, "" + newEntity.getBatchNumber() };

		resolver.update(PublishNew.CONTENT_URI, values, where, args);
	}

	public static void deleteGZNew(Context context, GZNewEntity entity)
	{
		ContentResolver resolver = context.getContentResolver();

		if (resolver == null)
		{
			return;
		}

		String sn = GlobalManager.getSN(context);

		String where = PublishNew.ACCOUNT_SN + " = ? " + " and " + PublishNew.BATCH_NUMBER + " = ? ";
		String[] args = new String[]
		{ sn, "" + entity.getBatchNumber() };

		resolver.delete(PublishNew.CONTENT_URI, where, args);
	}
}
