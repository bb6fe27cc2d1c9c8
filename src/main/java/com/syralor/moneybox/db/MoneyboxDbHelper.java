/*
 * Opens moneybox.db through SQLiteOpenHelper and creates two tables the first time the file is
 * made. noticeTable's rows carry an mch_id and a serverId, and tradeMsgTable stores trade time,
 * code and money as text.
 */
package com.syralor.moneybox.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: pushed notices (per merchant) and trade messages.
 */
public class MoneyboxDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "moneybox.db";
    /**
     * onCreate runs only when the file does not exist; raising this number makes SQLiteOpenHelper
     * call onUpgrade on existing files instead.
     */
    private static final int DB_VERSION = 1;

    public static final String noticeTable = "noticeTable";
    public static final String tradeMsgTable = "tradeMsgTable";

    public MoneyboxDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + noticeTable + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, mch_id TEXT, "
                + "title TEXT, content TEXT, publisher TEXT, publish_time TEXT, create_time TEXT, serverId INTEGER)");
        db.execSQL("CREATE TABLE " + tradeMsgTable + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, trade_time TEXT, "
                + "trade_code TEXT, trade_money TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
