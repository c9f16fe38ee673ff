/*
 * Defines the body weight table: its column names for other code, its CREATE statement, and the
 * version-based migration that its open helper calls.
 */
package rentarel.gymbuddy.databases;

import android.database.sqlite.SQLiteDatabase;

public class BodyWeightDB {
    public static final String KEY_ROWID = "_id";
    public static final String KEY_DATE = "date";
    public static final String KEY_USER = "user";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_WEIGHT = "weight";
    public static final String TABLE_BODYWEIGHT = "BodyweightTable";
    private static final String CREATE_BODYWEIGHT_TABLE = "CREATE TABLE " + TABLE_BODYWEIGHT +
            "(" +
            KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            KEY_USER + " TEXT, " +
            KEY_DATE + " TEXT, " +
            KEY_UUID + " TEXT, " +
            KEY_WEIGHT + " REAL);";
    private static final String ADD_UUID_COLUMN = "ALTER TABLE " + TABLE_BODYWEIGHT + " ADD COLUMN " + KEY_UUID + " TEXT;";



    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(BodyWeightDB.CREATE_BODYWEIGHT_TABLE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // Upgrades from below 3 create the whole table, and the else branch keeps the uuid ALTER
        // from running on it. From 2 to 4 only the CREATE runs; from 3 to 4 only the ALTER runs.
        if(oldVersion < 3){
            database.execSQL(BodyWeightDB.CREATE_BODYWEIGHT_TABLE);
        }
        // A freshly created table already has the uuid column
        else if(oldVersion < 4){
            database.execSQL(BodyWeightDB.ADD_UUID_COLUMN);
        }
    }
}
