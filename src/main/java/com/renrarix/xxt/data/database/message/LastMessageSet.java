package com.renrarix.xxt.data.database.message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.util.normal.PinyinUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the latest message of each conversation for the current account. The row for a REC_OBJECT
 * is updated in place instead of being inserted again.
 */
public class LastMessageSet
{
	/**
	 * REC_OBJECT_PNAME is computed from the name with PinyinUtil. UNREAD_COUNT is not set here.
	 */
	public static synchronized void insertMessage(Context context, MessageEntity entity)
	{
		if (context == null)
		{
			return;
		}

		if (entity == null)
		{
			return;
		}

		ContentResolver resolver = context.getContentResolver();

		if (resolver == null)
		{
			return;
		}

		ContentValues values = new ContentValues();

		values.put(LastMessage.ACCOUNT_SN, entity.getAccountSn());
		values.put(LastMessage.BATCH_NUMBER, entity.getBatchNumber());
		values.put(LastMessage.CONTENT, entity.getSmsContent());
		values.put(LastMessage.REC_OBJECT, entity.getRecObject());
		values.put(LastMessage.REC_OBJECT_NAME, entity.getRecObjectName());
		values.put(LastMessage.REC_OBJECT_PNAME, PinyinUtil.getPinYin(entity.getRecObjectName()));
		values.put(LastMessage.MSG_TYPE, entity.getMsgType());
		// The flag is stored inverted: sent is 0 and not sent is 1. getMessageEntitys reverses
		// this when reading.
		values.put(LastMessage.MSG_IS_SEND, (entity.isSend() ? 0 : 1));
		values.put(LastMessage.MSG_STATUS, entity.getMsgStatus());
		values.put(LastMessage.FILE_LENGTH, entity.getMsLength());
		values.put(LastMessage.FILE_PATH, entity.getFilePath());
		values.put(LastMessage.AUDIO_DURING, entity.getDuring());
		values.put(LastMessage.SENDER_SN, entity.getSenderSN());
		values.put(LastMessage.SENDER_NAME, entity.getSenderName());
		values.put(LastMessage.ID, entity.getID());
		values.put(LastMessage.DELETE,0);//新增短信默认未删除

		resolver.insert(LastMessage.CONTENT_URI, values);
	}

	/**
	 * Removes the conversation row for userId under the current account only.
	 */
	public static void deleteMessage(Context context, String userId)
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
		String sn = "" + GlobalManager.getSN(context);
		String where = LastMessage.ACCOUNT_SN + " = ? " + " and " + LastMessage.REC_OBJECT + " = ? ";
		String[] args = new String[]
		{ sn, userId };

