package and.blogger.util;

import and.blogger.BloggerAccountActivity;
import and.blogger.Constants;
import and.blogger.R;
import and.blogger.db.BlogManager;
import and.blogger.db.HistoryBlogPostManager;
import and.blogger.google.model.GoogleAuthenticationException;
import and.blogger.model.Blog;
import and.blogger.model.BloggerAccount;
import and.blogger.model.MediaType;
import and.blogger.model.SelectedMedia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.TreeMap;

/**
 * Publishes one post from the publish extras: uploads its pictures to Picasa and its videos to
 * YouTube, fills the templates, creates the post at Blogger and records it in the history. A
 * notification shows while it works, then one for success or failure.
 */
public class Publisher implements Runnable
{
	private final Context ctx;
	private final NotificationManager nm;
	private final SharedPreferences prefs;
	private final Bundle bundle;
	
	public Publisher(Context ctx, NotificationManager nm, SharedPreferences prefs, Bundle bundle)
	{
		this.ctx = ctx;
		this.nm = nm;
		this.prefs = prefs;
		this.bundle = bundle;
	}
	
	public void run()
	{
		final String title = bundle.getString(Constants.EXTRAS_KEY_TITLE);
		notify(Constants.NOTIFICATION_ID, R.drawable.notification_icon, ctx.getString(R.string.publishing, title), null, null);
		try {
			publish(title);
			nm.cancel(Constants.NOTIFICATION_ID);
			if (prefs.getBoolean(Constants.PREFS_SHOW_SUCCESS_NOTIFICATION, true)) {
				notify(Constants.NOTIFICATION_ID, R.drawable.notification_icon, ctx.getString(R.string.publish_success, title), null, null);
			}
		} catch (Exception e) {
			nm.cancel(Constants.NOTIFICATION_ID);
			// A failed login leads to the account screen, which verifies the account again.
			final Intent intent = e instanceof GoogleAuthenticationException
					? new Intent(ctx, BloggerAccountActivity.class).setAction(Constants.ACTION_ACCOUNT) : null;
			notify(Constants.NOTIFICATION_ERROR_ID, R.drawable.error_notification_icon, ctx.getString(R.string.publish_failed, title),
					e.getMessage(), intent);
		}
	}
	
	private void publish(String title) throws Exception
	{
		final BlogManager blogManager = new BlogManager(ctx);
		final Blog blog = blogManager.getBlog(bundle.getLong(Constants.EXTRAS_KEY_BLOG));
		blogManager.close();
		final String text = bundle.getString(Constants.EXTRAS_KEY_TEXT);
		final String media = bundle.getString(Constants.EXTRAS_KEY_PICTURES);
		final String labels = bundle.getString(Constants.EXTRAS_KEY_LABELS);
		
		final StringBuilder content = new StringBuilder(prefs.getBoolean(Constants.PREFS_EDITOR_REPLACE_NL_WITH_BR, true)
				? text.replace("\n", "<br />") : text);
		// The TreeMap puts the media in id order.
		for (SelectedMedia sm : new TreeMap<Integer, SelectedMedia>(AppUtil.parseAdvMediaFromString(media)).values()) {
			content.append(sm.getMediaType() == MediaType.Picture ? uploadPicture(sm) : shareVideo(sm));
		}
		content.append(String.format(Constants.SIGNATURE, AppUtil.getVersion(ctx)));
		
		BloggerUtil.createBlogPost(withPassword(AppUtil.getBloggerAccount(ctx), Constants.EXTRAS_KEY_BLOGGER_PWD), blog.getBlogId(),
				title, content.toString(), AppUtil.createLabelsList(labels), bundle.getBoolean(Constants.EXTRAS_KEY_DRAFT));
		
		final HistoryBlogPostManager history = new HistoryBlogPostManager(ctx);
		history.persist(title, text, media, labels);
		history.close();
	}
	
	/**
	 * Scales, turns and compresses the picture, uploads it to Picasa and returns the filled picture
	 * template.
	 */
	private String uploadPicture(SelectedMedia sm) throws Exception
	{
		final Bitmap bitmap = ImageUtil.rotateBitmap(ImageUtil.scaleImage(ctx, sm.getUri(),
				prefs.getInt(Constants.PREFS_UPLOADED_IMG_SIZE, Constants.DEFAULT_IMAGE_SIZE)), sm.getRotation());
		final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, prefs.getInt(Constants.PREFS_UPLOADED_IMG_QUALITY, Constants.DEFAULT_IMAGE_QUALITY), jpeg);
		bitmap.recycle();
		final String url = PicasaUtil.uploadPicture(withPassword(AppUtil.getPicasaAccount(ctx), Constants.EXTRAS_KEY_PICASA_PWD),
				new ByteArrayInputStream(jpeg.toByteArray()), sm.getUri().getLastPathSegment());
		// Picasa serves the photo at another width with /s<width> before the file name.
		final int slash = url.lastIndexOf('/');
		final String thumb = url.substring(0, slash) + "/s" + prefs.getString(Constants.PREFS_BLOG_IMG_SIZE, Constants.DEFAULT_BLOG_IMAGE_SIZE)
				+ url.substring(slash);
		return prefs.getString(Constants.INTENT_ACTION_TEMPL_ADV_PICS, Constants.TEMPLATE_DEFAULT_ADV_PICTURE)
				.replace("<" + Constants.TEMPLATE_ADV_PIC_KEYWORD + ">", url)
				.replace("<" + Constants.TEMPLATE_ADV_THUMB_KEYWORD + ">", thumb);
	}
	
	/**
	 * Uploads a video to YouTube (a YouTube clip is there already) and returns the filled video
	 * template, or a link to the video when YOUTUBE_SHARE_AS is "2".
	 */
	private String shareVideo(SelectedMedia sm) throws Exception
	{
		String id = sm.getUri().getLastPathSegment();
		if (sm.getMediaType() == MediaType.Video) {
			final String type = ctx.getContentResolver().getType(sm.getUri());
			final InputStream video = ctx.getContentResolver().openInputStream(sm.getUri());
			try {
				id = YouTubeUtil.uploadVideo(withPassword(AppUtil.getYouTubeAccount(ctx), Constants.EXTRAS_KEY_YOUTUBE_PWD), video,
						type != null ? type : "video/*", id);
			} finally {
				video.close();
			}
		}
		if ("2".equals(prefs.getString(Constants.PREFS_YOUTUBE_SHARE_AS, Constants.DEFAULT_YOUTUBE_SHARE_AS))) {
			final String url = "http://www.youtube.com/watch?v=" + id;
			return String.format(Constants.LINK, url, url);
		}
		return prefs.getString(Constants.INTENT_ACTION_TEMPL_ADV_VIDEO, Constants.TEMPLATE_DEFAULT_ADV_VIDEO)
				.replace("<" + Constants.TEMPLATE_ADV_VIDEO_KEYWORD + ">", id);
	}
	
	/**
	 * Sets the password passed with the post, present only when it was not remembered.
	 */
	private BloggerAccount withPassword(BloggerAccount account, String key)
	{
		if (bundle.containsKey(key)) {
			account.setPassword(bundle.getString(key));
		}
		return account;
	}
	
	private void notify(int id, int icon, String title, String text, Intent intent)
	{
		final Notification.Builder builder = new Notification.Builder(ctx).setSmallIcon(icon).setContentTitle(title).setContentText(text);
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getActivity(ctx, 0, intent, 0));
		}
		nm.notify(id, builder.build());
	}
}
