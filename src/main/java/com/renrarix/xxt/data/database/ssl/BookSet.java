/*
 * Saves, finds and updates book rows (account SN, book id, total page count) through the content
 * provider, mapping them to and from BookEntity. Inserts store the entity's own account SN, while
 * lookups and updates filter on the current SN from GlobalManager, so a row is found again only
 * when the two match.
 */
package com.renrarix.xxt.data.database.ssl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrarix.xxt.data.entity.ssl.BookEntity;
import com.renrarix.xxt.manager.GlobalManager;

public class BookSet
{

	/**
	 * Synchronized on the BookSet class, so concurrent insertBook calls run one at a time; a null
	 * context, book or resolver makes it return without writing.
	 */
	public synchronized static void insertBook(Context context, BookEntity book)
	{
		if (context == null)
		{
			return;
		}
		if (book == null)
		{
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		if (resolver == null)
		{
			return;
		}
		ContentValues values = new ContentValues();
		values.put(Book.ACCOUNT_SN, book.getAccountSn());
		values.put(Book.BOOK_ID, book.getBookId());
		values.put(Book.TOTAL_PAGE, book.getTotalPage());

		resolver.insert(Book.CONTENT_URI, values);
	}
	
	//查找书
	public static BookEntity getBookEntitys(Context context,long book_id)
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
			
			
		// Concatenation turns a null SN into the text "null"; the full select statement, with SN
		// and id spliced in, goes as the selection argument with no bound arguments.
		String sn = ""+GlobalManager.getSN(context);
		String request = "select * from hhbook where account_sn = \"" +sn+ "\" and book_id = " + book_id;
		Cursor cursor = resolver.query(Book.CONTENT_URI, null, request, null, null);
		if (cursor == null)
		{
			return null;
		}

		if (cursor.getCount() > 0)
		{
			if (cursor.moveToFirst())
			{
				BookEntity book = new BookEntity();
				book.setAccountSn(cursor.getString(cursor.getColumnIndex(Book.ACCOUNT_SN)));
				book.setBookId(cursor.getLong(cursor.getColumnIndex(Book.BOOK_ID)));
				book.setTotalPage(cursor.getInt(cursor.getColumnIndex(Book.TOTAL_PAGE)));
				
				// Only the first matching row is mapped, and the cursor is closed on both return
				// paths.
				cursor.close();
				return book;
			}
		}
		cursor.close();
		return null;		
	}
	
	public static void updateBook(Context context, BookEntity entity)
	{
		// Context and entity are not null-checked, so both must be non-null; the values hold one
		// key, so the update below always runs and changes only total_page.
		ContentResolver resolver = context.getContentResolver();
		if (resolver == null)
		{
			return;
		}
		ContentValues values = new ContentValues();
		values.put(Book.TOTAL_PAGE, entity.getTotalPage());
		if (values.size() > 0)
		{
			String sn = GlobalManager.getSN(context);
			resolver.update(Book.CONTENT_URI, values, Book.ACCOUNT_SN + " = ? and "+Book.BOOK_ID+" = ?", new String[]
			{ sn,""+entity.getBookId() });
		}

	}
	
}
