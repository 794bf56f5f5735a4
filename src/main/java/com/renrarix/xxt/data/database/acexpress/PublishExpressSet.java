package com.renrarix.xxt.data.database.acexpress;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrarix.xxt.data.entity.accesscontrol.ExpressEntity;
import com.renrarix.xxt.manager.GlobalManager;

/**
 * Pending express publishes for the current account. A row is identified by ACCOUNT_SN plus
 * BATCH_NUMBER, which is the insert time in milliseconds.
 */
public class PublishExpressSet
{
	/**
	 * REQUEST_COUNT starts at 1 and PHOTO_TAGS starts empty.
	 */
	public static synchronized void insertPublishNew(Context context, String personSNs, String pics)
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

		values.put(PublishExpress.ACCOUNT_SN, GlobalManager.getSN(context));
		values.put(PublishExpress.BATCH_NUMBER, System.currentTimeMillis());
		values.put(PublishExpress.PERSON_SN, personSNs);
		values.put(PublishExpress.PHOTO_PATHS, pics);
		values.put(PublishExpress.PHOTO_TAGS, "");
		values.put(PublishExpress.REQUEST_COUNT, 1);

		resolver.insert(PublishExpress.CONTENT_URI, values);
	}

	/**
	 * Gives the oldest pending publish, because the order is ascending, or null when there is
	 * none.
	 */
	public static ExpressEntity getExpressEntity(Context context)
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

		String where = "select * from publish_express where " + PublishExpress.ACCOUNT_SN + " = ? " + " order by " + PublishExpress.BATCH_NUMBER;

		Cursor cursor = resolver.query(PublishExpress.CONTENT_URI, null, where, new String[] { sn }, null);

		if (cursor == null)
		{
			return null;
		}

		if (cursor.getCount() > 0)
		{
			if (cursor.moveToFirst())
			{
				ExpressEntity entity = new ExpressEntity();
				entity.setBatchNumber(cursor.getLong(cursor.getColumnIndex(PublishExpress.BATCH_NUMBER)));
				entity.setPersonSN(cursor.getString(cursor.getColumnIndex(PublishExpress.PERSON_SN)));
				entity.setPhotoPaths(cursor.getString(cursor.getColumnIndex(PublishExpress.PHOTO_PATHS)));
				entity.setRequestCount(cursor.getInt(cursor.getColumnIndex(PublishExpress.REQUEST_COUNT)));
				entity.setPhotoTags(cursor.getString(cursor.getColumnIndex(PublishExpress.PHOTO_TAGS)));

				cursor.close();
				return entity;
			}
		}
		cursor.close();

		return null;
	}

	/**
	 * Only the photo paths, photo tags and request count are rewritten.
	 */
	public static void updateExpressNew(Context context, ExpressEntity newEntity)
	{
		ContentResolver resolver = context.getContentResolver();

		if (resolver == null)
		{
			return;
		}

		ContentValues values = new ContentValues();

		values.put(PublishExpress.PHOTO_PATHS, newEntity.getPhotoPaths());
		values.put(PublishExpress.PHOTO_TAGS, newEntity.getPhotoTags());
		values.put(PublishExpress.REQUEST_COUNT, newEntity.getRequestCount());

		String sn = GlobalManager.getSN(context);

		String where = PublishExpress.ACCOUNT_SN + " = ? " + " and " + PublishExpress.BATCH_NUMBER + " = ? ";
		String[] args = new String[]
		{ sn, "" + newEntity.getBatchNumber() };

		resolver.update(PublishExpress.CONTENT_URI, values, where, args);
	}

	public static void deleteExpressNew(Context context, ExpressEntity entity)
	{
		ContentResolver resolver = context.getContentResolver();

		if (resolver == null)
		{
			return;
		}

		String sn = GlobalManager.getSN(context);

		String where = PublishExpress.ACCOUNT_SN + " = ? " + " and " + PublishExpress.BATCH_NUMBER + " = ? ";
		String[] args = new String[]
		{ sn, "" + entity.getBatchNumber() };

		resolver.delete(PublishExpress.CONTENT_URI, where, args);
	}
}
