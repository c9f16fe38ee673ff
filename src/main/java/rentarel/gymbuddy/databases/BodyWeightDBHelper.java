/*
 * Opens bodyweight.db at version 4 and forwards the creation and upgrade callbacks to
 * BodyWeightDB.
 */
package rentarel.gymbuddy.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BodyWeightDBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "bodyweight.db";
    /**
     * SQLiteOpenHelper compares this with the stored version. A device at 2 or 3 gets onUpgrade,
     * and a new install gets onCreate.
     */
    private static final int DATABASE_VERSION = 4;

    public BodyWeightDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        BodyWeightDB.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        BodyWeightDB.onUpgrade(database, oldVersion, newVersion);
    }
}
