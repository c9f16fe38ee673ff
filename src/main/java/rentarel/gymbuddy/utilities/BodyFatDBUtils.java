/*
 * Static helpers over the body-fat content provider. Each method builds a projection, a "column=?"
 * selection with arguments and an optional sort order, then calls the app context's
 * ContentResolver or wraps the query in a CursorLoader. Rows hold user, date and bodyfat as
 * strings plus a uuid made on insert. Lookups that return a String or boolean close their own
 * cursor, while methods returning a Cursor leave closing to the caller.
 */
package rentarel.gymbuddy.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;

import java.util.UUID;

import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.providers.BodyFatDBContentProvider;

public class BodyFatDBUtils {

	/**
	 * Both statics are captured once when the class is first loaded and shared by every method.
	 */
	private static Context context = GymBuddyApplication.getAppContext();
	private static Uri uri = BodyFatDBContentProvider.CONTENT_URI;
	
	public static void saveBodyFat(String person, String date, String bodyFat) {
		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("user", person);
		values.put("bodyfat",bodyFat);
		// A random UUID with the dashes removed is 32 hex characters; bodyFatItemExists and
		// updateUUID work with this value.
		values.put("uuid", UUID.randomUUID().toString().replace("-", ""));
		
		context.getContentResolver().insert(uri, values);
	}
	
	/**
	 * Returns the framework android.content CursorLoader, with one user's rows sorted by date
	 * descending.
	 */
	public static Loader<Cursor> getLoaderForUser(String person) {
		String[] projection = { "_id","date","bodyfat"};
		String where = String.format("%s=?", "user");
		String[] whereArgs = { person };
		String sort = String.format("%s DESC", "date");
		
		return new CursorLoader(context, uri,projection, where, whereArgs, sort);
		
	}
	
	public static String getBodyFatForUserOnDate(String person, String date) {
		String projection[] = {"_id","bodyfat"};
		String where = String.format("%s=? and %s=?", "user","date");
		String[] whereArgs = {person,date};
		
		Cursor c = context.getContentResolver().query(uri, projection, where, whereArgs, null);
		
		// If several rows share the user and date, only the first returned row's value is used; if
		// none match, the result is null.
		if(c.moveToFirst()) {
			String bodyFat = c.getString(c.getColumnIndex("bodyfat"));
			c.close();
			return bodyFat;
		} else {
			c.close();
			return null;
		}
	}
	
	/**
	 * Checks existence only, with the arguments in date-then-user order to match the selection.
	 */
	public static boolean containsDateForUser(String user, String date) {
		String projection[] = {"_id","date","user"};
		String where = String.format("%s=? and %s=?", "date","user");
		String[] whereArgs = {date,user};
		
		Cursor c = context.getContentResolver().query(uri, projection, where, whereArgs, null);
		
		boolean contains = c.moveToFirst();
		c.close();
		return contains;
	}
	
	public static void deleteItemWithId(int id) {
		String where = String.format("%s =?", "_id");
		String[] whereArgs = {String.valueOf(id)};
		
		context.getContentResolver().delete(uri, where, whereArgs);

	}
	
	/**
	 * Changes only the bodyfat column of the row whose _id matches.
	 */
	public static void updateFatForId(int id, String bodyFat) {
		ContentValues values = new ContentValues();
		values.put("bodyfat", bodyFat);
		
		context.getContentResolver().update(uri, values, "_id" + "=?", new String[] { String.valueOf(id) });
	}
	
	public static void updateDateForId(int id, String date) {
		ContentValues values = new ContentValues();
		values.put("date", date);
		
		context.getContentResolver().update(uri, values, "_id" + "=?", new String[] { String.valueOf(id) });
	}
	
	/**
	 * Renames every row of the old user, not a single entry.
	 */
	public static void updateUserName(String oldName, String newName) {
		ContentValues values = new ContentValues();
		values.put("user", newName);
		String where = String.format("%s=?", "user");
		String[] whereArg = {oldName};
		
		context.getContentResolver().update(uri, values, where,whereArg);
	}

	/**
	 * Removes all of a user's body-fat rows in one delete call.
	 */
	public static void deleteForUser(String userName) {
		String where = String.format("%s =?", "user");
		String[] whereArgs = {userName};
		
		context.getContentResolver().delete(uri, where, whereArgs);
	}
	
	/**
	 * The row id arrives here as a String and is bound directly as the _id argument.
	 */
	public static void updateUUID(String entryId, String UUID) {
		ContentValues values = new ContentValues();
		values.put("uuid", UUID);
		
		context.getContentResolver().update(uri, values, "_id" + "=?", new String[] { entryId });
	}
	
	/**
	 * Covers every user, ordered by _id ascending; the caller owns and must close the cursor.
	 */
	public static Cursor getAllBodyFatCursor() {
		String[] projection = { "_id","date","bodyfat","uuid" };
		String where = null;
		String[] whereArgs = null;
		String sort = String.format("%s ASC", "_id");
		
		return context.getContentResolver().query(uri, projection, where, whereArgs, sort);
	}

	public static Cursor getAllBodyFatForUserCursor(String user) {
		String[] projection = { "_id","date","bodyfat","uuid" };
		String where = String.format("%s=?", "user");
		String[] whereArgs = {user};
		String sort = String.format("%s ASC", "_id");
		
		return context.getContentResolver().query(uri, projection, where, whereArgs, sort);
	}

	/**
	 * Returns true when at least one row carries this uuid.
	 */
	public static boolean bodyFatItemExists(String uuid) {
		
		String[] projection = { "_id","uuid" };
		String where = String.format("%s=?", "uuid");
		String[] whereArg = {uuid};
		
		Cursor c = context.getContentResolver().query(uri, projection, where, whereArg, null);
		
		boolean result = c.moveToFirst();
		
		c.close();

		return result;
	}
}
