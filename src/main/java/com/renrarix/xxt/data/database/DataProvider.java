/*
 * Publishes a set of local SQLite tables to other components through the Android ContentProvider
 * interface under a single authority. A static UriMatcher maps each table path, bare or followed
 * by a numeric id, to an integer code, and each operation switches on that code to choose the
 * table. Reads ignore the matcher and run whatever SQL the caller supplies, while inserts, deletes
 * and updates act on the table chosen by the URI. Inserts notify content observers and return the
 * new row's URI; deletes and updates return the number of affected rows. The database helper is
 * created in onCreate and shared by all later calls, which the framework makes only after onCreate
 * has run.
 */
package com.renrarix.xxt.data.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.renrarix.xxt.data.database.acexpress.PublishExpress;
import com.renrarix.xxt.data.database.gradezone.GZNew;
import com.renrarix.xxt.data.database.gradezone.PublishNew;
import com.renrarix.xxt.data.database.homework.PublishNewHW;
import com.renrarix.xxt.data.database.message.LastMessage;
import com.renrarix.xxt.data.database.message.Message;
import com.renrarix.xxt.data.database.message.MessageNoRemind;
import com.renrarix.xxt.data.database.patrol.PatrolInfo;
import com.renrarix.xxt.data.database.patrol.PatrolInfoResult;
import com.renrarix.xxt.data.database.ssl.Book;
import com.renrarix.xxt.data.database.ssl.Course;
import com.renrarix.xxt.data.database.wrongbook.PublishNewWrong;

/**
 * Each table has two match codes: an odd one for a single row addressed by id and the next even
 * one for the whole table. The delete and update switches depend on this pairing by placing each
 * item case directly above its list case.
 */
public class DataProvider extends ContentProvider{
	/**
	 * Every path in the matcher is registered under this authority, so a content URI must use it
	 * exactly to match anything.
	 */
	public static final String AUTHORITY = "com.renrarix.xxt";

    /**
     * Codes returned by the matcher; they only need to be distinct from one another and from
     * UriMatcher.NO_MATCH (-1).
     */
    private static final int MESSAGE_ITEM = 1;
    private static final int MESSAGE_LIST = 2;
    
    private static final int LAST_MESSAGE_ITEM = 3;
    private static final int LAST_MESSAGE_LIST = 4;
    
    private static final int COURSE_ITEM = 5;
    private static final int COURSE_LIST = 6;
    
    private static final int BOOK_ITEM = 7;
    private static final int BOOK_LIST = 8;
    
    private static final int PUBLISH_NEW_ITEM = 9;
    private static final int PUBLISH_NEW_LIST = 10;
    
    private static final int GZ_NEW_ITEM = 11;
    private static final int GZ_NEW_LIST = 12;
    
    private static final int MESSAGE_NO_REMIND_ITEM = 13;
    private static final int MESSAGE_NO_REMIND_LIST = 14;
    
    private static final int HH_ACCOUNT_ITEM = 15;
    private static final int HH_ACCOUNT_LIST = 16;
    
    private static final int PUBLISH_HW_ITEM = 17;
    private static final int PUBLISH_HW_LIST = 18;
    
    private static final int PUBLISH_WRONG_BOOK_ITEM = 19;
    private static final int PUBLISH_WRONG_BOOK_LIST = 20;
    
    private static final int PUBLISH_EXPRESS_ITEM = 21;
    private static final int PUBLISH_EXPRESS_LIST = 22;
    
    private static final int PATROL_INFO_ITEM = 23;
    private static final int PATROL_INFO_LIST = 24;
    
    private static final int PATROL_INFO_RESULT_ITEM = 25;
    private static final int PATROL_INFO_RESULT_LIST = 26;
    
    /**
     * Built once, when the class loads, in the static block, and only read afterwards.
     */
    private static final UriMatcher mUriMatcher;
    
