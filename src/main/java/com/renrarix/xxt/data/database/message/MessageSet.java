/*
 * Stores and reads messages for the current account through the content provider at
 * Message.CONTENT_URI, and every query is scoped by the account value from GlobalManager.getSN.
 * insertMessage first calls isMessageExist to find a row by server or client batch number. It then
 * inserts a new row, leaves the existing one alone, or hands off to updateMessage to rewrite it.
 * Readers rebuild MessageEntity objects column by column and decode the inverted flag columns
 * written on insert. Rows are located by account, conversation object and batch number.
 */
package com.renrarix.xxt.data.database.message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.manager.GlobalManager;

import java.util.ArrayList;
import java.util.List;

public class MessageSet
{
	/**
	 * Returns true only when a matching row already has msg_status 2; a fresh insert and an update
	 * both return false. Because the method is static synchronized, concurrent calls share the
	 * class lock, so two threads cannot both pass the existence check and insert the same message
	 * through this method.
	 */
	public synchronized static boolean insertMessage(Context context, MessageEntity message)
	{
		ContentResolver cr = context.getContentResolver();
		boolean flag = false;
		
		// A status of 0 means no match, but it also results when a matching row stores msg_status
		// 0 or less, and then a second row is inserted.
		int status = isMessageExist(context, message);
		if(status <= 0) {
			ContentValues cv = new ContentValues();
			cv.put("account_sn", message.getAccountSn());
			cv.put("batch_number", message.getBatchNumber());
			cv.put("content", message.getSmsContent());
			cv.put("rec_object", message.getRecObject());
			cv.put("rec_object_name", message.getRecObjectName());
			cv.put("msg_type", message.getMsgType());
			// Flags are stored inverted: msg_is_send is 0 when the message is sent and 1
			// otherwise, and readers decode it with == 0; audio_unread below works the same way.
			cv.put("msg_is_send", message.isSend() ? 0 : 1);
			cv.put("msg_status", message.getMsgStatus());
			cv.put("file_length", message.getMsLength());
			cv.put("file_path", message.getFilePath());
			cv.put("audio_during", message.getDuring());
			cv.put("sender_sn", message.getSenderSN());
			cv.put("sender_name", message.getSenderName());
			cv.put("id", message.getID());
			// New rows start undeleted so that getMessageEntitys, which filters on isdelete = 0,
			// can see them.
			cv.put("isdelete", 0);
			cv.put("audio_unread", message.isAudioUnread() ? 0 : 1);
			cv.put("sp_msg_id", message.getSpMsgId());
			cv.put("sp_msg", message.getSpMsgContent());
			cr.insert(Message.CONTENT_URI, cv);
			
		} else if(status == 2) {
			
			flag = true;
			
		} else {
			
			// Any other existing status rewrites the row found by the client batch number, so a
			// locally created message takes on the server's values.
			updateMessage(context, message, message.getClientBatchNumber());
		}
		
		return flag;
	}
	
	/**
	 * Returns up to maxCount messages of one conversation whose batch number is below endIndex,
	 * oldest first. The query takes the newest matches in descending order, and the loop walks the
	 * cursor from last to first to reverse them: with batches 1 to 10, endIndex 8 and maxCount 3,
	 * the query yields 7, 6, 5 and the list becomes 5, 6, 7. The method returns null without a
	 * context or resolver, and an empty list when no cursor comes back.
	 */
	public static List<MessageEntity> getMessageEntitys(Context context, String object, long endIndex, int maxCount)
	{
		if (context == null) {
			return null;
		}
		
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return null;
		}

		String username = "" + GlobalManager.getSN(context);
		
		String sql = "select * from hhmessage where account_sn = ? and rec_object = ? and isdelete = 0 and " + 
				"batch_number < " + endIndex + " order by batch_number desc  limit " + maxCount;
		Cursor cursor = cr.query(Message.CONTENT_URI, null, sql, new String[] { username, String.valueOf(object) }, null);
		List<MessageEntity> messages = new ArrayList<MessageEntity>();
		if (cursor == null)
		{
			return messages;
		}
		
		if (cursor.getCount() > 0) 
		{
			cursor.moveToLast();
			
			// moveToPrevious from the first row sets the position to -1, which ends the loop.
			while (cursor.getPosition() >= 0) 
			{
				MessageEntity message = new MessageEntity();
				
				message.setAccountSn(cursor.getString(cursor.getColumnIndex("account_sn")));
				message.setSmsContent(cursor.getString(cursor.getColumnIndex("content")));
				message.setMsgStatus(cursor.getInt(cursor.getColumnIndex("msg_status")));
				message.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
				message.setRecObject(cursor.getString(cursor.getColumnIndex("rec_object")));
				message.setRecObjectName(cursor.getString(cursor.getColumnIndex("rec_object_name")));
				message.setSend(cursor.getInt(cursor.getColumnIndex("msg_is_send")) == 0);
				message.setBatchNumber(cursor.getLong(cursor.getColumnIndex("batch_number")));
				message.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
				message.setMsLength(cursor.getLong(cursor.getColumnIndex("file_length")));
				message.setDuring(cursor.getInt(cursor.getColumnIndex("audio_during")));
				message.setID(cursor.getLong(cursor.getColumnIndex("id")));
				message.setSenderSN(cursor.getString(cursor.getColumnIndex("sender_sn")));
				message.setSenderName(cursor.getString(cursor.getColumnIndex("sender_name")));
				message.setAudioUnread(cursor.getInt(cursor.getColumnIndex("audio_unread")) == 0);
				message.setSpMsgId(cursor.getLong(cursor.getColumnIndex("sp_msg_id")));
				message.setSpMsgContent(cursor.getString(cursor.getColumnIndex("sp_msg")));
				
				messages.add(message);
				
				cursor.moveToPrevious();
			}
		}
		
