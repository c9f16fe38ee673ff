/*
 * Opens categories.db at version 4 and forwards the creation and upgrade callbacks to
 * CategoriesDB, which seeds and extends the rows.
 */
package rentarel.gymbuddy.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CategoriesDBHelper extends SQLiteOpenHelper{
    /**
     * A database stored at version 3 upgrades to 4 with no change, because CategoriesDB.onUpgrade
     * has no step for it.
     */
    private static final int DATABASE_VERSION = 4;
    public static final String DATABASE_NAME = "categories.db";

    public CategoriesDBHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        CategoriesDB.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        CategoriesDB.onUpgrade(database, oldVersion, newVersion);
    }
}
