/*
 * Keeps the history table of published posts. persist adds a row stamped with the current time,
 * getAll reads the rows back and turns each stored media string into a map with
 * AppUtil.parseAdvMediaFromString, and delete or deleteAll remove rows. The database is opened
 * writable in the constructor and released by close().
 */
package and.blogger.db;

import and.blogger.model.HistoryBlogPost;
import and.blogger.util.AppUtil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The history of published posts, newest first.
 */
public class HistoryBlogPostManager {
	
	private final DatabaseHelper helper;
	private final SQLiteDatabase db;
	
	public HistoryBlogPostManager(final Context ctx) {
		this.helper = new DatabaseHelper(ctx);
		this.db = helper.getWritableDatabase();
	}
	
	/**
	 * Records a post published now; media is the string of AppUtil.parseAdvMediaToString.
	 */
	public void persist(final String title, final String text, final String media, final String labels) {
		final ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("text", text);
		values.put("media", media);
		values.put("labels", labels);
		// Milliseconds since the epoch; getAll turns them back into a Date.
		values.put("created", System.currentTimeMillis());
		db.insert("history", null, values);
	}
	
	public List<HistoryBlogPost> getAll() {
		final Cursor cursor = db.query("history", new String[] { "id", "title", "text", "media", "labels", "created" },
				null, null, null, null, "created DESC, id DESC");
		final List<HistoryBlogPost> posts = new ArrayList<HistoryBlogPost>();
		while (cursor.moveToNext()) {
			// Index 3 is the media column, turned back into the map keyed by media id.
			posts.add(new HistoryBlogPost(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
					AppUtil.parseAdvMediaFromString(cursor.getString(3)), cursor.getString(4), new Date(cursor.getLong(5))));
		}
		cursor.close();
		return posts;
	}
	
	public void delete(final long id) {
		db.delete("history", "id = ?", new String[] { String.valueOf(id) });
	}
	
	public void deleteAll() {
		db.delete("history", null, null);
	}
	
	public void close() {
		helper.close();
	}
}