    /**
     * Assigned in onCreate; query, insert, delete and update each ask it for a database handle on
     * every call rather than keeping one.
     */
    private DatabaseHelper mOpenHelper;
    static {
        // NO_MATCH makes the root URI and any unregistered path return -1, which no case below
        // handles.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AUTHORITY, "hhmessage/#", MESSAGE_ITEM);
        mUriMatcher.addURI(AUTHORITY, "hhmessage", MESSAGE_LIST);
        
        mUriMatcher.addURI(AUTHORITY, "hhlastmessage/#", LAST_MESSAGE_ITEM);
        mUriMatcher.addURI(AUTHORITY, "hhlastmessage", LAST_MESSAGE_LIST);
        
        mUriMatcher.addURI(AUTHORITY, "hhcourse/#", COURSE_ITEM);
        mUriMatcher.addURI(AUTHORITY, "hhcourse", COURSE_LIST);
        
        mUriMatcher.addURI(AUTHORITY, "hhbook/#", BOOK_ITEM);
        mUriMatcher.addURI(AUTHORITY, "hhbook", BOOK_LIST);
        
        mUriMatcher.addURI(AUTHORITY, "publishnew/#", PUBLISH_NEW_ITEM);
        mUriMatcher.addURI(AUTHORITY, "publishnew", PUBLISH_NEW_LIST);
        
        mUriMatcher.addURI(AUTHORITY, "gznew/#", GZ_NEW_ITEM);
        mUriMatcher.addURI(AUTHORITY, "gznew", GZ_NEW_LIST);
        
        mUriMatcher.addURI(AUTHORITY, "messagenoremind/#", MESSAGE_NO_REMIND_ITEM);
        mUriMatcher.addURI(AUTHORITY, "messagenoremind", MESSAGE_NO_REMIND_LIST);
        
        mUriMatcher.addURI(AUTHORITY, "hhaccount/#", HH_ACCOUNT_ITEM);
        mUriMatcher.addURI(AUTHORITY, "hhaccount", HH_ACCOUNT_LIST);
        
        mUriMatcher.addURI(AUTHORITY, "publishhw/#", PUBLISH_HW_ITEM);
        mUriMatcher.addURI(AUTHORITY, "publishhw", PUBLISH_HW_LIST);
        
        mUriMatcher.addURI(AUTHORITY, "publishwrongbook/#", PUBLISH_WRONG_BOOK_ITEM);
        mUriMatcher.addURI(AUTHORITY, "publishwrongbook", PUBLISH_WRONG_BOOK_LIST);
        
        mUriMatcher.addURI(AUTHORITY, "publishexpress/#", PUBLISH_EXPRESS_ITEM);
        mUriMatcher.addURI(AUTHORITY, "publishexpress", PUBLISH_EXPRESS_LIST);
        
        mUriMatcher.addURI(AUTHORITY, "patrolinfo/#", PATROL_INFO_ITEM);
        mUriMatcher.addURI(AUTHORITY, "patrolinfo", PATROL_INFO_LIST);
        
        mUriMatcher.addURI(AUTHORITY, "patrolinforesult/#", PATROL_INFO_RESULT_ITEM);
        mUriMatcher.addURI(AUTHORITY, "patrolinforesult", PATROL_INFO_RESULT_LIST);
    }

