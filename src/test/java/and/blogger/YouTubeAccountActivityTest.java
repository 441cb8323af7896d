/*
 * Tests the YouTube account screen with the shared saveOwnAccount helper. The screen starts on the
 * Blogger user with an empty password, because the account is stored with storeAccount(false).
 * Saving an own account verifies it and leaves the Picasa account alone. An account without
 * YouTube gets a note, and ticking the checkbox again brings back the Blogger user.
 */
package and.blogger;

import static and.blogger.PicasaAccountActivityTest.saveOwnAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import and.blogger.util.AppUtil;

import android.app.AlertDialog;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class YouTubeAccountActivityTest extends AppTestBase {

	@Test
	public void savesAndVerifiesItsOwnAccountOrTellsItHasNoYouTube() throws Exception {
		storeAccount(false);
		// The videos account allows YouTube but not Picasa, and the novideos account the reverse,
		// so the second save fails with the not-activated note.
		servers.addAccount("videos@example.com", "vids", false, true);
		servers.addAccount("novideos@example.com", "pw", true, false);
		YouTubeAccountActivity activity = Robolectric.setupActivity(YouTubeAccountActivity.class);
		assertTrue(((CheckBox) activity.findViewById(R.id.cbUseBloggerAcc)).isChecked());
		assertEquals(USER, text(activity, R.id.username));
		assertEquals("", text(activity, R.id.password));

		saveOwnAccount(activity, "videos@example.com", "vids");
		flush();
		assertEquals(activity.getString(R.string.youtube_account_saved), ShadowToast.getTextOfLatestToast());
		assertEquals(activity.getString(R.string.credentials_successfully_verified), messageOf(latestDialog()));
		assertEquals("videos@example.com", AppUtil.getYouTubeAccount(app).getUsername());
		assertEquals(USER, AppUtil.getPicasaAccount(app).getUsername());
		// A new screen reads the saved own account, so its checkbox starts unticked.
		assertFalse(Robolectric.setupActivity(YouTubeAccountActivity.class).<CheckBox>findViewById(R.id.cbUseBloggerAcc).isChecked());

		// The failed account is still stored: the reopened screen below shows novideos.
		saveOwnAccount(activity, "novideos@example.com", "pw");
		flush();
		AlertDialog note = latestDialog();
		assertTrue(messageOf(note).contains(activity.getString(R.string.youtube_not_activated_msg)));
		assertEquals(activity.getString(R.string.take_me_there), note.getButton(AlertDialog.BUTTON_POSITIVE).getText());

		YouTubeAccountActivity reopened = Robolectric.setupActivity(YouTubeAccountActivity.class);
		assertEquals("novideos@example.com", text(reopened, R.id.username));
		((CheckBox) reopened.findViewById(R.id.cbUseBloggerAcc)).setChecked(true);
		// Ticking the checkbox swaps in the Blogger user, with an empty password and save-password
		// unticked.
		assertEquals(USER, text(reopened, R.id.username));
		assertEquals("", text(reopened, R.id.password));
		assertFalse(((CheckBox) reopened.findViewById(R.id.cbSavePassword)).isChecked());
	}

	@Test
	public void uncaughtExceptionsShowFromWorkersAndGoOnFromTheMainThread() throws Exception {
		storeAccount(true);
		checkUncaughtExceptions(Robolectric.buildActivity(YouTubeAccountActivity.class));
	}
}