		resolver.delete(LastMessage.CONTENT_URI, where, args);
	}

	/**
	 * Removes every conversation row of the current account. Other accounts keep their rows.
	 */
	public static void clearAllMessages(Context context)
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
		String sn = "" + GlobalManager.getSN(context);
		String where = LastMessage.ACCOUNT_SN + " = ? ";
		String[] args = new String[]
		{ sn };

		resolver.delete(LastMessage.CONTENT_URI, where, args);
	}

	/** 获取所有家校通最近信息 **/
	public static List<MessageEntity> getMessageEntitys(Context context)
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

		// Only rows not marked deleted are listed, with the newest batch first.
		String where = "select * from hhlastmessage where " + LastMessage.ACCOUNT_SN + " = " + DatabaseUtils.sqlEscapeString(sn) + " "

		+ " and " + LastMessage.DELETE + " = 0 "

		+ " order by " + LastMessage.BATCH_NUMBER + " desc ";

		Cursor cursor = resolver.query(LastMessage.CONTENT_URI, null, where, null, null);

		List<MessageEntity> entitys = new ArrayList<MessageEntity>();

		if (cursor == null)
		{
			return entitys;
		}

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();

			do
			{
				MessageEntity entity = new MessageEntity();
				entity.setAccountSn(cursor.getString(cursor.getColumnIndex(LastMessage.ACCOUNT_SN)));
				entity.setSmsContent(cursor.getString(cursor.getColumnIndex(LastMessage.CONTENT)));
				entity.setMsgStatus(cursor.getInt(cursor.getColumnIndex(LastMessage.MSG_STATUS)));
				entity.setMsgType(cursor.getInt(cursor.getColumnIndex(LastMessage.MSG_TYPE)));
				entity.setRecObject(cursor.getString(cursor.getColumnIndex(LastMessage.REC_OBJECT)));
				entity.setRecObjectName(cursor.getString(cursor.getColumnIndex(LastMessage.REC_OBJECT_NAME)));
				entity.setRecObjectPName(cursor.getString(cursor.getColumnIndex(LastMessage.REC_OBJECT_PNAME)));
				// Reverses the encoding used on insert and update, so a stored 0 reads back as
				// sent.
				entity.setSend(cursor.getInt(cursor.getColumnIndex(LastMessage.MSG_IS_SEND)) == 0);
				entity.setBatchNumber(cursor.getLong(cursor.getColumnIndex(LastMessage.BATCH_NUMBER)));
				entity.setFilePath(cursor.getString(cursor.getColumnIndex(LastMessage.FILE_PATH)));
				entity.setMsLength(cursor.getLong(cursor.getColumnIndex(LastMessage.FILE_LENGTH)));
				entity.setDuring(cursor.getInt(cursor.getColumnIndex(LastMessage.AUDIO_DURING)));
				entity.setID(cursor.getLong(cursor.getColumnIndex(LastMessage.ID)));
				entity.setSenderSN(cursor.getString(cursor.getColumnIndex(LastMessage.SENDER_SN)));
				entity.setSenderName(cursor.getString(cursor.getColumnIndex(LastMessage.SENDER_NAME)));
				entity.setMsgCount(cursor.getInt(cursor.getColumnIndex(LastMessage.UNREAD_COUNT)));
				entitys.add(entity);

				cursor.moveToNext();
			}
			while (cursor.getPosition() < cursor.getCount());
		}
		cursor.close();

		return entitys;
	}

	/**
	 * 0：不存在 1：存在，旧 2：存在 大于新
	 * 
	 * @param ignoreTime
	 *            是否忽略时间，true则rec_object相同就表示消息存在
	 */
	public static int isMessageExist(Context context, MessageEntity entity, boolean ignoreTime)
	{
		if (context == null)
		{
			return 0;
		}

		ContentResolver resolver = context.getContentResolver();

		if (resolver == null)
		{
			return 0;
		}

		String where = "select * from hhlastmessage where " + LastMessage.ACCOUNT_SN + " = " + DatabaseUtils.sqlEscapeString("" + GlobalManager.getSN(context)) + " and " + LastMessage.REC_OBJECT + " = " + DatabaseUtils.sqlEscapeString("" + entity.getRecObject());

		Cursor cursor = resolver.query(LastMessage.CONTENT_URI, null, where, null, null);

		// Only the first matching row's batch number is compared. The entity must not be null,
		// because its REC_OBJECT is read before this point.
		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				long batchNumber = cursor.getLong(cursor.getColumnIndex(LastMessage.BATCH_NUMBER));
				cursor.close();
				if (ignoreTime)
				{
					return 1;
				}
				// With a stored batch of 200 and an entity batch of 150 the result is 2. With
				// equal batches it is 1.
				return batchNumber > entity.getBatchNumber() ? 2 : 1;
			}
			cursor.close();
		}

		return 0;
	}

	/** 根据rec_object判断该消息是否存在 **/
	public static boolean isMessageExist(Context context, String recObject)
	{
		if (context == null)
		{
			return false;
		}

		ContentResolver resolver = context.getContentResolver();

		if (resolver == null)
		{
			return false;
		}

		String where = "select * from hhlastmessage where " + LastMessage.ACCOUNT_SN + " = " + DatabaseUtils.sqlEscapeString("" + GlobalManager.getSN(context)) + " and " + LastMessage.REC_OBJECT + " = " + DatabaseUtils.sqlEscapeString("" + recObject);

		Cursor cursor = resolver.query(LastMessage.CONTENT_URI, null, where, null, null);

		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				cursor.close();
				return true;
			}
			cursor.close();
		}

		return false;
	}

	/**
	 * Context must not be null. REC_OBJECT_PNAME is written from the entity exactly as given, not
	 * recomputed the way insertMessage does. UNREAD_COUNT is left unchanged.
	 */
	public static void updateMessage(Context context, MessageEntity entity)
	{
		ContentResolver resolver = context.getContentResolver();

		if (resolver == null)
		{
			return;
		}

		ContentValues values = new ContentValues();

		values.put(LastMessage.MSG_STATUS, entity.getMsgStatus());
		values.put(LastMessage.BATCH_NUMBER, entity.getBatchNumber());
		values.put(LastMessage.MSG_TYPE, entity.getMsgType());
		values.put(LastMessage.MSG_IS_SEND, (entity.isSend() ? 0 : 1));
		values.put(LastMessage.FILE_LENGTH, entity.getMsLength());
		values.put(LastMessage.FILE_PATH, entity.getFilePath());
		values.put(LastMessage.CONTENT, entity.getSmsContent());
		values.put(LastMessage.AUDIO_DURING, entity.getDuring());
		values.put(LastMessage.ID, entity.getID());
		values.put(LastMessage.SENDER_SN, entity.getSenderSN());
		values.put(LastMessage.SENDER_NAME, entity.getSenderName());
		// 修改了班级名字链接也要改
		values.put(LastMessage.REC_OBJECT_NAME, entity.getRecObjectName());
		values.put(LastMessage.REC_OBJECT_PNAME, entity.getRecObjectPName());

		if (values.size() > 0)
		{
			String sn = GlobalManager.getSN(context);

			String where = LastMessage.ACCOUNT_SN + " = ? " + " and " + LastMessage.REC_OBJECT + " = ?";
			String[] args = new String[]
			{ sn, entity.getRecObject() };

			resolver.update(LastMessage.CONTENT_URI, values, where, args);
		}
	}

	/**
	 * @param ignoreTime （忽略服务器时间与当前时间 直接更新）
	 * @return 1：新插入 0：其他
	 */
	public static synchronized int insertOrUpdateMessage(Context context, MessageEntity entity, boolean ignoreTime)
	{
		if (context == null)
		{
			return 0;
		}

		if (entity == null)
		{
			return 0;
		}

		if (context.getContentResolver() == null)
		{
			return 0;
		}

		int result = isMessageExist(context, entity, ignoreTime);

		if (result == 0)
		{
			insertMessage(context, entity);
			return 1;
		}
		else if (result == 1)
		{
			updateMessage(context, entity);
		}
		return 0;
	}

	/** 更改最近消息列表的未读数 **/
	public static synchronized void updateUnreadCount(Context context, int count, String userId)
	{
		ContentResolver resolver = context.getContentResolver();
		if (resolver == null)
		{
			return;
		}

		String sn = GlobalManager.getSN(context);
		int orginalUnreadCount = 0;
		String where = "select * from hhlastmessage where " + LastMessage.ACCOUNT_SN + " = " + DatabaseUtils.sqlEscapeString("" + sn) + " " + " and " + LastMessage.REC_OBJECT + " = " + DatabaseUtils.sqlEscapeString("" + userId);

		Cursor cursor = resolver.query(LastMessage.CONTENT_URI, null, where, null, null);

		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				orginalUnreadCount = cursor.getInt(cursor.getColumnIndex(LastMessage.UNREAD_COUNT));
			}

			cursor.close();

		}
		int totalUnreadCount = orginalUnreadCount + count;
		// 最近消息列表
		ContentValues valuesList = new ContentValues();

		valuesList.put(LastMessage.UNREAD_COUNT, totalUnreadCount);

		if (valuesList.size() > 0)
		{
			String lastwhere = LastMessage.ACCOUNT_SN + " = ? " + " and " + LastMessage.REC_OBJECT + " = ?";
			String[] lastargs = new String[]
			{ sn, userId };
			resolver.update(LastMessage.CONTENT_URI, valuesList, lastwhere, lastargs);
		}

	}

	/*
	 * 清除某人未读数
	 */
	public static boolean clearUnreadCount(Context context, String userId)
	{
		ContentResolver resolver = context.getContentResolver();
		boolean flag = false;
		if (resolver == null)
		{
			return flag;
		}

		String sn = GlobalManager.getSN(context);

		String where = "select * from hhlastmessage where " + LastMessage.ACCOUNT_SN + " = " + DatabaseUtils.sqlEscapeString("" + sn) + " "+" and "+LastMessage.UNREAD_COUNT+" > 0 "+ " and " + LastMessage.REC_OBJECT + " = " + DatabaseUtils.sqlEscapeString("" + userId);
		Cursor cursor = resolver.query(LastMessage.CONTENT_URI, null, where, null, null);

		if (cursor == null)
		{
			return flag;
		}
		if (cursor.getCount() <= 0)
		{
			cursor.close();
			return flag;
		}
		cursor.close();

		ContentValues values = new ContentValues();
		values.put(LastMessage.UNREAD_COUNT, 0);
		if (values.size() > 0)
		{
			String where1 = LastMessage.ACCOUNT_SN + " = ? " + " and " + LastMessage.REC_OBJECT + " = ?";
			String[] args = new String[]
			{ sn, userId };

			int row = resolver.update(LastMessage.CONTENT_URI, values, where1, args);
			
			if (row > 0)
			{
				flag = true;
			}
		}
		
		return flag;
	}

	/** 获取家校通未读信息个数 **/
	public static int getTotalNewMessageCount(Context context)
	{
		if (context == null)
		{
			return 0;
		}

		ContentResolver resolver = context.getContentResolver();

		if (resolver == null)
		{
			return 0;
		}

		String sn = "" + GlobalManager.getSN(context);
		String where = "select " + LastMessage.UNREAD_COUNT + " from hhlastmessage where " + LastMessage.ACCOUNT_SN + " = " + DatabaseUtils.sqlEscapeString(sn) + " and " + LastMessage.UNREAD_COUNT + " > 0";

		Cursor cursor = resolver.query(Message.CONTENT_URI, null, where, null, null);

		int totalNewMesCount = 0;

		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();

				do
				{
					totalNewMesCount += cursor.getInt(cursor.getColumnIndex(LastMessage.UNREAD_COUNT));

					cursor.moveToNext();
				}
				while (cursor.getPosition() < cursor.getCount());
			}
			cursor.close();
		}

		return totalNewMesCount;
	}

	/**
	 * Sets MSG_STATUS to 4 on the conversation row for userId. No other column is written.
	 */
	public static void setMessageContentEmpty(Context context, String userId)
	{
		ContentResolver resolver = context.getContentResolver();

		if (resolver == null)
		{
			return;
		}

		ContentValues values = new ContentValues();

		values.put(LastMessage.MSG_STATUS, 4);

		if (values.size() > 0)
		{
			String sn = "" + GlobalManager.getSN(context);

			String where = LastMessage.ACCOUNT_SN + " = ? " + " and " + LastMessage.REC_OBJECT + " = ?";
			String[] args = new String[]
			{ sn, userId };

			resolver.update(LastMessage.CONTENT_URI, values, where, args);
		}
	}
}
