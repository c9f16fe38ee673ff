/*
 * Exposes the SQLite table "WorkoutsTable" through a content URI and routes insert, delete, query
 * and update by matching the URI either to the whole table or to a path that ends in a numeric id.
 * The data methods get their database from the helper in `database`, which onCreate builds and
 * refreshDatabase closes and rebuilds. The three write methods notify observers of the URI they
 * were given. query registers its cursor on that same URI, so those notifications reach whoever
 * holds the cursor.
 */
package rentarel.gymbuddy.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import rentarel.gymbuddy.databases.WorkoutsDBHelper;

public class WorkoutsDBContentProvider extends ContentProvider
{
    private static final String AUTHORITY = "rentarel.gymbuddy.providers.WorkoutsDBContentProvider";
    private static final String PATH = "workouts";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/workouts";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/workout";
    private static final int WORKOUTS = 1;
    private static final int WORKOUTS_ID = 2;
    /**
     * Unregistered URIs match as NO_MATCH, and every data method turns that into an
     * IllegalArgumentException in its default branch.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private WorkoutsDBHelper database;

    static
    {
        sURIMatcher.addURI(AUTHORITY, PATH, WORKOUTS);  //to get workouts
        // "#" matches only a numeric segment, so ".../workouts/12" matches but ".../workouts/abc"
        // falls through to the default branch and throws.
        sURIMatcher.addURI(AUTHORITY, PATH + "/#", WORKOUTS_ID); //to get a specific workout
    }

    /**
     * Closes the current helper and builds a new one for the same context, so later calls open
     * their database through the new helper.
     */
    public void refreshDatabase()
    {
        database.close();
        database = new WorkoutsDBHelper(getContext());
    }

    @Override
    public boolean onCreate()
    {
        database = new WorkoutsDBHelper(getContext());
        return false;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        long id = 0;
        switch (uriType)
        {
            case WORKOUTS:
                Log.i("inserting", "inserting");
                // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
                id = sqlDB.insert("WorkoutsTable", null, values);
                break;
            default:
                // Only the whole-table URI accepts inserts, and an id URI throws here.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned URI is relative: row id 7 gives "workouts/7", and a failed insert gives
        // "workouts/-1".
        return Uri.parse(PATH + "/" + id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsDeleted = 0;
        switch (uriType)
        {
            case WORKOUTS:
                rowsDeleted = sqlDB.delete("WorkoutsTable", selection, selectionArgs);
                break;
            case WORKOUTS_ID:
                // The matcher admits only digits in this segment, so ".../workouts/12" yields the
                // clause "_id=12".
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection))
                {
                    rowsDeleted = sqlDB.delete("WorkoutsTable", "_id=" + id, null);
                }
                else
                {
                    // The caller's selection is ANDed after the id, so "name=?" becomes "_id=12
                    // and name=?". selectionArgs fill only the caller's placeholders because the
                    // id is written inline.
                    rowsDeleted = sqlDB.delete("WorkoutsTable", "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Nullable
    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("WorkoutsTable");
        int uriType = sURIMatcher.match(uri);
        switch (uriType)
        {
            case WORKOUTS:
                break;
            case WORKOUTS_ID:
                // SQLiteQueryBuilder ANDs this appended clause with the caller's selection when it
                // builds the query.
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }

        Cursor cursor = queryBuilder.query(database.getWritableDatabase(),
                projection, selection, selectionArgs, null, null, sortOrder);
        // Lets holders of this cursor hear the notifyChange calls made by insert, delete and
        // update.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsUpdated = 0;
        switch (uriType)
        {
            case WORKOUTS:
                // Applies the caller's selection across the whole table. A null selection updates
                // every row.
                rowsUpdated = sqlDB.update("WorkoutsTable", values, selection, selectionArgs);
                break;
            case WORKOUTS_ID:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection))
                {
                    rowsUpdated = sqlDB.update("WorkoutsTable", values, "_id=" + id, null);
                }
                else
                {
                    // Combines the id and the caller's selection in the same way delete does, so
                    // the id restriction always applies.
                    rowsUpdated = sqlDB.update("WorkoutsTable", values, "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }
}
