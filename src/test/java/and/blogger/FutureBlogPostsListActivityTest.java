/*
 * Drives the scheduled-posts list screen. Rows are written straight into the future_blog_post
 * table before the screen opens. The test then checks that rows are ordered by timestamp and long
 * titles are cut short. It also checks the row dialog action, the per-row delete button and the
 * menu action that empties the list and shows the no_schedule text.
 */
package and.blogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import and.blogger.db.BlogPostFutureManager;
import and.blogger.util.AppUtil;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FutureBlogPostsListActivityTest extends AppTestBase {

	/**
	 * Opening and closing a BlogPostFutureManager before the raw INSERT readies blogger.db for it.
	 * The row sets only title, text and timestamp.
	 */
	private void schedule(String title, long timestamp) {
		new BlogPostFutureManager(app).close();
		SQLiteDatabase db = app.openOrCreateDatabase("blogger.db", 0, null);
		db.execSQL("INSERT INTO future_blog_post (title, text, timestamp) VALUES (?, ?, ?)", new Object[] { title, "text", timestamp });
		db.close();
	}

	@Test
	public void listsTheScheduledPostsEarliestFirstAndDeletesThem() throws Exception {
		// Inserted out of order (3000, 1000, 2000). Row 0 being "Second" and row 2 being the long
		// title proves the list sorts by ascending timestamp.
		schedule("A post with quite a long title", 3000);
		schedule("Second", 1000);
		schedule("Third", 2000);
		FutureBlogPostsListActivity activity = Robolectric.setupActivity(FutureBlogPostsListActivity.class);
		assertEquals("Second", text(row(activity, 0), R.id.history_title));
		// The 30-character title shows as its first 17 characters plus "...", 20 characters in
		// all.
		assertEquals("A post with quite...", text(row(activity, 2), R.id.history_title));
		assertTrue(text(row(activity, 0), R.id.history_created).startsWith("Scheduled for "));

		// Dialog item 0 on row 0 takes "Second" (1000) off the schedule, so once the main looper
		// has run the posted work, "Third" (2000) comes first.
		row(activity, 0).performClick();
		shadowOf(latestDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Third", AppUtil.getScheduledPublications(app).get(0).getTitle());

		// The row's own delete button works without idling the looper: one entry is left both in
		// the database and in the adapter.
		row(activity, 0).findViewById(R.id.btnDelete).performClick();
		assertEquals(1, AppUtil.getScheduledPublications(app).size());
		assertEquals(1, activity.getListView().getAdapter().getCount());

		// Menu item 1 clears the whole schedule. After the looper drains, the empty view is
		// visible with the no_schedule text.
		shadowOf(activity).clickMenuItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, AppUtil.getScheduledPublications(app).size());
		TextView empty = (TextView) activity.findViewById(R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(activity.getString(R.string.no_schedule), empty.getText().toString());
	}

	@Test
	public void uncaughtExceptionsShowFromWorkersAndGoOnFromTheMainThread() throws Exception {
		checkUncaughtExceptions(Robolectric.buildActivity(FutureBlogPostsListActivity.class));
	}
}
