package rentarel.gymbuddy.providers;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import rentarel.gymbuddy.databases.SetsDB;
import rentarel.gymbuddy.databases.SetsDBHelper;

/**
 * Content provider for the single table SetsTable; see TableContentProvider.
 */
public class SetsDBContentProvider extends TableContentProvider
{
    private static final String AUTHORITY = "rentarel.gymbuddy.providers.SetsDBContentProvider";
    private static final String PATH = "sets";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);

    public SetsDBContentProvider()
    {
        super(AUTHORITY, PATH, SetsDB.SETS_TABLE, "set");
    }

    @Override
    protected SQLiteOpenHelper newHelper(Context context)
    {
        return new SetsDBHelper(context);
    }
}
