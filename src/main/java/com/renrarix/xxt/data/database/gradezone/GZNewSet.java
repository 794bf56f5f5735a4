package com.renrarix.xxt.data.database.gradezone;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrarix.xxt.data.entity.gradezone.GZUnreadEntity;
import com.renrarix.xxt.manager.GlobalManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unread counters of the class zone, one row per class of the current account. A row is created
 * the first time the class home stores its newest blog id.
 */
public class GZNewSet
{
	/**
	 * All rows of the account. Returns null without a context or resolver, and an empty list when
	 * the query gives no cursor.
	 */
	public static List<GZUnreadEntity> getGZUnreads(Context context)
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

		String where = "select * from gz_new where " + GZNew.ACCOUNT_SN + " = ? ";

		Cursor cursor = resolver.query(GZNew.CONTENT_URI, null, where, new String[] { sn }, null);

		List<GZUnreadEntity> entitys = new ArrayList<GZUnreadEntity>();

		if (cursor == null)
		{
			return entitys;
		}

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			do
			{
				GZUnreadEntity entity = new GZUnreadEntity();
				entity.setClassID(cursor.getInt(cursor.getColumnIndex(GZNew.CLASS_ID)));
				entity.setBlogId(cursor.getLong(cursor.getColumnIndex(GZNew.BLOG_ID)));
				entity.setCommentId(cursor.getLong(cursor.getColumnIndex(GZNew.COMMENT_ID)));
				entity.setBlogCount(cursor.getInt(cursor.getColumnIndex(GZNew.BLOG_COUNT)));
				entity.setCommentCount(cursor.getInt(cursor.getColumnIndex(GZNew.COMMENT_COUNT)));
				entitys.add(entity);

				cursor.moveToNext();
			}
			while (cursor.getPosition() < cursor.getCount());
		}
		cursor.close();

		return entitys;
	}

	/**
	 * Same rows as getGZUnreads, keyed by the class id as a string. Never null.
	 */
	public static Map<String, GZUnreadEntity> getGZUnreadsMap(Context context)
	{
		Map<String, GZUnreadEntity> map = new HashMap<String, GZUnreadEntity>();

		List<GZUnreadEntity> entitys = getGZUnreads(context);

		if (entitys == null)
		{
			return map;
		}

		for (GZUnreadEntity entity : entitys)
		{
			map.put("" + entity.getClassID(), entity);
		}

		return map;
	}

	/**
	 * Sums the blog and comment counts of every class. Never null, so callers can read the counts
	 * directly.
	 */
	public static GZUnreadEntity getTotalUnreadCount(Context context)
	{
		GZUnreadEntity total = new GZUnreadEntity();

		List<GZUnreadEntity> entitys = getGZUnreads(context);

		if (entitys == null)
		{
			return total;
		}

		for (GZUnreadEntity entity : entitys)
		{
			total.setBlogCount(total.getBlogCount() + entity.getBlogCount());
			total.setCommentCount(total.getCommentCount() + entity.getCommentCount());
		}

		return total;
	}

	/**
	 * 最后已读评论ID，没有记录时为0
	 */
	public static long getMaxCommentId(Context context, int classId)
	{
		GZUnreadEntity entity = getGZUnreadsMap(context).get("" + classId);

		return entity == null ? 0 : entity.getCommentId();
	}

	/**
	 * 未读评论数，没有记录时为0
	 */
	public static int getUnreadCommentCount(Context context, int classId)
	{
		GZUnreadEntity entity = getGZUnreadsMap(context).get("" + classId);

		return entity == null ? 0 : entity.getCommentCount();
	}

	/**
	 * Stores the newest blog id seen in the class and clears its unread blog count. Adds the row
	 * of the class when there is none.
	 */
	public static synchronized void updateGZNewBlog(Context context, int classId, int blogId)
	{
		ContentValues values = new ContentValues();

		values.put(GZNew.BLOG_ID, blogId);
		values.put(GZNew.BLOG_COUNT, 0);

		updateOrInsert(context, classId, values);
	}

	/**
	 * For GetNoReadCommentResponse: stores the newest comment id seen in the class and clears its
	 * unread comment count.
	 */
	public static synchronized void updateGZNewComment(Context context, int classId, long commentId)
	{
		ContentValues values = new ContentValues();

		values.put(GZNew.COMMENT_ID, commentId);
		values.put(GZNew.COMMENT_COUNT, 0);

		updateOrInsert(context, classId, values);
	}

	/**
	 * For GetNoReadBlogCountResponse: stores the unread blog and comment counts the server gave
	 * for each class.
	 */
	public static synchronized void updateGZUnreads(Context context, List<GZUnreadEntity> entitys)
	{
		for (GZUnreadEntity entity : entitys)
		{
			ContentValues values = new ContentValues();

			values.put(GZNew.BLOG_COUNT, entity.getBlogCount());
			values.put(GZNew.COMMENT_COUNT, entity.getCommentCount());

			updateOrInsert(context, entity.getClassID(), values);
		}
	}

	private static void updateOrInsert(Context context, int classId, ContentValues values)
	{
		ContentResolver resolver = context.getContentResolver();

		if (resolver == null)
		{
			return;
		}

		String sn = "" + GlobalManager.getSN(context);

		String where = GZNew.ACCOUNT_SN + " = ? " + " and " + GZNew.CLASS_ID + " = ? ";
		String[] args = new String[]
		{ sn, "" + classId };

		if (resolver.update(GZNew.CONTENT_URI, values, where, args) <= 0)
		{
			values.put(GZNew.ACCOUNT_SN, sn);
			values.put(GZNew.CLASS_ID, classId);
			resolver.insert(GZNew.CONTENT_URI, values);
		}
	}
}
