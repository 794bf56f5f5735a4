/*
 * Keeps pending patrol records for the current account in the patrol_info provider table.
 * insertPublishNew stores a new record from raw values, and the getters rebuild PatrolInfoEntity
 * objects with the highest batch number first. updatePatrolInfo and deletePatrolInfo locate a row
 * by the account value from GlobalManager.getSN plus the entity's batch number, which both getters
 * fill in.
 */
package com.renrarix.xxt.data.database.patrol;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrarix.xxt.data.entity.accesscontrol.PatrolInfoEntity;
import com.renrarix.xxt.manager.GlobalManager;

import java.util.ArrayList;
import java.util.List;

public class PatrolInfoSet {

	/**
	 * No request_state is written here; updatePatrolInfo is the only method in this class that
	 * sets it. Photo tags start empty and the request count starts at 1, and being static
	 * synchronized, inserts through this method run one at a time.
	 */
	public synchronized static void insertPublishNew(Context context,
			long pointID, long batchNumber, String note, String paths) {

		if (context == null) {
			return;
		}

		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return;
		}

		ContentValues cv = new ContentValues();
		cv.put(PatrolInfo.ACCOUNT_SN, GlobalManager.getSN(context));
		cv.put(PatrolInfo.BATCH_NUMBER, batchNumber);

		cv.put(PatrolInfo.NOTE, note);
		cv.put(PatrolInfo.PATROL_ID, pointID);
		cv.put(PatrolInfo.PHOTO_PATHS, paths);
		cv.put(PatrolInfo.PHOTO_TAGS, "");

		cv.put(PatrolInfo.REQUEST_COUNT, 1);

		cr.insert(PatrolInfo.CONTENT_URI, cv);

	}

	/**
	 * Returns all of the account's rows, highest batch number first, with point id, note, batch
	 * number, photo paths, tags and request count restored, so an entity can be passed straight
	 * back to updatePatrolInfo; request_state is not read. Returns null without a context or
	 * resolver, and an empty list without a cursor.
	 */
	public static List<PatrolInfoEntity> getPatrolInfoEntitys(Context context) {

		if (context == null) {
			return null;
		}

		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return null;
		}

		String account = "" + GlobalManager.getSN(context);
		String sql = "select * from patrol_info where "
				+ PatrolInfo.ACCOUNT_SN + " = \"" + account
				+ "\" order by " + PatrolInfo.BATCH_NUMBER + " desc";
		Cursor cursor = cr.query(PatrolInfo.CONTENT_URI, null, sql, null,
				null);
		List<PatrolInfoEntity> entitys = new ArrayList<PatrolInfoEntity>();
		if (cursor == null) {
			return entitys;
		}
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			// The loop stops once moveToNext passes the last row and the position equals the
			// count.
			while (cursor.getPosition() < cursor.getCount()) {
				PatrolInfoEntity entity = new PatrolInfoEntity();

				entity.setPatrolPointID(cursor.getLong(cursor
						.getColumnIndex(PatrolInfo.PATROL_ID)));
				entity.setNote(cursor.getString(cursor
						.getColumnIndex(PatrolInfo.NOTE)));
				entity.setBatchNumber(cursor.getLong(cursor
						.getColumnIndex(PatrolInfo.BATCH_NUMBER)));
				entity.setPhotoPaths(cursor.getString(cursor
						.getColumnIndex(PatrolInfo.PHOTO_PATHS)));
				entity.setPhotoTags(cursor.getString(cursor
						.getColumnIndex(PatrolInfo.PHOTO_TAGS)));
				entity.setRequestCount(cursor.getInt(cursor
						.getColumnIndex(PatrolInfo.REQUEST_COUNT)));
				
				entity.setPublishing(true);
				entitys.add(entity);

				cursor.moveToNext();
			}
		}
		cursor.close();

		return entitys;
	}

	/**
	 * Returns only the row with the highest batch number, with the same fields as the list reader.
	 * Returns null when the account has no rows or no resolver or cursor is available.
	 */
	public static PatrolInfoEntity getPatrolInfoEntity(Context context) {
		if (context == null) {
			return null;
		}

		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return null;
		}

		String account = "" + GlobalManager.getSN(context);
		String sql = "select * from patrol_info where "
				+ PatrolInfo.ACCOUNT_SN + " = \"" + account
				+ "\" order by " + PatrolInfo.BATCH_NUMBER + " desc";
		Cursor cursor = cr.query(PatrolInfo.CONTENT_URI, null, sql, null,
				null);
		if (cursor == null) {
			return null;
		}

		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				PatrolInfoEntity entity = new PatrolInfoEntity();

				entity.setPatrolPointID(cursor.getLong(cursor
						.getColumnIndex(PatrolInfo.PATROL_ID)));
				entity.setBatchNumber(cursor.getLong(cursor
						.getColumnIndex(PatrolInfo.BATCH_NUMBER)));
				entity.setNote(cursor.getString(cursor
						.getColumnIndex(PatrolInfo.NOTE)));
				entity.setPhotoPaths(cursor.getString(cursor
						.getColumnIndex(PatrolInfo.PHOTO_PATHS)));
				entity.setPhotoTags(cursor.getString(cursor
						.getColumnIndex(PatrolInfo.PHOTO_TAGS)));
				entity.setRequestCount(cursor.getInt(cursor
						.getColumnIndex(PatrolInfo.REQUEST_COUNT)));
				entity.setPublishing(true);

				cursor.close();

				return entity;
			}
		}
		cursor.close();

		return null;
	}

	/**
	 * Overwrites state, photo paths, tags and request count of the row whose batch number matches
	 * the entity's; note and point id stay as inserted.
	 */
	public static void updatePatrolInfo(Context context, PatrolInfoEntity entity) {
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return;
		}

		ContentValues cv = new ContentValues();
		cv.put(PatrolInfo.REQUEST_STATE, entity.getPatrolState());
		cv.put(PatrolInfo.PHOTO_PATHS, entity.getPhotoPaths());
		cv.put(PatrolInfo.PHOTO_TAGS, entity.getPhotoTags());
		cv.put(PatrolInfo.REQUEST_COUNT, entity.getRequestCount());

		String account = GlobalManager.getSN(context);
		cr.update(PatrolInfo.CONTENT_URI,
				cv,
				PatrolInfo.ACCOUNT_SN + " = ? and "
						+ PatrolInfo.BATCH_NUMBER + " = ? ",
				new String[] { account, entity.getBatchNumber() + "" });

	}

	/**
	 * Deletes the account's row with the entity's batch number.
	 */
	public static void deletePatrolInfo(Context context,
			PatrolInfoEntity entity) {
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return;
		}

		String account = GlobalManager.getSN(context);
		cr.delete(
				PatrolInfo.CONTENT_URI,
				PatrolInfo.ACCOUNT_SN + " = ? and "
						+ PatrolInfo.BATCH_NUMBER + " = ? ",
				new String[] { account, entity.getBatchNumber() + "" });
	}

}
