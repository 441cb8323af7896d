/*
 * Checks that publishing sends a post with its pictures, video, labels and signature to the
 * servers, and then notifies and records it. extras builds the same bundle for every test. Most
 * tests run a Publisher on the test thread through publish, while the first starts
 * AdvancedPublishService and uses flush. Afterwards the tests read the photos, videos and posts
 * the servers received, the notifications and the app's history.
 */
package and.blogger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import and.blogger.google.model.BadAuthenticationException;
import and.blogger.model.Blog;
import and.blogger.model.SelectedMedia;
import and.blogger.util.AppUtil;
import and.blogger.util.Publisher;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import standin.GoogleServers.Post;

/**
 * Native graphics makes compress and decode do real pixel work, so the decoded sizes below are the
 * ones the upload code produced.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdvancedPublishServiceTest extends AppTestBase {

	/**
	 * picture always uses the name pic.png, and newFile throws if that file exists, so a test can
	 * call picture only once.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private NotificationManager nm() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("PICCER", 0);
	}

	/** A 40x20 PNG file named pic.png. */
	private Uri picture() throws Exception {
		File file = tmp.newFile("pic.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Every picture starts at 40x20, the size the scaling assertions work from.
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** The photo's URL at Picasa; size "/s400" and so on for the thumbnail. */
	private String photoUrl(int index, String size) {
		return "http://lh3.ggpht.com/" + USER + "/" + servers.photos().get(index).id + size + "/pic.png";
	}

	private static Bundle extras(Blog blog, boolean draft, SelectedMedia... media) {
		Map<Integer, SelectedMedia> map = new LinkedHashMap<>();
		for (SelectedMedia sm : media) {
			map.put(sm.getId(), sm);
		}
		Bundle b = new Bundle();
		b.putLong("blog", blog.getId());
		// The fixed title T, text "one\ntwo" and labels "a,b" come back in the assertions as
		// "Published T", "one<br />two" and [a, b].
		b.putString("title", "T");
		b.putString("text", "one\ntwo");
		b.putString("labels", "a,b");
		b.putString("pictures", AppUtil.parseAdvMediaToString(map));
		b.putBoolean("draft", draft);
		return b;
	}

	private Post publish(Bundle extras) {
		// Runs synchronously on the test thread, so no flush is needed; null means nothing was
		// posted.
		new Publisher(app, nm(), prefs(), extras).run();
		return servers.posts(blogId).isEmpty() ? null : servers.posts(blogId).get(0);
	}

	private String title(int id) {
		Notification n = shadowOf(nm()).getNotification(id);
		return n == null ? null : String.valueOf(shadowOf(n).getContentTitle());
	}

	@Test
	public void theServicePublishesThePostWithItsMediaAndRecordsIt() throws Exception {
		// The password is not remembered, so it reaches the service through the blogger_pwd,
		// picasa_pwd and youtube_pwd extras.
		Blog blog = storeAccount(false);
		File video = tmp.newFile("video.mp4");
		Files.write(video.toPath(), new byte[] { 1, 2, 3 });
		// The video has the lower id but comes first in the string: the media go in id order.
		Intent intent = new Intent(app, AdvancedPublishService.class).putExtras(extras(blog, false,
				new SelectedMedia(2, Uri.fromFile(video)), new SelectedMedia(1, picture())))
				.putExtra("blogger_pwd", PASSWORD).putExtra("picasa_pwd", PASSWORD).putExtra("youtube_pwd", PASSWORD);
		// Starts the service, then waits on the worker thread and the main looper until publishing
		// is done.
		Robolectric.buildService(AdvancedPublishService.class, intent).create().startCommand(0, 1);
		flush();

		byte[] jpeg = servers.photos().get(0).bytes;
		BitmapFactory.Options decoded = new BitmapFactory.Options();
		BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, decoded);
		// With default settings the 40x20 PNG is halved and uploaded as a 20x10 JPEG.
		assertEquals("image/jpeg 20x10", decoded.outMimeType + " " + decoded.outWidth + "x" + decoded.outHeight);
		assertArrayEquals(new byte[] { 1, 2, 3 }, servers.videos().get(0).bytes);
		Post post = servers.posts(blogId).get(0);
		// The text with its newline as <br />, the picture as a link around its s400 thumbnail,
		// the default video template filled with the uploaded video's id, then the signature for
		// version 1.0.
		assertEquals("one<br />two<p><a href='" + photoUrl(0, "") + "'><img src='" + photoUrl(0, "/s400") + "' /></a></p>"
				+ Constants.TEMPLATE_DEFAULT_ADV_VIDEO.replace("<video_>", servers.videos().get(0).id)
				+ String.format(Constants.SIGNATURE, "1.0"), post.content);
		assertEquals(Arrays.asList("a", "b"), post.labels);
		assertEquals("Published T", title(Constants.NOTIFICATION_ID));
		assertEquals("T", AppUtil.getHistory(app).get(0).getTitle());
	}

	@Test
	public void savedTemplatesAreFilledAndAClipIsUsedAsItIsOrSharedAsALink() throws Exception {
		Blog blog = storeAccount(true);
		// Saved templates replace the defaults, every <video_> is filled, and BLOG_IMG_SIZE 800
		// picks the /s800 thumbnail.
		prefs().edit().putString("and.blogger.TEMPL_ADV_PICS", "[<pic_>|<thumb_>]")
				.putString("and.blogger.TEMPL_ADV_VIDEO", "{<video_>,<video_>}").putString("BLOG_IMG_SIZE", "800").commit();
		Bundle extras = extras(blog, false, new SelectedMedia(1, picture()), new SelectedMedia(2, Uri.parse("share://youtube/XYZ")));
		assertTrue(publish(extras).content.startsWith("one<br />two[" + photoUrl(0, "") + "|" + photoUrl(0, "/s800") + "]{XYZ,XYZ}<div"));
		assertTrue(servers.videos().isEmpty());

		// With YOUTUBE_SHARE_AS set to "2", the same clip is written as a link to its watch page
		// instead of through the template.
		prefs().edit().putString("YOUTUBE_SHARE_AS", "2").commit();
		String link = "http://www.youtube.com/watch?v=XYZ";
		assertTrue(publish(extras).content.contains("]<a href='" + link + "'>" + link + "</a><div"));
	}

	@Test
	public void thePictureIsScaledByTheSettingAndTurnedByItsRotation() throws Exception {
		Blog blog = storeAccount(true);
		prefs().edit().putInt("UPLOADED_IMG_SIZE", 4).commit();
		publish(extras(blog, false, new SelectedMedia(1, picture(), 1)));
		byte[] jpeg = servers.photos().get(0).bytes;
		Bitmap uploaded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The 40x20 picture comes back 5x10: each side a quarter of the original, then swapped by
		// the turn.
		assertEquals("5x10", uploaded.getWidth() + "x" + uploaded.getHeight());
	}

	@Test
	public void aDraftKeepsItsNewlinesWhenAskedAndSuccessNeedNotNotify() throws Exception {
		Blog blog = storeAccount(true);
		prefs().edit().putBoolean("EDITOR_REPLACE_NL_WITH_BR", false).putBoolean("SHOW_SUCCESS_NOTIFICATION", false).commit();
		Post post = publish(extras(blog, true));
		assertTrue(post.draft);
		assertTrue(post.content.startsWith("one\ntwo<div"));
		assertEquals(0, shadowOf(nm()).size());
	}

	@Test
	public void aFailureIsNotifiedWithItsReasonAndNothingIsPosted() throws Exception {
		Blog blog = storeAccount(false);
		Bundle extras = extras(blog, false);
		// A wrong Blogger password makes the login fail with BadAuthenticationException, whose
		// message becomes the notification text.
		extras.putString("blogger_pwd", "wrong");
		publish(extras);
		Notification error = shadowOf(nm()).getNotification(Constants.NOTIFICATION_ERROR_ID);
		assertEquals("Publishing T failed", title(Constants.NOTIFICATION_ERROR_ID));
		assertEquals(new BadAuthenticationException().getMessage(), String.valueOf(shadowOf(error).getContentText()));
		// Tapping the error opens BloggerAccountActivity with the and.blogger.ACCOUNT action,
		// where the account can be corrected.
		Intent account = shadowOf(error.contentIntent).getSavedIntent();
		assertEquals(BloggerAccountActivity.class.getName(), account.getComponent().getClassName());
		assertEquals("and.blogger.ACCOUNT", account.getAction());
		assertNull(title(Constants.NOTIFICATION_ID));

		// Any other failure (here a picture that cannot be read) leads nowhere.
		extras.putString("blogger_pwd", PASSWORD);
		// Restores the password but points the media string at a file that does not exist.
		extras.putString("pictures", "1:0:" + Uri.fromFile(new File(tmp.getRoot(), "gone.png")));
		publish(extras);
		assertNull(shadowOf(nm()).getNotification(Constants.NOTIFICATION_ERROR_ID).contentIntent);
		assertTrue(servers.posts(blogId).isEmpty());
		assertTrue(AppUtil.getHistory(app).isEmpty());
	}
}
