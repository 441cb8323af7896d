/*
 * Keeps at most one unsent blog post per editor kind in a local SQLite table, keyed by the
 * advanced flag (1 or 0). The constructor opens a writable database and compiles one insert and
 * one delete statement that every later call reuses. getBlogPost reads the row for an editor kind
 * into a NewAdvancedBlogPost or NewBlogPost, and when none exists it stores and returns an empty
 * one. persistNewBlogPost replaces the row by deleting first, so each kind keeps a single row;
 * close releases the database and should come last.
 */
package and.blogger.db;

import and.blogger.model.AbstractNewBlogPost;
import and.blogger.model.NewAdvancedBlogPost;
import and.blogger.model.NewBlogPost;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class NewBlogPostManager {

	public static final String TABLE_NAME = "new_blog_post";
	public static final String DATABASE_NAME = TABLE_NAME + ".db";
	public static final int DATABASE_VERSION = 2;
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		DatabaseHelper(final Context ctx) {
			super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(final SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"title TEXT," +
					"text TEXT," +
					"media TEXT," +
					"labels TEXT," +
					"advanced INTEGER," +
					"draftId INTEGER" +
					");");
		}
		
		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
			// Any schema version change discards the stored posts; the table is rebuilt empty
			// rather than migrated.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
	
	private final DatabaseHelper helper;
	private final SQLiteDatabase db;
	private final SQLiteStatement insert;
	private final SQLiteStatement delete;
	
	public NewBlogPostManager(final Context ctx) {
		this.helper = new DatabaseHelper(ctx);
		this.db = helper.getWritableDatabase();
		String sql = "insert into " + TABLE_NAME + " (title, text, media, labels, advanced, draftId) values (?,?,?,?,?,?);";
		this.insert = this.db.compileStatement(sql);
		sql = "delete from " + TABLE_NAME + " where advanced = ?;";
		this.delete = this.db.compileStatement(sql);
	}
	
	public void close() {
		this.helper.close();
	}
	
	public AbstractNewBlogPost getBlogPost(final boolean advancedEditor) {
		final Cursor cursor = this.db.query(TABLE_NAME, 
				new String[] { "title", "text", "media", "labels", "draftId" }, 
				"advanced = ?", 
				new String[] { advancedEditor ? "1" : "0" }, 
				null, null, null);
		AbstractNewBlogPost blog;
		// Only the first matching row is read; with no row, a blank post is written so that the
		// next call finds it.
		if (cursor.moveToNext()) {
			if (advancedEditor) {
				blog = new NewAdvancedBlogPost();
			} else {
				blog = new NewBlogPost();
			}
			blog.setTitle(cursor.getString(0));
			blog.setText(cursor.getString(1));
			blog.setMedia(cursor.getString(2));
			blog.setLabels(cursor.getString(3));
			blog.setDraftId(cursor.getInt(4));
		} else {
			blog = this.persistNewBlogPost("", "", "", "", advancedEditor, 0);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return blog;
	}
	
	private void bindInsertString(final int idx, final String val) {
		// Null text is bound as an empty string, so a later getBlogPost reads "" for it instead of
		// null.
		this.insert.bindString(idx, val != null ? val : "");
	}
	
	public AbstractNewBlogPost persistNewBlogPost(final String title, final String text, final String media, final String labels, final boolean advanced, 
			final int draftId) {
		// Deleting rows of the same editor kind before inserting keeps a single row per kind,
		// which getBlogPost relies on.
		this.deleteNewBlogPost(advanced);
		this.bindInsertString(1, title);
		this.bindInsertString(2, text);
		this.bindInsertString(3, media);
		this.bindInsertString(4, labels);
		this.insert.bindLong(5, advanced ? 1 : 0);
		this.insert.bindLong(6, draftId);
		this.insert.executeInsert();
		return advanced ? new NewAdvancedBlogPost(title, text, media, labels) : new NewBlogPost(title, text, media, labels);
	}
	
	public void deleteNewBlogPost(final boolean advanced) {
		this.delete.bindLong(1, advanced ? 1 : 0);
		this.delete.execute();
	}
	
}
