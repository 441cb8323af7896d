package and.blogger.util;

import and.blogger.Constants;
import and.blogger.R;
import and.blogger.db.BlogManager;
import and.blogger.db.BlogPostFutureManager;
import and.blogger.db.BloggerAccountManager;
import and.blogger.db.HistoryBlogPostManager;
import and.blogger.db.NewBlogPostManager;
import and.blogger.db.PicasaAccountManager;
import and.blogger.db.YouTubeAccountManager;
import and.blogger.model.AbstractNewBlogPost;
import and.blogger.model.Blog;
import and.blogger.model.BloggerAccount;
import and.blogger.model.FutureBlogPost;
import and.blogger.model.HistoryBlogPost;
import and.blogger.model.MediaType;
import and.blogger.model.SelectedMedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reaches the stores and preferences on behalf of the screens, the service and the receiver.
 */
public final class AppUtil
{
	private AppUtil()
	{
	}
	
	private static SharedPreferences getPrefs(Context ctx)
	{
		return ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns the stored Blogger account, or null.
	 */
	public static BloggerAccount getBloggerAccount(Context ctx)
	{
		BloggerAccountManager manager = new BloggerAccountManager(ctx);
		try {
			return manager.getAccount();
		} finally {
			manager.close();
		}
	}
	
	/**
	 * True when the stored Blogger account has no remembered password, so it must be asked for.
	 */
	public static boolean needBloggerPassword(Context ctx)
	{
		BloggerAccount account = getBloggerAccount(ctx);
		return account != null && !Utils.isNotEmpty(account.getPassword());
	}
	
	/**
	 * The Blogger account while PICASA_ACC_USE_BLOGGER_ACC is set (the default), else the stored
	 * Picasa account.
	 */
	public static BloggerAccount getPicasaAccount(Context ctx)
	{
		if (getPrefs(ctx).getBoolean(Constants.PREFS_PICASA_ACC_USE_BLOGGER_ACC, true)) {
			return getBloggerAccount(ctx);
		}
		PicasaAccountManager manager = new PicasaAccountManager(ctx);
		try {
			return manager.getAccount();
		} finally {
			manager.close();
		}
	}
	
	/**
	 * The Blogger account while YOUTUBE_ACC_USE_BLOGGER_ACC is set (the default), else the stored
	 * YouTube account.
	 */
	public static BloggerAccount getYouTubeAccount(Context ctx)
	{
		if (getPrefs(ctx).getBoolean(Constants.PREFS_YOUTUBE_ACC_USE_BLOGGER_ACC, true)) {
			return getBloggerAccount(ctx);
		}
		YouTubeAccountManager manager = new YouTubeAccountManager(ctx);
		try {
			return manager.getAccount();
		} finally {
			manager.close();
		}
	}
	
	public static void showDialog(Context ctx, String message)
	{
		new AlertDialog.Builder(ctx).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.info).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogDismissOnClickListener()).show();
	}
	
	/**
	 * Hands an uncaught exception on to the handler that was there before the screen's when the
	 * screen cannot show it: the main thread's looper has ended, and a finished screen has no
	 * window. Returns whether it did.
	 */
	public static boolean passOnUncaughtException(Activity screen, Thread.UncaughtExceptionHandler previous,
			Thread thread, Throwable ex)
	{
		if (thread != screen.getMainLooper().getThread() && !screen.isFinishing()) {
			return false;
		}
		previous.uncaughtException(thread, ex);
		return true;
	}
	
	/**
	 * Puts back the handler that was there before the screen's, so the process keeps no reference
	 * to a destroyed screen.
	 */
	public static void restoreUncaughtExceptionHandler(Thread.UncaughtExceptionHandler screen,
			Thread.UncaughtExceptionHandler previous)
	{
		if (Thread.getDefaultUncaughtExceptionHandler() == screen) {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
	
	/**
	 * Stores the blog's local id as DEFAULT_BLOG.
	 */
	public static void setDefaultBlog(Context ctx, Blog blog)
	{
		getPrefs(ctx).edit().putLong(Constants.PREFS_DEFAULT_BLOG, blog.getId()).commit();
	}
	
	/**
	 * Returns the default blog, or null when none is chosen.
	 */
	public static Blog getSelectedBlog(Context ctx)
	{
		BlogManager manager = new BlogManager(ctx);
		try {
			return manager.getBlog(getPrefs(ctx).getLong(Constants.PREFS_DEFAULT_BLOG, 0));
		} finally {
			manager.close();
		}
	}
	
	/**
	 * Stores the post that the editor of the given kind opens next.
	 */
	public static AbstractNewBlogPost persistNewBlogPost(Context ctx, String title, String text, String media,
			String labels, boolean advanced, int draftId)
	{
		NewBlogPostManager manager = new NewBlogPostManager(ctx);
		try {
			return manager.persistNewBlogPost(title, text, media, labels, advanced, draftId);
		} finally {
			manager.close();
		}
	}
	
	public static List<HistoryBlogPost> getHistory(Context ctx)
	{
		HistoryBlogPostManager manager = new HistoryBlogPostManager(ctx);
		try {
			return manager.getAll();
		} finally {
			manager.close();
		}
	}
	
	public static void deleteHistoryBlogPost(Context ctx, long id)
	{
		HistoryBlogPostManager manager = new HistoryBlogPostManager(ctx);
		manager.delete(id);
		manager.close();
	}
	
	public static void deleteHistoryBlogPosts(Context ctx)
	{
		HistoryBlogPostManager manager = new HistoryBlogPostManager(ctx);
		manager.deleteAll();
		manager.close();
	}
	
	/**
	 * Returns the scheduled posts, the earliest first.
	 */
	public static List<FutureBlogPost> getScheduledPublications(Context ctx)
	{
		BlogPostFutureManager manager = new BlogPostFutureManager(ctx);
		try {
			return manager.getAll();
		} finally {
			manager.close();
		}
	}
	
	public static void deleteScheduledPublication(Context ctx, long id)
	{
		BlogPostFutureManager manager = new BlogPostFutureManager(ctx);
		manager.delete(id);
		manager.close();
	}
	
	public static void deleteScheduledPublications(Context ctx)
	{
		BlogPostFutureManager manager = new BlogPostFutureManager(ctx);
		manager.deleteAll();
		manager.close();
	}
	
	/**
	 * One line per item, "id:rotation:uri"; an empty string for no media.
	 */
	public static String parseAdvMediaToString(Map<Integer, SelectedMedia> media)
	{
		StringBuilder buf = new StringBuilder();
		if (media != null) {
			for (SelectedMedia sm : media.values()) {
				if (buf.length() > 0) {
					buf.append('\n');
				}
				buf.append(sm.getId()).append(':').append(sm.getRotation()).append(':').append(sm.getUri());
			}
		}
		return buf.toString();
	}
	
	/**
	 * Reads back what parseAdvMediaToString wrote, keyed by the media ids.
	 */
	public static Map<Integer, SelectedMedia> parseAdvMediaFromString(String media)
	{
		Map<Integer, SelectedMedia> map = new LinkedHashMap<Integer, SelectedMedia>();
		if (Utils.isNotEmpty(media)) {
			for (String line : media.split("\n")) {
				String[] parts = line.split(":", 3);
				int id = Integer.parseInt(parts[0]);
				map.put(id, new SelectedMedia(id, Uri.parse(parts[2]), Integer.parseInt(parts[1])));
			}
		}
		return map;
	}
	
	/**
	 * True when the media can still be read; a YouTube clip needs nothing on the phone.
	 */
	public static boolean verifyMedia(Context ctx, SelectedMedia sm)
	{
		if (sm.getMediaType() == MediaType.YouTubeClip) {
			return true;
		}
		try {
			ctx.getContentResolver().openInputStream(sm.getUri()).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * The versionName of the manifest.
	 */
	public static String getVersion(Context ctx)
	{
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
	
	/**
	 * Splits comma-separated labels, trimmed, leaving out empty ones.
	 */
	public static List<String> createLabelsList(String labels)
	{
		List<String> list = new ArrayList<String>();
		if (labels != null) {
			for (String label : labels.split(",")) {
				if (Utils.isNotEmpty(label)) {
					list.add(label.trim());
				}
			}
		}
		return list;
	}
}
