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

import rentarel.gymbuddy.databases.BodyFatDB;
import rentarel.gymbuddy.databases.BodyFatDBHelper;

/**
 * Content provider for the single table BodyfatTable, reached through two URI shapes: the whole
 * collection, or one row by numeric id. Same shape as WorkoutsDBContentProvider.
 */
public class BodyFatDBContentProvider extends ContentProvider
{
    private static final String AUTHORITY = "rentarel.gymbuddy.providers.BodyFatDBContentProvider";
    private static final String PATH = "bodyfat";
    private static final String TABLE = BodyFatDB.TABLE_BODYFAT;
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/bodyfat";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/bodyfat";
    private static final int BODYFAT = 1;
    private static final int BODYFAT_ID = 2;
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private BodyFatDBHelper database;

    static
    {
        sURIMatcher.addURI(AUTHORITY, PATH, BODYFAT);
        sURIMatcher.addURI(AUTHORITY, PATH + "/#", BODYFAT_ID);
    }

    /**
     * Closes the helper and builds a new one, so a database file replaced by a restore is opened
     * anew.
     */
    public void refreshDatabase()
    {
        database.close();
        database = new BodyFatDBHelper(getContext());
    }

    @Override
    public boolean onCreate()
    {
        database = new BodyFatDBHelper(getContext());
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
            case BODYFAT:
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
            case BODYFAT:
                rowsDeleted = sqlDB.delete(TABLE, selection, selectionArgs);
                break;
            case BODYFAT_ID:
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
            case BODYFAT:
                return CONTENT_TYPE;
            case BODYFAT_ID:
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
            case BODYFAT:
                break;
            case BODYFAT_ID:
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
            case BODYFAT:
                rowsUpdated = sqlDB.update(TABLE, values, selection, selectionArgs);
                break;
            case BODYFAT_ID:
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
