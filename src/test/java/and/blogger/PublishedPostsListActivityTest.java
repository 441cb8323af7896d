/*
 * Drives the published-posts list against the servers fixture. Rows show truncated titles and a
 * date-time stamp with a draft marker. Each row's dialog has items 0 to 4: share, view, edit,
 * comment and delete. Menu item 1 refreshes, 2 pages to older posts and 3 to newer ones, in pages
 * of 25. The title ends in first-last/total. Other tests cover stepping back when a delete empties
 * a page, a new screen reusing the cached page, and asking for the password when it is not stored.
 */
package and.blogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import and.blogger.google.model.BadAuthenticationException;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

public class PublishedPostsListActivityTest extends AppTestBase {

	/**
	 * Base timestamp shared with ViewPublishedPostActivityTest; posts are spaced by whole minutes
	 * from it.
	 */
	static final long T = 1700000000000L;

	/**
	 * The screen title is a fixed prefix plus a range such as 1-25/26, meaning first-last/total.
	 */
	private static void titled(PublishedPostsListActivity list, String range) {
		assertEquals("Ann writes " + range, list.getTitle().toString());
	}

	/**
	 * Builds the same locale-formatted date and time as the row, so the check does not depend on
	 * the device's date format.
	 */
	private static String stamp(PublishedPostsListActivity list, long millis) {
		return DateFormat.getDateFormat(list).format(new Date(millis)) + " " + DateFormat.getTimeFormat(list).format(new Date(millis));
	}

	/**
	 * Clicks a row and picks an item from its action dialog; the tests use 0 share, 1 view, 2
	 * edit, 3 comment and 4 delete.
	 */
	private static void act(PublishedPostsListActivity list, int row, int item) {
		row(list, row).performClick();
		shadowOf(latestDialog()).clickOnItem(item);
	}

