/*
 * Exercises the history screen. Posts are recorded through HistoryBlogPostManager and listed
 * latest first. They can be deleted one at a time or all at once through menu item 1, or loaded
 * into the editor, whose stored post is read back through NewBlogPostManager. It also checks that
 * a history post keeps its media through Java serialization. A post whose picture file is gone
 * asks whether to load it as text only or to delete it.
 */
package and.blogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import and.blogger.db.HistoryBlogPostManager;
import and.blogger.db.NewBlogPostManager;
import and.blogger.model.AbstractNewBlogPost;
import and.blogger.model.HistoryBlogPost;
import and.blogger.util.AppUtil;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HistoryBlogPostsListActivityTest extends AppTestBase {

	/**
	 * Every recorded post has the text "Some text" and the labels "a,b"; only title and media
	 * vary.
	 */
	private void record(String title, String media) {
		HistoryBlogPostManager history = new HistoryBlogPostManager(app);
		history.persist(title, "Some text", media, "a,b");
		history.close();
	}

	/**
	 * Reads the editor's stored post through NewBlogPostManager and closes the manager before
	 * returning it.
	 */
	private static AbstractNewBlogPost editorPost() {
		NewBlogPostManager manager = new NewBlogPostManager(RuntimeEnvironment.getApplication());
		AbstractNewBlogPost post = manager.getBlogPost(true);
		manager.close();
		return post;
	}

	@Test
	public void listsTheHistoryDeletesAndLoadsAPostIntoTheEditor() throws Exception {
		// A real three-byte temp file, so the picture URI in the media points at something that
		// exists. The second test uses a path that does not exist.
		File picture = File.createTempFile("picture", ".jpg");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		String media = "0:1:" + Uri.fromFile(picture) + "\n1:0:share://youtube/abc";
		record("Holiday pictures from the lake", media);
		record("Old", "");
		HistoryBlogPostsListActivity activity = Robolectric.setupActivity(HistoryBlogPostsListActivity.class);
		// "Old" was recorded last yet sits in row 0, so the newest record is listed first.
		assertEquals("Old", text(row(activity, 0), R.id.history_title));
		assertTrue(text(row(activity, 1), R.id.history_created).startsWith("Created "));
		// Sends the second history entry through Java serialization and back.
		// parseAdvMediaToString must then turn its media into exactly the stored string.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(AppUtil.getHistory(app).get(1));
		HistoryBlogPost copy = (HistoryBlogPost) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(media, AppUtil.parseAdvMediaToString(copy.getMedia()));

		// Dialog item 1 on row 0 deletes "Old", leaving one row.
		row(activity, 0).performClick();
		shadowOf(latestDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, activity.getListView().getAdapter().getCount());

		// Item 0 loads the post into the editor, copying title, media and labels, and finishes the
		// history screen.
		row(activity, 0).performClick();
		shadowOf(latestDialog()).clickOnItem(0);
		AbstractNewBlogPost post = editorPost();
		assertEquals("Holiday pictures from the lake", post.getTitle());
		assertEquals(media, post.getMedia());
		assertEquals("a,b", post.getLabels());
		assertTrue(activity.isFinishing());

		// A fresh screen is needed because the first one is finishing. Its menu item 1 then
		// deletes all history.
		HistoryBlogPostsListActivity again = Robolectric.setupActivity(HistoryBlogPostsListActivity.class);
		shadowOf(again).clickMenuItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, AppUtil.getHistory(app).size());
		assertEquals(0, again.getListView().getAdapter().getCount());
	}

	@Test
	public void aPostWhosePictureIsGoneLoadsAsTextOnlyOrIsDeleted() throws Exception {
		// The file URI points at a missing picture, so loading shows the missing_resources_msg
		// dialog instead of loading.
		record("Gone", "0:0:" + Uri.fromFile(new File("/no/such/picture.jpg")));
		HistoryBlogPostsListActivity activity = Robolectric.setupActivity(HistoryBlogPostsListActivity.class);
		row(activity, 0).performClick();
		shadowOf(latestDialog()).clickOnItem(0);
		AlertDialog missing = latestDialog();
		assertEquals(activity.getString(R.string.missing_resources_msg), messageOf(missing));
		// The positive button loads the text only: the editor gets "Some text" and empty media.
		missing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Some text", editorPost().getText());
		assertEquals("", editorPost().getMedia());

		// The post is still in history, so it can be loaded again. This time the negative button
		// deletes it.
		activity = Robolectric.setupActivity(HistoryBlogPostsListActivity.class);
		row(activity, 0).performClick();
		shadowOf(latestDialog()).clickOnItem(0);
		latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, AppUtil.getHistory(app).size());
	}

	@Test
	public void uncaughtExceptionsShowFromWorkersAndGoOnFromTheMainThread() throws Exception {
		checkUncaughtExceptions(Robolectric.buildActivity(HistoryBlogPostsListActivity.class));
	}
}
