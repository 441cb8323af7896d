package and.blogger.db;

import and.blogger.model.Blog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the blogs of the Blogger account. A blog keeps its local id, which the DEFAULT_BLOG
 * preference holds, across refreshes.
 */
public class BlogManager {
	
	private final DatabaseHelper helper;
	private final SQLiteDatabase db;
	
	public BlogManager(final Context ctx) {
		this.helper = new DatabaseHelper(ctx);
		this.db = helper.getWritableDatabase();
	}
	
	public List<Blog> getBlogs() {
		return query(null, null);
	}
	
	/**
	 * Returns the blog with the given local id, or null.
	 */
	public Blog getBlog(final long id) {
		final List<Blog> blogs = query("id = ?", new String[] { String.valueOf(id) });
		return blogs.isEmpty() ? null : blogs.get(0);
	}
	
	private List<Blog> query(final String selection, final String[] args) {
		final Cursor cursor = db.query("blog", new String[] { "id", "blogId", "name" }, selection, args, null, null, "id");
		final List<Blog> blogs = new ArrayList<Blog>();
		while (cursor.moveToNext()) {
			blogs.add(new Blog(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
		}
		cursor.close();
		return blogs;
	}
	
	/**
	 * Makes the stored blogs those given (their local ids are ignored): known ones get the new name,
	 * new ones are added, and blogs no longer listed are removed.
	 */
	public void saveBlogs(final List<Blog> blogs) {
		final StringBuilder notListed = new StringBuilder("blogId NOT IN (");
		final String[] blogIds = new String[blogs.size()];
		db.beginTransaction();
		try {
			for (int i = 0; i < blogIds.length; i++) {
				blogIds[i] = blogs.get(i).getBlogId();
				notListed.append(i == 0 ? "?" : ",?");
				final ContentValues values = new ContentValues();
				values.put("name", blogs.get(i).getBlogName());
				if (db.update("blog", values, "blogId = ?", new String[] { blogIds[i] }) == 0) {
					values.put("blogId", blogIds[i]);
					db.insert("blog", null, values);
				}
			}
			db.delete("blog", notListed.append(")").toString(), blogIds);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	public void close() {
		helper.close();
	}
}
