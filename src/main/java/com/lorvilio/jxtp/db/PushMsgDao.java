package com.lorvilio.jxtp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvilio.jxtp.common.CommonData;
import com.lorvilio.jxtp.mobile.MessageInfo;
import com.obvalin.aic.common.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息的本地存储，消息按当前登录用户保存
 */
public class PushMsgDao {

	private static final String TABLE = "push_msg";
	private static final String[] COLUMNS = { "_id", "msgId", "title", "content", "type", "time", "isRead" };

	private SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDb;

	public PushMsgDao(Context context) {
		mHelper = new SQLiteOpenHelper(context, AppConstants.DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT,"
						+ " msgId TEXT, title TEXT, content TEXT, type TEXT, time INTEGER, isRead INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		mDb = mHelper.getWritableDatabase();
	}

	/**
	 * 保存消息，返回行 id；未登录或保存失败返回 -1
	 */
	public long save(MessageInfo info) {
		if (info == null || CommonData.mUserInfo == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("userId", CommonData.mUserInfo.userId);
		values.put("msgId", info.id);
		values.put("title", info.title);
		values.put("content", info.desc);
		values.put("type", info.type);
		values.put("time", info.time);
		values.put("isRead", info.isRead);
		return mDb.insert(TABLE, null, values);
	}

	/** 用户的全部消息，新的在前 */
	public List<MessageInfo> getAllMessage(String userId) {
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		Cursor cursor = mDb.query(TABLE, COLUMNS, "userId=?", new String[] { userId }, null, null,
				"time DESC, _id DESC");
		while (cursor.moveToNext()) {
			list.add(toMessage(cursor));
		}
		cursor.close();
		return list;
	}

	public MessageInfo getMessageById(long id) {
		MessageInfo info = null;
		Cursor cursor = mDb.query(TABLE, COLUMNS, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
		if (cursor.moveToFirst()) {
			info = toMessage(cursor);
		}
		cursor.close();
		return info;
	}

	public void setMsgReaded(long id) {
		ContentValues values = new ContentValues();
		values.put("isRead", 1);
		mDb.update(TABLE, values, "_id=?", new String[] { String.valueOf(id) });
	}

	/** 返回删除的行数 */
	public int delMsgById(long id) {
		return mDb.delete(TABLE, "_id=?", new String[] { String.valueOf(id) });
	}

	public void clearMsg() {
		mDb.delete(TABLE, null, null);
	}

	public void closeDB() {
		mHelper.close();
	}

	private MessageInfo toMessage(Cursor cursor) {
		MessageInfo info = new MessageInfo();
		info._id = cursor.getLong(0);
		info.id = cursor.getString(1);
		info.title = cursor.getString(2);
		info.desc = cursor.getString(3);
		info.type = cursor.getString(4);
		info.time = cursor.getLong(5);
		info.isRead = cursor.getInt(6);
		return info;
	}
}