	@Override
	public boolean onCreate() {
		// Returning true reports a successful start; this method does no database work itself.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
        // Stays null for unmatched URIs because the switch has no default branch, so callers get
        // null rather than an exception.
        String ret = null;
		switch(mUriMatcher.match(uri)){
		// Item codes map to the vnd.android.cursor.item prefix for single rows and list codes to
		// vnd.android.cursor.dir for row sets, each followed by a vendor subtype named after the
		// URI path.
		case MESSAGE_ITEM:
			ret = "vnd.android.cursor.item/vnd.xxt.hhmessage";
			break;
		case MESSAGE_LIST:
			ret = "vnd.android.cursor.dir/vnd.xxt.hhmessage";
			break;
		case LAST_MESSAGE_ITEM:
			ret = "vnd.android.cursor.item/vnd.xxt.hhlastmessage";
			break;
		case LAST_MESSAGE_LIST:
			ret = "vnd.android.cursor.dir/vnd.xxt.hhlastmessage";
			break;
		case COURSE_ITEM:
			ret = "vnd.android.cursor.item/vnd.xxt.hhcourse";
			break;
		case COURSE_LIST:
			ret = "vnd.android.cursor.dir/vnd.xxt.hhcourse";
			break;
		case BOOK_ITEM:
			ret = "vnd.android.cursor.item/vnd.xxt.hhbook";
			break;
		case BOOK_LIST:
			ret = "vnd.android.cursor.dir/vnd.xxt.hhbook";
			break;
		case PUBLISH_NEW_ITEM:
			ret = "vnd.android.cursor.item/vnd.xxt.publishnew";
			break;
		case PUBLISH_NEW_LIST:
			ret = "vnd.android.cursor.dir/vnd.xxt.publishnew";
			break;
		case GZ_NEW_ITEM:
			ret = "vnd.android.cursor.item/vnd.xxt.gznew";
			break;
		case GZ_NEW_LIST:
			ret = "vnd.android.cursor.dir/vnd.xxt.gznew";
			break;
		case MESSAGE_NO_REMIND_ITEM:
			ret = "vnd.android.cursor.item/vnd.xxt.messagenoremind";
			break;
		case MESSAGE_NO_REMIND_LIST:
			ret = "vnd.android.cursor.dir/vnd.xxt.messagenoremind";
			break;
		case HH_ACCOUNT_ITEM:
			ret = "vnd.android.cursor.item/vnd.xxt.hhaccount";
			break;
		case HH_ACCOUNT_LIST:
			ret = "vnd.android.cursor.dir/vnd.xxt.hhaccount";
			break;
		case PUBLISH_HW_ITEM:
			ret = "vnd.android.cursor.item/vnd.xxt.publishhw";
			break;
		case PUBLISH_HW_LIST:
			ret = "vnd.android.cursor.dir/vnd.xxt.publishhw";
			break;
		case PUBLISH_WRONG_BOOK_ITEM:
			ret = "vnd.android.cursor.item/vnd.xxt.publishwrongbook";
			break;
		case PUBLISH_WRONG_BOOK_LIST:
			ret = "vnd.android.cursor.dir/vnd.xxt.publishwrongbook";
			break;
		case PUBLISH_EXPRESS_ITEM:
			ret = "vnd.android.cursor.item/vnd.xxt.publishexpress";
			break;
		case PUBLISH_EXPRESS_LIST:
			ret = "vnd.android.cursor.dir/vnd.xxt.publishexpress";
			break;
		case PATROL_INFO_ITEM:
			ret = "vnd.android.cursor.item/vnd.xxt.patrolinfo";
			break;
		case PATROL_INFO_LIST:
			ret = "vnd.android.cursor.dir/vnd.xxt.patrolinfo";
			break;
		case PATROL_INFO_RESULT_ITEM:
			ret = "vnd.android.cursor.item/vnd.xxt.patrolinforesult";
			break;
		case PATROL_INFO_RESULT_LIST:
			ret = "vnd.android.cursor.dir/vnd.xxt.patrolinforesult";
			break;
		}
		return ret;
	}

