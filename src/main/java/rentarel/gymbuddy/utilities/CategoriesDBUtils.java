/*
 * Static helpers for the category list stored through its content provider. Categories are sorted
 * by name for both a Loader and a plain Cursor. Insert, delete, rename and the existence check are
 * all keyed by the category text itself rather than by _id, so every row with a matching name is
 * affected.
 */
package rentarel.gymbuddy.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.providers.CategoriesDBContentProvider;

public class CategoriesDBUtils {

	private static Context context = GymBuddyApplication.getAppContext();
	private static Uri uri = CategoriesDBContentProvider.CONTENT_URI;
	
	/**
	 * Uses the androidx CursorLoader, unlike the framework loaders in the body-weight and body-fat
	 * helpers.
	 */
	public static Loader<Cursor> getAllCategoriesLoader() {
		String[] projection = { "_id","category" };
		String where = null;
		String[] whereArgs = null;
		String sortOrder = "category" + " ASC";
		
		return new CursorLoader(context, uri, projection, where, whereArgs, sortOrder);
	}
	
	/**
	 * Same query as the loader but run immediately; the caller must close the returned cursor.
	 */
	public static Cursor getAllCategoriesCursor() {
		String[] projection = { "_id","category" };
		String where = null;
		String[] whereArgs = null;
		String sortOrder = "category" + " ASC";
		
		return context.getContentResolver().query(uri, projection, where, whereArgs, sortOrder);
	}
	
	/**
	 * Deletes every row whose name matches exactly.
	 */
	public static void deleteCategory(String category) {
		String where = String.format("%s=?", "category");
		String[] whereArgs = {category};
		context.getContentResolver().delete(uri, where, whereArgs);
	}
	
	/**
	 * Nothing here checks for an existing name; categoryExists is the separate check.
	 */
	public static void saveNewCategory(String category) {
		ContentValues values = new ContentValues();
		values.put("category", category);
		
		context.getContentResolver().insert(uri, values);
	}
	
	/**
	 * True when at least one row has this exact name; the cursor is closed before returning.
	 */
	public static boolean categoryExists(String category) {
		String projection[] = {"_id"};
		String where = String.format("%s=?", "category");
		String[] whereArgs = {category};
		String sortOrder = "category" + " ASC";
		
		Cursor c = context.getContentResolver().query(uri, projection, where, whereArgs, sortOrder);
		
		boolean exists = c.moveToFirst();
		
		c.close();
		
		return exists;
	}
	
	/**
	 * Renames every row stored under oldName.
	 */
	public static void updateCategoryName(String oldName, String newName) {
		ContentValues values = new ContentValues();
		values.put("category", newName);
		
		String where = String.format("%s=?", "category");
		String[] whereArg = {oldName};
		
		context.getContentResolver().update(uri, values, where, whereArg);
	}
}
