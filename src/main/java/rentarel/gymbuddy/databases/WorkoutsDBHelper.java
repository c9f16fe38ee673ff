/*
 * Opens the workouts database file and hands creation and upgrades to WorkoutsDB, which holds the
 * schema and migration steps.
 */
package rentarel.gymbuddy.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WorkoutsDBHelper extends SQLiteOpenHelper {
	
    public static final String DATABASE_NAME = "workouts.db";
    /**
     * A stored database below 10 triggers WorkoutsDB.onUpgrade, whose highest gate is also <10.
     */
    private static final int DATABASE_VERSION = 10;

	public WorkoutsDBHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase _db) {
		WorkoutsDB.onCreate(_db);
	}
	@Override
	public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
		WorkoutsDB.onUpgrade(_db, oldVersion, newVersion);
	}

}
