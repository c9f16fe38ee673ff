/*
 * Holds the schema of the workouts table and the SQL that either builds it fresh or brings an
 * older stored table up to date. It adds missing columns one at a time. onCreate runs the full
 * CREATE TABLE statement, which already has every column. onUpgrade runs only the ALTER TABLE
 * statements whose gate is above the stored version. WorkoutsDBHelper calls both through
 * SQLiteOpenHelper, so which one runs depends on whether the database file already exists and at
 * what version.
 */
package rentarel.gymbuddy.databases;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import rentarel.gymbuddy.utilities.PreferencesUtils;

public class WorkoutsDB {
    public static final String TABLE_WORKOUTS = "WorkoutsTable";
    
    public static final String KEY_ROWID = "_id";
    public static final String KEY_WORKOUT= "workout";
    public static final String KEY_EXERCISE= "exercise";
    public static final String KEY_USER = "user";
    public static final String KEY_POSITION = "position";
    public static final String KEY_NUMBER_SETS = "number_sets";
    public static final String KEY_SUPERSET_GROUP = "superset_group";
    public static final String KEY_SUPERSET_POSITION = "superset_position";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_WORKOUT_INFO = "workout_info";
    public static final String KEY_IS_SUPERSET = "is_superset";

    /**
     * New installs get every column from this statement and never run onUpgrade, so each column
     * added by an upgrade step must also be listed here.
     */
    private static final String CREATE_WORKOUTS_TABLE="CREATE TABLE " + TABLE_WORKOUTS + "(" +
	    KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
        KEY_WORKOUT + " TEXT, " +
        KEY_EXERCISE + " TEXT, " +
        KEY_USER + " TEXT, " +
        KEY_POSITION + " int default 0, " +
        KEY_NUMBER_SETS + " int default 1, " +
        KEY_SUPERSET_GROUP + " int, " +
        KEY_SUPERSET_POSITION + " int, " +
        KEY_UUID + " TEXT, "+
        KEY_WORKOUT_INFO + " TEXT, "+
        KEY_IS_SUPERSET + " int default 0);";
    
    private static final String ADD_NUMBER_SETS_COLUMN = "ALTER TABLE " + TABLE_WORKOUTS + " ADD COLUMN " +
            KEY_NUMBER_SETS + " int default 1;";
    
    private static final String ADD_IS_SUPERSET_COLUMN = "ALTER TABLE " + TABLE_WORKOUTS + " ADD COLUMN " +
        KEY_IS_SUPERSET + " int default 0;";
    
    // quotes in the user name are escaped for the SQL literal
    private static final String ADD_USER_COLUMN = "ALTER TABLE " + TABLE_WORKOUTS + " ADD COLUMN " +
            KEY_USER + " TEXT default '" + String.valueOf(PreferencesUtils.getCurrentUser()).replace("'", "''") + "';";

    private static final String ADD_SUPERSET_GROUP_COLUMN = "ALTER TABLE " + TABLE_WORKOUTS + " ADD COLUMN " +
            KEY_SUPERSET_GROUP + " int;";

    private static final String ADD_SUPERSET_POSITION_COLUMN = "ALTER TABLE " + TABLE_WORKOUTS + " ADD COLUMN " +
            KEY_SUPERSET_POSITION + " int;";

    private static final String ADD_UUID_COLUMN = "ALTER TABLE " + TABLE_WORKOUTS + " ADD COLUMN " +
            KEY_UUID + " TEXT;";

    private static final String ADD_WORKOUT_INFO_COLUMN = "ALTER TABLE " + TABLE_WORKOUTS + " ADD COLUMN " +
            KEY_WORKOUT_INFO + " TEXT;";



	public static void onCreate(SQLiteDatabase db){
		db.execSQL(CREATE_WORKOUTS_TABLE);
    }
	
	/**
	 * The gates add up rather than exclude each other. For example, a database at version 4 skips
	 * the first two blocks and runs the <5, <8, <9 and <10 blocks, gaining the user, superset
	 * group and position, uuid and workout info columns. newVersion is not read.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
        if(oldVersion < 3){
            // An SQLiteException, such as one raised when the column already exists, is printed
            // and swallowed, so the later upgrade steps still run.
            try{
                db.execSQL(ADD_NUMBER_SETS_COLUMN);
            } catch (SQLiteException e){
                e.printStackTrace();
            }
    	}
        if(oldVersion < 4){
            try{
                db.execSQL(ADD_IS_SUPERSET_COLUMN);
            } catch (SQLiteException e){
                e.printStackTrace();
            }
        }
        if(oldVersion < 5){
            try{
                db.execSQL(ADD_USER_COLUMN);
            } catch (SQLiteException e){
                e.printStackTrace();
            }
        }
        if (oldVersion < 8) {
            try{
                // Both statements share one try, so if the first throws, the second is not
                // attempted.
                db.execSQL(ADD_SUPERSET_GROUP_COLUMN);
                db.execSQL(ADD_SUPERSET_POSITION_COLUMN);
            } catch (SQLiteException e){
                e.printStackTrace();
            }
        }
        if (oldVersion < 9) {
            // These last two steps have no catch, so an SQLiteException here leaves onUpgrade and
            // reaches SQLiteOpenHelper.
            db.execSQL(ADD_UUID_COLUMN);
        }
        if (oldVersion < 10) {
            db.execSQL(ADD_WORKOUT_INFO_COLUMN);
        }

	}

	}
