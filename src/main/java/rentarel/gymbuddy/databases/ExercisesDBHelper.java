/*
 * Opens exercises.db through SQLiteOpenHelper and hands its create and upgrade callbacks to
 * ExercisesDB.
 */
package rentarel.gymbuddy.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ExercisesDBHelper extends SQLiteOpenHelper {
	
	public static final String DATABASE_NAME = "exercises.db";
	/**
	 * Raising this makes the helper call onUpgrade with the stored, lower version.
	 */
	public static final int DATABASE_VERSION = 10; 

	public ExercisesDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		ExercisesDB.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ExercisesDB.onUpgrade(db, oldVersion, newVersion);

	}  


}
