package rentarel.gymbuddy.providers;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import rentarel.gymbuddy.databases.BodyFatDB;
import rentarel.gymbuddy.databases.BodyFatDBHelper;

/**
 * Content provider for the single table BodyfatTable; see TableContentProvider.
 */
public class BodyFatDBContentProvider extends TableContentProvider
{
    private static final String AUTHORITY = "rentarel.gymbuddy.providers.BodyFatDBContentProvider";
    private static final String PATH = "bodyfat";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);

    public BodyFatDBContentProvider()
    {
        super(AUTHORITY, PATH, BodyFatDB.TABLE_BODYFAT, "bodyfat");
    }

    @Override
    protected SQLiteOpenHelper newHelper(Context context)
    {
        return new BodyFatDBHelper(context);
    }
}