		cursor.close();
		
		return messages;
	}
	
	/**
	 * Returns the msg_status of the first row matching account, sender and conversation whose
	 * batch number equals either the message's server or client batch number, so a message is
	 * found under either number. Returns 0 when nothing matches or no context, resolver or cursor
	 * is available.
	 */
	public static int isMessageExist(Context context, MessageEntity message)
	{
		if (context == null) {
			return 0;
		}
		
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return 0;
		}

		String username = GlobalManager.getSN(context);
		String sql = "select * from hhmessage where account_sn = ? and sender_sn = ? and rec_object = ? and ( " + 
				"batch_number = " + message.getBatchNumber() + " or batch_number = " + message.getClientBatchNumber() + " ) ";
		Cursor cursor = cr.query(Message.CONTENT_URI, null, sql,
				new String[] { String.valueOf(username), String.valueOf(message.getSenderSN()), String.valueOf(message.getRecObject()) }, null);
		if (cursor == null) {
			return 0;
		}
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			
			int status = cursor.getInt(cursor.getColumnIndex("msg_status"));
			cursor.close();
			return status;
		}
		cursor.close();
		return 0;
	}
	
	/**
	 * Finds the row by the given batch number and overwrites its content fields, including
	 * batch_number itself, with message.getBatchNumber(): passing client batch 100 for a message
	 * whose server batch is 5000 moves that row to 5000. A batchNumber of zero or less falls back
	 * to the message's own batch number, so the row is updated in place.
	 */
	public static void updateMessage(Context context, MessageEntity message, long batchNumber)
	{
		if (batchNumber <= 0) {
			batchNumber = message.getBatchNumber();
		}
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return;
		}
		
		ContentValues cv = new ContentValues();
		cv.put("msg_status", message.getMsgStatus());
		cv.put("file_length", message.getMsLength());
		cv.put("file_path", message.getFilePath());
		cv.put("content", message.getSmsContent());
		cv.put("audio_during", message.getDuring());
		cv.put("id", message.getID());
		cv.put("batch_number", message.getBatchNumber());
		cv.put("sender_sn", message.getSenderSN());
		cv.put("sender_name", message.getSenderName());
		cv.put("audio_unread", message.isAudioUnread() ? 0 : 1);
		
		if (cv.size() > 0)
		{
			String username = GlobalManager.getSN(context);
			cr.update(Message.CONTENT_URI, cv, "batch_number = ? and account_sn = ? and rec_object = ? ", new String[] { batchNumber + "", username, message.getRecObject() });
		}
	}
	
	/**
	 * Returns the account's newest message with msg_status 2, ordered by highest batch number and
	 * then highest id, or null when there is none. Unlike getMessageEntitys it does not fill
	 * sp_msg_id or sp_msg.
	 */
	public static MessageEntity getLastMessage(Context context)
	{
		if (context == null) {
			return null;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return null;
		}
		String username = "" + GlobalManager.getSN(context);
		String sql = "select * from hhmessage where account_sn = \"" + username + "\" and msg_status = 2 order by batch_number desc , " + 
				"id desc  limit 1";
		Cursor cursor = cr.query(Message.CONTENT_URI, null, sql, null, null);
		if (cursor == null) {
			return null;
		}
		if (cursor.getCount() > 0) 
		{
			cursor.moveToFirst();
			
			MessageEntity message = null;
			
			message = new MessageEntity();
			
			message.setAccountSn(cursor.getString(cursor.getColumnIndex("account_sn")));
			message.setSmsContent(cursor.getString(cursor.getColumnIndex("content")));
			message.setMsgStatus(cursor.getInt(cursor.getColumnIndex("msg_status")));
			message.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
			message.setRecObject(cursor.getString(cursor.getColumnIndex("rec_object")));
			message.setRecObjectName(cursor.getString(cursor.getColumnIndex("rec_object_name")));
			message.setSend(cursor.getInt(cursor.getColumnIndex("msg_is_send")) == 0);
			message.setBatchNumber(cursor.getLong(cursor.getColumnIndex("batch_number")));
			message.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
			message.setMsLength(cursor.getLong(cursor.getColumnIndex("file_length")));
			message.setDuring(cursor.getInt(cursor.getColumnIndex("audio_during")));
			message.setID(cursor.getLong(cursor.getColumnIndex("id")));
			message.setSenderSN(cursor.getString(cursor.getColumnIndex("sender_sn")));
			message.setSenderName(cursor.getString(cursor.getColumnIndex("sender_name")));
			message.setAudioUnread(cursor.getInt(cursor.getColumnIndex("audio_unread")) == 0);
			
			cursor.close();
			
			return message;
		}
		
		cursor.close();
		return null;
	}
	
	/**
	 * Removes the row outright rather than setting isdelete, matching on account, conversation and
	 * batch number; a null context or message does nothing.
	 */
	public static void deleteMessage(Context context, MessageEntity message)
	{
		if (context == null) {
			return;
		}
		if (message == null) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return;
		}
		String username = "" + GlobalManager.getSN(context);
		cr.delete(Message.CONTENT_URI,
		          "account_sn = ? and rec_object = ? and batch_number = ? ",
		          new String[] { username, message.getRecObject(), message.getBatchNumber() + "" });
	}
	
	/**
	 * Deletes every message of one conversation for the current account.
	 */
	public static void clearMessages(Context context, String object) {
		if (context == null) {
			return;
		}
		
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return;
		}
		
		String username = "" + GlobalManager.getSN(context);
		
		cr.delete(Message.CONTENT_URI, "account_sn = ? and rec_object = ? ", new String[] { username, object });
	}
}
