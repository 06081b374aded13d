/*
 * Opens the commonsdk.db file, whose name takes an optional prefix, and makes sure a conversation
 * table exists each time the file is opened. The table name is static and is fixed into
 * createTableSql when a helper is built, so setDbPrefix and setTableName must run before the
 * constructor.
 */
package com.tortatix.sdk.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortatix.sdk.core.util.Log2;

/**
 * 用来创建数据库和表
 */
public final class ConversationDbHelper extends SQLiteOpenHelper {

    private static String tableName;
    private static String dbPrefix = "";

    /**
     * Built per instance from the static tableName; if setTableName was never called, the
     * concatenation yields a table literally named null.
     */
    private String createTableSql = "CREATE TABLE IF NOT EXISTS " + tableName
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT,servicerName TEXT,customerName TEXT,date DATE,time TIME,content TEXT,isUser INTEGER);";

    public ConversationDbHelper(Context context) {
        super(context, dbPrefix + "commonsdk.db", null, 1);
    }

    public static String getTableName() {
        return tableName;
    }

    public static void setTableName(String tableName) {
        // Prefixes a "t", so setTableName("1001") gives table t1001.
        ConversationDbHelper.tableName = "t" + tableName;
        Log2.debug("DBHelper", "TABLE_NAME_CONVERSATION: " + ConversationDbHelper.tableName);
    }

    public static void setDbPrefix(String prefix) {
        dbPrefix = prefix;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {}

    @Override
    public final void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Creating the table here rather than in onCreate lets an existing file gain a table for a
        // newly set name, since the constant version 1 never triggers onUpgrade.
        db.execSQL(createTableSql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

}
