package rentarel.gymbuddy.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import rentarel.gymbuddy.databases.BodyWeightDB;
import rentarel.gymbuddy.databases.BodyWeightDBHelper;

/**
 * Content provider for the single table BodyweightTable, reached through two URI shapes: the whole
 * collection, or one row by numeric id. Same shape as WorkoutsDBContentProvider.
 */
public class BodyWeightDBContentProvider extends ContentProvider
{
    private static final String AUTHORITY = "rentarel.gymbuddy.providers.BodyWeightDBContentProvider";
    private static final String PATH = "bodyweight";
    private static final String TABLE = BodyWeightDB.TABLE_BODYWEIGHT;
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/bodyweight";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/bodyweight";
    private static final int BODYWEIGHT = 1;
    private static final int BODYWEIGHT_ID = 2;
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private BodyWeightDBHelper database;

    static
    {
        sURIMatcher.addURI(AUTHORITY, PATH, BODYWEIGHT);
        sURIMatcher.addURI(AUTHORITY, PATH + "/#", BODYWEIGHT_ID);
    }

    /**
     * Closes the helper and builds a new one, so a database file replaced by a restore is opened
     * anew.
     */
    public void refreshDatabase()
    {
        database.close();
        database = new BodyWeightDBHelper(getContext());
    }

    @Override
    public boolean onCreate()
    {
        database = new BodyWeightDBHelper(getContext());
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        long id = 0;
        switch (uriType)
        {
            case BODYWEIGHT:
                id = sqlDB.insert(TABLE, null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsDeleted = 0;
        switch (uriType)
        {
            case BODYWEIGHT:
                rowsDeleted = sqlDB.delete(TABLE, selection, selectionArgs);
                break;
            case BODYWEIGHT_ID:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection))
                {
                    rowsDeleted = sqlDB.delete(TABLE, "_id=" + id, null);
                }
                else
                {
                    rowsDeleted = sqlDB.delete(TABLE, "_id=" + id + " and " + selection, selectionArgs);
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
        switch (sURIMatcher.match(uri))
        {
            case BODYWEIGHT:
                return CONTENT_TYPE;
            case BODYWEIGHT_ID:
                return CONTENT_ITEM_TYPE;
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(TABLE);
        int uriType = sURIMatcher.match(uri);
        switch (uriType)
        {
            case BODYWEIGHT:
                break;
            case BODYWEIGHT_ID:
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // A sort order may end in "limit 1"; it is passed on as the ORDER BY text.
        Cursor cursor = queryBuilder.query(database.getWritableDatabase(),
                projection, selection, selectionArgs, null, null, sortOrder);
        // Loaders watch this URI; insert, update and delete notify it.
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
            case BODYWEIGHT:
                rowsUpdated = sqlDB.update(TABLE, values, selection, selectionArgs);
                break;
            case BODYWEIGHT_ID:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection))
                {
                    rowsUpdated = sqlDB.update(TABLE, values, "_id=" + id, null);
                }
                else
                {
                    rowsUpdated = sqlDB.update(TABLE, values, "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }
}
