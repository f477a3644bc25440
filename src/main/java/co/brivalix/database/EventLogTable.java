/*
 * Holds the EventLog table's name, column names and create/drop SQL for BrivalixDatabaseHelper.
 * Unlike ErrorLogTable, it has no method that writes rows.
 */
package co.brivalix.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public abstract class EventLogTable implements BaseColumns
{
	public static final String tableName = "EventLog";
	public static final String eventIdColumn = "eventID";
	public static final String timestampColumn = "timestamp";	
	public static final String eventDataColumn = "eventData";

	private static final String createSql = "CREATE TABLE EventLog (_id INTEGER PRIMARY KEY,eventID TEXT,timestamp TEXT,eventData TEXT)";
	
	/**
	 * IF EXISTS lets onUpgrade drop the table even if it was never created.
	 */
	private static final String dropSql = "DROP TABLE IF EXISTS EventLog";

	public static void createTable(SQLiteDatabase db)
	{
		db.execSQL(createSql);
	}
		
	public static void dropTable(SQLiteDatabase db)
	{
		db.execSQL(dropSql);
	}

	public static void emptyHook(SQLiteDatabase db)
	{}
}
