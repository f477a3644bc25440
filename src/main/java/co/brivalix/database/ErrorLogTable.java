package co.brivalix.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import co.brivalix.errorhandling.SDKException;

/**
 * Schema holder for the error log; the table keeps the _id key from BaseColumns plus four text
 * columns.
 */
public abstract class ErrorLogTable implements BaseColumns
{
	public static final String tableName = "ErrorLog";
	public static final String eventIdColumn = "eventID";
	public static final String errorTypeColumn = "errorType";
	public static final String timestampColumn = "timestamp";
	public static final String eventDataColumn = "eventData";

	/**
	 * Column names here must stay in step with the constants above, which are not used to build
	 * the string.
	 */
	private static final String createSql = "CREATE TABLE ErrorLog (_id INTEGER PRIMARY KEY,eventID TEXT,errorType TEXT,timestamp TEXT,eventData TEXT)";
	
	private static final String dropSql = "DROP TABLE IF EXISTS ErrorLog";

	public static void createTable(SQLiteDatabase db)
	{
		db.execSQL(createSql);
	}
	
	/**
	 * Reads the exception's class name and context but never touches db, so calling this stores
	 * nothing.
	 */
	public static void logException(SQLiteDatabase db, SDKException e)
	{
		// The exception details are read but nothing is stored
		e.getClass().getName();
		e.getErrorContext();
	}
	
	public static void dropTable(SQLiteDatabase db)
	{
		db.execSQL(dropSql);
	}
}
