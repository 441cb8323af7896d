/*
 * Drives the account screen: save fills in the user, password and remember box, presses save and
 * waits for the check. A good account brings a dialog of its blogs, and picking one stores the
 * default blog and finishes the screen, or first shows notes when Picasa or YouTube is not active.
 * A failed check shows its reason in a dialog instead.
 */
package and.blogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import and.blogger.google.model.BadAuthenticationException;
import and.blogger.model.Blog;
import and.blogger.util.AppUtil;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BloggerAccountActivityTest extends AppTestBase {

	private BloggerAccountActivity save(String user, String password, boolean remember) throws Exception {
		BloggerAccountActivity activity = Robolectric.setupActivity(BloggerAccountActivity.class);
		((EditText) activity.findViewById(R.id.username)).setText(user);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		((CheckBox) activity.findViewById(R.id.cbSavePassword)).setChecked(remember);
		activity.findViewById(R.id.btnSaveBloggerAccount).performClick();
		// The check runs on the worker thread and its dialog is posted to the main thread, so both
		// must finish before the caller reads latestDialog.
		flush();
		return activity;
	}

	@Test
	public void savesVerifiesAndPicksTheDefaultBlog() throws Exception {
		String second = servers.addBlog(USER, "Ann travels");
		BloggerAccountActivity activity = save(USER, PASSWORD, true);
		assertEquals(activity.getString(R.string.blogger_account_saved), ShadowToast.getTextOfLatestToast());
		AlertDialog blogs = latestDialog();
		assertEquals("Ann travels", blogs.getListView().getAdapter().getItem(1).toString());
		// Picking the second item makes Ann travels the selected blog.
		shadowOf(blogs).clickOnItem(1);
		assertEquals(second, AppUtil.getSelectedBlog(activity).getBlogId());
		// A remembered password is stored with the account.
		assertEquals(PASSWORD, AppUtil.getBloggerAccount(activity).getPassword());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPasswordNotRememberedIsUsedForTheCheckOnly() throws Exception {
		save(USER, PASSWORD, false);
		shadowOf(latestDialog()).clickOnItem(0);
		// The check used the typed password, but with remember off only an empty password is
		// stored.
		assertEquals("", AppUtil.getBloggerAccount(app).getPassword());

		BloggerAccountActivity reopened = Robolectric.setupActivity(BloggerAccountActivity.class);
		assertEquals(USER, ((EditText) reopened.findViewById(R.id.username)).getText().toString());
		assertEquals("", ((EditText) reopened.findViewById(R.id.password)).getText().toString());
		assertFalse(((CheckBox) reopened.findViewById(R.id.cbSavePassword)).isChecked());
	}

	@Test
	public void showsWhyTheAccountCannotBeUsed() throws Exception {
		save(USER, "wrong", true);
		assertEquals(new BadAuthenticationException().getMessage(), messageOf(latestDialog()));

		// An empty password is refused with its own message.
		BloggerAccountActivity activity = save(USER, "", true);
		assertEquals(activity.getString(R.string.usr_pwd_missing_msg), messageOf(latestDialog()));

		// bob has neither Picasa nor YouTube active; after his blog is picked, one dialog carries
		// both notes.
		servers.addAccount("bob@example.com", "pw", false, false);
		servers.addBlog("bob@example.com", "Bob");
		activity = save("bob@example.com", "pw", true);
		shadowOf(latestDialog()).clickOnItem(0);
		String notes = messageOf(latestDialog());
		assertTrue(notes.contains(activity.getString(R.string.picasa_not_activated_msg)));
		assertTrue(notes.contains(activity.getString(R.string.youtube_not_activated_msg)));
	}

	@Test
	public void eachCheckStartsFromNeitherNote() throws Exception {
		servers.addAccount("bob@example.com", "pw", false, false);
		servers.addBlog("bob@example.com", "Bob");
		BloggerAccountActivity activity = save("bob@example.com", "pw", true);
		// Dismisses bob's dialogs without picking a blog.
		latestDialog().cancel();
		flush();
		latestDialog().cancel();
		((EditText) activity.findViewById(R.id.username)).setText(USER);
		((EditText) activity.findViewById(R.id.password)).setText(PASSWORD);
		activity.findViewById(R.id.btnSaveBloggerAccount).performClick();
		flush();
		// For Ann no notes dialog follows, so the screen finishes at once: the notes from bob's
		// check do not carry over.
		shadowOf(latestDialog()).clickOnItem(0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theAccountActionCancelsTheErrorNotificationAndVerifiesAgain() throws Exception {
		Blog blog = storeAccount(true);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(Constants.NOTIFICATION_ERROR_ID, new android.app.Notification());
		// Opening the screen with the and.blogger.ACCOUNT action, as the error notification does,
		// clears that notification and checks the stored account again, offering its blog.
		Robolectric.buildActivity(BloggerAccountActivity.class, new Intent("and.blogger.ACCOUNT")).setup();
		flush();
		assertEquals(0, shadowOf(nm).size());
		assertEquals(blog.getBlogName(), latestDialog().getListView().getAdapter().getItem(0).toString());
	}

	@Test
	public void uncaughtExceptionsShowFromWorkersAndGoOnFromTheMainThread() throws Exception {
		checkUncaughtExceptions(Robolectric.buildActivity(BloggerAccountActivity.class));
	}
}
