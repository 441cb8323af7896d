/*
 * Opens the blog list for a stored account with two blogs. It checks that the default blog's row
 * is checked, that checking another row changes the selected blog, and that the menu's refresh
 * fetches a blog added in the meantime.
 */
package and.blogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import and.blogger.util.AppUtil;

import android.view.Menu;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BlogListActivityTest extends AppTestBase {

	/**
	 * Binds a new row on each call, so its checked state comes from the adapter and not from an
	 * earlier view.
	 */
	private static RadioButton row(ListView list, int position) {
		return (RadioButton) list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listsTheBlogsChoosesTheDefaultAndRefreshes() throws Exception {
		String second = servers.addBlog(USER, "Ann travels");
		storeAccount(true);
		BlogListActivity activity = Robolectric.setupActivity(BlogListActivity.class);
		assertTrue(activity.getTitle().toString().contains(USER));
		ListView list = activity.getListView();
		assertTrue(row(list, 0).isChecked());
		assertFalse(row(list, 1).isChecked());

		row(list, 1).setChecked(true);
		assertEquals(second, AppUtil.getSelectedBlog(activity).getBlogId());

		servers.addBlog(USER, "Ann cooks");
		// flush lets the refresh's background work and the updates it posts finish before the
		// count is read.
		shadowOf(activity).clickMenuItem(Menu.FIRST);
		flush();
		assertEquals(3, activity.getListView().getAdapter().getCount());
		assertEquals("Ann cooks", row(activity.getListView(), 2).getText().toString());
	}

	@Test
	public void uncaughtExceptionsShowFromWorkersAndGoOnFromTheMainThread() throws Exception {
		checkUncaughtExceptions(Robolectric.buildActivity(BlogListActivity.class));
	}
}
