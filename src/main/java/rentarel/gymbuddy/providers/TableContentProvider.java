package rentarel.gymbuddy.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * Content provider for one table, reached through two URI shapes: the whole collection
 * (content://authority/path), or one row by numeric id. Same shape as WorkoutsDBContentProvider;
 * each subclass names its authority, path, table and database helper.
 */
public abstract class TableContentProvider extends ContentProvider
{
    private static final int ROWS = 1;
    private static final int ROW_ID = 2;
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final String table;
    private final Uri contentUri;
    private final String contentType;
    private final String contentItemType;
    private SQLiteOpenHelper database;

    /**
     * @param itemName the MIME subtype of one row, e.g. "set" for path "sets"
     */
    protected TableContentProvider(String authority, String path, String table, String itemName)
    {
        this.table = table;
        contentUri = Uri.parse("content://" + authority + "/" + path);
        contentType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + path;
        contentItemType = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + itemName;
        uriMatcher.addURI(authority, path, ROWS);
        uriMatcher.addURI(authority, path + "/#", ROW_ID);
    }

    /**
     * The helper of the database file that holds the table.
     */
    protected abstract SQLiteOpenHelper newHelper(Context context);

    /**
     * Closes the helper and builds a new one, so a database file replaced by a restore is opened
     * anew.
     */
    public void refreshDatabase()
    {
        database.close();
        database = newHelper(getContext());
    }

    @Override
    public boolean onCreate()
    {
        database = newHelper(getContext());
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        long id = 0;
        switch (uriType)
        {
            case ROWS:
                id = sqlDB.insert(table, null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(contentUri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsDeleted = 0;
        switch (uriType)
        {
            case ROWS:
                rowsDeleted = sqlDB.delete(table, selection, selectionArgs);
                break;
            case ROW_ID:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection))
                {
                    rowsDeleted = sqlDB.delete(table, "_id=" + id, null);
                }
                else
                {
                    rowsDeleted = sqlDB.delete(table, "_id=" + id + " and " + selection, selectionArgs);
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
        switch (uriMatcher.match(uri))
        {
            case ROWS:
                return contentType;
            case ROW_ID:
                return contentItemType;
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(table);
        int uriType = uriMatcher.match(uri);
        switch (uriType)
        {
            case ROWS:
                break;
            case ROW_ID:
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
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsUpdated = 0;
        switch (uriType)
        {
            case ROWS:
                rowsUpdated = sqlDB.update(table, values, selection, selectionArgs);
                break;
            case ROW_ID:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection))
                {
                    rowsUpdated = sqlDB.update(table, values, "_id=" + id, null);
                }
                else
                {
                    rowsUpdated = sqlDB.update(table, values, "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }
}
