/*
 * Gives the screens the rows of the future_blog_post table. The constructor opens the shared
 * SQLite file writable, and close() must follow the last query or delete, as AppUtil does after
 * each call.
 */
package and.blogger.db;

import and.blogger.model.FutureBlogPost;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and removes the posts scheduled for later publishing.
 */
public class BlogPostFutureManager {
	
	public static final String TABLE_NAME = "future_blog_post";
	
	private final DatabaseHelper helper;
	private final SQLiteDatabase db;
	
	public BlogPostFutureManager(final Context ctx) {
		this.helper = new DatabaseHelper(ctx);
		this.db = helper.getWritableDatabase();
	}
	
	/**
	 * Returns every scheduled post, the earliest first.
	 */
	public List<FutureBlogPost> getAll() {
		// The column order here fixes the cursor indexes read below, so a new column must be added
		// in both places.
		final Cursor cursor = db.query(TABLE_NAME, new String[] { "id", "title", "text", "media", "labels", "draft",
				"timestamp", "blogId", "bpwd", "ppwd", "ypwd" }, null, null, null, null, "timestamp");
		final List<FutureBlogPost> posts = new ArrayList<FutureBlogPost>();
		while (cursor.moveToNext()) {
			// Draft is stored as an integer and only 1 reads as true; 0 or any other value reads
			// as not a draft.
			posts.add(new FutureBlogPost(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getInt(5) == 1, cursor.getLong(6), cursor.getLong(7), cursor.getString(8),
					cursor.getString(9), cursor.getString(10)));
		}
		cursor.close();
		return posts;
	}
	
	public void delete(final long id) {
		db.delete(TABLE_NAME, "id = ?", new String[] { String.valueOf(id) });
	}
	
	public void deleteAll() {
		db.delete(TABLE_NAME, null, null);
	}
	
	public void close() {
		helper.close();
	}
}
