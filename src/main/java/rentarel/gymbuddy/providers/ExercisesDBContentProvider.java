package rentarel.gymbuddy.providers;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import rentarel.gymbuddy.databases.ExercisesDB;
import rentarel.gymbuddy.databases.ExercisesDBHelper;

/**
 * Content provider for the single table ExercisesTable; see TableContentProvider.
 */
public class ExercisesDBContentProvider extends TableContentProvider
{
    private static final String AUTHORITY = "rentarel.gymbuddy.providers.ExercisesDBContentProvider";
    private static final String PATH = "exercises";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);

    public ExercisesDBContentProvider()
    {
        super(AUTHORITY, PATH, ExercisesDB.TABLE_EXERCISES, "exercise");
    }

    @Override
    protected SQLiteOpenHelper newHelper(Context context)
    {
        return new ExercisesDBHelper(context);
    }
}
