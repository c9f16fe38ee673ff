/*
 * Creates and seeds the exercise categories table, and adds the rows that later versions
 * introduced. A new database gets all eight categories in one onCreate. An older database
 * receives, through onUpgrade, only the rows its version lacked.
 */
package rentarel.gymbuddy.databases;

import android.database.sqlite.SQLiteDatabase;

public class CategoriesDB {

    public static final String TABLE_CATEGORIES = "CategoriesTable";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_CATEGORY = "category";
    private static final String CREATE_CATEGORIES_TABLE = "CREATE TABLE " + TABLE_CATEGORIES +
            "(" +
            KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            KEY_CATEGORY + " TEXT);";
    /**
     * Seeds the six base categories in one multi-row insert.
     */
    private static final String INSERT_INTO_TABLE = "INSERT INTO " + TABLE_CATEGORIES +
            " ('" + KEY_CATEGORY +
            "') VALUES ('Chest'), ('Back'), ('Triceps'), ('Biceps'), ('" +
            "Shoulders" +
            "'), ('" +
            "Legs" +
            "');";
    private static final String INSERT_CARDIO = "INSERT INTO " + TABLE_CATEGORIES +
            " ('" + KEY_CATEGORY +
            "') VALUES ('" +
            "Cardio" +
            "');";

    private static final String INSERT_ABS = "INSERT INTO " + TABLE_CATEGORIES +
            " ('" + KEY_CATEGORY +
            "') VALUES ('" +
            "Abs" +
            "');";

    public static void onCreate(SQLiteDatabase database){
        database.execSQL(CategoriesDB.CREATE_CATEGORIES_TABLE);
        database.execSQL(CategoriesDB.INSERT_INTO_TABLE);
        database.execSQL(CategoriesDB.INSERT_CARDIO);
        database.execSQL(CategoriesDB.INSERT_ABS);
    }

    /**
     * Both checks are independent ifs, so every missing step runs. From 1, Cardio and Abs are both
     * inserted; from 2, only Abs; from 3, nothing, since no step targets version 4.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion){
        if(oldVersion < 2){
            database.execSQL(CategoriesDB.INSERT_CARDIO);
        }
        if(oldVersion < 3){
            database.execSQL(CategoriesDB.INSERT_ABS);
        }
    }
}
