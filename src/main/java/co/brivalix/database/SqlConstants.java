/*
 * Holds private SQL text pieces for a column type and a separator.
 */
package co.brivalix.database;

public final class SqlConstants
{
	private static final String typeText = " TEXT";	
	private static final String separator = ",";
}
