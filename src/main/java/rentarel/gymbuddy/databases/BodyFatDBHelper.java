/*
 * Opens bodyfat.db at version 2 and passes the creation and upgrade callbacks straight to
 * BodyFatDB.
 */
package rentarel.gymbuddy.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BodyFatDBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "bodyfat.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion, so
     * BodyFatDB.onUpgrade needs a step for the new version.
     */
    private static final int DATABASE_VERSION = 2;

    public BodyFatDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        BodyFatDB.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        BodyFatDB.onUpgrade(database, oldVersion, newVersion);
    }
}
