/*
 * Opens the sets database file, delegating table creation and version upgrades to SetsDB.
 */
package rentarel.gymbuddy.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SetsDBHelper extends SQLiteOpenHelper {
	
    public static final String DATABASE_NAME = "sets.db";
	/**
	 * When the stored database has a lower version than this, SQLiteOpenHelper calls onUpgrade
	 * with the old number.
	 */
	public static final int DATABASE_VERSION = 6;

	public SetsDBHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase _db) {
		SetsDB.onCreate(_db);
	}
	@Override
	public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
		SetsDB.onUpgrade(_db, oldVersion, newVersion);
	}


}
