package and.blogger.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite file behind the accounts, the blogs, the scheduled posts and the history. Each manager
 * opens its own helper and closes it with close().
 */
class DatabaseHelper extends SQLiteOpenHelper {
	
	static final String DATABASE_NAME = "blogger.db";
	static final int DATABASE_VERSION = 1;
	
	DatabaseHelper(final Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(final SQLiteDatabase db) {
		// service is blogger, picasa or youtube: one row each.
		db.execSQL("CREATE TABLE account (service TEXT PRIMARY KEY, username TEXT, password TEXT);");
		db.execSQL("CREATE TABLE blog (id INTEGER PRIMARY KEY AUTOINCREMENT, blogId TEXT UNIQUE, name TEXT);");
		db.execSQL("CREATE TABLE future_blog_post (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, text TEXT, media TEXT,"
				+ " labels TEXT, draft INTEGER, timestamp INTEGER, blogId INTEGER, bpwd TEXT, ppwd TEXT, ypwd TEXT);");
		db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, text TEXT, media TEXT,"
				+ " labels TEXT, created INTEGER);");
	}
	
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}
	
	/**
	 * Returns the user name and password stored for the service, or null.
	 */
	String[] readAccount(final String service) {
		final Cursor cursor = getReadableDatabase().query("account", new String[] { "username", "password" },
				"service = ?", new String[] { service }, null, null, null);
		try {
			return cursor.moveToNext() ? new String[] { cursor.getString(0), cursor.getString(1) } : null;
		} finally {
			cursor.close();
		}
	}
	
	void saveAccount(final String service, final String username, final String password) {
		final ContentValues values = new ContentValues();
		values.put("service", service);
		values.put("username", username);
		values.put("password", password);
		getWritableDatabase().replace("account", null, values);
	}
}
