/*
 * Records, per logged-in account, which user SNs are stored under the messagenoremind URI.
 * insertMessageNoRemind adds a pair for the current account, isExist checks for it, and
 * deleteMessageNoRemind removes it. All three take the account SN from GlobalManager.getSN at call
 * time.
 */
package com.renrarix.xxt.data.database.message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.normal.StringUtil;

public class MessageNoRemindSet
{
	/**
	 * Does not check for an existing pair, so calling it twice for one user stores two rows.
	 * isExist still reports true in that case, and the delete selection matches both rows.
	 */
	public static synchronized void insertMessageNoRemind(Context context, String userSN)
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

		values.put(MessageNoRemind.ACCOUNT_SN, GlobalManager.getSN(context));
		values.put(MessageNoRemind.USER_SN, userSN);

		resolver.insert(MessageNoRemind.CONTENT_URI, values);
	}

	/**
	 * Returns false without querying for an empty userSN or one that XxtUtil.isSPAccount accepts.
	 * Such users are never reported as present, even if a row exists for them.
	 */
	public static boolean isExist(Context context, String userSN)
	{
		if (StringUtil.isEmpty(userSN))
		{
			return false;
		}

		if (XxtUtil.isSPAccount(context, userSN))
		{
			return false;
		}

		if (context == null)
		{
			return false;
		}

		ContentResolver resolver = context.getContentResolver();

		if (resolver == null)
		{
			return false;
		}
		String sn = "" + GlobalManager.getSN(context);
		String where = "select * from message_no_remind where " + MessageNoRemind.ACCOUNT_SN + " = " + DatabaseUtils.sqlEscapeString(sn) + " " + " and " + MessageNoRemind.USER_SN + " = " + DatabaseUtils.sqlEscapeString(userSN);

		Cursor cursor = resolver.query(MessageNoRemind.CONTENT_URI, null, where, null, null);

		if (cursor == null)
		{
			return false;
		}

		// Any matching row, one or several, counts as present.
		if (cursor.getCount() > 0)
		{
			cursor.close();
			return true;
		}
		cursor.close();

		return false;
	}

	public static void deleteMessageNoRemind(Context context, String userSN)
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

		String where = MessageNoRemind.ACCOUNT_SN + " = ? " + " and " + MessageNoRemind.USER_SN + " = ?";
		String[] args = new String[]
		{ sn, userSN };

		resolver.delete(MessageNoRemind.CONTENT_URI, where, args);
	}
}
