package com.renrarix.xxt.data.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrarix.xxt.data.entity.HHAccountEntity;
import com.renrarix.xxt.util.normal.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Accounts that have logged in on this device, for the account switch list. A row is identified
 * by SCHOOL_CODE plus ACCOUNT_NAME.
 */
public class HHAccountSet
{
	/**
	 * Returns the accounts in the order they were first stored, or null when there is none.
	 */
	public static List<HHAccountEntity> getAccounts(Context context)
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

		String where = "select * from hh_account order by " + HHAccount._ID;

		Cursor cursor = resolver.query(HHAccount.CONTENT_URI, null, where, null, null);

		if (cursor == null)
		{
			return null;
		}

		List<HHAccountEntity> entitys = null;

		if (cursor.getCount() > 0)
		{
			entitys = new ArrayList<HHAccountEntity>();
			cursor.moveToFirst();
			do
			{
				HHAccountEntity entity = new HHAccountEntity();
				entity.setSchoolCode(cursor.getString(cursor.getColumnIndex(HHAccount.SCHOOL_CODE)));
				entity.setAccountName(cursor.getString(cursor.getColumnIndex(HHAccount.ACCOUNT_NAME)));
				entity.setAccountPassword(cursor.getString(cursor.getColumnIndex(HHAccount.ACCOUNT_PASSWORD)));
				entity.setSn(cursor.getString(cursor.getColumnIndex(HHAccount.SN)));
				entitys.add(entity);

				cursor.moveToNext();
			}
			while (cursor.getPosition() < cursor.getCount());
		}
		cursor.close();

		return entitys;
	}

	/**
	 * Logging in again with a stored account rewrites its password and SN instead of adding a
	 * second row.
	 */
	public static synchronized void insertAccount(Context context, String schoolCode, String accountName, String password, String sn)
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

		values.put(HHAccount.SCHOOL_CODE, schoolCode);
		values.put(HHAccount.ACCOUNT_NAME, accountName);
		values.put(HHAccount.ACCOUNT_PASSWORD, password);
		values.put(HHAccount.SN, sn);

		String where = HHAccount.SCHOOL_CODE + " = ? " + " and " + HHAccount.ACCOUNT_NAME + " = ? ";
		String[] args = new String[]
		{ "" + schoolCode, "" + accountName };

		if (resolver.update(HHAccount.CONTENT_URI, values, where, args) <= 0)
		{
			resolver.insert(HHAccount.CONTENT_URI, values);
		}
	}

	/**
	 * Changes the name and/or the password of one account. An empty value leaves that column as
	 * it is.
	 */
	public static void updateCurAccountInfo(Context context, String schoolCode, String accountName, String newAccountName, String newPassword)
	{
		ContentResolver resolver = context.getContentResolver();

		if (resolver == null)
		{
			return;
		}

		ContentValues values = new ContentValues();

		if (!StringUtil.isEmpty(newAccountName))
		{
			values.put(HHAccount.ACCOUNT_NAME, newAccountName);
		}
		if (!StringUtil.isEmpty(newPassword))
		{
			values.put(HHAccount.ACCOUNT_PASSWORD, newPassword);
		}
		if (values.size() == 0)
		{
			return;
		}

		String where = HHAccount.SCHOOL_CODE + " = ? " + " and " + HHAccount.ACCOUNT_NAME + " = ? ";
		String[] args = new String[]
		{ "" + schoolCode, "" + accountName };

		resolver.update(HHAccount.CONTENT_URI, values, where, args);
	}

	public static void deleteAccount(Context context, String schoolCode, String accountName)
	{
		ContentResolver resolver = context.getContentResolver();

		if (resolver == null)
		{
			return;
		}

		String where = HHAccount.SCHOOL_CODE + " = ? " + " and " + HHAccount.ACCOUNT_NAME + " = ? ";
		String[] args = new String[]
		{ "" + schoolCode, "" + accountName };

		resolver.delete(HHAccount.CONTENT_URI, where, args);
	}

	/**
	 * 退出登录时清空所有账号
	 */
	public static void deleteAllAccount(Context context)
	{
		ContentResolver resolver = context.getContentResolver();

		if (resolver == null)
		{
			return;
		}

		resolver.delete(HHAccount.CONTENT_URI, null, null);
	}
}
