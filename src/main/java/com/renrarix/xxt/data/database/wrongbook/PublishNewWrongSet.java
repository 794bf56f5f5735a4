/*
 * Keeps a per-account queue of wrong-book entries awaiting publication in the content provider.
 * insertPublishNew adds an entry stamped with the current time as its batch number. The list query
 * returns one course's entries newest first, and getWrongBookEntity returns the account's oldest
 * entry. updateWrongNew and deleteWrongNew address a single entry by account SN plus batch number,
 * and every entity read back is flagged as publishing.
 */
package com.renrarix.xxt.data.database.wrongbook;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrarix.xxt.data.entity.wrongbook.WrongBookEntity;
import com.renrarix.xxt.manager.GlobalManager;

import java.util.ArrayList;
import java.util.List;

public class PublishNewWrongSet
{
	/**
	 * Synchronized on the class, so concurrent insertPublishNew calls run one at a time; it
	 * returns without writing when the context or resolver is null.
	 */
	public synchronized static void insertPublishNew(Context context,String content,long course_id,String photopaths)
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
		values.put(PublishNewWrong.ACCOUNT_SN, GlobalManager.getSN(context));
		// The batch number is the insert time in milliseconds and later serves with the SN as the
		// row key; two inserts for one account within the same millisecond get the same key, and
		// an update or delete by it then touches both.
		values.put(PublishNewWrong.BATCH_NUMBER,System.currentTimeMillis());
		values.put(PublishNewWrong.COURSE_ID,course_id);
		values.put(PublishNewWrong.CONTENT, content);
		values.put(PublishNewWrong.PHOTO_PATHS, photopaths);
		// Tags start empty and the request count starts at 1; updateWrongNew later writes both
		// from the entity.
		values.put(PublishNewWrong.PHOTO_TAGS, "");	
		values.put(PublishNewWrong.REQUEST_COUNT, 1);
		
		resolver.insert(PublishNewWrong.CONTENT_URI, values);

	}
	
	// 查找记录列表
	public static List<WrongBookEntity> getWrongBookEntitys(Context context, long courseID)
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
		
		// The SN and course id are spliced into a full select statement passed as the selection
		// argument; descending batch number puts the newest entry first.
		String sn = ""+GlobalManager.getSN(context);
		String request = "select * from publish_wrong_book where account_sn = \"" + sn + "\" and course_id = " + courseID
				+" order by batch_number desc";
		Cursor cursor = resolver.query(PublishNewWrong.CONTENT_URI, null, request, null, null);

		List<WrongBookEntity> list = new ArrayList<WrongBookEntity>();
		if (cursor == null)
		{
			return list;
		}

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			while (cursor.getPosition() < cursor.getCount())
			{
				WrongBookEntity record = new WrongBookEntity();
				record.setSN(cursor.getString(cursor.getColumnIndex(PublishNewWrong.ACCOUNT_SN)));
				record.setBatchNumber(cursor.getLong(cursor.getColumnIndex(PublishNewWrong.BATCH_NUMBER)));
				record.setCourseId(cursor.getLong(cursor.getColumnIndex(PublishNewWrong.COURSE_ID)));
				record.setContent(cursor.getString(cursor.getColumnIndex(PublishNewWrong.CONTENT)));
				record.setPhotoPaths(cursor.getString(cursor.getColumnIndex(PublishNewWrong.PHOTO_PATHS)));
				record.setRequestCount(cursor.getInt(cursor.getColumnIndex(PublishNewWrong.REQUEST_COUNT)));
				record.setPhotoTags(cursor.getString(cursor.getColumnIndex(PublishNewWrong.PHOTO_TAGS)));
				// Rows read from this queue are always flagged as publishing.
				record.setPublishing(true);
				list.add(record);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}
	
	// 查找最早的待发布记录
	public static WrongBookEntity getWrongBookEntity(Context context)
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
		// Ascending batch number makes the first row the earliest stored entry of the account,
		// across all courses, since no course filter is applied.
		String request = "select * from publish_wrong_book where account_sn = \"" + sn +"\"  order by batch_number";
		Cursor cursor = resolver.query(PublishNewWrong.CONTENT_URI, null, request, null, null);
		if (cursor == null)
		{
			return null;
		}

		if (cursor.getCount() > 0)
		{
			if (cursor.moveToFirst())
			{
				WrongBookEntity record = new WrongBookEntity();
				record.setSN(cursor.getString(cursor.getColumnIndex(PublishNewWrong.ACCOUNT_SN)));
				record.setBatchNumber(cursor.getLong(cursor.getColumnIndex(PublishNewWrong.BATCH_NUMBER)));
				record.setCourseId(cursor.getLong(cursor.getColumnIndex(PublishNewWrong.COURSE_ID)));
				record.setContent(cursor.getString(cursor.getColumnIndex(PublishNewWrong.CONTENT)));
				record.setPhotoPaths(cursor.getString(cursor.getColumnIndex(PublishNewWrong.PHOTO_PATHS)));
				record.setRequestCount(cursor.getInt(cursor.getColumnIndex(PublishNewWrong.REQUEST_COUNT)));
				record.setPhotoTags(cursor.getString(cursor.getColumnIndex(PublishNewWrong.PHOTO_TAGS)));
				record.setPublishing(true);
				
				// Only the first row is mapped, and the cursor is closed before either return.
				cursor.close();
				return record;
			}
		}
		cursor.close();
		return null;
	}
	public static void updateWrongNew(Context context, WrongBookEntity wrongbook)
	{
		// Context and entity must be non-null; photo paths, tags and request count are overwritten
		// on the row matching the current SN and the entity's batch number, which is passed as
		// decimal text.
		ContentResolver resolver = context.getContentResolver();
		if (resolver == null)
		{
			return;
		}
		ContentValues values = new ContentValues();
		values.put(PublishNewWrong.PHOTO_PATHS, wrongbook.getPhotoPaths());
		values.put(PublishNewWrong.PHOTO_TAGS, wrongbook.getPhotoTags());
		values.put(PublishNewWrong.REQUEST_COUNT, wrongbook.getRequestCount());	
		String sn = GlobalManager.getSN(context);
		resolver.update(PublishNewWrong.CONTENT_URI, values, PublishNewWrong.ACCOUNT_SN + " = ? and " +PublishNewWrong.BATCH_NUMBER + " = ? ", new String[]
		{ sn , ""+wrongbook.getBatchNumber()});

	}
	
	public static void deleteWrongNew(Context context, WrongBookEntity wrongbook)
	{
		// Removes the row keyed by the current SN and the entity's batch number; no other field of
		// the entity is used.
		ContentResolver resolver = context.getContentResolver();
		if (resolver == null)
		{
			return;
		}
		String sn = GlobalManager.getSN(context);
		resolver.delete(PublishNewWrong.CONTENT_URI, PublishNewWrong.ACCOUNT_SN + " = ? and " +PublishNewWrong.BATCH_NUMBER + " = ? ", new String[]
		{ sn , ""+wrongbook.getBatchNumber()});

	}
}
