package com.renrarix.xxt.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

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
 * 数据库帮助类：创建 DataProvider 使用的全部表。表名与 DataProvider 中的一致。
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "xxt.db";
	private static final int DATABASE_VERSION = 1;

	private static final String[] TABLES = new String[]
	{ "hhmessage", "hhlastmessage", "hhcourse", "hhbook", "publish_new", "gz_new", "message_no_remind", "hh_account",
			"publish_hw", "publish_wrong_book", "publish_express", "patrol_info", "patrol_info_result" };

	public DatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// 消息
		db.execSQL("create table hhmessage (" + Message._ID + " integer primary key autoincrement, "
				+ Message.ID + " integer, "
				+ Message.ACCOUNT_SN + " text, "
				+ Message.REC_OBJECT + " text, "
				+ Message.REC_OBJECT_NAME + " text, "
				+ Message.CONTENT + " text, "
				+ Message.BATCH_NUMBER + " integer, "
				+ Message.FILE_PATH + " text, "
				+ Message.FILE_LENGTH + " integer, "
				+ Message.AUDIO_DURING + " integer, "
				+ Message.MSG_STATUS + " integer, "
				+ Message.MSG_TYPE + " integer, "
				+ Message.MSG_IS_SEND + " integer, "
				+ Message.AUDIO_UNREAD + " integer, "
				+ Message.SENDER_SN + " text, "
				+ Message.SENDER_NAME + " text, "
				+ Message.DELETE + " integer default 0, "
				+ Message.SP_MSG + " text, "
				+ Message.SP_MSG_ID + " integer)");

		// 最近消息
		db.execSQL("create table hhlastmessage (" + LastMessage._ID + " integer primary key autoincrement, "
				+ LastMessage.ID + " integer, "
				+ LastMessage.ACCOUNT_SN + " text, "
				+ LastMessage.REC_OBJECT + " text, "
				+ LastMessage.REC_OBJECT_NAME + " text, "
				+ LastMessage.REC_OBJECT_PNAME + " text, "
				+ LastMessage.CONTENT + " text, "
				+ LastMessage.BATCH_NUMBER + " integer, "
				+ LastMessage.FILE_PATH + " text, "
				+ LastMessage.FILE_LENGTH + " integer, "
				+ LastMessage.AUDIO_DURING + " integer, "
				+ LastMessage.MSG_STATUS + " integer, "
				+ LastMessage.MSG_TYPE + " integer, "
				+ LastMessage.MSG_IS_SEND + " integer, "
				+ LastMessage.UNREAD_COUNT + " integer default 0, "
				+ LastMessage.DELETE + " integer default 0, "
				+ LastMessage.SENDER_SN + " text, "
				+ LastMessage.SENDER_NAME + " text)");

		// 随身学科目
		db.execSQL("create table hhcourse (" + Course._ID + " integer primary key autoincrement, "
				+ Course.ACCOUNT_SN + " text, "
				+ Course.COURSE_ID + " integer, "
				+ Course.COURSE_NAME + " text, "
				+ Course.DATA_SOURCE + " integer)");

		// 随身学书本
		db.execSQL("create table hhbook (" + Book._ID + " integer primary key autoincrement, "
				+ Book.ACCOUNT_SN + " text, "
				+ Book.BOOK_ID + " integer, "
				+ Book.TOTAL_PAGE + " integer)");

		// 班级圈待发布
		db.execSQL("create table publish_new (" + PublishNew._ID + " integer primary key autoincrement, "
				+ PublishNew.ACCOUNT_SN + " text, "
				+ PublishNew.BATCH_NUMBER + " integer, "
				+ PublishNew.CLASS_ID + " integer, "
				+ PublishNew.CONTENT + " text, "
				+ PublishNew.ALLOW_OPEN + " integer, "
				+ PublishNew.ALLOW_COMMENT + " integer, "
				+ PublishNew.PHOTO_PATHS + " text, "
				+ PublishNew.PHOTO_TAGS + " text, "
				+ PublishNew.REQUEST_COUNT + " integer)");

		// 班级圈未读
		db.execSQL("create table gz_new (" + GZNew._ID + " integer primary key autoincrement, "
				+ GZNew.ACCOUNT_SN + " text, "
				+ GZNew.CLASS_ID + " integer, "
				+ GZNew.BLOG_ID + " integer default 0, "
				+ GZNew.COMMENT_ID + " integer default 0, "
				+ GZNew.BLOG_COUNT + " integer default 0, "
				+ GZNew.COMMENT_COUNT + " integer default 0)");

		// 消息免打扰
		db.execSQL("create table message_no_remind (" + MessageNoRemind._ID + " integer primary key autoincrement, "
				+ MessageNoRemind.ACCOUNT_SN + " text, "
				+ MessageNoRemind.USER_SN + " text)");

		// 账号
		db.execSQL("create table hh_account (" + HHAccount._ID + " integer primary key autoincrement, "
				+ HHAccount.SCHOOL_CODE + " text, "
				+ HHAccount.ACCOUNT_NAME + " text, "
				+ HHAccount.ACCOUNT_PASSWORD + " text, "
				+ HHAccount.SN + " text)");

		// 作业待发布
		db.execSQL("create table publish_hw (" + PublishNewHW._ID + " integer primary key autoincrement, "
				+ PublishNewHW.ACCOUNT_SN + " text, "
				+ PublishNewHW.BATCH_NUMBER + " integer, "
				+ PublishNewHW.CLASS_ID + " text, "
				+ PublishNewHW.COURSE_ID + " integer, "
				+ PublishNewHW.CONTENT + " text, "
				+ PublishNewHW.PHOTO_PATHS + " text, "
				+ PublishNewHW.REQUEST_COUNT + " integer, "
				+ PublishNewHW.PHOTO_TAGS + " text)");

		// 错题本待发布
		db.execSQL("create table publish_wrong_book (" + PublishNewWrong._ID + " integer primary key autoincrement, "
				+ PublishNewWrong.ACCOUNT_SN + " text, "
				+ PublishNewWrong.BATCH_NUMBER + " integer, "
				+ PublishNewWrong.COURSE_ID + " integer, "
				+ PublishNewWrong.CONTENT + " text, "
				+ PublishNewWrong.PHOTO_PATHS + " text, "
				+ PublishNewWrong.REQUEST_COUNT + " integer, "
				+ PublishNewWrong.PHOTO_TAGS + " text)");

		// 快递待发布
		db.execSQL("create table publish_express (" + PublishExpress._ID + " integer primary key autoincrement, "
				+ PublishExpress.ACCOUNT_SN + " text, "
				+ PublishExpress.BATCH_NUMBER + " integer, "
				+ PublishExpress.PERSON_SN + " text, "
				+ PublishExpress.PHOTO_PATHS + " text, "
				+ PublishExpress.PHOTO_TAGS + " text, "
				+ PublishExpress.REQUEST_COUNT + " integer)");

		// 巡更待上传
		db.execSQL("create table patrol_info (" + PatrolInfo._ID + " integer primary key autoincrement, "
				+ PatrolInfo.ACCOUNT_SN + " text, "
				+ PatrolInfo.BATCH_NUMBER + " integer, "
				+ PatrolInfo.PHOTO_PATHS + " text, "
				+ PatrolInfo.PATROL_ID + " integer, "
				+ PatrolInfo.NOTE + " text, "
				+ PatrolInfo.PHOTO_TAGS + " text, "
				+ PatrolInfo.REQUEST_COUNT + " integer, "
				+ PatrolInfo.REQUEST_STATE + " integer)");

		// 巡更上传结果
		db.execSQL("create table patrol_info_result (" + PatrolInfoResult._ID + " integer primary key autoincrement, "
				+ PatrolInfoResult.ACCOUNT_SN + " text, "
				+ PatrolInfoResult.BATCH_NUMBER + " integer, "
				+ PatrolInfoResult.PHOTO_PATHS + " text, "
				+ PatrolInfoResult.PATROL_ID + " integer, "
				+ PatrolInfoResult.NOTE + " text, "
				+ PatrolInfoResult.PHOTO_TAGS + " text, "
				+ PatrolInfoResult.REQUEST_COUNT + " integer, "
				+ PatrolInfoResult.REQUEST_STATE + " integer, "
				+ PatrolInfoResult.REQUEST_ERR_CONTENT + " text)");
	}

	/**
	 * 升级时删除旧表后重建
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		for (String table : TABLES)
		{
			db.execSQL("drop table if exists " + table);
		}
		onCreate(db);
	}
}