	// The selection argument carries the complete SQL statement to run.
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The URI, projection and sortOrder are not consulted, so the same statement returns the
		// same rows whatever path is used. selectionArgs bind in order to the '?' placeholders of
		// that statement.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		return db.rawQuery(selection, selectionArgs);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Assigned only inside a successful branch and returned at once, so its null initial value
		// is never returned.
		Uri newUri = null;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// db.insert returns the new row id, or -1 when the insert fails; the checks below treat
		// any value not above zero as a failure.
		long rowId = 0;
		// Item and list URIs insert the same way: an id in the path is ignored, and the database
		// assigns the new row id.
		switch(mUriMatcher.match(uri)){
		case MESSAGE_ITEM:
		case MESSAGE_LIST:
			rowId = db.insert("hhmessage", null, values);
			if(rowId>0){
				// The returned URI is built from the table class's CONTENT_URI, not from the
				// request URI; a row id of 42, for example, gives Message.CONTENT_URI with /42
				// appended.
				newUri = ContentUris.withAppendedId(Message.CONTENT_URI, rowId);
				// The null observer argument means no observer is skipped as the originator of the
				// change.
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			// A failed insert leaves the switch and reaches the exception at the end, as does an
			// unmatched URI, so this method returns only on success.
			break;
		case LAST_MESSAGE_ITEM:
		case LAST_MESSAGE_LIST:
			rowId = db.insert("hhlastmessage", null, values);
			if(rowId>0){
				newUri = ContentUris.withAppendedId(LastMessage.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		case COURSE_ITEM:
		case COURSE_LIST:
			rowId = db.insert("hhcourse", null, values);
			if(rowId>0){
				newUri = ContentUris.withAppendedId(Course.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		case BOOK_ITEM:
		case BOOK_LIST:
			rowId = db.insert("hhbook", null, values);
			if(rowId>0){
				newUri = ContentUris.withAppendedId(Book.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		case PUBLISH_NEW_ITEM:
		case PUBLISH_NEW_LIST:
			// Table names do not always equal the URI path: publishnew writes to publish_new. The
			// same mappings are repeated in delete and update, so all three methods must be
			// changed together.
			rowId = db.insert("publish_new", null, values);
			if(rowId>0){
				newUri = ContentUris.withAppendedId(PublishNew.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		case GZ_NEW_ITEM:
		case GZ_NEW_LIST:
			rowId = db.insert("gz_new", null, values);
			if(rowId>0){
				newUri = ContentUris.withAppendedId(GZNew.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		case MESSAGE_NO_REMIND_ITEM:
		case MESSAGE_NO_REMIND_LIST:
			rowId = db.insert("message_no_remind", null, values);
			if(rowId>0){
				newUri = ContentUris.withAppendedId(MessageNoRemind.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		case HH_ACCOUNT_ITEM:
		case HH_ACCOUNT_LIST:
			rowId = db.insert("hh_account", null, values);
			if(rowId>0){
				newUri = ContentUris.withAppendedId(HHAccount.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		case PUBLISH_HW_ITEM:
		case PUBLISH_HW_LIST:
			rowId = db.insert("publish_hw", null, values);
			if(rowId>0){
				newUri = ContentUris.withAppendedId(PublishNewHW.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		case PUBLISH_WRONG_BOOK_ITEM:
		case PUBLISH_WRONG_BOOK_LIST:
			rowId = db.insert("publish_wrong_book", null, values);
			if(rowId>0){
				newUri = ContentUris.withAppendedId(PublishNewWrong.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		case PUBLISH_EXPRESS_ITEM:
		case PUBLISH_EXPRESS_LIST:
			rowId = db.insert("publish_express", null, values);
			if(rowId>0){
				newUri = ContentUris.withAppendedId(PublishExpress.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		case PATROL_INFO_ITEM:
		case PATROL_INFO_LIST:
			rowId = db.insert("patrol_info", null, values);
			if(rowId>0){
				newUri = ContentUris.withAppendedId(PatrolInfo.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		case PATROL_INFO_RESULT_ITEM:
		case PATROL_INFO_RESULT_LIST:
			rowId = db.insert("patrol_info_result", null, values);
			if(rowId>0){
				newUri = ContentUris.withAppendedId(PatrolInfoResult.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
			break;
		}
		// Reached both for an unmatched URI and for a failed insert, so callers cannot tell the
		// two apart from the exception type.
		throw new SQLException("Failed to insert to row into "+uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Set from the row count that db.delete reports for the matched table.
		int count = 0;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String table = null;
		String id = null;
		// Each item case has no break on purpose: it narrows the selection to one row, then falls
		// into the list case below, which names the table and runs the delete.
		switch(mUriMatcher.match(uri)){
		case MESSAGE_ITEM:
			// Path segments exclude the authority, so for .../hhmessage/7 the list is [hhmessage,
			// 7], and index 1 is the id that the '#' wildcard has already checked to be numeric.
			id = uri.getPathSegments().get(1);
			// Joins the id with any condition from the caller: id 7 plus selection "read = ?"
			// becomes _id = '7' AND (read = ?), while a null or empty selection leaves just _id =
			// '7'. The parentheses stop an OR inside the caller's condition from escaping the id
			// restriction.
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		// Reached directly for a table URI, where the caller's selection passes through unchanged;
		// a null selection makes SQLiteDatabase.delete remove every row in the table.
		case MESSAGE_LIST:
			table = "hhmessage";
			count = db.delete(table, selection, selectionArgs);
			break;
		case LAST_MESSAGE_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case LAST_MESSAGE_LIST:
			table = "hhlastmessage";
			count = db.delete(table, selection, selectionArgs);
			break;
		case COURSE_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case COURSE_LIST:
			table = "hhcourse";
			count = db.delete(table, selection, selectionArgs);
			break;
		case BOOK_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case BOOK_LIST:
			table = "hhbook";
			count = db.delete(table, selection, selectionArgs);
			break;
		case PUBLISH_NEW_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case PUBLISH_NEW_LIST:
			table = "publish_new";
			count = db.delete(table, selection, selectionArgs);
			break;
		case GZ_NEW_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case GZ_NEW_LIST:
			table = "gz_new";
			count = db.delete(table, selection, selectionArgs);
			break;
		case MESSAGE_NO_REMIND_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case MESSAGE_NO_REMIND_LIST:
			table = "message_no_remind";
			count = db.delete(table, selection, selectionArgs);
			break;
		case HH_ACCOUNT_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case HH_ACCOUNT_LIST:
			table = "hh_account";
			count = db.delete(table, selection, selectionArgs);
			break;
		case PUBLISH_HW_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case PUBLISH_HW_LIST:
			table = "publish_hw";
			count = db.delete(table, selection, selectionArgs);
			break;
		case PUBLISH_WRONG_BOOK_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case PUBLISH_WRONG_BOOK_LIST:
			table = "publish_wrong_book";
			count = db.delete(table, selection, selectionArgs);
			break;
		case PUBLISH_EXPRESS_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case PUBLISH_EXPRESS_LIST:
			table = "publish_express";
			count = db.delete(table, selection, selectionArgs);
			break;
		case PATROL_INFO_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case PATROL_INFO_LIST:
			table = "patrol_info";
			count = db.delete(table, selection, selectionArgs);
			break;
		case PATROL_INFO_RESULT_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case PATROL_INFO_RESULT_LIST:
			table = "patrol_info_result";
			count = db.delete(table, selection, selectionArgs);
			break;
		// Unknown URIs throw here, whereas getType returns null for them and insert throws
		// SQLException.
		default:
			throw new IllegalArgumentException("Unknown URI "+uri);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Set from the number of rows that db.update reports as changed.
		int count = 0;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String table = null;
		String id = null;
		// Follows the same fall-through layout as delete: each item case puts an _id condition in
		// front of the selection, then shares the list case's table and update call.
		switch(mUriMatcher.match(uri)){
		case MESSAGE_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case MESSAGE_LIST:
			table = "hhmessage";
			// values holds the column assignments; a null selection applies them to every row of
			// the table, so a list URI without a condition changes all rows.
			count = db.update(table, values, selection, selectionArgs);
			break;
		case LAST_MESSAGE_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case LAST_MESSAGE_LIST:
			table = "hhlastmessage";
			count = db.update(table, values, selection, selectionArgs);
			break;
		case COURSE_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case COURSE_LIST:
			table = "hhcourse";
			count = db.update(table, values, selection, selectionArgs);
			break;
		case BOOK_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case BOOK_LIST:
			table = "hhbook";
			count = db.update(table, values, selection, selectionArgs);
			break;
		case PUBLISH_NEW_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case PUBLISH_NEW_LIST:
			table = "publish_new";
			count = db.update(table, values, selection, selectionArgs);
			break;
		case GZ_NEW_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case GZ_NEW_LIST:
			table = "gz_new";
			count = db.update(table, values, selection, selectionArgs);
			break;
		case MESSAGE_NO_REMIND_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case MESSAGE_NO_REMIND_LIST:
			table = "message_no_remind";
			count = db.update(table, values, selection, selectionArgs);
			break;
		case HH_ACCOUNT_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case HH_ACCOUNT_LIST:
			table = "hh_account";
			count = db.update(table, values, selection, selectionArgs);
			break;
		case PUBLISH_HW_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case PUBLISH_HW_LIST:
			table = "publish_hw";
			count = db.update(table, values, selection, selectionArgs);
			break;
		case PUBLISH_WRONG_BOOK_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case PUBLISH_WRONG_BOOK_LIST:
			table = "publish_wrong_book";
			count = db.update(table, values, selection, selectionArgs);
			break;
		case PUBLISH_EXPRESS_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case PUBLISH_EXPRESS_LIST:
			table = "publish_express";
			count = db.update(table, values, selection, selectionArgs);
			break;
		case PATROL_INFO_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case PATROL_INFO_LIST:
			table = "patrol_info";
			count = db.update(table, values, selection, selectionArgs);
			break;
		case PATROL_INFO_RESULT_ITEM:
			id = uri.getPathSegments().get(1);
			selection = "_id = '" + id + "'"+(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"");
		case PATROL_INFO_RESULT_LIST:
			table = "patrol_info_result";
			count = db.update(table, values, selection, selectionArgs);
			break;
		// An unmatched URI throws here instead of returning zero, so a zero count always means the
		// URI matched but the selection found no rows.
		default:
			throw new IllegalArgumentException("Unknown URI "+uri);
		}
		return count;
	}
}
