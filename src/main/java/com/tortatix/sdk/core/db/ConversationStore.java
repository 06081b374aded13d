/*
 * Stores chat messages as rows in the table ConversationDbHelper names and reads them back ordered
 * by date, then time. One shared instance opens the database lazily and counts users: each insert
 * or queryAll call raises the count through openDatabase, and close lowers it. The database and
 * helper are released only once the count drops to zero or below. The table name and file prefix
 * come from the helper's static setters, so they must be set before the first open.
 */
package com.tortatix.sdk.core.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tortatix.sdk.core.cs.message.SessionInfo;

import java.util.Vector;

public class ConversationStore
{
  /**
   * volatile lets the double-checked creation in getInstance publish a fully built object to other
   * threads.
   */
  private static volatile ConversationStore instance;
  private int refCount;
  private SQLiteDatabase database;
  private ConversationDbHelper helper;
  private Context context;
  
  private ConversationStore(Context context)
  {
    // The application context is kept so the singleton does not hold on to an Activity.
    this.context = context.getApplicationContext();
  }
  
  /**
   * Once the instance exists, the context given on later calls is ignored.
   */
  public static ConversationStore getInstance(Context context)
  {
    if (instance == null) {
      synchronized (ConversationStore.class) {
        if (instance == null) {
          instance = new ConversationStore(context);
        }
      }
    }
    return instance;
  }
  
  private synchronized void openDatabase()
    throws SQLException
  {
    // Raised even when the open below throws, so a failed open still needs a matching close.
    this.refCount += 1;
    if (this.helper == null)
    {
      // The helper is kept only once its database is open, so a failed open is tried again and
      // close() never meets a helper without a database.
      ConversationDbHelper helper = new ConversationDbHelper(this.context);
      this.database = helper.getWritableDatabase();
      this.helper = helper;
    }
  }
  
  public final synchronized void close()
  {
    this.refCount -= 1;
    // "<= 0" also covers extra close calls that push the count below zero, and the helper check
    // skips closing when nothing is open. For example, after two opens and one close the count is
    // 1 and the database stays open.
    if ((this.refCount <= 0) && (this.helper != null))
    {
      this.database.close();
      this.helper.close();
      this.database = null;
      this.helper = null;
    }
  }
  
  /**
   * Returns true only when SQLite hands back a positive row id; SQLite's insert yields -1 on
   * failure, which gives false.
   */
  @SuppressLint({"SimpleDateFormat"})
  public final boolean insert(SessionInfo message)
  {
    try
    {
      openDatabase();
      ContentValues values = new ContentValues();
      values.put("servicerName", message.getServicerName());
      values.put("customerName", message.getCustomerName());
      values.put("date", message.getDate());
      values.put("time", message.getTime());
      values.put("content", message.getContent());
      // isUser is stored as 0 when set, 1 otherwise
      values.put("isUser", message.isFromUser() ? 0 : 1);
      return this.database.insert(ConversationDbHelper.getTableName(), null, values) > 0L;
    }
    catch (SQLException e) {
      e.printStackTrace(); }
    return false;
  }
  
  /**
   * Returns messages with only date, time, content and sender set; servicerName and customerName
   * are not read back. It returns null when the query throws or yields no cursor, and an empty
   * vector when the table has no rows.
   */
  public final Vector<SessionInfo> queryAll()
  {
    try
    {
      openDatabase();
      Vector<SessionInfo> messages = new Vector<>();
      Cursor cursor = this.database.query(ConversationDbHelper.getTableName(), new String[] { "date", "time", "content", "isUser" }, null, null, null, null, "date ASC,time ASC");
      if (cursor != null)
      {
        while (cursor.moveToNext())
        {
          int dateIndex = cursor.getColumnIndex("date");
          int timeIndex = cursor.getColumnIndex("time");
          int contentIndex = cursor.getColumnIndex("content");
          int isUserIndex = cursor.getColumnIndex("isUser");
          String date = cursor.getString(dateIndex);
          String time = cursor.getString(timeIndex);
          String content = cursor.getString(contentIndex);
          // Reverses the 0-means-user encoding that insert writes.
          boolean isUser = cursor.getInt(isUserIndex) == 0;
          SessionInfo message = new SessionInfo();
          message.setDate(date);
          message.setTime(time);
          message.setContent(content);
          message.setFromUser(isUser);
          messages.add(message);
        }
        cursor.close();
        return messages;
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
