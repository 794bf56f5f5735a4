/*
 * Keeps patrol records for the current account in the patrol_info_result provider table.
 * insertPublishNew writes a record from a PatrolInfoEntity, and the two getters read rows back
 * with the highest batch number first. updatePatrolInfo, deletePatrolInfo and clearPatrolInfo find
 * rows by the account value from GlobalManager.getSN; all except clearPatrolInfo also match on the
 * entity's batch number. Every entity read back is marked as publishing.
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

public class PatrolInfoResultSet {

	/**
	 * Stores the entity's state and error reason together with its note, point id and photo paths;
	 * photo tags start empty and the request count starts at 1. Being static synchronized, inserts
	 * through this method run one at a time.
	 */
	public synchronized static void insertPublishNew(Context context,
			PatrolInfoEntity entity) {

		if (context == null) {
			return;
		}

		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return;
		}

		ContentValues cv = new ContentValues();
		cv.put(PatrolInfoResult.ACCOUNT_SN, GlobalManager.getSN(context));
		cv.put(PatrolInfoResult.BATCH_NUMBER, entity.getBatchNumber());

		cv.put(PatrolInfoResult.NOTE, entity.getNote());
		cv.put(PatrolInfoResult.PATROL_ID, entity.getPatrolPointID());
		cv.put(PatrolInfoResult.PHOTO_PATHS, entity.getPhotoPaths());
		cv.put(PatrolInfoResult.REQUEST_STATE, entity.getPatrolState());

		cv.put(PatrolInfoResult.PHOTO_TAGS, "");

		cv.put(PatrolInfoResult.REQUEST_COUNT, 1);
		
		cv.put(PatrolInfoResult.REQUEST_ERR_CONTENT, entity.getErrReason());

		cr.insert(PatrolInfoResult.CONTENT_URI, cv);

	}

	/**
	 * Returns every row of the account, highest batch number first, as entities carrying point id,
	 * state, batch number, note and error reason; photo paths, tags and request count are not read
	 * back. Returns null without a context or resolver, and an empty list without a cursor.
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
		String sql = "select * from patrol_info_result where "
				+ PatrolInfoResult.ACCOUNT_SN + " = \"" + account
				+ "\" order by " + PatrolInfoResult.BATCH_NUMBER + " desc";
		Cursor cursor = cr.query(PatrolInfoResult.CONTENT_URI, null, sql, null,
				null);
		List<PatrolInfoEntity> entitys = new ArrayList<PatrolInfoEntity>();
		if (cursor == null) {
			return entitys;
		}
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			// After the last row, moveToNext leaves the position equal to the count, which ends
			// the loop.
			while (cursor.getPosition() < cursor.getCount()) {
				PatrolInfoEntity entity = new PatrolInfoEntity();

				entity.setPatrolPointID(cursor.getLong(cursor
						.getColumnIndex(PatrolInfoResult.PATROL_ID)));
				entity.setPatrolState(cursor.getInt(cursor
						.getColumnIndex(PatrolInfoResult.REQUEST_STATE)));
				entity.setBatchNumber(cursor.getLong(cursor
						.getColumnIndex(PatrolInfoResult.BATCH_NUMBER)));
				entity.setNote(cursor.getString(cursor
						.getColumnIndex(PatrolInfoResult.NOTE)));

				entity.setErrReason(cursor.getString(cursor
						.getColumnIndex(PatrolInfoResult.REQUEST_ERR_CONTENT)));
				
				entity.setPublishing(true);
				entitys.add(entity);

				cursor.moveToNext();
			}
		}
		cursor.close();

		return entitys;
	}

	/**
	 * Returns only the row with the highest batch number, filling just the point id and note.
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
		String sql = "select * from patrol_info_result where "
				+ PatrolInfoResult.ACCOUNT_SN + " = \"" + account
				+ "\" order by " + PatrolInfoResult.BATCH_NUMBER + " desc";
		Cursor cursor = cr.query(PatrolInfoResult.CONTENT_URI, null, sql, null,
				null);
		if (cursor == null) {
			return null;
		}

		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				PatrolInfoEntity entity = new PatrolInfoEntity();

				entity.setPatrolPointID(cursor.getLong(cursor
						.getColumnIndex(PatrolInfoResult.PATROL_ID)));
				entity.setNote(cursor.getString(cursor
						.getColumnIndex(PatrolInfoResult.NOTE)));
				entity.setPublishing(true);

				cursor.close();

				return entity;
			}
		}
		cursor.close();

		return null;
	}

	/**
	 * Rewrites state, photo paths, tags and request count of the row with the entity's batch
	 * number, so the entity must carry the batch number it was stored under.
	 */
	public static void updatePatrolInfo(Context context, PatrolInfoEntity entity) {
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return;
		}

		ContentValues cv = new ContentValues();

		cv.put(PatrolInfoResult.REQUEST_STATE, entity.getPatrolState());
		cv.put(PatrolInfoResult.PHOTO_PATHS, entity.getPhotoPaths());
		cv.put(PatrolInfoResult.PHOTO_TAGS, entity.getPhotoTags());
		cv.put(PatrolInfoResult.REQUEST_COUNT, entity.getRequestCount());

		String account = GlobalManager.getSN(context);
		cr.update(PatrolInfoResult.CONTENT_URI,
				cv,
				PatrolInfoResult.ACCOUNT_SN + " = ? and "
						+ PatrolInfoResult.BATCH_NUMBER + " = ? ",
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
				PatrolInfoResult.CONTENT_URI,
				PatrolInfoResult.ACCOUNT_SN + " = ? and "
						+ PatrolInfoResult.BATCH_NUMBER + " = ? ",
				new String[] { account, entity.getBatchNumber() + "" });
	}

	/**
	 * Removes all of the current account's rows from this table.
	 */
	public static void clearPatrolInfo(Context context) {
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return;
		}

		String account = GlobalManager.getSN(context);
		cr.delete(PatrolInfoResult.CONTENT_URI, PatrolInfoResult.ACCOUNT_SN
				+ " = ? ", new String[] { account });
	}

}
