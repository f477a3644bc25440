/*
 * Holds the ErrorLog table's name, column names and create/drop SQL, and writes one row per
 * SDKException. BrivalixDatabaseHelper calls createTable and dropTable.
 */
package co.brivalix.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import co.brivalix.analytics.DateUtils;
import co.brivalix.errorhandling.SDKException;

import java.util.Date;
import java.util.UUID;

public abstract class ErrorLogTable implements BaseColumns
{
	public static final String tableName = "ErrorLog";
	public static final String eventIdColumn = "eventID";
	public static final String errorTypeColumn = "errorType";
	public static final String timestampColumn = "timestamp";
	public static final String eventDataColumn = "eventData";

	/**
	 * These column names must match the public constants above, since logException writes through
	 * them. _id is INTEGER PRIMARY KEY, so SQLite assigns it on insert.
	 */
	private static final String createSql = "CREATE TABLE ErrorLog (_id INTEGER PRIMARY KEY,eventID TEXT,errorType TEXT,timestamp TEXT,eventData TEXT)";
	
	private static final String dropSql = "DROP TABLE IF EXISTS ErrorLog";

	public static void createTable(SQLiteDatabase db)
	{
		db.execSQL(createSql);
	}
	
	/**
	 * Stores one row for the exception: its class name and context, the current time and a new
	 * random event ID.
	 */
	public static void logException(SQLiteDatabase db, SDKException e)
	{
		ContentValues row = new ContentValues();
		row.put(eventIdColumn, UUID.randomUUID().toString());
		row.put(errorTypeColumn, e.getClass().getName());
		// The time is stored as ISO 8601 text from DateUtils, not as a number.
		row.put(timestampColumn, DateUtils.formatIso8601Date(new Date()));
		row.put(eventDataColumn, e.getErrorContext());
		// SQLiteDatabase.insert reports failure by returning -1 rather than by throwing.
		db.insert(tableName, null, row);
	}
	
	public static void dropTable(SQLiteDatabase db)
	{
		db.execSQL(dropSql);
	}
}
