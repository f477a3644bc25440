/*
 * Manages the SQLite file that holds the two log tables, leaving each table's SQL to EventLogTable
 * and ErrorLogTable.
 */
package co.brivalix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens Brivalix.db and creates both log tables; schema changes need a DATABASE_VERSION bump.
 */
public class BrivalixDatabaseHelper extends SQLiteOpenHelper 
{
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "Brivalix.db";
	
	public BrivalixDatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		EventLogTable.createTable(db);
		ErrorLogTable.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any version change drops both tables and recreates them empty, so every logged row is
		// lost.
		EventLogTable.dropTable(db);
		ErrorLogTable.dropTable(db);
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Downgrades take the same drop-and-recreate path as upgrades.
		onUpgrade(db, oldVersion, newVersion);
	}
}
