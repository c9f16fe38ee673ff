package rentarel.gymbuddy.providers;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import rentarel.gymbuddy.databases.BodyWeightDB;
import rentarel.gymbuddy.databases.BodyWeightDBHelper;

/**
 * Content provider for the single table BodyweightTable; see TableContentProvider.
 */
public class BodyWeightDBContentProvider extends TableContentProvider
{
    private static final String AUTHORITY = "rentarel.gymbuddy.providers.BodyWeightDBContentProvider";
    private static final String PATH = "bodyweight";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);

    public BodyWeightDBContentProvider()
    {
        super(AUTHORITY, PATH, BodyWeightDB.TABLE_BODYWEIGHT, "bodyweight");
    }

    @Override
    protected SQLiteOpenHelper newHelper(Context context)
    {
        return new BodyWeightDBHelper(context);
    }
}