	@Test
	public void listsSharesViewsEditsCommentsDeletesAndRefreshes() throws Exception {
		storeAccount(true);
		String old = servers.addPost(blogId, "An old post with a long title", "o", false, T);
		// The draft is newer, so it is row 0 and its stamp ends in " (draft)". The published
		// post's stamp ends in a bare space.
		servers.addPost(blogId, "Plan", "p", true, T + 60000);
		PublishedPostsListActivity list = Robolectric.setupActivity(PublishedPostsListActivity.class);
		flush();
		titled(list, "1-2/2");
		assertEquals("An old post with ...", text(row(list, 1), R.id.title));
		assertEquals(stamp(list, T) + " ", text(row(list, 1), R.id.created));
		assertEquals(stamp(list, T + 60000) + " (draft)", text(row(list, 0), R.id.created));
		// Rebinding row 0's draft view to the non-draft position 1 must leave title and stamp in
		// the same colour and the delete button visible.
		View reused = list.getListAdapter().getView(1, row(list, 0), list.getListView());
		assertEquals(((TextView) reused.findViewById(R.id.created)).getCurrentTextColor(),
				((TextView) reused.findViewById(R.id.title)).getCurrentTextColor());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.btnDelete).getVisibility());

		act(list, 1, 0);
		// Share starts an activity whose EXTRA_INTENT is the ACTION_SEND intent, with the full
		// title as subject and the post URL as text.
		Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("An old post with a long title", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String url = send.getStringExtra(Intent.EXTRA_TEXT);
		// The URL ends in the blogspot year/month path and the post id returned by addPost.
		assertTrue(url, url.endsWith(".blogspot.com/2023/11/" + old + ".html"));
		act(list, 1, 1);
		assertEquals(url, shadowOf(list).getNextStartedActivity().getStringExtra("viewUrl"));
		act(list, 1, 2);
		assertEquals(EditPublishedPostActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// Edit stores the chosen post on the application before starting the editor.
		assertEquals(old, app.getSelectedPublishedBlogPost().getPostId());
		act(list, 1, 3);
		// Comment prompts for text. Once "Nice" is answered and the work is flushed, it is on the
		// server's post.
		answer("Nice");
		flush();
		assertEquals(List.of("Nice"), post(old).comments);

		// Delete asks for confirmation, and the list then shows only "Plan" with range 1-1/1
		// without a refresh.
		act(list, 1, 4);
		confirm();
		assertNull(post(old));
		assertEquals("Plan", text(row(list, 0), R.id.title));
		titled(list, "1-1/1");

		// Refresh picks up the post added on the server. After the account's password is changed
		// there, the next refresh shows the authentication error.
		servers.addPost(blogId, "New", "n", false, T + 120000);
		shadowOf(list).clickMenuItem(1);
		flush();
		assertEquals("New", text(row(list, 0), R.id.title));
		servers.addAccount(USER, "changed", true, true);
		shadowOf(list).clickMenuItem(1);
		flush();
		assertEquals(new BadAuthenticationException().getMessage(), messageOf(latestDialog()));
	}

	/**
	 * Menu item 1 is always present. Item 3 (newer) and item 2 (older) appear only as given, and
	 * the menu is closed again to match a real menu's lifecycle.
	 */
	private static void assertMenu(PublishedPostsListActivity list, boolean newer, boolean older) {
		RoboMenu menu = new RoboMenu(list);
		list.onPrepareOptionsMenu(menu);
		assertNotNull(menu.findItem(1));
		assertEquals(newer, menu.findItem(3) != null);
		assertEquals(older, menu.findItem(2) != null);
		list.onOptionsMenuClosed(menu);
	}

	@Test
	public void pagesOlderAndNewerAndStepsBackWhenADeleteEmptiesThePage() throws Exception {
		storeAccount(true);
		// 26 posts fill page one with 25 and leave only Post 0, the oldest, on page two.
		for (int i = 0; i < 26; i++) {
			servers.addPost(blogId, "Post " + i, "c", false, T + i * 60000L);
		}
		ActivityController<PublishedPostsListActivity> c = Robolectric.buildActivity(PublishedPostsListActivity.class).setup();
		PublishedPostsListActivity list = c.get();
		flush();
		titled(list, "1-25/26");
		assertMenu(list, false, true);
		shadowOf(list).clickMenuItem(2);
		flush();
		titled(list, "26-26/26");
		assertEquals("Post 0", text(row(list, 0), R.id.title));
		assertMenu(list, true, false);
		shadowOf(list).clickMenuItem(3);
		flush();
		titled(list, "1-25/26");
		assertEquals("Post 25", text(row(list, 0), R.id.title));

		shadowOf(list).clickMenuItem(2);
		flush();
		// Deleting the only post on page two empties it, so the list steps back to page one, now
		// 1-25/25.
		act(list, 0, 4);
		confirm();
		titled(list, "1-25/25");

		// Two older posts refill page two (26-27/27); deleting one from the list leaves 26-26/26.
		servers.addPost(blogId, "Older", "c", false, T - 60000);
		servers.addPost(blogId, "Oldest", "c", false, T - 120000);
		shadowOf(list).clickMenuItem(2);
		flush();
		act(list, 0, 4);
		confirm();
		titled(list, "26-26/26");
		// The last post on the page is then deleted from the viewer. The list is paused meanwhile,
		// gets the viewer's result, and after resuming steps back to 1-25/25.
		act(list, 0, 1);
		Intent view = shadowOf(list).getNextStartedActivity();
		c.pause();
		ViewPublishedPostActivity viewer = Robolectric.buildActivity(ViewPublishedPostActivity.class, view).setup().get();
		shadowOf(viewer).clickMenuItem(3);
		confirm();
		assertTrue(viewer.isFinishing());
		shadowOf(list).receiveResult(view, shadowOf(viewer).getResultCode(), null);
		c.resume();
		flush();
		titled(list, "1-25/25");
	}

	@Test
	public void aNewScreenShowsAndRefreshesTheCachedPageAtItsPlace() throws Exception {
		storeAccount(true);
		// 28 posts put 26-28 on page two. A new screen opens on that cached page, and a refresh
		// keeps it there, with Post 2 as its newest row.
		for (int i = 0; i < 28; i++) {
			servers.addPost(blogId, "Post " + i, "c", false, T + i * 60000L);
		}
		PublishedPostsListActivity list = Robolectric.setupActivity(PublishedPostsListActivity.class);
		flush();
		shadowOf(list).clickMenuItem(2);
		flush();
		list = Robolectric.setupActivity(PublishedPostsListActivity.class);
		titled(list, "26-28/28");
		shadowOf(list).clickMenuItem(1);
		flush();
		titled(list, "26-28/28");
		assertEquals("Post 2", text(row(list, 0), R.id.title));
	}

	@Test
	public void asksForThePasswordWhenItIsNotRemembered() throws Exception {
		// Without a stored password nothing is fetched until the password prompt is answered. Each
		// refresh asks again.
		storeAccount(false);
		String id = servers.addPost(blogId, "Hello", "h", false, T);
		PublishedPostsListActivity list = Robolectric.setupActivity(PublishedPostsListActivity.class);
		flush();
		assertNull(app.getPublishedBlogPosts());
		answer(PASSWORD);
		flush();
		titled(list, "1-1/1");
		servers.addPost(blogId, "Again", "a", false, T + 60000);
		shadowOf(list).clickMenuItem(1);
		answer(PASSWORD);
		flush();
		titled(list, "1-2/2");

		act(list, 1, 1);
		ViewPublishedPostActivity viewer = Robolectric
				.buildActivity(ViewPublishedPostActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// Commenting from the viewer asks for the comment first and then for the password.
		shadowOf(viewer).clickMenuItem(2);
		answer("Hi");
		answer(PASSWORD);
		flush();
		assertEquals(List.of("Hi"), post(id).comments);
	}

	@Test
	public void uncaughtExceptionsShowFromWorkersAndGoOnFromTheMainThread() throws Exception {
		storeAccount(true);
		checkUncaughtExceptions(Robolectric.buildActivity(PublishedPostsListActivity.class));
	}
}
