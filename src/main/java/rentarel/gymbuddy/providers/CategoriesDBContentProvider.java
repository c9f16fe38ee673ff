package rentarel.gymbuddy.providers;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import rentarel.gymbuddy.databases.CategoriesDB;
import rentarel.gymbuddy.databases.CategoriesDBHelper;

/**
 * Content provider for the single table CategoriesTable; see TableContentProvider.
 */
public class CategoriesDBContentProvider extends TableContentProvider
{
    private static final String AUTHORITY = "rentarel.gymbuddy.providers.CategoriesDBContentProvider";
    private static final String PATH = "categories";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);

    public CategoriesDBContentProvider()
    {
        super(AUTHORITY, PATH, CategoriesDB.TABLE_CATEGORIES, "category");
    }

    @Override
    protected SQLiteOpenHelper newHelper(Context context)
    {
        return new CategoriesDBHelper(context);
    }
}
