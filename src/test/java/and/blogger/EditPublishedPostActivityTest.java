/*
 * Edits posts through the published posts list: edit opens the list, taps a row, picks an item
 * from the row's dialog and starts EditPublishedPostActivity with the intent the list fired. The
 * tests check the fields shown, what the servers hold after saving, that the signature is added
 * only once, that a draft is published only when its box is ticked, and deleting from the list.
 */
package and.blogger;

import static and.blogger.PublishedPostsListActivityTest.T;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class EditPublishedPostActivityTest extends AppTestBase {

	/**
	 * One list per test: the first edit sets it up, and later calls resume it so the posts are
	 * fetched again.
	 */
	private ActivityController<PublishedPostsListActivity> list;

	/** Opens the row's edit item from the list, as the list starts the editor. */
	private EditPublishedPostActivity edit(int row, int item) throws Exception {
		if (list == null) {
			list = Robolectric.buildActivity(PublishedPostsListActivity.class).setup();
		} else {
			list.resume();
		}
		flush();
		row(list.get(), row).performClick();
		shadowOf(latestDialog()).clickOnItem(item);
		// Paused as when the editor covers it; the next call's resume brings it back.
		list.pause();
		return Robolectric.buildActivity(EditPublishedPostActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
	}

	@Test
	public void updatesThePostWithTheSignatureOnceAndTheListIsFetchedAgain() throws Exception {
		storeAccount(true);
		String id = servers.addPost(blogId, "Old title", "Old text", false, T, "a", "b");
		// Item 2 of a published post's dialog opens the editor.
		EditPublishedPostActivity edit = edit(0, 2);
		assertEquals("Old title", text(edit, R.id.title));
		assertEquals("Old text", text(edit, R.id.text));
		assertEquals("a,b", text(edit, R.id.labels));
		assertEquals(View.GONE, edit.findViewById(R.id.cbPublish).getVisibility());
		((EditText) edit.findViewById(R.id.title)).setText("New title");
		((EditText) edit.findViewById(R.id.text)).setText("New text");
		((EditText) edit.findViewById(R.id.labels)).setText("x, y");
		edit.findViewById(R.id.btnPostBlogEntry).performClick();
		flush();
		String signed = "New text" + String.format(Constants.SIGNATURE, "1.0");
		assertEquals("New title", post(id).title);
		assertEquals(signed, post(id).content);
		assertEquals(List.of("x", "y"), post(id).labels);
		assertFalse(post(id).draft);
		assertEquals(edit.getString(R.string.blog_post_updated), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		// After a successful update the editor finishes with result code 1.
		assertEquals(1, shadowOf(edit).getResultCode());

		// A newer post takes row 0, so the edited post moves to row 1.
		servers.addPost(blogId, "Meanwhile", "m", false, T + 60000);
		edit = edit(1, 2);
		assertEquals("New title", text(edit, R.id.title));
		edit.findViewById(R.id.btnPostBlogEntry).performClick();
		flush();
		// Saving again leaves the content unchanged, because the signature already there is not
		// appended a second time.
		assertEquals(signed, post(id).content);
	}

	@Test
	public void aDraftOffersEditAndDeleteAndIsPublishedOnlyWhenTicked() throws Exception {
		storeAccount(true);
		String keep = servers.addPost(blogId, "Keep", "k", true, T);
		// Go is newer, so it is row 0; a draft's dialog holds only Edit and Delete, so item 0
		// edits.
		String go = servers.addPost(blogId, "Go", "g", true, T + 60000);
		EditPublishedPostActivity edit = edit(0, 0);
		assertArrayEquals(new CharSequence[] {"Edit", "Delete"}, shadowOf(latestDialog()).getItems());
		CheckBox publish = (CheckBox) edit.findViewById(R.id.cbPublish);
		assertEquals(View.VISIBLE, publish.getVisibility());
		publish.setChecked(true);
		edit.findViewById(R.id.btnPostBlogEntry).performClick();
		flush();
		assertFalse(post(go).draft);

		edit(1, 0).findViewById(R.id.btnPostBlogEntry).performClick();
		flush();
		// Keep, saved with its box left unticked, stays a draft.
		assertTrue(post(keep).draft);

		list.resume();
		flush();
		row(list.get(), 1).performClick();
		// Item 1 is Delete; confirm presses Yes and waits, after which only Go remains.
		shadowOf(latestDialog()).clickOnItem(1);
		confirm();
		assertEquals(List.of(go), servers.posts(blogId).stream().map(p -> p.id).toList());
	}

	@Test
	public void uncaughtExceptionsShowFromWorkersAndGoOnFromTheMainThread() throws Exception {
		storeAccount(true);
		servers.addPost(blogId, "Mine", "m", false, T);
		list = Robolectric.buildActivity(PublishedPostsListActivity.class).setup();
		flush();
		row(list.get(), 0).performClick();
		shadowOf(latestDialog()).clickOnItem(2);
		checkUncaughtExceptions(Robolectric.buildActivity(EditPublishedPostActivity.class, shadowOf(list.get()).getNextStartedActivity()));
	}
}
