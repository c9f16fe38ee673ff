/*
 * Holds the schema for the body fat table: the column names used by other code, the SQL that
 * creates the table, and the migration that its open helper runs when the stored database is
 * older.
 */
package rentarel.gymbuddy.databases;

import android.database.sqlite.SQLiteDatabase;

public class BodyFatDB {
    public static final String KEY_ROWID = "_id";
    public static final String KEY_DATE = "date";
    public static final String KEY_USER = "user";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_BODYFAT = "bodyfat";
    public static final String TABLE_BODYFAT = "BodyfatTable";
    private static final String CREATE_BODYFAT_TABLE = "CREATE TABLE " + TABLE_BODYFAT +
            "(" +
            KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            KEY_USER + " TEXT, " +
            KEY_DATE + " TEXT, " +
            KEY_UUID + " TEXT, " +
            KEY_BODYFAT + " REAL);";
    private static final String ADD_UUID_COLUMN = "ALTER TABLE " + TABLE_BODYFAT + " ADD COLUMN " + KEY_UUID + " TEXT;";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(BodyFatDB.CREATE_BODYFAT_TABLE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // Tables created here already have the uuid column, so only databases below version 2 get
        // the ALTER. Going from 1 to 2 runs it once.
        if(oldVersion < 2){
            database.execSQL(BodyFatDB.ADD_UUID_COLUMN);
        }
    }
}
