/*
 * Defines the table of logged sets as SQL strings for a SQLite database passed in by the caller.
 * onCreate builds the table with every column at once. onUpgrade adds, through ALTER, the columns
 * that older tables lack, keyed on the stored version. The type column defaults to 'weight&reps',
 * the same default the exercise table uses for its own type column.
 */
package rentarel.gymbuddy.databases;

import android.database.sqlite.SQLiteDatabase;

public class SetsDB {
	
	public static final String SETS_TABLE = "SetsTable";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_DATE = "date";
	public static final String KEY_EXERCISE = "exercise";
	public static final String KEY_TYPE = "exercise_type";
	public static final String KEY_WEIGHT = "weight";
	public static final String KEY_REPS = "reps";
	public static final String KEY_COMMENT = "comment";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_WORKOUT = "workout";
	public static final String KEY_USER = "user";
	public static final String KEY_UUID = "uuid";
	
	/*CREATE TABLE*/
	private static final String CREATE_SETS_TABLE =
			"CREATE TABLE IF NOT EXISTS " + SETS_TABLE + "( "+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_DATE + " TEXT, " + KEY_EXERCISE + " TEXT, " + KEY_WEIGHT + " REAL, " 
				+ KEY_REPS + " INTEGER, " + KEY_COMMENT + " TEXT, " + KEY_CATEGORY + " TEXT, "
				+ KEY_WORKOUT + " TEXT, " + KEY_USER + " TEXT, " + KEY_UUID + " TEXT, " 
				+ KEY_TYPE + " TEXT default " + "'weight&reps'" + ");";
	
	/*ALTER TABLES*/
	private static final String ADD_EXERCISE_TYPE_COLUMN = 
			"ALTER TABLE " + SETS_TABLE + " ADD COLUMN " + KEY_TYPE + " TEXT default " + "'weight&reps';";
	
	/**
	 * uuid, workout and exercise_type are already part of CREATE_SETS_TABLE. These ALTERs apply
	 * only to tables created before those columns existed.
	 */
	private static final String ADD_UUID_COLUMN =
			"ALTER TABLE " + SETS_TABLE + " ADD COLUMN " + KEY_UUID + " TEXT;";
	
	private static final String ADD_WORKOUT_COLUMN =
			"ALTER TABLE " + SETS_TABLE + " ADD COLUMN " + KEY_WORKOUT + " TEXT;";
	
	/*INDEX NAMES*/
	private static final String DATE_INDEX = "date_index";
	private static final String EXERCISE_INDEX = "exercise_index";
	private static final String USER_INDEX = "user_index";
	
	
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_SETS_TABLE);
	}
	
	/**
	 * Each branch tests only oldVersion, so an upgrade from version 1 adds all three columns in
	 * order. No step is keyed above version 6, so later upgrades leave this table unchanged.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion < 2) {
			db.execSQL(ADD_EXERCISE_TYPE_COLUMN);
		}
		if(oldVersion < 5) {
			db.execSQL(ADD_UUID_COLUMN);
		}
		if(oldVersion < 6) {
			db.execSQL(ADD_WORKOUT_COLUMN);
		}
	}

}
